import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class ExitTest {
	/** The exit row saves through destroyApp, and a new start (another JVM) reads it back. */
	@Test
	public void exitSavesAndNextStartReadsItBack() throws Exception {
		File home = java.nio.file.Files.createTempDirectory("tennis").toFile();
		// The file record store goes under user.home, and the child is given the same home so it
		// reads the same save.
		System.setProperty("user.home", home.getAbsolutePath());
		Emu.start("file");
		// On a first start the language menu comes up; row 1 is French.
		Emu.choose(1);
		Emu.menu(0);
		// Values that show up in the saved line checked below.
		C3D.SaveData[2] = 1;
		C3D.SaveData[8] = 4;
		C3D.SaveData[22] = 2;
		C3D.NeedSave = true;
		// Row 4 of the top menu exits.
		while (Emu.game.CurY[0] != 4)
			Emu.press(Emu.DOWN);
		// The frame that exits never returns: the destroyed MIDlet's display stops serving repaints.
		Thread exit = new Thread() {
			public void run() {
				Emu.frame(Emu.FIRE);
			}
		};
		exit.setDaemon(true);
		exit.start();
		// destroyApp ends with the Bluetooth link closed.
		for (int i = 0; i < 100 && C3D.BT_sb != null; i++)
			Thread.sleep(50);
		assertNull(C3D.BT_sb);
		Process p = Emu.peer("-Duser.home=" + home.getAbsolutePath(), "Peer", "save");
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = "";
		// Skips the child's other output; line is null if the child ends without a save line.
		while (line != null && !line.startsWith("save"))
			line = r.readLine();
		p.destroy();
		// language 1 (French), sound 3, vibration 1, ..., skills, ..., first start done, progress 2
		assertTrue(line, line.startsWith("save 1 3 1 0 0 0 10 -1 4 0 0 0 0 "));
		assertTrue(line, line.endsWith(" 1 2"));
	}
}
