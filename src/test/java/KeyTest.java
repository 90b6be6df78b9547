/*
 * The first frame that holds GAME_C sets 0x400 in both ClickSw and NowSw, and later held frames
 * set it only in NowSw.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class KeyTest {
	/** Key-state bits 11 and 12 each give their own input, clicked once, then held. */
	@Test
	public void heldKeyClicksOnceThenReadsHeld() throws Exception {
		Emu.start("memory");
		Emu.frame(GameCanvas.GAME_C_PRESSED);
		assertEquals(0x400, C3D.ClickSw & 0xc00);
		assertEquals(0x400, C3D.NowSw & 0xc00);
		for (int i = 0; i < 3; i++) {
			Emu.frame(GameCanvas.GAME_C_PRESSED);
			assertEquals(0, C3D.ClickSw & 0xc00);
			assertEquals(0x400, C3D.NowSw & 0xc00);
		}
		// Switching straight to GAME_D is a fresh click on its own bit, 0x800.
		Emu.frame(GameCanvas.GAME_D_PRESSED);
		assertEquals(0x800, C3D.ClickSw & 0xc00);
		assertEquals(0x800, C3D.NowSw & 0xc00);
	}
}
