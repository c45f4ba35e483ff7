/*
 * A RelativeLayout panel that shows and edits three device parameters held in GlobalParam.param
 * slots 179, 180 and 181, exchanging them with a station through a TCPClientService supplied by
 * the owner. The host passes received frames to m_SendToParse, which checks length and CRC, copies
 * values and limits into the slots and redraws the three BtnParamString rows, while
 * m_SendMainFrame queues a read of all parameters. Edits return through BtnParamStringCallback,
 * which queues a write, marks the slot as awaiting reply and shows a wait animation. A 100 ms
 * Timer posts to a Handler so the list is shown only while the service reports a station
 * connection and setEnable(true) was called.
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

public class WinDetAlSens_Cl extends RelativeLayout {
	/* TCP */
	private static final int LEN_WAIT_READ = 32;
	/* Window*/
	public final String TAG = "WinDetAlSens_Cl";
    private static final int m = -8;
    private static final int k = -5;
    /**
     * Set by setEnable; on each tick it is combined with the station-connection flag to decide
     * whether LL_Win_List is visible.
     */
    public boolean flIsEnabled;
	InterfaceWin callBackInterf;
    /**
     * Created at the end of initComponent, but handed to BtnParamString only when
     * setCB_from_Activity is called.
     */
    BtnParamStringCallback ParamStringCB;

	/* Buttons Parametrs*/
	private BtnParamString btnParStrDetAlSensEn_Cl;
	private BtnParamString btnParStrDetAlSensDur_Cl;
	private BtnParamString btnParStrDetAlSensDelta_Cl;

	/* Controllers */
	private LinearLayout LL_Win_List;
	
	private Context mContext = null;
	/**
	 * Stays null until setTCPClientService; the request methods and the visibility tick skip their
	 * work while it is null.
	 */
	private TCPClientService mTCPClientService = null;
	
	private Timer timer;
	/**
	 * Built with the no-argument Handler constructor, so it uses the constructing thread's Looper
	 * and TimerTick runs there rather than on the Timer thread.
	 */
	private Handler handler_tim;

	public WinDetAlSens_Cl (Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	/* Layout Menu */
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates win_list directly into this layout, which is why findViewById on this panel
		// finds LL_Win_List and TV_Time.
		inflater.inflate(R.layout.win_list, this);
		flIsEnabled = false;
		/* Buttons Layout*/
		btnParStrDetAlSensEn_Cl = new BtnParamString(mContext, 179,
				"Опр.неиспр:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		// The numbers 179, 180 and 181 are both the ids reported back in callingBack and the
		// indexes the display methods read from GlobalParam.param.
		btnParStrDetAlSensDur_Cl = new BtnParamString(mContext, 180, "Период:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrDetAlSensDelta_Cl = new BtnParamString(mContext, 181, "Дельта:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		/* Buttons menu on panel*/
		LL_Win_List = ( LinearLayout ) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrDetAlSensEn_Cl);
		LL_Win_List.addView(btnParStrDetAlSensDur_Cl);
		LL_Win_List.addView(btnParStrDetAlSensDelta_Cl);
		// Kept hidden until TimerTick sees a connected station and an enabled panel.
		LL_Win_List.setVisibility(View.GONE);
		/* Таймер обновления видимости окна */
		handler_tim = new Handler() {
	        public void handleMessage(Message msg) {
	        	TimerTick();
	        }
	    };
	    timer = new Timer();
	    // Runs every 100 ms from now on; the tick only toggles panel visibility, and the timer is
	    // cancelled in m_onDestroy.
	    timer.schedule(new UpdateTimeTask(), 0, 100);
	    
	    // Draws the starting state of all three rows from whatever GlobalParam holds at
	    // construction.
	    RefreshStateParam();
	    ParamStringCB = new BtnParamStringCallback();
	} /* initComponent */
	
	public void setCB_from_Activity () {
		// Call this when the panel becomes active so that edits on its rows reach
		// BtnParamStringCallback.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	/* ---------------------------------------------------------
	 *  Обработчик очистки 
	 * ----------------------------------------------------------
	 */
	private void btnFinish() {
		// Stops each row's own timer; reached through m_onStop.
		btnParStrDetAlSensEn_Cl.TimerCancel();
		btnParStrDetAlSensDur_Cl.TimerCancel();
		btnParStrDetAlSensDelta_Cl.TimerCancel();
	}
	/* клиент */
	private void DetAlSensEn_Cl_disp() {
		// Three display states: STATE_YES shows the value used as an index into OnOffStr,
		// STATE_RCV swaps the text for the wait image, and any other state shows dashes. For
		// example, state YES with value 1 shows OnOffStr[1].
		if (GlobalParam.param[179].GetState() == CodeState.STATE_YES) {
			btnParStrDetAlSensEn_Cl.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[179].GetVal()]);
			btnParStrDetAlSensEn_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDetAlSensEn_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			// Clearing matters because the RCV branch sets the animation to repeat without end.
			btnParStrDetAlSensEn_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[179].GetState() == CodeState.STATE_RCV) {
			// The repeat count is set before starting so the wait image keeps turning until a
			// later refresh leaves STATE_RCV.
			btnParStrDetAlSensEn_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDetAlSensEn_Cl.getIVParamVal_wait().startAnimation(btnParStrDetAlSensEn_Cl.anim);
			btnParStrDetAlSensEn_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDetAlSensEn_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDetAlSensEn_Cl.getTVParamVal().setText("---");
			btnParStrDetAlSensEn_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDetAlSensEn_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDetAlSensEn_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	/* клиент */
	private void DetAlSensDur_Cl_disp() {
		// The same three-state display as the enable row, except the value comes from GetValStr
		// and the fallback text is two dashes.
		if (GlobalParam.param[180].GetState() == CodeState.STATE_YES) {
			btnParStrDetAlSensDur_Cl.getTVParamVal().setText(GlobalParam.param[180].GetValStr());
			btnParStrDetAlSensDur_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDetAlSensDur_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDetAlSensDur_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[180].GetState() == CodeState.STATE_RCV) {
			btnParStrDetAlSensDur_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDetAlSensDur_Cl.getIVParamVal_wait().startAnimation(btnParStrDetAlSensDur_Cl.anim);
			btnParStrDetAlSensDur_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDetAlSensDur_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDetAlSensDur_Cl.getTVParamVal().setText("--");
			btnParStrDetAlSensDur_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDetAlSensDur_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDetAlSensDur_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	/* клиент */
	private void DetAlSensDelta_Cl_disp() {
		// Follows DetAlSensDur_Cl_disp, applied to slot 181.
		if (GlobalParam.param[181].GetState() == CodeState.STATE_YES) {
			btnParStrDetAlSensDelta_Cl.getTVParamVal().setText(GlobalParam.param[181].GetValStr());
			btnParStrDetAlSensDelta_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDetAlSensDelta_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDetAlSensDelta_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[181].GetState() == CodeState.STATE_RCV) {
			btnParStrDetAlSensDelta_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDetAlSensDelta_Cl.getIVParamVal_wait().startAnimation(btnParStrDetAlSensDelta_Cl.anim);
			btnParStrDetAlSensDelta_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDetAlSensDelta_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDetAlSensDelta_Cl.getTVParamVal().setText("--");
			btnParStrDetAlSensDelta_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDetAlSensDelta_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDetAlSensDelta_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	private void RefreshStateParam() {
		// Each row is checked on its own, so a row that has not been created yet is skipped while
		// the others are still drawn.
		if (btnParStrDetAlSensEn_Cl != null) {
			DetAlSensEn_Cl_disp();
		}
		if (btnParStrDetAlSensDur_Cl != null) {
			DetAlSensDur_Cl_disp();
		}
		if (btnParStrDetAlSensDelta_Cl != null) {
			DetAlSensDelta_Cl_disp();
		}
	}
	
    /* ответ от сервера парсинг сообщения */
	private void ParsingAnswerServer(String mess, int len_wait) {
		final int Time_hh = 5;
		final int Time_mm = 4;
		final int Time_ss = 3;
		// Messages shorter than 8 characters are dropped before any conversion.
		if (mess.length() < 8) {
			return;
		}
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// The CRC-16 covers every byte except the last two, which hold the CRC low byte and then
		// the high byte; a mismatch in either drops the frame without any change.
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		if ((byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len-1]) {
			return;
		}
		if ((byte) (crc & 0xFF) != rx_mess[mess_len-2]) {
			return;
		}
		// The frame must also be exactly the length its request was queued with: 32 for a full
		// read, or 8 for a single write.
		if (len_wait != rx_mess.length) {
			return;
		}
		if (mTCPClientService != null) {
			mTCPClientService.SetClientIsConnectedToStation();
		}
		// Only a full-read reply carries data. Bytes 5, 4 and 3 give the time, byte 17 is the
		// enable value with a zero high byte, and bytes 18 to 29 are value, minimum and maximum
		// byte pairs for slots 180 and then 181.
		if (LEN_WAIT_READ == rx_mess.length) {
			byte baddr = rx_mess[10]; /* адрес блока */
			byte badr = rx_mess[11]; /* адрес ячейки для передачи */
			byte bcmd =	rx_mess[12]; /* 03 - чтение от сервера */
			byte bstatus = rx_mess[13]; /* код обменна сервер возвращает 0 - true*/
			byte bpar = rx_mess[14]; /* номер параметра */
			byte bcod = rx_mess[15]; /* номер индекса */
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[Time_hh]) + ":" + MyConvert.ConvByteToStr(rx_mess[Time_mm]) + ":" + MyConvert.ConvByteToStr(rx_mess[Time_ss]));
			GlobalParam.param[179].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[17])); 
			GlobalParam.param[180].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
			GlobalParam.param[180].SetValMin(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
			GlobalParam.param[180].SetValMax(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]));
			GlobalParam.param[181].SetVal(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
			GlobalParam.param[181].SetValMin(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));
			GlobalParam.param[181].SetValMax(MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29]));
		}
		mTCPClientService.setConfirm();
		// SendReqSaveParam sets this flag, so the first valid reply after a write only clears it
		// and leaves the rows waiting. The next reply marks every parameter YES and redraws.
		if (mTCPClientService.isFlDelayRefreshStatus() == false) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}			
	}
	
	/* Запрос на сервер для получения всех параметров */
    private void SendReqAllParam(){
    	String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_DET_AL_SENS_CL);
    	if (mTCPClientService != null){
    		if (mTCPClientService.isConnected()) {
    			// Queued with the arguments 3, 20 and 5 and an expected reply length of
    			// LEN_WAIT_READ, which ParsingAnswerServer compares with the received frame
    			// length.
    			mTCPClientService.ResendsetDataToQueue(mess,
    					3,
    					20,
    					5,
    					LEN_WAIT_READ);
    		}
    	}
	}
    /* Запрос на сервер для записи/ чтения одного параметра */
    private void SendReqSaveParam(int addr_elem, int data) {
    	// Builds a request that writes data into device element addr_elem.
    	String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
    	if (mTCPClientService != null) {
    		if (mTCPClientService.isConnected()) {
    			mTCPClientService.ResendsetDataToQueue(mess,
    					5,
    					20,
    					5,
    					8);    			
    		}
    		// Set even when not connected, so the next reply after any write attempt skips one
    		// refresh.
    		mTCPClientService.setFlDelayRefreshStatus(true);
    	}
    }

	/* возобновить сервис сетевого клиента */
	public void m_onResume() {
		if ( mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}
		// Every parameter is marked as awaiting reply, so the rows show the wait image until a
		// fresh reply marks them YES.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	/* Отсановить клиент */
	public void m_onPause() {
		if ( mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}
	
	/* остановить таймеры кнопок */
	public void m_onStop() {
		btnFinish();
	}
	public void m_onDestroy() {
		timer.cancel();
		// Cancelling the Timer does not withdraw a tick already posted to the Handler, so pending
		// message 0 is removed as well.
		handler_tim.removeMessages(0);
	}
	/* таймер (100 мс) */
	private void TimerTick() {
		if (mTCPClientService != null) {
			// The else branch hides the list whenever either condition fails, so disabling the
			// panel or losing the station hides it within one 100 ms tick.
			if (mTCPClientService.GetClientIsConnectedToStation() == true && flIsEnabled == true) {
				LL_Win_List.setVisibility(View.VISIBLE);
			}
			else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}
	/* Главный монитор передает все принятые параметры */
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}
	
	public void m_Finish() {
		// Only the shared states change here; the rows pick up the new state on the next refresh,
		// where a state other than YES or RCV shows dashes.
		GlobalParam.SetParamStateAllNo();
	}
	
	/* Главный монитор передает состояние соединения */
	public void m_IsConn() {
		
	}
	
    /* Главный монитор передает обнавить все параметры */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}
	
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
	
	/* Таймер автоматического обновления данных */
    class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts message 0 and leaves the view work to
			// handleMessage.
			handler_tim.sendEmptyMessage(0);
		}
    }
    
    /* ---------------------------------------------------------
     *  Обработчик CallBack Interface
     * ----------------------------------------------------------
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		public void callingBack(int id, int val){
			// Each row id maps to a device element: 179 to 3775, 180 to 3776 and 181 to 3777. The
			// slot is set to RCV after queuing so its row shows the wait image until a reply marks
			// it YES.
			if(id == 179) {
				SendReqSaveParam(3775,val);
				GlobalParam.param[179].SetState(CodeState.STATE_RCV);//присваиваем статус отпрвки данных
				RefreshStateParam();
				DetAlSensEn_Cl_disp();
			} else if (id == 180) {
				SendReqSaveParam(3776, val);
				GlobalParam.param[180].SetState(CodeState.STATE_RCV);//присваиваем статус отпрвки данных
				RefreshStateParam();
				DetAlSensDur_Cl_disp();
			}
			else if (id == 181) {
				SendReqSaveParam(3777, val);
				GlobalParam.param[181].SetState(CodeState.STATE_RCV);//присваиваем статус отпрвки данных
				RefreshStateParam();
				DetAlSensDelta_Cl_disp();
			}
		}
		public void callingBackGoto(int id) {
			// Passes navigation to the InterfaceWin given through SetInterfaceCB.
			callBackInterf.cb_SetWin(id);
		}
		public void callingBackCommand(int id, int cmd) {
		}
		public void callingBackString(int id, String str) {
		}
    };
    /* ---------------------------------------------------------
     *  Обработчик CallBack Interface
     * ----------------------------------------------------------
     */
    public interface InterfaceWin{
		void cb_SetWin(int fl);
	}
}
