/*
 * Shows a status line and a list of three entries, and decodes the station's 28-byte status reply.
 * The owner must hand in the TCP service (setTCPClientService), the window switcher
 * (SetInterfaceCB) and then call setCB_from_Activity so entry events reach BtnParamStringCallback.
 * m_SendMainFrame queues a read request, and the reply comes back through m_SendToParse, which
 * checks CRC and length, then updates the clock, the status line and the two stored passwords. A
 * 100 ms timer shows the list only while the station link is up and the window is enabled. Typed
 * passwords are checked against the stored ones before cb_SetWin switches windows.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinACCESC extends RelativeLayout {
	  
	public final String TAG = "WinACCESC";

	/**
	 * Used twice: as the expected length for the read request, and in the parser to pick the
	 * status-decoding branch, so both must agree with the station's reply size.
	 */
	private final static int LEN_WAIT_READ = 28; // кол-во байт для чтения текущих параметров
	private final static int NEG_FIVE = -5;
	private final static int NEG_EIGHT = -8;

	/**
	 * Static, so all instances share it; each accepted 28-byte reply overwrites it from byte 24
	 * before it is passed to the status line.
	 */
	private static int disinf_mode;

	private BtnParamString btnParStr_Work;	
	private BtnParamString btnParStr_Setting;	
	private BtnParamString btnParStr_Service;	
	
	private LinearLayout LL_Win_List;

	private StatusString mStatusString;

	private Context mContext;
	private Handler handler_tim;		
	private Timer timer;
	/**
	 * Set only through setEnable; TimerTick reads it on each tick, so a change shows within about
	 * 100 ms.
	 */
	public boolean flIsEnabled;
	private TCPClientService mTCPClientService; // callBack от Клиента

	InterfaceWin callBackInterf;
	
	/**
	 * Both start empty and are replaced on every accepted status reply; callingBackString compares
	 * typed text against them.
	 */
	private String pass_adj = "";
	private String pass_service = "";

	public interface InterfaceWin { //для вызова функции
		public abstract void cb_SetWin(int val);
	}

    // Конструктор класса
    public WinACCESC(Context context) {
        super(context);
        mContext = context;
		initComponent();
    }
	
	private void initComponent(){
	    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.win_list, this);
	    flIsEnabled = false;
	    
		mStatusString = new StatusString(mContext, 6);
		
		LinearLayout LL_Status = (LinearLayout)findViewById (R.id.LL_Status);
		LL_Status.addView(mStatusString);
			
		
		btnParStr_Work = new BtnParamString(mContext, 0, "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
		// The ids 125 and 126 must match the checks in callingBackString; input is limited to
		// digits and at most 4 characters.
		btnParStr_Setting = new BtnParamString(mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), 2, new InputFilter[] {new InputFilter.LengthFilter(4)});
		btnParStr_Service = new BtnParamString(mContext, 126, "СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), 2, new InputFilter[] {new InputFilter.LengthFilter(4)});	
		
		LL_Win_List = (LinearLayout)findViewById (R.id.LL_Win_List);
		LL_Win_List.addView(btnParStr_Work);		
		LL_Win_List.addView(btnParStr_Setting);
		LL_Win_List.addView(btnParStr_Service);		

	    // Hidden at start; only TimerTick makes it visible, after the station link is confirmed.
	    LL_Win_List.setVisibility(View.GONE);

		// A Handler created with no Looper argument runs on the constructing thread, so TimerTick
		// touches views there rather than on the Timer thread.
		handler_tim = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	TimerTick();
	        }
	    };
	    timer = new Timer();
	    // First tick at once, then every 100 ms until m_onDestroy cancels the timer.
	    timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();	    

		// Created last, so setCB_from_Activity can only be called after the constructor has
		// finished.
		ParamStringCB = new BtnParamStringCallback();	
	}	

	private void btnFinish(){
		btnParStr_Work.TimerCancel();
		btnParStr_Setting.TimerCancel();
		btnParStr_Service.TimerCancel();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////	
	// ==================  Процедуры взаимодействия с SETTING =====================*
	private void RefreshStateParam(){
	}
	    
	//------------- Разбор полученного пакета от сервера --------------*
	private void ParsingAnswerServer(String mess, int len_wait)
	{ 
		Log.v(TAG, 
				String.format("ACCESCParsingAnswerServer mess_len = %d", mess.length()) +
				" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    
		// Replies shorter than 8 characters are dropped before conversion, so the CRC step has
		// enough bytes.
		if (mess.length() < 8) return; 
	    byte[] rx_mess = MyConvert.AsciiToByte(mess); // преобразование HEX в ByteAray

	    int mess_len = rx_mess.length;
	    // CRC covers every byte but the last two; for a 28-byte reply it runs over bytes 0..25,
	    // and the low byte must equal byte 26 and the high byte byte 27.
	    int crc = MyCRC.Crc16(rx_mess, mess_len-2); 
	    if (( (byte)((crc >> 8) & 0xff) == rx_mess[mess_len-1]) 
	    		&& ((byte)(crc & 0xff) == rx_mess[mess_len-2])) 
		{ // CRC корректна     
			// длина анализируемого пакета должна соответствовать ожидаемой
	    	if(len_wait == rx_mess.length)
	    	{
	    		 if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation(); 
	    		 if(LEN_WAIT_READ == rx_mess.length)   // если считываются текущие параметры
	    		 {	 
	    		     // Bytes 10..15 and 25 are passed unchanged as the seven status values for the
	    		     // status line.
	    		     byte stat1 = rx_mess[10];
	    		     byte stat2 = rx_mess[11];
	    		     byte stat3 = rx_mess[12];
	    		     byte stat4 = rx_mess[13];
	    		     byte stat5 = rx_mess[14];
	    		     byte stat6 = rx_mess[15];
	    		     byte stat7 = rx_mess[25];

	    		     TextView TV_Time = (TextView)findViewById (R.id.TV_Time);
		    		 // The clock shows bytes 5, 4 and 3 in that order, separated by colons.
		    		 TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
		    		 // Bytes 16..19 form the settings password and bytes 20..23 the service
		    		 // password.
		    		 pass_adj = MyConvert.ConvInPassword(rx_mess[16], rx_mess[17], rx_mess[18], rx_mess[19]);
		    		 pass_service = MyConvert.ConvInPassword(rx_mess[20], rx_mess[21], rx_mess[22], rx_mess[23]);
		    		 
		    		 disinf_mode = rx_mess[24];
		    		 
		    		 StatusString.StatusStringACC(mStatusString, stat1, stat2, stat3, stat4, stat5, stat6, stat7, disinf_mode);
	    		 } // условие текущих параметров
	    		 // Reached for every reply that passes the CRC and length checks, not only for
	    		 // 28-byte ones.
	    		 mTCPClientService.setConfirm();
		    		 
	    		 // After a save request the delay flag is set, so the first accepted reply only
	    		 // clears it, and the state refresh happens on the reply after that.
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

	//-------------- Создание запроса для чтения текущих параметров -----------*
	private void SendReqAllParam()
	{
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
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
		    // The delay flag is set even when the send was skipped because the link was down.
		    mTCPClientService.setFlDelayRefreshStatus(true);	
	    }
	}	
	
	// =====================================*	
	public void m_onResume()
	{
	    if(mTCPClientService != null)
	    	    mTCPClientService.ResendResume();			
		// Marks all parameter states as received, then redraws, and resets the status line so old
		// status is not shown after resuming.
		GlobalParam.SetParamStateAllRCV(); 
		RefreshStateParam();
		if(mStatusString != null) mStatusString.resetState();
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
		// Timer first, then queued messages, so no tick that is already posted can run after
		// destruction.
		timer.cancel();
		handler_tim.removeMessages(0);
	}
	
	
    // =====================================*
    // Таймер
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts message 0; the work happens in the Handler.
            handler_tim.sendEmptyMessage(0); // вызов функции через Handler
        }
    }

    // =====================================*
    private void TimerTick()
    {
	    if(mTCPClientService != null)
	    {	
		    // The list is shown only when both are true; with no service set, visibility is left
		    // as it is.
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
			// Forwards the entry id unchanged as the window number to switch to.
			callBackInterf.cb_SetWin(par_id);
		}

		@Override
		public void callingBackCommand(int par_id, int par_val) {
		}
		
		@Override
		public void callingBackString(int par_id, String par_val) {
			// проверка введённого пароля
	    	if(par_id == 125) {
	    		if(par_val.equals(pass_adj))
	    			callBackInterf.cb_SetWin(2); // переход в НАСТРОЙКИ
	    		else
	    			Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
	    	}
	    	else if(par_id == 126) {
	    		// Same check for the service entry; a match opens window 3.
	    		if(par_val.equals(pass_service))
	    			callBackInterf.cb_SetWin(3); // переход в СЕРВИС
	    		else
	    			Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
	    	}
		}
	}
	/**
	 * Must be registered through setCB_from_Activity before entry events can arrive here.
	 */
	BtnParamStringCallback ParamStringCB;
	//============================================*    
	public void setCB_from_Activity()
	{
		// это нужно для вызова функции Callback в классе BtnParamString
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}		

}
