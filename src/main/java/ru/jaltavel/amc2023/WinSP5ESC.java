/*
 * Shows a station status line and a three-button menu (work, settings, service), where settings
 * and service ask for a four-digit code. SendReqAllParam queues a read request with code 1, and
 * ParsingAnswerServer checks the 27-byte reply's CRC. It then updates the time text, the status
 * line and the two stored codes that the entered text is compared against. BtnParamStringCallback
 * checks the entered code and, on a match, asks the owner through InterfaceWin to open window 2 or
 * 3. A 100 ms timer, passed through a Handler, shows the menu only while the station is connected
 * and setEnable(true) was called.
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

public class WinSP5ESC extends RelativeLayout 
{
	public final String TAG = "WinSP5ESC";
	
	public boolean flIsEnabled;
	
	private static final int k = -5;
	private static final int m = -8;

	/**
	 * Passed as the expected length by SendReqAllParam, and the only reply size whose fields are
	 * decoded.
	 */
	private static final int LEN_WAIT_READ = 27;							//ждем ответ длиной 27 байтов 
	
	private Context mContext;  
	private LinearLayout LL_Win_List;
	private TCPClientService mTCPClientService;
	InterfaceWin  callBackInterf;
	
	BtnParamStringCallback ParamStringCB;	
	private BtnParamString btnParStr_Work;
	private BtnParamString btnParStr_Setting;
	private BtnParamString btnParStr_Service;
	
	private StatusString mStatusString;
	
	private Handler handler_tim;
	private Timer timer;
	
	//config var
  	private String  pass_adj = "";
  	/**
  	 * Replaced from bytes 20 to 23 of each accepted 27-byte reply, and compared with text entered
  	 * on the service button.
  	 */
  	private String  pass_service = "";
  	
   	/**
   	 * Passed as the last argument to StatusStringSP5 with every decoded reply.
   	 */
   	private static int disinf_mode = 0;       			//режим обеззараживания
	
	public WinSP5ESC(Context context)
	{
		super(context);
		mContext = context;
		initComponent();	
	}
	/**
	 * Builds the status line into LL_Status and the three buttons into the list, which starts
	 * hidden. It then starts the 100 ms timer that drives TimerTick.
	 */
	private void initComponent()
	{	
		LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.win_list, this);
		flIsEnabled = false;
		
	    mStatusString = new StatusString (mContext, 3);
	    LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
	    LL_Status.addView(mStatusString);
	    
	    btnParStr_Work = new BtnParamString(mContext, 0, "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
	    // The key listener accepts only the digits 0 to 9, and the length filter stops input at
	    // four characters; typing 12345 leaves 1234.
	    btnParStr_Setting = new BtnParamString(mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER,
	 			                                                 new InputFilter[] {new InputFilter.LengthFilter(4)});
	    btnParStr_Service = new BtnParamString(mContext, 126, "СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER,
				                                                 new InputFilter[] {new InputFilter.LengthFilter(4)});
		
	    LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
				
	    LL_Win_List.addView(btnParStr_Work);
	    LL_Win_List.addView(btnParStr_Setting);
	    LL_Win_List.addView(btnParStr_Service);
	    LL_Win_List.setVisibility(View.GONE);
	    
	    handler_tim = new Handler() {
            // Через каждые 100 м/с изображение обновляется
        public void handleMessage(Message msg) {
        	TimerTick(); // обновляем изображение
        }
        };
		timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();
        
        ParamStringCB = new BtnParamStringCallback();
   	}
	
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);	
	}

		
	private void btnFinish()
	{
		btnParStr_Work.TimerCancel();
		btnParStr_Setting.TimerCancel();
		btnParStr_Service.TimerCancel();
	}
		
	private void RefreshStateParam()
	{
	}

	/**
	 * Uses the same framing as the read reply: a CRC16 over all but the last two bytes, low byte
	 * then high byte, and a length equal to len_wait. In a 27-byte reply, bytes 25 and 26 hold the
	 * CRC, bytes 3 to 5 the time, and bytes 16 to 23 the two codes. Bytes 10 to 15 and byte 24
	 * carry the status values.
	 */
	private void ParsingAnswerServer(String mess_l, int len_wait)	
	{
	    int crc;
	    byte rx_mess[];
	    int mess_len;
	    byte value1, value2, value3, value4, value5, value6, value7;
	    TextView  TV_Time;
	    
	    Log.v(TAG,String.format("SP5ESCParsingAnswerServer mess_len = %d",mess_l.length())+" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    if (mess_l.length() < 8) return;
	    rx_mess = MyConvert.AsciiToByte(mess_l);
	    mess_len = rx_mess.length;
	    
	    crc = MyCRC.Crc16(rx_mess,mess_len-2);

	    if ((byte)((crc >> 8) & 0xff)==rx_mess[mess_len-1] && (byte)(crc & 0xff)==rx_mess[mess_len-2])
	    {
	    	if (len_wait == rx_mess.length)
	     	{
	    		if (this.mTCPClientService != null) this.mTCPClientService.SetClientIsConnectedToStation();

	         	if (LEN_WAIT_READ ==rx_mess.length)
	            {
	         		
	         		value1=rx_mess[10]; value2=rx_mess[11]; value3=rx_mess[12]; value4=rx_mess[13]; value5=rx_mess[14]; value6=rx_mess[15]; value7=rx_mess[24];
	         		
	         		TV_Time=(TextView) findViewById(R.id.TV_Time);

	         		TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+ ":"+MyConvert.ConvByteToStr(rx_mess[3]));
	         		// Each code is built from four consecutive reply bytes by ConvInPassword.
	         		pass_adj = MyConvert.ConvInPassword(rx_mess[16],rx_mess[17],rx_mess[18],rx_mess[19]);		     		
	         		pass_service = MyConvert.ConvInPassword(rx_mess[20],rx_mess[21],rx_mess[22],rx_mess[23]);

	         		// Hands the seven status bytes and disinf_mode to StatusStringSP5, which fills
	         		// mStatusString.
	         		StatusString.StatusStringSP5(mStatusString, value1, value2, value3, value4, value5, value6, value7, disinf_mode);
	         	}
	         	this.mTCPClientService.setConfirm();
	         	// A pending write flag makes this reply only clear the flag; later replies restore
	         	// the YES states.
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
	 * Read request with code 1 for the current device; it is queued only while connected.
	 */
	private void SendReqAllParam()
	{  
	    String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
	    if ((mTCPClientService!=null) && (mTCPClientService.isConnected()))
	        this.mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);

	}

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
	 * Besides resuming resends and marking all entries as receiving, this clears the status line
	 * so stale status is not shown before a new reply.
	 */
	public void m_onResume()
	{
		//включить таймер			
	    if (this.mTCPClientService!=null) this.mTCPClientService.ResendResume();
	    // изменить состояние всех параметров
	    GlobalParam.SetParamStateAllRCV();
	    // обновить вывод
	    RefreshStateParam();
	    if (mStatusString != null)
	    {
	    	mStatusString.resetState();
	    }
	    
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
	
	public void m_onDestroy()
	{
		timer.cancel();
		// Passing null removes every pending message and callback on this handler, including ticks
		// already posted.
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	class UpdateTimeTask extends TimerTask 
    {
        public void run() 
        {
            handler_tim.sendEmptyMessage(0);
        }
    }
	/**
	 * Shows the menu only when a service exists, the station is reported connected and the window
	 * is enabled.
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
	 * Only text entry and navigation events do anything here; value and command callbacks are
	 * ignored.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
	 	
	 	public void callingBack(int id, int val)
		{
		}
         
         public void callingBackGoto(int id)
 		{
        	 WinSP5ESC.this.callBackInterf.cb_SetWin(id);
  		}

         public void callingBackCommand(int id, int cmd)
 		{
  		}
         
         /**
          * Id 125 compares the text with pass_adj and opens window 2, and id 126 compares it with
          * pass_service and opens window 3; a mismatch shows a short toast. For example, entering
          * 1234 on the settings button when pass_adj is "1234" calls cb_SetWin(2).
          */
         public void callingBackString(int id, String str)
        {      
        	if (id == 125)
	     	{
	         	if (str.equals(pass_adj))
	         	{
	 	        	WinSP5ESC.this.callBackInterf.cb_SetWin(2);
	         	}
	         	else
	         	{
	         		Toast.makeText(WinSP5ESC.this.mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
	         	}
	     	}
	        else if (id == 126)
	        {
	       		if (str.equals(pass_service))
		       	{
	       			WinSP5ESC.this.callBackInterf.cb_SetWin(3);
		       	}
		       	else
		       	{
		       		Toast.makeText(WinSP5ESC.this.mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
		        }
	        }
        	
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
