/*
 * Runs a device settings list inside a RelativeLayout: it builds parameter buttons, polls the
 * device through a TCPClientService and shows the reply values. The host must call
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity. m_SendMainFrame then queues a read,
 * and each reply passed to m_SendToParse is checked by CRC and length and stored in
 * GlobalParam.param slots 24, 39 and 40–45, which the display methods read back. Button callbacks
 * queue writes and put the edited parameter into the waiting state until a later reply. A 100 ms
 * timer, relayed through a Handler, shows the list only while connected and enabled.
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

public class WinJuniorService extends RelativeLayout {

	public final String TAG = "WinJuniorService";
	
    /**
     * Stays null until setTCPClientService is called; sending, the connection mark and the
     * visibility tick are skipped while it is null.
     */
    private TCPClientService mTCPClientService;
    private Context mContext;
    private Timer timer;
    private Handler handler_tim;	
	/**
	 * Set through setEnable; TimerTick shows the list only when this is true and the station
	 * connection is up.
	 */
	public boolean flIsEnabled;
    private LinearLayout LL_Win_List;
    private static final int NEG_FIVE=-5;
    private static final int NEG_EIGHT=-8;	
			
	//параметры
	private BtnParamString btnParStrGoCalibr; 
	private BtnParamString btnParStrGoBandSend;
	private BtnParamString btnParStrGoVolumeDosing;
	private BtnParamString btnParStrGoDosingMode;
	private BtnParamString btnParStrGoAssignPump;
	private BtnParamString btnParStrDisinfMode;
	private BtnParamString btnParStrGoForseMode;
	private BtnParamString btnParStrGoDosPumpType;
	private BtnParamString btnParStrDateTime;	
	private BtnParamString btnParStrGoPassAdj;
	private BtnParamString btnParStrGoPassService;
	private BtnParamString btnParStrGoAlarmLog;
	private BtnParamString btnParStrLanguage;
	private BtnParamString btnParStrGoSetPerifery;
	private BtnParamString btnParStrGoRemoteControl;
	/**
	 * Labels indexed by the value of GlobalParam.param[24]; index 0 shows "RX" and index 1 shows
	 * "O2".
	 */
	public static final String[] DisinfModeJunior = {"RX","O2"};

    /**
     * Byte length of a read reply, passed as len_wait by SendReqAllParam; only a reply of exactly
     * this length is decoded for data, with bytes 18 and 19 holding its CRC.
     */
    private static final int LEN_WAIT_READ = 20;	
    InterfaceWin callBackInterf;
	
    public interface InterfaceWin {
		public void cb_SetWin(int id);
    }	
			
	//колбэки
	BtnParamStringCallback ParamStringCB;
    
    public WinJuniorService(Context context) {
		super(context);
		
		mContext = context;
        initComponent();
    }
        
		
	/**
	 * Order matters: the buttons must exist before RefreshStateParam dereferences them, and
	 * handler_tim must be assigned before the timer starts, since its first tick runs at once and
	 * posts to it.
	 */
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this); 
		flIsEnabled = false;

		//параметры		
		btnParStrGoCalibr        = new BtnParamString(mContext, 4,  "КАЛИБРОВКА ЗОНДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoBandSend      = new BtnParamString(mContext, 5,  "ДИАПАЗОНЫ УСТАВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoVolumeDosing  = new BtnParamString(mContext, 6,  "ОБЪЕМЫ ДОЗИРОВОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosingMode    = new BtnParamString(mContext, 7,  "РЕЖИМЫ ДОЗИРОВАНИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAssignPump    = new BtnParamString(mContext, 8,  "НАЗНАЧЕНИЕ ДОЗ.НАС.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrDisinfMode      = new BtnParamString(mContext, 24, "Дезинфекция:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, DisinfModeJunior);
		btnParStrGoForseMode     = new BtnParamString(mContext, 9,  "ПРИНУДИТЕЛЬНЫЕ ВКЛ.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoDosPumpType   = new BtnParamString(mContext, 32, "ТИП ДОЗ. НАСОСОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrDateTime        = new BtnParamString(mContext, 40, "", BtnParamString.BTN_PARAM_EDIT_DATE_TIME);
		btnParStrGoPassAdj       = new BtnParamString(mContext, 13, "ПАРОЛЬ НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoPassService   = new BtnParamString(mContext, 14, "ПАРОЛЬ СЕРВИС", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoAlarmLog      = new BtnParamString(mContext, 12, "СПИСОК СОБЫТИЙ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrLanguage        = new BtnParamString(mContext, 39, "Language:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.Language);
		btnParStrGoSetPerifery   = new BtnParamString(mContext, 29, "НАСТРОЙКА ПЕРИФЕРИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrGoRemoteControl = new BtnParamString(mContext, 26, "УДАЛЕННОЕ УПРАВЛЕНИЕ", BtnParamString.BTN_PARAM_EDIT_EMPTY);


		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List); 
		
		LL_Win_List.addView(btnParStrGoCalibr);
		LL_Win_List.addView(btnParStrGoBandSend);
		LL_Win_List.addView(btnParStrGoVolumeDosing);
		LL_Win_List.addView(btnParStrGoDosingMode);
		LL_Win_List.addView(btnParStrGoForseMode);
		LL_Win_List.addView(btnParStrDateTime);
		LL_Win_List.addView(btnParStrGoAlarmLog);
		LL_Win_List.addView(btnParStrGoRemoteControl);

		// Starts hidden; TimerTick makes it visible once the station link and flIsEnabled allow
		// it.
		LL_Win_List.setVisibility(View.GONE);



		// The maximum equals the label count, 2, so the range 0..2 is wider than the valid indexes
		// 0..1.
		GlobalParam.param[24].SetValMin(0); //Минимальное значение
		GlobalParam.param[24].SetValMax(DisinfModeJunior.length); //Максимальное значение

		GlobalParam.param[39].SetValMin(0); //Минимальное значение
		GlobalParam.param[39].SetValMax(GlobalParam.Language.length); //Максимальное значение
		
		// The no-argument Handler binds to the looper of the constructing thread, so TimerTick and
		// its view changes run there and not on the Timer thread.
		handler_tim = new Handler() {
            public void handleMessage(Message msg) {
            	TimerTick(); 
            }
        };
		
		timer = new Timer();
		// Ticks every 100 ms with no initial delay until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		RefreshStateParam();

		ParamStringCB = new BtnParamStringCallback();		
    }
	
	
	/**
	 * Must be called after construction, because ParamStringCB is only created at the end of
	 * initComponent; it hands the callback to BtnParamString through a static method.
	 */
	public void setCB_from_Activity() { // установка обработчика кнопок параметров
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	
	/**
	 * Cancels each button's own timer, including the seven that were never added to the list;
	 * m_onStop calls it.
	 */
	private void btnFinish() {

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
	

	/**
	 * STATE_YES shows the label for the stored index, so a value of 1 displays "O2", and an index
	 * outside 0..1 throws. STATE_RCV swaps the text for an endlessly repeating wait animation, and
	 * any other state shows "-".
	 */
	private void DisinfMode_disp(){
		if(GlobalParam.param[24].GetState()==CodeState.STATE_YES) {
			btnParStrDisinfMode.getTVParamVal().setText(DisinfModeJunior[GlobalParam.param[24].GetVal()]);
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[24].GetState()==CodeState.STATE_RCV) {
			btnParStrDisinfMode.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDisinfMode.getIVParamVal_wait().startAnimation(btnParStrDisinfMode.anim);
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDisinfMode.getTVParamVal().setText("-");
			btnParStrDisinfMode.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDisinfMode.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDisinfMode.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same three-way display as DisinfMode_disp, but for param[39] with labels from
	 * GlobalParam.Language.
	 */
	private void Language_disp(){
		if(GlobalParam.param[39].GetState()==CodeState.STATE_YES) {
			btnParStrLanguage.getTVParamVal().setText(GlobalParam.Language[GlobalParam.param[39].GetVal()]);
			btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
		} else if(GlobalParam.param[39].GetState()==CodeState.STATE_RCV) {
			btnParStrLanguage.anim.setRepeatCount(Animation.INFINITE);
			btnParStrLanguage.getIVParamVal_wait().startAnimation(btnParStrLanguage.anim);
			btnParStrLanguage.getTVParamVal().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrLanguage.getTVParamVal().setText("-");
			btnParStrLanguage.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrLanguage.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLanguage.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * The null checks guard any call made before initComponent has created the two buttons.
	 */
	private void RefreshStateParam() {	
		if(btnParStrDisinfMode!=null) DisinfMode_disp();
		if(btnParStrLanguage!=null) Language_disp();
	}		

	//=============================================================================	
	private void ParsingAnswerServer(String mess, int len_wait){
		// Frames shorter than 8 characters are dropped before conversion; 8 is also the length a
		// write acknowledgement is expected to have.
		if(mess.length()<8) return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);  // данные преобразуем в массив байт
		int mess_len = rx_mess.length;
	
		// The CRC covers every byte except the last two, which must hold it low byte first. In a
		// 20-byte reply, for example, bytes 0–17 are summed, byte 18 must equal crc & 0xFF and
		// byte 19 must equal crc >> 8.
		int crc=MyCRC.Crc16(rx_mess,(mess_len-2));
		byte lb = (byte) (crc & 0xFF);
		byte hb = (byte) (crc>>8 & 0xFF);				
		if(hb!=rx_mess[mess_len-1] || lb!=rx_mess[mess_len-2])   return; //ошибка контрольной суммы
				
		// Each request states the length it expects, 20 for a read and 8 for a write, so a valid
		// frame of the other kind is ignored here.
		if(len_wait!=rx_mess.length) return; //ошибка фиксированной длины
		
		//************************************************************************************ 
	
		if(mTCPClientService!=null)  mTCPClientService.SetClientIsConnectedToStation();
		
		if(LEN_WAIT_READ==rx_mess.length) {
			byte rxByte5 = rx_mess[5];
			byte rxByte6 = rx_mess[6];
			byte rxByte7 = rx_mess[7];
			byte rxByte8 = rx_mess[8]; 
			byte rxByte9 = rx_mess[9]; 
			byte rxByte10 = rx_mess[10];
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);			
			// The clock label shows bytes 5, 4 and 3 in that order, separated by colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

			
			// Bytes 4 to 9 go into param[40]–param[45] with a zero high byte, so each value lies
			// in 0..255.
			GlobalParam.param[40].SetVal   (MyConvert.ConvByteToInt((byte)0x00, rx_mess[4]));
			GlobalParam.param[41].SetVal   (MyConvert.ConvByteToInt((byte)0x00, rx_mess[5]));
			GlobalParam.param[42].SetVal   (MyConvert.ConvByteToInt((byte)0x00, rx_mess[6]));
			GlobalParam.param[43].SetVal   (MyConvert.ConvByteToInt((byte)0x00, rx_mess[7]));
			GlobalParam.param[44].SetVal   (MyConvert.ConvByteToInt((byte)0x00, rx_mess[8]));
			GlobalParam.param[45].SetVal   (MyConvert.ConvByteToInt((byte)0x00, rx_mess[9]));

			// The raw byte carries an offset of 3, so 3 becomes index 0 ("RX") and 4 becomes index
			// 1 ("O2"); callingBack adds the 3 back when writing.
			GlobalParam.param[24].SetVal 	 (MyConvert.ConvByteToInt((byte)0x00, rx_mess[16])-3);   	// режим дезинфекции (смещение 3)
			GlobalParam.param[39].SetVal	  (MyConvert.ConvByteToInt((byte)0x00, rx_mess[17]));  		// язык

			// The label is built from param41:param40, then param42, then
			// param43.param44.20param45, with the last value appended after a literal "20".
			btnParStrDateTime.getTVParamName().setText(GlobalParam.param[41].GetValStr()+":"+GlobalParam.param[40].GetValStr()
					+"   "+GlobalParam.param[42].GetValStr()+"   "+	GlobalParam.param[43].GetValStr()+"."+
					GlobalParam.param[44].GetValStr()+".20"+GlobalParam.param[45].GetValStr());

		}
		//************************************************************************************  
				
		
		mTCPClientService.setConfirm();
		
		


		// When a write has just been queued, this reply skips marking every parameter STATE_YES
		// and only clears the flag. The edited parameter therefore stays in STATE_RCV until the
		// following reply.
		if(!mTCPClientService.isFlDelayRefreshStatus()){
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}  else 
			mTCPClientService.setFlDelayRefreshStatus(false);
	}
	
	//=============================================================================	
	private void SendReqAllParam(){
		// The read is queued only while connected, and the reply length it expects is
		// LEN_WAIT_READ.
		String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT,3);
		if(mTCPClientService!=null) if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * Expects an 8-byte acknowledgement; the delay flag is set even when nothing was queued
	 * because the link was down.
	 */
	private void SendReqSaveParam(int addr_elem, int data){
		String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService!=null) {
			if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		 }
	}	
	//=============================================================================	
	
	public void m_onResume(){
		// Moves every parameter to STATE_RCV, so both displays show the wait animation until the
		// next full reply.
		if(mTCPClientService!=null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();  RefreshStateParam();  //Перечитать текущие параметры 
	}
	public void m_onPause(){if(mTCPClientService!=null) mTCPClientService.ResendPause();}
	public void m_onStop(){ btnFinish();}
	/**
	 * The timer is cancelled first, then queued messages are removed, so no TimerTick runs after
	 * destroy.
	 */
	public void m_onDestroy(){
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	//============================================================================= 	
	
	  //Событие таймер - 100 mS
	private void TimerTick(){
		if(mTCPClientService!=null) { 			
			// Runs every 100 ms on the Handler's thread.
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);
			else 														   LL_Win_List.setVisibility(View.GONE);
		}
	}		

	/**
	 * Entry point for raw reply strings; len_wait must match the length requested when the frame
	 * was queued.
	 */
	public void m_SendToParse(String data, int len_wait){
		ParsingAnswerServer(data, len_wait);
	}		

	/**
	 * Marks all parameters STATE_NO, so both displays show "-" on their next refresh.
	 */
	public void m_Finish(){ GlobalParam.SetParamStateAllNo(); }	
	
	public void m_IsConn(){		
	}

	/**
	 * Starts a poll; the answer arrives later through m_SendToParse.
	 */
	public void m_SendMainFrame(){
		SendReqAllParam();
	}		
	
	//======================================================================================
	//======================================================================================
	//Общий обмен с сервером
	//------------------------------------------------------------------------------------------------------
	//Обработчик CallBack кнопок параметров
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

		@Override
		public void callingBack(int id, int val) {
			// The chosen index is written with the device offset added, so picking "O2" (index 1)
			// sends 4 as addr_elem 3260. The parameter then shows the wait animation until a reply
			// confirms it.
			if(id == 24){

				SendReqSaveParam(3260, val+3);
				GlobalParam.param[24].SetState(CodeState.STATE_RCV);
				RefreshStateParam(); 
				DisinfMode_disp();

			} else if(id == 39){

				// The language index is written unchanged, with no offset, as addr_elem 3530.
				SendReqSaveParam(3530, val);
				GlobalParam.param[39].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				Language_disp();
			} else if(id == 40){

					// Формируем пакет записи даты и времени
					byte[] buff={(byte)(CodeDevice.DEV_CURRENT), (byte)(0x10), 0, 0, (byte)0x00, (byte)0x06, 0, (byte)0x09, (byte)0x74,
									(byte)((GlobalParam.param[40].GetVal())>>8 & 0x00FF), (byte)(GlobalParam.param[40].GetVal() & 0x00FF),
									(byte)(0x09), (byte)(0x6A), 
									(byte)((GlobalParam.param[41].GetVal())>>8 & 0x00FF), (byte)(GlobalParam.param[41].GetVal() & 0x00FF),
									(byte)(0x09), (byte)(0x9C),
									(byte)((GlobalParam.param[42].GetVal())>>8 & 0x00FF), (byte)(GlobalParam.param[42].GetVal() & 0x00FF),
									(byte)(0x09), (byte)(0x7E),
									(byte)((GlobalParam.param[43].GetVal())>>8 & 0x00FF), (byte)(GlobalParam.param[43].GetVal() & 0x00FF),
									(byte)(0x09), (byte)(0x88),
									(byte)((GlobalParam.param[44].GetVal())>>8 & 0x00FF),  (byte)(GlobalParam.param[44].GetVal() & 0x00FF),
									(byte)(0x09), (byte)(0x92),
									(byte)((GlobalParam.param[45].GetVal())>>8 & 0x00FF),  (byte)(GlobalParam.param[45].GetVal() & 0x00FF),
									 (byte) 0, (byte)0
							};

					// The 33-byte frame puts each of param[40]–param[45] high byte first. The CRC
					// covers bytes 0–30 and replaces the two trailing zeros, low byte at 31 and
					// high at 32, the same order ParsingAnswerServer checks.
					int crc=MyCRC.Crc16(buff,31);
					buff[31]= (byte) (crc & 0xFF);
					buff[32]= (byte) (crc>>8 & 0xFF);

				
					// The bytes are turned back into ASCII and wrapped between "*DATA_MB," and "#"
					// before queueing.
					String mess = "*DATA_MB,"+MyConvert.ByteToAscii(buff,33)+"#";
					
					// Like SendReqSaveParam, this expects an 8-byte acknowledgement and delays the
					// next status refresh by one reply.
					if(mTCPClientService!=null) {
						if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
						mTCPClientService.setFlDelayRefreshStatus(true);
					 }
					 
			}  
				
		}

		@Override
		public void callingBackGoto(int id) {
			// SetInterfaceCB must have been called before any navigation button fires, since
			// callBackInterf is used without a null check.
			callBackInterf.cb_SetWin(id);
		}

		/**
		 * Command events from the buttons are ignored in this window.
		 */
		@Override
		public void callingBackCommand(int id, int cmd) {
			
		}
		
		/**
		 * Text events from the buttons are ignored in this window.
		 */
		@Override
		public void callingBackString(int id, String text) {
		
		}

		

	}

	//======================================================================================
	//таймер
	class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread and touches no views; it only posts an empty message for
         * handler_tim to handle.
         */
        public void run() {
        	handler_tim.sendEmptyMessage(0);
        }
	}
		
	//============================================================================= 	
	
	public void setEnable(boolean fl){
		// Takes effect on the next 100 ms tick, not immediately.
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService){
		 mTCPClientService = tTCPClientService;
	 }
	

	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf=iCB;
	}
   
   
}//Конец класса WinJuniorService
