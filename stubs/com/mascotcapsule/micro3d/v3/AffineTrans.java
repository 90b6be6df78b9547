/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): a 3x4
   fixed-point matrix, 4096 = 1.0, rows m0x, m1x, m2x with the translation in the last column. */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	/** this = this * a */
	public void mul(AffineTrans a) {
		mul(this, a);
	}

	/** this = a * b: b is applied first. */
	public void mul(AffineTrans a, AffineTrans b) {
		int[] r = new int[12];
		int[] p = a.rows(), q = b.rows();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				long s = (long) p[i * 4] * q[j] + (long) p[i * 4 + 1] * q[4 + j] + (long) p[i * 4 + 2] * q[8 + j];
				r[i * 4 + j] = (int) (s >> 12) + (j == 3 ? p[i * 4 + 3] : 0);
			}
		}
		set(r);
	}

	/**
	 * A camera at position looking along look with up as the world's up: x runs to the screen's
	 * right, y down and z into the screen.
	 */
	public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
		double[] f = unit(look.x, look.y, look.z);
		double[] r = unit(f[1] * up.z - f[2] * up.y, f[2] * up.x - f[0] * up.z, f[0] * up.y - f[1] * up.x);
		double[] d = { f[1] * r[2] - f[2] * r[1], f[2] * r[0] - f[0] * r[2], f[0] * r[1] - f[1] * r[0] };
		double[][] m = { r, d, f };
		int[] res = new int[12];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++)
				res[i * 4 + j] = (int) Math.round(m[i][j] * 4096);
			res[i * 4 + 3] = (int) Math.round(-(m[i][0] * position.x + m[i][1] * position.y + m[i][2] * position.z));
		}
		set(res);
	}

	public Vector3D transform(Vector3D v) {
		return new Vector3D((int) (((long) m00 * v.x + (long) m01 * v.y + (long) m02 * v.z) >> 12) + m03,
				(int) (((long) m10 * v.x + (long) m11 * v.y + (long) m12 * v.z) >> 12) + m13,
				(int) (((long) m20 * v.x + (long) m21 * v.y + (long) m22 * v.z) >> 12) + m23);
	}

	private static double[] unit(double x, double y, double z) {
		double l = Math.sqrt(x * x + y * y + z * z);
		if (l == 0)
			return new double[] { 0, 0, 1 };
		return new double[] { x / l, y / l, z / l };
	}

	private int[] rows() {
		return new int[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23 };
	}

	private void set(int[] r) {
		m00 = r[0]; m01 = r[1]; m02 = r[2]; m03 = r[3];
		m10 = r[4]; m11 = r[5]; m12 = r[6]; m13 = r[7];
		m20 = r[8]; m21 = r[9]; m22 = r[10]; m23 = r[11];
	}
}
