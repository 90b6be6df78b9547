/*
 * Manages a Bluetooth serial-port link between a server and a client, with its state in static
 * fields shared by the game and one worker thread. The constructor starts the thread, whose run
 * loop executes commands: init(true) opens a server and waits for a peer, init2 connects to the
 * device chosen from the scan list, and chgClist scans for up to four devices offering the game's
 * service. The DiscoveryListener callbacks fill shared vectors and store completion codes in
 * discType for the polling loops. Once connected, chgData swaps one byte per call, BtYield paces
 * waits and enforces timeouts, and sube3 closes the streams.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/** Bluetooth通信関連 **/
public final class SSsb implements Runnable, DiscoveryListener
{

	/**
	 * chkDev sets this true while the worker is executing a command or when making the device
	 * discoverable succeeds; init also sets it true.
	 */
	public static boolean ok = false;
	/**
	 * Set to 1 when a client connect finds no usable URL; chkDev and init clear it.
	 */
	public static int oknum = 0;
	public static LocalDevice ld = null;
	public static StreamConnectionNotifier notifier = null;
	public static String url;
	public static ServiceRecord record = null;

	public static StreamConnection ssc = null;
	public static InputStream s_i = null;
	public static OutputStream s_o = null;
	public static StreamConnection csc = null;
	public static InputStream c_i = null;
	public static OutputStream c_o = null;

	/**
	 * Selects the server or client order of steps in chgData; set by init.
	 */
	public static boolean bt_server;
	public static SSsb sb_this;
	public static Thread sb_thread;
	/**
	 * Keeps run looping; sube clears it so the thread leaves after its current pass and sets
	 * sb_thread to null.
	 */
	public static boolean sb_threadf;
	/**
	 * Command the worker is executing: 0 server, 1 client connect, 2 device list, -1 idle.
	 */
	public static int sb_threadi;
	/**
	 * Set to -1 when a command is taken and to 0 when one finishes.
	 */
	public static int sb_threads;
	/**
	 * Command mailbox, written under the sb_this lock; -1 means nothing is pending.
	 */
	public static int sb_threadc;

	public static DiscoveryAgent discoveryAgent = null;

	/**
	 * devices holds every inquiry result once; devices2 keeps only those that returned a
	 * connection URL, and sb_clisti indexes into devices2.
	 */
	public static Vector devices = new Vector();
	public static Vector devices2 = new Vector();
	public static Vector records = new Vector();

	/**
	 * -1 while a search runs; the listener callbacks replace it with the inquiry or service-search
	 * completion code.
	 */
	public static int discType;
	public static int[] searchIDs;
	public static UUID[] uuidSet;

	public static int[] attrSet;

	public static String surl;

	public static DataElement base = null;

	/**
	 * Start time in milliseconds of the current chgData exchange, 0 when none; BtYield measures
	 * the timeout from it.
	 */
	public static long time = 0;
	public static long timew = 0;
	/**
	 * Set to 1 by BtYield on a timeout or a pending stop, which makes chgData give up instead of
	 * retrying.
	 */
	public static int err_timeout_flag = 0;

	/**
	 * Number of 5-second periods a blocking read may still be extended before a timeout is
	 * declared; chgData sets 3 around each read.
	 */
	public static int err_timeout_ctrlflag = 0;



	/**
	 * sb_clist holds up to four friendly names, sb_clisti the matching index into devices2 or -1
	 * for an empty slot, and sb_clistii the slot chosen for connecting, or -1.
	 */
	public static int[] sb_clisti = null;
	public static int sb_clistii = -1;
	public static String[] sb_clist = null;


// 機器検索
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
	{
		// A device already in the list is skipped, so repeated reports add it only once.
		if (devices.indexOf(btDevice) == -1)
		{
			devices.addElement(btDevice);
		}
	}

	public void inquiryCompleted(int discType)
	{
		SSsb.discType = discType;
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
	{
		for (int i = 0; i < servRecord.length; i++)
		{
			records.addElement(servRecord[i]);
		}
	}

	public void serviceSearchCompleted(int transID, int respCode)
	{
		discType = respCode;
	}

	/**
	 * Reports readiness in ok: true at once if the worker is executing a command, otherwise true
	 * only if making the device generally discoverable succeeds.
	 */
	static final void chkDev()
	{
		oknum = 0;
		ok = false;
		
		synchronized (sb_this)
		{
			if (sb_threadi >= 0)
			{
				ok = true;
			}
		}
		
		if (ok)
		{
			return;
		}
		
		try
		{
			// If the Bluetooth API class is absent, this throws and ok is left false.
			Class.forName("javax.bluetooth.LocalDevice");
			ok = ld.setDiscoverable(DiscoveryAgent.GIAC);
			discoveryAgent = null;
		}
		catch (Throwable e)
		{
			ok = false;
		}
	}

//コンストラクタ
	SSsb() throws Throwable
	{
		sb_this = this;

		synchronized (sb_this)
		{
		sb_threadc = 0;
		}
		
		sb_threadf = true;
		// The thread starts with sb_threadc at 0, so its first pass resets sb_threadi and
		// sb_threads to -1.
		sb_thread = new Thread(sb_this);
		sb_thread.start();

		ld = null;
		discoveryAgent = null;
		time = 0;

		uuidSet = new UUID[1];

		// The same UUID publishes the server's service and is searched for by clients, so both
		// sides depend on it matching.
		uuidSet[0] = new UUID("F0E0D0C0B0A000908070605040302010", false);

		attrSet = new int[1];

		// This attribute is set on the server's record and requested in every service search.
		attrSet[0] = 0x5736;
		base = new DataElement(DataElement.DATSEQ);

		ld = LocalDevice.getLocalDevice();
	}

/* ******************************************************************************************** 
	接続開始時の初期化
	init 	 = true	サーバー (親）
			 = false	クライアント（子）
	init2	= クライアントのみ	
******************************************************************************************** */
	static final void init(boolean flag)
	{
		// A server sets sb_threadi directly to 0, because posting 0 through sb_threadc would reset
		// the worker instead of starting it; a client follows with init2, which posts command 1.
		bt_server = flag;
		time = 0;
		if (bt_server)
		{
			sb_threadi = 0;
		}
		
		oknum = 0;
		ok = true;

	}

	static final void init2()
	{
		time = 0;
		synchronized (sb_this)
		{
		sb_threadc = 1;
		}
	}
/* ********************************************************************************************
	接続中のデータ転送（ゲーム中の共通処理）
	引数 = 送信データ

	戻り値= 受信データ
		    エラーが起きた場合は０
	引数の0x100ビットが立っている場合は何もせずに０を返します
******************************************************************************************** */
	public static final int chgData(int sendData)
	{
		int retval = 0x0;
		int count;
		int flg = 0;

		err_timeout_flag = 0;
		err_timeout_ctrlflag = 0;
		time = 0;

		if ((sendData & 256) == 0)
		{
			count = 0;

			// Steps 0 to 3 run in order: the server reads the peer's byte and then writes its own,
			// the client writes and then reads, so each call pairs one send with one receive.
			while (flg >= 0)
			{
				err_timeout_ctrlflag = 0;

				try
				{
					switch (flg)
					{
						case 0:
							time = System.currentTimeMillis();
							flg++;
							break;


						case 1:
							if (bt_server)
							{
								// Lets the worker's BtYield extend this blocking read by three
								// 5-second periods before declaring a timeout.
								err_timeout_ctrlflag = 3;
								retval = s_i.read();
								if (retval == -1)
								{
									throw new IOException();
								}
								err_timeout_ctrlflag = 0;
							}
							else
							{
								c_o.write(sendData);
							}

							flg++;
							break;

						case 2:
							if (bt_server)
							{
								s_o.write(sendData);
							}
							else
							{
								c_o.flush();
							}
							flg++;
							break;

						case 3:
							if (bt_server)
							{
								s_o.flush();
							}
							else
							{
								err_timeout_ctrlflag = 3;
								retval = c_i.read();
								if (retval == -1)
								{
									throw new IOException();
								}
								err_timeout_ctrlflag = 0;
							}
							flg++;
							break;

						default:
							flg = -1;
							break;
					}
				}
				catch (Throwable e)
				{
					err_timeout_ctrlflag = 0;
					// 同じ段階を再試行する
					if (count < 8 && err_timeout_flag == 0)
					{
			    		// Eight retries are allowed per call; the ninth failure, or any failure
			    		// after BtYield flagged a timeout, raises the Bluetooth error and returns
			    		// 0.
			    		count++;
					}
					else
					{
						C3D.setBtError();
						retval = 0;
						flg = -1;
					}
				}
			}

		}

		// With time at 0, BtYield stops checking for a timeout between exchanges.
		time = 0;

		return retval;
	}


	/**
	 * Closes everything and ends the worker loop; sube2 also closes everything but keeps the
	 * thread, posting 0 to reset its command state.
	 */
	static final void sube()
	{
		sube3();
		sb_threadf = false;
	}

	static final void sube2()
	{
		sube3();
		
		synchronized (sb_this)
		{
			sb_threadc = 0;
		}
	}

	static final void sube3()
	{
		int flg = 0;

		// Each close is a separate step with its own catch, so one failing close does not stop the
		// later ones.
		while (flg < 7)
		{
			try
			{
				switch (flg)
				{
					case 0: //サーバー
						if (s_i != null)
						{
							s_i.close();
						}
						s_i = null;
						break;

					case 1: //サーバー
						if (s_o != null)
						{
							s_o.close();
						}
						s_o = null;
						break;

					case 2: //サーバー
						if (ssc != null)
						{
							ssc.close();
						}
						ssc = null;
						break;

					case 3: //クライアント
						if (c_i != null)
						{
							c_i.close();
						}
						c_i = null;
						break;

					case 4: //クライアント
						if (c_o != null)
						{
							c_o.close();
						}
						c_o = null;
						break;

					case 5: //クライアント
						if (csc != null)
						{
							csc.close();
						}
						csc = null;
						break;

					case 6: //サーバー
						if (notifier != null)
						{
							notifier.close();
						}
						notifier = null;
						break;

					default:
						break;
				}
			}
			catch (Throwable e)
			{
			}
			flg++;
		}
	}

// スレッド
	public void run()
	{
		
		// Commands arrive through sb_threadc; a value above 0 is moved into sb_threadi, 0 resets
		// sb_threadi and sb_threads to -1, and sb_threadc is reset to -1 so each command runs once.
		while (sb_threadf)
		{
	// コマンドを受け取ってクリアする

			synchronized (sb_this)
			{
			if (sb_threadc == 0)
			{
				sb_threadi = -1;
				sb_threads = -1;
				sb_threadc = -1;
			}
			else if (sb_threadc > 0)
			{
				sb_threadi = sb_threadc;
				sb_threads = -1;
				sb_threadc = -1;
			}
			}

// サーバーの立ち上げ
			if (sb_threadi == 0)
			{
				try
				{
					// マスター
					if (!ld.setDiscoverable(DiscoveryAgent.GIAC))
					{
						throw new Throwable();
					}
					// Opens an SPP server under the shared UUID with the name WTA, asking this
					// side to be master.
					url = "btspp://localhost:" + uuidSet[0].toString() + ";name=WTA;authorize=false;master=true";

					notifier = (StreamConnectionNotifier) Connector.open(url);
					record = ld.getRecord(notifier);
					// Adds the attribute clients search for to the published service record.
					record.setAttributeValue(0x5736, base);
	
					// Blocks until a client connects; meanwhile sb_threadi stays 0, which chkDev
					// reports as ready.
					ssc = notifier.acceptAndOpen();

					s_i = ssc.openInputStream();
					s_o = ssc.openOutputStream();
				}
				catch (Throwable e)
				{
					C3D.setBtError();
				}

				// The command ends here whether it succeeded or not; failures are reported only
				// through C3D.setBtError.
				sb_threadi = -1;
				sb_threads = 0;
			}
			else if (sb_threadi == 1)
			{
				// クライアント
				try
				{
				
					discoveryAgent = ld.getDiscoveryAgent();

					records.removeAllElements();
			
					surl = "";

					// Connects only if a list slot was chosen and holds a device; otherwise surl
					// stays empty and the command fails.
					if (sb_clistii >= 0)
					{
						if (sb_clisti[sb_clistii] >= 0)
						{
							try
							{

								discType = -1;
								int transID = discoveryAgent.searchServices(attrSet, uuidSet, (RemoteDevice)devices2.elementAt(sb_clisti[sb_clistii]), sb_this);
			
								int flg = 0;
			
								// Polls every 240 ms; once more than 32 polls have passed, roughly
								// 8 s, it cancels the search and yields until the listener sets
								// discType.
								while (!BtYield(-1))
								{
									if (discType != -1)
									{
										break;
									}
									if (flg > 32)
									{
										discoveryAgent.cancelServiceSearch(transID);
										while (!BtYield(-3))
										{
											if (discType != -1)
											{
												break;
											}
										}
									}
									++flg;
								}
								// Records from an incomplete or failed search are discarded.
								if (discType != DiscoveryListener.SERVICE_SEARCH_COMPLETED)
								{
									records.removeAllElements();
								}
									
								// Tries records from last to first and keeps the first connection
								// that opens; BtYield(0) aborts when a new command is pending or
								// the thread is stopping.
								for (int i = records.size() - 1; i >= 0; --i)
								{
									
									try
									{
										if (BtYield(0))
										{
											throw new Throwable();
										}

										ServiceRecord tempServiceRec = (ServiceRecord)records.elementAt(i);
										String strUrl = tempServiceRec.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
										
										if (strUrl != null && strUrl.length() > 0)
										{
										
											csc = (StreamConnection)Connector.open(strUrl);
											
											surl = strUrl;
											break;
										}
										
									}
									catch (Throwable e)	{}
						
								}
			
							}
							catch (Throwable e)	{}
			
						}
					}
					// An empty surl means no connection opened, so oknum becomes 1 before the
					// error is raised.
					if (surl.length() <= 0)
					{
						oknum = 1;
						throw new Throwable();
					}

					c_i = csc.openInputStream();
					c_o = csc.openOutputStream();
				}
				catch (Throwable e)
				{
					C3D.setBtError();
				}

				sb_threadi = -1;
				sb_threads = 0;
			}
			else if (sb_threadi == 2)	// 接続先一覧の取得
			{
				// All four slots start empty (-1), so akiClist reports no result until a device is
				// listed.
				sb_clistii = -1;
				sb_clisti = new int[4];
				sb_clist = new String[4];

				for (int i = 0; i < 4; i++)
				{
					sb_clisti[i] = -1;
				}
				devices.removeAllElements();
				devices2.removeAllElements();
			
				try
				{
			
					ld.setDiscoverable(DiscoveryAgent.GIAC);
			
					discoveryAgent = ld.getDiscoveryAgent();

					discType = -1;
					discoveryAgent.startInquiry(DiscoveryAgent.GIAC, sb_this);

					int ffc;
					ffc = 0;
	
					// Polls every 180 ms; past 128 polls, about 23 s, it cancels the inquiry, and
					// stops waiting at once if cancelInquiry reports nothing to cancel.
					while (!BtYield(-2))
					{
	
						if (discType != -1)
						{
							break;
						}
	
						if (ffc > 128)
						{
							if (!discoveryAgent.cancelInquiry(sb_this))
							{
								break;
							}
							while (!BtYield(-3))
							{
								if (discType != -1)
								{
									break;
								}
							}
						}
						++ffc;
					}
	
					if (discType != DiscoveryListener.INQUIRY_COMPLETED)
					{
						devices.removeAllElements();
					}
	
					ffc = 0;
					String device_name;
	
					for (int i = 0; i < devices.size(); i++)
					{
						// After four devices have been examined, the scan stops as soon as at
						// least one is listed.
						if (i >= 4)
						{
							if (ffc > 0)
							{
								break;
							}
						}
	
						device_name = null;
						if (BtYield(0))
						{
							break;

						}
						
						try
						{
							device_name = ((RemoteDevice)devices.elementAt(i)).getFriendlyName(false);
							if (device_name != null && device_name.length() > 0)
							{
								records.removeAllElements();	
								surl = null;
								try
								{
				
									discType = -1;
 									int transID = discoveryAgent.searchServices(attrSet, uuidSet, ((RemoteDevice)devices.elementAt(i)), sb_this);
					
									int flg = 0;
								
									while (!BtYield(-1))
									{
										if (discType != -1)
										{
											break;
										}
										// The per-device search is cancelled after about 25 polls,
										// some 6 s, a shorter limit than the connect path's.
										if (flg > 24)
										{
											discoveryAgent.cancelServiceSearch(transID);
											while (!BtYield(-3))
											{
												if (discType != -1)
												{
													break;
												}
											}
										}
										++flg;
									}
				
									if (discType != DiscoveryListener.SERVICE_SEARCH_COMPLETED)
									{
										records.removeAllElements();
									}
					
									// surl is cleared after each record without a URL, so it ends
									// null unless some record yields one, and the device is then
									// left off the list.
									for (int ii = records.size() - 1; ii >= 0; --ii)
									{
										try
										{						
											ServiceRecord s_rec = (ServiceRecord)records.elementAt(ii);
											surl = s_rec.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
											if (surl != null && surl.length() > 0)
											{
												 break;
											}
										}
										catch (Throwable err){} 
										
										surl = null;
									}
	
								}
								catch (Throwable e)
								{
									surl = null;
								}
							
								if (surl == null)
								{
									device_name = null;
								}
							}
							else
							{
								device_name = null;
							}
						}
						catch (Throwable ble)
						{
							device_name = null;
						}
					
						if (device_name != null)
						{
					
							// The slot number equals the device's index in devices2, because both
							// grow together here.
							devices2.addElement(devices.elementAt(i));
							sb_clist[ffc] = device_name;
							sb_clisti[ffc] = ffc;

							++ffc;
						}

						if (ffc >= 4)
						{
							break;
						}

					}
	
				}
				catch (Throwable e1)
				{
				}
				// The raw inquiry list is dropped; only devices2 is kept for connecting.
				devices.removeAllElements();
		
				sb_threadi = -1;
				sb_threads = 0;
			}

			while (!BtYield(3));
		
		}
		// Reached only after sube clears sb_threadf.
		sb_thread = null;
	}

	/**
	 * A mode below 0 only sleeps (-1: 240 ms, -2: 180 ms, lower: yield) and never reports a stop.
	 * For mode 0 and up, true means the caller should abandon its work because a command is
	 * pending or the thread is stopping.
	 */
	public static boolean BtYield(int mode)
	{
		try
		{
			if (mode < 0)
			{
				if (mode < -2)
				{
					Thread.yield();
				}
				else if (mode < -1)
				{
					Thread.sleep(180);
				}
				else
				{
					Thread.sleep(240);
				}
				return false;
			}
			else if (sb_threadf && sb_threadc < 0)
			{
				if (mode <= 0)
				{
					return false;
				}
				else
				{
					Thread.yield();
					if (sb_threadi < 0)
					{
						if (mode <= 1)
						{
							Thread.sleep(50);
							return false;
						}
						else
						{
							if (!C3D.chkBtError())
							{
								if (mode > 2)
								{
									// With mode 3, used by run's idle loop while chgData runs on
									// another thread, each gap over 5 s either restarts the clock
									// or declares a timeout: an incoming call always restarts it,
									// otherwise one unit of err_timeout_ctrlflag is spent, so with
									// 3 a blocked read survives three extensions, about 20 s,
									// before sube3 closes the streams.
									if (time > 0)
									{
										timew = System.currentTimeMillis();
										// During an incoming call a blocked read gets its full
										// allowance of 3 back.
										if (C3D.InComingCall > 0 && err_timeout_ctrlflag > 0)
										{
											err_timeout_ctrlflag = 3;
										}
										if ((timew - time) > 5000)
										{
											if (C3D.InComingCall > 0)
											{
												time = timew;
											}
											else if (err_timeout_ctrlflag > 0)
											{
												err_timeout_ctrlflag--;
												if (err_timeout_ctrlflag < 0)
												{
													err_timeout_ctrlflag = 0; 
												}
												time = timew;
											}
											else
											{
												err_timeout_flag = 1;
												C3D.setBtError();
												sube3();
											}
										}
									}
								}
								
								Thread.sleep(50);
								return false;
							}
						}
					}
				}
			}

			// Reached when a command is pending, the thread is stopping, the worker is busy with a
			// command, or an error is already set; the flag makes chgData stop retrying.
			err_timeout_flag = 1;
			Thread.sleep(50);

			return true;
		}
		catch (Throwable e1)
		{
		}

		// Reached only when a step throws, which returns false without setting the flag.
		return false;
	}

	public static boolean akiClist()
	{
		if (sb_clisti == null)
		{
			return true; 
		}
		else if (sb_clisti[0] < 0)
		{
			return true; 
		}
		
		return false;
	}

	public static void chgClist()
	{
		synchronized (sb_this)
		{
			// Command 2 is taken on the worker's next pass, because a pending command ends its
			// BtYield(3) idle wait.
			sb_threadc = 2;
		}
	}
	public static int getClistN()
	{
		if (sb_clisti == null)
		{
			return 0; 
		}

		int cctmp = 0;
		// Counts filled slots from the front up to the first empty one; slots are filled in order,
		// so this is the number of listed devices.
		while (cctmp < 4 && sb_clisti[cctmp] >= 0)
		{
			cctmp++;
		}
		return cctmp;
	}

}
