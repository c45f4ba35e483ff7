/*
 * Displays an alarm log read from a device through a TCP client service, one text row per entry,
 * plus a button that clears the log on the device. The activity calls m_SendMainFrame to queue a
 * read request and passes each reply to m_SendToParse, which checks CRC and length, updates the
 * clock text and rebuilds the rows when the reported entry count changes. A 100 ms timer shows the
 * list only while the station is connected and the window is enabled. setTCPClientService must
 * supply the service before replies are parsed, and setCB_from_Activity registers the clear
 * button's callback.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinSP5LogAlarm extends RelativeLayout
{

    public final String TAG = "WinSP5LogAlarm";

    private Timer          timer;
    private Handler        handler_tim;        // обработчик тиков таймера

    // интерфейс для запуска работы в Activity
    InterfaceWin            callBackInterf;
    /**
     * Created at the end of initComponent and handed to BtnParamString only by
     * setCB_from_Activity.
     */
    BtnParamStringCallback  ParamStringCB;

    /**
     * Full read reply length: 30 six-byte slots from byte 20 end at byte 199, and two CRC bytes
     * follow, 20 + 180 + 2 = 202.
     */
    private static final int LEN_WAIT_READ = 202;
    private Context mContext;

    private BtnParamString   btnParStrLogAlarmClear;
    private LinearLayout LL_Win_List, LL_ClearLog;
    /**
     * Static, so shared by every instance and reset to 0 by each constructor; log_amount_str is
     * the count in the last accepted reply, log_amount_str_old the count the rows were last built
     * for.
     */
    private static int  log_amount_str;
    private static int  log_amount_str_old;

    /**
     * Set once the rows are built for the current count; cleared when the count changes or the log
     * is cleared.
     */
    private boolean flHasGot;

    private static final int UNUSED_OFFSET_A = -5;
    private static final int UNUSED_OFFSET_B = -8;

    private TCPClientService            mTCPClientService;

    public static final String[] LogAlarmStr = new String[] {
                                                        "НОРМА pH",
                                                        "Недост.доз. pH",
                                                        "Загрязн. эл. Cu",
                                                        "Загрязн. эл. Ag",
                                                        "Фильтрация1 с/х",
                                                        "Фильтрация1 перегруз.",
                                                        "Фильтрация2 с/х",
                                                        "Фильтрация2 перегруз.",
                                                        "Внешняя блокировка",
                                                        "POWER ON",
                                                        "Долив",
                                                        "Нет потока",
                                                        "Промывка",
                                                        "Авария датч. pH"
                                                        };

    /**
     * Static list of the rows now shown, emptied and refilled together with LL_Win_List.
     */
    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();

    public interface InterfaceWin {
        void cb_SetWin( int win );
    }

    public boolean flIsEnabled; // разрешен экран или нет

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        public void callingBack( int id, int indx ) { }

        public void callingBackCommand( int id_param, int id_command ) { }

        /**
         * The clear button is created with MENU_ALARMS_LOG, so its press writes 0 to element 9,
         * marks the current count as already shown, hides the button and clears flHasGot so only a
         * later change in count rebuilds the rows.
         */
        public void callingBackGoto( int id ) {

            if ( id == GlobalParam.MENU_ALARMS_LOG ) {
                SendReqSaveParam(9, 0);
                log_amount_str_old = log_amount_str;
                LL_ClearLog.setVisibility( GONE );
                flHasGot = false;
            }

        }

        public void callingBackString( int id, String str ) { }
    }

    /*=============================== Основные процедуры ===============================*/

    public WinSP5LogAlarm(Context context)
    {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must provide LL_Win_List, LL_ClearLog and TV_Time, which are looked
        // up by id below and during parsing.
        inflater.inflate(R.layout.win_list_stat, this);

        // The list stays hidden on every tick until setEnable(true).
        flIsEnabled = false; // экран недоступен
        log_amount_str = 0;
        log_amount_str_old = 0;
        flHasGot = false;

        btnParStrLogAlarmClear    = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG,     "ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY );

        LL_Win_List = (LinearLayout)findViewById( R.id.LL_Win_List );
        LL_ClearLog = (LinearLayout)findViewById( R.id.LL_ClearLog );

        LL_ClearLog.addView( btnParStrLogAlarmClear );
        // Shown again only by a reply that reports a nonzero count.
        LL_ClearLog.setVisibility( GONE );


        // Built in the constructor, this handler runs TimerTick on that thread's looper instead of
        // the Timer's own thread, so views can be changed from it.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage( Message msg )
            {
                TimerTick();
            }
        };

        timer = new Timer();
        // First tick at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100 );

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();

    }

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit( ParamStringCB );
    }

    /* ------------------------ освобождение памяти при закрытии приложения ------------------------ */

    private void btnFinish()
    {
        btnParStrLogAlarmClear.TimerCancel();
    }


    private void RefreshStateParam()
    {
    }


    /*=============================== ПОСЫЛКА И РАБОТА С СЕРВЕРОМ ===========================================*/

    /*------------------------------------ Разбор принятой команды ---------------------------------------*/

    private void ParsingAnswerServer( String mess, int len_wait ) {

        // Too-short input returns before setConfirm is reached.
        if( mess.length() < 8 ) return;

        byte[] rx_mess = MyConvert.AsciiToByte( mess );

        int mess_len = rx_mess.length;
        // CRC16 covers every byte but the last two; the frame must hold the low byte at len-2 and
        // the high byte at len-1, so a CRC of 0x1234 needs 0x34 then 0x12.
        int crc = MyCRC.Crc16( rx_mess, (mess_len - 2) );
        byte crc_l, crc_h;

        crc_h = (byte) ((crc >> 8) & 0xFF);
        crc_l = (byte) (crc & 0xFF);
        // Проверяем CRC сообщения
        if( (crc_h != rx_mess[mess_len-1]) ||
                (crc_l != rx_mess[mess_len-2]) ||
                (len_wait != rx_mess.length))
        {
            // A bad CRC or an unexpected length returns without confirming, marking the station
            // connected or refreshing.
            return;
        }


        if (mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only a full read reply is decoded; any other valid length goes straight to the confirm
        // step.
        if( LEN_WAIT_READ == rx_mess.length ){
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];

            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];

            // отображение времени
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are shown in that order, separated by colons.
            TV_Time.setText(    MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3])
            );

            // Parsing of received data

            int win_id = MyConvert.ConvByteToInt( (byte)0, rx_mess[17] );
            // Byte 17 holds the window id, 18 the entry count and 19 the ring pointer, each read
            // as an unsigned value with a zero high byte.
            log_amount_str = MyConvert.ConvByteToInt( (byte)0, rx_mess[18] );
            int log_ptr = MyConvert.ConvByteToInt( (byte)0, rx_mess[19] );


            // The list is rebuilt only once per change in the entry count and only while this
            // window is the one reported by the device; flHasGot blocks repeated rebuilds until
            // the count changes or the clear button resets it.
            if ( log_amount_str != log_amount_str_old ) flHasGot = false;
            // A rebuild also requires the device to report this window's id, so replies for other
            // windows leave the rows as they are.
            if ( (win_id == GlobalParam.MENU_ALARMS_LOG)&&(!flHasGot)&&(log_amount_str != log_amount_str_old) ) {

                flHasGot = true;
                log_amount_str_old = log_amount_str;

                // Views and the static list are cleared together so btnParStrLog always matches
                // the rows shown.
                LL_Win_List.removeAllViews();
                btnParStrLog.clear();

                if ( log_amount_str != 0 ) {
                    LL_ClearLog.setVisibility( VISIBLE );
                }

                // Walks the ring backwards: step 0 reads the slot at log_ptr, step 1 the slot
                // before it, and so on.
                for (int i = 0; i < log_amount_str; i++) {

                    // каждая запись журнала занимает 6 байт начиная с 20-го
                    int index = AlarmLogCalkPtr( log_ptr, i );
                    // Slot 1 starts at byte 20 and slot 30 at byte 194, so six bytes per slot ends
                    // at byte 199, just before the CRC.
                    index = (index - 1) * 6 + 20;


                    int num = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 0]);
                    int hour = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 1]);
                    int min = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 2]);
                    int date = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 3]);
                    int month = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 4]);
                    int year = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 5]);

                    // Codes past the end of the text table fall back to the first text.
                    if (num >= LogAlarmStr.length) {
                        num = 0;
                    }

                    // Text, hyphen, time, then date, with the two-digit year after a literal "20".
                    String str = LogAlarmStr[num] + "-" +
                            GlobalParam.StrFormat(hour, 8) + ":" +
                            GlobalParam.StrFormat(min, 8) + " " +
                            GlobalParam.StrFormat(date, 8) + "." +
                            GlobalParam.StrFormat(month, 8) + ".20" +
                            GlobalParam.StrFormat(year, 8);

                    // Rows use id 0, so a goto from them never matches the clear handling.
                    BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
                    btnParStrLog.add(tmpBtnParam);
                    LL_Win_List.addView(tmpBtnParam);

                } // окончание цикла
            }
        }

        // освобождаем поток для чтения
        mTCPClientService.setConfirm();

        // проверяем, не надо ли отображать загружаемые значения
        if( !mTCPClientService.isFlDelayRefreshStatus() ) {
            // в обычном режиме - отображаем полученное
            GlobalParam.SetParamStateAllYes();
            // RefreshStateParam has an empty body here, so only the global state flags change.
            RefreshStateParam();
        } else {
            // в режиме недавнего сохранения параметра не отображаем полученное
            mTCPClientService.setFlDelayRefreshStatus( false );
        }


    }

    // кольцевой указатель журнала на 30 записей
    int AlarmLogCalkPtr(int log_ptr, int step) {

        // Maps any step to a slot 1..30 going backwards with wraparound; with log_ptr 5, step 0
        // gives 5, step 4 gives 1 and step 5 gives ((-1 % 30) + 30) % 30 + 1 = 30, because Java's
        // % keeps the sign of a negative left operand.
        return ( ( log_ptr - step - 1 ) % 30 + 30 ) % 30 + 1;
    }



    /*------------------------ Посылка запроса на сервер для чтения всех данных страницы ------------------------*/

    private void SendReqAllParam() {

        // обращение к базе GlobalParam для получения адреса и длины нужных параметров
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);

        // With no service or no connection nothing is queued, so no reply will come to parse.
        if ((mTCPClientService != null) && (mTCPClientService.isConnected())) {

            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Builds a write of data to element addr_elem of the current device and queues it only while
     * connected.
     */
    private void SendReqSaveParam(int addr_elem, int data) {

        String mess = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0, addr_elem, data );

        if( mTCPClientService != null ) {

            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }

            // задерживаем перечитывание статуса для подтверждения изменения
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /*========================================== События активности =============================================*/

    public void m_onResume()
    {
        // Marks every parameter as received after resuming the service's resends.
        if( mTCPClientService != null ) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause()
    {
        if( mTCPClientService != null ) mTCPClientService.ResendPause();
    }

    public void m_onStop()
    {
        btnFinish();
    }

    public void m_onDestroy()
    {
        // Timer is cancelled first, then pending tick messages are dropped, so no TimerTick runs
        // after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /*------------------------------------------- Таймер ---------------------------------------------*/

    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer thread and only posts a message; the view work happens in
            // TimerTick.
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick()
    {

        if ( mTCPClientService != null ) {
            // If the service is null the visibility is left unchanged.
            if ( (mTCPClientService.GetClientIsConnectedToStation())&&(flIsEnabled) ) {
                LL_Win_List.setVisibility( VISIBLE );
            } else {
                LL_Win_List.setVisibility( GONE );
            }
        }
    }

    // ==================================== Для Activity ================================================

    public void m_SendToParse( String mess, int len_wait  ) { ParsingAnswerServer( mess, len_wait ); }

    /**
     * Marks every global parameter state as no when the activity finishes.
     */
    public void m_Finish() { GlobalParam.SetParamStateAllNo(); };

    public void m_IsConn() { };

    public void m_SendMainFrame() { SendReqAllParam(); }

    public void setEnable( boolean fl ) { flIsEnabled = fl; }

    public void setTCPClientService( TCPClientService tTCPClientService ) { mTCPClientService = tTCPClientService; }

    public void SetInterfaceCB( InterfaceWin iCB ) { callBackInterf = iCB; }

}
