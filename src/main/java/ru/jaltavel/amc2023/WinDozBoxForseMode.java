/*
 * Shows seven device parameters as editable rows, sends each edit to the controller as a
 * single-parameter write, and redraws the rows from answer frames. The parameters live in the
 * shared GlobalParam.param table at indices 79 to 84 and 87. An edit goes
 * BtnParamStringCallback.callingBack → SendReqSaveParam → the TCPClientService queue, and the row
 * is marked RCV so it shows a wait animation. The host passes answers in through m_SendToParse;
 * ParsingAnswerServer checks the CRC and length, stores the values, and flips all states to YES
 * unless a write is still pending. A 100 ms Timer drives TimerTick on the handler's thread, which
 * shows the list only while the service reports a station connection and setEnable(true) has been
 * called.
 */
package ru.jaltavel.amc2023;

import android.annotation.SuppressLint;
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
 * The layout is built from R.layout.win_list inside initComponent, and the seven rows are added in
 * code, so this view is created only through the single Context constructor.
 */
@SuppressLint({"InflateParams", "ViewConstructor"})
public class WinDozBoxForseMode extends RelativeLayout {
	
	public final String TAG = "WinDozBoxForseMode";

	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	// Expected byte length of the main answer frame. SendReqAllParam passes it as the wait length,
	// and ParsingAnswerServer decodes values and the time only when the received frame has exactly
	// this many bytes.
	private static final int LEN_WAIT_READ = 26;		// Длина главного кадра
	
	// Stays false until setEnable(true). TimerTick shows the list only when this is true and the
	// service also reports a station connection.
	public boolean flIsEnabled;
	
	// Контекст
	private Context		mContext;
	// Runs UpdateTimeTask on its own background thread. It is cancelled only in m_onDestroy.
	private Timer		timer;
	// Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	// that runs initComponent. Each tick therefore runs TimerTick on that thread, not on the Timer
	// thread.
	private Handler		handler_tim;
	
	// Обратный вызов в родительскую активность
	InterfaceWin	callBackInterf;
	// Created at the end of initComponent. It reaches the rows only when the host calls
	// setCB_from_Activity.
	BtnParamStringCallback ParamStringCB;
	
//----------------------------- Лейаут ------------------------------------------------------------	
	private LinearLayout		LL_Win_List;

	// Each row's id is both the GlobalParam.param index it displays and the id it reports to
	// callingBack. The last row uses 87, not 85.
	private BtnParamString	btnParStrForseMode_pH;			// 79 pH:                0
	private BtnParamString	btnParStrForseMode_Cl;			// 80 Cl:                1
	private BtnParamString	btnParStrForseMode_o2;			// 81 o2:                2
	private BtnParamString	btnParStrForseMode_Floc;		// 82 Floc:              3
	private BtnParamString	btnParStrForseMode_Alg;			// 83 Alg:               4
	private BtnParamString	btnParStrForseMode_FiltPump;	// 84 Фильт.насос:       5
	private BtnParamString	btnParStrForseMode_Heater;		// 87 Нагрев:            6

	// Null until setTCPClientService is called. ParsingAnswerServer calls setConfirm and the
	// delay-flag methods on it without a null check once a frame passes the CRC and length tests,
	// so it must be set before answers are parsed.
	private TCPClientService mTCPClientService;
	
	// Touches no views. It only posts an empty message so that TimerTick runs on the handler's
	// thread every 100 ms.
	class UpdateTimeTask extends TimerTask {
	    public void run() { 
	    	handler_tim.sendEmptyMessage(0);	//вызываем обработчик в главное приложении - послать сообщение
	    }
	}

	//  ******************* Реализация интерфейса  класса "BtnParamString" ************************
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
	    //------------------------------------------------------------------
	    public void callingBack(int id, int val) {
	    	
	    	// 79 ForseMode_pH
		    if (id == 79) {
		    	// Each branch queues a write of the new value to that parameter's device address.
		    	// pH goes to 3360, Cl to 3350, o2 to 3380, Floc to 3370, Alg to 3390, FiltPump to
		    	// 3400 and Heater to 3410, so the addresses do not follow id order.
		    	SendReqSaveParam(3360, val);
		    	// Marking the row RCV makes its display method start the wait animation. For
		    	// example, choosing 2 on the pH row queues SendReqSaveParam(3360, 2), which also
		    	// sets the service's delay flag. The next confirmed frame only clears that flag,
		    	// and the one after it sets every state to YES and shows the new text.
		    	GlobalParam.param[79].SetState(CodeState.STATE_RCV);
		    	// Redraws every row, so any row still waiting on its own write keeps its
		    	// animation.
		    	RefreshStateParam();
		    	ForseMode_pH_disp();	// 0
			} else
				// 80 ForseMode_Cl
			if (id == 80) {
		    	SendReqSaveParam(3350, val);
		    	GlobalParam.param[80].SetState(CodeState.STATE_RCV);
		    	RefreshStateParam();
		    	ForseMode_Cl_disp();	// 1
			} else
			// 81 ForseMode_o2
			if (id == 81) {
		    	SendReqSaveParam(3380, val);
		    	GlobalParam.param[81].SetState(CodeState.STATE_RCV);
		    	RefreshStateParam();
		    	ForseMode_o2_disp();	// 2
			} else
			// 82 ForseMode_Floc
		     if (id == 82) {
		    	SendReqSaveParam(3370, val);
		    	GlobalParam.param[82].SetState(CodeState.STATE_RCV);
		    	RefreshStateParam();
		    	ForseMode_Floc_disp();	// 3
			} else	
			// 83 ForseMode_Alg
			if (id == 83) {
		    	SendReqSaveParam(3390, val);
		    	GlobalParam.param[83].SetState(CodeState.STATE_RCV);
		    	RefreshStateParam();
		    	ForseMode_Alg_disp();	// 4
			} else
			// 84 ForseMode_FiltPump
			if (id == 84) {
		    	SendReqSaveParam(3400, val);
		    	GlobalParam.param[84].SetState(CodeState.STATE_RCV);
		    	RefreshStateParam();
		    	ForseMode_FiltPump_disp();	// 5
			} else
			// 87 ForseMode_Heater
			if (id == 87) {
		    	SendReqSaveParam(3410, val);
		    	GlobalParam.param[87].SetState(CodeState.STATE_RCV);
		    	RefreshStateParam();
		    	ForseMode_Heater_disp();	// 6
				}
	    }
	    //------------------------------------------------------------------
	    public void callingBackString(int id, String text) {		
	    }
	    //------------------------------------------------------------------
	    public void callingBackGoto(int id) {
	    	// Forwards the tapped row's id to the host. SetInterfaceCB has to run first, because
	    	// callBackInterf starts out null.
	    	callBackInterf.cb_SetWin(id);
	    }
	    //------------------------------------------------------------------
	    public void callingBackCommand(int id, int ans) {
	    }
	}

//----------------------------- Конструктор ------------------------------------------------------
	public WinDozBoxForseMode(Context context) {
		super(context);
		mContext = context;
		// Called last, after mContext is set, because every row is built from mContext.
		initComponent();
	}

	private void initComponent() {
		// The layout is inflated with this view as root, so the later findViewById calls for
		// LL_Win_List and TV_Time search inside this window.
		LayoutInflater inflater = (LayoutInflater) getContext().
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
		
		// Combined with the GONE list below, the window starts empty until the host enables it and
		// a connection is seen.
		flIsEnabled = false;						// по умолчанию рисовать окно не стоит

		//----- параметры
		btnParStrForseMode_pH =			// 0
				new BtnParamString
				(mContext, 79, "pH:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode_pH);
		// The pH row gets the ForseMode_pH label array, while this row and the five after it share
		// ForseMode. Each display method indexes the same array that was passed to its row here.
		btnParStrForseMode_Cl =			// 1
				new BtnParamString
				(mContext, 80, "Cl:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_o2 =			// 2
				new BtnParamString
				(mContext, 81, "o2:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Floc =		// 3
				new BtnParamString
				(mContext, 82, "Floc:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Alg =		// 4
				new BtnParamString
				(mContext, 83, "Alg:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_FiltPump =	// 5
				new BtnParamString
				(mContext, 84, "Фильт.насос:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Heater =		// 6
				new BtnParamString
				(mContext, 87, "Нагрев:",
						BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		
		// This lookup must come after the inflate above, or the id is not in the hierarchy.
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStrForseMode_pH);
		LL_Win_List.addView(btnParStrForseMode_Cl);
		LL_Win_List.addView(btnParStrForseMode_o2);
		LL_Win_List.addView(btnParStrForseMode_Floc);
		LL_Win_List.addView(btnParStrForseMode_Alg);
		LL_Win_List.addView(btnParStrForseMode_FiltPump);
		LL_Win_List.addView(btnParStrForseMode_Heater);
		// Hidden at start. From here on, only TimerTick changes the list's visibility.
		LL_Win_List.setVisibility(View.GONE);			// выключить главный LL

		//
		GlobalParam.param[79].SetValMin(0);				// ForseMode_pH минимальное значение = 0
		// The upper bound is the label array's length. The display methods use the stored value
		// directly as an index into that same array.
		GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length);		// ForseMode_pH максимальное значение
		//
		GlobalParam.param[80].SetValMin(0);				// ForseMode_Cl минимальное значение = 0
		// Cl and the following rows take their bound from the shared ForseMode array, not from
		// ForseMode_pH.
		GlobalParam.param[80].SetValMax(GlobalParam.ForseMode.length);			// ForseMode_Cl максимальное значение
		//
		GlobalParam.param[81].SetValMin(0);				// ForseMode_o2 минимальное значение = 0
		GlobalParam.param[81].SetValMax(GlobalParam.ForseMode.length);			// ForseMode_o2 максимальное значение
		//
		GlobalParam.param[82].SetValMin(0);				// ForseMode_Floc минимальное значение = 0
		GlobalParam.param[82].SetValMax(GlobalParam.ForseMode.length);			// ForseMode_Floc максимальное значение
		//
		GlobalParam.param[83].SetValMin(0);				// ForseMode_Alg минимальное значение = 0
		GlobalParam.param[83].SetValMax(GlobalParam.ForseMode.length);			// ForseMode_Alg максимальное значение
		//
		GlobalParam.param[84].SetValMin(0);				// ForseMode_FiltPump минимальное значение = 0
		GlobalParam.param[84].SetValMax(GlobalParam.ForseMode.length);			// ForseMode_FiltPump максимальное значение
		//
		GlobalParam.param[87].SetValMin(0);				// ForseMode_Heater минимальное значение = 0
		GlobalParam.param[87].SetValMax(GlobalParam.ForseMode.length);			// ForseMode_Heater максимальное значение
		
		// Runs TimerTick for each message UpdateTimeTask posts. m_onDestroy clears any messages
		// still queued.
		handler_tim = new Handler() {
	         public void handleMessage(Message msg) {
	        	 TimerTick();
	        }
		};

		timer = new Timer();
		// Ticks start at once and repeat every 100 ms; this Timer is cancelled in m_onDestroy,
		// btnFinish stops only the row timers.
		timer.schedule(new UpdateTimeTask(), 0, 100); //каждые 0,1 сек 
    
		// The rows already exist at this point, so every display method runs and draws each row
		// from its current GlobalParam state.
		RefreshStateParam();
	    ParamStringCB = new BtnParamStringCallback();
	} 
  
	// Функция передаёт обработчик обратных вызовов в BtnParamString
	public void setCB_from_Activity() {
		// Called on the class, not on a row, so one handler serves all rows.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	// Останавливает таймеры кнопок
	private void btnFinish() {
		// Stops only the timers held by the rows. The window's own Timer keeps ticking until
		// m_onDestroy.
		btnParStrForseMode_pH.TimerCancel();
		btnParStrForseMode_Cl.TimerCancel();
		btnParStrForseMode_o2.TimerCancel();
		btnParStrForseMode_Floc.TimerCancel();
		btnParStrForseMode_Alg.TimerCancel();
		btnParStrForseMode_FiltPump.TimerCancel();		
		btnParStrForseMode_Heater.TimerCancel();
	}
	
//----------------------------------------------------------------------------------------------------------------------------
// 79 ForseMode_pH 0 
@SuppressLint("SetTextI18n")
private void ForseMode_pH_disp() {
	// Three display cases. YES shows the label at the stored value's index, for example value 1
	// shows ForseMode_pH[1]. RCV hides the text and shows the looping wait image. Any other state
	// shows "---" and stops the animation.
	if (GlobalParam.param[79].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[GlobalParam.param[79].GetVal()]);
		btnParStrForseMode_pH.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[79].GetState() == CodeState.STATE_RCV) {
			// The repeat count is set before starting, so the wait image keeps looping until a
			// later YES or other state calls clearAnimation.
			btnParStrForseMode_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);

			btnParStrForseMode_pH.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_pH.getTVParamVal().setText("---");
		btnParStrForseMode_pH.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
	}
}
//----------------------------------------------------------------------------------------------------------------------------
// 80 ForseMode_Cl 1
@SuppressLint("SetTextI18n")
private void ForseMode_Cl_disp() {
	// Same three-way display as pH, but labels come from the shared ForseMode array.
	if (GlobalParam.param[80].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_Cl.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[80].GetVal()]);
		btnParStrForseMode_Cl.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[80].GetState() == CodeState.STATE_RCV) {
			// The animation loops indefinitely while the Cl write is waiting for confirmation.
			btnParStrForseMode_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Cl.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cl.anim);

			btnParStrForseMode_Cl.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_Cl.getTVParamVal().setText("---");
		btnParStrForseMode_Cl.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
	}
}
//----------------------------------------------------------------------------------------------------------------------------
// 81 ForseMode_o2 2
@SuppressLint("SetTextI18n")
private void ForseMode_o2_disp() {
	// o2 row, drawn from GlobalParam.param[81] with ForseMode labels.
	if (GlobalParam.param[81].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_o2.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[81].GetVal()]);
		btnParStrForseMode_o2.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[81].GetState() == CodeState.STATE_RCV) {
			btnParStrForseMode_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_o2.getIVParamVal_wait().startAnimation(btnParStrForseMode_o2.anim);

			btnParStrForseMode_o2.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_o2.getTVParamVal().setText("---");
		btnParStrForseMode_o2.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
	}
}
//----------------------------------------------------------------------------------------------------------------------------
// 82 ForseMode_Floc 3
@SuppressLint("SetTextI18n")
private void ForseMode_Floc_disp() {
	// Floc row, drawn from GlobalParam.param[82] with ForseMode labels.
	if (GlobalParam.param[82].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_Floc.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[82].GetVal()]);
		btnParStrForseMode_Floc.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[82].GetState() == CodeState.STATE_RCV) {
			btnParStrForseMode_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Floc.getIVParamVal_wait().startAnimation(btnParStrForseMode_Floc.anim);

			btnParStrForseMode_Floc.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_Floc.getTVParamVal().setText("---");
		btnParStrForseMode_Floc.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
	}
}
//----------------------------------------------------------------------------------------------------------------------------
// ForseMode_Alg 83 
@SuppressLint("SetTextI18n")
private void ForseMode_Alg_disp() {
	// Alg row, drawn from GlobalParam.param[83] with ForseMode labels.
	if (GlobalParam.param[83].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_Alg.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[83].GetVal()]);
		btnParStrForseMode_Alg.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[83].GetState() == CodeState.STATE_RCV) {
			btnParStrForseMode_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Alg.getIVParamVal_wait().startAnimation(btnParStrForseMode_Alg.anim);

			btnParStrForseMode_Alg.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_Alg.getTVParamVal().setText("---");
		btnParStrForseMode_Alg.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
	}
}
//----------------------------------------------------------------------------------------------------------------------------
// ForseMode_FiltPump 84 !!! 5
@SuppressLint("SetTextI18n")
private void ForseMode_FiltPump_disp() {
	// FiltPump row, drawn from GlobalParam.param[84] with ForseMode labels.
	if (GlobalParam.param[84].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_FiltPump.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[84].GetVal()]);
		btnParStrForseMode_FiltPump.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_FiltPump.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_FiltPump.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[84].GetState() == CodeState.STATE_RCV) {
			btnParStrForseMode_FiltPump.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_FiltPump.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump.anim);

			btnParStrForseMode_FiltPump.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_FiltPump.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_FiltPump.getTVParamVal().setText("---");
		btnParStrForseMode_FiltPump.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_FiltPump.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_FiltPump.getIVParamVal_wait().clearAnimation();
	}
}
//----------------------------------------------------------------------------------------------------------------------------
// 87 ForseMode_Heater !!! 6
@SuppressLint("SetTextI18n")
private void ForseMode_Heater_disp() {
	// Heater row, drawn from GlobalParam.param[87] with ForseMode labels. It is the only row whose
	// index skips past 85 and 86.
	if (GlobalParam.param[87].GetState() == CodeState.STATE_YES)
	{
		btnParStrForseMode_Heater.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[87].GetVal()]);
		btnParStrForseMode_Heater.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
	} else
		if (GlobalParam.param[87].GetState() == CodeState.STATE_RCV) {
			btnParStrForseMode_Heater.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Heater.getIVParamVal_wait().startAnimation(btnParStrForseMode_Heater.anim);

			btnParStrForseMode_Heater.getTVParamVal().setVisibility(GONE);
			btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(VISIBLE);
	} else {
		btnParStrForseMode_Heater.getTVParamVal().setText("---");
		btnParStrForseMode_Heater.getTVParamVal().setVisibility(VISIBLE);
		btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(GONE);
		btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
	}
}


//----------------------------------------------------------------------------------------------------------------------------
	// Обновляет параметры на экране
	private void RefreshStateParam() {
		// 79 pH                    0
		if (btnParStrForseMode_pH != null) ForseMode_pH_disp();
		// 80 Cl                    1
		if (btnParStrForseMode_Cl != null) ForseMode_Cl_disp();
		// 81 o2                    2
		if (btnParStrForseMode_o2 != null) ForseMode_o2_disp();
		// 82 Floc                  3
		if (btnParStrForseMode_Floc != null) ForseMode_Floc_disp();
		// 83 Alg                   4
		if (btnParStrForseMode_Alg != null) ForseMode_Alg_disp();
		// 84 Фильт. насос             5
		if (btnParStrForseMode_FiltPump != null) ForseMode_FiltPump_disp();
		// 87 Нагрев            6
		if (btnParStrForseMode_Heater != null) ForseMode_Heater_disp();
	}
  
// Запрос/подтверждение всех параметров ------------------------------------------------------------
	private void ParsingAnswerServer(String mess, int len_wait) {
    	
    	// Strings under 8 characters are dropped before any conversion or CRC work.
    	if (mess.length() < 8) return;
    	byte[] rx_mess = MyConvert.AsciiToByte(mess);
    	int mess_len = rx_mess.length;
    	// The CRC covers every byte except the last two, which carry the received CRC.
    	int crc = MyCRC.Crc16(rx_mess, mess_len - 2);	// последний параметр - самый старший байт crc16 	
    	// The CRC is stored low byte first. For example, a CRC of 0x1234 must arrive as 0x34 at
    	// mess_len - 2 and 0x12 at mess_len - 1, or the whole frame is ignored.
    	if ((byte)((crc >> 8) & 0xFF) == rx_mess[mess_len - 1] &&
    		(byte)((crc) & 0xFF)      == rx_mess[mess_len - 2])
        {
// CRC совпали !!!
			if (len_wait == rx_mess.length) {
				// Устройство подключено к контроллеру !!!
				if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
			
				// Приём главного кадра и его разбор
				if (LEN_WAIT_READ == rx_mess.length) {
					byte rxByte10 = rx_mess[10];
					byte rxByte11 = rx_mess[11];
					byte rxByte12 = rx_mess[12];
					byte rxByte13 = rx_mess[13];
					byte rxByte14 = rx_mess[14];
					byte rxByte15 = rx_mess[15];

					TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
					// Bytes 5, 4 and 3 are shown in that order, separated by colons. Bytes 17 to
					// 23 then fill the seven parameters in row order.
					TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

					// 79 pH
					GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[17])); //0
					// 80 Cl
					GlobalParam.param[80].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[18])); //1
					// 81 o2
					GlobalParam.param[81].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[19])); //2
					// 82 Floc
					GlobalParam.param[82].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[20])); //3
					// 83 Alg
					GlobalParam.param[83].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[21])); //4
					// 84 Фильт. насос
					GlobalParam.param[84].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[22])); // !!!5!!!
					// 87 Нагрев
					GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[23])); // !!!6!!!
				}
				// Подтверждение
				mTCPClientService.setConfirm();

				// A write queued by SendReqSaveParam sets the delay flag. The first confirmed
				// frame after it only clears the flag and leaves every state as it was, so edited
				// rows keep their animation for one more frame.
				if (!mTCPClientService.isFlDelayRefreshStatus()) {
					// Every state becomes YES and the rows are redrawn. For params 79 to 84 and
					// 87, the labels shown come from the values just decoded when the frame was
					// the 26-byte main frame.
					GlobalParam.SetParamStateAllYes();            // Stat -> YES !
					RefreshStateParam();
				} else {
					mTCPClientService.setFlDelayRefreshStatus(false);
				}
			}
        }
    }
    //------------------------------------------------------------------    
	// Подготовка сообщения запроса всех параметров и запрос
    private void SendReqAllParam() {
    	// Builds the read-all request for the current device.
    	String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);
    	if (mTCPClientService != null) {
	       	// The request is queued only while the service reports a connection. The wait length
	       	// LEN_WAIT_READ means only a 26-byte answer takes the value-decoding path.
	       	if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    	}
    }
    //------------------------------------------------------------------    
	// Подготовка сообщения записи одного параметра и запрос
    private void SendReqSaveParam(int addr_elem, int data) {
    	// Builds a write of one value to one device address.
    	String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
	   	if (mTCPClientService != null) {
	       	// A wait length of 8 bytes is passed, so an answer checked against 8 passes the length
	       	// test but not the 26-byte decode. It only confirms and handles the delay flag.
	       	if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
	       	// The flag is set whenever the service exists, even if the write was not queued
	       	// because the service reported no connection.
	       	mTCPClientService.setFlDelayRefreshStatus(true);
    	}
    }
  
//-----------------------------------------------  
	public void m_onResume() {
    	// При возврате все кадры посылаем в очередь на повторную передачу
    	if (mTCPClientService != null) {
    		// Hands the service's resend queue back for transmission after a pause.
    		mTCPClientService.ResendResume();	
    	}
    	// Every state becomes RCV, so all rows show the wait animation until a confirmed frame
    	// sets them back to YES.
    	GlobalParam.SetParamStateAllRCV();
    	RefreshStateParam();
    }
    //--------------------------------------------------------------------------
    public void m_onPause() {
    	if (mTCPClientService != null) {
    		// Pauses the service's resend queue. The window Timer keeps ticking.
    		mTCPClientService.ResendPause();	
    	}
    }

	//--------------------------------------------------------------------------
	public void m_onStop() { 	// Выход из основной активности
		// Only the row timers stop here. The window Timer and its handler run on until
		// m_onDestroy.
		btnFinish();
	}
    //--------------------------------------------------------------------------
	public void m_onDestroy() {
		// The Timer is cancelled first, then queued messages are removed. This way no tick posted
		// before the cancel still reaches TimerTick afterwards.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
    }

	//**************************************************************************
	// Функция вызывается по таймеру. 1 tick - 100 ms
	private void TimerTick() {
		// есть ли клиент
		if (mTCPClientService != null) {
			// The check runs only when a service is set. Without one the list keeps its last
			// visibility, which is GONE from initComponent.
			if (mTCPClientService.GetClientIsConnectedToStation() == true &&
					flIsEnabled == true)
				LL_Win_List.setVisibility(View.VISIBLE);
			else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}

	//**************************************************************************
	// Для оповещения ****
	public interface InterfaceWin {
		/**
		 * Нажали на строку окна
		 */
		void cb_SetWin(int id);
	}

	//**************************************************************************
	// Разбор ответа, вызывается из главной активности
	public void m_SendToParse(String data, int len_wait) {
		// len_wait is the expected byte length supplied by the host. A frame whose byte count
		// differs is ignored after the CRC test.
		ParsingAnswerServer(data, len_wait);
	}

	//**************************************************************************
	public void m_Finish() {
		// Sets every state to NO. Nothing is redrawn here, so the rows show "---" at their next
		// redraw.
		GlobalParam.SetParamStateAllNo();
	}

	//**************************************************************************
	public void m_IsConn() {

	}

	//**************************************************************************
	public void m_SendMainFrame() {
		// Функция передачи главного сообщения
		SendReqAllParam();
	}

	//**************************************************************************
	// Функция разрешения отображения окна
	public void setEnable(boolean fl) {
		// Takes effect at the next 100 ms TimerTick, not immediately.
		flIsEnabled = fl;
	}

	public void setTCPClientService(TCPClientService tTCPClientService) {
		// Must be called before answers are parsed, since the parser calls the service without a
		// null check.
		this.mTCPClientService = tTCPClientService;
	}

	//**************************************************************************
 public void SetInterfaceCB(InterfaceWin iCB) {
	// Needed before any row is tapped, because callingBackGoto calls this interface directly.
	callBackInterf = iCB;
 }
//**************************************************************************
}
