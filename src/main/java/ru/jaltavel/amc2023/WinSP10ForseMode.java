/*
 * Builds a panel of five parameter rows, each tied to an entry of the shared GlobalParam.param
 * table, and keeps them in step with a controller reached through TCPClientService. The host calls
 * m_SendMainFrame to queue a read request and passes each reply to m_SendToParse, which checks the
 * CRC and length, copies fields into the table and redraws the rows. When a row's button reports a
 * new value, BtnParamStringCallback queues a write and shows that row as waiting until a later
 * reply marks states as yes. A 100 ms timer makes the list visible only when the station link is
 * up and setEnable(true) was called.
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

public class WinSP10ForseMode extends RelativeLayout
{
	public final String TAG = "WinSP10ForseMode";
	/**
	 * Byte length of a full read reply, given as the expected length when the read request is
	 * queued and used to pick out replies that carry field data.
	 */
	private final static int LEN_WAIT_READ = 30;
	private final static int VALUE_NEG_FIVE = -5;
	private final static int VALUE_NEG_EIGHT = -8;

	private Context mContext;

  private Timer timer;
  private Handler handler_tim;

  /**
   * Set through setEnable; TimerTick shows the list only while this is true and the station link
   * is up.
   */
  public boolean flIsEnabled;
	/**
	 * Stays null until setTCPClientService is called; sends and the timer tick skip their work
	 * while it is null.
	 */
	private TCPClientService mTCPClientService;

	public interface InterfaceWin
	{
		void cb_SetWin(int id);
	}
	/**
	 * Receives the ids passed to callingBackGoto; set through SetInterfaceCB.
	 */
	InterfaceWin callBackInterf;

	/**
	 * Created at the end of initComponent, but handed to BtnParamString only when
	 * setCB_from_Activity is called.
	 */
	BtnParamStringCallback ParamStringCB;

	private BtnParamString btnParStrForseMode_pH;
	private BtnParamString btnParStrForseMode_Cu;
	private BtnParamString btnParStrForseMode_Ag;
	private BtnParamString btnParStrForseMode_FiltPump;
	private BtnParamString btnParStrForseMode_Heater;

	private LinearLayout LL_Win_List;

  public WinSP10ForseMode(Context context)
  {
	  super(context);
		mContext = context;

		initComponent();
	}

	/**
	 * Builds the five rows keyed by their param index, bounds those params, starts the tick timer
	 * and draws the first state. The rows exist before RefreshStateParam runs, so its null checks
	 * pass and every row is drawn.
	 */
	private void initComponent()
	{
    LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this view as root attaches the layout as children, so findViewById here and
    // in ParsingAnswerServer finds LL_Win_List and TV_Time.
    infalInflater.inflate(R.layout.win_list, this);

    flIsEnabled = false;

    // The number is the param index; callingBack receives it back as id and dispatches on it. The
    // pH row uses its own label table, the other four share ForseMode.
    btnParStrForseMode_pH = new BtnParamString(mContext,
	    79, "pH:",
	    BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
	    GlobalParam.ForseMode_pH);
    btnParStrForseMode_Cu = new BtnParamString(mContext,
	    91, "Cu:",
	    BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
	    GlobalParam.ForseMode);
    btnParStrForseMode_Ag = new BtnParamString(mContext,
	    92, "Ag:",
	    BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
	    GlobalParam.ForseMode);
    btnParStrForseMode_FiltPump = new BtnParamString(mContext,
	    84, "Фильт.насос:",
	    BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
	    GlobalParam.ForseMode);
    btnParStrForseMode_Heater = new BtnParamString(mContext,
	    87, "Нагрев:",
	    BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,
	    GlobalParam.ForseMode);

    LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrForseMode_pH);
		LL_Win_List.addView(btnParStrForseMode_Cu);
		LL_Win_List.addView(btnParStrForseMode_Ag);
		LL_Win_List.addView(btnParStrForseMode_FiltPump);
		LL_Win_List.addView(btnParStrForseMode_Heater);
		// Hidden until TimerTick sees the link up and the window enabled.
		LL_Win_List.setVisibility(View.GONE);

	  // The maximum is the last index of the label table, so a value sent by the button stays
	  // matched to the table that the disp method indexes.
	  GlobalParam.param[79].SetValMin(0);
	  GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length - 1);
	  GlobalParam.param[91].SetValMin(0);
	  GlobalParam.param[91].SetValMax(GlobalParam.ForseMode.length - 1);
	  GlobalParam.param[92].SetValMin(0);
	  GlobalParam.param[92].SetValMax(GlobalParam.ForseMode.length - 1);
	  GlobalParam.param[84].SetValMin(0);
	  GlobalParam.param[84].SetValMax(GlobalParam.ForseMode.length - 1);
	  GlobalParam.param[87].SetValMin(0);
	  GlobalParam.param[87].SetValMax(GlobalParam.ForseMode.length - 1);

	  // A Handler built with no looper argument runs on the constructing thread, so ticks posted
	  // from the Timer thread reach TimerTick on the thread that owns these views.
	  handler_tim = new Handler()
	  {
		  @Override
		  public void handleMessage(Message msg)
		  {
			  TimerTick(); // Main processes
		  }
	  };
	  timer = new Timer();
	  // Starts at once and repeats every 100 ms until the timer is cancelled; m_onDestroy
	  // cancels it.
	  timer.schedule(new UpdateTimeTask(), 0, 100); //  every 100 ms

	  // Draws whatever states the shared table holds before any reply arrives.
	  RefreshStateParam();

		ParamStringCB = new BtnParamStringCallback();
  }

  /**
   * Hands ParamStringCB to BtnParamString so that button changes reach callingBack below.
   */
  public void setCB_from_Activity()
  {
	  BtnParamString.BtnParamStringCBInit(ParamStringCB);
  }

	/**
	 * Called from m_onStop; it stops only the rows' own timers, while the window's tick timer runs
	 * until m_onDestroy.
	 */
	private void btnFinish()
	{
		// Disables timers in buttons
		btnParStrForseMode_pH.TimerCancel();
		btnParStrForseMode_Cu.TimerCancel();
		btnParStrForseMode_Ag.TimerCancel();
		btnParStrForseMode_FiltPump.TimerCancel();
		btnParStrForseMode_Heater.TimerCancel();
	}

	//----------------------------------------------
	// Handler for displaying the execution of a data transfer command
	//----------------------------------------------
	private void ForseMode_pH_disp()
	{
		// Three display states: yes shows the value as a label from ForseMode_pH, RCV hides the
		// text and spins the wait icon, and any other state shows "---". The value indexes the
		// label table directly, with no range check here.
		if(GlobalParam.param[79].GetState() == CodeState.STATE_YES)
		{
			btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[GlobalParam.param[79].GetVal()]);
			btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[79].GetState() == CodeState.STATE_RCV)
		{
			// The repeat count is set before starting, so the icon keeps spinning until a later
			// draw calls clearAnimation.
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
	private void ForseMode_Cu_disp()
	{
		// Same three states as the pH row, but the yes text puts param 149's string and "A" before
		// the ForseMode label: if GetValStr gives "12" and the value is 1, the text is "12A  "
		// followed by ForseMode[1].
		if(GlobalParam.param[91].GetState() == CodeState.STATE_YES)
		{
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
	private void ForseMode_Ag_disp()
	{
		// Same as the Cu row, but the prefix comes from param 150.
		if(GlobalParam.param[92].GetState() == CodeState.STATE_YES)
		{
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
	private void ForseMode_FiltPump_disp()
	{
		// Same as the pH row, but the label comes from the shared ForseMode table.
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
	private void ForseMode_Heater_disp()
	{
		// Same pattern for param 87, with labels from ForseMode.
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
	private void RefreshStateParam()
	{
		// Redraws all five rows from the shared states; each null check skips a row that has not
		// been built.
		if(null != btnParStrForseMode_pH){ForseMode_pH_disp();}
		if(null != btnParStrForseMode_Cu){ForseMode_Cu_disp();}
		if(null != btnParStrForseMode_Ag){ForseMode_Ag_disp();}
		if(null != btnParStrForseMode_FiltPump){ForseMode_FiltPump_disp();}
		if(null != btnParStrForseMode_Heater){ForseMode_Heater_disp();}
	}

	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Strings shorter than 8 characters are dropped before conversion.
		if(mess.length() < 8){return;}

		byte rx_mess[] = MyConvert.AsciiToByte(mess);

		// Getting CRC
		int rx_mess_len = rx_mess.length;
		// The CRC covers every byte except the trailing two.
		int crc16_calc = MyCRC.Crc16(rx_mess, rx_mess_len-2);

		// Example: a CRC of 0x1234 gives crc_h 0x12, which must equal the last byte, and crc_l
		// 0x34, which must equal the byte before it.
		byte crc_h = (byte)((0xff00 & crc16_calc) >> 8);
		byte crc_l = (byte)(0x00ff & crc16_calc);

		// Comparing CRC and expected length
		if((crc_h == rx_mess[rx_mess_len-1]) && (crc_l == rx_mess[rx_mess_len-2]) && (len_wait == rx_mess.length))
		{
			// Any reply with a matching CRC and length counts as proof that the station link is
			// up.
			if(null != mTCPClientService){mTCPClientService.SetClientIsConnectedToStation();}

			// Only a 30-byte read reply carries fields; shorter accepted replies, such as the
			// 8-byte reply a write waits for, only confirm.
			if((LEN_WAIT_READ) == rx_mess.length)
			{
				byte rxByte10 = rx_mess[10];
				byte rxByte11 = rx_mess[11];

				byte rxByte12 = rx_mess[12];
				byte rxByte13 = rx_mess[13];

				byte rxByte14 = rx_mess[14];
				byte rxByte15 = rx_mess[15];

				// Controller time hh:mm:ss
				TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
				// Bytes 5, 4 and 3 are shown as hours, minutes and seconds, in that order.
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

				// Each mode value comes from a single byte, with zero passed as the high byte.
				GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
				GlobalParam.param[91].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
				GlobalParam.param[92].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
				GlobalParam.param[84].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
				GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
				// Bytes 22 to 27 hold three two-byte signed values; 149 and 150 are the ones the
				// Cu and Ag rows show before their labels.
				GlobalParam.param[25].SetVal(MyConvert.ConvByteToSignInt(rx_mess[22], rx_mess[23]));
				GlobalParam.param[149].SetVal(MyConvert.ConvByteToSignInt(rx_mess[24], rx_mess[25]));
				GlobalParam.param[150].SetVal(MyConvert.ConvByteToSignInt(rx_mess[26], rx_mess[27]));
			}

			// Runs for every accepted reply, whether read or write.
			mTCPClientService.setConfirm();
			// After a write, SendReqSaveParam raises this flag, so the next accepted reply only
			// clears it and the rows keep their waiting state for one more cycle instead of being
			// marked yes.
			if(!mTCPClientService.isFlDelayRefreshStatus())
			{
				// Every param is marked yes before the redraw, so each row shows its value.
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();

			}else{mTCPClientService.setFlDelayRefreshStatus(false);}

		}
	}

	private void SendReqAllParam()
	{
		// Builds the read request for the current device.
		String data = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);
		if(null != mTCPClientService)
		{
			if(mTCPClientService.isConnected())
			{
				// Send request and get a response
				mTCPClientService.ResendsetDataToQueue(data, 3, 20, 5, LEN_WAIT_READ);
			}
		}
	}

	private void SendReqSaveParam(int addr_elem, int data)
	{
		// Builds a write of data to controller address addr_elem.
		String data_set = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

		if(null != mTCPClientService)
		{
			if(mTCPClientService.isConnected())
			{
				// Send request and get a response
				mTCPClientService.ResendsetDataToQueue(data_set, 5, 20, 5, 8);
			}

			// Raised even when the link is down, as long as a service is set, so the next accepted
			// reply skips the refresh.
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Resumes resending and marks every param as receiving, so all rows show the wait icon until a
	 * reply arrives.
	 */
	public void m_onResume()
	{
		if(null != mTCPClientService){mTCPClientService.ResendResume();}
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause()
	{
		if(null != mTCPClientService){mTCPClientService.ResendPause();}
	}

	public void m_onStop()
	{
		btnFinish();
	}

	public void m_onDestroy()
	{
		// The timer is cancelled first so no new tick is posted, then ticks already queued on the
		// handler are dropped.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	//----------------------------------------------
	// Timer-driven main processes
	//----------------------------------------------
	class UpdateTimeTask extends TimerTask
	{
		/**
		 * Runs on the Timer thread and only posts an empty message, so TimerTick runs on the
		 * handler's thread.
		 */
		public void run()
		{
			handler_tim.sendEmptyMessage(0);
		}
	}

	private void TimerTick()
	{
		// Leaves visibility unchanged while no service is set.
		if(null != mTCPClientService)
		{
			if((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled))
			{LL_Win_List.setVisibility(View.VISIBLE);}
			else
			{LL_Win_List.setVisibility(View.GONE);}
		}
	}

	/**
	 * Entry point for replies from the host; len_wait is the length the request was queued with,
	 * and a reply of any other length is ignored.
	 */
	public void m_SendToParse(String data, int len_wait)
	{
		ParsingAnswerServer(data, len_wait);
	}

	/**
	 * Sets every shared param state to no, so a later draw shows "---" on every row.
	 */
	public void m_Finish()
	{
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn()
	{
	}

	public void m_SendMainFrame()
	{
		SendReqAllParam();
	}

  public void setEnable(boolean fl)
  {flIsEnabled = fl;}

	//----------------------------------------------------------
	// Set data from service
	//----------------------------------------------------------
	public void setTCPClientService(TCPClientService tTCPClientService)
	{mTCPClientService = tTCPClientService;}

	public void SetInterfaceCB(InterfaceWin iCB)
	{callBackInterf = iCB;}

	/**
	 * Maps a row id to its controller address, queues the write, then marks that row as receiving
	 * and redraws; ids other than the five rows are ignored.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
	{
		@Override
		public void callingBack(int id, int val)
		{
			if(id==79)
			{
				// Example: the pH row reports id 79 with val 2, which queues a write of 2 to
				// address 3360 and puts param 79 into the wait state.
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

		@Override
		public void callingBackCommand(int id, int cmd)
		{

		}

		@Override
		public void callingBackString(int id, String str)
		{

		}

		@Override
		public void callingBackGoto(int id)
		{
			// Forwards the id to the host's InterfaceWin; SetInterfaceCB must have been called
			// before any row reports a goto.
			callBackInterf.cb_SetWin(id);
		}
	}
}
