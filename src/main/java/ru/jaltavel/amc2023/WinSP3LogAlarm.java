/*
 * Shows a device's alarm log as a list of rows and offers one button that clears it. The log is
 * requested through the attached TCPClientService, and each reply goes through m_SendToParse. A
 * reply is used only if its CRC and its length both check out. The list is rebuilt from a ring of
 * 30 six-byte records, and only when the record count changes. A 100 ms Timer posts to a Handler,
 * and each tick shows or hides the list according to the link state and the enabled flag. The host
 * must call setTCPClientService, setEnable and setCB_from_Activity, and forward the lifecycle
 * calls.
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

public class WinSP3LogAlarm extends RelativeLayout {
    private Context mContext;

    public final String TAG = "WinSP3LogAlarm";

    /**
     * Set only through setEnable; TimerTick shows the list only while this is true and the station
     * link is up.
     */
    public boolean flIsEnabled;

    /**
     * Byte length of a full log reply: 20 header bytes, 30 records of 6 bytes and a 2-byte CRC. It
     * is sent as the expected length and checked again on parse.
     */
    private static final int LEN_WAIT_READ = 202;

    private TCPClientService mTCPClientService;



    /**
     * Indexed by the alarm code in the first byte of each record; any code past the last entry is
     * shown as entry 0.
     */
    public static final String LogAlarmStr[] =
            {
                    "НОРМА pH",             //0
                    "Недост.доз. pH",       //1
                    "Фильтрация с/х",       //2
                    "Фильтрация перегруз.", //3
                    "Внешняя блокировка",   //4
                    "POWER ON",             //5
                    "Долив", 				//6
                    "Нет потока",			//7
                    "Загрязн. эл. Cu",		//8
                    "Загрязн. эл. Ag",		//9
                    "Авария датч. pH"       //10
            };

    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;
    private BtnParamString btnParStrLogAlarmClear;

    /**
     * Static, so it is shared by every instance; it is cleared and refilled on each rebuild.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<BtnParamString>();

    /**
     * The count read from byte 18 of the latest reply, and the count saved at the last rebuild or
     * clear. Both are static.
     */
    private static int log_amount_str, log_amount_str_old;

    private Timer timer;
    private Handler handler_tim;

    private boolean flHasGot;

    private static final int NEG_EIGHT				= (-8) ;

    private static final int NEG_FIVE				= (-5) ;

    public WinSP3LogAlarm(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list_stat, this);

        flIsEnabled = false;
        log_amount_str = 0; log_amount_str_old = 0;
        flHasGot = false;

        btnParStrLogAlarmClear = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG, "ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
        LL_ClearLog = (LinearLayout)findViewById(R.id.LL_ClearLog);
        LL_ClearLog.addView(btnParStrLogAlarmClear);
        LL_ClearLog.setVisibility(LinearLayout.GONE);

        // A Handler with no Looper argument is bound to the constructing thread's Looper, so
        // TimerTick touches the views on that thread rather than on the Timer thread.
        handler_tim = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                TimerTick();// периодическое обновление по таймеру
            };
        };
        timer = new Timer();
        // First tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();

    }

    /**
     * ParamStringCB is assigned at the end of initComponent, so this hands a non-null callback to
     * BtnParamString only after construction.
     */
    public void setCB_from_Activity() {
        //управление из активности любым элементом
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    private void btnFinish(){
        btnParStrLogAlarmClear.TimerCancel();
    }

    private void RefreshStateParam() {

    }

    /**
     * Replies shorter than 8 characters are dropped before conversion.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        // The CRC16 covers every byte except the last two, which carry it low byte first. For
        // example, CRC 0x1234 must arrive as 0x34 then 0x12.
        int crc = MyCRC.Crc16(rx_mess,rx_mess.length-2);
        byte ls = (byte)(crc  & 0xFF);
        byte ms = (byte)((crc  >> 8)  & 0xFF);
        if(rx_mess[rx_mess.length-1] != ms) return;	// если старшая часть КС не совпала с принятой
        if(rx_mess[rx_mess.length-2] != ls) return;	// если младшая часть КС не совпала с принятой

        // Checked after the CRC, so a valid frame of another length, such as an 8-byte write
        // acknowledgement, still reaches the confirm step below without being parsed.
        if(len_wait != rx_mess.length) return; 	//	принят не тот размер массива которого мы ждем

        if(mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        if(LEN_WAIT_READ == rx_mess.length) {
            byte byte10 = rx_mess[10];
            byte byte11 = rx_mess[11];
            byte byte12 = rx_mess[12];
            byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14];
            byte byte15 = rx_mess[15];
            TextView tv;
            tv = (TextView)findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined with colons in that order.
            tv.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

            // Byte 17 names the window the reply belongs to; only the alarm-log window rebuilds
            // the list.
            int win_id = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);

            log_amount_str = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
            int log_ptr = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);

            // The list is rebuilt only once per change: flHasGot blocks repeated rebuilds on every
            // poll, and the count must differ from the one saved at the last build or clear.
            if(log_amount_str!=log_amount_str_old) flHasGot = false;
            if(win_id == GlobalParam.MENU_ALARMS_LOG && !flHasGot && log_amount_str!=log_amount_str_old) {
                flHasGot = true;
                log_amount_str_old = log_amount_str;
                LL_Win_List.removeAllViews();
                btnParStrLog.clear();
                if(log_amount_str != 0)
                    LL_ClearLog.setVisibility(LinearLayout.VISIBLE);
                // The ring holds 30 records, so any larger count is capped at 30.
                int log_count = Math.min(log_amount_str, 30);
                for (int i = 0; i < log_count; i++) {
                    // Walks back from the newest record at log_ptr. With log_ptr 2, steps 0, 1 and
                    // 2 give positions 2, 1 and 30.
                    int index = AlarmLogCalkPtr(log_ptr, i);
                    if (index < 1 || index > 30) continue;

                    // Position p starts at byte 20 + (p-1)*6. Position 3 therefore uses bytes 32
                    // to 37: code, hour, minute, day, month and two-digit year.
                    int num = MyConvert.ConvByteToInt((byte) 0, rx_mess[20 + (index - 1) * 6 + 0]);
                    int hour = MyConvert.ConvByteToInt((byte) 0, rx_mess[20 + (index - 1) * 6 + 1]);
                    int min = MyConvert.ConvByteToInt((byte) 0, rx_mess[20 + (index - 1) * 6 + 2]);
                    int date = MyConvert.ConvByteToInt((byte) 0, rx_mess[20 + (index - 1) * 6 + 3]);
                    int month = MyConvert.ConvByteToInt((byte) 0, rx_mess[20 + (index - 1) * 6 + 4]);
                    int year = MyConvert.ConvByteToInt((byte) 0, rx_mess[20 + (index - 1) * 6 + 5]);

                    if (num >= LogAlarmStr.length) num = 0;

                    // Builds text such as "name-HH:MM DD.MM.20YY", with each number passed through
                    // GlobalParam.StrFormat.
                    String str = LogAlarmStr[num] + "-"+ GlobalParam.StrFormat(hour, 8) + ":"
                            +GlobalParam.StrFormat(min, 8)+ " "+GlobalParam.StrFormat(date, 8) + "."
                            +GlobalParam.StrFormat(month, 8)+ ".20"+ GlobalParam.StrFormat(year, 8);

                    // Rows get id 0, so tapping them never matches the clear check in
                    // callingBackGoto.
                    BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                    btnParStrLog.add(tmpBtnParam);

                    LL_Win_List.addView(tmpBtnParam);


                }
            }
        }

        // Runs for every reply that passed the CRC and length checks, whether it is a log read or
        // a write acknowledgement.
        mTCPClientService.setConfirm();

        //получен ответ
        if(!mTCPClientService.isFlDelayRefreshStatus()){
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }


    }
    // позиция записи в кольцевом журнале из 30 записей (нумерация с 1)
    int AlarmLogCalkPtr(int log_ptr, int step)
    {
        // Correct for log_ptr 1 to 30 and step 0 to 29. Other inputs can fall outside 1 to 30, and
        // the caller skips those.
        int tmp_ptr = log_ptr - step;
        if(tmp_ptr<1)
            tmp_ptr = 30 + tmp_ptr;
        return tmp_ptr;
    }

    private void SendReqAllParam() {

        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);


        if(mTCPClientService != null && mTCPClientService.isConnected()) {


            // Queued only while connected; the reply is expected to be LEN_WAIT_READ bytes long.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);

        }
    }

    private void SendReqSaveParam(int addr_elem, int data) {

        // The write acknowledgement is expected to be 8 bytes. The delay flag is set even when the
        // write could not be queued.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    public void m_onResume() {
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();
        // Marks all parameters as awaiting a reply before the next poll.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy() {
        timer.cancel();
    }
    private void TimerTick() {

        // Without a service attached, the list keeps whatever visibility it had last.
        if(mTCPClientService != null) {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(LinearLayout.VISIBLE);
            } else {
                LL_Win_List.setVisibility(LinearLayout.GONE);
            }
        }

    }
    /**
     * Entry point for raw replies; len_wait must be the length the request was queued with.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){}
    /**
     * Called by the host to send one log read request.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    //Сообщить что Активити - enable
    public void setEnable(boolean flag) {
        flIsEnabled = flag;
    }

    public void setTCPClientService(TCPClientService mTCPClientService) {
        this.mTCPClientService = mTCPClientService;
    }

    //Интерфейс - переход в другие окна
    public interface InterfaceWin {
        void cb_SetWin(int MenuNum);
    }
    WinSP3LogAlarm.InterfaceWin callBackInterf;
    public void SetInterfaceCB(WinSP3LogAlarm.InterfaceWin _callBackInterf) {
        callBackInterf = _callBackInterf;
    }

    // задача таймера: периодически посылает сообщение в handler_tim
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts message 0, so all view work stays on the
            // Handler's thread.
            handler_tim.sendEmptyMessage(0);
        }
    };

    BtnParamStringCallback ParamStringCB;

    public class BtnParamStringCallback implements
            BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBackGoto(int id) {
            // Clear: sends 0 to element 9 and saves the current count as the old one, so the stale
            // count cannot trigger a rebuild. The button is hidden, and flHasGot is reset so the
            // next change in count rebuilds the list.
            if(id == GlobalParam.MENU_ALARMS_LOG){
                SendReqSaveParam(9, 0);
                log_amount_str_old = log_amount_str;
                LL_ClearLog.setVisibility(LinearLayout.GONE);
                flHasGot = false;
            }
        }
        @Override
        public void callingBack(int id, int val) {
        }

        @Override
        public void callingBackString(int id, String Str) {

        }
        @Override
        public void callingBackCommand(int id, int command) {
        }

    };

}
