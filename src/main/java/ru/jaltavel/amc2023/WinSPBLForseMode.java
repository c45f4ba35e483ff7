/*
 * Builds a window of five forced-mode parameter rows backed by GlobalParam.param[85] to [89] and
 * keeps them in step with a station reached through TCPClientService. The host polls by calling
 * m_SendMainFrame, then hands each reply to m_SendToParse, which checks the CRC and length, copies
 * the time and five mode bytes into the global parameters and redraws the rows. User edits arrive
 * through BtnParamStringCallback, which queues a one-parameter write and shows the row as waiting.
 * A 100 ms timer posts to a Handler, which shows or hides the list by connection state and
 * flIsEnabled. setTCPClientService must be called before replies are parsed, because
 * ParsingAnswerServer uses the service after its checks without a null test.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLForseMode extends RelativeLayout {
    public final String TAG = "WinSPBLForseMode"; // 4debug

    private Context             mContext;
    private TCPClientService    mTCPClientService;

    /**
     * Created at the end of initComponent; rows deliver events here only after setCB_from_Activity
     * has handed it to BtnParamString.
     */
    BtnParamStringCallback       ParamStringCB;

    private BtnParamString                      btnParStrForseMode_FiltPump1;    // Фильтн.насос 1
    private BtnParamString                      btnParStrForseMode_FiltPump2;    // Фильтн.насос 2
    private BtnParamString                      btnParStrForseMode_Heater;       // Нагрев
    private BtnParamString                      btnParStrForseMode_Doliv;        // Долив
    private BtnParamString                      btnParStrForseMode_Ultraf;       // Ультрафиолет

    /**
     * Set by SetInterfaceCB; callingBackGoto calls it without a null check, so it must be set
     * before any row asks to change windows.
     */
    InterfaceWin         callBackInterf;

    private LinearLayout            LL_Win_List;

    /**
     * Read on every timer tick; the list is shown only while this is true and the service reports
     * a station connection.
     */
    public  boolean                 flIsEnabled;    // win Visible

    //============================== Entry Point ===================================================
    public interface InterfaceWin {
        /**
         * Receives the id passed to callingBackGoto unchanged.
         */
        void cb_SetWin(int win_idx); }

    public void SetInterfaceCB(InterfaceWin iCB){callBackInterf = iCB;}
    //==============================================================================================

    private static final int LEN_WAIT_READ = 28;

    /**
     * The no-argument Handler binds to the constructing thread's looper, so TimerTick runs there
     * while the Timer thread only posts messages.
     */
    private Handler handler_tim;
    private Timer timer;

    private static final int OFFSET_M = -8;
    private static final int OFFSET_K = -5;

    //==================================== LifeCycle ===============================================
    public WinSPBLForseMode(Context context){
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        // Inflation must come first, because the lookups for LL_Win_List and TV_Time search the
        // inflated views.
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Each row's id is the global parameter index it edits, which callingBack later switches
        // on; the two pump rows take their texts from ForseModeDouble, the other three from
        // ForseMode.
        btnParStrForseMode_FiltPump1    = new BtnParamString(mContext, 85,  "Фильт.насос1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
        btnParStrForseMode_FiltPump2    = new BtnParamString(mContext, 86,  "Фильт.насос2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
        btnParStrForseMode_Heater       = new BtnParamString(mContext, 87,  "Нагрев:",       BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Doliv        = new BtnParamString(mContext, 88,  "Долив:",        BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Ultraf       = new BtnParamString(mContext, 89,  "Ультрафиолет:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrForseMode_FiltPump1);
        LL_Win_List.addView(btnParStrForseMode_FiltPump2);
        LL_Win_List.addView(btnParStrForseMode_Heater);
        LL_Win_List.addView(btnParStrForseMode_Doliv);
        LL_Win_List.addView(btnParStrForseMode_Ultraf);

        // The list starts hidden; only TimerTick makes it visible.
        LL_Win_List.setVisibility(View.GONE);

        // The limits are 0 and the count of option strings, so a list of three texts gives limits
        // 0 and 3.
        GlobalParam.param[85].SetValMin(0);
        GlobalParam.param[85].SetValMax(GlobalParam.ForseModeDouble.length);
        GlobalParam.param[86].SetValMin(0);
        GlobalParam.param[86].SetValMax(GlobalParam.ForseModeDouble.length);
        GlobalParam.param[87].SetValMin(0);
        GlobalParam.param[87].SetValMax(GlobalParam.ForseMode.length);
        GlobalParam.param[88].SetValMin(0);
        GlobalParam.param[88].SetValMax(GlobalParam.ForseMode.length);
        GlobalParam.param[89].SetValMin(0);
        GlobalParam.param[89].SetValMax(GlobalParam.ForseMode.length);

        // handleMessage ignores the message content; any posted message triggers one tick.
        handler_tim = new Handler(){
            @Override public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The first tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the rows from whatever state the global parameters already hold.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Until this is called, edits on these rows do not reach the callingBack below.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each row's own timer; reached through m_onStop.
     */
    private void btnFinish() {
        btnParStrForseMode_FiltPump1.TimerCancel();
        btnParStrForseMode_FiltPump2.TimerCancel();
        btnParStrForseMode_Heater.TimerCancel();
        btnParStrForseMode_Doliv.TimerCancel();
        btnParStrForseMode_Ultraf.TimerCancel();
    }

    // param state: 2 - value received, 1 - waiting for answer, other - no value
    private void ForseMode_FiltPump1_disp() {
        if(GlobalParam.param[85].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_FiltPump1.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[85].GetVal()]);
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[85].GetState() == CodeState.STATE_RCV) {
            btnParStrForseMode_FiltPump1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump1.anim);
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrForseMode_FiltPump1.getTVParamVal().setText("---");
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display as pump 1, for param[86] with ForseModeDouble texts.
     */
    private void ForseMode_FiltPump2_disp() {
        if(GlobalParam.param[86].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_FiltPump2.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[86].GetVal()]);
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[86].GetState() == CodeState.STATE_RCV) {
            btnParStrForseMode_FiltPump2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump2.anim);
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrForseMode_FiltPump2.getTVParamVal().setText("---");
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display for param[87], indexed into ForseMode.
     */
    private void ForseMode_Heater_disp() {
        if(GlobalParam.param[87].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_Heater.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[87].GetVal()]);
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[87].GetState() == CodeState.STATE_RCV) {
            btnParStrForseMode_Heater.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Heater.getIVParamVal_wait().startAnimation(btnParStrForseMode_Heater.anim);
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.GONE);
            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrForseMode_Heater.getTVParamVal().setText("---");
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display for param[88], indexed into ForseMode.
     */
    private void ForseMode_Doliv_disp() {
        if(GlobalParam.param[88].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_Doliv.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[88].GetVal()]);
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[88].GetState() == CodeState.STATE_RCV) {
            btnParStrForseMode_Doliv.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().startAnimation(btnParStrForseMode_Doliv.anim);
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.GONE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrForseMode_Doliv.getTVParamVal().setText("---");
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display for param[89], indexed into ForseMode.
     */
    private void ForseMode_Ultraf_disp() {
        if(GlobalParam.param[89].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_Ultraf.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[89].GetVal()]);
            btnParStrForseMode_Ultraf.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[89].GetState() == CodeState.STATE_RCV) {
            btnParStrForseMode_Ultraf.anim.setRepeatCount(Animation.INFINITE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().startAnimation(btnParStrForseMode_Ultraf.anim);
            btnParStrForseMode_Ultraf.getTVParamVal().setVisibility(View.GONE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrForseMode_Ultraf.getTVParamVal().setText("---");
            btnParStrForseMode_Ultraf.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Ultraf.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws every row that has been created and skips any that is still null.
     */
    private void RefreshStateParam() {
        if(btnParStrForseMode_FiltPump1 != null) {
            ForseMode_FiltPump1_disp(); }
        if(btnParStrForseMode_FiltPump2 != null) {
            ForseMode_FiltPump2_disp(); }
        if(btnParStrForseMode_Heater != null) {
            ForseMode_Heater_disp(); }
        if(btnParStrForseMode_Doliv != null) {
            ForseMode_Doliv_disp(); }
        if(btnParStrForseMode_Ultraf != null) {
            ForseMode_Ultraf_disp(); }
    }

    //=================================== Parsing ==================================================
    private void ParsingAnswerServer (final String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before conversion.
        if(mess.length() < 8) {
            return; }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers all bytes but the last two, which hold it low byte first: a CRC of 0x1234
        // must arrive as 0x34 then 0x12.
        int crc = MyCRC.Crc16(rx_mess,mess_len-2);
        byte crcH = (byte)((crc >> 8) & 0xFF);
        byte crcL = (byte)(crc & 0xFF);

        if(crcH != rx_mess[mess_len-1]
        || crcL != rx_mess[mess_len-2]) {
            return; }

        // The decoded length must equal the length the request expected, for example 8 for a write
        // acknowledgement and 28 for a full read.
        if(len_wait != rx_mess.length) {
            return; }

        // Any reply that passes the CRC and length checks counts as proof of a station connection.
        if(mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
            }

        // Only the full read reply carries the time and mode bytes; an 8-byte acknowledgement
        // skips this block.
        if(LEN_WAIT_READ == rx_mess.length) {
            byte
                field1 =  rx_mess[10],
                field2 =  rx_mess[11],
                field3 =  rx_mess[12],
                field4 =  rx_mess[13],

                field5 =  rx_mess[14],
                field6 =  rx_mess[15],
                field7 =  rx_mess[16],
                field8 =  rx_mess[17],
                // ===========================
                field9 =  rx_mess[18],
                field10 =  rx_mess[19];

            // Joins bytes 5, 4 and 3 in that order with colons.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(
                    MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Pump bytes are stored one lower, undoing the +1 that callingBack adds on writes: a
            // raw 2 becomes value 1, which indexes the second ForseModeDouble text.
            GlobalParam.param[85].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21])-1);
            GlobalParam.param[86].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22])-1);
            // Heater, top-up and UV bytes are stored unchanged.
            GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));
            GlobalParam.param[88].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[24]));
            GlobalParam.param[89].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[25]));
        }

        // Confirms both write acknowledgements and read replies.
        mTCPClientService.setConfirm();

        // After a write sets the delay flag, the next valid reply only clears it, so the edited
        // row keeps spinning. For example, an edit is followed by an 8-byte acknowledgement, which
        // clears the flag; the next 28-byte read then marks everything as received and shows the
        // new value.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam(); }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    //==============================================================================================
    private void SendReqAllParam(){
        // The read request is queued only while connected and expects a reply of LEN_WAIT_READ
        // bytes.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    //============================== Write One Param ===============================================
    private void SendReqSaveParam(int addr_elem, int data) {
        // The write expects an 8-byte acknowledgement. The delay flag is set whenever a service
        // exists, even if the request was not queued because there was no connection.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8); }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Receives row events, where id is the global parameter index given to the row in
     * initComponent.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            // Pump rows write val+1 to 3401 or 3402, so choosing the first option (val 0) sends 1.
            // The other rows write val unchanged to 3410 to 3412. Each row is then marked waiting
            // and redrawn until a reply arrives.
            if(id == 85) {
                SendReqSaveParam(3401, (val+1));
                GlobalParam.param[85].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_FiltPump1_disp();
            } else if(id == 86) {
                SendReqSaveParam(3402, (val+1));
                GlobalParam.param[86].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_FiltPump2_disp();
            } else if(id == 87) {
                SendReqSaveParam(3410, val);
                GlobalParam.param[87].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Heater_disp();
            } else if(id == 88) {
                SendReqSaveParam(3411, val);
                GlobalParam.param[88].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Doliv_disp();
            } else if(id == 89) {
                SendReqSaveParam(3412, val);
                GlobalParam.param[89].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Ultraf_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        /**
         * String and command events from rows are ignored here.
         */
        @Override public void callingBackString(int id, String str) {}
        @Override public void callingBackCommand(int id, int cmd) {}
    }

    //============================== Cyclic Functions ==============================================
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Runs on the Timer thread and only posts a message, so every view change happens on the
     * handler's thread.
     */
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0); } }

    /**
     * With no service set, visibility is left as it is, which is hidden after construction.
     */
    private void TimerTick() {
        if(mTCPClientService != null) {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    //====================== CallBack Functions ====================================================
    public void m_SendToParse(final String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every global parameter as having no value, not only the five shown here.
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
        }

    public void setEnable(boolean fl) {
        flIsEnabled = fl; }

    //==============================================================================================
    public void m_onResume(){
        if(mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses the service's resending when a service is set.
     */
    public void m_onPause() {
        if(mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    /**
     * Stops the rows' timers when the host stops.
     */
    public void m_onStop(){
        btnFinish(); }

    /**
     * Cancelling the timer first stops new posts; clearing the handler afterwards removes any tick
     * already queued.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    //====================== setTCPClientService ===================================================
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService; }
}
