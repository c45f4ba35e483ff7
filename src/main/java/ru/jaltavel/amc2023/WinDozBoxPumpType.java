/*
 * Shows a panel with five rows, for pH, Cl, o2, Floc and Alg, bound to GlobalParam entries 162 to
 * 166. Each row shows a DosPumpType label, a wait animation or "---", depending on its state. The
 * owner sets a TCPClientService, calls m_SendMainFrame to queue a read, and passes replies to
 * m_SendToParse. That method checks the CRC, stores the five values and marks the params as
 * received. Edits come back through BtnParamStringCallback, which queues a write and puts the row
 * in the wait state. A 100 ms Timer shows the list only while the station is connected and
 * setEnable(true) is in force.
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

public class WinDozBoxPumpType extends RelativeLayout {
	
	public final String TAG = "WinDozBoxPumpType";
	
	/**
	 * Set by SetInterfaceCB and used by callingBackGoto without a null check, so it must be set
	 * before a row can trigger a goto.
	 */
	InterfaceWin callBackInterf;
	
	private Context mContext;
	
	/**
	 * Container from R.layout.win_list that holds the five rows in the order pH, Cl, o2, Floc,
	 * Alg; TimerTick toggles its visibility.
	 */
	private LinearLayout LL_Win_List;  
	
	private BtnParamString	btnParStrDosPumpType_pH;
	private BtnParamString	btnParStrDosPumpType_Cl;
	private BtnParamString	btnParStrDosPumpType_o2;
	private BtnParamString	btnParStrDosPumpType_Floc;
	private BtnParamString	btnParStrDosPumpType_Alg;

	/**
	 * Combined with the connection state in TimerTick; the list stays hidden until setEnable(true)
	 * is called.
	 */
	public boolean 	  	flIsEnabled;
	private Timer 		timer;

	/**
	 * Byte length of a full read reply; only a reply of exactly this length carries the time and
	 * the five values.
	 */
	private static final int LEN_WAIT_READ = 24;

	private static final int OFFSET_A = -3-2;
	private static final int OFFSET_B = -6-2;

	/**
	 * Null until setTCPClientService is called; until then nothing is sent and TimerTick leaves
	 * the list as it is.
	 */
	private TCPClientService mTCPClientService;

	BtnParamStringCallback ParamStringCB;

	public WinDozBoxPumpType(Context context) {
		super(context);
		
		mContext = context;

		initComponent();
	}

	/**
	 * Order matters: the rows must exist before they are added to LL_Win_List and before
	 * RefreshStateParam, and the Handler must exist before the Timer first fires at delay 0.
	 */
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate (R.layout.win_list, this);

		flIsEnabled = false;
		
		// The numbers 162 to 166 are the GlobalParam indices that the *_disp methods,
		// ParsingAnswerServer and the callback ids all use for the same rows.
		btnParStrDosPumpType_pH 	 = new BtnParamString	(mContext, 162, "pH (л/ч):",   BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Cl 	 = new BtnParamString	(mContext, 163, "Cl (л/ч):",   BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_o2 	 = new BtnParamString	(mContext, 164,	"o2 (л/ч):",   BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);;
		btnParStrDosPumpType_Floc 	 = new BtnParamString	(mContext, 165, "Floc (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);;
		btnParStrDosPumpType_Alg 	 = new BtnParamString	(mContext, 166, "Alg (л/ч):",  BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);;

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);  
		
		LL_Win_List.addView(btnParStrDosPumpType_pH);
		LL_Win_List.addView(btnParStrDosPumpType_Cl);
		LL_Win_List.addView(btnParStrDosPumpType_o2);
		LL_Win_List.addView(btnParStrDosPumpType_Floc);
		LL_Win_List.addView(btnParStrDosPumpType_Alg);

		// Hidden at start; only TimerTick makes it visible.
		LL_Win_List.setVisibility(View.GONE);

		// A minimum of 0, together with the maximum below, keeps each value usable as an index
		// into DosPumpType in the *_disp methods.
		GlobalParam.param[162].SetValMin(0);
        // The maximum is the last valid index into DosPumpType.
        GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[163].SetValMin(0);
        GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[164].SetValMin(0);
        GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[165].SetValMin(0);
        GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length - 1);
		GlobalParam.param[166].SetValMin(0);
        GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length - 1);

	    // Created on the constructing thread, so TimerTick, and with it the view changes, runs on
	    // that thread rather than on the Timer thread.
	    handler_tim = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	TimerTick();
	        }
	    };

		timer = new Timer();
        // The first tick fires at once and then every 100 ms; m_onDestroy cancels this Timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the rows from whatever states GlobalParam already holds.
        RefreshStateParam();

		ParamStringCB = new BtnParamStringCallback();
    }

	/**
	 * Hands this panel's callback object to BtnParamString; until this is called, edits do not
	 * reach callingBack here.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**
	 * Stops each row's own timer; called from m_onStop.
	 */
	private void btnFinish()
	{
		btnParStrDosPumpType_pH.TimerCancel();
		btnParStrDosPumpType_Cl.TimerCancel();
		btnParStrDosPumpType_o2.TimerCancel();
		btnParStrDosPumpType_Floc.TimerCancel();
		btnParStrDosPumpType_Alg.TimerCancel();
	}

	/**
	 * Three cases: STATE_YES shows the DosPumpType entry at the param value, STATE_RCV hides the
	 * text and loops the wait animation, and any other state shows "---".
	 */
	private void DosPumpType_pH_disp()
	{
		if (GlobalParam.param[162].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);		
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[162].GetState() == CodeState.STATE_RCV) {
			// INFINITE repeat keeps the spinner going until a later refresh in another state
			// clears it.
			btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDosPumpType_pH.getTVParamVal().setText("---");
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		}	
	}

	/**
	 * Same three-state display as the pH row, for param 163.
	 */
	private void DosPumpType_Cl_disp()
	{
		if (GlobalParam.param[163].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);		
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[163].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		}		
	}

	/**
	 * Same three-state display as the pH row, for param 164.
	 */
	private void DosPumpType_o2_disp()
	{
		if (GlobalParam.param[164].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);		
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[164].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDosPumpType_o2.getTVParamVal().setText("---");
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		}		
	}

	/**
	 * Same three-state display as the pH row, for param 165.
	 */
	private void DosPumpType_Floc_disp()
	{
		if (GlobalParam.param[165].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);		
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[165].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		}		
	}

	/**
	 * Same three-state display as the pH row, for param 166.
	 */
	private void DosPumpType_Alg_disp()
	{
		if (GlobalParam.param[166].GetState() == CodeState.STATE_YES) {
			btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);		
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[166].GetState() == CodeState.STATE_RCV) {
			btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else {
			btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		}		
	}

	/**
	 * Redraws all five rows from their current GlobalParam state and value.
	 */
	private void RefreshStateParam()
	{
		if (btnParStrDosPumpType_pH != null) { DosPumpType_pH_disp(); }
	    if (btnParStrDosPumpType_Cl != null) { DosPumpType_Cl_disp(); }
	    if (btnParStrDosPumpType_o2 != null) { DosPumpType_o2_disp(); }
	    if (btnParStrDosPumpType_Floc != null) { DosPumpType_Floc_disp(); }
	    if (btnParStrDosPumpType_Alg != null) { DosPumpType_Alg_disp(); }
	}

	/**
	 * Accepts a reply only when its CRC matches and its byte length equals len_wait, the length
	 * given when the request was queued (24 for a read, 8 for a write).
	 */
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Strings under 8 characters are dropped before conversion.
		if (mess.length() < 8) return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;
        // The CRC covers all bytes except the last two; for a 24-byte reply that is bytes 0 to 21.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // The low CRC byte must equal the second-to-last byte and the high byte the last; for 24
        // bytes these are rx_mess[22] and rx_mess[23].
        if ((byte)((crc >> 8) & 0xff) == rx_mess[mess_len - 1] &&
            (byte)(crc & 0xff) == rx_mess[mess_len - 2])
        {
				// Any reply of the expected length, read or write, marks the client as connected
				// to the station.
				if (len_wait == rx_mess.length)
				{
					if (mTCPClientService != null) {
						mTCPClientService.SetClientIsConnectedToStation();
					}

					// Only the 24-byte read reply is decoded; an 8-byte write reply skips straight
					// to the confirmation.
					if (LEN_WAIT_READ == rx_mess.length)
					{  
						        byte addr1 = rx_mess[10];
						        byte addr2 = rx_mess[11];
						        byte addr3 = rx_mess[12];
						        byte addr4 = rx_mess[13];
						        byte addr5 = rx_mess[14];
						        byte addr6 = rx_mess[15];

						        // time of the station as hh:mm:ss
						        TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
    			        TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
						                        MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
						                        MyConvert.ConvByteToStr(rx_mess[3]));

						        // Bytes 17 to 21 go, in order, to params 162 to 166; the *_disp
						        // methods later use these values as DosPumpType indices.
						        GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
						        GlobalParam.param[163].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
						        GlobalParam.param[164].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
						        GlobalParam.param[165].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));
						        GlobalParam.param[166].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
					}
	
					mTCPClientService.setConfirm();

					// After a write, the flag set in SendReqSaveParam makes this reply skip the
					// refresh once and clears the flag. The edited row keeps its wait state until
					// the next accepted reply.
					if (!mTCPClientService.isFlDelayRefreshStatus()) 
					{
						// Marks every param as received, so each row shows its value instead of
						// the spinner.
						GlobalParam.SetParamStateAllYes();
	                	RefreshStateParam();  
					}
					else
					{
						mTCPClientService.setFlDelayRefreshStatus(false);
					}
				}
    	}	
	}

	private void SendReqAllParam()
	{
	    // Reads from register 32; the answer is expected to be LEN_WAIT_READ bytes, and it is
	    // sent up to 3 times.
	    String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 32);
		int read_len = 0;
		int count_resend = 3;
		int timeout_resend = 20;
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, count_resend, timeout_resend, 5, LEN_WAIT_READ + read_len);
			}
		}
	}

	/**
	 * Queues a write of data to register addr_elem; the reply is expected to be writen_len (8)
	 * bytes, with up to 5 attempts.
	 */
	private void SendReqSaveParam(int addr_elem, int data)
	{
		int writen_len = 8;
		int read_len = 0;
		int count_resend = 5;
		int timeout_resend = 20;
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) {
				mTCPClientService.ResendsetDataToQueue(mess, count_resend, timeout_resend, 5, writen_len + read_len);
			}
			// Set even when not connected, so the next accepted reply will skip its refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

   	/**
   	 * Resumes queued resends and puts every param into STATE_RCV, so all rows show the spinner
   	 * until a read reply arrives.
   	 */
   	public void m_onResume()
	{
		if (mTCPClientService != null) {
			mTCPClientService.ResendResume();
		}

		GlobalParam.SetParamStateAllRCV();
       	RefreshStateParam();   
	}

	/**
	 * Pauses queued resends while the panel is not shown.
	 */
	public void m_onPause()
	{
		if (mTCPClientService != null) {
			mTCPClientService.ResendPause();
		}
	}

	public void m_onStop()
	{
		btnFinish();
	}

	/**
	 * Cancels the 100 ms Timer started in initComponent. Without this, UpdateTimeTask keeps
	 * posting to handler_tim.
	 */
	public void m_onDestroy()
	{
		timer.cancel();
	}

	/**
	 * Runs on the Handler thread every 100 ms, showing the list only while the client is connected
	 * to the station and flIsEnabled is true.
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
	 * Entry point for raw reply strings; len_wait is the byte length expected for the request that
	 * produced them.
	 */
	public void m_SendToParse(String data, int len_wait)
	{
		ParsingAnswerServer(data, len_wait);
	}

	/**
	 * Sets every param to the no-value state, so a later refresh shows "---".
	 */
	public void m_Finish()
	{
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn()
	{
	}

	/**
	 * Queues the 24-byte read request that ParsingAnswerServer decodes.
	 */
	public void m_SendMainFrame()
	{
		SendReqAllParam();
	}
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}

	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}


	/**
	 * Lets the owner switch windows when a row asks for a goto; the window id is the row id.
	 */
	public interface InterfaceWin {
        public void cb_SetWin(int win);
    }
	
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
	
	 /**
	  * Runs on the Timer thread and only posts an empty message, so that TimerTick runs on the
	  * Handler thread.
	  */
	 class UpdateTimeTask extends TimerTask {
		    public void run() {
		        handler_tim.sendEmptyMessage(0);
		    }
		}
		
		private Handler    handler_tim;
		
		/**
		 * Receives edits from the five rows; only integer values and gotos are handled, and the
		 * string and command callbacks do nothing.
		 */
		public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		    public  void callingBackString(int id, String val) {}
		    public void callingBackCommand(int id, int cmd) {}
		    
		    /**
		     * Maps each row id to a register (162→3394, 163→3393, 164→3396, 165→3395, 166→3397).
		     * It queues the write, sets that param to STATE_RCV and redraws, so the row shows the
		     * spinner. Any other id is ignored.
		     */
		    public   void callingBack(int id, int val) {
		    	if (id == 162)
		    	{
					SendReqSaveParam(3394, val);
		    		GlobalParam.param[162].SetState(CodeState.STATE_RCV);
	                RefreshStateParam(); 

					DosPumpType_pH_disp();
		    	}
        	    else if (id == 163)
            	{
               		SendReqSaveParam(3393, val);
               		GlobalParam.param[163].SetState(CodeState.STATE_RCV);
					RefreshStateParam(); 

	                DosPumpType_Cl_disp();
            	}
				else if (id == 164)
            	{
               		SendReqSaveParam(3396, val);
               		GlobalParam.param[164].SetState(CodeState.STATE_RCV);
					RefreshStateParam(); 

	                DosPumpType_o2_disp();
            	}
				else if (id == 165)
            	{
               		SendReqSaveParam(3395, val);
               		GlobalParam.param[165].SetState(CodeState.STATE_RCV);
					RefreshStateParam(); 

	                DosPumpType_Floc_disp();
            	}
				else if (id == 166)
            	{
               		SendReqSaveParam(3397, val);
               		GlobalParam.param[166].SetState(CodeState.STATE_RCV);
					RefreshStateParam(); 

	                DosPumpType_Alg_disp();
            	}
		    }
		    
		    /**
		     * Forwards the row id to the owner's window switch; callBackInterf must have been set
		     * through SetInterfaceCB.
		     */
		    public   void callingBackGoto(int id) {
		    	callBackInterf.cb_SetWin(id);
		    }
		}   
}
