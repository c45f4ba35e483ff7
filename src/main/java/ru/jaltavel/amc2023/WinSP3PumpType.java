/*
 * A panel that builds five dosing-pump-type buttons (pH, Cl, o2, Floc, Alg) bound to
 * GlobalParam.param entries 162 to 166, and shows each value as a name taken from
 * GlobalParam.DosPumpType. A Timer posts to a Handler every 100 ms, and each tick shows or hides
 * the list depending on the service's station-connection flag and on flIsEnabled. The host must
 * hand over the TCPClientService, call m_SendMainFrame to request the parameter frame, and pass
 * each reply to m_SendToParse. That method checks the CRC and the length, stores the received
 * value and redraws the buttons. Edits come back through BtnParamStringCallback, which sends a
 * save request to the matching address and marks the parameter as awaiting a reply until a later
 * frame marks it as received.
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

public class WinSP3PumpType extends RelativeLayout {

    public final String TAG = "WinSP3PumpType";

    private LinearLayout LL_Win_List;

    private Handler handler_tim;
    private Timer timer;

    /**
     * Expected byte length of the reply to the full read request. SendReqAllParam passes it as the
     * wait length, and ParsingAnswerServer uses it to recognise a frame that carries the time and
     * the pump value.
     */
    private static final int LEN_WAIT_READ = 20;
    /**
     * Added to fixed positions to give frame indices. For example, NEG_FIVE + 22 reads index 17 of
     * a 20-byte frame, and NEG_FIVE + 10 reads index 5.
     */
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;

    private Context mContext;

    private BtnParamString btnParStrDosPumpType_pH;
    private BtnParamString btnParStrDosPumpType_Cl;
    private BtnParamString btnParStrDosPumpType_o2;
    private BtnParamString btnParStrDosPumpType_Floc;
    private BtnParamString btnParStrDosPumpType_Alg;

    public WinSP3PumpType(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private TCPClientService mTCPClientService;
    /**
     * Written only by setEnable. TimerTick shows the list only when this is true and the service
     * reports a station connection, so the list stays hidden until the host enables it.
     */
    public boolean flIsEnabled;

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        // Each id, 162 to 166, is both the GlobalParam.param index and the id that callingBack
        // receives, which is how the callback picks the save address.
        btnParStrDosPumpType_pH = new BtnParamString(mContext, 162, "pH (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Cl = new BtnParamString(mContext, 163, "Cl (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_o2 = new BtnParamString(mContext, 164, "o2 (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Floc = new BtnParamString(mContext, 165, "Floc (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Alg = new BtnParamString(mContext, 166, "Alg (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrDosPumpType_pH);

        // Hidden from the start, and every 100 ms TimerTick decides again whether to show it.
        LL_Win_List.setVisibility(GONE);

        // The maximum is the last valid index of DosPumpType; the
        // display methods index that array with the value directly.
        GlobalParam.param[162].SetValMin(0); GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length - 1);
        GlobalParam.param[163].SetValMin(0); GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length - 1);
        GlobalParam.param[164].SetValMin(0); GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length - 1);
        GlobalParam.param[165].SetValMin(0); GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length - 1);
        GlobalParam.param[166].SetValMin(0); GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length - 1);

        // создать таймер для кнопок
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The first tick comes at once, then one every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws whatever state the shared param entries already hold before any reply arrives.
        RefreshStateParam();

        // Created last, so setCB_from_Activity must not be called before this constructor
        // finishes.
        ParamStringCB = new BtnParamStringCallback();
    }

    BtnParamStringCallback ParamStringCB;
    /**
     * Attaches ParamStringCB to the pH button, so its edits reach callingBack with id 162.
     */
    public void setCB_from_Activity()
    {
        btnParStrDosPumpType_pH.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * Cancels each button's own timer; m_onStop calls it.
     */
    private void btnFinish() {
        btnParStrDosPumpType_pH.TimerCancel();
        btnParStrDosPumpType_Cl.TimerCancel();
        btnParStrDosPumpType_o2.TimerCancel();
        btnParStrDosPumpType_Floc.TimerCancel();
        btnParStrDosPumpType_Alg.TimerCancel();
    }

    /**
     * Three display states. STATE_YES shows the DosPumpType name at the stored value, so value 1
     * shows DosPumpType[1]. STATE_RCV hides the text and spins the wait icon with infinite repeat.
     * Any other state shows "---" and stops the animation. The index stays in bounds because of
     * the range set in initComponent.
     */
    private void DosPumpType_pH_disp() {
        // дозир
        if (GlobalParam.param[162].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);

            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[162].GetState() == CodeState.STATE_RCV) {
            // анимация
            btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDosPumpType_pH.getTVParamVal().setText("---");
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display as the pH method, for parameter 163.
     */
    private void DosPumpType_Cl_disp() {
        // дозир
        if (GlobalParam.param[163].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);

            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[163].GetState() == CodeState.STATE_RCV) {
            // анимация
            btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display, for parameter 164.
     */
    private void DosPumpType_o2_disp() {
        // дозир
        if (GlobalParam.param[164].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);

            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[164].GetState() == CodeState.STATE_RCV) {
            // анимация
            btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDosPumpType_o2.getTVParamVal().setText("---");
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display, for parameter 165.
     */
    private void DosPumpType_Floc_disp() {
        // дозир
        if (GlobalParam.param[165].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);

            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[165].GetState() == CodeState.STATE_RCV) {
            // анимация
            btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display, for parameter 166.
     */
    private void DosPumpType_Alg_disp() {
        // дозир
        if (GlobalParam.param[166].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);

            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[166].GetState() == CodeState.STATE_RCV) {
            // анимация
            btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Each display method dereferences its button, so a button that is still null is skipped
     * rather than drawn.
     */
    private void RefreshStateParam() {
        if (btnParStrDosPumpType_pH != null)
            DosPumpType_pH_disp();

        if (btnParStrDosPumpType_Cl != null)
            DosPumpType_Cl_disp();

        if (btnParStrDosPumpType_o2 != null)
            DosPumpType_o2_disp();

        if (btnParStrDosPumpType_Floc != null)
            DosPumpType_Floc_disp();

        if (btnParStrDosPumpType_Alg != null)
            DosPumpType_Alg_disp();
    }


    /**
     * Decodes the ASCII reply into bytes and computes a CRC16 over all but the last two bytes. It
     * accepts the frame only if the low CRC byte sits second to last, the high byte sits last, and
     * the byte count equals len_wait. For a 20-byte frame, the CRC covers indices 0 to 17, the low
     * byte is at 18 and the high byte at 19.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before decoding.
        if (mess.length() < 8) return;
        // строку в массив байт
        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        // расчет длины кадра
        int mess_len = rx_mess.length;
        // расчет контрольной суммы
        // --- Crc16
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crcHi = (byte) ((crc >> 8) & 0xFF);
        byte crcLow = (byte) (crc & 0xFF);
        // сведение контрольной суммы
        if ((crcHi != rx_mess[mess_len - 1]) || (crcLow != rx_mess[mess_len - 2])) return;
        // A frame with a valid CRC but a length other than the one the caller waited for is
        // ignored, and the connection flag is left untouched.
        if (len_wait != rx_mess.length) return;

        // признак связи со станцией
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
        // Only a frame of LEN_WAIT_READ bytes updates the time text and parameter 162; shorter
        // accepted frames go straight to the confirm and refresh steps.
        if (LEN_WAIT_READ == rx_mess.length) {
            // время
            byte byte10 = rx_mess[NEG_FIVE + 15];
            byte byte11 = rx_mess[NEG_FIVE + 16];
            byte byte12 = rx_mess[NEG_FIVE + 17];
            byte byte13 = rx_mess[NEG_FIVE + 18];
            byte byte14 = rx_mess[NEG_FIVE + 19];
            byte byte15 = rx_mess[NEG_FIVE + 20];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // The time text joins bytes 5, 4 and 3 in that order, separated by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[NEG_FIVE + 10]) + ":" + MyConvert.ConvByteToStr(rx_mess[NEG_FIVE + 9]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[NEG_FIVE + 8]));

            // Index 17 becomes the value of parameter 162, with a zero high byte. No other
            // parameter is set from this frame.
            GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[NEG_FIVE + 22]));
        }
        mTCPClientService.setConfirm();

        // After a save, the delay flag is set, so the first accepted reply only clears the flag
        // and leaves the wait animations running. A later reply then marks every parameter
        // STATE_YES and redraws the buttons.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {

            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else
            mTCPClientService.setFlDelayRefreshStatus(false);
    }

    // запросить параметры д/р
    private void SendReqAllParam() {
        // Sent only while the service reports a connection; otherwise nothing is queued and the
        // display keeps its current state.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 32);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // отпр строку в Сервис
                mTCPClientService.
                        ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);

            }
        }
    }

    // сохранить параметр
    private void SendReqSaveParam(int addr_elem, int data) {

        // The delay flag is set whenever a service exists, even if it is not connected, so the
        // next accepted reply skips the refresh.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.
                        ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);

        }
    }

    /**
     * Marks every parameter STATE_RCV, so each button shows the wait animation until an accepted
     * reply marks it STATE_YES.
     */
    public void m_onResume() {
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    /**
     * Stops the button timers; the panel's own timer keeps running until m_onDestroy.
     */
    public void m_onStop() {
        btnFinish();
    }

    /**
     * Cancels the timer and drops queued messages, so TimerTick no longer runs once the host is
     * destroyed.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * With no service set, nothing changes and the list keeps its last visibility.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {

            // если конект к станции есть и управ с кнопок есть то выск меню

            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    // FromActivity
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Marks every parameter as neither received nor awaited, so the next redraw shows "---".
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {

    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Runs on the Timer thread and only signals the Handler; all view work happens in TimerTick.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Takes effect at the next tick, within about 100 ms.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService service) {
        mTCPClientService = service;
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBackGoto(int id) {
            // Forwards navigation to the host, which must have called SetInterfaceCB beforehand.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackString(int id, String value) {
        }

        @Override
        public void callingBack(int id, int val) {
            // Ids map to save addresses 162→3394, 163→3393, 164→3396, 165→3395 and 166→3397, so pH
            // and Cl are not in id order. Each branch sends the new value and marks the parameter
            // STATE_RCV, so the button shows the wait animation until a reply confirms the value.
            if (id == 162) {
                SendReqSaveParam(3394, val);
                GlobalParam.param[162].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_pH_disp();
            } else if (id == 163) {
                SendReqSaveParam(3393, val);
                GlobalParam.param[163].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Cl_disp();
            } else if (id == 164) {
                SendReqSaveParam(3396, val);
                GlobalParam.param[164].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_o2_disp();
            } else if (id == 165) {
                SendReqSaveParam(3395, val);
                GlobalParam.param[165].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Floc_disp();
            } else if (id == 166) {
                SendReqSaveParam(3397, val);
                GlobalParam.param[166].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Alg_disp();
            }
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }
    }

    public void SetInterfaceCB(InterfaceWin cb) {
        callBackInterf = cb;
    }

    InterfaceWin callBackInterf;

    /**
     * Implemented by the host so that a button's go-to action can switch windows by id.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

}
