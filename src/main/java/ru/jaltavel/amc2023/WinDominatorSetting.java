/*
 * Builds a settings screen of parameter rows for the current device and keeps it in step with
 * replies from a TCPClientService. m_SendMainFrame queues a read request, and each reply handed to
 * m_SendToParse is checked by CRC and length; a 28-byte reply fills GlobalParam.param 21, 22 and
 * 23 and the rows are redrawn. An edit on a row comes back through BtnParamStringCallback, which
 * queues a write and puts that parameter into STATE_RCV until a later reply. A 100 ms timer shows
 * the list only while the station link is up and the window is enabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinDominatorSetting extends RelativeLayout {
    public final String TAG = "WinDominatorSetting";
    private TCPClientService mTCPClientService = null;
    private Context mContext = null;
    /**
     * Set through setEnable; TimerTick shows the list only while this is true and the service
     * reports the station connected.
     */
    public boolean flIsEnabled;
    private Timer timer;
    private Handler handler_tim;
    /**
     * Byte length of a full read reply, CRC included; it is the wait length queued with the read
     * request and the length that selects field decoding in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ = 28;

    private BtnParamString btnParStrVolBass;
    private BtnParamString btnParStrLoadBass;
    private BtnParamString btnParStrGoFiltDoliv;
    private BtnParamString btnParStrGoDosingInfo;
    private BtnParamString btnParStrBL_BR;

    private LinearLayout LL_Win_List;
    public WinDominatorSetting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private static final int k = -5;
    private static final int m = -8;


    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view is what lets findViewById below and in ParsingAnswerServer find
        // LL_Win_List and TV_Time.
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        // The ids 22, 21 and 23 are the numbers callingBack tests and the indexes into
        // GlobalParam.param that the display methods read.
        btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.LoadPool);
        btnParStrGoFiltDoliv = new BtnParamString(mContext, 27, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrBL_BR = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);

        // Hidden until TimerTick sees both the station link and flIsEnabled.
        LL_Win_List.setVisibility(GONE);

        // Parameter 21 is an index into LoadPool, so its range runs from 0 up to the last index.
        GlobalParam.param[21].SetValMin(0);
        // With a LoadPool of 4 entries the range is 0 to 3, matching the indexes PoolLoad_disp
        // uses on LoadPool.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);

        //Таймер
        handler_tim = new Handler() {@Override public void handleMessage(Message msg) { TimerTick(); }};
        // The Timer runs UpdateTimeTask every 100 ms on its own thread; the task only posts an
        // empty message, so TimerTick runs through handler_tim on the thread that built this view
        // and may change views.
        timer = new Timer();  timer.schedule(new UpdateTimeTask(), 0,100);
        RefreshStateParam();
        // The callback exists from here on but reaches BtnParamString only once
        // setCB_from_Activity is called.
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
     * Stops each row's own timer; m_onStop relies on this.
     */
    private void btnFinish(){
        btnParStrVolBass.TimerCancel();
        btnParStrLoadBass.TimerCancel();
        btnParStrGoFiltDoliv.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    /**
     * Draws the row for param 22 from its state: STATE_YES shows the value text, STATE_RCV hides
     * the text and repeats the wait animation without end, any other state shows the placeholder
     * text.
     */
    private void PoolValBass_disp(){
        if(GlobalParam.param[22].GetState() == CodeState.STATE_YES){
            btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
            btnParStrVolBass.getTVParamVal().setVisibility(VISIBLE);;
            btnParStrVolBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[22].GetState() == CodeState.STATE_RCV){
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrVolBass.getTVParamVal().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrVolBass.getTVParamVal().setText("--.-");
            btnParStrVolBass.getTVParamVal().setVisibility(VISIBLE);;
            btnParStrVolBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three states as PoolValBass_disp, but the text is the LoadPool entry chosen by param
     * 21's value, so a value of 2 shows LoadPool[2].
     */
    private void PoolLoad_disp(){
        if(GlobalParam.param[21].GetState() == CodeState.STATE_YES){
            btnParStrLoadBass.getTVParamVal().setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStrLoadBass.getTVParamVal().setVisibility(VISIBLE);;
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
        else  if(GlobalParam.param[21].GetState() == CodeState.STATE_RCV){
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrLoadBass.getTVParamVal().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrLoadBass.getTVParamVal().setText("--.-");
            btnParStrLoadBass.getTVParamVal().setVisibility(VISIBLE);;
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three states for param 23, with "-" as the placeholder.
     */
    private void PoolBL_BR_disp(){
        if(GlobalParam.param[23].GetState() == CodeState.STATE_YES){
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[23].GetState() == CodeState.STATE_RCV){
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrBL_BR.getTVParamVal().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(VISIBLE);
        } else{
            btnParStrBL_BR.getTVParamVal().setText("-");
            btnParStrBL_BR.getTVParamVal().setVisibility(VISIBLE);;
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Only the three value rows are redrawn; the other two rows carry no value.
     */
    private void RefreshStateParam(){
        if(btnParStrVolBass != null) PoolValBass_disp();
        if(btnParStrLoadBass != null) PoolLoad_disp();
        if(btnParStrBL_BR != null) PoolBL_BR_disp();
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        // Anything under 8 characters is dropped before conversion.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        //проверить контрольную сумму
        int msg_len = rx_mess.length;
        // The CRC16 covers every byte but the last two; the reply stores it low byte first, so for
        // n = 0x1234 the message must end in 0x34 then 0x12.
        int n = MyCRC.Crc16(rx_mess, (msg_len - 2));
        byte crc_c = (byte) ((n >> 8) & 0xFF);
        byte crc_m = (byte) (n & 0xFF);
        if ((crc_c != rx_mess[msg_len - 1]) || (crc_m != rx_mess[msg_len - 2])) return;
        // A valid reply of another length is ignored, for example an 8-byte write acknowledgement
        // when 28 bytes were expected.
        if (len_wait != rx_mess.length) return;

        // Marks the station link live, which TimerTick reads to show the list.
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();

        // Only a full read reply carries field data; shorter acknowledgements go straight to
        // confirmation.
        if(LEN_WAIT_READ == rx_mess.length){
            int rxByte10 = rx_mess[10], rxByte11 = rx_mess[11], rxByte12 = rx_mess[12];
            int rxByte13 = rx_mess[13], rxByte14 = rx_mess[14], rxByte15 = rx_mess[15];
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
            // Shown as byte 5, byte 4 and byte 3 joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
            // Param 22 takes value, min and max from byte pairs 16-17, 18-19 and 20-21; params 21
            // and 23 below use single bytes with a zero byte passed as the first argument.
            GlobalParam.param[22].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
            GlobalParam.param[22].SetValMin(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
            GlobalParam.param[22].SetValMax(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
            GlobalParam.param[21].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
            GlobalParam.param[23].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));
            GlobalParam.param[23].SetValMin(MyConvert.ConvByteToInt((byte) 0, rx_mess[24]));
            GlobalParam.param[23].SetValMax(MyConvert.ConvByteToInt((byte) 0, rx_mess[25]));
        }
        // Every reply that passes the checks confirms the pending transfer.
        mTCPClientService.setConfirm();
        // If a write was queued since the last reply, this reply is taken as its answer: the flag
        // is cleared and states stay as they are, so the edited row keeps its wait icon until the
        // next reply sets all params to STATE_YES and redraws.
        if(mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    private void SendReqAllParam() {
        // Reads parameter group 2 of the current device, queued only while connected and waiting
        // for a 28-byte reply.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
        if((mTCPClientService != null) && (mTCPClientService.isConnected() == true))
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, WinDominatorSetting.LEN_WAIT_READ);
    }

    /**
     * Queues a write of one value to the given element address with an 8-byte reply expected; the
     * delay flag is set even when not connected, so the next accepted reply clears it instead of
     * refreshing states.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected() == true){
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }



    /**
     * Resumes resending and marks all params STATE_RCV, so every value row shows its wait
     * animation until a reply arrives.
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

    /**
     * Stops the 100 ms ticks; a tick already posted to handler_tim may still run.
     */
    public void m_onDestroy(){
        timer.cancel();
    };


    /**
     * Runs on each 100 ms tick; with no TCPClientService set the list keeps its current
     * visibility.
     */
    private void TimerTick(){
        if(mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Marks all params not received, so the next redraw shows placeholders.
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

    /**
     * Must be set through SetInterfaceCB before a row triggers callingBackGoto.
     */
    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin CB) {
        callBackInterf = CB;
    }
    public static interface InterfaceWin {
        void cb_SetWin(int i);
    }
    BtnParamStringCallback ParamStringCB;
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString { // call back interface implement BtnParamString
        @Override
        public void callingBack(int n, int val) {
            // Each editable id maps to a device element address for the write: 22 to 3110, 21 to
            // 3250, 23 to 200; the param then goes to STATE_RCV and its row is redrawn with the
            // wait animation.
            if(n == 22) {
                SendReqSaveParam(3110, val);
                GlobalParam.param[22].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolValBass_disp();
            }
            else if(n == 21) {
                SendReqSaveParam(3250, val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            }
            else if(n == 23) {
                SendReqSaveParam(200, val);
                GlobalParam.param[23].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolBL_BR_disp();
            }
        }
        @Override
        public void callingBackString(int n, String str) {
        }
        @Override
        public void callingBackGoto(int n) {
          // Passes the row number to the host so it can switch windows.
          callBackInterf.cb_SetWin(n);
        }
        @Override
        public void callingBackCommand(int n, int cmd) {        }
    };
}
