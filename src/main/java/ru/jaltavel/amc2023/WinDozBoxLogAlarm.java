/*
 * Shows an alarm log read from a device over a TCP client service as a list of text buttons, with
 * a button that clears the log. The service is set with setTCPClientService, m_SendMainFrame
 * queues a read request, and m_SendToParse passes each reply in; a reply that passes its CRC and
 * length checks fills the time label and up to 30 log lines. A 100 ms timer posts to a Handler,
 * and on each tick the list is shown or hidden from the connection flag and flIsEnabled. The log
 * counts are static, so every instance shares them, and each construction resets them.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinDozBoxLogAlarm extends RelativeLayout {
    private Context mContext;
    /**
     * Byte length of a full log reply: records start at byte 20, 30 records of 6 bytes take 180,
     * and 2 CRC bytes follow, so 20 + 180 + 2 = 202.
     */
    private static final int LEN_WAIT_READ     = 202;
    private static final int NEG_FIVE          = -5;
    private static final int NEG_EIGHT         = -8;

    public final  String TAG = "WinDozBoxLogAlarm";

    private Timer    timer;
    private Handler handler_tim;

    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;

    public static final String[] LogAlarmStr = {
            "НОРМА pH",
            "Недост.доз. pH",
            "НОРМА Cl",
            "Недост.доз. Cl",
            "НОРМА Cl",
            "Недост.доз. Cl",
            "Фильтрация с/х",
            "Фильтрация перегруз.",
            "Внешняя блокировка",
            "POWER ON",
            "Долив",
            "Нет потока",
            "Промывка",
            "Авария датч. pH",
            "Авария датч. Cl",
            "Авария датч. Rx"};

    private TCPClientService mTCPClientService;
    private BtnParamString btnParStrLogAlarmClear;

    /**
     * Entry count as of the last list build or clear; comparing log_amount_str against it decides
     * whether a reply rebuilds the list.
     */
    private static int log_amount_str_old;
    private static int log_amount_str;
    /**
     * Set once a list has been built for the current count, so further replies with the same count
     * don't rebuild it.
     */
    private boolean flHasGot;

    /**
     * Buttons of the current list, public and static, emptied and refilled on each rebuild.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();

    InterfaceWin callBackInterf;
    public boolean flIsEnabled;

    public interface InterfaceWin {
        void cb_SetWin(int winID);
    }

    public WinDozBoxLogAlarm(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list_stat, this);

        flIsEnabled = false;

        log_amount_str = 0;
        log_amount_str_old = 0;
        flHasGot = false;

        // Tagged with MENU_ALARMS_LOG, the value callingBackGoto matches; it stays hidden until a
        // reply reports a nonzero entry count.
        btnParStrLogAlarmClear = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG, "ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);

        LL_ClearLog.addView(btnParStrLogAlarmClear);
        LL_ClearLog.setVisibility(View.GONE);

        // A Handler made with no Looper binds to the constructing thread, so TimerTick runs there
        // and not on the Timer's own thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // This fires every 100 ms from construction on and is cancelled in m_onDestroy.
        timer.schedule(new WinDozBoxLogAlarm.UpdateTimeTask(), 0, 100);

        RefreshStateParam();
        // setCB_from_Activity registers this callback statically with BtnParamString; of its four
        // methods only callingBackGoto acts.
        ParamStringCB = new BtnParamStringCallback();
    }

    BtnParamStringCallback ParamStringCB;
    public class BtnParamStringCallback implements  BtnParamString.InterfaceBtnParamString{
        @Override
        public void callingBack(int an, int newParValue) {

        }
        @Override
        public void callingBackString(int nstr, String editStr) {

        }
        @Override
        public void callingBackGoto(int an) {
            // Clearing writes 0 to element 9 of the current device, then stores the present count
            // as the old one and hides the button. A later reply with the same count then leaves
            // the list as it is, and only a changed count rebuilds it.
            if(an == GlobalParam.MENU_ALARMS_LOG){
                SendReqSaveParam(9, 0);
                log_amount_str_old = log_amount_str;
                LL_ClearLog.setVisibility(View.GONE);
                flHasGot = false;
            }
        }
        @Override
        public void callingBackCommand(int an, int newStateComm) {

        }
    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish(){
        btnParStrLogAlarmClear.TimerCancel();
    }

    private void RefreshStateParam(){
    }

    private void ParsingAnswerServer(String mess, int len_wait){
        // Replies under 8 characters are dropped; 8 is also the reply length expected after a save
        // request.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. The reply is accepted only if its low
        // byte sits at mess_len-2, its high byte at mess_len-1, and the decoded length equals
        // len_wait, so an 8-byte save reply is checked the same way and then falls into the
        // default branch.
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);
        byte crc_lo = (byte) (crc & 0xff);
        byte crc_hi = (byte) ((crc >> 8) & 0xff);
        if((crc_hi == rx_mess[mess_len-1]) && (crc_lo == rx_mess[mess_len-2]) && (len_wait == rx_mess.length)){
            if(mTCPClientService != null){
                mTCPClientService.SetClientIsConnectedToStation();
            }
            switch(rx_mess.length){
                case LEN_WAIT_READ:{
                    byte sec = rx_mess[10];
                    byte min = rx_mess[11];
                    byte hou = rx_mess[12];
                    byte dat = rx_mess[13];
                    byte mon = rx_mess[14];
                    byte yea = rx_mess[15];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3 are shown in that order, separated by colons.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                    // Byte 17 is compared with MENU_ALARMS_LOG, byte 18 is the entry count and
                    // byte 19 the 1-based slot of the newest entry; each is read as an unsigned
                    // value.
                    int CodeWin = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);

                    log_amount_str 	= MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
                    int log_ptr	= MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);

                    if(CodeWin == GlobalParam.MENU_ALARMS_LOG){
                        // The list is rebuilt only when the device count differs from the count
                        // noted at the last clear or build; a new count or the next clear resets
                        // flHasGot. A count that is the same as at the last clear leaves the list
                        // empty.
                        if(log_amount_str != log_amount_str_old) flHasGot = false;
                        if(!flHasGot && (log_amount_str != log_amount_str_old)){
                            flHasGot = true;
                            log_amount_str_old = log_amount_str;
                            LL_Win_List.removeAllViews();
                            btnParStrLog.clear();
                            if(log_amount_str != 0) LL_ClearLog.setVisibility(View.VISIBLE);
                            // At most 30 lines are built, the size of the ring.
                            int log_count = Math.min(log_amount_str, 30);
                            for(int i=0; i<log_count; i++){
                                // log records are 6 bytes each, starting at byte 20, newest first
                                int addr = ((AlarmLogCalkPtr(log_ptr, i)-1)*6)+20;
                                // Skips a record whose bytes would reach the CRC. With pointer 3,
                                // i=0 gives slot 3 at byte 32, and i=3 gives slot 30 at 194..199,
                                // which ends exactly at mess_len-2 = 200; a pointer of 40 gives
                                // 254 and is skipped.
                                if((addr < 20) || (addr + 6 > mess_len - 2)) continue;

                                int AlarmNumb = MyConvert.ConvByteToInt((byte) 0, rx_mess[addr+0]);
                                int LogHour	  = MyConvert.ConvByteToInt((byte) 0, rx_mess[addr+1]);
                                int LogMin	  = MyConvert.ConvByteToInt((byte) 0, rx_mess[addr+2]);
                                int LogDay	  = MyConvert.ConvByteToInt((byte) 0, rx_mess[addr+3]);
                                int LogMonth  = MyConvert.ConvByteToInt((byte) 0, rx_mess[addr+4]);
                                int LogYear	  = MyConvert.ConvByteToInt((byte) 0, rx_mess[addr+5]);

                                // Codes beyond the 16 names fall back to the first name.
                                if(AlarmNumb >= LogAlarmStr.length) AlarmNumb = 0;

                                // The year byte is printed as two digits after a literal "20".
                                String str = LogAlarmStr[AlarmNumb] + "-" + GlobalParam.StrFormat(LogHour, 8) + ":" + GlobalParam.StrFormat(LogMin, 8) + " " +
                                        GlobalParam.StrFormat(LogDay, 8) + "." + GlobalParam.StrFormat(LogMonth, 8) + ".20" + GlobalParam.StrFormat(LogYear, 8);

                                BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                                btnParStrLog.add(tmpBtnParam);
                                LL_Win_List.addView(tmpBtnParam);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Every accepted reply is confirmed to the service, whatever its length.
            mTCPClientService.setConfirm();

            // A save request sets this flag, so the next accepted reply clears it instead of
            // marking all parameters as received.
            if(!mTCPClientService.isFlDelayRefreshStatus()){
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    // ring buffer of 30 log entries, pointer is 1-based
    int AlarmLogCalkPtr(int log_ptr, int c){
        // Counts back from the newest slot and wraps below 1; for example, pointer 2 and c 3 give
        // -1, which becomes 29.
        int tmp_ptr = log_ptr - c;
        if(tmp_ptr < 1) tmp_ptr += 30;
        return tmp_ptr;
    }

    private void SendReqAllParam(){
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);
        if((mTCPClientService != null) && mTCPClientService.isConnected()) {
            // This queues a read request that waits for a LEN_WAIT_READ-byte reply.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    private void SendReqSaveParam(int addr_elem, int data){
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null){
            // An 8-byte reply is expected. The flag is set even when not connected, so the next
            // accepted reply still skips the refresh.
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume(){
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        // All parameter states are set to the RCV state before the refresh.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause(){
        if(mTCPClientService != null)mTCPClientService.ResendPause();
    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy(){
        // A cancelled Timer can't be scheduled again, so after this the list visibility is no
        // longer updated.
        timer.cancel();
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick(){
        if(mTCPClientService != null){
            // Without a service nothing changes, so the list keeps its last visibility.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
                LL_Win_List.setVisibility(View.VISIBLE);
            } else LL_Win_List.setVisibility(View.GONE);
        }
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Sets every parameter state to No.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){

    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(WinDozBoxLogAlarm.InterfaceWin iCB) {
        callBackInterf = iCB;
    }
}
