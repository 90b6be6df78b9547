import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartReachesLanguageMenuWithDemoMatch() throws Exception {
		Emu.start("memory");
		assertEquals(4, C3D.Seq);
		assertEquals(3, Game.GamePlayMode);
		assertEquals(14, Game.NowMenu);
		Emu.frames(300);
		System.out.println("score " + Game.Score[0] + "-" + Game.Score[1] + " games " + Game.GameScore[0] + "-" + Game.GameScore[1]+" seq "+Game.GameSeq);
	}
}
