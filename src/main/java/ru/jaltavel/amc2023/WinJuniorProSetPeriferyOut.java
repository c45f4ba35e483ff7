/*
 * Shows a two-row settings list for GlobalParam.param entries 135 and 136, each set to one entry
 * of AssignOutStr, and keeps them in step with a station over TCPClientService. The host drives
 * it: m_SendMainFrame queues a poll, and m_SendToParse passes back answers, which are checked by
 * CRC and length, copied into GlobalParam.param and redrawn. A button edit arrives in
 * BtnParamStringCallback, which queues a save and shows a wait animation on that row. A 100 ms
 * timer hands each tick to the handler's thread, where the list is shown only while the station
 * link is up and setEnable(true) was called.
 */
package ru.jaltavel.amc2023;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorProSetPeriferyOut extends RelativeLayout{

	
	public final String TAG = "WinJuniorProSetPeriferyOut";
	private Context mContext;
	// Ожидаемая длина ответа на запрос всех параметров
	private static final int LEN_WAIT_READ = 21;
	private static final int CODE_K = -5;
	private static final int CODE_M = -8;

    /**
     * Read on every timer tick. While it is false the list stays hidden even with a live link, and
     * initComponent starts it as false.
     */
    public boolean flIsEnabled;

	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrAggignOut1;
	private BtnParamString btnParStrAggignOut2;

	private TCPClientService mTCPClientService;
	private Handler handler_tim;
	private Timer timer;
	/**
	 * Built at the end of initComponent. It reaches BtnParamString only through
	 * setCB_from_Activity.
	 */
	BtnParamStringCallback ParamStringCB;
	/**
	 * callingBackGoto calls this directly, so SetInterfaceCB must run before any button asks for
	 * another window.
	 */
	InterfaceWin callBackInterf;

	// Варианты назначения выходов
	public static final String[] AssignOutStr = {
			"НЕ ИСПОЛЬЗУЕТСЯ",
			"АВАРИЯ",
			"ДОЗ. НАСОС pH",
			"ДОЗ. НАСОС Cl",
			"ДОЗ. НАСОС o2",
			"ДОЗ. НАСОС Floc",
			"ДОЗ. НАСОС Alg"
	};
	
	/**
	 * Implemented by the host. cb_SetWin receives the window id that a button passes to
	 * callingBackGoto.
	 */
	public interface InterfaceWin {
		public void cb_SetWin(int id_win );
	}
	
    public WinJuniorProSetPeriferyOut(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

	private void initComponent() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view is what lets findViewById, here and in ParsingAnswerServer,
        // find LL_Win_List and TV_Time.
        mInflater.inflate(R.layout.win_list, this);
        
    	flIsEnabled = false;
    	btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
    	btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);

    	LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
    	LL_Win_List.addView( btnParStrAggignOut1 );
    	LL_Win_List.addView( btnParStrAggignOut2 );
    	// Stays hidden until TimerTick sees a station link and flIsEnabled.
    	LL_Win_List.setVisibility(View.GONE);

    	GlobalParam.param[135].SetValMin( 0 );
    	// Max is set to the array length, 7, not the last index, 6. The display methods accept
    	// only values below 7, so a stored 7 in state YES shows "---".
    	GlobalParam.param[135].SetValMax( AssignOutStr.length );     	
    	GlobalParam.param[136].SetValMin( 0 );
    	GlobalParam.param[136].SetValMax( AssignOutStr.length );     	
    	
		// Обработка тиков таймера в потоке интерфейса
		handler_tim = new Handler() {  
			@Override  
			public void handleMessage(android.os.Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// The first tick comes at once, then one every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100); 

		// Draws both rows before any answer arrives. With no state set they fall to the
		// placeholder or wait branch.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
        
    }
	
	// вызов callback
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit( ParamStringCB );	
	}
	
	class UpdateTimeTask extends TimerTask {  
		public void run() {  
				// Runs on the Timer's own thread, so it only posts an empty message, and TimerTick
				// then runs through handler_tim.
				handler_tim.sendEmptyMessage(0);  
		}  
	}	
	
	/**
	 * Stops the buttons' own timers. m_onStop calls it.
	 */
	private void btnFinish() {
		btnParStrAggignOut1.TimerCancel();
		btnParStrAggignOut2.TimerCancel();
	}
    
	/**
	 * Picks one of three looks from param 135's state. YES with a value below 7 shows that
	 * AssignOutStr text. RCV hides the text behind the looping wait animation. Anything else shows
	 * "---".
	 */
	private void AssignOut1_disp() {
		if( GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length ) {
			btnParStrAggignOut1.getTVParamVal().setText( AssignOutStr[GlobalParam.param[135].GetVal()]);
			btnParStrAggignOut1.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[135].GetState() == CodeState.STATE_RCV ) {
			// A repeat count of Animation.INFINITE makes the wait animation loop until clearAnimation
			// is called in the other branches.
			btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
			btnParStrAggignOut1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrAggignOut1.getTVParamVal().setText( "---" );
			btnParStrAggignOut1.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
		}
	
	}
	
	private void AssignOut2_disp() {
		if( GlobalParam.param[136].GetState() == CodeState.STATE_YES && GlobalParam.param[136].GetVal() < AssignOutStr.length ) {
			btnParStrAggignOut2.getTVParamVal().setText( AssignOutStr[GlobalParam.param[136].GetVal()] );
			btnParStrAggignOut2.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[136].GetState() == CodeState.STATE_RCV ) {
			btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
			btnParStrAggignOut2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrAggignOut2.getTVParamVal().setText( "---" );
			btnParStrAggignOut2.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
		}
	
	}
	
	private void RefreshStateParam()
	{
		if( btnParStrAggignOut1 != null )
			AssignOut1_disp();	
		if( btnParStrAggignOut2 != null )
			AssignOut2_disp();	
	}
	
	/**
	 * Разбор ответа сервера
	 * @param mess
	 * @param len_wait
	 */		
	@SuppressWarnings("unused")
	private void ParsingAnswerServer(String  mess, int len_wait)
	{	
		// Drops strings under 8 characters before any conversion or CRC work.
		if( mess.length() < 8 )
			return;

		byte rx_mess[] = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// Проверка контрольной суммы
		int crc = MyCRC.Crc16( rx_mess, mess_len - 2 );		
		if( (byte)((crc>>8)&0xFF) != rx_mess[mess_len - 1] )
			return;
		if( (byte)(crc&0xFF) != rx_mess[mess_len - 2] )
			return;
		// An 8-byte save answer passes this check but skips the full-read branch below, so it only
		// confirms and handles the refresh flag.
		if( len_wait != rx_mess.length )
			return;
		
		// Only an answer that passed every check marks the link as up, and TimerTick needs that
		// before it shows the list.
		if( mTCPClientService != null )
			mTCPClientService.SetClientIsConnectedToStation();
		
		// Only a 21-byte poll answer carries data. Bytes 5, 4 and 3, in that order, become
		// colon-separated text in TV_Time. Bytes 17 and 18 become params 135 and 136, each passed
		// with a zero first byte.
		if( LEN_WAIT_READ == rx_mess.length )
		{					
			byte bt10 = rx_mess[10];
			byte bt11 = rx_mess[11];
			byte bt12 = rx_mess[12];
			byte bt13 = rx_mess[13];
			byte bt14 = rx_mess[14];
			byte bt15 = rx_mess[15];
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);         
			TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5])     + ":" + 
							 MyConvert.ConvByteToStr(rx_mess[4])     + ":" +
							 MyConvert.ConvByteToStr(rx_mess[3])   );	
			
			// Назначение выход 1
			GlobalParam.param[135].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[17]) );
			// Назначение выход 2
			GlobalParam.param[136].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[18]) );

		}	
		
		// After a save the delay flag is set, so the next accepted answer only clears it and
		// leaves the rows in RCV. The answer after that marks every parameter YES and redraws.
		mTCPClientService.setConfirm();
		if( mTCPClientService.isFlDelayRefreshStatus() == false )	{
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else			
			mTCPClientService.setFlDelayRefreshStatus(false);
		
	 	return;
	}
	
	/**
	 * Запрос состояние всех параметров 
	 */
	private void SendReqAllParam()
	{
		// Постоянный опрос всех параметров панели оператора
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 31);
		
		// When the service is missing or not connected, the poll built from GetParam(DEV_CURRENT,
		// 31) is skipped for this frame.
		if( null != mTCPClientService )
			if( true == mTCPClientService.isConnected() ) {
				// Постоянный опрос всех параметров панели оператора
				mTCPClientService.ResendsetDataToQueue( mess, 3, 20, 5, LEN_WAIT_READ);
			}
	}
	
	/**
	 * Сохранение параметра
	 * @param addr_elem
	 * @param data
	 */
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data );
		 
		if( mTCPClientService != null )	{
			if( true == mTCPClientService.isConnected() ) {
				mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, 8);			
			}
			// This is set even when nothing was queued, so the next accepted answer still skips
			// the all-YES refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}	
	
//////////////////////////////////////////////////////////
// функции MainActiv							//
//////////////////////////////////////////////////////////
	
	/**
	 * onResume
	 */
	public void m_onResume() {
		if( mTCPClientService != null )
			mTCPClientService.ResendResume();	
	    // Every row then shows the wait animation until an accepted poll answer sets the
	    // parameters to YES.
	    GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	/**
	 * onPause
	 */
	public void m_onPause() {
		if( mTCPClientService != null )
			mTCPClientService.ResendPause();
	}
	
	/**
	 * onStop
	 */
	public void m_onStop() {
		btnFinish();
	}

	/**
	 * onDestroy
	 */
	public void m_onDestroy() {
		timer.cancel();
		// Drops ticks that were already posted, so TimerTick does not run after destruction.
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Показ списка параметров при наличии связи со станцией
	 */
	private void TimerTick() {
		// With no service set, the list's visibility is left unchanged.
		if( mTCPClientService != null ) {
			if( true == mTCPClientService.GetClientIsConnectedToStation() ) {
				if( true == flIsEnabled ) {
					LL_Win_List.setVisibility(View.VISIBLE);
				}
				else{
					LL_Win_List.setVisibility(View.GONE);
				}
			}
			else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}		
	}	
	
		
	/**
	 * Разбор ответа сервера
	 * @param mess
	 * @param len_wait
	 */		
	public void m_SendToParse(String  mess, int len_wait)
	{		 
        ParsingAnswerServer(mess, len_wait);
    }

	public void m_Finish() {
		// Every parameter goes to NO, so the next redraw shows "---" in both rows.
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn() {
	}
	
	/**
	 * Работа в главном фрейме MainActiv
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	
//////////////////////////////////////////////////////////
// return функции MainActiv								//
//////////////////////////////////////////////////////////
	

	/**
	 * Вкл/выкл обновления интерфейса и опроса
	 */
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	
	/**
	 * Связь с Активити Service соединением
	 * @param tTCPClientService 
	 */					
	public void setTCPClientService( TCPClientService tTCPClientService ) {
		mTCPClientService = tTCPClientService;
	}
	
	/**
	 * Установка обратного вызова окна
	 * @param iCB
	 */					
	public void SetInterfaceCB( InterfaceWin iCB ) {		
		callBackInterf = iCB;
	}

	public class BtnParamStringCallback implements  BtnParamString.InterfaceBtnParamString {
		@Override		
		 public void callingBack(int id_par, int val_par) {
			// Param 135 is written to element address 320 and param 136 to 321. Setting RCV at
			// once makes the row show the wait animation while the save is pending.
			if( id_par == 135 ) {
				// Сохранение параметра
				SendReqSaveParam( 320, val_par);

				GlobalParam.param[135].SetState( CodeState.STATE_RCV );
				// Действие при ожидания ответа от сервера
				RefreshStateParam();
				AssignOut1_disp();
			}
			else if(  id_par == 136  ) {
				// Сохранение параметра
				SendReqSaveParam( 321, val_par);

				GlobalParam.param[136].SetState( CodeState.STATE_RCV );
				// Действие при ожидания ответа от сервера
				RefreshStateParam();
				AssignOut2_disp();
			}
		}
		
		@Override		
		 public void callingBackString(int id_par, String val_par) {
		}	
		
		@Override		
		 public void callingBackCommand(int id_com, int num_chank) {
		}
		
		@Override		
		 public void callingBackGoto(int id_win) {		
			callBackInterf.cb_SetWin( id_win );
		}		
	} 
	
}
