/*
 * A RelativeLayout panel that shows and edits eight input assignments, held in
 * GlobalParam.param[127..134], one BtnParamString row per input, each showing a label from
 * AssignInStr. SendReqAllParam queues a read request whose 27-byte reply goes to
 * ParsingAnswerServer, which checks CRC and length, stores bytes 17..24 into the eight params and
 * repaints the rows. An edit on a row reaches BtnParamStringCallback, which queues a save to
 * element addresses 300..307, marks that param STATE_RCV so its row shows a spinning wait icon,
 * and sets the service's delay flag so the next reply does not flip the states back to YES. A 100
 * ms Timer, relayed through a Handler, shows the list only while the service reports a station
 * connection and setEnable(true) is in force. The host must call setTCPClientService and
 * setCB_from_Activity and forward its lifecycle through m_onResume, m_onPause, m_onStop and
 * m_onDestroy.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is per instance except the parameter values and states, which live in the shared
 * static GlobalParam.param array, so other screens reading indices 127..134 see what this panel
 * stores.
 */
public class WinDominatorSetPeriferyIn extends RelativeLayout {
    public final String TAG = "WinDominatorSetPeriferyIn";
    private TCPClientService mTCPClientService;

    /**
     * The index into this table is the parameter value: 0..7 show a label as is, and 100..107 show
     * the same eight labels with "(INV)" appended. The table length, 8, also sets the parameter
     * bounds and the range check in every display method.
     */
    public static final String[] AssignInStr={"НЕ ИСП.","УР.В КАН.Н1","УР.В КАН.Н2","УР.В КАН.Н3","УР.В КАН.Н4","ВНЕШН. БЛ.","ВНЕШН.ПРОМЫВ","ЗАП.ПРОМЫВКИ"};
    private LinearLayout    LL_Win_List;
    /**
     * Each row is built with an id from 127 to 134, which serves as the GlobalParam index and as
     * the id that callingBack matches on.
     */
    private BtnParamString btnParStrAggignIn1, btnParStrAggignIn2, btnParStrAggignIn3, btnParStrAggignIn4, btnParStrAggignIn5, btnParStrAggignIn6, btnParStrAggignIn7, btnParStrAggignIn8;
    BtnParamStringCallback ParamStringCB;

    /**
     * Read by TimerTick on every tick, so a change through setEnable shows or hides the list
     * within about 100 ms.
     */
    public boolean flIsEnabled;
    private Context mContext;
    private Timer timer;
    private Handler handler_tim;

    /**
     * Length in bytes of a full read reply. It is both the expected length queued by
     * SendReqAllParam and the test in ParsingAnswerServer that decides whether a reply carries
     * parameter data.
     */
    private static final int LEN_WAIT_READ = 27;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;

    /**
     * Set only through SetInterfaceCB. callingBackGoto calls it without a null check, so it must
     * be set before any row can send a goto event.
     */
    InterfaceWin callBackInterf;

    /**
     * Lets the hosting screen receive a window number when a row asks to move to another window.
     */
    public interface InterfaceWin {
        void cb_SetWin(int win);
    }

    /**
     * Construction does all setup: it inflates the layout, adds the rows, sets parameter bounds
     * and starts the 100 ms timer straight away.
     */
    public WinDominatorSetPeriferyIn(Context context) {
        super(context);
        mContext=context;
        this.initComponent();
    }

    private void initComponent() {
        // The layout is inflated into this view itself, so the later findViewById calls for
        // LL_Win_List and TV_Time resolve inside it.
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The id passed here ties the row to GlobalParam.param[127]. Rows 2..8 follow the same
        // pattern with ids 128..134.
        btnParStrAggignIn1 = new BtnParamString(mContext, 127, "Вход 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn2 = new BtnParamString(mContext, 128, "Вход 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn3 = new BtnParamString(mContext, 129, "Вход 3:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn4 = new BtnParamString(mContext, 130, "Вход 4:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn5 = new BtnParamString(mContext, 131, "Вход 5:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn6 = new BtnParamString(mContext, 132, "Вход 6:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn7 = new BtnParamString(mContext, 133, "Вход 7:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn8 = new BtnParamString(mContext, 134, "Вход 8:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAggignIn1);
        LL_Win_List.addView(btnParStrAggignIn2);
        LL_Win_List.addView(btnParStrAggignIn3);
        LL_Win_List.addView(btnParStrAggignIn4);
        LL_Win_List.addView(btnParStrAggignIn5);
        LL_Win_List.addView(btnParStrAggignIn6);
        LL_Win_List.addView(btnParStrAggignIn7);
        LL_Win_List.addView(btnParStrAggignIn8);

        // Hidden at the start. Only TimerTick makes the list visible, and only once both a station
        // connection and flIsEnabled are present.
        LL_Win_List.setVisibility(GONE);
        //-----------
        GlobalParam.param[127].SetValMin(0);       GlobalParam.param[127].SetValMax(AssignInStr.length);
        // Together with the line above, each of params 127..134 gets the bounds 0 and
        // AssignInStr.length, which is 8.
        GlobalParam.param[128].SetValMin(0);       GlobalParam.param[128].SetValMax(AssignInStr.length);
        GlobalParam.param[129].SetValMin(0);       GlobalParam.param[129].SetValMax(AssignInStr.length);
        GlobalParam.param[130].SetValMin(0);       GlobalParam.param[130].SetValMax(AssignInStr.length);
        GlobalParam.param[131].SetValMin(0);       GlobalParam.param[131].SetValMax(AssignInStr.length);
        GlobalParam.param[132].SetValMin(0);       GlobalParam.param[132].SetValMax(AssignInStr.length);
        GlobalParam.param[133].SetValMin(0);       GlobalParam.param[133].SetValMax(AssignInStr.length);
        GlobalParam.param[134].SetValMin(0);       GlobalParam.param[134].SetValMax(AssignInStr.length);

        //--- Запущу таймер ---
        handler_tim = new Handler()  {
            // Handler() with no arguments binds to the Looper of the thread that constructs the
            // panel, so TimerTick and its view changes run on that thread and not on the Timer
            // thread.
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        this.timer = new java.util.Timer();
        // First tick at once (delay 0), then every 100 ms, until m_onDestroy cancels the Timer.
        this.timer.schedule(new WinDominatorSetPeriferyIn.UpdateTimeTask(),  0, 100);

        // First paint. Each row shows the text, the spinner or "---", depending on the state its
        // param holds at this moment.
        RefreshStateParam();

        // Only created here. It reaches BtnParamString when setCB_from_Activity is called, so row
        // edits are not delivered before that call.
        ParamStringCB=new BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        // A static call on BtnParamString that hands over this panel's callback object. Without
        // it, callingBack here never receives edits.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //=========================================================================
    private void btnFinish() {
        // Stops each row's own timer. It is called from m_onStop, and the panel's 100 ms timer
        // keeps running until m_onDestroy.
        btnParStrAggignIn1.TimerCancel();
        btnParStrAggignIn2.TimerCancel();
        btnParStrAggignIn3.TimerCancel();
        btnParStrAggignIn4.TimerCancel();
        btnParStrAggignIn5.TimerCancel();
        btnParStrAggignIn6.TimerCancel();
        btnParStrAggignIn7.TimerCancel();
        btnParStrAggignIn8.TimerCancel();
    }

    //=== Отображение назначения входа 1====================================================================================================
    private void AssignIn1_disp(){
        // Three outcomes for input 1. With STATE_YES and a value of 0..7 or 100..107, it shows the
        // label. With STATE_RCV, it shows the spinner. Any other case shows "---", and that
        // includes STATE_YES with an out-of-range value such as 8 or 99, because the else branch
        // only checks for RCV.
        if(GlobalParam.param[127].GetState()==CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[127].GetVal()>=100){
                // Value minus 100 gives the table index. For example, 103 displays AssignInStr[3]
                // followed by "(INV)".
                btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()]);
            }
            btnParStrAggignIn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility(GONE);
            // Stops the endless spinner started in the RCV branch. Hiding the image alone would
            // leave the animation attached.
            btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[127].GetState()==CodeState.STATE_RCV){
                // INFINITE keeps the wait icon turning until a later repaint, after STATE_YES or
                // another state, clears it.
                btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim);
                btnParStrAggignIn1.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn1.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                // Shown for STATE_NO, for any other state, and for a confirmed value outside both
                // accepted ranges.
                btnParStrAggignIn1.getTVParamVal().setText("---");
                btnParStrAggignIn1.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn1.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 2====================================================================================================
    private void AssignIn2_disp(){
        // Same three-way display as input 1, applied to param 128 and its row.
        if(GlobalParam.param[128].GetState()==CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[128].GetVal()>=100){
                btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()]);
            }
            btnParStrAggignIn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[128].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim);
                btnParStrAggignIn2.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn2.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn2.getTVParamVal().setText("---");
                btnParStrAggignIn2.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn2.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 3====================================================================================================
    private void AssignIn3_disp(){
        // Same three-way display as input 1, applied to param 129.
        if(GlobalParam.param[129].GetState()==CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[129].GetVal()>=100){
                btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()]);
            }
            btnParStrAggignIn3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[129].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim);
                btnParStrAggignIn3.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn3.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn3.getTVParamVal().setText("---");
                btnParStrAggignIn3.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn3.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 4====================================================================================================
    private void AssignIn4_disp(){
        // Same three-way display as input 1, applied to param 130.
        if(GlobalParam.param[130].GetState()==CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[130].GetVal()>=100){
                btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()]);
            }
            btnParStrAggignIn4.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[130].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim);
                btnParStrAggignIn4.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn4.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn4.getTVParamVal().setText("---");
                btnParStrAggignIn4.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn4.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 5====================================================================================================
    private void AssignIn5_disp(){
        // Same three-way display as input 1, applied to param 131.
        if(GlobalParam.param[131].GetState()==CodeState.STATE_YES && (GlobalParam.param[131].GetVal() < AssignInStr.length || (GlobalParam.param[131].GetVal() >= 100 && GlobalParam.param[131].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[131].GetVal()>=100){
                btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()]);
            }
            btnParStrAggignIn5.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn5.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[131].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn5.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn5.getIVParamVal_wait().startAnimation(btnParStrAggignIn5.anim);
                btnParStrAggignIn5.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn5.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn5.getTVParamVal().setText("---");
                btnParStrAggignIn5.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn5.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 6====================================================================================================
    private void AssignIn6_disp(){
        // Same three-way display as input 1, applied to param 132.
        if(GlobalParam.param[132].GetState()==CodeState.STATE_YES && (GlobalParam.param[132].GetVal() < AssignInStr.length || (GlobalParam.param[132].GetVal() >= 100 && GlobalParam.param[132].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[132].GetVal()>=100){
                btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()]);
            }
            btnParStrAggignIn6.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn6.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[132].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn6.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn6.getIVParamVal_wait().startAnimation(btnParStrAggignIn6.anim);
                btnParStrAggignIn6.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn6.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn6.getTVParamVal().setText("---");
                btnParStrAggignIn6.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn6.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 7====================================================================================================
    private void AssignIn7_disp(){
        // Same three-way display as input 1, applied to param 133.
        if(GlobalParam.param[133].GetState()==CodeState.STATE_YES && (GlobalParam.param[133].GetVal() < AssignInStr.length || (GlobalParam.param[133].GetVal() >= 100 && GlobalParam.param[133].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[133].GetVal()>=100){
                btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()]);
            }
            btnParStrAggignIn7.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn7.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[133].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn7.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn7.getIVParamVal_wait().startAnimation(btnParStrAggignIn7.anim);
                btnParStrAggignIn7.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn7.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn7.getTVParamVal().setText("---");
                btnParStrAggignIn7.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn7.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=== Отображение назначения входа 8====================================================================================================
    private void AssignIn8_disp(){
        // Same three-way display as input 1, applied to param 134.
        if(GlobalParam.param[134].GetState()==CodeState.STATE_YES && (GlobalParam.param[134].GetVal() < AssignInStr.length || (GlobalParam.param[134].GetVal() >= 100 && GlobalParam.param[134].GetVal() < 100 + AssignInStr.length))) {
            if(GlobalParam.param[134].GetVal()>=100){
                btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()-100]+"(INV)");
            }else {
                btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()]);
            }
            btnParStrAggignIn8.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn8.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
        }else {
            if(GlobalParam.param[134].GetState()==CodeState.STATE_RCV){
                btnParStrAggignIn8.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignIn8.getIVParamVal_wait().startAnimation(btnParStrAggignIn8.anim);
                btnParStrAggignIn8.getTVParamVal().setVisibility(GONE);
                btnParStrAggignIn8.getIVParamVal_wait().setVisibility(VISIBLE);
            }
            else {
                btnParStrAggignIn8.getTVParamVal().setText("---");
                btnParStrAggignIn8.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignIn8.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Repaints all eight rows in order from the current GlobalParam states and values. Each call
     * is skipped if its row reference is null.
     */
    private void RefreshStateParam() {
        if (null != btnParStrAggignIn1)       AssignIn1_disp();
        if (null != btnParStrAggignIn2)       AssignIn2_disp();
        if (null != btnParStrAggignIn3)       AssignIn3_disp();
        if (null != btnParStrAggignIn4)       AssignIn4_disp();
        if (null != btnParStrAggignIn5)       AssignIn5_disp();
        if (null != btnParStrAggignIn6)       AssignIn6_disp();
        if (null != btnParStrAggignIn7)       AssignIn7_disp();
        if (null != btnParStrAggignIn8)       AssignIn8_disp();
    }

    /**
     * Takes a reply as an ASCII string. It checks, in order: a minimum length, the CRC, and an
     * exact match with the expected byte count len_wait. If any check fails, it returns without
     * touching any state or view.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Rejects strings shorter than 8 characters before conversion, so the indexing at
        // mess_len-2 and mess_len-1 below has bytes to read.
        if (mess.length()<8) return;

        byte[] rx_mess=MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC16 covers every byte except the last two. The low byte must sit at mess_len-2 and
        // the high byte at mess_len-1. For a 27-byte reply, that means bytes 0..24 are summed and
        // bytes 25 and 26 are compared.
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if( (byte)((crc >> 8) & 0xFF)!=rx_mess[mess_len-1] )  return;
        if( (byte)(crc & 0xFF)!=rx_mess[mess_len-2] )  return;

        // len_wait is the length expected by the caller. The requests here queue 27 for reads and
        // 8 for save acknowledgements, so a valid reply of the wrong kind is dropped.
        if(len_wait!=rx_mess.length) return;

        // Only a reply that passes the CRC and length checks marks the station as connected, and
        // TimerTick reads that when choosing list visibility.
        if(mTCPClientService!=null)  mTCPClientService.SetClientIsConnectedToStation();
        // Only a 27-byte read reply carries data. An 8-byte save acknowledgement goes straight to
        // confirmation.
        if(LEN_WAIT_READ==rx_mess.length){
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];
            TextView TV_Time=(TextView)findViewById(R.id.TV_Time);
            // Shows bytes 5, 4 and 3 in that order, joined by colons.
            TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+ MyConvert.ConvByteToStr(rx_mess[3]) );
            // Each input's value is built from a zero high byte and one received byte: bytes
            // 17..24 hold inputs 1..8.
            GlobalParam.param[127].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[17]) );
            GlobalParam.param[128].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[18]) );
            GlobalParam.param[129].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[19]) );
            GlobalParam.param[130].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[20]) );
            GlobalParam.param[131].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[21]) );
            GlobalParam.param[132].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[22]) );
            GlobalParam.param[133].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[23]) );
            GlobalParam.param[134].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[24]) );
        }
        // mTCPClientService must be set by this point, because these calls are not guarded against
        // null.
        mTCPClientService.setConfirm();
        // After a save, the delay flag is set. The first reply that follows then only clears the
        // flag and leaves states alone, so the edited row keeps its spinner. The reply after that
        // marks every param YES and repaints.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else{
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    // Запрос всех параметров
    private void SendReqAllParam() {
        // Builds a request with code 0x1e for CodeDevice.DEV_CURRENT. It is queued only while
        // connected, with 27 as the reply length, so the reply takes the decoding branch of
        // ParsingAnswerServer.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x1e);
        if (null != mTCPClientService)
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    //===    Сохранить параметр   ===================================================
    private void SendReqSaveParam(int addr_elem, int data) {
        // addr_elem comes from callingBack as 300..307. The acknowledgement is expected to be 8
        // bytes long.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0x00, addr_elem, data);
        if (null != mTCPClientService) {
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
            // Set whenever the service exists, even if the request was not queued because there
            // was no connection.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter RCV and repaints, so all rows show the spinner until a confirmed reply
     * marks them YES.
     */
    public void m_onResume() {
        if(mTCPClientService!=null)  mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    /**
     * Stops only the row timers. The panel's 100 ms timer is left running.
     */
    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // Ends the 100 ms ticks for good. A cancelled java.util.Timer cannot accept new tasks, so
        // list visibility stops updating after this call.
        timer.cancel();
    }

    //=== Этот код будет вызываться каждые 100ms =================================
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer's background thread and only posts an empty message. All view work
         * stays on the Handler's thread.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    // timer
    private void TimerTick() {
        // With no service set, the list keeps its current visibility, which is GONE from
        // construction.
        if(mTCPClientService!=null){
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            }else{
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    //---------------------------------------------------
    public void m_SendToParse(String data, int len_wait) { ParsingAnswerServer(data, len_wait); }
    public void m_Finish() {
        // Marks every parameter NO, so the next repaint shows "---" on all rows.
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn() {
    }
    public void m_SendMainFrame() {
        // Entry point the host calls to poll all eight assignments.
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        // Takes effect at the next timer tick, not immediately.
        this.flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService m_TCPClientService) {
        // Needed before any request can be queued. The parsing path also relies on it after the
        // checks pass.
        this.mTCPClientService=m_TCPClientService;
    }

    /**
     * Must be called before a row's goto event arrives, or callingBackGoto dereferences null.
     */
    public void SetInterfaceCB(InterfaceWin callback){
        callBackInterf=callback;
    }

    //--- для приема сообщений из BtnParamString ---------------------
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            // Maps row id to element address as 300 + (id - 127). For example, id 130 saves to
            // 303. It then marks that param RCV and repaints. Ids outside 127..134 are ignored.
            if(id==127) {
                SendReqSaveParam(300, val);
                GlobalParam.param[127].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn1_disp();
            }else if(id==128) {
                SendReqSaveParam(301, val);
                GlobalParam.param[128].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn2_disp();
            }else if(id==129) {
                SendReqSaveParam(302, val);
                GlobalParam.param[129].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn3_disp();
            }else if(id==130) {
                SendReqSaveParam(303, val);
                GlobalParam.param[130].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn4_disp();
            }else if(id==131) {
                SendReqSaveParam(304, val);
                GlobalParam.param[131].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn5_disp();
            }else if(id==132) {
                SendReqSaveParam(305, val);
                GlobalParam.param[132].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn6_disp();
            }else if(id==133) {
                SendReqSaveParam(306, val);
                GlobalParam.param[133].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn7_disp();
            }else if(id==134) {
                SendReqSaveParam(307, val);
                GlobalParam.param[134].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn8_disp();
            }
        }

        @Override
        public void callingBackString(int id, String text) {    }

        @Override
        public void callingBackCommand(int id, int comm) {
        }

        @Override
        public void callingBackGoto(int id) {
            // Forwards the row's id unchanged to the host as the window number.
            callBackInterf.cb_SetWin(id);
        }
    }   //---------------------------------------------------
}
