/*
 * Keeps a placement matrix in fixed point, where 4096 is 1.0 and a full turn is 4096. Base resets
 * it to the identity, and SetTrans writes only the translation column. Each rotation call
 * multiplies in one axis rotation, which is built in the shared scratch matrix Rot.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Util3D;

/** 配置用の行列 (4096 = 1.0, 角度は1周4096) **/
class CMat extends AffineTrans
{
	private static CMat Rot = new CMat();

	CMat()
	{
		m00 = m11 = m22 = 4096;
	}

	void Base()
	{
		m00 = m11 = m22 = 4096;
		m01 = m02 = m03 = 0;
		m10 = m12 = m13 = 0;
		m20 = m21 = m23 = 0;
	}

	void SetTrans(int x, int y, int z)
	{
		m03 = x;
		m13 = y;
		m23 = z;
	}

	void Yrot(int a)
	{
		Turn(a, 1);
	}

	void YXZrot(int ay, int ax, int az)
	{
		Turn(ay, 1);
		Turn(ax, 0);
		Turn(az, 2);
	}

	/** Multiplies in a rotation by a about the X (0), Y (1) or Z (2) axis. */
	private void Turn(int a, int axis)
	{
		int c = Util3D.cos(a);
		int s = Util3D.sin(a);
		// Rot is reset on every call so that entries from the previous axis don't stay behind. For
		// example, a=1024 is a quarter turn, which gives c=0 and s=4096.
		Rot.Base();
		switch (axis)
		{
			case 0:
				Rot.m11 = Rot.m22 = c;
				Rot.m21 = s;
				Rot.m12 = -s;
				break;
			case 1:
				Rot.m00 = Rot.m22 = c;
				Rot.m02 = s;
				Rot.m20 = -s;
				break;
			default:
				Rot.m00 = Rot.m11 = c;
				Rot.m10 = s;
				Rot.m01 = -s;
				break;
		}
		mul(Rot);
	}
}
