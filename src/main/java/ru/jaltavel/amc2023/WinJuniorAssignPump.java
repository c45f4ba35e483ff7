/*
 * Builds a window with two pump-assignment buttons and keeps them in step with a station over
 * TCPClientService. A Timer fires every 100 ms into handler_tim, and TimerTick shows the list only
 * while the station link is up and setEnable(true) has been called. m_SendMainFrame queues a read
 * request. A reply given to m_SendToParse is checked for CRC and length, its bytes 17–20 go into
 * GlobalParam.param[75..78], and both buttons are redrawn from params 75 and 76. Choosing a value
 * on a button sends a save request and shows a wait animation until a later reply marks the params
 * YES.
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

public class WinJuniorAssignPump extends RelativeLayout {

	public final String TAG = "WinJuniorAssignPump";

	private static final int k = -5, m = -8;
	/**
	 * Decoded byte length of a full read reply, CRC included; only replies of exactly this length
	 * update params 75–78.
	 */
	private final static int LEN_WAIT_READ = 23;
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrAggignPump1;	
	private BtnParamString btnParStrAggignPump2;	
	
	private int pH_sensor = 0;
	private int Cl_sensor = 0;	
	private int Rx_sensor = 0;
	
	private Context mContext;
	private TCPClientService mTCPClientService;
	private Handler handler_tim;
	private Timer timer;
	public boolean flIsEnabled;
	
	BtnParamStringCallback ParamStringCB;
	
	public WinJuniorAssignPump(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

	private void initComponent() {
		
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this);
		
		
		flIsEnabled = false;

		// Ids 75 and 76 tie each button to its GlobalParam entry and to its branch in callingBack.
		btnParStrAggignPump1 = new BtnParamString(mContext, 75, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
		btnParStrAggignPump2 = new BtnParamString(mContext, 76, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStrAggignPump1);
		LL_Win_List.addView(btnParStrAggignPump2);
		LL_Win_List.setVisibility(View.GONE);
		

		// All four params get the range 0 to AssignPump.length, though only 75 and 76 have buttons
		// here.
		GlobalParam.param[75].SetValMin(0); GlobalParam.param[75].SetValMax(GlobalParam.AssignPump.length);
		GlobalParam.param[76].SetValMin(0); GlobalParam.param[76].SetValMax(GlobalParam.AssignPump.length);
		GlobalParam.param[77].SetValMin(0); GlobalParam.param[77].SetValMax(GlobalParam.AssignPump.length);
		GlobalParam.param[78].SetValMin(0); GlobalParam.param[78].SetValMax(GlobalParam.AssignPump.length);

		// The no-argument Handler binds to the constructing thread's Looper, so TimerTick runs
		// there rather than on the Timer's thread, which the view changes need.
		handler_tim = new Handler()
		{ /* обработка сообщений от "бомбы" */
			public void handleMessage(Message msg)
		    {
			TimerTick();  /* по тику - обработка (каждые 100 мСек) */
		    }};
		     
		    timer = new Timer(); /* "бомба", тикает (дергает handler_tim) каждые 100 мСек */
		    timer.schedule(new UpdateTimeTask(), 0, 100);
		    
		RefreshStateParam();		
		
		ParamStringCB  = new BtnParamStringCallback();
	}

	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		};    
	}
	
	/**
	 * Passes ParamStringCB to BtnParamString's static registration; button events reach this
	 * window's callback only after this call.
	 */
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);		
	}
	
	private void btnFinish()
	{
		btnParStrAggignPump1.TimerCancel();
		btnParStrAggignPump2.TimerCancel();
	}
	
	/**
	 * Three display states: YES with a value below AssignPump.length shows that entry's text; RCV
	 * hides the text and loops the wait animation; anything else shows "---". A YES value equal to
	 * AssignPump.length, which the range allows, also falls through to "---".
	 */
	private void AssignPump1_disp()
	{
		if(GlobalParam.param[75].GetState() == CodeState.STATE_YES && GlobalParam.param[75].GetVal() < GlobalParam.AssignPump.length)
		{
			btnParStrAggignPump1.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[75].GetVal()]);
			btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();					
		}
		else if(GlobalParam.param[75].GetState() == CodeState.STATE_RCV)
		{
			btnParStrAggignPump1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignPump1.getIVParamVal_wait().startAnimation(btnParStrAggignPump1.anim);
			btnParStrAggignPump1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			
		}
		else
		{
			btnParStrAggignPump1.getTVParamVal().setText("---");
			btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();					
		}
	}
	
	/**
	 * Same three-way display as AssignPump1_disp, driven by param 76.
	 */
	private void AssignPump2_disp()
	{
		if(GlobalParam.param[76].GetState() == CodeState.STATE_YES && GlobalParam.param[76].GetVal() < GlobalParam.AssignPump.length)
		{
			btnParStrAggignPump2.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[76].GetVal()]);
			btnParStrAggignPump2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();					
		}
		else if(GlobalParam.param[76].GetState() == CodeState.STATE_RCV)
		{
			btnParStrAggignPump2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignPump2.getIVParamVal_wait().startAnimation(btnParStrAggignPump2.anim);
			btnParStrAggignPump2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			
		}
		else
		{
			btnParStrAggignPump2.getTVParamVal().setText("---");
			btnParStrAggignPump2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();					
		}
	}
		
	
	
	/**
	 * Redraws both buttons from their params, skipping any button not yet created.
	 */
	private void RefreshStateParam()
	{
		if(btnParStrAggignPump1 != null) AssignPump1_disp();
		if(btnParStrAggignPump2 != null) AssignPump2_disp();
	}
	
	
	/**
	 * Strings under 8 chars are rejected, then the CRC (low byte first in the last two bytes) is
	 * verified, then the decoded length must equal len_wait. Only after all three does the station
	 * count as connected. A short write acknowledgment of length 8 skips the param update but is
	 * still confirmed.
	 */
	private void ParsingAnswerServer(String mess, int len_wait)
	{
        if(mess.length() < 8) return;
		
		byte[] rx_mess;
		int crc;
        
		rx_mess = MyConvert.AsciiToByte(mess);
		
		int mess_len = rx_mess.length;
		
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		if(((byte)(crc>>8 & 0x00ff) != rx_mess[mess_len - 1]) 
		|| ((byte)(crc & 0x00ff) != rx_mess[mess_len - 2])) return;
		
		if(len_wait != rx_mess.length) return;
		
		
		
		if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		

		if(LEN_WAIT_READ == rx_mess.length)
		{
			byte addr_send = rx_mess[10];
			byte command = rx_mess[11];
			byte day = rx_mess[12];
			byte sec = rx_mess[13];
			byte min = rx_mess[14];
			byte hrs = rx_mess[15];
			
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
			
			// Bytes 17–20 each hold a single-byte value, passed with a zero first byte; 75 and 76
			// drive the buttons, and 77 and 78 are only stored.
			GlobalParam.param[75].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[17]));
			GlobalParam.param[76].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[18]));
			GlobalParam.param[77].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[19]));
			GlobalParam.param[78].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[20]));
			
		}
				
		// Reached for every reply that passed the checks, full read or write acknowledgment alike.
		mTCPClientService.setConfirm();

		// After a save, the first accepted reply only clears the delay flag, so the saved param
		// stays RCV; the following reply sets all params YES and redraws.
		if(!mTCPClientService.isFlDelayRefreshStatus())
		{
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else
		{
			mTCPClientService.setFlDelayRefreshStatus(false);			
		}
	}
	
	/**
	 * The request is dropped while the service is missing or disconnected.
	 */
	private void SendReqAllParam()
	{
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x08);
		if(mTCPClientService != null && mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * The delay flag is set even without a connection, so the next accepted reply skips the
	 * all-YES refresh.
	 */
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService != null)
		{
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Marks every shared param as awaiting data, so both buttons show the wait animation until a
	 * reply arrives.
	 */
	public void m_onResume()
	{
		if(mTCPClientService != null)
			mTCPClientService.ResendResume();

		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause()
	{
		if(mTCPClientService != null)
			mTCPClientService.ResendPause();
	}
	
	public void m_onStop()
	{
		btnFinish();
	}
	
	/**
	 * Cancelling stops further ticks; removeMessages(0) drops queued ones, matching the what value
	 * 0 that UpdateTimeTask sends.
	 */
	public void m_onDestroy(){
		timer.cancel();
		handler_tim.removeMessages(0);
	}
	
	/**
	 * With no service set, the list keeps whatever visibility it had.
	 */
	private void TimerTick()
	{
		if(mTCPClientService != null)
		{
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
					LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}
		
	}
    
	public void m_SendToParse(String data, int len_wait)
	{
		ParsingAnswerServer(data, len_wait);
	}
	
    /**
     * Marks every shared param as having no value, so a later redraw shows "---".
     */
    public void  m_Finish()
    {
    	GlobalParam.SetParamStateAllNo();
	}
	
    public void  m_IsConn()
    {
	}
	
    public void  m_SendMainFrame()
    {
    	SendReqAllParam();
    }

	
	public void setEnable(boolean fl)
	{
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		mTCPClientService = tTCPClientService;
	}	

	public interface InterfaceWin {		
		public void cb_SetWin(int id);		
	}
	
	InterfaceWin callBackInterf;
	
	public void SetInterfaceCB(InterfaceWin iCB)
	{
		callBackInterf = iCB;
	}
	
	public class BtnParamStringCallback implements  BtnParamString.InterfaceBtnParamString
	{
		/**
		 * Id 75 saves to address 3300 and id 76 to 3310. Each marks its param RCV so its button
		 * shows the wait animation until a later reply sets all params YES. Other ids are ignored.
		 */
		@Override
		public void callingBack(int id, int val) {
			if(id == 75)
			{
				SendReqSaveParam(3300, val);
				GlobalParam.param[75].SetState(CodeState.STATE_RCV);
				RefreshStateParam();		
				AssignPump1_disp();
			}
			else if(id == 76)
			{
				SendReqSaveParam(3310, val);
				GlobalParam.param[76].SetState(CodeState.STATE_RCV);
				RefreshStateParam();		
				AssignPump2_disp();
			}

		}

		/**
		 * Forwards the id unchanged to the host; SetInterfaceCB must have been called first.
		 */
		@Override
		public void callingBackGoto(int id) {
			callBackInterf.cb_SetWin(id);
		}

		@Override
		public void callingBackCommand(int id, int cmd) {
			
		}
		
		@Override
		public void callingBackString(int id, String str) {
			
		}
		
	}
	
}
