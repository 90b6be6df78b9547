/*
 * Walks the how-to pages: left on the first page leaves to the top menu, and then each page is
 * checked, scrolled with down and turned with right.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HowToTest {
	/** Left/right turn the pages and leave past either end, down scrolls, back returns. */
	@Test
	public void pagesTurnScrollAndReturn() throws Exception {
		Emu.startEnglish();
		Emu.choose(1);
		Emu.menu(3);
		Emu.press(Emu.LEFT);
		Emu.menu(0);
		Emu.choose(1);
		Emu.menu(3);
		int pages = Game.HowTo.length, scrolled = 0;
		for (int p = 0; p < pages; p++) {
			assertEquals(p, Emu.game.CurX[3]);
			int y = Emu.game.CurScrY[3];
			Emu.frame(Emu.DOWN);
			Emu.frame(Emu.DOWN);
			// Scrolling is summed over all pages, because a short page may not scroll at all.
			scrolled += Emu.game.CurScrY[3] - y;
			Emu.press(Emu.RIGHT);
		}
		assertTrue(scrolled > 0);
		Emu.menu(0);
		Emu.choose(1);
		Emu.menu(3);
		Emu.back();
		Emu.menu(0);
	}
}
