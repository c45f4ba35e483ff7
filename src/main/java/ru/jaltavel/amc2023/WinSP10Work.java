/*
 * Shows the working state of a remote station as one scrolling list: alarm rows, temperature, pH,
 * copper, silver and load rows, and a status string above them. Answers come in as strings through
 * m_SendToParse. ParsingAnswerServer checks each answer, copies its fields into the shared
 * GlobalParam.param table and sets which alarm rows are visible. The *_disp methods then draw each
 * value row according to the state of its table entry. Edits reported through
 * BtnParamStringCallback are sent as save requests through TCPClientService, and the edited row
 * waits in STATE_RCV. A 100 ms timer hides the whole list while the station is disconnected or the
 * window is disabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every parameter value and its state live in the static GlobalParam.param table, indexed by
 * number. This view uses indices 0, 1, 8, 9, 10, 11, 14, 16 and 21, and keeps only widgets and a
 * few flags of its own.
 */
public class WinSP10Work extends RelativeLayout
{
    /**
     * Byte length of a full status answer. SendReqAllParam asks for this length, and the parser
     * reads fields only from answers of exactly this length, so it must match the frame the
     * station sends.
     */
    private static final int LEN_WAIT_READ = 63;
    private static final int k = -5;
    private static final int m = -8;
    /**
     * Handed unchanged to StatusString.StatusStringSP10. Nothing in this class assigns it, so that
     * call always receives 0.
     */
    private static int disinf_mode = 0;

    /**
     * Created as the last step of initComponent and passed on by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;


    private StatusString mStatusString;
    private LinearLayout LL_Win_List;
    private BtnParamString btnParStr_alarm_ext;
    private BtnParamString btnParStr_alarm_potok;
    private BtnParamString btnParStr_alarm_filter;
    private BtnParamString btnParStr_alarm_kran_blocked;
    private BtnParamString btnParStr_alarm_level_pH;
    private BtnParamString btnParStr_alarm_grease_Cu;
    private BtnParamString btnParStr_alarm_grease_Ag;
    private BtnParamString btnParStr_al_sens_pH;
    private BtnParamString btnParStr_T_main;
    private BtnParamString btnParStr_pH_main;
    private BtnParamString btnParStr_Cu_main;
    private BtnParamString btnParStr_Ag_main;
    private BtnParamString btnParStr_load_main;


    private Handler handler_tim;
    private Timer timer;

    private Context mContext;
    /**
     * Set through SetInterfaceCB. callingBackGoto calls it directly, so it must be set before any
     * row asks to switch windows.
     */
    InterfaceWin callBackInterf;
    private TCPClientService mTCPClientService;

    /**
     * TimerTick reads this together with the service's station-connected flag; the list is visible
     * only while both are true.
     */
    public boolean flIsEnabled = false;
    public final String TAG = "WinSP10Work";

    private int check_pos;
    /**
     * Set from bit 0x01 of flags1 on each status frame. A non-zero value makes the pH value and
     * setpoint rows show the without_sensor text instead of numbers.
     */
    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();

    public WinSP10Work(Context context)
    {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Builds all thirteen rows and adds them to LL_Win_List, the eight alarm rows first, so alarms
     * sit above the value rows. It then hides the list, starts the timer and draws the rows once.
     * The rows must exist before RefreshStateParam runs, and win_list must be inflated first so
     * the findViewById calls can find LL_Status and LL_Win_List.
     */
    private void initComponent()
    {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);
        flIsEnabled = false;
        mStatusString = new StatusString(mContext, 4);
        LinearLayout LL_Status = findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        // Alarm rows carry only a label; ParsingAnswerServer switches their visibility from the
        // flag bytes of each status frame.
        btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        // No flag bit tested in ParsingAnswerServer touches this row, so it keeps the GONE state
        // set below.
        btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_kran_blocked = new BtnParamString(mContext, mContext.getString(R.string.AlarmKranIsBlocked), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_grease_Cu = new BtnParamString(mContext, mContext.getString(R.string.AlarmCuGrease), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_grease_Ag = new BtnParamString(mContext, mContext.getString(R.string.AlarmAgGrease), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);

        // The numbers 1, 9 and 21 passed here equal the indices that callingBack handles, and the
        // GlobalParam entries that T_ust_disp, pH_ust_disp and PoolLoad_disp draw.
        btnParStr_T_main = new BtnParamString(mContext, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T);
        btnParStr_pH_main = new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);
        btnParStr_Cu_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_CU);
        btnParStr_Ag_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_AG);
        btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPool);

        // Every alarm row starts hidden; a status frame with the matching bit set shows it.
        btnParStr_alarm_ext.setVisibility(View.GONE);
        btnParStr_alarm_potok.setVisibility(View.GONE);
        btnParStr_alarm_filter.setVisibility(View.GONE);
        btnParStr_alarm_kran_blocked.setVisibility(View.GONE);
        btnParStr_alarm_level_pH.setVisibility(View.GONE);
        btnParStr_alarm_grease_Cu.setVisibility(View.GONE);
        btnParStr_alarm_grease_Ag.setVisibility(View.GONE);
        btnParStr_al_sens_pH.setVisibility(View.GONE);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStr_alarm_ext);
        LL_Win_List.addView(btnParStr_alarm_potok);
        LL_Win_List.addView(btnParStr_alarm_filter);
        LL_Win_List.addView(btnParStr_alarm_kran_blocked);
        LL_Win_List.addView(btnParStr_alarm_level_pH);
        LL_Win_List.addView(btnParStr_alarm_grease_Cu);
        LL_Win_List.addView(btnParStr_alarm_grease_Ag);
        LL_Win_List.addView(btnParStr_al_sens_pH);

        LL_Win_List.addView(btnParStr_T_main);
        LL_Win_List.addView(btnParStr_pH_main);
        LL_Win_List.addView(btnParStr_Cu_main);
        LL_Win_List.addView(btnParStr_Ag_main);
        LL_Win_List.addView(btnParStr_load_main);

        // The list stays hidden until TimerTick finds the station connected and flIsEnabled true.
        LL_Win_List.setVisibility(View.GONE);

//----------- Границы значения "Нагрузки" по размеру списка LoadPool --------------------------------------------
        GlobalParam.param[21].SetValMin(0);
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length);

        // Handler() binds to the Looper of the thread running initComponent. TimerTick changes
        // views, so it runs on that thread rather than on the Timer's background thread.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                WinSP10Work.this.TimerTick();
            }
        };

        timer = new Timer();
        // The first tick runs at once and then every 100 ms; each tick only posts a message to
        // handler_tim.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws the rows from whatever states GlobalParam already holds, before any answer has
        // arrived.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Runs on the Timer thread and only posts an empty message, so no view is touched from that
     * thread.
     */
    class UpdateTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Receives events from the rows. Only window-switch requests and value edits for indices 1, 9
     * and 21 have any effect; command and string events are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        @Override
        public void callingBackGoto(int id)
        {
            // Passes the row's target window number on to the host's callBackInterf.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd)
        {

        }

        @Override
        public void callingBackString(int id, String str)
        {

        }

        @Override
        public void callingBack(int id, int val)
        {
            // For each handled id, the new value goes to the station under that parameter's
            // address, and the parameter is marked STATE_RCV so its row spins. Example: id 9 with
            // val 700 sends address 20 with data 700. The pH setpoint spinner then runs until a
            // later answer sets all states back to STATE_YES. Any other id is dropped.
            if(id == 1)
            {
                SendReqSaveParam(790, val);

                GlobalParam.param[1].SetState(CodeState.STATE_RCV);
                RefreshStateParam();

                T_val_disp();
            }
            else
            if(id == 9)
            {
                SendReqSaveParam(20, val);

                GlobalParam.param[9].SetState(CodeState.STATE_RCV);
                RefreshStateParam();

                pH_val_disp();
            }
            else
            if(id == 21)
            {
                SendReqSaveParam(3250, val);

                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();

                PoolLoad_disp();
            }
        }
    }

//-----------------------------------------------------Отображение текущей температуры--------------------------------------
    private void T_val_disp()
    {
        // Each *_disp method follows the same three-way rule on its GlobalParam entry. STATE_YES
        // shows the value text and stops the spinner; STATE_RCV hides the text and spins the wait
        // image; any other state shows a dash placeholder. Param 0 is filled from bytes 52 and 53
        // of a status frame.
        if(GlobalParam.param[0].GetState() == CodeState.STATE_YES)
        {
            btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
            btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
        else if(GlobalParam.param[0].GetState() == CodeState.STATE_RCV)
        {
            // The repeat count is set before the animation starts, so the spinner keeps turning
            // until a later call takes the YES or placeholder branch and clears it.
            btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);

            btnParStr_T_main.TV_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_T_main.TV_T_val.setText("--.-");
            btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение заданной температуры--------------------------------------
    private void T_ust_disp()
    {
        // Param 1 is the value that callingBack id 1 edits. Its limits come from bytes 24 to 27 of
        // a status frame. It uses the smaller animation.
        if(GlobalParam.param[1].GetState() == CodeState.STATE_YES)
        {
            btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
            btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
        else if(GlobalParam.param[1].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);

            btnParStr_T_main.TV_T_ust.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_T_main.TV_T_ust.setText("--.-");
            btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение текущей рН--------------------------------------
    private void pH_val_disp()
    {
        // The value is shown only when the state is YES and the value is below 1000. A YES state
        // with 1000 or more fails this test and also the RCV test, so it falls to the placeholder.
        // Example: state YES with value 1200 shows "-.-".
        if(GlobalParam.param[8].GetState() == CodeState.STATE_YES &&
                GlobalParam.param[8].GetVal() < 1000)
        {
            // A non-zero pH_sensor keeps the row visible but replaces the number with the
            // without_sensor text.
            if(pH_sensor == 0)
            {
                btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
            }
            else
            {
                btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
            }
            btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
        else if(GlobalParam.param[8].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);

            btnParStr_pH_main.TV_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_val.setText("-.-");
            btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение уставки рН--------------------------------------
    private void pH_ust_disp()
    {
        // Param 9 is the setpoint edited through callingBack id 9. It also honours pH_sensor, but
        // it has no upper-value test like the one on param 8.
        if(GlobalParam.param[9].GetState() == CodeState.STATE_YES)
        {
            if(pH_sensor == 0)
            {
                btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
            }
            else
            {
                btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
            }
            btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
        else if(GlobalParam.param[9].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);

            btnParStr_pH_main.TV_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_ust.setText("-.-");
            btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение орп_норм рН--------------------------------------
    private void pH_norm_disp()
    {
        // Param 10 holds bytes 46 and 47 after conversion by ConvMyFloatToDWordAccuracy.
        if(GlobalParam.param[10].GetState() == CodeState.STATE_YES)
        {
            btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
            btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
        else if(GlobalParam.param[10].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);

            btnParStr_pH_main.TV_pH_norm.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_norm.setText("---.-");
            btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение орп_сегодн рН--------------------------------------
    private void pH_today_disp()
    {
        // Param 11 holds bytes 58 and 59, converted the same way as param 10.
        if(GlobalParam.param[11].GetState() == CodeState.STATE_YES)
        {
            btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
            btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
        else if(GlobalParam.param[11].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);

            btnParStr_pH_main.TV_pH_today.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_today.setText("---.-");
            btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение нормы_меди--------------------------------------
    private void Cu_norm_disp()
    {
        // Param 14 is filled from bytes 48 and 49 of a status frame.
        if(GlobalParam.param[14].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Cu_main.TV_Cu_norm.setText(GlobalParam.param[14].GetValStr());
            btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.VISIBLE);
            btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.GONE);
            btnParStr_Cu_main.IV_wait_Cu_norm.clearAnimation();
        }
        else if(GlobalParam.param[14].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Cu_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cu_main.IV_wait_Cu_norm.startAnimation(btnParStr_Cu_main.anim_small);

            btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.GONE);
            btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_Cu_main.TV_Cu_norm.setText("---.-");
            btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.VISIBLE);
            btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.GONE);
            btnParStr_Cu_main.IV_wait_Cu_norm.clearAnimation();
        }
    }

//-----------------------------------------------------Отображение нормы_серебра--------------------------------------
    private void Ag_norm_disp()
    {
        // Param 16 is filled from bytes 50 and 51 of a status frame.
        if(GlobalParam.param[16].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Ag_main.TV_Ag_norm.setText(GlobalParam.param[16].GetValStr());
            btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.VISIBLE);
            btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.GONE);
            btnParStr_Ag_main.IV_wait_Ag_norm.clearAnimation();
        }
        else if(GlobalParam.param[16].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Ag_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Ag_main.IV_wait_Ag_norm.startAnimation(btnParStr_Ag_main.anim_small);

            btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.GONE);
            btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_Ag_main.TV_Ag_norm.setText("---.-");
            btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.VISIBLE);
            btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.GONE);
            btnParStr_Ag_main.IV_wait_Ag_norm.clearAnimation();
        }
    }


    //-----------------------------------------------------Отображение нагрузки--------------------------------------
    private void PoolLoad_disp()
    {
        // In STATE_YES the value is used as an index into GlobalParam.LoadPool, and that entry's
        // text is shown. ParsingAnswerServer stores only indices from 0 to LoadPool.length - 1.
        // The last branch sets no text, so the row keeps the text it last showed.
        if(GlobalParam.param[21].GetState() == CodeState.STATE_YES)
        {
            btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();

        }
        else if(GlobalParam.param[21].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);

            btnParStr_load_main.TV_Load.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
    }

//------------------------------------------------RefreshStateParam---------------------------------------------------
    private void RefreshStateParam()
    {
        // Redraws every value row from GlobalParam. Each call is guarded by a null check on the
        // row it draws.
        if(btnParStr_T_main != null)        T_val_disp();
        if(btnParStr_T_main != null)        T_ust_disp();

        if(btnParStr_pH_main != null)        pH_val_disp();
        if(btnParStr_pH_main != null)        pH_ust_disp();
        if(btnParStr_pH_main != null)        pH_norm_disp();
        if(btnParStr_pH_main != null)        pH_today_disp();

        if(btnParStr_Cu_main != null)        Cu_norm_disp();
        if(btnParStr_Ag_main != null)        Ag_norm_disp();

        if(btnParStr_load_main != null)    PoolLoad_disp();
    }

//-----------------------------------------------Разбор пришедшего ответа  --------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Strings under 8 characters are dropped before any byte conversion or CRC indexing.
        if(mess.length() < 8)
        {
            return; // ошибочный буфер
        }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;

        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);   // crc считаем без 2 последних байт

        byte hi_crc = (byte) ((crc >> 8) & 0x00ff);
        byte lo_crc = (byte) (crc & 0x00ff);

        // The last two bytes carry the CRC, low byte first. Example: a computed CRC of 0x1234 must
        // arrive as 0x34 in the second-to-last byte and 0x12 in the last.
        if((hi_crc != rx_mess[mess_len - 1]) || (lo_crc != rx_mess[mess_len - 2]))
        {
            return; // ошибочный буфер
        }

        // The length must equal what the caller expects. The send methods queue requests expecting
        // 8 bytes for a save and LEN_WAIT_READ bytes for a status read.
        if(len_wait != rx_mess.length)
        {
            return; // ошибочный буфер
        }

        {
            if (mTCPClientService != null)
            {
                // Any answer that passes the checks marks the station connected, and TimerTick
                // relies on that flag to show the list.
                mTCPClientService.SetClientIsConnectedToStation();
            }

            // Only a full status frame carries data. An 8-byte save answer skips this block and
            // goes straight to the confirmation below.
            if(LEN_WAIT_READ == rx_mess.length)
            {
                TextView TV_Time = findViewById(R.id.TV_Time);
                // The time is shown as byte 5, byte 4 and byte 3 joined with colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                // Flag bytes sit at offsets 10 to 15; flags7 has no source in this frame and is
                // passed as 0. The alarm rows follow these bits: flags3 0x01, 0x10 and 0x40;
                // flags4 0x01, 0x02 and 0x04; flags6 0x40. A row is shown while its bit is set and
                // hidden otherwise.
                byte flags1 = rx_mess[10];
                byte flags2 = rx_mess[11];
                byte flags3 = rx_mess[12];
                byte flags4 = rx_mess[13];
                byte flags5 = rx_mess[14];
                byte flags6 = rx_mess[15];
                byte flags7 = 0;

                // Values are read as two-byte pairs with ConvByteToInt. Params 9 and 1 also take
                // their minimum and maximum from bytes 20 to 23 and 24 to 27.
                GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
                GlobalParam.param[9].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
                GlobalParam.param[9].SetValMin(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
                GlobalParam.param[9].SetValMax(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]));
                GlobalParam.param[10].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47])));
                GlobalParam.param[11].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[58], rx_mess[59])));

                GlobalParam.param[0].SetVal(MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53]));
                GlobalParam.param[1].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
                GlobalParam.param[1].SetValMin(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
                GlobalParam.param[1].SetValMax(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));

                GlobalParam.param[14].SetVal(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49]));
                GlobalParam.param[16].SetVal(MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51]));

                // Byte 60 is a signed Java byte, so raw values above 127 are negative and fall to
                // the else branch. Example: with four LoadPool entries, 3 is stored as 3, while 4
                // or 0x80 store 0.
                if(rx_mess[60] <= GlobalParam.LoadPool.length - 1 && rx_mess[60] >= 0)
                {
                    GlobalParam.param[21].SetVal((int) rx_mess[60]);
                }
                else
                {
                    GlobalParam.param[21].SetVal(0);
                }
        //-------------------------------------------------------------------------------------------------------
                if((flags3 & 0x01) != 0)
                {
                    btnParStr_alarm_ext.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_alarm_ext.setVisibility(View.GONE);
                }

                if((flags3 & 0x10) != 0)
                {
                    btnParStr_alarm_filter.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_alarm_filter.setVisibility(View.GONE);
                }

                if((flags3 & 0x40) != 0)
                {
                    btnParStr_alarm_kran_blocked.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_alarm_kran_blocked.setVisibility(View.GONE);
                }
        //-----------------------------------------------------------------------------------------------------------
                if((flags4 & 0x01) != 0)
                {
                    btnParStr_alarm_level_pH.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_alarm_level_pH.setVisibility(View.GONE);
                }
        //-----------------------------------------------------------------------------------------------------------
                if((flags4 & 0x02) != 0)
                {
                    btnParStr_alarm_grease_Cu.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_alarm_grease_Cu.setVisibility(View.GONE);
                }
        //-----------------------------------------------------------------------------------------------------------
                if((flags4 & 0x04) != 0)
                {
                    btnParStr_alarm_grease_Ag.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_alarm_grease_Ag.setVisibility(View.GONE);
                }
        //-----------------------------------------------------------------------------------------------------------
                if((flags6 & 0x40) != 0)
                {
                    btnParStr_al_sens_pH.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnParStr_al_sens_pH.setVisibility(View.GONE);
                }

        //----------------------------BIT_AL_PROBE_pH----------------------------------------------
                if((flags1 & 0x01) != 0)
                {
                    pH_sensor = 1;
                }
                else
                {
                    pH_sensor = 0;
                }
        //-------------------------mStatusString-----------------------------------------------
                StatusString.StatusStringSP10(mStatusString, flags1, flags2, flags3, flags4, flags5, flags6, flags7, disinf_mode);

            }

            // Confirms that the queued request was answered. This runs for both save answers and
            // status answers.
            mTCPClientService.setConfirm();

            // SendReqSaveParam sets the delay flag, so the first valid answer after a save only
            // clears it and the rows stay in STATE_RCV. The answer after that marks every
            // parameter STATE_YES and redraws with the values the frame brought.
            if (!mTCPClientService.isFlDelayRefreshStatus())
            {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }
            else
            {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

//--------------------------------------------Отправлям запрос на свойства параметров--------------------------
    private void SendReqAllParam()
    {
        // Builds the status read request and queues it with 3 attempts, the two pause values, and
        // an expected answer length of LEN_WAIT_READ. Nothing is queued while the service is
        // missing or disconnected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
        int counter = 3;
        int dlya_postrocheniy_pause_send = 20;
        int dlya_postrocheniy_pause_rcv = 5;

        if (mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, counter, dlya_postrocheniy_pause_send, dlya_postrocheniy_pause_rcv, LEN_WAIT_READ);
        }
    }

//---------------------------------------------------SendReqSaveParam----------------------------------------
    private void SendReqSaveParam(int addr_elem, int data)
    {
        // The address and the data go into a write request. It is queued with 5 attempts and an
        // expected answer length of 8 bytes.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        // Отправляем запрос на сохранение нового значения
        int counter = 5;
        int dlya_postrocheniy_pause_send = 20;
        int dlya_postrocheniy_pause_rcv = 5;

        if (mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, counter, dlya_postrocheniy_pause_send, dlya_postrocheniy_pause_rcv, 8);
            // This is set even when the service is disconnected, so the next valid answer only
            // clears the flag instead of marking all parameters STATE_YES.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

//------------------------------------------СОБЫТИЯ------------------------------------------------------
    public void m_onResume()
    {
        // On resume the service resumes resending. Every parameter is set to STATE_RCV, so all
        // rows spin until an answer marks them STATE_YES again, and the status string is reset.
        if (mTCPClientService != null)
        {
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

        if(mStatusString != null)
        {
            mStatusString.resetState();
        }
    }

    public void m_onPause()
    {
        // Only the service's resending is paused; the window timer keeps ticking and still toggles
        // the list.
        if (mTCPClientService != null)
        {
            mTCPClientService.ResendPause();
        }
    }

    /**
     * Stopping cancels the row timers but not this window's own timer; m_onDestroy cancels that.
     */
    public void m_onStop()
    {
        btnFinish();
    }

    public void m_onDestroy()
    {
        // After Timer.cancel, TimerTick no longer runs and this Timer cannot be scheduled again;
        // only a new WinSP10Work starts ticking anew.
        timer.cancel();
    }

    /**
     * Cancels the timer inside each of the thirteen rows; this window's own timer is left running.
     */
    private void btnFinish()
    {
        btnParStr_alarm_ext.TimerCancel();
        btnParStr_alarm_potok.TimerCancel();
        btnParStr_alarm_filter.TimerCancel();
        btnParStr_alarm_kran_blocked.TimerCancel();
        btnParStr_alarm_level_pH.TimerCancel();
        btnParStr_alarm_grease_Cu.TimerCancel();
        btnParStr_alarm_grease_Ag.TimerCancel();
        btnParStr_al_sens_pH.TimerCancel();

        btnParStr_T_main.TimerCancel();
        btnParStr_pH_main.TimerCancel();
        btnParStr_Cu_main.TimerCancel();
        btnParStr_Ag_main.TimerCancel();
        btnParStr_load_main.TimerCancel();
    }

    private void TimerTick()
    {
        // With no service set, the list keeps its current visibility, which is GONE from
        // initComponent.
        if (mTCPClientService != null)
        {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else
            {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    public void m_SendToParse(String mess, int len_wait)
    {
        // Entry point for answers. The caller supplies the answer length it expected for the
        // request being answered, and only LEN_WAIT_READ selects the status branch.
        ParsingAnswerServer(mess, len_wait);
    }

    public void m_Finish()
    {
        // Marks every parameter STATE_NO without redrawing. Rows other than load show their dash
        // placeholders at the next RefreshStateParam.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {

    }

    public void m_SendMainFrame()
    {
        // Queues a status read whose answer, LEN_WAIT_READ bytes long, fills the rows when it
        // passes through the parser.
        SendReqAllParam();
    }
//------------------------------------------------------------------------------------------------------------------

    public void setEnable(boolean fl)
    {
        // Takes effect at the next timer tick, at most about 100 ms later.
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService iclient)
    {
        // Until this is set, SendReqAllParam and SendReqSaveParam queue nothing, and TimerTick
        // leaves the list as it is.
        mTCPClientService = iclient;
    }

    public interface InterfaceWin
    {
        void cb_SetWin(int new_win_num);
    }

    public void SetInterfaceCB(WinSP10Work.InterfaceWin callback)
    {
        this.callBackInterf = callback;
    }

    public void setCB_from_Activity()
    {
        // ParamStringCB already exists once the constructor has returned, so this can be called
        // any time after construction.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
}
