/*
 * Builds a settings menu for a dosing device and keeps it in step with the device through a TCP
 * client. Button events arrive through BtnParamStringCallback, which either asks the host to
 * switch window or queues write frames built here or by GlobalParam. The host passes server
 * replies to m_SendToParse, which checks CRC and length, copies time, date, disinfection and
 * language bytes into the shared GlobalParam.param array and redraws. Each parameter's state in
 * GlobalParam (waiting, known or other) decides what its value widgets show. A 100 ms timer shows
 * the button list only while the station is connected and setEnable(true) has been called.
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

public class WinDozBoxService extends RelativeLayout {

    public final String TAG = "WinDozBoxService";

    /**
     * Reply length, in bytes after ASCII conversion, of the full parameter read;
     * ParsingAnswerServer decodes time, date and mode fields only from a reply of exactly this
     * length.
     */
    private static final int LEN_WAIT_READ    = 20;

    /**
     * Set from outside by setTCPClientService; every use except setConfirm in ParsingAnswerServer
     * checks it for null first.
     */
    private TCPClientService mTCPClientService;
    private Context mContext;
    /**
     * Receives the timer's empty messages on the thread that created it, so TimerTick can change
     * view visibility there rather than on the Timer thread.
     */
    private Handler handler_tim;
    private Timer timer;

    private BtnParamString btnParStrGoCalibr;         //переход на окно калибровки
    private BtnParamString btnParStrGoBandSend;       //переход на окно диапазона установок
    private BtnParamString btnParStrGoVolumeDosing;   //переход на окно объемов дозирования
    private BtnParamString btnParStrGoDosingMode;     //переход на окно режимов дозирования
    private BtnParamString btnParStrGoAssignPump;     //переход на окно    назначения дозировочных насосов
    private BtnParamString btnParStrDisinfMode;
    private BtnParamString btnParStrGoForseMode;      //переход на окно принудительных включений
    private BtnParamString btnParStrGoDosPumpType;    //переход на окно: тип дозировочных насосов
    private BtnParamString btnParStrGoWashingDuration;       //переход на окно промывки фильтра
    private BtnParamString btnParStrDateTime;         //установка даты/времени
    private BtnParamString btnParStrGoPassAdj;        //переход на окно ввода пароля настройщика
    private BtnParamString btnParStrGoPassService;    //переход на окно ввода пароля сервиса
    private BtnParamString btnParStrGoAlarmLog;       //переход на окно ввода журнал аварий
    private BtnParamString btnParStrLanguage;
    private BtnParamString btnParStrGoSetPerifery;    //переход на окно подключения периферии
    private BtnParamString btnParStrGoRemoteControl;

    private LinearLayout LL_Win_List;
    /**
     * Read by TimerTick each tick and combined with the station connection; changing it takes
     * effect within about 100 ms.
     */
    public boolean flIsEnabled;

    /**
     * Receives every button event once setCB_from_Activity has registered it; navigation goes to
     * the host, value changes become write requests.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBackGoto(int codeGoWin) {
            // callBackInterf must have been set through SetInterfaceCB before any navigation
            // button is pressed.
            callBackInterf.cb_SetWin(codeGoWin);
        }

        @Override
        public void callingBackCommand(int val_int, int val2_int) {
        }

        @Override
        public void callingBackString(int data_int, String data_str) {
        }

        @Override
        public void callingBack(int data_int, int data_Val) {

            // Parameter 24 is the disinfection mode index into DisinfModeDozBox, parameter 39 the
            // language index, and parameter 40 the date/time block held in parameters 40 to 45.
            if (24 == data_int)
            {
                // The device value is offset by two from the list index; picking "RX" (index 1)
                // writes 3, and ParsingAnswerServer subtracts two from the reply byte to get index
                // 1 back.
                SendReqSaveParam(3260, data_Val+2);
                // Marking the parameter as waiting makes DisinfMode_disp show the spinning wait
                // icon instead of the old value until a later reply marks the states known.
                GlobalParam.param[24].SetState( CodeState.STATE_RCV );//установим признак ожидания ответа изменения записи
                RefreshStateParam();
                DisinfMode_disp();
            }
            else if (39 == data_int)
            {
                SendReqSaveParam(3530, data_Val);
                GlobalParam.param[39].SetState( CodeState.STATE_RCV );//установим признак ожидания ответа изменения записи
                RefreshStateParam();
                Language_disp();
            }
            else if (40 == data_int)
            {
                // Thirty-three bytes: a seven-byte header, six groups of two address bytes
                // followed by a value, one zero byte and a two-byte CRC.
                byte[] tmpBuf = new byte[33];
                tmpBuf[0] = (byte)CodeDevice.DEV_CURRENT;
                tmpBuf[1] = 16;
                tmpBuf[2] = 0;
                tmpBuf[3] = 0;
                tmpBuf[4] = 0;
                tmpBuf[5] = 6;
                tmpBuf[6] = 0;
                tmpBuf[7] = 9;
                tmpBuf[8] = 116; //адрес первой записи
                // Each value is split high byte first; a value of 0x0123 gives 0x01 then 0x23.
                tmpBuf[9] = (byte)((GlobalParam.param[40].GetVal() >>8 ) & 0xff);
                tmpBuf[10] = (byte)(GlobalParam.param[40].GetVal() & 0xff);

                tmpBuf[11] = 9;
                tmpBuf[12] = 106;
                tmpBuf[13] = (byte)((GlobalParam.param[41].GetVal() >>8 ) & 0xff);
                tmpBuf[14] = (byte)(GlobalParam.param[41].GetVal()& 0xff);

                tmpBuf[15] = 9;
                tmpBuf[16] = -100;
                tmpBuf[17] = (byte)((GlobalParam.param[42].GetVal() >>8 ) & 0xff);
                tmpBuf[18] = (byte)(GlobalParam.param[42].GetVal()& 0xff);

                tmpBuf[19] = 9;
                tmpBuf[20] = 126;
                tmpBuf[21] = (byte)((GlobalParam.param[43].GetVal() >>8 ) & 0xff);
                tmpBuf[22] = (byte)(GlobalParam.param[43].GetVal() & 0xff);

                tmpBuf[23] = 9;
                tmpBuf[24] = -120;
                tmpBuf[25] = (byte)((GlobalParam.param[44].GetVal() >>8 ) & 0xff);
                tmpBuf[26] = (byte)(GlobalParam.param[44].GetVal() & 0xff);

                tmpBuf[27] = 9;
                tmpBuf[28] = -110;
                tmpBuf[29] = (byte)((GlobalParam.param[45].GetVal() >>8 ) & 0xff);
                tmpBuf[30] = (byte)(GlobalParam.param[45].GetVal() & 0xff);
                tmpBuf[31] = 0;

                // CRC covers the first 31 bytes and is stored low byte first in the last two, the
                // same order ParsingAnswerServer checks on replies.
                int crc = MyCRC.Crc16 ( tmpBuf, tmpBuf.length - 2 );
                tmpBuf[tmpBuf.length - 2] = (byte)(crc & 0xff);
                tmpBuf[tmpBuf.length - 1] = (byte)(crc >>8 & 0xff );

                // The binary frame is sent as ASCII text wrapped in "*DATA_MB," and "#".
                String mess = "*DATA_MB," + MyConvert.ByteToAscii(tmpBuf, tmpBuf.length) + "#";
                if(mTCPClientService != null) {
                    if (mTCPClientService.isConnected()) {
                        // Uses the same resend arguments as SendReqSaveParam, so the reply is
                        // expected at the write length of 8.
                        mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
                    }
                    // Set even when not connected, so the next valid reply skips the bulk state
                    // refresh, as with single writes.
                    mTCPClientService.setFlDelayRefreshStatus(true);
                }
            }
        }
    }

    public WinDozBoxService(final Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    InterfaceWin callBackInterf;
    public interface InterfaceWin {
        void cb_SetWin(int codeWin);
    }

    BtnParamStringCallback ParamStringCB;
        /**
         * Display names for the disinfection mode; parameter 24's value indexes this array in
         * DisinfMode_disp, and its length is that parameter's maximum.
         */
        public static final  String[] DisinfModeDozBox   = { "CL", "RX", "O2", "O2_CL" };

    /**
     * Builds the buttons, fills the list, sets value limits and starts the visibility timer; must
     * run before any other method uses the buttons or the timer.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        btnParStrGoCalibr        = new BtnParamString(mContext, 4, "КАЛИБРОВКА ЗОНДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoBandSend      = new BtnParamString(mContext, 5, "ДИАПАЗОНЫ УСТАВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoVolumeDosing  = new BtnParamString(mContext, 6, "ОБЪЕМЫ ДОЗИРОВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoDosingMode    = new BtnParamString(mContext, 7, "РЕЖИМЫ ДОЗИРОВАНИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoAssignPump    = new BtnParamString(mContext, 8, "НАЗНАЧЕНИЕ ДОЗ.НАС.", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrDisinfMode      = new BtnParamString(mContext, 24, "Дезинфекция:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, DisinfModeDozBox );
        btnParStrGoForseMode     = new BtnParamString(mContext, 9, "ПРИНУДИТЕЛЬНЫЕ ВКЛ.", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoDosPumpType   = new BtnParamString(mContext, 32, "ТИП ДОЗ. НАСОСОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoWashingDuration  = new BtnParamString(mContext, 10, "НАСТР.ПРОМЫВ.ФИЛЬТРА", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrDateTime        = new BtnParamString(mContext, 40, "", BtnParamString.BTN_PARAM_EDIT_DATE_TIME );
        btnParStrGoPassAdj       = new BtnParamString(mContext, 13, "ПАРОЛЬ НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoPassService   = new BtnParamString(mContext, 14, "ПАРОЛЬ СЕРВИС", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoAlarmLog      = new BtnParamString(mContext, 12, "СПИСОК СОБЫТИЙ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrLanguage        = new BtnParamString(mContext, 39, "Language:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.Language );
        btnParStrGoSetPerifery   = new BtnParamString(mContext, 29, "НАСТРОЙКА ПЕРИФЕРИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
        btnParStrGoRemoteControl = new BtnParamString(mContext, 26, "УДАЛЕННОЕ УПРАВЛЕНИЕ", BtnParamString.BTN_PARAM_EDIT_EMPTY );

        // The order of addView calls is the on-screen order; buttons not added here do not appear
        // in the list.
        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrGoCalibr);
        LL_Win_List.addView(btnParStrGoBandSend);
        LL_Win_List.addView(btnParStrGoVolumeDosing);
        LL_Win_List.addView(btnParStrGoDosingMode);
        LL_Win_List.addView(btnParStrGoForseMode);
        LL_Win_List.addView(btnParStrGoWashingDuration);
        LL_Win_List.addView(btnParStrDateTime);
        LL_Win_List.addView(btnParStrGoAlarmLog);
        LL_Win_List.addView(btnParStrGoRemoteControl);
        // Hidden until TimerTick sees a connected station and flIsEnabled set.
        LL_Win_List.setVisibility(GONE);

        GlobalParam.param[24].SetValMin( 0 );
        GlobalParam.param[24].SetValMax( DisinfModeDozBox.length );
        GlobalParam.param[39].SetValMin( 0 );
        GlobalParam.param[39].SetValMax( GlobalParam.Language.length );

        // The no-argument Handler binds to the Looper of the constructing thread, so the view must
        // be built on a thread that has one, normally the UI thread.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Starts immediately and repeats every 100 ms until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);


        // Buttons exist by now, so both value widgets are drawn from whatever states GlobalParam
        // currently holds.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();

    }

    /**
     * Registers through a static method of BtnParamString, so button events reach this window only
     * after this call.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each button's own timer; called from m_onStop and covers all sixteen buttons,
     * including those not in the list.
     */
    private void btnFinish() {
        btnParStrGoCalibr.TimerCancel();// отменим  таймер
        btnParStrGoBandSend.TimerCancel();// отменим  таймер
        btnParStrGoVolumeDosing.TimerCancel();// отменим  таймер
        btnParStrGoDosingMode.TimerCancel();// отменим  таймер
        btnParStrGoAssignPump.TimerCancel();// отменим  таймер
        btnParStrDisinfMode.TimerCancel();// отменим  таймер
        btnParStrGoForseMode.TimerCancel();// отменим  таймер
        btnParStrGoDosPumpType.TimerCancel();// отменим  таймер
        btnParStrGoWashingDuration.TimerCancel();// отменим  таймер
        btnParStrDateTime.TimerCancel();// отменим  таймер
        btnParStrGoPassAdj.TimerCancel();// отменим  таймер
        btnParStrGoPassService.TimerCancel();// отменим  таймер
        btnParStrGoAlarmLog.TimerCancel();// отменим  таймер
        btnParStrLanguage.TimerCancel();// отменим  таймер
        btnParStrGoSetPerifery.TimerCancel();// отменим  таймер
        btnParStrGoRemoteControl.TimerCancel();// отменим  таймер

    }

    /**
     * Known state shows the mode name, waiting state hides the text and spins the wait icon
     * endlessly, any other state shows "-".
     */
    private void DisinfMode_disp() {//прорисуем состояние режим дезинфекции
        if (GlobalParam.param[24].GetState() == CodeState.STATE_YES) {
            // Relies on the stored value being a valid index; a reply byte below 2 would give a
            // negative index here.
            btnParStrDisinfMode.getTVParamVal().setText(DisinfModeDozBox[GlobalParam.param[24].GetVal()]);
            btnParStrDisinfMode.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDisinfMode.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[24].GetState() == CodeState.STATE_RCV) {
            btnParStrDisinfMode.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDisinfMode.getIVParamVal_wait().startAnimation(btnParStrDisinfMode.anim);
            btnParStrDisinfMode.getTVParamVal().setVisibility(GONE);
            btnParStrDisinfMode.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrDisinfMode.getTVParamVal().setText("-");
            btnParStrDisinfMode.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDisinfMode.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display as DisinfMode_disp, using GlobalParam.Language names for parameter
     * 39.
     */
    private void Language_disp() {//прорисуем состояние выбора языка
        if (GlobalParam.param[39].GetState() == CodeState.STATE_YES) {
            btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);
            btnParStrLanguage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[39].GetState() == CodeState.STATE_RCV) {
            btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
            btnParStrLanguage.getTVParamVal().setVisibility(GONE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrLanguage.getTVParamVal().setText("-");
            btnParStrLanguage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Null checks let this run before the buttons exist; it redraws only the two value-bearing
     * buttons.
     */
    private void RefreshStateParam() {
        if (btnParStrDisinfMode != null)
            DisinfMode_disp();
        if (btnParStrLanguage != null)
            Language_disp();
    }


    /**
     * mess is the ASCII reply and len_wait the byte length expected for the request that produced
     * it; anything shorter than 8 characters, failing CRC or of another length is dropped
     * silently.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if ( mess.length() < 8 )
            return;
        // проанализируем полученную строку
        byte[] rx_mess = MyConvert.AsciiToByte(mess);//перегоним ASCII в байт
        int mess_len = rx_mess.length;
        // проверим CRC
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // The received CRC is low byte at mess_len - 2 and high byte at mess_len - 1.
        if ( ((byte) ((crc >> 8) & 0xFF)) != rx_mess[mess_len - 1]
          || ((byte) (crc & 0xFF)) != rx_mess[mess_len - 2]
          || len_wait != rx_mess.length ) {
            return;//CRC не прошло или длина не соответствует
        }

        // CRC прошло -->
        // если связь появилась,то
        if(mTCPClientService != null ) {
            // Any reply that passes the checks counts as proof the station is reachable, which
            // TimerTick uses to show the list.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        if (LEN_WAIT_READ == rx_mess.length) {//прочитали время
            byte rxByte5 = rx_mess[5];
            byte rxByte6 = rx_mess[6];
            byte rxByte7 = rx_mess[7];
            byte rxByte8 = rx_mess[8];
            byte rxByte9 = rx_mess[9];
            byte rxByte10 = rx_mess[10];


            TextView TV_Time  = (TextView) findViewById(R.id.TV_Time );
            // The clock text takes bytes 5, 4 and 3 in that order, joined with colons.
            TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5] ) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4] ) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3] ) );


            // Bytes 4 to 9 are stored one per parameter into 40 to 45, each widened to an int with
            // a zero high byte; these are the values the date/time write frame sends back.
            GlobalParam.param[40].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[4] ) );
            GlobalParam.param[41].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[5] ) );


            GlobalParam.param[42].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[6] ) );
            GlobalParam.param[43].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[7] ) );
            GlobalParam.param[44].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[8] ) );
            GlobalParam.param[45].SetVal( MyConvert.ConvByteToInt((byte)0x00, rx_mess[9] ) );



            // Removes the offset of two added when writing, turning the raw byte into an index
            // into DisinfModeDozBox.
            GlobalParam.param[24].SetVal  ( MyConvert.ConvByteToInt((byte)0x00, rx_mess[16] ) - 2 );

            GlobalParam.param[39].SetVal  ( MyConvert.ConvByteToInt((byte)0x00, rx_mess[17] ) );

            // Shown as 41:40, then 42, then 43.44. and the year as "20" followed by parameter 45;
            // with 41=12 and 40=30 the text begins "12:30".
            btnParStrDateTime.getTVParamName().setText( GlobalParam.param[41].GetValStr() + ":" +
                                                        GlobalParam.param[40].GetValStr() + "   " +
                                                        GlobalParam.param[42].GetValStr() + "   " +
                                                        GlobalParam.param[43].GetValStr() + "." +
                                                        GlobalParam.param[44].GetValStr() + ".20" +
                                                        GlobalParam.param[45].GetValStr()  );

        }
        //инициализация ожидания и кол-во попыток чтения
        mTCPClientService.setConfirm();

        //после запроса на запись одно обновление статуса пропускается
        if ( !mTCPClientService.isFlDelayRefreshStatus() ) {
            GlobalParam.SetParamStateAllYes();//признаки окнов
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false); //сбросим флаг отложенного обновления статуса
        }

    }

    // отправим запрос на считывание основных параметров всех модулей окна
    private void SendReqAllParam() {//отправим весь список для чтения
        // Builds the read request for the current device; its reply is expected to be
        // LEN_WAIT_READ bytes long.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);

        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }


    /**
     * addr_elem is the device address written and data the raw value; the request is queued only
     * while connected, but the delay flag is set either way.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true); //отложим обновление статуса
        }
    }

    /**
     * Marks every parameter as waiting so the value widgets show the wait animation until a valid
     * reply arrives.
     */
    public void m_onResume() {
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();//пусть попробуют запросить неизвестные состояния
        RefreshStateParam();//отрисуем из непонятно какого состояния
    }

    public void m_onPause() {
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy() {
        // Stops the 100 ms ticks and drops any tick message still queued, so TimerTick cannot run
        // after teardown.
        timer.cancel();
        handler_tim.removeMessages(0);
    }


    /**
     * Runs on the handler's thread; if no TCP client has been set the list keeps its current
     * visibility.
     */
    private void TimerTick() {//видимость списка кнопок
        if(mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts a message, leaving all view work to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
           handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Entry point for replies; len_wait must match the request's expected length or the reply is
     * ignored.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }
    // обработчик отказа в приеме данных
    public void m_Finish() {
        // Marks all parameters as absent; the widgets show "-" only at the next RefreshStateParam
        // call.
        GlobalParam.SetParamStateAllNo();//признаки отсутствия
    }
    public void m_IsConn() {

    }
    //запрос на чтение списка параметров
    public void m_SendMainFrame() {
        // Sends the read of the main parameters when the host asks for a fresh frame.
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {//видимость кнопок
        flIsEnabled = fl;
    }

    public void setTCPClientService(final TCPClientService clientService) {
        // Until this is called, sending, resume and pause calls do nothing and the list never
        // becomes visible.
        mTCPClientService = clientService;
    }

    //Действия при переходе в другое окно
    public void SetInterfaceCB(InterfaceWin callback) {
        this.callBackInterf = callback;
    }
}
