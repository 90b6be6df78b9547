/* Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not served by any registry): a motion;
   the motion files are blank placeholders. */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
	public ActionTable(byte[] data) {
	}
}
