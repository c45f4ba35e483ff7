/*
 * Shows a station's dosing-mode settings as a list of BtnParamString rows and keeps them in sync
 * with the station through a TCPClientService. A 100 ms Timer posts to a Handler, so TimerTick
 * runs on the handler's thread and shows the list only while the service reports a station link
 * and flIsEnabled is set. The activity polls by calling m_SendMainFrame, which queues a status
 * read, and hands replies back through m_SendToParse. ParsingAnswerServer checks each reply's CRC
 * and length, copies its values into shared GlobalParam.param slots and redraws the rows. Row
 * edits come in through BtnParamStringCallback, which queues a save and shows the row as waiting
 * until a later accepted reply.
 */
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

public class WinJuniorDosingMode extends RelativeLayout{

//---------------- Static ------------------------------------------------------------------------
	public final String TAG = WinJuniorDosingMode.class.getSimpleName(); 
	
	/**
	 * Byte length of the status reply, used both as the length the read request waits for and to
	 * pick the decoding branch in ParsingAnswerServer; the highest field index read is 20, and two
	 * CRC bytes at 21 and 22 make 23.
	 */
	private static final int LEN_WAIT_READ=23;
	private static final int NEG_OFFSET=-5;
	private static final int NEG_LIMIT=-8;
	
	//---------------- private  ----------------------------------------------------------------------
	private Context mContext;
	/**
	 * Stays null until setTCPClientService; the methods that test it for null skip all network
	 * work until then.
	 */
	private TCPClientService mTCPClientService;
	/**
	 * Timer tasks run on their own thread, so they only post message 0 here and the view work
	 * happens in the Handler's handleMessage.
	 */
	private Handler handler_tim;
	private Timer timer;
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrDosingMode_pH;
	private BtnParamString btnParStrDosingMode_Rx;
	private BtnParamString btnParStrModeAdapt;
	private BtnParamString btnParStrDetAlSens_pH;
	private BtnParamString btnParStrDetAlSens_Rx;
	
	//---------------- public ------------------------------------------------------------------------
	public boolean flIsEnabled;
	
	/**
	 * Receives the number of the window the activity should switch to.
	 */
	public interface InterfaceWin{
	    public void cb_SetWin(int n);
	}
    
	/**
	 * Set by SetInterfaceCB and dereferenced without a check in callingBackGoto, so it must be set
	 * before a row can navigate.
	 */
	InterfaceWin callBackInterf;
	
	public WinJuniorDosingMode(Context context) {
		super(context);
		mContext = context;
		
		initComponent();
	}
	
	private void initComponent() 	
	{
		// Inflating win_list into this view lets the later findViewById calls for LL_Win_List and
		// TV_Time resolve inside this panel.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
		flIsEnabled = false;
		
		// Rows with ids 72, 74 and 158 pick from the DosMode or OnOffStr string lists; callingBack
		// compares its num against these same ids to choose what to save.
		btnParStrDosingMode_pH= new BtnParamString( mContext, 72, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode );
		btnParStrDosingMode_Rx= new BtnParamString( mContext, 74, "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode );
		btnParStrModeAdapt= new BtnParamString( mContext, 158, "Адаптация:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr );
		btnParStrDetAlSens_pH = new BtnParamString( mContext, GlobalParam.MENU_DET_AL_SENS_PH, "ОПР. НЕИСПР. ДАТЧ. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY );
		btnParStrDetAlSens_Rx = new BtnParamString( mContext, GlobalParam.MENU_DET_AL_SENS_RX, "ОПР. НЕИСПР. ДАТЧ. RX", BtnParamString.BTN_PARAM_EDIT_EMPTY );
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrDosingMode_pH);
        LL_Win_List.addView(btnParStrDosingMode_Rx);
        LL_Win_List.addView(btnParStrModeAdapt);
        LL_Win_List.addView(btnParStrDetAlSens_pH);
        LL_Win_List.addView(btnParStrDetAlSens_Rx);
        // Kept hidden until TimerTick sees both a station link and flIsEnabled.
        LL_Win_List.setVisibility(View.GONE);
        
      //--------------------------------------------------------------      
        GlobalParam.param[72].SetValMin(0);
        // Slot 73 gets the same bounds as 72 and 74 even though no row shows it;
        // ParsingAnswerServer still fills it from reply byte 18.
        GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[73].SetValMin(0);
        GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[74].SetValMin(0);
        GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);
        
        
		// A Handler built with no arguments binds to the constructing thread's Looper, so this
		// constructor has to run on a thread that has one, normally the UI thread; every message,
		// whatever its code, triggers TimerTick.
		handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) 
            {	
            	TimerTick();
            }
		};
		timer=new Timer();
		// The first tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// Draws the rows from whatever state GlobalParam holds now, before any reply has arrived.
		RefreshStateParam();
		
		// Built once here; setCB_from_Activity later passes this same instance to BtnParamString.
		ParamStringCB= new BtnParamStringCallback();
		
	}
	BtnParamStringCallback ParamStringCB;	
	/**
	 * The activity calls this, not the constructor, to pass this window's callback through the
	 * static BtnParamString.BtnParamStringCBInit.
	 */
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit( ParamStringCB );
	}
	
	/**
	 * Called from m_onStop to stop the timers of the rows it lists.
	 */
	private void btnFinish(){
		btnParStrDosingMode_pH.TimerCancel();
		btnParStrDosingMode_Rx.TimerCancel();
		btnParStrModeAdapt.TimerCancel();
		btnParStrDetAlSens_pH.TimerCancel();
    }
	
	/**
	 * Draws the row from param 72's state: STATE_YES shows DosMode[value] and stops the spinner,
	 * STATE_RCV hides the text and loops the wait animation, and any other state shows "---". For
	 * example, STATE_YES with value 1 shows DosMode[1], so the stored value must stay inside
	 * DosMode's bounds.
	 */
	private void DosingMode_pH_disp( ) {
		if( GlobalParam.param[72].GetState() == CodeState.STATE_YES ){
			btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
			btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
		} else
			if( GlobalParam.param[72].GetState() == CodeState.STATE_RCV ){
				btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
				btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
				btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
				btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
			}else {
				btnParStrDosingMode_pH.getTVParamVal().setText("---");	
				btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
			}	  
     }
	
	/**
	 * The same three-way drawing as the pH row, driven by param 74 and DosMode.
	 */
	private void DosingMode_Rx_disp( ) {
		if( GlobalParam.param[74].GetState() == CodeState.STATE_YES ){
			btnParStrDosingMode_Rx.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[74].GetVal()]);
			btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
		} else
			if( GlobalParam.param[74].GetState() == CodeState.STATE_RCV ){
				btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
				btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
			}else {
				btnParStrDosingMode_Rx.getTVParamVal().setText("---");	
				btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
			}	
    }
	
	
	/**
	 * The same three-way drawing, driven by param 158, with the text taken from OnOffStr.
	 */
	private void ModeAdapt_disp( ) {
		if( GlobalParam.param[158].GetState() == CodeState.STATE_YES ){
			btnParStrModeAdapt.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[158].GetVal()]);
			btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
		} else
			if( GlobalParam.param[158].GetState() == CodeState.STATE_RCV ){
				btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
				btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
				btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
				btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
			}else {
				btnParStrModeAdapt.getTVParamVal().setText("---");	
				btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
			}	  
    }
	
	// --------------------------------------------------------------------------------------------
	// Общая функция для обновления состояния кнопок согласно ожидаемого ответа параметров
	// --------------------------------------------------------------------------------------------
	private void RefreshStateParam( ) {
		// Redraws only the three value rows; the two sensor-detection rows have no value to show.
		if( btnParStrDosingMode_pH != null)
		DosingMode_pH_disp();
		if( btnParStrDosingMode_Rx != null)
		DosingMode_Rx_disp();
		if( btnParStrModeAdapt != null)
		ModeAdapt_disp();
	}
	
	// --------------------------------------------------------------------------------------------
	// Проверяем ответ от сервера
	// --------------------------------------------------------------------------------------------
	private void ParsingAnswerServer( String mess, int len_wait ) {
		// Strings under 8 characters are dropped before conversion, which keeps the CRC indexes
		// below from going negative.
		if ( mess.length() < 8 )  return;
		// All later lengths and indexes are counted in bytes of the converted array, not
		// characters of mess.
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		
		int mess_len = rx_mess.length;
		
		// Считаем CRC
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		// CRC hi
		byte hi = (byte) ((crc >> 8) & 0xFF);
		// The CRC covers every byte except the last two; the low byte sits second to last and the
		// high byte last. For a 23-byte reply the CRC runs over bytes 0 to 20, the low byte is at
		// 21 and the high byte at 22.
		if ( hi != rx_mess[mess_len-1] ) return;
		// CRC lo
		byte lo = (byte) (crc & 0xFF);
		if ( lo != rx_mess[mess_len-2] ) return;

		// Сравниваем длину принятого пакета и ожидаемую, - если не равно - не обрабатываем
		if( len_wait != rx_mess.length ) return; 
		
		// Дошли сюда значит станция есть на связи
		if( mTCPClientService!= null ) mTCPClientService.SetClientIsConnectedToStation();
		
		// Only the status reply is decoded; an 8-byte save acknowledgement passes the checks above
		// and goes straight on to confirmation.
		if( LEN_WAIT_READ == rx_mess.length ){
			byte status1 = rx_mess[10];
			byte status2 = rx_mess[11];
			byte status3 = rx_mess[12];
			byte status4 = rx_mess[13];
			byte status5 = rx_mess[14];
			byte status6 = rx_mess[15];
			
			// Bytes 5, 4 and 3 are each turned into text and shown joined by colons.
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(( MyConvert.ConvByteToStr(rx_mess[5])
					+":"+MyConvert.ConvByteToStr(rx_mess[4])
					+":"+MyConvert.ConvByteToStr(rx_mess[3]) )); // Часы:минуты:секунды
			// Each field is a single byte, given to ConvByteToInt with a zero high byte and stored
			// in slots 72, 73, 74 and 158 in that order.
			GlobalParam.param[72].SetVal( MyConvert.ConvByteToInt( (byte)0, rx_mess[17] ) );
			GlobalParam.param[73].SetVal( MyConvert.ConvByteToInt( (byte)0, rx_mess[18] ) );
			GlobalParam.param[74].SetVal( MyConvert.ConvByteToInt( (byte)0, rx_mess[19] ) );
			GlobalParam.param[158].SetVal( MyConvert.ConvByteToInt( (byte)0, rx_mess[20] ) );
		}

		// Confirms to the service after every reply that passed the checks, whether it was a read
		// or a save acknowledgement.
		mTCPClientService.setConfirm();
		
		// Если не нужно задержать обновление состояния параметров
		if( !mTCPClientService.isFlDelayRefreshStatus()){
			// Without a pending save, every parameter is marked STATE_YES and redrawn. After a
			// save, SendReqSaveParam has set the delay flag, so the first accepted reply only
			// clears it and the edited row keeps its wait animation until the next one.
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
		// The read request is built before the connection check, and nothing is sent while the
		// service is missing or disconnected.
		String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);
		if( mTCPClientService == null || !mTCPClientService.isConnected() ) return;
		// LEN_WAIT_READ is passed as the reply length to wait for, matching the length check in
		// ParsingAnswerServer.
		mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	} 	
	
	// --------------------------------------------------------------------------------------------
	// Функция отсылки данных на сохранение в станцию и установки задержки опроса
	// --------------------------------------------------------------------------------------------
	private void SendReqSaveParam(int addr_elem, int data) {
		// Builds a write of data to station address addr_elem.
		String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if( mTCPClientService != null ){
			// A save is sent only while connected and waits for an 8-byte reply.
			if( mTCPClientService.isConnected() ) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			// The delay flag is set even when nothing was sent, so the next accepted reply skips
			// one refresh.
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
		
		// After SetParamStateAllRCV every row shows its wait animation until the first accepted
		// reply.
		RefreshStateParam();
		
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
		// Row timers are stopped here, while the polling timer runs until m_onDestroy.
		btnFinish();
 	}
	
	// --------------------------------------------------------------------------------------------
	// Вызывается из активити при разрушении
	// --------------------------------------------------------------------------------------------	
	public void m_onDestroy() 
	{
		// The timer is cancelled first, then any tick messages already queued are dropped, so no
		// TimerTick runs from a pending message.
		timer.cancel();
		handler_tim.removeMessages(0);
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
		// Sends the status read; if no service is set or it is disconnected, nothing is sent.
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl)
	{
		// Read by TimerTick, so a change shows or hides the list within about 100 ms.
		flIsEnabled = fl;
	}
	
	// --------------------------------------------------------------------------------------------
	// Принимаем указатель на сервис для обмена данными по протоколу клиент/сервер
	// --------------------------------------------------------------------------------------------	
	public void setTCPClientService( TCPClientService tTCPClientService )
	{
		mTCPClientService = tTCPClientService;
	}
	
	/**
	 * Runs on the Timer thread and only posts to handler_tim, leaving all view access to the
	 * Handler.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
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
			// Forwards a row's navigation id unchanged to the activity callback.
			callBackInterf.cb_SetWin(id);
		
		}
		
		public void callingBack(int num, int val){ // сохранение выбранного значения
			// Maps each row id to a station address: 72 to 3426, 74 to 3423 and 158 to 3429; any
			// other num is ignored. Each save marks its parameter STATE_RCV, so the row shows the
			// wait animation until a later reply is accepted.
			if( num==72){
				SendReqSaveParam(3426, val ); // Отсылаем на сервер данные на сохранение
				GlobalParam.param[72].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosingMode_pH_disp();
			}	
					else
						if( num==74){
							SendReqSaveParam(3423, val ); // Отсылаем на сервер данные на сохранение
							GlobalParam.param[74].SetState(CodeState.STATE_RCV);
							RefreshStateParam();
							DosingMode_Rx_disp();
						}			
								else
									if( num==158){
										SendReqSaveParam(3429, val ); // Отсылаем на сервер данные на сохранение
										GlobalParam.param[158].SetState(CodeState.STATE_RCV);
										RefreshStateParam();
										ModeAdapt_disp();
									}			
		}
			
		/**
		 * Command and text events are ignored by this window.
		 */
		public void callingBackCommand( int num, int command )
		{
		}
		public void callingBackString( int num, String text )
		{
		}
	}
}
