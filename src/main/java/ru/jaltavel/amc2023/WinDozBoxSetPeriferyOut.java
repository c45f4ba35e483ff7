/*
 * Shows and edits two output-assignment parameters, GlobalParam.param[135] and [136], as rows
 * whose text comes from AssignOutStr. Server replies enter through m_SendToParse and
 * ParsingAnswerServer, which checks CRC and length, copies the values into GlobalParam and
 * refreshes the rows. User edits come back through BtnParamStringCallback, are queued as save
 * requests on the TCPClientService, and show a wait animation until a later reply. A 100 ms Timer
 * posts to a Handler that shows the list only while the station is connected and setEnable(true)
 * was called. The host must call setTCPClientService before sending data and m_onDestroy to stop
 * the timer.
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

public class WinDozBoxSetPeriferyOut extends RelativeLayout {
    private Context mContext;
    public final String TAG = "WinDozBoxSetPeriferyOut";
    private Timer timer;
    private Handler handler_tim;

    public static final String[] AssignOutStr = new String[]{"НЕ ИСПОЛЬЗУЕТСЯ", "АВАРИЯ", "ЗАПУСК ПРОМЫВКИ", "ДОЛИВ", "ДОЗ. НАСОС pH","ДОЗ. НАСОС Cl", "ДОЗ. НАСОС o2", "ДОЗ. НАСОС Floc", "ДОЗ. НАСОС Alg"};
    private BtnParamString btnParStrAggignOut1;
    private BtnParamString btnParStrAggignOut2;

    private LinearLayout LL_Win_List;
    /**
     * Length of the full read reply: data bytes up to index 18, then two CRC bytes at 19 and 20.
     */
    private final static int LEN_WAIT_READ = 21;
    private final static int NEG_EIGHT = -8;
    private final static int NEG_FIVE = -5;

    /**
     * Read by TimerTick together with the connection state to decide whether the list is visible.
     */
    public boolean flIsEnabled;

    private TCPClientService mTCPClientService;

    /**
     * The id matches the GlobalParam index: parameter 135 is saved to address 320 and 136 to 321.
     * Setting STATE_RCV before the refresh switches the row to the wait animation until replies
     * mark the parameter YES again.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            if (id == 135) { // выход 1
                SendReqSaveParam(320, val);
                GlobalParam.param[135].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut1_disp();
            } else if (id == 136) { // выход 2
                SendReqSaveParam(321, val);
                GlobalParam.param[136].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut2_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // callBackInterf is only assigned by SetInterfaceCB, so that must be called before a
            // row can use this.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        @Override
        public void callingBackString(int id, String str) {

        }
    }

    BtnParamStringCallback ParamStringCB;

    public void setCB_from_Activity(){
        // ParamStringCB is created at the end of initComponent, so it is already set by the time
        // the constructor returns.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    public WinDozBoxSetPeriferyOut(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The id passed here is what callingBack receives, so it must stay equal to the
        // GlobalParam index it edits.
        btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
        btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);


        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrAggignOut1);
        LL_Win_List.addView(btnParStrAggignOut2);

        // Hidden until TimerTick sees a connected station and flIsEnabled.
        LL_Win_List.setVisibility(GONE);

        GlobalParam.param[135].SetValMin(0);
        // The maximum equals the array length (9), one more than the last index 8.
        GlobalParam.param[135].SetValMax(AssignOutStr.length);

        GlobalParam.param[136].SetValMin(0);
        GlobalParam.param[136].SetValMax(AssignOutStr.length);

        // Created on the constructing thread, so handleMessage and therefore TimerTick run there;
        // the Timer thread only posts messages and never touches views.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick at once, then every 100 ms until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();

    }

    private void btnFinish() {
        btnParStrAggignOut1.TimerCancel();
        btnParStrAggignOut2.TimerCancel();
    }


    private void AssignOut1_disp() {
        // A value must be below AssignOutStr.length: with STATE_YES and value 9 the test fails,
        // and because the state is not RCV the last branch shows "---".
        if (GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length){
            btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[135].GetState() == CodeState.STATE_RCV){
            // Repeats until another branch calls clearAnimation.
            btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE); // Повторяем анимацию вечно
            btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrAggignOut1.getTVParamVal().setText("---");
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        }
    }

    private void AssignOut2_disp() { // смотреть btnParStrAggignOut1.
        if (GlobalParam.param[136].GetState() == CodeState.STATE_YES && GlobalParam.param[136].GetVal() < AssignOutStr.length){
            btnParStrAggignOut2.getTVParamVal().setText(AssignOutStr[GlobalParam.param[136].GetVal()]);
            btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[136].GetState() == CodeState.STATE_RCV){
            btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE); // Повторяем анимацию вечно
            btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
            btnParStrAggignOut2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrAggignOut2.getTVParamVal().setText("---");
            btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
        }
    }


    // отображение состояния приема параметров
    private void RefreshStateParam() {
        if (btnParStrAggignOut1 != null) AssignOut1_disp();
        if (btnParStrAggignOut2 != null) AssignOut2_disp();

    }

    // разбор ответа сервера
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte rx_mess[];
        int crc_h, crc_l, crc, mess_len;

        // Replies under 8 characters are dropped before conversion.
        if (mess.length() < 8)
            return;

        rx_mess = MyConvert.AsciiToByte(mess);
        mess_len = rx_mess.length;
        // The CRC covers all but the last two bytes; the low byte is expected at mess_len-2 and
        // the high byte at mess_len-1.
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        crc_h = ((crc >> 8) & 0xff);
        crc_l = (crc & 0xff);

        if ((byte) crc_h != rx_mess[mess_len - 1])
            return;
        if ((byte) crc_l != rx_mess[mess_len - 2])
            return;
        // A reply with a valid CRC but a length other than the one awaited is ignored entirely,
        // including the confirm.
        if (len_wait == rx_mess.length) {

            if (null != mTCPClientService) mTCPClientService.SetClientIsConnectedToStation();

            // Only the 21-byte read reply carries values; the 8-byte save reply just confirms.
            if (LEN_WAIT_READ == rx_mess.length) {
                byte data10 = rx_mess[10];
                byte data11 = rx_mess[11];
                byte data12 = rx_mess[12];
                byte data13 = rx_mess[13];
                byte data14 = rx_mess[14];
                byte data15 = rx_mess[15];

                // время
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Bytes 5, 4 and 3, in that order, are joined with colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
                        + MyConvert.ConvByteToStr(rx_mess[3]));

                GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                GlobalParam.param[136].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
            }

            mTCPClientService.setConfirm();

            // After a save the flag is true, so the next matching reply only clears it; the reply
            // after that marks every parameter YES and redraws. Save, then two replies, before the
            // row leaves the wait animation.
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    // формирование запроса всех параметров
    private void SendReqAllParam() {
        String mess;
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 31);
        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            // The last argument is the reply length that ParsingAnswerServer later receives as
            // len_wait and compares against.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    // формирование сохранения параметров
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess;
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // Expects the 8-byte acknowledgement.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // Set even when disconnected, so the first reply after reconnecting skips the YES
            // refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }


    // состояние приема и запуск тестовых сообщений
    public void m_onResume() {
        if (null != mTCPClientService) {
            mTCPClientService.ResendResume();
        }
        // Every parameter goes to RCV, so both rows show the wait animation until a full reply
        // arrives.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    // останов тестовых сообщений
    public void m_onPause() {
        if (null != mTCPClientService) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling the timer and clearing queued messages stops TimerTick from touching views
        // after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() {
        if (mTCPClientService != null) {
            // The list is shown only when both are true; with no service set, visibility is left
            // as it was.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(VISIBLE);
            else
                LL_Win_List.setVisibility(GONE);
        }

    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // With states NO, the next refresh shows "---" in both rows.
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
        mTCPClientService = tTCPClientService;
    }

    //Слушатель таймера
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread; it only forwards a tick to handler_tim.
            handler_tim.sendEmptyMessage(0);
        }
    }

    InterfaceWin callBackInterf;

    public void SetInterfaceCB(InterfaceWin iCB){
        this.callBackInterf = iCB;
    }
    // интерфейс
    public interface InterfaceWin {
        void cb_SetWin(int typeWin);
    }

}
