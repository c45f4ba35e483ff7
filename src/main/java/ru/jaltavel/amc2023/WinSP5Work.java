/*
 * Displays a list of live readings, setpoints and alarm rows for the current device, fed by
 * fixed-length frames from a TCP client service. initComponent builds the rows and starts a 100 ms
 * timer whose tick shows the list only while the service reports a station connection and the
 * window is enabled. m_SendMainFrame queues a read request; replies come back through
 * m_SendToParse, are checked by length and CRC, decoded into GlobalParam.param entries and
 * alarm-row visibility, and RefreshStateParam then redraws every field from its parameter state.
 * Edits made on the buttons reach BtnParamStringCallback, which queues a write, marks that
 * parameter as awaiting an answer and sets the service's delay flag so the next reply does not
 * clear the spinner at once. setTCPClientService, SetInterfaceCB and setCB_from_Activity must be
 * called before traffic or button presses, and m_onDestroy stops the timer.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinSP5Work extends RelativeLayout {
        public final String TAG = "WinSP5Work";

        private LinearLayout LL_Win_List;
        /**
         * Length of a full data reply; ParsingAnswerServer decodes values only from frames of
         * exactly this size, and SendReqAllParam passes the same figure when queuing the read
         * request.
         */
        private static final int LEN_WAIT_READ = 64;

        private final static int NEG_EIGHT = -8;
        private final static int NEG_FIVE = -5;
        private static int disinf_mode = 0;
        /**
         * Set from bit 0x01 of the first status byte in each data reply; while it is nonzero the
         * pH value and pH setpoint fields show the without_sensor text instead of numbers.
         */
        private int pH_sensor = 0;
        private int Cl_sensor = 0;
        private int Rx_sensor = 0;
        private int check_pos;
        private ArrayList<CheckBox> check_box_list = new ArrayList<>();

        private BtnParamString btnParStr_al_sens_pH;
        private BtnParamString btnParStr_alarm_ext;
        private BtnParamString btnParStr_alarm_potok;
        private BtnParamString btnParStr_alarm_filter;
        private BtnParamString btnParStr_alarm_kran_blocked;
        private BtnParamString btnParStr_alarm_level_pH;
        private BtnParamString btnParStr_alarm_grease_Cu;
        private BtnParamString btnParStr_alarm_grease_Ag;
        private BtnParamString btnParStr_T_main;
        private BtnParamString btnParStr_pH_main;
        private BtnParamString btnParStr_Cu_main;
        private BtnParamString btnParStr_Ag_main;
        private BtnParamString btnParStr_load_main;

        private TCPClientService mTCPClientService;
        private Context mContext;
        public boolean flIsEnabled;
        private StatusString mStatusString;

        private Timer timer;
        private Handler handler_tim;

        /**
         * Implemented by the host; cb_SetWin receives the id a button passes to callingBackGoto.
         */
        public interface InterfaceWin {
                void cb_SetWin(int i);
        }

        InterfaceWin callBackInterf;

        /**
         * Runs on the Timer's background thread, so it only posts an empty message; TimerTick then
         * runs in handleMessage on the thread that created handler_tim, where touching views is
         * allowed.
         */
        class UpdateTimeTask extends TimerTask {
                public void run() {
                        handler_tim.sendEmptyMessage(0);
                }
        }

        /**
         * mContext is stored before initComponent because the rows and the status string are built
         * from it.
         */
        public WinSP5Work(Context context) {
                super(context);

                mContext = context;
                initComponent();
        }

        /**
         * Inflates win_list into this layout, creates the status string and all rows, sets the
         * load bounds, starts the timer and draws the initial state; the callback object is
         * created here but takes effect only after setCB_from_Activity.
         */
        private void initComponent() {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                li.inflate(R.layout.win_list, this);

                flIsEnabled = false;

                // The status string lives in LL_Status, outside LL_Win_List, so it stays on screen
                // even while TimerTick hides the list.
                mStatusString = new StatusString(mContext, 3);
                LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
                LL_Status.addView(mStatusString);

                // The eight alarm rows use the INFO_ALARM kind; their visibility is driven by
                // status bits in each data reply.
                btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_alarm_kran_blocked = new BtnParamString(mContext, mContext.getString(R.string.AlarmKranIsBlocked), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_alarm_grease_Cu = new BtnParamString(mContext, mContext.getString(R.string.AlarmCuGrease), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_alarm_grease_Ag = new BtnParamString(mContext, mContext.getString(R.string.AlarmAgGrease), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                btnParStr_al_sens_pH =  new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
                // The numbers 1, 9 and 21 given to the editable rows match the ids that
                // BtnParamStringCallback.callingBack checks and the GlobalParam.param indices
                // written there.
                btnParStr_T_main = new BtnParamString(mContext, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T);
                btnParStr_pH_main =  new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);
                btnParStr_Cu_main =  new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_CU);
                btnParStr_Ag_main =  new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_AG);
                // The load row gets the GlobalParam.LoadPool text table, and PoolLoad_disp indexes
                // that same table with parameter 21's value.
                btnParStr_load_main =  new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPool);

                // Alarm rows start hidden and appear only when a data reply sets their bit.
                btnParStr_alarm_ext.setVisibility(GONE);
                btnParStr_alarm_potok.setVisibility(GONE);
                btnParStr_alarm_filter.setVisibility(GONE);
                btnParStr_alarm_kran_blocked.setVisibility(GONE);
                btnParStr_alarm_level_pH.setVisibility(GONE);
                btnParStr_alarm_grease_Cu.setVisibility(GONE);
                btnParStr_alarm_grease_Ag.setVisibility(GONE);
                btnParStr_al_sens_pH.setVisibility(GONE);

                // Rows are added in this order, so visible alarms always sit above the
                // temperature, pH, copper, silver and load rows.
                LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
                LL_Win_List.addView(btnParStr_alarm_ext);
                LL_Win_List.addView(btnParStr_alarm_potok);
                LL_Win_List.addView(btnParStr_alarm_filter);
                LL_Win_List.addView(btnParStr_alarm_kran_blocked);
                LL_Win_List.addView(btnParStr_alarm_level_pH);
                LL_Win_List.addView(btnParStr_alarm_grease_Cu);
                LL_Win_List.addView(btnParStr_alarm_grease_Ag);
                LL_Win_List.addView(btnParStr_al_sens_pH);
                LL_Win_List.addView(btnParStr_T_main);
                LL_Win_List.addView(btnParStr_pH_main);
                LL_Win_List.addView(btnParStr_Cu_main);
                LL_Win_List.addView(btnParStr_Ag_main);
                LL_Win_List.addView(btnParStr_load_main);
                // The list starts hidden; TimerTick shows it within 100 ms once the station is
                // connected and setEnable(true) has been called.
                LL_Win_List.setVisibility(GONE);

                // границы значения нагрузки бассейна
                GlobalParam.param[21].SetValMin(0);
                // Parameter 21 is an index into LoadPool, so its bounds are tied to that table's
                // size, e.g. a four-entry table gives a range of 0 to 4.
                GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length);


                // Created with the no-argument constructor, so messages are handled on the looper
                // of the thread that runs initComponent.
                handler_tim = new Handler() {
                        public void handleMessage(Message msg) {
                                TimerTick();
                        }
                };

                // First tick fires immediately, then every 100 ms until m_onDestroy cancels the
                // timer.
                timer = new Timer();
                timer.schedule(new UpdateTimeTask(), 0, 100);

                // Draws each field from whatever state GlobalParam already holds, so a window
                // rebuilt while data is known shows values at once.
                RefreshStateParam();

                // Must exist before setCB_from_Activity, which hands this object to
                // BtnParamString.
                ParamStringCB = new BtnParamStringCallback();
        }

        /**
         * Registers this window's callback with BtnParamString through a call on the class itself,
         * so it should be called whenever this window becomes the active one.
         */
        public void setCB_from_Activity() {
                BtnParamString.BtnParamStringCBInit(ParamStringCB);
        }

        BtnParamStringCallback ParamStringCB;

        /**
         * Receives edits and navigation requests from the parameter buttons and turns edits into
         * device writes.
         */
        public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

                @Override
                public void callingBackGoto(int id) {
                        // callBackInterf is used without a null check, so SetInterfaceCB must have
                        // been called before any button asks to change window.
                        callBackInterf.cb_SetWin(id);
                }

                @Override
                public void callingBack(int id, int val) {
                        // The id is the GlobalParam.param index of the edited setpoint; any other
                        // id is ignored. Each branch queues the write first, then marks the
                        // parameter STATE_RCV so its field shows a spinner until a reply confirms
                        // it.
                        if (id == 1) { // температура
                                SendReqSaveParam(790, val); // записываем в ДИП
                                GlobalParam.param[1].SetState(CodeState.STATE_RCV); // параметр - требуется ответ со стороны МК
                                RefreshStateParam(); // обновляем отображение кнопок
                                T_val_disp(); // обновляем поле с температурой
                        } else if (id == 9) { // pH
                                SendReqSaveParam(20, val); // записываем в ДИП
                                GlobalParam.param[9].SetState(CodeState.STATE_RCV); // параметр - требуется ответ со стороны МК
                                RefreshStateParam(); // обновляем отображение кнопок
                                pH_val_disp(); // обновляем поле с pH
                        } else if (id == 21) { // нагрузка
                                SendReqSaveParam(3250, val); // записываем в ДИП
                                GlobalParam.param[21].SetState(CodeState.STATE_RCV); // параметр - требуется ответ со стороны МК
                                RefreshStateParam(); // обновляем отображение кнопок
                                PoolLoad_disp(); // обновляем поле с нагрузкой
                        }
                }

                @Override
                public void callingBackString(int id, String str) {
                }

                @Override
                public void callingBackCommand(int id, int cmd) {
                }

        }

        /**
         * Cancels each row's own timer; called from m_onStop. The window's 100 ms timer is left
         * running.
         */
        private void btnFinish() {
                btnParStr_alarm_ext.TimerCancel();
                btnParStr_alarm_potok.TimerCancel();
                btnParStr_alarm_filter.TimerCancel();
                btnParStr_alarm_kran_blocked.TimerCancel();
                btnParStr_alarm_level_pH.TimerCancel();
                btnParStr_alarm_grease_Cu.TimerCancel();
                btnParStr_alarm_grease_Ag.TimerCancel();
                btnParStr_al_sens_pH.TimerCancel();
                btnParStr_T_main.TimerCancel();
                btnParStr_pH_main.TimerCancel();
                btnParStr_Cu_main.TimerCancel();
                btnParStr_Ag_main.TimerCancel();
                btnParStr_load_main.TimerCancel();
        }

        /**
         * Follows the three-state pattern shared by all the _disp methods: STATE_YES shows the
         * value text and hides the spinner, STATE_RCV hides the text and spins the wait icon, and
         * any other state shows a dash placeholder with the spinner stopped.
         */
        private void T_val_disp() {
                // температура
                if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
                        btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
                        btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
                        btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
                        btnParStr_T_main.IV_wait_T_val.clearAnimation();
                } else if (GlobalParam.param[0].GetState() == CodeState.STATE_RCV) {
                        // The repeat count is set to INFINITE before starting, so the spinner
                        // keeps turning until a later call reaches a branch that clears it.
                        btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
                        btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);
                        btnParStr_T_main.TV_T_val.setVisibility(View.GONE);
                        btnParStr_T_main.IV_wait_T_val.setVisibility(View.VISIBLE);
                } else {
                        // Covers every state other than YES and RCV, for example after m_Finish
                        // marks all parameters STATE_NO.
                        btnParStr_T_main.TV_T_val.setText("--.-");
                        btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
                        btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
                        btnParStr_T_main.IV_wait_T_val.clearAnimation();
                }
        }

        /**
         * Same pattern as T_val_disp for the temperature setpoint, parameter 1, using the smaller
         * anim_small animation.
         */
        private void T_ust_disp() {
                // уставка температуры
                if (GlobalParam.param[1].GetState() == CodeState.STATE_YES) {
                        btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
                        btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
                        btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
                        btnParStr_T_main.IV_wait_T_ust.clearAnimation();
                } else if (GlobalParam.param[1].GetState() == CodeState.STATE_RCV) {
                        btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
                        btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);
                        btnParStr_T_main.TV_T_ust.setVisibility(View.GONE);
                        btnParStr_T_main.IV_wait_T_ust.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_T_main.TV_T_ust.setText("--.-");
                        btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
                        btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
                        btnParStr_T_main.IV_wait_T_ust.clearAnimation();
                }
        }

        /**
         * Shows the measured pH, parameter 8, only when its state is YES and its raw value is
         * below 1000. For example a raw value of 1000 in state YES skips both the first and the
         * RCV branch and shows the -.- placeholder.
         */
        private void pH_val_disp() {
                // рН
                if (GlobalParam.param[8].GetState() == CodeState.STATE_YES && GlobalParam.param[8].GetVal() < 1000) {
                        // With pH_sensor set, the field shows the without_sensor text instead of
                        // the number, even though the value itself is valid.
                        if (pH_sensor == 0) {
                                btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
                        } else {
                                btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
                        }
                        btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
                } else if (GlobalParam.param[8].GetState() == CodeState.STATE_RCV) {
                        btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
                        btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);
                        btnParStr_pH_main.TV_pH_val.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_pH_main.TV_pH_val.setText("-.-");
                        btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
                }
        }

        /**
         * Same as pH_val_disp for the pH setpoint, parameter 9, except that there is no upper
         * limit on the raw value.
         */
        private void pH_ust_disp() {
                // pH уставка
                if (GlobalParam.param[9].GetState() == CodeState.STATE_YES) {
                        if (pH_sensor == 0) {
                                btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
                        } else {
                                btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
                        }
                        btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
                } else if (GlobalParam.param[9].GetState() == CodeState.STATE_RCV) {
                        btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
                        btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);
                        btnParStr_pH_main.TV_pH_ust.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_pH_main.TV_pH_ust.setText("-.-");
                        btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
                }
        }

        /**
         * Shows parameter 10, whose value ParsingAnswerServer converts with
         * ConvMyFloatToDWordAccuracy before storing it.
         */
        private void pH_norm_disp() {
                // cпожыто
                if (GlobalParam.param[10].GetState() == CodeState.STATE_YES) {
                        btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
                        btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
                } else if (GlobalParam.param[10].GetState() == CodeState.STATE_RCV) {
                        btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
                        btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);
                        btnParStr_pH_main.TV_pH_norm.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_pH_main.TV_pH_norm.setText("---.-");
                        btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
                }
        }

        /**
         * Shows parameter 11, also converted with ConvMyFloatToDWordAccuracy during parsing.
         */
        private void pH_today_disp() {
                // cегодня
                if (GlobalParam.param[11].GetState() == CodeState.STATE_YES) {
                        btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
                        btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
                } else if (GlobalParam.param[11].GetState() == CodeState.STATE_RCV) {
                        btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
                        btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);
                        btnParStr_pH_main.TV_pH_today.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_pH_main.TV_pH_today.setText("---.-");
                        btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
                        btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
                        btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
                }
        }

        /**
         * Shows parameter 14 in the copper row, using the same three-state pattern.
         */
        private void Cu_norm_disp() {
                // cпожыто
                if (GlobalParam.param[14].GetState() == CodeState.STATE_YES) {
                        btnParStr_Cu_main.TV_Cu_norm.setText(GlobalParam.param[14].GetValStr());
                        btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.VISIBLE);
                        btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.GONE);
                        btnParStr_Cu_main.IV_wait_Cu_norm.clearAnimation();
                } else if (GlobalParam.param[14].GetState() == CodeState.STATE_RCV) {
                        btnParStr_Cu_main.anim_small.setRepeatCount(Animation.INFINITE);
                        btnParStr_Cu_main.IV_wait_Cu_norm.startAnimation(btnParStr_Cu_main.anim_small);
                        btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.GONE);
                        btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_Cu_main.TV_Cu_norm.setText("---.-");
                        btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.VISIBLE);
                        btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.GONE);
                        btnParStr_Cu_main.IV_wait_Cu_norm.clearAnimation();
                }
        }

        /**
         * Shows parameter 16 in the silver row, using the same three-state pattern.
         */
        private void Ag_norm_disp() {
                // cпожыто
                if (GlobalParam.param[16].GetState() == CodeState.STATE_YES) {
                        btnParStr_Ag_main.TV_Ag_norm.setText(GlobalParam.param[16].GetValStr());
                        btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.VISIBLE);
                        btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.GONE);
                        btnParStr_Ag_main.IV_wait_Ag_norm.clearAnimation();
                } else if (GlobalParam.param[16].GetState() == CodeState.STATE_RCV) {
                        btnParStr_Ag_main.anim_small.setRepeatCount(Animation.INFINITE);
                        btnParStr_Ag_main.IV_wait_Ag_norm.startAnimation(btnParStr_Ag_main.anim_small);
                        btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.GONE);
                        btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.VISIBLE);
                } else {
                        btnParStr_Ag_main.TV_Ag_norm.setText("---.-");
                        btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.VISIBLE);
                        btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.GONE);
                        btnParStr_Ag_main.IV_wait_Ag_norm.clearAnimation();
                }
        }

        /**
         * The pool load is shown as text from LoadPool, not as a number.
         */
        private void PoolLoad_disp() {
                // Нагрузка бассейна
                if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
                        // The stored value is used directly as the table index;
                        // ParsingAnswerServer keeps it between 0 and LoadPool.length - 1 by
                        // replacing out-of-range bytes with 0.
                        btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
                        btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
                        btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
                        btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
                } else if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
                        btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
                        btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);
                        btnParStr_load_main.TV_Load.setVisibility(View.GONE);
                        btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.VISIBLE);
                } else {
                        // Unlike the other fields, no placeholder is written here, so the row
                        // keeps whatever text it last showed.
                        btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
                        btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
                        btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
                }
        }

        /**
         * Redraws all nine fields from GlobalParam states. Each call is guarded so a field whose
         * row is not yet created is skipped.
         */
        private void RefreshStateParam() {
                // температура
                if (null != btnParStr_T_main) {
                        T_val_disp();
                }
                // уставка температуры
                if (null != btnParStr_T_main) {
                        T_ust_disp();
                }
                // рН
                if (null != btnParStr_pH_main) {
                        pH_val_disp();
                }
                // pH уставка
                if (null != btnParStr_pH_main) {
                        pH_ust_disp();
                }
                // cпожыто
                if (null != btnParStr_pH_main) {
                        pH_norm_disp();
                }
                // cегодня
                if (null != btnParStr_pH_main) {
                        pH_today_disp();
                }
                // cпожыто медь
                if (null != btnParStr_Cu_main) {
                        Cu_norm_disp();
                }
                // cпожыто серебро
                if (null != btnParStr_Ag_main) {
                        Ag_norm_disp();
                }
                // нагрузка бассейна
                if (null != btnParStr_load_main) {
                        PoolLoad_disp();
                }
        }

        /**
         * Validates a reply and, for a full data frame, decodes readings, setpoint limits, alarm
         * bits and the status line. Every frame that passes the checks confirms the request to the
         * service and then, unless a write is pending, marks all parameters YES and redraws.
         */
        private void ParsingAnswerServer(String mess, int len_wait) { // .................... ответ от сервера
                // Strings shorter than 8 characters are dropped before any conversion or indexing.
                if (mess.length() < 8) return;

                byte[] rx_mess = MyConvert.AsciiToByte(mess);

                // The CRC covers every byte except the last two. It is stored low byte first: for
                // a CRC of 0x1234 the frame must end with 0x34 followed by 0x12, otherwise the
                // frame is silently ignored.
                int crc = MyCRC.Crc16(rx_mess, rx_mess.length - 2);

                if (((byte) ((crc >> 8) & 0x0ff) != (rx_mess[rx_mess.length - 1])) ||
                    ((byte) ((crc >> 0) & 0x0ff) != (rx_mess[rx_mess.length - 2])))
                        return;

                // The frame must have exactly the length the caller expected. A write
                // acknowledgement of 8 bytes passes here, skips the data block below, and still
                // reaches the confirmation and refresh steps.
                if (len_wait != rx_mess.length) return;

                // Only a frame that passes both checks marks the station as reachable; TimerTick
                // reads this flag to decide whether the list is shown.
                if (mTCPClientService != null) {
                        mTCPClientService.SetClientIsConnectedToStation();
                }

                // Only a 64-byte reply carries data; all the byte offsets below assume that
                // length.
                if (LEN_WAIT_READ == rx_mess.length) { // ответ на запрос - данные


                        TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                        // Bytes 5, 4 and 3 are shown in that order, joined by colons.
                        TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));


                        // Bytes 10 to 15 and byte 61 hold bit flags; some select alarm rows here,
                        // and all seven go to StatusStringSP5.
                        byte field1 = rx_mess[10];
                        byte field2 = rx_mess[11];
                        byte field3 = rx_mess[12];
                        byte field4 = rx_mess[13];
                        byte field5 = rx_mess[14];
                        byte field6 = rx_mess[15];

                        byte field7 = rx_mess[61];

                        // pH
                        GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
                        // уставка pH
                        GlobalParam.param[9].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
                        // The setpoint limits come from the device in every data frame, so the
                        // range allowed when editing follows the device.
                        GlobalParam.param[9].SetValMin(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
                        GlobalParam.param[9].SetValMax(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]));
                        //Норма pH
                        GlobalParam.param[10].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47])));
                        //Сегодня pH
                        GlobalParam.param[11].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[58], rx_mess[59])));
                        //температура воды
                        GlobalParam.param[0].SetVal(MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53]));
                        //уставка температура воды
                        GlobalParam.param[1].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
                        // Temperature setpoint value, minimum and maximum are read from bytes
                        // 18-19, 24-25 and 26-27.
                        GlobalParam.param[1].SetValMin(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
                        GlobalParam.param[1].SetValMax(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));

                        //Норма медь
                        GlobalParam.param[14].SetVal(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49]));
                        //Норма серебро
                        GlobalParam.param[16].SetVal(MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51]));

                        // Byte 60 is a signed Java byte, so values of 0x80 and above are negative
                        // and fail the lower bound. For example, with a four-entry LoadPool a byte
                        // of 7 or 0xFF both store 0.
                        if ((rx_mess[60] <= (GlobalParam.LoadPool.length - 1)) && (rx_mess[60] >= 0)) {
                                GlobalParam.param[21].SetVal(rx_mess[60]);
                        } else {
                                GlobalParam.param[21].SetVal(0);
                        }


                        // Внешняя блокировка
                        if ((field3 & 0x01) != 0) {
                                // Each alarm row is set to VISIBLE or GONE on every data frame, so
                                // a row disappears as soon as the device clears its bit. For
                                // example a third status byte of 0x51 shows the external lock,
                                // filter and valve rows.
                                btnParStr_alarm_ext.setVisibility(VISIBLE);
                        } else {
                                btnParStr_alarm_ext.setVisibility(GONE);
                        }

                        // Сброс фильтра
                        if ((field3 & 0x10) != 0) {// сброс фильтра
                                btnParStr_alarm_filter.setVisibility(VISIBLE);
                        } else {
                                btnParStr_alarm_filter.setVisibility(GONE);
                        }
                        if ((field3 & 0x40) != 0) {// Не открывается кран фильтра
                                btnParStr_alarm_kran_blocked.setVisibility(VISIBLE);
                        } else {
                                btnParStr_alarm_kran_blocked.setVisibility(GONE);
                        }

                        // Bit 0x01 of the fourth status byte controls the pH level alarm row.
                        if ((field4 & 0x01) != 0) {// Закончилось кислота/щелочь
                                btnParStr_alarm_level_pH.setVisibility(VISIBLE);
                        } else {
                                btnParStr_alarm_level_pH.setVisibility(GONE);
                        }

                        // Bit 0x02 shows the copper grease row, bit 0x04 the silver one.
                        if ((field4 & 0x02) != 0) {// смазка
                                btnParStr_alarm_grease_Cu.setVisibility(VISIBLE);
                        } else {
                                btnParStr_alarm_grease_Cu.setVisibility(GONE);
                        }
                        if ((field4 & 0x04) != 0) {
                                btnParStr_alarm_grease_Ag.setVisibility(VISIBLE);
                        } else {
                                btnParStr_alarm_grease_Ag.setVisibility(GONE);
                        }

                        // This alarm is read from byte 61, not from the 10-15 block.
                        if ((field7 & 0x20) != 0) {// проверьте датчик pH
                                btnParStr_al_sens_pH.setVisibility(VISIBLE);
                        } else {
                                btnParStr_al_sens_pH.setVisibility(GONE);
                        }

                        // pH_sensor is updated before the refresh at the end of this method, so
                        // the pH fields switch text on the same frame.
                        if ((field1 & 0x01) != 0) {
                                pH_sensor = 0x01;
                        } else {
                                pH_sensor = 0x00;
                        }

                        // disinf_mode is passed as it stands alongside the seven status bytes.
                        StatusString.StatusStringSP5(mStatusString, field1, field2, field3, field4, field5, field6, field7, disinf_mode);
                }
                // mTCPClientService is used here without a null check, so it must be set before
                // any reply is parsed.
                mTCPClientService.setConfirm();
                // After a write, SendReqSaveParam sets the delay flag; the first reply then only
                // clears it, leaving the edited field spinning until the next reply marks
                // everything YES and redraws.
                if (!mTCPClientService.isFlDelayRefreshStatus()) {
                        GlobalParam.SetParamStateAllYes();
                        RefreshStateParam();
                } else {
                        mTCPClientService.setFlDelayRefreshStatus(false);
                }
        }

        /**
         * Builds the read request for the current device and queues it only while the service
         * reports a connection; if it is not connected the request is dropped, not saved for
         * later.
         */
        private void SendReqAllParam() {// ......................................................... запрос всех параметров от сервера....
                String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
                if (mTCPClientService != null) {
                        if (mTCPClientService.isConnected()) {
                                // Passes LEN_WAIT_READ, the same length ParsingAnswerServer treats
                                // as a data reply.
                                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
                        }
                }
        }

        /**
         * Queues a write of one value to the given address. The delay flag is set whenever a
         * service exists, even if it is not connected and nothing was queued.
         */
        private void SendReqSaveParam(int addr_elem, int data) {// .................... запросы на запись любого параметра на сервер
                String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
                if (mTCPClientService != null) {
                        if (mTCPClientService.isConnected()) {
                                // The 8 passed here matches the short acknowledgement that
                                // ParsingAnswerServer accepts without decoding data.
                                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
                        }
                        mTCPClientService.setFlDelayRefreshStatus(true);
                }
        }

        /**
         * Marks every parameter STATE_RCV so all fields show spinners until the first reply after
         * resuming, and resets the status string.
         */
        public void m_onResume() {
                if (mTCPClientService != null) {
                        mTCPClientService.ResendResume();
                }
                GlobalParam.SetParamStateAllRCV();
                RefreshStateParam();
                if (mStatusString != null) mStatusString.resetState();
        }

        /**
         * Pauses the service's resend queue; m_onResume resumes it.
         */
        public void m_onPause() {
                if (mTCPClientService != null) {
                        mTCPClientService.ResendPause();
                }
        }

        /**
         * Stops only the rows' timers; the window timer keeps running until m_onDestroy.
         */
        public void m_onStop() {
                btnFinish();
        }

        /**
         * Cancelling the timer stops new ticks, and removing queued messages drops any tick
         * already posted, so TimerTick does not run after this.
         */
        public void m_onDestroy() {
                timer.cancel();
                handler_tim.removeCallbacksAndMessages(null);
        }

        /**
         * Hides the list whenever the station is not connected or the window is disabled. If no
         * service is set yet, visibility is left unchanged.
         */
        private void TimerTick() {
                if (mTCPClientService != null) {
                        if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                                LL_Win_List.setVisibility(VISIBLE);
                        } else {
                                LL_Win_List.setVisibility(GONE);
                        }
                }
        }

//........................................................интерфейсные функции................................................
        public void m_SendToParse(String data, int len_wait) {
                // Entry point for replies; len_wait must be the length the caller expects for this
                // frame, either 64 or 8 in the requests built here.
                ParsingAnswerServer(data, len_wait);
        }

        /**
         * Marks all parameters STATE_NO; fields show placeholders on the next RefreshStateParam.
         */
        public void m_Finish() {
                GlobalParam.SetParamStateAllNo();
        }

        /**
         * Has no body, so calling it has no effect.
         */
        public void m_IsConn() {
        }

        /**
         * Queues one read request; repeated polling depends on the caller invoking this again.
         */
        public void m_SendMainFrame() {
                SendReqAllParam();
        }

        /**
         * Read by TimerTick, so the list's visibility follows within one 100 ms tick.
         */
        public void setEnable(boolean fl) {
                flIsEnabled = fl;
        }

        /**
         * Many methods skip their work while this is null, but ParsingAnswerServer does not, so it
         * must be set before replies arrive.
         */
        public void setTCPClientService(TCPClientService tcpClientService) {
                mTCPClientService = tcpClientService;
        }

        /**
         * Needed before any button triggers callingBackGoto.
         */
        public void SetInterfaceCB(InterfaceWin iCB) {
                callBackInterf = iCB;
        }
}
