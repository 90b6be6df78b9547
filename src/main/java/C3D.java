/*
 * Provides the shared base canvas for the game's screens. It holds static state for input, save
 * bytes, loaded resources, particles, the camera and a linked two-device session, and starts a
 * thread that, while InComingCall is 0, snapshots keys every pass and calls the subclass's
 * run_paint. Key events arrive on other threads through keyPressed and commandAction into
 * ClickSwStack under the canvas lock, and KeyCheckForGameCanvas folds them with the polled key
 * states into NowSw, ClickSw and RepeatSw. When an SSsb object exists, BtInput then exchanges
 * these bits with the peer. Resources are loaded by queuing requests with ResGetReq and then
 * calling ResDownLoad, which fills Fig, Tex, Spr, Anm, SndMgr.Phr and Dat and advances LoadingBar
 * for PaintLoadingBar.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Subclasses supply run_paint. Every field is static, so constructing any subclass resets state
 * that all screens share.
 */
abstract class C3D extends GameCanvas implements CommandListener
{


	protected static Tennis Parent;
	protected static Graphics3D g3;
	protected static int Width;
	protected static int Height;
	
	/**
	 * Reset by the constructor; in this class only Counter is read, by PaintLoadingBar as Counter
	 * % 4 to pick the ball frame.
	 */
	public static int Seq = 0;
	public static int FrameSeq = 0;
	public static int Counter = 0;
	protected static boolean SeqWait = false;

	
	/**
	 * Load may replace this array with the stored record. Byte 0 goes to LanguageChange, byte 2
	 * equal to 1 enables VibrationOn, and bytes 3 and 7 are written by TimeLockTournamentCheck.
	 */
	static byte[] SaveData = new byte[128];
	/**
	 * Set by SetSaveData only when a byte actually changes, and by the constructor when no record
	 * could be loaded.
	 */
	static boolean NeedSave = false;

	
	/**
	 * Scratch objects created once in the constructor so per-frame code can reuse them instead of
	 * allocating.
	 */
	protected static CMat[] TmpMat = new CMat[ 10 ];
	protected static Vector3D[] TmpV = new Vector3D[ 10 ];

	
	static String[] PrStr;

	
	static String[] MenuStr;
	
	static Random Rnd = new Random();

	static Font[] Fonts = new Font[ 3 ];
	static int[] FontHeights = new int[ 3 ];
	static boolean ForceExit = false;
	static int[] Normals = { 0, 0, 1 };
	static int[] Colors = { 0, 0, 255 };
	
	/**
	 * 0 lets the main loop poll and paint, a positive value makes it idle, and a negative value
	 * ends the loop, which then stores -2.
	 */
	public static int InComingCall = 0;


	static boolean pauseFlag0 = false, pauseFlag1 = false, pauseFlag2 = false;


	/**
	 * Read by PaintLoadingBar as a percentage; ResDownLoad writes values between its from and to
	 * arguments.
	 */
	static int LoadingBar = 0;
	/**
	 * Ball height and velocity, shared by PaintBallMark and PaintLoadingBar, so the two animations
	 * continue from each other's last state.
	 */
	static int LoadingBar_BallS = 0;
	static int LoadingBar_BallV = 10;
	/**
	 * X offsets of the 13-pixel-wide frames inside the Spr[2] strip; the fourth entry repeats the
	 * middle frame.
	 */
	static int[] LoadingBar_BallTable = { 0, 13, 26, 13 };
	static int BallMarkCounter = 0;
	static int BallMarkBallX = 13;


	/**
	 * Capacity of 200 particles; PerV holds x, y, z and PerS the per-axis speeds, three ints per
	 * particle at index i * 3.
	 */
	static boolean Per[] = new boolean[200];
	static int PerV[] = new int[600];
	static int PerS[] = new int[600];
	static int PerticlePat;
	static int EffectiveNumPerticle = 0;
	static int NumPerticle = 0;
	/**
	 * Rows are picked by PerticlePat % 4 and passed to renderPrimitives as the per-primitive
	 * texture parameters.
	 */
	static int PerT[][] = {
		{ 40, 40, 0, 180, 0, 195, 15, 0 },
		{ 20, 20, 0, 180, 0, 195, 15, 0 },
		{ 20, 20, 0, 160, 0, 175, 15, 0 },
		{ 100, 100, 0, 160, 0, 175, 15, 0 },
	};

	/**
	 * Resource slots indexed by the array number given to ResGetReq; ResRelease clears them all.
	 */
	protected static Figure Fig[] = new Figure[10];

	protected static Texture Tex[] = new Texture[5];

	protected static Image Spr[] = new Image[17];

	protected static ActionTable Anm[] = new ActionTable[19];

	protected static byte[][] Dat = new byte[11][];


	/**
	 * Parallel arrays forming a 60-slot request queue; DLReqBufP is the next free slot and
	 * NowNumRequests the count still pending.
	 */
	private static int NowNumRequests = 0;
	public static int DLReqBufP = 0;
	private static byte[] DLReqBuf_Type = new byte[60];
	private static short[] DLReqBuf_ArrayNo = new short[60];
	private static String[] DLReqBuf_Name = new String[60];
	private static byte[] DLReqBuf_Geo = new byte[60];
	private static byte[] DLReqBuf_Arg0 = new byte[60];


	/**
	 * Read by GetAngle at index (x * 256) / y, which GetAngle keeps at or below 256.
	 */
	static short[] AtanTbl = { 1, 3, 6, 8, 11, 14, 16, 19, 21, 24, 26, 29, 31, 34, 36, 39, 41, 44, 47,
			49, 52, 54, 57, 59, 62, 64, 67, 69, 72, 74, 77, 79, 82, 84, 87, 89, 92, 94, 97, 99, 102, 104,
			107, 109, 112, 114, 117, 119, 122, 124, 126, 129, 131, 134, 136, 139, 141, 144, 146, 148,
			151, 153, 156, 158, 160, 163, 165, 168, 170, 172, 175, 177, 179, 182, 184, 186, 189, 191,
			193, 196, 198, 200, 203, 205, 207, 210, 212, 214, 216, 219, 221, 223, 226, 228, 230, 232,
			234, 237, 239, 241, 243, 246, 248, 250, 252, 254, 257, 259, 261, 263, 265, 267, 269, 272,
			274, 276, 278, 280, 282, 284, 286, 288, 290, 293, 295, 297, 299, 301, 303, 305, 307, 309,
			311, 313, 315, 317, 319, 321, 323, 325, 327, 329, 331, 333, 334, 336, 338, 340, 342, 344,
			346, 348, 350, 352, 353, 355, 357, 359, 361, 363, 365, 366, 368, 370, 372, 374, 375, 377,
			379, 381, 383, 384, 386, 388, 390, 391, 393, 395, 396, 398, 400, 402, 403, 405, 407, 408,
			410, 412, 413, 415, 417, 418, 420, 421, 423, 425, 426, 428, 429, 431, 433, 434, 436, 437,
			439, 440, 442, 444, 445, 447, 448, 450, 451, 453, 454, 456, 457, 459, 460, 462, 463, 464,
			466, 467, 469, 470, 472, 473, 475, 476, 477, 479, 480, 482, 483, 484, 486, 487, 488, 490,
			491, 493, 494, 495, 497, 498, 499, 500, 502, 503, 504, 506, 507, 508, 510, 511, 512, 513, };

	static AffineTrans gCam = new AffineTrans();
	static int CDelta = 1;
	/**
	 * Slot 0 is the current eye, 1 the current target, 2 and 3 their goals from Set_LookAt, 4 the
	 * computed view direction and 5 the fixed up vector.
	 */
	static Vector3D[] CVecs = new Vector3D[ 6 ];


	/**
	 * KeyCom holds the built Commands; Com holds the KeyCom index shown in each of two positions,
	 * with -1 meaning none.
	 */
	private static Command[] KeyCom = new Command[ 4 ];
	private static int Com[] = new int[ 2 ];
	// PrStr index, command type, priority
	private static int CommandTable[][] = { { 4, Command.BACK, 1 }, { 5, Command.BACK, 1 },
			{ 6, Command.SCREEN, 1 }, { 7, Command.BACK, 1 }, };
	/**
	 * NowSw is the bit set of keys held this pass, NowSwStack last pass's set, ClickSw keys newly
	 * pressed this pass, and ClickSwStack soft-key presses posted by event threads.
	 */
	public static int NowSw = 0;
	public static int NowSwStack = 0;
	public static int RepeatSw = 0;
	public static int ClickSw = 0;
	public static int ClickSwStack = 0;
	public static int OldClickSw = 0;
	public static int KeyRepeatCounter = 0;
	/**
	 * Link-session state; BT_me and BT_other hold the exchanged bit words, and the NowSw/ClickSw
	 * pairs hold keys decoded from them by BtInput.
	 */
	public static int BT_time = 0;
	public static int BT_switch = 0;
	public static int BT_mode = 0;
	public static int BT_me = 0;
	public static int BT_other = 0;
	public static int BT_NowSw = 0;
	public static int BT_ClickSw = 0;
	public static int BT_NowSwB = 0;
	public static int BT_ClickSwB = 0;
	public static int BT_SorC = 0;
	public static SSsb BT_sb = null;
	/**
	 * bt78Time counts down once per pass after a marker word from the peer; bt78Flag is true only
	 * during the pass that received it.
	 */
	static int bt78Time = 0;
	static boolean bt78Flag = false;

	static boolean leftSoftKey = false;
	static boolean rightSoftKey = false;


	/**
	 * Resets the shared state, loads or creates save data, builds the commands and starts the
	 * polling thread.
	 */
	C3D( Tennis lParent )
	{
		// Passing true to GameCanvas suppresses key events for game-action keys, so those are read
		// only through getKeyStates and keyPressed sees the remaining keys.
		super( true );


		Seq = 0;
		FrameSeq = 0;
		Counter = 0;
		SeqWait = false;
		NeedSave = false;
		ForceExit = false;
		// Starting at 1 keeps the new thread idling until other code sets InComingCall to 0.
		InComingCall = 1;


		g3 = new Graphics3D();


		SndMgr.SoundInit( this );
		
		
		NowSw = NowSwStack = ClickSw = OldClickSw = ClickSwStack = 0;
		RepeatSw = 0;
		clsLeftRightSoftKey();

		pauseFlag0 = pauseFlag1 = pauseFlag2 = false;
		setCommandListener(this);


		Parent = lParent;

		// A fixed layout size is used for all drawing, regardless of the real canvas size.
		Width = 240;
		Height = 266;


		for( int i = 0; i < 6; i++ )
		{
			CVecs[ i ] = new Vector3D();
		}
		// Up vector for gCam.lookAt in CamCalc.
		CVecs[ 5 ].set( 0, 4096, 0 );


		for( int i = 0; i < TmpMat.length; i++ )
			TmpMat[ i ] = new CMat();
		for( int i = 0; i < TmpV.length; i++ )
			TmpV[ i ] = new Vector3D();

		// Defaults are written first so that a failed Load leaves valid values, which are then
		// stored as a new record.
		InitSaveData();
		if( !Load() )
		{
			NeedSave = true;
			Save();
		}
		// Clamps a language index that may come from an older or damaged record.
		if( SaveData[ 0 ] >= Tennis.NumOfLanguages )
			SaveData[ 0 ] = 0;
		lParent.LanguageChange( SaveData[ 0 ] );


		TimeLockTournamentCheck( SaveData[ 4 ] );

		// Build commands from the current PrStr, with both positions left at -1 so no command is
		// shown yet.
		SetCom( -1, -1 );
		ReMakeCommandValue();
		SetCom( -1, -1 );
		
		
		
		setFullScreenMode(true);
		
		
		// main loop: key polling and painting, idles while a call is incoming
		new Thread() {
		
			public void run() {
			// Waits for the midlet to report ready, unless the loop has already been told to end.
			while (!Tennis.TennisOk && (InComingCall >= 0))
				Thread.yield();
			while (InComingCall >= 0) {


				try {


					// Cleared each pass for SSsb to inspect; its meaning lies in that class.
					SSsb.err_timeout_ctrlflag = 0;
					if (InComingCall == 0) {
						// NowSw is rebuilt from scratch by KeyCheckForGameCanvas, so the previous
						// set must be kept first for edge and repeat detection.
						NowSwStack = NowSw;
						NowSw = 0;
						OldClickSw = ClickSw;
						// Takes and clears the soft-key bits atomically, so a press posted by
						// keyPressed or commandAction during this swap is not lost.
						synchronized( C3D.this )
						{
							ClickSw = ClickSwStack;
							ClickSwStack = 0;
						}
						KeyCheckForGameCanvas();
						run_paint();
					} else {
						// While idle in a running link, sends the own status bits with all four
						// direction bits set, the pattern BtInput on the peer treats as a marker
						// rather than input.
						if ((BT_mode != 0) && (BT_switch == 3))
							SSsb.chgData((BT_me & 0x107) | 0x78);
						try {
							Thread.sleep(100 + 1);
						} catch (Throwable e) {
						}
					}
					Thread.yield();
				} catch (Throwable e) {
				}
			}
			InComingCall = -2;
			}
		}.start();
	}


	/**
	 * Turns a soft-key Command into a click bit, 0x20000 for the command in Com[0] and 0x40000 for
	 * Com[1]; if one Command fills both positions, 0x40000 wins.
	 */
	public void commandAction( Command c, Displayable d )
	{
		if( !Tennis.semc_2sk_paradigm )
			return;


		int add = 0;
		if( ( Com[ 0 ] != -1 ) && ( KeyCom[ Com[ 0 ] ] == c ) )
			add = 0x20000;
		if( ( Com[ 1 ] != -1 ) && ( KeyCom[ Com[ 1 ] ] == c ) )
			add = 0x40000;


		// Locks on the canvas, the same monitor the polling thread uses when it swaps
		// ClickSwStack.
		synchronized( this )
		{
			ClickSwStack |= add;
		}
	}


	abstract void run_paint();


	/**
	 * Returns true only when hour is 0 to 5 and differs from byte 3. Byte 3 is written directly,
	 * while byte 7 goes through SetSaveData, so only the latter marks NeedSave.
	 */
	boolean TimeLockTournamentCheck( int hour )
	{
		if( hour > 5 )
			return false;

		if( hour != SaveData[ 3 ] )
		{
			SaveData[ 3 ] = (byte) hour;
			SetSaveData( 7, hour );
			return true;
		}
		return false;
	}


	/**
	 * Draws a centred box with the message and two choices, PrStr[2] and PrStr[3]; curs 0 draws
	 * PrStr[2] in white outline and PrStr[3] in grey, any other value the reverse.
	 */
	void PaintYesNoWindow( Graphics g, String str, int curs )
	{
		int w, h;
		int x, y;
		int strw;
		int teiblank = 16;
		int selw = 32;


		strw = Fonts[ 0 ].stringWidth( str );
		w = strw + 10;
		// Width is text plus 10, at least 100 and at most Width - 2; a 150-pixel text gives a
		// 160-pixel box.
		if( w <= 100 )
			w = 100;
		else if( w > Width - 2 )
			w = Width - 2;


		h = 51;


		x = ( Width - w ) / 2;
		y = ( Height - h ) / 2;
		Game.PaintTV_Draw( g, x, y, w, h );


		g.setClip( 0, 0, Width, Height );
		g.setColor( 0x00ffffff );
		g.drawRect( x, y, w, h );
		// Moves the text up by twice Tennis.ChineseFont pixels.
		y -= 2 * Tennis.ChineseFont;


		PaintBold( g, str, x + ( w - strw ) / 2, y + 7, 0, 0x00000000, 0x00ffffff, 157 );
		// Choices sit in a 100-pixel block centred in the box, 16 pixels in, with the second
		// choice 48 pixels after the first.
		x += ( w - 100 ) / 2;
		x += teiblank;
		if( curs == 0 )
		{
			PaintBold( g, PrStr[ 2 ], x, y + 27, 0, 0x00000000, 0x00ffffff, 157 );
			PaintBold( g, PrStr[ 3 ], x + selw + 16, y + 27, 0, 0x00000000, 0x00888888,
					157 );
		} else
		{
			PaintBold( g, PrStr[ 2 ], x, y + 27, 0, 0x00000000, 0x00888888, 157 );
			PaintBold( g, PrStr[ 3 ], x + selw + 16, y + 27, 0, 0x00000000, 0x00ffffff,
					157 );
		}
	}


	/**
	 * Writes defaults for bytes 1 to 12 and 22 to 51; byte 0 and the other bytes keep their
	 * current values.
	 */
	void InitSaveData()
	{

		SaveData[ 1 ] = 3;

		SaveData[ 2 ] = 0;

		SaveData[ 3 ] = 0;

		SaveData[ 4 ] = 0;

		SaveData[ 5 ] = 0;

		SaveData[ 6 ] = 10;


		SaveData[ 7 ] = (byte)0xff;

		for( int i = 0; i < 5; i++ )
			SaveData[ 8 + i ] = 0;

		for( int i = 22; i < 52; i++ )
			SaveData[ i ] = 0;
	}


	/**
	 * Only a real change sets NeedSave, so repeated writes of the same value cause no store write.
	 */
	void SetSaveData( int IdNo, int val )
	{
		if( SaveData[ IdNo ] != val )
		{
			SaveData[ IdNo ] = (byte) val;
			NeedSave = true;
		}
	}


	/**
	 * Keeps a single record: adds it when the store is empty, otherwise overwrites record 1.
	 * Errors are swallowed, and NeedSave is not cleared here.
	 */
	void Save()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( "SAVE", true );
			if( rs.getNumRecords() == 0 )
				rs.addRecord( SaveData, 0, SaveData.length );
			else
				rs.setRecord( 1, SaveData, 0, SaveData.length );
		} catch( Throwable e )
		{
		} finally
		{
			try {
				if( rs != null )
					rs.closeRecordStore();
			} catch( Throwable e )
			{
			}
		}
	}


	/**
	 * Returns true only if record 1 was read and the store closed without error; any failure
	 * leaves SaveData as it was.
	 */
	boolean Load()
	{
		byte[] dat = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( "SAVE", true );
			dat = rs.getRecord( 1 );
		} catch( Throwable e )
		{
		} finally
		{
			try {
				if( rs != null )
					rs.closeRecordStore();
			} catch( Throwable e )
			{
				dat = null;
			}
		}
		if( dat != null )
		{
			// The record array replaces SaveData, so its length is whatever was stored.
			SaveData = dat;
			return true;
		} else
			return false;
	}


	/**
	 * Moves BallMarkBallX by -1, 0 or +1 and pulls it back inside 12 to 15; from 12 a step to 11
	 * becomes 13, and from 15 a step to 16 becomes 14.
	 */
	protected void ChgBallMarkBallX()
	{
		int r = BallMarkBallX + Rnd2( 3, -1 );
		if( r < 12 )
			r = 13;
		else if( r > 15 )
			r = 14;
		BallMarkBallX = r;
	}


	/**
	 * Animates a 13-pixel ball bouncing between y and y + r - 13, horizontally at cx -
	 * BallMarkBallX, drawing one clipped frame of the Spr[2] strip.
	 */
	protected void PaintBallMark( Graphics g, int cx, int y, int r )
	{
		int bx, by;
		int lim;

		lim = r - 13;

		// Speed grows by one each pass in its current direction. Hitting the bottom limit reverses
		// it to -1, and passing zero stops it at 0, from where it restarts downward.
		LoadingBar_BallS += LoadingBar_BallV;
		LoadingBar_BallV += ( LoadingBar_BallV >= 0 ) ? 1 : -1;

		if( LoadingBar_BallS < 0 )
		{
			LoadingBar_BallS = 0;
			LoadingBar_BallV = 0;
			ChgBallMarkBallX();
		} else
		{
			if( LoadingBar_BallS > lim )
			{
				LoadingBar_BallS = lim;
				LoadingBar_BallV = -1;
				ChgBallMarkBallX();
			}
		}
		by = y + LoadingBar_BallS;
		bx = cx - BallMarkBallX;


		// Each frame shows for two calls; the counter wraps after 8 calls, cycling table entries 0
		// to 3.
		if( BallMarkCounter >> 1 >= 4 )
			BallMarkCounter = 0;
		g.setClip( bx, by, 13, 13 );
		g.drawImage( Spr[ 2 ], bx - LoadingBar_BallTable[ BallMarkCounter >> 1 ], by, Graphics.TOP | Graphics.LEFT );
		g.setClip( 0, 0, Width, Height );
		BallMarkCounter++;
	}


	/**
	 * Draws the progress bar, the PrStr[58] caption and a small bouncing ball above the bar.
	 */
	protected void PaintLoadingBar( Graphics g )
	{
		int x, y, w;
		int wx;
		int py, ty;


		x = ( Width - Spr[ 0 ].getWidth() ) / 2;
		y = Height * 4 / 5;

		g.drawImage( Spr[ 0 ], x, y, Graphics.TOP | Graphics.LEFT );
		w = 94;
		// wx is the empty part of the 94-pixel bar. At LoadingBar 25, wx is 70 and the
		// right-anchored fill image ends at x + 28, so 24 pixels show inside the clip.
		wx = w * ( 100 - LoadingBar ) / 100;
		g.setClip( x + 4, y + 3, w, 4 );
		g.drawImage( Spr[ 1 ], x + 4 + w - wx, y + 3, Graphics.TOP | Graphics.RIGHT );

		g.setClip( 0, 0, Width, Height );

		g.setColor( 0 );
		String str = PrStr[ 58 ];
		g.setFont( Fonts[ 0 ] );
		g.drawString( str, ( Width - Fonts[ 0 ].stringWidth( str ) ) / 2, y + 16, Graphics.TOP | Graphics.LEFT );


		y -= 20;
		// The ball loses one unit of speed per pass; on hitting the ground it rebounds with 80% of
		// its speed, so -10 becomes 8.
		LoadingBar_BallS += LoadingBar_BallV;
		LoadingBar_BallV = LoadingBar_BallV - 1;
		if( LoadingBar_BallS < 0 )
		{
			LoadingBar_BallS = 0;
			LoadingBar_BallV = LoadingBar_BallV * -80 / 100;
		}
		g.setClip( 100, y, 13, 13 );
		// The cell beside the ball is chosen by height, cell 0 up to 19, cell 1 up to 39, cell 2
		// above, and taken from the second 13-pixel row of Spr[2].
		py = LoadingBar_BallS / 20;
		if( py > 2 )
			py = 2;

		g.drawImage( Spr[ 2 ], 100 - 13 * py, y - 13, Graphics.TOP | Graphics.LEFT );
		ty = y - LoadingBar_BallS;
		g.setClip( 100, ty, 13, 13 );
		g.drawImage( Spr[ 2 ], 100 - LoadingBar_BallTable[ Counter % 4 ], ty, Graphics.TOP
				| Graphics.LEFT );
		g.setColor( 0 );
		g.setClip( 0, 0, Width, Height );
		g.setFont( Fonts[ 0 ] );
	}

	/**
	 * Stops drawing without clearing the arrays.
	 */
	static void PerticleErace()
	{
		EffectiveNumPerticle = NumPerticle = 0;
	}

	/**
	 * Places num particles at one point with speeds scaled from (sx, sy, sz). With sx 100 and s
	 * 50, the x speed is 50 plus a jitter of -10 to 9; s ranges 0 to 79.
	 */
	static void PerticleStart1( int x, int y, int z, int sx, int sy, int sz, int pat, int num )
	{
		int s;

		NumPerticle = num;
		for( int i = 0; i < 200; i++ )
		{
			if( i < num )
			{
				PerV[ i * 3 ] = x;
				PerV[ i * 3 + 1 ] = y;
				PerV[ i * 3 + 2 ] = z;
				s = Rnd2( 80 );
				PerS[ i * 3 ] = ( sx * s / 100 ) + Rnd2( 20, -10 );
				PerS[ i * 3 + 1 ] = ( sy * s / 100 ) + Rnd2( 20, -10 );
				PerS[ i * 3 + 2 ] = ( sz * s / 100 ) + Rnd2( 20, -10 );
				Per[ i ] = true;
			}
		}
		PerticlePat = pat;
		EffectiveNumPerticle = num;
	}

	/**
	 * Draws NumPerticle point sprites from PerV with the Tex[1] texture; pattern 4 and above
	 * choose a different blend flag but reuse the rows of patterns 0 to 3.
	 */
	void PerticlePaint()
	{
		if( EffectiveNumPerticle <= 0 )
			return;
		if( PerticlePat >= 4 )
			g3.renderPrimitives( Tex[ 1 ], 0, 0, C3DObj.Layout, C3DObj.EffectNET,
					0x5000000 | 0x1000 | 0x10 | 8 | 0x20, NumPerticle, PerV, Normals, PerT[ PerticlePat % 4 ],
					Colors );
		else
			g3.renderPrimitives( Tex[ 1 ], 0, 0, C3DObj.Layout, C3DObj.EffectNET,
					0x5000000 | 0x1000 | 0x10 | 8 | 0x40, NumPerticle, PerV, Normals, PerT[ PerticlePat % 4 ],
					Colors );
	}


	/**
	 * Reads entry gno from an archive that starts with 8-byte records of an int offset and an int
	 * length. For gno 2 it skips 16 bytes, reads both ints, then skips offset - 24 bytes and
	 * copies length bytes. The stream is always closed.
	 */
	static byte[] ISCatRead( InputStream is, int gno ) throws Exception
	{
		int tos;
		int len;
		int toslen;
		byte[] res = null;
		try {
			DataInputStream dis = new DataInputStream( is );
			dis.skipBytes( 8 * gno );
			tos = 8 * gno;
			toslen = dis.readInt();
			tos += 4;
			len = dis.readInt();
			tos += 4;
			res = new byte[ len ];
			dis.skipBytes( toslen - tos );
			for( int i = 0; i < len; i++ )
				res[ i ] = dis.readByte();
		} finally
		{
			if( is != null )
				is.close();
		}
		return res;
	}


	/**
	 * Reads 30 images from one resource, a header of 30 pairs of ints whose second value is a byte
	 * length, followed by the image data in order. img must have at least 30 slots, and false is
	 * returned on any error.
	 */
	boolean MarkRead( String name, Image img[] )
	{
		int leng[];
		DataInputStream dis = null;
		boolean res = true;
		try {
			dis = new DataInputStream( getClass().getResourceAsStream( name ) );
			leng = new int[ 30 ];
			for( int i = 0; i < 30; i++ )
			{
				dis.readInt();
				leng[ i ] = dis.readInt();
			}
			for( int i = 0; i < 30; i++ )
			{
				byte[] data;
				data = new byte[ leng[ i ] ];
				dis.readFully( data, 0, leng[ i ] );
				img[ i ] = Image.createImage( data, 0, data.length );
			}
		} catch( Exception ex )
		{
			res = false;
		} finally
		{
			if( dis != null )
			{
				try {
					dis.close();
				} catch( Exception ex )
				{
					res = false;
				}
			}
		}
		return res;
	}


	/**
	 * Drops every resource reference and empties the request queue, so the next ResGetReq starts
	 * at slot 0.
	 */
	protected void ResRelease()
	{
		int i;

		for( i = 0; i < 10; i++ )
			Fig[ i ] = null;
		for( i = 0; i < 5; i++ )
			Tex[ i ] = null;
		for( i = 0; i < 19; i++ )
			Anm[ i ] = null;
		for( i = 0; i < 5; i++ )
			SndMgr.Phr[ i ] = null;
		for( i = 0; i < 17; i++ )
			Spr[ i ] = null;
		NowNumRequests = 0;
		DLReqBufP = 0;
		for( i = 0; i < 60; i++ )
		{
			DLReqBuf_Type[ i ] = 0;
			DLReqBuf_ArrayNo[ i ] = 0;
			DLReqBuf_Name[ i ] = null;
			DLReqBuf_Geo[ i ] = 0;
			DLReqBuf_Arg0[ i ] = 0;
		}
		System.gc();
	}


	/**
	 * Loads every queued request in slot order and moves LoadingBar from from toward to as
	 * requests finish. Any Throwable ends the pass, leaving the rest queued and DLReqBufP
	 * unchanged.
	 */
	protected void ResDownLoad( int from, int to, boolean stopChk )
	{
		byte[] data;
		String exts;
		int i, startNum;
		int limFrom, limTo;

		startNum = NowNumRequests;
		data = null;
		try {
			for( i = 0; i < 60; i++ )
			{
				// With stopChk set, the thread yields between slots and returns at once on
				// ForceExit, keeping unprocessed requests queued.
				if( stopChk && ForceExit )
					return;
				if( stopChk )
					Thread.yield();
				String DLName = "";
				if( DLReqBuf_Type[ i ] != 0 )
				{
					// Only requests with geo 1 get a file name and read data; type decides the
					// extension, and type 7 uses the name as given.
					switch( DLReqBuf_Geo[ i ] )
					{
						case 1 :
							switch( DLReqBuf_Type[ i ] )
							{
								case 1 :
									exts = "mbac";
								break;
								case 2 :
									exts = "bmp";
								break;
								case 3 :
									exts = "png";
								break;
								case 4 :
									exts = "mtra";
								break;
								case 5 :
									exts = "amr";
								break;
								case 6 :
									exts = "mid";
								break;
								default :
									exts = "";
								break;
							}
							DLName = ( exts.equals( "" ) ? DLReqBuf_Name[ i ] : DLReqBuf_Name[ i ]
									+ "." + exts );
							// sounds are read by Phrase below
							if( ( DLReqBuf_Type[ i ] != 5 ) && ( DLReqBuf_Type[ i ] != 6 ) )
								try {

									// A negative arg0 reads the whole file; otherwise arg0 picks
									// an entry inside an archive file.
									if( DLReqBuf_Arg0[ i ] < 0 )
										data = ISRead( getClass().getResourceAsStream( DLName ), 0 );
									else
										data = ISCatRead( getClass().getResourceAsStream( DLName ),
												DLReqBuf_Arg0[ i ] );
								} catch( Throwable e )
								{
								}

						break;
					}
					switch( DLReqBuf_Type[ i ] )
					{
						case 1 :
							Fig[ DLReqBuf_ArrayNo[ i ] ] = new Figure( data );
						break;
						case 2 :
							Tex[ DLReqBuf_ArrayNo[ i ] ] = new Texture( data, true );
						break;
						case 3 :
							Spr[ DLReqBuf_ArrayNo[ i ] ] = Image.createImage( data, 0, data.length );
						break;
						case 4 :
							Anm[ DLReqBuf_ArrayNo[ i ] ] = new ActionTable( data );
						break;
						case 5 :
							SndMgr.Phr[ DLReqBuf_ArrayNo[ i ] ] = new Phrase( DLReqBuf_ArrayNo[ i ],
									getClass().getResourceAsStream( DLName ), "audio/amr" );
						break;
						case 6 :
							SndMgr.Phr[ DLReqBuf_ArrayNo[ i ] ] = new Phrase( DLReqBuf_ArrayNo[ i ],
									getClass().getResourceAsStream( DLName ), "audio/midi" );
						break;
						case 7 :
							Dat[ DLReqBuf_ArrayNo[ i ] ] = data;
						break;

					}
					// Frees the slot and counts it done before the progress step.
					DLReqBuf_Type[ i ] = 0;
					DLReqBuf_ArrayNo[ i ] = -1;
					DLReqBuf_Name[ i ] = "";
					DLReqBuf_Arg0[ i ] = -1;
					DLReqBuf_Geo[ i ] = 0;
					NowNumRequests--;


					limFrom = from;
					limTo = to;
					// Progress is from plus the finished share of the span. With from 0, to 100
					// and four requests, the first finished sets 25 and the last 100; with none
					// queued at the start it jumps straight to to.
					limFrom =
							( ( startNum == 0 ) ? limTo
									: limFrom
											+ ( ( limTo - limFrom ) * ( startNum - NowNumRequests ) )
											/ startNum );
					if( limFrom > limTo )
						limFrom = limTo;
					LoadingBar = limFrom;
				}
			}
			DLReqBufP = 0;
		} catch( Throwable e )
		{
		}
	}


	/**
	 * Appends one request at DLReqBufP. Types: 1 Figure, 2 Texture, 3 Image, 4 ActionTable, 5 and
	 * 6 Phrase, 7 raw bytes into Dat. At most 60 may be queued before ResDownLoad or ResRelease
	 * resets the index.
	 */
	protected boolean ResGetReq( int Type, int gno, String fname, int arg0, int geo )
	{
		DLReqBuf_Type[ DLReqBufP ] = (byte) Type;
		DLReqBuf_ArrayNo[ DLReqBufP ] = (short) gno;
		DLReqBuf_Name[ DLReqBufP ] = fname;
		// arg0 and geo are stored as bytes, so only -128 to 127 survive.
		DLReqBuf_Arg0[ DLReqBufP ] = (byte) arg0;
		DLReqBuf_Geo[ DLReqBufP ] = (byte) geo;
		DLReqBufP++;
		NowNumRequests++;
		return true;
	}


	/**
	 * Skips bs bytes when bs is positive, then reads the rest of the stream in 1 KB chunks; the
	 * stream is closed on every path.
	 */
	static byte[] ISRead( InputStream is, int bs ) throws Exception
	{
		byte[] data = null;
		int c;
		ByteArrayOutputStream out = null;
		try {
			System.gc();
			out = new ByteArrayOutputStream( 1024 );
			if( bs > 0 )
				is.skip( bs );
			byte[] buf = new byte[ 1024 ];
			while( ( c = is.read( buf ) ) > 0 )
				out.write( buf, 0, c );
			System.gc();
			data = out.toByteArray();
			out.close();
			out = null;
			is.close();
			is = null;
		} finally
		{
			if( out != null )
				out.close();
			if( is != null )
				is.close();
		}
		return data;
	}


	/**
	 * Left-pads a non-negative number with zeros to unketa digits: (7, 3) gives 007, and 1234
	 * stays 1234. Negative numbers are returned unpadded.
	 */
	static String pack0str( int zissu, int unketa )
	{
		int keta;
		String str = "";

		if( zissu < 0 )
			return str += "" + zissu;
		keta = 1;
		for( int n = zissu; n >= 10; n /= 10 )
			keta++;
		for( int i = 0; i < unketa - keta; i++ )
			str += "0";
		str += "" + zissu;

		return str;
	}


	/**
	 * Writes value as eight big-endian bytes starting at pos; b2l reads them back.
	 */
	public static void l2b( long value, byte[] buf, int pos )
	{
		buf[ pos + 0 ] = (byte) ( 0xff & ( value >> 56 ) );
		buf[ pos + 1 ] = (byte) ( 0xff & ( value >> 48 ) );
		buf[ pos + 2 ] = (byte) ( 0xff & ( value >> 40 ) );
		buf[ pos + 3 ] = (byte) ( 0xff & ( value >> 32 ) );
		buf[ pos + 4 ] = (byte) ( 0xff & ( value >> 24 ) );
		buf[ pos + 5 ] = (byte) ( 0xff & ( value >> 16 ) );
		buf[ pos + 6 ] = (byte) ( 0xff & ( value >> 8 ) );
		buf[ pos + 7 ] = (byte) ( 0xff & ( value >> 0 ) );
	}


	public static long b2l( byte buf[], int pos )
	{
		return ( (long) ( buf[ pos + 0 ] & 0xff ) << 56 )
				| ( (long) ( buf[ pos + 1 ] & 0xff ) << 48 )
				| ( (long) ( buf[ pos + 2 ] & 0xff ) << 40 )
				| ( (long) ( buf[ pos + 3 ] & 0xff ) << 32 )
				| ( (long) ( buf[ pos + 4 ] & 0xff ) << 24 )
				| ( (long) ( buf[ pos + 5 ] & 0xff ) << 16 )
				| ( (long) ( buf[ pos + 6 ] & 0xff ) << 8 )
				| ( (long) ( buf[ pos + 7 ] & 0xff ) << 0 );
	}


	static int clip( int val, int min, int max )
	{
		if( val < min )
			return min;
		if( val > max )
			return max;
		return val;
	}


	/**
	 * Outside a link this is a random draw from 0 to Max - 1; during a link it returns the
	 * absolute value of Max >> 1 without drawing, so 7 gives 3.
	 */
	static int Rnd( int Max )
	{
		return ( BT_mode == 0 ) ? ( Rnd2( Max ) ) : ( Math.abs( Max >> 1 ) );
	}


	/**
	 * Result is in 0 to Max - 1; Max must be positive, since zero throws ArithmeticException.
	 */
	static int Rnd2( int Max )
	{
		return ( Math.abs( Rnd.nextInt() ) % Max );
	}


	/**
	 * Shifts the range by add; Rnd2(3, -1) yields -1, 0 or 1.
	 */
	static int Rnd2( int Max, int add )
	{
		return ( Rnd2( Max ) + add );
	}


	/**
	 * Computes an angle in steps of 256 per quarter, 4096 for the full turn, by folding the point
	 * into the first octant and reading AtanTbl.
	 */
	static int GetAngle( int x, int y )
	{
		if( x == 0 )
		{
			// On the y axis: non-negative y gives 0 and negative y gives 2048.
			return ( y >= 0 ) ? 0 * 256 : 8 * 256;
		} else
		{
			long r;
			if( x > 0 )
			{
				if( y > 0 )
				{
					// x 100 and y 200 give r 128 and AtanTbl[128]; above 256 the arguments swap
					// and the result is mirrored about 1024, which keeps the index in range.
					r = ( x * 256 ) / y;
					return ( r > 256 ) ? ( 4 * 256 - GetAngle( y, x ) ) : ( AtanTbl[ (int) r ] );
				} else
				{
					// y at or below zero with positive x is the next quarter; for y 0 the
					// recursive call returns 0, giving 1024.
					return ( 4 * 256 + GetAngle( -y, x ) );
				}
			} else
			{
				if( y > 0 )
				{
					return ( 16 * 256 - GetAngle( -x, y ) );
				} else
				{
					return ( 8 * 256 + GetAngle( -x, -y ) );
				}
			}
		}
	}

	/**
	 * Only sets goals and speed; CamCalc moves toward them. delta must be at least 1, since
	 * CamCalc divides by it.
	 */
	void Set_LookAt( int tox, int toy, int toz, int loox, int looy, int looz, int delta )
	{

		CVecs[ 2 ].set( tox, toy, toz );
		CVecs[ 3 ].set( loox, looy, looz );

		CDelta = delta;
	}


	/**
	 * Each call moves eye and target 1/CDelta of the remaining distance and rebuilds gCam. Eye x 0
	 * with goal 100 and delta 4 goes to 25, then 43; integer division stops movement once the gap
	 * is below CDelta.
	 */
	void CamCalc()
	{

		CVecs[ 0 ].x += ( CVecs[ 2 ].x - CVecs[ 0 ].x ) / CDelta;
		CVecs[ 0 ].y += ( CVecs[ 2 ].y - CVecs[ 0 ].y ) / CDelta;
		CVecs[ 0 ].z += ( CVecs[ 2 ].z - CVecs[ 0 ].z ) / CDelta;

		CVecs[ 1 ].x += ( CVecs[ 3 ].x - CVecs[ 1 ].x ) / CDelta;
		CVecs[ 1 ].y += ( CVecs[ 3 ].y - CVecs[ 1 ].y ) / CDelta;
		CVecs[ 1 ].z += ( CVecs[ 3 ].z - CVecs[ 1 ].z ) / CDelta;

		CVecs[ 4 ].set( CVecs[ 1 ].x - CVecs[ 0 ].x, CVecs[ 1 ].y - CVecs[ 0 ].y, CVecs[ 1 ].z
				- CVecs[ 0 ].z );


		gCam.lookAt( CVecs[ 0 ], CVecs[ 4 ], CVecs[ 5 ] );
	}


	/**
	 * Draws text in up to three layers: an optional shadow in color3, a one-pixel outline in
	 * color1 and the body in color2. A negative color3 or color1 skips that layer.
	 */
	static void PaintBold( Graphics g, String str, int dx, int dy, int font, int color2,
			int color1, int color3 )
	{
		g.setFont( Fonts[ font ] );
		// Without the Chinese font flag the shadow sits 2 pixels down-right under the outline.
		if( ( !Tennis.ChineseFontFlag ) && ( color3 >= 0 ) )
		{
			g.setColor( color3 );
			g.drawString( str, dx + 2, dy + 2, Graphics.TOP | Graphics.LEFT );
		}
		if( color1 >= 0 )
		{
			g.setColor( color1 );
			for( int i = -1; i <= 1; i++ )
			{
				for( int j = -1; j <= 1; j++ )
				{
					// Only the four orthogonal neighbours are drawn, skipping diagonals and the
					// centre.
					if( ( ( i == 0 ) || ( j == 0 ) ) && ( ( i != 0 ) || ( j != 0 ) ) )
						g.drawString( str, dx + i, dy + j, Graphics.TOP | Graphics.LEFT );
				}
			}
		}
		// With the Chinese font flag the shadow moves to a 1-pixel offset and appears only when no
		// outline is drawn.
		if( ( Tennis.ChineseFontFlag ) && ( color3 >= 0 ) && ( color1 < 0 ) )
		{
			g.setColor( color3 );
			g.drawString( str, dx + 1, dy + 1, Graphics.TOP | Graphics.LEFT );
		}
		g.setColor( color2 );
		g.drawString( str, dx, dy, Graphics.TOP | Graphics.LEFT );
	}


	/**
	 * Shows a cw by ch cell of Spr[no], taken from (fx, fy), at (x, y); the clip stays set, so
	 * callers must reset it.
	 */
	void ClipPut( Graphics g, int no, int x, int y, int fx, int fy, int cw, int ch )
	{
		g.setClip( x, y, cw, ch );
		g.drawImage( Spr[ no ], x - fx, y - fy, Graphics.TOP | Graphics.LEFT );
	}


	void CenterPutX( Graphics g, Image img, int dy )
	{
		g.drawImage( img, ( Width - img.getWidth() ) / 2, dy, Graphics.LEFT | Graphics.TOP );
	}


	/**
	 * Copies an iwidth by iheight pixel block into an 8-bit BMP byte array at column tx, row ty in
	 * file order. 1078 is the 54-byte header plus a 256-entry palette, and owidth is the row
	 * stride, so it must match the padded row length.
	 */
	void BmpPatWrite( byte[] odata, int owidth, int oheight, byte[] idata, int iwidth, int iheight,
			int tx, int ty )
	{
		int ii, io;

		io = 1078;
		ii = 0;
		io += owidth * ty;

		for( int y = 0; y < iheight; y++ )
		{
			for( int x = 0; x < iwidth; x++ )
				odata[ io + tx + x ] = idata[ ii + x ];
			io += owidth;
			ii += iwidth;
		}
	}


	/**
	 * Copies palNum 3-byte colours into the 4-byte BMP palette entries starting at index nuki; the
	 * fourth byte of each entry is left as it was.
	 */
	void BmpPalWrite( byte[] odata, byte[] idata, int palNum, int nuki )
	{
		int io, ii;
		io = 54 + nuki * 4;
		ii = 0;
		for( int i = 0; i < palNum; i++ )
		{
			odata[ io + 0 ] = idata[ ii + 0 ];
			odata[ io + 1 ] = idata[ ii + 1 ];
			odata[ io + 2 ] = idata[ ii + 2 ];
			ii += 3;
			io += 4;
		}
	}


	/**
	 * Rebuilds every Command from the current PrStr so labels follow a language change.
	 */
	void ReMakeCommandValue()
	{
		for( int i = 0; i < KeyCom.length; i++ )
			KeyCom[ i ] = new Command( PrStr[ CommandTable[ i ][ 0 ] ], CommandTable[ i ][ 1 ],
					CommandTable[ i ][ 2 ] );
	}


	/**
	 * Removes the shown commands, rebuilds them and shows the same positions again, since
	 * removeCommand matches by object and the old objects are being replaced.
	 */
	void ReMakeCommandKey()
	{
		int t1, t2;
		t1 = Com[ 0 ];
		t2 = Com[ 1 ];
		SetCom( -1, -1 );
		ReMakeCommandValue();
		SetCom( t1, t2 );
	}


	/**
	 * Shows KeyCom[c0] and KeyCom[c1] in place of the current pair; -1 leaves a position empty.
	 */
	void SetCom( int c0, int c1 )
	{
		boolean noneOld;


		// Repeating the current pair is a no-op, which avoids flicker from remove and re-add.
		if( ( Com[ 0 ] == c0 ) && ( Com[ 1 ] == c1 ) )
			return;


		noneOld = false;
		for( int i = 1; i >= 0; i-- )
		{
			if( Com[ i ] != -1 )
				noneOld = true;
		}


		if( noneOld )
		{
			for( int i = 1; i >= 0; i-- )
			{
				// Commands are added and removed only under semc_2sk_paradigm; otherwise Com just
				// records which positions are active for keyPressed.
				if( ( Com[ i ] != -1 ) && Tennis.semc_2sk_paradigm )
					removeCommand( KeyCom[ Com[ i ] ] );
			}
		}


		Com[ 0 ] = c0;
		if( ( c0 != -1 ) && Tennis.semc_2sk_paradigm )
			addCommand( KeyCom[ c0 ] );
		Com[ 1 ] = c1;
		if( ( c1 != -1 ) && Tennis.semc_2sk_paradigm )
			addCommand( KeyCom[ c1 ] );
	}


	public static boolean chkComR()
	{
		if( Com[ 0 ] >= 0 )
			return true;
		return false;
	}


	/**
	 * Vibrates for time * 100 milliseconds, only when save byte 2 is 1.
	 */
	public static void VibrationOn( int time )
	{
		if( SaveData[ 2 ] == 1 )
			Tennis.gDisplay.vibrate( time * 100 );
	}


	/**
	 * Resets the link state and, only when Tennis.Multiplayer is set, creates the SSsb object; a
	 * failure there turns Multiplayer off.
	 */
	public static void BtNew()
	{
		BtSub0();
		BT_SorC = 0;
		BT_sb = null;
		if( Tennis.Multiplayer )
			try {
				BT_sb = new SSsb();
			} catch( Throwable e )
			{
				Tennis.Multiplayer = false;
				BT_sb = null;
			}
	}


	public static void BtSub0()
	{
		BT_time = 0;
		BT_switch = 0;
		BT_mode = 0;
		BT_me = 0;
		BT_other = 0;
		BT_NowSw = 0;
		BT_ClickSw = 0;
		BT_NowSwB = 0;
		BT_ClickSwB = 0;
	}


	/**
	 * Ends the session through SSsb and clears the exchanged bits, keeping BT_sb so the link can
	 * be reopened.
	 */
	public static void BtClose()
	{
		if( BT_sb != null )
			SSsb.sube2();
		BtSub0();
	}


	/**
	 * Drops the SSsb object; the getters below then return their empty values.
	 */
	public static void BtExit()
	{
		if( BT_sb != null )
			SSsb.sube();
		BT_sb = null;
	}


	public static void BtYield()
	{
		try {
			Thread.sleep( 60 );
		} catch( Throwable e )
		{
		}
	}


	/**
	 * These getters return -1, 0 or an empty string when no SSsb object exists.
	 */
	public static int BtGetThreadc()
	{
		if( BT_sb == null )
			return -1;
		else
			return SSsb.sb_threadc;
	}


	public static int BtGetThreads()
	{
		if( BT_sb == null )
			return -1;
		else
			return SSsb.sb_threads;
	}


	public static int BtGetOknum()
	{
		if( BT_sb == null )
			return 0;
		else
			return SSsb.oknum;
	}


	/**
	 * True only during an active link on the side whose role value is non-zero.
	 */
	public static boolean BtChkClient()
	{
		if( BT_mode == 0 )
			return false;
		return ( BT_SorC != 0 );
	}


	public static boolean BtAkiList()
	{
		if( BT_sb == null )
			return false;
		return SSsb.akiClist();
	}


	public static void BtChgList()
	{
		if( BT_sb != null )
			SSsb.chgClist();
	}


	public static String BtClist()
	{
		if( BT_sb == null )
			return "";
		else
			return SSsb.sb_clist[ SSsb.sb_clistii ];
	}


	public static String BtClist( int i )
	{
		if( BT_sb == null )
			return "";
		else
			return SSsb.sb_clist[ i ];
	}


	public static void BtSetClistN( int i )
	{
		if( BT_sb != null )
			SSsb.sb_clistii = i;
	}


	public static int BtGetClistN()
	{
		if( BT_sb == null )
			return 0;
		else
			return SSsb.getClistN();
	}


	/**
	 * On a successful device check, sets BT_switch to 1, which BtInput then advances through
	 * setup.
	 */
	public static void BtOpen()
	{
		if( BT_sb != null )
		{
			SSsb.chkDev();
			if( SSsb.ok )
				BT_switch = 1;
		}
	}


	public static void BtSetSorC( int SorC )
	{
		BT_SorC = SorC;
	}


	public void clsLeftRightSoftKey()
	{
		leftSoftKey = rightSoftKey = false;
	}


	/**
	 * Withdraws a pending 0x20000 click that has not yet been moved into ClickSw.
	 */
	public synchronized void clsRightSoftKeyS1()
	{
		ClickSwStack &= ~0x20000;
	}


	/**
	 * Returns the right soft key flag and clears it, so each press is seen once.
	 */
	public boolean chkRightSoftKey()
	{
		if( !rightSoftKey )
			return false;
		rightSoftKey = false;
		return true;
	}


	/**
	 * Runs on the event thread. Key code -6 maps to leftSoftKey or to the Com[1] bit, and -7 to
	 * rightSoftKey plus the Com[0] bit when commands are not drawn by the system.
	 */
	protected synchronized void keyPressed( int keyCode )
	{
		if( keyCode == -6 )
		{
			if( Tennis.semc_2sk_paradigm )
				leftSoftKey = true;
			else if( Com[ 1 ] >= 0 )
				ClickSwStack |= 0x40000;
		} else if( keyCode == -7 )
		{
			rightSoftKey = true;
			if( !Tennis.semc_2sk_paradigm && chkComR() )
				ClickSwStack |= 0x20000;
		} else if( Tennis.semc_2sk_paradigm && ( keyCode == -11 ) )
		{

			rightSoftKey = true;
		}
	}


	/**
	 * Rebuilds NowSw from getKeyStates and sets a ClickSw bit only for keys absent from last
	 * pass's NowSwStack. Each direction sets two bits at once, such as 0x2010 for left.
	 */
	public void KeyCheckForGameCanvas()
	{
		int k = getKeyStates();
		if( ( k & GameCanvas.LEFT_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x2010 ) == 0 )
				ClickSw |= 0x2010;
			NowSw |= 0x2010;
		} else
		{
			NowSw &= ~0x2010;
		}
		if( ( k & GameCanvas.RIGHT_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x4040 ) == 0 )
				ClickSw |= 0x4040;
			NowSw |= 0x4040;
		} else
		{
			NowSw &= ~0x4040;
		}
		if( ( k & GameCanvas.UP_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x1004 ) == 0 )
				ClickSw |= 0x1004;
			NowSw |= 0x1004;
		} else
		{
			NowSw &= ~0x1004;
		}
		if( ( k & GameCanvas.DOWN_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x8100 ) == 0 )
				ClickSw |= 0x8100;
			NowSw |= 0x8100;
		} else
		{
			NowSw &= ~0x8100;
		}
		// The leftSoftKey flag counts as a fire press for one pass and is consumed here.
		if( ( ( k & GameCanvas.FIRE_PRESSED ) != 0 ) || leftSoftKey )
		{
			leftSoftKey = false;
			if( ( NowSwStack & 0x10000 ) == 0 )
				ClickSw |= 0x10000;
			NowSw |= 0x10000;
		} else
		{
			NowSw &= ~0x10000;
		}


		if( ( k & GameCanvas.GAME_A_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x80 ) == 0 )
				ClickSw |= 0x80;
			NowSw |= 0x80;
		} else
		{
			NowSw &= ~0x80;
		}


		if( ( k & GameCanvas.GAME_B_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x200 ) == 0 )
				ClickSw |= 0x200;
			NowSw |= 0x200;
		} else
		{
			NowSw &= ~0x200;
		}


		if( ( k & GameCanvas.GAME_C_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x400 ) == 0 )
				ClickSw |= 0x400;
			NowSw |= 0x400;
		} else
		{
			NowSw &= ~0x400;
		}


		if( ( k & GameCanvas.GAME_D_PRESSED ) != 0 )
		{
			if( ( NowSwStack & 0x800 ) == 0 )
				ClickSw |= 0x800;
			NowSw |= 0x800;
		} else
		{
			NowSw &= ~0x800;
		}


		// a soft key command overrides all other input this frame
		if( ( ClickSw & 0x60000 ) != 0 )
		{
			NowSw &= 0x60000;
			ClickSw &= 0x60000;
		}

		// The count rises only while the same non-empty key set is held; from the ninth identical
		// pass on, RepeatSw equals NowSw every pass.
		if( ( NowSwStack == NowSw ) && ( NowSw != 0 ) )
			KeyRepeatCounter++;
		else
			KeyRepeatCounter = 0;
		RepeatSw = ( KeyRepeatCounter > 7 ) ? ( NowSw ) : ( 0x0 );


		// The marker flag is cleared before BtInput, which may set it again this pass.
		if( bt78Time > 0 )
			bt78Time--;
		bt78Flag = false;


		if( BT_sb != null )
			BtInput();
	}


	/**
	 * Advances session setup through BT_switch, then, once linked, sends the own bit word and
	 * decodes both sides' keys.
	 */
	public static void BtInput()
	{
		if( BT_mode == 0 )
			switch( BT_switch )
			{
				case 1 :
					// Step 1 waits for SSsb.sb_threadc to go negative, starts the session, then
					// goes to 2 on the side with role 0 and 3 on the other.
					if( SSsb.sb_threadc < 0 )
					{
						SSsb.init( BT_SorC == 0 );
						BT_switch = ( BT_SorC == 0 ) ? ( 2 ) : ( 3 );
					}
				break;
				case 2 :
					// Step 2 marks the link active when sb_threads is non-negative and sb_threadc
					// negative, moving to 3.
					if( SSsb.sb_threads >= 0 )
					{
						if( SSsb.sb_threadc < 0 )
						{
							BT_switch++;
							BT_mode = 1;
						}
					}
				break;
				case 4 :
					SSsb.init2();
					BT_switch = 2;
				break;

			}
		if( ( BT_mode != 0 ) && ( BT_switch == 3 ) )

		{
			// Direction bits come from NowSw >> 9, so up 0x1004 becomes 0x08, left 0x10, right
			// 0x20 and down 0x40. Bit 0x80 is set when ClickSw has any of 0x10c20.
			BT_me = ( ( BT_me & 0x107 ) | ( ( ( ClickSw & 0x10c20 ) != 0 ) ? 0x0080
					: 0 ) | ( ( NowSw >> 9 ) & 0x0078 ) );

			// All four directions at once are reserved as the marker pattern, so real input never
			// sends it.
			if( ( BT_me & 0x0078 ) == 0x0078 )
				BT_me &= ~0x0078;


			BT_other = SSsb.chgData( BT_me );

			if( ( BT_other & 0x0078 ) == 0x0078 )
			{
				BT_me &= 0x0107;
				BT_other &= 0x0107;
				bt78Time = 2;
				bt78Flag = true;
			}

			// Key bits are dropped unless both sides have bits 0x1 and 0x2 set and neither has 0x4
			// or 0x100.
			if( !chkBtOkDokiPause() )
			{
				BT_me &= 0x0107;
				BT_other &= 0x0107;
			}

			// On both devices the B pair holds the role-0 side's keys and BT_NowSw the other
			// side's, mirrored by chgData2. The 0x80 bit shifted left by 9 becomes the fire click
			// 0x10000.
			if( BT_SorC == 0 )
			{

				BT_NowSwB = chgData1( BT_me );
				BT_ClickSwB = ( BT_me & 0x0080 ) << 9;

				BT_NowSw = chgData2( BT_other );
				BT_ClickSw = ( BT_other & 0x0080 ) << 9;

			} else
			{

				BT_NowSwB = chgData1( BT_other );
				BT_ClickSwB = ( BT_other & 0x0080 ) << 9;

				BT_NowSw = chgData2( BT_me );
				BT_ClickSw = ( BT_me & 0x0080 ) << 9;
			}
		}
	}


	/**
	 * Bit 0x100 marks an error and 0x4 a pause; either side's word counts.
	 */
	public static boolean chkBtError()
	{
		if( ( ( BT_me & 0x0100 ) != 0 ) || ( ( BT_other & 0x0100 ) != 0 ) )
			return true;
		return false;
	}


	public static boolean chkBtPause()
	{
		if( ( ( BT_me & 0x0004 ) != 0 ) || ( ( BT_other & 0x0004 ) != 0 ) )
			return true;
		return false;
	}


	public static boolean chkBtPauseOther()
	{
		if( ( BT_other & 0x0004 ) != 0 )
			return true;
		return false;
	}


	public static void setBtError()
	{
		BT_me |= 0x0100;
	}

	/**
	 * Masks with 0xff, clearing the error bit and everything above it.
	 */
	public static void clrBtError()
	{
		BT_me &= 0x00ff;
	}

	public static void setBtPause()
	{
		BT_me |= 0x0004;
	}


	public static void clrBtPause()
	{
		BT_me &= 0x01fb;
	}


	public static void setBtDoki()
	{
		BT_me |= 0x0002;
	}


	public static void clrBtDoki()
	{
		BT_me &= 0x01fd;
	}


	public static void setBtOK()
	{
		BT_me |= 0x0001;
	}


	/**
	 * Clears bits 0x1 and 0x2 and restarts BT_time.
	 */
	public static void setBtNG()
	{
		BT_me &= 0x01fc;
		BT_time = 0;
	}


	/**
	 * True only when both words carry bit 0x1 and neither has the pause or error bit.
	 */
	public static boolean chkBtOK()
	{
		if( ( BT_me & 0x0104 ) != 0 )
			return false;
		if( ( BT_other & 0x0104 ) != 0 )
			return false;
		return ( BT_me & BT_other & 0x0001 ) != 0;
	}


	public static boolean chkBtDoki()
	{
		if( ( BT_me & 0x0104 ) != 0 )
			return false;
		if( ( BT_other & 0x0104 ) != 0 )
			return false;
		return ( BT_me & BT_other & 0x0002 ) == 0x0002;
	}


	public static boolean chkBtOkDokiPause()
	{
		if( ( BT_me & 0x0104 ) != 0 )
			return false;
		if( ( BT_other & 0x0104 ) != 0 )
			return false;
		return ( BT_me & BT_other & 0x0003 ) == 0x0003;
	}


	/**
	 * Also true when SSsb reports the device check failed.
	 */
	public static boolean chkBtDevNG()
	{
		if( ( BT_me & 0x0100 ) != 0 )
			return true;
		if( !SSsb.ok )
			return true;
		return false;
	}


	/**
	 * Converts the four direction bits back into NowSw bit pairs in their own orientation.
	 */
	public static int chgData1( int me )
	{
		int data = 0;


		if( ( me & 0x08 ) != 0 )
			data |= 0x1004;


		if( ( me & 0x10 ) != 0 )
			data |= 0x2010;


		if( ( me & 0x20 ) != 0 )
			data |= 0x4040;


		if( ( me & 0x40 ) != 0 )
			data |= 0x8100;


		return data;
	}


	// mirrored mapping for the opposite side of the court
	public static int chgData2( int other )
	{
		int data = 0;


		if( ( other & 0x08 ) != 0 )
			data |= 0x8100;


		if( ( other & 0x10 ) != 0 )
			data |= 0x4040;


		if( ( other & 0x20 ) != 0 )
			data |= 0x2010;


		if( ( other & 0x40 ) != 0 )
			data |= 0x1004;


		return data;
	}
}
