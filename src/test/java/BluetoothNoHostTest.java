import static org.junit.Assert.*;

import org.junit.Test;

public class BluetoothNoHostTest {
	/** Joining with no host: the search ends on an empty list and back returns to the Bluetooth menu. */
	@Test
	public void joinWithNoHostReturnsToBluetoothMenu() throws Exception {
		Emu.startEnglish();
		Emu.play(2);
		Emu.menu(17);
		Emu.choose(1);
		Emu.menu(23);
		long t = System.currentTimeMillis();
		Emu.until("device list", 2000, new Emu.Cond() { boolean ok() { C3D.BtYield(); return Game.NowMenu == 22 && Game.MenuMoveNow == 0; } });
		System.out.println("search took " + (System.currentTimeMillis() - t));
		assertEquals(0, C3D.BtGetClistN());
		Emu.back();
		Emu.menu(17);
	}
}
