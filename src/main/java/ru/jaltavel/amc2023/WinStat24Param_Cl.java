/*
 * Shows a list of values labelled Cl, each with an hour and minute, read back from a 24-slot log
 * on the device. m_SendMainFrame requests the log frame, and the host passes the reply through
 * m_SendToParse into ParsingAnswerServer. After the CRC and length checks, a reply of
 * LEN_WAIT_READ bytes updates the time label and, the first time its window id matches this
 * screen, fills the list with one row per record, newest first. The row list btnParStrLog is
 * static and is cleared before each fill. A 100 ms timer shows the list only while the station
 * link is up and setEnable(true) has been called.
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

/***
 * МЕНЮ - Статистика - Содержание свободного хлора
 * Вывод списка статистических данных
 *
 */
public class WinStat24Param_Cl extends RelativeLayout {
    public final String TAG = "WinStat24Param_Cl";

    private static final int m = -8;
    private static final int k = -5;
    /**
     * Byte length of the log reply: the 4-byte records for 24 slots start at offset 20, so slot 24
     * ends at byte 115 and the two CRC bytes sit at 116 and 117.
     */
    private static final int LEN_WAIT_READ = 118;

    private Timer timer;
    private Handler handler_tim;
    private static int log_amount_str;
    /**
     * Static, so the rows are shared across instances; it is cleared before each fill so that its
     * index matches the loop counter used with get(i).
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();
    /**
     * Set by the first matching log reply and reset here in initComponent, so later replies do not
     * rebuild the list.
     */
    private boolean flHasGot = false;
    private Context mContext;
    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;

    public boolean flIsEnabled = false;

    public WinStat24Param_Cl(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private TCPClientService mTCPClientService;

    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout resource that will be displayed
        inflater.inflate(R.layout.win_list_stat, this);

        log_amount_str = 0;

        flHasGot = false;
        flIsEnabled = false;



        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);

        // The clear-log row of the inflated layout is hidden on this screen.
        LL_ClearLog.setVisibility(View.GONE);


        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Fires at once and then every 100 ms on the Timer thread until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Every method is empty, so events that BtnParamString reports to this callback are ignored by
     * this screen.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBackString(int id, String password) {

        }

        @Override
        public void callingBack(int id, int index) {

        }

        @Override
        public void callingBackCommand(int id, int param_val) {

        }

        @Override
        public void callingBackGoto(int id) {

        }
    }
    public interface InterfaceWin {
        public void cb_SetWin(int win_num);
    }
    BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;
    private void btnFinish(){


    }

    /**
     * Empty: rows are built only in ParsingAnswerServer, so calls from initComponent, m_onResume
     * and the parser change nothing here.
     */
    private void RefreshStateParam()
    {


    }

    /**
     * Drops replies that are shorter than 8 characters, that fail the CRC (low byte second to
     * last, high byte last) or whose length differs from len_wait; a good reply marks the station
     * link as up.
     */
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        byte[] rx_mess;
        byte crc_lo = 0;
        byte crc_hi = 0;

        if(mess.length() < 8)
            return;

        rx_mess = MyConvert.AsciiToByte(mess);


        int mess_len = rx_mess.length;

        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        crc_hi = (byte) ((crc >> 8) & 0x00ff);
        crc_lo = (byte) (crc & 0x00ff);

        if( (crc_hi != rx_mess[mess_len-1])||
            (crc_lo != rx_mess[mess_len-2]))
            return;

        if(len_wait != rx_mess.length)
            return;

        if(mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        if( LEN_WAIT_READ == rx_mess.length)
        {

            byte byte10 = rx_mess[10];
            byte byte11 = rx_mess[11];
            byte byte12 = rx_mess[12];
            byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14];
            byte byte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText( ""+
                    MyConvert.ConvByteToStr(rx_mess[5])+":"+
                    MyConvert.ConvByteToStr(rx_mess[4])+":"+
                    MyConvert.ConvByteToStr(rx_mess[3]));

            // In a full log reply, bytes 17, 18 and 19 give the window id, the record count and
            // the slot of the newest record.
            int win_id = MyConvert.ConvByteToInt((byte)0, rx_mess[17]);

            log_amount_str  = MyConvert.ConvByteToInt((byte)0, rx_mess[18]);
            int log_ptr = MyConvert.ConvByteToInt((byte)0, rx_mess[19]);

            // The list is built only once: the window id must be this screen's and flHasGot must
            // still be false.
            if( (win_id == GlobalParam.MENU_STAT_24_PARAM_CL) &&
                (flHasGot == false))
            {
                flHasGot = true;
                int tmp_ptr = 0;

                LL_Win_List.removeAllViews();

                btnParStrLog.clear();

                int cl_value = 0;
                int cl_min = 0;

                // записи по 4 байта: значение (2), минуты, часы; от последней к первой
                for( int i = 0; i < log_amount_str; i++)
                {
                    // Example with log_ptr 3 and 5 records: slots 3, 2, 1, 24, 23, newest first.
                    tmp_ptr = StatLogCalkPtr(log_ptr, i);

                    // The record base is m+28, that is 20, plus 4 bytes per slot, so slot 1 starts
                    // at 20 and slot 24 at 112. The loop stops at the first slot outside 1..24 or
                    // past the reply; e.g. log_ptr 3 with i 28 gives -25+24 = -1.
                    int rec_base = m+28+ (tmp_ptr - 1)*4;
                    if (tmp_ptr < 1 || tmp_ptr > 24 || rec_base < 0 || rec_base + 3 >= rx_mess.length)
                        break;

                    cl_value = MyConvert.ConvByteToInt(rx_mess[m+28+ (tmp_ptr - 1)*4+0], rx_mess[m+28+ (tmp_ptr - 1)*4+1]);
                    cl_min = MyConvert.ConvByteToInt((byte)0, rx_mess[m+28+ (tmp_ptr - 1)*4+2]);
                    int cl_hours = MyConvert.ConvByteToInt((byte)0, rx_mess[m+28+ (tmp_ptr - 1)*4+3]);

                    String mess_event = "";

                    // Formats the value with StrFormat code 2, and the hours and minutes with code
                    // 8, into one row label.
                    mess_event = "Cl "+ GlobalParam.StrFormat(cl_value, 2) +" - "+GlobalParam.StrFormat(cl_hours, 8)+":"+GlobalParam.StrFormat(cl_min, 8);

                    // Every row uses id 0, so rows cannot be told apart by id in callbacks.
                    BtnParamString tmpBtnParam = new BtnParamString(

                            mContext,
                            0,
                            mess_event,

                            BtnParamString.BTN_PARAM_EDIT_EMPTY
                    );
                    btnParStrLog.add(tmpBtnParam);
                    // Indexing with i works because the list was cleared first and one row is
                    // added per pass; a break happens before the add, so the list and the loop
                    // counter stay aligned.
                    LL_Win_List.addView(btnParStrLog.get(i));

                }

            }

        }
        // Runs for every accepted reply, whether or not it rebuilt the list; the delay flag comes
        // from SendReqSaveParam.
        mTCPClientService.setConfirm(); // корректный ответ от злектроники 1 раз отображаем текущие значения параметров на экране
        if(mTCPClientService.isFlDelayRefreshStatus() == false)
        {
            GlobalParam.SetParamStateAllYes();

            RefreshStateParam();
        }
        else
            mTCPClientService.setFlDelayRefreshStatus(false);

    }

    /**
     * Steps back c slots from the newest and wraps only once into 1..24; for example 2 - 3 = -1
     * becomes 23.
     */
    int StatLogCalkPtr(int log_ptr, int c)
    {
        int tmp_ptr = log_ptr - c;

        tmp_ptr = (tmp_ptr < 1)? tmp_ptr + 24: tmp_ptr;

        return tmp_ptr;
    }

    private void SendReqAllParam()
    {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_STAT_24_PARAM_CL);


        if(mTCPClientService != null && mTCPClientService.isConnected())
        {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Queued only while connected, yet the delay flag is set whenever a service exists, so the
     * next accepted reply skips the state refresh.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    public void m_onResume(){
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();

        RefreshStateParam();
    }

    public void m_onPause(){

        if(mTCPClientService != null)
            mTCPClientService.ResendPause();

    }

    public void m_onStop(){
        btnFinish();
    }

    /**
     * Stops the 100 ms ticks and drops any tick already posted, so TimerTick cannot run on this
     * view afterwards.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    public void m_SendToParse(String mess, int len_wait)
    {
        ParsingAnswerServer(mess, len_wait);
    }

    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {


    }

    public void m_SendMainFrame()
    {
        SendReqAllParam();
    }

    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * With no service set the visibility is left as it is; otherwise the list is shown only if the
     * link is up and the screen is enabled.
     */
    private void TimerTick()
    {
        if(mTCPClientService != null)
        {
            if(
                mTCPClientService.GetClientIsConnectedToStation() == true
                &&
                ( flIsEnabled == true)  )
            {
                LL_Win_List.setVisibility(View.VISIBLE);

            }
            else
            {
                LL_Win_List.setVisibility(View.GONE);
            }
        }

    }

}
