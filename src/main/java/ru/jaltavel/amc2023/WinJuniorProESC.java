/*
 * Builds an Android panel with three buttons (work, settings, service) and a status line, and
 * updates them from fixed-length replies a TCP client service passes to m_SendToParse. Each reply
 * is checked by length and a CRC-16 in its last two bytes. A full 27-byte reply then supplies
 * device state, a clock reading and two four-digit passwords, which later gate opening the
 * settings and service windows. A 100 ms timer, bridged to a Handler, shows the button list only
 * while the service reports a station connection and setEnable(true) is in effect. The owner must
 * call setTCPClientService, SetInterfaceCB and setCB_from_Activity before replies or button
 * callbacks arrive.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorProESC extends RelativeLayout {
	public final String TAG="WinJuniorProESC";
	private Context mContext;
    private LinearLayout LL_Win_List;
    private BtnParamString btnParStr_Work;
    private BtnParamString btnParStr_Setting;
    private BtnParamString btnParStr_Service;
    private StatusString   mStatusString;
    private Handler handler_tim;
    private Timer timer;//таймер
    /**
     * Set by setEnable; TimerTick reads it to decide whether the button list may be shown.
     */
    public boolean flIsEnabled;

	private TCPClientService mTCPClientService;
    /**
     * Filled only from a valid 27-byte reply; until then both are empty, and password entries are
     * compared against them.
     */
    private String pass_adj=""; private String pass_service="";
  ///////////////////////////////////////////////////////////////
	InterfaceWin callBackInterf;	
	public interface InterfaceWin {
		void cb_SetWin(int win_num);
	}
////////////////////////////////////////////////////////////////
	BtnParamStringCallback ParamStringCB;
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		  public void callingBack(int addr_elem, int data)   { }
		  /**
		   * Forwards the button's target id unchanged; callBackInterf must already be set through
		   * SetInterfaceCB.
		   */
		  public void callingBackGoto(int id) { callBackInterf.cb_SetWin(id); }
		  public void callingBackCommand(int addr_elem, int cmd_elem)   {  }
		  public void callingBackString(int addr_elem, String s)   {  
			// 125 and 126 are the element addresses given to the settings and service buttons in
			// initComponent, so the entered text is checked against the matching password.
			if(addr_elem==125) {
			  if(s.equals(pass_adj)) callBackInterf.cb_SetWin(2);
			  else Toast.makeText(mContext, "неверный пароль!!!",Toast.LENGTH_SHORT).show();
			} else if(addr_elem==126) {
			  if(s.equals(pass_service)) callBackInterf.cb_SetWin(3);
			  else Toast.makeText(mContext, "неверный пароль!!!",Toast.LENGTH_SHORT).show();
			} 
		  }
	}
  ///////////////////////////////////////////////////////////////
	private final static int LEN_WAIT_READ  = 27;  // ожидаемая длина ответа станции/сервера
	
	private final static int OFFSET_NEG5   = -5;
	private final static int OFFSET_NEG8 = -8;
	
    /**
     * Static, so every instance shares the last mode value read from a reply.
     */
    private static int disinf_mode=0;
   ///////////////////////////////////////////////////////////////
	public WinJuniorProESC(Context context) {  super(context); mContext = context; initComponent(); }
   ///////////////////////////////////////////////////////////////
	private void initComponent() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this, true);
		flIsEnabled = false;
		
		mStatusString = new StatusString(mContext, 7);
		LinearLayout LL_Status = (LinearLayout)findViewById(R.id.LL_Status);
		LL_Status.addView ( (View)mStatusString );
        
    	btnParStr_Work = new BtnParamString(mContext,   0,	 "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
    	// Password entry accepts only the digits 0 to 9, with at most 4 characters.
    	btnParStr_Setting = new BtnParamString (mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[] {new InputFilter.LengthFilter(4)});
    	btnParStr_Service = new BtnParamString (mContext, 126,"СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[] {new InputFilter.LengthFilter(4)});
    	
        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);	
    	LL_Win_List.addView (btnParStr_Work); 
    	LL_Win_List.addView (btnParStr_Setting);
    	LL_Win_List.addView (btnParStr_Service);
    	
        // The list stays hidden until TimerTick sees a connection and the enabled flag.
        LL_Win_List.setVisibility(View.GONE);
 
        // Handler() binds to the looper of the constructing thread, so TimerTick touches views on
        // that thread instead of the Timer thread.
        handler_tim = new Handler() {
			public void handleMessage(Message msg) { TimerTick();	}
		};
		timer = new Timer();
		// First tick runs at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);// по времени в msec
		RefreshStateParam();
		// Created here so setCB_from_Activity has a non-null callback to register, which requires
		// construction to have finished.
		ParamStringCB = new BtnParamStringCallback();
    }
   ///////////////////////////////////////////////////////////////
	private void btnFinish() {
		btnParStr_Work.TimerCancel();
		btnParStr_Setting.TimerCancel();
		btnParStr_Service.TimerCancel();
	}
	////////////////////////////////////////////////////////////////
	public void setCB_from_Activity() { BtnParamString.BtnParamStringCBInit(ParamStringCB); }
   ///////////////////////////////////////////////////////////////
	private void RefreshStateParam() { 
	}
   ///////////////////////////////////////////////////////////////
	private void ParsingAnswerServer(String mess, int len_wait) {
		Log.v(TAG, String.format("JuniorProESCParsingAnswerServer mess_len = %d", mess.length())+" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
 		// Checked on the ASCII text before conversion; anything under 8 characters is dropped
 		// silently.
 		if(mess.length()< 8 ) return; // слишком короткие данные (в АСКИИ формате)

 		byte[] rx_mess = MyConvert.AsciiToByte(mess);  // в байты
 		final int mess_len = rx_mess.length;
 		// The CRC covers every byte except the last two. It is compared low byte first: crc 0x1234
 		// needs rx[len-2]==0x34 and rx[len-1]==0x12.
 		int crc = MyCRC.Crc16( rx_mess, (mess_len-2) );
 		if( ((byte)((crc>>8)&0xff)!=rx_mess[mess_len-1])||
 			((byte)((crc   )&0xff)!=rx_mess[mess_len-2]) ) return; // не сошлись CRC
        // The length is checked after the CRC, so a valid frame of the wrong size is still
        // rejected, for example an 8-byte frame when 27 bytes are expected.
        if( len_wait != rx_mess.length )                   return; // не тот ответ
 	
        byte state0=0, state1=0, state2=0, state3=0, state4=0, state5=0, state6=0;
 		// Only a frame that passes both checks marks the client as connected, and TimerTick relies
 		// on this to show the list.
 		if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();
   ////////////////////////////////////////////////////////
 		if(LEN_WAIT_READ == rx_mess.length) {
 			state0 = rx_mess[10];
 			state1 = rx_mess[11];
 			state2 = rx_mess[12];
 			state3 = rx_mess[13];
 			state4 = rx_mess[14];
 			state5 = rx_mess[15];
 			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
 			// Shown as byte5:byte4:byte3, so the order in the frame is reversed on screen.
 			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
			// Four bytes each, from offsets 16 to 19 and 20 to 23, later compared in
			// callingBackString.
			pass_adj    = MyConvert.ConvInPassword(rx_mess[16], rx_mess[17], rx_mess[18], rx_mess[19]);
			pass_service= MyConvert.ConvInPassword(rx_mess[20], rx_mess[21], rx_mess[22], rx_mess[23]);
			disinf_mode= rx_mess[24];
 			StatusString.StatusStringJuniorPro(mStatusString, state0, state1, state2, state3, state4, state5, state6, disinf_mode);
 		}
        mTCPClientService.setConfirm(); 
 	////////////////////////////////////////////////////////
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
        	GlobalParam.SetParamStateAllYes();
        	RefreshStateParam();
 		} else mTCPClientService.setFlDelayRefreshStatus(false);
	} 
   ///////////////////////////////////////////////////////////////
	private void SendReqAllParam() {
		 //короткий запрос
		 String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
		 // Nothing is queued while the service is missing or disconnected; the request is just not
		 // sent.
		 if(mTCPClientService!=null) if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	} 
   ///////////////////////////////////////////////////////////////
	private void SendReqSaveParam(int addr_elem, int data) { 
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService!=null) {if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
									 // The delay flag is set even when the write was not queued
									 // because the link was down.
									 mTCPClientService.setFlDelayRefreshStatus(true); }
	}
   ///////////////////////////////////////////////////////////////
	public void m_onResume() { 
		if(mTCPClientService!=null) mTCPClientService.ResendResume();
		// Resuming resets every parameter state and the status line, so values shown before the
		// pause are not kept.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
		if(mStatusString!=null) mStatusString.resetState();
	}
   ///////////////////////////////////////////////////////////////
	public void m_onPause() {
		if(mTCPClientService!=null) mTCPClientService.ResendPause();
	}
   ///////////////////////////////////////////////////////////////
	public void m_onStop() {
		btnFinish();
	}
   ///////////////////////////////////////////////////////////////
	public void m_onDestroy() { timer.cancel(); handler_tim.removeMessages(0); }
   ///////////////////////////////////////////////////////////////
    private void TimerTick() {
    	 if(mTCPClientService!=null) {
    		 // The list is visible only when both the station link and the enabled flag are true;
    		 // if the service is null, visibility is left as it was.
    		 if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);   
    		 else LL_Win_List.setVisibility(View.GONE);
    	 }	 
    }
	///////////////////////////////////////////////////////////////
    class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread and only posts an empty message; the view work happens in
			// handleMessage.
			handler_tim.sendEmptyMessage(0);
		}
	}
	 ///////////////////////////////////////////////////////////////////////////////////////	
     public void m_SendToParse(String data, int len_wait){ ParsingAnswerServer(data, len_wait); }
	 //////////////////////////////////////////////////////////////////////
     public void m_Finish() {
         GlobalParam.SetParamStateAllNo();
}
	 //////////////////////////////////////////////////////////////////////
     public void m_IsConn() {  }
     //////////////////////////////////////////////////////////////////////
	 public void m_SendMainFrame() {
		 SendReqAllParam();
	 }
	 //////////////////////////////////////////////////////////////////////
	 public void setEnable(boolean fl) { flIsEnabled = fl; }
  /////////////////////////////////////////////////////////////////////
	 public void setTCPClientService(TCPClientService tTCPClientService) { mTCPClientService = tTCPClientService; }
     //////////////////////////////////////////////////////////////////////
     public void SetInterfaceCB(InterfaceWin iCB) { callBackInterf = iCB; }
}
