/*
 * Android view that shows five mode selectors bound to GlobalParam slots 79 to 83 and keeps them
 * in step with a station through TCPClientService. Callers queue a read with m_SendMainFrame. The
 * reply comes back through m_SendToParse, which checks its CRC and length, stores the reply bytes
 * in the slots and redraws. Picking a value on a button goes through BtnParamStringCallback, which
 * queues a write and marks the slot as waiting until a later reply confirms it. A 100 ms timer,
 * posted through a Handler, shows the list only while the link is up and the window is enabled.
 * The host must call setTCPClientService, SetInterfaceCB and setCB_from_Activity, forward the
 * lifecycle calls, and call m_onDestroy to stop the timer.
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

public class WinJuniorForseMode extends RelativeLayout {
	/**
	 * Byte length of a full read reply. ParsingAnswerServer decodes the registers only when the
	 * reply is exactly this long, and SendReqAllParam passes it as the expected length.
	 */
	private static final int LEN_WAIT_READ = 26;
	private static final int m = -8;
	private static final int k = -5;
	
	BtnParamStringCallback ParamStringCB;
	InterfaceWin callBackInterf;
	public final String TAG = "WinJuniorForseMode";
	/**
	 * Set by setEnable and read on every timer tick; the list is visible only while this is true
	 * and the station link is up.
	 */
	public boolean flIsEnabled;
	
	private BtnParamString btnParStrForseMode_pH, btnParStrForseMode_Cl, btnParStrForseMode_o2, btnParStrForseMode_Floc, btnParStrForseMode_Alg;
	
	private LinearLayout LL_Win_List;
	
	private Timer timer;
	private Handler handler_tim;
	private TCPClientService mTCPClientService;
	private  Context mContext;
	
	public WinJuniorForseMode(Context context) {		
	    super(context);
	    this.mContext=context;
	    initComponent();
	}
	
	/**
	 * Builds the five buttons, each tied to a GlobalParam index from 79 to 83 and to a label
	 * array, and adds them to the list hidden. It then sets each slot's range, starts the timer
	 * and draws the initial state.
	 */
	private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled=false;
        
        btnParStrForseMode_pH = new BtnParamString(mContext,79,"pH:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.ForseMode_pH);
        btnParStrForseMode_Cl = new BtnParamString(mContext,80,"Cl:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.ForseMode);
        btnParStrForseMode_o2 = new BtnParamString(mContext,81,"o2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.ForseMode);
        btnParStrForseMode_Floc = new BtnParamString(mContext,82,"Floc:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.ForseMode);
        btnParStrForseMode_Alg = new BtnParamString(mContext,83,"Alg:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.ForseMode);
        
        LL_Win_List=(LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrForseMode_pH);
		LL_Win_List.addView(btnParStrForseMode_Cl);
		LL_Win_List.addView(btnParStrForseMode_o2);
		LL_Win_List.addView(btnParStrForseMode_Floc);
		LL_Win_List.addView(btnParStrForseMode_Alg);
		LL_Win_List.setVisibility(View.GONE);
		
		// The upper bound is the label array's length, not length minus one. The disp methods show
		// "---" for any index outside 0 to length-1, so a value equal to the bound, such as 3 for
		// a three-entry array, displays as "---".
		GlobalParam.param[79].SetValMin(0);
		GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length);
		
		GlobalParam.param[80].SetValMin(0);
		GlobalParam.param[80].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[81].SetValMin(0);
		GlobalParam.param[81].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[82].SetValMin(0);
		GlobalParam.param[82].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[83].SetValMin(0);
		GlobalParam.param[83].SetValMax(GlobalParam.ForseMode.length);
        
		// The Handler is tied to the constructing thread's looper, so TimerTick runs there, while
		// the Timer fires on its own background thread every 100 ms with no initial delay.
		handler_tim = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
				TimerTick();
	        }
	    };
	    timer = new Timer();
	    timer.schedule(new UpdateTimeTask(), 0L, 100);
	    
	    // Draws the buttons from whatever states the slots already hold.
	    RefreshStateParam();
	    
	    ParamStringCB=new BtnParamStringCallback();
	}

	
	/**
	 * Registers this window's callback through BtnParamString's static init, so that button events
	 * reach BtnParamStringCallback.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Stops the per-button timers; the 100 ms window timer keeps running until m_onDestroy.
	 */
	private void btnFinish() {
		btnParStrForseMode_pH.TimerCancel();
		btnParStrForseMode_Cl.TimerCancel();
		btnParStrForseMode_o2.TimerCancel();
		btnParStrForseMode_Floc.TimerCancel();
		btnParStrForseMode_Alg.TimerCancel();
	}
	
	// state 2: value confirmed by the station, 1: waiting for an answer, otherwise unknown
	private void ForseMode_pH_disp(){
		// For a confirmed value, the index picks the label from ForseMode_pH, and any out-of-range
		// index, negatives included, falls back to "---". The wait icon is hidden and its
		// animation cleared so that it stops running.
		if (GlobalParam.param[79].GetState()==CodeState.STATE_YES){
			int idx = GlobalParam.param[79].GetVal();
			if (idx>=0 && idx<GlobalParam.ForseMode_pH.length)
				btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[idx]);
			else
				btnParStrForseMode_pH.getTVParamVal().setText("---");
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
		}else if (GlobalParam.param[79].GetState()==CodeState.STATE_RCV){
			btnParStrForseMode_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);
			
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrForseMode_pH.getTVParamVal().setText("---");
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-way display as the pH button, but for slot 80 and the shared ForseMode labels.
	 * The o2, Floc and Alg methods repeat it for slots 81, 82 and 83.
	 */
	private void ForseMode_Cl_disp(){
		if (GlobalParam.param[80].GetState()==CodeState.STATE_YES){
			int idx = GlobalParam.param[80].GetVal();
			if (idx>=0 && idx<GlobalParam.ForseMode.length)
				btnParStrForseMode_Cl.getTVParamVal().setText(GlobalParam.ForseMode[idx]);
			else
				btnParStrForseMode_Cl.getTVParamVal().setText("---");
			btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
		}else if (GlobalParam.param[80].GetState()==CodeState.STATE_RCV){
			btnParStrForseMode_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Cl.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cl.anim);
			
			btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrForseMode_Cl.getTVParamVal().setText("---");
			btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void ForseMode_o2_disp(){
		if (GlobalParam.param[81].GetState()==CodeState.STATE_YES){
			int idx = GlobalParam.param[81].GetVal();
			if (idx>=0 && idx<GlobalParam.ForseMode.length)
				btnParStrForseMode_o2.getTVParamVal().setText(GlobalParam.ForseMode[idx]);
			else
				btnParStrForseMode_o2.getTVParamVal().setText("---");
			btnParStrForseMode_o2.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
		}else if (GlobalParam.param[81].GetState()==CodeState.STATE_RCV){
			btnParStrForseMode_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_o2.getIVParamVal_wait().startAnimation(btnParStrForseMode_o2.anim);
			
			btnParStrForseMode_o2.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrForseMode_o2.getTVParamVal().setText("---");
			btnParStrForseMode_o2.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
		}
	
	}
	
	private void ForseMode_Floc_disp(){
		if (GlobalParam.param[82].GetState()==CodeState.STATE_YES){
			int idx = GlobalParam.param[82].GetVal();
			if (idx>=0 && idx<GlobalParam.ForseMode.length)
				btnParStrForseMode_Floc.getTVParamVal().setText(GlobalParam.ForseMode[idx]);
			else
				btnParStrForseMode_Floc.getTVParamVal().setText("---");
			btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
		}else if (GlobalParam.param[82].GetState()==CodeState.STATE_RCV){
			btnParStrForseMode_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Floc.getIVParamVal_wait().startAnimation(btnParStrForseMode_Floc.anim);
			
			btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrForseMode_Floc.getTVParamVal().setText("---");
			btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void ForseMode_Alg_disp(){
		if (GlobalParam.param[83].GetState()==CodeState.STATE_YES){
			int idx = GlobalParam.param[83].GetVal();
			if (idx>=0 && idx<GlobalParam.ForseMode.length)
				btnParStrForseMode_Alg.getTVParamVal().setText(GlobalParam.ForseMode[idx]);
			else
				btnParStrForseMode_Alg.getTVParamVal().setText("---");
			btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
		}else if (GlobalParam.param[83].GetState()==CodeState.STATE_RCV){
			btnParStrForseMode_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrForseMode_Alg.getIVParamVal_wait().startAnimation(btnParStrForseMode_Alg.anim);
			
			btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}else{
			btnParStrForseMode_Alg.getTVParamVal().setText("---");
			btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			
			btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Skips any button that is not built yet; all five exist before the constructor's first call.
	 */
	private void RefreshStateParam(){
		if (btnParStrForseMode_pH!=null) ForseMode_pH_disp();
		if (btnParStrForseMode_Cl!=null) ForseMode_Cl_disp();
		if (btnParStrForseMode_o2!=null) ForseMode_o2_disp();
		if (btnParStrForseMode_Floc!=null) ForseMode_Floc_disp();
		if (btnParStrForseMode_Alg!=null) ForseMode_Alg_disp();
	}
	
	/**
	 * Rejects, in this order, a string shorter than 8 characters, a bad CRC and a length other
	 * than len_wait. Only a reply that passes all three marks the link as connected.
	 */
	private void ParsingAnswerServer(String mess, int len_wait){
	    if (mess.length()<8) return;
	    
	    byte[] rx_mess = MyConvert.AsciiToByte(mess);
	    int mess_len=rx_mess.length;
	    // The CRC-16 covers every byte but the last two, which hold it low byte first. For a
	    // 26-byte reply, bytes 0 to 23 are hashed and the result is compared with byte 24 (low)
	    // and byte 25 (high).
	    int crc=MyCRC.Crc16(rx_mess, mess_len-2);
	    byte crc1, crc0;
	    crc1=(byte)((crc>>8)&0xff);
	    crc0=(byte)(crc&0xff);
	    
	    if (crc1!=rx_mess[mess_len-1] || crc0!=rx_mess[mess_len-2]) return;
	    if (len_wait!=rx_mess.length) return;
		    
	    if (mTCPClientService!=null)
	    	mTCPClientService.SetClientIsConnectedToStation();
	    
	    // Only the full read reply carries data. Bytes 5, 4 and 3 go to TV_Time joined by colons,
	    // and single bytes 17 to 21 become the values of slots 79 to 83, each paired with a zero
	    // high byte.
	    if (LEN_WAIT_READ==rx_mess.length){
	    	byte third_reg_h=rx_mess[10], third_reg_l=rx_mess[11];
	    	byte fourth_reg_h=rx_mess[12], fourth_reg_l=rx_mess[13];
	    	byte fifth_reg_h=rx_mess[14], fifth_reg_l=rx_mess[15];
	    	
	    	TextView TV_Time=(TextView)findViewById(R.id.TV_Time);
	    	TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
	    
	    	GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
	    	
	    	GlobalParam.param[80].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
	    	GlobalParam.param[81].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
	    	GlobalParam.param[82].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
	    	GlobalParam.param[83].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
	    }
	    
	    // Any accepted reply, including an 8-byte write answer, confirms the pending request. If a
	    // write set the delay flag, this reply only clears it, so the written slot stays waiting
	    // until the next accepted reply marks every slot confirmed and redraws.
	    mTCPClientService.setConfirm();
	    
	    if (!mTCPClientService.isFlDelayRefreshStatus()){
	    	GlobalParam.SetParamStateAllYes();
	    	RefreshStateParam();
		}else
			mTCPClientService.setFlDelayRefreshStatus(false);
		
	}

	/**
	 * Requests the block read by code 9 from the current device; the last argument matches
	 * LEN_WAIT_READ. Nothing is queued when the service is missing or disconnected.
	 */
	private void SendReqAllParam(){
		String mess;
		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);
		
		if (mTCPClientService!=null)
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * The delay flag is set even when the service is disconnected and nothing is queued, so the
	 * next accepted reply still skips the all-confirmed refresh.
	 */
	private void SendReqSaveParam(int addr_elem, int data){
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		
		if (mTCPClientService!=null){
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	/**
	 * Marks every slot as waiting before redrawing, so the spinners show until a reply confirms
	 * fresh values.
	 */
	public void m_onResume(){
		if (mTCPClientService!=null)
			mTCPClientService.ResendResume();
		
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause(){
		if (mTCPClientService!=null)
			mTCPClientService.ResendPause();
	
	}
	
	public void m_onStop(){
		btnFinish();
	}
	
	/**
	 * Stops the window timer and drops any queued tick messages; after this, TimerTick no longer
	 * runs.
	 */
	public void m_onDestroy(){
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	/**
	 * The else pairs with the inner if. With no service attached, the list's visibility is left as
	 * it is; otherwise the list shows only while the station link is up and flIsEnabled is true.
	 */
	private void TimerTick(){
		if (mTCPClientService!=null)
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                       LL_Win_List.setVisibility(View.VISIBLE);
		   		else
		   			LL_Win_List.setVisibility(View.GONE);
	}
	
	public void m_SendToParse(String data, int len_wait){
		ParsingAnswerServer(data, len_wait);
	}
	
	/**
	 * Sets every slot to the not-available state. The buttons show "---" only once they are
	 * redrawn, which this method does not do itself.
	 */
	public void m_Finish(){
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn(){
	}
	
	public void m_SendMainFrame(){
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl){
		flIsEnabled=fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService=tTCPClientService;		
	}
	
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
	
	/**
	 * Runs on the Timer thread and only posts a message, so all view changes happen on the
	 * handler's thread.
	 */
	class UpdateTimeTask extends TimerTask {
	    public void run() {handler_tim.sendEmptyMessage(0);}
	}
	
	/**
	 * Receives button events once setCB_from_Activity has registered it. callingBackGoto needs
	 * SetInterfaceCB to have been called first.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
		public void callingBackGoto(int id){
			callBackInterf.cb_SetWin(id);
		}	
		
		public void callingBackCommand(int id, int cmd){}

		public void callingBackString(int id, String str){}
		
		/**
		 * Each button id maps to its own save address. The value is queued for writing, the slot
		 * is set to waiting and the button is redrawn, so it shows a spinner until a later reply
		 * confirms it. Ids other than 79 to 83 are ignored.
		 */
		public void callingBack(int id, int val){
			if (id==79){
				SendReqSaveParam(3360, val);
				GlobalParam.param[79].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_pH_disp();
			}else if (id==80){
				SendReqSaveParam(3350, val);
				GlobalParam.param[80].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Cl_disp();
			}else if (id==81){
				SendReqSaveParam(3380, val);
				GlobalParam.param[81].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_o2_disp();
			}
			else if (id==82){
				SendReqSaveParam(3370, val);
				GlobalParam.param[82].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Floc_disp();
			}else if (id==83){
				SendReqSaveParam(3390, val);
				GlobalParam.param[83].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ForseMode_Alg_disp();
			}
				
		}
			
	}		//public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	
	/**
	 * Implemented by the host to switch windows; it receives the id passed to callingBackGoto.
	 */
	public interface InterfaceWin{
		public void cb_SetWin(int cod_list_win);
	}
	
}
