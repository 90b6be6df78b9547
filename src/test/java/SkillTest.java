import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest {
	/** Points move between skills within the saved values and 10; yes saves, no keeps. */
	@Test
	public void skillPointsAskSaveAndPlay() throws Exception {
		Emu.startEnglish();
		Emu.play(1);
		Emu.menu(2);
		Emu.press(Emu.LEFT);
		// Left at the starting value does not go below it.
		assertEquals(0, Game.NextSkill[0]);
		for (int i = 0; i < 3; i++)
			Emu.press(Emu.RIGHT);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.RIGHT);
		assertEquals(3, Game.NextSkill[0]);
		assertEquals(1, Game.NextSkill[1]);
		// Three points go to the first skill and one to the second, and 6 remain. The save then
		// holds that 6 in SaveData[6].
		assertEquals(6, Game.GetPoint);
		Emu.back();
		assertEquals(1, Emu.game.MenuSubMode);
		Emu.press(Emu.FIRE);
		Emu.menu(1);
		assertEquals(3, C3D.SaveData[8]);
		assertEquals(1, C3D.SaveData[9]);
		assertEquals(6, C3D.SaveData[6]);
		// Saved skills stay: left cannot take them back; no leaves the save as it was.
		Emu.choose(1);
		Emu.menu(2);
		Emu.press(Emu.UP);
		Emu.press(Emu.LEFT);
		Emu.press(Emu.RIGHT);
		assertEquals(4, Game.NextSkill[0]);
		Emu.press(Emu.FIRE);
		Emu.frame(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		Emu.menu(1);
		assertEquals(3, C3D.SaveData[8]);
		assertEquals(6, C3D.SaveData[6]);
		// Param[0] must come from the saved 3, not from the 4 chosen and then dropped with no.
		Game.Players[0].SetParam(-1);
		assertEquals(3, Game.Players[0].Param[0]);
	}
}
