/*
 * Shows a station's alarm log as a list of rows inside a view that inflates its own layout. The
 * owner passes in a TCPClientService, sends the request frame through m_SendMainFrame and hands
 * each reply to m_SendToParse. That path checks CRC and length, and it may rebuild the list from a
 * 30-entry ring buffer carried in the reply. A 100 ms timer posts to a handler, so TimerTick can
 * show or hide the list on the UI thread based on the connection and setEnable. The clear button
 * writes a reset to the station through the registered callback, and m_onDestroy stops the timer.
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

public class WinSP10LogAlarm extends RelativeLayout {
    /**
     * Length of the full alarm-log reply: entries of 6 bytes start at byte 20, so 30 entries end
     * at byte 199, and 2 CRC bytes give 202.
     */
    private static final int LEN_WAIT_READ = 202;
    private static final int NEG_OFFSET_5 = -5;
    /**
     * Static, so every instance shares the latest entry count and the count saved at the last
     * build or clear; initComponent sets both to 0 for each new view.
     */
    private static int log_amount_str;
    private static int log_amount_str_old;
    private static final int NEG_OFFSET_8 = -8;
    public final String TAG = "WinSP10LogAlarm";
    public static final String[] LogAlarmStr = {"НОРМА pH", "Недост.доз. pH","Фильтрация с/х","Фильтрация перегруз.",
            "Внешняя блокировка","POWER ON","Долив","Нет потока","Загрязн. эл. Cu","Загрязн. эл. Ag","Авария датч. pH"};
    /**
     * Rows from the last rebuild, newest first; static, so all instances share it.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();
    public boolean flIsEnabled;
    private boolean flHasGot;
    private TCPClientService mTCPClientService;
    private Handler handler_tim;
    private Timer timer;
    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;
    private BtnParamString btnParStrLogAlarmClear;
    BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;
    private Context mContext;

    public WinSP10LogAlarm(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list_stat, this);

        flIsEnabled = false;
        log_amount_str = 0;
        log_amount_str_old = 0;
        flHasGot = false;
        btnParStrLogAlarmClear = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG,"ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_ClearLog = findViewById(R.id.LL_ClearLog);
        LL_ClearLog.addView(btnParStrLogAlarmClear);
        LL_ClearLog.setVisibility(GONE);

        // Handler() binds to the looper of the constructing thread, so TimerTick runs there and
        // can touch views, which the Timer's own thread must not do.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Runs at once, then every 100 ms until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity()
    {
        // Hands ParamStringCB to BtnParamString so button presses can reach callingBackGoto;
        // ParamStringCB is only set at the end of initComponent.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish() {
        btnParStrLogAlarmClear.TimerCancel();
    }

    private void RefreshStateParam() {
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers all bytes but the last two, which hold it low byte first; any mismatch,
        // or a length other than len_wait, drops the frame without confirming it.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if (((byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len - 1]) ||
                ((byte) (crc & 0xFF) != rx_mess[mess_len - 2])) return;
        if(len_wait != rx_mess.length) return;
        // Only a frame that passes both checks marks the station connected, which TimerTick later
        // reads.
        if (mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }
        if(LEN_WAIT_READ == rx_mess.length)
        {
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];

            TextView TV_Time = findViewById(R.id.TV_Time);
            // Shows bytes 5, 4 and 3 in that order, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4])
                    + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Bytes 17 to 19 carry the window id, the entry count and the ring slot of the newest
            // entry; the list is rebuilt only when the id is MENU_ALARMS_LOG.
            int win_id = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);
            log_amount_str = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
            int log_ptr = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);

            // The list is rebuilt only once while flHasGot is false. A count change or the clear
            // callback resets the flag. When the count equals the one saved at the last build or
            // clear, no rebuild happens.
            if (log_amount_str != log_amount_str_old) flHasGot = false;
            if ((GlobalParam.MENU_ALARMS_LOG == win_id) && !flHasGot && (log_amount_str != log_amount_str_old)) {
                flHasGot = true;
                log_amount_str_old = log_amount_str;
                LL_Win_List.removeAllViews();
                btnParStrLog.clear();
                // The clear button is shown only for a non-empty log and hidden again only by the
                // clear callback.
                if(0 != log_amount_str) LL_ClearLog.setVisibility(VISIBLE);
                for (int i = 0; i < log_amount_str; i++) {
                    // Maps ring slot 1..30 to its 6-byte record: with log_ptr 3, i 0 gives slot 3
                    // and index 32, while i 5 gives slot 28 and index 182.
                    int index = (AlarmLogCalkPtr(log_ptr, i) - 1) * 6 + 20;
                    // Slots outside 1..30, from a log_ptr above 30 or a step that wraps more than
                    // once, end the loop here instead of reading past the entries.
                    if (index < 20 || index + 5 >= rx_mess.length) break;
                    int num = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 0]);
                    int hour = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 1]);
                    int min = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 2]);
                    int date = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 3]);
                    int month = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 4]);
                    int year = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 5]);
                    // Codes past the end of LogAlarmStr show the first text.
                    if(num >= LogAlarmStr.length) num = 0;
                    String str = LogAlarmStr[num] + "-" +
                            GlobalParam.StrFormat(hour, 8) + ":" +
                            GlobalParam.StrFormat(min, 8) + " " +
                            GlobalParam.StrFormat(date, 8) + "." +
                            GlobalParam.StrFormat(month, 8) + ".20" +
                            GlobalParam.StrFormat(year, 8);
                    BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                    btnParStrLog.add(tmpBtnParam);
                    // get(i) is the row just added, because a break ends the loop before any add
                    // is skipped.
                    LL_Win_List.addView(btnParStrLog.get(i));
                }
            }
        }
        // Every accepted frame of either length is confirmed. Then either all parameter states are
        // set to yes or, if a save request set the delay flag, the flag is cleared instead for
        // this one frame.
        mTCPClientService.setConfirm();
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else mTCPClientService.setFlDelayRefreshStatus(false);
    }

    // Log is a ring buffer of 30 entries; step back from the newest one
    int AlarmLogCalkPtr(int log_ptr, int step) {
        int tmp_ptr = log_ptr - step;
        // Wraps into 1..30. For example, log_ptr 3 with step 5 gives -2, then 28. Step 0 returns
        // log_ptr itself, so the newest entry comes first.
        if (tmp_ptr < 1) tmp_ptr = tmp_ptr + 30;
        return tmp_ptr;
    }

    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);
        // Nothing is queued while disconnected; the last argument is the reply length that
        // ParsingAnswerServer will demand.
        if ((mTCPClientService != null) && mTCPClientService.isConnected())
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            // The write's reply is expected to be 8 bytes, which passes the checks but skips the
            // list branch. The delay flag is set even when not connected.
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //Перечень команд
    public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy()
    {
        // Cancels the timer and drops queued tick messages, so TimerTick stops after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick() {
        if (mTCPClientService != null){
            // With no service the visibility is left unchanged; otherwise the list shows only
            // while the station is connected and the window is enabled.
            if(mTCPClientService.GetClientIsConnectedToStation()&& flIsEnabled) LL_Win_List.setVisibility(VISIBLE);
            else  LL_Win_List.setVisibility(GONE);
        }
    }

    public void m_SendToParse(String mess, int len_wait)
    {
        ParsingAnswerServer(mess, len_wait);
    }

    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){}
    public void m_SendMainFrame(){SendReqAllParam();}

    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }
    //присвоить Сервис окну
    public void setTCPClientService(TCPClientService mTCP){
        mTCPClientService = mTCP;
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int value) {
        }
        @Override
        public void callingBackString(int id, String text) {
        }
        @Override
        public void callingBackCommand(int id, int command) {
        }
        @Override
        public void callingBackGoto(int id) {
            // The clear button is created with id MENU_ALARMS_LOG, while log rows use id 0.
            if (id == GlobalParam.MENU_ALARMS_LOG){
                // Writes 0 to address 9, then saves the current count as the built one, so the old
                // rows stay and no rebuild happens until the station reports a different count.
                SendReqSaveParam(9, 0);
                log_amount_str_old = log_amount_str;
                LL_ClearLog.setVisibility(GONE);
                flHasGot = false;
            }
        }
    }
    //интерфейс
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }
    public void SetInterfaceCB(InterfaceWin callback){
        callBackInterf = callback;
    }
}
