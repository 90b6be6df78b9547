/*
 * Runs a tennis game on a 3D canvas. run_paint is the per-frame entry: it copies Seq into
 * FrameSeq, steps the game logic through paint_game_calc, draws the 3D court with PaintGame or
 * PaintMenu3D, then draws 2D overlays, menus and the pause or error windows, and finally sleeps to
 * pace the frame. Within a match, GameSeq is the state machine: 1 intro, 2 serve, 4 rally, 5 point
 * call, 6 score flip, 7 replay, 8 second call, 9 game result, 10 match end, and 12 pause, with the
 * interrupted state kept in ReserveGameSeq. Startup loading runs on a thread started by InitBG,
 * which queues files with ResGetReq and fetches them with ResDownLoad while the frame loop shows a
 * loading bar; Init_Game_2 and Init_Menu must run after their downloads. Menus are driven by the
 * MenuArgs tables and slide in and out through MenuMove and MMB, and nearly all state is static,
 * so scores, ball, replay ring and cursors are shared across every method here.
 */
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most members are static so the static helpers (BallSetSpeed, BallExecCore, PaintTV) can reach
 * them without an instance, while gGame gives the loader thread in InitBG a handle back to the
 * single instance.
 */
class Game extends C3D{

	
	/**
	 * Clears the sequence, menu and score counters before any frame runs; MenuConst also records
	 * this instance in gGame and copies the five saved skill levels from SaveData[8..12] into
	 * NextSkill.
	 */
	Game(Tennis parent){
		super(parent);

		FullScreenMode=false;

		run_paintf=false;
		GetPoint=0;
		MenuSubMode=0;
		MenuMoveCounter=0;
		NowMenu=0;
		NextMenu=0;
		MenuMoveNow=0;
		MenuMoveNowReq=0;
		GamePlayMode=0;
		GameSeq=0;
		GameSubSeq=0;
		FirstPaint=true;
		MenuConst();
	
		OldScore[0]=0;
		OldScore[1]=0;
		Score[0]=0;
		Score[1]=0;
		GameScore[0]=0;
		GameScore[1]=0;
		GameS=0;
		// Ball spin per frame in 4096-unit angles; paint_game_calc adds it to each axis and masks
		// with 4095, so 100 per frame makes a full turn in about 41 frames.
		BA_AngSpeed.set(100,100,100);
	}
	
	/**
	 * Queues every match resource for the next ResDownLoad. Judging by how Init_Game_2 and
	 * ReMakeHumanMdl read the results, the first argument selects the destination array (1 fills
	 * Fig, 2 fills Tex, 3 fills Spr, 7 fills Dat) and the second gives the index, so
	 * (1,4,"g/ball") becomes Fig[4], the ball figure.
	 */
	void Init_Game_1_ResourceReq(){

		ResGetReq(1,0,"g/court",-1,1);
		ResGetReq(2,0,"g/court",-1,1);
		ResGetReq(1,2,"g/l_wall",-1,1);
		ResGetReq(1,3,"g/l_man",-1,1);
		ResGetReq(2,1,"g/wall-net",-1,1);
		ResGetReq(1,1,"g/net",-1,1);
		ResGetReq(1,4,"g/ball",-1,1);
		ResGetReq(1,5,"g/shadow",-1,1);
		ResGetReq(1,6,"g/shadow_ball",-1,1);
		ResGetReq(1,7,"g/sonyericsson",-1,1);
		ResGetReq(2,4,"g/sonyericsson2",-1,1);

		// One request per AllMotionFiles entry, slot k matching the array position, so reordering
		// that array moves each motion to another slot.
		for(int k=0;k<AllMotionFiles.length;k++){
			ResGetReq(4, k,"a/"+AllMotionFiles[k],-1,1);
		}
		ResGetReq(7,0,"g/manbase.bmp",-1,1); // 素体

		// Default models for both sides; MatchInit_Game later frees side 1 and requests it again
		// with the chosen opponent's look.
		ResGetReqHuman(0,0,0,2,1,2,1);
		ResGetReqHuman(1,0,1,1,1,1,1);

		ResGetReq(3,7,"m/pnt",-1,1);
		ResGetReq(3,8,"m/gpnt",-1,1);
		// The call and game sprite sheets are language specific; the language menu (MenuNoMn 15)
		// reloads the same slots 9 and 10 when Tennis.IsFrench changes.
		if(Tennis.IsFrench){
			ResGetReq(3,9,"m/call_f",-1,1);
			ResGetReq(3,10,"m/game_f",-1,1);
		}else{
			ResGetReq(3,9,"m/call",-1,1);
			ResGetReq(3,10,"m/game",-1,1);
		}
		ResGetReq(3,11,"m/player",-1,1);
		System.gc();
	}

	/**
	 * Must run after the resources from Init_Game_1_ResourceReq are downloaded, since it reads
	 * Fig, Tex and Dat directly; InitBG calls it right after ResDownLoad(0,50,true).
	 */
	void Init_Game_2(){

		Fig[0].setTexture(Tex[0]);
		Fig[2].setTexture(Tex[1]);

		Fig[3].setTexture(Tex[1]);

		Fig[1].setTexture(Tex[1]);
		Fig[4].setTexture(Tex[1]);
		Fig[5].setTexture(Tex[1]);
		Fig[6].setTexture(Tex[1]);
		Fig[7].setTexture(Tex[4]);

		for (int p=0;p<2;p++){
			Players[p]=new Player(p);
		}
		// Each call uses up the Dat pattern and palette slots for that side, so a later rebuild
		// needs a fresh ResGetReqHuman and download first.
		ReMakeHumanMdl(0);
		ReMakeHumanMdl(1);
		
		Player.ShadowFig=Fig[5];
		BA_ShadowFig=Fig[6];

		// Parks both players off to one side in act 1 until ServeInit places them for a serve.
		for(int p=0;p<2;p++){
			Players[p].WaitPos.set(-500,0,-500);
			Players[p].SetGeo(Players[p].WaitPos.x,Players[p].WaitPos.y,Players[p].WaitPos.z,0);
			Players[p].SetAct(1,0);
			Players[p].Name="";
		}

		// 球
		Ball=new C3DObj();
		Ball.gFigure=Fig[4];
		// コート
		Court=new C3DObj();
		Court.gFigure=Fig[0];
		// 背景
		Wall=new C3DObj();
		Wall.gFigure=Fig[2];
		// 背景
		WallMan=new C3DObj();
		WallMan.gFigure=Fig[3];
		// ネット
		Net=new C3DObj();
		Net.gFigure=Fig[1];
		// ロゴ
		Logo=new C3DObj();
		Logo.gFigure=Fig[7];

		// 512*2/3 is 341 in integer math; ChangeScreenMode applies the same perspective and
		// recentres the view after a screen size change.
		C3DObj.Pers=512*2/3;
		C3DObj.Layout.setPerspective(100, 24576, C3DObj.Pers);
		C3DObj.Layout.setCenter(Width/2,Height/2);
		
		// Replay ring of 100 frames with 14 ints each; the column layout is fixed by the recording
		// step at the end of paint_game_calc and read back by PlayReplay.
		ReplayBuf=new int[100][14];

	}
	
	/**
	 * Queues one player's model plus the five Dat inputs that ReMakeHumanMdl combines into its
	 * texture; slot numbers 1/3/5/7/9 plus side must match what that method reads. Palette entries
	 * are offset per part, e.g. palB 2 reads entry 3+9+2 = 14 of g/mt.pals.
	 */
	void ResGetReqHuman(int side,int manNo,int patIdx,int palA,int palB,int palC,int palD){
		ResGetReq(1, 8+side,"g/man"+pack0str(manNo,2),-1,1);
		ResGetReq(7, 1+side,"g/mt.pats",0+patIdx,1);
		ResGetReq(7, 3+side,"g/mt.pals",3+palA,1);
		ResGetReq(7, 5+side,"g/mt.pals",3+9+palB,1);
		ResGetReq(7, 9+side,"g/mt.pals",3+6+palC,1);
		ResGetReq(7, 7+side,"g/mt.pals",0+palD,1);
	}
	
	/**
	 * Drops every reference to one side's texture and figure so a garbage collection can reclaim
	 * them.
	 */
	void FreeHumanMdl(int side){
		Tex[2+side]=null;
		Fig[8+side]=null;
		Players[side].gFigure=null;
		System.gc();
	}
	
	/**
	 * Builds a player texture by writing the pattern into the shared 128x128 base bitmap Dat[0]
	 * and then four 64-sized palette blocks at offsets 0, 128, 64 and 192, so the same Dat[0]
	 * buffer is rewritten for each side.
	 */
	void ReMakeHumanMdl(int side){
		BmpPatWrite(Dat[0], 128, 128, Dat[1+side], 64, 64, 64, 0);
		BmpPalWrite(Dat[0], Dat[3+side], 64, 0);
		BmpPalWrite(Dat[0], Dat[5+side], 64, 128);
		BmpPalWrite(Dat[0], Dat[9+side], 64, 64);
		BmpPalWrite(Dat[0], Dat[7+side], 64, 192);
		// The old texture is released and collected before the new one is built, so the old
		// texture can be reclaimed before the new one is allocated.
		Tex[2+side]=null;
		System.gc();
		Tex[2+side]=new Texture(Dat[0],true);
		// These inputs are released right after use; calling this again for the same side without
		// new requests would pass nulls to BmpPatWrite.
		Dat[1+side]=null;
		Dat[3+side]=null;
		Dat[5+side]=null;
		Dat[9+side]=null;
		Dat[7+side]=null;

		Fig[8+side].setTexture(Tex[2+side]);
		Players[side].gFigure=Fig[8+side];
		System.gc();
	}
	/**
	 * Prepares one match: chooses the opponent index, rebuilds the side 1 model from that
	 * opponent's Com_Param row, names both players and sets up the first serve.
	 */
	protected void MatchInit_Game(){
		GameView=0;
		PerticleErace();
		BA_Attach=0;
		// VsPersonNo 設定
		if(GamePlayMode==0){
			// Tournament opponents step through the table by tier and round, e.g. SaveData[3]=2
			// and TournamentMatch=3 give (10+3)%30 = 13; modes not listed here keep the VsPersonNo
			// set earlier, such as the pick from input_menu_vs_ok.
			VsPersonNo=(SaveData[3]*5+TournamentMatch)%30;
			// SaveData[7] picks the top-menu ticker line in paint_menu_top; starting a tournament
			// match resets it to -1 so a random line is shown again.
			if(SaveData[7]!=-1){
				SetSaveData(7,-1);
			}
			Save();
		}else if(GamePlayMode==2){
			// The modulo keeps the index inside the 30 Com_Param and Com_Name rows.
			VsPersonNo=Rnd(30);
			VsPersonNo%=30;
		}else if(GamePlayMode==4){
			VsPersonNo=0;
		}
		// 2P側 人間データ作成
		Tex[3]=null;
		// Side 1's old figure and texture are dropped before the replacement is requested, so both
		// never sit in memory together.
		Fig[9]=null;
		Players[1].gFigure=null;
		System.gc();
		// Columns 6 to 11 of the opponent row give the model number, pattern and four palettes;
		// columns 0 to 4 are the stats drawn on the radar in paint_menu_vs.
		ResGetReqHuman(1,Com_Param[VsPersonNo][6],Com_Param[VsPersonNo][7],
				Com_Param[VsPersonNo][8],Com_Param[VsPersonNo][9],Com_Param[VsPersonNo][10],Com_Param[VsPersonNo][11]);
		ResDownLoad(LoadingBar, LoadingBar,false);
		ReMakeHumanMdl(1);

		
		// -1 marks the human side to SetParam, while side 1 takes the opponent's parameters.
		Players[0].SetParam(-1);
		Players[0].Name=new String(PrStr[0]);
		Players[1].SetParam(VsPersonNo);
		Players[1].Name=new String(Com_Name[VsPersonNo][0]);
	
		ServeInit();
		Players[0].SetAct(0,0);
		Players[1].SetAct(0,0);
	}

	/**
	 * Resets a whole match: the first server depends on the mode, both game totals go to zero and
	 * every GameMark cell becomes -1, meaning not played.
	 */
	protected void GameInit_Game(){
		NumTrainShot=0;
		if(GamePlayMode==3){
			Server=0;
		}else if(GamePlayMode==2){
			Server=1;
		}else{
			Server=0;
		}
		ServeLR=1;
		// The inner loop bound 3 matches GameMark's three game slots, one per game of a
		// best-of-three match.
		for(int p=0;p<2;p++){
			GameScore[p]=0;
			for(int set=0;set<3;set++){
				GameMark[set][p]=-1;
			}
		}
		GameS=0;
		GameInit_1Game();
		ServeInit();
	}

	/**
	 * Resets one game; OldScore is cleared with Score so the score-flip animation in GameSeq 6
	 * does not start from the previous game's value.
	 */
	protected void GameInit_1Game(){
		ReplayP=0;
		for(int p=0;p<2;p++){
			Score[p]=0;
			OldScore[p]=0;
		}
		CallNo1=-1;
		CallNo2=-1;
	}

	/**
	 * Places both players for a serve and enters GameSeq 2 with the ball held by the server.
	 */
	protected void ServeInit(){
		PerticleErace();
		ReplayP=0;

		// send is the receiver's index, the side that is not serving.
		int send=(Server==0)?1:0;
		Players[0].Calc_Com_Play_Init();
		Players[1].Calc_Com_Play_Init();
		// Side 0 serves from z 3650 and side 1 from z -3650 with angle 2048 (half of 4096, a half
		// turn); ServeLR flips the x side, so ServeLR=1 with server 0 puts the server at
		// (700,0,3650) and the receiver diagonally at (-600,0,-3150).
		if(Server==0){
			Players[Server].SetGeo(ServeLR*700,0,3650,0);
			Players[send].SetGeo(-600*ServeLR,0,-3150,2048);
		}else{
			Players[Server].SetGeo(-ServeLR*700,0,-3650,2048);
			Players[send].SetGeo(600*ServeLR,0,3150,0);
		}
		Players[Server].SetAct(15,0);
		Players[send].SetAct(1,0);
		GameSeq=2;
		GameSubSeq=0;
		// BA_Attach holds the index of the player carrying the ball; -1 means the ball flies free
		// and is simulated.
		BA_Attach=Server;
		BA_ShotC=0;
		Counter=0;
		RemainCounter=0;
		Players[0].IsNowMoving=false;
		Players[1].IsNowMoving=false;
		Players[0].IsNowShot=false;
		Players[1].IsNowShot=false;
		Players[0].HitInt=0;
		Players[1].HitInt=0;
		System.gc();
	}

	/**
	 * Ignores the incoming x and right-aligns a width w against a margin hosei, clamped at the
	 * left edge; e.g. Width 240, w 100, hosei 8 gives 132.
	 */
	protected int PaintLongNameXhoseiS(int x,int w,int hosei){
		x=Width-hosei-w;
		if(x<0){
			x=0;
		}
		return x;
	}

	/**
	 * Clamps x so the span x..x+w stays between hosei1 and Width-hosei2; when w is too wide the
	 * right clamp wins and x can end below hosei1.
	 */
	protected int PaintLongNameXhosei(int x,int w,int hosei1,int hosei2){
		if(x<hosei1){
			x=hosei1;
		}
		if(x+w>Width-hosei2){
			x=Width-hosei2-w;
		}
		return x;
	}

	/**
	 * Same clamp with fixed 8-pixel margins; e.g. Width 240, w 60, x 200 gives 172. PaintGame2D's
	 * intro passes w 0, so only the start point is limited.
	 */
	protected int PaintLongNameXhosei(int x,int w){
		if(x<8){
			x=8;
		}
		if(x+w>Width-8){
			x=Width-8-w;
		}
		return x;
	}


	/**
	 * Draws the 2D overlay for the current GameSeq on top of the 3D scene; GS_INTRO is set by
	 * PaintGame only during the intro shot and here just widens the clip first.
	 */
	protected void PaintGame2D(Graphics g2){
		if(GS_INTRO){
			g2.setClip(0,0,Width,Height);
		}
		switch(GameSeq){
			case 1:
			{
				// The two portrait sprites slide in from the left at 20 pixels a frame, anchored
				// by their right edge, and stop at 60 after three frames.
				int dt=Counter*20;
				if(dt>60){
					dt=60;
				}
				g2.setColor(0xaaaaaa);
				// The band height scales with Tennis.ChineseFont: at 0 the band is 40 pixels tall
				// from Height/2-20, at 1 it is 48 pixels from Height/2-24.
				int H1=Tennis.ChineseFont*4;
				int py=Height/2-20-H1;
				PaintTV_Draw(g2,0, py, Width, H1*2+40);
				g2.setClip(0,0,Width,Height);
				g2.setColor(0xffFFff);
				g2.fillRect(0,py,Width,1);
				g2.fillRect(0,py+40+H1*2,Width,1);

				String str1,str2;
				// In GamePlayMode 4 both labels are fixed menu strings, swapped when BT_SorC is
				// nonzero; otherwise the top row shows side 1 (the opponent) and the bottom row
				// side 0.
				if(GamePlayMode==4){
					if(BT_SorC==0){
						str1=MenuStr[120];
						str2=MenuStr[119];
					}else{
						str1=MenuStr[119];
						str2=MenuStr[120];
					}
				}else{
					str1=(Players[1].Name);
					str2=(Players[0].Name);
				}
				Font fb=Fonts[2];
				// With w 0 the helper only keeps the centred name start at least 8 pixels in from
				// the left edge.
				PaintBold(g2,str1,PaintLongNameXhosei(44-fb.stringWidth(str1)/2,0),103,2,0,0xffffff,0);
				PaintBold(g2,str2,PaintLongNameXhosei(44-fb.stringWidth(str2)/2,0),Height/2+63,2,0,0xffffff,0);
				
				if(GamePlayMode==4){
					g2.drawImage(Spr[11],dt,70,Graphics.RIGHT|Graphics.TOP);
				}else{
					g2.drawImage(SprMark[VsPersonNo],dt,70,Graphics.RIGHT|Graphics.TOP);
				}
				g2.drawImage(Spr[11],dt,Height/2+30,Graphics.RIGHT|Graphics.TOP);
				
				// The caption between the names depends on the mode: tournament tier and round for
				// mode 0, a fixed string for modes 1, 2 and 4.
				switch (GamePlayMode){
					case 0:{
						Font f=Fonts[0];
						int py0=Height/2-20;
						{
							String title=PrStr[8+SaveData[3]+0];
							PaintBold(g2,title,(Width-f.stringWidth(title))/2,py0+4-Tennis.ChineseFont*2-2,0,0xFF,0xFFffff,0);
						}
						String str;
						// Rounds 3 and 4 have their own captions; other rounds join
						// PrStr[25+TournamentMatch] with the suffix PrStr[36], so round 1 shows
						// PrStr[26]+PrStr[36].
						if(TournamentMatch==3){
							str=PrStr[35];
						}else if(TournamentMatch==4){
							str=PrStr[34];
						}else{
							str=PrStr[24+TournamentMatch+1]+PrStr[36];
						}
						PaintBold(g2,str,(Width-f.stringWidth(str))/2+30,py0+40-FontHeights[0]-4+Tennis.ChineseFont*2+5,0,0xFF,0xFFffff,0);
						break;
					}
					case 1:{
						String str=PrStr[37];
						Font fi=Fonts[2];
						PaintBold(g2,str,(Width-fi.stringWidth(str))/2,Height/2-FontHeights[2]/2,2,0xFF0000,0xFFffff,0);
						break;
					}
					case 2:{
						String str=PrStr[38];
						Font fi=Fonts[2];
						PaintBold(g2,str,(Width-fi.stringWidth(str))/2,Height/2-FontHeights[2]/2,2,0xff,0xFFffff,0);
						break;
					}
					case 4:{
						String str=PrStr[37];
						Font fi=Fonts[2];
						PaintBold(g2, str, (Width-fi.stringWidth(str))/2,Height/2-FontHeights[2]/2,2,0xFF0000,0xFFffff,0);
						break;
					}
					default:
						break;
				}
				break;
			}
			// CallNo1 -1 means no call sprite for this point; GameSeq 5 then ends on its first
			// frame.
			case 5:
				if(CallNo1>=0){
					PaintCall(g2,CallNo1);
				}
				break;
			case 6:
			{
				// Score boxes are 61x48 cells from Spr[7], three per row, indexed by score, so
				// score 4 comes from column 1, row 1. GameSeq 6 is only entered when no game was
				// just won, so scores stay within 0..4.
				int py=(Height-60)/2;
				for(int L=0;L<2;L++){
					int p;
					if(GamePlayMode!=4 || BT_SorC==0){
						p=L;
					}else{
						p=1-L;
					}
						
					int px=(Width-183)/2+p*2*61;
					g2.setClip(px,py,61,48);
					if(OldScore[p]!=Score[p]){
						// While the score changes, the old cell scrolls up 9 pixels a frame and
						// the new one shows below it; at Counter 2, dy 18 leaves swHeight 30 for
						// the old cell and 18 for the new, and after six frames only the new cell
						// remains.
						int dy=Counter*9;
						int swHeight=60-12-dy;
						if(swHeight<0){
							swHeight=0;
						}
						if(swHeight>0){
							g2.setClip(px,py,61,swHeight);
							g2.drawImage(Spr[7],px-61*(OldScore[p]%3),py-dy-48*(OldScore[p]/3),Graphics.TOP|Graphics.LEFT);
						}
						g2.setClip(px,py+swHeight,61,48-swHeight);
						g2.drawImage(Spr[7],px-61*(Score[p]%3),py+swHeight-48*(Score[p]/3),Graphics.TOP|Graphics.LEFT);
					}else{
						g2.drawImage(Spr[7],px-61*(OldScore[p]%3),py-48*(OldScore[p]/3),Graphics.TOP|Graphics.LEFT);
					}
					g2.setClip(0,0,Width,Height);
					// 選手名
					int px1;
					// Names go above one box and below the other, with the sides exchanged on the
					// client so each device sees its own layout.
					if(BtChkClient()){
						px1 = (p==0)?(py-48+23) : (py+48+6);
					}else{
						px1 = (p==0)?(py+48+6) : (py-48+23);
					}
					if(GamePlayMode==4){
						if(p==0)PaintBold(g2,MenuStr[119],px+30-Fonts[2].stringWidth(MenuStr[119])/2,px1,2,0,0xFFffff,0x9d5d27);
						else{ PaintBold(g2,MenuStr[120],PaintLongNameXhosei(px+30-Fonts[2].stringWidth(MenuStr[120])/2,Fonts[2].stringWidth(MenuStr[120])),px1,2,0,0xFFffff,0x9d5d27);
						
						}
					}else{
						if(p==0)PaintBold(g2,Players[p].Name,px+30-Fonts[2].stringWidth(Players[p].Name)/2,px1,2,0,0xFFffff,0x9d5d27);
						else{PaintBold(g2,Players[p].Name,PaintLongNameXhosei(px+30-Fonts[2].stringWidth(Players[p].Name)/2,Fonts[2].stringWidth(Players[p].Name)),px1,2,0,0xFFffff,0x9d5d27);}
					}
					
				}
				{
					// The middle cell, at sheet offset (122,48), is drawn between the two score
					// boxes as a fixed separator.
					int px=(Width-183)/2+61;
					g2.setClip(px,py,61,48);
					g2.drawImage(Spr[7],px-122,py-48,Graphics.TOP|Graphics.LEFT);
					g2.setClip(0,0,Width,Height);
				}
				break;
			}
			case 7:
				// The replay label blinks: shown while Counter/10 is even, so 10 frames on and 10
				// off.
				if(Counter/10%2 == 0){
					g2.setClip(0,6,110,41);
					g2.drawImage(Spr[10],0,6,Graphics.TOP|Graphics.LEFT);
				}
				g2.setClip(0,0,Width,Height);
				break;
			case 8:
				if(CallNo2>=0){
					PaintCall(g2,CallNo2);
				}
				break;
			case 9:
			{
				// Game result board from the 208x87 top of Spr[8]; the game marks are 22x22 cells
				// from its next row, x 0 for a won game and x 22 for the -2 mark.
				int py=82;
				int px=(Width-208)/2;
				g2.setClip(px,py,208,87);
				g2.drawImage(Spr[8],px,py,Graphics.TOP|Graphics.LEFT);
				// プレイヤー名
				for(int L=0;L<2;L++){
					int p;
					if(GamePlayMode==4 && BT_SorC!=0){
						p=1-L;
					}else{
						p=L;
					}

					int ppx;
					if(GamePlayMode==4){
						ppx = (111-Fonts[2].stringWidth(MenuStr[119+p]))/2;
					}else{
						ppx = (111-Fonts[2].stringWidth(Players[p].Name))/2;
					}
					int ppy = (36-FontHeights[2])/2;
					int m;
					g2.setClip(0,0,Width,Height);
					if(GamePlayMode==4){
						if(p==0)PaintBold(g2, MenuStr[119], px+0+ppx,py+20+36*p+ppy-4,2,0xffffff,0xff,0);
						else PaintBold(g2, MenuStr[120], px+0+ppx,py+20+36*p+ppy-4,2,0xffffff,0xff,0);
					}else{
						if(p==0)PaintBold(g2, Players[p].Name, px+0+ppx,py+20+36*p+ppy-4,2,0xffffff,0xff,0);
						else g2.drawImage(SprMark[VsPersonNo], px+42, py+20+36*p-4, Graphics.TOP|Graphics.LEFT);
					}
					for(m=0;m<3;m++){
						int pppx=116+m*32;
						int pppy=20+p*36;
						g2.setClip(px+pppx,py+pppy,22,22);
						// GameMark per game and side: 1 is drawn as the won mark, -2 as the
						// alternate cell, -1 leaves the square empty.
						switch(GameMark[m][p]){
							case -2:
								g2.drawImage(Spr[8],px+pppx-22,py+pppy-87,Graphics.TOP|Graphics.LEFT);
								break;
							case -1:
								break;
							default:
								g2.drawImage(Spr[8],px+pppx-0,py+pppy-87,Graphics.TOP|Graphics.LEFT);
								break;
						}
					}
				}
				break;
			}
			// Outside mode 4, call 5 is shown when side 0 won more games and call 6 otherwise.
			case 10:
			{
				if(GamePlayMode!=4){
					if(GameScore[0]>GameScore[1]){
						PaintCall(g2,5);
					}else{
						PaintCall(g2,6);
					}
				}

				break;
			}
			default:
				break;
		}
		// Training shot counter drawn as four 12-pixel digits from the strip at y 41 of Spr[10],
		// rightmost digit first and capped at 9999; 123 is drawn as 0123.
		if(GamePlayMode==2 && GameSeq!=1){

				int no=NumTrainShot;
				int keta=4;
				if(no>9999)no=9999;
				int dx1=Width-48;
				int dy1=3;
				for (int k=keta-1;k>=0;k--){
					g2.setClip(dx1+k*12,dy1,12,14);
					g2.drawImage(Spr[10],dx1+k*12-(no%10)*12,dy1-41,Graphics.TOP|Graphics.LEFT);
					no/=10;
				}
				g2.setClip(0,0,Width,Height);
		}
	}

	
	/**
	 * One logic step per frame: returns early while paused, advances the free ball, runs the
	 * GameSeq state machine, animates players and particles, records a replay frame and moves the
	 * camera.
	 */
	protected void paint_game_calc(){
		// ポーズ中
		if(GameSeq==12){
			return;
		}
		if(GamePlayMode==4 && chkBtPause()){
			return;
		}
		if(GamePlayMode==4){
			if(bt78Flag)return;
			if((FrameSeq==10||FrameSeq==9) && chkPaintBtError())return;
		}
		if(GamePlayMode!=3){
			// The 0x200 key cycles GameView 0, 1, 2 and back to 0, selecting among the camera
			// setups in GameCamGame0 and GameCamGame1.
			if((ClickSw&0x200)==0x200){
				GameView=(GameView+1)%3;
			}
		}
		// During the replay (GameSeq 7) the ball is positioned by PlayReplay, so the physics is
		// skipped.
		if(GameSeq!=7){
			// ball
			BA_Stat=0;
			if(BA_Attach!=-1){
				BA_OldBound=false;
			}else{
				// A ground bounce cuts BA_V to 60 percent and increments BA_Bound every time;
				// BA_OldBound limits the dust particle and sound to the first of consecutive
				// bounce frames, and BA_Stat=1 marks that frame for the replay.
				if(BallExecCore(Ball.Pos,BA_Speed)){
					BA_V=BA_V*60/100;
					BA_Bound++;
					if(!BA_OldBound){
						PerticleStart1(Ball.Pos.x,0,Ball.Pos.z,0,40,0,7,20);
						BA_Stat=1;
						if(GamePlayMode!=3)SndMgr.SoundPlay(2,2,1);
					}
					BA_OldBound=true;
				}else{
					BA_OldBound=false;
				}
				// Back walls at z plus or minus 5300 and side walls at x plus or minus 3100
				// reflect the ball at half speed, clipped to 30, and count as a bounce. Unary
				// minus binds before the shift, so a z speed of 100 becomes -50 and then -30, and
				// -101 shifted becomes -51.
				if(Ball.Pos.z<-5300&&BA_Speed.z<0){
					Ball.Pos.z=-5300;
					BA_Speed.z=-BA_Speed.z>>1;
					BA_Speed.z=clip(BA_Speed.z,-30,30);
					BA_Bound++;
				}else if(Ball.Pos.z>5300&&BA_Speed.z>0){
					Ball.Pos.z=5300;
					BA_Speed.z=-BA_Speed.z>>1;
					BA_Speed.z=clip(BA_Speed.z,-30,30);
					BA_Bound++;
				}
				if(Ball.Pos.x<-3100&&BA_Speed.x<0){
					Ball.Pos.x=-3100;
					BA_Speed.x=-BA_Speed.x>>1;
					BA_Speed.x=clip(BA_Speed.x,-30,30);
					BA_Bound++;
				}else if(Ball.Pos.x>3100&&BA_Speed.x>0){
					Ball.Pos.x=3100;
					BA_Speed.x=-BA_Speed.x>>1;
					BA_Speed.x=clip(BA_Speed.x,-30,30);
					BA_Bound++;
				}
				Ball.Mat.Base();
				Ball.Mat.SetTrans(Ball.Pos.x,Ball.Pos.y,Ball.Pos.z);
				// Angles wrap by masking, e.g. 4090+100 = 4190, and 4190 & 4095 = 94.
				Ball.Mat.YXZrot(Ball.Ang.y,Ball.Ang.x,Ball.Ang.z);
				Ball.Ang.x+=BA_AngSpeed.x;
				Ball.Ang.y+=BA_AngSpeed.y;
				Ball.Ang.z+=BA_AngSpeed.z;
				Ball.Ang.x=Ball.Ang.x&4095;
				Ball.Ang.y=Ball.Ang.y&4095;
				Ball.Ang.z=Ball.Ang.z&4095;

				BA_AimTime--;
				BA_ShotTime++;
			}
			// The prediction buffer grows by three steps each frame, whether or not the ball is
			// held.
			BallPreCalc(3);
		}

		switch(GameSeq){
			case 1:
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;
				// サーブ
			case 2:
				// WinSide is cleared here so a previous game's winner is no longer reported.
				WinSide=0;
				if(Server==0){
					if(GamePlayMode==3){
						Players[0].Calc_Com_Play_Serve();
					}else{
						// With BT_mode 0 side 0 reads the local keys and side 1 is computer
						// controlled; otherwise side 0 reads BT_NowSwB/BT_ClickSwB and side 1
						// BT_NowSw/BT_ClickSw.
						if(BT_mode==0)Players[0].Calc_Cnt_Serve(NowSw,ClickSw);
						else Players[0].Calc_Cnt_Serve(BT_NowSwB,BT_ClickSwB);
					}
				}else{
					if(BT_mode==0)Players[1].Calc_Com_Play_Serve();
					else Players[1].Calc_Cnt_Serve(BT_NowSw,BT_ClickSw);
				}
				setBtDoki();
				break;
				// ラリー中の処理
			case 4:{
				// An out flag overrides a double bounce: Get becomes 2 once the ball has bounced
				// at least once with BA_OutShotFlag set.
				int Get=0; // 0=得点なし 1=2バウンド 2=アウト
				if(BA_Bound>=2){
					Get=1;
				}
				if(BA_Bound>=1){
					if(BA_OutShotFlag){
						Get=2;
					}
				}
				if(Get!=0){
					clrBtDoki();
					System.gc();
					WinSide=0;
					CallNo2=-1;	
					for(int p=0;p<2;p++){
						OldScore[p]=Score[p];
					}
					if(Get==1){
						// The scoring side comes from the sign of BA_Owner, reversed for an out:
						// with BA_Owner negative a double bounce scores for side 0, an out for
						// side 1.
						GetPointSide=(BA_Owner<0)?0:1;
					}else{
						GetPointSide=(BA_Owner<0)?1:0;
					}

					// In training, losing a point to side 1 restarts the shot count.
					Score[GetPointSide]++;
					if(GetPointSide==1)NumTrainShot=0;
					// Ties from 3-3 upward fold back to 3-3, so advantage is always 4-3; e.g. 4-3
					// then 4-4 becomes 3-3.
					if(Score[0]==Score[1]){
						if(Score[0]>=3){
							Score[0]=3;
							Score[1]=3;
						}
					}
					// game 加算
					if(Score[0]!=Score[1]){
						// A game is won with 5 points or with 4 against 2 or fewer, so 4-2 wins,
						// 4-3 is advantage and 5-3 wins after advantage.
						if((Score[0]>=5)||(Score[0]==4&&Score[1]<=2)){
							WinSide=-1;
						}
						if((Score[1]>=5)||(Score[1]==4&&Score[0]<=2)){
							WinSide=+1;
						}
						if(WinSide==-1){
							GameScore[0]++;
						}else if(WinSide==+1){
							GameScore[1]++;
						}
					}
					// CallNo1 is a row of CallSpriteTable: 1 or 2 for a double bounce after one or
					// two shots, 7 for an out, else -1.
					CallNo1=-1;
					if(Get==1){
						if(BA_ShotC==1){
							CallNo1=1;
						}else if(BA_ShotC==2){
							CallNo1=2;
						}
					}else{
						CallNo1=7;
					}
					// Demo and training make no sound; a game win plays the bgm3 track for one
					// winner and sound 1 for the other, with the pair swapped on the client in
					// mode 4.
					if(GamePlayMode!=3 && GamePlayMode!=2){
						if(WinSide!=0){
							if(GamePlayMode==4&&BT_SorC!=0){
								if(WinSide==-1)SndMgr.SoundPlay(1,1,2);
								else{ SndMgr.BGMSet2("s/bgm3",1);}
							}else{
								if(WinSide==-1){
									SndMgr.BGMSet2("s/bgm3",1);
								}else{
									SndMgr.SoundPlay(1,1,2);
								}
							}
							
						}else{
							SndMgr.SoundPlay(1,1,1);
						}
					}

					// Act 18 is given to the game winner and act 1 to everyone else; the same
					// pairing is reused when GameSeq 9 is entered.
					if(WinSide==0){
						Players[0].SetAct(1,0);
						Players[1].SetAct(1,0);
					}else{
						if(WinSide==-1){
							Players[0].SetAct(18,0);
							Players[1].SetAct(1,0);
						}else{
							Players[1].SetAct(18,0);
							Players[0].SetAct(1,0);
						}
					}

					// Demo and training have no call screens and go straight to the next serve
					// from the other half.
					if(GamePlayMode!=3 && GamePlayMode!=2){
						GameSeq=5;
					}else{
						ServeLR=-ServeLR;
						ServeInit();
					}
					Counter=0;
					RemainCounter=0;
				}

				// GameSeq may have changed above, so players are driven only if the rally is still
				// on.
				if(GameSeq==4){
					if(GamePlayMode==3){
						Players[0].Calc_Com_Play();
					}else{
						if(BT_mode==0)Players[0].Calc_Cnt(NowSw,ClickSw,-1,9999);
						else Players[0].Calc_Cnt(BT_NowSwB,BT_ClickSwB,0,9999);
					}
					if(BT_mode==0)Players[1].Calc_Com_Play();
					else Players[1].Calc_Cnt(BT_NowSw,BT_ClickSw,0,9999);
				}
			}
				break;
			case 5:{
				// Local play can skip the call with the select key; in mode 4 the call always runs
				// its 30 frames so both devices stay in step.
				if(BT_mode==0){
					if(Counter>30||CallNo1<0||(ClickSw&0x10000)==0x10000){
						if(WinSide!=0){
							if(WinSide==-1){
								// GameMark[set][side]=1 marks the game winner. -1 means not
								// played, and -2 is drawn with the alternate sprite cell in
								// GameSeq 9.
								GameMark[GameS][0]=1;
							}else{
								GameMark[GameS][1]=1;
							}
							// Once a side has two games after the second game (GameS 1), the
							// unused third slot is set to -2 for both sides.
							if((GameScore[0]>=2||GameScore[1]>=2)){
								if(GameS==1){
									GameMark[2][0]=-2;
									GameMark[2][1]=-2;
								}
							}
							// Locally a won game is shown as a replay first; in mode 4 the replay
							// is skipped and GameSeq 9 starts at once.
							GotoReplay();
						}else{
							GameSeq=6;
						}
						Counter=0;
						RemainCounter=0;
		       		}
				}else{
					if(Counter>30 || CallNo1<0){
						if(WinSide!=0){
							if(WinSide==-1){
								GameMark[GameS][0]=1;
							}else{
								GameMark[GameS][1]=1;
							}
							if((GameScore[0]>=2||GameScore[1]>=2)){
								if(GameS==1){
									GameMark[2][0]=-2;
									GameMark[2][1]=-2;
								}
							}
							// This path stands in for the end of the replay in GameSeq 7, so the
							// music, state and winner acts are set the same way here.
							SndMgr.BGMStop();
							GameSeq=9;
							clrBtDoki();
							if(WinSide==-1){
								Players[0].SetAct(18,0);
								Players[1].SetAct(1,0);
							}else{
								Players[1].SetAct(18,0);
								Players[0].SetAct(1,0);
							}
						}else{
							GameSeq=6;
						}
						Counter=0;
						RemainCounter=0;
		       		}
				}
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;
			}
			case 6:{
				// After 20 frames of the score flip, local play shows the replay after points won
				// by side 0 and after about half of side 1's points; mode 4 always goes to the
				// second call.
				if(Counter>20){
					if(BT_mode==0){
						if(GetPointSide==1&&Rnd(2)!=0){
							GotoCall2();
						}else{
							GotoReplay();
						}
					}else{
						GotoCall2();
					}
				}
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;}
			case 7:
				// Stays in the replay until ReplayCounter reaches ReplayEnd or the select key
				// skips it.
				if(ReplayCounter%ReplayBuf.length!=ReplayEnd && (ClickSw&0x10000)!=0x10000){
					break;
				}
				if(WinSide!=0){
					SndMgr.BGMStop();
					GameSeq=9;
					if(WinSide==-1){
						Players[0].SetAct(18,0);
						Players[1].SetAct(1,0);
					}else{
						Players[1].SetAct(18,0);
						Players[0].SetAct(1,0);
					}
				}else{
					GotoCall2();
				}
				Counter=0;
				RemainCounter=0;
				break;
			case 8:
				// The second call ends after 20 frames, when there is none, or on select; the next
				// serve comes from the other half.
				if(CallNo2<0||Counter>20||(ClickSw&0x10000)==0x10000){
					ServeLR=-ServeLR;
					ServeInit();
					Counter=0;
					RemainCounter=0;
				}
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;
			case 9:{
				// Waits for select, then hands the serve to the other side and advances GameS,
				// which indexes GameMark.
				if((ClickSw&0x10000)==0x10000){
					Server=(Server==0)?1:0;
					GameS++;
					Counter=0;
					RemainCounter=0;

					// Best of three: two games ends the match.
					if(GameScore[0]>=2||GameScore[1]>=2){ // 試合終了
						GameSeq=10;
						if(GamePlayMode==4){
							setBtDoki();
							bi_doki_Counter=0;
						}
					}else{ // 次のゲームへ
						ServeLR=1;
						GameInit_1Game();
						ServeInit();
					}
				}
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;}
			case 10:
				// In mode 4 the session ends once bi_doki_Counter reaches 20: at once on a device
				// error or on the host when chkBtDoki holds, after 20 frames on the client, and
				// the count restarts whenever chkBtDoki is false.
				if(GamePlayMode==4){
					if(chkBtDevNG()){
						bi_doki_Counter=20;
					}else if(!chkBtDoki()){
						bi_doki_Counter=0;
					}else if(BT_SorC==0){
						bi_doki_Counter=20;
					}else{
						bi_doki_Counter++;
					}
					// Returning to the menus reopens the link in the same role and lands on menu
					// 18 for the host or 21 for the client, with the demo (mode 3) behind.
					if(bi_doki_Counter>=20){
						setBtNG();
						Seq=4;
						GameSeq=4;
						NowMenu=13;
						GamePlayMode=3;
						// BT_SorC 0 appears to be the host side, the same role that BtSetSorC(0)
						// sets when the host item is picked in input_menu_core.
						if(BT_SorC==0){
							BtClose();
							BtSetSorC(0);
							BtOpen();
							NextMenu=18;
						}else{
							BtClose();
							BtSetSorC(1);
							BtOpen();
							NextMenu=21;
						}
						SndMgr.BGMSet2("s/bgm1",-1);
						MenuMoveNowReq=-1;
						Counter=0;
						RemainCounter=0;
						return;
					}
				}else if(Counter>20||(ClickSw&0x10000)==0x10000){
					// A lost match leads to menu 11, whose confirm handler in paint_menu_general
					// restarts bgm1.
					if(GameScore[0]<GameScore[1]){
						Seq=4;
						NowMenu=13;
						NextMenu=11;
						GamePlayMode=3;
						GameSeq=13;
						MenuMoveNowReq=-1;
						Counter=0;
						RemainCounter=0;
						return;
					}

					switch(GamePlayMode){
						case 0:
							// Winning the final (TournamentMatch 4) goes to the congratulations
							// menu 12 and adds 5 to the skill points in SaveData[6].
							if(TournamentMatch>=4){ // 優勝
								Seq=4;
								GameSeq=13;
								NowMenu=13;
								NextMenu=12;
								GamePlayMode=3;
								MenuMoveNowReq=-1;
								SetSaveData(6,SaveData[6]+5);
								SndMgr.BGMSet2("s/bgm2",1);
								Counter=0;
								RemainCounter=0;
								// The next tier is unlocked up to 5, e.g. finishing tier 2 stores
								// 3 in SaveData[4]; SaveData[22] goes back to round 0.
								int N=SaveData[3]+1;
								if(N<=5){
									SaveData[4]=(byte)N;
								}
								SetSaveData(22,0);
								TimeLockTournamentCheck(N);
								Save();
								return;
							}
							// 次の試合に
							Seq=8;
							// Seq 8 makes run_paint call MatchInit_Game on the next frame; the
							// round is capped at 4 and saved so a later tournament resumes here.
							TournamentMatch=TournamentMatch+1;
							if(TournamentMatch>4)TournamentMatch=4;	
							SetSaveData(22,TournamentMatch);
							Save();
							break;
						// A free match returns to the opponent select menu 5 with the demo behind
						// it.
						case 1:
							Seq=4;
							GameSeq=4;
							NowMenu=13;
							GamePlayMode=3;
							NextMenu=5;
							MenuMoveNowReq=-1;
							Counter=0;
							RemainCounter=0;
							SndMgr.BGMSet2("s/bgm1",-1);
							break;
						default:
							break;
					}
				}
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;
			case 13:
				Players[0].Calc_Com_Etc();
				Players[1].Calc_Com_Etc();
				break;
			default:
				break;
		}

		// Animations advance in every state, so players keep moving through calls, results and
		// menus.
		Players[1].CalcAct();
		Players[0].CalcAct();

		// パーティクル
		if(NowMenu!=12){
			for(int k=0;k<NumPerticle;k++){
				// A particle below the ground is retired to a far position and counted out of
				// EffectiveNumPerticle; the others move by their speed, with 5 of gravity on the y
				// speed each frame.
				if(PerV[k*3+1]<0&&Per[k]){
					PerV[k*3+0]=30000;
					PerV[k*3+1]=-100;
					PerV[k*3+2]=0;
					EffectiveNumPerticle--;
					Per[k]=false;
				}else{
					PerV[k*3+0]+=PerS[k*3+0];
					PerV[k*3+1]+=PerS[k*3+1];
					PerV[k*3+2]+=PerS[k*3+2];
					PerS[k*3+1]-=5;
				}
			}
			// The particle texture spins by 768 of 4096 each frame.
			PerT[PerticlePat%4][2]=(PerT[PerticlePat%4][2]+768)%4096;
		}

		// リプレイ記録
		if((GameSeq==2)||(GameSeq==4)){
			// Recording happens only during serve and rally. The pointer is increased before
			// writing, so after ServeInit the first frame lands in slot 1; columns 0 to 9 are both
			// players' x, z, angle, act and frame, 10 to 12 the ball, and 13 the bounce flag.
			ReplayP++;
			int no=ReplayP%ReplayBuf.length;
			ReplayBuf[no][0]=Players[0].Pos.x;
			ReplayBuf[no][1]=Players[0].Pos.z;
			ReplayBuf[no][2]=Players[0].Ang.y;
			ReplayBuf[no][3]=Players[0].ActNo;
			ReplayBuf[no][4]=Players[0].FrameNo;
			ReplayBuf[no][5]=Players[1].Pos.x;
			ReplayBuf[no][6]=Players[1].Pos.z;
			ReplayBuf[no][7]=Players[1].Ang.y;
			ReplayBuf[no][8]=Players[1].ActNo;
			ReplayBuf[no][9]=Players[1].FrameNo;
			// While the ball is held its y is stored as -1000; the replay cameras look for this
			// value.
			if(BA_Attach!=-1){
				ReplayBuf[no][10]=0;
				ReplayBuf[no][11]=-1000;
				ReplayBuf[no][12]=0;
			}else{
				ReplayBuf[no][10]=Ball.Pos.x;
				ReplayBuf[no][11]=Ball.Pos.y;
				ReplayBuf[no][12]=Ball.Pos.z;
			}
			ReplayBuf[no][13]=BA_Stat;
		}
		// Frames advance after recording, so each row holds the frame shown this tick.
		Players[1].AddFrame(Players[1].ActSpeed);
		Players[0].AddFrame(Players[0].ActSpeed);

		// While paused the camera keeps following the setup of the interrupted state.
		if(GamePlayMode==3){
			GameCamDemo();
		}else if(GameSeq==12){
			GameCamGame(ReserveGameSeq);
		}else{
			GameCamGame(GameSeq);
		}
	

		CamCalc();
	}

	void GotoReplay(){
		// リプレイ
		PerticleErace();
		// Before the ring wraps the replay runs from slot 0 to ReplayP; after that it starts at
		// the oldest slot. ReplayP 250 gives start 51 and end 50, so the replay stops after 99
		// frames.
		if(ReplayP<ReplayBuf.length){
			ReplayStart=0;
			ReplayEnd=ReplayP;
		}else{
			ReplayStart=(ReplayP+1)%ReplayBuf.length;
			ReplayEnd=(ReplayStart-1+ReplayBuf.length)%ReplayBuf.length;
		}
		ReplayCounter=ReplayStart;
		GameSeq=7;
		Counter=0;
		RemainCounter=0;
		// The first two PlayReplay calls place the scene on recorded frames right away; PaintGame
		// then calls it once per painted frame.
		PlayReplay();
		PlayReplay();
	}

	/**
	 * Picks the second call: 0 for deuce at 3-3, or a game-point call when the leader is one point
	 * from winning, else -1 for none.
	 */
	void GotoCall2(){
		CallNo2=-1;
		if(Score[0]==3 && Score[1]==3){
			CallNo2=0; // デュース
		}
		int SS0;
		int SS1;
		// On a tie SS0 is side 1, which does not matter because only the deuce case can be reached
		// with equal scores.
		if(Score[0]>Score[1]){
			SS0=0;
			SS1=1;
		}else{
			SS0=1;
			SS1=0;
		}

		// This matches the win rule of GameSeq 4 one point earlier: 4 or more points, or 3 against
		// 2 or fewer.
		if((Score[SS0]>=4)||((Score[SS0]>=3)&&(Score[SS1]<=2))){
			// The game-point call depends on whether the leader already has a game: 3 when they
			// do, 4 for their first game.
			CallNo2=(GameScore[SS0]>=1)?3:4;
		}
		GameSeq=8;
		Counter=0;
		RemainCounter=0;
	}

	/**
	 * Restores one recorded row into the players and ball and replays the bounce dust on frames
	 * marked with BA_Stat 1.
	 */
	void PlayReplay(){
		int no=ReplayCounter%ReplayBuf.length;
		Players[0].SetGeo(ReplayBuf[no][0],0,ReplayBuf[no][1],ReplayBuf[no][2]);
		Players[0].ActNo=ReplayBuf[no][3];
		Players[0].FrameNo=ReplayBuf[no][4];
		Players[1].SetGeo(ReplayBuf[no][5],0,ReplayBuf[no][6],ReplayBuf[no][7]);
		Players[1].ActNo=ReplayBuf[no][8];
		Players[1].FrameNo=ReplayBuf[no][9];
		Ball.SetGeo(ReplayBuf[no][10],ReplayBuf[no][11],ReplayBuf[no][12],0);
		
		if(ReplayBuf[no][13]==1){
			PerticleStart1(Ball.Pos.x,0,Ball.Pos.z,0,40,0,7,20);
		}	
		ReplayCounter++;
	}

	/**
	 * Draws the 3D scene: the demo uses PaintSorted, the intro has its own orbiting shot and other
	 * states depth-sort the ball, net and players by z.
	 */
	protected void PaintGame(){
		GS_INTRO=false;
		if(GamePlayMode==3){
			PaintSorted();
		}else{
			// b_me is the player drawn first, side 1 on the non-client device and side 0 on the
			// client, matching which end the cameras in GameCamGame0 and GameCamGame1 face.
			boolean bcli=BtChkClient();
			int b_me=(bcli)?0:1;
			int b_aite=(bcli)?1:0;
			switch(GameSeq){
				case 1:
				{
					// The intro shot moves the projection centre to a quarter of the height so the
					// player sits high on screen. The end of this case restores it, and every
					// return path must keep that restore.
					C3DObj.Layout.setCenter(Width/2,Height/4);
					TmpMat[0].Base();
					TmpMat[0].SetTrans(Players[b_me].Pos.x,Players[b_me].Pos.y,Players[b_me].Pos.z);
					// The intro camera orbits the player by 30 of 4096 per frame from 824, rising
					// 15 and closing 5 units a frame; the z sign follows b_me so it stays on the
					// right side of the net.
					TmpMat[0].Yrot((-Counter*30+824)&4095);
					TmpV[0].set(0,260+Counter*15,(800-Counter*5)*(b_me*2-1));
					Vector3D eye=TmpMat[0].transform(TmpV[0]);
					Set_LookAt(eye.x,eye.y,eye.z,
							Players[b_me].Pos.x,Players[b_me].Pos.y+500,Players[b_me].Pos.z,1);
					CamCalc();
					
					Court.Draw(g3);
					Wall.Draw(g3);
					Logo.Draw(g3);
					WallMan.Draw(g3);
					Players[b_me].Draw(g3);
					C3DObj.Layout.setCenter(Width/2,Height/2);
					GS_INTRO=true;
				}
					break;
				case 7:
					PlayReplay();
					PaintSorted();
					break;
				default:
					Court.Draw(g3);
					Wall.Draw(g3);
					Logo.Draw(g3);
					WallMan.Draw(g3);

					if(BA_Attach<0){
						BallDrawShadow(g3);
					}
					Players[b_me].DrawShadow(g3);
					Players[b_aite].DrawShadow(g3);
					// The shadows and particles are flushed before the sorted figures so they lie
					// under them.
					C3DObj.PutMat.Base();
					C3DObj.PutMat.mul(C3D.gCam);
					PerticlePaint();
					g3.flush();

					// 奥から順に描画
					if(BA_Attach<0){
						// If the ball lies beyond the far player it is drawn before everyone;
						// otherwise the tests continue toward the camera.
						boolean bchg = chgFutougo(Players[b_me].Pos.z,Ball.Pos.z,b_me);
						if(bchg){
							Ball.Draw(g3);
							PNetPDraw(g3,b_me);
						}else{
							// If the ball is nearer than the near player it is drawn last; if
							// neither test holds it is between them and compared with the net at z
							// 0.
							boolean bchg2 = chgFutougo(Players[b_aite].Pos.z,Ball.Pos.z,b_aite);
							if(bchg2){
								PNetPDraw(g3,b_me);
								Ball.Draw(g3);
							}else{
								Players[b_me].Draw(g3);
								boolean bchg3 = chgFutougo(Ball.Pos.z,0,b_aite);
								if(bchg3){
									Ball.Draw(g3);
									Net.DrawNET(g3);
								}else{
									Net.DrawNET(g3);
									Ball.Draw(g3);
								}
								Players[b_aite].Draw(g3);
							}
						}
					}else{
						// With the ball held it is not drawn; the players and net are drawn far to
						// near.
						PNetPDraw(g3,b_me);
					}
					break;
			}
		}
	}

	/**
	 * For side 0 this is true when pz is less than bz. For any other side it is true when pz is
	 * greater than bz.
	 */
	boolean chgFutougo(int pz,int bz,int side){
		if((side==0 && pz<bz) || (side!=0 && pz>bz)){
			return true;
		}
		return false;
	}

	/**
	 * This draws the given player, then the net, then the other player. side^1 assumes side is 0
	 * or 1.
	 */
	void PNetPDraw(Graphics3D g3,int side){
		Players[side].Draw(g3);

		Net.DrawNET(g3);

		Players[side^1].Draw(g3);
	}
	
	/**
	 * The client mirrors every camera through z so each device watches from its own end.
	 */
	void GameCamGame(int seq){
		if(BtChkClient()){
			GameCamGame1(seq);
		}else{
			GameCamGame0(seq);
		}
	}
	
	/**
	 * Camera for the non-client side, looking from side 0's end (positive z).
	 */
	void GameCamGame0(int seq){
		switch(seq){
			case 2:
				// The serve camera stands behind the server's half, x following ServeLR, looking
				// toward the far baseline.
				Set_LookAt(ServeLR*1084,800,5480,0,0,-4000,1);
				break;
			case 7:
			{
				// The replay camera is picked again every 30 frames from 0 to 2; frames with the
				// ball held force camera 3, and leaving those frames picks again.
				if(Counter%30==0){
					ReplayCam=Rnd(3);
				}
				
				// A recorded ball y of -1000 is the marker paint_game_calc records while the ball
				// was attached to a player. Those frames force the player-following camera 3.
				if(ReplayBuf[(ReplayCounter)%ReplayBuf.length][11]==-1000){
					ReplayCam=3;
				}else{
					if(ReplayCam==3){
						ReplayCam=Rnd(3);
					}
				}
				switch(ReplayCam){
					case 1:
						Set_LookAt(-3000,2000,0,
								Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,1);
						break;
					case 2:
						Set_LookAt(3000,1000,0,
								Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,1);
						break;
					case 3: 
						Set_LookAt(0,800,0,Players[0].Pos.x,300,Players[0].Pos.z,1);
						break;
					default:
					{
						// The default replay camera stands behind the ball's owner, at z =
						// BA_Owner*5000.
						Set_LookAt(0,500,BA_Owner*5000, 
								Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,1);
						break;
					}
				}
				break;}
			default:
				// GameView 0 is high behind side 0, 1 is lower and closer, and 2 is a fixed wide
				// view of the court.
				switch(GameView){
					case 0:
						Set_LookAt(Players[0].Pos.x,1900,Players[0].Pos.z+3000,Players[0].Pos.x,0,0,4);
						
						break;
					case 1:
						Set_LookAt(Players[0].Pos.x,750,Players[0].Pos.z+1500,Players[0].Pos.x,0,0,2);
						break;
					case 2:
						Set_LookAt(0,4000,10000,
								0,0,-2000,2);

						break;
				}
				break;
		}
	}

	/**
	 * Mirror of GameCamGame0 for the client: every z is negated and side 1 is followed.
	 */
	void GameCamGame1(int seq){
		switch(seq){
			case 2:
				Set_LookAt(-(ServeLR*1084),800,-5480,0,0,4000,1);
				break;
			case 7:
			{
				if(Counter%30==0){
					ReplayCam=Rnd(3);
				}
				
				if(ReplayBuf[(ReplayCounter)%ReplayBuf.length][11]==-1000){
					ReplayCam=3;
				}else{
					if(ReplayCam==3){
						ReplayCam=Rnd(3);
					}
				}
				switch(ReplayCam){
					case 1:
						Set_LookAt(3000,2000,0,
								Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,1);
						break;
					case 2:
						Set_LookAt(-3000,1000,0,
								Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,1);
						break;
					case 3: 
						Set_LookAt(0,800,0,Players[1].Pos.x,300,Players[1].Pos.z,1);
						break;
					default:
					{
						Set_LookAt(0,500,-(BA_Owner*5000), 
								Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,1);
						break;
					}
				}
				break;}
			default:
				switch(GameView){
					case 0:
						Set_LookAt(Players[1].Pos.x,1900,Players[1].Pos.z-3000,Players[1].Pos.x,0,0,4);
						
						break;
					case 1:
						Set_LookAt(Players[1].Pos.x,750,Players[1].Pos.z-1500,Players[1].Pos.x,0,0,2);
						break;
					case 2:
						Set_LookAt(0,4000,-10000,
								0,0,2000,2);

						break;
				}
				break;
		}
	}

	/**
	 * Demo camera: normally one of nine views is picked every 30 frames; on the result menus 11
	 * and 12 it frames the winner instead.
	 */
	void GameCamDemo(){
		if(NowMenu!=11 && NowMenu!=12){
		if(Counter%30==0){
			GameView=Rnd(9);
		}
		switch(GameView){
			case 0:
				Set_LookAt(Players[0].Pos.x,300,Players[0].Pos.z+1000,0,0,-4000,10);
				break;
			case 1:
				Set_LookAt(Players[1].Pos.x,300,Players[1].Pos.z-1000,0,0,4000,10);
				break;
			case 2:
				Set_LookAt(-3100,100,-5300,
						Players[0].Pos.x,300,Players[0].Pos.z,10);
				break;
			case 3:
				Set_LookAt(3100,3000,-5300,
						Players[0].Pos.x,300,Players[0].Pos.z,10);
				break;
			case 4:
				Set_LookAt(-3100,3000,5300,
						Players[1].Pos.x,300,Players[1].Pos.z,10);
				break;
			case 5:
				Set_LookAt(3100,100,5300,
						Players[1].Pos.x,300,Players[1].Pos.z,10);
				break;
			case 6:
				Set_LookAt(0,500,0,
				 Players[1].Pos.x,300,Players[1].Pos.z,10);
				break;
			case 7:
 				Set_LookAt(0,500,0,
				 Players[0].Pos.x,300,Players[0].Pos.z,10);
				break;
			case 8:
 				Set_LookAt(0,500,0,
				 Ball.Pos.x,Ball.Pos.y,Ball.Pos.z,10);
				break;
		}
		}else{
			// On the result menus the camera follows side 0 when WinSide is negative and side 1
			// otherwise, with one of three views picked every 40 frames.
			int L=(WinSide<0)?0:1;
			if(Counter%40==0){
				GameView=Rnd(3);
			}

			int spd=10;
			// On the first frame of a view the last argument is 1 instead of 10.
			if(Counter==0){
				spd=1;
			}
			switch(GameView){
				case 1:
					Set_LookAt(-3100,100,-5300*WinSide,
							Players[L].Pos.x,300,Players[L].Pos.z,spd);
					break;
				case 2:
					Set_LookAt(3100,3000,-5300*WinSide,
							Players[L].Pos.x,300,Players[L].Pos.z,spd);
					break;
				default:
					Set_LookAt(0,500,0,
							Players[L].Pos.x,300,Players[L].Pos.z,spd);
					break;
			}
		}
	}
	
	/**
	 * Fixed-order draw for the demo and the replay: court, particles, walls, shadows, far player,
	 * net, ball and near player.
	 */
	void PaintSorted(){
		int b_me=(BtChkClient())?0:1;
		int b_aite=b_me^1;
		Court.Draw(g3);
		C3DObj.PutMat.Base();
		C3DObj.PutMat.mul(C3D.gCam);
		// During the congratulations menu PaintMenu3D paints the particles, so they are skipped
		// here.
		if(NowMenu!=12){
			PerticlePaint();
			g3.flush();
		}
		Wall.Draw(g3);

		Logo.Draw(g3);
		WallMan.Draw(g3);
	
		// The held ball still gets its shadow while at or above the ground, and is rendered only
		// when at least 100 high.
		if(BA_Attach<0||Ball.Pos.y>=0){
			BallDrawShadow(g3);
		}
		Players[b_me].DrawShadow(g3);
		Players[b_aite].DrawShadow(g3);
		Players[b_me].Render(g3);
		Net.RenderNET(g3);
		
		if(BA_Attach<0||Ball.Pos.y>=100){
			Ball.Render(g3);
		}		
		Players[b_aite].Render(g3);
		
		g3.flush();
	}
	
	/**
	 * Cuts one CallSpriteTable region from Spr[9] and centres it; row 5 is 110x35 at (0,175), so
	 * on a 240-wide screen it is drawn from x 65.
	 */
	protected void PaintCall(Graphics g2,int no){
		int PosX,PosY,Width1,Height1;
		PosX=CallSpriteTable[no][0];
		PosY=CallSpriteTable[no][1];
		Width1=CallSpriteTable[no][2];
		Height1=CallSpriteTable[no][3];

		int X = (Width-Width1)/2;
		int Y = (Height-Height1)/2;
		g2.setClip(X,Y,Width1,Height1);
		g2.drawImage(Spr[9],X-PosX,Y-PosY,Graphics.TOP|Graphics.LEFT);
		g2.setClip(0,0,Width,Height);
	}

	/**
	 * Starts a shot: sets the ball velocity, copies the current position and speed into the
	 * prediction state, empties the prediction ring and precomputes 15 steps; BA_V holds the
	 * magnitude of Power.
	 */
	static void BallSetSpeed(int SX,int SY,int SZ,int Power,boolean OutShotFlag){
		BA_Speed.x=SX;
		BA_Speed.y=SY;
		BA_Speed.z=SZ;
		BA_V=Math.abs(Power);

		BallPrePos.x=Ball.Pos.x;
		BallPrePos.y=Ball.Pos.y;
		BallPrePos.z=Ball.Pos.z;
		BallPreSpeed.x=BA_Speed.x;
		BallPreSpeed.y=BA_Speed.y;
		BallPreSpeed.z=BA_Speed.z;

		BallPreP=0;
		BallPreS=0;
		BA_ShotTime=0;
		BallPreBound=0;
		BallPreCalc(15);

		// The out flag is set last and read by the rally check in GameSeq 4 once the ball has
		// bounced.
		BA_OutShotFlag=OutShotFlag;
	}

	/**
	 * One integer physics step shared by the real ball and the prediction. Gravity BA_G is
	 * subtracted after the move; a fall under y 10 bounces at 70 percent, capped at 70, and the
	 * horizontal speed drops to 60 percent. A y speed of -150 becomes 105 and then 70.
	 */
	static boolean BallExecCore(Vector3D Pos,Vector3D Speed){
		boolean Ret=false;
		Pos.x=Pos.x+Speed.x;
		Pos.y=Pos.y+Speed.y;
		Pos.z=Pos.z+Speed.z;
		Speed.y=Speed.y-BA_G;
		if(Pos.y<10&&Speed.y<0){ // バウンド
			Pos.y=10;
			Speed.y=Speed.y*-70/100;
			if(Speed.y>70)Speed.y=70;
			Speed.x=Speed.x*60/100;
			Speed.z=Speed.z*60/100;
			Ret=true;
		}
		return Ret;
	}

	/**
	 * Fills the 100-entry prediction ring with up to No more steps, four shorts each: x, y, z and
	 * a flag. When the write pointer reaches the start, the oldest entry is dropped by advancing
	 * BallPreS and the loop stops.
	 */
	static void BallPreCalc(int No){
		for(int k=0;k<No;k++){
			if(BallExecCore(BallPrePos,BallPreSpeed)){
				BallPreBound++;
			}
			// The ring index wraps at 100, e.g. BallPreP 137 writes entry 37 at offset 148.
			int P=(BallPreP%100)*4;
			BallPre[P+0]=(short)BallPrePos.x;
			BallPre[P+1]=(short)BallPrePos.y;
			BallPre[P+2]=(short)BallPrePos.z;
			BallPre[P+3]=0;

			// The flag marks steps below a height of 800 before the second bounce.
			if(BallPrePos.y<800&&BallPreBound<2){
				BallPre[P+3]=1;
			}
			BallPreP++;
			if(BallPreP%100==BallPreS){
				BallPreS++;
				BallPreS=BallPreS%100;
				break;
			}
		}
	}

	/**
	 * Puts the shadow at ground level under the ball using ShadowMat's translation.
	 */
	void BallDrawShadow(Graphics3D g3){
		Ball.ShadowMat.m03=Ball.Pos.x;
		Ball.ShadowMat.m13=0;
		Ball.ShadowMat.m23=Ball.Pos.z;
		C3DObj.PutMat.mul(C3D.gCam,Ball.ShadowMat);
		g3.drawFigure(BA_ShadowFig,0,0,C3DObj.Layout,C3DObj.Effect);
	}

	/**
	 * Registers this instance in gGame for the loader thread and copies the saved skill levels
	 * into NextSkill.
	 */
	void MenuConst(){
		gGame=this;
		for(int k=0;k<NextSkill.length;k++){
			NextSkill[k]=SaveData[8+k];
		}
	}

	/**
	 * Queues the menu sounds and sprites, then loads the 30 opponent icons into SprMark.
	 */
	void Init_Menu(){
		// Sound
		ResGetReq(6, 0, "s/bgm1", 1, 1);
		ResGetReq(5, 2, "s/ball", -1, 1);
		ResGetReq(5, 3, "s/serv_smash", -1, 1);
		ResGetReq(5, 4, "s/paan", -1, 1);
		ResGetReq(5, 1, "s/kansei", -1, 1);
		// タイトル
		ResGetReq(3, 4, "m/title00", -1, 1);
		ResGetReq(3, 5, "m/wow", -1, 1);
		ResGetReq(3, 6, "m/bar", -1, 1);
		ResGetReq(3,13,"m/free_rader",-1,1);
		ResGetReq(3,12,"m/free",-1,1);
		
		ResGetReq(3,15,"m/Bluetooth",-1,1);
		ResGetReq(3,16,"m/back",-1,1);
		System.gc();
		MarkRead("m/mark.pngs", SprMark);
		System.gc();
	}

	/**
	 * Runs one frame; run_paintf keeps a second call from entering while one is still running.
	 */
	protected void run_paint(){
			if(run_paintf)return;
			run_paintf=true;
			// The frame after loading finished (FrameSeq was 3 and Seq is now 4) switches to full
			// screen before menu drawing starts.
			if(FrameSeq==3&&Seq==4){
				System.gc();
				FullScreenMode=true;
				ChangeScreenMode(FullScreenMode);
				System.gc();
			}
			boolean bError=false;
			// Seq is copied once per frame. Seq changes made during the frame take effect on the
			// next frame, while FrameSeq keeps the branches here consistent.
			FrameSeq=Seq;
			Graphics g2=getGraphics();
			menu_bt_bg=true;
			// States that run game logic step it before drawing and clear the background to the
			// sky colour.
			switch(FrameSeq){
				case 11:
				case 10:
				case 4:
					paint_game_calc();
					g2.setColor(0xa6cade);
					g2.fillRect(0,0,Width,Height);
					
					break;
				// The intro ends after 30 frames or on select, unless paused; the first game
				// starts and Seq moves to 10.
				case 9:
					if(GameSeq!=12 && (RemainCounter>30 || (ClickSw&0x10000)==0x10000)){
						SndMgr.BGMStop();
						GameSeq=0;
						GameInit_Game();
						Seq++;
					}
					paint_game_calc();
					g2.setColor(0xa6cade);
					g2.fillRect(0,0,Width,Height);
					break;
				default:
					break;
			}
			// All 3D work sits in a try, so a failure blanks the screen to white and calls
			// setBtError.
			try{
			g3.bind(g2);

			switch(FrameSeq){
				// First frame: loads the loading screen sprites at once, starts the background
				// loader with InitBG(0) and fixes the screen at 240x320.
				case 0:
					ResRelease();
					ResGetReq(3,2,"m/loadingball",-1,1);
					ResGetReq(3,0,"m/loading",-1,1);
					ResGetReq(3,1,"m/loading_bar",-1,1);
					ResGetReq(3,3,"m/wowlogo",-1,1);
					ResGetReq(3,14,"m/wta",-1,1);
					ResDownLoad(LoadingBar, LoadingBar,false);
					g2.setColor(0xffffff);
					g2.fillRect(0,0,Width,Height);
					LoadingBar=0;
					InitBG(0);
					SetCom(3,-1);
					Seq++;
					System.gc();
					FullScreenMode=true;
					setFullScreenMode(FullScreenMode);
					Width=240;
					Height=320;
					AdjustY=27;
					System.gc();
					break;
				// Waits until the loader thread reaches 50; the back key during loading sets
				// ForceExit, which the thread checks between steps.
				case 1:
					g2.setClip(0,0,Width,Height);
					g2.setColor(0xffffff);
					g2.fillRect(0,0,Width,Height);
					CenterPutX(g2,Spr[14],((Height)-Spr[14].getHeight())/2-16);
					if(Tennis.ReturnPause){
						Tennis.ReturnPause=false;
					}
					PaintLoadingBar(g2);
					if(!SeqWait){
						if(ForceExit){
							SetCom(-1, -1);
							g3.release(g2);
							Parent.ExitCore();
							return;
						}
						if(LoadingBar>=50){
							Seq++;
						}
					}else{
						if((ClickSw&0x20000)==0x20000){
							ForceExit=true;
						}else if(LoadingBar>=50){
							Seq++;
						}
					}
					break;
				// Runs once between the two loading halves and builds the translucent band used by
				// PaintTV_Draw.
				case 2:
					g2.setColor(0xffffff);
					g2.fillRect(0,0,Width,Height);
					CenterPutX(g2,Spr[3],((Height)-Spr[3].getHeight())/2-16);
					PaintLoadingBar(g2);

					PaintTV_PointInit();
					Seq++;
					break;
				// Waits for the request queue to empty; the handoff to the menus follows after the
				// 3D pass.
				case 3:
					g2.setClip(0,0,Width,Height);
					g2.setColor(0xffffff);
					g2.fillRect(0,0,Width,Height);
					CenterPutX(g2,Spr[3],((Height)-Spr[3].getHeight())/2-16);
					if(Tennis.ReturnPause){
						Tennis.ReturnPause=false;
					}
					PaintLoadingBar(g2);
					if(!SeqWait){
						if(ForceExit){
							SetCom(-1, -1);
							g3.release(g2);
							Parent.ExitCore();
							return;
						}
						if(DLReqBufP<=0){
							Seq++;
						}
					}else{
						if((ClickSw&0x20000)==0x20000){
							ForceExit=true;
						}
					}
					break;
				case 4:
					// The BT menus 18 to 27 draw their own full background, so the 3D scene is
					// skipped under them.
					if(NowMenu<18 || NowMenu>27){
						PaintGame();
					}
					PaintMenu3D();
					break;
				// Cases 5 to 7 set the play mode (free, training, tournament) and all go to Seq 8
				// to build the match.
				case 5:
					GamePlayMode=1;
					Seq=8;
					break;
				case 6:
					BtClose();
					GamePlayMode=2;
					Seq=8;
					break;
				case 7:
					GamePlayMode=0;
					TournamentMatch=SaveData[22];
					Seq=8;
					break;
				case 8:
					// Builds the match and sets GameSeq to 1 for the intro; Seq 9 then waits for
					// the intro to finish.
					MatchInit_Game();
					SetCom(1,-1); 
					SndMgr.BGMSet2("s/bgm4",1);
					GameSeq=1;
					Counter=0;
					RemainCounter=0;
					Seq++;
					break;
				case 9:
				case 10:
					PaintGame();
					break;
				case 11:
					PaintGame();
					PaintMenu3D();
					break;
				default:
					break;
			}

			}catch(Throwable e){
				setBtError();
				g2.setColor(0xffFFff);
				g2.fillRect(0,0,Width,Height);
				bError=true;

				// A failure during the loading handoff stays in state 3 so the handoff is tried
				// again.
				if(FrameSeq==3&&Seq==4){
					Seq=3;
				}
				
			}

			try{
			g3.release(g2);
			}catch(Throwable e){
			}
			if(!bError){
			// Handoff from loading to the menus: frees the loading sprites, starts the demo match
			// (mode 3) and its music; on a first run (SaveData[21] 0) it opens the language menu
			// 14 with onLang false.
			if(FrameSeq==3&&Seq==4){
				GamePlayMode=3;
				Spr[3]=null;
				Spr[0]=null;
				Spr[1]=null;
				Spr[14]=null;
				System.gc();
				GameSeq=0;
				MatchInit_Game();
				GameInit_Game();
				SndMgr.SoundPlay(0,0,-1);
				SetCom(-1,-1);
				if(SaveData[21]==0){
					NextMenu=14;
					NowMenu=14;
					onLang=false;
				}else{
					onLang=true;
				}
			}
			// Pause handshake: hideNotify sets pauseFlag0, showNotify turns it into pauseFlag1,
			// and here pauseFlag2 is raised for the 2D pass only, so PaintGamePause can react to
			// it once.
			if(pauseFlag1){
				pauseFlag2 = true;
			}
			switch(FrameSeq){
				case 4:
				case 11:
					PaintGame2D(g2);
					PaintMenu(g2);
					PaintTV(g2);
					PaintBtError(g2);
					break;
				case 9:
				case 10:
					PaintGame2D(g2);
					PaintTV(g2);
					PaintBtError(g2);
					break;
				default:
					break;
			}
			if(pauseFlag2){
				pauseFlag1 = false;
			}
				pauseFlag2  = false;
			}
			
			// Counter always counts frames, while RemainCounter stops during a pause, so timeouts
			// such as the intro's 30 frames do not run out while paused.
			Counter++;
			if(GameSeq!=12)
				RemainCounter++;

			try{
			// The corner icon is drawn only when chkComR holds.
			if(Spr[16]!=null){
				if(chkComR()){
					g2.setClip(0,0,Width,Height);
					g2.drawImage(Spr[16],203,303,Graphics.TOP|Graphics.LEFT);
				}
			}
			}catch(Throwable e){
				
			}
			flushGraphics();
			try{
				// Frame pacing: game states sleep so each frame takes about 101 ms from the
				// previous start and then spin until 111 ms have passed; a frame that used 40 ms
				// sleeps 61 ms. Other states sleep a fixed 10 ms.
				Synct0=System.currentTimeMillis();
				Synct1=(Synct0-Synct2);
				if(Synct1<0){
					Synct1=0;
				}
				// hideNotify sets InComingCall to 1 and showNotify to 0, so pacing runs in both
				// cases and is skipped only for negative values.
				if(InComingCall>=0){
					switch(FrameSeq){
					case 4:
					case 9:
					case 10:
					case 11:
						// 1フレーム約100msに合わせる
						Synct1=101-Synct1;
						if(Synct1<0){
							Synct1=0;
						}
						if(Synct1>0){
							Thread.sleep(Synct1);
							while((System.currentTimeMillis()-Synct2)<111){
								Thread.yield();
							}
						}
						break;
					default:
						Synct1=10;
						Thread.sleep(Synct1);
						break;
					}
				}
			}catch(Throwable e){
			
			}
			Synct2=Synct0;
			run_paintf=false;
	}

	/**
	 * Starts the loader thread; SeqWait stays true until loading finishes or ForceExit is seen,
	 * and the frame loop waits on it.
	 */
	static void InitBG(int aNum){
		InitBGMode=aNum;
		SeqWait=true;
		new Thread(){
			public boolean CheckForceExit() {
				if(ForceExit){
					SeqWait=false;
					return true;
				}
				return false;
			}
			public void run(){
				try{
					yield();
					// Mode 0 loads in two halves, game resources moving the bar from 0 to 50 and
					// menu resources from 50 to 100; CheckForceExit between steps lets the back
					// key stop it early.
					if(InitBGMode==0){
						if(CheckForceExit())return;
						LoadingBar=0;
						if(CheckForceExit())return;
						gGame.Init_Game_1_ResourceReq();
						if(CheckForceExit())return;
						gGame.ResDownLoad(0,50,true);
						if(CheckForceExit())return;
						
						LoadingBar=50;
						if(CheckForceExit())return;
						yield();
						gGame.Init_Game_2();
						if(CheckForceExit())return;
						yield();
						gGame.Init_Menu();
						if(CheckForceExit())return;
						yield();
						gGame.ResDownLoad(50,100,true);
						if(CheckForceExit())return;
						yield();
						LoadingBar=100;
						// The saved volume is applied once the sounds exist.
						SndMgr.SetVolume(SaveData[1]);
					}
					SeqWait=false;
				}catch (Throwable e) {
				}
			}
		}.start();
	}
	
	/**
	 * Centres a line of text vertically in a row Hei high when the font is smaller.
	 */
	void draw_comment(Graphics g2,String str,int x,int y,int Hei){
		int FontH=Fonts[0].getHeight();
		if(Hei>FontH){
			y=y+(Hei-FontH)/2;
		}
		g2.drawString(str,x,y,Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Top menu: logo, a scrolling comment ticker and the main list; flag2 is the first paint of
	 * this menu, which picks a new comment.
	 */
	void paint_menu_top(Graphics g2,int No,boolean flag,boolean flag2){
		if(flag2){
			TopComment=null;
		}
		// With SaveData[7] negative one of four random comments is shown, otherwise the one that
		// index selects.
		while(TopComment==null){
			if(SaveData[7]<0){
			TopComment=PrStr[20+Rnd(4)];
			}else{
			TopComment=PrStr[14+SaveData[7]];
			}
			TopCommentCounter=0;
		}
		g2.setClip(0,0,Width,Height);
		g2.drawImage(Spr[4],(Width-Spr[4].getWidth())/2+MMB(No,-6),-6+AdjustY/2,Graphics.TOP|Graphics.LEFT);
		int H=60+AdjustY*2/3;
		int H2=24;
		int W=Fonts[0].stringWidth(TopComment);
		g2.setFont(Fonts[0]);
		PaintTV_Draw(g2,MMB(No,H),H,Width, H2+1);
		g2.setColor(0xff4848);
		// The ticker scrolls 5 pixels a frame and wraps over Width+W; at Width 240, W 160 and
		// counter 100, 500%400 = 100 places the text at x 140.
		draw_comment(g2,
				TopComment,-(TopCommentCounter*5%(Width+W))+Width+MMB(No,H),H,H2+1);
		g2.setColor(0xffFFff);
		g2.drawLine(MMB(No,H), H,              Width, H);
		g2.drawLine(MMB(No,H), H+H2,Width, H+H2);
		g2.setColor(0xffFFff);
		if(flag){
			input_menu_core(0);
		}
		paint_menu_core(g2,No,0,(H+H2)+16+AdjustY/2);
		g2.drawImage(Spr[5],(Width-Spr[5].getWidth())/2+MMB(No,Height-18),Height-18,Graphics.TOP|Graphics.LEFT);
		TopCommentCounter++;
	}

	/**
	 * Congratulations screen: wobbling letters cut from Spr[9], then menu 12's list.
	 */
	void paint_menu_congraturation(Graphics g2,int No,boolean flag,boolean flag2){
		g2.setClip(0,0,Width,Height);
		
		int len=0,shiftX;
		if(Tennis.IsFrench){ // french
			for(int k=0;k<CongraSpr_String[1].length;k++){
				int i=CongraSpr_String[1][k];
				len+=CongraSpr_Letter[1][i][2];
			}
			shiftX=(Width-len)/2+MMB(No,25);
			for(int k=0;k<CongraSpr_String[1].length;k++){
				// Counter modulo (length+5) blanks one letter at a time, and three of the extra
				// values blank every letter, so a 16-letter word cycles in 21 frames.
				int No2=Counter%(CongraSpr_String[1].length+5);
				int No3=CongraSpr_String[1][k];
				if(k!=No2 && No2!=CongraSpr_String[1].length+1 && No2!=CongraSpr_String[1].length+3 && No2!=CongraSpr_String[1].length+4){
					// CongraSwX and CongraSwY give each letter a small shifting offset with phase
					// Counter+k.
					int sx=shiftX+CongraSwX[(Counter+k)%4];
					int sy=15+CongraSwY[(Counter+k)%8];
					g2.setClip(sx,sy,13,15);
					g2.drawImage(Spr[9],sx-CongraSpr_Letter[1][No3][0],sy-CongraSpr_Letter[1][No3][1],Graphics.TOP|Graphics.LEFT);
				}
				shiftX=shiftX+CongraSpr_Letter[1][No3][2];
			}
		}else{
			for(int k=0;k<CongraSpr_String[0].length;k++){
				int i=CongraSpr_String[0][k];
				len+=CongraSpr_Letter[0][i][2];
			}
			shiftX=(Width-len)/2+MMB(No,25);
			for(int k=0;k<CongraSpr_String[0].length;k++){
				int No2=Counter%(CongraSpr_String[0].length+5);
				int No3=CongraSpr_String[0][k];
				if(k!=No2 && No2!=CongraSpr_String[0].length+1 && No2!=CongraSpr_String[0].length+3 && No2!=CongraSpr_String[0].length+4){
					int sx=shiftX+CongraSwX[(Counter+k)%4];
					int sy=15+CongraSwY[(Counter+k)%8];
					g2.setClip(sx,sy,13,15);
					g2.drawImage(Spr[9],sx-CongraSpr_Letter[0][No3][0],sy-CongraSpr_Letter[0][No3][1],Graphics.TOP|Graphics.LEFT);
				}
				shiftX=shiftX+CongraSpr_Letter[0][No3][2];
			}
		}

		// Confirming the only item restores bgm1 and sets GameSeq 4 behind the menus.
		if(flag){
			if(input_menu_core(12)==0){
				SndMgr.BGMSet2("s/bgm1",-1);
				GameSeq=4;
			}
		}
		g2.setClip(0,0,Width,Height);
		paint_menu_core(g2,No,12,Height-110-AdjustY/2);
	}

	/**
	 * Draws a table-driven menu: headings from MenuArgs[m][0][1], body lines from
	 * MenuArgs[m][0][0] from index 3 with the layout kind at index 2, and items from
	 * MenuArgs[m][1] as {action, label, explanation}.
	 */
	void paint_menu_core(Graphics g2,int No,int MenuNoMn,int Y){
		int i;
		int FontH=FontHeights[1];

		g2.setClip(0,0,Width,Height);
		// 見出し
		if(MenuArgs[MenuNoMn][0].length>=2 && MenuArgs[MenuNoMn][0][1].length>=1){
			// Three-line headings are placed at half of Y, while ids 116 and 124 are moved one
			// line down from the normal stacking above Y.
			for(i=0;i<MenuArgs[MenuNoMn][0][1].length;i++){
				int i2i=MenuArgs[MenuNoMn][0][1][i];
				String str=(MenuStr[i2i]);
				int iWidth=Fonts[1].stringWidth(str);

				int x,y;
				x=(Width-iWidth)/2;
				if(MenuArgs[MenuNoMn][0][1].length==3){
					y=(Y-FontH*1)/2;
				}else if(i2i==116 || i2i==124){
					y=Y-(FontH*3/2-1)*(MenuArgs[MenuNoMn][0][1].length-(i-1))+(FontH+1);
				}else{
					y=Y-(FontH*3/2-1)*(MenuArgs[MenuNoMn][0][1].length-i);
				}
				int c1,c2,c3;
				c1=0xffffff;
				c2=-1;
				// While onLang is true the first heading gets the Spr[6] banner behind it.
				if(i==0 && iWidth!=0 && onLang){
					c3=-1;
				}else{
					c3=0;
				}
				if(Tennis.ChineseFont==1){
					c3=-1;
				}
				// The banner is drawn in two clipped parts, its left piece up to the text end and
				// a 3-pixel right cap.
				if(i==0 && iWidth!=0 && onLang){
					g2.setClip(0,0,x+MMB(No,y)+iWidth+5,Height);
					g2.drawImage(Spr[6],x+MMB(No,y)-6,y,Graphics.TOP|Graphics.LEFT);
					g2.setClip(x+MMB(No,y)+iWidth+5,0,3,Height);
					g2.drawImage(Spr[6],x+MMB(No,y)+iWidth-201-2         ,y,Graphics.TOP|Graphics.LEFT);
					g2.setClip(0,0,Width,Height);
				}
				if(onLang||(i!=0||iWidth==0)){
					PaintBold(g2,str,x+MMB(No,y),y,1,c1,c2,c3);
				}
			}
		}
		
		if(MenuArgs[MenuNoMn][0][0].length>=3){
			switch(MenuArgs[MenuNoMn][0][0][2]){
				case 1:
					// Kind 1 lifts the text by about two and a half lines and then falls through
					// to draw it like kind 0.
					Y-=FontH*5/2-1;
				case 0:
					for(i=3;i<MenuArgs[MenuNoMn][0][0].length;i++){
						int no=MenuArgs[MenuNoMn][0][0][i];
						String str;
						// A negative string id shows BtClist() in place of a menu string.
						if(no<0){
							str=BtClist();
						}else{
							str=(MenuStr[no]);
							if(str.length()<=0){
								continue;
							}
						}
						int FontW=Fonts[1].stringWidth(str);
						
						int x=(Width-FontW)/2;
						int c3=(Tennis.ChineseFont==1)?-1:0;
						PaintBold(g2,str,x+MMB(No,Y),Y,1,-1,-1,c3);
						Y+=FontH+1;
					}
					break;
				case 2:
					// 進行バー
					if(bt5_count/2>Width-12-12){
						bt5_count=0;
					}
					// Kind 2 is a progress bar growing half a pixel a frame; at Width 240 it
					// resets after passing 216 pixels.
					g2.setColor(0xe84d);
					g2.fillRect(MMB(No,Y)+12,Y+8,bt5_count/2,8);
					g2.setColor(-1);
					g2.drawRect(MMB(No,Y)+12,Y+8,Width-24,8);
					
					bt5_count++;
					Y+=12+12;
					break;
				default:
					break;
			}
		}
		// Menu 23 lists device names from BtClist first and the fixed items after them.
		if(MenuNoMn==23){ // 接続先リスト
			for(i=0;i<MenuArgs[MenuNoMn][1].length+BtGetClistN();i++){
				String str;
				if(i<BtGetClistN()){
					str=(BtClist(i));
				}else{
					str=(MenuStr[MenuArgs[MenuNoMn][1][i-BtGetClistN()][1]]);
				}
				int iWidth=Fonts[1].stringWidth(str);
				int x=(Width-iWidth)/2;
				int y=Y+i*(FontH+1);
				int c1=(i==CurY[MenuNoMn])?0xff00:-1;
				int c2=-1;
				int c3=0;
				if(i==CurY[MenuNoMn])PaintBallMark(g2,x+MMB(No,y) ,y           ,FontH);
				PaintBold(g2,str,x+MMB(No,y),y,1,c1,c2,c3);
			}
		}else{
			for(i=0;i<MenuArgs[MenuNoMn][1].length;i++){
				// Without Tennis.Multiplayer, item 2 of menu 1 is hidden by pulling Y up one line;
				// input_menu_core also skips that index.
				if(MenuNoMn==1 && !Tennis.Multiplayer && i==2){
					Y-=FontH+1;
				}else{
					String str=(MenuStr[MenuArgs[MenuNoMn][1][i][1]]);
					int iWidth=Fonts[1].stringWidth(str);
					int x=(Width-iWidth)/2;
					int y=Y+i*(FontH+1);
					int c1=(i==CurY[MenuNoMn])?0xff00:-1;
					int c2=-1;
					int c3=0;
					// Label 25 can carry a second line MenuStr[123], and the ball mark then spans
					// two lines.
					if(MenuArgs[MenuNoMn][1][i][1]==25 ){
						String str1=MenuStr[123];
						if(i==CurY[MenuNoMn])PaintBallMark(g2,x+MMB(No,y) ,y           ,(FontH)*(str1.length()>0?2:1));
						PaintBold(g2,str,x+MMB(No,y),y,1,c1,c2,c3);
						if(str1.length()>0){
							PaintBold(g2,str1,(Width-Fonts[1].stringWidth(str1))/2+MMB(No,y+FontH),y+FontH,1,c1,c2,c3);
							Y+=FontH;
						}
					}else{
						if(i==CurY[MenuNoMn])PaintBallMark(g2,x+MMB(No,y),y,FontH);
						PaintBold(g2,str,x+MMB(No,y),y,1,c1,c2,c3);
					}
				}
			}
		}
		

		// The top menu puts its explanation bar 6 pixels higher than other menus.
		int py;
		if(MenuNoMn==0){
			py=Height-18-20-4-2;
		}else{
			py=Height-18-20;
		}
		PaintExplanation(g2,No,MenuNoMn,py);
	}
	
	/**
	 * Handles menu keys: moves and wraps the cursor, then on select performs the item's action;
	 * returns the cursor index on select and -1 otherwise.
	 */
	int input_menu_core(int MenuNoMn){
		int n=0;
		int CurY1=CurY[MenuNoMn];
		// Menus with no items ignore every key.
		if(MenuArgs[MenuNoMn][1].length<=0){
			return -1;
		}
		if((ClickSw&0x1004)==0x1004||(RepeatSw&0x1004)==0x1004){
				CurY[MenuNoMn]--;
					// Skips the hidden item 2 of menu 1, as drawn by paint_menu_core.
					if(MenuNoMn==1 && !Tennis.Multiplayer && CurY[MenuNoMn]==2){
						CurY[MenuNoMn]--;
					}
		}
		if((ClickSw&0x8100)==0x8100||(RepeatSw&0x8100)==0x8100){
				CurY[MenuNoMn]++;
				if(MenuNoMn==1 && !Tennis.Multiplayer && CurY[MenuNoMn]==2){
					CurY[MenuNoMn]++;
				}
		}
		
		// Menu 23's cursor range includes the device entries, so the list length is the fixed
		// items plus BtGetClistN().
		if(MenuNoMn==23){
			n=BtGetClistN();
			if(CurY[MenuNoMn]>MenuArgs[MenuNoMn][1].length+n-1){
				CurY[MenuNoMn]=0;
			}
			if(CurY[MenuNoMn]<0){
				CurY[MenuNoMn]=MenuArgs[MenuNoMn][1].length+n-1;
			}
		}else{
			if(CurY[MenuNoMn]>MenuArgs[MenuNoMn][1].length-1){
				CurY[MenuNoMn]=0;
			}
			if(CurY[MenuNoMn]<0){
				CurY[MenuNoMn]=MenuArgs[MenuNoMn][1].length-1;
			}
		}

		// Moving the cursor restarts the explanation ticker from the right edge.
		if(CurY1!=CurY[MenuNoMn])ExplainCounter=0;
		if((ClickSw&0x10000)==0x10000){
			int no;
			if(MenuNoMn==23){
				// Picking a device stores its index and uses action 539, which is 0x200|0x1b.
				if(CurY[MenuNoMn]<n){
					BtSetClistN(CurY[MenuNoMn]);
					no=539;
				}else{
					no=MenuArgs[MenuNoMn][1][CurY[MenuNoMn]-n][0];
				}
			}else{
				no=MenuArgs[MenuNoMn][1][CurY[MenuNoMn]][0];
			}
			// The result menus 11 and 12 restore the menu music on select.
			if(MenuNoMn==12||MenuNoMn==11){
				SndMgr.BGMSet2("s/bgm1",-1);
			}
			// Action words: the low byte is a menu or Seq number; bit 0x200 slides back to that
			// menu, 0x100 pushes forward, 0x400 sets Seq and 0x1000 quits. For example 513 is
			// 0x201, a back slide to menu 1, and 1030 is 0x406, Seq 6.
			if((no&0x200)==0x200){
				// Entry 0x0f starts a fresh tournament directly with Seq 7 when no round is saved
				// and the tier is 0; otherwise it slides to menu 15.
				if((no&0xff)==0x0f){
					BtClose();
					if(SaveData[22]==0 && SaveData[3]==0){
						Seq = 7;
					}else{
						NextMenu=no&0xff;
						MenuMoveNowReq=-1;
					}
					return CurY[MenuNoMn];
				}
				// Entry 0x05 closes the link before going to the opponent select.
				if((no&0xff)==0x05){
					BtClose();
					NextMenu=no&0xff;
					MenuMoveNowReq=-1;
					return CurY[MenuNoMn];
				}
				// 0x12 opens the link as host and 0x16 as client; a device failure goes to menu
				// 20, and a client with an available device list goes to 23.
				if((no&0xff)==0x12){
					BtClose();
					BtSetSorC(0);
					BtOpen();
					if(chkBtDevNG()){
						no=20;
					}
				}else if((no&0xff)==0x16){
					BtClose();
					BtSetSorC(1);
					BtOpen();
					if(chkBtDevNG()){
						no=20;
					}else{
						if (BtAkiList()){
							bt5_count=0;
							BtChgList();
							no=23;
						}
					}
				}else if((no&0xff)==0x17){
					if(chkBtDevNG()){
						no=20;
					}	else{
						bt5_count=0;
						BtChgList();
						no=23;
					}
				}else if((no&0xff)==0x1b){
					if(chkBtDevNG()){
						no=20;
					}
					clrBtError();
					BT_switch=4;
				}
				// Every 0x200 action ends here with a back slide, using no as changed above.
				NextMenu=no&0xff;
				MenuMoveNowReq=-1;
			}else if((no&0x100)==0x100){ // push
				NextMenu=no&0xff;
				if(NextMenu==17){
					Seq=4;
					GamePlayMode=3;
				}
				MenuMoveNowReq=1;
			}else if((no&0x400)==0x400){ // seq
				Seq=no&0xff;
				if(Seq==8){
					GamePlayMode=0;
				}else if(Seq==7 && MenuNoMn==17){
					SetSaveData(22,0);
					Save();
				}
			}else if((no&0x1000)==0x1000){ // 終了
				// Quit clears the soft keys before Parent.Exit.
				SetCom(-1, -1);
				Parent.Exit();
			}
			return CurY[MenuNoMn];
		}else if((ClickSw&0x20000)==0x20000){
			if(!onLang){
				Parent.Exit();
			}else if(MenuArgs[MenuNoMn][0][0][0]>=0){
				if(MenuNoMn==12||MenuNoMn==11){
					SndMgr.BGMSet2("s/bgm1",-1);
				}
				NextMenu=MenuArgs[MenuNoMn][0][0][0];
				MenuMoveNowReq=1;
			}else if(MenuNoMn==0){
				Parent.Exit();
			}
		}
		// Only a select returns the cursor index; every other path returns -1.
		return -1;
	}

	/**
	 * Picks the explanation for the cursor item; device entries in menu 23 all share MenuStr[60].
	 */
	void PaintExplanation(Graphics g2,int No,int MenuNoMn,int py){
		if(MenuNoMn==23){
			int n=BtGetClistN();
			// Cursor indexes below n are device entries; after them the index is shifted by n into
			// the fixed items.
			if(n>CurY[MenuNoMn]){
				String str=(MenuStr[60]);
				PaintExplanation(g2,No,str,py);
			}else if(MenuArgs[MenuNoMn][1].length>CurY[MenuNoMn]-n){
				String str=(MenuStr[MenuArgs[MenuNoMn][1][CurY[MenuNoMn]-n][2]]);
				PaintExplanation(g2,No,str,py);
			}
		}else if(MenuArgs[MenuNoMn][1].length>CurY[MenuNoMn]){
				String str=MenuStr[MenuArgs[MenuNoMn][1][CurY[MenuNoMn]][2]];
				PaintExplanation(g2,No,str,py);
		}
	}

	void PaintExplanation(Graphics g2,int No,String str,int py){
		
		int px;
		px=0;
		// The py argument is replaced, so every explanation bar sits at the same height.
		py=Height-18-20-4-2;
		g2.setClip(px+MMB(No,py),0,Width,Height);
		g2.setColor(0x000000);
		g2.fillRect(px+MMB(No,py),py,Width,23);
		g2.setColor(0xffFFff);
		g2.setFont(Fonts[0]);
		// The text scrolls 6 pixels a frame and wraps over the screen width plus the text width.
		draw_comment(g2,str,-(ExplainCounter*6%(Width+Fonts[0].stringWidth(str)))+Width+MMB(No,py),py,23);
		g2.drawLine(px+MMB(No,py), py,Width, py);
		g2.drawLine(px+MMB(No,py), py+23,Width, py+23);
		ExplainCounter++;
	}

	/**
	 * Skill menu: five skills with 10 boxes each, red up to the saved level, green up to the newly
	 * assigned level; GetPoint holds the points still free.
	 */
	void paint_menu_level(Graphics g2,int No,boolean flag,boolean flag2){
		if(flag2){
			CurX[13]=1; // いいえ
			// On first paint the cursor of the confirm window defaults to No (1) and the free
			// points and levels are reloaded from SaveData.
			GetPoint=SaveData[6];
			for(int k=0;k<5;k++){
				NextSkill[k]=SaveData[8+k];
			}
			MenuSubMode=0;
		}

		g2.setClip(0,0,Width,Height);
		g2.setColor(0xFFffff);
		int I=3;
		int Y0=20+AdjustY;
		g2.drawRect(I+MMB(No,Y0),Y0,Width-9,180);
		g2.drawRect(I*2+MMB(No,Y0),Y0+3,Width-9,180);

		int x=100;
		int y=55+AdjustY;
		for(int i=0;i<5;i++){
			int py=y+i*30;
			for(int i2=0;i2<10;i2++){
					int px=x+12*i2+MMB(No,Y0);
					g2.setColor(0x000000);
					g2.drawRect(px+1,py+1,9,15);
					if(i2<SaveData[8+i]){
						g2.setColor(0xdd0000);
						g2.fillRect(px,py,10,16);
					}else if(i2<NextSkill[i]){
						g2.setColor(0x00dd00);
						g2.fillRect(px,py,10,16);
					}
					g2.setColor(0xffFFff);
					g2.drawRect(px,py,9,15);
			}
			if(i==CurY[2]){
				PaintBold(g2,(PrStr[46+i]),x-80+MMB(No,Y0),py-3,1,0x00FF00,0xffffff,0);
			}else{
				PaintBold(g2,(PrStr[46+i]),x-80+MMB(No,Y0),py-3,1,0x0,0xffffff,0);
			}
		}
		PaintBold(g2,(PrStr[39])+GetPoint+(PrStr[40]),Width/2+MMB(No,Y0-21),y-26,1,0x0000ff,0xffffff,0);

		// MenuSubMode 1 is the save confirmation; Yes saves the new levels and points and both
		// answers leave the menu.
		if(MenuSubMode==1){
			PaintYesNoWindow(g2,(PrStr[41]),CurX[13]);
			if(flag){
				if((NowSw&0x2010)==0x2010){
					CurX[13]=0;
				}
				if((NowSw&0x4040)==0x4040){
					CurX[13]=1;
				}
				if((ClickSw&0x10000)==0x10000){
					if(CurX[13]==0){
						for(int i=0;i<5;i++){
							SetSaveData(8+i,NextSkill[i]);
						}
						SetSaveData(6,GetPoint);
						Save();
					}
					MenuSubMode--;
					NextMenu=MenuArgs[2][0][0][0];
					MenuMoveNowReq=1;
				}else if(this.chkRightSoftKey()){
					CurX[13]=1;
					MenuSubMode--;
				}
			}

			PaintExplanation(g2,No,PrStr[42],Height-18-24);
		}else{
			if(flag){
				// Left takes back a point only above the saved level, so saved points cannot be
				// reclaimed; right needs a free point and stops at 10.
				if((ClickSw&0x2010)==0x2010 && NextSkill[CurY[2]]>SaveData[8+CurY[2]]){
					NextSkill[CurY[2]]--;
					GetPoint++;
				}
				if((ClickSw&0x4040)==0x4040 && 1<=GetPoint && NextSkill[CurY[2]]<10){
					NextSkill[CurY[2]]++;
					GetPoint--;
				}
				if((ClickSw&0x1004)==0x1004||(RepeatSw&0x1004)==0x1004){
					CurY[2]--;
					if(CurY[2]<0){
						CurY[2]=4;
					}
					ExplainCounter=0;
				}
				if((ClickSw&0x8100)==0x8100||(RepeatSw&0x8100)==0x8100){
					CurY[2]++;
					if(CurY[2]>4){
						CurY[2]=0;
					}
					ExplainCounter=0;
				}
				// Select opens the confirmation only when a level changed; with no change it does
				// nothing.
				if((ClickSw&0x10000)==0x10000){
					boolean flag1=false;
					for(int i=0;i<5;i++){
						if(NextSkill[i]!=SaveData[8+i]){
							flag1=true;
						}
					}
					if(flag1){
						clsLeftRightSoftKey();
						MenuSubMode=1;
						CurX[13]=0;
					}
				}
				// Back also asks when levels changed, otherwise it returns to the previous menu.
				if((ClickSw&0x20000)==0x20000){
					boolean flag1=false;
					for(int i=0;i<5;i++){
						if(NextSkill[i]!=SaveData[8+i]){
							flag1=true;
						}
					}
					if(flag1){
						clsLeftRightSoftKey();
						MenuSubMode=1;
						CurX[13]=0;
					}else{
						NextMenu=MenuArgs[2][0][0][0];
						MenuMoveNowReq=1;
					}
				}
			}
			PaintExplanation(g2,No,2,Height-18-24);
		}
	}
	
	/**
	 * Opponent select: a 3-column grid of 30 icons with IYMax rows visible (6, or 7 in full
	 * screen), a radar of the chosen opponent's stats and their name.
	 */
	void paint_menu_vs(Graphics g2,int No,boolean flag,boolean flag2){
		int IconHeight=34;
		int AdjustY1=AdjustY/3;

		if(flag2){
			MenuSubMode=0;
			CurX[13]=0;
		}
		
		int IYMax=6;
		if(FullScreenMode){
			IYMax=7;
		}
		{
			g2.setColor(0xffffff);
			for(int k2=0;k2<IYMax;k2++){
				for(int k3=0;k3<3;k3++){
					int py=k2*IconHeight+21-7-2-2+AdjustY1;
					int px=k3*IconHeight+3;
					// Icon index is (scroll row + visible row) * 3 + column, so with CurScrY 2 the
					// top-left icon is 6.
					int num=((CurScrY[5]+k2)*3+k3);
					g2.setClip(0,0,Width,Height);
					g2.drawImage(SprMark[num],px+MMB(No,py),py,Graphics.TOP|Graphics.LEFT);
				}
			}

			// パラメーター
			int Rpx=112;
			int Rpy=94+AdjustY*3/2;
			// The opponent index is the cursor row times 3 plus the column, the same value
			// input_menu_vs_ok stores.
			int num=CurY[5]*3+CurX[5];
			byte pr[]=Com_Param[num];
			g2.drawImage(Spr[13],Rpx+MMB(No,Rpy),Rpy,Graphics.TOP|Graphics.LEFT);
			g2.setColor(0xff0000);
			for(int k=0;k<5;k++){
				// Each stat from 0 to 10 places its point along one axis from the radar centre.
				// Stat 5 on axis 0 (centre (58,58), tip (58,13)) gives y = 5*(-45)/10 + 58, which
				// is -22 + 58 = 36 after truncation.
				int px=pr[k]*(RaderGeo[k+1][0]-RaderGeo[0][0])/10+RaderGeo[0][0]+Rpx;
				int py=pr[k]*(RaderGeo[k+1][1]-RaderGeo[0][1])/10+RaderGeo[0][1]+Rpy;
				int k1=(k+1)%5;
				int px1=pr[k1]*(RaderGeo[k1+1][0]-RaderGeo[0][0])/10+RaderGeo[0][0]+Rpx;
				int py1=pr[k1]*(RaderGeo[k1+1][1]-RaderGeo[0][1])/10+RaderGeo[0][1]+Rpy;
				g2.drawLine(px+MMB(No,Rpy),py,px1+MMB(No,Rpy),py1);
			}
			// The small cell shown next to the stats comes from Spr[12] at x 11 *
			// Com_Param[num][5].
			ClipPut(g2,12,188+MMB(No,83),77+AdjustY/2+10,11*(Com_Param[num][5]),31,11,13);
			ClipPut(g2,12,142+MMB(No,77),77+AdjustY/2+10,0,18,46,13);
			// The arrows appear only when more rows lie below or above the visible window.
			if(CurScrY[5]<10-IYMax){
				ClipPut(g2,12,46+MMB(No,205),IconHeight*IYMax+9+Counter%2+0+AdjustY1
						,0,80,13,13);
			}
			if(CurScrY[5]>0){
				ClipPut(g2,12,46+MMB(No,8),-Counter%2-2+0+AdjustY1
						,13,80,13,13);
			}
			{
				int px=1+CurX[5]*IconHeight;
				int py=8+(CurY[5]-CurScrY[5])*IconHeight+AdjustY1;
				ClipPut(g2,12,px+MMB(No,py),py         ,0   ,44,IconHeight+2,IconHeight+2);
			}

			int py=Height-18-24;
			PaintExplanation(g2,No,Com_Name[num][1],py);
			{
				int Y=16+AdjustY/2;
				int X=156;
				g2.drawImage(SprMark[num],X+MMB(No,Y),Y,Graphics.TOP|Graphics.LEFT);
				g2.setClip(0+MMB(No,0),0,Width,Height);
				
				final int palleteHosei=9;
				final int palleteHoseiY=3;
				int stringWidth=Fonts[2].stringWidth((Com_Name[num][0]));
				// The name is centred in the area right of x 105, kept inside the margins, and
				// boxed with 9 and 3 pixels of padding.
				int X1=PaintLongNameXhosei(105+(Width-105-stringWidth)/2,stringWidth)+MMB(No,60);
				int Y1=52+AdjustY/2;
				g2.setColor(0x000000);
				g2.fillRect(X1-6,Y1-2,stringWidth+palleteHosei,Fonts[2].getHeight()+palleteHoseiY);
				PaintBold(g2,(Com_Name[num][0]), X1,Y1,2,0x000000,0xffffff,0x9d5d27);
				g2.setColor(0xffFFff);
				g2.drawRect(X1-6,Y1-2,stringWidth+palleteHosei,Fonts[2].getHeight()+palleteHoseiY);
			}
			// While the yes/no window is up, grid input is suspended.
			if(MenuSubMode==1){
				PaintYesNoWindow(g2,(PrStr[45]),CurX[13]);
				input_menu_vs_ok();
			}else{
				if(flag)input_menu_vs(IYMax);
			}
		}
	}

	/**
	 * Moves the grid cursor: left and right wrap to the previous or next row, up and down are
	 * clipped to rows 0..9, and the scroll keeps the cursor inside the IYMax visible rows.
	 */
	void input_menu_vs(int IYMax){
		if((ClickSw&0x2010)==0x2010||(RepeatSw&0x2010)==0x2010){
				CurX[5]--;
				// Wrapping left is refused on the very first cell, then clipped back to column 0.
				if(CurX[5]<0){
					if(CurScrY[5]+CurY[5]>0){
						CurX[5]=2;
						CurY[5]--;
					}
				}
		}
		if((ClickSw&0x4040)==0x4040||(RepeatSw&0x4040)==0x4040){
				CurX[5]++;
				if(CurX[5]>=3){
					if(CurY[5]<9){
						CurX[5]=0;
						CurY[5]++;
					}
				}
		}
		if((ClickSw&0x1004)==0x1004||(RepeatSw&0x1004)==0x1004){
				CurY[5]--;
		}
		if((ClickSw&0x8100)==0x8100||(RepeatSw&0x8100)==0x8100){
				CurY[5]++;
		}

		// Clipping after wrapping keeps the last cell from wrapping right past row 9.
		CurY[5]=clip(CurY[5],0,9);
		CurX[5]=clip(CurX[5],0,2);

		// The window scrolls one row at a time, enough because the cursor moves at most one row
		// per frame.
		if(CurY[5]-CurScrY[5]>IYMax-1){
			CurScrY[5]=CurScrY[5]+1;
		}
		if(CurY[5]<CurScrY[5]){
			CurScrY[5]=CurScrY[5]-1;
		}

		// Back returns to the menu's parent, and select opens the confirmation with Yes
		// preselected.
		if((ClickSw&0x20000)==0x20000){
			NextMenu=MenuArgs[5][0][0][0]; 
			MenuMoveNowReq=1;
		}else{
			if((ClickSw&0x10000)==0x10000){
				clsLeftRightSoftKey();
				CurX[13]=0;
				MenuSubMode++;
			}
		}
	}
	
	/**
	 * Yes/no for the chosen opponent; Yes starts a free match through Seq 5.
	 */
	void input_menu_vs_ok(){
		if((ClickSw&0x2010)==0x2010){
			CurX[13]=(CurX[13]-1);
			if(CurX[13]<0){
				CurX[13]=(0);
			}
		}
		if((ClickSw&0x4040)==0x4040){
			CurX[13]=(CurX[13]+1);
			if(CurX[13]>1){
				CurX[13]=(1);
			}
		}
		if((ClickSw&0x10000)==0x10000){
			if((CurX[13])==0){
				Seq=5;
				VsPersonNo=CurY[5]*3+CurX[5];
				// The grid holds 3 opponents a row, so this selects the opponent in grid order,
				// starting a free match through Seq 5.
				VsPersonNo%=30;
			}else{
				MenuSubMode--;
			}
		}else if(this.chkRightSoftKey()){
			CurX[13]=(1);
			MenuSubMode--;
		}
	}
	
	/**
	 * General table-driven menu; MpToMnTable maps the menu number to its MenuArgs index, and flag2
	 * marks the first paint, where cursors are set from saved values.
	 */
	void paint_menu_general(Graphics g2,int No,int MenuNo,boolean flag,boolean flag2){
		{
			byte MenuNoMn=MpToMnTable[MenuNo];

			// Reaching the top menu turns onLang on, so the back key stops quitting directly.
			if(NowMenu==0){
				onLang = true;
			}
			if(flag2){
				// 初回処理
				switch(MenuNoMn){
				case 15:
					CurY[MenuNoMn]=SaveData[0];
					break;
				case 8:
				case 9:
				case 17:
					CurY[MenuNoMn]=1;
					break;
				// Cursor 0 means vibration on, so the cursor is 1 - SaveData[2]; volume works the
				// same way with 3 - SaveData[1].
				case 7:
					CurY[MenuNoMn]=1-SaveData[2];
					break;
				case 6:
					CurY[MenuNoMn]=3-SaveData[1];
					break;
				case 1:
				case 4:
					if(NowMenu==0){
						CurY[MenuNoMn]=0;
					}
					break;
				case 22:
					CurY[MenuNoMn]=0;
					break;
				// Menu 23 starts on the first fixed item after the device entries.
				case 23:
					CurY[MenuNoMn]=BtGetClistN()+1;
					break;
				case 25:
					setBtOK();
					break;
				case 16:
				case 18:
					if(NowMenu==1){
						CurY[MenuNoMn]=0;  
					}
					break;
				default:
					break;
				}
			}
			paint_menu_core(g2,No,MenuNoMn,MenuArgs[MenuNoMn][0][0][1]+AdjustY);
			if(flag){
				int ret=input_menu_core(MenuNoMn);
				if(ret!=-1){
					switch(MenuNoMn){
					case 15:
						// Marks that the first-run language choice was made, so the next start
						// skips menu 14.
						if(SaveData[21]==0){
							SetSaveData(21, 1);
							Save();
						}
						if(SaveData[0]!=CurY[MenuNoMn]){
							SetSaveData(0,CurY[MenuNoMn]);
							Save();
							// When the language change alters Tennis.IsFrench, the call and game
							// sheets are dropped and reloaded in the other language.
							boolean f=Tennis.IsFrench;
							Parent.LanguageChange(CurY[MenuNoMn]);
							if(f!=Tennis.IsFrench){
								Spr[9]=null;
								Spr[10]=null;
								System.gc();
								if(Tennis.IsFrench){
									ResGetReq(3,9,"m/call_f",-1,1);
									ResGetReq(3,10,"m/game_f",-1,1);
								}else{
									ResGetReq(3,9,"m/call",-1,1);
									ResGetReq(3,10,"m/game",-1,1);
								}
								ResDownLoad(LoadingBar, LoadingBar,false);
							}
							ReMakeCommandKey();
						}
						break;
					case 7:
						{
							// Saves only when the choice differs; a vibration sample follows every
							// confirm.
							int no=(1-(SaveData[2]));
							if(no!=CurY[MenuNoMn]){
								no=1-CurY[MenuNoMn];
								SetSaveData(2,no);
								Save();
							}
						}
						this.VibrationOn(3);
						break;
					case 6:
						{
							int no=(3-(SaveData[1]));
							if(no!=CurY[MenuNoMn]){
								no=3-CurY[MenuNoMn];
								SetSaveData(1,no);
								Save();
								SndMgr.SetVolume(SaveData[1]);
								// A nonzero volume plays sound 0 as a preview at the new level.
								if(SaveData[1]!=0){
									SndMgr.SoundPlay(0,0,-1);
									SndMgr.SetVolume(SaveData[1]);
								}
							}
						}
						break;
					case 8:
						// Yes (item 0) clears tournament progress: tier, saved round, unlocked
						// tier and the ticker index.
						if(ret==0){
							SetSaveData(3,0);
							SetSaveData(22,0);
							SetSaveData(4,0);
							SetSaveData(7,-1);
							Save();
						}
						break;
					case 9:
						// Yes rebuilds the whole save from InitSaveData and writes it.
						if(ret==0){
							InitSaveData();
							NeedSave=true;
							Save();
						}
						break;
					case 11:
					case 12:
					{
						if(ret==0){
							SndMgr.BGMSet2("s/bgm1",-1);
							GameSeq=4;
						}
						break;
					}
					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * BT menus: draws the background once, runs the general menu, then polls the link state for
	 * the current menu.
	 */
	void paint_menu_bt(Graphics g2,int No,int MenuNo,boolean flag,boolean flag2){
		byte MenuNoMn=MpToMnTable[MenuNo];

		{
			int Y=MenuArgs[MenuNoMn][0][0][1];
			g2.setClip(0,0,Width,Height);
			if(flag2){
				if(MenuNo==17){
					BtClose();
				}
			}
			
			// run_paint sets menu_bt_bg each frame, so during a slide only the first of the two
			// menus drawn paints the background.
			if(menu_bt_bg){
				if(NowMenu==1 || NextMenu==1){
					g2.drawImage(Spr[15],(Width-Spr[15].getWidth())/2+MMB(No,Y),0+AdjustY-27,Graphics.TOP|Graphics.LEFT);
				}else{
					// MMB is called here only for its value, which is not used.
					MMB(No,Y);
					g2.drawImage(Spr[15],0,0+AdjustY-27,Graphics.TOP|Graphics.LEFT);
				}
				menu_bt_bg=false;
			}
			
			paint_menu_general(g2,No,MenuNo,flag,flag2);

			switch(NowMenu){
			// Menu 18 waits for the link: an error goes to 20 and success to 19.
			case 18:
				BtYield();
				setBtOK();
				if(NextMenu!=17 && chkBtError()){
					NextMenu=20;
					MenuMoveNowReq=-1;
					break;
				}else if(chkBtOK()){
					NextMenu=19;
					MenuMoveNowReq=-1;
				}
				break;
			case 19:
				clrBtDoki();
				if(chkBtError()){
					NextMenu=20;
					MenuMoveNowReq=-1;
				}else{
					// The match starts after BT_time counts eight frames, giving the other side
					// time to reach the same point.
					if(BT_time>=8){
						GamePlayMode=4;
						TournamentMatch=0;
						Seq=8;
					}else{
						BT_time++;
					}
				}
				break;
			case 23:
				BtYield();
				// Menu 23 moves on to 22 when the threads that BtGetThreadc and BtGetThreads
				// report meet that check.
				if(BtGetThreadc()<0 && BtGetThreads()>=0){
					NextMenu=22;
					MenuMoveNowReq=-1;
				}
				break;
			case 24:
				if(chkBtError()){
					NextMenu=26;
					MenuMoveNowReq=-1;
				}else{
					if(chkBtOK()){
						clrBtDoki();
						if(BT_time>=8){
							GamePlayMode=4;
							TournamentMatch=0;
							Seq=8;
						}else{
							BT_time++;
						}
					}
				}
				break;
			case 27:
				BtYield();
				if(chkBtError()){
					// An error goes to 26 or 25, depending on BtGetOknum; with no error a client
					// proceeds to 24.
					NextMenu=(BtGetOknum()==0)?26:25;
					MenuMoveNowReq=-1;
				}else{
					BT_time=0;
					if(BT_mode!=0){
						// client
						NextMenu=24;
						MenuMoveNowReq=-1;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Leaves a match for the menus; quitting during the intro (Seq 9) first resets the match so
	 * the demo starts from a serve.
	 */
	void PaintGameExit(){
		if(Seq==9){
			GameSeq=0;
			GameInit_Game();
			GameSeq=2;
			GameSubSeq=0;
		}else{
			if(ReserveGameSeq==2){
				GameSeq=2;
				GameSubSeq=0;
			}else{
				GameSeq=4;
			}
		}
		Seq=4;
		NowMenu=13;
		// The menu to return to depends on the mode: 5 for a free match, 17 for mode 4 and 1
		// otherwise; the mode then becomes the demo.
		NextMenu=(GamePlayMode==1)?5:1;
		if(GamePlayMode==4){
			NextMenu=17;
		}
		GamePlayMode=3;
		MenuMoveNowReq=-1;
		Counter=0;
		RemainCounter=0;
		SndMgr.BGMSet2("s/bgm1", -1);
		BtClose();
	}

	/**
	 * Pause window: during GameSeq 12 it handles the quit question, otherwise the back key or a
	 * pending pauseFlag2 enters pause.
	 */
	void PaintGamePause(Graphics g2){
		if(GameSeq==12){
			PaintYesNoWindow(g2,(PrStr[1]),GameEndCur);
			// Yes (0) quits the match; otherwise select or the right soft key resumes the saved
			// state.
			if((ClickSw&0x10000)==0x10000){
				if(GameEndCur==0){
					PaintGameExit();
					return;
				}
				clrBtPause();
				GameSeq=ReserveGameSeq;
				// Counter is set one lower because run_paint increments it after this 2D pass, so
				// the resumed frame sees the saved value.
				Counter=ReserveCounter-1;
			}else if(this.chkRightSoftKey()){
				GameEndCur=1;
				clrBtPause();
				GameSeq=ReserveGameSeq;
				Counter=ReserveCounter-1;
				clsRightSoftKeyS1();
			}
			if((NowSw&0x2010)==0x2010){
				GameEndCur=0;
			}
			if((NowSw&0x4040)==0x4040){
				GameEndCur=1;
			}
		}else if(GamePlayMode!=3){
			if((ClickSw&0x20000)==0x20000){
				ReserveGameSeq=GameSeq;
				ReserveCounter=Counter;
				GameEndCur=0;
				GameSeq=12;
				setBtPause();
				clsLeftRightSoftKey();
			}else if(pauseFlag2){ 
				ReserveGameSeq=GameSeq;
				ReserveCounter=Counter;
				// A pause caused by the app being hidden starts with No selected, so a stray
				// select resumes play.
				GameEndCur=1;
				GameSeq=12;
				setBtPause();
				clsLeftRightSoftKey();
			}

		}
	}

	/**
	 * After the match is decided, link errors are no longer reported.
	 */
	boolean chkPaintBtError(){
		if(GameSeq==10){
			return false;
		}else if(GameSeq==9 && (GameScore[0]>=2||GameScore[1]>=2)){
			return false;
		}else{
			return chkBtError();
		}
	}
	
	void PaintBtError(Graphics g2){

		// In match states 9 and 10 a link error shows window 29 and leaves the match on dismissal,
		// while a remote pause or bt78 state shows window 28.
		if((FrameSeq==10)||(FrameSeq==9)){
			if(GamePlayMode==4){
				if(chkPaintBtError()){
					if(paint_bt_error(g2,29)>=0){
						PaintGameExit();
						return;
					}
				}else if(chkBtPauseOther()){
					paint_bt_error(g2,28);
				}else if(bt78Flag || bt78Time>0){
					paint_bt_error(g2,28);
				}
			}
		}else{
			if(GamePlayMode==4){
				if(bt78Flag || bt78Time>0){
					paint_bt_error(g2,28);
				}
			}
		}
		
		// The pause window is not available while a link error is pending in mode 4.
		if(GamePlayMode!=4 || !chkBtError()){
			PaintGamePause(g2);
		}
	}
	
	/**
	 * Draws a BT error window from the menu tables; returns No once it is dismissed with select or
	 * back, else -1.
	 */
	int paint_bt_error(Graphics g2,int No){
		int idx=0;
		int ret=-1;
		byte MenuNoMn=MpToMnTable[No];
		int FontH=FontHeights[1];
		// Y is read but unused.
		int Y=MenuArgs[0][0][0][1];
		int y=MenuArgs[MenuNoMn][0][0][1]+AdjustY;
		{
			g2.setClip(0,0,Width,Height);
			g2.drawImage(Spr[15],0,AdjustY-27,Graphics.TOP|Graphics.LEFT);
			if( MenuArgs[MenuNoMn][0][0].length>=3){
				switch(MenuArgs[MenuNoMn][0][0][2]){
					case 0:
						for(int i = 3; i < MenuArgs[MenuNoMn][0][0].length; i++){
							int no=MenuArgs[MenuNoMn][0][0][i];
							String str=(MenuStr[no]);
							if(str.length()<=0)continue;
							int FontW=Fonts[1].stringWidth(str);
							int x=(Width-FontW)/2;
							int c3=(Tennis.ChineseFont==1)?-1:0;
							PaintBold(g2,str,x+MMB(idx,y),y,1,-1,-1,c3);
							y+=FontH+1;
						}
						break;
					default:
						break;
				}
			}
			// bt_error_wt counts up to 4 frames while the same window stays up and restarts when
			// another window opens.
			if(bt_error_wb==No){
				bt_error_wt++;
				if(bt_error_wt>=4){
					bt_error_wt=4;
				}
			}else{
				bt_error_wb=No;
				bt_error_wt=0;
			}
			if(MenuArgs[MenuNoMn].length>1){
				
				// 表示直後の誤操作を防ぐ
				if(bt_error_wt>=4){
					if((ClickSw&0x10000)==0x10000){
						ret=No;
					}else if((ClickSw&0x20000)==0x20000){
						ret=No;
					}
				}
				
				String str=MenuStr[MenuArgs[MenuNoMn][1][0][1]];
				int iWidth=Fonts[1].stringWidth(str);
				int x=(Width-iWidth)/2;
				int y1=y+(FontH+1)/2;
				int c1=0x00ff00;
				int c2=-1;
				int c3=0x0;
				PaintBallMark(g2,x+MMB(idx,y1) ,y1           ,FontH);
				PaintBold(g2,str,x+MMB(idx,y1),y1,1,c1,c2,c3);
				
				int py=Height-18-20;
				PaintExplanation(g2,idx,MenuNoMn,py);
			}else{
				// Window 30 has no items and closes only on the back key.
				if(MenuNoMn==30){
					if((ClickSw&0x20000)==0x20000){
						ret=No;
					}
				}
			}
		}
		g2.setClip(0,0,Width,Height);
		return ret;
	}
	
	/**
	 * Help pages: CurX[3] is the page and CurScrY[3] the scroll, from -7 down to y2; without
	 * Tennis.Multiplayer the last page is hidden.
	 */
	void paint_menu_howto(Graphics g2,int No,boolean flag,boolean flag2){
		final int I=6;
		int I2=6*2;
		if(flag2){
			CurX[3]=0;
			// Each page starts at -7, seven pixels of top padding.
			CurScrY[3]=-1*7;
		}
		g2.setClip(0,0,Width,Height);
		g2.setColor(0x666666);
		g2.fillRect(I+MMB(No,I),I,Width-I2,Height-I2);
		g2.setColor(0xffffff);
		g2.drawRect(I+MMB(No,I),I,Width-I2,Height-I2);
		g2.setClip(I+MMB(No,I)+3,I+3,Width-I2-6,Height-I2-6);
		g2.setFont(Fonts[1]);
		int FontH=FontHeights[1];
		int page=CurX[3];
		// y2 is the largest scroll, text height minus the view height, or -7 when a page fits.
		int y2=HowToLines[page]*FontH-(Height-I2-6);
		if(7+HowToLines[page]*FontH<Height-I2-6){
			y2=-1*7;
		}
		String PageLabel=null;
		// Single-player mode finds the page label "n/total" in the text and replaces it with the
		// shortened count.
		if(!Tennis.Multiplayer)PageLabel=(page+1) + "/" + HowTo.length;
		
		for(int no=0;no<HowTo[page].length;no++){
			String str=HowTo[page][no];
			int x1=I2;
			int y=I+3+no*FontH-CurScrY[3];
			if(!Tennis.Multiplayer){
				// ページ番号の表記を差し替える
				int labelPos = str.indexOf(PageLabel);
				// With five pages the label 2/5 becomes 2/4 because the last page is hidden.
				if(labelPos>=0){
					String prefix=(labelPos==0)?"":str.substring(0,labelPos);
					String newLabel = (page+1) + "/" + (HowTo.length-1);
					str=prefix.concat(newLabel).concat(str.substring(labelPos+PageLabel.length()));
				}
			}
			g2.drawString(str,x1+MMB(No,I),y,Graphics.TOP|Graphics.LEFT);
		}
		// The arrow cells drawn from Spr[12] show where more text or pages exist.
		if(-CurScrY[3]<0){
			ClipPut(g2,12,Width/2+MMB(No,I)-1-5,I-1-5+0+Counter%2,13 ,80 ,13,13);
		}
		if(-CurScrY[3]+HowToLines[page]*FontH>Height-I2-6){
			ClipPut(g2,12,Width/2+MMB(No,I)-1-5,Height-I+1-2-5+Counter%2,0 ,80 ,13,13);
		}
		if(CurX[3]>0){
			ClipPut(g2,12,I+MMB(No,I)-1-5+0+Counter%2,Height/2-1-5,37 ,80 ,11,13);
		}
		if(Tennis.Multiplayer){
			if(CurX[3]<HowTo.length-1){
				ClipPut(g2,12,Width-I-1+1-1-5+MMB(No,I)+0+Counter%2,Height/2-1-5,26 ,80 ,11,13);
			}
		}else{
			if(CurX[3]<HowTo.length-2){
				ClipPut(g2,12,Width-I-1+1-1-5+MMB(No,I)+0+Counter%2,Height/2-1-5,26 ,80 ,11,13);
			}
		}
		if(flag){
			if((ClickSw&0x2010)==0x2010 || (RepeatSw&0x2010)==0x2010){
				CurX[3]--;
				if(CurX[3]<0){
					CurX[3]=0;
					NextMenu=0;
					MenuMoveNowReq=1;
				}
				CurScrY[3]=-1*7;
			}else{
				// Right or select moves to the next page and, past the last shown page, returns to
				// the top menu.
				if((ClickSw&0x4040)==0x4040 || (ClickSw&0x10000)==0x10000 || (RepeatSw&0x4040)==0x4040){
					CurX[3]++;
					if(Tennis.Multiplayer){
						if(CurX[3]>=HowTo.length){
							CurX[3]=HowTo.length-1;
							NextMenu=0;
							MenuMoveNowReq=-1;
						}
					}else{
						if(CurX[3]>=HowTo.length-1){
							CurX[3]=HowTo.length-1-1;
							NextMenu=0;
							MenuMoveNowReq=-1;
						}
					}
					CurScrY[3]=-1*7;
				}else{
					// スクロール
					if((NowSw&0x1004)==0x1004){
						CurScrY[3]-=20;
					}
					if((NowSw&0x8100)==0x8100){
						CurScrY[3]+=20;
					}
				}
			}
			// Scroll is clamped after the keys so the view never passes the page ends.
			if(CurScrY[3]<-1*7){
				CurScrY[3]=-1*7;
			}
			if(CurScrY[3]>y2){
				CurScrY[3]=y2;
			}
			if((ClickSw&0x20000)==0x20000){
				NextMenu=MenuArgs[3][0][0][0];
				MenuMoveNowReq=1;
			}
		}
	}
	
	/**
	 * Starts and runs menu slides and the congratulations confetti; a slide starts when NowMenu
	 * differs from NextMenu and uses MenuMoveNowReq for its direction.
	 */
	void PaintMenu3D(){
		{
			if(MenuMoveNow==0){
			if(NowMenu!=NextMenu){
				MenuMoveCounter=0;
				MenuMoveNow=MenuMoveNowReq;
				Counter=0;
				RemainCounter=0;
				FirstPaint=true;
			}
			}
			// A positive direction moves the old menu right and brings the new one in from the
			// left; a negative direction mirrors it.
			if(MenuMoveNow!=0){ // 画面切りかえ時の移動
				if(MenuMoveNow>0){
					// Offsets grow by 80 pixels a frame; the incoming menu starts 300 pixels
					// behind.
					MenuMove[0]=MenuMoveCounter*(80);
					MenuMoveDir[0]=1;
					MenuMoveIn[0]=-1;
					MenuPullNo[0]=0;
					
					MenuMove[1]=MenuMoveCounter*(80)-3*100;
					MenuMoveDir[1]=1;
					MenuMoveIn[1]=+1;
					MenuPullNo[1]=0;
				}else{
					MenuMove[0]=-(MenuMoveCounter*(80));
					MenuMoveDir[0]=-1;
					MenuMoveIn[0]=-1;
					MenuPullNo[0]=0;
					
					MenuMove[1]=-(MenuMoveCounter*(80))+Width;
					MenuMoveDir[1]=-1;
					MenuMoveIn[1]=+1;
					MenuPullNo[1]=0;
				}
			}
			// At Width 240 the slide finishes when 80 * counter passes 480, on the seventh frame.
			if(MenuMoveCounter*(80)>2*Width){
				NowMenu=NextMenu;
				MenuMoveNow=0;
				MenuMove[0]=0;
				MenuMove[1]=0;
			}else{
				MenuMoveCounter++;
			}
			{
				// Confetti shows while menu 12 is current or being slid in.
				boolean f1=false;
				if(MenuMoveNow!=0){
					if(NowMenu==12){
						f1=true;
					}
					if(FirstPaint){
						if(NextMenu==12){
							f1=true;
						}
					}else{
						if(NextMenu==12){
							f1=true;
						}
					}
				}else{
					if(FirstPaint){
						if(NowMenu==12){
							f1=true;
						}
					}else{
						if(NowMenu==12){
							f1=true;
						}
					}
				}
				
				if(f1){
					// 紙吹雪
					if(Counter%5==0){
						// Every 5 frames one half of the 200 particles is refilled, alternating
						// halves, so each lasts 10 frames.
						int num=Counter/5%2;
						num=num*100;
						EffectiveNumPerticle=2*100;
						NumPerticle=2*100;
						for(int k=num;k<num+100;k++){
							PerV[k*3]=(Rnd2(2000,-1000));
							PerV[k*3+1]=(Rnd2(2000,-1000));
							PerV[k*3+2]=(4000);
							int dir   =Rnd2(4096);
							int jiku  =Rnd2(15);
							// Speed is a random direction times a random size below 15, scaled by
							// 1024.
							PerS[k*3]=Util3D.sin(dir)*jiku/1024;
							PerS[k*3+1]=Util3D.cos(dir)*jiku/1024;
							PerS[k*3+2]=0;
							Per[k]=true;
						}
						PerticlePat=0;
					}
					
					C3DObj.PutMat.Base();
					for(int k=0;k<200;k++){
						PerV[k*3+0]+=PerS[k*3+0];
						PerV[k*3+1]+=PerS[k*3+1];
						PerV[k*3+2]+=PerS[k*3+2];
						// Here the y speed grows by 10 a frame, the reverse of the in-game
						// gravity.
						PerS[k*3+1]+=10;
					}
					PerT[0][2]=(PerT[0][2]+768)%4096;
					PerticlePaint();
					g3.flush();
				}
			}
		}
	}

	/**
	 * Builds a 1-pixel-high translucent row, Width wide, that PaintTV_Draw tiles to darken a band.
	 */
	void PaintTV_PointInit(){
		Image rgbImage2;
			try{
				int ColorTable[]=new int[Width];
				for(int X=0;X<ColorTable.length;X++){
					ColorTable[X]=0xb8000000;
				}
	
				// The image is null when the platform refuses to create it.
				rgbImage2 = Image.createRGBImage (ColorTable, Width, 1, true);
			}catch(Throwable e){
				rgbImage2=null;
			}
			PaintTV_BG=rgbImage2;
	}
	
	/**
	 * Tiles the row image to fill the band one line at a time.
	 */
	static void PaintTV_Draw(Graphics g2,int x,int line,int width,int height){
		g2.setClip(x,line,width,height);
		for(int i=0;i<height;i++){
			g2.drawImage(PaintTV_BG,x,line+i,Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Draws every second line for a scanline look; PaintMenu uses it over the whole screen.
	 */
	static void PaintTV_Draw2(Graphics g2,int x,int line,int width,int height){
		g2.setClip(x,line,width,height);
		for(int i=0;i<height;i+=2){
			g2.drawImage(PaintTV_BG,x,line+i,Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Draws the point score at the top right, but only in live point states, and never during
	 * training.
	 */
	static void PaintTV_Point(Graphics g2){
		// While paused it checks the interrupted state the same way.
		if(GamePlayMode==2) return;
		if(GameSeq==12){
			if(ReserveGameSeq==0){
				return;
			}
			if(ReserveGameSeq==1){
				return;
			}
			if(ReserveGameSeq==6){
				return;
			}
			if(ReserveGameSeq==9){
				return;
			}
			if(ReserveGameSeq==10){
				return;
			}
			if(ReserveGameSeq==11){
				return;
			}
			if(ReserveGameSeq==13){
				return;
			}
			if(ReserveGameSeq==14){
				return;
			}
		}else{
			if(GameSeq==0){
				return;
			}
			if(GameSeq==1){
				return;
			}
			if(GameSeq==6){
				return;
			}
			if(GameSeq==9){
				return;
			}
			if(GameSeq==10){
				return;
			}
			if(GameSeq==11){
				return;
			}
			if(GameSeq==13){
				return;
			}
			if(GameSeq==14){
				return;
			}
		}
		// Hidden once a side has clearly won the game or WinSide is set.
		if(Score[0]>3&&Score[1]<3){
			return;
		}
		if(Score[1]>3&&Score[0]<3){
			return;
		}
		if(WinSide!=0){ // 勝利時
			return;
		}
		
		// Layout from the right edge: end1 is where the separator starts, with room for the widest
		// right text (index 6), and the left score is right-aligned before it.
		int end1=Width-(Fonts[0].stringWidth(PaintTV_PointTbl[6])) -1;
		int end2=end1+(Fonts[0].stringWidth(PaintTV_PointTbl[5])); 
		
		PaintTV_Draw(g2,end1-(Fonts[0].stringWidth(PaintTV_PointTbl[4])) -1, 0, 1+(Fonts[0].stringWidth(PaintTV_PointTbl[4])) +1+(Fonts[0].stringWidth(PaintTV_PointTbl[6])) ,Fonts[0].getHeight());

		// During the call the score before the point is shown, so the change waits for the score
		// flip.
		if(GameSeq==5){ // コール中は更新前の得点
			
			String str=PaintTV_PointTbl[OldScore[0]];
			g2.drawString(str,end1-Fonts[0].stringWidth(str),0,Graphics.TOP|Graphics.LEFT);
			g2.drawString(PaintTV_PointTbl[5],end1,0,Graphics.TOP|Graphics.LEFT);
			g2.drawString(PaintTV_PointTbl[OldScore[1]],end2,0,Graphics.TOP|Graphics.LEFT);
		}else{
			String str=PaintTV_PointTbl[Score[0]];
			g2.drawString(str,end1-Fonts[0].stringWidth(str),0,Graphics.TOP|Graphics.LEFT);
			g2.drawString(PaintTV_PointTbl[5],end1,0,Graphics.TOP|Graphics.LEFT);
			g2.drawString(PaintTV_PointTbl[Score[1]],end2,0,Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Only the in-game states 10 and 11 show the score.
	 */
	static void PaintTV(Graphics g2){
		switch(FrameSeq){
			case 10:
			case 11:
				g2.setFont(Fonts[0]);
				g2.setColor(0xffFFff);
				PaintTV_Point(g2);
				g2.setClip(0,0,Width,Height);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Draws the 2D menus: darkens non-BT menus, draws both menus without input during a slide, and
	 * sets the soft keys for the current menu.
	 */
	void PaintMenu(Graphics g2){
		if((NowMenu<18 || NowMenu>27)){
			PaintTV_Draw2(g2,0,0,Width,Height);
		}
		// During a slide neither menu takes input, and FirstPaint is passed to the incoming menu
		// only once.
		if(MenuMoveNow!=0){
			SetCom(-1, -1);
			PaintMenuWithNo(g2,NowMenu,false,0,false);
			if(FirstPaint){
				PaintMenuWithNo(g2,NextMenu,false,1,true);
				FirstPaint=false;
			}else{
				PaintMenuWithNo(g2,NextMenu,false,1,false);
			}
		}else{
			if(NowMenu == 0){
				SetCom(1, -1);
			}else if(NowMenu ==18 || NowMenu==23){
				SetCom(3, -1);
			}else if(NowMenu ==19 || NowMenu==24){
				SetCom(-1, -1);
			}else if(NowMenu ==10 || NowMenu==11 || NowMenu==12){
				SetCom(-1, -1);
			}else{
				SetCom(0,-1);
			}
			
			if(FirstPaint){
				PaintMenuWithNo(g2,NowMenu,true,0,true);
				FirstPaint=false;
			}else{
				PaintMenuWithNo(g2,NowMenu,true,0,false);
			}
		}
	}
	/**
	 * Picks each menu's painter; No2 is the slide slot used by MMB, 0 for the current or outgoing
	 * menu and 1 for the incoming one.
	 */
	void PaintMenuWithNo(Graphics g2,int No,boolean flag,int No2,boolean flag2){
		switch (No){
			case 0:
				paint_menu_top(g2,No2,flag,flag2);
				break;
			case 2:
				paint_menu_level(g2,No2,flag,flag2);
				break;
			case 3:
				paint_menu_howto(g2,No2,flag,flag2);
				break;
			case 5:
				paint_menu_vs(g2,No2,flag,flag2);
				break;
			case 12:
				paint_menu_congraturation(g2,No2,flag,flag2);
				break;
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				paint_menu_bt(g2,No2,No,flag,flag2);
				break;
			default:
				paint_menu_general(g2,No2,No,flag,flag2);
				break;
				
		}
	}
	
	/**
	 * Horizontal slide offset for a row at height Y in one slot: rows lag by their distance from
	 * MenuPullNo, so a list sweeps in diagonally.
	 */
	int MMB(int index,int Y){
		// Forward slide at counter 2: slot 0 gives 160 - 100 = 60 for a row at Y 100; slot 1 gives
		// -140 - 100 = -240, and it reaches 0 once 80 * counter passes 300 + Y.
		int tmpY=Math.abs(MenuPullNo[index]-Y);
		int r=MenuMove[index]-MenuMoveDir[index]*tmpY;
		// The clamp stops the outgoing menu from moving the wrong way and the incoming menu from
		// overshooting its rest position.
		if(MenuMoveIn[index]*MenuMoveDir[index]<0){
			if(r<0){
				r=0;
			}
		}else{
			if(r>0){
				r=0;
			}
		}
		return r;
	}

	/**
	 * Switches full-screen mode and sets the matching size (240x320 or 240x266) and AdjustY, then
	 * recentres the 3D view.
	 */
	void ChangeScreenMode(boolean a){
		setFullScreenMode(a);
		if(a){
			Width=240;
			Height=320;
			C3DObj.Layout.setPerspective(100, 24576, C3DObj.Pers);
			C3DObj.Layout.setCenter(Width/2,Height/2);
			AdjustY=27;
		}else{
			Width=240;
			Height=266;
			C3DObj.Layout.setPerspective(100, 24576, C3DObj.Pers);
			C3DObj.Layout.setCenter(Width/2,Height/2);
			AdjustY=0;
		}
	}


	/**
	 * Resumes after the app is shown again: in the demo the menu music restarts except on the
	 * result menus, and a hide that happened turns into pauseFlag1.
	 */
	protected void showNotify(){
		InComingCall=0;
		if(GamePlayMode==3){
			if(Seq!=4 || (NowMenu!=12 && NowMenu!=11 && NextMenu!=12 && NextMenu!=11)){
				SndMgr.BGMSet2(-1);
			}
		}
		
		if((pauseFlag0)){
			pauseFlag1=true;
			pauseFlag0=false;
		}
	}
    
    /**
     * Stops all sound and records the hide for the pause handshake.
     */
    protected void hideNotify(){
    	SndMgr.AllSoundStop();
		InComingCall=1;
		pauseFlag0=true;
	}
    
	/**
	 * AdjustY adds 27 pixels of layout offset in full screen and 0 otherwise.
	 */
	static boolean FullScreenMode=false;
	static int AdjustY=0;
	public static int GamePlayMode;

	public static int GameSeq=0;
	public static int GameSubSeq=0;

	/**
	 * Saved GameSeq and Counter while paused, restored by PaintGamePause.
	 */
	protected static int ReserveGameSeq,ReserveCounter;

	protected static Player Players[]=new Player[2];
	protected static C3DObj Court=new C3DObj();
	protected static C3DObj Wall=new C3DObj();
	protected static C3DObj Net=new C3DObj();
	protected static C3DObj WallMan=new C3DObj();
	protected static C3DObj Logo=new C3DObj();

	protected static int VsPersonNo=0; 

	protected Image SprMark[]=new Image[30];
	
	/**
	 * Server is the serving side; ServeLR is 1 or -1 for the serving half, flipped after each
	 * point.
	 */
	protected static int Server=0,ServeLR=1;
	protected static int bt5_count=0;
	protected static int GameS=0;
	protected static int Score[]=new int[2];
	protected static int OldScore[]=new int[2];
	protected static int GameScore[]=new int[2];
	/**
	 * GameMark[game][side] holds 1 for a won game, -1 for not played and -2 for the third game
	 * when it is not needed.
	 */
	protected static byte GameMark[][]=new byte[3][2];
	protected static int WinSide=0;
	protected static int GetPointSide=0;

	protected static int ReplayBuf[][];
	/**
	 * ReplayP counts recorded frames since the last serve; the slot is ReplayP % 100.
	 */
	protected static int ReplayP=0;
	protected static int ReplayCounter=0;
	protected static int ReplayStart=0;
	protected static int ReplayEnd=0;
	/**
	 * Frame counter that stops during pause, reset with Counter on most state changes.
	 */
	protected static int RemainCounter = 0;

	/**
	 * CallNo1 and CallNo2 are CallSpriteTable rows or -1 for no call; GameView selects the camera
	 * setup.
	 */
	protected static int CallNo1=-1,CallNo2=-1,GameView=0;
	protected static int ReplayCam=0;

	protected static int GameEndCur=0;

	protected static int TournamentMatch;
	protected static int NumTrainShot;

	/**
	 * One row per opponent: five stats (0..10), a cell index, and model, pattern and four palette
	 * numbers in columns 6 to 11.
	 */
	protected static byte Com_Param[][];
	protected static String Com_Name[][];

	/**
	 * Frames counted at the end of a mode 4 match before returning to the menus.
	 */
	static int bi_doki_Counter=0;
	static boolean GS_INTRO;
	static boolean onLang=false;
	
	/**
	 * x, y, width and height of each call sprite in Spr[9]; rows 1, 2 and 7 are used by the rally
	 * and 0, 3, 4, 5 and 6 by the later calls.
	 */
	private static short[][] CallSpriteTable={
	  //  x  y  w  h
		{ 0, 0,220,35},
		{ 0,35,220,35},
		{ 0,70,220,35},
		{ 0,105,220,35},
		{ 0,140,220,35},
		{ 0,175,110,35},
		{110,175,110,35},
		{ 0,210,106,35},
	};
	/**
	 * Motion file names, requested in this order into slots 0 to 18.
	 */
	static String AllMotionFiles[]={"stand","st","run","runl","runr","runb","shotl","shotr",
	"shotu","shotul","shotur","shotdl","shotdr","jumpl","jumpr",
	"sv_stand","sv_catch","sv_shot","guts1"};

	static Vector3D BA_Speed=new Vector3D();
	static Vector3D BA_AngSpeed=new Vector3D();
	static Vector3D BA_AimPos=new Vector3D();
	static int BA_AimTime=0;
	/**
	 * Only the sign of BA_Owner is used in the scoring and replay camera here.
	 */
	static int BA_Owner=0;
	static int BA_ReturnType=0;
	/**
	 * -1 means the ball flies free; otherwise it is the index of the player holding it.
	 */
	static int BA_Attach=-1;
	/**
	 * Gravity subtracted from the vertical speed every physics step.
	 */
	static int BA_G=100;
	static int BA_Bound=0;
	static int BA_V=0;
	static int BA_ShotC=0;
	static int BA_ShotTime=0;
	static boolean BA_OldBound=false;
	
	/**
	 * 100 predicted steps of four shorts: x, y, z and the low-and-in-play flag.
	 */
	static short BallPre[]=new short[400];
	static int BallPreP=0;
	/**
	 * BallPreS is the oldest kept entry; when the write pointer reaches it, the oldest entry is
	 * dropped.
	 */
	static int BallPreS=0;
	static int BallPreBound=0;
	static Vector3D BallPrePos = new Vector3D();
	static Vector3D BallPreSpeed = new Vector3D();
	
	static Figure BA_ShadowFig;
	static boolean BA_OutShotFlag=false;
	/**
	 * 1 on frames with a new bounce, copied into replay column 13.
	 */
	static int BA_Stat;
	static C3DObj Ball;

	public static String HowTo[][];
	public static int HowToLines[];
	
	protected static Game gGame;
	protected static byte NextSkill[]=new byte[5];
	long Synct0,Synct1,Synct2=0;
	
	/**
	 * Guards run_paint against a second call while one frame is still being built.
	 */
	protected static boolean run_paintf=false;
	
	static int InitBGMode=0;

    String TopComment;
    static int ExplainCounter;
    static int TopCommentCounter;
    
	/**
	 * Horizontal (4) and vertical (8) wobble steps for the congratulation letters.
	 */
	byte CongraSwX[]={-1, 0,1, 0};
	byte CongraSwY[]={-2,-1,0, 1, 2, 1, 0,-1};
	/**
	 * Per language, each letter's x, y and width in Spr[9]; widths add up to centre the word.
	 */
	int CongraSpr_Letter[][][]={
			{
				{106,211,14},
				{119,211,14},
				{132,211,14},
				{145,211,14},
				{158,211,14},
				{106,226,14},
				{119,226,14},
				{132,226,14},
				{145,226,14},
				{158,226,14},
				{171,226, 6},
				{184,226, 6},
			},{
				{106,211,14},
				{119,211,14},
				{132,211,14},
				{145,211,14},
				{158,211,14},
				{106,226,14},
				{119,226,14},
				{132,226,14},
				{145,226,14},
				{158,226, 6},
				{171,226, 6},
			}
		};
	/**
	 * Letter indexes into CongraSpr_Letter for each language; the lengths also set the blink
	 * cycle.
	 */
	int CongraSpr_String[][]={{0,1,2,3,4,5,6,7,8,5,6,10,1,2,9,11},{0,1,2,9,3,9,4,5,4,9,6,7,8,10}};
	
	/**
	 * Free skill points in the skill menu, loaded from SaveData[6].
	 */
	static int GetPoint=0;
	
	// カーソル
	int CurX[]=new int[32];
	/**
	 * Cursor row per MenuArgs index; CurX and CurScrY hold columns and scroll.
	 */
	int CurY[]=new int[32];
	int CurScrY[]=new int[32];
	int MenuSubMode=0;
	
	// レーダーチャートの頂点 (中心と5軸)
	int RaderGeo[][]={
			{ 58,58 },
			{ 58,13 },
			{101,44 },
			{ 85,95 },
			{ 31,95 },
			{ 15,44 },
		};
	
	
	/**
	 * Maps a menu number to its MenuArgs index; from 13 on each menu maps one index higher, so
	 * MenuArgs index 13 is never reached.
	 */
	byte MpToMnTable[]={
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			14,
			15,
			16,
			17,
			18,
			19,
			20,
			21,
			22,
			23,
			24,
			25,
			26,
			27,
			28,
			29,
			30,
		};
	
	/**
	 * Set each frame by run_paint and cleared after paint_menu_bt draws the background once.
	 */
	static boolean menu_bt_bg=true;

	/**
	 * Last error window shown and how many frames it has stayed, used to ignore keys for the first
	 * 4 frames.
	 */
	static int bt_error_wb=0;
	static int bt_error_wt=0;
	
	
	/**
	 * Frames since the current slide started.
	 */
	static int MenuMoveCounter=0;
	/**
	 * NowMenu is shown, NextMenu is the target; MenuMoveNow is the active slide direction and
	 * MenuMoveNowReq the direction for the next slide.
	 */
	static int NowMenu=0,NextMenu=0,MenuMoveNow=0,MenuMoveNowReq=0;
	/**
	 * True for the first paint of a newly shown menu, passed as flag2 so it can set its cursors.
	 */
	static boolean FirstPaint=true;

	/**
	 * Score texts by points: 0, 15, 30, 40 and Adv., plus the separator and the right-side
	 * advantage text used for layout.
	 */
	public static final String PaintTV_PointTbl[]={" 0","15","30","40","Adv.","-","-Adv."};
	public static Image PaintTV_BG=null;

	/**
	 * Per slot (0 outgoing, 1 incoming): base offset, direction, in or out sign, and the pivot row
	 * used by MMB.
	 */
	int MenuMove[]=new int[2];
	int MenuMoveDir[]=new int[2];
	int MenuMoveIn[]=new int[2];
	int MenuPullNo[]=new int[2];

	// {{{戻り先, Y, 種別, 文字列...}, {見出し...}}, {{動作, 文字列, 説明}...}}
	static int MenuArgs[][][][]={
		{{{-1,140},{0}},
		 {{513,1,2},{515,3,4},{516,5,6},{526,7,8},{4096,9,10}}},
		{{{0,90},{11}},
		 {{527,12,13},{514,14,15},{529,22,52},{517,16,17},{1030,18,19}}},
		{{{1,0},{0}},
		 {{0,0,24},{0,0,26},{0,0,28},{0,0,30},{0,0,32}}},
		{{{0,0}}},
		{{{0,90},{33}},
		 {{518,34,35},{519,36,36},{520,38,39},{521,40,41}}},
		{{{1,0}}},
		{{{4,90},{34}},
		 {{260,47,48},{260,49,50}}},
		{{{4,90},{55}},
		 {{260,47,57},{260,49,59}}},
		{{{4,120},{0,0,62,116}},
		 {{522,64,65},{260,66,67}}},
		{{{4,120},{0,0,70,124}},
		 {{522,64,73},{260,66,67}}},
		{{{4,100},{0,77}},
		 {{512,78,45}}},
		{{{0,160},{0,81,82,83,84}},
		 {{512,78,21}}},
		{{{0,90},{0,0,89,90,91,92}},
		 {{512,78,21}}},
		{{{-1,140}},
		 {{0,95,-1},{1,96,-1}}},
		{{{-1,0}},new int[0][]},
		{{{0,90},{7}},new int[0][]},
		{{{1,90,0,27,117},{11}},
		 {{1031,64,37},{528,66,44}}},
		{{{1,90,0,121,122},{11}},
		 {{1031,64,46},{257,66,53}}},
		{{{1,90},{22}},
		 {{530,23,29},{534,25,31}}},
		{{{17,90,0,56,114},{22}},
		 {{273,88,58}}},
		{{{17,90,0,63},{22}},new int[0][]},
		{{{17,90,0,75,115,118},{54}},
		 {{273,94,58}}},
		{{{17,90,0,87,93},new int[0]},
		 {{539,64,60},{273,66,58}}},
		{{{17,90},{54}},
		 {{535,71,72}}},
		{{{17,90,2},{54}},
		 {{273,88,58}}},
		{{{17,90,0,63},{22}},new int[0][]},
		{{{17,90,0,74,97,98,125},{54}},
		 {{273,88,61}}},
		{{{17,90,0,85,99,110},{54}},
		 {{273,94,61}}},
		{{{17,90,0,68,-1},{54}},
		 {{273,88,61}}},
		{{{17,90,0,79,80}}},
		{{{17,45,0,86,111,112,113}}},
	};
}
