/*
 * Shows the controller's alarm log as a list of text rows and lets the user clear it.
 * m_SendMainFrame asks for the whole log, and the reply comes back through m_SendToParse.
 * ParsingAnswerServer checks the CRC and the length, then decodes up to 30 six-byte entries from a
 * ring buffer, newest first. The list is rebuilt only when the entry count changes. A 100 ms
 * timer, posted to the UI thread through a Handler, shows the list only while the station is
 * connected and setEnable(true) has been called. Lifecycle calls from the host pause and resume
 * the service and stop the timers.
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

public class WinJuniorLogAlarm extends RelativeLayout {

    public final String TAG = "WinJuniorLogAlarm";

    public boolean flIsEnabled;

    /**
     * 202 bytes is a 20-byte header, plus 30 entries of 6 bytes (180), plus 2 CRC bytes, so the
     * last ring cell ends just before the CRC.
     */
    private static final int LEN_WAIT_READ = 202;
    private static final int VALUE_NEG_5 = -5;
    private static final int VALUE_NEG_8 = -8;

    private Context mContext;
    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;


    private Handler handler_tim;
    private Timer timer;

    private TCPClientService mTCPClientService;
    /**
     * This field is static, so every instance shares it. Together with log_amount_str_old and
     * flHasGot, it decides whether a reply rebuilds the rows.
     */
    private static int log_amount_str;
    private static int log_amount_str_old;
    private boolean flHasGot;



    private BtnParamString btnParStrLogAlarmClear;
    /**
     * Indexed by each entry's code byte. Codes past the last index are shown with the first label.
     */
    public static final String[] LogAlarmStr = {
            "НОРМА pH",                                        //0
            "Недост.доз. pH",                                  //1
            "НОРМА Cl",                                        //2
            "Недост.доз. Cl",                                  //3
            "НОРМА Cl",                                        //4
            "Недост.доз. Cl",                                  //5
            "Внешняя блокировка",                              //6
            "POWER ON",                                        //7
            "Долив",                                           //8
            "Нет потока",                                      //9
            "Авария датч. pH",                                 //10
            "Авария датч. Cl",                                 //11
            "Авария датч. Rx",   };                            //12

    /**
     * Static list that is emptied and refilled in step with LL_Win_List on each rebuild.
     */
    public static ArrayList<BtnParamString> btnParStrLog=new ArrayList<BtnParamString>();


    public WinJuniorLogAlarm(Context context) {
        super(context);

        mContext=context;

        initComponent();
    }

    private void initComponent()  {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list_stat, this);

        flIsEnabled=false;

        log_amount_str=0;

        log_amount_str_old=0;

        flHasGot=false;


        btnParStrLogAlarmClear = new BtnParamString(mContext,GlobalParam.MENU_ALARMS_LOG,"ОЧИСТИТЬ СПИСОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);

        LL_ClearLog.addView(btnParStrLogAlarmClear);

        LL_ClearLog.setVisibility(View.GONE);


        // Created on the constructing (UI) thread's looper. The Timer thread only posts empty
        // messages, so TimerTick touches views on the UI thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // The first tick runs at once, then every 100 ms until m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // Assigned last in setup. setCB_from_Activity hands this object on, so it must run after
        // construction.
        ParamStringCB = new BtnParamStringCallback();

    }

    public void setCB_from_Activity() {
        // Routes button events, such as a tap on the clear row, to this window's
        // BtnParamStringCallback.
        BtnParamString.BtnParamStringCBInit(ParamStringCB); // <=== Подписка функции CallBack
    }

    private void btnFinish()
    {
        btnParStrLogAlarmClear.TimerCancel();

    }


    private void RefreshStateParam()
    {

    }

    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Short strings are dropped before any byte is read.
        if(mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two, which hold it low byte first. For
        // example, CRC 0x1234 is expected as rx[len-2]=0x34 and rx[len-1]=0x12.
        int crc=MyCRC.Crc16(rx_mess,mess_len-2);

        byte crc_H = (byte) ((crc>>8)&0xFF);
        byte crc_L = (byte) (crc&0xFF);


        if(crc_H == rx_mess[mess_len-1] && crc_L == rx_mess[mess_len-2]) {

            // The frame must have exactly the length the caller expected. An 8-byte reply to a
            // write passes here but skips the log branch and goes straight to the confirm step.
            if(len_wait == rx_mess.length) {

                if(mTCPClientService!=null) {
                    mTCPClientService.SetClientIsConnectedToStation();
                }

                if(LEN_WAIT_READ==rx_mess.length) {

                    byte Hour = rx_mess[10];
                    byte min = rx_mess[11];
                    byte sec = rx_mess[12];

                    byte day = rx_mess[13];
                    byte month = rx_mess[14];
                    byte year = rx_mess[15];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // The clock text is built from bytes 5, 4 and 3, in that order, joined with
                    // colons.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                    int win_id=MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);
                    log_amount_str = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
                    int log_ptr = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);

                        // A changed count clears flHasGot. Rows are rebuilt only for the alarm-log
                        // window and only when the count differs from the last count built, so
                        // repeated replies with the same count leave the list untouched.
                        if (log_amount_str != log_amount_str_old) flHasGot=false;
                        if ((win_id==GlobalParam.MENU_ALARMS_LOG) && (false == flHasGot) && (log_amount_str != log_amount_str_old)) {
                            flHasGot=true;
                            log_amount_str_old = log_amount_str;

                            LL_Win_List.removeAllViews();

                            btnParStrLog.clear();

                            if (log_amount_str !=0 )
                                LL_ClearLog.setVisibility(View.VISIBLE);

                            // i=0 is the cell at log_ptr and each further i steps one cell back,
                            // so rows run newest to oldest.
                            for (int i = 0; i < log_amount_str; i++) {
                                // For example, log_ptr 2 and i 3 give -1, which wraps to cell 29,
                                // so the index is (28*6)+20 = 188 and bytes 188..193 are read.
                                int index = ((AlarmLogCalkPtr(log_ptr, i) - 1) * 6) + 20;

                                // This skips cells that would start inside the header or run into
                                // the CRC. For example, log_ptr 1 and i 31 give cell 0 and index
                                // 14, so that entry is left out.
                                if (index < 20 || index + 6 > mess_len - 2) continue;

                                int num = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 0]);
                                int hour = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 1]);
                                int min2 = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 2]);
                                int date = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 3]);
                                int month2 = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 4]);
                                int year2 = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 5]);


                                if (num >= LogAlarmStr.length) num = 0;

                                String str = LogAlarmStr[num] + "-" +
                                        GlobalParam.StrFormat(hour, 8) + ":" +
                                        GlobalParam.StrFormat(min2, 8) + " " +
                                        GlobalParam.StrFormat(date, 8) + "." +
                                        GlobalParam.StrFormat(month2, 8) + ".20" +
                                        GlobalParam.StrFormat(year2, 8)
                                        ;

                                BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);

                                btnParStrLog.add(tmpBtnParam);
                                LL_Win_List.addView(tmpBtnParam);

                            }
                        }

                }

                // Each frame that passes both checks is confirmed. If a write set the delay flag,
                // this reply skips marking the parameters YES, and the flag is cleared for the
                // next one.
                mTCPClientService.setConfirm();

                if(mTCPClientService.isFlDelayRefreshStatus() != true)
                {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                }
                else mTCPClientService.setFlDelayRefreshStatus(false);

            }
        }
    }
    //Номер ячейки кольцевого буфера журнала (1-30) для записи со смещением offset от указателя
    int AlarmLogCalkPtr(int log_ptr, int offset ){
        // Wraps only once. Offsets up to log_ptr+29 land in 1..30, and anything further stays
        // below 1 and is dropped by the index check in the parser.
        int tmp_ptr = (log_ptr - offset);
        if ( tmp_ptr < 1 ) tmp_ptr = tmp_ptr + 30;
        return ( tmp_ptr );
    }

    private void SendReqAllParam() {

        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);

        if (mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {

                // The last argument is the reply length the parser needs for the log branch.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);

            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);

        if (mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {

                // A write is answered by a short 8-byte frame.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            }


            // регулировать частоту обновления состояния
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume(){
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        // RefreshStateParam is empty here, so this only moves the shared parameter states to RCV.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

    }

    public void m_onPause(){
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy(){
        // The timer is cancelled first so no new messages arrive, then the ones already queued are
        // dropped.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }



    private void TimerTick()
    {
        if(mTCPClientService != null) {

            // If no service has been set, visibility is left as it is (GONE after setup).
            if(mTCPClientService.GetClientIsConnectedToStation()==true && flIsEnabled==true)
                LL_Win_List.setVisibility(VISIBLE);
            else  LL_Win_List.setVisibility(GONE);
        }
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }}


    InterfaceWin callBackInterf=null;

    public interface InterfaceWin {
        public void cb_SetWin(int menu);
    }

    public void m_SendToParse(String data, int len) { ParsingAnswerServer(data,len); }

    public void m_Finish() {
        // Marks every shared parameter state NO.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {}

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl)
    {
        flIsEnabled=fl;
    }

    BtnParamStringCallback ParamStringCB ;

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBackGoto(int id) {
            // Clearing writes 0 to address 9 and hides the clear row. It also records the current
            // count as built and resets flHasGot, so a later reply with a different count (for
            // example 0) rebuilds the list.
            if (id==GlobalParam.MENU_ALARMS_LOG) {

                SendReqSaveParam(9,0); // 9 = адрес очистки журнала аварий
                log_amount_str_old = log_amount_str;
                LL_ClearLog.setVisibility(View.GONE);

                flHasGot = false;
            }
        }

        @Override public void callingBackCommand(int id,int cmd) { }

        @Override public void callingBack(int id, int data) { }

        @Override public void callingBackString(int id, String data) { }
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {mTCPClientService=tTCPClientService;}
    public void SetInterfaceCB(InterfaceWin iCB){this.callBackInterf = iCB;  }



}
