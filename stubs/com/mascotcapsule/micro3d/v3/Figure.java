/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): a model.
   The models are blank placeholders and nothing of them is drawn, so it keeps only what it is given. */
package com.mascotcapsule.micro3d.v3;

public class Figure {
	Texture texture;
	ActionTable action;
	int frame;

	public Figure(byte[] data) {
	}

	public void setTexture(Texture t) {
		texture = t;
	}

	public void setPosture(ActionTable act, int frame) {
		action = act;
		this.frame = frame;
	}
}
