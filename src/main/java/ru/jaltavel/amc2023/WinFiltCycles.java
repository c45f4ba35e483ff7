/*
 * Android panel that shows and edits four start/stop time pairs for one day of the week, held in
 * GlobalParam slots 202 to 209 as minutes from the start of the day. For reading, m_SendMainFrame
 * queues a request that expects a 136-byte reply, and the received text comes back through
 * m_SendToParse into ParsingAnswerServer. That method checks length and CRC, copies the selected
 * day's values into the slots and refreshes the buttons. For writing, an edit on a BtnParamString
 * reaches BtnParamStringCallback.callingBack, which queues a save for that day and element and
 * marks the slot as waiting. A 100 ms timer, relayed to the UI thread through a Handler, shows the
 * list only while the service reports a station link and flIsEnabled is set; the host must
 * register the service and callback and drive the m_on* lifecycle methods, with m_onDestroy
 * stopping the timer.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinFiltCycles extends RelativeLayout {
    public final String TAG = "WinFiltCycles";
    /**
     * Compared with the decoded byte count (rx_mess.length), not the received text length; only a
     * packet of exactly this size updates the eight slots.
     */
    private static final int LEN_WAIT_READ = 136; // Размер получаемых данных
    private static final int OFFSET_NEG_5 = -5;
    private static final int OFFSET_NEG_8 = -8;
	/**
	 * Starts false in initComponent and is changed only through setEnable; TimerTick shows the
	 * list only while this is true.
	 */
	public boolean		flIsEnabled;
	
	private int CYCLES_OF_DAY = 4;
	private class CycleDur {
		int start;
		int stop;
	}
	private class CycleDurDay {
		CycleDur[] dur = new CycleDur[CYCLES_OF_DAY];
	}
	private CycleDurDay[] filt_cycles_day = new CycleDurDay[7];	
	
	private Context mContext;
	
	private BtnParamString btnParStrFiltStart1;
	private BtnParamString btnParStrFiltStop1;
	private BtnParamString btnParStrFiltStart2;
	private BtnParamString btnParStrFiltStop2;
	
	private BtnParamString btnParStrFiltStart3;
	private BtnParamString btnParStrFiltStop3;
	private BtnParamString btnParStrFiltStart4;
	private BtnParamString btnParStrFiltStop4;
	
	private LinearLayout LL_Win_List;
	
	private Handler handler_tim;		// обработчик тиков таймера в потоке UI
	private Timer timer;
	
	/**
	 * Null until setTCPClientService is called; the send, resume, pause and tick paths check for
	 * null before using it.
	 */
	private TCPClientService mTCPClientService;
	
	public WinFiltCycles(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	/**
	 * The eight buttons are created and added in start1, stop1 … start4, stop4 order, and each
	 * button id equals its GlobalParam index, which is what callingBack switches on.
	 */
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);		
		
		// изначально запрещаем обработку!
		flIsEnabled = false;

		btnParStrFiltStart1 = new BtnParamString(mContext, 202, "СТАРТ Ц1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStop1 = new BtnParamString(mContext, 203, "СТОП Ц1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStart2 = new BtnParamString(mContext, 204, "СТАРТ Ц2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStop2 = new BtnParamString(mContext, 205, "СТОП Ц2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStart3 = new BtnParamString(mContext, 206, "СТАРТ Ц3:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStop3 = new BtnParamString(mContext, 207, "СТОП Ц3:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStart4 = new BtnParamString(mContext, 208, "СТАРТ Ц4:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrFiltStop4 = new BtnParamString(mContext, 209, "СТОП Ц4:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrFiltStart1);
		LL_Win_List.addView(btnParStrFiltStop1);
		LL_Win_List.addView(btnParStrFiltStart2);
		LL_Win_List.addView(btnParStrFiltStop2);
		LL_Win_List.addView(btnParStrFiltStart3);
		LL_Win_List.addView(btnParStrFiltStop3);
		LL_Win_List.addView(btnParStrFiltStart4);
		LL_Win_List.addView(btnParStrFiltStop4);
		// Hidden until the first TimerTick that finds both a station link and flIsEnabled.
		LL_Win_List.setVisibility(View.GONE);		
									
		// значения в минутах от начала суток
		GlobalParam.param[202].SetValMin(0);		
		// 1440 = 24 * 60, so the range covers a whole day in minutes; for example, 08:30 is stored
		// as 510.
		GlobalParam.param[202].SetValMax(1440);	
		
		GlobalParam.param[203].SetValMin(0);
		GlobalParam.param[203].SetValMax(1440);
		
		GlobalParam.param[204].SetValMin(0);
		GlobalParam.param[204].SetValMax(1440);
		
		GlobalParam.param[205].SetValMin(0);
		GlobalParam.param[205].SetValMax(1440);
		
		
		GlobalParam.param[206].SetValMin(0);
		GlobalParam.param[206].SetValMax(1440);
		
		GlobalParam.param[207].SetValMin(0);
		GlobalParam.param[207].SetValMax(1440);
		
		GlobalParam.param[208].SetValMin(0);
		GlobalParam.param[208].SetValMax(1440);
		
		GlobalParam.param[209].SetValMin(0);
		GlobalParam.param[209].SetValMax(1440);
		
		// Обработчик тиков таймера
		handler_tim = new Handler() 
		{
			// The no-argument Handler is bound to the looper of the thread that constructs the
			// view, so this runs where touching the views is allowed.
			public void handleMessage(Message msg) 
			{
				TimerTick();
			}
		};
		// Таймер проверки соединения, каждые 100 мс
		timer = new Timer();
		// Delay 0 makes the first tick immediate; the TimerTask runs on the Timer's own thread, so
		// it only posts to handler_tim and never touches views itself.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// Runs after all eight buttons exist, so each one already shows the current state of its
		// slot.
		RefreshStateParam();
		
		// Created last; setCB_from_Activity hands this object on, so it can only be called after
		// the constructor has finished.
		ParamStringCB = new BtnParamStringCallback();	
		
	}
	
	/**
	 * Until this is called, edits on the buttons do not reach callingBack and nothing is sent to
	 * the controller.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Stops each button's own timer; called from m_onStop, while the window timer keeps running
	 * until m_onDestroy.
	 */
	private void btnFinish()
	{
		btnParStrFiltStart1.TimerCancel();
		btnParStrFiltStop1.TimerCancel();
		btnParStrFiltStart2.TimerCancel();
		btnParStrFiltStop2.TimerCancel();
		btnParStrFiltStart3.TimerCancel();
		btnParStrFiltStop3.TimerCancel();
		btnParStrFiltStart4.TimerCancel();
		btnParStrFiltStop4.TimerCancel();
	}
	
	// Состояние параметра: 2 - значение получено, 1 - ожидание ответа, иначе - нет данных
	private void FiltStart1_disp()
	{
		// Three cases: STATE_YES shows the value text and stops the spinner, STATE_RCV shows a
		// looping spinner instead of the text, and any other state shows the placeholder. The
		// seven other *_disp methods repeat this for their own slot and button.
		if (GlobalParam.param[202].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStart1.getTVParamVal().setText(GlobalParam.param[202].GetValStr());
			btnParStrFiltStart1.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart1.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart1.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[202].GetState() == CodeState.STATE_RCV)
		{
			// The repeat count is set before starting, so the spinner loops until one of the other
			// branches calls clearAnimation.
			btnParStrFiltStart1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStart1.getIVParamVal_wait().startAnimation(btnParStrFiltStart1.anim);
			btnParStrFiltStart1.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStart1.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			// No data, or an unknown state, shows this placeholder rather than a stale value.
			btnParStrFiltStart1.getTVParamVal().setText("--.--");
			btnParStrFiltStart1.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart1.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart1.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-way display as FiltStart1_disp, for slot 203.
	 */
	private void FiltStop1_disp()
	{
		if (GlobalParam.param[203].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStop1.getTVParamVal().setText(GlobalParam.param[203].GetValStr());
			btnParStrFiltStop1.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop1.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop1.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[203].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStop1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStop1.getIVParamVal_wait().startAnimation(btnParStrFiltStop1.anim);
			btnParStrFiltStop1.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStop1.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStop1.getTVParamVal().setText("--.--");
			btnParStrFiltStop1.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop1.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop1.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same display logic, for slot 204.
	 */
	private void FiltStart2_disp()
	{
		if (GlobalParam.param[204].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStart2.getTVParamVal().setText(GlobalParam.param[204].GetValStr());
			btnParStrFiltStart2.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart2.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart2.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[204].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStart2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStart2.getIVParamVal_wait().startAnimation(btnParStrFiltStart2.anim);
			btnParStrFiltStart2.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStart2.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStart2.getTVParamVal().setText("--.--");
			btnParStrFiltStart2.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart2.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart2.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same display logic, for slot 205.
	 */
	private void FiltStop2_disp()
	{
		if (GlobalParam.param[205].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStop2.getTVParamVal().setText(GlobalParam.param[205].GetValStr());
			btnParStrFiltStop2.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop2.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop2.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[205].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStop2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStop2.getIVParamVal_wait().startAnimation(btnParStrFiltStop2.anim);
			btnParStrFiltStop2.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStop2.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStop2.getTVParamVal().setText("--.--");
			btnParStrFiltStop2.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop2.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop2.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same display logic, for slot 206.
	 */
	private void FiltStart3_disp()
	{
		if (GlobalParam.param[206].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStart3.getTVParamVal().setText(GlobalParam.param[206].GetValStr());
			btnParStrFiltStart3.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart3.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart3.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[206].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStart3.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStart3.getIVParamVal_wait().startAnimation(btnParStrFiltStart3.anim);
			btnParStrFiltStart3.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStart3.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStart3.getTVParamVal().setText("--.--");
			btnParStrFiltStart3.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart3.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart3.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same display logic, for slot 207.
	 */
	private void FiltStop3_disp()
	{
		if (GlobalParam.param[207].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStop3.getTVParamVal().setText(GlobalParam.param[207].GetValStr());
			btnParStrFiltStop3.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop3.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop3.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[207].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStop3.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStop3.getIVParamVal_wait().startAnimation(btnParStrFiltStop3.anim);
			btnParStrFiltStop3.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStop3.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStop3.getTVParamVal().setText("--.--");
			btnParStrFiltStop3.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop3.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop3.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same display logic, for slot 208.
	 */
	private void FiltStart4_disp()
	{
		if (GlobalParam.param[208].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStart4.getTVParamVal().setText(GlobalParam.param[208].GetValStr());
			btnParStrFiltStart4.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart4.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart4.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[208].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStart4.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStart4.getIVParamVal_wait().startAnimation(btnParStrFiltStart4.anim);
			btnParStrFiltStart4.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStart4.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStart4.getTVParamVal().setText("--.--");
			btnParStrFiltStart4.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStart4.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStart4.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same display logic, for slot 209.
	 */
	private void FiltStop4_disp()
	{
		if (GlobalParam.param[209].GetState() == CodeState.STATE_YES)
		{
			btnParStrFiltStop4.getTVParamVal().setText(GlobalParam.param[209].GetValStr());
			btnParStrFiltStop4.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop4.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop4.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[209].GetState() == CodeState.STATE_RCV)
		{
			btnParStrFiltStop4.anim.setRepeatCount(Animation.INFINITE);
			btnParStrFiltStop4.getIVParamVal_wait().startAnimation(btnParStrFiltStop4.anim);
			btnParStrFiltStop4.getTVParamVal().setVisibility(TextView.GONE);
			btnParStrFiltStop4.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
		}
		else
		{
			btnParStrFiltStop4.getTVParamVal().setText("--.--");
			btnParStrFiltStop4.getTVParamVal().setVisibility(TextView.VISIBLE);
			btnParStrFiltStop4.getIVParamVal_wait().setVisibility(ImageView.GONE);
			btnParStrFiltStop4.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Redraws all eight buttons from their slot states. The null checks let it run even if no
	 * buttons have been created yet, since it reads only shared GlobalParam state.
	 */
	private void RefreshStateParam()
	{

		if (btnParStrFiltStart1 != null) FiltStart1_disp();

		if (btnParStrFiltStop1 != null) FiltStop1_disp();
		
		if (btnParStrFiltStart2 != null) FiltStart2_disp();

		if (btnParStrFiltStop2 != null) FiltStop2_disp();
		
		if (btnParStrFiltStart3 != null) FiltStart3_disp();

		if (btnParStrFiltStop3 != null) FiltStop3_disp();
		
		if (btnParStrFiltStart4 != null) FiltStart4_disp();

		if (btnParStrFiltStop4 != null) FiltStop4_disp();
		
	}
	
	/**
	 * Set through SetInterfaceCB; it must be set before any button triggers callingBackGoto, which
	 * calls it directly.
	 */
	InterfaceWin callBackInterf;
	/**
	 * Lets the host switch to another window by the id that a button reports.
	 */
	public interface InterfaceWin
	{
		public void cb_SetWin(int id);
	}
	
	public void SetInterfaceCB(InterfaceWin iCB)
	{
		callBackInterf = iCB;
	}
	
	// ****************** callback "обратный вызов" для элементов класса BtnParamString ******************
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		
		// Адрес элемента: 7000 + 8 элементов на каждый день недели + номер элемента
		@Override
		public void callingBack(int id, int val) {
			// СТАРТ цикла 1
			if (id == 202) {
				
				// Worked address: with filt_cycle_day_of_week = 2, start of cycle 1 goes to
				// 8*2+7000+0 = 7016 and stop of cycle 4 to 7023. SendReqSaveParam runs first, so
				// its delayed-refresh flag is already set before the slot is marked waiting.
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 0, val);				
				// The slot stays waiting, with a spinner, until a later parsed reply marks all
				// parameters as received.
				GlobalParam.param[202].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStart1_disp();
			}	
			// СТОП цикла 1
			if (id == 203) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 1, val);				
				GlobalParam.param[203].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStop1_disp();
			}
			// СТАРТ цикла 2
			if (id == 204) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 2, val);				
				GlobalParam.param[204].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStart2_disp();
			}	
			// СТОП цикла 2
			if (id == 205) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 3, val);				
				GlobalParam.param[205].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStop2_disp();
			}	
			// СТАРТ цикла 3
			if (id == 206) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 4, val);				
				GlobalParam.param[206].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStart3_disp();
			}	
			// СТОП цикла 3
			if (id == 207) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 5, val);				
				GlobalParam.param[207].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStop3_disp();
			}
			// СТАРТ цикла 4
			if (id == 208) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 6, val);				
				GlobalParam.param[208].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStart4_disp();
			}	
			// СТОП цикла 4
			if (id == 209) {
				
				SendReqSaveParam(8*GlobalParam.filt_cycle_day_of_week + 7000 + 7, val);				
				GlobalParam.param[209].SetState(CodeState.STATE_RCV);
				// Обновить все параметры на экране, которые ожидают ответа
				RefreshStateParam();
				FiltStop4_disp();
			}

		}
		
		/**
		 * Command and string events from these buttons are ignored in this window.
		 */
		@Override
		public void callingBackCommand(int id, int cmd) {
		}
		
		@Override
		public void callingBackString(int id, String val) {
		}
		
		@Override
		public void callingBackGoto(int id) {
			// Forwards navigation requests from any button straight to the host window.
			callBackInterf.cb_SetWin(id);
		}
	}
	
	BtnParamStringCallback ParamStringCB;
	
	// Парсим строку
	private void ParsingAnswerServer(String mess, int len_wait) {
		// проверка на правильность принятых данных АСКИ символов и длина менее 4 байт
		if(mess.length() < 8){
			// Text shorter than 8 characters is dropped before conversion, with no change to link
			// state, slots or confirmation.
			return;
		}		
		// Конвертируем считаные данные из ASCII в BIN
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		// Получаем крц из пришедшего пакета		
		int mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, and the packet stores it low byte first.
		// For a 136-byte packet, bytes 0..133 are summed, byte 134 must equal the low byte and
		// byte 135 the high byte. Any mismatch returns silently.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		if((byte)((crc >> 8) & 0xFF) != rx_mess[mess_len - 1] || (byte)(crc & 0xFF) != rx_mess[mess_len - 2]){
			return;
		}
		// проверяем длину принятого пакета
		if(len_wait != rx_mess.length){
			// len_wait is the reply length the request was queued with: LEN_WAIT_READ for a read,
			// 8 for a save. A packet that passes the CRC but has another length is still
			// discarded.
			return;
		}

		// отмечаем наличие связи со станцией
		if(mTCPClientService != null){
			// Only packets that pass both checks mark the link; TimerTick reads this through
			// GetClientIsConnectedToStation to show or hide the list.
			mTCPClientService.SetClientIsConnectedToStation();
		}

		// если пришел полный пакет настроек, то обновим параметры
		if(LEN_WAIT_READ == rx_mess.length){

			// Only a full read reply reaches this block. The eight slots are taken from the
			// selected day's 16-byte block, which starts at filt_cycle_day_of_week*16+22, with two
			// bytes per slot in order 202..209. With day 6 that block is bytes 118..133, directly
			// before the CRC at 134 and 135.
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

			// Shows the packet's time with byte 5 first, then byte 4, then byte 3.
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

			// смещение настроек циклов выбранного дня недели (16 байт на день)
			int offset = GlobalParam.filt_cycle_day_of_week*16+22;
			// СТАРТ цикла 1
			GlobalParam.param[202].SetVal(MyConvert.ConvByteToInt(rx_mess[(offset+0)], rx_mess[(offset+1)]));

			// СТОП цикла 1
			GlobalParam.param[203].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+2], rx_mess[offset+3]));

			// СТАРТ цикла 2
			GlobalParam.param[204].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+4], rx_mess[offset+5]));

			// СТОП цикла 2
			GlobalParam.param[205].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+6], rx_mess[offset+7]));

			// СТАРТ цикла 3
			GlobalParam.param[206].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+8], rx_mess[offset+9]));

			// СТОП цикла 3
			GlobalParam.param[207].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+10], rx_mess[offset+11]));

			// СТАРТ цикла 4
			GlobalParam.param[208].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+12], rx_mess[offset+13]));

			// СТОП цикла 4
			GlobalParam.param[209].SetVal(MyConvert.ConvByteToInt(rx_mess[offset+14], rx_mess[offset+15]));
		}
		// Отметить выполнение последней команды
		mTCPClientService.setConfirm();
		
		// Проверка были ли команды на запись в прибор, если нет, то устанавливаем состояние параметров
		// "значение получено"
		if(!mTCPClientService.isFlDelayRefreshStatus()){
			// Присвоить всем параметрам состояние "значение получено"		
			GlobalParam.SetParamStateAllYes();
			// Обновить все параметры на экране
			RefreshStateParam();
		}
		else{// Сброс флага отложенного обновления состояния параметров
			// Reached when a save was queued since the last refresh. States are left as they are,
			// so edited slots keep their spinner, and the flag is cleared so the next reply marks
			// everything received. setConfirm above runs for every packet that passes the checks,
			// whether 136 or 8 bytes long.
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}
	// Запрос на загрузку всех параметров с программируемыми данными
	private void SendReqAllParam() {
		// Собираем строку с командой на получение всех данных
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 51);
		// Отправляем запрос на сервер
		if(mTCPClientService != null) {
			// Sent only while the service is connected; otherwise the call does nothing.
			// LEN_WAIT_READ travels with the request and comes back as len_wait when the reply is
			// parsed.
			if(mTCPClientService.isConnected()){
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
			}
		}
	}
		
	// отправляем выбраные изменения введенных параметров программируемых данных в контролер
	private void SendReqSaveParam(int addr_elem, int data) {
		// Собираем строку с командой на изменения данных
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);		
		// Отправляем запрос на сервер
		if(mTCPClientService != null) {
			if(mTCPClientService.isConnected()){
				// A save expects an 8-byte reply: it passes the length check but skips the
				// 136-byte branch, so it confirms the command without changing any slot. The
				// delayed-refresh flag below is set whenever a service is registered, even if the
				// queueing above was skipped.
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// Установка флага отложенного обновления состояния параметров
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	// Возобновление работы окна
	public void m_onResume() {
		// продолжить опрос
		if( mTCPClientService != null) {
			// Resumes resending queued commands, then every parameter is set to waiting so each
			// button shows a spinner until the next reply.
			mTCPClientService.ResendResume();
		}
		// изменить статус всех параметров
		GlobalParam.SetParamStateAllRCV();
	
		// Needed so the waiting state set just above appears on screen at once instead of on the
		// next parsed reply.
		RefreshStateParam();
	}
	
	public void m_onPause() {
		// приостановить повтор отправки команд
		if( mTCPClientService != null) {
			// Only the command resending is paused; the 100 ms visibility timer keeps ticking.
			mTCPClientService.ResendPause();
		}
		
	}
	
	public void m_onStop() {
		// Stops only the button timers; the window's own timer is cancelled only in m_onDestroy.
		btnFinish();
		
	}
	
	public void m_onDestroy() {
		// The timer is cancelled first so no new ticks are posted, then messages already queued
		// are removed so TimerTick cannot run after destruction.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	// Передача принятого пакета на разбор
	public void m_SendToParse(String data, int len_wait) {		
		// Парсим пакет сообщения с обновлением параметров
		ParsingAnswerServer(data, len_wait);
	}		
	
	/**
	 * Sets all parameters to the no-data state but does not redraw; the placeholder appears on the
	 * next RefreshStateParam.
	 */
	public void m_Finish() {
		// установить статус всех параметров
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn() {

	}
	
	/**
	 * Entry point for the full read; its reply returns through m_SendToParse with len_wait equal
	 * to LEN_WAIT_READ.
	 */
	public void m_SendMainFrame() {
		// отправляем запрос на чтение всех параметров
		SendReqAllParam();
	}
	
    // регистрируем сервис
 	public void setTCPClientService(TCPClientService tTCPClientService) {
 		// Must be called before reads, saves or visibility changes can happen; until then the null
 		// checks skip them.
 		mTCPClientService = tTCPClientService;
 	}
 	
 	// Разрешаем/запрещаем обработку
	public void setEnable(boolean fl){
		// Takes effect on the next timer tick, within about 100 ms, not immediately.
		flIsEnabled = fl; 
	}
	
	// Задача таймера: передает тик в поток UI
    class UpdateTimeTask extends TimerTask {
        public void run() {
        	// The message content is unused; any message sent to handler_tim just triggers
        	// TimerTick on the handler's thread.
        	handler_tim.sendEmptyMessage(0);
        }
	}
    
    private void TimerTick() // Обработчик таймера
    {    	
		// With no service registered the list keeps its current visibility; otherwise each tick
		// sets it again, so losing the link or disabling hides it within one tick.
		if(mTCPClientService != null) {
			// Если соединение установлено, включаем отрисовку (разрешаем обработку)
    		if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
    			LL_Win_List.setVisibility(View.VISIBLE);
    		}
    		else{
    			LL_Win_List.setVisibility(View.GONE);
    		}
    	}
    }
}
