/*
 * Builds a settings panel of five parameter rows inside the win_list layout and keeps three of
 * them (GlobalParam.param 22, 21 and 23) in step with the controller. A 100 ms Timer posts to a
 * Handler, and each tick shows the list only while the service reports a station link and the
 * panel is enabled. m_SendMainFrame queues a read request, and the reply comes back through
 * m_SendToParse, which checks the length and CRC, copies the frame's fields into GlobalParam and
 * redraws the rows. Edits made in a row reach BtnParamStringCallback, which queues a write and
 * puts that row into its waiting state until a later reply arrives. setTCPClientService and
 * setCB_from_Activity must be called before any traffic or row events reach this panel.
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

public class WinSP5Setting extends RelativeLayout {
    private BtnParamString btnParStrVolBass, btnParStrLoadBass, btnParStrGoFiltDoliv, btnParStrGoDosingInfo,
            btnParStrBL_BR;
    /**
     * Expected length of the reply to the read-all request; ParsingAnswerServer reads the
     * parameter fields only from frames of exactly this length.
     */
    private static final int LEN_WAIT_READ = 28;

    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE = -5;

    private Timer timer;
    private Handler handler_tim;
    /**
     * Set through setEnable; TimerTick shows the list only while this is true and the station link
     * is up.
     */
    public boolean flIsEnabled;
    private LinearLayout LL_Win_List;
    private Context mContext;
    public final String TAG = "WinSP5Setting";
    private TCPClientService mTCPClientService;
    /**
     * Created at the end of initComponent and handed to BtnParamString only when
     * setCB_from_Activity runs.
     */
    BtnParamStringCallback ParamStringCB;
    /**
     * Receives the row id from callingBackGoto; it must be set through SetInterfaceCB before a
     * navigation row is pressed.
     */
    InterfaceWin callBackInterf;

    public WinSP5Setting(Context context) {
        super(context);
        this.mContext = context;
        initComponent();
    }

    /**
     * Routes row events to this panel's callback through a static BtnParamString method, so it
     * must be called after construction, once ParamStringCB exists.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels each row's own timer; called from m_onStop.
     */
    private void btnFinish(){
        btnParStrVolBass.TimerCancel();
        btnParStrLoadBass.TimerCancel();
        btnParStrGoFiltDoliv.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        // The ids of the value rows (22, 21, 23) are the same indices used for GlobalParam.param
        // in the display methods and in callingBack; rows 19 and 15 have no value and only forward
        // their id through callingBackGoto.
        btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.LoadPool);

        btnParStrGoFiltDoliv = new BtnParamString(mContext, 19, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrBL_BR = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);

        // The list starts hidden and becomes visible only on a timer tick that finds a link and an
        // enabled panel.
        LL_Win_List.setVisibility(View.GONE);

        GlobalParam.param[21].SetValMin(0);
        // The load range runs from 0 to the index of the last LoadPool label. PoolLoad_disp indexes
        // LoadPool with the received value.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);

        // The Timer runs on a background thread, so its ticks are passed through this Handler,
        // which runs TimerTick on the thread that created the panel, where views can be touched.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);   // 100msec

        // Draws the rows from whatever state GlobalParam already holds, before any reply has
        // arrived.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Shows one of three states: STATE_YES shows the value text, STATE_RCV hides the text and
     * spins the wait icon endlessly, and any other state shows the placeholder "--.-" and stops
     * the animation.
     */
    private void PoolValBass_disp() {
        if (GlobalParam.param[22].GetState() == CodeState.STATE_YES) {
            btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
            btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[22].GetState() == CodeState.STATE_RCV) {
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrVolBass.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolBass.getTVParamVal().setText("--.-");
            btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The value is used as an index into the LoadPool labels, so it must stay within 0 to
     * LoadPool.length - 1, the range set in initComponent; for example, a received value of 2
     * shows the third label.
     */
    private void PoolLoad_disp() {
        if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
            btnParStrLoadBass.getTVParamVal().setText(GlobalParam.
                    LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrLoadBass.getTVParamVal().setVisibility(View.GONE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrLoadBass.getTVParamVal().setText("--.-");
            btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
    }

    private void PoolBL_BR_disp() {
        if (GlobalParam.param[23].GetState() == CodeState.STATE_YES) {
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[23].GetState() == CodeState.STATE_RCV) {
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrBL_BR.getTVParamVal().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            // The brightness row uses "-" as its placeholder instead of "--.-".
            btnParStrBL_BR.getTVParamVal().setText("-");
            btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws the three value rows; each is skipped while its row object is still null.
     */
    private void RefreshStateParam() {
        if (btnParStrVolBass != null) {
            PoolValBass_disp();
        }
        if (btnParStrLoadBass != null) {
            PoolLoad_disp();
        }
        if (btnParStrBL_BR != null) {
            PoolBL_BR_disp();
        }
    }

    /**
     * Rejects a frame if it is shorter than 8 characters, if its CRC does not match, or if its
     * length differs from len_wait; the link is marked as up only after those checks pass.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte[] rx_mess;

        if (mess.length() < 8) {
            return;
        }
        rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. The result is split into bytes and
        // compared against the frame's tail with the low byte first: for a CRC of 0x1234, the
        // frame must end with 0x34 and then 0x12.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc_h = (byte) ((crc >> 8) & 0x000000FF);
        byte crc_l = (byte) (crc & 0x000000FF);
        if ((crc_h != rx_mess[mess_len - 1]) || (crc_l != rx_mess[mess_len - 2]) || (len_wait != rx_mess.length)) {
            return;
        }

        if (mTCPClientService!=null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only the 28-byte read reply carries fields. Bytes 16–17, 18–19 and 20–21 give the pool
        // volume's value, minimum and maximum; byte 22 gives the load; bytes 23, 24 and 25 give
        // the brightness value, minimum and maximum. Shorter replies, such as the 8-byte write
        // acknowledgement, skip this block.
        if (LEN_WAIT_READ == rx_mess.length) {
            byte b10 = rx_mess[10];
            byte b11 = rx_mess[11];
            byte b12 = rx_mess[12];
            byte b13 = rx_mess[13];
            byte b14 = rx_mess[14];
            byte b15 = rx_mess[15];
            //time
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined as hours:minutes:seconds.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + //Час
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" + //Мин
                    MyConvert.ConvByteToStr(rx_mess[3])); //сек
            // объем бассейна
            GlobalParam.param[22]
                    .SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
            GlobalParam.param[22]
                    .SetValMin(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
            GlobalParam.param[22]
                    .SetValMax(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
            //нагрузка
            GlobalParam.param[21]
                    .SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
            //яркость
            GlobalParam.param[23]
                    .SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));
            GlobalParam.param[23]
                    .SetValMin(MyConvert.ConvByteToInt((byte) 0, rx_mess[24]));
            GlobalParam.param[23]
                    .SetValMax(MyConvert.ConvByteToInt((byte) 0, rx_mess[25]));
        }
        // Each valid frame is confirmed to the service, whether it carries fields or not.
        mTCPClientService.setConfirm();
        // After a write, SendReqSaveParam sets the delay flag, so the next valid reply only clears
        // the flag and the edited row keeps its wait icon; only the reply after that marks every
        // parameter YES and redraws.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Reads the current device's parameters with code 2 and expects a reply of LEN_WAIT_READ
     * bytes; nothing is queued without a service or while it is disconnected.
     */
    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Writes one value to element addr_elem and expects an 8-byte acknowledgement. The delay flag
     * is set whenever a service exists, even if it is disconnected and nothing was queued.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter as receiving, so every value row shows the wait icon until the next
     * reply arrives.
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

    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * If no service is attached yet, the list keeps its current visibility.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation()
                    && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every parameter as not received, so the rows fall back to their placeholders the next
     * time they are drawn.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
    }

    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    /**
     * Runs on the Timer thread, so it only posts an empty message to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int btn_param_str_id, int val) {
            // Each value row writes to its own element address (22 to 3110, 21 to 3250, 23 to
            // 200). It then marks its parameter as receiving and redraws, so the row shows the
            // wait icon until the reply sequence described in ParsingAnswerServer completes.
            if (btn_param_str_id == 22) {
                SendReqSaveParam(3110 + 0, val);
                GlobalParam.param[22].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolValBass_disp();
            } else if (btn_param_str_id == 21) {
                SendReqSaveParam(3250 + 0, val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            } else if (btn_param_str_id == 23) {
                SendReqSaveParam(200, val);
                GlobalParam.param[23].SetState(CodeState.STATE_RCV);

                RefreshStateParam();
                PoolBL_BR_disp();
            }
        }

        /**
         * Navigation rows pass their own id to the window switcher set through SetInterfaceCB.
         */
        @Override
        public void callingBackGoto(int btn_param_str_id) {
            callBackInterf.cb_SetWin(btn_param_str_id);
        }

        @Override
        public void callingBackCommand(int btn_param_str_id, int com) {
        }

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
