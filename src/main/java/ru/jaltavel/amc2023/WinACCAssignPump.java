/*
 * Shows four list-choice parameters, GlobalParam.param[75] to [78], as BtnParamString rows whose
 * value text is taken from GlobalParam.AssignPump, and keeps them in step with a device over
 * TCPClientService. A 100 ms Timer posts to a Handler, so TimerTick runs on the UI thread and
 * shows the list only while the service reports a station connection and the window is enabled.
 * Server answers arrive through m_SendToParse and are CRC-checked. They update the clock text and
 * parameter values, then mark the parameters confirmed and redraw them. An edit reported through
 * BtnParamStringCallback sends a write request and shows the row as waiting until a later accepted
 * answer confirms it.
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

/**
 * The host activity forwards its lifecycle through the m_on* methods, and the service and window
 * callback are injected through setters after construction.
 */
public class WinACCAssignPump extends RelativeLayout{
    private Context mContext;
    private Timer timer;
    private Handler handler_tim;
    /**
     * Set only through setEnable, and combined with the station-connection flag in TimerTick to
     * decide list visibility.
     */
    public boolean flIsEnabled;
    public final String TAG = "WinACCAssignPump";

    /**
     * Null until setTCPClientService is called; null checks guard the requests, the resume and
     * pause calls, and the visibility update.
     */
    private TCPClientService mTCPClientService;

    private LinearLayout LL_Win_List;
    private BtnParamString
            btnParStrAggignPump1, btnParStrAggignPump2, btnParStrAggignPump3, btnParStrAggignPump4;
    private int pH_sensor = 0, Cl_sensor = 0, Rx_sensor = 0;

    BtnParamStringCallback ParamStringCB;
    /**
     * LEN_WAIT_READ is both the expected length of the full read answer and the length that
     * selects the data-parsing branch in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ = 22, NEG_FIVE = -5, NEG_EIGHT = -8;

    public WinACCAssignPump(Context c) {
        super(c);
        mContext = c;
        initComponent();
    }
    private void initComponent() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating win_list into this layout supplies LL_Win_List and TV_Time, which are looked
        // up afterwards.
        layoutInflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
        // Each row is bound to a parameter index, 75 to 78, and the AssignPump labels, and that
        // index comes back as the id in callingBack.
        btnParStrAggignPump1 = new BtnParamString(mContext, 75, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump2 = new BtnParamString(mContext, 76, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump3 = new BtnParamString(mContext, 77, "Насос 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump4 = new BtnParamString(mContext, 78, "Насос 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);

        LL_Win_List = (LinearLayout) this.findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAggignPump1);
        LL_Win_List.addView(btnParStrAggignPump2);
        LL_Win_List.addView(btnParStrAggignPump3);
        // The list stays hidden until TimerTick sees both a station connection and flIsEnabled.
        LL_Win_List.setVisibility(GONE);
        // Each parameter's range is set from the number of entries in GlobalParam.AssignPump, so
        // the edit control offers indices into that array.
        GlobalParam.param[75].SetValMin(0);
        GlobalParam.param[75].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[76].SetValMin(0);
        GlobalParam.param[76].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[77].SetValMin(0);
        GlobalParam.param[77].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[78].SetValMin(0);
        GlobalParam.param[78].SetValMax(GlobalParam.AssignPump.length);

        // A no-argument Handler binds to the constructing thread's Looper, so handleMessage
        // touches views on the UI thread instead of the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) { TimerTick(); }
        };
        // Starts immediately and fires every 100 ms; m_onDestroy cancels this timer.
        timer = new Timer(); timer.schedule(new UpdateTimeTask(), 0, 100);
        // First draw comes from whatever states GlobalParam holds before any answer has been
        // parsed.
        RefreshStateParam();
        // Created here but only handed to BtnParamString when the host calls setCB_from_Activity.
        ParamStringCB = new BtnParamStringCallback();
    }
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB); }
    /**
     * Stops each row's own timer; called from m_onStop.
     */
    private void btnFinish(){
        btnParStrAggignPump1.TimerCancel();
        btnParStrAggignPump2.TimerCancel();
        btnParStrAggignPump3.TimerCancel();
        btnParStrAggignPump4.TimerCancel();
    }
    /**
     * Three-way display: a STATE_YES value below AssignPump.length shows that option's text,
     * STATE_RCV hides the text and loops the wait animation, and any other case shows "---". For
     * example, STATE_YES with value 2 shows AssignPump[2].
     */
    private void AssignPump1_disp(){
        if(GlobalParam.param[75].GetState() == CodeState.STATE_YES && GlobalParam.param[75].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump1.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[75].GetVal()]);
            btnParStrAggignPump1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[75].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump1.getIVParamVal_wait().startAnimation(btnParStrAggignPump1.anim);
            btnParStrAggignPump1.getTVParamVal().setVisibility(GONE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignPump1.getTVParamVal().setText("---");
            btnParStrAggignPump1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same three-way display for param 76 on the second row.
     */
    private void AssignPump2_disp(){
        if(GlobalParam.param[76].GetState() == CodeState.STATE_YES && GlobalParam.param[76].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump2.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[76].GetVal()]);
            btnParStrAggignPump2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[76].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump2.getIVParamVal_wait().startAnimation(btnParStrAggignPump2.anim);
            btnParStrAggignPump2.getTVParamVal().setVisibility(GONE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignPump2.getTVParamVal().setText("---");
            btnParStrAggignPump2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same three-way display for param 77 on the third row.
     */
    private void AssignPump3_disp(){
        if(GlobalParam.param[77].GetState() == CodeState.STATE_YES && GlobalParam.param[77].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump3.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[77].GetVal()]);
            btnParStrAggignPump3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump3.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[77].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump3.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump3.getIVParamVal_wait().startAnimation(btnParStrAggignPump3.anim);
            btnParStrAggignPump3.getTVParamVal().setVisibility(GONE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignPump3.getTVParamVal().setText("---");
            btnParStrAggignPump3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump3.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same three-way display for param 78 on the fourth row.
     */
    private void AssignPump4_disp(){
        if(GlobalParam.param[78].GetState() == CodeState.STATE_YES && GlobalParam.param[78].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump4.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[78].GetVal()]);
            btnParStrAggignPump4.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump4.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump4.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[78].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump4.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump4.getIVParamVal_wait().startAnimation(btnParStrAggignPump4.anim);
            btnParStrAggignPump4.getTVParamVal().setVisibility(GONE);
            btnParStrAggignPump4.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignPump4.getTVParamVal().setText("---");
            btnParStrAggignPump4.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignPump4.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignPump4.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * The null checks let this run before the rows exist; initComponent builds all four rows
     * before its first call.
     */
    private void RefreshStateParam(){
        if (btnParStrAggignPump1 != null) {
            AssignPump1_disp();
        }

        if (btnParStrAggignPump2 != null) {
            AssignPump2_disp();
        }

        if (btnParStrAggignPump3 != null) {
            AssignPump3_disp();
        }
        if (btnParStrAggignPump4 != null) {
            AssignPump4_disp();
        }
    }

    /**
     * Messages shorter than 8 characters are ignored. The rest are converted to bytes, and the
     * CRC16 of all but the last two bytes must match them low byte first. For example, CRC 0x1234
     * requires the message to end with 0x34, 0x12. The byte length must also equal len_wait.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if(mess.length()<8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // последние два байта сообщения - CRC16
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if (((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1]) && ((byte) (crc & 0xFF) == rx_mess[mess_len - 2])) {
            if (len_wait == rx_mess.length) {
                // Any valid answer of the expected length counts as proof that the station link is
                // alive.
                if (mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();
                // Only the 22-byte full read answer carries data. The 8-byte answer expected after
                // a write goes straight to confirmation.
                if (LEN_WAIT_READ == rx_mess.length){
                    byte b3 = rx_mess[3]; // ss
                    byte b4 = rx_mess[4]; // mm
                    byte b5 = rx_mess[5]; // hh
                    byte b10 = rx_mess[10];
                    byte b11 = rx_mess[11];
                    byte b12 = rx_mess[12];
                    byte b13 = rx_mess[13];
                    byte b14 = rx_mess[14];
                    byte b15 = rx_mess[15];
                    TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3 are shown in that order as hh:mm:ss.
                    String str_tim = MyConvert.ConvByteToStr(b5)+":"+MyConvert.ConvByteToStr(b4)+":"+MyConvert.ConvByteToStr(b3);
                    TV_Time.setText(str_tim);

                    // Bytes 17, 18 and 19 become the values of params 75, 76 and 77.
                    GlobalParam.param[75].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
                    GlobalParam.param[76].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
                    GlobalParam.param[77].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
                }
                mTCPClientService.setConfirm();
                // After a write, SendReqSaveParam has set the delay flag, so the next accepted
                // answer only clears it and leaves the waiting rows as they are. The answer after
                // that marks everything STATE_YES and redraws.
                if(!mTCPClientService.isFlDelayRefreshStatus()) {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                } else {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }
    /**
     * Called through m_SendMainFrame, and only queued while the service exists and is connected.
     */
    private void SendReqAllParam() { // запрос всех данных
        String mess;
        // A read request for window code 8 from the current device; the answer is expected to be
        // LEN_WAIT_READ (22) bytes.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 8);
        if ((mTCPClientService != null) && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20,
                    5, LEN_WAIT_READ);
        }
    }
    /**
     * The answer length passed to the queue is 8, matching the short write answer. The delay flag
     * is set even when not connected, provided the service exists.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess;
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20,
                        5, 8); // положить заново в очередь
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    /**
     * Every parameter is put into STATE_RCV, so all rows show the wait animation until an answer
     * is accepted and confirms them.
     */
    public void m_onResume(){
        if (mTCPClientService!=null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV(); // Переводим все параметры в состояние выполнения - светим часиками
        RefreshStateParam();
    }
    public void m_onPause(){
        if (mTCPClientService!=null) mTCPClientService.ResendPause();
    }
    public void m_onStop(){
        btnFinish();
    }
    /**
     * Stops the 100 ms ticks and drops queued tick messages; nothing restarts the timer
     * afterwards.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    /**
     * Runs every 100 ms on the UI thread. Without a service the visibility is left as it is, which
     * is GONE after initComponent.
     */
    private void TimerTick(){
        if (mTCPClientService!=null) {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }
    /**
     * Runs on the Timer's background thread and only posts an empty message, so the view work
     * happens in TimerTick via handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public BtnParamStringCallback() {
        }
        @Override
        public void callingBackGoto(int id){
            callBackInterf.cb_SetWin(id);
        }
        @Override
        public void callingBackCommand(int id, int cmd){
        }
        public void callingBackString(int id, String str){
        }
        /**
         * Maps row ids to write addresses 10 apart: 75 to 3300, 76 to 3310, 77 to 3320 and 78 to
         * 3330. Each branch sends the value, sets the row to STATE_RCV and redraws so the wait
         * animation shows at once. Other ids do nothing.
         */
        public void callingBack(int id, int val){
            if (id==75) {
                SendReqSaveParam(3300, val);
                GlobalParam.param[75].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump1_disp();
            } else if (id==76) {
                SendReqSaveParam(3310, val);
                GlobalParam.param[76].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump2_disp();
            } else if (id==77){
                SendReqSaveParam(3320, val);
                GlobalParam.param[77].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump3_disp();
            } else if (id==78){
                SendReqSaveParam(3330, val);
                GlobalParam.param[78].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump4_disp();
            }
        }
    }
    public interface InterfaceWin{
        public void cb_SetWin(int id);
    }
    InterfaceWin callBackInterf;
    /**
     * Entry point for raw server answers from the host; len_wait is the byte length the pending
     * request expects.
     */
    public void m_SendToParse(String data, int len_wait){ ParsingAnswerServer(data, len_wait); }
    /**
     * Marks every parameter STATE_NO, so the next redraw shows "---" on every row.
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){}
    /**
     * Host-triggered full read of the window's data.
     */
    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {flIsEnabled = fl;}
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }
    public void SetInterfaceCB(InterfaceWin iCB) {callBackInterf = iCB;}
}
