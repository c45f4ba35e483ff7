/*
 * Shows and edits dosing-mode settings held in the shared GlobalParam.param table (entries 72, 73,
 * 74 and 158), talking to the station through a TCPClientService supplied from outside.
 * SendReqAllParam queues a read request, and the reply text comes back through m_SendToParse.
 * ParsingAnswerServer checks its CRC, copies values into the shared table and redraws the buttons
 * through RefreshStateParam. Edits arrive in BtnParamStringCallback, which queues a write and puts
 * the entry into the waiting state. A 100 ms timer, passed through a Handler, shows the list only
 * while the station is connected and setEnable(true) was called.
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

public class WinSP5DosingMode extends RelativeLayout 
{
	public final String TAG = "WinSP5DosingMode";
	
	/**
	 * Set by setEnable; TimerTick shows the list only while this is true and the service reports a
	 * connection to the station.
	 */
	public boolean flIsEnabled;
	
	/**
	 * Byte length of the read reply: SendReqAllParam passes it as the expected length, and
	 * ParsingAnswerServer decodes fields only from a reply of exactly this size.
	 */
	private static final int LEN_WAIT_READ = 21;
	private static final int k = -5;
	private static final int m = -8;
	
	private Context mContext;  
	private LinearLayout LL_Win_List;
	private TCPClientService mTCPClientService;

	/**
	 * Created at the end of initComponent, but button events reach it only after
	 * setCB_from_Activity registers it.
	 */
	BtnParamStringCallback ParamStringCB;	
	// кнопки режим дозации	
	private BtnParamString btnParStrDetAlSens_pH;
	private BtnParamString btnParStrDosingMode_pH;
	private BtnParamString btnParStrDosingMode_Cl;
	private BtnParamString btnParStrDosingMode_Rx;
	private BtnParamString btnParStrModeAdapt;
	/**
	 * Receives message 0 from the Timer thread so that TimerTick runs on the thread that built
	 * this view.
	 */
	private Handler handler_tim;
	
	private Timer timer;
	
	InterfaceWin  callBackInterf;
	
	public WinSP5DosingMode(Context context)
	{
		super(context);
		mContext = context;
		initComponent();	
	}
	/**
	 * Inflates win_list into this layout and builds five buttons, of which only pH, adaptation and
	 * sensor-fault are added to the list. The list starts hidden, value ranges are set for entries
	 * 72 to 74, and then the timer starts and a first redraw runs.
	 */
	private void initComponent()
	{	
		LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		// The numeric id is the one callingBack compares against, and the string array supplies
		// the label texts for the stored value.
		btnParStrDosingMode_pH = new BtnParamString(mContext, 72, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
		btnParStrDosingMode_Cl = new BtnParamString(mContext, 73, "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
		btnParStrDosingMode_Rx = new BtnParamString(mContext, 74, "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);	
		btnParStrModeAdapt = new BtnParamString(mContext, 158, "Адаптация:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		// None of the _disp methods touch this button, so its value text is never redrawn by this
		// class.
		btnParStrDetAlSens_pH = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_PH, "ОПР. НЕИСПР. ДАТЧ. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);	
				
	    LL_Win_List.addView(btnParStrDosingMode_pH);
	    LL_Win_List.addView(btnParStrModeAdapt);
	    // добавили кн. ОПРЕДЕЛ. НЕИСПРАВНЫХ ДАТЧИКОВ
	    LL_Win_List.addView(btnParStrDetAlSens_pH);

	    // Stays hidden until TimerTick sees both a station connection and flIsEnabled.
	    LL_Win_List.setVisibility(View.GONE);
	    

	    // The upper limit of entries 72 to 74 follows the size of the DosMode label array that the
	    // display indexes with the stored value.
	    GlobalParam.param[72].SetValMin(0);
		GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
		
		GlobalParam.param[73].SetValMin(0);
		GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
		
		GlobalParam.param[74].SetValMin(0);
		GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);
		
		// A Handler built without a Looper binds to the current thread's looper, so view changes
		// in TimerTick stay off the Timer thread.
		handler_tim = new Handler() {
            // Через каждые 100 м/с изображение обновляется
        public void handleMessage(Message msg) {
        	TimerTick(); // обновляем изображение
        }
        };
		timer = new Timer();
        // The first tick fires at once, then every 100 ms, until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws whatever states the shared table holds at construction time, before any reply has
        // arrived.
        RefreshStateParam();
        
        ParamStringCB = new BtnParamStringCallback();
   	}
	
	/**
	 * Until this runs, button events are not routed to ParamStringCB.
	 */
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);	
	}

		
	/**
	 * Cancels each button's own timer, including the Cl and Rx buttons that are not in the list;
	 * called from m_onStop.
	 */
	private void btnFinish()
	{
		
    	btnParStrDosingMode_pH.TimerCancel();
    	btnParStrDosingMode_Cl.TimerCancel();
    	btnParStrDosingMode_Rx.TimerCancel();
    	btnParStrModeAdapt.TimerCancel();
    	
    	// добавили кн. ОПРЕДЕЛ. НЕИСПРАВНЫХ ДАТЧИКОВ
    	btnParStrDetAlSens_pH.TimerCancel();
	}
	

	/**
	 * Three cases on the state of entry 72. STATE_YES shows DosMode[value] and stops the spinner;
	 * for example, value 1 shows DosMode[1]. STATE_RCV hides the text and loops the wait
	 * animation. Any other state shows "---".
	 */
	private void DosingMode_pH_disp()
	{
		if (GlobalParam.param[72].GetState() == CodeState.STATE_YES) 
		{
			btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
			btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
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
	/**
	 * Same three-state display as the pH method, driven by entry 73.
	 */
	private void DosingMode_Cl_disp()
	{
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
	/**
	 * Same three-state display, driven by entry 74.
	 */
	private void DosingMode_Rx_disp()
	{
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
	/**
	 * Same three-state display for entry 158, with labels taken from OnOffStr instead of DosMode.
	 */
	private void ModeAdapt_disp()
	{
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
	
	/**
	 * Redraws the four value-bearing buttons from the shared table; the sensor-fault button is not
	 * part of it.
	 */
	private void RefreshStateParam()
	{
		if (btnParStrDosingMode_pH != null) DosingMode_pH_disp();
		if (btnParStrDosingMode_Cl != null) DosingMode_Cl_disp();
		if (btnParStrDosingMode_Rx != null) DosingMode_Rx_disp();
		if (btnParStrModeAdapt != null) ModeAdapt_disp();
	}
	
	/**
	 * A reply is accepted only if its last two bytes match a CRC16 over the preceding bytes and
	 * its byte count equals len_wait. For a 21-byte read reply, the CRC covers bytes 0 to 18, byte
	 * 19 must equal the low byte and byte 20 the high byte.
	 */
	private void ParsingAnswerServer(String mess_l, int len_wait)	
	{
		int crc;
	    byte value1, value2, value3, value4, value5, value6;
	    TextView  TV_Time;
	    byte rx_mess[];
	    int mess_len;

	    // Strings shorter than 8 characters are dropped before any byte conversion.
	    if (mess_l.length() < 8) return;
	    rx_mess = MyConvert.AsciiToByte(mess_l);
	    mess_len = rx_mess.length;

	    crc = MyCRC.Crc16(rx_mess,mess_len-2);

	    if ((byte)((crc >> 8) & 0xff)==rx_mess[mess_len-1] && (byte)(crc & 0xff)==rx_mess[mess_len-2])
	    {
	    	// The expected length comes from the request: LEN_WAIT_READ for a read, 8 for a write
	    	// acknowledgement.
	    	if (len_wait == rx_mess.length)
	     	{
	    		if (this.mTCPClientService != null)
	    		{
	    			this.mTCPClientService.SetClientIsConnectedToStation();
	    		}    	        
	     	    if (LEN_WAIT_READ==rx_mess.length)
	     	    {
	     	    	
	     	    	value1=rx_mess[10]; value2=rx_mess[11]; value3=rx_mess[12]; value4=rx_mess[13]; value5=rx_mess[14]; value6=rx_mess[15];

	     	    	TV_Time=(TextView) findViewById(R.id.TV_Time);
	     	    	// The time text joins bytes 5, 4 and 3, in that order, with colons.
	     	    	TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+ ":"+MyConvert.ConvByteToStr(rx_mess[3]));
	     	    	// Only entries 72 and 158 are refreshed from the read reply, from bytes 17 and
	     	    	// 18; entries 73 and 74 keep their earlier values.
	     	    	GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[17]));
	     	    	GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[18]));
	     	    }


	     	    // Runs for every reply of the expected length, whether it answers a read or a
	     	    // write.
	     	    this.mTCPClientService.setConfirm();
	     	    // After a write, the first accepted reply only clears the delay flag, so the
	     	    // edited entry keeps its wait animation. The next reply then marks every entry as
	     	    // YES and redraws.
	     	    if (!this.mTCPClientService.isFlDelayRefreshStatus())
		            {
	     	    		GlobalParam.SetParamStateAllYes();
	     	    		RefreshStateParam();
	     	    	}
	        	else
	     	    {
	        		this.mTCPClientService.setFlDelayRefreshStatus(false);
	     	    }
	         }
	     }
	}


	/**
	 * Read request with code 7 for the current device; it is queued only while connected, and the
	 * reply is expected to be LEN_WAIT_READ bytes long.
	 */
	private void SendReqAllParam()
	{	    
	    String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);
	    if ((mTCPClientService!=null) && (mTCPClientService.isConnected()))
	        this.mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
	}

	
	/**
	 * Queues a write of data to addr_elem with an 8-byte expected reply. The delay flag is set
	 * whenever a service exists, even if nothing was queued because it was disconnected.
	 */
	private void SendReqSaveParam(int addr_elem, int data)
	{

	    String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
	    if (this.mTCPClientService!=null) 
	    {
	       if (this.mTCPClientService.isConnected())
	       {
	        this.mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
	       }
	    this.mTCPClientService.setFlDelayRefreshStatus(true);
	    }

	}
	
	/**
	 * Marks every entry as receiving, so each value shows the wait animation until an accepted
	 * reply arrives.
	 */
	public void m_onResume()
	{
		//включить таймер			
	    if (this.mTCPClientService!=null) this.mTCPClientService.ResendResume();
	    // изменить состояние всех параметров
	    GlobalParam.SetParamStateAllRCV();
	    // обновить вывод
	    RefreshStateParam();
	    
	}
	public void m_onPause()
	{
		//выключить таймер					
		if (this.mTCPClientService!=null)
			this.mTCPClientService.ResendPause();
	}
	
	public void m_onStop()
	{
	    btnFinish();
	}
	
	/**
	 * Removing message 0 after cancelling the timer drops any tick already posted, so TimerTick
	 * does not run after destruction.
	 */
	public void m_onDestroy()
	{
		timer.cancel();
		handler_tim.removeMessages(0);
	}
	
	
	/**
	 * Runs on the Timer's own thread and only posts message 0 to handler_tim.
	 */
	class UpdateTimeTask extends TimerTask 
    {
        public void run() 
        {
            handler_tim.sendEmptyMessage(0);
        }
    }
	/**
	 * If no service has been set, the list keeps whatever visibility it already had.
	 */
	private void TimerTick()
	{
		if (this.mTCPClientService!=null) 
	    {
	    	if (this.mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
	        {
	         	LL_Win_List.setVisibility(View.VISIBLE);
	    	}
	    	else
	        {
	        	LL_Win_List.setVisibility(View.GONE);
	    	}
		}
	}
	
	///// ОБРАБОТКА CALLBACK ОТ ЭЛЕМЕНТОВ

	public void m_SendToParse(String data, int len_wait)
	{
		ParsingAnswerServer(data, len_wait); 	
	}
	
	/**
	 * Only changes states; the buttons show "---" the next time they are redrawn.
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
	{
		this.flIsEnabled = fl;
	}
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		this.mTCPClientService = tTCPClientService;
	}
	
	
	
	/**
	 * Maps each edited id to a write address: 72 to 3426, 73 to 3420, 74 to 3423, 158 to 3429.
	 * Choosing value 2 on the pH button, for example, queues a write of 2 to address 3426 and
	 * switches that button to its wait animation. Other ids are ignored.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {

	 	public void callingBack(int id, int val)
		{

	 		if (id == 72)
			 {
				 WinSP5DosingMode.this.SendReqSaveParam(3426, val);
				 GlobalParam.param[72].SetState(CodeState.STATE_RCV);
				 WinSP5DosingMode.this.RefreshStateParam();
				 WinSP5DosingMode.this.DosingMode_pH_disp();
			 }
	 		else if (id == 73)
	 		{
	 			WinSP5DosingMode.this.SendReqSaveParam(3420, val);
	 			GlobalParam.param[73].SetState(CodeState.STATE_RCV);
	 			WinSP5DosingMode.this.RefreshStateParam();
	 			WinSP5DosingMode.this.DosingMode_Cl_disp();
	 		}
	 		else if (id == 74)
	 		{
	 			WinSP5DosingMode.this.SendReqSaveParam(3423, val);
	 			GlobalParam.param[74].SetState(CodeState.STATE_RCV);
	 			WinSP5DosingMode.this.RefreshStateParam();
	 			WinSP5DosingMode.this.DosingMode_Rx_disp();
	 		}
	 		else if (id == 158)
	 		{
	 			WinSP5DosingMode.this.SendReqSaveParam(3429, val);
	 			GlobalParam.param[158].SetState(CodeState.STATE_RCV);
	 			WinSP5DosingMode.this.RefreshStateParam();
	 			WinSP5DosingMode.this.ModeAdapt_disp();
	 		}
		}
         
         /**
          * Forwards the target window id to the owner; callBackInterf must already be set through
          * SetInterfaceCB.
          */
         public void callingBackGoto(int id)
 		{
         	 WinSP5DosingMode.this.callBackInterf.cb_SetWin(id);
  		}
         public void callingBackCommand(int id, int cmd)
 		{
  		}
         public void callingBackString(int id, String str)
 		{        
         }
    }
    public void SetInterfaceCB(InterfaceWin iCB )
    {
   	    callBackInterf = iCB;
    }
    /**
     * Implemented by the owner to switch to the window with the given id.
     */
    public interface InterfaceWin
    {
    	void cb_SetWin(int IdWin);
    }
}
