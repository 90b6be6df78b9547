import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.Vector3D;

import org.junit.Test;

public class CMatTest {
	/** A new CMat is the identity; rotations compose Y, then X, then Z, before the translation. */
	@Test
	public void rotationsAndTranslation() {
		CMat m = new CMat();
		assertVector(7, 8, 9, m.transform(new Vector3D(7, 8, 9)));
		m.SetTrans(100, 200, 300);
		m.Yrot(1024);
		assertVector(1100, 200, 300, m.transform(new Vector3D(0, 0, 1000)));
		m.Base();
		m.YXZrot(1024, 1024, 0);
		assertVector(1000, 0, 0, m.transform(new Vector3D(0, 1000, 0)));
		m.Base();
		m.YXZrot(0, 0, 1024);
		assertVector(0, 1000, 0, m.transform(new Vector3D(1000, 0, 0)));
	}

	static void assertVector(int x, int y, int z, Vector3D v) {
		assertEquals(x + "," + y + "," + z, v.x + "," + v.y + "," + v.z);
	}
}
