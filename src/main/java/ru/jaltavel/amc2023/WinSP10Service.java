/*
 * Shows a service-settings list window whose rows are BtnParamString buttons, talks to the station
 * through a TCPClientService and keeps the date, time and language values in GlobalParam. A 100 ms
 * Timer posts to a Handler, and each tick shows the row list only while the station link is
 * confirmed and the window is enabled. The owner supplies the TCP client and the window-switch
 * callback and drives the lifecycle methods. m_SendMainFrame queues a read, and the reply comes
 * back through m_SendToParse, which checks it and copies its bytes into GlobalParam and the
 * labels. Edits from the date/time and language rows are written back through
 * BtnParamStringCallback, and the parameter states YES, RCV and NO decide what the language row
 * displays.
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

public class WinSP10Service  extends RelativeLayout
{
    public final String TAG = "WinSP10Service";

    private LinearLayout LL_Win_List;

    private Context mContext;

    /**
     * Set by setEnable; TimerTick shows the list only when this is true and the station link is
     * confirmed.
     */
    public boolean flIsEnabled;

    InterfaceWin callBackInterf;

    private BtnParamString btnParStrGoDosingMode;
    private BtnParamString btnParStrGoDosPumpType;
    private BtnParamString btnParStrGoIonSet;
    private BtnParamString btnParStrGoPassService;
    private BtnParamString btnParStrGoPassAdj;
    private BtnParamString btnParStrGoCalibr;
    private BtnParamString btnParStrGoWashingAuto;
    private BtnParamString btnParStrGoAlarmLog;
    private BtnParamString btnParStrGoViewParam;
    private BtnParamString btnParStrDateTime;
    private BtnParamString btnParStrLanguage;
    private BtnParamString btnParStrGoSetPerifery;
    private BtnParamString btnParStrGoVolumeDosing;
    private BtnParamString btnParStrGoForseMode;
    private BtnParamString btnParStrGoBandSend;
    private BtnParamString btnParStrGoRemoteControl;


    private TCPClientService mTCPClientService;

    /**
     * Byte length of a valid reply to the read request; it is passed as the expected length when
     * the request is queued and selects the case in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ = 19;

    private Timer timer;
    private Handler handler_tim;

    private static final int k = -5;
    private static final int m = -8;

    BtnParamStringCallback ParamStringCB;

    /**
     * Its length of four becomes the maximum of parameter 24 in initComponent.
     */
    public static final String[] DisinfModeSP10 = {"CL", "RX", "O2", "O2_CL"};

    public WinSP10Service(Context context)
    {
        super(context);

        mContext = context;

        initComponent();
    }


    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must come before findViewById, which looks for LL_Win_List and TV_Time inside the
        // inflated layout.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        btnParStrGoCalibr = new BtnParamString(mContext, 4, "КАЛИБРОВКА ЗОНДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoBandSend = new BtnParamString(mContext, 5, "ДИАПАЗОНЫ УСТАВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoVolumeDosing = new BtnParamString(mContext, 6, "ОБЪЕМЫ ДОЗИРОВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingMode = new BtnParamString(mContext, 7, "РЕЖИМЫ ДОЗИРОВАНИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoIonSet = new BtnParamString(mContext, 8, "НАСТРОЙКА ИОНИЗ.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoViewParam = new BtnParamString(mContext, 24, "ОТОБРАЖЕНИЕ ПАРАМ.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoForseMode = new BtnParamString(mContext, 9, "ПРИНУДИТЕЛЬНЫЕ ВКЛ.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosPumpType = new BtnParamString(mContext, 32, "ТИП ДОЗ. НАСОСОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoWashingAuto = new BtnParamString(mContext, 10, "ИНТЕРВАЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        // The date/time row starts with an empty label; ParsingAnswerServer fills the label with
        // the time and date read from the station.
        btnParStrDateTime = new BtnParamString(mContext, 40, "",  BtnParamString.BTN_PARAM_EDIT_DATE_TIME);
        btnParStrGoPassAdj = new BtnParamString(mContext, 13, "ПАРОЛЬ НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoPassService = new BtnParamString(mContext, 14, "ПАРОЛЬ СЕРВИС", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoAlarmLog = new BtnParamString(mContext, 12, "СПИСОК СОБЫТИЙ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrLanguage = new BtnParamString(mContext, 39, "Language:",  BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.Language);
        btnParStrGoSetPerifery = new BtnParamString(mContext, 23, "НАСТРОЙКА ПЕРИФЕРИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoRemoteControl = new BtnParamString(mContext, 17, "УДАЛЕННОЕ УПРАВЛЕНИЕ", BtnParamString.BTN_PARAM_EDIT_EMPTY);


        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);

        // Only these eleven rows are added to the list; the pump type, two password, language and
        // periphery rows are constructed but not shown here, yet btnFinish still cancels their
        // timers.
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



        // Stays hidden until TimerTick sees a confirmed connection and flIsEnabled.
        LL_Win_List.setVisibility(GONE);


        // Limits parameter 24 to the range 2..4, the upper bound being the number of
        // DisinfModeSP10 entries.
        GlobalParam.param[24].SetValMin(2);
        GlobalParam.param[24].SetValMax(DisinfModeSP10.length);

        GlobalParam.param[39].SetValMin(0);
        // The maximum for param 39 is the last index of Language, and Language_disp uses the value
        // as an index into Language.
        GlobalParam.param[39].SetValMax(GlobalParam.Language.length - 1);



        // The Handler is built on the thread running the constructor, so handleMessage and
        // TimerTick run there; the TimerTask runs on the Timer's own thread and only posts a
        // message, which keeps view changes off that thread.
        handler_tim = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    TimerTick();
            }
        };

        timer = new Timer();
        // Ticks every 100 ms starting immediately. The timer is cancelled in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the language row from the current state of parameter 39 before any reply arrives.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }


    public void setCB_from_Activity()
    {
        // Hands ParamStringCB to BtnParamString through a static call, so the registration is not
        // tied to one row instance.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    private void btnFinish()
    {
        // Cancels the timer of each of the sixteen rows, including those never added to
        // LL_Win_List.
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





    private void Language_disp()
    {
        // Three display cases: YES shows the language name at index GetVal(), RCV hides the text
        // and spins the wait icon until a reply arrives, and any other state, such as NO, shows a
        // dash.
        if(GlobalParam.param[39].GetState() == CodeState.STATE_YES) {
            btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);
            btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[39].GetState() == CodeState.STATE_RCV) {
            // The infinite repeat keeps the wait icon spinning; the YES and fallback branches
            // clear the animation again.
            btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
            btnParStrLanguage.getTVParamVal().setVisibility(View.GONE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(View.VISIBLE);
            }else{
                btnParStrLanguage.getTVParamVal().setText("-");
                btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrLanguage.getIVParamVal_wait().clearAnimation();
                                                        }
    }




    private void RefreshStateParam()
    {

        // Guards against the language row not yet existing.
        if(btnParStrLanguage != null)
        {
            Language_disp();
        }

    }


    private void ParsingAnswerServer(String mess, int len_wait)
    {
        byte [] rx_mess;
        int crc, mess_len;

        //Выходим при очень малой длине
        if(mess.length() < 8) return;

        // The message arrives as ASCII text and is converted to raw bytes; the last two bytes hold
        // a CRC16 of everything before them, low byte first.
        rx_mess = MyConvert.AsciiToByte(mess);
        mess_len = rx_mess.length;
        // For a 19-byte reply the CRC is computed over bytes 0..16 and compared with byte 17 (low)
        // and byte 18 (high); a mismatch, or a length other than len_wait, drops the whole message
        // with no state change.
        crc = MyCRC.Crc16(rx_mess, mess_len-2); //Определяем crc

        //Проверка crc и равенства длины полученных данных и ожидаемых
        if( ((byte)((crc >> 8) &0xFF) == rx_mess[mess_len-1])
                && ((byte)(crc &0xFF) == rx_mess[mess_len-2]) &&
                (len_wait == rx_mess.length) )
        {
            // Only a reply that passed both checks marks the client as connected to the station,
            // and that is what lets TimerTick show the list.
            if(mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation();   //Инфу о подключении в стоку подключения

            //Обрабатываем конкретно полученные данные
            switch (rx_mess.length) {


                case LEN_WAIT_READ: {
                    byte rxByte8, rxByte9, rxByte10, rxByte6, rxByte5, rxByte7;

                    rxByte5 = rx_mess[5];
                    rxByte6 = rx_mess[6];
                    rxByte7 = rx_mess[7];
                    rxByte8 = rx_mess[8];
                    rxByte9 = rx_mess[9];
                    rxByte10 = rx_mess[10];


                    // The time is shown as bytes 5:4:3, each converted by ConvByteToStr.
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    TV_Time.setText(
                                    MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                                    MyConvert.ConvByteToStr(rx_mess[3])
                                   );

                    // Bytes 4..9 go in order to parameters 40..45, each passed to ConvByteToInt
                    // with 0x00 as its first byte.
                    GlobalParam.param[40].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[4]));
                    GlobalParam.param[41].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[5]));
                    GlobalParam.param[42].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[6]));
                    GlobalParam.param[43].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[7]));
                    GlobalParam.param[44].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[8]));
                    GlobalParam.param[45].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[9]));

                    // Byte 16 is the value Language_disp later uses as an index into Language.
                    GlobalParam.param[39].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[16]));

                    // Label order is 41:40, then 42, then 43.44.20 followed by 45, so parameter 45
                    // supplies the digits after a fixed "20".
                    btnParStrDateTime.getTVParamName().
                            setText(GlobalParam.param[41].GetValStr() + ":" +
                                    GlobalParam.param[40].GetValStr() + "   " +
                                    GlobalParam.param[42].GetValStr() + "   " +
                                    GlobalParam.param[43].GetValStr() + "." +
                                    GlobalParam.param[44].GetValStr() + ".20" +
                                    GlobalParam.param[45].GetValStr()
                                           );
                }
                break;

            }

            // Confirms the pending request to the client; this runs only for replies that passed
            // the checks.
            mTCPClientService.setConfirm();

            // True when no save is pending, and then every parameter becomes YES and the display
            // is redrawn. After a save the flag is set, so the first valid reply only clears it
            // and the parameters keep their state until the following reply.
            if(!mTCPClientService.isFlDelayRefreshStatus() == true)
            {
                GlobalParam.SetParamStateAllYes(); //новый статус
                RefreshStateParam();
            }else{
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }


    private void SendReqAllParam()
    {
        String mess;

        // Builds the read request with 3 as its second argument; its reply is expected to be
        // LEN_WAIT_READ bytes long.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);
        // While disconnected nothing is queued and the request is dropped.
        if((mTCPClientService != null) && (mTCPClientService.isConnected()))
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }


    private void SendReqSaveParam(final int addr_elem, final int data)
    {
        String mess;

        // Builds a write of data to address addr_elem; the queued request expects an 8-byte reply.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            // Set even when not connected, so the next valid reply skips the all-YES refresh once.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }



    public void m_onResume()  //start
    {
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        // All parameters go to RCV, so the language row shows the wait icon until a read reply
        // confirms the values.
        GlobalParam.SetParamStateAllRCV();

        RefreshStateParam();
    }


    public void m_onPause()   //stop
    {
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }


    public void m_onStop()
    {
        // Stops the row timers; the window's own timer keeps running until m_onDestroy.
        btnFinish();
    }


    public void m_onDestroy()
    {
        timer.cancel();
    }


    // -----------------  Timers   --------------------

    private void TimerTick()
    {
        //Если есть подключение
        if(mTCPClientService != null) {
            // Checked on every tick, so losing the connection or calling setEnable(false) hides
            // the list within about 100 ms; with no client set, the visibility stays as it was.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(VISIBLE);
            }
            else
            {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }





    // -----------------  Colback for Server  --------------------

    public void m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data, len_wait);
    }


    public void m_Finish()
    {
        // Marks all parameters NO, so the language row falls back to a dash.
        GlobalParam.SetParamStateAllNo();
    }


    public void m_IsConn()
    {
    }


	public void m_SendMainFrame()
	{
		// Queues the read request; its reply returns through m_SendToParse.
		SendReqAllParam();
	}






    // -----------------  Colback for callback   --------------------

    public void setEnable(boolean fl)
    {
        // Takes effect on the next timer tick, not immediately.
        flIsEnabled = fl;
    }


    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService = tTCPClientService;
    }


    public void SetInterfaceCB(InterfaceWin iCB)
    {
        callBackInterf = iCB;
    }

// ***************   Timer   ***************************

    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer thread and only posts message 0, so TimerTick runs on the
            // handler's thread.
            handler_tim.sendEmptyMessage(0);
        }
    }



    public interface InterfaceWin
    {
        public void cb_SetWin(int num);
    }


    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        public void callingBack(int id, int val)
        {
            byte [] buff;
            int crc;
            String mess;

            if(id == 39) {
                // The language choice is written to address 3530, and parameter 39 goes to RCV, so
                // the row spins until a reply brings the new value back in byte 16.
                SendReqSaveParam(3530, val);
                GlobalParam.param[39].SetState(CodeState.STATE_RCV); //ожидание ответа
                RefreshStateParam();
                Language_disp();
            }else if(id == 40)
            {
                // The frame is the device byte, 16, five more header bytes, then six groups of a
                // two-byte address and a two-byte big-endian value for parameters 40..45, then two
                // CRC bytes, 33 bytes in all; a value of 300, for example, becomes 0x01, 0x2C.
                buff = new byte[]{
                        (byte)CodeDevice.DEV_CURRENT, (byte)16, (byte)0, (byte)0, (byte)0, (byte)6, (byte)0,
                        (byte)9, (byte)116, (byte)((GlobalParam.param[40].GetVal() >> 8 ) & 0xFF), (byte)(GlobalParam.param[40].GetVal() & 0xFF),
                        (byte)9, (byte)106, (byte)((GlobalParam.param[41].GetVal() >> 8 ) & 0xFF), (byte)(GlobalParam.param[41].GetVal() & 0xFF),
                        (byte)9, (byte)-100, (byte)((GlobalParam.param[42].GetVal() >> 8 ) & 0xFF), (byte)(GlobalParam.param[42].GetVal() & 0xFF),
                        (byte)9, (byte)126, (byte)((GlobalParam.param[43].GetVal() >> 8 ) & 0xFF), (byte)(GlobalParam.param[43].GetVal() & 0xFF),
                        (byte)9, (byte)-120, (byte)((GlobalParam.param[44].GetVal() >> 8 ) & 0xFF), (byte)(GlobalParam.param[44].GetVal() & 0xFF),
                        (byte)9, (byte)-110, (byte)((GlobalParam.param[45].GetVal() >> 8) & 0xFF), (byte) (GlobalParam.param[45].GetVal() & 0xFF),
                        (byte)0, (byte)0
                };

                // The CRC covers the first 31 bytes and is stored low byte then high, the same
                // order ParsingAnswerServer checks.
                crc = MyCRC.Crc16(buff, buff.length - 2); //Определяем crc
                buff[buff.length - 2] = (byte)(crc & 0xFF); //младший байт
                buff[buff.length - 1] = (byte) ((crc >> 8) & 0xFF);

                // The bytes are sent as ASCII text between "*DATA_MB," and "#", and the queued
                // request expects an 8-byte reply.
                mess = "*DATA_MB," + MyConvert.ByteToAscii(buff, buff.length) + "#";

                if(mTCPClientService != null)
                {
                    if(mTCPClientService.isConnected())
                        mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

                    mTCPClientService.setFlDelayRefreshStatus(true);
                }
            }
        }


        public void callingBackGoto(int id)
        {
            // callBackInterf must first be set through SetInterfaceCB; a null callback throws a
            // NullPointerException here.
            callBackInterf.cb_SetWin(id);
        }

        public void callingBackCommand(int id, int cmd)
        {
        }

        public void callingBackString(int id, String str)
        {
        }
    }
}
