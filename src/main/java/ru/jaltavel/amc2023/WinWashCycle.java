/*
 * Builds a settings window listing fourteen editable wash-schedule values, two per weekday, kept
 * in the shared GlobalParam.param table under ids 111 to 124. Reading works by queuing a request
 * through TCPClientService. The reply bytes come back through m_SendToParse, are checked by CRC
 * and length, decoded into GlobalParam, and each row is redrawn from its parameter's state.
 * Editing goes the other way: a button reports a new value to BtnParamStringCallback, which queues
 * a write, marks that parameter as awaiting confirmation and redraws. A 100 ms timer, relayed to
 * the UI thread by a Handler, shows the list only while the service reports a station connection
 * and the window is enabled.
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
 * Collaborators are supplied after construction through setTCPClientService, SetInterfaceCB and
 * setCB_from_Activity. Until a service is set, every method that checks mTCPClientService for null
 * skips its network work, and TimerTick leaves the list hidden.
 */
public class WinWashCycle extends RelativeLayout {

	/**
	 * Lets the host switch to another window; the int is the code a button passes to
	 * callingBackGoto, forwarded unchanged.
	 */
	public interface InterfaceWin {
		public void cb_SetWin(int code);
	}
	/**
	 * Set only by SetInterfaceCB; callingBackGoto dereferences it, so SetInterfaceCB must run
	 * before any button can request navigation.
	 */
	InterfaceWin callBackInterf;

	/**
	 * Receives events from the BtnParamString rows. Only navigation and numeric edits are acted
	 * on; command and string notifications fall through as no-ops.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

		@Override
		public void callingBackCommand(int code, int cmd) {
			;
		}

		@Override
		public void callingBackString(int code, String sts) {
			;
		}

		@Override
		public void callingBackGoto(int code) {
			// Forwards the button's code to the host window switcher untouched.
			callBackInterf.cb_SetWin(code);
		}

		// Parameter ids 111..124 are written to device addresses 3630..3643
		@Override
		public void callingBack(int code, int new_val) {
			// Within each branch the write is queued first, then the parameter is set to
			// STATE_RCV, then the rows are redrawn. Because the state changes before the redraw,
			// the edited row swaps its value for the spinning wait image at once and keeps it
			// until a later reply marks parameters STATE_YES. For example, code 117 sends address
			// 3636 and redraws through WashThurday1_disp. A code outside 111..124 matches no
			// branch and is ignored.
			if (code == 111) { SendReqSaveParam(3630,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashMonday1_disp(); }
			else if (code == 112) { SendReqSaveParam(3631,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashMonday2_disp(); }
			else if (code == 113) { SendReqSaveParam(3632,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashTuesday1_disp(); }
			else if (code == 114) { SendReqSaveParam(3633,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashTuesday2_disp(); }
			else if (code == 115) { SendReqSaveParam(3634,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashWednesday1_disp(); }
			else if (code == 116) { SendReqSaveParam(3635,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashWednesday2_disp(); }
			else if (code == 117) { SendReqSaveParam(3636,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashThurday1_disp(); }
			else if (code == 118) { SendReqSaveParam(3637,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashThurday2_disp(); }
			else if (code == 119) { SendReqSaveParam(3638,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashFriday1_disp(); }
			else if (code == 120) { SendReqSaveParam(3639,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashFriday2_disp(); }
			else if (code == 121) { SendReqSaveParam(3640,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashSaturday1_disp(); }
			else if (code == 122) { SendReqSaveParam(3641,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashSaturday2_disp(); }
			else if (code == 123) { SendReqSaveParam(3642,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashSunday1_disp(); }
			else if (code == 124) { SendReqSaveParam(3643,new_val); GlobalParam.param[code].SetState(CodeState.STATE_RCV); RefreshStateParam(); WashSunday2_disp(); }
		}
	}

	/**
	 * Created at the end of initComponent, so it is non-null by the time the constructor returns.
	 */
	BtnParamStringCallback ParamStringCB;

	public void setCB_from_Activity() {
		// Registers ParamStringCB through BtnParamString's static BtnParamStringCBInit rather than
		// on any single button instance.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**
	 * Fires UpdateTimeTask every 100 ms on its own background thread; it is stopped only by
	 * m_onDestroy.
	 */
	private Timer timer;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view. That lets
	 * TimerTick touch views even though the Timer runs on a background thread.
	 */
	private Handler handler_tim;

	public final String TAG = "WinWashCycle";
	private Context mContext;
	/**
	 * The context is stored before initComponent runs, because the row buttons are constructed
	 * with mContext.
	 */
	public WinWashCycle(Context context) {
		super(context);
		mContext = context;

		initComponent();
	}

	/**
	 * Checked together with the service's station-connection flag in TimerTick; both must be true
	 * for the list to be shown.
	 */
	public boolean flIsEnabled;	//Для отрисовки окна по таймеру

	/**
	 * One row per schedule value, with ids 111 through 124 assigned in the same Monday-to-Sunday
	 * order used everywhere below.
	 */
	private BtnParamString btnParStrWashMonday1;
	private BtnParamString btnParStrWashMonday2;
	private BtnParamString btnParStrWashTuesday1;
	private BtnParamString btnParStrWashTuesday2;
	private BtnParamString btnParStrWashWednsday1;
	private BtnParamString btnParStrWashWednsday2;
	private BtnParamString btnParStrWashThurday1;
	private BtnParamString btnParStrWashThurday2;
	private BtnParamString btnParStrWashFriday1;
	private BtnParamString btnParStrWashFriday2;
	private BtnParamString btnParStrWashSaturday1;
	private BtnParamString btnParStrWashSaturday2;
	private BtnParamString btnParStrWashSunday1;
	private BtnParamString btnParStrWashSunday2;

	/**
	 * Container for all fourteen rows. Its visibility is the only thing TimerTick changes.
	 */
	private LinearLayout LL_Win_List;


	private static final int m = -8, k = -5;
	/**
	 * With 47 bytes, the layout read by ParsingAnswerServer ends with fourteen two-byte values at
	 * offsets 17 to 44, followed by the two CRC bytes at 45 and 46.
	 */
	private static final int LEN_WAIT_READ = 47;	//Кол-во байт в посылке

	/**
	 * Builds the view tree, sets value limits, starts the refresh timer and draws the initial row
	 * states. The order matters: inflation must come before findViewById, and the buttons must
	 * exist before RefreshStateParam draws into them.
	 */
	private void initComponent() {
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout directly to this RelativeLayout, so findViewById below can
		// locate LL_Win_List inside it.
		li.inflate(R.layout.win_list, this, true);

		flIsEnabled = false;

		// The second argument is the GlobalParam id the row edits and reports back in callingBack.
		// It must match the ids handled in BtnParamStringCallback and the byte offsets decoded in
		// ParsingAnswerServer.
		btnParStrWashMonday1  =  new BtnParamString(mContext, 111, "ПН1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashMonday2  =  new BtnParamString(mContext, 112, "ПН2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashTuesday1  =  new BtnParamString(mContext, 113, "ВТ1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashTuesday2  =  new BtnParamString(mContext, 114, "ВТ2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashWednsday1  =  new BtnParamString(mContext, 115, "СР1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashWednsday2  =  new BtnParamString(mContext, 116, "СР2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashThurday1  =  new BtnParamString(mContext, 117, "ЧТ1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashThurday2  =  new BtnParamString(mContext, 118, "ЧТ2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashFriday1  =  new BtnParamString(mContext, 119, "ПТ1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashFriday2  =  new BtnParamString(mContext, 120, "ПТ2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashSaturday1  =  new BtnParamString(mContext, 121, "СБ1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashSaturday2  =  new BtnParamString(mContext, 122, "СБ2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashSunday1  =  new BtnParamString(mContext, 123, "ВС1:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);
		btnParStrWashSunday2  =  new BtnParamString(mContext, 124, "ВС2:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);

		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);

		// The list shows rows in the order they are added here.
		LL_Win_List.addView(btnParStrWashMonday1);
		LL_Win_List.addView(btnParStrWashMonday2);
		LL_Win_List.addView(btnParStrWashTuesday1);
		LL_Win_List.addView(btnParStrWashTuesday2);
		LL_Win_List.addView(btnParStrWashWednsday1);
		LL_Win_List.addView(btnParStrWashWednsday2);
		LL_Win_List.addView(btnParStrWashThurday1);
		LL_Win_List.addView(btnParStrWashThurday2);
		LL_Win_List.addView(btnParStrWashFriday1);
		LL_Win_List.addView(btnParStrWashFriday2);
		LL_Win_List.addView(btnParStrWashSaturday1);
		LL_Win_List.addView(btnParStrWashSaturday2);
		LL_Win_List.addView(btnParStrWashSunday1);
		LL_Win_List.addView(btnParStrWashSunday2);

		// Starts hidden; only TimerTick makes it visible, once a service with a station connection
		// is present and flIsEnabled is true.
		LL_Win_List.setVisibility(View.GONE);


		// Range of each value: minutes within a day
		GlobalParam.param[111].SetValMin(0); GlobalParam.param[111].SetValMax(1440);
		GlobalParam.param[112].SetValMin(0); GlobalParam.param[112].SetValMax(1440);
		GlobalParam.param[113].SetValMin(0); GlobalParam.param[113].SetValMax(1440);
		GlobalParam.param[114].SetValMin(0); GlobalParam.param[114].SetValMax(1440);
		GlobalParam.param[115].SetValMin(0); GlobalParam.param[115].SetValMax(1440);
		GlobalParam.param[116].SetValMin(0); GlobalParam.param[116].SetValMax(1440);
		GlobalParam.param[117].SetValMin(0); GlobalParam.param[117].SetValMax(1440);
		GlobalParam.param[118].SetValMin(0); GlobalParam.param[118].SetValMax(1440);
		GlobalParam.param[119].SetValMin(0); GlobalParam.param[119].SetValMax(1440);
		GlobalParam.param[120].SetValMin(0); GlobalParam.param[120].SetValMax(1440);
		GlobalParam.param[121].SetValMin(0); GlobalParam.param[121].SetValMax(1440);
		GlobalParam.param[122].SetValMin(0); GlobalParam.param[122].SetValMax(1440);
		GlobalParam.param[123].SetValMin(0); GlobalParam.param[123].SetValMax(1440);
		GlobalParam.param[124].SetValMin(0); GlobalParam.param[124].SetValMax(1440);

		// Runs TimerTick for each empty message the timer task posts.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) { TimerTick(); }
		};
		timer = new Timer();
		// Zero initial delay, then every 100 ms. Early ticks do nothing while mTCPClientService is
		// still null.
		timer.schedule(new UpdateTimeTask(),0,100);

		// Draws every row from whatever states GlobalParam currently holds, before any reply has
		// been parsed.
		RefreshStateParam();

		ParamStringCB = new BtnParamStringCallback();	//Для вызовов колбэка на активити

	}


	/**
	 * Stops each row's own timer; m_onStop is its only caller.
	 */
	private void btnFinish() {
		btnParStrWashMonday1.TimerCancel();
		btnParStrWashMonday2.TimerCancel();
		btnParStrWashTuesday1.TimerCancel();
		btnParStrWashTuesday2.TimerCancel();
		btnParStrWashWednsday1.TimerCancel();
		btnParStrWashWednsday2.TimerCancel();
		btnParStrWashThurday1.TimerCancel();
		btnParStrWashThurday2.TimerCancel();
		btnParStrWashFriday1.TimerCancel();
		btnParStrWashFriday2.TimerCancel();
		btnParStrWashSaturday1.TimerCancel();
		btnParStrWashSaturday2.TimerCancel();
		btnParStrWashSunday1.TimerCancel();
		btnParStrWashSunday2.TimerCancel();
	}

	//---------------------------------------------------
	// State 2: value received, state 1: write in progress, otherwise: no data
	private void WashMonday1_disp() {
		// All fourteen display methods use the same three-way choice. STATE_YES shows the stored
		// value text and clears the spinner. STATE_RCV hides the text and runs the wait animation.
		// Any other state shows the "--.--" placeholder with the spinner hidden.
		if (GlobalParam.param[111].GetState() == CodeState.STATE_YES) {
			btnParStrWashMonday1.getTVParamVal().setText(GlobalParam.param[111].GetValStr());
			btnParStrWashMonday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashMonday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashMonday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[111].GetState() == CodeState.STATE_RCV) {
				// An infinite repeat keeps the spinner turning until a later redraw clears it.
				btnParStrWashMonday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashMonday1.getIVParamVal_wait().startAnimation(btnParStrWashMonday1.anim);
				btnParStrWashMonday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashMonday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				// The placeholder also covers states set by m_Finish and the state before any
				// reply has arrived.
				btnParStrWashMonday1.getTVParamVal().setText("--.--");
				btnParStrWashMonday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashMonday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashMonday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	/**
	 * Same display rule as WashMonday1_disp, applied to id 112.
	 */
	private void WashMonday2_disp() {
		if (GlobalParam.param[112].GetState() == CodeState.STATE_YES) {
			btnParStrWashMonday2.getTVParamVal().setText(GlobalParam.param[112].GetValStr());
			btnParStrWashMonday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashMonday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashMonday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[112].GetState() == CodeState.STATE_RCV) {
				btnParStrWashMonday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashMonday2.getIVParamVal_wait().startAnimation(btnParStrWashMonday2.anim);
				btnParStrWashMonday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashMonday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashMonday2.getTVParamVal().setText("--.--");
				btnParStrWashMonday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashMonday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashMonday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashTuesday1_disp() {
		if (GlobalParam.param[113].GetState() == CodeState.STATE_YES) {
			btnParStrWashTuesday1.getTVParamVal().setText(GlobalParam.param[113].GetValStr());
			btnParStrWashTuesday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashTuesday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashTuesday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[113].GetState() == CodeState.STATE_RCV) {
				btnParStrWashTuesday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashTuesday1.getIVParamVal_wait().startAnimation(btnParStrWashTuesday1.anim);
				btnParStrWashTuesday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashTuesday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashTuesday1.getTVParamVal().setText("--.--");
				btnParStrWashTuesday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashTuesday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashTuesday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashTuesday2_disp() {
		if (GlobalParam.param[114].GetState() == CodeState.STATE_YES) {
			btnParStrWashTuesday2.getTVParamVal().setText(GlobalParam.param[114].GetValStr());
			btnParStrWashTuesday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashTuesday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashTuesday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[114].GetState() == CodeState.STATE_RCV) {
				btnParStrWashTuesday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashTuesday2.getIVParamVal_wait().startAnimation(btnParStrWashTuesday2.anim);
				btnParStrWashTuesday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashTuesday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashTuesday2.getTVParamVal().setText("--.--");
				btnParStrWashTuesday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashTuesday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashTuesday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashWednesday1_disp() {
		if (GlobalParam.param[115].GetState() == CodeState.STATE_YES) {
			btnParStrWashWednsday1.getTVParamVal().setText(GlobalParam.param[115].GetValStr());
			btnParStrWashWednsday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashWednsday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashWednsday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[115].GetState() == CodeState.STATE_RCV) {
				btnParStrWashWednsday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashWednsday1.getIVParamVal_wait().startAnimation(btnParStrWashWednsday1.anim);
				btnParStrWashWednsday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashWednsday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashWednsday1.getTVParamVal().setText("--.--");
				btnParStrWashWednsday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashWednsday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashWednsday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashWednesday2_disp() {
		if (GlobalParam.param[116].GetState() == CodeState.STATE_YES) {
			btnParStrWashWednsday2.getTVParamVal().setText(GlobalParam.param[116].GetValStr());
			btnParStrWashWednsday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashWednsday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashWednsday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[116].GetState() == CodeState.STATE_RCV) {
				btnParStrWashWednsday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashWednsday2.getIVParamVal_wait().startAnimation(btnParStrWashWednsday2.anim);
				btnParStrWashWednsday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashWednsday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashWednsday2.getTVParamVal().setText("--.--");
				btnParStrWashWednsday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashWednsday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashWednsday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashThurday1_disp() {
		if (GlobalParam.param[117].GetState() == CodeState.STATE_YES) {
			btnParStrWashThurday1.getTVParamVal().setText(GlobalParam.param[117].GetValStr());
			btnParStrWashThurday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashThurday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashThurday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[117].GetState() == CodeState.STATE_RCV) {
				btnParStrWashThurday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashThurday1.getIVParamVal_wait().startAnimation(btnParStrWashThurday1.anim);
				btnParStrWashThurday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashThurday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashThurday1.getTVParamVal().setText("--.--");
				btnParStrWashThurday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashThurday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashThurday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashThurday2_disp() {
		if (GlobalParam.param[118].GetState() == CodeState.STATE_YES) {
			btnParStrWashThurday2.getTVParamVal().setText(GlobalParam.param[118].GetValStr());
			btnParStrWashThurday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashThurday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashThurday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[118].GetState() == CodeState.STATE_RCV) {
				btnParStrWashThurday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashThurday2.getIVParamVal_wait().startAnimation(btnParStrWashThurday2.anim);
				btnParStrWashThurday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashThurday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashThurday2.getTVParamVal().setText("--.--");
				btnParStrWashThurday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashThurday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashThurday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashFriday1_disp() {
		if (GlobalParam.param[119].GetState() == CodeState.STATE_YES) {
			btnParStrWashFriday1.getTVParamVal().setText(GlobalParam.param[119].GetValStr());
			btnParStrWashFriday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashFriday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashFriday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[119].GetState() == CodeState.STATE_RCV) {
				btnParStrWashFriday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashFriday1.getIVParamVal_wait().startAnimation(btnParStrWashFriday1.anim);
				btnParStrWashFriday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashFriday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashFriday1.getTVParamVal().setText("--.--");
				btnParStrWashFriday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashFriday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashFriday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashFriday2_disp() {
		if (GlobalParam.param[120].GetState() == CodeState.STATE_YES) {
			btnParStrWashFriday2.getTVParamVal().setText(GlobalParam.param[120].GetValStr());
			btnParStrWashFriday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashFriday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashFriday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[120].GetState() == CodeState.STATE_RCV) {
				btnParStrWashFriday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashFriday2.getIVParamVal_wait().startAnimation(btnParStrWashFriday2.anim);
				btnParStrWashFriday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashFriday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashFriday2.getTVParamVal().setText("--.--");
				btnParStrWashFriday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashFriday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashFriday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashSaturday1_disp() {
		if (GlobalParam.param[121].GetState() == CodeState.STATE_YES) {
			btnParStrWashSaturday1.getTVParamVal().setText(GlobalParam.param[121].GetValStr());
			btnParStrWashSaturday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashSaturday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashSaturday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[121].GetState() == CodeState.STATE_RCV) {
				btnParStrWashSaturday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashSaturday1.getIVParamVal_wait().startAnimation(btnParStrWashSaturday1.anim);
				btnParStrWashSaturday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashSaturday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashSaturday1.getTVParamVal().setText("--.--");
				btnParStrWashSaturday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashSaturday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashSaturday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashSaturday2_disp() {
		if (GlobalParam.param[122].GetState() == CodeState.STATE_YES) {
			btnParStrWashSaturday2.getTVParamVal().setText(GlobalParam.param[122].GetValStr());
			btnParStrWashSaturday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashSaturday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashSaturday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[122].GetState() == CodeState.STATE_RCV) {
				btnParStrWashSaturday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashSaturday2.getIVParamVal_wait().startAnimation(btnParStrWashSaturday2.anim);
				btnParStrWashSaturday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashSaturday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashSaturday2.getTVParamVal().setText("--.--");
				btnParStrWashSaturday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashSaturday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashSaturday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	private void WashSunday1_disp() {
		if (GlobalParam.param[123].GetState() == CodeState.STATE_YES) {
			btnParStrWashSunday1.getTVParamVal().setText(GlobalParam.param[123].GetValStr());
			btnParStrWashSunday1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashSunday1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashSunday1.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[123].GetState() == CodeState.STATE_RCV) {
				btnParStrWashSunday1.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashSunday1.getIVParamVal_wait().startAnimation(btnParStrWashSunday1.anim);
				btnParStrWashSunday1.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashSunday1.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashSunday1.getTVParamVal().setText("--.--");
				btnParStrWashSunday1.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashSunday1.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashSunday1.getIVParamVal_wait().clearAnimation();
			}
		}
	}

	/**
	 * Same display rule, applied to id 124, the last row.
	 */
	private void WashSunday2_disp() {
		if (GlobalParam.param[124].GetState() == CodeState.STATE_YES) {
			btnParStrWashSunday2.getTVParamVal().setText(GlobalParam.param[124].GetValStr());
			btnParStrWashSunday2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrWashSunday2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrWashSunday2.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[124].GetState() == CodeState.STATE_RCV) {
				btnParStrWashSunday2.anim.setRepeatCount(Animation.INFINITE);
				btnParStrWashSunday2.getIVParamVal_wait().startAnimation(btnParStrWashSunday2.anim);
				btnParStrWashSunday2.getTVParamVal().setVisibility(View.GONE);
				btnParStrWashSunday2.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrWashSunday2.getTVParamVal().setText("--.--");
				btnParStrWashSunday2.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrWashSunday2.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrWashSunday2.getIVParamVal_wait().clearAnimation();
			}
		}
	}


//---------------------------------------------------

	private void RefreshStateParam() {

		// The null checks let this run safely even before the buttons have been created in
		// initComponent. Each display method reads a different GlobalParam id.
		if (btnParStrWashMonday1 != null) WashMonday1_disp();
		if (btnParStrWashMonday2 != null) WashMonday2_disp();
		if (btnParStrWashTuesday1 != null) WashTuesday1_disp();
		if (btnParStrWashTuesday2 != null) WashTuesday2_disp();
		if (btnParStrWashWednsday1 != null) WashWednesday1_disp();
		if (btnParStrWashWednsday2 != null) WashWednesday2_disp();
		if (btnParStrWashThurday1 != null) WashThurday1_disp();
		if (btnParStrWashThurday2 != null) WashThurday2_disp();
		if (btnParStrWashFriday1 != null) WashFriday1_disp();
		if (btnParStrWashFriday2 != null) WashFriday2_disp();
		if (btnParStrWashSaturday1 != null) WashSaturday1_disp();
		if (btnParStrWashSaturday2 != null) WashSaturday2_disp();
		if (btnParStrWashSunday1 != null) WashSunday1_disp();
		if (btnParStrWashSunday2 != null) WashSunday2_disp();

	}			// Обновл. всех кнопок

	//-----------------------------------------------------------------------------

	private void ParsingAnswerServer(String mess, int len_wait) {
		// Replies shorter than 8 characters are dropped before any conversion.
		if (mess.length() < 8)
			return;
		byte rx_mess[];

		// The CRC and length checks below work on the converted bytes, not on the characters of
		// mess.
		rx_mess = MyConvert.AsciiToByte(mess);

		int crc, mess_len = (rx_mess.length);
		// The CRC is computed over every byte except the last two.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);


		// The last two bytes carry the CRC low byte first. A CRC of 0x1234 must arrive as 0x34 at
		// mess_len-2 and 0x12 at mess_len-1. Any mismatch drops the reply without a confirmation.
		if (((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1]) && ((byte) (crc & 0xFF) == rx_mess[mess_len - 2])) {
			// The reply must also be exactly the length the caller was waiting for; a valid CRC
			// alone is not enough.
			if (len_wait == rx_mess.length) {
				// Marks the station as connected, which TimerTick later reads to decide whether
				// the list is shown.
				if (mTCPClientService != null)
					mTCPClientService.SetClientIsConnectedToStation();
				// Only a reply of the full 47-byte read length is decoded. A shorter reply that
				// still matched len_wait, such as the 8-byte length given for writes, only counts
				// as a confirmation below.
				if (LEN_WAIT_READ == rx_mess.length) {

					byte s1 = rx_mess[10];
					byte s2 = rx_mess[11];

					byte s3 = rx_mess[12];
					byte s4 = rx_mess[13];

					byte s5 = rx_mess[14];
					byte s6 = rx_mess[15];

					TextView TV_Time = (TextView)findViewById(R.id.TV_Time);

					// Bytes 5, 4 and 3 are shown in that order, joined by colons, each formatted
					// by MyConvert.ConvByteToStr.
					TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

					// Each value is a byte pair at offset 17 plus 2 times (id minus 111), together
					// with the byte after it. So id 111 reads bytes 17 and 18, and id 124 reads
					// bytes 43 and 44.
					GlobalParam.param[111].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
					GlobalParam.param[112].SetVal(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));

					GlobalParam.param[113].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
					GlobalParam.param[114].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));

					GlobalParam.param[115].SetVal(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
					GlobalParam.param[116].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

					GlobalParam.param[117].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
					GlobalParam.param[118].SetVal(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));

					GlobalParam.param[119].SetVal(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
					GlobalParam.param[120].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));

					GlobalParam.param[121].SetVal(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
					GlobalParam.param[122].SetVal(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));

					GlobalParam.param[123].SetVal(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));
					GlobalParam.param[124].SetVal(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));

				}
				// Every valid reply of the awaited length is confirmed to the service, whether it
				// is a read or a write acknowledgement.
				mTCPClientService.setConfirm();
				// SendReqSaveParam raises the delay flag after a write. The first confirmed reply
				// after that only lowers the flag, so the edited row keeps its spinner. Parameters
				// are marked STATE_YES and the rows redrawn only by a later reply that finds the
				// flag already down.
				if (!mTCPClientService.isFlDelayRefreshStatus()) {
					GlobalParam.SetParamStateAllYes();
					RefreshStateParam();
				}else
					mTCPClientService.setFlDelayRefreshStatus(false);
			}
		}
	}

	private void SendReqAllParam() {
		// Builds the read request for the wash-cycle menu of the current device.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_WASH_CYCLE);
		// The request is queued only while connected. LEN_WAIT_READ is passed as the reply length,
		// the same length ParsingAnswerServer requires before it decodes the schedule.
		if (mTCPClientService != null && mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}

	private void SendReqSaveParam(int addr_elem, int data) {
		// addr_elem is the device address chosen in callingBack, and data is the value the user
		// entered.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			// The delay flag is raised even when no write was queued because the service was
			// disconnected.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}

	}

	/**
	 * Shared connection object supplied by setTCPClientService; most methods here check it for
	 * null first.
	 */
	private TCPClientService mTCPClientService;

	/**
	 * Marks every parameter STATE_RCV and redraws, so all rows show spinners until a confirmed
	 * reply marks them STATE_YES.
	 */
	public void m_onResume() {
		//Возобновление сервисов при возврате на активити
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	/**
	 * Only the service is paused. The refresh timer keeps ticking until m_onDestroy.
	 */
	public void m_onPause() {
		//Приостановка сервисов при переходе на др. активити
		if (mTCPClientService != null)  mTCPClientService.ResendPause();
	}

	public void m_onStop() {
		// Stops the per-row timers; the window's own refresh timer is left running.
		btnFinish();
	}

	public void m_onDestroy() {
		// Cancelling the timer stops new ticks. Removing the handler's queued messages discards
		// ticks already posted, so TimerTick does not run after destroy.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	private void TimerTick() {
			// With no service set, the list keeps its current visibility. Otherwise it shows only
			// when the service reports a station connection and flIsEnabled is set.
			if (mTCPClientService != null) {
				if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
					LL_Win_List.setVisibility(View.VISIBLE);
				else LL_Win_List.setVisibility(View.GONE);
			}
	}

	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			// Only posts a message; the view work happens in TimerTick on the handler's thread.
			handler_tim.sendEmptyMessage(0);
		}
	}


	public void m_SendToParse(String data, int len_wait) {
		// Entry point for reply data. len_wait is the byte length the request was queued with.
		ParsingAnswerServer( data,  len_wait);
	}

	public void m_Finish() {
		// Sets all parameters to the no-data state without redrawing, so the rows change only at
		// the next RefreshStateParam.
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}

	public void m_SendMainFrame() {
		// Queues a read of all fourteen schedule values.
		SendReqAllParam();
	}

	public void setEnable(boolean fl) {
		// Takes effect at the next TimerTick, up to 100 ms later.
		flIsEnabled = fl;
	}


	public void setTCPClientService(TCPClientService tTCPClientService){
		// Replaces the service reference used by every network call and by TimerTick.
		mTCPClientService = tTCPClientService;
	}

	public void SetInterfaceCB(InterfaceWin iCB) {
	// Must be called before any row requests navigation through callingBackGoto.
	callBackInterf = iCB;
	}

}
