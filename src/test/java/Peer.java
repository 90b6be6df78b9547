import java.io.InputStream;

/**
 * A second game in its own JVM, for tests that need two phones or a restart: "guest" joins the
 * first Bluetooth host it finds and then reports its match; "save" prints the saved record. It
 * ends when its parent closes its input.
 */
public class Peer {
	public static void main(String[] args) throws Exception {
		// The child exits once its parent closes its input or ends.
		new Thread() {
			public void run() {
				try {
					InputStream in = System.in;
					while (in.read() >= 0)
						;
				} catch (Exception e) {
				}
				System.exit(0);
			}
		}.start();
		if (args[0].equals("save")) {
			Emu.start("file");
			StringBuffer s = new StringBuffer("save");
			// Prints SaveData[0..22].
			for (int i = 0; i < 23; i++)
				s.append(' ').append(C3D.SaveData[i]);
			System.out.println(s);
			return;
		}
		Emu.startEnglish();
		Emu.join();
		System.out.println("found " + C3D.BtGetClistN());
		Emu.choose(0);
		String last = "";
		while (true) {
			// Menus at a person's pace; a linked match runs in step with the host.
			if (C3D.Seq == 4)
				C3D.BtYield();
			Emu.frame(Emu.linkKeys(1));
			String s = "state " + C3D.Seq + " " + Game.NowMenu + " " + Game.GamePlayMode + " " + Game.Score[0] + " "
					+ Game.Score[1] + " " + Game.GameScore[0] + " " + Game.GameScore[1]
					+ (C3D.chkBtPauseOther() ? " paused" : "");
			// Only changed lines are printed, so the host sees each state once.
			if (!s.equals(last))
				System.out.println(last = s);
		}
	}
}
