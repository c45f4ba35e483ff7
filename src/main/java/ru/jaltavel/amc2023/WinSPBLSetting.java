/*
 * Shows a settings list of six plain buttons and one editable value, parameter 23, labelled as
 * display brightness. callingBackGoto passes any button id it receives to the host's cb_SetWin as
 * a window index. A 26-byte station reply, once it passes CRC and length checks, sets the time
 * label and the value, minimum and maximum of parameter 23. An edit sends a save to address 200
 * and shows a wait animation until a later reply marks the parameters YES. A 100 ms Timer posts to
 * a Handler whose TimerTick shows the list only while the station is connected and setEnable(true)
 * has been called.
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

public class WinSPBLSetting extends RelativeLayout {

    private Context mContext;
    private Handler handler_tim;
    private Timer timer;
    public boolean flIsEnabled;
    public final String TAG = "WinSPBLSetting";
    private TCPClientService mTCPClientService;

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrBL_BR;
    private BtnParamString btnParStrGoFiltering;
    private BtnParamString btnParStrGoHeating;
    private BtnParamString btnParStrGoDoliv;
    private BtnParamString btnParStrGoBasslight;
    private BtnParamString btnParStrGoAttract;
    private BtnParamString btnParStrGoDosingInfo;


    /**
     * Byte length of this window's full read reply, which must reach byte 23 because the parser
     * reads bytes 21 to 23.
     */
    private static final int LEN_WAIT_READ = 26;

    private static final int OFFSET_MINUS_5 = -5;
    private static final int OFFSET_MINUS_8 = -8;

    public WinSPBLSetting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }


    /**
     * Null until initComponent ends, and registered through a static BtnParamString method when
     * the host calls setCB_from_Activity.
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
            // Only id 23 is acted on. The value is saved to station address 200 and the state
            // turns RCV, so the wait animation shows until a reply marks the parameters YES.
            if (id == 23){
                SendReqSaveParam(200, val);
                GlobalParam.param[23].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolBL_BR_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // The id goes to the host unchanged, and SetInterfaceCB must have been called, since
            // callBackInterf is null until then.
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
        // These six buttons get no value handling here, because callingBack reacts only to id 23
        // and RefreshStateParam draws only btnParStrBL_BR.
        btnParStrGoFiltering = new BtnParamString(mContext, 46,"ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoHeating = new BtnParamString(mContext, 47,"ПОДОГРЕВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDoliv = new BtnParamString(mContext, 48,"ДОЛИВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoBasslight = new BtnParamString(mContext, 49,"ПОДСВЕТКА", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoAttract = new BtnParamString(mContext, 50,"АТТРАКЦИОНЫ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo= new BtnParamString(mContext, 15,"СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        // Limits for parameter 23 are not set here; they come from bytes 22 and 23 of each full
        // reply.
        btnParStrBL_BR = new BtnParamString(mContext, 23,"Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrGoFiltering);
        LL_Win_List.addView(btnParStrGoHeating);
        LL_Win_List.addView(btnParStrGoDoliv);
        LL_Win_List.addView(btnParStrGoBasslight);
        LL_Win_List.addView(btnParStrGoAttract);
        LL_Win_List.addView(btnParStrGoDosingInfo);

        LL_Win_List.addView(btnParStrBL_BR);
        // Hidden until TimerTick finds the station connected and the window enabled.
        LL_Win_List.setVisibility(GONE);

        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // Ticks every 100 ms from the start; the Timer thread only posts a message, so TimerTick
        // runs on the handler's Looper taken from the constructing thread.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();

    }
    private void btnFinish(){
        // Each of the seven buttons owns a timer, and all are stopped when the host calls
        // m_onStop.
        btnParStrGoFiltering.TimerCancel();
        btnParStrGoHeating.TimerCancel();
        btnParStrGoDoliv.TimerCancel();
        btnParStrGoBasslight.TimerCancel();
        btnParStrGoAttract.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    private void PoolBL_BR_disp(){
        // State YES shows GetValStr, RCV shows the looping wait image, and any other state shows
        // "-". Every branch sets both views so only one is visible.
        if (GlobalParam.param[23].GetState() == CodeState.STATE_YES) {
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }else if (GlobalParam.param[23].GetState() == CodeState.STATE_RCV) {
            //если стоит флаг ожидания ответа от станции, то показываем ImageView с анимацией
            btnParStrBL_BR.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrBL_BR.anim); //Animation
            btnParStrBL_BR.getTVParamVal().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBL_BR.getTVParamVal().setText("-");
            btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
    }


    //отображение параметров с учётом флагов ожидания ответа от станции
    private void RefreshStateParam(){

        if (btnParStrBL_BR != null)PoolBL_BR_disp();
    }

    // парсинг сообщения пришедшего
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Messages shorter than 8 characters are dropped before conversion.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        //проверка контрольной суммы
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The last two bytes carry the CRC of all earlier bytes, low byte first. A CRC of 0x1234
        // needs 0x34 then 0x12 at the end, and any mismatch drops the reply silently.
        if ((byte) ((crc >> 8) & 0xff) != rx_mess[mess_len - 1] || (byte) (crc & 0xff) != rx_mess[mess_len - 2])
            return;

        //проверка на длину сообщения
        if (len_wait != rx_mess.length) return;

        // Marked connected only after CRC and length pass, and TimerTick uses this to show the
        // list.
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
            // Bytes 5, 4 and 3, in that order, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Value, minimum and maximum are replaced together from bytes 21, 22 and 23, but the
            // state stays as it was until the block below runs.
            GlobalParam.param[23].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
            GlobalParam.param[23].SetValMin(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
            GlobalParam.param[23].SetValMax(MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));

        }

        mTCPClientService.setConfirm();//подтверждаем чтение данных со станции

        // After a save the delay flag is set, so the next parsed reply only clears it and keeps
        // the wait animation. The reply after that sets every parameter YES and redraws the
        // brightness value.
        if ( !mTCPClientService.isFlDelayRefreshStatus() ) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else{
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }
    // запрос всех параметров
    private void SendReqAllParam() {

        // Read request with code 2 for the current device, expecting LEN_WAIT_READ bytes back, and
        // queued only while connected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);

        if(mTCPClientService!=null) if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess
        ,3, 20,5, LEN_WAIT_READ);

    }
    // запрос сохранения параметров
    private void SendReqSaveParam(int addr_elem, int data) {
        // Its reply is expected to be 8 bytes, so parsing skips the value block. The delay flag is
        // set even if the service was disconnected and nothing was queued.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0,addr_elem,data);
        if (mTCPClientService != null){
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5,
                    20,5, 8);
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
     * Puts every parameter in RCV so the brightness shows the wait image until fresh data arrives.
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
        // Stops further ticks and removes posted ones, so TimerTick cannot run after destruction.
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
        if(mTCPClientService!=null )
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
        // Marks every GlobalParam parameter NO, so a later redraw shows "-".
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){}

    /**
     * Queues the read request, and the host hands the reply to m_SendToParse.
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
