/*
 * Shows and edits the dosing-mode settings for pH, Cl and Rx and an adaptation on/off setting, all
 * kept in the shared GlobalParam.param table at indices 72, 73, 74 and 158. The host attaches a
 * TCPClientService and an InterfaceWin, then calls m_SendMainFrame to queue a read request and
 * m_SendToParse to hand each reply in, which checks CRC and length, copies bytes into the table
 * and redraws the rows. An edit in a row reaches BtnParamStringCallback, which queues a save
 * request and marks that parameter as waiting. A Timer posts a message every 100 ms so that list
 * visibility is updated on the Handler's thread.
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

public class WinDozBoxDosingMode extends RelativeLayout {

	public final String TAG = "WinDozBoxDosingMode";
	/**
	 * Set through setEnable; on each timer tick it decides, together with the station connection
	 * state, whether the list is shown.
	 */
	public boolean flIsEnabled;
    
	/**
	 * Byte length of the full status reply; only a reply of exactly this length updates the
	 * parameter values.
	 */
	private final static int LEN_WAIT_READ = 23;
	private final static int NEG_FIVE = -5;
	private final static int NEG_EIGHT = -8;
	
	private Context mContext;
	private Handler handler_tim;
	private Timer timer;
	private LinearLayout LL_Win_List;

	private BtnParamString btnParStrDosingMode_pH;
	private BtnParamString btnParStrDosingMode_Cl;
	private BtnParamString btnParStrDosingMode_Rx;
	private BtnParamString btnParStrModeAdapt;
	private BtnParamString btnParStrDetAlSens_pH;
	private BtnParamString btnParStrDetAlSens_Cl;
	private BtnParamString btnParStrDetAlSens_Rx;
	
	/**
	 * Created at the end of initComponent and registered with BtnParamString only when
	 * setCB_from_Activity is called.
	 */
	BtnParamStringCallback ParamStringCB;
	
	/**
	 * Must be set through SetInterfaceCB before callingBackGoto runs, because that method calls it
	 * without a null check.
	 */
	InterfaceWin callBackInterf;
	
    /**
     * Null until setTCPClientService; while null no requests are queued and TimerTick leaves list
     * visibility unchanged.
     */
    private TCPClientService mTCPClientService;
    
    public WinDozBoxDosingMode(Context context) {
		super(context);
		
		mContext = context; 
		
		initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
	
		flIsEnabled = false;

    	// The numbers 72, 73, 74 and 158 are the GlobalParam.param indices the disp methods read
    	// and the NumbControl values callingBack matches.
    	btnParStrDosingMode_pH = new BtnParamString(mContext, 72, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
    	btnParStrDosingMode_Cl = new BtnParamString(mContext, 73, "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
    	btnParStrDosingMode_Rx = new BtnParamString(mContext, 74, "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);

    	btnParStrModeAdapt = new BtnParamString(mContext, 158, "Адаптация:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

    	// These three rows show no value and are not redrawn by RefreshStateParam; their menu ids
    	// are what callingBackGoto passes on to cb_SetWin.
    	btnParStrDetAlSens_pH = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_PH, "ОПР. НЕИСПР. ДАТЧ. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	btnParStrDetAlSens_Cl = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_CL, "ОПР. НЕИСПР. ДАТЧ. CL", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	btnParStrDetAlSens_Rx = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_RX, "ОПР. НЕИСПР. ДАТЧ. RX", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	
    	LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
    	LL_Win_List.addView(btnParStrDosingMode_pH);
    	LL_Win_List.addView(btnParStrDosingMode_Cl);
    	LL_Win_List.addView(btnParStrDosingMode_Rx);
    	LL_Win_List.addView(btnParStrModeAdapt);
    	LL_Win_List.addView(btnParStrDetAlSens_pH);
    	LL_Win_List.addView(btnParStrDetAlSens_Cl);
    	LL_Win_List.addView(btnParStrDetAlSens_Rx);
    	// The list starts hidden, so nothing is editable until a tick finds the station connected
    	// and the window enabled.
    	LL_Win_List.setVisibility(View.GONE);

    	// Limits the three dosing-mode parameters to a range sized by the DosMode label table that
    	// their values index.
    	GlobalParam.param[72].SetValMin(0);
    	GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
    	GlobalParam.param[73].SetValMin(0);
    	GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
    	GlobalParam.param[74].SetValMin(0);
    	GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);

        // The Handler belongs to the thread that built this view, so TimerTick touches views there
        // rather than on the Timer's background thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	TimerTick();
            }
        };
        
        timer = new Timer();
 		// The timer is cancelled in m_onDestroy, not in m_onStop.
 		timer.schedule(new UpdateTimeTask(), 0, 100);    // tick every 100 ms

       	// First draw from whatever states GlobalParam already holds.
       	RefreshStateParam();
       	   
       	ParamStringCB = new BtnParamStringCallback();
	}

	/**
	 * Registration goes through a static method of BtnParamString, so the host calls this when
	 * this window should receive row edits.
	 */
	public void setCB_from_Activity() {
    	// register this window's callback for BtnParamString
    	BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

    /**
     * Called from m_onStop; stops each listed row's own timer.
     */
    private void btnFinish() {
    	// cancel all buttons on window
    	btnParStrDosingMode_pH.TimerCancel();
    	btnParStrDosingMode_Cl.TimerCancel();
    	btnParStrDosingMode_Rx.TimerCancel();
    	btnParStrModeAdapt.TimerCancel();
    	btnParStrDetAlSens_pH.TimerCancel();
	}

	// state 2 - value received, state 1 - waiting for answer, otherwise - no value
	private void DosingMode_pH_disp() {
		// In STATE_YES the stored value indexes DosMode, e.g. value 1 shows DosMode[1]; the value
		// comes from byte 17 of a 23-byte reply.
		if(GlobalParam.param[72].GetState() == CodeState.STATE_YES) {
    		btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
    		btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
   		}
    	else if(GlobalParam.param[72].GetState() == CodeState.STATE_RCV) {
    		// Repeat count is set before starting, so the wait icon spins until a later branch
    		// calls clearAnimation.
    		btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
    		btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
   		}
    	else {
    		btnParStrDosingMode_pH.getTVParamVal().setText("---");
    		btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
    	}
	}

	/**
	 * Same three-way display as the pH row, for parameter 73, filled from reply byte 18.
	 */
	private void DosingMode_Cl_disp() {
		if(GlobalParam.param[73].GetState() == CodeState.STATE_YES) {
    		btnParStrDosingMode_Cl.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[73].GetVal()]);
    		btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
   		}
    	else if(GlobalParam.param[73].GetState() == CodeState.STATE_RCV) {
    		btnParStrDosingMode_Cl.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Cl.anim);
    		btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.GONE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
   		}
    	else {
    		btnParStrDosingMode_Cl.getTVParamVal().setText("---");
    		btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
    	}
	}

	/**
	 * Same three-way display for parameter 74, filled from reply byte 19.
	 */
	private void DosingMode_Rx_disp() {
		if(GlobalParam.param[74].GetState() == CodeState.STATE_YES) {
    		btnParStrDosingMode_Rx.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[74].GetVal()]);
    		btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
   		}
    	else if(GlobalParam.param[74].GetState() == CodeState.STATE_RCV) {
    		btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
    		btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
   		}
    	else {
    		btnParStrDosingMode_Rx.getTVParamVal().setText("---");
    		btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
    	}
	}

	/**
	 * Same display for parameter 158, using OnOffStr labels, filled from reply byte 20.
	 */
	private void ModeAdapt_disp() {
		if(GlobalParam.param[158].GetState() == CodeState.STATE_YES) {
    		btnParStrModeAdapt.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[158].GetVal()]);
    		btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
   		}
    	else if(GlobalParam.param[158].GetState() == CodeState.STATE_RCV) {
    		btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
    		btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
    		btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
   		}
    	else {
    		btnParStrModeAdapt.getTVParamVal().setText("---");
    		btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
    	}
	}

	/**
	 * Called at construction, after each accepted reply, on resume and after each edit.
	 */
	private void RefreshStateParam() {
    	if(btnParStrDosingMode_pH != null)
    		DosingMode_pH_disp();

    	if(btnParStrDosingMode_Cl != null)
    		DosingMode_Cl_disp();

    	if(btnParStrDosingMode_Rx != null)
    		DosingMode_Rx_disp();

    	if(btnParStrModeAdapt != null)
    		ModeAdapt_disp();
	}

	private void ParsingAnswerServer(String mess, int len_wait)
	{
	    byte[] rx_mess;
		int mess_len;
		int crc;

		// Text shorter than 8 characters is dropped before any conversion.
		if(mess.length() < 8)
			return;

		rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		// CRC covers every byte except the last two; for a 23-byte reply it covers bytes 0 to 20
		// and is checked against byte 21 (low) and byte 22 (high).
		crc = MyCRC.Crc16(rx_mess, mess_len-2);
		// CRC is in the last two bytes, low byte first; length must match the expected one
	    if( (rx_mess[mess_len-1] != (byte)((crc>>8)&0xff)) ||
	    	(rx_mess[mess_len-2] != (byte)(crc&0xff)) ||
    		(len_wait != rx_mess.length)
    		)
	    	return;

		// a valid answer means the connection with the station is established
		if(mTCPClientService != null)
			mTCPClientService.SetClientIsConnectedToStation();
		
		// An 8-byte reply, the length SendReqSaveParam waits for, skips this block and only
		// confirms and refreshes states.
		if(LEN_WAIT_READ == rx_mess.length) {
			byte byteIODig3 = rx_mess[10];
			byte byteDeviceInWork = rx_mess[11];
			byte byteHumanError = rx_mess[12];
			byte bytePowerStatus = rx_mess[13];
			byte byteSensorError = rx_mess[14];
			byte byteStatesFlags = rx_mess[15];

			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			// Time is built from bytes 5, 4 and 3 in that order, joined by colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

	    	// Bytes 17 to 20 fill parameters 72, 73, 74 and 158 in that order.
	    	GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
	    	GlobalParam.param[73].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
	    	GlobalParam.param[74].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));

	    	GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
		}
		// Tells the service the queued request was answered.
		mTCPClientService.setConfirm();

		// After a save the flag is set, so the next valid reply only clears it and the edited row
		// keeps its wait icon; the reply after that marks every parameter STATE_YES and redraws.
		if(!mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();			
		}
		else 	
			mTCPClientService.setFlDelayRefreshStatus(false);
	}

	/**
	 * Read request for the current device; queued only when the service exists and is connected,
	 * and answered by a 23-byte frame.
	 */
	private void SendReqAllParam()  {
		String mess;
		
		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);

		if(mTCPClientService != null) {
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	/**
	 * addr_elem is the device address chosen in callingBack, for example 3426 for the pH mode.
	 */
	private void SendReqSaveParam(int addr_elem, int data)  {
		String mess;
		final int LEN_WAIT_READ_SAVE = 8;
		
		// Builds the write request carrying the new value for that address.
		mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,  0, addr_elem, data);

		if(mTCPClientService != null) {
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, LEN_WAIT_READ_SAVE);
			// skip the next refresh of the parameter states
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Marks every parameter as waiting, so each row shows the wait icon until a full reply
	 * arrives.
	 */
	public void m_onResume() {
		if(mTCPClientService != null)
			mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	/**
	 * Pauses the service's resending while the window is not in front.
	 */
	public void m_onPause() {
		if(mTCPClientService != null)
			mTCPClientService.ResendPause();
	}

	public void m_onStop() {
		btnFinish(); 
	}

	/**
	 * Stops the 100 ms ticks and drops ticks already posted; list visibility stops updating after
	 * this.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	// show the list only when connected to the station and the window is enabled
	private void TimerTick() {
		// Without a service the list keeps its last visibility, hidden from initComponent.
		if(mTCPClientService != null) {
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
				LL_Win_List.setVisibility(View.VISIBLE);
			else
				LL_Win_List.setVisibility(View.GONE);
		}
	}

	/**
	 * Entry point for each reply text; len_wait is the length the sender expected.
	 */
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}

	/**
	 * Marks every parameter as having no value, so the next redraw shows "---".
	 */
	public void m_Finish() {
    	GlobalParam.SetParamStateAllNo();
	};

	public void m_IsConn() {

	}

	/**
	 * Queues the full read request that feeds ParsingAnswerServer.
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
	 * Runs on the Timer's thread and only posts message 0, leaving all view work to handler_tim.
	 */
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBack(int NumbControl, int val) {
			// Maps each row to a device address (72 to 3426, 73 to 3420, 74 to 3423, 158 to 3429),
			// queues the save, marks the parameter waiting and redraws.
			if(NumbControl == 72) {
    				SendReqSaveParam(3426, val);
    				GlobalParam.param[72].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
    				DosingMode_pH_disp();
			} else
			if(NumbControl == 73) {
    				SendReqSaveParam(3420, val);
    				GlobalParam.param[73].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
    				DosingMode_Cl_disp();
			} else
			if(NumbControl == 74) {
    				SendReqSaveParam(3423, val);
    				GlobalParam.param[74].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
    				DosingMode_Rx_disp();
			} else
			if(NumbControl == 158) {
    				SendReqSaveParam(3429, val);
    				GlobalParam.param[158].SetState(CodeState.STATE_RCV);
					RefreshStateParam();
    				ModeAdapt_disp();
			}
			
		}

		@Override
		public void callingBackGoto(int NumbControl) {
			// Passes the row's id to the host, which chooses the window to open.
			callBackInterf.cb_SetWin(NumbControl);
		}

		@Override
		public void callingBackCommand(int NumbControl, int command) {
		}

		@Override
		public void callingBackString(int NumbControl, String val) {
			
		}
		
	}
	
	// define interface for callBacks
	public interface InterfaceWin {
		/**
		 * Implemented by the host to switch windows for the given id.
		 */
		void cb_SetWin(int val);
	}
	
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}

}
