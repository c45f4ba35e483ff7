/*
 * Shows a panel with three parameter buttons: input assignment, output assignment and an on/off
 * toggle bound to GlobalParam.param[175]. It keeps the panel in step with a station reached
 * through a TCPClientService. A 100 ms Timer posts to a Handler, and TimerTick shows the list only
 * while the service reports a station connection and flIsEnabled is true. Requests leave through
 * SendReqAllParam and SendReqSaveParam. Replies return through m_SendToParse, where
 * ParsingAnswerServer checks their CRC and length, updates param 175 and the connection flag, then
 * redraws. setTCPClientService must be called before any request is queued, and the m_on* methods
 * follow the activity lifecycle.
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

public class WinACCSetPerifery extends RelativeLayout {
	public final String TAG = "WinACCSetPerifery";  
	private Context mContext;
	/**
	 * Byte length of a full status reply: it is the length SendReqAllParam waits for, and the only
	 * length ParsingAnswerServer decodes.
	 */
	private static final int LEN_WAIT_READ = 21;
	private static final int MINUS_FIVE = -5;
	private static final int MINUS_EIGHT = -8;
	public boolean flIsEnabled;
	private LinearLayout   LL_Win_List;
	private BtnParamString btnParStrSetPefiferyIn;
	private BtnParamString btnParStrSetPefiferyOut;
	private BtnParamString btnParStrAutokranEn2;
	private Timer timer;
	private Handler handler_tim;
	private TCPClientService  mTCPClientService;
	/**
	 * Set from bit value 2 of byte 18 of a status reply; when true, the toggle's text gets an
	 * "(OK)" prefix.
	 */
	private boolean fl_is_connected_autokran2 = false;
	public WinACCSetPerifery(Context context) {
		super(context);
		mContext =context;
		initComponent();
	}
	private void initComponent() {
		LayoutInflater li=(LayoutInflater) getContext()
		                                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this);

		flIsEnabled = false;
		btnParStrSetPefiferyIn = new BtnParamString(mContext, 30,
						"НАЗНАЧЕНИЕ ВХОДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrSetPefiferyOut = new BtnParamString(mContext,31,
						"НАЗНАЧЕНИЕ ВЫХОДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrAutokranEn2 = new BtnParamString(mContext,175,
						"Автокран 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.OnOffStr);
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrSetPefiferyIn);
		LL_Win_List.addView(btnParStrSetPefiferyOut);
		LL_Win_List.addView(btnParStrAutokranEn2);
		// Starts hidden; only TimerTick makes it visible.
		LL_Win_List.setVisibility(View.GONE);
		
		// Timer tasks run on a background thread, so the task only posts message 0, and the view
		// changes in TimerTick run on this Handler's thread.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// First tick runs at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		RefreshStateParam();
		ParamStringCB = new BtnParamStringCallback();
	}
	/**
	 * Button presses reach BtnParamStringCallback only after this registers it with
	 * BtnParamString.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	/*Функция закрывает таймеры всех кнопок*/	
	private void btnFinish() {
		btnParStrSetPefiferyIn.TimerCancel();
		btnParStrSetPefiferyOut.TimerCancel();
		btnParStrAutokranEn2.TimerCancel();
	}
	
	
	/**
	 * The view is picked from param 175's state. STATE_YES shows OnOffStr indexed by the value
	 * (value 1 shows OnOffStr[1]), with "(OK)" first when connected. STATE_RCV hides the text and
	 * spins the wait icon without end. Any other state shows "---".
	 */
	private void AutokranEn2_disp() {
		if (GlobalParam.param[175].GetState() == CodeState.STATE_YES) {
			if (fl_is_connected_autokran2 == true)
				btnParStrAutokranEn2.getTVParamVal().setText("(OK)"+GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()]);
			else
				btnParStrAutokranEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()]);
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[175].GetState() == CodeState.STATE_RCV) {
			btnParStrAutokranEn2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAutokranEn2.getIVParamVal_wait().startAnimation(btnParStrAutokranEn2.anim);
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAutokranEn2.getTVParamVal().setText("---");
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void RefreshStateParam() {
		if (btnParStrAutokranEn2 != null) { AutokranEn2_disp(); }
	}
	/*Принимаем строку ascii и длину ожидаемого сообщения. Парсим его*/
	/*Проверяем КС*/
	private void ParsingAnswerServer(String mess, int len_wait) {
		
		// Strings under 8 characters are dropped before conversion.
		if(mess.length() < 8) return;
		byte [] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// The CRC covers every byte but the last two, which must hold it low byte first. In a
		// 21-byte reply, bytes 0–18 are checked against byte 19 (low) and byte 20 (high).
		int crc = MyCRC.Crc16(rx_mess,mess_len - 2);
		byte crc_hi = (byte) ((crc>>8) & 0xFF);
		byte crc_lo = (byte) (crc & 0xFF);
		if (crc_hi != rx_mess[rx_mess.length-1] || crc_lo != rx_mess[rx_mess.length-2] )
		   return;
	 	// A reply with a valid CRC but the wrong length is still dropped, so an 8-byte save
	 	// acknowledgement counts only when len_wait is 8.
	 	if (len_wait != rx_mess.length)
			return;
	 	else {
	 		if (mTCPClientService != null)
	 			mTCPClientService.SetClientIsConnectedToStation();
	 		// Only a status reply is decoded: bytes 5, 4 and 3 go colon-separated into TV_Time,
	 		// and byte 17 becomes param 175's value.
	 		if(LEN_WAIT_READ == rx_mess.length) {
				byte flags;
				flags = rx_mess[18];
				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
				TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5]) + ":"
						       + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
						       + MyConvert.ConvByteToStr(rx_mess[3]) );
			
				GlobalParam.param[175].SetVal( 
						MyConvert.ConvByteToInt((byte) 0,rx_mess[17]) );
				if ( (flags & 2) != 0) fl_is_connected_autokran2 = true;
				else fl_is_connected_autokran2 = false;
	 		}
			// After a save request, the delay flag makes the next accepted reply only clear it.
			// Param 175 then keeps STATE_RCV until the following reply marks all states YES and
			// redraws.
			mTCPClientService.setConfirm();
			if (mTCPClientService.isFlDelayRefreshStatus() == false) {
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			} else
				mTCPClientService.setFlDelayRefreshStatus(false);
	 	}
	}

	/*Функция отправляет запрос на получение всех параметров от сервера*/ 
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 29);
		if (mTCPClientService != null) {
			// Nothing is queued when the service is missing or disconnected.
			if(mTCPClientService.isConnected() == true) {
				mTCPClientService.ResendsetDataToQueue (
						mess,
						3,
						20,
						5,
						LEN_WAIT_READ);
			}
		}
	}

	/*Функция отправляет запрос на сохранение параметра*/
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess;
		// Builds the write of data to element addr_elem; its acknowledgement is expected to be 8
		// bytes long.
		mess = GlobalParam.SetParam (CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected() ==  true) {
				mTCPClientService.ResendsetDataToQueue(
					mess,
					5,
					20,
					5,
					8);
			}
			// Set whenever a service exists, even if the request was not queued because it was
			// disconnected.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	public void m_onResume() {
		if (mTCPClientService != null)
			mTCPClientService.ResendResume();
		// Marks every parameter as awaiting data, so the toggle shows the wait icon until a reply
		// arrives.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause() {
		if (mTCPClientService != null)
			mTCPClientService.ResendPause();
	}
	public void m_onStop() {
		btnFinish();
	}
	public void m_onDestroy() {
		// Cancelling the timer and then removing queued message 0 stops any further TimerTick.
		timer.cancel();
		handler_tim.removeMessages(0);
	}
	/*Таймер для формирования интерфейса*/
	private void TimerTick() {
		// With no service set, visibility is left as it was.
		if (mTCPClientService != null) {
			if ((mTCPClientService!=null && mTCPClientService.GetClientIsConnectedToStation() == true)
					&& flIsEnabled == true)	
				LL_Win_List.setVisibility(View.VISIBLE);
			else
				LL_Win_List.setVisibility(View.GONE);
		}
	}
	/*обработчик таймера*/
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	/*Обрабатываем полученное сообщение*/
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data,len_wait);
	}
	public void m_Finish() {
		// Marks all parameters as having no data, so the next redraw shows "---".
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn() {
	}
	/*Запрашивает текущие параметры*/
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}



	public interface  InterfaceWin {
		public void cb_SetWin(int num);
	}
	InterfaceWin callBackInterf;
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
	
	BtnParamStringCallback ParamStringCB;
	public class BtnParamStringCallback  implements BtnParamString.InterfaceBtnParamString {
		public void callingBack(int id,int value) {
			// Only id 175 is handled. The chosen value is written to element 351, and the state
			// goes to STATE_RCV so the wait icon shows until a reply confirms it.
			if(id == 175) {
				SendReqSaveParam(351,value);
				GlobalParam.param[175].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AutokranEn2_disp();
			}
		}
		public void callingBackString(int id,String s_value) {
		}
		public void callingBackCommand(int id,int cmd) {
		}
		public void callingBackGoto(int id) {
			// callBackInterf is set only through SetInterfaceCB.
			callBackInterf.cb_SetWin(id);
		}
	}
}
