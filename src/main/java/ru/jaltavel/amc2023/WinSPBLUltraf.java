/*
 * Shows six parameter rows, reads their values from a station over TCPClientService, and sends
 * edits back to it. A full read is queued through m_SendMainFrame. Replies arrive through
 * m_SendToParse and are checked for CRC and expected length. A valid full reply is unpacked into
 * the shared GlobalParam.param entries 168 to 172 and a wash-running flag, and the rows are then
 * redrawn. Edits made in the rows come back through BtnParamStringCallback, which queues a save
 * request and puts the edited entry into the waiting state. A 100 ms timer shows the list only
 * while the window is enabled and the station link is up; the host screen supplies the service and
 * callback and drives the m_on* lifecycle methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLUltraf extends RelativeLayout {

    /**
     * Length in bytes of the full-parameter reply. The fields used go up to index 36, and indices
     * 37 and 38 hold the CRC checked in ParsingAnswerServer. The same value is passed as the last
     * argument of the read request in SendReqAllParam.
     */
    private static final int LEN_WAIT_READ = 39;

    // ~UNIC~

    private static final int NEG_FIVE = -5;
    // Ультраф.обраб.:
    private BtnParamString btnParStrUltrafEn;
    private static final int NEG_EIGHT = -8;
    // Ультраф.пром.:
    private BtnParamString btnParStrUltrafWashEn;
    // Интерв.промыв.(сут):
    private BtnParamString btnParStrUltrafWashCycle;
    // Время промывки:
    private BtnParamString btnParStrUltrafWashTime;
    // Длит.промывки(мин):
    private BtnParamString btnParStrUltrafWashDur;
    // Активация пром.
    private BtnParamString btnParStrUltrafWashStart;

    public final String TAG = "WinSPBLUltraf";

    // служебные данные
    // отрисовываем кнопки, только когда связь с ПП есть, и текущее окно
    // актуально
    public boolean flIsEnabled;

    // Интерфейс обратного вызова
    InterfaceWin callBackInterf;

    // признак запущенной промывки (старший бит байта состояний)
    private boolean fl_is_wash_starting;

    /**
     * Container for the six rows, filled in initComponent. It starts hidden, and afterwards only
     * TimerTick changes its visibility.
     */
    private LinearLayout LL_Win_List;
    // ~END_UNIC~

    // таймер, для выполнения циклической задачи
    private Timer timer;
    // хендлер для потока вывода на экран, из таймера
    private Handler handler_tim;

    // колбэки для кнопок, для этого класса это собственные кнопки
    BtnParamStringCallback ParamStringCB;

    private TCPClientService mTCPClientService;
    private Context mContext;

    /**
     * mContext must be assigned before initComponent, because every BtnParamString constructor
     * there receives it. initComponent also calls RefreshStateParam, which reads
     * fl_is_wash_starting.
     */
    public WinSPBLUltraf(Context context) {
        super(context);
        fl_is_wash_starting = false;
        mContext = context;
        initComponent();
    }

    // создание кнопок параметров и запуск таймера отрисовки
    private void initComponent() {

        // вставляем наш внешний вид
        ((LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);

        // отрисовываем кнопки, только когда связь с ПП есть, и текущее окно актуально
        flIsEnabled = false;

        // ~UNIC~

        // инициализация кнопок:
        // создание, инициализация
        // задаем тип (с фикс. число зн. после запятой, стринговый,...)

        btnParStrUltrafEn =
                new BtnParamString(mContext,
                        168,
                        "Ультраф.обраб.:",
                        BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
                        GlobalParam.OnOffStr);

        btnParStrUltrafWashEn =
                new BtnParamString(mContext,
                        169,
                        "Ультраф.пром.:",
                        BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
                        GlobalParam.OnOffStr);

        btnParStrUltrafWashCycle =
                new BtnParamString(mContext, 170, "Интерв.промыв.(сут):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        btnParStrUltrafWashTime =
                new BtnParamString(mContext, 171, "Время промывки:", BtnParamString.BTN_PARAM_EDIT_WASH_CYCLE);

        btnParStrUltrafWashDur =
                new BtnParamString(mContext, 172, "Длит.промывки(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        // Row 173 is a command row. Its value column never comes from GlobalParam;
        // UltrafWashStart_disp draws it from fl_is_wash_starting instead.
        btnParStrUltrafWashStart =
                new BtnParamString(mContext, 173, "Активация пром.", BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS);

        // ~END_UNIC~

        // ~UNIC~ // добавляем все параметры в список
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // ~UNIC~
        LL_Win_List.addView(btnParStrUltrafEn);
        LL_Win_List.addView(btnParStrUltrafWashEn);

        LL_Win_List.addView(btnParStrUltrafWashCycle);
        LL_Win_List.addView(btnParStrUltrafWashTime);
        LL_Win_List.addView(btnParStrUltrafWashDur);
        LL_Win_List.addView(btnParStrUltrafWashStart);

        // The list stays hidden until TimerTick sees both a station connection and flIsEnabled
        // set.
        LL_Win_List.setVisibility(View.GONE);

        // обработчик для таймера отрисовки

        handler_tim =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The no-argument Handler binds to the looper of the thread that builds
                        // this view. TimerTick therefore runs on that thread rather than on the
                        // Timer thread, which is what allows it to change view visibility.
                        TimerTick();
                    }
                };

        timer = new Timer();

        // The task starts with no delay and repeats every 100 ms on the Timer's own thread. It
        // only posts a message, so all view work stays with handler_tim. The timer runs until
        // m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0L, 100L);

        // инициализация состояний параметров
        RefreshStateParam();

        // создание колбэков для наших кнопок
        ParamStringCB = new BtnParamStringCallback();
    }

    // связывание кнопок с колбэками этого окна, вызывается из главного экрана
    public void setCB_from_Activity() {

        // обязательно вызвать ParamStringCBInit, что бы связать кнопки и колбэки
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    // остановка таймеров кнопок
    private void btnFinish() {
        // Stops only the per-row timers. The window's own redraw timer keeps running until
        // m_onDestroy.
        btnParStrUltrafEn.TimerCancel();
        btnParStrUltrafWashEn.TimerCancel();
        btnParStrUltrafWashCycle.TimerCancel();
        btnParStrUltrafWashTime.TimerCancel();
        btnParStrUltrafWashDur.TimerCancel();
        btnParStrUltrafWashStart.TimerCancel();
    }

    // отрисовка значения параметра 168
    private void UltrafEn_disp() {

        // Each _disp method picks one of three looks from the entry's state. STATE_YES shows the
        // value text and removes the spinner. STATE_RCV hides the text and shows the spinner. Any
        // other state shows a placeholder text.
        if (GlobalParam.param[168].GetState() == CodeState.STATE_YES) {
            // GetVal must be a valid index into OnOffStr, because the raw value selects the label
            // directly.
            btnParStrUltrafEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[168].GetVal()]);
            btnParStrUltrafEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrUltrafEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrUltrafEn.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[168].GetState() == CodeState.STATE_RCV) {
                // The wait animation repeats until a later redraw in another state calls
                // clearAnimation.
                btnParStrUltrafEn.anim.setRepeatCount(Animation.INFINITE);
                btnParStrUltrafEn.getIVParamVal_wait().startAnimation(btnParStrUltrafEn.anim);
                btnParStrUltrafEn.getTVParamVal().setVisibility(GONE);
                btnParStrUltrafEn.getIVParamVal_wait().setVisibility(VISIBLE);
            } else { // PRM_STATE_NO
                // This placeholder tells the user the value is unknown, for example after m_Finish
                // has set every state to NO.
                btnParStrUltrafEn.getTVParamVal().setText("---");
                btnParStrUltrafEn.getTVParamVal().setVisibility(VISIBLE);
                btnParStrUltrafEn.getIVParamVal_wait().setVisibility(GONE);
                btnParStrUltrafEn.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    // отрисовка значения параметра 169
    private void UltrafWashEn_disp() {

        // Same three-state rendering as entry 168, and GetVal must again be a valid OnOffStr
        // index.
        if (GlobalParam.param[169].GetState() == CodeState.STATE_YES) {
            btnParStrUltrafWashEn.getTVParamVal()
                    .setText(GlobalParam.OnOffStr[GlobalParam.param[169].GetVal()]);
            btnParStrUltrafWashEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrUltrafWashEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrUltrafWashEn.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[169].GetState() == CodeState.STATE_RCV) {
                btnParStrUltrafWashEn.anim.setRepeatCount(Animation.INFINITE);
                btnParStrUltrafWashEn.getIVParamVal_wait().startAnimation(btnParStrUltrafWashEn.anim);
                btnParStrUltrafWashEn.getTVParamVal().setVisibility(GONE);
                btnParStrUltrafWashEn.getIVParamVal_wait().setVisibility(VISIBLE);
            } else { // PRM_STATE_NO
                btnParStrUltrafWashEn.getTVParamVal().setText("---");
                btnParStrUltrafWashEn.getTVParamVal().setVisibility(VISIBLE);
                btnParStrUltrafWashEn.getIVParamVal_wait().setVisibility(GONE);
                btnParStrUltrafWashEn.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    // отрисовка значения параметра 170
    private void UltrafWashCycle_disp() {

        // Numeric entries are shown as the text GetValStr returns, not through a label table.
        if (GlobalParam.param[170].GetState() == CodeState.STATE_YES) {
            btnParStrUltrafWashCycle
                    .getTVParamVal()
                    .setText(GlobalParam.param[170].GetValStr());
            btnParStrUltrafWashCycle.getTVParamVal().setVisibility(VISIBLE);
            btnParStrUltrafWashCycle.getIVParamVal_wait().setVisibility(GONE);
            btnParStrUltrafWashCycle.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[170].GetState() == CodeState.STATE_RCV) {
                btnParStrUltrafWashCycle.anim.setRepeatCount(Animation.INFINITE);
                btnParStrUltrafWashCycle.getIVParamVal_wait().startAnimation(btnParStrUltrafWashCycle.anim);
                btnParStrUltrafWashCycle.getTVParamVal().setVisibility(GONE);
                btnParStrUltrafWashCycle.getIVParamVal_wait().setVisibility(VISIBLE);
            } else { // PRM_STATE_NO
                btnParStrUltrafWashCycle.getTVParamVal().setText("---");
                btnParStrUltrafWashCycle.getTVParamVal().setVisibility(VISIBLE);
                btnParStrUltrafWashCycle.getIVParamVal_wait().setVisibility(GONE);
                btnParStrUltrafWashCycle.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    // отрисовка значения параметра 171
    private void UltrafWashTime_disp() {

        if (GlobalParam.param[171].GetState() == CodeState.STATE_YES) {
            btnParStrUltrafWashTime
                    .getTVParamVal()
                    .setText(GlobalParam.param[171].GetValStr());
            btnParStrUltrafWashTime.getTVParamVal().setVisibility(VISIBLE);
            btnParStrUltrafWashTime.getIVParamVal_wait().setVisibility(GONE);
            btnParStrUltrafWashTime.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[171].GetState() == CodeState.STATE_RCV) {
                btnParStrUltrafWashTime.anim.setRepeatCount(Animation.INFINITE);
                btnParStrUltrafWashTime.getIVParamVal_wait().startAnimation(btnParStrUltrafWashTime.anim);
                btnParStrUltrafWashTime.getTVParamVal().setVisibility(GONE);
                btnParStrUltrafWashTime.getIVParamVal_wait().setVisibility(VISIBLE);
            } else { // PRM_STATE_NO
                // This row uses a different placeholder from the other rows.
                btnParStrUltrafWashTime.getTVParamVal().setText("--.--");
                btnParStrUltrafWashTime.getTVParamVal().setVisibility(VISIBLE);
                btnParStrUltrafWashTime.getIVParamVal_wait().setVisibility(GONE);
                btnParStrUltrafWashTime.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    // отрисовка значения параметра 172
    private void UltrafWashDur_disp() {

        if (GlobalParam.param[172].GetState() == CodeState.STATE_YES) {
            btnParStrUltrafWashDur
                    .getTVParamVal()
                    .setText(GlobalParam.param[172].GetValStr());
            btnParStrUltrafWashDur.getTVParamVal().setVisibility(VISIBLE);
            btnParStrUltrafWashDur.getIVParamVal_wait().setVisibility(GONE);
            btnParStrUltrafWashDur.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[172].GetState() == CodeState.STATE_RCV) {
                btnParStrUltrafWashDur.anim.setRepeatCount(Animation.INFINITE);
                btnParStrUltrafWashDur.getIVParamVal_wait().startAnimation(btnParStrUltrafWashDur.anim);
                btnParStrUltrafWashDur.getTVParamVal().setVisibility(GONE);
                btnParStrUltrafWashDur.getIVParamVal_wait().setVisibility(VISIBLE);
            } else { // PRM_STATE_NO
                btnParStrUltrafWashDur.getTVParamVal().setText("---");
                btnParStrUltrafWashDur.getTVParamVal().setVisibility(VISIBLE);
                btnParStrUltrafWashDur.getIVParamVal_wait().setVisibility(GONE);
                btnParStrUltrafWashDur.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    // отрисовка признака запущенной промывки
    private void UltrafWashStart_disp() {

        // Depends only on bit 7 of the status byte from the last full reply, not on any
        // GlobalParam state. So the row never shows a spinner: it shows "R" while that bit is set
        // and a blank otherwise.
        if (fl_is_wash_starting) {
            btnParStrUltrafWashStart.getTVParamVal().setText("R");
        } else {
            btnParStrUltrafWashStart.getTVParamVal().setText(" ");
        }
        btnParStrUltrafWashStart.getTVParamVal().setVisibility(VISIBLE);
        btnParStrUltrafWashStart.getIVParamVal_wait().setVisibility(GONE);
        btnParStrUltrafWashStart.getIVParamVal_wait().clearAnimation();
    }

    // обновление отображения всех параметров окна
    private void RefreshStateParam() {
        // Redraws every row from the current GlobalParam states. It is called after each accepted
        // reply whose refresh is not deferred, on resume, at construction and after each edit.
        if (btnParStrUltrafEn != null) {
            UltrafEn_disp();
        }
        if (btnParStrUltrafWashEn != null) {
            UltrafWashEn_disp();
        }
        if (btnParStrUltrafWashCycle != null) {
            UltrafWashCycle_disp();
        }
        if (btnParStrUltrafWashTime != null) {
            UltrafWashTime_disp();
        }
        if (btnParStrUltrafWashDur != null) {
            UltrafWashDur_disp();
        }
        if (btnParStrUltrafWashStart != null) {
            UltrafWashStart_disp();
        }
    }

    /**
     * Checks and unpacks one reply from the station. len_wait is the reply length the caller
     * expected; a reply of any other length is dropped. Only a reply of LEN_WAIT_READ bytes
     * updates parameter values. A shorter valid reply, such as the 8-byte answer to a save, still
     * reaches the confirm and refresh steps below.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // The guard tests the character count of the string before conversion, so anything under 8
        // characters is dropped without being parsed.
        if (mess.length() < 8) return; // защита от пустой строки
        // строка - минимум 8 символов

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two. The low byte must sit at mess_len-2 and
        // the high byte at mess_len-1. For example, a computed CRC of 0x1234 requires
        // ...,0x34,0x12 at the end of the reply.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if ((byte) (crc >> 8 & 0xff) != rx_mess[mess_len - 1]
                || (byte) (crc & 0xff) != rx_mess[mess_len - 2]
                || len_wait != rx_mess.length) {
            // A rejected reply changes nothing: the connection flag, parameter values, confirm and
            // states are all left untouched.
            return;
        }

        // корректный ответ - связь со станцией есть
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
        // Only the full read reply carries values. Time fields sit at bytes 3 to 5, the status
        // byte at 15, the on/off bytes at 21 and 22, and two-byte fields from 23 to 36.
        if (LEN_WAIT_READ == rx_mess.length) {

            // 3 time_var
            byte byte_from_time_sec = rx_mess[3];
            byte byte_from_time_min = rx_mess[4];
            byte byte_from_time_hour = rx_mess[5];

            byte field1 = rx_mess[10];
            byte field2 = rx_mess[11];
            byte field3 = rx_mess[12];

            byte field4 = rx_mess[13];
            byte field5 = rx_mess[14];
            byte byte_from_states_flgs = rx_mess[15];

            byte field7 = rx_mess[16];
            byte field8 = rx_mess[17];
            byte field9 = rx_mess[18];
            byte field10 = rx_mess[19];

            // The bytes arrive as seconds, minutes, hours and are shown in reverse order as
            // hour:min:sec.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(
                    MyConvert.ConvByteToStr(byte_from_time_hour)
                            + ":"
                            + MyConvert.ConvByteToStr(byte_from_time_min)
                            + ":"
                            + MyConvert.ConvByteToStr(byte_from_time_sec));

            // байты 21, 22 - признаки вкл./выкл.
            GlobalParam.param[168]
                    .SetVal(
                            MyConvert.ConvByteToInt(
                                    (byte) 0,
                                    rx_mess[21]));
            // Each one-byte flag is paired with a zero first byte, so it goes through the same
            // two-byte converter as the 16-bit fields.
            GlobalParam.param[169]
                    .SetVal(
                            MyConvert.ConvByteToInt(
                                    (byte) 0,
                                    rx_mess[22]));

            // 16-битные значения: значение, минимум, максимум

            GlobalParam.param[170]
                    .SetVal(
                            MyConvert.ConvByteToInt(
                                    rx_mess[23],
                                    rx_mess[24]));
            // Only entries 170 and 172 get minimum and maximum values from the reply. Entry 171
            // gets its value alone.
            GlobalParam.param[170]
                    .SetValMin(
                            MyConvert.ConvByteToInt(
                                    rx_mess[25],
                                    rx_mess[26]));
            GlobalParam.param[170]
                    .SetValMax(
                            MyConvert.ConvByteToInt(
                                    rx_mess[27],
                                    rx_mess[28]));

            // Bytes 29 and 30 hold the only field for entry 171; no limits are sent for it.
            GlobalParam.param[171]
                    .SetVal(
                            MyConvert.ConvByteToInt(
                                    rx_mess[29],
                                    rx_mess[30]));

            GlobalParam.param[172]
                    .SetVal(
                            MyConvert.ConvByteToInt(
                                    rx_mess[31],
                                    rx_mess[32]));
            GlobalParam.param[172]
                    .SetValMin(
                            MyConvert.ConvByteToInt(
                                    rx_mess[33],
                                    rx_mess[34]));
            GlobalParam.param[172]
                    .SetValMax(
                            MyConvert.ConvByteToInt(
                                    rx_mess[35],
                                    rx_mess[36]));

            // Casting ~0x7F to byte gives -128, which widens to 0xFFFFFF80. A status byte with bit
            // 7 set, such as 0x85, is sign-extended and the AND is non-zero, so the flag becomes
            // true. A status byte such as 0x05 gives zero, so the flag becomes false. In effect
            // this tests bit 7 alone.
            if ((byte_from_states_flgs & (byte) ~0x7F) != 0) fl_is_wash_starting = true;
            else fl_is_wash_starting = false;
        }

        // Runs for every reply that passed the CRC and length checks, whether or not it carried
        // values.
        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets the delay flag. The first valid reply then only
        // clears the flag, so the edited entry keeps its STATE_RCV spinner. The next valid reply
        // marks every parameter STATE_YES and redraws the rows.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();

            // Параметры актуальны, соответственно и статус тоже актуален, перерисовываем
            RefreshStateParam();
        } // if - пропустили обновление
        else mTCPClientService.setFlDelayRefreshStatus(false);
    }

    // запрос всех отображаемых на форме параметров
    private void SendReqAllParam() {

        // Builds the read request for the current device with argument 35. The reply handled as a
        // full read is LEN_WAIT_READ bytes long.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 35);

        // Without a live connection nothing is queued, and the rows keep their current states.
        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(
                    mess,
                    3,
                    20,
                    5,
                    LEN_WAIT_READ);
        }
    }

    // запрос сохранения параметра на сервере
    private void SendReqSaveParam(int addr_elem, int data) {
        // The address chosen by the callback and the new value are packed into a set request,
        // whose reply is expected to be 8 bytes long.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(
                        mess,
                        5,
                        20,
                        5,
                        8);
            }
            // The delay flag is set whenever the service exists, even if nothing was queued
            // because the link was down.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume() {

        // The resend queue is resumed first. Then every parameter is put into STATE_RCV, so all
        // rows show spinners until the next accepted reply.
        if (mTCPClientService != null) mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        // Pauses resending in the service and leaves parameter states and the timer as they are.
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        // Only the row timers stop here; the list can still be redrawn.
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling the timer stops new ticks. Removing all handler messages drops ticks already
        // posted, so TimerTick cannot run after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    // обработчики таймера
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Message contents are ignored; any message received by handler_tim triggers
            // TimerTick.
            handler_tim.sendEmptyMessage(0);
        }
    }

    // вызывается по таймеру
    private void TimerTick() {
        // отображать параметры окна, если тек. окно то, которое нужно, и что соединение установлено
        if (mTCPClientService != null) {

            // The list is shown only when the station link flag and flIsEnabled are both true.
            // While mTCPClientService is null, visibility is left as it was.
            if (mTCPClientService.GetClientIsConnectedToStation()
                    && flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);
            else LL_Win_List.setVisibility(View.GONE);
        }
    }

    // блок функций - заглушек для взаимодействия с MainScreen

    // функция из MainScreen, через ссылку, передаем сюда строку и длину ожидаемого ответа
    public void m_SendToParse(String data, int len_wait) {
        // The caller passes the raw reply and the length it expects, which ParsingAnswerServer
        // compares with the decoded byte count.
        ParsingAnswerServer(data, len_wait);
    }

    // сброс состояний всех параметров
    public void m_Finish() {
        // Only marks the states as NO and does not redraw. The "---" placeholders appear at the
        // next RefreshStateParam.
        GlobalParam.SetParamStateAllNo();
    }

    // заглушка
    public void m_IsConn() {}

    // запрос основных параметров окна
    public void m_SendMainFrame() {
        // Queues the full read only when the service is set and connected.
        SendReqAllParam();
    }

    // разрешаем рисовать данный экран
    public void setEnable(boolean fl) {
        // Read by TimerTick on its next tick, so the list appears or hides within about 100 ms.
        flIsEnabled = fl;
    }

    // Ссылка на класс работы с сокетом
    public void setTCPClientService(TCPClientService tTCPClientService) {
        // Must be set before replies are parsed or requests are sent. Most uses check it for null,
        // but the confirm step in ParsingAnswerServer calls it directly.
        mTCPClientService = tTCPClientService;
    }

    // установка обратного вызова главного окна
    public void SetInterfaceCB(InterfaceWin iCB) {
        // Must be set before any row asks to switch windows, because callingBackGoto calls it
        // directly.
        callBackInterf = iCB;
    }

    // нужен для возврата главному окну информацию
    public interface InterfaceWin {
        /**
         * Receives the window number a row asks to switch to.
         */
        void cb_SetWin(int win);
    }

    // Заполнение Callback. Если окно не содержит кнопок, то вызовы не делаем.
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        // ~UNIC~

        // переход на другое окно
        public void callingBackGoto(int param) {
            // Forwards the requested window number to the host screen unchanged.
            callBackInterf.cb_SetWin(param);
        }

        // сохранение изменений на одну определенную кнопку
        public void callingBack(int param, int data) {

            // Maps each row id to the address sent to the station. For example, row 170 with data
            // 7 becomes SendReqSaveParam(3670, 7) and sets entry 170 to STATE_RCV. Ids not listed
            // here are ignored.
            if (param == 168) {
                SendReqSaveParam(3650, data);
                GlobalParam.param[168].SetState(CodeState.STATE_RCV);
                // RefreshStateParam redraws every row, and the specific _disp call that follows
                // redraws the edited row a second time.
                RefreshStateParam();
                UltrafEn_disp();
            } else if (param == 169) {
                SendReqSaveParam(3660, data);
                GlobalParam.param[169].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                UltrafWashEn_disp();
            } else if (param == 170) {
                SendReqSaveParam(3670, data);
                GlobalParam.param[170].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                UltrafWashCycle_disp();
            } else if (param == 171) {
                SendReqSaveParam(3691, data);
                GlobalParam.param[171].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                UltrafWashTime_disp();
            } else if (param == 172) {
                SendReqSaveParam(3700, data);
                GlobalParam.param[172].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                UltrafWashDur_disp();
            }
        }

        /**
         * String edits are not used by any row in this window.
         */
        public void callingBackString(int param, String str) {}

        public void callingBackCommand(int param, int val) {
            switch (param) {
                // Only row 173 sends a command: it saves 0 to address 3701, whatever val is. The
                // running mark appears once a full reply has bit 7 set in its status byte.
                case 173:
                    // отправляем команду на запуск промывки
                    SendReqSaveParam(3701, 0);
                    break;

                default:
                    break;
            }
        }

        // ~END_UNIC~
    }
}
