/*
 * A panel that shows and edits one on/off station setting, param 175, through a TCP client
 * service. The host sets the service and the enabled flag, then calls m_SendMainFrame to queue a
 * 21-byte read request. Replies arrive at m_SendToParse, which checks their length and CRC, stores
 * the value and a connection bit, and redraws the row. Tapping the row queues a save to element
 * 351 and puts the parameter into the waiting state until a later reply. State is shared through
 * GlobalParam.param, whose per-parameter state picks what the row shows.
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

public class WinSP5SetPerifery extends RelativeLayout {
	public final String TAG = "WinSP5SetPerifery";

	/**
	 * Byte length of a full read reply; it is both the expected length queued in SendReqAllParam
	 * and the length that selects field decoding in ParsingAnswerServer.
	 */
	private static final int LEN_WAIT_READ=21;
	private static final int CONST_MINUS_5=-5;
	private static final int CONST_MINUS_8=-8;

	private Context mContext;
	private TCPClientService mTCPClientService;

	public boolean flIsEnabled;

	BtnParamStringCallback ParamStringCB;
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrSetPefiferyIn;
	private BtnParamString btnParStrSetPefiferyOut;
	private BtnParamString btnParStrAutokranEn2;
	private Timer timer;
	private Handler handler_tim;
	/**
	 * Taken from bit 0x02 of byte 18 of each full read reply; when true the value text gets an
	 * "(OK)" prefix.
	 */
	private boolean fl_is_connected_autokran2 = false;

	public WinSP5SetPerifery( Context context ) {
		super( context );
		mContext = context;
		initComponent();
	}

	public interface InterfaceWin {
		void cb_SetWin( int il_win );
	}

	InterfaceWin callBackInterf;

	private void initComponent() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mInflater.inflate( R.layout.win_list, this );

		// Starts false, so TimerTick keeps the list hidden until setEnable(true).
		flIsEnabled = false;

		btnParStrSetPefiferyIn = new BtnParamString( mContext, 26, "НАЗНАЧЕНИЕ ВХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
		btnParStrSetPefiferyOut = new BtnParamString( mContext, 27, "НАЗНАЧЕНИЕ ВЫХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY );
		// Id 175 ties this row to GlobalParam.param[175], and callingBack matches taps on it by
		// that id.
		btnParStrAutokranEn2 = new BtnParamString( mContext, 175, "Автокран 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr );
 
		LL_Win_List = (LinearLayout) findViewById( R.id.LL_Win_List );

		LL_Win_List.addView( btnParStrSetPefiferyIn );
		LL_Win_List.addView( btnParStrSetPefiferyOut );
		LL_Win_List.addView( btnParStrAutokranEn2 );

		LL_Win_List.setVisibility( View.GONE );

		// timer
		handler_tim = new Handler() {
			public void handleMessage( android.os.Message msg ) {
				TimerTick();
			}
		};
		timer = new Timer();
		// Ticks every 100 ms from creation; m_onDestroy cancels the timer.
		timer.schedule( new UpdateTimeTask(), 0, 100 );

		RefreshStateParam();

		// callback 

		ParamStringCB = new BtnParamStringCallback();
	}

	// Регистрирует callback кнопок параметров этого экрана
	public void setCB_from_Activity() {
		// Taps reach callingBack only after this call registers ParamStringCB through
		// BtnParamString's class-level init.
		BtnParamString.BtnParamStringCBInit( ParamStringCB );
    }
	
	private void btnFinish() {
		// Called from m_onStop; it cancels the per-button timers but leaves this panel's own timer
		// running.
		btnParStrSetPefiferyIn.TimerCancel();
		btnParStrSetPefiferyOut.TimerCancel();
		btnParStrAutokranEn2.TimerCancel();
	}


	// Connected Autokran 2 to Station
	private void AutokranEn2_disp() {
		// Connect state
		if ( GlobalParam.param[175].GetState() == CodeState.STATE_YES ) {
			if(fl_is_connected_autokran2)
				btnParStrAutokranEn2.getTVParamVal().setText( "(OK)" + GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()] );
            else
            	btnParStrAutokranEn2.getTVParamVal().setText( GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()] );
        	btnParStrAutokranEn2.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility( View.GONE );
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		// Waiting state
		} else if ( GlobalParam.param[175].GetState() == CodeState.STATE_RCV ) {
			// Infinite repeat keeps the icon spinning until the YES branch or the "---" branch
			// clears the animation.
			btnParStrAutokranEn2.anim.setRepeatCount( Animation.INFINITE );
			btnParStrAutokranEn2.getIVParamVal_wait().startAnimation( btnParStrAutokranEn2.anim );
			btnParStrAutokranEn2.getTVParamVal().setVisibility( View.GONE );
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility( View.VISIBLE );
		} else {
			btnParStrAutokranEn2.getTVParamVal().setText( "---" );
			btnParStrAutokranEn2.getTVParamVal().setVisibility( View.VISIBLE );
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility( View.GONE );
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		}
	}

	// Update
	private void RefreshStateParam() {

	 if(btnParStrAutokranEn2 != null)
		AutokranEn2_disp();
	}

	// Parsing
	private void ParsingAnswerServer(String mess, int len_wait ) {

		// Strings shorter than 8 characters are dropped before conversion.
		if ( mess.length() < 8 )
			return;
		
		byte[] rx_mess = MyConvert.AsciiToByte( mess );

		int mess_len = rx_mess.length;
		// The CRC covers every byte but the last two, with its low byte at len-2 and high byte at
		// len-1; for crc 0x1234 the frame must end 0x34, 0x12.
		int crc = MyCRC.Crc16( rx_mess, mess_len - 2 );
		if ( (byte) ( ( crc >> 8 ) & 0xFF ) != rx_mess[mess_len - 1] )
			return;
		if ( (byte) ( crc & 0xFF ) != rx_mess[mess_len - 2] )
			return;
		// The length must equal what the caller expected: 21 for a read, 8 for a save
		// acknowledgement.
		if ( len_wait != rx_mess.length ) {
			return;
		}

		// Any frame passing the checks marks the client as connected to the station.
		if ( mTCPClientService != null )
			mTCPClientService.SetClientIsConnectedToStation();

		// Реакция на команду выполнена. Можно проанализировать ответ.
		if ( LEN_WAIT_READ == rx_mess.length ) {
			byte byte_10 = rx_mess[10]; // Address param 1
			byte byte_11 = rx_mess[11]; // Address param 2
			byte byte_12 = rx_mess[12]; // Address param 3
			byte byte_13 = rx_mess[13]; // Data param 1
			byte byte_14 = rx_mess[14]; // Data param 2
			byte byte_15 = rx_mess[15]; // Data param 3
 			byte byte_18 = rx_mess[18]; // Data status

			TextView TV_Time = (TextView) findViewById( R.id.TV_Time );
			// Bytes 5, 4 and 3 are shown as hour, minute and second.
			String sh = MyConvert.ConvByteToStr( rx_mess[5] );
			String sm = MyConvert.ConvByteToStr( rx_mess[4] );
			String ss = MyConvert.ConvByteToStr( rx_mess[3] );
			TV_Time.setText( sh + ":" + sm + ":" + ss );

			// Byte 17 becomes the value with a zero high byte.
			GlobalParam.param[175].SetVal(MyConvert.ConvByteToInt( (byte) 0, rx_mess[17] ) );

			if( (byte_18 & 0x02 ) != 0)
				fl_is_connected_autokran2 = true;
			else
				fl_is_connected_autokran2 = false;
		}

		mTCPClientService.setConfirm();

		// After a save the flag is set, so the next valid reply only clears it and leaves states
		// unchanged; the reply after that marks all YES and redraws.
		if ( !mTCPClientService.isFlDelayRefreshStatus() ) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else
			mTCPClientService.setFlDelayRefreshStatus( false );
	}


	// Request all parameters
	private void SendReqAllParam() {
 		String str = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 23 );
		if ( mTCPClientService != null ) {
			if ( mTCPClientService.isConnected() )
				mTCPClientService.ResendsetDataToQueue( str, 3, 20, 5, LEN_WAIT_READ );
		}
	}

	// Request Save Parameters
	private void SendReqSaveParam( int addr_elem, int data ) {
	String str = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0, addr_elem, data );
		if ( mTCPClientService != null ) {
			if ( mTCPClientService.isConnected() )
				mTCPClientService.ResendsetDataToQueue( str, 5, 20, 5, 8 );
			// The flag is set even when not connected, so the first reply after reconnecting will
			// not refresh states.
			mTCPClientService.setFlDelayRefreshStatus( true );
		}

	}

	public void m_onResume() {
		if ( mTCPClientService != null )
			mTCPClientService.ResendResume();
		// Every parameter goes to RCV on resume, so the row spins until a reply arrives.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {
		if ( mTCPClientService != null )
			mTCPClientService.ResendPause();
	}

	public void m_onStop() {
		btnFinish();
	}

	public void m_onDestroy() {
		timer.cancel();
		// Removing queued messages stops any tick already posted from calling TimerTick after
		// destroy.
		handler_tim.removeCallbacksAndMessages(null);
	}

	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage( 0 );
		}
	}

	private void TimerTick() {

		// Without a service the list keeps whatever visibility it last had.
		if ( mTCPClientService != null ) {
			if ( mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled )
				LL_Win_List.setVisibility( View.VISIBLE );
			else
				LL_Win_List.setVisibility( View.GONE );
		}

	}

	// ОТВЕТ
	public void m_SendToParse( String data, int len_wait ) {
		ParsingAnswerServer( data, len_wait );
	}

	public void m_Finish() {
		// With all states NO, the next redraw shows "---".
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}

	// Позвать главный кадр
	public void m_SendMainFrame() {
		SendReqAllParam();
	}

 
	// Установить что экран сработал на выбор пользователя
	public void setEnable( boolean fl ) {
		flIsEnabled = fl;
	}

	public void setTCPClientService( TCPClientService tTCPClientService ) {
		mTCPClientService = tTCPClientService;
	}

	public void SetInterfaceCB( InterfaceWin il_cb ) {
		callBackInterf = il_cb;
	}

	// =========================================================
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

		public void callingBackCommand( int idParam, int value ) {

		}

		public void callingBackString( int idParam, String str ) {

		}

		// ===================================================================
		// BUTTONS
		// ===================================================================
		public void callingBack( int id, int val ) {
						
			if ( id == 175 ) {
				// The value is written to element 351 while the state goes to RCV, so the wait
				// icon shows until a reply marks it YES.
				SendReqSaveParam( 351, val );
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AutokranEn2_disp();
			}

		}

      
		public void callingBackGoto( int id_win ) {
			// SetInterfaceCB must have been called first, since callBackInterf is used here
			// without a check.
			callBackInterf.cb_SetWin( id_win );
		}

	}

}
