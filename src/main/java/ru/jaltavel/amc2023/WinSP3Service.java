/*
 * Shows a service menu of parameter buttons for the current device, and keeps its language and
 * date/time rows in step with the station over TCPClientService. After construction the host calls
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity. It then calls m_SendMainFrame to
 * queue a read of all parameters, and passes each reply to m_SendToParse. ParsingAnswerServer
 * checks the reply, copies the time, date and language bytes into GlobalParam.param[39..45] and
 * updates the views. A 100 ms Timer posts to a Handler, so TimerTick runs on the Handler's thread
 * and shows the list only while flIsEnabled is true and the station is reported connected. Button
 * events come back through BtnParamStringCallback, which writes the language or date/time to the
 * station or asks the host to switch window.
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

public class WinSP3Service extends RelativeLayout {

    public final String TAG = "WinSP3Service";

    private static final int MINUS_FIVE=-5;
    private static final int MINUS_EIGHT=-8;
    /**
     * Byte length of a valid reply to the read request from SendReqAllParam; only a reply of this
     * length fills the time, date and language fields.
     */
    private static final int LEN_WAIT_READ=19;

    private Context mContext=null;

    private Timer timer;             									//Таймер
    private Handler handler_tim;

    public boolean flIsEnabled;                                 //true-экран "меню" показывается на экране
    private LinearLayout LL_Win_List;                    		//все содержимое экрана.
    private BtnParamString btnParStrGoCalibr;							//Кнопка калиброка зондов
    private BtnParamString btnParStrGoBandSend;							//Кнопка диапозон уставок
    private BtnParamString btnParStrGoVolumeDosing;						//Кнопка объемы дозирования
    private BtnParamString btnParStrGoDosingMode;						//Кнопка режимы дозирования
    private BtnParamString btnParStrGoDosPumpType;						//Кнопка тип насосов дозирования
    private BtnParamString btnParStrGoIonSet;							//Кнопка настройка ионизации
    private BtnParamString btnParStrGoViewParam;
    private BtnParamString btnParStrGoForseMode;						//Кнопка принудительные включения
    private BtnParamString btnParStrGoWashingAuto;						//Кнопка интервалы промывки
    private BtnParamString btnParStrDateTime;
    private BtnParamString btnParStrGoPassAdj;
    private BtnParamString btnParStrGoPassService;						//Кнопка пароль сервис
    private BtnParamString btnParStrGoAlarmLog;						//Кнопка список событий (alarm список)
    private BtnParamString btnParStrLanguage;
    private BtnParamString btnParStrGoSetPerifery;						//Кнопка настройка периферии
    private BtnParamString btnParStrGoRemoteControl;


    private TCPClientService mTCPClientService;                                                          //Сервис

    public interface InterfaceWin {
        public void  cb_SetWin(int win_numder);
    }

    /**
     * Its length, 4, is the upper bound set for param[24] in initComponent, with 2 as the lower
     * bound.
     */
    public static final String [] DisinfModeSP3 = {"CL","RX","O2","O2_CL"};

    InterfaceWin callBackInterf;
    BtnParamStringCallback ParamStringCB;

    /**
     * Hands ParamStringCB to BtnParamString's static registration. Call it only after
     * construction, since ParamStringCB is assigned at the very end of initComponent and is null
     * before that.
     */
    public void  setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    //********************************************************************************************
    public WinSP3Service(Context context) {
        super(context);
        mContext=context;
        initComponent();
    }

    private void initComponent() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating win_list into this view must come first, or findViewById cannot find
        // LL_Win_List and TV_Time.
        layoutInflater.inflate(R.layout.win_list, this);
        flIsEnabled=false;
        // The second argument is the GlobalParam index the button stands for, and it comes back as
        // id in BtnParamStringCallback.callingBack; that callback acts only on 39 and 40.
        btnParStrGoCalibr = 		new BtnParamString(mContext, 4,"КАЛИБРОВКА ЗОНДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoBandSend = 		new BtnParamString(mContext, 5,"ДИАПАЗОНЫ УСТАВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoVolumeDosing = 	new BtnParamString(mContext, 6,"ОБЪЕМЫ ДОЗИРОВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingMode = 	new BtnParamString(mContext, 7,"РЕЖИМЫ ДОЗИРОВАНИЯ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoIonSet = 		new BtnParamString(mContext, 8,"НАСТРОЙКА ИОНИЗ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoViewParam =      new BtnParamString(mContext,24,"ОТОБРАЖЕНИЕ ПАРАМ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoForseMode = 		new BtnParamString(mContext, 9,"ПРИНУДИТЕЛЬНЫЕ ВКЛ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosPumpType = 	new BtnParamString(mContext,32,"ТИП ДОЗ. НАСОСОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoWashingAuto = 	new BtnParamString(mContext,10,"ИНТЕРВАЛЫ ПРОМЫВКИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrDateTime = 		new BtnParamString(mContext,40,"",BtnParamString.BTN_PARAM_EDIT_DATE_TIME);
        btnParStrGoPassAdj = 		new BtnParamString(mContext,13,"ПАРОЛЬ НАСТРОЙКИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoPassService = 	new BtnParamString(mContext,14,"ПАРОЛЬ СЕРВИС",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoAlarmLog = 		new BtnParamString(mContext,12,"СПИСОК СОБЫТИЙ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrLanguage = 		new BtnParamString(mContext, 39,"Language:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.Language);
        btnParStrGoSetPerifery = 	new BtnParamString(mContext,23,"НАСТРОЙКА ПЕРИФЕРИИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoRemoteControl =  new BtnParamString(mContext,17,"УДАЛЕННОЕ УПРАВЛЕНИЕ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // The order of addView calls is the on-screen order of the rows.
        LL_Win_List.addView(btnParStrGoCalibr);
        LL_Win_List.addView(btnParStrGoBandSend);
        LL_Win_List.addView(btnParStrGoVolumeDosing);
        LL_Win_List.addView(btnParStrGoDosingMode);
        LL_Win_List.addView(btnParStrGoIonSet);
        LL_Win_List.addView(btnParStrGoViewParam);
        LL_Win_List.addView(btnParStrGoForseMode);
        LL_Win_List.addView(btnParStrGoWashingAuto);
        LL_Win_List.addView(btnParStrDateTime);
        LL_Win_List.addView(btnParStrGoAlarmLog);
        LL_Win_List.addView(btnParStrGoRemoteControl);
        // The list starts hidden; from the first tick on, TimerTick sets its visibility.
        LL_Win_List.setVisibility(RelativeLayout.GONE);
        GlobalParam.param[24].SetValMin(2);
        GlobalParam.param[24].SetValMax(DisinfModeSP3.length);
        GlobalParam.param[39].SetValMin(0);
        // The language value is used as an index into GlobalParam.Language by Language_disp, so
        // its range is tied to that array's length.
        GlobalParam.param[39].SetValMax(GlobalParam.Language.length);
        // The Handler is created on the constructing thread, normally the UI thread, so TimerTick
        // can touch views there; the Timer's own thread only posts an empty message to it.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                TimerTick();
            };
        };
        timer=new Timer();
        // First tick at once, then every 100 ms; the timer is cancelled only in m_onDestroy, so it
        // keeps running after m_onStop.
        timer.schedule(new UpdateTimeTask(), 0,100);               // таймер на 100мс
        // Runs before ParamStringCB is created; it touches only the language button's views.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }
    //********************************************************************************************
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            // id is the parameter number the button was built with: 39 is language, 40 is
            // date/time.
            if (id == 39) {
                // запись выбранного языка
                SendReqSaveParam(3530, val);
                // STATE_RCV makes Language_disp show the wait animation. It stays until a later
                // reply passes the delayed-refresh check in ParsingAnswerServer and sets every
                // state back to STATE_YES.
                GlobalParam.param[39].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Language_disp();
            }
            else if (id == 40) {
                // установка даты, времени
                 byte [] buff = new byte [33];
                // Builds a 33-byte frame: the fixed leading bytes, then param[40] to param[45],
                // each as a high byte and a low byte after a two-byte code, then a two-byte CRC.
                // For example, a param[40] value of 0x0123 gives buff[9]=0x01 and buff[10]=0x23;
                // the masks drop any bits above the low 16.
                buff[0] = (byte) CodeDevice.DEV_CURRENT;
                buff[1] = (byte) 16;
                buff[2] = (byte) 0;

                buff[3] = (byte) 0;
                buff[4] = (byte) 0;
                buff[5] = (byte) 6;

                buff[6] = (byte) 0;
                buff[7] = (byte) 9;
                buff[8] = (byte) 0x74;
                buff[9] = (byte) ((GlobalParam.param[40].GetVal()>>8) & 0xff);
                buff[10] =(byte) ((GlobalParam.param[40].GetVal()) & 0xff);

                buff[11] = (byte) 9;
                buff[12] = (byte) 0x6a;
                buff[13] =(byte) ((GlobalParam.param[41].GetVal()>>8) & 0xff);
                buff[14] =(byte) ((GlobalParam.param[41].GetVal()) & 0xff);

                buff[15] = (byte) 9;
                buff[16] = (byte) 0x9c;
                buff[17] =(byte) ((GlobalParam.param[42].GetVal()>>8) & 0xff);
                buff[18] =(byte) ((GlobalParam.param[42].GetVal()) & 0xff);

                buff[19] = (byte) 9;
                buff[20] = (byte) 0x7e;
                buff[21] =(byte) ((GlobalParam.param[43].GetVal()>>8) & 0xff);
                buff[22] =(byte) ((GlobalParam.param[43].GetVal()) & 0xff);

                buff[23] = (byte) 9;
                buff[24] = (byte) 0x88;
                buff[25] =(byte) ((GlobalParam.param[44].GetVal()>>8) & 0xff);
                buff[26] =(byte) ((GlobalParam.param[44].GetVal()) & 0xff);

                buff[27] = (byte) 9;
                buff[28] = (byte) 0x92;
                buff[29] =(byte) ((GlobalParam.param[45].GetVal()>>8) & 0xff);
                buff[30] =(byte) ((GlobalParam.param[45].GetVal()) & 0xff);

                buff[31] = 0;                            // CRC[0]
                buff[32] = 0;                            // CRC[1]

                // The CRC covers bytes 0 to 30 and is stored low byte first at 31 and high byte at
                // 32, the same order ParsingAnswerServer expects on replies.
                int crc = MyCRC.Crc16(buff, 31);
                buff[31] = (byte)(crc & 0xff);
                buff[32] = (byte)((crc>>8) & 0xff);

                // The frame is sent as ASCII text, made by MyConvert.ByteToAscii over all 33 bytes
                // and wrapped between *DATA_MB, and #.
                String mess="*DATA_MB,"+MyConvert.ByteToAscii(buff,33)+"#";

                // The delayed-refresh flag is set even when the frame is not queued. The next
                // parsed reply then only clears the flag and does not mark parameters STATE_YES.
                if (mTCPClientService != null) {

                    if(mTCPClientService.isConnected())
                    {
                        // The last argument is 8 here, the same as for SendReqSaveParam.
                        mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
                    }
                    mTCPClientService.setFlDelayRefreshStatus(true);
                }
            }
        }
        @Override
        public void callingBackGoto(int next_Win) {
            // callBackInterf is null until SetInterfaceCB is called, so the host must set it
            // before any button can ask for a window change.
            callBackInterf.cb_SetWin(next_Win);
        }
        @Override
        public void callingBackString(int id, String str_s) {}
        @Override
        public void callingBackCommand(int id, int com) {}
    }
    /**
     * Cancels the own timer of each of the sixteen buttons constructed in initComponent; called
     * from m_onStop.
     */
    private void  btnFinish()
    {
        btnParStrGoCalibr.TimerCancel();
        btnParStrGoBandSend.TimerCancel();
        btnParStrGoVolumeDosing.TimerCancel();
        btnParStrGoDosingMode.TimerCancel();
        btnParStrGoIonSet.TimerCancel();
        btnParStrGoViewParam.TimerCancel();
        btnParStrGoForseMode.TimerCancel();
        btnParStrGoDosPumpType.TimerCancel();
        btnParStrGoWashingAuto.TimerCancel();
        btnParStrDateTime.TimerCancel();
        btnParStrGoPassAdj.TimerCancel();
        btnParStrGoPassService.TimerCancel();
        btnParStrGoAlarmLog.TimerCancel();
        btnParStrLanguage.TimerCancel();
        btnParStrGoSetPerifery.TimerCancel();
        btnParStrGoRemoteControl.TimerCancel();
    }
    //********************************************************************************************
    private void RefreshStateParam()
    {
         // The null check covers calls made before the language button exists.
         if (btnParStrLanguage != null) Language_disp();
    }
    //********************************************************************************************
    private void Language_disp(){

        // There are three cases by the state of param[39]. STATE_YES shows the language name at
        // the stored index, STATE_RCV hides the text and spins the wait icon, and any other state
        // shows "-". For example, a stored value of 1 shows GlobalParam.Language[1].
        if(GlobalParam.param[39].GetState() == CodeState.STATE_YES)
        {
            btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);
            btnParStrLanguage.getTVParamVal().setVisibility(RelativeLayout.VISIBLE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(RelativeLayout.GONE);
            btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        }else{
            if(GlobalParam.param[39].GetState() == CodeState.STATE_RCV)
            {
                // The repeat count is set to infinite before starting, so the icon spins until one
                // of the other branches clears the animation.
                btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);
                btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
                btnParStrLanguage.getTVParamVal().setVisibility(RelativeLayout.GONE);
                btnParStrLanguage.getIVParamVal_wait().setVisibility(RelativeLayout.VISIBLE);

            }else{
                btnParStrLanguage.getTVParamVal().setText("-");
                btnParStrLanguage.getTVParamVal().setVisibility(RelativeLayout.VISIBLE);
                btnParStrLanguage.getIVParamVal_wait().setVisibility(RelativeLayout.GONE);
                btnParStrLanguage.getIVParamVal_wait().clearAnimation();
            }

        }
    }
    //********************************************************************************************
    private void ParsingAnswerServer(String mess,int len_wait)
    {
        // Replies shorter than 8 characters are dropped before conversion and CRC indexing.
        if(mess.length() < 8) return;
        byte [] rx_mess=MyConvert.AsciiToByte(mess);
        // The CRC is taken over every byte except the last two, which must hold its low byte and
        // then its high byte. For a 19-byte reply it covers bytes 0 to 16 and is compared with
        // bytes 17 and 18.
        int mess_len=rx_mess.length;
        //Проверка CRC принятого сообщения
        int crc =MyCRC.Crc16(rx_mess, (mess_len-2));
        //Если CRC неправильный, сообщение отбрасывается
        if( (byte) ( (crc>>8) & 0xFF) != rx_mess[mess_len-1])  {return;}
        if((byte)(crc & 0xff) != rx_mess[mess_len-2]) {return;}

        // A reply with a good CRC but a length other than the caller's len_wait is ignored, so the
        // station is marked connected only for the expected reply.
        if(len_wait != rx_mess.length)                     {return;}

        byte rxByte5;
        byte rxByte6;
        byte rxByte7;
        byte rxByte8;
        byte rxByte9;
        byte rxByte10;

        if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();                          //Станция подключена

        // Only the 19-byte read reply carries time, date and language; an 8-byte write
        // acknowledgement goes straight to the confirmation below.
        if(LEN_WAIT_READ == rx_mess.length) {
            rxByte5 = rx_mess[5];
            rxByte6 = rx_mess[6];
            rxByte7 = rx_mess[7];
            rxByte8 = rx_mess[8];
            rxByte9 = rx_mess[9];
            rxByte10 = rx_mess[10];
                        // установка даты, времени
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);

            // The clock label shows byte 5, byte 4 and byte 3, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

            // Each value is built from a zero high byte and one received byte. Bytes 4 to 9 go to
            // param[40] to param[45] in order, and byte 16 goes to param[39] below.
            GlobalParam.param[40].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[4]));
            GlobalParam.param[41].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[5]));
            GlobalParam.param[42].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[6]));
            GlobalParam.param[43].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[7]));
            GlobalParam.param[44].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[8]));
            GlobalParam.param[45].SetVal(MyConvert.ConvByteToInt((byte) 0,rx_mess[9]));
            // установка языка
            GlobalParam.param[39].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[16]));

            // The date/time button's name shows param 41 and 40 joined by a colon, then 42, then
            // 43 and 44 joined by a dot, with ".20" put before param 45's text.
            btnParStrDateTime.getTVParamName().setText(GlobalParam.param[41].GetValStr() + ":" + GlobalParam.param[40].GetValStr() +
                    "   " + GlobalParam.param[42].GetValStr() + "   " + GlobalParam.param[43].GetValStr() +
                    "." + GlobalParam.param[44].GetValStr() + ".20" + GlobalParam.param[45].GetValStr());
        }
        //Подтверждение получения ответа от станции
        mTCPClientService.setConfirm();

        // Right after a write, the first reply only clears the flag; the next one marks all
        // parameters STATE_YES and redraws. Until then the language row stays on its wait icon.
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
        // A read request with code 3 for the current device, queued only while connected and
        // expecting a LEN_WAIT_READ-byte reply.
        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT,3);
        if(mTCPClientService != null && mTCPClientService.isConnected())
        {
            mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
        }
    }
    //********************************************************************************************
    private void SendReqSaveParam(int addr_elem,int data)
    {
        // Writes one value to one address and expects an 8-byte acknowledgement. The
        // delayed-refresh flag is set even when not connected.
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

        // Marks every parameter as awaiting a reply, so the language row shows the wait icon until
        // a reply confirms it.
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
        // Stops the buttons' timers only.
        btnFinish();
    }
    //********************************************************************************************
    public void m_onDestroy()
    {
        // Cancels the Timer and also removes ticks already posted but not yet handled, so
        // TimerTick does not run afterwards.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    //********************************************************************************************
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts message 0, so all view work happens in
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
        // TimerTick reads this on its next tick, so the list appears or hides within about 100 ms.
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
