/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): where a
   figure is placed (its matrix) and how it is projected (perspective and screen centre). */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
	AffineTrans trans;
	int near, angle;
	int centerX, centerY;

	public void setAffineTrans(AffineTrans trans) {
		this.trans = trans;
	}

	/** angle: the field of view, 4096 units a turn; nothing is clipped at far. */
	public void setPerspective(int near, int far, int angle) {
		this.near = near;
		this.angle = angle;
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}
}
