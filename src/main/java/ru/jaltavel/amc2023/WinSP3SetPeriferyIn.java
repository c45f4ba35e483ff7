/*
 * Shows and edits the role assigned to eight peripheral inputs, each held in the shared parameter
 * slots 127..134 of GlobalParam. initComponent builds one BtnParamString row per slot, adds the
 * rows for inputs 1 and 2 to the list layout, limits each slot to the AssignInStr indexes, and
 * starts a 100 ms timer whose ticks show or hide the list. When a row reports a new value, the
 * callback queues a save request to device address 300..307, marks the slot as waiting, and
 * redraws. The host activity supplies the TCPClientService and window callback, requests all
 * values through m_SendMainFrame, feeds replies into m_SendToParse, and forwards the lifecycle
 * calls.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must call setTCPClientService before any request is queued, and SetInterfaceCB before a
 * row can ask to switch windows.
 */
public class WinSP3SetPeriferyIn extends RelativeLayout {

	public final  String TAG =	"WinSP3SetPeriferyIn";
	
	/**
	 * Null until setTCPClientService is called; the send, resume, pause and timer paths check for
	 * null and then do nothing.
	 */
	private TCPClientService mTCPClientService;
	private Context mContext; // ссылка на родительскую активити
	/**
	 * Read by TimerTick every 100 ms: the list is shown only while this is true and the station
	 * link is up. It starts false and is changed by setEnable.
	 */
	public boolean flIsEnabled;

	/**
	 * A stored value v in 0..6 is shown as AssignInStr[v]; v in 100..106 is shown as
	 * AssignInStr[v-100] followed by "(INV)". For example, 103 shows entry 3 with the "(INV)"
	 * suffix.
	 */
	public final static String[] AssignInStr = {"НЕ ИСП.", "УР.В КАН.Н1","ВНЕШН. БЛ.", 
		"ДАТЧ.ПОТОКА",	"ДАТЧ.УРОВНЯ", "ВНЕШН.ПРОМЫВ", "ПРЕРЫВ.ФИЛЬТ"};
	
	/**
	 * Null until SetInterfaceCB is called; only callingBackGoto uses it.
	 */
	InterfaceWin callBackInterf;
	public interface InterfaceWin
	{// реализованный интерфейс. будет переключаться на активити, в котором
		// этот класс будет использоваться
		public abstract void cb_SetWin(int win_num);
	}

	/**
	 * Row N edits parameter slot 126+N and saves to device address 299+N, so row 1 uses slot 127
	 * and address 300.
	 */
	private BtnParamString btnParStrAggignIn1;
	private BtnParamString btnParStrAggignIn2;
	private BtnParamString btnParStrAggignIn3;
	private BtnParamString btnParStrAggignIn4;
	private BtnParamString btnParStrAggignIn5;
	private BtnParamString btnParStrAggignIn6;
	private BtnParamString btnParStrAggignIn7;
	private BtnParamString btnParStrAggignIn8;
	/**
	 * Created at the end of initComponent and handed to BtnParamString only when
	 * setCB_from_Activity runs.
	 */
	BtnParamStringCallback ParamStringCB;
	private static final int k = -5;
	private static final int m = -8;

	/**
	 * Byte length of a full-read reply. It is passed as the expected length in SendReqAllParam,
	 * and ParsingAnswerServer uses it to tell that reply apart from the 8-byte save reply.
	 */
	private static final int LEN_WAIT_READ = 21;
	/**
	 * Starts GONE; after that only TimerTick changes its visibility.
	 */
	private LinearLayout LL_Win_List;

	/**
	 * Runs UpdateTimeTask on its own background thread until m_onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * Created with the no-argument Handler constructor inside initComponent, so it is bound to the
	 * looper of the constructing thread and TimerTick runs there rather than on the timer thread.
	 */
	private Handler handler_tim;

	public WinSP3SetPeriferyIn(Context context) {
		super(context);
		mContext = context;
		initComponent(); // инициализация
	}

	private void initComponent() {
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(	Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the layout directly into this RelativeLayout, so the findViewById calls below
		// search this view's own children.
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;	
		
		// The number passed to each row (127..134) is also the element value checked in
		// callingBack and the GlobalParam index shown by the matching AssignInN_disp.
		btnParStrAggignIn1 = new BtnParamString(mContext, 127, "Вход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn2 = new BtnParamString(mContext, 128, "Вход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn3 = new BtnParamString(mContext, 129, "Вход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn4 = new BtnParamString(mContext, 130, "Вход 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn5 = new BtnParamString(mContext, 131, "Вход 5:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn6 = new BtnParamString(mContext, 132, "Вход 6:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn7 = new BtnParamString(mContext, 133, "Вход 7:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn8 = new BtnParamString(mContext, 134, "Вход 8:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		
		
		
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		
		LL_Win_List.addView(btnParStrAggignIn1);
		LL_Win_List.addView(btnParStrAggignIn2);
		// Hidden until TimerTick sees both a live station link and flIsEnabled set.
		LL_Win_List.setVisibility(LinearLayout.GONE);

		GlobalParam.param[127].SetValMin(0);
		// The allowed range is 0..6, the indexes of the 7 entries in AssignInStr. Values of 100 and up are
		// still decoded as inverted by the display code.
		GlobalParam.param[127].SetValMax(AssignInStr.length - 1);


		// Slots 128..134 get the same 0..6 bounds as slot 127.
		GlobalParam.param[128].SetValMin(0);
		GlobalParam.param[128].SetValMax(AssignInStr.length - 1);
		
		GlobalParam.param[129].SetValMin(0);
		GlobalParam.param[129].SetValMax(AssignInStr.length - 1);


		GlobalParam.param[130].SetValMin(0);
		GlobalParam.param[130].SetValMax(AssignInStr.length - 1);
		
		GlobalParam.param[131].SetValMin(0);
		GlobalParam.param[131].SetValMax(AssignInStr.length - 1);


		GlobalParam.param[132].SetValMin(0);
		GlobalParam.param[132].SetValMax(AssignInStr.length - 1);
		
		GlobalParam.param[133].SetValMin(0);
		GlobalParam.param[133].SetValMax(AssignInStr.length - 1);


		GlobalParam.param[134].SetValMin(0);
		GlobalParam.param[134].SetValMax(AssignInStr.length - 1);
		
		// Ignores the message contents; every message posted by UpdateTimeTask leads to one
		// TimerTick call.
		handler_tim = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				TimerTick();
			}
		};

		timer = new Timer();
		// The first run has no delay, and later runs come every 100 ms.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// Draws the starting state of every row from whatever GlobalParam already holds, before
		// any reply arrives.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	}

	/**
	 * Passes ParamStringCB to the static BtnParamString.BtnParamStringCBInit, so that row events
	 * are handled by this view's callback.
	 */
	public void setCB_from_Activity() {

		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	

	/**
	 * Runs on the Timer thread and touches no views; it only posts an empty message to
	 * handler_tim.
	 */
	class UpdateTimeTask extends TimerTask
	{
		public void run()
		{
			handler_tim.sendEmptyMessage(0);
		}
	}

	/**
	 * Cancels each row's own timer. The view's own timer keeps running until m_onDestroy.
	 */
	private void btnFinish() {

		btnParStrAggignIn1.TimerCancel();
		btnParStrAggignIn2.TimerCancel();
		btnParStrAggignIn3.TimerCancel();
		btnParStrAggignIn4.TimerCancel();
		btnParStrAggignIn5.TimerCancel();
		btnParStrAggignIn6.TimerCancel();
		btnParStrAggignIn7.TimerCancel();
		btnParStrAggignIn8.TimerCancel();
	}

	/**
	 * Chooses one of three displays for slot 127. If the state is STATE_YES and the value is in
	 * 0..6 or 100..106, the text is shown. If the state is STATE_RCV, the wait image spins.
	 * Anything else shows "---". That includes STATE_YES with a value such as 7 or 99, which fails
	 * both range tests and then the STATE_RCV test.
	 */
	private void AssignIn1_disp() {
		if (GlobalParam.param[127].GetState() == CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length))) {
			// The range test above guarantees that v-100 here falls in 0..6, so the array index is
			// valid.
			if(GlobalParam.param[127].GetVal()>=100)
				btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()-100] + "(INV)");
			else
				btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()]);
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			// Stops the endless animation that the waiting branch may have started.
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();

		}
		else // ожидание ответа
		if (GlobalParam.param[127].GetState() == CodeState.STATE_RCV) {
			// The repeat count is set to infinite so the image keeps spinning until a later redraw
			// takes one of the other branches and clears it.
			btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim);
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn1.getTVParamVal().setText("---");
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();

		}		
		
	}

	/**
	 * Uses the same three-way display as AssignIn1_disp, for slot 128 and row 2.
	 */
	private void AssignIn2_disp() {
		if (GlobalParam.param[128].GetState() == CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[128].GetVal()>=100)
				btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()]);
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[128].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim);
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn2.getTVParamVal().setText("---");
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();

		}
	}

	/**
	 * Uses the same three-way display, for slot 129 and row 3.
	 */
	private void AssignIn3_disp() {
		if (GlobalParam.param[129].GetState() == CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[129].GetVal()>=100)
				btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()]);
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[129].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim);
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn3.getTVParamVal().setText("---");
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Uses the same three-way display, for slot 130 and row 4.
	 */
	private void AssignIn4_disp() {
		if (GlobalParam.param[130].GetState() == CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[130].GetVal()>=100)
				btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()]);
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[130].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim);
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn4.getTVParamVal().setText("---");
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Uses the same three-way display, for slot 131 and row 5.
	 */
	private void AssignIn5_disp() {
		if (GlobalParam.param[131].GetState() == CodeState.STATE_YES && (GlobalParam.param[131].GetVal() < AssignInStr.length || (GlobalParam.param[131].GetVal() >= 100 && GlobalParam.param[131].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[131].GetVal()>=100)
				btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()]);
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[131].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn5.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn5.getIVParamVal_wait().startAnimation(btnParStrAggignIn5.anim);
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn5.getTVParamVal().setText("---");
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
		}		
	}

	/**
	 * Uses the same three-way display, for slot 132 and row 6.
	 */
	private void AssignIn6_disp() {
		if (GlobalParam.param[132].GetState() == CodeState.STATE_YES && (GlobalParam.param[132].GetVal() < AssignInStr.length || (GlobalParam.param[132].GetVal() >= 100 && GlobalParam.param[132].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[132].GetVal()>=100)
				btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()]);
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[132].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn6.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn6.getIVParamVal_wait().startAnimation(btnParStrAggignIn6.anim);
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn6.getTVParamVal().setText("---");
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
		}				
	}

	/**
	 * Uses the same three-way display, for slot 133 and row 7.
	 */
	private void AssignIn7_disp() {
		if (GlobalParam.param[133].GetState() == CodeState.STATE_YES && (GlobalParam.param[133].GetVal() < AssignInStr.length || (GlobalParam.param[133].GetVal() >= 100 && GlobalParam.param[133].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[133].GetVal()>=100)
				btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()]);
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[133].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn7.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn7.getIVParamVal_wait().startAnimation(btnParStrAggignIn7.anim);
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn7.getTVParamVal().setText("---");
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
		}				
	}

	/**
	 * Uses the same three-way display, for slot 134 and row 8.
	 */
	private void AssignIn8_disp() {
		if (GlobalParam.param[134].GetState() == CodeState.STATE_YES && (GlobalParam.param[134].GetVal() < AssignInStr.length || (GlobalParam.param[134].GetVal() >= 100 && GlobalParam.param[134].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[134].GetVal()>=100)
				btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()-100] + "(INV)");
			else
			btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()]);
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();

		} else // ожидание ответа
		if (GlobalParam.param[134].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn8.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn8.getIVParamVal_wait().startAnimation(btnParStrAggignIn8.anim);
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else // нет данных
		{
			btnParStrAggignIn8.getTVParamVal().setText("---");
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
		}						
	}
	
	/**
	 * Redraws all eight rows from GlobalParam. It is called at start-up, on resume, after a reply
	 * is accepted, and after each edit.
	 */
	private void RefreshStateParam() {
		
		if (btnParStrAggignIn1 != null) AssignIn1_disp();
		if (btnParStrAggignIn2 != null) AssignIn2_disp();
		if (btnParStrAggignIn3 != null) AssignIn3_disp();
		if (btnParStrAggignIn4 != null) AssignIn4_disp();
		if (btnParStrAggignIn5 != null) AssignIn5_disp();
		if (btnParStrAggignIn6 != null) AssignIn6_disp();
		if (btnParStrAggignIn7 != null) AssignIn7_disp();
		if (btnParStrAggignIn8 != null) AssignIn8_disp();
	}

	/**
	 * Only callingBack and callingBackGoto do any work; the command and string events are ignored.
	 */
	public class BtnParamStringCallback implements
			BtnParamString.InterfaceBtnParamString {

		public BtnParamStringCallback() {

		}

		@Override
		public void callingBackCommand(int element, int command) {

		}

		@Override
		public void callingBack(int element, int value) {
			// The device address is the element number plus 173, so 127 goes to 300 and 134 goes
			// to 307. The slot is then set to STATE_RCV so its row spins until a reply sets the
			// state to YES. The value itself is not written into GlobalParam here.
			if (element == 127) {
					SendReqSaveParam(300, value);
					GlobalParam.param[127].SetState(CodeState.STATE_RCV);

					RefreshStateParam();
					AssignIn1_disp();

			} else if (element == 128) {
				
					SendReqSaveParam(301, value);
					GlobalParam.param[128].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					AssignIn2_disp();
			}else if (element == 129) {
				
					SendReqSaveParam(302, value);
					GlobalParam.param[129].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					AssignIn3_disp();
			}else if (element == 130) {
					SendReqSaveParam(303, value);
					GlobalParam.param[130].SetState(CodeState.STATE_RCV);

					RefreshStateParam();
					AssignIn4_disp();

			} else if (element == 131) {
				
					SendReqSaveParam(304, value);
					GlobalParam.param[131].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					AssignIn5_disp();
			}else if (element == 132) {
				
					SendReqSaveParam(305, value);
					GlobalParam.param[132].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					AssignIn6_disp();
			}else if (element == 133) {
				
					SendReqSaveParam(306, value);
					GlobalParam.param[133].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					AssignIn7_disp();
			}else if (element == 134) {
				
					SendReqSaveParam(307, value);
					GlobalParam.param[134].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
					AssignIn8_disp();
			}
		}

		@Override
		public void callingBackGoto(int element) {
			// Passes the element number straight to the host window. callBackInterf must already
			// be set by SetInterfaceCB.
			callBackInterf.cb_SetWin(element);
		}

		@Override
		public void callingBackString(int element, String value) {

		}

	}

	/**
	 * Accepts a reply only if the text is at least 8 characters long, the byte count equals
	 * len_wait, and the CRC16 of all but the last two bytes matches them, low byte first. For a
	 * 21-byte reply, the CRC covers bytes 0..18, and its low byte must equal byte 19 and its high
	 * byte byte 20.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {

		if (mess.length() < 8)
			return;

		byte[] rx_mess = MyConvert.AsciiToByte(mess);

		int mess_len = rx_mess.length;

		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

		byte crc_lo = (byte) (crc & 0x00ff);
		byte crc_hi = (byte) ((crc >> 8) & 0x00ff);

		if ((crc_hi != rx_mess[mess_len - 1])
				|| (crc_lo != rx_mess[mess_len - 2])
				|| (len_wait != rx_mess.length))
			return;

		// Marks the station link as live; TimerTick reads this flag to decide whether the list is
		// visible.
		if (mTCPClientService != null)
			mTCPClientService.SetClientIsConnectedToStation();

		// Главное меню ответ
		if (LEN_WAIT_READ == rx_mess.length) {
			// rx_mess[3] – секунды, rx_mess[4] – минуты, rx_mess[5] – часы
			byte sec, min, hour;
			sec = rx_mess[10];
			min = rx_mess[11];
			hour = rx_mess[12];
			
			 hour = rx_mess[13];
			 hour = rx_mess[14];
			 hour = rx_mess[15];

			// Время
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);

			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"
					+ MyConvert.ConvByteToStr(rx_mess[4]) + ":"
					+ MyConvert.ConvByteToStr(rx_mess[3]));

			// Only slots 127 and 128 are taken from the full-read reply, from bytes 17 and 18.
			// Slots 129..134 keep their previous values.
			GlobalParam.param[127].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
			GlobalParam.param[128].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
		}

		// After a save, the first accepted reply only clears the delay flag and leaves the waiting
		// states as they are. The reply after that sets every parameter to YES and redraws, which
		// stops the spinners.
		mTCPClientService.setConfirm();
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else
			mTCPClientService.setFlDelayRefreshStatus(false);
	}

	/**
	 * Builds a read request with code 0x1A for the current device. It is queued only when a
	 * service is set and connected, and it expects a reply of LEN_WAIT_READ bytes.
	 */
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x1A);
		if (mTCPClientService != null)
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess,
						3, 20, 5, LEN_WAIT_READ);

	}

	// Запрос сохранения
	private void SendReqSaveParam(int addr_elem, int data) {
		// Expects an 8-byte reply, which just passes the minimum-length check in
		// ParsingAnswerServer.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem,
				data);

		if (mTCPClientService != null) {

			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess,
						5, 20, 5, 8);

			// Set whenever a service exists, even if the request was not queued because the link
			// is down.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Every parameter is set to STATE_RCV before the redraw, so each row shows the wait image
	 * until the first accepted reply.
	 */
	public void m_onResume() {

		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {

		// Pauses the service's resend queue; ResendResume in m_onResume restarts it.
		if (mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}

	public void m_onStop() {
		// Stops only the row timers; the 100 ms visibility timer keeps posting ticks.
		btnFinish();
	}

	public void m_onDestroy() {
		// Once a Timer is cancelled it cannot schedule new tasks, so this view cannot restart its
		// ticks after this call.
		timer.cancel();
	}

	private void TimerTick() {

		// With no service set, the list keeps whatever visibility it already has, which is GONE
		// after start-up.
		if (mTCPClientService != null) {
			// Показ списка при связи со станцией и активном окне
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
				LL_Win_List.setVisibility(ViewGroup.VISIBLE);
			else
				LL_Win_List.setVisibility(LinearLayout.GONE);
		}

	}

	// Интерфейсный метод SendToParse
	public void m_SendToParse(String data, int len_wait) {
		// Entry point for raw reply text from the host. len_wait is the length the sender expects,
		// either 21 or 8 in this view.
		ParsingAnswerServer(data, len_wait);
	}

	// Интерфейсный метод Finish
	public void m_Finish() {
		// Sets every parameter to the "no" state, so the next redraw takes the "---" branch for
		// each row.
		GlobalParam.SetParamStateAllNo();
	}

	// Интерфейсный метод IsConn
	public void m_IsConn() {
	}

	// Интерфейсный метод SendMainFrame
	public void m_SendMainFrame() {
		// Queues the full-read request whose reply fills slots 127 and 128.
		SendReqAllParam();
	}

	// Установить флаг активизации
	public void setEnable(boolean fl) {
		// Only stored here; it takes effect at the next timer tick, at most 100 ms later.
		flIsEnabled = fl;
	}

	// Установить процессор TCPClientService
	public void setTCPClientService(TCPClientService tTCPClientService) {
		// Until this is called, requests are not sent and the list stays hidden.
		mTCPClientService = tTCPClientService;
	}

	// Установка интерфейса
	public void SetInterfaceCB(InterfaceWin iCB) {
		// Must be called before any row can trigger callingBackGoto.
		callBackInterf = iCB;
	}
}
