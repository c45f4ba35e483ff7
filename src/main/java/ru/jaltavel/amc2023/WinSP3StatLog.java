/*
 * Shows a list of five statistics entries for the pool controller: pH dosing, and pH and
 * temperature logs over 30 days and over 24 hours. Each entry is a BtnParamString used only for
 * navigation. A 100 ms timer shows the list only while the controller is connected and the window
 * is enabled. The host queues a read request with m_SendMainFrame and passes replies to
 * m_SendToParse, which checks the CRC and length, updates the time label from a 19-byte frame and
 * confirms the reply to the TCPClientService. Navigation ids are forwarded to the activity through
 * InterfaceWin.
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

public class WinSP3StatLog extends RelativeLayout {

    public final String TAG = "WinSP3StatLog";
    /**
     * Length of a full read reply: data up to index 16, plus the two CRC bytes at 17 and 18.
     */
    private static final int LEN_WAIT_READ = 19;

    private static final int k = -5;
    private static final int m = -8;

    private LinearLayout LL_Win_List;
    /**
     * Set by setEnable; the list is shown only while this is true and the controller is connected.
     */
    public boolean flIsEnabled;

    private Timer timer;
    private TCPClientService mTCPClientService;
    private Handler handler_tim;

    private Context mContext;

    private BtnParamString btnParStrStatDosing_pH;          // СТАТИСТИКА ДОЗ.ПО pH
    private BtnParamString btnParStrStatParam_pH;           // СТАТИСТИКА pH ЗА 30 ДНЕЙ
    private BtnParamString btnParStrStatParam_T;            // СТАТИСТИКА t ЗА 30 ДНЕЙ
    private BtnParamString btnParStrStat24Param_pH;         // СТАТИСТИКА pH ЗА 24 ЧАСА
    private BtnParamString btnParStrStat24Param_T;          // СТАТИСТИКА t ЗА 24 ЧАСА

    // Интерфейс callback для активити
    InterfaceWin callBackInterf;

    // Конструктор
    public WinSP3StatLog(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        li.inflate(R.layout.win_list, this);
        //
        flIsEnabled = false;
        //
        btnParStrStatDosing_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH, "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        //
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrStatDosing_pH);
        LL_Win_List.addView(btnParStrStatParam_pH);
        LL_Win_List.addView(btnParStrStatParam_T);
        LL_Win_List.addView(btnParStrStat24Param_pH);
        LL_Win_List.addView(btnParStrStat24Param_T);
        //
        LL_Win_List.setVisibility(GONE);
        //
        handler_tim = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        //
        timer = new Timer();
        // The first tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        //
        RefreshStateParam();
        //
        ParamStringCB = new BtnParamStringCallback();
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Only posts a message from the Timer thread; the visibility change happens in
            // handleMessage.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //
    // Callback для объекта  BtnParamString
    BtnParamStringCallback ParamStringCB;

    // Реализация методов интерфейса callback для объекта BtnParamString
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        /**
         * Value edits are ignored here, so no write is ever sent from this window's rows.
         */
        @Override
        public void callingBack(int id, int val) {
            // Не используется в данной реализации
        }

        /**
         * Passes the received id to the activity as a window number; SetInterfaceCB must have been
         * called before this.
         */
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
            // Не используется в данной реализации
        }

        // Не используется в данной реализации
        @Override
        public void callingBackString(int id, String param) {
        }
    }

    // Установка callback для объектов BtnParamString
    public void setCB_from_Activity(){
        // Passes BtnParamString the callback object created at the end of initComponent.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //
    // Остановка таймеров кнопок
    private void btnFinish() {
        // Stops each row's own timer; called from m_onStop.
        btnParStrStatDosing_pH.TimerCancel();
        btnParStrStatParam_pH.TimerCancel();
        btnParStrStatParam_T.TimerCancel();
        btnParStrStat24Param_pH.TimerCancel();
        btnParStrStat24Param_T.TimerCancel();
    }

    // В этом окне нет отображаемых значений параметров
    private void RefreshStateParam(){
    }

    //
    // Разбор ответа контроллера: проверка CRC16 (младший байт перед старшим в конце) и длины, затем чтение времени
    private void ParsingAnswerServer(String mess, int len_wait) {
        // строка достаточной длины -------------------------------------------------
        if(mess.length() < 8) return;
        //
        int mess_len;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        // Рассчитываем контрольную сумму
        mess_len = rx_mess.length;
        // The CRC16 covers all bytes except the last two, which hold the checksum with the low
        // byte first.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        //
        // если контрольные суммы совпадают -------------------------------------------------
        if(((byte)((crc >> 8) & 0xFF)) == rx_mess[mess_len - 1]  && ((byte)(crc & 0xFF)) == rx_mess[mess_len - 2]) {
            // Проверка на длину пришедшей строки lenght_wait - длина для каждого типа пришедшей строки своя
            // в том числе при запросе отдельного параметра
            if (len_wait != rx_mess.length) return;
            //
            // Контроллер подключен -------------------------------------------------
            if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
            // длина принятой строки с данными равна LEN_WAIT_READ -------------------------------------------------
            if (WinSP3StatLog.LEN_WAIT_READ == rx_mess.length){
                // Разбираем маcсив с данными для каждого отображаемого параметра
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];
                // Время
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Bytes 5, 4 and 3, in that order, are formatted by MyConvert.ConvByteToStr and
                // joined with colons. This time label is the only value this window reads from the
                // reply.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            }
            // -------------------------------------------------
            // Взводим признак подтверждения
            mTCPClientService.setConfirm();
            //
            // Обновляем состояние параметров -------------------------------------------------
            if (!mTCPClientService.isFlDelayRefreshStatus()){
                // RefreshStateParam is empty, so this branch only changes the shared GlobalParam
                // states.
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                // A pending write delay is consumed by one valid reply, leaving the states
                // unchanged for that reply.
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    // Отправить запрос всех параметров
    private void SendReqAllParam() {
        // Read request built with argument 15; it is queued only while connected, and a reply of
        // LEN_WAIT_READ bytes is expected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 15);
        if(mTCPClientService != null && mTCPClientService.isConnected()){
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    // Отправить запрос на сохранение параметра
    private void SendReqSaveParam(int addr_elem, int data) {
        //
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null){
            if(mTCPClientService.isConnected()){
                // Write replies are expected to be 8 bytes long.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //
    public void m_onResume(){
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        // Every slot is marked STATE_RCV on resume; nothing is redrawn here, since this window
        // shows no values.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause(){
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy(){
        // Cancel the timer before clearing queued ticks so that none is posted afterwards.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() {
        if(mTCPClientService != null){
            // With no service set, visibility is left unchanged, so the list stays hidden.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish(){
        // Marks every shared slot STATE_NO.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
    }

    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    /**
     * Only stores the flag; the list appears or hides on the next timer tick, within about 100 ms.
     */
    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }
    //----------------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }
    //----------------------------------------------------------------------------
    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }
    //----------------------------------------------------------------------------
    // Класс-интерфейс наружу
    public interface InterfaceWin {
        void cb_SetWin(int num_win);
    }
}
