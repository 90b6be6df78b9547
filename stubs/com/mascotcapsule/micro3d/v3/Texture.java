/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): a texture
   from a BMP; nothing is drawn with it. */
package com.mascotcapsule.micro3d.v3;

public class Texture {
	public Texture(byte[] data, boolean forModel) {
	}
}
