/*
 * Hosts every screen of the controller's remote interface inside one activity. All window views
 * are built once in onCreate and stacked in one LinearLayout. Only the window whose MENU_ constant
 * equals currWinMenu is shown and enabled at a time. Windows ask to switch screens through their
 * InterfaceWin callbacks, which all funnel into cbSetWinShared, while the on-screen back arrow and
 * the system back key walk a fixed parent chain in btnBackPress. A bound TCPClientService is
 * handed to every window, and its callbacks are routed by currWinMenu so that only the visible
 * window parses incoming data, sends its main frame or reacts to connect and finish events. A 100
 * ms timer and two Handlers move timer ticks and connection-icon changes onto the main thread.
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
 * currWinMenu is the single piece of navigation state. setVisibilityControl, btnBackPress,
 * onResume, onPause and the TCP callback dispatcher each branch on it with their own if/else
 * chain. Adding a screen therefore needs a constant, a field, construction, addView, a callback
 * class, and a branch in every one of those chains. A screen left out of a chain gets no
 * visibility, no data, no lifecycle call or no back route from that chain.
 */
public class ActivityACCMain extends AppCompatActivity {
    /**
     * Log tag used by the service connection callbacks when the TCP service connects or
     * disconnects.
     */
    public final String TAG = "ActivityACCMain";

    /**
     * Screen identifiers that are compared with == against currWinMenu. The numbers are not
     * contiguous and only need to be distinct. Each value in both groups appears once, so every
     * branch in the dispatch chains matches exactly one screen. A duplicate value would make the
     * first matching branch in each chain win, and the other screen would become unreachable.
     */
    public static final int MENU_WORK = 0;
    public static final int MENU_ESC = 1;
    public static final int MENU_ADJ = 2;
    public static final int MENU_SERVICE = 3;
    public static final int MENU_CALIBR = 4;
    public static final int MENU_BAND_SET = 5;
    public static final int MENU_VOLUME_DOSING = 6;
    public static final int MENU_DOSING_MODE = 7;
    public static final int MENU_ASSIGN_PUMP = 8;
    public static final int MENU_FORSE_MODE = 9;
    public static final int MENU_WASHING_AUTO = 10;
    public static final int MENU_SET_DOS_PUMP_TYPE = 32;
    public static final int MENU_FILT_DOLIV = 27;
    public static final int MENU_ALARMS_LOG = 12;
    public static final int MENU_REMOTE_CONTROL = 26;
    public static final int MENU_NOTIFICATION = 40;
    public static final int MENU_DET_AL_SENS_PH = 41;
    public static final int MENU_DET_AL_SENS_CL = 42;
    public static final int MENU_DET_AL_SENS_RX = 43;

    /**
     * Second group of screen identifiers. Several of these, together with a few from the first
     * group, are copied into GlobalParam in onCreate. Changing a value here therefore also changes
     * what code reading GlobalParam compares against.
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
    public static final int MENU_SET_PERIFERY = 29;
    public static final int MENU_SET_PERIFERY_IN = 30;
    public static final int MENU_SET_PERIFERY_OUT = 31;
    public static final int MENU_WASH_CYCLE = 28;








    /**
     * Identifier of the screen currently shown. It is set to MENU_ESC in onCreate and changes only
     * in cbSetWinShared and btnBackPress. Each of those changes is followed by
     * setVisibilityControl, so the view state matches the value before the method returns.
     */
    private int currWinMenu;

    /**
     * Background java.util.Timer, created in onCreate and cancelled in onDestroy. Its task runs on
     * the timer's own thread, so it does no view work itself.
     */
    private Timer timer;
    /**
     * Receives the timer's empty messages and runs TimerTick on the thread it was created on, the
     * main thread, because it is built in onCreate.
     */
    private Handler handler_tim;
    /**
     * Receives connection-state codes as msg.what from cb_IconState and applies them to the status
     * icon on the main thread.
     */
    private Handler handler_message;

    /**
     * Bound service reference. It is null until onServiceConnected and becomes null again in
     * onServiceDisconnected. Outside onServiceConnected, every use in this class checks it for
     * null first. A back press or screen switch made before binding therefore skips the resend
     * reset instead of failing.
     */
    private TCPClientService mTCPClientService;

    /**
     * Container holding all window views as children. Only one child is VISIBLE at a time; the
     * rest are GONE.
     */
    private LinearLayout LL_ACC_List;

    // Объявляем всех наследников
    private WinACCWork mWinACCWork;
    /**
     * One view per screen, each constructed with this activity as its context. Together with
     * mWinACCWork above, these fields are the 36 children of LL_ACC_List. The same set is walked
     * in setVisibilityControl, onStop, onDestroy and onServiceConnected.
     */
    private WinACCESC mWinACCESC;
    private WinACCSetting mWinACCSetting;
    private WinACCService mWinACCService;
    private WinACCFiltDoliv mWinACCFiltDoliv;
    private WinACCStatLog mWinACCStatLog;
    private WinStat24Param_Rx mWinACCStat24Param_Rx;
    private WinStat24Param_Cl mWinACCStat24Param_Cl;
    private WinStat24Param_pH mWinACCStat24Param_pH;
    private WinStat24Param_T mWinACCStat24Param_T;
    private WinStatParam_Rx mWinACCStatParam_Rx;
    private WinStatParam_Cl mWinACCStatParam_Cl;
    private WinStatParam_pH mWinACCStatParam_pH;
    private WinStatParam_T mWinACCStatParam_T;
    private WinStatDosing_Cl mWinACCStatDosing_Cl;
    private WinStatDosing_pH mWinACCStatDosing_pH;
    private WinACCCalibr mWinACCCalibr;
    private WinACCBandSet mWinACCBandSet;
    private WinACCVolumeDosing mWinACCVolumeDosing;
    private WinACCDosingMode mWinACCDosingMode;
    private WinACCAssignPump mWinACCAssignPump;
    private WinACCForseMode mWinACCForseMode;
    private WinACCPumpType mWinACCPumpType;
    private WinSetPassAdj mWinACCSetPassAdj;
    private WinSetPassService mWinACCSetPassService;
    private WinACCLogAlarm mWinACCLogAlarm;
    private WinACCSetPerifery mWinACCSetPerifery;
    private WinACCSetPeriferyIn mWinACCSetPeriferyIn;
    private WinACCSetPeriferyOut mWinACCSetPeriferyOut;
    private WinWashCycle mWinWashCycle;
    private WinACCWashingAuto mWinACCWashingAuto;
    private WinRemoteControl mWinRemoteControl;
    private WinNotification mWinNotification;
    private WinDetAlSens_pH mWinDetAlSens_pH;
    private WinDetAlSens_Cl mWinDetAlSens_Cl;
    private WinDetAlSens_Rx mWinDetAlSens_Rx;


    /**
     * Holds the AnimationDrawable started for connection state 0. The reference is kept after
     * IconConnectStateDisp returns and is replaced on the next state-0 update.
     */
    AnimationDrawable mAnimation;

    /**
     * Builds the whole screen stack in a fixed order: constants into GlobalParam, the starting
     * screen, header text, window construction, a first visibility pass, layout insertion,
     * handlers and timer, the back arrow, then callback wiring. setVisibilityControl dereferences
     * every window field, so it must stay after all 36 constructors. The per-window InterfaceWin
     * callbacks are attached only after that first pass. The TCP service is not bound here;
     * binding starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in this class: the two header TextViews,
        // LL_ACC_List, the back ImageButton and the connection ImageView. A missing id gives a
        // null view and fails at its first use.
        setContentView(R.layout.activity_acc_main);

        // связываем константы классов
        GlobalParam.MENU_STAT_DOSING_PH = MENU_STAT_DOSING_PH;
        // Copies selected screen numbers into shared static fields. Code reading GlobalParam then
        // uses the same values that this class compares currWinMenu against. Only the constants
        // listed here are copied; the rest exist only in this class.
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

        // Устанавливаем первое меню
        currWinMenu = MENU_ESC;

        // Marks the auto-clean combo as the active device type in a shared static field. The value
        // stays set after this activity is gone, until other code assigns it again.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_AUTO_CLEAN_COMBO;

        // Вывод информации в верхней строке с пулом
        TextView TV_ACC_TopNamePool = (TextView)findViewById(R.id.TV_ACC_TopNamePool);
        // Both header labels read the pool entry at GlobalParam.pool_index_curr. That index must
        // already be valid for poolSettings when the activity starts, because the lookup has no
        // guard and an exception from it propagates out of onCreate.
        TextView TV_ACC_TopTypePool = (TextView)findViewById(R.id.TV_ACC_TopTypePool);
        TV_ACC_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_ACC_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());


        // Создаем экземпляры каждого класса
        mWinACCWork = new WinACCWork(this);
        // Every window is created eagerly. All 36 therefore exist for the activity's whole life
        // even if they are never shown. Their own teardown hooks are driven from onStop and
        // onDestroy.
        mWinACCESC = new WinACCESC(this);
        mWinACCSetting = new WinACCSetting(this);
        mWinACCService = new WinACCService(this);
        mWinACCFiltDoliv = new WinACCFiltDoliv(this);
        mWinACCStatLog = new WinACCStatLog(this);
        mWinACCStat24Param_Rx = new WinStat24Param_Rx(this);
        mWinACCStat24Param_Cl = new WinStat24Param_Cl(this);
        mWinACCStat24Param_pH = new WinStat24Param_pH(this);
        mWinACCStat24Param_T = new WinStat24Param_T(this);
        mWinACCStatParam_Rx = new WinStatParam_Rx(this);
        mWinACCStatParam_Cl = new WinStatParam_Cl(this);
        mWinACCStatParam_pH = new WinStatParam_pH(this);
        mWinACCStatParam_T = new WinStatParam_T(this);
        mWinACCStatDosing_Cl = new WinStatDosing_Cl(this);
        mWinACCStatDosing_pH = new WinStatDosing_pH(this);
        mWinACCCalibr = new WinACCCalibr(this);
        mWinACCBandSet = new WinACCBandSet(this);
        mWinACCVolumeDosing = new WinACCVolumeDosing(this);
        mWinACCDosingMode = new WinACCDosingMode(this);
        mWinACCAssignPump = new WinACCAssignPump(this);
        mWinACCForseMode = new WinACCForseMode(this);
        mWinACCPumpType = new WinACCPumpType(this);
        mWinACCSetPassAdj = new WinSetPassAdj(this);
        mWinACCSetPassService = new WinSetPassService(this);
        mWinACCLogAlarm = new WinACCLogAlarm(this);
        mWinACCSetPerifery = new WinACCSetPerifery(this);
        mWinACCSetPeriferyIn = new WinACCSetPeriferyIn(this);
        mWinACCSetPeriferyOut = new WinACCSetPeriferyOut(this);
        mWinWashCycle = new WinWashCycle(this);
        mWinACCWashingAuto = new WinACCWashingAuto(this);
        mWinRemoteControl = new WinRemoteControl(this);
        mWinNotification = new WinNotification(this);
        mWinDetAlSens_pH = new WinDetAlSens_pH(this);
        mWinDetAlSens_Cl = new WinDetAlSens_Cl(this);
        mWinDetAlSens_Rx = new WinDetAlSens_Rx(this);





        // First visibility pass, with currWinMenu already equal to MENU_ESC. Every window is
        // hidden and disabled, and then only the ESC window is shown, given the activity reference
        // and enabled. This runs before the windows join LL_ACC_List, so they enter the layout
        // already in their final state.
        setVisibilityControl();



        // Собираем в одну кучу
        LL_ACC_List = (LinearLayout) findViewById(R.id.LL_ACC_List);
        // Views are added in declaration order. At most one is VISIBLE and GONE children take no
        // space, so the order only decides where that one window would sit relative to the hidden
        // ones.
        LL_ACC_List.addView(mWinACCWork);
        LL_ACC_List.addView(mWinACCESC);
        LL_ACC_List.addView(mWinACCSetting);
        LL_ACC_List.addView(mWinACCService);
        LL_ACC_List.addView(mWinACCFiltDoliv);
        LL_ACC_List.addView(mWinACCStatLog);
        LL_ACC_List.addView(mWinACCStat24Param_Rx);
        LL_ACC_List.addView(mWinACCStat24Param_Cl);
        LL_ACC_List.addView(mWinACCStat24Param_pH);
        LL_ACC_List.addView(mWinACCStat24Param_T);
        LL_ACC_List.addView(mWinACCStatParam_Rx);
        LL_ACC_List.addView(mWinACCStatParam_Cl);
        LL_ACC_List.addView(mWinACCStatParam_pH);
        LL_ACC_List.addView(mWinACCStatParam_T);
        LL_ACC_List.addView(mWinACCStatDosing_Cl);
        LL_ACC_List.addView(mWinACCStatDosing_pH);
        LL_ACC_List.addView(mWinACCCalibr);
        LL_ACC_List.addView(mWinACCBandSet);
        LL_ACC_List.addView(mWinACCVolumeDosing);
        LL_ACC_List.addView(mWinACCDosingMode);
        LL_ACC_List.addView(mWinACCAssignPump);
        LL_ACC_List.addView(mWinACCForseMode);
        LL_ACC_List.addView(mWinACCPumpType);
        LL_ACC_List.addView(mWinACCSetPassAdj);
        LL_ACC_List.addView(mWinACCSetPassService);
        LL_ACC_List.addView(mWinACCLogAlarm);
        LL_ACC_List.addView(mWinACCSetPerifery);
        LL_ACC_List.addView(mWinACCSetPeriferyIn);
        LL_ACC_List.addView(mWinACCSetPeriferyOut);
        LL_ACC_List.addView(mWinWashCycle);
        LL_ACC_List.addView(mWinACCWashingAuto);
        LL_ACC_List.addView(mWinRemoteControl);
        LL_ACC_List.addView(mWinNotification);
        LL_ACC_List.addView(mWinDetAlSens_pH);
        LL_ACC_List.addView(mWinDetAlSens_Cl);
        LL_ACC_List.addView(mWinDetAlSens_Rx);




        // The container is made visible straight away. TimerTick sets it visible again while
        // connected, and nothing in this class hides it.
        LL_ACC_List.setVisibility(View.VISIBLE);

        // The no-argument Handler constructor attaches to the Looper of the calling thread.
        // onCreate runs on the main thread, so TimerTick may touch views.
        handler_tim = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The message content is ignored; every message from UpdateTimeTask triggers
                // exactly one TimerTick.
                TimerTick();
            }
        };

        handler_message = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the state code posted by cb_IconState. The values 0, 1 and 2
                // select the icon, and any other value leaves the icon unchanged.
                IconConnectStateDisp(msg.what);
            }
        };

        // The timer starts before the service is bound. Early ticks therefore find
        // mTCPClientService null and do nothing.
        timer = new Timer();
        // The first run is after 0 ms, then runs repeat every 100 ms with fixed delay, measured
        // from the end of the previous run. Each run only posts an empty message to handler_tim.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // сбрасываем все индикаторы сразу
        Intent intent =	getIntent();
        // getType is checked for null before equals, so an intent with no MIME type skips the
        // reset instead of throwing. Only the exact type string ACT_INTENT triggers
        // GlobalParam.SetParamStateAllRCV.
        if (intent.getType() != null && intent.getType().equals("ACT_INTENT"))
        {
            GlobalParam.SetParamStateAllRCV();
        }


        // Стрелка возврата
        final ImageButton IB_ACCWork__Back = (ImageButton)findViewById(R.id.IB_ACCWork__Back);
        // The on-screen back arrow performs the same steps as onBackPressed: it records the pool's
        // last date, then moves one screen up. Both steps share one try block. If the pool lookup
        // or SetLastDate throws, the exception is dropped and btnBackPress is not reached for that
        // tap.
        IB_ACCWork__Back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    // записываем текущую дату при возврате в главное меню
                    Date currentDate = new Date();
                    // The pattern dd.MM.yyyy gives a two-digit day and month and a four-digit year
                    // separated by dots. A fresh formatter is built on every press.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);
                    // The date is written to the currently selected pool on every back press from
                    // any screen, not only when leaving the activity.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

                    // Navigation runs after the date write. From MENU_ESC this call unbinds the
                    // service and starts ActivityMainWin.
                    btnBackPress();
                }catch(Exception e){}
            }
        });



        // Создаем callback классы


        // Главное окно
        WinACCWorkCallback WinACCWorkCB = new WinACCWorkCallback();
        // Each window receives its own callback object. All of these objects forward cb_SetWin to
        // cbSetWinShared, so any window changes the visible screen by passing a MENU_ constant.
        mWinACCWork.SetInterfaceCB(WinACCWorkCB);

        // Меню ЕСК
        WinACCESCCallback WinACCESCCB = new WinACCESCCallback();
        mWinACCESC.SetInterfaceCB(WinACCESCCB);

        // Меню адъюстаж
        WinACCSettingCallback WinACCSettingCB = new WinACCSettingCallback();
        mWinACCSetting.SetInterfaceCB(WinACCSettingCB);

        // Меню сервис
        WinACCServiceCallback WinACCServiceCB = new WinACCServiceCallback();
        mWinACCService.SetInterfaceCB(WinACCServiceCB);

        // Меню Фильтрация и долив
        WinACCFiltDolivCallback WinACCFiltDolivCB = new WinACCFiltDolivCallback();
        mWinACCFiltDoliv.SetInterfaceCB(WinACCFiltDolivCB);

        // Меню логов
        WinACCStatLogCallback WinACCStatLogCB = new WinACCStatLogCallback();
        mWinACCStatLog.SetInterfaceCB(WinACCStatLogCB);

        // Меню 24ч статистика Rx
        WinACCStat24Param_RxCallback WinACCStat24Param_RxCB = new WinACCStat24Param_RxCallback();
        // The ten statistics windows are wired the same way. Leaving any of them with back returns
        // to MENU_STAT_LOG, whatever screen opened them.
        mWinACCStat24Param_Rx.SetInterfaceCB(WinACCStat24Param_RxCB);
        // Меню 24ч статистика Cl
        WinACCStat24Param_ClCallback WinACCStat24Param_ClCB = new WinACCStat24Param_ClCallback();
        mWinACCStat24Param_Cl.SetInterfaceCB(WinACCStat24Param_ClCB);
        // Меню 24ч статистика pH
        WinACCStat24Param_pHCallback WinACCStat24Param_pHCB = new WinACCStat24Param_pHCallback();
        mWinACCStat24Param_pH.SetInterfaceCB(WinACCStat24Param_pHCB);
        // Меню 24ч статистика Валентность
        WinACCStat24Param_TCallback WinACCStat24Param_TCB = new WinACCStat24Param_TCallback();
        mWinACCStat24Param_T.SetInterfaceCB(WinACCStat24Param_TCB);
        // Меню изменений Rx
        WinACCStatParam_RxCallback WinACCStatParam_RxCB = new WinACCStatParam_RxCallback();
        mWinACCStatParam_Rx.SetInterfaceCB(WinACCStatParam_RxCB);
        // Меню изменений Cl
        WinACCStatParam_ClCallback WinACCStatParam_ClCB = new WinACCStatParam_ClCallback();
        mWinACCStatParam_Cl.SetInterfaceCB(WinACCStatParam_ClCB);
        // Меню изменений pH
        WinACCStatParam_pHCallback WinACCStatParam_pHCB = new WinACCStatParam_pHCallback();
        mWinACCStatParam_pH.SetInterfaceCB(WinACCStatParam_pHCB);
        // Меню изменений Валентность
        WinACCStatParam_TCallback WinACCStatParam_TCB = new WinACCStatParam_TCallback();
        mWinACCStatParam_T.SetInterfaceCB(WinACCStatParam_TCB);
        // Меню 24ч статистика дозации Cl
        WinACCStatDosing_ClCallback WinACCStatDosing_ClCB = new WinACCStatDosing_ClCallback();
        mWinACCStatDosing_Cl.SetInterfaceCB(WinACCStatDosing_ClCB);
        // Меню 24ч статистика дозации pH
        WinACCStatDosing_pHCallback WinACCStatDosing_pHCB = new WinACCStatDosing_pHCallback();
        mWinACCStatDosing_pH.SetInterfaceCB(WinACCStatDosing_pHCB);
        // Меню Калибровка
        WinACCCalibrCallback WinACCCalibrCB = new WinACCCalibrCallback();
        // The service-level windows below, from calibration through remote control, return to
        // MENU_SERVICE on back, with the exceptions noted in btnBackPress.
        mWinACCCalibr.SetInterfaceCB(WinACCCalibrCB);
        // Меню Настройка полосы пропорциональности
        WinACCBandSetCallback WinACCBandSetCB = new WinACCBandSetCallback();
        mWinACCBandSet.SetInterfaceCB(WinACCBandSetCB);
        // Меню Объём Дозации
        WinACCVolumeDosingCallback WinACCVolumeDosingCB = new WinACCVolumeDosingCallback();
        mWinACCVolumeDosing.SetInterfaceCB(WinACCVolumeDosingCB);
        // Меню Режимы работы дозирующих насосов
        WinACCDosingModeCallback WinACCDosingModeCB = new WinACCDosingModeCallback();
        mWinACCDosingMode.SetInterfaceCB(WinACCDosingModeCB);
        // Меню Назначение насосов
        WinACCAssignPumpCallback WinACCAssignPumpCB = new WinACCAssignPumpCallback();
        mWinACCAssignPump.SetInterfaceCB(WinACCAssignPumpCB);
        // Меню Форсированный режим
        WinACCForseModeCallback WinACCForseModeCB = new WinACCForseModeCallback();
        mWinACCForseMode.SetInterfaceCB(WinACCForseModeCB);
        // Меню Тип насосов
        WinACCPumpTypeCallback WinACCPumpTypeCB = new WinACCPumpTypeCallback();
        mWinACCPumpType.SetInterfaceCB(WinACCPumpTypeCB);
        // Меню Системного ввода пароля Адъюстаж
        WinACCSetPassAdjCallback WinACCSetPassAdjCB = new WinACCSetPassAdjCallback();
        // Both password screens are wired like any other window, and back from either one returns
        // to MENU_SERVICE.
        mWinACCSetPassAdj.SetInterfaceCB(WinACCSetPassAdjCB);
        // Меню Системного ввода пароля Сервис
        WinACCSetPassServiceCallback WinACCSetPassServiceCB = new WinACCSetPassServiceCallback();
        mWinACCSetPassService.SetInterfaceCB(WinACCSetPassServiceCB);
        // Меню Логов аварий
        WinACCLogAlarmCallback WinACCLogAlarmCB = new WinACCLogAlarmCallback();
        mWinACCLogAlarm.SetInterfaceCB(WinACCLogAlarmCB);
        // Меню Настройка периферийных функций
        WinACCSetPeriferyCallback WinACCSetPeriferyCB = new WinACCSetPeriferyCallback();
        // The periphery window is the parent of its input and output sub-screens in the back
        // chain.
        mWinACCSetPerifery.SetInterfaceCB(WinACCSetPeriferyCB);
        // Меню Настройка периферийных функций ВХОДОВ
        WinACCSetPeriferyInCallback WinACCSetPeriferyInCB = new WinACCSetPeriferyInCallback();
        mWinACCSetPeriferyIn.SetInterfaceCB(WinACCSetPeriferyInCB);
        // Меню Настройка периферийных функций ВЫХОДОВ
        WinACCSetPeriferyOutCallback WinACCSetPeriferyOutCB = new WinACCSetPeriferyOutCallback();
        mWinACCSetPeriferyOut.SetInterfaceCB(WinACCSetPeriferyOutCB);
        // Меню Цикл промывки
        WinWashCycleCallback WinWashCycleCB = new WinWashCycleCallback();
        mWinWashCycle.SetInterfaceCB(WinWashCycleCB);
        // Меню Автоматическая промывка
        WinACCWashingAutoCallback WinACCWashingAutoCB = new WinACCWashingAutoCallback();
        mWinACCWashingAuto.SetInterfaceCB(WinACCWashingAutoCB);
        // Меню Управление удаленное
        WinRemoteControlCallback WinRemoteControlCB = new WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);
        // Меню Управление удаленное Уведомления
        WinNotificationCallback WinNotificationCB = new WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);
        // Меню Диагностика Основных Входов pH
        WinDetAlSens_pHCallback WinDetAlSens_pHCB = new WinDetAlSens_pHCallback();
        // The three diagnostic windows are opened through cb_SetWin like the rest, but back
        // returns them to MENU_DOSING_MODE.
        mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);
        // Меню Диагностика Основных Входов Cl
        WinDetAlSens_ClCallback WinDetAlSens_ClCB = new WinDetAlSens_ClCallback();
        mWinDetAlSens_Cl.SetInterfaceCB(WinDetAlSens_ClCB);
        // Меню Диагностика Основных Входов Rx
        WinDetAlSens_RxCallback WinDetAlSens_RxCB = new WinDetAlSens_RxCallback();
        mWinDetAlSens_Rx.SetInterfaceCB(WinDetAlSens_RxCB);










    }

    // Создаём callback классы
    public class WinACCWorkCallback implements WinACCWork.InterfaceWin {
        /**
         * A window's request to open another screen. The argument is used as-is for currWinMenu. A
         * value matching no MENU_ constant leaves every window hidden and disabled until the next
         * switch, and the back key then does nothing.
         */
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * The ESC window is the root screen. Its callback is the same pass-through, so opening a
     * screen from ESC goes through the same reset-and-switch path as every other window.
     */
    public class WinACCESCCallback implements WinACCESC.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * Callback for the adjustment window, which is the parent of MENU_FILT_DOLIV and MENU_STAT_LOG
     * in the back chain.
     */
    public class WinACCSettingCallback implements WinACCSetting.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * Callback for the service window, which is the parent of most configuration screens in the
     * back chain.
     */
    public class WinACCServiceCallback implements WinACCService.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCFiltDolivCallback implements WinACCFiltDoliv.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatLogCallback implements WinACCStatLog.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * The statistics callback classes are separate only because each one implements a different
     * window's InterfaceWin. Their bodies are identical.
     */
    public class WinACCStat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStat24Param_TCallback implements WinStat24Param_T.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatParam_RxCallback implements WinStatParam_Rx.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatParam_ClCallback implements WinStatParam_Cl.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatParam_pHCallback implements WinStatParam_pH.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatParam_TCallback implements WinStatParam_T.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCStatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * Callbacks for the service-level windows. Each one only forwards the requested screen number,
     * and none of them checks which screens are reachable from its window.
     */
    public class WinACCCalibrCallback implements WinACCCalibr.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCBandSetCallback implements WinACCBandSet.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCVolumeDosingCallback implements WinACCVolumeDosing.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCDosingModeCallback implements WinACCDosingMode.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCAssignPumpCallback implements WinACCAssignPump.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCForseModeCallback implements WinACCForseMode.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCPumpTypeCallback implements WinACCPumpType.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCSetPassAdjCallback implements WinSetPassAdj.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCSetPassServiceCallback implements WinSetPassService.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCLogAlarmCallback implements WinACCLogAlarm.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * Periphery callbacks. The input and output sub-screens are normally entered from
     * MENU_SET_PERIFERY, and back returns to it.
     */
    public class WinACCSetPeriferyCallback implements WinACCSetPerifery.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCSetPeriferyInCallback implements WinACCSetPeriferyIn.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCSetPeriferyOutCallback implements WinACCSetPeriferyOut.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * Back from the wash-cycle window returns to MENU_WASHING_AUTO, not to the service menu.
     */
    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinACCWashingAutoCallback implements WinACCWashingAuto.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * Back from the notification window returns to MENU_REMOTE_CONTROL.
     */
    public class WinNotificationCallback implements WinNotification.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    /**
     * These three diagnostic callbacks behave like the rest. Their back target, MENU_DOSING_MODE,
     * is fixed in btnBackPress and not by the callback.
     */
    public class WinDetAlSens_pHCallback implements WinDetAlSens_pH.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinDetAlSens_ClCallback implements WinDetAlSens_Cl.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }

    public class WinDetAlSens_RxCallback implements WinDetAlSens_Rx.InterfaceWin {
        public void cb_SetWin(int win){
            cbSetWinShared(win);
        }
    }





    /**
     * Switches screens on a window's request. It first resets the service's resend control when
     * the service is bound, then stores the target and reruns setVisibilityControl. Nothing checks
     * that win is a known screen or differs from the current one. Selecting the current screen
     * again reruns the same hide, disable and show pass on it.
     */
    public void cbSetWinShared(int win){

        if(mTCPClientService != null)
            mTCPClientService.ResetResendControl();

        // Устанавливаем активное окно
        currWinMenu = win;

        // Must come after currWinMenu is assigned, because setVisibilityControl reads it to choose
        // the window to show.
        setVisibilityControl();
    }


    /**
     * Moves one level up a fixed tree rooted at MENU_ESC. Example: from MENU_STAT_24_PARAM_PH
     * (22), the first press shows MENU_STAT_LOG (15), the second MENU_ADJ (2), the third MENU_ESC
     * (1), and the fourth leaves for ActivityMainWin. A currWinMenu value that matches no branch
     * makes the press do nothing.
     */
    public void btnBackPress(){

        // ЕСК - отвязываем сервис
        if(currWinMenu == MENU_ESC){

            // At the root, the TCP client is closed and the service is unbound, then
            // ActivityMainWin is started. This activity does not call finish here, and this branch
            // is the only code in the class that starts ActivityMainWin.
            doUnbindService();
            // переходим в ActivityMainWin
            Intent intent = new Intent(this, ActivityMainWin.class);
            startActivity(intent);
        }
        // Главное окно
        else if(currWinMenu == MENU_WORK){
            // Each non-root branch repeats the three steps of cbSetWinShared with a fixed parent:
            // reset resend control if bound, set the parent screen, and redraw.
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_ADJ){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SERVICE){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_FILT_DOLIV){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // Both MENU_FILT_DOLIV and MENU_STAT_LOG return to the adjustment screen, not to ESC.
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        // Логи
        else if(currWinMenu == MENU_STAT_LOG){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        // 24ч Логи Rx
        else if(currWinMenu == MENU_STAT_24_PARAM_RX){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // All ten statistics screens return to MENU_STAT_LOG, which in turn returns to
            // MENU_ADJ, so each one sits three presses away from ESC.
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // 24ч Логи Cl
        else if(currWinMenu == MENU_STAT_24_PARAM_CL){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // 24ч Логи pH
        else if(currWinMenu == MENU_STAT_24_PARAM_PH){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // 24ч Логи Валентность
        else if(currWinMenu == MENU_STAT_24_PARAM_T){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // Логи изменений Rx
        else if(currWinMenu == MENU_STAT_PARAM_RX){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // Логи изменений Cl
        else if(currWinMenu == MENU_STAT_PARAM_CL){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // Логи изменений pH
        else if(currWinMenu == MENU_STAT_PARAM_PH){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // Логи изменений Валентность
        else if(currWinMenu == MENU_STAT_PARAM_T){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // 24ч Логи Дозации Cl
        else if(currWinMenu == MENU_STAT_DOSING_CL){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // 24ч Логи Дозации pH
        else if(currWinMenu == MENU_STAT_DOSING_PH){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        // Калибровка
        else if(currWinMenu == MENU_CALIBR){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // From calibration through remote control, the service-level screens return to
            // MENU_SERVICE. The sub-screens of periphery, washing and remote control are handled
            // further down.
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Настройка полосы пропорциональности
        else if(currWinMenu == MENU_BAND_SET){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Объём Дозации
        else if(currWinMenu == MENU_VOLUME_DOSING){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Режимы работы дозирующих насосов
        else if(currWinMenu == MENU_DOSING_MODE){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Назначение насосов
        else if(currWinMenu == MENU_ASSIGN_PUMP){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Форсированный режим
        else if(currWinMenu == MENU_FORSE_MODE){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Тип насосов
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Система пароля Адъюстаж
        else if(currWinMenu == MENU_SET_PASS_ADJ){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Система пароля Сервис
        else if(currWinMenu == MENU_SET_PASS_SERVICE){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Лог аварий
        else if(currWinMenu == MENU_ALARMS_LOG){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Настройка периферийных функций
        else if(currWinMenu == MENU_SET_PERIFERY){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Настройка периферийных функций Входы
        else if(currWinMenu == MENU_SET_PERIFERY_IN){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // The input and output periphery screens go back to MENU_SET_PERIFERY, which then goes
            // back to MENU_SERVICE.
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        // Настройка периферийных функций Выходы
        else if(currWinMenu == MENU_SET_PERIFERY_OUT){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        // Цикл промывки
        else if(currWinMenu == MENU_WASH_CYCLE){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // The wash cycle sits one level below automatic washing. From here it takes two
            // presses to reach MENU_SERVICE.
            currWinMenu = MENU_WASHING_AUTO;
            setVisibilityControl();
        }
        // Автоматическая промывка
        else if(currWinMenu == MENU_WASHING_AUTO){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Управление удаленное
        else if(currWinMenu == MENU_REMOTE_CONTROL){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        // Управление удаленное Уведомления
        else if(currWinMenu == MENU_NOTIFICATION){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // Notification settings sit below remote control, which then returns to MENU_SERVICE.
            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        }
        // Диагностика Основных Входов pH
        else if(currWinMenu == MENU_DET_AL_SENS_PH){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            // All three diagnostic screens return to the dosing-mode screen, so reaching ESC from
            // one of them takes three presses: dosing mode, service, ESC.
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        // Диагностика Основных Входов Cl
        else if(currWinMenu == MENU_DET_AL_SENS_CL){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        // Диагностика Основных Входов Rx
        else if(currWinMenu == MENU_DET_AL_SENS_RX){
            if(mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }

    }

    /**
     * Brings the windows in line with currWinMenu in three passes: hide all, disable all, then
     * show, relink and enable the one match. Because everything is reset each time, no earlier
     * window state needs tracking. At most one window ends up visible and enabled, and none does
     * if currWinMenu matches no branch.
     */
    private void setVisibilityControl(){

        // Скрываем всё
        mWinACCWork.setVisibility(View.GONE);
        // GONE rather than INVISIBLE, so the hidden windows take no room in LL_ACC_List and the
        // visible one gets the container's space.
        mWinACCESC.setVisibility(View.GONE);
        mWinACCSetting.setVisibility(View.GONE);
        mWinACCService.setVisibility(View.GONE);
        mWinACCFiltDoliv.setVisibility(View.GONE);
        mWinACCStatLog.setVisibility(View.GONE);
        mWinACCStat24Param_Rx.setVisibility(View.GONE);
        mWinACCStat24Param_Cl.setVisibility(View.GONE);
        mWinACCStat24Param_pH.setVisibility(View.GONE);
        mWinACCStat24Param_T.setVisibility(View.GONE);
        mWinACCStatParam_Rx.setVisibility(View.GONE);
        mWinACCStatParam_Cl.setVisibility(View.GONE);
        mWinACCStatParam_pH.setVisibility(View.GONE);
        mWinACCStatParam_T.setVisibility(View.GONE);
        mWinACCStatDosing_Cl.setVisibility(View.GONE);
        mWinACCStatDosing_pH.setVisibility(View.GONE);
        mWinACCCalibr.setVisibility(View.GONE);
        mWinACCBandSet.setVisibility(View.GONE);
        mWinACCVolumeDosing.setVisibility(View.GONE);
        mWinACCDosingMode.setVisibility(View.GONE);
        mWinACCAssignPump.setVisibility(View.GONE);
        mWinACCForseMode.setVisibility(View.GONE);
        mWinACCPumpType.setVisibility(View.GONE);
        mWinACCSetPassAdj.setVisibility(View.GONE);
        mWinACCSetPassService.setVisibility(View.GONE);
        mWinACCLogAlarm.setVisibility(View.GONE);
        mWinACCSetPerifery.setVisibility(View.GONE);
        mWinACCSetPeriferyIn.setVisibility(View.GONE);
        mWinACCSetPeriferyOut.setVisibility(View.GONE);
        mWinWashCycle.setVisibility(View.GONE);
        mWinACCWashingAuto.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);
        mWinDetAlSens_Cl.setVisibility(View.GONE);
        mWinDetAlSens_Rx.setVisibility(View.GONE);





        // Блокируем прием данных в TCP Client всем окнам
        mWinACCWork.setEnable(false);
        // Disabling every window here pairs with the dispatcher, which also routes TCP callbacks
        // by currWinMenu. Both gates must name the same screen for a window to handle data.
        mWinACCESC.setEnable(false);
        mWinACCSetting.setEnable(false);
        mWinACCService.setEnable(false);
        mWinACCFiltDoliv.setEnable(false);
        mWinACCStatLog.setEnable(false);
        mWinACCStat24Param_Rx.setEnable(false);
        mWinACCStat24Param_Cl.setEnable(false);
        mWinACCStat24Param_pH.setEnable(false);
        mWinACCStat24Param_T.setEnable(false);
        mWinACCStatParam_Rx.setEnable(false);
        mWinACCStatParam_Cl.setEnable(false);
        mWinACCStatParam_pH.setEnable(false);
        mWinACCStatParam_T.setEnable(false);
        mWinACCStatDosing_Cl.setEnable(false);
        mWinACCStatDosing_pH.setEnable(false);
        mWinACCCalibr.setEnable(false);
        mWinACCBandSet.setEnable(false);
        mWinACCVolumeDosing.setEnable(false);
        mWinACCDosingMode.setEnable(false);
        mWinACCAssignPump.setEnable(false);
        mWinACCForseMode.setEnable(false);
        mWinACCPumpType.setEnable(false);
        mWinACCSetPassAdj.setEnable(false);
        mWinACCSetPassService.setEnable(false);
        mWinACCLogAlarm.setEnable(false);
        mWinACCSetPerifery.setEnable(false);
        mWinACCSetPeriferyIn.setEnable(false);
        mWinACCSetPeriferyOut.setEnable(false);
        mWinWashCycle.setEnable(false);
        mWinACCWashingAuto.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);
        mWinDetAlSens_Cl.setEnable(false);
        mWinDetAlSens_Rx.setEnable(false);






        // Показываем нужное окно и даем ему некоторые команды на всякий случай
        if(currWinMenu == MENU_WORK){
            // The enable must follow the mass disable above; done earlier, it would be undone by
            // that disable. setCB_from_Activity is called on every show, not only on the first.
            mWinACCWork.setVisibility(View.VISIBLE);
            mWinACCWork.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCWork.setEnable(true);
        }
        else if(currWinMenu == MENU_ESC){
            // The ESC window is the screen shown after onCreate and the root of the back chain.
            mWinACCESC.setVisibility(View.VISIBLE);
            mWinACCESC.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCESC.setEnable(true);
        }

        else if(currWinMenu == MENU_ADJ){
            // The adjustment window is the parent of MENU_FILT_DOLIV and MENU_STAT_LOG.
            mWinACCSetting.setVisibility(View.VISIBLE);
            mWinACCSetting.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCSetting.setEnable(true);
        }
        else if(currWinMenu == MENU_SERVICE){
            // The service window is the back target for most configuration screens.
            mWinACCService.setVisibility(View.VISIBLE);
            mWinACCService.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCService.setEnable(true);
        }
        else if(currWinMenu == MENU_FILT_DOLIV){
            mWinACCFiltDoliv.setVisibility(View.VISIBLE);
            mWinACCFiltDoliv.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCFiltDoliv.setEnable(true);
        }

        // 24ч статистика
        else if(currWinMenu == MENU_STAT_LOG){
            // The statistics log window is the parent of the ten statistics screens that follow.
            mWinACCStatLog.setVisibility(View.VISIBLE);
            mWinACCStatLog.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatLog.setEnable(true);
        }
        // 24ч Логи Rx
        else if(currWinMenu == MENU_STAT_24_PARAM_RX){
            mWinACCStat24Param_Rx.setVisibility(View.VISIBLE);
            mWinACCStat24Param_Rx.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStat24Param_Rx.setEnable(true);
        }
        // 24ч Логи Cl
        else if(currWinMenu == MENU_STAT_24_PARAM_CL){
            mWinACCStat24Param_Cl.setVisibility(View.VISIBLE);
            mWinACCStat24Param_Cl.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStat24Param_Cl.setEnable(true);
        }
        // 24ч Логи pH
        else if(currWinMenu == MENU_STAT_24_PARAM_PH){
            mWinACCStat24Param_pH.setVisibility(View.VISIBLE);
            mWinACCStat24Param_pH.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStat24Param_pH.setEnable(true);
        }
        // 24ч Логи Валентность
        else if(currWinMenu == MENU_STAT_24_PARAM_T){
            mWinACCStat24Param_T.setVisibility(View.VISIBLE);
            mWinACCStat24Param_T.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStat24Param_T.setEnable(true);
        }
        // Логи Rx
        else if(currWinMenu == MENU_STAT_PARAM_RX){
            mWinACCStatParam_Rx.setVisibility(View.VISIBLE);
            mWinACCStatParam_Rx.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatParam_Rx.setEnable(true);
        }
        // Логи Cl
        else if(currWinMenu == MENU_STAT_PARAM_CL){
            mWinACCStatParam_Cl.setVisibility(View.VISIBLE);
            mWinACCStatParam_Cl.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatParam_Cl.setEnable(true);
        }
        // Логи pH
        else if(currWinMenu == MENU_STAT_PARAM_PH){
            mWinACCStatParam_pH.setVisibility(View.VISIBLE);
            mWinACCStatParam_pH.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatParam_pH.setEnable(true);
        }
        // Логи Валентность
        else if(currWinMenu == MENU_STAT_PARAM_T){
            mWinACCStatParam_T.setVisibility(View.VISIBLE);
            mWinACCStatParam_T.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatParam_T.setEnable(true);
        }
        // Логи Дозации Cl
        else if(currWinMenu == MENU_STAT_DOSING_CL){
            mWinACCStatDosing_Cl.setVisibility(View.VISIBLE);
            mWinACCStatDosing_Cl.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatDosing_Cl.setEnable(true);
        }
        // Логи Дозации pH
        else if(currWinMenu == MENU_STAT_DOSING_PH){
            mWinACCStatDosing_pH.setVisibility(View.VISIBLE);
            mWinACCStatDosing_pH.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCStatDosing_pH.setEnable(true);
        }

        // Калибровка
        else if(currWinMenu == MENU_CALIBR){
            mWinACCCalibr.setVisibility(View.VISIBLE);
            mWinACCCalibr.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCCalibr.setEnable(true);
        }
        // Настройка полосы пропорциональности
        else if(currWinMenu == MENU_BAND_SET){
            mWinACCBandSet.setVisibility(View.VISIBLE);
            mWinACCBandSet.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCBandSet.setEnable(true);
        }
        // Объём Дозации
        else if(currWinMenu == MENU_VOLUME_DOSING){
            mWinACCVolumeDosing.setVisibility(View.VISIBLE);
            mWinACCVolumeDosing.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCVolumeDosing.setEnable(true);
        }
        // Режимы работы дозирующих насосов
        else if(currWinMenu == MENU_DOSING_MODE){
            // Also the back target of the three diagnostic screens at the end of this chain.
            mWinACCDosingMode.setVisibility(View.VISIBLE);
            mWinACCDosingMode.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCDosingMode.setEnable(true);
        }
        // Назначение насосов
        else if(currWinMenu == MENU_ASSIGN_PUMP){
            mWinACCAssignPump.setVisibility(View.VISIBLE);
            mWinACCAssignPump.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCAssignPump.setEnable(true);

        }
        // Форсированный режим
        else if(currWinMenu == MENU_FORSE_MODE){
            mWinACCForseMode.setVisibility(View.VISIBLE);
            mWinACCForseMode.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCForseMode.setEnable(true);
        }
        // Тип насосов
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE){
            mWinACCPumpType.setVisibility(View.VISIBLE);
            mWinACCPumpType.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCPumpType.setEnable(true);
        }
        // Система пароля Адъюстаж
        else if(currWinMenu == MENU_SET_PASS_ADJ){
            mWinACCSetPassAdj.setVisibility(View.VISIBLE);
            mWinACCSetPassAdj.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCSetPassAdj.setEnable(true);
        }
        // Система пароля Сервис
        else if(currWinMenu == MENU_SET_PASS_SERVICE){
            mWinACCSetPassService.setVisibility(View.VISIBLE);
            mWinACCSetPassService.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCSetPassService.setEnable(true);
        }
        // Лог аварий
        else if(currWinMenu == MENU_ALARMS_LOG){
            mWinACCLogAlarm.setVisibility(View.VISIBLE);
            mWinACCLogAlarm.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCLogAlarm.setEnable(true);
        }
        // Настройка периферийных функций
        else if(currWinMenu == MENU_SET_PERIFERY){
            // Parent of the periphery input and output screens in the back chain.
            mWinACCSetPerifery.setVisibility(View.VISIBLE);
            mWinACCSetPerifery.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCSetPerifery.setEnable(true);
        }
        // Настройка периферийных функций Входы
        else if(currWinMenu == MENU_SET_PERIFERY_IN){
            mWinACCSetPeriferyIn.setVisibility(View.VISIBLE);
            mWinACCSetPeriferyIn.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCSetPeriferyIn.setEnable(true);
        }
        // Настройка периферийных функций Выходы
        else if(currWinMenu == MENU_SET_PERIFERY_OUT){
            mWinACCSetPeriferyOut.setVisibility(View.VISIBLE);
            mWinACCSetPeriferyOut.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCSetPeriferyOut.setEnable(true);
        }
        // Цикл промывки
        else if(currWinMenu == MENU_WASH_CYCLE){
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinWashCycle.setEnable(true);
        }
        // Автоматическая промывка
        else if(currWinMenu == MENU_WASHING_AUTO){
            // Parent of the wash-cycle screen in the back chain.
            mWinACCWashingAuto.setVisibility(View.VISIBLE);
            mWinACCWashingAuto.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinACCWashingAuto.setEnable(true);
        }
        // Управление удаленное
        else if(currWinMenu == MENU_REMOTE_CONTROL){
            // Parent of the notification screen in the back chain.
            mWinRemoteControl.setVisibility(View.VISIBLE);
            mWinRemoteControl.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinRemoteControl.setEnable(true);
        }
        // Управление удаленное Уведомления
        else if(currWinMenu == MENU_NOTIFICATION){
            mWinNotification.setVisibility(View.VISIBLE);
            mWinNotification.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinNotification.setEnable(true);
        }
        // Диагностика Основных Входов pH
        else if(currWinMenu == MENU_DET_AL_SENS_PH){
            mWinDetAlSens_pH.setVisibility(View.VISIBLE);
            mWinDetAlSens_pH.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinDetAlSens_pH.setEnable(true);
        }
        // Диагностика Основных Входов Cl
        else if(currWinMenu == MENU_DET_AL_SENS_CL){
            mWinDetAlSens_Cl.setVisibility(View.VISIBLE);
            mWinDetAlSens_Cl.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinDetAlSens_Cl.setEnable(true);
        }
        // Диагностика Основных Входов Rx
        else if(currWinMenu == MENU_DET_AL_SENS_RX){
            mWinDetAlSens_Rx.setVisibility(View.VISIBLE);
            mWinDetAlSens_Rx.setCB_from_Activity(); // отдаем указатель на activity в окно
            mWinDetAlSens_Rx.setEnable(true);
        }





    }


    /**
     * Replaces the system back key without calling super, so back alone never finishes this
     * activity. It records the date and walks up one screen, exactly like the on-screen arrow.
     */
    @Override
    public void onBackPressed() {
        try{

            // записываем текущую дату при возврате в главное меню
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);


            // As with the arrow, any exception from the date step above skips this navigation, and
            // any exception from btnBackPress itself is dropped.
            btnBackPress();
        }catch(Exception e){}
    }

    // ИНДИКАЦИЯ Подключения
    private synchronized void IconConnectStateDisp(int m){
        // Runs under the activity's monitor and is reached through handler_message on the main
        // thread. State 0 shows the animated icon, 1 the connecting image and 2 the connected
        // image. Each branch looks the ImageView up again by id.
        if(m == 0){
            ImageView IV_ACCWork_StateConnect = (ImageView) findViewById(R.id.IV_ACCWork_StateConnect);
            // The background is set before getBackground is read and cast. The anim_connect
            // resource must therefore inflate to an AnimationDrawable, and the animation is
            // started explicitly.
            IV_ACCWork_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            mAnimation = (AnimationDrawable) IV_ACCWork_StateConnect.getBackground();
            mAnimation.start();
        }
        else if(m == 1){
            ImageView IV_ACCWork_StateConnect = (ImageView) findViewById(R.id.IV_ACCWork_StateConnect);
            // A static drawable replaces the background. mAnimation still points at the previous
            // animation but it is no longer displayed.
            IV_ACCWork_StateConnect.setBackgroundResource(R.drawable.connecting);
        }
        else if(m == 2){
            ImageView IV_ACCWork_StateConnect = (ImageView) findViewById(R.id.IV_ACCWork_StateConnect);
            IV_ACCWork_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }


    // конвертаци полученных данных функции
    private int ConvByteToInt(byte h, byte l){
        int cHigh = h & 0xFF;
        int cLow = l & 0xFF;

        char  b = (char)((cHigh << 8) | cLow);

        return  b;
    }
    private String ConvByteToStr(byte b){
        String str;

        if(b<10)
            str = "0"+Integer.toString(b);
        else
            str = Integer.toString(b);

        return str;
    }


    /**
     * Binds whenever mIsBounding is false. onPause always clears it, so every resume after a pause
     * calls doBindService again, and onServiceConnected sets it true later. Only the current
     * window receives m_onResume. A window shown later by cbSetWinShared gets no resume call until
     * the activity pauses and resumes again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!mIsBounding)
            doBindService();

        // включить передачу на сервис

        if(currWinMenu == MENU_WORK)
            mWinACCWork.m_onResume();
        else if(currWinMenu == MENU_ESC)
            mWinACCESC.m_onResume();
        else if(currWinMenu == MENU_ADJ)
            mWinACCSetting.m_onResume();
        else if(currWinMenu == MENU_SERVICE)
            mWinACCService.m_onResume();
        else if(currWinMenu == MENU_FILT_DOLIV)
            mWinACCFiltDoliv.m_onResume();
        else if(currWinMenu == MENU_STAT_LOG)
            mWinACCStatLog.m_onResume();
        else if(currWinMenu == MENU_STAT_24_PARAM_RX)
            mWinACCStat24Param_Rx.m_onResume();
        else if(currWinMenu == MENU_STAT_24_PARAM_CL)
            mWinACCStat24Param_Cl.m_onResume();
        else if(currWinMenu == MENU_STAT_24_PARAM_PH)
            mWinACCStat24Param_pH.m_onResume();
        else if(currWinMenu == MENU_STAT_24_PARAM_T)
            mWinACCStat24Param_T.m_onResume();
        else if(currWinMenu == MENU_STAT_PARAM_RX)
            mWinACCStatParam_Rx.m_onResume();
        else if(currWinMenu == MENU_STAT_PARAM_CL)
            mWinACCStatParam_Cl.m_onResume();
        else if(currWinMenu == MENU_STAT_PARAM_PH)
            mWinACCStatParam_pH.m_onResume();
        else if(currWinMenu == MENU_STAT_PARAM_T)
            mWinACCStatParam_T.m_onResume();
        else if(currWinMenu == MENU_STAT_DOSING_CL)
            mWinACCStatDosing_Cl.m_onResume();
        else if(currWinMenu == MENU_STAT_DOSING_PH)
            mWinACCStatDosing_pH.m_onResume();
        else if(currWinMenu == MENU_CALIBR)
            mWinACCCalibr.m_onResume();
        else if(currWinMenu == MENU_BAND_SET)
            mWinACCBandSet.m_onResume();
        else if(currWinMenu == MENU_VOLUME_DOSING)
            mWinACCVolumeDosing.m_onResume();
        else if(currWinMenu == MENU_DOSING_MODE)
            mWinACCDosingMode.m_onResume();
        else if(currWinMenu == MENU_ASSIGN_PUMP)
            mWinACCAssignPump.m_onResume();
        else if(currWinMenu == MENU_FORSE_MODE)
            mWinACCForseMode.m_onResume();
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE)
            mWinACCPumpType.m_onResume();
        else if(currWinMenu == MENU_SET_PASS_ADJ)
            mWinACCSetPassAdj.m_onResume();
        else if(currWinMenu == MENU_SET_PASS_SERVICE)
            mWinACCSetPassService.m_onResume();
        else if(currWinMenu == MENU_ALARMS_LOG)
            mWinACCLogAlarm.m_onResume();
        else if(currWinMenu == MENU_SET_PERIFERY)
            mWinACCSetPerifery.m_onResume();
        else if(currWinMenu == MENU_SET_PERIFERY_IN)
            mWinACCSetPeriferyIn.m_onResume();
        else if(currWinMenu == MENU_SET_PERIFERY_OUT)
            mWinACCSetPeriferyOut.m_onResume();
        else if(currWinMenu == MENU_WASH_CYCLE)
            mWinWashCycle.m_onResume();
        else if(currWinMenu == MENU_WASHING_AUTO)
            mWinACCWashingAuto.m_onResume();
        else if(currWinMenu == MENU_REMOTE_CONTROL)
            mWinRemoteControl.m_onResume();
        else if(currWinMenu == MENU_NOTIFICATION)
            mWinNotification.m_onResume();
        else if(currWinMenu == MENU_DET_AL_SENS_PH)
            mWinDetAlSens_pH.m_onResume();
        else if(currWinMenu == MENU_DET_AL_SENS_CL)
            mWinDetAlSens_Cl.m_onResume();
        else if(currWinMenu == MENU_DET_AL_SENS_RX)
            mWinDetAlSens_Rx.m_onResume();
    }

    /**
     * Pauses only the current window, mirroring onResume. It does not unbind the service or close
     * the TCP client.
     */
    @Override
    protected void onPause() {
        // super.onPause runs first. Clearing mIsBounding here is what makes the next onResume bind
        // again.
        super.onPause();
        mIsBounding = false;

        // выключить передачу на сервис

        if(currWinMenu == MENU_WORK)
            mWinACCWork.m_onPause();
        else if(currWinMenu == MENU_ESC)
            mWinACCESC.m_onPause();
        else if(currWinMenu == MENU_ADJ)
            mWinACCSetting.m_onPause();
        else if(currWinMenu == MENU_SERVICE)
            mWinACCService.m_onPause();
        else if(currWinMenu == MENU_FILT_DOLIV)
            mWinACCFiltDoliv.m_onPause();
        else if(currWinMenu == MENU_STAT_LOG)
            mWinACCStatLog.m_onPause();
        else if(currWinMenu == MENU_STAT_24_PARAM_RX)
            mWinACCStat24Param_Rx.m_onPause();
        else if(currWinMenu == MENU_STAT_24_PARAM_CL)
            mWinACCStat24Param_Cl.m_onPause();
        else if(currWinMenu == MENU_STAT_24_PARAM_PH)
            mWinACCStat24Param_pH.m_onPause();
        else if(currWinMenu == MENU_STAT_24_PARAM_T)
            mWinACCStat24Param_T.m_onPause();
        else if(currWinMenu == MENU_STAT_PARAM_RX)
            mWinACCStatParam_Rx.m_onPause();
        else if(currWinMenu == MENU_STAT_PARAM_CL)
            mWinACCStatParam_Cl.m_onPause();
        else if(currWinMenu == MENU_STAT_PARAM_PH)
            mWinACCStatParam_pH.m_onPause();
        else if(currWinMenu == MENU_STAT_PARAM_T)
            mWinACCStatParam_T.m_onPause();
        else if(currWinMenu == MENU_STAT_DOSING_CL)
            mWinACCStatDosing_Cl.m_onPause();
        else if(currWinMenu == MENU_STAT_DOSING_PH)
            mWinACCStatDosing_pH.m_onPause();
        else if(currWinMenu == MENU_CALIBR)
            mWinACCCalibr.m_onPause();
        else if(currWinMenu == MENU_BAND_SET)
            mWinACCBandSet.m_onPause();
        else if(currWinMenu == MENU_VOLUME_DOSING)
            mWinACCVolumeDosing.m_onPause();
        else if(currWinMenu == MENU_DOSING_MODE)
            mWinACCDosingMode.m_onPause();
        else if(currWinMenu == MENU_ASSIGN_PUMP)
            mWinACCAssignPump.m_onPause();
        else if(currWinMenu == MENU_FORSE_MODE)
            mWinACCForseMode.m_onPause();
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE)
            mWinACCPumpType.m_onPause();
        else if(currWinMenu == MENU_SET_PASS_ADJ)
            mWinACCSetPassAdj.m_onPause();
        else if(currWinMenu == MENU_SET_PASS_SERVICE)
            mWinACCSetPassService.m_onPause();
        else if(currWinMenu == MENU_ALARMS_LOG)
            mWinACCLogAlarm.m_onPause();
        else if(currWinMenu == MENU_SET_PERIFERY)
            mWinACCSetPerifery.m_onPause();
        else if(currWinMenu == MENU_SET_PERIFERY_IN)
            mWinACCSetPeriferyIn.m_onPause();
        else if(currWinMenu == MENU_SET_PERIFERY_OUT)
            mWinACCSetPeriferyOut.m_onPause();
        else if(currWinMenu == MENU_WASH_CYCLE)
            mWinWashCycle.m_onPause();
        else if(currWinMenu == MENU_WASHING_AUTO)
            mWinACCWashingAuto.m_onPause();
        else if(currWinMenu == MENU_REMOTE_CONTROL)
            mWinRemoteControl.m_onPause();
        else if(currWinMenu == MENU_NOTIFICATION)
            mWinNotification.m_onPause();
        else if(currWinMenu == MENU_DET_AL_SENS_PH)
            mWinDetAlSens_pH.m_onPause();
        else if(currWinMenu == MENU_DET_AL_SENS_CL)
            mWinDetAlSens_Cl.m_onPause();
        else if(currWinMenu == MENU_DET_AL_SENS_RX)
            mWinDetAlSens_Rx.m_onPause();
    }

    /**
     * Unlike pause and resume, stop is sent to all 36 windows regardless of currWinMenu.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // выключить передачу на сервис
        mWinACCWork.m_onStop();
        mWinACCESC.m_onStop();
        mWinACCSetting.m_onStop();
        mWinACCService.m_onStop();
        mWinACCFiltDoliv.m_onStop();
        mWinACCStatLog.m_onStop();
        mWinACCStat24Param_Rx.m_onStop();
        mWinACCStat24Param_Cl.m_onStop();
        mWinACCStat24Param_pH.m_onStop();
        mWinACCStat24Param_T.m_onStop();
        mWinACCStatParam_Rx.m_onStop();
        mWinACCStatParam_Cl.m_onStop();
        mWinACCStatParam_pH.m_onStop();
        mWinACCStatParam_T.m_onStop();
        mWinACCStatDosing_Cl.m_onStop();
        mWinACCStatDosing_pH.m_onStop();
        mWinACCCalibr.m_onStop();
        mWinACCBandSet.m_onStop();
        mWinACCVolumeDosing.m_onStop();
        mWinACCDosingMode.m_onStop();
        mWinACCAssignPump.m_onStop();
        mWinACCForseMode.m_onStop();
        mWinACCPumpType.m_onStop();
        mWinACCSetPassAdj.m_onStop();
        mWinACCSetPassService.m_onStop();
        mWinACCLogAlarm.m_onStop();
        mWinACCSetPerifery.m_onStop();
        mWinACCSetPeriferyIn.m_onStop();
        mWinACCSetPeriferyOut.m_onStop();
        mWinWashCycle.m_onStop();
        mWinACCWashingAuto.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
        mWinDetAlSens_Cl.m_onStop();
        mWinDetAlSens_Rx.m_onStop();

    }

    /**
     * Teardown order: cancel the timer so no further ticks are scheduled, then unbind, which
     * closes the TCP client first if the service is still held, then let every window run its own
     * destroy hook.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        timer.cancel();

        doUnbindService();

        mWinACCWork.m_onDestroy();
        mWinACCESC.m_onDestroy();
        mWinACCSetting.m_onDestroy();
        mWinACCService.m_onDestroy();
        mWinACCFiltDoliv.m_onDestroy();
        mWinACCStatLog.m_onDestroy();
        mWinACCStat24Param_Rx.m_onDestroy();
        mWinACCStat24Param_Cl.m_onDestroy();
        mWinACCStat24Param_pH.m_onDestroy();
        mWinACCStat24Param_T.m_onDestroy();
        mWinACCStatParam_Rx.m_onDestroy();
        mWinACCStatParam_Cl.m_onDestroy();
        mWinACCStatParam_pH.m_onDestroy();
        mWinACCStatParam_T.m_onDestroy();
        mWinACCStatDosing_Cl.m_onDestroy();
        mWinACCStatDosing_pH.m_onDestroy();
        mWinACCCalibr.m_onDestroy();
        mWinACCBandSet.m_onDestroy();
        mWinACCVolumeDosing.m_onDestroy();
        mWinACCDosingMode.m_onDestroy();
        mWinACCAssignPump.m_onDestroy();
        mWinACCForseMode.m_onDestroy();
        mWinACCPumpType.m_onDestroy();
        mWinACCSetPassAdj.m_onDestroy();
        mWinACCSetPassService.m_onDestroy();
        mWinACCLogAlarm.m_onDestroy();
        mWinACCSetPerifery.m_onDestroy();
        mWinACCSetPeriferyIn.m_onDestroy();
        mWinACCSetPeriferyOut.m_onDestroy();
        mWinWashCycle.m_onDestroy();
        mWinACCWashingAuto.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
        mWinDetAlSens_Cl.m_onDestroy();
        mWinDetAlSens_Rx.m_onDestroy();


    }

    // класс событий таймера каждые 100 мс
    class UpdateTimeTask extends TimerTask{
        /**
         * Runs on the Timer's own thread, so it only posts message 0 and leaves all view work to
         * handler_tim.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Runs every 100 ms on the main thread. It only makes the window container visible once the
     * service reports a connection. When unbound or disconnected it does nothing, and it never
     * hides the container.
     */
    private void TimerTick(){

        if(mTCPClientService != null)
            if(mTCPClientService.isConnected()) {
                // Делаем видимыми окна
                LL_ACC_List.setVisibility(View.VISIBLE);


            }

    }


    // ПРИВЯЗЫВАЕМ СЕРВИС TCP КЛИЕНТА
    boolean mIsBound = true;
    /**
     * mIsBound gates the unbind in doUnbindService. mIsBounding records that onServiceConnected
     * has run and gates doBindService in onResume. onPause and onServiceDisconnected both reset
     * mIsBounding.
     */
    boolean mIsBounding = false;

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection arrives later through
     * onServiceConnected, so mTCPClientService may still be null when this returns. mIsBound is
     * set at once, before any connection exists.
     */
    void doBindService() {
        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Closes the TCP client before unbinding when the service object is held, then unbinds and
     * clears mIsBound. A second call without a new bind therefore does nothing.
     */
    void doUnbindService() {
        if (mIsBound) {
            if(mTCPClientService != null)
                mTCPClientService.CloseTCPClient();

            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Field initializer, so the instance exists before onCreate. The same object is passed to both
     * bindService and unbindService, which Android requires for the unbind to match.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast works only when the service runs in this process and its onBind returns
            // TCPClientService.LocalBinder.
            mTCPClientService = ((TCPClientService.LocalBinder) service).getService();
            // Registers the dispatcher before the TCP client is opened, so events raised while
            // opening can reach it. cb_SendToParse, cb_SendMainFrame, cb_IsConn and cb_Finish each
            // pass the event to the single window whose MENU_ constant equals currWinMenu, and
            // drop it when none matches. cb_IconState instead posts to handler_message.
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);

            // Отдаем указатель на TCP Client
            mWinACCWork.setTCPClientService(mTCPClientService);
            // Every window, visible or not, receives the same service reference here, so a window
            // shown later does not need another bind. This pass repeats on each reconnect after
            // onResume rebinds.
            mWinACCESC.setTCPClientService(mTCPClientService);
            mWinACCSetting.setTCPClientService(mTCPClientService);
            mWinACCService.setTCPClientService(mTCPClientService);
            mWinACCFiltDoliv.setTCPClientService(mTCPClientService);
            mWinACCStatLog.setTCPClientService(mTCPClientService);
            mWinACCStat24Param_Rx.setTCPClientService(mTCPClientService);
            mWinACCStat24Param_Cl.setTCPClientService(mTCPClientService);
            mWinACCStat24Param_pH.setTCPClientService(mTCPClientService);
            mWinACCStat24Param_T.setTCPClientService(mTCPClientService);
            mWinACCStatParam_Rx.setTCPClientService(mTCPClientService);
            mWinACCStatParam_Cl.setTCPClientService(mTCPClientService);
            mWinACCStatParam_pH.setTCPClientService(mTCPClientService);
            mWinACCStatParam_T.setTCPClientService(mTCPClientService);
            mWinACCStatDosing_Cl.setTCPClientService(mTCPClientService);
            mWinACCStatDosing_pH.setTCPClientService(mTCPClientService);
            mWinACCCalibr.setTCPClientService(mTCPClientService);
            mWinACCBandSet.setTCPClientService(mTCPClientService);
            mWinACCVolumeDosing.setTCPClientService(mTCPClientService);
            mWinACCDosingMode.setTCPClientService(mTCPClientService);
            mWinACCAssignPump.setTCPClientService(mTCPClientService);
            mWinACCForseMode.setTCPClientService(mTCPClientService);
            mWinACCPumpType.setTCPClientService(mTCPClientService);
            mWinACCSetPassAdj.setTCPClientService(mTCPClientService);
            mWinACCSetPassService.setTCPClientService(mTCPClientService);
            mWinACCLogAlarm.setTCPClientService(mTCPClientService);
            mWinACCSetPerifery.setTCPClientService(mTCPClientService);
            mWinACCSetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinACCSetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinWashCycle.setTCPClientService(mTCPClientService);
            mWinACCWashingAuto.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);
            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Cl.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Rx.setTCPClientService(mTCPClientService);








            // Opening comes only after every window holds the service and the dispatcher is
            // registered.
            if(mTCPClientService != null)
                mTCPClientService.OpenTCPClient();

            // Setting this flag stops onResume from binding again until onPause or
            // onServiceDisconnected clears it.
            mIsBounding = true;
            Log.v(TAG, "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // Android calls this only when the connection is lost unexpectedly, not after
            // unbindService. From here on, every guarded use in the activity skips the service
            // until the next onServiceConnected.
            mTCPClientService = null;
            mIsBounding = false;

            Log.v(TAG, "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };

    // CallBack классы обмена данными с окнами

    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {

        // Последовательность парсинга в разных кадрах
        public void cb_SendToParse(String data, int len_wait) {

            // Главное окно
            if(currWinMenu == MENU_WORK)
                mWinACCWork.m_SendToParse(data, len_wait);
            else if(currWinMenu == MENU_ESC)
                mWinACCESC.m_SendToParse(data, len_wait);
            else if(currWinMenu == MENU_ADJ)
                mWinACCSetting.m_SendToParse(data, len_wait);
            else if(currWinMenu == MENU_SERVICE)
                mWinACCService.m_SendToParse(data, len_wait);
            else if(currWinMenu == MENU_FILT_DOLIV)
                mWinACCFiltDoliv.m_SendToParse(data, len_wait);
                // Логи
            else if(currWinMenu == MENU_STAT_LOG)
                mWinACCStatLog.m_SendToParse(data, len_wait);
                // 24ч статистика Rx
            else if(currWinMenu == MENU_STAT_24_PARAM_RX)
                mWinACCStat24Param_Rx.m_SendToParse(data, len_wait);
                // 24ч статистика Cl
            else if(currWinMenu == MENU_STAT_24_PARAM_CL)
                mWinACCStat24Param_Cl.m_SendToParse(data, len_wait);
                // 24ч статистика pH
            else if(currWinMenu == MENU_STAT_24_PARAM_PH)
                mWinACCStat24Param_pH.m_SendToParse(data, len_wait);
                // 24ч статистика Валентность
            else if(currWinMenu == MENU_STAT_24_PARAM_T)
                mWinACCStat24Param_T.m_SendToParse(data, len_wait);
                // Логи изменений Rx
            else if(currWinMenu == MENU_STAT_PARAM_RX)
                mWinACCStatParam_Rx.m_SendToParse(data, len_wait);
                // Логи изменений Cl
            else if(currWinMenu == MENU_STAT_PARAM_CL)
                mWinACCStatParam_Cl.m_SendToParse(data, len_wait);
                // Логи изменений pH
            else if(currWinMenu == MENU_STAT_PARAM_PH)
                mWinACCStatParam_pH.m_SendToParse(data, len_wait);
                // Логи изменений Валентность
            else if(currWinMenu == MENU_STAT_PARAM_T)
                mWinACCStatParam_T.m_SendToParse(data, len_wait);
                // 24ч статистика дозации Cl
            else if(currWinMenu == MENU_STAT_DOSING_CL)
                mWinACCStatDosing_Cl.m_SendToParse(data, len_wait);
                // 24ч статистика дозации pH
            else if(currWinMenu == MENU_STAT_DOSING_PH)
                mWinACCStatDosing_pH.m_SendToParse(data, len_wait);
                // Калибровка
            else if(currWinMenu == MENU_CALIBR)
                mWinACCCalibr.m_SendToParse(data, len_wait);
                // Настройка полосы пропорциональности
            else if(currWinMenu == MENU_BAND_SET)
                mWinACCBandSet.m_SendToParse(data, len_wait);
                // Объём Дозации
            else if(currWinMenu == MENU_VOLUME_DOSING)
                mWinACCVolumeDosing.m_SendToParse(data, len_wait);
                // Режимы работы дозирующих насосов
            else if(currWinMenu == MENU_DOSING_MODE)
                mWinACCDosingMode.m_SendToParse(data, len_wait);
                // Назначение насосов
            else if(currWinMenu == MENU_ASSIGN_PUMP)
                mWinACCAssignPump.m_SendToParse(data, len_wait);
                // Форсированный режим
            else if(currWinMenu == MENU_FORSE_MODE)
                mWinACCForseMode.m_SendToParse(data, len_wait);
                // Тип насосов
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE)
                mWinACCPumpType.m_SendToParse(data, len_wait);
                // Настройка пароля АДЪЮСТАЖ
            else if(currWinMenu == MENU_SET_PASS_ADJ)
                mWinACCSetPassAdj.m_SendToParse(data, len_wait);
                // Настройка пароля СЕРВИС
            else if(currWinMenu == MENU_SET_PASS_SERVICE)
                mWinACCSetPassService.m_SendToParse(data, len_wait);
                // Логи аварий
            else if(currWinMenu == MENU_ALARMS_LOG)
                mWinACCLogAlarm.m_SendToParse(data, len_wait);
                // Настройка периферийных функций
            else if(currWinMenu == MENU_SET_PERIFERY)
                mWinACCSetPerifery.m_SendToParse(data, len_wait);
                // Настройка периферийных функций Входы
            else if(currWinMenu == MENU_SET_PERIFERY_IN)
                mWinACCSetPeriferyIn.m_SendToParse(data, len_wait);
                // Настройка периферийных функций Выходы
            else if(currWinMenu == MENU_SET_PERIFERY_OUT)
                mWinACCSetPeriferyOut.m_SendToParse(data, len_wait);
                // Цикл промывки
            else if(currWinMenu == MENU_WASH_CYCLE)
                mWinWashCycle.m_SendToParse(data, len_wait);
                // Автоматическая промывка
            else if(currWinMenu == MENU_WASHING_AUTO)
                mWinACCWashingAuto.m_SendToParse(data, len_wait);
                // Управление удаленное
            else if(currWinMenu == MENU_REMOTE_CONTROL)
                mWinRemoteControl.m_SendToParse(data, len_wait);
                // Управление удаленное Уведомления
            else if(currWinMenu == MENU_NOTIFICATION)
                mWinNotification.m_SendToParse(data, len_wait);
                // Диагностика Основных Входов pH
            else if(currWinMenu == MENU_DET_AL_SENS_PH)
                mWinDetAlSens_pH.m_SendToParse(data, len_wait);
                // Диагностика Основных Входов Cl
            else if(currWinMenu == MENU_DET_AL_SENS_CL)
                mWinDetAlSens_Cl.m_SendToParse(data, len_wait);
                // Диагностика Основных Входов Rx
            else if(currWinMenu == MENU_DET_AL_SENS_RX)
                mWinDetAlSens_Rx.m_SendToParse(data, len_wait);






        }

        // Отправка главных кадров данных
        public void cb_SendMainFrame(){

            // Главное окно
            if(currWinMenu == MENU_WORK)
                mWinACCWork.m_SendMainFrame();
            else if(currWinMenu == MENU_ESC)
                mWinACCESC.m_SendMainFrame();
            else if(currWinMenu == MENU_ADJ)
                mWinACCSetting.m_SendMainFrame();
            else if(currWinMenu == MENU_SERVICE)
                mWinACCService.m_SendMainFrame();
            else if(currWinMenu == MENU_FILT_DOLIV)
                mWinACCFiltDoliv.m_SendMainFrame();
                // Логи
            else if(currWinMenu == MENU_STAT_LOG)
                mWinACCStatLog.m_SendMainFrame();
                // 24ч статистика Rx
            else if(currWinMenu == MENU_STAT_24_PARAM_RX)
                mWinACCStat24Param_Rx.m_SendMainFrame();
                // 24ч статистика Cl
            else if(currWinMenu == MENU_STAT_24_PARAM_CL)
                mWinACCStat24Param_Cl.m_SendMainFrame();
                // 24ч статистика pH
            else if(currWinMenu == MENU_STAT_24_PARAM_PH)
                mWinACCStat24Param_pH.m_SendMainFrame();
                // 24ч статистика Валентность
            else if(currWinMenu == MENU_STAT_24_PARAM_T)
                mWinACCStat24Param_T.m_SendMainFrame();
                // Логи изменений Rx
            else if(currWinMenu == MENU_STAT_PARAM_RX)
                mWinACCStatParam_Rx.m_SendMainFrame();
                // Логи изменений Cl
            else if(currWinMenu == MENU_STAT_PARAM_CL)
                mWinACCStatParam_Cl.m_SendMainFrame();
                // Логи изменений pH
            else if(currWinMenu == MENU_STAT_PARAM_PH)
                mWinACCStatParam_pH.m_SendMainFrame();
                // Логи изменений Валентность
            else if(currWinMenu == MENU_STAT_PARAM_T)
                mWinACCStatParam_T.m_SendMainFrame();
                // 24ч статистика дозации Cl
            else if(currWinMenu == MENU_STAT_DOSING_CL)
                mWinACCStatDosing_Cl.m_SendMainFrame();
                // 24ч статистика дозации pH
            else if(currWinMenu == MENU_STAT_DOSING_PH)
                mWinACCStatDosing_pH.m_SendMainFrame();
                // Калибровка
            else if(currWinMenu == MENU_CALIBR)
                mWinACCCalibr.m_SendMainFrame();
                // Настройка полосы пропорциональности
            else if(currWinMenu == MENU_BAND_SET)
                mWinACCBandSet.m_SendMainFrame();
                // Объём Дозации
            else if(currWinMenu == MENU_VOLUME_DOSING)
                mWinACCVolumeDosing.m_SendMainFrame();
                // Режимы работы дозирующих насосов
            else if(currWinMenu == MENU_DOSING_MODE)
                mWinACCDosingMode.m_SendMainFrame();
                // Назначение насосов
            else if(currWinMenu == MENU_ASSIGN_PUMP)
                mWinACCAssignPump.m_SendMainFrame();
                // Форсированный режим
            else if(currWinMenu == MENU_FORSE_MODE)
                mWinACCForseMode.m_SendMainFrame();
                // Тип насосов
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE)
                mWinACCPumpType.m_SendMainFrame();
                // Настройка пароля АДЪЮСТАЖ
            else if(currWinMenu == MENU_SET_PASS_ADJ)
                mWinACCSetPassAdj.m_SendMainFrame();
                // Настройка пароля СЕРВИС
            else if(currWinMenu == MENU_SET_PASS_SERVICE)
                mWinACCSetPassService.m_SendMainFrame();
                // Логи аварий
            else if(currWinMenu == MENU_ALARMS_LOG)
                mWinACCLogAlarm.m_SendMainFrame();
                // Настройка периферийных функций
            else if(currWinMenu == MENU_SET_PERIFERY)
                mWinACCSetPerifery.m_SendMainFrame();
                // Настройка периферийных функций Входы
            else if(currWinMenu == MENU_SET_PERIFERY_IN)
                mWinACCSetPeriferyIn.m_SendMainFrame();
                // Настройка периферийных функций Выходы
            else if(currWinMenu == MENU_SET_PERIFERY_OUT)
                mWinACCSetPeriferyOut.m_SendMainFrame();
                // Цикл промывки
            else if(currWinMenu == MENU_WASH_CYCLE)
                mWinWashCycle.m_SendMainFrame();
                // Автоматическая промывка
            else if(currWinMenu == MENU_WASHING_AUTO)
                mWinACCWashingAuto.m_SendMainFrame();
                // Управление удаленное
            else if(currWinMenu == MENU_REMOTE_CONTROL)
                mWinRemoteControl.m_SendMainFrame();
                // Управление удаленное Уведомления
            else if(currWinMenu == MENU_NOTIFICATION)
                mWinNotification.m_SendMainFrame();
                // Диагностика Основных Входов pH
            else if(currWinMenu == MENU_DET_AL_SENS_PH)
                mWinDetAlSens_pH.m_SendMainFrame();
                // Диагностика Основных Входов Cl
            else if(currWinMenu == MENU_DET_AL_SENS_CL)
                mWinDetAlSens_Cl.m_SendMainFrame();
                // Диагностика Основных Входов Rx
            else if(currWinMenu == MENU_DET_AL_SENS_RX)
                mWinDetAlSens_Rx.m_SendMainFrame();

        }

        // Отображение связи
        public void cb_IconState(int state){
            // The only dispatcher callback that goes through a Handler, so the icon change runs on
            // the main thread whichever thread the service calls from. The state code travels as
            // msg.what.
            handler_message.sendEmptyMessage(state);
        }

        // Если подключились
        public void cb_IsConn(){

            // Главное окно
            if(currWinMenu == MENU_WORK)
                mWinACCWork.m_IsConn();
            else if(currWinMenu == MENU_ESC)
                mWinACCESC.m_IsConn();
            else if(currWinMenu == MENU_ADJ)
                mWinACCSetting.m_IsConn();
            else if(currWinMenu == MENU_SERVICE)
                mWinACCService.m_IsConn();
            else if(currWinMenu == MENU_FILT_DOLIV)
                mWinACCFiltDoliv.m_IsConn();
                // Логи
            else if(currWinMenu == MENU_STAT_LOG)
                mWinACCStatLog.m_IsConn();
                // 24ч статистика Rx
            else if(currWinMenu == MENU_STAT_24_PARAM_RX)
                mWinACCStat24Param_Rx.m_IsConn();
                // 24ч статистика Cl
            else if(currWinMenu == MENU_STAT_24_PARAM_CL)
                mWinACCStat24Param_Cl.m_IsConn();
                // 24ч статистика pH
            else if(currWinMenu == MENU_STAT_24_PARAM_PH)
                mWinACCStat24Param_pH.m_IsConn();
                // 24ч статистика Валентность
            else if(currWinMenu == MENU_STAT_24_PARAM_T)
                mWinACCStat24Param_T.m_IsConn();
                // Логи изменений Rx
            else if(currWinMenu == MENU_STAT_PARAM_RX)
                mWinACCStatParam_Rx.m_IsConn();
                // Логи изменений Cl
            else if(currWinMenu == MENU_STAT_PARAM_CL)
                mWinACCStatParam_Cl.m_IsConn();
                // Логи изменений pH
            else if(currWinMenu == MENU_STAT_PARAM_PH)
                mWinACCStatParam_pH.m_IsConn();
                // Логи изменений Валентность
            else if(currWinMenu == MENU_STAT_PARAM_T)
                mWinACCStatParam_T.m_IsConn();
                // 24ч статистика дозации Cl
            else if(currWinMenu == MENU_STAT_DOSING_CL)
                mWinACCStatDosing_Cl.m_IsConn();
                // 24ч статистика дозации pH
            else if(currWinMenu == MENU_STAT_DOSING_PH)
                mWinACCStatDosing_pH.m_IsConn();
                // Калибровка
            else if(currWinMenu == MENU_CALIBR)
                mWinACCCalibr.m_IsConn();
                // Настройка полосы пропорциональности
            else if(currWinMenu == MENU_BAND_SET)
                mWinACCBandSet.m_IsConn();
                // Объём Дозации
            else if(currWinMenu == MENU_VOLUME_DOSING)
                mWinACCVolumeDosing.m_IsConn();
                // Режимы работы дозирующих насосов
            else if(currWinMenu == MENU_DOSING_MODE)
                mWinACCDosingMode.m_IsConn();
                // Назначение насосов
            else if(currWinMenu == MENU_ASSIGN_PUMP)
                mWinACCAssignPump.m_IsConn();
                // Форсированный режим
            else if(currWinMenu == MENU_FORSE_MODE)
                mWinACCForseMode.m_IsConn();
                // Тип насосов
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE)
                mWinACCPumpType.m_IsConn();
                // Настройка пароля АДЪЮСТАЖ
            else if(currWinMenu == MENU_SET_PASS_ADJ)
                mWinACCSetPassAdj.m_IsConn();
                // Настройка пароля СЕРВИС
            else if(currWinMenu == MENU_SET_PASS_SERVICE)
                mWinACCSetPassService.m_IsConn();
                // Логи аварий
            else if(currWinMenu == MENU_ALARMS_LOG)
                mWinACCLogAlarm.m_IsConn();
                // Настройка периферийных функций
            else if(currWinMenu == MENU_SET_PERIFERY)
                mWinACCSetPerifery.m_IsConn();
                // Настройка периферийных функций Входы
            else if(currWinMenu == MENU_SET_PERIFERY_IN)
                mWinACCSetPeriferyIn.m_IsConn();
                // Настройка периферийных функций Выходы
            else if(currWinMenu == MENU_SET_PERIFERY_OUT)
                mWinACCSetPeriferyOut.m_IsConn();
                // Цикл промывки
            else if(currWinMenu == MENU_WASH_CYCLE)
                mWinWashCycle.m_IsConn();
                // Автоматическая промывка
            else if(currWinMenu == MENU_WASHING_AUTO)
                mWinACCWashingAuto.m_IsConn();
                // Управление удаленное
            else if(currWinMenu == MENU_REMOTE_CONTROL)
                mWinRemoteControl.m_IsConn();
                // Управление удаленное Уведомления
            else if(currWinMenu == MENU_NOTIFICATION)
                mWinNotification.m_IsConn();
                // Диагностика Основных Входов pH
            else if(currWinMenu == MENU_DET_AL_SENS_PH)
                mWinDetAlSens_pH.m_IsConn();
                // Диагностика Основных Входов Cl
            else if(currWinMenu == MENU_DET_AL_SENS_CL)
                mWinDetAlSens_Cl.m_IsConn();
                // Диагностика Основных Входов Rx
            else if(currWinMenu == MENU_DET_AL_SENS_RX)
                mWinDetAlSens_Rx.m_IsConn();





        }

        // Закрываем окна
        public void cb_Finish(){
            // Главное окно
            if(currWinMenu == MENU_WORK)
                mWinACCWork.m_Finish();
            else if(currWinMenu == MENU_ESC)
                mWinACCESC.m_Finish();
            else if(currWinMenu == MENU_ADJ)
                mWinACCSetting.m_Finish();
            else if(currWinMenu == MENU_SERVICE)
                mWinACCService.m_Finish();
            else if(currWinMenu == MENU_FILT_DOLIV)
                mWinACCFiltDoliv.m_Finish();
                // Логи
            else if(currWinMenu == MENU_STAT_LOG)
                mWinACCStatLog.m_Finish();
                // 24ч статистика Rx
            else if(currWinMenu == MENU_STAT_24_PARAM_RX)
                mWinACCStat24Param_Rx.m_Finish();
                // 24ч статистика Cl
            else if(currWinMenu == MENU_STAT_24_PARAM_CL)
                mWinACCStat24Param_Cl.m_Finish();
                // 24ч статистика pH
            else if(currWinMenu == MENU_STAT_24_PARAM_PH)
                mWinACCStat24Param_pH.m_Finish();
                // 24ч статистика Валентность
            else if(currWinMenu == MENU_STAT_24_PARAM_T)
                mWinACCStat24Param_T.m_Finish();
                // Логи изменений Rx
            else if(currWinMenu == MENU_STAT_PARAM_RX)
                mWinACCStatParam_Rx.m_Finish();
                // Логи изменений Cl
            else if(currWinMenu == MENU_STAT_PARAM_CL)
                mWinACCStatParam_Cl.m_Finish();
                // Логи изменений pH
            else if(currWinMenu == MENU_STAT_PARAM_PH)
                mWinACCStatParam_pH.m_Finish();
                // Логи изменений Валентность
            else if(currWinMenu == MENU_STAT_PARAM_T)
                mWinACCStatParam_T.m_Finish();
                // 24ч статистика дозации Cl
            else if(currWinMenu == MENU_STAT_DOSING_CL)
                mWinACCStatDosing_Cl.m_Finish();
                // 24ч статистика дозации pH
            else if(currWinMenu == MENU_STAT_DOSING_PH)
                mWinACCStatDosing_pH.m_Finish();
                // Калибровка
            else if(currWinMenu == MENU_CALIBR)
                mWinACCCalibr.m_Finish();
                // Настройка полосы пропорциональности
            else if(currWinMenu == MENU_BAND_SET)
                mWinACCBandSet.m_Finish();
                // Объём Дозации
            else if(currWinMenu == MENU_VOLUME_DOSING)
                mWinACCVolumeDosing.m_Finish();
                // Режимы работы дозирующих насосов
            else if(currWinMenu == MENU_DOSING_MODE)
                mWinACCDosingMode.m_Finish();
                // Назначение насосов
            else if(currWinMenu == MENU_ASSIGN_PUMP)
                mWinACCAssignPump.m_Finish();
                // Форсированный режим
            else if(currWinMenu == MENU_FORSE_MODE)
                mWinACCForseMode.m_Finish();
                // Тип насосов
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE)
                mWinACCPumpType.m_Finish();
                // Настройка пароля АДЪЮСТАЖ
            else if(currWinMenu == MENU_SET_PASS_ADJ)
                mWinACCSetPassAdj.m_Finish();
                // Настройка пароля СЕРВИС
            else if(currWinMenu == MENU_SET_PASS_SERVICE)
                mWinACCSetPassService.m_Finish();
                // Логи аварий
            else if(currWinMenu == MENU_ALARMS_LOG)
                mWinACCLogAlarm.m_Finish();
                // Настройка периферийных функций
            else if(currWinMenu == MENU_SET_PERIFERY)
                mWinACCSetPerifery.m_Finish();
                // Настройка периферийных функций Входы
            else if(currWinMenu == MENU_SET_PERIFERY_IN)
                mWinACCSetPeriferyIn.m_Finish();
                // Настройка периферийных функций Выходы
            else if(currWinMenu == MENU_SET_PERIFERY_OUT)
                mWinACCSetPeriferyOut.m_Finish();
                // Цикл промывки
            else if(currWinMenu == MENU_WASH_CYCLE)
                mWinWashCycle.m_Finish();
                // Автоматическая промывка
            else if(currWinMenu == MENU_WASHING_AUTO)
                mWinACCWashingAuto.m_Finish();
                // Управление удаленное
            else if(currWinMenu == MENU_REMOTE_CONTROL)
                mWinRemoteControl.m_Finish();
                // Управление удаленное Уведомления
            else if(currWinMenu == MENU_NOTIFICATION)
                mWinNotification.m_Finish();
                // Диагностика Основных Входов pH
            else if(currWinMenu == MENU_DET_AL_SENS_PH)
                mWinDetAlSens_pH.m_Finish();
                // Диагностика Основных Входов Cl
            else if(currWinMenu == MENU_DET_AL_SENS_CL)
                mWinDetAlSens_Cl.m_Finish();
                // Диагностика Основных Входов Rx
            else if(currWinMenu == MENU_DET_AL_SENS_RX)
                mWinDetAlSens_Rx.m_Finish();
        }
    };
}
