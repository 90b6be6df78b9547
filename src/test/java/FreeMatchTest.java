import static org.junit.Assert.*;

import org.junit.Test;

public class FreeMatchTest {
	/** The opponent grid: yes plays the chosen opponent, and the match end returns to the grid. */
	@Test
	public void chosenOpponentIsPlayedAndMatchEndReturnsToGrid() throws Exception {
		Emu.startEnglish();
		// With 3 columns, opponent 7 is row 2, column 1 of the grid.
		Emu.freeMatch(7);
		assertEquals(7, Game.VsPersonNo);
		assertEquals(Game.Com_Name[7][0], Game.Players[1].Name);
		for (int k = 0; k < 5; k++)
			assertEquals(Game.Com_Param[7][k], Game.Players[1].Param[k]);
		Emu.match(0);
		assertEquals(3, Game.GamePlayMode);
		Emu.menu(5);
		// The grid cursor is still on opponent 7.
		assertEquals(7, Emu.game.CurY[5] * 3 + Emu.game.CurX[5]);
	}
}
