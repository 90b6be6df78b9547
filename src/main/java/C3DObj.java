import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

class C3DObj
{
	/** Micro 3D拡張機能V3 : フィギュアのレイアウト情報 **/
	protected static FigureLayout Layout = new FigureLayout();
	/** Micro 3D拡張機能V3 : フィギュアのレイアウト情報にセットするの為の配置移動行列 **/
	protected static CMat PutMat = new CMat();
	/** Micro 3D拡張機能V3 : 描画エフェクト **/
	protected static Effect3D Effect;
	protected static Effect3D EffectNET;
		
	/** フィギュア **/
	protected Figure gFigure;
	
	/** フィギュアの座標 **/
	protected Vector3D Pos = new Vector3D();

	/** フィギュアの方向(Y軸周り) **/
	protected Vector3D Ang = new Vector3D();
	protected CMat Mat = new CMat();

	/** 影用の行列 **/
	protected CMat ShadowMat = new CMat();
	
	protected static int Pers; 
	
	static
	{
		Layout.setAffineTrans(PutMat);
	}
	
	C3DObj()
	{
		// The effects are static, so each new object replaces those used by every instance; the
		// NET variant differs only in its third argument.
		Effect = new Effect3D(null, 0, false, null);
		EffectNET = new Effect3D(null, 0, true, null);
	}
	
	/**
	 * 3Dオブジェクト描画1 <br>
	 * Graphics3D クラスのdrawFigure()で描画します。
	 * @param g3 	Graphics3D クラスオブジェクト
	 */
	void Draw(Graphics3D g3){
		// The shared layout matrix is overwritten with camera times this object's matrix before
		// every draw, so draws must not interleave across threads.
		PutMat.mul(C3D.gCam, this.Mat);
		g3.drawFigure(gFigure, 0, 0, Layout, Effect);
	}

	/**
	 * 3Dオブジェクト描画2 <br>
	 * Graphics3D クラスのレンダーメソッドにオブジェクトをセットします。
	 * @param g3 	Graphics3D クラスオブジェクト
	 */
	void Render(Graphics3D g3){
		PutMat.mul(C3D.gCam, this.Mat);
		g3.renderFigure(gFigure, 0, 0, Layout, Effect);
	}

	/** 通信用3Dオブジェクト描画 **/
	void DrawNET(Graphics3D g3){
		PutMat.mul(C3D.gCam, this.Mat);
		g3.drawFigure(gFigure, 0, 0, Layout, EffectNET);
	}

	/** 通信用3Dオブジェクトレンダーメソッド **/
	void RenderNET(Graphics3D g3){
		PutMat.mul(C3D.gCam, this.Mat);
		g3.renderFigure(gFigure, 0, 0, Layout, EffectNET);
	}
	
	
	
	/**
	 * オブジェクトの表示変数のリセットとデータセット
	 * @param Px 横位置
	 * @param Py 縦位置
	 * @param Pz 奥行き
	 * @param Ay 向き(Y軸まわり) 
	 */
	void SetGeo(int Px,int Py,int Pz,int Ay)
	{
		Pos.x = Px;
		Pos.y = Py;
		Pos.z = Pz;

		// Only the Y rotation is stored; the matrix is rebuilt from identity so earlier placement
		// does not accumulate.
		Ang.y = Ay;
	    
		this.Mat.Base();
		this.Mat.SetTrans(Pos.x, Pos.y, Pos.z);
		this.Mat.Yrot(Ay);
	}
	
}
