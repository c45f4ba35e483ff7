/*
 * Shows ten selectable settings of a station as rows in a list and lets the user change them. Each
 * row is backed by one of the shared GlobalParam.param slots 79 to 83 and 85 to 89, whose value
 * indexes an option list. Answers from the TCP service arrive through m_SendToParse and are
 * checked by CRC and length. Accepted answers are copied into those slots and redrawn by
 * RefreshStateParam, which gives each row a text, a placeholder or a wait animation based on the
 * slot's state. Row edits come back through BtnParamStringCallback, which sends a save request and
 * marks the slot as receiving until a later confirmed answer. A 100 ms timer, relayed through a
 * Handler, shows the list only while flIsEnabled is set and the service reports a station link.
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

public class WinDominatorForseMode extends RelativeLayout {

    /**
     * Set from outside by setTCPClientService; most methods skip their network work while it is
     * null.
     */
    private TCPClientService mTCPClientService;

    private final static int OFFSET_K = -5;
    private final static int OFFSET_M = -8;

    /**
     * Byte length of a full read answer. SendReqAllParam passes it as the expected length, and
     * ParsingAnswerServer unpacks setting bytes only from answers of exactly this size; save
     * requests expect 8 instead.
     */
    private final static int LEN_WAIT_READ = 29;

    /**
     * Receiver for window-switch requests; SetInterfaceCB must have been called before a row asks
     * to go elsewhere, because callingBackGoto calls it without a check.
     */
    InterfaceWin callBackInterf;

    /**
     * Written by setEnable and read on every timer tick; while false the list stays hidden
     * whatever the link state.
     */
    public boolean flIsEnabled;

    public final String TAG = "WinDominatorForseMode";
    private Context mContext;
    private BtnParamString btnParStrForseMode_pH;
    private BtnParamString btnParStrForseMode_Cl;
    private BtnParamString btnParStrForseMode_o2;
    private BtnParamString btnParStrForseMode_Floc;
    private BtnParamString btnParStrForseMode_Alg;
    private BtnParamString btnParStrForseMode_FiltPump1;
    private BtnParamString btnParStrForseMode_FiltPump2;
    private BtnParamString btnParStrForseMode_Heater;
    private BtnParamString btnParStrForseMode_Doliv;
    private BtnParamString btnParStrForseMode_Ultraf;

    private LinearLayout LL_Win_List;

    /**
     * Created on the thread that builds the view, so the timer's messages make TimerTick run on
     * that thread, where views may be touched.
     */
    private Handler handler_tim;
    /**
     * Runs UpdateTimeTask on its own background thread every 100 ms, from construction until
     * m_onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Built at the end of initComponent and handed to BtnParamString only when setCB_from_Activity
     * is called.
     */
    BtnParamStringCallback ParamStringCB;

    public WinDominatorForseMode(Context context){
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent()
    {
        // Inflating win_list into this layout must come first, or findViewById below would not
        // find LL_Win_List and TV_Time.
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Each row gets the index of its GlobalParam.param slot and the option list it offers: pH
        // has its own list, the two filter pumps share ForseModeDouble and the rest use ForseMode.
        btnParStrForseMode_pH = new BtnParamString(mContext, 79, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode_pH);
        btnParStrForseMode_Cl = new BtnParamString(mContext, 80, "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_o2 = new BtnParamString(mContext, 81, "o2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Floc = new BtnParamString(mContext, 82, "Floc:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Alg = new BtnParamString(mContext, 83, "Alg:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_FiltPump1 = new BtnParamString(mContext, 85, "Фильт.насос1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
        btnParStrForseMode_FiltPump2 = new BtnParamString(mContext, 86, "Фильт.насос2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
        btnParStrForseMode_Heater = new BtnParamString(mContext, 87, "Нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Doliv = new BtnParamString(mContext, 88, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Ultraf = new BtnParamString(mContext, 89, "Ультрафиолет:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);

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
        LL_Win_List.addView(btnParStrForseMode_Ultraf);

        // The list starts hidden; TimerTick shows it once the window is enabled and the station
        // link is reported.
        LL_Win_List.setVisibility(RelativeLayout.GONE);

        // Each slot's bounds run from 0 to the length of the option list its row displays, so they
        // follow the list sizes rather than fixed numbers.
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

        GlobalParam.param[89].SetValMin(0);
        GlobalParam.param[89].SetValMax(GlobalParam.ForseMode.length);

        // Every message, whatever its content, triggers one TimerTick; UpdateTimeTask only ever
        // sends empty messages with code 0.
        handler_tim = new Handler()
        {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();

        // First run is immediate, then one every 100 ms.
        timer.schedule(new UpdateTimeTask(), 0, 100);// каждые 100 мс

        // Draws the rows from the slots' current state before any answer has arrived.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }


    /**
     * Registers this window's callback through a static BtnParamString method; row edits reach
     * callingBack only after this call.
     */
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the per-row timers inside each BtnParamString, while the window's own timer keeps
     * running until m_onDestroy.
     */
    private void btnFinish()
    {
        btnParStrForseMode_pH.TimerCancel();
        btnParStrForseMode_Cl.TimerCancel();
        btnParStrForseMode_o2.TimerCancel();
        btnParStrForseMode_Floc.TimerCancel();
        btnParStrForseMode_Alg.TimerCancel();

        btnParStrForseMode_FiltPump1.TimerCancel();
        btnParStrForseMode_FiltPump2.TimerCancel();
        btnParStrForseMode_Heater.TimerCancel();
        btnParStrForseMode_Doliv.TimerCancel();
        btnParStrForseMode_Ultraf.TimerCancel();
    }

    /**
     * Picks one of three looks for the pH row from slot 79. It shows the option text when the
     * state is STATE_YES and the value indexes ForseMode_pH, the wait animation when the state is
     * STATE_RCV, and '---' otherwise. A STATE_YES slot whose value is out of range, say 7 for a
     * list of 3, also ends up as '---'.
     */
    private void ForseMode_pH_disp()
    {
        // индикация режим pH
        if (GlobalParam.param[79].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[79].GetVal(), GlobalParam.ForseMode_pH.length)) {

            // Indexing here relies on the isIndexInRange test in the condition above; without it
            // an out-of-range value from the station would throw.
            btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[GlobalParam.param[79].GetVal()]);
            btnParStrForseMode_pH.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            // Clearing the animation, not just hiding the image, stops a wait animation started by
            // an earlier STATE_RCV pass.
            btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[79].GetState()==CodeState.STATE_RCV) {

            // Repeat is set to infinite before starting, so the spinner keeps turning until a
            // later pass of this method clears it.
            btnParStrForseMode_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);
            btnParStrForseMode_pH.getTVParamVal().setVisibility(TextView.GONE);
            btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_pH.getTVParamVal().setText("---");
            btnParStrForseMode_pH.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way choice as the pH row, for slot 80 against the shared ForseMode list.
     */
    private void ForseMode_Cl_disp()
    {
        // индикация режим Cl
        if (GlobalParam.param[80].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[80].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_Cl.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[80].GetVal()]);
            btnParStrForseMode_Cl.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[80].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Cl.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cl.anim);
            btnParStrForseMode_Cl.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_Cl.getTVParamVal().setText("---");
            btnParStrForseMode_Cl.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Slot 81, drawn with the same rules against ForseMode.
     */
    private void ForseMode_o2_disp()
    {
        // индикация режим o2
        if (GlobalParam.param[81].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[81].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_o2.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[81].GetVal()]);
            btnParStrForseMode_o2.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[81].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_o2.getIVParamVal_wait().startAnimation(btnParStrForseMode_o2.anim);
            btnParStrForseMode_o2.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_o2.getTVParamVal().setText("---");
            btnParStrForseMode_o2.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Slot 82; as in every row, any state other than STATE_YES or STATE_RCV falls to the '---'
     * branch.
     */
    private void ForseMode_Floc_disp()
    {
        // индикация режим Floc
        if (GlobalParam.param[82].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[82].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_Floc.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[82].GetVal()]);
            btnParStrForseMode_Floc.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[82].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Floc.getIVParamVal_wait().startAnimation(btnParStrForseMode_Floc.anim);
            btnParStrForseMode_Floc.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_Floc.getTVParamVal().setText("---");
            btnParStrForseMode_Floc.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Slot 83, drawn with the same rules against ForseMode.
     */
    private void ForseMode_Alg_disp()
    {
        // индикация режим Alg
        if (GlobalParam.param[83].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[83].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_Alg.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[83].GetVal()]);
            btnParStrForseMode_Alg.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[83].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Alg.getIVParamVal_wait().startAnimation(btnParStrForseMode_Alg.anim);
            btnParStrForseMode_Alg.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_Alg.getTVParamVal().setText("---");
            btnParStrForseMode_Alg.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Slot 85 uses ForseModeDouble. ParsingAnswerServer stores the converted byte minus one, so a
     * byte converting to 0 becomes -1, fails isIndexInRange and shows '---' even in STATE_YES,
     * while a byte converting to 1 shows ForseModeDouble[0].
     */
    private void ForseMode_FiltPump1_disp()
    {
        // индикация режим FiltPump1
        if (GlobalParam.param[85].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[85].GetVal(), GlobalParam.ForseModeDouble.length)) {

            btnParStrForseMode_FiltPump1.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[85].GetVal()]);
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[85].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_FiltPump1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump1.anim);
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_FiltPump1.getTVParamVal().setText("---");
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Second pump row, slot 86, with the same minus-one mapping as slot 85.
     */
    private void ForseMode_FiltPump2_disp()
    {
        // индикация режим FiltPump2
        if (GlobalParam.param[86].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[86].GetVal(), GlobalParam.ForseModeDouble.length)) {

            btnParStrForseMode_FiltPump2.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[86].GetVal()]);
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[86].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_FiltPump2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump2.anim);
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_FiltPump2.getTVParamVal().setText("---");
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Slot 87, drawn with the same rules against ForseMode.
     */
    private void ForseMode_Heater_disp()
    {
        // индикация режим Heater
        if (GlobalParam.param[87].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[87].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_Heater.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[87].GetVal()]);
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[87].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_Heater.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Heater.getIVParamVal_wait().startAnimation(btnParStrForseMode_Heater.anim);
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_Heater.getTVParamVal().setText("---");
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Slot 88, drawn with the same rules against ForseMode.
     */
    private void ForseMode_Doliv_disp()
    {
        // индикация режим Doliv
        if (GlobalParam.param[88].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[88].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_Doliv.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[88].GetVal()]);
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[88].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_Doliv.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().startAnimation(btnParStrForseMode_Doliv.anim);
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_Doliv.getTVParamVal().setText("---");
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Slot 89, the last of the ten rows, drawn with the same rules against ForseMode.
     */
    private void ForseMode_Ultraf_disp()
    {
        // индикация режим Ultraf
        if (GlobalParam.param[89].GetState()==CodeState.STATE_YES && isIndexInRange(GlobalParam.param[89].GetVal(), GlobalParam.ForseMode.length)) {

            btnParStrForseMode_Ultraf.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[89].GetVal()]);
            btnParStrForseMode_Ultraf.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[89].GetState()==CodeState.STATE_RCV) {

            btnParStrForseMode_Ultraf.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().startAnimation(btnParStrForseMode_Ultraf.anim);
            btnParStrForseMode_Ultraf.getTVParamVal().setVisibility(TextView.GONE);

            btnParStrForseMode_Ultraf.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrForseMode_Ultraf.getTVParamVal().setText("---");
            btnParStrForseMode_Ultraf.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Guards every array lookup in the display methods; for a list of length 3 only 0, 1 and 2
     * pass, while -1 and 3 fail.
     */
    private static boolean isIndexInRange(int idx, int len)
    {
        return idx >= 0 && idx < len;
    }

    /**
     * Redraws all ten rows in list order. It runs after init, on resume, after a confirmed answer
     * and after each edit.
     */
    private void RefreshStateParam()
    {
        if (btnParStrForseMode_pH != null) {
            ForseMode_pH_disp();
        }

        if (btnParStrForseMode_Cl != null) {
            ForseMode_Cl_disp();
        }

        if (btnParStrForseMode_o2 != null) {
            ForseMode_o2_disp();
        }

        if (btnParStrForseMode_Floc != null) {
            ForseMode_Floc_disp();
        }

        if (btnParStrForseMode_Alg != null) {
            ForseMode_Alg_disp();
        }

        if (btnParStrForseMode_FiltPump1 != null) {
            ForseMode_FiltPump1_disp();
        }

        if (btnParStrForseMode_FiltPump2 != null) {
            ForseMode_FiltPump2_disp();
        }

        if (btnParStrForseMode_Heater != null) {
            ForseMode_Heater_disp();
        }

        if (btnParStrForseMode_Doliv != null) {
            ForseMode_Doliv_disp();
        }
        if (btnParStrForseMode_Ultraf != null) {
            ForseMode_Ultraf_disp();
        }
    }

    /**
     * Accepts an answer only when its last two bytes hold the CRC of the rest and its byte count
     * equals len_wait. Any other answer is dropped without effect.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Strings shorter than 8 characters are dropped before any conversion.
        if (mess.length()<8) {
            return;
        }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;

        // CRC covers every byte except the two trailing check bytes.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);// считаем для всего кроме контрольки

        // Check bytes are low then high: with a CRC of 0x1A2B the answer must end in 0x2B followed
        // by 0x1A.
        if (((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1]) && ((byte) (crc & 0xFF) == rx_mess[mess_len - 2])){

            // Length must match what the request expected, 29 for a read and 8 for a save, so an
            // answer of any other size is ignored.
            if (len_wait == rx_mess.length){
                // сбрасываем интервал таймаута

                if (mTCPClientService != null) {
                    // A valid answer of the expected size counts as proof of the station link,
                    // which TimerTick reads to decide whether the list is shown.
                    mTCPClientService.SetClientIsConnectedToStation();
                }

                // Only full read answers carry setting bytes; a short save answer still goes
                // through the confirm and refresh steps below but changes no slot.
                if (LEN_WAIT_READ == rx_mess.length){

                    byte rxByte10=rx_mess[10];
                    byte rxByte11=rx_mess[11];
                    byte rxByte12=rx_mess[12];
                    byte rxByte13=rx_mess[13];
                    byte rxByte14=rx_mess[14];
                    byte rxByte15=rx_mess[15];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3, in that order, are converted and joined with colons into
                    // the time text.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

                    // Bytes 17 to 26 map one to one onto slots 79 to 83 and 85 to 89.
                    GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
                    GlobalParam.param[80].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
                    GlobalParam.param[81].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
                    GlobalParam.param[82].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
                    GlobalParam.param[83].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
                    // Pump values are shifted down by one so they index ForseModeDouble from zero;
                    // callingBack adds the one back when sending.
                    GlobalParam.param[85].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[22])-1);
                    GlobalParam.param[86].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[23])-1);
                    GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[24]));
                    GlobalParam.param[88].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[25]));
                    GlobalParam.param[89].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[26]));
                }

                // Called outside the null check above, so the service must already be set whenever
                // answers are parsed.
                mTCPClientService.setConfirm();

                // After a save the delay flag is set. The first valid answer afterwards then only
                // clears the flag and leaves every slot's state as it is. The next valid answer
                // marks all slots STATE_YES and redraws.
                if (!mTCPClientService.isFlDelayRefreshStatus()) {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                }
                else
                {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }

    /**
     * Builds a read request for the current device through GlobalParam.GetParam. It is queued only
     * while the service reports a connection, and its expected answer length is the 29 bytes of
     * LEN_WAIT_READ.
     */
    private void SendReqAllParam()
    {
        String mess;

        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Queues a write of data to addr_elem while connected. It sets the delay flag whenever a
     * service exists, even when the write was not queued.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess;

        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // Expects an 8-byte answer, matching the len_wait test in ParsingAnswerServer.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Puts every slot into STATE_RCV before redrawing, so each row shows the wait animation until
     * a valid answer sets them to STATE_YES.
     */
    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Only pauses the service's resending; the view timer keeps ticking.
     */
    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    /**
     * Cancelling the timer stops new messages, and clearing the handler drops any already queued,
     * so TimerTick does not run after this.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the timer thread and does no view work itself; it only posts to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Returns early while no service is set, leaving the list at its last visibility.
     */
    private void TimerTick() {
        if (mTCPClientService == null) {
            return;
        }

        // список виден только при связи со станцией и включённом окне
        if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
            LL_Win_List.setVisibility(RelativeLayout.VISIBLE);
        } else {
            LL_Win_List.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Entry point for answers; len_wait is the byte count an answer must have to be accepted.
     */
    public void  m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Sets every slot to STATE_NO, which the display methods show as '---' at their next pass.
     */
    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }

    public void  m_IsConn()
    {
    }

    /**
     * Triggers a read of all settings; the answer comes back through m_SendToParse.
     */
    public void  m_SendMainFrame()
    {
        SendReqAllParam();
    }


    /**
     * Takes effect at the next timer tick, within about 100 ms.
     */
    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB)
    {
        callBackInterf = iCB;
    }

    /**
     * Implemented by the host to switch to another window by number.
     */
    public interface InterfaceWin
    {
        void cb_SetWin(int num_win);
    }

    /**
     * Routes row events from BtnParamString to this window; only callingBack and callingBackGoto
     * do anything.
     */
    public class  BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {// класс для передачи в BtnParamString

        /**
         * Maps a row's slot index to the address it is saved to and sends id_list as the value. It
         * then marks the slot STATE_RCV so the row shows the wait animation until a later answer.
         * A num_para outside the ten slots does nothing. For example, choosing item 2 on the slot
         * 85 row sends 3 to address 0x0D49.
         */
        public void  callingBack(int num_para, int id_list)
        {
            if (num_para == 79){ // pH

                SendReqSaveParam(0x0D20, id_list); // pH

                GlobalParam.param[79].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                // RefreshStateParam has already drawn this row, so this call draws it again with
                // the same state.
                ForseMode_pH_disp();
            }
            else if (num_para == 80){ // Cl

                SendReqSaveParam(0x0D16, id_list); // Cl

                GlobalParam.param[80].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Cl_disp();
            }
            else if (num_para == 81){ // o2

                SendReqSaveParam(0x0D34, id_list); // o2

                GlobalParam.param[81].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_o2_disp();
            }
            else if (num_para == 82){ // Floc

                SendReqSaveParam(0x0D2A, id_list); // Floc

                GlobalParam.param[82].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Floc_disp();
            }
            else if (num_para == 83){ // Alg

                SendReqSaveParam(0x0D3E, id_list); // Alg

                GlobalParam.param[83].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Alg_disp();
            }
            else if (num_para == 85){ // FiltPump1

                // Adds one to undo the minus-one applied when the pump byte is parsed.
                SendReqSaveParam(0x0D49, id_list+1); // FiltPump1

                GlobalParam.param[85].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_FiltPump1_disp();
            }
            else if (num_para == 86){ // FiltPump2

                SendReqSaveParam(0x0D4A, id_list+1); // FiltPump2

                GlobalParam.param[86].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_FiltPump2_disp();
            }
            else if (num_para == 87){ // Heater

                SendReqSaveParam(0x0D52, id_list); // Heater

                GlobalParam.param[87].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Heater_disp();
            }
            else if (num_para == 88){ // Doliv

                SendReqSaveParam(0x0D53, id_list); // Doliv

                GlobalParam.param[88].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Doliv_disp();
            }
            else if (num_para == 89){ // Ultraf

                SendReqSaveParam(0x0D54, id_list); // Ultraf

                GlobalParam.param[89].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Ultraf_disp();
            }
        }

        /**
         * Passes the target window number straight to the host callback.
         */
        public void  callingBackGoto(int num_paraGoto)
        {
            callBackInterf.cb_SetWin(num_paraGoto);
        }

        public void  callingBackCommand(int num_paraCommand, int Command)
        {
        }

        public void  callingBackString(int num_para, String mess)
        {
        }

    }
}
