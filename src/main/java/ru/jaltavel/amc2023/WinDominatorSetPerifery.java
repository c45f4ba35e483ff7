/*
 * Shows a list with two plain rows and two on/off rows whose values live on a remote station
 * reached through a TCPClientService. A write queues a request and sets the row to waiting.
 * Replies arrive through m_SendToParse, which checks CRC and length, copies values into
 * GlobalParam.param[174] and [175] and redraws. Each on/off row shows its value, a spinner or
 * dashes, depending on that parameter's state. A 100 ms timer, run on the Handler's thread, shows
 * the list only while the station is connected and setEnable(true) is in force.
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

public class WinDominatorSetPerifery extends RelativeLayout {
	
	public final String TAG = "WinDominatorSetPerifery";
	
	private Context 		mContext;
	
	private TCPClientService mTCPClientService;
	
	/**
	 * Taken from bit 0 of the status byte of each 22-byte reply; while true, a confirmed value is
	 * shown with an "(OK)" prefix.
	 */
	private boolean fl_is_connected_autokran1 = false;
	private boolean fl_is_connected_autokran2 = false;
	
	/**
	 * TimerTick reads this on every tick, so a setEnable change shows or hides the list within
	 * about 100 ms.
	 */
	public boolean 			flIsEnabled;
	
	private BtnParamString btnParStrSetPefiferyIn;
	private BtnParamString btnParStrSetPefiferyOut;
	private BtnParamString btnParStrAutokranEn1;
	private BtnParamString btnParStrAutokranEn2;

	private LinearLayout LL_Win_List;
	
	private Timer timer;
	private Handler handler_tim;
	
	private static final int k = -5;
	
	private static final int m = -8;
	
	/**
	 * This is both the length queued with the read request and the length that ParsingAnswerServer
	 * treats as a state reply; write acknowledgements are queued expecting 8.
	 */
	private static final int LEN_WAIT_READ = 22;
	
	/**
	 * It has no effect until setCB_from_Activity passes it to BtnParamString.BtnParamStringCBInit.
	 */
	BtnParamStringCallback ParamStringCB;
	
	/**
	 * Set by SetInterfaceCB; callingBackGoto calls it directly, so it must be set before any row
	 * raises a goto.
	 */
	InterfaceWin callBackInterf;
	
	public interface InterfaceWin{
		// функция для вызова обратного вызова 
		public void cb_SetWin(int win);
	}

	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBack(int np, int v) {
			// 174 is written to remote address 350 and 175 to 351. Trace for a write:
			// SendReqSaveParam sets the delay flag and the row shows the spinner. The 8-byte
			// acknowledgement clears the flag without redrawing. The next 22-byte reply carries
			// the new value and marks all states YES.
			if (np == 174) {
				SendReqSaveParam(350, v);  // запись в удаленный абонент.
				GlobalParam.param[174].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AutokranEn1_disp();
			}else if (np == 175) {
				SendReqSaveParam(351, v);  // запись в удаленный абонент.
				GlobalParam.param[175].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AutokranEn2_disp();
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

	public WinDominatorSetPerifery(Context context) {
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
		
		btnParStrSetPefiferyIn = new BtnParamString(mContext, 30, "НАЗНАЧЕНИЕ ВХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY); 
		btnParStrSetPefiferyOut = new BtnParamString(mContext, 31, "НАЗНАЧЕНИЕ ВЫХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY); 
		
		// 174 and 175 are the np values matched in callingBack and the indexes into
		// GlobalParam.param; the stored value picks the OnOffStr entry that is displayed.
		btnParStrAutokranEn1 = new BtnParamString(mContext, 174, "Автокран 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr); 
		btnParStrAutokranEn2 = new BtnParamString(mContext, 175, "Автокран 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr); 
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrSetPefiferyIn);
		LL_Win_List.addView(btnParStrSetPefiferyOut);
		LL_Win_List.addView(btnParStrAutokranEn1);
		LL_Win_List.addView(btnParStrAutokranEn2);
		LL_Win_List.setVisibility(View.GONE);
		
		// A Timer thread must not touch views, so UpdateTimeTask only sends message 0 and this
		// Handler runs TimerTick on the thread that built the view.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// mTCPClientService is still null here, so this only draws the rows from whatever states
		// GlobalParam already holds.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	}

	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	private void btnFinish(){
		btnParStrSetPefiferyIn.TimerCancel();
		btnParStrSetPefiferyOut.TimerCancel();	
		btnParStrAutokranEn1.TimerCancel();	
		btnParStrAutokranEn2.TimerCancel();	
	}
	
	/**
	 * Example: state YES, value 1 and bit 0 set gives "(OK)" followed by OnOffStr[1]. State RCV
	 * shows the spinner, and any other state shows "---".
	 */
	private void AutokranEn1_disp(){
		if (GlobalParam.param[174].GetState() == CodeState.STATE_YES) {
			if (fl_is_connected_autokran1) {
				btnParStrAutokranEn1.getTVParamVal().setText("(OK)" + GlobalParam.OnOffStr[GlobalParam.param[174].GetVal()]);
			}else{
				btnParStrAutokranEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[174].GetVal()]);
			}
			btnParStrAutokranEn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAutokranEn1.getIVParamVal_wait().clearAnimation();
		
		}else if(GlobalParam.param[174].GetState() == CodeState.STATE_RCV){
			// The spinner repeats until a later YES or other branch calls clearAnimation.
			btnParStrAutokranEn1.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrAutokranEn1.getIVParamVal_wait().startAnimation(btnParStrAutokranEn1.anim);
    		btnParStrAutokranEn1.getTVParamVal().setVisibility(View.GONE);
    		btnParStrAutokranEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrAutokranEn1.getTVParamVal().setText("---");
			btnParStrAutokranEn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn1.getIVParamVal_wait().setVisibility(View.GONE);	
			btnParStrAutokranEn1.getIVParamVal_wait().clearAnimation();
		}
		
	}
	
	
	private void AutokranEn2_disp(){
		if (GlobalParam.param[175].GetState() == CodeState.STATE_YES) {
			if (fl_is_connected_autokran2) {
				btnParStrAutokranEn2.getTVParamVal().setText("(OK)" + GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()]);
			}else{
				btnParStrAutokranEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()]);
			}
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		
		}else if(GlobalParam.param[175].GetState() == CodeState.STATE_RCV){
			btnParStrAutokranEn2.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrAutokranEn2.getIVParamVal_wait().startAnimation(btnParStrAutokranEn2.anim);
    		btnParStrAutokranEn2.getTVParamVal().setVisibility(View.GONE);
    		btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrAutokranEn2.getTVParamVal().setText("---");
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.GONE);	
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		}
		
	}
	
	/**
	 * Each row is redrawn only when its button has been built.
	 */
	private void RefreshStateParam(){		
		
		if (btnParStrAutokranEn1 != null) {
			AutokranEn1_disp();
		}
		if (btnParStrAutokranEn2 != null) {
			AutokranEn2_disp();
		}
	}
	

	private void ParsingAnswerServer(String mess, int len_wait){
		
		// A frame shorter than 8 characters is dropped.
		if (mess.length() < 8) {
			return;
		}

		byte rx_mess[] = MyConvert.AsciiToByte(mess);

		// The CRC covers every byte except the last two, which hold it low byte first: a CRC of
		// 0x1234 must end the frame with 0x34, 0x12.
		int crc = MyCRC.Crc16(rx_mess, rx_mess.length - 2);
		byte crc_h = (byte) ((crc >> 8) & 0xff);
		byte crc_l = (byte) (crc & 0xff);
		
		if ((crc_h != rx_mess[rx_mess.length - 1]) || (crc_l != rx_mess[rx_mess.length - 2])) {
			return;
		}
		
		// A frame with a valid CRC is still dropped unless its length matches the one its request
		// was queued with (22 for a read, 8 for a write).
		if (len_wait != rx_mess.length) {
			return;			
		}
			
		// Only a frame that passed both checks marks the station link as up, which TimerTick needs
		// before it shows the list.
		if (mTCPClientService != null){
			mTCPClientService.SetClientIsConnectedToStation();
		}
					
		// Only a 22-byte reply carries state; an 8-byte write acknowledgement passes the checks
		// above but skips this block and only confirms the request.
		if (LEN_WAIT_READ == rx_mess.length) {
			
			// ответ состояние
			
			byte id_l = rx_mess[9 + 1];

			byte deseat_h = rx_mess[9 + 3];
			byte deseat_l = rx_mess[9 + 2];
			
			byte byte5 = rx_mess[9 + 4];

			byte byte6 = rx_mess[9 + 5];
			
			byte byte7 = rx_mess[9 + 6];
			
			byte status_byte = rx_mess[9 + 10];

			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// Bytes 5, 4 and 3 are shown joined by colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[9 - 4]) + ":" + MyConvert.ConvByteToStr(rx_mess[9 - 5])+ ":" + MyConvert.ConvByteToStr(rx_mess[9 - 6]));
			
			// The on/off values come from bytes 17 and 18, each converted with a zero high byte.
			GlobalParam.param[174].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[9 + 8]));
			GlobalParam.param[175].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[9 + 9]));
			
			if ((status_byte & 1) != 0) {
				fl_is_connected_autokran1 = true;
			}else{
				fl_is_connected_autokran1 = false;
			}
			
			if ((status_byte & 2) != 0) {
				fl_is_connected_autokran2 = true;
			}else{
				fl_is_connected_autokran2 = false;
			}
			
		}
		
		mTCPClientService.setConfirm();
		
		// When no write is pending, every parameter becomes YES and the rows show values. Right
		// after a write this branch instead clears the flag, so the acknowledgement leaves the
		// rows waiting.
		if (false == mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}else{
			mTCPClientService.setFlDelayRefreshStatus(false);
		}		
	}

	
	/**
	 * Requests block 29 as a 22-byte reply. Nothing is queued while there is no service or it is
	 * not connected.
	 */
	private void SendReqAllParam(){
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 29);		
		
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
		// Every row shows the spinner until the next accepted reply marks the states YES.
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
		// Clearing the Handler after cancelling the timer drops ticks already queued, so TimerTick
		// does not run after destruction.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	
	/**
	 * While no service is set, the list keeps its current visibility (hidden from construction).
	 */
	private void TimerTick(){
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
