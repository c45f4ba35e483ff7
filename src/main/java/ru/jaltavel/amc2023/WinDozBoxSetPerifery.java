/*
 * Shows a settings window with two BtnParamString rows (ids 30 and 31) inside a list that stays
 * hidden until the TCP service reports a station connection and the window is enabled. A 100 ms
 * java.util.Timer posts to a Handler, so the visibility check in TimerTick runs on the Handler's
 * thread rather than the Timer thread. The host drives the window through the m_ methods:
 * m_SendMainFrame queues a read request, m_SendToParse feeds replies through the CRC and length
 * checks, and the lifecycle methods pause or resume the service's resends and stop the timers.
 * Goto presses on the rows are passed on to the InterfaceWin callback set by SetInterfaceCB.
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

public class WinDozBoxSetPerifery extends RelativeLayout {

	public final String TAG = "WinDozBoxSetPerifery";

	/**
	 * Reply length in bytes that counts as a full read answer; the same value is passed when the
	 * read request is queued and selects the decoding branch in ParsingAnswerServer.
	 */
	private final static int LEN_WAIT_READ = 19;  // длинна ответного пакета

	//============================================
	private final static int k = -5;
	private final static int m = -8;

	private BtnParamString btnParStrSetPefiferyIn;
	private BtnParamString btnParStrSetPefiferyOut;

	private LinearLayout LL_Win_List;
	private Context mContext;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the view, and every message it gets runs TimerTick there.
	 */
	private Handler handler_tim;
	private Timer timer;

	BtnParamStringCallback ParamStringCB;  
	InterfaceWin callBackInterf;
	//============================================
	private TCPClientService mTCPClientService;
	/**
	 * Set through setEnable; TimerTick shows the list only while this is true and the service
	 * reports a station connection.
	 */
	public boolean flIsEnabled;

	/**
	 * Конструктор
	 * 
	 */
	public WinDozBoxSetPerifery(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	/**
	 * Инициализация
	 * 
	 */
	private void initComponent() {    
		
		// Inflating into this view must come before findViewById, which finds LL_Win_List here and
		// TV_Time later in the inflated layout.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled= false;
		//---------------------------
		// Строка назначения входов 
		//---------------------------
		btnParStrSetPefiferyIn = new BtnParamString(mContext, 30, "НАЗНАЧЕНИЕ ВХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		//---------------------------
		// Строка назначения выходов 
		//---------------------------
		btnParStrSetPefiferyOut = new BtnParamString(mContext, 31, "НАЗНАЧЕНИЕ ВЫХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		//---------------------------------
		// Группы параметров
		//---------------------------------
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrSetPefiferyIn);
		LL_Win_List.addView(btnParStrSetPefiferyOut);
		// The list starts hidden and only the first TimerTick that sees a connected station and
		// the enabled flag makes it visible.
		LL_Win_List.setVisibility(View.GONE);

		//---------------------------
		// Таймер для индикатора доступа 
		//---------------------------
		handler_tim =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// The first tick fires at once, then every 100 ms, on the Timer's own thread, which is why
		// the task only posts a message.
		timer.schedule(new UpdateTimeTask(), 0,100);  //  период опроса 100 мс

		RefreshStateParam();
		// Created after the rows exist; setCB_from_Activity registers it afterwards.
		ParamStringCB = new BtnParamStringCallback();
	}

	public void setCB_from_Activity() {
		// Registration goes through a static method of BtnParamString, not through the two row
		// instances.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	//=======================================================================
	/**
	 * Действия при нажатие кнопок
	 * 
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBack(int id,int val) {
		}

		@Override
		public void callingBackString(int id,String str) {
		}

		@Override
		public void callingBackGoto(int id) {
			// callBackInterf is not null-checked, so SetInterfaceCB must have been called before
			// any goto press reaches this point.
			callBackInterf.cb_SetWin(id);
		}

		@Override
		public void callingBackCommand(int id, int cmd) {
		}
	}
	//=======================================================================

	/**
	 * Остановка таймеров кнопок
	 * 
	 */
	private void btnFinish() {
		btnParStrSetPefiferyIn.TimerCancel();
		btnParStrSetPefiferyOut.TimerCancel();
	}

	//===========================================================================
	/**
	 * Обновление состояния всех назначений 
	 * 
	 */
	private void RefreshStateParam() {
	}
	//===========================================================================
	/**
	 * Разбор принятого от сервера сообщения 
	 * 
	 */
	private void ParsingAnswerServer(String mess, int len_wait) { 

		byte rx_mess[] = {};  // Принятое сообщение в виде массива байт
		byte crc_h, crc_l; // CRC из принятого сообщения
		int  crc; // CRC из массива принятых данных

		if (mess.length()<8 ) {
			return; //  количество байт меньше минимума - выходим
		}	
		rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// CRC-16 covers every byte except the last two, which are compared in low, high order: in
		// a 19-byte read reply bytes 0 to 16 are covered, byte 17 must equal the low byte and byte
		// 18 the high byte.
		crc = MyCRC.Crc16(rx_mess,mess_len-2);  // Подсчет CRC
		crc_h = (byte)((crc>>8) & 0x00FF);
		crc_l = (byte)(crc & 0x00FF);

		byte byte10;
		byte byte11;
		byte byte12;
		byte byte13;
		byte byte14;
		byte byte15;

		if(crc_h != rx_mess[mess_len-1]  ||   crc_l != rx_mess[mess_len-2] ) {   // неправильный CRC 
			return;
		}	
		// Tested after the CRC, so a valid reply of an unexpected length is dropped before it can
		// mark the station connected; save replies are queued expecting 8 bytes and pass here
		// without the field decoding below.
		if (len_wait != rx_mess.length) { // не совпадает длинна полученного сообщения с ожидаемыми
			return;
		}
		if(mTCPClientService!=null){
			mTCPClientService.SetClientIsConnectedToStation();   
		}     
		if(LEN_WAIT_READ == rx_mess.length) {
			byte10 = rx_mess[10];
			byte11 = rx_mess[11];
			byte12 = rx_mess[12];

			byte13 = rx_mess[13];
			byte14 = rx_mess[14];
			byte15 = rx_mess[15];

			TextView TV_Time;
			TV_Time = (TextView)findViewById(R.id.TV_Time);
			// Shows reply bytes 5, 4 and 3, in that order, joined with colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3])  );
		}
		//===== если получили данные, то и коннект есть =====
		mTCPClientService.setConfirm();  

		// SendReqSaveParam sets this flag, so the first accepted reply after a save only clears it
		// and leaves parameter states untouched; the next accepted reply marks every parameter
		// received and redraws.
		if(!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}
	//===========================================================================
	/**
	 * Формирование и посылка запроса на ВСЕ параметры в группы 
	 * 
	 */
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,29);
		if(mTCPClientService!=null){
			if(mTCPClientService.isConnected()){
				// Queued only while the service reports a connection; the last argument is
				// LEN_WAIT_READ, so the answer is expected at the full-read length.
				mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);  // послать с автоматическим повтором
			}
		}
	}
	//===========================================================================
	/**
	 * Формирование и посылка запроса СОХРАНЕНИЯ значения 
	 * 
	 */
	private void SendReqSaveParam(int addr_elem,int data) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0, addr_elem,data);
		if(mTCPClientService!=null){
			if(mTCPClientService.isConnected()){
				mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);  // послать с автоматическим повтором
			}
			// Set even when not connected, so the next accepted reply skips the state refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	//===========================================================================
	public void m_onResume() {
		if(mTCPClientService!=null) {
			mTCPClientService.ResendResume();
		}
		// Every parameter is put into the waiting state on resume until a reply marks them
		// received.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	//===========================================================================
	public void m_onPause() {
		if(mTCPClientService!=null) {
			mTCPClientService.ResendPause();
		}
	}
	//===========================================================================
	public void m_onStop() {
		btnFinish();
	}


	public void m_onDestroy() {
		// Cancelling the timer first stops new posts; removing all callbacks and messages then
		// drops any tick already queued.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	//===================================================================================
	/**
	 * Таймер
	 * 
	 */
	private void TimerTick() {
		// **************************
		if(mTCPClientService!=null)
		{
			// With no service set this block is skipped and the list keeps its visibility, which
			// after initComponent is hidden.
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(View.VISIBLE);
			}
			else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}
	//===========================================================================
	public void m_SendToParse(String data,int len_wait) {
		ParsingAnswerServer(data,len_wait);
	}

	public void m_Finish() {
		// Marks every parameter in GlobalParam as not received.
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}

	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	//===========================================
	class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread and only posts message code 0, leaving all view work to
			// handleMessage.
			handler_tim.sendEmptyMessage(0);
		}
	}

	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService = tTCPClientService;
	}

	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
	//===============================================================================
	public  interface InterfaceWin {
		public void cb_SetWin(int id);
	}
	//===============================================================================

}
