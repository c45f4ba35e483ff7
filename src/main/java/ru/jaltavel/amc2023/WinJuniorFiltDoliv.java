/*
 * Settings panel for a device's filter and top-up parameters, kept in the shared GlobalParam.param
 * table and exchanged with the device through TCPClientService. The host activity wires in the
 * service and callbacks, queues a read with m_SendMainFrame and passes each reply to
 * m_SendToParse. That call checks the reply's length and CRC, copies its fields into GlobalParam
 * and redraws every row through RefreshStateParam. A row shows its value, a spinning wait icon or
 * dashes, depending on whether its parameter state is STATE_YES, STATE_RCV or neither. Editing a
 * row queues a save request and puts that row back into the waiting state. A 100 ms timer, relayed
 * to the UI thread, shows the list only while the panel is enabled and the station link is up.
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

/**
 * Host activities create it with a Context, then call setTCPClientService, setCB_from_Activity and
 * SetInterfaceCB before replies or edits arrive, and forward the m_on* lifecycle calls.
 */
public class WinJuniorFiltDoliv extends RelativeLayout {
	public final String TAG = "WinJuniorFiltDoliv";
	private LinearLayout LL_Win_List;

	/**
	 * Written only by setEnable and read by TimerTick. The list is shown only when this flag is
	 * true and the service reports a live station link.
	 */
	public boolean flIsEnabled;

	private BtnParamString btnParStrFiltControl;
	private BtnParamString btnParStrFiltTime;

	private BtnParamString btnParStrInPotokInv;

	private BtnParamString btnParStrDolivEn;
	private BtnParamString btnParStrDolivAverage;
	private BtnParamString btnParStrDolivDur;
	private BtnParamString btnParStrDolivPause;

	private static final int k = -5;
	private static final int m = -8;
	/**
	 * Byte length of the reply to the read-all request. Only a reply of exactly this length is
	 * unpacked field by field; shorter valid replies, such as the 8-byte answer to a save, only
	 * confirm the exchange.
	 */
	private static final int LEN_WAIT_READ = 42;

	private Context mContext;
	/**
	 * Created on the constructing thread, normally the UI thread, so TimerTick runs there. The
	 * Timer thread must not touch views itself.
	 */
	private Handler handler_tim;
	private Timer timer;

	BtnParamStringCallback ParamStringCB;

	private TCPClientService mTCPClientService;

	public WinJuniorFiltDoliv(Context context) {
		super(context);
		mContext = context;

		initComponent();
	}

	/**
	 * функция вставки параметров панели
	 */
	private void initComponent() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root puts win_list's children inside the panel, so the later
		// findViewById calls for LL_Win_List and TV_Time find them.
		mInflater.inflate(R.layout.win_list, this);

		flIsEnabled = false; // панель не видна

		// The integer is the row id that BtnParamString hands back to callingBack, and it matches
		// the GlobalParam.param index the row displays. On/off rows also take the OnOffStr labels,
		// which are indexed by the parameter's value.
		btnParStrFiltControl = new BtnParamString(mContext, 160, "Фильтр.контроль:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrFiltTime = new BtnParamString(mContext, 161, "Фильтр.сут.:(ч):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

		btnParStrInPotokInv = new BtnParamString(mContext, 167, "Инв.датч.потока:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

		btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив ср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrFiltControl);
		LL_Win_List.addView(btnParStrFiltTime);
		LL_Win_List.addView(btnParStrInPotokInv);

		// Hidden until the first TimerTick finds the panel enabled and connected.
		LL_Win_List.setVisibility(View.GONE);

		// A Handler built without a Looper binds to the current thread's looper, which is what
		// moves the timer ticks onto the UI thread.
		handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer = new Timer();
		// The view visibility is polled every 100 ms, starting right away. The timer is
		// cancelled in m_onDestroy.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// Runs before any reply has arrived, so rows reflect whatever states GlobalParam already
		// holds.
		RefreshStateParam();

		// Created here, but row edits reach it only after setCB_from_Activity registers it.
		ParamStringCB = new BtnParamStringCallback();
	}

	/**
	 * Registers this panel's callback through BtnParamString's static initializer. Until this
	 * runs, edits made in these rows never reach callingBack.
	 */
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**
	 * Stops each row's own timer. Called from m_onStop.
	 */
	private void btnFinish() {
		btnParStrFiltControl.TimerCancel();
		btnParStrFiltTime.TimerCancel();

		btnParStrInPotokInv.TimerCancel();

		btnParStrDolivEn.TimerCancel();
		btnParStrDolivAverage.TimerCancel();
		btnParStrDolivDur.TimerCancel();
		btnParStrDolivPause.TimerCancel();
	}

	/**
	 * Three display states. In STATE_YES with value 1 the text becomes OnOffStr[1]; a value
	 * outside OnOffStr's range would throw ArrayIndexOutOfBoundsException. In STATE_RCV the wait
	 * icon spins endlessly in place of the text. Any other state shows "---" and stops the
	 * animation.
	 */
	private void FiltControl_disp() {
		// Фильтр.контроль
		if (GlobalParam.param[160].GetState() == CodeState.STATE_YES) {
			btnParStrFiltControl.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[160].GetVal()]); // Вкл / Выкл
			btnParStrFiltControl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrFiltControl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrFiltControl.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[160].GetState() == CodeState.STATE_RCV) {
			btnParStrFiltControl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltControl.getIVParamVal_wait().startAnimation(btnParStrFiltControl.anim);
			btnParStrFiltControl.getTVParamVal().setVisibility(View.GONE);
			btnParStrFiltControl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrFiltControl.getTVParamVal().setText("---");
			btnParStrFiltControl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrFiltControl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrFiltControl.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same three states as FiltControl_disp, but a numeric value is printed with GetValStr, and
	 * the placeholder is "--".
	 */
	private void FiltTime_disp() {
		if (GlobalParam.param[161].GetState() == CodeState.STATE_YES) {
			btnParStrFiltTime.getTVParamVal().setText(GlobalParam.param[161].GetValStr());
			btnParStrFiltTime.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrFiltTime.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrFiltTime.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[161].GetState() == CodeState.STATE_RCV) {
			btnParStrFiltTime.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltTime.getIVParamVal_wait().startAnimation(btnParStrFiltTime.anim);
			btnParStrFiltTime.getTVParamVal().setVisibility(View.GONE);
			btnParStrFiltTime.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrFiltTime.getTVParamVal().setText("--");
			btnParStrFiltTime.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrFiltTime.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrFiltTime.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same on/off pattern as FiltControl_disp, applied to parameter 167.
	 */
	private void InPotokInv_disp() {
		if (GlobalParam.param[167].GetState() == CodeState.STATE_YES) {
			btnParStrInPotokInv.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[167].GetVal()]); // Вкл / Выкл
			btnParStrInPotokInv.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrInPotokInv.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrInPotokInv.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[167].GetState() == CodeState.STATE_RCV) {
			btnParStrInPotokInv.anim.setRepeatCount(Animation.INFINITE);
			btnParStrInPotokInv.getIVParamVal_wait().startAnimation(btnParStrInPotokInv.anim);
			btnParStrInPotokInv.getTVParamVal().setVisibility(View.GONE);
			btnParStrInPotokInv.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrInPotokInv.getTVParamVal().setText("---");
			btnParStrInPotokInv.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrInPotokInv.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrInPotokInv.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same on/off pattern, applied to parameter 29.
	 */
	private void DolivEn_disp() {
		if (GlobalParam.param[29].GetState() == CodeState.STATE_YES) {
			btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]); // Вкл / Выкл
			btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
			btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
			btnParStrDolivEn.getTVParamVal().setVisibility(View.GONE);
			btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDolivEn.getTVParamVal().setText("---");
			btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Numeric pattern like FiltTime_disp, applied to parameter 28.
	 */
	private void DolivAverage_disp() {
		if (GlobalParam.param[28].GetState() == CodeState.STATE_YES) {
			btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
			btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[28].GetState() == CodeState.STATE_RCV) {
			btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
			btnParStrDolivAverage.getTVParamVal().setVisibility(View.GONE);
			btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDolivAverage.getTVParamVal().setText("--");
			btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Numeric pattern, applied to parameter 36.
	 */
	private void DolivDur_disp() {
		if (GlobalParam.param[36].GetState() == CodeState.STATE_YES) {
			btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
			btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[36].GetState() == CodeState.STATE_RCV) {
			btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
			btnParStrDolivDur.getTVParamVal().setVisibility(View.GONE);
			btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDolivDur.getTVParamVal().setText("--");
			btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Numeric pattern, applied to parameter 37.
	 */
	private void DolivPause_disp() {
		if (GlobalParam.param[37].GetState() == CodeState.STATE_YES) {
			btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
			btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[37].GetState() == CodeState.STATE_RCV) {
			btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
			btnParStrDolivPause.getTVParamVal().setVisibility(View.GONE);
			btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDolivPause.getTVParamVal().setText("--");
			btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * функция обновления информации о всех параметрах
	 */
	private void RefreshStateParam() {
		// Фильтр.контроль
		if (btnParStrFiltControl != null) {
			// The null checks skip any row object that has not been constructed yet, so this
			// method can be called in any state of the panel.
			FiltControl_disp();
		}
		// Фильтр.сут.:(ч)
		if (btnParStrFiltTime != null) {
			FiltTime_disp();
		}

		// Инв.датч.потока
		if (btnParStrInPotokInv != null) {
			InPotokInv_disp();
		}

		// Долив:
		if (btnParStrDolivEn != null) {
			DolivEn_disp();
		}
		// Долив ср.(сек):
		if (btnParStrDolivAverage != null) {
			DolivAverage_disp();
		}
		// Долив длит.(мин):
		if (btnParStrDolivDur != null) {
			DolivDur_disp();
		}
		// Долив пауза(час):
		if (btnParStrDolivPause != null) {
			DolivPause_disp();
		}
	}

	/**
	 * функция разбора сообщения от сервера
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {
		// Strings shorter than 8 characters are dropped before conversion.
		if (mess.length() < 8) {
			return;
		}

		// The checks below use the byte count after conversion, not the string length.
		byte[] rx_mess = MyConvert.AsciiToByte(mess); // ответ в байтовом виде

		// проверочная сумма
		int mess_len = rx_mess.length;
		// The CRC covers every byte except the last two. The reply must hold the CRC's low byte at
		// mess_len-2 and its high byte at mess_len-1; for example, a CRC of 0x1A2B needs 0x2B
		// followed by 0x1A.
		int crc = MyCRC.Crc16(rx_mess, (mess_len - 2)); // расчет контрольной
		// суммы
		byte ucrc_hi = (byte) ((crc >> 8) & 0xFF);
		byte ucrc_lo = (byte) (crc & 0xFF);
		if ((ucrc_hi != rx_mess[mess_len - 1]) || (ucrc_lo != rx_mess[mess_len - 2])) {
			return;
		}
		// The caller's expected length must match exactly. A correct 8-byte reply arriving where
		// 42 bytes were expected is ignored.
		if (len_wait != rx_mess.length) {
			return;
		}

		if (mTCPClientService != null) {
			// Every reply that passes the checks marks the station link as alive, which TimerTick
			// uses to show the list.
			mTCPClientService.SetClientIsConnectedToStation();
		}

		// Layout of the 42-byte reply. Bytes 5, 4 and 3 are printed as hours, minutes and seconds.
		// Single-byte values sit at 17, 18, 20 and 39 and get a zero high byte. Bytes 21 to 38
		// hold value, minimum and maximum as byte pairs for parameters 28, 36 and 37, in that
		// order.
		if (LEN_WAIT_READ == rx_mess.length) {
			byte code1 = rx_mess[10];
			byte code2 = rx_mess[11];
			byte code3 = rx_mess[12];
			byte code4 = rx_mess[13];

			byte code5 = rx_mess[14];
			byte code6 = rx_mess[15];
			// часы
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			// TV_Time is looked up on each reply instead of being cached in a field.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
					+ MyConvert.ConvByteToStr(rx_mess[3])); // ЧЧ:ММ:СС

			// Фильтр.контроль:
			GlobalParam.param[160].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));

			// Фильтр.сут.:(ч):
			GlobalParam.param[161].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
			// Unlike the top-up parameters, the filter-hours range is fixed at 1 to 24 here rather
			// than read from the reply.
			GlobalParam.param[161].SetValMin(1); // мин знач
			GlobalParam.param[161].SetValMax(24); // макс знач

			// Инв.датч.потока:
			GlobalParam.param[167].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[39]));

			// Долив:
			GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));

			// Долив ср.
			GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
			GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
			GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));

			// Долив длит.
			GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
			GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
			GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));

			// Долив пауза
			GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
			GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
			GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
		}

		// Sent for every reply that passes the checks, whether it answered a read or a save.
		mTCPClientService.setConfirm();

		// SendReqSaveParam raises the delay flag. The first valid reply after a save clears it
		// without marking states, so the edited row keeps spinning. The next reply then sets every
		// state to STATE_YES and redraws.
		if (mTCPClientService.isFlDelayRefreshStatus() == false) {
			GlobalParam.SetParamStateAllYes();

			RefreshStateParam();
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	/**
	 * функция посылки запроса на получение всех данных текущего прибора
	 */
	private void SendReqAllParam() {
		// The last argument to the queue call equals LEN_WAIT_READ, the length ParsingAnswerServer
		// requires for the full unpack. When there is no live connection, nothing is queued and
		// the rows stay in their current state.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 27);

		if ((mTCPClientService != null) && (mTCPClientService.isConnected())) {
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	/**
	 * функция посылки запроса на сохранения данных
	 */
	private void SendReqSaveParam(int addr_elem, int data) {
		// Writes data to the device element addr_elem; its reply is expected to be 8 bytes long.
		// The delay flag is raised even when the send is skipped because the link is down.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Resumes queued resends, then marks every parameter STATE_RCV so all rows spin until a reply
	 * marks them STATE_YES.
	 */
	public void m_onResume() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}

		/**
		 * переход к активному состоянию параметров
		 */
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}

	/**
	 * Only stops the row timers; the visibility timer keeps running until m_onDestroy.
	 */
	public void m_onStop() {
		btnFinish();
	}

	public void m_onDestroy() {
		// A cancelled java.util.Timer cannot be scheduled again, and only the constructor
		// schedules it, so visibility polling stops for good for this instance.
		timer.cancel();
	}

	/**
	 * Runs on the Timer's background thread and only posts a message; handler_tim does the view
	 * work.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}

	/**
	 * With no service set, the list keeps its current visibility. Otherwise it is shown only when
	 * the station link is up and flIsEnabled is true.
	 */
	private void TimerTick() {

		/**
		 * функции контролируют состояние соединения
		 * сделано отображение/скрытиe панели параметров
		 */
		if (mTCPClientService != null) {
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(View.VISIBLE);
			} else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Entry point through which the host delivers a reply string along with the byte length it
	 * expected.
	 */
	public void m_SendToParse(String data, int len_wait) { // вызов функции
															// разбора данных
		ParsingAnswerServer(data, len_wait);
	}

	public void m_Finish() {
		// выключить анимацию
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}

	/**
	 * вызов - запрос всех параметров с прибора
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	/**
	 * функция задания видимости панели
	 */
	public void setEnable(boolean fl) {
		// Takes effect at the next timer tick, within about 100 ms.
		flIsEnabled = fl;
	}

	/**
	 * функция задания TCPClientService со стороны главного класса
	 */
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}

	// callback

	public interface InterfaceWin {
		/**
		 * Implemented by the host; receives the window id passed to callingBackGoto.
		 */
		public void cb_SetWin(int id); // переключение на окно по номеру id
	}

	InterfaceWin callBackInterf;

	/**
	 * Must be called before any row triggers callingBackGoto, because that method calls through
	 * callBackInterf directly.
	 */
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}

	/**
	 * Turns a row edit into a save request. Each row id maps to its own device element address,
	 * and ids it does not know are ignored.
	 */
	public class BtnParamStringCallback implements
			BtnParamString.InterfaceBtnParamString {	

		@Override
		public void callingBackString(int id, String val) {
		}

		@Override
		public void callingBack(int id, int val) {
			// Фильтр.контроль:
			if (id == 160) { 
				SendReqSaveParam(3562, val);
				
				// The state is set after the request is queued and before the redraw, so the
				// edited row switches to its spinner at once instead of showing the old value.
				GlobalParam.param[160].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				FiltControl_disp();
			}
			// Фильтр.сут.:(ч)
			else if (id == 161) { 
				SendReqSaveParam(3563, val);
				
				GlobalParam.param[161].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				FiltTime_disp();
			}
			// Инв.датч.потока
			else if (id == 167) { 
				SendReqSaveParam(3559, val);
				
				GlobalParam.param[167].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				InPotokInv_disp();
			}
			
			// Долив:
			else if (id == 29) { 
				SendReqSaveParam(3570, val);
				
				GlobalParam.param[29].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				DolivEn_disp();
			}
			// Долив ср.
			else if (id == 28) { 
				SendReqSaveParam(3560, val);
				
				GlobalParam.param[28].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				DolivAverage_disp();
			}
			// Долив длит.
			else if (id == 36) { 
				SendReqSaveParam(3576, val);
				
				GlobalParam.param[36].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				DolivDur_disp();
			}
			// Долив пауза
			else if (id == 37) { 
				SendReqSaveParam(3577, val);
				
				GlobalParam.param[37].SetState(CodeState.STATE_RCV);

				RefreshStateParam();
				
				DolivPause_disp();
			}
		}
		
		@Override
		public void callingBackCommand(int id, int val) {
		}

		@Override
		public void callingBackGoto(int id) {
			// Forwards the row's navigation id to the host window callback.
			callBackInterf.cb_SetWin(id);
		}
	}
}
