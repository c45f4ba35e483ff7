/*
 * A settings window that shows three washing parameters (GlobalParam entries 93, 94 and 95) plus a
 * button that leads to another window, and keeps them in step with a station over
 * TCPClientService. The host must supply the service, the window-switch callback and the button
 * callback registration, then forward lifecycle calls and incoming frames here. m_SendMainFrame
 * queues a full read, and m_SendToParse checks each reply's CRC and length, fills GlobalParam and
 * redraws the values. An edit from a button queues a save and shows a wait animation for that
 * parameter until a later reply sets every state to STATE_YES. A 100 ms timer shows the list only
 * while the station is connected and the window is enabled.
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

public class WinSP3WashingDuration extends RelativeLayout {
    public final String TAG = "WinSP3WashingDuration";

    private Context mContext;
    private Timer timer;

    /**
     * Expected byte length of a full read reply: passed as the awaited length in SendReqAllParam,
     * and the only frame length that ParsingAnswerServer unpacks into parameters.
     */
    private static final int LEN_WAIT_READ = 32;

    private static final int k = -5;
    private static final int m = -8;

    /**
     * TimerTick shows the list only while this is true and the station is connected.
     */
    public boolean flIsEnabled;    // Признак того, что программа перешла на это окно
    private TCPClientService mTCPClientService;
    private LinearLayout LL_Win_List;
    /**
     * Bound to the thread that builds the view, so TimerTick runs there and can touch views, which
     * the Timer thread must not do.
     */
    private Handler handler_tim;

    /**
     * Runs on the Timer's own thread every 100 ms and only posts an empty message to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    private BtnParamString btnParStrBackwashDuration;     // Длительность обратной промывки
    private BtnParamString btnParStrRinseDuration;
    private BtnParamString btnParStrWashingPulse;
    private BtnParamString btnParStrGoSetCycleWashing;    // Кнопка для перехода на окно настройки циклов промывок

    BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;

    /**
     * Receives events from the BtnParamString buttons; only numeric values and window-goto events
     * cause any action here.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBackString(int id, String val) {
        }

        // значение кнопки
        @Override
        public void callingBack(int id, int val) {
            // Each edited value is sent to its element address, and the parameter is set to
            // STATE_RCV so its display shows the wait animation; e.g. id 94 with 12 queues
            // SetParam(DEV_CURRENT, 0, 3510, 12) and redraws param 94 as a spinner.
            if (id == 93) {
                SendReqSaveParam(3500, val);;
                GlobalParam.param[93].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BackwashDuration_disp();
            } else if (id == 94) {
                SendReqSaveParam(3510, val);;
                GlobalParam.param[94].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                RinseDuration_disp();
            } else if (id == 95) {
                SendReqSaveParam(3520, val);;
                GlobalParam.param[95].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WashingPulse_disp();
            }
        }

        // состояние команды переход окно
        @Override
        public void callingBackGoto(int id) {
            // callBackInterf must have been set through SetInterfaceCB before a goto button is
            // pressed, or this throws NullPointerException.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int command) {
        }
    }

    /**
     * Implemented by the host to switch to the window with the given id.
     */
    public interface InterfaceWin {
        public void cb_SetWin(int id_win_goto);
    }

    public WinSP3WashingDuration(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * The buttons are created before RefreshStateParam runs so its null checks pass, and the list
     * starts hidden until TimerTick sees a connection.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Ids 93–95 are the GlobalParam.param indices that the display methods and callingBack use
        // for these buttons.
        btnParStrBackwashDuration = new BtnParamString(mContext, 93, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrRinseDuration = new BtnParamString(mContext, 94, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrWashingPulse = new BtnParamString(mContext, 95, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrGoSetCycleWashing = new BtnParamString(mContext, 20, "ЦИКЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBackwashDuration);
        LL_Win_List.addView(btnParStrRinseDuration);
        LL_Win_List.addView(btnParStrWashingPulse);
        LL_Win_List.addView(btnParStrGoSetCycleWashing);

        LL_Win_List.setVisibility(GONE);

        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // First tick at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // Created here but reaches the buttons only when the host calls setCB_from_Activity.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Hands this window's callback to BtnParamString so that button events arrive in
     * BtnParamStringCallback.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels each button's own timer; reached through m_onStop.
     */
    private void btnFinish() {
        btnParStrBackwashDuration.TimerCancel();
        btnParStrRinseDuration.TimerCancel();
        btnParStrWashingPulse.TimerCancel();
        btnParStrGoSetCycleWashing.TimerCancel();
    }

    /**
     * Three display cases: STATE_YES shows the value text, STATE_RCV hides it behind an endlessly
     * repeating wait animation, and any other state shows "---"; clearAnimation is needed to stop
     * that endless animation.
     */
    private void BackwashDuration_disp() {
        if (GlobalParam.param[93].GetState() == CodeState.STATE_YES) {
            btnParStrBackwashDuration.getTVParamVal().setText(GlobalParam.param[93].GetValStr());
            btnParStrBackwashDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[93].GetState() == CodeState.STATE_RCV) {
            btnParStrBackwashDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrBackwashDuration.anim);
            btnParStrBackwashDuration.getTVParamVal().setVisibility(GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBackwashDuration.getTVParamVal().setText("---");
            btnParStrBackwashDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three cases as BackwashDuration_disp, for parameter 94.
     */
    private void RinseDuration_disp() {
        if (GlobalParam.param[94].GetState() == CodeState.STATE_YES) {
            btnParStrRinseDuration.getTVParamVal().setText(GlobalParam.param[94].GetValStr());
            btnParStrRinseDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[94].GetState() == CodeState.STATE_RCV) {
            btnParStrRinseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrRinseDuration.getIVParamVal_wait().startAnimation(btnParStrRinseDuration.anim);
            btnParStrRinseDuration.getTVParamVal().setVisibility(GONE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrRinseDuration.getTVParamVal().setText("---");
            btnParStrRinseDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Parameter 95 holds an index into GlobalParam.OnOffStr; e.g. 1 shows OnOffStr[1], while a
     * negative or too-large value shows "---" instead of throwing.
     */
    private void WashingPulse_disp() {
        if (GlobalParam.param[95].GetState() == CodeState.STATE_YES) {
            int washingPulseVal = GlobalParam.param[95].GetVal();
            if (washingPulseVal >= 0 && washingPulseVal < GlobalParam.OnOffStr.length) {
                btnParStrWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[washingPulseVal]);
            } else {
                btnParStrWashingPulse.getTVParamVal().setText("---");
            }
            btnParStrWashingPulse.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[95].GetState() == CodeState.STATE_RCV) {
            btnParStrWashingPulse.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashingPulse.getIVParamVal_wait().startAnimation(btnParStrWashingPulse.anim);
            btnParStrWashingPulse.getTVParamVal().setVisibility(GONE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(VISIBLE);

        } else {
            btnParStrWashingPulse.getTVParamVal().setText("---");
            btnParStrWashingPulse.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The null checks let this run before initComponent has created the buttons.
     */
    private void RefreshStateParam() {
        if (btnParStrBackwashDuration != null) BackwashDuration_disp();
        if (btnParStrRinseDuration != null) RinseDuration_disp();
        if (btnParStrWashingPulse != null) WashingPulse_disp();
    }

    // Анализ ответа сервера. Если в кадре информации есть параметры, то обновляем время и значения параметров
    private void ParsingAnswerServer(String mess, int len_wait) {
        int crc;
        byte[] rx_mess;


        // Strings shorter than 8 characters are dropped before conversion.
        if (mess.length() < 8) return;

        rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;
        // CRC covers all bytes except the last two, which hold it low byte first; for a 32-byte
        // frame bytes 0–29 are checked against byte 30 (low) and byte 31 (high).
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        if ((byte) ((crc >> 8) & 0xff) != rx_mess[mess_len - 1]) return;  // Проверка старшего байта CRC
        if ((byte) (crc & 0xff) != rx_mess[mess_len - 2]) return;         // Проверка младшего байта CRC

        // The caller's expected length must match, e.g. 8 for a save reply and 32 for a full read.
        if (len_wait != rx_mess.length) return;                           // Проверка длины кадра с длиной ожидания

        if (mTCPClientService != null) {
            // Any frame passing these checks marks the station as connected, which TimerTick uses
            // to show the list.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only a full read reply carries values; shorter valid frames go straight to the
        // confirmation below.
        if (LEN_WAIT_READ == rx_mess.length) {
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];

            // Bytes 5, 4 and 3 are shown in that order, joined with colons.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])
                    + ":" + MyConvert.ConvByteToStr(rx_mess[4])
                    + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Наполнение параметров считанными значениями
            GlobalParam.param[93].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
            // Minimum comes from bytes 19–20 and maximum from 21–22, while the value above comes
            // from 17–18; parameter 94 uses bytes 23–28 in the same order.
            GlobalParam.param[93].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[93].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

            GlobalParam.param[94].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
            GlobalParam.param[94].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[94].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

            // Parameter 95 takes a single byte, 29, as the low byte with a zero high byte, and
            // gets no limits.
            GlobalParam.param[95].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[29]));
        }

        mTCPClientService.setConfirm();
        // After a save, the delay flag makes this reply leave all states unchanged, so the edited
        // parameter keeps its spinner; the flag is cleared, and the next reply sets every state to
        // STATE_YES.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    // Отправка  запрос к серверу на считывание всех параметров
    private void SendReqAllParam() {
        // The read request is queued only while the service is connected, expecting LEN_WAIT_READ
        // bytes back.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 10);

        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            // The delay flag is set even when nothing could be queued because the service is
            // disconnected.
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Every parameter is set to STATE_RCV so each one shows the wait animation until the first
     * full reply arrives.
     */
    public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    /**
     * Cancelling the timer and dropping queued messages keeps TimerTick from running after
     * teardown.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Without a service nothing changes, so the list stays hidden as set in initComponent.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                    LL_Win_List.setVisibility(VISIBLE);
            }
            else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Entry point for incoming frames; len is the reply length the request expected.
     */
    public void m_SendToParse(String mess, int len) {
        ParsingAnswerServer(mess, len);
    }

    /**
     * Sets every parameter to STATE_NO, shown as "---" on the next refresh.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {
    }

    /**
     * Called by the host to poll the station with a full read.
     */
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
}
