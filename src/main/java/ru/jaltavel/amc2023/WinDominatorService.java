/*
 * Builds a settings menu panel for a station. It inflates a list layout, fills it with parameter
 * rows, and keeps two choice parameters (disinfection mode and language) and a clock in step with
 * the device through a TCP client service. Reads go out through SendReqAllParam, and their replies
 * come back through m_SendToParse into ParsingAnswerServer, which checks the frame, stores the
 * values in GlobalParam and redraws the rows. Edits made in a row arrive through
 * BtnParamStringCallback, which queues a write and puts the row into the waiting state until an
 * answer comes. A 100 ms timer shows the list only while the service reports a station connection
 * and setEnable(true) has been called, and the host must supply the service, the window callback
 * and its lifecycle events through the public methods.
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

public class WinDominatorService extends RelativeLayout {
	public final String TAG="WinDominatorService";

	/**
	 * Decoded byte length of a full read reply. SendReqAllParam passes it as the expected length,
	 * and ParsingAnswerServer unpacks the time, disinfection and language fields only from replies
	 * of exactly this length.
	 */
	private static final int LEN_WAIT_READ = 20;
	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	/**
	 * Labels for the disinfection-mode parameter (param 24), indexed directly by its value. The
	 * range set in initComponent starts at 2, so "CL_RX" and "RX_CL" lie below the set minimum.
	 */
	public static final String[] DisinfModeDominator = {"CL_RX","RX_CL","CL","RX","O2","O2_CL"};

	private Context		mContext;

	/**
	 * Each row gets a parameter or window id as its second constructor argument. Seven of these
	 * rows, the disinfection and language rows among them, are built and have their timers
	 * cancelled in btnFinish, but are never added to LL_Win_List in this class.
	 */
	private BtnParamString btnParStrGoCalibr;
	private BtnParamString btnParStrGoBandSend;
	private BtnParamString btnParStrGoVolumeDosing;
	private BtnParamString btnParStrGoDosingMode;
	private BtnParamString btnParStrGoAssignPump;
	private BtnParamString btnParStrDisinfMode;
	private BtnParamString btnParStrGoForseMode;
	private BtnParamString btnParStrGoDosPumpType;
	private BtnParamString btnParStrGoWashingDuration;
	private BtnParamString btnParStrGoWashingAuto;
	private BtnParamString btnParStrGoUltraf;
	private BtnParamString btnParStrDateTime;
	private BtnParamString btnParStrGoPassAdj;
	private BtnParamString btnParStrGoPassService;
	private BtnParamString btnParStrGoAlarmLog;
	private BtnParamString btnParStrLanguage;
	private BtnParamString btnParStrGoSetPerifery;
	private BtnParamString btnParStrGoRemoteControl;

	/**
	 * Holds the visible rows; it stays GONE until TimerTick sees both a station connection and
	 * flIsEnabled.
	 */
	private LinearLayout	LL_Win_List;

	private Timer timer;
	private Handler handler_tim;								// Таймер
	/**
	 * Written by setEnable and read on every tick; it is set false in initComponent so the list
	 * starts hidden.
	 */
	public boolean flIsEnabled;									// Разрешено отображение панели

	/**
	 * Null until setTCPClientService is called. The send, lifecycle and tick paths check it for
	 * null, and while it is null TimerTick leaves the list's visibility unchanged.
	 */
	private TCPClientService mTCPClientService;//Переменная для связи с сервисом TCPClientService

	/**
	 * Receives window switches from callingBackGoto; it is set through SetInterfaceCB.
	 */
	InterfaceWin callBackInterf;
	BtnParamStringCallback ParamStringCB;

	//**************************************************************************
	//*** Конструктор
	//**************************************************************************
	public WinDominatorService(Context context){
		super(context);

		// Stored before initComponent runs because every row is built with this context.
		mContext = context;
		initComponent();
	}
	//**************************************************************************
	//*** initComponent
	//**************************************************************************
	private void initComponent() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches win_list's children to the panel, and
		// findViewById below relies on that.
		layoutInflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;

		// BTN_PARAM_EDIT_EMPTY rows carry a label only. The two CHBOX_ALL rows get their choice
		// arrays, and the date-time row starts with an empty name that ParsingAnswerServer
		// replaces with the device clock.
		btnParStrGoCalibr = new BtnParamString(mContext, 4,"КАЛИБРОВКА ЗОНДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoBandSend = new BtnParamString(mContext, 5,"ДИАПАЗОНЫ УСТАВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoVolumeDosing = new BtnParamString(mContext, 6,"ОБЪЕМЫ ДОЗИРОВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosingMode = new BtnParamString(mContext, 7,"РЕЖИМЫ ДОЗИРОВАНИЯ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAssignPump = new BtnParamString(mContext, 8,"НАЗНАЧЕНИЕ ДОЗ.НАС.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrDisinfMode = new BtnParamString(mContext, 24, "Дезинфекция:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,DisinfModeDominator);
		btnParStrGoForseMode = new BtnParamString(mContext, 9,"ПРИНУДИТЕЛЬНЫЕ ВКЛ." ,BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosPumpType = new BtnParamString(mContext, 34,"ТИП ДОЗ. НАСОСОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoWashingDuration = new BtnParamString(mContext, 10,"РУЧНАЯ ПРОМЫВКА",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoWashingAuto = new BtnParamString(mContext, 36,"АВТОМАТИЧ. ПРОМЫВКА",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoUltraf = new BtnParamString(mContext, 35,"УЛЬТРАФИОЛЕТ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrDateTime = new BtnParamString(mContext, 40,"",BtnParamString.BTN_PARAM_EDIT_DATE_TIME);
		btnParStrGoPassAdj = new BtnParamString(mContext, 13,"ПАРОЛЬ НАСТРОЙКИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoPassService = new BtnParamString(mContext, 14,"ПАРОЛЬ СЕРВИС",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAlarmLog = new BtnParamString(mContext, 12,"СПИСОК СОБЫТИЙ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrLanguage = new BtnParamString(mContext, 39, "Language:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.Language);
		btnParStrGoSetPerifery = new BtnParamString(mContext, 29,"НАСТРОЙКА ПЕРИФЕРИИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoRemoteControl = new BtnParamString(mContext, 26,"УДАЛЕННОЕ УПРАВЛЕНИЕ",BtnParamString.BTN_PARAM_EDIT_EMPTY);

		LL_Win_List=findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrGoCalibr);
		LL_Win_List.addView(btnParStrGoBandSend);
		LL_Win_List.addView(btnParStrGoVolumeDosing);
		LL_Win_List.addView(btnParStrGoDosingMode);
		LL_Win_List.addView(btnParStrGoForseMode);
		LL_Win_List.addView(btnParStrGoWashingDuration);
		LL_Win_List.addView(btnParStrGoWashingAuto);
		LL_Win_List.addView(btnParStrGoUltraf);
		LL_Win_List.addView(btnParStrDateTime);
		LL_Win_List.addView(btnParStrGoAlarmLog);
		LL_Win_List.addView(btnParStrGoRemoteControl);
		// Hidden until the first timer tick finds a connected station and the panel enabled.
		LL_Win_List.setVisibility(GONE);

		// Disinfection values run from 2 up to 6, the length of the six-label array; language
		// values run from 0 up to the length of the Language array.
		GlobalParam.param[24].SetValMin(2);//Дезинфекция:
		GlobalParam.param[24].SetValMax(DisinfModeDominator.length);
		GlobalParam.param[39].SetValMin(0);//язык
		GlobalParam.param[39].SetValMax(GlobalParam.Language.length);

		// The no-argument Handler binds to the Looper of the constructing thread, so handleMessage
		// runs TimerTick there and not on the Timer thread.
		handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		//Таймер срабатывает каждые 0.1сек
		timer = new Timer();
		// Fires immediately and then every 100 ms. m_onDestroy cancels this timer; btnFinish
		// only stops the buttons' timers.
		timer.schedule(new WinDominatorService.UpdateTimeTask(), 0, 100);

		// The buttons exist by now, so this draws the starting state of the disinfection and
		// language values from GlobalParam.
		RefreshStateParam();

		// Row events reach this panel only after setCB_from_Activity registers this instance with
		// BtnParamString.
		ParamStringCB = new BtnParamStringCallback();
	}
	public void setCB_from_Activity(){
		// Registers through BtnParamString's static BtnParamStringCBInit; the host calls it to
		// make this panel the receiver of row clicks and edits.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	//**************************************************************************
	//*** btnFinish
	//**************************************************************************
	private void btnFinish() {
		// Cancels the per-row timers of all eighteen rows, shown or not; m_onStop calls this.
		btnParStrGoCalibr.TimerCancel();
		btnParStrGoBandSend.TimerCancel();
		btnParStrGoVolumeDosing.TimerCancel();
		btnParStrGoDosingMode.TimerCancel();
		btnParStrGoAssignPump.TimerCancel();
		btnParStrDisinfMode.TimerCancel();
		btnParStrGoForseMode.TimerCancel();
		btnParStrGoDosPumpType.TimerCancel();
		btnParStrGoWashingDuration.TimerCancel();
		btnParStrGoWashingAuto.TimerCancel();
		btnParStrGoUltraf.TimerCancel();
		btnParStrDateTime.TimerCancel();
		btnParStrGoPassAdj.TimerCancel();
		btnParStrGoPassService.TimerCancel();
		btnParStrGoAlarmLog.TimerCancel();
		btnParStrLanguage.TimerCancel();
		btnParStrGoSetPerifery.TimerCancel();
		btnParStrGoRemoteControl.TimerCancel();
	}
	//**************************************************************************
	//*** DisinfMode_disp
	//**************************************************************************
	private void DisinfMode_disp(){
		// Draws the disinfection row from the state of param 24. STATE_YES shows the label at
		// index GetVal (value 3 shows "RX"), STATE_RCV hides the text and spins the wait image
		// endlessly, and any other state shows "-". Both non-waiting branches clear the animation
		// so that a finished wait stops spinning.
		if (GlobalParam.param[24].GetState() == CodeState.STATE_YES) {
			btnParStrDisinfMode.getTVParamVal().setText(DisinfModeDominator[GlobalParam.param[24].GetVal()]);
			btnParStrDisinfMode.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[24].GetState() == CodeState.STATE_RCV) {											// Query,wait
			btnParStrDisinfMode.anim.setRepeatCount(Animation.INFINITE);		// Повторять бесконечно
			btnParStrDisinfMode.getIVParamVal_wait().startAnimation(btnParStrDisinfMode.anim);
			btnParStrDisinfMode.getTVParamVal().setVisibility(GONE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(VISIBLE);
		}
		else
		{
			btnParStrDisinfMode.getTVParamVal().setText("-");
			btnParStrDisinfMode.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
		}
	}
	//**************************************************************************
	//*** Language_disp
	//**************************************************************************
	private void Language_disp(){
		// Same three-state drawing as DisinfMode_disp, for param 39, with labels from
		// GlobalParam.Language indexed by the value.
		if (GlobalParam.param[39].GetState() == CodeState.STATE_YES) {
			btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);
			btnParStrLanguage.getTVParamVal().setVisibility(VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[39].GetState() == CodeState.STATE_RCV) {											// Query,wait
			btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);		// Повторять бесконечно
			btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
			btnParStrLanguage.getTVParamVal().setVisibility(GONE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(VISIBLE);
		}
		else
		{
			btnParStrLanguage.getTVParamVal().setText("-");
			btnParStrLanguage.getTVParamVal().setVisibility(VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
		}
	}
	//**************************************************************************
	//*** RefreshStatePar
	//**************************************************************************
	private void RefreshStateParam() {
		// Skips a row whose button has not been created yet; after initComponent both rows exist.
		if (btnParStrDisinfMode != null) {
			DisinfMode_disp();
		}
		if (btnParStrLanguage != null) {
			Language_disp();
		}
	}
	//**************************************************************************
	//*** ParsingAnswerServer
	//**************************************************************************
	private void ParsingAnswerServer(String mess, int len_wait) {
		// Strings under eight characters are dropped before decoding.
		if (mess.length() < 8){ return; }
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// CRC16 covers all bytes but the last two, which hold the CRC low byte first: a CRC of
		// 0x1234 must arrive as 0x34 then 0x12.
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		if((byte)((crc>>8)&0xFF) != rx_mess[mess_len-1]){ return; }			// CRC
		if((byte)((crc)&0xFF) != rx_mess[mess_len-2]){ return; }			// CRC
		// len_wait comes from the caller of m_SendToParse; a frame of any other decoded length is
		// dropped before any state changes.
		if(len_wait != rx_mess.length){	return;	}							// Проверяем длину ответа
		// Ответ - не ошибка
		if(mTCPClientService != null){mTCPClientService.SetClientIsConnectedToStation();}

		// Only a full read reply carries values, so 8-byte write echoes go straight to the
		// confirmation below. TV_Time shows byte 5 (hours, as the param 41 assignment shows), byte
		// 4 (minutes) and byte 3.
		if ((LEN_WAIT_READ) == rx_mess.length) {
			// Длина при чтении параметра принята
			byte b = rx_mess[5];
			b = rx_mess[6];
			b = rx_mess[7];
			b = rx_mess[8];
			b = rx_mess[9];
			b = rx_mess[10];
			TextView TV_Time =  findViewById(R.id.TV_Time);
			TV_Time.setText(
					MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
					MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
					MyConvert.ConvByteToStr(rx_mess[3]));
			// Params 40 to 45 take bytes 4 to 9 in order, then param 24 takes byte 16 and param 39
			// takes byte 17. Each byte is passed to ConvByteToInt with a zero first argument.
			GlobalParam.param[40].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[4]));//m
			GlobalParam.param[41].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[5]));//h
			GlobalParam.param[42].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[6]));
			GlobalParam.param[43].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[7]));
			GlobalParam.param[44].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[8]));
			GlobalParam.param[45].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[9]));//y
			GlobalParam.param[24].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[16]));//mt_disinf_fun
			GlobalParam.param[39].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[17]));//language
			// The date-time row's name becomes hours:minutes, then param 42, then params 43 and 44
			// joined by dots, then "20" followed by param 45. Spaces separate these groups.
			btnParStrDateTime.getTVParamName().setText(
					GlobalParam.param[41].GetValStr()+":"+
					GlobalParam.param[40].GetValStr()+
					"   "+
					GlobalParam.param[42].GetValStr()+
					"   "+
					GlobalParam.param[43].GetValStr()+"."+
					GlobalParam.param[44].GetValStr()+"."+"20"+
					GlobalParam.param[45].GetValStr()
			);
		}
		// Reached by every frame that passes the checks, read replies and write echoes alike. A
		// write sets the delay flag, so the first answer after it only clears the flag and the
		// rows keep waiting. The next answer marks every parameter STATE_YES and redraws.
		mTCPClientService.setConfirm(); 	// Устройство ответило. Патапаны, можно передавать следующий запрос.
		if(!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	//**************************************************************************
	//*** Отсылаем запрос на все параметры
	//**************************************************************************
	private void SendReqAllParam() {
		// Builds the read request for DEV_CURRENT and queues it only while the socket is
		// connected. The last argument tells the queue to expect a LEN_WAIT_READ-byte reply.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);
		if (mTCPClientService != null && mTCPClientService.isConnected()) {
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}
	private void SendReqSaveParam(int addr_elem, int data)
	{
		// Queues a write of data to address addr_elem and expects an 8-byte echo. The delay flag
		// is set even when the socket is down, so the next accepted answer will not refresh the
		// states.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0,addr_elem,data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	//**************************************************************************
	//*** Resume TCP socket
	//**************************************************************************
	public void m_onResume() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		// Every parameter goes to STATE_RCV, so both rows show the wait animation until a read
		// reply sets them back to STATE_YES.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	//**************************************************************************
	//*** Pause TCP socket
	//**************************************************************************
	public void m_onPause() {
		if (mTCPClientService != null) {
			// Only the service is paused here; the panel timer keeps ticking and the rows keep
			// their state.
			mTCPClientService.ResendPause();
		}
	}
	//**************************************************************************
	//*** m_onStop
	//**************************************************************************
	public void m_onStop() {
		btnFinish();
	}
	//**************************************************************************
	//*** m_onDestroy
	//**************************************************************************
	public void m_onDestroy() {
		// The timer is cancelled first so that no new tick can be posted, and then ticks already
		// queued on the handler are removed.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	//**************************************************************************
	//*** TimerTick 	Обновление данных, правка полей
	//**************************************************************************
	private void TimerTick(){
		//Если соединение со станцией установлено и отображение панели разрешено
		if(mTCPClientService!=null){
			// Checked every 100 ms, so the list follows a lost connection or setEnable(false)
			// within one tick.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(VISIBLE);
			} else {
				LL_Win_List.setVisibility(GONE);
			}
		}
	}
	//**************************************************************************
	//*** m_SendToParse 	Разбор входящего сообщения
	//**************************************************************************
	public void m_SendToParse(String data, int len_wait){
		// len_wait is compared with the decoded frame length; on a mismatch the frame has no
		// effect.
		ParsingAnswerServer(data, len_wait);
	}
	//**************************************************************************
	//*** m_Finish 	Потеряна связь со станцией
	//**************************************************************************
	public void m_Finish() {
		// Marks every parameter STATE_NO. The rows show "-" only when RefreshStateParam next runs,
		// because nothing redraws them here.
		GlobalParam.SetParamStateAllNo();
	}
	//**************************************************************************
	//*** m_IsConn 	По этому сигналу можно обнулить механизмы задержки
	//**************************************************************************
	public void m_IsConn(){

	}
	//**************************************************************************
	//*** m_SendMainFrame 	Послать главное окно
	//**************************************************************************
	public void m_SendMainFrame(){
		// Sends the full read request; its reply refreshes the time, disinfection and language
		// values.
		SendReqAllParam();
	}
	//**************************************************************************
	//*** setEnable 	Установить ДОСТУПНО отображение панели
	//**************************************************************************
	public void setEnable(boolean fl){
		// Takes effect on the next timer tick, not at once.
		flIsEnabled = fl;
	}
	//**************************************************************************
	//*** setTCPClientService 	Установить ссылку на сервис
	//**************************************************************************
	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService=tTCPClientService;
	}
	//**************************************************************************
	//*** SetInterfaceCB 	Установить ссылку на интерфейс обратного вызова
	//**************************************************************************
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
	//**************************************************************************
	//*** InterfaceWin CallBack
	//**************************************************************************
	public interface InterfaceWin {
		/**
		 * Implemented by the host to switch to the window whose id a row passes through
		 * callingBackGoto.
		 */
		void cb_SetWin(int win_id);
	}
	//**************************************************************************
	//*** BtnParamStringCallback
	//**************************************************************************
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBackGoto(int win_id){
			// SetInterfaceCB must be called before any row can fire this.
			callBackInterf.cb_SetWin(win_id);
		}
		@Override
		public void callingBackCommand(int cmd_id, int cmd_num){

		}
		@Override
		public void callingBackString(int str_id, String cmd_str){

		}
		@Override
		public void callingBack(int param_id,int param_val) {
			// Each edit queues a write, marks the parameter STATE_RCV and redraws, so the row
			// shows the wait image until an answer resets the state. Disinfection writes go to
			// address 3260 and language writes to 3530.
			if (param_id == 24) {							// Interface Dominator mt_disinf_fun
				SendReqSaveParam(3260, param_val);
				GlobalParam.param[24].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DisinfMode_disp();

			} else if (param_id == 39) {
				SendReqSaveParam(3530, param_val);
				GlobalParam.param[39].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				Language_disp();
			}
			else if (param_id == 40) {
				// For the clock row, the six values already stored in params 40 to 45 go out in
				// one frame. It holds the device address, 0x10 and five fixed bytes, then for each
				// value a two-byte register address and the value high byte first, which makes 7 +
				// 6 * 4 = 31 bytes plus two CRC bytes.
				byte[] buff = new byte[]{
						(byte)CodeDevice.DEV_CURRENT,0x10,0x00,0x00,0x00,0x06,0x00,
						(byte) 0x09,(byte) 0x74,(byte)((GlobalParam.param[40].GetVal()>>8)&0xFF),(byte)(GlobalParam.param[40].GetVal()&0xFF),
						(byte) 0x09,(byte) 0x6a,(byte)((GlobalParam.param[41].GetVal()>>8)&0xFF),(byte)(GlobalParam.param[41].GetVal()&0xFF),
						(byte) 0x09,(byte) 0x9C,(byte)((GlobalParam.param[42].GetVal()>>8)&0xFF),(byte)(GlobalParam.param[42].GetVal()&0xFF),
						(byte) 0x09,(byte) 0x7E,(byte)((GlobalParam.param[43].GetVal()>>8)&0xFF),(byte)(GlobalParam.param[43].GetVal()&0xFF),
						(byte) 0x09,(byte) 0x88,(byte)((GlobalParam.param[44].GetVal()>>8)&0xFF),(byte)(GlobalParam.param[44].GetVal()&0xFF),
						(byte) 0x09,(byte) 0x92,(byte)((GlobalParam.param[45].GetVal()>>8)&0xFF),(byte)(GlobalParam.param[45].GetVal()&0xFF),
						0x00,0x00
				};
				// The CRC covers bytes 0 to 30 and is stored low byte first, the same order
				// ParsingAnswerServer checks in replies.
				int crc = MyCRC.Crc16(buff,31);
				buff[31]=(byte) (crc&0xFF);
				buff[32]=(byte) ((crc>>8)&0xFF);

				// The 33 bytes are ASCII-encoded and framed with the "*DATA_MB," prefix and a "#"
				// terminator.
				String mess = "*DATA_MB,"+MyConvert.ByteToAscii(buff,33)+"#";
				if (mTCPClientService != null) {
					if (mTCPClientService.isConnected()) {
						// 20 is the resend interval (dur_ta), not a length: the write awaits the
						// 8-byte echo, as SendReqSaveParam's writes do.
						mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
					}
					// As in SendReqSaveParam, the delay flag makes the next accepted answer skip
					// the state refresh.
					mTCPClientService.setFlDelayRefreshStatus(true);
				}

			}
		}
	}
	//**************************************************************************
	//*** Task для таймера
	//**************************************************************************
	class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread, so it only posts an empty message and leaves all view work
			// to handler_tim.
			handler_tim.sendEmptyMessage(0);
		}
	}
}
