/*
 * Shows a five-row settings list and keeps three values, params 22, 21 and 23, in step with a
 * station over TCPClientService. The rows for params 27 and 15 are added but never redrawn here.
 * The host drives it: m_SendMainFrame queues a poll built from GetParam(DEV_CURRENT, 2), and
 * m_SendToParse passes back answers, which are checked by CRC and length, copied into
 * GlobalParam.param and redrawn. A button edit reaches BtnParamStringCallback, which queues a save
 * and shows a wait animation. A 100 ms timer, relayed to the handler's thread, shows the list only
 * with a live station link and setEnable(true).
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

public class WinJuniorProSetting extends RelativeLayout{

	
	public final String TAG = "WinJuniorProSetting";
	private Context mContext;
	// Ожидаемая длина ответа на запрос всех параметров
	private static final int LEN_WAIT_READ = 28;
	private static final int CODE_K = -5;
	private static final int CODE_M = -8;

    /**
     * TimerTick reads this on every tick. While it is false the list stays hidden even when the
     * station is connected.
     */
    public boolean flIsEnabled;

	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrVolBass;
	private BtnParamString btnParStrLoadBass;
	private BtnParamString btnParStrGoFiltDoliv;
	private BtnParamString btnParStrGoDosingInfo;
	private BtnParamString btnParStrBL_BR;

	private TCPClientService mTCPClientService;
	private Handler handler_tim;
	private Timer timer;
	/**
	 * Created at the end of initComponent. BtnParamString gets it only when setCB_from_Activity is
	 * called.
	 */
	BtnParamStringCallback ParamStringCB;
	/**
	 * callingBackGoto uses this without a check, so SetInterfaceCB has to be called before a
	 * button can request another window.
	 */
	InterfaceWin callBackInterf;
	
	/**
	 * The host implements this. cb_SetWin receives the id that a button passes through
	 * callingBackGoto.
	 */
	public interface InterfaceWin {
		public void cb_SetWin(int id_win );
	}
	
    public WinJuniorProSetting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

	private void initComponent() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view lets findViewById reach LL_Win_List here and TV_Time in
        // ParsingAnswerServer.
        mInflater.inflate(R.layout.win_list, this);
        
    	flIsEnabled = false;
    	// Params 22 and 23 use up/down editing and param 21 picks from GlobalParam.LoadPoolShort.
    	// Params 27 and 15 use BTN_PARAM_EDIT_EMPTY and are never refreshed by RefreshStateParam.
    	btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
    	btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,  GlobalParam.LoadPoolShort);
    	btnParStrGoFiltDoliv = new BtnParamString(mContext, 27, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	btnParStrBL_BR = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

    	LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
    	LL_Win_List.addView( btnParStrVolBass );
    	LL_Win_List.addView( btnParStrLoadBass );
    	LL_Win_List.addView( btnParStrGoFiltDoliv );
    	LL_Win_List.addView( btnParStrGoDosingInfo );
    	LL_Win_List.addView( btnParStrBL_BR );
    	// Stays hidden until TimerTick sees both a station link and flIsEnabled.
    	LL_Win_List.setVisibility(View.GONE);

    	GlobalParam.param[21].SetValMin( 0 );
    	// Only param 21 gets fixed bounds here. The min and max of params 22 and 23 come from each
    	// 28-byte poll answer.
    	GlobalParam.param[21].SetValMax( GlobalParam.LoadPoolShort.length );     	
    	
		// Обработка тиков таймера в потоке интерфейса
		handler_tim = new Handler() {  
			@Override  
			public void handleMessage(android.os.Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// Fires at once and then every 100 ms until m_onDestroy cancels it.
		timer.schedule(new UpdateTimeTask(), 0, 100); 

		// Draws the three value rows before the first answer, using whatever state GlobalParam
		// already holds.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
        
    }
	
	// вызов callback
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit( ParamStringCB );	
	}
	
	class UpdateTimeTask extends TimerTask {  
		public void run() {  
				// Runs on the Timer's thread, so it only posts to handler_tim, and TimerTick does
				// the view work.
				handler_tim.sendEmptyMessage(0);  
		}  
	}	
	
	/**
	 * Cancels each button's internal timer. m_onStop calls it.
	 */
	private void btnFinish() {
		btnParStrVolBass.TimerCancel();
		btnParStrLoadBass.TimerCancel();
		btnParStrGoFiltDoliv.TimerCancel();
		btnParStrGoDosingInfo.TimerCancel();
		btnParStrBL_BR.TimerCancel();
	}
    
	/**
	 * Three looks from param 22's state: YES shows GetValStr, RCV shows the looping wait animation
	 * in place of the text, and anything else shows "--.-".
	 */
	private void PoolValBass_disp() {
		if( GlobalParam.param[22].GetState() == CodeState.STATE_YES ) {
			btnParStrVolBass.getTVParamVal().setText( GlobalParam.param[22].GetValStr() );
			btnParStrVolBass.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolBass.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[22].GetState() == CodeState.STATE_RCV ) {
			btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
			btnParStrVolBass.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolBass.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrVolBass.getTVParamVal().setText( "--.-" );
			btnParStrVolBass.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolBass.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void PoolLoad_disp() {
		if( GlobalParam.param[21].GetState() == CodeState.STATE_YES ) {
			// The text is the LoadPoolShort entry indexed by param 21's value. Other states show
			// the wait animation or "--.-" as in the other rows.
			btnParStrLoadBass.getTVParamVal().setText( GlobalParam.LoadPoolShort[GlobalParam.param[21].GetVal()] );
			btnParStrLoadBass.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[21].GetState() == CodeState.STATE_RCV ) {
			btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
			btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
			btnParStrLoadBass.getTVParamVal().setVisibility(View.GONE);
			btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrLoadBass.getTVParamVal().setText( "--.-" );
			btnParStrLoadBass.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
		}
	
	}
	
	/**
	 * Same three-state display for param 23, using "-" as the placeholder.
	 */
	private void PoolBL_BR_disp() {
		if( GlobalParam.param[23].GetState() == CodeState.STATE_YES ) {
			btnParStrBL_BR.getTVParamVal().setText( GlobalParam.param[23].GetValStr() );
			btnParStrBL_BR.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
		}
		else if( GlobalParam.param[23].GetState() == CodeState.STATE_RCV ) {
			btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
			btnParStrBL_BR.getTVParamVal().setVisibility(View.GONE);
			btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrBL_BR.getTVParamVal().setText( "-" );
			btnParStrBL_BR.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
		}
	
	}
	
	/**
	 * Redraws params 22, 21 and 23. The two plain rows have no value to show.
	 */
	private void RefreshStateParam()
	{
		if( btnParStrVolBass != null )
			PoolValBass_disp();	
		if( btnParStrLoadBass != null )
			PoolLoad_disp();	
		if( btnParStrBL_BR != null )
			PoolBL_BR_disp();	
	}
	
	/**
	 * Разбор ответа сервера
	 * @param mess
	 * @param len_wait
	 */		
	@SuppressWarnings("unused")
	private void ParsingAnswerServer(String  mess, int len_wait)
	{	
		// Strings shorter than 8 characters are dropped before conversion or CRC work.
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
		// The poll expects 28 bytes and a save expects 8. An 8-byte answer passes here but skips
		// the data branch below.
		if( len_wait != rx_mess.length )
			return;
		
		// Only a fully checked answer marks the link as up, which TimerTick needs before it shows
		// the list.
		if( mTCPClientService != null )
			mTCPClientService.SetClientIsConnectedToStation();
		
		// In a 28-byte answer, bytes 5, 4 and 3 go to TV_Time. Byte pairs 16–17, 18–19 and 20–21
		// give param 22's value, min and max. Byte 22 gives param 21. Bytes 23, 24 and 25 give
		// param 23's value, min and max, each single byte paired with a zero first byte.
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
			
			// Объем бассейна
			GlobalParam.param[22].SetVal( MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]) );
			GlobalParam.param[22].SetValMin( MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]) );
			GlobalParam.param[22].SetValMax( MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]) );
			// Нагрузка 
			GlobalParam.param[21].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[22]) );
			// Яркость дисплея
			GlobalParam.param[23].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[23]) );
			GlobalParam.param[23].SetValMin( MyConvert.ConvByteToInt((byte)0,rx_mess[24]) );
			GlobalParam.param[23].SetValMax( MyConvert.ConvByteToInt((byte)0,rx_mess[25]) );

		}	
		
		// A save sets the delay flag, so the next accepted answer only clears it and the rows stay
		// in RCV. The answer after that sets every parameter to YES and redraws.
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
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
		
		// With no service or no connection, this frame's poll is skipped and nothing is queued.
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
		// Builds the write of data to element address addr_elem on the current device.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data );
		 
		if( mTCPClientService != null )	{
			if( true == mTCPClientService.isConnected() ) {
				mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, 8);			
			}
			// This is set even when the write was not queued, so the next accepted answer still
			// skips the all-YES refresh.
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
	    // Puts every parameter into RCV, so all value rows show the wait animation until an
	    // accepted poll answer marks them YES.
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
		// Stops further ticks. This does not clear handler_tim, so a tick that was already posted
		// can still reach TimerTick.
		timer.cancel();
	}
	
	/**
	 * Показ списка параметров при наличии связи со станцией
	 */
	private void TimerTick() {
		// If no service was set, the list's visibility is left as it was.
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
		// Every parameter goes to NO, so the next redraw shows the placeholders.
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
		// TimerTick picks this up on the next tick, within 100 ms.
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
			// Param 22 is saved to element address 3110, param 21 to 3250 and param 23 to 200.
			// Each row switches to RCV at once so its wait animation runs while the save is
			// pending.
			if( id_par == 22 ) {
				// Сохранение параметра
				SendReqSaveParam( 3110, val_par);

				GlobalParam.param[22].SetState( CodeState.STATE_RCV );
				// Действие при ожидания ответа от сервера
				RefreshStateParam();
				PoolValBass_disp();
			}
			else if( id_par == 21 ){
				// Сохранение параметра
				SendReqSaveParam( 3250, val_par);

				GlobalParam.param[21].SetState( CodeState.STATE_RCV );
				// Действие при ожидания ответа от сервера
				RefreshStateParam();
				PoolLoad_disp();
			}
			else if( id_par == 23 ){
				// Сохранение параметра
				SendReqSaveParam( 200, val_par);

				GlobalParam.param[23].SetState( CodeState.STATE_RCV );
				// Действие при ожидания ответа от сервера
				RefreshStateParam();
				PoolBL_BR_disp();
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
			// Passes the requested window id straight up to the host through callBackInterf.
			callBackInterf.cb_SetWin(id_win);
		}		
	} 
	
}
