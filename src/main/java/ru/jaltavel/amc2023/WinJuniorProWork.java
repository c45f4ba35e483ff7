/*
 * Shows the live working state of a remote station (pH, Cl, Rx, temperature, dosing norms, pool
 * load and alarm rows) as a list of cells filled from one fixed-length binary status reply. The
 * Activity requests data through m_SendMainFrame, passes each reply string to m_SendToParse, and
 * drives the m_on* lifecycle hooks. The parser checks the CRC and the length, writes readings and
 * limits into the shared GlobalParam.param table, and switches cell and alarm visibility from the
 * mode byte and bit fields. It then redraws every cell from GlobalParam, showing a value, a
 * spinning wait icon or dashes, depending on each parameter's CodeState. Edits made in a cell come
 * back through BtnParamStringCallback, which sends a save request, and a 100 ms timer shows the
 * list only while the station is reachable and the screen is enabled.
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
 * A self-inflating view, so the Activity only constructs it, injects the TCP service and callback,
 * and forwards lifecycle events and reply strings to it.
 */
public class WinJuniorProWork extends RelativeLayout {
    public final String TAG = "WinJuniorProWork";

    /**
     * Context from the constructor, used for string resources and for building every child cell.
     */
    private Context mContext;
    /**
     * Set later through setTCPClientService, so it is null until then; most uses check for null,
     * but the end of ParsingAnswerServer does not, so the service must be set before any reply is
     * parsed.
     */
    private TCPClientService mTCPClientService;
    /**
     * Status line built in initComponent and refreshed by StatusString.StatusStringJuniorPro from
     * the raw bit fields of each full reply.
     */
    private StatusString mStatusString;
    /**
     * Container for every cell; TimerTick toggles its visibility as a whole, so no cell shows
     * until the station is reachable.
     */
    private LinearLayout LL_Win_List;
    /**
     * Alarm rows, one per alarm bit in the status reply; they start hidden and are shown only
     * while their bit is set.
     */
    private BtnParamString btnParStr_alarm_ext, btnParStr_alarm_potok, btnParStr_alarm_level_pH,
            btnParStr_alarm_level_Cl, btnParStr_alarm_level_o2, btnParStr_alarm_level_Alg, btnParStr_alarm_level_Floc,
            btnParStr_al_sens_pH, btnParStr_al_sens_Cl, btnParStr_al_sens_Rx;
    /**
     * Value cells; their inner text views and wait icons are reached directly by the *_disp
     * methods, so they depend on BtnParamString exposing those fields for the matching cell type.
     */
    private BtnParamString btnParStr_T_main, btnParStr_pH_main, btnParStr_Cl_main, btnParStr_Rx_main, btnParStr_o2_main,
            btnParStr_Floc_main, btnParStr_Alg_main, btnParStr_load_main;

    private static final int m = -8;
    private static final int k = -5;
    // длина ответа на запрос всех параметров
    private static final int LEN_WAIT_READ = 70;
    /**
     * Mode byte from the last full reply (byte 67); it is static, so the value is shared by every
     * instance of this view.
     */
    private static int disinf_mode = 0;
    /**
     * Per-channel flags taken from bits 0, 2 and 4 of field1; when a flag is 1, the value and
     * setpoint texts show the without_sensor string instead of numbers.
     */
    private int pH_sensor = 0, Cl_sensor = 0, Rx_sensor = 0;
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();
    private int check_pos;

    /**
     * Bound to the thread that runs initComponent, so ticks posted from the Timer thread are
     * handled there, where views may be touched.
     */
    private Handler handler_tim;
    /**
     * Background timer whose only job is to post ticks to handler_tim; m_onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Set by setEnable; TimerTick shows the list only when this is true and the station is
     * reachable.
     */
    public boolean flIsEnabled;

    InterfaceWin callBackInterf;   //  переменная CallBack

    BtnParamStringCallback ParamStringCB;    //  класс CallBack

    private void initComponent() {
        // The layout is inflated into this view itself, and that must happen before any
        // findViewById call below, which would otherwise return null.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
        // строка состояния
        mStatusString = new StatusString(mContext, 7);
        LinearLayout LL_Status;
        // LL_Status comes from the inflated win_list layout, and the status line is the only child
        // added to it here.
        LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);
        // реализация всех ячеек
        btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        // Every alarm row uses the INFO_ALARM cell type, and the value cells below use their own
        // types, which decide which inner views each cell exposes.
        btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Cl = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Cl), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_o2 = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_o2), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Alg = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Alg), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Floc = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Floc), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Cl = new BtnParamString(mContext, "Проверьте датчик Cl", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Rx = new BtnParamString(mContext, "Проверьте датчик Rx", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_T_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_T_SHORT);
        // The integer passed here is the GlobalParam index of the editable value (9 for pH, 3 for
        // Cl, 7 for Rx, 21 for load), and it comes back as the id in callingBack.
        btnParStr_pH_main = new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);
        btnParStr_Cl_main = new BtnParamString(mContext, 3, "Cl", BtnParamString.BTN_PARAM_EDIT_WORK_CL);
        btnParStr_Rx_main = new BtnParamString(mContext, 7, "Rx", BtnParamString.BTN_PARAM_EDIT_WORK_RX);
        btnParStr_o2_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_O2);
        btnParStr_Floc_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_FLOC);
        btnParStr_Alg_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_ALG);
        // The load cell also gets the LoadPoolShort label table, whose entries PoolLoad_disp picks
        // by the stored index.
        btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD,
                GlobalParam.LoadPoolShort);
        //прячем все ячейки, что бы не было видно
        btnParStr_alarm_ext.setVisibility(GONE);
        // Alarm rows start hidden, and each full reply re-decides each row from its bit, so a
        // cleared bit hides the row again.
        btnParStr_alarm_potok.setVisibility(GONE);
        btnParStr_alarm_level_pH.setVisibility(GONE);
        btnParStr_alarm_level_Cl.setVisibility(GONE);
        btnParStr_alarm_level_o2.setVisibility(GONE);
        btnParStr_alarm_level_Alg.setVisibility(GONE);
        btnParStr_alarm_level_Floc.setVisibility(GONE);
        btnParStr_al_sens_pH.setVisibility(GONE);
        btnParStr_al_sens_Cl.setVisibility(GONE);
        btnParStr_al_sens_Rx.setVisibility(GONE);
        //добавляем ячейки в Win_List
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // Order of addView is the on-screen order, which puts the alarm rows first and the value
        // cells after them.
        LL_Win_List.addView(btnParStr_alarm_ext);
        LL_Win_List.addView(btnParStr_alarm_potok);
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
        // The whole list stays hidden until the first TimerTick that finds the service connected
        // and the view enabled.
        LL_Win_List.setVisibility(GONE);
        // кнопка нагрузки бассейна
        GlobalParam.param[21].SetValMin(0);
        // The load parameter's bounds follow the size of the LoadPoolShort label table instead of
        // values read from the station.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPoolShort.length);
        //-------------------------
        handler_tim = new Handler() {
            // Each tick is handled on the handler's thread, so TimerTick can change view
            // visibility without crossing threads.
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // Starts at once and repeats every 100 ms; each run only posts message 0, and m_onDestroy
        // removes pending ones.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // First draw from whatever state GlobalParam already holds, before any reply has arrived.
        RefreshStateParam();
        // Created last, so setCB_from_Activity must not run before construction finishes, or it
        // would register a null callback.
        ParamStringCB = new BtnParamStringCallback();

    }


    // фрагмент класса
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only hands control to handler_tim and never touches
         * views itself.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    // Вызывается из Activity
    public void setCB_from_Activity() {
        // Registers this screen's callback through the static BtnParamStringCBInit, so edits made
        // in any cell are routed to this instance.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    // -------------------------------------------
    // фрагмент класса BtnParamStringCallback //
    // -------------------------------------------
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        /**
         * Maps a cell's parameter index to the station address used for saving: 9 goes to 20, 3 to
         * 40, 7 to 60, 21 to 3250, and any other id is ignored. For example, a pH setpoint edit
         * gives callingBack(9, v), which queues SetParam(addr 20, v).
         */
        @Override
        public void callingBack(int id, int val) {
            if (id == 9) {
                SendReqSaveParam(20, val);
                // Marking the parameter RCV makes its cell show the spinning icon until the next
                // full reply sets all states back to YES.
                GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                pH_val_disp();
            } else if (id == 3) {
                SendReqSaveParam(40, val);
                GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Cl_val_disp();
            } else if (id == 7) {
                SendReqSaveParam(60, val);
                GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Rx_val_disp();
            } else if (id == 21) {
                SendReqSaveParam(3250, val);
                GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            }

        }

        @Override
        public void callingBackString(int id, String st) {
        }

        @Override
        public void callingBackGoto(int id) {
            // Needs SetInterfaceCB to have been called first, because callBackInterf is otherwise
            // null.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
        }
    }

    // ----------------------------------
    private void btnFinish() {
        // Stops each cell's own timer; m_onStop calls this, while this view's 100 ms timer keeps
        // running until m_onDestroy.
        btnParStr_alarm_ext.TimerCancel();
        btnParStr_alarm_potok.TimerCancel();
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

    // -------------------------------------------
    // Температура воды Т
    private void T_val_disp() {
        // Every *_disp method follows one three-way pattern: state YES shows the formatted value,
        // RCV hides the text and spins the wait icon, and any other state shows a dash
        // placeholder. The animation is cleared in the first and last cases so that no spinner
        // keeps running under the text.
        if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
            btnParStr_T_main.TV_T_val.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();

        } else if (GlobalParam.param[0].GetState() == CodeState.STATE_RCV) {
            // INFINITE repeat makes the spinner run until a later call clears the animation.
            btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);
            btnParStr_T_main.TV_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(VISIBLE);
        } else {
            btnParStr_T_main.TV_T_val.setText("--.-");
            btnParStr_T_main.TV_T_val.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
    }

    // pH текущий
    private void pH_val_disp() {
        // Measured values need both state YES and a value under 1000. With state YES and 1200, the
        // RCV test also fails, so the cell falls through to the "-.-" placeholder.
        if (GlobalParam.param[8].GetState() == CodeState.STATE_YES &&
                GlobalParam.param[8].GetVal() < 1000) {
            //Нормальное состояние параметра
            if (pH_sensor == 0)
                btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
            else
                btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
            btnParStr_pH_main.TV_pH_val.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        } else if (GlobalParam.param[8].GetState() == CodeState.STATE_RCV) {
            btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);
            btnParStr_pH_main.TV_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_val.setText("-.-");
            btnParStr_pH_main.TV_pH_val.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
    }

    private void pH_ust_disp() {
        // Setpoints only need state YES, without the under-1000 limit that the measured value has,
        // but they still obey pH_sensor.
        if (GlobalParam.param[9].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            if (pH_sensor == 0)
                btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
            else
                btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
            btnParStr_pH_main.TV_pH_ust.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        } else if (GlobalParam.param[9].GetState() == CodeState.STATE_RCV) {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_ust.setText("-.-");
            btnParStr_pH_main.TV_pH_ust.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
    }

    private void pH_norm_disp() {
        // Norms and today's totals use anim_small instead of anim for their wait icons, and they
        // have no sensor check.
        if (GlobalParam.param[10].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
            btnParStr_pH_main.TV_pH_norm.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        } else if (GlobalParam.param[10].GetState() == CodeState.STATE_RCV) {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_norm.setText("---.-");
            btnParStr_pH_main.TV_pH_norm.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
    }

    private void pH_today_disp() {
        if (GlobalParam.param[11].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
            btnParStr_pH_main.TV_pH_today.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        } else if (GlobalParam.param[11].GetState() == CodeState.STATE_RCV) {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_today.setText("---.-");
            btnParStr_pH_main.TV_pH_today.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
    }

    private void Cl_val_disp() {
        // Same pattern as pH_val_disp, using param 2, the Cl_sensor flag and the "-.--"
        // placeholder.
        if (GlobalParam.param[2].GetState() == CodeState.STATE_YES &&
                GlobalParam.param[2].GetVal() < 1000) {
            //Нормальное состояние параметра
            if (Cl_sensor == 0)
                btnParStr_Cl_main.TV_Cl_val.setText(GlobalParam.param[2].GetValStr());
            else
                btnParStr_Cl_main.TV_Cl_val.setText(R.string.without_sensor);
            btnParStr_Cl_main.TV_Cl_val.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        } else if (GlobalParam.param[2].GetState() == CodeState.STATE_RCV) {
            btnParStr_Cl_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_val.startAnimation(btnParStr_Cl_main.anim);
            btnParStr_Cl_main.TV_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_val.setText("-.--");
            btnParStr_Cl_main.TV_Cl_val.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        }
    }

    private void Cl_ust_disp() {
        // Cl setpoint from param 3, which is also the index that callingBack uses for Cl saves.
        if (GlobalParam.param[3].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            if (Cl_sensor == 0)
                btnParStr_Cl_main.TV_Cl_ust.setText(GlobalParam.param[3].GetValStr());
            else
                btnParStr_Cl_main.TV_Cl_ust.setText(R.string.without_sensor);
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        } else if (GlobalParam.param[3].GetState() == CodeState.STATE_RCV) {
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_ust.startAnimation(btnParStr_Cl_main.anim_small);
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_ust.setText("-.--");
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        }
    }

    private void Cl_norm_disp() {
        if (GlobalParam.param[4].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_Cl_main.TV_Cl_norm.setText(GlobalParam.param[4].GetValStr());
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        } else if (GlobalParam.param[4].GetState() == CodeState.STATE_RCV) {
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_norm.startAnimation(btnParStr_Cl_main.anim_small);
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_norm.setText("---.-");
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        }
    }

    private void Cl_today_disp() {
        if (GlobalParam.param[5].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_Cl_main.TV_Cl_today.setText(GlobalParam.param[5].GetValStr());
            btnParStr_Cl_main.TV_Cl_today.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        } else if (GlobalParam.param[5].GetState() == CodeState.STATE_RCV) {
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_today.startAnimation(btnParStr_Cl_main.anim_small);
            btnParStr_Cl_main.TV_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_today.setText("---.-");
            btnParStr_Cl_main.TV_Cl_today.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        }
    }

    // Rx текущий
    private void Rx_val_disp() {
        // Rx readings use a three-dash placeholder with no decimal point, and param 6 must also be
        // below 1000 to be shown.
        if (GlobalParam.param[6].GetState() == CodeState.STATE_YES &&
                GlobalParam.param[6].GetVal() < 1000) {
            //Нормальное состояние параметра
            if (Rx_sensor == 0)
                btnParStr_Rx_main.TV_Rx_val.setText(GlobalParam.param[6].GetValStr());
            else
                btnParStr_Rx_main.TV_Rx_val.setText(R.string.without_sensor);
            btnParStr_Rx_main.TV_Rx_val.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        } else if (GlobalParam.param[6].GetState() == CodeState.STATE_RCV) {
            btnParStr_Rx_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_val.startAnimation(btnParStr_Rx_main.anim);
            btnParStr_Rx_main.TV_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_val.setText("---");
            btnParStr_Rx_main.TV_Rx_val.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        }
    }

    private void Rx_ust_disp() {
        if (GlobalParam.param[7].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            if (Rx_sensor == 0)
                btnParStr_Rx_main.TV_Rx_ust.setText(GlobalParam.param[7].GetValStr());
            else
                btnParStr_Rx_main.TV_Rx_ust.setText(R.string.without_sensor);
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        } else if (GlobalParam.param[7].GetState() == CodeState.STATE_RCV) {
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_ust.startAnimation(btnParStr_Rx_main.anim_small);
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_ust.setText("---");
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        }
    }

    private void Rx_norm_disp() {
        if (GlobalParam.param[4].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_Rx_main.TV_Rx_norm.setText(GlobalParam.param[4].GetValStr());
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        } else if (GlobalParam.param[4].GetState() == CodeState.STATE_RCV) {
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_norm.startAnimation(btnParStr_Rx_main.anim_small);
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_norm.setText("---.-");
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        }
    }

    private void Rx_today_disp() {
        if (GlobalParam.param[5].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_Rx_main.TV_Rx_today.setText(GlobalParam.param[5].GetValStr());
            btnParStr_Rx_main.TV_Rx_today.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        } else if (GlobalParam.param[5].GetState() == CodeState.STATE_RCV) {
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_today.startAnimation(btnParStr_Rx_main.anim_small);
            btnParStr_Rx_main.TV_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_today.setText("---.-");
            btnParStr_Rx_main.TV_Rx_today.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        }
    }

    private void o2_norm_disp() {
        // The o2, Floc and Alg cells show only a norm value, taken from params 18, 19 and 20.
        if (GlobalParam.param[18].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_o2_main.TV_o2_norm.setText(GlobalParam.param[18].GetValStr());
            btnParStr_o2_main.TV_o2_norm.setVisibility(VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        } else if (GlobalParam.param[18].GetState() == CodeState.STATE_RCV) {
            btnParStr_o2_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_o2_main.IV_wait_o2_norm.startAnimation(btnParStr_o2_main.anim_small);
            btnParStr_o2_main.TV_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_o2_main.TV_o2_norm.setText("---.-");
            btnParStr_o2_main.TV_o2_norm.setVisibility(VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        }
    }

    private void Floc_norm_disp() {
        if (GlobalParam.param[19].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_Floc_main.TV_Floc_norm.setText(GlobalParam.param[19].GetValStr());
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        } else if (GlobalParam.param[19].GetState() == CodeState.STATE_RCV) {
            btnParStr_Floc_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Floc_main.IV_wait_Floc_norm.startAnimation(btnParStr_Floc_main.anim_small);
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_Floc_main.TV_Floc_norm.setText("---.-");
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        }
    }

    private void Alg_norm_disp() {
        if (GlobalParam.param[20].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_Alg_main.TV_Alg_norm.setText(GlobalParam.param[20].GetValStr());
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        } else if (GlobalParam.param[20].GetState() == CodeState.STATE_RCV) {
            btnParStr_Alg_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Alg_main.IV_wait_Alg_norm.startAnimation(btnParStr_Alg_main.anim_small);
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_Alg_main.TV_Alg_norm.setText("---.-");
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        }
    }

    // Нагрузка на бассейн
    private void PoolLoad_disp() {
        // The stored value is used as an index into LoadPoolShort, and the parser keeps it inside
        // the table's bounds before it gets here.
        if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
            //Нормальное состояние параметра
            btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPoolShort[GlobalParam.param[21].GetVal()]);
            btnParStr_load_main.TV_Load.setVisibility(VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        } else if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
            btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);
            btnParStr_load_main.TV_Load.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(VISIBLE);
        } else {
            // In the fallback branch the text is only made visible again, so it keeps whatever
            // label it last showed.
            btnParStr_load_main.TV_Load.setVisibility(VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
    }

    /*========================================================================*/

    private void RefreshStateParam() {

        // Each guard skips a cell whose button is not yet built, and the order only decides which
        // cell is redrawn first.
        if (btnParStr_T_main != null) T_val_disp();

        if (btnParStr_pH_main != null) pH_val_disp();
        if (btnParStr_pH_main != null) pH_ust_disp();
        if (btnParStr_pH_main != null) pH_norm_disp();
        if (btnParStr_pH_main != null) pH_today_disp();

        if (btnParStr_Cl_main != null) Cl_val_disp();
        if (btnParStr_Cl_main != null) Cl_ust_disp();
        if (btnParStr_Cl_main != null) Cl_norm_disp();
        if (btnParStr_Cl_main != null) Cl_today_disp();

        if (btnParStr_Rx_main != null) Rx_val_disp();
        if (btnParStr_Rx_main != null) Rx_ust_disp();
        if (btnParStr_Rx_main != null) Rx_norm_disp();
        if (btnParStr_Rx_main != null) Rx_today_disp();

        if (btnParStr_o2_main != null) o2_norm_disp();
        if (btnParStr_Floc_main != null) Floc_norm_disp();
        if (btnParStr_Alg_main != null) Alg_norm_disp();

        if (btnParStr_load_main != null) PoolLoad_disp();
    }
    /*========================================================================*/

    private void ParsingAnswerServer(
            String mess,
            int len_wait)//обработка ответа сервера
    {                   //mess конвертируется в массив byte с помощью MyConvert.AsciiToByte
        // Strings under 8 characters are dropped before conversion, so that short noise never
        // reaches the CRC indexing below.
        if (mess.length() < 8)
            return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. For a 70-byte frame, bytes 0 to 67 are
        // summed, the low CRC byte must equal byte 68 and the high byte must equal byte 69.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        int crc_pos_L = (crc & 0xFF);
        int crc_pos_H = (crc >> 8) & 0xFF;
        // The values are cast to byte because Java bytes are signed, so 0xC3 must be compared as
        // -61 against the array element.
        if ((byte) crc_pos_H != rx_mess[mess_len - 1] ||
                (byte) crc_pos_L != rx_mess[mess_len - 2])
            return;
        // The CRC is checked before the length, and a frame that fails either check returns before
        // the station is marked as reached.
        if (len_wait != rx_mess.length)
            return;

        // Only a frame that passes both checks counts as contact with the station, which TimerTick
        // then uses to show the list.
        if (mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        // Only the 70-byte status reply carries data; shorter replies such as the 8-byte save
        // confirmation skip this block and go straight to the confirm and refresh step.
        if (LEN_WAIT_READ == rx_mess.length) {
            TextView TV_Time;
            TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined in that order with colons to form the time text.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])
                    + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4])
                    + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3]));

            // In the 70-byte layout, bytes 10 to 15 are status fields, 16 to 23 setpoints, 24 to
            // 39 min and max pairs, 40 to 45 readings, 46 to 55 norms, 56 and 57 temperature, 62
            // to 65 today's totals, 66 load and 67 mode.
            byte field1 = rx_mess[10];
            byte field2 = rx_mess[11];
            byte field3 = rx_mess[12];
            byte field4 = rx_mess[13];
            byte field5 = rx_mess[14];
            byte field6 = rx_mess[15];
            byte field7 = 0;

            //  чтение текущих параметров
            // измеренное значение pH

            GlobalParam.param[8].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
            // уставка pH
            GlobalParam.param[9].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
            // Setpoint bounds come from the station on each reply, so an edit dialog that reads
            // these params gets the station's current limits.
            GlobalParam.param[9].SetValMin(
                    MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
            GlobalParam.param[9].SetValMax(
                    MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));
            //потребление pH,норма pH, сегодня pH
            GlobalParam.param[10].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49])));
            // Norm and today values pass through ConvMyFloatToDWordAccuracy, while readings and
            // setpoints are stored as the plain 16-bit value of their byte pair.
            GlobalParam.param[11].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[64], rx_mess[65])));
            //значение Rx, уставка Rx
            GlobalParam.param[6].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]));
            GlobalParam.param[7].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
            GlobalParam.param[7].SetValMin(
                    MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29]));
            GlobalParam.param[7].SetValMax(
                    MyConvert.ConvByteToInt(rx_mess[30], rx_mess[31]));
            //значение Cl, уставка Cl, потребление Cl, норма, сегодня
            GlobalParam.param[2].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45]));
            GlobalParam.param[3].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
            GlobalParam.param[3].SetValMin(
                    MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33]));
            GlobalParam.param[3].SetValMax(
                    MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]));
            GlobalParam.param[4].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47])));
            GlobalParam.param[5].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[62], rx_mess[63])));
            // Параметры Т
            GlobalParam.param[0].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[56], rx_mess[57]));
            GlobalParam.param[1].SetVal(
                    MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]));
            GlobalParam.param[1].SetValMin(
                    MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]));
            GlobalParam.param[1].SetValMax(
                    MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39]));
            // параметры новых модулей
            // o2 норма
            GlobalParam.param[18].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51])));
            // флокулянт норма
            GlobalParam.param[19].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53])));
            // альгецид норма
            GlobalParam.param[20].SetVal(
                    MyConvert.ConvMyFloatToDWordAccuracy(
                            MyConvert.ConvByteToInt(rx_mess[54], rx_mess[55])));
            // The byte is signed, so the >= 0 test rejects bytes 0x80 to 0xFF. With a 4-entry
            // label table, values 0 to 3 are kept and 5 or -1 become 0.
            if (rx_mess[66] <= GlobalParam.LoadPoolShort.length - 1 && rx_mess[66] >= 0)
                GlobalParam.param[21].SetVal(rx_mess[66]);
            else GlobalParam.param[21].SetVal(0);

            // Modes 0 to 5 choose which of the pH, Cl, Rx and o2 cells are shown, with 0 and 1
            // alike and 4 and 5 alike, and any other value leaves visibility as it was.
            disinf_mode = rx_mess[67];

            // устанавливаем видимость кнопок
            if (disinf_mode == 0) {
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(VISIBLE);
                btnParStr_Rx_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(GONE);
            } else if (disinf_mode == 1) {
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(VISIBLE);
                btnParStr_Rx_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(GONE);
            } else if (disinf_mode == 2) {
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(VISIBLE);
                btnParStr_Rx_main.setVisibility(GONE);
                btnParStr_o2_main.setVisibility(GONE);
            } else if (disinf_mode == 3) {
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(GONE);
                btnParStr_Rx_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(GONE);
            } else if (disinf_mode == 4) {
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(VISIBLE);
                btnParStr_Cl_main.setVisibility(GONE);
                btnParStr_Rx_main.setVisibility(GONE);
            } else if (disinf_mode == 5) {
                btnParStr_pH_main.setVisibility(VISIBLE);
                btnParStr_o2_main.setVisibility(VISIBLE);

                btnParStr_Cl_main.setVisibility(GONE);
                btnParStr_Rx_main.setVisibility(GONE);
            }
            // все аварии, начинаем все и по порядку
            if ((field3 & 0x01) != 0) btnParStr_alarm_ext.setVisibility(VISIBLE); //  'Внешняя блокировка'
            else btnParStr_alarm_ext.setVisibility(GONE);

            // Field3 bit 0 drives the first alarm row and bit 6 drives the flow alarm row; each
            // row is set explicitly on every reply.
            if ((field3 & 0x40) != 0) btnParStr_alarm_potok.setVisibility(VISIBLE); //  'нет потока'
            else btnParStr_alarm_potok.setVisibility(GONE);

            // Field4 bits 0 to 5 are the level alarms, and for Cl either bit 1 or bit 2 shows the
            // same single row.
            if ((field4 & 0x01) != 0)
                btnParStr_alarm_level_pH.setVisibility(VISIBLE); //  'pH MIN/MAX'
            else btnParStr_alarm_level_pH.setVisibility(GONE);

            if ((field4 & 0x02) != 0 || (field4 & 0x04) != 0)
                btnParStr_alarm_level_Cl.setVisibility(VISIBLE); //  'Cl MIN/MAX'
            else btnParStr_alarm_level_Cl.setVisibility(GONE);

            if ((field4 & 0x08) != 0)
                btnParStr_alarm_level_o2.setVisibility(VISIBLE); //  'o2 MIN/MAX'
            else btnParStr_alarm_level_o2.setVisibility(GONE);

            if ((field4 & 0x10) != 0)
                btnParStr_alarm_level_Floc.setVisibility(VISIBLE); //  'Floc MIN/MAX'
            else btnParStr_alarm_level_Floc.setVisibility(GONE);

            if ((field4 & 0x20) != 0)
                btnParStr_alarm_level_Alg.setVisibility(VISIBLE); //  'Alg MIN/MAX'
            else btnParStr_alarm_level_Alg.setVisibility(GONE);

            // Field6 bits 5, 6 and 7 show the three sensor-check rows.
            if ((field6 & 0x20) != 0)
                btnParStr_al_sens_pH.setVisibility(VISIBLE); //  'sens pH'
            else btnParStr_al_sens_pH.setVisibility(GONE);

            if ((field6 & 0x40) != 0)
                btnParStr_al_sens_Cl.setVisibility(VISIBLE); //  'sens Cl'
            else btnParStr_al_sens_Cl.setVisibility(GONE);

            if ((field6 & 0x80) != 0)
                btnParStr_al_sens_Rx.setVisibility(VISIBLE); //  'sens Rx'
            else btnParStr_al_sens_Rx.setVisibility(GONE);

            // Field4 bits 6 and 7 show or hide the Floc and Alg value cells themselves rather than
            // an alarm row.
            if ((field4 & 0x40) != 0) btnParStr_Floc_main.setVisibility(VISIBLE); //  'Floc'
            else btnParStr_Floc_main.setVisibility(GONE);

            if ((field4 & 0x80) != 0) btnParStr_Alg_main.setVisibility(VISIBLE); //  'Alg'
            else btnParStr_Alg_main.setVisibility(GONE);

            // Example: field1 = 0x05 sets bits 0 and 2, so pH_sensor = 1, Cl_sensor = 1 and
            // Rx_sensor = 0.
            if ((field1 & (0x01 << 0)) != 0)   // pH
                pH_sensor = 1;
            else pH_sensor = 0;
            if ((field1 & (0x01 << 2)) != 0)    // Cl
                Cl_sensor = 1;
            else Cl_sensor = 0;
            if ((field1 & (0x01 << 4)) != 0)   // Rx
                Rx_sensor = 1;
            else Rx_sensor = 0;

            // Field7 is always 0 here; all seven fields and the mode go to StatusString, which
            // builds the status line text.
            StatusString.StatusStringJuniorPro(mStatusString, field1, field2, field3, field4, field5, field6, field7, disinf_mode);
        }
        // This runs for every valid frame, full or short, so a save confirmation is also
        // acknowledged to the service.
        mTCPClientService.setConfirm();
        // After a save, the delay flag is set, so the next valid reply only clears the flag, and
        // the reply after that marks everything YES and redraws. Without this, cells marked RCV by
        // a save would flip back before the station applied the change.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else mTCPClientService.setFlDelayRefreshStatus(false);  // иначе сбрасываем флаг задержки и все
    }

    /*========================================================================*/
    private void SendReqAllParam() {
        // Builds the request for all current parameters, and it is queued only while the service
        // reports a connection.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
        // The last argument is LEN_WAIT_READ, the same 70 that the parser needs to take the
        // full-status branch.
        if (mTCPClientService != null)
            if (mTCPClientService.isConnected())
                mTCPClientService
                        .ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }
    /*========================================================================*/

    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of one value to a station address, with 8 as the reply length, which lets
        // the short confirmation pass the parser's length check.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            // The delay flag is set even when not connected, so the next valid reply skips the
            // redraw that would mark all states YES.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /*========================================================================*/
    public void m_onResume()     //  выполняется при onResume старой Activity
    {
        // The service resumes its resend queue before the states are reset, and every cell then
        // spins until a full reply arrives.
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();
        // All states become RCV, so RefreshStateParam shows a wait icon in each cell instead of
        // stale values.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
        if (mStatusString != null)
            mStatusString.resetState();
    }

    public void m_onPause()       //  выполняется при onPause старой Activity
    {
        // Pauses the service's resend queue but leaves this view's timer and cells as they are.
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    public void m_onStop()         //  выполняется при onStop старой Activity
    {
        btnFinish();
    }

    public void m_onDestroy()      //  выполняется при onDestroy старой Activity
    {
        // Stops future ticks, and removeMessages drops any tick already posted, so TimerTick does
        // not run after destroy.
        timer.cancel();
        handler_tim.removeMessages(0);
    }

    private void TimerTick() {
        // When the service is null, visibility is not changed at all; otherwise the list is shown
        // only if both the contact flag and flIsEnabled are true.
        if (mTCPClientService != null)
            if (mTCPClientService.GetClientIsConnectedToStation() &&
                    flIsEnabled)
                LL_Win_List.setVisibility(VISIBLE);
            else LL_Win_List.setVisibility(GONE);
    }
    /*========================================================================*/

    public void m_SendToParse(String data, int len_wait)  //  из Activity в обработку
    {
        // Entry point for reply strings from the Activity; len_wait is the length the sender
        // expected, and a frame of any other length is dropped.
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish()          //  выполняется при выходе из старой Activity
    {
        // Marks every parameter as having no value, so cells show placeholders on any screen that
        // next reads GlobalParam.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame()   //  запрос всех параметров в Activity
    {
        // Sends the full-status request whose reply, passed back through m_SendToParse, fills the
        // whole screen.
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        // Takes effect on the next tick, within 100 ms.
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public WinJuniorProWork(Context context) {
        super(context);
        mContext = context;

        // initComponent needs mContext, so the field must be set before it is called.
        initComponent();
    }

    // ----------
    public interface InterfaceWin {                //  интерфейс для CallBack
        /**
         * Receives the id passed to callingBackGoto, letting the host switch to another window.
         */
        void cb_SetWin(int number);
    }

    public void SetInterfaceCB(InterfaceWin iCB) {   //  в CallBack записываю интерфейс
        // Must be set before any cell triggers callingBackGoto.
        callBackInterf = iCB;
    }
}
