import static org.junit.Assert.*;

import org.junit.Test;

public class TournamentTest {
	/**
	 * With no progress the tournament starts at once; each win moves to the next round and is saved;
	 * the final opens the next tournament with 5 skill points; a loss shows menu 11; with progress
	 * the row asks to continue or to start again.
	 */
	@Test
	public void tournamentRoundsFinalLossAndContinue() throws Exception {
		Emu.startEnglish();
		Emu.play(0);
		Emu.frames(2);
		assertEquals(0, Game.GamePlayMode);
		assertEquals(9, C3D.Seq);
		// In each of the four rounds the opponent number equals the match index, and SaveData[22]
		// counts the wins.
		for (int m = 0; m < 4; m++) {
			assertEquals(m, Game.TournamentMatch);
			assertEquals(m, Game.VsPersonNo);
			Emu.match(0);
			Emu.frames(2);
			assertEquals(m + 1, C3D.SaveData[22]);
		}
		// The fifth win is the final. Progress returns to 0 and SaveData[6] gains the 5 skill
		// points.
		Emu.match(0);
		Emu.menu(12);
		assertEquals(15, C3D.SaveData[6]);
		assertEquals(1, C3D.SaveData[3]);
		assertEquals(1, C3D.SaveData[4]);
		assertEquals(1, C3D.SaveData[7]);
		assertEquals(0, C3D.SaveData[22]);
		Emu.press(Emu.FIRE);
		Emu.menu(0);
		assertEquals(Game.PrStr[15], Emu.game.TopComment);
		// Progress saved: continue (menu 15, yes) plays the next tournament's first opponent.
		Emu.play(0);
		Emu.menu(15);
		Emu.choose(0);
		Emu.frames(2);
		// Opponent 5 shows that continue picked up the next tournament, not the first.
		assertEquals(5, Game.VsPersonNo);
		assertEquals(-1, C3D.SaveData[7]);
		Emu.match(1);
		Emu.menu(11);
		Emu.press(Emu.FIRE);
		Emu.menu(0);
		// Start again: menu 15, no, then menu 16, yes.
		C3D.SaveData[22] = 3;
		// Progress is planted so the row asks to continue again.
		Emu.play(0);
		Emu.menu(15);
		Emu.choose(1);
		Emu.menu(16);
		Emu.choose(0);
		Emu.frames(2);
		assertEquals(0, C3D.SaveData[22]);
		assertEquals(0, Game.TournamentMatch);
		assertEquals(9, C3D.Seq);
	}
}
