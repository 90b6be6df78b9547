/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): sine and
   cosine with 4096 units a turn and 4096 = 1.0. */
package com.mascotcapsule.micro3d.v3;

public class Util3D {
	public static int sin(int a) {
		return (int) Math.round(Math.sin(a * Math.PI / 2048) * 4096);
	}

	public static int cos(int a) {
		return (int) Math.round(Math.cos(a * Math.PI / 2048) * 4096);
	}
}
