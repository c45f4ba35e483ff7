/*
 * Builds a list of ten statistics rows for the current device that hold no values and only lead to
 * other windows. It follows the same request and reply cycle as the settings window:
 * m_SendMainFrame queues a read of group 15 expecting 19 bytes, and m_SendToParse checks CRC and
 * length, shows the device clock from a 19-byte reply and confirms the transfer with the TCP
 * service. RefreshStateParam draws nothing, so a reply changes only GlobalParam states and the
 * clock. A 100 ms timer shows the list only while the station link is up and the window is
 * enabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinDominatorStatLog extends RelativeLayout {
    public final String TAG = "WinDominatorStatLog";
    private TCPClientService mTCPClientService = null;
    private Context mContext = null;
    /**
     * Set through setEnable; TimerTick needs it true, along with a live station link, to show the
     * list.
     */
    public boolean flIsEnabled;
    private Timer timer;
    private Handler handler_tim;
    /**
     * Byte length of a full read reply, CRC included; it is queued as the wait length and selects
     * the clock update in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ = 19;

    private BtnParamString btnParStrStatDosing_pH;
    private BtnParamString btnParStrStatDosing_Cl;
    private BtnParamString btnParStrStatParam_pH;
    private BtnParamString btnParStrStatParam_Cl;
    private BtnParamString btnParStrStatParam_Rx;
    private BtnParamString btnParStrStatParam_T;
    private BtnParamString btnParStrStat24Param_pH;
    private BtnParamString btnParStrStat24Param_Cl;
    private BtnParamString btnParStrStat24Param_Rx;
    private BtnParamString btnParStrStat24Param_T;
    private LinearLayout LL_Win_List;
    public WinDominatorStatLog(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private static final int k = -5;
    private static final int m = -8;


    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
        // Every row is BTN_PARAM_EDIT_EMPTY with a GlobalParam menu id, and only callingBackGoto
        // acts on them.
        btnParStrStatDosing_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH,  "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatDosing_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_CL, "Cl ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_CL, "Cl ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_Rx = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_RX,  "Rx ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_CL, "Cl ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_Rx = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_RX,  "Rx ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrStatDosing_pH);
        LL_Win_List.addView(btnParStrStatDosing_Cl);
        LL_Win_List.addView(btnParStrStatParam_pH);
        LL_Win_List.addView(btnParStrStatParam_Cl);
        LL_Win_List.addView(btnParStrStatParam_Rx);
        LL_Win_List.addView(btnParStrStatParam_T);
        LL_Win_List.addView(btnParStrStat24Param_pH);
        LL_Win_List.addView(btnParStrStat24Param_Cl);
        LL_Win_List.addView(btnParStrStat24Param_Rx);
        LL_Win_List.addView(btnParStrStat24Param_T);

        // Stays hidden until TimerTick sees the station link and flIsEnabled.
        LL_Win_List.setVisibility(GONE);



        //Таймер
        handler_tim = new Handler() {@Override public void handleMessage(Message msg) {  TimerTick(); }};
        // UpdateTimeTask posts an empty message every 100 ms, so TimerTick runs on the thread that
        // built this view.
        timer = new Timer();  timer.schedule(new UpdateTimeTask(), 0,100);
        RefreshStateParam();
        // Reaches BtnParamString only when setCB_from_Activity is called.
        ParamStringCB=new BtnParamStringCallback();

    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Stops the timer of each of the ten rows; m_onStop relies on this.
     */
    private void btnFinish(){
        btnParStrStatDosing_pH.TimerCancel();
        btnParStrStatDosing_Cl.TimerCancel();
        btnParStrStatParam_pH.TimerCancel();
        btnParStrStatParam_Cl.TimerCancel();
        btnParStrStatParam_Rx.TimerCancel();
        btnParStrStatParam_T.TimerCancel();
        btnParStrStat24Param_pH.TimerCancel();
        btnParStrStat24Param_Cl.TimerCancel();
        btnParStrStat24Param_Rx.TimerCancel();
        btnParStrStat24Param_T.TimerCancel();
    }

  


    /**
     * No row shows a value, so there is nothing to redraw.
     */
    private void RefreshStateParam(){
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        //проверить контрольную сумму
        int msg_len = rx_mess.length;
        // CRC16 over all bytes but the last two, stored low byte first at msg_len-2 and high byte
        // at msg_len-1.
        int n = MyCRC.Crc16(rx_mess, (msg_len - 2));
        byte crc_c = (byte) ((n >> 8) & 0xFF);
        byte crc_m = (byte) (n & 0xFF);
        if ((crc_c != rx_mess[msg_len - 1]) || (crc_m != rx_mess[msg_len - 2])) return;
        // A valid reply of another length, such as an 8-byte acknowledgement, is dropped.
        if (len_wait != rx_mess.length) return;

        // Marks the station link live for TimerTick.
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
        if(LEN_WAIT_READ == rx_mess.length) {
            int rxByte10 = rx_mess[10], rxByte11 = rx_mess[11], rxByte12 = rx_mess[12];
            int rxByte13 = rx_mess[13], rxByte14 = rx_mess[14], rxByte15 = rx_mess[15];
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Only the clock is shown, as byte 5, byte 4 and byte 3 joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
        }

        // Every reply that passes the checks confirms the pending transfer.
        mTCPClientService.setConfirm();
        // A queued write makes this reply count as its answer: the flag is cleared and no states
        // change.
        if(mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    private void SendReqAllParam() {
        // Reads parameter group 15 while connected, waiting for a 19-byte reply.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 15);
        if((mTCPClientService != null) && (mTCPClientService.isConnected()))
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, WinDominatorStatLog.LEN_WAIT_READ);
    }

    /**
     * Writes one value with an 8-byte reply expected; the delay flag is set even when not
     * connected.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()){
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }



    /**
     * Resumes resending and marks all params STATE_RCV.
     */
    public void m_onResume(){
        if (mTCPClientService !=null)mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    };
    public void m_onPause(){
        if (mTCPClientService !=null)mTCPClientService.ResendPause();
    };
    public void m_onStop(){
        btnFinish();
    };
    public void m_onDestroy(){
        timer.cancel();
        // Removing posted messages after cancelling keeps a tick already queued from reaching
        // TimerTick after destroy.
        handler_tim.removeMessages(0);
    };

    /**
     * With no TCPClientService set the list keeps its current visibility.
     */
    private void TimerTick(){
        if(mTCPClientService != null) {
            if ((mTCPClientService.GetClientIsConnectedToStation() == true) && (flIsEnabled == true))
                LL_Win_List.setVisibility(android.view.View.VISIBLE);
            else
                LL_Win_List.setVisibility(GONE);
        }
    }

    /**
     * Marks all params not received.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl){
        flIsEnabled=fl;
    }
    public void setTCPClientService(TCPClientService ctcp){ mTCPClientService=ctcp;}

    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin CB) {
        callBackInterf = CB;
    }
    public static interface InterfaceWin {
        void cb_SetWin(int i);
    }


    BtnParamStringCallback ParamStringCB;
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString { // call back interface implement BtnParamString
        /**
         * Empty, since no row here has an editable value.
         */
        @Override
        public void callingBack(int n, int val) {
        }
        @Override
        public void callingBackString(int n, String str) {
        }
        @Override
        public void callingBackGoto(int n) {
            // Needs callBackInterf set through SetInterfaceCB first, and passes the row number to
            // the host.
            callBackInterf.cb_SetWin(n);
        }
        @Override
        public void callingBackCommand(int n, int cmd) {        }
    };
}
