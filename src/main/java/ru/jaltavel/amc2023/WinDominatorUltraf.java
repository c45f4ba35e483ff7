/*
 * Shows and edits one station's ultrafiltration settings. It is a list of six BtnParamString rows
 * tied to GlobalParam entries 168–173. Replies from TCPClientService come in through m_SendToParse
 * and must pass a CRC and length check. A 35-byte status reply is copied into GlobalParam and then
 * drawn by the *_disp methods, which pick value, spinner or placeholder from each entry's state.
 * Row edits come back through BtnParamStringCallback and are sent as save requests to fixed
 * station addresses. A 100 ms timer shows the list only while the service reports a station
 * connection and setEnable(true) has been called; setTCPClientService must be called before any of
 * this network or timer logic runs.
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

public class WinDominatorUltraf extends RelativeLayout {
	
	public final String TAG = "WinDominatorUltraf";
	
	// ожидаемая длина ответной телеграммы
	private static final int LEN_WAIT_READ = 35;

	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	
	/**
	 * Read on every timer tick: the list is visible only when this is true and the service also
	 * reports a station connection.
	 */
	public boolean flIsEnabled;
	
	private LinearLayout LL_Win_List;
	/**
	 * Set from the top bit of the status flag byte in each 35-byte reply; UltrafWashStart_disp
	 * shows it as "R" or a blank.
	 */
	private boolean fl_is_wash_starting = false;
	
	//objects
	private BtnParamString btnParStrUltrafEn;
	private BtnParamString btnParStrUltrafWashEn;
	private BtnParamString btnParStrUltrafWashCycle;
	private BtnParamString btnParStrUltrafWashTime;
	private BtnParamString btnParStrUltrafWashDur;
	private BtnParamString btnParStrUltrafWashStart;
	
	//TCPClientService
	private TCPClientService mTCPClientService;
	
	// context
	private Context mContext;
	
	BtnParamStringCallback ParamStringCB;
	
	/**
	 * Fires on a background thread, so it only posts an empty message; the actual tick runs
	 * through handler_tim.
	 */
	private Timer timer;
	/**
	 * Created without a Looper argument, so ticks run on the thread that built this view, where
	 * touching views is allowed.
	 */
	private Handler handler_tim;

	/**
	 * Stays null until SetInterfaceCB is called, and callingBackGoto dereferences it, so it must
	 * be set before any row can request a window change.
	 */
	InterfaceWin callBackInterf;
	
	
	public WinDominatorUltraf(Context context)
	{
		super(context);
		
		mContext = context;
		initComponent();
	}
	
	private void initComponent()
	{
		// Inflates win_list into this layout, which must contain LL_Win_List, TV_Time and (at
		// parse time) is searched again for TV_Time.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		inflater.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		// Each row is built with the GlobalParam index it shows; that same number comes back as id
		// in the callbacks below.
		btnParStrUltrafEn = new BtnParamString(mContext,  168, "Ультраф.обраб.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrUltrafWashEn = new BtnParamString(mContext,  169, "Ультраф.пром.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrUltrafWashCycle = new BtnParamString(mContext,  170, "Интерв.промыв.(сут):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrUltrafWashTime = new BtnParamString(mContext,  171, "Время промывки:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrUltrafWashDur = new BtnParamString(mContext,  172, "Длит.промывки(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrUltrafWashStart = new BtnParamString(mContext,  173, "Активация пром.", BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS);
			
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
			
		LL_Win_List.addView(btnParStrUltrafEn);
		LL_Win_List.addView(btnParStrUltrafWashEn);
		LL_Win_List.addView(btnParStrUltrafWashCycle);
		LL_Win_List.addView(btnParStrUltrafWashTime);
		LL_Win_List.addView(btnParStrUltrafWashDur);
		LL_Win_List.addView(btnParStrUltrafWashStart);
		

		// Starts hidden; only TimerTick can reveal it once a connection is seen and the window is
		// enabled.
		LL_Win_List.setVisibility(View.GONE);
		

		// timer
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {		
				TimerTick();
			}
		};
		timer=new Timer();
		// No initial delay, then one tick every 100 ms until m_onDestroy cancels it.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// Функция формирования на экране
		RefreshStateParam();
		
		// сoздание внутрисного класса Callback
		ParamStringCB = new BtnParamStringCallback();

	}
	
	// передать callBack в BtnParamString
	public void setCB_from_Activity()	{
		// Hands this window's callback object to BtnParamString; until this runs, row edits are
		// not routed to this window.
		BtnParamString.BtnParamStringCBInit(	ParamStringCB);

	}
	/**
	 * Stops the per-row timers; called from m_onStop.
	 */
	private void btnFinish() {
		btnParStrUltrafEn.TimerCancel();
		btnParStrUltrafWashEn.TimerCancel();
		btnParStrUltrafWashCycle.TimerCancel();
		btnParStrUltrafWashTime.TimerCancel();
		btnParStrUltrafWashDur.TimerCancel();
		btnParStrUltrafWashStart.TimerCancel();
	}
	
	// ***** состояние параметров 
	
	private void UltrafEn_disp() {

		// Three-state display: STATE_YES shows the value, STATE_RCV hides it behind an endlessly
		// repeating wait animation, any other state shows "---". The value is used as an index
		// into OnOffStr, so it must lie within that array.
		if ( GlobalParam.param[168].GetState() == CodeState.STATE_YES) {	// параметр есть
			btnParStrUltrafEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[168].GetVal()]);
			btnParStrUltrafEn.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafEn.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafEn.getIVParamVal_wait().clearAnimation();	
		} else if (GlobalParam.param[168].GetState() == CodeState.STATE_RCV) { // параметр получается
			btnParStrUltrafEn.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrUltrafEn.getIVParamVal_wait().startAnimation(btnParStrUltrafEn.anim);
			btnParStrUltrafEn.getTVParamVal().setVisibility(View.GONE);
			btnParStrUltrafEn.getIVParamVal_wait().setVisibility(View.VISIBLE); 
		} else {																										// параметер нет
			btnParStrUltrafEn.getTVParamVal().setText("---");
			btnParStrUltrafEn.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafEn.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafEn.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state pattern as UltrafEn_disp, for entry 169 with OnOffStr text.
	 */
	private void UltrafWashEn_disp() {

		if ( GlobalParam.param[169].GetState() == CodeState.STATE_YES) {	// параметр есть
			btnParStrUltrafWashEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[169].GetVal()]);
			btnParStrUltrafWashEn.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafWashEn.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafWashEn.getIVParamVal_wait().clearAnimation();	
		} else if (GlobalParam.param[169].GetState() == CodeState.STATE_RCV) { // параметр получается
			btnParStrUltrafWashEn.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrUltrafWashEn.getIVParamVal_wait().startAnimation(btnParStrUltrafWashEn.anim);
			btnParStrUltrafWashEn.getTVParamVal().setVisibility(View.GONE);
			btnParStrUltrafWashEn.getIVParamVal_wait().setVisibility(View.VISIBLE); 
		} else {																										// параметер нет
			btnParStrUltrafWashEn.getTVParamVal().setText("---");
			btnParStrUltrafWashEn.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafWashEn.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafWashEn.getIVParamVal_wait().clearAnimation();
		}
	} 
	
	/**
	 * Same pattern, but the text comes from GetValStr instead of OnOffStr.
	 */
	private void UltrafWashCycle_disp() {

		if ( GlobalParam.param[170].GetState() == CodeState.STATE_YES) {	// параметр есть
			btnParStrUltrafWashCycle.getTVParamVal().setText(GlobalParam.param[170].GetValStr());
			btnParStrUltrafWashCycle.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafWashCycle.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafWashCycle.getIVParamVal_wait().clearAnimation();	
		} else if (GlobalParam.param[170].GetState() == CodeState.STATE_RCV) { // параметр получается
			btnParStrUltrafWashCycle.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrUltrafWashCycle.getIVParamVal_wait().startAnimation(btnParStrUltrafWashCycle.anim);
			btnParStrUltrafWashCycle.getTVParamVal().setVisibility(View.GONE);
			btnParStrUltrafWashCycle.getIVParamVal_wait().setVisibility(View.VISIBLE); 
		} else {																										// параметер нет
			btnParStrUltrafWashCycle.getTVParamVal().setText("---");
			btnParStrUltrafWashCycle.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafWashCycle.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafWashCycle.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void UltrafWashTime_disp() {
	
			// Same pattern; the placeholder here is "--.--" rather than "---".
			if ( GlobalParam.param[171].GetState() == CodeState.STATE_YES) {	// параметр есть
				btnParStrUltrafWashTime.getTVParamVal().setText(GlobalParam.param[171].GetValStr());
				btnParStrUltrafWashTime.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrUltrafWashTime.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrUltrafWashTime.getIVParamVal_wait().clearAnimation();	
			} else if (GlobalParam.param[171].GetState() == CodeState.STATE_RCV) { // параметр получается
				btnParStrUltrafWashTime.anim.setRepeatCount(Animation.INFINITE); 
				btnParStrUltrafWashTime.getIVParamVal_wait().startAnimation(btnParStrUltrafWashTime.anim);
				btnParStrUltrafWashTime.getTVParamVal().setVisibility(View.GONE);
				btnParStrUltrafWashTime.getIVParamVal_wait().setVisibility(View.VISIBLE); 
			} else {																										// параметер нет
				btnParStrUltrafWashTime.getTVParamVal().setText("--.--");
				btnParStrUltrafWashTime.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrUltrafWashTime.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrUltrafWashTime.getIVParamVal_wait().clearAnimation();
			}
		}
	
	private void UltrafWashDur_disp() {
		
		if ( GlobalParam.param[172].GetState() == CodeState.STATE_YES) {	// параметр есть
			btnParStrUltrafWashDur.getTVParamVal().setText(GlobalParam.param[172].GetValStr());
			btnParStrUltrafWashDur.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafWashDur.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafWashDur.getIVParamVal_wait().clearAnimation();	
		} else if (GlobalParam.param[172].GetState() == CodeState.STATE_RCV) { // параметр получается
			btnParStrUltrafWashDur.anim.setRepeatCount(Animation.INFINITE); 
			btnParStrUltrafWashDur.getIVParamVal_wait().startAnimation(btnParStrUltrafWashDur.anim);
			btnParStrUltrafWashDur.getTVParamVal().setVisibility(View.GONE);
			btnParStrUltrafWashDur.getIVParamVal_wait().setVisibility(View.VISIBLE); 
		} else {																										// параметер нет
			btnParStrUltrafWashDur.getTVParamVal().setText("---");
			btnParStrUltrafWashDur.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrUltrafWashDur.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrUltrafWashDur.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * This command row has no GlobalParam state, so it never shows the spinner; only the wash flag
	 * decides its text.
	 */
	private void UltrafWashStart_disp() {
		if (fl_is_wash_starting)
			btnParStrUltrafWashStart.getTVParamVal().setText("R");
		else
			btnParStrUltrafWashStart.getTVParamVal().setText(" ");
			
		btnParStrUltrafWashStart.getTVParamVal().setVisibility(View.VISIBLE);
		btnParStrUltrafWashStart.getIVParamVal_wait().setVisibility(View.GONE);
		btnParStrUltrafWashStart.getIVParamVal_wait().clearAnimation();

	} 
	
	/**
	 * Each row is null-checked so the method is harmless if called before initComponent has built
	 * the rows.
	 */
	private void RefreshStateParam() {
		if (btnParStrUltrafEn != null)  		{ UltrafEn_disp(); }
		if (btnParStrUltrafWashEn != null) 		{ UltrafWashEn_disp(); }
		if (btnParStrUltrafWashCycle != null) 	{ UltrafWashCycle_disp(); }
		if (btnParStrUltrafWashTime != null)	{ UltrafWashTime_disp(); }
		if (btnParStrUltrafWashDur != null) 	{ UltrafWashDur_disp(); }
		if (btnParStrUltrafWashStart != null)	{ UltrafWashStart_disp(); }
	}
	

	private void ParsingAnswerServer(String mess, int len_wait) 
	{
		// проверка на структуру
		if (mess.length() < 8) return;
		
		// из ascii в бинарный массив 
		byte []rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		
		// рассчитывание crc -------------------------------------
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		byte crc_h = (byte)((crc >> 8) & 0xff);
		byte crc_l = (byte)(crc & 0xff);
		if ((crc_h == rx_mess[mess_len - 1])&&(crc_l == rx_mess[mess_len - 2]))
		{
			// проверить значение длины принятого телеграммы
			if (len_wait == rx_mess.length)	
			{
				// отметить наличие связи со станцией
				if (mTCPClientService != null)
					mTCPClientService.SetClientIsConnectedToStation();
				
				// ************** разбор ответной телеграммы ************************************
				if (LEN_WAIT_READ == rx_mess.length)
				{
					byte byte0 = rx_mess[10];
					byte byte1 = rx_mess[11];
					byte byte2 = rx_mess[12];
					byte byte3 = rx_mess[13];
					byte byte4 = rx_mess[14];
					byte flag_state = rx_mess[15];
										
					// отобразить время из Телеграммы состояния станции
					TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
					// Shows bytes 5, 4 and 3, in that order, separated by colons.
					TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3])); 
					
					// Entries 168 and 169 come from a single byte with a zero high byte. Entries
					// 170–172 use two-byte pairs, and 170 and 172 also get their min and max
					// limits from the following pairs.
					GlobalParam.param[168].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
					GlobalParam.param[169].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
					GlobalParam.param[170].SetVal(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
					GlobalParam.param[170].SetValMin(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
					GlobalParam.param[170].SetValMax(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
					GlobalParam.param[171].SetVal(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
					GlobalParam.param[172].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
					GlobalParam.param[172].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
					GlobalParam.param[172].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
					// старший бит флагов - идёт промывка
					if ((flag_state & ~0x7f) != 0)
						fl_is_wash_starting  = true;
					else
						fl_is_wash_starting = false;

				}
				
				mTCPClientService.setConfirm();

				// After a save, the delay flag makes the first valid reply leave the states as
				// they are (still STATE_RCV) and only clear the flag. The next reply then marks
				// every entry STATE_YES and redraws.
				if (! mTCPClientService.isFlDelayRefreshStatus()) {
					GlobalParam.SetParamStateAllYes();
					RefreshStateParam();
				} else {							// задержка переключения станат на выставленное значение
					mTCPClientService.setFlDelayRefreshStatus(false);
				}
			}
		}	
	}
	

	// ***********   отпраки сообщений на сервер	
	
	
	// запрос всех параметров в Сервер
		private void SendReqAllParam() {
			// Asks the current station for its parameters and expects the 35-byte reply that
			// ParsingAnswerServer decodes.
			String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 35); // получения параметров с текущей станции
			if ((mTCPClientService != null) && mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}

	// запрос сохранения параметра в Сервер
		private void SendReqSaveParam(int addr_elem, int data) {
			// addr_elem is the station address chosen in BtnParamStringCallback; the
			// acknowledgement is expected to be 8 bytes.
			String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, (byte) 0, addr_elem,  data);
			if (mTCPClientService != null) {
				if ((mTCPClientService != null) && mTCPClientService.isConnected())
					mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

				// Set even when not connected, so the next accepted reply will skip its refresh
				// once.
				mTCPClientService.setFlDelayRefreshStatus(true);
			}
	}

	
	public void m_onResume(){
		if (mTCPClientService != null)
			mTCPClientService.ResendResume();
		
		// Every entry goes to STATE_RCV, so all rows show spinners until a reply marks them
		// STATE_YES.
		GlobalParam.SetParamStateAllRCV();
		
		RefreshStateParam();
	}
	
	public void m_onPause(){
		if (mTCPClientService != null)
			mTCPClientService.ResendPause();
	}

	public void m_onStop(){
		btnFinish();
	}

	public void m_onDestroy(){
		// Stops the ticks, and removing pending messages keeps an already posted tick from running
		// after teardown.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	
	
	/** Таймер с задержкой */
	class UpdateTimeTask extends TimerTask {
		 public void run() {
			 handler_tim.sendEmptyMessage(0);
		 }
	}
	/** Таймер */
	private void TimerTick() {
		// Without a service the list keeps its last visibility.
		if (mTCPClientService != null){
			if (mTCPClientService.GetClientIsConnectedToStation() && (flIsEnabled))
				LL_Win_List.setVisibility(View.VISIBLE);
			else
				LL_Win_List.setVisibility(View.GONE);
		}
	}
	

	// interface for call back
	public void m_SendToParse(String data, int len_wait) {ParsingAnswerServer(data, len_wait);}
	/**
	 * Marks every entry STATE_NO, so the next redraw shows placeholders instead of stale values.
	 */
	public void m_Finish() {GlobalParam.SetParamStateAllNo();}
	public void m_IsConn() {}
	/**
	 * Sends the full parameter read request.
	 */
	public void m_SendMainFrame() {SendReqAllParam();}
	
	// setters
	public void setEnable(boolean fl) {flIsEnabled = fl;}
	public void setTCPClientService(TCPClientService TCPClientService) {mTCPClientService = TCPClientService;}
	public void SetInterfaceCB(InterfaceWin callback){  callBackInterf = callback; }
	
	
	// сoздание внутрисного класса Callback
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		
		@Override
		public void callingBack(int id, int ret) {
			if (id == 168)  {
				SendReqSaveParam(3650, ret);
				// поместить признак получаемого значения параметра
				GlobalParam.param[168].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				UltrafEn_disp();
			} else if (id == 169)  {
				SendReqSaveParam(3660, ret);
				GlobalParam.param[169].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				UltrafWashEn_disp();
			} else if (id == 170)  {
				SendReqSaveParam(3670, ret);
				GlobalParam.param[170].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				UltrafWashCycle_disp();
			} else if (id == 171)  {
				SendReqSaveParam(3691, ret);
				GlobalParam.param[171].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				UltrafWashTime_disp();
			} else if (id == 172)  {
				SendReqSaveParam(3700, ret);
				GlobalParam.param[172].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				UltrafWashDur_disp();
			} 
		}
		@Override
		public void callingBackGoto(int id) {	// переход в дополнительное окно 
    		// Passes the row id on unchanged as the window number to open.
    		callBackInterf.cb_SetWin(id);
		}

		@Override	// нажатие соответствующей комманды
	    public void callingBackCommand(int id, int ret) {
			// Row 173 always writes 0 to address 3701, whatever ret holds.
			if (id == 173) SendReqSaveParam(3701, 0);
		}

		@Override
		public void callingBackString(int id, String ret) {}
	}
	
	/**
	 * Implemented by the owner of this window to open another window by the number a row supplies.
	 */
	public interface InterfaceWin {
		void cb_SetWin(int Win);
	}
	
}
