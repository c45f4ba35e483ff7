/*
 * Shows and edits the forced operating modes of nine station outputs as a hidden list of
 * BtnParamString rows. Each row is tied to one slot of GlobalParam.param (79–83 and 85–88) and to
 * a label array that the slot's value indexes. Readings arrive as text through m_SendToParse, pass
 * a CRC16 and length check in ParsingAnswerServer, are unpacked into the shared slots and redrawn
 * by RefreshStateParam; m_SendMainFrame queues the read request. An edit comes back through
 * BtnParamStringCallback, is queued as a write by SendReqSaveParam, and marks its slot STATE_RCV
 * so the row shows a wait animation until a later reply. The host must call setTCPClientService,
 * SetInterfaceCB and setCB_from_Activity, forward the lifecycle calls, and call m_onDestroy to
 * stop the 100 ms timer.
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

/**************************************************************************************************
	Окно принудительного режима работы станции ACC
**************************************************************************************************/
public class WinACCForseMode extends RelativeLayout
{
	public final String TAG = "WinACCForseMode";
	/**
	 * Container from the inflated layout that holds all nine rows; its visibility is the only
	 * thing TimerTick changes, and rows keep being redrawn while it is hidden.
	 */
	private LinearLayout LL_Win_List;
	/**
	 * One row per output: each field is created and added in initComponent, drawn by its matching
	 * ForseMode_*_disp method and stopped in btnFinish, so a new row needs all three places.
	 */
	private BtnParamString btnParStrForseMode_pH, btnParStrForseMode_Cl, btnParStrForseMode_o2,
						   btnParStrForseMode_Floc, btnParStrForseMode_Alg, btnParStrForseMode_FiltPump1,
						   btnParStrForseMode_FiltPump2, btnParStrForseMode_Heater, btnParStrForseMode_Doliv;
	/**
	 * Started once in initComponent and cancelled only in m_onDestroy; its task runs on the
	 * Timer's own thread, which is why each tick is forwarded through handler_tim instead of
	 * touching views directly.
	 */
	private Timer timer;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this view, and TimerTick with its visibility changes runs there.
	 */
	private Handler handler_tim;
	/**
	 * Read on every tick; together with the service's station-link flag it decides whether
	 * LL_Win_List is shown. It starts false, so the list stays hidden until setEnable(true) or a
	 * direct write.
	 */
	public  boolean flIsEnabled;

	/**
	 * Length of a full read reply: only packets of exactly this many bytes are unpacked into the
	 * slots, and the same value is passed when SendReqAllParam queues the read request.
	 */
	private static final int LEN_WAIT_READ = 28;	// длина принимаемого пакета

	private static final int KEY_OFFSET = -5;
	private static final int CODE_OFFSET = -8;

	private Context mContext;
	/**
	 * Supplied later by setTCPClientService and null until then; while null, reads and writes are
	 * not queued and TimerTick leaves the list's visibility unchanged.
	 */
	private TCPClientService mTCPClientService;		//для обмена по TCP/IP

	public WinACCForseMode(Context context)
	{
		super(context);
		// Stored before initComponent runs because every row is built with this context.
		mContext = context;
		initComponent();
	}

	/**********************************************************************************************
	Инициализация компонентов
	**********************************************************************************************/
	private void initComponent()
	{
		/*Layout it*/
		LayoutInflater inflation = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views to this RelativeLayout, so the
		// later findViewById calls on this view find LL_Win_List and TV_Time.
		inflation.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;		// не разрешен
		
		// The second argument is the param slot, which also comes back as the code in callingBack;
		// the last is the label array shown for the slot's value. pH has its own array, both
		// filter pumps share ForseModeDouble, and the other six share ForseMode.
		btnParStrForseMode_pH = new BtnParamString(mContext, 79, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode_pH);
		btnParStrForseMode_Cl = new BtnParamString(mContext, 80, "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_o2 = new BtnParamString(mContext, 81, "o2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Floc = new BtnParamString(mContext, 82, "Floc:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Alg = new BtnParamString(mContext, 83, "Alg:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_FiltPump1 = new BtnParamString(mContext, 85, "Фильт.насос1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
		btnParStrForseMode_FiltPump2 = new BtnParamString(mContext, 86, "Фильт.насос2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
		btnParStrForseMode_Heater = new BtnParamString(mContext, 87, "Нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Doliv = new BtnParamString(mContext, 88, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrForseMode_pH);
		LL_Win_List.addView(btnParStrForseMode_Cl);
		LL_Win_List.addView(btnParStrForseMode_o2);
		LL_Win_List.addView(btnParStrForseMode_Floc);
		LL_Win_List.addView(btnParStrForseMode_Alg);
		LL_Win_List.addView(btnParStrForseMode_FiltPump1);
		LL_Win_List.addView(btnParStrForseMode_FiltPump2);
		LL_Win_List.addView(btnParStrForseMode_Heater);
		LL_Win_List.addView(btnParStrForseMode_Doliv);
		
		// Hidden from the start; the first timer tick that finds a station link and flIsEnabled
		// set makes it visible.
		LL_Win_List.setVisibility(View.GONE);


		// Each slot's limits run from 0 to the length of the label array its row indexes, so a new
		// label array entry widens the allowed range without further changes here.
		GlobalParam.param[79].SetValMin(0);
		GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length);
		GlobalParam.param[80].SetValMin(0);
		GlobalParam.param[80].SetValMax(GlobalParam.ForseMode.length);
		GlobalParam.param[81].SetValMin(0);
		GlobalParam.param[81].SetValMax(GlobalParam.ForseMode.length);
		GlobalParam.param[82].SetValMin(0);
		GlobalParam.param[82].SetValMax(GlobalParam.ForseMode.length);
		GlobalParam.param[83].SetValMin(0);
		GlobalParam.param[83].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[85].SetValMin(0);
		GlobalParam.param[85].SetValMax(GlobalParam.ForseModeDouble.length);
		GlobalParam.param[86].SetValMin(0);
		GlobalParam.param[86].SetValMax(GlobalParam.ForseModeDouble.length);
		
		GlobalParam.param[87].SetValMin(0);
		GlobalParam.param[87].SetValMax(GlobalParam.ForseMode.length);
		GlobalParam.param[88].SetValMin(0);
		GlobalParam.param[88].SetValMax(GlobalParam.ForseMode.length);

		// Any message, whatever its what value, triggers TimerTick; UpdateTimeTask only posts
		// empty messages with what 0, which m_onDestroy removes.
		handler_tim = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{ TimerTick(); }
		};

		timer = new Timer();
		// With delay 0 the first tick is posted immediately, usually before the host has supplied
		// the TCP service; such ticks change nothing.
		timer.schedule(new UpdateTimeTask(), 0, 100);	// период 100 мс

		// All rows exist at this point, so every null check in RefreshStateParam passes and each
		// row is drawn from the current slot states.
		RefreshStateParam();
		// Created here but registered with BtnParamString only through setCB_from_Activity.
		ParamStringCB = new BtnParamStringCallback();
	}

	/**********************************************************************************************
	CallBack для кнопок TextView для установки режима
	**********************************************************************************************/
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	{
		/**
		 * Text and command callbacks are ignored by this window; only value changes and navigation
		 * requests are acted on.
		 */
		public void callingBackString(int code, String str)
		{   }

		/**
		 * Forwards the code to the host; SetInterfaceCB must have been called first, because
		 * callBackInterf starts out null.
		 */
		public void callingBackGoto(int code)
		{ callBackInterf.cb_SetWin(code); }

		public void callingBackCommand(int code, int command)
		{   }

		/**
		 * Each branch keeps the same order: queue the write, mark the slot STATE_RCV, redraw all
		 * rows, then draw the edited row. The code is the slot given to the row in initComponent,
		 * and codes outside 79–83 and 85–88 are ignored. Write addresses differ from slot numbers,
		 * e.g. slot 79 is written at 3360 and slot 80 at 3350.
		 */
		public void callingBack(int code, int val)
		{
			if(code == 79)
			{
				// SendReqSaveParam also sets the service's delay flag, so the next accepted reply
				// skips the blanket state reset and this row keeps its wait animation a little
				// longer.
				SendReqSaveParam(3360, val);
				GlobalParam.param[79].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_pH_disp();
			}
			else if(code == 80)
			{
				SendReqSaveParam(3350, val);
				GlobalParam.param[80].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Cl_disp();
			}
			else if(code == 81)
			{
				SendReqSaveParam(3380, val);
				GlobalParam.param[81].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_o2_disp();
			}
			else if(code == 82)
			{
				SendReqSaveParam(3370, val);
				GlobalParam.param[82].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Floc_disp();
			}
			else if(code == 83)
			{
				SendReqSaveParam(3390, val);
				GlobalParam.param[83].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Alg_disp();
			}
			else if(code == 85)
			{
				// Filter pump rows hold a zero-based index but the station value is one higher:
				// choosing index 0 sends 1, and ParsingAnswerServer subtracts 1 from bytes 22 and
				// 23, so a received 1 shows as index 0 again.
				SendReqSaveParam(3401, val + 1);
				GlobalParam.param[85].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_FiltPump1_disp();
			}
			else if(code == 86)
			{
				SendReqSaveParam(3402, val + 1);
				GlobalParam.param[86].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_FiltPump2_disp();
			}
			else if(code == 87)
			{
				SendReqSaveParam(3410, val);
				GlobalParam.param[87].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Heater_disp();
			}
			else if(code == 88)
			{
				SendReqSaveParam(3411, val);
				GlobalParam.param[88].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Doliv_disp();
			}
		}
	}

	/**
	 * Assigned at the end of initComponent, so it is set once the constructor has returned.
	 */
	BtnParamStringCallback ParamStringCB;

	/**********************************************************************************************
	Посылаем CallBack в Activity для кнопок TextView
	**********************************************************************************************/
	public void setCB_from_Activity()
	{
		// Called on the class rather than on a row instance; ParamStringCB is already non-null
		// once construction has finished.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**********************************************************************************************
	Закрытие кнопок
	**********************************************************************************************/
	private void btnFinish()
	{
		// Runs from m_onStop and stops each row's own timer; this window's Timer is unaffected.
		btnParStrForseMode_pH.TimerCancel();
		btnParStrForseMode_Cl.TimerCancel();
		btnParStrForseMode_o2.TimerCancel();
		btnParStrForseMode_Floc.TimerCancel();
		btnParStrForseMode_Alg.TimerCancel();
		btnParStrForseMode_FiltPump1.TimerCancel();
		btnParStrForseMode_FiltPump2.TimerCancel();
		btnParStrForseMode_Heater.TimerCancel();
		btnParStrForseMode_Doliv.TimerCancel();
	}

	/**********************************************************************************************
	Принимаем значение из интерфейса для работы с головным Activity
	**********************************************************************************************/
	InterfaceWin callBackInterf;
	/**
	 * Implemented by the host, which receives in cb_SetWin the code passed through
	 * callingBackGoto.
	 */
	public interface InterfaceWin
	{ public void cb_SetWin(int code); }

	/**********************************************************************************************
	Режим работы дозатора pH
	**********************************************************************************************/
	private void ForseMode_pH_disp()
	{
		// Three display states: STATE_YES shows the label that the slot value indexes, STATE_RCV
		// hides the text and loops the row's wait animation, and any other state shows "---". Each
		// branch sets both views' visibility because the previous state may have left either one
		// hidden.
		if(GlobalParam.param[79].GetState() == CodeState.STATE_YES)
		{
			// The value is used directly as an array index, so it has to lie inside ForseMode_pH;
			// initComponent sets slot 79's limits from that array's length.
			btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[GlobalParam.param[79].GetVal()]);
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[79].GetState() == CodeState.STATE_RCV)
		{
			// The repeat count is set before starting, so the animation runs until a later redraw
			// in another state calls clearAnimation.
			btnParStrForseMode_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_pH.getTVParamVal().setText("---");
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы дозатора Cl
	**********************************************************************************************/
	private void ForseMode_Cl_disp()
	{
		// Same three-state drawing as the pH row, for slot 80 with the shared ForseMode labels.
		if(GlobalParam.param[80].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_Cl.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[80].GetVal()]);
			btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[80].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Cl.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cl.anim);
			btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_Cl.getTVParamVal().setText("---");
			btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы дозатора O2
	**********************************************************************************************/
	private void ForseMode_o2_disp()
	{
		// Same three-state drawing, for slot 81 with the ForseMode labels.
		if(GlobalParam.param[81].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_o2.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[81].GetVal()]);
			btnParStrForseMode_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[81].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_o2.getIVParamVal_wait().startAnimation(btnParStrForseMode_o2.anim);
			btnParStrForseMode_o2.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_o2.getTVParamVal().setText("---");
			btnParStrForseMode_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы дозатора реагента Floc
	**********************************************************************************************/
	private void ForseMode_Floc_disp()
	{
		// Same three-state drawing, for slot 82 with the ForseMode labels.
		if(GlobalParam.param[82].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_Floc.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[82].GetVal()]);
			btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[82].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Floc.getIVParamVal_wait().startAnimation(btnParStrForseMode_Floc.anim);
			btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_Floc.getTVParamVal().setText("---");
			btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы дозатора Alg
	**********************************************************************************************/
	private void ForseMode_Alg_disp()
	{
		// Same three-state drawing, for slot 83 with the ForseMode labels.
		if(GlobalParam.param[83].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_Alg.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[83].GetVal()]);
			btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[83].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Alg.getIVParamVal_wait().startAnimation(btnParStrForseMode_Alg.anim);
			btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_Alg.getTVParamVal().setText("---");
			btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы фильт.насоса1
	**********************************************************************************************/
	private void ForseMode_FiltPump1_disp()
	{
		// Same three-state drawing for slot 85, but with ForseModeDouble; the stored value is
		// already one below the station's byte.
		if(GlobalParam.param[85].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_FiltPump1.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[85].GetVal()]);
			btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[85].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_FiltPump1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_FiltPump1.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump1.anim);
			btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_FiltPump1.getTVParamVal().setText("---");
			btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы фильт.насоса2
	**********************************************************************************************/
	private void ForseMode_FiltPump2_disp()
	{
		// Same as the first filter pump row, for slot 86 with ForseModeDouble.
		if(GlobalParam.param[86].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_FiltPump2.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[86].GetVal()]);
			btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[86].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_FiltPump2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_FiltPump2.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump2.anim);
			btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_FiltPump2.getTVParamVal().setText("---");
			btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы нагрева
	**********************************************************************************************/
	private void ForseMode_Heater_disp()
	{
		// Same three-state drawing, for slot 87 with the ForseMode labels.
		if(GlobalParam.param[87].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_Heater.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[87].GetVal()]);
			btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[87].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_Heater.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Heater.getIVParamVal_wait().startAnimation(btnParStrForseMode_Heater.anim);
			btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_Heater.getTVParamVal().setText("---");
			btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Режим работы долива
	**********************************************************************************************/
	private void ForseMode_Doliv_disp()
	{
		// Same three-state drawing, for slot 88 with the ForseMode labels.
		if(GlobalParam.param[88].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_Doliv.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[88].GetVal()]);
			btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[88].GetState() == CodeState.STATE_RCV)
		{
			btnParStrForseMode_Doliv.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Doliv.getIVParamVal_wait().startAnimation(btnParStrForseMode_Doliv.anim);
			btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrForseMode_Doliv.getTVParamVal().setText("---");
			btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
		}
	}

	/**********************************************************************************************
	Отобразить состояние параметров
	**********************************************************************************************/
	private void RefreshStateParam()
	{
		// Redraws every row from the current shared slot states; a row whose field is still null
		// is skipped rather than drawn.
		if((btnParStrForseMode_pH != null)) {
			ForseMode_pH_disp();
		}
		if((btnParStrForseMode_Cl != null)) {
			ForseMode_Cl_disp();
		}
		if((btnParStrForseMode_o2 != null)) {
			ForseMode_o2_disp();
		}
		if((btnParStrForseMode_Floc != null)) {
			ForseMode_Floc_disp();
		}
		if((btnParStrForseMode_Alg != null)) {
			ForseMode_Alg_disp();
		}
		if((btnParStrForseMode_FiltPump1 != null)) {
			ForseMode_FiltPump1_disp();
		}
		if((btnParStrForseMode_FiltPump2 != null)) {
			ForseMode_FiltPump2_disp();
		}
		if((btnParStrForseMode_Heater != null)) {
			ForseMode_Heater_disp();
		}
		if((btnParStrForseMode_Doliv != null)) {
			ForseMode_Doliv_disp();
		}
	}

	/**********************************************************************************************
	Разбираем принятое сообщение от сервера
	**********************************************************************************************/
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Strings shorter than 8 characters are ignored outright, with no confirmation and no
		// state change.
		if(mess.length() < 8)
		{  return;  }

		byte[] rx_mess = MyConvert.AsciiToByte(mess);	// преобразование строки в массив байт
		int mess_len;
		mess_len = rx_mess.length;

		// The CRC covers every byte but the last two, which carry it low byte first: a CRC of
		// 0x1234 must end the packet with 0x34 followed by 0x12.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);	// сравнение старшей и младшей части crc16 с последними байтами пакета
		// The packet must also be exactly the length the caller was waiting for; a correct CRC
		// with any other length is dropped silently.
		if(((byte)(crc>>8&0xFF))==rx_mess[mess_len-1] && (byte)(crc&0xFF)==rx_mess[mess_len-2] && (len_wait == rx_mess.length))
		{
			if (mTCPClientService != null)
				mTCPClientService.SetClientIsConnectedToStation();	// клиент на связи с сервером

			// Only a full read reply of LEN_WAIT_READ bytes is unpacked; an accepted 8-byte write
			// reply goes straight to the confirmation below.
			if(LEN_WAIT_READ == rx_mess.length)		// разбор полного ответа
			{
				byte value10 = rx_mess[10];
				byte value11 = rx_mess[11];
				byte value12 = rx_mess[12];
				byte value13 = rx_mess[13];
				byte value14 = rx_mess[14];
				byte value15 = rx_mess[15];
				TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
				// Bytes 5, 4 and 3 are joined in that order with colons for the clock field.
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));	// значение времени на пульте
				// Bytes 17 to 25 map in order to slots 79–83 and 85–88, skipping slot 84; each
				// byte is converted with a zero first byte.
				GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[17]));
				GlobalParam.param[80].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[18]));
				GlobalParam.param[81].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[19]));
				GlobalParam.param[82].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[20]));
				GlobalParam.param[83].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[21]));
				
				GlobalParam.param[85].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[22])-1);
				GlobalParam.param[86].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[23])-1);
				GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[24]));
				GlobalParam.param[88].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[25]));
			}
			// Reached for every accepted packet, whether a full read reply or a write reply.
			mTCPClientService.setConfirm(); // подтвержден прием сообщения от сервера

			// After a write the delay flag is set, so the first accepted reply only clears it and
			// leaves all slot states as they were, e.g. the edited row stays STATE_RCV; the
			// following accepted reply calls SetParamStateAllYes and redraws.
			if(!mTCPClientService.isFlDelayRefreshStatus())
			{
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			}
			else
			{  mTCPClientService.setFlDelayRefreshStatus(false);  }
		}
	}

	/**********************************************************************************************
	Считать данные
	**********************************************************************************************/
	private void SendReqAllParam()
	{
		// Builds the read request for the current device with function code 9.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);	// 9 - 0x09 - код функции
		
		if ((mTCPClientService != null) && (mTCPClientService.isConnected()))
		{
			// Queued only while connected; the final argument is LEN_WAIT_READ, the length
			// ParsingAnswerServer needs before it unpacks the parameters.
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	/**********************************************************************************************
	Записать данные
	**********************************************************************************************/
	private void SendReqSaveParam(int addr_elem, int data)
	{
		// Builds a write of data to address addr_elem on the current device.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);
	
		if (mTCPClientService != null)
		{
			// Passes 8 as the final argument where the read passes LEN_WAIT_READ; an accepted
			// 8-byte reply is confirmed without unpacking.
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			// Set even when the service is disconnected and nothing was queued, so the first
			// accepted reply after reconnecting is the one that only clears the flag.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**********************************************************************************************
	Вызывается при переходе из фонового режима в нормальный режим
	**********************************************************************************************/
	public void m_onResume()
	{
		// Without a service only the state reset and redraw below happen.
		if (mTCPClientService != null)
			mTCPClientService.ResendResume();

		// Every slot is put into STATE_RCV, so all rows show the wait animation until an accepted
		// reply without the delay flag sets the states again.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	/**********************************************************************************************
    Вызывается при приостановке приложения
    **********************************************************************************************/
	public void m_onPause()
	{
		// Only the service is paused here; the window's timer keeps posting ticks.
		if (mTCPClientService != null)
			mTCPClientService.ResendPause();
	}


	/**
	 * Stops the timers inside the buttons. This window's own timer is not cancelled here and keeps
	 * posting ticks until m_onDestroy.
	 */
	public void m_onStop()
	{ btnFinish(); }

	public void m_onDestroy()
	{
		// Cancelling the Timer stops new ticks, and removing pending what-0 messages drops any
		// tick already posted, so TimerTick does not run after this returns.
		timer.cancel();
		handler_tim.removeMessages(0);
	}

	/**********************************************************************************************
	Timer для вывода в реальном времени
	**********************************************************************************************/
	class UpdateTimeTask extends TimerTask
	{
		/**
		 * Runs on the Timer thread every 100 ms and only posts a message; the view work happens in
		 * TimerTick on the handler's thread.
		 */
		public void run()
		{ handler_tim.sendEmptyMessage(0); }
	}

	private void TimerTick()
	{
		if (mTCPClientService != null)
		{
			// Without a service the visibility keeps its last value; with one, the list shows only
			// when the service reports a station link and flIsEnabled is true, so setEnable(false)
			// hides it within one tick.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(View.VISIBLE);
			}
			else  {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}

	/**********************************************************************************************
	Принятое сообщение из сетевого сервиса поступает на обработку в текущем Activity
	**********************************************************************************************/
	public void m_SendToParse(String data, int len_wait)
	{ ParsingAnswerServer(data, len_wait); }

	/**********************************************************************************************
	Действия при завершении работы сетевого сервиса
	**********************************************************************************************/
	public void m_Finish()
	{ GlobalParam.SetParamStateAllNo(); }	// сброс статуса всех выводимых значений

	/**********************************************************************************************
	Вызывается при получении соединения
	**********************************************************************************************/
	public void m_IsConn()
	{ }

	/**********************************************************************************************
	Посылаем главное сообщение
	**********************************************************************************************/
	public void m_SendMainFrame()
	{ SendReqAllParam(); }

	/**********************************************************************************************
	Разрешение отображения списка параметров
	**********************************************************************************************/
	public void setEnable(boolean flIsEnable)
	{ flIsEnabled = flIsEnable; }

	/**********************************************************************************************
	Положить сетевой сервис из головного Activity
	**********************************************************************************************/
	public void setTCPClientService(TCPClientService p_mTCPClientService)
	{ mTCPClientService = p_mTCPClientService; }

	/**********************************************************************************************
	Принимаем значение из интерфейса для работы с головным Activity
	**********************************************************************************************/
	public void SetInterfaceCB(InterfaceWin iCB)
	{  callBackInterf = iCB; }
}
