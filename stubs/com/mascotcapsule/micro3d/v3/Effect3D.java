/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): drawing
   effects (light, shading, semi-transparency, sphere map), unused by this stand-in. */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
	public Effect3D(Object light, int shading, boolean transparency, Texture sphere) {
	}
}
