/*
 * Builds a screen that shows and edits the station's dosing mode for pH, Cl and Rx and an
 * adaptation on/off flag, kept in GlobalParam.param slots 72, 73, 74 and 158. The host calls
 * m_SendMainFrame to queue a read request through TCPClientService and hands each reply to
 * m_SendToParse. That method checks the frame, copies its bytes into the shared parameters and
 * redraws the rows. Edits made in the BtnParamString rows come back through
 * BtnParamStringCallback, which queues a write and puts the row into its waiting state. A 100 ms
 * timer shows the list only while the service reports a station connection and setEnable(true) has
 * been called.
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

/**
 * Extends RelativeLayout so the host can add it as a view; the inflated win_list layout supplies
 * LL_Win_List and TV_Time.
 */
public class WinDominatorDosingMode extends RelativeLayout {
	
	public final String TAG = "WinDominatorDosingMode";
	private Context mContext;
    private TCPClientService mTCPClientService;
	BtnParamStringCallback ParamStringCB;
	/**
	 * Written by setEnable and read on every timer tick, so a change shows within about 100 ms.
	 */
	public boolean flIsEnabled;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that runs the constructor.
	 * TimerTick therefore runs there, not on the Timer thread.
	 */
	private Handler handler_tim;
    private Timer timer;
	
    /**
     * Byte length of a read reply. Bytes 3 to 20 carry data and bytes 21 and 22 carry the CRC.
     */
    private static final int LEN_WAIT_READ = 23;
    
    InterfaceWin callBackInterf;
    /**
     * The host implements this to receive the navigation commands that rows pass to
     * callingBackGoto.
     */
    public interface InterfaceWin{
    	public void cb_SetWin(int cmd);
    }
    
    private static final int k = -0x05;
    private static final int m = -0x08;
    
    private BtnParamString btnParStrDosingMode_pH;
    private BtnParamString btnParStrDosingMode_Cl;
    private BtnParamString btnParStrDosingMode_Rx;
    private BtnParamString btnParStrModeAdapt;
    private BtnParamString btnParStrDetAlSens_pH;
    private BtnParamString btnParStrDetAlSens_Cl;
    private BtnParamString btnParStrDetAlSens_Rx;
    
    private LinearLayout LL_Win_List;
    
    public WinDominatorDosingMode(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }
    
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;
        
    	// The ids 72, 73, 74 and 158 given to the rows are the same ids that callingBack matches
    	// when a row reports an edit.
    	btnParStrDosingMode_pH = new BtnParamString(mContext, 72, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
    	btnParStrDosingMode_Cl = new BtnParamString(mContext, 73, "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
    	btnParStrDosingMode_Rx = new BtnParamString(mContext, 74, "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
    	btnParStrModeAdapt = new BtnParamString(mContext, 158, "Адаптация:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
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
    	
    	LL_Win_List.setVisibility(View.GONE);
    	
    	// The three dosing-mode parameters get bounds set from the size of the DosMode label
    	// table, which the _disp methods index with the value.
    	GlobalParam.param[72].SetValMin(0);
    	GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
    	GlobalParam.param[73].SetValMin(0);
    	GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
    	GlobalParam.param[74].SetValMin(0);
    	GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);

    	
        // The Timer fires on a background thread and only posts an empty message here, so the view
        // changes in TimerTick happen on the handler's thread.
        handler_tim = new Handler(){
            public void handleMessage(Message msg) {
            	TimerTick();
            }  
        }; 
        timer = new Timer();
        // The list visibility is checked every 100 ms, starting immediately. The timer is
        // cancelled in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the rows from whatever state the shared parameters already hold, before any reply
        // arrives.
        RefreshStateParam();
    
    	ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * ParamStringCB is registered through a static BtnParamString method rather than per row, so
     * the host decides when this window's callback is the one installed.
     */
    public void setCB_from_Activity(){
    	BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    
    /**
     * Stops each row's own timers. m_onStop calls it.
     */
    private void btnFinish(){
    	btnParStrDosingMode_pH.TimerCancel();
    	btnParStrDosingMode_Cl.TimerCancel();
    	btnParStrDosingMode_Rx.TimerCancel();
    	btnParStrModeAdapt.TimerCancel();
    	btnParStrDetAlSens_pH.TimerCancel();
    	btnParStrDetAlSens_Cl.TimerCancel();
    	btnParStrDetAlSens_Rx.TimerCancel();
    }

    // State 2: value received, state 1: waiting for the station, otherwise unknown
    private void DosingMode_pH_disp(){
    	if(GlobalParam.param[72].GetState() == CodeState.STATE_YES){
    		btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
    		btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
    	}	
    	else if(GlobalParam.param[72].GetState() == CodeState.STATE_RCV){
    		// With an infinite repeat count, the spinner keeps turning until a later redraw in
    		// another state clears the animation.
    		btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
    		btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else{
    		btnParStrDosingMode_pH.getTVParamVal().setText("---");
    		btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
    	}
    }
    
    /**
     * Same three-way display as the pH row, driven by parameter 73.
     */
    private void DosingMode_Cl_disp(){
    	if(GlobalParam.param[73].GetState() == CodeState.STATE_YES){
    		btnParStrDosingMode_Cl.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[73].GetVal()]);
    		btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
    	}	
    	else if(GlobalParam.param[73].GetState() == CodeState.STATE_RCV){
    		btnParStrDosingMode_Cl.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Cl.anim);
    		btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.GONE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else{
    		btnParStrDosingMode_Cl.getTVParamVal().setText("---");
    		btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
    	}
    }
    
    private void DosingMode_Rx_disp(){
    	if(GlobalParam.param[74].GetState() == CodeState.STATE_YES){
    		btnParStrDosingMode_Rx.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[74].GetVal()]);
    		btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
    	}	
    	else if(GlobalParam.param[74].GetState() == CodeState.STATE_RCV){
    		btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
    		btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else{
    		btnParStrDosingMode_Rx.getTVParamVal().setText("---");
    		btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
    	}
    }
    
    /**
     * Same pattern, but the value indexes OnOffStr instead of DosMode.
     */
    private void ModeAdapt_disp(){
    	if(GlobalParam.param[158].GetState() == CodeState.STATE_YES){
    		btnParStrModeAdapt.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[158].GetVal()]);
    		btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
    	}	
    	else if(GlobalParam.param[158].GetState() == CodeState.STATE_RCV){
    		btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
    		btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
    		btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
    		btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else{
    		btnParStrModeAdapt.getTVParamVal().setText("---");
    		btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
    		btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
    	}
    }

    /**
     * Redraws the four editable rows. The three sensor-fault rows have no state display here.
     */
    private void RefreshStateParam(){	
		
    	if(btnParStrDosingMode_pH != null)
    		DosingMode_pH_disp();
    	if(btnParStrDosingMode_Cl != null)
    		DosingMode_Cl_disp();
    	if(btnParStrDosingMode_Rx != null)
    		DosingMode_Rx_disp();
    	if(btnParStrModeAdapt != null)
    		ModeAdapt_disp();
    }
    
    // Checks the CRC16 (low byte first) and the expected length, then takes the values from the frame
    private void ParsingAnswerServer(String mess, int len_wait){
    	if(mess.length() < 8)
    		return;
    	
		byte []rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		
		// The CRC covers every byte except the last two. For a 23-byte frame that is indices 0 to
		// 20, with the low CRC byte at 21 and the high byte at 22.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		
		// Both sides are compared as signed bytes. A CRC low byte of 0xA5 becomes -91, which
		// matches the stored byte -91; comparing the int 165 with it would fail.
		if(   (byte)((crc >> 8) & 0xff) == rx_mess[mess_len-1]
		   && (byte)((crc) & 0xff) == rx_mess[mess_len-2]
		   && len_wait == rx_mess.length){
			
			// The connection flag is set only after a frame passes both the CRC and the length
			// check.
			if(mTCPClientService != null)
				mTCPClientService.SetClientIsConnectedToStation();
			
			// Only a read reply carries values. An 8-byte write acknowledgement skips straight to
			// the confirmation below.
			if(LEN_WAIT_READ == rx_mess.length){
				byte rxByte_05 = rx_mess[5];
				byte rxByte_04 = rx_mess[4];
				byte rxByte_03 = rx_mess[3];
				byte rxByte_10 = rx_mess[10];
				byte rxByte_11 = rx_mess[11];
				byte rxByte_12 = rx_mess[12];
				byte rxByte_13 = rx_mess[13];
				byte rxByte_14 = rx_mess[14];
				byte rxByte_15 = rx_mess[15];
				
				TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
				// The time is printed from bytes 5, 4 and 3 in that order, highest index first.
				TV_Time.setText(MyConvert.ConvByteToStr(rxByte_05) + ":" + MyConvert.ConvByteToStr(rxByte_04) + ":" + MyConvert.ConvByteToStr(rxByte_03) );
					
				// Bytes 17 to 20 map in order to parameters 72, 73, 74 and 158. Each value is a
				// single byte, passed with a zero high byte.
				GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
				GlobalParam.param[73].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
				GlobalParam.param[74].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
				GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
				
			}
	    	mTCPClientService.setConfirm();
			// After a write, the first valid frame only clears the delay flag and leaves the
			// edited row waiting. For example, picking a pH mode sets 72 to waiting, then the
			// 8-byte ack clears the flag, then the next 23-byte read marks all parameters YES and
			// shows the new value.
			if(!mTCPClientService.isFlDelayRefreshStatus()){	
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			}
			else{
				mTCPClientService.setFlDelayRefreshStatus(false);
			}
		}
		
    }
    
    private void SendReqAllParam(){
    	String mess;
    	
    	// The request is queued only while connected, with LEN_WAIT_READ as the reply length it
    	// must match.
    	mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);
    	if(mTCPClientService != null && mTCPClientService.isConnected()){
    		mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    	}
    }
    
    /**
     * A write expects an 8-byte reply. The delay flag is set even when the service is not
     * connected, so the next valid frame then only clears it.
     */
    private void SendReqSaveParam(int addr_elem, int data){
    	
    	String mess;
    	
    	mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
    	if(mTCPClientService != null){
    		if(mTCPClientService.isConnected()){
    			mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
    		}
    		mTCPClientService.setFlDelayRefreshStatus(true);
    	}
    }
    
    /**
     * Marks every parameter as waiting, so all rows show spinners until the first valid read
     * reply.
     */
    public void m_onResume(){
    	if(mTCPClientService != null)
    		mTCPClientService.ResendResume();
    	GlobalParam.SetParamStateAllRCV();
    	RefreshStateParam();
    }
    
    public void m_onPause(){
    	if(mTCPClientService != null){
    		mTCPClientService.ResendPause();
    	}
    }
    
    public void m_onStop(){
    	btnFinish();
    }
    
    /**
     * The timer is cancelled first and then pending messages are removed, so no TimerTick runs
     * after this.
     */
    public void m_onDestroy(){
    	timer.cancel();
    	handler_tim.removeCallbacksAndMessages(null);
    }
    
    /**
     * When no service is set, the visibility is left as it was, which starts as GONE from
     * initComponent.
     */
    private void TimerTick(){
    	if(mTCPClientService != null){
	    	if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){	
	    		LL_Win_List.setVisibility(View.VISIBLE);
	    	}
	    	else{
	    		LL_Win_List.setVisibility(View.GONE);
	    	}
    	}
    }
    
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
    	@Override
    	public void callingBackGoto(int cmd) {
    		// SetInterfaceCB must have been called first, since callBackInterf is used without a
    		// check.
    		callBackInterf.cb_SetWin(cmd);
    	}

    	@Override
    	public void callingBackCommand(int id, int cmd) {
    	}
    	
    	// Writes the chosen value to the station register and marks the parameter as waiting
    	@Override
    	public void callingBack(int id, int cmd) {
    		// Each id maps to its own register address passed as addr_elem. The row is marked
    		// waiting before the redraw, so its spinner shows at once.
    		if(id == 72){		
    			SendReqSaveParam(3426, cmd);
    			GlobalParam.param[72].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			DosingMode_pH_disp();
    		}
    		else if(id == 73){
    			SendReqSaveParam(3420, cmd);
    			GlobalParam.param[73].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			DosingMode_Cl_disp();
    		}
    		else if(id == 74){
    			SendReqSaveParam(3423, cmd);
    			GlobalParam.param[74].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			DosingMode_Rx_disp();
    		}
    		else if(id == 158){
    			SendReqSaveParam(3429, cmd);
    			GlobalParam.param[158].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			ModeAdapt_disp();
    		}
    	}
    	
    	@Override
    	public void callingBackString(int id, String val) {
    	}

    }
    
    public void m_SendToParse(String mess, int len_wait){
    	ParsingAnswerServer(mess, len_wait);
    }
    
    /**
     * Marks all parameters unknown. Rows show "---" only at the next redraw.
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
    	flIsEnabled = fl;
    	
    }
    
    public void setTCPClientService(TCPClientService tTCPClientService){
    	mTCPClientService = tTCPClientService;
    }
    
    public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}

    /**
     * Does no view work itself; it only signals handler_tim, which calls TimerTick.
     */
    class UpdateTimeTask extends TimerTask{
        public void run() { 
            handler_tim.sendEmptyMessage(0);  
        }   
    }
}
