/*
 * Shows five dosing-pump settings, GlobalParam.param[162] to [166], as BtnParamString rows. Each
 * row's text is the DosPumpType entry picked by its param value. Server replies come in through
 * m_SendToParse; after CRC and length checks, bytes 17 to 21 are stored in the params and the rows
 * are redrawn. Edits come back through BtnParamStringCallback, which queues a write and puts that
 * row into the waiting state. A 100 ms timer posts to a Handler so TimerTick can show or hide the
 * list from the Handler's thread. The host must call setTCPClientService before feeding replies,
 * setCB_from_Activity to route row callbacks here, and m_onDestroy to stop the timer.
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

public class WinJuniorPumpType extends RelativeLayout {

	public final String TAG = "WinJuniorPumpType";
	
	/**
	 * Starts false in initComponent; TimerTick shows the list only when this flag is set and the
	 * service reports a confirmed link.
	 */
	public boolean flIsEnabled;
	private final static int NEG_FIVE  = -5;
	private final static int NEG_EIGHT = -8;
	/**
	 * Byte length of a full read reply. SendReqAllParam passes it as the expected length, and
	 * ParsingAnswerServer only reads the param bytes when a reply has exactly this length.
	 */
	private final static int LEN_WAIT_READ		= 24;

	private Context mContext;
	/**
	 * Stays null until setTCPClientService is called; most methods check for null first, but the
	 * tail of ParsingAnswerServer does not.
	 */
	private TCPClientService mTCPClientService;
	
	private LinearLayout LL_Win_List;
	
	private BtnParamString btnParStrDosPumpType_pH;
	private BtnParamString btnParStrDosPumpType_Cl;
	private BtnParamString btnParStrDosPumpType_o2;
	private BtnParamString btnParStrDosPumpType_Floc;
	private BtnParamString btnParStrDosPumpType_Alg;

	private Handler handler_tim;	
	private Timer timer;	
	
	public WinJuniorPumpType(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	/**
	 * Runs in order: inflate the layout, build and add the rows, set each param's range, start the
	 * timer, draw the current states, and create the callback object.
	 */
	private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
		//--------------------
		
		btnParStrDosPumpType_pH   = new BtnParamString (mContext, 162, "pH (л/ч):",   BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		// Row ids 162 to 166, with 162 for the pH row above, serve as indexes into
		// GlobalParam.param and as the ids passed back to callingBack.
		btnParStrDosPumpType_Cl   = new BtnParamString (mContext, 163, "Cl (л/ч):",   BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_o2   = new BtnParamString (mContext, 164, "o2 (л/ч):",   BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Floc = new BtnParamString (mContext, 165, "Floc (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Alg  = new BtnParamString (mContext, 166, "Alg (л/ч):",  BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrDosPumpType_pH);
		LL_Win_List.addView(btnParStrDosPumpType_Cl);
		LL_Win_List.addView(btnParStrDosPumpType_o2);
		LL_Win_List.addView(btnParStrDosPumpType_Floc);
		LL_Win_List.addView(btnParStrDosPumpType_Alg);
		// Hidden from the start; only TimerTick makes it visible.
		LL_Win_List.setVisibility(View.GONE);
		
		
		// ------------------- инициализация параметров для btn
		GlobalParam.param[162].SetValMin(0);
		// The range is from 0 to DosPumpType.length - 1. The display code indexes DosPumpType with the
		// value, so it depends on values staying inside the array.
		GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length - 1);
		
		GlobalParam.param[163].SetValMin(0);
		GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length - 1);

		GlobalParam.param[164].SetValMin(0);
		GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length - 1);

		GlobalParam.param[165].SetValMin(0);
		GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length - 1);

		GlobalParam.param[166].SetValMin(0);
		GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length - 1);


		
		// The Handler is bound to the looper of the thread running the constructor, so TimerTick
		// runs there and not on the Timer thread, which must not touch views.
		handler_tim = new Handler(){
    		@Override
             public void handleMessage(Message msg) {
				TimerTick();
             }
 		};        
		
	     timer = new Timer();
	     // Ticks every 100 ms from the start until m_onDestroy cancels it.
	     timer.schedule(new UpdateTimeTask(), 0, 100);
	     RefreshStateParam();
	     
	     // Created last, so setCB_from_Activity has something to pass only after construction
	     // finishes.
	     ParamStringCB = new BtnParamStringCallback();
	}
		
	/**
	 * The callback is registered through a static call on BtnParamString, not on one row. Until
	 * this is called, edits in these rows do not reach callingBack here.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Stops each row's own timer; called from m_onStop.
	 */
	private void btnFinish() {
		btnParStrDosPumpType_pH.TimerCancel();
		btnParStrDosPumpType_Cl.TimerCancel();
		btnParStrDosPumpType_o2.TimerCancel();
		btnParStrDosPumpType_Floc.TimerCancel();
		btnParStrDosPumpType_Alg.TimerCancel();
	}
	


	// --------------------------------------------------------
	private void DosPumpType_pH_disp() {
		// Three display states. With STATE_YES, the text is DosPumpType[value]; for example, value
		// 2 shows DosPumpType[2]. With STATE_RCV, the text is hidden and the wait image spins. Any
		// other state shows "---". The next four methods repeat this for params 163 to 166 and
		// their rows.
		if (GlobalParam.param[162].GetState()==CodeState.STATE_YES) {
			btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		} else
		if (GlobalParam.param[162].GetState()==CodeState.STATE_RCV) {
			// The repeat count is set before every start so the wait image keeps spinning until a
			// later redraw clears the animation.
			btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDosPumpType_pH.getTVParamVal().setText("---");
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_Cl_disp() {
		if (GlobalParam.param[163].GetState()==CodeState.STATE_YES) {
			btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		} else
		if (GlobalParam.param[163].GetState()==CodeState.STATE_RCV) {
			btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_o2_disp() {
		if (GlobalParam.param[164].GetState()==CodeState.STATE_YES) {
			btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		} else
		if (GlobalParam.param[164].GetState()==CodeState.STATE_RCV) {
			btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDosPumpType_o2.getTVParamVal().setText("---");
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_Floc_disp() {
		if (GlobalParam.param[165].GetState()==CodeState.STATE_YES) {
			btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		} else
		if (GlobalParam.param[165].GetState()==CodeState.STATE_RCV) {
			btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_Alg_disp() {
		if (GlobalParam.param[166].GetState()==CodeState.STATE_YES) {
			btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		} else
		if (GlobalParam.param[166].GetState()==CodeState.STATE_RCV) {
			btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		}
	}
	// --------------------------------------------------------


	
	private void RefreshStateParam() {
		// The checks guard against a redraw before the rows are built; RefreshStateParam is first
		// called in initComponent after all five exist.
		if (btnParStrDosPumpType_pH!=null) {
			DosPumpType_pH_disp();
		}
		
		if (btnParStrDosPumpType_Cl!=null) {
			DosPumpType_Cl_disp();
		}

		if (btnParStrDosPumpType_o2!=null) {
			DosPumpType_o2_disp();
		}

		if (btnParStrDosPumpType_Floc!=null) {
			DosPumpType_Floc_disp();
		}

		if (btnParStrDosPumpType_Alg!=null) {
			DosPumpType_Alg_disp();
		}
		
	}

	/**
	 * Drops the reply silently unless every check passes. The CRC is computed over all bytes
	 * except the last two; the low byte must sit second to last and the high byte last. The byte
	 * count must then equal len_wait. For a 24-byte read reply, the CRC covers bytes 0 to 21, byte
	 * 22 holds the low byte and byte 23 the high byte.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {
		// This length check is on the ASCII string, before it is converted to bytes.
		if (mess.length()<8) return;
		byte byte_tmp;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);
		
	    //проверим crc == CRC
	    byte_tmp = (byte) ((crc>>8) & 0xFF);
	    // The high CRC byte is compared first; either mismatch ends parsing before any state
	    // changes.
	    if (byte_tmp!=rx_mess[mess_len-1]) return;
	    byte_tmp = (byte) (crc & 0xFF);
	    if (byte_tmp!=rx_mess[mess_len-2]) return;
	    //проверка измеренной длины и заявленной
	    if (len_wait != rx_mess.length) return;
	    //--------------------
	    
	    //----- Связь с сервером установлена-----
	    if (mTCPClientService!=null) {
	    	// The link is marked as confirmed only once a reply has passed the CRC and length
	    	// checks, and this in turn enables the list in TimerTick.
	    	mTCPClientService.SetClientIsConnectedToStation();
	    }
	    //--------------------------------------		
		
	    if (LEN_WAIT_READ == rx_mess.length) {
	    	byte_tmp = rx_mess[10];
	    	byte_tmp = rx_mess[11];
	    	byte_tmp = rx_mess[12];
	    	byte_tmp = rx_mess[13];
	    	byte_tmp = rx_mess[14];
	    	byte_tmp = rx_mess[15];
	    	
	    	// The time label is built from bytes 5, 4 and 3, in that order, joined with colons.
	    	TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
	    	TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5 ]) + ":" +
	                        MyConvert.ConvByteToStr(rx_mess[4 ]) + ":" +
	                        MyConvert.ConvByteToStr(rx_mess[3 ]));
	    	

	        // Bytes 17 to 21 go to params 162 to 166, in row order pH, Cl, o2, Floc, Alg. The zero
	        // high byte means each value comes from a single byte.
	        GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
	        GlobalParam.param[163].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
	        GlobalParam.param[164].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
	        GlobalParam.param[165].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));
	        GlobalParam.param[166].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
	        
	    }
	    
	    // Runs for every accepted reply, including the 8-byte replies to writes.
	    mTCPClientService.setConfirm();
	    // SendReqSaveParam sets the delay flag, so the first accepted reply after a write skips
	    // marking all params YES and only clears the flag. The edited row keeps its spinner
	    // instead of being redrawn from the value stored before the write. The reply after that
	    // refreshes normally.
	    if (mTCPClientService.isFlDelayRefreshStatus()==false) {
	    	GlobalParam.SetParamStateAllYes();
		    RefreshStateParam();
	    } else {
	    	mTCPClientService.setFlDelayRefreshStatus(false);
	    }
	    
	}
	
	private void SendReqAllParam() {
		// The request is only queued while connected; its expected reply length matches the
		// 24-byte branch in ParsingAnswerServer.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 32);
		if (mTCPClientService!=null && mTCPClientService.isConnected()) {
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	
	/**
	 * addr_elem comes from callingBack, one address per row; the write expects an 8-byte reply.
	 */
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService!=null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// Set even when not connected, so the next accepted reply will skip its refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	

	public void m_onResume() {
		if (mTCPClientService!=null) {
			mTCPClientService.ResendResume();
		}
		// On resume every param is marked as requested again and redrawn before any new reply
		// arrives.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {
		if (mTCPClientService!=null) {
			mTCPClientService.ResendPause();
		}
	}

	public void m_onStop() {
		btnFinish();
	}

	public void m_onDestroy() {
		// A cancelled java.util.Timer accepts no new tasks, so the list stops reacting to
		// connection changes after this call.
		timer.cancel();
	}

    /**
     * When no service is set, the list visibility is left as it was.
     */
    private void TimerTick() {//в основном потоке
    	if (mTCPClientService!=null) {
    		if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
    			LL_Win_List.setVisibility(View.VISIBLE);
    		} else {
    			LL_Win_List.setVisibility(View.GONE);
    		}
    	}
    }
	
	/**
	 * Runs on the Timer's background thread and only posts an empty message to handler_tim.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}

	/**
	 * Entry point for the host to pass a received frame and the length it was queued to expect.
	 */
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}

	/**
	 * Marks every param as not received; the next redraw then shows "---" in all rows.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}


	public void m_IsConn() {
	}
	
	/**
	 * Sends a read request only if a connected service is set.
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

    /**
     * Lets the host switch windows; callingBackGoto passes the row id as the window number.
     */
    public interface InterfaceWin {
        void cb_SetWin(int win);
    }
    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin iCB){
    	callBackInterf = iCB;
     }
    
	BtnParamStringCallback ParamStringCB;
	/**
	 * Maps each row id to a device address: 162 to 3394, 163 to 3393, 164 to 3396, 165 to 3395 and
	 * 166 to 3397. The write is queued first, then the param is set to STATE_RCV so the redraw
	 * shows the spinner. Unknown ids are ignored.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		// Действия после изменения значения кнопки
		public void callingBack(int id, int val) {
			if (id==162) {
				SendReqSaveParam(3394, val);
				GlobalParam.param[162].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_pH_disp();
			} else
			if (id==163) {
				SendReqSaveParam(3393, val);
				GlobalParam.param[163].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_Cl_disp();
			} else
			if (id==164) {
				SendReqSaveParam(3396, val);
				GlobalParam.param[164].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_o2_disp();
			} else
			if (id==165) {
				SendReqSaveParam(3395, val);
				GlobalParam.param[165].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_Floc_disp();
			} else
			if (id==166) {
				SendReqSaveParam(3397, val);
				GlobalParam.param[166].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_Alg_disp();
			} else return;
		}
		public void callingBackCommand(int id, int cmd) {
		}
		public void callingBackGoto(int id) {
			// SetInterfaceCB must have been called before a row triggers this, because
			// callBackInterf is used without a null check.
			callBackInterf.cb_SetWin(id);
		}
		public void callingBackString(int id, String data) {
		}
	};

}
