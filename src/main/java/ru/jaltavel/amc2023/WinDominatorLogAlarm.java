/*
 * A view that shows the controller's alarm log as a list of read-only buttons, one per entry, with
 * the newest entry first. m_SendMainFrame requests the log frame, and m_SendToParse passes the
 * 202-byte reply to ParsingAnswerServer, which checks the CRC and length and updates the clock.
 * When the frame's window byte matches the alarm log id and the entry count has changed, it
 * rebuilds the list from a 30-slot ring buffer. The clear button writes 0 to element 9 and hides
 * itself. As in the other windows, a 100 ms Timer drives TimerTick, which shows the list only
 * while the station is connected and the window is enabled.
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

public class WinDominatorLogAlarm extends RelativeLayout {
    /**
     * 202 bytes: a header through byte 19, then 30 entries of 6 bytes at bytes 20–199, then the
     * two CRC bytes at 200 and 201. So 20 + 30 × 6 + 2 = 202.
     */
    private static final int LEN_WAIT_READ = 202;

    private static final int k=-5;
    private static final int m=-8;

    public final String TAG = "WinDominatorLogAlarm";

    private Context mContext;
    private Timer timer;
    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;

    public boolean flIsEnabled;
    private Handler handler_tim;
    private TCPClientService mTCPClientService;

    /**
     * Indexed by the event code stored in each entry's first byte. A code at or beyond the array
     * length is shown as entry 0.
     */
    public static final String[] LogAlarmStr = {"НОРМА pH",
            "Недост.доз. pH",
            "НОРМА Cl",
            "Недост.доз. Cl",
            "НОРМА Cl",
            "Недост.доз. Cl",
            "Фильтрация1 с/х",
            "Фильтрация1 перегруз.",
            "Внешняя блокировка",
            "Фильтрация2 с/х",
            "Фильтрация2 перегруз.",
            "POWER ON",
            "Долив",
            "Нет потока",
            "Промывка",
            "Авария датч. pH",
            "Авария датч. Cl",
            "Авария датч. Rx",
    };

    /**
     * log_amount_str is the entry count from byte 18, and log_amount_str_old is the count last
     * drawn. Both are static, so every instance shares them, and each construction resets them to
     * 0.
     */
    private static int log_amount_str=0;
    private static int log_amount_str_old=0;
    /**
     * Holds the entry buttons now in LL_Win_List. It is static, and it is cleared at the start of
     * every rebuild.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<BtnParamString>();
    private BtnParamString btnParStrLogAlarmClear;
    /**
     * True once the list has been built for the current count.
     */
    private boolean flHasGot;

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

        public void callingBack(int id, int val) {}
        public void callingBackGoto(int id){
            // The clear button has this id. Copying the count into log_amount_str_old stops a
            // frame with the same count from redrawing. The visible list stays until a later frame
            // reports a different count: for example, old 5 then new 0 triggers a rebuild that
            // produces an empty list.
            if(id==GlobalParam.MENU_ALARMS_LOG){
                SendReqSaveParam(9, 0);
                log_amount_str_old=log_amount_str;
                LL_ClearLog.setVisibility(View.GONE);
                flHasGot=false;
            }
        }
        public void callingBackCommand(int id, int cmd){
        }
        public void callingBackString(int id, String str){
        }
    }
    BtnParamStringCallback ParamStringCB;

    //--------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }
    //--------------------------------------------------------------------
    public WinDominatorLogAlarm(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }
    private void initComponent(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.win_list_stat, this);
        flIsEnabled=false;

        log_amount_str=0;
        log_amount_str_old=0;
        flHasGot=false;

        // Its id is MENU_ALARMS_LOG, which is what callingBackGoto checks for.
        btnParStrLogAlarmClear = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG, "ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);
        LL_ClearLog.addView(btnParStrLogAlarmClear);
        // Hidden until a rebuild finds a non-zero count.
        LL_ClearLog.setVisibility(View.GONE);

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    //--------------------------------------------------------------------
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //--------------------------------------------------------------------
    private void btnFinish(){
        btnParStrLogAlarmClear.TimerCancel();
    }

    //--------------------------------------------------------------------
    private void RefreshStateParam(){
    }

    //--------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
        int crc;
        int kk=0;
        // The same CRC check and length check as in the other windows: the low CRC byte is
        // second-to-last and the high byte is last.
        if(mess.length()<(8+kk)) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        final int mess_len = rx_mess.length;
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if(((byte)((crc >> 8) & 0xff)== rx_mess[mess_len-1]))	{
            if(((byte)(crc  & 0xff) == rx_mess[mess_len-2])) {
                if(len_wait == rx_mess.length) {
                    if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();

                        if (LEN_WAIT_READ == rx_mess.length) {

                            byte stat_dat1 = rx_mess[10 + kk];
                            byte stat_dat2 = rx_mess[11 + kk];
                            byte stat_dat3 = rx_mess[12 + kk];
                            byte stat_dat4 = rx_mess[13 + kk];
                            byte stat_dat5 = rx_mess[14 + kk];
                            byte stat_dat6 = rx_mess[15 + kk];

                            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                            // Bytes 17, 18 and 19 are the window id, the entry count, and the slot
                            // of the newest entry. Each is read through ConvByteToInt with 0x00 as
                            // its first argument.
                            int win_id=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ 17]);
                            log_amount_str=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ 18]);
                            int log_ptr=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ 19]);

                            if(win_id==GlobalParam.MENU_ALARMS_LOG)
                            {
                                // The list is built only once per change of count; later frames
                                // with the same data do not redraw it until flHasGot is cleared by
                                // a count change or the clear button.
                                if(log_amount_str!=log_amount_str_old) flHasGot=false;
                                // Because of the line above, this condition holds exactly when the
                                // count differs from the one last drawn.
                                if(!flHasGot
                                        &&
                                        log_amount_str!=log_amount_str_old
                                        )
                                {
                                    flHasGot=true;
                                    log_amount_str_old=log_amount_str;
                                    LL_Win_List.removeAllViews();
                                    btnParStrLog.clear();

                                    // The clear button is shown only when the device reports at
                                    // least one entry.
                                    if(log_amount_str!=0) LL_ClearLog.setVisibility(View.VISIBLE);

                                    for(int i=0;i<log_amount_str;i++)
                                    {
                                        // записи журнала по 6 байт, начиная с байта 20
                                        int index=((AlarmLogCalkPtr(log_ptr, i)-1)*6)+20;
                                        // With mess_len 202, index+5 must be below 200, which
                                        // allows indexes up to 194, that is slots 1 to 30. Slots
                                        // outside that range, or below 1, are skipped rather than
                                        // read.
                                        if(index<20 || index+5>=mess_len-2) continue;

                                        int num=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ index+0]);
                                        int hour=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ index+1]);
                                        int min=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ index+2]);
                                        int date=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ index+3]);
                                        int month=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ index+4]);
                                        int year=MyConvert.ConvByteToInt((byte)0x00, rx_mess[ index+5]);

                                        if(num>=LogAlarmStr.length) num=0;
                                        // The label is the event name, a dash, hour:minute, then
                                        // date.month and the year after a literal ".20".
                                        String str=LogAlarmStr[num]+"-"+GlobalParam.StrFormat(hour, 8)+":"+
                                                GlobalParam.StrFormat(min, 8)+" "+
                                                GlobalParam.StrFormat(date, 8)+"."+
                                                GlobalParam.StrFormat(month, 8)+".20"+
                                                GlobalParam.StrFormat(year, 8);
                                        // Each entry is a button with id 0 and no edit action, so
                                        // tapping it does nothing in callingBackGoto.
                                        BtnParamString tmpBtnParam=new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                                        btnParStrLog.add(tmpBtnParam);
                                        LL_Win_List.addView(tmpBtnParam);
                                    }
                                }
                            }
                        }

                    mTCPClientService.setConfirm();
                    if(!mTCPClientService.isFlDelayRefreshStatus()) {
                        GlobalParam.SetParamStateAllYes();
                        RefreshStateParam();
                    } else {
                        mTCPClientService.setFlDelayRefreshStatus(false);
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------------
    // номер записи в кольцевом журнале из 30 записей, отсчитанный назад от log_ptr
    int AlarmLogCalkPtr(int log_ptr, int c){
        // Steps c entries back from log_ptr and wraps once by 30. For example, log_ptr 2 and c 5
        // give −3, which becomes 27. A step larger than log_ptr+29 stays below 1, and the caller
        // then skips that slot.
        int tmp_ptr=log_ptr-c;
        if(tmp_ptr<1) tmp_ptr+=30;
        return tmp_ptr;
    }
    //--------------------------------------------------------------------
    private void SendReqAllParam(){
        String mess;

        // Asks for the alarm log window's frame, expecting a LEN_WAIT_READ-byte reply.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);
        if(mTCPClientService!=null){
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    //--------------------------------------------------------------------
    private void SendReqSaveParam(int addr_elem, int data){
        String mess;

        // Writes data to element addr_elem and expects an 8-byte reply. The delay flag makes the
        // next reply clear the flag instead of marking the parameters as received.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null){
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //--------------------------------------------------------------------
    public  void m_onResume(){
        if(mTCPClientService!=null) mTCPClientService.ResendResume();
        // On resume, all parameters return to the RCV state, so they are reloaded from the next
        // frames.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    //--------------------------------------------------------------------
    public  void m_onPause(){
        if(mTCPClientService!=null) mTCPClientService.ResendPause();
    }
    //--------------------------------------------------------------------
    public  void m_onStop(){
        btnFinish();
    }
    //--------------------------------------------------------------------
    public  void m_onDestroy(){
        timer.cancel();
        // Message code 0 is the only one UpdateTimeTask sends, so this drops every pending tick.
        handler_tim.removeMessages(0);
    }
    private void TimerTick(){
        if(mTCPClientService!=null)
        {
            // Both a reported station connection and setEnable(true) are needed before the log
            // list is shown. With no service attached, the list's visibility is left as it is.
            if(mTCPClientService.GetClientIsConnectedToStation()&&flIsEnabled){
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else{
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    //--------------------------------------------------------------------
    public void m_SendToParse(String data,int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    //--------------------------------------------------------------------
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    //--------------------------------------------------------------------
    public void m_IsConn(){}
    //--------------------------------------------------------------------
    public void m_SendMainFrame(){
        // The activity calls this to request the alarm log frame.
        SendReqAllParam();
    }
    //--------------------------------------------------------------------
    //--------------------------------------------------------------------
    public void setEnable(boolean fl)         {
        flIsEnabled=fl;
    }
    //--------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService){
        this.mTCPClientService = tTCPClientService;
    }

    //-----------------------------
    // Интерфейс обратной связи с вышестоящей Activity
    //-----------------------------
    public void SetInterfaceCB(InterfaceWin iCB){
        this.callBackInterf = iCB;
    }
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }
    InterfaceWin callBackInterf;
}
