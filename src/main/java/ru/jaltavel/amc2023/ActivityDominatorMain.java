/*
 * Hosts a set of screen panels for one device, stacked in one list, and shows at most one of them
 * at a time according to currWinMenu. Panels request a screen change through per-panel callbacks
 * that all end in cbSetWinShared, while the back button and system back climb a fixed parent tree
 * in btnBackPress. A bound TCPClientService reports its events through cbTCPClientServ, which
 * forwards each event only to the panel currWinMenu selects. Resume and pause reach the current
 * panel only; stop and destroy reach every panel. A 100 ms timer and two handlers move timer ticks
 * and connection-icon changes onto the main thread.
 */
package ru.jaltavel.amc2023;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * currWinMenu is the only navigation state in this class. Every dispatch chain below compares it
 * with the MENU_ constants, so a value that matches none leaves every panel hidden, drops every
 * service event and makes back presses do nothing.
 */
public class ActivityDominatorMain extends AppCompatActivity
{
    /**
     * Screen identifiers, compared with == in every chain. Each value must stay distinct, because
     * each if-else chain stops at its first match and a repeated value would make the later panel
     * unreachable. The values are not contiguous, so they cannot serve as indexes into an array of
     * panels as they stand.
     */
    public static final int MENU_WORK = 0;
    /**
     * Starting screen: onCreate sets currWinMenu to this value, and a back press while it is shown
     * leaves for ActivityMainWin instead of changing panels.
     */
    public static final int MENU_ESC = 1;
    public static final int MENU_ADJ = 2;
    public static final int MENU_SERVICE = 3;
    public static final int MENU_CALIBR = 4;
    public static final int MENU_BAND_SET = 5;
    public static final int MENU_VOLUME_DOSING = 6;
    public static final int MENU_DOSING_MODE = 7;
    public static final int MENU_ASSIGN_PUMP = 8;
    public static final int MENU_FORSE_MODE = 9;
    public static final int MENU_WASHING_DURATION = 10;
    /**
     * These two identifiers, and the statistics, alarm, wash cycle, remote control, notification
     * and sensor identifiers, are copied into GlobalParam in onCreate. A changed value reaches the
     * GlobalParam copy only when that copy runs.
     */
    public static final int MENU_SET_PASS_ADJ = 13;
    public static final int MENU_SET_PASS_SERVICE = 14;
    public static final int MENU_STAT_LOG = 15;
    public static final int MENU_STAT_DOSING_PH = 16;
    public static final int MENU_STAT_DOSING_CL = 17;
    public static final int MENU_STAT_PARAM_PH = 18;
    public static final int MENU_STAT_PARAM_CL = 19;
    public static final int MENU_STAT_PARAM_RX = 20;
    public static final int MENU_STAT_PARAM_T = 21;
    public static final int MENU_STAT_24_PARAM_PH = 22;
    public static final int MENU_STAT_24_PARAM_CL = 23;
    public static final int MENU_STAT_24_PARAM_RX = 24;
    public static final int MENU_STAT_24_PARAM_T = 25;
    /**
     * Declared out of numeric order; only the value matters to the chains, not where the line
     * sits.
     */
    public static final int MENU_ALARMS_LOG = 12;
    public static final int MENU_FILT_DOLIV = 27;
    public static final int MENU_WASH_CYCLE = 28;
    public static final int MENU_REMOTE_CONTROL = 26;
    public static final int MENU_NOTIFICATION = 40;
    public static final int MENU_DET_AL_SENS_PH = 41;
    public static final int MENU_DET_AL_SENS_CL = 42;
    public static final int MENU_DET_AL_SENS_RX = 43;
    /**
     * Paired with mWinDominatorPumpType in every chain, even though the names differ; keep this
     * pairing when editing any chain.
     */
    public static final int MENU_SET_DOS_PUMP_TYPE = 34;
    public static final int MENU_SET_PERIFERY = 29;
    public static final int MENU_SET_PERIFERY_IN = 30;
    public static final int MENU_SET_PERIFERY_OUT = 31;
    public static final int MENU_ULTRAF = 35;
    public static final int MENU_WASHING_AUTO = 36;

    public final String TAG = "ActivityDominatorMain";

    /**
     * Bound service, null until onServiceConnected stores it and again after
     * onServiceDisconnected. Every use outside onServiceConnected checks it for null first.
     */
    private TCPClientService mTCPClientService;

    /**
     * Holds the drawable that IconConnectStateDisp starts for state 0; states 1 and 2 replace the
     * view background without touching this field.
     */
    AnimationDrawable mAnimation;

    /**
     * Written only by onCreate, cbSetWinShared and btnBackPress; read by setVisibilityControl,
     * every routed service callback and the resume and pause forwarding.
     */
    private int currWinMenu;

    /**
     * Runs UpdateTimeTask on its own background thread; created in onCreate and cancelled in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Both handlers are created in onCreate on the main thread, so their handleMessage runs on the
     * main thread even when the message comes from another thread.
     */
    private Handler handler_tim;
    private Handler handler_message;
    /**
     * Parent of every panel. Panels are added once and never removed; screen changes only switch
     * each child between GONE and VISIBLE.
     */
    private LinearLayout LL_Dominator_List;
    /**
     * One instance per screen, built once in onCreate and kept until onDestroy, so whatever a
     * panel holds survives switching away and back. Adding a screen means a new MENU_ value and
     * field, construction, addView and callback wiring in onCreate, a branch in each routed method
     * of cbTCPClientServ, in btnBackPress, in setVisibilityControl, onResume and onPause, plus the
     * calls in onStop, onDestroy and onServiceConnected.
     */
    private WinDominatorWork mWinDominatorWork;
    private WinDominatorESC mWinDominatorESC;
    private WinDominatorSetting mWinDominatorSetting;
    private WinDominatorService mWinDominatorService;
    private WinDominatorFiltDoliv mWinDominatorFiltDoliv;
    private WinDominatorStatLog mWinDominatorStatLog;
    private WinStat24Param_Rx mWinDominatorStat24Param_Rx;
    private WinStat24Param_Cl mWinDominatorStat24Param_Cl;
    private WinStat24Param_pH mWinDominatorStat24Param_pH;
    private WinStat24Param_T mWinDominatorStat24Param_T;
    private WinStatParam_Rx mWinDominatorStatParam_Rx;
    private WinStatParam_Cl mWinDominatorStatParam_Cl;
    private WinStatParam_pH mWinDominatorStatParam_pH;
    private WinStatParam_T mWinDominatorStatParam_T;
    private WinStatDosing_Cl mWinDominatorStatDosing_Cl;
    private WinStatDosing_pH mWinDominatorStatDosing_pH;
    private WinDominatorCalibr mWinDominatorCalibr;
    private WinDominatorBandSet mWinDominatorBandSet;
    private WinDominatorVolumeDosing mWinDominatorVolumeDosing;
    private WinDominatorDosingMode mWinDominatorDosingMode;
    private WinDominatorAssignPump mWinDominatorAssignPump;
    private WinDominatorForseMode mWinDominatorForseMode;
    private WinDominatorPumpType mWinDominatorPumpType;
    private WinSetPassAdj mWinDominatorSetPassAdj;
    private WinSetPassService mWinDominatorSetPassService;
    private WinDominatorLogAlarm mWinDominatorLogAlarm;
    private WinDominatorSetPerifery mWinDominatorSetPerifery;
    private WinDominatorSetPeriferyIn mWinDominatorSetPeriferyIn;
    private WinDominatorSetPeriferyOut mWinDominatorSetPeriferyOut;
    private WinDominatorWashingDuration mWinDominatorWashingDuration;
    private WinWashCycle mWinWashCycle;
    private WinDominatorWashingAuto mWinDominatorWashingAuto;
    private WinDominatorUltraf mWinDominatorUltraf;
    private WinRemoteControl mWinRemoteControl;
    private WinNotification mWinNotification;
    /**
     * The three sensor panels sit under MENU_DOSING_MODE in the back tree of btnBackPress.
     */
    private WinDetAlSens_pH mWinDetAlSens_pH;
    private WinDetAlSens_Cl mWinDetAlSens_Cl;
    private WinDetAlSens_Rx mWinDetAlSens_Rx;

    /**
     * Builds every panel, wires their callbacks and the back button, and starts the timer; binding
     * to the service is left to onResume, which the system calls after this method. Order matters:
     * panels must exist before setVisibilityControl reads their fields and before they are added
     * to LL_Dominator_List.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dominator_main);

        // Copies these identifiers into GlobalParam's static fields, so any code that reads them
        // there gets the same numbers as this class. Identifiers not listed here are not copied.
        GlobalParam.MENU_STAT_DOSING_PH = MENU_STAT_DOSING_PH;
        GlobalParam.MENU_STAT_DOSING_CL = MENU_STAT_DOSING_CL;
        GlobalParam.MENU_STAT_PARAM_PH = MENU_STAT_PARAM_PH;
        GlobalParam.MENU_STAT_PARAM_CL = MENU_STAT_PARAM_CL;
        GlobalParam.MENU_STAT_PARAM_RX = MENU_STAT_PARAM_RX;
        GlobalParam.MENU_STAT_PARAM_T = MENU_STAT_PARAM_T;
        GlobalParam.MENU_STAT_24_PARAM_PH = MENU_STAT_24_PARAM_PH;
        GlobalParam.MENU_STAT_24_PARAM_CL = MENU_STAT_24_PARAM_CL;
        GlobalParam.MENU_STAT_24_PARAM_RX = MENU_STAT_24_PARAM_RX;
        GlobalParam.MENU_STAT_24_PARAM_T = MENU_STAT_24_PARAM_T;
        GlobalParam.MENU_SET_PASS_ADJ = MENU_SET_PASS_ADJ;
        GlobalParam.MENU_SET_PASS_SERVICE = MENU_SET_PASS_SERVICE;
        GlobalParam.MENU_ALARMS_LOG = MENU_ALARMS_LOG;
        GlobalParam.MENU_WASH_CYCLE = MENU_WASH_CYCLE;
        GlobalParam.MENU_REMOTE_CONTROL = MENU_REMOTE_CONTROL;
        GlobalParam.MENU_NOTIFICATION = MENU_NOTIFICATION;
        GlobalParam.MENU_DET_AL_SENS_PH = MENU_DET_AL_SENS_PH;
        GlobalParam.MENU_DET_AL_SENS_CL = MENU_DET_AL_SENS_CL;
        GlobalParam.MENU_DET_AL_SENS_RX = MENU_DET_AL_SENS_RX;

        // Every launch starts on the MENU_ESC screen; nothing here reads savedInstanceState to
        // restore an earlier screen.
        currWinMenu = MENU_ESC;

        // Marks this device type as current in the shared CodeDevice state before any panel is
        // built.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_DOMINATOR;

        TextView TV_Dominator_TopNamePool = (TextView) findViewById(R.id.TV_Dominator_TopNamePool);
        TextView TV_Dominator_TopTypePool = (TextView) findViewById(R.id.TV_Dominator_TopTypePool);
        // Reads the current pool entry by GlobalParam.pool_index_curr; the index must be valid at
        // this point, because unlike the back handlers this lookup is not inside a try block.
        TV_Dominator_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_Dominator_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        // Each panel gets this activity as its Context. Construction order does not decide screen
        // order; the addView calls below do.
        mWinDominatorWork = new WinDominatorWork(ActivityDominatorMain.this);
        mWinDominatorESC = new WinDominatorESC(ActivityDominatorMain.this);
        mWinDominatorSetting = new WinDominatorSetting(ActivityDominatorMain.this);
        mWinDominatorService = new WinDominatorService(ActivityDominatorMain.this);
        mWinDominatorFiltDoliv = new WinDominatorFiltDoliv(ActivityDominatorMain.this);
        mWinDominatorStatLog = new WinDominatorStatLog(ActivityDominatorMain.this);
        mWinDominatorStat24Param_Rx = new WinStat24Param_Rx(ActivityDominatorMain.this);
        mWinDominatorStat24Param_Cl = new WinStat24Param_Cl(ActivityDominatorMain.this);
        mWinDominatorStat24Param_pH = new WinStat24Param_pH(ActivityDominatorMain.this);
        mWinDominatorStat24Param_T = new WinStat24Param_T(ActivityDominatorMain.this);
        mWinDominatorStatParam_Rx = new WinStatParam_Rx(ActivityDominatorMain.this);
        mWinDominatorStatParam_Cl = new WinStatParam_Cl(ActivityDominatorMain.this);
        mWinDominatorStatParam_pH = new WinStatParam_pH(ActivityDominatorMain.this);
        mWinDominatorStatParam_T = new WinStatParam_T(ActivityDominatorMain.this);
        mWinDominatorStatDosing_Cl = new WinStatDosing_Cl(ActivityDominatorMain.this);
        mWinDominatorStatDosing_pH = new WinStatDosing_pH(ActivityDominatorMain.this);
        mWinDominatorCalibr = new WinDominatorCalibr(ActivityDominatorMain.this);
        mWinDominatorBandSet = new WinDominatorBandSet(ActivityDominatorMain.this);
        mWinDominatorVolumeDosing = new WinDominatorVolumeDosing(ActivityDominatorMain.this);
        mWinDominatorDosingMode = new WinDominatorDosingMode(ActivityDominatorMain.this);
        mWinDominatorAssignPump = new WinDominatorAssignPump(ActivityDominatorMain.this);
        mWinDominatorForseMode = new WinDominatorForseMode(ActivityDominatorMain.this);
        mWinDominatorPumpType = new WinDominatorPumpType(ActivityDominatorMain.this);
        mWinDominatorSetPassAdj = new WinSetPassAdj(ActivityDominatorMain.this);
        mWinDominatorSetPassService = new WinSetPassService(ActivityDominatorMain.this);
        mWinDominatorLogAlarm = new WinDominatorLogAlarm(ActivityDominatorMain.this);
        mWinDominatorSetPerifery = new WinDominatorSetPerifery(ActivityDominatorMain.this);
        mWinDominatorSetPeriferyIn = new WinDominatorSetPeriferyIn(ActivityDominatorMain.this);
        mWinDominatorSetPeriferyOut = new WinDominatorSetPeriferyOut(ActivityDominatorMain.this);
        mWinDominatorWashingDuration = new WinDominatorWashingDuration(ActivityDominatorMain.this);
        mWinWashCycle = new WinWashCycle(ActivityDominatorMain.this);
        mWinDominatorWashingAuto = new WinDominatorWashingAuto(ActivityDominatorMain.this);
        mWinDominatorUltraf = new WinDominatorUltraf(ActivityDominatorMain.this);
        mWinRemoteControl = new WinRemoteControl(ActivityDominatorMain.this);
        mWinNotification = new WinNotification(ActivityDominatorMain.this);

        mWinDetAlSens_pH = new WinDetAlSens_pH(ActivityDominatorMain.this);
        mWinDetAlSens_Cl = new WinDetAlSens_Cl(ActivityDominatorMain.this);
        mWinDetAlSens_Rx = new WinDetAlSens_Rx(ActivityDominatorMain.this);

        // Runs only after every panel field is set, since it calls methods on all of them; with
        // currWinMenu at MENU_ESC it leaves only mWinDominatorESC visible and enabled.
        setVisibilityControl();

        LL_Dominator_List = (LinearLayout) findViewById(R.id.LL_Dominator_List);

        // Children are appended in this order; because setVisibilityControl keeps all but at most
        // one GONE, the order has no visible effect.
        LL_Dominator_List.addView(mWinDominatorWork);
        LL_Dominator_List.addView(mWinDominatorESC);
        LL_Dominator_List.addView(mWinDominatorSetting);
        LL_Dominator_List.addView(mWinDominatorService);
        LL_Dominator_List.addView(mWinDominatorFiltDoliv);
        LL_Dominator_List.addView(mWinDominatorStatLog);
        LL_Dominator_List.addView(mWinDominatorStat24Param_Rx);
        LL_Dominator_List.addView(mWinDominatorStat24Param_Cl);
        LL_Dominator_List.addView(mWinDominatorStat24Param_pH);
        LL_Dominator_List.addView(mWinDominatorStat24Param_T);
        LL_Dominator_List.addView(mWinDominatorStatParam_Rx);
        LL_Dominator_List.addView(mWinDominatorStatParam_Cl);
        LL_Dominator_List.addView(mWinDominatorStatParam_pH);
        LL_Dominator_List.addView(mWinDominatorStatParam_T);
        LL_Dominator_List.addView(mWinDominatorStatDosing_Cl);
        LL_Dominator_List.addView(mWinDominatorStatDosing_pH);
        LL_Dominator_List.addView(mWinDominatorCalibr);
        LL_Dominator_List.addView(mWinDominatorBandSet);
        LL_Dominator_List.addView(mWinDominatorVolumeDosing);
        LL_Dominator_List.addView(mWinDominatorDosingMode);
        LL_Dominator_List.addView(mWinDominatorAssignPump);
        LL_Dominator_List.addView(mWinDominatorForseMode);
        LL_Dominator_List.addView(mWinDominatorPumpType);
        LL_Dominator_List.addView(mWinDominatorSetPassAdj);
        LL_Dominator_List.addView(mWinDominatorSetPassService);
        LL_Dominator_List.addView(mWinDominatorLogAlarm);
        LL_Dominator_List.addView(mWinDominatorSetPerifery);
        LL_Dominator_List.addView(mWinDominatorSetPeriferyIn);
        LL_Dominator_List.addView(mWinDominatorSetPeriferyOut);
        LL_Dominator_List.addView(mWinDominatorWashingDuration);
        LL_Dominator_List.addView(mWinWashCycle);
        LL_Dominator_List.addView(mWinDominatorWashingAuto);
        LL_Dominator_List.addView(mWinDominatorUltraf);
        LL_Dominator_List.addView(mWinRemoteControl);
        LL_Dominator_List.addView(mWinNotification);
        LL_Dominator_List.addView(mWinDetAlSens_pH);
        LL_Dominator_List.addView(mWinDetAlSens_Cl);
        LL_Dominator_List.addView(mWinDetAlSens_Rx);

        // TimerTick sets this again on each tick while the service reports a connection; nothing
        // in this class ever hides the container.
        LL_Dominator_List.setVisibility(View.VISIBLE);

        // Bound to the main looper because it is created in onCreate, so TimerTick runs on the UI
        // thread although the tick starts on the Timer thread.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };

        // Carries the icon state in msg.what from cb_IconState to IconConnectStateDisp, so the
        // ImageView is only changed on the main thread whatever thread the service calls from.
        handler_message = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                IconConnectStateDisp(msg.what);
            }
        };

        timer = new Timer();
        // First tick after 0 ms, then one every 100 ms, until onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);            //Timer

        Intent intent = getIntent();                             // если это передача поля
        String intentType = intent.getType();                    // получение пересланного поля
        // The null check runs first, so an intent with no type skips the comparison. Only the
        // exact type ACT_INTENT calls SetParamStateAllRCV; any other type leaves GlobalParam
        // untouched.
        if ((intentType != null) && (intentType.equals("ACT_INTENT")))
        {
            GlobalParam.SetParamStateAllRCV();
        }

        // Top-bar back button; it follows the same steps as onBackPressed, saving the current date
        // into the pool entry before navigating.
        ImageButton IB_DominatorWork__Back = (ImageButton) findViewById(R.id.IB_DominatorWork__Back);
        IB_DominatorWork__Back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any exception in this block, from the pool lookup, the date formatting or
                // btnBackPress, is swallowed, so a failure leaves the screen where it was with no
                // message or log entry.
                try
                {
                    // Pattern dd.MM.yyyy with the device's default locale: day 5 of month 3 gives
                    // 05.03 followed by a dot and the four-digit year.
                    Date currentDate = new Date();

                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);

                    // The date is stored before btnBackPress, so it is written on every back
                    // press, including the ones that only step to a parent panel.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
                    btnBackPress();
                }
                catch (Exception ignored) {}
            }
        });

        // Each panel gets its own callback object. Every callback class below forwards to
        // cbSetWinShared, so a panel can switch to any screen by passing a MENU_ identifier.
        WinDominatorWorkCallback WinDominatorWorkCB = new WinDominatorWorkCallback();
        mWinDominatorWork.SetInterfaceCB(WinDominatorWorkCB);

        WinDominatorESCCallback WinDominatorESCCB = new WinDominatorESCCallback();
        mWinDominatorESC.SetInterfaceCB(WinDominatorESCCB);

        WinDominatorSettingCallback WinDominatorSettingCB = new WinDominatorSettingCallback();
        mWinDominatorSetting.SetInterfaceCB(WinDominatorSettingCB);

        WinDominatorServiceCallback WinDominatorServiceCB = new WinDominatorServiceCallback();
        mWinDominatorService.SetInterfaceCB(WinDominatorServiceCB);

        WinDominatorFiltDolivCallback WinDominatorFiltDolivCB = new WinDominatorFiltDolivCallback();
        mWinDominatorFiltDoliv.SetInterfaceCB(WinDominatorFiltDolivCB);

        WinDominatorStatLogCallback WinDominatorStatLogCB = new WinDominatorStatLogCallback();
        mWinDominatorStatLog.SetInterfaceCB(WinDominatorStatLogCB);

        WinDominatorStat24Param_RxCallback WinDominatorStat24Param_RxCB = new WinDominatorStat24Param_RxCallback();
        mWinDominatorStat24Param_Rx.SetInterfaceCB(WinDominatorStat24Param_RxCB);

        WinDominatorStat24Param_ClCallback WinDominatorStat24Param_ClCB = new WinDominatorStat24Param_ClCallback();
        mWinDominatorStat24Param_Cl.SetInterfaceCB(WinDominatorStat24Param_ClCB);

        WinDominatorStat24Param_pHCallback WinDominatorStat24Param_pHCB = new WinDominatorStat24Param_pHCallback();
        mWinDominatorStat24Param_pH.SetInterfaceCB(WinDominatorStat24Param_pHCB);

        WinDominatorStat24Param_TCallback WinDominatorStat24Param_TCB = new WinDominatorStat24Param_TCallback();
        mWinDominatorStat24Param_T.SetInterfaceCB(WinDominatorStat24Param_TCB);

        WinDominatorStatParam_RxCallback WinDominatorStatParam_RxCB = new WinDominatorStatParam_RxCallback();
        mWinDominatorStatParam_Rx.SetInterfaceCB(WinDominatorStatParam_RxCB);

        WinDominatorStatParam_ClCallback WinDominatorStatParam_ClCB = new WinDominatorStatParam_ClCallback();
        mWinDominatorStatParam_Cl.SetInterfaceCB(WinDominatorStatParam_ClCB);

        WinDominatorStatParam_pHCallback WinDominatorStatParam_pHCB = new WinDominatorStatParam_pHCallback();
        mWinDominatorStatParam_pH.SetInterfaceCB(WinDominatorStatParam_pHCB);

        WinDominatorStatParam_TCallback WinDominatorStatParam_TCB = new WinDominatorStatParam_TCallback();
        mWinDominatorStatParam_T.SetInterfaceCB(WinDominatorStatParam_TCB);

        WinDominatorStatDosing_ClCallback WinDominatorStatDosing_ClCB = new WinDominatorStatDosing_ClCallback();
        mWinDominatorStatDosing_Cl.SetInterfaceCB(WinDominatorStatDosing_ClCB);

        WinDominatorStatDosing_pHCallback WinDominatorStatDosing_pHCB = new WinDominatorStatDosing_pHCallback();
        mWinDominatorStatDosing_pH.SetInterfaceCB(WinDominatorStatDosing_pHCB);

        WinDominatorCalibrCallback WinDominatorCalibrCB = new WinDominatorCalibrCallback();
        mWinDominatorCalibr.SetInterfaceCB(WinDominatorCalibrCB);

        WinDominatorBandSetCallback WinDominatorBandSetCB = new WinDominatorBandSetCallback();
        mWinDominatorBandSet.SetInterfaceCB(WinDominatorBandSetCB);

        WinDominatorVolumeDosingCallback WinDominatorVolumeDosingCB = new WinDominatorVolumeDosingCallback();
        mWinDominatorVolumeDosing.SetInterfaceCB(WinDominatorVolumeDosingCB);

        WinDominatorDosingModeCallback WinDominatorDosingModeCB = new WinDominatorDosingModeCallback();
        mWinDominatorDosingMode.SetInterfaceCB(WinDominatorDosingModeCB);

        WinDominatorAssignPumpCallback WinDominatorAssignPumpCB = new WinDominatorAssignPumpCallback();
        mWinDominatorAssignPump.SetInterfaceCB(WinDominatorAssignPumpCB);

        WinDominatorForseModeCallback WinDominatorForseModeCB = new WinDominatorForseModeCallback();
        mWinDominatorForseMode.SetInterfaceCB(WinDominatorForseModeCB);

        WinDominatorPumpTypeCallback WinDominatorPumpTypeCB = new WinDominatorPumpTypeCallback();
        mWinDominatorPumpType.SetInterfaceCB(WinDominatorPumpTypeCB);

        WinDominatorSetPassAdjCallback WinDominatorSetPassAdjCB = new WinDominatorSetPassAdjCallback();
        mWinDominatorSetPassAdj.SetInterfaceCB(WinDominatorSetPassAdjCB);

        WinDominatorSetPassServiceCallback WinDominatorSetPassServiceCB = new WinDominatorSetPassServiceCallback();
        mWinDominatorSetPassService.SetInterfaceCB(WinDominatorSetPassServiceCB);

        WinDominatorLogAlarmCallback WinDominatorLogAlarmCB = new WinDominatorLogAlarmCallback();
        mWinDominatorLogAlarm.SetInterfaceCB(WinDominatorLogAlarmCB);

        WinDominatorSetPeriferyCallback WinDominatorSetPeriferyCB = new WinDominatorSetPeriferyCallback();
        mWinDominatorSetPerifery.SetInterfaceCB(WinDominatorSetPeriferyCB);

        WinDominatorSetPeriferyInCallback WinDominatorSetPeriferyInCB = new WinDominatorSetPeriferyInCallback();
        mWinDominatorSetPeriferyIn.SetInterfaceCB(WinDominatorSetPeriferyInCB);

        WinDominatorSetPeriferyOutCallback WinDominatorSetPeriferyOutCB = new WinDominatorSetPeriferyOutCallback();
        mWinDominatorSetPeriferyOut.SetInterfaceCB(WinDominatorSetPeriferyOutCB);

        WinDominatorWashingDurationCallback WinDominatorWashingDurationCB = new WinDominatorWashingDurationCallback();
        mWinDominatorWashingDuration.SetInterfaceCB(WinDominatorWashingDurationCB);

        WinWashCycleCallback WinWashCycleCB = new WinWashCycleCallback();
        mWinWashCycle.SetInterfaceCB(WinWashCycleCB);

        WinDominatorWashingAutoCallback WinDominatorWashingAutoCB = new WinDominatorWashingAutoCallback();
        mWinDominatorWashingAuto.SetInterfaceCB(WinDominatorWashingAutoCB);

        WinDominatorUltrafCallback WinDominatorUltrafCB = new WinDominatorUltrafCallback();
        mWinDominatorUltraf.SetInterfaceCB(WinDominatorUltrafCB);

        WinRemoteControlCallback WinRemoteControlCB = new WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);

        WinNotificationCallback WinNotificationCB = new WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);

        WinDetAlSens_pHCallback WinDetAlSens_pHCB = new WinDetAlSens_pHCallback();
        mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);

        WinDetAlSens_ClCallback WinDetAlSens_ClCB = new WinDetAlSens_ClCallback();
        mWinDetAlSens_Cl.SetInterfaceCB(WinDetAlSens_ClCB);

        WinDetAlSens_RxCallback WinDetAlSens_RxCB = new WinDetAlSens_RxCallback();
        mWinDetAlSens_Rx.SetInterfaceCB(WinDetAlSens_RxCB);
    }

    /**
     * The callback classes all share this body; they differ only in which panel's InterfaceWin
     * they implement.
     */
    public class WinDominatorWorkCallback implements WinDominatorWork.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            // Passes the requested identifier through unchecked; for example, 15 (MENU_STAT_LOG)
            // makes mWinDominatorStatLog the only visible panel.
            cbSetWinShared(win);
        }
    }

    public class WinDominatorESCCallback implements WinDominatorESC.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorSettingCallback implements WinDominatorSetting.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorServiceCallback implements WinDominatorService.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorFiltDolivCallback implements WinDominatorFiltDoliv.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatLogCallback implements WinDominatorStatLog.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    /**
     * The statistics panels request screens the same way, but their back presses are fixed in
     * btnBackPress to return to MENU_STAT_LOG.
     */
    public class WinDominatorStat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStat24Param_TCallback implements WinStat24Param_T.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatParam_RxCallback implements WinStatParam_Rx.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatParam_ClCallback implements WinStatParam_Cl.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatParam_pHCallback implements WinStatParam_pH.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatParam_TCallback implements WinStatParam_T.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorStatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorCalibrCallback implements WinDominatorCalibr.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorBandSetCallback implements WinDominatorBandSet.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorVolumeDosingCallback implements WinDominatorVolumeDosing.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorDosingModeCallback implements WinDominatorDosingMode.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorAssignPumpCallback implements WinDominatorAssignPump.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorForseModeCallback implements WinDominatorForseMode.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorPumpTypeCallback implements WinDominatorPumpType.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorSetPassAdjCallback implements WinSetPassAdj.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorSetPassServiceCallback implements WinSetPassService.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorLogAlarmCallback implements WinDominatorLogAlarm.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorSetPeriferyCallback implements WinDominatorSetPerifery.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorSetPeriferyInCallback implements WinDominatorSetPeriferyIn.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorSetPeriferyOutCallback implements WinDominatorSetPeriferyOut.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorWashingDurationCallback implements WinDominatorWashingDuration.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorWashingAutoCallback implements WinDominatorWashingAuto.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDominatorUltrafCallback implements WinDominatorUltraf.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinNotificationCallback implements WinNotification.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    /**
     * The sensor panels request screens through cbSetWinShared as well; their back presses return
     * to MENU_DOSING_MODE.
     */
    public class WinDetAlSens_pHCallback implements WinDetAlSens_pH.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDetAlSens_ClCallback implements WinDetAlSens_Cl.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    public class WinDetAlSens_RxCallback implements WinDetAlSens_Rx.InterfaceWin
    {
        @Override
        public void cb_SetWin(int win)
        {
            cbSetWinShared(win);
        }
    }

    /**
     * Common target of every panel callback. It calls ResetResendControl first when the service is
     * bound, the same call btnBackPress makes before each panel change; before the service is
     * bound it only changes the screen.
     */
    public void cbSetWinShared(int win)
    {
        if (mTCPClientService != null)
        {
            mTCPClientService.ResetResendControl();
        }

        // currWinMenu must be set before setVisibilityControl, which reads it to pick the panel.
        // An unknown value hides every panel, and back presses then do nothing until a valid value
        // is set again.
        currWinMenu = win;
        setVisibilityControl();
    }

    /**
     * The single listener that onServiceConnected registers with the service. Each method except
     * cb_IconState reads currWinMenu and forwards the event to the matching panel only, so hidden
     * panels never receive service events; if currWinMenu matches no constant, the event is
     * dropped.
     */
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ()
    {
        @Override
        public void cb_SendToParse(String data, int len_wait)
        {
            // Example: with currWinMenu at 4 (MENU_CALIBR) the chain skips every earlier branch
            // and hands data and len_wait unchanged to mWinDominatorCalibr.
            if (currWinMenu == MENU_WORK)
            {
                mWinDominatorWork.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_ESC)
            {
                mWinDominatorESC.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_ADJ)
            {
                mWinDominatorSetting.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SERVICE)
            {
                mWinDominatorService.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_FILT_DOLIV)
            {
                mWinDominatorFiltDoliv.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_LOG)
            {
                mWinDominatorStatLog.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)
            {
                mWinDominatorStat24Param_Rx.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)
            {
                mWinDominatorStat24Param_Cl.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)
            {
                mWinDominatorStat24Param_pH.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_T)
            {
                mWinDominatorStat24Param_T.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_PARAM_RX)
            {
                mWinDominatorStatParam_Rx.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_PARAM_CL)
            {
                mWinDominatorStatParam_Cl.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_PARAM_PH)
            {
                mWinDominatorStatParam_pH.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_PARAM_T)
            {
                mWinDominatorStatParam_T.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_DOSING_CL)
            {
                mWinDominatorStatDosing_Cl.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_STAT_DOSING_PH)
            {
                mWinDominatorStatDosing_pH.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_CALIBR)
            {
                mWinDominatorCalibr.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_BAND_SET)
            {
                mWinDominatorBandSet.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_VOLUME_DOSING)
            {
                mWinDominatorVolumeDosing.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_DOSING_MODE)
            {
                mWinDominatorDosingMode.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_ASSIGN_PUMP)
            {
                mWinDominatorAssignPump.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_FORSE_MODE)
            {
                mWinDominatorForseMode.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
            {
                mWinDominatorPumpType.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SET_PASS_ADJ)
            {
                mWinDominatorSetPassAdj.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SET_PASS_SERVICE)
            {
                mWinDominatorSetPassService.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_ALARMS_LOG)
            {
                mWinDominatorLogAlarm.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SET_PERIFERY)
            {
                mWinDominatorSetPerifery.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SET_PERIFERY_IN)
            {
                mWinDominatorSetPeriferyIn.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)
            {
                mWinDominatorSetPeriferyOut.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_WASHING_DURATION)
            {
                mWinDominatorWashingDuration.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_WASH_CYCLE)
            {
                mWinWashCycle.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_WASHING_AUTO)
            {
                mWinDominatorWashingAuto.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_ULTRAF)
            {
                mWinDominatorUltraf.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_REMOTE_CONTROL)
            {
                mWinRemoteControl.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_NOTIFICATION)
            {
                mWinNotification.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_DET_AL_SENS_PH)
            {
                mWinDetAlSens_pH.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_DET_AL_SENS_CL)
            {
                mWinDetAlSens_Cl.m_SendToParse(data, len_wait);
            }
            else if (currWinMenu == MENU_DET_AL_SENS_RX)
            {
                mWinDetAlSens_Rx.m_SendToParse(data, len_wait);
            }
        }

        // Routed like cb_SendToParse. Only currWinMenu at the moment of the call counts, so after
        // a screen switch the finish goes to the newly shown panel, not the one that was shown
        // before.
        @Override
        public void cb_Finish()
        {
            if (currWinMenu == MENU_WORK)
            {
                mWinDominatorWork.m_Finish();
            }
            else if (currWinMenu == MENU_ESC)
            {
                mWinDominatorESC.m_Finish();
            }
            else if (currWinMenu == MENU_ADJ)
            {
                mWinDominatorSetting.m_Finish();
            }
            else if (currWinMenu == MENU_SERVICE)
            {
                mWinDominatorService.m_Finish();
            }
            else if (currWinMenu == MENU_FILT_DOLIV)
            {
                mWinDominatorFiltDoliv.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_LOG)
            {
                mWinDominatorStatLog.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)
            {
                mWinDominatorStat24Param_Rx.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)
            {
                mWinDominatorStat24Param_Cl.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)
            {
                mWinDominatorStat24Param_pH.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_T)
            {
                mWinDominatorStat24Param_T.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_PARAM_RX)
            {
                mWinDominatorStatParam_Rx.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_PARAM_CL)
            {
                mWinDominatorStatParam_Cl.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_PARAM_PH)
            {
                mWinDominatorStatParam_pH.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_PARAM_T)
            {
                mWinDominatorStatParam_T.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_DOSING_CL)
            {
                mWinDominatorStatDosing_Cl.m_Finish();
            }
            else if (currWinMenu == MENU_STAT_DOSING_PH)
            {
                mWinDominatorStatDosing_pH.m_Finish();
            }
            else if (currWinMenu == MENU_CALIBR)
            {
                mWinDominatorCalibr.m_Finish();
            }
            else if (currWinMenu == MENU_BAND_SET)
            {
                mWinDominatorBandSet.m_Finish();
            }
            else if (currWinMenu == MENU_VOLUME_DOSING)
            {
                mWinDominatorVolumeDosing.m_Finish();
            }
            else if (currWinMenu == MENU_DOSING_MODE)
            {
                mWinDominatorDosingMode.m_Finish();
            }
            else if (currWinMenu == MENU_ASSIGN_PUMP)
            {
                mWinDominatorAssignPump.m_Finish();
            }
            else if (currWinMenu == MENU_FORSE_MODE)
            {
                mWinDominatorForseMode.m_Finish();
            }
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
            {
                mWinDominatorPumpType.m_Finish();
            }
            else if (currWinMenu == MENU_SET_PASS_ADJ)
            {
                mWinDominatorSetPassAdj.m_Finish();
            }
            else if (currWinMenu == MENU_SET_PASS_SERVICE)
            {
                mWinDominatorSetPassService.m_Finish();
            }
            else if (currWinMenu == MENU_ALARMS_LOG)
            {
                mWinDominatorLogAlarm.m_Finish();
            }
            else if (currWinMenu == MENU_SET_PERIFERY)
            {
                mWinDominatorSetPerifery.m_Finish();
            }
            else if (currWinMenu == MENU_SET_PERIFERY_IN)
            {
                mWinDominatorSetPeriferyIn.m_Finish();
            }
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)
            {
                mWinDominatorSetPeriferyOut.m_Finish();
            }
            else if (currWinMenu == MENU_WASHING_DURATION)
            {
                mWinDominatorWashingDuration.m_Finish();
            }
            else if (currWinMenu == MENU_WASH_CYCLE)
            {
                mWinWashCycle.m_Finish();
            }
            else if (currWinMenu == MENU_WASHING_AUTO)
            {
                mWinDominatorWashingAuto.m_Finish();
            }
            else if (currWinMenu == MENU_ULTRAF)
            {
                mWinDominatorUltraf.m_Finish();
            }
            else if (currWinMenu == MENU_REMOTE_CONTROL)
            {
                mWinRemoteControl.m_Finish();
            }
            else if (currWinMenu == MENU_NOTIFICATION)
            {
                mWinNotification.m_Finish();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_PH)
            {
                mWinDetAlSens_pH.m_Finish();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_CL)
            {
                mWinDetAlSens_Cl.m_Finish();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_RX)
            {
                mWinDetAlSens_Rx.m_Finish();
            }
        }

        @Override
        public void cb_IconState(int state)
        {
            // Does not touch the view here; the state travels as the message's what value, and
            // IconConnectStateDisp ignores anything other than 0, 1 and 2.
            handler_message.sendEmptyMessage(state);
        }

        // Routed the same way as cb_Finish; a screen missing from this chain never receives this
        // event.
        @Override
        public void cb_IsConn()
        {
            if (currWinMenu == MENU_WORK)
            {
                mWinDominatorWork.m_IsConn();
            }
            else if (currWinMenu == MENU_ESC)
            {
                mWinDominatorESC.m_IsConn();
            }
            else if (currWinMenu == MENU_ADJ)
            {
                mWinDominatorSetting.m_IsConn();
            }
            else if (currWinMenu == MENU_SERVICE)
            {
                mWinDominatorService.m_IsConn();
            }
            else if (currWinMenu == MENU_FILT_DOLIV)
            {
                mWinDominatorFiltDoliv.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_LOG)
            {
                mWinDominatorStatLog.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)
            {
                mWinDominatorStat24Param_Rx.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)
            {
                mWinDominatorStat24Param_Cl.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)
            {
                mWinDominatorStat24Param_pH.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_T)
            {
                mWinDominatorStat24Param_T.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_PARAM_RX)
            {
                mWinDominatorStatParam_Rx.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_PARAM_CL)
            {
                mWinDominatorStatParam_Cl.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_PARAM_PH)
            {
                mWinDominatorStatParam_pH.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_PARAM_T)
            {
                mWinDominatorStatParam_T.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_DOSING_CL)
            {
                mWinDominatorStatDosing_Cl.m_IsConn();
            }
            else if (currWinMenu == MENU_STAT_DOSING_PH)
            {
                mWinDominatorStatDosing_pH.m_IsConn();
            }
            else if (currWinMenu == MENU_CALIBR)
            {
                mWinDominatorCalibr.m_IsConn();
            }
            else if (currWinMenu == MENU_BAND_SET)
            {
                mWinDominatorBandSet.m_IsConn();
            }
            else if (currWinMenu == MENU_VOLUME_DOSING)
            {
                mWinDominatorVolumeDosing.m_IsConn();
            }
            else if (currWinMenu == MENU_DOSING_MODE)
            {
                mWinDominatorDosingMode.m_IsConn();
            }
            else if (currWinMenu == MENU_ASSIGN_PUMP)
            {
                mWinDominatorAssignPump.m_IsConn();
            }
            else if (currWinMenu == MENU_FORSE_MODE)
            {
                mWinDominatorForseMode.m_IsConn();
            }
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
            {
                mWinDominatorPumpType.m_IsConn();
            }
            else if (currWinMenu == MENU_SET_PASS_ADJ)
            {
                mWinDominatorSetPassAdj.m_IsConn();
            }
            else if (currWinMenu == MENU_SET_PASS_SERVICE)
            {
                mWinDominatorSetPassService.m_IsConn();
            }
            else if (currWinMenu == MENU_ALARMS_LOG)
            {
                mWinDominatorLogAlarm.m_IsConn();
            }
            else if (currWinMenu == MENU_SET_PERIFERY)
            {
                mWinDominatorSetPerifery.m_IsConn();
            }
            else if (currWinMenu == MENU_SET_PERIFERY_IN)
            {
                mWinDominatorSetPeriferyIn.m_IsConn();
            }
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)
            {
                mWinDominatorSetPeriferyOut.m_IsConn();
            }
            else if (currWinMenu == MENU_WASHING_DURATION)
            {
                mWinDominatorWashingDuration.m_IsConn();
            }
            else if (currWinMenu == MENU_WASH_CYCLE)
            {
                mWinWashCycle.m_IsConn();
            }
            else if (currWinMenu == MENU_WASHING_AUTO)
            {
                mWinDominatorWashingAuto.m_IsConn();
            }
            else if (currWinMenu == MENU_ULTRAF)
            {
                mWinDominatorUltraf.m_IsConn();
            }
            else if (currWinMenu == MENU_REMOTE_CONTROL)
            {
                mWinRemoteControl.m_IsConn();
            }
            else if (currWinMenu == MENU_NOTIFICATION)
            {
                mWinNotification.m_IsConn();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_PH)
            {
                mWinDetAlSens_pH.m_IsConn();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_CL)
            {
                mWinDetAlSens_Cl.m_IsConn();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_RX)
            {
                mWinDetAlSens_Rx.m_IsConn();
            }
        }

        // Same routing again. The four routed methods need the same set of screens, or a panel
        // would get some service events and miss others.
        @Override
        public void cb_SendMainFrame()
        {
            if (currWinMenu == MENU_WORK)
            {
                mWinDominatorWork.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_ESC)
            {
                mWinDominatorESC.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_ADJ)
            {
                mWinDominatorSetting.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SERVICE)
            {
                mWinDominatorService.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_FILT_DOLIV)
            {
                mWinDominatorFiltDoliv.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_LOG)
            {
                mWinDominatorStatLog.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)
            {
                mWinDominatorStat24Param_Rx.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)
            {
                mWinDominatorStat24Param_Cl.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)
            {
                mWinDominatorStat24Param_pH.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_24_PARAM_T)
            {
                mWinDominatorStat24Param_T.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_PARAM_RX)
            {
                mWinDominatorStatParam_Rx.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_PARAM_CL)
            {
                mWinDominatorStatParam_Cl.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_PARAM_PH)
            {
                mWinDominatorStatParam_pH.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_PARAM_T)
            {
                mWinDominatorStatParam_T.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_DOSING_CL)
            {
                mWinDominatorStatDosing_Cl.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_STAT_DOSING_PH)
            {
                mWinDominatorStatDosing_pH.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_CALIBR)
            {
                mWinDominatorCalibr.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_BAND_SET)
            {
                mWinDominatorBandSet.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_VOLUME_DOSING)
            {
                mWinDominatorVolumeDosing.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_DOSING_MODE)
            {
                mWinDominatorDosingMode.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_ASSIGN_PUMP)
            {
                mWinDominatorAssignPump.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_FORSE_MODE)
            {
                mWinDominatorForseMode.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
            {
                mWinDominatorPumpType.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SET_PASS_ADJ)
            {
                mWinDominatorSetPassAdj.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SET_PASS_SERVICE)
            {
                mWinDominatorSetPassService.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_ALARMS_LOG)
            {
                mWinDominatorLogAlarm.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SET_PERIFERY)
            {
                mWinDominatorSetPerifery.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SET_PERIFERY_IN)
            {
                mWinDominatorSetPeriferyIn.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)
            {
                mWinDominatorSetPeriferyOut.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_WASHING_DURATION)
            {
                mWinDominatorWashingDuration.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_WASH_CYCLE)
            {
                mWinWashCycle.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_WASHING_AUTO)
            {
                mWinDominatorWashingAuto.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_ULTRAF)
            {
                mWinDominatorUltraf.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_REMOTE_CONTROL)
            {
                mWinRemoteControl.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_NOTIFICATION)
            {
                mWinNotification.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_PH)
            {
                mWinDetAlSens_pH.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_CL)
            {
                mWinDetAlSens_Cl.m_SendMainFrame();
            }
            else if (currWinMenu == MENU_DET_AL_SENS_RX)
            {
                mWinDetAlSens_Rx.m_SendMainFrame();
            }
        }
    };

    /**
     * Steps back one level in a fixed tree and redraws. MENU_WORK, MENU_ADJ and MENU_SERVICE go to
     * MENU_ESC; MENU_FILT_DOLIV and MENU_STAT_LOG go to MENU_ADJ; every statistics screen goes to
     * MENU_STAT_LOG; most service sub-screens go to MENU_SERVICE; the PERIFERY_IN and _OUT screens
     * go to MENU_SET_PERIFERY; MENU_WASH_CYCLE goes to MENU_WASHING_AUTO; MENU_NOTIFICATION goes
     * to MENU_REMOTE_CONTROL; the sensor screens go to MENU_DOSING_MODE. An identifier with no
     * branch does nothing.
     */
    public void btnBackPress()
    {
        // From the start screen this activity hands off to ActivityMainWin after closing the TCP
        // client and unbinding; this method does not call finish(). The unbind clears mIsBound, so
        // the later doUnbindService in onDestroy skips.
        if (currWinMenu == MENU_ESC)
        {
            doUnbindService();                          // Закрыть окно TCP клиента окно завершения
            Intent intent = new Intent(this, ActivityMainWin.class);
            startActivity(intent);
        }

        else if (currWinMenu == MENU_WORK)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // MENU_WORK returns to MENU_ESC, so one more back press leaves the activity.
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_ADJ)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SERVICE)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_FILT_DOLIV)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // MENU_FILT_DOLIV returns to MENU_ADJ, the screen above it in this tree, not directly
            // to MENU_ESC.
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_LOG)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_24_PARAM_RX)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // Trace: from MENU_STAT_24_PARAM_RX (24) back goes to MENU_STAT_LOG (15), then
            // MENU_ADJ (2), then MENU_ESC (1), and the fourth press leaves the activity.
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_24_PARAM_CL)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_24_PARAM_PH)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_24_PARAM_T)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_PARAM_RX)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_PARAM_CL)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_PARAM_PH)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_PARAM_T)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_DOSING_CL)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_STAT_DOSING_PH)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_CALIBR)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // MENU_CALIBR and the other direct children of MENU_SERVICE all return to it, so two
            // presses, through MENU_SERVICE and MENU_ESC, reach the start screen.
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_BAND_SET)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_VOLUME_DOSING)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_DOSING_MODE)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_ASSIGN_PUMP)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_FORSE_MODE)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SET_PASS_ADJ)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SET_PASS_SERVICE)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_ALARMS_LOG)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SET_PERIFERY)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SET_PERIFERY_IN)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // The PERIFERY_IN and _OUT screens sit one level deeper: back goes to
            // MENU_SET_PERIFERY, then MENU_SERVICE, then MENU_ESC.
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_SET_PERIFERY_OUT)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_WASHING_DURATION)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_WASH_CYCLE)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // MENU_WASH_CYCLE sits under MENU_WASHING_AUTO, so leaving it takes the route
            // MENU_WASHING_AUTO, MENU_SERVICE, MENU_ESC.
            currWinMenu = MENU_WASHING_AUTO;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_WASHING_AUTO)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_ULTRAF)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_REMOTE_CONTROL)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }

        else if (currWinMenu == MENU_NOTIFICATION)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // MENU_NOTIFICATION returns to MENU_REMOTE_CONTROL rather than straight to
            // MENU_SERVICE.
            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            // The three sensor screens return to MENU_DOSING_MODE, which in turn returns to
            // MENU_SERVICE.
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX)
        {
            if (mTCPClientService != null)
            {
                mTCPClientService.ResetResendControl();            // Сброс ожидания получения данных
            }

            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
    }

    /**
     * Every panel is hidden and disabled first, then only the panel matching currWinMenu is shown,
     * given setCB_from_Activity and enabled. Resetting all panels on each call means the previous
     * screen never has to be known.
     */
    private void setVisibilityControl()
    {
        mWinDominatorWork.setVisibility(View.GONE);
        mWinDominatorESC.setVisibility(View.GONE);
        mWinDominatorSetting.setVisibility(View.GONE);
        mWinDominatorService.setVisibility(View.GONE);
        mWinDominatorFiltDoliv.setVisibility(View.GONE);
        mWinDominatorStatLog.setVisibility(View.GONE);
        mWinDominatorStat24Param_Rx.setVisibility(View.GONE);
        mWinDominatorStat24Param_Cl.setVisibility(View.GONE);
        mWinDominatorStat24Param_pH.setVisibility(View.GONE);
        mWinDominatorStat24Param_T.setVisibility(View.GONE);
        mWinDominatorStatParam_Rx.setVisibility(View.GONE);
        mWinDominatorStatParam_Cl.setVisibility(View.GONE);
        mWinDominatorStatParam_pH.setVisibility(View.GONE);
        mWinDominatorStatParam_T.setVisibility(View.GONE);
        mWinDominatorStatDosing_Cl.setVisibility(View.GONE);
        mWinDominatorStatDosing_pH.setVisibility(View.GONE);
        mWinDominatorCalibr.setVisibility(View.GONE);
        mWinDominatorBandSet.setVisibility(View.GONE);
        mWinDominatorVolumeDosing.setVisibility(View.GONE);
        mWinDominatorDosingMode.setVisibility(View.GONE);
        mWinDominatorAssignPump.setVisibility(View.GONE);
        mWinDominatorForseMode.setVisibility(View.GONE);
        mWinDominatorPumpType.setVisibility(View.GONE);
        mWinDominatorSetPassAdj.setVisibility(View.GONE);
        mWinDominatorSetPassService.setVisibility(View.GONE);
        mWinDominatorLogAlarm.setVisibility(View.GONE);
        mWinDominatorSetPerifery.setVisibility(View.GONE);
        mWinDominatorSetPeriferyIn.setVisibility(View.GONE);
        mWinDominatorSetPeriferyOut.setVisibility(View.GONE);
        mWinDominatorWashingDuration.setVisibility(View.GONE);
        mWinWashCycle.setVisibility(View.GONE);
        mWinDominatorWashingAuto.setVisibility(View.GONE);
        mWinDominatorUltraf.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);
        mWinDetAlSens_Cl.setVisibility(View.GONE);
        mWinDetAlSens_Rx.setVisibility(View.GONE);

        // Disabling follows hiding for every panel, so no GONE panel is left enabled; only the
        // selected panel gets setEnable(true) below.
        mWinDominatorWork.setEnable(false);
        mWinDominatorESC.setEnable(false);
        mWinDominatorSetting.setEnable(false);
        mWinDominatorService.setEnable(false);
        mWinDominatorFiltDoliv.setEnable(false);
        mWinDominatorStatLog.setEnable(false);
        mWinDominatorStat24Param_Rx.setEnable(false);
        mWinDominatorStat24Param_Cl.setEnable(false);
        mWinDominatorStat24Param_pH.setEnable(false);
        mWinDominatorStat24Param_T.setEnable(false);
        mWinDominatorStatParam_Rx.setEnable(false);
        mWinDominatorStatParam_Cl.setEnable(false);
        mWinDominatorStatParam_pH.setEnable(false);
        mWinDominatorStatParam_T.setEnable(false);
        mWinDominatorStatDosing_Cl.setEnable(false);
        mWinDominatorStatDosing_pH.setEnable(false);
        mWinDominatorCalibr.setEnable(false);
        mWinDominatorBandSet.setEnable(false);
        mWinDominatorVolumeDosing.setEnable(false);
        mWinDominatorDosingMode.setEnable(false);
        mWinDominatorAssignPump.setEnable(false);
        mWinDominatorForseMode.setEnable(false);
        mWinDominatorPumpType.setEnable(false);
        mWinDominatorSetPassAdj.setEnable(false);
        mWinDominatorSetPassService.setEnable(false);
        mWinDominatorLogAlarm.setEnable(false);
        mWinDominatorSetPerifery.setEnable(false);
        mWinDominatorSetPeriferyIn.setEnable(false);
        mWinDominatorSetPeriferyOut.setEnable(false);
        mWinDominatorWashingDuration.setEnable(false);
        mWinWashCycle.setEnable(false);
        mWinDominatorWashingAuto.setEnable(false);
        mWinDominatorUltraf.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);
        mWinDetAlSens_Cl.setEnable(false);
        mWinDetAlSens_Rx.setEnable(false);

        // Branch order here differs from the other chains, which has no effect as long as all
        // MENU_ values stay distinct.
        if (currWinMenu == MENU_ESC)                             // Control Panel
        {
            mWinDominatorESC.setVisibility(View.VISIBLE);
            // Every branch runs the same three calls in the same order: visible,
            // setCB_from_Activity, enabled; a new screen's branch follows this order too.
            mWinDominatorESC.setCB_from_Activity();
            mWinDominatorESC.setEnable(true);
        }
        else if (currWinMenu == MENU_WORK)                       // Работа
        {
            mWinDominatorWork.setVisibility(View.VISIBLE);
            mWinDominatorWork.setCB_from_Activity();
            mWinDominatorWork.setEnable(true);
        }
        else if (currWinMenu == MENU_ADJ)                        // Настройка
        {
            mWinDominatorSetting.setVisibility(View.VISIBLE);
            mWinDominatorSetting.setCB_from_Activity();
            mWinDominatorSetting.setEnable(true);
        }
        else if (currWinMenu == MENU_SERVICE)                    // Сервис
        {
            mWinDominatorService.setVisibility(View.VISIBLE);
            mWinDominatorService.setCB_from_Activity();
            mWinDominatorService.setEnable(true);
        }
        else if (currWinMenu == MENU_FILT_DOLIV)
        {
            mWinDominatorFiltDoliv.setVisibility(View.VISIBLE);
            mWinDominatorFiltDoliv.setCB_from_Activity();
            mWinDominatorFiltDoliv.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_LOG)
        {
            mWinDominatorStatLog.setVisibility(View.VISIBLE);
            mWinDominatorStatLog.setCB_from_Activity();
            mWinDominatorStatLog.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_RX)
        {
            mWinDominatorStat24Param_Rx.setVisibility(View.VISIBLE);
            mWinDominatorStat24Param_Rx.setCB_from_Activity();
            mWinDominatorStat24Param_Rx.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_CL)
        {
            mWinDominatorStat24Param_Cl.setVisibility(View.VISIBLE);
            mWinDominatorStat24Param_Cl.setCB_from_Activity();
            mWinDominatorStat24Param_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_PH)
        {
            mWinDominatorStat24Param_pH.setVisibility(View.VISIBLE);
            mWinDominatorStat24Param_pH.setCB_from_Activity();
            mWinDominatorStat24Param_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_T)
        {
            mWinDominatorStat24Param_T.setVisibility(View.VISIBLE);
            mWinDominatorStat24Param_T.setCB_from_Activity();
            mWinDominatorStat24Param_T.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_RX)
        {
            mWinDominatorStatParam_Rx.setVisibility(View.VISIBLE);
            mWinDominatorStatParam_Rx.setCB_from_Activity();
            mWinDominatorStatParam_Rx.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_CL)
        {
            mWinDominatorStatParam_Cl.setVisibility(View.VISIBLE);
            mWinDominatorStatParam_Cl.setCB_from_Activity();
            mWinDominatorStatParam_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_PH)
        {
            mWinDominatorStatParam_pH.setVisibility(View.VISIBLE);
            mWinDominatorStatParam_pH.setCB_from_Activity();
            mWinDominatorStatParam_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_T)
        {
            mWinDominatorStatParam_T.setVisibility(View.VISIBLE);
            mWinDominatorStatParam_T.setCB_from_Activity();
            mWinDominatorStatParam_T.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_DOSING_CL)
        {
            mWinDominatorStatDosing_Cl.setVisibility(View.VISIBLE);
            mWinDominatorStatDosing_Cl.setCB_from_Activity();
            mWinDominatorStatDosing_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_DOSING_PH)
        {
            mWinDominatorStatDosing_pH.setVisibility(View.VISIBLE);
            mWinDominatorStatDosing_pH.setCB_from_Activity();
            mWinDominatorStatDosing_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_CALIBR)
        {
            mWinDominatorCalibr.setVisibility(View.VISIBLE);
            mWinDominatorCalibr.setCB_from_Activity();
            mWinDominatorCalibr.setEnable(true);
        }
        else if (currWinMenu == MENU_BAND_SET)
        {
            mWinDominatorBandSet.setVisibility(View.VISIBLE);
            mWinDominatorBandSet.setCB_from_Activity();
            mWinDominatorBandSet.setEnable(true);
        }
        else if (currWinMenu == MENU_VOLUME_DOSING)
        {
            mWinDominatorVolumeDosing.setVisibility(View.VISIBLE);
            mWinDominatorVolumeDosing.setCB_from_Activity();
            mWinDominatorVolumeDosing.setEnable(true);
        }
        else if (currWinMenu == MENU_DOSING_MODE)
        {
            mWinDominatorDosingMode.setVisibility(View.VISIBLE);
            mWinDominatorDosingMode.setCB_from_Activity();
            mWinDominatorDosingMode.setEnable(true);
        }
        else if (currWinMenu == MENU_ASSIGN_PUMP)
        {
            mWinDominatorAssignPump.setVisibility(View.VISIBLE);
            mWinDominatorAssignPump.setCB_from_Activity();
            mWinDominatorAssignPump.setEnable(true);
        }
        else if (currWinMenu == MENU_FORSE_MODE)
        {
            mWinDominatorForseMode.setVisibility(View.VISIBLE);
            mWinDominatorForseMode.setCB_from_Activity();
            mWinDominatorForseMode.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
        {
            mWinDominatorPumpType.setVisibility(View.VISIBLE);
            mWinDominatorPumpType.setCB_from_Activity();
            mWinDominatorPumpType.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ)
        {
            mWinDominatorSetPassAdj.setVisibility(View.VISIBLE);
            mWinDominatorSetPassAdj.setCB_from_Activity();
            mWinDominatorSetPassAdj.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE)
        {
            mWinDominatorSetPassService.setVisibility(View.VISIBLE);
            mWinDominatorSetPassService.setCB_from_Activity();
            mWinDominatorSetPassService.setEnable(true);
        }
        else if (currWinMenu == MENU_ALARMS_LOG)
        {
            mWinDominatorLogAlarm.setVisibility(View.VISIBLE);
            mWinDominatorLogAlarm.setCB_from_Activity();
            mWinDominatorLogAlarm.setEnable(true);
        }
        else if (currWinMenu == MENU_REMOTE_CONTROL)
        {
            // MENU_REMOTE_CONTROL is tested before MENU_SET_PERIFERY here, unlike in the other
            // chains; with distinct values the result is the same.
            mWinRemoteControl.setVisibility(View.VISIBLE);
            mWinRemoteControl.setCB_from_Activity();
            mWinRemoteControl.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY)
        {
            mWinDominatorSetPerifery.setVisibility(View.VISIBLE);
            mWinDominatorSetPerifery.setCB_from_Activity();
            mWinDominatorSetPerifery.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN)
        {
            mWinDominatorSetPeriferyIn.setVisibility(View.VISIBLE);
            mWinDominatorSetPeriferyIn.setCB_from_Activity();
            mWinDominatorSetPeriferyIn.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT)
        {
            mWinDominatorSetPeriferyOut.setVisibility(View.VISIBLE);
            mWinDominatorSetPeriferyOut.setCB_from_Activity();
            mWinDominatorSetPeriferyOut.setEnable(true);
        }
        else if (currWinMenu == MENU_WASHING_DURATION)
        {
            mWinDominatorWashingDuration.setVisibility(View.VISIBLE);
            mWinDominatorWashingDuration.setCB_from_Activity();
            mWinDominatorWashingDuration.setEnable(true);
        }
        else if (currWinMenu == MENU_WASH_CYCLE)
        {
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity();
            mWinWashCycle.setEnable(true);
        }
        else if (currWinMenu == MENU_WASHING_AUTO)
        {
            mWinDominatorWashingAuto.setVisibility(View.VISIBLE);
            mWinDominatorWashingAuto.setCB_from_Activity();
            mWinDominatorWashingAuto.setEnable(true);
        }
        else if (currWinMenu == MENU_ULTRAF)
        {
            mWinDominatorUltraf.setVisibility(View.VISIBLE);
            mWinDominatorUltraf.setCB_from_Activity();
            mWinDominatorUltraf.setEnable(true);
        }
        else if (currWinMenu == MENU_NOTIFICATION)
        {
            mWinNotification.setVisibility(View.VISIBLE);
            mWinNotification.setCB_from_Activity();
            mWinNotification.setEnable(true);
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH)
        {
            mWinDetAlSens_pH.setVisibility(View.VISIBLE);
            mWinDetAlSens_pH.setCB_from_Activity();
            mWinDetAlSens_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL)
        {
            mWinDetAlSens_Cl.setVisibility(View.VISIBLE);
            mWinDetAlSens_Cl.setCB_from_Activity();
            mWinDetAlSens_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX)
        {
            mWinDetAlSens_Rx.setVisibility(View.VISIBLE);
            mWinDetAlSens_Rx.setCB_from_Activity();
            mWinDetAlSens_Rx.setEnable(true);
        }
    }

    /**
     * System back follows the same steps as the top-bar button and never calls
     * super.onBackPressed, so the activity is only left through the MENU_ESC branch of
     * btnBackPress.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            Date currentDate = new Date();

            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);

            // Saves the date on every back press; a failed lookup or any exception from navigation
            // is swallowed and the current screen stays shown.
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
            btnBackPress();
        }
        catch (Exception ignored) {}
    }

    /**
     * Sets the connection icon from a state code: 0 shows the animated anim_connect drawable and
     * starts it, 1 shows connecting, 2 shows is_connect, and any other code changes nothing. It is
     * reached through handler_message on the main thread, and synchronized means two callers on
     * different threads would run it one at a time.
     */
    private synchronized void IconConnectStateDisp(int m)
    {
        if(m == 0)
        {
            ImageView IV_DominatorWork_StateConnect = (ImageView) findViewById(R.id.IV_DominatorWork_StateConnect);
            IV_DominatorWork_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The cast requires anim_connect to be an animation-list drawable; getBackground
            // returns the drawable that setBackgroundResource just installed, and start begins its
            // frames.
            mAnimation = (AnimationDrawable) IV_DominatorWork_StateConnect.getBackground();
            mAnimation.start();
        }
        else if(m == 1)
        {
            ImageView IV_DominatorWork_StateConnect = (ImageView) findViewById(R.id.IV_DominatorWork_StateConnect);
            // Replacing the background removes the animated drawable from the view, so its frames
            // are no longer shown, while mAnimation still refers to it.
            IV_DominatorWork_StateConnect.setBackgroundResource(R.drawable.connecting);
        }
        else if(m == 2)
        {
            ImageView IV_DominatorWork_StateConnect = (ImageView) findViewById(R.id.IV_DominatorWork_StateConnect);
            IV_DominatorWork_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }

    /**
     * Joins a high and a low byte into an unsigned 16-bit value. Masking with 0xFF undoes Java's
     * sign extension, and the char cast keeps the low 16 bits unsigned, so the result is always 0
     * to 65535. Example: h = 0x01 and l = (byte) 0xF4, which Java holds as -12, give 256 and 244,
     * and 256 | 244 = 500; h = l = (byte) 0xFF gives 65535.
     */
    private int ConvByteToInt(byte h, byte l)
    {
        int firstByte = 0, secondByte = 0;
        firstByte = (0x000000FF & ((int) h));
        secondByte = (0x000000FF & ((int) l));
        return (char) (firstByte << 8 | secondByte);
    }

    /**
     * Writes a byte as decimal text, adding a leading zero below 10: 7 gives 07 and 42 gives 42.
     * Values from 10 to 127 are written as they are, so 100 to 127 give three digits.
     */
    private String ConvByteToStr(byte b)
    {
        String str;

        if(b < 10)
        {
            // Integer.toString widens the byte to int first, so the text is its signed decimal
            // value.
            str = "0" + Integer.toString(b);
        }
        else
        {
            str = Integer.toString(b);
        }

        return str;
    }

    /**
     * Binds to the service only when no binding is marked live, then forwards the resume to the
     * shown panel. bindService answers later on the main thread, so on a fresh bind the panel's
     * m_onResume runs before onServiceConnected has set mTCPClientService.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // onPause clears mIsBounding every time, so each resume after a pause calls doBindService
        // again with the same connection object.
        if(!mIsBounding)
        {
            doBindService();
        }

        // Only the panel shown now gets m_onResume; a panel shown later by a screen change gets no
        // m_onResume from this class for that switch.
        if (currWinMenu == MENU_ESC)
        {
            mWinDominatorESC.m_onResume();
        }
        else if (currWinMenu == MENU_WORK)
        {
            mWinDominatorWork.m_onResume();
        }
        else if (currWinMenu == MENU_ADJ)
        {
            mWinDominatorSetting.m_onResume();
        }
        else if (currWinMenu == MENU_SERVICE)
        {
            mWinDominatorService.m_onResume();
        }
        else if (currWinMenu == MENU_FILT_DOLIV)
        {
            mWinDominatorFiltDoliv.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_LOG)
        {
            mWinDominatorStatLog.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_RX)
        {
            mWinDominatorStat24Param_Rx.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_CL)
        {
            mWinDominatorStat24Param_Cl.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_PH)
        {
            mWinDominatorStat24Param_pH.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_T)
        {
            mWinDominatorStat24Param_T.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_PARAM_RX)
        {
            mWinDominatorStatParam_Rx.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_PARAM_CL)
        {
            mWinDominatorStatParam_Cl.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_PARAM_PH)
        {
            mWinDominatorStatParam_pH.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_PARAM_T)
        {
            mWinDominatorStatParam_T.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_DOSING_CL)
        {
            mWinDominatorStatDosing_Cl.m_onResume();
        }
        else if (currWinMenu == MENU_STAT_DOSING_PH)
        {
            mWinDominatorStatDosing_pH.m_onResume();
        }
        else if (currWinMenu == MENU_CALIBR)
        {
            mWinDominatorCalibr.m_onResume();
        }
        else if (currWinMenu == MENU_BAND_SET)
        {
            mWinDominatorBandSet.m_onResume();
        }
        else if (currWinMenu == MENU_VOLUME_DOSING)
        {
            mWinDominatorVolumeDosing.m_onResume();
        }
        else if (currWinMenu == MENU_DOSING_MODE)
        {
            mWinDominatorDosingMode.m_onResume();
        }
        else if (currWinMenu == MENU_ASSIGN_PUMP)
        {
            mWinDominatorAssignPump.m_onResume();
        }
        else if (currWinMenu == MENU_FORSE_MODE)
        {
            mWinDominatorForseMode.m_onResume();
        }
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
        {
            mWinDominatorPumpType.m_onResume();
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ)
        {
            mWinDominatorSetPassAdj.m_onResume();
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE)
        {
            mWinDominatorSetPassService.m_onResume();
        }
        else if (currWinMenu == MENU_ALARMS_LOG)
        {
            mWinDominatorLogAlarm.m_onResume();
        }
        else if (currWinMenu == MENU_SET_PERIFERY)
        {
            mWinDominatorSetPerifery.m_onResume();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN)
        {
            mWinDominatorSetPeriferyIn.m_onResume();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT)
        {
            mWinDominatorSetPeriferyOut.m_onResume();
        }
        else if (currWinMenu == MENU_WASHING_DURATION)
        {
            mWinDominatorWashingDuration.m_onResume();
        }
        else if (currWinMenu == MENU_WASH_CYCLE)
        {
            mWinWashCycle.m_onResume();
        }
        else if (currWinMenu == MENU_WASHING_AUTO)
        {
            mWinDominatorWashingAuto.m_onResume();
        }
        else if (currWinMenu == MENU_ULTRAF)
        {
            mWinDominatorUltraf.m_onResume();
        }
        else if (currWinMenu == MENU_REMOTE_CONTROL)
        {
            mWinRemoteControl.m_onResume();
        }
        else if (currWinMenu == MENU_NOTIFICATION)
        {
            mWinNotification.m_onResume();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH)
        {
            mWinDetAlSens_pH.m_onResume();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL)
        {
            mWinDetAlSens_Cl.m_onResume();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX)
        {
            mWinDetAlSens_Rx.m_onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Clears the flag without unbinding, so the service stays bound across the pause and the
        // next onResume calls bindService again.
        mIsBounding = false;

        // Only the panel shown now hears about the pause, matching onResume; hidden panels get
        // neither call.
        if (currWinMenu == MENU_ESC)
        {
            mWinDominatorESC.m_onPause();
        }
        else if (currWinMenu == MENU_WORK)
        {
            mWinDominatorWork.m_onPause();
        }
        else if (currWinMenu == MENU_ADJ)
        {
            mWinDominatorSetting.m_onPause();
        }
        else if (currWinMenu == MENU_SERVICE)
        {
            mWinDominatorService.m_onPause();
        }
        else if (currWinMenu == MENU_FILT_DOLIV)
        {
            mWinDominatorFiltDoliv.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_LOG)
        {
            mWinDominatorStatLog.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_RX)
        {
            mWinDominatorStat24Param_Rx.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_CL)
        {
            mWinDominatorStat24Param_Cl.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_PH)
        {
            mWinDominatorStat24Param_pH.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_T)
        {
            mWinDominatorStat24Param_T.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_PARAM_RX)
        {
            mWinDominatorStatParam_Rx.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_PARAM_CL)
        {
            mWinDominatorStatParam_Cl.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_PARAM_PH)
        {
            mWinDominatorStatParam_pH.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_PARAM_T)
        {
            mWinDominatorStatParam_T.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_DOSING_CL)
        {
            mWinDominatorStatDosing_Cl.m_onPause();
        }
        else if (currWinMenu == MENU_STAT_DOSING_PH)
        {
            mWinDominatorStatDosing_pH.m_onPause();
        }
        else if (currWinMenu == MENU_CALIBR)
        {
            mWinDominatorCalibr.m_onPause();
        }
        else if (currWinMenu == MENU_BAND_SET)
        {
            mWinDominatorBandSet.m_onPause();
        }
        else if (currWinMenu == MENU_VOLUME_DOSING)
        {
            mWinDominatorVolumeDosing.m_onPause();
        }
        else if (currWinMenu == MENU_DOSING_MODE)
        {
            mWinDominatorDosingMode.m_onPause();
        }
        else if (currWinMenu == MENU_ASSIGN_PUMP)
        {
            mWinDominatorAssignPump.m_onPause();
        }
        else if (currWinMenu == MENU_FORSE_MODE)
        {
            mWinDominatorForseMode.m_onPause();
        }
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE)
        {
            mWinDominatorPumpType.m_onPause();
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ)
        {
            mWinDominatorSetPassAdj.m_onPause();
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE)
        {
            mWinDominatorSetPassService.m_onPause();
        }
        else if (currWinMenu == MENU_ALARMS_LOG)
        {
            mWinDominatorLogAlarm.m_onPause();
        }
        else if (currWinMenu == MENU_SET_PERIFERY)
        {
            mWinDominatorSetPerifery.m_onPause();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN)
        {
            mWinDominatorSetPeriferyIn.m_onPause();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT)
        {
            mWinDominatorSetPeriferyOut.m_onPause();
        }
        else if (currWinMenu == MENU_WASHING_DURATION)
        {
            mWinDominatorWashingDuration.m_onPause();
        }
        else if (currWinMenu == MENU_WASH_CYCLE)
        {
            mWinWashCycle.m_onPause();
        }
        else if (currWinMenu == MENU_WASHING_AUTO)
        {
            mWinDominatorWashingAuto.m_onPause();
        }
        else if (currWinMenu == MENU_ULTRAF)
        {
            mWinDominatorUltraf.m_onPause();
        }
        else if (currWinMenu == MENU_REMOTE_CONTROL)
        {
            mWinRemoteControl.m_onPause();
        }
        else if (currWinMenu == MENU_NOTIFICATION)
        {
            mWinNotification.m_onPause();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH)
        {
            mWinDetAlSens_pH.m_onPause();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL)
        {
            mWinDetAlSens_Cl.m_onPause();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX)
        {
            mWinDetAlSens_Rx.m_onPause();
        }
    }

    /**
     * Unlike pause and resume, stop goes to every panel, hidden or not, so each panel's m_onStop
     * has to handle a panel that was never shown.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        mWinDominatorWork.m_onStop();
        mWinDominatorESC.m_onStop();
        mWinDominatorSetting.m_onStop();
        mWinDominatorService.m_onStop();
        mWinDominatorFiltDoliv.m_onStop();
        mWinDominatorStatLog.m_onStop();
        mWinDominatorStat24Param_Rx.m_onStop();
        mWinDominatorStat24Param_Cl.m_onStop();
        mWinDominatorStat24Param_pH.m_onStop();
        mWinDominatorStat24Param_T.m_onStop();
        mWinDominatorStatParam_Rx.m_onStop();
        mWinDominatorStatParam_Cl.m_onStop();
        mWinDominatorStatParam_pH.m_onStop();
        mWinDominatorStatParam_T.m_onStop();
        mWinDominatorStatDosing_Cl.m_onStop();
        mWinDominatorStatDosing_pH.m_onStop();
        mWinDominatorCalibr.m_onStop();
        mWinDominatorBandSet.m_onStop();
        mWinDominatorVolumeDosing.m_onStop();
        mWinDominatorDosingMode.m_onStop();
        mWinDominatorAssignPump.m_onStop();
        mWinDominatorForseMode.m_onStop();
        mWinDominatorPumpType.m_onStop();
        mWinDominatorSetPassAdj.m_onStop();
        mWinDominatorSetPassService.m_onStop();
        mWinDominatorLogAlarm.m_onStop();
        mWinDominatorSetPerifery.m_onStop();
        mWinDominatorSetPeriferyIn.m_onStop();
        mWinDominatorSetPeriferyOut.m_onStop();
        mWinDominatorWashingDuration.m_onStop();
        mWinWashCycle.m_onStop();
        mWinDominatorWashingAuto.m_onStop();
        mWinDominatorUltraf.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
        mWinDetAlSens_Cl.m_onStop();
        mWinDetAlSens_Rx.m_onStop();
    }

    /**
     * super.onDestroy runs first; then the timer stops so no new tick is scheduled, the TCP client
     * is closed and the service unbound if still bound, and finally every panel gets m_onDestroy.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // cancel stops future runs of UpdateTimeTask; a message already posted to handler_tim can
        // still reach TimerTick, which only reads the service and sets the container's visibility.
        timer.cancel();

        // Does nothing when the MENU_ESC back path has already unbound, because that path cleared
        // mIsBound.
        doUnbindService();

        mWinDominatorWork.m_onDestroy();
        mWinDominatorESC.m_onDestroy();
        mWinDominatorSetting.m_onDestroy();
        mWinDominatorService.m_onDestroy();
        mWinDominatorFiltDoliv.m_onDestroy();
        mWinDominatorStatLog.m_onDestroy();
        mWinDominatorStat24Param_Rx.m_onDestroy();
        mWinDominatorStat24Param_Cl.m_onDestroy();
        mWinDominatorStat24Param_pH.m_onDestroy();
        mWinDominatorStat24Param_T.m_onDestroy();
        mWinDominatorStatParam_Rx.m_onDestroy();
        mWinDominatorStatParam_Cl.m_onDestroy();
        mWinDominatorStatParam_pH.m_onDestroy();
        mWinDominatorStatParam_T.m_onDestroy();
        mWinDominatorStatDosing_Cl.m_onDestroy();
        mWinDominatorStatDosing_pH.m_onDestroy();
        mWinDominatorCalibr.m_onDestroy();
        mWinDominatorBandSet.m_onDestroy();
        mWinDominatorVolumeDosing.m_onDestroy();
        mWinDominatorDosingMode.m_onDestroy();
        mWinDominatorAssignPump.m_onDestroy();
        mWinDominatorForseMode.m_onDestroy();
        mWinDominatorPumpType.m_onDestroy();
        mWinDominatorSetPassAdj.m_onDestroy();
        mWinDominatorSetPassService.m_onDestroy();
        mWinDominatorLogAlarm.m_onDestroy();
        mWinDominatorSetPerifery.m_onDestroy();
        mWinDominatorSetPeriferyIn.m_onDestroy();
        mWinDominatorSetPeriferyOut.m_onDestroy();
        mWinDominatorWashingDuration.m_onDestroy();
        mWinWashCycle.m_onDestroy();
        mWinDominatorWashingAuto.m_onDestroy();
        mWinDominatorUltraf.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
        mWinDetAlSens_Cl.m_onDestroy();
        mWinDetAlSens_Rx.m_onDestroy();
    }

    //*************************** Timer etc. ***********************************************************************

    class UpdateTimeTask extends TimerTask
    {
        /**
         * Runs on the Timer's own thread, so it does no view work and only posts an empty message;
         * handler_tim then calls TimerTick on the main thread.
         */
        public void run()
        {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Every 100 ms, once the service is bound and reports a connection, makes the panel container
     * visible. It never hides the container, so a later loss of connection leaves it as it is.
     */
    private void TimerTick()
    {
        if(mTCPClientService != null)
        {
            if (mTCPClientService.isConnected())
            {
                LL_Dominator_List.setVisibility(View.VISIBLE);
            }
        }
    }

    //************************* Bind To Service ********************

    boolean mIsBound = true;            // если была любая попытка расшаривания

    /**
     * Set true by onServiceConnected and false by onServiceDisconnected and onPause; onResume
     * binds only while it is false. mIsBound above is a separate flag: it decides whether
     * doUnbindService calls unbindService, starts true, is set true on each bind and false after
     * unbinding.
     */
    boolean mIsBounding = false;

    /**
     * Callbacks for the bind started in doBindService; Android delivers them on the main thread.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) // вызывается в конце работы bindService
        {
            // The cast requires the IBinder to be a TCPClientService.LocalBinder, otherwise it
            // throws ClassCastException; the binder then returns the service object itself.
            mTCPClientService = ((TCPClientService.LocalBinder) iBinder).getService();  // если присоединились то получаем указатель на данные
            // Registering cbTCPClientServ before OpenTCPClient below means events raised while the
            // client opens already reach this activity and its current panel.
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);                                // подключаем интерфейс

            // Every panel gets the same service reference, hidden ones included, so a panel shown
            // later can use it without another bind. onServiceDisconnected clears only this
            // activity's field, not these copies.
            mWinDominatorWork.setTCPClientService(mTCPClientService);
            mWinDominatorESC.setTCPClientService(mTCPClientService);
            mWinDominatorSetting.setTCPClientService(mTCPClientService);
            mWinDominatorService.setTCPClientService(mTCPClientService);
            mWinDominatorFiltDoliv.setTCPClientService(mTCPClientService);
            mWinDominatorStatLog.setTCPClientService(mTCPClientService);
            mWinDominatorStat24Param_Rx.setTCPClientService(mTCPClientService);
            mWinDominatorStat24Param_Cl.setTCPClientService(mTCPClientService);
            mWinDominatorStat24Param_pH.setTCPClientService(mTCPClientService);
            mWinDominatorStat24Param_T.setTCPClientService(mTCPClientService);
            mWinDominatorStatParam_Rx.setTCPClientService(mTCPClientService);
            mWinDominatorStatParam_Cl.setTCPClientService(mTCPClientService);
            mWinDominatorStatParam_pH.setTCPClientService(mTCPClientService);
            mWinDominatorStatParam_T.setTCPClientService(mTCPClientService);
            mWinDominatorStatDosing_Cl.setTCPClientService(mTCPClientService);
            mWinDominatorStatDosing_pH.setTCPClientService(mTCPClientService);
            mWinDominatorCalibr.setTCPClientService(mTCPClientService);
            mWinDominatorBandSet.setTCPClientService(mTCPClientService);
            mWinDominatorVolumeDosing.setTCPClientService(mTCPClientService);
            mWinDominatorDosingMode.setTCPClientService(mTCPClientService);
            mWinDominatorAssignPump.setTCPClientService(mTCPClientService);
            mWinDominatorForseMode.setTCPClientService(mTCPClientService);
            mWinDominatorPumpType.setTCPClientService(mTCPClientService);
            mWinDominatorSetPassAdj.setTCPClientService(mTCPClientService);
            mWinDominatorSetPassService.setTCPClientService(mTCPClientService);
            mWinDominatorLogAlarm.setTCPClientService(mTCPClientService);
            mWinDominatorSetPerifery.setTCPClientService(mTCPClientService);
            mWinDominatorSetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinDominatorSetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinDominatorWashingDuration.setTCPClientService(mTCPClientService);
            mWinWashCycle.setTCPClientService(mTCPClientService);
            mWinDominatorWashingAuto.setTCPClientService(mTCPClientService);
            mWinDominatorUltraf.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);
            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Cl.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Rx.setTCPClientService(mTCPClientService);

            if(mTCPClientService != null)
            {
                // The TCP client is opened only after the listener and every panel reference are
                // in place.
                mTCPClientService.OpenTCPClient();
            }

            // Set only once the service has actually arrived, so a resume that comes before this
            // callback would still call doBindService.
            mIsBounding = true;

            Log.v("ActivityDominatorMain", "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) // обрыв связи с сервисом
        {
            // Android calls this when the connection to the service is lost without an unbind.
            // Clearing the field makes the guarded calls skip the service, and clearing
            // mIsBounding lets the next onResume bind again.
            mTCPClientService = null;
            mIsBounding = false;
            Log.v("ActivityDominatorMain", "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the result arrives later in
     * onServiceConnected. mIsBound is set at once, before the connection exists, so a later
     * doUnbindService unbinds even if onServiceConnected never ran.
     */
    void doBindService()
    {
        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Closes the TCP client while the service reference is still usable, then unbinds and clears
     * mIsBound, so a second call, such as the one in onDestroy after the MENU_ESC back path, does
     * nothing. If the service never connected, only unbindService runs.
     */
    void doUnbindService()
    {
        if (mIsBound)
        {
            if(mTCPClientService != null)
            {
                mTCPClientService.CloseTCPClient();
            }
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }
}
