/*
 * Shows a list of five statistics rows in the inflated win_list layout, each built with the empty
 * editor, and polls the station over TCPClientService. m_SendMainFrame queues a read request, and
 * m_SendToParse checks each reply by length and CRC. A valid 19-byte reply only updates the time
 * text, and every accepted reply is then confirmed to the service. Row events reach
 * BtnParamStringCallback, where only callingBackGoto acts, passing the target window id to the
 * host through InterfaceWin. A 100 ms timer posts to a Handler that hides the list unless the
 * station is connected and setEnable(true) was called; m_onDestroy stops that timer and drops
 * ticks still pending.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSP10StatLog extends RelativeLayout {
    final public String TAG = "WinSP10StatLog";

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrStatDosing_pH;
    private BtnParamString btnParStrStatParam_pH;
    private BtnParamString btnParStrStatParam_T;
    private BtnParamString btnParStrStat24Param_pH;
    private BtnParamString btnParStrStat24Param_T;


    /**
     * Byte length of the read reply decoded here. It is also the expected length passed when the
     * request is queued.
     */
    private static  final int LEN_WAIT_READ = 19; // ожидаемое ком-во данных от станции
    private static  final int NEG_EIGHT = -8;
    private static  final int NEG_FIVE = -5;
    private Context mContext;

    private Timer timer;
    private Handler handler_tim;
    private TCPClientService mTCPClientService; // служба передачи ТКП данных

    BtnParamStringCallback ParamStringCB;

    /**
     * Set by SetInterfaceCB. callingBackGoto uses it without a check, so navigating before that
     * call throws NullPointerException.
     */
    InterfaceWin callBackInterf;

    public boolean flIsEnabled;

    public interface InterfaceWin {
        public void cb_SetWin(int idWin);
    }

    public WinSP10StatLog(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        // The ids are GlobalParam MENU_STAT_* constants, and every row uses the empty editor.
        btnParStrStatDosing_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH, "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrStatDosing_pH);
        LL_Win_List.addView(btnParStrStatParam_pH);
        LL_Win_List.addView(btnParStrStatParam_T);
        LL_Win_List.addView(btnParStrStat24Param_pH);
        LL_Win_List.addView(btnParStrStat24Param_T);


        // Stays hidden until TimerTick sees a connected station and flIsEnabled set.
        LL_Win_List.setVisibility(GONE);

        // Handler() binds to the looper of the constructing thread, so TimerTick updates views
        // there and not on the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Fires every 100 ms starting at once; m_onDestroy cancels this timer, btnFinish stops
        // only the button timers.
        timer.schedule(new WinSP10StatLog.UpdateTimeTask(), 0, 100); //включим таймер процесса

        RefreshStateParam();
        ParamStringCB = new WinSP10StatLog.BtnParamStringCallback(); // Создадим экземпляр класса BtnParamStringCB для дальнейшей передачи параметров
    }

    // Установим интерфейс в классе BtnParamString для унификации обработки событий в BtnParamString.java
    public void setCB_from_Activity() {
        // Registration goes through a static method of BtnParamString, not through the five row
        // instances of this window.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the row timers only. The polling timer runs until m_onDestroy.
     */
    private void btnFinish() {  // остановим все таймеры, иначе утечка!!!
        btnParStrStatDosing_pH.TimerCancel();
        btnParStrStatParam_pH.TimerCancel();
        btnParStrStatParam_T.TimerCancel();
        btnParStrStat24Param_pH.TimerCancel();
        btnParStrStat24Param_T.TimerCancel();
    }


    /**
     * Empty because no row here shows a parameter value. Callers still call it after changing
     * parameter states.
     */
    private void RefreshStateParam() {
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before conversion.
        if(mess.length()<8) return;
        byte [] rx_mess;
        rx_mess=MyConvert.AsciiToByte(mess);
        int mess_len=rx_mess.length;
        // The last two bytes hold the CRC16 of all bytes before them, low byte first. For example,
        // 0x1234 arrives as 0x34 and then 0x12.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc1 = (byte) ((crc >> 8) & 0xff);
        byte crc2 = (byte) (crc & 0xff);
        if ((crc1 != rx_mess[mess_len - 1]) || (crc2 != rx_mess[mess_len - 2]) || (len_wait != rx_mess.length)) {
            return; //что-то не так в пакете --> пропустим его
        }
        if(mTCPClientService!= null){
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only a 19-byte reply is decoded. Other accepted lengths go straight to confirmation.
        if(LEN_WAIT_READ == rx_mess.length){
            // служебные байты пакета, не используются
            byte rawByte10 = rx_mess[10];
            byte rawByte11 = rx_mess[11];
            byte rawByte12 = rx_mess[12];
            byte rawByte13 = rx_mess[13];
            byte rawByte14 = rx_mess[14];
            byte rawByte15 = rx_mess[15];
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined by colons in that order.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3]));
        }
        // Every packet that passed the checks is confirmed, which lets the service send its next
        // queued message.
        mTCPClientService.setConfirm();//подтверждаем что принятые данные обработаны, можно передавать следующие

        // If a write set the delay flag, the first reply only clears it. Later replies mark all
        // parameters STATE_YES.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else mTCPClientService.setFlDelayRefreshStatus(false); //гасим флаг сохранения уставок, через 1 цикл
    }

    private void SendReqAllParam(){
        // Read request for DEV_CURRENT with argument 15. The settings window uses 2 and expects a
        // 28-byte reply instead.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 15);
        if(mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {//если станция не на связи то даже не покладываем
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data){
        // The queued write expects an 8-byte reply. The delay flag below is set even when the
        // station is offline.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {//если станция не на связи то даже не покладываем
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true); // установим паузу для перерисовки статуса с учетом ответа на сохранение
        }
    }


    public void m_onResume() {
        if(mTCPClientService!=null) mTCPClientService.ResendResume();	//включаем разрешение на повторные передачи.
        // All parameters go to STATE_RCV until the next accepted reply.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    public void m_onPause() {
        if(mTCPClientService!=null) mTCPClientService.ResendPause();	//Выключаем разрешение на повторные передачи.
    }
    public void m_onStop() {
        btnFinish();
    }
    public void m_onDestroy() {
        timer.cancel();
        // Removes ticks that were posted but not yet handled, so TimerTick does not run after the
        // timer is cancelled.
        handler_tim.removeCallbacksAndMessages(null);
    }

    //------------------------------------------------------------------------------------------
    // Обработчик ошибки и состояние конекта
    //------------------------------------------------------------------------------------------
    private void TimerTick() {
        if(mTCPClientService!= null) {
            // With no service attached, visibility is left unchanged.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) LL_Win_List.setVisibility(VISIBLE);
            else LL_Win_List.setVisibility(GONE);
        }
    }

    // обработчик получения данных с ТСР сервиса
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    // обработчик ошибки ТСР
    public void m_Finish() {
        // Marks all parameters STATE_NO. This window draws nothing from parameter states.
        GlobalParam.SetParamStateAllNo();
    }

    // обработчик факта установления соединения с сервером
    public void m_IsConn() {

    }

    // Обработчик запроса на отправку начальных команд
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        this.mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }




    //-----------------------------------------------------------------------------------
    // таймер мигания запроса и получения данных
    //-----------------------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Called on the Timer thread, so it only posts a message for handler_tim.
            handler_tim.sendEmptyMessage(0);
        }
    }

    //-----------------------------------------------------------------------------------
    // Callback для обработки событий в BtnParamString
    //-----------------------------------------------------------------------------------
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int paramId, int val) {

        }

        @Override
        public void callingBackGoto(int idWin) {
            // Passes the requested window id to the host. Value, command and string events are
            // ignored in this window.
            callBackInterf.cb_SetWin(idWin);
        }

        @Override
        public void callingBackCommand(int idCommand, int val) {

        }

        @Override
        public void callingBackString(int idString, String str) {

        }
    }
}
