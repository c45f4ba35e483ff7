/*
 * Shows and edits four setpoints, pH min/max and Rx min/max, held in the shared GlobalParam.param
 * table at indices 56, 57, 60 and 61, as rows of a list that is visible only while the station
 * link is up and the view is enabled. Edits come in through the BtnParamString callback, which
 * queues a write request on TCPClientService and puts a spinner on the row. The host feeds raw
 * answers back through m_SendToParse. A checked answer of LEN_WAIT_READ bytes refreshes parameters
 * 56 to 61 and the clock, then calls SetParamStateAllYes unless a write is still pending. A 100 ms
 * timer keeps the list's visibility in step with the link.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorBandSet extends RelativeLayout
{
	/**
	 * LEN_WAIT_READ is the byte length of a full poll answer; parsing reads value bytes up to
	 * index 52, and the CRC sits in the last two bytes, 65 and 66.
	 */
	private static final int OFFSET_K = 0xfffffffb,
			OFFSET_M = 0xFFFFFFF8,
			LEN_WAIT_READ = 67;

	public final String TAG = "WinJuniorBandSet";
	private Context mContext;
	private Timer timer;
	private Handler handler_tim;
	/**
	 * Together with the station link flag, this decides in TimerTick whether the list is shown.
	 */
	public boolean flIsEnabled;
	/**
	 * Stays null until setTCPClientService is called; until then requests are dropped and
	 * TimerTick leaves visibility unchanged.
	 */
	private TCPClientService mTCPClientService;
	private LinearLayout LL_Win_List;
	
	private BtnParamString 		 	
	   	btnParStrBandSet_pH_min, 
		btnParStrBandSet_pH_max,
	
	btnParStrBandSet_Rx_min, 
	btnParStrBandSet_Rx_max;    
						
	InterfaceWin callBackInterf;
	//CB - call back
	public interface 	InterfaceWin {
		public void cb_SetWin(int idBtn);
	};

	public WinJuniorBandSet(Context context)
		{
		super(context);
				
		mContext = context;
		initComponent();
		}

	/**
	 * Runs on the Timer's own thread, so it only posts a message; the view work happens in
	 * handler_tim's handleMessage on the thread that built the handler.
	 */
	class UpdateTimeTask extends TimerTask
		{
		public void run()
			{
			handler_tim.sendEmptyMessage(0);
			}
		}

	private void initComponent()
		{
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
						
		flIsEnabled = false;

		// The integer passed to each button is its index into GlobalParam.param, and the same
		// value comes back as the id in callingBack.
		btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

		btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStrBandSet_pH_min);
		LL_Win_List.addView(btnParStrBandSet_pH_max);

		LL_Win_List.addView(btnParStrBandSet_Rx_min);
		LL_Win_List.addView(btnParStrBandSet_Rx_max);

		// The list starts hidden; the first TimerTick after a live connection shows it.
		LL_Win_List.setVisibility(GONE);

		handler_tim = new Handler()
			{
			public void handleMessage(Message msg)
				{
				TimerTick();
				}
			};
			
		timer = new Timer();
		// The first tick fires at once, then every 100 ms, until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();
	
		// This callback is only created here, so setCB_from_Activity must run after construction
		// to hand it to BtnParamString.
		ParamStringCB = new BtnParamStringCallback();
		}

	BtnParamStringCallback	ParamStringCB;

	public class BtnParamStringCallback	implements BtnParamString.InterfaceBtnParamString
		{
		public void callingBack(int id,int val )			
			{
			// Each id maps to a fixed device write address: 56 to 3000, 57 to 3010, 60 to 3040, 61
			// to 3050. An id outside these four is ignored.
			if (id == 56)
				{		
				SendReqSaveParam(3000, val);
				// Setting STATE_RCV before the redraw swaps the row's value for a spinning wait
				// icon until the device confirms. For example, a new pH min queues a write
				// expecting an 8-byte answer and sets the delay flag. That 8-byte reply only
				// clears the flag, and the next 67-byte poll answer marks all parameters YES and
				// shows the stored value.
				GlobalParam.param[	56	].SetState(CodeState.STATE_RCV); 
				RefreshStateParam();
				BandSet_pH_min_disp();		
				}
			else if (id == 57)
				{		
				SendReqSaveParam(3010, val);
				GlobalParam.param[	57	].SetState(CodeState.STATE_RCV); 
				RefreshStateParam();
				BandSet_pH_max_disp();		
				}

			else if (id == 60)
				{		
				SendReqSaveParam(3040, val);
				GlobalParam.param[ 60	].SetState(CodeState.STATE_RCV); 
				RefreshStateParam();
				BandSet_Rx_min_disp();		
				}
			else if (id == 61)
				{		
				SendReqSaveParam(3050, val);
				GlobalParam.param[	61	].SetState(CodeState.STATE_RCV); 
				RefreshStateParam();
				BandSet_Rx_max_disp();		
				}
			}	

		public void callingBackGoto(int id)
			{
			// callBackInterf must have been set through SetInterfaceCB before a row asks to switch
			// windows.
			callBackInterf.cb_SetWin(id);

			}	

		public void callingBackCommand(int id,int cmd)
			{
			}

		public void callingBackString(int id,String str)
			{
			}
		}	
		
		
	public void setCB_from_Activity() 
		{
		BtnParamString.BtnParamStringCBInit(ParamStringCB) ;
        }
	
	private void btnFinish()
		{
		btnParStrBandSet_pH_min.TimerCancel();
		btnParStrBandSet_pH_max.TimerCancel();

		btnParStrBandSet_Rx_min.TimerCancel();
		btnParStrBandSet_Rx_max.TimerCancel();
		}

	/**
	 * Three display states: STATE_YES shows the stored value text, STATE_RCV hides the text and
	 * shows an endlessly repeating wait animation, and any other state shows a placeholder.
	 * clearAnimation in the other branches stops the infinite animation started for STATE_RCV.
	 */
	private void BandSet_pH_min_disp()
		{
		if(GlobalParam.param[56].GetState()==CodeState.STATE_YES)
			{
			btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());	 
			btnParStrBandSet_pH_min.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();				
			}
		else if(GlobalParam.param[56].GetState()==CodeState.STATE_RCV)
			{
			btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);	
			btnParStrBandSet_pH_min.getTVParamVal().setVisibility(GONE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(VISIBLE);
			}
		else 
			{
			// The pH rows use "-.-" as the placeholder, the Rx rows use "---".
			btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");	 
			btnParStrBandSet_pH_min.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();				
			}	
		}
	
	private void BandSet_pH_max_disp()
		{
		if(GlobalParam.param[57].GetState()==CodeState.STATE_YES)
			{
			btnParStrBandSet_pH_max.getTVParamVal().setText(GlobalParam.param[57].GetValStr());	 
			btnParStrBandSet_pH_max.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();				
			}
		else if(GlobalParam.param[57].GetState()==CodeState.STATE_RCV)
			{
			btnParStrBandSet_pH_max.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_max.anim);	
			btnParStrBandSet_pH_max.getTVParamVal().setVisibility(GONE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(VISIBLE);
			}
		else 
			{
			btnParStrBandSet_pH_max.getTVParamVal().setText("-.-");	 
			btnParStrBandSet_pH_max.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();				
			}	
		}

	private void BandSet_Rx_min_disp()
		{
		if(GlobalParam.param[60].GetState()==CodeState.STATE_YES)
			{	
			btnParStrBandSet_Rx_min.getTVParamVal().setText(GlobalParam.param[60].GetValStr());	 
			btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();				
			}
		else if(GlobalParam.param[60].GetState()==CodeState.STATE_RCV)
			{
			btnParStrBandSet_Rx_min.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_min.anim);	
			btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(GONE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(VISIBLE);
			}
		else
			{
			btnParStrBandSet_Rx_min.getTVParamVal().setText("---");	 
			btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();				
			}	
		}
	

	
	private void BandSet_Rx_max_disp()
		{
		if(GlobalParam.param[61].GetState()==CodeState.STATE_YES)
			{	
			btnParStrBandSet_Rx_max.getTVParamVal().setText(GlobalParam.param[61].GetValStr());	 
			btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();				
			}
		else if(GlobalParam.param[61].GetState()==CodeState.STATE_RCV)
			{
			btnParStrBandSet_Rx_max.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_max.anim);	
			btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(GONE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(VISIBLE);
			}
		else
			{
			btnParStrBandSet_Rx_max.getTVParamVal().setText("---");	 
			btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();				
			}	
		}


	private void RefreshStateParam()
		{
		// The null guards skip any row whose button has not been created yet.
		if (btnParStrBandSet_pH_min != null)
			BandSet_pH_min_disp();
		if (btnParStrBandSet_pH_max != null)
			BandSet_pH_max_disp();

		if (btnParStrBandSet_Rx_min != null)
			BandSet_Rx_min_disp();
		if (btnParStrBandSet_Rx_max != null)
			BandSet_Rx_max_disp();
		}

	private void ParsingAnswerServer(String mess,int len_wait)
		{
		// Strings shorter than 8 characters are dropped before conversion, so no CRC is computed
		// on them.
		if (mess.length() < 8)
				return;

			byte[] rx_mess = MyConvert.AsciiToByte(mess);       
			int crc;

			// The CRC covers every byte except the last two. Its high byte must equal the final
			// byte and its low byte the one before it, so the checksum is stored low byte first.
			crc = MyCRC.Crc16(rx_mess, rx_mess.length - 2);
				
			if ((byte)((crc >> 8) & 0x00FF) == rx_mess[rx_mess.length - 1])
				if ((byte)((crc) & 0x00FF) == rx_mess[rx_mess.length - 2])
					if (len_wait == rx_mess.length)
						{
						// ответ пришел, устанавливаем галку что есть связь со станцией
						if (mTCPClientService != null)
							mTCPClientService.SetClientIsConnectedToStation();

						if (LEN_WAIT_READ == rx_mess.length)
							{
							byte rxByte10 = rx_mess[10];
							byte rxByte11 = rx_mess[11];

							byte rxByte12 = rx_mess[12];
							byte rxByte13 = rx_mess[13];

							byte rxByte14 = rx_mess[14];
							byte rxByte15 = rx_mess[15];

							// The clock text is built from bytes 5, 4 and 3, in that order, joined
							// by colons.
							TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
							TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":" + MyConvert.ConvByteToStr(rx_mess[4])+":" +MyConvert.ConvByteToStr(rx_mess[3]));

							// параметры 56..61: значение, мин, макс по 2 байта
							GlobalParam.param[56].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
							GlobalParam.param[56].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
							GlobalParam.param[56].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

							// Parameters 58 and 59 are decoded and stored here, but this view
							// shows no row for them.
							GlobalParam.param[57].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
							GlobalParam.param[57].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
							GlobalParam.param[57].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

							GlobalParam.param[58].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
							GlobalParam.param[58].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
							GlobalParam.param[58].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));

							GlobalParam.param[59].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
							GlobalParam.param[59].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
							GlobalParam.param[59].SetValMax(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));

							GlobalParam.param[60].SetVal(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));
							GlobalParam.param[60].SetValMin(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
							GlobalParam.param[60].SetValMax(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));
		
							GlobalParam.param[61].SetVal(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
							GlobalParam.param[61].SetValMin(MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50]));
							GlobalParam.param[61].SetValMax(MyConvert.ConvByteToInt(rx_mess[51], rx_mess[52]));
							}

						mTCPClientService.setConfirm();
						
						// While a write is pending, the first valid answer only clears the flag,
						// so the edited row keeps its spinner instead of showing the value from
						// before the write.
						if(!mTCPClientService.isFlDelayRefreshStatus())
							{
							GlobalParam.SetParamStateAllYes();
							RefreshStateParam();
							}
						else
							mTCPClientService.setFlDelayRefreshStatus(false);
						}
		}

	private void SendReqAllParam()
		{
		// The request is built for the current device with code 5 and is only queued while the
		// service reports a connection; otherwise nothing is sent.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);

		if(mTCPClientService!=null)
			if(mTCPClientService.isConnected())
				{
				// This asks for the full parameter set and expects a LEN_WAIT_READ (67-byte)
				// answer, the length the parse block below waits for.
				mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
		
				}
		}

	private void SendReqSaveParam(int addr_elem, int data)
		{
		// Builds the write frame for the current device from the write address and the new value.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		
		if (mTCPClientService != null)
			{
			if(mTCPClientService.isConnected())
						mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

			
			// The delay flag is set whenever a service exists, even when the link is down and
			// nothing was queued.
			mTCPClientService.setFlDelayRefreshStatus(true);
			}
		}
	
			
		public void m_onResume()
			{
			if (mTCPClientService != null)
	{
		mTCPClientService.ResendResume();
		}
					// On resume, every parameter is marked as requested and the display is redrawn.
					GlobalParam.SetParamStateAllRCV();

					RefreshStateParam();
					}

		public void m_onPause()
			{
			if (mTCPClientService != null)
					mTCPClientService.ResendPause();
			}

		public void m_onStop(){btnFinish();}
		/**
		 * Removing pending messages with what 0 drops any tick the timer posted before it was
		 * cancelled, so TimerTick does not run afterwards.
		 */
		public void m_onDestroy(){timer.cancel(); handler_tim.removeMessages(0);}


	private void TimerTick()
		{
		// The else belongs to the inner if: with a service present, the list is shown only when
		// the station link is up and the view is enabled, and hidden otherwise. Without a service
		// nothing changes.
		if (mTCPClientService != null)
			if((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled))
				LL_Win_List.setVisibility(VISIBLE);
			else LL_Win_List.setVisibility(GONE);
		}

	/**
	 * len_wait is the answer length the sender expected, and it is checked against the converted
	 * byte array.
	 */
	public void m_SendToParse(String data, int len_wait) {ParsingAnswerServer(data,len_wait);}; 

	public void m_Finish()
		{
		// After this, every row shows its placeholder at the next refresh.
		GlobalParam.SetParamStateAllNo();
		}

	public void m_IsConn(){};
	public void m_SendMainFrame(){SendReqAllParam();};
	
	public void setEnable(boolean fl){flIsEnabled = fl ;};

	public void setTCPClientService(TCPClientService service)
		{mTCPClientService = service;};

	public void SetInterfaceCB(InterfaceWin callback)
		{callBackInterf = callback;}
}
