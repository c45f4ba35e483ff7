/*
 * Shows a service menu of parameter buttons for a station reached through a TCP client. It reads
 * the station's clock values from Modbus-style replies and writes an edited date and time back.
 * The constructor inflates the layout, builds the buttons and starts a 100 ms timer. On each tick
 * the list is shown only while the client reports a station connection and the window is enabled.
 * The owner supplies the client and the window-switch callback through setters, passes replies in
 * through m_SendToParse, triggers reads through m_SendMainFrame and relays lifecycle events
 * through the m_on methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLService extends RelativeLayout {
    public final String TAG = "WinSPBLService";

    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE  = -5;
    private static final int LEN_WAIT_READ = 23;
    private Handler handler_tim;
    private Timer timer;

    private Context mContext;

    private LinearLayout LL_Win_List;

    /**
     * Set from outside through setEnable. TimerTick shows the list only when this is true and the
     * client also reports a station connection, so while it is false the list stays hidden
     * whatever the link state.
     */
    public boolean flIsEnabled;


    private BtnParamString btnParStrGoCalibr;


    private BtnParamString btnParStrGoBandSend;

    private BtnParamString btnParStrGoForseMode;

    private BtnParamString btnParStrGoWashingDuration;

    private BtnParamString btnParStrGoWashingAuto;

    private BtnParamString btnParStrGoUltraf;

    private BtnParamString btnParStrDateTime;

    private BtnParamString btnParStrGoPassService;

    private BtnParamString btnParStrGoPassAdj;

    private BtnParamString btnParStrGoAlarmLog;

    private BtnParamString btnParStrGoRemoteControl;

    private BtnParamString btnParStrGoSetPerifery;

    private TCPClientService mTCPClientService;

    BtnParamStringCallback ParamStringCB;
    /**
     * Receives events from the BtnParamString buttons once setCB_from_Activity has registered it.
     * Only value events with id 40 and goto events are acted on; string and command events are
     * ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            // Id 40 is the one given to the date-time button in initComponent. The six values in
            // param[40] to param[45] go to the station in one write frame.
            if( id == 40 ) {
                // Запись даты и времени в станцию по Modbus
                byte[] buff = new byte[33];
                // Frame layout is device address, function 16, two zero bytes, register count 6
                // and a zero byte. Then come six groups of big-endian register number and
                // big-endian value, then the CRC. That is 7 header bytes plus 6 times 4 plus 2,
                // which gives the 33 allocated bytes.
                buff[0]  = (byte)CodeDevice.DEV_CURRENT;
                buff[1]  = 16;
                buff[2]  = 0;
                buff[3]  = 0;
                buff[4]  = 0;                   // Кол-во регистров старш
                buff[5]  = 6;                   // Кол-во регистров млад
                buff[6]  = 0;
                // The register number bytes combine high byte first, so 9 and 116 give 9*256+116 =
                // 2420. A negative byte such as -100 stands for 156, so that pair gives 2460.
                buff[7]  = 9;                   // номер регистра
                buff[8]  = 116;                 // номер регистра
                // Only the low 16 bits of each value fit. Shifting by 8 and masking takes the high
                // byte and masking alone takes the low byte, so 300 is sent as 1 and 44.
                buff[9]  = (byte)((GlobalParam.param[40].GetVal() >>8) & 0xFF);
                buff[10] = (byte)(GlobalParam.param[40].GetVal() & 0xFF);
                buff[11] = 9;
                buff[12] = 106;
                buff[13] = (byte)((GlobalParam.param[41].GetVal() >>8) & 0xFF);
                buff[14] = (byte)(GlobalParam.param[41].GetVal() & 0xFF);
                buff[15] = 9;
                buff[16] = -100; // 156
                buff[17] = (byte)((GlobalParam.param[42].GetVal() >>8) & 0xFF);
                buff[18] = (byte)(GlobalParam.param[42].GetVal() & 0xFF);
                buff[19] = 9;
                buff[20] = 126;
                buff[21] = (byte)((GlobalParam.param[43].GetVal() >>8) & 0xFF);
                buff[22] = (byte)(GlobalParam.param[43].GetVal() & 0xFF);
                buff[23] = 9;
                buff[24] = -120; // 136
                buff[25] = (byte)((GlobalParam.param[44].GetVal() >>8) & 0xFF);
                buff[26] = (byte)(GlobalParam.param[44].GetVal() & 0xFF);
                buff[27] = 9;
                buff[28] = -110; // 146
                buff[29] = (byte)((GlobalParam.param[45].GetVal() >>8) & 0xFF);
                buff[30] = (byte)(GlobalParam.param[45].GetVal() & 0xFF);
                // The CRC covers the first 31 bytes and is stored low byte first.
                // ParsingAnswerServer checks replies in the same order.
                int crc = MyCRC.Crc16(buff, buff.length-2);
                buff[buff.length-2] = (byte)(crc & 0xFF);
                buff[buff.length-1] = (byte)((crc >> 8) & 0xFF);
                // The binary frame is turned into ASCII by MyConvert and wrapped between *DATA_MB,
                // and #.
                String mess = "*DATA_MB," + MyConvert.ByteToAscii(buff, buff.length) + "#";
                if( null != mTCPClientService ) {
                    if( mTCPClientService.isConnected() ){
                        // Queued only while connected, with the same arguments SendReqSaveParam
                        // uses for single writes.
                        mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
                    }
                    // Set even when nothing was queued. The next accepted reply then only clears
                    // this flag in ParsingAnswerServer, instead of calling SetParamStateAllYes and
                    // RefreshStateParam.
                    mTCPClientService.setFlDelayRefreshStatus(true);
                }
            }
        }
        @Override
        public void callingBackString(int id, String str) {}
        @Override
        public void callingBackGoto(int id) {
            // callBackInterf is assigned only by SetInterfaceCB; if that was never called, this
            // line throws a NullPointerException.
            callBackInterf.cb_SetWin(id);
        }
        @Override
        public void callingBackCommand(int id, int val) {}
    }

    public WinSPBLService(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        // Выбираем из файла разметку. Подключаем ее. И создаем ссылки на елементы.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root puts the layout's children directly inside this
        // RelativeLayout, which is why findViewById on this finds LL_Win_List and TV_Time.
        inflater.inflate( R.layout.win_list, this );
        flIsEnabled = false;

        // The numeric argument is the button id. 40 on the date-time button below is the value
        // callingBack tests for.
        btnParStrGoCalibr   = new BtnParamString(mContext, 4, "КАЛИБРОВКА ЗОНДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);


        btnParStrGoBandSend = new BtnParamString(mContext, 5, "ДИАПАЗОНЫ УСТАВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoForseMode = new BtnParamString(mContext, 9, "ПРИНУДИТЕЛЬНЫЕ ВКЛ.", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoWashingDuration = new BtnParamString(mContext, 10, "РУЧНАЯ ПРОМЫВКА", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoWashingAuto = new BtnParamString(mContext, 36, "АВТОМАТИЧ. ПРОМЫВКА", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoUltraf = new BtnParamString(mContext, 35, "УЛЬТРАФИОЛЕТ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrDateTime = new BtnParamString(mContext, 40, "", BtnParamString.BTN_PARAM_EDIT_DATE_TIME);


        btnParStrGoPassAdj = new BtnParamString(mContext, 13, "ПАРОЛЬ НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoPassService = new BtnParamString(mContext, 14, "ПАРОЛЬ СЕРВИС", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoAlarmLog = new BtnParamString(mContext, 12, "СПИСОК СОБЫТИЙ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoSetPerifery = new BtnParamString(mContext, 29, "НАСТРОЙКА ПЕРИФЕРИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrGoRemoteControl = new BtnParamString(mContext, 26, "УДАЛЕННОЕ УПРАВЛЕНИЕ", BtnParamString.BTN_PARAM_EDIT_EMPTY);


        // Only nine of the twelve buttons are added here. The two password buttons and the
        // periphery button are built, and their timers are cancelled in btnFinish, but they are
        // not placed in the list.
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);   LL_Win_List.addView( btnParStrGoCalibr );
        LL_Win_List.addView( btnParStrGoBandSend   );
        LL_Win_List.addView( btnParStrGoForseMode  );
        LL_Win_List.addView( btnParStrGoWashingDuration );
        LL_Win_List.addView( btnParStrGoWashingAuto );
        LL_Win_List.addView( btnParStrGoUltraf );
        LL_Win_List.addView( btnParStrDateTime );
        LL_Win_List.addView( btnParStrGoAlarmLog );
        LL_Win_List.addView( btnParStrGoRemoteControl );
        // Starts hidden. TimerTick reveals it once the client reports a connection and flIsEnabled
        // is true.
        LL_Win_List.setVisibility(View.GONE);

        // param[39] is limited to 0 up to the number of entries in GlobalParam.Language.
        // ParsingAnswerServer fills it from reply byte 20.
        GlobalParam.param[39].SetValMin(0);
        GlobalParam.param[39].SetValMax(GlobalParam.Language.length);

        // local timer ----------------------------------------------------------------------------------
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        // Fires at once and then every 100 ms. The task only posts an empty message, because views
        // must not be touched from the Timer thread.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();
        // The callback object is only created here. BtnParamString does not receive it until
        // setCB_from_Activity is called.
        ParamStringCB = new BtnParamStringCallback();
    }
    /**
     * Passes this window's callback to the static BtnParamString registration, so button events
     * are routed to this window.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the timers of all twelve buttons, including the three that are not in the list. Called
     * from m_onStop.
     */
    private void btnFinish() {
        btnParStrGoCalibr.TimerCancel();
        btnParStrGoBandSend.TimerCancel();
        btnParStrGoForseMode.TimerCancel();
        btnParStrGoWashingDuration.TimerCancel();
        btnParStrGoWashingAuto.TimerCancel();
        btnParStrGoUltraf.TimerCancel();
        btnParStrDateTime.TimerCancel();
        btnParStrGoPassAdj.TimerCancel();
        btnParStrGoPassService.TimerCancel();
        btnParStrGoAlarmLog.TimerCancel();
        btnParStrGoSetPerifery.TimerCancel();
        btnParStrGoRemoteControl.TimerCancel();
    }
    private void RefreshStateParam() {
    }

    // ----------------------------------------------------------------------------------------------
    // ================ Основные функции ================

    // ================ ОБРАБОТКА ПРИНЯТОГО СООБЩЕНИЯ ================================================
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Text shorter than 8 characters is dropped with no other effect.
        if( mess.length() < 8 ) return;
        byte[] rx_mess = MyConvert.AsciiToByte( mess );
        int str_len = rx_mess.length;
        // The CRC is computed over all bytes but the last two. The reply is accepted only if the
        // last byte equals the CRC high byte and the one before it equals the low byte. For a
        // 23-byte read reply that means bytes 0 to 20, with the CRC in bytes 21 and 22.
        int crc = MyCRC.Crc16(rx_mess,str_len-2);
        if( ((byte)((crc>>8)&0xFF) == rx_mess[str_len-1]) && ( ((byte)(crc&0xFF) == rx_mess[str_len-2]))) {
            // len_wait is the length the caller expected. A reply with a valid CRC but a different
            // length is ignored entirely, including the connection mark and the confirm.
            if( len_wait == rx_mess.length ){
                if (null != mTCPClientService) {
                    mTCPClientService.SetClientIsConnectedToStation();
                }
                // Only a 23-byte reply, the length SendReqAllParam queues with, is decoded into
                // values. Other accepted lengths go straight to the confirm.
                if( LEN_WAIT_READ == rx_mess.length ) {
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
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Shows byte 5, byte 4 and byte 3 separated by colons, highest index first.
                    TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+ MyConvert.ConvByteToStr(rx_mess[3]));
                    // Bytes 4 to 9 fill param[40] to param[45] in order, the same parameters
                    // callingBack writes back. Each value is built by ConvByteToInt from a zero
                    // first byte and the reply byte.
                    GlobalParam.param[40].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[4]) );
                    GlobalParam.param[41].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[5]) );
                    GlobalParam.param[42].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[6]) );
                    GlobalParam.param[43].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[7]) );
                    GlobalParam.param[44].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[8]) );
                    GlobalParam.param[45].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[9]) );
                    GlobalParam.param[39].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[20]) );
                    // For example, if GetValStr gave 14, 30, 2, 15, 06 and 23 for param 41, 40,
                    // 42, 43, 44 and 45, the label reads 14:30   2   15.06.2023.
                    btnParStrDateTime.getTVParamName().setText(GlobalParam.param[41].GetValStr() + ":" +
                                                               GlobalParam.param[40].GetValStr() + "   " +
                                                               GlobalParam.param[42].GetValStr() + "   " +
                                                               GlobalParam.param[43].GetValStr() + "." +
                                                               GlobalParam.param[44].GetValStr() + ".20" +
                                                               GlobalParam.param[45].GetValStr() );

                }
                mTCPClientService.setConfirm();
                // After a write has set the delay flag, the first accepted reply only clears the
                // flag. Later replies mark every parameter with SetParamStateAllYes.
                if( !mTCPClientService.isFlDelayRefreshStatus() ) {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                }
                else
                    mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }
    // ================ ЗАПРОС ВСЕХ ПАРАМЕТРОВ (считывание БАЗЫ ДАННЫХ) ================================================
    private void SendReqAllParam() {
        // чтение всех переменных по Modbus набором блоков - но в виде очереди
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);   // код функции 3 - читать
        // Nothing is queued while disconnected. LEN_WAIT_READ as the last argument is the same 23
        // that ParsingAnswerServer decodes.
        if( null != mTCPClientService ) {
            if( mTCPClientService.isConnected() ) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }
    // ================ ЗАПРОС НА ЗАПИСЬ Байта ================================================
    private void SendReqSaveParam( int addr_elem, int data ) {
        // Builds a one-value write for addr_elem through GlobalParam.SetParam. Like the date-time
        // write, it sets the delay flag whenever a client is present, even if the message was not
        // queued.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if( null != mTCPClientService ) {
            if( mTCPClientService.isConnected() ) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    // ================ ЖИЗНЕННЫЙ ЦИКЛ ОКНА ================
    public void m_onResume() {
        // Resumes the client's resending and resets every parameter state with SetParamStateAllRCV
        // before refreshing.
        if (null != mTCPClientService)
            mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    public void m_onPause() {
        if (null != mTCPClientService)
            mTCPClientService.ResendPause();
    }
    public void m_onStop() {
        btnFinish();
    }
    public void m_onDestroy() {
        // Cancelling the timer stops new ticks, and removing queued messages discards any tick
        // already posted but not yet handled.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    // ================ Таймер ================
   private void TimerTick() {
        // With no client set, the visibility is left as it was, hidden from initComponent onward.
        if (null != mTCPClientService) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled ) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread, so it only posts message 0 for handler_tim to handle on
            // the view's thread.
            handler_tim.sendEmptyMessage(0);
        }
    }
    // ----------------------------------------------------------------------------------------------
    // Обработка сообщений, принятых от станции
    public void m_SendToParse(String data, int len) {
        ParsingAnswerServer(data, len);
    }
    // Обработка события отключения клиента
    public void m_Finish() {
        // Called when the client disconnects. Resets every parameter state through
        // SetParamStateAllNo.
        GlobalParam.SetParamStateAllNo();
    }
    // Обработка события подключения клиента
    public void m_IsConn() {
    }
    // функция отправки сообщений Станции
    public void m_SendMainFrame() {
        SendReqAllParam();              // ЗАПРОС ВСЕХ ПАРАМЕТРОВ (считывание БАЗЫ ДАННЫХ)
    }
    // ----------------------------------------------------------------------------------------------
    public void setEnable           (boolean fl){flIsEnabled = fl;}
    /**
     * Until this is set, sends are skipped and TimerTick leaves the list's visibility unchanged.
     */
    public void setTCPClientService (TCPClientService tTCPClientService ){ mTCPClientService = tTCPClientService; }
    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin iCB) { callBackInterf = iCB; }
    /**
     * Implemented by the owner to switch to the window whose id a goto button passes on through
     * callingBackGoto.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id_win);
    }
}
