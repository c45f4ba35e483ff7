/*
 * Shows three station settings, held at indices 176, 177 and 178 of GlobalParam.param, in a list,
 * and keeps them in step with a station over TCPClientService. A full read goes out through
 * m_SendMainFrame; the answer comes back through m_SendToParse, which checks the CRC and length,
 * copies values and limits into GlobalParam.param and redraws. User edits arrive in
 * BtnParamStringCallback.callingBack, which sends a save request and puts that parameter into the
 * waiting state until a later answer. A 100 ms Timer posts to a Handler so TimerTick shows the
 * list only while the station is connected and flIsEnabled is set. setTCPClientService,
 * SetInterfaceCB and setCB_from_Activity must be called after construction before those paths
 * work.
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

public class WinDetAlSens_pH extends RelativeLayout {

	public final String TAG = "WinDetAlSens_pH";
	
	private static final int m = -8;
	private static final int k = -5;
	
	// длина ответа в байтах
	private static final int LEN_WAIT_READ = 32;
	
	// Основные элементы --------------------------------------------------------------------------
	private Context mContext;
		
	/**
	 * Timer runs its task on its own background thread, so the task only posts a message and
	 * handler_tim does the view work on the thread that created it.
	 */
	private Timer timer;
	private Handler handler_tim;
    	
	/**
	 * Stays null until setTCPClientService is called; the request, resume, pause and timer paths
	 * check for null before using it.
	 */
	private TCPClientService mTCPClientService;
	
	// параметры ----------------------------------------------------------------------------------
    private BtnParamString btnParStrDetAlSensEn_pH;            // определение неисправности
    private BtnParamString btnParStrDetAlSensDur_pH;           // Период        
    private BtnParamString btnParStrDetAlSensDelta_pH;         // Дельта
    
    /**
     * Taken from the inflated win_list layout; it starts GONE and only TimerTick makes it visible.
     */
    private LinearLayout LL_Win_List;
        
    public boolean flIsEnabled;           // = true - используется разрешение, заданное пользователем
                                          // = false - всегда скрыто
	
	// callback на основной экран
	public interface InterfaceWin {
        // методы для взаимодействия с активностью
    	public void cb_SetWin(int WinId);
    }
	/**
	 * Set by SetInterfaceCB; callingBackGoto calls it without a null check, so it must be set
	 * before a goto button is used.
	 */
	InterfaceWin callBackInterf;
	
	// обработчик для элементов -------------------------------------------------------------------
	BtnParamStringCallback ParamStringCB;
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -	
	public WinDetAlSens_pH(Context context) {
		super(context);
		
		mContext = context;
		
		// mContext has to be assigned first, because initComponent hands it to each
		// BtnParamString.
		initComponent();
	}
		
	// инициализация компонентов--------------------------------------------------------------------
	private void initComponent() {
		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Inflating into this view is what lets findViewById find LL_Win_List here and TV_Time in
		 // ParsingAnswerServer.
		 inflater.inflate(R.layout.win_list, this);
		 
		 // общая информация
		 flIsEnabled = false;
				
		 // параметры ----------------------------------------------------------------------------
		 btnParStrDetAlSensEn_pH = new BtnParamString(mContext, 176, "Опр.неиспр:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		 // The ids 176, 177 and 178 given to the buttons are the same numbers the callback
		 // branches on and the indices of GlobalParam.param read by the display methods, so they
		 // must change together.
		 btnParStrDetAlSensDur_pH = new BtnParamString(mContext, 177,"Период:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		 btnParStrDetAlSensDelta_pH = new BtnParamString(mContext, 178,"Дельта:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		
		 // добавление параметров
		 LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
	     // LinearLayout keeps insertion order, so this order is the on-screen order.
	     LL_Win_List.addView(btnParStrDetAlSensEn_pH);
	     LL_Win_List.addView(btnParStrDetAlSensDur_pH);
	     LL_Win_List.addView(btnParStrDetAlSensDelta_pH);
         
         // погасить, если нет связи со станцией ------------------------------------------------
		 LL_Win_List.setVisibility(View.GONE);
	     
	     // таймер ------------------------------------------------------------------------------
	     handler_tim = new Handler() {
	            @Override
	             public void handleMessage(Message msg) {
	            	// msg.what is not checked; every message posted by UpdateTimeTask leads to one
	            	// TimerTick.
	            	WinDetAlSens_pH.this.TimerTick();
	            }
	         };
	     
	     // A cancelled Timer cannot be scheduled again, so after m_onDestroy this view gets no
	     // more ticks.
	     timer = new Timer();
	     // The task fires every 100 ms from the moment of construction. The timer is
	     // cancelled in m_onDestroy.
	     timer.schedule(new UpdateTimeTask(), 0, 100);
	    
	     // Обновление состояния параметров ------------------------------------------------------
	     RefreshStateParam();
	     
		 // обработчик--------------------------------------------------------------------------
		 ParamStringCB = new BtnParamStringCallback();
	     
	}
	
	//----------------------------------------------------------------------------------------------
    public void setCB_from_Activity() {
    	
    	// Uses a static method of BtnParamString; ParamStringCB is only created at the end of
    	// initComponent, so this must follow the constructor or a null is registered.
    	BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    
	//----------------------------------------------------------------------------------------------
    private void btnFinish() {
    	// Stops each button's own timer; called from m_onStop.
    	btnParStrDetAlSensEn_pH.TimerCancel();
    	btnParStrDetAlSensDur_pH.TimerCancel();
    	btnParStrDetAlSensDelta_pH.TimerCancel();
    }
    
	// ---------------------------------------------------------------------------------------------
    private void DetAlSensEn_pH_disp()
    {
        // Three display states. YES shows OnOffStr indexed by the stored value, so the value must
        // be a valid index (for example 1 shows OnOffStr[1]). RCV hides the text and spins the
        // wait icon. Any other state shows "---".
        if(GlobalParam.param[176].GetState() == CodeState.STATE_YES) {
            
        	btnParStrDetAlSensEn_pH.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[176].GetVal()]);
        	btnParStrDetAlSensEn_pH.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDetAlSensEn_pH.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDetAlSensEn_pH.getIVParamVal_wait().clearAnimation();
        	
        } else if(GlobalParam.param[176].GetState() == CodeState.STATE_RCV) {
            
        	// The repeat count is set before startAnimation so the icon keeps spinning until a
        	// later YES or other state calls clearAnimation.
        	btnParStrDetAlSensEn_pH.anim.setRepeatCount(Animation.INFINITE);
        	
        	btnParStrDetAlSensEn_pH.getIVParamVal_wait().startAnimation(btnParStrDetAlSensEn_pH.anim);
        	
        	btnParStrDetAlSensEn_pH.getTVParamVal().setVisibility(View.GONE);
        	btnParStrDetAlSensEn_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        	
        } else {
        	
        	btnParStrDetAlSensEn_pH.getTVParamVal().setText("---");
        	btnParStrDetAlSensEn_pH.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDetAlSensEn_pH.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDetAlSensEn_pH.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same three-state logic as the first parameter, but the value text comes from GetValStr, with
     * "--" as the placeholder.
     */
    private void DetAlSensDur_pH_disp() 
    {
        if(GlobalParam.param[177].GetState() == CodeState.STATE_YES) {
            
        	btnParStrDetAlSensDur_pH.getTVParamVal().setText(GlobalParam.param[177].GetValStr());
        	btnParStrDetAlSensDur_pH.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDetAlSensDur_pH.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDetAlSensDur_pH.getIVParamVal_wait().clearAnimation();
        	
        } else if(GlobalParam.param[177].GetState() == CodeState.STATE_RCV){
        	
        	btnParStrDetAlSensDur_pH.anim.setRepeatCount(Animation.INFINITE);
        	
        	btnParStrDetAlSensDur_pH.getIVParamVal_wait().startAnimation(btnParStrDetAlSensDur_pH.anim);
        	
        	btnParStrDetAlSensDur_pH.getTVParamVal().setVisibility(View.GONE);
        	btnParStrDetAlSensDur_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        	
        } else {
        	
        	btnParStrDetAlSensDur_pH.getTVParamVal().setText("--");
        	btnParStrDetAlSensDur_pH.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDetAlSensDur_pH.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDetAlSensDur_pH.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same pattern for parameter 178.
     */
    private void DetAlSensDelta_pH_disp()
    {
        if(GlobalParam.param[178].GetState() == CodeState.STATE_YES) {
            
        	btnParStrDetAlSensDelta_pH.getTVParamVal().setText(GlobalParam.param[178].GetValStr());
        	btnParStrDetAlSensDelta_pH.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDetAlSensDelta_pH.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDetAlSensDelta_pH.getIVParamVal_wait().clearAnimation();
        	
        } else if(GlobalParam.param[178].GetState() == CodeState.STATE_RCV) {
        	
        	btnParStrDetAlSensDelta_pH.anim.setRepeatCount(Animation.INFINITE);
        	
        	btnParStrDetAlSensDelta_pH.getIVParamVal_wait().startAnimation(btnParStrDetAlSensDelta_pH.anim);
        	
        	btnParStrDetAlSensDelta_pH.getTVParamVal().setVisibility(View.GONE);
        	btnParStrDetAlSensDelta_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        	
        } else {
        	
        	btnParStrDetAlSensDelta_pH.getTVParamVal().setText("--");
        	btnParStrDetAlSensDelta_pH.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrDetAlSensDelta_pH.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrDetAlSensDelta_pH.getIVParamVal_wait().clearAnimation();
        }
    }
    
    // обновление отображения параметров-----------------------------------------------------------
    private void RefreshStateParam()
    {
    	// Each display method reads fields of its button, so it only runs once that button exists.
    	if(btnParStrDetAlSensEn_pH != null)   DetAlSensEn_pH_disp();
    	if(btnParStrDetAlSensDur_pH != null) DetAlSensDur_pH_disp();
    	if(btnParStrDetAlSensDelta_pH != null)   DetAlSensDelta_pH_disp();
     }
	
    // обработчик для работы с элементами---------------------------------------------------------- 
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		
		@Override
		public void callingBackString(int id, String str) {
			
		}
		
		@Override
		public void callingBack(int id, int val) {
			
			// Each id has its own save address: 176 to 3770, 177 to 3771, 178 to 3772. After the
			// request is queued, the parameter is marked RCV so its row shows the spinner until a
			// later answer sets the states to YES.
			if(id == 176)
			{
				SendReqSaveParam(3770, val);
				GlobalParam.param[176].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DetAlSensEn_pH_disp();
			}
			else if(id == 177)
			{
				SendReqSaveParam(3771, val);
				GlobalParam.param[177].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DetAlSensDur_pH_disp();
			}
			else if(id == 178)
			{
				SendReqSaveParam(3772, val);
				GlobalParam.param[178].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DetAlSensDelta_pH_disp();
			}
		}

		@Override
		public void callingBackCommand(int id, int cmd) {
			
		}

		@Override
		public void callingBackGoto(int id) {
	    	// The button id is passed on unchanged as the window id for the host screen.
	    	callBackInterf.cb_SetWin(id);
		}
	}; // обработчик для работы с элементами--------------------------------------------------------
    
    // парсинг ответа------------------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
    	int crc;
    	int mess_len;
    	byte rx_mess[];
		
    	   	
    	// проверка длины
    	if(mess.length() < 8 ) {
    		// Strings shorter than 8 characters are dropped before conversion.
    		return;
    	}
    	
    	// перевод строки в байты
		rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, which hold it low byte first. For
		// example, crc 0x1234 must end the frame with 0x34 followed by 0x12.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);
    	
    	// проверка CRC
		if((byte)(crc >> 8 & 0xff) != rx_mess[mess_len - 1] || 
				(byte)(crc & 0xff) != rx_mess[mess_len - 2]) {
			return;
		} 
		// The request methods queue reads with LEN_WAIT_READ and saves with 8. An answer whose
		// length differs from the one expected is ignored and does not count as a contact with the
		// station.
		if(len_wait != rx_mess.length)
    	{
			return;
    	}
    	
		//Если удачно то
		if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		
		// Only a full 32-byte answer carries values. A shorter valid answer, such as an 8-byte
		// save reply, goes straight to the confirm step and the refresh logic.
		if(LEN_WAIT_READ == rx_mess.length)
		{
			byte ind;
			
			ind = rx_mess[10];
			ind = rx_mess[11];
			
			ind = rx_mess[12];
			ind = rx_mess[13];
			ind = rx_mess[14];
			ind = rx_mess[15];
			
		 	TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
		 	// The time label joins bytes 5, 4 and 3 in that order, separated by colons.
		 	TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
		 	
		 	// Parameter 176 is built from byte 17 alone with a zero high byte. 177 takes value,
		 	// min and max from byte pairs 18–23, and 178 from 24–29. Bytes 30 and 31 are the CRC.
		 	GlobalParam.param[176].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
		 	
		 	GlobalParam.param[177].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
		 	GlobalParam.param[177].SetValMin(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
		 	GlobalParam.param[177].SetValMax(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]));
		 	
		 	GlobalParam.param[178].SetVal(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
		 	GlobalParam.param[178].SetValMin(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));
		 	GlobalParam.param[178].SetValMax(MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29]));
		}
		
		mTCPClientService.setConfirm();//send confirm_for_response;
		
		// SendReqSaveParam sets this flag. The first answer after a save therefore leaves the RCV
		// spinners in place and only clears the flag, and the next answer marks the parameters YES
		// and redraws.
		if(mTCPClientService.isFlDelayRefreshStatus() == false)
		{
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();	
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}
    
    // запросить все параметры -------------------------------------------------------------------
    private void SendReqAllParam () {
    	
    	// Builds the read request for this menu group on the current device. It is only queued
    	// while the service reports a connection; otherwise it is discarded.
    	String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_DET_AL_SENS_PH); 
    	
    	if((mTCPClientService != null) && mTCPClientService.isConnected() == true) {
    	  mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    	}
    }
    
    // запрос сохранить параметр ------------------------------------------------------------------
    private void SendReqSaveParam(int addr_elem, int data) {
    	String mess;
    	
    	mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
    	
    	if((mTCPClientService != null)) {
    		// resend
    		if(mTCPClientService.isConnected() == true)
    		  mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
    		
      		// The flag is set even when not connected, so the next parsed answer will skip the YES
      		// refresh.
      		mTCPClientService.setFlDelayRefreshStatus(true);
    	}
    }    
    
 // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 	public void m_onResume() {
 		
 		if(mTCPClientService != null) {
    		// After resending resumes, every parameter is marked RCV so the rows spin until fresh
    		// data arrives.
    		mTCPClientService.ResendResume();
    	}	

 		GlobalParam.SetParamStateAllRCV();
    	RefreshStateParam();
 	};
 	
    public void m_onPause() {
    	
    	if(mTCPClientService != null) {
    		mTCPClientService.ResendPause();
    	}	
    }
    public void m_onStop() {
    	btnFinish();
    }
    public void m_onDestroy() {
    	// Removing pending what=0 messages drops ticks that were already posted, so TimerTick does
    	// not run after destruction.
    	timer.cancel();
    	handler_tim.removeMessages(0);
    }
    
    // таймер
    class UpdateTimeTask extends TimerTask
    {
        public void run() 
        {
            // Always what=0, which is what m_onDestroy removes.
            handler_tim.sendEmptyMessage(0);
        }
    }
    private void TimerTick()
    {    	    
    	// ПРОВЕРКА СВЯЗИ 
    	if(mTCPClientService != null) {
    		// The list is hidden when either the station is not connected or the screen is
    		// disabled. With no service set, visibility stays as it was, GONE from initComponent.
    		if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
    			LL_Win_List.setVisibility(View.VISIBLE);
    		} else {
    			LL_Win_List.setVisibility(View.GONE);
    		}	
    	}
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // обработка входящих сообщений ---------------------------------------------------------------
    public void m_SendToParse(String data, int len_wait){
    	// len_wait is the expected answer length and is compared with the decoded byte count.
    	ParsingAnswerServer(data, len_wait);
    	
    }
    // уведомляет об отсоединении станции----------------------------------------------------------
    public void m_Finish (){
    	// This only changes the states; the rows show their placeholders at the next
    	// RefreshStateParam.
    	GlobalParam.SetParamStateAllNo();
    }
    // уведомляет о том, что данный экран присоединился к станции
    public void m_IsConn(){
    }
    
    // ---------------------------------------------------------------------------------------------
    public void m_SendMainFrame(){
     	  	
    	// Starting point for a full read of this screen's parameters; its answer is handled by
    	// m_SendToParse.
    	SendReqAllParam(); // отправить запрос на все параметры
    }
    
    public void setEnable(boolean fl){
    	// TimerTick reads this flag on its next tick, so visibility follows within about 100 ms.
    	flIsEnabled = fl;
    }
    
    public void setTCPClientService(TCPClientService tTCPClientService) {
    	mTCPClientService = tTCPClientService;
    }
    
    public void SetInterfaceCB(InterfaceWin iCB) { 
    	callBackInterf = iCB;
	};
	// --------------------------------------------------------------------------------------------- 
		
}
