/*
 * Runs the pool-controller screens for the junior device inside one activity. All 34 screen views
 * are created once, stacked in a single LinearLayout, and shown or hidden by the integer
 * currWinMenu. setVisibilityControl hides every screen and then shows and enables only the one
 * currWinMenu selects. The activity binds to TCPClientService and hands that service to every
 * screen. It then sends each service callback (received data, finish, connection, main frame) only
 * to the screen currWinMenu selects. Screens ask for navigation through per-screen callback
 * objects that all end in cbSetWinShared, and btnBackPress walks a fixed child-to-parent map. A
 * 100 ms Timer posts ticks to a main-thread Handler.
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
 * Owns the navigation state and the service binding; the screen views it hosts hold no link to
 * each other and reach one another only by passing a menu number back to this activity.
 */
public class ActivityJuniorMain extends AppCompatActivity{
    /**
     * Log tag used by the two ServiceConnection callbacks when the service connects or
     * disconnects.
     */
    public final String                     TAG = "ActivityJuniorMain";

    /**
     * Menu numbers used as keys in every if-else dispatch chain below; each must differ from all
     * others, because the first branch whose constant equals currWinMenu wins and later branches
     * with the same value would never run.
     */
    public static final int MENU_WORK 			    = 0;    // Раздел работа, которое является первым
    public static final int MENU_ESC 				= 1;    // Главное меню
    public static final int MENU_ADJ	    		    = 2;    // Меню настроек
    public static final int MENU_SERVICE 			= 3;    // Сервисное меню
    public static final int MENU_CALIBR   			= 4;
    public static final int MENU_BAND_SET   		    = 5;
    public static final int MENU_VOLUME_DOSING	    = 6;
    public static final int MENU_DOSING_MODE   		= 7;
    public static final int MENU_ASSIGN_PUMP        = 8;
    public static final int MENU_FORSE_MODE         = 9;
    /**
     * MENU_DOSING_INFO and MENU_WASHING_DURATION have no screen or branch in this activity, so if
     * currWinMenu takes one of these values, setVisibilityControl hides every screen and shows
     * none, and btnBackPress does nothing.
     */
    public static final int MENU_DOSING_INFO        = 11;
    public static final int MENU_WASHING_DURATION   = 10;
    public static final int MENU_ALARMS_LOG         = 12;
    /**
     * 28 has no screen or dispatch branch here; onCreate only copies it into GlobalParam, and if
     * currWinMenu takes this value, no screen is visible and Back does nothing.
     */
    public static final int MENU_WASH_CYCLE         = 28;
    public static final int MENU_SET_DOS_PUMP_TYPE  = 32;
    public static final int MENU_SET_PASS_ADJ       = 13;
    public static final int MENU_SET_PASS_SERVICE   = 14;
    public static final int MENU_SET_PERIFERY       = 29;
    public static final int MENU_SET_PERIFERY_IN    = 30;
    public static final int MENU_SET_PERIFERY_OUT   = 31;
    public static final int MENU_REMOTE_CONTROL     = 26;
    /**
     * The values 40 to 43 sit apart from the 0 to 32 range; only equality comparisons use them, so
     * the gap has no effect on dispatch.
     */
    public static final int MENU_NOTIFICATION       = 40;
    public static final int MENU_DET_AL_SENS_PH     = 41;
    public static final int MENU_DET_AL_SENS_CL     = 42;
    public static final int MENU_DET_AL_SENS_RX     = 43;

    /**
     * MENU_FILT_DOLIV and MENU_STAT_LOG are both children of MENU_ADJ in btnBackPress, so Back
     * from either returns to the settings screen.
     */
    public static final int MENU_FILT_DOLIV         = 27;
    public static final int MENU_STAT_LOG           = 15;

    /**
     * The ten statistics menus 16 to 25 all return to MENU_STAT_LOG on Back, which returns to
     * MENU_ADJ, which returns to MENU_ESC.
     */
    public static final int	MENU_STAT_DOSING_PH    	= 16;
    public static final int	MENU_STAT_DOSING_CL    	= 17;
    public static final int	MENU_STAT_PARAM_PH    	= 18;
    public static final int	MENU_STAT_PARAM_CL    	= 19;
    public static final int	MENU_STAT_PARAM_RX    	= 20;
    public static final int	MENU_STAT_PARAM_T    	= 21;
    public static final int	MENU_STAT_24_PARAM_PH   = 22;
    public static final int	MENU_STAT_24_PARAM_CL   = 23;
    public static final int	MENU_STAT_24_PARAM_RX   = 24;
    public static final int	MENU_STAT_24_PARAM_T    = 25;

    /**
     * The single navigation state. Written only by onCreate, cbSetWinShared and btnBackPress, and
     * read by setVisibilityControl, the lifecycle forwarders and every service callback to pick
     * the one screen that receives the call.
     */
    private int                       currWinMenu;
    /**
     * Holds the drawable started by IconConnectStateDisp for state 0; it is replaced each time
     * state 0 arrives, and nothing here stops it, because other states only replace the ImageView
     * background.
     */
    AnimationDrawable mAnimation;

    /**
     * Container for all screen views; it is assigned in onCreate after the screens are built and
     * before TimerTick can run, because TimerTick dereferences it.
     */
    private LinearLayout LL_Junior_List;

    /**
     * Each screen is one long-lived view instance; switching screens only changes visibility and
     * enable state, so fields inside a screen keep their values across navigation until onDestroy.
     */
    private WinJuniorWork           mWinJuniorWork;
    private WinJuniorESC            mWinJuniorESC;
    private WinJuniorSetting        mWinJuniorSetting;
    private WinJuniorService        mWinJuniorService;
    private WinJuniorFiltDoliv      mWinJuniorFiltDoliv;
    private WinJuniorStatLog        mWinJuniorStatLog;

    /**
     * Four 24-hour statistics screens (Rx, Cl, pH, temperature), reached from MENU_STAT_LOG and
     * returning there on Back.
     */
    private WinStat24Param_Rx       mWinJuniorStat24Param_Rx;
    private WinStat24Param_Cl       mWinJuniorStat24Param_Cl;
    private WinStat24Param_pH       mWinJuniorStat24Param_pH;
    private WinStat24Param_T        mWinJuniorStat24Param_T;

    /**
     * Four current-parameter screens, also children of MENU_STAT_LOG in btnBackPress.
     */
    private WinStatParam_Rx         mWinJuniorStatParam_Rx;
    private WinStatParam_Cl         mWinJuniorStatParam_Cl;
    private WinStatParam_pH         mWinJuniorStatParam_pH;
    private WinStatParam_T          mWinJuniorStatParam_T;

    /**
     * Dosing statistics screens for Cl and pH, children of MENU_STAT_LOG.
     */
    private WinStatDosing_Cl        mWinJuniorStatDosing_Cl;
    private WinStatDosing_pH        mWinJuniorStatDosing_pH;

    /**
     * Screens from here to mWinJuniorSetPerifery are children of MENU_SERVICE in btnBackPress,
     * except that the two periphery sub-screens below return to MENU_SET_PERIFERY.
     */
    private WinJuniorCalibr         mWinJuniorCalibr;
    private WinJuniorBandSet        mWinJuniorBandSet;
    private WinJuniorVolumeDosing   mWinJuniorVolumeDosing;
    private WinJuniorDosingMode     mWinJuniorDosingMode;
    private WinJuniorAssignPump     mWinJuniorAssignPump;
    private WinJuniorForseMode      mWinJuniorForseMode;
    private WinJuniorPumpType       mWinJuniorPumpType;
    /**
     * The two password screens return to MENU_SERVICE on Back; their menu numbers are also copied
     * into GlobalParam so screen classes can name them.
     */
    private WinSetPassAdj           mWinJuniorSetPassAdj;
    private WinSetPassService       mWinJuniorSetPassService;
    private WinJuniorLogAlarm       mWinJuniorLogAlarm;
    private WinJuniorSetPerifery    mWinJuniorSetPerifery;
    private WinJuniorSetPeriferyIn  mWinJuniorSetPeriferyIn;
    private WinJuniorSetPeriferyOut mWinJuniorSetPeriferyOut;
    /**
     * mWinRemoteControl returns to MENU_SERVICE on Back, and mWinNotification returns to
     * mWinRemoteControl's menu.
     */
    private WinRemoteControl        mWinRemoteControl;
    private WinNotification         mWinNotification;
    /**
     * Sensor-alarm detail screens for pH, Cl and Rx; Back from any of them returns to
     * MENU_DOSING_MODE rather than MENU_SERVICE.
     */
    private WinDetAlSens_pH         mWinDetAlSens_pH;
    private WinDetAlSens_Cl         mWinDetAlSens_Cl;
    private WinDetAlSens_Rx         mWinDetAlSens_Rx;

    // TCP Client
    private Handler                   handler_tim;
    /**
     * Receives the connection icon state in Message.what and applies it on the main thread through
     * IconConnectStateDisp.
     */
    private Handler                   handler_message;
    /**
     * Background timer whose task only posts to handler_tim; cancelled in onDestroy so no further
     * ticks are queued after the activity is gone.
     */
    private Timer                     timer;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; code outside the
     * connection callback checks it for null before each use.
     */
    private TCPClientService          mTCPClientService;
    /**
     * Guards doUnbindService so unbindService is called at most once per doBindService; set true
     * when binding starts and false after unbinding.
     */
    boolean                           mIsBound      = true;
    /**
     * True from onServiceConnected until onPause or onServiceDisconnected; onResume calls
     * doBindService only while it is false, so each resume after a pause binds again.
     */
    boolean                           mIsBounding   = false;

    /**
     * Builds every screen, wires navigation callbacks and starts the timer; binding to the service
     * happens later in onResume, so mTCPClientService is still null for the whole of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below, or those calls return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_main);

        // These mirror the MENU_* constants in GlobalParam so that window classes outside this
        // activity can name target menus.
        GlobalParam.MENU_STAT_DOSING_PH     = MENU_STAT_DOSING_PH;
        GlobalParam.MENU_STAT_DOSING_CL     = MENU_STAT_DOSING_CL;
        GlobalParam.MENU_STAT_PARAM_PH      = MENU_STAT_PARAM_PH;
        GlobalParam.MENU_STAT_PARAM_CL      = MENU_STAT_PARAM_CL;
        GlobalParam.MENU_STAT_PARAM_RX      = MENU_STAT_PARAM_RX;
        GlobalParam.MENU_STAT_PARAM_T       = MENU_STAT_PARAM_T;
        GlobalParam.MENU_STAT_24_PARAM_PH   = MENU_STAT_24_PARAM_PH;
        GlobalParam.MENU_STAT_24_PARAM_CL   = MENU_STAT_24_PARAM_CL;
        GlobalParam.MENU_STAT_24_PARAM_RX   = MENU_STAT_24_PARAM_RX;
        GlobalParam.MENU_STAT_24_PARAM_T    = MENU_STAT_24_PARAM_T;

        GlobalParam.MENU_SET_PASS_ADJ       = MENU_SET_PASS_ADJ;
        GlobalParam.MENU_SET_PASS_SERVICE   = MENU_SET_PASS_SERVICE;
        GlobalParam.MENU_ALARMS_LOG         = MENU_ALARMS_LOG;
        GlobalParam.MENU_WASH_CYCLE         = MENU_WASH_CYCLE;

        GlobalParam.MENU_REMOTE_CONTROL     = MENU_REMOTE_CONTROL;
        GlobalParam.MENU_NOTIFICATION       = MENU_NOTIFICATION;
        GlobalParam.MENU_DET_AL_SENS_PH     = MENU_DET_AL_SENS_PH;
        GlobalParam.MENU_DET_AL_SENS_CL     = MENU_DET_AL_SENS_CL;
        GlobalParam.MENU_DET_AL_SENS_RX     = MENU_DET_AL_SENS_RX;

        // The activity opens on the main menu, not on the work window.
        currWinMenu   = MENU_ESC;

        // Marks the junior device as current in CodeDevice before the screens are created, so any
        // screen code that reads CodeDevice.DEV_CURRENT during construction sees this value.
        CodeDevice.DEV_CURRENT  = CodeDevice.DEV_JUNIOR;

        // Вывод на титульник
        TextView TV_Junior_TopNamePool = (TextView)findViewById(R.id.TV_Junior_TopNamePool);
        TextView TV_Junior_TopTypePool = (TextView)findViewById(R.id.TV_Junior_TopTypePool);

        // Title texts come from the pool entry at GlobalParam.pool_index_curr; this index must
        // point at an existing pool when the activity starts, since the same entry is used again
        // on each Back press.
        TV_Junior_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_Junior_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        // Подгружаем окна
        /* create windows */
        mWinJuniorWork            = new WinJuniorWork(this);
        mWinJuniorESC             = new WinJuniorESC(this);
        mWinJuniorSetting         = new WinJuniorSetting(this);
        mWinJuniorService         = new WinJuniorService(this);
        mWinJuniorFiltDoliv       = new WinJuniorFiltDoliv(this);
        mWinJuniorStatLog         = new WinJuniorStatLog(this);

        mWinJuniorStat24Param_Rx  = new WinStat24Param_Rx(this);
        mWinJuniorStat24Param_Cl  = new WinStat24Param_Cl(this);
        mWinJuniorStat24Param_pH  = new WinStat24Param_pH(this);
        mWinJuniorStat24Param_T   = new WinStat24Param_T(this);

        mWinJuniorStatParam_Rx    = new WinStatParam_Rx(this);
        mWinJuniorStatParam_Cl    = new WinStatParam_Cl(this);
        mWinJuniorStatParam_pH    = new WinStatParam_pH(this);
        mWinJuniorStatParam_T     = new WinStatParam_T(this);

        mWinJuniorStatDosing_Cl   = new WinStatDosing_Cl(this);
        mWinJuniorStatDosing_pH   = new WinStatDosing_pH(this);

        mWinJuniorCalibr          = new WinJuniorCalibr(this);
        mWinJuniorBandSet         = new WinJuniorBandSet(this);
        mWinJuniorVolumeDosing    = new WinJuniorVolumeDosing(this);
        mWinJuniorDosingMode      = new WinJuniorDosingMode(this);
        mWinJuniorAssignPump      = new WinJuniorAssignPump(this);
        mWinJuniorForseMode       = new WinJuniorForseMode(this);
        mWinJuniorPumpType        = new WinJuniorPumpType(this);

        mWinJuniorSetPassAdj      = new WinSetPassAdj(this);
        mWinJuniorSetPassService  = new WinSetPassService(this);
        mWinJuniorLogAlarm        = new WinJuniorLogAlarm(this);
        mWinJuniorSetPerifery     = new WinJuniorSetPerifery(this);

        mWinJuniorSetPeriferyIn   = new WinJuniorSetPeriferyIn(this);
        mWinJuniorSetPeriferyOut  = new WinJuniorSetPeriferyOut(this);

        mWinRemoteControl         = new WinRemoteControl(this);
        mWinNotification          = new WinNotification(this);

        mWinDetAlSens_pH          = new WinDetAlSens_pH(this);
        mWinDetAlSens_Cl          = new WinDetAlSens_Cl(this);
        mWinDetAlSens_Rx          = new WinDetAlSens_Rx(this);

        // With currWinMenu already MENU_ESC, this hides and disables all screens and shows only
        // the main menu, before the screens are even added to the container.
        setVisibilityControl();

        LL_Junior_List = (LinearLayout)findViewById(R.id.LL_Junior_List);
        // Screens are added in a fixed order, but because hidden screens are GONE and take no
        // space, the visible screen always sits at the top of the list.
        LL_Junior_List.addView(mWinJuniorWork);
        LL_Junior_List.addView(mWinJuniorESC);

        LL_Junior_List.addView(mWinJuniorSetting);
        LL_Junior_List.addView(mWinJuniorService);

        LL_Junior_List.addView(mWinJuniorFiltDoliv);
        LL_Junior_List.addView(mWinJuniorStatLog);

        LL_Junior_List.addView(mWinJuniorStat24Param_Rx);
        LL_Junior_List.addView(mWinJuniorStat24Param_Cl);
        LL_Junior_List.addView(mWinJuniorStat24Param_pH);
        LL_Junior_List.addView(mWinJuniorStat24Param_T);

        LL_Junior_List.addView(mWinJuniorStatParam_Rx);
        LL_Junior_List.addView(mWinJuniorStatParam_Cl);
        LL_Junior_List.addView(mWinJuniorStatParam_pH);
        LL_Junior_List.addView(mWinJuniorStatParam_T);

        LL_Junior_List.addView(mWinJuniorStatDosing_Cl);
        LL_Junior_List.addView(mWinJuniorStatDosing_pH);

        LL_Junior_List.addView(mWinJuniorCalibr);
        LL_Junior_List.addView(mWinJuniorBandSet);
        LL_Junior_List.addView(mWinJuniorVolumeDosing);
        LL_Junior_List.addView(mWinJuniorDosingMode);
        LL_Junior_List.addView(mWinJuniorAssignPump);
        LL_Junior_List.addView(mWinJuniorForseMode);
        LL_Junior_List.addView(mWinJuniorPumpType);
        LL_Junior_List.addView(mWinJuniorSetPassAdj);
        LL_Junior_List.addView(mWinJuniorSetPassService);
        LL_Junior_List.addView(mWinJuniorLogAlarm);
        LL_Junior_List.addView(mWinJuniorSetPerifery);

        LL_Junior_List.addView(mWinJuniorSetPeriferyIn);
        LL_Junior_List.addView(mWinJuniorSetPeriferyOut);

        LL_Junior_List.addView(mWinRemoteControl);
        LL_Junior_List.addView(mWinNotification);

        LL_Junior_List.addView(mWinDetAlSens_pH);
        LL_Junior_List.addView(mWinDetAlSens_Cl);
        LL_Junior_List.addView(mWinDetAlSens_Rx);

        // The container is made visible here regardless of connection; TimerTick later sets it
        // visible again once connected and never hides it.
        LL_Junior_List.setVisibility(LinearLayout.VISIBLE);

        // Инициализация Handlers
        handler_tim = new Handler() { // Timer
            // This Handler was built on the main thread in onCreate, so TimerTick runs on the UI
            // thread even though the Timer fires on its own thread.
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        handler_message = new Handler() { // Message
            public void handleMessage(Message msg) {
                // msg.what carries the state code sent by cb_IconState; the Handler adds no
                // checks, and IconConnectStateDisp ignores codes other than 0, 1 and 2.
                IconConnectStateDisp(msg.what);
            }
        };

        // TCP Client
        timer = new Timer();
        // Ticks every 100 ms, starting immediately. The timer is cancelled in onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Если вызов из push, то запрашиваем все параметры
        Intent intent = getIntent();
        // Checking for null first keeps equals from throwing when the launching Intent carries no
        // type, which is the normal launch path.
        if (intent.getType() != null) {
            if (intent.getType().equals("ACT_INTENT")) {
                // An Intent typed ACT_INTENT marks every parameter for a fresh request, so the
                // screens show current device values instead of values cached before the push.
                GlobalParam.SetParamStateAllRCV();    // Если вызов был из Notification, то принудительно посылаем запрос на все параметры
            }
        }

        // Большая кнопка НАЗАД на главном окне
        ImageButton IB_JuniorWork__Back = (ImageButton)findViewById(R.id.IB_JuniorWork__Back);
        // The on-screen Back button and the hardware Back key (onBackPressed) run the same steps:
        // store today's date in the current pool and then navigate.
        IB_JuniorWork__Back.setOnClickListener(new View.OnClickListener() {
            // Обработка нажатия
            public void onClick(View v) {
                // Записываем дату последнего обращения в пул
                try
                {
                    Date currentDate = new Date();
                    // The pattern gives a two-digit day, a two-digit month and a four-digit year
                    // separated by dots, formatted in the device's default locale.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", java.util.Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);

                    // The last-access date is written before navigation, so it is stored on every
                    // Back press, including ones that only move between screens.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

                    // Sits inside the try, so if SetLastDate or the date formatting throws, the
                    // empty catch swallows the error and no navigation happens.
                    btnBackPress();
                }
                catch (Exception ignored) { }
            }
        });

        // Загружаем callback всех layout
        WinJuniorWorkCallback WinJuniorWorkCB = new WinJuniorWorkCallback();
        mWinJuniorWork.SetInterfaceCB(WinJuniorWorkCB);

        WinJuniorESCCallback WinJuniorESCCB = new WinJuniorESCCallback();
        mWinJuniorESC.SetInterfaceCB(WinJuniorESCCB);

        WinJuniorSettingCallback WinJuniorSettingCB = new WinJuniorSettingCallback();
        mWinJuniorSetting.SetInterfaceCB(WinJuniorSettingCB);

        WinJuniorServiceCallback WinJuniorServiceCB = new WinJuniorServiceCallback();
        mWinJuniorService.SetInterfaceCB(WinJuniorServiceCB);

        WinJuniorFiltDolivCallback WinJuniorFiltDolivCB = new WinJuniorFiltDolivCallback();
        mWinJuniorFiltDoliv.SetInterfaceCB(WinJuniorFiltDolivCB);

        WinJuniorStatLogCallback WinJuniorStatLogCB = new WinJuniorStatLogCallback();
        mWinJuniorStatLog.SetInterfaceCB(WinJuniorStatLogCB);

        WinJuniorStat24Param_RxCallback WinJuniorStat24Param_RxCB = new WinJuniorStat24Param_RxCallback();
        mWinJuniorStat24Param_Rx.SetInterfaceCB(WinJuniorStat24Param_RxCB);

        WinJuniorStat24Param_ClCallback WinJuniorStat24Param_ClCB = new WinJuniorStat24Param_ClCallback();
        mWinJuniorStat24Param_Cl.SetInterfaceCB(WinJuniorStat24Param_ClCB);

        WinJuniorStat24Param_pHCallback WinJuniorStat24Param_pHCB = new WinJuniorStat24Param_pHCallback();
        mWinJuniorStat24Param_pH.SetInterfaceCB(WinJuniorStat24Param_pHCB);

        WinJuniorStat24Param_TCallback WinJuniorStat24Param_TCB = new WinJuniorStat24Param_TCallback();
        mWinJuniorStat24Param_T.SetInterfaceCB(WinJuniorStat24Param_TCB);

        WinJuniorStatParam_RxCallback WinJuniorStatParam_RxCB = new WinJuniorStatParam_RxCallback();
        mWinJuniorStatParam_Rx.SetInterfaceCB(WinJuniorStatParam_RxCB);

        WinJuniorStatParam_ClCallback WinJuniorStatParam_ClCB = new WinJuniorStatParam_ClCallback();
        mWinJuniorStatParam_Cl.SetInterfaceCB(WinJuniorStatParam_ClCB);

        WinJuniorStatParam_pHCallback WinJuniorStatParam_pHCB = new WinJuniorStatParam_pHCallback();
        mWinJuniorStatParam_pH.SetInterfaceCB(WinJuniorStatParam_pHCB);

        WinJuniorStatParam_TCallback WinJuniorStatParam_TCB = new WinJuniorStatParam_TCallback();
        mWinJuniorStatParam_T.SetInterfaceCB(WinJuniorStatParam_TCB);

        WinJuniorStatDosing_ClCallback WinJuniorStatDosing_ClCB = new WinJuniorStatDosing_ClCallback();
        mWinJuniorStatDosing_Cl.SetInterfaceCB(WinJuniorStatDosing_ClCB);

        WinJuniorStatDosing_pHCallback WinJuniorStatDosing_pHCB = new WinJuniorStatDosing_pHCallback();
        mWinJuniorStatDosing_pH.SetInterfaceCB(WinJuniorStatDosing_pHCB);

        WinJuniorCalibrCallback WinJuniorCalibrCB = new WinJuniorCalibrCallback();
        mWinJuniorCalibr.SetInterfaceCB(WinJuniorCalibrCB);

        WinJuniorBandSetCallback WinJuniorBandSetCB = new WinJuniorBandSetCallback();
        mWinJuniorBandSet.SetInterfaceCB(WinJuniorBandSetCB);

        WinJuniorVolumeDosingCallback WinJuniorVolumeDosingCB = new WinJuniorVolumeDosingCallback();
        mWinJuniorVolumeDosing.SetInterfaceCB(WinJuniorVolumeDosingCB);

        WinJuniorDosingModeCallback WinJuniorDosingModeCB = new WinJuniorDosingModeCallback();
        mWinJuniorDosingMode.SetInterfaceCB(WinJuniorDosingModeCB);

        WinJuniorAssignPumpCallback WinJuniorAssignPumpCB = new WinJuniorAssignPumpCallback();
        mWinJuniorAssignPump.SetInterfaceCB(WinJuniorAssignPumpCB);

        WinJuniorForseModeCallback WinJuniorForseModeCB = new WinJuniorForseModeCallback();
        mWinJuniorForseMode.SetInterfaceCB(WinJuniorForseModeCB);

        WinJuniorPumpTypeCallback WinJuniorPumpTypeCB = new WinJuniorPumpTypeCallback();
        mWinJuniorPumpType.SetInterfaceCB(WinJuniorPumpTypeCB);

        WinJuniorSetPassAdjCallback WinJuniorSetPassAdjCB = new WinJuniorSetPassAdjCallback();
        mWinJuniorSetPassAdj.SetInterfaceCB(WinJuniorSetPassAdjCB);

        WinJuniorSetPassServiceCallback WinJuniorSetPassServiceCB = new WinJuniorSetPassServiceCallback();
        mWinJuniorSetPassService.SetInterfaceCB(WinJuniorSetPassServiceCB);

        WinJuniorLogAlarmCallback WinJuniorLogAlarmCB = new WinJuniorLogAlarmCallback();
        mWinJuniorLogAlarm.SetInterfaceCB(WinJuniorLogAlarmCB);

        WinJuniorSetPeriferyCallback WinJuniorSetPeriferyCB = new WinJuniorSetPeriferyCallback();
        mWinJuniorSetPerifery.SetInterfaceCB(WinJuniorSetPeriferyCB);

        WinJuniorSetPeriferyInCallback WinJuniorSetPeriferyInCB = new WinJuniorSetPeriferyInCallback();
        mWinJuniorSetPeriferyIn.SetInterfaceCB(WinJuniorSetPeriferyInCB);

        WinJuniorSetPeriferyOutCallback WinJuniorSetPeriferyOutCB = new WinJuniorSetPeriferyOutCallback();
        mWinJuniorSetPeriferyOut.SetInterfaceCB(WinJuniorSetPeriferyOutCB);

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

    /* WinJuniorWork callback */
    public class WinJuniorWorkCallback implements WinJuniorWork.InterfaceWin {
        /**
         * Runs when the work screen asks for another screen; win must be one of the MENU_* numbers
         * for a screen to appear.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorESC callback */
    public class WinJuniorESCCallback implements WinJuniorESC.InterfaceWin {
        /**
         * Called from the main menu screen, which is the usual entry point to MENU_WORK, MENU_ADJ
         * and MENU_SERVICE.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorSetting callback */
    public class WinJuniorSettingCallback implements WinJuniorSetting.InterfaceWin {
        /**
         * The settings screen uses this to open MENU_FILT_DOLIV or MENU_STAT_LOG, whose Back
         * presses return here.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorService callback */
    public class WinJuniorServiceCallback implements WinJuniorService.InterfaceWin {
        /**
         * The service screen uses this to open its child screens; Back from any of them brings
         * currWinMenu back to MENU_SERVICE.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorFiltDoliv callback */
    public class WinJuniorFiltDolivCallback implements WinJuniorFiltDoliv.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatLog callback */
    public class WinJuniorStatLogCallback implements WinJuniorStatLog.InterfaceWin {
        /**
         * The statistics log screen opens one of the ten statistics screens through this call.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStat24Param_Rx callback */
    public class WinJuniorStat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin {
        /**
         * A statistics screen may pass any menu number here; cbSetWinShared does not restrict the
         * target to the parent in btnBackPress.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStat24Param_Cl callback */
    public class WinJuniorStat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStat24Param_pH callback */
    public class WinJuniorStat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStat24Param_T callback */
    public class WinJuniorStat24Param_TCallback implements WinStat24Param_T.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatParam_Rx callback */
    public class WinJuniorStatParam_RxCallback implements WinStatParam_Rx.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatParam_Cl callback */
    public class WinJuniorStatParam_ClCallback implements WinStatParam_Cl.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatParam_pH callback */
    public class WinJuniorStatParam_pHCallback implements WinStatParam_pH.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatParam_T callback */
    public class WinJuniorStatParam_TCallback implements WinStatParam_T.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatDosing_Cl callback */
    public class WinJuniorStatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorStatDosing_pH callback */
    public class WinJuniorStatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorCalibr callback */
    public class WinJuniorCalibrCallback implements WinJuniorCalibr.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorBandSet callback */
    public class WinJuniorBandSetCallback implements WinJuniorBandSet.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorVolumeDosing callback */
    public class WinJuniorVolumeDosingCallback implements WinJuniorVolumeDosing.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorDosingMode callback */
    public class WinJuniorDosingModeCallback implements WinJuniorDosingMode.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorAssignPump callback */
    public class WinJuniorAssignPumpCallback implements WinJuniorAssignPump.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorForseMode callback */
    public class WinJuniorForseModeCallback implements WinJuniorForseMode.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorPumpType callback */
    public class WinJuniorPumpTypeCallback implements WinJuniorPumpType.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorSetPassAdj callback */
    public class WinJuniorSetPassAdjCallback implements WinSetPassAdj.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorSetPassService callback */
    public class WinJuniorSetPassServiceCallback implements WinSetPassService.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorLogAlarm callback */
    public class WinJuniorLogAlarmCallback implements WinJuniorLogAlarm.InterfaceWin {
        /**
         * The alarm log screen forwards here like the others; its menu number is also exported
         * through GlobalParam.MENU_ALARMS_LOG.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorSetPerifery callback */
    public class WinJuniorSetPeriferyCallback implements WinJuniorSetPerifery.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorSetPeriferyIn callback */
    public class WinJuniorSetPeriferyInCallback implements WinJuniorSetPeriferyIn.InterfaceWin {
        /**
         * The periphery input screen; Back from it returns to MENU_SET_PERIFERY, not to the
         * service menu.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinJuniorSetPeriferyOut callback */
    public class WinJuniorSetPeriferyOutCallback implements WinJuniorSetPeriferyOut.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinRemoteControl callback */
    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinNotification callback */
    public class WinNotificationCallback implements WinNotification.InterfaceWin {
        /**
         * The notification screen; on Back it returns to MENU_REMOTE_CONTROL.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinDetAlSens_pH callback */
    public class WinDetAlSens_pHCallback implements WinDetAlSens_pH.InterfaceWin {
        /**
         * Detail screens for sensor alarms are reached from elsewhere, but Back from them always
         * lands on MENU_DOSING_MODE.
         */
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinDetAlSens_Cl callback */
    public class WinDetAlSens_ClCallback implements WinDetAlSens_Cl.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    /* WinDetAlSens_Rx callback */
    public class WinDetAlSens_RxCallback implements WinDetAlSens_Rx.InterfaceWin {
        public void cb_SetWin(final int win) {
            cbSetWinShared(win);
        }
    }

    // Установка окна из любого Layout
    public void cbSetWinShared(final int win) {
        if(mTCPClientService != null) {
            mTCPClientService.ResetResendControl();
        }

        currWinMenu = win;
        setVisibilityControl();
    }

    /* Back button handling */
    public void btnBackPress()
    {
        // Moves one level up a fixed tree. For example, from MENU_STAT_PARAM_PH (18) Back goes to
        // MENU_STAT_LOG (15), then MENU_ADJ (2), then MENU_ESC (1), and one more press leaves for
        // ActivityMainWin. Menu numbers without a branch do nothing.
        if(currWinMenu == MENU_ESC) {            // Нажатие в ESC
            // Closes the TCP client and unbinds before starting the next activity; currWinMenu
            // stays MENU_ESC and this activity is not finished here.
            doUnbindService();

            Intent intent = new Intent(this, ActivityMainWin.class);
            startActivity(intent);
        }
        else if(currWinMenu == MENU_WORK) {     // Из Работы -> ESC
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_ADJ) {     // Из Настройки
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SERVICE) {     // Из Сервис
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_FILT_DOLIV) {     // Из Фильтр-долив
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_LOG) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_RX) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_CL) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_PH) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_T) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_PARAM_RX) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_PARAM_CL) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_PARAM_PH) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_PARAM_T) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_DOSING_CL) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_STAT_DOSING_PH) {     // Из Стат.логов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_CALIBR) {     // Из Калибровки
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_BAND_SET) {     // Из Зоны индикации
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_VOLUME_DOSING) {     // Из Объём дозы
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_DOSING_MODE) {     // Из Режимов дозирования
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_ASSIGN_PUMP) {     // Из Насоса
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_FORSE_MODE) {     // Из Принудительного режима
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {     // Из выбора типа насоса
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SET_PASS_ADJ) {     // Из Пароля к настройкам
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SET_PASS_SERVICE) {     // Из Пароля к сервису
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_ALARMS_LOG) {     // Из Журнала ошибок
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SET_PERIFERY) {     // Из Настройки периферии
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SET_PERIFERY_IN) {     // Из Настройки входов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_SET_PERIFERY_OUT) {     // Из Настройки выходов
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_REMOTE_CONTROL) {     // Из Диспетчеризации
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_NOTIFICATION) {     // Из Уведомлений
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_PH) {     // Из Детализации ошибок сенсоров pH
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_CL) {     // Из Детализации ошибок сенсоров Cl
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_RX) {     // Из Детализации ошибок сенсоров Rx
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }

            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
    }

    // Выставляем видимость окон
    private void setVisibilityControl()
    {
        // Hiding every screen first means the caller never has to know which screen was shown
        // before.
        mWinJuniorWork.setVisibility(View.GONE);
        mWinJuniorESC.setVisibility(View.GONE);
        mWinJuniorSetting.setVisibility(View.GONE);
        mWinJuniorService.setVisibility(View.GONE);
        mWinJuniorFiltDoliv.setVisibility(View.GONE);
        mWinJuniorStatLog.setVisibility(View.GONE);
        mWinJuniorStat24Param_Rx.setVisibility(View.GONE);
        mWinJuniorStat24Param_Cl.setVisibility(View.GONE);
        mWinJuniorStat24Param_pH.setVisibility(View.GONE);
        mWinJuniorStat24Param_T.setVisibility(View.GONE);
        mWinJuniorStatParam_Rx.setVisibility(View.GONE);
        mWinJuniorStatParam_Cl.setVisibility(View.GONE);
        mWinJuniorStatParam_pH.setVisibility(View.GONE);
        mWinJuniorStatParam_T.setVisibility(View.GONE);
        mWinJuniorStatDosing_Cl.setVisibility(View.GONE);
        mWinJuniorStatDosing_pH.setVisibility(View.GONE);
        mWinJuniorCalibr.setVisibility(View.GONE);
        mWinJuniorBandSet.setVisibility(View.GONE);
        mWinJuniorVolumeDosing.setVisibility(View.GONE);
        mWinJuniorDosingMode.setVisibility(View.GONE);
        mWinJuniorAssignPump.setVisibility(View.GONE);
        mWinJuniorForseMode.setVisibility(View.GONE);
        mWinJuniorPumpType.setVisibility(View.GONE);
        mWinJuniorSetPassAdj.setVisibility(View.GONE);
        mWinJuniorSetPassService.setVisibility(View.GONE);
        mWinJuniorLogAlarm.setVisibility(View.GONE);
        mWinJuniorSetPerifery.setVisibility(View.GONE);
        mWinJuniorSetPeriferyIn.setVisibility(View.GONE);
        mWinJuniorSetPeriferyOut.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);
        mWinDetAlSens_Cl.setVisibility(View.GONE);
        mWinDetAlSens_Rx.setVisibility(View.GONE);

        // Disabling every screen after hiding them ensures a screen left in the background is
        // disabled as well as hidden.
        mWinJuniorWork.setEnable(false);
        mWinJuniorESC.setEnable(false);
        mWinJuniorSetting.setEnable(false);
        mWinJuniorService.setEnable(false);
        mWinJuniorFiltDoliv.setEnable(false);
        mWinJuniorStatLog.setEnable(false);
        mWinJuniorStat24Param_Rx.setEnable(false);
        mWinJuniorStat24Param_Cl.setEnable(false);
        mWinJuniorStat24Param_pH.setEnable(false);
        mWinJuniorStat24Param_T.setEnable(false);
        mWinJuniorStatParam_Rx.setEnable(false);
        mWinJuniorStatParam_Cl.setEnable(false);
        mWinJuniorStatParam_pH.setEnable(false);
        mWinJuniorStatParam_T.setEnable(false);
        mWinJuniorStatDosing_Cl.setEnable(false);
        mWinJuniorStatDosing_pH.setEnable(false);
        mWinJuniorCalibr.setEnable(false);
        mWinJuniorBandSet.setEnable(false);
        mWinJuniorVolumeDosing.setEnable(false);
        mWinJuniorDosingMode.setEnable(false);
        mWinJuniorAssignPump.setEnable(false);
        mWinJuniorForseMode.setEnable(false);
        mWinJuniorPumpType.setEnable(false);
        mWinJuniorSetPassAdj.setEnable(false);
        mWinJuniorSetPassService.setEnable(false);
        mWinJuniorLogAlarm.setEnable(false);
        mWinJuniorSetPerifery.setEnable(false);
        mWinJuniorSetPeriferyIn.setEnable(false);
        mWinJuniorSetPeriferyOut.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);
        mWinDetAlSens_Cl.setEnable(false);
        mWinDetAlSens_Rx.setEnable(false);

        // In each branch setCB_from_Activity runs before setEnable(true), so the screen is
        // prepared before it is enabled.
        if(currWinMenu == MENU_WORK) {                      // Окно раздел Работа
            mWinJuniorWork.setVisibility(View.VISIBLE);

            // Called on every show, not only the first, so each return to this screen repeats the
            // same setup.
            mWinJuniorWork.setCB_from_Activity();
            mWinJuniorWork.setEnable(true);
        }
        else if(currWinMenu == MENU_ESC) {                  // Окно Главное меню
            mWinJuniorESC.setVisibility(View.VISIBLE);

            mWinJuniorESC.setCB_from_Activity();
            mWinJuniorESC.setEnable(true);
        }
        else if(currWinMenu == MENU_ADJ) {                  // Окно Настройки
            mWinJuniorSetting.setVisibility(View.VISIBLE);

            mWinJuniorSetting.setCB_from_Activity();
            mWinJuniorSetting.setEnable(true);
        }
        else if(currWinMenu == MENU_SERVICE) {                  // Окно Сервис
            mWinJuniorService.setVisibility(View.VISIBLE);

            mWinJuniorService.setCB_from_Activity();
            mWinJuniorService.setEnable(true);
        }
        else if(currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
            mWinJuniorFiltDoliv.setVisibility(View.VISIBLE);

            mWinJuniorFiltDoliv.setCB_from_Activity();
            mWinJuniorFiltDoliv.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_DOSING_PH) {           // Окно статистики дозирования pH
            mWinJuniorStatDosing_pH.setVisibility(View.VISIBLE);

            mWinJuniorStatDosing_pH.setCB_from_Activity();
            mWinJuniorStatDosing_pH.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_DOSING_CL) {           // Окно статистики дозирования Cl
            mWinJuniorStatDosing_Cl.setVisibility(View.VISIBLE);

            mWinJuniorStatDosing_Cl.setCB_from_Activity();
            mWinJuniorStatDosing_Cl.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_PARAM_PH) {           // Окно текущих параметров pH
            mWinJuniorStatParam_pH.setVisibility(View.VISIBLE);

            mWinJuniorStatParam_pH.setCB_from_Activity();
            mWinJuniorStatParam_pH.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_PARAM_CL) {           // Окно текущих Cl
            mWinJuniorStatParam_Cl.setVisibility(View.VISIBLE);

            mWinJuniorStatParam_Cl.setCB_from_Activity();
            mWinJuniorStatParam_Cl.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_PARAM_RX) {           // Окно текущих Rx
            mWinJuniorStatParam_Rx.setVisibility(View.VISIBLE);

            mWinJuniorStatParam_Rx.setCB_from_Activity();
            mWinJuniorStatParam_Rx.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_PARAM_T) {           // Окно текущих Температура
            mWinJuniorStatParam_T.setVisibility(View.VISIBLE);

            mWinJuniorStatParam_T.setCB_from_Activity();
            mWinJuniorStatParam_T.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_PH) {           // Окно статистики pH
            mWinJuniorStat24Param_pH.setVisibility(View.VISIBLE);

            mWinJuniorStat24Param_pH.setCB_from_Activity();
            mWinJuniorStat24Param_pH.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_CL) {           // Окно статистики Cl
            mWinJuniorStat24Param_Cl.setVisibility(View.VISIBLE);

            mWinJuniorStat24Param_Cl.setCB_from_Activity();
            mWinJuniorStat24Param_Cl.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_RX) {           // Окно статистики Rx
            mWinJuniorStat24Param_Rx.setVisibility(View.VISIBLE);

            mWinJuniorStat24Param_Rx.setCB_from_Activity();
            mWinJuniorStat24Param_Rx.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_T) {           // Окно статистики Температура
            mWinJuniorStat24Param_T.setVisibility(View.VISIBLE);

            mWinJuniorStat24Param_T.setCB_from_Activity();
            mWinJuniorStat24Param_T.setEnable(true);
        }
        else if(currWinMenu == MENU_STAT_LOG) {             // Окно Статистический логов
            mWinJuniorStatLog.setVisibility(View.VISIBLE);

            mWinJuniorStatLog.setCB_from_Activity();
            mWinJuniorStatLog.setEnable(true);
        }
        else if(currWinMenu == MENU_CALIBR) {               // Окно Калибровки
            mWinJuniorCalibr.setVisibility(View.VISIBLE);

            mWinJuniorCalibr.setCB_from_Activity();
            mWinJuniorCalibr.setEnable(true);
        }
        else if(currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
            mWinJuniorBandSet.setVisibility(View.VISIBLE);

            mWinJuniorBandSet.setCB_from_Activity();
            mWinJuniorBandSet.setEnable(true);
        }
        else if(currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
            mWinJuniorVolumeDosing.setVisibility(View.VISIBLE);

            mWinJuniorVolumeDosing.setCB_from_Activity();
            mWinJuniorVolumeDosing.setEnable(true);
        }
        else if(currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
            mWinJuniorDosingMode.setVisibility(View.VISIBLE);

            mWinJuniorDosingMode.setCB_from_Activity();
            mWinJuniorDosingMode.setEnable(true);
        }
        else if(currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
            mWinJuniorAssignPump.setVisibility(View.VISIBLE);

            mWinJuniorAssignPump.setCB_from_Activity();
            mWinJuniorAssignPump.setEnable(true);
        }
        else if(currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
            mWinJuniorForseMode.setVisibility(View.VISIBLE);

            mWinJuniorForseMode.setCB_from_Activity();
            mWinJuniorForseMode.setEnable(true);
        }
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно типа насоса
            mWinJuniorPumpType.setVisibility(View.VISIBLE);

            mWinJuniorPumpType.setCB_from_Activity();
            mWinJuniorPumpType.setEnable(true);
        }
        else if(currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароль к насройкам
            mWinJuniorSetPassAdj.setVisibility(View.VISIBLE);

            mWinJuniorSetPassAdj.setCB_from_Activity();
            mWinJuniorSetPassAdj.setEnable(true);
        }
        else if(currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароль к сервису
            mWinJuniorSetPassService.setVisibility(View.VISIBLE);

            mWinJuniorSetPassService.setCB_from_Activity();
            mWinJuniorSetPassService.setEnable(true);
        }
        else if(currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
            mWinJuniorLogAlarm.setVisibility(View.VISIBLE);

            mWinJuniorLogAlarm.setCB_from_Activity();
            mWinJuniorLogAlarm.setEnable(true);
        }
        else if(currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки периферии
            mWinJuniorSetPerifery.setVisibility(View.VISIBLE);

            mWinJuniorSetPerifery.setCB_from_Activity();
            mWinJuniorSetPerifery.setEnable(true);
        }
        else if(currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
            mWinJuniorSetPeriferyIn.setVisibility(View.VISIBLE);

            mWinJuniorSetPeriferyIn.setCB_from_Activity();
            mWinJuniorSetPeriferyIn.setEnable(true);
        }
        else if(currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
            mWinJuniorSetPeriferyOut.setVisibility(View.VISIBLE);

            mWinJuniorSetPeriferyOut.setCB_from_Activity();
            mWinJuniorSetPeriferyOut.setEnable(true);
        }
        else if(currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
            mWinRemoteControl.setVisibility(View.VISIBLE);

            mWinRemoteControl.setCB_from_Activity();
            mWinRemoteControl.setEnable(true);
        }
        else if(currWinMenu == MENU_NOTIFICATION) {           // Окно Уведомления
            mWinNotification.setVisibility(View.VISIBLE);

            mWinNotification.setCB_from_Activity();
            mWinNotification.setEnable(true);
        }
        else if(currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
            mWinDetAlSens_pH.setVisibility(View.VISIBLE);

            mWinDetAlSens_pH.setCB_from_Activity();
            mWinDetAlSens_pH.setEnable(true);
        }
        else if(currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
            mWinDetAlSens_Cl.setVisibility(View.VISIBLE);

            mWinDetAlSens_Cl.setCB_from_Activity();
            mWinDetAlSens_Cl.setEnable(true);
        }
        else if(currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
            mWinDetAlSens_Rx.setVisibility(View.VISIBLE);

            mWinDetAlSens_Rx.setCB_from_Activity();
            mWinDetAlSens_Rx.setEnable(true);
        }
    }

    // По нажатию на кнопку Back в нижней части аппарата нам надо срабатывание такое же, как у кнопки Back в виджете
    @Override
    public void onBackPressed() {
        try {
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", java.util.Locale.getDefault());
            String dateText = dateFormat.format(currentDate);

            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

            btnBackPress();
        }
        catch (Exception ignored) { }
    }

    /* IconConnectState */
    private synchronized void IconConnectStateDisp(final int m)
    {
        if(m == 0)  {
            ImageView IV_JuniorWork_StateConnect = (ImageView)findViewById(R.id.IV_JuniorWork_StateConnect);
            IV_JuniorWork_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The cast needs anim_connect to inflate as an AnimationDrawable, and the drawable
            // must be set as a background before start can run.
            mAnimation = (AnimationDrawable) IV_JuniorWork_StateConnect.getBackground();
            mAnimation.start();
        }
        else if(m == 1) {
            ((ImageView)findViewById(R.id.IV_JuniorWork_StateConnect)).setBackgroundResource(R.drawable.connecting);
        }
        else if(m == 2) {
            ((ImageView)findViewById(R.id.IV_JuniorWork_StateConnect)).setBackgroundResource(R.drawable.is_connect);
        }
    }

    // Конверт в целое число
    private int ConvByteToInt(byte h, byte l)
    {
        // Joins a high and a low byte into an unsigned 16-bit value. For example h = 0x01 and l =
        // 0x2C give (1 << 8) | 44 = 300.
        int iH,iL;

        // Masking with 0xFF stops sign extension, so a byte of -1 becomes 255 instead of -1 before
        // shifting.
        iH = h & 0xFF;      //high
        iL = l & 0xFF;      //low

        // The char cast keeps the result in 0 to 65535; for example h = l = (byte)0xFF gives
        // 65535, not a negative number.
        return ((char)((iH<<8)|iL));
    }

    /**
     * Pads values below ten with a leading zero, for example 7 becomes "07" while 12 stays "12".
     */
    private String ConvByteToStr(byte b) {
        String strout;

        if(b < 10) {
            strout = "0" + Integer.toString(b);
        }
        else {
            strout = Integer.toString(b);
        }

        return strout;
    }

    /**
     * Binds to the service if not yet connected, then resumes only the screen named by
     * currWinMenu; hidden screens receive no m_onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onPause clears mIsBounding, so after any pause this branch runs again and doBindService
        // is called once more.
        if(!mIsBounding) {
            doBindService();
        }

        // The branch order mirrors setVisibilityControl; a screen missing here would not be
        // resumed even while shown.
        if(currWinMenu == MENU_WORK) {                      // Окно раздел Работа
            mWinJuniorWork.m_onResume();
        }
        else if(currWinMenu == MENU_ESC) {                  // Окно Главное меню
            mWinJuniorESC.m_onResume();
        }
        else if(currWinMenu == MENU_ADJ) {                  // Окно Настройки
            mWinJuniorSetting.m_onResume();
        }
        else if(currWinMenu == MENU_SERVICE) {                  // Окно Сервис
            mWinJuniorService.m_onResume();
        }
        else if(currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
            mWinJuniorFiltDoliv.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_DOSING_PH) {           // Окно статистики дозирования pH
            mWinJuniorStatDosing_pH.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_DOSING_CL) {           // Окно статистики дозирования Cl
            mWinJuniorStatDosing_Cl.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_PARAM_PH) {           // Окно текущих параметров pH
            mWinJuniorStatParam_pH.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_PARAM_CL) {           // Окно текущих Cl
            mWinJuniorStatParam_Cl.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_PARAM_RX) {           // Окно текущих Rx
            mWinJuniorStatParam_Rx.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_PARAM_T) {           // Окно текущих Т
            mWinJuniorStatParam_T.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_PH) {           // Окно статистики pH
            mWinJuniorStat24Param_pH.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_CL) {           // Окно статистики Cl
            mWinJuniorStat24Param_Cl.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_RX) {           // Окно статистики Rx
            mWinJuniorStat24Param_Rx.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_T) {           // Окно статистики Temp
            mWinJuniorStat24Param_T.m_onResume();
        }
        else if(currWinMenu == MENU_STAT_LOG) {             // Окно Статистические логов
            mWinJuniorStatLog.m_onResume();
        }
        else if(currWinMenu == MENU_CALIBR) {               // Окно Калибровки
            mWinJuniorCalibr.m_onResume();
        }
        else if(currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
            mWinJuniorBandSet.m_onResume();
        }
        else if(currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
            mWinJuniorVolumeDosing.m_onResume();
        }
        else if(currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
            mWinJuniorDosingMode.m_onResume();
        }
        else if(currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
            mWinJuniorAssignPump.m_onResume();
        }
        else if(currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
            mWinJuniorForseMode.m_onResume();
        }
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно типа насоса
            mWinJuniorPumpType.m_onResume();
        }
        else if(currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароль к насройкам
            mWinJuniorSetPassAdj.m_onResume();
        }
        else if(currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароль к сервису
            mWinJuniorSetPassService.m_onResume();
        }
        else if(currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
            mWinJuniorLogAlarm.m_onResume();
        }
        else if(currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки периферии
            mWinJuniorSetPerifery.m_onResume();
        }
        else if(currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
            mWinJuniorSetPeriferyIn.m_onResume();
        }
        else if(currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
            mWinJuniorSetPeriferyOut.m_onResume();
        }
        else if(currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
            mWinRemoteControl.m_onResume();
        }
        else if(currWinMenu == MENU_NOTIFICATION) {           // Окно Уведомления
            mWinNotification.m_onResume();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
            mWinDetAlSens_pH.m_onResume();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
            mWinDetAlSens_Cl.m_onResume();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
            mWinDetAlSens_Rx.m_onResume();
        }
    }

    /**
     * Pauses only the visible screen, matching onResume, so a hidden screen is never paused or
     * resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Clearing this flag makes the next onResume bind again; the service connection itself
        // stays in place until doUnbindService.
        mIsBounding = false;

        /* update window */
        if(currWinMenu == MENU_WORK) {          // Окно раздел Работа
            mWinJuniorWork.m_onPause();
        }
        else if(currWinMenu == MENU_ESC) {      // Окно Главное меню
            mWinJuniorESC.m_onPause();
        }
        else if(currWinMenu == MENU_ADJ) {      // Окно Настройки
            mWinJuniorSetting.m_onPause();
        }
        else if(currWinMenu == MENU_SERVICE) {      // Окно Сервис
            mWinJuniorService.m_onPause();
        }
        else if(currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
            mWinJuniorFiltDoliv.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_DOSING_PH) {           // Окно статистики дозирования pH
            mWinJuniorStatDosing_pH.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_DOSING_CL) {           // Окно статистики дозирования Cl
            mWinJuniorStatDosing_Cl.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_PARAM_PH) {           // Окно текущих параметров pH
            mWinJuniorStatParam_pH.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_PARAM_CL) {           // Окно текущих Cl
            mWinJuniorStatParam_Cl.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_PARAM_RX) {           // Окно текущих Rx
            mWinJuniorStatParam_Rx.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_PARAM_T) {           // Окно текущих Т
            mWinJuniorStatParam_T.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_PH) {           // Окно статистики pH
            mWinJuniorStat24Param_pH.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_CL) {           // Окно статистики Cl
            mWinJuniorStat24Param_Cl.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_RX) {           // Окно статистики Rx
            mWinJuniorStat24Param_Rx.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_24_PARAM_T) {           // Окно статистики Temp
            mWinJuniorStat24Param_T.m_onPause();
        }
        else if(currWinMenu == MENU_STAT_LOG) {             // Окно Статистические логов
            mWinJuniorStatLog.m_onPause();
        }
        else if(currWinMenu == MENU_CALIBR) {               // Окно Калибровки
            mWinJuniorCalibr.m_onPause();
        }
        else if(currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
            mWinJuniorBandSet.m_onPause();
        }
        else if(currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
            mWinJuniorVolumeDosing.m_onPause();
        }
        else if(currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
            mWinJuniorDosingMode.m_onPause();
        }
        else if(currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
            mWinJuniorAssignPump.m_onPause();
        }
        else if(currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
            mWinJuniorForseMode.m_onPause();
        }
        else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно типа насоса
            mWinJuniorPumpType.m_onPause();
        }
        else if(currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароль к насройкам
            mWinJuniorSetPassAdj.m_onPause();
        }
        else if(currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароль к сервису
            mWinJuniorSetPassService.m_onPause();
        }
        else if(currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
            mWinJuniorLogAlarm.m_onPause();
        }
        else if(currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки периферии
            mWinJuniorSetPerifery.m_onPause();
        }
        else if(currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
            mWinJuniorSetPeriferyIn.m_onPause();
        }
        else if(currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
            mWinJuniorSetPeriferyOut.m_onPause();
        }
        else if(currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
            mWinRemoteControl.m_onPause();
        }
        else if(currWinMenu == MENU_NOTIFICATION) {           // Окно Уведомления
            mWinNotification.m_onPause();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
            mWinDetAlSens_pH.m_onPause();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
            mWinDetAlSens_Cl.m_onPause();
        }
        else if(currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
            mWinDetAlSens_Rx.m_onPause();
        }
    }

    /**
     * Unlike pause and resume, stop goes to all 34 screens, whether visible or not.
     */
    @Override
    protected void onStop() {
        super.onStop();

        /* stop window */
        mWinJuniorWork.m_onStop();
        mWinJuniorESC.m_onStop();
        mWinJuniorSetting.m_onStop();
        mWinJuniorService.m_onStop();
        mWinJuniorFiltDoliv.m_onStop();
        mWinJuniorStatLog.m_onStop();

        mWinJuniorStat24Param_Rx.m_onStop();
        mWinJuniorStat24Param_Cl.m_onStop();
        mWinJuniorStat24Param_pH.m_onStop();
        mWinJuniorStat24Param_T.m_onStop();
        mWinJuniorStatParam_Rx.m_onStop();
        mWinJuniorStatParam_Cl.m_onStop();
        mWinJuniorStatParam_pH.m_onStop();
        mWinJuniorStatParam_T.m_onStop();
        mWinJuniorStatDosing_Cl.m_onStop();
        mWinJuniorStatDosing_pH.m_onStop();
        mWinJuniorCalibr.m_onStop();
        mWinJuniorBandSet.m_onStop();
        mWinJuniorVolumeDosing.m_onStop();
        mWinJuniorDosingMode.m_onStop();
        mWinJuniorAssignPump.m_onStop();
        mWinJuniorForseMode.m_onStop();
        mWinJuniorPumpType.m_onStop();
        mWinJuniorSetPassAdj.m_onStop();
        mWinJuniorSetPassService.m_onStop();
        mWinJuniorLogAlarm.m_onStop();
        mWinJuniorSetPerifery.m_onStop();
        mWinJuniorSetPeriferyIn.m_onStop();
        mWinJuniorSetPeriferyOut.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
        mWinDetAlSens_Cl.m_onStop();
        mWinDetAlSens_Rx.m_onStop();
    }

    /**
     * Unbinds first, which closes the TCP client while mTCPClientService is still set, then stops
     * the timer, then tells every screen it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        doUnbindService();

        // Cancelling the timer stops new ticks; without it the Timer thread would keep posting to
        // handler_tim after the activity is gone.
        timer.cancel();

        /* destroy window */
        mWinJuniorWork.m_onDestroy();
        mWinJuniorESC.m_onDestroy();
        mWinJuniorSetting.m_onDestroy();
        mWinJuniorService.m_onDestroy();
        mWinJuniorFiltDoliv.m_onDestroy();
        mWinJuniorStatLog.m_onDestroy();

        mWinJuniorStat24Param_Rx.m_onDestroy();
        mWinJuniorStat24Param_Cl.m_onDestroy();
        mWinJuniorStat24Param_pH.m_onDestroy();
        mWinJuniorStat24Param_T.m_onDestroy();
        mWinJuniorStatParam_Rx.m_onDestroy();
        mWinJuniorStatParam_Cl.m_onDestroy();
        mWinJuniorStatParam_pH.m_onDestroy();
        mWinJuniorStatParam_T.m_onDestroy();
        mWinJuniorStatDosing_Cl.m_onDestroy();
        mWinJuniorStatDosing_pH.m_onDestroy();
        mWinJuniorCalibr.m_onDestroy();
        mWinJuniorBandSet.m_onDestroy();
        mWinJuniorVolumeDosing.m_onDestroy();
        mWinJuniorDosingMode.m_onDestroy();
        mWinJuniorAssignPump.m_onDestroy();
        mWinJuniorForseMode.m_onDestroy();
        mWinJuniorPumpType.m_onDestroy();
        mWinJuniorSetPassAdj.m_onDestroy();
        mWinJuniorSetPassService.m_onDestroy();
        mWinJuniorLogAlarm.m_onDestroy();
        mWinJuniorSetPerifery.m_onDestroy();
        mWinJuniorSetPeriferyIn.m_onDestroy();
        mWinJuniorSetPeriferyOut.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
        mWinDetAlSens_Cl.m_onDestroy();
        mWinDetAlSens_Rx.m_onDestroy();
    }

    // TCP Client TASK
    // Timer task
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    // Обработчик таймера ==================================================================
    private void TimerTick() {
        // При наличии связи показываем список окон
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                LL_Junior_List.setVisibility(LinearLayout.VISIBLE);
            }
        }
    }
    // ============================================================================================

    // Bind to service
    void doBindService() {
        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    // Unbind from service
    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            if(mTCPClientService != null) {
                // Skipped while the service has not yet connected, but unbindService below still
                // runs because the bind request itself was made.
                mTCPClientService.CloseTCPClient();
            }
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Created with the activity and reused for every bind and unbind, since unbindService must
     * receive the same object passed to bindService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The LocalBinder cast works only when the service runs in the same process and
            // returns that binder from onBind.
            mTCPClientService = ((TCPClientService.LocalBinder)service).getService();
            // Registers the activity's callback set, so every service callback below is routed
            // through currWinMenu to one screen.
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);

            // Every screen gets the same service reference here, before the connection opens, so
            // any screen that becomes visible later can already send.
            mWinJuniorWork.setTCPClientService(mTCPClientService);
            mWinJuniorESC.setTCPClientService(mTCPClientService);

            mWinJuniorSetting.setTCPClientService(mTCPClientService);
            mWinJuniorService.setTCPClientService(mTCPClientService);

            mWinJuniorFiltDoliv.setTCPClientService(mTCPClientService);
            mWinJuniorStatLog.setTCPClientService(mTCPClientService);

            mWinJuniorStat24Param_Rx.setTCPClientService(mTCPClientService);
            mWinJuniorStat24Param_Cl.setTCPClientService(mTCPClientService);
            mWinJuniorStat24Param_pH.setTCPClientService(mTCPClientService);
            mWinJuniorStat24Param_T.setTCPClientService(mTCPClientService);

            mWinJuniorStatParam_Rx.setTCPClientService(mTCPClientService);
            mWinJuniorStatParam_Cl.setTCPClientService(mTCPClientService);
            mWinJuniorStatParam_pH.setTCPClientService(mTCPClientService);
            mWinJuniorStatParam_T.setTCPClientService(mTCPClientService);

            mWinJuniorStatDosing_Cl.setTCPClientService(mTCPClientService);
            mWinJuniorStatDosing_pH.setTCPClientService(mTCPClientService);

            mWinJuniorCalibr.setTCPClientService(mTCPClientService);
            mWinJuniorBandSet.setTCPClientService(mTCPClientService);

            mWinJuniorVolumeDosing.setTCPClientService(mTCPClientService);
            mWinJuniorDosingMode.setTCPClientService(mTCPClientService);
            mWinJuniorAssignPump.setTCPClientService(mTCPClientService);
            mWinJuniorForseMode.setTCPClientService(mTCPClientService);
            mWinJuniorPumpType.setTCPClientService(mTCPClientService);

            mWinJuniorSetPassAdj.setTCPClientService(mTCPClientService);
            mWinJuniorSetPassService.setTCPClientService(mTCPClientService);

            mWinJuniorLogAlarm.setTCPClientService(mTCPClientService);

            mWinJuniorSetPerifery.setTCPClientService(mTCPClientService);
            mWinJuniorSetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinJuniorSetPeriferyOut.setTCPClientService(mTCPClientService);

            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);

            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Cl.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Rx.setTCPClientService(mTCPClientService);

            // The TCP connection is opened only after all screens hold the service, so the first
            // callbacks from the connection find every screen wired.
            if(mTCPClientService != null) {
                mTCPClientService.OpenTCPClient();
            }

            // Marks the binding live; until onPause clears it, onResume will not bind again.
            mIsBounding = true;

            Log.v(TAG, "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the activity's reference is cleared; the screens keep the reference passed in
            // onServiceConnected.
            mTCPClientService = null;
            mIsBounding = false;

            Log.v(TAG, "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };

    /***********************************************************************************
     *
     * TCP Client service
     *
     ***********************************************************************************/
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {
        @Override
        public void cb_SendToParse(String data, int len_wait) {
            // The branch order here differs from setVisibilityControl, but the result is the same
            // because each constant matches exactly one branch.
            if(currWinMenu == MENU_WORK) {                      // Окно раздел Работа
                mWinJuniorWork.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_ESC) {                  // Окно Главное меню
                mWinJuniorESC.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_ADJ) {                  // Окно Настройки
                mWinJuniorSetting.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SERVICE) {                  // Окно Сервис
                mWinJuniorService.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
                mWinJuniorFiltDoliv.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_LOG) {     // Окно Статистический логов
                mWinJuniorStatLog.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_RX) {     // Окно Статистика Rx
                mWinJuniorStat24Param_Rx.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_CL) {     // Окно Статистика Cl
                mWinJuniorStat24Param_Cl.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_PH) {     // Окно Статистика pH
                mWinJuniorStat24Param_pH.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_T) {     // Окно Статистика температура
                mWinJuniorStat24Param_T.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_PARAM_RX) {     // Окно параметры Rx
                mWinJuniorStatParam_Rx.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_PARAM_CL) {     // Окно параметры Cl
                mWinJuniorStatParam_Cl.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_PARAM_PH) {     // Окно параметры pH
                mWinJuniorStatParam_pH.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_PARAM_T) {     // Окно параметры температура
                mWinJuniorStatParam_T.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_DOSING_CL) {     // Окно Статистика дозирования Cl
                mWinJuniorStatDosing_Cl.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_STAT_DOSING_PH) {     // Окно Статистика дозирования pH
                mWinJuniorStatDosing_pH.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_CALIBR) {               // Окно Калибровки
                mWinJuniorCalibr.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
                mWinJuniorBandSet.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
                mWinJuniorVolumeDosing.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
                mWinJuniorDosingMode.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
                mWinJuniorAssignPump.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
                mWinJuniorForseMode.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно Типа насоса
                mWinJuniorPumpType.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароля к настройкам
                mWinJuniorSetPassAdj.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароля к сервису
                mWinJuniorSetPassService.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
                mWinJuniorLogAlarm.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки Выходов/Входов
                mWinJuniorSetPerifery.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
                mWinJuniorSetPeriferyIn.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
                mWinJuniorSetPeriferyOut.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
                mWinRemoteControl.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_NOTIFICATION) {           // Окно Настройки уведомлений
                mWinNotification.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
                mWinDetAlSens_pH.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
                mWinDetAlSens_Cl.m_SendToParse(data, len_wait);
            }
            else if(currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
                mWinDetAlSens_Rx.m_SendToParse(data, len_wait);
            }
        }

        @Override
        public void cb_Finish() {
            if(currWinMenu == MENU_WORK) {                      // Окно раздел Работа
                mWinJuniorWork.m_Finish();
            }
            else if(currWinMenu == MENU_ESC) {                  // Окно Главное меню
                mWinJuniorESC.m_Finish();
            }
            else if(currWinMenu == MENU_ADJ) {                  // Окно Настройки
                mWinJuniorSetting.m_Finish();
            }
            else if(currWinMenu == MENU_SERVICE) {                  // Окно Сервис
                mWinJuniorService.m_Finish();
            }
            else if(currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
                mWinJuniorFiltDoliv.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_LOG) {     // Окно Статистические логов
                mWinJuniorStatLog.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_RX) {     // Окно Статистика Rx
                mWinJuniorStat24Param_Rx.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_CL) {     // Окно Статистика Cl
                mWinJuniorStat24Param_Cl.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_PH) {     // Окно Статистика pH
                mWinJuniorStat24Param_pH.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_T) {     // Окно Статистика температура
                mWinJuniorStat24Param_T.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_PARAM_RX) {     // Окно параметры Rx
                mWinJuniorStatParam_Rx.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_PARAM_CL) {     // Окно параметры Cl
                mWinJuniorStatParam_Cl.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_PARAM_PH) {     // Окно параметры pH
                mWinJuniorStatParam_pH.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_PARAM_T) {     // Окно параметры Температура
                mWinJuniorStatParam_T.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_DOSING_CL) {     // Окно Статистика дозирования Cl
                mWinJuniorStatDosing_Cl.m_Finish();
            }
            else if(currWinMenu == MENU_STAT_DOSING_PH) {     // Окно Статистика дозирования pH
                mWinJuniorStatDosing_pH.m_Finish();
            }
            else if(currWinMenu == MENU_CALIBR) {               // Окно Калибровки
                mWinJuniorCalibr.m_Finish();
            }
            else if(currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
                mWinJuniorBandSet.m_Finish();
            }
            else if(currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
                mWinJuniorVolumeDosing.m_Finish();
            }
            else if(currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
                mWinJuniorDosingMode.m_Finish();
            }
            else if(currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
                mWinJuniorAssignPump.m_Finish();
            }
            else if(currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
                mWinJuniorForseMode.m_Finish();
            }
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно Типа насоса
                mWinJuniorPumpType.m_Finish();
            }
            else if(currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароля к настройкам
                mWinJuniorSetPassAdj.m_Finish();
            }
            else if(currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароля к сервису
                mWinJuniorSetPassService.m_Finish();
            }
            else if(currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
                mWinJuniorLogAlarm.m_Finish();
            }
            else if(currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки Выходов/Входов
                mWinJuniorSetPerifery.m_Finish();
            }
            else if(currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
                mWinJuniorSetPeriferyIn.m_Finish();
            }
            else if(currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
                mWinJuniorSetPeriferyOut.m_Finish();
            }
            else if(currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
                mWinRemoteControl.m_Finish();
            }
            else if(currWinMenu == MENU_NOTIFICATION) {           // Окно Настройки уведомлений
                mWinNotification.m_Finish();
            }
            else if(currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
                mWinDetAlSens_pH.m_Finish();
            }
            else if(currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
                mWinDetAlSens_Cl.m_Finish();
            }
            else if(currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
                mWinDetAlSens_Rx.m_Finish();
            }
        }

        @Override
        public void cb_IconState(final int m) {
            handler_message.sendEmptyMessage(m);
        }

        @Override
        public void cb_IsConn() {
            if(currWinMenu == MENU_WORK) {                      // Окно раздел Работа
                mWinJuniorWork.m_IsConn();
            }
            else if(currWinMenu == MENU_ESC) {                  // Окно Главное меню
                mWinJuniorESC.m_IsConn();
            }
            else if(currWinMenu == MENU_ADJ) {                  // Окно Настройки
                mWinJuniorSetting.m_IsConn();
            }
            else if(currWinMenu == MENU_SERVICE) {                  // Окно Сервис
                mWinJuniorService.m_IsConn();
            }
            else if(currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
                mWinJuniorFiltDoliv.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_LOG) {     // Окно Статистические логов
                mWinJuniorStatLog.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_RX) {     // Окно Статистика Rx
                mWinJuniorStat24Param_Rx.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_CL) {     // Окно Статистика Cl
                mWinJuniorStat24Param_Cl.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_PH) {     // Окно Статистика pH
                mWinJuniorStat24Param_pH.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_24_PARAM_T) {     // Окно Статистика температура
                mWinJuniorStat24Param_T.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_PARAM_RX) {     // Окно параметры Rx
                mWinJuniorStatParam_Rx.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_PARAM_CL) {     // Окно параметры Cl
                mWinJuniorStatParam_Cl.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_PARAM_PH) {     // Окно параметры pH
                mWinJuniorStatParam_pH.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_PARAM_T) {     // Окно параметры Температура
                mWinJuniorStatParam_T.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_DOSING_CL) {     // Окно Статистика дозирования Cl
                mWinJuniorStatDosing_Cl.m_IsConn();
            }
            else if(currWinMenu == MENU_STAT_DOSING_PH) {     // Окно Статистика дозирования pH
                mWinJuniorStatDosing_pH.m_IsConn();
            }
            else if(currWinMenu == MENU_CALIBR) {               // Окно Калибровки
                mWinJuniorCalibr.m_IsConn();
            }
            else if(currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
                mWinJuniorBandSet.m_IsConn();
            }
            else if(currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
                mWinJuniorVolumeDosing.m_IsConn();
            }
            else if(currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
                mWinJuniorDosingMode.m_IsConn();
            }
            else if(currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
                mWinJuniorAssignPump.m_IsConn();
            }
            else if(currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
                mWinJuniorForseMode.m_IsConn();
            }
            else if(currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно Типа насоса
                mWinJuniorPumpType.m_IsConn();
            }
            else if(currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароля к настройкам
                mWinJuniorSetPassAdj.m_IsConn();
            }
            else if(currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароля к сервису
                mWinJuniorSetPassService.m_IsConn();
            }
            else if(currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
                mWinJuniorLogAlarm.m_IsConn();
            }
            else if(currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки Выходов/Входов
                mWinJuniorSetPerifery.m_IsConn();
            }
            else if(currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
                mWinJuniorSetPeriferyIn.m_IsConn();
            }
            else if(currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
                mWinJuniorSetPeriferyOut.m_IsConn();
            }
            else if(currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
                mWinRemoteControl.m_IsConn();
            }
            else if(currWinMenu == MENU_NOTIFICATION) {           // Окно Настройки уведомлений
                mWinNotification.m_IsConn();
            }
            else if(currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
                mWinDetAlSens_pH.m_IsConn();
            }
            else if(currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
                mWinDetAlSens_Cl.m_IsConn();
            }
            else if(currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
                mWinDetAlSens_Rx.m_IsConn();
            }
        }

        @Override
        public void cb_SendMainFrame() {
            // This chain uses else-if on the same line as the closing brace, but it covers the
            // same 34 menu numbers as the other dispatch chains.
            if (currWinMenu == MENU_WORK) {                      // Окно раздел Работа
                mWinJuniorWork.m_SendMainFrame();
            } else if (currWinMenu == MENU_ESC) {                  // Окно Главное меню
                mWinJuniorESC.m_SendMainFrame();
            } else if (currWinMenu == MENU_ADJ) {                  // Окно Настройки
                mWinJuniorSetting.m_SendMainFrame();
            } else if (currWinMenu == MENU_SERVICE) {                  // Окно Сервис
                mWinJuniorService.m_SendMainFrame();
            } else if (currWinMenu == MENU_FILT_DOLIV) {           // Окно Фильтр-долив
                mWinJuniorFiltDoliv.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_LOG) {     // Окно Статистические логов
                mWinJuniorStatLog.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_24_PARAM_RX) {     // Окно Статистика Rx
                mWinJuniorStat24Param_Rx.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_24_PARAM_CL) {     // Окно Статистика Cl
                mWinJuniorStat24Param_Cl.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {     // Окно Статистика pH
                mWinJuniorStat24Param_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {     // Окно Статистика температура
                mWinJuniorStat24Param_T.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_PARAM_RX) {     // Окно параметры Rx
                mWinJuniorStatParam_Rx.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_PARAM_CL) {     // Окно параметры Cl
                mWinJuniorStatParam_Cl.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {     // Окно параметры pH
                mWinJuniorStatParam_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_PARAM_T) {     // Окно параметры Температура
                mWinJuniorStatParam_T.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_DOSING_CL) {     // Окно Статистика дозирования Cl
                mWinJuniorStatDosing_Cl.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {     // Окно Статистика дозирования pH
                mWinJuniorStatDosing_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_CALIBR) {               // Окно Калибровки
                mWinJuniorCalibr.m_SendMainFrame();
            } else if (currWinMenu == MENU_BAND_SET) {             // Окно Зоны индикации
                mWinJuniorBandSet.m_SendMainFrame();
            } else if (currWinMenu == MENU_VOLUME_DOSING) {        // Окно Объём дозы
                mWinJuniorVolumeDosing.m_SendMainFrame();
            } else if (currWinMenu == MENU_DOSING_MODE) {  // Окно Режимов дозирования
                mWinJuniorDosingMode.m_SendMainFrame();
            } else if (currWinMenu == MENU_ASSIGN_PUMP) {  // Окно Насоса
                mWinJuniorAssignPump.m_SendMainFrame();
            } else if (currWinMenu == MENU_FORSE_MODE) {  // Окно Принудительного режима
                mWinJuniorForseMode.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {  // Окно Типа насоса
                mWinJuniorPumpType.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {  // Окно Пароля к настройкам
                mWinJuniorSetPassAdj.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {  // Окно Пароля к сервису
                mWinJuniorSetPassService.m_SendMainFrame();
            } else if (currWinMenu == MENU_ALARMS_LOG) {           // Окно Журнала ошибок
                mWinJuniorLogAlarm.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PERIFERY) {         // Окно Настройки Выходов/Входов
                mWinJuniorSetPerifery.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {         // Окно Настройки входов
                mWinJuniorSetPeriferyIn.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {         // Окно Настройки выходов
                mWinJuniorSetPeriferyOut.m_SendMainFrame();
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {           // Окно Дистанционного управления
                mWinRemoteControl.m_SendMainFrame();
            } else if (currWinMenu == MENU_NOTIFICATION) {             // Окно Настройки уведомлений
                mWinNotification.m_SendMainFrame();
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {           // Окно Детализации ошибок сенсоров pH
                mWinDetAlSens_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_DET_AL_SENS_CL) {           // Окно Детализации ошибок сенсоров Cl
                mWinDetAlSens_Cl.m_SendMainFrame();
            } else if (currWinMenu == MENU_DET_AL_SENS_RX) {           // Окно Детализации ошибок сенсоров Rx
                mWinDetAlSens_Rx.m_SendMainFrame();
            }
        }
    };

}
