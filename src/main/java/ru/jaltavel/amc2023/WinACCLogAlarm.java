/*
 * Shows the station's alarm log as a list of text rows built from a 202-byte reply, plus a button
 * that asks the station to clear the log. The owner supplies the TCP service and callback, calls
 * setCB_from_Activity to register BtnParamStringCallback, and m_SendMainFrame queues the read.
 * m_SendToParse checks CRC and length, then rebuilds the rows only when the record count in the
 * reply differs from the count last shown. Records sit in a 30-slot ring of 6-byte entries
 * starting at byte 20, read newest first by walking back from the current pointer. A 100 ms timer
 * shows the list only while the station link is up and the window is enabled.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinACCLogAlarm extends RelativeLayout {
	  
	public final String TAG = "WinACCLogAlarm";

	/**
	 * Expected reply length: 20 header bytes, 30 records of 6 bytes each (180), and 2 CRC bytes,
	 * for 202 in total.
	 */
	private final static int LEN_WAIT_READ = 202; // кол-во байт для чтения журнала аварий
	private final static int NEG_FIVE = -5;
	private final static int NEG_EIGHT = -8;

	/**
	 * Keeps the rows from being rebuilt more than once for the same count; it is cleared when the
	 * count changes or after a clear request.
	 */
	private boolean flHasGot;
	
	/**
	 * Indexed by the record's code byte; 18 entries, and any code of 18 or above is shown with
	 * entry 0.
	 */
	public final static String[] LogAlarmStr = {
			"НОРМА pH", 
			"Недост.доз. pH",
			"НОРМА Cl", 
			"Недост.доз. Cl",
			"НОРМА Cl", 
			"Недост.доз. Cl",
			"Фильтрация1 с/х", 
			"Фильтрация1 перегруз.",
			"Внешняя блокировка", 
			"Фильтрация2 с/х", 
			"Фильтрация2 перегруз.",
			"POWER ON", 
			"Долив", 
			"Нет потока", 
			"Промывка", 
			"Авария датч. pH", 
			"Авария датч. Cl", 
			"Авария датч. Rx"};
	
	private BtnParamString btnParStrLogAlarmClear;	
	private LinearLayout LL_Win_List;

	/**
	 * Both are static, so all instances share them; the constructor resets both to 0.
	 */
	private static int log_amount_str; //кол-во строк журнала аварий
	private static int log_amount_str_old; //кол-во строк журнала аварий на момент очистки
	/**
	 * Public and static: holds the row views built by the last rebuild and is cleared at the start
	 * of each rebuild.
	 */
	public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<BtnParamString>();
	
	private Context mContext;
	private Handler handler_tim;		
	private Timer timer;
	public boolean flIsEnabled;
	private TCPClientService mTCPClientService; // callBack от Клиента

	InterfaceWin callBackInterf;
	private LinearLayout LL_ClearLog;

	public interface InterfaceWin { //для вызова функции
		public abstract void cb_SetWin(int val);
	}

    // Конструктор класса
    public WinACCLogAlarm(Context context) {
        super(context);
        mContext = context;
		initComponent();
    }
	
	private void initComponent(){
	    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.win_list_stat, this);
	    flIsEnabled = false;
	    log_amount_str = 0;
	    log_amount_str_old = 0;
	    flHasGot = false;  
		
		// Its id is MENU_ALARMS_LOG, which is what callingBackGoto checks to start a clear.
		btnParStrLogAlarmClear = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG, "ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		LL_Win_List = (LinearLayout)findViewById (R.id.LL_Win_List);
		
		LL_ClearLog = (LinearLayout)findViewById (R.id.LL_ClearLog);
		LL_ClearLog.addView(btnParStrLogAlarmClear);

		// The clear button stays hidden until a rebuild finds at least one record.
		LL_ClearLog.setVisibility(View.GONE);

		// Bound to the constructing thread's Looper, so TimerTick updates views on that thread.
		handler_tim = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	TimerTick();
	        }
	    };
	    timer = new Timer();
	    // First tick at once, then every 100 ms until m_onDestroy.
	    timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();	    

		ParamStringCB = new BtnParamStringCallback();	
	}	

	//============================================*    
	public void setCB_from_Activity()
	{
		// это нужно для вызова функции Callback в классе BtnParamString
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}		
	
	private void btnFinish(){
		btnParStrLogAlarmClear.TimerCancel();
	}	
	
	//////////////////////////////////////////////////////////////////////////////////	
	// ==================  Процедуры взаимодействия с SETTING =====================*
	private void RefreshStateParam(){
	}
	    
	//------------- Разбор полученного пакета от сервера --------------*
	private void ParsingAnswerServer(String mess, int len_wait)
	{ 
	    
		// Replies shorter than 8 characters are dropped before conversion and the CRC check.
		if (mess.length() < 8) return; 
	    byte[] rx_mess = MyConvert.AsciiToByte(mess); // преобразование HEX в ByteAray

	    int mess_len = rx_mess.length;
	    // CRC over bytes 0..199 of a 202-byte reply; the low byte must equal byte 200 and the high
	    // byte byte 201.
	    int crc = MyCRC.Crc16(rx_mess, mess_len-2); 
	    if (( (byte)((crc >> 8) & 0xff) == rx_mess[mess_len-1]) 
	    		&& ((byte)(crc & 0xff) == rx_mess[mess_len-2])) 
		{ // CRC корректна     
			// длина анализируемого пакета должна соответствовать ожидаемой
	    	if(len_wait == rx_mess.length)
	    	{
	    		 if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation(); 
	    		 if(LEN_WAIT_READ == rx_mess.length)   // если считывается журнал аварий
	    		 {	 
		    		 byte hdr1 = rx_mess[10];
		    		 byte hdr2 = rx_mess[11];
		    		 byte hdr3 = rx_mess[12];
		    		 byte hdr4 = rx_mess[13];
		    		 byte hdr5 = rx_mess[14];
		    		 byte hdr6 = rx_mess[15];

		    		 TextView TV_Time = (TextView)findViewById (R.id.TV_Time);
		    		 TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
		    		 
		    		 // id окна, кол-во записей в журнале аварий, текущий указатель журнала
		    		 int win_id = MyConvert.ConvByteToInt((byte) 0, rx_mess[17]);
		    		 // Byte 17 is the window id, byte 18 the record count and byte 19 the ring
		    		 // pointer to the newest record; each is read as a value from 0 to 255.
		    		 log_amount_str = MyConvert.ConvByteToInt((byte) 0, rx_mess[18]);
		    		 int log_ptr = MyConvert.ConvByteToInt((byte) 0, rx_mess[19]);
		    		 
		    		 if(log_amount_str != log_amount_str_old) flHasGot = false;
		    		 // Rebuild only when the reply is for this window and the count differs from
		    		 // the last one shown; an unchanged count leaves the existing rows alone.
		    		 if(    (win_id == GlobalParam.MENU_ALARMS_LOG) 
		    			&& (!flHasGot)
		    			&& (log_amount_str != log_amount_str_old) // если кол-во в списке изменилось
		    			)
		    		 {
		    			 flHasGot = true;
		    			 // Storing the count here stops the same reply from rebuilding the rows
		    			 // again.
		    			 log_amount_str_old = log_amount_str;
		    			 
		    			 LL_Win_List.removeAllViews();
		    			 btnParStrLog.clear();
		    		
		    			 // A count of 0 leaves the button's visibility unchanged.
		    			 if(log_amount_str != 0) LL_ClearLog.setVisibility(View.VISIBLE);
		    			 for(int i=0; i<log_amount_str; i++)
		    			 {
		    				int rec_ptr = AlarmLogCalkPtr(log_ptr, i);
		    				// Slots outside 1..30 are skipped, so a bad pointer drops a row
		    				// instead of reading past the record area.
		    				if (rec_ptr < 1 || rec_ptr > 30) continue; // кольцевой буфер на 30 записей
		    				// Slot 1 starts at byte 20 and slot 30 at byte 194, so the last record
		    				// ends at byte 199, just before the CRC.
		    				int index = (rec_ptr-1)*3*2 + 20; // одна запись журнала занимает 6 байт
		    				int num  = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 0]);
		    				int hour = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 1]);
		    				int min  = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 2]);
		    				int date  = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 3]);
		    				int month = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 4]);
		    				int year = MyConvert.ConvByteToInt((byte) 0, rx_mess[index + 5]);
		    				
		    				// Caps the code to a valid array index.
		    				if(num >= LogAlarmStr.length) num = 0;
		    						
		    				// Row text is the alarm name, a dash, HH:MM, then the date as
		    				// day.month.20YY, each number formatted by StrFormat.
		    				String str = LogAlarmStr[num] + "-" + GlobalParam.StrFormat(hour, 8) + ":" + GlobalParam.StrFormat(min, 8) + " " + GlobalParam.StrFormat(date, 8) + "." + GlobalParam.StrFormat(month, 8) + ".20" + GlobalParam.StrFormat(year, 8);
		    				BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
		    				btnParStrLog.add(tmpBtnParam);
		    				LL_Win_List.addView(tmpBtnParam);
		    			 }	    			 
		    		 }		    		 
	    		 } // условие журнала аварий
	    		 // Reached for every reply that passes the CRC and length checks.
	    		 mTCPClientService.setConfirm();
		    		 
	    		 // After a save request the first accepted reply only clears the delay flag, and
	    		 // the state refresh waits for the next one.
	    		 if (!mTCPClientService.isFlDelayRefreshStatus())
	    		 {
	    			 GlobalParam.SetParamStateAllYes();
	    			 RefreshStateParam();
	    		 }
	    		 else 
	    			 mTCPClientService.setFlDelayRefreshStatus(false);	
	    	} // if(len_wait == rx_mess.length)
	    } // if CRC корректна
	} // END ОБРАБОТКА ПРИШЕДШИХ ДАННЫХ

	//-------------- Индекс записи журнала с учётом кольцевого буфера на 30 записей -----------*
	int AlarmLogCalkPtr(int log_ptr, int offset)
	{
		int tmp_ptr;
		tmp_ptr = log_ptr - offset;
		if (tmp_ptr < 1) tmp_ptr = tmp_ptr + 30;
		return tmp_ptr;
	}
	
	
	//-------------- Создание запроса для чтения журнала аварий -----------*
	private void SendReqAllParam()
	{
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);
	    if(mTCPClientService != null) {
		    if(mTCPClientService.isConnected())
		    	mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	    }
	}	

	
	//-------------- Создание запроса для сохранения параметра -----------*
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		
	    if(mTCPClientService != null) {
		    if(mTCPClientService.isConnected())
		    	mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
		    // The flag is set even when the send was skipped because the link was down.
		    mTCPClientService.setFlDelayRefreshStatus(true);	
	    }
	}	
	
	// =====================================*	
	public void m_onResume()
	{
	    if(mTCPClientService != null)
	    	    mTCPClientService.ResendResume();			
		GlobalParam.SetParamStateAllRCV(); 
		RefreshStateParam();
	}
	
	// =====================================*
	public void m_onPause()
	{
	    if(mTCPClientService != null)
	    	    mTCPClientService.ResendPause();			
	}
	// =====================================*
	public void m_onStop()
	{
		btnFinish();		
	}
	// =====================================*
	public void m_onDestroy()
	{
		timer.cancel();
		// A null argument removes every pending message, so no posted tick runs after destruction.
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	
    // =====================================*
    // Таймер
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts message 0.
            handler_tim.sendEmptyMessage(0); // вызов функции через Handler
        }
    }

    // =====================================*
    private void TimerTick()
    {
	    if(mTCPClientService != null)
	    {	
		    // With no service set, the list's visibility is left as it is.
		    if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
			    LL_Win_List.setVisibility(View.VISIBLE);
		    } else {
			    LL_Win_List.setVisibility(View.GONE);
		    }
	    }
    }
	

	
	
	// =====================================*	
	// ПРОЧИЕ ФУНКЦИИ
	// =====================================*	
	//============================================*    
    // Получить пакет данных от Сервера
	public void m_SendToParse(String data, int len_wait){
		ParsingAnswerServer(data, len_wait);
	}
	
	//============================================*    
	public void m_Finish(){
		GlobalParam.SetParamStateAllNo();
	}
	    	
	//============================================*    
	public void m_IsConn(){
	}
	
	//============================================*    
	public void m_SendMainFrame(){
		SendReqAllParam();
	}
	
	// =====================================*
	public void setEnable(boolean fl){
		flIsEnabled = fl;
	}
			
    // ============================ *  
    // передача ссылки на Сервис
    public void setTCPClientService(TCPClientService tTCPClientService){
    	mTCPClientService = tTCPClientService;
    }	 
    
	// ================= Interface CallBack ==========*
	// используется для того что бы обновлять данное окно через какой-то интерфейс во внешний мир
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}

    // ============= CALL BACK FUNCTIONs ==========* 
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	{
		@Override
		public void callingBack(int par_id, int par_val) {
		}
		@Override
		public void callingBackGoto(int par_id) {
			if(par_id == GlobalParam.MENU_ALARMS_LOG)
			{
				// запрос очистки журнала аварий
				SendReqSaveParam(9, 0);
				// Marks the current count as seen, so the old rows are kept until a reply reports
				// a different count.
				log_amount_str_old = log_amount_str;
				
				LL_ClearLog.setVisibility(View.GONE); //скрыть кнопку
				// Cleared so that the next change in count is allowed to rebuild the rows.
				flHasGot = false;
			}
		}

		@Override
		public void callingBackCommand(int par_id, int par_val) {
		}
		
		@Override
		public void callingBackString(int par_id, String par_val) {
		}
		
	}
	/**
	 * Registered through setCB_from_Activity; until then the clear button cannot reach
	 * callingBackGoto.
	 */
	BtnParamStringCallback ParamStringCB;



}
