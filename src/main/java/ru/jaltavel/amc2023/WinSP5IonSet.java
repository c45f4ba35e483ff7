/*
 * Shows six ionizer parameters, kept in GlobalParam.param slots 151 to 156, and exchanges them
 * with a device through TCPClientService. The host polls with m_SendMainFrame and passes each raw
 * reply to m_SendToParse. The parser checks the CRC and the length, fills the slots, marks every
 * parameter YES and redraws the rows. Edits made in the BtnParamString rows arrive in
 * BtnParamStringCallback, which queues a write and marks that slot RCV so the row shows a spinner
 * until a later reply. A 100 ms Timer is bounced onto the Handler's thread, where it shows the
 * list only while the station is connected and the panel is enabled; m_onDestroy stops the Timer.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSP5IonSet extends RelativeLayout {
	/**
	 * Byte length of a full read reply. SendReqAllParam asks the queue to wait for this length,
	 * and ParsingAnswerServer decodes fields only from a reply of exactly this size.
	 */
	private static final int LEN_WAIT_READ = 51;
	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;

	private Context mContext;

	private LinearLayout
	LL_Win_List;

	private BtnParamString
			btnParStrKRegCu,
			btnParStrKRegAg,
			btnParStrCurrCu,
			btnParStrCurrAg,
			btnParStrSpendCu,
			btnParStrSpendAg;

	private TCPClientService mTCPClientService;
	private Handler handler_tim;
	private Timer timer;

	/**
	 * Read by TimerTick on every tick. The list becomes visible only when this flag and the
	 * station-connected flag are both true.
	 */
	public boolean flIsEnabled;

	public final String TAG = "WinSP5IonSet";

	/**
	 * Stays null until SetInterfaceCB is called; callingBackGoto calls it without a check.
	 */
	InterfaceWin callBackInterf;
	public interface InterfaceWin{
		void cb_SetWin(int n);
	}

	public WinSP5IonSet(Context c) {
		super(c);
		mContext = c;
		initComponent(); // Инициализация компонентов.
	}

	private void initComponent() {
		// Присоедением layout файл
		LayoutInflater inflater =
				(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);	// Загрузить XML

		flIsEnabled = false;

		// Each number is both the row id that comes back in callbacks and the GlobalParam.param
		// index that the row displays. The four UP_DOWN rows report edits through callingBack,
		// while the two SET_ION rows report presses through callingBackCommand.
		btnParStrCurrCu = new BtnParamString(mContext, 151, "Ток Cu,A:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrCurrAg = new BtnParamString(mContext, 152, "Ток Ag,A:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrKRegCu = new BtnParamString(mContext, 153, "К рег Cu:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrKRegAg = new BtnParamString(mContext, 154, "К рег Ag:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrSpendCu = new BtnParamString(mContext, 155, "Расход Cu,кг:", BtnParamString.BTN_PARAM_EDIT_SET_ION);
		btnParStrSpendAg = new BtnParamString(mContext, 156, "Расход Ag,кг:", BtnParamString.BTN_PARAM_EDIT_SET_ION);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrCurrCu);
		LL_Win_List.addView(btnParStrCurrAg);
		LL_Win_List.addView(btnParStrKRegCu);
		LL_Win_List.addView(btnParStrKRegAg);
		LL_Win_List.addView(btnParStrSpendCu);
		LL_Win_List.addView(btnParStrSpendAg);
		// The list starts hidden, and only TimerTick can show it once the station is connected and
		// the panel is enabled.
		LL_Win_List.setVisibility(GONE);

		// Built with no Looper argument, so it runs on the constructing thread. TimerTick can
		// therefore change views even though the Timer fires on its own background thread.
		handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer=new Timer();
		// Fires at once and then every 100 ms until m_onDestroy cancels the Timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// All six rows exist by this point, so each one gets a first draw from whatever state
		// GlobalParam already holds.
		RefreshStateParam();

		// Assigned after construction work. setCB_from_Activity hands this object to
		// BtnParamString, so that call only takes effect after the constructor has run.
		ParamStringCB = new BtnParamStringCallback();
	}

	BtnParamStringCallback ParamStringCB;

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

		@Override
		public void callingBack(int id, int val) {
			// Maps row id to device address: 151 to 110, 152 to 150, 153 to 3490, 154 to 3491.
			// Setting the slot to RCV makes the row show the spinner instead of the old value
			// until an accepted reply marks it YES.
			if(id==151){
				SendReqSaveParam(110, val);
				GlobalParam.param[151].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CurrCu_disp();
			}else if(id==152){
				SendReqSaveParam(150, val);
				GlobalParam.param[152].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CurrAg_disp();
			}else if(id==153){
				SendReqSaveParam(3490, val);
				GlobalParam.param[153].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				KRegCu_disp();
			}else if(id==154){
				SendReqSaveParam(3491, val);
				GlobalParam.param[154].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				KRegAg_disp();
			}
		}

		@Override
		public void callingBackString(int id, String value) {

		}

		@Override
		public void callingBackCommand(int id, int cmd) {
			// Only cmd 1 (button pressed) acts, writing 0 to address 220 for Cu or 221 for Ag; any
			// other cmd or id is ignored.
			if(id==155){
				if(cmd==1){	// Нажата кнопка
					SendReqSaveParam(220, 0);
				}
			}else if(id==156){
				if(cmd==1){	// Нажата кнопка
					SendReqSaveParam(221, 0);
				}
			}
		}

		@Override
		public void callingBackGoto(int id) {
			// Passes the row id through unchanged to the host's InterfaceWin.
			callBackInterf.cb_SetWin(id);
		}
	}

	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**
	 * Cancels each row's own timer; called from m_onStop.
	 */
	private void btnFinish() {
		btnParStrCurrCu.TimerCancel();
		btnParStrCurrAg.TimerCancel();
		btnParStrKRegCu.TimerCancel();
		btnParStrKRegAg.TimerCancel();
		btnParStrSpendCu.TimerCancel();
		btnParStrSpendAg.TimerCancel();
	}

	/**
	 * Picks one of three displays from the slot state. YES shows the value text and stops the
	 * spinner, RCV starts an endlessly repeating spinner and hides the text, and any other state
	 * shows a placeholder. The five methods below follow the same pattern, each with its own slot
	 * and placeholder.
	 */
	private void CurrCu_disp() {
		if (GlobalParam.param[151].GetState() == CodeState.STATE_YES) {
			btnParStrCurrCu.getTVParamVal().setText(GlobalParam.param[151].GetValStr());
			btnParStrCurrCu.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrCurrCu.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrCurrCu.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[151].GetState() == CodeState.STATE_RCV) {
			btnParStrCurrCu.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCurrCu.getIVParamVal_wait().startAnimation(btnParStrCurrCu.anim);
			btnParStrCurrCu.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrCurrCu.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		} else {
			btnParStrCurrCu.getTVParamVal().setText("-.-");
			btnParStrCurrCu.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrCurrCu.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrCurrCu.getIVParamVal_wait().clearAnimation();
		}
	}

	private void CurrAg_disp() {
		if (GlobalParam.param[152].GetState() == CodeState.STATE_YES) {
			btnParStrCurrAg.getTVParamVal().setText(GlobalParam.param[152].GetValStr());
			btnParStrCurrAg.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrCurrAg.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrCurrAg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[152].GetState() == CodeState.STATE_RCV) {
			btnParStrCurrAg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCurrAg.getIVParamVal_wait().startAnimation(btnParStrCurrAg.anim);
			btnParStrCurrAg.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrCurrAg.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		} else {
			btnParStrCurrAg.getTVParamVal().setText("-.--");
			btnParStrCurrAg.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrCurrAg.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrCurrAg.getIVParamVal_wait().clearAnimation();
		}
	}

	private void KRegCu_disp() {
		if (GlobalParam.param[153].GetState() == CodeState.STATE_YES) {
			btnParStrKRegCu.getTVParamVal().setText(GlobalParam.param[153].GetValStr());
			btnParStrKRegCu.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrKRegCu.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrKRegCu.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[153].GetState() == CodeState.STATE_RCV) {
			btnParStrKRegCu.anim.setRepeatCount(Animation.INFINITE);
			btnParStrKRegCu.getIVParamVal_wait().startAnimation(btnParStrKRegCu.anim);
			btnParStrKRegCu.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrKRegCu.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		} else {
			btnParStrKRegCu.getTVParamVal().setText("--");
			btnParStrKRegCu.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrKRegCu.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrKRegCu.getIVParamVal_wait().clearAnimation();
		}
	}

	private void KRegAg_disp() {
		if (GlobalParam.param[154].GetState() == CodeState.STATE_YES) {
			btnParStrKRegAg.getTVParamVal().setText(GlobalParam.param[154].GetValStr());
			btnParStrKRegAg.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrKRegAg.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrKRegAg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[154].GetState() == CodeState.STATE_RCV) {
			btnParStrKRegAg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrKRegAg.getIVParamVal_wait().startAnimation(btnParStrKRegAg.anim);
			btnParStrKRegAg.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrKRegAg.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		} else {
			btnParStrKRegAg.getTVParamVal().setText("--");
			btnParStrKRegAg.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrKRegAg.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrKRegAg.getIVParamVal_wait().clearAnimation();
		}
	}

	private void SpendCu_disp() {
		if (GlobalParam.param[155].GetState() == CodeState.STATE_YES) {
			btnParStrSpendCu.getTVParamVal().setText(GlobalParam.param[155].GetValStr());
			btnParStrSpendCu.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrSpendCu.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrSpendCu.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[155].GetState() == CodeState.STATE_RCV) {
			btnParStrSpendCu.anim.setRepeatCount(Animation.INFINITE);
			btnParStrSpendCu.getIVParamVal_wait().startAnimation(btnParStrSpendCu.anim);
			btnParStrSpendCu.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrSpendCu.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		} else {
			btnParStrSpendCu.getTVParamVal().setText("-.---");
			btnParStrSpendCu.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrSpendCu.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrSpendCu.getIVParamVal_wait().clearAnimation();
		}
	}

	private void SpendAg_disp() {
		if (GlobalParam.param[156].GetState() == CodeState.STATE_YES) {
			btnParStrSpendAg.getTVParamVal().setText(GlobalParam.param[156].GetValStr());
			btnParStrSpendAg.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrSpendAg.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrSpendAg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[156].GetState() == CodeState.STATE_RCV) {
			btnParStrSpendAg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrSpendAg.getIVParamVal_wait().startAnimation(btnParStrSpendAg.anim);
			btnParStrSpendAg.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrSpendAg.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		} else {
			btnParStrSpendAg.getTVParamVal().setText("-.---");
			btnParStrSpendAg.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrSpendAg.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrSpendAg.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Redraws all six rows from GlobalParam. It runs after every state change: construction, a
	 * local edit, resume, and an accepted reply.
	 */
	private void RefreshStateParam() {
		if (btnParStrCurrCu != null) {
			CurrCu_disp();
		}
		if (btnParStrCurrAg != null) {
			CurrAg_disp();
		}
		if (btnParStrKRegCu != null) {
			KRegCu_disp();
		}
		if (btnParStrKRegAg != null) {
			KRegAg_disp();
		}
		if (btnParStrSpendCu != null) {
			SpendCu_disp();
		}
		if (btnParStrSpendAg != null) {
			SpendAg_disp();
		}
	}

	/**
	 * Replies shorter than 8 characters are dropped before conversion. The CRC16 covers every byte
	 * except the last two, which must hold the low byte and then the high byte; a CRC of 0x1234
	 * must end in 0x34, 0x12. Any failed check returns silently, with no confirm sent to the
	 * queue.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {
		if (mess.length() < 8) return;
		byte rx_mess[] = MyConvert.AsciiToByte(mess);
		final int mess_len = rx_mess.length;
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		byte low_crc = (byte) (crc & 0xff);
		byte hi_crc = (byte) ((crc >> 8) & 0xff);
		if (hi_crc != rx_mess[mess_len - 1]) return;
		if (low_crc != rx_mess[mess_len - 2]) return;
		// Even a reply with a valid CRC is refused unless its byte count equals the length the
		// caller expected.
		if (len_wait != rx_mess.length) return;
		if (mTCPClientService != null) {
			// Sets the flag that TimerTick reads to decide whether the list is shown.
			mTCPClientService.SetClientIsConnectedToStation();
		}
		// Only 51-byte replies carry data. Shorter accepted replies, such as the 8-byte answer
		// awaited by SendReqSaveParam, skip straight to confirmation.
		if (LEN_WAIT_READ == rx_mess.length) {
			byte byte10, byte11, byte12, byte13, byte14, byte15;
			byte10 = rx_mess[10];
			byte11 = rx_mess[11];
			byte12 = rx_mess[12];
			byte13 = rx_mess[13];
			byte14 = rx_mess[14];
			byte15 = rx_mess[15];
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			// Shows bytes 5, 4 and 3, in that order, as three colon-separated fields.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
					MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
					MyConvert.ConvByteToStr(rx_mess[3]));
			// Заполнение параметров принятыми данными:
			//	Ток Cu
			GlobalParam.param[151].SetVal(MyConvert.ConvByteToSignInt(
					rx_mess[10 + 7], rx_mess[10 + 8]));
			// Each current and coefficient takes three byte pairs in order (value, minimum,
			// maximum): the currents at bytes 17 to 28 are decoded as signed, and the coefficients
			// at 29 to 40 as unsigned. Each spend figure is two unsigned 16-bit words, high word
			// first, at 41 to 44 and 45 to 48. For example, words 1 and 2 give 1 * 0x10000 + 2 =
			// 65538, and no minimum or maximum is set.
			GlobalParam.param[151].SetValMin(MyConvert.ConvByteToSignInt(
					rx_mess[10 + 9], rx_mess[10 + 10]));
			GlobalParam.param[151].SetValMax(MyConvert.ConvByteToSignInt(
					rx_mess[10 + 11], rx_mess[10 + 12]));
			//	Ток Ag
			GlobalParam.param[152].SetVal(MyConvert.ConvByteToSignInt(
					rx_mess[10 + 13], rx_mess[10 + 14]));
			GlobalParam.param[152].SetValMin(MyConvert.ConvByteToSignInt(
					rx_mess[10 + 15], rx_mess[10 + 16]));
			GlobalParam.param[152].SetValMax(MyConvert.ConvByteToSignInt(
					rx_mess[10 + 17], rx_mess[10 + 18]));
			//	К рег Cu
			GlobalParam.param[153].SetVal(MyConvert.ConvByteToInt(
					rx_mess[10 + 19], rx_mess[10 + 20]));
			GlobalParam.param[153].SetValMin(MyConvert.ConvByteToInt(
					rx_mess[10 + 21], rx_mess[10 + 22]));
			GlobalParam.param[153].SetValMax(MyConvert.ConvByteToInt(
					rx_mess[10 + 23], rx_mess[10 + 24]));
			//	К рег Ag
			GlobalParam.param[154].SetVal(MyConvert.ConvByteToInt(
					rx_mess[10 + 25], rx_mess[10 + 26]));
			GlobalParam.param[154].SetValMin(MyConvert.ConvByteToInt(
					rx_mess[10 + 27], rx_mess[10 + 28]));
			GlobalParam.param[154].SetValMax(MyConvert.ConvByteToInt(
					rx_mess[10 + 29], rx_mess[10 + 30]));
			//	Расход Cu,кг
			GlobalParam.param[155].SetVal(
					(MyConvert.ConvByteToInt(rx_mess[10 + 31], rx_mess[10 + 32]) * 0x10000) +
							(MyConvert.ConvByteToInt(rx_mess[10 + 33], rx_mess[10 + 34])));
			//	Расход Ag,кг
			GlobalParam.param[156].SetVal(
					(MyConvert.ConvByteToInt(rx_mess[10 + 35], rx_mess[10 + 36]) * 0x10000) +
							(MyConvert.ConvByteToInt(rx_mess[10 + 37], rx_mess[10 + 38])));
		}
		// Tells the queue that the reply it was waiting for has arrived.
		mTCPClientService.setConfirm();
		// SendReqSaveParam sets the delay flag after queuing a write. The next accepted reply then
		// only clears the flag and leaves RCV spinners running, and the reply after that marks
		// everything YES and redraws.
		if (mTCPClientService.isFlDelayRefreshStatus() == false) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else mTCPClientService.setFlDelayRefreshStatus(false);
	}

	/**
	 * Builds a read request with GlobalParam.GetParam and queues it only while the client is
	 * connected, expecting a 51-byte answer. The numbers 3 and 5 are passed to the queue
	 * unchanged.
	 */
	private void SendReqAllParam() {
		final int delay_request_ms = 20;
		// Запрос всех параметров
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 8);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 3, delay_request_ms,
						5, LEN_WAIT_READ);
			}
		}
	}

	/**
	 * Builds a write frame for one address and queues it when connected, expecting an 8-byte
	 * answer. The delay flag is set even when nothing was queued, as long as a client exists.
	 */
	private void SendReqSaveParam(int addr_elem, int data) {
		final int delay_request_ms = 20; // Период посылки запроса (милисекунды)
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0,
				addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, delay_request_ms,
						5, 8);
			}
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Puts every parameter into RCV, so all rows show spinners until the next accepted data reply.
	 */
	public void m_onResume() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		// Установить всем параметрам состояние RCV
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();	// Обновить состояние переметров на экране
	}

	/**
	 * Pauses the client's resend queue; m_onResume restarts it.
	 */
	public void m_onPause() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}

	public void m_onStop() {
		btnFinish();
	}

	/**
	 * Cancelling the Timer stops new ticks. Removing the Handler's queued messages drops ticks
	 * that were already posted, so TimerTick does not run after destroy.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	/**
	 * With no TCP client set, the visibility is left as it is, which is GONE after construction.
	 */
	private void TimerTick() {
		if (mTCPClientService != null) {
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(VISIBLE);
			} else {
				LL_Win_List.setVisibility(GONE);
			}
		}
	}

	/**
	 * Entry point for raw replies; len_wait is the exact byte length that the reply must have.
	 */
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}

	/**
	 * Marks every parameter NO, so the next redraw shows placeholders in every row.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {};

	public void m_SendMainFrame() {
		SendReqAllParam(); // Передать запрос всех параметров.
	}

	/**
	 * Runs on the Timer's thread and only posts an empty message; the view work happens in
	 * TimerTick on the Handler's thread.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}

	public void setEnable(boolean fl){
		flIsEnabled = fl;
	}

	/**
	 * Установка TCP клиента
	 * @param tTCPClientService ссылка на TCP клиент
	 */
	public void setTCPClientService(TCPClientService tTCPClientService) {
		this.mTCPClientService = tTCPClientService;
	}

	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
}
