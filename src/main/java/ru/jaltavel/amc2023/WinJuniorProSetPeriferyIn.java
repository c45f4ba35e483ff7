/*
 * Shows a hidden list of four input-assignment rows, ids 127 to 130. Each row picks an entry of
 * AssignInStr and is kept in step with the station through a shared TCPClientService. Choosing a
 * value sends a save to addresses 300 to 303 and puts that parameter in the receiving state. Read
 * replies fill parameters 127 to 130 from reply bytes 17 to 20, then mark all parameters confirmed
 * and redraw. Each AssignIn*_disp method draws its row from GlobalParam state: the text, a wait
 * animation, or dashes. A 100 ms Timer feeds a Handler that shows the list only while connected
 * and enabled.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorProSetPeriferyIn extends RelativeLayout
{

	public final String TAG = "WinJuniorProSetPeriferyIn";

    static private final int NEG_OFFSET_A = -5;
    static private final int NEG_OFFSET_B = -8;
    /**
     * -8 + 31 = 23 bytes. Only an accepted reply of exactly this length carries the clock and the
     * four assignment bytes.
     */
    static private final int LEN_WAIT_READ = NEG_OFFSET_B + 31;
	
    private Context          mContext;
	private LinearLayout     LL_Win_List;
	
    private BtnParamString   btnParStrAggignIn4;
    private BtnParamString   btnParStrAggignIn3;
    private BtnParamString   btnParStrAggignIn2;
    private BtnParamString   btnParStrAggignIn1;

	private Handler   	  	 handler_tim;
	private Timer 			 timer;
	private TCPClientService mTCPClientService;
	public  boolean          flIsEnabled;
 	
    /**
     * The array index is the stored assignment code. Code 100 plus an index shows the same text
     * followed by (INV); for example, 103 shows entry 3 with (INV).
     */
    public static final String[] AssignInStr = {
        "НЕ ИСП.",			//	0
        "УР.В КАН.Н1",		//	1
        "УР.В КАН.Н2",		//	2
        "УР.В КАН.Н3",		//	3
        "ВНЕШН. БЛ."		//	4
    };
	
	public WinJuniorProSetPeriferyIn(Context context)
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

    	// Each row id is also the GlobalParam index that callingBack and the display methods read
    	// for that row.
    	btnParStrAggignIn1 = new BtnParamString (mContext, 127, "Вход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn2 = new BtnParamString(mContext, 128, "Вход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn3 = new BtnParamString(mContext, 129, "Вход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        btnParStrAggignIn4 = new BtnParamString(mContext, 130, "Вход 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
    	
    	LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List); 
    	LL_Win_List.addView(btnParStrAggignIn1, LL_Win_List.getChildCount());
    	LL_Win_List.addView(btnParStrAggignIn2, LL_Win_List.getChildCount());
    	LL_Win_List.addView(btnParStrAggignIn3, LL_Win_List.getChildCount());
    	LL_Win_List.addView(btnParStrAggignIn4, LL_Win_List.getChildCount());
    	LL_Win_List.setVisibility(GONE);
    	
        // The limits are 0 and AssignInStr.length, which is 5. They are set on the shared static
        // GlobalParam entries, not on the rows.
        GlobalParam.param [127].SetValMin(0);
        GlobalParam.param [127].SetValMax( AssignInStr.length );

        GlobalParam.param [128].SetValMin(0);
        GlobalParam.param [128].SetValMax( AssignInStr.length );

        GlobalParam.param [129].SetValMin(0);
        GlobalParam.param [129].SetValMax( AssignInStr.length );

        GlobalParam.param [130].SetValMin(0);
        GlobalParam.param [130].SetValMax( AssignInStr.length );
      
        // The no-argument Handler binds to the constructing thread's Looper, so TimerTick changes
        // views on that thread, not on the Timer thread.
        handler_tim = new Handler() 
      	{
      		public void handleMessage(Message msg) 
      		{
      			TimerTick();
      		}
      	};
      		
      	timer = new Timer();
      	// The first tick is immediate, then one every 100 ms.
      	timer.schedule(new UpdateTimeTask(), 0, 100);
      	  
      	RefreshStateParam();
      	
		// This is the object that setCB_from_Activity later registers with BtnParamString.
		ParamStringCB = new BtnParamStringCallback();
    }
    

    // BtnParamString.InterfaceBtnParamString
	 public interface InterfaceWin {
	    public void cb_SetWin(int id);
	 } 
	 
	 InterfaceWin callBackInterf;
	 
    /**
     * Must be set before any row reports a goto, because callingBackGoto calls callBackInterf
     * without a null check.
     */
    public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	 }
	 
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
   	
	    @Override public void callingBackGoto(int id) {
	    	 callBackInterf.cb_SetWin(id);
	    }
	   	
	    /**
	     * The row id plus 173 gives the device address: 127 goes to 300 and 130 to 303. For
	     * example, choosing 102 on input 2 sends address 301 with data 102.
	     */
	    @Override public void callingBack(int id, int val) {

	    	if(id==127)
			{
			    SendReqSaveParam(300, val);
		        // While the parameter is in the receiving state, its row shows the spinning wait
		        // icon until a reply confirms the new value.
		        GlobalParam.param[127].SetState(CodeState.STATE_RCV);
		        RefreshStateParam();
		        AssignIn1_disp();
	    	}
	    	else if(id==128)
			{
				SendReqSaveParam(301, val);
				GlobalParam.param[128].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn2_disp();
	    	}
	    	else if(id==129)
			{
				SendReqSaveParam(302, val);
				GlobalParam.param[129].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn3_disp();
	    	}
	    	else if(id==130)
			{
				SendReqSaveParam(303, val);
				GlobalParam.param[130].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn4_disp();
	    	}
	    }
	    
	    @Override public void callingBackCommand(int id, int cmd) {}

		@Override public void callingBackString(int id, String str) {}
    }	
    
    BtnParamStringCallback ParamStringCB;
    
    public void setCB_from_Activity() {
    	// Registered through a static method of BtnParamString, not on a single row.
    	BtnParamString.BtnParamStringCBInit (ParamStringCB);
    }

    private void  btnFinish ()
    {
    	// Stops each row's own timer. It is reached from m_onStop.
    	btnParStrAggignIn1.TimerCancel();
    	btnParStrAggignIn2.TimerCancel();
    	btnParStrAggignIn3.TimerCancel();
    	btnParStrAggignIn4.TimerCancel();
    }

    private void AssignIn1_disp() 
    {
 		// A confirmed code of 0 to 4 shows its text, and 100 to 104 shows the text plus (INV). A
 		// confirmed code outside both ranges, such as 5 or 99, falls to the last branch and shows
 		// dashes.
 		if (GlobalParam.param [127].GetState() == CodeState.STATE_YES && (GlobalParam.param [127].GetVal() < AssignInStr.length || (GlobalParam.param [127].GetVal() >= 100 && GlobalParam.param [127].GetVal() < 100 + AssignInStr.length)))
        {
    		if(GlobalParam.param [127].GetVal()>=100) {
    			// Subtracting 100 maps an inverted code back to its base entry. For example, 102
    			// shows entry 2 with (INV).
    			btnParStrAggignIn1.getTVParamVal().setText( AssignInStr[GlobalParam.param [127].GetVal() -100]+"(INV)");
    		} else {
    			btnParStrAggignIn1.getTVParamVal().setText( AssignInStr[GlobalParam.param [127].GetVal()] );
    		}
        	
    		btnParStrAggignIn1.getTVParamVal().setVisibility(VISIBLE);
    		btnParStrAggignIn1.getIVParamVal_wait().setVisibility(GONE); 
    		// Stops the animation that the receiving branch may have started earlier.
    		btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param [127].GetState() == CodeState.STATE_RCV)
        {       	
        	// Repeats without end until a later call reaches one of the other branches and clears
        	// it.
        	btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim);
        	
            btnParStrAggignIn1.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility(VISIBLE); 
        }
        else
        {
        	// Any state other than confirmed or receiving, such as after m_Finish, shows dashes.
        	btnParStrAggignIn1.getTVParamVal().setText("---");
        	btnParStrAggignIn1.getTVParamVal().setVisibility(VISIBLE);
        	btnParStrAggignIn1.getIVParamVal_wait().setVisibility(GONE);
        	btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
        }
    }

	private void AssignIn2_disp() 
    {
 		// Same three-way drawing as AssignIn1_disp, for parameter 128 and the second row.
 		if (GlobalParam.param [128].GetState() == CodeState.STATE_YES && (GlobalParam.param [128].GetVal() < AssignInStr.length || (GlobalParam.param [128].GetVal() >= 100 && GlobalParam.param [128].GetVal() < 100 + AssignInStr.length)))
        {
    		if(GlobalParam.param [128].GetVal()>=100) {
    			btnParStrAggignIn2.getTVParamVal().setText( AssignInStr[GlobalParam.param [128].GetVal() -100]+"(INV)");
    		} else {
    			btnParStrAggignIn2.getTVParamVal().setText( AssignInStr[GlobalParam.param [128].GetVal()] );
    		}
        	
    		btnParStrAggignIn2.getTVParamVal().setVisibility(VISIBLE);
    		btnParStrAggignIn2.getIVParamVal_wait().setVisibility(GONE); 
    		btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param [128].GetState() == CodeState.STATE_RCV)
        {       	
        	// The wait icon replaces the value text while the save of 301 is pending.
        	btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim);
        	
            btnParStrAggignIn2.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility(VISIBLE); 
        }
        else
        {
        	btnParStrAggignIn2.getTVParamVal().setText("---");
        	btnParStrAggignIn2.getTVParamVal().setVisibility(VISIBLE);
        	btnParStrAggignIn2.getIVParamVal_wait().setVisibility(GONE);
        	btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
        }
    }
    

	private void AssignIn3_disp() 
    {
 		// Same drawing for parameter 129 and the third row. Valid confirmed codes are again 0 to 4
 		// and 100 to 104.
 		if (GlobalParam.param [129].GetState() == CodeState.STATE_YES && (GlobalParam.param [129].GetVal() < AssignInStr.length || (GlobalParam.param [129].GetVal() >= 100 && GlobalParam.param [129].GetVal() < 100 + AssignInStr.length)))
        {
    		if(GlobalParam.param [129].GetVal()>=100) {
    			btnParStrAggignIn3.getTVParamVal().setText( AssignInStr[GlobalParam.param [129].GetVal() -100]+"(INV)");
    		} else {
    			btnParStrAggignIn3.getTVParamVal().setText( AssignInStr[GlobalParam.param [129].GetVal()] );
    		}
        	
    		btnParStrAggignIn3.getTVParamVal().setVisibility(VISIBLE);
    		btnParStrAggignIn3.getIVParamVal_wait().setVisibility(GONE); 
    		btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param [129].GetState() == CodeState.STATE_RCV)
        {       	
        	// The spinner runs until a confirmed or idle state clears it.
        	btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim);
        	
            btnParStrAggignIn3.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility(VISIBLE); 
        }
        else
        {
        	btnParStrAggignIn3.getTVParamVal().setText("---");
        	btnParStrAggignIn3.getTVParamVal().setVisibility(VISIBLE);
        	btnParStrAggignIn3.getIVParamVal_wait().setVisibility(GONE);
        	btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
        }
    }


	private void AssignIn4_disp() 
    {
 		// Same drawing for parameter 130 and the fourth row.
 		if (GlobalParam.param [130].GetState() == CodeState.STATE_YES && (GlobalParam.param [130].GetVal() < AssignInStr.length || (GlobalParam.param [130].GetVal() >= 100 && GlobalParam.param [130].GetVal() < 100 + AssignInStr.length)))
        {
    		if(GlobalParam.param [130].GetVal()>=100) {
    			btnParStrAggignIn4.getTVParamVal().setText( AssignInStr[GlobalParam.param [130].GetVal() -100]+"(INV)");
    		} else {
    			btnParStrAggignIn4.getTVParamVal().setText( AssignInStr[GlobalParam.param [130].GetVal()] );
    		}
        	
    		btnParStrAggignIn4.getTVParamVal().setVisibility(VISIBLE);
    		btnParStrAggignIn4.getIVParamVal_wait().setVisibility(GONE); 
    		btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param [130].GetState() == CodeState.STATE_RCV)
        {       	
        	btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE);
        	btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim);
        	
            btnParStrAggignIn4.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility(VISIBLE); 
        }
        else
        {
        	// Dashes mean the value is neither confirmed nor pending.
        	btnParStrAggignIn4.getTVParamVal().setText("---");
        	btnParStrAggignIn4.getTVParamVal().setVisibility(VISIBLE);
        	btnParStrAggignIn4.getIVParamVal_wait().setVisibility(GONE);
        	btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
        }
    }

 
    private void RefreshStateParam ()
    {	
    	// Each row is drawn only once it exists.
    	if (btnParStrAggignIn1 != null)
        	AssignIn1_disp ();
        
        if (btnParStrAggignIn2 != null)
        	AssignIn2_disp ();
        
        if (btnParStrAggignIn3 != null)
        	AssignIn3_disp ();
        
        if (btnParStrAggignIn4 != null)
        	AssignIn4_disp ();
    }
    

    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Replies shorter than 8 characters are dropped before any decoding.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;

        //	контрольная сумма
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc_msb = (byte) ((crc >> 8) & 0xff);
        byte crc_lsb = (byte) ((crc) & 0xff);
        if (crc_msb != rx_mess[mess_len - 1] || crc_lsb != rx_mess[mess_len - 2]) return;
        
        // A size mismatch with the pending request drops the frame: 8 bytes after a save, 23 after
        // a read.
        if (len_wait != rx_mess.length ) return;

        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();        

        // Only read replies carry the clock, from bytes 5, 4 and 3, and the assignment bytes.
        if (LEN_WAIT_READ == rx_mess.length)
        {
        	byte rxByte10 = rx_mess[10];
        	byte rxByte11 = rx_mess[11];
        	byte rxByte12 = rx_mess[12];
        	byte rxByte13 = rx_mess[13];
        	byte rxByte14 = rx_mess[14];
        	byte rxByte15 = rx_mess[15];
        	
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
            
            //	назначения входов
            GlobalParam.param [127].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
            GlobalParam.param [128].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
            GlobalParam.param [129].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
            GlobalParam.param [130].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));   
        }
        
        mTCPClientService.setConfirm();

        // After a save this flag is set. The save's own 8-byte reply then only clears it, and the
        // rows keep waiting until the next read confirms everything.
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
       	// Asks with request code 30 and expects a reply of LEN_WAIT_READ bytes. Nothing is queued
       	// while disconnected.
       	String mess = GlobalParam.GetParam (CodeDevice.DEV_CURRENT, 30);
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
    		// Save replies must be 8 bytes long to be accepted.
    		if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue (mess, 5, 20, 5, 8);        	
            
    		// Set whenever a service exists, so the next accepted reply clears it in place of
    		// confirming all parameters.
    		mTCPClientService.setFlDelayRefreshStatus(true);
       	}
    }


    public void m_onResume()
    {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        
        // Puts every parameter back into the receiving state, so all four rows show the wait icon
        // until a read reply confirms them.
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
    	// Stops the 100 ms ticks.
    	timer.cancel();
    }
   

    private void TimerTick()
    {       
		if (mTCPClientService != null)
        {
			// The list shows only when a service is set, the station link reports connected and
			// flIsEnabled is true. With no service, visibility stays as it was.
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
    	// Marks all parameters as not received, so the next redraw shows dashes on every row.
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
        	// Runs on the Timer thread and only posts an empty message to handler_tim.
        	handler_tim.sendEmptyMessage(0);
    	}
    }
    

}
