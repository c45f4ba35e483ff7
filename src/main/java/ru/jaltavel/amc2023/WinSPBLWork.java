/*
 * Shows a device status panel with a temperature row and three alarm rows, and lets the user edit
 * the temperature setpoint. Every 100 ms a Timer posts a message to a Handler, and the Handler
 * shows the list only while the station is connected and the window is enabled. Replies come in
 * through m_SendToParse and must pass a length and CRC check. A full reply updates the clock, the
 * shared GlobalParam entries 0 and 1, the alarm rows and the status string. Setpoint edits arrive
 * through BtnParamStringCallback and are written back through the TCP service.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLWork extends RelativeLayout {
	
	public final String TAG = "WinSPBLWork";
	
    private static final int CONST_K = -5;
    
    private static final int CONST_M = -8;
    
    private LinearLayout LL_Win_List; 
	
    private Timer timer;
	private Handler handler_tim;
    
	private static int disinf_mode = 0;
	
	private BtnParamString btnParStr_alarm_ext;
	private BtnParamString btnParStr_alarm_potok;
	private BtnParamString btnParStr_alarm_filter;
	
	private BtnParamString btnParStr_T_main;	
	
	private int pH_sensor = 0;
	private int Cl_sensor = 0;
	private int Rx_sensor = 0;
	
	/**
	 * Byte length of a full read reply, counting the two CRC bytes; only frames of exactly this
	 * length refresh the displayed data.
	 */
	private static final int LEN_WAIT_READ = 37;
	public boolean flIsEnabled;
	private Context mContext;
	
	private int check_pos;
	private ArrayList<CheckBox> check_box_list = new ArrayList<CheckBox>();
	
	BtnParamStringCallback ParamStringCB;
	
	private TCPClientService mTCPClientService;
	private StatusString mStatusString;
	
	public WinSPBLWork(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}	
	
	private void initComponent(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);		
		
		flIsEnabled = false;

		mStatusString = new StatusString(mContext, 9);
        LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);
                
    	btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM); 
    	btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
    	btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
    	btnParStr_T_main = new BtnParamString(mContext, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T);
		
    	btnParStr_alarm_ext.setVisibility(View.GONE);
    	btnParStr_alarm_potok.setVisibility(View.GONE);
    	btnParStr_alarm_filter.setVisibility(View.GONE);
            	
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        		
        LL_Win_List.addView(btnParStr_alarm_ext);
        LL_Win_List.addView(btnParStr_alarm_potok);
        LL_Win_List.addView(btnParStr_alarm_filter);
        
        LL_Win_List.addView(btnParStr_T_main); 
        LL_Win_List.setVisibility(View.GONE);
        
        handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
        	}
        };  
        
        timer = new Timer(); 
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // Created last in initComponent, so setCB_from_Activity has nothing to register until the
        // constructor has finished.
        ParamStringCB = new BtnParamStringCallback();	
	}
	
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	private void btnFinish() 
	{
		btnParStr_alarm_ext.TimerCancel();
		btnParStr_alarm_potok.TimerCancel();
		btnParStr_alarm_filter.TimerCancel();
		btnParStr_T_main.TimerCancel();
	}
	
    /**
     * Three display states: STATE_YES shows the value text, STATE_RCV hides the text and spins the
     * wait image indefinitely, and any other state shows the placeholder "--.-".
     */
    private void T_val_disp() 
    {
    	if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
    		btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
    		btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
    		btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);    		
    		btnParStr_T_main.IV_wait_T_val.clearAnimation();
    	}
    	else  if (GlobalParam.param[0].GetState() == CodeState.STATE_RCV) {
    		btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
    		btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);
    		btnParStr_T_main.TV_T_val.setVisibility(View.GONE);
    		btnParStr_T_main.IV_wait_T_val.setVisibility(View.VISIBLE);   		    		
    	}
    	else {
    		btnParStr_T_main.TV_T_val.setText("--.-");
    		btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
    		btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);    		
    		btnParStr_T_main.IV_wait_T_val.clearAnimation();
    	}    	
    	
    }
    
    private void T_ust_disp() 
    {    
    	if (GlobalParam.param[1].GetState() == CodeState.STATE_YES) {
    		btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
    		btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
    		btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
    		btnParStr_T_main.IV_wait_T_ust.clearAnimation();    		
    	}
    	else  if (GlobalParam.param[1].GetState() == CodeState.STATE_RCV) {
    		btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
    		btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);
    		btnParStr_T_main.TV_T_ust.setVisibility(View.GONE);
    		btnParStr_T_main.IV_wait_T_ust.setVisibility(View.VISIBLE); 		
    	}
    	else {
    		btnParStr_T_main.TV_T_ust.setText("--.-");
    		btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
    		btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE); 
    		btnParStr_T_main.IV_wait_T_ust.clearAnimation();    	
    	}    	
    	
    }
    
    private void RefreshStateParam() 
    {
    	if (btnParStr_T_main != null) T_val_disp();
    	
    	if (btnParStr_T_main != null) T_ust_disp();
    }
    
    /**
     * A frame is accepted only if it has at least 8 characters, its CRC matches and its byte
     * length equals len_wait; otherwise it is silently dropped.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
		int mess_len;
		byte[] rx_mess;
		TextView TV_Time;
		
		if (mess.length() < 8) return;
		
		rx_mess = MyConvert.AsciiToByte(mess);			
		mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, which carry it low byte first: for crc
		// 0x1234 the frame must end with 0x34, then 0x12.
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		byte b1 =  (byte) ((crc >> 8) & 0xff);
		byte b2 =  (byte) (crc & 0xff);
			
		if (b1 == rx_mess[mess_len-1] && b2 == rx_mess[mess_len-2] && len_wait == rx_mess.length) 
		{
			// Any valid frame counts as contact with the station, including short write
			// acknowledgements.
			if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
			// Only a full read reply carries data; shorter valid frames skip straight to the
			// confirm and refresh logic below.
			if (LEN_WAIT_READ == rx_mess.length)
			{								
				TV_Time = (TextView)findViewById(R.id.TV_Time);
				// Bytes 5, 4 and 3 are shown in that reversed order as three colon-separated
				// fields.
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
				byte field1 = rx_mess[10];
				byte field2 = rx_mess[11];
				byte field3 = rx_mess[12];
				byte field4 = rx_mess[13];
				byte field5 = rx_mess[14];
				byte field6 = rx_mess[15];
				byte field7 = rx_mess[16];
				byte field8 = rx_mess[17];
				byte field9 = rx_mess[18];
				byte field10 = rx_mess[19];
				// Measured temperature comes from bytes 27–28 into param 0; the setpoint and its
				// min and max come from bytes 21–26 into param 1.
				int T_val = MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]);
				int T_ust_val = MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]);
				int T_ust_min_val = MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]);
				int T_ust_max_val = MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]);
				
				GlobalParam.param[0].SetVal(T_val);
				GlobalParam.param[1].SetVal(T_ust_val);
				GlobalParam.param[1].SetValMin(T_ust_min_val);
				GlobalParam.param[1].SetValMax(T_ust_max_val);
				
				// alarm flags are carried in the third status byte
				if ((field3 & 0x01) != 0) {btnParStr_alarm_ext.setVisibility(View.VISIBLE);} else {btnParStr_alarm_ext.setVisibility(View.GONE);}
				if ((field3 & 0x80) != 0) {btnParStr_alarm_potok.setVisibility(View.VISIBLE);} else {btnParStr_alarm_potok.setVisibility(View.GONE);}
				if ((field3 & 0x10) != 0) {btnParStr_alarm_filter.setVisibility(View.VISIBLE);} else {btnParStr_alarm_filter.setVisibility(View.GONE);}
				
				// Status bytes 10 through 19 are handed over as they are; the status string
				// decodes them.
				StatusString.StatusStringSPBL(mStatusString, field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
			}
			
			mTCPClientService.setConfirm();
			
			// While a write is pending, the first valid reply only clears the delay flag and
			// leaves the RCV state alone, so the edited setpoint keeps its wait animation until
			// the next reply marks everything STATE_YES.
			if (mTCPClientService.isFlDelayRefreshStatus() == false) {
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			}
			else mTCPClientService.setFlDelayRefreshStatus(false);					
		}
	}
	
	private void SendReqAllParam() 
	{
		// Requests all parameters for menu 0 of the current device; nothing is queued while
		// disconnected.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
		if (mTCPClientService != null && mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	private void SendReqSaveParam(int addr_elem, int data) 
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			// The write is queued only while connected, but the delay flag is set whenever a
			// service exists.
			if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);		
		}	
	}

	/**
	 * Marking every parameter RCV makes the rows show wait animations until the first valid reply
	 * after resuming.
	 */
	public void m_onResume() {
				
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();	
		
		if (mStatusString != null) mStatusString.resetState();
	}
	
	public void m_onPause() {		
		if (mTCPClientService != null) mTCPClientService.ResendPause();
	}
	
	public void m_onStop(){	
		btnFinish();
	}
	
	/**
	 * Cancelling the timer and clearing queued messages stops TimerTick from running after the
	 * window is destroyed.
	 */
	public void m_onDestroy(){		
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Runs on the thread that created handler_tim; with no service set, the list keeps whatever
	 * visibility it had.
	 */
	private void TimerTick() {
		if (mTCPClientService != null) {
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled == true) LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts an empty message and leaves all view
	 * changes to the Handler.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {handler_tim.sendEmptyMessage(0);}
	}
	
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}
	
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}	
	
	public void m_IsConn() {};
	
	public void m_SendMainFrame() {
		SendReqAllParam();	
	}
	
	public void setEnable(boolean fl){
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService mService){		 
		mTCPClientService = mService; 
    }
	
	InterfaceWin callBackInterf;
	
	public interface InterfaceWin {
		void cb_SetWin(int param);
	}
	
	public void SetInterfaceCB(InterfaceWin app){		 
		callBackInterf = app; 
    }
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		
		public void callingBackString(int param, String data) {}
				
		/**
		 * Param 1 is the id given to the temperature row; the new setpoint goes to address 790 and
		 * param 1 turns RCV until a reply confirms it.
		 */
		public void callingBack(int param, int data) {	
			
			if (param == 1)
			{				
				SendReqSaveParam(790, data);
				
				GlobalParam.param[1].SetState(CodeState.STATE_RCV);		
				RefreshStateParam();
				T_val_disp();					
			}				
		}
		
		public void callingBackCommand(int param, int data) {}
			
		/**
		 * Forwards navigation requests, so SetInterfaceCB must have been called before any row
		 * triggers this.
		 */
		public void callingBackGoto(int param) {
			callBackInterf.cb_SetWin(param);
		}
	}	

}
