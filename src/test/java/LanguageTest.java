import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {
	/** Choosing French on the language menu saves it and swaps the texts and call sprites. */
	@Test
	public void languageMenuSwitchesTextsAndSprites() throws Exception {
		Emu.startEnglish();
		// SaveData[21] is set once the first start is done.
		assertEquals(1, C3D.SaveData[21]);
		assertComplete();
		String play = Game.MenuStr[1];
		// The old string and sprite are kept, to compare after the switch.
		Object call = C3D.Spr[9];
		// Top menu row 3 opens menu 14; row 1 there is French.
		Emu.choose(3);
		Emu.menu(14);
		Emu.choose(1);
		Emu.menu(0);
		assertEquals(1, C3D.SaveData[0]);
		assertTrue(Tennis.IsFrench);
		assertFalse(play.equals(Game.MenuStr[1]));
		assertNotNull(C3D.Spr[9]);
		assertNotSame(call, C3D.Spr[9]);
		assertComplete();
	}

	/** Every prompt, menu string, opponent line and how-to page of the loaded language. */
	static void assertComplete() {
		// The table sizes below are the counts each language must fill.
		for (int i = 0; i < 59; i++)
			assertNotNull("PrStr " + i, Game.PrStr[i]);
		for (int i = 0; i < 127; i++)
			assertNotNull("MenuStr " + i, Game.MenuStr[i]);
		for (int i = 0; i < 30; i++)
			assertTrue(Game.Com_Name[i][0].length() > 0 && Game.Com_Name[i][1].length() > 0);
		assertTrue(Game.HowTo.length > 1);
		for (int p = 0; p < Game.HowTo.length; p++)
			assertTrue(String.join("", Game.HowTo[p]).indexOf((p + 1) + "/" + Game.HowTo.length) >= 0);
	}
}
