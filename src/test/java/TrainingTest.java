/*
 * Drives the game into training and checks, over two points, that the computer serves each one and
 * that the shot counter keeps its value after Emu.point(0) but drops to zero after Emu.point(1).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrainingTest {
	/** The computer serves every point, a lost point clears the counter, pause > yes leaves. */
	@Test
	public void computerServesCounterRestartsAndPauseLeaves() throws Exception {
		Emu.startEnglish();
		Emu.play(4);
		Emu.until("training", 40, new Emu.Cond() { boolean ok() { return Game.GamePlayMode == 2 && Game.GameSeq == 2; } });
		for (int side = 0; side < 2; side++) {
			assertEquals(1, Game.Server);
			assertEquals(1, Game.BA_Attach);
			// The counter is seeded with 3 so that a reset to 0 can be told apart from a kept
			// value.
			Game.NumTrainShot = 3;
			Emu.point(side);
			assertEquals(2, Game.GameSeq);
			assertEquals(side == 0 ? 3 : 0, Game.NumTrainShot);
		}
		// Back pauses the rally (GameSeq 12); fire then confirms leaving, which switches to play
		// mode 3 and menu 1.
		Emu.back();
		assertEquals(12, Game.GameSeq);
		Emu.press(Emu.FIRE);
		assertEquals(3, Game.GamePlayMode);
		Emu.menu(1);
	}
}
