/*
 * Shows and edits five device settings held in GlobalParam.param at indices 93–97: two numeric
 * durations with up/down editing and three on/off flags. Each setting gets one BtnParamString row
 * in an inflated list. A 100 ms Timer posts to a Handler, which shows the list only while the TCP
 * service reports a station connection and the panel is enabled. The host calls m_SendMainFrame to
 * queue a read request and passes replies to m_SendToParse, which checks them, copies the fields
 * into GlobalParam and redraws the rows. Edits made in a row come back through
 * BtnParamStringCallback, which queues a write and puts that setting into the waiting state.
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

public class WinDominatorWashingDuration extends RelativeLayout {
    public final String TAG = "WinDominatorWashingDuration";
    private Context mContext;

    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE = -5;
    /**
     * Expected total size in bytes of a full read reply. It is passed as the awaited length when
     * the read request is queued, and ParsingAnswerServer also uses it to tell a read reply from
     * an 8-byte write acknowledgement.
     */
    private static final int LEN_WAIT_READ = 34;

    /**
     * Set through setEnable and checked together with the station connection in TimerTick. It
     * starts false in initComponent, so the list stays hidden until the host enables the panel.
     */
    public boolean flIsEnabled;

    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrBackwashDuration; //Продолжительность обратной промывки
    private BtnParamString btnParStrRinseDuration; //Продолжительность промывки
    private BtnParamString btnParStrWashingPulse; //Импульсный режим промывки
    private BtnParamString btnParStrWashPumpEn1; //Вкл. Насос1 при промывке
    private BtnParamString btnParStrWashPumpEn2; //Вкл. Насос2 при промывке

    /**
     * Built on the thread that constructs the view and bound to that thread's Looper. The Timer
     * thread must not touch views, so it only posts an empty message here, and TimerTick then runs
     * on the Handler's thread.
     */
    private Handler handler_tim;
    private Timer timer;

    /**
     * Set by SetInterfaceCB. It is used only by callingBackGoto, which forwards a row's id to the
     * host.
     */
    InterfaceWin callBackInterf;
    private TCPClientService mTCPClientService;

    public WinDominatorWashingDuration(Context context) {
        super(context);
        mContext = context;
        initComponent();
    } //public WinDominatorWashingDuration(Context context)

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;
        // The second argument is the GlobalParam index. It also serves as the row's id, which
        // BtnParamStringCallback.callingBack receives to decide which device address to write.
        btnParStrBackwashDuration = new BtnParamString(mContext, 93, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrRinseDuration = new BtnParamString(mContext, 94, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrWashingPulse = new BtnParamString(mContext, 95, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrWashPumpEn1 = new BtnParamString(mContext, 96, "Насос1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrWashPumpEn2 = new BtnParamString(mContext, 97, "Насос2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrBackwashDuration);
        LL_Win_List.addView(btnParStrRinseDuration);
        LL_Win_List.addView(btnParStrWashingPulse);
        LL_Win_List.addView(btnParStrWashPumpEn1);
        LL_Win_List.addView(btnParStrWashPumpEn2);

        // Stays hidden until TimerTick sees both a station connection and flIsEnabled set.
        LL_Win_List.setVisibility(View.GONE);

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        // The Timer is started here and is cancelled in m_onDestroy.
        timer = new Timer();
        // First tick runs at once, then one every 100 ms, until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws each row from whatever state GlobalParam holds before any reply has arrived.
        RefreshStateParam();
        // Created here but not yet active. setCB_from_Activity hands it to the static
        // BtnParamString.BtnParamStringCBInit, not to a single row instance.
        ParamStringCB = new BtnParamStringCallback();
    } // private void initComponent()

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    } //public void setCB_from_Activity()

    /**
     * Stops each row's own timer and is called from m_onStop.
     */
    private void btnFinish() {
        btnParStrBackwashDuration.TimerCancel();
        btnParStrRinseDuration.TimerCancel();
        btnParStrWashingPulse.TimerCancel();
        btnParStrWashPumpEn1.TimerCancel();
        btnParStrWashPumpEn2.TimerCancel();
    } //private void btnFinish()

    /**
     * Handles three cases. STATE_YES shows the value text. STATE_RCV hides the text and runs the
     * wait icon's animation endlessly. Any other state shows "---". Because the animation repeats
     * forever, the YES and other branches must call clearAnimation; hiding the icon alone would
     * leave it running.
     */
    private void BackwashDuration_disp() {
        if (GlobalParam.param[93].GetState() == CodeState.STATE_YES) {
            btnParStrBackwashDuration.getTVParamVal().setText(GlobalParam.param[93].GetValStr());
            btnParStrBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[93].GetState() == CodeState.STATE_RCV) {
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
    } //private void BackwashDuration_disp()

    /**
     * Same three-way display as BackwashDuration_disp, but for parameter 94 and its row.
     */
    private void RinseDuration_disp() {
        if (GlobalParam.param[94].GetState() == CodeState.STATE_YES) {
            btnParStrRinseDuration.getTVParamVal().setText(GlobalParam.param[94].GetValStr());
            btnParStrRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[94].GetState() == CodeState.STATE_RCV) {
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
    } //private void RinseDuration_disp()

    /**
     * Same pattern as the numeric rows, except the value is used as an index into
     * GlobalParam.OnOffStr to get its label. GetVal must fall within that array's bounds, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private void WashingPulse_disp() {
        if (GlobalParam.param[95].GetState() == CodeState.STATE_YES) {
            btnParStrWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[95].GetVal()]);
            btnParStrWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[95].GetState() == CodeState.STATE_RCV) {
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
    } //private void WashingPulse_disp()

    /**
     * Same on/off display as WashingPulse_disp, for parameter 96.
     */
    private void WashPumpEn1_disp() {
        if (GlobalParam.param[96].GetState() == CodeState.STATE_YES) {
            btnParStrWashPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[96].GetVal()]);
            btnParStrWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashPumpEn1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[96].GetState() == CodeState.STATE_RCV) {
            btnParStrWashPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashPumpEn1.getIVParamVal_wait().startAnimation(btnParStrWashPumpEn1.anim);
            btnParStrWashPumpEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrWashPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrWashPumpEn1.getTVParamVal().setText("---");
            btnParStrWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    } //private void WashPumpEn1_disp()

    /**
     * Same on/off display as WashingPulse_disp, for parameter 97.
     */
    private void WashPumpEn2_disp() {
        if (GlobalParam.param[97].GetState() == CodeState.STATE_YES) {
            btnParStrWashPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[97].GetVal()]);
            btnParStrWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashPumpEn2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[97].GetState() == CodeState.STATE_RCV) {
            btnParStrWashPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashPumpEn2.getIVParamVal_wait().startAnimation(btnParStrWashPumpEn2.anim);
            btnParStrWashPumpEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrWashPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrWashPumpEn2.getTVParamVal().setText("---");
            btnParStrWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    } //private void WashPumpEn2_disp()

    /**
     * Each row is checked for null before its display method runs, so the method can be called at
     * any point once the view exists.
     */
    private void RefreshStateParam() {
        if (btnParStrBackwashDuration != null) {BackwashDuration_disp();}
        if (btnParStrRinseDuration != null) {RinseDuration_disp();}
        if (btnParStrWashingPulse != null) {WashingPulse_disp();}
        if (btnParStrWashPumpEn1 != null) {WashPumpEn1_disp();}
        if (btnParStrWashPumpEn2 != null) {WashPumpEn2_disp();}
    } //private void RefreshStateParam()

    /**
     * Takes an ASCII reply, turns it into bytes and rejects it unless the CRC16 over all but the
     * last two bytes matches those two bytes, low byte first. For example, a CRC of 0x1234 must
     * appear as 0x34 at mess_len-2 and 0x12 at mess_len-1. The byte count must also equal
     * len_wait: 34 for a read, 8 for a write acknowledgement.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte byte10;
        byte byte11;
        byte byte12;
        byte byte13;
        byte byte14;
        byte byte15;
        // Replies shorter than 8 characters are dropped before any conversion or CRC indexing.
        if (mess.length() < 8) {return;}
        byte [] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        //проверяем сумму
        if ( (byte) (crc >> 8 & 0xff) != rx_mess [mess_len - 1] ||  (byte) (crc & 0xff) != rx_mess [mess_len - 2]) {
            return;
        } // проверить сумму
        //получили то что отправили
        if (len_wait != rx_mess.length) {
            return;
        } // полная ли посылка получена

        // Any reply that passes both checks marks the station as connected, including a plain
        // write acknowledgement.
        if (mTCPClientService != null) {mTCPClientService.SetClientIsConnectedToStation();}
        // Only a full read reply carries parameter fields. An 8-byte acknowledgement skips
        // straight to confirmation and the refresh decision.
        if ( LEN_WAIT_READ == rx_mess.length ) {
            byte10=rx_mess[10]; byte11=rx_mess[11]; byte12=rx_mess[12];
            byte13=rx_mess[13]; byte14=rx_mess[14]; byte15=rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);            // время отображаем
            TV_Time.setText(
                    MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                            MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                            MyConvert.ConvByteToStr(rx_mess[3]));

            // передаем в структуру
            GlobalParam.param[93].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
            // Each numeric setting takes three two-byte pairs: value, minimum, maximum. Parameter
            // 93 uses bytes 17–22 and parameter 94 uses bytes 23–28.
            GlobalParam.param[93].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[93].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

            GlobalParam.param[94].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
            GlobalParam.param[94].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[94].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

            // Each flag uses a single byte (29, 30, 31), passed with a zero first byte.
            GlobalParam.param[95].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[29]));
            GlobalParam.param[96].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[30]));
            GlobalParam.param[97].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[31]));
        }

        // Tells the service that the awaited reply arrived. This happens for both read and write
        // replies.
        mTCPClientService.setConfirm();

        // SendReqSaveParam sets this flag after queuing a write. The next reply that passes
        // validation only clears the flag, leaving the edited setting in STATE_RCV with its wait
        // icon showing. The reply after that marks every setting YES and redraws. Trace: edit →
        // flag true; 8-byte acknowledgement → flag false, no redraw; next 34-byte read → values
        // copied and redrawn.
        if (mTCPClientService.isFlDelayRefreshStatus() == false)
        {
            // убираем Waite и обновляем State
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
            // отложить процесс отображения данных
        }
    } //private void ParsingAnswerServer(String mess, int len_wait)

    private void SendReqAllParam() {
        // Builds the read request for the current device. The service then waits for a
        // LEN_WAIT_READ-byte reply with up to 20 attempts.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 10);
        if (mTCPClientService != null) {
            // Nothing is queued while the service is missing or disconnected; the request is
            // simply not sent.
            if (mTCPClientService.isConnected()) {
                // 20 - кол-во попыток
                // 3 -- длина свободного поля в посылке в возвращаемом сообщении
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    } //private void SendReqAllParam()

    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of data to the device address addr_elem. The expected acknowledgement is
        // 8 bytes, including checksum and stop byte.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        // The delay flag below is set whenever the service exists, even when it is disconnected
        // and no write was queued.
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // 20 - кол-во попыток
                // 5 -- длина свободного поля в посылке в возвращаемом сообщении
                // 0x08 = длина сообщения в bytes включая контр сумму и стоп байт
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            //ожидание перечитывания всех параметров на следующую операцию
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    } //private void SendReqSaveParam(int addr_elem, int data)

    /**
     * Every setting is put into STATE_RCV so each row shows its wait icon until a read reply is
     * parsed.
     */
    public void m_onResume() {
        if (mTCPClientService != null) {mTCPClientService.ResendResume();}
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    } //public void m_onResume()

    /**
     * Pauses the service's resending while the host is paused; m_onResume resumes it.
     */
    public void m_onPause() {
        if (mTCPClientService != null) {mTCPClientService.ResendPause();}
    } //public void m_onPause()

    public void m_onStop() {
        btnFinish();
    } //public void m_onStop()

    /**
     * Cancelling the timer stops new ticks, and removing queued messages drops any tick already
     * posted. Without the second step, TimerTick could still run after destroy.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    } //public void m_onDestroy()

    /**
     * Does nothing while no service is set, so the list keeps its last visibility, which is GONE
     * at start.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled== true) {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    } // private void TimerTick()

    /**
     * Runs on the Timer's background thread and only posts a message, leaving all view work to
     * handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {handler_tim.sendEmptyMessage(0);}
    } //class UpdateTimeTask extends TimerTask

    BtnParamStringCallback ParamStringCB;
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /**
         * id is the GlobalParam index given when the row was created. Each id maps to a fixed
         * device address: 93→0x0DAC, 94→0x0DB6, and 95–97→0x0DC0–0x0DC2. After queuing, the
         * setting is put into STATE_RCV and redrawn so its spinner appears at once. Ids outside
         * 93–97 are ignored.
         */
        public void callingBack(int id, int val) {
            if (id == 93) {
                SendReqSaveParam(0x0DAC, val);  GlobalParam.param[93].SetState(CodeState.STATE_RCV);  RefreshStateParam();  BackwashDuration_disp();
            }
            else if (id == 94) {
                SendReqSaveParam(0x0DB6, val);  GlobalParam.param[94].SetState(CodeState.STATE_RCV);  RefreshStateParam();  RinseDuration_disp();
            }
            else if (id == 95) {
                SendReqSaveParam(0x0DC0, val);  GlobalParam.param[95].SetState(CodeState.STATE_RCV);  RefreshStateParam();  WashingPulse_disp();
            }
            else if (id == 96) {
                SendReqSaveParam(0x0DC1, val);  GlobalParam.param[96].SetState(CodeState.STATE_RCV);  RefreshStateParam();  WashPumpEn1_disp();
            }
            else if (id == 97) {
                SendReqSaveParam(0x0DC2, val);  GlobalParam.param[97].SetState(CodeState.STATE_RCV);  RefreshStateParam();  WashPumpEn2_disp();
            }
        }
        /**
         * String and command callbacks are accepted but do nothing in this panel.
         */
        public void callingBackString(int id, String str) {}
        public void callingBackCommand(int id, int cmd){}
        /**
         * Forwards a row's goto request to the host. SetInterfaceCB must have been called first.
         */
        public void callingBackGoto(int id){callBackInterf.cb_SetWin(id);}
    } //public class BtnParamStringCallback implements InterfaceBtnParamString

    /**
     * Entry point for replies from the service. len_wait is the length that was queued with the
     * matching request.
     */
    public void m_SendToParse(String data, int len_wait) {ParsingAnswerServer(data, len_wait);}
    /**
     * Marks every setting NO, so each row shows "---" on its next redraw.
     */
    public void m_Finish() {GlobalParam.SetParamStateAllNo();}
    public void m_IsConn() {}
    /**
     * Queues the full read that fills all five rows.
     */
    public void m_SendMainFrame() {SendReqAllParam();}
    public void setEnable(boolean fl) {flIsEnabled = fl;}
    public void setTCPClientService(TCPClientService tTCPClientService) {mTCPClientService=tTCPClientService;}
    public void SetInterfaceCB(InterfaceWin iCB) {callBackInterf = iCB;}

    /**
     * Implemented by the host to receive the id a row forwards through callingBackGoto.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }
}//public class WinDominatorWashingDuration extends RelativeLayout
