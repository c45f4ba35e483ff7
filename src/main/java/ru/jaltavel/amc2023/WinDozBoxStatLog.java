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
 * Окно статистики объекта БоксДозации
 */
public class WinDozBoxStatLog extends RelativeLayout 
{
	private LinearLayout LL_Win_List; // ЛЕЙАУТ 
	
    public final String TAG = "WinDozBoxStatLog";
    private Context mContext;
    
    private BtnParamString btnParStrStatDosing_pH;   // "pH ДОЗ.ЗА ПОСЛ.30ДН." 
    private BtnParamString btnParStrStatDosing_Cl;   // "Cl ДОЗ.ЗА ПОСЛ.30ДН." 
    
    private BtnParamString btnParStrStatParam_pH;   // "pH ЗНАЧ.ЗА ПОСЛ.30ДН." 
    private BtnParamString btnParStrStatParam_Cl;   // "Cl ЗНАЧ.ЗА ПОСЛ.30ДН." 
    private BtnParamString btnParStrStatParam_Rx;   // "Rx ЗНАЧ.ЗА ПОСЛ.30ДН." 
    private BtnParamString btnParStrStatParam_T;   // "tC ЗНАЧ.ЗА ПОСЛ.30ДН." 
    
    private BtnParamString btnParStrStat24Param_pH;   // "pH ЗНАЧ.ЗА ПОСЛ.24Ч" 
    private BtnParamString btnParStrStat24Param_Cl;   // "Cl ЗНАЧ.ЗА ПОСЛ.24Ч" 
    private BtnParamString btnParStrStat24Param_Rx;   // "Rx ЗНАЧ.ЗА ПОСЛ.24Ч" 
    private BtnParamString btnParStrStat24Param_T;   // "tC ЗНАЧ.ЗА ПОСЛ.24Ч" 

    private Timer     timer;                     // Таймер обновления окна
    private Handler   handler_tim;               // Хэндлер таймера обновления окна
    
    private TCPClientService mTCPClientService;  // интерфейс для передачи данных серверу
    public  boolean flIsEnabled; 

    private static final int VAL_NEG_8 = -8;
    private static final int VAL_NEG_5 = -5;
    
    /**
     * Read-all reply for this window is 19 bytes; of its contents only the time is shown.
     */
    private static final int LEN_WAIT_READ = 19;         //длина ответной посылки
    
    BtnParamStringCallback ParamStringCB ; // callBack BtnParamString

	//------------------------InterfaceWin for working with the  WinDozBoxStatLog --------//
	InterfaceWin callBackInterf;

	public  interface InterfaceWin {                   
		public void cb_SetWin(int num);
	}
	//-------------------------end Interface callBack ---------------------------//
	
    public WinDozBoxStatLog(Context context) 
    {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() 
    {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);
        
        flIsEnabled=false;

        // Menu ids come from GlobalParam constants and are passed on unchanged through
        // callingBackGoto to the owner of the window.
        btnParStrStatDosing_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_PH, "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatDosing_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_DOSING_CL, "Cl ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        
        btnParStrStatParam_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_CL, "Cl ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_Rx = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_RX, "Rx ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrStat24Param_pH = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_PH, "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_Cl = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_CL, "Cl ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_Rx = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_RX, "Rx ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStat24Param_T = new BtnParamString(mContext, GlobalParam.MENU_STAT_24_PARAM_T, "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
       
        LL_Win_List.addView(btnParStrStatDosing_pH);
        LL_Win_List.addView(btnParStrStatDosing_Cl);
        LL_Win_List.addView(btnParStrStatParam_pH);
        LL_Win_List.addView(btnParStrStatParam_Cl);
        LL_Win_List.addView(btnParStrStatParam_Rx);
        LL_Win_List.addView(btnParStrStatParam_T);
        LL_Win_List.addView(btnParStrStat24Param_pH);
        LL_Win_List.addView(btnParStrStat24Param_Cl);
        LL_Win_List.addView(btnParStrStat24Param_Rx);
        LL_Win_List.addView(btnParStrStat24Param_T);

        LL_Win_List.setVisibility(View.GONE);
        
        // Таймер обновления окна
    	handler_tim = new Handler(){public void handleMessage(Message msg) {TimerTick();}};
        timer = new Timer();
    	timer.schedule (new UpdateTimeTask(), 0, 100 );	// период 100мс
    	
    	RefreshStateParam();
    	
        ParamStringCB = new BtnParamStringCallback();  // callBack BtnParamString 
    }

    	//--------------------работа с инерфейсом БтнПарамСтринг-----------------------//
	public void setCB_from_Activity()
	{
        // Static registration: the last window to call this gets every BtnParamString callback.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString 
	{ 
		public BtnParamStringCallback() 
	    { 
	    } 
		
		@Override
		// реализуем "метод обратного вызова" SetVal 
		public void callingBack(int num, int val) 
		{

		}
		
		@Override
		//  "метод обратного вызова" для вызова  нового окна 	
		public void callingBackGoto(int num) 	
		{
			// Throws NullPointerException unless SetInterfaceCB was called first.
			callBackInterf.cb_SetWin(num);
		}
		
		@Override
		//  "метод обратного вызова" имитаци нажатия кномки 	
		public void callingBackCommand(int num, int command) 	
		{	
		}

		@Override
		public void callingBackString(int num, String str)
		{	
		}
	
	} // public class BtnParamStringCallback implements InterfaceBtnParamString 
	//--------------------------------конец работе с интерфейсом БтнПарамСтринг-------------------------//

    // Остановка работы с кнопками и таймером
    private void btnFinish()
    {
    	btnParStrStatDosing_pH.TimerCancel();
    	btnParStrStatDosing_Cl.TimerCancel();
    	
    	btnParStrStatParam_pH.TimerCancel();
    	btnParStrStatParam_Cl.TimerCancel();
    	btnParStrStatParam_Rx.TimerCancel();
    	btnParStrStatParam_T.TimerCancel();
    	
    	btnParStrStat24Param_pH.TimerCancel();
    	btnParStrStat24Param_Cl.TimerCancel();
    	btnParStrStat24Param_Rx.TimerCancel();
    	btnParStrStat24Param_T.TimerCancel();
    }

    //прорисовка параметров в окне
    private void RefreshStateParam()
    {
 
    }
    
    //разобрать ответ с УСО
    private void ParsingAnswerServer(String data, int len_wait)
    {
 		byte[] rx_mess;
        byte CRCHi;
        byte CRCLow;
        int crc, len;
        
        // Short strings are dropped before conversion and CRC check.
        if (data.length() < 8)
        {
        	return;
        }       
        //получить данные
        rx_mess = MyConvert.AsciiToByte(data);
        len = rx_mess.length;
        
        //проверить CRC
        crc = MyCRC.Crc16(rx_mess, len-2);
		CRCHi = (byte) ((crc >> 8) & 0xFF);
		CRCLow = (byte) (crc & 0xFF);
		if( (CRCHi != rx_mess[len-1]) || (CRCLow != rx_mess[len-2]) || (len_wait !=  rx_mess.length) )
		{			
			return;
		}		
		// есть связь с сервером
        if(mTCPClientService != null)
		{		
			mTCPClientService.SetClientIsConnectedToStation();
		}
		//-- МЕНЮ ------------------------------------------------------------------- //
		if(LEN_WAIT_READ == rx_mess.length)
		{
	    	byte rxByte10 = rx_mess[10];
	    	byte rxByte11 = rx_mess[11];
	    	byte rxByte12 = rx_mess[12];
	    	byte rxByte13 = rx_mess[13];
	    	byte rxByte14 = rx_mess[14];
	    	byte rxByte15 = rx_mess[15];
				
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" +MyConvert.ConvByteToStr(rx_mess[3]));
		}
		//-- МЕНЮ  КОНЕЦ------------------------------------------------------------------- //
		// подтвердить приём ответа
		mTCPClientService.setConfirm();
		
        // обновить статус всех параметров
        if( !mTCPClientService.isFlDelayRefreshStatus() )
        {
        	GlobalParam.SetParamStateAllYes();
        	RefreshStateParam();	
        }
        else
        	mTCPClientService.setFlDelayRefreshStatus(false);
    }
    
    //запросить все параметры
    private void SendReqAllParam()
    {
        String  mess;      
        // запрос на чтение всех параметров набора 
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,  15); // запрос на чтение всех данных
        
        if(mTCPClientService != null)
		{			
        	if(mTCPClientService.isConnected())
        	{
        		int retry=3; // число попыток отправить данные на сервер в случае их неудачи (ошибки)
        		mTCPClientService.ResendsetDataToQueue(mess, retry, 20, 5, LEN_WAIT_READ);
        	}
		}	
    }
    
    //сохранить параметр
    private void SendReqSaveParam(int addr_elem, int data)
    {
    	String  mess;
        int type_dat = 0;    // тип данных
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, type_dat, addr_elem, data);
        
        if(mTCPClientService != null)
        {
    		if(mTCPClientService.isConnected()){
    			int retry=5; // число попыток отправить данные на сервер в случае их неудачи (ошибки)
	    		mTCPClientService.ResendsetDataToQueue(mess, retry, 20, 5, 8);
	    		}

	    	// Set even without a connection, so the next accepted reply skips the full refresh.
	    	mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume()
    {
		if(mTCPClientService != null)
			mTCPClientService.ResendResume();
    	// Marks every shared param as being received on return to the window.
    	GlobalParam.SetParamStateAllRCV(); // обновить значения 	
    	RefreshStateParam();
    }
    
    public void m_onPause()
    {
		if(mTCPClientService != null)
			mTCPClientService.ResendPause();
    }
    
    public void m_onStop()
    {
    	btnFinish();
    }
    
    public void m_onDestroy()
    {
    	timer.cancel();
    	handler_tim.removeMessages(0);
    }
    
  //Таймер обновления данных окна 100 мс
    class UpdateTimeTask extends TimerTask 
    { 
    	@Override public void run() 
    	{ 	handler_tim.sendEmptyMessage(0); 	} 
    }; 
    // действия в таймере
    private void TimerTick()
    {
    	// если связь с Сервером и данный Фрагмеет виден на экране 100 мсек
    	if(mTCPClientService != null )
        {		
        	// Every 100 ms the list is shown only with a station link and the window enabled; with
        	// no service set, visibility is left unchanged.
        	if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
	        {
	        	// отображаем весь список
	        	LL_Win_List.setVisibility(View.VISIBLE);
	        }
    		else
    		{
    			LL_Win_List.setVisibility(View.GONE);
    		}
       }
    }
    
	//---------------- Работа с окном ----------------------//
	//---принимаем данные от TCPClientService -----//
    public void m_SendToParse(String data, int len_wait)
    {
    	ParsingAnswerServer(data, len_wait);
    }
    
    //--- вызывается при смене активности или убиении активности
    public void m_Finish()
    {
    	// Resets the state of all shared params, including those of other windows.
    	GlobalParam.SetParamStateAllNo();
    }
     
    //-------- вызывается если меняется статус подключения к серверу --------//
	 public void m_IsConn()
	{
	}
    
    //-------- отправить основной пакет данных при подключении к серверу --------//
	 public void m_SendMainFrame()
	{
		SendReqAllParam();
	}
	 
	 //-------------разрешить отображение окна-----------------
	 public void setEnable(boolean fl)
	 {
		 flIsEnabled = fl;
	 }
	 
	 //-----------------------work with the connection to server ------------------------------//
	 public void setTCPClientService(TCPClientService mTCPService)
	 {
		 mTCPClientService = mTCPService;
	 }

	public void SetInterfaceCB(InterfaceWin winCBInit)
	{
		callBackInterf = winCBInit;
	}
}
