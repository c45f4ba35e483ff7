/*
 * Shows a service menu as a list of parameter rows and keeps the language and date-time values in
 * step with a station over a TCP client. A 100 ms Timer posts to a Handler whose tick shows the
 * list only while the client reports a station connection and setEnable(true) has been called.
 * m_SendMainFrame queues a read-all request, and replies come back through m_SendToParse, which
 * checks CRC and expected length, copies time and language bytes into GlobalParam.param and
 * redraws. Edits from the rows arrive in BtnParamStringCallback, which queues save or time-setting
 * frames and sets a delay flag so the next confirmed reply does not reset the pending states. The
 * host activity must call setTCPClientService, SetInterfaceCB and setCB_from_Activity, and forward
 * its lifecycle events to the m_on methods.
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

public class WinSP5Service extends RelativeLayout {

    /**
     * Stays null until setTCPClientService is called; most uses check for null first, so before
     * that the window sends nothing and its visibility never changes.
     */
    private TCPClientService mTCPClientService;

    private static final int k = -5, m = -8;

    public final String TAG = "WinSP5Service";

    private LinearLayout LL_Win_List;

    /**
     * Byte length of the reply to the read-all request. SendReqAllParam passes it as the expected
     * length, and ParsingAnswerServer reads the time and language fields only from replies of
     * exactly this length.
     */
    private static final int LEN_WAIT_READ = 19;
    // режимы дезинфекции
    public final static String[] DisinfModeSP5 = {"CL", "RX", "O2", "O2_CL"};

    /**
     * All sixteen rows are built in initComponent and all have their timers cancelled in
     * btnFinish, but only eleven are added to the visible list.
     */
    private BtnParamString btnParStrGoCalibr;
    private BtnParamString btnParStrGoBandSend;
    private BtnParamString btnParStrGoVolumeDosing;
    private BtnParamString btnParStrGoDosingMode;
    private BtnParamString btnParStrGoIonSet;
    private BtnParamString btnParStrGoViewParam;
    private BtnParamString btnParStrGoForseMode;
    private BtnParamString btnParStrGoWashingAuto;
    private BtnParamString btnParStrDateTime;
    private BtnParamString btnParStrGoPassAdj;
    private BtnParamString btnParStrGoPassService;
    private BtnParamString btnParStrGoAlarmLog;
    private BtnParamString btnParStrLanguage;
    private BtnParamString btnParStrGoSetPerifery;
    private BtnParamString btnParStrGoDosPumpType;
    private BtnParamString btnParStrGoRemoteControl;

    /**
     * Written only by setEnable; TimerTick shows the list only when this is true and the client
     * reports a station connection.
     */
    public boolean flIsEnabled;

    private Timer timer;
    /**
     * Receives the empty messages that UpdateTimeTask sends from the Timer thread.
     */
    private Handler handler_tim;

    private Context mContext;

    //====================================================
    public WinSP5Service(Context context) {
        super(context);

        mContext = context;

        initComponent();
    }

    //====================================================
    // инициализация
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so findViewById below can find LL_Win_List and TV_Time.
        inflater.inflate(R.layout.win_list, this);


        flIsEnabled = false;

        // The integer after the context is the id that the row reports back to callingBack; only
        // 39 (language) and 40 (date-time) are acted on there.
        btnParStrGoCalibr = new BtnParamString(mContext, 4,"КАЛИБРОВКА ЗОНДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoBandSend = new BtnParamString(mContext, 5,"ДИАПАЗОНЫ УСТАВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoVolumeDosing = new BtnParamString(mContext, 6,"ОБЪЕМЫ ДОЗИРОВОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingMode = new BtnParamString(mContext, 7,"РЕЖИМЫ ДОЗИРОВАНИЯ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoIonSet = new BtnParamString(mContext, 8,"НАСТРОЙКА ИОНИЗ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoViewParam = new BtnParamString(mContext, 24,"ОТОБРАЖЕНИЕ ПАРАМ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoForseMode = new BtnParamString(mContext, 9,"ПРИНУДИТЕЛЬНЫЕ ВКЛ.",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosPumpType = new BtnParamString(mContext, 32,"ТИП ДОЗ. НАСОСОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoWashingAuto = new BtnParamString(mContext, 10,"АВТОМАТИЧ. ПРОМЫВКА",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrDateTime = new BtnParamString(mContext, 40,"",BtnParamString.BTN_PARAM_EDIT_DATE_TIME);
        btnParStrGoPassAdj = new BtnParamString(mContext, 13,"ПАРОЛЬ НАСТРОЙКИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoPassService = new BtnParamString(mContext, 14,"ПАРОЛЬ СЕРВИС",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoAlarmLog = new BtnParamString(mContext, 12,"СПИСОК СОБЫТИЙ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrLanguage = new BtnParamString(mContext, 39,"Language:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.Language);
        btnParStrGoSetPerifery = new BtnParamString(mContext, 23,"НАСТРОЙКА ПЕРИФЕРИИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoRemoteControl = new BtnParamString(mContext, 17,"УДАЛЕННОЕ УПРАВЛЕНИЕ",BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // The order of addView sets the on-screen order; the password, language, periphery and
        // pump-type rows are not added.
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

        // Hidden until the first timer tick finds both a station connection and the enable flag.
        LL_Win_List.setVisibility(View.GONE);

        //==========================
        GlobalParam.param[24].SetValMin(2);
        // Limits param 24 to the range 2 to 4, since DisinfModeSP5 has four entries.
        GlobalParam.param[24].SetValMax(DisinfModeSP5.length);

        GlobalParam.param[39].SetValMin(0);
        // The maximum equals Language.length - 1, the last valid index. Language_disp uses
        // the value directly as an index.
        GlobalParam.param[39].SetValMax(GlobalParam.Language.length - 1);
        //==========================

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                // обновить состояние
                TimerTick();
            }
        };

        timer = new Timer();
        // This starts immediately and repeats every 100 ms. It is cancelled only in m_onDestroy:
        // btnFinish cancels only the buttons' own timers.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        //=============================

        RefreshStateParam();

        // Created after the first refresh; setCB_from_Activity must run after construction for the
        // rows' edits to reach this object.
        ParamStringCB = new BtnParamStringCallback();
    }

    //====================================================
    public void setCB_from_Activity() {
        // Registers this window's callback through BtnParamString's static init, so that rows
        // report edits to BtnParamStringCallback.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //====================================================
    private void btnFinish(){
        // Each of the sixteen rows is cancelled, including those never added to the list.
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

    //====================================================
    private void Language_disp(){
        // Three display cases follow the state of param 39: a value text, a spinning wait icon, or
        // a dash.
        if(GlobalParam.param[39].GetState() == CodeState.STATE_YES) {
            // The stored value is used directly as the index, so a value of 1 shows Language[1].
            btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);
            btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);

            btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[39].GetState() == CodeState.STATE_RCV) {
            // The animation repeats until a later refresh reaches another state and clears it.
            btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);

            btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
            btnParStrLanguage.getTVParamVal().setVisibility(View.GONE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            // Covers every other state, such as the one m_Finish sets through SetParamStateAllNo.
            btnParStrLanguage.getTVParamVal().setText("-");
            btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);

            btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        }
    }
    //====================================================
    // обновить состояние компоненты
    private void RefreshStateParam() {
        // Language_disp uses btnParStrLanguage, so the refresh is skipped while that row does not
        // exist.
        if(btnParStrLanguage != null) {
            Language_disp();
        }
    }

    //====================================================
    // парсинг ответа сервера
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before conversion.
        if(mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        // The CRC covers every byte except the last two, which carry the received CRC.
        int crc  = MyCRC.Crc16(rx_mess, rx_mess.length-2);
        byte CRCh = (byte)((crc>>8)&0xff);
        byte CRCl = (byte)(crc&0xff);
        // если CRC сошелся
        if(CRCh == rx_mess[rx_mess.length-1] && CRCl == rx_mess[rx_mess.length-2]) {
            // len_wait is the length given when the request was queued (19 for read-all, 8 for
            // saves), so a reply of any other length is ignored.
            if(len_wait == rx_mess.length){
                // This marks the station as connected, which TimerTick reads to show the list.
                if(mTCPClientService != null)
                    mTCPClientService.SetClientIsConnectedToStation();
                if(LEN_WAIT_READ == rx_mess.length){

                    byte b0 = rx_mess[5];
                    byte b1 = rx_mess[6];
                    byte b2 = rx_mess[7];
                    byte b3 = rx_mess[8];
                    byte b4 = rx_mess[9];
                    byte b5 = rx_mess[10];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // The clock label is built from bytes 5, 4 and 3, in that order, separated by
                    // colons.
                    TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5])
                            + ":"+ MyConvert.ConvByteToStr(rx_mess[4]) + ":"
                            + MyConvert.ConvByteToStr(rx_mess[3]));

                    // Bytes 4 to 9 go into params 40 to 45 and byte 16 into param 39, each passed
                    // with a zero high byte.
                    GlobalParam.param[40].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[4]));
                    GlobalParam.param[41].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[5]));
                    GlobalParam.param[42].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[6]));
                    GlobalParam.param[43].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[7]));
                    GlobalParam.param[44].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[8]));
                    GlobalParam.param[45].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[9]));
                    GlobalParam.param[39].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[16]));

                    // The label reads p41:p40, then p42, then p43.p44 and the year as "20"
                    // followed by p45.
                    btnParStrDateTime.getTVParamName().setText(GlobalParam.param[41].GetValStr() + ":" + GlobalParam.param[40].GetValStr()
                            + "   " + GlobalParam.param[42].GetValStr()
                            + "   " + GlobalParam.param[43].GetValStr() + "." + GlobalParam.param[44].GetValStr()
                            + "." + "20" + GlobalParam.param[45].GetValStr());
                }
                mTCPClientService.setConfirm();
                // если сброс задержки не надо выполнять
                if(mTCPClientService.isFlDelayRefreshStatus() == false) {
                    GlobalParam.SetParamStateAllYes();

                    RefreshStateParam();
                } else {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }

    //====================================================
    // запрос всех параметров
    private void SendReqAllParam() {
        // Builds the read request for the current device with argument 3.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);
        if(mTCPClientService != null){
            if(mTCPClientService.isConnected()) {

                // Queued only while connected; the last argument is the reply length that
                // ParsingAnswerServer later compares against.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    //====================================================
    // сохранить параметр
    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of data to address addr_elem on the current device.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null){
            if(mTCPClientService.isConnected()) {
                // A save reply is expected to be 8 bytes long.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5,8);
            }
            // The delay flag is set even when nothing was queued because the client was not
            // connected.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //====================================================
    /*========================================================
    СОБЫТИЕ сигнализирует о возобновлении системы и готовности компонента к работе.

    Код обработчика должен быть размещен как можно ближе к началу
    функции onResume() основной Activity
    */
    public void m_onResume() {
        // Lets the client resume its resend queue before the states are reset.
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        // All params go to the waiting state, so the language row shows the spinner until a
        // confirmed reply arrives.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    //====================================================
    /*========================================================
    СОБЫТИЕ сигнализирует о том,
    что активность ставится на паузу.

    Код обработчика должен быть размещен как можно ближе к началу
    функции onPause() основной Activity
    */
    public void m_onPause() {
        // Only the client's resend queue is paused; the window timer keeps ticking.
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    //====================================================
    /*=========================================================
    СОБЫТИЕ сигнализирует о том,
    что активность остановлена.

    Код обработчика должен быть размещен как можно ближе к началу
    функции onStop() основной Activity
    */
    public void m_onStop() {
        // Only the rows' timers stop here; the window timer runs until m_onDestroy.
        btnFinish();
    }

    //====================================================
    /*=========================================================
    СОБЫТИЕ сигнализирует о том,
    что активность уничтожается.

    Код обработчика должен быть размещен как можно ближе к началу
    функции onDestroy() основной Activity
    */
    public void m_onDestroy() {
        // Both the timer and any queued tick messages are cleared, so TimerTick cannot run after
        // destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    //====================================================
    // обработчик таймера
    private void TimerTick() {
        // With no client set, the list keeps whatever visibility it had, which is GONE from
        // initComponent.
        if(mTCPClientService != null){
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(View.VISIBLE);
            else
                LL_Win_List.setVisibility(View.GONE);
        }
    }

    //====================================================
    // посылка сообщений индикатора на парсер
    public void m_SendToParse(String data, int len_wait) {
        // len_wait must be the length that was given when the matching request was queued.
        ParsingAnswerServer(data, len_wait);
    }

    //====================================================
    //Конец работы формы
    public void m_Finish() {
        // Sets every param state to NO, so the next language refresh shows a dash.
        GlobalParam.SetParamStateAllNo();
    }

    //====================================================
    //Установка связи с Сервером произошла
    public void m_IsConn() {

    }

    //====================================================
    //Отсылка начального слова
    public void m_SendMainFrame() {
        // Starts the exchange by requesting all parameters; replies reach m_SendToParse.
        SendReqAllParam();
    }

    //====================================================
    public void setEnable(boolean fl)
    {
        // разрешение окна
        flIsEnabled = fl;
    }

    //====================================================
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        // Must be set before m_SendMainFrame or the lifecycle calls have any effect.
        mTCPClientService = tTCPClientService;
    }

    //====================================================
    // данные для механизмов обратной связи
    public interface InterfaceWin {
        /**
         * WinType is the menu value that a row passes to callingBackGoto.
         */
        void cb_SetWin(int WinType);
    }

    /**
     * Set by SetInterfaceCB and used only by callingBackGoto.
     */
    InterfaceWin callBackInterf;

    //====================================================
    // установить интерфейс обратной связи
    public void  SetInterfaceCB(InterfaceWin iCB)
    {
        // Must be called before any row can request a menu switch, since callingBackGoto uses this
        // without a null check.
        callBackInterf = iCB;
    }

    //====================================================
    // задание времени для таймера
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, leaving all view work to
            // handler_tim.
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Assigned at the end of initComponent and registered with the rows by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    //=================================================
    // колбеки от BtnParamString
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        @Override
        //-----------------------------------------------------------------
        // задание переменной из окна
        public void callingBack(int id, int val) {
            // Language: the new value is written to address 3530 and the row switches to the
            // spinner until a confirmed reply brings the device's value.
            if( id == 39) {
                SendReqSaveParam(3530, val);
                GlobalParam.param[39].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Language_disp();

            } else if( id == 40) {
                //  установка времени и даты
                byte[] buff = {(byte)CodeDevice.DEV_CURRENT, 0x10, 0x00, 0x00, 0x00, 0x06, 0x00, 0x09, 0x74,
                        (byte)(GlobalParam.param[40].GetVal()>>8&0xFF), (byte)(GlobalParam.param[40].GetVal()&0xFF),
                        0x09, 0x6A, (byte)(GlobalParam.param[41].GetVal()>>8&0xFF),(byte)(GlobalParam.param[41].GetVal()&0xFF),
                        0x09, (byte)0x9C,(byte)(GlobalParam.param[42].GetVal()>>8&0xFF), (byte)(GlobalParam.param[42].GetVal()&0xFF),
                        0x09, (byte)0x7E,(byte)(GlobalParam.param[43].GetVal()>>8&0xFF), (byte)(GlobalParam.param[43].GetVal()&0xFF),
                        0x09, (byte)0x88,(byte)(GlobalParam.param[44].GetVal()>>8&0xFF), (byte)(GlobalParam.param[44].GetVal()&0xFF),
                        0x09, (byte)0x92, (byte)(GlobalParam.param[45].GetVal()>>8&0xFF), (byte)(GlobalParam.param[45].GetVal()&0xFF),
                        0x00, 0x00};

                // The CRC covers the first 31 bytes; each of params 40 to 45 was split high byte
                // first, so a value of 300 becomes 0x01, 0x2C.
                int crc  = MyCRC.Crc16(buff, 31);
                byte CRCl = (byte)(crc&0xff);
                byte CRCh = (byte)((crc>>8)&0xff);
                // The CRC is stored low byte first, the same order ParsingAnswerServer checks on
                // receive.
                buff[31] = CRCl;
                buff[32] = CRCh;
                // формируем сообщение
                String mess = "*DATA_MB," + MyConvert.ByteToAscii(buff, 33) + "#";
                // The frame is queued like a save, with an expected reply of 8 bytes, and the
                // delay flag is set so its confirmation does not reset the states.
                if(mTCPClientService != null){
                    if(mTCPClientService.isConnected()) {
                        mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5,8);
                    }
                    mTCPClientService.setFlDelayRefreshStatus(true);
                }
            }
        }

        @Override
        //-----------------------------------------------------------------
        // переход на меню
        public void callingBackGoto(int WinMenu) {
            // Forwards the menu value to the interface given to SetInterfaceCB.
            callBackInterf.cb_SetWin(WinMenu);
        }

        /**
         * Commands from rows are ignored in this window.
         */
        @Override
        //-----------------------------------------------------------------
        public void callingBackCommand(int id, int code) {
        }

        /**
         * String values from rows are ignored in this window.
         */
        @Override
        public void callingBackString(int id, String code) {

        }
    }

}
