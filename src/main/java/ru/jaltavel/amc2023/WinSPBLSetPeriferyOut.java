/*
 * Shows and edits one station setting, parameter 135, which is the function assigned to output 1
 * and is chosen from AssignOutStr. Station replies arrive through m_SendToParse and are checked by
 * CRC and by expected length. A 24-byte reply fills the time label and the value of parameter 135.
 * An edit made through the button's callback queues a save to address 320 and puts the parameter
 * into the waiting state until a later reply. A 100 ms Timer posts to a Handler, so TimerTick
 * shows the list only while the service reports a station connection and setEnable(true) has been
 * called. The host must call setTCPClientService, setCB_from_Activity and SetInterfaceCB, and must
 * call m_onDestroy to stop the timer.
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

public class WinSPBLSetPeriferyOut extends RelativeLayout {

    private Context mContext;
    private Handler handler_tim;
    private Timer timer;
    public boolean flIsEnabled;
    public final String TAG = "WinSPBLSetPeriferyOut";
    private TCPClientService mTCPClientService;

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrAggignOut1;
    /**
     * Display texts for output 1. The value of parameter 135 is used directly as an index, so
     * value 0 picks the first entry, and the array length is the limit given to the parameter in
     * initComponent.
     */
    public static final String []AssignOutStr = new String[]{
            "НЕ ИСПОЛЬЗУЕТСЯ"
            ,"АВАРИЯ"
            ,"НАСОС УФЛ"
            ,"ВЕНТИЛЬ УФЛ"
            ,"ПЕРЕЛИВ"};


    /**
     * Byte length of a full read reply. ParsingAnswerServer reads values only from a reply of
     * exactly this size, and SendReqAllParam passes it as the expected reply length.
     */
    private static final int LEN_WAIT_READ = 24;

    private static final int OFFSET_MINUS_5 = -5;
    private static final int OFFSET_MINUS_8 = -8;

    public WinSPBLSetPeriferyOut(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Created at the end of initComponent and null before that. setCB_from_Activity hands it to a
     * static method of BtnParamString rather than to the button, so edits reach this window only
     * after the host calls it.
     */
    BtnParamStringCallback ParamStringCB;
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }



    // Класс внутренней функции обратного вызова
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        // Обработчик обратной связи. Вызывается при изменении параметра
        @Override
        public void callingBack(int id, int val){
            // Only parameter 135 is handled and other ids are ignored. The new value goes to
            // station address 320, and the state turns RCV so the wait animation stays until a
            // reply marks the parameters YES.
            if (id == 135){
                SendReqSaveParam( 320 ,val);
                GlobalParam.param[135].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut1_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // Passes the id unchanged to the host, and callBackInterf stays null until
            // SetInterfaceCB is called.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        @Override
        public void callingBackString(int id, String str) {

        }
    }


    private void initComponent() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The button edits parameter 135 and offers AssignOutStr as its choices.
        btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAggignOut1);
        // The list starts hidden, and TimerTick shows it once the station is connected and
        // setEnable(true) has been called.
        LL_Win_List.setVisibility(GONE);

        GlobalParam.param[135].SetValMin(0);
        // The maximum is set to the array length, one past the last valid index; a value equal to
        // it has no text and is shown as "---" in AssignOut1_disp.
        GlobalParam.param[135].SetValMax(AssignOutStr.length);

        //таймер для задержных view
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        // The first tick runs at once and then every 100 ms on the Timer thread. UpdateTimeTask
        // only posts an empty message, so TimerTick runs on the Looper that the no-argument
        // Handler took from the constructing thread and may touch views there.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the starting state of parameter 135 before any reply has arrived.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();

    }
    private void btnFinish(){
        // Stops the button's own timer, and is reached from m_onStop.
        btnParStrAggignOut1.TimerCancel();
    }

    /**
     * For example, state YES with value 2 shows AssignOutStr[2], while value 5 equals
     * AssignOutStr.length and falls to the last branch, showing "---".
     */
    private void AssignOut1_disp(){
        // State 2 shows the value, state 1 shows the looping wait animation, and anything else
        // shows "---"; every branch sets both views so only one is visible.
        // A value from the station outside AssignOutStr is shown as "---" too.
        if (GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length) {
            btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        }else if (GlobalParam.param[135].GetState() == CodeState.STATE_RCV) {
            //если стоит флаг ожидания ответа от станции, то показываем ImageView с анимацией
            btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim); //Animation
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAggignOut1.getTVParamVal().setText("---");
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        }
    }

    //отображение параметров с учётом флагов ожидания ответа от станции
    private void RefreshStateParam(){
        if (btnParStrAggignOut1 != null) AssignOut1_disp();
    }

    // парсинг сообщения пришедшего
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Messages shorter than 8 characters are dropped before any conversion or CRC check.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        //проверка контрольной суммы
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The CRC covers every byte but the last two, which hold it low byte first. A CRC of
        // 0x1234 passes only when the second-to-last byte is 0x34 and the last is 0x12, and a
        // failing reply is dropped silently.
        if ((byte) ((crc >> 8) & 0xff) != rx_mess[mess_len - 1] || (byte) (crc & 0xff) != rx_mess[mess_len - 2])
            return;

        //проверка на длину сообщения
        if (len_wait != rx_mess.length) return;

        // Only a reply that passed both CRC and length marks the station connected, and TimerTick
        // reads this flag to show the list.
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();

        if (LEN_WAIT_READ == rx_mess.length) {
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];
            byte rxByte16 = rx_mess[16];
            byte rxByte17 = rx_mess[17];
            byte rxByte18 = rx_mess[18];
            byte rxByte19 = rx_mess[19];
            TextView TV_Time = findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are shown in that order, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Byte 21 alone becomes the value of parameter 135, but its state is not touched here.
            // The new text appears only when the block below marks the parameters YES.
            GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));

        }

        mTCPClientService.setConfirm();//подтверждаем чтение данных со станции

        // A save request sets the delay flag, so the first reply parsed after it only clears the
        // flag and the wait animation stays. For example, edit, then save reply (8 bytes) clears
        // the flag, then the next 24-byte read reply marks everything YES and shows the value.
        if (!mTCPClientService.isFlDelayRefreshStatus() ) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else{
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }
    // запрос всех параметров
    private void SendReqAllParam() {
        // Builds a read request with code 31 for the current device and expects LEN_WAIT_READ
        // bytes back. Nothing is queued while the service is disconnected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 31);

        if (mTCPClientService != null)
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess,
                    3, 20, 5, LEN_WAIT_READ);
    }
    // запрос сохранения параметров
    private void SendReqSaveParam(int addr_elem, int data) {
        // The save reply is expected to be 8 bytes, so ParsingAnswerServer skips the value block
        // for it. The delay flag is set even when nothing was queued because the service was
        // disconnected.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null){
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20,
                    5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //------------ интерфейс обратной связи
    // Это блок кода определяет интерфейс. Чтобы интерфейс можно было использовать,
    // необходимо создать и имплементировать переменную
    public interface InterfaceWin {
        void cb_SetWin(int win_ind);//  Обратный вызов. Вызывается из функции, в которой требуется обратная связь
    }
    //Далее создаём переменную такого типа
    InterfaceWin callBackInterf;


    /**
     * Every parameter goes to RCV, so the wait animation shows until the first reply after
     * resuming.
     */
    public void m_onResume() {
        if(mTCPClientService!=null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if(mTCPClientService!=null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling the Timer stops new ticks and clearing the handler drops ticks already
        // posted, so TimerTick does not run after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }


    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick() {

        if(mTCPClientService!=null)
        {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            }   else { LL_Win_List.setVisibility(GONE); }
        }
    }

    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish(){
        // Sets every GlobalParam parameter to NO, not only parameter 135, so a later redraw shows
        // "---".
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){}

    /**
     * Queues the read request, and its reply is parsed when the host passes it to m_SendToParse.
     */
    public void m_SendMainFrame(){ SendReqAllParam();}

    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) { mTCPClientService = tTCPClientService; }

    //------------ интерфейс обратной связи
    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }
}
