import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerServeTest {
	/** A human serve: fire tosses, fire at the top hits into the diagonal service box. */
	@Test
	public void humanServeWithFireFireLandsInPlay() throws Exception {
		Emu.startEnglish();
		Emu.freeMatch(0);
		Emu.until("serve", 60, new Emu.Cond() { boolean ok() { return Game.GameSeq == 2; } });
		assertEquals(0, Game.Server);
		// The server's x is kept to check the diagonal: bx * x < 0 holds only when the ball lands
		// on the side of centre opposite the server.
		int x = Game.Players[0].Pos.x;
		Emu.press(Emu.FIRE);
		assertEquals(1, Game.GameSubSeq);
		assertEquals(16, Game.Players[0].ActNo);
		// The second fire goes on the frame TossTime reaches 5, the top of the toss.
		Emu.until("top of the toss", 10, new Emu.Cond() { boolean ok() { return Game.Players[0].TossTime == 5; } });
		Emu.frame(Emu.FIRE);
		assertEquals(4, Game.GameSeq);
		assertEquals(-1, Game.BA_Attach);
		assertEquals(-1, Game.BA_Owner);
		assertEquals(1, Game.BA_ShotC);
		assertFalse(Game.BA_OutShotFlag);
		// The bounce leaves the ball at y 10 (the receiver may return it in that same frame).
		Emu.until("bounce", 40, new Emu.Cond() { boolean ok() { return Game.Ball.Pos.y <= 10; } });
		int bx = Game.Ball.Pos.x, bz = Game.Ball.Pos.z;
		assertTrue("x " + bx, bx * x < 0 && Math.abs(bx) <= Player.COURT_X);
		assertTrue("z " + bz, bz < 0 && bz >= -Player.SERVICE_Z);
		assertEquals(4, Game.GameSeq);
	}
}
