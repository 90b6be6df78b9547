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
		Rot.Base();
		Rot.m00 = Rot.m22 = Util3D.cos(a);
		Rot.m02 = Util3D.sin(a);
		Rot.m20 = -Rot.m02;
		mul(Rot);
	}

	private void Xrot(int a)
	{
		Rot.Base();
		Rot.m11 = Rot.m22 = Util3D.cos(a);
		Rot.m21 = Util3D.sin(a);
		Rot.m12 = -Rot.m21;
		mul(Rot);
	}

	private void Zrot(int a)
	{
		Rot.Base();
		Rot.m00 = Rot.m11 = Util3D.cos(a);
		Rot.m10 = Util3D.sin(a);
		Rot.m01 = -Rot.m10;
		mul(Rot);
	}

	void YXZrot(int ay, int ax, int az)
	{
		Yrot(ay);
		Xrot(ax);
		Zrot(az);
	}
}
