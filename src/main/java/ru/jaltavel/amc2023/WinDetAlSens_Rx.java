/*
 * A panel for three device parameters, held in GlobalParam slots 182, 183 and 184. Each is shown
 * as a BtnParamString row inside the inflated win_list layout. A 100 ms Timer posts to a Handler,
 * whose tick shows the list only while the service reports a station link and the panel is
 * enabled. m_SendMainFrame queues a read request through TCPClientService, and replies come back
 * through m_SendToParse, which checks the CRC and length, stores values into GlobalParam and
 * redraws the rows. Row edits arrive in BtnParamStringCallback.callingBack, which queues a save
 * and puts that row into the waiting state until a later reply confirms it.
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

public class WinDetAlSens_Rx extends RelativeLayout 
{
	public final String TAG = "WinDetAlSens_Rx";
	
    /**
     * Set only by SetInterfaceCB and used only by callingBackGoto, so it must be assigned before
     * any row asks to switch windows.
     */
    InterfaceWin callBackInterf;
	/**
	 * Implemented by the owner so that a row's goto request, carrying its id, can switch the
	 * visible window.
	 */
	public  interface InterfaceWin
    {
		public void cb_SetWin(int id);
    }
	
	// таймер
    private Timer timer;
	/**
	 * Created in initComponent with the no-argument constructor, so it binds to the Looper of the
	 * thread that builds the view. TimerTick therefore runs there and not on the Timer's own
	 * thread.
	 */
	private Handler handler_tim;
	/**
	 * The three rows are built with ids 182, 183 and 184. These ids match the GlobalParam slots
	 * they display and the ids checked in callingBack.
	 */
	private BtnParamString btnParStrDetAlSensEn_Rx;
	private BtnParamString btnParStrDetAlSensDur_Rx;
	private BtnParamString btnParStrDetAlSensDelta_Rx;
	private Context mContext;
	private LinearLayout LL_Win_List;
	
	/**
	 * Null until setTCPClientService is called; most methods guard against that and then simply do
	 * nothing.
	 */
	private TCPClientService mTCPClientService;
	/**
	 * Combined with the service's station-link flag by TimerTick to decide whether the list is
	 * shown.
	 */
	public boolean flIsEnabled;
	BtnParamStringCallback ParamStringCB;  
	
	private static final int OFFSET_A = -5;
	private static final int OFFSET_B = -8;
	/**
	 * Byte length of a full read reply, which is the only reply length that carries parameter
	 * data. SendReqAllParam also passes it when queuing the read request.
	 */
	private static final int LEN_WAIT_READ = 32;					// ожидаемое количество байт

	
	public WinDetAlSens_Rx(Context context) 
	{
		super(context);
		mContext = context;
		
        initComponent();
	}
	
	private void initComponent()
	{
    	((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.win_list, this);

    	// Starts disabled, so the list stays hidden until setEnable(true) is called, even when a
    	// link exists.
    	flIsEnabled = false;
    	
		// The enable row edits through a checkbox with the OnOffStr labels, and its displayed text
		// is OnOffStr indexed by the stored value.
		btnParStrDetAlSensEn_Rx = new BtnParamString(mContext, 182,  "Опр.неиспр:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrDetAlSensDur_Rx = new BtnParamString(mContext, 183, "Период:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);    
		btnParStrDetAlSensDelta_Rx = new BtnParamString(mContext, 184, "Дельта:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);    


       	LL_Win_List = (LinearLayout )findViewById(R.id.LL_Win_List);
    	LL_Win_List.addView(btnParStrDetAlSensEn_Rx);
    	LL_Win_List.addView(btnParStrDetAlSensDur_Rx);
    	LL_Win_List.addView(btnParStrDetAlSensDelta_Rx);
    	
    	// Hidden at first; from then on, only TimerTick changes this visibility.
    	LL_Win_List.setVisibility(View.GONE);
      
		// таймер
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) 	{
            	TimerTick();
            }
        };
        timer = new Timer(); 
        // Starts at once and fires every 100 ms for as long as the view lives; m_onDestroy
        // cancels this timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);   // 0 - задержка запуска, 100 - периодичность

    	// Draws the rows from whatever states GlobalParam already holds, before any reply has
    	// arrived.
    	RefreshStateParam(); 	// начальное отображение параметров
    	
    	// Built after the rows, so it only takes effect once setCB_from_Activity hands it to
    	// BtnParamString.
    	ParamStringCB = new BtnParamStringCallback();  
	}
	
	
	/**
	 * Must be called after construction; until then, edits on these rows do not reach this panel's
	 * callingBack.
	 */
	public void setCB_from_Activity() 
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Cancels each row's own timer; called from m_onStop.
	 */
	private void btnFinish()
	{
		btnParStrDetAlSensEn_Rx.TimerCancel();
		btnParStrDetAlSensDur_Rx.TimerCancel();
		btnParStrDetAlSensDelta_Rx.TimerCancel();
	}
	
	/**
	 * Picks one of three displays from the slot-182 state. In STATE_YES the value text is shown,
	 * in STATE_RCV a spinning wait icon is shown, and in any other state "---" is shown. The
	 * stored value must be a valid index into OnOffStr.
	 */
	private void DetAlSensEn_Rx_disp()	
	{
		if(GlobalParam.param[182].GetState() ==  CodeState.STATE_YES) 
		{																		// значение подтверждено
			btnParStrDetAlSensEn_Rx.getTVParamVal().setText( 	GlobalParam.OnOffStr[GlobalParam.param[182].GetVal()] );
			btnParStrDetAlSensEn_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrDetAlSensEn_Rx.getIVParamVal_wait().setVisibility(View.GONE);  
			btnParStrDetAlSensEn_Rx.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[182].GetState() ==  CodeState.STATE_RCV)
		{																		// отправлено и ожидается подтверждение
			// The repeat count is set before the start, so the wait icon keeps spinning until a
			// confirmed or error state clears its animation.
			btnParStrDetAlSensEn_Rx.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDetAlSensEn_Rx.getIVParamVal_wait().startAnimation(btnParStrDetAlSensEn_Rx.anim); 
			
			btnParStrDetAlSensEn_Rx.getTVParamVal().setVisibility(View.GONE);
			btnParStrDetAlSensEn_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);  
		}
		else
		{																		// изначально или ошибка
			btnParStrDetAlSensEn_Rx.getTVParamVal().setText( "---" );
			btnParStrDetAlSensEn_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrDetAlSensEn_Rx.getIVParamVal_wait().setVisibility(View.GONE);  
			btnParStrDetAlSensEn_Rx.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state display for slot 183, using GetValStr for the text and "--" as the
	 * placeholder.
	 */
	private void DetAlSensDur_Rx_disp()	 
	{
		if(GlobalParam.param[183].GetState() ==  CodeState.STATE_YES) 
		{																		// значение подтверждено
			btnParStrDetAlSensDur_Rx.getTVParamVal().setText( 	GlobalParam.param[183].GetValStr() );
			btnParStrDetAlSensDur_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrDetAlSensDur_Rx.getIVParamVal_wait().setVisibility(View.GONE);  
			btnParStrDetAlSensDur_Rx.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[183].GetState() ==  CodeState.STATE_RCV)
		{																		// отправлено и ожидается подтверждение
			btnParStrDetAlSensDur_Rx.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDetAlSensDur_Rx.getIVParamVal_wait().startAnimation(btnParStrDetAlSensDur_Rx.anim); 
			
			btnParStrDetAlSensDur_Rx.getTVParamVal().setVisibility(View.GONE);
			btnParStrDetAlSensDur_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);  
		}
		else
		{																		// изначально или ошибка
			btnParStrDetAlSensDur_Rx.getTVParamVal().setText( "--" );
			btnParStrDetAlSensDur_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrDetAlSensDur_Rx.getIVParamVal_wait().setVisibility(View.GONE);  
			btnParStrDetAlSensDur_Rx.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state display for slot 184, using GetValStr for the text and "--" as the
	 * placeholder.
	 */
	private void DetAlSensDelta_Rx_disp()	
	{
		if(GlobalParam.param[184].GetState() ==  CodeState.STATE_YES) 
		{																		// значение подтверждено
			btnParStrDetAlSensDelta_Rx.getTVParamVal().setText( 	GlobalParam.param[184].GetValStr() );
			btnParStrDetAlSensDelta_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrDetAlSensDelta_Rx.getIVParamVal_wait().setVisibility(View.GONE);  
			btnParStrDetAlSensDelta_Rx.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[184].GetState() ==  CodeState.STATE_RCV)
		{																		// отправлено и ожидается подтверждение
			btnParStrDetAlSensDelta_Rx.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDetAlSensDelta_Rx.getIVParamVal_wait().startAnimation(btnParStrDetAlSensDelta_Rx.anim); 
			
			btnParStrDetAlSensDelta_Rx.getTVParamVal().setVisibility(View.GONE);
			btnParStrDetAlSensDelta_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);  
		}
		else
		{																		// изначально или ошибка
			btnParStrDetAlSensDelta_Rx.getTVParamVal().setText( "--" );
			btnParStrDetAlSensDelta_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrDetAlSensDelta_Rx.getIVParamVal_wait().setVisibility(View.GONE);  
			btnParStrDetAlSensDelta_Rx.getIVParamVal_wait().clearAnimation();
		}
	}
	
	
	//	обновление отображения параметров
	private void RefreshStateParam() 
	{
		// Each call is skipped if its row has not been created yet.
		if(btnParStrDetAlSensEn_Rx != null) DetAlSensEn_Rx_disp();	
		if(btnParStrDetAlSensDur_Rx != null) DetAlSensDur_Rx_disp();	
		if(btnParStrDetAlSensDelta_Rx != null) DetAlSensDelta_Rx_disp();	
	}
	
	// *******************************************************************************************************************
	// разбор полученных сообщений
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Messages shorter than 8 characters are dropped before conversion.
		if(mess.length() < 8) 
		{
			return;
		}
		byte[] rx_mess = MyConvert.AsciiToByte(mess);

		byte EK_byte_8;		byte EK_byte_9;		byte EK_byte_10;
		byte EK_byte_11;	byte EK_byte_12;	byte EK_byte_13;
		byte EK_byte_15;	byte EK_byte_16;	byte EK_byte_17;
		byte EK_byte_18;	byte EK_byte_19;	byte EK_byte_20;
		byte EK_byte_21;	byte EK_byte_22;	byte EK_byte_23;
		byte EK_byte_24;	byte EK_byte_25;	byte EK_byte_26;
		byte EK_byte_27;
		int mess_len = rx_mess.length;

		int crc;
		// The CRC covers every byte except the last two. It is stored low byte first; for example,
		// crc 0x1234 must match rx_mess[len-2] = 0x34 and rx_mess[len-1] = 0x12.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		
		if(	(byte)((crc >> 8) & 0xFF) == rx_mess[mess_len-1] && (byte)(crc & 0xFF) == rx_mess[mess_len-2] )
		{															// если совпадает CRC
			
			// len_wait is the reply length the caller expected, which is 32 for a read and 8 for a
			// save. A valid reply of any other length is ignored.
			if (len_wait == rx_mess.length)
			{														// если количество принятых байт = ожидаемому
				if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();	// индикация связи
				
				// An 8-byte save reply skips the data copy and goes straight to the confirm step
				// below.
				if (LEN_WAIT_READ == rx_mess.length)
				{
					// Each EK_byte_n is read from rx_mess[n+2]. rx_mess[16] (which would be
					// EK_byte_14) is not read.
					EK_byte_8 = rx_mess[10];
					EK_byte_9 = rx_mess[11];
					EK_byte_10 = rx_mess[12];
					EK_byte_11 = rx_mess[13];
					EK_byte_12 = rx_mess[14];
					EK_byte_13 = rx_mess[15];
					EK_byte_15 = rx_mess[17];
					EK_byte_16 = rx_mess[18];
					EK_byte_17 = rx_mess[19];
					EK_byte_18 = rx_mess[20];
					EK_byte_19 = rx_mess[21];
					EK_byte_20 = rx_mess[22];
					EK_byte_21 = rx_mess[23];
					EK_byte_22 = rx_mess[24];
					EK_byte_23 = rx_mess[25];
					EK_byte_24 = rx_mess[26];
					EK_byte_25 = rx_mess[27];
					EK_byte_26 = rx_mess[28];
					EK_byte_27 = rx_mess[29];

					TextView TV_Time = (TextView )findViewById(R.id.TV_Time);
					// Writes rx_mess[5], rx_mess[4] and rx_mess[3], in that order and joined with
					// colons, into TV_Time.
					TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]) );

					// запись Пороги АЛС приёмник
					GlobalParam.param[182].SetVal(    		MyConvert.ConvByteToInt((byte)0, 				EK_byte_15) );
					// Slot 183 takes its value, minimum and maximum from the byte pairs 16–17,
					// 18–19 and 20–21.
					GlobalParam.param[183].SetVal(    		MyConvert.ConvByteToInt(EK_byte_16, 	EK_byte_17) );
					GlobalParam.param[183].SetValMin( 		MyConvert.ConvByteToInt(EK_byte_18, 	EK_byte_19) );
					GlobalParam.param[183].SetValMax( 		MyConvert.ConvByteToInt(EK_byte_20, 	EK_byte_21) );
					// Slot 184 takes its value, minimum and maximum from the byte pairs 22–23,
					// 24–25 and 26–27.
					GlobalParam.param[184].SetVal(  		MyConvert.ConvByteToInt(EK_byte_22, 	EK_byte_23) );
					GlobalParam.param[184].SetValMin( 	MyConvert.ConvByteToInt(EK_byte_24, 	EK_byte_25) );
					GlobalParam.param[184].SetValMax( 	MyConvert.ConvByteToInt(EK_byte_26, 	EK_byte_27) );
				}
				// Runs for every reply that passes both the CRC and the length checks, read or
				// save.
				mTCPClientService.setConfirm();						// признак, что получен ответ
				
				// SendReqSaveParam sets the delay flag. The first valid reply after a save
				// therefore only clears the flag and leaves the edited row waiting, and the
				// following reply marks all slots confirmed and redraws.
				if (!mTCPClientService.isFlDelayRefreshStatus())								// если нет задержки обновления индикации
				{
					GlobalParam.SetParamStateAllYes();								// установка статуса всех параметров
					RefreshStateParam();
				}
				else mTCPClientService.setFlDelayRefreshStatus(false);						// сброс задержки обновления индикации
			}
		}
	}

	private void SendReqAllParam()
	{													// запрос ВСЕХ параметров
		String mess;

		mess = GlobalParam.GetParam(	CodeDevice.DEV_CURRENT,		GlobalParam.MENU_DET_AL_SENS_RX);
		// Sent only while connected. Otherwise the request is dropped, and the rows keep their
		// current state.
		if (mTCPClientService != null && mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 0x05, LEN_WAIT_READ);
	}
	
	// *******************************************************************************************************************
	//	повторная отправка с интервалом
	private void SendReqSaveParam(int addr_elem, int data)
	{													// запрос сохранения одного параметра
		String mess;
		// addr_elem is the device address for the parameter, from 3780 to 3782 as chosen in
		// callingBack.
		mess = GlobalParam.SetParam(	CodeDevice.DEV_CURRENT,	0,	addr_elem, data);
		if (mTCPClientService != null) {
			if(mTCPClientService.isConnected()) {
				// Expects the short 8-byte reply, which ParsingAnswerServer treats as an
				// acknowledgement with no data.
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 0x05, 8);
			}
			// Set even when not connected, so the next valid reply will skip one refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);	// задержка обновления индикации
		}
   }
	// *******************************************************************************************************************
	//	событие onResume основной Activity
	public void m_onResume()	
	{										
		// повторная отправка
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		// Every slot is set to the waiting state, so all rows show spinners until a reply marks
		// them confirmed.
		GlobalParam.SetParamStateAllRCV();						// сброс статуса параметров
		RefreshStateParam();
   }
	// *******************************************************************************************************************
	//	событие onPause основной Activity
	public void m_onPause()	
	{										
		// при сворачивании или переходе в другое окно
		if (mTCPClientService != null) {
			// Only the service's resend is paused; the 100 ms timer keeps running.
			mTCPClientService.ResendPause();
		}
    }
	
	// *******************************************************************************************************************
	//	событие onStop основной Activity
	public void m_onStop()	
	{		
		btnFinish();
	}
	
	// *******************************************************************************************************************
	//	событие onDestroy основной Activity
	public void m_onDestroy()
    {
		// The Timer is cancelled first so that no new messages are posted. The queue is then
		// cleared so that TimerTick never runs after destruction.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}	

	// *******************************************************************************************************************
	//	обработчик таймера - запускается постоянно
	private void TimerTick()					
	{
		if (mTCPClientService != null) {
			// When the service is null, visibility is left as it was.
			if( mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) 		LL_Win_List.setVisibility(View.VISIBLE);
			else 	LL_Win_List.setVisibility(View.GONE);
		}
		
	}	

	// *******************************************************************************************************************
	//	callback обновление данных от внешнего класса
	public void m_SendToParse( String data, int len_wait )
	{
		ParsingAnswerServer( data, len_wait );
	}

	// *******************************************************************************************************************
	//	finishing 
	public void m_Finish()
	{
		// Sets every slot to STATE_NO but does not redraw; rows show placeholders at the next
		// refresh.
		GlobalParam.SetParamStateAllNo();
	}
	
	// *******************************************************************************************************************
	public void m_IsConn()
	{
	}
	
	// *******************************************************************************************************************
	//	запрос всех параметров
	public void m_SendMainFrame()
	{
		SendReqAllParam();
	}

	// *******************************************************************************************************************
	//	включение/выключение окна
	public void setEnable( boolean fl )
	{
		// Takes effect on the next tick, within about 100 ms.
		flIsEnabled = fl;
	}

    public void setTCPClientService(TCPClientService l) 
    {
        mTCPClientService = l;
    }
    
	public void SetInterfaceCB(InterfaceWin callbackInterf)
    {
		callBackInterf = callbackInterf;
    }

	
	
	
	// *******************************************************************************************************************
	// *******************************************************************************************************************
	// *******************************************************************************************************************
	class UpdateTimeTask extends TimerTask 		// по таймеру
	{
	    /**
	     * Runs on the Timer thread, so it only posts an empty message; the view work happens in
	     * TimerTick.
	     */
	    public void run() 
	    {
		    handler_tim.sendEmptyMessage(0);
	    }
	};
	
	// *******************************************************************************************************************
	// *******************************************************************************************************************
	// *******************************************************************************************************************
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	{
	   public BtnParamStringCallback() 
	   {
	   }
	   // 	callBack функции классов, нажатие кнопок и тп
	   public void callingBackCommand(int id, int cmd)  
	   {
		   
	   }
	   public void callingBackString(int id, String val) 
	   {
		   
	   }
		
	   /**
	    * Maps each row id to a device address (182 to 3780, 183 to 3781, 184 to 3782). It queues
	    * the save, marks that slot as waiting, then redraws all rows and the edited one. Other ids
	    * are ignored.
	    */
	   public void callingBack(int id, int val) 
	   {										// запрос сохранения одного параметра
		if(id == 182) 
		{
			SendReqSaveParam(3780, val);
			GlobalParam.param[182].SetState( CodeState.STATE_RCV );
			RefreshStateParam();
			DetAlSensEn_Rx_disp();	
		}
		else if(id == 183) 
		{
			SendReqSaveParam(3781, val);
			GlobalParam.param[183].SetState( CodeState.STATE_RCV );
			RefreshStateParam();
			DetAlSensDur_Rx_disp();	
		}
		else if(id == 184) 
		{
			SendReqSaveParam(3782, val);
			GlobalParam.param[184].SetState( CodeState.STATE_RCV );
			RefreshStateParam();
			DetAlSensDelta_Rx_disp();	
		}
	 }
	 // *******************************************************************************************************************
	 // переход на окно
	 public void callingBackGoto(int id) 
	 {
		// Forwards the id unchanged to the owner's window switch.
		callBackInterf.cb_SetWin(id);
	 }
  }
	
}
