/*
 * Shows and edits the dosing pump type for five channels (pH, Cl, o2, Floc, Alg), held as global
 * parameters 162 to 166 whose values index the DosPumpType string table. The host feeds server
 * replies in through m_SendToParse and asks for a full read through m_SendMainFrame. A valid
 * 24-byte reply fills all five values and, unless a write is pending, marks every parameter
 * received and redraws the rows. An edit arrives through BtnParamStringCallback, queues a write
 * for that channel and leaves its row spinning until a later reply. A 100 ms timer shows the list
 * only while the station link is up and the window is enabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinACCPumpType extends RelativeLayout {
	private LinearLayout 	LL_Win_List;
	
	private BtnParamString btnParStrDosPumpType_pH;
	private BtnParamString btnParStrDosPumpType_Cl;
	private BtnParamString btnParStrDosPumpType_o2;
	private BtnParamString btnParStrDosPumpType_Floc;
	private BtnParamString btnParStrDosPumpType_Alg;

	private Context mContext;
	private TCPClientService mTCPClientService;
	/**
	 * Set through setEnable and read on every timer tick, so disabling the window hides the list
	 * within about 100 ms.
	 */
	public boolean	flIsEnabled;

	/**
	 * Built at the end of initComponent, so setCB_from_Activity only has something to register
	 * once the constructor has returned.
	 */
	BtnParamStringCallback ParamStringCB;

	private Timer timer;
	/**
	 * Created in the constructor, so it delivers tick messages on the thread that built the view,
	 * where touching views is allowed.
	 */
	private Handler handler_tim;

	/**
	 * Full-read reply length: the five type bytes sit at indices 17 to 21 and the CRC at 22 and
	 * 23, so 24 bytes are needed.
	 */
	private final static int LEN_WAIT_READ = 24;

	public final String TAG = "WinACCPumpType";

	public WinACCPumpType(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	private void initComponent() {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.win_list, this);

	    flIsEnabled = false;
		// The number passed here is the parameter id that BtnParamStringCallback.callingBack later
		// receives for this row.
		btnParStrDosPumpType_pH = new BtnParamString(mContext, 162, "pH (л/ч):",	BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Cl = new BtnParamString(mContext, 163, "Cl (л/ч):",	BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_o2 = new BtnParamString(mContext, 164, "o2 (л/ч):",	BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Floc = new BtnParamString(mContext, 165, "Floc (л/ч):",	BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Alg = new BtnParamString(mContext, 166, "Alg (л/ч):",	BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);

		LL_Win_List = findViewById(	R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrDosPumpType_pH);
		LL_Win_List.addView(btnParStrDosPumpType_Cl);
		LL_Win_List.addView(btnParStrDosPumpType_o2);
		LL_Win_List.addView(btnParStrDosPumpType_Floc);
		LL_Win_List.addView(btnParStrDosPumpType_Alg);
		// The list starts hidden; only TimerTick makes it visible.
		LL_Win_List.setVisibility(GONE);

		/* enter boundaries */
		GlobalParam.param[162].SetValMin(0); GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length - 1);
		// With the maximum set to the table length minus one, a table of 3 entries allows 0, 1 or
		// 2, each a valid index for the disp methods.
		GlobalParam.param[163].SetValMin(0); GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[164].SetValMin(0); GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[165].SetValMin(0); GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[166].SetValMin(0); GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length - 1);

		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {TimerTick();};
		};

		// The Timer fires every 100 ms starting at once. It is cancelled in m_onDestroy.
		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// Draws each row from whatever state the global parameters already hold, so a row can show
		// a value before this window has read anything.
		RefreshStateParam();

		ParamStringCB = new BtnParamStringCallback();
	}


	/**
	 * Runs on the Timer's own thread and only posts message 0, leaving all view work to
	 * handler_tim.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);}
	}

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		/**
		 * Maps each row id to its own write address, which does not follow the id order: 162
		 * writes 0xD42, 163 writes 0xD41, 164 writes 0xD44, 165 writes 0xD43 and 166 writes 0xD45.
		 */
		public void callingBack(int id, int val) {
			if (id == 162) {
				SendReqSaveParam(0xD42, val);
				// Setting the receive state before the redraw makes the edited row show the wait
				// animation instead of the value until a later reply marks it done.
				GlobalParam.param[162].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_pH_disp();
			} else if (id == 163) {
				SendReqSaveParam(0xD41, val);
				GlobalParam.param[163].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_Cl_disp();
			} else if (id == 164) {
				SendReqSaveParam(0xD44, val);
				GlobalParam.param[164].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_o2_disp();
			} else if (id == 165) {
				SendReqSaveParam(0xD43, val);
				GlobalParam.param[165].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_Floc_disp();
			} else if (id == 166) {
				SendReqSaveParam(0xD45, val);
				GlobalParam.param[166].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosPumpType_Alg_disp();
			}
		}
		public void callingBackString(int id, String val) {
		}
		public void callingBackGoto(int id) {
			// Passes the target id straight to the host, so SetInterfaceCB must have been called
			// before any goto button is pressed.
			callBackInterf.cb_SetWin(id);
		}
		public void callingBackCommand(int id, int command_id) {
		}
	}

	public interface InterfaceWin { void cb_SetWin(int id);};
	InterfaceWin callBackInterf;

	public void setCB_from_Activity() {
		// Hands this window's callback to BtnParamString through a class-level call, not to a
		// single button.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**
	 * Stops the per-button timers; the window's own timer keeps running until m_onDestroy.
	 */
	private void btnFinish() {
		btnParStrDosPumpType_pH.TimerCancel();
		btnParStrDosPumpType_Cl.TimerCancel();
		btnParStrDosPumpType_o2.TimerCancel();
		btnParStrDosPumpType_Floc.TimerCancel();
		btnParStrDosPumpType_Alg.TimerCancel();
	}

	/**
	 * Display rule shared by all five *_disp methods. State 2 shows the received value, state 1
	 * shows the spinning wait icon, and any other state shows "---". In state 2 the value is used
	 * directly as an index into DosPumpType, so it must be below that array's length. The bounds
	 * set in initComponent stop at the last index, so an edited value stays in range here.
	 */
	private void DosPumpType_pH_disp() {
		if (GlobalParam.param[162].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[162].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDosPumpType_pH.getTVParamVal().setText("---");
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_Cl_disp() {
		if (GlobalParam.param[163].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[163].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_o2_disp() {
		if (GlobalParam.param[164].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[164].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDosPumpType_o2.getTVParamVal().setText("---");
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_Floc_disp() {
		if (GlobalParam.param[165].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[165].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		}
	}

	private void DosPumpType_Alg_disp() {
		if (GlobalParam.param[166].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[166].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Redraws all five rows; the null checks let it be called at any point during construction.
	 */
	private void RefreshStateParam() {
		if (btnParStrDosPumpType_pH != null) DosPumpType_pH_disp();
		if (btnParStrDosPumpType_Cl != null) DosPumpType_Cl_disp();
		if (btnParStrDosPumpType_o2 != null) DosPumpType_o2_disp();
		if (btnParStrDosPumpType_Floc != null) DosPumpType_Floc_disp();
		if (btnParStrDosPumpType_Alg != null) DosPumpType_Alg_disp();
	}

	/**
	 * Accepts a reply only if it is at least 8 characters, its CRC matches and its byte length
	 * equals len_wait; any failure returns silently and leaves all state unchanged.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {
		int mess_len, crc;
		if (mess.length() < 8) return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, so in a 24-byte reply it spans indices 0
		// to 21.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		// the last two bytes hold the CRC, low byte first
		if ((byte) (crc >> 8 & 0xff) != rx_mess[mess_len - 1] || (byte) (crc & 0xff) != rx_mess[mess_len - 2] || len_wait != rx_mess.length) return;
		// Reaching this point means the frame was valid, so the station link is marked as alive
		// before the payload is read.
		if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		// Only a reply of full-read length carries data here; an 8-byte write reply skips straight
		// to the confirmation step.
		if (LEN_WAIT_READ == rx_mess.length) {
			byte rxByte10 = rx_mess[10]; byte rxByte11 = rx_mess[11]; byte rxByte12 = rx_mess[12]; byte rxByte13 = rx_mess[13]; byte rxByte14 = rx_mess[14]; byte rxByte15 = rx_mess[15];
			TextView TV_Time = findViewById(R.id.TV_Time);
			// Bytes 5, 4 and 3 are printed in that order, separated by colons, as a time of day.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"  + MyConvert.ConvByteToStr(rx_mess[4]) + ":"  + MyConvert.ConvByteToStr(rx_mess[3]));
			// Each pump-type byte is converted with a zero first byte; bytes 17 to 21 fill
			// parameters 162 to 166 in order.
			GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0x0, rx_mess[17]));
			GlobalParam.param[163].SetVal(MyConvert.ConvByteToInt((byte) 0x0, rx_mess[18]));
			GlobalParam.param[164].SetVal(MyConvert.ConvByteToInt((byte) 0x0, rx_mess[19]));
			GlobalParam.param[165].SetVal(MyConvert.ConvByteToInt((byte) 0x0, rx_mess[20]));
			GlobalParam.param[166].SetVal(MyConvert.ConvByteToInt((byte) 0x0, rx_mess[21]));
		}
		// Confirms the reply to the TCP client for every valid frame, whatever its length.
		mTCPClientService.setConfirm();
		// A write sets the delay flag, so the first valid reply after it only clears the flag and
		// leaves the edited row spinning; the following reply marks every parameter received and
		// redraws.
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else {
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	/**
	 * Requests the parameters of window code 32. The reply is expected to be LEN_WAIT_READ bytes
	 * long. Nothing is queued while the client is disconnected.
	 */
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 32);
		if (mTCPClientService != null && mTCPClientService.isConnected()) {
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	/**
	 * Address 0 and the element address select which channel to write; the reply is expected to be
	 * 8 bytes long.
	 */
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// The flag is set even when nothing was queued because the client is disconnected, so
			// the next valid reply will skip its refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}

	}

	/**
	 * Puts every global parameter into the receive state, not only these five, so each row spins
	 * until fresh data arrives.
	 */
	public void m_onResume() {
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {
		if (mTCPClientService != null) mTCPClientService.ResendPause();
	}

	/**
	 * Only the button timers stop here; replies can still be parsed and the window's own timer
	 * keeps ticking.
	 */
	public void m_onStop() {
		btnFinish();
	}

	/**
	 * Removing queued message 0 stops a tick already posted from running after the timer is
	 * cancelled; a cancelled Timer cannot be scheduled again.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeMessages(0);
	}

	private void TimerTick() {
		if (mTCPClientService != null) {
			// With no TCP client set, neither branch runs and the list keeps whatever visibility
			// it had, hidden after construction.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
				LL_Win_List.setVisibility(VISIBLE);
			} else {
				LL_Win_List.setVisibility(GONE);
			}
		}
	}

	/**
	 * len_wait is the reply length the caller expects; a reply of any other length is dropped.
	 */
	public void m_SendToParse(String m_data, int len_wait) {
		ParsingAnswerServer(m_data, len_wait);
	}
	
	/**
	 * Marks every global parameter as having no value, but does not redraw, so the rows change
	 * only on the next refresh.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn() {
	}
	
	/**
	 * Starts a full read; the reply comes back through m_SendToParse.
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	/**
	 * The list does not change at once; the next timer tick applies the new value.
	 */
	public void setEnable(boolean bFl) { flIsEnabled = bFl; };

	/**
	 * Until this is called, no requests are sent and TimerTick does nothing.
	 */
	public void setTCPClientService(TCPClientService tTCPClientService) { mTCPClientService = tTCPClientService; }

	public void SetInterfaceCB(InterfaceWin iCB) { callBackInterf = iCB; }
}
