import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {
	/** Sound and vibration on/off, reset tournament and reset all, each saved. */
	@Test
	public void soundVibrationAndResets() throws Exception {
		Emu.startEnglish();
		Emu.choose(2);
		Emu.menu(4);
		Emu.choose(0);
		Emu.menu(6);
		Emu.choose(1);
		Emu.menu(4);
		assertEquals(2, C3D.SaveData[1]);
		assertEquals(0, SndMgr.itsVolume);
		Emu.choose(0);
		Emu.menu(6);
		Emu.choose(0);
		Emu.menu(4);
		assertEquals(3, C3D.SaveData[1]);
		assertEquals(100, SndMgr.itsVolume);
		// Sound back on restarts the music; lowering a playing phrase's volume stops it.
		assertEquals(400, SndMgr.Phr[0].GetState());
		SndMgr.Phr[0].SetVolume(0);
		assertEquals(0, SndMgr.Phr[0].GetState());
		Emu.choose(1);
		Emu.menu(7);
		Emu.choose(0);
		Emu.menu(4);
		assertEquals(1, C3D.SaveData[2]);
		// Reset tournament: yes on menu 8 clears the progress only.
		byte[] s = C3D.SaveData;
		// Progress bytes are planted so the reset can be seen to clear 3, 4 and 22, set 7 to -1
		// and leave 8 alone.
		s[3] = 2; s[4] = 2; s[7] = 2; s[22] = 3; s[8] = 4;
		Emu.choose(2);
		Emu.menu(8);
		Emu.choose(0);
		Emu.menu(10);
		assertEquals(0, s[3] + s[4] + s[22]);
		assertEquals(-1, s[7]);
		assertEquals(4, s[8]);
		// This checks the stored copy as well as C3D.SaveData, so the reset must also have been
		// saved.
		assertEquals(0, Emu.saved()[22]);
		Emu.press(Emu.FIRE);
		Emu.menu(0);
		Emu.choose(2);
		Emu.menu(4);
		// Reset all: yes on menu 9 restores the first-start data but keeps the language.
		s[0] = 1; s[6] = 2;
		Emu.choose(3);
		Emu.menu(9);
		Emu.choose(0);
		Emu.menu(10);
		// s[6] is back to 10 though it was set to 2, while s[0] keeps the 1 planted above.
		assertEquals(10, s[6]);
		assertEquals(0, s[8]);
		assertEquals(1, s[0]);
		assertEquals(1, s[21]);
		assertEquals(10, Emu.saved()[6]);
	}
}
