/*
 * A screen view for a controller that shows a status line, a clock and three menu buttons, where
 * the settings and service buttons ask for a four-digit password. The host activity wires it up
 * with setTCPClientService, SetInterfaceCB and setCB_from_Activity, passes lifecycle events
 * through the m_on* methods, and sends raw replies to m_SendToParse. ParsingAnswerServer checks
 * each reply's CRC and length, then decodes full status frames into the clock, the status string
 * and the two passwords that BtnParamStringCallback compares user input against. Every 100 ms a
 * Timer posts to a Handler, and TimerTick shows the button list only while the station is
 * connected and setEnable(true) is in effect.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinDominatorESC extends RelativeLayout {
    /**
     * The byte length of a full status reply. SendReqAllParam passes it as the expected reply
     * length, and only replies of exactly this length are decoded field by field.
     */
    private static final int LEN_WAIT_READ = 28;

    /**
     * This field is static, so all instances share it. Each full frame overwrites it from byte 24,
     * and it is then passed on to StatusString.
     */
    private static int disinf_mode = 0;

    private static final int k=-5;
    private static final int m=-8;


    public final String TAG = "WinDominatorESC";
    private Context mContext;
    private Timer timer;
    private LinearLayout LL_Win_List;

    /**
     * Set only through setEnable. TimerTick reads it to decide whether the button list may be
     * shown.
     */
    public boolean flIsEnabled;
    private Handler handler_tim;
    private TCPClientService mTCPClientService;
    /**
     * Both passwords are overwritten on every full status frame, from bytes 16–19 and 20–23. The
     * password buttons compare what the user typed against the latest values.
     */
    private String pass_adj="", pass_service="";

    private BtnParamString btnParStr_Setting;
    private BtnParamString btnParStr_Service;

    private BtnParamString btnParStr_Work;
    private StatusString mStatusString;
    /**
     * Receives events from the BtnParamString buttons. Only goto and string events do anything
     * here; value and command events are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

        public void callingBack(int id, int val) {
        }
        public void callingBackGoto(int id){
            callBackInterf.cb_SetWin(id);
        }
        public void callingBackCommand(int id, int cmd){
        }
        public void callingBackString(int id, String str){
            // Id 125 is the settings button and id 126 is the service button, as set in
            // initComponent. A matching password switches the activity to window 2 or window 3;
            // anything else shows a toast and leaves the window unchanged.
            if(id==125)
            {
                if(str.equals(pass_adj)) callBackInterf.cb_SetWin(2);
                else Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
            }
            else if(id==126)
            {
                if(str.equals(pass_service)) callBackInterf.cb_SetWin(3);
                else Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    BtnParamStringCallback ParamStringCB;

    //--------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // This runs on the Timer thread. It only posts a message, so TimerTick runs on the
            // looper the Handler was created on, where views may be changed.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //--------------------------------------------------------------------
    public WinDominatorESC(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }
    private void initComponent(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before any findViewById call below can find
        // LL_Status or LL_Win_List.
        layoutInflater.inflate(R.layout.win_list, this);
        flIsEnabled=false;

        mStatusString = new StatusString(mContext, 1);
        LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        btnParStr_Work = new BtnParamString(mContext, 0, "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
        // The settings and service buttons accept digits only, up to 4 characters, matching the
        // four bytes each password is built from.
        btnParStr_Setting = new BtnParamString(mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD,
                DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(4)});
        btnParStr_Service = new BtnParamString(mContext, 126, "СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD,
                DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(4)});

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStr_Work);
        LL_Win_List.addView(btnParStr_Setting);
        LL_Win_List.addView(btnParStr_Service);
        // The list starts hidden. TimerTick reveals it once a connection is reported.
        LL_Win_List.setVisibility(View.GONE);

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // Polls every 100 ms starting immediately; the timer is cancelled in m_onDestroy, the
        // buttons' own timers in btnFinish.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // ParamStringCB is assigned last, so setCB_from_Activity is only useful after construction
        // has finished.
        ParamStringCB = new WinDominatorESC.BtnParamStringCallback();
    }
    //--------------------------------------------------------------------
    private void btnFinish(){
        btnParStr_Work.TimerCancel();
        btnParStr_Setting.TimerCancel();
        btnParStr_Service.TimerCancel();
    }
    //--------------------------------------------------------------------
    public void setCB_from_Activity() {
        // Registers this window's callback through a static method of BtnParamString, instead of
        // through each button.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //--------------------------------------------------------------------
    private void RefreshStateParam(){
    }

    //--------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
        Log.v(TAG, String.format("DominatorESCParsingAnswerServer mess_len = %d",
                mess.length()) + " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        int crc;
        int kk=0;
        // Replies shorter than 8 characters are dropped before conversion. kk is 0, so every byte
        // index below is absolute.
        if(mess.length()<(8+kk)) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        final int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. The low byte of the CRC must equal the
        // second-to-last byte and the high byte the last byte. For example, CRC 0x1234 expects …,
        // 0x34, 0x12.
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if(((byte)((crc >> 8) & 0xff)== rx_mess[mess_len-1]))	{
            if(((byte)(crc  & 0xff) == rx_mess[mess_len-2])) {
                // The length must match the one the caller was waiting for. Only then is the
                // station marked as connected.
                if(len_wait == rx_mess.length) {
                    if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();

                        // Only a 28-byte frame is decoded. Shorter valid replies, such as the
                        // 8-byte reply expected after SendReqSaveParam, skip this block but still
                        // reach the confirmation below.
                        if (LEN_WAIT_READ == rx_mess.length) {
                            // The status bytes are 10 through 15, plus byte 25, and they go to
                            // StatusString together with disinf_mode.
                            byte stat_dat1 = rx_mess[10 + kk];
                            byte stat_dat2 = rx_mess[11 + kk];
                            byte stat_dat3 = rx_mess[12 + kk];
                            byte stat_dat4 = rx_mess[13 + kk];
                            byte stat_dat5 = rx_mess[14 + kk];
                            byte stat_dat6 = rx_mess[15 + kk];
                            byte stat_dat7 = rx_mess[25 + kk];

                            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                            // The clock text is bytes 5, 4 and 3, in that order, joined by colons.
                            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                            pass_adj=MyConvert.ConvInPassword(rx_mess[16], rx_mess[17], rx_mess[18], rx_mess[19]);
                            pass_service=MyConvert.ConvInPassword(rx_mess[20], rx_mess[21], rx_mess[22], rx_mess[23]);

                            disinf_mode=rx_mess[24];

                            StatusString.StatusStringDominator(mStatusString, stat_dat1, stat_dat2, stat_dat3, stat_dat4, stat_dat5, stat_dat6, stat_dat7, disinf_mode);
                        }

                    // After a write, SendReqSaveParam has set the delay flag. That reply only
                    // clears the flag, and the next reply marks all parameters as received.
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
    private void SendReqAllParam(){
        String mess;

        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
        if(mTCPClientService!=null){
            // The request goes out only while the service reports a connection, and it asks for a
            // LEN_WAIT_READ-byte reply so that the full decode runs.
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }
    //--------------------------------------------------------------------
    private void SendReqSaveParam(int addr_elem, int data){
        String mess;

        // Writes data to element addr_elem and expects an 8-byte reply. The delay flag then holds
        // back the next refresh.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null){
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //--------------------------------------------------------------------
    //--------------------------------------------------------------------
    public  void m_onResume(){
        if(mTCPClientService!=null) mTCPClientService.ResendResume();
        // On resume, all parameters return to the RCV state, and the status string is reset so it
        // redraws from the next frame.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
        if (mStatusString != null) {
            mStatusString.resetState();
        }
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
        // Stops the polling timer and drops any queued tick, so TimerTick cannot touch views after
        // destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    private void TimerTick(){
        // With no service attached, the list's visibility is left as it is.
        if(mTCPClientService!=null)
        {
            if(mTCPClientService.GetClientIsConnectedToStation()&&flIsEnabled){
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else{
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    //--------------------------------------------------------------------
    public void m_SendToParse(String data, int len_wait) {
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
        // The activity calls this to ask for a fresh status frame.
        SendReqAllParam();
    }
    //--------------------------------------------------------------------
    //--------------------------------------------------------------------
    public void setEnable(boolean fl)         {flIsEnabled=fl;}
    //--------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService){
        this.mTCPClientService = tTCPClientService;
    }

    //-----------------------------
    // Интерфейс обратной связи с вышестоящей Activity
    //-----------------------------
    public void SetInterfaceCB(WinDominatorESC.InterfaceWin iCB){
        this.callBackInterf = iCB;
    }
    /**
     * The activity implements this. cb_SetWin receives the window id to switch to, coming either
     * from a goto button or from a correct password.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }
    InterfaceWin callBackInterf;
}
