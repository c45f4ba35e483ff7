/*
 * Builds a settings list of five BtnParamString rows inside the inflated win_list layout, and
 * keeps three of them (GlobalParam.param indexes 22, 21 and 23) in step with a station through
 * TCPClientService. The host calls m_SendMainFrame to queue a read request, then passes each reply
 * to m_SendToParse, which checks its length and CRC, stores the decoded values in GlobalParam and
 * redraws the rows. Edits on a row arrive through BtnParamStringCallback, which queues a write and
 * puts that parameter into the waiting state. A 100 ms timer posts to a Handler and hides the list
 * unless the station is connected and setEnable(true) was called. The host must call
 * setTCPClientService before any traffic and SetInterfaceCB before navigation, and must call
 * m_onStop and m_onDestroy to stop the timers.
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

public class WinSP10Setting extends RelativeLayout {
    final public String TAG = "WinSP10Setting";

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrVolBass;
    private BtnParamString btnParStrLoadBass;
    private BtnParamString btnParStrGoFiltDoliv;
    private BtnParamString btnParStrGoDosingInfo;
    private BtnParamString btnParStrBL_BR;

    /**
     * Byte length of a full read reply. Replies accepted at any other length, such as the 8 bytes
     * expected after a write, skip decoding and are only confirmed.
     */
    private static  final int LEN_WAIT_READ = 28; // ожидаемое ком-во данных от станции
    private static  final int NEG_EIGHT = -8;
    private static  final int NEG_FIVE = -5;
    private Context mContext;

    private Timer timer;
    private Handler handler_tim;
    private TCPClientService mTCPClientService; // служба передачи ТКП данных

    /**
     * Created at the end of initComponent, so it is already set by the time setCB_from_Activity
     * hands it on.
     */
    BtnParamStringCallback ParamStringCB;

    InterfaceWin callBackInterf;

    /**
     * TimerTick reads this on every tick. It is false from construction, so the list stays hidden
     * until setEnable(true) is called.
     */
    public boolean flIsEnabled;

    public interface InterfaceWin {
        public void cb_SetWin(int idWin);
    }

    public WinSP10Setting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        // The ids 22, 21 and 23 are also the GlobalParam.param indexes that callingBack matches.
        // The rows with ids 19 and 15 use the empty editor.
        btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.LoadPool);
        btnParStrGoFiltDoliv = new BtnParamString(mContext, 19, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrBL_BR = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);
        LL_Win_List.setVisibility(GONE);
        // Bounds param[21] to valid LoadPool indexes so that PoolLoad_disp can index the array
        // with its value. With three LoadPool entries the range is 0..2.
        GlobalParam.param[21].SetValMin(0);
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);

        // Handler() binds to the looper of the thread running the constructor, so TimerTick
        // changes views on that thread and not on the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Fires every 100 ms starting at once; m_onDestroy cancels this timer, btnFinish stops
        // only the button timers.
        timer.schedule(new WinSP10Setting.UpdateTimeTask(), 0, 100); //включим таймер процесса

        // Draws the starting state of the three value rows before any reply has arrived.
        RefreshStateParam();
        ParamStringCB = new WinSP10Setting.BtnParamStringCallback(); // Создадим экземпляр класса BtnParamStringCB для дальнейшей передачи параметров
    }

    // Установим интерфейс в классе BtnParamString для унификации обработки событий в BtnParamString.java
    public void setCB_from_Activity() {
        // Registration goes through a static method of BtnParamString, not through the five row
        // instances of this window.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Only the row timers stop here. The window's own polling timer keeps running until
     * m_onDestroy.
     */
    private void btnFinish() {  // остановим все таймеры, иначе утечка!!!
        btnParStrVolBass.TimerCancel();
        btnParStrLoadBass.TimerCancel();
        btnParStrGoFiltDoliv.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    // задание объема бассейна
    private void PoolValBass_disp() {
        // There are three display states. STATE_YES shows the stored value; STATE_RCV hides the
        // text and spins the wait icon without end; any other state shows a placeholder and stops
        // the animation.
        if(GlobalParam.param[22].GetState()==CodeState.STATE_YES){
            btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
            btnParStrVolBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[22].GetState()==CodeState.STATE_RCV){
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrVolBass.getTVParamVal().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrVolBass.getTVParamVal().setText("--.-");
            btnParStrVolBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
    }

    // задание нагрузки на бассейн
    private void PoolLoad_disp() {
        // Uses the same three states as the volume row, but the text is the LoadPool label picked
        // by the param[21] value; for example, value 1 shows LoadPool[1].
        if(GlobalParam.param[21].GetState()==CodeState.STATE_YES){
            btnParStrLoadBass.getTVParamVal().setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStrLoadBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[21].GetState()==CodeState.STATE_RCV){
            // The wait animation object belongs to the volume row and is shared by all three rows,
            // which is why its repeat count is set from here too.
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrLoadBass.getTVParamVal().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrLoadBass.getTVParamVal().setText("--.-");
            btnParStrLoadBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
    }

    // задание BL_BR
    private void PoolBL_BR_disp() {
        if(GlobalParam.param[23].GetState()==CodeState.STATE_YES){
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[23].GetState()==CodeState.STATE_RCV){
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrBL_BR.getTVParamVal().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            // This row's placeholder is a single dash rather than "--.-".
            btnParStrBL_BR.getTVParamVal().setText("-");
            btnParStrBL_BR.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
    }

    private void RefreshStateParam() {
        // Each row is redrawn from its GlobalParam state. Callers change the states first
        // (SetParamStateAll*, SetState) and then call this.
        if(btnParStrVolBass!=null){
            PoolValBass_disp(); // Объем бассейна
        }
        if(btnParStrLoadBass!=null){
            PoolLoad_disp(); // Нагрузка
        }
        if(btnParStrBL_BR != null){
            PoolBL_BR_disp(); // BL_BR
        }
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before conversion and the CRC check.
        if(mess.length()<8) return;
        byte [] rx_mess;
        rx_mess=MyConvert.AsciiToByte(mess);
        int mess_len=rx_mess.length;
        // The CRC16 covers every byte except the last two, which hold it low byte first. For
        // example, a CRC of 0x1234 must arrive as 0x34 followed by 0x12.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc1 = (byte) ((crc >> 8) & 0xff);
        byte crc2 = (byte) (crc & 0xff);
        // Any mismatch drops the packet without confirming it to the service, including a valid
        // packet whose length differs from len_wait.
        if ((crc1 != rx_mess[mess_len - 1]) || (crc2 != rx_mess[mess_len - 2]) || (len_wait != rx_mess.length)) {
            return; //что-то не так в пакете --> пропустим его
        }
        // Only a packet that passed the checks marks the station as connected, and TimerTick reads
        // that mark to show the list.
        if(mTCPClientService!= null){
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only a full read reply is decoded. Shorter accepted replies, such as the 8-byte answer
        // to a write, fall through to confirmation.
        if(LEN_WAIT_READ == rx_mess.length){
            // служебные байты пакета, не используются
            byte rawByte10 = rx_mess[10];
            byte rawByte11 = rx_mess[11];
            byte rawByte12 = rx_mess[12];
            byte rawByte13 = rx_mess[13];
            byte rawByte14 = rx_mess[14];
            byte rawByte15 = rx_mess[15];
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are shown in that order, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3]));
            //Объем бассейна
            GlobalParam.param[22].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
            // The value in bytes 16-17 and these bounds from byte pairs 18-19 and 20-21 come from
            // the station, so the station sets the edit range of param[22].
            GlobalParam.param[22].SetValMin(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
            GlobalParam.param[22].SetValMax(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));

            //Нагрузка
            GlobalParam.param[21].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[22]));

            //BL_BR
            GlobalParam.param[23].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[23]));
            // The load value and the BL_BR value and bounds each take a single byte (22 to 25),
            // with a zero passed as the first byte of the pair.
            GlobalParam.param[23].SetValMin(MyConvert.ConvByteToInt((byte)0, rx_mess[24]));
            GlobalParam.param[23].SetValMax(MyConvert.ConvByteToInt((byte)0, rx_mess[25]));

        }
        // Reached for every accepted packet of any length, so that the service may send its next
        // queued message.
        mTCPClientService.setConfirm();//подтверждаем что принятые данные обработаны, можно передавать следующие

        // After a write, the first accepted reply only clears the delay flag, so the edited
        // parameter keeps its waiting display. The reply after that marks all parameters STATE_YES
        // and redraws.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else mTCPClientService.setFlDelayRefreshStatus(false); //гасим флаг сохранения уставок, через 1 цикл
    }

    private void SendReqAllParam(){
        // Builds the read request for DEV_CURRENT with argument 2. The last queued argument below
        // is LEN_WAIT_READ, the reply length that ParsingAnswerServer decodes.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
        if(mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {//если станция не на связи то даже не покладываем
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data){
        // Writes data to element addr_elem. The queued message expects an 8-byte reply, which is
        // confirmed but not decoded.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {//если станция не на связи то даже не покладываем
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // This flag is set even when the station is offline and nothing was queued, so the
            // next accepted reply is spent clearing it.
            mTCPClientService.setFlDelayRefreshStatus(true); // установим паузу для перерисовки статуса с учетом ответа на сохранение
        }
    }


    public void m_onResume() {
        if(mTCPClientService!=null) mTCPClientService.ResendResume();	//включаем разрешение на повторные передачи.
        // Every parameter goes to STATE_RCV, so the rows show the wait animation until a fresh
        // reply arrives.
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
    }

    //------------------------------------------------------------------------------------------
    // Обработчик ошибки и состояние конекта
    //------------------------------------------------------------------------------------------
    private void TimerTick() {
        if(mTCPClientService!= null) {
            // When no service is attached, visibility is left as it is, which is GONE after
            // construction.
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
        // Marks every parameter STATE_NO without redrawing. The rows show placeholders at the next
        // RefreshStateParam.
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
            // Runs on the Timer thread, so it only posts an empty message and leaves the view work
            // to handler_tim.
            handler_tim.sendEmptyMessage(0);
        }
    }

    //-----------------------------------------------------------------------------------
    // Callback для обработки событий в BtnParamString
    //-----------------------------------------------------------------------------------
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int paramId, int val) {
            // Each id sends val to its own element address (3110, 3250 or 200) and switches its
            // parameter to STATE_RCV until a reply arrives.
            if(paramId == 22) {//если объем бассейна
                SendReqSaveParam(3110, val); // отправим
                GlobalParam.param[22].SetState(CodeState.STATE_RCV); // параметр в состояние ожидания
                RefreshStateParam(); //обновим состояние
                PoolValBass_disp();
            }
            else if(paramId == 21){ //если задается тип нагрузки
                SendReqSaveParam(3250, val); // отправим
                GlobalParam.param[21].SetState(CodeState.STATE_RCV); // параметр в состояние ожидания
                RefreshStateParam(); //обновим состояние
                PoolLoad_disp();
            }
            else if(paramId == 23){ //если BL_BR
                SendReqSaveParam(200, val); // отправим
                GlobalParam.param[23].SetState(CodeState.STATE_RCV); // параметр в состояние ожидания
                RefreshStateParam(); //обновим состояние
                PoolBL_BR_disp();
            }
        }

        @Override
        public void callingBackGoto(int idWin) {
            // Throws NullPointerException if SetInterfaceCB has not been called yet.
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
