/*
 * A screen that shows and edits what each of three peripheral outputs is assigned to, chosen from
 * the labels in AssignOutStr and held in GlobalParam.param entries 135 to 137. A Timer posts to a
 * Handler every 100 ms, and TimerTick shows the list only while the TCP service reports a station
 * link and setEnable(true) has been called. The host calls m_SendMainFrame to queue a read request
 * and passes replies to m_SendToParse, which checks CRC and length, stores the values and redraws.
 * Button edits arrive through BtnParamStringCallback, which queues a write and shows a wait state
 * until a later read.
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

public class WinSP5SetPeriferyOut extends RelativeLayout {
    public final String TAG = "WinSP5SetPeriferyOut";

    private static final int OFFSET_A = -5;
    private static final int OFFSET_B = -8;
    /**
     * Expected byte length of a full read reply. It is passed as the wait length in
     * SendReqAllParam, and in parsing it marks the reply that carries output values.
     */
    private static final int LEN_WAIT_READ = 22;

    // важен порядок в массиве
    public static final String[] AssignOutStr = {"НЕ ИСПОЛЬЗУЕТСЯ", "АВАРИЯ", "ЗАПУСК ПРОМЫВКИ", "ДОЗ. НАСОС pH",};

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrAggignOut1;
    private BtnParamString btnParStrAggignOut2;
    private BtnParamString btnParStrAggignOut3;
    private Context mContext;
    /**
     * Together with the station link, this gates list visibility in TimerTick. It starts false, so
     * the list stays hidden until setEnable(true).
     */
    public boolean flIsEnabled;
    private TCPClientService mTCPClientService;

    private Timer timer;
    private Handler handler_tim;

    public WinSP5SetPeriferyOut(Context ctx) {
        super(ctx);
        mContext = ctx;
        initComponent();
    }

    private void initComponent() {
        // Для создания в коде
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        // Ids 135 to 137 are both the GlobalParam.param indices and the ids returned to
        // callingBack, so all three must stay in step.
        btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
        btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
        btnParStrAggignOut3 = new BtnParamString(mContext, 137, "Выход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAggignOut1);
        LL_Win_List.addView(btnParStrAggignOut2);
        LL_Win_List.addView(btnParStrAggignOut3);
        // Kept hidden until TimerTick sees a link and the enable flag.
        LL_Win_List.setVisibility(GONE);
        GlobalParam.param[135].SetValMin(0);   // AssignOut1
        GlobalParam.param[135].SetValMax(AssignOutStr.length);//AssignOutStr
        
        GlobalParam.param[136].SetValMin(0);   // AssignOut2
        GlobalParam.param[136].SetValMax(AssignOutStr.length);//AssignOutStr
        
        GlobalParam.param[137].SetValMin(0);   // AssignOut3
        GlobalParam.param[137].SetValMax(AssignOutStr.length);//AssignOutStr

        // The Handler is created on the constructing thread, so TimerTick changes views there and
        // not on the Timer's own thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // Runs every 100 ms from now on until m_onDestroy cancels this Timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // First draw from whatever state the parameters already hold.
        RefreshStateParam();
        // обработчики нажатий кнопок параметров подключаются в setCB_from_Activity()
        ParamStringCB = new BtnParamStringCallback();
    }
    /**
     * Button presses reach this window only after the activity calls this, which registers
     * ParamStringCB with BtnParamString.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each button's own timer. It is called from m_onStop.
     */
    private void btnFinish() {
        btnParStrAggignOut1.TimerCancel();
        btnParStrAggignOut2.TimerCancel();
        btnParStrAggignOut3.TimerCancel();
    }


    // состояние параметра: 2 - данные получены, 1 - ожидание ответа
    private void AssignOut1_disp() {// AssignOut1
        if (GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length) {
            btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
            btnParStrAggignOut1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[135].GetState() == CodeState.STATE_RCV) {
            // The repeat is infinite, so the icon keeps spinning until a later draw clears the
            // animation.
            btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
            btnParStrAggignOut1.getTVParamVal().setVisibility(GONE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignOut1.getTVParamVal().setText("---");
            btnParStrAggignOut1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three display cases as AssignOut1_disp, for parameter 136 and the second button.
     */
    private void AssignOut2_disp() {// AssignOut2
        if (GlobalParam.param[136].GetState() == CodeState.STATE_YES && GlobalParam.param[136].GetVal() < AssignOutStr.length) {
            btnParStrAggignOut2.getTVParamVal().setText(AssignOutStr[GlobalParam.param[136].GetVal()]);
            btnParStrAggignOut2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[136].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
            btnParStrAggignOut2.getTVParamVal().setVisibility(GONE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignOut2.getTVParamVal().setText("---");
            btnParStrAggignOut2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three display cases as AssignOut1_disp, for parameter 137 and the third button.
     */
    private void AssignOut3_disp() {// AssignOut3
        if (GlobalParam.param[137].GetState() == CodeState.STATE_YES && GlobalParam.param[137].GetVal() < AssignOutStr.length) {
            btnParStrAggignOut3.getTVParamVal().setText(AssignOutStr[GlobalParam.param[137].GetVal()]);
            btnParStrAggignOut3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignOut3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignOut3.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[137].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignOut3.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignOut3.getIVParamVal_wait().startAnimation(btnParStrAggignOut3.anim);
            btnParStrAggignOut3.getTVParamVal().setVisibility(GONE);
            btnParStrAggignOut3.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrAggignOut3.getTVParamVal().setText("---");
            btnParStrAggignOut3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignOut3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignOut3.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The null checks skip any button not yet built. In the constructor all three are built before
     * the first call.
     */
    private void RefreshStateParam() {
        if (btnParStrAggignOut1 != null) AssignOut1_disp();
        if (btnParStrAggignOut2 != null) AssignOut2_disp();
        if (btnParStrAggignOut3 != null) AssignOut3_disp();
    }


    BtnParamStringCallback ParamStringCB;

    /**
     * Validates a reply in order (minimum length, CRC, expected length), then marks the link
     * alive, decodes values if it is a full read, and either redraws or skips one redraw after a
     * write.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are ignored before conversion.
        if (mess.length() < 8) return; // слишком короткий ответ
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC16 covers every byte except the last two. The reply must carry the low byte at
        // mess_len-2 and the high byte at mess_len-1.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if ((byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len - 1]) return; // crc
        if ((byte) (crc & 0xFF) != rx_mess[mess_len - 2]) return;
        // Drops a reply whose length differs from the length the sender queued. For example, an
        // 8-byte write acknowledgement is dropped when 22 bytes were expected.
        if (len_wait != rx_mess.length) return;  // нет запроса
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();// установка выход на связь
        // Only the 22-byte read reply carries values. The shorter write reply just confirms.
        if (LEN_WAIT_READ == rx_mess.length) {// если запросили все параметры разбор и запись
            int int_reg = 0;
            byte rxByte10 = 0x00;

            byte rxByte11 = 0x00;
            byte rxByte12 = 0x00;
            byte rxByte13 = 0x00;
            rxByte10 = rx_mess[10];
            rxByte11 = rx_mess[11];
            rxByte12 = rx_mess[12];
            rxByte13 = rx_mess[13];
            int rxByte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are shown in that reversed order, separated by colons. TV_Time must
            // exist in the inflated layout.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
// AssignOut1
            int_reg = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);
            // The high byte is passed as zero, so the stored value comes from byte 17 alone.
            GlobalParam.param[135].SetVal(int_reg);
// AssignOut2
            int_reg = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
            GlobalParam.param[136].SetVal(int_reg);
// AssignOut3
            int_reg = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);
            GlobalParam.param[137].SetVal(int_reg);
        }
        // Runs for every reply that passed the checks, both reads and write confirmations.
        mTCPClientService.setConfirm();//Обновим разрешение на связь
        // After SendReqSaveParam sets the flag, the next valid reply does not redraw, so the
        // edited output keeps its wait icon. The flag is then cleared, so the reply after that
        // refreshes everything.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam(); // отобразим полученные данные
        } else mTCPClientService.setFlDelayRefreshStatus(false);// сбросим на след. итерацию цикла
    }

    private void SendReqAllParam() {
        // The request string is built even when the send is abandoned below.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 27);
        if (mTCPClientService == null) return;
        if (!mTCPClientService.isConnected()) return;
        // The last argument is the reply length the service later hands back as len_wait.
        mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    private void SendReqSaveParam(int addr_elem, int data) {
        // запись параметра в устройство
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService == null) return;
        if (mTCPClientService.isConnected()) {
            // An 8-byte confirmation is expected for a write.
            mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
        }
        // The flag is set even when the service is not connected and nothing was queued.
        mTCPClientService.setFlDelayRefreshStatus(true);
    }

    /**
     * Marks every parameter as awaiting a reply, so wait icons show until the next full read
     * arrives.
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
     * Cancels the timer and drops queued messages so that TimerTick stops. Without this call the
     * timer keeps firing every 100 ms.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * When no service has been set, visibility is left unchanged.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks all parameters as not received, so any later draw shows "---".
     */
    public void m_Finish() {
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
        this.mTCPClientService = tTCPClientService;
    }

    /**
     * Lets the host switch to another window by code. callingBackGoto forwards to it.
     */
    public static interface InterfaceWin {
        public void cb_SetWin(int code);
    }

    InterfaceWin callBackInterf;

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            // Each output id maps to a device address: 135 to 320, 136 to 321, 137 to 322.
            if (id == 135) // AssignOut1
            {
                // The write is queued first, and the state is then set to STATE_RCV so the redraw
                // shows the wait icon instead of the old label.
                SendReqSaveParam(320, val);
                GlobalParam.param[135].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut1_disp();
            } else if (id == 136) // AssignOut2
            {
                SendReqSaveParam(321, val);
                GlobalParam.param[136].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut2_disp();
            } else if (id == 137) // AssignOut3
            {
                SendReqSaveParam(322, val);
                GlobalParam.param[137].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut3_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // The host must have called SetInterfaceCB, because the id is passed to that
            // interface.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        @Override
        public void callingBackString(int id, String val) {

        }
    }


    /**
     * Runs on the Timer thread and only posts an empty message, so all view work happens in the
     * Handler.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            WinSP5SetPeriferyOut.this.handler_tim.sendEmptyMessage(0);
        }
    }

}
