/*
 * Shows four input-assignment rows (parameters 127 to 130) whose values come from a 23-byte read
 * reply and are written back with save requests to device addresses 300 to 303. Each row's display
 * is chosen by its AssignIn*_disp method from the shared GlobalParam state: a received code picks
 * an AssignInStr label, with codes from 100 marked "(INV)", a pending save shows an animated wait
 * icon, and anything else shows "---". Replies pass CRC and length checks in ParsingAnswerServer,
 * then update the four values and, unless a save has just been sent, mark all parameters received.
 * A 100 ms timer toggles the list's visibility on connection and the enabled flag, and the host
 * drives the window through the m_ methods.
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

public class WinDozBoxSetPeriferyIn extends RelativeLayout {

	public final String TAG = "WinDozBoxSetPeriferyIn";

	/**
	 * 23 bytes: the four assignment codes sit at indices 17 to 20, right before the two CRC bytes
	 * at 21 and 22.
	 */
	private final static int LEN_WAIT_READ = 23;  // длинна ответного пакета

	//============================================
	private final static int k = -5;
	private final static int m = -8;

	/**
	 * Labels indexed by the assignment code the device reports; with 9 entries the displayable
	 * codes are 0 to 8 and, with the "(INV)" suffix, 100 to 108.
	 */
	public static final String[] AssignInStr={ "НЕ ИСП."   //  0
			,"УР.В КАН.Н1"   //  1
			,"УР.В КАН.Н2"   //  2
			,"УР.В КАН.Н3"   //  3
			,"УР.В КАН.Н4"   //  4
			,"ВНЕШН. БЛ."    //  5
			,"ДАТЧ.ПОТОКА"   //  6
			,"ДАТЧ.УРОВНЯ"   //  7
			,"ВНЕШН.ПРОМЫВ"  //  8
	};   


	private LinearLayout LL_Win_List;
	/**
	 * Rows for inputs 1 to 4; their ids 127 to 130 are also the GlobalParam indices each
	 * AssignIn*_disp reads and the keys callingBack maps to save addresses.
	 */
	private BtnParamString btnParStrAggignIn1;
	private BtnParamString btnParStrAggignIn2;
	private BtnParamString btnParStrAggignIn3;
	private BtnParamString btnParStrAggignIn4;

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
	public WinDozBoxSetPeriferyIn(Context context) {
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
		// Строка Назначение входа 1(2,3,4)
		//---------------------------
		btnParStrAggignIn1 = new BtnParamString(mContext, 127, "Вход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn2 = new BtnParamString(mContext, 128, "Вход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn3 = new BtnParamString(mContext, 129, "Вход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn4 = new BtnParamString(mContext, 130, "Вход 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		//---------------------------------
		// Группы параметров
		//---------------------------------
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrAggignIn1);
		LL_Win_List.addView(btnParStrAggignIn2);
		LL_Win_List.addView(btnParStrAggignIn3);
		LL_Win_List.addView(btnParStrAggignIn4);
		// The list starts hidden and only the first TimerTick that sees a connected station and
		// the enabled flag makes it visible.
		LL_Win_List.setVisibility(View.GONE);

		// Each of the four parameters gets the edit range 0 to AssignInStr.length, which is 9.
		GlobalParam.param[127].SetValMin(0);
		GlobalParam.param[127].SetValMax(AssignInStr.length);  // инверсные - присваиваем коды +100
		GlobalParam.param[128].SetValMin(0);
		GlobalParam.param[128].SetValMax(AssignInStr.length);  // инверсные - присваиваем коды +100
		GlobalParam.param[129].SetValMin(0);
		GlobalParam.param[129].SetValMax(AssignInStr.length);  // инверсные - присваиваем коды +100
		GlobalParam.param[130].SetValMin(0);
		GlobalParam.param[130].SetValMax(AssignInStr.length);  // инверсные - присваиваем коды +100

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

		// Runs after all four rows exist, so each row starts with text, the wait icon or "---"
		// according to the parameter state already in GlobalParam.
		RefreshStateParam();
		ParamStringCB = new BtnParamStringCallback();

	}

	public void setCB_from_Activity() {
		// Registration goes through a static method of BtnParamString, not through the four row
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
		public void callingBack(int id, int val) { 

			// Each id maps to one device address: 127 to 300, 128 to 301, 129 to 302 and 130 to
			// 303, and any other id is ignored; for example val 3 from id 128 queues a save of 3
			// to address 301.
			if (id == 127) {
				// The save is queued first, then the parameter is marked waiting so the row
				// switches to the wait icon until a later reply marks it received.
				SendReqSaveParam(300,val); 
				GlobalParam.param[127].SetState(CodeState.STATE_RCV);  // ожидание ответа
				RefreshStateParam();
				AssignIn1_disp();
			}
			else if (id == 128) {
				SendReqSaveParam(301,val); 
				GlobalParam.param[128].SetState(CodeState.STATE_RCV);  // ожидание ответа
				RefreshStateParam();
				AssignIn2_disp(); 
			}
			else if (id == 129) {
				SendReqSaveParam(302,val); 
				GlobalParam.param[129].SetState(CodeState.STATE_RCV);  // ожидание ответа
				RefreshStateParam();
				AssignIn3_disp(); 
			}
			else if (id == 130) {
				SendReqSaveParam(303,val); 
				GlobalParam.param[130].SetState(CodeState.STATE_RCV);  // ожидание ответа
				RefreshStateParam();
				AssignIn4_disp(); 
			}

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
	 *  Остановка таймеров кнопок
	 * 
	 */
	private void btnFinish() {
		// Stops each row's own timer; reached from m_onStop.
		btnParStrAggignIn1.TimerCancel();
		btnParStrAggignIn2.TimerCancel();
		btnParStrAggignIn3.TimerCancel();
		btnParStrAggignIn4.TimerCancel();
	}

	//===========================================================================
	/**
	 * Принятие решение по выводам анимации - на ответе 127
	 * 
	 */
	private void AssignIn1_disp() {
		// Text is shown only for STATE_YES with a code of 0 to 8 or 100 to 108; for example 105
		// gives AssignInStr[5] followed by "(INV)", and 3 gives AssignInStr[3] alone.
		if(GlobalParam.param[127].GetState() == CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length)) ) {  // значение получено
			if(GlobalParam.param[127].GetVal() >= 100 ){
				// Values 100–108 map to entries 0–8. A value from 109 up, or from 9 to 99 on the
				// other branch, is out of range for AssignInStr and shows "---".
				btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()-100]+"(INV)");
			}
			else {
				btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()]);
			}																		  
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			// Clearing is needed because the waiting branch starts this animation with infinite
			// repeats.
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[127].GetState() == CodeState.STATE_RCV ) {  // ожидание ответа
			// The animation keeps repeating until a later call takes the first or last branch and
			// clears it.
			btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim); 
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			// Also reached for any state other than YES and RCV, for example after m_Finish.
			btnParStrAggignIn1.getTVParamVal().setText("---");
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
		}
	}

	//===========================================================================
	/**
	 * Принятие решение по выводам анимации - на ответе 128
	 * 
	 */
	private void AssignIn2_disp() {
		// Same decision as AssignIn1_disp for parameter 128 and row 2: 100 shows AssignInStr[0]
		// followed by "(INV)", while 9 or 109 fall through to "---".
		if(GlobalParam.param[128].GetState() == CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length)) ) {  // значение получено
			if(GlobalParam.param[128].GetVal() >= 100 ){
				btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()-100]+"(INV)");
			}
			else {
				btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()]);
			}																		   
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[128].GetState() == CodeState.STATE_RCV ) {  // ожидание ответа
			btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim); 
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrAggignIn2.getTVParamVal().setText("---");
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
		}
	}

	//===========================================================================
	/**
	 * Принятие решение по выводам анимации - на ответе 129
	 * 
	 */
	private void AssignIn3_disp() {
		// Same decision as AssignIn1_disp for parameter 129 and row 3.
		if(GlobalParam.param[129].GetState() == CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length)) ) {  // значение получено
			if(GlobalParam.param[129].GetVal() >= 100 ){
				btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()-100]+"(INV)");
			}
			else {
				btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()]);
			}																		  
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[129].GetState() == CodeState.STATE_RCV ) {  // ожидание ответа
			btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim); 
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrAggignIn3.getTVParamVal().setText("---");
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
		}
	}

	//===========================================================================
	/**
	 * Принятие решение по выводам анимации - на ответе 130
	 * 
	 */
	private void AssignIn4_disp() {
		// Same decision as AssignIn1_disp for parameter 130 and row 4.
		if(GlobalParam.param[130].GetState() == CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length)) ) {  // значение получено
			if(GlobalParam.param[130].GetVal() >= 100 ){
				btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()-100]+"(INV)");
			}
			else {
				btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()]);
			}																		  
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[130].GetState() == CodeState.STATE_RCV ) {  // ожидание ответа
			btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim); 
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrAggignIn4.getTVParamVal().setText("---");
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
		}
	}

	//===========================================================================
	/**
	 * Обновление состояния всех назначений 
	 * 
	 */
	private void RefreshStateParam() {
		// Each null check skips a row whose button has not been built yet.
		if(btnParStrAggignIn1!=null) AssignIn1_disp();
		if(btnParStrAggignIn2!=null) AssignIn2_disp();
		if(btnParStrAggignIn3!=null) AssignIn3_disp();
		if(btnParStrAggignIn4!=null) AssignIn4_disp();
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

		// Strings shorter than 8 characters are dropped before any conversion.
		if (mess.length()<8 ) {
			return; //  количество байт меньше минимума - выходим
		}	
		rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// CRC-16 covers every byte except the last two, which are compared in low, high order: in
		// a 23-byte reply bytes 0 to 20 are covered, byte 21 must equal the low byte and byte 22
		// the high byte.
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

		// A valid 8-byte save reply passes here when 8 was expected, skips the field decoding
		// below and still reaches setConfirm and the refresh step.
		if (len_wait != rx_mess.length) { // не совпадает длинна полученного сообщения с ожидаемыми
			return;
		}

		// Only a reply that passed both checks marks the station connected, and that flag is what
		// TimerTick uses to show the list.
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
			// Only the values change here: each comes from one byte at indices 17 to 20 with a
			// zero first argument, and the states become YES only through the refresh step below.
			GlobalParam.param[127].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[17]));   //  Назначение входа 1
			GlobalParam.param[128].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[18]));   //  Назначение входа 2
			GlobalParam.param[129].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[19]));   //  Назначение входа 3
			GlobalParam.param[130].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[20]));   //  Назначение входа 4
		}
		mTCPClientService.setConfirm();  

		// SendReqSaveParam sets this flag, so the first accepted reply after a save clears it and
		// leaves the saved row in the waiting state; the next accepted reply marks every parameter
		// received and redraws all four rows with the new values.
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
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,30);
		if(mTCPClientService!=null){
			if(mTCPClientService.isConnected()){
				// Queued only while the service reports a connection; the last argument is
				// LEN_WAIT_READ, so the answer is expected at the full 23-byte length that carries
				// the four codes.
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
				// A save answer is expected to be 8 bytes long, which ParsingAnswerServer accepts
				// without decoding fields.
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
		// Every parameter is put into the waiting state on resume, so all four rows show the wait
		// icon until a reply marks them received.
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
		// Cancelling the timer first stops new posts; removing message code 0, the only code
		// UpdateTimeTask sends, then drops any tick already queued.
		timer.cancel();
		handler_tim.removeMessages(0);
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
		// len_wait should be the length given when the matching request was queued: LEN_WAIT_READ
		// for a read and 8 for a save.
		ParsingAnswerServer(data,len_wait);
	}

	public void m_Finish() {
		// Every parameter goes to the not-received state, so the next redraw shows "---" on all
		// four rows.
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
		// Must be set before replies arrive, because ParsingAnswerServer calls setConfirm on it
		// once the CRC and length checks pass, without a null check.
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
