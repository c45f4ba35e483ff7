/*
 * Runs a settings screen for a remote device: a hidden list of menu buttons, a clock line, and
 * picker rows for disinfection mode and language. Replies come in through m_SendToParse, which
 * checks the CRC and length, copies the time, date and mode bytes into shared GlobalParam slots
 * and redraws the rows. User edits go out through BtnParamStringCallback, which builds write
 * requests and queues them on the TCP client. A 100 ms Timer posts to a Handler whose tick shows
 * the list only while the client reports a station connection and the tab is enabled. After
 * construction the owner must call setTCPClientService, SetInterfaceCB and setCB_from_Activity,
 * then pass its lifecycle events to the m_ methods.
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

public class WinJuniorProService extends RelativeLayout {

	public final String TAG = "WinJuniorProService";
	private static final int k=-5, m=-8;
	private TCPClientService mTCPClientService;
	
	private BtnParamString			btnParStrGoCalibr; 
	private BtnParamString			btnParStrGoBandSend; 
	private BtnParamString			btnParStrGoVolumeDosing; 
	private BtnParamString			btnParStrGoDosingMode; 
	private BtnParamString			btnParStrGoAssignPump; 
	private BtnParamString			btnParStrDisinfMode;
	private BtnParamString			btnParStrGoForseMode;
	private BtnParamString			btnParStrGoDosPumpType; 
	private BtnParamString			btnParStrDateTime;
	private BtnParamString			btnParStrGoPassAdj; 
	private BtnParamString			btnParStrGoPassService; 
	private BtnParamString			btnParStrGoAlarmLog;
	private BtnParamString			btnParStrLanguage;
	private BtnParamString			btnParStrGoSetPerifery;
	private BtnParamString			btnParStrGoRemoteControl;
	
	//----------------------------
	private static final int LEN_WAIT_READ=20;
	/**
	 * Holds the eight buttons added in initComponent; it stays GONE until TimerTick sees both a
	 * station connection and flIsEnabled.
	 */
	private LinearLayout			LL_Win_List; 	
	private Context mContext;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this view. TimerTick therefore runs on that thread, not on the Timer thread, and
	 * may touch views.
	 */
	private Handler handler_tim;
    private Timer timer;  
    
	/**
	 * Written by setEnable and read on every timer tick; false hides the list even while
	 * connected.
	 */
	public boolean flIsEnabled;
	
	public WinJuniorProService(Context context){
		super(context);
		mContext = context;
		initComponent();
	}
	//=============================================================================================
	private void initComponent() {
		// The layout must be inflated into this view before findViewById can find LL_Win_List
		// below.
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.win_list, this);
		//-------------------------------------------------------
	    flIsEnabled = false;
		//-------------------------------------------------------
		//действия с кнопками
		btnParStrGoCalibr		= new BtnParamString(mContext, 4		, "КАЛИБРОВКА ЗОНДОВ"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);
		// The numeric argument is the id that callingBack tests (24, 39, 40) and the GlobalParam
		// slot read for it.
		btnParStrGoBandSend		= new BtnParamString(mContext, 5		, "ДИАПАЗОНЫ УСТАВОК"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoVolumeDosing	= new BtnParamString(mContext, 6	, "ОБЪЕМЫ ДОЗИРОВОК"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosingMode	= new BtnParamString(mContext, 7	, "РЕЖИМЫ ДОЗИРОВАНИЯ"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAssignPump	= new BtnParamString(mContext, 8	, "НАЗНАЧЕНИЕ ДОЗ.НАС."			, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		btnParStrDisinfMode 	= new BtnParamString(mContext, 24		, "Дезинфекция:"					, BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL	, DisinfModeJuniorPro);
		btnParStrGoForseMode	= new BtnParamString(mContext, 9		, "ПРИНУДИТЕЛЬНЫЕ ВКЛ."				, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		btnParStrGoDosPumpType	= new BtnParamString(mContext, 32	, "ТИП ДОЗ. НАСОСОВ"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		// The empty label is replaced after each full read reply by the formatted time and date
		// built in ParsingAnswerServer.
		btnParStrDateTime		= new BtnParamString(mContext, 40		, ""								, BtnParamString.BTN_PARAM_EDIT_DATE_TIME);		
		btnParStrGoPassAdj		= new BtnParamString(mContext, 13		, "ПАРОЛЬ НАСТРОЙКИ"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		btnParStrGoPassService	= new BtnParamString(mContext, 14	, "ПАРОЛЬ СЕРВИС"					, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		btnParStrGoAlarmLog		= new BtnParamString(mContext, 12		, "СПИСОК СОБЫТИЙ"					, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		btnParStrLanguage		= new BtnParamString(mContext, 39		, "Language:"						, BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL	, GlobalParam.Language);		
		btnParStrGoSetPerifery	= new BtnParamString(mContext, 29	, "НАСТРОЙКА ПЕРИФЕРИИ"				, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		btnParStrGoRemoteControl= new BtnParamString(mContext, 26	, "УДАЛЕННОЕ УПРАВЛЕНИЕ"			, BtnParamString.BTN_PARAM_EDIT_EMPTY);		
		//Компоновка
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);		
		// Eight of the fifteen buttons are placed in the list; btnFinish still cancels the timers
		// of all fifteen.
		LL_Win_List.addView(btnParStrGoCalibr);
		LL_Win_List.addView(btnParStrGoBandSend);
		LL_Win_List.addView(btnParStrGoVolumeDosing);
		LL_Win_List.addView(btnParStrGoDosingMode);
		LL_Win_List.addView(btnParStrGoForseMode);		
		LL_Win_List.addView(btnParStrDateTime);
		LL_Win_List.addView(btnParStrGoAlarmLog);
		LL_Win_List.addView(btnParStrGoRemoteControl);
		LL_Win_List.setVisibility(View.GONE);
		
		// The upper bound follows the array length, so adding a mode name to DisinfModeJuniorPro
		// raises the maximum with it.
		GlobalParam.param[24].SetValMin(2);		
		GlobalParam.param[24].SetValMax(DisinfModeJuniorPro.length);
		
		GlobalParam.param[39].SetValMin(0);		
		GlobalParam.param[39].SetValMax(GlobalParam.Language.length);
		// ТАЙМЕР
		handler_tim = new Handler(){
			//Создание сообщения - что делать по его приему
			@Override
			public void handleMessage(Message msg){
				TimerTick();
			}
		};	
		timer =new Timer();
		// Delay 0 and period 100 ms: the first tick is posted at once, then ten per second until
		// m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		//состояние параметров
		RefreshStateParam();		
		// Assigned only after the button rows exist, so setCB_from_Activity must be called after
		// the constructor returns, or it would register null.
		ParamStringCB = new BtnParamStringCallback();
	}
	
	//колбек по нажатию кнопок	
	public void  setCB_from_Activity(){
		// BtnParamStringCBInit is called through the class name, so the callback is registered on
		// BtnParamString itself, not on one button.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	//отключить таймеры
	private void btnFinish(){
		// Called from m_onStop to stop each button's own timer; every button field must be
		// non-null here, as initComponent ensures.
		btnParStrGoCalibr.TimerCancel();
		btnParStrGoBandSend.TimerCancel();
		btnParStrGoVolumeDosing.TimerCancel();
		btnParStrGoDosingMode.TimerCancel();
		btnParStrGoAssignPump.TimerCancel();
		btnParStrDisinfMode.TimerCancel();
		btnParStrGoForseMode.TimerCancel();
		btnParStrGoDosPumpType.TimerCancel();
		btnParStrDateTime.TimerCancel();
		btnParStrGoPassAdj.TimerCancel();
		btnParStrGoPassService.TimerCancel();
		btnParStrGoAlarmLog.TimerCancel();
		btnParStrLanguage.TimerCancel();
		btnParStrGoSetPerifery.TimerCancel();
		btnParStrGoRemoteControl.TimerCancel();
	}
	//------------------------------------------
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{	    
	  	@Override
		public void callingBackGoto(int IdParam) {
			// Needs SetInterfaceCB to have been called first, since callBackInterf is used without
			// a null check.
			callBackInterf.cb_SetWin(IdParam);
		}
		
		@Override
		public void callingBackCommand(int IdParam, int codeCommand) {}
		
		@Override
		public void callingBackString(int IdParam, String StrParam) {}
		
		@Override
		public void callingBack(int IdParam, int val) {
			//РЕЖИМ ДЕЗИНФЕКЦИИ
			if (IdParam==24){
				// The slot is marked RCV before redrawing so the row shows the wait animation
				// until a later reply moves all states to YES.
				SendReqSaveParam(3260, val);
				GlobalParam.param[24].SetState(CodeState.STATE_RCV);
				RefreshStateParam();	
				DisinfMode_disp();				
			} else 
			//ЯЗЫК
			if (IdParam==39){
				SendReqSaveParam(3530, val);
				GlobalParam.param[39].SetState(CodeState.STATE_RCV);
				RefreshStateParam();	
				Language_disp();				
			} else 
			//ДАТА ВРЕМЯ			
			if (IdParam==40){
				
				//6 регистров: адрес регистра + значение
				String mess;
				// 33 bytes: a 7-byte header, six blocks of 2 address bytes plus 2 data bytes (24),
				// then 2 CRC bytes.
				byte[] buff = new byte[33];
				buff[0]	= (byte) CodeDevice.DEV_CURRENT;
				buff[1]	= (byte) 16;	//CMD_REG_WRITE_N=16(0x10)
				buff[2]	= (byte) 0; //address Hi
				buff[3]	= (byte) 0; //address Lo
				buff[4]	= (byte) 0; //number_reg Hi
				buff[5]	= (byte) 6; //number_reg Lo  
				buff[6]	= (byte) 0; //number_byte
				buff[7]	= (byte) 9; //REG01 Hi
				buff[8]	= (byte) 116; //REG01 Lo
				// Each value is split high byte first; for 300, the high byte is 300 >> 8 = 1 and
				// the low byte is 300 & 0xFF = 44.
				buff[9]	= (byte)((GlobalParam.param[40].GetVal() >> 8) & 0x00FF); //DATA01 Hi
				buff[10]= (byte)( GlobalParam.param[40].GetVal()        & 0x00FF); //DATA01 Lo
				buff[11]= (byte) 9; //REG02 Hi
				buff[12]= (byte) 106; //REG02 Lo
				buff[13]= (byte)((GlobalParam.param[41].GetVal() >> 8) & 0x00FF); //DATA02 Hi
				buff[14]= (byte)( GlobalParam.param[41].GetVal()        & 0x00FF); //DATA02 Lo
				buff[15]= (byte) 9; //REG03 Hi
				buff[16]= (byte) -100; //REG03 Lo
				buff[17]= (byte)((GlobalParam.param[42].GetVal() >> 8) & 0x00FF); //DATA03 Hi
				buff[18]= (byte)( GlobalParam.param[42].GetVal()        & 0x00FF); //DATA03 Lo
				buff[19]= (byte) 9; //REG04 Hi
				buff[20]= (byte) 126; //REG04 Lo
				buff[21]= (byte)((GlobalParam.param[43].GetVal() >> 8) & 0x00FF); //DATA04 Hi
				buff[22]= (byte)( GlobalParam.param[43].GetVal()        & 0x00FF); //DATA04 Lo
				buff[23]= (byte) 9; //REG05 Hi
				buff[24]= (byte) -120; //REG05 Lo
				buff[25]= (byte)((GlobalParam.param[44].GetVal() >> 8) & 0x00FF); //DATA05 Hi
				buff[26]= (byte)( GlobalParam.param[44].GetVal()        & 0x00FF); //DATA05 Lo
				buff[27]= (byte) 9; //REG06 Hi
				buff[28]= (byte) -110; //REG06 Lo
				buff[29]= (byte)((GlobalParam.param[45].GetVal() >> 8) & 0x00FF); //DATA06 Hi
				buff[30]= (byte)( GlobalParam.param[45].GetVal()        & 0x00FF); //DATA06 Lo
				// The CRC covers bytes 0 to 30 and is stored low byte first, the same order
				// ParsingAnswerServer expects in replies.
				int crc = MyCRC.Crc16(buff, 31);
				buff[31]= (byte)(crc&0x00FF); //CRClo
				buff[32]= (byte)((crc>>8)&0x00FF); //CRChi
				// The binary frame is sent as ASCII, wrapped between the "*DATA_MB," prefix and a
				// trailing "#".
				mess = "*DATA_MB" + ","+MyConvert.ByteToAscii(buff, buff.length)+"#";
				
				if (mTCPClientService != null) {
					if (mTCPClientService.isConnected()){
						mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
					}
					// The delayed-refresh flag is set even when the client is not connected, so
					// the next confirmed reply will skip one status refresh.
					mTCPClientService.setFlDelayRefreshStatus(true);
				}				
			}					
		}//(int IdParam, int val)						
	}//public class BtnParamStringCallback

	private void DisinfMode_disp() {
		// Draws the row from both state and value: YES shows the mode name, RCV shows the spinning
		// wait image, and any other state shows "-".
		if (GlobalParam.param[24].GetState() == CodeState.STATE_YES) {
			int disinfIdx = GlobalParam.param[24].GetVal();
			// With the six names, index 2 shows "CL", while index 6 or a negative index falls to
			// "-".
			if (disinfIdx >= 0 && disinfIdx < DisinfModeJuniorPro.length) {
				btnParStrDisinfMode.getTVParamVal().setText(DisinfModeJuniorPro[disinfIdx]);
			} else {
				btnParStrDisinfMode.getTVParamVal().setText("-");
			}
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
        } else
        	if (GlobalParam.param[24].GetState() == CodeState.STATE_RCV) {
        		// The repeat count is set before starting, so the wait image spins until a YES or
        		// other state clears the animation.
        		btnParStrDisinfMode.anim.setRepeatCount(Animation.INFINITE);
        		btnParStrDisinfMode.getIVParamVal_wait().startAnimation(btnParStrDisinfMode.anim);
        		btnParStrDisinfMode.getTVParamVal().setVisibility(View.GONE);
        		btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.VISIBLE);
        	}else{
        		// The text is set back to visible here because an earlier RCV pass may have hidden
        		// it.
        		btnParStrDisinfMode.getTVParamVal().setText("-");
        	    btnParStrDisinfMode.getTVParamVal().setVisibility(View.VISIBLE);
           		btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.GONE);
           		btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
        	}
	}
	
	private void Language_disp() {
		// Same three-state drawing as DisinfMode_disp, with GlobalParam.Language as the name table
		// and slot 39.
		if (GlobalParam.param[39].GetState() == CodeState.STATE_YES) {
			int langIdx = GlobalParam.param[39].GetVal();
			if (langIdx >= 0 && langIdx < GlobalParam.Language.length) {
				btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[langIdx]);
			} else {
				btnParStrLanguage.getTVParamVal().setText("-");
			}
			btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        } else
        	if (GlobalParam.param[39].GetState() == CodeState.STATE_RCV) {
        		btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);
        		btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
        		btnParStrLanguage.getTVParamVal().setVisibility(View.GONE);
        		btnParStrLanguage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        	}else{
        		btnParStrLanguage.getTVParamVal().setText("-");
        		btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
           		btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
           		btnParStrLanguage.getIVParamVal_wait().clearAnimation();
        	}
	}
	
    //Состояние параметров - нарисовать в виде
 	private void RefreshStateParam(){
 		// These guards cover calls made before the picker buttons exist.
 		if (null!=btnParStrDisinfMode){
 			DisinfMode_disp();
		} 	
 		if (null!=btnParStrLanguage){
			Language_disp();
		} 	
 	}	 
	//разбор ответа сервера
 	private void ParsingAnswerServer(String mess, int len_wait){
		// Strings shorter than 8 characters are dropped before decoding and indexing.
		if  (mess.length()<8) return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len=rx_mess.length;
		// The CRC runs over all bytes except the last two, which must hold its low byte then its
		// high byte.
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		byte crc_hb = (byte)((crc>>8)&0xFF);
		byte crc_lb = (byte)( crc    &0xFF);
		if ((crc_hb != rx_mess[mess_len-1])||
			(crc_lb != rx_mess[mess_len-2]))
			return;
		//Если длинна пришедших данных совпадает с расчетной
		if (len_wait!=rx_mess.length) return;
		if (mTCPClientService != null){
			mTCPClientService.SetClientIsConnectedToStation();}
 		byte rxByte5, rxByte6, rxByte7, rxByte8, rxByte9, rxByte10;
 		// ответ на запрос всех параметров (m_SendMainFrame)
 		if (LEN_WAIT_READ==rx_mess.length){			
 			rxByte5=rx_mess[5];
 			rxByte6=rx_mess[6];
 			rxByte7=rx_mess[7];
 			rxByte8=rx_mess[8];
 			rxByte9=rx_mess[9];
 			rxByte10=rx_mess[10];
 			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
 			// The clock text is built from bytes 5, 4 and 3 in that order, joined by colons.
 			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
 			
 			// Each slot is built from one reply byte, passing zero as the high byte.
 			GlobalParam.param[40].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[4]));
			GlobalParam.param[41].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[5]));
			GlobalParam.param[42].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[6]));
			GlobalParam.param[43].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[7]));
			GlobalParam.param[44].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[8]));
			GlobalParam.param[45].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[9]));
			
			GlobalParam.param[24].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[16]));
			GlobalParam.param[39].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
												
			// Shows slot 41, a colon and slot 40, then slot 42, then slots 43 and 44 joined by
			// dots, with "20" placed in front of slot 45.
			btnParStrDateTime.getTVParamName().setText(
					 GlobalParam.param[41].GetValStr()+":"+GlobalParam.param[40].GetValStr()+"   "+
					 GlobalParam.param[42].GetValStr()+"   "+GlobalParam.param[43].GetValStr()+"."+GlobalParam.param[44].GetValStr()+".20"+GlobalParam.param[45].GetValStr());	
		}
 		//Подтверждение посылки ответом
		mTCPClientService.setConfirm();
		//Если нет отложенного обновления - обновить состояние параметров		
		if (mTCPClientService. isFlDelayRefreshStatus()==false){
			// Only runs when no write is pending. After a write sets the flag, the next confirmed
			// reply clears it and leaves states at RCV; the reply after that sets them all to YES.
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else{			
			mTCPClientService. setFlDelayRefreshStatus(false);
		}
	}

	
	//==========================================================================	
	//построение запроса для всех параметров
	private void SendReqAllParam() {
		// Builds the read request for all parameters of the current device.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 3);
		if (mTCPClientService != null){
			if (mTCPClientService.isConnected()){
				// Passes LEN_WAIT_READ, the same 20 that ParsingAnswerServer tests to choose the
				// full decode.
				mTCPClientService.ResendsetDataToQueue( mess, 3, 20, 5, LEN_WAIT_READ);
			}
		}
	}	
	//отправка запроса на запись параметра в сервер
	private void SendReqSaveParam(int addr_elem, int data) {
		// Builds a single-parameter write frame for the given address and value.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()){
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// The flag is raised whether or not the request was queued, deferring the next status
			// refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	//из активити
	public void m_onResume() {
		// Sending resumes before every state is reset to RCV, so all rows show the wait image
		// until fresh data arrives.
		if (mTCPClientService != null){
			mTCPClientService.ResendResume();
		}
		GlobalParam.SetParamStateAllRCV();		
		RefreshStateParam();
	}
	public void m_onPause() {
		if (mTCPClientService != null){
			mTCPClientService.ResendPause();
		}
	}
	public void m_onStop() {
		// Only the button timers stop here; the screen's own tick timer runs until m_onDestroy.
		btnFinish();
	}
	public void m_onDestroy() {
		// Cancelling the timer alone could leave an already posted message, so pending handler
		// messages are removed too.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	//=================================================================================
	private void TimerTick(){

		// Until a client is set, the list keeps its last visibility, which is GONE from
		// initComponent.
		if (mTCPClientService!=null){
			if (this.mTCPClientService.GetClientIsConnectedToStation()==true && flIsEnabled){
				this.LL_Win_List.setVisibility(View.VISIBLE);
			}else{
				this.LL_Win_List.setVisibility(View.GONE);
			}
		}
	}	
	//клиент получил сообщение от сервира
	public void m_SendToParse(String mess, int len_wait_read) {		
		// len_wait_read must match the length of the reply the sent request expects, or the
		// message is dropped.
		ParsingAnswerServer(mess, len_wait_read);
	}		
	//сбросить состояние всех параметров
	public void m_Finish() {
		// Resets the state of every shared GlobalParam slot, not only the slots this screen shows.
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn() {
	}
	//запрос всех параметров окна
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
		
	//флаг видимости вкладки
	public void setEnable(boolean fl) {
		// Takes effect on the next timer tick, up to 100 ms later.
		flIsEnabled = fl;
	}
	// Получаем и сохраняем ссылку на объект
    public void setTCPClientService(TCPClientService tcpClientService) {
        // Without this reference, requests are not sent and TimerTick leaves the list visibility
        // unchanged.
        mTCPClientService = tcpClientService;
    }
	//======================================================================
    //callBack для оповещения главной активити, к которому хотим обратиться из сервиса
    public interface InterfaceWin
    {
     /**
      * Receives the id from a button's goto callback.
      */
     public void cb_SetWin(int _winVisable);
    }
    //*****************************************************************
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread, so it only posts an empty message and leaves view work to
            // the handler.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //*** callBackInterf
    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin iCB)
    {
    	// Must be set before any goto button is pressed, since callingBackGoto uses it without a
    	// null check.
    	callBackInterf=iCB;
    } 
    //*** ParamStringCB
    BtnParamStringCallback ParamStringCB;
    //************************************************************************************************
    public static final String[] DisinfModeJuniorPro=new String[]{"CL_RX","RX_CL","CL","RX","O2","O2_CL"}; // строки значений списка, используются при отображении
    
}
