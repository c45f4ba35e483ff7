/*
 * Shows and edits three output-assignment parameters (GlobalParam slots 135 to 137) of a device
 * over a TCP link, each in a BtnParamString whose value is an index into AssignOutStr. The host
 * wires it up with setTCPClientService and SetInterfaceCB, queues a read of all parameters through
 * m_SendMainFrame, and passes replies back to m_SendToParse. That path checks the CRC and length,
 * copies values into GlobalParam and redraws. Edits made in a button return through
 * BtnParamStringCallback, which queues a write and marks the slot as awaiting data. A 100 ms timer
 * shows the list only while the station is connected and the window is enabled.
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

public class WinSP3SetPeriferyOut extends RelativeLayout {

    public final String TAG = "WinSP3SetPeriferyOut";
    private Context mContext;

    /**
     * Labels indexed by a parameter's value: value 0 maps to the first entry and value 4 to the
     * last. The display methods show "---" for any value at or above the array length.
     */
    public static final String[] AssignOutStr = { "НЕ ИСПОЛЬЗУЕТСЯ",
            "АВАРИЯ",
            "ДОЛИВ",
            "ДОЗ. НАСОС pH",
            "ЗАПУСК ПРОМЫВКИ" };

    /**
     * Set through setEnable and read on each timer tick; the list is shown only while this is true
     * and the station is connected.
     */
    public boolean flIsEnabled;

    /**
     * Started in initComponent and cancelled only in m_onDestroy, so the host must call
     * m_onDestroy or the tick keeps running after the view is gone.
     */
    private Timer timer;

    private BtnParamString btnParStrAggignOut1;
    private BtnParamString btnParStrAggignOut2;
    private BtnParamString btnParStrAggignOut3;

    /**
     * Created at the end of initComponent; setCB_from_Activity hands it to BtnParamString and must
     * be called only after construction.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Used without a null check in callingBackGoto, so SetInterfaceCB must be called before any
     * goto callback can fire.
     */
    InterfaceWin callBackInterf;
    private LinearLayout LL_Win_List;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this view and runs TimerTick there rather than on the Timer thread.
     */
    private Handler handler_tim;
    private TCPClientService mTCPClientService;

    /**
     * Decoded byte length of a full read reply. It is passed as the expected length when the read
     * is queued and checked again in ParsingAnswerServer to decide whether to unpack fields.
     */
    private static final int LEN_WAIT_READ = 21;
    private static final int UNUSED_NEG_FIVE = -5;
    private static final int UNUSED_NEG_EIGHT = -8;

    public WinSP3SetPeriferyOut(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The numeric id given to each button is the GlobalParam slot it edits, and it is the id
        // that comes back in BtnParamStringCallback.
        btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,AssignOutStr);
        btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,AssignOutStr);
        btnParStrAggignOut3 = new BtnParamString(mContext, 137, "Выход 3:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,AssignOutStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrAggignOut1);

        LL_Win_List.addView(btnParStrAggignOut2);

        // Hidden until TimerTick sees a connected station and the enabled flag.
        LL_Win_List.setVisibility(GONE);

        // The limits set for each slot are 0 and the array length (5).
        GlobalParam.param[135].SetValMin(0);
        GlobalParam.param[135].SetValMax(AssignOutStr.length);
        GlobalParam.param[136].SetValMin(0);
        GlobalParam.param[136].SetValMax(AssignOutStr.length);
        GlobalParam.param[137].SetValMin(0);
        GlobalParam.param[137].SetValMax(AssignOutStr.length);

        // инициализация таймера
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // First tick fires immediately and then every 100 ms; each tick only posts an empty
        // message so that view changes happen on the handler's thread.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the initial state before any reply arrives, for example "---" or a spinner
        // depending on each slot's current state.
        RefreshStateParam();

        ParamStringCB =new BtnParamStringCallback();
    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish() {
        btnParStrAggignOut1.TimerCancel();
        btnParStrAggignOut2.TimerCancel();
        btnParStrAggignOut3.TimerCancel();
    }
        private void AssignOut1_disp(){
            // Text is shown only when the slot is confirmed and its value is a valid index.
            // Otherwise a receiving slot shows the looping wait animation and any other state
            // shows "---", so a confirmed value of 5 also shows "---".
            if (GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length) {
                btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
                btnParStrAggignOut1.getTVParamVal().setVisibility(VISIBLE);
                btnParStrAggignOut1.getIVParamVal_wait().setVisibility(GONE);
                btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
            } else if (GlobalParam.param[135].GetState() == CodeState.STATE_RCV) {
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

        private void AssignOut2_disp(){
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

        private void AssignOut3_disp(){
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
     * Each button is null-checked before its display method is called.
     */
    private void RefreshStateParam() {


            if (btnParStrAggignOut1 != null) {
                AssignOut1_disp();
            }

            if (btnParStrAggignOut2 != null) {
                AssignOut2_disp();
            }

            if (btnParStrAggignOut3 != null) {
                AssignOut3_disp();
            }
        }

    private void ParsingAnswerServer(String mess, int len_wait) {
        // The length is checked on the raw string before conversion; shorter packets are dropped
        // without any state change.
        if (mess.length() < 8)
        {
            // ошибка, слишком короткий пакет, пакет отбрасывается
            return;
        }

        byte crc_hi1, crc_lo1, crc_hi2, crc_lo2;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        // расчет CRC
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. The packet carries it low byte first: a
        // CRC of 0x1234 must end the packet with 0x34 then 0x12.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        crc_hi1 = (byte) ((crc >> 8) & 0xFF);
        crc_lo1 = (byte) (crc & 0xFF);
        crc_hi2 = rx_mess[mess_len - 1];
        crc_lo2 = rx_mess[mess_len - 2];

        if (crc_hi1 != crc_hi2 || crc_lo1 != crc_lo2) {
            // Контрольная сумма не совпадает, пакет отбрасывается
            return;
        }

        // Only a reply whose decoded length equals the length expected by the caller counts. Any
        // other length passes the CRC but is ignored.
        if (len_wait == rx_mess.length) {
            if (mTCPClientService != null) {
                mTCPClientService.SetClientIsConnectedToStation();
            }

            // Only the full read reply carries data. Shorter matching replies, such as the 8-byte
            // write acknowledgement, just confirm and refresh states.
            if (LEN_WAIT_READ == rx_mess.length) {
                int adr_l, adr_h;

                adr_l = rx_mess[10];
                adr_h = rx_mess[11];

                int bit_l, bit_h;


                bit_l = rx_mess[12];
                bit_h = rx_mess[13];

                byte rxByte14, rxByte15, sec, min, hours;

                rxByte14 = rx_mess[14];
                rxByte15 = rx_mess[15];

                // The clock is shown as hours, then min, then sec, each byte formatted on its
                // own.
                sec = rx_mess[3];
                min = rx_mess[4];
                hours = rx_mess[5];
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(hours) + ":" + MyConvert.ConvByteToStr(min) + ":" + MyConvert.ConvByteToStr(sec));

                byte temp1;
                temp1 = rx_mess[17];
                // Each value comes from a single byte, passed with a zero high byte.
                GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte)0,temp1));
                temp1 = rx_mess[18];
                GlobalParam.param[136].SetVal(MyConvert.ConvByteToInt((byte)0,temp1));
            }

            mTCPClientService.setConfirm();

            // After a write, SendReqSaveParam raises this flag, so the next matching reply clears
            // it instead of marking every parameter confirmed. The edited slot keeps its wait
            // animation until a later reply arrives.
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    private void SendReqAllParam() {
        String mess;
        // Builds the read request for the current device; it is queued only while the service
        // reports a connection, otherwise nothing is sent.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,
                27);
        // сформировать команду на чтение всех параметров
        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            // The final argument is the expected reply length, matching the full-reply check in
            // ParsingAnswerServer.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }


    /**
     * Writes data to the given device address and expects an 8-byte reply.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(
                CodeDevice.DEV_CURRENT, 0,
                addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }

            // Set whenever a service exists, even when the write was not queued because the
            // service was disconnected.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter as awaiting data, so each field shows its wait animation until the
     * next confirmed reply.
     */
    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }

        // пометить все как ожидание получения
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling the timer stops new ticks, and clearing the handler removes ticks already
        // posted, so TimerTick does not run after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    // Обработчик для таймера
    private void TimerTick() {
        // With no service set, the list's visibility is left unchanged.
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation()
                    && (flIsEnabled)) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Maps each button id to a device write address: 135 to 320, 136 to 321 and 137 to 322. Each
     * edit queues the write, puts the slot in the receiving state and redraws it with the wait
     * animation. Any other id is ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        @Override
        public void callingBack(int id,int val) {
            if(id==135){
                SendReqSaveParam(320, val);
                GlobalParam.param[135].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut1_disp();
            }else if(id==136){
                SendReqSaveParam(321, val);
                GlobalParam.param[136].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut2_disp();
            }else if(id==137){
                SendReqSaveParam(322, val);
                GlobalParam.param[137].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut3_disp();
            }
        }

        @Override
        public void callingBackCommand(int id,int cmd) {

        }

        @Override
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackString(int id,String str) {

        }
    }

    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Sets every parameter to the state that RefreshStateParam draws as "---".
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame() {
        // отправить запрос чтения всех параметров
        SendReqAllParam();
    }

    // Класс, реализующий таймер и необходимый для его работы метод
    // run()
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // The message content is unused; its arrival alone triggers TimerTick.
            handler_tim.sendEmptyMessage(0);
        }
    }

    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf=iCB;
    }
}
