/*
 * Panel that shows and edits seven forced-mode settings stored in GlobalParam.param at indices 79,
 * 91, 92, 85, 86, 87 and 88, one BtnParamString row each, inside the inflated list layout. An edit
 * comes back through BtnParamStringCallback, which queues a save request on TCPClientService,
 * marks that parameter as awaiting a reply and redraws the rows. Controller replies reach
 * ParsingAnswerServer through m_SendToParse; a checked 34-byte reply refreshes the clock and the
 * parameter values, and the rows are then redrawn unless a save is still pending. A 100 ms timer
 * posts to a Handler that shows the list only while the station is connected and setEnable(true)
 * has been called. The host must supply the service, the window callback and setCB_from_Activity;
 * until setTCPClientService is called the timer tick changes nothing.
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

public class WinSP5ForseMode extends RelativeLayout
{
	

	
	public final String TAG = "WinSP5ForseMode";	



    private final static int m = -8;
    private final static int k = -5;



	/**
	 * Read on every timer tick together with the connection state; set only through setEnable.
	 */
	public boolean flIsEnabled;

	/**
	 * Stays null until setTCPClientService is called; the send, resume and pause paths check for
	 * null before using it.
	 */
	private TCPClientService mTCPClientService;



	private Context mContext;

	/**
	 * Timer runs its task on its own background thread, so the work is handed to handler_tim
	 * instead of touching views there.
	 */
	private Timer timer;
    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that constructed this view.
     */
    private Handler handler_tim;

    private LinearLayout LL_Win_List;

	/**
	 * Target of callingBackGoto; must be set with SetInterfaceCB before any row asks to change
	 * window.
	 */
	InterfaceWin callBackInterf;





    private BtnParamString btnParStrForseMode_pH;
    private BtnParamString btnParStrForseMode_Cu;
    private BtnParamString btnParStrForseMode_Ag;
    private BtnParamString btnParStrForseMode_FiltPump1;
    private BtnParamString btnParStrForseMode_FiltPump2;
    private BtnParamString btnParStrForseMode_Heater;
    private BtnParamString btnParStrForseMode_Doliv;


	public WinSP5ForseMode(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	private void initComponent() 
	{
	     LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     inflater.inflate(R.layout.win_list, this);
            
	     flIsEnabled = false;

        // The second argument is the same number used later as the index into GlobalParam.param
        // and as the id tested in callingBack; the last argument is the string list that the
        // matching _disp method indexes with the parameter value.
        btnParStrForseMode_pH = new BtnParamString(mContext, 79, "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode_pH);
        btnParStrForseMode_Cu = new BtnParamString(mContext, 91, "Cu:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Ag = new BtnParamString(mContext, 92, "Ag:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_FiltPump1 = new BtnParamString(mContext, 85, "Фильт.насос1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
        btnParStrForseMode_FiltPump2 = new BtnParamString(mContext, 86, "Фильт.насос2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseModeDouble);
        btnParStrForseMode_Heater = new BtnParamString(mContext, 87, "Нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Doliv = new BtnParamString(mContext, 88, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);


        // формирование окна с данными
        //=============================================================================================================


        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // Rows appear in the list in this order, top to bottom.
        LL_Win_List.addView(btnParStrForseMode_pH);
        LL_Win_List.addView(btnParStrForseMode_Cu);
        LL_Win_List.addView(btnParStrForseMode_Ag);
        LL_Win_List.addView(btnParStrForseMode_FiltPump1);
        LL_Win_List.addView(btnParStrForseMode_FiltPump2);
        LL_Win_List.addView(btnParStrForseMode_Heater);
        LL_Win_List.addView(btnParStrForseMode_Doliv);


        // Hidden until TimerTick sees both a connected station and flIsEnabled.
        LL_Win_List.setVisibility(View.GONE);





        // Each value is limited to run from 0 up to the length of the string array that the
        // matching _disp method indexes with it; pH uses ForseMode_pH, the pumps ForseModeDouble,
        // the others ForseMode.
        GlobalParam.param[79].SetValMin(0);
        GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length);

        GlobalParam.param[91].SetValMin(0);
        GlobalParam.param[91].SetValMax(GlobalParam.ForseMode.length);

        GlobalParam.param[92].SetValMin(0);
        GlobalParam.param[92].SetValMax(GlobalParam.ForseMode.length);

        GlobalParam.param[85].SetValMin(0);
        GlobalParam.param[85].SetValMax(GlobalParam.ForseModeDouble.length);

        GlobalParam.param[86].SetValMin(0);
        GlobalParam.param[86].SetValMax(GlobalParam.ForseModeDouble.length);

        GlobalParam.param[87].SetValMin(0);
        GlobalParam.param[87].SetValMax(GlobalParam.ForseMode.length);

        GlobalParam.param[88].SetValMin(0);
        GlobalParam.param[88].SetValMax(GlobalParam.ForseMode.length);

	     
	     
	     // Moves each timer tick onto the handler's thread so TimerTick can change view
	     // visibility.
	     handler_tim = new Handler()
		 {
			@Override
			public void handleMessage(Message msg)
			{
            	TimerTick(); 
			}   
	      };
		timer = new Timer();
		// First tick runs at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws the rows from whatever states GlobalParam already holds when the panel is built.
        RefreshStateParam();

        // Created last; setCB_from_Activity passes this object on, so it must not be called before
        // the constructor has finished.
        ParamStringCB = new BtnParamStringCallback();
	}

    BtnParamStringCallback ParamStringCB;
    public void setCB_from_Activity()
    {
        // Called on the BtnParamString class rather than on one row; the host calls this so that
        // row edits are delivered to this window's callback.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    /**
     * Receives row events and turns an edited value into a save request for the controller.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        @Override
        public void callingBack(int id, int nval)
        {
            // Maps each row id to a controller address: 79 to 3360, 91 to 3391, 92 to 3392, 85 to
            // 3401, 86 to 3402, 87 to 3410, 88 to 3411. Any other id is ignored. The order is
            // send, mark STATE_RCV, redraw, so the row shows its waiting animation until a reply
            // arrives.
            if (id == 79)
            {
                SendReqSaveParam(3360, nval);
                GlobalParam.param[79].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_pH_disp();
            }
            else
            if (id == 91)
            {
                SendReqSaveParam(3391, nval);
                GlobalParam.param[91].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Cu_disp();
            }
            else
                if (id == 92)
            {
                SendReqSaveParam(3392, nval);
                GlobalParam.param[92].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Ag_disp();
            }
            else
            if (id == 85)
            {
                // Pump values go out one higher than the list index, matching the minus one
                // applied to bytes 20 and 21 in ParsingAnswerServer; list index 0 is sent as 1 and
                // a received 1 becomes index 0 again.
                SendReqSaveParam(3401, nval+1);
                GlobalParam.param[85].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_FiltPump1_disp();
            }
            else
            if (id == 86)
            {
                SendReqSaveParam(3402, nval+1);
                GlobalParam.param[86].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_FiltPump2_disp();
            }
            else
            if (id == 87)
            {
                SendReqSaveParam(3410, nval);
                GlobalParam.param[87].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Heater_disp();
            }
            else
            if (id == 88)
            {
                SendReqSaveParam(3411, nval);
                GlobalParam.param[88].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_Doliv_disp();
            }
        }
        @Override
        public void callingBackGoto(int id)
        {
            // Passes the requested window number straight to the host; needs SetInterfaceCB to
            // have been called first.
            callBackInterf.cb_SetWin(id);
        }
        @Override
        public void callingBackCommand(int id, int cmd)
        {
        }
        @Override
        public void callingBackString(int id, String str)
        {
        }
    }
	/**
	 * Stops the timer of each of the seven rows; called from m_onStop.
	 */
	private void btnFinish() {
	      	btnParStrForseMode_pH.TimerCancel();
            btnParStrForseMode_Cu.TimerCancel();
            btnParStrForseMode_Ag.TimerCancel();
            btnParStrForseMode_FiltPump1.TimerCancel();
            btnParStrForseMode_FiltPump2.TimerCancel();
            btnParStrForseMode_Heater.TimerCancel();
            btnParStrForseMode_Doliv.TimerCancel();
	      }

    /**
     * Three-way display used by all seven _disp methods: STATE_YES shows the list text chosen by
     * the value, STATE_RCV hides the text and runs the wait image with an endlessly repeating
     * animation, and any other state shows "---" with the animation cleared.
     */
    private void ForseMode_pH_disp()
    {
        if (GlobalParam.param[79].GetState() == CodeState.STATE_YES) {
            // The value must lie within ForseMode_pH, since it is used directly as an array index.
            btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[GlobalParam.param[79].GetVal()]);
            btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[79].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_pH.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);
                btnParStrForseMode_pH.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_pH.getTVParamVal().setText("---");
                btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    private void ForseMode_Cu_disp()
    {
        if (GlobalParam.param[91].GetState() == CodeState.STATE_YES) {
            // Unlike the plain list rows, the Cu row puts the text of param[149] and "A  " in
            // front of the mode; with param[149] giving "5" and a value of 1, the text is "5A  "
            // followed by ForseMode[1].
            btnParStrForseMode_Cu.getTVParamVal().setText(GlobalParam.param[149].GetValStr()+"A  "+GlobalParam.ForseMode[GlobalParam.param[91].GetVal()]);
            btnParStrForseMode_Cu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Cu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Cu.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[91].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_Cu.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_Cu.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cu.anim);
                btnParStrForseMode_Cu.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_Cu.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_Cu.getTVParamVal().setText("---");
                btnParStrForseMode_Cu.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_Cu.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Cu.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    private void ForseMode_Ag_disp()
    {
        if (GlobalParam.param[92].GetState() == CodeState.STATE_YES) {
            // Same layout as the Cu row, but the number in front comes from param[150].
            btnParStrForseMode_Ag.getTVParamVal().setText(GlobalParam.param[150].GetValStr()+"A  "+GlobalParam.ForseMode[GlobalParam.param[92].GetVal()]);
            btnParStrForseMode_Ag.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Ag.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Ag.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[92].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_Ag.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_Ag.getIVParamVal_wait().startAnimation(btnParStrForseMode_Ag.anim);
                btnParStrForseMode_Ag.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_Ag.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_Ag.getTVParamVal().setText("---");
                btnParStrForseMode_Ag.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_Ag.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Ag.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    private void ForseMode_FiltPump1_disp()
    {
        if (GlobalParam.param[85].GetState() == CodeState.STATE_YES) {
            // Pump values are indices into ForseModeDouble, already reduced by one when the reply
            // was parsed.
            btnParStrForseMode_FiltPump1.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[85].GetVal()]);
            btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[85].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_FiltPump1.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_FiltPump1.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump1.anim);
                btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_FiltPump1.getTVParamVal().setText("---");
                btnParStrForseMode_FiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_FiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_FiltPump1.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    private void ForseMode_FiltPump2_disp()
    {
        if (GlobalParam.param[86].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_FiltPump2.getTVParamVal().setText(GlobalParam.ForseModeDouble[GlobalParam.param[86].GetVal()]);
            btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[86].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_FiltPump2.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_FiltPump2.getIVParamVal_wait().startAnimation(btnParStrForseMode_FiltPump2.anim);
                btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_FiltPump2.getTVParamVal().setText("---");
                btnParStrForseMode_FiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_FiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_FiltPump2.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    private void ForseMode_Heater_disp()
    {
        if (GlobalParam.param[87].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_Heater.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[87].GetVal()]);
            btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[87].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_Heater.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_Heater.getIVParamVal_wait().startAnimation(btnParStrForseMode_Heater.anim);
                btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_Heater.getTVParamVal().setText("---");
                btnParStrForseMode_Heater.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_Heater.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Heater.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    private void ForseMode_Doliv_disp()
    {
        if (GlobalParam.param[88].GetState() == CodeState.STATE_YES) {
            btnParStrForseMode_Doliv.getTVParamVal().setText(GlobalParam.ForseMode[GlobalParam.param[88].GetVal()]);
            btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[88].GetState() == CodeState.STATE_RCV) {
                btnParStrForseMode_Doliv.anim.setRepeatCount(Animation.INFINITE);
                btnParStrForseMode_Doliv.getIVParamVal_wait().startAnimation(btnParStrForseMode_Doliv.anim);
                btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.GONE);
                btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrForseMode_Doliv.getTVParamVal().setText("---");
                btnParStrForseMode_Doliv.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrForseMode_Doliv.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Doliv.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Redraws every row that has been created; each call is guarded so a row that does not exist
     * yet is skipped.
     */
    private void RefreshStateParam()
    {
        if(btnParStrForseMode_pH != null)
            ForseMode_pH_disp();

        if(btnParStrForseMode_Cu != null)
            ForseMode_Cu_disp();

        if(btnParStrForseMode_Ag != null)
            ForseMode_Ag_disp();

        if(btnParStrForseMode_FiltPump1 != null)
            ForseMode_FiltPump1_disp();

        if(btnParStrForseMode_FiltPump2 != null)
            ForseMode_FiltPump2_disp();

        if(btnParStrForseMode_Heater != null)
            ForseMode_Heater_disp();

        if(btnParStrForseMode_Doliv != null)
            ForseMode_Doliv_disp();

    }

    /**
     * Byte length of a full read reply; passed as the expected length when the read request is
     * queued and tested to decide whether a reply carries parameter data.
     */
    private final static int LEN_WAIT_READ = 34;
	/**
	 * Checks a reply, confirms the link, copies data out of a full read reply and then decides
	 * whether to redraw. Replies failing the length, CRC or expected-length checks return before
	 * anything is changed.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) 
	{
		byte[] rx_mess;
        
		// Messages shorter than eight characters are dropped before conversion.
		if (mess.length() < 8)
			return;
		 //*************************************************************************
        rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
	    // CRC is computed over every byte except the last two, which hold the received checksum.
	    int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte crc1 = (byte)((crc >> 8) & 0xFF);
        byte crc2 = (byte)(crc & 0xFF);
        // Low byte is expected second to last and high byte last; for a CRC of 0x1234,
        // rx_mess[len-2] must be 0x34 and rx_mess[len-1] 0x12.
        if ((crc1 != rx_mess[mess_len - 1]) || (crc2 != rx_mess[mess_len - 2]))
	        {
	            return;
	        }
        // Reply length must equal exactly the length the caller was waiting for, so a short write
        // reply is never read as a full data reply.
        if (len_wait != rx_mess.length)
        {
            return;
        }
        //************************************************************
        //если ответ корректен, то связь с контроллером осуществлена
        if (mTCPClientService != null)
        {
            // Any reply that passes both checks counts as proof that the controller answered;
            // TimerTick reads this state to show the list.
            mTCPClientService.SetClientIsConnectedToStation();
        }
        // запрос всех параметров - положительный ответ
		if ((LEN_WAIT_READ == rx_mess.length))
		{
			byte byte10, byte11, byte12, byte13, byte14, byte15;
			byte10 = rx_mess[10];
			byte11 = rx_mess[11];
			byte12 = rx_mess[12];
			byte13 = rx_mess[13];
			byte14 = rx_mess[14];
			byte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Clock text is built from bytes 5, 4 and 3 joined with colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+ MyConvert.ConvByteToStr(rx_mess[4])+":"+ MyConvert.ConvByteToStr(rx_mess[3]));

            // Bytes 17 to 23 are single unsigned values, one per row, in the order pH, Cu, Ag,
            // pump 1, pump 2, heater, top-up.
            GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
            GlobalParam.param[91].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
            GlobalParam.param[92].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
            // Pump bytes are reduced by one to turn the controller value into a list index; a
            // received 0 becomes -1.
            GlobalParam.param[85].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20])-1);
            GlobalParam.param[86].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21])-1);
            GlobalParam.param[87].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
            GlobalParam.param[88].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));

            // Bytes 24 to 31 are read as four signed two-byte values; params 149 and 150 are those
            // shown before the Cu and Ag modes.
            GlobalParam.param[26].SetVal(MyConvert.ConvByteToSignInt(rx_mess[24], rx_mess[25]));
            GlobalParam.param[27].SetVal(MyConvert.ConvByteToSignInt(rx_mess[26], rx_mess[27]));

            GlobalParam.param[149].SetVal(MyConvert.ConvByteToSignInt(rx_mess[28], rx_mess[29]));
            GlobalParam.param[150].SetVal(MyConvert.ConvByteToSignInt(rx_mess[30], rx_mess[31]));

		}   	
        // Confirms every valid reply, both full read replies and save replies.
        mTCPClientService.setConfirm();
        // While a save is pending the next valid reply skips one redraw and clears the flag, so
        // the edited row keeps its waiting state instead of showing the old value; the following
        // reply redraws everything.
        if (!mTCPClientService.isFlDelayRefreshStatus())
    	{	
    		GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
    	}
        else
        {
        	mTCPClientService.setFlDelayRefreshStatus(false);
        }
	}
    /**
     * Queues a request for all parameters only while the service reports a connection; the reply
     * is expected to be LEN_WAIT_READ bytes.
     */
    private void SendReqAllParam()
    {
        String mess;
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);
        if (mTCPClientService != null)
            if(mTCPClientService.isConnected())
                 mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }
    /**
     * Builds a write of one value to a controller address and queues it with an expected reply of
     * eight bytes.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess;
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 0x05, 20, 5, 0x08);
            // Flag is set even when the service is not connected, so the next valid reply will
            // still skip one redraw.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }


    /**
     * Resumes the service's resend work and marks every parameter as awaiting data, so all rows
     * show the waiting animation until the first reply arrives.
     */
    public void m_onResume()
    {
        if (mTCPClientService != null)
             mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    /**
     * Pauses the service's resend work; the panel's own timer keeps running.
     */
    public void m_onPause()
    {
        if (mTCPClientService != null)
             mTCPClientService.ResendPause();
    }
	public void  m_onStop()
	{
        btnFinish();
	}
	/**
	 * After this the timer is stopped and pending tick messages are removed, so TimerTick no
	 * longer runs.
	 */
	public void m_onDestroy()
	{
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
	}
 
	 
	 
	//***************************** экранное время ************************************
	//*********************************************************************************
    class UpdateTimeTask extends TimerTask {
		    /**
		     * Runs on the timer thread and only posts an empty message; TimerTick itself runs on
		     * the handler's thread.
		     */
		    public void run() 
		    {
		       handler_tim.sendEmptyMessage(0);
		    }
		    }
	
	/**
	 * Shows the list only when the station is connected and the panel is enabled; with no service
	 * set, visibility is left unchanged.
	 */
	private void TimerTick()
	{
        if (mTCPClientService != null)
    	{
	        if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
	        else
            {
                LL_Win_List.setVisibility(View.GONE);
            }
    	} 
	}
	
//************************************************************************************	
	
	public void m_SendToParse(String data, int len_wait)
	{
		// Entry point for raw replies from the host; len_wait is the length the sender expects.
		ParsingAnswerServer(data, len_wait);
	}	
	
	 /**
	  * Sets every parameter state to no data, so the next redraw shows "---" on each row.
	  */
	 public void  m_Finish()
	 	{
         GlobalParam.SetParamStateAllNo();
	 	}
	 
	 public void m_IsConn()
		{

		}
	 
	/**
	 * Called by the host to poll the controller for a full parameter set.
	 */
	public void m_SendMainFrame()
	{
        SendReqAllParam();
	}
	
	
	 /**
	  * Takes effect on the next timer tick, within about 100 ms.
	  */
	 public void setEnable(boolean fl)
	 {
	    flIsEnabled = fl;
	 }

     public void setTCPClientService(TCPClientService tcpClientService)
	 {
	    	// Must be called before messages can be sent or the list shown.
	    	mTCPClientService = tcpClientService;
	 }
//*****************************************************************
	public void SetInterfaceCB(InterfaceWin iCB)
	  {
	     // Needed before any row requests a window change.
	     callBackInterf = iCB; 
	  }

	 /**
	  * Implemented by the host to switch to the window whose number a row passes in.
	  */
	 public interface  InterfaceWin
	  {
		  void cb_SetWin(int NumWin);
	  }

	 
}
