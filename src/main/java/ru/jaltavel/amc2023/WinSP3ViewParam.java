package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen panel that shows and edits one on/off setting (parameter 157) fetched from the station
 * over TCP. It polls visibility every 100 ms and refreshes its row from GlobalParam after each
 * valid reply.
 */
public class WinSP3ViewParam extends RelativeLayout
{
	public final String TAG = "WinSP3ViewParam";

	// Параметры Объекта
    // Экраны
	private LinearLayout LL_Win_List;

    private BtnParamString btnParStrViev_pH_En;

    BtnParamStringCallback ParamStringCB;

    private Context mContext;

    //======================
    // Конструктор
    public WinSP3ViewParam(Context context)
    {
        super(context);
        mContext = context;
        //======================
        // Стартовая настройка
        initComponent();
    }

    //UI стартовая настройка
    private void initComponent()
    {
        //======================
        // Назначение файла Макета
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        //======================
        // Инициализация Данных
        flIsEnabled = false;

        //======================
        // Инициализация элементов
        btnParStrViev_pH_En =  new BtnParamString(mContext, 157, "Отображ. pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        //======================
        // Инициализация списка
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrViev_pH_En);
        LL_Win_List.setVisibility(LinearLayout.GONE);

        //======================
        // Старт Периодического отображения
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();}
        };

        timer = new Timer();
        // First tick at once, then every 100 ms. m_onStop cancels only the button timers, not this
        // one.
        timer.schedule(new UpdateTimeTask(), 0, 100); // 100 = 0,1 сек

        //======================
        // Обновление данных
        RefreshStateParam();

        //======================
        // cb callback для кнопок параметров в списке
        ParamStringCB = new BtnParamStringCallback();
    }

    // Делаем cb из Activity в объекты кнопок этого экрана
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //======================
    //Удаление автообновления списка
    private void btnFinish()
    {
        btnParStrViev_pH_En.TimerCancel();
    }


    //=============================================
    // Отображение полученных параметров Устройства
    private void Viev_pH_En_disp()
    {
        // State 2 means the value is received and shown. State 1 means a request is pending and a
        // spinner is shown. Any other state shows "---".
        if(GlobalParam.param[157].GetState() == CodeState.STATE_YES)
        {
            // GetVal() must stay within OnOffStr, or this throws ArrayIndexOutOfBoundsException.
            btnParStrViev_pH_En.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[157].GetVal()]);
            btnParStrViev_pH_En.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrViev_pH_En.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[157].GetState() == CodeState.STATE_RCV)
        {
            btnParStrViev_pH_En.anim.setRepeatCount(Animation.INFINITE);
            btnParStrViev_pH_En.getIVParamVal_wait().startAnimation(btnParStrViev_pH_En.anim);
            btnParStrViev_pH_En.getTVParamVal().setVisibility(TextView.GONE);
            btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else
        {
            btnParStrViev_pH_En.getTVParamVal().setText("---");
            btnParStrViev_pH_En.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrViev_pH_En.getIVParamVal_wait().clearAnimation();
        }
    }

    //======================
    // Функция Обновления отображения Параметров
    // Отображение состояния запроса полученных Параметров
    private void RefreshStateParam()
    {
        if(btnParStrViev_pH_En   != null){Viev_pH_En_disp(); }
    }


	//=============================================
	// Парсинг ответа от сервера
	private static final int LEN_WAIT_READ = 20;
	private static final int k = -5;
	private static final int m = -8;
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Anything shorter than 8 characters is dropped before conversion, so the CRC index
        // arithmetic below never runs on a tiny buffer.
        if(mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two, which carry the checksum itself: low byte
        // at mess_len-2, high byte at mess_len-1.
        int rx_crc = MyCRC.Crc16(rx_mess, (mess_len-2)); // функция подсчета crc
        byte rx_crc_H = (byte) ((rx_crc>>8)&0xff);
        byte rx_crc_L = (byte) (rx_crc&0xff);

        // Проверка контольной суммы
        if((rx_crc_H == rx_mess[mess_len-1]) && (rx_crc_L == rx_mess[(mess_len-1)-1]))
        {
            // A packet with a good CRC but an unexpected length is ignored entirely: no connection
            // mark, no confirm, no refresh.
            if(mess_len == len_wait)// Если длина пакета пришла нужная
            {
                if(mTCPClientService != null)
                {
                    mTCPClientService.SetClientIsConnectedToStation();
                }

                //====================================
                if(LEN_WAIT_READ == rx_mess.length) // Если получаем данные пакета
                {
                    byte rxByte10 = rx_mess[10];
                    byte rxByte11 = rx_mess[11];
                    byte rxByte12 = rx_mess[12];
                    byte rxByte13 = rx_mess[13];
                    byte rxByte14 = rx_mess[14];
                    byte rxByte15 = rx_mess[15];

                    // Отображение времени
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3 hold hours, minutes and seconds in that order, so the
                    // display reverses the packet order.
                    TV_Time.setText( // Время в формате "10:05:51"
                            MyConvert.ConvByteToStr(rx_mess[5])+":"+ // "Часы" int
                                    MyConvert.ConvByteToStr(rx_mess[4])+":"+ // "Минуты" int
                                    MyConvert.ConvByteToStr(rx_mess[3])); // "Секунды" int

                    // The setting occupies a single byte at offset 17. The high byte is forced to
                    // zero, giving a value from 0 to 255 that indexes OnOffStr on display.
                    GlobalParam.param[157].SetVal(MyConvert.ConvByteToInt(((byte) 0), rx_mess[17]));
                }
                //====================================
                mTCPClientService.setConfirm(); // Серверу подтверждение возможности продолжить

                //====================================
                if(!mTCPClientService.isFlDelayRefreshStatus())
                {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam(); // Отображение полученных данных на экране
                }
                else
                {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }

	//=============================================
	// Формирование сообщения для запроса полного пакета от сервера
    private void SendReqAllParam()//опрос станции (ОДЗ)
    {
        String str;
        // Start address of the read window requested for this screen, 24. The expected reply
        // length, LEN_WAIT_READ, is passed as the last argument below.
        str = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 24);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(str, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

	//============================================================================================
	// Формирование сообщения если оператор сам изменил настройку на экране
	//============================================================================================
    // Команда на изменение состояния объекта (ОДЗ) (без запроса параметра)
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String str;
        str = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(str, 5, 20, 5, 8);
            }
            // Set even when the socket is not connected, so the next valid reply will skip one
            // screen refresh.
            mTCPClientService.setFlDelayRefreshStatus(true); // задержка обновления данных на экране для подтверждения записи
        }
    }


	//- - - - - - - - - - - - - - - - - - - - - - - -
	// Действия с приложением

	public void m_onResume()//при открытии меню
	{
        if(mTCPClientService != null)
        {
            mTCPClientService.ResendResume();
        }
        // Marks all parameters as waiting on resume, so rows show spinners until fresh data
        // arrives.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam(); // Обновление данных
	}

	public void m_onPause()
	{
    	if(mTCPClientService != null)
    	{
    		mTCPClientService.ResendPause();
    	}
	}

	public void m_onStop()//при закрытии меню
	{
		btnFinish(); // Удаление автообновления списка
	}

	public void m_onDestroy()
	{
		timer.cancel();
	}

	//======================
	// Обмен HANDLER
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts a message. The UI work happens in
         * handleMessage on the thread that created the Handler.
         */
        public void run() { handler_tim.sendEmptyMessage(0); }
    }

    private Timer timer;
    private Handler handler_tim;

    //======================
    // Функция опроса
    private void TimerTick()
    {
        if(mTCPClientService != null)
        {
            // The list is visible only when the station link is confirmed and this screen is
            // enabled. With no service set, visibility is left unchanged.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(LinearLayout.VISIBLE);
            }
            else
            {
                LL_Win_List.setVisibility(LinearLayout.GONE);
            }
        }
    }

	//=================================================================
	// Функции для внешнего управления
	//=================================================================
    // Функция. Запрос на разбор посылки
    public void m_SendToParse(String data, int len_wait) { ParsingAnswerServer(data, len_wait); }

    // Закрытие
    public void m_Finish() { GlobalParam.SetParamStateAllNo(); }

    // Подключились к станции
    public void m_IsConn() {  }

    // Запрос кадра
    public void m_SendMainFrame() { SendReqAllParam(); }

    // Установить что экран активен (включить запросы)
    public boolean flIsEnabled;
    public void setEnable(boolean fl){ flIsEnabled = fl; }

    private TCPClientService mTCPClientService;
    //======================
    // Задание Сервиса TCP/IP
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService = tTCPClientService;
    }

    //=================================================================
    // Функции для работы с Интерфейсом
    //=================================================================
    //======================
    // Объект для работы с Интерфейсом
    InterfaceWin callBackInterf;
    //======================
    // Установка Интерфейса
    public void SetInterfaceCB(InterfaceWin iCB)
    {
        callBackInterf = iCB;
    }

    //======================
    // Интерфейс - Callback - в следующий Экран
    public interface InterfaceWin{void cb_SetWin(int id);}

	//=================================================================
	// Функции чтения нажатий из строк списка
	//=================================================================
    //======================
    // Функции-Callback для нажатий на раскрывающиеся и не только списки в именах
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        // функция Callback при переходе в другой экран
        public void callingBackGoto(int id) { callBackInterf.cb_SetWin(id); }

        // функция Callback при изменения каких-то данных в кнопке
        public void callingBack(int id, int val)
        {
            // Only parameter 157 is handled. Changes from other ids are ignored.
            if (id == 157)
            {
                // 3340 is the device element address for parameter 157. The row then shows a
                // spinner until the write is acknowledged.
                SendReqSaveParam(3340, val); // Команда на изменение состояния объекта
                GlobalParam.param[157].SetState(CodeState.STATE_RCV); // Запрос изменения параметра
                RefreshStateParam();
                Viev_pH_En_disp();
            }
        }

        // функция Callback при нажатии в списке строковых данных
        public void callingBackString(int id, String str)
        {
        }

        // функция Callback при команде из кнопки
        public void callingBackCommand(int id, int cmd)
        {
        }

    };
}
