/*
 * Runs a settings screen with three editable dosing rows (pH, Cu, Ag) whose values live in
 * GlobalParam.param at indices 64, 70 and 71. Polling goes through m_SendMainFrame, which queues a
 * read starting at address 6. The reply comes back through m_SendToParse, which checks the CRC and
 * the length, stores each row's value, minimum and maximum, shows the station time, and redraws.
 * Editing a row reaches callingBack, which queues a write and sets the delayed-refresh flag so the
 * next accepted reply is not drawn. A 100 ms timer shows the list only while the station is
 * connected and setEnable(true) has been called.
 */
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

public class WinSP3VolumeDosing extends RelativeLayout
{
	public final String TAG = "WinSP3VolumeDosing";

	// Параметры Объекта
	//======================
    // Экраны
	private LinearLayout LL_Win_List;

    /**
     * Each row is created with its GlobalParam index (64, 70, 71); callingBack later receives that
     * same index as its id.
     */
    private BtnParamString btnParStrVolumeDosing_pH;
    private BtnParamString btnParStrVolumeDosing_Cu;
    private BtnParamString btnParStrVolumeDosing_Ag;

    /**
     * Created at the end of initComponent. Row events reach this screen only after
     * setCB_from_Activity passes it to BtnParamString.
     */
    BtnParamStringCallback ParamStringCB;

    private Context mContext;

    //======================
    // Конструктор
    public WinSP3VolumeDosing(Context context)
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
        // The layout is inflated into this view so that the findViewById lookups for LL_Win_List
        // and TV_Time resolve. It must run before them.
        inflater.inflate(R.layout.win_list, this);

        //======================
        // Инициализация Данных
        flIsEnabled = false;

        //======================
        // Инициализация элементов
        btnParStrVolumeDosing_pH =  new BtnParamString(mContext, 64, "pH, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cu =  new BtnParamString(mContext, 70, "Cu, гр/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Ag =  new BtnParamString(mContext, 71, "Ag, гр/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        //======================
        // Инициализация списка
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolumeDosing_pH);
        LL_Win_List.addView(btnParStrVolumeDosing_Cu);
        LL_Win_List.addView(btnParStrVolumeDosing_Ag);
        // The list starts hidden. Only TimerTick makes it visible, once the connection and enable
        // conditions hold.
        LL_Win_List.setVisibility(LinearLayout.GONE);

        //======================
        // Старт Периодического отображения
        handler_tim = new Handler() {
            // A no-argument Handler binds to the Looper of the thread running the constructor.
            // TimerTick's visibility changes therefore run there, not on the Timer's background
            // thread.
            public void handleMessage(Message msg) {
                TimerTick();}
        };

        timer = new Timer();
        // handler_tim is assigned before scheduling because the first run has zero delay and calls
        // handler_tim at once. After that, the task fires every 100 ms.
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
        // This hands the callback object to BtnParamString so that row edits and navigation
        // requests come back to this screen.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //======================
    //Удаление автообновления списка
    private void btnFinish()
    {
        // Each row stops its own timer. m_onStop calls this, while this screen's timer keeps
        // running until m_onDestroy.
        btnParStrVolumeDosing_pH.TimerCancel();
        btnParStrVolumeDosing_Cu.TimerCancel();
        btnParStrVolumeDosing_Ag.TimerCancel();
    }


    //=============================================
    // Отображение полученных параметров Устройства
    private void VolumeDosing_pH_disp()
    {
        // A row has three display states. STATE_YES shows the value from GetValStr, STATE_RCV
        // hides the text and spins the wait image, and any other state shows the "-.-"
        // placeholder.
        if(GlobalParam.param[64].GetState() == CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[64].GetState() == CodeState.STATE_RCV)
        {
            // The infinite repeat keeps the wait image spinning until a later redraw reaches a
            // branch that calls clearAnimation.
            btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(TextView.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else
        {
            // The placeholder appears for any state other than STATE_YES or STATE_RCV, for example
            // after m_Finish sets every state to no.
            btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * This uses the same three-way display as the pH row, for index 70.
     */
    private void VolumeDosing_Cu_disp()
    {
        if(GlobalParam.param[70].GetState() == CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_Cu.getTVParamVal().setText(GlobalParam.param[70].GetValStr());
            btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[70].GetState() == CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_Cu.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cu.anim);
            btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(TextView.GONE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else
        {
            btnParStrVolumeDosing_Cu.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * This uses the same three-way display as the pH row, for index 71.
     */
    private void VolumeDosing_Ag_disp()
    {
        if(GlobalParam.param[71].GetState() == CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_Ag.getTVParamVal().setText(GlobalParam.param[71].GetValStr());
            btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[71].GetState() == CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_Ag.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Ag.anim);
            btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(TextView.GONE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else
        {
            btnParStrVolumeDosing_Ag.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(TextView.VISIBLE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().clearAnimation();
        }
    }

    //======================
    // Функция Обновления отображения Параметров
    // Отображение состояния запроса полученных Параметров
    private void RefreshStateParam()
    {
        // Each redraw runs only if its row exists. m_onResume and the parse path both reach the
        // rows through this method.
        if(btnParStrVolumeDosing_pH   != null){VolumeDosing_pH_disp();   }
        if(btnParStrVolumeDosing_Cu   != null){VolumeDosing_Cu_disp();}
        if(btnParStrVolumeDosing_Ag   != null){VolumeDosing_Ag_disp();}
    }


	//=============================================
	// Парсинг ответа от сервера
	private static final int LEN_WAIT_READ = 37;
	private static final int k = -5;
	private static final int m = -8;
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Messages shorter than 8 characters are dropped before any decoding or CRC indexing.
        if(mess.length() < 8) return;

        int i2;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two, which carry it low byte first. For
        // example, if Crc16 returns 0x1234, the second-to-last byte must be 0x34 and the last byte
        // 0x12.
        int rx_crc = MyCRC.Crc16(rx_mess, (mess_len-2)); // функция подсчета crc
        byte rx_crc_H = (byte) ((rx_crc>>8)&0xff);
        byte rx_crc_L = (byte) (rx_crc&0xff);

        // Проверка контольной суммы
        if((rx_crc_H == rx_mess[mess_len-1]) && (rx_crc_L == rx_mess[(mess_len-1)-1]))
        {
            // A frame with a valid CRC but the wrong length is ignored entirely: no connected
            // flag, no confirm and no redraw. len_wait comes from the caller of m_SendToParse.
            if(mess_len == len_wait)// Если длина пакета пришла нужная
            {
                if(mTCPClientService != null)
                {
                    // This flag is what TimerTick checks before showing the list.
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
                    // Bytes 5, 4 and 3 are shown as hours, minutes and seconds, joined by colons.
                    TV_Time.setText( // Время в формате "10:05:51"
                            MyConvert.ConvByteToStr(rx_mess[5])+":"+ // "Часы" int
                                    MyConvert.ConvByteToStr(rx_mess[4])+":"+ // "Минуты" int
                                    MyConvert.ConvByteToStr(rx_mess[3])); // "Секунды" int

                    //==== Параметры
                    // pH
                    i2 = MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]);
                    // Each row takes three consecutive byte pairs for its value, minimum and
                    // maximum: pH uses bytes 17–22, Cu uses 23–28 and Ag uses 29–34. The last data
                    // byte is 34, which leaves bytes 35 and 36 of the 37 for the CRC.
                    GlobalParam.param[64].SetVal(i2);
                    i2 = MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]);
                    GlobalParam.param[64].SetValMin(i2);
                    i2 = MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]);
                    GlobalParam.param[64].SetValMax(i2);

                    // Cu
                    i2 = MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]);
                    GlobalParam.param[70].SetVal(i2);
                    i2 = MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]);
                    GlobalParam.param[70].SetValMin(i2);
                    i2 = MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]);
                    GlobalParam.param[70].SetValMax(i2);

                    // Ag
                    i2 = MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]);
                    GlobalParam.param[71].SetVal(i2);
                    i2 = MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]);
                    GlobalParam.param[71].SetValMin(i2);
                    i2 = MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]);
                    GlobalParam.param[71].SetValMax(i2);
                }
                //====================================
                mTCPClientService.setConfirm(); // Серверу подтверждение возможности продолжить

                //====================================
                if(!mTCPClientService.isFlDelayRefreshStatus())
                {
                    // With no write pending, this path marks the parameters received and redraws,
                    // so rows showing the wait image switch to their new values.
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam(); // Отображение полученных данных на экране
                }
                else
                {
                    // After a write, the first accepted reply only clears the flag. Rows stay in
                    // STATE_RCV with the wait image until the reply after that one is drawn.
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
        // Read window starting at address 6. The last argument, LEN_WAIT_READ, is the reply
        // length the parse expects.
        str = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 6);

        // With no service, or no connection, the poll is skipped without queueing anything.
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
        // This builds the write frame for the given parameter address and new value.
        str = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                // The expected reply length of 8 is what later lets the acknowledgement pass the
                // length check in ParsingAnswerServer.
                mTCPClientService.ResendsetDataToQueue(str, 5, 20, 5, 8);
            }
            // The flag is set whenever a service exists, even if the write was not queued because
            // the link is down.
            mTCPClientService.setFlDelayRefreshStatus(true); // задержка обновления данных на экране для подтверждения записи
        }
    }


	//- - - - - - - - - - - - - - - - - - - - - - - -
	// Действия с приложением

	public void m_onResume()//при открытии меню
	{
        // The service is resumed before the redraw so that polling can start again while every row
        // shows the wait image.
        if(mTCPClientService != null)
        {
            mTCPClientService.ResendResume();
        }
        // Every row is set to STATE_RCV, so each one shows the wait animation until the next
        // accepted reply marks the parameters received.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam(); // Обновление данных
	}

	public void m_onPause()
	{
    	if(mTCPClientService != null)
    	{
    		// Only the service is paused. This screen's timer keeps ticking.
    		mTCPClientService.ResendPause();
    	}
	}

	public void m_onStop()//при закрытии меню
	{
		// This stops only the row timers; the screen timer is cancelled in m_onDestroy.
		btnFinish(); // Удаление автообновления списка
	}

	public void m_onDestroy()
	{
		// The timer is cancelled first, then messages it already posted are removed, so that
		// queued ticks do not touch views after destruction.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	//======================
	// Обмен HANDLER
    class UpdateTimeTask extends TimerTask {
        /**
         * This runs on the Timer thread and only posts an empty message, which leaves the view
         * work to handler_tim's thread.
         */
        public void run() { handler_tim.sendEmptyMessage(0); }
    }

    private Timer timer;
    private Handler handler_tim;

    //======================
    // Функция опроса
    private void TimerTick()
    {
        // With no service set, the list keeps whatever visibility it last had.
        if(mTCPClientService != null)
        {
            // The list is shown only when the station has answered with a well-formed frame and
            // the screen has been enabled.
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
    /**
     * The new value takes effect on the next timer tick, within about 100 ms.
     */
    public void setEnable(boolean fl){ flIsEnabled = fl; }

    private TCPClientService mTCPClientService;
    //======================
    // Задание Сервиса TCP/IP
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        // The service may be left null. The poll, write, pause and resume methods all check for
        // this before using it.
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
        // This must be set before a row asks to switch screens, because callingBackGoto calls it
        // without a null check.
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
            // Each id maps to its own write address: 64 to 3430, 70 to 3481 and 71 to 3482. Any
            // other id is ignored.
            if (id == 64)
            {
                SendReqSaveParam(3430, val); // Команда на изменение состояния объекта
                // Setting STATE_RCV before the redraw makes the edited row show the wait image
                // until a later reply is drawn.
                GlobalParam.param[64].SetState(CodeState.STATE_RCV); // Запрос изменения параметра
                RefreshStateParam();
                VolumeDosing_pH_disp();
            }
            else if (id == 70)
            {
                SendReqSaveParam(3481, val); // Команда на изменение состояния объекта
                GlobalParam.param[70].SetState(CodeState.STATE_RCV); // Запрос изменения параметра
                RefreshStateParam();
                VolumeDosing_Cu_disp();
            }
            else if (id == 71)
            {
                SendReqSaveParam(3482, val); // Команда на изменение состояния объекта
                GlobalParam.param[71].SetState(CodeState.STATE_RCV); // Запрос изменения параметра
                RefreshStateParam();
                VolumeDosing_Ag_disp();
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
