/*
 * Shows six chemical-dosing volume settings, kept in entries 64–69 of the shared GlobalParam
 * table, as editable rows in an inflated list, and keeps them in step with a station through
 * TCPClientService. The host calls m_SendMainFrame to queue a read request and passes each reply
 * to m_SendToParse, which checks CRC and length, copies value, min and max into GlobalParam and
 * redraws the rows. Row edits arrive through BtnParamStringCallback, which queues a write to the
 * station and puts that parameter into the waiting state. A 100 ms timer shows the list while the
 * service reports a station link and setEnable(true) has been called, and hides it otherwise. Row
 * state lives in GlobalParam, so other windows that use the same entries see the same states.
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

//******************************************************************************************************
// Объем дозирования хим. реагентов
//******************************************************************************************************
public class WinJuniorProVolumeDosing extends RelativeLayout
{
	public final String TAG = "WinJuniorProVolumeDosing";

	private Context mContext;


	/**
	 * Container from the win_list layout that holds the six rows; it starts hidden and only
	 * TimerTick makes it visible.
	 */
	private LinearLayout LL_Win_List;



	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this view and runs TimerTick there rather than on the Timer thread.
	 */
	private Handler handler_tim;
	private Timer timer;

	private BtnParamString btnParStrVolumeDosing_pH;
	private BtnParamString btnParStrVolumeDosing_Cl;
	private BtnParamString btnParStrVolumeDosing_o2;
	private BtnParamString btnParStrVolumeDosing_Floc;
	private BtnParamString btnParStrVolumeDosing_Alg;
	private BtnParamString btnParStrVolumeDosing_Cl_Shock;



	/**
	 * Set through setEnable; each timer tick combines it with the station-link flag to decide
	 * whether the list is shown.
	 */
	public boolean flIsEnabled = false;

	/**
	 * Byte length of a full read reply: the read request passes it as the expected length, and
	 * parsing decodes data fields only for replies of this size (bytes 0–52 of data plus a
	 * two-byte CRC at 53 and 54).
	 */
	private static final int LEN_WAIT_READ = 55;

	private static final int OFFSET_NEG_8  = -8;
	private static final int OFFSET_NEG_5  = -5;

	//******************************************************************************************************
	private TCPClientService mTCPClientService;
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		mTCPClientService = tTCPClientService;
	}
	//******************************************************************************************************
	BtnParamStringCallback ParamStringCB;
	/**
	 * Receives navigation requests from rows; SetInterfaceCB has to be called before any row can
	 * ask to switch windows.
	 */
	InterfaceWin callBackInterf;
	//******************************************************************************************************
	public WinJuniorProVolumeDosing(Context context)
	{
		super(context);
		mContext = context;
		initComponent();
	}	
	//******************************************************************************************************
	private void initComponent()
	{
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this RelativeLayout lets findViewById on this view find
		// LL_Win_List and TV_Time.
		li.inflate(R.layout.win_list, this);

		flIsEnabled = false;
		
		// Each row's id equals its GlobalParam index (64 to 69); callingBack uses that id to
		// choose the parameter and its station address.
		btnParStrVolumeDosing_pH = new BtnParamString( mContext, 64, "pH, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
		btnParStrVolumeDosing_Cl = new BtnParamString( mContext, 65, "Cl, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
		btnParStrVolumeDosing_o2 = new BtnParamString( mContext, 66, "o2, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
		btnParStrVolumeDosing_Floc = new BtnParamString( mContext, 67, "Floc, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
		btnParStrVolumeDosing_Alg = new BtnParamString( mContext, 68, "Alg, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
		btnParStrVolumeDosing_Cl_Shock = new BtnParamString( mContext, 69, "Cl Shock, литров:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );

		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrVolumeDosing_pH);
		LL_Win_List.addView(btnParStrVolumeDosing_Cl);
		LL_Win_List.addView(btnParStrVolumeDosing_o2);
		LL_Win_List.addView(btnParStrVolumeDosing_Floc);
		LL_Win_List.addView(btnParStrVolumeDosing_Alg);
		LL_Win_List.addView(btnParStrVolumeDosing_Cl_Shock);
		
		LL_Win_List.setVisibility(View.GONE);

		// Timer //
		handler_tim = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				TimerTick();
			}
		};
		timer = new Timer();
		// First tick fires at once, then every 100 ms; the task runs on the Timer thread, so it
		// only posts a message and leaves view changes to handler_tim.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// First draw uses whatever states GlobalParam already holds for entries 64–69.
		RefreshStateParam();
		
		// The callback exists from here on, but rows report to it only after setCB_from_Activity
		// registers it.
		ParamStringCB = new BtnParamStringCallback();   // Создадим новый экземпляр котлбэк
	} 
	//******************************************************************************************************
	public void setCB_from_Activity() 
	{
		// Registration goes through a static method of BtnParamString rather than through each
		// row, so the host calls this when this window should receive row edits.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	//******************************************************************************************************
	private void btnFinish()
	{
		// Stops each row's own timer; m_onStop calls this.
		btnParStrVolumeDosing_pH.TimerCancel();
		btnParStrVolumeDosing_Cl.TimerCancel();
		btnParStrVolumeDosing_o2.TimerCancel();
		btnParStrVolumeDosing_Floc.TimerCancel();
		btnParStrVolumeDosing_Alg.TimerCancel();
		btnParStrVolumeDosing_Cl_Shock.TimerCancel();
	}
	//******************************************************************************************************
	private void VolumeDosing_pH_disp()
	{
		// Three-way rendering by parameter state: STATE_YES shows the stored value, STATE_RCV
		// hides the value and spins the wait icon, and any other state shows the "-.-"
		// placeholder.
		if(GlobalParam.param[64].GetState()==CodeState.STATE_YES)
		{
			btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
			btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
			// Clearing the animation matters because the STATE_RCV branch starts it with infinite
			// repeats, so it would keep running while hidden.
			btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[64].GetState()==CodeState.STATE_RCV)
		{
			// Repeat count is set before starting so the icon spins until a later YES or other
			// state clears it.
			btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
			btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
			btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
		}
	}
	//******************************************************************************************************
	private void VolumeDosing_Cl_disp()
	{
		// Same three-way rendering as the pH row, for parameter 65.
		if(GlobalParam.param[65].GetState()==CodeState.STATE_YES)
		{
			btnParStrVolumeDosing_Cl.getTVParamVal().setText(GlobalParam.param[65].GetValStr());
			btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[65].GetState()==CodeState.STATE_RCV)
		{
			btnParStrVolumeDosing_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolumeDosing_Cl.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl.anim);
			btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrVolumeDosing_Cl.getTVParamVal().setText("-.-");
			btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	//******************************************************************************************************
	private void VolumeDosing_o2_disp()
	{
		// Same three-way rendering as the pH row, for parameter 66.
		if(GlobalParam.param[66].GetState()==CodeState.STATE_YES)
		{
			btnParStrVolumeDosing_o2.getTVParamVal().setText(GlobalParam.param[66].GetValStr());
			btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[66].GetState()==CodeState.STATE_RCV)
		{
			btnParStrVolumeDosing_o2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolumeDosing_o2.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_o2.anim);
			btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrVolumeDosing_o2.getTVParamVal().setText("-.-");
			btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
		}
	}
	//******************************************************************************************************
	private void VolumeDosing_Floc_disp()
	{
		// Same three-way rendering as the pH row, for parameter 67.
		if(GlobalParam.param[67].GetState()==CodeState.STATE_YES)
		{
			btnParStrVolumeDosing_Floc.getTVParamVal().setText(GlobalParam.param[67].GetValStr());
			btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[67].GetState()==CodeState.STATE_RCV)
		{
			btnParStrVolumeDosing_Floc.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolumeDosing_Floc.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Floc.anim);
			btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrVolumeDosing_Floc.getTVParamVal().setText("-.-");
			btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
		}
	}
	//******************************************************************************************************
	private void VolumeDosing_Alg_disp()
	{
		// Same three-way rendering as the pH row, for parameter 68.
		if(GlobalParam.param[68].GetState()==CodeState.STATE_YES)
		{
			btnParStrVolumeDosing_Alg.getTVParamVal().setText(GlobalParam.param[68].GetValStr());
			btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[68].GetState()==CodeState.STATE_RCV)
		{
			btnParStrVolumeDosing_Alg.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolumeDosing_Alg.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Alg.anim);
			btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrVolumeDosing_Alg.getTVParamVal().setText("-.-");
			btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
		}
	}
	//******************************************************************************************************
	private void VolumeDosing_Cl_Shock_disp()
	{
		// Same three-way rendering as the pH row, for parameter 69.
		if(GlobalParam.param[69].GetState()==CodeState.STATE_YES)
		{
			btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText(GlobalParam.param[69].GetValStr());
			btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[69].GetState()==CodeState.STATE_RCV)
		{
			btnParStrVolumeDosing_Cl_Shock.anim.setRepeatCount(Animation.INFINITE);
			btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl_Shock.anim);
			btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.GONE);
			btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText("-.-");
			btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
		}
	}
	//******************************************************************************************************
	private void RefreshStateParam()
	{
		// Each row is checked for null before drawing, since this method reads the row fields
		// directly; in initComponent it is first called after all six rows exist.
		if(btnParStrVolumeDosing_pH != null)
		{
			VolumeDosing_pH_disp();
		}
		if(btnParStrVolumeDosing_Cl != null)
		{
			VolumeDosing_Cl_disp();
		}
		if(btnParStrVolumeDosing_o2 != null)
		{
			VolumeDosing_o2_disp();
		}
		if(btnParStrVolumeDosing_Floc != null)
		{
			VolumeDosing_Floc_disp();
		}
		if(btnParStrVolumeDosing_Alg != null)
		{
			VolumeDosing_Alg_disp();
		}
		if(btnParStrVolumeDosing_Cl_Shock != null)
		{
			VolumeDosing_Cl_Shock_disp();
		}
	}
	//******************************************************************************************************
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		int crc, mess_len;
		byte[] rx_mess;		
		byte rxByte10, rxByte11, rxByte12, rxByte13, rxByte14, rxByte15;
		byte rxByte_hr, rxByte_min, rxByte_sec;

		// Replies shorter than 8 characters are dropped before any conversion or CRC work.
		if( mess.length() < 8 )
		{ return; }
		
		rx_mess = MyConvert.AsciiToByte(mess);
		
		mess_len = rx_mess.length;
	    // CRC covers every byte except the last two, and the checks expect it low byte first: for
	    // a CRC of 0x1234, rx_mess[len-2] must be 0x34 and rx_mess[len-1] must be 0x12. Any
	    // mismatch drops the reply with no state change.
	    crc = MyCRC.Crc16( rx_mess, mess_len-2 );
	    if( (byte)(crc >> 8 & 0xFF) !=  rx_mess[mess_len-1] ) {return;}
	    if( (byte)(crc & 0xFF)      !=  rx_mess[mess_len-2] ) {return;}
	    
		// Length must match what the request asked for: 55 for the read in SendReqAllParam and 8
		// for the write in SendReqSaveParam.
		if ( len_wait != rx_mess.length ) {return;}
		
		// A reply that passed the checks marks the station as connected, which lets TimerTick show
		// the list.
		if(mTCPClientService != null){mTCPClientService.SetClientIsConnectedToStation();}

		// Only the full read reply carries data; a write acknowledgement skips straight to
		// confirmation and the state update.
		if( LEN_WAIT_READ == rx_mess.length )
		{
	        rxByte10 = rx_mess[10];
	        rxByte11 = rx_mess[11];
	        rxByte12 = rx_mess[12];
	        rxByte13 = rx_mess[13];
	        rxByte14 = rx_mess[14]; 	            	   
	        rxByte15 = rx_mess[15];

	        // Time bytes come in reverse order: seconds at 3, minutes at 4, hours at 5.
	        rxByte_hr  = rx_mess[5];
	        rxByte_min = rx_mess[4];
	        rxByte_sec = rx_mess[3];			
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
        	TV_Time.setText(MyConvert.ConvByteToStr( rxByte_hr )+":"+MyConvert.ConvByteToStr( rxByte_min )+":"+MyConvert.ConvByteToStr( rxByte_sec ));
        	
	        // Each parameter takes six bytes (value, min, max as two-byte pairs) starting at byte
	        // 17, so parameter n begins at 17 + 6*(n-64); for example parameter 66 starts at 29,
	        // and parameter 69 ends at byte 52, just before the CRC.
	        GlobalParam.param[64].SetVal( MyConvert.ConvByteToInt( rx_mess[17], rx_mess[18] ) );
	        GlobalParam.param[64].SetValMin( MyConvert.ConvByteToInt( rx_mess[19], rx_mess[20] ) );
	        GlobalParam.param[64].SetValMax( MyConvert.ConvByteToInt( rx_mess[21], rx_mess[22] ) );
	        GlobalParam.param[65].SetVal( MyConvert.ConvByteToInt( rx_mess[23], rx_mess[24] ) );
	        GlobalParam.param[65].SetValMin( MyConvert.ConvByteToInt( rx_mess[25], rx_mess[26] ) );
	        GlobalParam.param[65].SetValMax( MyConvert.ConvByteToInt( rx_mess[27], rx_mess[28] ) );
	        GlobalParam.param[66].SetVal( MyConvert.ConvByteToInt( rx_mess[29], rx_mess[30] ) );
	        GlobalParam.param[66].SetValMin( MyConvert.ConvByteToInt( rx_mess[31], rx_mess[32] ) );
	        GlobalParam.param[66].SetValMax( MyConvert.ConvByteToInt( rx_mess[33], rx_mess[34] ) );
	        GlobalParam.param[67].SetVal( MyConvert.ConvByteToInt( rx_mess[35], rx_mess[36] ) );
	        GlobalParam.param[67].SetValMin( MyConvert.ConvByteToInt( rx_mess[37], rx_mess[38] ) );
	        GlobalParam.param[67].SetValMax( MyConvert.ConvByteToInt( rx_mess[39], rx_mess[40] ) );
	        GlobalParam.param[68].SetVal( MyConvert.ConvByteToInt( rx_mess[41], rx_mess[42] ) );
	        GlobalParam.param[68].SetValMin( MyConvert.ConvByteToInt( rx_mess[43], rx_mess[44] ) );
	        GlobalParam.param[68].SetValMax( MyConvert.ConvByteToInt( rx_mess[45], rx_mess[46] ) );
	        GlobalParam.param[69].SetVal( MyConvert.ConvByteToInt( rx_mess[47], rx_mess[48] ) );
	        GlobalParam.param[69].SetValMin( MyConvert.ConvByteToInt( rx_mess[49], rx_mess[50] ) );
	        GlobalParam.param[69].SetValMax( MyConvert.ConvByteToInt( rx_mess[51], rx_mess[52] ) );
		}

		// Tells the service that its pending queued request got a valid answer.
		mTCPClientService.setConfirm();				
			
		// After a write, SendReqSaveParam raises the delay flag, so the first valid reply
		// afterward only clears it and leaves the edited row on its wait icon; the next valid
		// reply marks every parameter received and redraws.
		if(mTCPClientService.isFlDelayRefreshStatus() == false)
		{
			// Marks the parameters as received so each row switches from its wait icon or
			// placeholder to the stored value.
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else
		{
			mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}
	//******************************************************************************************************
	private void SendReqAllParam()
	{
		String mess;
		// Builds the read request for the current device; its reply is expected to be
		// LEN_WAIT_READ bytes long.
		mess = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 6 );
		if(mTCPClientService != null)
		{
			if(mTCPClientService.isConnected())
			{		
				// Queued only while the service reports a connection; otherwise nothing is sent
				// and the rows stay as they are until the next m_SendMainFrame.
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
			}
		}
	}	
	//******************************************************************************************************
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess;
		// Builds a write of data to station address addr_elem; the expected reply is 8 bytes.
		mess = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0, addr_elem, data );
		if(mTCPClientService != null)
		{
			if(mTCPClientService.isConnected())
			{
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			}
			// Raised even when not connected, so the next valid reply after a write attempt clears
			// the flag rather than refreshing the rows.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	//******************************************************************************************************
	public void m_onResume()
	{ 
		// Lets the service resume queued requests that m_onPause held back.
		if(mTCPClientService != null){mTCPClientService.ResendResume();}

		// Every parameter goes to STATE_RCV, so all rows show the wait icon until a valid reply
		// marks them received.
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	//******************************************************************************************************
	public void m_onPause()
	{ 
		if(mTCPClientService != null){mTCPClientService.ResendPause();}
	}	
	//******************************************************************************************************
	public void m_onStop()
	{ 
		// Stops the per-row timers when the host stops.
		btnFinish(); 
	}
	//******************************************************************************************************
	public void m_onDestroy()
	{
		// Cancels the timer and drops any tick message already posted (what = 0); a cancelled
		// java.util.Timer cannot schedule again, so this view no longer updates visibility
		// afterward.
		timer.cancel();
		handler_tim.removeMessages(0);
	}
	//******************************************************************************************************
	private void TimerTick()
	{
		if(mTCPClientService != null)
		{
			// List is shown only when the station link is up and the window is enabled; with no
			// service set, visibility is left as it is.
			if((mTCPClientService.GetClientIsConnectedToStation() == true) && (flIsEnabled == true))
			{
				LL_Win_List.setVisibility(View.VISIBLE);
			}
			else
			{
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}
	// Timer
	class UpdateTimeTask extends TimerTask 
	{                               
	    public void run() 
	    {
	        // Empty message with what = 0, the same code m_onDestroy removes.
	        handler_tim.sendEmptyMessage(0);
	    }
	}
	//******************************************************************************************************
	public void m_SendToParse(String data, int len_wait)
	{
		// Entry point for raw replies from the host; len_wait is the length expected for the
		// request that this reply answers.
		ParsingAnswerServer(data, len_wait);
	}
	//******************************************************************************************************
	public void m_Finish()
	{
		// Sets every parameter to the not-received state, so the next redraw shows "-.-" on each
		// row.
		GlobalParam.SetParamStateAllNo();
	}
	//******************************************************************************************************
	public void m_IsConn()
	{}
	//******************************************************************************************************
	public void m_SendMainFrame()
	{
		// Public trigger for the periodic read of all six parameters.
		SendReqAllParam();
	}
	//******************************************************************************************************
	public void setEnable(boolean fl){flIsEnabled = fl;}
	// Callback //////////////////////////////////////////////////////////
	public interface InterfaceWin 
	{
		public void cb_SetWin(int id);
	}
	public void SetInterfaceCB(InterfaceWin iCB){callBackInterf = iCB;}
	
	//----------------------------------------------------------------------------------------------------
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString 
	{
		public void callingBack(int id, int val)
		{
			// Station address follows the row id: address = 3430 + 10*(id-64), so id 67 writes to
			// 3460; the parameter goes to STATE_RCV so its row shows the wait icon, and ids
			// outside 64–69 are ignored.
			if(id == 64){SendReqSaveParam(3430, val); GlobalParam.param[64].SetState(CodeState.STATE_RCV); RefreshStateParam(); VolumeDosing_pH_disp();}
			else if(id == 65){SendReqSaveParam(3440, val); GlobalParam.param[65].SetState(CodeState.STATE_RCV); RefreshStateParam(); VolumeDosing_Cl_disp();}
			else if(id == 66){SendReqSaveParam(3450, val); GlobalParam.param[66].SetState(CodeState.STATE_RCV); RefreshStateParam(); VolumeDosing_o2_disp();}
			else if(id == 67){SendReqSaveParam(3460, val); GlobalParam.param[67].SetState(CodeState.STATE_RCV); RefreshStateParam(); VolumeDosing_Floc_disp();}
			else if(id == 68){SendReqSaveParam(3470, val); GlobalParam.param[68].SetState(CodeState.STATE_RCV); RefreshStateParam(); VolumeDosing_Alg_disp();}
			else if(id == 69){SendReqSaveParam(3480, val); GlobalParam.param[69].SetState(CodeState.STATE_RCV); RefreshStateParam(); VolumeDosing_Cl_Shock_disp();}
		}
		public void callingBackGoto(int id)
		{
			// Forwards a row's navigation request to the host window switcher set by
			// SetInterfaceCB.
			callBackInterf.cb_SetWin(id);
		}

		/**
		 * Commands and string edits from rows are not used by this window and are ignored.
		 */
		@Override
		public void callingBackCommand(int id, int cmd) {

		}

		@Override
		public void callingBackString(int id, String str) {

		}
	}
}
