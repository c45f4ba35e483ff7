/*
 * A RelativeLayout panel that shows five dosing-pump type settings, held in GlobalParam.param[162]
 * to [166], as BtnParamString rows in an inflated list, each row showing the
 * GlobalParam.DosPumpType text for its value. A 100 ms Timer posts to a Handler, whose TimerTick
 * shows the list only while the TCP service reports a station link and flIsEnabled is set. The
 * host queues a read of all parameters through m_SendMainFrame and passes replies to
 * m_SendToParse, which checks CRC and length, stores reply bytes 17 to 21 in the global parameters
 * and redraws. Edits come back through BtnParamStringCallback, which queues a write, puts the row
 * in the waiting state and redraws it. setTCPClientService is expected before replies are parsed,
 * since the parse path calls the service after its checks.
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

public class WinJuniorProPumpType extends RelativeLayout {
    private Context mContext;

    private LinearLayout LL_Win_List;
 
    /**
     * Set only through setTCPClientService, so it is null until the host supplies it, and most
     * paths check for that.
     */
    private TCPClientService mTCPClientService;

    /**
     * The numbers 162 to 166 passed to these rows are the same indexes used in GlobalParam.param
     * and in the callback's id_param checks, so each row, its stored value and its write request
     * stay linked by that number.
     */
    private BtnParamString btnParStrDosPumpType_pH;
    private BtnParamString btnParStrDosPumpType_Cl;
    private BtnParamString btnParStrDosPumpType_o2;
    private BtnParamString btnParStrDosPumpType_Floc;
    private BtnParamString btnParStrDosPumpType_Alg;    

    /**
     * Built in the constructor with the no-argument Handler, so it belongs to the looper of the
     * thread that created the view; the timer thread changes views only by sending it messages.
     */
    private Handler handler_tim;    
    
    private Timer timer;

    /**
     * Checked by TimerTick on every tick; the list stays hidden while this is false, even when the
     * station is connected.
     */
    public boolean flIsEnabled;

    /**
     * Expected byte length of the reply to the full read request; it is used both when queuing
     * that request and to pick out that reply in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ = 24;

    /**
     * Created at the end of initComponent but only handed to BtnParamString when
     * setCB_from_Activity is called.
     */
    BtnParamStringCallback ParamStringCB;    
    InterfaceWin callBackInterf;

    private static final int NEG_FIVE = -5,
    						 NEG_EIGHT = -8;
    
    public final String TAG = "WinJuniorProPumpType";

    public WinJuniorProPumpType(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {

        // Inflating with this as the root attaches the win_list layout directly to this view,
        // which is why findViewById on this finds LL_Win_List and TV_Time.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.win_list, this);

        // Starting disabled keeps the list hidden until the host calls setEnable(true) and a
        // station link exists.
        flIsEnabled = false;

        btnParStrDosPumpType_pH     = new BtnParamString(mContext, 162,"pH (л/ч):",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.DosPumpType);
        btnParStrDosPumpType_Cl     = new BtnParamString(mContext, 163,"Cl (л/ч):",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.DosPumpType);
        btnParStrDosPumpType_o2     = new BtnParamString(mContext, 164,"o2 (л/ч):",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.DosPumpType);
        btnParStrDosPumpType_Floc   = new BtnParamString(mContext, 165,"Floc (л/ч):",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.DosPumpType);
        btnParStrDosPumpType_Alg    = new BtnParamString(mContext, 166,"Alg (л/ч):",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.DosPumpType);

        LL_Win_List             = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrDosPumpType_pH);
        LL_Win_List.addView(btnParStrDosPumpType_Cl);
        LL_Win_List.addView(btnParStrDosPumpType_o2);
        LL_Win_List.addView(btnParStrDosPumpType_Floc);
        LL_Win_List.addView(btnParStrDosPumpType_Alg);

        LL_Win_List.setVisibility(View.GONE);

        // Every one of the five parameters gets the same range, from 0 up to the number of entries
        // in DosPumpType.
        GlobalParam.param[162].SetValMin(0);
        GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length);

        GlobalParam.param[163].SetValMin(0);
        GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length);

        GlobalParam.param[164].SetValMin(0);
        GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length);

        GlobalParam.param[165].SetValMin(0);
        GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length);

        GlobalParam.param[166].SetValMin(0);
        GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length);      
    
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();

        // First run without delay, then every 100 ms; the task only posts an empty message, so
        // TimerTick runs on the handler's thread.
        timer.schedule(new UpdateTimeTask(), 0L, 100L);

        // First draw uses whatever state GlobalParam already holds; rows show "---" unless the
        // state is STATE_YES or STATE_RCV.
        RefreshStateParam();

        /* Инициализация Callback для обратного вызова */
        ParamStringCB = new BtnParamStringCallback();
    }

    /* Установка Callback для кнопок параметров */
    public void setCB_from_Activity(){
        // Called on the BtnParamString class rather than on one row, so it registers this window's
        // callback for the rows through that class.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each row's own timer; m_onStop calls this, while this view's own Timer is only
     * cancelled in m_onDestroy.
     */
    private void btnFinish(){
        // Отключение таймеров кнопок параметров
        btnParStrDosPumpType_pH.TimerCancel();
        btnParStrDosPumpType_Cl.TimerCancel();
        btnParStrDosPumpType_o2.TimerCancel();
        btnParStrDosPumpType_Floc.TimerCancel();
        btnParStrDosPumpType_Alg.TimerCancel();
    }    
    
    /**
     * Three display states: STATE_YES shows the DosPumpType entry picked by the stored value, for
     * example value 2 shows DosPumpType[2]; STATE_RCV hides the text and loops the wait animation;
     * any other state shows "---". The four methods below do the same for params 163 to 166.
     */
    private void DosPumpType_pH_disp() {        	
        // param[162]
        if (GlobalParam.param[162].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[162].GetState() == CodeState.STATE_RCV) {
            // The repeat count is set before starting, so the wait icon keeps spinning until a
            // later STATE_YES or other-state draw calls clearAnimation.
            btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_pH.getTVParamVal().setText("---");
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display as the pH row, for param[163].
     */
    private void DosPumpType_Cl_disp() {        	
        // param[163]
        if (GlobalParam.param[163].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[163].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        }
    }        

    /**
     * Same three-state display, for param[164].
     */
    private void DosPumpType_o2_disp() {        	
        // param[164]
        if (GlobalParam.param[164].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[164].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_o2.getTVParamVal().setText("---");
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display, for param[165].
     */
    private void DosPumpType_Floc_disp() {        	
        // param[165]
        if (GlobalParam.param[165].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[165].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display, for param[166].
     */
    private void DosPumpType_Alg_disp() {        	
        // param[166]
        if (GlobalParam.param[166].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[166].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        }
    }
    
    /**
     * Redraws all five rows from the current GlobalParam states; the null checks make it harmless
     * to call before a row exists.
     */
    private void RefreshStateParam() {

        if (btnParStrDosPumpType_pH != null)
            DosPumpType_pH_disp();  // param[162]        

        if (btnParStrDosPumpType_Cl != null)
            DosPumpType_Cl_disp();  // param[163]          

        if (btnParStrDosPumpType_o2 != null)
            DosPumpType_o2_disp();  // param[164]        

        if (btnParStrDosPumpType_Floc != null)
            DosPumpType_Floc_disp();  // param[165]

        if (btnParStrDosPumpType_Alg != null)
            DosPumpType_Alg_disp();  // param[166]           

    }
    

    /**
     * Messages shorter than 8 characters are ignored. The rest are converted to bytes whose last
     * two bytes are the CRC, low byte first. For a 24-byte reply the CRC covers bytes 0 to 21, its
     * low byte must equal byte 22 and its high byte byte 23, and len_wait must also be 24.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length()<8) {
            return;
        }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;

        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        byte crHi = (byte) ((crc >> 8) & 0xFF);
        byte crLo = (byte) (crc & 0xFF);
        // Пакет отбрасывается при неверном CRC или неожиданной длине
        if (crHi != rx_mess[mess_len-1] || crLo != rx_mess[mess_len-2] || len_wait != rx_mess.length) {
            return;
        }
        // Only a frame that passes the CRC and length checks marks the station as connected, which
        // is what lets TimerTick show the list.
        if (mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }
        
        // Only the 24-byte read reply carries values; an 8-byte write reply passes the checks
        // above and goes straight to the confirmation below.
        if (LEN_WAIT_READ == rx_mess.length) {
            byte[] raw = new byte[2];
            raw[0] = rx_mess[10];
            raw[1] = rx_mess[11];
            byte[] raw_AVL = new byte[2];
            raw_AVL[0] = rx_mess[12];
            raw_AVL[1] = rx_mess[13];
            byte[] raw_press = new byte[2];
            raw_press[0] = rx_mess[14];
            raw_press[1] = rx_mess[15];

            // The time text joins bytes 5, 4 and 3 with colons, in that order.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+ ":" +
                            MyConvert.ConvByteToStr(rx_mess[4])+ ":" +
                            MyConvert.ConvByteToStr(rx_mess[3]));

            // Each pump type is a single reply byte, bytes 17 to 21 for params 162 to 166,
            // converted with a zero high byte.
            GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
            GlobalParam.param[163].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
            GlobalParam.param[164].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
            GlobalParam.param[165].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));
            GlobalParam.param[166].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));

        }

        // Reached for both read and write replies once the checks pass.
        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets the delay flag, so the next valid reply only clears
        // it and leaves the edited row spinning in STATE_RCV. The reply after that sets every
        // state to yes and redraws with the stored values.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }

    }

    /**
     * Request code 32 asks for all parameters in one packet; queuing it with LEN_WAIT_READ lets
     * the 24-byte reply pass the length check in ParsingAnswerServer.
     */
    private void SendReqAllParam(){
        // Получим все параметры в одном пакете

        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 32);
        if (null != mTCPClientService) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Builds a write of data to register addr_elem and queues it with an expected 8-byte reply.
     * The delay flag is set even if the link is down, whenever the service exists.
     */
    private void SendReqSaveParam(int addr_elem, int data) {

        // Запрос на сохранение параметра
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (null != mTCPClientService) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // Если установить в true, то при ответе на запрос сохранения параметры состояния перерисованы не будут
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    /**
     * Every parameter is set to STATE_RCV on resume, so all rows spin until the next full read
     * reply switches them to STATE_YES.
     */
    public void m_onResume() {
        if (null != mTCPClientService){
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (null != mTCPClientService)
            mTCPClientService.ResendPause();
    }

    public void m_onStop(){
        btnFinish();
    }

    /**
     * The timer is cancelled first so no new messages are posted, then pending ones are removed so
     * TimerTick cannot run after destruction.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * With no service set the visibility is left as it was, so the list stays hidden from
     * initComponent onward.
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

    /**
     * Entry point for the host to pass a received string and the length it was waiting for.
     */
    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Setting every state to no makes the next redraw show "---" on every row.
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){}

    /**
     * The host drives polling by calling this; nothing in this class repeats the read request on
     * its own.
     */
    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    public void setEnable(boolean state){
        flIsEnabled = state;        
    }

    public void setTCPClientService(TCPClientService tcpClientService){
        mTCPClientService = tcpClientService;
    }

    /**
     * Runs on the Timer's background thread, so it touches no views and only signals the handler.
     */
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }    

    public void SetInterfaceCB(InterfaceWin callback){
        callBackInterf = callback;
    }

    /**
     * Lets the host switch windows when a row requests a jump to another window number.
     */
    public interface InterfaceWin {
        void cb_SetWin(int numWin);
    }

    /**
     * Maps each edited parameter id to a write address: 162 to 0x0D42, 163 to 0x0D41, 164 to
     * 0x0D44, 165 to 0x0D43 and 166 to 0x0D45. Any other id is ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id_param, int val) {
            // pH
            if (id_param == 162) {                
                SendReqSaveParam(0x0D42, val);
                // The state changes after the request is queued, so the row shows the wait
                // animation until a later full read reply sets it back to STATE_YES.
                GlobalParam.param[162].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_pH_disp();

            // Cl        
            } else if (id_param == 163) {                
                SendReqSaveParam(0x0D41, val);
                GlobalParam.param[163].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Cl_disp();

            // o2
            } else if (id_param == 164) {                
                SendReqSaveParam(0x0D44, val);
                GlobalParam.param[164].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_o2_disp();

            // Floc
            } else if (id_param == 165) {                
                SendReqSaveParam(0x0D43, val);
                GlobalParam.param[165].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Floc_disp();

            // Alg
            } else if (id_param == 166) {                
                SendReqSaveParam(0x0D45, val);                
                GlobalParam.param[166].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Alg_disp();

            }

        }

        @Override
        public void callingBackGoto(int id_goto) {
            // Passes the jump on unchanged; SetInterfaceCB must have been called first, since
            // callBackInterf is not checked for null.
            callBackInterf.cb_SetWin(id_goto);
        }

        /**
         * Command and string callbacks from the rows are accepted and ignored in this window.
         */
        @Override
        public void callingBackCommand(int id_cmd, int cmd){}

        @Override
        public void callingBackString(int id, String val_str){}        

    }

}
