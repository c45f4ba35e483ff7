/*
 * Shows one on/off setting of the current device in a list that stays hidden until a station
 * connection is reported and the window is enabled. A 100 ms Timer posts to a Handler, so
 * visibility checks run on the thread that built the view. The owner sends read and write frames
 * through TCPClientService and passes each answer to m_SendToParse. That method checks CRC and
 * length, stores the value in GlobalParam.param[157] and redraws. Button edits return through
 * BtnParamStringCallback and become write frames.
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

public class WinSP10ViewParam extends RelativeLayout {
	public final String TAG = "WinSP10ViewParam";
	private Context mContext;
	/**
	 * Byte length of a full read answer: bytes 3 to 5 hold the time fields, byte 17 the value, and
	 * bytes 18 and 19 the CRC.
	 */
	private static final int LEN_WAIT_READ = 20;
	private static final int OFFSET_LOW = -5;
	private static final int OFFSET_HIGH = -8;
	private LinearLayout LL_Win_List;
	private Handler handler_tim;  // сообщения от таймера обновления
	private Timer timer;
	private TCPClientService mTCPClientService;
	private BtnParamString btnParStrViev_pH_En;
	
	/**
	 * Set by setEnable; TimerTick shows the list only while this is true and the station is
	 * reported connected.
	 */
	public boolean flIsEnabled;
	
	BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;
	
	public WinSP10ViewParam(Context context) {
		super(context);
		mContext = context;
		initComponent();
	
	}
	
	private void initComponent() {	
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ru.jaltavel.amc2023.R.layout.win_list, this, true);
			
		flIsEnabled = false;
		// Binds the button to parameter slot 157 with OnOffStr as its choices; Viev_pH_En_disp
		// indexes OnOffStr by the stored value, so that value must stay within its bounds.
		btnParStrViev_pH_En = new BtnParamString(mContext, 157, "Отображ. pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		LL_Win_List = (LinearLayout) findViewById(ru.jaltavel.amc2023.R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrViev_pH_En);
		LL_Win_List.setVisibility(View.GONE);  
	    // A no-argument Handler binds to the looper of the constructing thread, so TimerTick runs
	    // there rather than on the Timer thread.
	    handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				TimerTick();
			};
		};

	    timer = new Timer();
	    // First tick at once, then every 100 ms until m_onDestroy cancels the timer.
	    timer.schedule(new UpdateTimeTask(), 0, 100); //	новое обновление через 0.1 с
	    
		RefreshStateParam();	
		
		ParamStringCB = new BtnParamStringCallback();
	}
	
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);	
	}	
	
	private void btnFinish() {
		btnParStrViev_pH_En.TimerCancel();
	}	
	
	/**
	 * STATE_YES shows the OnOffStr label picked by the value, STATE_RCV hides the text and loops
	 * the wait animation, and any other state shows "---".
	 */
	private void Viev_pH_En_disp(){
		if (GlobalParam.param[157].GetState() == CodeState.STATE_YES)
		{
			btnParStrViev_pH_En.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[157].GetVal()]);  
			btnParStrViev_pH_En.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrViev_pH_En.getIVParamVal_wait().clearAnimation();
		}
		else
		{
			if (GlobalParam.param[157].GetState() == CodeState.STATE_RCV)
			{
				btnParStrViev_pH_En.anim.setRepeatCount(Animation.INFINITE);
				btnParStrViev_pH_En.getIVParamVal_wait().startAnimation(btnParStrViev_pH_En.anim);
				btnParStrViev_pH_En.getTVParamVal().setVisibility(View.GONE);
				btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(View.VISIBLE);
			}
			else
			{
				btnParStrViev_pH_En.getTVParamVal().setText("---");  
				btnParStrViev_pH_En.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrViev_pH_En.getIVParamVal_wait().clearAnimation();
			}
		}	
	}		
	
	private void RefreshStateParam() {
		if (btnParStrViev_pH_En != null) Viev_pH_En_disp();
	}
	
	
	/**
	 * Accepts an answer only if its CRC matches and its byte length equals len_wait, the length
	 * the request was queued with; anything else is dropped without effect.
	 */
	private void ParsingAnswerServer(String mess, int len_wait){
		if (mess.length() < (8)) return;  
		
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
			
		// проверка CRC
		int mess_len = rx_mess.length; 
		// The CRC covers every byte except the last two.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);					
		// если совпали данные в сообщении и расчитанные контрольные суммы
		if ((rx_mess[mess_len - 1] == (byte)(crc >> 8 & 0xff)) && (rx_mess[mess_len - 2] == (byte)(crc & 0xff))){
			if (len_wait == rx_mess.length){
				if (mTCPClientService != null){
					mTCPClientService.SetClientIsConnectedToStation();
				}
				
				
				// Only a full 20-byte read answer carries data; a write acknowledgement, queued
				// with length 8, only confirms.
				if (LEN_WAIT_READ == rx_mess.length){
					byte rxByte10 = rx_mess[10]; 
					byte rxByte11 = rx_mess[11];	
					byte rxByte12 = rx_mess[12];
					byte rxByte13 = rx_mess[13]; 
					byte rxByte14 = rx_mess[14];	
					byte rxByte15 = rx_mess[15];	
						
					TextView TV_Time = (TextView) findViewById(ru.jaltavel.amc2023.R.id.TV_Time); 
					TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"
							+ MyConvert.ConvByteToStr(rx_mess[4]) + ":"
							+ MyConvert.ConvByteToStr(rx_mess[3]));
					// установка значения основного параметра
					GlobalParam.param[157].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
				} 
				
				mTCPClientService.setConfirm();
				// After a save the delay flag is set, so the next accepted answer only clears it
				// and leaves the wait animation running; later answers mark all states YES and
				// redraw.
				if (mTCPClientService.isFlDelayRefreshStatus() == false) {
					GlobalParam.SetParamStateAllYes();	
					RefreshStateParam();				
				}	
				else {
					mTCPClientService.setFlDelayRefreshStatus(false);
				}	
			}						
		}		
	}
	
	private void SendReqAllParam(){
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 24);
		// The read request is queued only while connected and expects LEN_WAIT_READ bytes back.
		if ((mTCPClientService != null) && (mTCPClientService.isConnected() == true))mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	private void SendReqSaveParam(int addr_elem, int data){
		String mess;
		mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected() == true){
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// The flag is set even when not connected, so the next accepted answer skips its state
			// refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}	
	}
	
	public void m_onResume() {
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		// Every parameter is marked as awaited, so the wait animations show until an answer
		// arrives.
		GlobalParam.SetParamStateAllRCV();	
		RefreshStateParam();
	}	
	
	public void m_onPause() {
		if (mTCPClientService != null) mTCPClientService.ResendPause();
				
	}	

	public void m_onStop(){
		btnFinish();
	}
	
	public void m_onDestroy(){
		// Cancelling the timer and dropping pending message 0 stops any further TimerTick.
		timer.cancel();
		handler_tim.removeMessages(0);

	}	
	
	private void TimerTick(){
		// проверка наличия соединения с компьютером
		if(mTCPClientService != null) {
			// With no service set, the list keeps its current visibility, which starts as GONE.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
				LL_Win_List.setVisibility(View.VISIBLE);
			}else{
				LL_Win_List.setVisibility(View.GONE);
			}		
		}
	}
	
	public void m_SendToParse(String data, int len_wait){	
		ParsingAnswerServer(data, len_wait);
	}	

	public void m_Finish(){
		// Marks all parameters as not received, so their next redraw shows placeholders.
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn(){
			
	}	
	
	public void m_SendMainFrame(){	
		SendReqAllParam();
	}
	
	public void  setEnable(boolean fl){
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService = tTCPClientService;
	}
	
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
	
	public interface InterfaceWin {
		void cb_SetWin(int cmd);
	}	
	
	class UpdateTimeTask extends TimerTask {		
	    public void run() {
	        handler_tim.sendEmptyMessage(0);
	    }
	}	
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
		public void callingBack(int num, int data){
		
			switch(num){
			
			case 157:
				// Writes the new value to element 3340. Slot 157 is then marked as awaited, so the
				// wait animation shows until the answer arrives.
				SendReqSaveParam(3340, data);
				GlobalParam.param[157].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				Viev_pH_En_disp();
				break;		
			}
		}
	
		public void callingBackString(int num, String data){

		}	
		
		public void callingBackCommand(int num, int data){

		}	
		
		public void callingBackGoto(int num){
			// SetInterfaceCB must have been called first.
			callBackInterf.cb_SetWin(num);
		}			
		
	}		
	
}
