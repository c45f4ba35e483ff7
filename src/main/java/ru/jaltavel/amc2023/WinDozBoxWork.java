/*
 * Shows a dosing box's live state as an Android view, with one status line, eleven alarm rows and
 * eight parameter rows. The TCP client hands answers to m_SendToParse. Each answer is checked for
 * length and CRC; a full 71-byte read is decoded into the shared GlobalParam.param slots, the
 * alarm bits and the row visibility, and then RefreshStateParam redraws every row from each slot's
 * state. Edits made on a row come back through BtnParamStringCallback, which queues a write and
 * marks that slot as pending. A 100 ms timer shows the row list only while the station link is up
 * and the view is enabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must call setTCPClientService, setCB_from_Activity and SetInterfaceCB after
 * construction. The lifecycle hooks m_onResume, m_onPause, m_onStop and m_onDestroy must be
 * forwarded here, because the view does not observe the activity itself.
 */
public class WinDozBoxWork extends RelativeLayout
{
	private static final int k = -5;
	private static final int m = -8;

    /**
     * Status line built in initComponent and placed in LL_Status. Each full read rebuilds it from
     * the seven status bytes and the disinfection mode.
     */
    private StatusString mStatusString;
    public final String TAG = "WinDozBoxWork";

    /**
     * Sensor flags taken from status1 bits 0x01, 0x04 and 0x10 on every full read. A value of 1
     * makes the matching measured and set-point fields show the without_sensor text instead of the
     * number.
     */
    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;

    /**
     * Byte length of a complete "read all" answer. SendReqAllParam passes it when queuing the
     * request, and ParsingAnswerServer decodes fields only from packets of exactly this length.
     */
    private static final int LEN_WAIT_READ = 71;

    /**
     * Callback object handed to BtnParamString.BtnParamStringCBInit by setCB_from_Activity. It
     * stays null until initComponent finishes, so registration only works after construction.
     */
    BtnParamStringCallback ParamStringCB;

    private BtnParamString btnParStr_T_main;
    private BtnParamString btnParStr_pH_main;
    private BtnParamString btnParStr_Cl_main;
    private BtnParamString btnParStr_Rx_main;
    private BtnParamString btnParStr_o2_main;
    private BtnParamString btnParStr_Floc_main;
    private BtnParamString btnParStr_Alg_main;
    private BtnParamString btnParStr_load_main;
    /**
     * Alarm rows. They start hidden and are shown or hidden on each full read according to single
     * bits in status3, status4 and status7.
     */
    private BtnParamString btnParStr_alarm_ext;
    private BtnParamString btnParStr_alarm_potok;
    private BtnParamString btnParStr_alarm_filter;
    private BtnParamString btnParStr_alarm_level_pH;
    private BtnParamString btnParStr_alarm_level_Cl;
    private BtnParamString btnParStr_alarm_level_o2;
    private BtnParamString btnParStr_alarm_level_Alg;
    private BtnParamString btnParStr_alarm_level_Floc;
    private BtnParamString btnParStr_al_sens_pH;
    private BtnParamString btnParStr_al_sens_Cl;
    private BtnParamString btnParStr_al_sens_Rx;


    /**
     * Disinfection mode from byte 67 of the last full read. It is static, so every instance of
     * this view shares the last value written by any of them.
     */
    private static int disinf_mode=0;
	
	private int check_pos;
	
	private ArrayList<CheckBox> check_box_list = new ArrayList<CheckBox>(); 

    /**
     * Client that owns the connection and the resend queue. Most paths check it for null, so until
     * setTCPClientService is called, requests are not sent and the timer leaves the list
     * visibility untouched.
     */
    private TCPClientService mTCPClientService;

    /**
     * Handler built on the thread that constructs the view. The Timer thread only posts empty
     * messages to it, so TimerTick and its view changes run on that thread rather than on the
     * Timer's background thread.
     */
    private Handler handler_tim;

    private Timer timer;

    private LinearLayout LL_Win_List;

    private Context mContext;

    /**
     * Set through setEnable. TimerTick shows the row list only while this is true and the client
     * reports a live station link.
     */
    public boolean flIsEnabled;

    /**
     * Stores the context before initComponent runs, because every row and the status line created
     * there are built with mContext.
     */
    public WinDozBoxWork(Context context)
    {
        super(context);

        mContext = context;

        initComponent();
    }

    private void initComponent()
    {
        // Inflates win_list directly into this RelativeLayout. The findViewById calls below, and
        // the TV_Time lookup in the parser, depend on the ids defined in that layout.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Status line with mode 0. It is added to LL_Status, which is separate from the row list,
        // so it is not hidden with LL_Win_List.
        mStatusString = new StatusString(mContext, 0);

        LinearLayout LL_Status = findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        // The eleven alarm rows are built with the info-alarm type and only a caption. Some
        // captions are string resources and some are literal strings.
        btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Cl = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Cl), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_o2 = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_o2), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Alg = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Alg), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Floc = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Floc), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Cl = new BtnParamString(mContext, "Проверьте датчик Cl", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Rx = new BtnParamString(mContext, "Проверьте датчик Rx", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        // The integer given to each parameter row (1, 9, 3, 7, 21) is the id that row later
        // reports in callingBack. It also equals the GlobalParam.param index of the set point the
        // callback marks as pending.
        btnParStr_T_main = new BtnParamString(mContext, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T);
        btnParStr_pH_main = new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);
        btnParStr_Cl_main = new BtnParamString(mContext, 3, "Cl", BtnParamString.BTN_PARAM_EDIT_WORK_CL);
        btnParStr_Rx_main = new BtnParamString(mContext, 7, "Rx", BtnParamString.BTN_PARAM_EDIT_WORK_RX);
        // The o2, flocculant and algicide rows get no id and no caption, so they are display-only
        // rows filled by the *_norm_disp methods.
        btnParStr_o2_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_O2);
        btnParStr_Floc_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_FLOC);
        btnParStr_Alg_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_ALG);
        // The load row also receives GlobalParam.LoadPool, the list of texts that PoolLoad_disp
        // picks from by the value of param[21].
        btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPool);

        // All alarm rows start hidden. They appear only when a full read sets their bit.
        btnParStr_alarm_ext.setVisibility(GONE);
        btnParStr_alarm_potok.setVisibility(GONE);
        btnParStr_alarm_filter.setVisibility(GONE);
        btnParStr_alarm_level_pH.setVisibility(GONE);
        btnParStr_alarm_level_Cl.setVisibility(GONE);
        btnParStr_alarm_level_o2.setVisibility(GONE);
        btnParStr_alarm_level_Alg.setVisibility(GONE);
        btnParStr_alarm_level_Floc.setVisibility(GONE);
        btnParStr_al_sens_pH.setVisibility(GONE);
        btnParStr_al_sens_Cl.setVisibility(GONE);
        btnParStr_al_sens_Rx.setVisibility(GONE);

        // The alarm rows are added first, so they come before the parameter rows in the list. The
        // list itself stays hidden until TimerTick finds a live link and the enabled flag set.
        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStr_alarm_ext);
        LL_Win_List.addView(btnParStr_alarm_potok);
        LL_Win_List.addView(btnParStr_alarm_filter);
        LL_Win_List.addView(btnParStr_alarm_level_pH);
        LL_Win_List.addView(btnParStr_alarm_level_Cl);
        LL_Win_List.addView(btnParStr_alarm_level_o2);
        LL_Win_List.addView(btnParStr_alarm_level_Alg);
        LL_Win_List.addView(btnParStr_alarm_level_Floc);
        LL_Win_List.addView(btnParStr_al_sens_pH);
        LL_Win_List.addView(btnParStr_al_sens_Cl);
        LL_Win_List.addView(btnParStr_al_sens_Rx);
        LL_Win_List.addView(btnParStr_T_main);
        LL_Win_List.addView(btnParStr_pH_main);
        LL_Win_List.addView(btnParStr_Cl_main);
        LL_Win_List.addView(btnParStr_Rx_main);
        LL_Win_List.addView(btnParStr_o2_main);
        LL_Win_List.addView(btnParStr_Floc_main);
        LL_Win_List.addView(btnParStr_Alg_main);
        LL_Win_List.addView(btnParStr_load_main);
        LL_Win_List.setVisibility(GONE);

        // Limits the load value to 0 through LoadPool.length. For example, with four load texts
        // the allowed range is 0..4, although the parser itself only stores 0..3.
        GlobalParam.param[21].SetValMin(0);
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length);

        // Each empty message from UpdateTimeTask results in one TimerTick call. The message
        // content is ignored.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };

        // The first tick runs at once and then every 100 ms, until m_onDestroy cancels the timer.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws every row from the current slot states before any answer has arrived. All rows
        // exist at this point, so every null check in RefreshStateParam passes.
        RefreshStateParam();

        // Created last, so setCB_from_Activity must not be called before the constructor returns.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this view's callback with BtnParamString through a static init call. Whichever
     * view called it last receives the row events.
     */
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
	
    /**
     * Calls TimerCancel on each of the 19 rows, the eleven alarms and the eight parameter rows. A
     * row added to the list must also be added here, or its timer keeps running after m_onStop.
     */
    private void btnFinish()
    {
        btnParStr_alarm_ext.TimerCancel();
        btnParStr_alarm_potok.TimerCancel();
        btnParStr_alarm_filter.TimerCancel();
        btnParStr_alarm_level_pH.TimerCancel();
        btnParStr_alarm_level_Cl.TimerCancel();
        btnParStr_alarm_level_o2.TimerCancel();
        btnParStr_alarm_level_Alg.TimerCancel();
        btnParStr_alarm_level_Floc.TimerCancel();
        btnParStr_al_sens_pH.TimerCancel();
        btnParStr_al_sens_Cl.TimerCancel();
        btnParStr_al_sens_Rx.TimerCancel();
        btnParStr_T_main.TimerCancel();
        btnParStr_pH_main.TimerCancel();
        btnParStr_Cl_main.TimerCancel();
        btnParStr_Rx_main.TimerCancel();
        btnParStr_o2_main.TimerCancel();
        btnParStr_Floc_main.TimerCancel();
        btnParStr_Alg_main.TimerCancel();
        btnParStr_load_main.TimerCancel();
    }

	/**
	 * Each *_disp method maps one slot state to the row. STATE_YES shows the value text and stops
	 * the spinner, STATE_RCV hides the text and spins the wait icon, and any other state shows a
	 * dash placeholder.
	 */
	private void T_val_disp()		// Показать текущее значение температуры
	{
        if(GlobalParam.param[0].GetState() == CodeState.STATE_YES)
        {
            btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
            btnParStr_T_main.TV_T_val.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
        else if(GlobalParam.param[0].GetState() == CodeState.STATE_RCV)
        {
            // The repeat count is set to infinite before the animation starts, so the spinner
            // keeps turning until a later YES or placeholder branch calls clearAnimation.
            btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);
            btnParStr_T_main.TV_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_T_main.TV_T_val.setText("--.-");
            btnParStr_T_main.TV_T_val.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
	}

	/**
	 * The set-point field uses anim_small on its own wait icon. The measured-value field uses the
	 * larger anim.
	 */
	private void T_ust_disp()		// Показать заданное значение температуры
	{
        if(GlobalParam.param[1].GetState() == CodeState.STATE_YES)
        {
            btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
            btnParStr_T_main.TV_T_ust.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
        else if(GlobalParam.param[1].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);
            btnParStr_T_main.TV_T_ust.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_T_main.TV_T_ust.setText("--.-");
            btnParStr_T_main.TV_T_ust.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
	}

	/**
	 * A measured pH is shown only when the slot is YES and the value is below 1000. For example, a
	 * YES value of 1200 fails the first test, is not RCV, and so shows "-.-".
	 */
	private void pH_val_disp()		// Показать текущее значение pH
	{
        if((GlobalParam.param[8].GetState() == CodeState.STATE_YES) &&
                (GlobalParam.param[8].GetVal() < 1000))
        {
            // When status1 bit 0x01 set pH_sensor to 1, the text reads without_sensor even though
            // a valid value arrived.
            if(pH_sensor == 0)
                btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
            else
                btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
            btnParStr_pH_main.TV_pH_val.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
        else if(GlobalParam.param[8].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);
            btnParStr_pH_main.TV_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_val.setText("-.-");
            btnParStr_pH_main.TV_pH_val.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
	}

	/**
	 * Set-point pH follows the same three-state rule but has no 1000 limit, and it also follows
	 * pH_sensor, so both pH fields switch to without_sensor together.
	 */
	private void pH_ust_disp()		// Показать заданное значение pH
	{
        if(GlobalParam.param[9].GetState() == CodeState.STATE_YES)
        {
            if(pH_sensor == 0)
                btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
            else
                btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
            btnParStr_pH_main.TV_pH_ust.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
        else if(GlobalParam.param[9].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_ust.setText("-.-");
            btnParStr_pH_main.TV_pH_ust.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
	}

	/**
	 * Shows the decoded value of param[10], which the parser fills from bytes 48–49 after
	 * ConvMyFloatToDWordAccuracy. The placeholder is five characters wide.
	 */
	private void pH_norm_disp()		// Показать нормированное значение pH
	{
        if(GlobalParam.param[10].GetState() == CodeState.STATE_YES)
        {
            btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
            btnParStr_pH_main.TV_pH_norm.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
        else if(GlobalParam.param[10].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_norm.setText("---.-");
            btnParStr_pH_main.TV_pH_norm.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
	}

	/**
	 * Shows param[11], which is decoded from bytes 64–65 in the same way as the norm value.
	 */
	private void pH_today_disp()		// Показать расход pH
	{
        if(GlobalParam.param[11].GetState() == CodeState.STATE_YES)
        {
            btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
            btnParStr_pH_main.TV_pH_today.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
        else if(GlobalParam.param[11].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_pH_main.TV_pH_today.setText("---.-");
            btnParStr_pH_main.TV_pH_today.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
	}

	/**
	 * Measured Cl uses param[2] with the same below-1000 limit as pH. Cl_sensor (status1 bit 0x04)
	 * replaces the number with without_sensor.
	 */
	private void Cl_val_disp()		// Показать текущее значение Cl
	{
        if((GlobalParam.param[2].GetState() == CodeState.STATE_YES) &&
                (GlobalParam.param[2].GetVal() < 1000))
        {
            if(Cl_sensor == 0)
                btnParStr_Cl_main.TV_Cl_val.setText(GlobalParam.param[2].GetValStr());
            else
                btnParStr_Cl_main.TV_Cl_val.setText(R.string.without_sensor);
            btnParStr_Cl_main.TV_Cl_val.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        }
        else if(GlobalParam.param[2].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Cl_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_val.startAnimation(btnParStr_Cl_main.anim);
            btnParStr_Cl_main.TV_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(VISIBLE);
        }
        else
        {
            // Cl values get a two-decimal placeholder, while pH gets one decimal and T gets
            // "--.-".
            btnParStr_Cl_main.TV_Cl_val.setText("-.--");
            btnParStr_Cl_main.TV_Cl_val.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        }
	}

	/**
	 * Set-point Cl comes from param[3], which the parser fills together with its minimum and
	 * maximum.
	 */
	private void Cl_ust_disp()		// Показать заданное значение Cl
	{
        if(GlobalParam.param[3].GetState() == CodeState.STATE_YES)
        {
            if(Cl_sensor == 0)
                btnParStr_Cl_main.TV_Cl_ust.setText(GlobalParam.param[3].GetValStr());
            else
                btnParStr_Cl_main.TV_Cl_ust.setText(R.string.without_sensor);
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        }
        else if(GlobalParam.param[3].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_ust.startAnimation(btnParStr_Cl_main.anim_small);
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Cl_main.TV_Cl_ust.setText("-.--");
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        }
	}

	/**
	 * Shows param[4], decoded from bytes 46–47.
	 */
	private void Cl_norm_disp()		// Показать нормированное значение Cl
	{
        if(GlobalParam.param[4].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Cl_main.TV_Cl_norm.setText(GlobalParam.param[4].GetValStr());
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        }
        else if(GlobalParam.param[4].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_norm.startAnimation(btnParStr_Cl_main.anim_small);
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Cl_main.TV_Cl_norm.setText("---.-");
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        }
	}

	/**
	 * Shows param[5], decoded from bytes 62–63.
	 */
	private void Cl_today_disp()		// Показать расход Cl
	{
        if(GlobalParam.param[5].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Cl_main.TV_Cl_today.setText(GlobalParam.param[5].GetValStr());
            btnParStr_Cl_main.TV_Cl_today.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        }
        else if(GlobalParam.param[5].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_today.startAnimation(btnParStr_Cl_main.anim_small);
            btnParStr_Cl_main.TV_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Cl_main.TV_Cl_today.setText("---.-");
            btnParStr_Cl_main.TV_Cl_today.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        }
	}

	/**
	 * Measured Rx uses param[6] with the below-1000 limit. Rx_sensor (status1 bit 0x10) switches
	 * the text, and the placeholder has no decimal point.
	 */
	private void Rx_val_disp()		// Показать текущее значение Rx
	{
        if((GlobalParam.param[6].GetState() == CodeState.STATE_YES) &&
                (GlobalParam.param[6].GetVal() < 1000))
        {
            if(Rx_sensor == 0)
                btnParStr_Rx_main.TV_Rx_val.setText(GlobalParam.param[6].GetValStr());
            else
                btnParStr_Rx_main.TV_Rx_val.setText(R.string.without_sensor);
            btnParStr_Rx_main.TV_Rx_val.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        }
        else if(GlobalParam.param[6].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Rx_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_val.startAnimation(btnParStr_Rx_main.anim);
            btnParStr_Rx_main.TV_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Rx_main.TV_Rx_val.setText("---");
            btnParStr_Rx_main.TV_Rx_val.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        }
	}

	/**
	 * Set-point Rx comes from param[7]. Its minimum and maximum are decoded from bytes 28–31.
	 */
	private void Rx_ust_disp()		// Показать заданное значение Rx
	{
        if(GlobalParam.param[7].GetState() == CodeState.STATE_YES)
        {
            if(Rx_sensor == 0)
                btnParStr_Rx_main.TV_Rx_ust.setText(GlobalParam.param[7].GetValStr());
            else
                btnParStr_Rx_main.TV_Rx_ust.setText(R.string.without_sensor);
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        }
        else if(GlobalParam.param[7].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_ust.startAnimation(btnParStr_Rx_main.anim_small);
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Rx_main.TV_Rx_ust.setText("---");
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        }
	}

	/**
	 * Applies the same three-state pattern to the Rx row's norm field, with the five-character
	 * placeholder when no value is known.
	 */
	private void Rx_norm_disp()		// Показать нормированное значение Rx
	{
        if(GlobalParam.param[4].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Rx_main.TV_Rx_norm.setText(GlobalParam.param[4].GetValStr());
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        }
        else if(GlobalParam.param[4].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_norm.startAnimation(btnParStr_Rx_main.anim_small);
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Rx_main.TV_Rx_norm.setText("---.-");
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        }
	}

	/**
	 * Applies the same three-state pattern to the Rx row's daily-consumption field.
	 */
	private void Rx_today_disp()		// Показать расход Rx
	{
        if(GlobalParam.param[5].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Rx_main.TV_Rx_today.setText(GlobalParam.param[5].GetValStr());
            btnParStr_Rx_main.TV_Rx_today.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        }
        else if(GlobalParam.param[5].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_today.startAnimation(btnParStr_Rx_main.anim_small);
            btnParStr_Rx_main.TV_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Rx_main.TV_Rx_today.setText("---.-");
            btnParStr_Rx_main.TV_Rx_today.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        }
	}

	/**
	 * The o2 row has only a norm field, fed by param[18] from bytes 50–51. The row itself is
	 * visible only in disinfection modes 4 and 5.
	 */
	private void o2_norm_disp()		// Показать нормированное значение o2
	{
        if(GlobalParam.param[18].GetState() == CodeState.STATE_YES)
        {
            btnParStr_o2_main.TV_o2_norm.setText(GlobalParam.param[18].GetValStr());
            btnParStr_o2_main.TV_o2_norm.setVisibility(VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        }
        else if(GlobalParam.param[18].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_o2_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_o2_main.IV_wait_o2_norm.startAnimation(btnParStr_o2_main.anim_small);
            btnParStr_o2_main.TV_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_o2_main.TV_o2_norm.setText("---.-");
            btnParStr_o2_main.TV_o2_norm.setVisibility(VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        }
	}

	/**
	 * Flocculant norm from param[19] (bytes 52–53). The row is shown only while status4 bit 0x40
	 * is set.
	 */
	private void Floc_norm_disp()		// Показать нормированное значение Floc
	{
        if(GlobalParam.param[19].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Floc_main.TV_Floc_norm.setText(GlobalParam.param[19].GetValStr());
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        }
        else if(GlobalParam.param[19].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Floc_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Floc_main.IV_wait_Floc_norm.startAnimation(btnParStr_Floc_main.anim_small);
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Floc_main.TV_Floc_norm.setText("---.-");
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        }
	}

	/**
	 * Algicide norm from param[20] (bytes 54–55). The row is shown only while status4 bit 0x80 is
	 * set.
	 */
	private void Alg_norm_disp()		// Показать нормированное значение Alg
	{
        if(GlobalParam.param[20].GetState() == CodeState.STATE_YES)
        {
            btnParStr_Alg_main.TV_Alg_norm.setText(GlobalParam.param[20].GetValStr());
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        }
        else if(GlobalParam.param[20].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_Alg_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Alg_main.IV_wait_Alg_norm.startAnimation(btnParStr_Alg_main.anim_small);
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(VISIBLE);
        }
        else
        {
            btnParStr_Alg_main.TV_Alg_norm.setText("---.-");
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        }
    }

	/**
	 * The load row shows a text chosen from LoadPool rather than a number, and its wait icon uses
	 * the larger animation.
	 */
	private void PoolLoad_disp()		// Показать нагрузку бассейна
	{
        if(GlobalParam.param[21].GetState() == CodeState.STATE_YES)
        {
            // Uses the value as an index into LoadPool. It depends on the parser having stored
            // only 0..LoadPool.length-1; a value of LoadPool.length or more would fall outside the
            // array.
            btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStr_load_main.TV_Load.setVisibility(VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
        else if(GlobalParam.param[21].GetState() == CodeState.STATE_RCV)
        {
            btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);
            btnParStr_load_main.TV_Load.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(VISIBLE);
        }
        else
        {
            // With no known value, the last load text stays on screen, because this branch sets no
            // placeholder text.
            btnParStr_load_main.TV_Load.setVisibility(VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
	}

	/**
	 * Called after every accepted answer that is not held back by the delay flag, on resume, at
	 * construction, and after every row edit. Each call redraws all 18 fields from the slot
	 * states.
	 */
	private void RefreshStateParam()		// Вызвать функцию вывода на экран фактического значения каждого параметра
	{
		if(btnParStr_T_main != null) T_val_disp();
		if(btnParStr_T_main != null) T_ust_disp();
		if(btnParStr_pH_main != null) pH_val_disp();
		if(btnParStr_pH_main != null) pH_ust_disp();
		if(btnParStr_pH_main != null) pH_norm_disp();
		if(btnParStr_pH_main != null) pH_today_disp();
		if(btnParStr_Cl_main != null) Cl_val_disp();
		if(btnParStr_Cl_main != null) Cl_ust_disp();
		if(btnParStr_Cl_main != null) Cl_norm_disp();
		if(btnParStr_Cl_main != null) Cl_today_disp();
		if(btnParStr_Rx_main != null) Rx_val_disp();
		if(btnParStr_Rx_main != null) Rx_ust_disp();
		if(btnParStr_Rx_main != null) Rx_norm_disp();
		if(btnParStr_Rx_main != null) Rx_today_disp();
		if(btnParStr_o2_main != null) o2_norm_disp();
		if(btnParStr_Floc_main != null) Floc_norm_disp();
		if(btnParStr_Alg_main != null) Alg_norm_disp();
		if(btnParStr_load_main != null) PoolLoad_disp();
	}

	/**
	 * Decodes one answer. Any early return leaves all slots and rows as they were and skips
	 * setConfirm, so the client sees no confirmation for a rejected packet.
	 */
	private void ParsingAnswerServer(String mess, int len_wait)		// Разбираем полученный ответ от сервера
	{
        // Strings shorter than eight characters are dropped before conversion, so the CRC step
        // never runs on a packet too short to hold its checksum.
        if(mess.length() < 8)
            return;
        // The ASCII text is turned into raw bytes. Every offset used below indexes this byte
        // array, not the string.
        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. For a 71-byte read, bytes 0..68 are
        // covered, the low byte must equal byte 69 and the high byte must equal byte 70. For
        // example, a CRC of 0x1234 needs 0x34 then 0x12 at the end.
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);
        byte crc_hBYTE = (byte)((crc >> 8)&0x00FF);
        byte crc_lBYTE = (byte)(crc&0x00FF);

        if((crc_hBYTE != rx_mess[mess_len-1]) || (crc_lBYTE != rx_mess[mess_len-2]))
            return;
        // A packet with a correct CRC is still refused if its size differs from the size queued
        // with the request, for example an 8-byte write reply arriving where 71 bytes were
        // expected.
        if(len_wait != rx_mess.length)
            return; // Дополнительная проверка - соответствует ли длина принятого пакета заданной длине


        // Bytes that stay 0 when the packet is not a full read. In that case they are not used,
        // because the whole decoding block is skipped.
        byte status1 = 0;
        byte status2 = 0;
        byte status3 = 0;
        byte status4 = 0;
        byte status5 = 0;
        byte status6 = 0;
        byte status7 = 0;

        // Any packet that passes the checks counts as proof of a station link. TimerTick uses that
        // flag to show the list.
        if(mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        // Only a 71-byte answer carries parameter data. Shorter valid answers, such as write
        // confirmations, go straight to the confirm and refresh steps below.
        if(LEN_WAIT_READ == rx_mess.length)
        {
            // показать время на коробке дозирования
            TextView TV_Time = findViewById(R.id.TV_Time);
            // The box clock is built from bytes 5, 4 and 3, joined with colons in that order, each
            // converted by ConvByteToStr.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

            // Status bytes 10–15 and 68 feed the alarm rows, the sensor flags and the status line
            // below.
            status1 = rx_mess[10];
            status2 = rx_mess[11];
            status3 = rx_mess[12];
            status4 = rx_mess[13];
            status5 = rx_mess[14];
            status6 = rx_mess[15];
            status7 = rx_mess[68];

            // Each value is made from two consecutive bytes through ConvByteToInt. pH uses bytes
            // 40–41 for the measured value, 16–17 for the set point, and 24–27 for its lower and
            // upper limits.
            GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
            GlobalParam.param[9].SetVal(MyConvert.ConvByteToInt(rx_mess[16],rx_mess[17]));
            GlobalParam.param[9].SetValMin(MyConvert.ConvByteToInt(rx_mess[24],rx_mess[25]));
            GlobalParam.param[9].SetValMax(MyConvert.ConvByteToInt(rx_mess[26],rx_mess[27]));
            // Norm and daily values go through an extra ConvMyFloatToDWordAccuracy step that the
            // measured and set-point values do not.
            GlobalParam.param[10].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49])));
            GlobalParam.param[11].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[64], rx_mess[65])));

            // Rx takes bytes 42–43 for the measured value, 18–19 for the set point and 28–31 for
            // the limits. Cl then takes bytes 44–45 and 20–21, with limits at 32–35.
            GlobalParam.param[6].SetVal(MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]));
            GlobalParam.param[7].SetVal(MyConvert.ConvByteToInt(rx_mess[18],rx_mess[19]));
            GlobalParam.param[7].SetValMin(MyConvert.ConvByteToInt(rx_mess[28],rx_mess[29]));
            GlobalParam.param[7].SetValMax(MyConvert.ConvByteToInt(rx_mess[30],rx_mess[31]));
            GlobalParam.param[2].SetVal(MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45]));
            GlobalParam.param[3].SetVal(MyConvert.ConvByteToInt(rx_mess[20],rx_mess[21]));
            GlobalParam.param[3].SetValMin(MyConvert.ConvByteToInt(rx_mess[32],rx_mess[33]));
            GlobalParam.param[3].SetValMax(MyConvert.ConvByteToInt(rx_mess[34],rx_mess[35]));
            GlobalParam.param[4].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47])));
            GlobalParam.param[5].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[62], rx_mess[63])));

            // Temperature takes bytes 56–57 for the measured value, 22–23 for the set point and
            // 36–39 for the limits.
            GlobalParam.param[0].SetVal(MyConvert.ConvByteToInt(rx_mess[56], rx_mess[57]));
            GlobalParam.param[1].SetVal(MyConvert.ConvByteToInt(rx_mess[22],rx_mess[23]));
            GlobalParam.param[1].SetValMin(MyConvert.ConvByteToInt(rx_mess[36],rx_mess[37]));
            GlobalParam.param[1].SetValMax(MyConvert.ConvByteToInt(rx_mess[38],rx_mess[39]));

            GlobalParam.param[18].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51])));
            GlobalParam.param[19].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53])));
            GlobalParam.param[20].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[54], rx_mess[55])));

            // Byte 66 is signed, so values above 127 become negative and fail the >= 0 test. Any
            // out-of-range load, for example 7 with four texts or 0x90 read as -112, is stored as
            // 0 so that PoolLoad_disp can index LoadPool.
            if(rx_mess[66] <= (GlobalParam.LoadPool.length - 1) && rx_mess[66] >= 0)
                GlobalParam.param[21].SetVal(rx_mess[66]);
            else
                GlobalParam.param[21].SetVal(0);


            // Picks which measurement rows are visible. pH is always shown, modes 0/1 and 4/5 give
            // identical layouts, and any mode above 5 leaves the rows as the previous packet set
            // them.
            disinf_mode = rx_mess[67];
            if(disinf_mode == 0){
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(VISIBLE);
                btnParStr_Rx_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(GONE);
            }
            else if(disinf_mode == 1){
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(VISIBLE);
                btnParStr_Rx_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(GONE);
            }
            else if(disinf_mode == 2){
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(VISIBLE);
                btnParStr_Rx_main.setVisibility(GONE);
                btnParStr_o2_main.setVisibility(GONE);
            }
            else if(disinf_mode == 3){
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(GONE);
                btnParStr_Rx_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(GONE);
            }
            else if(disinf_mode == 4){
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(GONE);
                btnParStr_Rx_main.setVisibility(GONE);
            }
            else if(disinf_mode == 5){
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(GONE);
                btnParStr_Rx_main.setVisibility(GONE);
            }

            // status3 bits: 0x01 external lock, 0x80 flow and 0x10 filter. Each row's visibility
            // follows its bit on every full read.
            if((status3 & 0x01) != 0)
                btnParStr_alarm_ext.setVisibility(VISIBLE);
            else
                btnParStr_alarm_ext.setVisibility(GONE);
            if((status3 & 0x80) != 0)
                btnParStr_alarm_potok.setVisibility(VISIBLE);
            else
                btnParStr_alarm_potok.setVisibility(GONE);
            if((status3 & 0x10) != 0)
                btnParStr_alarm_filter.setVisibility(VISIBLE);
            else
                btnParStr_alarm_filter.setVisibility(GONE);
            // status4 bits 0x01 to 0x20 each drive one level alarm.
            if((status4 & 0x01) != 0) //уровень pH
                btnParStr_alarm_level_pH.setVisibility(VISIBLE);
            else
                btnParStr_alarm_level_pH.setVisibility(GONE);
            // Either of two bits raises the chlorine level alarm. For example, status4 = 0x06
            // shows the single Cl row once.
            if(((status4 & 0x02) != 0) || ((status4 & 0x04) != 0)) //уровень хлора
                btnParStr_alarm_level_Cl.setVisibility(VISIBLE);
            else
                btnParStr_alarm_level_Cl.setVisibility(GONE);
            if((status4 & 0x08) != 0) //уровень o2
                btnParStr_alarm_level_o2.setVisibility(VISIBLE);
            else
                btnParStr_alarm_level_o2.setVisibility(GONE);
            if((status4 & 0x10) != 0) //уровень флоккулянта
                btnParStr_alarm_level_Floc.setVisibility(VISIBLE);
            else
                btnParStr_alarm_level_Floc.setVisibility(GONE);
            if((status4 & 0x20) != 0) //уровень альгицида
                btnParStr_alarm_level_Alg.setVisibility(VISIBLE);
            else
                btnParStr_alarm_level_Alg.setVisibility(GONE);

            //датчики в дозирующем боксе
            if((status7 & 0x20) != 0) //датчик pH
                btnParStr_al_sens_pH.setVisibility(VISIBLE);
            else
                btnParStr_al_sens_pH.setVisibility(GONE);
            // status7 bits 0x20, 0x40 and 0x80 show the check-sensor rows for pH, Cl and Rx.
            if((status7 & 0x40) != 0) //датчик Cl
                btnParStr_al_sens_Cl.setVisibility(VISIBLE);
            else
                btnParStr_al_sens_Cl.setVisibility(GONE);
            if((status7 & 0x80) != 0) //датчик Rx
                btnParStr_al_sens_Rx.setVisibility(VISIBLE);
            else
                btnParStr_al_sens_Rx.setVisibility(GONE);

            // The upper two bits of status4 decide whether the flocculant and algicide rows exist
            // at all. For example, 0xC0 shows both rows, and with the 0x10 and 0x20 bits clear it
            // shows neither level alarm.
            if((status4 & 0x40) != 0) //если пришел флоккулянт - включаем долю
                btnParStr_Floc_main.setVisibility(VISIBLE);
            else
                btnParStr_Floc_main.setVisibility(GONE);
            if((status4 & 0x80) != 0) //если пришел альгицид - включаем его самого
                btnParStr_Alg_main.setVisibility(VISIBLE);
            else
                btnParStr_Alg_main.setVisibility(GONE);

            // These flags are read only by the display methods. They take effect in the
            // RefreshStateParam call at the end of this method, not earlier.
            if((status1 & 0x01) != 0)
                pH_sensor = 1;
            else
                pH_sensor = 0;

            if((status1 & 0x04) != 0)
                Cl_sensor = 1;
            else
                Cl_sensor = 0;

            if((status1 & 0x10) != 0)
                Rx_sensor = 1;
            else
                Rx_sensor = 0;

            // Passes all seven status bytes and the mode to the static StatusStringDozBox helper,
            // which updates mStatusString.
            StatusString.StatusStringDozBox(mStatusString, status1, status2, status3, status4, status5, status6, status7, disinf_mode);
        }

        // Reached for every accepted packet, full read or not.
        mTCPClientService.setConfirm();

        // Normally every slot is marked YES and redrawn. Right after a write, the delay flag skips
        // that one redraw, so the edited slot keeps its RCV spinner until the following answer.
        if(!mTCPClientService.isFlDelayRefreshStatus())
        {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else // mTCPClientService.isFlDelayRefreshStatus()
        {
            // Clears the flag, so the next accepted answer redraws everything as usual.
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
	}

	/**
	 * Builds the read-all request for the current device at address 0. It is queued only while the
	 * client reports a connection, so calls made while disconnected are dropped rather than
	 * queued.
	 */
	private void SendReqAllParam()		// посылаем запрос на считывание всех данных
	{
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
		
		// The last argument is LEN_WAIT_READ, the same 71 the parser requires before it decodes
		// fields.
		if(mTCPClientService != null)
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * Writes one value to the given device address. The callback below supplies the address for
	 * each editable row.
	 */
	private void SendReqSaveParam(int addr_elem, int data)		// посылаем запрос на запись данных
	{
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            // A write is queued with 8 as its last argument, while the read uses 71.
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            // The flag is set even when the write was not queued because the client was
            // disconnected. The next accepted answer then skips its redraw.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
	}

	/**
	 * Resumes the client's resend cycle and marks every slot as pending, so each field spins until
	 * the first answer arrives. It also resets the status line.
	 */
	public void m_onResume()
    {
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
        if(mStatusString != null)
            mStatusString.resetState();
    }

	/**
	 * Only pauses the client's resend cycle. Slot states and the UI timer keep running.
	 */
	public void m_onPause()
    {
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }
	
	/**
	 * Stops the per-row timers. The 100 ms UI timer keeps running until m_onDestroy.
	 */
	public void m_onStop()
    {
        btnFinish();
    }
	
	/**
	 * Cancels the UI timer. The Timer cannot be rescheduled after this, so the view must not be
	 * reused afterwards.
	 */
	public void m_onDestroy()
    {
        timer.cancel();
    }

    /**
     * Runs on the Timer thread and does nothing but post to handler_tim, leaving all view work to
     * TimerTick.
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
     * Every 100 ms, shows or hides the whole row list from the link flag and flIsEnabled. With no
     * client set, the list keeps its current visibility, which is hidden from construction.
     */
    private void TimerTick()
    {
        if(mTCPClientService != null)
        {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(VISIBLE);
            else
                LL_Win_List.setVisibility(GONE);
        }
    }

    /**
     * Entry point for answers from the client. len_wait is the length recorded for the request the
     * answer belongs to.
     */
    public void m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every slot as NO, so the next redraw shows placeholders in place of the values. This
     * method does not redraw by itself.
     */
    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {

    }

    /**
     * Sends the read-all request. Each answer to it comes back through m_SendToParse.
     */
    public void m_SendMainFrame()
    {
        SendReqAllParam();
    }

    /**
     * Stored only here. The change shows up on the next TimerTick, at most about 100 ms later.
     */
    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    /**
     * Must be called before answers or edits arrive. ParsingAnswerServer calls setConfirm on this
     * object without checking it for null.
     */
    public void setTCPClientService(TCPClientService service)
    {
        mTCPClientService = service;
    }

    /**
     * Receives edits from the parameter rows. Each id matches the one given to that row's
     * constructor and selects both the device address and the slot to mark as pending.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        @Override
        public void callingBack(int id, int val)
        {
            // Temperature set point. The value is written to address 790 and param[1] is set to
            // RCV.
            if(id == 1)
            {
                // записываем на сервер
                SendReqSaveParam(790, val);
                // The slot is set to RCV after the write is queued, so the RefreshStateParam that
                // follows shows the spinner. The delay flag then keeps it spinning through the
                // next answer.
                GlobalParam.param[1].SetState(CodeState.STATE_RCV);
                // обновляем значения в полях
                RefreshStateParam();
                T_val_disp();
            }
            else if(id == 9)
            {
                // записываем на сервер
                SendReqSaveParam(20, val);
                // pH set point, written to address 20. Its slot, param[9], is the one pH_ust_disp
                // reads.
                GlobalParam.param[9].SetState(CodeState.STATE_RCV);
                // обновляем значения в полях
                RefreshStateParam();
                pH_val_disp();
            }
            else if(id == 3)
            {
                // записываем на сервер
                SendReqSaveParam(40, val);
                // Cl set point, written to address 40, with param[3] marked pending.
                GlobalParam.param[3].SetState(CodeState.STATE_RCV);
                // обновляем значения в полях
                RefreshStateParam();
                Cl_val_disp();
            }
            else if(id == 7)
            {
                // записываем на сервер
                SendReqSaveParam(60, val);
                // Rx set point, written to address 60, with param[7] marked pending.
                GlobalParam.param[7].SetState(CodeState.STATE_RCV);
                // обновляем значения в полях
                RefreshStateParam();
                Rx_val_disp();
            }
            else if(id == 21)
            {
                // записываем на сервер
                SendReqSaveParam(3250, val);
                // Pool load index, written to address 3250. param[21] is marked pending, and its
                // range was fixed to 0..LoadPool.length during setup.
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                // обновляем значения в полях
                RefreshStateParam();
                PoolLoad_disp();
            }
        }

        @Override
        public void callingBackCommand(int id, int cmd)
        {

        }

        @Override
        public void callingBackString(int id, String text)
        {

        }

        /**
         * Forwards a row's navigation request to the host's InterfaceWin. SetInterfaceCB must have
         * been called before any row can send one.
         */
        @Override
        public void callingBackGoto(int id)
        {
            callBackInterf.cb_SetWin(id);
        }
    }


    /**
     * Host callback for switching windows. It is set through SetInterfaceCB and used only by
     * callingBackGoto.
     */
    InterfaceWin callBackInterf;

    /**
     * Implemented by the host, which receives the id of the window to show.
     */
    public interface InterfaceWin
    {
        void cb_SetWin(int id);
    }

    /**
     * Replaces any earlier host callback. Only one receiver is kept at a time.
     */
    public void SetInterfaceCB(InterfaceWin cb)
    {
        callBackInterf = cb;
    }
}
