/*
 * A RelativeLayout panel that shows and edits three output-assignment parameters, held in
 * GlobalParam slots 135–137, as choices from AssignOutStr. m_SendMainFrame queues a read request
 * through TCPClientService. The reply comes back through m_SendToParse, is checked by length and
 * CRC, written into GlobalParam, and the rows are redrawn. Edits return through
 * BtnParamStringCallback, which queues a write and shows the slot as waiting until a later
 * accepted reply. A 100 ms timer shows the list only while the panel is enabled and the service
 * reports a station link; network requests are skipped until setTCPClientService supplies a
 * service.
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

public class WinSP10SetPeriferyOut extends RelativeLayout{
	public final String TAG = "WinSP10SetPeriferyOut";
	private Context mContext;
	private LinearLayout LL_Win_List;
	private Timer timer;
	private Handler handler_tim;
	private BtnParamString btnParStrAggignOut1;	
	private BtnParamString btnParStrAggignOut2;	
	private BtnParamString btnParStrAggignOut3;	
	/**
	 * Set through setEnable; TimerTick combines it with the station-link flag to decide whether
	 * the list is visible.
	 */
	public boolean flIsEnabled;

	InterfaceWin callBackInterf;
	/**
	 * Created at the end of initComponent, but BtnParamString only gets it once
	 * setCB_from_Activity is called.
	 */
	BtnParamStringCallback ParamStringCB;
	
	/**
	 * Reply length in bytes for the read request. It is passed to the queue as the expected
	 * length, and ParsingAnswerServer decodes values only from replies of exactly this size.
	 */
	private static final int LEN_WAIT_READ = 21;
	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	
	private TCPClientService mTCPClientService;//связь с базой клиента

	public WinSP10SetPeriferyOut(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;
		
		// Each row gets its GlobalParam index (135–137) as its number, and BtnParamStringCallback
		// receives that same number back.
		btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
		btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
		btnParStrAggignOut3 = new BtnParamString(mContext, 137, "Выход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);

		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrAggignOut1);
		LL_Win_List.addView(btnParStrAggignOut2);
		// Starts hidden; TimerTick makes it visible once a station link exists and the panel is
		// enabled.
		LL_Win_List.setVisibility(View.GONE);
		
		// The allowed range is 0 to AssignOutStr.length (5). The display code indexes the array
		// only when the value is below the length, so a value of 5 with state YES is drawn as
		// "---".
		GlobalParam.param[135].SetValMin(0);
		GlobalParam.param[135].SetValMax(AssignOutStr.length);
		GlobalParam.param[136].SetValMin(0);
		GlobalParam.param[136].SetValMax(AssignOutStr.length);
		GlobalParam.param[137].SetValMin(0);
		GlobalParam.param[137].SetValMax(AssignOutStr.length);

		// The no-argument Handler binds to the constructing thread's Looper. This lets ticks from
		// the Timer's background thread reach the views on that thread.
		handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// The first tick runs at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
	
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	}
	
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	private void btnFinish(){		
		btnParStrAggignOut1.TimerCancel();
		btnParStrAggignOut2.TimerCancel();		
		btnParStrAggignOut3.TimerCancel();		
	}

	/**
	 * Three cases. State YES with an in-range value shows the matching text, for example value 2
	 * shows AssignOutStr[2]. State RCV hides the text and spins the wait icon. Any other state
	 * shows "---".
	 */
	private void AssignOut1_disp(){
		if(GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length){
			btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
			btnParStrAggignOut1.getTVParamVal().setVisibility(VISIBLE);
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(GONE);
			btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[135].GetState() == CodeState.STATE_RCV){
			btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
			btnParStrAggignOut1.getTVParamVal().setVisibility(GONE);
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrAggignOut1.getTVParamVal().setText("---");
			btnParStrAggignOut1.getTVParamVal().setVisibility(VISIBLE);
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(GONE);
			btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
		}
	}

	private void AssignOut2_disp(){
		if(GlobalParam.param[136].GetState() == CodeState.STATE_YES && GlobalParam.param[136].GetVal() < AssignOutStr.length){
			btnParStrAggignOut2.getTVParamVal().setText(AssignOutStr[GlobalParam.param[136].GetVal()]);
			btnParStrAggignOut2.getTVParamVal().setVisibility(VISIBLE);
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(GONE);
			btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[136].GetState() == CodeState.STATE_RCV){
			btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
			btnParStrAggignOut2.getTVParamVal().setVisibility(GONE);
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrAggignOut2.getTVParamVal().setText("---");
			btnParStrAggignOut2.getTVParamVal().setVisibility(VISIBLE);
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(GONE);
			btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
		}
	}

	private void AssignOut3_disp(){
		if(GlobalParam.param[137].GetState() == CodeState.STATE_YES && GlobalParam.param[137].GetVal() < AssignOutStr.length){
			btnParStrAggignOut3.getTVParamVal().setText(AssignOutStr[GlobalParam.param[137].GetVal()]);
			btnParStrAggignOut3.getTVParamVal().setVisibility(VISIBLE);
			btnParStrAggignOut3.getIVParamVal_wait().setVisibility(GONE);
			btnParStrAggignOut3.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[137].GetState() == CodeState.STATE_RCV){
			btnParStrAggignOut3.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignOut3.getIVParamVal_wait().startAnimation(btnParStrAggignOut3.anim);
			btnParStrAggignOut3.getTVParamVal().setVisibility(GONE);
			btnParStrAggignOut3.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrAggignOut3.getTVParamVal().setText("---");
			btnParStrAggignOut3.getTVParamVal().setVisibility(VISIBLE);
			btnParStrAggignOut3.getIVParamVal_wait().setVisibility(GONE);
			btnParStrAggignOut3.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Redraws all three rows from the current GlobalParam state and values only; it reads nothing
	 * from a reply.
	 */
	private void RefreshStateParam(){
		if(btnParStrAggignOut1 != null)  AssignOut1_disp();
		if(btnParStrAggignOut2 != null)  AssignOut2_disp();
		if(btnParStrAggignOut3 != null)  AssignOut3_disp();
	}

	/**
	 * mess is converted from ASCII to bytes, and the last two bytes must hold the CRC16 of all
	 * earlier bytes, low byte first. For a 21-byte read reply, the CRC covers bytes 0–18, byte 19
	 * is the low byte and byte 20 the high byte. The reply must also be exactly len_wait bytes
	 * long, or it is ignored.
	 */
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Text shorter than 8 characters is rejected before conversion.
		if (mess.length() < 8 ) return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		byte crcH = (byte)((crc >> 8) & 0xFF);
		byte crcL = (byte)(crc & 0xFF);
		if (crcH != rx_mess[mess_len - 1] || crcL != rx_mess[mess_len - 2] || len_wait != rx_mess.length) {
			return;
		}
		else if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();//признак связи со станцией

		// Only a read reply carries values. Bytes 5, 4 and 3 are joined with colons into TV_Time,
		// and bytes 17 and 18 become the values of parameters 135 and 136, with a zero high byte.
		if ( LEN_WAIT_READ == rx_mess.length) {
			byte byte10 = rx_mess[10];
			byte byte11 = rx_mess[11];
			byte byte12 = rx_mess[12];
			byte byte13 = rx_mess[13];
			byte byte14 = rx_mess[14];
			byte byte15 = rx_mess[15];
			
			TextView TV_Time = (TextView) findViewById((R.id.TV_Time));
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
			
			GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
			GlobalParam.param[136].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
		}
		mTCPClientService.setConfirm();
		
		// If a write was queued, this accepted reply only clears the delay flag, so the rows keep
		// showing the wait state until the next reply marks every state YES.
		if(!mTCPClientService.isFlDelayRefreshStatus()){
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}
	
	private void SendReqAllParam()
	{
			String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 27);//запрос параметров
			if(mTCPClientService != null){
				// The last argument is the reply length expected for this read.
				if (mTCPClientService.isConnected())
					mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
			}
	}

	private void SendReqSaveParam(int addr_elem, int data)
	{
		// The write reply is expected to be 8 bytes. The delay flag is set even when the service
		// is not connected.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);//запрос записи параметра

		if(mTCPClientService != null){
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	/**
	 * Every parameter is marked RCV, so the rows show the wait icon until a reply is accepted.
	 */
	public void m_onResume(){
	    if (null != mTCPClientService) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause(){
		if (null != mTCPClientService) mTCPClientService.ResendPause();
	}

	public void m_onStop(){
		// Cancels the row timers only; the panel's own update timer runs until m_onDestroy.
		btnFinish();
	}

	public void m_onDestroy(){
		timer.cancel();
	}

	/**
	 * Runs on the Handler's thread each tick. If no service is set, visibility is left unchanged.
	 */
	private void TimerTick() {
		if (mTCPClientService != null)
		{
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)	//признак связи со станцией
				LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}
	}

	public void m_SendToParse(String data, int len_wait){
		ParsingAnswerServer(data, len_wait);
	}

	public void m_Finish(){
		// Marks every parameter NO, so the next redraw shows "---" in each row.
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}

	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	public void setEnable(boolean enabled) {
		this.flIsEnabled = enabled;
	}
	
	public void setTCPClientService(TCPClientService tcpClientService) {
		mTCPClientService = tcpClientService;
	}

	public interface InterfaceWin{
		void cb_SetWin(int num);
	}

	public void SetInterfaceCB(InterfaceWin CB){
		callBackInterf = CB;
	}

	class UpdateTimeTask extends TimerTask {
		public void run()
		{
			handler_tim.sendEmptyMessage(0);
		}
	}//UpdateTimeTask
	
	/**
	 * Maps row numbers to write addresses: 135 to 320, 136 to 321 and 137 to 322. The row switches
	 * to the wait state right away instead of waiting for the reply.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

		@Override
		public void callingBack(int num, int val) {
			if( 135 == num){
				SendReqSaveParam(320, val);
				GlobalParam.param[135].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignOut1_disp();
			}
			else if( 136 == num){
				SendReqSaveParam(321, val);
				GlobalParam.param[136].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignOut2_disp();
			}
			else if( 137 == num){
				SendReqSaveParam(322, val);
				GlobalParam.param[137].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignOut3_disp();
			}
		}

		@Override
		public void callingBackGoto(int num) {
			// callBackInterf must be set through SetInterfaceCB before any row asks to go to
			// another window.
			callBackInterf.cb_SetWin(num);
		}

		@Override
		public void callingBackCommand(int num, int cmd) {
		}

		@Override
		public void callingBackString(int num, String str) {
		}

	}

	/**
	 * A parameter's value is the index into this array. With five entries, only values 0–4 display
	 * as text.
	 */
	public static final String[] AssignOutStr ={
		"НЕ ИСПОЛЬЗУЕТСЯ",
		"АВАРИЯ",
		"ДОЛИВ",
		"ДОЗ. НАСОС pH",
		"ЗАПУСК ПРОМЫВКИ",
	};

}
