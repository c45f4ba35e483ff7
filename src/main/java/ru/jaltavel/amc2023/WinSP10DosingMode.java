/*
 * Builds a list window of dosing parameter rows (pH, Cl and Rx mode plus an adaptation switch) on
 * top of the shared GlobalParam.param array, and keeps it in step with a station reached through
 * TCPClientService. The hosting activity drives it: it injects the service and the window
 * callback, calls m_SendMainFrame to queue a read request, and passes each reply to m_SendToParse,
 * which checks CRC and length and copies reply bytes into params 72 and 158. A user choice arrives
 * in BtnParamStringCallback, which queues a write and shows a wait animation until a later
 * accepted reply marks params current. A 100 ms timer posts to a Handler that shows the list only
 * while the service reports a station connection and the window is enabled.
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

public class WinSP10DosingMode extends RelativeLayout 
{
	private final static int 	m = -8;
	private final static int 	k = -5;
	/**
	 * Decoded byte length of a full read reply; only a frame of exactly this length updates the
	 * time label and parameter values, and SendReqAllParam passes it as the reply length to wait
	 * for.
	 */
	private static final int LEN_WAIT_READ = 21;
	public final String TAG = "WinSP10DosingMode"; 
    /**
     * Set by the activity through setEnable; TimerTick reads it on every tick to decide whether
     * the list may be shown.
     */
    public boolean flIsEnabled; 
    private BtnParamString btnParStrDosingMode_pH;
    private BtnParamString btnParStrDosingMode_Cl;
    private BtnParamString btnParStrDosingMode_Rx;
    private BtnParamString btnParStrModeAdapt;
	private BtnParamString btnParStrDetAlSens_pH;

	/**
	 * Created at the end of initComponent, but handed to BtnParamString only when the activity
	 * calls setCB_from_Activity.
	 */
	BtnParamStringCallback ParamStringCB;
	private LinearLayout LL_Win_List;
	private Context mContext;
	/**
	 * Stays null until setTCPClientService; the send methods and TimerTick check it, so before
	 * injection requests are dropped and visibility is left unchanged.
	 */
	private TCPClientService mTCPClientService;
	private Timer timer;
	/**
	 * Bridges the Timer thread to the thread that built this view, since TimerTick changes view
	 * visibility and Android views may only be touched from their UI thread.
	 */
	private Handler handler_tim;
	
    public interface InterfaceWin
    {
        public void cb_SetWin(int curWin);
    }
    
    /**
     * Set by SetInterfaceCB; callingBackGoto calls it directly, so it must be set before any row
     * can request navigation.
     */
    InterfaceWin callBackInterf;
    
    public WinSP10DosingMode(Context context)  
    {
		super(context);
		mContext = context;
		initComponent();
    }
    
	private void initComponent()
    {
		// Inflates the shared list layout into this RelativeLayout, so the findViewById lookups
		// for the list container and the time label resolve inside this view.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list,this); 

		flIsEnabled = false;

        // Each row's ID is the param index it edits, which is what callingBack switches on; the
        // three mode rows pick labels from GlobalParam.DosMode and the adaptation row from
        // GlobalParam.OnOffStr.
        btnParStrDosingMode_pH = new BtnParamString(mContext, 72, "pH:", 
													BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrDosingMode_Cl = new BtnParamString(mContext, 73, "Cl:", 
													BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrDosingMode_Rx = new BtnParamString(mContext, 74, "Rx:", 
													BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrModeAdapt = new BtnParamString(mContext, 158, "Адаптация:", //Адаптация
												BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        // callingBack has no case for this row's ID, so it never queues a save; only
        // callingBackGoto can react to it.
        btnParStrDetAlSens_pH = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_PH, "ОПР. НЕИСПР. ДАТЧ. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // The list shows three rows in this order: pH mode, adaptation, pH sensor check.
        LL_Win_List.addView(btnParStrDosingMode_pH);
        LL_Win_List.addView(btnParStrModeAdapt);
        LL_Win_List.addView(btnParStrDetAlSens_pH);

        // Hidden until TimerTick sees a station connection with the window enabled.
        LL_Win_List.setVisibility(View.GONE);
        
        // Bounds params 72 to 74 between 0 and the number of DosMode labels.
        GlobalParam.param[72].SetValMin(0);
        GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[73].SetValMin(0);
        GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[74].SetValMin(0);
        GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);

        handler_tim = new Handler() 
        {
            @Override
            public void handleMessage(Message msg) {TimerTick();}
        };
        // Ticks every 100 ms with no initial delay; each tick only posts message 0 so TimerTick
        // runs on the handler's thread, and m_onDestroy must cancel it or ticks continue after the
        // window is gone.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);
        
        // Rows start from whatever state GlobalParam already holds, so they show a value, the wait
        // animation or "---" from the first frame.
        RefreshStateParam();
        
        ParamStringCB = new BtnParamStringCallback();
    } 
    
	/**
	 * The activity calls this to hand ParamStringCB to BtnParamString; construction alone does not
	 * do it.
	 */
	public void setCB_from_Activity(){BtnParamString.BtnParamStringCBInit(ParamStringCB);}
    
    /**
     * Cancels the timer kept inside each row, including the Cl and Rx rows, so none keeps running
     * after m_onStop.
     */
    private void btnFinish()
    {
    	btnParStrDosingMode_pH.TimerCancel();
    	btnParStrDosingMode_Cl.TimerCancel();
    	btnParStrDosingMode_Rx.TimerCancel();
    	btnParStrModeAdapt.TimerCancel();
		btnParStrDetAlSens_pH.TimerCancel();
    }

    /** Класс для обработки ответов  */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString 
    {
    	/**
    	 * Each case sends the chosen index to a fixed station address, then marks the param as
    	 * waiting so its row shows the wait animation until a read reply marks params current
    	 * again. Example: choosing entry 2 on the pH row sends 2 to address 3426 and param 72
    	 * shows the spinner. IDs without a case are ignored.
    	 */
    	public void callingBack(int IDBtn, int numSel)
    	{
    		switch (IDBtn)
    		{
    			case 72:

    				// SendReqSaveParam also sets the delay flag, so the next accepted reply skips
    				// the mark-all-current step and the spinner stays for one more cycle.
    				SendReqSaveParam(3426, numSel); // сохранить
        			GlobalParam.param[72].SetState(CodeState.STATE_RCV);

					RefreshStateParam();
    		    	DosingMode_pH_disp();

    				break;
  
    			case 73:

    				SendReqSaveParam(3420, numSel); // сохранить
        			GlobalParam.param[73].SetState(CodeState.STATE_RCV);
			
					RefreshStateParam();
    		    	DosingMode_Cl_disp();

    				break;
  
    			case 74:

    				SendReqSaveParam(3423, numSel); // сохранить 
        			GlobalParam.param[74].SetState(CodeState.STATE_RCV);

					RefreshStateParam();
    		    	DosingMode_Rx_disp();

    				break;

    			case 158:
    				
    				SendReqSaveParam(3429, numSel);
        			GlobalParam.param[158].SetState(CodeState.STATE_RCV);

					RefreshStateParam();
    		    	ModeAdapt_disp();

    				break;
    		}
    	}
    	public void callingBackCommand(int IDBtn, int comm) 
    	{
    	}
    	/**
    	 * Forwards the row ID unchanged as the window number to switch to.
    	 */
    	public void callingBackGoto(int IDBtn) 
    	{
    		callBackInterf.cb_SetWin(IDBtn);
    	}
		
		public void callingBackString(int IDBtn, String edText) {}
	}
	
	// метод для дисплея
	private void DosingMode_pH_disp()
	{
		// Three display states: STATE_YES shows the DosMode label indexed by the param value,
		// STATE_RCV hides the text and spins the wait image without end, and any other state shows
		// "---". In STATE_YES the value must be a valid DosMode index or the lookup throws.
		if (GlobalParam.param[72].GetState() == CodeState.STATE_YES)
		{
	    	btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
	    	btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
	    	// Clearing the animation as well as hiding the image stops the endless spin started in
	    	// the waiting branch.
	    	btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[72].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
	    	
			btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else 
		{
	    	btnParStrDosingMode_pH.getTVParamVal().setText("---");
	    	btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
		}
	}
	
	// метод для дисплея
	private void DosingMode_Cl_disp()
	{
		// Same three-state display as the pH row, driven by param 73.
		if (GlobalParam.param[73].GetState() == CodeState.STATE_YES)
		{
	    	btnParStrDosingMode_Cl.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[73].GetVal()]);
	    	btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[73].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosingMode_Cl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosingMode_Cl.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Cl.anim);
	    	
			btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else 
		{
	    	btnParStrDosingMode_Cl.getTVParamVal().setText("---");
	    	btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
		}
	}
	
	// метод для дисплея
	private void DosingMode_Rx_disp()
	{
		// Same three-state display as the pH row, driven by param 74.
		if (GlobalParam.param[74].GetState() == CodeState.STATE_YES)
		{
	    	btnParStrDosingMode_Rx.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[74].GetVal()]);
	    	btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[74].GetState() == CodeState.STATE_RCV)
		{
			btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
			btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
	    	
			btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
			btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else 
		{
	    	btnParStrDosingMode_Rx.getTVParamVal().setText("---");
	    	btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void ModeAdapt_disp()
	{
		// Same three-state pattern, with the label taken from OnOffStr by param 158's value.
		if (GlobalParam.param[158].GetState() == CodeState.STATE_YES)
		{
	    	btnParStrModeAdapt.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[158].GetVal()]);
	    	btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
		}
		else if (GlobalParam.param[158].GetState() == CodeState.STATE_RCV)
		{
			btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
			btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
	    	
			btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
			btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else 
		{
	    	btnParStrModeAdapt.getTVParamVal().setText("---");
	    	btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);

	    	btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
	    	btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void RefreshStateParam()
	{
		// Redraws the four parameter rows from their current GlobalParam state; the sensor-check
		// row has no display method and is not redrawn.
		if (btnParStrDosingMode_pH != null) DosingMode_pH_disp();
		if (btnParStrDosingMode_Cl != null) DosingMode_Cl_disp();
		if (btnParStrDosingMode_Rx != null) DosingMode_Rx_disp();
		if (btnParStrModeAdapt != null) ModeAdapt_disp();
	}
	
	/** Метод для обработки ответов от станции (AsciiToByte(строка) и затем заполнение полей) */
	private void ParsingAnswerServer(String mess, int len_wait) 
	{		
		byte []rx_mess;  // сюда получит сконвертированное из Ascii string
		int crc;
		int mess_len;
		byte hi,lo;
		// Replies shorter than 8 characters are ignored before any decoding.
		if (mess.length() < 8) return;
		rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		// The CRC covers every byte but the last two, which hold it low byte first: for a CRC of
		// 0x1A2B the frame must end with 0x2B then 0x1A. Any mismatch drops the reply silently.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);  
		hi = (byte)((crc >> 8) & 0xFF);
		lo = (byte)(crc & 0xFF);    							
		if(( hi == rx_mess[mess_len-1]) && ( lo == rx_mess[mess_len-2] ))
		{	
			// Only a reply whose decoded length equals the awaited length counts, and such a match
			// also tells the service that the station is reachable.
			if ((len_wait == rx_mess.length))
			{
	    		if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
	    		
	  			// Only the 21-byte read reply carries data: bytes 5, 4 and 3 fill the time label
	  			// joined by colons, and bytes 17 and 18 become the values of params 72 and 158,
	  			// each read as an int with a zero high byte.
	  			if (LEN_WAIT_READ == rx_mess.length)
	  			{
	  				byte rxByte10 = rx_mess[10];
	  				byte rxByte11 = rx_mess[11];
	  				byte rxByte12 = rx_mess[12];
	  				byte rxByte13 = rx_mess[13];
	  				byte rxByte14 = rx_mess[14];
	  				byte rxByte15 = rx_mess[15];
	  				
	  				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
	  				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

					GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17])); // DosMode_pH
					GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18])); // PH_Adapt

				}
	  				
  				// Confirms the pending request to the service. After a write the delay flag is
  				// set, so this reply only clears it; otherwise every param is marked STATE_YES and
  				// the rows are redrawn.
  				mTCPClientService.setConfirm();
  				if (mTCPClientService.isFlDelayRefreshStatus() == false)
  				{
  					GlobalParam.SetParamStateAllYes();
  					RefreshStateParam();
  				}
  				else mTCPClientService.setFlDelayRefreshStatus(false); 
			}
		}  		
	}
		    	
	private void SendReqAllParam()
	{
	    // Builds a read request with code 7 for the current device; the last queue argument is the
	    // reply length that ParsingAnswerServer later compares against.
	    String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);  // запрос всех параметров
		if (mTCPClientService != null) if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 
																			  3, 20, 5, LEN_WAIT_READ);
	}
	
	private void SendReqSaveParam(int addr_elem, int data)
	{
	    // A write waits for an 8-byte reply, so ParsingAnswerServer accepts it without touching
	    // param values; the delay flag is set even when the service is not connected.
	    String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) 
		{
			if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
    
	//  при возобновлении окна
	public void m_onResume()
	{ 
		// Marks every param as waiting so all rows show the spinner until the next full read reply
		// arrives.
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	//при уходе в фоновый режим
	public void m_onPause() {if (mTCPClientService != null) mTCPClientService.ResendPause();}
	
	public void m_onStop() {btnFinish();}
	
	/**
	 * Stops the tick timer and drops any pending tick message so TimerTick cannot run after
	 * destruction.
	 */
	public void m_onDestroy() {timer.cancel(); handler_tim.removeMessages(0);}

	private void TimerTick() 
	{
    	// With no service nothing changes; with one, the list is visible only when the station
    	// link is confirmed and the window is enabled.
    	if (mTCPClientService != null)
    	{
    		if (mTCPClientService.GetClientIsConnectedToStation() == true)
    		{
				if (flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);
				else LL_Win_List.setVisibility(View.GONE);
    		}
    		else LL_Win_List.setVisibility(View.GONE);
    	}
	} 
	
// public for Activity
//--------------------	
	public void m_SendToParse(String data, int len_wait){ParsingAnswerServer(data, len_wait);}
	/**
	 * Marks every param as having no data, so the rows show "---" on their next redraw.
	 */
	public void m_Finish(){GlobalParam.SetParamStateAllNo();}
	public void m_IsConn(){}
	public void m_SendMainFrame(){SendReqAllParam();}

	public void setEnable(boolean fl){flIsEnabled = fl;}
	public void setTCPClientService(TCPClientService tTCPClientService){mTCPClientService = tTCPClientService;}
	public void SetInterfaceCB(InterfaceWin iCB){callBackInterf = iCB;}
	
// public for Activity (end)	

	class UpdateTimeTask extends TimerTask 
	{
        /**
         * Runs on the Timer thread, so it only posts message 0 and leaves the view work to
         * handleMessage.
         */
        public void run() {handler_tim.sendEmptyMessage(0);}
    }

}
