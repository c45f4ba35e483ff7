/*
 * Shows a list of logged temperature readings, each a value with a "tC" label and a date, taken
 * from a 172-byte statistics frame sent by the station. After setTCPClientService, m_SendMainFrame
 * queues the request. The reply string enters through m_SendToParse into ParsingAnswerServer,
 * which checks the CRC and length, updates the time line and, on the first frame for this window,
 * adds one BtnParamString per log entry. A 100 ms Timer, passed to the view's thread by
 * handler_tim, keeps the list visible only while the station link is up and the window is enabled.
 * m_onDestroy must stop it.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinStatParam_T extends RelativeLayout {

    public final String TAG = "WinStatParam_T";

    private static final int OFFSET_M = -8; // сдвиг для m, мВ
    private static final int OFFSET_K = -5; // сдвиг для °С К

    /**
     * Exact size of the statistics frame. It is used as the expected reply length when the request
     * is queued, and to choose the decoding branch for a reply.
     */
    private static final int LEN_WAIT_READ = 172; // сколько принять
    /**
     * Static, so it is shared by every instance of this class. It is zeroed when any instance is
     * built and reloaded from byte 18 of each accepted statistics frame.
     */
    private static int log_amount_str = 0;

    private Handler handler_tim; // таймер
    private Timer timer; // таймер

    /**
     * Set by the first statistics frame for this window and never reset in this class. Later
     * frames update only the time text, not the list.
     */
    private boolean flHasGot = false; // true-уже приняли
    /**
     * Checked by TimerTick every 100 ms, together with the station link, to show or hide
     * LL_Win_List.
     */
    public boolean flIsEnabled = false; // true-активен

    private Context mContext;
    BtnParamStringCallback ParamStringCB;
    private TCPClientService mTCPClientService;

    /**
     * Static and shared across instances of this class. It is cleared and refilled in step with
     * LL_Win_List, so both hold the same buttons in the same order.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>(); // массив для ссылок на кнопки

    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog; // общая кнопка Очистить лог

    public WinStatParam_T(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.win_list_stat, this);

        log_amount_str = 0;
        flHasGot = false;
        flIsEnabled = false;
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);

        // The clear-log row starts hidden, and nothing in this class makes it visible.
        LL_ClearLog.setVisibility(GONE);

        // This Handler is bound to the thread constructing the view. TimerTick runs there and may
        // change visibility, while the Timer thread only posts messages.
        handler_tim = new Handler() { // по таймеру
            public void handleMessage(Message msg) {
                TimerTick(); // обработчик таймера
            }
        };

        timer = new Timer(); // КАЖДЫЕ 100 мСек
        // The task runs immediately, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB  = new BtnParamStringCallback();
    }

    public void setCB_from_Activity() { // для вызова из активити - как  init() для класса
        // ParamStringCB exists only after initComponent finishes, so call this after the
        // constructor.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    // кнопка ЗАВЕРШИТЬ
    private void btnFinish() {
    }

    private void RefreshStateParam() {
    }

    // разбор принятого сообщения в виде строки mess
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Strings shorter than 8 characters are dropped before conversion. Every early return
        // below also leaves the view and service untouched.
        if (mess.length() < 8) { // не хватает даже запроса
            return;
        }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length; // сколько всего принято
        // The CRC is computed over all bytes but the last two, which hold it low byte first. A CRC
        // of 0x1234 must end the frame with 0x34, then 0x12.
        int crc_ascii = MyCRC.Crc16(rx_mess, mess_len - 2); // считаем crc по байтам

        if ((byte) ((crc_ascii >> 8) & 0xff) != rx_mess[mess_len - 1]) {
            return;
        }
        if ((byte) ((crc_ascii) & 0xff) != rx_mess[mess_len - 2]) {
            return;
        }
        // A reply with a good CRC is still rejected unless its length equals len_wait.
        if (len_wait != rx_mess.length) { // сравниваем длину всего с той, что хотели
            return;
        }

        // Only a fully checked frame marks the station as reachable, and that is what TimerTick
        // needs to show the list.
        if (null != mTCPClientService) {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        byte byteData;

        // Only the 172-byte frame is decoded. A shorter accepted reply, such as the 8-byte write
        // answer, skips to the confirmation step.
        if (LEN_WAIT_READ == rx_mess.length) {

            byteData = rx_mess[10];
            byteData = rx_mess[11];
            byteData = rx_mess[12];
            byteData = rx_mess[13];
            byteData = rx_mess[14];
            byteData = rx_mess[15];
            TextView TV_Time = (TextView) findViewById((R.id.TV_Time));
            // The time text is bytes 5, 4 and 3, in that order, joined with colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            int win_id = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]); // какое окно можно читать
            log_amount_str = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]); // столько строк записей в логе
            int log_ptr = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]); // на эту строку указатель

            // The list is built only when byte 17 names this window, and at most once per instance
            // because of flHasGot.
            if (win_id == GlobalParam.MENU_STAT_PARAM_T) {
                if (!flHasGot) {
                    flHasGot = true;
                    LL_Win_List.removeAllViews();
                    btnParStrLog.clear();
                    for (int i = 0; i < log_amount_str; i++) { // сколько записей
                        // The ring of 30 slots is read backwards from log_ptr. With log_ptr 1,
                        // step 0 gives slot 1 and step 1 wraps to slot 30. Slot s begins at byte
                        // (s-1)*5+20, so slot 1 is at 20 and slot 30 at 165.
                        int index = StatLogCalkPtr(log_ptr, i) - 1; // -1 надо ptr = 1 (1..30], а нам надо 0..
                        index = index * 5 + 20; // 5 байт в записи, 20 - сдвиг
                        // This stops the loop entirely. It happens when the slot is below 1: a
                        // step of log_ptr+30 gives index 15. It also happens when the entry would
                        // cross the end of the frame: log_ptr 31 gives index 170, and 174 is at
                        // least 172.
                        if (index < 20 || index + 4 >= rx_mess.length) {
                            break;
                        }
                        int val = MyConvert.ConvByteToInt(rx_mess[index + 0], rx_mess[index + 1]); // значение
                        int date = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 2]);
                        int month = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 3]);
                        int year = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 4]);

                        // The year byte is printed after a literal "20", so it carries only the
                        // part of the year after it.
                        String str = GlobalParam.StrFormat(val, 1) + "tC" + " - " + GlobalParam.StrFormat(date, 8) + "." + GlobalParam.StrFormat(month, 8) + ".20" + GlobalParam.StrFormat(year, 8);
                        BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                        btnParStrLog.add(tmpBtnParam); // запомнить кнопку в массив
                        LL_Win_List.addView(tmpBtnParam); // добавить кнопку на экран
                    }
                }
            }
        }

        // This is reached by every reply that passed the checks, whatever its length or window id.
        mTCPClientService.setConfirm();

        // A pending save sets the delay flag. The next accepted reply then just clears it, instead
        // of setting all parameter states to Yes.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    // указатель в кольцевом логе из 30 записей (1..30)
    int StatLogCalkPtr(int log_ptr, int step) {
        // The ring wraps only once. For example, log_ptr 4 with step 6 gives -2 + 30 = 28. Results
        // stay in 1..30 only for log_ptr 1..30 and step below 30.
        int tmp_ptr = log_ptr - step;
        if (tmp_ptr < 1) {
            tmp_ptr = tmp_ptr + 30;
        }
        return tmp_ptr;
    }

    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_STAT_PARAM_T);
        if (null != mTCPClientService) {
            if (mTCPClientService.isConnected()) {
                // The request is queued only while connected, with LEN_WAIT_READ as the reply
                // length it expects.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    // сообщение на запись одного элемента
    private void SendReqSaveParam(int addr_elem, int data) {
        // This queues a single-element write expecting an 8-byte reply. The delay flag is raised
        // whenever a service is attached, even when the link was down and nothing was queued.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (null != mTCPClientService) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }

            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume() { // при запуске

        if (null != mTCPClientService) {
            mTCPClientService.ResendResume();
        }

        // All parameter states are set to RCV. The next accepted reply with no pending save delay
        // sets them to Yes.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (null != mTCPClientService) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // The timer is cancelled before the queue is cleared, so no tick posted in between is left
        // to run TimerTick after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    class UpdateTimeTask extends TimerTask { // по таймеру
        public void run() {
            // This runs on the Timer thread and only posts a message, so views are touched only on
            // the handler's thread.
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick() {

        // While no service is attached, the list keeps its last visibility.
        if (null != mTCPClientService) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /*
    Интерфейс  - получает данные после разборки функцией ParsingAnswerServer
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /*
    стоп
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    /*
    если есть связь со станцией - то чо делать
     */
    public void m_IsConn() {
    }

    /*
    запрос всех значений окна
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    // ========начиная отсюда идет блок работы с Callback =============
    // вид окна можно или нельзя
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    // инициализация приемо-передачи
    public void setTCPClientService(TCPClientService ClientService) {
        mTCPClientService = ClientService;
    }

    public interface InterfaceWin { // callback - всплытие событий наверх в Activity

        void cb_SetWin(int WhatDo);
    }

    InterfaceWin callBackInterf;

    public void SetInterfaceCB(InterfaceWin callback) {
        this.callBackInterf = callback;
    }

    /**
     * BtnParamString reports button events here once setCB_from_Activity has registered this
     * object. Each handler has an empty body, so the list buttons trigger nothing in this window.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int val) {
        }

        public void callingBackGoto(int id_btn) {
        }

        public void callingBackCommand(int id, int val) {
        }

        public void callingBackString(int id, String text) {
        }
    }


}
