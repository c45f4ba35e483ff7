/*
 * Runs every screen of the dosing-box panel inside one activity. All window views are built once
 * in onCreate and stacked in LL_DozBox_List, and setVisibilityControl shows and enables at most
 * one of them: the one whose id is in currWinMenu. Windows request switches through their
 * InterfaceWin callbacks, which all lead to cbSetWinShared, while btnBackPress walks a fixed
 * parent map toward MENU_ESC and from there to ActivityMainWin. The bound TCPClientService reports
 * parsed data, finish, connection and frame events through cbTCPClientServ, and each event reaches
 * only the window matching currWinMenu. Pause and resume go to the shown window only; stop and
 * destroy go to every window.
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
 * Each window field is assigned once, in onCreate, so the dispatch chains and lifecycle methods
 * below use them without null checks and must not run before onCreate has built them.
 * mTCPClientService is the one reference that is null until onServiceConnected and again after
 * onServiceDisconnected, which is why the code outside onServiceConnected checks it for null
 * before use.
 */
public class ActivityDozBoxMain extends AppCompatActivity {
    //============================ поля ===================================
    public final String TAG = "ActivityDozBoxMain";
    // меню
    public static final int MENU_WORK = 0;                  // работа
    /**
     * The start window. onCreate sets currWinMenu to this id, and it is the root of the back map.
     * Back pressed while it is shown unbinds the service and opens ActivityMainWin instead of
     * switching windows.
     */
    public static final int MENU_ESC = 1;                   // ESC
    /**
     * Parent of MENU_FILT_DOLIV and MENU_STAT_LOG in btnBackPress; back from this window returns
     * to MENU_ESC.
     */
    public static final int MENU_ADJ = 2;                   // настройки
    /**
     * Back target in btnBackPress for MENU_CALIBR, MENU_BAND_SET, MENU_VOLUME_DOSING,
     * MENU_DOSING_MODE, MENU_ASSIGN_PUMP, MENU_FORSE_MODE, MENU_SET_DOS_PUMP_TYPE, both password
     * ids, MENU_ALARMS_LOG, MENU_SET_PERIFERY, MENU_WASHING_DURATION and MENU_REMOTE_CONTROL; back
     * from this window itself returns to MENU_ESC.
     */
    public static final int MENU_SERVICE = 3;               // сервис
    public static final int MENU_CALIBR = 4;                // калибровка
    public static final int MENU_BAND_SET = 5;              // уставки
    public static final int MENU_VOLUME_DOSING = 6;         // объем доз-я
    /**
     * Besides its own back step to MENU_SERVICE, this id is the parent of the three alarm-detail
     * windows MENU_DET_AL_SENS_PH, _CL and _RX, so back from any of them lands here.
     */
    public static final int MENU_DOSING_MODE = 7;           // режим доз-я
    public static final int MENU_ASSIGN_PUMP = 8;           // распределение насосов
    public static final int MENU_FORSE_MODE = 9;            // принудительный запуск
    /**
     * Parent of MENU_WASH_CYCLE in the back map. This window itself goes back to MENU_SERVICE, so
     * the wash-cycle window is two back presses away from the service menu.
     */
    public static final int MENU_WASHING_DURATION = 10;     // время промывки
    /**
     * Ids are compared with == across many if-else chains, so every value in this class must stay
     * distinct. The numbers are not in declaration order (27 and 28 sit before 26 here), so check
     * the whole list before picking a value for a new window.
     */
    public static final int MENU_FILT_DOLIV = 27;           // дозаправка воды
    public static final int MENU_WASH_CYCLE = 28;           // цикли промывки
    /**
     * Parent of MENU_NOTIFICATION in the back map; back from this window itself returns to
     * MENU_SERVICE.
     */
    public static final int MENU_REMOTE_CONTROL = 26;       // удаленный доступ/управление
    public static final int MENU_NOTIFICATION = 40;         // уведомления
    public static final int MENU_DET_AL_SENS_PH = 41;       // детали по тревогам датчика pH
    public static final int MENU_DET_AL_SENS_CL = 42;       // детали по тревогам датчика Сl
    public static final int MENU_DET_AL_SENS_RX = 43;       // детали по тревогам датчика ОВП
    /**
     * Value 32 sits among the settings ids; back from this window goes to MENU_SERVICE, and unlike
     * the report ids it is not copied into GlobalParam.
     */
    public static final int MENU_SET_DOS_PUMP_TYPE = 32;    // тип насосов
    // отчеты
    public static final int MENU_STAT_DOSING_PH = 16;       // доз-е pH
    /**
     * Every report id from 16 to 25 is copied into the matching GlobalParam field in onCreate, and
     * back from any of these ten windows returns to MENU_STAT_LOG.
     */
    public static final int MENU_STAT_DOSING_CL = 17;       // доз-е Cl
    public static final int MENU_STAT_PARAM_PH = 18;        // параметры pH
    public static final int MENU_STAT_PARAM_CL = 19;        // параметры Cl
    public static final int MENU_STAT_PARAM_RX = 20;        // параметры ОВП
    public static final int MENU_STAT_PARAM_T = 21;         // параметры темпер
    public static final int MENU_STAT_24_PARAM_PH = 22;     // суточный отчет pH
    public static final int MENU_STAT_24_PARAM_CL = 23;     // суточный отчет Cl
    public static final int MENU_STAT_24_PARAM_RX = 24;     // суточный отчет ОВП
    public static final int MENU_STAT_24_PARAM_T = 25;      // суточный отчет темпер
    /**
     * Parent of all ten report windows above; back from it goes to MENU_ADJ. It is the only id in
     * this group that onCreate does not copy into GlobalParam.
     */
    public static final int MENU_STAT_LOG = 15;             // отчет по действиям
    /**
     * Copied into GlobalParam.MENU_ALARMS_LOG in onCreate. Although it is declared with the
     * reports, back from the alarm-log window returns to MENU_SERVICE, not to MENU_STAT_LOG.
     */
    public static final int MENU_ALARMS_LOG = 12;           // журнал тревог
    // пароли
    public static final int MENU_SET_PASS_ADJ = 13;         // пароль настроек
    /**
     * Both password ids are copied into GlobalParam in onCreate, and back from either password
     * window returns to MENU_SERVICE.
     */
    public static final int MENU_SET_PASS_SERVICE = 14;     // пароль сервиса
    // Переферия
    public static final int MENU_SET_PERIFERY = 29;         // настройки переферии
    /**
     * MENU_SET_PERIFERY_IN and MENU_SET_PERIFERY_OUT both go back to MENU_SET_PERIFERY, which in
     * turn goes back to MENU_SERVICE. None of the three periphery ids is copied into GlobalParam.
     */
    public static final int MENU_SET_PERIFERY_IN = 30;      // настройки дискретных входов
    public static final int MENU_SET_PERIFERY_OUT = 31;     // настройки дискретных выходов
    //=============== controls ======================
    private LinearLayout LL_DozBox_List;
    // ==========================================================
    private WinDozBoxWork mWinDozBoxWork;
    /**
     * Each window field holds a view built in onCreate with this activity as context. It is added
     * to LL_DozBox_List once and stays attached for the activity's lifetime. Switching windows
     * only changes visibility and the enabled flag, so the window objects are never recreated
     * while hidden.
     */
    private WinDozBoxESC mWinDozBoxESC;
    private WinDozBoxSetting mWinDozBoxSetting;
    private WinDozBoxService mWinDozBoxService;
    private WinDozBoxCalibr mWinDozBoxCalibr;
    private WinDozBoxBandSet mWinDozBoxBandSet;
    private WinDozBoxVolumeDosing mWinDozBoxVolumeDosing;
    private WinDozBoxDosingMode mWinDozBoxDosingMode;
    private WinDozBoxAssignPump mWinDozBoxAssignPump;
    private WinDozBoxForseMode mWinDozBoxForseMode;
    private WinDozBoxWashingDuration mWinDozBoxWashingDuration;
    private WinDozBoxFiltDoliv mWinDozBoxFiltDoliv;
    private WinDozBoxPumpType mWinDozBoxPumpType;
    private WinStatDosing_pH mWinDozBoxStatDosing_pH;
    private WinStatDosing_Cl mWinDozBoxStatDosing_Cl;
    private WinStatParam_pH mWinDozBoxStatParam_pH;
    private WinStatParam_Cl mWinDozBoxStatParam_Cl;
    private WinStatParam_Rx mWinDozBoxStatParam_Rx;
    private WinStatParam_T mWinDozBoxStatParam_T;
    private WinStat24Param_pH mWinDozBoxStat24Param_pH;
    private WinStat24Param_Cl mWinDozBoxStat24Param_Cl;
    private WinStat24Param_Rx mWinDozBoxStat24Param_Rx;
    private WinStat24Param_T mWinDozBoxStat24Param_T;
    private WinSetPassAdj mWinDozBoxSetPassAdj;
    private WinSetPassService mWinDozBoxSetPassService;
    private WinDozBoxStatLog mWinDozBoxStatLog;
    private WinDozBoxLogAlarm mWinDozBoxLogAlarm;
    private WinDozBoxSetPerifery mWinDozBoxSetPerifery;
    private WinDozBoxSetPeriferyIn mWinDozBoxSetPeriferyIn;
    private WinDozBoxSetPeriferyOut mWinDozBoxSetPeriferyOut;
    private WinWashCycle mWinWashCycle;
    private WinRemoteControl mWinRemoteControl;
    private WinNotification mWinNotification;
    private WinDetAlSens_pH mWinDetAlSens_pH;
    private WinDetAlSens_Cl mWinDetAlSens_Cl;
    private WinDetAlSens_Rx mWinDetAlSens_Rx;
    //=================================================
    private int currWinMenu;
    /**
     * Started in onCreate with UpdateTimeTask and cancelled in onDestroy; its task runs on the
     * Timer's own background thread, never on the UI thread.
     */
    private Timer timer;
    /**
     * Built in onCreate on the main thread, so the no-argument Handler is tied to the main looper.
     * Each message sent by the timer thread therefore runs TimerTick on the UI thread, where
     * touching LL_DozBox_List is allowed.
     */
    private Handler handler_tim;
    /**
     * Moves connection-state codes from cbTCPClientServ.cb_IconState to IconConnectStateDisp on
     * the main thread. The state travels in Message.what, so only small integer codes pass through
     * it.
     */
    private Handler handler_message;
    //===================================================================
    AnimationDrawable mAnimation;
    //=================================================================================
    public class WinDozBoxWorkCallback implements WinDozBoxWork.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            // Forwards the requested id to cbSetWinShared unchanged, as every callback class below
            // does. The id is not checked: a value that matches no branch of setVisibilityControl
            // leaves every window hidden, and the dispatch chains then deliver service events to
            // none.
            cbSetWinShared(win);
        }
    }
    /**
     * Each callback type is a non-static inner class, so its instance holds a reference to this
     * activity. The instance built from this class serves the MENU_ESC window, whose back press
     * leaves the activity.
     */
    public class WinDozBoxESCCallback implements WinDozBoxESC.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_ADJ window (id 2). Back from that window goes to MENU_ESC, and back from
     * MENU_FILT_DOLIV or MENU_STAT_LOG returns to it.
     */
    public class WinDozBoxSettingCallback implements WinDozBoxSetting.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SERVICE window (id 3), the back target of thirteen setting windows; back
     * from it goes to MENU_ESC.
     */
    public class WinDozBoxServiceCallback implements WinDozBoxService.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_FILT_DOLIV window (id 27); back from it goes to MENU_ADJ, and one more press
     * reaches MENU_ESC.
     */
    public class WinDozBoxFiltDolivCallback implements WinDozBoxFiltDoliv.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_LOG window (id 15), to which all ten report windows return on back;
     * back from it goes to MENU_ADJ.
     */
    public class WinDozBoxStatLogCallback implements WinDozBoxStatLog.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_24_PARAM_RX window (id 24); a switch requested here still resets the
     * resend control before the new window is shown.
     */
    public class WinDozBoxStat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_24_PARAM_CL window (id 23); back from it goes to MENU_STAT_LOG (15).
     */
    public class WinDozBoxStat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_24_PARAM_PH window (id 22); back from it goes to MENU_STAT_LOG, like
     * every other report window.
     */
    public class WinDozBoxStat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_24_PARAM_T window (id 25), the highest report id; back from it goes to
     * MENU_STAT_LOG.
     */
    public class WinDozBoxStat24Param_TCallback implements WinStat24Param_T.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_PARAM_RX window (id 20); back from it goes to MENU_STAT_LOG.
     */
    public class WinDozBoxStatParam_RxCallback implements WinStatParam_Rx.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_PARAM_CL window (id 19); its id is also published as
     * GlobalParam.MENU_STAT_PARAM_CL in onCreate.
     */
    public class WinDozBoxStatParam_ClCallback implements WinStatParam_Cl.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_PARAM_PH window (id 18); back from it goes to MENU_STAT_LOG.
     */
    public class WinDozBoxStatParam_pHCallback implements WinStatParam_pH.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_PARAM_T window (id 21); back from it goes to MENU_STAT_LOG.
     */
    public class WinDozBoxStatParam_TCallback implements WinStatParam_T.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_DOSING_CL window (id 17); back from it goes to MENU_STAT_LOG.
     */
    public class WinDozBoxStatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_STAT_DOSING_PH window (id 16), the lowest report id; back from it goes to
     * MENU_STAT_LOG.
     */
    public class WinDozBoxStatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_CALIBR window (id 4). Back from it goes to MENU_SERVICE (3), then MENU_ESC
     * (1).
     */
    public class WinDozBoxCalibrCallback implements WinDozBoxCalibr.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_BAND_SET window (id 5); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxBandSetCallback implements WinDozBoxBandSet.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_VOLUME_DOSING window (id 6); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxVolumeDosingCallback implements WinDozBoxVolumeDosing.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_DOSING_MODE window (id 7). It is the parent of the three alarm-detail
     * windows, and back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxDosingModeCallback implements WinDozBoxDosingMode.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_ASSIGN_PUMP window (id 8); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxAssignPumpCallback implements WinDozBoxAssignPump.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_FORSE_MODE window (id 9); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxForseModeCallback implements WinDozBoxForseMode.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SET_DOS_PUMP_TYPE window (id 32); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxPumpTypeCallback implements WinDozBoxPumpType.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SET_PASS_ADJ window (id 13); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxSetPassAdjCallback implements WinSetPassAdj.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SET_PASS_SERVICE window (id 14); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxSetPassServiceCallback implements WinSetPassService.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_ALARMS_LOG window (id 12); back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxLogAlarmCallback implements WinDozBoxLogAlarm.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SET_PERIFERY window (id 29). It is the parent of the input and output
     * windows, and back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxSetPeriferyCallback implements WinDozBoxSetPerifery.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SET_PERIFERY_IN window (id 30). Back goes 30 to 29 to 3 to 1, so three
     * presses reach MENU_ESC.
     */
    public class WinDozBoxSetPeriferyInCallback implements WinDozBoxSetPeriferyIn.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_SET_PERIFERY_OUT window (id 31); back from it goes to MENU_SET_PERIFERY.
     */
    public class WinDozBoxSetPeriferyOutCallback implements WinDozBoxSetPeriferyOut.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_WASHING_DURATION window (id 10). It is the parent of the wash-cycle window,
     * and back from it goes to MENU_SERVICE.
     */
    public class WinDozBoxWashingDurationCallback implements WinDozBoxWashingDuration.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_WASH_CYCLE window (id 28). Back goes 28 to 10 to 3 to 1.
     */
    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_REMOTE_CONTROL window (id 26). It is the parent of the notification window,
     * and back from it goes to MENU_SERVICE.
     */
    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_NOTIFICATION window (id 40). Back goes 40 to 26 to 3 to 1.
     */
    public class WinNotificationCallback implements WinNotification.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_DET_AL_SENS_PH window (id 41); back from it goes to MENU_DOSING_MODE.
     */
    public class WinDetAlSens_pHCallback implements WinDetAlSens_pH.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_DET_AL_SENS_CL window (id 42); back from it goes to MENU_DOSING_MODE, like
     * the other two alarm-detail windows.
     */
    public class WinDetAlSens_ClCallback implements WinDetAlSens_Cl.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    /**
     * Serves the MENU_DET_AL_SENS_RX window (id 43). Three back presses from there reach MENU_ESC:
     * 43 to 7 to 3 to 1.
     */
    public class WinDetAlSens_RxCallback implements WinDetAlSens_Rx.InterfaceWin {
        // ========= переключение окон на этом Activity
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }
    //=================================================================================
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate. The windows are built before setVisibilityControl, which uses
        // every window field. The timer starts before the service is bound, so its first ticks
        // find mTCPClientService null and do nothing.
        super.onCreate(savedInstanceState);
        // Must precede every findViewById below; the title views, LL_DozBox_List and the back
        // button all come from this layout.
        setContentView(R.layout.activity_doz_box_main);
        //================================
        GlobalParam.MENU_STAT_DOSING_PH = MENU_STAT_DOSING_PH;
        // Copies this activity's report, password, alarm-log, wash-cycle, remote-control,
        // notification and alarm-detail ids into GlobalParam statics. This runs on every creation,
        // so after onCreate those fields hold exactly the constants above.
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
        // Every creation starts on the MENU_ESC window; no earlier window id is restored here.
        currWinMenu = MENU_ESC;
        // Records in the shared CodeDevice static that the device being served is DEV_DOZBOX.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_DOZBOX;
        // данные
        TextView TV_DozBox_TopNamePool = (TextView) findViewById(R.id.TV_DozBox_TopNamePool);
        TextView TV_DozBox_TopTypePool = (TextView) findViewById(R.id.TV_DozBox_TopTypePool);
        // Both title texts read the pool at GlobalParam.pool_index_curr. That index must be valid
        // for poolSettings, or get() throws IndexOutOfBoundsException and onCreate fails.
        TV_DozBox_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_DozBox_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());
        // окна
        mWinDozBoxWork = new WinDozBoxWork(this);
        // Each window is constructed with this activity as its context. Construction order has no
        // effect on dispatch, which always goes by currWinMenu.
        mWinDozBoxESC = new WinDozBoxESC(this);
        mWinDozBoxSetting = new WinDozBoxSetting(this);
        mWinDozBoxService = new WinDozBoxService(this);
        mWinDozBoxFiltDoliv = new WinDozBoxFiltDoliv(this);
        mWinDozBoxStatLog = new WinDozBoxStatLog(this);
        mWinDozBoxStat24Param_Rx = new WinStat24Param_Rx(this);
        mWinDozBoxStat24Param_Cl = new WinStat24Param_Cl(this);
        mWinDozBoxStat24Param_pH = new WinStat24Param_pH(this);
        mWinDozBoxStat24Param_T = new WinStat24Param_T(this);
        mWinDozBoxStatParam_Rx = new WinStatParam_Rx(this);
        mWinDozBoxStatParam_Cl = new WinStatParam_Cl(this);
        mWinDozBoxStatParam_pH = new WinStatParam_pH(this);
        mWinDozBoxStatParam_T = new WinStatParam_T(this);
        mWinDozBoxStatDosing_Cl = new WinStatDosing_Cl(this);
        mWinDozBoxStatDosing_pH = new WinStatDosing_pH(this);
        mWinDozBoxCalibr = new WinDozBoxCalibr(this);
        mWinDozBoxBandSet = new WinDozBoxBandSet(this);
        mWinDozBoxVolumeDosing = new WinDozBoxVolumeDosing(this);
        mWinDozBoxDosingMode = new WinDozBoxDosingMode(this);
        mWinDozBoxAssignPump = new WinDozBoxAssignPump(this);
        mWinDozBoxForseMode = new WinDozBoxForseMode(this);
        mWinDozBoxPumpType = new WinDozBoxPumpType(this);
        mWinDozBoxSetPassAdj = new WinSetPassAdj(this);
        mWinDozBoxSetPassService = new WinSetPassService(this);
        mWinDozBoxLogAlarm = new WinDozBoxLogAlarm(this);
        mWinDozBoxSetPerifery = new WinDozBoxSetPerifery(this);
        mWinDozBoxSetPeriferyIn = new WinDozBoxSetPeriferyIn(this);
        mWinDozBoxSetPeriferyOut = new WinDozBoxSetPeriferyOut(this);
        mWinDozBoxWashingDuration = new WinDozBoxWashingDuration(this);
        mWinWashCycle = new WinWashCycle(this);
        mWinRemoteControl = new WinRemoteControl(this);
        mWinNotification = new WinNotification(this);
        mWinDetAlSens_pH = new WinDetAlSens_pH(this);
        mWinDetAlSens_Cl = new WinDetAlSens_Cl(this);
        mWinDetAlSens_Rx = new WinDetAlSens_Rx(this);
        // Hides and disables every window and shows the MENU_ESC one before any is attached to the
        // list. It must come after the last construction above, since it touches every window
        // field.
        setVisibilityControl();
        // Looked up after the windows exist; the addView calls below make every window a child of
        // this list.
        LL_DozBox_List = (LinearLayout) findViewById(R.id.LL_DozBox_List);
        // addView order sets the windows' top-to-bottom order in the list. Hidden windows are GONE
        // and take no space, so only the current one is seen.
        LL_DozBox_List.addView(mWinDozBoxWork);
        LL_DozBox_List.addView(mWinDozBoxESC);
        LL_DozBox_List.addView(mWinDozBoxSetting);
        LL_DozBox_List.addView(mWinDozBoxService);
        LL_DozBox_List.addView(mWinDozBoxFiltDoliv);
        LL_DozBox_List.addView(mWinDozBoxStatLog);
        LL_DozBox_List.addView(mWinDozBoxStat24Param_Rx);
        LL_DozBox_List.addView(mWinDozBoxStat24Param_Cl);
        LL_DozBox_List.addView(mWinDozBoxStat24Param_pH);
        LL_DozBox_List.addView(mWinDozBoxStat24Param_T);
        LL_DozBox_List.addView(mWinDozBoxStatParam_Rx);
        LL_DozBox_List.addView(mWinDozBoxStatParam_Cl);
        LL_DozBox_List.addView(mWinDozBoxStatParam_pH);
        LL_DozBox_List.addView(mWinDozBoxStatParam_T);
        LL_DozBox_List.addView(mWinDozBoxStatDosing_Cl);
        LL_DozBox_List.addView(mWinDozBoxStatDosing_pH);
        LL_DozBox_List.addView(mWinDozBoxCalibr);
        LL_DozBox_List.addView(mWinDozBoxBandSet);
        LL_DozBox_List.addView(mWinDozBoxVolumeDosing);
        LL_DozBox_List.addView(mWinDozBoxDosingMode);
        LL_DozBox_List.addView(mWinDozBoxAssignPump);
        LL_DozBox_List.addView(mWinDozBoxForseMode);
        LL_DozBox_List.addView(mWinDozBoxPumpType);
        LL_DozBox_List.addView(mWinDozBoxSetPassAdj);
        LL_DozBox_List.addView(mWinDozBoxSetPassService);
        LL_DozBox_List.addView(mWinDozBoxLogAlarm);
        LL_DozBox_List.addView(mWinDozBoxSetPerifery);
        LL_DozBox_List.addView(mWinDozBoxSetPeriferyIn);
        LL_DozBox_List.addView(mWinDozBoxSetPeriferyOut);
        LL_DozBox_List.addView(mWinDozBoxWashingDuration);
        LL_DozBox_List.addView(mWinWashCycle);
        LL_DozBox_List.addView(mWinRemoteControl);
        LL_DozBox_List.addView(mWinNotification);
        LL_DozBox_List.addView(mWinDetAlSens_pH);
        LL_DozBox_List.addView(mWinDetAlSens_Cl);
        LL_DozBox_List.addView(mWinDetAlSens_Rx);
        // The list is shown at once; TimerTick later sets the same visibility again while the
        // service is connected.
        LL_DozBox_List.setVisibility(View.VISIBLE);
        //===================================================================================
        // обработчик сообщений от таймера
        handler_tim = new Handler() {
            // Ignores msg.what: each message, whatever it holds, produces one TimerTick.
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        // обработчик состояния соединения
        handler_message = new Handler() {
            // msg.what is the state code from cb_IconState; IconConnectStateDisp acts on 0, 1 and
            // 2 only.
            public void handleMessage(Message msg) {
                IconConnectStateDisp(msg.what);
            }
        };
        // таймер
        timer = new Timer();
        // Delay 0 and period 100 ms: the first tick is queued at once, and about ten follow each
        // second until onDestroy cancels the timer.
        timer.schedule(new ActivityDozBoxMain.UpdateTimeTask(), 0, 100);
        // инициализаци€ intent
        Intent intent = getIntent();
        // getType() is checked for null first, since an intent without a MIME type returns null
        // and calling equals on it would throw NullPointerException. Only a start whose type is
        // ACT_INTENT calls GlobalParam.SetParamStateAllRCV; any other start leaves that call out.
        if ((intent.getType() != null) && intent.getType().equals("ACT_INTENT")) {
            // запрос параметров
            GlobalParam.SetParamStateAllRCV();
        }
        // кнопка возврата
        final ImageButton IB_DozBoxWork__Back = (ImageButton) findViewById(R.id.IB_DozBoxWork__Back);
        // The on-screen back button does the same as the system back key in onBackPressed: it
        // stores the date on the current pool, then calls btnBackPress.
        IB_DozBoxWork__Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If storing the date throws, btnBackPress is skipped. Any exception from either
                // step is swallowed, so a failure shows no message.
                try {
                    // фиксаци€ даты
                    Date currentDate = new Date();
                    // dd.MM.yyyy gives a two-digit day, a two-digit month and a four-digit year
                    // joined by dots; a new SimpleDateFormat is made on each press.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);
                    // Writes the formatted date to the pool at GlobalParam.pool_index_curr; an
                    // invalid index throws here, and the catch below absorbs it.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
                    //--------------------
                    btnBackPress();
                }
                catch (Exception ex) {
                }
            }
        });
        //========= переключение окон на этом Activity
        // колбэк дл€ установки палевости окон
        WinDozBoxWorkCallback WinDozBoxWorkCB = new ActivityDozBoxMain.WinDozBoxWorkCallback();
        // Each window receives its own callback instance through SetInterfaceCB. Every instance
        // forwards to the same cbSetWinShared, so a switch works the same way whichever window
        // asks for it.
        mWinDozBoxWork.SetInterfaceCB(WinDozBoxWorkCB);
        WinDozBoxESCCallback WinDozBoxESCCB = new ActivityDozBoxMain.WinDozBoxESCCallback();
        mWinDozBoxESC.SetInterfaceCB(WinDozBoxESCCB);
        WinDozBoxSettingCallback WinDozBoxSettingCB = new ActivityDozBoxMain.WinDozBoxSettingCallback();
        mWinDozBoxSetting.SetInterfaceCB(WinDozBoxSettingCB);
        WinDozBoxServiceCallback WinDozBoxServiceCB = new ActivityDozBoxMain.WinDozBoxServiceCallback();
        mWinDozBoxService.SetInterfaceCB(WinDozBoxServiceCB);
        WinDozBoxFiltDolivCallback WinDozBoxFiltDolivCB = new ActivityDozBoxMain.WinDozBoxFiltDolivCallback();
        mWinDozBoxFiltDoliv.SetInterfaceCB(WinDozBoxFiltDolivCB);
        WinDozBoxStatLogCallback WinDozBoxStatLogCB = new ActivityDozBoxMain.WinDozBoxStatLogCallback();
        mWinDozBoxStatLog.SetInterfaceCB(WinDozBoxStatLogCB);
        WinDozBoxStat24Param_RxCallback WinDozBoxStat24Param_RxCB = new ActivityDozBoxMain.WinDozBoxStat24Param_RxCallback();
        mWinDozBoxStat24Param_Rx.SetInterfaceCB(WinDozBoxStat24Param_RxCB);
        WinDozBoxStat24Param_ClCallback WinDozBoxStat24Param_ClCB = new ActivityDozBoxMain.WinDozBoxStat24Param_ClCallback();
        mWinDozBoxStat24Param_Cl.SetInterfaceCB(WinDozBoxStat24Param_ClCB);
        WinDozBoxStat24Param_pHCallback WinDozBoxStat24Param_pHCB = new ActivityDozBoxMain.WinDozBoxStat24Param_pHCallback();
        mWinDozBoxStat24Param_pH.SetInterfaceCB(WinDozBoxStat24Param_pHCB);
        WinDozBoxStat24Param_TCallback WinDozBoxStat24Param_TCB = new ActivityDozBoxMain.WinDozBoxStat24Param_TCallback();
        mWinDozBoxStat24Param_T.SetInterfaceCB(WinDozBoxStat24Param_TCB);
        WinDozBoxStatParam_RxCallback WinDozBoxStatParam_RxCB = new ActivityDozBoxMain.WinDozBoxStatParam_RxCallback();
        mWinDozBoxStatParam_Rx.SetInterfaceCB(WinDozBoxStatParam_RxCB);
        WinDozBoxStatParam_ClCallback WinDozBoxStatParam_ClCB = new ActivityDozBoxMain.WinDozBoxStatParam_ClCallback();
        mWinDozBoxStatParam_Cl.SetInterfaceCB(WinDozBoxStatParam_ClCB);
        WinDozBoxStatParam_pHCallback WinDozBoxStatParam_pHCB = new ActivityDozBoxMain.WinDozBoxStatParam_pHCallback();
        mWinDozBoxStatParam_pH.SetInterfaceCB(WinDozBoxStatParam_pHCB);
        WinDozBoxStatParam_TCallback WinDozBoxStatParam_TCB = new ActivityDozBoxMain.WinDozBoxStatParam_TCallback();
        mWinDozBoxStatParam_T.SetInterfaceCB(WinDozBoxStatParam_TCB);
        WinDozBoxStatDosing_ClCallback WinDozBoxStatDosing_ClCB = new ActivityDozBoxMain.WinDozBoxStatDosing_ClCallback();
        mWinDozBoxStatDosing_Cl.SetInterfaceCB(WinDozBoxStatDosing_ClCB);
        WinDozBoxStatDosing_pHCallback WinDozBoxStatDosing_pHCB = new ActivityDozBoxMain.WinDozBoxStatDosing_pHCallback();
        mWinDozBoxStatDosing_pH.SetInterfaceCB(WinDozBoxStatDosing_pHCB);
        WinDozBoxCalibrCallback WinDozBoxCalibrCB = new ActivityDozBoxMain.WinDozBoxCalibrCallback();
        mWinDozBoxCalibr.SetInterfaceCB(WinDozBoxCalibrCB);
        WinDozBoxBandSetCallback WinDozBoxBandSetCB = new ActivityDozBoxMain.WinDozBoxBandSetCallback();
        mWinDozBoxBandSet.SetInterfaceCB(WinDozBoxBandSetCB);
        WinDozBoxVolumeDosingCallback WinDozBoxVolumeDosingCB = new ActivityDozBoxMain.WinDozBoxVolumeDosingCallback();
        mWinDozBoxVolumeDosing.SetInterfaceCB(WinDozBoxVolumeDosingCB);
        WinDozBoxDosingModeCallback WinDozBoxDosingModeCB = new ActivityDozBoxMain.WinDozBoxDosingModeCallback();
        mWinDozBoxDosingMode.SetInterfaceCB(WinDozBoxDosingModeCB);
        WinDozBoxAssignPumpCallback WinDozBoxAssignPumpCB = new ActivityDozBoxMain.WinDozBoxAssignPumpCallback();
        mWinDozBoxAssignPump.SetInterfaceCB(WinDozBoxAssignPumpCB);
        WinDozBoxForseModeCallback WinDozBoxForseModeCB = new ActivityDozBoxMain.WinDozBoxForseModeCallback();
        mWinDozBoxForseMode.SetInterfaceCB(WinDozBoxForseModeCB);
        WinDozBoxPumpTypeCallback WinDozBoxPumpTypeCB = new ActivityDozBoxMain.WinDozBoxPumpTypeCallback();
        mWinDozBoxPumpType.SetInterfaceCB(WinDozBoxPumpTypeCB);
        WinDozBoxSetPassAdjCallback WinDozBoxSetPassAdjCB = new ActivityDozBoxMain.WinDozBoxSetPassAdjCallback();
        mWinDozBoxSetPassAdj.SetInterfaceCB(WinDozBoxSetPassAdjCB);
        WinDozBoxSetPassServiceCallback WinDozBoxSetPassServiceCB = new ActivityDozBoxMain.WinDozBoxSetPassServiceCallback();
        mWinDozBoxSetPassService.SetInterfaceCB(WinDozBoxSetPassServiceCB);
        WinDozBoxLogAlarmCallback WinDozBoxLogAlarmCB = new ActivityDozBoxMain.WinDozBoxLogAlarmCallback();
        mWinDozBoxLogAlarm.SetInterfaceCB(WinDozBoxLogAlarmCB);
        WinDozBoxSetPeriferyCallback WinDozBoxSetPeriferyCB = new ActivityDozBoxMain.WinDozBoxSetPeriferyCallback();
        mWinDozBoxSetPerifery.SetInterfaceCB(WinDozBoxSetPeriferyCB);
        WinDozBoxSetPeriferyInCallback WinDozBoxSetPeriferyInCB = new ActivityDozBoxMain.WinDozBoxSetPeriferyInCallback();
        mWinDozBoxSetPeriferyIn.SetInterfaceCB(WinDozBoxSetPeriferyInCB);
        WinDozBoxSetPeriferyOutCallback WinDozBoxSetPeriferyOutCB = new ActivityDozBoxMain.WinDozBoxSetPeriferyOutCallback();
        mWinDozBoxSetPeriferyOut.SetInterfaceCB(WinDozBoxSetPeriferyOutCB);
        WinDozBoxWashingDurationCallback WinDozBoxWashingDurationCB = new ActivityDozBoxMain.WinDozBoxWashingDurationCallback();
        mWinDozBoxWashingDuration.SetInterfaceCB(WinDozBoxWashingDurationCB);
        WinWashCycleCallback WinWashCycleCB = new ActivityDozBoxMain.WinWashCycleCallback();
        mWinWashCycle.SetInterfaceCB(WinWashCycleCB);
        WinRemoteControlCallback WinRemoteControlCB = new ActivityDozBoxMain.WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);
        WinNotificationCallback WinNotificationCB = new ActivityDozBoxMain.WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);
        WinDetAlSens_pHCallback WinDetAlSens_pHCB = new ActivityDozBoxMain.WinDetAlSens_pHCallback();
        mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);
        WinDetAlSens_ClCallback WinDetAlSens_ClCB = new ActivityDozBoxMain.WinDetAlSens_ClCallback();
        mWinDetAlSens_Cl.SetInterfaceCB(WinDetAlSens_ClCB);
        WinDetAlSens_RxCallback WinDetAlSens_RxCB = new ActivityDozBoxMain.WinDetAlSens_RxCallback();
        // After this registration every window has a callback, so any of them can request a
        // switch.
        mWinDetAlSens_Rx.SetInterfaceCB(WinDetAlSens_RxCB);
    } // protected void onCreate(Bundle savedInstanceState) {
    //===================================================================================
    // связь
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {
        // ==== разбор строки
        public void cb_SendToParse(String jSon, int code_win_act) {
            // Routes each JSON string from the service to the window whose id is in currWinMenu,
            // and to no other; code_win_act is passed on untouched. With currWinMenu at
            // MENU_CALIBR (4), for example, only mWinDozBoxCalibr.m_SendToParse is called. An id
            // matching no branch drops the string silently. A new window needs a branch here and
            // in the other chains, or it will never receive service events.
            if (currWinMenu == MENU_WORK) mWinDozBoxWork.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_ESC) mWinDozBoxESC.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_ADJ) mWinDozBoxSetting.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SERVICE) mWinDozBoxService.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_FILT_DOLIV) mWinDozBoxFiltDoliv.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_LOG) mWinDozBoxStatLog.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_24_PARAM_RX) mWinDozBoxStat24Param_Rx.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_24_PARAM_CL) mWinDozBoxStat24Param_Cl.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_24_PARAM_PH) mWinDozBoxStat24Param_pH.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_24_PARAM_T) mWinDozBoxStat24Param_T.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_PARAM_RX) mWinDozBoxStatParam_Rx.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_PARAM_CL) mWinDozBoxStatParam_Cl.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_PARAM_PH) mWinDozBoxStatParam_pH.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_PARAM_T) mWinDozBoxStatParam_T.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_DOSING_CL) mWinDozBoxStatDosing_Cl.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_STAT_DOSING_PH) mWinDozBoxStatDosing_pH.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_CALIBR) mWinDozBoxCalibr.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_BAND_SET) mWinDozBoxBandSet.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_VOLUME_DOSING) mWinDozBoxVolumeDosing.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_DOSING_MODE) mWinDozBoxDosingMode.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_ASSIGN_PUMP) mWinDozBoxAssignPump.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_FORSE_MODE) mWinDozBoxForseMode.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinDozBoxPumpType.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SET_PASS_ADJ) mWinDozBoxSetPassAdj.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SET_PASS_SERVICE) mWinDozBoxSetPassService.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_ALARMS_LOG) mWinDozBoxLogAlarm.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SET_PERIFERY) mWinDozBoxSetPerifery.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SET_PERIFERY_IN) mWinDozBoxSetPeriferyIn.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_SET_PERIFERY_OUT) mWinDozBoxSetPeriferyOut.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_WASHING_DURATION) mWinDozBoxWashingDuration.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_WASH_CYCLE) mWinWashCycle.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_REMOTE_CONTROL) mWinRemoteControl.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_NOTIFICATION) mWinNotification.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_DET_AL_SENS_PH) mWinDetAlSens_pH.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_DET_AL_SENS_CL) mWinDetAlSens_Cl.m_SendToParse(jSon, code_win_act);
            else if (currWinMenu == MENU_DET_AL_SENS_RX) mWinDetAlSens_Rx.m_SendToParse(jSon, code_win_act);
        }
        // ==== конец передачи
        public void cb_Finish() {
            // End-of-transfer notice, routed the same way. The target is chosen when the notice
            // arrives, so if the window changed after a request went out, the new window receives
            // the finish. cbSetWinShared resets the service's resend control on every switch.
            if (currWinMenu == MENU_WORK) mWinDozBoxWork.m_Finish();
            else if (currWinMenu == MENU_ESC) mWinDozBoxESC.m_Finish();
            else if (currWinMenu == MENU_ADJ) mWinDozBoxSetting.m_Finish();
            else if (currWinMenu == MENU_SERVICE) mWinDozBoxService.m_Finish();
            else if (currWinMenu == MENU_FILT_DOLIV) mWinDozBoxFiltDoliv.m_Finish();
            else if (currWinMenu == MENU_STAT_LOG) mWinDozBoxStatLog.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_RX) mWinDozBoxStat24Param_Rx.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_CL) mWinDozBoxStat24Param_Cl.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_PH) mWinDozBoxStat24Param_pH.m_Finish();
            else if (currWinMenu == MENU_STAT_24_PARAM_T) mWinDozBoxStat24Param_T.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_RX) mWinDozBoxStatParam_Rx.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_CL) mWinDozBoxStatParam_Cl.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_PH) mWinDozBoxStatParam_pH.m_Finish();
            else if (currWinMenu == MENU_STAT_PARAM_T) mWinDozBoxStatParam_T.m_Finish();
            else if (currWinMenu == MENU_STAT_DOSING_CL) mWinDozBoxStatDosing_Cl.m_Finish();
            else if (currWinMenu == MENU_STAT_DOSING_PH) mWinDozBoxStatDosing_pH.m_Finish();
            else if (currWinMenu == MENU_CALIBR) mWinDozBoxCalibr.m_Finish();
            else if (currWinMenu == MENU_BAND_SET) mWinDozBoxBandSet.m_Finish();
            else if (currWinMenu == MENU_VOLUME_DOSING) mWinDozBoxVolumeDosing.m_Finish();
            else if (currWinMenu == MENU_DOSING_MODE) mWinDozBoxDosingMode.m_Finish();
            else if (currWinMenu == MENU_ASSIGN_PUMP) mWinDozBoxAssignPump.m_Finish();
            else if (currWinMenu == MENU_FORSE_MODE) mWinDozBoxForseMode.m_Finish();
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinDozBoxPumpType.m_Finish();
            else if (currWinMenu == MENU_SET_PASS_ADJ) mWinDozBoxSetPassAdj.m_Finish();
            else if (currWinMenu == MENU_SET_PASS_SERVICE) mWinDozBoxSetPassService.m_Finish();
            else if (currWinMenu == MENU_ALARMS_LOG) mWinDozBoxLogAlarm.m_Finish();
            else if (currWinMenu == MENU_SET_PERIFERY) mWinDozBoxSetPerifery.m_Finish();
            else if (currWinMenu == MENU_SET_PERIFERY_IN) mWinDozBoxSetPeriferyIn.m_Finish();
            else if (currWinMenu == MENU_SET_PERIFERY_OUT) mWinDozBoxSetPeriferyOut.m_Finish();
            else if (currWinMenu == MENU_WASHING_DURATION) mWinDozBoxWashingDuration.m_Finish();
            else if (currWinMenu == MENU_WASH_CYCLE) mWinWashCycle.m_Finish();
            else if (currWinMenu == MENU_REMOTE_CONTROL) mWinRemoteControl.m_Finish();
            else if (currWinMenu == MENU_NOTIFICATION) mWinNotification.m_Finish();
            else if (currWinMenu == MENU_DET_AL_SENS_PH) mWinDetAlSens_pH.m_Finish();
            else if (currWinMenu == MENU_DET_AL_SENS_CL) mWinDetAlSens_Cl.m_Finish();
            else if (currWinMenu == MENU_DET_AL_SENS_RX) mWinDetAlSens_Rx.m_Finish();
        }
        // ==== иконка состо€ни€ соединени€
        public void cb_IconState(int state) {
            // The only service callback that does not go to a window. It posts the state as
            // Message.what to handler_message, so IconConnectStateDisp changes the image on the
            // main thread whatever thread the service calls from.
            handler_message.sendEmptyMessage(state);
        }
        // ==== IsConn
        public void cb_IsConn() {
            // Connection notice, routed only to the window shown now; hidden windows are not told
            // of it.
            if (currWinMenu == MENU_WORK) mWinDozBoxWork.m_IsConn();
            else if (currWinMenu == MENU_ESC) mWinDozBoxESC.m_IsConn();
            else if (currWinMenu == MENU_ADJ) mWinDozBoxSetting.m_IsConn();
            else if (currWinMenu == MENU_SERVICE) mWinDozBoxService.m_IsConn();
            else if (currWinMenu == MENU_FILT_DOLIV) mWinDozBoxFiltDoliv.m_IsConn();
            else if (currWinMenu == MENU_STAT_LOG) mWinDozBoxStatLog.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_RX) mWinDozBoxStat24Param_Rx.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_CL) mWinDozBoxStat24Param_Cl.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_PH) mWinDozBoxStat24Param_pH.m_IsConn();
            else if (currWinMenu == MENU_STAT_24_PARAM_T) mWinDozBoxStat24Param_T.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_RX) mWinDozBoxStatParam_Rx.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_CL) mWinDozBoxStatParam_Cl.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_PH) mWinDozBoxStatParam_pH.m_IsConn();
            else if (currWinMenu == MENU_STAT_PARAM_T) mWinDozBoxStatParam_T.m_IsConn();
            else if (currWinMenu == MENU_STAT_DOSING_CL) mWinDozBoxStatDosing_Cl.m_IsConn();
            else if (currWinMenu == MENU_STAT_DOSING_PH) mWinDozBoxStatDosing_pH.m_IsConn();
            else if (currWinMenu == MENU_CALIBR) mWinDozBoxCalibr.m_IsConn();
            else if (currWinMenu == MENU_BAND_SET) mWinDozBoxBandSet.m_IsConn();
            else if (currWinMenu == MENU_VOLUME_DOSING) mWinDozBoxVolumeDosing.m_IsConn();
            else if (currWinMenu == MENU_DOSING_MODE) mWinDozBoxDosingMode.m_IsConn();
            else if (currWinMenu == MENU_ASSIGN_PUMP) mWinDozBoxAssignPump.m_IsConn();
            else if (currWinMenu == MENU_FORSE_MODE) mWinDozBoxForseMode.m_IsConn();
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinDozBoxPumpType.m_IsConn();
            else if (currWinMenu == MENU_SET_PASS_ADJ) mWinDozBoxSetPassAdj.m_IsConn();
            else if (currWinMenu == MENU_SET_PASS_SERVICE) mWinDozBoxSetPassService.m_IsConn();
            else if (currWinMenu == MENU_ALARMS_LOG) mWinDozBoxLogAlarm.m_IsConn();
            else if (currWinMenu == MENU_SET_PERIFERY) mWinDozBoxSetPerifery.m_IsConn();
            else if (currWinMenu == MENU_SET_PERIFERY_IN) mWinDozBoxSetPeriferyIn.m_IsConn();
            else if (currWinMenu == MENU_SET_PERIFERY_OUT) mWinDozBoxSetPeriferyOut.m_IsConn();
            else if (currWinMenu == MENU_WASHING_DURATION) mWinDozBoxWashingDuration.m_IsConn();
            else if (currWinMenu == MENU_WASH_CYCLE) mWinWashCycle.m_IsConn();
            else if (currWinMenu == MENU_REMOTE_CONTROL) mWinRemoteControl.m_IsConn();
            else if (currWinMenu == MENU_NOTIFICATION) mWinNotification.m_IsConn();
            else if (currWinMenu == MENU_DET_AL_SENS_PH) mWinDetAlSens_pH.m_IsConn();
            else if (currWinMenu == MENU_DET_AL_SENS_CL) mWinDetAlSens_Cl.m_IsConn();
            else if (currWinMenu == MENU_DET_AL_SENS_RX) mWinDetAlSens_Rx.m_IsConn();
        }
        // ==== передача Main
        public void cb_SendMainFrame() {
            // Passes the service's main-frame call to the current window only, checking the ids in
            // the same order as the other chains.
            if (currWinMenu == MENU_WORK) mWinDozBoxWork.m_SendMainFrame();
            else if (currWinMenu == MENU_ESC) mWinDozBoxESC.m_SendMainFrame();
            else if (currWinMenu == MENU_ADJ) mWinDozBoxSetting.m_SendMainFrame();
            else if (currWinMenu == MENU_SERVICE) mWinDozBoxService.m_SendMainFrame();
            else if (currWinMenu == MENU_FILT_DOLIV) mWinDozBoxFiltDoliv.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_LOG) mWinDozBoxStatLog.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_RX) mWinDozBoxStat24Param_Rx.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_CL) mWinDozBoxStat24Param_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_PH) mWinDozBoxStat24Param_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_24_PARAM_T) mWinDozBoxStat24Param_T.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_RX) mWinDozBoxStatParam_Rx.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_CL) mWinDozBoxStatParam_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_PH) mWinDozBoxStatParam_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_PARAM_T) mWinDozBoxStatParam_T.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_DOSING_CL) mWinDozBoxStatDosing_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_STAT_DOSING_PH) mWinDozBoxStatDosing_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_CALIBR) mWinDozBoxCalibr.m_SendMainFrame();
            else if (currWinMenu == MENU_BAND_SET) mWinDozBoxBandSet.m_SendMainFrame();
            else if (currWinMenu == MENU_VOLUME_DOSING) mWinDozBoxVolumeDosing.m_SendMainFrame();
            else if (currWinMenu == MENU_DOSING_MODE) mWinDozBoxDosingMode.m_SendMainFrame();
            else if (currWinMenu == MENU_ASSIGN_PUMP) mWinDozBoxAssignPump.m_SendMainFrame();
            else if (currWinMenu == MENU_FORSE_MODE) mWinDozBoxForseMode.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinDozBoxPumpType.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PASS_ADJ) mWinDozBoxSetPassAdj.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PASS_SERVICE) mWinDozBoxSetPassService.m_SendMainFrame();
            else if (currWinMenu == MENU_ALARMS_LOG) mWinDozBoxLogAlarm.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PERIFERY) mWinDozBoxSetPerifery.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PERIFERY_IN) mWinDozBoxSetPeriferyIn.m_SendMainFrame();
            else if (currWinMenu == MENU_SET_PERIFERY_OUT) mWinDozBoxSetPeriferyOut.m_SendMainFrame();
            else if (currWinMenu == MENU_WASHING_DURATION) mWinDozBoxWashingDuration.m_SendMainFrame();
            else if (currWinMenu == MENU_WASH_CYCLE) mWinWashCycle.m_SendMainFrame();
            else if (currWinMenu == MENU_REMOTE_CONTROL) mWinRemoteControl.m_SendMainFrame();
            else if (currWinMenu == MENU_NOTIFICATION) mWinNotification.m_SendMainFrame();
            else if (currWinMenu == MENU_DET_AL_SENS_PH) mWinDetAlSens_pH.m_SendMainFrame();
            else if (currWinMenu == MENU_DET_AL_SENS_CL) mWinDetAlSens_Cl.m_SendMainFrame();
            else if (currWinMenu == MENU_DET_AL_SENS_RX) mWinDetAlSens_Rx.m_SendMainFrame();
        }
    };
    //==================================================
    // переключение окна
    public void cbSetWinShared(int win) {
        // TCP client
        if (mTCPClientService != null) mTCPClientService.ResetResendControl();
        //==============
        currWinMenu = win;
        // Runs after currWinMenu is updated, so it shows the requested window. The resend control
        // was reset just before, with a null check for the time the service is not bound. Example:
        // a window calling cb_SetWin(MENU_CALIBR) makes currWinMenu 4 and shows mWinDozBoxCalibr,
        // and back from there later returns to MENU_SERVICE (3).
        setVisibilityControl();
    }
    // ===============================================================================
    // кнопка возврата на предыдущие окна
    public void btnBackPress() {
        // Back follows a fixed parent map, not the order in which windows were opened: each branch
        // names one parent, whatever window the user came from. MENU_ESC is the root and leaves
        // the activity; an id with no branch here makes back do nothing.
        if (currWinMenu == MENU_ESC) {
            // doUnbindService closes the TCP client and drops the binding before ActivityMainWin
            // starts. This branch does not call finish(), so this activity is left in the back
            // stack.
            doUnbindService();
            // ActivityMainWin is started with a plain explicit intent carrying no flags or extras.
            Intent intent = new Intent(this, ActivityMainWin.class);
            startActivity(intent);
        }
        else if (currWinMenu == MENU_WORK) {
            // Each non-root branch repeats the steps of cbSetWinShared with a fixed target: reset
            // the resend control if the service is present, set the parent id, refresh visibility.
            // MENU_WORK, MENU_ADJ and MENU_SERVICE all go straight back to MENU_ESC.
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_ADJ) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SERVICE) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_FILT_DOLIV) {
            // MENU_FILT_DOLIV returns to MENU_ADJ, one level under the root.
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_LOG) {
            // MENU_STAT_LOG also returns to MENU_ADJ; it is the parent of the ten report windows
            // in the branches that follow.
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ADJ;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_RX) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            // Trace from the daily Rx report (24): back shows MENU_STAT_LOG (15), a second press
            // shows MENU_ADJ (2), a third MENU_ESC (1), and a fourth press unbinds and opens
            // ActivityMainWin.
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_CL) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_RX) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_CL) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_PH) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_PARAM_T) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_DOSING_CL) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_STAT_DOSING_PH) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_STAT_LOG;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_CALIBR) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            // From here on, the settings windows return to MENU_SERVICE (3) unless a branch names
            // a closer parent.
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_BAND_SET) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_VOLUME_DOSING) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DOSING_MODE) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_ASSIGN_PUMP) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_FORSE_MODE) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_ALARMS_LOG) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PERIFERY) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            // The periphery input and output windows return to MENU_SET_PERIFERY (29), which
            // returns to MENU_SERVICE, so they sit two presses below the service window.
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SET_PERIFERY;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_WASHING_DURATION) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_WASH_CYCLE) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            // The wash-cycle window (28) returns to the washing-duration window (10), not to
            // MENU_SERVICE.
            currWinMenu = MENU_WASHING_DURATION;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_REMOTE_CONTROL) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_SERVICE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_NOTIFICATION) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            // The notification window (40) returns to the remote-control window (26), which in
            // turn returns to MENU_SERVICE.
            currWinMenu = MENU_REMOTE_CONTROL;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            // All three alarm-detail windows (41, 42, 43) return to the dosing-mode window (7).
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_CL) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
        else if (currWinMenu == MENU_DET_AL_SENS_RX) {
            if (mTCPClientService != null) mTCPClientService.ResetResendControl();
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
    }
    //==================================================================
    private void setVisibilityControl() {
        // Hides every window before showing one, so after each call at most one is visible: the
        // one whose id is in currWinMenu, or none if no branch matches. GONE, unlike INVISIBLE,
        // takes the hidden windows out of layout, so the shown window gets the whole list.
        mWinDozBoxWork.setVisibility(View.GONE);
        mWinDozBoxESC.setVisibility(View.GONE);
        mWinDozBoxSetting.setVisibility(View.GONE);
        mWinDozBoxService.setVisibility(View.GONE);
        mWinDozBoxFiltDoliv.setVisibility(View.GONE);
        mWinDozBoxStatLog.setVisibility(View.GONE);
        mWinDozBoxStat24Param_Rx.setVisibility(View.GONE);
        mWinDozBoxStat24Param_Cl.setVisibility(View.GONE);
        mWinDozBoxStat24Param_pH.setVisibility(View.GONE);
        mWinDozBoxStat24Param_T.setVisibility(View.GONE);
        mWinDozBoxStatParam_Rx.setVisibility(View.GONE);
        mWinDozBoxStatParam_Cl.setVisibility(View.GONE);
        mWinDozBoxStatParam_pH.setVisibility(View.GONE);
        mWinDozBoxStatParam_T.setVisibility(View.GONE);
        mWinDozBoxStatDosing_Cl.setVisibility(View.GONE);
        mWinDozBoxStatDosing_pH.setVisibility(View.GONE);
        mWinDozBoxCalibr.setVisibility(View.GONE);
        mWinDozBoxBandSet.setVisibility(View.GONE);
        mWinDozBoxVolumeDosing.setVisibility(View.GONE);
        mWinDozBoxDosingMode.setVisibility(View.GONE);
        mWinDozBoxAssignPump.setVisibility(View.GONE);
        mWinDozBoxForseMode.setVisibility(View.GONE);
        mWinDozBoxPumpType.setVisibility(View.GONE);
        mWinDozBoxSetPassAdj.setVisibility(View.GONE);
        mWinDozBoxSetPassService.setVisibility(View.GONE);
        mWinDozBoxLogAlarm.setVisibility(View.GONE);
        mWinDozBoxSetPerifery.setVisibility(View.GONE);
        mWinDozBoxSetPeriferyIn.setVisibility(View.GONE);
        mWinDozBoxSetPeriferyOut.setVisibility(View.GONE);
        mWinDozBoxWashingDuration.setVisibility(View.GONE);
        mWinWashCycle.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);
        mWinDetAlSens_Cl.setVisibility(View.GONE);
        mWinDetAlSens_Rx.setVisibility(View.GONE);
        //
        mWinDozBoxWork.setEnable(false);
        // Disables every window in a second pass over the same list. A new window must be added to
        // both passes and to the branch chain below, or it could stay visible or enabled after a
        // switch.
        mWinDozBoxESC.setEnable(false);
        mWinDozBoxSetting.setEnable(false);
        mWinDozBoxService.setEnable(false);
        mWinDozBoxFiltDoliv.setEnable(false);
        mWinDozBoxStatLog.setEnable(false);
        mWinDozBoxStat24Param_Rx.setEnable(false);
        mWinDozBoxStat24Param_Cl.setEnable(false);
        mWinDozBoxStat24Param_pH.setEnable(false);
        mWinDozBoxStat24Param_T.setEnable(false);
        mWinDozBoxStatParam_Rx.setEnable(false);
        mWinDozBoxStatParam_Cl.setEnable(false);
        mWinDozBoxStatParam_pH.setEnable(false);
        mWinDozBoxStatParam_T.setEnable(false);
        mWinDozBoxStatDosing_Cl.setEnable(false);
        mWinDozBoxStatDosing_pH.setEnable(false);
        mWinDozBoxCalibr.setEnable(false);
        mWinDozBoxBandSet.setEnable(false);
        mWinDozBoxVolumeDosing.setEnable(false);
        mWinDozBoxDosingMode.setEnable(false);
        mWinDozBoxAssignPump.setEnable(false);
        mWinDozBoxForseMode.setEnable(false);
        mWinDozBoxPumpType.setEnable(false);
        mWinDozBoxSetPassAdj.setEnable(false);
        mWinDozBoxSetPassService.setEnable(false);
        mWinDozBoxLogAlarm.setEnable(false);
        mWinDozBoxSetPerifery.setEnable(false);
        mWinDozBoxSetPeriferyIn.setEnable(false);
        mWinDozBoxSetPeriferyOut.setEnable(false);
        mWinDozBoxWashingDuration.setEnable(false);
        mWinWashCycle.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);
        mWinDetAlSens_Cl.setEnable(false);
        mWinDetAlSens_Rx.setEnable(false);
        // показ и включение текущего окна
        if (currWinMenu == MENU_WORK) {
            // Each branch shows its window, calls setCB_from_Activity, then enables it. These
            // three calls repeat every time that window becomes current, not only the first time.
            mWinDozBoxWork.setVisibility(View.VISIBLE);
            mWinDozBoxWork.setCB_from_Activity();
            mWinDozBoxWork.setEnable(true);
        }
        else if (currWinMenu == MENU_ESC) {
            mWinDozBoxESC.setVisibility(View.VISIBLE);
            mWinDozBoxESC.setCB_from_Activity();
            mWinDozBoxESC.setEnable(true);
        }
        else if (currWinMenu == MENU_ADJ) {
            mWinDozBoxSetting.setVisibility(View.VISIBLE);
            mWinDozBoxSetting.setCB_from_Activity();
            mWinDozBoxSetting.setEnable(true);
        }
        else if (currWinMenu == MENU_SERVICE) {
            mWinDozBoxService.setVisibility(View.VISIBLE);
            mWinDozBoxService.setCB_from_Activity();
            mWinDozBoxService.setEnable(true);
        }
        else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinDozBoxFiltDoliv.setVisibility(View.VISIBLE);
            mWinDozBoxFiltDoliv.setCB_from_Activity();
            mWinDozBoxFiltDoliv.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_LOG) {
            mWinDozBoxStatLog.setVisibility(View.VISIBLE);
            mWinDozBoxStatLog.setCB_from_Activity();
            mWinDozBoxStatLog.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_RX) {
            mWinDozBoxStat24Param_Rx.setVisibility(View.VISIBLE);
            mWinDozBoxStat24Param_Rx.setCB_from_Activity();
            mWinDozBoxStat24Param_Rx.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_CL) {
            mWinDozBoxStat24Param_Cl.setVisibility(View.VISIBLE);
            mWinDozBoxStat24Param_Cl.setCB_from_Activity();
            mWinDozBoxStat24Param_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinDozBoxStat24Param_pH.setVisibility(View.VISIBLE);
            mWinDozBoxStat24Param_pH.setCB_from_Activity();
            mWinDozBoxStat24Param_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinDozBoxStat24Param_T.setVisibility(View.VISIBLE);
            mWinDozBoxStat24Param_T.setCB_from_Activity();
            mWinDozBoxStat24Param_T.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_RX) {
            mWinDozBoxStatParam_Rx.setVisibility(View.VISIBLE);
            mWinDozBoxStatParam_Rx.setCB_from_Activity();
            mWinDozBoxStatParam_Rx.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_CL) {
            mWinDozBoxStatParam_Cl.setVisibility(View.VISIBLE);
            mWinDozBoxStatParam_Cl.setCB_from_Activity();
            mWinDozBoxStatParam_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinDozBoxStatParam_pH.setVisibility(View.VISIBLE);
            mWinDozBoxStatParam_pH.setCB_from_Activity();
            mWinDozBoxStatParam_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinDozBoxStatParam_T.setVisibility(View.VISIBLE);
            mWinDozBoxStatParam_T.setCB_from_Activity();
            mWinDozBoxStatParam_T.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_DOSING_CL) {
            mWinDozBoxStatDosing_Cl.setVisibility(View.VISIBLE);
            mWinDozBoxStatDosing_Cl.setCB_from_Activity();
            mWinDozBoxStatDosing_Cl.setEnable(true);
        }
        else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinDozBoxStatDosing_pH.setVisibility(View.VISIBLE);
            mWinDozBoxStatDosing_pH.setCB_from_Activity();
            mWinDozBoxStatDosing_pH.setEnable(true);
        }
        else if (currWinMenu == MENU_CALIBR) {
            mWinDozBoxCalibr.setVisibility(View.VISIBLE);
            mWinDozBoxCalibr.setCB_from_Activity();
            mWinDozBoxCalibr.setEnable(true);
        }
        else if (currWinMenu == MENU_BAND_SET) {
            mWinDozBoxBandSet.setVisibility(View.VISIBLE);
            mWinDozBoxBandSet.setCB_from_Activity();
            mWinDozBoxBandSet.setEnable(true);
        }
        else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinDozBoxVolumeDosing.setVisibility(View.VISIBLE);
            mWinDozBoxVolumeDosing.setCB_from_Activity();
            mWinDozBoxVolumeDosing.setEnable(true);
        }
        else if (currWinMenu == MENU_DOSING_MODE) {
            mWinDozBoxDosingMode.setVisibility(View.VISIBLE);
            mWinDozBoxDosingMode.setCB_from_Activity();
            mWinDozBoxDosingMode.setEnable(true);
        }
        else if (currWinMenu == MENU_ASSIGN_PUMP) {
            mWinDozBoxAssignPump.setVisibility(View.VISIBLE);
            mWinDozBoxAssignPump.setCB_from_Activity();
            mWinDozBoxAssignPump.setEnable(true);
        }
        else if (currWinMenu == MENU_FORSE_MODE) {
            mWinDozBoxForseMode.setVisibility(View.VISIBLE);
            mWinDozBoxForseMode.setCB_from_Activity();
            mWinDozBoxForseMode.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinDozBoxPumpType.setVisibility(View.VISIBLE);
            mWinDozBoxPumpType.setCB_from_Activity();
            mWinDozBoxPumpType.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinDozBoxSetPassAdj.setVisibility(View.VISIBLE);
            mWinDozBoxSetPassAdj.setCB_from_Activity();
            mWinDozBoxSetPassAdj.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinDozBoxSetPassService.setVisibility(View.VISIBLE);
            mWinDozBoxSetPassService.setCB_from_Activity();
            mWinDozBoxSetPassService.setEnable(true);
        }
        else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinDozBoxLogAlarm.setVisibility(View.VISIBLE);
            mWinDozBoxLogAlarm.setCB_from_Activity();
            mWinDozBoxLogAlarm.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinDozBoxSetPerifery.setVisibility(View.VISIBLE);
            mWinDozBoxSetPerifery.setCB_from_Activity();
            mWinDozBoxSetPerifery.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinDozBoxSetPeriferyIn.setVisibility(View.VISIBLE);
            mWinDozBoxSetPeriferyIn.setCB_from_Activity();
            mWinDozBoxSetPeriferyIn.setEnable(true);
        }
        else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinDozBoxSetPeriferyOut.setVisibility(View.VISIBLE);
            mWinDozBoxSetPeriferyOut.setCB_from_Activity();
            mWinDozBoxSetPeriferyOut.setEnable(true);
        }
        else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinDozBoxWashingDuration.setVisibility(View.VISIBLE);
            mWinDozBoxWashingDuration.setCB_from_Activity();
            mWinDozBoxWashingDuration.setEnable(true);
        }
        else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity();
            mWinWashCycle.setEnable(true);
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

    // системная кнопка назад
    @Override
    public void onBackPressed() {
        // Overrides the system back key without calling super.onBackPressed, so the default finish
        // never happens here; back is handled only by btnBackPress, after the current pool's last
        // date is stored. If storing the date throws, btnBackPress is skipped, and any exception
        // from either step is swallowed.
        try {
            // фиксаци€ даты
            Date currentDate = new Date();
            // Same format as the on-screen back button: a two-digit day, a two-digit month and a
            // four-digit year, joined by dots.
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
            //--------------------
            btnBackPress();
        }
        catch (Exception ex) {
        }
    }
    //=====================================================================================================
    private synchronized void IconConnectStateDisp(int m) {
        // Maps the state code to the connection icon: 0 loads and starts the connecting animation,
        // 1 and 2 set fixed images, and any other code leaves the icon unchanged. It is
        // synchronized on the activity and is reached through handler_message on the main thread.
        if (m == 0) {
            // анимация подключения
            ImageView IV_DozBoxWork_StateConnect = (ImageView) findViewById(R.id.IV_DozBoxWork_StateConnect);
            // The cast on the next line needs anim_connect to inflate to an AnimationDrawable; any
            // other drawable type makes it throw ClassCastException. The drawable is loaded again
            // on every state-0 call.
            IV_DozBoxWork_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            mAnimation = (AnimationDrawable) IV_DozBoxWork_StateConnect.getBackground();
            mAnimation.start();
        }
        else if (m == 1) {
            ImageView IV_DozBoxWork_StateConnect = (ImageView) findViewById(R.id.IV_DozBoxWork_StateConnect);
            // States 1 and 2 replace the background, while mAnimation still refers to the
            // animation drawable started for state 0.
            IV_DozBoxWork_StateConnect.setBackgroundResource(R.drawable.connecting);
        }
        else if (m == 2) {
            ImageView IV_DozBoxWork_StateConnect = (ImageView) findViewById(R.id.IV_DozBoxWork_StateConnect);
            IV_DozBoxWork_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }
    //=====================================================================================================
    // преобразование двух байтов в число
    private int ConvByteToInt(byte h, byte l) {
        // Java bytes are signed, so each byte is masked to 0..255 before shifting; without the
        // mask, (byte)0xAB would widen to -85 and its sign bits would spill into the high byte.
        // Example: h = 0x12 and l = 0xAB give 0x12 << 8 | 0xAB = 0x12AB = 4779.
        int firstByte = (0x000000FF & ((int) h));
        int secondByte = (0x000000FF & ((int) l));
        // The char cast keeps the low 16 bits as an unsigned value, so the result is always in
        // 0..65535; h = -1 and l = -1 give 0xFFFF = 65535, not -1.
        int res_s = (char) (firstByte << 8 | secondByte);   // конвертаци€ в беззнаковое число
        return res_s;
    }
    /**
     * Renders a byte as decimal text with a leading zero below 10, so 7 becomes 07 and 42 stays
     * 42.
     */
    private String ConvByteToStr(byte val) {
        String Str_H;
        if (val < 10) Str_H = "0" + Integer.toString(val);
        else Str_H = Integer.toString(val);
        //
        return Str_H;
    }
    //===================================================================================
    // привязка службы и передача onResume текущему окну
    @Override
    protected void onResume() {
        // Binds the service only while mIsBounding is false. It turns true in onServiceConnected
        // and false again in onPause, so each resume after a pause calls doBindService. Resume is
        // then forwarded to the current window only; hidden windows get no m_onResume.
        super.onResume();
        // биндим службу
        if (!mIsBounding) doBindService();
        //
        if (currWinMenu == MENU_WORK) mWinDozBoxWork.m_onResume();
        else if (currWinMenu == MENU_ESC) mWinDozBoxESC.m_onResume();
        else if (currWinMenu == MENU_ADJ) mWinDozBoxSetting.m_onResume();
        else if (currWinMenu == MENU_SERVICE) mWinDozBoxService.m_onResume();
        else if (currWinMenu == MENU_FILT_DOLIV) mWinDozBoxFiltDoliv.m_onResume();
        else if (currWinMenu == MENU_STAT_LOG) mWinDozBoxStatLog.m_onResume();
        else if (currWinMenu == MENU_STAT_24_PARAM_RX) mWinDozBoxStat24Param_Rx.m_onResume();
        else if (currWinMenu == MENU_STAT_24_PARAM_CL) mWinDozBoxStat24Param_Cl.m_onResume();
        else if (currWinMenu == MENU_STAT_24_PARAM_PH) mWinDozBoxStat24Param_pH.m_onResume();
        else if (currWinMenu == MENU_STAT_24_PARAM_T) mWinDozBoxStat24Param_T.m_onResume();
        else if (currWinMenu == MENU_STAT_PARAM_RX) mWinDozBoxStatParam_Rx.m_onResume();
        else if (currWinMenu == MENU_STAT_PARAM_CL) mWinDozBoxStatParam_Cl.m_onResume();
        else if (currWinMenu == MENU_STAT_PARAM_PH) mWinDozBoxStatParam_pH.m_onResume();
        else if (currWinMenu == MENU_STAT_PARAM_T) mWinDozBoxStatParam_T.m_onResume();
        else if (currWinMenu == MENU_STAT_DOSING_CL) mWinDozBoxStatDosing_Cl.m_onResume();
        else if (currWinMenu == MENU_STAT_DOSING_PH) mWinDozBoxStatDosing_pH.m_onResume();
        else if (currWinMenu == MENU_CALIBR) mWinDozBoxCalibr.m_onResume();
        else if (currWinMenu == MENU_BAND_SET) mWinDozBoxBandSet.m_onResume();
        else if (currWinMenu == MENU_VOLUME_DOSING) mWinDozBoxVolumeDosing.m_onResume();
        else if (currWinMenu == MENU_DOSING_MODE) mWinDozBoxDosingMode.m_onResume();
        else if (currWinMenu == MENU_ASSIGN_PUMP) mWinDozBoxAssignPump.m_onResume();
        else if (currWinMenu == MENU_FORSE_MODE) mWinDozBoxForseMode.m_onResume();
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinDozBoxPumpType.m_onResume();
        else if (currWinMenu == MENU_SET_PASS_ADJ) mWinDozBoxSetPassAdj.m_onResume();
        else if (currWinMenu == MENU_SET_PASS_SERVICE) mWinDozBoxSetPassService.m_onResume();
        else if (currWinMenu == MENU_ALARMS_LOG) mWinDozBoxLogAlarm.m_onResume();
        else if (currWinMenu == MENU_SET_PERIFERY) mWinDozBoxSetPerifery.m_onResume();
        else if (currWinMenu == MENU_SET_PERIFERY_IN) mWinDozBoxSetPeriferyIn.m_onResume();
        else if (currWinMenu == MENU_SET_PERIFERY_OUT) mWinDozBoxSetPeriferyOut.m_onResume();
        else if (currWinMenu == MENU_WASHING_DURATION) mWinDozBoxWashingDuration.m_onResume();
        else if (currWinMenu == MENU_WASH_CYCLE) mWinWashCycle.m_onResume();
        else if (currWinMenu == MENU_REMOTE_CONTROL) mWinRemoteControl.m_onResume();
        else if (currWinMenu == MENU_NOTIFICATION) mWinNotification.m_onResume();
        else if (currWinMenu == MENU_DET_AL_SENS_PH) mWinDetAlSens_pH.m_onResume();
        else if (currWinMenu == MENU_DET_AL_SENS_CL) mWinDetAlSens_Cl.m_onResume();
        else if (currWinMenu == MENU_DET_AL_SENS_RX) mWinDetAlSens_Rx.m_onResume();
    }
    //===================================================================================
    @Override
    protected void onPause() {
        // Clears mIsBounding before forwarding m_onPause to the current window only, so the next
        // onResume binds again; the binding itself is not released here.
        super.onPause();
        // сброс признака привязки
        mIsBounding = false;
        //
        if (currWinMenu == MENU_WORK) mWinDozBoxWork.m_onPause();
        else if (currWinMenu == MENU_ESC) mWinDozBoxESC.m_onPause();
        else if (currWinMenu == MENU_ADJ) mWinDozBoxSetting.m_onPause();
        else if (currWinMenu == MENU_SERVICE) mWinDozBoxService.m_onPause();
        else if (currWinMenu == MENU_FILT_DOLIV) mWinDozBoxFiltDoliv.m_onPause();
        else if (currWinMenu == MENU_STAT_LOG) mWinDozBoxStatLog.m_onPause();
        else if (currWinMenu == MENU_STAT_24_PARAM_RX) mWinDozBoxStat24Param_Rx.m_onPause();
        else if (currWinMenu == MENU_STAT_24_PARAM_CL) mWinDozBoxStat24Param_Cl.m_onPause();
        else if (currWinMenu == MENU_STAT_24_PARAM_PH) mWinDozBoxStat24Param_pH.m_onPause();
        else if (currWinMenu == MENU_STAT_24_PARAM_T) mWinDozBoxStat24Param_T.m_onPause();
        else if (currWinMenu == MENU_STAT_PARAM_RX) mWinDozBoxStatParam_Rx.m_onPause();
        else if (currWinMenu == MENU_STAT_PARAM_CL) mWinDozBoxStatParam_Cl.m_onPause();
        else if (currWinMenu == MENU_STAT_PARAM_PH) mWinDozBoxStatParam_pH.m_onPause();
        else if (currWinMenu == MENU_STAT_PARAM_T) mWinDozBoxStatParam_T.m_onPause();
        else if (currWinMenu == MENU_STAT_DOSING_CL) mWinDozBoxStatDosing_Cl.m_onPause();
        else if (currWinMenu == MENU_STAT_DOSING_PH) mWinDozBoxStatDosing_pH.m_onPause();
        else if (currWinMenu == MENU_CALIBR) mWinDozBoxCalibr.m_onPause();
        else if (currWinMenu == MENU_BAND_SET) mWinDozBoxBandSet.m_onPause();
        else if (currWinMenu == MENU_VOLUME_DOSING) mWinDozBoxVolumeDosing.m_onPause();
        else if (currWinMenu == MENU_DOSING_MODE) mWinDozBoxDosingMode.m_onPause();
        else if (currWinMenu == MENU_ASSIGN_PUMP) mWinDozBoxAssignPump.m_onPause();
        else if (currWinMenu == MENU_FORSE_MODE) mWinDozBoxForseMode.m_onPause();
        else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) mWinDozBoxPumpType.m_onPause();
        else if (currWinMenu == MENU_SET_PASS_ADJ) mWinDozBoxSetPassAdj.m_onPause();
        else if (currWinMenu == MENU_SET_PASS_SERVICE) mWinDozBoxSetPassService.m_onPause();
        else if (currWinMenu == MENU_ALARMS_LOG) mWinDozBoxLogAlarm.m_onPause();
        else if (currWinMenu == MENU_SET_PERIFERY) mWinDozBoxSetPerifery.m_onPause();
        else if (currWinMenu == MENU_SET_PERIFERY_IN) mWinDozBoxSetPeriferyIn.m_onPause();
        else if (currWinMenu == MENU_SET_PERIFERY_OUT) mWinDozBoxSetPeriferyOut.m_onPause();
        else if (currWinMenu == MENU_WASHING_DURATION) mWinDozBoxWashingDuration.m_onPause();
        else if (currWinMenu == MENU_WASH_CYCLE) mWinWashCycle.m_onPause();
        else if (currWinMenu == MENU_REMOTE_CONTROL) mWinRemoteControl.m_onPause();
        else if (currWinMenu == MENU_NOTIFICATION) mWinNotification.m_onPause();
        else if (currWinMenu == MENU_DET_AL_SENS_PH) mWinDetAlSens_pH.m_onPause();
        else if (currWinMenu == MENU_DET_AL_SENS_CL) mWinDetAlSens_Cl.m_onPause();
        else if (currWinMenu == MENU_DET_AL_SENS_RX) mWinDetAlSens_Rx.m_onPause();
    }
    //===================================================================================
    @Override
    protected void onStop() {
        // Unlike pause and resume, stop is sent to every window, hidden or not, in a fixed order.
        super.onStop();
        //
        mWinDozBoxWork.m_onStop();
        mWinDozBoxESC.m_onStop();
        mWinDozBoxSetting.m_onStop();
        mWinDozBoxService.m_onStop();
        mWinDozBoxFiltDoliv.m_onStop();
        mWinDozBoxStatLog.m_onStop();
        mWinDozBoxStat24Param_Rx.m_onStop();
        mWinDozBoxStat24Param_Cl.m_onStop();
        mWinDozBoxStat24Param_pH.m_onStop();
        mWinDozBoxStat24Param_T.m_onStop();
        mWinDozBoxStatParam_Rx.m_onStop();
        mWinDozBoxStatParam_Cl.m_onStop();
        mWinDozBoxStatParam_pH.m_onStop();
        mWinDozBoxStatParam_T.m_onStop();
        mWinDozBoxStatDosing_Cl.m_onStop();
        mWinDozBoxStatDosing_pH.m_onStop();
        mWinDozBoxCalibr.m_onStop();
        mWinDozBoxBandSet.m_onStop();
        mWinDozBoxVolumeDosing.m_onStop();
        mWinDozBoxDosingMode.m_onStop();
        mWinDozBoxAssignPump.m_onStop();
        mWinDozBoxForseMode.m_onStop();
        mWinDozBoxPumpType.m_onStop();
        mWinDozBoxSetPassAdj.m_onStop();
        mWinDozBoxSetPassService.m_onStop();
        mWinDozBoxLogAlarm.m_onStop();
        mWinDozBoxSetPerifery.m_onStop();
        mWinDozBoxSetPeriferyIn.m_onStop();
        mWinDozBoxSetPeriferyOut.m_onStop();
        mWinDozBoxWashingDuration.m_onStop();
        mWinWashCycle.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
        mWinDetAlSens_Cl.m_onStop();
        mWinDetAlSens_Rx.m_onStop();
    }
    //===================================================================================
    @Override
    protected void onDestroy() {
        // Unbinds first, which closes the TCP client, then cancels the timer and drops queued
        // ticks, and only then calls m_onDestroy on every window.
        super.onDestroy();
        // отвязка службы
        doUnbindService();
        // остановка таймера
        timer.cancel();
        // A null token removes every pending message and callback of handler_tim, so ticks already
        // queued before cancel() do not run TimerTick.
        handler_tim.removeCallbacksAndMessages(null);
        //
        mWinDozBoxWork.m_onDestroy();
        mWinDozBoxESC.m_onDestroy();
        mWinDozBoxSetting.m_onDestroy();
        mWinDozBoxService.m_onDestroy();
        mWinDozBoxFiltDoliv.m_onDestroy();
        mWinDozBoxStatLog.m_onDestroy();
        mWinDozBoxStat24Param_Rx.m_onDestroy();
        mWinDozBoxStat24Param_Cl.m_onDestroy();
        mWinDozBoxStat24Param_pH.m_onDestroy();
        mWinDozBoxStat24Param_T.m_onDestroy();
        mWinDozBoxStatParam_Rx.m_onDestroy();
        mWinDozBoxStatParam_Cl.m_onDestroy();
        mWinDozBoxStatParam_pH.m_onDestroy();
        mWinDozBoxStatParam_T.m_onDestroy();
        mWinDozBoxStatDosing_Cl.m_onDestroy();
        mWinDozBoxStatDosing_pH.m_onDestroy();
        mWinDozBoxCalibr.m_onDestroy();
        mWinDozBoxBandSet.m_onDestroy();
        mWinDozBoxVolumeDosing.m_onDestroy();
        mWinDozBoxDosingMode.m_onDestroy();
        mWinDozBoxAssignPump.m_onDestroy();
        mWinDozBoxForseMode.m_onDestroy();
        mWinDozBoxPumpType.m_onDestroy();
        mWinDozBoxSetPassAdj.m_onDestroy();
        mWinDozBoxSetPassService.m_onDestroy();
        mWinDozBoxLogAlarm.m_onDestroy();
        mWinDozBoxSetPerifery.m_onDestroy();
        mWinDozBoxSetPeriferyIn.m_onDestroy();
        mWinDozBoxSetPeriferyOut.m_onDestroy();
        mWinDozBoxWashingDuration.m_onDestroy();
        mWinWashCycle.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
        mWinDetAlSens_Cl.m_onDestroy();
        mWinDetAlSens_Rx.m_onDestroy();
    }
    //===================================================================================
    private void TimerTick() {
        // показ списка окон при наличии соединения
        if ((mTCPClientService != null) && (mTCPClientService.isConnected())) {
            // Only ever makes LL_DozBox_List visible; it never hides it. Nothing happens while the
            // service is unbound, disconnected or reports no connection. Since onCreate already
            // shows the list, each call repeats the same state unless the list was hidden in the
            // meantime.
            LL_DozBox_List.setVisibility(View.VISIBLE);
        }
    }
    //===================================================================================
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it must not touch views. It only posts an empty message,
         * and handler_tim runs TimerTick on the main thread.
         */
        public void run() {
            // The what value 0 is not read by handler_tim; any value would produce the same tick.
            handler_tim.sendEmptyMessage(0);
        }
    }
    // ============================= TCPClientServ ===========================================
    // service
    private TCPClientService mTCPClientService;
    /**
     * Guards doUnbindService: while true, it closes the TCP client and unbinds. doBindService sets
     * it true and doUnbindService clears it, so a second unbind in a row does nothing.
     */
    boolean mIsBound = true;
    /**
     * Set true when onServiceConnected finishes, and false in onPause and onServiceDisconnected.
     * onResume binds only while it is false.
     */
    boolean mIsBounding = false;
    //
    void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. The binding completes later,
        // when the system calls mServiceConnection.onServiceConnected on the main thread, so this
        // call does not set mTCPClientService itself.
        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        // CloseTCPClient runs before unbindService, so the client is closed while this activity
        // still holds the binding. Unbinding does not call onServiceDisconnected, so
        // mTCPClientService keeps its last value afterwards.
        if (mIsBound) {
            if (mTCPClientService != null) {
                // останавливаем
                mTCPClientService.CloseTCPClient();
            }
            // Releases the binding held through mServiceConnection; clearing mIsBound next makes a
            // repeated call skip both steps.
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }
    //
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Runs on the main thread once the bind from doBindService completes. The cast requires
        // the service's binder to be a TCPClientService.LocalBinder, or it throws
        // ClassCastException. The callback interface is registered before OpenTCPClient, so the
        // first events of the new connection already reach cbTCPClientServ.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // получение объекта службы
            mTCPClientService = ((TCPClientService.LocalBinder) service).getService();
            // прин€ть интерфейс
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);
            // передача службы окнам
            mWinDozBoxWork.setTCPClientService(mTCPClientService);
            // Every window receives the same service reference. This is the only place they are
            // given it, so a window has no reference until the first connection.
            mWinDozBoxESC.setTCPClientService(mTCPClientService);
            mWinDozBoxSetting.setTCPClientService(mTCPClientService);
            mWinDozBoxService.setTCPClientService(mTCPClientService);
            mWinDozBoxFiltDoliv.setTCPClientService(mTCPClientService);
            mWinDozBoxStatLog.setTCPClientService(mTCPClientService);
            mWinDozBoxStat24Param_Rx.setTCPClientService(mTCPClientService);
            mWinDozBoxStat24Param_Cl.setTCPClientService(mTCPClientService);
            mWinDozBoxStat24Param_pH.setTCPClientService(mTCPClientService);
            mWinDozBoxStat24Param_T.setTCPClientService(mTCPClientService);
            mWinDozBoxStatParam_Rx.setTCPClientService(mTCPClientService);
            mWinDozBoxStatParam_Cl.setTCPClientService(mTCPClientService);
            mWinDozBoxStatParam_pH.setTCPClientService(mTCPClientService);
            mWinDozBoxStatParam_T.setTCPClientService(mTCPClientService);
            mWinDozBoxStatDosing_Cl.setTCPClientService(mTCPClientService);
            mWinDozBoxStatDosing_pH.setTCPClientService(mTCPClientService);
            mWinDozBoxCalibr.setTCPClientService(mTCPClientService);
            mWinDozBoxBandSet.setTCPClientService(mTCPClientService);
            mWinDozBoxVolumeDosing.setTCPClientService(mTCPClientService);
            mWinDozBoxDosingMode.setTCPClientService(mTCPClientService);
            mWinDozBoxAssignPump.setTCPClientService(mTCPClientService);
            mWinDozBoxForseMode.setTCPClientService(mTCPClientService);
            mWinDozBoxPumpType.setTCPClientService(mTCPClientService);
            mWinDozBoxSetPassAdj.setTCPClientService(mTCPClientService);
            mWinDozBoxSetPassService.setTCPClientService(mTCPClientService);
            mWinDozBoxLogAlarm.setTCPClientService(mTCPClientService);
            mWinDozBoxSetPerifery.setTCPClientService(mTCPClientService);
            mWinDozBoxSetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinDozBoxSetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinDozBoxWashingDuration.setTCPClientService(mTCPClientService);
            mWinWashCycle.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);
            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Cl.setTCPClientService(mTCPClientService);
            mWinDetAlSens_Rx.setTCPClientService(mTCPClientService);
            //
            // открываем
            if (mTCPClientService != null) mTCPClientService.OpenTCPClient();
            //
            mIsBounding = true;
            // mIsBounding becomes true only after the client has been opened, so an onResume
            // arriving before this point binds again.
            Log.v(TAG, "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        // Called by the system when the service's hosting process dies, not on unbindService.
        // Clearing the field makes the null checks elsewhere skip the service, while the windows
        // keep the reference they were given.
        public void onServiceDisconnected(ComponentName className) {
            // служба отключилась
            mTCPClientService = null;
            // Cleared so that the next onResume calls doBindService again.
            mIsBounding = false;
            Log.v(TAG, "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };
}
