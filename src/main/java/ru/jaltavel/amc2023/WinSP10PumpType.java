/*
 * Shows and edits the pump type of five dosing channels, stored as parameters 162 to 166 in
 * GlobalParam, on a station reached through TCPClientService. Construction inflates a list, builds
 * one BtnParamString row per channel, bounds each parameter and starts a 100 ms timer whose ticks
 * pass through a Handler to show or hide the list. Edits arrive through BtnParamStringCallback,
 * which queues a write, marks the parameter pending and redraws. Replies arrive through
 * m_SendToParse, are checked by CRC and length, then mark parameters confirmed and redraw. Until
 * setTCPClientService is called, ticks leave the list's visibility unchanged and no requests are
 * sent.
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

public class WinSP10PumpType extends RelativeLayout
{
	public final String TAG = WinSP10PumpType.class.getSimpleName(); 

	private final static int k = -(5);
	private final static int m = -(8);

	/**
	 * Length in bytes of the reply to the read request. Only a reply of exactly this length
	 * carries the clock and the value for parameter 162.
	 */
	private final static int LEN_WAIT_READ = 20;

	private Context mContext;
	private LinearLayout LL_Win_List;
	
	private TCPClientService mTCPClientService;
	
	private BtnParamString btnParStrDosPumpType_pH;
	private BtnParamString btnParStrDosPumpType_Cl;
	private BtnParamString btnParStrDosPumpType_o2;
	private BtnParamString btnParStrDosPumpType_Floc;
	private BtnParamString btnParStrDosPumpType_Alg;
	/**
	 * On each tick this flag and the station connection state must both be true for the list to
	 * show.
	 */
	public boolean flIsEnabled;

	/**
	 * Created at the end of initComponent, so setCB_from_Activity must run only after
	 * construction.
	 */
	BtnParamStringCallback ParamStringCB; 
	
    private Timer timer;
    /**
     * The timer fires on its own background thread. This Handler is created in the constructor, so
     * TimerTick and its view changes run on the thread that built the view.
     */
    private Handler handler_tim;
    
	/**
	 * Set through SetInterfaceCB and used only by callingBackGoto to ask the host to switch
	 * windows.
	 */
	InterfaceWin callBackInterf; 
	public interface InterfaceWin { 
        void cb_SetWin(int id);  
    } 
	
	public WinSP10PumpType(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	private void initComponent() 
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        
		// Keeps the list hidden until the host calls setEnable(true).
		flIsEnabled = false;
		
		// 162..166 are the parameter indices of the pump types
		btnParStrDosPumpType_pH = new BtnParamString(mContext, 162, "pH (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Cl = new BtnParamString(mContext, 163, "Cl (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_o2  = new BtnParamString(mContext, 164, "o2 (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Floc  = new BtnParamString(mContext, 165, "Floc (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		btnParStrDosPumpType_Alg  = new BtnParamString(mContext, 166, "Alg (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
		// Only the pH row is added to the list. The other four rows exist and are redrawn but are
		// not attached here.
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrDosPumpType_pH);
		// Starts hidden. TimerTick makes the list visible once the station is connected and the
		// window is enabled.
		LL_Win_List.setVisibility(View.GONE);
		
		// Each pump-type parameter is bounded from 0 up to the number of entries in DosPumpType.
		// The same bounds are set for all five parameters.
		GlobalParam.param[162].SetValMin(0);
		GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length);
		
		GlobalParam.param[163].SetValMin(0);
		GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length);
		
		GlobalParam.param[164].SetValMin(0);
		GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length);

		GlobalParam.param[165].SetValMin(0);
		GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length);

		GlobalParam.param[166].SetValMin(0);
		GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length);
		
    	handler_tim = new Handler(){
      	  @Override
		  	public void handleMessage(Message msg)
          	{
			  TimerTick();
          }
        };
    	timer = new Timer();
        // Ticks every 100 ms from the start. The timer is cancelled in m_onDestroy; btnFinish stops
        // only the button timers.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws the rows from whatever states GlobalParam holds at construction time.
        RefreshStateParam();
        
		ParamStringCB = new BtnParamStringCallback();  
        
	}

	/**
	 * Hands the callback to BtnParamString through a call on the class itself, not on any row
	 * instance.
	 */
	public void setCB_from_Activity(){

		BtnParamString.BtnParamStringCBInit(ParamStringCB);

	}

	/**
	 * Sets every parameter to pending, so each row shows its wait animation until the next
	 * accepted reply confirms the values.
	 */
	public void m_onResume() 
	{
		if(null != mTCPClientService) {
			mTCPClientService.ResendResume();
		}
		
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	public void m_onPause() 
	{
		if(null != mTCPClientService) {
			mTCPClientService.ResendPause();

		}
	}
	/**
	 * Cancels only the row timers. The window's own tick timer keeps running until m_onDestroy.
	 */
	public void m_onStop() 
	{
		btnFinish();
	}
	public void m_onDestroy() 
	{
		timer.cancel();
		// Clears ticks already posted by the timer, so TimerTick does not run after teardown.
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	private void btnFinish()
	{
		btnParStrDosPumpType_pH.TimerCancel();
		btnParStrDosPumpType_Cl.TimerCancel();
		btnParStrDosPumpType_o2.TimerCancel();
		btnParStrDosPumpType_Floc.TimerCancel();
		btnParStrDosPumpType_Alg.TimerCancel();
	}
	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString 
	{

	    // Writes the chosen value to the device register of the pump and marks it as pending
	    public void callingBack(int id, int val) {  
	    	// Maps each row id to its device address: 162→3394, 163→3393, 164→3396, 165→3395,
	    	// 166→3397. The addresses do not follow the id order, and any other id is ignored.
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
	     * callBackInterf must have been set through SetInterfaceCB before a row triggers this.
	     */
	    public void callingBackGoto(int id) 
	    {
	    	
   			callBackInterf.cb_SetWin(id);
	    }

	    /**
	     * Command and string callbacks from rows are accepted and ignored.
	     */
	    public void callingBackCommand(int id, int cmd)
	    {
	    }
	    
	    public void callingBackString(int id, String inputValue)
	    {
	    }
	}

	/**
	 * Runs on the Timer thread and only posts an empty message, leaving all view work to
	 * handler_tim.
	 */
	class UpdateTimeTask extends TimerTask {
	    public void run() {
	       handler_tim.sendEmptyMessage(0);
	    }
	}
	
	/**
	 * With no service attached, the list keeps its current visibility.
	 */
	private void TimerTick()
	{
		if (null != mTCPClientService)
		{
			if (mTCPClientService.GetClientIsConnectedToStation() &&  flIsEnabled)
				LL_Win_List.setVisibility(View.VISIBLE);
			else
				LL_Win_List.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks one of three looks from the state of parameter 162. Confirmed (STATE_YES) shows the
	 * name at DosPumpType[value], so a value of 2 shows DosPumpType[2]. Pending (STATE_RCV) hides
	 * the text and spins the wait image. Any other state shows "---".
	 */
	private void DosPumpType_pH_disp ()
	{
		if(GlobalParam.param[162].GetState() == CodeState.STATE_YES)
		{
			btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[162].GetState() == CodeState.STATE_RCV)
		{
			// Infinite repeat keeps the spinner turning until a later redraw in another state
			// clears the animation.
			btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);          
			btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrDosPumpType_pH.getTVParamVal().setText("---");
			btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state display as the pH row, driven by parameter 163.
	 */
	private void DosPumpType_Cl_disp ()
	{
		if(GlobalParam.param[163].GetState() == CodeState.STATE_YES)
		{
			btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[163].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);          
			btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
			btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state display, driven by parameter 164.
	 */
	private void DosPumpType_o2_disp ()
	{
		if(GlobalParam.param[164].GetState() == CodeState.STATE_YES)
		{
			btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[164].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);          
			btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrDosPumpType_o2.getTVParamVal().setText("---");
			btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state display, driven by parameter 165.
	 */
	private void DosPumpType_Floc_disp ()
	{
		if(GlobalParam.param[165].GetState() == CodeState.STATE_YES)
		{
			btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[165].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);          
			btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
			btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-state display, driven by parameter 166.
	 */
	private void DosPumpType_Alg_disp ()
	{
		if(GlobalParam.param[166].GetState() == CodeState.STATE_YES)
		{
			btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[166].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);          
			btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
			btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Redraws all five rows from their current parameter states. Each row is skipped if its button
	 * has not been built.
	 */
	private void RefreshStateParam()
	{
		if(btnParStrDosPumpType_pH != null)
		{
			DosPumpType_pH_disp();
		}
		if(btnParStrDosPumpType_Cl != null)
		{
			DosPumpType_Cl_disp();
		}
		if(btnParStrDosPumpType_o2 != null)
		{
			DosPumpType_o2_disp();
		}
		if(btnParStrDosPumpType_Floc != null)
		{
			DosPumpType_Floc_disp();
		}
		if(btnParStrDosPumpType_Alg != null)
		{
			DosPumpType_Alg_disp();
		}
	}
	
	/**
	 * Accepts a station reply only if it passes the length and CRC checks, then updates the clock
	 * and parameter states.
	 */
	private void ParsingAnswerServer(String mess, int len_wait)
	{

		// Replies shorter than 8 characters are dropped before any conversion.
		if(mess.length() < 8) return;

		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		
		int mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, which hold the CRC low byte first. A CRC
		// of 0x1234 must appear as 0x34 at len-2 and 0x12 at len-1.
		int crc = MyCRC.Crc16(rx_mess, (mess_len - 2) );
		byte crc_bh = (byte) ((crc >> 8) & 0xff);
		byte crc_bl =  (byte) ((crc) & 0xff);
		if((crc_bh != rx_mess[mess_len - 1] ) || (crc_bl != rx_mess[mess_len - 2]))
			return;
		// The reply must have the exact length the caller was waiting for, so a reply meant for
		// another request is discarded.
		if(len_wait != rx_mess.length) return;
		if(null != mTCPClientService)
			mTCPClientService.SetClientIsConnectedToStation();
		

		// Read reply: bytes 5, 4 and 3 become the hh:mm:ss clock text, and byte 17 becomes the
		// value of parameter 162.
		if(LEN_WAIT_READ == rx_mess.length)
		{
			byte rxByte10 = rx_mess[10];
			byte rxByte11 = rx_mess[11];
			byte rxByte12 = rx_mess[12];
			byte rxByte13 = rx_mess[13];
			byte rxByte14 = rx_mess[14];
			byte rxByte15 = rx_mess[15];
			
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

			GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
		}
		mTCPClientService.setConfirm();
		// Right after a write, SendReqSaveParam has set the delay flag. The first reply then only
		// clears the flag and leaves the rows pending. The next accepted reply marks everything
		// confirmed and redraws.
		if(!mTCPClientService.isFlDelayRefreshStatus())
		{
	    	GlobalParam.SetParamStateAllYes();
	    	RefreshStateParam();
		}
		else
		{
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	/**
	 * Queues the read request only while connected. Its expected reply length is LEN_WAIT_READ, so
	 * the parser recognises the answer.
	 */
	private void SendReqAllParam()
	{
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 32);

		if(mTCPClientService != null)
		if(mTCPClientService.isConnected())
		{
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}
	/**
	 * Queues a write whose reply is expected to be 8 bytes long. The delay flag is set even when
	 * not connected, so the next accepted reply skips one refresh.
	 */
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0,  addr_elem, data);
		if(mTCPClientService != null)
		{
			if(mTCPClientService.isConnected())
			{
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	/**
	 * Sets every parameter state to neither confirmed nor pending, so rows show "---" on their
	 * next redraw.
	 */
	public void m_Finish() 
	{
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn() 
	{
	}
	/**
	 * Entry point through which the host delivers each raw reply together with the length it
	 * expected.
	 */
	public void m_SendToParse(String data, int len_wait)
	{
		ParsingAnswerServer(data, len_wait);
	}
	
	/**
	 * Entry point the host calls to send the read request for this window.
	 */
	public void m_SendMainFrame() 
	{
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl)
	{
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		mTCPClientService = tTCPClientService;
	}		
	
	
	public void SetInterfaceCB(InterfaceWin iCB)
	{ 
		callBackInterf = iCB; 
	}	
	
}
