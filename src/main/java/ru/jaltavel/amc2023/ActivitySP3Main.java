/*
 * Hosts the controller screen for one pool. Thirty window views are stacked in one LinearLayout,
 * and at most one of them is visible and enabled at a time, chosen by currWinMenu. Windows move to
 * another window through cbSetWinShared, and back presses move up a fixed parent map in
 * btnBackPress. A bound TCPClientService sends data, finish, connect and main-frame events through
 * cbTCPClientServ, which hands each one only to the current window; its icon-state events are
 * posted to the main thread to redraw the connection icon. A 100 ms Timer posts ticks to the main
 * thread that show the window list once the service reports a connection, and the service is bound
 * in onResume and unbound when leaving from the ESC window or in onDestroy.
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
 * Every window field below is a view owned by this activity for its whole life: each is built once
 * in onCreate, added to LL_SP3_List, and afterwards only switched between GONE and VISIBLE, never
 * removed. Adding a window means adding a branch to each if-chain keyed on currWinMenu: the four
 * in cbTCPClientServ, setVisibilityControl, onResume, onPause and btnBackPress. It also means
 * adding a call to the blocks that address every window directly: onServiceConnected, the GONE and
 * disable passes, onStop and onDestroy.
 */
public class ActivitySP3Main extends AppCompatActivity {

    /**
     * Log tag used by the two Log.v calls in the service connection.
     */
    public final String TAG = "ActivitySP3Main";

    /**
     * These are window identifiers, stored in currWinMenu and passed to cb_SetWin. Each dispatch
     * chain selects a window by == comparison, so every value must be distinct; they are. The
     * numbers are not contiguous and are not declared in value order, so nothing may treat them as
     * a range. A value matching no window leaves every window hidden and turns all dispatch into a
     * no-op. MENU_WORK returns to MENU_ESC on back.
     */
    public static final int MENU_WORK = 0;
    /**
     * This is the start window set in onCreate and the root of back navigation: back here unbinds
     * the service and opens ActivityMainWin.
     */
    public static final int MENU_ESC = 1;
    /**
     * Settings window: a child of MENU_ESC and the parent of MENU_FILT_DOLIV and MENU_STAT_LOG for
     * back navigation.
     */
    public static final int MENU_ADJ = 2;
    /**
     * Service window: a child of MENU_ESC and the parent of most configuration windows for back
     * navigation.
     */
    public static final int MENU_SERVICE = 3;
    /**
     * Values 4 to 10 are all children of MENU_SERVICE for back navigation.
     */
    public static final int MENU_CALIBR = 4;
    public static final int MENU_BAND_SET = 5;
    public static final int MENU_VOLUME_DOSING = 6;
    public static final int MENU_DOSING_MODE = 7;
    public static final int MENU_ION_SET = 8;
    public static final int MENU_FORSE_MODE = 9;
    public static final int MENU_WASHING_DURATION = 10;
    public static final int MENU_FILT_DOLIV = 19;
    /**
     * Back goes to MENU_WASHING_DURATION, which in turn returns to MENU_SERVICE. From here it
     * takes two presses to reach the service menu.
     */
    public static final int MENU_WASH_CYCLE = 20;
    /**
     * Like the other statistics identifiers, this value is also copied into GlobalParam in
     * onCreate; back from it goes to MENU_STAT_LOG.
     */
    public static final int MENU_STAT_PARAM_PH = 18;
    public static final int MENU_STAT_PARAM_T = 21;
    public static final int MENU_STAT_DOSING_PH = 16;
    public static final int MENU_SET_PASS_ADJ = 13;
    public static final int MENU_SET_PASS_SERVICE = 14;
    public static final int MENU_ALARMS_LOG = 12;
    /**
     * Statistics list: a child of MENU_ADJ and the parent of the five MENU_STAT_* detail windows.
     */
    public static final int MENU_STAT_LOG = 15;
    public static final int MENU_STAT_24_PARAM_PH = 22;
    public static final int MENU_STAT_24_PARAM_T = 25;
    /**
     * A child of MENU_SERVICE and the parent of MENU_NOTIFICATION; it is copied into GlobalParam
     * in onCreate.
     */
    public static final int MENU_REMOTE_CONTROL = 17;
    /**
     * Back goes to MENU_REMOTE_CONTROL; this value is copied into GlobalParam in onCreate.
     */
    public static final int MENU_NOTIFICATION = 40;
    /**
     * Back goes to MENU_DOSING_MODE, not MENU_SERVICE; this value is copied into GlobalParam in
     * onCreate.
     */
    public static final int MENU_DET_AL_SENS_PH = 41;
    /**
     * Parent of the periphery input and output windows for back navigation; back from this window
     * itself goes to MENU_SERVICE.
     */
    public static final int MENU_SET_PERIFERY = 23;
    public static final int MENU_SET_PERIFERY_IN = 26;
    public static final int MENU_SET_PERIFERY_OUT = 27;
    /**
     * Back goes to MENU_SERVICE; this value is not published to GlobalParam.
     */
    public static final int MENU_SET_DOS_PUMP_TYPE = 32;
    /**
     * Back goes to MENU_SERVICE; this value is not published to GlobalParam.
     */
    public static final int MENU_VIEW_PARAM = 24;

    /**
     * Identifier of the single active window. Every dispatch chain reads it, and only onCreate
     * (which sets MENU_ESC), cbSetWinShared and btnBackPress write it. Changing it without then
     * calling setVisibilityControl would leave the old window on screen while service events
     * already go to the new one.
     */
    private int currWinMenu;

    /**
     * One field per window. Each is created in onCreate from this activity, so none is null after
     * onCreate returns; the service callbacks and lifecycle methods call them without null checks.
     */
    private WinSP3Work mWinSP3Work;
    private WinSP3ESC mWinSP3ESC;
    private WinSP3Setting mWinSP3Setting;
    private WinSP3Service mWinSP3Service;
    private WinSP3FiltDoliv mWinSP3FiltDoliv;
    private WinSP3StatLog mWinSP3StatLog;
    private WinStat24Param_pH mWinSP3Stat24Param_pH;
    private WinStat24Param_T mWinSP3Stat24Param_T;
    private WinStatParam_pH mWinSP3StatParam_pH;
    private WinStatParam_T mWinSP3StatParam_T;
    private WinStatDosing_pH mWinSP3StatDosing_pH;
    private WinSP3Calibr mWinSP3Calibr;
    private WinSP3BandSet mWinSP3BandSet;
    private WinSP3VolumeDosing mWinSP3VolumeDosing;
    private WinSP3DosingMode mWinSP3DosingMode;
    private WinSP3ForseMode mWinSP3ForseMode;
    private WinSP3PumpType mWinSP3PumpType;
    private WinSetPassAdj mWinSP3SetPassAdj;
    private WinSetPassService mWinSP3SetPassService;
    private WinSP3LogAlarm mWinSP3LogAlarm;
    private WinSP3ViewParam mWinSP3ViewParam;
    private WinSP3SetPerifery mWinSP3SetPerifery;
    private WinSP3SetPeriferyIn mWinSP3SetPeriferyIn;
    private WinSP3SetPeriferyOut mWinSP3SetPeriferyOut;
    private WinWashCycle mWinWashCycle;
    private WinSP3WashingDuration mWinSP3WashingDuration;
    private WinSP3IonSet mWinSP3IonSet;
    private WinRemoteControl mWinRemoteControl;
    private WinNotification mWinNotification;
    private WinDetAlSens_pH mWinDetAlSens_pH;

    /**
     * Container holding every window view. onCreate makes it VISIBLE, and TimerTick sets VISIBLE
     * again on ticks while the service reports a connection.
     */
    private LinearLayout LL_SP3_List;

    /**
     * Main-thread handler for timer ticks. UpdateTimeTask runs on the Timer's own thread and only
     * posts an empty message here, so TimerTick touches views on the thread that created this
     * handler.
     */
    private Handler handler_tim;
    /**
     * Main-thread handler for connection-icon updates. The icon state travels as Message.what, so
     * cb_IconState can be called from any thread without touching views itself.
     */
    private Handler handler_message;

    /**
     * Created in onCreate, it fires UpdateTimeTask every 100 ms until onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Holds the last AnimationDrawable started by IconConnectStateDisp for state 0; it is replaced
     * each time state 0 arrives.
     */
    AnimationDrawable mAnimation;

    /** Declaration SLAVE TCP */
    private TCPClientService mTCPClientService;
    /**
     * Receives events from TCPClientService once onServiceConnected registers it with
     * SetInterfaceCB. Four of its five methods route the event to the window named by currWinMenu
     * and to no other, so a hidden window gets no data, finish, connect or main-frame events.
     * Events that arrive while currWinMenu matches no window are dropped. Any new window needs a
     * branch in each of these four chains.
     */
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ = new TCPClientService.InterfaceTCPClientServ() {

        // Passes the received data and len_wait unchanged to the current window's m_SendToParse;
        // any parsing happens in the window. The route is chosen at call time, so data arriving
        // just after a window switch goes to the new window.
        @Override
        public void cb_SendToParse(String data, int len_wait) {
            // Only one branch can match, because the identifiers are distinct, so the order of the
            // tests does not change the result.
            if(currWinMenu == MENU_WORK) {
                mWinSP3Work.m_SendToParse(data, len_wait);
            } else if(currWinMenu == MENU_ESC) {
                mWinSP3ESC.m_SendToParse(data, len_wait);
            } else if(currWinMenu == MENU_ADJ) {
                mWinSP3Setting.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP3Service.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP3FiltDoliv.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP3StatLog.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP3Stat24Param_pH.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP3Stat24Param_T.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP3StatParam_pH.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP3StatParam_T.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP3StatDosing_pH.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP3Calibr.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP3BandSet.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP3VolumeDosing.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP3DosingMode.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP3ForseMode.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP3PumpType.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP3SetPassAdj.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP3SetPassService.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP3LogAlarm.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP3SetPerifery.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP3SetPeriferyIn.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP3SetPeriferyOut.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP3WashingDuration.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP3IonSet.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP3ViewParam.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendToParse(data, len_wait);
            }  else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendToParse(data, len_wait);
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendToParse(data, len_wait);
            }
        }

        // Same routing as cb_SendToParse, calling m_Finish on the current window only.
        @Override
        public void cb_Finish() {
            if(currWinMenu == MENU_WORK) {
                mWinSP3Work.m_Finish();
            } else if(currWinMenu == MENU_ESC) {
                mWinSP3ESC.m_Finish();
            } else if(currWinMenu == MENU_ADJ) {
                mWinSP3Setting.m_Finish();
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP3Service.m_Finish();
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP3FiltDoliv.m_Finish();
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP3StatLog.m_Finish();
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP3Stat24Param_pH.m_Finish();
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP3Stat24Param_T.m_Finish();
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP3StatParam_pH.m_Finish();
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP3StatParam_T.m_Finish();
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP3StatDosing_pH.m_Finish();
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP3Calibr.m_Finish();
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP3BandSet.m_Finish();
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP3VolumeDosing.m_Finish();
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP3DosingMode.m_Finish();
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP3ForseMode.m_Finish();
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP3PumpType.m_Finish();
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP3SetPassAdj.m_Finish();
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP3SetPassService.m_Finish();
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP3LogAlarm.m_Finish();
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP3SetPerifery.m_Finish();
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP3SetPeriferyIn.m_Finish();
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP3SetPeriferyOut.m_Finish();
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_Finish();
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP3WashingDuration.m_Finish();
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP3IonSet.m_Finish();
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP3ViewParam.m_Finish();
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_Finish();
            }  else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_Finish();
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_Finish();
            }
        }

        // Does not touch views here. The state integer is posted to handler_message, which calls
        // IconConnectStateDisp on the main thread; there, values 0, 1 and 2 change the icon and
        // any other value is ignored.
        @Override
        public void cb_IconState(int stat) {
            handler_message.sendEmptyMessage(stat);
        }

        // Notifies only the current window through m_IsConn. A window that becomes current later
        // does not get this notification from here.
        @Override
        public void cb_IsConn() {
            if(currWinMenu == MENU_WORK) {
                mWinSP3Work.m_IsConn();
            } else if(currWinMenu == MENU_ESC) {
                mWinSP3ESC.m_IsConn();
            } else if(currWinMenu == MENU_ADJ) {
                mWinSP3Setting.m_IsConn();
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP3Service.m_IsConn();
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP3FiltDoliv.m_IsConn();
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP3StatLog.m_IsConn();
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP3Stat24Param_pH.m_IsConn();
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP3Stat24Param_T.m_IsConn();
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP3StatParam_pH.m_IsConn();
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP3StatParam_T.m_IsConn();
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP3StatDosing_pH.m_IsConn();
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP3Calibr.m_IsConn();
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP3BandSet.m_IsConn();
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP3VolumeDosing.m_IsConn();
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP3DosingMode.m_IsConn();
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP3ForseMode.m_IsConn();
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP3PumpType.m_IsConn();
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP3SetPassAdj.m_IsConn();
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP3SetPassService.m_IsConn();
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP3LogAlarm.m_IsConn();
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP3SetPerifery.m_IsConn();
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP3SetPeriferyIn.m_IsConn();
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP3SetPeriferyOut.m_IsConn();
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_IsConn();
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP3WashingDuration.m_IsConn();
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP3IonSet.m_IsConn();
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP3ViewParam.m_IsConn();
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_IsConn();
            }  else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_IsConn();
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_IsConn();
            }
        }

        // Forwards the main-frame event to the current window's m_SendMainFrame, with the same
        // routing as the chains above.
        @Override
        public void cb_SendMainFrame() {
            if(currWinMenu == MENU_WORK) {
                mWinSP3Work.m_SendMainFrame();
            } else if(currWinMenu == MENU_ESC) {
                mWinSP3ESC.m_SendMainFrame();
            } else if(currWinMenu == MENU_ADJ) {
                mWinSP3Setting.m_SendMainFrame();
            } else if (currWinMenu == MENU_SERVICE) {
                mWinSP3Service.m_SendMainFrame();
            } else if (currWinMenu == MENU_FILT_DOLIV) {
                mWinSP3FiltDoliv.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_LOG) {
                mWinSP3StatLog.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
                mWinSP3Stat24Param_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
                mWinSP3Stat24Param_T.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_PARAM_PH) {
                mWinSP3StatParam_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_PARAM_T) {
                mWinSP3StatParam_T.m_SendMainFrame();
            } else if (currWinMenu == MENU_STAT_DOSING_PH) {
                mWinSP3StatDosing_pH.m_SendMainFrame();
            } else if (currWinMenu == MENU_CALIBR) {
                mWinSP3Calibr.m_SendMainFrame();
            } else if (currWinMenu == MENU_BAND_SET) {
                mWinSP3BandSet.m_SendMainFrame();
            } else if (currWinMenu == MENU_VOLUME_DOSING) {
                mWinSP3VolumeDosing.m_SendMainFrame();
            } else if (currWinMenu == MENU_DOSING_MODE) {
                mWinSP3DosingMode.m_SendMainFrame();
            } else if (currWinMenu == MENU_FORSE_MODE) {
                mWinSP3ForseMode.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
                mWinSP3PumpType.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PASS_ADJ) {
                mWinSP3SetPassAdj.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
                mWinSP3SetPassService.m_SendMainFrame();
            } else if (currWinMenu == MENU_ALARMS_LOG) {
                mWinSP3LogAlarm.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PERIFERY) {
                mWinSP3SetPerifery.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
                mWinSP3SetPeriferyIn.m_SendMainFrame();
            } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
                mWinSP3SetPeriferyOut.m_SendMainFrame();
            } else if (currWinMenu == MENU_WASH_CYCLE) {
                mWinWashCycle.m_SendMainFrame();
            } else if (currWinMenu == MENU_WASHING_DURATION) {
                mWinSP3WashingDuration.m_SendMainFrame();
            } else if (currWinMenu == MENU_ION_SET) {
                mWinSP3IonSet.m_SendMainFrame();
            } else if (currWinMenu == MENU_VIEW_PARAM) {
                mWinSP3ViewParam.m_SendMainFrame();
            } else if (currWinMenu == MENU_REMOTE_CONTROL) {
                mWinRemoteControl.m_SendMainFrame();
            }  else if (currWinMenu == MENU_NOTIFICATION) {
                mWinNotification.m_SendMainFrame();
            } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
                mWinDetAlSens_pH.m_SendMainFrame();
            }
        }
    };

    /**
     * Guards doUnbindService so that unbindService runs only while this flag is set. It starts
     * true, doBindService sets it true again, and doUnbindService clears it after unbinding.
     */
    boolean mIsBound = true;
    /**
     * True only between onServiceConnected and the next onServiceDisconnected or onPause. onResume
     * calls doBindService whenever it is false, so every resume after a pause binds again.
     */
    boolean mIsBounding = false;
    /**
     * Links the bound TCPClientService to the windows. On connect it registers cbTCPClientServ,
     * hands the service to every window and opens the TCP client. On disconnect it drops the
     * activity's reference, so the later null checks skip service calls.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Runs on the main thread once the bindService request made in doBindService connects.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This cast follows the in-process local-binder pattern, where the IBinder handed over
            // is the service's own LocalBinder object.
            mTCPClientService = ((TCPClientService.LocalBinder) service).getService();
            // The callback is registered before OpenTCPClient below, so it is in place before the
            // connection is opened.
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);
            // All thirty windows get the same service instance, not only the current one, so a
            // window that becomes current later can use it without another bind.
            mWinSP3Work.setTCPClientService(mTCPClientService);
            mWinSP3ESC.setTCPClientService(mTCPClientService);
            mWinSP3Setting.setTCPClientService(mTCPClientService);
            mWinSP3Service.setTCPClientService(mTCPClientService);
            mWinSP3FiltDoliv.setTCPClientService(mTCPClientService);
            mWinSP3StatLog.setTCPClientService(mTCPClientService);
            mWinSP3Stat24Param_pH.setTCPClientService(mTCPClientService);
            mWinSP3Stat24Param_T.setTCPClientService(mTCPClientService);
            mWinSP3StatParam_pH.setTCPClientService(mTCPClientService);
            mWinSP3StatParam_T.setTCPClientService(mTCPClientService);
            mWinSP3StatDosing_pH.setTCPClientService(mTCPClientService);
            mWinSP3Calibr.setTCPClientService(mTCPClientService);
            mWinSP3BandSet.setTCPClientService(mTCPClientService);
            mWinSP3VolumeDosing.setTCPClientService(mTCPClientService);
            mWinSP3DosingMode.setTCPClientService(mTCPClientService);
            mWinSP3ForseMode.setTCPClientService(mTCPClientService);
            mWinSP3PumpType.setTCPClientService(mTCPClientService);
            mWinSP3SetPassAdj.setTCPClientService(mTCPClientService);
            mWinSP3SetPassService.setTCPClientService(mTCPClientService);
            mWinSP3LogAlarm.setTCPClientService(mTCPClientService);
            mWinSP3SetPerifery.setTCPClientService(mTCPClientService);
            mWinSP3SetPeriferyIn.setTCPClientService(mTCPClientService);
            mWinSP3SetPeriferyOut.setTCPClientService(mTCPClientService);
            mWinWashCycle.setTCPClientService(mTCPClientService);
            mWinSP3WashingDuration.setTCPClientService(mTCPClientService);
            mWinSP3IonSet.setTCPClientService(mTCPClientService);
            mWinSP3ViewParam.setTCPClientService(mTCPClientService);
            mWinRemoteControl.setTCPClientService(mTCPClientService);
            mWinNotification.setTCPClientService(mTCPClientService);
            mWinDetAlSens_pH.setTCPClientService(mTCPClientService);

            // The TCP client is opened only after the callback and every window already hold the
            // service.
            if(mTCPClientService != null)
                mTCPClientService.OpenTCPClient();

            // Marks the connection, so onResume skips binding until onPause or a disconnect clears
            // this flag.
            mIsBounding = true;

            Log.v(TAG, "onServiceConnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        // Android calls this when a bound service's connection is lost unexpectedly, not after a
        // normal unbindService.
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes cbSetWinShared, btnBackPress and doUnbindService skip
            // their service calls. The windows keep the reference they were given in
            // onServiceConnected.
            mTCPClientService = null;
            mIsBounding = false;

            Log.v(TAG, "onServiceDisconnected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    };
    /** Declaration SLAVE TCP */

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        // Builds the whole screen once, and the order of steps matters. The layout must be set
        // before findViewById, and every window must exist before setVisibilityControl and addView
        // touch them all. The handlers are created before the Timer starts, so the first tick,
        // scheduled with no delay, finds handler_tim assigned.
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_sp3_main);

        // Publishes twelve of the window identifiers through GlobalParam fields; the other
        // identifiers are kept only in this class.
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

        // ESC is the start window and the root of back navigation; setVisibilityControl below
        // shows it.
        currWinMenu = MENU_ESC;

        // Records in CodeDevice, as a global value, the device kind this activity serves.
        CodeDevice.DEV_CURRENT = CodeDevice.DEV_SILVERPRO3;

        // The header texts come from the poolSettings entry at GlobalParam.pool_index_curr, so
        // that index must already point at a valid entry before this activity starts.
        TextView TV_SP3_TopNamePool = findViewById(R.id.TV_SP3_TopNamePool);
        TextView TV_SP3_TopTypePool = findViewById(R.id.TV_SP3_TopTypePool);
        TV_SP3_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_SP3_TopTypePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        // Each window is constructed from this activity; none is attached to a layout yet.
        mWinSP3Work = new WinSP3Work(this);
        mWinSP3ESC = new WinSP3ESC(this);
        mWinSP3Setting = new WinSP3Setting(this);
        mWinSP3Service = new WinSP3Service(this);
        mWinSP3FiltDoliv = new WinSP3FiltDoliv(this);
        mWinSP3StatLog = new WinSP3StatLog(this);
        mWinSP3Stat24Param_pH = new WinStat24Param_pH(this);
        mWinSP3Stat24Param_T = new WinStat24Param_T(this);
        mWinSP3StatParam_pH = new WinStatParam_pH(this);
        mWinSP3StatParam_T = new WinStatParam_T(this);
        mWinSP3StatDosing_pH = new WinStatDosing_pH(this);
        mWinSP3Calibr = new WinSP3Calibr(this);
        mWinSP3BandSet = new WinSP3BandSet(this);
        mWinSP3VolumeDosing = new WinSP3VolumeDosing(this);
        mWinSP3DosingMode = new WinSP3DosingMode(this);
        mWinSP3ForseMode = new WinSP3ForseMode(this);
        mWinSP3PumpType = new WinSP3PumpType(this);
        mWinSP3SetPassAdj = new WinSetPassAdj(this);
        mWinSP3SetPassService = new WinSetPassService(this);
        mWinSP3LogAlarm = new WinSP3LogAlarm(this);
        mWinSP3SetPerifery = new WinSP3SetPerifery(this);
        mWinSP3SetPeriferyIn = new WinSP3SetPeriferyIn(this);
        mWinSP3SetPeriferyOut = new WinSP3SetPeriferyOut(this);
        mWinWashCycle = new WinWashCycle(this);
        mWinSP3WashingDuration = new WinSP3WashingDuration(this);
        mWinSP3IonSet = new WinSP3IonSet(this);
        mWinSP3ViewParam = new WinSP3ViewParam(this);
        mWinRemoteControl = new WinRemoteControl(this);
        mWinNotification = new WinNotification(this);
        mWinDetAlSens_pH = new WinDetAlSens_pH(this);

        // Runs before the windows are added, so each window already has its GONE or VISIBLE state
        // when it enters the layout, with only ESC visible and enabled.
        setVisibilityControl();
        LL_SP3_List = findViewById(R.id.LL_SP3_List);
        // The add order only sets the child order. Since every window except the current one is
        // GONE, only the current window takes space in the list.
        LL_SP3_List.addView(mWinSP3Work);
        LL_SP3_List.addView(mWinSP3ESC);
        LL_SP3_List.addView(mWinSP3Setting);
        LL_SP3_List.addView(mWinSP3Service);
        LL_SP3_List.addView(mWinSP3FiltDoliv);
        LL_SP3_List.addView(mWinSP3StatLog);
        LL_SP3_List.addView(mWinSP3Stat24Param_pH);
        LL_SP3_List.addView(mWinSP3Stat24Param_T);
        LL_SP3_List.addView(mWinSP3StatParam_pH);
        LL_SP3_List.addView(mWinSP3StatParam_T);
        LL_SP3_List.addView(mWinSP3StatDosing_pH);
        LL_SP3_List.addView(mWinSP3Calibr);
        LL_SP3_List.addView(mWinSP3BandSet);
        LL_SP3_List.addView(mWinSP3VolumeDosing);
        LL_SP3_List.addView(mWinSP3DosingMode);
        LL_SP3_List.addView(mWinSP3ForseMode);
        LL_SP3_List.addView(mWinSP3PumpType);
        LL_SP3_List.addView(mWinSP3SetPassAdj);
        LL_SP3_List.addView(mWinSP3SetPassService);
        LL_SP3_List.addView(mWinSP3LogAlarm);
        LL_SP3_List.addView(mWinSP3SetPerifery);
        LL_SP3_List.addView(mWinSP3SetPeriferyIn);
        LL_SP3_List.addView(mWinSP3SetPeriferyOut);
        LL_SP3_List.addView(mWinWashCycle);
        LL_SP3_List.addView(mWinSP3WashingDuration);
        LL_SP3_List.addView(mWinSP3IonSet);
        LL_SP3_List.addView(mWinSP3ViewParam);
        LL_SP3_List.addView(mWinRemoteControl);
        LL_SP3_List.addView(mWinNotification);
        LL_SP3_List.addView(mWinDetAlSens_pH);

        // Made visible at once; TimerTick sets the same visibility again on ticks while the
        // service is connected.
        LL_SP3_List.setVisibility(View.VISIBLE);

        // Created on the main thread with no Looper argument, so its messages are handled on the
        // main looper. Every message triggers one TimerTick, whatever its what value.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        // Connection state icon
        handler_message = new Handler() {
            // Takes msg.what as the icon state, exactly as posted by cb_IconState.
            @Override
            public void handleMessage(Message msg) {
                IconConnectStateDisp(msg.what);
            }
        };

        // First tick fires at once, then every 100 ms. The Timer is cancelled in onDestroy.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // The intent type is checked for null before equals, so an intent without a type skips the
        // call instead of throwing. Only the exact type string ACT_INTENT triggers
        // GlobalParam.SetParamStateAllRCV.
        Intent intent = getIntent();
        if(intent.getType() != null) {
            if(intent.getType().equals("ACT_INTENT")) {
                GlobalParam.SetParamStateAllRCV();
            }
        }

        // On-screen back button. It does the same work as onBackPressed: it stores today's date on
        // the current pool, then moves one level up through btnBackPress.
        final ImageButton IB_SP3Work__Back = findViewById(R.id.IB_SP3Work__Back);
        IB_SP3Work__Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Date currentDate = new Date();
                    // The pattern gives a two-digit day, a two-digit month and a four-digit year
                    // joined by dots, formatted with the device's default locale.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    String dateText = dateFormat.format(currentDate);
                    // The date is stored on every back press, including moves between windows
                    // inside this activity, not only when leaving it.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

                    // If anything above throws, the empty catch swallows it and btnBackPress is
                    // not reached, so that press does not navigate.
                    btnBackPress();
                } catch (Exception ex){

                }
            }
        });

        /** Interface callback from windows*/
        WinSP3WorkCallback WinSP3WorkCB = new WinSP3WorkCallback();
        // Each window type declares its own InterfaceWin type, so each window gets its own
        // callback instance. Every one of them forwards to cbSetWinShared, so moving from one
        // window to another has a single code path.
        mWinSP3Work.SetInterfaceCB(WinSP3WorkCB);

        WinSP3ESCCallback WinSP3ESCCB = new WinSP3ESCCallback();
        mWinSP3ESC.SetInterfaceCB(WinSP3ESCCB);

        WinSP3SettingCallback WinSP3SettingCB = new WinSP3SettingCallback();
        mWinSP3Setting.SetInterfaceCB(WinSP3SettingCB);

        WinSP3ServiceCallback WinSP3ServiceCB = new WinSP3ServiceCallback();
        mWinSP3Service.SetInterfaceCB(WinSP3ServiceCB);

        WinSP3FiltDolivCallback WinSP3FiltDolivCB = new WinSP3FiltDolivCallback();
        mWinSP3FiltDoliv.SetInterfaceCB(WinSP3FiltDolivCB);

        WinSP3StatLogCallback WinSP3StatLogCB = new WinSP3StatLogCallback();
        mWinSP3StatLog.SetInterfaceCB(WinSP3StatLogCB);

        WinSP3Stat24Param_pHCallback WinSP3Stat24Param_pHCB = new WinSP3Stat24Param_pHCallback();
        mWinSP3Stat24Param_pH.SetInterfaceCB(WinSP3Stat24Param_pHCB);

        WinSP3Stat24Param_TCallback WinSP3Stat24Param_TCB = new WinSP3Stat24Param_TCallback();
        mWinSP3Stat24Param_T.SetInterfaceCB(WinSP3Stat24Param_TCB);

        WinSP3StatParam_pHCallback WinSP3StatParam_pHCB = new WinSP3StatParam_pHCallback();
        mWinSP3StatParam_pH.SetInterfaceCB(WinSP3StatParam_pHCB);

        WinSP3StatParam_TCallback WinSP3StatParam_TCB = new WinSP3StatParam_TCallback();
        mWinSP3StatParam_T.SetInterfaceCB(WinSP3StatParam_TCB);

        WinSP3StatDosing_pHCallback WinSP3StatDosing_pHCB = new WinSP3StatDosing_pHCallback();
        mWinSP3StatDosing_pH.SetInterfaceCB(WinSP3StatDosing_pHCB);

        WinSP3CalibrCallback WinSP3CalibrCB = new WinSP3CalibrCallback();
        mWinSP3Calibr.SetInterfaceCB(WinSP3CalibrCB);

        WinSP3BandSetCallback WinSP3BandSetCB = new WinSP3BandSetCallback();
        mWinSP3BandSet.SetInterfaceCB(WinSP3BandSetCB);

        WinSP3VolumeDosingCallback WinSP3VolumeDosingCB = new WinSP3VolumeDosingCallback();
        mWinSP3VolumeDosing.SetInterfaceCB(WinSP3VolumeDosingCB);

        WinSP3DosingModeCallback WinSP3DosingModeCB = new WinSP3DosingModeCallback();
        mWinSP3DosingMode.SetInterfaceCB(WinSP3DosingModeCB);

        WinSP3ForseModeCallback WinSP3ForseModeCB = new WinSP3ForseModeCallback();
        mWinSP3ForseMode.SetInterfaceCB(WinSP3ForseModeCB);

        WinSP3PumpTypeCallback WinSP3PumpTypeCB = new WinSP3PumpTypeCallback();
        mWinSP3PumpType.SetInterfaceCB(WinSP3PumpTypeCB);

        WinSP3SetPassAdjCallback WinSP3SetPassAdjCB = new WinSP3SetPassAdjCallback();
        mWinSP3SetPassAdj.SetInterfaceCB(WinSP3SetPassAdjCB);

        WinSP3SetPassServiceCallback WinSP3SetPassServiceCB = new WinSP3SetPassServiceCallback();
        mWinSP3SetPassService.SetInterfaceCB(WinSP3SetPassServiceCB);

        WinSP3LogAlarmCallback WinSP3LogAlarmCB = new WinSP3LogAlarmCallback();
        mWinSP3LogAlarm.SetInterfaceCB(WinSP3LogAlarmCB);

        WinSP3SetPeriferyCallback WinSP3SetPeriferyCB = new WinSP3SetPeriferyCallback();
        mWinSP3SetPerifery.SetInterfaceCB(WinSP3SetPeriferyCB);

        WinSP3SetPeriferyInCallback WinSP3SetPeriferyInCB = new WinSP3SetPeriferyInCallback();
        mWinSP3SetPeriferyIn.SetInterfaceCB(WinSP3SetPeriferyInCB);

        WinSP3SetPeriferyOutCallback WinSP3SetPeriferyOutCB = new WinSP3SetPeriferyOutCallback();
        mWinSP3SetPeriferyOut.SetInterfaceCB(WinSP3SetPeriferyOutCB);

        WinWashCycleCallback WinWashCycleCB = new WinWashCycleCallback();
        mWinWashCycle.SetInterfaceCB(WinWashCycleCB);

        WinSP3WashingDurationCallback WinSP3WashingDurationCB = new WinSP3WashingDurationCallback();
        mWinSP3WashingDuration.SetInterfaceCB(WinSP3WashingDurationCB);

        WinSP3IonSetCallback WinSP3IonSetCB = new WinSP3IonSetCallback();
        mWinSP3IonSet.SetInterfaceCB(WinSP3IonSetCB);

        WinSP3ViewParamCallback WinSP3ViewParamCB = new WinSP3ViewParamCallback();
        mWinSP3ViewParam.SetInterfaceCB(WinSP3ViewParamCB);

        WinRemoteControlCallback WinRemoteControlCB = new WinRemoteControlCallback();
        mWinRemoteControl.SetInterfaceCB(WinRemoteControlCB);

        WinNotificationCallback WinNotificationCB = new WinNotificationCallback();
        mWinNotification.SetInterfaceCB(WinNotificationCB);

        WinDetAlSens_pHCallback WinDetAlSens_pHCB = new WinDetAlSens_pHCallback();
        mWinDetAlSens_pH.SetInterfaceCB(WinDetAlSens_pHCB);

    }

    /**
     * Callback classes, one per window interface, each with the same body. They are non-static
     * inner classes, so each instance holds this activity and calls its cbSetWinShared.
     */
    public class WinSP3WorkCallback implements WinSP3Work.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3ESCCallback implements WinSP3ESC.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3SettingCallback implements WinSP3Setting.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3ServiceCallback implements WinSP3Service.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3FiltDolivCallback implements WinSP3FiltDoliv.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatLogCallback implements WinSP3StatLog.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3Stat24Param_pHCallback implements WinStat24Param_pH.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3Stat24Param_TCallback implements WinStat24Param_T.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatParam_pHCallback implements WinStatParam_pH.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatParam_TCallback implements WinStatParam_T.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatDosing_pHCallback implements WinStatDosing_pH.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3CalibrCallback implements WinSP3Calibr.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3BandSetCallback implements WinSP3BandSet.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3VolumeDosingCallback implements WinSP3VolumeDosing.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3DosingModeCallback implements WinSP3DosingMode.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3ForseModeCallback implements WinSP3ForseMode.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3PumpTypeCallback implements WinSP3PumpType.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3SetPassAdjCallback implements WinSetPassAdj.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3SetPassServiceCallback implements WinSetPassService.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3LogAlarmCallback implements WinSP3LogAlarm.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3SetPeriferyCallback implements WinSP3SetPerifery.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3SetPeriferyInCallback implements WinSP3SetPeriferyIn.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3SetPeriferyOutCallback implements WinSP3SetPeriferyOut.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinWashCycleCallback implements WinWashCycle.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3WashingDurationCallback implements WinSP3WashingDuration.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3IonSetCallback implements WinSP3IonSet.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3ViewParamCallback implements WinSP3ViewParam.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinRemoteControlCallback implements WinRemoteControl.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinNotificationCallback implements WinNotification.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinDetAlSens_pHCallback implements WinDetAlSens_pH.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatDosing_ClCallback implements WinStatDosing_Cl.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatParam_ClCallback implements WinStatParam_Cl.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3StatParam_RxCallback implements WinStatParam_Rx.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3Stat24Param_ClCallback implements WinStat24Param_Cl.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    public class WinSP3Stat24Param_RxCallback implements WinStat24Param_Rx.InterfaceWin {
        @Override
        public void cb_SetWin(int win) {
            cbSetWinShared(win);
        }
    }

    /**
     * Switches to window win when any window asks. ResetResendControl is called first, skipped
     * when no service is bound, just as btnBackPress does on every move inside the activity. win
     * is used as given: a window passing MENU_CALIBR (4) makes the calibration window the only
     * visible one and the target of service events, while a value with no matching window hides
     * all of them.
     */
    public void cbSetWinShared(int win) {
        if(mTCPClientService != null)
            mTCPClientService.ResetResendControl();
        currWinMenu = win;
        // Must come after the assignment, because setVisibilityControl reads currWinMenu to choose
        // the window to show.
        setVisibilityControl();
    }

    /**
     * Moves one level up a fixed tree. WORK, ADJ and SERVICE return to ESC; FILT_DOLIV and
     * STAT_LOG to ADJ; the five statistics windows to STAT_LOG. PERIFERY_IN and PERIFERY_OUT go to
     * SET_PERIFERY, WASH_CYCLE to WASHING_DURATION, NOTIFICATION to REMOTE_CONTROL and
     * DET_AL_SENS_PH to DOSING_MODE. All other service windows go to SERVICE. For example, from
     * MENU_WASH_CYCLE (20), presses show 10, then 3, then 1. A currWinMenu matching no branch
     * makes the press do nothing.
     */
    public void btnBackPress() {
        // At the root the service is unbound first, which also closes the TCP client through
        // doUnbindService if the service is still referenced, and then ActivityMainWin is started.
        if(currWinMenu == MENU_ESC) {
            doUnbindService();
            Intent intent = new Intent(ActivitySP3Main.this, ActivityMainWin.class);
            startActivity(intent);
        } else if (currWinMenu == MENU_WORK) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();

        } else if(currWinMenu == MENU_ADJ) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_ESC;
            setVisibilityControl();
        }  else if(currWinMenu == MENU_SERVICE) {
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
        }  else if (currWinMenu == MENU_STAT_PARAM_T) {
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
        }  else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            if (mTCPClientService != null)
                mTCPClientService.ResetResendControl();
            currWinMenu = MENU_DOSING_MODE;
            setVisibilityControl();
        }
    }

    /**
     * Makes currWinMenu's window the only visible and enabled one. All thirty windows are first
     * set GONE and disabled; then the matching window is set VISIBLE, gets setCB_from_Activity and
     * is enabled, in that order. Because everything is hidden first, the previous window never
     * needs to be known. For example, moving from MENU_SERVICE (3) to MENU_CALIBR (4) hides the
     * service window in the first pass and shows calibration in the second.
     */
    private void setVisibilityControl() {
        mWinSP3Work.setVisibility(View.GONE);
        mWinSP3ESC.setVisibility(View.GONE);
        mWinSP3Setting.setVisibility(View.GONE);
        mWinSP3Service.setVisibility(View.GONE);
        mWinSP3FiltDoliv.setVisibility(View.GONE);
        mWinSP3StatLog.setVisibility(View.GONE);
        mWinSP3Stat24Param_pH.setVisibility(View.GONE);
        mWinSP3Stat24Param_T.setVisibility(View.GONE);
        mWinSP3StatParam_pH.setVisibility(View.GONE);
        mWinSP3StatParam_T.setVisibility(View.GONE);
        mWinSP3StatDosing_pH.setVisibility(View.GONE);
        mWinSP3Calibr.setVisibility(View.GONE);
        mWinSP3BandSet.setVisibility(View.GONE);
        mWinSP3VolumeDosing.setVisibility(View.GONE);
        mWinSP3DosingMode.setVisibility(View.GONE);
        mWinSP3ForseMode.setVisibility(View.GONE);
        mWinSP3PumpType.setVisibility(View.GONE);
        mWinSP3SetPassAdj.setVisibility(View.GONE);
        mWinSP3SetPassService.setVisibility(View.GONE);
        mWinSP3LogAlarm.setVisibility(View.GONE);
        mWinSP3SetPerifery.setVisibility(View.GONE);
        mWinSP3SetPeriferyIn.setVisibility(View.GONE);
        mWinSP3SetPeriferyOut.setVisibility(View.GONE);
        mWinWashCycle.setVisibility(View.GONE);
        mWinSP3WashingDuration.setVisibility(View.GONE);
        mWinSP3IonSet.setVisibility(View.GONE);
        mWinSP3ViewParam.setVisibility(View.GONE);
        mWinRemoteControl.setVisibility(View.GONE);
        mWinNotification.setVisibility(View.GONE);
        mWinDetAlSens_pH.setVisibility(View.GONE);

        // setEnable is the windows' own method, separate from View visibility. Each window is
        // disabled here whether or not it was enabled before.
        mWinSP3Work.setEnable(false);
        mWinSP3ESC.setEnable(false);
        mWinSP3Setting.setEnable(false);
        mWinSP3Service.setEnable(false);
        mWinSP3FiltDoliv.setEnable(false);
        mWinSP3StatLog.setEnable(false);
        mWinSP3Stat24Param_pH.setEnable(false);
        mWinSP3Stat24Param_T.setEnable(false);
        mWinSP3StatParam_pH.setEnable(false);
        mWinSP3StatParam_T.setEnable(false);
        mWinSP3StatDosing_pH.setEnable(false);
        mWinSP3Calibr.setEnable(false);
        mWinSP3BandSet.setEnable(false);
        mWinSP3VolumeDosing.setEnable(false);
        mWinSP3DosingMode.setEnable(false);
        mWinSP3ForseMode.setEnable(false);
        mWinSP3PumpType.setEnable(false);
        mWinSP3SetPassAdj.setEnable(false);
        mWinSP3SetPassService.setEnable(false);
        mWinSP3LogAlarm.setEnable(false);
        mWinSP3SetPerifery.setEnable(false);
        mWinSP3SetPeriferyIn.setEnable(false);
        mWinSP3SetPeriferyOut.setEnable(false);
        mWinWashCycle.setEnable(false);
        mWinSP3WashingDuration.setEnable(false);
        mWinSP3IonSet.setEnable(false);
        mWinSP3ViewParam.setEnable(false);
        mWinRemoteControl.setEnable(false);
        mWinNotification.setEnable(false);
        mWinDetAlSens_pH.setEnable(false);

        // Only the matching branch calls setCB_from_Activity. That call is repeated each time a
        // window becomes current, even when it was already current.
        if(currWinMenu == MENU_WORK) {
            mWinSP3Work.setVisibility(View.VISIBLE);
            mWinSP3Work.setCB_from_Activity();
            mWinSP3Work.setEnable(true);
        } else if(currWinMenu == MENU_ESC) {
            mWinSP3ESC.setVisibility(View.VISIBLE);
            mWinSP3ESC.setCB_from_Activity();
            mWinSP3ESC.setEnable(true);
        } else if(currWinMenu == MENU_ADJ) {
            mWinSP3Setting.setVisibility(View.VISIBLE);
            mWinSP3Setting.setCB_from_Activity();
            mWinSP3Setting.setEnable(true);
        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP3Service.setVisibility(View.VISIBLE);
            mWinSP3Service.setCB_from_Activity();
            mWinSP3Service.setEnable(true);
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP3FiltDoliv.setVisibility(View.VISIBLE);
            mWinSP3FiltDoliv.setCB_from_Activity();
            mWinSP3FiltDoliv.setEnable(true);
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP3StatLog.setVisibility(View.VISIBLE);
            mWinSP3StatLog.setCB_from_Activity();
            mWinSP3StatLog.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP3Stat24Param_pH.setVisibility(View.VISIBLE);
            mWinSP3Stat24Param_pH.setCB_from_Activity();
            mWinSP3Stat24Param_pH.setEnable(true);
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP3Stat24Param_T.setVisibility(View.VISIBLE);
            mWinSP3Stat24Param_T.setCB_from_Activity();
            mWinSP3Stat24Param_T.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP3StatParam_pH.setVisibility(View.VISIBLE);
            mWinSP3StatParam_pH.setCB_from_Activity();
            mWinSP3StatParam_pH.setEnable(true);
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP3StatParam_T.setVisibility(View.VISIBLE);
            mWinSP3StatParam_T.setCB_from_Activity();
            mWinSP3StatParam_T.setEnable(true);
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP3StatDosing_pH.setVisibility(View.VISIBLE);
            mWinSP3StatDosing_pH.setCB_from_Activity();
            mWinSP3StatDosing_pH.setEnable(true);
        } else if (currWinMenu == MENU_CALIBR) {
            mWinSP3Calibr.setVisibility(View.VISIBLE);
            mWinSP3Calibr.setCB_from_Activity();
            mWinSP3Calibr.setEnable(true);
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP3BandSet.setVisibility(View.VISIBLE);
            mWinSP3BandSet.setCB_from_Activity();
            mWinSP3BandSet.setEnable(true);
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP3VolumeDosing.setVisibility(View.VISIBLE);
            mWinSP3VolumeDosing.setCB_from_Activity();
            mWinSP3VolumeDosing.setEnable(true);
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP3DosingMode.setVisibility(View.VISIBLE);
            mWinSP3DosingMode.setCB_from_Activity();
            mWinSP3DosingMode.setEnable(true);
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP3ForseMode.setVisibility(View.VISIBLE);
            mWinSP3ForseMode.setCB_from_Activity();
            mWinSP3ForseMode.setEnable(true);
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP3PumpType.setVisibility(View.VISIBLE);
            mWinSP3PumpType.setCB_from_Activity();
            mWinSP3PumpType.setEnable(true);
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP3SetPassAdj.setVisibility(View.VISIBLE);
            mWinSP3SetPassAdj.setCB_from_Activity();
            mWinSP3SetPassAdj.setEnable(true);
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP3SetPassService.setVisibility(View.VISIBLE);
            mWinSP3SetPassService.setCB_from_Activity();
            mWinSP3SetPassService.setEnable(true);
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP3LogAlarm.setVisibility(View.VISIBLE);
            mWinSP3LogAlarm.setCB_from_Activity();
            mWinSP3LogAlarm.setEnable(true);
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP3SetPerifery.setVisibility(View.VISIBLE);
            mWinSP3SetPerifery.setCB_from_Activity();
            mWinSP3SetPerifery.setEnable(true);
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP3SetPeriferyIn.setVisibility(View.VISIBLE);
            mWinSP3SetPeriferyIn.setCB_from_Activity();
            mWinSP3SetPeriferyIn.setEnable(true);
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP3SetPeriferyOut.setVisibility(View.VISIBLE);
            mWinSP3SetPeriferyOut.setCB_from_Activity();
            mWinSP3SetPeriferyOut.setEnable(true);
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.setVisibility(View.VISIBLE);
            mWinWashCycle.setCB_from_Activity();
            mWinWashCycle.setEnable(true);
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSP3WashingDuration.setVisibility(View.VISIBLE);
            mWinSP3WashingDuration.setCB_from_Activity();
            mWinSP3WashingDuration.setEnable(true);
        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP3IonSet.setVisibility(View.VISIBLE);
            mWinSP3IonSet.setCB_from_Activity();
            mWinSP3IonSet.setEnable(true);
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP3ViewParam.setVisibility(View.VISIBLE);
            mWinSP3ViewParam.setCB_from_Activity();
            mWinSP3ViewParam.setEnable(true);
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
     * Replaces the system back behaviour entirely: super is never called, so back never finishes
     * the activity directly. btnBackPress decides where to go, and only the ESC root leaves, by
     * starting ActivityMainWin. The date recording and the swallowed exceptions match the
     * on-screen back button.
     */
    @Override
    public void onBackPressed() {
        try {
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);

            btnBackPress();
        } catch (Exception ex){

        }
    }

    /**
     * Runs on the main thread through handler_message. State 0 sets an animated background and
     * starts it, and states 1 and 2 set static images; any other value leaves the icon as it is.
     * synchronized locks this activity instance for the duration of the call.
     */
    private synchronized void IconConnectStateDisp(int state) {
        if(state == 0) {
            ImageView IV_SP3Work_StateConnect = findViewById(R.id.IV_SP3Work_StateConnect);
            IV_SP3Work_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            // The background set just above is read back and cast to AnimationDrawable. The cast
            // requires that drawable resource to inflate as an animation drawable; otherwise it
            // throws ClassCastException.
            mAnimation = (AnimationDrawable)IV_SP3Work_StateConnect.getBackground();
            mAnimation.start();
        } else if(state == 1) {
            ImageView IV_SP3Work_StateConnect = findViewById(R.id.IV_SP3Work_StateConnect);
            IV_SP3Work_StateConnect.setBackgroundResource(R.drawable.connecting);
        } else if (state == 2) {
            ImageView IV_SP3Work_StateConnect = findViewById(R.id.IV_SP3Work_StateConnect);
            IV_SP3Work_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }

    /**
     * Joins two bytes into an unsigned 16-bit value, high byte first. Masking each byte with 0xff
     * stops sign extension: bytes 0x12 and 0x34 give 0x1234 = 4660, and 0xFF, 0xFF give 65535
     * instead of a negative number. The char cast keeps the result within 0 to 65535.
     */
    private int ConvByteToInt(byte HByte, byte LByte) {
        return (char)((HByte&0xff)<<8 | (LByte&0xff));
    }

    /**
     * Formats a byte as decimal text and pads single digits with a leading zero: 7 gives 07, and
     * 12 gives 12.
     */
    private String ConvByteToStr(byte bb) {
        String tx;
        if(bb < 10) {
            tx = "0"+Integer.toString(bb);
        } else
            tx = Integer.toString(bb);
        return tx;
    }

    /**
     * Binds again whenever no connection is marked, then forwards m_onResume to the current window
     * only. The other windows get no resume call.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // bindService is asynchronous: the service reference and the callback registration arrive
        // later in onServiceConnected. So the window's m_onResume below can run while
        // mTCPClientService is still null.
        if(!mIsBounding)
            doBindService();

        if(currWinMenu == MENU_WORK) {
            mWinSP3Work.m_onResume();
        } else if(currWinMenu == MENU_ESC) {
            mWinSP3ESC.m_onResume();
        } else if(currWinMenu == MENU_ADJ) {
            mWinSP3Setting.m_onResume();
        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP3Service.m_onResume();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP3FiltDoliv.m_onResume();
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP3StatLog.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP3Stat24Param_pH.m_onResume();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP3Stat24Param_T.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP3StatParam_pH.m_onResume();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP3StatParam_T.m_onResume();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP3StatDosing_pH.m_onResume();
        }  else if (currWinMenu == MENU_CALIBR) {
            mWinSP3Calibr.m_onResume();
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP3BandSet.m_onResume();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP3VolumeDosing.m_onResume();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP3DosingMode.m_onResume();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP3ForseMode.m_onResume();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP3PumpType.m_onResume();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP3SetPassAdj.m_onResume();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP3SetPassService.m_onResume();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP3LogAlarm.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP3SetPerifery.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP3SetPeriferyIn.m_onResume();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP3SetPeriferyOut.m_onResume();
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.m_onResume();
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSP3WashingDuration.m_onResume();
        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP3IonSet.m_onResume();
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP3ViewParam.m_onResume();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onResume();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onResume();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.m_onResume();
        }
    }

    /**
     * Clears mIsBounding without unbinding, so the next onResume binds again. Only the current
     * window receives m_onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mIsBounding = false;
        if(currWinMenu == MENU_WORK) {
            mWinSP3Work.m_onPause();
        } else if(currWinMenu == MENU_ESC) {
            mWinSP3ESC.m_onPause();
        } else if(currWinMenu == MENU_ADJ) {
            mWinSP3Setting.m_onPause();
        } else if (currWinMenu == MENU_SERVICE) {
            mWinSP3Service.m_onPause();
        } else if (currWinMenu == MENU_FILT_DOLIV) {
            mWinSP3FiltDoliv.m_onPause();
        } else if (currWinMenu == MENU_STAT_LOG) {
            mWinSP3StatLog.m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_PH) {
            mWinSP3Stat24Param_pH .m_onPause();
        } else if (currWinMenu == MENU_STAT_24_PARAM_T) {
            mWinSP3Stat24Param_T.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_PH) {
            mWinSP3StatParam_pH.m_onPause();
        } else if (currWinMenu == MENU_STAT_PARAM_T) {
            mWinSP3StatParam_T.m_onPause();
        } else if (currWinMenu == MENU_STAT_DOSING_PH) {
            mWinSP3StatDosing_pH.m_onPause();
        }  else if (currWinMenu == MENU_CALIBR) {
            mWinSP3Calibr.m_onPause();
        } else if (currWinMenu == MENU_BAND_SET) {
            mWinSP3BandSet.m_onPause();
        } else if (currWinMenu == MENU_VOLUME_DOSING) {
            mWinSP3VolumeDosing.m_onPause();
        } else if (currWinMenu == MENU_DOSING_MODE) {
            mWinSP3DosingMode.m_onPause();
        } else if (currWinMenu == MENU_FORSE_MODE) {
            mWinSP3ForseMode.m_onPause();
        } else if (currWinMenu == MENU_SET_DOS_PUMP_TYPE) {
            mWinSP3PumpType.m_onPause();
        } else if (currWinMenu == MENU_SET_PASS_ADJ) {
            mWinSP3SetPassAdj.m_onPause();
        } else if (currWinMenu == MENU_SET_PASS_SERVICE) {
            mWinSP3SetPassService.m_onPause();
        } else if (currWinMenu == MENU_ALARMS_LOG) {
            mWinSP3LogAlarm.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY) {
            mWinSP3SetPerifery.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY_IN) {
            mWinSP3SetPeriferyIn.m_onPause();
        } else if (currWinMenu == MENU_SET_PERIFERY_OUT) {
            mWinSP3SetPeriferyOut.m_onPause();
        } else if (currWinMenu == MENU_WASH_CYCLE) {
            mWinWashCycle.m_onPause();
        } else if (currWinMenu == MENU_WASHING_DURATION) {
            mWinSP3WashingDuration.m_onPause();
        } else if (currWinMenu == MENU_ION_SET) {
            mWinSP3IonSet.m_onPause();
        } else if (currWinMenu == MENU_VIEW_PARAM) {
            mWinSP3ViewParam.m_onPause();
        } else if (currWinMenu == MENU_REMOTE_CONTROL) {
            mWinRemoteControl.m_onPause();
        } else if (currWinMenu == MENU_NOTIFICATION) {
            mWinNotification.m_onPause();
        } else if (currWinMenu == MENU_DET_AL_SENS_PH) {
            mWinDetAlSens_pH.m_onPause();
        }
    }

    /**
     * Unlike pause and resume, stop is forwarded to all thirty windows, whichever one is current.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mWinSP3Work.m_onStop();
        mWinSP3ESC.m_onStop();
        mWinSP3Setting.m_onStop();
        mWinSP3Service.m_onStop();
        mWinSP3FiltDoliv.m_onStop();
        mWinSP3StatLog.m_onStop();
        mWinSP3Stat24Param_pH.m_onStop();
        mWinSP3Stat24Param_T.m_onStop();
        mWinSP3StatParam_pH.m_onStop();
        mWinSP3StatParam_T.m_onStop();
        mWinSP3StatDosing_pH.m_onStop();
        mWinSP3Calibr.m_onStop();
        mWinSP3BandSet.m_onStop();
        mWinSP3VolumeDosing.m_onStop();
        mWinSP3DosingMode.m_onStop();
        mWinSP3ForseMode.m_onStop();
        mWinSP3PumpType.m_onStop();
        mWinSP3SetPassAdj.m_onStop();
        mWinSP3SetPassService.m_onStop();
        mWinSP3LogAlarm.m_onStop();
        mWinSP3SetPerifery.m_onStop();
        mWinSP3SetPeriferyIn.m_onStop();
        mWinSP3SetPeriferyOut.m_onStop();
        mWinWashCycle.m_onStop();
        mWinSP3WashingDuration.m_onStop();
        mWinSP3IonSet.m_onStop();
        mWinSP3ViewParam.m_onStop();
        mWinRemoteControl.m_onStop();
        mWinNotification.m_onStop();
        mWinDetAlSens_pH.m_onStop();
    }

    /**
     * Unbinds, which closes the TCP client if the service is still referenced, then cancels the
     * Timer, then calls m_onDestroy on every window. doUnbindService checks mIsBound, so if the
     * ESC back path already unbound, no second unbindService, which would throw, is attempted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindService();
        // Timer.cancel stops further scheduled runs of UpdateTimeTask and discards the timer's
        // queued tasks.
        timer.cancel();
        mWinSP3Work.m_onDestroy();
        mWinSP3ESC.m_onDestroy();
        mWinSP3Setting.m_onDestroy();
        mWinSP3Service.m_onDestroy();
        mWinSP3FiltDoliv.m_onDestroy();
        mWinSP3StatLog.m_onDestroy();
        mWinSP3Stat24Param_pH.m_onDestroy();
        mWinSP3Stat24Param_T.m_onDestroy();
        mWinSP3StatParam_pH.m_onDestroy();
        mWinSP3StatParam_T.m_onDestroy();
        mWinSP3StatDosing_pH.m_onDestroy();
        mWinSP3Calibr.m_onDestroy();
        mWinSP3BandSet.m_onDestroy();
        mWinSP3VolumeDosing.m_onDestroy();
        mWinSP3DosingMode.m_onDestroy();
        mWinSP3ForseMode.m_onDestroy();
        mWinSP3PumpType.m_onDestroy();
        mWinSP3SetPassAdj.m_onDestroy();
        mWinSP3SetPassService.m_onDestroy();
        mWinSP3LogAlarm.m_onDestroy();
        mWinSP3SetPerifery.m_onDestroy();
        mWinSP3SetPeriferyIn.m_onDestroy();
        mWinSP3SetPeriferyOut.m_onDestroy();
        mWinWashCycle.m_onDestroy();
        mWinSP3WashingDuration.m_onDestroy();
        mWinSP3IonSet.m_onDestroy();
        mWinSP3ViewParam.m_onDestroy();
        mWinRemoteControl.m_onDestroy();
        mWinNotification.m_onDestroy();
        mWinDetAlSens_pH.m_onDestroy();
    }

    /** Class Timer */
    private void TimerTick() {
        // Called about ten times a second through handler_tim. Shows the window list only when a
        // service is bound and reports isConnected. With no service or no connection it changes
        // nothing, and it never hides the list.
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                LL_SP3_List.setVisibility(View.VISIBLE);

            }
        }
    }
    /**
     * Runs on the Timer's thread, so it only posts a message; the view work happens in TimerTick
     * on the main thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // The message carries what = 0; handler_tim ignores the value and always calls
            // TimerTick.
            handler_tim.sendEmptyMessage(0);
        }
    }

    /** SLAVE TCP */
    void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not already running. The ServiceConnection
        // callbacks follow later on the main thread.
        bindService(new Intent(this, TCPClientService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE );
        // Set right after the request, before onServiceConnected runs, so doUnbindService unbinds
        // even if the connection has not arrived yet.
        mIsBound = true;
    }

    void doUnbindService() {
        // Skips everything when already unbound. unbindService on a connection that is not
        // registered throws IllegalArgumentException.
        if (mIsBound) {
            // Detach our existing connection.
            if(mTCPClientService != null)
                mTCPClientService.CloseTCPClient();
            // The TCP client is closed before unbinding. A normal unbind does not trigger
            // onServiceDisconnected, so mTCPClientService keeps its old value afterwards.
            unbindService(mServiceConnection);
            // Cleared so that a later call, such as onDestroy after the ESC back path, does
            // nothing.
            mIsBound = false;
        }
    }

}
