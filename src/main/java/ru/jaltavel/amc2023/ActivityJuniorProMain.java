/*
 * Hosts every screen for one device type inside a single activity: 34 custom screen views are
 * built once and stacked in one LinearLayout. Screens are switched by hiding all of them and
 * showing the one whose code is held in currWinMenu. The activity binds to TCPClientService and
 * registers one callback object whose methods forward parsed data, finish events, connection
 * notices and main-frame requests to whichever screen is current, while icon-state changes are
 * posted to a Handler. Screens ask to move elsewhere through their cb_SetWin callback, which lands
 * in cbSetWinShared, and the back button walks a fixed child-to-parent map in btnBackPress. A 100
 * ms Timer reveals the screen list once the service reports a connection, and pause, resume, stop
 * and destroy events are relayed to the screens.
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
 * An AppCompatActivity whose sub-screens are plain views rather than fragments or activities.
 * Navigation inside it is only a change of currWinMenu followed by setVisibilityControl. Leaving
 * it happens through btnBackPress on the MENU_ESC screen, which starts ActivityMainWin.
 */
public class ActivityJuniorProMain
        extends     AppCompatActivity {

    /**
     * Tag for the Log.v calls made when the service connects and disconnects. It is public and
     * non-static, so each instance holds its own reference to the same string.
     */
    public final String TAG = "ActivityJuniorProMain";
    /**
     * Background animation of the connection icon. It is assigned and started only when
     * IconConnectStateDisp receives state 0, and is left untouched when states 1 or 2 replace the
     * icon background.
     */
    AnimationDrawable mAnimation;

    // экраны
    private WinJuniorProWork    mWinJuniorProWork = null;
    /**
     * Screen shown first: onCreate sets currWinMenu to MENU_ESC before the first
     * setVisibilityControl, and pressing back on it unbinds the service and opens ActivityMainWin.
     * Like every screen field here, it is assigned once in onCreate and kept for the life of the
     * activity; only its visibility and enabled state change.
     */
    private WinJuniorProESC     mWinJuniorProESC = null;
    private WinJuniorProSetting mWinJuniorProSetting = null;
    private WinJuniorProService mWinJuniorProService = null;
    private WinJuniorProFiltDoliv mWinJuniorProFiltDoliv = null;
    private WinJuniorProStatLog mWinJuniorProStatLog = null;
    /**
     * The statistics screens use types without the JuniorPro prefix, but they are wired exactly
     * like the other screens here: one instance each, one menu code each and one callback object
     * each.
     */
    private WinStat24Param_Rx mWinJuniorProStat24Param_Rx = null;
    private WinStat24Param_Cl mWinJuniorProStat24Param_Cl = null;
    private WinStat24Param_pH mWinJuniorProStat24Param_pH = null;
    private WinStat24Param_T  mWinJuniorProStat24Param_T = null;
    private WinStatParam_Rx   mWinJuniorProStatParam_Rx = null;
    private WinStatParam_Cl   mWinJuniorProStatParam_Cl = null;
    private WinStatParam_pH   mWinJuniorProStatParam_pH = null;
    private WinStatParam_T    mWinJuniorProStatParam_T = null;
    private WinStatDosing_Cl  mWinJuniorProStatDosing_Cl = null;
    private WinStatDosing_pH  mWinJuniorProStatDosing_pH = null;
    private WinJuniorProCalibr   mWinJuniorProCalibr = null;
    private WinJuniorProBandSet  mWinJuniorProBandSet = null;
    private WinJuniorProVolumeDosing mWinJuniorProVolumeDosing = null;
    private WinJuniorProDosingMode mWinJuniorProDosingMode = null;
    private WinJuniorProAssignPump mWinJuniorProAssignPump = null;
    private WinJuniorProForseMode mWinJuniorProForseMode = null;
    private WinJuniorProPumpType mWinJuniorProPumpType = null;
    /**
     * The two SetPass screens both lead back to MENU_SERVICE when back is pressed, and both of
     * their codes are copied into GlobalParam in onCreate.
     */
    private WinSetPassAdj mWinJuniorProSetPassAdj = null;
    private WinSetPassService mWinJuniorProSetPassService = null;
    private WinJuniorProLogAlarm mWinJuniorProLogAlarm = null;
    private WinJuniorProSetPerifery    mWinJuniorProSetPerifery = null;
    private WinJuniorProSetPeriferyIn  mWinJuniorProSetPeriferyIn = null;
    private WinJuniorProSetPeriferyOut mWinJuniorProSetPeriferyOut = null;
    private WinRemoteControl mWinRemoteControl = null;
    private WinNotification mWinNotification = null;
    /**
     * The three DetAlSens screens are children of MENU_DOSING_MODE in the back map, so back from
     * any of them returns to the dosing-mode screen rather than to MENU_SERVICE.
     */
    private WinDetAlSens_pH mWinDetAlSens_pH = null;
    private WinDetAlSens_Cl mWinDetAlSens_Cl = null;
    private WinDetAlSens_Rx mWinDetAlSens_Rx = null;

    /**
     * Menu codes identify the screens. Every dispatch in this class compares currWinMenu with them
     * using ==, so the values only have to be distinct, not contiguous or ordered. For example,
     * MENU_SET_DOS_PUMP_TYPE is 32 although it is declared between 9 and 10. A new screen needs a
     * new code plus a branch in each dispatch chain, in setVisibilityControl and in btnBackPress.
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
    public static final int MENU_SET_DOS_PUMP_TYPE = 32;
    /**
     * Code 10 has no screen and no branch in any dispatch chain here. If currWinMenu held 10,
     * setVisibilityControl would hide every screen and show none, service callbacks would reach no
     * screen, and back would do nothing.
     */
    public static final int MENU_WASHING_DURATION = 10;
    /**
     * Parent of the ten statistics screens with codes 16 to 25: back from any of them sets
     * currWinMenu to 15, and back from 15 goes to MENU_ADJ.
     */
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
    public static final int MENU_STAT_24_PARAM_T  = 25;
    /**
     * Codes 12 to 14 sit between the lower block and the statistics block. All three are copied
     * into GlobalParam in onCreate, and all three return to MENU_SERVICE on back.
     */
    public static final int MENU_SET_PASS_ADJ     = 13;
    public static final int MENU_SET_PASS_SERVICE = 14;
    public static final int MENU_ALARMS_LOG       = 12;
    /**
     * Code 29 is the parent of codes 30 and 31 and itself returns to MENU_SERVICE, so the In and
     * Out screens are two back presses away from the service screen.
     */
    public static final int MENU_SET_PERIFERY     = 29;
    public static final int MENU_SET_PERIFERY_IN  = 30;
    public static final int MENU_SET_PERIFERY_OUT = 31;
    /**
     * Code 26 is the parent of MENU_NOTIFICATION (40): back from 40 goes to 26, then to
     * MENU_SERVICE (3), then to MENU_ESC (1).
     */
    public static final int MENU_REMOTE_CONTROL   = 26;
    public static final int MENU_NOTIFICATION     = 40;
    /**
     * Copied into GlobalParam in onCreate but, like code 10, it has no screen or branch in this
     * class, so it selects nothing if passed to cbSetWinShared.
     */
    public static final int MENU_WASH_CYCLE       = 28;
    /**
     * Returns to MENU_ADJ on back, the same parent as MENU_STAT_LOG. It is not among the codes
     * copied into GlobalParam.
     */
    public static final int MENU_FILT_DOLIV       = 27;
    /**
     * Codes 41 to 43 are the highest in use. All three are copied into GlobalParam, and all three
     * lead back to MENU_DOSING_MODE.
     */
    public static final int MENU_DET_AL_SENS_PH = 41;
    public static final int MENU_DET_AL_SENS_CL = 42;
    public static final int MENU_DET_AL_SENS_RX = 43;

    /**
     * Code of the screen that is visible and enabled, and that receives service callbacks and
     * pause and resume relays. It is written only in onCreate, cbSetWinShared and btnBackPress,
     * and each of those writes is followed by setVisibilityControl, so the shown screen matches
     * the stored value.
     */
    private int currWinMenu;

    /**
     * Container holding all 34 screens in addView order. It is made visible in onCreate and again
     * on every timer tick that finds a connected service; nothing in this class hides it.
     */
    private LinearLayout  LL_JuniorPro_List;

    // Объект класса Timer
    private Timer timer;
    /**
     * Created in onCreate without a Looper argument, so it is tied to the main thread that runs
     * onCreate. The Timer thread posts to it so that TimerTick can safely touch views.
     */
    private Handler handler_tim;
    /**
     * Carries connection icon states from cb_IconState to the main thread, with the state number
     * stored in Message.what.
     */
    private Handler handler_message;

    /**
     * Bound service reference: null until onServiceConnected, and set back to null by
     * onServiceDisconnected. For this reason callers check it for null before calling
     * ResetResendControl, CloseTCPClient or isConnected.
     */
    private TCPClientService mTCPClientService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below; otherwise each lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_pro_main);

        // Copies these codes into static GlobalParam fields, so code reading those fields gets the
        // values defined in this class. Only part of the set is copied: codes 0 to 10, 15, 27 and
        // 29 to 32 are not.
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
        GlobalParam.MENU_DET_AL_SENS_PH      = MENU_DET_AL_SENS_PH;
        GlobalParam.MENU_DET_AL_SENS_CL      = MENU_DET_AL_SENS_CL;
        GlobalParam.MENU_DET_AL_SENS_RX      = MENU_DET_AL_SENS_RX;

        // Starting screen. It must be set before setVisibilityControl runs further down, because
        // that method reads it to choose the visible screen.
        currWinMenu = MENU_ESC;
        // Stores the active device code in a static field before any of the screens below is
        // constructed.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_JUNIORPRO;

        // Выводим имя и тип бассейна на экран
        TextView TV_JuniorPro_TopNamePool = (TextView) findViewById(R.id.TV_JuniorPro_TopNamePool);
        // Both texts come from the poolSettings entry at pool_index_curr. That index must be valid
        // here, or get throws and onCreate fails before any screen exists.
        TextView TV_JuniorPro_TopTypePool = (TextView) findViewById(R.id.TV_JuniorPro_TopTypePool);
        TV_JuniorPro_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_JuniorPro_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        // создаем экраны
        mWinJuniorProWork   = new WinJuniorProWork(ActivityJuniorProMain.this);
        // Each screen receives this activity as its context. Creation order here has no effect on
        // which screen is shown; that is decided only by currWinMenu.
        mWinJuniorProESC    = new WinJuniorProESC(ActivityJuniorProMain.this);
        mWinJuniorProSetting= new WinJuniorProSetting(ActivityJuniorProMain.this);
        mWinJuniorProService= new WinJuniorProService(ActivityJuniorProMain.this);
        mWinJuniorProFiltDoliv= new WinJuniorProFiltDoliv(ActivityJuniorProMain.this);
        mWinJuniorProStatLog= new WinJuniorProStatLog(ActivityJuniorProMain.this);
        mWinJuniorProStat24Param_Rx = new WinStat24Param_Rx(ActivityJuniorProMain.this);
        mWinJuniorProStat24Param_Cl = new WinStat24Param_Cl(ActivityJuniorProMain.this);
        mWinJuniorProStat24Param_pH = new WinStat24Param_pH(ActivityJuniorProMain.this);
        mWinJuniorProStat24Param_T  = new WinStat24Param_T(ActivityJuniorProMain.this);
        mWinJuniorProStatParam_Rx   = new WinStatParam_Rx(ActivityJuniorProMain.this);
        mWinJuniorProStatParam_Cl   = new WinStatParam_Cl(ActivityJuniorProMain.this);
        mWinJuniorProStatParam_pH   = new WinStatParam_pH(ActivityJuniorProMain.this);
        mWinJuniorProStatParam_T    = new WinStatParam_T(ActivityJuniorProMain.this);
        mWinJuniorProStatDosing_Cl  = new WinStatDosing_Cl(ActivityJuniorProMain.this);
        mWinJuniorProStatDosing_pH  = new WinStatDosing_pH(ActivityJuniorProMain.this);
        mWinJuniorProCalibr         = new WinJuniorProCalibr(ActivityJuniorProMain.this);
        mWinJuniorProBandSet        = new WinJuniorProBandSet(ActivityJuniorProMain.this);
        mWinJuniorProVolumeDosing   = new WinJuniorProVolumeDosing(ActivityJuniorProMain.this);
        mWinJuniorProDosingMode     = new WinJuniorProDosingMode(ActivityJuniorProMain.this);
        mWinJuniorProAssignPump     = new WinJuniorProAssignPump(ActivityJuniorProMain.this);
        mWinJuniorProForseMode      = new WinJuniorProForseMode(ActivityJuniorProMain.this);
        mWinJuniorProPumpType       = new WinJuniorProPumpType(ActivityJuniorProMain.this);
        mWinJuniorProSetPassAdj     = new WinSetPassAdj(ActivityJuniorProMain.this);
        mWinJuniorProSetPassService = new WinSetPassService(ActivityJuniorProMain.this);
        mWinJuniorProLogAlarm       = new WinJuniorProLogAlarm(ActivityJuniorProMain.this);
        mWinJuniorProSetPerifery    = new WinJuniorProSetPerifery(ActivityJuniorProMain.this);
        mWinJuniorProSetPeriferyIn  = new WinJuniorProSetPeriferyIn(ActivityJuniorProMain.this);
        mWinJuniorProSetPeriferyOut = new WinJuniorProSetPeriferyOut(ActivityJuniorProMain.this);
        mWinRemoteControl           = new WinRemoteControl(ActivityJuniorProMain.this);
        mWinNotification            = new WinNotification(ActivityJuniorProMain.this);
        mWinDetAlSens_pH            = new WinDetAlSens_pH(ActivityJuniorProMain.this);
        mWinDetAlSens_Cl            = new WinDetAlSens_Cl(ActivityJuniorProMain.this);
        mWinDetAlSens_Rx            = new WinDetAlSens_Rx(ActivityJuniorProMain.this);
        // Needs every screen field to be non-null, so it can run only after all 34 constructions
        // above. With currWinMenu at MENU_ESC, it leaves the ESC screen visible and enabled and
        // the other 33 gone and disabled. Visibility set before addView still holds once the views
        // are attached.
        setVisibilityControl();

        LL_JuniorPro_List = (LinearLayout) findViewById(R.id.LL_JuniorPro_List);
        // All screens go into the same vertical list, in this order. Since every screen but the
        // chosen one is GONE, the list shows one screen at a time.
        LL_JuniorPro_List.addView(mWinJuniorProWork);
        LL_JuniorPro_List.addView(mWinJuniorProESC);
        LL_JuniorPro_List.addView(mWinJuniorProSetting);
        LL_JuniorPro_List.addView(mWinJuniorProService);
        LL_JuniorPro_List.addView(mWinJuniorProFiltDoliv);
        LL_JuniorPro_List.addView(mWinJuniorProStatLog);
        LL_JuniorPro_List.addView(mWinJuniorProStat24Param_Rx);
        LL_JuniorPro_List.addView(mWinJuniorProStat24Param_Cl);
        LL_JuniorPro_List.addView(mWinJuniorProStat24Param_pH);
        LL_JuniorPro_List.addView(mWinJuniorProStat24Param_T);
        LL_JuniorPro_List.addView(mWinJuniorProStatParam_Rx);
        LL_JuniorPro_List.addView(mWinJuniorProStatParam_Cl);
        LL_JuniorPro_List.addView(mWinJuniorProStatParam_pH);
        LL_JuniorPro_List.addView(mWinJuniorProStatParam_T);
        LL_JuniorPro_List.addView(mWinJuniorProStatDosing_Cl);
        LL_JuniorPro_List.addView(mWinJuniorProStatDosing_pH);
        LL_JuniorPro_List.addView(mWinJuniorProCalibr);
        LL_JuniorPro_List.addView(mWinJuniorProBandSet);
        LL_JuniorPro_List.addView(mWinJuniorProVolumeDosing);
        LL_JuniorPro_List.addView(mWinJuniorProDosingMode);
        LL_JuniorPro_List.addView(mWinJuniorProAssignPump);
        LL_JuniorPro_List.addView(mWinJuniorProForseMode);
        LL_JuniorPro_List.addView(mWinJuniorProPumpType);
        LL_JuniorPro_List.addView(mWinJuniorProSetPassAdj);
        LL_JuniorPro_List.addView(mWinJuniorProSetPassService);
        LL_JuniorPro_List.addView(mWinJuniorProLogAlarm);
        LL_JuniorPro_List.addView(mWinJuniorProSetPerifery);
        LL_JuniorPro_List.addView(mWinJuniorProSetPeriferyIn);
        LL_JuniorPro_List.addView(mWinJuniorProSetPeriferyOut);
        LL_JuniorPro_List.addView(mWinRemoteControl);
        LL_JuniorPro_List.addView(mWinNotification);
        LL_JuniorPro_List.addView(mWinDetAlSens_pH);
        LL_JuniorPro_List.addView(mWinDetAlSens_Cl);
        LL_JuniorPro_List.addView(mWinDetAlSens_Rx);
        // Made visible immediately; TimerTick sets the same value again each time it finds a
        // connection.
        LL_JuniorPro_List.setVisibility(View.VISIBLE);


        // Handler для таймера
        handler_tim = new Handler() {
            // Runs on the main thread for each empty message posted by UpdateTimeTask, about every
            // 100 ms.
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        // A separate handler, so that connection icon updates coming from the service callback run
        // on the main thread, where views may be changed.
        handler_message = new Handler() {
            public void handleMessage(Message msg) {
                // msg.what holds the state number passed to cb_IconState. IconConnectStateDisp
                // acts on 0, 1 and 2 and ignores any other value.
                IconConnectStateDisp(msg.what);
            }
        };
        // Запуск таймера
        timer = new Timer();
        // каждые 100 мс
        timer.schedule(new UpdateTimeTask(), 0, 100);


        // если активити запущена с типом ACT_INTENT
        Intent intent = getIntent();
        // getType is checked for null first, so an intent without a type skips the branch instead
        // of throwing. Only the exact type string ACT_INTENT triggers SetParamStateAllRCV.
        if ((intent.getType() != null) && (intent.getType().equals("ACT_INTENT"))) {
            GlobalParam.SetParamStateAllRCV();
        }

        // Кнопка назад
        ImageButton IB_JuniorProWork__Back = (ImageButton) findViewById(R.id.IB_JuniorProWork__Back);
        // The on-screen back button takes the same steps as the system back key in onBackPressed:
        // it records the current date on the current pool, then calls btnBackPress.
        IB_JuniorProWork__Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception inside is caught and dropped. A failure in formatting or in the
                // poolSettings lookup therefore also skips the btnBackPress call that follows.
                try {
                    Date currentDate = new Date();
                    // The pattern gives a two-digit day, a two-digit month and a four-digit year
                    // joined by dots, formatted with the device's default locale.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",
                            Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);
                    // The date is stored on every back press, including moves between sub-screens,
                    // not only when leaving the activity.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
                    btnBackPress();
                } catch (Exception e){
                }
            }
        });


        // Вывод окон через коллбек
        WinJuniorProWorkCallback         WinJuniorProWorkCB         = new WinJuniorProWorkCallback();
        // Each screen gets its own callback object, and all 34 of them forward cb_SetWin to
        // cbSetWinShared, so any screen can switch to any code. This wiring happens after the
        // first setVisibilityControl call above.
        mWinJuniorProWork.SetInterfaceCB(WinJuniorProWorkCB);
        WinJuniorProESCCallback          WinJuniorProESCCB          = new WinJuniorProESCCallback();
        mWinJuniorProESC.SetInterfaceCB(WinJuniorProESCCB);
        WinJuniorProSettingCallback      WinJuniorProSettingCB      = new WinJuniorProSettingCallback();
        mWinJuniorProSetting.SetInterfaceCB(WinJuniorProSettingCB);
        WinJuniorProServiceCallback      WinJuniorProServiceCB      = new WinJuniorProServiceCallback();
        mWinJuniorProService.SetInterfaceCB(WinJuniorProServiceCB);
        WinJuniorProFiltDolivCallback    WinJuniorProFiltDolivCB    = new WinJuniorProFiltDolivCallback();
        mWinJuniorProFiltDoliv.SetInterfaceCB(WinJuniorProFiltDolivCB);
        WinJuniorProStatLogCallback      WinJuniorProStatLogCB      = new WinJuniorProStatLogCallback();
        mWinJuniorProStatLog.SetInterfaceCB(WinJuniorProStatLogCB);
        WinJuniorProStat24Param_RxCallback WinJuniorProStat24Param_RxCB = new WinJuniorProStat24Param_RxCallback();
        mWinJuniorProStat24Param_Rx.SetInterfaceCB(WinJuniorProStat24Param_RxCB);
        WinJuniorProStat24Param_ClCallback WinJuniorProStat24Param_ClCB = new WinJuniorProStat24Param_ClCallback();
        mWinJuniorProStat24Param_Cl.SetInterfaceCB(WinJuniorProStat24Param_ClCB);
        WinJuniorProStat24Param_pHCallback WinJuniorProStat24Param_pHCB = new WinJuniorProStat24Param_pHCallback();
        mWinJuniorProStat24Param_pH.SetInterfaceCB(WinJuniorProStat24Param_pHCB);
        WinJuniorProStat24Param_TCallback WinJuniorProStat24Param_TCB = new WinJuniorProStat24Param_TCallback();
        mWinJuniorProStat24Param_T.SetInterfaceCB(WinJuniorProStat24Param_TCB);
        WinJuniorProStatParam_RxCallback WinJuniorProStatParam_RxCB = new WinJuniorProStatParam_RxCallback();
        mWinJuniorProStatParam_Rx.SetInterfaceCB(WinJuniorProStatParam_RxCB);
        WinJuniorProStatParam_ClCallback WinJuniorProStatParam_ClCB = new WinJuniorProStatParam_ClCallback();
        mWinJuniorProStatParam_Cl.SetInterfaceCB(WinJuniorProStatParam_ClCB);
        WinJuniorProStatParam_pHCallback WinJuniorProStatParam_pHCB = new WinJuniorProStatParam_pHCallback();
        mWinJuniorProStatParam_pH.SetInterfaceCB(WinJuniorProStatParam_pHCB);
        WinJuniorProStatParam_TCallback WinJuniorProStatParam_TCB = new WinJuniorProStatParam_TCallback();
        mWinJuniorProStatParam_T.SetInterfaceCB(WinJuniorProStatParam_TCB);
        WinJuniorProStatDosing_ClCallback WinJuniorProStatDosing_ClCB = new WinJuniorProStatDosing_ClCallback();
        mWinJuniorProStatDosing_Cl.SetInterfaceCB(WinJuniorProStatDosing_ClCB);
        WinJuniorProStatDosing_pHCallback WinJuniorProStatDosing_pHCB = new WinJuniorProStatDosing_pHCallback();
        mWinJuniorProStatDosing_pH.SetInterfaceCB(WinJuniorProStatDosing_pHCB);
        WinJuniorProCalibrCallback       WinJuniorProCalibrCB       = new WinJuniorProCalibrCallback();
        mWinJuniorProCalibr.SetInterfaceCB(WinJuniorProCalibrCB);
        WinJuniorProBandSetCallback      WinJuniorProBandSetCB      = new WinJuniorProBandSetCallback();
        mWinJuniorProBandSet.SetInterfaceCB(WinJuniorProBandSetCB);
        WinJuniorProVolumeDosingCallback WinJuniorProVolumeDosingCB = new WinJuniorProVolumeDosingCallback();
        mWinJuniorProVolumeDosing.SetInterfaceCB(WinJuniorProVolumeDosingCB);
        WinJuniorProDosingModeCallback   WinJuniorProDosingModeCB   = new WinJuniorProDosingModeCallback();
        mWinJuniorProDosingMode.SetInterfaceCB(WinJuniorProDosingModeCB);
        WinJuniorProAssignPumpCallback   WinJuniorProAssignPumpCB   = new WinJuniorProAssignPumpCallback();
        mWinJuniorProAssignPump.SetInterfaceCB(WinJuniorProAssignPumpCB);
        WinJuniorProForseModeCallback    WinJuniorProForseModeCB    = new WinJuniorProForseModeCallback();
        mWinJuniorProForseMode.SetInterfaceCB(WinJuniorProForseModeCB);
        WinJuniorProPumpTypeCallback    WinJuniorProPumpTypeCB      = new WinJuniorProPumpTypeCallback();
        mWinJuniorProPumpType.SetInterfaceCB(WinJuniorProPumpTypeCB);
        WinJuniorProSetPassAdjCallback       WinJuniorProSetPassAdjCB       = new WinJuniorProSetPassAdjCallback();
        mWinJuniorProSetPassAdj.SetInterfaceCB(WinJuniorProSetPassAdjCB);
        WinJuniorProSetPassServiceCallback       WinJuniorProSetPassServiceCB       = new WinJuniorProSetPassServiceCallback();
        mWinJuniorProSetPassService.SetInterfaceCB(WinJuniorProSetPassServiceCB);
        WinJuniorProLogAlarmCallback     WinJuniorProLogAlarmCB     = new WinJuniorProLogAlarmCallback();
        mWinJuniorProLogAlarm.SetInterfaceCB(WinJuniorProLogAlarmCB);
        WinJuniorProSetPeriferyCallback      WinJuniorProSetPeriferyCB      = new WinJuniorProSetPeriferyCallback();
        mWinJuniorProSetPerifery.SetInterfaceCB(WinJuniorProSetPeriferyCB);
        WinJuniorProSetPeriferyInCallback    WinJuniorProSetPeriferyInCB    = new WinJuniorProSetPeriferyInCallback();
        mWinJuniorProSetPeriferyIn.SetInterfaceCB(WinJuniorProSetPeriferyInCB);
        WinJuniorProSetPeriferyOutCallback   WinJuniorProSetPeriferyOutCB   = new WinJuniorProSetPeriferyOutCallback();
        mWinJuniorProSetPeriferyOut.SetInterfaceCB(WinJuniorProSetPeriferyOutCB);
        WinRemoteControlCallback   WinRemoteControlCB   = new WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);
        WinNotificationCallback   WinNotificationCB   = new WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);
        WinDetAlSens_pHCallback   WinDetAlSens_pHCB   = new WinDetAlSens_pHCallback();
        mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);
        WinDetAlSens_ClCallback   WinDetAlSens_ClCB   = new WinDetAlSens_ClCallback();
        mWinDetAlSens_Cl.SetInterfaceCB(WinDetAlSens_ClCB);
        WinDetAlSens_RxCallback   WinDetAlSens_RxCB   = new WinDetAlSens_RxCallback();
        mWinDetAlSens_Rx.SetInterfaceCB(WinDetAlSens_RxCB);
    }

    // обрботка сервиса связи с коллбеками
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {

        // Passes a received string and its len_wait value, unchanged, to the screen whose code
        // equals currWinMenu. At most one screen receives it; a code with no branch, such as 10 or
        // 28, drops it.
        public void cb_SendToParse(String RCV_in, int len_wait) {
            if (currWinMenu == MENU_WORK) {
                mWinJuniorProWork.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_ESC) {
                mWinJuniorProESC.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_ADJ) {
                mWinJuniorProSetting.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SERVICE) {
                mWinJuniorProService.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinJuniorProFiltDoliv.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinJuniorProStatLog.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_24_PARAM_RX) {
                mWinJuniorProStat24Param_Rx.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_24_PARAM_CL) {
                mWinJuniorProStat24Param_Cl.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinJuniorProStat24Param_pH.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinJuniorProStat24Param_T.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_PARAM_RX) {
                mWinJuniorProStatParam_Rx.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_PARAM_CL) {
                mWinJuniorProStatParam_Cl.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinJuniorProStatParam_pH.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinJuniorProStatParam_T.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_DOSING_CL) {
                mWinJuniorProStatDosing_Cl.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinJuniorProStatDosing_pH.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_CALIBR) {
                mWinJuniorProCalibr.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinJuniorProBandSet.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinJuniorProVolumeDosing.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinJuniorProDosingMode.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_ASSIGN_PUMP) {
                mWinJuniorProAssignPump.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinJuniorProForseMode.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                // Code 32 is tested here among the low codes. The order of the chain does not
                // matter because no two codes are equal.
                mWinJuniorProPumpType.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinJuniorProSetPassAdj.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinJuniorProSetPassService.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinJuniorProLogAlarm.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinJuniorProSetPerifery.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinJuniorProSetPeriferyIn.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinJuniorProSetPeriferyOut.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_DET_AL_SENS_CL) {
                mWinDetAlSens_Cl.m_SendToParse(RCV_in, len_wait);
            } else if (currWinMenu == MENU_DET_AL_SENS_RX) {
                mWinDetAlSens_Rx.m_SendToParse(RCV_in, len_wait);
            }

        }

        // Forwards the service's finish event to the current screen only. Hidden screens get no
        // call, so a screen opened later does not see finish events that arrived earlier.
        public void cb_Finish() {
            if      (currWinMenu == MENU_WORK)              mWinJuniorProWork.m_Finish();
            else if (currWinMenu == MENU_ESC)               mWinJuniorProESC.m_Finish();
            else if (currWinMenu == MENU_ADJ)               mWinJuniorProSetting.m_Finish();
            else if (currWinMenu == MENU_SERVICE)           mWinJuniorProService.m_Finish();
            else if (currWinMenu == MENU_FILT_DOLIV)        mWinJuniorProFiltDoliv.m_Finish();
            else if (currWinMenu == MENU_STAT_LOG)          mWinJuniorProStatLog.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)  mWinJuniorProStat24Param_Rx.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)  mWinJuniorProStat24Param_Cl.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)  mWinJuniorProStat24Param_pH.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_T)   mWinJuniorProStat24Param_T.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_RX)     mWinJuniorProStatParam_Rx.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_CL)     mWinJuniorProStatParam_Cl.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_PH)     mWinJuniorProStatParam_pH.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_T)      mWinJuniorProStatParam_T.m_Finish();
            else if (currWinMenu == MENU_STAT_DOSING_CL)    mWinJuniorProStatDosing_Cl.m_Finish();
            else if (currWinMenu == MENU_STAT_DOSING_PH)    mWinJuniorProStatDosing_pH.m_Finish();
            else if (currWinMenu == MENU_CALIBR)            mWinJuniorProCalibr.m_Finish();
            else if (currWinMenu == MENU_BAND_SET)          mWinJuniorProBandSet.m_Finish();
            else if (currWinMenu == MENU_VOLUME_DOSING)     mWinJuniorProVolumeDosing.m_Finish();
            else if (currWinMenu == MENU_DOSING_MODE)       mWinJuniorProDosingMode.m_Finish();
            else if (currWinMenu == MENU_ASSIGN_PUMP)       mWinJuniorProAssignPump.m_Finish();
            else if (currWinMenu == MENU_FORSE_MODE)        mWinJuniorProForseMode.m_Finish();
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinJuniorProPumpType.m_Finish();
            else if (currWinMenu == MENU_SET_PASS_ADJ)      mWinJuniorProSetPassAdj.m_Finish();
            else if (currWinMenu == MENU_SET_PASS_SERVICE)  mWinJuniorProSetPassService.m_Finish();
            else if (currWinMenu == MENU_ALARMS_LOG)        mWinJuniorProLogAlarm.m_Finish();
            else if (currWinMenu == MENU_SET_PERIFERY)      mWinJuniorProSetPerifery.m_Finish();
            else if (currWinMenu == MENU_SET_PERIFERY_IN)   mWinJuniorProSetPeriferyIn.m_Finish();
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)  mWinJuniorProSetPeriferyOut.m_Finish();
            else if (currWinMenu == MENU_REMOTE_CONTROL)    mWinRemoteControl.m_Finish();
            else if (currWinMenu == MENU_NOTIFICATION)      mWinNotification.m_Finish();
            else if (currWinMenu == MENU_DET_AL_SENS_PH)    mWinDetAlSens_pH.m_Finish();
            else if (currWinMenu == MENU_DET_AL_SENS_CL)    mWinDetAlSens_Cl.m_Finish();
            else if (currWinMenu == MENU_DET_AL_SENS_RX)    mWinDetAlSens_Rx.m_Finish();
        }

        // Does not touch views itself: the state number is posted to handler_message, and
        // IconConnectStateDisp runs later on the main thread.
        public void cb_IconState(int _state) {
            handler_message.sendEmptyMessage(_state);
        }

        // Same routing as the other callbacks: only the screen selected by currWinMenu is called.
        // A screen switched to afterwards is not called again by this method.
        public void cb_IsConn() {
            // сообщаем текущему окну о наличии связи
            if (currWinMenu == MENU_WORK) mWinJuniorProWork.m_IsConn();
            else if (currWinMenu == MENU_ESC) mWinJuniorProESC.m_IsConn();
            else if (currWinMenu == MENU_ADJ) mWinJuniorProSetting.m_IsConn();
            else if (currWinMenu == MENU_SERVICE) mWinJuniorProService.m_IsConn();
            else if (currWinMenu == MENU_FILT_DOLIV) mWinJuniorProFiltDoliv.m_IsConn();
            else if (currWinMenu == MENU_STAT_LOG)          mWinJuniorProStatLog.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)  mWinJuniorProStat24Param_Rx.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)  mWinJuniorProStat24Param_Cl.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)  mWinJuniorProStat24Param_pH.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_T)   mWinJuniorProStat24Param_T.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_RX)     mWinJuniorProStatParam_Rx.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_CL)     mWinJuniorProStatParam_Cl.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_PH)     mWinJuniorProStatParam_pH.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_T)      mWinJuniorProStatParam_T.m_IsConn();
            else if (currWinMenu == MENU_STAT_DOSING_CL)    mWinJuniorProStatDosing_Cl.m_IsConn();
            else if (currWinMenu == MENU_STAT_DOSING_PH)    mWinJuniorProStatDosing_pH.m_IsConn();
            else if (currWinMenu == MENU_CALIBR)            mWinJuniorProCalibr.m_IsConn();
            else if (currWinMenu == MENU_BAND_SET)          mWinJuniorProBandSet.m_IsConn();
            else if (currWinMenu == MENU_VOLUME_DOSING)     mWinJuniorProVolumeDosing.m_IsConn();
            else if (currWinMenu == MENU_DOSING_MODE)       mWinJuniorProDosingMode.m_IsConn();
            else if (currWinMenu == MENU_ASSIGN_PUMP)       mWinJuniorProAssignPump.m_IsConn();
            else if (currWinMenu == MENU_FORSE_MODE)        mWinJuniorProForseMode.m_IsConn();
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinJuniorProPumpType.m_IsConn();
            else if (currWinMenu == MENU_SET_PASS_ADJ)      mWinJuniorProSetPassAdj.m_IsConn();
            else if (currWinMenu == MENU_SET_PASS_SERVICE)  mWinJuniorProSetPassService.m_IsConn();
            else if (currWinMenu == MENU_ALARMS_LOG)        mWinJuniorProLogAlarm.m_IsConn();
            else if (currWinMenu == MENU_SET_PERIFERY)      mWinJuniorProSetPerifery.m_IsConn();
            else if (currWinMenu == MENU_SET_PERIFERY_IN)   mWinJuniorProSetPeriferyIn.m_IsConn();
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)  mWinJuniorProSetPeriferyOut.m_IsConn();
            else if (currWinMenu == MENU_REMOTE_CONTROL)    mWinRemoteControl.m_IsConn();
            else if (currWinMenu == MENU_NOTIFICATION)      mWinNotification.m_IsConn();
            else if (currWinMenu == MENU_DET_AL_SENS_PH)    mWinDetAlSens_pH.m_IsConn();
            else if (currWinMenu == MENU_DET_AL_SENS_CL)    mWinDetAlSens_Cl.m_IsConn();
            else if (currWinMenu == MENU_DET_AL_SENS_RX)    mWinDetAlSens_Rx.m_IsConn();
        }

        // The service decides when a main frame is wanted; this method only picks the answering
        // screen by currWinMenu, and does nothing for codes without a screen.
        public void cb_SendMainFrame(){
            if      (currWinMenu == MENU_WORK)              mWinJuniorProWork.m_SendMainFrame();
            else if (currWinMenu == MENU_ESC)               mWinJuniorProESC.m_SendMainFrame();
            else if (currWinMenu == MENU_ADJ)               mWinJuniorProSetting.m_SendMainFrame();
            else if (currWinMenu == MENU_SERVICE)           mWinJuniorProService.m_SendMainFrame();
            else if (currWinMenu == MENU_FILT_DOLIV)        mWinJuniorProFiltDoliv.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_LOG)          mWinJuniorProStatLog.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_RX)  mWinJuniorProStat24Param_Rx.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_CL)  mWinJuniorProStat24Param_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_PH)  mWinJuniorProStat24Param_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_T)   mWinJuniorProStat24Param_T.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_RX)     mWinJuniorProStatParam_Rx.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_CL)     mWinJuniorProStatParam_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_PH)     mWinJuniorProStatParam_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_T)      mWinJuniorProStatParam_T.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_DOSING_CL)    mWinJuniorProStatDosing_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_DOSING_PH)    mWinJuniorProStatDosing_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_CALIBR)            mWinJuniorProCalibr.m_SendMainFrame();
            else if (currWinMenu == MENU_BAND_SET)          mWinJuniorProBandSet.m_SendMainFrame();
            else if (currWinMenu == MENU_VOLUME_DOSING)     mWinJuniorProVolumeDosing.m_SendMainFrame();
            else if (currWinMenu == MENU_DOSING_MODE)       mWinJuniorProDosingMode.m_SendMainFrame();
            else if (currWinMenu == MENU_ASSIGN_PUMP)       mWinJuniorProAssignPump.m_SendMainFrame();
            else if (currWinMenu == MENU_FORSE_MODE)        mWinJuniorProForseMode.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinJuniorProPumpType.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PASS_ADJ)      mWinJuniorProSetPassAdj.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PASS_SERVICE)  mWinJuniorProSetPassService.m_SendMainFrame();
            else if (currWinMenu == MENU_ALARMS_LOG)        mWinJuniorProLogAlarm.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PERIFERY)      mWinJuniorProSetPerifery.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PERIFERY_IN)   mWinJuniorProSetPeriferyIn.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PERIFERY_OUT)  mWinJuniorProSetPeriferyOut.m_SendMainFrame();
            else if (currWinMenu == MENU_REMOTE_CONTROL)    mWinRemoteControl.m_SendMainFrame();
            else if (currWinMenu == MENU_NOTIFICATION)      mWinNotification.m_SendMainFrame();
            else if (currWinMenu == MENU_DET_AL_SENS_PH)    mWinDetAlSens_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_DET_AL_SENS_CL)    mWinDetAlSens_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_DET_AL_SENS_RX)    mWinDetAlSens_Rx.m_SendMainFrame();
        }
    };

    // установка окна и видимости
    public void cbSetWinShared(int _set){
        // Shared entry point for every screen's navigation request. The service's resend control
        // is reset first, while the old screen is still current. The null check covers requests
        // made before the service is bound or after it has disconnected.
        if(mTCPClientService != null) {
            mTCPClientService.ResetResendControl();
        }
        // The value is not range-checked: it is stored as given, and setVisibilityControl decides
        // what is shown.
        currWinMenu = _set;
        setVisibilityControl();
    }

    /**
     * Back navigation uses a fixed map from each screen code to its parent. WORK, ADJ and SERVICE
     * go to ESC; FILT_DOLIV and STAT_LOG go to ADJ; the ten statistics screens go to STAT_LOG; the
     * Perifery In and Out screens go to SET_PERIFERY; NOTIFICATION goes to REMOTE_CONTROL; the
     * three DetAlSens screens go to DOSING_MODE; the remaining service-side screens go to SERVICE.
     * Every branch except ESC resets resend control and redraws, as cbSetWinShared does.
     */
    public void btnBackPress(){
        if (currWinMenu == MENU_ESC){
            // On the top-level screen, back leaves the activity: the TCP client is closed and the
            // service unbound before ActivityMainWin is started. This activity is not finished
            // here, and currWinMenu stays MENU_ESC.
            doUnbindService();
            Intent intent = new Intent(ActivityJuniorProMain.this, ActivityMainWin.class);
            startActivity(intent);
        }else if (currWinMenu == MENU_WORK){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        } else if (currWinMenu == MENU_ADJ){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SERVICE){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_FILT_DOLIV){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_LOG){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_RX){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // First of ten statistics branches with the same target. Back from any of them lands
            // on the statistics log screen, whose own back press then returns to MENU_ADJ.
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_CL){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_PH){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_T){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_RX){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_CL){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_PH){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_T){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_DOSING_CL){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_DOSING_PH){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_CALIBR){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // The service-side screens from here through MENU_ALARMS_LOG share MENU_SERVICE as
            // their parent, so two back presses from any of them reach MENU_ESC.
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_BAND_SET){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_VOLUME_DOSING){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DOSING_MODE){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_ASSIGN_PUMP){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_FORSE_MODE){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_ALARMS_LOG){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PERIFERY){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // Two-step path: back from In or Out goes to MENU_SET_PERIFERY, and back from there
            // goes to MENU_SERVICE.
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_REMOTE_CONTROL){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_NOTIFICATION){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // Notification is nested under remote control: 40 goes to 26, 26 goes to 3, and 3 goes
            // to 1.
            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            // Back from any DetAlSens screen lands on the dosing-mode screen. Nothing in this
            // class sets codes 41 to 43 itself; they arrive only through a screen's cb_SetWin
            // call.
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX){
            if(mTCPClientService != null) {
                mTCPClientService.ResetResendControl();
            }
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
    }

    // отобразить необходимое окно
    private void setVisibilityControl(){
        // Resets every screen first, so that at most one is left visible and enabled, whatever was
        // shown before. The hide-all pass also covers the case where currWinMenu matches no branch
        // below.
        mWinJuniorProWork.setVisibility(View.GONE);
        mWinJuniorProESC.setVisibility(View.GONE);
        mWinJuniorProSetting.setVisibility(View.GONE);
        mWinJuniorProService.setVisibility(View.GONE);
        mWinJuniorProFiltDoliv.setVisibility(View.GONE);
        mWinJuniorProStatLog.setVisibility(View.GONE);
        mWinJuniorProStat24Param_Rx.setVisibility(View.GONE);
        mWinJuniorProStat24Param_Cl.setVisibility(View.GONE);
        mWinJuniorProStat24Param_pH.setVisibility(View.GONE);
        mWinJuniorProStat24Param_T.setVisibility(View.GONE);
        mWinJuniorProStatParam_Rx.setVisibility(View.GONE);
        mWinJuniorProStatParam_Cl.setVisibility(View.GONE);
        mWinJuniorProStatParam_pH.setVisibility(View.GONE);
        mWinJuniorProStatParam_T.setVisibility(View.GONE);
        mWinJuniorProStatDosing_Cl.setVisibility(View.GONE);
        mWinJuniorProStatDosing_pH.setVisibility(View.GONE);
        mWinJuniorProCalibr.setVisibility(View.GONE);
        mWinJuniorProBandSet.setVisibility(View.GONE);
        mWinJuniorProVolumeDosing.setVisibility(View.GONE);
        mWinJuniorProDosingMode.setVisibility(View.GONE);
        mWinJuniorProAssignPump.setVisibility(View.GONE);
        mWinJuniorProForseMode.setVisibility(View.GONE);
        mWinJuniorProPumpType.setVisibility(View.GONE);
        mWinJuniorProSetPassAdj.setVisibility(View.GONE);
        mWinJuniorProSetPassService.setVisibility(View.GONE);
        mWinJuniorProLogAlarm.setVisibility(View.GONE);
        mWinJuniorProSetPerifery.setVisibility(View.GONE);
        mWinJuniorProSetPeriferyIn.setVisibility(View.GONE);
        mWinJuniorProSetPeriferyOut.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);
        mWinDetAlSens_Cl.setVisibility(View.GONE);
        mWinDetAlSens_Rx.setVisibility(View.GONE);
        // Every screen is disabled as well as hidden; only the chosen screen is re-enabled below.
        mWinJuniorProWork.setEnable(false);
        mWinJuniorProESC.setEnable(false);
        mWinJuniorProSetting.setEnable(false);
        mWinJuniorProService.setEnable(false);
        mWinJuniorProFiltDoliv.setEnable(false);
        mWinJuniorProStatLog.setEnable(false);
        mWinJuniorProStat24Param_Rx.setEnable(false);
        mWinJuniorProStat24Param_Cl.setEnable(false);
        mWinJuniorProStat24Param_pH.setEnable(false);
        mWinJuniorProStat24Param_T.setEnable(false);
        mWinJuniorProStatParam_Rx.setEnable(false);
        mWinJuniorProStatParam_Cl.setEnable(false);
        mWinJuniorProStatParam_pH.setEnable(false);
        mWinJuniorProStatParam_T.setEnable(false);
        mWinJuniorProStatDosing_Cl.setEnable(false);
        mWinJuniorProStatDosing_pH.setEnable(false);
        mWinJuniorProCalibr.setEnable(false);
        mWinJuniorProBandSet.setEnable(false);
        mWinJuniorProVolumeDosing.setEnable(false);
        mWinJuniorProDosingMode.setEnable(false);
        mWinJuniorProAssignPump.setEnable(false);
        mWinJuniorProForseMode.setEnable(false);
        mWinJuniorProPumpType.setEnable(false);
        mWinJuniorProSetPassAdj.setEnable(false);
        mWinJuniorProSetPassService.setEnable(false);
        mWinJuniorProLogAlarm.setEnable(false);
        mWinJuniorProSetPerifery.setEnable(false);
        mWinJuniorProSetPeriferyIn.setEnable(false);
        mWinJuniorProSetPeriferyOut.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);
        mWinDetAlSens_Cl.setEnable(false);
        mWinDetAlSens_Rx.setEnable(false);

        // The chosen screen gets three calls in a fixed order: made visible, then
        // setCB_from_Activity, then enabled. setCB_from_Activity runs on every switch to the
        // screen, not only the first one.
        if (currWinMenu == MENU_WORK) {
            mWinJuniorProWork.setVisibility(View.VISIBLE);
            mWinJuniorProWork.setCB_from_Activity();
            mWinJuniorProWork.setEnable(true);
        } else if (currWinMenu == MENU_ESC) {
            mWinJuniorProESC.setVisibility(View.VISIBLE);
            mWinJuniorProESC.setCB_from_Activity();
            mWinJuniorProESC.setEnable(true);
        } else if (currWinMenu == MENU_ADJ) {
            mWinJuniorProSetting.setVisibility(View.VISIBLE);
            mWinJuniorProSetting.setCB_from_Activity();
            mWinJuniorProSetting.setEnable(true);
        } else if (currWinMenu == MENU_SERVICE) {
            mWinJuniorProService.setVisibility(View.VISIBLE);
            mWinJuniorProService.setCB_from_Activity();
            mWinJuniorProService.setEnable(true);
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinJuniorProFiltDoliv.setVisibility(View.VISIBLE);
            mWinJuniorProFiltDoliv.setCB_from_Activity();
            mWinJuniorProFiltDoliv.setEnable(true);
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinJuniorProStatLog.setVisibility(View.VISIBLE);
            mWinJuniorProStatLog.setCB_from_Activity();
            mWinJuniorProStatLog.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_RX) {
            mWinJuniorProStat24Param_Rx.setVisibility(View.VISIBLE);
            mWinJuniorProStat24Param_Rx.setCB_from_Activity();
            mWinJuniorProStat24Param_Rx.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_CL) {
            mWinJuniorProStat24Param_Cl.setVisibility(View.VISIBLE);
            mWinJuniorProStat24Param_Cl.setCB_from_Activity();
            mWinJuniorProStat24Param_Cl.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinJuniorProStat24Param_pH.setVisibility(View.VISIBLE);
            mWinJuniorProStat24Param_pH.setCB_from_Activity();
            mWinJuniorProStat24Param_pH.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinJuniorProStat24Param_T.setVisibility(View.VISIBLE);
            mWinJuniorProStat24Param_T.setCB_from_Activity();
            mWinJuniorProStat24Param_T.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_RX) {
            mWinJuniorProStatParam_Rx.setVisibility(View.VISIBLE);
            mWinJuniorProStatParam_Rx.setCB_from_Activity();
            mWinJuniorProStatParam_Rx.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_CL) {
            mWinJuniorProStatParam_Cl.setVisibility(View.VISIBLE);
            mWinJuniorProStatParam_Cl.setCB_from_Activity();
            mWinJuniorProStatParam_Cl.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinJuniorProStatParam_pH.setVisibility(View.VISIBLE);
            mWinJuniorProStatParam_pH.setCB_from_Activity();
            mWinJuniorProStatParam_pH.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinJuniorProStatParam_T.setVisibility(View.VISIBLE);
            mWinJuniorProStatParam_T.setCB_from_Activity();
            mWinJuniorProStatParam_T.setEnable(true);
        } else if (currWinMenu == MENU_STAT_DOSING_CL) {
            mWinJuniorProStatDosing_Cl.setVisibility(View.VISIBLE);
            mWinJuniorProStatDosing_Cl.setCB_from_Activity();
            mWinJuniorProStatDosing_Cl.setEnable(true);
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinJuniorProStatDosing_pH.setVisibility(View.VISIBLE);
            mWinJuniorProStatDosing_pH.setCB_from_Activity();
            mWinJuniorProStatDosing_pH.setEnable(true);
        } else if (currWinMenu == MENU_CALIBR) {
            mWinJuniorProCalibr.setVisibility(View.VISIBLE);
            mWinJuniorProCalibr.setCB_from_Activity();
            mWinJuniorProCalibr.setEnable(true);
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinJuniorProBandSet.setVisibility(View.VISIBLE);
            mWinJuniorProBandSet.setCB_from_Activity();
            mWinJuniorProBandSet.setEnable(true);
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinJuniorProVolumeDosing.setVisibility(View.VISIBLE);
            mWinJuniorProVolumeDosing.setCB_from_Activity();
            mWinJuniorProVolumeDosing.setEnable(true);
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinJuniorProDosingMode.setVisibility(View.VISIBLE);
            mWinJuniorProDosingMode.setCB_from_Activity();
            mWinJuniorProDosingMode.setEnable(true);
        } else if (currWinMenu == MENU_ASSIGN_PUMP) {
            mWinJuniorProAssignPump.setVisibility(View.VISIBLE);
            mWinJuniorProAssignPump.setCB_from_Activity();
            mWinJuniorProAssignPump.setEnable(true);
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinJuniorProForseMode.setVisibility(View.VISIBLE);
            mWinJuniorProForseMode.setCB_from_Activity();
            mWinJuniorProForseMode.setEnable(true);
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinJuniorProPumpType.setVisibility(View.VISIBLE);
            mWinJuniorProPumpType.setCB_from_Activity();
            mWinJuniorProPumpType.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinJuniorProSetPassAdj.setVisibility(View.VISIBLE);
            mWinJuniorProSetPassAdj.setCB_from_Activity();
            mWinJuniorProSetPassAdj.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinJuniorProSetPassService.setVisibility(View.VISIBLE);
            mWinJuniorProSetPassService.setCB_from_Activity();
            mWinJuniorProSetPassService.setEnable(true);
        }
        else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinJuniorProLogAlarm.setVisibility(View.VISIBLE);
            mWinJuniorProLogAlarm.setCB_from_Activity();
            mWinJuniorProLogAlarm.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinJuniorProSetPerifery.setVisibility(View.VISIBLE);
            mWinJuniorProSetPerifery.setCB_from_Activity();
            mWinJuniorProSetPerifery.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinJuniorProSetPeriferyIn.setVisibility(View.VISIBLE);
            mWinJuniorProSetPeriferyIn.setCB_from_Activity();
            mWinJuniorProSetPeriferyIn.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinJuniorProSetPeriferyOut.setVisibility(View.VISIBLE);
            mWinJuniorProSetPeriferyOut.setCB_from_Activity();
            mWinJuniorProSetPeriferyOut.setEnable(true);
        }
        else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.setVisibility(View.VISIBLE);
            mWinRemoteControl.setCB_from_Activity();
            mWinRemoteControl.setEnable(true);
        }
        else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.setVisibility(View.VISIBLE);
            mWinNotification.setCB_from_Activity();
            mWinNotification.setEnable(true);
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.setVisibility(View.VISIBLE);
            mWinDetAlSens_pH.setCB_from_Activity();
            mWinDetAlSens_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL) {
            mWinDetAlSens_Cl.setVisibility(View.VISIBLE);
            mWinDetAlSens_Cl.setCB_from_Activity();
            mWinDetAlSens_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX) {
            mWinDetAlSens_Rx.setVisibility(View.VISIBLE);
            mWinDetAlSens_Rx.setCB_from_Activity();
            mWinDetAlSens_Rx.setEnable(true);
        }
    }



    // при кнопке назад
    public void onBackPressed () {
        // Overrides the system back key without calling super, so the key never finishes the
        // activity directly. It records the date and runs btnBackPress exactly like the on-screen
        // button, and only the MENU_ESC branch there leaves the activity.
        try {
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",
                        Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
            btnBackPress();
        } catch (Exception e){}
    }

    /**
     * Replaces the connection icon's background by state: 0 sets and starts the anim_connect
     * animation, 1 sets the connecting image, 2 sets the connected image, and any other value
     * changes nothing. It is called on the main thread through handler_message and synchronized on
     * the activity.
     */
    synchronized private void IconConnectStateDisp(int i_state) {
        if (i_state == 0) {
            ImageView IV_JuniorProWork_StateConnect = (ImageView) findViewById(R.id.IV_JuniorProWork_StateConnect);
            IV_JuniorProWork_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The cast needs anim_connect to be an animation drawable. The background must be read
            // after setBackgroundResource, because that call replaces it.
            mAnimation = (AnimationDrawable) IV_JuniorProWork_StateConnect.getBackground();
            mAnimation.start();
        } else if (i_state == 1) {
            ImageView IV_JuniorProWork_StateConnect = (ImageView) findViewById(R.id.IV_JuniorProWork_StateConnect);
            IV_JuniorProWork_StateConnect.setBackgroundResource(R.drawable.connecting);
        } else if (i_state == 2) {
            ImageView IV_JuniorProWork_StateConnect = (ImageView) findViewById(R.id.IV_JuniorProWork_StateConnect);
            IV_JuniorProWork_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }

    // склейка двух байт в беззнаковое 16-битное число
    private int ConvByteToInt(byte h, byte l) {
        // h, l - типа byte
        int v = (h & 0xff) << 8 | (l & 0xff);
        // Joins a high byte and a low byte into an unsigned 16-bit value. Masking with 0xff stops
        // sign extension: h = (byte)0xFF and l = (byte)0x80 give 0xFF80 = 65408, whereas an
        // unmasked byte of -1 would fill the upper bits. The char cast keeps the low 16 bits, so
        // the result is in 0 to 65535; h = 0x12, l = 0x34 gives 0x1234 = 4660.
        return (char)v;
    }
    // функция преобразования байта в строку, с 0 вначале если число меньше 10
    private String ConvByteToStr(byte _i) {
        String res;
        // Values below 10 get one leading zero: 7 gives "07", while 12 stays "12".
        if (_i < 10) res = "0" + Integer.toString(_i);
        else res = Integer.toString(_i);
        return res;
    }

    // Запуск к ресуму
    protected void onResume() {
        // Binds the service whenever mIsBounding is false. Since onPause clears that flag, each
        // resume after a pause calls doBindService again.
        super.onResume();
        if (!mIsBounding) doBindService();
        // Only the screen selected by currWinMenu gets m_onResume; hidden screens are not called.
        if (currWinMenu == MENU_WORK) {
            mWinJuniorProWork.m_onResume();
        } else if (currWinMenu == MENU_ESC) {
            mWinJuniorProESC.m_onResume();
        } else if (currWinMenu == MENU_ADJ) {
            mWinJuniorProSetting.m_onResume();
        } else if (currWinMenu == MENU_SERVICE) {
            mWinJuniorProService.m_onResume();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinJuniorProFiltDoliv.m_onResume();
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinJuniorProStatLog.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_RX) {
            mWinJuniorProStat24Param_Rx.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_CL) {
            mWinJuniorProStat24Param_Cl.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinJuniorProStat24Param_pH.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinJuniorProStat24Param_T.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_RX) {
            mWinJuniorProStatParam_Rx.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_CL) {
            mWinJuniorProStatParam_Cl.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinJuniorProStatParam_pH.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinJuniorProStatParam_T.m_onResume();
        } else if (currWinMenu == MENU_STAT_DOSING_CL) {
            mWinJuniorProStatDosing_Cl.m_onResume();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinJuniorProStatDosing_pH.m_onResume();
        } else if (currWinMenu == MENU_CALIBR) {
            mWinJuniorProCalibr.m_onResume();
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinJuniorProBandSet.m_onResume();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinJuniorProVolumeDosing.m_onResume();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinJuniorProDosingMode.m_onResume();
        } else if (currWinMenu == MENU_ASSIGN_PUMP) {
            mWinJuniorProAssignPump.m_onResume();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinJuniorProForseMode.m_onResume();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinJuniorProPumpType.m_onResume();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinJuniorProSetPassAdj.m_onResume();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinJuniorProSetPassService.m_onResume();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinJuniorProLogAlarm.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinJuniorProSetPerifery.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinJuniorProSetPeriferyIn.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinJuniorProSetPeriferyOut.m_onResume();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onResume();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onResume();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.m_onResume();
        } else if (currWinMenu == MENU_DET_AL_SENS_CL) {
            mWinDetAlSens_Cl.m_onResume();
        } else if (currWinMenu == MENU_DET_AL_SENS_RX) {
            mWinDetAlSens_Rx.m_onResume();
        }
    }

    // Запуск к паузу
    protected void onPause() {
        super.onPause();
        // Clearing the flag here is what makes the next onResume call doBindService. The service
        // itself stays bound through the pause.
        mIsBounding = false;
        // Only the current screen is paused; hidden screens get no m_onPause.
        if (currWinMenu == MENU_WORK) {
            mWinJuniorProWork.m_onPause();
        } else if (currWinMenu == MENU_ESC) {
            mWinJuniorProESC.m_onPause();
        } else if (currWinMenu == MENU_ADJ) {
            mWinJuniorProSetting.m_onPause();
        } else if (currWinMenu == MENU_SERVICE) {
            mWinJuniorProService.m_onPause();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinJuniorProFiltDoliv.m_onPause();
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinJuniorProStatLog.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_RX) {
            mWinJuniorProStat24Param_Rx.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_CL) {
            mWinJuniorProStat24Param_Cl.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinJuniorProStat24Param_pH.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinJuniorProStat24Param_T.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_RX) {
            mWinJuniorProStatParam_Rx.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_CL) {
            mWinJuniorProStatParam_Cl.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinJuniorProStatParam_pH.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinJuniorProStatParam_T.m_onPause();
        } else if (currWinMenu == MENU_STAT_DOSING_CL) {
            mWinJuniorProStatDosing_Cl.m_onPause();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinJuniorProStatDosing_pH.m_onPause();
        } else if (currWinMenu == MENU_CALIBR) {
            mWinJuniorProCalibr.m_onPause();
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinJuniorProBandSet.m_onPause();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinJuniorProVolumeDosing.m_onPause();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinJuniorProDosingMode.m_onPause();
        } else if (currWinMenu == MENU_ASSIGN_PUMP) {
            mWinJuniorProAssignPump.m_onPause();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinJuniorProForseMode.m_onPause();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinJuniorProPumpType.m_onPause();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinJuniorProSetPassAdj.m_onPause();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinJuniorProSetPassService.m_onPause();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinJuniorProLogAlarm.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinJuniorProSetPerifery.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinJuniorProSetPeriferyIn.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinJuniorProSetPeriferyOut.m_onPause();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onPause();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onPause();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.m_onPause();
        } else if (currWinMenu == MENU_DET_AL_SENS_CL) {
            mWinDetAlSens_Cl.m_onPause();
        } else if (currWinMenu == MENU_DET_AL_SENS_RX) {
            mWinDetAlSens_Rx.m_onPause();
        }
    }

    // Остановка
    protected void onStop() {
        super.onStop();
        // Unlike pause and resume, stop is relayed to all 34 screens, whether visible or not.
        mWinJuniorProWork.m_onStop();
        mWinJuniorProESC.m_onStop();
        mWinJuniorProSetting.m_onStop();
        mWinJuniorProService.m_onStop();
        mWinJuniorProFiltDoliv.m_onStop();
        mWinJuniorProStatLog.m_onStop();
        mWinJuniorProStat24Param_Rx.m_onStop();
        mWinJuniorProStat24Param_Cl.m_onStop();
        mWinJuniorProStat24Param_pH.m_onStop();
        mWinJuniorProStat24Param_T.m_onStop();
        mWinJuniorProStatParam_Rx.m_onStop();
        mWinJuniorProStatParam_Cl.m_onStop();
        mWinJuniorProStatParam_pH.m_onStop();
        mWinJuniorProStatParam_T.m_onStop();
        mWinJuniorProStatDosing_Cl.m_onStop();
        mWinJuniorProStatDosing_pH.m_onStop();
        mWinJuniorProCalibr.m_onStop();
        mWinJuniorProBandSet.m_onStop();
        mWinJuniorProVolumeDosing.m_onStop();
        mWinJuniorProDosingMode.m_onStop();
        mWinJuniorProAssignPump.m_onStop();
        mWinJuniorProForseMode.m_onStop();
        mWinJuniorProPumpType.m_onStop();
        mWinJuniorProSetPassAdj.m_onStop();
        mWinJuniorProSetPassService.m_onStop();
        mWinJuniorProLogAlarm.m_onStop();
        mWinJuniorProSetPerifery.m_onStop();
        mWinJuniorProSetPeriferyIn.m_onStop();
        mWinJuniorProSetPeriferyOut.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
        mWinDetAlSens_Cl.m_onStop();
        mWinDetAlSens_Rx.m_onStop();
    }

    // Уничтожение
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding comes first, so the TCP client is closed while the screens still exist. Then
        // every screen gets m_onDestroy, and the timer is stopped last.
        doUnbindService();
        mWinJuniorProWork.m_onDestroy();
        mWinJuniorProESC.m_onDestroy();
        mWinJuniorProSetting.m_onDestroy();
        mWinJuniorProService.m_onDestroy();
        mWinJuniorProFiltDoliv.m_onDestroy();
        mWinJuniorProStatLog.m_onDestroy();
        mWinJuniorProStat24Param_Rx.m_onDestroy();
        mWinJuniorProStat24Param_Cl.m_onDestroy();
        mWinJuniorProStat24Param_pH.m_onDestroy();
        mWinJuniorProStat24Param_T.m_onDestroy();
        mWinJuniorProStatParam_Rx.m_onDestroy();
        mWinJuniorProStatParam_Cl.m_onDestroy();
        mWinJuniorProStatParam_pH.m_onDestroy();
        mWinJuniorProStatParam_T.m_onDestroy();
        mWinJuniorProStatDosing_Cl.m_onDestroy();
        mWinJuniorProStatDosing_pH.m_onDestroy();
        mWinJuniorProCalibr.m_onDestroy();
        mWinJuniorProBandSet.m_onDestroy();
        mWinJuniorProVolumeDosing.m_onDestroy();
        mWinJuniorProDosingMode.m_onDestroy();
        mWinJuniorProAssignPump.m_onDestroy();
        mWinJuniorProForseMode.m_onDestroy();
        mWinJuniorProPumpType.m_onDestroy();
        mWinJuniorProSetPassAdj.m_onDestroy();
        mWinJuniorProSetPassService.m_onDestroy();
        mWinJuniorProLogAlarm.m_onDestroy();
        mWinJuniorProSetPerifery.m_onDestroy();
        mWinJuniorProSetPeriferyIn.m_onDestroy();
        mWinJuniorProSetPeriferyOut.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
        mWinDetAlSens_Cl.m_onDestroy();
        mWinDetAlSens_Rx.m_onDestroy();
        // cancel prevents further scheduled UpdateTimeTask runs, and
        // removeCallbacksAndMessages(null) drops tick messages already queued on handler_tim.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    // Таймер
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so it touches no views and only posts an empty message
         * to handler_tim.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Reveals the screen list once the bound service reports a connection. It never hides the
     * list, so losing the connection leaves the list as it is.
     */
    private void TimerTick(){
        // isConnected is called only after the null check, so a tick while the service is unbound
        // does nothing.
        if ((mTCPClientService != null) && mTCPClientService.isConnected()) {
            LL_JuniorPro_List.setVisibility(View.VISIBLE);
        }
    }

    // CALLBACKs для окон
    public class WinJuniorProWorkCallback
            implements WinJuniorProWork.InterfaceWin {


        /**
         * Each of these callback classes has the same single-line body: the screen passes a menu
         * code, and the activity switches to it through cbSetWinShared.
         */
        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    /**
     * Whatever code the ESC screen passes is stored in currWinMenu as is, including codes that
     * have no screen.
     */
    public class WinJuniorProESCCallback
            implements WinJuniorProESC.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProSettingCallback
            implements WinJuniorProSetting.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProServiceCallback
            implements WinJuniorProService.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProFiltDolivCallback
            implements WinJuniorProFiltDoliv.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatLogCallback
            implements WinJuniorProStatLog.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    /**
     * Statistics screens can switch to any code, not only to their parent; back still follows the
     * fixed map in btnBackPress.
     */
    public class WinJuniorProStat24Param_RxCallback
            implements WinStat24Param_Rx.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStat24Param_ClCallback
            implements WinStat24Param_Cl.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStat24Param_pHCallback
            implements WinStat24Param_pH.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStat24Param_TCallback
            implements WinStat24Param_T.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatParam_RxCallback
            implements WinStatParam_Rx.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatParam_ClCallback
            implements WinStatParam_Cl.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatParam_pHCallback
            implements WinStatParam_pH.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatParam_TCallback
            implements WinStatParam_T.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatDosing_ClCallback
            implements WinStatDosing_Cl.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProStatDosing_pHCallback
            implements WinStatDosing_pH.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProCalibrCallback
            implements WinJuniorProCalibr.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProBandSetCallback
            implements WinJuniorProBandSet.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProVolumeDosingCallback
            implements WinJuniorProVolumeDosing.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProDosingModeCallback
            implements WinJuniorProDosingMode.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProAssignPumpCallback
            implements WinJuniorProAssignPump.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProForseModeCallback
            implements WinJuniorProForseMode.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProPumpTypeCallback
            implements WinJuniorProPumpType.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProSetPassAdjCallback
            implements WinSetPassAdj.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProSetPassServiceCallback
            implements WinSetPassService.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProLogAlarmCallback
            implements WinJuniorProLogAlarm.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProSetPeriferyCallback
            implements WinJuniorProSetPerifery.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProSetPeriferyInCallback
            implements WinJuniorProSetPeriferyIn.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinJuniorProSetPeriferyOutCallback
            implements WinJuniorProSetPeriferyOut.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinRemoteControlCallback
            implements WinRemoteControl.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinNotificationCallback
            implements WinNotification.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinDetAlSens_pHCallback
            implements WinDetAlSens_pH.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinDetAlSens_ClCallback
            implements WinDetAlSens_Cl.InterfaceWin {


        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    public class WinDetAlSens_RxCallback
            implements WinDetAlSens_Rx.InterfaceWin {


        /**
         * Last of the 34 callback classes. Each screen needs one of these plus a SetInterfaceCB
         * call in onCreate.
         */
        public void cb_SetWin(int _set) {
            cbSetWinShared (_set);
        }
    }

    // +++++ Функции connect +++++++++++++++++++++++++++++++++++++++++++++
    boolean mIsBound = true; // признак наличия привязки
    /**
     * Two flags control binding. mIsBound starts true, is set by doBindService and cleared after
     * unbindService, and gates doUnbindService. mIsBounding is set true only in
     * onServiceConnected, is cleared by onPause and onServiceDisconnected, and makes onResume bind
     * whenever it is false.
     */
    boolean mIsBounding = false; // признак привязки

    // Функция ServiceConnection, содержащая callback
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // The cast requires the binder to be the service's LocalBinder, so the service must run in
        // this app's own process.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Order matters: the activity's callback is registered before the service is handed to
            // the screens and before OpenTCPClient. That way, events from the new connection
            // already have somewhere to go.
            mTCPClientService = ((TCPClientService.LocalBinder) service)
                    .getService();
            // указываем наш callback в сервис
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);
            // прокидываем в остальные экраны сервис связи
            mWinJuniorProWork.setTCPClientService(mTCPClientService);
            // Every screen gets the same instance, including hidden ones, so a screen already
            // holds the service when it is shown later.
            mWinJuniorProESC.setTCPClientService(mTCPClientService);
            mWinJuniorProSetting.setTCPClientService(mTCPClientService);
            mWinJuniorProService.setTCPClientService(mTCPClientService);
            mWinJuniorProFiltDoliv.setTCPClientService(mTCPClientService);
            mWinJuniorProStatLog.setTCPClientService(mTCPClientService);
            mWinJuniorProStat24Param_Rx.setTCPClientService(mTCPClientService);
            mWinJuniorProStat24Param_Cl.setTCPClientService(mTCPClientService);
            mWinJuniorProStat24Param_pH.setTCPClientService(mTCPClientService);
            mWinJuniorProStat24Param_T.setTCPClientService(mTCPClientService);
            mWinJuniorProStatParam_Rx.setTCPClientService(mTCPClientService);
            mWinJuniorProStatParam_Cl.setTCPClientService(mTCPClientService);
            mWinJuniorProStatParam_pH.setTCPClientService(mTCPClientService);
            mWinJuniorProStatParam_T.setTCPClientService(mTCPClientService);
            mWinJuniorProStatDosing_Cl.setTCPClientService(mTCPClientService);
            mWinJuniorProStatDosing_pH.setTCPClientService(mTCPClientService);
            mWinJuniorProCalibr.setTCPClientService(mTCPClientService);
            mWinJuniorProBandSet.setTCPClientService(mTCPClientService);
            mWinJuniorProVolumeDosing.setTCPClientService(mTCPClientService);
            mWinJuniorProDosingMode.setTCPClientService(mTCPClientService);
            mWinJuniorProAssignPump.setTCPClientService(mTCPClientService);
            mWinJuniorProForseMode.setTCPClientService(mTCPClientService);
            mWinJuniorProPumpType.setTCPClientService(mTCPClientService);
            mWinJuniorProSetPassAdj.setTCPClientService(mTCPClientService);
            mWinJuniorProSetPassService.setTCPClientService(mTCPClientService);
            mWinJuniorProLogAlarm.setTCPClientService(mTCPClientService);
            mWinJuniorProSetPerifery.setTCPClientService(mTCPClientService);
            mWinJuniorProSetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinJuniorProSetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);
            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Cl.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Rx.setTCPClientService(mTCPClientService);
            // и запускаем его работу
            if (mTCPClientService != null) {
                // The TCP connection is opened on each service connection. mIsBounding is set only
                // afterwards, which stops onResume from binding again.
                mTCPClientService.OpenTCPClient();
            }
            mIsBounding = true;
            Log.v(TAG,
                    "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        // Called by the system when the service connection is lost, not on a normal unbindService.
        // Clearing the reference makes the null-checked callers skip the service, and clearing
        // mIsBounding lets the next onResume bind again.
        public void onServiceDisconnected(ComponentName className) {
            // при дисконекте обнуляем переменную в которой был сервис
            mTCPClientService = null;
            // и сбрасываем признак привязки
            mIsBounding = false;
            Log.v(TAG,
                    "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };

    /**
     * mIsBound is set right after the request, before onServiceConnected arrives;
     * mTCPClientService stays null until that callback runs.
     */
    void doBindService() {
    // функция привязки сервиса
    // используем BIND_AUTO_CREATE - чтобы сервис создался, даже если его нет в памяти
        bindService(new Intent(this, TCPClientService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Closes the TCP client before unbinding. A second call does nothing because mIsBound is false
     * by then. That is the case when onDestroy follows a back press from MENU_ESC with no resume
     * in between.
     */
    void doUnbindService() {
    // функция разрыва связи с сервисом, если связь была
        if (mIsBound) {
            // если работает сервис, закрываем связь и отвязываемся от него
            if (mTCPClientService != null) {
                mTCPClientService.CloseTCPClient();
            }
            // unbindService does not trigger onServiceDisconnected, so mTCPClientService keeps its
            // reference after this call.
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    // --- Функции connect --------------------------------------------------
}
