/*
 * Shows and edits the assignment of eight inputs, each kept in a shared GlobalParam slot from 127
 * to 134, as a panel that talks to a station through a TCPClientService. Picking a value in a
 * BtnParamString row reaches BtnParamStringCallback, which queues a write to device address 300
 * plus the row offset, marks the slot as awaiting a reply and redraws it with a spinner. Replies
 * passed in through m_SendToParse are CRC-checked; a 24-byte full read updates the clock and slots
 * 127 to 129, and an accepted reply then calls GlobalParam.SetParamStateAllYes unless a write was
 * just queued. A 100 ms Timer posts to a Handler, so the list's visibility is switched on the
 * handler's thread from the station link state and the enabled flag. The owner must hand in the
 * service and the window callback, call setCB_from_Activity, and drive the m_on* lifecycle
 * methods.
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
 * Rows live in LL_Win_List from the win_list layout, which starts hidden and is shown only by
 * TimerTick.
 */
public class WinSP5SetPeriferyIn  extends RelativeLayout {
	public final String TAG = "WinSP5SetPeriferyIn";
	/**
	 * Byte length of a full read reply, used to tell a full read from the 8-byte reply expected
	 * after a write.
	 */
	private static final int LEN_WAIT_READ = 24;
	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	private Context mContext;
	/**
	 * One row per slot from 127 to 134; only the first three are placed in the visible list, but
	 * all eight are built, redrawn and have their timers cancelled.
	 */
	private BtnParamString btnParStrAggignIn1;
	private BtnParamString btnParStrAggignIn2;
	private BtnParamString btnParStrAggignIn3;
	private BtnParamString btnParStrAggignIn4;
	private BtnParamString btnParStrAggignIn5;
	private BtnParamString btnParStrAggignIn6;
	private BtnParamString btnParStrAggignIn7;
	private BtnParamString btnParStrAggignIn8;
///////////////////////////////////////////////
public interface InterfaceWin {
	/**
	 * Receives the id of the window to switch to.
	 */
	public void cb_SetWin(int win_id);
}
	/**
	 * Set by SetInterfaceCB and used only by callingBackGoto.
	 */
	InterfaceWin callBackInterf;
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
///////////////////////////////////////////////
	private Timer timer;
	/**
	 * Carries timer ticks from the Timer's background thread onto the thread that built this view,
	 * so views are only touched there.
	 */
	private Handler handler_tim;

	/**
	 * Created at the end of initComponent and handed to BtnParamString only by
	 * setCB_from_Activity.
	 */
	BtnParamStringCallback ParamStringCB;

	/**
	 * All setup happens in initComponent, which also starts the 100 ms refresh timer straight
	 * away.
	 */
	public WinSP5SetPeriferyIn(Context context) {
		super(context);
		mContext = context;
		initComponent();//инициализация
	}
	private LinearLayout LL_Win_List;
	/**
	 * Labels indexed by the stored value; values from 100 upward reuse the same labels with
	 * "(INV)" appended.
	 */
	public final static String[] AssignInStr = new String[] {
			"НЕ ИСП.","УР.В КАН.Н1","ВНЕШН. БЛ.","ДАТЧ.ПОТОКА","ВНЕШН.ПРОМЫВ"
	};
	/**
	 * Set by setEnable; TimerTick shows the list only while this is true and the station link is
	 * up.
	 */
	public boolean flIsEnabled;
	private void initComponent() {

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view is what makes LL_Win_List reachable through findViewById below.
		inflater.inflate( R.layout.win_list, this);

		flIsEnabled = false;
//////////////////////////////////////////////////////////////////

		btnParStrAggignIn1 = new BtnParamString(mContext,127,"Вход 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		// Each row's id matches its GlobalParam slot, and the callback uses that id to pick the
		// device address.
		btnParStrAggignIn2 = new BtnParamString(mContext,128,"Вход 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn3 = new BtnParamString(mContext,129,"Вход 3:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn4 = new BtnParamString(mContext,130,"Вход 4:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn5 = new BtnParamString(mContext,131,"Вход 5:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn6 = new BtnParamString(mContext,132,"Вход 6:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn7 = new BtnParamString(mContext,133,"Вход 7:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
		btnParStrAggignIn8 = new BtnParamString(mContext,134,"Вход 8:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
///////////////////////////////////////////////////
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);

		// Only inputs 1 to 3 are added to the layout; rows 4 to 8 exist but are never shown.
		LL_Win_List.addView(btnParStrAggignIn1);
		LL_Win_List.addView(btnParStrAggignIn2);
		LL_Win_List.addView(btnParStrAggignIn3);

		// Hidden until TimerTick sees a connected station and the panel enabled.
		LL_Win_List.setVisibility(GONE);

		// Each slot gets a range from 0 to the table length, which is 0 to 5 with the five labels.
		GlobalParam.param[127].SetValMin(0);
		GlobalParam.param[127].SetValMax(AssignInStr.length);

		GlobalParam.param[128].SetValMin(0);
		GlobalParam.param[128].SetValMax(AssignInStr.length);

		GlobalParam.param[129].SetValMin(0);
		GlobalParam.param[129].SetValMax(AssignInStr.length);

		GlobalParam.param[130].SetValMin(0);
		GlobalParam.param[130].SetValMax(AssignInStr.length);

		GlobalParam.param[131].SetValMin(0);
		GlobalParam.param[131].SetValMax(AssignInStr.length);

		GlobalParam.param[132].SetValMin(0);
		GlobalParam.param[132].SetValMax(AssignInStr.length);

		GlobalParam.param[133].SetValMin(0);
		GlobalParam.param[133].SetValMax(AssignInStr.length);

		GlobalParam.param[134].SetValMin(0);
		GlobalParam.param[134].SetValMax(AssignInStr.length);

////////////////////////////////////////////////////////

		handler_tim = new Handler() {
			// A Handler made without a Looper binds to the looper of the thread running this
			// constructor, so TimerTick runs on that thread.
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// First tick at once, then every 100 ms, until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
///////////////////////////////////////////////////
		RefreshStateParam();
		// Created after the first redraw; edits only arrive here once setCB_from_Activity
		// registers it.
		ParamStringCB = new BtnParamStringCallback();
	}

	/**
	 * Routes row events from BtnParamString to this panel: value picks become writes, goto
	 * requests become window switches.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

		/**
		 * Commands and string input are ignored by this panel.
		 */
		public void callingBackCommand(int id,int cmd) {
		}
		public void callingBack(int id,int val) {
			// Device address is the slot id plus 173, e.g. 127 writes 300 and 134 writes 307; the
			// slot is set to STATE_RCV so its row shows a spinner until a reply confirms it.
			if(id == 127) {
				SendReqSaveParam(300,val);
				GlobalParam.param[127].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn1_disp();
			} else if(id == 128) {
				SendReqSaveParam(301,val);
				GlobalParam.param[128].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn2_disp();
			} else if(id == 129) {
				SendReqSaveParam(302,val);
				GlobalParam.param[129].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn3_disp();
			} else if(id == 130) {
				SendReqSaveParam(303,val);
				GlobalParam.param[130].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn4_disp();
			} else if(id == 131) {
				SendReqSaveParam(304,val);
				GlobalParam.param[131].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn5_disp();
			} else if(id == 132) {
				SendReqSaveParam(305,val);
				GlobalParam.param[132].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn6_disp();
			} else if(id == 133) {
				SendReqSaveParam(306,val);
				GlobalParam.param[133].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn7_disp();
			} else if(id == 134) {
				SendReqSaveParam(307,val);
				GlobalParam.param[134].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn8_disp();
			}
		}
		public void callingBackString(int id, String str) {
		}

		/**
		 * Forwards the row's id as a window switch; SetInterfaceCB must have been called before
		 * any row sends this.
		 */
		public void callingBackGoto(int id) {
			callBackInterf.cb_SetWin(id);
		}
	}
	/**
	 * Installs ParamStringCB through BtnParamString's static BtnParamStringCBInit, so row edits
	 * reach this panel only after this call.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}


	/**
	 * Stops each row's own timer through TimerCancel, for all eight rows including the ones not in
	 * the layout.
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
	 * Redraws row 1 from slot 127 in one of three ways: a label, a spinner, or dashes.
	 */
	private void AssignIn1_disp() {
		// A confirmed value shows only as a direct label index or as 100 plus one; e.g. 2 shows
		// AssignInStr[2], 102 shows the same label plus "(INV)", while 7 or 105 fail the test and
		// fall to the dashes branch.
		if (GlobalParam.param[127].GetState() == CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[127].GetVal() >= 100) btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()]);
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[127].GetState() == CodeState.STATE_RCV) {
			// Repeat count is set before each start, so the spinner keeps turning however long the
			// reply takes.
			btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim);
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			// Any other state, or a confirmed value with no label, shows dashes and stops the
			// spinner.
			btnParStrAggignIn1.getTVParamVal().setText("---");
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();

		}
	}

	/**
	 * Same three-way redraw as AssignIn1_disp, for slot 128 and row 2.
	 */
	private void AssignIn2_disp() {
		if (GlobalParam.param[128].GetState() == CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[128].GetVal() >= 100) btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()]);
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[128].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim);
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn2.getTVParamVal().setText("---");
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();

		}
	}

	/**
	 * Same three-way redraw, for slot 129 and row 3.
	 */
	private void AssignIn3_disp() {
		if (GlobalParam.param[129].GetState() == CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[129].GetVal() >= 100) btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal() - 100]+"(INV)");
            else btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()]);
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[129].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim);
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn3.getTVParamVal().setText("---");
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();

		}
	}

	/**
	 * Same three-way redraw, for slot 130 and row 4, which is not in the visible list.
	 */
	private void AssignIn4_disp() {
		if (GlobalParam.param[130].GetState() == CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[130].GetVal() >= 100) btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()]);
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[130].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim);
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn4.getTVParamVal().setText("---");
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();

		}
	}
	/**
	 * Same three-way redraw, for slot 131 and row 5.
	 */
	private void AssignIn5_disp() {
		if (GlobalParam.param[131].GetState() == CodeState.STATE_YES && (GlobalParam.param[131].GetVal() < AssignInStr.length || (GlobalParam.param[131].GetVal() >= 100 && GlobalParam.param[131].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[131].GetVal() >= 100) btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()]);
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[131].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn5.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn5.getIVParamVal_wait().startAnimation(btnParStrAggignIn5.anim);
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn5.getTVParamVal().setText("---");
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();

		}
	}
	/**
	 * Same three-way redraw, for slot 132 and row 6.
	 */
	private void AssignIn6_disp() {
		if (GlobalParam.param[132].GetState() == CodeState.STATE_YES && (GlobalParam.param[132].GetVal() < AssignInStr.length || (GlobalParam.param[132].GetVal() >= 100 && GlobalParam.param[132].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[132].GetVal() >= 100) btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()]);
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[132].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn6.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn6.getIVParamVal_wait().startAnimation(btnParStrAggignIn6.anim);
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn6.getTVParamVal().setText("---");
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();

		}
	}
	/**
	 * Same three-way redraw, for slot 133 and row 7.
	 */
	private void AssignIn7_disp() {
		if (GlobalParam.param[133].GetState() == CodeState.STATE_YES && (GlobalParam.param[133].GetVal() < AssignInStr.length || (GlobalParam.param[133].GetVal() >= 100 && GlobalParam.param[133].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[133].GetVal() >= 100) btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()]);
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[133].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn7.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn7.getIVParamVal_wait().startAnimation(btnParStrAggignIn7.anim);
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn7.getTVParamVal().setText("---");
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();

		}
	}
	/**
	 * Same three-way redraw, for slot 134 and row 8.
	 */
	private void AssignIn8_disp() {
		if (GlobalParam.param[134].GetState() == CodeState.STATE_YES && (GlobalParam.param[134].GetVal() < AssignInStr.length || (GlobalParam.param[134].GetVal() >= 100 && GlobalParam.param[134].GetVal() < 100 + AssignInStr.length))) {
			if(GlobalParam.param[134].GetVal() >= 100) btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal() - 100]+"(INV)");
			else btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()]);
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[134].GetState() == CodeState.STATE_RCV) {
			btnParStrAggignIn8.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignIn8.getIVParamVal_wait().startAnimation(btnParStrAggignIn8.anim);
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn8.getTVParamVal().setText("---");
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();

		}
	}

	/**
	 * The null checks let it run at any point, even before the rows exist; in initComponent all
	 * eight are already built when it is first called.
	 */
	private void RefreshStateParam() {
		if(btnParStrAggignIn1 != null) AssignIn1_disp();
		if(btnParStrAggignIn2 != null) AssignIn2_disp();
		if(btnParStrAggignIn3 != null) AssignIn3_disp();
		if(btnParStrAggignIn4 != null) AssignIn4_disp();
		if(btnParStrAggignIn5 != null) AssignIn5_disp();
		if(btnParStrAggignIn6 != null) AssignIn6_disp();
		if(btnParStrAggignIn7 != null) AssignIn7_disp();
		if(btnParStrAggignIn8 != null) AssignIn8_disp();
	}

	/**
	 * Checks and applies one station reply; len_wait is the length the queued request expects, 24
	 * for a full read and 8 after a write.
	 */
	private void ParsingAnswerServer(String mess,int len_wait) {
		int mess_len;
		int crc;
		byte rxByte;
		if(mess.length() < 8) {//Если принято меньше, тогда выходим
			return;
		}
		// The text is turned into raw bytes before the checksum and field offsets are read.
		byte [] rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		// CRC16 covers every byte but the last two, which carry the checksum low byte first: the
		// byte at mess_len - 2 must equal crc & 0xff and the last byte must equal the high byte.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		if(((byte) ((crc >> 8) & 0xff) == rx_mess[mess_len - 1]) && ((byte) (crc & 0xff) == rx_mess[mess_len - 2])  ) {

			// A reply with a good checksum but the wrong length, e.g. an 8-byte acknowledgement
			// while 24 bytes were expected, is dropped without confirming anything.
			if(len_wait != rx_mess.length) {
				return;
			}
			// Only a checked reply of the expected length marks the station link as up, which
			// TimerTick needs before it shows the list.
			if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
			if(LEN_WAIT_READ == rx_mess.length) {
				rxByte = rx_mess[10];
				rxByte = rx_mess[11];
				rxByte = rx_mess[12];
				rxByte = rx_mess[13];
				rxByte = rx_mess[14];
				rxByte = rx_mess[15];
				// Bytes 5, 4 and 3 are printed in that order as three colon-separated fields.
				TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"
						+ MyConvert.ConvByteToStr(rx_mess[4]) + ":"
						+ MyConvert.ConvByteToStr(rx_mess[3]));
				// Bytes 17 to 19 fill only slots 127 to 129; slots 130 to 134 keep whatever value
				// they had.
				GlobalParam.param[127].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
				GlobalParam.param[128].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
				GlobalParam.param[129].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
			}
			mTCPClientService.setConfirm();
			// SendReqSaveParam raises the delay flag, so the first accepted reply after a write
			// only clears it and redraws nothing; the next accepted reply calls
			// SetParamStateAllYes and redraws every row.
			if(!mTCPClientService.isFlDelayRefreshStatus()) {
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			} else mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}


	/**
	 * Queues the full read only while connected, expecting a LEN_WAIT_READ-byte reply.
	 */
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,26);
		if (mTCPClientService != null && mTCPClientService.isConnected()) {
			mTCPClientService.ResendsetDataToQueue(mess,3,20,5, LEN_WAIT_READ);
		}
	}
	/**
	 * Builds a write of data to device address addr_elem for the current device; its reply is
	 * expected to be 8 bytes.
	 */
	private void SendReqSaveParam(int addr_elem,int data) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);


		if (mTCPClientService != null) {
			if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20,5, 8);
			// The delay flag is raised even when the link is down, so the next accepted reply
			// still skips the all-confirmed redraw.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Resumes queued sends and marks every slot as awaiting data, so each row shows its spinner
	 * until a reply is accepted.
	 */
	public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	/**
	 * Pauses the service's resend queue; nothing else changes here.
	 */
	public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
	}
	/**
	 * Stops the rows' timers; the panel's own 100 ms timer keeps running until m_onDestroy.
	 */
	public void m_onStop() {
		btnFinish();
	}
	/**
	 * Cancelling the Timer stops new ticks and clearing the Handler drops ticks already posted, so
	 * both steps are needed to stop redraws.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}


	/**
	 * Used to queue requests, confirm replies and report the station link; null until
	 * setTCPClientService is called.
	 */
	private TCPClientService mTCPClientService;
	/**
	 * Runs on the Handler's thread every 100 ms; with no service set, the list keeps its current
	 * visibility.
	 */
	private void TimerTick() {
        if (mTCPClientService != null) {
            // Both the service's station-link flag and flIsEnabled must be true; either one false
            // hides the list on the next tick.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);
            else  LL_Win_List.setVisibility(View.GONE);
        }

	}

    /**
     * Entry point for replies from outside; len_wait must match the request that produced the data
     * or the reply is dropped.
     */
    public void m_SendToParse(String data,int len_wait) {
        ParsingAnswerServer(data,len_wait);
    }
	/**
	 * Calls SetParamStateAllNo, so any later redraw shows dashes instead of values.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn() {
	}
	/**
	 * Entry point for the owner's periodic full read.
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	/**
	 * Takes effect on the next timer tick, within about 100 ms.
	 */
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	/**
	 * Runs on the Timer's background thread and only posts an empty message, leaving all view work
	 * to the Handler.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	/**
	 * Until this is set, neither send method queues anything and the list stays hidden.
	 */
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}
}
