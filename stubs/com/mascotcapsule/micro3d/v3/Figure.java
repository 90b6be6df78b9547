/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): a model.
   The models are blank placeholders and nothing of them is drawn, so texture and posture are ignored. */
package com.mascotcapsule.micro3d.v3;

public class Figure {
	public Figure(byte[] data) {
	}

	public void setTexture(Texture t) {
	}

	public void setPosture(ActionTable act, int frame) {
	}
}
