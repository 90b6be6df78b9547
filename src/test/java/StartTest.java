import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	/** The MIDlet loads, then shows the language menu over the computers' demo match. */
	@Test
	public void firstStartReachesLanguageMenuWithDemoMatch() throws Exception {
		Emu.start("memory");
		// Seq 4 with NowMenu 14 is the language menu, and GamePlayMode 3 is the demo under it.
		assertEquals(4, C3D.Seq);
		assertEquals(3, Game.GamePlayMode);
		assertEquals(14, Game.NowMenu);
		assertEquals(0, C3D.SaveData[21]);
		assertTrue(Tennis.Multiplayer);
	}
}
