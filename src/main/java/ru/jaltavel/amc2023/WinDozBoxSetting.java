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

/**
 * Окно настроек объекта БоксДозации
 */
public class WinDozBoxSetting extends RelativeLayout 
{
	private LinearLayout LL_Win_List; // ЛЕЙАУТ 
	
    public final String TAG = "WinDozBoxSetting";
    private Context mContext;
    
    private BtnParamString btnParStrVolBass;   // "Объем бассейна:" 
    private BtnParamString btnParStrLoadBass;  // "Нагрузка:" 
    
    private BtnParamString btnParStrGoFiltDoliv; //"ФИЛЬТРАЦИЯ"  
    private BtnParamString btnParStrGoDosingInfo; //"СТАТИСТИКА ДОЗАЦИИ" 
    
    private BtnParamString btnParStrBL_BR;     // "Яркость дисплея:"
    
    private Timer     timer;                     // Таймер обновления окна
    private Handler   handler_tim;               // Хэндлер таймера обновления окна
    
    private TCPClientService mTCPClientService;  // интерфейс для передачи данных серверу
    public  boolean flIsEnabled; 
    
    BtnParamStringCallback ParamStringCB ; // callBack BtnParamString

    private static final int VAL_NEG_8 = -8;
    private static final int VAL_NEG_5 = -5;
    
    /**
     * A frame of exactly this many bytes is treated as the reply to the read-all request and is
     * unpacked into the menu values; any other valid frame only confirms the exchange.
     */
    private static final int LEN_WAIT_READ = 28;         //длина ответной посылки
    
	//------------------------Interface for working with the  WinDozBoxSetting --------//
	InterfaceWin callBackInterf;

	public  interface InterfaceWin {                   
		public void cb_SetWin(int num);
	}
	//-------------------------end Interface callBack ---------------------------//
	
    public WinDozBoxSetting(Context context) 
    {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() 
    {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);
        
        flIsEnabled=false;
        
        // The second argument is the GlobalParam.param index that callingBack later receives as
        // num, so 22, 21 and 23 must stay in step with the branches there and with the *_disp
        // methods.
        btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
    	btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.LoadPool);
        btnParStrGoFiltDoliv = new BtnParamString(mContext, 27, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrBL_BR = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        
        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
       
        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);

        // The list stays hidden until TimerTick sees both a station connection and flIsEnabled.
        LL_Win_List.setVisibility(View.GONE);
        
        // пулл загрузки и максимальное значение меню
        GlobalParam.param[21].SetValMin(0);
        // The load value is an index into LoadPool, so its range is 0 up to the last index;
        // PoolLoad_disp still checks the bound because the device can send any byte.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);
        
        // Таймер обновления окна
    	handler_tim = new Handler(){public void handleMessage(Message msg) {TimerTick();}};
        timer = new Timer();
    	// Timer starts at once with a 100 ms period; m_onDestroy cancels it, btnFinish
    	// only stops the buttons' timers.
    	timer.schedule (new UpdateTimeTask(), 0, 100 );	// период 100мс
    	
    	RefreshStateParam();
    	
        // The callback object is created here but only registered once setCB_from_Activity is
        // called; calling that earlier would register null.
        ParamStringCB = new BtnParamStringCallback();  // callBack BtnParamString 
    }

    	//--------------------работа с инерфейсом БтнПарамСтринг-----------------------//
	public void setCB_from_Activity()
	{
        // Registration is static on BtnParamString, so the window that called this last receives
        // all button callbacks.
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
			// записываем полученный от БтнПарамСтринг параметр 
			if(num == 22) // "Объем бассейна:" 
			{
				SendReqSaveParam(3110, val); // Объем бассейна
				GlobalParam.param[num].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				PoolValBass_disp();
			}
			else if(num == 21) // "Нагрузка:" 
			{
				SendReqSaveParam(3250, val); // Нагрузка	
				GlobalParam.param[num].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				PoolLoad_disp();
			}	
			else if(num == 23) // "Яркость дисплея:" 
			{
				SendReqSaveParam(200, val); // Яркость дисплея
				GlobalParam.param[num].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				PoolBL_BR_disp();
			}
		}
		
		@Override
		//  "метод обратного вызова" для вызова  нового окна 	
		public void callingBackGoto(int num) 	
		{
			// Throws NullPointerException if SetInterfaceCB was never called.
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
    	btnParStrVolBass.TimerCancel();
    	btnParStrLoadBass.TimerCancel();
    	btnParStrGoFiltDoliv.TimerCancel();
    	btnParStrGoDosingInfo.TimerCancel();
    	btnParStrBL_BR.TimerCancel();
    }
    
    //---------- Прорисовка элемента "Объем бассейна:" ------//
	private void PoolValBass_disp() 
    {
    	if(GlobalParam.param[22].GetState() == CodeState.STATE_YES)
    	{
    		btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
    		btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE); 
    		btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE); 
    		btnParStrVolBass.getIVParamVal_wait().clearAnimation();
		 }	
    	else if(GlobalParam.param[22].GetState() == CodeState.STATE_RCV)
    	{	
 	   		btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);	
 	   		btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
 	   		btnParStrVolBass.getTVParamVal().setVisibility(View.GONE); 
 	   		btnParStrVolBass.getIVParamVal_wait().setVisibility(View.VISIBLE); 
    	}	
    	else
		{
			btnParStrVolBass.getTVParamVal().setText("--.-"); 
			btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE); 
 	   		btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE); 
 	   		btnParStrVolBass.getIVParamVal_wait().clearAnimation();
		}
    } 
    
    //---------- Прорисовка элемента "Нагрузка:" ------//
	private void PoolLoad_disp() 
    {
    	if(GlobalParam.param[21].GetState() == CodeState.STATE_YES)
    	{
    		int load = GlobalParam.param[21].GetVal();
    		if(load >= 0 && load < GlobalParam.LoadPool.length)
    			btnParStrLoadBass.getTVParamVal().setText(GlobalParam.LoadPool[load]);
    		else
    			btnParStrLoadBass.getTVParamVal().setText("--.-");
    		btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE); 
    		btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE); 
    		btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
		 }
    	else if(GlobalParam.param[21].GetState() == CodeState.STATE_RCV)
    	{	
 	   		// The animation object of the volume button is reused here, so one Animation instance
 	   		// may be running on several wait icons.
 	   		btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);	
 	   		btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
 	   		btnParStrLoadBass.getTVParamVal().setVisibility(View.GONE); 
 	   		btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.VISIBLE); 
    	}	
    	else
 		{
    		btnParStrLoadBass.getTVParamVal().setText("--.-"); 
    		btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE); 
    		btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE); 
    		btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
 		}
    } 
    
    
	//---------- Прорисовка элемента "Яркость дисплея:" ------//
	private void PoolBL_BR_disp() 
    {
    	if(GlobalParam.param[23].GetState() == CodeState.STATE_YES)
    	{
    		btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
    		btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE); 
    		btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE); 
    		btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
		 }
    	else if(GlobalParam.param[23].GetState() == CodeState.STATE_RCV)
    	{	
 	   		btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);	
 	   		btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
 	   		btnParStrBL_BR.getTVParamVal().setVisibility(View.GONE); 
 	   		btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.VISIBLE); 
    	}	
    	else
 		{
    		btnParStrBL_BR.getTVParamVal().setText("-"); 
    		btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE); 
    		btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE); 
    		btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
 		}
    } 
    
    
    //прорисовка параметров в окне
    private void RefreshStateParam()
    {
    	if(btnParStrVolBass != null)
    		PoolValBass_disp();
    	if(btnParStrLoadBass != null)
    		PoolLoad_disp();
    	if(btnParStrBL_BR != null)
    		PoolBL_BR_disp();
    }
    
    //разобрать ответ с УСО
    private void ParsingAnswerServer(String data, int len_wait)
    {
 		byte[] rx_mess;
        byte CRCHi;
        byte CRCLow;
        int crc, len;
        
        // Strings shorter than 8 characters are dropped before conversion so the CRC indexing
        // below has bytes to work on.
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
		      
			// Объем бассейна
			GlobalParam.param[22].SetVal(     MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));	//Объем бассейна
			GlobalParam.param[22].SetValMin(  MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
			GlobalParam.param[22].SetValMax(  MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
			
			// Загрузка бассейна
			GlobalParam.param[21].SetVal(    MyConvert.ConvByteToInt( (byte)0, rx_mess[22]));	//Нагрузка бассейна

			// яркость дисплея
			GlobalParam.param[23].SetVal(     MyConvert.ConvByteToInt( (byte)0, rx_mess[23]));	//яркость дисплея
			GlobalParam.param[23].SetValMin(  MyConvert.ConvByteToInt( (byte)0, rx_mess[24]));
			GlobalParam.param[23].SetValMax(  MyConvert.ConvByteToInt( (byte)0, rx_mess[25]));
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
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,  2); // запрос на чтение всех данных
       
        if(mTCPClientService != null)
		{			
        	if(mTCPClientService.isConnected())
        	{
        		// Read-all uses 3 attempts and expects a reply of LEN_WAIT_READ bytes.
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
    			// Saves use 5 attempts and expect an 8-byte reply.
    			int retry=5; // число попыток отправить данные на сервер в случае их неудачи (ошибки)
	    		mTCPClientService.ResendsetDataToQueue(mess, retry, 20, 5, 8);
	    		}

	    	// Set even when not connected, so the next accepted reply skips the full status
	    	// refresh.
	    	mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume()
    {
		if(mTCPClientService != null)
			mTCPClientService.ResendResume();
    	// All params are marked as being received so the rows show the wait state until fresh data
    	// arrives.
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
        	// Runs every 100 ms: the list is visible only while the station link is up and the
        	// window is enabled; with no service set the visibility is left as it is.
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
    	// Resets the state of every shared param, not just the ones of this window.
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
