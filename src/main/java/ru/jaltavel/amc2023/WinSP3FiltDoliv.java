/*
 * Shows and edits six controller settings held in GlobalParam.param at indices 35, 29, 28, 36, 37
 * and 38. The owner calls m_SendMainFrame to queue a read request through TCPClientService, and
 * the reply comes back through m_SendToParse. The reply is checked by length and CRC, its values
 * are stored in GlobalParam, and the rows are redrawn. A user edit arrives in
 * BtnParamStringCallback, which queues a write and shows a wait animation on that row until a
 * later reply confirms it. A 100 ms Timer posts to a Handler so that the list is shown only while
 * the station is connected and setEnable(true) has been called.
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

public class WinSP3FiltDoliv extends RelativeLayout {
    public final String TAG = "WinSP3FiltDoliv";
    private Context mContext;
    public static final String[] KranPositionStr = {"АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО"};

    private LinearLayout LL_Win_List;
    private Timer timer;
    private BtnParamString btnParStrProtectFiltPumpEn;
    private BtnParamString btnParStrDolivEn;
    private BtnParamString btnParStrDolivAverage;
    private BtnParamString btnParStrDolivDur;
    private BtnParamString btnParStrDolivPause;
    private BtnParamString btnParStrHeatPrior;
    /**
     * Set only through setEnable. On every timer tick it is combined with the connection state to
     * decide whether the list is visible.
     */
    public boolean flIsEnabled;

    private TCPClientService mTCPClientService;


    /**
     * Also used as the expected length passed when the read request is queued. Only a reply of
     * exactly this size carries the parameter block that ParsingAnswerServer unpacks.
     */
    private final static int LEN_WAIT_READ = 42;  // ожидаемое количество байт в ответе
    private Handler handler_tim;
    private final static int NEG_FIVE = -5;
    private final static int NEG_EIGHT = -8;
    /**
     * Built at the end of initComponent. It reaches BtnParamString only when the owner calls
     * setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;
    /**
     * Null until SetInterfaceCB is called, and callingBackGoto uses it without a check.
     */
    InterfaceWin callBackInterf; // обратный вызов для смены окна (через интерфейс)
    public WinSP3FiltDoliv(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
// получаем сервис инфлятер
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);     // загружаем разметку win_list.xml
        flIsEnabled = false;

        // The number given to each row is the same index into GlobalParam.param that the matching
        // _disp method reads and that callingBack receives as its id.
        btnParStrProtectFiltPumpEn = new BtnParamString(mContext, 35, "Защита:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrHeatPrior = new BtnParamString(mContext, 38, "Приор.нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
//находим View
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // The order of the addView calls is the order of the rows on screen.
        LL_Win_List.addView(btnParStrProtectFiltPumpEn);
        LL_Win_List.addView(btnParStrDolivEn);
        LL_Win_List.addView(btnParStrDolivAverage);
        LL_Win_List.addView(btnParStrDolivDur);
        LL_Win_List.addView(btnParStrDolivPause);
        LL_Win_List.addView(btnParStrHeatPrior);
        // The list starts hidden, and only TimerTick makes it visible.
        LL_Win_List.setVisibility(GONE);
        // The Handler is created on the thread that builds the view, so TimerTick runs there and
        // can touch views, while the Timer thread only posts messages.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
//таймер каждые 100 мсек
        timer = new Timer();
        // The first tick runs with no delay, and then one tick runs every 100 ms until m_onDestroy
        // cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // All six rows exist at this point, so every row is drawn from whatever state GlobalParam
        // currently holds.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * Cancels the internal timers of the protection row and the heating-priority row. It is called
     * from m_onStop.
     */
    private void btnFinish() {
        btnParStrProtectFiltPumpEn.TimerCancel();
        btnParStrHeatPrior.TimerCancel();
    }

    /**
     * Three display cases follow. STATE_YES shows the value and stops the spinner, STATE_RCV hides
     * the text and runs the spinner, and any other state shows dashes. For on/off rows, GetVal()
     * is used directly as an index into OnOffStr, so a value outside that array throws.
     */
    private void ProtectFiltPumpEn_disp() {
        if (GlobalParam.param[35].GetState() == CodeState.STATE_YES) {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[35].GetState() == CodeState.STATE_RCV) {
            // The repeat count is set to INFINITE so that the spinner keeps turning through every
            // redraw until the state leaves RCV.
            btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Uses the same three-state pattern for parameter 29, with its value shown as an OnOffStr
     * label.
     */
    private void DolivEn_disp() {
        if (GlobalParam.param[29].GetState() == CodeState.STATE_YES) {
            btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
            btnParStrDolivEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
            btnParStrDolivEn.getTVParamVal().setVisibility(GONE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDolivEn.getTVParamVal().setText("---");
            btnParStrDolivEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Numeric row: the text comes from GetValStr instead of an OnOffStr lookup, and an unknown
     * state shows two dashes.
     */
    private void DolivAverage_disp() {
        if (GlobalParam.param[28].GetState() == CodeState.STATE_YES) {
            btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
            btnParStrDolivAverage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[28].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
            btnParStrDolivAverage.getTVParamVal().setVisibility(GONE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDolivAverage.getTVParamVal().setText("--");
            btnParStrDolivAverage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Uses the same numeric pattern for parameter 36.
     */
    private void DolivDur_disp() {
        if (GlobalParam.param[36].GetState() == CodeState.STATE_YES) {
            btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
            btnParStrDolivDur.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[36].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
            btnParStrDolivDur.getTVParamVal().setVisibility(GONE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDolivDur.getTVParamVal().setText("--");
            btnParStrDolivDur.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Uses the same numeric pattern for parameter 37.
     */
    private void DolivPause_disp() {
        if (GlobalParam.param[37].GetState() == CodeState.STATE_YES) {
            btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
            btnParStrDolivPause.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[37].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
            btnParStrDolivPause.getTVParamVal().setVisibility(GONE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDolivPause.getTVParamVal().setText("--");
            btnParStrDolivPause.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Uses the on/off label pattern for parameter 38, but an unknown state shows two dashes.
     */
    private void HeatPrior_disp() {
        if (GlobalParam.param[38].GetState() == CodeState.STATE_YES) {
            btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
            btnParStrHeatPrior.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[38].GetState() == CodeState.STATE_RCV) {
            btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);
            btnParStrHeatPrior.getTVParamVal().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrHeatPrior.getTVParamVal().setText("--");
            btnParStrHeatPrior.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Redraws every row from its GlobalParam state, skipping any row whose button has not been
     * created.
     */
    private void RefreshStateParam() {
        if (btnParStrProtectFiltPumpEn != null) {
            ProtectFiltPumpEn_disp();
        }
        if (btnParStrDolivEn != null) {
            DolivEn_disp();
        }
        if (btnParStrDolivAverage != null) {
            DolivAverage_disp();
        }
        if (btnParStrDolivDur != null) {
            DolivDur_disp();
        }
        if (btnParStrDolivPause != null) {
            DolivPause_disp();
        }
        if (btnParStrHeatPrior != null) {
            HeatPrior_disp();
        }
    }

    /**
     * Validates one reply before using it. A reply is rejected if its string has fewer than 8
     * characters, if its CRC does not match, or if its byte count differs from len_wait. A valid
     * reply marks the station as connected and is acknowledged to the service. Only a 42-byte
     * reply updates the parameter values.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8) return; // слишком короткое сообщение

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. For a 42-byte reply it is computed over
        // bytes 0–39 and compared with bytes 40 (low byte) and 41 (high byte).
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // CRC16 в двух последних байтах, младший байт первым
        if ((byte) (crc >> 8 & 0xff) != rx_mess[mess_len - 1]) return;
        if ((byte) (crc & 0xff) != rx_mess[mess_len - 2]) return;
        if (len_wait != rx_mess.length) return;  // сравниваю какое кол-во байт ждал контроллер и сколько есть на самом деле

        if (mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Write acknowledgements are queued with an expected length of 8, so they skip this block
        // and go straight to the confirmation step below.
        if (LEN_WAIT_READ == rx_mess.length) {
            // время: байты 5 (часы), 4 (минуты), 3 (секунды)
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            byte byte10 = rx_mess[10];
            byte byte11 = rx_mess[11];
            byte byte12 = rx_mess[12];
            byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14];
            byte byte15 = rx_mess[15];

// параметры девайса
            GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));    // ProtectFiltPumpEn
            GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));    // DolivEn
            GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));    // DolivAverage
            GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));    // DolivAverage min
            GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));    // DolivAverage max
            GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));    // DolivDur
            GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));    // DolivDur min
            GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));    // DolivDur max
            GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));    // DolivPause
            GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));    // DolivPause min
            GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));    // DolivPause max
            GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[39]));    // HeatPrior
        }

        // Unlike the steps above, this line calls mTCPClientService without a null check, so
        // setTCPClientService must run before any reply is parsed.
        mTCPClientService.setConfirm();
        // After a save, one reply is passed over: it only clears the flag, and the edited row
        // keeps its spinner. For example, after an edit to index 36, the next valid reply clears
        // the flag, and the reply after that marks every state YES and shows the confirmed value.
        if (mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
        return;
    }

    /**
     * Builds a read request for block 19 of the current device, expecting LEN_WAIT_READ bytes
     * back. If there is no service or no connection, nothing is queued.
     */
    private void SendReqAllParam() {  // шлём запрос состояния
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 19);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }


    /**
     * Queues a write of data to addr_elem, expecting an 8-byte acknowledgement. The delay flag is
     * set even when nothing was queued, so the next valid reply will still be passed over.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true); // нужно ненадолго отложить запрос состояния
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts an empty message for the Handler to
     * process.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Marks every parameter as STATE_RCV so that all rows show the spinner until the first full
     * reply arrives after resuming.
     */
    public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Only asks the service to pause resending; the timer keeps ticking.
     */
    public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    /**
     * Removing the pending messages stops any tick that was already posted from reaching TimerTick
     * after teardown.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Receives edits from the rows and maps each id to a controller address: 35→0xDF7, 29→0xDF2,
     * 28→0xDE8, 36→0xDF8, 37→0xDF9 and 38→0xDFA. An id not in this list is ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {
            if (id == 35) {
                SendReqSaveParam(0xDF7,val);
                // The state is set to RCV after the write is queued, so the edited row shows the
                // spinner until a reply marks the states YES again.
                GlobalParam.param[35].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ProtectFiltPumpEn_disp();
            } else if (id == 29) {
                SendReqSaveParam(0xDF2,val);
                GlobalParam.param[29].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivEn_disp();
            } else if (id == 28) {
                SendReqSaveParam(0xDE8,val);
                GlobalParam.param[28].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivAverage_disp();
            } else if (id == 36) {
                SendReqSaveParam(0xDF8,val);
                GlobalParam.param[36].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivDur_disp();
            } else if (id == 37) {
                SendReqSaveParam(0xDF9,val);
                GlobalParam.param[37].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivPause_disp();
            } else if (id == 38) {
                SendReqSaveParam(0xDFA,val);
                GlobalParam.param[38].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatPrior_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // Passes a window-change request straight to the owner through InterfaceWin.
            callBackInterf.cb_SetWin(id);
        }
        @Override
        public void callingBackCommand(int id, int val) {

        }
        @Override
        public void callingBackString(int id, String val) {

        }
    }

    public void m_IsConn() {

    }

    /**
     * Sets every parameter state to NO, so a later redraw shows dashes instead of stale values.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    /**
     * Entry point for raw replies from the service. len_wait is the reply length that was given
     * when the request was queued.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Called by the owner to poll the controller. Each call queues at most one read request.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();                         // шлём запрос состояния
    }

    /**
     * Runs on the Handler's thread every 100 ms. If no service has been set, the list keeps its
     * current visibility.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if ((mTCPClientService.GetClientIsConnectedToStation() == true) && (flIsEnabled == true)) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Takes effect on the next timer tick, not immediately.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    /**
     * Must be called before polling, saving or parsing can work.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    /**
     * Implemented by the owner to switch to the window given by id.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

}
