/*
 * Shows four heating parameters of a station in a list of BtnParamString rows and keeps them in
 * step with the device over a TCPClientService. Values live in the shared GlobalParam.param slots
 * 38, 186, 185 and 210, and each row redraws from its slot's state and value. m_SendMainFrame
 * queues a read request, and the reply comes back through m_SendToParse, which checks the frame,
 * stores the decoded fields and redraws. Edits made on a row arrive in BtnParamStringCallback,
 * which queues a write and puts that slot into the waiting state. A 100 ms timer shows the list
 * only while the station is connected and setEnable(true) has been called.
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

public class WinSPBLHeating extends RelativeLayout {

    public final String TAG = "WinSPBLHeating";

    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE = -5;
    /**
     * Length in bytes of a complete read reply; SendReqAllParam passes it as the expected length,
     * and fields are decoded only from frames of exactly this size.
     */
    private static final int LEN_WAIT_READ = 33;

    private Context mContext;
    /**
     * Starts false and is changed only by setEnable; TimerTick needs it true, together with a live
     * station link, before the list is shown.
     */
    public boolean flIsEnabled;
    /**
     * Stays null until setTCPClientService is called; until then no request is sent and TimerTick
     * leaves the list's visibility unchanged.
     */
    private TCPClientService mTCPClientService;
    InterfaceWin callBackInterf;

    /**
     * Built at the end of initComponent, but it receives row edits only after setCB_from_Activity
     * registers it with BtnParamString.
     */
    BtnParamStringCallback ParamStringCB;

    private Timer timer;
    private LinearLayout LL_Win_List;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this panel, so
     * ticks fired on the Timer thread reach TimerTick on that thread, where touching views is
     * allowed.
     */
    private Handler handler_tim;

    private BtnParamString btnParStrHeatPrior;
    private BtnParamString btnParStrHeatCarrierCtrl;
    private BtnParamString btnParStrHeatDeltaT;
    private BtnParamString btnParStrAdcTemper2;

    public WinSPBLHeating(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The number given to each row is its GlobalParam.param slot; the same number comes back
        // as elem_id in callingBack.
        btnParStrHeatPrior = new BtnParamString(mContext, 38, "Приор.нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrHeatCarrierCtrl = new BtnParamString(mContext, 186, "Контр.теплонос.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrHeatDeltaT = new BtnParamString(mContext, 185, "Дельта.т.теплосъема:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAdcTemper2 = new BtnParamString(mContext, 210, "Температура t2:", BtnParamString.BTN_PARAM_VIEW_ONLY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrHeatPrior);
        LL_Win_List.addView(btnParStrHeatCarrierCtrl);
        LL_Win_List.addView(btnParStrHeatDeltaT);
        LL_Win_List.addView(btnParStrAdcTemper2);
        // Hidden until a timer tick finds the station connected and the panel enabled.
        LL_Win_List.setVisibility(GONE);

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The timer starts immediately and repeats every 100 ms. It is cancelled in
        // m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // First draw uses whatever states GlobalParam already holds, before any reply has arrived.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }


    public void setCB_from_Activity() {
        // Row edits reach callingBack only after this static registration is made.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //---   Отображение   списка ----------------------------------------
    private void btnFinish() {
        // Stops each row's own timer; m_onStop calls this.
        btnParStrHeatPrior.TimerCancel();
        btnParStrHeatCarrierCtrl.TimerCancel();
        btnParStrHeatDeltaT.TimerCancel();
        btnParStrAdcTemper2.TimerCancel();
    }

    /**
     * Draws one of three looks: STATE_YES shows the value as an index into OnOffStr, STATE_RCV
     * shows the spinning wait image, and any other state shows "--".
     */
    private void HeatPrior_disp() {
        if (GlobalParam.param[38].GetState() == CodeState.STATE_YES) {
            btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
            btnParStrHeatPrior.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[38].GetState() == CodeState.STATE_RCV) {
            // The spinner repeats until a later redraw in another state clears its animation.
            btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);
            btnParStrHeatPrior.getTVParamVal().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrHeatPrior.getTVParamVal().setText("--");
            btnParStrHeatPrior.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
    }

    private void HeatCarrierCtrl_disp() {
        if (GlobalParam.param[186].GetState() == CodeState.STATE_YES) {
            btnParStrHeatCarrierCtrl.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[186].GetVal()]);
            btnParStrHeatCarrierCtrl.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatCarrierCtrl.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatCarrierCtrl.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[186].GetState() == CodeState.STATE_RCV) {
            btnParStrHeatCarrierCtrl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatCarrierCtrl.getIVParamVal_wait().startAnimation(btnParStrHeatCarrierCtrl.anim);
            btnParStrHeatCarrierCtrl.getTVParamVal().setVisibility(GONE);
            btnParStrHeatCarrierCtrl.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrHeatCarrierCtrl.getTVParamVal().setText("--");
            btnParStrHeatCarrierCtrl.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatCarrierCtrl.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatCarrierCtrl.getIVParamVal_wait().clearAnimation();
        }
    }

    private void HeatDeltaT_disp() {
        if (GlobalParam.param[185].GetState() == CodeState.STATE_YES) {
            // Numeric slot, so the text comes from GetValStr instead of an OnOffStr lookup.
            btnParStrHeatDeltaT.getTVParamVal().setText(GlobalParam.param[185].GetValStr());
            btnParStrHeatDeltaT.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatDeltaT.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatDeltaT.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[185].GetState() == CodeState.STATE_RCV) {
            btnParStrHeatDeltaT.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatDeltaT.getIVParamVal_wait().startAnimation(btnParStrHeatDeltaT.anim);
            btnParStrHeatDeltaT.getTVParamVal().setVisibility(GONE);
            btnParStrHeatDeltaT.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrHeatDeltaT.getTVParamVal().setText("--");
            btnParStrHeatDeltaT.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatDeltaT.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatDeltaT.getIVParamVal_wait().clearAnimation();
        }
    }

    private void AdcTemper2_disp() {
        if (GlobalParam.param[210].GetState() == CodeState.STATE_YES) {
            // Read-only row; it is drawn the same way but callingBack never writes it.
            btnParStrAdcTemper2.getTVParamVal().setText(GlobalParam.param[210].GetValStr());
            btnParStrAdcTemper2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAdcTemper2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAdcTemper2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[210].GetState() == CodeState.STATE_RCV) {
            btnParStrAdcTemper2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAdcTemper2.getIVParamVal_wait().startAnimation(btnParStrAdcTemper2.anim);
            btnParStrAdcTemper2.getTVParamVal().setVisibility(GONE);
            btnParStrAdcTemper2.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrAdcTemper2.getTVParamVal().setText("--");
            btnParStrAdcTemper2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAdcTemper2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAdcTemper2.getIVParamVal_wait().clearAnimation();
        }
    }

    private void RefreshStateParam(){
        // Each present row is redrawn from its slot's current state, so one call reflects any bulk
        // state change.
        if (btnParStrHeatPrior != null) HeatPrior_disp();
        if (btnParStrHeatCarrierCtrl != null) HeatCarrierCtrl_disp();
        if (btnParStrHeatDeltaT != null) HeatDeltaT_disp();
        if (btnParStrAdcTemper2 != null) AdcTemper2_disp();
    }

     private void ParsingAnswerServer(String mess, int len_wait) {
        // Replies shorter than 8 characters are dropped before any conversion.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // the frame ends with its CRC16, low byte first
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // For a CRC of 0x1234, byte len-2 must equal 0x34 and byte len-1 must equal 0x12,
        // otherwise the frame is ignored.
        if ( (byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len-1] ||
                (byte) (crc & 0xFF) != rx_mess[mess_len-2]) return;

        // A valid frame of a size other than the one the sender awaited is dropped, so an 8-byte
        // write reply passed with a wait of 33 is discarded.
        if (len_wait != rx_mess.length) return;

        if(mTCPClientService!=null){
            // Every frame that passes these checks marks the station as connected, which is what
            // TimerTick tests.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only read replies carry values; an 8-byte write reply skips straight to the confirmation
        // step.
        if (LEN_WAIT_READ == rx_mess.length) {
            byte field1 = rx_mess[10];
            byte field2 = rx_mess[11];
            byte field3 = rx_mess[12];
            byte field4 = rx_mess[13];
            byte field5 = rx_mess[14];
            byte field6 = rx_mess[15];
            byte field7 = rx_mess[16];
            byte field8 = rx_mess[17];
            byte field9 = rx_mess[18];
            byte field10 = rx_mess[19];

            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined with colons in that order.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3]));


            // Single-byte values are passed with a zero high byte.
            GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
            GlobalParam.param[186].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
            GlobalParam.param[185].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));

            // Slot 185 also takes its minimum and maximum from bytes 25 to 28.
            GlobalParam.param[185].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[185].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
            GlobalParam.param[210].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
        }

        // After a write, setFlDelayRefreshStatus(true) makes the next valid frame only clear the
        // flag, so the edited row keeps its spinner; the frame after that marks every slot
        // STATE_YES and redraws.
        mTCPClientService.setConfirm();
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else{
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    //---   Передача данных   с устройства ----------------------------------------
    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 47);
        // When not connected nothing is queued and the slot states stay as they are.
        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    //---   Передача данных   в  устройство ----------------------------------------
    private void SendReqSaveParam(int addr_elem, int data) {
        // A write reply is expected to be 8 bytes long.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5,
                        8);
            }
            // Set whenever a service exists, even if nothing was queued because the link was down.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //---   Управление окном ----------------------------------------
    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        // Every row shows the spinner until a reply marks all slots STATE_YES.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling the timer and then purging queued messages ensures no TimerTick runs after
        // this call; without it the Timer thread keeps posting ticks.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() {
        // With no service set, the list's visibility is left as it was.
        if(mTCPClientService!=null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            }
            else {
                LL_Win_List.setVisibility(GONE);
            }
        }

    }

    public void m_SendToParse(String data, int len_wait) {
        // len_wait is the reply length the caller was waiting for; ParsingAnswerServer drops
        // frames of any other length.
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Marks all slots as holding no data, so the next redraw shows "--" on every row.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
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

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    public interface InterfaceWin {
        void cb_SetWin(int win_tmp);
    }

    /**
     * Runs on the Timer thread and only posts an empty message, leaving the view work to
     * handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);

        }
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /**
         * Maps a row to its device address: 38 to 3578, 186 to 3568, 185 to 3567; any other id,
         * including 210, is ignored. For example, toggling slot 38 to 1 queues
         * SendReqSaveParam(3578, 1) and shows that row's spinner until a later frame marks it
         * STATE_YES.
         */
        public void callingBack(int elem_id, int dat_i) {
            if (elem_id == 38) {
                SendReqSaveParam(3578, dat_i);
                GlobalParam.param[38].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatPrior_disp();
            }
            else if (elem_id == 186) {
                SendReqSaveParam(3568, dat_i);
                GlobalParam.param[186].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatCarrierCtrl_disp();
            }
            else if (elem_id == 185) {
                SendReqSaveParam(3567, dat_i);
                GlobalParam.param[185].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatDeltaT_disp();
            }
        }

        public void callingBackGoto(int win) {
            // Expects SetInterfaceCB to have been called before any row asks for a window switch.
            callBackInterf.cb_SetWin(win);
        }

        public void callingBackCommand(int id, int int_dat) {
        }

        public void callingBackString(int id, String txt) {
        }
    }
}
