/*
 * Sets up the game when the application starts and loads language text into the game's string
 * tables. The constructor reads application properties into static flags, the language file list
 * and three fonts in C3D. It then builds the Game canvas and one menu entry per language. startApp
 * shows that canvas, pauseApp and destroyApp stop sound, and destroyApp saves when Game.NeedSave
 * is set. LanguageChange fills Game's text tables from the chosen file, then loads Game.Com_Param
 * through ReadCom.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Tennis extends MIDlet {
	static Display	gDisplay;
	Game	GameCanvas;
	public static boolean	ReturnPause = false;
	
	public static int NumOfLanguages;
	public static int NumOfFonts;
	public static String[] LanguageFiles;
	public static String Encode;
    public static int ChineseFont;
    public static boolean ChineseFontFlag = false;
    protected static boolean IsFrench = false;
    protected static boolean IsTaiwan = false;
public static boolean Multiplayer = false;
	
public static boolean TennisOk = false; 
public static boolean semc_2sk_paradigm = false;
	
	public Tennis() {
		gDisplay = Display.getDisplay(this);

semc_2sk_paradigm = false;
// The property match ignores case, so "y" also sets the flag.
if((getAppProperty("SEMC-2SK-PARADIGM").toUpperCase()).equals("Y")){
semc_2sk_paradigm = true;
}

Multiplayer = false;
// Unlike the check above, this match is case-sensitive: only exactly "On" enables it.
if(getAppProperty("Multiplayer").equals("On")){
Multiplayer = true;
}


		if(getAppProperty("Mode").equals("CHINESE")){
			ChineseFont = 1;
		} else {
			ChineseFont = 0;
		}
		Encode = getAppProperty("Encode");
		
		// File names come from properties Txt_File0 up to Txt_File(n-1). IsTaiwan is set if any
		// name contains taiwan.txt and is never cleared here.
		NumOfLanguages = Integer.parseInt(getAppProperty("Languages"));
		LanguageFiles = new String[NumOfLanguages];
		for(int i = 0;i < NumOfLanguages;i++) {
			LanguageFiles[i] = getAppProperty("Txt_File" + i);
			if(LanguageFiles[i].indexOf("taiwan.txt") >= 0) {
				IsTaiwan = true;
			}
		}
				
		int FontStyle = Font.STYLE_BOLD;
		NumOfFonts = Integer.parseInt(getAppProperty("Fonts"));
		// A value of 0, 1 or 2 gives three identical medium fonts; any other value gives small,
		// medium and large.
		switch(NumOfFonts) {
			case 2: {
				C3D.Fonts[0] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
				C3D.Fonts[1] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
				C3D.Fonts[2] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
			} break;
			case 1:
			case 0: {
				C3D.Fonts[0] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
				C3D.Fonts[1] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
				C3D.Fonts[2] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
			} break;
			default: {
				C3D.Fonts[0] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_SMALL);
				C3D.Fonts[1] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_MEDIUM);
				C3D.Fonts[2] = Font.getFont(Font.FACE_MONOSPACE, FontStyle, Font.SIZE_LARGE);
			} break;
		}
		for(int i = 0;i < C3D.Fonts.length;i++)
			C3D.FontHeights[i] = C3D.Fonts[i].getHeight();
		
		GameCanvas = new Game(this);
		Game.BtNew();
		
		// Language i gets the row {256, 100+2i, 101+2i}, so language 2 gets {256, 104, 105}.
		Game.MenuArgs[15][1] = new int[NumOfLanguages][3];
		for(int i = 0;i < NumOfLanguages;i++) {
			Game.MenuArgs[15][1][i][0] = 256;
			Game.MenuArgs[15][1][i][1] = 100 + i * 2;
			Game.MenuArgs[15][1][i][2] = 101 + i * 2;
		}
		
// Set last, so it is true only if every step above finished without throwing.
TennisOk = true;
	}
	
	public void startApp() {
		gDisplay.setCurrent(GameCanvas);

		// ReturnPause is cleared on resume only when GamePlayMode is 3; in other modes it stays
		// set after a pause.
		if(ReturnPause && Game.GamePlayMode == 3) {
			ReturnPause = false;
		}
	}

	public void pauseApp() {
		SndMgr.AllSoundStop();
		ReturnPause = true;
	}

	public void destroyApp(boolean unconditional) {
		SndMgr.AllSoundStop();
		gDisplay.vibrate(0);
		if(Game.NeedSave) GameCanvas.Save();
		Game.BtExit();
		Game.InComingCall = -1;
	}

	public void Exit() {
		ExitCore();
	}
	
	public void ExitCore() {
		destroyApp(true);
		notifyDestroyed();
	}
	
	/**
	 * Skips a 4-byte int, reads a short row count, then fills that many 12-byte rows. Any
	 * exception, such as a missing resource or a short file, returns false.
	 */
	public boolean ReadCom(String Filename) {
		DataInputStream Dis = null;
		try {
			Dis = new DataInputStream(getClass().getResourceAsStream(Filename));
			Dis.readInt();
			short Count = Dis.readShort();
			Game.Com_Param = new byte[Count][12];
			for(int i = 0;i < Count;i++)
				for(int j = 0;j < 12;j++)
					Game.Com_Param[i][j] = Dis.readByte();
		} catch (Throwable e) { return false; }
		finally { try { Dis.close(); } catch (Throwable e) {} }
		return true;
	}
	
	public void LanguageChange(int LangNum) {
        // ChineseFontFlag needs Chinese mode and language 0; IsFrench needs non-Chinese mode and
        // language 1.
        if(ChineseFont != 0 && LangNum == 0) {
        	ChineseFontFlag = true;
        } else {
        	ChineseFontFlag = false;
        }
        if(ChineseFont == 0 && LangNum == 1) {
        	IsFrench = true;
        } else {
        	IsFrench = false;
        }
		
		int Section = 0;
		int Count = 0;
		
		InputStream Is = getClass().getResourceAsStream(LanguageFiles[LangNum]);
		// The tables are rebuilt on every call, so entries the file does not supply stay null.
		Game.PrStr = new String[59];
		Game.MenuStr = new String[127];
		Game.Com_Name = new String[30][];
		for(int i = 0;i < 30;i++)
			Game.Com_Name[i] = new String[2];
		
		try {
			byte[] Content = C3D.ISRead(Is,0);
			int Start = 0,Pos = 0;
			// Each line ends with CR LF; the byte before the LF is dropped
			do {
				Pos = Start;
				while(Pos < Content.length) {
					if(Content[Pos] != 0x0A) { Pos++; continue; }
					byte[] Buf = new byte[Pos - Start - 1];
					for(int i = 0;i < Pos - Start - 1;i++) Buf[i] = Content[Start + i];
					String Str = null;
					if(Encode.equals("NONE")) {
						Str = new String(Buf,"ISO8859_1");
					} else {
						Str = new String(Buf,Encode);
					}
					if(Str.startsWith("(NULL)")) Str = "";
					// A line starting with "-----" closes a section: Section moves to the next
					// table and Count restarts at 0. Order is fixed: prompts, menu, computer names,
					// how-to page count, then one section per how-to page.
					if(Str.startsWith("-----")) {
						Section++;
						Count = 0;
					} else {
						switch(Section) {
							case 0 :{
								if(Count < 59) Game.PrStr[Count] = Str; } break;
							case 1 : {
								if(Count < 127) Game.MenuStr[Count] = Str; } break;
							case 2 : {
								if(Count < 60) Game.Com_Name[Count / 2][Count % 2] = Str; } break;
							case 3 : {
								// This section holds one number, the page count; it must come
								// before the page sections, which index HowTo[Section - 4].
								Game.HowTo = new String[Integer.parseInt(Str)][];
								Game.HowToLines = new int[Integer.parseInt(Str)];
								for(int p = 0;p < Game.HowTo.length;p++) {
									Game.HowToLines[p] = 0;
									Game.HowTo[p] = new String[30];
									for(int q = 0;q < Game.HowTo[p].length;q++)
										Game.HowTo[p][q] = new String("");
								}
							}break;
							default: {
								// Section 4 is page 0, so section 5 writes page 1. HowToLines
								// holds the last line index plus one.
								Game.HowTo[Section - 4][Count] = Str;
								Game.HowToLines[Section - 4] = Count + 1;
							}break;
						}
						Count++;
					}
					// Break leaves the inner scan and the outer loop resumes from the new Start.
					// Text after the last LF is never stored, because the scan then reaches the
					// end without a break.
					Start = Pos + 1;
					break;
				}
			} while(Pos < Content.length - 1);
		} catch(Throwable t) {}
		
		// Runs even if reading the text failed, and its result is not checked.
		ReadCom("Cpu.dat");
	}
}
