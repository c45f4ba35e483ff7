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

public class WinJuniorProLogAlarm extends RelativeLayout {
	
	public final String TAG = WinJuniorProLogAlarm.class.getSimpleName();
	
	public boolean flIsEnabled;
	
	private Context mContext;
	
	InterfaceWin			callBackInterf; 	/// кэлбэк окна
	private TCPClientService	mTCPClientService		= null;
	
	public static final String LogAlarmStr[] = 
		{
		"НОРМА pH", 			// 0x00
		"Недост.доз. pH",		// 0x01
		"НОРМА Cl",				// 0x02
		"Недост.доз. Cl",		// 0x03
		"НОРМА Cl",				// 0x04
		"Недост.доз. Cl",		// 0x05
		"Внешняя блокировка",	// 0x06
		"POWER ON",				// 0x07
		"Долив",				// 0x08
		"Нет потока",			// 0x09
		"Авария датч. pH",		// 0x0A
		"Авария датч. Cl",		// 0x0B
		"Авария датч. Rx"		// 0x0C	
		};
	
	private BtnParamString	btnParStrLogAlarmClear;
	private	LinearLayout	LL_Win_List	= null;
	private	LinearLayout	LL_ClearLog	= null;
	
	
	/**
	 * Static, so all instances of this window share one list of log rows.
	 */
	public static ArrayList<BtnParamString> btnParStrLog	= new ArrayList<BtnParamString>();		// кнопки строк лога аварий
	
	private boolean			flHasGot;

	private static final int	BUF_OFFSET	= -8;					// смещение границ массива для приема/передачи
	private static final int	RX_OFFSET		= -5;				// смещение границ массива для приема от станции

	/**
	 * Static counters are reset in initComponent, so a new instance clears the state left by an
	 * earlier one.
	 */
	private static int	log_amount_str;			// количество сообщений в логе ошибок
	private static int	log_amount_str_old;	// количество сообщений в логе ошибок - прежнее значение

	private static final int	LEN_WAIT_READ	= 202;		// длина ответа станции с логом аварий
	
	public WinJuniorProLogAlarm(Context context) {
		super(context);

		mContext = context;

		initComponent();
	}
	
	private Handler handler_tim;
	
	private Timer				timer;
	
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.win_list_stat, this);

		flIsEnabled = false;

		log_amount_str = 0;
		log_amount_str_old = 0;

		flHasGot = false;

		btnParStrLogAlarmClear = new BtnParamString(mContext,GlobalParam.MENU_ALARMS_LOG,"ОЧИСТИТЬ СПИСОК",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);
		LL_ClearLog.addView(btnParStrLogAlarmClear);
		LL_ClearLog.setVisibility(GONE);

		/* Основной таймер */
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer = new Timer();
		// Fires every 100 ms from the Timer thread; views are touched only through handler_tim on
		// the main thread.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		RefreshStateParam();
		// ParamStringCB is created after the clear button, so the button exists before
		// setCB_from_Activity can bind callbacks to it.
		ParamStringCB = new BtnParamStringCallback();
	}
	
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB); // связываем колбэки
	}
	
	private void btnFinish() {
		btnParStrLogAlarmClear.TimerCancel();
	}
	
	/**
	 * ==================================================================================================== 
	 * ======================================== Обновление еелементов ==================================
	 * ==================================================================================================== 
	 */
	private void RefreshStateParam() {
	}
	
	/**
	 * ==================================================================================================== 
	 * ======================================== обработка приема и передачи  ==============================
	 * ==================================================================================================== 
	 */

	/**
	 * Парсинг текущей инФормации от сервера
	 * 
	 * @param mess
	 *            - принятое сообщение
	 * @param len_wait
	 *            - ожидаемое количество принятых байт
	 * @return ничего
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {
		// Shorter strings are dropped before conversion so the CRC check below always has at least
		// two bytes to index.
		if (mess.length() < 8) {
			return;
		}
		// Преобразовываем принятые данные из ascii hex в byte 0xFF->FF
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		/* проверка контрольной суммы */
		int mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, which hold it low byte first, then high
		// byte.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		if ((byte) (((crc >> 8) & 0xFF)) != rx_mess[mess_len - 1]  || // проверка старшего байта CRC
			(byte) ((crc & 0xFF)) != rx_mess[mess_len - 2]) { // проверка младшего байта CRC
			return;
		}
		// Length is checked only after the CRC, so a frame meant for another window with a valid
		// CRC is silently ignored here.
		if (len_wait != rx_mess.length) {
			return;
		}
		
		// Any frame of the expected length with a good CRC marks the link to the station as alive,
		// even if it is not the log frame.
		if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		
		/* приняли сообщение от станции с логом аварий */
		if (LEN_WAIT_READ ==rx_mess.length) { 
			byte rxByte10 = rx_mess[10];
			byte rxByte11 = rx_mess[11];
			byte rxByte12 = rx_mess[12];
			byte rxByte13 = rx_mess[13];
			byte rxByte14 = rx_mess[14];
			byte rxByte15 = rx_mess[15];
			
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			// Bytes 5, 4, 3 of the frame are shown as hours:minutes:seconds.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"
					+ MyConvert.ConvByteToStr(rx_mess[4]) + ":"
					+ MyConvert.ConvByteToStr(rx_mess[3]));

			{										// Принятое сообщение состояния станции
				int win_id;
				int log_ptr, i;
				int num, hour, min, date, month, year;
				String str;
				
				// Byte 17 says which screen the station is on; the log is parsed only when it
				// equals MENU_ALARMS_LOG.
				win_id = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);
				
				log_amount_str = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
				
				log_ptr = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);
				
				/////////////////////////////////////// LOGALARMS
				if (log_amount_str != log_amount_str_old) flHasGot = false;
				if ((win_id == GlobalParam.MENU_ALARMS_LOG) &&
					(flHasGot == false) && (log_amount_str != log_amount_str_old)) {
					flHasGot = true;
					log_amount_str_old = log_amount_str;
					
					LL_Win_List.removeAllViews();
					btnParStrLog.clear();
					
					if (log_amount_str != 0)
						LL_ClearLog.setVisibility(VISIBLE);

					for (i = 0; i < log_amount_str; i++) {
						// Record number k (1-based, from AlarmLogCalkPtr) starts at byte 20 +
						// (k-1)*6, so 6 bytes per record after the 20-byte header; e.g. k=3 gives
						// index 32, covering bytes 32..37.
						int index = (AlarmLogCalkPtr(log_ptr, i) - 1) * 6 + 20;
						
						// Skips any record whose 6 bytes would reach the two CRC bytes at the end,
						// so a bad pointer or count from the station never indexes past the
						// payload.
						if (index < 20 || index + 5 >= mess_len - 2) // запись за пределами данных лога
							continue;
						
						num = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 0]);
						hour = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 1]);
						min = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 2]);
						date = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 3]);
						month = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 4]);
						year = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 5]);
						
						// Alarm codes outside the table fall back to entry 0 instead of throwing.
						if (num >= LogAlarmStr.length) // если ошибка в логе (!)
							num = 0;

						// The year byte holds only the last two digits, so "20" is prefixed.
						str = LogAlarmStr[num] +
								"-" + GlobalParam.StrFormat(hour, 8)
								+ ":" + GlobalParam.StrFormat(min, 8) + " " +
								GlobalParam.StrFormat(date, 8) + "."
								+ GlobalParam.StrFormat(month, 8) + ".20"
								+ GlobalParam.StrFormat(year,8);
						
						BtnParamString tmpBtnParam = new BtnParamString(mContext,0,str,BtnParamString.BTN_PARAM_EDIT_EMPTY);
						
						btnParStrLog.add(tmpBtnParam);
						LL_Win_List.addView(tmpBtnParam);
					}
				}
			}
			
		} 
		
		// взведение автомата!
		mTCPClientService.setConfirm();
						
		// A pending write sets the delay flag; the first answer after it only clears the flag so
		// values shown are not overwritten by a frame sent before the write took effect.
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam(); // отрисовка изменений
		} else 
			mTCPClientService.setFlDelayRefreshStatus(false);
	}
	
	
	/**
	 * Пересчет указателя лога
	 * 
	 * @param log_ptr
	 *            - указатель лога от сервера
	 * @param c
	 *            - текущая позиция в массиве для вывода на экран
	 * @return пересчитанный указатель
	 */
	int AlarmLogCalkPtr(int log_ptr, int c) {
		// Walks backwards from the newest entry: c=0 is the entry at log_ptr, c=1 the one before
		// it, so the list is shown newest first.
		int tmp_ptr = log_ptr - c;
		
		// The log is treated as a ring of 30 slots numbered 1..30; e.g. log_ptr=2, c=4 gives -2,
		// wrapped to 28.
		if (tmp_ptr < 1) {
			tmp_ptr += 30; /// чтобы указатель не был меньше 1
		}
		return (tmp_ptr);
	}

	/**
	 * ==================================================================================================== 
	 * ======================================== Посылка сообщений серверу ===================================
	 * ==================================================================================================== 
	 */
	
	/**
	 * Формирование и посылка запроса на все параметры
	 * 
	 * @return ничего
	 */
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);
		if (mTCPClientService != null && mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * Формирование и посылка сообщения с записью параметра
	 * 
	 * @param addr_elem
	 *            - адрес в массиве структуры
	 * @param data
	 *            - значение
	 */
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null){
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, BUF_OFFSET + 16);
			
			// Set even when not connected, so the next received status is skipped once.
			mTCPClientService.setFlDelayRefreshStatus(true);			
		}
	}
	
	/**
	 * ***************************************************************************************************** 
	 * **************************************** Восстановление работы **************************************
	 * ***************************************************************************************************** 
	 */
	public void  m_onResume( ) {
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}

		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();	    	
	}
	
	public void m_onPause() {
		if (mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}

	public void m_onStop() {
		btnFinish();
	}

	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
		
	/**********************************************************************************************************
	 ****************************************** Таймер ***************************************************************
	 ***********************************************************************************************************/
	private void TimerTick() {

		if (mTCPClientService != null) {
			// The list is shown only while the station answers and this window is enabled; with no
			// service set, visibility is left as it was.
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(VISIBLE);
			} else {
				LL_Win_List.setVisibility(GONE);
			}
		}
	}

	/***************************************************************** КЛАСС ТАЙМЕРА ***************************************/
	class UpdateTimeTask extends TimerTask {
		
		public void run() {
			// TimerTask runs off the UI thread, so it only posts a message and lets the handler
			// touch the views.
			handler_tim.sendEmptyMessage(0); // вызов TimerTick в главном потоке
		}
	}//------------------- Конец класса таймера ----------------------------------------------------
	
	/************************************ Методы для вспомогательных полей
	* 		public void m_SendToParse(String data, int len_wait);
	*		public void m_SendMainFrame();
	**************************************************************************************************************/
	
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}

	public void m_Finish() {
		GlobalParam.SetParamStateAllNo(); // ставим все параметры в положение "НЕТ!"
	}
	
	public void m_IsConn() {
	
	}
	
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	
	/************* разрешить/запретить перерисовку окна
	 */
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	
	/************* установка сервиса
	 */
	public void setTCPClientService( TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}

	/************* установка интерфейса коллбеков
	 */
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
	
	/****************************** ИНТЕРФЕЙС ВОЗВРАТА коллбеков. ******************************************* ,, */
	public interface InterfaceWin {
		public void cb_SetWin(int win);
	}
	
	/**
	 * ==================================================================================================== 
	 * ======================================== Коллбэки для кнопок ================================
	 * ==================================================================================================== 
	 */
	
	BtnParamStringCallback ParamStringCB;
	
	/**
	 * Обновление параметров с коллбэка кнопки
	 * 
	 * ========================= Параметры========================== cmd - код параметра val - значение
	 * параметра
	 * 
	 * @return ничего
	 */

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString 
	{
		public void callingBack(int cmd, int val) {
		}
		
		public void callingBackCommand(int cmd, int val) {
		}
		
		public void callingBackGoto(int cmd) {
			if ((cmd == GlobalParam.MENU_ALARMS_LOG)) { 		// нажали кнопку 'ОЧИСТИТЬ СПИСОК'
				// Writes 0 to element 9 to ask the station to clear its alarm log.
				SendReqSaveParam(9, 0);

				// Remembering the current count stops the next status frame from redrawing the old
				// entries until the station reports a different count.
				log_amount_str_old = log_amount_str;
				LL_ClearLog.setVisibility(GONE);
				flHasGot = false;
			}
		}
		public void callingBackString(int cmd, String str) {
		}
	}
}
