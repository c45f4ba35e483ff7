/*
 * Shows a panel of five forced-mode parameters (slots 79, 91, 92, 84 and 87 of GlobalParam.param),
 * each drawn by a BtnParamString row, and keeps them in step with a station over TCPClientService.
 * A 100 ms Timer posts ticks through a Handler that show the list only while the station link is
 * up and the window is enabled. Server answers enter through m_SendToParse, are checked for length
 * and CRC, fill the shared GlobalParam values, and then redraw every row from its state. Edits
 * come back through BtnParamStringCallback, which queues a write, marks the row as waiting and
 * holds off the next state refresh. setTCPClientService must be called before any sending or
 * parsing, and setCB_from_Activity before edits reach this window.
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

public class WinSP3ForseMode extends RelativeLayout
{
	public final String TAG="WinSP3ForseMode";
	/***************Constants**************************/
	private final static int LEN_WAIT_READ = 30; 
	private final static int OFFSET_SMALL = -5;
	private final static int OFFSET_LARGE = -8;
	/***************Variables**************************/
	private Context mContext;
	/**
	 * Stays null until setTCPClientService is called; most uses check for null first.
	 */
	private TCPClientService mTCPClientService;
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the view. Timer
	 * ticks therefore touch views on that thread, not on the Timer thread.
	 */
	private Handler handler_tim;
	private Timer timer;
	/**
	 * Read on each timer tick; the list is shown only while this is true and the station link is
	 * reported as up.
	 */
	public boolean flIsEnabled;
	
	/**
	 * Set through SetInterfaceCB and used only by callingBackGoto to ask for a window switch.
	 */
	InterfaceWin      callBackInterf;
	BtnParamStringCallback ParamStringCB;
	
	private BtnParamString btnParStrForseMode_pH;
	private BtnParamString btnParStrForseMode_Cu;
	private BtnParamString btnParStrForseMode_Ag;
	private BtnParamString btnParStrForseMode_FiltPump;
	private BtnParamString btnParStrForseMode_Heater;
	private LinearLayout LL_Win_List;
	
	/***************Functions**************************/
	//-----------------------------------------------
	public WinSP3ForseMode(Context context) 
	{
		super(context);
		
		mContext= context;
		initComponent();	
	}
	//-----------------------------------------------
	private void initComponent()
	{
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.win_list,this); 
		
		flIsEnabled=false;
		
		// Each row id is also its index in GlobalParam.param and the id that callingBack switches
		// on. The last argument is the label list the row can pick from; pH has its own list, and
		// the other four share ForseMode.
		btnParStrForseMode_pH = new BtnParamString(mContext, 79, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode_pH);
		btnParStrForseMode_Cu = new BtnParamString(mContext, 91, "Cu:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Ag = new BtnParamString(mContext, 92, "Ag:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_FiltPump = new BtnParamString(mContext, 84, "Фильт.насос:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
		btnParStrForseMode_Heater = new BtnParamString(mContext, 87, "Нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);

		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrForseMode_pH);
		LL_Win_List.addView(btnParStrForseMode_Cu);
		LL_Win_List.addView(btnParStrForseMode_Ag);
		LL_Win_List.addView(btnParStrForseMode_FiltPump);
		LL_Win_List.addView(btnParStrForseMode_Heater);
		LL_Win_List.setVisibility(View.GONE);

		
		// Limits for each slot run from 0 up to the length of the label list its row uses, so the
		// range follows the size of that array.
		GlobalParam.param[79].SetValMin(0);
		GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length);
		
		GlobalParam.param[91].SetValMin(0);
		GlobalParam.param[91].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[92].SetValMin(0);
		GlobalParam.param[92].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[84].SetValMin(0);
		GlobalParam.param[84].SetValMax(GlobalParam.ForseMode.length);
		
		GlobalParam.param[87].SetValMin(0);
		GlobalParam.param[87].SetValMax(GlobalParam.ForseMode.length);
		
		// Timer
		handler_tim= new Handler() 
		{
			@Override 
			public void handleMessage (Message msg)
			{
				TimerTick();
			}
		};
		
	    // The timer starts at construction with no delay and a 100 ms period, and it keeps running
	    // until m_onDestroy cancels it.
	    timer = new Timer();
    	timer.schedule(new UpdateTimeTask(), 0, 100);
    	
    	// First draw uses whatever states GlobalParam already holds, before any answer has come
    	// in.
    	RefreshStateParam();
    	
    	// Created here but not registered. setCB_from_Activity has to run afterwards, through a
    	// static call on BtnParamString, before row edits reach callingBack.
    	ParamStringCB = new BtnParamStringCallback();
	}
	//------------------------------------------------
	public void setCB_from_Activity() 
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	//------------------------------------------------
	private void btnFinish()
	{
		// m_onStop calls this to stop each row's own timer; the window's 100 ms timer keeps
		// running.
		btnParStrForseMode_pH.TimerCancel();
		btnParStrForseMode_Cu.TimerCancel();
		btnParStrForseMode_Ag.TimerCancel();
		btnParStrForseMode_FiltPump.TimerCancel();
		btnParStrForseMode_Heater.TimerCancel();
	}
	//------------------------------------------------
	private void ForseMode_pH_disp()
	{
		// Three-way draw from the slot state. STATE_YES shows the label chosen by the value,
		// STATE_RCV hides the text and spins the wait icon, and any other state shows "---".
		if(GlobalParam.param[79].GetState() == CodeState.STATE_YES)
    	{
    		btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[GlobalParam.param[79].GetVal()]);
    		btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
    	}
    	else if(GlobalParam.param[79].GetState() == CodeState.STATE_RCV)
    	{
    		// The repeat count is set before the animation starts, so the wait icon keeps spinning
    		// until a later draw clears it.
    		btnParStrForseMode_pH.anim.setRepeatCount(Animation.INFINITE);
       		btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);
       		btnParStrForseMode_pH.getTVParamVal().setVisibility(View.GONE);
       		btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnParStrForseMode_pH.getTVParamVal().setText("---");
    		btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
    	}
	}
	//------------------------------------------------
	private void ForseMode_Cu_disp()
	{
		if(GlobalParam.param[91].GetState() == CodeState.STATE_YES)
    	{
    		// The current of slot 149 comes before the mode label. For example, if slot 149 reads
    		// "1.2" and slot 91 holds 1, the text is "1.2A  " followed by ForseMode[1].
    		btnParStrForseMode_Cu.getTVParamVal().setText(GlobalParam.param[149].GetValStr()+"A  "+GlobalParam.ForseMode[GlobalParam.param[91].GetVal()]);
    		btnParStrForseMode_Cu.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_Cu.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_Cu.getIVParamVal_wait().clearAnimation();
    	}
    	else if(GlobalParam.param[91].GetState() == CodeState.STATE_RCV)
    	{
    		btnParStrForseMode_Cu.anim.setRepeatCount(Animation.INFINITE);
       		btnParStrForseMode_Cu.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cu.anim);
       		btnParStrForseMode_Cu.getTVParamVal().setVisibility(View.GONE);
       		btnParStrForseMode_Cu.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnParStrForseMode_Cu.getTVParamVal().setText("---");
    		btnParStrForseMode_Cu.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_Cu.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_Cu.getIVParamVal_wait().clearAnimation();
    	}
	}
	//------------------------------------------------
	private void ForseMode_Ag_disp()
	{
		if(GlobalParam.param[92].GetState() == CodeState.STATE_YES)
    	{
    		// Same layout as the Cu row, but it takes the current from slot 150.
    		btnParStrForseMode_Ag.getTVParamVal().setText(GlobalParam.param[150].GetValStr()+"A  "+GlobalParam.ForseMode[GlobalParam.param[92].GetVal()]);
    		btnParStrForseMode_Ag.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_Ag.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_Ag.getIVParamVal_wait().clearAnimation();
    	}
    	else if(GlobalParam.param[92].GetState() == CodeState.STATE_RCV)
    	{
    		btnParStrForseMode_Ag.anim.setRepeatCount(Animation.INFINITE);
       		btnParStrForseMode_Ag.getIVParamVal_wait().startAnimation(btnParStrForseMode_Ag.anim);
       		btnParStrForseMode_Ag.getTVParamVal().setVisibility(View.GONE);
       		btnParStrForseMode_Ag.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnParStrForseMode_Ag.getTVParamVal().setText("---");
    		btnParStrForseMode_Ag.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_Ag.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_Ag.getIVParamVal_wait().clearAnimation();
    	}
	}
	//------------------------------------------------
	private void ForseMode_FiltPump_disp()
	{
		if(GlobalParam.param[84].GetState() == CodeState.STATE_YES)
    	{
    		btnParStrForseMode_FiltPump.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[84].GetVal()]);
    		btnParStrForseMode_FiltPump.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_FiltPump.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_FiltPump.getIVParamVal_wait().clearAnimation();
    	}
    	else if(GlobalParam.param[84].GetState() == CodeState.STATE_RCV)
    	{
    		btnParStrForseMode_FiltPump.anim.setRepeatCount(Animation.INFINITE);
       		btnParStrForseMode_FiltPump.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump.anim);
       		btnParStrForseMode_FiltPump.getTVParamVal().setVisibility(View.GONE);
       		btnParStrForseMode_FiltPump.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnParStrForseMode_FiltPump.getTVParamVal().setText("---");
    		btnParStrForseMode_FiltPump.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_FiltPump.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_FiltPump.getIVParamVal_wait().clearAnimation();
    	}
	}
	//------------------------------------------------
	private void ForseMode_Heater_disp()
	{
		if(GlobalParam.param[87].GetState() == CodeState.STATE_YES)
    	{
    		btnParStrForseMode_Heater.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[87].GetVal()]);
    		btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
    	}
    	else if(GlobalParam.param[87].GetState() == CodeState.STATE_RCV)
    	{
    		btnParStrForseMode_Heater.anim.setRepeatCount(Animation.INFINITE);
       		btnParStrForseMode_Heater.getIVParamVal_wait().startAnimation(btnParStrForseMode_Heater.anim);
       		btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.GONE);
       		btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnParStrForseMode_Heater.getTVParamVal().setText("---");
    		btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
       		btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
    		btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
    	}
	}
	//------------------------------------------------
	private void RefreshStateParam()
	{
		// Redraws each row that exists; the order of the five calls does not matter, since each
		// row reads only its own slots.
		if(btnParStrForseMode_pH!=null)
	    	ForseMode_pH_disp();
		
    	if(btnParStrForseMode_Cu!=null)
	    	ForseMode_Cu_disp();
	    
    	if(btnParStrForseMode_Ag!=null)
	    	ForseMode_Ag_disp();

    	if(btnParStrForseMode_FiltPump!=null)
	    	ForseMode_FiltPump_disp();

    	if(btnParStrForseMode_Heater!=null)
	    	ForseMode_Heater_disp();
 	}	
	//-----------------------------------------------
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		byte[] rx_mess;

		// Слишком короткое сообщение
		if(mess.length()<8)
		{
			return;
		}
		rx_mess= MyConvert.AsciiToByte(mess);                           // преобразуем сообщение из ASCII в Byte
		int mess_len = rx_mess.length;
		
		// Проверка CRC
		int crc=MyCRC.Crc16(rx_mess,mess_len-2);
		// The checksum covers every byte except the last two. It is stored low byte first: for a
		// 30-byte reply, bytes 0..27 are summed, byte 28 must equal the low byte and byte 29 the
		// high byte.
		if(((byte)((crc>>8)&0xff))!=rx_mess[mess_len-1]||((byte)(crc&0xff))!=rx_mess[mess_len-2])
		{
			return;
		}
		// Проверка длины принятого сообщения
		if(len_wait!=rx_mess.length)
		{
			// The reply is dropped when its byte length differs from the length expected for the
			// request that produced it.
			return;
		}
		
		// Any reply that passes the checks marks the station as reachable, which TimerTick then
		// uses to show the list.
		if(mTCPClientService!=null)mTCPClientService.SetClientIsConnectedToStation();
		// Only the full 30-byte status reply carries values; a shorter reply, such as the 8-byte
		// answer expected after a save, goes straight to the confirm step.
		if(LEN_WAIT_READ==rx_mess.length)
		{	
			// STATUS
			byte status_0 = rx_mess[10];
			byte status_1 = rx_mess[11];
			byte status_2 = rx_mess[12];
			byte status_3 = rx_mess[13];
			byte status_4 = rx_mess[14];
			byte status_5 = rx_mess[15];
		
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// The clock text joins bytes 5, 4 and 3 with colons, in that order.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));
			
			// Bytes 17..21 are single bytes widened with a zero high byte, one for each
			// forced-mode slot, in the same order as the rows.
			GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
			GlobalParam.param[91].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
			GlobalParam.param[92].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
			GlobalParam.param[84].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
			GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
		
			// Bytes 22..27 are three two-byte signed values, stored in slots 25, 149 and 150; the
			// Cu and Ag rows show slots 149 and 150.
			GlobalParam.param[25].SetVal(MyConvert.ConvByteToSignInt(rx_mess[22], rx_mess[23]));
			GlobalParam.param[149].SetVal(MyConvert.ConvByteToSignInt(rx_mess[24], rx_mess[25]));
			GlobalParam.param[150].SetVal(MyConvert.ConvByteToSignInt(rx_mess[26], rx_mess[27]));
		}
		
		// сброс флага приема
		mTCPClientService.setConfirm();
		// Delay frash state
		if(!mTCPClientService.isFlDelayRefreshStatus())
		{
   			// Normally every state becomes YES and the rows show the new values. After a save, the
   			// flag skips this once and is cleared, so the edited row keeps its wait icon until the
   			// next reply.
   			GlobalParam.SetParamStateAllYes();
   			RefreshStateParam();
		}
		else mTCPClientService.setFlDelayRefreshStatus(false);
	}
	//-----------------------------------------------
	private void SendReqAllParam()
	{
		String mess;
		mess= GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);	
		
		if(mTCPClientService!=null)
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	//-----------------------------------------------
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT , 0, addr_elem, data);    
		
		if(mTCPClientService!=null)
		{
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			// Set even when the link is down, so the next accepted reply will not refresh the
			// states.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	//-----------------------------------------------
	//-----------------------------------------------
	public void m_onResume()
	{							
		if(mTCPClientService!=null)mTCPClientService.ResendResume();
		// Every state becomes RCV on resume, so all rows show the wait icon until a reply arrives
		// and sets them to YES.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	//-----------------------------------------------
	public void m_onPause()
	{
		if(mTCPClientService!=null)mTCPClientService.ResendPause();
	}
	//-----------------------------------------------
	public void m_onStop()
	{
		btnFinish();
	}
	//-----------------------------------------------
	public void m_onDestroy()
	{
		// A cancelled java.util.Timer cannot be scheduled again, so the view needs to be rebuilt
		// to get ticks after this.
		timer.cancel();
		
	}
	//-----------------------------------------------
	private void TimerTick()
	{
		if(mTCPClientService!=null)
		{
			// When no service has been set yet, the list keeps its current visibility, which
			// starts as GONE.
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
			{
				LL_Win_List.setVisibility(View.VISIBLE);
	    	}
        	else
        	{
        		LL_Win_List.setVisibility(View.GONE);
        	}
		}
	}
	//-----------------------------------------------
    class UpdateTimeTask extends TimerTask 
	{
		public void run() 
		{
			// Runs on the Timer's background thread and only posts an empty message, so all view
			// work stays on the Handler's thread.
			handler_tim.sendEmptyMessage(0);
		}
	}
	//-----------------------------------------------
	public void m_SendToParse(String data, int len_wait )
	{
		// Entry point for reply text; len_wait must be the length expected for the request that
		// this reply answers.
		ParsingAnswerServer(data, len_wait );
	}
	//-----------------------------------------------
	public void m_Finish()
	{
		// Every state becomes NO, so the next draw shows "---" in each row.
		GlobalParam.SetParamStateAllNo();
	}
	//-----------------------------------------------
	public void m_IsConn()
	{
		
	}
	//-----------------------------------------------
	public void m_SendMainFrame()
	{
		// Asks for a fresh full-status reply; nothing is sent until a service is set and
		// connected.
		SendReqAllParam();
	}
	//-----------------------------------------------
	//-----------------------------------------------
	public interface InterfaceWin
	{
		public void cb_SetWin(int id);
	}
	//-----------------------------------------------
	//-----------------------------------------------	
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	{
		//-----------------------------------------------
		public void callingBack(int id, int val)
		{
			// Maps each row id to the address it writes: 79→3360, 91→3391, 92→3392, 84→3400 and
			// 87→3410. The write is queued first, then the slot is marked RCV, so the redraw shows
			// the wait icon while the save is pending.
			if(id==79)
	  		{
				SendReqSaveParam(3360, val);											
				GlobalParam.param[79].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
	  			ForseMode_pH_disp();
	  		}
			else if(id==91)
	  		{
				SendReqSaveParam(3391, val);											
				GlobalParam.param[91].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
	  			ForseMode_Cu_disp();
	  		}
			else if(id==92)
	  		{
				SendReqSaveParam(3392, val);											
				GlobalParam.param[92].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
	  			ForseMode_Ag_disp();
	  		}
			else if(id==84)
	  		{
				SendReqSaveParam(3400, val);											
				GlobalParam.param[84].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
	  			ForseMode_FiltPump_disp();
	  		}
			else if(id==87)
	  		{
				SendReqSaveParam(3410, val);											
				GlobalParam.param[87].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
	  			ForseMode_Heater_disp();
	  		}
		}
		//-----------------------------------------------
		public void callingBackCommand(int id, int val)
		{
		}
		//-----------------------------------------------
		public void callingBackString(int id, String val)
		{
		}
		//-----------------------------------------------
		public void callingBackGoto(int id)
		{
			// Passes the requested window id to the holder; SetInterfaceCB must have been called
			// before this.
			callBackInterf.cb_SetWin(id);
		}
	}
	//------------------------------------------------------------------
	public void setEnable(boolean fl)
	{
		// Takes effect on the next timer tick, within about 100 ms, not at once.
		flIsEnabled=fl;
	}
	//------------------------------------------------------------------
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		// Needed before any request is sent or any reply changes the connection state.
		mTCPClientService=tTCPClientService;
	}
	//------------------------------------------------------------------
	public void SetInterfaceCB(InterfaceWin iCB)
	{
		callBackInterf=iCB;
	}
	//------------------------------------------------------------------
    //------------------------------------------------------------------
}
