import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest {
	/**
	 * In a match: the quit question (no resumes), a pause after an interruption, the camera views,
	 * the call, replay and score after a point, and yes to quit.
	 */
	@Test
	public void pauseCameraCallsReplayAndQuit() throws Exception {
		Emu.startEnglish();
		Emu.freeMatch(0);
		Emu.until("serve", 60, new Emu.Cond() { boolean ok() { return Game.GameSeq == 2; } });
		Emu.back();
		assertEquals(12, Game.GameSeq);
		// The quit question opens with the cursor on 0. RIGHT moves it to 1, which resumes.
		assertEquals(0, Game.GameEndCur);
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		assertEquals(2, Game.GameSeq);
		// Hiding and showing the canvas stands for an interruption; the pause comes up on the next
		// frame with the cursor on resume.
		Emu.game.hideNotify();
		Emu.game.showNotify();
		C3D.InComingCall = -2;
		Emu.frame(0);
		assertEquals(12, Game.GameSeq);
		assertEquals(1, Game.GameEndCur);
		Emu.press(Emu.FIRE);
		assertEquals(2, Game.GameSeq);
		for (int v = 1; v <= 3; v++) {
			Emu.press(Emu.GAME_B);
			// GAME_B cycles three views: 1, 2, then back to 0.
			assertEquals(v % 3, Game.GameView);
		}
		// With one shot played, the point is won on the serve itself.
		Game.BA_ShotC = 1;
		Emu.point(0);
		assertEquals(5, Game.GameSeq);
		assertEquals(1, Game.CallNo1);
		assertEquals(1, Game.Score[0]);
		assertEquals(0, Game.OldScore[0]);
		String seqs = "5";
		for (int i = 0; i < 300 && Game.GameSeq != 2; i++) {
			Emu.frame(0);
			if (!seqs.endsWith("" + Game.GameSeq))
				seqs += Game.GameSeq;
		}
		// Each of sequences 5 to 8 is shown before the serve at 2 comes back.
		assertEquals("56782", seqs);
		Emu.back();
		// Cursor 0 is yes, so this quits to the opponent grid.
		Emu.press(Emu.FIRE);
		assertEquals(4, C3D.Seq);
		assertEquals(3, Game.GamePlayMode);
		Emu.menu(5);
	}
}
