/*
 * Shows a station's status line and a three-entry menu (work, settings, service), refreshed by the
 * same timer, poll and parse cycle used by the other station windows. Each accepted 27-byte status
 * reply updates the clock text, the status line and the two expected passwords. The settings and
 * service rows take up to 4 digits, and callingBackString compares the entry against the stored
 * password before asking callBackInterf to switch to window 2 or 3. setTCPClientService and
 * SetInterfaceCB must be called before any exchange or navigation.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorESC extends RelativeLayout{

//---------------- Static ------------------------------------------------------------------------
	public final String TAG = WinJuniorESC.class.getSimpleName(); 
	
	/**
	 * Byte length of the status reply: fields are read up to index 24, and the CRC takes bytes 25
	 * and 26, for 27 in all.
	 */
	private static final int LEN_WAIT_READ=27;
	private static final int NEG_OFFSET=-5;
	private static final int NEG_LIMIT=-8;
	
	//---------------- private  ----------------------------------------------------------------------
	private Context mContext;
	private TCPClientService mTCPClientService;
	private Handler handler_tim;
	private Timer timer;
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStr_Work;
	private BtnParamString btnParStr_Setting;
	private BtnParamString btnParStr_Service;
	/**
	 * Static, so every WinJuniorESC instance shares the last mode read.
	 */
	private static int disinf_mode = 0;
	/**
	 * Overwritten by each accepted status reply and read only by callingBackString.
	 */
	private String pass_adj = "";
	private String pass_service = "";
	private StatusString mStatusString;
	
	//---------------- public ------------------------------------------------------------------------
	public boolean flIsEnabled;
	
	public interface InterfaceWin{
	    public void cb_SetWin(int n);
	}
    
	InterfaceWin callBackInterf;
	
	public WinJuniorESC(Context context) {
		super(context);
		mContext = context;
		
		initComponent();
	}
	
	private void initComponent() 	
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		// The status line is placed in the layout's LL_Status container, apart from the row list.
		mStatusString = new StatusString( mContext, 8 );
		
		LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
		LL_Status.addView(mStatusString);
		
		// Settings and service rows accept digits only, with a number keyboard and at most 4
		// characters; their ids 125 and 126 are the values callingBackString tests.
		btnParStr_Work= new BtnParamString( mContext, 0, "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT );
		btnParStr_Setting= new BtnParamString( mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[] {new InputFilter.LengthFilter(4)} );
		btnParStr_Service= new BtnParamString( mContext, 126, "СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, new InputFilter[] {new InputFilter.LengthFilter(4)} );
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);	
        LL_Win_List.addView(btnParStr_Work);
        LL_Win_List.addView(btnParStr_Setting);
        LL_Win_List.addView(btnParStr_Service);
        // Kept hidden until TimerTick sees both a station link and flIsEnabled.
        LL_Win_List.setVisibility(View.GONE);
        
		// The Handler binds to the constructing thread's Looper, so ticks from the Timer thread
		// reach TimerTick on that thread.
		handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) 
            {	
            	TimerTick();
            }
        };
        
		timer=new Timer();
		// The first tick fires at once, then every 100 ms until m_onDestroy.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();

		ParamStringCB= new BtnParamStringCallback();

	}
	
	BtnParamStringCallback ParamStringCB;
	
	/**
	 * Called from m_onStop to stop the timers of all three rows.
	 */
	private void btnFinish(){
		btnParStr_Work.TimerCancel();
        btnParStr_Setting.TimerCancel();
        btnParStr_Service.TimerCancel();
    }
	
	// --------------------------------------------------------------------------------------------
	// Общая функция для обновления состояния кнопок согласно ожидаемого ответа параметров
	// --------------------------------------------------------------------------------------------
	private void RefreshStateParam( ) {
	}
	
	// --------------------------------------------------------------------------------------------
	// Колбэк для клика на кнопках со строками (переход на другую форму)
	// --------------------------------------------------------------------------------------------
	public void setCB_from_Activity()
	{
		// Passes this window's callback through the static BtnParamString.BtnParamStringCBInit
		// when the activity asks for it.
		BtnParamString.BtnParamStringCBInit( ParamStringCB );

	}	
	
	// --------------------------------------------------------------------------------------------
	// Проверяем ответ от сервера
	// --------------------------------------------------------------------------------------------
	private void ParsingAnswerServer( String mess, int len_wait ) {
		// Short strings are dropped so the CRC indexes stay valid.
		if ( mess.length() < 8 )  return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		
		int mess_len = rx_mess.length;
		
		// Считаем CRC
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		// CRC hi
		byte hi = (byte) ((crc >> 8) & 0xFF);
		if ( hi != rx_mess[mess_len-1] ) return;
		// CRC lo
		byte lo = (byte) (crc & 0xFF);
		// For a 27-byte reply the CRC covers bytes 0 to 24, with the low byte at 25 and the high
		// byte at 26.
		if ( lo != rx_mess[mess_len-2] ) return;

		// Сравниваем длину принятого пакета и ожидаемую, - если не равно - не обрабатываем
		if( len_wait != rx_mess.length ) return; 
		
		// Дошли сюда значит станция есть на связи
		if( mTCPClientService!= null ) mTCPClientService.SetClientIsConnectedToStation();
		
		// Only the status reply is decoded; an 8-byte save acknowledgement goes straight on to
		// confirmation.
		if( LEN_WAIT_READ == rx_mess.length ){
			byte status1 = rx_mess[10];
			byte status2 = rx_mess[11];
			byte status3 = rx_mess[12];
			byte status4 = rx_mess[13];
			byte status5 = rx_mess[14];
			byte status6 = rx_mess[15];
			
			// Fixed at 0 here; it is passed on in the seventh status slot.
			byte status7 = 0;
			
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(( MyConvert.ConvByteToStr(rx_mess[5])
					+":"+MyConvert.ConvByteToStr(rx_mess[4])
					+":"+MyConvert.ConvByteToStr(rx_mess[3]) )); // Часы:минуты:секунды
			
			// Bytes 16 to 19 form the settings password and bytes 20 to 23 the service password,
			// both built by ConvInPassword.
			pass_adj = MyConvert.ConvInPassword( rx_mess[16], rx_mess[17], rx_mess[18], rx_mess[19] );
			
			pass_service = MyConvert.ConvInPassword( rx_mess[20], rx_mess[21], rx_mess[22], rx_mess[23] );
			
			// A Java byte is signed, so widening it to int turns byte values 128 to 255 into
			// negative numbers.
			disinf_mode = rx_mess[24];
			
			// The status bytes and mode are sent to the status line through the static
			// StatusStringJunior.
			StatusString.StatusStringJunior( mStatusString, status1, status2, status3, status4, status5, status6, status7, disinf_mode);
		}

		// Confirms to the service after every reply that passed the checks.
		mTCPClientService.setConfirm();
		
		// Если не нужно задержать обновление состояния параметров
		if( !mTCPClientService.isFlDelayRefreshStatus()){
			// Without a pending save, all parameters become STATE_YES; after a save, the first
			// accepted reply only clears the delay flag.
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	// --------------------------------------------------------------------------------------------
	// Отправляем запрос статуса и устанавливаем состояние параметрам
	// --------------------------------------------------------------------------------------------
	private void SendReqAllParam() {
		String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
		if( mTCPClientService == null || !mTCPClientService.isConnected() ) return;
		// Waits for a LEN_WAIT_READ-byte reply, the same length ParsingAnswerServer decodes.
		mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	} 	
	
	// --------------------------------------------------------------------------------------------
	// Функция отсылки данных на сохранение в станцию и установки задержки опроса
	// --------------------------------------------------------------------------------------------
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if( mTCPClientService != null ){
			// A save is sent only while connected, but the delay flag below is set either way.
			if( mTCPClientService.isConnected() ) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	} 		
	
	// --------------------------------------------------------------------------------------------
	// Вызывается из активити при старте объекта
	// --------------------------------------------------------------------------------------------	
	public void m_onResume() 
	{
	    // Включаем автоматическую отправку запросов к клиенту
		if( mTCPClientService != null ) mTCPClientService.ResendResume();
		
		// Устанавливаем состояние принятых параметров
		GlobalParam.SetParamStateAllRCV();
		
		RefreshStateParam();
		
		// Clears the status line's state when the window resumes.
		if( mStatusString != null ) mStatusString.resetState();
		
	}
	// --------------------------------------------------------------------------------------------
	// Вызывается из активити при паузе
	// --------------------------------------------------------------------------------------------	
	public void m_onPause() 
	{
		// Выключаем автоматическую отправку запросов к клиенту
		if( mTCPClientService != null ) mTCPClientService.ResendPause();
	}
	
	// --------------------------------------------------------------------------------------------
	// Вызывается из активити при закрытии полностью
	// --------------------------------------------------------------------------------------------		
	public void m_onStop() 
	{
		btnFinish();
 	}
	
	// --------------------------------------------------------------------------------------------
	// Вызывается из активити при разрушении
	// --------------------------------------------------------------------------------------------	
	public void m_onDestroy() 
	{
		// Stops the polling timer so no further ticks are posted.
		timer.cancel();
	}
	
	// --------------------------------------------------------------------------------------------
	// Функция обработчика таймера c интервалом 100 мс
	// --------------------------------------------------------------------------------------------
	private void TimerTick() 
	{
		// With no service set, the list keeps its current visibility.
		if( mTCPClientService != null) {
			if( mTCPClientService.GetClientIsConnectedToStation()
					&& flIsEnabled == true  ) {
				LL_Win_List.setVisibility(View.VISIBLE);
			} else {
				LL_Win_List.setVisibility(View.GONE);
			}			
		}
		
	} // TimerTick()
	
	// --------------------------------------------------------------------------------------------
	// Вызывается из Activity для передачи информации
	// --------------------------------------------------------------------------------------------	
	public void m_SendToParse( String data, int len_wait ) 
	{
		ParsingAnswerServer( data, len_wait );
	}
	
	// --------------------------------------------------------------------------------------------
	// Вызывается из Activity при завершении
	// --------------------------------------------------------------------------------------------	
	public void m_Finish()
	{
		// Переводим состояние параметров в положение неизвестного ответа
		GlobalParam.SetParamStateAllNo();
	}
	
	// --------------------------------------------------------------------------------------------
	// Вызывается при установлении соединения с клиентом
	// --------------------------------------------------------------------------------------------	
	public void m_IsConn()
	{
	} 
	
	// --------------------------------------------------------------------------------------------
	//  Вызывается из Activity для отсылки основного фрейма
	// --------------------------------------------------------------------------------------------	
	public void m_SendMainFrame( )
	{
		// Sends the status read when a connected service is present.
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl)
	{
		flIsEnabled = fl;
	}
	
	// --------------------------------------------------------------------------------------------
	// Принимаем указатель на сервис для обмена данными по протоколу клиент/сервер
	// --------------------------------------------------------------------------------------------	
	public void setTCPClientService( TCPClientService tTCPClientService )
	{
		mTCPClientService = tTCPClientService;
	}
	
	class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread and only posts to handler_tim.
			handler_tim.sendEmptyMessage(0);
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// Принимаем указатель на интерфейс для обратного вызова
	// --------------------------------------------------------------------------------------------	
	public void SetInterfaceCB( InterfaceWin iCB )
	{
	       callBackInterf=iCB;
	}
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
	
		public void callingBackGoto( int id){
				// Forwards a row's navigation id unchanged; callBackInterf must already be set.
				callBackInterf.cb_SetWin(id);
		
		}
		
		/**
		 * Value edits are ignored by this window.
		 */
		public void callingBack(int num, int val){
						
		}
			
		public void callingBackCommand( int num, int command )
		{
		}
		public void callingBackString( int num, String text )
		{ //переход на другую страницу после проверки пароля
			// Row 125 checks the entry against pass_adj and opens window 2, and row 126 checks it
			// against pass_service and opens window 3. A wrong entry only shows a short toast, and
			// any other num does nothing.
			if( num==125){
				if(  text.equals( pass_adj ) ) {
					callBackInterf.cb_SetWin(2);
				}
				else {
					Toast.makeText(mContext,"неверный пароль!!!",Toast.LENGTH_SHORT).show();
				}
			} else
				if( num==126){
					if(  text.equals( pass_service ) ) {
						callBackInterf.cb_SetWin(3);
					}
					else {
						Toast.makeText(mContext,"неверный пароль!!!",Toast.LENGTH_SHORT).show();
					}
				}				
			
		}
	}
	
}
