import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class BluetoothTest {
	/**
	 * The reader thread writes this and the test thread reads it.
	 */
	static volatile String guest = "";
	static StringBuffer log = new StringBuffer();

	/**
	 * A host and a guest (a child JVM) linked through BlueCove's emulator server: the guest finds
	 * the host, both play the same point, pause together and end the match alike; the guest plays
	 * again, and a lost link ends that match.
	 */
	@Test
	public void hostAndGuestPlayOneMatch() throws Exception {
		// The emulator server runs in this JVM on a daemon thread with its registry on localhost,
		// so it ends with the test JVM.
		System.clearProperty("bluecove.emu.rmiRegistry");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		Thread server = new Thread() {
			public void run() {
				try {
					com.intel.bluetooth.emu.EmuServer.main(new String[0]);
				} catch (Exception e) {
				}
			}
		};
		server.setDaemon(true);
		server.start();
		// This gives the server time to come up before the game opens its Bluetooth stack.
		Thread.sleep(2000);
		Emu.startEnglish();
		Emu.play(2);
		// Bluetooth menu, row 0: this game hosts and waits on menu 18.
		Emu.menu(17);
		Emu.choose(0);
		Emu.menu(18);
		// The guest uses the same emulator stack and registry host as the server.
		final Process p = Emu.peer("-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
				"-Djava.rmi.server.hostname=localhost", "Peer", "guest");
		new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
					for (String l; (l = r.readLine()) != null;) {
						// guest keeps the latest state or found line, and log keeps all of them.
						if (l.startsWith("state") || l.startsWith("found")) {
							System.out.println("guest: " + l);
							guest = l;
							log.append(l).append('\n');
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		try {
			// BtYield lets the link work go on between frames.
			Emu.until("linked match", 1000, new Emu.Cond() { boolean ok() { C3D.BtYield(); return Game.GamePlayMode == 4 && C3D.Seq == 10 && Game.GameSeq == 2; } });
			Emu.until("sync", 200, new Emu.Cond() { boolean ok() { return C3D.chkBtOkDokiPause(); } });
			Emu.press(Emu.FIRE);
			Emu.until("toss top", 20, new Emu.Cond() { boolean ok() { return Game.Players[0].TossTime == 5; } });
			// The host serves at the top of the toss, TossTime 5.
			Emu.frame(Emu.FIRE);
			Emu.until("point", 200, new Emu.Cond() { boolean ok() { return Game.Score[0] + Game.Score[1] > 0; } });
			Emu.frames(20);
			// Guest line: mode 4, score 1-0, games 0-0.
			assertTrue(guest, guest.endsWith(" 4 1 0 0 0"));
			// The right soft key pauses both games; no resumes.
			Emu.back();
			assertEquals(12, Game.GameSeq);
			Emu.frames(5);
			assertTrue(guest, guest.endsWith(" paused"));
			Emu.press(Emu.RIGHT);
			Emu.press(Emu.FIRE);
			Emu.frames(5);
			assertTrue(guest, guest.endsWith(" 4 1 0 0 0"));
			// Each serves its games; the match ends the same on both, and both go back to Bluetooth.
			for (int i = 0; i < 5000 && C3D.Seq != 4; i++)
				Emu.frame(Emu.linkKeys(0));
			// The match ends after 3 games.
			assertEquals(3, Game.GameScore[0] + Game.GameScore[1]);
			// This is the guest's line at the match end: Seq 4, menu 13, mode 3, then this match's
			// score.
			String end = "state 4 13 3 " + Game.Score[0] + " " + Game.Score[1] + " " + Game.GameScore[0] + " " + Game.GameScore[1];
			Emu.menu(18);
			Emu.until("guest on menu 21", 200, new Emu.Cond() { boolean ok() { C3D.BtYield(); return log.indexOf("state 4 21 3") >= 0; } });
			assertTrue(log.toString(), log.indexOf(end) >= 0);
			// The guest plays the same host again.
			Emu.until("second match", 1000, new Emu.Cond() { boolean ok() { C3D.BtYield(); return Game.GamePlayMode == 4 && C3D.Seq == 10; } });
			// The guest quits: the host shows the lost link and goes back to the Bluetooth menu.
			p.destroy();
			Emu.until("lost link", 200, new Emu.Cond() { boolean ok() { return Game.bt_error_wb == 29; } });
			Emu.back();
			Emu.menu(17);
			assertEquals(3, Game.GamePlayMode);
		} finally {
			// The child JVM is ended even when an assertion fails.
			p.destroy();
		}
	}
}
