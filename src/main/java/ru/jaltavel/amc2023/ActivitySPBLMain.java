/*
 * Runs one screen on which thirty-one window views share a single LinearLayout, and the int
 * currWinMenu picks the one window that is shown, enabled and sent events. A window moves to
 * another screen by passing a menu code through its callback into cbSetWinShared, and the back key
 * walks a fixed parent map in btnBackPress. Once bound, TCPClientService is handed to every
 * window, and its callbacks are relayed to the current window only; icon codes reach the UI thread
 * through a Handler. A 100 ms Timer reveals the list after connection. Pause and resume go to the
 * current window, stop and destroy to all.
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

public class ActivitySPBLMain extends AppCompatActivity {
    /**
     * Log tag passed to Log.v in the two service connection callbacks.
     */
    public final String TAG    = "ActivitySPBLMain";
    /**
     * Window codes. Every value in this block is distinct, so each if-else chain that compares
     * currWinMenu against them can match at most one branch. The block is not in numeric order,
     * which does not matter because every test is an equality check. MENU_ESC is the code the
     * screen starts on and the root from which the back key leaves the activity.
     */
    public static final int MENU_WORK                           = 0;
    public static final int MENU_ESC                            = 1;
    public static final int MENU_ADJ                            = 2;
    public static final int MENU_SERVICE                        = 3;
    public static final int MENU_CALIBR                         = 4;
    public static final int MENU_BAND_SET                       = 5;
    /**
     * This code and several others in the block, such as MENU_DOSING_MODE, MENU_ASSIGN_PUMP and
     * the pH, Cl and Rx statistics codes, have no window field and no branch in the chains below.
     * The codes that do have windows are the ones tested in setVisibilityControl.
     */
    public static final int MENU_VOLUME_DOSING                  = 6;
    public static final int MENU_DOSING_MODE                    = 7;
    public static final int MENU_ASSIGN_PUMP                    = 8;
    public static final int MENU_FORSE_MODE                     = 9;
    public static final int MENU_WASHING_DURATION               = 10;
    /**
     * Of the statistics codes, only the two _T codes map to windows, mWinSPBLStat24Param_T and
     * mWinSPBLStatParam_T. Both go back to MENU_STAT_LOG in btnBackPress.
     */
    public static final int MENU_STAT_24_PARAM_T                = 25;
    public static final int MENU_STAT_PARAM_T                   = 21;
    public static final int MENU_STAT_24_PARAM_PH               = 22;
    public static final int MENU_STAT_24_PARAM_CL               = 23;
    public static final int MENU_STAT_24_PARAM_RX               = 24;
    public static final int MENU_STAT_PARAM_PH                  = 18;
    public static final int MENU_STAT_PARAM_CL                  = 19;
    public static final int MENU_STAT_PARAM_RX                  = 20;
    public static final int MENU_STAT_DOSING_PH                 = 16;
    public static final int MENU_STAT_DOSING_CL                 = 17;
    public static final int MENU_STAT_LOG                       = 15;
    /**
     * These two password codes are copied into GlobalParam in onCreate, along with the alarm log,
     * wash cycle, remote control, notification, filtering cycle and filtering days codes. That
     * makes the same numbers readable through GlobalParam.
     */
    public static final int MENU_SET_PASS_ADJ                   = 13;
    public static final int MENU_SET_PASS_SERVICE               = 14;
    public static final int MENU_ALARMS_LOG                     = 12;
    public static final int MENU_WASH_CYCLE                     = 28;
    public static final int MENU_REMOTE_CONTROL                 = 26;
    public static final int MENU_NOTIFICATION                   = 40;
    public static final int MENU_ADJ_FILTERING_CYCLE            = 51;
    public static final int MENU_ADJ_FILTERING_DAYS             = 52;
    public static final int MENU_ADJ_FILTERING                  = 46;
    public static final int MENU_ADJ_HEATING                    = 47;
    public static final int MENU_ADJ_DOLIV                      = 48;
    public static final int MENU_ADJ_BASSLIGHT                  = 49;
    public static final int MENU_ADJ_ATTRACTION                 = 50;
    public static final int MENU_ESC_BASSLIGHT                  = 44;
    public static final int MENU_ESC_ATTRACTION                 = 45;
    public static final int MENU_DET_AL_SENS_PH                 = 41;
    public static final int MENU_DET_AL_SENS_CL                 = 42;
    public static final int MENU_DET_AL_SENS_RX                 = 43;
    public static final int MENU_FILT_DOLIV                     = 27;
    public static final int MENU_SET_PERIFERY                   = 29;
    public static final int MENU_SET_PERIFERY_IN                = 30;
    public static final int MENU_SET_PERIFERY_OUT               = 31;
    public static final int MENU_SET_DOS_PUMP_TYPE              = 34;
    public static final int MENU_ULTRAF                         = 35;
    public static final int MENU_WASHING_AUTO                   = 36;


    /**
     * One field per window view. All of them are built in onCreate with this activity as context,
     * added once to LL_SPBL_List and kept for the activity's whole life. Switching screens
     * therefore only toggles visibility and enabling and never recreates a window.
     */
    private WinSPBLWork		            mWinSPBLWork;
    private WinSPBLESC                  mWinSPBLESC;
    private WinSPBLESCBasslight         mWinSPBLESCBasslight;
    private WinSPBLESCAttract           mWinSPBLESCAttract;
    private WinSPBLSetting              mWinSPBLSetting;
    private WinSPBLFiltering            mWinSPBLFiltering;
    private WinFiltCyclesDaysWeek       mWinFiltCyclesDaysWeek;
    private WinFiltCycles               mWinFiltCycles;
    private WinSPBLHeating              mWinSPBLHeating;
    private WinSPBLDoliv                mWinSPBLDoliv;
    private WinSPBLBasslight            mWinSPBLBasslight;
    private WinSPBLAttract              mWinSPBLAttract;
    private WinSPBLStatLog              mWinSPBLStatLog;
    private WinStat24Param_T            mWinSPBLStat24Param_T;
    private WinStatParam_T              mWinSPBLStatParam_T;
    private WinSPBLService              mWinSPBLService;
    private WinSPBLCalibr               mWinSPBLCalibr;
    private WinSPBLBandSet              mWinSPBLBandSet;
    private WinSPBLForseMode            mWinSPBLForseMode;
    private WinSetPassAdj               mWinSPBLSetPassAdj;
    private WinSetPassService           mWinSPBLSetPassService;
    private WinSPBLLogAlarm             mWinSPBLLogAlarm;
    private WinSPBLSetPerifery          mWinSPBLSetPerifery;
    private WinSPBLSetPeriferyIn        mWinSPBLSetPeriferyIn;
    private WinSPBLSetPeriferyOut       mWinSPBLSetPeriferyOut;
    private WinSPBLWashingDuration      mWinSPBLWashingDuration;
    private WinWashCycle                mWinWashCycle;
    private WinSPBLWashingAuto          mWinSPBLWashingAuto;
    private WinSPBLUltraf               mWinSPBLUltraf;
    private WinRemoteControl            mWinRemoteControl;
    private WinNotification             mWinNotification;

    /**
     * Code of the window now on screen. It is written by onCreate (MENU_ESC), cbSetWinShared and
     * btnBackPress. Every lifecycle method, every service callback and setVisibilityControl read
     * it to pick the single window that acts.
     */
    private int                             currWinMenu;
    /**
     * Container holding all window views in the order they were added. Its own visibility is set
     * in onCreate and set again by TimerTick.
     */
    private LinearLayout                    LL_SPBL_List;
    /**
     * Receives the empty messages that UpdateTimeTask posts from the Timer thread, and runs
     * TimerTick on the thread that created the handler.
     */
    private Handler                         handler_tim;
    /**
     * Carries connection-icon codes from cb_IconState in msg.what. IconConnectStateDisp therefore
     * runs on the thread that created this handler, not on whichever thread the service calls
     * from.
     */
    private Handler                         handler_message;
    /**
     * Background java.util.Timer that drives UpdateTimeTask; onDestroy cancels it.
     */
    private Timer                           timer;


    /**
     * Holds the animation taken from the connection icon's background when state 0 is shown. The
     * other states replace the background but leave this reference as it was.
     */
    AnimationDrawable mAnimation;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Every use outside
     * onServiceConnected checks it for null, because screens can change and back can be pressed
     * before the binding completes or after the service is lost.
     */
    private TCPClientService mTCPClientService;

    /**
     * Set by doBindService and cleared by doUnbindService after unbinding. A second
     * doUnbindService call therefore skips unbindService, for example onDestroy after the MENU_ESC
     * back path. Android rejects unbindService for a connection that is not bound with
     * IllegalArgumentException.
     */
    boolean mIsBound = true;
    /**
     * True from onServiceConnected until onPause or onServiceDisconnected. onResume binds again
     * only while it is false.
     */
    boolean mIsBounding = false;



    /**
     * Builds the screen. It publishes window codes to GlobalParam, fills the header from the
     * current pool, creates and stacks all windows, starts the 100 ms timer and wires each
     * window's callback. The service is bound not here but in onResume, which the lifecycle runs
     * after onCreate, so mTCPClientService is still null throughout this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, which would otherwise find no
        // views and return null.
        setContentView(R.layout.activity_spbl_main);

        // Only the window codes listed here are written to GlobalParam; the remaining codes are
        // reachable only through this class.
        GlobalParam.MENU_STAT_PARAM_T           = MENU_STAT_PARAM_T;
        GlobalParam.MENU_STAT_24_PARAM_T        = MENU_STAT_24_PARAM_T;

        GlobalParam.MENU_SET_PASS_ADJ           = MENU_SET_PASS_ADJ;
        GlobalParam.MENU_SET_PASS_SERVICE       = MENU_SET_PASS_SERVICE;
        GlobalParam.MENU_ALARMS_LOG             = MENU_ALARMS_LOG;
        GlobalParam.MENU_WASH_CYCLE             = MENU_WASH_CYCLE;
        GlobalParam.MENU_REMOTE_CONTROL         = MENU_REMOTE_CONTROL;
        GlobalParam.MENU_NOTIFICATION           = MENU_NOTIFICATION;
        GlobalParam.MENU_ADJ_FILTERING_CYCLE    = MENU_ADJ_FILTERING_CYCLE;
        GlobalParam.MENU_ADJ_FILTERING_DAYS     = MENU_ADJ_FILTERING_DAYS;

        // The screen opens on the ESC window every time, because currWinMenu is not restored from
        // savedInstanceState.
        currWinMenu = MENU_ESC;
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_SPBL;

        //***************** Display Head
        TextView TV_SPBL_TopNamePool	 = (TextView)findViewById(R.id.TV_SPBL_TopNamePool);
        TextView TV_SPBL_TopTypePool    = (TextView)findViewById(R.id.TV_SPBL_TopTypePool);
        // Header text comes from the pool entry at GlobalParam.pool_index_curr. The same entry
        // receives the last-visit date when back is pressed.
        TV_SPBL_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_SPBL_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        //***************** Init WinSPBL
        mWinSPBLWork = new WinSPBLWork(this);
        // Every window is constructed before setVisibilityControl runs, because that method calls
        // setVisibility and setEnable on all of them without null checks.
        mWinSPBLESC = new WinSPBLESC(this);
        mWinSPBLESCBasslight = new WinSPBLESCBasslight(this);
        mWinSPBLESCAttract = new WinSPBLESCAttract(this);
        mWinSPBLSetting = new WinSPBLSetting(this);
        mWinSPBLFiltering = new WinSPBLFiltering(this);
        mWinFiltCyclesDaysWeek = new WinFiltCyclesDaysWeek(this);
        mWinFiltCycles = new WinFiltCycles(this);
        mWinSPBLHeating = new WinSPBLHeating(this);
        mWinSPBLDoliv = new WinSPBLDoliv(this);
        mWinSPBLBasslight = new WinSPBLBasslight(this);
        mWinSPBLAttract = new WinSPBLAttract(this);
        mWinSPBLStatLog = new WinSPBLStatLog(this);
        mWinSPBLStat24Param_T = new WinStat24Param_T(this);
        mWinSPBLStatParam_T = new WinStatParam_T(this);
        mWinSPBLService = new WinSPBLService(this);
        mWinSPBLCalibr = new WinSPBLCalibr(this);
        mWinSPBLBandSet = new WinSPBLBandSet(this);
        mWinSPBLForseMode = new WinSPBLForseMode(this);
        mWinSPBLSetPassAdj = new WinSetPassAdj(this);
        mWinSPBLSetPassService = new WinSetPassService(this);
        mWinSPBLLogAlarm = new WinSPBLLogAlarm(this);
        mWinSPBLSetPerifery = new WinSPBLSetPerifery(this);
        mWinSPBLSetPeriferyIn = new WinSPBLSetPeriferyIn(this);
        mWinSPBLSetPeriferyOut = new WinSPBLSetPeriferyOut(this);
        mWinSPBLWashingDuration = new WinSPBLWashingDuration(this);
        mWinWashCycle = new WinWashCycle(this);
        mWinSPBLWashingAuto = new WinSPBLWashingAuto(this);
        mWinSPBLUltraf = new WinSPBLUltraf(this);
        mWinRemoteControl = new WinRemoteControl(this);
        mWinNotification = new WinNotification(this);

        // Applies the starting code MENU_ESC: every window is hidden and disabled, then the ESC
        // window is shown and enabled.
        setVisibilityControl();

        //***************** Add windows to the list
        LL_SPBL_List     = (LinearLayout)findViewById(R.id.LL_SPBL_List);
        // The add order fixes the order in the view tree. GONE views take no space, so at most one
        // window appears on screen whatever the order.
        LL_SPBL_List.addView(mWinSPBLWork);
        LL_SPBL_List.addView(mWinSPBLESC);
        LL_SPBL_List.addView(mWinSPBLESCBasslight);
        LL_SPBL_List.addView(mWinSPBLESCAttract);
        LL_SPBL_List.addView(mWinSPBLSetting);
        LL_SPBL_List.addView(mWinSPBLFiltering);
        LL_SPBL_List.addView(mWinFiltCyclesDaysWeek);
        LL_SPBL_List.addView(mWinFiltCycles);
        LL_SPBL_List.addView(mWinSPBLHeating);
        LL_SPBL_List.addView(mWinSPBLDoliv);
        LL_SPBL_List.addView(mWinSPBLBasslight);
        LL_SPBL_List.addView(mWinSPBLAttract);
        LL_SPBL_List.addView(mWinSPBLStatLog);
        LL_SPBL_List.addView(mWinSPBLStat24Param_T);
        LL_SPBL_List.addView(mWinSPBLStatParam_T);
        LL_SPBL_List.addView(mWinSPBLService);
        LL_SPBL_List.addView(mWinSPBLCalibr);
        LL_SPBL_List.addView(mWinSPBLBandSet);
        LL_SPBL_List.addView(mWinSPBLForseMode);
        LL_SPBL_List.addView(mWinSPBLSetPassAdj);
        LL_SPBL_List.addView(mWinSPBLSetPassService);
        LL_SPBL_List.addView(mWinSPBLLogAlarm);
        LL_SPBL_List.addView(mWinSPBLSetPerifery);
        LL_SPBL_List.addView(mWinSPBLSetPeriferyIn);
        LL_SPBL_List.addView(mWinSPBLSetPeriferyOut);
        LL_SPBL_List.addView(mWinSPBLWashingDuration);
        LL_SPBL_List.addView(mWinWashCycle);
        LL_SPBL_List.addView(mWinSPBLWashingAuto);
        LL_SPBL_List.addView(mWinSPBLUltraf);
        LL_SPBL_List.addView(mWinRemoteControl);
        LL_SPBL_List.addView(mWinNotification);
        // The list is made visible right away. TimerTick sets the same state again once the
        // service reports a connection.
        LL_SPBL_List.setVisibility(View.VISIBLE);

      // The no-argument Handler binds to the looper of the thread running onCreate, which is the
      // main thread. TimerTick therefore touches views on the UI thread even though the Timer
      // fires on its own thread.
      handler_tim = new Handler(){
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        // Connection state icon updates from the service callback
        handler_message = new Handler() {
            // msg.what carries the state code from cb_IconState. Codes 0, 1 and 2 each pick an
            // icon in IconConnectStateDisp; other values change nothing.
            public void handleMessage(Message msg) {
                IconConnectStateDisp(msg.what);
            }
        };

        // The first tick runs at once and then every 100 ms, about ten TimerTick calls per second
        // until onDestroy cancels the timer.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0 , 100);

        Intent st_intent = getIntent();
        // getType is checked for null first because equals is called on its result. Only an intent
        // whose type is exactly "ACT_INTENT" triggers GlobalParam.SetParamStateAllRCV.
        if (st_intent.getType() != null && st_intent.getType().equals("ACT_INTENT") ) {
            GlobalParam.SetParamStateAllRCV();
        }

        //----------------Back key--------------------------------------------------------------------------
        ImageButton IB_SPBLWork__Back = (ImageButton)findViewById(R.id.IB_SPBLWork__Back);
        // On-screen back button that does the same as onBackPressed: it stamps the current pool
        // with today's date and then walks back one level.
        IB_SPBLWork__Back.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this block is caught and ignored. A failure in the pool lookup
                // therefore also skips btnBackPress, and the screen stays where it is.
                try {
                    Date currentDate = new Date();
                    // The pattern "dd.MM.yyyy" gives a two-digit day and month and a four-digit
                    // year separated by dots. The fifth of March, for example, is written as 05.03
                    // followed by the year.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String currentDateTime = dateFormat.format(currentDate);
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(currentDateTime);
                    // The date is stored before btnBackPress runs, so it is saved even when back
                    // leaves the activity from MENU_ESC.
                    btnBackPress();
                }
                catch (Exception e) {}
            }
        });

        //---------------- Callback interface WinHeads---------------------------------------------------------------
        WinSPBLWorkCallback WinSPBLWorkCB = new WinSPBLWorkCallback();
        // Each window gets its own callback object, but all thirty-one callback classes forward
        // cb_SetWin to cbSetWinShared, so any window can switch the screen to any code. This
        // wiring runs after the first setVisibilityControl call in onCreate.
        mWinSPBLWork.SetInterfaceCB(WinSPBLWorkCB);

        WinSPBLESCCallback WinSPBLESCCB = new WinSPBLESCCallback();
        mWinSPBLESC.SetInterfaceCB(WinSPBLESCCB);

        WinSPBLESCBasslightCallback WinSPBLESCBasslightCB = new WinSPBLESCBasslightCallback();
        mWinSPBLESCBasslight.SetInterfaceCB(WinSPBLESCBasslightCB);

        WinSPBLESCAttractCallback WinSPBLESCAttractCB = new WinSPBLESCAttractCallback();
        mWinSPBLESCAttract.SetInterfaceCB(WinSPBLESCAttractCB);

        WinSPBLSettingCallback WinSPBLSettingCB = new WinSPBLSettingCallback();
        mWinSPBLSetting.SetInterfaceCB(WinSPBLSettingCB);

        WinSPBLFilteringCallback WinSPBLFilteringCB = new WinSPBLFilteringCallback();
        mWinSPBLFiltering.SetInterfaceCB(WinSPBLFilteringCB);

        WinFiltCyclesDaysWeekCallback WinFiltCyclesDaysWeekCB = new WinFiltCyclesDaysWeekCallback();
        mWinFiltCyclesDaysWeek.SetInterfaceCB(WinFiltCyclesDaysWeekCB);

        WinFiltCyclesCallback WinFiltCyclesCB = new WinFiltCyclesCallback();
        mWinFiltCycles.SetInterfaceCB(WinFiltCyclesCB);

        WinSPBLHeatingCallback WinSPBLHeatingCB = new WinSPBLHeatingCallback();
        mWinSPBLHeating.SetInterfaceCB(WinSPBLHeatingCB);

        WinSPBLDolivCallback WinSPBLDolivCB = new WinSPBLDolivCallback();
        mWinSPBLDoliv.SetInterfaceCB(WinSPBLDolivCB);

        WinSPBLBasslightCallback WinSPBLBasslightCB = new WinSPBLBasslightCallback();
        mWinSPBLBasslight.SetInterfaceCB(WinSPBLBasslightCB);

        WinSPBLAttractCallback WinSPBLAttractCB = new WinSPBLAttractCallback();
        mWinSPBLAttract.SetInterfaceCB(WinSPBLAttractCB);

        WinSPBLStatLogCallback WinSPBLStatLogCB = new WinSPBLStatLogCallback();
        mWinSPBLStatLog.SetInterfaceCB(WinSPBLStatLogCB);

        WinSPBLStat24Param_TCallback WinSPBLStat24Param_TCB = new WinSPBLStat24Param_TCallback();
        mWinSPBLStat24Param_T.SetInterfaceCB(WinSPBLStat24Param_TCB);

        WinSPBLStatParam_TCallback WinSPBLStatParam_TCB = new WinSPBLStatParam_TCallback();
        mWinSPBLStatParam_T.SetInterfaceCB(WinSPBLStatParam_TCB);

        WinSPBLServiceCallback WinSPBLServiceCB = new WinSPBLServiceCallback();
        mWinSPBLService.SetInterfaceCB(WinSPBLServiceCB);

        WinSPBLCalibrCallback WinSPBLCalibrCB = new WinSPBLCalibrCallback();
        mWinSPBLCalibr.SetInterfaceCB(WinSPBLCalibrCB);

        WinSPBLBandSetCallback WinSPBLBandSetCB = new WinSPBLBandSetCallback();
        mWinSPBLBandSet.SetInterfaceCB(WinSPBLBandSetCB);

        WinSPBLForseModeCallback WinSPBLForseModeCB = new WinSPBLForseModeCallback();
        mWinSPBLForseMode.SetInterfaceCB(WinSPBLForseModeCB);

        WinSPBLSetPassAdjCallback WinSPBLSetPassAdjCB = new WinSPBLSetPassAdjCallback();
        mWinSPBLSetPassAdj.SetInterfaceCB(WinSPBLSetPassAdjCB);

        WinSPBLSetPassServiceCallback WinSPBLSetPassServiceCB = new WinSPBLSetPassServiceCallback();
        mWinSPBLSetPassService.SetInterfaceCB(WinSPBLSetPassServiceCB);

        WinSPBLLogAlarmCallback WinSPBLLogAlarmCB = new WinSPBLLogAlarmCallback();
        mWinSPBLLogAlarm.SetInterfaceCB(WinSPBLLogAlarmCB);

        WinSPBLSetPeriferyCallback WinSPBLSetPeriferyCB = new WinSPBLSetPeriferyCallback();
        mWinSPBLSetPerifery.SetInterfaceCB(WinSPBLSetPeriferyCB);

        WinSPBLSetPeriferyInCallback WinSPBLSetPeriferyInCB = new WinSPBLSetPeriferyInCallback();
        mWinSPBLSetPeriferyIn.SetInterfaceCB(WinSPBLSetPeriferyInCB);

        WinSPBLSetPeriferyOutCallback WinSPBLSetPeriferyOutCB = new WinSPBLSetPeriferyOutCallback();
        mWinSPBLSetPeriferyOut.SetInterfaceCB(WinSPBLSetPeriferyOutCB);

        WinSPBLWashingDurationCallback WinSPBLWashingDurationCB = new WinSPBLWashingDurationCallback();
        mWinSPBLWashingDuration.SetInterfaceCB(WinSPBLWashingDurationCB);

        WinWashCycleCallback WinWashCycleCB = new WinWashCycleCallback();
        mWinWashCycle.SetInterfaceCB(WinWashCycleCB);

        WinSPBLWashingAutoCallback WinSPBLWashingAutoCB = new WinSPBLWashingAutoCallback();
        mWinSPBLWashingAuto.SetInterfaceCB(WinSPBLWashingAutoCB);

        WinSPBLUltrafCallback WinSPBLUltrafCB = new WinSPBLUltrafCallback();
        mWinSPBLUltraf.SetInterfaceCB(WinSPBLUltrafCB);

        WinRemoteControlCallback WinRemoteControlCB = new WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);

        WinNotificationCallback WinNotificationCB = new WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);

    }

    /**
     * Single callback object, registered with TCPClientService in onServiceConnected. It holds no
     * state of its own and reads currWinMenu at call time, so each event goes to whichever window
     * is current when the service calls, not when the request was sent.
     */
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {
        @Override
        public void cb_SendToParse(String NumIP, int len_wait) {
            // Routes received data to the current window's m_SendToParse, passing NumIP and
            // len_wait unchanged. If currWinMenu matches no branch, the call reaches no window.
            if (currWinMenu == MENU_WORK) {
                mWinSPBLWork.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ESC) {
                mWinSPBLESC.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ESC_BASSLIGHT) {
                mWinSPBLESCBasslight.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ESC_ATTRACTION) {
                mWinSPBLESCAttract.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ) {
                mWinSPBLSetting.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_FILTERING) {
                mWinSPBLFiltering.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
                mWinFiltCyclesDaysWeek.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
                mWinFiltCycles.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_HEATING) {
                mWinSPBLHeating.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_DOLIV) {
                mWinSPBLDoliv.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_BASSLIGHT) {
                mWinSPBLBasslight.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ADJ_ATTRACTION) {
                mWinSPBLAttract.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_STAT_LOG) {
                mWinSPBLStatLog.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSPBLStat24Param_T.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSPBLStatParam_T.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_SERVICE) {
                mWinSPBLService.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_CALIBR) {
                mWinSPBLCalibr.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_BAND_SET) {
                mWinSPBLBandSet.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_FORSE_MODE) {
                mWinSPBLForseMode.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSPBLSetPassAdj.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSPBLSetPassService.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSPBLLogAlarm.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSPBLSetPerifery.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSPBLSetPeriferyIn.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSPBLSetPeriferyOut.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSPBLWashingDuration.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSPBLWashingAuto.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_ULTRAF) {
                mWinSPBLUltraf.m_SendToParse(NumIP, len_wait);
            }  else
            if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendToParse(NumIP, len_wait);
            } else
            if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendToParse(NumIP, len_wait);
            }

        }

        @Override
        public void cb_Finish() {
            // Same routing as cb_SendToParse, calling m_Finish on the current window only; hidden
            // windows never receive it.
            if (currWinMenu == MENU_WORK) {
                mWinSPBLWork.m_Finish();
            } else
            if (currWinMenu == MENU_ESC) {
                mWinSPBLESC.m_Finish();
            } else
            if (currWinMenu == MENU_ESC_BASSLIGHT) {
                mWinSPBLESCBasslight.m_Finish();
            } else
            if (currWinMenu == MENU_ESC_ATTRACTION) {
                mWinSPBLESCAttract.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ) {
                mWinSPBLSetting.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING) {
                mWinSPBLFiltering.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
                mWinFiltCyclesDaysWeek.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
                mWinFiltCycles.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_HEATING) {
                mWinSPBLHeating.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_DOLIV) {
                mWinSPBLDoliv.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_BASSLIGHT) {
                mWinSPBLBasslight.m_Finish();
            } else
            if (currWinMenu == MENU_ADJ_ATTRACTION) {
                mWinSPBLAttract.m_Finish();
            } else
            if (currWinMenu == MENU_STAT_LOG) {
                mWinSPBLStatLog.m_Finish();
            } else
            if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSPBLStat24Param_T.m_Finish();
            } else
            if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSPBLStatParam_T.m_Finish();
            } else
            if (currWinMenu == MENU_SERVICE) {
                mWinSPBLService.m_Finish();
            } else
            if (currWinMenu == MENU_CALIBR) {
                mWinSPBLCalibr.m_Finish();
            } else
            if (currWinMenu == MENU_BAND_SET) {
                mWinSPBLBandSet.m_Finish();
            } else
            if (currWinMenu == MENU_FORSE_MODE) {
                mWinSPBLForseMode.m_Finish();
            } else
            if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSPBLSetPassAdj.m_Finish();
            } else
            if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSPBLSetPassService.m_Finish();
            } else
            if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSPBLLogAlarm.m_Finish();
            } else
            if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSPBLSetPerifery.m_Finish();
            } else
            if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSPBLSetPeriferyIn.m_Finish();
            } else
            if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSPBLSetPeriferyOut.m_Finish();
            } else
            if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSPBLWashingDuration.m_Finish();
            } else
            if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_Finish();
            } else if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSPBLWashingAuto.m_Finish();
            } else
            if (currWinMenu == MENU_ULTRAF) {
                mWinSPBLUltraf.m_Finish();
            } else
            if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_Finish();
            }  else
            if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_Finish();
            }
        }

        @Override
        public void cb_IconState(int AState) {
            // Posting, instead of calling IconConnectStateDisp directly, moves the view update
            // onto handler_message's thread. The state value travels as the message's what field.
            handler_message.sendEmptyMessage(AState);
        }

        @Override
        public void cb_IsConn() {
            // Forwards the connection notice to the current window's m_IsConn only. A window that
            // becomes current later does not get a repeat of it from here.
            if (currWinMenu == MENU_WORK) {
                mWinSPBLWork.m_IsConn();
            } else
            if (currWinMenu == MENU_ESC) {
                mWinSPBLESC.m_IsConn();
            } else
            if (currWinMenu == MENU_ESC_BASSLIGHT) {
                mWinSPBLESCBasslight.m_IsConn();
            } else
            if (currWinMenu == MENU_ESC_ATTRACTION) {
                mWinSPBLESCAttract.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ) {
                mWinSPBLSetting.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING) {
                mWinSPBLFiltering.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
                mWinFiltCyclesDaysWeek.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
                mWinFiltCycles.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_HEATING) {
                mWinSPBLHeating.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_DOLIV) {
                mWinSPBLDoliv.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_BASSLIGHT) {
                mWinSPBLBasslight.m_IsConn();
            } else
            if (currWinMenu == MENU_ADJ_ATTRACTION) {
                mWinSPBLAttract.m_IsConn();
            } else
            if (currWinMenu == MENU_STAT_LOG) {
                mWinSPBLStatLog.m_IsConn();
            } else
            if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSPBLStat24Param_T.m_IsConn();
            } else
            if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSPBLStatParam_T.m_IsConn();
            } else
            if (currWinMenu == MENU_SERVICE) {
                mWinSPBLService.m_IsConn();
            } else
            if (currWinMenu == MENU_CALIBR) {
                mWinSPBLCalibr.m_IsConn();
            } else
            if (currWinMenu == MENU_BAND_SET) {
                mWinSPBLBandSet.m_IsConn();
            } else
            if (currWinMenu == MENU_FORSE_MODE) {
                mWinSPBLForseMode.m_IsConn();
            } else
            if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSPBLSetPassAdj.m_IsConn();
            } else
            if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSPBLSetPassService.m_IsConn();
            } else
            if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSPBLLogAlarm.m_IsConn();
            } else
            if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSPBLSetPerifery.m_IsConn();
            } else
            if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSPBLSetPeriferyIn.m_IsConn();
            } else
            if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSPBLSetPeriferyOut.m_IsConn();
            } else
            if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSPBLWashingDuration.m_IsConn();
            } else
            if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_IsConn();
            } else
            if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSPBLWashingAuto.m_IsConn();
            }  else
            if (currWinMenu == MENU_ULTRAF) {
                mWinSPBLUltraf.m_IsConn();
            } else
            if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_IsConn();
            }  else
            if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_IsConn();
            }
        }

        @Override
        public void cb_SendMainFrame() {
            // Calls m_SendMainFrame on the current window. A code without a branch here means no
            // window is asked.
            if (currWinMenu == MENU_WORK) {
                mWinSPBLWork.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ESC) {
                mWinSPBLESC.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ESC_BASSLIGHT) {
                mWinSPBLESCBasslight.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ESC_ATTRACTION) {
                mWinSPBLESCAttract.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ) {
                mWinSPBLSetting.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING) {
                mWinSPBLFiltering.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
                mWinFiltCyclesDaysWeek.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
                mWinFiltCycles.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_HEATING) {
                mWinSPBLHeating.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_DOLIV) {
                mWinSPBLDoliv.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_BASSLIGHT) {
                mWinSPBLBasslight.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ADJ_ATTRACTION) {
                mWinSPBLAttract.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_STAT_LOG) {
                mWinSPBLStatLog.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSPBLStat24Param_T.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSPBLStatParam_T.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_SERVICE) {
                mWinSPBLService.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_CALIBR) {
                mWinSPBLCalibr.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_BAND_SET) {
                mWinSPBLBandSet.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_FORSE_MODE) {
                mWinSPBLForseMode.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSPBLSetPassAdj.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_SET_PASS_SERVICE) {
                    mWinSPBLSetPassService.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSPBLLogAlarm.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSPBLSetPerifery.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSPBLSetPeriferyIn.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSPBLSetPeriferyOut.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSPBLWashingDuration.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSPBLWashingAuto.m_SendMainFrame();
            }  else
            if (currWinMenu == MENU_ULTRAF) {
                mWinSPBLUltraf.m_SendMainFrame();
            } else
            if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendMainFrame();
            }  else
            if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendMainFrame();
            }
        }
    };



    //******************************************************************************************************
    public class WinSPBLWorkCallback implements WinSPBLWork.InterfaceWin {
        /**
         * Every window callback class below has this same one-line body. Each class exists only to
         * implement that window's own InterfaceWin type.
         */
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLESCCallback implements WinSPBLESC.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLESCBasslightCallback implements WinSPBLESCBasslight.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLESCAttractCallback implements WinSPBLESCAttract.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLSettingCallback implements WinSPBLSetting.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLFilteringCallback implements WinSPBLFiltering.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinFiltCyclesDaysWeekCallback implements WinFiltCyclesDaysWeek.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinFiltCyclesCallback implements WinFiltCycles.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLHeatingCallback implements WinSPBLHeating.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLDolivCallback implements WinSPBLDoliv.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLBasslightCallback implements WinSPBLBasslight.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLAttractCallback implements WinSPBLAttract.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLStatLogCallback implements WinSPBLStatLog.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLStat24Param_TCallback implements WinStat24Param_T.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLStatParam_TCallback implements WinStatParam_T.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLServiceCallback implements WinSPBLService.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLCalibrCallback implements WinSPBLCalibr.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLBandSetCallback implements WinSPBLBandSet.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }


    public class WinSPBLForseModeCallback implements WinSPBLForseMode.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLSetPassAdjCallback implements WinSetPassAdj.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLSetPassServiceCallback implements WinSetPassService.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLLogAlarmCallback implements WinSPBLLogAlarm.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLSetPeriferyCallback implements WinSPBLSetPerifery.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLSetPeriferyInCallback implements WinSPBLSetPeriferyIn.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLSetPeriferyOutCallback implements WinSPBLSetPeriferyOut.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLWashingDurationCallback implements WinSPBLWashingDuration.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLWashingAutoCallback implements WinSPBLWashingAuto.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinSPBLUltrafCallback implements WinSPBLUltraf.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
            cbSetWinShared(WinMenu);
        }
    }

    public class WinNotificationCallback implements WinNotification.InterfaceWin {
        public void cb_SetWin(int WinMenu) {
        cbSetWinShared(WinMenu);
        }
    }




    /**
     * Common target of every window's cb_SetWin. It clears the service's resend control when the
     * service is bound, stores the new code exactly as given and redraws the window stack.
     */
    public void cbSetWinShared(int WinMenu) {
        if (mTCPClientService != null) {
            // ResetResendControl runs before the switch, while the old window is still current.
            // When the service is not bound yet, the call is skipped and only the screen changes.
            mTCPClientService.ResetResendControl();
        }

        currWinMenu = WinMenu;

        // Must follow the assignment, since setVisibilityControl reads currWinMenu to choose the
        // window to show.
        setVisibilityControl();

    }


    //----------------Backspace button pressed------------------------------------------------------------
    public void btnBackPress() {

        // Back map. MENU_ESC leaves the activity. WORK, ESC_BASSLIGHT, ESC_ATTRACTION, ADJ and
        // SERVICE return to ESC. FILTERING, HEATING, DOLIV, BASSLIGHT, ATTRACTION and STAT_LOG
        // return to ADJ. The two statistics windows return to STAT_LOG. PERIFERY_IN and
        // PERIFERY_OUT return to SET_PERIFERY, WASH_CYCLE to WASHING_AUTO and NOTIFICATION to
        // REMOTE_CONTROL. The remaining service windows return to SERVICE. A code with no branch
        // leaves the screen unchanged.
        if (currWinMenu == MENU_ESC) {
            // Unbinding closes the TCP client through doUnbindService, and then ActivityMainWin is
            // started. This activity is not finished here, so onDestroy later calls
            // doUnbindService again, which mIsBound turns into a no-op.
            doUnbindService();
            Intent intent = new Intent(this, ActivityMainWin.class);
            startActivity(intent);
        } else if (currWinMenu == MENU_WORK) {
            // Each non-root branch repeats cbSetWinShared's steps by hand: reset resend control if
            // the service is bound, set the parent code, then redraw.
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ESC_BASSLIGHT) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_ESC_ATTRACTION) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_ADJ) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ_FILTERING) {
            // Filtering settings sit under ADJ, one level below ESC, so two presses from here
            // reach ESC.
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
            // The days-of-week window returns to filtering settings, the same place the cycle
            // window returns to when filt_cycle_type is 0.
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ_FILTERING;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // The cycle window's parent depends on GlobalParam.filt_cycle_type. Type 0 goes to
            // filtering settings and also resets filt_cycle_day_of_week to 0. Type 1 goes to the
            // days-of-week window. For any other type, currWinMenu keeps MENU_ADJ_FILTERING_CYCLE
            // and setVisibilityControl redraws the same window.
            if (GlobalParam.filt_cycle_type == 0) {
                GlobalParam.filt_cycle_day_of_week =0;
                currWinMenu = MENU_ADJ_FILTERING;
            } else
            if (GlobalParam.filt_cycle_type == 1) {
                currWinMenu = MENU_ADJ_FILTERING_DAYS;
            }
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ_HEATING) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ_DOLIV) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_ADJ_BASSLIGHT) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_ADJ_ATTRACTION) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_STAT_LOG) {
            // The statistics log is reached from ADJ, not from SERVICE, so back from it returns to
            // the settings window.
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // Both temperature statistics windows have MENU_STAT_LOG as parent. The path
            // STAT_24_PARAM_T → STAT_LOG → ADJ → ESC takes three presses to reach the root.
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SERVICE) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            // The service window sits directly under ESC, alongside ADJ.
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_CALIBR) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_BAND_SET) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_FORSE_MODE) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }  else if (currWinMenu == MENU_SET_PASS_ADJ) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // The input and output peripheral windows both return to SET_PERIFERY, which itself
            // returns to SERVICE.
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }else
        if (currWinMenu == MENU_WASHING_DURATION) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else
        if (currWinMenu == MENU_WASH_CYCLE) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // The wash cycle is nested under the automatic washing window, so the path back is
            // WASH_CYCLE → WASHING_AUTO → SERVICE → ESC.
            currWinMenu = MENU_WASHING_AUTO;
            setVisibilityControl();
        } else if (currWinMenu == MENU_WASHING_AUTO) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }  else if (currWinMenu == MENU_ULTRAF) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            if (mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // Notifications sit under remote control, which sits under SERVICE: three presses back
            // to ESC.
            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        }
    }




    /**
     * Makes the window for currWinMenu the only one on screen. It first hides and disables all
     * thirty-one windows, then shows, re-registers and enables the one that matches. It is called
     * once from onCreate and after every code change.
     */
    private void setVisibilityControl() {
        // Resetting every window first means the previous window needs no tracking. GONE also
        // removes each window from layout, so hidden windows take no space.
        mWinSPBLWork.setVisibility(View.GONE);
        mWinSPBLESC.setVisibility(View.GONE);
        mWinSPBLESCBasslight.setVisibility(View.GONE);
        mWinSPBLESCAttract.setVisibility(View.GONE);
        mWinSPBLSetting.setVisibility(View.GONE);
        mWinSPBLFiltering.setVisibility(View.GONE);
        mWinFiltCyclesDaysWeek.setVisibility(View.GONE);
        mWinFiltCycles.setVisibility(View.GONE);
        mWinSPBLHeating.setVisibility(View.GONE);
        mWinSPBLDoliv.setVisibility(View.GONE);
        mWinSPBLBasslight.setVisibility(View.GONE);
        mWinSPBLAttract.setVisibility(View.GONE);
        mWinSPBLStatLog.setVisibility(View.GONE);
        mWinSPBLStat24Param_T.setVisibility(View.GONE);
        mWinSPBLStatParam_T.setVisibility(View.GONE);
        mWinSPBLService.setVisibility(View.GONE);
        mWinSPBLCalibr.setVisibility(View.GONE);
        mWinSPBLBandSet.setVisibility(View.GONE);
        mWinSPBLForseMode.setVisibility(View.GONE);
        mWinSPBLSetPassAdj.setVisibility(View.GONE);
        mWinSPBLSetPassService.setVisibility(View.GONE);
        mWinSPBLLogAlarm.setVisibility(View.GONE);
        mWinSPBLSetPerifery.setVisibility(View.GONE);
        mWinSPBLSetPeriferyIn.setVisibility(View.GONE);
        mWinSPBLSetPeriferyOut.setVisibility(View.GONE);
        mWinSPBLWashingDuration.setVisibility(View.GONE);
        mWinWashCycle.setVisibility(View.GONE);
        mWinSPBLWashingAuto.setVisibility(View.GONE);
        mWinSPBLUltraf.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);

        // setEnable(false) is applied to every window, so after this method only the window
        // enabled below is left enabled.
        mWinSPBLWork.setEnable(false);
        mWinSPBLESC.setEnable(false);
        mWinSPBLESCBasslight.setEnable(false);
        mWinSPBLESCAttract.setEnable(false);
        mWinSPBLSetting.setEnable(false);
        mWinSPBLFiltering.setEnable(false);
        mWinFiltCyclesDaysWeek.setEnable(false);
        mWinFiltCycles.setEnable(false);
        mWinSPBLHeating.setEnable(false);
        mWinSPBLDoliv.setEnable(false);
        mWinSPBLBasslight.setEnable(false);
        mWinSPBLAttract.setEnable(false);
        mWinSPBLStatLog.setEnable(false);
        mWinSPBLStat24Param_T.setEnable(false);
        mWinSPBLStatParam_T.setEnable(false);
        mWinSPBLService.setEnable(false);
        mWinSPBLCalibr.setEnable(false);
        mWinSPBLBandSet.setEnable(false);
        mWinSPBLForseMode.setEnable(false);
        mWinSPBLSetPassAdj.setEnable(false);
        mWinSPBLSetPassService.setEnable(false);
        mWinSPBLLogAlarm.setEnable(false);
        mWinSPBLSetPerifery.setEnable(false);
        mWinSPBLSetPeriferyIn.setEnable(false);
        mWinSPBLSetPeriferyOut.setEnable(false);
        mWinSPBLWashingDuration.setEnable(false);
        mWinWashCycle.setEnable(false);
        mWinSPBLWashingAuto.setEnable(false);
        mWinSPBLUltraf.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);

        // For the matching window the order is show, call setCB_from_Activity, then enable.
        // Because the codes are distinct, at most one branch runs, and an unmatched code leaves
        // every window hidden.
        if (currWinMenu == MENU_WORK) {
            mWinSPBLWork.setVisibility(View.VISIBLE);
            mWinSPBLWork.setCB_from_Activity();
            mWinSPBLWork.setEnable(true);
        } else
        if (currWinMenu == MENU_ESC) {
                mWinSPBLESC.setVisibility(View.VISIBLE);
                mWinSPBLESC.setCB_from_Activity();
                mWinSPBLESC.setEnable(true);
        } else
        if (currWinMenu == MENU_ESC_BASSLIGHT) {
            mWinSPBLESCBasslight.setVisibility(View.VISIBLE);
            mWinSPBLESCBasslight.setCB_from_Activity();
            mWinSPBLESCBasslight.setEnable(true);
        }  else
        if (currWinMenu == MENU_ESC_ATTRACTION) {
            mWinSPBLESCAttract.setVisibility(View.VISIBLE);
            mWinSPBLESCAttract.setCB_from_Activity();
            mWinSPBLESCAttract.setEnable(true);
        }  else
        if (currWinMenu == MENU_ADJ) {
            mWinSPBLSetting.setVisibility(View.VISIBLE);
            mWinSPBLSetting.setCB_from_Activity();
            mWinSPBLSetting.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_FILTERING) {
                mWinSPBLFiltering.setVisibility(View.VISIBLE);
                mWinSPBLFiltering.setCB_from_Activity();
                mWinSPBLFiltering.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
            mWinFiltCyclesDaysWeek.setVisibility(View.VISIBLE);
            mWinFiltCyclesDaysWeek.setCB_from_Activity();
            mWinFiltCyclesDaysWeek.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
            mWinFiltCycles.setVisibility(View.VISIBLE);
            mWinFiltCycles.setCB_from_Activity();
            mWinFiltCycles.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_HEATING) {
                mWinSPBLHeating.setVisibility(View.VISIBLE);
                mWinSPBLHeating.setCB_from_Activity();
                mWinSPBLHeating.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_DOLIV) {
            mWinSPBLDoliv.setVisibility(View.VISIBLE);
            mWinSPBLDoliv.setCB_from_Activity();
            mWinSPBLDoliv.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_BASSLIGHT) {
            mWinSPBLBasslight.setVisibility(View.VISIBLE);
            mWinSPBLBasslight.setCB_from_Activity();
            mWinSPBLBasslight.setEnable(true);
        } else
        if (currWinMenu == MENU_ADJ_ATTRACTION) {
            mWinSPBLAttract.setVisibility(View.VISIBLE);
            mWinSPBLAttract.setCB_from_Activity();
            mWinSPBLAttract.setEnable(true);
        } else
        if (currWinMenu == MENU_STAT_LOG) {
            mWinSPBLStatLog.setVisibility(View.VISIBLE);
            mWinSPBLStatLog.setCB_from_Activity();
            mWinSPBLStatLog.setEnable(true);
        } else
        if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSPBLStat24Param_T.setVisibility(View.VISIBLE);
                mWinSPBLStat24Param_T.setCB_from_Activity();
                mWinSPBLStat24Param_T.setEnable(true);
        } else
        if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSPBLStatParam_T.setVisibility(View.VISIBLE);
            mWinSPBLStatParam_T.setCB_from_Activity();
            mWinSPBLStatParam_T.setEnable(true);
        } else
        if (currWinMenu == MENU_SERVICE) {
                mWinSPBLService.setVisibility(View.VISIBLE);
                mWinSPBLService.setCB_from_Activity();
                mWinSPBLService.setEnable(true);
        } else
        if (currWinMenu == MENU_CALIBR) {
            mWinSPBLCalibr.setVisibility(View.VISIBLE);
            mWinSPBLCalibr.setCB_from_Activity();
            mWinSPBLCalibr.setEnable(true);
        } else
        if (currWinMenu == MENU_BAND_SET) {
            mWinSPBLBandSet.setVisibility(View.VISIBLE);
            mWinSPBLBandSet.setCB_from_Activity();
            mWinSPBLBandSet.setEnable(true);
        } else
        if (currWinMenu == MENU_FORSE_MODE) {
            mWinSPBLForseMode.setVisibility(View.VISIBLE);
            mWinSPBLForseMode.setCB_from_Activity();
            mWinSPBLForseMode.setEnable(true);
        } else
        if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSPBLSetPassAdj.setVisibility(View.VISIBLE);
            mWinSPBLSetPassAdj.setCB_from_Activity();
            mWinSPBLSetPassAdj.setEnable(true);
        } else
        if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSPBLSetPassService.setVisibility(View.VISIBLE);
            mWinSPBLSetPassService.setCB_from_Activity();
            mWinSPBLSetPassService.setEnable(true);
        } else
        if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSPBLLogAlarm.setVisibility(View.VISIBLE);
            mWinSPBLLogAlarm.setCB_from_Activity();
            mWinSPBLLogAlarm.setEnable(true);
        } else
        if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSPBLSetPerifery.setVisibility(View.VISIBLE);
            mWinSPBLSetPerifery.setCB_from_Activity();
            mWinSPBLSetPerifery.setEnable(true);
        } else
        if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSPBLSetPeriferyIn.setVisibility(View.VISIBLE);
            mWinSPBLSetPeriferyIn.setCB_from_Activity();
            mWinSPBLSetPeriferyIn.setEnable(true);
        } else
        if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSPBLSetPeriferyOut.setVisibility(View.VISIBLE);
            mWinSPBLSetPeriferyOut.setCB_from_Activity();
            mWinSPBLSetPeriferyOut.setEnable(true);
        } else
        if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSPBLWashingDuration.setVisibility(View.VISIBLE);
            mWinSPBLWashingDuration.setCB_from_Activity();
            mWinSPBLWashingDuration.setEnable(true);
        } else
        if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity();
            mWinWashCycle.setEnable(true);
        } else if (currWinMenu == MENU_WASHING_AUTO) {
            mWinSPBLWashingAuto.setVisibility(View.VISIBLE);
            mWinSPBLWashingAuto.setCB_from_Activity();
            mWinSPBLWashingAuto.setEnable(true);
        }  else
        if (currWinMenu == MENU_ULTRAF) {
            mWinSPBLUltraf.setVisibility(View.VISIBLE);
            mWinSPBLUltraf.setCB_from_Activity();
            mWinSPBLUltraf.setEnable(true);
        } else
        if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.setVisibility(View.VISIBLE);
            mWinRemoteControl.setCB_from_Activity();
            mWinRemoteControl.setEnable(true);
        } else
        if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.setVisibility(View.VISIBLE);
            mWinNotification.setCB_from_Activity();
            mWinNotification.setEnable(true);
        }
    }



    /**
     * The system back key follows the same path as the on-screen back button. super.onBackPressed
     * is not called, so this key never finishes the activity; the MENU_ESC branch of btnBackPress
     * starts ActivityMainWin instead.
     */
    @Override
    public void onBackPressed () {
        // Any exception from the date formatting, the pool lookup or btnBackPress is caught and
        // ignored, so a failed lookup leaves the screen where it is.
        try {
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String currentDateTime = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(currentDateTime);
            btnBackPress();
        }
        catch (Exception e) {}

    }

    //***************************************************************************************
    private synchronized void IconConnectStateDisp (int NNew) {
        // Maps a connection state to the icon. Code 0 sets the anim_connect background and starts
        // it, 1 shows the connecting drawable and 2 the connected drawable; any other code leaves
        // the icon untouched. The view is looked up again on each call rather than kept in a
        // field.
        if (NNew == 0) {
            ImageView IV_SPBLWork_StateConnect	 =  (ImageView) findViewById(R.id.IV_SPBLWork_StateConnect);
            IV_SPBLWork_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The cast needs anim_connect to inflate to an AnimationDrawable. start is called
            // explicitly because an AnimationDrawable set as a background does not run by itself.
            mAnimation = (AnimationDrawable) IV_SPBLWork_StateConnect.getBackground();
            mAnimation.start();

        } else if (NNew == 1) {
            ImageView IV_SPBLWork_StateConnect	 =  (ImageView) findViewById(R.id.IV_SPBLWork_StateConnect);
            IV_SPBLWork_StateConnect.setBackgroundResource(R.drawable.connecting);
        } else if (NNew == 2) {
            ImageView IV_SPBLWork_StateConnect	 =  (ImageView) findViewById(R.id.IV_SPBLWork_StateConnect);
            IV_SPBLWork_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }



    //********************************************************************************
    //	2 байта в unsigned int
    //********************************************************************************
    private int ConvByteToInt (byte AByH, byte AByL) {
        // Masking with 0xff turns a signed byte into 0..255, so -1 becomes 255 instead of
        // sign-extending to a negative int.
        int IntH = AByH & 0x0ff;
        int IntL = AByL & 0x0ff;
        // The high byte is shifted left by 8 and OR-ed with the low byte: 0x12 and 0xFE give
        // 18*256 + 254 = 4862, and 0xFF and 0xFF give 65535. The char cast keeps the low 16 bits,
        // and char is unsigned, so the result is always 0..65535.
        char IntR = (char)((IntH << 8) | IntL);
        return (int)IntR;
    }


    //********************************************************************************
    //	1 байт в String
    //********************************************************************************
    private String ConvByteToStr (byte AByt) {

        String StRet;

        // Pads to two characters: 7 becomes "07", and 10 to 127 are printed unchanged. Any value
        // below 10 takes the "0" prefix.
        if (AByt < 10)
            StRet = "0" + Integer.toString(AByt);
        else
            StRet = Integer.toString(AByt);

        return StRet;

    }

    //***************************************************************************************
    @Override
    protected void onResume() {
        // Binds the service when no binding is live, then lets the current window resume. The
        // other windows are not told.
        super.onResume();

        // onPause clears mIsBounding, so every resume after a pause calls doBindService again.
        // onServiceConnected sets the flag back to true once the connection is made.
        if (!mIsBounding)  {
            doBindService();
        }

        // Only the current window receives m_onResume. A window that becomes current later gets no
        // resume call from here.
        if (currWinMenu == MENU_WORK) {
            mWinSPBLWork.m_onResume();
        } else
        if (currWinMenu == MENU_ESC) {
            mWinSPBLESC.m_onResume();
        } else
        if (currWinMenu == MENU_ESC_BASSLIGHT) {
            mWinSPBLESCBasslight.m_onResume();
        } else
        if (currWinMenu == MENU_ESC_ATTRACTION) {
            mWinSPBLESCAttract.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ) {
            mWinSPBLSetting.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_FILTERING) {
            mWinSPBLFiltering.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
            mWinFiltCyclesDaysWeek.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
            mWinFiltCycles.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_HEATING) {
            mWinSPBLHeating.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_DOLIV) {
            mWinSPBLDoliv.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_BASSLIGHT) {
            mWinSPBLBasslight.m_onResume();
        } else
        if (currWinMenu == MENU_ADJ_ATTRACTION) {
            mWinSPBLAttract.m_onResume();
        } else
        if (currWinMenu == MENU_STAT_LOG) {
            mWinSPBLStatLog.m_onResume();
        } else
        if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSPBLStat24Param_T.m_onResume();
        } else
        if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSPBLStatParam_T.m_onResume();
        } else
        if (currWinMenu == MENU_SERVICE) {
            mWinSPBLService.m_onResume();
        } else
        if (currWinMenu == MENU_CALIBR) {
            mWinSPBLCalibr.m_onResume();
        } else
        if (currWinMenu == MENU_BAND_SET) {
            mWinSPBLBandSet.m_onResume();
        } else
        if (currWinMenu == MENU_FORSE_MODE) {
            mWinSPBLForseMode.m_onResume();
        } else
        if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSPBLSetPassAdj.m_onResume();
        } else
        if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSPBLSetPassService.m_onResume();
        } else
        if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSPBLLogAlarm.m_onResume();
        } else
        if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSPBLSetPerifery.m_onResume();
        } else
        if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSPBLSetPeriferyIn.m_onResume();
        } else
        if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSPBLSetPeriferyOut.m_onResume();
        } else
        if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSPBLWashingDuration.m_onResume();
        } else
        if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.m_onResume();
        } else if (currWinMenu == MENU_WASHING_AUTO) {
            mWinSPBLWashingAuto.m_onResume();
        }  else
        if (currWinMenu == MENU_ULTRAF) {
            mWinSPBLUltraf.m_onResume();
        } else
        if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onResume();
        }  else
        if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onResume();
        }
    }


    @Override
    protected void onPause() {
        // Only the current window is paused, matching onResume.
        super.onPause();

        // Clearing the flag here is what lets the next onResume bind again.
        mIsBounding = false;

        if (currWinMenu == MENU_WORK) {
            mWinSPBLWork.m_onPause();
        } else
        if (currWinMenu == MENU_ESC) {
            mWinSPBLESC.m_onPause();
        } else
        if (currWinMenu == MENU_ESC_BASSLIGHT) {
            mWinSPBLESCBasslight.m_onPause();
        } else
        if (currWinMenu == MENU_ESC_ATTRACTION) {
            mWinSPBLESCAttract.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ) {
            mWinSPBLSetting.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_FILTERING) {
            mWinSPBLFiltering.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_FILTERING_DAYS) {
            mWinFiltCyclesDaysWeek.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_FILTERING_CYCLE) {
            mWinFiltCycles.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_HEATING) {
            mWinSPBLHeating.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_DOLIV) {
            mWinSPBLDoliv.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_BASSLIGHT) {
            mWinSPBLBasslight.m_onPause();
        } else
        if (currWinMenu == MENU_ADJ_ATTRACTION) {
            mWinSPBLAttract.m_onPause();
        } else
        if (currWinMenu == MENU_STAT_LOG) {
            mWinSPBLStatLog.m_onPause();
        } else
        if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSPBLStat24Param_T.m_onPause();
        } else
        if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSPBLStatParam_T.m_onPause();
        } else
        if (currWinMenu == MENU_SERVICE) {
            mWinSPBLService.m_onPause();
        } else
        if (currWinMenu == MENU_CALIBR) {
            mWinSPBLCalibr.m_onPause();
        } else
        if (currWinMenu == MENU_BAND_SET) {
            mWinSPBLBandSet.m_onPause();
        } else
        if (currWinMenu == MENU_FORSE_MODE) {
            mWinSPBLForseMode.m_onPause();
        } else
        if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSPBLSetPassAdj.m_onPause();
        } else
        if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSPBLSetPassService.m_onPause();
        } else
        if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSPBLLogAlarm.m_onPause();
        } else
        if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSPBLSetPerifery.m_onPause();
        } else
        if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSPBLSetPeriferyIn.m_onPause();
        } else
        if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSPBLSetPeriferyOut.m_onPause();
        } else
        if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSPBLWashingDuration.m_onPause();
        } else
        if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.m_onPause();
        } else if (currWinMenu == MENU_WASHING_AUTO) {
            mWinSPBLWashingAuto.m_onPause();
        }  else
        if (currWinMenu == MENU_ULTRAF) {
            mWinSPBLUltraf.m_onPause();
        } else
        if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onPause();
        }  else
        if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onPause();
        }
    }


    @Override
    protected void onStop() {
        // Unlike pause and resume, stop is sent to all thirty-one windows, current or not.
        super.onStop();

        mWinSPBLWork.m_onStop();
        mWinSPBLESC.m_onStop();
        mWinSPBLESCBasslight.m_onStop();
        mWinSPBLESCAttract.m_onStop();
        mWinSPBLSetting.m_onStop();
        mWinSPBLFiltering.m_onStop();
        mWinFiltCyclesDaysWeek.m_onStop();
        mWinFiltCycles.m_onStop();
        mWinSPBLHeating.m_onStop();
        mWinSPBLDoliv.m_onStop();
        mWinSPBLBasslight.m_onStop();
        mWinSPBLAttract.m_onStop();
        mWinSPBLStatLog.m_onStop();
        mWinSPBLStat24Param_T.m_onStop();
        mWinSPBLStatParam_T.m_onStop();
        mWinSPBLService.m_onStop();
        mWinSPBLCalibr.m_onStop();
        mWinSPBLBandSet.m_onStop();
        mWinSPBLForseMode.m_onStop();
        mWinSPBLSetPassAdj.m_onStop();
        mWinSPBLSetPassService.m_onStop();
        mWinSPBLLogAlarm.m_onStop();
        mWinSPBLSetPerifery.m_onStop();
        mWinSPBLSetPeriferyIn.m_onStop();
        mWinSPBLSetPeriferyOut.m_onStop();
        mWinSPBLWashingDuration.m_onStop();
        mWinWashCycle.m_onStop();
        mWinSPBLWashingAuto.m_onStop();
        mWinSPBLUltraf.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
    }


    @Override
    protected void onDestroy() {
        // Cleanup order: stop the timer, drop pending ticks, unbind (which also closes the TCP
        // client), then destroy every window.
        super.onDestroy();

        // timer.cancel stops future runs of UpdateTimeTask, but ticks already posted to
        // handler_tim could still be queued. Removing all its callbacks and messages keeps
        // TimerTick from running after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);

        // Does nothing if the MENU_ESC back path has already unbound, because mIsBound is false by
        // then.
        doUnbindService();

        // Every window gets m_onDestroy, not only the current one.
        mWinSPBLWork.m_onDestroy();
        mWinSPBLESC.m_onDestroy();
        mWinSPBLESCBasslight.m_onDestroy();
        mWinSPBLESCAttract.m_onDestroy();
        mWinSPBLSetting.m_onDestroy();
        mWinSPBLFiltering.m_onDestroy();
        mWinFiltCyclesDaysWeek.m_onDestroy();
        mWinFiltCycles.m_onDestroy();
        mWinSPBLHeating.m_onDestroy();
        mWinSPBLDoliv.m_onDestroy();
        mWinSPBLBasslight.m_onDestroy();
        mWinSPBLAttract.m_onDestroy();
        mWinSPBLStatLog.m_onDestroy();
        mWinSPBLStat24Param_T.m_onDestroy();
        mWinSPBLStatParam_T.m_onDestroy();
        mWinSPBLService.m_onDestroy();
        mWinSPBLCalibr.m_onDestroy();
        mWinSPBLBandSet.m_onDestroy();
        mWinSPBLForseMode.m_onDestroy();
        mWinSPBLSetPassAdj.m_onDestroy();
        mWinSPBLSetPassService.m_onDestroy();
        mWinSPBLLogAlarm.m_onDestroy();
        mWinSPBLSetPerifery.m_onDestroy();
        mWinSPBLSetPeriferyIn.m_onDestroy();
        mWinSPBLSetPeriferyOut.m_onDestroy();
        mWinSPBLWashingDuration.m_onDestroy();
        mWinWashCycle.m_onDestroy();
        mWinSPBLWashingAuto.m_onDestroy();
        mWinSPBLUltraf.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
    }

    //-----------------------------------------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so it touches no views and only posts an empty message.
         * TimerTick then runs through handler_tim on the main thread.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Makes LL_SPBL_List visible once the bound service reports isConnected. It never hides the
     * list, and it does nothing before binding or after the service is lost.
     */
    private void TimerTick() {
        // ---------------Show the list once connected----------
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                LL_SPBL_List.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Connection used by doBindService and doUnbindService. It receives the local service object,
     * hands it to every window and then opens the TCP client.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is local, so its IBinder is cast to the concrete binder
            mTCPClientService = ((TCPClientService.LocalBinder)service).getService();

            // The callback is registered before OpenTCPClient is called, so events from the new
            // connection find cbTCPClientServ in place.
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);
            // Every window, current or not, gets the same service reference, so a window switched
            // to later can use it without another bind.
            mWinSPBLWork.setTCPClientService(mTCPClientService);
            mWinSPBLESC.setTCPClientService(mTCPClientService);
            mWinSPBLESCBasslight.setTCPClientService(mTCPClientService);
            mWinSPBLESCAttract.setTCPClientService(mTCPClientService);
            mWinSPBLSetting.setTCPClientService(mTCPClientService);
            mWinSPBLFiltering.setTCPClientService(mTCPClientService);
            mWinFiltCyclesDaysWeek.setTCPClientService(mTCPClientService);
            mWinFiltCycles.setTCPClientService(mTCPClientService);
            mWinSPBLHeating.setTCPClientService(mTCPClientService);
            mWinSPBLDoliv.setTCPClientService(mTCPClientService);
            mWinSPBLBasslight.setTCPClientService(mTCPClientService);
            mWinSPBLAttract.setTCPClientService(mTCPClientService);
            mWinSPBLStatLog.setTCPClientService(mTCPClientService);
            mWinSPBLStat24Param_T.setTCPClientService(mTCPClientService);
            mWinSPBLStatParam_T.setTCPClientService(mTCPClientService);
            mWinSPBLService.setTCPClientService(mTCPClientService);
            mWinSPBLCalibr.setTCPClientService(mTCPClientService);
            mWinSPBLBandSet.setTCPClientService(mTCPClientService);
            mWinSPBLForseMode.setTCPClientService(mTCPClientService);
            mWinSPBLSetPassAdj.setTCPClientService(mTCPClientService);
            mWinSPBLSetPassService.setTCPClientService(mTCPClientService);
            mWinSPBLLogAlarm.setTCPClientService(mTCPClientService);
            mWinSPBLSetPerifery.setTCPClientService(mTCPClientService);
            mWinSPBLSetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinSPBLSetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinSPBLWashingDuration.setTCPClientService(mTCPClientService);
            mWinWashCycle.setTCPClientService(mTCPClientService);
            mWinSPBLWashingAuto.setTCPClientService(mTCPClientService);
            mWinSPBLUltraf.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);

            // Opening comes only after the callback is registered and every window holds the
            // service, keeping the order register, distribute, connect.
            if (mTCPClientService != null) {
                mTCPClientService.OpenTCPClient();
            }
            // Marks the binding as live so that onResume does not bind again until onPause clears
            // the flag.
            mIsBounding = true;

            Log.v(TAG,"onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service's process is lost, not on unbindService.
            // Clearing the field makes the null checks elsewhere skip service calls, and clearing
            // mIsBounding lets the next onResume bind again.
            mTCPClientService = null;
            mIsBounding = false;
            Log.v(TAG,"onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };

    /**
     * Requests the binding; onResume calls it whenever mIsBounding is false.
     */
    void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. The service object arrives
        // later in mServiceConnection.onServiceConnected, not from this call.
        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested, before onServiceConnected has run.
        mIsBound = true;

    }

    /**
     * Closes the TCP client and ends the binding; it acts once per bind.
     */
    void doUnbindService() {
        // Once mIsBound is false, a repeated call returns without touching the service or calling
        // unbindService.
        if (mIsBound) {
            if (mTCPClientService != null) {
                // CloseTCPClient is called while the service reference is still in hand, before
                // the unbind.
                mTCPClientService.CloseTCPClient();
            }

            // Pairs with the bindService call in doBindService; passing the same
            // mServiceConnection object is what identifies the binding to end.
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }


}
