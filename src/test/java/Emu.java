import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless runtime, in this JVM with the system class
 * loader, so a test sees the game's own classes; then, once the menus are up, stops the game's
 * loop thread and plays its frames itself, feeding key states through MicroEmulator's GameCanvas.
 */
class Emu {
	static Game game;

	static void start(String rms) throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "Tennis",
				"--propertiesjad", "src/main/resources/Tennis.jad" });
		long end = System.currentTimeMillis() + 60000;
		while (!(C3D.Seq == 4 && Game.GamePlayMode == 3 && Game.GameSeq != 0)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("menus not reached, Seq " + C3D.Seq);
			Thread.sleep(50);
		}
		game = Game.gGame;
		takeLoop();
	}

	/** Ends the game's own loop thread (it writes -2 when it stops); frame() then drives it. */
	static void takeLoop() throws Exception {
		C3D.InComingCall = -1;
		while (C3D.InComingCall != -2)
			Thread.sleep(10);
	}

	/** One pass of the game's loop with the GameCanvas key state keys held. */
	static void frame(int keys) {
		MIDletBridge.getGameCanvasKeyAccess(game).setActualKeyState(game, keys);
		game.getKeyStates();
		C3D.NowSwStack = C3D.NowSw;
		C3D.NowSw = 0;
		C3D.OldClickSw = C3D.ClickSw;
		C3D.ClickSw = C3D.ClickSwStack;
		C3D.ClickSwStack = 0;
		game.KeyCheckForGameCanvas();
		game.run_paint();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame(0);
	}

	/** A key pressed for one frame and released for the next. */
	static void press(int keys) {
		frame(keys);
		frame(0);
	}

	/** The right soft key (-7), which the game reads from keyPressed. */
	static void back() {
		game.keyPressed(-7);
		frames(2);
	}

	/** Runs frames until the menu slide ends on menu m. */
	static void menu(int m) {
		for (int i = 0; i < 40 && !(Game.NowMenu == m && Game.MenuMoveNow == 0); i++)
			frame(0);
		if (Game.NowMenu != m)
			throw new AssertionError("menu " + Game.NowMenu + " not " + m);
	}

	static final int UP = GameCanvas.UP_PRESSED, DOWN = GameCanvas.DOWN_PRESSED,
			LEFT = GameCanvas.LEFT_PRESSED, RIGHT = GameCanvas.RIGHT_PRESSED,
			FIRE = GameCanvas.FIRE_PRESSED;
}
