/*
 * Shows a hidden settings list with two rows, and uses a shared TCPClientService to keep the list
 * visible only while the station is connected and the window is enabled. A 100 ms Timer sends
 * messages to a Handler, so TimerTick changes visibility on the Handler's thread. m_SendMainFrame
 * queues a read request. The reply comes back through m_SendToParse, which checks its checksum and
 * length, marks the station connected, shows the station clock and marks every global parameter
 * confirmed. The owner must call setTCPClientService, SetInterfaceCB and setCB_from_Activity, and
 * drives the lifecycle through the m_on* methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorProSetPerifery extends RelativeLayout
{

	public final String TAG = "WinJuniorProSetPerifery";

    static private final int NEG_OFFSET_A = -5;
    static private final int NEG_OFFSET_B = -8;
    /**
     * Expected byte length of a read reply: -8 + 27 = 19. The clock is updated only when an
     * accepted reply has exactly this length.
     */
    static private final int LEN_WAIT_READ = NEG_OFFSET_B + 27;
	
    private Context          mContext;
	private LinearLayout     LL_Win_List;
	
    private BtnParamString   btnParStrSetPefiferyOut;
    private BtnParamString   btnParStrSetPefiferyIn;

	private Handler   	  	handler_tim;
	private Timer 			timer;
	private TCPClientService mTCPClientService;
	/**
	 * Changed through setEnable. TimerTick shows the list only while this is true and the service
	 * reports a station connection.
	 */
	public  boolean          flIsEnabled;
	
	public WinJuniorProSetPerifery(Context context)
	{
		super(context);
		
		mContext = context;
		
		initComponent();
		
	}
	
    private void  initComponent ()
    {
		LayoutInflater inflater;
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this); 
    	 
   	 	flIsEnabled = false;

    	// Only callingBackGoto does anything in this window's callback, so these rows just pass
    	// their id (30 or 31) on to cb_SetWin.
    	btnParStrSetPefiferyIn  = new BtnParamString(mContext, 30, "НАЗНАЧЕНИЕ ВХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	btnParStrSetPefiferyOut = new BtnParamString(mContext, 31, "НАЗНАЧЕНИЕ ВЫХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
    	
    	LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List); 
    	LL_Win_List.addView(btnParStrSetPefiferyIn,  LL_Win_List.getChildCount());
    	LL_Win_List.addView(btnParStrSetPefiferyOut, LL_Win_List.getChildCount());
    	LL_Win_List.setVisibility(GONE);
    	
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // construction must happen on a thread that has one.
        handler_tim = new Handler() 
      	{
      		public void handleMessage(Message msg) 
      		{
      			TimerTick();
      		}
      	};
      		
      	timer = new Timer();
      	// The first run is immediate, then one every 100 ms on the Timer's own thread.
      	timer.schedule(new UpdateTimeTask(), 0, 100);
      	  
      	RefreshStateParam();
      	
		ParamStringCB = new BtnParamStringCallback();
    }
    

    public interface InterfaceWin {
	    public void cb_SetWin(int id);
	 } 
	 
	 InterfaceWin callBackInterf;
	 
    /**
     * Must be set before a row reports a goto, because callingBackGoto calls callBackInterf
     * without a null check.
     */
    public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	 }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
    	
    	@Override public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
    	}
    	
    	@Override public void callingBack(int id, int val) {}
    	
    	@Override public void callingBackCommand(int id, int cmd) {}

		@Override public void callingBackString(int id, String str) {}
    }	
    
    BtnParamStringCallback ParamStringCB;
    
    public void setCB_from_Activity() {
    	BtnParamString.BtnParamStringCBInit (ParamStringCB);
  	}


    private void  btnFinish ()
    {
    	btnParStrSetPefiferyIn.TimerCancel();
    	btnParStrSetPefiferyOut.TimerCancel();
    }

    
    private void RefreshStateParam ()
    {
    }
    
 
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;

        //	контрольная сумма
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc_msb = (byte) ((crc >> 8) & 0xff);
        byte crc_lsb = (byte) ((crc) & 0xff);
        if (crc_msb != rx_mess[mess_len - 1] || crc_lsb != rx_mess[mess_len - 2]) return;
        
        // A frame that passes the checksum but has the wrong size for the pending request is
        // dropped. A read expects LEN_WAIT_READ bytes and a save expects 8.
        if (len_wait != rx_mess.length ) return;

        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();        

        if (LEN_WAIT_READ == rx_mess.length)
        {
        	byte rxByte10 = rx_mess[10];
        	byte rxByte11 = rx_mess[11];
        	byte rxByte12 = rx_mess[12];
        	byte rxByte13 = rx_mess[13];
        	byte rxByte14 = rx_mess[14];
        	byte rxByte15 = rx_mess[15];
        	
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3, in that order, become the three colon-separated clock fields.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
        }
        
        mTCPClientService.setConfirm();

        // A save sets this flag, so the next accepted reply only clears it and the confirm-all
        // step waits for the reply after that.
        if (!mTCPClientService.isFlDelayRefreshStatus())	
        {
	        //	все параметры читаем как подтвержденные
	        GlobalParam.SetParamStateAllYes();
	        RefreshStateParam();
        } else {    	
	        mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }
    

    private void SendReqAllParam()
    {
       	// Nothing is queued while disconnected. The reply must be LEN_WAIT_READ bytes long to be
       	// accepted.
       	String mess = GlobalParam.GetParam (CodeDevice.DEV_CURRENT, 29);
       	if (mTCPClientService != null)
       	{
       		if (mTCPClientService.isConnected()) {
       			mTCPClientService.ResendsetDataToQueue(mess ,3 , 20, 5, LEN_WAIT_READ);
       		}
       	}
   }


    private void SendReqSaveParam(int addr_elem, int data)
    {
       	String mess = GlobalParam.SetParam (CodeDevice.DEV_CURRENT, 0, addr_elem, data);
       	if (mTCPClientService != null)
       	{
    		if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue (mess, 5, 20, 5, 8);        	
            
    		// Set whenever a service exists. ParsingAnswerServer clears it in place of confirming
    		// all parameters.
    		mTCPClientService.setFlDelayRefreshStatus(true);
       	}
    }


    public void m_onResume()
    {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        
        // Every parameter goes back to the receiving state until a later reply confirms it.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause()
    {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop()
    {
        btnFinish ();
    }

    public void m_onDestroy()
    {
        timer.cancel();
        // Drops ticks that are already posted, so TimerTick does not run after destruction.
        handler_tim.removeCallbacksAndMessages(null);
    }
   

    private void TimerTick()
    {       
		if (mTCPClientService != null)
        {
			// With no service set, visibility is left alone, so the list stays hidden as
			// initComponent left it.
			if (!mTCPClientService.GetClientIsConnectedToStation() || !flIsEnabled) LL_Win_List.setVisibility(GONE);
	        else LL_Win_List.setVisibility(VISIBLE);
        }
    }


    public void m_SendToParse(String data, int len_wait)
    {
    	ParsingAnswerServer(data, len_wait);
    }
    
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


    public void setEnable (boolean fl)
    {
    	flIsEnabled = fl;
    }
    
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
   	 	mTCPClientService = tTCPClientService;
    }

    class  UpdateTimeTask extends TimerTask
    {       
    	public void run() 
    	{
        	// Runs on the Timer thread. It only posts a message, so the view work happens on the
        	// Handler's thread.
        	handler_tim.sendEmptyMessage(0);
    	}
    }
    
}
