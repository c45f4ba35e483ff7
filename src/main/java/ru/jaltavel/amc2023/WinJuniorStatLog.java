/*
 * A statistics window built as a RelativeLayout that inflates win_list and fills its list
 * container with eight BtnParamString rows, for 30-day dosing and value readings and 24-hour value
 * readings. A Timer posts to a Handler every 100 ms, and on each tick the list is shown only while
 * the service reports a station connection and the window is enabled. Requests go out through
 * TCPClientService, and replies come back through m_SendToParse. A reply is checked for CRC and
 * length before it marks the link alive, updates the clock text and refreshes state. The owning
 * activity drives the m_on* lifecycle calls, and button navigation is forwarded through
 * InterfaceWin.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorStatLog extends RelativeLayout {
	private Context mContext;
	public final String TAG = "WinJuniorStatLog";

	private final static int MINUS_EIGHT	= -8;
	private final static int MINUS_FIVE		= -5;

	/**
	 * Length of the reply to the full parameter request; only a reply of exactly this length
	 * updates the clock text.
	 */
	private final static int LEN_WAIT_READ	= 19;

	private LinearLayout 					LL_Win_List;

	private BtnParamString 					btnParStrStatDosing_pH;
	private BtnParamString 					btnParStrStatDosing_Cl;
	private BtnParamString 					btnParStrStatParam_pH;
	private BtnParamString 					btnParStrStatParam_Rx;
	private BtnParamString 					btnParStrStatParam_T;
	private BtnParamString 					btnParStrStat24Param_pH;
	private BtnParamString 					btnParStrStat24Param_Rx;
	private BtnParamString 					btnParStrStat24Param_T;

	/**
	 * Combined with the station-connection flag on every timer tick to decide whether the list is
	 * visible.
	 */
	public boolean flIsEnabled;

    private Handler							handler_tim;
    private Timer 							timer;		//объект для таймера

	// Интерфейс от главного activity
	private TCPClientService mTCPClientService;
	public void setTCPClientService (TCPClientService tTCPClientService) { mTCPClientService = tTCPClientService;}
	// Интерфейс обратного вызова от этого класса ---> win_list
	InterfaceWin 								callBackInterf;
	/**
	 * Receives the window number from a button's goto callback, so the owner can switch pages.
	 */
	public interface InterfaceWin {
		void cb_SetWin(int nu);
	}
	public void SetInterfaceCB(InterfaceWin in) {
		this.callBackInterf = in;
	}

	public WinJuniorStatLog(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	/** Инициализация начальных переменных окна	*/
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;

		btnParStrStatDosing_pH  	= new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH		, "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatDosing_Cl  	= new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_CL		, "Cl ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_pH 		= new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH		, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_Rx 		= new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_RX		, "Rx ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_T 		= new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T		, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_pH 	= new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH	, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_Rx		= new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_RX	, "Rx ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_T 		= new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T		, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrStatDosing_pH);
		LL_Win_List.addView(btnParStrStatDosing_Cl);
		LL_Win_List.addView(btnParStrStatParam_pH);
		LL_Win_List.addView(btnParStrStatParam_Rx);
		LL_Win_List.addView(btnParStrStatParam_T);
		LL_Win_List.addView(btnParStrStat24Param_pH);
		LL_Win_List.addView(btnParStrStat24Param_Rx);
		LL_Win_List.addView(btnParStrStat24Param_T);
		// The list stays hidden until a timer tick finds both a station connection and the enabled
		// flag.
		LL_Win_List.setVisibility(View.GONE);

		// Таймер обновления параметров на дисплее
		handler_tim = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// First tick runs at once; while no service is set, TimerTick changes nothing.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();

		// Created last, so setCB_from_Activity must not be called before construction has
		// finished.
		ParamStringCB = new 		BtnParamStringCallback();
	}

	class UpdateTimeTask extends TimerTask {
		public void run () {
			handler_tim.sendEmptyMessage(0);		// посылаем сообщение на работу
		}
	}

	BtnParamStringCallback ParamStringCB;
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBack(int nu, int code) {			}
		@Override
		public void callingBackGoto(int nu_win) {
			// callBackInterf is used without a check, so SetInterfaceCB must be called before any
			// button can navigate.
			callBackInterf.cb_SetWin(nu_win);
		}
		@Override
		public void callingBackString(int code, String str) {
		}
		@Override
		public void callingBackCommand(int code, int par) {
		}
	}

	/**
	 * Hands this window's callback object to BtnParamString's static registration, which ties
	 * button events to this window.
	 */
	public void setCB_from_Activity () {
		BtnParamString.BtnParamStringCBInit (ParamStringCB);
	}

	/**
	 * Stops the per-button timers; reached through m_onStop.
	 */
	private void btnFinish() {
		btnParStrStatDosing_pH.TimerCancel();
		btnParStrStatDosing_Cl.TimerCancel();
		btnParStrStatParam_pH.TimerCancel();
		btnParStrStatParam_Rx.TimerCancel();
		btnParStrStatParam_T.TimerCancel();
		btnParStrStat24Param_pH.TimerCancel();
		btnParStrStat24Param_Rx.TimerCancel();
		btnParStrStat24Param_T.TimerCancel();
	}

	/** Обновить данные на странице */
	private void RefreshStateParam() {

	}

	private void ParsingAnswerServer(String in_rx, int len_wait) {
		// Replies shorter than 8 characters are dropped before conversion.
		if (in_rx.length() < 8)
			return;
		
		byte [] rx_mess = MyConvert.AsciiToByte(in_rx);
		int len = rx_mess.length;
		
		// CRC16 covers every byte except the last two; the low byte must sit at len-2 and the high
		// byte at len-1.
		int crc = MyCRC.Crc16(rx_mess, len - 2);
		byte crc2_rx = (byte) (crc >> 8 & 0xff);
		byte crc1_rx = (byte) (crc & 0xff);

		// Проверить CRC16
		if (crc2_rx != rx_mess[len - 1] || crc1_rx != rx_mess[len - 2])
			return;
		
		// Проверить длину принятого сообщения, сравнить с ожидаемым
		if (len_wait != rx_mess.length)
			return;

		// Есть связь со станцией
		if (mTCPClientService != null) {
			mTCPClientService.SetClientIsConnectedToStation();
		}

		// Обновить время на экране
		if (LEN_WAIT_READ == rx_mess.length) {
			byte day 	= rx_mess[10];
			byte month 	= rx_mess[11];
			byte year 	= rx_mess[12];
			byte hour 	= rx_mess[13];
			byte min 	= rx_mess[14];
			byte sec 	= rx_mess[15];

			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			// Shows bytes 5, 4 and 3 in that order, joined by colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) 
					+ ":" + MyConvert.ConvByteToStr(rx_mess[4]) 
					+ ":" + MyConvert.ConvByteToStr(rx_mess[3]));
		}

		// Признак подтверждения связи
		mTCPClientService.setConfirm();

		// Если нет ожидания обновления статуса, то обновить параметры всех страниц
		if(!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else
			mTCPClientService.setFlDelayRefreshStatus(false);
	}

	public void setEnable(boolean state) {
		flIsEnabled = state;
	}

	/** Запрос пакета параметров */
	private void SendReqAllParam () {
		// Builds the request string; the reply length is set when it is queued below.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 15);
		if (mTCPClientService != null && mTCPClientService.isConnected()) {
			// The request expects a LEN_WAIT_READ (19-byte) reply, the length tested in
			// ParsingAnswerServer.
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	/** Запрос сохранения параметра
	 * @param param_addr - Индекс для записываемого параметра */
	@SuppressWarnings("unused")
	private void SendReqSaveParam (int param_addr, int data) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, param_addr, data);
		// The delay flag is set even when not connected, so the next valid reply after
		// reconnecting will skip its refresh.
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	/** Вызывается при переключении в данное активити (страницу) */
	public void m_onResume() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		// Marks all parameters as received before the display refresh on entering the page.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	/** Вызывается при покидании активити (переключении на другую страницу)
	 * Запретить посылать данные с планировщика */
	public void m_onPause() {
		// Stops the service from resending queued requests while this page is not shown.
		if (mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}

	public void m_onStop() {
		btnFinish();
	}

	public void m_onDestroy() {
		// Cancelling the timer and then dropping any pending message keeps a late TimerTick from
		// running after destroy; the timer cannot be restarted afterwards.
		timer.cancel();
		handler_tim.removeMessages(0);
	}

	// timer тик
	private void TimerTick() {
		if (mTCPClientService != null) {
			// Visibility is recomputed on each tick, so losing the connection hides the list
			// within about 100 ms.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
					LL_Win_List.setVisibility(View.VISIBLE);
			else	LL_Win_List.setVisibility(View.GONE);
		}
	}

	/**
	 * Entry point for raw replies; len_wait is the length expected by the request that produced
	 * them.
	 */
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}
	
	public void m_Finish() {
		// Clears every parameter's state when the window is finished.
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn() {
		
	}
	
	/**
	 * Sends the full parameter request; it does nothing unless the service is set and connected.
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}

}
