/*
 * Shows a window listing the Cl dosing log that a station sends back through a TCP client service.
 * m_SendMainFrame queues a request for the log, and the reply string comes back through
 * m_SendToParse. The parser checks the reply's CRC and length, shows the station time and, on the
 * first matching reply, fills LL_Win_List with one row per log record. A Timer ticks every 100 ms
 * and, through a Handler, shows the list only while the service reports a station connection and
 * setEnable has enabled the window. The owner should call setTCPClientService before feeding
 * replies, and m_onDestroy to stop the timer.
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

public class WinStatDosing_Cl extends RelativeLayout {
    public final String TAG = "WinStatDosing_Cl";

    InterfaceWin callBackInterf;

    public interface InterfaceWin {
        void cb_SetWin(int win); }


    public boolean flIsEnabled;
    private Context mContext;
    private Timer timer;
    private Handler handler_tim;
    private TCPClientService mTCPClientService;

    private static final int m = -8;
    private static final int k = -5;
    private static final int LEN_WAIT_READ = 172;

    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;


    /**
     * Static, so one list is shared by every instance of this class; it holds the rows currently
     * in LL_Win_List and is cleared before each rebuild.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();
    /**
     * Set by the first reply carrying this window's id; later replies then update only the time,
     * so the list is built once per instance.
     */
    private boolean flHasGot;
    /**
     * Record count taken from byte 18 of the last full reply; static, so it is shared across
     * instances and reset to 0 by each constructor.
     */
    private static  int log_amount_str;
    BtnParamStringCallback ParamStringCB;

    /**
     * Hands ParamStringCB to BtnParamString; ParamStringCB is created at the end of initComponent,
     * so this is meaningful only after construction.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Row event handlers; every body is empty, so the log rows take no action on input.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int val) {
        }
        public void callingBackGoto(int param) {
        }
        public void callingBackCommand(int param, int state) {
        }
        public void callingBackString(int param, String st) {
        }
    }

    public WinStatDosing_Cl(Context context) {
        super(context);
        mContext = context;
        // Construction inflates the layout, starts this instance's own timer and creates
        // ParamStringCB; the timer keeps running until m_onDestroy.
        initComponent();
    }//-----------------------Constructure
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list_stat, this);
        log_amount_str = 0;
        flHasGot = false;
        flIsEnabled = false;
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);
        LL_ClearLog.setVisibility(View.GONE);

//timer
        handler_tim = new Handler() {
            // The Handler was created on the constructing thread, so handleMessage and TimerTick
            // run on that thread's Looper instead of the Timer thread, which is what lets
            // TimerTick touch views.
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick at once, then every 100 ms until the timer is cancelled.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }


    private void btnFinish() {  }



    private void RefreshStateParam() {

    }

    /**
     * Parses one reply. A check that fails returns with no change. Every reply that passes the CRC
     * check and whose byte count equals len_wait, the length the queued request expected, marks
     * the station connected and confirms to the service. Only a 172-byte reply carrying this
     * window's id changes the view.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        int date, month, year;

        // Rejects strings too short to hold a frame with its CRC before any conversion.
        if (mess.length() < 8) {  return;  }

// перевод принятых данных из асци в HEX
        byte rx_mess[] = MyConvert.AsciiToByte(mess);        //HEX from ASCII
        int mess_len = rx_mess.length;
// контрольная сумма принятого сообщения
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // The CRC covers all bytes but the last two; the low byte must sit at mess_len - 2 and the
        // high byte at mess_len - 1, compared as signed bytes after the casts.
        int crc_lo = (crc & 0xFF);
        int crc_hi = ((crc >> 8) & 0xFF);
        if ((byte) crc_hi != rx_mess[mess_len - 1])  {   return;  }
        if ((byte) crc_lo != rx_mess[mess_len - 2])  {   return;  }

        // A reply whose length differs from the expected one is dropped. For example, an 8-byte
        // answer to a save passes with len_wait 8 but skips the 172-byte branch below.
        if (len_wait == rx_mess.length)  {
// если соединение установлено
            if (mTCPClientService != null) {
                mTCPClientService.SetClientIsConnectedToStation();
            }

// Если корректный ответ (количество считанных байт соответствует запросу)
            if (LEN_WAIT_READ == rx_mess.length) {
// чтение переменных
                byte byte10 = rx_mess[10];
                byte byte11 = rx_mess[11];
                byte byte12 = rx_mess[12];
                byte byte13 = rx_mess[13];
                byte byte14 = rx_mess[14];
                byte byte15 = rx_mess[15];

// чтение времени
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Joins bytes 5, 4 and 3, in that order, with colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));



// id окна, количество записей и указатель журнала
                int id_Dos = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);
                log_amount_str  = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
                int log_ptr     = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);

                // Replies carrying another window's id update only the time.
                if (id_Dos == GlobalParam.MENU_STAT_DOSING_CL) {

                if (!flHasGot) {
                    flHasGot = true;

                    LL_Win_List.removeAllViews();
                    btnParStrLog.clear();


                    // Walks the ring back from log_ptr: slot s (1 to 30) starts at byte 20 + (s -
                    // 1) * 5, so slot 1 is bytes 20..24 and slot 30 is bytes 165..169, just before
                    // the CRC at 170 and 171.
                    for(int i=0;i<log_amount_str;i++) {
                        int index = 20 + (StatLogCalkPtr(log_ptr, i) - 1) * 5;
                        // Skips slots that land before byte 20 or would reach the CRC, as happens
                        // with a count or pointer beyond 30 in the reply.
                        if (index < 20 || index + 5 > rx_mess.length - 2) {  continue;  }

                        // Each 5-byte record is a 2-byte value followed by day, month and a year
                        // that is printed after "20".
                        int dosing  = MyConvert.ConvByteToInt(rx_mess[index+0],rx_mess[index+1]);
                        dosing      = MyConvert.ConvMyFloatToDWord(dosing);
                        date        = MyConvert.ConvByteToInt((byte) 0, rx_mess[index+2]);
                        month       = MyConvert.ConvByteToInt((byte) 0, rx_mess[index+3]);
                        year        = MyConvert.ConvByteToInt((byte) 0, rx_mess[index+4]);
                        String str = "Cl " + GlobalParam.StrFormat(dosing, 3) + "л - " + GlobalParam.StrFormat(date, 8) + "." + GlobalParam.StrFormat(month, 8) + ".20" + GlobalParam.StrFormat(year, 8);
                        BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                        btnParStrLog.add(tmpBtnParam);
                        LL_Win_List.addView(tmpBtnParam);
                    }

                }    }

            }

            // Reached for every reply whose length matched, including save answers.
            mTCPClientService.setConfirm();

            // After SendReqSaveParam has set the delay flag, the next matched reply only clears it
            // instead of marking all parameter states as received.
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }

        }//----------------------------ответ на команду и данные
    }//----------------------------------------------------parse-----

    // номер записи кольцевого журнала на 30 записей, отсчитанный назад от log_ptr
    int StatLogCalkPtr(  int log_ptr, int c) {
        // Example: log_ptr 3 and c 5 give 3 - 5 = -2, plus 30 is slot 28. Only one wrap is
        // applied, so a c above log_ptr + 29 stays below 1 and the parser skips it.
        int tmp_ptr = log_ptr - c;
        if (tmp_ptr < 1) {  tmp_ptr += 30;  }
        return tmp_ptr;
    }

//////////////////////////////////////////////////////////////send
    private void SendReqAllParam() {
        // Queued only when a connected service is attached, with 172 as the expected answer
        // length.
        String s = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_STAT_DOSING_CL);

        if (mTCPClientService != null) if (mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(s, 3, 0x14, 5, LEN_WAIT_READ);
        }
    }
//////////////////////////////////////////////////////////////send save param
    private void SendReqSaveParam(int addr_elem, int data) {
        String s = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if( mTCPClientService != null) {
            if( mTCPClientService.isConnected()) {
                // Queued with an expected answer length of 8, which the parser's length check then
                // matches.
                mTCPClientService.ResendsetDataToQueue(s, 5, 0x14, 5, 8);
            }
            // Set even when not connected, so the next matched reply skips the full-state refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }   //----------------------send-----------------------
//-------------------TCP Service---Resume/Pause/Stop/Destroy/TimerTick-------------
    public void m_onResume() {
        // Resumes the service's resending, sets every parameter state through SetParamStateAllRCV,
        // then refreshes.
        if (mTCPClientService != null)  { mTCPClientService.ResendResume(); }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    public void m_onPause() {
        if (mTCPClientService != null) { mTCPClientService.ResendPause(); }
    }
    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // The timer is cancelled first so no new messages are posted, then queued ones are removed
        // so TimerTick cannot run afterwards.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }


    private void TimerTick() {
        // With no service attached the list keeps its current visibility; otherwise it shows only
        // when connected and enabled together.
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else {
                LL_Win_List.setVisibility(View.GONE);
            }



        }

    }
//////////////////////////////////////////////////////////////TimerTask Class
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread and only posts an empty message, leaving all view work to the
         * handler.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

//--------------------------------разбор ответа---------------------
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }
//--------------------------------очистить всё---------------------
    public void m_Finish() {
        // Sets all parameter states to "no"; the timer and the list are left as they are.
        GlobalParam.SetParamStateAllNo();
    }
//---------------------------------проверка соединения---------------------
    public void m_IsConn() {
    }
//-----------------------------------послать запрос------------------
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

//-------------------------------------разрешение окна-----------------
    public void setEnable(boolean fl) {
        // Read by TimerTick, so the change becomes visible on the next tick, within about 100 ms.
        flIsEnabled = fl;
    }
//--------------------------------TCPClientService-------------------
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }
//--------------------------------SetInterfaceCB------------------
    public void SetInterfaceCB(InterfaceWin iCB ) {
        callBackInterf = iCB;
    }

}
