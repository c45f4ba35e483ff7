/*
 * Hosts the SP10 menu tree inside one activity: thirty window views are built once in onCreate and
 * stacked in one LinearLayout, and only the one whose id equals currWinMenu is shown, enabled and
 * fed data. Windows ask for another screen through their InterfaceWin callbacks, which all end in
 * cbSetWinShared, while btnBackPress walks up a fixed parent map until the ESC window hands
 * control to ActivityMainWin. A bound TCPClientService reports received frames, exchange end, link
 * checks and frame requests through cbTCPClientServ, which forwards each one to the current window
 * only. A 100 ms Timer and two Handlers move timer ticks and link-state icon codes onto the main
 * thread. Lifecycle events are relayed to the windows, the service is bound in onResume, and it is
 * unbound when leaving from ESC or in onDestroy.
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
 * Activity for the CodeDevice.DEV_SILVERPRO10 device; it owns every window view, the
 * current-window id and the service link, and nearly every method below reads or changes one of
 * these three pieces of state.
 */
public class ActivitySP10Main extends AppCompatActivity {
    /**
     * Log tag passed to Log.v in the two ServiceConnection callbacks.
     */
    public final String TAG = "ActivitySP10Main";

    /**
     * Window ids. Every value in this block and the next one is distinct, and currWinMenu is
     * compared to them with ==, so each id picks exactly one window in setVisibilityControl, the
     * lifecycle relays and the service dispatchers. The numbers are not contiguous (there is no
     * 11, 28 to 31 or 33 to 39, and 12 to 27 are declared out of order), so they cannot serve as
     * array indexes; a new id must differ from all of these, including 32, 40 and 41.
     */
    public static final int MENU_WORK = 0;
    public static final int MENU_ESC = 1;
    public static final int MENU_ADJ = 2;
    public static final int MENU_SERVICE = 3;
    public static final int MENU_CALIBR = 4;
    public static final int MENU_BAND_SET = 5;
    public static final int MENU_VOLUME_DOSING = 6;
    public static final int MENU_DOSING_MODE = 7;
    public static final int MENU_ION_SET = 8;
    public static final int MENU_FORSE_MODE = 9;
    public static final int MENU_WASHING_DURATION = 10;
    public static final int MENU_SET_PASS_ADJ = 13;
    public static final int MENU_SET_PASS_SERVICE = 14;
    public static final int MENU_ALARMS_LOG = 12;
    public static final int MENU_STAT_DOSING_PH = 16;    // расходомер pH
    public static final int MENU_STAT_PARAM_PH = 18;      // pH-параметр
    public static final int MENU_STAT_PARAM_T = 21;       // Температурный параметр
    public static final int MENU_STAT_24_PARAM_PH = 22;   // 24 pH-параметр
    public static final int MENU_STAT_24_PARAM_T = 25;    // 24 Температурный параметр
    /**
     * MENU_VIEW_PARAM is 24 while MENU_STAT_24_PARAM_T is 25; the ids carry identity only, not
     * order or grouping.
     */
    public static final int MENU_VIEW_PARAM = 24;
    public static final int MENU_REMOTE_CONTROL = 17;
    public static final int MENU_NOTIFICATION = 40;
    public static final int MENU_DET_AL_SENS_PH = 41;
    public static final int MENU_STAT_LOG = 15;          // журнал активности
    public static final int MENU_WASH_CYCLE = 20;

    /**
     * Ids for the remaining windows. MENU_FILT_DOLIV returns to MENU_ADJ in btnBackPress,
     * MENU_SET_PERIFERY_IN and MENU_SET_PERIFERY_OUT return to MENU_SET_PERIFERY, and
     * MENU_SET_DOS_PUMP_TYPE selects the window held in mWinSP10PumpType.
     */
    public static final int MENU_FILT_DOLIV = 19;
    public static final int MENU_SET_PERIFERY = 23;
    public static final int MENU_SET_PERIFERY_IN = 26;
    public static final int MENU_SET_PERIFERY_OUT = 27;
    public static final int MENU_SET_DOS_PUMP_TYPE = 32;




    /**
     * Id of the single window that is visible, enabled and receives service events. It starts as
     * MENU_ESC and changes only in cbSetWinShared and btnBackPress, each time followed by
     * setVisibilityControl so the views match the id. A value matching no constant leaves every
     * window hidden and turns all dispatchers and lifecycle relays for the current window into
     * no-ops.
     */
    private int currWinMenu;
    /**
     * Container holding all thirty windows at once; what appears on screen is decided by each
     * child's visibility, never by adding or removing children. TimerTick sets it visible whenever
     * the bound service reports a connection.
     */
    private LinearLayout LL_SP10_List;
    /**
     * Window views, one per menu id, created in onCreate and never replaced. Most share a name
     * with their id, but MENU_ESC shows mWinSP10ESC, MENU_ADJ shows mWinSP10Setting and
     * MENU_SET_DOS_PUMP_TYPE shows mWinSP10PumpType. setVisibilityControl, onStop, onDestroy and
     * onServiceConnected touch every field without null checks, so all must exist before any of
     * these runs.
     */
    private WinSP10Work mWinSP10Work;
    private WinSP10ESC mWinSP10ESC;
    private WinSP10Setting mWinSP10Setting;
    private WinSP10Service mWinSP10Service;
    private WinSP10Calibr mWinSP10Calibr;
    private WinDetAlSens_pH mWinDetAlSens_pH;
    private WinSP10BandSet mWinSP10BandSet;
    private WinSP10VolumeDosing mWinSP10VolumeDosing;
    private WinSP10DosingMode mWinSP10DosingMode;
    private WinSP10ForseMode mWinSP10ForseMode;
    private WinSP10PumpType mWinSP10PumpType;
    private WinSP10WashingDuration mWinSP10WashingDuration;
    private WinWashCycle mWinWashCycle;
    private WinSP10IonSet mWinSP10IonSet;
    private WinSetPassAdj mWinSP10SetPassAdj;
    private WinSetPassService mWinSP10SetPassService;
    private WinSP10LogAlarm mWinSP10LogAlarm;
    private WinSP10SetPerifery mWinSP10SetPerifery;
    private WinSP10SetPeriferyIn mWinSP10SetPeriferyIn;
    private WinSP10SetPeriferyOut mWinSP10SetPeriferyOut;
    private WinSP10FiltDoliv mWinSP10FiltDoliv;
    private WinSP10StatLog mWinSP10StatLog;
    private WinStatDosing_pH mWinSP10StatDosing_pH;
    private WinStatParam_pH mWinSP10StatParam_pH;
    private WinStatParam_T mWinSP10StatParam_T;
    private WinStat24Param_pH mWinSP10Stat24Param_pH;
    private WinStat24Param_T mWinSP10Stat24Param_T;
    private WinSP10ViewParam mWinSP10ViewParam;
    private WinRemoteControl mWinRemoteControl;
    private WinNotification mWinNotification;
    /**
     * Created on the thread that runs onCreate, the main thread, so its handleMessage, and thus
     * TimerTick, runs there rather than on the Timer thread.
     */
    private Handler handler_tim;
    /**
     * Carries link-state codes from cb_IconState in msg.what to IconConnectStateDisp on the main
     * thread, where the header ImageView may be changed.
     */
    private Handler handler_message;
    /**
     * Runs UpdateTimeTask on the Timer's own background thread; cancelled in onDestroy before the
     * tick messages are purged.
     */
    private Timer timer;
    /**
     * Animation taken from the last m == 0 call of IconConnectStateDisp; states 1 and 2 replace
     * the view background but leave this field holding the old animation.
     */
    AnimationDrawable mAnimation;

    // служебные данные для связи с Service
    // в исходном положении вход счится в систему
    boolean mIsBound = true;
    /**
     * True once onServiceConnected has run, false again after onPause or onServiceDisconnected;
     * onResume binds only while it is false. Since onPause clears it, a resume normally binds
     * again, unless onServiceConnected arrived after the pause. The mIsBound flag above is
     * separate: it only decides whether doUnbindService calls unbindService.
     */
    boolean mIsBounding = false;
    /**
     * Service from onServiceConnected, null before that and after onServiceDisconnected. Every use
     * in this class outside onServiceConnected checks it for null first, so an unbound service
     * only skips the resend reset, the visibility tick and the close.
     */
    private TCPClientService mTCPClientService;


    /**
     * Builds all windows, hides them, attaches them, wires their callbacks and starts the tick
     * timer and the Home button. Binding is left to onResume, so this class gives no window a
     * service reference until onServiceConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or the header and container
        // lookups return null.
        setContentView(R.layout.activity_sp10_main);

        // Copies twelve of the window ids into GlobalParam's shared fields; the other eighteen ids
        // are not copied there.
        GlobalParam.MENU_STAT_DOSING_PH = MENU_STAT_DOSING_PH;
        GlobalParam.MENU_STAT_PARAM_PH = MENU_STAT_PARAM_PH;
        GlobalParam.MENU_STAT_PARAM_T = MENU_STAT_PARAM_T;
        GlobalParam.MENU_STAT_24_PARAM_PH = MENU_STAT_24_PARAM_PH;
        GlobalParam.MENU_STAT_24_PARAM_T = MENU_STAT_24_PARAM_T;
        GlobalParam.MENU_SET_PASS_ADJ = MENU_SET_PASS_ADJ;
        GlobalParam.MENU_SET_PASS_SERVICE = MENU_SET_PASS_SERVICE;
        GlobalParam.MENU_ALARMS_LOG = MENU_ALARMS_LOG;
        GlobalParam.MENU_WASH_CYCLE = MENU_WASH_CYCLE;
        GlobalParam.MENU_REMOTE_CONTROL = MENU_REMOTE_CONTROL;
        GlobalParam.MENU_NOTIFICATION = MENU_NOTIFICATION;
        GlobalParam.MENU_DET_AL_SENS_PH = MENU_DET_AL_SENS_PH;


        // Start on the ESC window, which is also the top of the back chain where btnBackPress
        // leaves this activity. Must be set before setVisibilityControl, which reads it.
        currWinMenu = MENU_ESC;
        // Marks DEV_SILVERPRO10 as the current device in the shared CodeDevice field.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_SILVERPRO10;

        // пишем в заголовке название бассейна
        TextView TV_SP10_TopNamePool = findViewById(R.id.TV_SP10_TopNamePool);
        TextView TV_SP10_TopTypePool = findViewById(R.id.TV_SP10_TopTypePool);
        // Header shows the name and type string of the pool entry at GlobalParam.pool_index_curr;
        // that index must point at an existing entry in poolSettings when the activity is created.
        TV_SP10_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_SP10_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());


        // **************  Создаем окна менюшек

        // Окно Работа
        mWinSP10Work = new WinSP10Work(this);

        // Окно АДЖ
        mWinSP10ESC = new WinSP10ESC(this);

        // Окно Установки
        mWinSP10Setting = new WinSP10Setting(this);

        // Окно Сервис
        mWinSP10Service = new WinSP10Service(this);

        // Окно Фильтрация в доливе
        mWinSP10FiltDoliv = new WinSP10FiltDoliv(this);

        // Окно журнал активности
        mWinSP10StatLog = new WinSP10StatLog(this);

        // Окно статистика pH параметр сутки
        mWinSP10Stat24Param_pH = new WinStat24Param_pH(this);

        // Окно статистика Температурный параметр сутки
        mWinSP10Stat24Param_T = new WinStat24Param_T(this);

        // Окно статистика выбор pH-параметр
        mWinSP10StatParam_pH = new WinStatParam_pH(this);

        // Окно статистика выбор Температурный параметр
        mWinSP10StatParam_T = new WinStatParam_T(this);

        // Окно статистика расходомер pH
        mWinSP10StatDosing_pH = new WinStatDosing_pH(this);

        // Окно Калибровка
        mWinSP10Calibr = new WinSP10Calibr(this);

        // Окно Границы pH
        mWinSP10BandSet = new WinSP10BandSet(this);

        // Окно Объем дозирования pH
        mWinSP10VolumeDosing = new WinSP10VolumeDosing(this);

        // Окно Режим дозирования
        mWinSP10DosingMode = new WinSP10DosingMode(this);

        // Окно Форсмажор
        mWinSP10ForseMode = new WinSP10ForseMode(this);

        // Окно Тип дозировочного насоса
        mWinSP10PumpType = new WinSP10PumpType(this);

        // Окно Пароль Адъисст1
        mWinSP10SetPassAdj = new WinSetPassAdj(this);

        // Окно Пароль Сервис
        mWinSP10SetPassService = new WinSetPassService(this);

        // Окно Лог Тревог
        mWinSP10LogAlarm = new WinSP10LogAlarm(this);

        // Окно Настройка периферии
        mWinSP10SetPerifery = new WinSP10SetPerifery(this);

        // Окно Настройка периферии Вход
        mWinSP10SetPeriferyIn = new WinSP10SetPeriferyIn(this);

        // Окно Настройка периферии Выход
        mWinSP10SetPeriferyOut = new WinSP10SetPeriferyOut(this);

        // Окно Настройка цикла промывки
        mWinWashCycle = new WinWashCycle(this);

        // Окно Длительность промывки
        mWinSP10WashingDuration = new WinSP10WashingDuration(this);

        // Окно Установка ионизатор
        mWinSP10IonSet = new WinSP10IonSet(this);

        // Окно Просмотр параметров БУГ
        mWinSP10ViewParam = new WinSP10ViewParam(this);

        // Окно Дистанционное управление
        mWinRemoteControl = new WinRemoteControl(this);

        // Окно Нотификация
        mWinNotification = new WinNotification(this);

        // Окно Детализация состояния датчиков pH
        mWinDetAlSens_pH = new WinDetAlSens_pH(this);




        // Скрываем все окна, кроме текущего
        setVisibilityControl();

        // Связываем все окна с одним LinearLayout
        // т.е. показывать мы будем только одно окно, остальные будут скрыты
        // А функция setVisibilityControl реализует только одну видимую при currWinMenu
        LL_SP10_List = findViewById(R.id.LL_SP10_List);
        // setVisibilityControl already ran, so each window is hidden except ESC before it joins
        // the container. All thirty windows go into the same LinearLayout; exactly one is VISIBLE
        // at a time, so the add order does not change what the user sees.
        LL_SP10_List.addView(mWinSP10Work);
        LL_SP10_List.addView(mWinSP10ESC);
        LL_SP10_List.addView(mWinSP10Setting);
        LL_SP10_List.addView(mWinSP10Service);
        LL_SP10_List.addView(mWinSP10FiltDoliv);
        LL_SP10_List.addView(mWinSP10StatLog);
        LL_SP10_List.addView(mWinSP10Stat24Param_pH);
        LL_SP10_List.addView(mWinSP10Stat24Param_T);
        LL_SP10_List.addView(mWinSP10StatParam_pH);
        LL_SP10_List.addView(mWinSP10StatParam_T);
        LL_SP10_List.addView(mWinSP10StatDosing_pH);
        LL_SP10_List.addView(mWinSP10Calibr);
        LL_SP10_List.addView(mWinSP10BandSet);
        LL_SP10_List.addView(mWinSP10VolumeDosing);
        LL_SP10_List.addView(mWinSP10DosingMode);
        LL_SP10_List.addView(mWinSP10ForseMode);
        LL_SP10_List.addView(mWinSP10PumpType);
        LL_SP10_List.addView(mWinSP10SetPassAdj);
        LL_SP10_List.addView(mWinSP10SetPassService);
        LL_SP10_List.addView(mWinSP10LogAlarm);
        LL_SP10_List.addView(mWinSP10SetPerifery);
        LL_SP10_List.addView(mWinSP10SetPeriferyIn);
        LL_SP10_List.addView(mWinSP10SetPeriferyOut);
        LL_SP10_List.addView(mWinWashCycle);
        LL_SP10_List.addView(mWinSP10WashingDuration);
        LL_SP10_List.addView(mWinSP10IonSet);
        LL_SP10_List.addView(mWinSP10ViewParam);
        LL_SP10_List.addView(mWinRemoteControl);
        LL_SP10_List.addView(mWinNotification);
        LL_SP10_List.addView(mWinDetAlSens_pH);
        // The container starts visible; TimerTick sets VISIBLE again on each connected tick, and
        // no code in this class hides it.
        LL_SP10_List.setVisibility(View.VISIBLE);

        // Every message, whatever its what value, triggers one TimerTick; UpdateTimeTask sends
        // what = 0.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        // msg.what is the state code passed to cb_IconState; codes 0, 1 and 2 change the icon and
        // any other code is ignored.
        handler_message = new Handler() {
            public void handleMessage(Message msg) {
                IconConnectStateDisp(msg.what);
            }
        };

        timer = new Timer();
        // First run at once, then repeated with a 100 ms delay between runs, giving roughly ten
        // TimerTick calls per second once the messages reach the main looper.
        timer.schedule(new UpdateTimeTask(), 0, 100); // Интервал в мс

        Intent intent = getIntent();
        // GlobalParam.SetParamStateAllRCV runs only when the launching intent has the type
        // ACT_INTENT; the null check comes first so an intent without a type never reaches equals.
        if (intent.getType() != null && intent.getType().equals("ACT_INTENT")) {
            GlobalParam.SetParamStateAllRCV();
        }


        // **************  управляем кнопками


        // нажата кнопка Home
        ImageButton IB_SP10Work__Back = findViewById(R.id.IB_SP10Work__Back);
        // Home button does the same as the system back key: it stores today's date on the current
        // pool and then steps one level up through btnBackPress.
        IB_SP10Work__Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Date currentDate = new Date();
                    // Pattern gives day, month and four-digit year joined by dots, in the device's
                    // default locale.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);
                    // SetLastDate runs before btnBackPress inside one try, so if the pool lookup
                    // or the date write throws, the empty catch swallows it and that press
                    // navigates nowhere.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
                    btnBackPress();
                } catch (Exception e) {
                }
            }
        });


        // **************  создаем callback
        {
            // окно WinSP10Work
            WinSP10WorkCallback WinSP10WorkCB = new WinSP10WorkCallback();
            // Each window gets its own callback object; all of them forward cb_SetWin to
            // cbSetWinShared, so a window opens another screen by passing one of the MENU ids
            // above.
            mWinSP10Work.SetInterfaceCB(WinSP10WorkCB);

            // окно WinSP10ESC
            WinSP10ESCCallback WinSP10ESCCB = new WinSP10ESCCallback();
            mWinSP10ESC.SetInterfaceCB(WinSP10ESCCB);

            // окно WinSP10Setting
            WinSP10SettingCallback WinSP10SettingCB = new WinSP10SettingCallback();
            mWinSP10Setting.SetInterfaceCB(WinSP10SettingCB);

            // окно WinSP10Service
            WinSP10ServiceCallback WinSP10ServiceCB = new WinSP10ServiceCallback();
            mWinSP10Service.SetInterfaceCB(WinSP10ServiceCB);

            // окно WinSP10FiltDoliv
            WinSP10FiltDolivCallback WinSP10FiltDolivCB = new WinSP10FiltDolivCallback();
            mWinSP10FiltDoliv.SetInterfaceCB(WinSP10FiltDolivCB);

            // окно WinSP10StatLog
            WinSP10StatLogCallback WinSP10StatLogCB = new WinSP10StatLogCallback();
            mWinSP10StatLog.SetInterfaceCB(WinSP10StatLogCB);

            // окно WinSP10Stat24Param_pH
            WinSP10Stat24Param_pHCallback WinSP10Stat24Param_pHCB = new WinSP10Stat24Param_pHCallback();
            mWinSP10Stat24Param_pH.SetInterfaceCB(WinSP10Stat24Param_pHCB);

            // окно WinSP10Stat24Param_T
            WinSP10Stat24Param_TCallback WinSP10Stat24Param_TCB = new WinSP10Stat24Param_TCallback();
            mWinSP10Stat24Param_T.SetInterfaceCB(WinSP10Stat24Param_TCB);

            // окно WinSP10StatParam_pH
            WinSP10StatParam_pHCallback WinSP10StatParam_pHCB = new WinSP10StatParam_pHCallback();
            mWinSP10StatParam_pH.SetInterfaceCB(WinSP10StatParam_pHCB);

            // окно WinSP10StatParam_T
            WinSP10StatParam_TCallback WinSP10StatParam_TCB = new WinSP10StatParam_TCallback();
            mWinSP10StatParam_T.SetInterfaceCB(WinSP10StatParam_TCB);

            // окно WinSP10StatDosing_pH
            WinSP10StatDosing_pHCallback WinSP10StatDosing_pHCB = new WinSP10StatDosing_pHCallback();
            mWinSP10StatDosing_pH.SetInterfaceCB(WinSP10StatDosing_pHCB);

            // окно WinSP10Calibr
            WinSP10CalibrCallback WinSP10CalibrCB = new WinSP10CalibrCallback();
            mWinSP10Calibr.SetInterfaceCB(WinSP10CalibrCB);

            // окно WinSP10BandSet
            WinSP10BandSetCallback WinSP10BandSetCB = new WinSP10BandSetCallback();
            mWinSP10BandSet.SetInterfaceCB(WinSP10BandSetCB);

            // окно WinSP10VolumeDosing
            WinSP10VolumeDosingCallback WinSP10VolumeDosingCB = new WinSP10VolumeDosingCallback();
            mWinSP10VolumeDosing.SetInterfaceCB(WinSP10VolumeDosingCB);

            // окно WinSP10DosingMode
            WinSP10DosingModeCallback WinSP10DosingModeCB = new WinSP10DosingModeCallback();
            mWinSP10DosingMode.SetInterfaceCB(WinSP10DosingModeCB);

            // окно WinSP10ForseMode
            WinSP10ForseModeCallback WinSP10ForseModeCB = new WinSP10ForseModeCallback();
            mWinSP10ForseMode.SetInterfaceCB(WinSP10ForseModeCB);

            // окно WinSP10PumpType
            WinSP10PumpTypeCallback WinSP10PumpTypeCB = new WinSP10PumpTypeCallback();
            mWinSP10PumpType.SetInterfaceCB(WinSP10PumpTypeCB);

            // окно WinSP10SetPassAdj
            WinSP10SetPassAdjCallback WinSP10SetPassAdjCB = new WinSP10SetPassAdjCallback();
            mWinSP10SetPassAdj.SetInterfaceCB(WinSP10SetPassAdjCB);

            // окно WinSP10SetPassService
            WinSP10SetPassServiceCallback WinSP10SetPassServiceCB = new WinSP10SetPassServiceCallback();
            mWinSP10SetPassService.SetInterfaceCB(WinSP10SetPassServiceCB);

            // окно WinSP10LogAlarm
            WinSP10LogAlarmCallback WinSP10LogAlarmCB = new WinSP10LogAlarmCallback();
            mWinSP10LogAlarm.SetInterfaceCB(WinSP10LogAlarmCB);


            // окно WinSP10SetPerifery
            WinSP10SetPeriferyCallback WinSP10SetPeriferyCB = new WinSP10SetPeriferyCallback();
            mWinSP10SetPerifery.SetInterfaceCB(WinSP10SetPeriferyCB);

            //  окно WinSP10SetPeriferyIn
            WinSP10SetPeriferyInCallback WinSP10SetPeriferyInCB = new WinSP10SetPeriferyInCallback();
            mWinSP10SetPeriferyIn.SetInterfaceCB(WinSP10SetPeriferyInCB);

            //  окно WinSP10SetPeriferyOut
            WinSP10SetPeriferyOutCallback WinSP10SetPeriferyOutCB = new WinSP10SetPeriferyOutCallback();
            mWinSP10SetPeriferyOut.SetInterfaceCB(WinSP10SetPeriferyOutCB);

            // окно WinWashCycle
            WinWashCycleCallback WinWashCycleCB = new WinWashCycleCallback();
            mWinWashCycle.SetInterfaceCB(WinWashCycleCB);

            // окно WinSP10WashingDuration
            WinSP10WashingDurationCallback WinSP10WashingDurationCB = new WinSP10WashingDurationCallback();
            mWinSP10WashingDuration.SetInterfaceCB(WinSP10WashingDurationCB);

            // окно WinSP10IonSet
            WinSP10IonSetCallback WinSP10IonSetCB = new WinSP10IonSetCallback();
            mWinSP10IonSet.SetInterfaceCB(WinSP10IonSetCB);

            // окно WinSP10ViewParam
            WinSP10ViewParamCallback WinSP10ViewParamCB = new WinSP10ViewParamCallback();
            mWinSP10ViewParam.SetInterfaceCB(WinSP10ViewParamCB);

            // окно WinRemoteControl
            WinRemoteControlCallback WinRemoteControlCB = new WinRemoteControlCallback();
            mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);

            // окно WinNotification
            WinNotificationCallback WinNotificationCB = new WinNotificationCallback();
            mWinNotification.SetInterfaceCB(WinNotificationCB);

            // окно WinDetAlSens_pH
            WinDetAlSens_pHCallback WinDetAlSens_pHCB = new WinDetAlSens_pHCallback();
            mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);

        }

    }


    // интерфейс
    public class WinSP10WorkCallback implements WinSP10Work.InterfaceWin {
        /**
         * All callback classes below are identical: each implements one window type's InterfaceWin
         * and passes the requested id straight to cbSetWinShared. As inner classes they act on
         * this activity's currWinMenu and service directly.
         */
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10ESCCallback implements WinSP10ESC.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10SettingCallback implements WinSP10Setting.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10ServiceCallback implements WinSP10Service.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10FiltDolivCallback implements WinSP10FiltDoliv.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10StatLogCallback implements WinSP10StatLog.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * Statistics windows use the WinStat types for their interface, with the same forwarding.
     */
    public class WinSP10Stat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10Stat24Param_TCallback implements WinStat24Param_T.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10StatParam_pHCallback implements WinStatParam_pH.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10StatParam_TCallback implements WinStatParam_T.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10StatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * Service sub-window callbacks; navigation back from these windows is decided only in
     * btnBackPress, not here.
     */
    public class WinSP10CalibrCallback implements WinSP10Calibr.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }


    public class WinSP10BandSetCallback implements WinSP10BandSet.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10VolumeDosingCallback implements WinSP10VolumeDosing.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10DosingModeCallback implements WinSP10DosingMode.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10ForseModeCallback implements WinSP10ForseMode.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10PumpTypeCallback implements WinSP10PumpType.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * Password windows WinSetPassAdj and WinSetPassService forward the same way.
     */
    public class WinSP10SetPassAdjCallback implements WinSetPassAdj.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10SetPassServiceCallback implements WinSetPassService.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10LogAlarmCallback implements WinSP10LogAlarm.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * Periphery windows: the main one and its input and output children all forward to the same
     * switch.
     */
    public class WinSP10SetPeriferyCallback implements WinSP10SetPerifery.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10SetPeriferyInCallback implements WinSP10SetPeriferyIn.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10SetPeriferyOutCallback implements WinSP10SetPeriferyOut.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10WashingDurationCallback implements WinSP10WashingDuration.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10IonSetCallback implements WinSP10IonSet.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10ViewParamCallback implements WinSP10ViewParam.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * Remote control and notification callbacks forward like the rest.
     */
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
     * Callbacks for the Cl and Rx statistics window types, forwarding the same way to
     * cbSetWinShared.
     */
    public class WinSP10StatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10StatParam_ClCallback implements WinStatParam_Cl.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10StatParam_RxCallback implements WinStatParam_Rx.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10Stat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP10Stat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin {
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }




    // вызов экрана из элементов
    public void cbSetWinShared(int win) {
        // Shared screen switch used by every window callback. The service's resend control is
        // reset first, then the id is stored and setVisibilityControl hides the old window and
        // shows, wires and enables the new one. If the service is not bound yet, only the switch
        // happens. Example: a window calling cb_SetWin(MENU_CALIBR) makes mWinSP10Calibr the only
        // visible, enabled window and the target of all later service events.
        if (mTCPClientService != null)
            mTCPClientService.ResetResendControl();
        currWinMenu = win;
        setVisibilityControl();
    }

    // нажата кнопка Back
    public void btnBackPress() {

        // Back navigation by a fixed parent map: ESC is the top and leaves the activity; WORK, ADJ
        // and SERVICE return to ESC; FILT_DOLIV and STAT_LOG return to ADJ; the five statistics
        // views return to STAT_LOG; the service sub-windows return to SERVICE, except
        // SET_PERIFERY_IN and OUT (to SET_PERIFERY), WASH_CYCLE (to WASHING_DURATION),
        // NOTIFICATION (to REMOTE_CONTROL) and DET_AL_SENS_PH (to DOSING_MODE). Any other id does
        // nothing. Example: from SET_PERIFERY_IN, four presses go SET_PERIFERY, SERVICE, ESC, then
        // ActivityMainWin.
        if (currWinMenu == MENU_ESC) {
            // Переходим в главное меню
            doUnbindService();
            // doUnbindService closes the TCP client, unbinds and clears mIsBound first, so the
            // later doUnbindService in onDestroy does nothing. finish is not called here;
            // ActivityMainWin is started on top of this activity.
            Intent intent = new Intent(ActivitySP10Main.this, ActivityMainWin.class);
            startActivity(intent);
        } else if (currWinMenu == MENU_WORK) {
            // Each branch from here on repeats the body of cbSetWinShared with the parent id:
            // reset the resend control if bound, store the parent id, then refresh the views.
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SERVICE) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_LOG) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        } else if (currWinMenu == MENU_CALIBR) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_BAND_SET) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_WASHING_DURATION;
            setVisibilityControl();
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ION_SET) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }

    }




    // управляем отображением окон
    private void setVisibilityControl() {
        // убираем с экрана все пункты меню
        mWinSP10Work.setVisibility(View.GONE);
        // Refresh in three passes: every window is set GONE, then every one is disabled, then only
        // the match for currWinMenu is made VISIBLE, given its setCB_from_Activity call and
        // enabled. Hiding all first means no window from the previous id stays on screen, and an
        // unknown id leaves the screen empty. All thirty fields are used without null checks, so
        // this may run only after onCreate has created every window.
        mWinSP10ESC.setVisibility(View.GONE);
        mWinSP10Setting.setVisibility(View.GONE);
        mWinSP10Service.setVisibility(View.GONE);
        mWinSP10FiltDoliv.setVisibility(View.GONE);
        mWinSP10StatLog.setVisibility(View.GONE);
        mWinSP10Stat24Param_pH.setVisibility(View.GONE);
        mWinSP10Stat24Param_T.setVisibility(View.GONE);
        mWinSP10StatParam_pH.setVisibility(View.GONE);
        mWinSP10StatParam_T.setVisibility(View.GONE);
        mWinSP10StatDosing_pH.setVisibility(View.GONE);
        mWinSP10Calibr.setVisibility(View.GONE);
        mWinSP10BandSet.setVisibility(View.GONE);
        mWinSP10VolumeDosing.setVisibility(View.GONE);
        mWinSP10DosingMode.setVisibility(View.GONE);
        mWinSP10ForseMode.setVisibility(View.GONE);
        mWinSP10PumpType.setVisibility(View.GONE);
        mWinSP10SetPassAdj.setVisibility(View.GONE);
        mWinSP10SetPassService.setVisibility(View.GONE);
        mWinSP10LogAlarm.setVisibility(View.GONE);
        mWinSP10SetPerifery.setVisibility(View.GONE);
        mWinSP10SetPeriferyIn.setVisibility(View.GONE);
        mWinSP10SetPeriferyOut.setVisibility(View.GONE);
        mWinWashCycle.setVisibility(View.GONE);
        mWinSP10WashingDuration.setVisibility(View.GONE);
        mWinSP10IonSet.setVisibility(View.GONE);
        mWinSP10ViewParam.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);


        // Запрещаем работу с элементами
        mWinSP10Work.setEnable(false);
        // Disabling every window, not only the previous one, leaves exactly one enabled window
        // after the refresh, or none for an unknown id.
        mWinSP10ESC.setEnable(false);
        mWinSP10Setting.setEnable(false);
        mWinSP10Service.setEnable(false);
        mWinSP10FiltDoliv.setEnable(false);
        mWinSP10StatLog.setEnable(false);
        mWinSP10Stat24Param_pH.setEnable(false);
        mWinSP10Stat24Param_T.setEnable(false);
        mWinSP10StatParam_pH.setEnable(false);
        mWinSP10StatParam_T.setEnable(false);
        mWinSP10StatDosing_pH.setEnable(false);
        mWinSP10Calibr.setEnable(false);
        mWinSP10BandSet.setEnable(false);
        mWinSP10VolumeDosing.setEnable(false);
        mWinSP10DosingMode.setEnable(false);
        mWinSP10ForseMode.setEnable(false);
        mWinSP10PumpType.setEnable(false);
        mWinSP10SetPassAdj.setEnable(false);
        mWinSP10SetPassService.setEnable(false);
        mWinSP10LogAlarm.setEnable(false);
        mWinSP10SetPerifery.setEnable(false);
        mWinSP10SetPeriferyIn.setEnable(false);
        mWinSP10SetPeriferyOut.setEnable(false);
        mWinWashCycle.setEnable(false);
        mWinSP10WashingDuration.setEnable(false);
        mWinSP10IonSet.setEnable(false);
        mWinSP10ViewParam.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);



        // Same id-to-window mapping as btnBackPress, onResume, onPause and the cbTCPClientServ
        // dispatchers; a new window needs a branch in each of them and an entry in onCreate,
        // onStop, onDestroy and onServiceConnected. Inside each branch the order is show, then
        // setCB_from_Activity, then enable.
        if (currWinMenu == MENU_WORK) {
            mWinSP10Work.setVisibility(View.VISIBLE);
            mWinSP10Work.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10Work.setEnable(true);
        } else if (currWinMenu == MENU_ESC) {
            mWinSP10ESC.setVisibility(View.VISIBLE);
            mWinSP10ESC.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10ESC.setEnable(true);
        } else if (currWinMenu == MENU_ADJ) {
            mWinSP10Setting.setVisibility(View.VISIBLE);
            mWinSP10Setting.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10Setting.setEnable(true);
        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP10Service.setVisibility(View.VISIBLE);
            mWinSP10Service.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10Service.setEnable(true);
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP10FiltDoliv.setVisibility(View.VISIBLE);
            mWinSP10FiltDoliv.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10FiltDoliv.setEnable(true);
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP10StatLog.setVisibility(View.VISIBLE);
            mWinSP10StatLog.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10StatLog.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP10Stat24Param_pH.setVisibility(View.VISIBLE);
            mWinSP10Stat24Param_pH.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10Stat24Param_pH.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP10Stat24Param_T.setVisibility(View.VISIBLE);
            mWinSP10Stat24Param_T.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10Stat24Param_T.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP10StatParam_pH.setVisibility(View.VISIBLE);
            mWinSP10StatParam_pH.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10StatParam_pH.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP10StatParam_T.setVisibility(View.VISIBLE);
            mWinSP10StatParam_T.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10StatParam_T.setEnable(true);
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP10StatDosing_pH.setVisibility(View.VISIBLE);
            mWinSP10StatDosing_pH.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10StatDosing_pH.setEnable(true);
        } else if (currWinMenu == MENU_CALIBR) {
            mWinSP10Calibr.setVisibility(View.VISIBLE);
            mWinSP10Calibr.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10Calibr.setEnable(true);
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP10BandSet.setVisibility(View.VISIBLE);
            mWinSP10BandSet.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10BandSet.setEnable(true);
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP10VolumeDosing.setVisibility(View.VISIBLE);
            mWinSP10VolumeDosing.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10VolumeDosing.setEnable(true);
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP10DosingMode.setVisibility(View.VISIBLE);
            mWinSP10DosingMode.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10DosingMode.setEnable(true);
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP10ForseMode.setVisibility(View.VISIBLE);
            mWinSP10ForseMode.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10ForseMode.setEnable(true);
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP10PumpType.setVisibility(View.VISIBLE);
            mWinSP10PumpType.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10PumpType.setEnable(true);
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP10SetPassAdj.setVisibility(View.VISIBLE);
            mWinSP10SetPassAdj.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10SetPassAdj.setEnable(true);
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP10SetPassService.setVisibility(View.VISIBLE);
            mWinSP10SetPassService.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10SetPassService.setEnable(true);
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP10LogAlarm.setVisibility(View.VISIBLE);
            mWinSP10LogAlarm.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10LogAlarm.setEnable(true);
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP10SetPerifery.setVisibility(View.VISIBLE);
            mWinSP10SetPerifery.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10SetPerifery.setEnable(true);
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP10SetPeriferyIn.setVisibility(View.VISIBLE);
            mWinSP10SetPeriferyIn.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10SetPeriferyIn.setEnable(true);
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP10SetPeriferyOut.setVisibility(View.VISIBLE);
            mWinSP10SetPeriferyOut.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10SetPeriferyOut.setEnable(true);
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinWashCycle.setEnable(true);
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSP10WashingDuration.setVisibility(View.VISIBLE);
            mWinSP10WashingDuration.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10WashingDuration.setEnable(true);
        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP10IonSet.setVisibility(View.VISIBLE);
            mWinSP10IonSet.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10IonSet.setEnable(true);
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP10ViewParam.setVisibility(View.VISIBLE);
            mWinSP10ViewParam.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinSP10ViewParam.setEnable(true);
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.setVisibility(View.VISIBLE);
            mWinRemoteControl.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinRemoteControl.setEnable(true);
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.setVisibility(View.VISIBLE);
            mWinNotification.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinNotification.setEnable(true);
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.setVisibility(View.VISIBLE);
            mWinDetAlSens_pH.setCB_from_Activity();       // содаем для экрана GlobalParam
            mWinDetAlSens_pH.setEnable(true);
        }
    }

    // нажата кнопка возврата back
    @Override
    public void onBackPressed() {
        // System back key path. super.onBackPressed is never called, so the key never closes the
        // activity by itself; it stores today's date on the current pool and then runs
        // btnBackPress, which leaves only from the ESC window. Any exception, including one from
        // the pool lookup, is swallowed and skips the navigation.
        try {
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
            btnBackPress();
        } catch (Exception ex) {
        }
    }



    // определяет положение картинки
    private synchronized void IconConnectStateDisp(int m)
    {
        // Draws the link state in the header icon: 0 sets the anim_connect drawable and starts it,
        // 1 sets connecting, 2 sets is_connect, and any other code changes nothing. It is reached
        // through handler_message, so it runs on the main thread; the synchronized modifier locks
        // on the activity instance.
        if (m == 0) {
            ImageView IV_SP10Work_StateConnect = findViewById(R.id.IV_SP10Work_StateConnect);
            IV_SP10Work_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The background is cast to AnimationDrawable, so anim_connect must inflate to an
            // animation drawable; it is kept in mAnimation and started at once.
            mAnimation = (AnimationDrawable) IV_SP10Work_StateConnect.getBackground();
            mAnimation.start();
        }
        else if (m == 1) {
            // States 1 and 2 replace the background with static drawables, which also removes the
            // running animation from the view.
            ImageView IV_SP10Work_StateConnect = findViewById(R.id.IV_SP10Work_StateConnect);
            IV_SP10Work_StateConnect.setBackgroundResource(R.drawable.connecting);
        }
        else if (m == 2) {
            ImageView IV_SP10Work_StateConnect = findViewById(R.id.IV_SP10Work_StateConnect);
            IV_SP10Work_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }

    /**
     * Joins two bytes as an unsigned 16-bit big-endian value. Masking with 0xff drops sign
     * extension, so (byte)0xFF counts as 255 and not -1. Example: h = 0x12, l = 0x34 gives 0x1234
     * = 4660; h = (byte)0xFF, l = (byte)0x80 gives 0xFF80 = 65408.
     */
    private int ConvByteToInt(byte h, byte l) {
        int h_int, l_int;
        h_int = (int)h & 0xff;
        l_int = (int)l & 0xff;
        // The char cast keeps the low 16 bits and makes the value non-negative, 0 to 65535, before
        // it widens back to int.
        return (char)(h_int<<8 | l_int);
    }

    private String ConvByteToStr(byte b) {
        String str;
        // Values 0 to 9 get a leading zero so they print in two digits: 7 gives 07 and 12 gives
        // 12.
        if (b < 10)
            str = "0" + Integer.toString(b);
        else
            str = Integer.toString(b);
        return str;
    }



    /**
     * On each resume, binds to the service unless mIsBounding is already set, then lets the
     * current window alone resume; hidden windows get no m_onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!mIsBounding)
            doBindService();

        // Only the window for currWinMenu is told; an unknown id resumes none.
        if (currWinMenu == MENU_WORK) {
            mWinSP10Work.m_onResume();
        } else if (currWinMenu == MENU_ESC) {
            mWinSP10ESC.m_onResume();
        } else if (currWinMenu == MENU_ADJ) {
            mWinSP10Setting.m_onResume();
        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP10Service.m_onResume();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP10FiltDoliv.m_onResume();
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP10StatLog.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP10Stat24Param_pH.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP10Stat24Param_T.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP10StatParam_pH.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP10StatParam_T.m_onResume();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP10StatDosing_pH.m_onResume();
        } else if (currWinMenu == MENU_CALIBR) {
            mWinSP10Calibr.m_onResume();
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP10BandSet.m_onResume();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP10VolumeDosing.m_onResume();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP10DosingMode.m_onResume();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP10ForseMode.m_onResume();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP10PumpType.m_onResume();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP10SetPassAdj.m_onResume();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP10SetPassService.m_onResume();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP10LogAlarm.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP10SetPerifery.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP10SetPeriferyIn.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP10SetPeriferyOut.m_onResume();
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.m_onResume();
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSP10WashingDuration.m_onResume();
        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP10IonSet.m_onResume();
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP10ViewParam.m_onResume();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onResume();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onResume();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.m_onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears mIsBounding without unbinding, so the next onResume calls doBindService again.
        mIsBounding = false;

        // Pause reaches only the current window, mirroring onResume; a window switched away from
        // while paused never gets a matching resume.
        if (currWinMenu == MENU_WORK) {
            mWinSP10Work.m_onPause();
        } else if (currWinMenu == MENU_ESC) {
            mWinSP10ESC.m_onPause();
        } else if (currWinMenu == MENU_ADJ) {
            mWinSP10Setting.m_onPause();
        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP10Service.m_onPause();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP10FiltDoliv.m_onPause();
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP10StatLog.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP10Stat24Param_pH.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP10Stat24Param_T.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP10StatParam_pH.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP10StatParam_T.m_onPause();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP10StatDosing_pH.m_onPause();
        } else if (currWinMenu == MENU_CALIBR) {
            mWinSP10Calibr.m_onPause();
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP10BandSet.m_onPause();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP10VolumeDosing.m_onPause();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP10DosingMode.m_onPause();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP10ForseMode.m_onPause();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP10PumpType.m_onPause();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP10SetPassAdj.m_onPause();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP10SetPassService.m_onPause();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP10LogAlarm.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP10SetPerifery.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP10SetPeriferyIn.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP10SetPeriferyOut.m_onPause();
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.m_onPause();
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSP10WashingDuration.m_onPause();
        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP10IonSet.m_onPause();
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP10ViewParam.m_onPause();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onPause();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onPause();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.m_onPause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unlike pause and resume, stop goes to all thirty windows, whichever one is shown.
        mWinSP10Work.m_onStop();
        mWinSP10ESC.m_onStop();
        mWinSP10Setting.m_onStop();
        mWinSP10Service.m_onStop();
        mWinSP10FiltDoliv.m_onStop();
        mWinSP10StatLog.m_onStop();
        mWinSP10Stat24Param_pH.m_onStop();
        mWinSP10Stat24Param_T.m_onStop();
        mWinSP10StatParam_pH.m_onStop();
        mWinSP10StatParam_T.m_onStop();
        mWinSP10StatDosing_pH.m_onStop();
        mWinSP10Calibr.m_onStop();
        mWinSP10BandSet.m_onStop();
        mWinSP10VolumeDosing.m_onStop();
        mWinSP10DosingMode.m_onStop();
        mWinSP10ForseMode.m_onStop();
        mWinSP10PumpType.m_onStop();
        mWinSP10SetPassAdj.m_onStop();
        mWinSP10SetPassService.m_onStop();
        mWinSP10LogAlarm.m_onStop();
        mWinSP10SetPerifery.m_onStop();
        mWinSP10SetPeriferyIn.m_onStop();
        mWinSP10SetPeriferyOut.m_onStop();
        mWinWashCycle.m_onStop();
        mWinSP10WashingDuration.m_onStop();
        mWinSP10IonSet.m_onStop();
        mWinSP10ViewParam.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown order: stop the Timer so UpdateTimeTask is no longer scheduled, drop tick
        // messages already queued in handler_tim so TimerTick does not run afterwards, unbind the
        // service, and only then destroy every window.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);

        // If btnBackPress already unbound from the ESC window, mIsBound is false and this call
        // does nothing.
        doUnbindService();

        // Every window gets m_onDestroy, not only the current one.
        mWinSP10Work.m_onDestroy();
        mWinSP10ESC.m_onDestroy();
        mWinSP10Setting.m_onDestroy();
        mWinSP10Service.m_onDestroy();
        mWinSP10FiltDoliv.m_onDestroy();
        mWinSP10StatLog.m_onDestroy();
        mWinSP10Stat24Param_pH.m_onDestroy();
        mWinSP10Stat24Param_T.m_onDestroy();
        mWinSP10StatParam_pH.m_onDestroy();
        mWinSP10StatParam_T.m_onDestroy();
        mWinSP10StatDosing_pH.m_onDestroy();
        mWinSP10Calibr.m_onDestroy();
        mWinSP10BandSet.m_onDestroy();
        mWinSP10VolumeDosing.m_onDestroy();
        mWinSP10DosingMode.m_onDestroy();
        mWinSP10ForseMode.m_onDestroy();
        mWinSP10PumpType.m_onDestroy();
        mWinSP10SetPassAdj.m_onDestroy();
        mWinSP10SetPassService.m_onDestroy();
        mWinSP10LogAlarm.m_onDestroy();
        mWinSP10SetPerifery.m_onDestroy();
        mWinSP10SetPeriferyIn.m_onDestroy();
        mWinSP10SetPeriferyOut.m_onDestroy();
        mWinWashCycle.m_onDestroy();
        mWinSP10WashingDuration.m_onDestroy();
        mWinSP10IonSet.m_onDestroy();
        mWinSP10ViewParam.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();

    }



    // вызывается таймером
    // Не переписывать поле LL_SP10_List - оно СТРОГО на всех окнах!!!!
    private void TimerTick() {
        // Runs on the main thread about every 100 ms. It makes LL_SP10_List visible only while a
        // bound service reports isConnected; when unbound or disconnected it does nothing, and it
        // never hides the container.
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {       // есть связь, все делаем как обычно
                LL_SP10_List.setVisibility(View.VISIBLE);   // отправка кадров разрешена
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts an empty message, moving the work onto the main
     * thread where views may be touched.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }


    // обрабатывает поступающие сообщения
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {

        // Обработка принятых кадров
        public void cb_SendToParse(final String in_m, final  int len_wait) {
            // Dispatcher handed to the service in onServiceConnected. Each callback checks
            // currWinMenu and calls the matching method on that one window, so only the visible
            // window parses frames, finishes exchanges, answers link checks and builds outgoing
            // frames; with an unknown id every call is a no-op. Here the received text in_m and
            // len_wait are passed on unchanged.
            if (currWinMenu == MENU_WORK) {
                mWinSP10Work.m_SendToParse(in_m, len_wait);       // работа
            } else if (currWinMenu == MENU_ESC) {
                mWinSP10ESC.m_SendToParse(in_m, len_wait);       // ESC
            } else if (currWinMenu == MENU_ADJ) {
                mWinSP10Setting.m_SendToParse(in_m, len_wait);       // Установки
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP10Service.m_SendToParse(in_m, len_wait);       // Сервис
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP10FiltDoliv.m_SendToParse(in_m, len_wait);       // Процент фильтрации в доливе
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP10StatLog.m_SendToParse(in_m, len_wait);       // журнал активности
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP10Stat24Param_pH.m_SendToParse(in_m, len_wait);       // 24 pH параметр
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP10Stat24Param_T.m_SendToParse(in_m, len_wait);       // 24 Температурный параметр
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP10StatParam_pH.m_SendToParse(in_m, len_wait);       // pH параметр
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP10StatParam_T.m_SendToParse(in_m, len_wait);       // Температурный параметр
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP10StatDosing_pH.m_SendToParse(in_m, len_wait);       // расходомер pH
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP10Calibr.m_SendToParse(in_m, len_wait);       // Калибровка
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP10BandSet.m_SendToParse(in_m, len_wait);       // Границы pH
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP10VolumeDosing.m_SendToParse(in_m, len_wait);       // Объем дозирования pH
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP10DosingMode.m_SendToParse(in_m, len_wait);       // Режим дозирования
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP10ForseMode.m_SendToParse(in_m, len_wait);       // Режим Форсаж
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP10PumpType.m_SendToParse(in_m, len_wait);       // Тип дозировочного насоса
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP10SetPassAdj.m_SendToParse(in_m, len_wait);       // Пароль АДЪУСТ
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP10SetPassService.m_SendToParse(in_m, len_wait);       // Пароль СЕРВИС
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP10LogAlarm.m_SendToParse(in_m, len_wait);       // Лог всех событий
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP10SetPerifery.m_SendToParse(in_m, len_wait);       // Настройка периферии
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP10SetPeriferyIn.m_SendToParse(in_m, len_wait);       // Настройка периферии Вход
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP10SetPeriferyOut.m_SendToParse(in_m, len_wait);       // Настройка периферии Выход
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendToParse(in_m, len_wait);       // Настройка цикла промывки
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP10WashingDuration.m_SendToParse(in_m, len_wait);       // Длительность промывки
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP10IonSet.m_SendToParse(in_m, len_wait);       // Установка Ионизатор
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP10ViewParam.m_SendToParse(in_m, len_wait);       // Просмотр параметров станции
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendToParse(in_m, len_wait);       // Окно Дистанционное управление
            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendToParse(in_m, len_wait);       // Окно Нотификация
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendToParse(in_m, len_wait);       // Окно Детализация состояния датчика pH
            }
        }

        // Завершение обмена
        public void cb_Finish() {
            // Exchange-finished signal, routed to the current window's m_Finish with the same id
            // mapping as cb_SendToParse.
            if (currWinMenu == MENU_WORK) {
                mWinSP10Work.m_Finish();       // Работа
            } else if (currWinMenu == MENU_ESC) {
                mWinSP10ESC.m_Finish();       // АДЖ
            } else if (currWinMenu == MENU_ADJ) {
                mWinSP10Setting.m_Finish();       // Установки
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP10Service.m_Finish();       // Сервис
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP10FiltDoliv.m_Finish();       // Процент фильтрации в доливе
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP10StatLog.m_Finish();       // журнал активности
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP10Stat24Param_pH.m_Finish();       // 24 pH параметр
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP10Stat24Param_T.m_Finish();       // 24 Температурный параметр
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP10StatParam_pH.m_Finish();       // pH параметр
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP10StatParam_T.m_Finish();       // Температурный параметр
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP10StatDosing_pH.m_Finish();       // расходомер pH
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP10Calibr.m_Finish();       // Калибровка
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP10BandSet.m_Finish();       // Границы pH
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP10VolumeDosing.m_Finish();       // Объем дозирования pH
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP10DosingMode.m_Finish();       // Режим дозирования
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP10ForseMode.m_Finish();       // Режим Форсаж
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP10PumpType.m_Finish();       // Тип дозировочного насоса
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP10SetPassAdj.m_Finish();       // Пароль АДЪУСТ
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP10SetPassService.m_Finish();       // Пароль СЕРВИС
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP10LogAlarm.m_Finish();       // Лог всех событий
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP10SetPerifery.m_Finish();       // Настройка периферии
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP10SetPeriferyIn.m_Finish();       // Настройка периферии Вход
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP10SetPeriferyOut.m_Finish();       // Настройка периферии Выход
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_Finish();       // Настройка цикла промывки
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP10WashingDuration.m_Finish();       // Длительность промывки
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP10IonSet.m_Finish();       // Установка Ионизатор
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP10ViewParam.m_Finish();       // Просмотр параметров станции
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_Finish();       // Окно Дистанционное управление
            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_Finish();       // Окно Нотификация
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_Finish();       // Окно Детализация состояния датчика pH
            }
        }


        // Сигнал для индикатора
        public void cb_IconState(int m) {
            // Only posts the code as msg.what on handler_message, so IconConnectStateDisp changes
            // the icon on the main thread whichever thread the service calls from.
            handler_message.sendEmptyMessage(m);
        }

        // Проверка связи
        public void cb_IsConn() {
            // Link check goes to the current window's m_IsConn.
            if (currWinMenu == MENU_WORK) {
                mWinSP10Work.m_IsConn();       // Работа
            } else if (currWinMenu == MENU_ESC) {
                mWinSP10ESC.m_IsConn();       // АДЖ
            } else if (currWinMenu == MENU_ADJ) {
                mWinSP10Setting.m_IsConn();       // Установки
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP10Service.m_IsConn();       // Сервис
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP10FiltDoliv.m_IsConn();       // Процент фильтрации в доливе
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP10StatLog.m_IsConn();       // журнал активности
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP10Stat24Param_pH.m_IsConn();       // 24 pH параметр
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP10Stat24Param_T.m_IsConn();       // 24 Температурный параметр
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP10StatParam_pH.m_IsConn();       // pH параметр
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP10StatParam_T.m_IsConn();       // Температурный параметр
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP10StatDosing_pH.m_IsConn();       // расходомер pH
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP10Calibr.m_IsConn();       // Калибровка
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP10BandSet.m_IsConn();       // Границы pH
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP10VolumeDosing.m_IsConn();       // Объем дозирования pH
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP10DosingMode.m_IsConn();       // Режим Дозирования
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP10ForseMode.m_IsConn();       // Режим Форсаж
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP10PumpType.m_IsConn();       // Тип дозировочного насоса
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP10SetPassAdj.m_IsConn();       // Пароль АДЪУСТ
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP10SetPassService.m_IsConn();       // Пароль СЕРВИС
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP10LogAlarm.m_IsConn();       // Лог всех событий
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP10SetPerifery.m_IsConn();       // Настройка периферии
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP10SetPeriferyIn.m_IsConn();       // Настройка периферии Вход
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP10SetPeriferyOut.m_IsConn();       // Настройка периферии Выход
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_IsConn();       // Настройка цикла промывки
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP10WashingDuration.m_IsConn();       // Длительность Промывки
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP10IonSet.m_IsConn();       // Установка Ионизатор
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP10ViewParam.m_IsConn();       // Просмотр параметров станции
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_IsConn();       // Окно Дистанционное управление
            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_IsConn();       // Окно Нотификация
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_IsConn();       // Окно Детализация состояния датчика pH
            }
        }

        // Создание кадра
        public void cb_SendMainFrame() {
            // The current window builds the next outgoing frame through m_SendMainFrame; a switch
            // through cbSetWinShared therefore changes which window is asked from the next call
            // on.
            if (currWinMenu == MENU_WORK) {
                mWinSP10Work.m_SendMainFrame();       // Работа
            } else if (currWinMenu == MENU_ESC) {
                mWinSP10ESC.m_SendMainFrame();       // АДЖ
            } else if (currWinMenu == MENU_ADJ) {
                mWinSP10Setting.m_SendMainFrame();       // Установки
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP10Service.m_SendMainFrame();       // Сервис
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP10FiltDoliv.m_SendMainFrame();       // Процент фильтрации в доливе
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP10StatLog.m_SendMainFrame();       // журнал активности
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP10Stat24Param_pH.m_SendMainFrame();       // 24 pH параметр
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP10Stat24Param_T.m_SendMainFrame();       // 24 Температурный параметр
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP10StatParam_pH.m_SendMainFrame();       // pH параметр
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP10StatParam_T.m_SendMainFrame();       // Температурный параметр
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP10StatDosing_pH.m_SendMainFrame();       // расходомер pH
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP10Calibr.m_SendMainFrame();       // Калибровка
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP10BandSet.m_SendMainFrame();       // Границы pH
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP10VolumeDosing.m_SendMainFrame();       // Объем дозирования pH
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP10DosingMode.m_SendMainFrame();       // Режим Дозирования
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP10ForseMode.m_SendMainFrame();       // Режим Форсаж
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP10PumpType.m_SendMainFrame();       // Тип дозировочного насоса
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP10SetPassAdj.m_SendMainFrame();       // Пароль АДЪУСТ
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP10SetPassService.m_SendMainFrame();       // Пароль СЕРВИС
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP10LogAlarm.m_SendMainFrame();       // Лог всех событий
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP10SetPerifery.m_SendMainFrame();       // Настройка периферии
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP10SetPeriferyIn.m_SendMainFrame();       // Настройка периферии Вход
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP10SetPeriferyOut.m_SendMainFrame();       // Настройка периферии Выход
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendMainFrame();       // Настройка цикла промывки
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP10WashingDuration.m_SendMainFrame();       // Длительность Промывки
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP10IonSet.m_SendMainFrame();       // Установка Ионизатор
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP10ViewParam.m_SendMainFrame();       // Просмотр параметров станции
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendMainFrame();       // Окно Дистанционное управление
            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendMainFrame();       // Окно Нотификация
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendMainFrame();       // Окно Детализация состояния датчика pH
            }
        }


    };


    /**
     * Receives the result of bindService in doBindService and links the service, the dispatcher
     * and all windows together.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            // The cast to TCPClientService.LocalBinder requires the service to run in this process
            // and return that binder type.
            mTCPClientService = ((TCPClientService.LocalBinder)iservice).getService();

            // Передаем сервису обработчик событий
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);

            // Передаем mTCPClientService на окна
            mWinSP10Work.setTCPClientService(mTCPClientService);
            // Every window gets the same service reference, not just the current one, so a later
            // window switch needs no new hand-over. The dispatcher is registered and the windows
            // are given the service before OpenTCPClient, so events from the opened connection
            // find both in place.
            mWinSP10ESC.setTCPClientService(mTCPClientService);
            mWinSP10Setting.setTCPClientService(mTCPClientService);
            mWinSP10Service.setTCPClientService(mTCPClientService);
            mWinSP10FiltDoliv.setTCPClientService(mTCPClientService);
            mWinSP10StatLog.setTCPClientService(mTCPClientService);
            mWinSP10Stat24Param_pH.setTCPClientService(mTCPClientService);
            mWinSP10Stat24Param_T.setTCPClientService(mTCPClientService);
            mWinSP10StatParam_pH.setTCPClientService(mTCPClientService);
            mWinSP10StatParam_T.setTCPClientService(mTCPClientService);
            mWinSP10StatDosing_pH.setTCPClientService(mTCPClientService);
            mWinSP10Calibr.setTCPClientService(mTCPClientService);
            mWinSP10BandSet.setTCPClientService(mTCPClientService);
            mWinSP10VolumeDosing.setTCPClientService(mTCPClientService);
            mWinSP10DosingMode.setTCPClientService(mTCPClientService);
            mWinSP10ForseMode.setTCPClientService(mTCPClientService);
            mWinSP10PumpType.setTCPClientService(mTCPClientService);
            mWinSP10SetPassAdj.setTCPClientService(mTCPClientService);
            mWinSP10SetPassService.setTCPClientService(mTCPClientService);
            mWinSP10LogAlarm.setTCPClientService(mTCPClientService);
            mWinSP10SetPerifery.setTCPClientService(mTCPClientService);
            mWinSP10SetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinSP10SetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinWashCycle.setTCPClientService(mTCPClientService);
            mWinSP10WashingDuration.setTCPClientService(mTCPClientService);
            mWinSP10IonSet.setTCPClientService(mTCPClientService);
            mWinSP10ViewParam.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);
            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);

            // The connection is opened on each connect event, that is after every successful bind.
            if (mTCPClientService != null) {
                mTCPClientService.OpenTCPClient();
            }

            // Marks the binding as live so onResume does not bind again until onPause or a
            // disconnect clears the flag.
            mIsBounding = true;

            Log.v(TAG, "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        public void onServiceDisconnected(ComponentName className) {
            // Dropping the reference turns every null-checked service call in this class into a
            // no-op, and clearing mIsBounding lets the next onResume bind again.
            mTCPClientService = null;
            mIsBounding = false;

            Log.v(TAG, "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };


    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the result arrives later in
     * onServiceConnected, so mTCPClientService is still null when this method returns.
     */
    void doBindService() {
        bindService(new Intent(this,TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // mIsBound is set at once, before the connection is confirmed, and marks that
        // unbindService is due.
        mIsBound = true;
    }

    /**
     * Closes the TCP client if a service is attached, then unbinds; the mIsBound guard makes a
     * second call a no-op.
     */
    void doUnbindService() {
        if (mIsBound) {
            if(mTCPClientService != null) {
                mTCPClientService.CloseTCPClient();
            }

            // Detach our existing connection.
            unbindService(mServiceConnection);
            // Cleared so a repeat call, such as btnBackPress from ESC followed by onDestroy, skips
            // unbindService.
            mIsBound = false;
        }
    }



}
