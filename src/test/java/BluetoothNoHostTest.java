import static org.junit.Assert.*;

import org.junit.Test;

public class BluetoothNoHostTest {
	/** Joining with no host: the search ends on an empty list and back returns to the Bluetooth menu. */
	@Test
	public void joinWithNoHostReturnsToBluetoothMenu() throws Exception {
		Emu.startEnglish();
		Emu.join();
		assertEquals(0, C3D.BtGetClistN());
		Emu.back();
		// Back from the empty device list lands on menu 17.
		Emu.menu(17);
	}
}
