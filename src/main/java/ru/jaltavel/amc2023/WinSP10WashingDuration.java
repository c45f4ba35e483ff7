/*
 * Shows and edits three washing parameters of the current device, entries 93, 94 and 95 of
 * GlobalParam.param, as BtnParamString rows, plus one row that leads to another window.
 * m_SendMainFrame queues a read request on the TCPClientService. The answer comes back through
 * m_SendToParse, where a CRC-checked 32-byte frame fills the global parameters and the rows are
 * redrawn from their states. Row edits arrive in BtnParamStringCallback, which queues a write and
 * shows a wait animation. A 100 ms timer drives the UI handler, which shows the list only while
 * the window is enabled and connected.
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

public class WinSP10WashingDuration extends RelativeLayout {
    
    public final String TAG = WinSP10WashingDuration.class.getSimpleName();
    /**
     * Length of a full parameter answer: only frames of exactly this length update the parameters,
     * and the read request passes it as the expected answer length.
     */
    private static final int LEN_WAIT_READ = 32;
    private static final int KEY_OFFSET = -5;
    private static final int MODE_OFFSET = -8;

    /**
     * Set by setEnable; TimerTick shows the list only while this is true and the client reports a
     * connected station.
     */
    public boolean flIsEnabled;
    private Handler handler_tim;
    private Timer timer;
    private Context mContext;
    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrBackwashDuration;
    private BtnParamString btnParStrRinseDuration;
    private BtnParamString btnParStrWashingPulse;
    private BtnParamString btnParStrGoSetCycleWashing;

    private TCPClientService mTCPClientService;
    BtnParamStringCallback ParamStringCB;

    public interface InterfaceWin {
        void cb_SetWin(int win_set);
    }
    /**
     * Set by SetInterfaceCB; callingBackGoto calls it without a null check, so it must be set
     * before any goto row is used.
     */
    InterfaceWin callBackInterf;

    public WinSP10WashingDuration(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The first constructor argument is both the id reported back to BtnParamStringCallback
        // and the index into GlobalParam.param; the last row carries no value.
        btnParStrBackwashDuration = new BtnParamString(mContext, 93, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrRinseDuration = new BtnParamString(mContext, 94, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrWashingPulse = new BtnParamString(mContext, 95, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrGoSetCycleWashing = new BtnParamString(mContext, 20, "ЦИКЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBackwashDuration);
        LL_Win_List.addView(btnParStrRinseDuration);
        LL_Win_List.addView(btnParStrWashingPulse);
        LL_Win_List.addView(btnParStrGoSetCycleWashing);
        // Stays hidden until TimerTick sees a connected station and an enabled window.
        LL_Win_List.setVisibility(View.GONE);

        // The Handler is bound to the constructing thread, so TimerTick runs there and may touch
        // views; the Timer thread only posts empty messages to it.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer=new Timer();
        // The first tick comes at once, then one every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new WinSP10WashingDuration.UpdateTimeTask(),0,100);

        // Draws the rows from whatever states GlobalParam already holds.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Hands this window's callback to BtnParamString so that row edits and goto presses come back
     * to BtnParamStringCallback.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels each row's own timer; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrBackwashDuration.TimerCancel();
        btnParStrRinseDuration.TimerCancel();
        btnParStrWashingPulse.TimerCancel();
        btnParStrGoSetCycleWashing.TimerCancel();
    }

    /**
     * Three display cases by parameter state: STATE_YES shows the value text, STATE_RCV hides the
     * text and spins the wait icon endlessly, and any other state shows '---' with the animation
     * cleared.
     */
    private void BackwashDuration_disp() {
        if(GlobalParam.param[93].GetState() == CodeState.STATE_YES) {
            btnParStrBackwashDuration.getTVParamVal().setText(GlobalParam.param[93].GetValStr());
            btnParStrBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[93].GetState() == CodeState.STATE_RCV) {
            btnParStrBackwashDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrBackwashDuration.anim);
            btnParStrBackwashDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBackwashDuration.getTVParamVal().setText("---");
            btnParStrBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three cases as BackwashDuration_disp, applied to parameter 94.
     */
    private void RinseDuration_disp() {
        if(GlobalParam.param[94].GetState() == CodeState.STATE_YES) {
            btnParStrRinseDuration.getTVParamVal().setText(GlobalParam.param[94].GetValStr());
            btnParStrRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[94].GetState() == CodeState.STATE_RCV) {
            btnParStrRinseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrRinseDuration.getIVParamVal_wait().startAnimation(btnParStrRinseDuration.anim);
            btnParStrRinseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrRinseDuration.getTVParamVal().setText("---");
            btnParStrRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same cases again, but the value is shown as the OnOffStr entry it indexes, so it must lie
     * within that array's bounds.
     */
    private void WashingPulse_disp() {
        if(GlobalParam.param[95].GetState() == CodeState.STATE_YES) {
            btnParStrWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[95].GetVal()]);
            btnParStrWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[95].GetState() == CodeState.STATE_RCV) {
            btnParStrWashingPulse.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashingPulse.getIVParamVal_wait().startAnimation(btnParStrWashingPulse.anim);
            btnParStrWashingPulse.getTVParamVal().setVisibility(View.GONE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrWashingPulse.getTVParamVal().setText("---");
            btnParStrWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws the three value rows; the cycles row has no value to show.
     */
    private void RefreshStateParam () {
        if (btnParStrBackwashDuration != null) {
            BackwashDuration_disp();
        }
        if (btnParStrRinseDuration != null) {
            RinseDuration_disp();
        }
        if (btnParStrWashingPulse != null) {
            WashingPulse_disp();
        }
    }

    /**
     * A frame is accepted only if its CRC matches and its length equals len_wait. The CRC covers
     * every byte but the last two, which hold it low byte first: for a 32-byte frame, Crc16 runs
     * over bytes 0..29, byte 30 must equal crc & 0xFF, and byte 31 must equal crc >> 8. A failing
     * frame is dropped and changes no state.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte rx_mess[];
        int crc = 0, mess_len;
        // Strings shorter than 8 characters are ignored before any conversion.
        if(mess.length() < 8)
            return;
        rx_mess = MyConvert.AsciiToByte(mess);
        mess_len = rx_mess.length;
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        if(((byte)((crc >> 8) & 0xFF) == rx_mess[mess_len - 1]) &&
                ((byte)(crc & 0xFF) == rx_mess[mess_len - 2]) && (len_wait == rx_mess.length)) {
            // Any valid frame, whether a read or a write answer, marks the link to the station as
            // alive.
            if (mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation();

            // Only a full 32-byte answer carries parameter data; a shorter valid frame, such as
            // the 8-byte answer a write waits for, only confirms.
            if (LEN_WAIT_READ == rx_mess.length){
                // KEY_OFFSET + 15 = 10 and MODE_OFFSET + 15 = 7, so these read bytes 10 and 7.
                int Control_Mode = (int) rx_mess[KEY_OFFSET + 15];
                int Mode = (int) rx_mess[MODE_OFFSET + 15];

                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Bytes 5, 4 and 3 are shown as the clock, in that order, joined by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                // Parameters 93 and 94 each take their value, minimum and maximum from three
                // consecutive byte pairs: bytes 17..22 for 93 and bytes 23..28 for 94.
                GlobalParam.param[93].SetVal(MyConvert.ConvByteToInt(rx_mess[17],rx_mess[18]));
                GlobalParam.param[93].SetValMin(MyConvert.ConvByteToInt(rx_mess[19],rx_mess[20]));
                GlobalParam.param[93].SetValMax(MyConvert.ConvByteToInt(rx_mess[21],rx_mess[22]));

                GlobalParam.param[94].SetVal(MyConvert.ConvByteToInt(rx_mess[23],rx_mess[24]));
                GlobalParam.param[94].SetValMin(MyConvert.ConvByteToInt(rx_mess[25],rx_mess[26]));
                GlobalParam.param[94].SetValMax(MyConvert.ConvByteToInt(rx_mess[27],rx_mess[28]));

                // Parameter 95 comes from the single byte 29, paired with a zero high byte.
                GlobalParam.param[95].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[29]));
            }

            // After a write sets the delay flag, the next valid frame only clears it, so the
            // edited row keeps its wait animation. The frame after that marks every parameter
            // STATE_YES and redraws.
            mTCPClientService.setConfirm();
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    /**
     * Requests parameter block 10 of the current device, only while connected, expecting a
     * LEN_WAIT_READ-byte answer.
     */
    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 10);
        if ((mTCPClientService != null) && (mTCPClientService.isConnected()))
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    /**
     * Queues a write of data to device address addr_elem, with an expected 8-byte answer. The
     * delay flag is set even while disconnected, so the next accepted frame will skip the state
     * refresh.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter STATE_RCV so all rows show the wait animation until a fresh answer
     * arrives.
     */
    public void m_onResume() {
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    /**
     * Stops the tick timer and drops any tick already queued on the handler; ticks do not restart
     * afterwards, because the Timer is created only in initComponent.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeMessages(0);
    }

    /**
     * Without a service, the list keeps its current visibility.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(View.VISIBLE);
            else
                LL_Win_List.setVisibility(View.GONE);
        }
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Resets all parameter states through GlobalParam; the display methods show '---' for any
        // state other than STATE_YES or STATE_RCV.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {}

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

    /**
     * Runs on the Timer thread and only posts message 0, which m_onDestroy removes.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Maps row ids to device write addresses: 93 to 3500, 94 to 3510 and 95 to 3520. The edited
     * parameter is put into STATE_RCV before the redraw, so its row spins until a later answer
     * marks all states STATE_YES. Any other id is ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            if (id == 93) {
                SendReqSaveParam(3500, val);
                GlobalParam.param[93].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BackwashDuration_disp();
            }
            else if (id == 94) {
                SendReqSaveParam(3510, val);
                GlobalParam.param[94].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                RinseDuration_disp();
            }
            else if (id == 95) {
                SendReqSaveParam(3520, val);
                GlobalParam.param[95].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WashingPulse_disp();
            }
        }

        /**
         * Passes the received id unchanged to the window callback set through SetInterfaceCB.
         */
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        public void callingBackCommand(int id, int cmd) {}

        public void callingBackString(int id, String str) {}
    }

}
