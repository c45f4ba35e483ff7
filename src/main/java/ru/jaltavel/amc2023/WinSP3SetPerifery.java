/*
 * Shows a peripheral-settings list with two buttons, for parameters 26 and 27, and keeps a clock
 * label updated from the station's replies over TCPClientService. The host wires it with
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity. It calls m_SendMainFrame to queue a
 * read with code 23, and passes each reply to m_SendToParse. There ParsingAnswerServer checks CRC
 * and length, marks the station connected and confirms the reply. A 100 ms Timer posts to a
 * Handler, so TimerTick shows the list only while flIsEnabled is true and the station is reported
 * connected. A button asking for another window is forwarded to the host through InterfaceWin.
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

public class WinSP3SetPerifery extends RelativeLayout {

    public final String TAG = "WinSP3SetPerifery";

    private static final int MINUS_FIVE=-5;
    private static final int MINUS_EIGHT=-8;
    /**
     * Byte length of a valid reply to the read request from SendReqAllParam; only a reply of this
     * length updates the clock label.
     */
    private static final int LEN_WAIT_READ=19;

    private Context mContext=null;

    private Timer timer;             									//Таймер
    private Handler handler_tim;

    public boolean flIsEnabled;                                 //true-экран "меню" показывается на экране
    private LinearLayout LL_Win_List;                    		//все содержимое экрана.
    private BtnParamString btnParStrSetPefiferyIn;						//Кнопка назначение входов
    private BtnParamString btnParStrSetPefiferyOut;						//Кнопка назначение выходов


    private TCPClientService mTCPClientService;                                                          //Сервис

    public interface InterfaceWin {
        public void  cb_SetWin(int win_numder);
    }

    InterfaceWin callBackInterf;
    /**
     * Assigned at the end of initComponent; setCB_from_Activity hands it to BtnParamString, so
     * that call must come after construction.
     */
    BtnParamStringCallback ParamStringCB;
    //********************************************************************************************
    public WinSP3SetPerifery(Context context) {
        super(context);
        mContext=context;
        initComponent();

    }

    private void initComponent() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating the win_list layout into this view must come first, or findViewById cannot
        // find LL_Win_List and TV_Time.
        layoutInflater.inflate(R.layout.win_list, this);
        flIsEnabled=false;
        // Кнопки назначения входов и выходов (каждая организована на основе класса BtnParamString)
        btnParStrSetPefiferyIn = 		new BtnParamString(mContext, 26,"НАЗНАЧЕНИЕ ВХОДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrSetPefiferyOut = 		new BtnParamString(mContext, 27,"НАЗНАЧЕНИЕ ВЫХОДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrSetPefiferyIn);
        LL_Win_List.addView(btnParStrSetPefiferyOut);
        LL_Win_List.setVisibility(RelativeLayout.GONE);         //При начальной уставке экран скрыт
        // Created on the constructing thread, normally the UI thread, so TimerTick may change
        // views; the Timer thread only posts messages here.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                TimerTick();
            };
        };
        timer=new Timer();
        // The first tick runs at once, then every 100 ms until m_onDestroy cancels the timer;
        // m_onStop leaves it running.
        timer.schedule(new UpdateTimeTask(), 0,100);
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();

    }

    //********************************************************************************************
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int dev, int par) {}
        @Override
        public void callingBackGoto(int next_Win) {
            // callBackInterf is null until SetInterfaceCB is called, so the host must set it
            // before a button asks for a window change.
            callBackInterf.cb_SetWin(next_Win);
        }
        @Override
        public void callingBackString(int dev, String str_s) {}
        @Override
        public void callingBackCommand(int dev, int com) {}
    }
    //********************************************************************************************
    public void  setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    //********************************************************************************************
    private void  btnFinish()
    {
        // Stops the own timers of both buttons; called from m_onStop.
        btnParStrSetPefiferyIn.TimerCancel();
        btnParStrSetPefiferyOut.TimerCancel();

    }
    //********************************************************************************************
    private void RefreshStateParam()
    {
    }
    //********************************************************************************************
    private void ParsingAnswerServer(String mess,int len_wait)
    {
        // Replies shorter than 8 characters are dropped before conversion.
        if(mess.length() < 8) return;
        byte [] rx_mess=MyConvert.AsciiToByte(mess);
        int mess_len=rx_mess.length;
        //Проверка CRC принятого сообщения
        int crc =MyCRC.Crc16(rx_mess, (mess_len-2));
        //Если CRC неправильный, сообщение отбрасывается
        if( (byte) ( (crc>>8) & 0xFF) != rx_mess[mess_len-1])  {return;}
        if((byte)(crc & 0xff) != rx_mess[mess_len-2]) {return;}

        // A reply whose length differs from the caller's len_wait is ignored even with a good CRC.
        if(len_wait != rx_mess.length)                     {return;}

        byte rxByte10;
        byte rxByte11;
        byte rxByte12;
        byte rxByte13;
        byte rxByte14;
        byte rxByte15;
        byte rxByte18;
        if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();                          //Станция подключена

        // Only the 19-byte read reply updates the clock; an 8-byte write acknowledgement goes
        // straight to the confirmation below.
        if(LEN_WAIT_READ == rx_mess.length) {
            rxByte10 = rx_mess[10];         // выходы конфигурация 8
            rxByte11 = rx_mess[11];         // выходы конфигурация 7
            rxByte12 = rx_mess[12];         // выходы конфигурация 6
            rxByte13 = rx_mess[13];         // выходы конфигурация 5
            rxByte14 = rx_mess[14];         // выходы конфигурация 4
            rxByte15 = rx_mess[15];         // выходы конфигурация 3
            rxByte18 = rx_mess[18];         // входы конфигурация (не используется)
                        // отображение времени
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);

            // The label shows bytes 5, 4 and 3 in that order, separated by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
        }
        //Подтверждение получения ответа от станции
        mTCPClientService.setConfirm();

        // Right after a write, the first reply only clears the flag; the following one marks all
        // parameters STATE_YES.
        if(!mTCPClientService.isFlDelayRefreshStatus())                   //Задержка обновления статуса - сброс
        {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else
        {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }
    //********************************************************************************************
    private void SendReqAllParam()
    {
        // A read request with code 23 for the current device, queued only while connected and
        // expecting a LEN_WAIT_READ-byte reply.
        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT,23);
        if(mTCPClientService != null && mTCPClientService.isConnected())
        {
            mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
        }
    }
    //********************************************************************************************
    private void SendReqSaveParam(int addr_elem,int data)
    {
        // Writes one value to one address and expects an 8-byte acknowledgement. The
        // delayed-refresh flag is set even when the write is not queued, so the next reply only
        // clears it.
        String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0,addr_elem, data);
        if(mTCPClientService != null){

            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //********************************************************************************************
    public void m_onResume()
    {
        if(mTCPClientService != null) mTCPClientService.ResendResume();

        // Marks every parameter as awaiting a reply until a reply passes the delayed-refresh
        // check.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    //********************************************************************************************
    public void m_onPause()
    {
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    }
    //********************************************************************************************
    public void m_onStop()
    {

        btnFinish();
    }
    //********************************************************************************************
    public void m_onDestroy()
    {
        // Cancels the Timer and removes ticks already posted, so TimerTick does not run
        // afterwards.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    //********************************************************************************************
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts message 0; view changes happen in
            // handleMessage.
            handler_tim.sendEmptyMessage(0);
        }
    }
    private void TimerTick()
    {
        // With no service set, the list keeps its current visibility.
        if(mTCPClientService != null){
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(RelativeLayout.VISIBLE);
            else
                LL_Win_List.setVisibility(RelativeLayout.GONE);
        }
    }
    //********************************************************************************************
    public void m_SendToParse(String data,int len_wait){
        ParsingAnswerServer(data,len_wait);
    }
    //********************************************************************************************
    public void m_Finish() {

        //***Обнуляем статусы всех параметров
        GlobalParam.SetParamStateAllNo();
    }
    //********************************************************************************************
    public void m_IsConn(){
    }
    //********************************************************************************************
    public void m_SendMainFrame(){
        SendReqAllParam();
    }
    //********************************************************************************************
    public void setEnable(boolean fl) {
        // TimerTick reads this on its next tick, within about 100 ms.
        flIsEnabled=fl;
    }
    //********************************************************************************************
    public void setTCPClientService(TCPClientService tcpClientService){
        mTCPClientService = tcpClientService;
    }
    //********************************************************************************************
    public void SetInterfaceCB(InterfaceWin iCB) {
        this.callBackInterf=iCB;
    }
    //********************************************************************************************
}
