/*
 * Shows and edits the dosing modes of the pH, Cl and Rx channels and an adaptation on/off flag, as
 * BtnParamString rows in an inflated list. The four values are kept in GlobalParam.param entries
 * 72, 73, 74 and 158, and each entry's state decides what its row shows: text, a spinning wait
 * icon, or "---". The host sets the TCPClientService and InterfaceWin, then calls m_SendMainFrame
 * to queue a read. Replies come back through m_SendToParse, are checked for CRC and length,
 * stored, and redrawn. A user edit in BtnParamStringCallback queues a write and marks that entry
 * as waiting, while a 100 ms timer shows the list only while the station is connected and
 * setEnable(true) was called.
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

public class WinACCDosingMode extends RelativeLayout {
	//Constants
	private static final int LEN_WAIT_READ = 23;
	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;

	//Variables
	private TCPClientService mTCPClientService;	
	private LinearLayout LL_Win_List;
	private Timer timer;
	/**
	 * TimerTask runs on the Timer's own thread, so UpdateTimeTask only posts an empty message, and
	 * this Handler, bound to the constructing thread's Looper, runs TimerTick where views may be
	 * changed.
	 */
	private Handler handler_tim;
	final public String TAG = "WinACCDosingMode";	
	/**
	 * Created at the end of initComponent and handed to BtnParamString by setCB_from_Activity, so
	 * that call must come after construction.
	 */
	BtnParamStringCallback ParamStringCB;
	
	private BtnParamString btnParStrDosingMode_pH;
	private BtnParamString btnParStrDosingMode_Cl;
	private BtnParamString btnParStrDosingMode_Rx;
	private BtnParamString btnParStrModeAdapt;	
	private BtnParamString btnParStrDetAlSens_pH;
	private BtnParamString btnParStrDetAlSens_Cl;
	private BtnParamString btnParStrDetAlSens_Rx;
	
	private Context mContext;
	/**
	 * Set through SetInterfaceCB and used only by callingBackGoto, so it must be set before a row
	 * reports a goto.
	 */
	InterfaceWin callBackInterf;
	/**
	 * Read by TimerTick on each tick; together with the station connection it decides whether the
	 * list is shown.
	 */
	public boolean flIsEnabled;

	public WinACCDosingMode(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	//****************************************************************************************************************
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	//****************************************************************************************************************
	private void initComponent () {
		
	    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches win_list to it, which lets findViewById here
        // find LL_Win_List and TV_Time.
        layoutInflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
        
        // The numeric id is the GlobalParam.param index that comes back as id in callingBack, and
        // the last argument is the string array whose entries the row shows.
        btnParStrDosingMode_pH = new BtnParamString(mContext, 72, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);			
        btnParStrDosingMode_Cl = new BtnParamString(mContext, 73, "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);	
        btnParStrDosingMode_Rx = new BtnParamString(mContext, 74, "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);	           
        btnParStrModeAdapt = new BtnParamString(mContext, 158, "Адаптация:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);	       
        // These three rows get no value array, are never redrawn by RefreshStateParam, and their
        // ids fall through every branch of callingBack.
        btnParStrDetAlSens_pH = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_PH, "ОПР. НЕИСПР. ДАТЧ. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY);	
        btnParStrDetAlSens_Cl = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_CL, "ОПР. НЕИСПР. ДАТЧ. CL", BtnParamString.BTN_PARAM_EDIT_EMPTY);	
        btnParStrDetAlSens_Rx = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_RX, "ОПР. НЕИСПР. ДАТЧ. RX", BtnParamString.BTN_PARAM_EDIT_EMPTY);	
     
        LL_Win_List     = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrDosingMode_pH);
        LL_Win_List.addView(btnParStrDosingMode_Cl);
        LL_Win_List.addView(btnParStrDosingMode_Rx);
        LL_Win_List.addView(btnParStrModeAdapt);
        LL_Win_List.addView(btnParStrDetAlSens_pH);
        LL_Win_List.addView(btnParStrDetAlSens_Cl);
        LL_Win_List.addView(btnParStrDetAlSens_Rx);
        // Hidden from the start; only TimerTick makes it visible, once the station connection is
        // up and the window is enabled.
        LL_Win_List.setVisibility(View.GONE);
        
        // The lower bound 0 keeps the stored value a valid array index for DosMode in the display
        // methods.
        GlobalParam.param[72].SetValMin(0);
        // The upper bound is the last valid index of DosMode; the
        // display code indexes DosMode directly with the stored value.
        GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length - 1);

        GlobalParam.param[73].SetValMin(0);
        GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length - 1);

        GlobalParam.param[74].SetValMin(0);
        GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length - 1);
              	    	
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
        // Fires immediately, then every 100 ms, until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);  //интервал таймера 100мс 	
        // First draw, using whatever states GlobalParam already holds for the four entries.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
	}	
	//****************************************************************************************************************
	public void setCB_from_Activity(){
		// Registers ParamStringCB with BtnParamString so value edits and gotos come back to
		// callingBack and callingBackGoto below.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);  
	}
	//****************************************************************************************************************
	private void btnFinish(){
		// Stops the rows' own timers; called from m_onStop.
		btnParStrDosingMode_pH.TimerCancel();	
		btnParStrDosingMode_Cl.TimerCancel();	
		btnParStrDosingMode_Rx.TimerCancel();	
		btnParStrModeAdapt.TimerCancel();		
		btnParStrDetAlSens_pH.TimerCancel();
	}
	//****************************************************************************************************************
	private void DosingMode_pH_disp() {			
		// Three display states: STATE_YES shows DosMode[value] (value 1 shows DosMode[1]),
		// STATE_RCV hides the text and spins the wait icon, and any other state shows "---".
		if (GlobalParam.param[72].GetState() == CodeState.STATE_YES) {
			btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
			btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
		} else {	
			if (GlobalParam.param[72].GetState() == CodeState.STATE_RCV) {	
				// The repeat count is set before each start so the wait icon keeps spinning until
				// another branch calls clearAnimation.
				btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
				btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
				btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
				btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrDosingMode_pH.getTVParamVal().setText("---");
				btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
			}
		}		
	}
	//****************************************************************************************************************
	private void DosingMode_Cl_disp() {		
		// Same three-state logic as the pH row, applied to entry 73.
		if (GlobalParam.param[73].GetState() == CodeState.STATE_YES) {
			btnParStrDosingMode_Cl.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[73].GetVal()]);
			btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[73].GetState() == CodeState.STATE_RCV) {
				btnParStrDosingMode_Cl.anim.setRepeatCount(Animation.INFINITE);
				btnParStrDosingMode_Cl.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Cl.anim);
				btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.GONE);
				btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrDosingMode_Cl.getTVParamVal().setText("---");
				btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
			}
		}		
	}
	//****************************************************************************************************************
	private void DosingMode_Rx_disp() {			
		// Same three-state logic as the pH row, applied to entry 74.
		if (GlobalParam.param[74].GetState() == CodeState.STATE_YES) {
			btnParStrDosingMode_Rx.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[74].GetVal()]);
			btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[74].GetState() == CodeState.STATE_RCV) {
				btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
				btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrDosingMode_Rx.getTVParamVal().setText("---");
				btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
			}
		}		
	}
	//****************************************************************************************************************
	private void ModeAdapt_disp() {			
		if (GlobalParam.param[158].GetState() == CodeState.STATE_YES) {
			// The stored value is used directly as the index into OnOffStr.
			btnParStrModeAdapt.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[158].GetVal()]);
			btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
		} else {
			if (GlobalParam.param[158].GetState() == CodeState.STATE_RCV) {
				btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
				btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
				btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
				btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
			} else {
				btnParStrModeAdapt.getTVParamVal().setText("---");
				btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
				btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
				btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
			}
		}		
	}
	//****************************************************************************************************************
	private void RefreshStateParam(){		
		// The null checks only matter if this runs before initComponent has built the rows; the
		// constructor calls it afterwards.
		if (btnParStrDosingMode_pH != null) DosingMode_pH_disp();
		if (btnParStrDosingMode_Cl != null) DosingMode_Cl_disp();
		if (btnParStrDosingMode_Rx != null) DosingMode_Rx_disp();
		if (btnParStrModeAdapt != null) ModeAdapt_disp();
	}	
	//****************************************************************************************************************
	//class ***************************************************************************************************
	public class BtnParamStringCallback  implements BtnParamString.InterfaceBtnParamString  {
		@Override
		public void callingBackString(int id, String str) {
		}
		@Override
		public void callingBack(int id, int val) {	
			// Each id maps to its own element address for the write; for example, choosing 2 for
			// pH queues SendReqSaveParam(3426, 2), and setting STATE_RCV then turns that row into
			// a spinner until an accepted reply marks all states YES.
			if (id==72) {
				SendReqSaveParam(3426,val);
				GlobalParam.param[72].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosingMode_pH_disp();
			}				
			else if (id==73) {
				SendReqSaveParam(3420,val);
				GlobalParam.param[73].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosingMode_Cl_disp();
			}	
			else if (id==74) {
				SendReqSaveParam(3423,val);
				GlobalParam.param[74].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				DosingMode_Rx_disp();
			}				
			else if (id==158) {
				SendReqSaveParam(3429,val);
				GlobalParam.param[158].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ModeAdapt_disp();
			}	
		}
		
		@Override
		public void callingBackCommand(int id, int cmd) {
		}
		
		@Override
		public void callingBackGoto(int id) {
			// Hands the tapped row's id to the host window switcher; callBackInterf must already
			// be set.
			callBackInterf.cb_SetWin(id);				
		}
	}
	//********************************************************************************************************************	
	private void ParsingAnswerServer(String mess, int len_wait)	{
		// Replies shorter than 8 characters are dropped before conversion.
		if (mess.length()<8) return;		
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// CRC16 covers every byte except the last two, which carry the CRC low byte and then the
		// high byte; for CRC 0x1234 the reply must end in 0x34, 0x12.
		int crc = MyCRC.Crc16(rx_mess, mess_len-2);	

		if (((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len-1]) &&
				((byte) (crc & 0xFF) == rx_mess[mess_len-2])) {
			// A reply only counts if its byte length equals the length the sender waited for: 8
			// for a write from SendReqSaveParam and 23 for the read from SendReqAllParam.
			if (len_wait == rx_mess.length) {												
				if (mTCPClientService != null)	mTCPClientService.SetClientIsConnectedToStation();
				if (LEN_WAIT_READ == rx_mess.length) {
					byte rxByte10 = rx_mess[10];
					byte rxByte11 = rx_mess[11];
					byte rxByte12 = rx_mess[12];
					byte rxByte13 = rx_mess[13];
					byte rxByte14 = rx_mess[14];
					byte rxByte15 = rx_mess[15];
					
					TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
					// Bytes 5, 4 and 3 are shown in that order, separated by colons.
					TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
					
					// The four values sit in bytes 17 to 20 in the order 72, 73, 74, 158, and each
					// is widened to an int with a zero high byte.
					int indx_add = 17;				
					GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[indx_add++]));		
					GlobalParam.param[73].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[indx_add++]));					
					GlobalParam.param[74].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[indx_add++]));					
					GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[indx_add++]));					
								
				}
				// Confirms every reply that passed the CRC and length checks, whether it was a
				// write confirmation or a read.
				mTCPClientService.setConfirm();	
				// After a write the flag is true, so the first accepted reply only clears it and
				// the rows keep spinning; the next accepted reply marks all states YES and redraws
				// with the stored values.
				if (mTCPClientService.isFlDelayRefreshStatus() == false){	
					GlobalParam.SetParamStateAllYes();	
					RefreshStateParam();
				}
				else mTCPClientService.setFlDelayRefreshStatus(false);
			}
		} 
	}
	//****************************************************************************************************************
	private void SendReqAllParam(){	
		// Builds the read request for the current device; it is queued only while the service is
		// connected and is otherwise dropped.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);
		if (mTCPClientService != null && mTCPClientService.isConnected()) {
			// The last argument is the expected reply length that later comes back as len_wait in
			// m_SendToParse.
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);  //запрос с подтверждением
		}
	}
	//****************************************************************************************************************
	private void SendReqSaveParam(int addr_elem, int data){
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data); 
		
		if (mTCPClientService != null ){
			if (mTCPClientService.isConnected()) {
				// Expects an 8-byte confirmation, which carries no data, so the values shown are
				// updated only by a later read.
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);  //запрос с подтверждением
			}
			// Set even when not connected, so the next accepted reply will not switch the rows
			// from waiting to YES.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	//****************************************************************************************************************
	public void m_onResume(){
		if (mTCPClientService != null) mTCPClientService.ResendResume();		
		// Marks every entry as waiting, so all rows spin until a fresh reply is accepted.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();		
	}
	//****************************************************************************************************************
	public void m_onPause(){
		if (mTCPClientService != null) mTCPClientService.ResendPause();	
	}
	//****************************************************************************************************************
	public void m_onDestroy(){	
		// After this no TimerTick runs, so the list keeps whatever visibility it last had.
		timer.cancel();
	}	
	//****************************************************************************************************************
	public void m_onStop(){		
		btnFinish();		
	}
	//****************************************************************************************************************
	private void TimerTick(){	
		// With no service set, visibility is left as it is.
		if(mTCPClientService != null){	
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
				LL_Win_List.setVisibility(View.VISIBLE);				
			}else {
				LL_Win_List.setVisibility(View.GONE);				
			}	
		}
	}
	//****************************************************************************************************************	
	public void m_SendToParse(String data, int len_wait){
		// Entry point for raw replies; len_wait is the reply length the service was waiting for.
		ParsingAnswerServer(data, len_wait);
	}
	//****************************************************************************************************************	
	public void m_Finish(){
		// Sets every state to NO, so a later redraw shows "---" in each value row.
		GlobalParam.SetParamStateAllNo();			
	}
	//****************************************************************************************************************	
	public void m_IsConn() {
	}
	//****************************************************************************************************************
	public void m_SendMainFrame(){
		// Queues the full read of the four values and the time.
		SendReqAllParam();			
	}
	public void setEnable(boolean fl){
		// Takes effect on the next timer tick, within about 100 ms.
		flIsEnabled = fl;	
	}
	//****************************************************************************************************************	
	public void setTCPClientService(TCPClientService tTCPClientService){
		// May be null, and most calls here check for that before using it.
		mTCPClientService = tTCPClientService;		
	}
	//****************************************************************************************************************	
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
	/**
	 * Implemented by the host; winId is the id of the row that reported a goto.
	 */
	public interface InterfaceWin {
		public void cb_SetWin(int winId);	
	}
}
