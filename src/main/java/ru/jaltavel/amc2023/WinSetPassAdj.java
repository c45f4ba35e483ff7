/*
 * Shows a password-change panel with two four-digit entry rows and an accept row. The device's
 * current password arrives in a 21-byte read reply and is stored in GlobalParam.param[125]. The
 * entered old and new values live in static fields, so they survive a new instance and become the
 * rows' starting values. Accept compares the old entry with the stored password and writes the new
 * one to address 3540. Visibility polling, frame checking and the lifecycle hooks work as in the
 * other status windows.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinSetPassAdj extends RelativeLayout {
	
	public final String TAG = "WinSetPassAdj";
	
	private Context mContext;
	
	private LinearLayout LL_Win_List;
	/**
	 * Byte length of the read reply that carries the password, counting the two CRC bytes.
	 */
	private static final int LEN_WAIT_READ = 21; 
	
	private BtnParamString btnParStrGoPassOld;
	private BtnParamString btnParStrGoPassNew;
	private BtnParamString btnParStrGoPassjustConfirm;
	
	private LinearLayout LL_ClearLog; 
	private Timer timer;
	private Handler handler_tim;
	private static int log_amount_str;    
 
	private final static int CONST_K = -5;
    private final static int CONST_M = -8;
	
    private final static int ID_PASS_OLD = 0;
    private final static int ID_PASS_NEW = 1;
       
	private static int disinf_mode = 0;
	
	public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<BtnParamString>();
	
	private boolean flHasGot;
	public boolean flIsEnabled;
	/**
	 * Static, so a recreated window starts with the last entered values; both start at 0 until the
	 * user enters something.
	 */
	private static int entered_pass_old;
	private static int entered_pass_new;
	
	BtnParamStringCallback ParamStringCB;
	
	private TCPClientService mTCPClientService;
	
	public WinSetPassAdj(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);       
        
        log_amount_str = 0; 
        flHasGot = false;
        flIsEnabled = false;
	   
        // The digit-only key listener and the 4-character limit keep each entry within 0..9999 at
        // input time.
        btnParStrGoPassOld = new BtnParamString(mContext, ID_PASS_OLD, "Старый пароль:", BtnParamString.BTN_PARAM_EDIT_SET_PASS, entered_pass_old, 
				DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[] { new InputFilter.LengthFilter(4) });
               
        btnParStrGoPassNew = new BtnParamString(mContext, ID_PASS_NEW, "Новый пароль:", BtnParamString.BTN_PARAM_EDIT_SET_PASS, entered_pass_new, 
        		DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[] { new InputFilter.LengthFilter(4) });
        
        // Id 125 is the value callingBackGoto checks before it tries a password change.
        btnParStrGoPassjustConfirm = new BtnParamString(mContext, 125, "ПРИНЯТЬ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
 
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
    	
        LL_Win_List.addView(btnParStrGoPassOld);  
        LL_Win_List.addView(btnParStrGoPassNew);       
        LL_Win_List.addView(btnParStrGoPassjustConfirm);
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
        
        ParamStringCB = new BtnParamStringCallback();
	}
	
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
		
	private void btnFinish() {	
	}
	
	/**
	 * The entered value is always shown directly with no wait state, because it is held locally
	 * rather than read from the device.
	 */
	private void SetPassOld_disp() {
		btnParStrGoPassOld.getTVParamVal().setText(GlobalParam.StrFormat(entered_pass_old, 11));
		btnParStrGoPassOld.getTVParamVal().setVisibility(View.VISIBLE);
		btnParStrGoPassOld.getIVParamVal_wait().setVisibility(View.GONE);
		btnParStrGoPassOld.getIVParamVal_wait().clearAnimation();
	}
	
	private void SetPassNew_disp() {
		btnParStrGoPassNew.getTVParamVal().setText(GlobalParam.StrFormat(entered_pass_new, 11));
		btnParStrGoPassNew.getTVParamVal().setVisibility(View.VISIBLE);
		btnParStrGoPassNew.getIVParamVal_wait().setVisibility(View.GONE);
		btnParStrGoPassNew.getIVParamVal_wait().clearAnimation();
	}
    
	private void RefreshStateParam() {	  	
    	if (btnParStrGoPassOld != null) SetPassOld_disp();    	  	
    	if (btnParStrGoPassNew != null) SetPassNew_disp();    	  	
    }
	
	private void ParsingAnswerServer(String mess, int len_wait)	{
		int mess_len;
		byte[] rx_mess;				
		
		// Frames are dropped unless they have at least 8 characters, their length equals len_wait
		// and their trailing CRC matches, low byte first.
		if (mess.length() < 8) return;		
		rx_mess = MyConvert.AsciiToByte(mess);			
		mess_len = rx_mess.length;
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);				
		byte b1 =  (byte) ((crc >> 8) & 0xff);
		byte b2 =  (byte) (crc & 0xff);
		
		if (b1 == rx_mess[mess_len-1] && b2 == rx_mess[mess_len-2] && len_wait == rx_mess.length) 
		{
			if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
			// Only the 21-byte read reply updates the clock and the stored password; valid write
			// acknowledgements fall through to the confirm logic.
			if (LEN_WAIT_READ == rx_mess.length)
			{	
				byte byte10 = rx_mess[10];
				byte byte11 = rx_mess[11];
				byte byte12 = rx_mess[12];
				byte byte13 = rx_mess[13];
				byte byte14 = rx_mess[14];
				byte byte15 = rx_mess[15];
				TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
				// The device's current password is taken from bytes 17–18 and becomes the value
				// the old-password entry is checked against.
				int pass_val = MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]);
				
				GlobalParam.param[125].SetVal(pass_val);
			}
			
			mTCPClientService.setConfirm();
			// After a save, the first valid reply only clears the delay flag; later replies mark
			// all parameters STATE_YES again.
			if (mTCPClientService.isFlDelayRefreshStatus() == false) {			
				GlobalParam.SetParamStateAllYes();	
				RefreshStateParam();		
			}
			else mTCPClientService.setFlDelayRefreshStatus(false);						
		}				
	}
	
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_SET_PASS_ADJ);
		if (mTCPClientService != null && mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);		
	}
	
	private void SendReqSaveParam(int addr_elem, int data){		
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);			
		}
	}

	public void m_onResume() {		
		if (mTCPClientService != null) mTCPClientService.ResendResume();	
		// Parameter states are reset to RCV, although the two password rows ignore state and keep
		// showing the entered values.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();		
	}
	
	public void m_onPause() {		
		if (mTCPClientService != null) mTCPClientService.ResendPause();
	}
	
	public void m_onStop() {		
		btnFinish();
	}
	
	public void m_onDestroy() {		
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Runs on the handler's thread; the list is shown only while connected to the station and
	 * enabled.
	 */
	private void TimerTick() {
		if (mTCPClientService != null) {
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled == true) LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}		
	}
	
	class UpdateTimeTask extends TimerTask {
		public void run() {handler_tim.sendEmptyMessage(0);}
	}
	
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}
	
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {}
	
	public void m_SendMainFrame() {
		SendReqAllParam();	
	}
	
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService mService) {		 
		mTCPClientService = mService;     
    }
	
    InterfaceWin callBackInterf;
	
	public interface InterfaceWin {
		void cb_SetWin(int param);
	}
	
	public void SetInterfaceCB(InterfaceWin app) {		 
		callBackInterf = app; 
    }
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		public void callingBackString(int param, String data) {}
		
		public void callingBack(int param, int data) {
			// Ids 0 and 1 match the old- and new-password rows; each entry is stored and both rows
			// are redrawn.
			if (param == ID_PASS_OLD) {
				entered_pass_old = data;
				RefreshStateParam();
			}
			
			else if (param == ID_PASS_NEW) {
				entered_pass_new = data;
				RefreshStateParam();
			}
        }
		
        public void callingBackCommand(int param, int data) {}
		    	
    	public void callingBackGoto(int param) {
    		if (param == 125) {
    			// Both entries must lie within 0..9999, and the old one must equal the device
    			// value; for example, a stored 1234 with old entry 1234 and new entry 5678 queues
    			// 5678 to address 3540.
    			if (entered_pass_old >= 0 && entered_pass_old <= 9999 && entered_pass_new >= 0 && entered_pass_new <= 9999
    				&& entered_pass_old == GlobalParam.param[125].GetVal()) {
    				SendReqSaveParam(3540, entered_pass_new);
    				// Shown as soon as the save is requested, without waiting for a reply, and
    				// also when the service is not connected and nothing is queued.
    				Toast.makeText(mContext, "Пароль успешно изменен!!!",Toast.LENGTH_SHORT).show();
    			}
    			else Toast.makeText(mContext, "Ошибка!!!",Toast.LENGTH_SHORT).show();
    		}
    	}
	}
	
}
