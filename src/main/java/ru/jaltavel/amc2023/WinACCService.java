/*
 * A settings-list panel for a station reached over a TCP client service. It shows a scrollable
 * list of parameter buttons, and a 100 ms timer hides or reveals that list depending on the
 * connection and the enabled flag. Outgoing requests read all parameters or write one value, or a
 * date/time block, through TCPClientService. Each incoming answer is CRC-checked, decoded into the
 * shared GlobalParam table and redrawn. Parameters 24 and 39 move through the states RCV
 * (waiting), YES (shown) and anything else (shown as "-"). The owner must supply the TCP service
 * and callbacks and forward lifecycle calls, ending with m_onDestroy, which stops the timer.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinACCService extends RelativeLayout 
{
	/**
	 * Only the constant is defined here; nothing in the shown code reads it.
	 */
	public final String TAG = "WinACCService";
	private Context mContext;
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrGoCalibr;
	private BtnParamString btnParStrGoBandSend;
	private BtnParamString btnParStrGoVolumeDosing;
	private BtnParamString btnParStrGoDosingMode;
	private BtnParamString btnParStrGoAssignPump;
	private BtnParamString btnParStrDisinfMode;
	private BtnParamString btnParStrGoForseMode;
	private BtnParamString btnParStrGoDosPumpType;
	private BtnParamString btnParStrGoWashingAuto;
	private BtnParamString btnParStrDateTime;
	private BtnParamString btnParStrGoPassAdj;
	private BtnParamString btnParStrGoPassService;
	private BtnParamString btnParStrGoAlarmLog;
	private BtnParamString btnParStrLanguage;
	private BtnParamString btnParStrGoSetPerifery;
	private BtnParamString btnParStrGoRemoteControl;

	private Handler handler_tim;
	private Timer timer;

	/**
	 * Set by the owner through setEnable; TimerTick shows the list only while this is true and the
	 * client reports a station connection.
	 */
	public boolean flIsEnabled;
	
	/**
	 * Display labels for parameter 24, indexed by its value; initComponent limits that value to
	 * the range 2..3.
	 */
	public static final String[] DisinfModeACC = 
		{ 
			"CL",
			"RX",
			"O2",
			"O2_CL"
		};
	  	  	  

	/**
	 * Implemented by the owner so a goto from a button can switch windows; see callingBackGoto.
	 */
	public interface InterfaceWin
	{
		public void cb_SetWin(int IdWin);
	}
	public void SetInterfaceCB(InterfaceWin iCB)
	{
		callBackInterf = iCB; 
	}
	
	/**
	 * Must be set through SetInterfaceCB before any button triggers callingBackGoto, which calls
	 * it without a null check.
	 */
	InterfaceWin callBackInterf;  
	
	/**
	 * Stays null until setTCPClientService is called; most senders check for null first, but the
	 * tail of ParsingAnswerServer does not.
	 */
	private TCPClientService mTCPClientService;

	//---------------------------------------------------------------------------------
	public WinACCService(Context context) 
	{
		super(context);
		mContext = context;
		initComponent();
	}
	//---------------------------------------------------------------------------------
	private void initComponent()
	{
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view first makes R.id.LL_Win_List and R.id.TV_Time findable by
        // findViewById below.
        layoutInflater.inflate(R.layout.win_list, this);  

		flIsEnabled = false;

		// Each button takes a parameter id, a label and an edit kind; callingBack later dispatches
		// on ids 24, 39 and 40.
		btnParStrGoCalibr = new BtnParamString(mContext, 4,"КАЛИБРОВКА ЗОНДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoBandSend = new BtnParamString(mContext, 5,"ДИАПАЗОНЫ УСТАВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoVolumeDosing = new BtnParamString(mContext, 6,"ОБЪЕМЫ ДОЗИРОВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosingMode = new BtnParamString(mContext, 7,"РЕЖИМЫ ДОЗИРОВАНИЯ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAssignPump = new BtnParamString(mContext, 8,"НАЗНАЧЕНИЕ ДОЗ.НАС.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrDisinfMode = new BtnParamString(mContext, 24,"Дезинфекция:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,DisinfModeACC);
		btnParStrGoForseMode = new BtnParamString(mContext, 9,"ПРИНУДИТЕЛЬНЫЕ ВКЛ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosPumpType = new BtnParamString(mContext, 32,"ТИП ДОЗ. НАСОСОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoWashingAuto = new BtnParamString(mContext, 10,"АВТОМАТИЧ. ПРОМЫВКА",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrDateTime = new BtnParamString(mContext, 40,"",BtnParamString.BTN_PARAM_EDIT_DATE_TIME);
		btnParStrGoPassAdj = new BtnParamString(mContext, 13,"ПАРОЛЬ НАСТРОЙКИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoPassService = new BtnParamString(mContext, 14,"ПАРОЛЬ СЕРВИС",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAlarmLog = new BtnParamString(mContext, 12,"СПИСОК СОБЫТИЙ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrLanguage = new BtnParamString(mContext, 39,"Language:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.Language);
		btnParStrGoSetPerifery = new BtnParamString(mContext, 29,"НАСТРОЙКА ПЕРИФЕРИИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoRemoteControl = new BtnParamString(mContext, 26,"УДАЛЕННОЕ УПРАВЛЕНИЕ",BtnParamString.BTN_PARAM_EDIT_EMPTY);


		// Only nine of the sixteen buttons go into the list, and the language and disinfection
		// buttons are not among them.
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);  
		LL_Win_List.addView(btnParStrGoCalibr);
		LL_Win_List.addView(btnParStrGoBandSend);
		LL_Win_List.addView(btnParStrGoVolumeDosing);
		LL_Win_List.addView(btnParStrGoDosingMode);
		LL_Win_List.addView(btnParStrGoForseMode); 
		LL_Win_List.addView(btnParStrGoWashingAuto);
		LL_Win_List.addView(btnParStrDateTime);
		LL_Win_List.addView(btnParStrGoAlarmLog);
		LL_Win_List.addView(btnParStrGoRemoteControl);

		// The list starts hidden, and TimerTick reveals it once the client reports a station
		// connection while the panel is enabled.
		LL_Win_List.setVisibility(View.GONE);
		
		// These bounds cap the values the disinfection and language editors can pick, keeping them
		// within the label arrays indexed in DisinfMode_disp and Language_disp.
		GlobalParam.param[24].SetValMin(2);
		GlobalParam.param[24].SetValMax(DisinfModeACC.length - 1);
		
		GlobalParam.param[39].SetValMin(0);
		GlobalParam.param[39].SetValMax(GlobalParam.Language.length - 1);
		

		// A no-argument Handler binds to the looper of the constructing thread, so TimerTick runs
		// there rather than on the Timer's background thread.
		handler_tim = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				TimerTick(); 
				};
		};
		timer = new Timer();
		// Fires every 100 ms from the start. The timer is cancelled in m_onDestroy.
		timer.schedule(new UpdateTimeTask(), 0, 100);		  
		
		// Draws the initial state of parameters 24 and 39 before any answer arrives.
		RefreshStateParam();
		
		//Callback for BtnParamString
		ParamStringCB = new BtnParamStringCallback();
		
	}
	//---------------------------------------------------------------------------------
	public void setCB_from_Activity()
	{
		// ParamStringCB is only assigned at the end of initComponent, so this must be called after
		// construction, or buttons would report to a null callback.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	//---------------------------------------------------------------------------------
	class UpdateTimeTask extends TimerTask 
	{
		public void run() 
		{
			// This runs on the Timer thread, so it does no view work and only posts an empty
			// message to handler_tim.
			handler_tim.sendEmptyMessage(0); 
		}
	}
	//---------------------------------------------------------------------------------
	private void btnFinish()
	{
		// All sixteen buttons are constructed, so each TimerCancel call has a non-null target,
		// including buttons that were never added to the list.
		btnParStrGoCalibr.TimerCancel();
		btnParStrGoBandSend.TimerCancel();
		btnParStrGoVolumeDosing.TimerCancel();
		btnParStrGoDosingMode.TimerCancel();
		btnParStrGoAssignPump.TimerCancel();
		btnParStrDisinfMode.TimerCancel();
		btnParStrGoForseMode.TimerCancel();
		btnParStrGoDosPumpType.TimerCancel();
		btnParStrGoWashingAuto.TimerCancel();
		btnParStrDateTime.TimerCancel();
		btnParStrGoPassAdj.TimerCancel();
		btnParStrGoPassService.TimerCancel();
		btnParStrGoAlarmLog.TimerCancel();
		btnParStrLanguage.TimerCancel();
		btnParStrGoSetPerifery.TimerCancel();
		btnParStrGoRemoteControl.TimerCancel();
	} 
	//---------------------------------------------------------------------------------
	private void DisinfMode_disp()
	{
		// Three display states follow: YES shows the label for the value, RCV hides the text and
		// spins the wait icon, and any other state shows "-".
		if( GlobalParam.param[24].GetState() == CodeState.STATE_YES)
		{
			// The array lookup assumes the stored value lies in 0..3; a value of 3, for example,
			// selects the fourth label.
			btnParStrDisinfMode.getTVParamVal().setText(DisinfModeACC[GlobalParam.param[24].GetVal()]);	
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[24].GetState() == CodeState.STATE_RCV)
		{
			// The animation repeats indefinitely until a later YES or "-" branch calls
			// clearAnimation.
			btnParStrDisinfMode.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDisinfMode.getIVParamVal_wait().startAnimation(btnParStrDisinfMode.anim);
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrDisinfMode.getTVParamVal().setText("-");	
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
		}

	}
	//---------------------------------------------------------------------------------
	private void Language_disp()
	{
		if( GlobalParam.param[39].GetState() == CodeState.STATE_YES)
		{
			// The value indexes GlobalParam.Language directly, which is why initComponent bounds
			// it to 0..length-1.
			btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);	
			btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[39].GetState() == CodeState.STATE_RCV)
		{
			btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);
			btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
			btnParStrLanguage.getTVParamVal().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrLanguage.getTVParamVal().setText("-");	
			btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
		}

	}
	//---------------------------------------------------------------------------------
	private void RefreshStateParam()
	{
		// These null checks guard calls made before the buttons exist; after initComponent both
		// are always set.
		if(btnParStrDisinfMode != null) DisinfMode_disp();
		if(btnParStrLanguage != null) Language_disp();
	}
	//----------------------------------------------------------------------------------------------	
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Very short strings are dropped before conversion, so the CRC indexing below never sees
		// an empty array.
		if(mess.length() < 8) return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);	
		int  mess_len = rx_mess.length;
		// The CRC covers every byte but the last two. The frame stores it low byte first, so
		// 0x1234 must arrive as 0x34 and then 0x12.
		int res_crc = MyCRC.Crc16(rx_mess,mess_len - 2);
		
		if( ((byte)((res_crc>>8)&0xff) != rx_mess[mess_len - 1]) || ((byte)(res_crc&0xff) != rx_mess[mess_len - 2]) )
			return;

		// The answer must also have exactly the length the request said to wait for; a valid frame
		// of another size is ignored.
		if(len_wait != rx_mess.length) return;

		if( mTCPClientService != null)
			mTCPClientService.SetClientIsConnectedToStation();
	
		// SendReqAllParam passes 20 as its last argument, so this branch decodes the answer to the
		// read-all request; write acknowledgements skip it.
		if( 20 == rx_mess.length)
		{
			byte rxByte5  = rx_mess[5];
			byte rxByte6  = rx_mess[6];
			byte rxByte7  = rx_mess[7];
			byte rxByte8  = rx_mess[8];
			byte rxByte9  = rx_mess[9];
			byte rxByte10 = rx_mess[10];
			
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);	
			// The clock text uses bytes 5, 4 and 3 in that order, each converted by ConvByteToStr.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]) ); 
		
			// Bytes 4 through 9 fill parameters 40 through 45 in order, and bytes 16 and 17 fill
			// parameters 24 and 39.
			GlobalParam.param[40].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[4]));
			GlobalParam.param[41].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[5]));
			GlobalParam.param[42].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[6]));
			GlobalParam.param[43].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[7]));
			GlobalParam.param[44].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[8]));
			GlobalParam.param[45].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[9]));
			GlobalParam.param[24].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[16]));
			GlobalParam.param[39].SetVal(	MyConvert.ConvByteToInt((byte) 0,rx_mess[17]));
			// Built from the stored parameters as 41:40, then 42, then 43.44.20 followed by 45; a
			// value of 24 in parameter 45, for example, ends the text with ".2024".
			btnParStrDateTime.getTVParamName().setText(GlobalParam.param[41].GetValStr() + ":" + GlobalParam.param[40].GetValStr() + "   "
														+ GlobalParam.param[42].GetValStr() + "   " + GlobalParam.param[43].GetValStr() + "."
														+ GlobalParam.param[44].GetValStr() + ".20" + GlobalParam.param[45].GetValStr());
		}
			
		mTCPClientService.setConfirm();
	
		// After a write, the flag skips exactly one bulk refresh, so the edited parameter keeps
		// its RCV spinner through that answer. The flag is then cleared so the next answer marks
		// everything YES.
		if( !mTCPClientService.isFlDelayRefreshStatus() )
		{
			
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else
			mTCPClientService.setFlDelayRefreshStatus(false);


	}	
	//---------------------------------------------------------------------------------
	private void SendReqAllParam()
	{
		// The request is only queued while connected; otherwise it is dropped silently.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);
		if( (mTCPClientService != null) && (mTCPClientService.isConnected()) )
			mTCPClientService.ResendsetDataToQueue(mess,3,20,5,20);

	}
	//---------------------------------------------------------------------------------	
	private void SendReqSaveParam(int addr_elem, int data)
	{
		// Unlike the read request, the delay flag is set even when disconnected, so the next valid
		// answer will still skip one refresh.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if( mTCPClientService != null)
		{	
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}		
	}
	//---------------------------------------------------------------------------------
	public void m_onResume()
	{
		if(mTCPClientService != null)
		 	mTCPClientService.ResendResume();
		// Marking every parameter RCV makes both displays spin until the next accepted answer sets
		// them to YES.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	//---------------------------------------------------------------------------------
	public void m_onPause()
	{
		if(mTCPClientService != null) mTCPClientService.ResendPause();	
	}	
	//---------------------------------------------------------------------------------
	public void m_onStop()
	{
		btnFinish();
	}
	//---------------------------------------------------------------------------------
	public void m_onDestroy()
	{
		// Cancelling the timer alone is not enough: a message already posted could still run
		// TimerTick, so the handler queue is cleared too.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	} 
	//---------------------------------------------------------------------------------
	private void TimerTick()
	{	
		if(mTCPClientService != null)
		{
			// The visibility is reapplied every 100 ms, so a connection drop or setEnable(false)
			// hides the list within one tick.
			if((mTCPClientService.GetClientIsConnectedToStation() == true)&&(flIsEnabled == true))
			{
				LL_Win_List.setVisibility(View.VISIBLE);	
			}
			else
			{
				LL_Win_List.setVisibility(View.GONE);	
			} 
		}
	}
	//---------------------------------------------------------------------------------
	public void m_SendToParse(String data, int len_wait)
	{
			ParsingAnswerServer(data, len_wait); 
	}
	//---------------------------------------------------------------------------------
	public void m_Finish()
	{
		// Setting every state to NO makes the next redraw of parameters 24 and 39 show "-".
		GlobalParam.SetParamStateAllNo();
	}
	//---------------------------------------------------------------------------------
	public void m_IsConn()
	{
	}
	//---------------------------------------------------------------------------------
	public void m_SendMainFrame()
	{
			SendReqAllParam();
	}
	//---------------------------------------------------------------------------------
	public void setEnable(boolean fl) 
	{
			flIsEnabled = fl;	
	}
	//---------------------------------------------------------------------------------
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
			mTCPClientService = tTCPClientService;
	}
	//------------------------------------------------------------------------------
	//Callback for BtnParamString
	BtnParamStringCallback ParamStringCB;

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	{
		public void callingBack(int id, int val) 
		{
				// For ids 24 and 39 the new value is written, and the parameter is set to RCV so a
				// spinner shows until an answer clears the delay flag and a later answer confirms
				// the value.
				if(id == 24)
				{	
					SendReqSaveParam(3260, val);
					GlobalParam.param[24].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					DisinfMode_disp();			
				}
				else if(id == 39)
				{
					SendReqSaveParam(3530, val);
					GlobalParam.param[39].SetState(CodeState.STATE_RCV);
					RefreshStateParam();			
					Language_disp();			
				}
				else if(id == 40)
				{	
					// date/time frame: header, then register address + value pairs, then CRC
					byte[] buff = new byte[33];
					
					buff[0] = (byte)CodeDevice.DEV_CURRENT;
					buff[1] = (byte)16;
					buff[2] = (byte)0;
					buff[3] = (byte)0;
					buff[4] = (byte)0;
					buff[5] = (byte)6;
					buff[6] = (byte)0;
					buff[7] = (byte)9;				
					buff[8] = (byte)0x74;
					buff[9] = (byte)((GlobalParam.param[40].GetVal()>>8)&0xff);
					buff[10] = (byte)(GlobalParam.param[40].GetVal() & 0xff);				

					buff[11] = (byte)0x9;
					buff[12] = (byte)0x6A;
					buff[13] = (byte)((GlobalParam.param[41].GetVal()>>8)&0xff);
					buff[14] = (byte)(GlobalParam.param[41].GetVal() & 0xff);				

					buff[15] = (byte)0x9;
					buff[16] = (byte)0x9C;
					buff[17] = (byte)((GlobalParam.param[42].GetVal()>>8)&0xff);
					buff[18] = (byte)(GlobalParam.param[42].GetVal() & 0xff);				

					buff[19] = (byte)0x9;
					buff[20] = (byte)0x7E;
					buff[21] = (byte)((GlobalParam.param[43].GetVal()>>8)&0xff);
					buff[22] = (byte)(GlobalParam.param[43].GetVal() & 0xff);				

					buff[23] = (byte)0x9;
					buff[24] = (byte)0x88;
					buff[25] = (byte)((GlobalParam.param[44].GetVal()>>8)&0xff);
					buff[26] = (byte)(GlobalParam.param[44].GetVal() & 0xff);				

					buff[27] = (byte)0x9;
					buff[28] = (byte)0x92;
					buff[29] = (byte)((GlobalParam.param[45].GetVal()>>8)&0xff);
					buff[30] = (byte)(GlobalParam.param[45].GetVal() & 0xff);				

					// These bytes are overwritten below and are not part of the CRC input, which
					// covers bytes 0..30 only.
					buff[31] = (byte)0;
					buff[32] = (byte)0;

					int res_crc = MyCRC.Crc16(buff,31);
			
					// The CRC is stored low byte first, the same order ParsingAnswerServer checks
					// on received frames.
					buff[31] = (byte)(res_crc&0xff);
					buff[32] = (byte)((res_crc>>8)&0xff);

					// The binary frame is converted to ASCII by ByteToAscii and wrapped in the
					// "*DATA_MB," prefix and "#" terminator before being queued.
					String mess = "*DATA_MB," + MyConvert.ByteToAscii(buff,33) + "#";
					if( mTCPClientService != null)
					{
						if( mTCPClientService.isConnected() )
							mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
						// As in SendReqSaveParam, this marks the next accepted answer to skip the
						// bulk refresh.
						mTCPClientService.setFlDelayRefreshStatus(true);
					}
				}
		}

		public void callingBackString(int id, String str) 
		{

		}

		public void callingBackCommand(int id, int cmd) 
		{


		}

		public void callingBackGoto(int idwin) 
		{
				// The window id comes straight from the button; callBackInterf has to be set
				// through SetInterfaceCB first.
				callBackInterf.cb_SetWin(idwin);
		}
	}
	//---------------------------------------------------------------------------------
}
