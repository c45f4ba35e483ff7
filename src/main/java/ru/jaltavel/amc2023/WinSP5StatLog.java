/*
 * Builds a statistics menu of five rows in the win_list layout; none of them shows a value, and
 * each only forwards its GlobalParam.MENU_STAT_* id through callingBackGoto to the InterfaceWin
 * set with SetInterfaceCB. Like the settings panel, a 100 ms Timer posts to a Handler that shows
 * the list only while the station link is up and the panel is enabled. m_SendMainFrame queues a
 * read with code 15, and m_SendToParse checks the reply's length and CRC, then updates only the
 * clock text. RefreshStateParam is empty, so parameter state changes have no visible effect here.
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

import java.util.Timer;
import java.util.TimerTask;

public class WinSP5StatLog extends RelativeLayout {

    /**
     * Length of the reply to this panel's read request; only frames of exactly this length update
     * the clock.
     */
    private static final int LEN_WAIT_READ = 19;

    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE = -5;

    private Timer timer;
    private Handler handler_tim;
    public boolean flIsEnabled;
    private LinearLayout LL_Win_List;
    public final String TAG = "WinSP5StatLog";
    private Context mContext;
    private TCPClientService mTCPClientService;
    BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;
    private BtnParamString btnParStatDosing_pH, btnParStatParam_pH, btnParStatParam_T,
            btnParStat24Param_pH, btnParStat24Param_T;

    public WinSP5StatLog(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish(){
        btnParStatDosing_pH.TimerCancel();
        btnParStatParam_pH.TimerCancel();
        btnParStatParam_T.TimerCancel();
        btnParStat24Param_pH.TimerCancel();
        btnParStat24Param_T.TimerCancel();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
        // All five rows use BTN_PARAM_EDIT_EMPTY and carry no value, so callingBack has nothing to
        // handle; their ids serve only as targets for cb_SetWin.
        btnParStatDosing_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH, "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStatParam_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStat24Param_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStatDosing_pH);
        LL_Win_List.addView(btnParStatParam_pH);
        LL_Win_List.addView(btnParStatParam_T);
        LL_Win_List.addView(btnParStat24Param_pH);
        LL_Win_List.addView(btnParStat24Param_T);

        // Stays hidden until a timer tick finds a link and an enabled panel.
        LL_Win_List.setVisibility(View.GONE);

        // Timer ticks run on a background thread, so they are passed through this Handler to reach
        // TimerTick, where the views can be changed.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);   // 100msec
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Has no body, so the state changes in m_onResume and ParsingAnswerServer draw nothing here.
     */
    private void RefreshStateParam() {
    }

    /**
     * Rejects frames shorter than 8 characters, frames with a CRC mismatch (the low byte sits
     * second to last and the high byte last), and frames whose length is not len_wait.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte[] rx_mess;
        if (mess.length() < 8) {
            return;
        }
        rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc_h = (byte) ((crc >> 8) & 0x000000FF);
        byte crc_l = (byte) (crc & 0x000000FF);
        if ((crc_h != rx_mess[mess_len - 1]) || (crc_l != rx_mess[mess_len - 2]) || (len_wait != rx_mess.length)) {
            return;
        }

        if (mTCPClientService!=null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        if (LEN_WAIT_READ == rx_mess.length) {
            byte b10 = rx_mess[10];
            byte b11 = rx_mess[11];
            byte b12 = rx_mess[12];
            byte b13 = rx_mess[13];
            byte b14 = rx_mess[14];
            byte b15 = rx_mess[15];
            //time
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 of the 19-byte reply give hours, minutes and seconds.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + //Час
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" + //Мин
                    MyConvert.ConvByteToStr(rx_mess[3])); //сек
        }
        // After a write, the first valid reply only clears the delay flag; the reply after that
        // marks every parameter YES.
        mTCPClientService.setConfirm();
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    private void SendReqAllParam() {
        // Uses code 15 instead of the settings panel's 2 and expects a LEN_WAIT_READ-byte reply;
        // nothing is queued while the service is missing or disconnected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 15);
        if (mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Sets the delay flag whenever a service exists, even if nothing was queued because the link
     * is down.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter as receiving; since RefreshStateParam draws nothing, only the resume
     * call on the service has an effect on this panel.
     */
    public void m_onResume() {
        if (mTCPClientService!=null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService!=null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    /**
     * Stops the Timer and drops queued tick messages, so TimerTick does not run after the panel is
     * destroyed.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Leaves the list's visibility unchanged while no service is attached.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
    }

    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Only navigation is handled; value, command and string events are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int btn_param_str_id, int param) {
        }

        /**
         * Passes the pressed row's MENU_STAT_* id to the window switcher.
         */
        @Override
        public void callingBackGoto(int btn_param_str_id) {
            callBackInterf.cb_SetWin(btn_param_str_id);
        }

        @Override
        public void callingBackCommand(int btn_param_str_id, int com) {}

        @Override
        public void callingBackString(int par_id,  String mess) {

        }
    }

    public void setEnable(boolean fl) {
        this.flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        this.mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin new_interf){
        callBackInterf = new_interf;
    }

    public interface InterfaceWin {
        //притисканием на кнопку перехода выполняется этот метод с подстановкой нужного значения win
        void cb_SetWin(int win);
    }
}
