/*
 * Shows two output rows, each set to one entry of AssignOutStr, kept in step with a remote station
 * through a TCPClientService. Choosing an entry writes parameter 135 or 136 to the station and
 * leaves the row waiting. The reply, fed in through m_SendToParse, must pass CRC and length checks
 * before values are stored in GlobalParam and redrawn. A 100 ms timer on the Handler's thread
 * shows the list only while the station is connected and the window is enabled.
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

public class WinDominatorSetPeriferyOut extends RelativeLayout {
	
	public final String TAG = "WinDominatorSetPeriferyOut";
	
	private Context 		mContext;
	
	private TCPClientService mTCPClientService;
	
	public boolean 			flIsEnabled;
	
	private BtnParamString btnParStrAggignOut1;
	private BtnParamString btnParStrAggignOut2;

	private LinearLayout LL_Win_List;
	
	private Timer timer;
	private Handler handler_tim;
	
	private static final int k = -5;
	
	private static final int m = -8;
	
	/**
	 * A full read reply is 21 bytes; write acknowledgements are queued expecting 8.
	 */
	private static final int LEN_WAIT_READ = 21;
	
	BtnParamStringCallback ParamStringCB;
	
	InterfaceWin callBackInterf;

	public interface InterfaceWin{
		// функция для вызова обратного вызова 
		public void cb_SetWin(int win);
	}
	
	/**
	 * A stored value is an index into this array, so its 10 entries cover values 0 to 9. The same
	 * array gives each row its choices.
	 */
	public static final String[] AssignOutStr = {"НЕ ИСПОЛЬЗУЕТСЯ", "АВАРИЯ", "ЗАПУСК ПРОМЫВКИ",  "ДОЛИВ",
													"ДОЗ. НАСОС pH", 
													"ДОЗ. НАСОС Cl", 
													"ДОЗ. НАСОС o2", 
													"ДОЗ. НАСОС Floc",
													"ДОЗ. НАСОС Alg",
													"ПЕРЕЛИВ"
													};
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBack(int np, int v) {
			// 135 is written to remote address 320 and 136 to 321. The spinner stays through the
			// 8-byte acknowledgement, because the delay flag stops that reply from redrawing, and
			// clears on the next 21-byte reply.
			if (np == 135) {
				SendReqSaveParam(320, v);  // запись в удаленный абонент.
				GlobalParam.param[135].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignOut1_disp();
			}else if (np == 136) {
				SendReqSaveParam(321, v);  // запись в удаленный абонент.
				GlobalParam.param[136].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignOut2_disp();
			}
		}

		@Override
		public void callingBackString(int id, String value) {
		}
		
		@Override
		public void callingBackGoto(int id) {
			callBackInterf.cb_SetWin(id);
		}
		
		@Override
		public void callingBackCommand(int id, int invokeTarget) {
		}
	}

	public WinDominatorSetPeriferyOut(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	private void initComponent() { 

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as the root attaches the layout's views to this view, so findViewById finds
		// LL_Win_List and TV_Time.
		inflater.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr); 
		btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr); 
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrAggignOut1);
		LL_Win_List.addView(btnParStrAggignOut2);
		LL_Win_List.setVisibility(View.GONE);
		
		// The limits are 0 and AssignOutStr.length, which is 10.
		GlobalParam.param[135].SetValMin(0);
		GlobalParam.param[135].SetValMax(AssignOutStr.length);
		GlobalParam.param[136].SetValMin(0);
		GlobalParam.param[136].SetValMax(AssignOutStr.length);
		
		// UpdateTimeTask runs on a Timer thread and only sends message 0; this Handler runs
		// TimerTick on the thread that built the view.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// No service is set yet, so this only draws whatever states GlobalParam already holds.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	}

	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	private void btnFinish(){
		btnParStrAggignOut1.TimerCancel();
		btnParStrAggignOut2.TimerCancel();
	}
	
	private void AssignOut1_disp(){
		// Example: state YES with value 9 shows the last label. Value 10 fails the length test, is
		// not RCV and falls through to "---".
		if (GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length) {
			btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
			btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
		
		}else if(GlobalParam.param[135].GetState() == CodeState.STATE_RCV){
			// The spinner repeats until a later branch calls clearAnimation.
			btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
    		btnParStrAggignOut1.getTVParamVal().setVisibility(View.GONE);
    		btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrAggignOut1.getTVParamVal().setText("---");
			btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);	
			btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
		}
		
	}
	
	
	private void AssignOut2_disp(){
		if (GlobalParam.param[136].GetState() == CodeState.STATE_YES && GlobalParam.param[136].GetVal() < AssignOutStr.length) {
			btnParStrAggignOut2.getTVParamVal().setText(AssignOutStr[GlobalParam.param[136].GetVal()]);
			btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
		
		}else if(GlobalParam.param[136].GetState() == CodeState.STATE_RCV){
			btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
    		btnParStrAggignOut2.getTVParamVal().setVisibility(View.GONE);
    		btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrAggignOut2.getTVParamVal().setText("---");
			btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);	
			btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
		}
		
	}
	
	
	
	
	
	/**
	 * Each row is redrawn only when its button has been built.
	 */
	private void RefreshStateParam(){		
		
		if (btnParStrAggignOut1 != null) {
			AssignOut1_disp();
		}
		if (btnParStrAggignOut2 != null) {
			AssignOut2_disp();
		}
	}
	

	private void ParsingAnswerServer(String mess, int len_wait){
		
		// A frame shorter than 8 characters is dropped.
		if (mess.length() < 8) {
			return;
		}

		byte rx_mess[] = MyConvert.AsciiToByte(mess);

		// The CRC covers all but the last two bytes, stored low byte first: 0x1234 must end the
		// frame with 0x34, 0x12.
		int crc = MyCRC.Crc16(rx_mess, rx_mess.length - 2);
		byte crc_h = (byte) ((crc >> 8) & 0xff);
		byte crc_l = (byte) (crc & 0xff);
		
		if ((crc_h != rx_mess[rx_mess.length - 1]) || (crc_l != rx_mess[rx_mess.length - 2])) {
			return;
		}
		
		// A frame with a valid CRC is still dropped unless its length matches the one its request
		// was queued with.
		if (len_wait != rx_mess.length) {
			return;			
		}
			
		// Only an accepted frame marks the station link as up, which TimerTick needs before it
		// shows the list.
		if (mTCPClientService != null){
			mTCPClientService.SetClientIsConnectedToStation();
		}
					
		// In a 21-byte frame, bytes 19 and 20 hold the CRC, so this reply has no status byte; the
		// two output values are bytes 17 and 18.
		if (LEN_WAIT_READ == rx_mess.length) {
			
			// ответ состояние
			
			byte id_l = rx_mess[9 + 1];

			byte deseat_h = rx_mess[9 + 3];
			byte deseat_l = rx_mess[9 + 2];
			
			byte byte5 = rx_mess[9 + 4];

			byte byte6 = rx_mess[9 + 5];
			
			byte byte7 = rx_mess[9 + 6];

			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// Bytes 5, 4 and 3 are shown joined by colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[9 - 4]) + ":" + MyConvert.ConvByteToStr(rx_mess[9 - 5])+ ":" + MyConvert.ConvByteToStr(rx_mess[9 - 6]));
			
			GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[9 + 8]));
			GlobalParam.param[136].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[9 + 9]));
			
		}
		
		mTCPClientService.setConfirm();
		
		// When no write is pending, every state becomes YES and the rows redraw. Right after a
		// write this branch only clears the flag, so the acknowledgement leaves the rows waiting.
		if (false == mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}else{
			mTCPClientService.setFlDelayRefreshStatus(false);
		}		
	}

	
	private void SendReqAllParam(){
		// Requests block 31 as a 21-byte reply. Nothing is queued while there is no service or it
		// is not connected.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 31);		
		
		if (mTCPClientService != null){
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
			}
		}
	}
	
	private void SendReqSaveParam(int addr_elem, int data){
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		
		if (mTCPClientService != null){
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// The flag is set even when nothing was queued, so the next accepted reply is still
			// skipped for redrawing.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
		
	}
	
	//управление классом из Активити	
	
	public void m_onResume(){
		if (mTCPClientService != null){
			mTCPClientService.ResendResume();
		}
		// Every row shows the spinner until the next accepted reply.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause(){
		if (mTCPClientService != null){
			mTCPClientService.ResendPause();
		}
	}
	
	public void m_onStop(){		
		btnFinish();
	}
	
	public void m_onDestroy(){		
		timer.cancel();
		// UpdateTimeTask sends only code 0, so removing code 0 clears every tick still queued.
		handler_tim.removeMessages(0);
	}
	
	
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	
	private void TimerTick(){
		// While no service is set, the list keeps its current visibility (hidden from
		// construction).
		if (mTCPClientService != null){
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(View.VISIBLE);
			}else {
				LL_Win_List.setVisibility(View.GONE);					
			}			
		}
	}

	/**
	 * len_wait must be the length the request was queued with, or ParsingAnswerServer drops the
	 * frame.
	 */
	public void m_SendToParse(String mess, int len_wait){
		ParsingAnswerServer(mess, len_wait);
	}
	
	public void m_Finish(){
		// Sets every state to NO, so the next redraw shows "---".
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn(){
	}
	
	public void m_SendMainFrame(){
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl){
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService = tTCPClientService;
	}
	
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
}
