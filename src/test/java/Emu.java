import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless runtime, in this JVM with the system class
 * loader, so a test sees the game's own classes; then, once the menus are up, stops the game's
 * loop thread and plays its frames itself, feeding key states through MicroEmulator's GameCanvas.
 */
class Emu {
	static final int UP = GameCanvas.UP_PRESSED, DOWN = GameCanvas.DOWN_PRESSED,
			LEFT = GameCanvas.LEFT_PRESSED, RIGHT = GameCanvas.RIGHT_PRESSED,
			FIRE = GameCanvas.FIRE_PRESSED, GAME_B = GameCanvas.GAME_B_PRESSED;

	static Game game;

	static void start(String rms) throws Exception {
		// The system class loader makes C3D and Game here the same classes the MIDlet runs.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "Tennis",
				"--propertiesjad", "src/main/resources/Tennis.jad" });
		long end = System.currentTimeMillis() + 60000;
		// Waits up to 60 s for the menus (Seq 4, mode 3) to be up.
		while (!(C3D.Seq == 4 && Game.GamePlayMode == 3 && Game.GameSeq != 0)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("menus not reached, Seq " + C3D.Seq);
			Thread.sleep(50);
		}
		game = Game.gGame;
		// Ends the game's own loop thread (it writes -2 when it stops); frame() drives it from here.
		C3D.InComingCall = -1;
		while (C3D.InComingCall != -2)
			Thread.sleep(10);
	}

	/** Starts, chooses English on the first-start language menu and waits for the top menu. */
	static void startEnglish() throws Exception {
		start("memory");
		press(FIRE);
		menu(0);
	}

	/** One pass of the game's loop with the GameCanvas key state keys held. */
	static void frame(int keys) {
		MIDletBridge.getGameCanvasKeyAccess(game).setActualKeyState(game, keys);
		game.getKeyStates();
		// These key latches move on one frame as the game's own loop does, so a key held over
		// frames clicks only on the first (see KeyTest).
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
		// The released frame lets the next press click again.
		frame(keys);
		frame(0);
	}

	/** The right soft key (-7), which the game reads from keyPressed. */
	static void back() {
		game.keyPressed(-7);
		// Two frames let the game act on the key.
		frames(2);
	}

	/** Runs frames until the menu slide ends on menu m. */
	static void menu(int m) {
		// A menu slide is given at most 40 frames.
		for (int i = 0; i < 40 && !(Game.NowMenu == m && Game.MenuMoveNow == 0); i++)
			frame(0);
		if (Game.NowMenu != m || Game.MenuMoveNow != 0)
			throw new AssertionError("menu " + Game.NowMenu + " not " + m);
	}

	/** Moves the cursor of the shown menu down to row and selects it. */
	static void choose(int row) {
		int mn = game.MpToMnTable[Game.NowMenu];
		while (game.CurY[mn] != row)
			press(game.CurY[mn] < row ? DOWN : UP);
		press(FIRE);
	}

	/** Top menu > Play > row of the play menu. */
	static void play(int row) {
		choose(0);
		menu(1);
		choose(row);
	}

	/** Top menu > Play > Bluetooth > join: waits until the search ends on the device list. */
	static void join() {
		play(2);
		menu(17);
		choose(1);
		menu(23);
		until("device list", 2000, new Cond() { boolean ok() { C3D.BtYield(); return Game.NowMenu == 22 && Game.MenuMoveNow == 0; } });
	}

	/** From the top menu into a free match against opponent no. */
	static void freeMatch(int no) {
		play(3);
		menu(5);
		// Index is row*3+column. Only RIGHT is pressed, so the cursor has to reach no by moving
		// right.
		while (game.CurY[5] * 3 + game.CurX[5] != no)
			press(RIGHT);
		// The first fire picks the opponent and the second answers yes.
		press(FIRE);
		press(FIRE);
		until("match", 20, new Cond() { boolean ok() { return Game.GamePlayMode == 1 && C3D.Seq == 9; } });
	}

	/**
	 * Plays on until the match in hand ends, every point going to side winner: in a rally or at the
	 * serve the ball is made to bounce twice on the loser's half, and calls, replays and the
	 * scoreboard are passed with fire.
	 */
	static void match(int winner) {
		// Stops after 3000 frames, on leaving the match sequences, or when the mode is back to 3.
		for (int i = 0; i < 3000 && (C3D.Seq == 9 || C3D.Seq == 10) && Game.GamePlayMode != 3; i++) {
			if (Game.GameSeq == 2 || Game.GameSeq == 4) {
				point(winner);
			} else {
				// Fire is pressed every other frame, so each press is a new click.
				frame((i & 1) == 0 ? FIRE : 0);
			}
		}
	}

	/** Scores the next point for side winner through the rally's double-bounce rule. */
	static void point(int winner) {
		// The ball is marked as winner's shot that has bounced twice, so the next frame scores it
		// for winner.
		Game.GameSeq = 4;
		Game.BA_Attach = -1;
		Game.BA_Owner = (winner == 0) ? -1 : 1;
		Game.BA_OutShotFlag = false;
		Game.BA_Bound = 2;
		frame(0);
	}

	/**
	 * What a player of a linked match presses this frame: fire to serve when side serves (toss, then
	 * hit at the top), to pass the game and match ends, and to play the same host again.
	 */
	static int linkKeys(int side) {
		boolean fire = (Game.GameSeq == 2 && Game.Server == side && C3D.chkBtOkDokiPause()
				&& (Game.GameSubSeq == 0 || Game.Players[side].TossTime == 5))
				|| (C3D.Seq == 10 && Game.GameSeq >= 9)
				|| (C3D.Seq == 4 && Game.NowMenu == 21 && Game.MenuMoveNow == 0 && C3D.Counter > 20);
		// Fire is sent only if it was not held the frame before; otherwise it would not click.
		return (fire && (C3D.NowSw & 0x10000) == 0) ? FIRE : 0;
	}

	/** Another game in a child JVM on this class path: java opts... Peer args... */
	static Process peer(String... args) throws java.io.IOException {
		java.util.List<String> cmd = new java.util.ArrayList<String>();
		// The child uses the same java and class path as this JVM.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(java.util.Arrays.asList(args));
		// Stderr goes into stdout, so one reader drains both.
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** The game's saved record. */
	static byte[] saved() throws Exception {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("SAVE", false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	static abstract class Cond {
		abstract boolean ok();
	}

	static void until(String what, int max, Cond c) {
		for (int i = 0; i < max; i++) {
			if (c.ok())
				return;
			frame(0);
		}
		// One last check after the final frame.
		if (!c.ok())
			throw new AssertionError(what + " not reached");
	}
}
