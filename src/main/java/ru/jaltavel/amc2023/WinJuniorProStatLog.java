/*
 * An Android view that shows ten statistic entries for a device, kept hidden until the station
 * link is up and the view is enabled. A Timer fires every 100 ms and posts to a Handler, so
 * TimerTick runs on the handler's thread and switches the list's visibility. The host forwards
 * lifecycle calls, supplies a TCPClientService, and passes replies to m_SendToParse. That parser
 * checks length and CRC, marks the link connected and shows the reply's time bytes. Entry taps
 * that ask for navigation are passed on to the InterfaceWin callback.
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

public class WinJuniorProStatLog extends RelativeLayout {

	/**
	 * Expected byte length of a full read reply; SendReqAllParam queues it and the parser decodes
	 * the time only for replies of this length, so both must agree.
	 */
	private static final int LEN_WAIT_READ = 19;
	
	private Context mContext;
	public final String TAG = "WinJuniorProStatLog";

	/**
	 * Set through setEnable; TimerTick shows the list only while this is true and the station link
	 * is reported up.
	 */
	public boolean flIsEnabled;
	private LinearLayout LL_Win_List;
	
	private Handler handler_tim;
	private Timer timer;

	/**
	 * Null until setTCPClientService is called; the senders, m_onResume, m_onPause and TimerTick
	 * check for null before using it.
	 */
	private TCPClientService mTCPClientService;

	private static final int k = -5;
	private static final int m = -8;

	/**
	 * Built at the end of initComponent; it takes effect only once setCB_from_Activity registers
	 * it with BtnParamString.
	 */
	BtnParamStringCallback ParamStringCB;
	
	private BtnParamString btnParStrStatDosing_pH;
	private BtnParamString btnParStrStatDosing_Cl;
	private BtnParamString btnParStrStatParam_pH;
	private BtnParamString btnParStrStatParam_Cl;
	private BtnParamString btnParStrStatParam_Rx;
	private BtnParamString btnParStrStatParam_T;
	private BtnParamString btnParStrStat24Param_pH;
	private BtnParamString btnParStrStat24Param_Cl;
	private BtnParamString btnParStrStat24Param_Rx;
	private BtnParamString btnParStrStat24Param_T;
	
	
	public WinJuniorProStatLog(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	private void initComponent() {
        
		LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates win_list into this view, which is what lets the later findViewById calls find
		// LL_Win_List and TV_Time.
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;

		// Each entry gets a menu code from GlobalParam, a label and the empty-edit mode; entries
		// appear in the list in the order they are added below.
		btnParStrStatDosing_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH, "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatDosing_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_CL, "Cl ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_CL, "Cl ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_Rx = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_RX, "Rx ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_CL, "Cl ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_Rx = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_RX, "Rx ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStrStatDosing_pH);
		LL_Win_List.addView(btnParStrStatDosing_Cl);
		LL_Win_List.addView(btnParStrStatParam_pH);
		LL_Win_List.addView(btnParStrStatParam_Cl);
		LL_Win_List.addView(btnParStrStatParam_Rx);
		LL_Win_List.addView(btnParStrStatParam_T);
		LL_Win_List.addView(btnParStrStat24Param_pH);
		LL_Win_List.addView(btnParStrStat24Param_Cl);
		LL_Win_List.addView(btnParStrStat24Param_Rx);
		LL_Win_List.addView(btnParStrStat24Param_T);

		// Starts hidden; TimerTick makes it visible once conditions hold.
		LL_Win_List.setVisibility(View.GONE);

		// A Handler made with the no-argument constructor binds to the looper of the constructing
		// thread, so view changes in TimerTick run there instead of on the Timer's background
		// thread.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// First tick at once, then every 100 ms, until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();

		ParamStringCB = new BtnParamStringCallback();
	}

	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit( ParamStringCB );
	}

	//==========================================================================================
	private void btnFinish() {
		btnParStrStatDosing_pH.TimerCancel();
		btnParStrStatDosing_Cl.TimerCancel();
		btnParStrStatParam_pH.TimerCancel();
		btnParStrStatParam_Cl.TimerCancel();
		btnParStrStatParam_Rx.TimerCancel();
		btnParStrStatParam_T.TimerCancel();
		btnParStrStat24Param_pH.TimerCancel();
		btnParStrStat24Param_Cl.TimerCancel();
		btnParStrStat24Param_Rx.TimerCancel();
		btnParStrStat24Param_T.TimerCancel();
	}

	private void RefreshStateParam() {
	}
	
	/**
	 * Replies shorter than 8 characters are dropped before conversion.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {
		if (mess.length() < 8) {
			return; //ошибка
		}
		byte []rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;

		//проверка CRC
		int crc = MyCRC.Crc16(rx_mess,mess_len-2);
		byte hi = (byte)((crc >> 8) & 0x00ff);
		byte lo = (byte)(crc & 0x00ff);

		// Besides a matching CRC, the byte length must equal len_wait, or the reply is ignored.
		if(hi==rx_mess[mess_len-1] && lo==rx_mess[mess_len-2] && len_wait==rx_mess.length) {
			if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();
			
			// Only a full read reply carries the time, shown as bytes 5, 4 and 3 joined by colons.
			if(LEN_WAIT_READ==rx_mess.length) {

				byte rxByte10 = rx_mess[10];
				byte rxByte11 = rx_mess[11];
				byte rxByte12 = rx_mess[12];
				byte rxByte13 = rx_mess[13];
				byte rxByte14 = rx_mess[14];
				byte rxByte15 = rx_mess[15];

				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
						MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
						MyConvert.ConvByteToStr(rx_mess[3]));

			}

			mTCPClientService.setConfirm();

			// After SendReqSaveParam sets the delay flag, the next accepted reply only clears it;
			// otherwise all parameter states are set to yes and refreshed.
			if (mTCPClientService.isFlDelayRefreshStatus() == false) {
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			} else
				mTCPClientService.setFlDelayRefreshStatus(false);
		}

	}

	// запрос всех параметров устройства
	private void SendReqAllParam() {
		// Builds the read request for the current device; it is queued only while connected, with
		// LEN_WAIT_READ as the expected reply length.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,15);
		//если соединение установлено
		if(mTCPClientService!=null && mTCPClientService.isConnected()) {
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ );
		}
	}

	private void SendReqSaveParam(int addr_elem, int data) {

		// The reply to a save is expected to be 8 bytes; the delay flag is set even when not
		// connected.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);

		if(mTCPClientService != null) {
			if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	//=================================================================================================

	// Follow Android life cycle of Activity
	public void m_onResume() {
		// On resume, every parameter state is marked as being received before the refresh.
		if(mTCPClientService!=null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {
		//При сворачивании
		if(mTCPClientService!=null) mTCPClientService.ResendPause();

	}

	public void m_onStop() {
		btnFinish();
	}

	public void m_onDestroy() {
		// A cancelled java.util.Timer cannot be reused, so ticks stop for good; pending tick
		// messages are removed too.
		timer.cancel();
		handler_tim.removeMessages(0);
	}

	// Called from the timer handler
	private void TimerTick() {
		// Without a service the list keeps whatever visibility it last had.
		if(mTCPClientService!=null)
		{
			if( mTCPClientService.GetClientIsConnectedToStation()	&& flIsEnabled == true )
				LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}
	}

	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);

	}

	public void m_Finish() {
		// Marks every parameter state as no.
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}

	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	public void setEnable(boolean fl)	{
		flIsEnabled = fl;
	}

	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}

	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}

	//===========================================================================
	InterfaceWin callBackInterf;

	/**
	 * Implemented by the host to switch windows; set through SetInterfaceCB.
	 */
	public interface InterfaceWin {
		void cb_SetWin(int index);
	}

	//таймер для опроса состояния связи со станцией
	class UpdateTimeTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread and only posts message 0 to handler_tim.
		 */
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}

	//===========================================================================

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		/*
		 интерфейсы callback после завершения опроса
		 и нажатия на кнопку с переходом в новое меню
		*/
		public void callingBack(int id, int val) {	}
		public void callingBackString(int id, String val) {	}
		public void callingBackCommand(int code, int command) {	}

		/**
		 * callBackInterf must be set through SetInterfaceCB before any entry asks to navigate.
		 */
		public void callingBackGoto(int index) {
			//переход на следующую вкладку
			callBackInterf.cb_SetWin(index);
		}
	}

}
//==============================================================================================
