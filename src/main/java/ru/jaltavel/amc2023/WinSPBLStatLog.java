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

/**
 * класс: главное выпадающее окно лога статистики
 */


public class WinSPBLStatLog extends RelativeLayout {
    private static final int OFFSET_K = (-5);
    private static final int OFFSET_M = (-8);


    public boolean flIsEnabled;
    private static final int LEN_WAIT_READ = 23;        //ожидаемое количество принятых данных в ответ
    public final String TAG = "WinSPBLStatLog";

    private TCPClientService mTCPClientService;

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrStatParam_T;        //температура за последние 30 дн.
    private BtnParamString btnParStrStat24Param_T;      //температура за последние 24 ч

    private Context mContext;                            //указатель на контекст
    private Timer timer = null;
    private Handler handler_tim = null;

    BtnParamStringCallback ParamStringCB;           //коллбэк для виджета строка-строка

    InterfaceWin callBackInterf;    //интерфейс для вызова окна назад

    //объявление колбэка от виджета кнопка-строка
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        @Override
        public void callingBack(int id, int val)
        {

        }
        @Override
        public void callingBackString(int id, String str)
        {

        }
        @Override
        public void callingBackCommand(int id, int cmd)
        {

        }
        @Override
        public void callingBackGoto(int id)
        {
            // callBackInterf must be set through SetInterfaceCB before any button sends a goto, or
            // this call fails.
            callBackInterf.cb_SetWin(id);
        }
    }


    public WinSPBLStatLog(Context context)
    {
        super(context);

        mContext = context;

        initComponent();

    }
    /**
     * Метод для инициализации (определения переменных и др. действий).
     */
    private void initComponent() {
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);

        flIsEnabled = false;

        btnParStrStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrStatParam_T);
        LL_Win_List.addView(btnParStrStat24Param_T);

        LL_Win_List.setVisibility(View.GONE);

        // The timer thread cannot touch views, so each tick is posted to this handler, which runs
        // TimerTick on the thread that built the window.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Fires every 100 ms from the start, so the list shows or hides within about a tenth of a
        // second after the link or flIsEnabled changes.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // This is created after initComponent starts the timer, so setCB_from_Activity must be
        // called after construction, not before.
        ParamStringCB = new BtnParamStringCallback();   //экзепляр класса

    }
    //установка колбэка в модуле виджета из окна проекта
    public void setCB_from_Activity() {
        //колбэк для состояния кнопки-значения
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * Метод для завершения работы кнопок
     */
    private void btnFinish()
    {
        btnParStrStatParam_T.TimerCancel();
        btnParStrStat24Param_T.TimerCancel();
    }

    //обновление обработчиков состояния всех параметров
    private void RefreshStateParam()
    {
    }
    //разбор ответа сервера
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Frames shorter than 8 characters are ignored before conversion, so a short or empty
        // string never reaches the CRC or index code below.
        if(mess.length() < 8) return;

        int crc = 0;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);     //преобразуем из ASCII в байты
        int mess_len = rx_mess.length;

        crc = MyCRC.Crc16(rx_mess, mess_len-2);     //контр сумма без последних двух байт

        // The last two bytes carry the CRC16 low byte first, then the high byte; a mismatch in
        // either drops the frame silently.
        if(((byte)((crc >> 8) & (byte)0xFF) != rx_mess[mess_len-1]) ||
                ((byte)(crc & (byte)0xFF) != rx_mess[mess_len-2])) return;
        // The decoded length must equal the length the sender queued for, so an answer meant for a
        // different request is discarded even with a valid CRC.
        if(len_wait != rx_mess.length) return;

        if(mTCPClientService != null)
        {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only the 23-byte answer to the full read carries the time; bytes 5, 4 and 3 are shown as
        // the first, second and third fields of "x:y:z".
        if(LEN_WAIT_READ == rx_mess.length)
        {
            //общий запрос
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

            TextView TV_Time  = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                        MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
             MyConvert.ConvByteToStr(rx_mess[3]));

        }

        // This call has no null check, unlike the one above, so a frame that passes the CRC and
        // length checks needs mTCPClientService set by this point.
        mTCPClientService.setConfirm();
        // If a write request set the delay flag, one status refresh is skipped and the flag is
        // cleared; the next valid frame refreshes as usual.
        if(mTCPClientService.isFlDelayRefreshStatus() != true)
        {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else
        {
            mTCPClientService.setFlDelayRefreshStatus(false);       //запрос обновления статуса поступал - не будем сейчас обновлять, просто выйдем
        }

    }


    /**
     * Метод формирования запроса на чтение всех данных из устройства
     */
    private void SendReqAllParam()
    {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 15);          //все данные

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);     //отправка сообщения для приёма
            }
        }

    }

    /**
     * Метод формирования запроса на запись данных в устройство
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        // A write is answered by an 8-byte frame, which passes the checks but skips the time
        // branch.
        String mess =  GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);     //отправка сообщения для приёма
            }

            // The flag is set even when the message was not queued because the link was down, so
            // the next accepted frame will skip its refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);     //запрос обновления статуса поступал
        }

    }




    /**
     * Метод для восстановления работы даже после прерывания работы окна или останавливания
     */
    public void m_onResume()
    {
        if(mTCPClientService != null)
        {
            mTCPClientService.ResendResume();
        }

        // All parameters go back to the waiting state after resume, so old values are not shown as
        // current until a new answer comes in.
        GlobalParam.SetParamStateAllRCV();      //значения всех параметров не зависимо от режима помечаем: ожидание
        RefreshStateParam();        //обновление статуса всех компонентов связанных с приёмом
    }

    /**
     * Метод для использования в главном окне
     */
    public void m_onPause()     //приостанавливаем процесс приёма
    {
        if(mTCPClientService != null)
        {
            mTCPClientService.ResendPause();
        }
    }

    /**
     * Метод но, когда его вызывает приложение - это финиш
     */
    public  void m_onStop()
    {
        // Only the button timers are cancelled here; this window's own timer keeps posting ticks.
        btnFinish();
    }
    public  void m_onDestroy()
    {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
    };
    }
    private void TimerTick()
    {
        if(mTCPClientService != null)
        {
            // The list is shown only while the station link is up and the window is enabled; with
            // no service set, the visibility is left as it was.
            if(mTCPClientService.GetClientIsConnectedToStation() == true && flIsEnabled == true)
            {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else
            {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Метод для приёма данных и обработки их 'в этом окне'
     * @param data
     * @param len_wait
     */
    public void m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data, len_wait);
    }
    /**
     * При выходе из подменю
     */
    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {
    }

    public void m_SendMainFrame()
    {
        SendReqAllParam();
    }

    /**
     * Может отсюда разрешаем отправлять запросы на чтение в станцию
     * @param fl
     */
    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    /**
     * Получить указатель на структуру управления Протоколом
     * @param tTCPClientService
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    /**
     * Установка указателя колбэка на функцию главного окна для вызова метода смены окна: на главное ли или на субменю
     * @param iCB
     */
    public void SetInterfaceCB(InterfaceWin iCB)
    {
        callBackInterf = iCB;
    }




    /**
     * Интерфейс вызова обратного метода для смены окна: на главное или под меню
     */
    public interface InterfaceWin{
        void cb_SetWin(int id);     //id: идентификатор окна
    };
}
