import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerReturnTest {
	/** Training: held directions move the player, and a fire timed to the ball returns it. */
	@Test
	public void heldDirectionMovesAndTimedFireReturns() throws Exception {
		Emu.startEnglish();
		// Play menu row 4 is training.
		Emu.play(4);
		Emu.until("training", 40, new Emu.Cond() { boolean ok() { return Game.GamePlayMode == 2 && C3D.Seq == 10 && Game.GameSeq == 2; } });
		final Player me = Game.Players[0];
		Emu.until("computer serve", 40, new Emu.Cond() { boolean ok() { return Game.GameSeq == 4 && Game.BA_Owner == 1; } });
		int x = me.Pos.x, z = me.Pos.z;
		// RIGHT raises x and DOWN raises z on the near half.
		Emu.frame(Emu.RIGHT | Emu.DOWN);
		assertTrue(me.Pos.x > x && me.Pos.z > z && me.IsNowMoving);
		int returns = 0;
		for (int i = 0; i < 1500 && returns < 2; i++) {
			// Run to where the ball can be hit, or back to the baseline centre; swing when it is near.
			int tx = 0, tz = Player.COURT_Z, n = me.Target();
			if (Game.BA_Owner == 1 && Game.BA_Attach == -1 && n >= 0) {
				tx = Game.BallPre[(n % 100) * 4] - me.Reach() / 2;
				tz = Game.BallPre[(n % 100) * 4 + 2] + 100;
			}
			// The 60-unit dead band keeps the player from stepping back and forth around the
			// target.
			int keys = (tx < me.Pos.x - 60) ? Emu.LEFT : (tx > me.Pos.x + 60) ? Emu.RIGHT : 0;
			keys |= (tz < me.Pos.z - 60) ? Emu.UP : (tz > me.Pos.z + 60) ? Emu.DOWN : 0;
			// Fire alone, with no direction, when the ball is at most 2 frames away, as the
			// computer swings.
			if (Game.BA_Owner == 1 && n >= 0 && n - Game.BA_ShotTime + 1 <= 2 && !me.IsNowShot)
				keys = Emu.FIRE;
			int owner = Game.BA_Owner, count = Game.NumTrainShot;
			Emu.frame(keys);
			// The owner changing from 1 to -1 is a return by side 0, and training counts each one.
			if (owner == 1 && Game.BA_Owner == -1) {
				returns++;
				assertEquals(count + 1, Game.NumTrainShot);
			}
		}
		assertEquals(2, returns);
	}
}
