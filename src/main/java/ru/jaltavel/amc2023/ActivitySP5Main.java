/*
 * Hosts many device screens ("windows") inside one list layout and shows at most one of them at a
 * time, chosen by the integer currWinMenu. Every window reports navigation through its own
 * callback object, and all of those end in cbSetWinShared. Both back paths end in btnBackPress,
 * which walks a fixed parent tree back to the MENU_ESC screen and then leaves for ActivityMainWin.
 * A bound TCPClientService delivers parse, finish, connect and frame events through
 * cbTCPClientServ, which forwards each event only to the window matching currWinMenu. A 100 ms
 * Timer and two main-thread Handlers move timer ticks and connection-icon changes onto the UI
 * thread.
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
 * The activity owns every window object, the service binding and currWinMenu. Windows never call
 * each other directly: they ask the activity to switch, and the activity decides which one is
 * visible, enabled and receiving service events. Lifecycle calls follow a split: resume and pause
 * reach only the current window, while stop and destroy reach all of them.
 */
public class ActivitySP5Main extends AppCompatActivity {

    /**
     * Log tag used only by the two service-connection log lines in mServiceConnection.
     */
    public final String TAG = "ActivitySP5Main";

    /**
     * Window ids. currWinMenu holds one of these, and setVisibilityControl, btnBackPress,
     * onResume, onPause and each service callback compare against them in their own if-else
     * chains. A new window therefore needs a unique id that is added to every one of those chains.
     * Only equality matters, never order or range, so the gaps between values have no effect.
     */
    public static final int MENU_WORK              = 0;
    public static final int MENU_ESC               = 1;
    public static final int MENU_ADJ               = 2;
    public static final int MENU_SERVICE           = 3;
    public static final int MENU_CALIBR            = 4;
    public static final int MENU_BAND_SET          = 5;
    public static final int MENU_VOLUME_DOSING     = 6;
    public static final int MENU_DOSING_MODE       = 7;
    public static final int MENU_ION_SET           = 8;
    public static final int MENU_FORSE_MODE        = 9;
    public static final int MENU_WASHING_AUTO      = 10;
    public static final int MENU_ALARMS_LOG        = 12;
    public static final int MENU_SET_PASS_ADJ      = 13;
    public static final int MENU_SET_PASS_SERVICE  = 14;
    public static final int MENU_STAT_LOG          = 15;
    public static final int MENU_STAT_DOSING_PH    = 16;
    public static final int MENU_REMOTE_CONTROL    = 17;
    public static final int MENU_STAT_PARAM_PH     = 18;
    public static final int MENU_FILT_DOLIV        = 19;
    public static final int MENU_WASH_CYCLE        = 20;
    public static final int MENU_STAT_PARAM_T      = 21;
    public static final int MENU_STAT_24_PARAM_PH  = 22;
    public static final int MENU_SET_PERIFERY      = 23;
    public static final int MENU_VIEW_PARAM        = 24;
    public static final int MENU_STAT_24_PARAM_T   = 25;
    public static final int MENU_SET_PERIFERY_IN   = 26;
    public static final int MENU_SET_PERIFERY_OUT  = 27;
    public static final int MENU_SET_DOS_PUMP_TYPE = 32;

    /**
     * These two ids, like several above, are copied into static GlobalParam fields in onCreate,
     * where other classes can read them and pass them back through cb_SetWin.
     */
    public static final int MENU_NOTIFICATION      = 40;
    public static final int MENU_DET_AL_SENS_PH    = 41;

    /**
     * Holds the frame animation that IconConnectStateDisp takes from the anim_connect background
     * for state 0. It is replaced each time state 0 arrives again.
     */
    AnimationDrawable mAnimation;

    /**
     * Guards doUnbindService. doBindService sets it to true, and a completed unbind sets it to
     * false. Its starting value is true, before any bind has happened.
     */
    boolean mIsBound = true;
    /**
     * True only between onServiceConnected and the next onPause or onServiceDisconnected. onResume
     * binds only while it is false.
     */
    boolean mIsBounding = false;

    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected. For that
     * reason every use in this class outside onServiceConnected checks it for null first.
     */
    private TCPClientService mTCPClientService;

    /**
     * Turns cb_IconState values into IconConnectStateDisp calls on the main thread. The state
     * travels in msg.what.
     */
    private Handler handler_message;
    /**
     * Receives one empty message per timer tick and runs TimerTick on the main thread.
     */
    private Handler handler_tim;
    /**
     * Background timer created in onCreate and cancelled in onDestroy. Its task only posts to
     * handler_tim and never touches views itself.
     */
    private Timer timer;
    /**
     * The id of the window that is shown, enabled and fed service events. onCreate sets it to
     * MENU_ESC, and only cbSetWinShared and btnBackPress change it afterwards.
     */
    private int currWinMenu;

    /**
     * Each window is a view built once in onCreate, added to LL_SP5_List and kept for the
     * activity's whole life. Navigation only hides and shows these objects and never recreates
     * them, so a window's fields survive while it is hidden.
     */
    private WinSP5Work mWinSP5Work;
    private WinSP5ESC mWinSP5ESC;
    private WinSP5Setting mWinSP5Setting;

    private WinSP5Service mWinSP5Service;
    private WinSP5FiltDoliv mWinSP5FiltDoliv;
    private WinSP5StatLog mWinSP5StatLog;
    private WinStat24Param_pH mWinSP5Stat24Param_pH;
    private WinStat24Param_T mWinSP5Stat24Param_T;

    private WinStatParam_pH mWinSP5StatParam_pH;
    private WinStatParam_T mWinSP5StatParam_T;
    private WinStatDosing_pH mWinSP5StatDosing_pH;
    private WinSP5Calibr mWinSP5Calibr;
    private WinSP5BandSet mWinSP5BandSet;

    private WinSP5VolumeDosing mWinSP5VolumeDosing;
    private WinSP5DosingMode mWinSP5DosingMode;
    private WinSP5ForseMode mWinSP5ForseMode;
    private WinSP5PumpType mWinSP5PumpType;
    private WinSetPassAdj mWinSP5SetPassAdj;

    private WinSetPassService mWinSP5SetPassService;
    private WinSP5LogAlarm mWinSP5LogAlarm;
    private WinSP5SetPerifery mWinSP5SetPerifery;
    private WinSP5SetPeriferyIn mWinSP5SetPeriferyIn;
    private WinSP5SetPeriferyOut mWinSP5SetPeriferyOut;

    private WinWashCycle mWinWashCycle;
    private WinSP5WashingAuto mWinSP5WashingAuto;
    private WinSP5IonSet mWinSP5IonSet;
    private WinSP5ViewParam mWinSP5ViewParam;
    private WinRemoteControl mWinRemoteControl;

    private WinNotification mWinNotification;
    private WinDetAlSens_pH mWinDetAlSens_pH;

    /**
     * Parent layout that holds every window. Only TimerTick changes its visibility after onCreate.
     */
    private LinearLayout LL_SP5_List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp5_main);

        // Publishes the ids other classes need into static GlobalParam fields. The remaining ids
        // are never copied, so outside code can only name these ones.
        GlobalParam.MENU_STAT_DOSING_PH   = MENU_STAT_DOSING_PH;
        GlobalParam.MENU_STAT_PARAM_PH    = MENU_STAT_PARAM_PH;
        GlobalParam.MENU_STAT_PARAM_T     = MENU_STAT_PARAM_T;
        GlobalParam.MENU_STAT_24_PARAM_PH = MENU_STAT_24_PARAM_PH;
        GlobalParam.MENU_STAT_24_PARAM_T  = MENU_STAT_24_PARAM_T;
        GlobalParam.MENU_SET_PASS_ADJ     = MENU_SET_PASS_ADJ;
        GlobalParam.MENU_SET_PASS_SERVICE = MENU_SET_PASS_SERVICE;
        GlobalParam.MENU_ALARMS_LOG       = MENU_ALARMS_LOG;
        GlobalParam.MENU_WASH_CYCLE       = MENU_WASH_CYCLE;

        GlobalParam.MENU_REMOTE_CONTROL   = MENU_REMOTE_CONTROL;

        GlobalParam.MENU_NOTIFICATION = MENU_NOTIFICATION;
        GlobalParam.MENU_DET_AL_SENS_PH = MENU_DET_AL_SENS_PH;

        // The first screen shown is the MENU_ESC window. It is also the root of the back tree in
        // btnBackPress, so back from here leaves the activity.
        currWinMenu = MENU_ESC;

        // Records the current device type in shared static CodeDevice state, where code outside
        // this activity can read it.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_SILVERPRO5;

        TextView TV_SP5_TopNamePool = (TextView) findViewById(R.id.TV_SP5_TopNamePool);
        TextView TV_SP5_TopTypePool = (TextView) findViewById(R.id.TV_SP5_TopTypePool);

        // The header reads the pool at GlobalParam.pool_index_curr, so that index must already
        // point into poolSettings when this activity starts. An out-of-range index throws here,
        // and onCreate stops before any window is built.
        TV_SP5_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_SP5_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        // All windows take this activity as their context. They must all exist before
        // setVisibilityControl runs, because that method calls setVisibility and setEnable on
        // every field and would throw on a null one.
        mWinSP5Work = new WinSP5Work(this);
        mWinSP5ESC  = new WinSP5ESC(this);

        mWinSP5Setting = new WinSP5Setting(this);
        mWinSP5Service = new WinSP5Service(this);
        mWinSP5FiltDoliv = new WinSP5FiltDoliv(this);
        mWinSP5StatLog = new WinSP5StatLog(this);
        mWinSP5Stat24Param_pH = new WinStat24Param_pH(this);

        mWinSP5Stat24Param_T = new WinStat24Param_T(this);

        mWinSP5StatParam_pH = new WinStatParam_pH(this);
        mWinSP5StatParam_T = new WinStatParam_T(this);

        mWinSP5StatDosing_pH = new WinStatDosing_pH(this);
        mWinSP5Calibr = new WinSP5Calibr(this);
        mWinSP5BandSet = new WinSP5BandSet(this);

        mWinSP5VolumeDosing = new  WinSP5VolumeDosing(this);
        mWinSP5DosingMode = new WinSP5DosingMode(this);
        mWinSP5ForseMode = new WinSP5ForseMode(this);

        mWinSP5PumpType = new WinSP5PumpType(this);
        mWinSP5SetPassAdj = new WinSetPassAdj(this);
        mWinSP5SetPassService = new WinSetPassService(this);

        mWinSP5LogAlarm = new WinSP5LogAlarm(this);
        mWinSP5SetPerifery = new WinSP5SetPerifery(this);
        mWinSP5SetPeriferyIn = new WinSP5SetPeriferyIn(this);
        mWinSP5SetPeriferyOut = new WinSP5SetPeriferyOut(this);

        mWinWashCycle = new WinWashCycle(this);
        mWinSP5WashingAuto = new WinSP5WashingAuto(this);
        mWinSP5IonSet = new WinSP5IonSet(this);
        mWinSP5ViewParam = new WinSP5ViewParam(this);
        mWinRemoteControl = new WinRemoteControl(this);

        mWinNotification = new WinNotification(this);
        mWinDetAlSens_pH = new WinDetAlSens_pH(this);

        // Runs before the windows join the layout, so each one is already GONE or VISIBLE when
        // added. With currWinMenu at MENU_ESC, only the ESC window starts shown and enabled.
        setVisibilityControl();

        // Looked up after setVisibilityControl; that method touches only the windows, not this
        // layout.
        LL_SP5_List = (LinearLayout) findViewById(R.id.LL_SP5_List);

        // Insertion order fixes each window's position in the list. Every window except the
        // current one is GONE, so only the current window takes up space.
        LL_SP5_List.addView(mWinSP5Work);
        LL_SP5_List.addView(mWinSP5ESC);

        LL_SP5_List.addView(mWinSP5Setting);
        LL_SP5_List.addView(mWinSP5Service);
        LL_SP5_List.addView(mWinSP5FiltDoliv);
        LL_SP5_List.addView(mWinSP5StatLog);
        LL_SP5_List.addView(mWinSP5Stat24Param_pH);
        LL_SP5_List.addView(mWinSP5Stat24Param_T);
        LL_SP5_List.addView(mWinSP5StatParam_pH);
        LL_SP5_List.addView(mWinSP5StatParam_T);
        LL_SP5_List.addView(mWinSP5StatDosing_pH);
        LL_SP5_List.addView(mWinSP5Calibr);
        LL_SP5_List.addView(mWinSP5BandSet);
        LL_SP5_List.addView(mWinSP5VolumeDosing);
        LL_SP5_List.addView(mWinSP5DosingMode);
        LL_SP5_List.addView(mWinSP5ForseMode);
        LL_SP5_List.addView(mWinSP5PumpType);
        LL_SP5_List.addView(mWinSP5SetPassAdj);
        LL_SP5_List.addView(mWinSP5SetPassService);

        LL_SP5_List.addView(mWinSP5LogAlarm);
        LL_SP5_List.addView(mWinSP5SetPerifery);

        LL_SP5_List.addView(mWinSP5SetPeriferyIn);
        LL_SP5_List.addView(mWinSP5SetPeriferyOut);

        LL_SP5_List.addView(mWinWashCycle);
        LL_SP5_List.addView(mWinSP5WashingAuto);
        LL_SP5_List.addView(mWinSP5IonSet);
        LL_SP5_List.addView(mWinSP5ViewParam);

        LL_SP5_List.addView(mWinRemoteControl);

        LL_SP5_List.addView(mWinNotification);
        LL_SP5_List.addView(mWinDetAlSens_pH);

        LL_SP5_List.setVisibility(View.VISIBLE);

        // A Handler built without a Looper argument binds to the looper of the creating thread.
        // onCreate runs on the main thread, so handleMessage runs on the UI thread and may touch
        // views. Any message, whatever its what value, triggers exactly one TimerTick.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }};

        // This handler binds to the main thread in the same way. msg.what carries the connection
        // state from cb_IconState; for example, sendEmptyMessage(2) ends in the is_connect image.
        handler_message = new Handler() {
            public void handleMessage(Message msg) {
                IconConnectStateDisp(msg.what);
            }};

        // The first tick is immediate (delay 0), then one follows every 100 ms until onDestroy
        // cancels the timer. run() executes on the Timer's own thread, which is why the task only
        // posts to handler_tim.
        timer = new Timer();
        timer.schedule(new ActivitySP5Main.UpdateTimeTask(), 0, 100);

        // Only an intent whose type string equals ACT_INTENT triggers
        // GlobalParam.SetParamStateAllRCV. getType() returns null when the intent carries no type,
        // so it is tested for null before equals is called.
        Intent intent = getIntent();
        if (null != intent.getType()) {

            if (intent.getType().equals("ACT_INTENT")) {
                GlobalParam.SetParamStateAllRCV();
            }
        }

        // The on-screen back button does the same as onBackPressed. It stores today's date,
        // formatted as two-digit day, two-digit month and four-digit year in the default locale,
        // as the current pool's last date, then moves one level up.
        ImageButton IB_SP5Work__Back = (ImageButton) findViewById(R.id.IB_SP5Work__Back);
        IB_SP5Work__Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception here is swallowed and the screen stays where it was. SetLastDate
                // runs before btnBackPress, so a failed pool lookup skips navigation entirely.
                try {
                    Date currentDate = new Date();
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);

                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

                    btnBackPress();
                }
                catch (Exception ex){
                }
            }
        });

        // Each window gets its own callback object, but every one forwards cb_SetWin to
        // cbSetWinShared. Any window can therefore open any other by passing that window's MENU_
        // id.
        WinSP5WorkCallback WinSP5WorkCB = new WinSP5WorkCallback();
        mWinSP5Work.SetInterfaceCB(WinSP5WorkCB);

        WinSP5ESCCallback WinSP5ESCCB = new WinSP5ESCCallback();
        mWinSP5ESC.SetInterfaceCB(WinSP5ESCCB);

        WinSP5SettingCallback WinSP5SettingCB = new WinSP5SettingCallback();
        mWinSP5Setting.SetInterfaceCB(WinSP5SettingCB);

        WinSP5ServiceCallback WinSP5ServiceCB = new WinSP5ServiceCallback();
        mWinSP5Service.SetInterfaceCB(WinSP5ServiceCB);

        WinSP5FiltDolivCallback WinSP5FiltDolivCB = new WinSP5FiltDolivCallback();
        mWinSP5FiltDoliv.SetInterfaceCB(WinSP5FiltDolivCB);

        WinSP5StatLogCallback WinSP5StatLogCB = new WinSP5StatLogCallback();
        mWinSP5StatLog.SetInterfaceCB(WinSP5StatLogCB);

        WinSP5Stat24Param_pHCallback WinSP5Stat24Param_pHCB = new WinSP5Stat24Param_pHCallback();
        mWinSP5Stat24Param_pH.SetInterfaceCB(WinSP5Stat24Param_pHCB);

        WinSP5Stat24Param_TCallback WinSP5Stat24Param_TCB = new WinSP5Stat24Param_TCallback();
        mWinSP5Stat24Param_T.SetInterfaceCB(WinSP5Stat24Param_TCB);

        WinSP5StatParam_pHCallback WinSP5StatParam_pHCB = new WinSP5StatParam_pHCallback();
        mWinSP5StatParam_pH.SetInterfaceCB(WinSP5StatParam_pHCB);

        WinSP5StatParam_TCallback WinSP5StatParam_TCB = new WinSP5StatParam_TCallback();
        mWinSP5StatParam_T.SetInterfaceCB(WinSP5StatParam_TCB);

        WinSP5StatDosing_pHCallback WinSP5StatDosing_pHCB = new WinSP5StatDosing_pHCallback();
        mWinSP5StatDosing_pH.SetInterfaceCB(WinSP5StatDosing_pHCB);

        WinSP5CalibrCallback WinSP5CalibrCB = new WinSP5CalibrCallback();
        mWinSP5Calibr.SetInterfaceCB(WinSP5CalibrCB);

        WinSP5BandSetCallback WinSP5BandSetCB = new WinSP5BandSetCallback();
        mWinSP5BandSet.SetInterfaceCB(WinSP5BandSetCB);

        WinSP5VolumeDosingCallback WinSP5VolumeDosingCB = new WinSP5VolumeDosingCallback();
        mWinSP5VolumeDosing.SetInterfaceCB(WinSP5VolumeDosingCB);

        WinSP5DosingModeCallback WinSP5DosingModeCB = new WinSP5DosingModeCallback();
        mWinSP5DosingMode.SetInterfaceCB(WinSP5DosingModeCB);

        WinSP5ForseModeCallback WinSP5ForseModeCB = new WinSP5ForseModeCallback();
        mWinSP5ForseMode.SetInterfaceCB(WinSP5ForseModeCB);

        WinSP5PumpTypeCallback WinSP5PumpTypeCB = new WinSP5PumpTypeCallback();
        mWinSP5PumpType.SetInterfaceCB(WinSP5PumpTypeCB);

        WinSP5SetPassAdjCallback WinSP5SetPassAdjCB = new WinSP5SetPassAdjCallback();
        mWinSP5SetPassAdj.SetInterfaceCB(WinSP5SetPassAdjCB);

        WinSP5SetPassServiceCallback WinSP5SetPassServiceCB = new WinSP5SetPassServiceCallback();
        mWinSP5SetPassService.SetInterfaceCB(WinSP5SetPassServiceCB);

        WinSP5LogAlarmCallback WinSP5LogAlarmCB = new WinSP5LogAlarmCallback();
        mWinSP5LogAlarm.SetInterfaceCB(WinSP5LogAlarmCB);

        WinSP5SetPeriferyCallback WinSP5SetPeriferyCB = new WinSP5SetPeriferyCallback();
        mWinSP5SetPerifery.SetInterfaceCB(WinSP5SetPeriferyCB);

        WinSP5SetPeriferyInCallback WinSP5SetPeriferyInCB = new WinSP5SetPeriferyInCallback();
        mWinSP5SetPeriferyIn.SetInterfaceCB(WinSP5SetPeriferyInCB);

        WinSP5SetPeriferyOutCallback WinSP5SetPeriferyOutCB = new WinSP5SetPeriferyOutCallback();
        mWinSP5SetPeriferyOut.SetInterfaceCB(WinSP5SetPeriferyOutCB);

        WinWashCycleCallback WinWashCycleCB = new WinWashCycleCallback();
        mWinWashCycle.SetInterfaceCB(WinWashCycleCB);

        WinSP5WashingAutoCallback WinSP5WashingAutoCB = new WinSP5WashingAutoCallback();
        mWinSP5WashingAuto.SetInterfaceCB(WinSP5WashingAutoCB);

        WinSP5IonSetCallback WinSP5IonSetCB = new WinSP5IonSetCallback();
        mWinSP5IonSet.SetInterfaceCB(WinSP5IonSetCB);

        WinSP5ViewParamCallback WinSP5ViewParamCB = new WinSP5ViewParamCallback();
        mWinSP5ViewParam.SetInterfaceCB(WinSP5ViewParamCB);

        WinRemoteControlCallback WinRemoteControlCB = new WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);

        WinNotificationCallback WinNotificationCB = new WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);

        WinDetAlSens_pHCallback WinDetAlSens_pHCB = new WinDetAlSens_pHCallback();
        mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);
    }

    /**
     * This adapter and the similar classes below each implement one window type's InterfaceWin.
     * Each reaches the activity's cbSetWinShared through the inner class's implicit reference to
     * the activity, so it cannot be created without an activity instance.
     */
    public class WinSP5WorkCallback implements WinSP5Work.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5ESCCallback implements WinSP5ESC.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5SettingCallback implements WinSP5Setting.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5ServiceCallback implements WinSP5Service.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5FiltDolivCallback implements WinSP5FiltDoliv.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5StatLogCallback implements WinSP5StatLog.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5Stat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5Stat24Param_TCallback implements WinStat24Param_T.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5StatParam_pHCallback implements WinStatParam_pH.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5StatParam_TCallback implements WinStatParam_T.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5StatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5CalibrCallback implements WinSP5Calibr.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5BandSetCallback implements WinSP5BandSet.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5VolumeDosingCallback implements WinSP5VolumeDosing.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5DosingModeCallback implements WinSP5DosingMode.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5ForseModeCallback implements WinSP5ForseMode.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5PumpTypeCallback implements WinSP5PumpType.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5SetPassAdjCallback implements WinSetPassAdj.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5SetPassServiceCallback implements WinSetPassService.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5LogAlarmCallback implements WinSP5LogAlarm.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5SetPeriferyCallback implements WinSP5SetPerifery.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5SetPeriferyInCallback implements WinSP5SetPeriferyIn.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5SetPeriferyOutCallback implements WinSP5SetPeriferyOut.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5WashingAutoCallback implements WinSP5WashingAuto.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5IonSetCallback implements WinSP5IonSet.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5ViewParamCallback implements WinSP5ViewParam.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinNotificationCallback implements WinNotification.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinDetAlSens_pHCallback implements WinDetAlSens_pH.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * The single entry point for window changes requested by windows. It resets the service first,
     * then switches, so the reset happens before the new window is enabled; btnBackPress follows
     * the same order. If the service is not bound yet, the reset is skipped and only the view
     * switch happens.
     */
    public void cbSetWinShared(int win) {

        if (mTCPClientService != null) mTCPClientService.ResetResendControl();

        // No check is made on win. An id that matches no MENU_ constant leaves every window hidden
        // and disabled, and later service events, resume and pause then reach no window.
        currWinMenu = win;
        setVisibilityControl();
    }

    /**
     * Moves one step up a fixed parent tree with MENU_ESC as its root. WORK, ADJ and SERVICE
     * return to ESC; FILT_DOLIV and STAT_LOG return to ADJ; the five statistics views return to
     * STAT_LOG; most setup screens return to SERVICE. For example, from MENU_STAT_PARAM_PH (18),
     * three presses go 18, 15, 2, 1, and a fourth leaves the activity. A current id outside the
     * tree changes nothing.
     */
    public void btnBackPress() {

        // At the root, the TCP client is closed and the service unbound before ActivityMainWin
        // starts, so no connection stays open behind the next screen. This method does not finish
        // the activity; it goes on to the usual pause and stop calls.
        if (currWinMenu == MENU_ESC) {
            doUnbindService();

            Intent intent = new Intent(ActivitySP5Main.this, ActivityMainWin.class);
            startActivity(intent);

        } else if (currWinMenu == MENU_WORK) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_ESC;
            setVisibilityControl();

        } else if (currWinMenu == MENU_ADJ) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_ESC;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SERVICE) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_ESC;
            setVisibilityControl();

        } else if (currWinMenu == MENU_FILT_DOLIV) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_ADJ;
            setVisibilityControl();

        } else if (currWinMenu == MENU_STAT_LOG) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_ADJ;
            setVisibilityControl();

        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();

        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();

        } else if (currWinMenu == MENU_STAT_PARAM_PH) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();

        } else if (currWinMenu == MENU_STAT_PARAM_T) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();

        } else if (currWinMenu == MENU_STAT_DOSING_PH) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();

        } else if (currWinMenu == MENU_CALIBR) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_BAND_SET) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_VOLUME_DOSING) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_DOSING_MODE) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_FORSE_MODE) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SET_PASS_ADJ) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_ALARMS_LOG) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SET_PERIFERY) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();

        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();

        } else if (currWinMenu == MENU_WASH_CYCLE) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_WASHING_AUTO;
            setVisibilityControl();

        } else if (currWinMenu == MENU_WASHING_AUTO) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_ION_SET) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_VIEW_PARAM) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_REMOTE_CONTROL) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();

        } else if (currWinMenu == MENU_NOTIFICATION) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();

        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {

            if (mTCPClientService != null) mTCPClientService.ResetResendControl();

            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
    }

    /**
     * Works in two passes. First every window is set GONE and disabled. Then only the window
     * matching currWinMenu is made visible, has setCB_from_Activity called and is enabled. Because
     * of the first pass, the previous window needs no separate teardown and at most one window is
     * ever visible. A new window must be added to both passes and to the final chain.
     */
    private void setVisibilityControl() {

        mWinSP5Work.setVisibility(View.GONE);
        mWinSP5ESC.setVisibility(View.GONE);

        mWinSP5Setting.setVisibility(View.GONE);
        mWinSP5Service.setVisibility(View.GONE);
        mWinSP5FiltDoliv.setVisibility(View.GONE);
        mWinSP5StatLog.setVisibility(View.GONE);
        mWinSP5Stat24Param_pH.setVisibility(View.GONE);

        mWinSP5Stat24Param_T.setVisibility(View.GONE);

        mWinSP5StatParam_pH.setVisibility(View.GONE);
        mWinSP5StatParam_T.setVisibility(View.GONE);

        mWinSP5StatDosing_pH.setVisibility(View.GONE);
        mWinSP5Calibr.setVisibility(View.GONE);
        mWinSP5BandSet.setVisibility(View.GONE);

        mWinSP5VolumeDosing.setVisibility(View.GONE);
        mWinSP5DosingMode.setVisibility(View.GONE);
        mWinSP5ForseMode.setVisibility(View.GONE);

        mWinSP5PumpType.setVisibility(View.GONE);
        mWinSP5SetPassAdj.setVisibility(View.GONE);
        mWinSP5SetPassService.setVisibility(View.GONE);

        mWinSP5LogAlarm.setVisibility(View.GONE);
        mWinSP5SetPerifery.setVisibility(View.GONE);
        mWinSP5SetPeriferyIn.setVisibility(View.GONE);
        mWinSP5SetPeriferyOut.setVisibility(View.GONE);

        mWinWashCycle.setVisibility(View.GONE);
        mWinSP5WashingAuto.setVisibility(View.GONE);
        mWinSP5IonSet.setVisibility(View.GONE);
        mWinSP5ViewParam.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);

        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);

        // Disabling covers every window, including the one about to be shown. As a result, the
        // shown window's enabled flag is always set from a known false state.
        mWinSP5Work.setEnable(false);
        mWinSP5ESC.setEnable(false);

        mWinSP5Setting.setEnable(false);
        mWinSP5Service.setEnable(false);
        mWinSP5FiltDoliv.setEnable(false);
        mWinSP5StatLog.setEnable(false);
        mWinSP5Stat24Param_pH.setEnable(false);

        mWinSP5Stat24Param_T.setEnable(false);

        mWinSP5StatParam_pH.setEnable(false);
        mWinSP5StatParam_T.setEnable(false);

        mWinSP5StatDosing_pH.setEnable(false);
        mWinSP5Calibr.setEnable(false);
        mWinSP5BandSet.setEnable(false);

        mWinSP5VolumeDosing.setEnable(false);
        mWinSP5DosingMode.setEnable(false);
        mWinSP5ForseMode.setEnable(false);

        mWinSP5PumpType.setEnable(false);
        mWinSP5SetPassAdj.setEnable(false);
        mWinSP5SetPassService.setEnable(false);

        mWinSP5LogAlarm.setEnable(false);
        mWinSP5SetPerifery.setEnable(false);
        mWinSP5SetPeriferyIn.setEnable(false);
        mWinSP5SetPeriferyOut.setEnable(false);

        mWinWashCycle.setEnable(false);
        mWinSP5WashingAuto.setEnable(false);
        mWinSP5IonSet.setEnable(false);
        mWinSP5ViewParam.setEnable(false);
        mWinRemoteControl.setEnable(false);

        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);

        // Inside each branch the window is made visible, then setCB_from_Activity is called, and
        // it is enabled last. Enabling is always the final step of a switch.
        if (currWinMenu == MENU_WORK) {
            mWinSP5Work.setVisibility(View.VISIBLE);
            mWinSP5Work.setCB_from_Activity();
            mWinSP5Work.setEnable(true);

        } else if (currWinMenu == MENU_ESC) {
            mWinSP5ESC.setVisibility(View.VISIBLE);
            mWinSP5ESC.setCB_from_Activity();
            mWinSP5ESC.setEnable(true);

        } else if (currWinMenu == MENU_ADJ) {
            mWinSP5Setting.setVisibility(View.VISIBLE);
            mWinSP5Setting.setCB_from_Activity();
            mWinSP5Setting.setEnable(true);

        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP5Service.setVisibility(View.VISIBLE);
            mWinSP5Service.setCB_from_Activity();
            mWinSP5Service.setEnable(true);

        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP5FiltDoliv.setVisibility(View.VISIBLE);
            mWinSP5FiltDoliv.setCB_from_Activity();
            mWinSP5FiltDoliv.setEnable(true);

        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP5StatLog.setVisibility(View.VISIBLE);
            mWinSP5StatLog.setCB_from_Activity();
            mWinSP5StatLog.setEnable(true);

        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP5Stat24Param_pH.setVisibility(View.VISIBLE);
            mWinSP5Stat24Param_pH.setCB_from_Activity();
            mWinSP5Stat24Param_pH.setEnable(true);

        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP5Stat24Param_T.setVisibility(View.VISIBLE);
            mWinSP5Stat24Param_T.setCB_from_Activity();
            mWinSP5Stat24Param_T.setEnable(true);

        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP5StatParam_pH.setVisibility(View.VISIBLE);
            mWinSP5StatParam_pH.setCB_from_Activity();
            mWinSP5StatParam_pH.setEnable(true);

        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP5StatParam_T.setVisibility(View.VISIBLE);
            mWinSP5StatParam_T.setCB_from_Activity();
            mWinSP5StatParam_T.setEnable(true);

        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP5StatDosing_pH.setVisibility(View.VISIBLE);
            mWinSP5StatDosing_pH.setCB_from_Activity();
            mWinSP5StatDosing_pH.setEnable(true);

        } else if (currWinMenu == MENU_CALIBR) {
            mWinSP5Calibr.setVisibility(View.VISIBLE);
            mWinSP5Calibr.setCB_from_Activity();
            mWinSP5Calibr.setEnable(true);

        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP5BandSet.setVisibility(View.VISIBLE);
            mWinSP5BandSet.setCB_from_Activity();
            mWinSP5BandSet.setEnable(true);

        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP5VolumeDosing.setVisibility(View.VISIBLE);
            mWinSP5VolumeDosing.setCB_from_Activity();
            mWinSP5VolumeDosing.setEnable(true);

        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP5DosingMode.setVisibility(View.VISIBLE);
            mWinSP5DosingMode.setCB_from_Activity();
            mWinSP5DosingMode.setEnable(true);

        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP5ForseMode.setVisibility(View.VISIBLE);
            mWinSP5ForseMode.setCB_from_Activity();
            mWinSP5ForseMode.setEnable(true);

        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP5PumpType.setVisibility(View.VISIBLE);
            mWinSP5PumpType.setCB_from_Activity();
            mWinSP5PumpType.setEnable(true);

        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP5SetPassAdj.setVisibility(View.VISIBLE);
            mWinSP5SetPassAdj.setCB_from_Activity();
            mWinSP5SetPassAdj.setEnable(true);

        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP5SetPassService.setVisibility(View.VISIBLE);
            mWinSP5SetPassService.setCB_from_Activity();
            mWinSP5SetPassService.setEnable(true);

        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP5LogAlarm.setVisibility(View.VISIBLE);
            mWinSP5LogAlarm.setCB_from_Activity();
            mWinSP5LogAlarm.setEnable(true);

        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP5SetPerifery.setVisibility(View.VISIBLE);
            mWinSP5SetPerifery.setCB_from_Activity();
            mWinSP5SetPerifery.setEnable(true);

        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP5SetPeriferyIn.setVisibility(View.VISIBLE);
            mWinSP5SetPeriferyIn.setCB_from_Activity();
            mWinSP5SetPeriferyIn.setEnable(true);

        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP5SetPeriferyOut.setVisibility(View.VISIBLE);
            mWinSP5SetPeriferyOut.setCB_from_Activity();
            mWinSP5SetPeriferyOut.setEnable(true);

        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity();
            mWinWashCycle.setEnable(true);

        } else if (currWinMenu == MENU_WASHING_AUTO) {
            mWinSP5WashingAuto.setVisibility(View.VISIBLE);
            mWinSP5WashingAuto.setCB_from_Activity();
            mWinSP5WashingAuto.setEnable(true);

        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP5IonSet.setVisibility(View.VISIBLE);
            mWinSP5IonSet.setCB_from_Activity();
            mWinSP5IonSet.setEnable(true);

        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP5ViewParam.setVisibility(View.VISIBLE);
            mWinSP5ViewParam.setCB_from_Activity();
            mWinSP5ViewParam.setEnable(true);

        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.setVisibility(View.VISIBLE);
            mWinRemoteControl.setCB_from_Activity();
            mWinRemoteControl.setEnable(true);

        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.setVisibility(View.VISIBLE);
            mWinNotification.setCB_from_Activity();
            mWinNotification.setEnable(true);

        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.setVisibility(View.VISIBLE);
            mWinDetAlSens_pH.setCB_from_Activity();
            mWinDetAlSens_pH.setEnable(true);
        }
    }

    /**
     * Replaces the default back behaviour. super.onBackPressed is never called, so the system back
     * key only moves within this activity's tree. The date write and the swallowed exceptions
     * match the on-screen back button.
     */
    @Override
    public void onBackPressed() {

        try {
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);

            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

            btnBackPress();
        }
        catch (Exception ex){
        }
    }

    /**
     * Maps a connection state to the status icon. 0 installs the anim_connect animation and starts
     * it, 1 shows connecting, and 2 shows is_connect; any other value leaves the icon unchanged.
     * In states 1 and 2 the new background replaces the animated drawable. It is reached only
     * through handler_message, so it runs on the main thread.
     */
    private synchronized void IconConnectStateDisp(int m) {

        if (m == 0) {

            ImageView IV_SP5Work_StateConnect = (ImageView) findViewById(R.id.IV_SP5Work_StateConnect);
            IV_SP5Work_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The background must be set first. getBackground then returns the drawable inflated
            // from anim_connect, and the cast requires it to be an AnimationDrawable.
            mAnimation = (AnimationDrawable)IV_SP5Work_StateConnect.getBackground();
            mAnimation.start();

        } else if (m == 1) {
            ImageView IV_SP5Work_StateConnect = (ImageView) findViewById(R.id.IV_SP5Work_StateConnect);
            IV_SP5Work_StateConnect.setBackgroundResource(R.drawable.connecting);

        } else if (m == 2) {
            ImageView IV_SP5Work_StateConnect = (ImageView) findViewById(R.id.IV_SP5Work_StateConnect);
            IV_SP5Work_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }

    /**
     * Joins a high and a low byte into an unsigned 16-bit value. Java bytes are signed, so a
     * negative byte is moved into 128..255 by adding 0x100. For example, h = (byte)0x80 (-128)
     * becomes 128 and l = 5 stays 5, giving (128 << 8) | 5 = 32773. The char cast keeps only the
     * low 16 bits, so the result always lies in 0..65535.
     */
    private int ConvByteToInt(byte h, byte l)
    {
        int valh, vall;
        if (h>=0) {
            valh = (int) h;
        } else {
            valh = (int) h;
            valh = 0x100 + valh;
        }

        // The low byte needs the same step. Without it, (byte)0xFF would stay -1, whose int form
        // has all 32 bits set, and the OR below would erase the high byte.
        if (l>=0) {
            vall = (int) l;
        } else {
            vall = (int) l;
            vall = 0x100 + vall;
        }

        char valC = (char)((valh<<8) | vall);
        return (int)valC;
    }

    /**
     * Formats a byte as decimal and pads single digits to two characters. 7 gives 07, 12 gives 12,
     * and 100 gives 100 with no truncation.
     */
    private String ConvByteToStr(byte b)
    {
        String s = "";
        if (b<10) {
            s = "0"+Integer.toString((int)b);
        } else {
            s = Integer.toString((int)b);
        }
        return s;
    }

    /**
     * Binds to the TCP service if no connection has been recorded since the last pause, then
     * resumes only the current window. Hidden windows never receive m_onResume.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // onPause clears mIsBounding, so each return to the foreground calls bindService again.
        // The flag only stops a second bind while a connection from the current foreground period
        // is already in place.
        if (mIsBounding == false) doBindService();

        if (currWinMenu == MENU_WORK) {

            mWinSP5Work.m_onResume();

        } else if (currWinMenu == MENU_ESC) {

            mWinSP5ESC.m_onResume();

        } else if (currWinMenu == MENU_ADJ) {

            mWinSP5Setting.m_onResume();

        } else if (currWinMenu == MENU_SERVICE) {

            mWinSP5Service.m_onResume();

        } else if (currWinMenu == MENU_FILT_DOLIV) {

            mWinSP5FiltDoliv.m_onResume();

        } else if (currWinMenu == MENU_STAT_LOG) {

            mWinSP5StatLog.m_onResume();

        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {

            mWinSP5Stat24Param_pH.m_onResume();

        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {

            mWinSP5Stat24Param_T.m_onResume();

        } else if (currWinMenu == MENU_STAT_PARAM_PH) {

            mWinSP5StatParam_pH.m_onResume();

        } else if (currWinMenu == MENU_STAT_PARAM_T) {

            mWinSP5StatParam_T.m_onResume();

        } else if (currWinMenu == MENU_STAT_DOSING_PH) {

            mWinSP5StatDosing_pH.m_onResume();

        } else if (currWinMenu == MENU_CALIBR) {

            mWinSP5Calibr.m_onResume();

        } else if (currWinMenu == MENU_BAND_SET) {

            mWinSP5BandSet.m_onResume();

        } else if (currWinMenu == MENU_VOLUME_DOSING) {

            mWinSP5VolumeDosing.m_onResume();

        } else if (currWinMenu == MENU_DOSING_MODE) {

            mWinSP5DosingMode.m_onResume();

        } else if (currWinMenu == MENU_FORSE_MODE) {

            mWinSP5ForseMode.m_onResume();

        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {

            mWinSP5PumpType.m_onResume();

        } else if (currWinMenu == MENU_SET_PASS_ADJ) {

            mWinSP5SetPassAdj.m_onResume();

        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {

            mWinSP5SetPassService.m_onResume();

        } else if (currWinMenu == MENU_ALARMS_LOG) {

            mWinSP5LogAlarm.m_onResume();

        } else if (currWinMenu == MENU_SET_PERIFERY) {

            mWinSP5SetPerifery.m_onResume();

        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {

            mWinSP5SetPeriferyIn.m_onResume();

        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {

            mWinSP5SetPeriferyOut.m_onResume();

        } else if (currWinMenu == MENU_WASH_CYCLE) {

            mWinWashCycle.m_onResume();

        } else if (currWinMenu == MENU_WASHING_AUTO) {

            mWinSP5WashingAuto.m_onResume();

        } else if (currWinMenu == MENU_ION_SET) {

            mWinSP5IonSet.m_onResume();

        } else if (currWinMenu == MENU_VIEW_PARAM) {

            mWinSP5ViewParam.m_onResume();

        } else if (currWinMenu == MENU_REMOTE_CONTROL) {

            mWinRemoteControl.m_onResume();

        } else if (currWinMenu == MENU_NOTIFICATION) {

            mWinNotification.m_onResume();

        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {

            mWinDetAlSens_pH.m_onResume();
        }
    }

    /**
     * Clears mIsBounding so the next onResume binds again, and pauses only the current window. The
     * service stays bound and the TCP client is not closed here.
     */
    @Override
    protected void onPause() {

        super.onPause();

        mIsBounding = false;

        // The window that was current when the activity paused receives m_onPause. If the user
        // switches screens later, the new window will get m_onResume without a matching earlier
        // pause.
        if (currWinMenu == MENU_WORK) {

            mWinSP5Work.m_onPause();

        } else if (currWinMenu == MENU_ESC) {

            mWinSP5ESC.m_onPause();

        } else if (currWinMenu == MENU_ADJ) {

            mWinSP5Setting.m_onPause();

        } else if (currWinMenu == MENU_SERVICE) {

            mWinSP5Service.m_onPause();

        } else if (currWinMenu == MENU_FILT_DOLIV) {

            mWinSP5FiltDoliv.m_onPause();

        } else if (currWinMenu == MENU_STAT_LOG) {

            mWinSP5StatLog.m_onPause();

        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {

            mWinSP5Stat24Param_pH.m_onPause();

        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {

            mWinSP5Stat24Param_T.m_onPause();

        } else if (currWinMenu == MENU_STAT_PARAM_PH) {

            mWinSP5StatParam_pH.m_onPause();

        } else if (currWinMenu == MENU_STAT_PARAM_T) {

            mWinSP5StatParam_T.m_onPause();

        } else if (currWinMenu == MENU_STAT_DOSING_PH) {

            mWinSP5StatDosing_pH.m_onPause();

        } else if (currWinMenu == MENU_CALIBR) {

            mWinSP5Calibr.m_onPause();

        } else if (currWinMenu == MENU_BAND_SET) {

            mWinSP5BandSet.m_onPause();

        } else if (currWinMenu == MENU_VOLUME_DOSING) {

            mWinSP5VolumeDosing.m_onPause();

        } else if (currWinMenu == MENU_DOSING_MODE) {

            mWinSP5DosingMode.m_onPause();

        } else if (currWinMenu == MENU_FORSE_MODE) {

            mWinSP5ForseMode.m_onPause();

        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {

            mWinSP5PumpType.m_onPause();

        } else if (currWinMenu == MENU_SET_PASS_ADJ) {

            mWinSP5SetPassAdj.m_onPause();

        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {

            mWinSP5SetPassService.m_onPause();

        } else if (currWinMenu == MENU_ALARMS_LOG) {

            mWinSP5LogAlarm.m_onPause();

        } else if (currWinMenu == MENU_SET_PERIFERY) {

            mWinSP5SetPerifery.m_onPause();

        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {

            mWinSP5SetPeriferyIn.m_onPause();

        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {

            mWinSP5SetPeriferyOut.m_onPause();

        } else if (currWinMenu == MENU_WASH_CYCLE) {

            mWinWashCycle.m_onPause();

        } else if (currWinMenu == MENU_WASHING_AUTO) {

            mWinSP5WashingAuto.m_onPause();

        } else if (currWinMenu == MENU_ION_SET) {

            mWinSP5IonSet.m_onPause();

        } else if (currWinMenu == MENU_VIEW_PARAM) {

            mWinSP5ViewParam.m_onPause();

        } else if (currWinMenu == MENU_REMOTE_CONTROL) {

            mWinRemoteControl.m_onPause();

        } else if (currWinMenu == MENU_NOTIFICATION) {

            mWinNotification.m_onPause();

        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {

            mWinDetAlSens_pH.m_onPause();
        }
    }

    /**
     * Unlike pause and resume, stop is sent to every window, visible or hidden. Windows shown
     * earlier in this session receive it as well.
     */
    @Override
    protected void onStop() {
        super.onStop();

        mWinSP5Work.m_onStop();
        mWinSP5ESC.m_onStop();

        mWinSP5Setting.m_onStop();
        mWinSP5Service.m_onStop();
        mWinSP5FiltDoliv.m_onStop();
        mWinSP5StatLog.m_onStop();
        mWinSP5Stat24Param_pH.m_onStop();

        mWinSP5Stat24Param_T.m_onStop();

        mWinSP5StatParam_pH.m_onStop();
        mWinSP5StatParam_T.m_onStop();

        mWinSP5StatDosing_pH.m_onStop();
        mWinSP5Calibr.m_onStop();
        mWinSP5BandSet.m_onStop();

        mWinSP5VolumeDosing.m_onStop();
        mWinSP5DosingMode.m_onStop();
        mWinSP5ForseMode.m_onStop();

        mWinSP5PumpType.m_onStop();
        mWinSP5SetPassAdj.m_onStop();
        mWinSP5SetPassService.m_onStop();

        mWinSP5LogAlarm.m_onStop();
        mWinSP5SetPerifery.m_onStop();
        mWinSP5SetPeriferyIn.m_onStop();
        mWinSP5SetPeriferyOut.m_onStop();

        mWinWashCycle.m_onStop();
        mWinSP5WashingAuto.m_onStop();
        mWinSP5IonSet.m_onStop();
        mWinSP5ViewParam.m_onStop();
        mWinRemoteControl.m_onStop();

        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unbinding comes before the windows are destroyed, so the TCP client is closed while they
        // still exist. The timer is cancelled here and pending ticks are dropped.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
        doUnbindService();

        // Every window receives m_onDestroy in creation order, after the service is unbound, so no
        // service event can reach a window during this loop.
        mWinSP5Work.m_onDestroy();
        mWinSP5ESC.m_onDestroy();

        mWinSP5Setting.m_onDestroy();
        mWinSP5Service.m_onDestroy();
        mWinSP5FiltDoliv.m_onDestroy();
        mWinSP5StatLog.m_onDestroy();
        mWinSP5Stat24Param_pH.m_onDestroy();

        mWinSP5Stat24Param_T.m_onDestroy();

        mWinSP5StatParam_pH.m_onDestroy();
        mWinSP5StatParam_T.m_onDestroy();

        mWinSP5StatDosing_pH.m_onDestroy();
        mWinSP5Calibr.m_onDestroy();
        mWinSP5BandSet.m_onDestroy();

        mWinSP5VolumeDosing.m_onDestroy();
        mWinSP5DosingMode.m_onDestroy();
        mWinSP5ForseMode.m_onDestroy();

        mWinSP5PumpType.m_onDestroy();
        mWinSP5SetPassAdj.m_onDestroy();
        mWinSP5SetPassService.m_onDestroy();

        mWinSP5LogAlarm.m_onDestroy();
        mWinSP5SetPerifery.m_onDestroy();
        mWinSP5SetPeriferyIn.m_onDestroy();
        mWinSP5SetPeriferyOut.m_onDestroy();

        mWinWashCycle.m_onDestroy();
        mWinSP5WashingAuto.m_onDestroy();
        mWinSP5IonSet.m_onDestroy();
        mWinSP5ViewParam.m_onDestroy();
        mWinRemoteControl.m_onDestroy();

        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
    }

    /**
     * Runs on the Timer thread, which must not touch views, so it only posts an empty message.
     * handler_tim then runs TimerTick on the main thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Every 100 ms, if the service is bound and reports a connection, the window list is made
     * visible. With no service or no connection, the list keeps whatever visibility it already
     * had.
     */
    private void TimerTick() {

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected() == true) {
                LL_SP5_List.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered with the service in onServiceConnected. Each callback reads currWinMenu at the
     * moment it is called and forwards to that window alone. A response that arrives after a
     * switch therefore goes to the newly shown window, and hidden windows never see service
     * traffic.
     */
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {

        // s and len_wait are passed through unchanged. Parsing happens inside the current window,
        // and with an unknown currWinMenu the data is dropped.
        public void cb_SendToParse(String s, int len_wait) {

            if (currWinMenu == MENU_WORK) {
                mWinSP5Work.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_ESC) {
                mWinSP5ESC.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_ADJ) {
                mWinSP5Setting.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP5Service.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP5FiltDoliv.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP5StatLog.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP5Stat24Param_pH.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP5Stat24Param_T.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP5StatParam_pH.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP5StatParam_T.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP5StatDosing_pH.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP5Calibr.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP5BandSet.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP5VolumeDosing.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP5DosingMode.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP5ForseMode.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP5PumpType.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP5SetPassAdj.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP5SetPassService.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP5LogAlarm.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP5SetPerifery.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP5SetPeriferyIn.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP5SetPeriferyOut.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSP5WashingAuto.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP5IonSet.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP5ViewParam.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendToParse(s, len_wait);

            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendToParse(s, len_wait);
            }
        }

        // The finish notice is forwarded to the current window only; windows hidden at that moment
        // are not told.
        public void cb_Finish() {

            if (currWinMenu == MENU_WORK) {
                mWinSP5Work.m_Finish();

            } else if (currWinMenu == MENU_ESC) {
                mWinSP5ESC.m_Finish();

            } else if (currWinMenu == MENU_ADJ) {
                mWinSP5Setting.m_Finish();

            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP5Service.m_Finish();

            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP5FiltDoliv.m_Finish();

            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP5StatLog.m_Finish();

            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP5Stat24Param_pH.m_Finish();

            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP5Stat24Param_T.m_Finish();

            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP5StatParam_pH.m_Finish();

            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP5StatParam_T.m_Finish();

            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP5StatDosing_pH.m_Finish();

            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP5Calibr.m_Finish();

            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP5BandSet.m_Finish();

            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP5VolumeDosing.m_Finish();

            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP5DosingMode.m_Finish();

            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP5ForseMode.m_Finish();

            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP5PumpType.m_Finish();

            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP5SetPassAdj.m_Finish();

            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP5SetPassService.m_Finish();

            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP5LogAlarm.m_Finish();

            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP5SetPerifery.m_Finish();

            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP5SetPeriferyIn.m_Finish();

            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP5SetPeriferyOut.m_Finish();

            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_Finish();

            } else if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSP5WashingAuto.m_Finish();

            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP5IonSet.m_Finish();

            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP5ViewParam.m_Finish();

            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_Finish();

            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_Finish();

            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_Finish();
            }
        }

        // This is the only callback routed through a Handler. Posting the state as msg.what moves
        // the icon update onto the main thread, whichever thread the service calls from.
        public void cb_IconState(int state){

            handler_message.sendEmptyMessage(state);
        }

        // The connect notice is forwarded only to the current window. A window shown later is not
        // told about a connection made before it became current.
        public void cb_IsConn() {

            if (currWinMenu == MENU_WORK) {
                mWinSP5Work.m_IsConn();

            } else if (currWinMenu == MENU_ESC) {
                mWinSP5ESC.m_IsConn();

            } else if (currWinMenu == MENU_ADJ) {
                mWinSP5Setting.m_IsConn();

            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP5Service.m_IsConn();

            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP5FiltDoliv.m_IsConn();

            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP5StatLog.m_IsConn();

            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP5Stat24Param_pH.m_IsConn();

            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP5Stat24Param_T.m_IsConn();

            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP5StatParam_pH.m_IsConn();

            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP5StatParam_T.m_IsConn();

            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP5StatDosing_pH.m_IsConn();

            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP5Calibr.m_IsConn();

            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP5BandSet.m_IsConn();

            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP5VolumeDosing.m_IsConn();

            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP5DosingMode.m_IsConn();

            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP5ForseMode.m_IsConn();

            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP5PumpType.m_IsConn();

            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP5SetPassAdj.m_IsConn();

            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP5SetPassService.m_IsConn();

            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP5LogAlarm.m_IsConn();

            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP5SetPerifery.m_IsConn();

            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP5SetPeriferyIn.m_IsConn();

            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP5SetPeriferyOut.m_IsConn();

            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_IsConn();

            } else if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSP5WashingAuto.m_IsConn();

            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP5IonSet.m_IsConn();

            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP5ViewParam.m_IsConn();

            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_IsConn();

            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_IsConn();

            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_IsConn();
            }
        }

        // The current window decides what to send for the main frame, so what goes out depends on
        // which screen is shown.
        public void cb_SendMainFrame() {

            if (currWinMenu == MENU_WORK) {
                mWinSP5Work.m_SendMainFrame();

            } else if (currWinMenu == MENU_ESC) {
                mWinSP5ESC.m_SendMainFrame();

            } else if (currWinMenu == MENU_ADJ) {
                mWinSP5Setting.m_SendMainFrame();

            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP5Service.m_SendMainFrame();

            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP5FiltDoliv.m_SendMainFrame();

            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP5StatLog.m_SendMainFrame();

            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP5Stat24Param_pH.m_SendMainFrame();

            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP5Stat24Param_T.m_SendMainFrame();

            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP5StatParam_pH.m_SendMainFrame();

            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP5StatParam_T.m_SendMainFrame();

            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP5StatDosing_pH.m_SendMainFrame();

            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP5Calibr.m_SendMainFrame();

            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP5BandSet.m_SendMainFrame();

            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP5VolumeDosing.m_SendMainFrame();

            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP5DosingMode.m_SendMainFrame();

            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP5ForseMode.m_SendMainFrame();

            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP5PumpType.m_SendMainFrame();

            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP5SetPassAdj.m_SendMainFrame();

            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP5SetPassService.m_SendMainFrame();

            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP5LogAlarm.m_SendMainFrame();

            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP5SetPerifery.m_SendMainFrame();

            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP5SetPeriferyIn.m_SendMainFrame();

            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP5SetPeriferyOut.m_SendMainFrame();

            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendMainFrame();

            } else if (currWinMenu == MENU_WASHING_AUTO) {
                mWinSP5WashingAuto.m_SendMainFrame();

            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP5IonSet.m_SendMainFrame();

            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP5ViewParam.m_SendMainFrame();

            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendMainFrame();

            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendMainFrame();

            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendMainFrame();
            }
        }
    };

    /**
     * Forwards to cbSetWinShared in the same way as the callbacks above, here for the
     * WinStatDosing_Cl interface; the classes that follow do the same for their own window types.
     */
    public class WinSP5StatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5StatParam_ClCallback implements WinStatParam_Cl.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5StatParam_RxCallback implements WinStatParam_Rx.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5Stat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP5Stat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin {

        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * BIND_AUTO_CREATE starts TCPClientService if it is not already running. Binding completes
     * asynchronously in onServiceConnected, so mTCPClientService may still be null when this
     * returns. mIsBound is set right away, not when the connection arrives.
     */
    void doBindService() {

        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        mIsBound = true;
    }

    /**
     * Skipped when mIsBound is false. So after btnBackPress has unbound at the root, the later
     * call from onDestroy does not reach unbindService a second time, which Android rejects with
     * IllegalArgumentException. The TCP client is closed while the service reference is still
     * held.
     */
    void doUnbindService() {

        if (mIsBound) {
            if (mTCPClientService != null) mTCPClientService.CloseTCPClient();

            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Receives the asynchronous result of bindService and hands the service to the activity and
     * every window.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // The binder is cast to TCPClientService.LocalBinder, which works only because the service
        // runs in this process. Order matters here: the callback is registered and every window
        // receives the service before OpenTCPClient. When the client opens, each window already
        // holds the reference. mIsBounding is set last.
        public void onServiceConnected(ComponentName className, IBinder service) {
            {
                mTCPClientService = ((TCPClientService.LocalBinder) service).getService();
                // Registering cbTCPClientServ before opening means all later service events go
                // through the currWinMenu routing above.
                mTCPClientService.SetInterfaceCB(cbTCPClientServ);

                mWinSP5Work.setTCPClientService(mTCPClientService);
                mWinSP5ESC.setTCPClientService(mTCPClientService);

                mWinSP5Setting.setTCPClientService(mTCPClientService);
                mWinSP5Service.setTCPClientService(mTCPClientService);
                mWinSP5FiltDoliv.setTCPClientService(mTCPClientService);
                mWinSP5StatLog.setTCPClientService(mTCPClientService);
                mWinSP5Stat24Param_pH.setTCPClientService(mTCPClientService);

                mWinSP5Stat24Param_T.setTCPClientService(mTCPClientService);

                mWinSP5StatParam_pH.setTCPClientService(mTCPClientService);
                mWinSP5StatParam_T.setTCPClientService(mTCPClientService);

                mWinSP5StatDosing_pH.setTCPClientService(mTCPClientService);
                mWinSP5Calibr.setTCPClientService(mTCPClientService);
                mWinSP5BandSet.setTCPClientService(mTCPClientService);

                mWinSP5VolumeDosing.setTCPClientService(mTCPClientService);
                mWinSP5DosingMode.setTCPClientService(mTCPClientService);
                mWinSP5ForseMode.setTCPClientService(mTCPClientService);

                mWinSP5PumpType.setTCPClientService(mTCPClientService);
                mWinSP5SetPassAdj.setTCPClientService(mTCPClientService);
                mWinSP5SetPassService.setTCPClientService(mTCPClientService);

                mWinSP5LogAlarm.setTCPClientService(mTCPClientService);
                mWinSP5SetPerifery.setTCPClientService(mTCPClientService);
                mWinSP5SetPeriferyIn.setTCPClientService(mTCPClientService);
                mWinSP5SetPeriferyOut.setTCPClientService(mTCPClientService);

                mWinWashCycle.setTCPClientService(mTCPClientService);
                mWinSP5WashingAuto.setTCPClientService(mTCPClientService);
                mWinSP5IonSet.setTCPClientService(mTCPClientService);
                mWinSP5ViewParam.setTCPClientService(mTCPClientService);
                mWinRemoteControl.setTCPClientService(mTCPClientService);

                mWinNotification.setTCPClientService(mTCPClientService);
                mWinDetAlSens_pH.setTCPClientService(mTCPClientService);

                if (mTCPClientService != null) mTCPClientService.OpenTCPClient();
                mIsBounding = true;

                Log.v(TAG, "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        }

        // Android calls this when the service's hosting process stops unexpectedly, not on a
        // normal unbind. Clearing the field makes the null checks elsewhere skip the service, and
        // clearing mIsBounding lets the next onResume bind again.
        public void onServiceDisconnected(ComponentName className) {

            mTCPClientService = null;
            mIsBounding = false;
            Log.v(TAG, "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };
}
