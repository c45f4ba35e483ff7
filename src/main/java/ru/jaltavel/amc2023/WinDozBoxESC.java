/*
 * Shows a device window with a status bar, a clock and three buttons (work, settings, service)
 * that lead to other windows. Server replies come in through m_SendToParse. Each reply's CRC and
 * length are checked, and a full status reply updates the clock, the status string, two stored
 * passwords and the disinfection mode. A 100 ms Timer posts to a Handler, so TimerTick runs on the
 * UI thread and shows the button list only while the TCP service reports a station connection and
 * the view is enabled. The TCP service, the window callback and the button-callback registration
 * are all supplied from outside.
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


public class WinDozBoxESC extends RelativeLayout
    {
	/**
	 * Byte length of the full status reply. Only a reply of exactly this length is decoded field
	 * by field, and SendReqAllParam passes it as the expected reply length.
	 */
	private static final	int 	LEN_WAIT_READ    		     = 28;

    private static final int k = -5;
    private static final int m = -8;

    private	TCPClientService		mTCPClientService;
	private	StatusString    		mStatusString;

	private String 					pass_adj = "";
	private String 					pass_service = "";

    private LinearLayout 			LL_Win_List;

	private BtnParamString     		btnParStr_Work;
	private BtnParamString     		btnParStr_Setting;
	private BtnParamString     		btnParStr_Service;


	private Timer 				timer;
    private Handler 			handler_tim;

	/**
	 * Static, so its value is shared by every instance of this class.
	 */
	private static int			disinf_mode = 0;
    public final 	String 		TAG = "WinDozBoxESC";

	private	Context 			mContext;
    /**
     * Set through setEnable. TimerTick needs it to be true, together with the station connection,
     * before it shows the button list.
     */
    public 	boolean         	flIsEnabled;


	public WinDozBoxESC (Context context)
        {
        super(context);
        mContext = context;
        initComponent();
        }

	private void initComponent()
    	{
		LayoutInflater inflater = (LayoutInflater)
						getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root puts the layout's views inside it, which the
		// findViewById lookups below depend on.
		inflater.inflate(R.layout.win_list, this);
		flIsEnabled = false;
		mStatusString = new StatusString(mContext, 0);
		LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
		LL_Status.addView(mStatusString);

		btnParStr_Work      = new BtnParamString(mContext,   0, "РАБОТА",    BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
		// The settings and service buttons accept only digits, up to 4 of them. Their ids, 125 and
		// 126, are the values callingBackString checks.
		btnParStr_Setting   = new BtnParamString(mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"),
				InputType.TYPE_CLASS_NUMBER, new InputFilter[] { new InputFilter.LengthFilter(4) });
		btnParStr_Service   = new BtnParamString(mContext, 126, "СЕРВИС",    BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"),
				InputType.TYPE_CLASS_NUMBER, new InputFilter[] { new InputFilter.LengthFilter(4) });


		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStr_Work);
		LL_Win_List.addView(btnParStr_Setting);
		LL_Win_List.addView(btnParStr_Service);

		// Stays hidden until TimerTick sees both the connection and the enable flag.
		LL_Win_List.setVisibility(View.GONE);

        // The Timer thread must not touch views, so UpdateTimeTask only sends a message and
        // TimerTick runs on this handler's thread.
        handler_tim = new Handler ()
        	{
            @Override
            public void handleMessage (Message msg)
                {
                TimerTick ();
                }
            };

        timer = new Timer ();
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();
		// Created here, but button events reach it only after setCB_from_Activity registers it.
		ParamStringCB 		= new BtnParamStringCallback();
	    }
	

	private void RefreshStateParam()
        {
        }

	private void ParsingAnswerServer(String mess, int len_wait)
    	{

		Log.v(TAG, String.format("DozBoxESCParsingAnswerServer mess_len = %d", mess.length())+" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    // Input shorter than 8 characters is discarded before conversion and the CRC check.
	    if(mess.length() < 8) return;

	    byte[] rx_mess = MyConvert.AsciiToByte(mess);

		int mess_len = rx_mess.length;

		// CRC16 is in the last two bytes, low byte first
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		// Example: if crc is 0x1234, the last byte must be 0x12 and the one before it 0x34. Any
		// mismatch silently drops the frame.
		if((byte)((crc>>8)&0xFF) != rx_mess[mess_len - 1]) return;
		if((byte) (crc&0xFF)     != rx_mess[mess_len - 2]) return;

	    // The byte length must equal what the caller expects: 8 for a write acknowledgement and
	    // LEN_WAIT_READ for a full read. A frame of any other length is ignored.
	    if(len_wait == rx_mess.length)
	    	{
    		if(mTCPClientService != null)    mTCPClientService.SetClientIsConnectedToStation();

			// Only the full read reply carries status fields. Other accepted replies go straight
			// to the confirmation step.
			if(LEN_WAIT_READ == rx_mess.length)

				{
				// Bytes 10 to 15 and byte 25 go to the status string. Bytes 16 to 19 and 20 to 23
				// hold the two passwords, and byte 24 holds the mode.
				byte status1 = rx_mess[10];
				byte status2 =  rx_mess[11];
				byte status3 =  rx_mess[12];
				byte status4 =  rx_mess[13];
				byte status5 =  rx_mess[14];
				byte status6 =  rx_mess[15];
				byte status7 =  rx_mess[25];
				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);

				// bytes 5, 4, 3: hours, minutes, seconds
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) +":"+ MyConvert.ConvByteToStr(rx_mess[4]) +":"+ MyConvert.ConvByteToStr(rx_mess[3]));


				// These stored passwords are what callingBackString compares typed input against.
				// They are replaced on every full reply.
				pass_adj = MyConvert.ConvInPassword(rx_mess[16],rx_mess[17],rx_mess[18],rx_mess[19]);

				pass_service = MyConvert.ConvInPassword(rx_mess[20],rx_mess[21],rx_mess[22],rx_mess[23]);

				disinf_mode = rx_mess[24];







				StatusString.StatusStringDozBox(mStatusString,
						status1,
						status2,
						status3,
						status4,
						status5,
						status6,
						status7,
						disinf_mode);
				}



        	mTCPClientService.setConfirm();
					// After a save request sets the delay flag, the next accepted reply only
					// clears the flag. The following reply then marks all parameters and
					// refreshes.
					if(!mTCPClientService.isFlDelayRefreshStatus())
						{
						GlobalParam.SetParamStateAllYes();
						RefreshStateParam();
						}
        		   else mTCPClientService.setFlDelayRefreshStatus(false);
		    }
	    }

    private void SendReqAllParam()
        {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
		if(null != mTCPClientService)
			{
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
			}
		}
    /**
     * The delay flag is set whenever the service exists, even if it is not connected and nothing
     * was queued.
     */
    private void SendReqSaveParam(int addr_elem, int data)
		{
		String mess;
			mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

		if(null != mTCPClientService)
			{
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
			}
		}

    public void m_onResume ()
        {
  	
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        // Marks every parameter as awaiting receipt and resets the status string, so the display
        // is rebuilt from the next reply.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
        if(null != mStatusString) mStatusString.resetState();

        }
	public void m_onPause ()
        {
        if(mTCPClientService != null) mTCPClientService.ResendPause();
        }
	public void m_onStop ()
        {
        btnFinish();
        }
	public void m_onDestroy ()
        {
        // A cancelled java.util.Timer cannot schedule again, so ticks stop for good.
        timer.cancel();
        }
   	public void setEnable (boolean fl)
        {
  		flIsEnabled = fl;
  		}

  
	private void btnFinish ()
	    {
        btnParStr_Work.TimerCancel();
        btnParStr_Setting.TimerCancel();
        btnParStr_Service.TimerCancel();

	    }


    private	void TimerTick ()
        {

		if(mTCPClientService != null)
			{
			// When no service is set, the list's visibility is left as it was.
			if((mTCPClientService.GetClientIsConnectedToStation()) && flIsEnabled)			LL_Win_List.setVisibility(View.VISIBLE);
			else                                                                   	LL_Win_List.setVisibility(View.GONE);
			}
        }
    public    void m_SendToParse (String data, int len_wait)
            {
            ParsingAnswerServer(data,  len_wait);
            }
        public    void m_IsConn()
            {
            }

    public    void m_Finish ()
        {
			GlobalParam.SetParamStateAllNo();
        }


    public    void m_SendMainFrame()
        {
        	SendReqAllParam();
        }





        /**
         * Runs on the Timer's background thread.
         */
        class UpdateTimeTask extends TimerTask
            {
            public void run()
                {
	            handler_tim.sendEmptyMessage(0);
                }
            }

	public interface InterfaceWin
		{
		void cb_SetWin(int id);
		}

	InterfaceWin callBackInterf;
	public void SetInterfaceCB(InterfaceWin iCB)
		{
		callBackInterf = iCB;
		}
	public    void  setTCPClientService(TCPClientService tTCPClientService)
		{
		mTCPClientService = tTCPClientService;
		}

		BtnParamStringCallback ParamStringCB;
		public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
			{
			@Override
			public void callingBack(int id, int val)
				{

				}
			@Override
			public void callingBackGoto(int id)
				{
				// Passes the button id to the activity unchanged.
				callBackInterf.cb_SetWin(id);
				}
			@Override
			public void callingBackCommand(int id, int command)
				{
				}
			@Override
			public void callingBackString(int id, String val)
				{
				// A matching password opens window 2 (settings) or 3 (service). A wrong one shows
				// a "wrong password" toast.
				if(id == 125)
					{
					if(val.equals(pass_adj))
						{
						callBackInterf.cb_SetWin(2);
					 	}
					else Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
					}
				else
				if(id == 126)
					{
					if(val.equals(pass_service))
						{
						callBackInterf.cb_SetWin(3);
						}
					else Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
					}

				}
			}

	public void setCB_from_Activity()
		{
		// Registers the callback on BtnParamString statically. Password and goto events arrive
		// only after this call.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
		}
    }
