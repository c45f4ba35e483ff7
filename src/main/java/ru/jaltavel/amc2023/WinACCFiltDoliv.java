/*
 * Shows a panel of device parameters held in the shared GlobalParam.param table and lets the user
 * edit them. Twelve BtnParamString rows are built, but only five are placed in the list. When a
 * row is edited, BtnParamStringCallback.callingBack sends a save request through the TCP service,
 * marks that parameter as waiting and redraws it. Server replies come in through m_SendToParse.
 * ParsingAnswerServer checks the CRC and length, copies the fields into GlobalParam and then
 * switches every parameter to the confirmed state. A 100 ms timer, via handler_tim, shows the list
 * only while the service reports a station connection and setEnable(true) was called.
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
 * Custom RelativeLayout that the host drives through the m_* methods. setTCPClientService,
 * SetInterfaceCB and setCB_from_Activity must be called after construction before sends, window
 * switches or row callbacks can work.
 */
public class WinACCFiltDoliv extends RelativeLayout {
	/**
	 * Expected byte length of a full read reply. It is passed as the wait length in
	 * SendReqAllParam and selects the full parse branch. A 56-byte reply spans indices 0 to 55:
	 * the option byte is at 53 and the CRC at 54 and 55.
	 */
	private static final int LEN_WAIT_READ = 56; 
	private static final int k = -5;
	private static final int m = -8;

	/**
	 * Set only by SetInterfaceCB and used only by callingBackGoto to ask the host to switch
	 * windows.
	 */
	InterfaceWin callBackInterf;
	/**
	 * Implemented by the host; cb_SetWin receives the target id that a row requests through
	 * callingBackGoto.
	 */
	public interface InterfaceWin {
		void cb_SetWin(int stateMenu);
	}
	
    public final String TAG = "WinACCFiltDoliv";   
    /**
     * Starts false in initComponent and is changed only by setEnable. TimerTick shows the list
     * only when this flag is true and the station connection is reported.
     */
    public boolean flIsEnabled;
    /**
     * Labels for parameter 109, indexed by its value. initComponent limits that value to 0 through
     * length minus one, so every value maps to a label.
     */
    public static final String[] KranPositionStr = {"АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО"};
    
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that runs initComponent. Messages posted from the Timer thread therefore run TimerTick on
     * that thread.
     */
    private Handler handler_tim;
    /**
     * Its background thread runs UpdateTimeTask; m_onDestroy cancels it.
     */
    private Timer timer;

    private BtnParamString btnParStrFiltPumpEn1;
    private BtnParamString btnParStrFiltPumpEn2;
    private BtnParamString btnParStrFiltPumpChange;
    private BtnParamString btnParStrProtectFiltPumpEn;
    private BtnParamString btnParStrDolivEn;
    private BtnParamString btnParStrDolivAverage;
    private BtnParamString btnParStrDolivModeInv;
    private BtnParamString btnParStrDolivDur;
    private BtnParamString btnParStrDolivPause;
    private BtnParamString btnParStrHeatPrior;
    private BtnParamString btnParStrPositionKran;
    private BtnParamString btnParStrPositionKranDop;

    /**
     * Null until setTCPClientService is called. Most send and status paths check for null before
     * using it.
     */
    private TCPClientService mTCPClientService;
    /**
     * Refreshed from bit 1 of the option byte on every full read. While it is false, the second
     * position row shows "---" even when its value is confirmed.
     */
    private boolean fl_is_connected_autokran2 = false;
    
	private Context mContext;
	/**
	 * Container for the visible rows. Its visibility is switched only by initComponent and
	 * TimerTick.
	 */
	private LinearLayout LL_Win_List;
	
	//---------------------------------------------------------------------
	BtnParamStringCallback ParamStringCB; 
	public WinACCFiltDoliv(Context context) {
		super(context);
	    mContext = context;
		initComponent();
	}

	/**
	 * Passes this window's callback to BtnParamString through a static call on the class, so row
	 * edits reach callingBack only after this has run.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Receives row events from BtnParamString and turns value edits into save requests.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {   
		public BtnParamStringCallback()	{
			super();
	    }

		/**
		 * Maps each row id, which is also its GlobalParam.param index, to a fixed element address
		 * for the save request. For example, id 32 with val 1 sends SendReqSaveParam(3572, 1),
		 * sets param[32] to STATE_RCV and redraws it, so the row shows the wait spinner until a
		 * reply confirms it. Ids not listed are ignored.
		 */
		public void callingBack(int id, int val) {
        	if (id == 32) {
                // The save request also sets the service's delay flag. Because of that, the next
                // valid reply does not switch this parameter back to STATE_YES.
                SendReqSaveParam(3572, val);
                GlobalParam.param[32].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpEn1_disp();
        	}	
        	else if (id == 33) {
                SendReqSaveParam(3573, val);
                GlobalParam.param[33].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpEn2_disp();
        	}	
        	else if (id == 34) {
                SendReqSaveParam(3574, val);
                GlobalParam.param[34].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpChange_disp();
        	}	
        	else if (id == 35) {
                SendReqSaveParam(3575, val);
                GlobalParam.param[35].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ProtectFiltPumpEn_disp();
        	}	
        	else if (id == 29) {
                SendReqSaveParam(3570, val);
                GlobalParam.param[29].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivEn_disp();
        	}	
        	else if (id == 28) {
                SendReqSaveParam(3560, val);
                GlobalParam.param[28].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivAverage_disp();
        	}	
        	else if (id == 31) {
                SendReqSaveParam(3579, val);
                GlobalParam.param[31].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivModeInv_disp();
        	}	
        	else if (id == 36) {
                SendReqSaveParam(3576, val);
                GlobalParam.param[36].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivDur_disp();
        	}	
        	else if (id == 37) {
                SendReqSaveParam(3577, val);
                GlobalParam.param[37].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivPause_disp();
        	}	
        	else if (id == 38) {
                SendReqSaveParam(3578, val);
                GlobalParam.param[38].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatPrior_disp();
        	}	
        	else if (id == 90) {
                SendReqSaveParam(3413, val);
                GlobalParam.param[90].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PositionKran_disp();
        	}	
        	else if (id == 109) {
                SendReqSaveParam(3534, val);
                GlobalParam.param[109].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PositionKranDop_disp();
        	}	
		}
	    /**
	     * Forwards a window-switch request from a row to the host interface set by SetInterfaceCB.
	     */
	    public void callingBackGoto(int goto_id) {
	    	callBackInterf.cb_SetWin(goto_id);
	    }
	    /**
	     * Command and string events from rows are accepted and ignored by this window.
	     */
	    public void callingBackCommand(int id, int val) {
	    }
	    public void callingBackString(int id, String str) {
	    }
	}
	
	//---------------------------------------------------------------------
    private void initComponent() {
        // Inflates win_list directly into this layout, so findViewById on this view can reach
        // LL_Win_List and TV_Time.
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.win_list, this);

        flIsEnabled = false;
        
        // The second argument is the GlobalParam.param index that the row reports back in
        // callingBack. CHBOX_ALL rows take a label array indexed by the value, while UP_DOWN_1
        // rows show a number.
        btnParStrFiltPumpEn1 = new BtnParamString(mContext, 32, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltPumpEn2 = new BtnParamString(mContext, 33, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltPumpChange = new BtnParamString(mContext, 34, "Смена нас.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrProtectFiltPumpEn = new BtnParamString(mContext, 35, "Защита:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivModeInv = new BtnParamString(mContext, 31, "Долив INV:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrHeatPrior = new BtnParamString(mContext, 38, "Приор.нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrPositionKran = new BtnParamString(mContext, 90, "Положение:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.StrPositionKran);
        btnParStrPositionKranDop = new BtnParamString(mContext, 109, "Положение доп.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, KranPositionStr);
        
        
        // Only the five rows below are added to the list. The other seven are still refreshed by
        // RefreshStateParam and stopped by btnFinish.
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrFiltPumpEn1);
        LL_Win_List.addView(btnParStrFiltPumpEn2);
        LL_Win_List.addView(btnParStrFiltPumpChange);
        LL_Win_List.addView(btnParStrProtectFiltPumpEn);
        LL_Win_List.addView(btnParStrHeatPrior); 
        // Hidden at start; TimerTick makes it visible once the station is connected and the window
        // is enabled.
        LL_Win_List.setVisibility(View.GONE);
        
     	// Parameters 90 and 109 are indexes into label arrays. Their range is fixed here, while
     	// the ranges of the numeric parameters come from the server in ParsingAnswerServer.
     	GlobalParam.param[90].SetValMin(0);
    	// The maximum is set to length minus one, so the allowed range ends at the last valid
    	// index of the label array. For example, five labels in
    	// KranPositionStr give a range of 0 to 4.
    	GlobalParam.param[90].SetValMax(GlobalParam.StrPositionKran.length - 1);
    	GlobalParam.param[109].SetValMin(0);
    	GlobalParam.param[109].SetValMax(KranPositionStr.length - 1);
        
	    // Runs TimerTick for every message, whatever its content; UpdateTimeTask posts message 0.
	    handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                TimerTick();
			}
		}; 
        timer = new Timer();
        // periodic UI update every 100 ms
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // First draw, based on whatever states GlobalParam already holds. The row fields are all
        // set by this point.
        RefreshStateParam();
        
        // Created last, so setCB_from_Activity has a non-null callback to pass once the
        // constructor has returned.
        ParamStringCB = new BtnParamStringCallback();
	}

	/**
	 * Cancels each row's own timer; called from m_onStop. All twelve rows are cancelled, including
	 * those not shown in the list.
	 */
	private void btnFinish() {
        btnParStrFiltPumpEn1.TimerCancel();
        btnParStrFiltPumpEn2.TimerCancel();
        btnParStrFiltPumpChange.TimerCancel();
        btnParStrProtectFiltPumpEn.TimerCancel();
        btnParStrDolivEn.TimerCancel();
        btnParStrDolivAverage.TimerCancel();
        btnParStrDolivModeInv.TimerCancel();
        btnParStrDolivDur.TimerCancel();
        btnParStrDolivPause.TimerCancel();
        btnParStrHeatPrior.TimerCancel();
        btnParStrPositionKran.TimerCancel();
        btnParStrPositionKranDop.TimerCancel();
    }
    //---------------------------------------------------------------------
	private void FiltPumpEn1_disp() {
        if (GlobalParam.param[32].GetState() == CodeState.STATE_YES)	{
        	btnParStrFiltPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[32].GetVal()]);
        	btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[32].GetState() == CodeState.STATE_RCV) {
            // The repeat count is set before starting, so the spinner keeps looping until a later
            // redraw in another state calls clearAnimation.
            btnParStrFiltPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn1.anim);
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrFiltPumpEn1.getTVParamVal().setText("---");
        	btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void FiltPumpEn2_disp() {
        if (GlobalParam.param[33].GetState() == CodeState.STATE_YES)	{
        	btnParStrFiltPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[33].GetVal()]);
        	btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[33].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn2.anim);
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrFiltPumpEn2.getTVParamVal().setText("---");
        	btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void FiltPumpChange_disp() {
        if (GlobalParam.param[34].GetState() == CodeState.STATE_YES)	{
        	btnParStrFiltPumpChange.getTVParamVal().setText(GlobalParam.param[34].GetValStr());
        	btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[34].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpChange.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpChange.getIVParamVal_wait().startAnimation(btnParStrFiltPumpChange.anim);
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrFiltPumpChange.getTVParamVal().setText("---");
        	btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void ProtectFiltPumpEn_disp() {
        if (GlobalParam.param[35].GetState() == CodeState.STATE_YES)	{
        	btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
        	btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[35].GetState() == CodeState.STATE_RCV) {
            btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
        	btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void DolivEn_disp() {
        if (GlobalParam.param[29].GetState() == CodeState.STATE_YES)	{
        	btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
        	btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
            btnParStrDolivEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrDolivEn.getTVParamVal().setText("---");
        	btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void DolivAverage_disp() {
        if (GlobalParam.param[28].GetState() == CodeState.STATE_YES)	{
        	btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
        	btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[28].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrDolivAverage.getTVParamVal().setText("--");
        	btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void DolivModeInv_disp() {
        if (GlobalParam.param[31].GetState() == CodeState.STATE_YES)	{
        	btnParStrDolivModeInv.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[31].GetVal()]);
        	btnParStrDolivModeInv.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[31].GetState() == CodeState.STATE_RCV) {
        	btnParStrDolivModeInv.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrDolivModeInv.getIVParamVal_wait().startAnimation(btnParStrDolivModeInv.anim);
        	btnParStrDolivModeInv.getTVParamVal().setVisibility(View.GONE);
        	btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrDolivModeInv.getTVParamVal().setText("---");
        	btnParStrDolivModeInv.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void DolivDur_disp() {
        if (GlobalParam.param[36].GetState() == CodeState.STATE_YES)	{
        	btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
        	btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[36].GetState() == CodeState.STATE_RCV) {
        	btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
        	btnParStrDolivDur.getTVParamVal().setVisibility(View.GONE);
        	btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrDolivDur.getTVParamVal().setText("--");
        	btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void DolivPause_disp() {
        if (GlobalParam.param[37].GetState() == CodeState.STATE_YES)	{
        	btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
        	btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[37].GetState() == CodeState.STATE_RCV) {
        	btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
        	btnParStrDolivPause.getTVParamVal().setVisibility(View.GONE);
        	btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrDolivPause.getTVParamVal().setText("--");
        	btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void HeatPrior_disp() {
        if (GlobalParam.param[38].GetState() == CodeState.STATE_YES)	{
        	btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
        	btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[38].GetState() == CodeState.STATE_RCV) {
        	btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);
        	btnParStrHeatPrior.getTVParamVal().setVisibility(View.GONE);
        	btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrHeatPrior.getTVParamVal().setText("--");
        	btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void PositionKran_disp() {
        if (GlobalParam.param[90].GetState() == CodeState.STATE_YES)	{
        	btnParStrPositionKran.getTVParamVal().setText(GlobalParam.StrPositionKran[GlobalParam.param[90].GetVal()]);
        	btnParStrPositionKran.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrPositionKran.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrPositionKran.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[90].GetState() == CodeState.STATE_RCV) {
        	btnParStrPositionKran.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrPositionKran.getIVParamVal_wait().startAnimation(btnParStrPositionKran.anim);
        	btnParStrPositionKran.getTVParamVal().setVisibility(View.GONE);
        	btnParStrPositionKran.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrPositionKran.getTVParamVal().setText("--");
        	btnParStrPositionKran.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrPositionKran.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrPositionKran.getIVParamVal_wait().clearAnimation();
        }
	}
	//---------------------------------------------------------------------
	private void PositionKranDop_disp() {
        if (GlobalParam.param[109].GetState() == CodeState.STATE_YES)	{
        	// This flag comes from the same reply that set the value, so label and flag always
        	// match the latest full read.
        	if (fl_is_connected_autokran2)	{
            	btnParStrPositionKranDop.getTVParamVal().setText(KranPositionStr[GlobalParam.param[109].GetVal()]);
            }
            else {
            	btnParStrPositionKranDop.getTVParamVal().setText("---");
            }
        	btnParStrPositionKranDop.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrPositionKranDop.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrPositionKranDop.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[109].GetState() == CodeState.STATE_RCV) {
        	btnParStrPositionKranDop.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrPositionKranDop.getIVParamVal_wait().startAnimation(btnParStrPositionKranDop.anim);
        	btnParStrPositionKranDop.getTVParamVal().setVisibility(View.GONE);
        	btnParStrPositionKranDop.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
        	btnParStrPositionKranDop.getTVParamVal().setText("---");
        	btnParStrPositionKranDop.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrPositionKranDop.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrPositionKranDop.getIVParamVal_wait().clearAnimation();
        }
	}
    //---------------------------------------------------------------------
    private void RefreshStateParam() {
        if (btnParStrFiltPumpEn1 != null)    {
            FiltPumpEn1_disp();
        }
        if (btnParStrFiltPumpEn2 != null)    {
            FiltPumpEn2_disp();
        }
        if (btnParStrFiltPumpChange != null)    {
            FiltPumpChange_disp();
        }
        if (btnParStrProtectFiltPumpEn != null) {
            ProtectFiltPumpEn_disp();
        }
        if (btnParStrDolivEn != null) {
            DolivEn_disp();
        }
        if (btnParStrDolivAverage != null) {
            DolivAverage_disp();
        }
        if (btnParStrDolivModeInv != null) {
            DolivModeInv_disp();
        }
        if (btnParStrDolivDur != null) {
            DolivDur_disp();
        }
        if (btnParStrDolivPause != null) {
            DolivPause_disp();
        }
        if (btnParStrHeatPrior != null) {
            HeatPrior_disp();
        }
        if (btnParStrPositionKran != null) {
            PositionKran_disp();
        }
        if (btnParStrPositionKranDop != null) {
            PositionKranDop_disp();
        }
    }

	/**
	 * Validates one server reply and, for a full read, loads it into GlobalParam. The reply text
	 * is first checked to be at least 8 characters and then converted to bytes. A CRC16 over all
	 * but the last two bytes must match them, with the low byte at r_len-2 and the high byte at
	 * r_len-1. The byte count must also equal len_wait, the length the request asked for. Replies
	 * that fail any check are dropped with no state change.
	 */
	private void ParsingAnswerServer(String mess, int len_wait)	{
		if (mess.length() >= 8)	{
        	byte[] rx_mess = MyConvert.AsciiToByte(mess);
        	int r_len = rx_mess.length;
    	    // For a 56-byte reply, the CRC covers bytes 0 to 53 and is compared with bytes 54 and
    	    // 55.
    	    int crc = MyCRC.Crc16(rx_mess, r_len-2);
    	    byte bcr = (byte) ((0xFF) & (crc >> 8));
        	if ((rx_mess[r_len-1] == bcr) &&
        		(rx_mess[r_len-2] == (byte) ( (0xFF) & crc) ))	{  
        		// A reply that has a valid CRC but the wrong length is ignored here, so an 8-byte
        		// save reply cannot be parsed as a full read.
        		if (len_wait == rx_mess.length)	{
                	if (mTCPClientService != null) {
                		// Any reply that passes both checks marks the station as connected.
                		// TimerTick reads this state to show the list.
                		mTCPClientService.SetClientIsConnectedToStation();
                	}
            		// Only a reply of exactly LEN_WAIT_READ bytes carries parameter values.
            		// Shorter valid replies skip this block but still confirm below.
            		if (LEN_WAIT_READ == rx_mess.length)	{ 
                   	    byte rxByte10 = rx_mess[10];
                	    byte rxByte11 = rx_mess[11];
                	    byte rxByte12 = rx_mess[12];
                	    byte rxByte13 = rx_mess[13];
                	    byte rxByte14 = rx_mess[14];
                	    byte rxByte15 = rx_mess[15];
                	    byte option = rx_mess[53];
                   	    // Builds the time text from bytes 5, 4 and 3, in that order, joined by
                   	    // colons.
                   	    TextView tv_time = (TextView) (findViewById(R.id.TV_Time)); 
                   		tv_time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                   				MyConvert.ConvByteToStr(rx_mess[4]) + ":"+
                   				MyConvert.ConvByteToStr(rx_mess[3]));
                   		
                   		// One-byte fields pass (byte)0 as the first byte to ConvByteToInt.
                   		// Two-byte fields pass a consecutive pair: parameter 34 takes its value
                   		// from bytes 23 and 24, its minimum from 25 and 26, and its maximum from
                   		// 27 and 28.
                   		GlobalParam.param[32].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
                		GlobalParam.param[33].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[22]));
                		GlobalParam.param[34].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                		GlobalParam.param[34].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
                		GlobalParam.param[34].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
                		GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[29]));
                		GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[30]));
                		GlobalParam.param[31].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[31]));
                		// Parameters 28, 36 and 37 each take six bytes, laid out as value, minimum
                		// and maximum, from 32 through 49.
                		GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33]));
                		GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]));
                		GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]));
                		GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39]));
                		GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
                		GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]));
                		GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45]));
                		GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47]));
                		GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49]));
                		GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[50]));
                		
                    	// The two valve position indexes come from bytes 51 and 52; their ranges
                    	// were fixed in initComponent.
                    	GlobalParam.param[90].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[51]));
                    	GlobalParam.param[109].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[52]));
                    	
                    	// bit 1 of the option byte: additional valve controller connected
                    	if ((option & (byte)0x02) != (byte)0x00) {
        		 		    fl_is_connected_autokran2 = true;
        		 	    }
                    	else	{
        		 		   fl_is_connected_autokran2 = false;
                    	}
            		}
            		// Reached for every valid reply of the expected length, full read or save
            		// acknowledgement alike.
            		mTCPClientService.setConfirm();
            		// If a save set the delay flag, this reply only clears it and leaves every
            		// state unchanged. For example, after a row edit, the next valid reply clears
            		// the flag and the row keeps its spinner. The reply after that sets all states
            		// to STATE_YES and redraws them.
            		if (mTCPClientService.isFlDelayRefreshStatus() == false) {
            			GlobalParam.SetParamStateAllYes();
                	    RefreshStateParam();
            		}
            		else  {
            			mTCPClientService.setFlDelayRefreshStatus(false);
            		}
            	}
        	}
        }
	}
	//---------------------------------------------------------------------
    //---------------------------------------------------------------------
    private void SendReqAllParam()    {
        String mess = "";

        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 27);
        if (mTCPClientService!= null) {
        	if (mTCPClientService.isConnected() == true)	{
            	mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        	}
    	}

    }
    //---------------------------------------------------------------------
    private void SendReqSaveParam(int addr_elem, int data)    {
        String mess = ""; 
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService!= null) {
        	if (mTCPClientService.isConnected() == true)	{
            	mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
        	}
        	mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }
	    //---------------------------------------------------------------------
	public void m_onResume(){
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
	//---------------------------------------------------------------------
    public void m_onPause(){
    	if (mTCPClientService != null) {
    		mTCPClientService.ResendPause();
        }
    }
	//---------------------------------------------------------------------
    public void m_onStop(){
        btnFinish();
    }
	//---------------------------------------------------------------------
    public void m_onDestroy(){
        timer.cancel();
    }
    //---------------------------------------------------------------------
    private void TimerTick() {
    	if (mTCPClientService != null) {
    		if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled == true) {
    			LL_Win_List.setVisibility(View.VISIBLE);
    		}
    		else {
    			LL_Win_List.setVisibility(View.GONE);
    		}
		}
    }
    //---------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask { 
		@Override 
		public void run() { 
			handler_tim.sendEmptyMessage(0); 
		} 
	} 
    //---------------------------------------------------------------------
    public void m_SendToParse(String data, int len_wait){
		ParsingAnswerServer(data, len_wait);
	}
    //---------------------------------------------------------------------
	public void m_Finish(){
		GlobalParam.SetParamStateAllNo();
	}
    //---------------------------------------------------------------------
    public void m_IsConn(){
    }
	//---------------------------------------------------------------------
    public void m_SendMainFrame(){
    	SendReqAllParam();
    }
    //---------------------------------------------------------------------
    public void setEnable(boolean fl)	{
    	flIsEnabled = fl;
    }
    //---------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService)	{
		mTCPClientService = tTCPClientService;
	}
    //---------------------------------------------------------------------
    public void SetInterfaceCB(WinACCFiltDoliv.InterfaceWin iCB) {
    	callBackInterf = iCB;
    }
    //---------------------------------------------------------------------
}
