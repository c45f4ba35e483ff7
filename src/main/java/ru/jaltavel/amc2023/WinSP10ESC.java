/*
 * Shows a status panel and three rows for a station window, two of them opening further windows
 * only after a four-digit numeric password that the station itself supplies. The activity injects
 * TCPClientService and the window callback, calls m_SendMainFrame to queue a read with code 1, and
 * passes replies to m_SendToParse, which checks CRC and length and, for a 26-byte frame, updates
 * the time label, both passwords and the status string from flag bytes. Text entered on a guarded
 * row lands in callingBackString, which compares it with the stored password and switches windows
 * or shows an error toast. A 100 ms timer shows the list only while the station link is confirmed
 * and the window is enabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinSP10ESC extends RelativeLayout 
{
	private final static int 	m = -8;
	private final static int 	k = -5;
	/**
	 * Decoded length of the full read reply; only a 26-byte frame carries the time, the two
	 * passwords and the status flags.
	 */
	private static final int LEN_WAIT_READ = 26; // ESC SP10  
	public final String TAG = "WinSP10ESC"; 
	public boolean flIsEnabled; 
	private LinearLayout LL_Win_List;
	private StatusString mStatusString;
	/**
	 * Static and never changed here, so StatusStringSP10 always receives 0 as its mode argument.
	 */
	private static int disinf_mode = 0;
    private BtnParamString btnParStr_Work;
    private BtnParamString btnParStr_Setting;
    private BtnParamString btnParStr_Service;
	
	/**
	 * Overwritten from each full reply by ParsingAnswerServer; callingBackString compares typed
	 * text against these.
	 */
	private String pass_adj = ""; 
	private String pass_service = ""; 
	BtnParamStringCallback ParamStringCB;
	private Context mContext;
	private TCPClientService mTCPClientService;
	private Timer timer;
	private Handler handler_tim;
	
    public interface InterfaceWin
    {
        public void cb_SetWin(int curWin);
    }
    
    InterfaceWin callBackInterf;
    
    public WinSP10ESC(Context context)  
    {
		super(context);
		mContext = context;
		initComponent();
    }
    
	private void initComponent()
    {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list,this); 
		
		flIsEnabled = false;
    	
		// The status widget is built with argument 4 and placed in the separate status container.
		mStatusString = new StatusString(mContext, 4);

		LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
		LL_Status.addView(mStatusString);
		
		// Row IDs 125 and 126 are the keys callingBackString tests; both take at most four digits
		// through the digit listener, number input type and length filter.
		btnParStr_Work = new BtnParamString(mContext, 0, "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
        btnParStr_Setting = new BtnParamString(mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD,
    			   DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, 
    			   new InputFilter[]{new InputFilter.LengthFilter(4)});
        btnParStr_Service = new BtnParamString(mContext, 126, "СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD,
     			   DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER, 
     			   new InputFilter[]{new InputFilter.LengthFilter(4)});
        
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStr_Work);
        LL_Win_List.addView(btnParStr_Setting);
        LL_Win_List.addView(btnParStr_Service);

        LL_Win_List.setVisibility(View.GONE);
        
        handler_tim = new Handler() 
        {
            @Override
            public void handleMessage(Message msg) {TimerTick();}
        };
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);
        
        RefreshStateParam();
        
        ParamStringCB = new BtnParamStringCallback();
    } 

	private void btnFinish()
    {
    	btnParStr_Work.TimerCancel();
    	btnParStr_Setting.TimerCancel();
    	btnParStr_Service.TimerCancel();
    }

	public void setCB_from_Activity(){BtnParamString.BtnParamStringCBInit(ParamStringCB);}

    /** Класс для обработки ответов  */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString 
    {
    	/**
    	 * Selections and commands are ignored in this window; only navigation and password text
    	 * are handled.
    	 */
    	public void callingBack(int IDBtn, int numSel)
    	{
    	}
    	public void callingBackCommand(int IDBtn, int comm) 
    	{
    	}
    	public void callingBackGoto(int IDBtn) 
    	{
    		callBackInterf.cb_SetWin(IDBtn);
    	}
    	
		@Override
		public void callingBackString(int IDBtn, String edText) 
		{
			// A matching settings password opens window 2 and a matching service password opens
			// window 3; a mismatch only shows a toast. Example: if the last reply set pass_adj to
			// the text 1234, typing 1234 on row 125 calls cb_SetWin(2).
			if(IDBtn == 125)
			{
				if (edText.equals(pass_adj) == true) 
				{
					callBackInterf.cb_SetWin(2);
				}
				else Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
			}
			else if(IDBtn == 126)
			{
				if (edText.equals(pass_service) == true) 
				{
					callBackInterf.cb_SetWin(3);
				}
				else Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
			}
		}
    }
    
	/**
	 * Empty, as this window has no per-param rows to redraw, though the parse and resume paths
	 * still call it.
	 */
	private void RefreshStateParam()
	{
	}
	
	/** Метод для обработки ответов от станции (AsciiToByte(строка) и затем заполнение полей) */
	private void ParsingAnswerServer(String mess, int len_wait) 
	{		
		byte []rx_mess;  // сюда получит сконвертированное из Ascii string
		int crc;
		int mess_len;
		byte hi,lo;
		Log.v(TAG, String.format("SP10ESCParsingAnswerServer mess_len = %d", mess.length()) + 
				" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Replies under 8 characters are ignored; then the last two decoded bytes must equal the
		// CRC-16 of the rest, low byte first, and the length must match the awaited one.
		if (mess.length() < 8) return;
		rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);  
		hi = (byte)((crc >> 8) & 0xFF);
		lo = (byte)(crc & 0xFF);    							
		if(( hi == rx_mess[mess_len-1]) && ( lo == rx_mess[mess_len-2] ))
		{	
			if ((len_wait == rx_mess.length))
			{
	    		if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();	    		
	  			if (LEN_WAIT_READ == rx_mess.length)
	  			{
	  				// Bytes 10 to 15 carry the status flags; the seventh flag passed on is fixed
	  				// at 0.
	  				byte flags1 = rx_mess[10];
	  				byte flags2 = rx_mess[11];
	  				byte flags3 = rx_mess[12];
	  				byte flags4 = rx_mess[13];
	  				byte flags5 = rx_mess[14];
	  				byte flags6 = rx_mess[15];
	  				byte flags7 = 0;
	  				
	  				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
	  				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

	  				// Bytes 16 to 19 and 20 to 23 are each turned into a password string, so the
	  				// accepted passwords follow whatever the station last reported.
	  				pass_adj = MyConvert.ConvInPassword(rx_mess[16], rx_mess[17], rx_mess[18], rx_mess[19]);
	  				pass_service = MyConvert.ConvInPassword(rx_mess[20], rx_mess[21], rx_mess[22], rx_mess[23]);
	  				
	  				
					StatusString.StatusStringSP10(mStatusString, flags1, flags2, flags3, flags4, flags5, flags6, flags7, disinf_mode);

				}
	  				
  				// After a write the delay flag is set, so this reply only clears it; otherwise
  				// every param is marked STATE_YES.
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
	    // The read request uses code 1 and waits for a reply of LEN_WAIT_READ bytes.
	    String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);  // запрос всех параметров
		if (mTCPClientService != null) if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 
				3, 20, 5, LEN_WAIT_READ);
	}
	
	private void SendReqSaveParam(int addr_elem, int data)
	{
	    // Queues a write with an 8-byte expected reply and sets the delay flag so the next
	    // accepted reply skips marking params current.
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
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
		// Also resets the status widget, alongside marking params as waiting.
		if (mStatusString != null) mStatusString.resetState();
	}
	
	//при уходе в фоновый режим
	public void m_onPause() {if (mTCPClientService != null) mTCPClientService.ResendPause();}
	
	public void m_onStop() {btnFinish();}
	
	public void m_onDestroy() 
	{
		timer.cancel();
		// Removes every pending message and callback on the handler, not just tick messages, so
		// TimerTick cannot run after destruction.
		handler_tim.removeCallbacksAndMessages(null);
	}
	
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
