/*
 * Shows a 24-entry ring log of Rx readings fetched from the station through TCPClientService. The
 * host attaches the service with setTCPClientService and calls m_SendMainFrame to queue a read
 * request. Each reply given to m_SendToParse is checked for CRC and expected length before the
 * time line and the log rows are rebuilt, newest entry first, as BtnParamString rows in
 * LL_Win_List. A Timer ticks every 100 ms and, through handler_tim, shows or hides the list
 * according to the station link and flIsEnabled. The row list btnParStrLog and log_amount_str are
 * static, so every instance of this class shares them.
 */
package ru.jaltavel.amc2023;

import android.annotation.SuppressLint;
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

// ======================================================================================
// Лог Rx
// ======================================================================================
@SuppressLint("ViewConstructor")
public class WinStat24Param_Rx  extends RelativeLayout {

    public final String TAG = "WinStat24Param_Rx";

    private static final int m = -8;
    private static final int k = -5;

    /**
     * Byte length of a full log reply: 24 records of 4 bytes start at index 20 and end at index
     * 115, and the two CRC bytes at 116 and 117 bring the total to 118.
     */
    private static final int LEN_WAIT_READ = 118;

    private Context mContext;
    private TCPClientService mTCPClientService;

    private LinearLayout LL_Win_List, LL_ClearLog;
    public boolean flIsEnabled;
    /**
     * Latch so the list is built from the first accepted log frame only; later frames still update
     * the time text but leave the rows alone, and nothing here clears it after construction.
     */
    private boolean flHasGot;
    private static int log_amount_str;
    /**
     * Static, so shared by every instance; it is cleared and refilled together with the children
     * of LL_Win_List.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();
    private Timer timer;
    private Handler handler_tim;
    InterfaceWin callBackInterf;

    BtnParamStringCallback ParamStringCB;

    public WinStat24Param_Rx(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initComponent() {

        LayoutInflater layoutInflater  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.win_list_stat, this);

        /* Инициализация переменных */
        log_amount_str = 0;
        flHasGot = false;
        flIsEnabled = false;

        /* Соответствие визуальных компонентов и переменных */
        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_ClearLog = findViewById(R.id.LL_ClearLog);

        LL_ClearLog.setVisibility(GONE);

        // The default Handler constructor binds to the constructing thread's Looper, so TimerTick
        // runs on that thread and not on the Timer's own thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick at once, then every 100 ms, until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask() , 0, 100);

        // Инициализация экрана:
        RefreshStateParam();

        ParamStringCB = new  BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        BtnParamStringCallback() {}
        @Override
        public void callingBack(int id, int param) {
        }
        public void callingBackCommand(int id, int param) {
        }
        public void callingBackString(int id, String param) {
        }
        public void callingBackGoto(int id) {
        }
    }

    private void btnFinish() {
    }

    // ----------------------------------------------------------------------------------
    // Actions on Screen
    // ----------------------------------------------------------------------------------

    private void RefreshStateParam() {
    }

    // ----------------------------------------------------------------------------------
    // Parsing
    // ----------------------------------------------------------------------------------

    // Разбор входящих сообщений

    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before any conversion or CRC work.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the trailing two, which hold the received checksum.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // CRC16 в конце сообщения: младший байт, затем старший
        byte crc_hi_byte = (byte)((crc >> 8) & 0xFF);
        byte crc_lo_byte = (byte) (crc & 0xFF);

        if ((crc_hi_byte == rx_mess[mess_len - 1]) &&
                (crc_lo_byte == rx_mess[mess_len - 2])) {
            // Only a frame of exactly the length the caller expects marks the station as connected
            // and reaches the confirm step below.
            if (len_wait == rx_mess.length) {
                if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
                // Only a 118-byte frame carries the time and the log; a frame of any other
                // expected length, such as 8, goes straight to the confirm step.
                if ((LEN_WAIT_READ) == rx_mess.length) {
                    byte byte10 = rx_mess[m + 18];
                    byte byte11 = rx_mess[m + 19];
                    byte byte12 = rx_mess[m + 20];
                    byte byte13 = rx_mess[m + 21];
                    byte byte14 = rx_mess[m + 22];
                    byte byte15 = rx_mess[m + 23];

                    // Текущее Время
                    TextView TV_Time = findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3 are shown in that order, joined by colons.
                    TV_Time.setText(
                            MyConvert.ConvByteToStr(rx_mess[5]) + ":"
                                    + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
                                    + MyConvert.ConvByteToStr(rx_mess[3]));

                    // Строки лога работы
                    int win_id = MyConvert.ConvByteToInt((byte) 0x00, rx_mess[17]);
                    // Single-byte fields are widened with a 0x00 high byte: byte 17 holds the
                    // window id, byte 18 the record count and byte 19 the 1-based slot of the
                    // newest record.
                    log_amount_str = MyConvert.ConvByteToInt((byte) 0x00, rx_mess[18]);
                    int log_ptr_str = MyConvert.ConvByteToInt((byte) 0x00, rx_mess[19]);
                    // Accepts the frame only for MENU_STAT_24_PARAM_RX, only before any list has
                    // been built, with the newest slot in 1..24 and at most 24 records, so every
                    // computed offset falls between 20 and 115.
                    if ((win_id == GlobalParam.MENU_STAT_24_PARAM_RX)&&(!flHasGot)
                            &&(log_ptr_str >= 1)&&(log_ptr_str <= 24)&&(log_amount_str <= 24)) {
                        flHasGot = true;
                        LL_Win_List.removeAllViews();
                        btnParStrLog.clear();
                        for (int i = 0; i < log_amount_str; i++) {
                            // Walks back from the newest slot; with newest slot 3 and a count of 5
                            // the slots are 3, 2, 1, 24, 23.
                            int log_ptr_i = StatLogCalkPtr(log_ptr_str, i);
                            // Slot 1 starts at byte 20 and slot 24 at byte 112, so slot 23 reads
                            // bytes 108 to 111.
                            int n = 20 + (log_ptr_i - 1) * 4;
                            // Bytes n and n+1 form the value shown in mV; bytes n+2 and n+3 are
                            // single bytes, printed n+3 first, then n+2.
                            int val1 = MyConvert.ConvByteToInt(rx_mess[n + 0], rx_mess[n + 1]);
                            int val2 = MyConvert.ConvByteToInt((byte) 0x00, rx_mess[n + 2]);
                            int val3 = MyConvert.ConvByteToInt((byte) 0x00, rx_mess[n + 3]);

                            String str1 = "Rx "
                                    + GlobalParam.StrFormat(val1, 6) + "mV - "
                                    + GlobalParam.StrFormat(val3, 8)
                                    + ":" + GlobalParam.StrFormat(val2, 8);

                            BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str1,BtnParamString.BTN_PARAM_EDIT_EMPTY);
                            btnParStrLog.add(tmpBtnParam);
                            LL_Win_List.addView(tmpBtnParam);
                        }
                    }
                }
                mTCPClientService.setConfirm();
                // SendReqSaveParam raises this flag, so the first matching reply after a save only
                // clears it; otherwise all parameter states are set to yes and the screen
                // refreshed.
                if (!mTCPClientService.isFlDelayRefreshStatus()) {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                } else {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }

    // Указатель записи в кольцевом буфере из 24 записей (нумерация с 1)
    int StatLogCalkPtr(int log_ptr, int c) {
        // Steps c entries back in a 1-based ring of 24: log_ptr 2 and c 5 give -3, and adding 24
        // gives 21. With log_ptr in 1..24 and c in 0..23 the result stays in 1..24.
        int tmp_ptr = log_ptr - c;
        if (tmp_ptr < 1) tmp_ptr += 24;
        return tmp_ptr;
    }

    // ----------------------------------------------------------------------------------
    // Send
    // ----------------------------------------------------------------------------------

    // Отправка запроса данных на сервер
    private void SendReqAllParam() {
        String mess;
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_STAT_24_PARAM_RX);
        if ((mTCPClientService != null)&&
                (mTCPClientService.isConnected())) {
            // The request is queued only while a service is attached and connected; otherwise
            // nothing is sent.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    // Запрос сохранения
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess;
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    // ----------------------------------------------------------------------------------
    // ACTEVITY
    // ----------------------------------------------------------------------------------

    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // The timer is stopped before queued tick messages are dropped, so no TimerTick runs after
        // destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    // ----------------------------------------------------------------------------------
    // TIMER
    // ----------------------------------------------------------------------------------

    private void TimerTick() {
        if (mTCPClientService != null) {
            if ((mTCPClientService.GetClientIsConnectedToStation())&&
                    (flIsEnabled)) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts an empty message, leaving the view work to
            // handler_tim.
            handler_tim.sendEmptyMessage(0);
        }
    }

    // ----------------------------------------------------------------------------------
    // Interface
    // ----------------------------------------------------------------------------------

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        // Read by TimerTick, so the list appears or hides within about 100 ms.
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    // Функция обработки обратных вызовов окна:
    public interface InterfaceWin {
        void cb_SetWin(int win);
    }



}
