import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerCpuTest {
	/** The demo match behind the menus: real points, each scored for the side that won it. */
	@Test
	public void computerPointsScoreForTheRightSide() throws Exception {
		// There is no language step: the test plays the computer-against-computer match behind the
		// menus.
		Emu.start("memory");
		int outs = 0, doubles = 0, rally = 0;
		// The test stops after 20000 frames, or once 3 outs, 3 double bounces and a game have been
		// seen.
		for (int i = 0; i < 20000 && (outs < 3 || doubles < 3 || Game.GameScore[0] + Game.GameScore[1] == 0); i++) {
			// The ball is free before this frame and held after it only when a point was scored.
			boolean inPlay = Game.GameSeq == 4 && Game.BA_Attach == -1;
			Emu.frame(0);
			rally = Math.max(rally, Game.BA_ShotC);
			if (!inPlay || Game.BA_Attach == -1)
				continue;
			// A point was scored and the next serve set up.
			int owner = (Game.BA_Owner < 0) ? 0 : 1;
			if (Game.BA_OutShotFlag) {
				outs++;
				// An out gives the point to the other side; a double bounce gives it to the
				// hitter.
				assertEquals(1 - owner, Game.GetPointSide);
			} else {
				doubles++;
				assertTrue(Game.BA_Bound >= 2);
				assertEquals(owner, Game.GetPointSide);
			}
		}
		System.out.println("outs " + outs + " doubles " + doubles + " rally " + rally + " games " + Game.GameScore[0] + "-" + Game.GameScore[1]);
		assertTrue(outs >= 3 && doubles >= 3 && rally >= 3);
		assertTrue(Game.GameScore[0] + Game.GameScore[1] > 0);
	}
}
