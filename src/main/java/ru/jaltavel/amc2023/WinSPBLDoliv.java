/*
 * Shows and edits six top-up pump settings of a station as rows of a list, kept in the shared
 * GlobalParam.param slots 28, 29, 30, 31, 36 and 37. m_SendMainFrame sends a read request through
 * TCPClientService. Each reply comes back through m_SendToParse and is checked by CRC and length,
 * and a 44-byte reply fills those slots with values and limits before the rows are redrawn.
 * Editing a row calls BtnParamStringCallback, which sends a write to a fixed register and marks
 * that slot as receiving, so the row shows a spinner until a later reply. The owner must call
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity, and forward its lifecycle through
 * the m_ methods.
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
 * A RelativeLayout that inflates win_list into itself. It reads the shared GlobalParam.param slots
 * and writes their values, limits and states; it does not keep its own copy of the parameters.
 */
public class WinSPBLDoliv extends RelativeLayout {

	/*-------------------------- константы --------------------------------*/
	private final static int k = -5; // номер строки с param
	private final static int m = -8; // номер строки с value
	/**
	 * Used twice: as the expected reply length when the read request is queued, and as the test in
	 * ParsingAnswerServer that tells a read reply from the 8-byte reply to a write.
	 */
	private final static int LEN_WAIT_READ = 44; // длина ответа на команду READ
	/**
	 * Indexed by the value of param[30] in DolivMode_disp, so value 0 shows the first name and
	 * value 1 shows the second.
	 */
	public static final String ListDolivType[] = { "ПОПЛАВК.", "5 ЭЛЕКТР." };

	/*-------------------------- перем. общие --------------------------------*/
	private TCPClientService mTCPClientService;
	/**
	 * Passed to each BtnParamString when it is built.
	 */
	private Context mContext;

	/**
	 * Holds the six parameter rows. It starts GONE, and only TimerTick makes it visible.
	 */
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrDolivEn; // включить/выключить насос долив
	private BtnParamString btnParStrDolivMode; // режим насоса долива
	private BtnParamString btnParStrDolivModeInv; // режим насоса долива INV
	private BtnParamString btnParStrDolivDur; // длительность долива
	private BtnParamString btnParStrDolivPause; // пауза между доливами
	private BtnParamString btnParStrDolivAverage; // усреднение для расчета частоты

	/**
	 * Set from outside through setEnable. TimerTick reads it on every tick to decide whether the
	 * list may be shown.
	 */
	public boolean flIsEnabled; // окно активно?
	private Timer timer;
	private Handler handler_tim;
	/**
	 * Set through SetInterfaceCB. callingBackGoto calls it without a null check, so it must be set
	 * before any row can request a window switch.
	 */
	InterfaceWin callBackInterf;
	/**
	 * Created at the end of initComponent. setCB_from_Activity can only pass it on after the
	 * constructor has returned.
	 */
	BtnParamStringCallback ParamStringCB;
	public final String TAG = "WinSPBLDoliv";

	public WinSPBLDoliv(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	// *********************************************************************************************
	/*                             инициализация экрана
	 */
	// *********************************************************************************************
	private void initComponent() {
		// Inflating win_list into this view must come before findViewById; otherwise LL_Win_List
		// and TV_Time cannot be found.
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;

		// включить/выключить насос долива
		btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		// режим насоса долива
		btnParStrDolivMode = new BtnParamString(mContext, 30, "Долив реж.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListDolivType);
		// режим насоса долива INV
		btnParStrDolivModeInv = new BtnParamString(mContext, 31, "Долив INV:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		// длительность долива
		btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		// пауза между доливами
		btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		// усреднение для расчета частоты
		btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

		// The number given to each button is both its index in GlobalParam.param and the id that
		// comes back in callingBack. Rows appear in the order they are added below.
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrDolivEn);
		LL_Win_List.addView(btnParStrDolivMode);
		LL_Win_List.addView(btnParStrDolivModeInv);
		LL_Win_List.addView(btnParStrDolivDur);
		LL_Win_List.addView(btnParStrDolivPause);
		LL_Win_List.addView(btnParStrDolivAverage);
	
		LL_Win_List.setVisibility(GONE);

		// установка пределов вывода
		GlobalParam.param[30].SetValMin(0); // минимум
		// The maximum is set to the last index, which is 1, and not to the number of entries,
		// which is 2. If a reply stores 2 here, DolivMode_disp would index past the end of
		// ListDolivType.
		GlobalParam.param[30].SetValMax(ListDolivType.length - 1);

		// A Handler built with no Looper binds to the thread that runs the constructor. TimerTick
		// therefore runs on that thread and not on the Timer thread, which matters because it
		// touches views.
		handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				  TimerTick();
			}
		};
		timer = new Timer();
		// The timer fires every 100 ms from the moment the window is created. It is
		// cancelled in m_onDestroy.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// Draws every row from whatever state GlobalParam holds at construction, before any reply
		// has arrived.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	}
	// **********************************************************************************************
	/*             считывание CallBack у конкретных кнопок (ВЫЗВАТЬ ИЗ АКТИВИТИ!!)
	 */
	// **********************************************************************************************
	public void setCB_from_Activity() {
		// A static call on BtnParamString, not a call on each button. Button edits reach
		// callingBack only after the activity has made this call.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	// **********************************************************************************************
	/*                      class CallBack для использования кнопками
	 */
	// **********************************************************************************************
	public class BtnParamStringCallback implements
			BtnParamString.InterfaceBtnParamString {
		/**
		 * Maps each parameter id to a register address and value for SendReqSaveParam: 29→3570,
		 * 30→3571, 31→3579, 36→3576, 37→3577, 28→3560. Each branch first sends the write, which
		 * also sets the delay flag, then puts the slot into STATE_RCV and redraws. Unknown ids are
		 * ignored. Example: switching the pump row to 1 sends (3570, 1) and the row shows the
		 * spinner.
		 */
		public void callingBack(int id, int val) {
			if (id == 29) { // включить/выключить насос долива
				SendReqSaveParam(3570, val);
				GlobalParam.param[29].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DolivEn_disp();
			} else if (id == 30) { // режим насоса долива
				SendReqSaveParam(3571, val);
				GlobalParam.param[30].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DolivMode_disp();
			} else if (id == 31) { // режим насоса долива INV
				SendReqSaveParam(3579, val);
				GlobalParam.param[31].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DolivModeInv_disp();
			} else if (id == 36) { // длительность долива
				SendReqSaveParam(3576, val);
				GlobalParam.param[36].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DolivDur_disp();
			} else if (id == 37) { // пауза между доливами
				SendReqSaveParam(3577, val);
				GlobalParam.param[37].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DolivPause_disp();
			} else if (id == 28) { // усреднение для расчета частоты
				SendReqSaveParam(3560, val);
				GlobalParam.param[28].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DolivAverage_disp();
			}
		}

		public void callingBackString(int id, String str) {
		}

		/**
		 * Forwards the requested window id to the activity callback unchanged.
		 */
		public void callingBackGoto(int id) {
			callBackInterf.cb_SetWin(id);
		}

		public void callingBackCommand(int id, int cmd) {

		}
	}

	// **********************************************************************************************
	/*                       остановка таймеров кнопок и вывод значений параметров
	 */
	// **********************************************************************************************
	private void btnFinish() {
		// Stops the private timers of all six buttons. Called from m_onStop.
		btnParStrDolivEn.TimerCancel();
		btnParStrDolivMode.TimerCancel();
		btnParStrDolivModeInv.TimerCancel();
		btnParStrDolivDur.TimerCancel();
		btnParStrDolivPause.TimerCancel();
		btnParStrDolivAverage.TimerCancel();
	}
	/**
	 * Has three display states. STATE_YES shows GlobalParam.OnOffStr[value]. STATE_RCV hides the
	 * text and spins the wait icon forever. Any other state shows "---". The wait animation is
	 * cleared whenever the text is shown, so a stopped spinner never stays behind the value.
	 */
	private void DolivEn_disp() {
		if (GlobalParam.param[29].GetState() == CodeState.STATE_YES) {
			btnParStrDolivEn.getTVParamVal().setText(
					GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
			btnParStrDolivEn.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivEn.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
			btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivEn.getIVParamVal_wait()
					.startAnimation(btnParStrDolivEn.anim);
			btnParStrDolivEn.getTVParamVal().setVisibility(GONE);
			btnParStrDolivEn.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDolivEn.getTVParamVal().setText("---");
			btnParStrDolivEn.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivEn.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
		}

	}
	/**
	 * Works like DolivEn_disp, but the value is an index into ListDolivType. Its lower limit of 0
	 * and its upper limit are set in initComponent.
	 */
	private void DolivMode_disp() {
		if (GlobalParam.param[30].GetState() == CodeState.STATE_YES) {
			btnParStrDolivMode.getTVParamVal().setText(
					ListDolivType[GlobalParam.param[30].GetVal()]);
			btnParStrDolivMode.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivMode.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivMode.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[30].GetState() == CodeState.STATE_RCV) {
			btnParStrDolivMode.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivMode.getIVParamVal_wait().startAnimation(btnParStrDolivMode.anim);
			btnParStrDolivMode.getTVParamVal().setVisibility(GONE);
			btnParStrDolivMode.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDolivMode.getTVParamVal().setText("---");
			btnParStrDolivMode.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivMode.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivMode.getIVParamVal_wait().clearAnimation();
		}

	}
	/**
	 * Works like DolivEn_disp for param[31], using the on/off names.
	 */
	private void DolivModeInv_disp() {
		if(GlobalParam.param[31].GetState()==CodeState.STATE_YES) {
			btnParStrDolivModeInv.getTVParamVal()
					.setText(GlobalParam.OnOffStr[GlobalParam.param[31].GetVal()]);
			btnParStrDolivModeInv.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[31].GetState()==CodeState.STATE_RCV) {
			btnParStrDolivModeInv.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivModeInv.getIVParamVal_wait().startAnimation(btnParStrDolivModeInv.anim);
			btnParStrDolivModeInv.getTVParamVal().setVisibility(GONE);
			btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDolivModeInv.getTVParamVal().setText("---");
			btnParStrDolivModeInv.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * A numeric row: STATE_YES shows the string from GetValStr, and any other state apart from
	 * STATE_RCV shows "--" rather than "---".
	 */
	private void DolivDur_disp() {
		if(GlobalParam.param[36].GetState()==CodeState.STATE_YES) {
			btnParStrDolivDur.getTVParamVal()
					.setText(GlobalParam.param[36].GetValStr());
			btnParStrDolivDur.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivDur.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[36].GetState()==CodeState.STATE_RCV) {
			btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
			btnParStrDolivDur.getTVParamVal().setVisibility(GONE);
			btnParStrDolivDur.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDolivDur.getTVParamVal().setText("--");
			btnParStrDolivDur.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivDur.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same pattern as DolivDur_disp, applied to param[37].
	 */
	private void DolivPause_disp() {
		if(GlobalParam.param[37].GetState()==CodeState.STATE_YES) {
			btnParStrDolivPause.getTVParamVal()
					.setText(GlobalParam.param[37].GetValStr());
			btnParStrDolivPause.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivPause.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[37].GetState()==CodeState.STATE_RCV) {
			btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
			btnParStrDolivPause.getTVParamVal().setVisibility(GONE);
			btnParStrDolivPause.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDolivPause.getTVParamVal().setText("--");
			btnParStrDolivPause.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivPause.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same pattern as DolivDur_disp, applied to param[28].
	 */
	private void DolivAverage_disp() {
		if(GlobalParam.param[28].GetState()==CodeState.STATE_YES) {
			btnParStrDolivAverage.getTVParamVal()
					.setText(GlobalParam.param[28].GetValStr());
			btnParStrDolivAverage.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivAverage.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[28].GetState()==CodeState.STATE_RCV) {
			btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
			btnParStrDolivAverage.getTVParamVal().setVisibility(GONE);
			btnParStrDolivAverage.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDolivAverage.getTVParamVal().setText("--");
			btnParStrDolivAverage.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDolivAverage.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
		}
	}

	// **********************************************************************************************
	/* 			 обновление состояния активных элементов по state
	 */
	// **********************************************************************************************
	private void RefreshStateParam() {

		// Each null check lets this run safely while the buttons are not yet built. Each *_disp
		// reads the slot state at the moment of the call.
		if (btnParStrDolivEn != null) DolivEn_disp();
		if (btnParStrDolivMode != null) DolivMode_disp();
		if (btnParStrDolivModeInv != null) DolivModeInv_disp();
		if (btnParStrDolivDur != null) DolivDur_disp();
		if (btnParStrDolivPause != null) DolivPause_disp();
		if (btnParStrDolivAverage != null) DolivAverage_disp();

	}

	// **********************************************************************************************
	/* 		                  разбор ответа сервера - установка параметров
	 * -ввод- 	    mess 				данные
	 * -ввод- 	    len_wait 			ожидаемая длина данных
	 * -действие-   GlobalParam.param[]     	инициирует
	 */
	// **********************************************************************************************
	private void ParsingAnswerServer(String mess, int len_wait) {
		// Drops input that is too short before it is converted to bytes. mess is the ASCII text
		// form of the frame and is converted by MyConvert.AsciiToByte.
		if (mess.length() < 8) // менее минимальной длины
			return;

		byte[] rx_mess;
		rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;

		/* -------------------- контроль CRC	 -------------------- */
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		// The CRC-16 covers every byte except the last two. The frame stores the low byte at
		// mess_len-2 and the high byte at mess_len-1, and a mismatch drops the frame silently.
		byte crc0 = (byte) (crc & 0x00ff);
		byte crc1 = (byte) ((crc >> 8) & 0x00ff);
		if ((crc1 != rx_mess[mess_len - 1])
				|| (crc0 != rx_mess[mess_len - 2])) {
			return;
		}
		// A frame that passes the CRC but whose length differs from the caller's expected length
		// is also dropped. A valid 8-byte write reply is therefore accepted only when 8 was
		// expected.
		if (len_wait != rx_mess.length) {
			return;
		}

		if (null != mTCPClientService) {
			// Reached only by a frame that passes both checks. This is what lets TimerTick show
			// the list.
			mTCPClientService.SetClientIsConnectedToStation();
		}

		/* -------------------- ответ на чтение  -------------------- */
		if (LEN_WAIT_READ == rx_mess.length) {

			// Bytes 10 to 19 are copied into locals here; none of those locals is used further
			// down.
			byte field1 = rx_mess[10];
			byte field2 = rx_mess[11];
			byte field3 = rx_mess[12];
			byte field4 = rx_mess[13];
			byte field5 = rx_mess[14];
			byte field6 = rx_mess[15];
			byte field7 = rx_mess[16];
			byte field8 = rx_mess[17];
			byte field9 = rx_mess[18];
			byte field10 = rx_mess[19];

			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// The clock label is built from bytes 5, 4 and 3 in that order, each converted by
			// ConvByteToStr and joined with colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"
						+ MyConvert.ConvByteToStr(rx_mess[4]) + ":"
						+ MyConvert.ConvByteToStr(rx_mess[3]) );

			// вкл долив
			GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
			// режим долива
			GlobalParam.param[30].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[22]));
			// режим INV
			GlobalParam.param[31].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[23]));
			// длительность
			GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
			// Each numeric parameter takes six bytes in the read reply: value, minimum and
			// maximum, two bytes each, built by ConvByteToInt from consecutive byte pairs.
			// Duration uses 24 to 29, pause uses 30 to 35 and averaging uses 36 to 41. The three
			// switches above take one byte each, at 21 to 23.
			GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));
			GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29]));
			// пауза
			GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[30], rx_mess[31]));
			GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33]));
			GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]));
			// усреднение
			GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]));
			GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39]));
			GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
		}
		/* ---------------------------------------------------------------- */
		mTCPClientService.setConfirm(); // ответ принят
		// This runs after any accepted reply, read or write. If no write is pending, every
		// parameter is marked STATE_YES and redrawn. If a write set the delay flag, this reply
		// only clears the flag, so the edited row keeps its spinner until the next accepted reply
		// marks everything YES.
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	// **********************************************************************************************
	/* 				запрос регистров всех параметров коммуникационной платы
	 */
	// **********************************************************************************************
	private void SendReqAllParam() {
		// Builds the read request for the current device with argument 48. It is queued only while
		// the service exists and is connected; otherwise nothing is sent and no retry is kept.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 48); // все состояние
		if (null != mTCPClientService) {
			if (mTCPClientService.isConnected()) {
				// The expected length is LEN_WAIT_READ, so the reply later enters the read branch
				// of ParsingAnswerServer.
				mTCPClientService.ResendsetDataToQueue(mess,
						3,
						20,
						5, LEN_WAIT_READ);
			}
		}
	}

	// **********************************************************************************************
	/* 					передача команды начальная сборка c номером элемента
	 * -ввод- 	    addr_elem  				номер элемента
	 * -ввод- 	    data  				дата
	 * -действие-   передает 8 байт
	 */
	// **********************************************************************************************
	private void SendReqSaveParam(int addr_elem, int data) {
		// Builds a write of data to register addr_elem of the current device. The reply it expects
		// is 8 bytes long.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (null != mTCPClientService) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess,
						5,
						20,
						5, 8);
			}
			// Set whenever the service exists, even if it is disconnected and the write was not
			// queued. The next accepted reply will then skip the STATE_YES refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	// **********************************************************************************************
	/*                       (внешний вызов) продолжение связи
	 */
	// **********************************************************************************************
	public void m_onResume() {
		if (null != mTCPClientService) {
			// Resumes the service's resend queue before every slot is marked STATE_RCV. Every row
			// then shows a spinner until a reply arrives.
			mTCPClientService.ResendResume();
		}
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();

	}

	// **********************************************************************************************
	/*                        (внешний вызов) пауза связи
	 */
	// **********************************************************************************************
	public void m_onPause() {
		if (null != mTCPClientService) {
			// Only pauses the service's resend queue; parameter states and row display are left as
			// they are.
			mTCPClientService.ResendPause();
		}
	}

	// **********************************************************************************************
	/*                        (внешний вызов) активити остановлена
	 */
	// **********************************************************************************************
	public void m_onStop() {
		// Stops the button timers only. The window's own 100 ms timer keeps running until
		// m_onDestroy.
		btnFinish();
	}

	// **********************************************************************************************
	/*                        (внешний вызов) активити удалена
	 */
	// **********************************************************************************************
	public void m_onDestroy() {
		// Cancelling the timer stops new ticks, and removing queued messages drops ticks already
		// posted, so TimerTick cannot run after destroy.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	// **********************************************************************************************
	/*                                 вызов из handler с timer
	 */
	// **********************************************************************************************
	private void TimerTick() {
		// With no service set, the list's visibility is left as it is, which is GONE straight
		// after construction. Visibility follows the service's connection flag and flIsEnabled
		// again on every tick.
		if (null != mTCPClientService) {
			if (mTCPClientService.GetClientIsConnectedToStation()
					&& (this.flIsEnabled == true)) {
				LL_Win_List.setVisibility(View.VISIBLE);
			} else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}

	// **********************************************************************************************
	/*                        (внешний вызов) парсинг состояния сервера
	 * -ввод- 		data строка с принятым фреймом
	 * -ввод- 		len_wait длина фрейма в байтах
	 */
	// **********************************************************************************************
	public void m_SendToParse(String data, int len_wait) {
		// len_wait must be the length the caller expected for this frame, for example 44 for a
		// read or 8 for a write.
		ParsingAnswerServer(data, len_wait);
	}

	// **********************************************************************************************
	/*                        (внешний вызов) конец работы со станцией
	 */
	// **********************************************************************************************
	public void m_Finish() {
		// Marks every slot as neither known nor pending, so the next redraw shows dashes. This
		// method does not redraw by itself.
		GlobalParam.SetParamStateAllNo();
	}

	// **********************************************************************************************
	/*                        (внешний вызов) есть связь со станцией
	 */
	// **********************************************************************************************
	public void m_IsConn() {
	}

	// **********************************************************************************************
	/*                        (внешний вызов) вывести в МОРДУ (обновить)
	 */
	// **********************************************************************************************
	public void m_SendMainFrame() {
		// Despite its name, this only sends the read request; rows change when the reply is
		// parsed.
		SendReqAllParam();
	}

	public void setEnable(boolean fl) {
		this.flIsEnabled = fl;
	}

	/**
	 * Must be called before requests can be sent. Until then, sending and TimerTick skip their
	 * work.
	 */
	public void setTCPClientService(TCPClientService tTCPClientService) {
		this.mTCPClientService = tTCPClientService;
	}

	// **********************************************************************************************
	/*                            callback для взаимодействия с активити
	 */
	// **********************************************************************************************
	public static  interface InterfaceWin {
		public void cb_SetWin(int id);
	}

	/**
	 * Stores the activity callback used by callingBackGoto.
	 */
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}

	/*----------------------- класс timer для UpdateTimeTask -------------------------*/
		class UpdateTimeTask extends TimerTask {
	    public void run() {
	    	// Runs on the Timer thread and only posts an empty message, so all view work happens
	    	// in TimerTick on the handler's thread.
	    	handler_tim.sendEmptyMessage(0);
	    }
	}


}
