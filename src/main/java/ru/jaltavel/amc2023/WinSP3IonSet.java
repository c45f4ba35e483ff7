/*
 * Shows six editable device parameters, held in the shared GlobalParam.param table at indices 151
 * to 156, as BtnParamString rows, and keeps them in step with a station through TCPClientService.
 * Replies arrive through m_SendToParse and are checked for CRC and length. A full read reply of
 * LEN_WAIT_READ bytes is decoded into the table and the time label, and each row then shows a
 * value, a spinner or a placeholder according to its parameter's state. Edits made in a row come
 * back through BtnParamStringCallback, which queues a write request and marks the parameter as
 * waiting. The owner must call setTCPClientService, SetInterfaceCB and setCB_from_Activity, and
 * must forward the lifecycle calls m_onResume through m_onDestroy.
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

public class WinSP3IonSet extends RelativeLayout {
	public final String TAG = "WinSP3IonSet";

	private Context mContext;
	private TCPClientService mTCPClientService;

	private LinearLayout LL_Win_List;

	/**
	 * TimerTick reads this on every tick. initComponent sets it to false, so the list stays hidden
	 * until the owner calls setEnable(true).
	 */
	public boolean flIsEnabled;
	/**
	 * callingBackGoto calls this without a null check, so SetInterfaceCB must be called before any
	 * row reports a goto.
	 */
	InterfaceWin callBackInterf;

    /**
     * The handler is created on the thread that builds the view, so messages posted from the
     * Timer's own thread run TimerTick on that thread, where views may be changed.
     */
    private Handler handler_tim;
	private Timer timer;

	BtnParamStringCallback ParamStringCB;

	private BtnParamString btnParStrCurrCu;
	private BtnParamString btnParStrCurrAg;
	private BtnParamString btnParStrKRegCu;
	private BtnParamString btnParStrKRegAg;
	private BtnParamString btnParStrSpendCu;
	private BtnParamString btnParStrSpendAg;

	/**
	 * This is the byte length of a full read reply: data bytes up to index 48, plus two CRC bytes
	 * at indices 49 and 50. Only replies of this length are decoded into parameters.
	 */
	private static final int LEN_WAIT_READ = 51;

	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;

	public WinSP3IonSet(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view itself and must contain LL_Win_List and TV_Time,
		// which are looked up later.
		inflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;

		// Each row's id is the GlobalParam.param index it displays, and the callbacks report that
		// same id. The first four rows use up/down editing; the last two use the SET_ION mode,
		// whose actions arrive through callingBackCommand.
		btnParStrCurrCu = new BtnParamString(mContext, 151, "Ток Cu,A:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrCurrAg = new BtnParamString(mContext, 152, "Ток Ag,A:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrKRegCu = new BtnParamString(mContext, 153, "К рег Cu:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrKRegAg = new BtnParamString(mContext, 154, "К рег Ag:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrSpendCu = new BtnParamString(mContext, 155, "Расход Cu,кг:", BtnParamString.BTN_PARAM_EDIT_SET_ION);
		btnParStrSpendAg = new BtnParamString(mContext, 156, "Расход Ag,кг:", BtnParamString.BTN_PARAM_EDIT_SET_ION);

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrCurrCu);
		LL_Win_List.addView(btnParStrCurrAg);
		LL_Win_List.addView(btnParStrKRegCu);
		LL_Win_List.addView(btnParStrKRegAg);
		LL_Win_List.addView(btnParStrSpendCu);
		LL_Win_List.addView(btnParStrSpendAg);
		// The list stays hidden until TimerTick sees both a station link and the enable flag.
		LL_Win_List.setVisibility(View.GONE);

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
            	
            	TimerTick();
            };
        };

		timer = new Timer();
		// The first tick runs immediately and then one runs every 100 ms, until m_onDestroy
		// cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// Draws every row from whatever states the shared table already holds.
		RefreshStateParam();

		// The callback is only created here. setCB_from_Activity must be called afterwards to hand
		// it to BtnParamString.
		ParamStringCB = new BtnParamStringCallback();
	}

	/**
	 * Passes this window's callback to BtnParamString through a class-level call. It must run
	 * after construction, because ParamStringCB exists only once initComponent has finished.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Stops each row's own timer; m_onStop calls this.
	 */
	private void btnFinish() {

		btnParStrCurrCu.TimerCancel();
		btnParStrCurrAg.TimerCancel();
		btnParStrKRegCu.TimerCancel();
		btnParStrKRegAg.TimerCancel();
		btnParStrSpendCu.TimerCancel();
		btnParStrSpendAg.TimerCancel();
	}

	/**
	 * Picks one of three looks from the state of param 151. STATE_YES shows the GetValStr text,
	 * STATE_RCV hides the text and spins the wait image with the row's animation repeated forever,
	 * and any other state shows a placeholder. The other five _disp methods follow the same
	 * pattern, each with its own index and placeholder.
	 */
	private void CurrCu_disp() {
		if (GlobalParam.param[151].GetState() == CodeState.STATE_YES) {
	        btnParStrCurrCu.getTVParamVal().setText(GlobalParam.param[151].GetValStr());
			btnParStrCurrCu.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCurrCu.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCurrCu.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[151].GetState() == CodeState.STATE_RCV) {
			btnParStrCurrCu.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCurrCu.getIVParamVal_wait().startAnimation(btnParStrCurrCu.anim);
			btnParStrCurrCu.getTVParamVal().setVisibility(GONE);
			btnParStrCurrCu.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrCurrCu.getTVParamVal().setText("-.-");
			btnParStrCurrCu.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCurrCu.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCurrCu.getIVParamVal_wait().clearAnimation();
		}
	}

	private void CurrAg_disp() {
		if (GlobalParam.param[152].GetState() == CodeState.STATE_YES) {
	        btnParStrCurrAg.getTVParamVal().setText(GlobalParam.param[152].GetValStr());
			btnParStrCurrAg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCurrAg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCurrAg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[152].GetState() == CodeState.STATE_RCV) {
			btnParStrCurrAg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCurrAg.getIVParamVal_wait().startAnimation(btnParStrCurrAg.anim);
			btnParStrCurrAg.getTVParamVal().setVisibility(GONE);
			btnParStrCurrAg.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrCurrAg.getTVParamVal().setText("-.--");
			btnParStrCurrAg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCurrAg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCurrAg.getIVParamVal_wait().clearAnimation();
		}
	}

	private void KRegCu_disp() {
		if (GlobalParam.param[153].GetState() == CodeState.STATE_YES) {
	        btnParStrKRegCu.getTVParamVal().setText(GlobalParam.param[153].GetValStr());
			btnParStrKRegCu.getTVParamVal().setVisibility(VISIBLE);
			btnParStrKRegCu.getIVParamVal_wait().setVisibility(GONE);
			btnParStrKRegCu.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[153].GetState() == CodeState.STATE_RCV) {
			btnParStrKRegCu.anim.setRepeatCount(Animation.INFINITE);
			btnParStrKRegCu.getIVParamVal_wait().startAnimation(btnParStrKRegCu.anim);
			btnParStrKRegCu.getTVParamVal().setVisibility(GONE);
			btnParStrKRegCu.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrKRegCu.getTVParamVal().setText("--");
			btnParStrKRegCu.getTVParamVal().setVisibility(VISIBLE);
			btnParStrKRegCu.getIVParamVal_wait().setVisibility(GONE);
			btnParStrKRegCu.getIVParamVal_wait().clearAnimation();
		}
	}

	private void KRegAg_disp() {
		if (GlobalParam.param[154].GetState() == CodeState.STATE_YES) {
	        btnParStrKRegAg.getTVParamVal().setText(GlobalParam.param[154].GetValStr());
			btnParStrKRegAg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrKRegAg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrKRegAg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[154].GetState() == CodeState.STATE_RCV) {
			btnParStrKRegAg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrKRegAg.getIVParamVal_wait().startAnimation(btnParStrKRegAg.anim);
			btnParStrKRegAg.getTVParamVal().setVisibility(GONE);
			btnParStrKRegAg.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrKRegAg.getTVParamVal().setText("--");
			btnParStrKRegAg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrKRegAg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrKRegAg.getIVParamVal_wait().clearAnimation();
		}
	}

	private void SpendCu_disp() {
		if (GlobalParam.param[155].GetState() == CodeState.STATE_YES) {
	        btnParStrSpendCu.getTVParamVal().setText(GlobalParam.param[155].GetValStr());
			btnParStrSpendCu.getTVParamVal().setVisibility(VISIBLE);
			btnParStrSpendCu.getIVParamVal_wait().setVisibility(GONE);
			btnParStrSpendCu.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[155].GetState() == CodeState.STATE_RCV) {
			btnParStrSpendCu.anim.setRepeatCount(Animation.INFINITE);
			btnParStrSpendCu.getIVParamVal_wait().startAnimation(btnParStrSpendCu.anim);
			btnParStrSpendCu.getTVParamVal().setVisibility(GONE);
			btnParStrSpendCu.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrSpendCu.getTVParamVal().setText("-.---");
			btnParStrSpendCu.getTVParamVal().setVisibility(VISIBLE);
			btnParStrSpendCu.getIVParamVal_wait().setVisibility(GONE);
			btnParStrSpendCu.getIVParamVal_wait().clearAnimation();
		}
	}

	private void SpendAg_disp() {
		if (GlobalParam.param[156].GetState() == CodeState.STATE_YES) {
	        btnParStrSpendAg.getTVParamVal().setText(GlobalParam.param[156].GetValStr());
			btnParStrSpendAg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrSpendAg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrSpendAg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[156].GetState() == CodeState.STATE_RCV) {
			btnParStrSpendAg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrSpendAg.getIVParamVal_wait().startAnimation(btnParStrSpendAg.anim);
			btnParStrSpendAg.getTVParamVal().setVisibility(GONE);
			btnParStrSpendAg.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrSpendAg.getTVParamVal().setText("-.---");
			btnParStrSpendAg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrSpendAg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrSpendAg.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Skips any row that has not been built yet. It is called at construction, on resume, after
	 * each accepted reply that is not delayed, and after each edit.
	 */
	private void RefreshStateParam() {
		if (btnParStrCurrCu != null) {
			CurrCu_disp();
		}
		if (btnParStrCurrAg != null) {
			CurrAg_disp();
		}
		if (btnParStrKRegCu != null) {
			KRegCu_disp();
		}
		if (btnParStrKRegAg != null) {
			KRegAg_disp();
		}
		if (btnParStrSpendCu != null) {
			SpendCu_disp();
		}
		if (btnParStrSpendAg != null) {
			SpendAg_disp();
		}
	}

	/**
	 * Validates and applies one reply. The string is converted with MyConvert.AsciiToByte; the
	 * last two bytes must equal the Crc16 of all bytes before them, low byte first, and the byte
	 * count must equal len_wait. If any check fails, the method returns without changing any
	 * state.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {

		int crc;
		int mess_len;
		byte b_crc_low;
		byte b_crc_hi;

		// Input shorter than 8 characters is dropped before conversion.
		if (mess.length() < 8) {
			return;
		}

		byte[] rx_mess = MyConvert.AsciiToByte(mess);

		mess_len = rx_mess.length;
	    // For example, a CRC of 0x1234 requires the reply to end with 0x34 followed by 0x12.
	    crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		b_crc_low = (byte) (crc & 0xFF);
		b_crc_hi = (byte) ((crc >> 8) & 0xFF);

		if(b_crc_hi != rx_mess[mess_len-1]) {
			return;
		}
		if(b_crc_low != rx_mess[mess_len-2]) {
			return;
		}

	    // len_wait comes from the caller of m_SendToParse, so a reply with a correct CRC but an
	    // unexpected length is also dropped.
	    if(len_wait != rx_mess.length) {
			return;
	    }
		if (null != mTCPClientService) {
			// This point is reached only after the CRC and length checks pass, so only well-formed
			// replies count as contact with the station.
			mTCPClientService.SetClientIsConnectedToStation();
		}

	    //********************разбор ответа по ModBus********************
		if (LEN_WAIT_READ == rx_mess.length) {

			byte b_ModBus_runHH;
			byte b_ModBus_runHL;
			byte b_ModBus_runLH;
			byte b_ModBus_runLL;
			byte b_ModBus_stopHH;
			byte b_ModBus_stopHL;

			b_ModBus_runHH = rx_mess[10];
			b_ModBus_runHL = rx_mess[11];
			b_ModBus_runLH = rx_mess[12];
			b_ModBus_runLL = rx_mess[13];

			b_ModBus_stopHH = rx_mess[14];
			b_ModBus_stopHL = rx_mess[15];

			// Seconds, minutes and hours sit at indices 3, 4 and 5 and are shown as HH:MM:SS, each
			// converted with ConvByteToStr.
			String ModBus_runSS = MyConvert.ConvByteToStr(rx_mess[3]);
			String ModBus_runMM = MyConvert.ConvByteToStr(rx_mess[4]);
			String ModBus_runHH = MyConvert.ConvByteToStr(rx_mess[5]);
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(ModBus_runHH + ":" + ModBus_runMM + ":" + ModBus_runSS);

			// Params 151 to 154 each take six bytes, as byte pairs for value, minimum and maximum,
			// starting at indices 17, 23, 29 and 35. Params 151 and 152 use ConvByteToSignInt,
			// while 153 and 154 use ConvByteToInt.
			GlobalParam.param[151].SetVal(MyConvert.ConvByteToSignInt(rx_mess[17], rx_mess[18]));
			GlobalParam.param[151].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[19], rx_mess[20]));
			GlobalParam.param[151].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[21], rx_mess[22]));

			GlobalParam.param[152].SetVal(MyConvert.ConvByteToSignInt(rx_mess[23], rx_mess[24]));
			GlobalParam.param[152].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[25], rx_mess[26]));
			GlobalParam.param[152].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[27], rx_mess[28]));

			GlobalParam.param[153].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
			GlobalParam.param[153].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
			GlobalParam.param[153].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));

			GlobalParam.param[154].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
			GlobalParam.param[154].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
			GlobalParam.param[154].SetValMax(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));

			// spend values are 32-bit, sent as two 16-bit words (high word first)
			GlobalParam.param[155].SetVal((65536 * MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42])) + MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
			// Example: a high word of 1 at bytes 45–46 and a low word of 500 at bytes 47–48 give
			// 65536 + 500 = 66036.
			GlobalParam.param[156].SetVal((65536 * MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46])) + MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
		}

		// Runs for every accepted reply, including short replies that skip the decoding above.
		mTCPClientService.setConfirm();
    	// A pending write sets this flag, so the first accepted reply after it clears the flag
    	// instead of marking every parameter STATE_YES. Edited rows keep their spinner until a
    	// later reply arrives.
    	if (false == mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
        	RefreshStateParam();
    	} else {
    		mTCPClientService.setFlDelayRefreshStatus(false);
    	}
	}

    /**
     * Builds a read request through GlobalParam.GetParam for DEV_CURRENT with argument 8 and
     * queues it only while connected. The last queue argument is LEN_WAIT_READ, the reply size
     * that gets decoded.
     */
    private void SendReqAllParam() {

	    String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 8);
	    if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
			}
		}
   	}

    /**
     * Writes data to device address addr_elem. The delay flag is set whenever a service exists,
     * even when it is not connected, so the next accepted reply will not refresh the states.
     */
    private void SendReqSaveParam(int addr_elem, int data) {

	    String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
    	if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
        	mTCPClientService.setFlDelayRefreshStatus(true);
    	}
   	}

	/**
	 * Lets the service resume resending, then marks every parameter as waiting and redraws, so
	 * each row shows a spinner until a reply confirms fresh values.
	 */
	public void m_onResume() {

		if (mTCPClientService != null) {
				mTCPClientService.ResendResume();
		}
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	/**
	 * Pauses the service's resending; the rows are left as they are.
	 */
	public void m_onPause() {

		if (mTCPClientService != null) {
				mTCPClientService.ResendPause();
		}
	}

	public void m_onStop() {
       	btnFinish();
	}
	
	/**
	 * Cancels the timer and removes any queued tick messages, so TimerTick does not run after this
	 * point.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs on the Timer's thread and only posts an empty message; all view work happens in
	 * TimerTick on the handler's thread.
	 */
	class UpdateTimeTask extends TimerTask {
	    public void run() {
	    	handler_tim.sendEmptyMessage(0);
	    }
	}  

    /**
     * Shows the list only when the service reports contact with the station and the window is
     * enabled. When no service is set, visibility is left unchanged.
     */
    private void TimerTick() {

		if (mTCPClientService != null) {
	    	if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
	    		LL_Win_List.setVisibility(View.VISIBLE);
	    	} else {
				LL_Win_List.setVisibility(View.GONE);
	    	}
		}
	}

	/**
	 * Entry point for raw replies from the owner; len_wait is the byte length the reply must have.
	 */
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}

	/**
	 * Marks every shared parameter as not received, so any row drawn afterwards shows its
	 * placeholder.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn() {
	}
	/**
	 * Requests the full parameter block from the station.
	 */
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

    /**
     * Receives row events by id, which is the GlobalParam.param index each row was built with.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
    	
		public BtnParamStringCallback() {
			super();
		}
		
		/**
		 * Maps row ids 151 to 154 to device addresses 110, 150, 3490 and 3491, sends val to that
		 * address and marks the parameter as waiting, so its row shows a spinner. Other ids are
		 * ignored. Example: a value of 25 from row 151 becomes a write of 25 to address 110.
		 */
		public void callingBack(int id, int val) {

			if (151 == id) {
	            SendReqSaveParam(110, val);
				GlobalParam.param[151].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CurrCu_disp();
			} else if (152 == id) {
	            SendReqSaveParam(150, val);
				GlobalParam.param[152].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CurrAg_disp();
			} else if (153 == id) {
	            SendReqSaveParam(3490, val);
				GlobalParam.param[153].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				KRegCu_disp();
			} else if (154 == id) {
	            SendReqSaveParam(3491, val);
				GlobalParam.param[154].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				KRegAg_disp();
			}
		}

		/**
		 * Passes the row id on to the owner's cb_SetWin.
		 */
		public void callingBackGoto(int id) {
	        callBackInterf.cb_SetWin(id);
		}

		/**
		 * Only cmd 1 is acted on: row 155 writes 0 to address 220 and row 156 writes 0 to address
		 * 221. Any other id or command does nothing.
		 */
		public void callingBackCommand(int id, int cmd) {
			if (155 == id) {
				if (1 == cmd) {
					SendReqSaveParam(220, 0);
				}
			} else if (156 == id) {
				if (1 == cmd) {
					SendReqSaveParam(221, 0);
				}
			}
		}

		public void callingBackString(int id, String str) {
		}
	}

	/**
	 * The owner implements this; cb_SetWin receives the row id that callingBackGoto passes on.
	 */
	public interface InterfaceWin {
		void cb_SetWin(int id_param); 
	}
}
