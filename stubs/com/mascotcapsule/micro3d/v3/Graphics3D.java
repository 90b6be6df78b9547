/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry). It draws no
   models: each figure is marked by a small dot where its origin lands on screen (the layout's
   translation through its perspective and centre), so players, ball and court can be seen moving. */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	Graphics g;

	public void bind(Graphics g) {
		this.g = g;
	}

	public void release(Graphics g) {
		this.g = null;
	}

	public void flush() {
	}

	public void drawFigure(Figure fig, int x, int y, FigureLayout layout, Effect3D effect) {
		AffineTrans t = layout.trans;
		if (g == null || t == null || t.m23 <= layout.near)
			return;
		int half = layout.angle / 2;
		long k = (long) layout.centerX * Util3D.cos(half) / Math.max(1, Util3D.sin(half));
		int sx = x + layout.centerX + (int) (t.m03 * k / t.m23);
		int sy = y + layout.centerY + (int) (t.m13 * k / t.m23);
		g.setColor(0x000000);
		g.fillRect(sx - 2, sy - 2, 4, 4);
	}

	public void renderFigure(Figure fig, int x, int y, FigureLayout layout, Effect3D effect) {
		drawFigure(fig, x, y, layout, effect);
	}

	public void renderPrimitives(Texture tex, int x, int y, FigureLayout layout, Effect3D effect,
			int command, int num, int[] vertices, int[] normals, int[] coords, int[] colors) {
	}
}
