/*
 * Shows three washing parameters (entries 93, 94 and 95 of GlobalParam.param) and a navigation
 * row, reads their values from the station through TCPClientService and writes user edits back.
 * m_SendMainFrame queues a read request that expects a 32-byte reply. The reply comes in through
 * m_SendToParse, is checked by CRC and length, decoded into GlobalParam, and then the rows are
 * redrawn. Edits arrive in BtnParamStringCallback, which sends a save request and marks the
 * parameter as waiting. A 100 ms timer shows the list only while the station is connected and the
 * window is enabled. Call setTCPClientService, SetInterfaceCB and setCB_from_Activity before use,
 * and call m_onDestroy to stop the timer.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinDozBoxWashingDuration extends RelativeLayout {
	public final String TAG = "WinDozBoxWashingDuration";
	private Context mContext;
	/**
	 * Shifts the fixed field positions in a read reply; for example OFFSET_A + 10 is index 5.
	 */
	private final static int OFFSET_A = -5;
	private final static int OFFSET_B = -8;

	/**
	 * Read on every timer tick; the list becomes visible only while this is true and the station
	 * is connected.
	 */
	public boolean flIsEnabled;

	/**
	 * Timer runs its task on a background thread, so each tick is forwarded through handler_tim to
	 * reach the thread that created the handler.
	 */
	private Timer timer;
	private Handler handler_tim;

	BtnParamStringCallback ParamStringCB;
	private BtnParamString btnParStrBackwashDuration;
	private BtnParamString btnParStrRinseDuration;
	private BtnParamString btnParStrWashingPulse;
	private BtnParamString btnParStrGoSetCycleWashing;

	private LinearLayout LL_Win_List;

	/**
	 * Byte length of a full read reply; it is passed to the queue as the expected length and
	 * compared again while parsing.
	 */
	private final static int LEN_WAIT_READ = 32;

	/**
	 * Stays null until setTCPClientService is called; most uses check for null first.
	 */
	private TCPClientService mTCPClientService; // служба клиента

	public WinDozBoxWashingDuration(Context context) {
		super(context);

		mContext = context;
		initComponent();
	}

	//-------------------------------------------------------------------
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;
		
		// Each row reports the id given here in its callbacks; callingBack matches 93, 94 and 95
		// and uses the same numbers as indexes into GlobalParam.param.
		btnParStrBackwashDuration = new BtnParamString(mContext, 93, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrRinseDuration = new BtnParamString(mContext, 94, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrWashingPulse = new BtnParamString(mContext, 95, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrGoSetCycleWashing = new BtnParamString(mContext, 28, "ЦИКЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStrBackwashDuration);
		LL_Win_List.addView(btnParStrRinseDuration);
		LL_Win_List.addView(btnParStrWashingPulse);
		LL_Win_List.addView(btnParStrGoSetCycleWashing);

		// Hidden at start; TimerTick decides visibility from then on.
		LL_Win_List.setVisibility(GONE);
		
		//Стартуем таймер
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer = new Timer();
		// First tick fires at once, then one every 100 ms until m_onDestroy.
		timer.schedule(new UpdateTimeTask(), 0, 100); // 100цикл
		
		// Runs after the rows exist, so each row gets its initial yes, waiting or "---" look from
		// the current GlobalParam states.
		RefreshStateParam();

		// Rows reach this callback only after setCB_from_Activity registers it.
		ParamStringCB = new BtnParamStringCallback();
	}

	//-------------------------------------------------------------------
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBack(int id, int val) {
			// SendReqSaveParam also sets the service's delay flag. STATE_RCV then makes the row
			// show the spinner until a later reply marks the states yes.
			if (id == 93) {
				SendReqSaveParam(3500, val);
				GlobalParam.param[93].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				BackwashDuration_disp();
			} else if (id == 94) {
				SendReqSaveParam(3510, val);
				GlobalParam.param[94].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				RinseDuration_disp();
			} else if (id == 95) {
				SendReqSaveParam(3520, val);
				GlobalParam.param[95].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				WashingPulse_disp();
			}
		}

		@Override
		public void callingBackGoto(int id) {
			// callBackInterf is null until SetInterfaceCB is called.
			callBackInterf.cb_SetWin(id);
		}

		@Override
		public void callingBackCommand(int id, int cmd) {
		}

		@Override
		public void callingBackString(int id, String str) {
		}
	}

	//-------------------------------------------------------------------
	public void setCB_from_Activity() {
		// A static call on BtnParamString, so after it the rows report to this window's
		// ParamStringCB.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	//-------------------------------------------------------------------
	private void btnFinish() {
		// Each row's own timer is stopped on stop. The 100 ms tick timer of this window keeps
		// running until m_onDestroy.
		btnParStrBackwashDuration.TimerCancel();
		btnParStrRinseDuration.TimerCancel();
		btnParStrWashingPulse.TimerCancel();
		btnParStrGoSetCycleWashing.TimerCancel();
	}

	//-------------------------------------------------------------------
	private void BackwashDuration_disp() {
		// Three looks: STATE_YES shows the value, STATE_RCV shows the spinning wait image, and any
		// other state shows "---".
		if (GlobalParam.param[93].GetState() == CodeState.STATE_YES) { 
			btnParStrBackwashDuration.getTVParamVal().setText(GlobalParam.param[93].GetValStr());
			btnParStrBackwashDuration.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
		}
		//ждем ответа 
		else if (GlobalParam.param[93].GetState() == CodeState.STATE_RCV) { 
			// Infinite repeat keeps the spinner turning until a yes or other state clears the
			// animation.
			btnParStrBackwashDuration.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrBackwashDuration.anim); 
			btnParStrBackwashDuration.getTVParamVal().setVisibility(GONE);
			btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(VISIBLE);
		} else { 
			btnParStrBackwashDuration.getTVParamVal().setText("---");
			btnParStrBackwashDuration.getTVParamVal().setVisibility(VISIBLE);
			btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(GONE);
			btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
		}
	}

	//-------------------------------------------------------------------
	private void RinseDuration_disp() {
		if (GlobalParam.param[94].GetState() == CodeState.STATE_YES) { 
			btnParStrRinseDuration.getTVParamVal().setText(GlobalParam.param[94].GetValStr());
			btnParStrRinseDuration.getTVParamVal().setVisibility(VISIBLE);
			btnParStrRinseDuration.getIVParamVal_wait().setVisibility(GONE);
			btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
		}
		//ждем ответа 
		else if (GlobalParam.param[94].GetState() == CodeState.STATE_RCV) { 
			btnParStrRinseDuration.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrRinseDuration.getIVParamVal_wait().startAnimation(btnParStrRinseDuration.anim); 
			btnParStrRinseDuration.getTVParamVal().setVisibility(GONE);
			btnParStrRinseDuration.getIVParamVal_wait().setVisibility(VISIBLE);
		} else { 
			btnParStrRinseDuration.getTVParamVal().setText("---");
			btnParStrRinseDuration.getTVParamVal().setVisibility(VISIBLE);
			btnParStrRinseDuration.getIVParamVal_wait().setVisibility(GONE);
			btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
		}
	}

	//-------------------------------------------------------------------
	private void WashingPulse_disp() {
		if (GlobalParam.param[95].GetState() == CodeState.STATE_YES) { 
			// The stored value is used as an index into OnOffStr; it comes from a single reply
			// byte, so it ranges from 0 to 255.
			btnParStrWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[95].GetVal()]);
			btnParStrWashingPulse.getTVParamVal().setVisibility(VISIBLE);
			btnParStrWashingPulse.getIVParamVal_wait().setVisibility(GONE);
			btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
		}
		//ждем ответа 
		else if (GlobalParam.param[95].GetState() == CodeState.STATE_RCV) { 
			btnParStrWashingPulse.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrWashingPulse.getIVParamVal_wait().startAnimation(btnParStrWashingPulse.anim); 
			btnParStrWashingPulse.getTVParamVal().setVisibility(GONE);
			btnParStrWashingPulse.getIVParamVal_wait().setVisibility(VISIBLE);
		} else { 
			btnParStrWashingPulse.getTVParamVal().setText("---");
			btnParStrWashingPulse.getTVParamVal().setVisibility(VISIBLE);
			btnParStrWashingPulse.getIVParamVal_wait().setVisibility(GONE);
			btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
		}
	}

	//===============================
	private void RefreshStateParam(){
		// Skips any row that has not yet been created.
		if (btnParStrBackwashDuration != null) BackwashDuration_disp();
		if (btnParStrRinseDuration != null) RinseDuration_disp();
		if (btnParStrWashingPulse != null) WashingPulse_disp();
	}

	//-------------------------------------------------------------------
	private void ParsingAnswerServer(String mess, int len_wait) {
		// Rejects short strings before conversion and CRC indexing.
		if (mess.length() < 8)
			return; // неправильный формат сообщения
		
		byte[] rx_mess=MyConvert.AsciiToByte(mess);
		int mess_len=rx_mess.length;

		// CRC covers all bytes except the last two, with the low byte stored before the high byte.
		// In a 32-byte frame the CRC covers indices 0 to 29, the low byte is at 30 and the high
		// byte at 31.
		int crc=MyCRC.Crc16(rx_mess, mess_len-2);
		byte crc_H=(byte) ((crc>>8) & 0xff);
		byte crc_L=(byte) (crc & 0xff);
		if (crc_H!=rx_mess[mess_len-1] || crc_L!=rx_mess[mess_len-2]) return; //неправильная CRC
		// The length test comes after the CRC check. An 8-byte write acknowledgement passes when 8
		// was expected and fails when 32 was expected.
		if (len_wait != rx_mess.length) return; // если не нужное нам сообщение
		
		// Any frame that passes both checks counts as proof of connection.
		if (mTCPClientService!=null)
			mTCPClientService.SetClientIsConnectedToStation(); // клиент подключен

		// Only a full read reply carries values; an 8-byte acknowledgement goes straight to the
		// confirmation below.
		if (LEN_WAIT_READ==rx_mess.length) {
			byte key_H = rx_mess[10];
			byte key_L= rx_mess[11];
			byte key_H1 = rx_mess[12];
			byte key_L1= rx_mess[13];
			byte key_H2 = rx_mess[14];
			byte key_L2= rx_mess[15];
			
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// Bytes 5, 4 and 3 are each converted and joined with colons.
			TV_Time.setText(
					MyConvert.ConvByteToStr(rx_mess[OFFSET_A + 10]) + ":" +
					MyConvert.ConvByteToStr(rx_mess[OFFSET_A + 9]) + ":" + 
					MyConvert.ConvByteToStr(rx_mess[OFFSET_A + 8]));
			
			// With OFFSET_A = -5, parameter 93 reads its value from bytes 17 and 18, its minimum
			// from 19 and 20, and its maximum from 21 and 22; parameter 94 follows at 23 to 28.
			GlobalParam.param[93].SetVal(MyConvert.ConvByteToInt(rx_mess[OFFSET_A + 14 + 8], rx_mess[OFFSET_A + 14 + 9]));
			GlobalParam.param[93].SetValMin(MyConvert.ConvByteToInt(rx_mess[OFFSET_A + 14 + 10], rx_mess[OFFSET_A + 14 + 11]));
			GlobalParam.param[93].SetValMax(MyConvert.ConvByteToInt(rx_mess[OFFSET_A + 14 + 12], rx_mess[OFFSET_A + 14 + 13]));
			
			GlobalParam.param[94].SetVal(MyConvert.ConvByteToInt(rx_mess[OFFSET_A + 14 + 14], rx_mess[OFFSET_A + 14 + 15]));
			GlobalParam.param[94].SetValMin(MyConvert.ConvByteToInt(rx_mess[OFFSET_A + 14 + 16], rx_mess[OFFSET_A + 14 + 17]));
			GlobalParam.param[94].SetValMax(MyConvert.ConvByteToInt(rx_mess[OFFSET_A + 14 + 18], rx_mess[OFFSET_A + 14 + 19]));

			//Вкл/Выкл Режим импульсной промывки
			GlobalParam.param[95].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[OFFSET_A + 14 + 20]));
			
		}
		// Confirms every accepted frame, whether it is a read reply or a write acknowledgement.
		mTCPClientService.setConfirm();
		// After a save, the first accepted reply only clears the delay flag and leaves the states
		// alone, so the edited row keeps its spinner; the next reply marks all states yes.
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes(); // yes
			RefreshStateParam();
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	//-------------------------------------------------------------
	// отправка запроса всех параметров
	private void SendReqAllParam() {
		// The built request is queued only while connected, expecting a LEN_WAIT_READ-byte reply.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 10);
		if (mTCPClientService!=null && mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 0x14, 0x5, LEN_WAIT_READ);
	}

	//-------------------------------------------------------------
	// отправка данных на сервер
	private void SendReqSaveParam(int addr_elem, int data) {
		// A write is acknowledged by an 8-byte reply. The delay flag is set even when not
		// connected, so the next accepted reply will skip the yes update.
		String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService!=null) {
			if (mTCPClientService.isConnected()) 
				mTCPClientService.ResendsetDataToQueue(mess, 5, 0x14, 0x5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	//-------------------------------------------------------------------
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			// Only posts message 0; all UI work happens in TimerTick on the handler's thread.
			handler_tim.sendEmptyMessage(0); // вызываем процедуру
		}
	}

	//-------------------------------------------------------------------
	public void m_onResume() {
		if (mTCPClientService!=null)
			mTCPClientService.ResendResume();
		// Every parameter is marked waiting, so the rows show spinners until a fresh reply
		// arrives.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	//-------------------------------------------------------------------
	public void m_onPause() {
		if (mTCPClientService!=null)
			mTCPClientService.ResendPause();
	}

	//-------------------------------------------------------------------
	public void m_onStop() {
		btnFinish();
	}

	//-------------------------------------------------------------------
	public void m_onDestroy() {
		// Cancels the timer first, then drops any tick already posted, so TimerTick does not run
		// after destroy.
		timer.cancel();
		handler_tim.removeMessages(0);
	}

	//-------------------------------------------------------------------
	public void m_Finish(){
		// Non-yes, non-waiting states make the display methods show "---" on the next refresh.
		GlobalParam.SetParamStateAllNo();
	}

	//-------------------------------------------------------------------
	public void m_IsConn(){
	}

	//-------------------------------------------------------------------
	public void m_SendMainFrame(){
		SendReqAllParam();
	}

	//-------------------------------------------------------------------
	public void m_SendToParse(String data , int len_wait){ // Принимаем сообщение
		ParsingAnswerServer(data , len_wait);
	}

	//-------------------------------------------------------------------
	private void TimerTick() {
		if (mTCPClientService!=null) {
			// Without a service set, visibility is left unchanged, and the list stays hidden from
			// start.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(VISIBLE);
			} else {
				LL_Win_List.setVisibility(GONE);
			}
		}
	}

	//-------------------------------------------------------------------
	// этот статус присваивается только, когда Win активно отображается
	public void setEnable(boolean fl){ 
		flIsEnabled = fl; 
	}

	//-------------------------------------------------------------------
	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService = tTCPClientService;
	}

	//-------------------------------------------------------------------
	//callback от окна
	InterfaceWin callBackInterf;
	/**
	 * Lets the owner switch windows; cb_SetWin receives the id of the row that asked to navigate,
	 * for example 28.
	 */
	public interface InterfaceWin {
		void cb_SetWin(int id);
	}
	//-------------------------------------------------------------------
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
	//-------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------
