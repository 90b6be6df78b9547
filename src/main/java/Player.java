import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * 選手 <br>
 * Side 0 plays the near half (z &gt; 0) and side 1 the far half (z &lt; 0). Skills run 0..10:
 * 0 Speed (running), 1 Power (stroke speed), 2 Control (how often the aim strays out), 3 Serve
 * (serve speed and accuracy), 4 Reach (how far from the body a ball can be hit).
 */
class Player extends C3DObj{
	// コートの線 (ネットは z=0)
	static final int COURT_X=1300;
	static final int COURT_Z=3500;
	static final int SERVICE_Z=1900;
	// A shot must pass over the net at this height or more.
	static final int NET_Y=350;

	// Per motion (Game.AllMotionFiles order): length in frames, first and last frame at which a
	// stroke meets the ball, and 1 for a looping motion.
	static final byte ActTable[][]={
		{10,0,0,1},{10,0,0,1},{6,0,0,1},{6,0,0,1},{6,0,0,1},{6,0,0,1},
		{6,0,4,0},{6,0,4,0},{6,0,4,0},{6,0,4,0},{6,0,4,0},{6,0,4,0},{6,0,4,0},
		{8,0,5,0},{8,0,5,0},
		{10,0,0,1},{10,0,0,0},{6,0,0,0},{15,0,0,0},
	};

	static Figure ShadowFig;
	Vector3D WaitPos=new Vector3D();
	String Name="";
	int ActNo,FrameNo,ActSpeed=1;
	// Frames left before a new swing may start after a hit.
	int HitInt;
	boolean IsNowMoving,IsNowShot;

	int Side;
	// The sign of z on this player's half.
	int Sign;
	int Param[]=new int[5];
	int ComWait;
	int TossTime;

	Player(int side){
		Side=side;
		Sign=(side==0)?1:-1;
		Ang.y=(side==0)?0:2048;
	}

	void SetAct(int act,int frame){
		ActNo=act;
		FrameNo=frame;
		ActSpeed=1;
	}

	void AddFrame(int speed){
		FrameNo+=speed;
	}

	/** A looping motion loops; any other goes back to running or standing when it ends. */
	void CalcAct(){
		if(FrameNo<ActTable[ActNo][0]){
			return;
		}
		if(ActTable[ActNo][3]==1){
			// A looping motion wraps, e.g. frame 11 of a 10-frame run becomes 1.
			FrameNo%=ActTable[ActNo][0];
		}else{
			IsNowShot=false;
			SetAct(IsNowMoving?2:1,0);
		}
	}

	void Draw(Graphics3D g3){
		gFigure.setPosture(C3D.Anm[ActNo],FrameNo);
		super.Draw(g3);
	}

	void Render(Graphics3D g3){
		gFigure.setPosture(C3D.Anm[ActNo],FrameNo);
		super.Render(g3);
	}

	void DrawShadow(Graphics3D g3){
		ShadowMat.m03=Pos.x;
		ShadowMat.m13=0;
		ShadowMat.m23=Pos.z;
		C3DObj.PutMat.mul(C3D.gCam,ShadowMat);
		g3.drawFigure(ShadowFig,0,0,C3DObj.Layout,C3DObj.Effect);
	}

	/** -1: the skills saved on this phone, else computer opponent no. */
	void SetParam(int no){
		// A linked match runs on two phones that must play the same match, so both take the
		// opponent data they share instead of their own saves.
		if(no<0 && Game.GamePlayMode==4){
			no=Game.VsPersonNo;
		}
		for(int k=0;k<5;k++){
			Param[k]=(no<0)?C3D.SaveData[8+k]:Game.Com_Param[no][k];
		}
	}

	int RunSpeed(){
		// Speed 5 runs 170 units a frame; Speed 0 runs 120 and Speed 10 runs 220.
		return 120+Param[0]*10;
	}

	int Reach(){
		// Reach 5 hits a ball up to 600 from the body; Reach 10 hits one up to 800.
		return 400+Param[4]*40;
	}

	void Calc_Com_Play_Init(){
		ComWait=8+C3D.Rnd(6);
		TossTime=0;
		// 100 behind this side's baseline, on the centre line.
		WaitPos.set(0,0,Sign*(COURT_Z+100));
	}

	// ---------------------------------------------------------------- サーブ

	/** Before the toss left/right step along the baseline; fire tosses, fire again hits. */
	void Calc_Cnt_Serve(int now,int click){
		if(Game.GameSubSeq==0){
			int dx=Steer(now,0x2010,0x4040)*60;
			if(dx!=0){
				// The server stays on the same side of the centre line, 100 to 1200 from it. A
				// server on x=0 counts as the right side.
				int s=(Pos.x<0)?-1:1;
				SetGeo(s*C3D.clip(Math.abs(Pos.x+dx),100,COURT_X-100),0,Pos.z,Ang.y);
			}
			if((click&0x10000)!=0){
				Toss();
			}
		}else if((click&0x10000)!=0){
			ServeHit(Steer(now,0x2010,0x4040),Steer(now,0x1004,0x8100));
			return;
		}
		ServeBall();
	}

	void Calc_Com_Play_Serve(){
		if(Game.GameSubSeq==0){
			if(ComWait>0){
				ComWait--;
			}else{
				Toss();
			}
		}else if(TossTime>=5){
			// The top of the toss.
			ServeHit(C3D.Rnd(3)-1,C3D.Rnd(3)-1);
			return;
		}
		ServeBall();
	}

	void Toss(){
		Game.GameSubSeq=1;
		TossTime=0;
		SetAct(16,0);
	}

	/** Keeps the ball at the hand, or on its toss, which peaks at TossTime 5 and is caught at 10. */
	void ServeBall(){
		if(Game.GameSubSeq==1){
			TossTime++;
			if(TossTime>=10){
				Game.GameSubSeq=0;
				TossTime=0;
				SetAct(15,0);
			}
		}
		// The toss is 500 at the hand, 1000 at TossTime 5 (500+5*100) and back to 500 at 10.
		Game.Ball.SetGeo(Pos.x+Sign*150,500+TossTime*(200-20*TossTime),Pos.z,0);
	}

	/** sx, sz: the held direction (-1, 0, 1) in world x and z, which moves the aim. */
	void ServeHit(int sx,int sz){
		// The diagonal service box lies on the other side of the centre line.
		int s=(Pos.x<0)?-1:1;
		// The stray grows with a weak serve and with a hit away from the top of the toss.
		int e=(10-Param[3])*25+Math.abs(TossTime-5)*80;
		// This aims at the middle of the diagonal box, 650 across and 1300 deep. A held key shifts
		// the aim by 300.
		int ax=-s*650+sx*300+C3D.Rnd(2*e+1)-e;
		int az=-Sign*1300+sz*300+C3D.Rnd(2*e+1)-e;
		// The serve is out if it lands on the server's side of the centre line, wide, on the
		// server's own half or past the service line.
		boolean out=(ax*s>0)||(Math.abs(ax)>COURT_X)||(az*Sign>0)||(Math.abs(az)>SERVICE_Z);
		// Shoot makes the serve shot 1. Target and TryHit hold back on shot 1 until it has
		// bounced.
		Game.BA_ShotC=0;
		Shoot(ax,az,450+Param[3]*30,out,0);
		SetAct(17,0);
		Game.GameSubSeq=2;
		Game.GameSeq=4;
	}

	// ---------------------------------------------------------------- ラリー

	/**
	 * A human's rally. errFix: -1 lets the aim stray by Control through C3D.Rnd, 0 or more is
	 * the stray itself (a linked match passes 0 so both phones play the same shot). reachMax caps
	 * the reach (9999: the skill alone).
	 */
	void Calc_Cnt(int now,int click,int errFix,int reachMax){
		if(HitInt>0){
			HitInt--;
		}
		int sx=Steer(now,0x2010,0x4040);
		int sz=Steer(now,0x1004,0x8100);
		int reach=Math.min(Reach(),reachMax);
		if(!IsNowShot && HitInt==0 && (click&0x10000)!=0){
			Swing();
		}
		if(IsNowShot){
			TryHit(sx,sz,errFix,reach,false);
			return;
		}
		int spd=RunSpeed();
		if(sx!=0 && sz!=0){
			// Diagonal running is cut to 7/10 on each axis, so the speed stays close to straight
			// running: 170 becomes 119+119, about 168 overall.
			spd=spd*7/10;
		}
		Move(sx*spd,sz*spd);
	}

	/** The computer runs to where the ball can be hit on its side, swings, then walks back. */
	void Calc_Com_Play(){
		if(HitInt>0){
			HitInt--;
		}
		if(IsNowShot){
			TryHit(0,0,-1,Reach(),true);
			return;
		}
		if(Game.BA_Attach==-1 && Game.BA_Owner!=Owner() && Game.BA_Bound<2){
			int n=Target();
			if(n>=0){
				// BallPre is a ring of 100 predicted frames of 4 ints each: x, y, z and a flag.
				int P=(n%100)*4;
				int bx=Game.BallPre[P];
				int bz=Game.BallPre[P+2];
				// Stands with the ball at its right hand, a little behind it.
				MoveTo(bx-Sign*Reach()/2,bz+Sign*100,RunSpeed());
				// The swing starts only when the ball is at most 2 frames from that point and
				// already within reach.
				if(n-Game.BA_ShotTime+1<=2 && Dist(bx,bz)<=Reach() && HitInt==0){
					Swing();
					TryHit(0,0,-1,Reach(),true);
				}
				return;
			}
		}
		MoveTo(WaitPos.x,WaitPos.z,RunSpeed()/2);
	}

	/** Between points: no running or hitting, the motion finishes and the player faces the net. */
	void Calc_Com_Etc(){
		IsNowMoving=false;
		IsNowShot=false;
		if(ActNo>=2 && ActNo<=5){
			SetAct(1,0);
		}
		SetGeo(Pos.x,0,Pos.z,(Side==0)?0:2048);
	}

	/** The first predicted position on this half where the ball can be hit and reached in time. */
	int Target(){
		int first=-1;
		// A serve is returned only after it has bounced (the first predicted y of 10).
		boolean bounced=(Game.BA_Bound>0 || Game.BA_ShotC!=1);
		// Only frames since the shot that are still in the ring, the last 99, are searched.
		for(int n=Math.max(Game.BA_ShotTime,Game.BallPreP-99);n<Game.BallPreP;n++){
			int P=(n%100)*4;
			bounced|=(Game.BallPre[P+1]<=10);
			if(Game.BallPre[P+3]!=1 || Game.BallPre[P+2]*Sign<=0 || !bounced){
				continue;
			}
			if(first<0){
				first=n;
			}
			// The player needs only to come within half a reach of the ball. RunSpeed times the
			// frames left is how far it can run by then.
			if(Dist(Game.BallPre[P],Game.BallPre[P+2])-Reach()/2<=RunSpeed()*(n-Game.BA_ShotTime+1)){
				return n;
			}
		}
		// When no point can be reached in time, this is the first hittable point, which the player
		// still runs to; -1 when there is none.
		return first;
	}

	/** Starts the stroke that suits where the ball will be: left or right, high or low. */
	void Swing(){
		int bx=Game.Ball.Pos.x;
		int by=Game.Ball.Pos.y;
		int n=Game.BA_ShotTime+1;
		// The ball's next predicted position is used if the ring still holds it; otherwise its
		// position now.
		if(Game.BA_Attach==-1 && n<Game.BallPreP && n>=Game.BallPreP-99){
			bx=Game.BallPre[(n%100)*4];
			by=Game.BallPre[(n%100)*4+1];
		}
		// Positive on the player's right hand.
		int rel=(bx-Pos.x)*Sign;
		int act;
		// Above 900 is an overhead, below 150 a low stroke, and beyond 3/4 of the reach a stretch;
		// anything else is a plain stroke.
		if(by>900){
			act=(rel<-150)?9:((rel>150)?10:8);
		}else if(by<150){
			act=(rel<0)?11:12;
		}else if(Math.abs(rel)>Reach()*3/4){
			act=(rel<0)?13:14;
		}else{
			act=(rel<0)?6:7;
		}
		SetAct(act,0);
		IsNowShot=true;
		IsNowMoving=false;
	}

	/** Hits when the swing is at its hitting frames and the ball is within reach. */
	void TryHit(int sx,int sz,int errFix,int reach,boolean com){
		Vector3D b=Game.Ball.Pos;
		// Non-stroke motions have 0..0 here, so they can hit only on frame 0.
		if(FrameNo<ActTable[ActNo][1] || FrameNo>ActTable[ActNo][2]){
			return;
		}
		// Never its own shot, nor a ball that has bounced twice or is on the other half, nor a serve
		// before its bounce.
		if(Game.BA_Attach!=-1 || Game.BA_Owner==Owner() || Game.BA_Bound>=2 || b.z*Sign<=0 || b.y>1400
				|| (Game.BA_ShotC==1 && Game.BA_Bound==0)){
			return;
		}
		if(Dist(b.x,b.z)>reach){
			return;
		}
		boolean smash=(b.y>900);
		int ax,az;
		if(com){
			// The computer aims 200..899 to a random side and 2200..3199 deep on the other half.
			ax=(C3D.Rnd(2)*2-1)*(200+C3D.Rnd(700));
			az=-Sign*(2200+C3D.Rnd(1000));
		}else{
			ax=sx*900;
			az=-Sign*2600+sz*700;
		}
		if(errFix<0){
			// Control 10 strays ±150 and Control 0 strays ±750.
			int e=150+(10-Param[2])*60;
			ax+=C3D.Rnd(2*e+1)-e;
			az+=C3D.Rnd(2*e+1)-e;
			// A mishit goes long or wide.
			if(C3D.Rnd(100)<3+(10-Param[2])*2){
				if(C3D.Rnd(2)==0){
					az=-Sign*(COURT_Z+300+C3D.Rnd(500));
				}else{
					ax=((ax<0)?-1:1)*(COURT_X+300+C3D.Rnd(500));
				}
			}
		}else{
			ax+=errFix;
		}
		ax=C3D.clip(ax,-2900,2900);
		// The depth stays 300..5000 into the other half, so the aim never falls on the hitter's
		// own side of the net.
		az=-Sign*C3D.clip(-az*Sign,300,5000);
		int spd=380+Param[1]*25;
		Shoot(ax,az,smash?spd*5/4:spd,(Math.abs(ax)>COURT_X)||(Math.abs(az)>COURT_Z),smash?2:1);
		if(Side==0 && Game.GamePlayMode==2){
			Game.NumTrainShot++;
		}
	}

	/**
	 * Sends the ball from where it is to land at (ax, az) after BA_AimTime frames of
	 * Game.BallExecCore: x and z move by a fixed step, y by a step that loses BA_G every frame.
	 * The flight is made longer, and so higher, until the ball clears the net.
	 */
	void Shoot(int ax,int az,int spd,boolean out,int type){
		Vector3D b=Game.Ball.Pos;
		int dx=ax-b.x;
		int dz=az-b.z;
		// The flight time is the distance over speed, at least 6 frames. For example, 2600 at
		// speed 505 gives 5, raised to 6.
		int T=(int)(Math.sqrt((double)dx*dx+(double)dz*dz)/spd);
		if(T<6){
			T=6;
		}
		int vy;
		while(true){
			// vy brings y back to 0 after T frames: b.y+T*vy-BA_G*T*(T-1)/2=0.
			vy=(Game.BA_G*T*(T-1)/2-b.y)/T;
			// k is the frame at which the ball reaches the net, z=0. The height reached by then is
			// checked against NET_Y.
			int k=-b.z*T/dz+1;
			// At 30 frames the ball is sent even if it would not clear the net.
			if(T>=30 || b.y+k*vy-Game.BA_G*k*(k-1)/2>=NET_Y){
				break;
			}
			T++;
		}
		Game.BallSetSpeed(dx/T,vy,dz/T,spd,out);
		Game.BA_Attach=-1;
		Game.BA_Owner=Owner();
		Game.BA_Bound=0;
		Game.BA_ShotC++;
		Game.BA_AimPos.set(ax,0,az);
		Game.BA_AimTime=T;
		Game.BA_ReturnType=type;
		SndMgr.SoundPlayWithVibration(0,(type==1)?4:3,1,Side);
		IsNowShot=false;
		HitInt=3;
	}

	// ---------------------------------------------------------------- 移動

	void MoveTo(int tx,int tz,int spd){
		int dx=tx-Pos.x;
		int dz=tz-Pos.z;
		int d=Dist(tx,tz);
		// Within 20 counts as arrived, so the player stands instead of stepping back and forth.
		if(d<20){
			dx=dz=0;
		}else if(d>spd){
			dx=dx*spd/d;
			dz=dz*spd/d;
		}
		Move(dx,dz);
	}

	/** Moves by (dx, dz) within this half, with the running motion for the direction. */
	void Move(int dx,int dz){
		if(dx==0 && dz==0){
			IsNowMoving=false;
			if(ActNo>=2 && ActNo<=5){
				SetAct(1,0);
			}
			return;
		}
		int act;
		if(Math.abs(dx)>Math.abs(dz)){
			act=(dx*Sign>0)?4:3;
		}else{
			act=(dz*Sign<0)?2:5;
		}
		if(ActNo!=act){
			SetAct(act,0);
		}
		IsNowMoving=true;
		// x stays within ±2900, and z stays 250..5000 into this player's own half.
		SetGeo(C3D.clip(Pos.x+dx,-2900,2900),0,Sign*C3D.clip((Pos.z+dz)*Sign,250,5000),Ang.y);
	}

	int Dist(int x,int z){
		return (int)Math.sqrt((double)(x-Pos.x)*(x-Pos.x)+(double)(z-Pos.z)*(z-Pos.z));
	}

	/** BA_Owner after this player hits: -1 for side 0, +1 for side 1. */
	int Owner(){
		return (Side==0)?-1:1;
	}

	/** -1, 0 or 1 for the held keys neg and pos. */
	static int Steer(int now,int neg,int pos){
		int s=0;
		// Every bit of a mask must be held for that direction to count.
		if((now&neg)==neg){
			s--;
		}
		if((now&pos)==pos){
			s++;
		}
		return s;
	}
}
