/*
 * Shows three dosing settings of the current device in a list that stays visible only while a
 * station connection is reported and the window is enabled. A 100 ms Timer posts to a Handler, so
 * the visibility check in TimerTick runs on the thread that built the view. The owner queues read
 * and write frames through TCPClientService and feeds answers to m_SendToParse. Accepted read
 * answers fill the value and limits of GlobalParam slots 64, 70 and 71, and redraws follow the
 * state of each slot. Edits from the buttons arrive in BtnParamStringCallback, which sends a write
 * and marks the slot as awaited.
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

public class WinSP10VolumeDosing extends RelativeLayout {
	public final String TAG = "WinSP10VolumeDosing";
	private Context mContext;
	/**
	 * Byte length of a full read answer: time fields at bytes 3 to 5, three value/min/max groups
	 * of two-byte pairs at bytes 17 to 34, and the CRC at bytes 35 and 36.
	 */
	private static final int LEN_WAIT_READ = 37;
	private static final int OFFSET_LOW = -5;
	private static final int OFFSET_HIGH = -8;
	private LinearLayout LL_Win_List;
	private Handler handler_tim;  // сообщения от таймера обновления
	private Timer timer;
	private TCPClientService mTCPClientService;
	private BtnParamString btnParStrVolumeDosing_pH;
	private BtnParamString btnParStrVolumeDosing_Cu;
	private BtnParamString btnParStrVolumeDosing_Ag;

	/**
	 * Set by setEnable; TimerTick shows the list only while this is true and the service reports
	 * the station connected.
	 */
	public boolean flIsEnabled;
	
	BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;
	
	public WinSP10VolumeDosing(Context context) {
		super(context);
		mContext = context;
		initComponent();
	
	}
	
	private void initComponent() {		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ru.jaltavel.amc2023.R.layout.win_list, this, true);
			
		flIsEnabled = false;
		
		// Each button is bound to the slot whose state its display method reads: 64, 70 and 71.
		btnParStrVolumeDosing_pH = new BtnParamString(mContext, 64, "pH, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrVolumeDosing_Cu = new BtnParamString(mContext, 70, "Cu, гр/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrVolumeDosing_Ag = new BtnParamString(mContext, 71, "Ag, гр/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		LL_Win_List = (LinearLayout) findViewById(ru.jaltavel.amc2023.R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrVolumeDosing_pH);
		LL_Win_List.addView(btnParStrVolumeDosing_Cu);
		LL_Win_List.addView(btnParStrVolumeDosing_Ag);
		LL_Win_List.setVisibility(View.GONE);  
	    // A no-argument Handler binds to the constructing thread's looper, so view changes in
	    // TimerTick never run on the Timer thread.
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
	/**
	 * Hands this window's callback to BtnParamString through a static method, so button edits
	 * reach callingBack below.
	 */
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);			
	}
	
	private void btnFinish() {
		btnParStrVolumeDosing_pH.TimerCancel();
		btnParStrVolumeDosing_Cu.TimerCancel();
		btnParStrVolumeDosing_Ag.TimerCancel();

	}	
	
	/**
	 * State 2 shows the slot's value string, state 1 hides the text and loops the wait animation,
	 * and any other state shows "-.-"; the Cu and Ag methods follow the same pattern.
	 */
	private void VolumeDosing_pH_disp(){
		switch (GlobalParam.param[64].GetState()) {
			case 2:
				btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
				btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
				break;
			case 1:
				btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
				btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
				btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.GONE);
				btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
				break;
			default:
				btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
				btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
				break;
		}
	}

	private void VolumeDosing_Cu_disp(){
		switch (GlobalParam.param[70].GetState()) {
			case 2:
				btnParStrVolumeDosing_Cu.getTVParamVal().setText(GlobalParam.param[70].GetValStr());
				btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrVolumeDosing_Cu.getIVParamVal_wait().clearAnimation();
				break;
			case 1:
				btnParStrVolumeDosing_Cu.anim.setRepeatCount(Animation.INFINITE);
				btnParStrVolumeDosing_Cu.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cu.anim);
				btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(View.GONE);
				btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(View.VISIBLE);
				break;
			default:
				btnParStrVolumeDosing_Cu.getTVParamVal().setText("-.-");
				btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrVolumeDosing_Cu.getIVParamVal_wait().clearAnimation();
				break;
		}
	}

	private void VolumeDosing_Ag_disp(){
		switch (GlobalParam.param[71].GetState()) {
			case 2:
				btnParStrVolumeDosing_Ag.getTVParamVal().setText(GlobalParam.param[71].GetValStr());
				btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrVolumeDosing_Ag.getIVParamVal_wait().clearAnimation();
				break;
			case 1:
				btnParStrVolumeDosing_Ag.anim.setRepeatCount(Animation.INFINITE);
				btnParStrVolumeDosing_Ag.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Ag.anim);
				btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(View.GONE);
				btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(View.VISIBLE);
				break;
			default:
				btnParStrVolumeDosing_Ag.getTVParamVal().setText("-.-");
				btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrVolumeDosing_Ag.getIVParamVal_wait().clearAnimation();
				break;
		}
	}
	
	/**
	 * Each check guards against calls made before the buttons are built.
	 */
	private void RefreshStateParam() {
		if (btnParStrVolumeDosing_pH != null) VolumeDosing_pH_disp();
		if (btnParStrVolumeDosing_Cu != null) VolumeDosing_Cu_disp();
		if (btnParStrVolumeDosing_Ag != null) VolumeDosing_Ag_disp();
	}
	
	/**
	 * Accepts an answer only if its CRC matches and its byte length equals len_wait, the length
	 * given when the request was queued; any other input is ignored.
	 */
	private void ParsingAnswerServer(String mess, int len_wait){
		if (mess.length() < (8)) return;  
		
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
			
		// проверка CRC
		int mess_len = rx_mess.length; 
		// The CRC covers every byte except the last two; for a 37-byte answer that is bytes 0 to
		// 34.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);					
		// если совпали данные в сообщении и расчитанные контрольные суммы
		if ((rx_mess[mess_len - 1] == (byte)(crc >> 8 & 0xff)) && (rx_mess[mess_len - 2] == (byte)(crc & 0xff))){
			if (len_wait == rx_mess.length){
				if (mTCPClientService != null){
					mTCPClientService.SetClientIsConnectedToStation();
				}
				
				
				// Only the 37-byte read answer carries data; a write acknowledgement, queued with
				// length 8, only confirms.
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
					// установка значения основных параметров
					GlobalParam.param[64].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
						
						// Slot 64 takes its value from bytes 17-18 and its limits from bytes 19-20
						// and 21-22. Slots 70 and 71 repeat this six-byte pattern starting at
						// bytes 23 and 29.
						GlobalParam.param[64].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
						GlobalParam.param[64].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
						
						GlobalParam.param[70].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));

						GlobalParam.param[70].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
						GlobalParam.param[70].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
						

						GlobalParam.param[71].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));

						GlobalParam.param[71].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
						GlobalParam.param[71].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
				}

				mTCPClientService.setConfirm();
				// A save sets the delay flag, so the first accepted answer after it only clears
				// the flag and leaves the slot in its awaited state; the answer after that marks
				// all states YES and redraws.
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
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 6);
		// The read request is queued only while connected, with LEN_WAIT_READ as the expected
		// answer length.
		if ((mTCPClientService != null) && (mTCPClientService.isConnected() == true))mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	private void SendReqSaveParam(int addr_elem, int data){
		String mess;
		mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected() == true){
				// Write answers are expected to be 8 bytes, the shortest length
				// ParsingAnswerServer accepts.
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// The flag is set whenever a service exists, even if nothing was queued, so the next
			// accepted answer skips its refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}	
	}
	
	public void m_onResume() {
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		// Marking every parameter as awaited makes the wait animations show until the first
		// accepted answer.
		GlobalParam.SetParamStateAllRCV();	
		RefreshStateParam();
	}	
	
	public void m_onPause() {
		if (mTCPClientService != null) mTCPClientService.ResendPause();
				
	}	

	/**
	 * Stops the timers held by the three buttons.
	 */
	public void m_onStop(){
		btnFinish();
	}
	
	public void m_onDestroy(){
		// Cancelling the timer and removing pending message 0 stops any further TimerTick after
		// destruction.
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
		// Marks all parameters as not received, so their next redraw shows "-.-".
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
			case 64:
				// Writes to element 3430. Slot 64 is then marked awaited, so its wait animation
				// shows until answers clear the delay flag and mark states YES.
				SendReqSaveParam(3430, data);
				GlobalParam.param[64].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				VolumeDosing_pH_disp();
				break;	
				
			case 70:
				// The same sequence for slot 70, using element 3481.
				SendReqSaveParam(3481, data);
				GlobalParam.param[70].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				VolumeDosing_Cu_disp();
				break;					
			
			case 71:
				// The same sequence for slot 71, using element 3482.
				SendReqSaveParam(3482, data);
				GlobalParam.param[71].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				VolumeDosing_Ag_disp();
				break;
			
			}
		}
	
		public void callingBackString(int num, String data){

		}	
		
		public void callingBackCommand(int num, int data){

		}	
		
		public void callingBackGoto(int num){
			// SetInterfaceCB must have been called before any goto arrives.
			callBackInterf.cb_SetWin(num);
		}			
		
	}		
	
}
