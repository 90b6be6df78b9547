/**
 * サウンド処理クラス
 */
class SndMgr 
{
	/** 音量の設定値 **/
	protected static int itsVolume = 100;
	
	/** 上位クラス **/
	protected static C3D C3DCanvas = null;

	/**
	 * While true, sound 2 is not played; sound 1 and the bgm2 or bgm3 BGM set it, and sounds 3 and
	 * 4 and any other BGM clear it.
	 */
	protected static boolean ctrlSEoutFlag = false;
	
	/**
	 * Slot 0 holds the BGM and slots 1 to 4 the effects; a null slot makes play and stop calls do
	 * nothing.
	 */
	protected static Phrase[] Phr = new Phrase[5];

	/**
	 * サウンド初期化
	 * @param Gameref 
	 */
	public static void SoundInit(C3D Gameref)
	{
		C3DCanvas = Gameref;
		ctrlSEoutFlag = false;
	}

	/** 音量設定
	 * 音量が100以外になる場合はすべてのサウンドを停止します。
	 * @param sMode	 ３＝音量100　それ以外＝消音
	 */
	public static void SetVolume(int sMode)
	{
		int sVol = 0;
		// Only mode 3 gives full volume; any other mode stops every slot and stores 0, for example
		// mode 2 leaves itsVolume at 0.
		if (sMode == 3)
		{
			sVol = 100;
		}
		if (sVol != 100)
		{
			AllSoundStop();
		}
		itsVolume = sVol;
	}

	/**
	 * サウンドを鳴らす(バイブレーション付き)
	 * @param tno 未使用
	 * @param ttune 0=BGM, 1〜4=効果音
	 * @param tcount バイブレーション時間とループ回数
	 * @param tsw バイブレーション条件の切り替え
	 */
	public static void SoundPlayWithVibration(int tno, int ttune, int tcount, int tsw)
	{
		if (Game.GamePlayMode != 3)
		{
			boolean cd = false;
			
			// Offline, vibration follows tsw == 0; in a link session it depends on this side's
			// role, so tsw 0 vibrates only where BT_SorC is 0 and any other tsw only where it is
			// not.
			if (C3D.BT_mode == 0)
			{
				cd = (tsw == 0);
			}
			else if (tsw != 0)
			{
				cd = (C3D.BT_SorC != 0);
			}
			else
			{
				cd = (C3D.BT_SorC == 0);
			}
			
			if (cd)
			{
				C3D.VibrationOn(tcount);
			}
			
			SoundPlay(tno, ttune, tcount);
		}
	}

	
	/**
	 * 効果音再生中の判定 
	 * @param tune 0=BGM, 1〜4=効果音
	 * @return 再生中か
	 */
	public static boolean SoundGetPlayState(int tune)
	{
		boolean result = false;
		if(Phr[tune] != null)
		{
			try
			{
				if(Phr[tune].GetState() == javax.microedition.media.Player.STARTED)
				{
					result = true;
				}
			}
			catch(Throwable err)
			{
			}
		}
		return result;
	}
	
	/**
	 * 音を鳴らす
	 * @param tno 未使用
	 * @param ttune 0=BGM, 1〜4=効果音
	 * @param loop ループ回数
	 */
	public static void SoundPlay(int tno, int ttune, int loop)
	{
		// Nothing plays unless the volume is 100, matching Phrase.Play, which also skips muted
		// sounds.
		if(Phr[ttune] == null || itsVolume != 100)
		{
			return;
		}
		if (ttune == 1)
		{
			ctrlSEoutFlag = true;
		}
		else if (ttune == 3)
		{
			ctrlSEoutFlag = false;
		}
		else if (ttune == 4)
		{
			ctrlSEoutFlag = false;
		}
		
		if (ttune == 2 && ctrlSEoutFlag)
		{
			return;
		}
		
		Phr[ttune].SetVolume(itsVolume);	
		// Play returns false when the player is missing or every start attempt failed.
		if(Phr[ttune].Play(loop))
		{
			return;
		}
		
		if (ttune == 0)
		{
			return;
		}
		SoundStop(ttune);
		
		// 再生に失敗した効果音はリソースを読み直して再生する
		String resName = SoundPlayRes1(ttune);
		// Only effects 1 to 4 have a reload path: the Phrase is closed, its resource requested and
		// downloaded again, and the slot played once more.
		if (resName != null)
		{
			Phr[ttune].Close();
			C3DCanvas.ResGetReq(5, ttune, resName, 1, 1);
			C3DCanvas.ResDownLoad(C3D.LoadingBar, C3D.LoadingBar, false);
			Phr[ttune].SetVolume(itsVolume);
			Phr[ttune].Play(loop);
		}
	}

	public static String SoundPlayRes1(int ttune)
	{
		String result = null;
		if (ttune == 2) 
		{
			result = "s/ball";
		}
		else if (ttune == 3) 
		{
			result = "s/serv_smash";
		}
		else if (ttune == 4) 
		{
			result = "s/paan";
		}
		else if (ttune == 1) 
		{
			result = "s/kansei";
		}
		return result;
	}

	
	/**
	 * 指定した番号のストリームの再生を停止します
	 * @param num
	 */
	public static void SoundStop(int num)
	{
		if(Phr[num] != null)
		{
			Phr[num].Stop();
		}
	}
	
	/**
	 * BGMを停止します。
	 *
	 */
	public static void BGMStop()
	{
		SoundStop(0);
	}

	/**
	 * すべてのサウンドをストップします。
	 *
	 */
	public static void AllSoundStop()
	{
		for (int i = 0; i < 5; i++)
		{
			SoundStop(i);
		}
	}
	

	public static void BGMSet2(int loop)
	{
		SoundPlay(0, 0, loop);
	}

	/**
	 * BGMファイルの変更
	 * @param path BGMファイルパス
	 * @param loop ループ回数
	 */
	public static void BGMSet2(String path, int loop)
	{
		// bgm2 and bgm3 also stop effect 2 and block it until another sound clears the flag.
		if (path.equals("s/bgm2") || path.equals("s/bgm3"))
		{
			ctrlSEoutFlag = true;
			SoundStop(2);
		}
		else
		{
			ctrlSEoutFlag = false;
		}
		
		BGMStop();
		
		// The old BGM player is released before the new path is requested and downloaded, then
		// playback starts again.
		Phr[0].Close();
		C3DCanvas.ResGetReq(6, 0, path, 1, 1);
		C3DCanvas.ResDownLoad(C3D.LoadingBar, C3D.LoadingBar, false);
		
		SoundPlay(0, 0, loop);
	}
}
