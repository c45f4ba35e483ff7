/*
 * Shows and edits eight min/max setpoints held in GlobalParam.param slots 56 to 63, one
 * BtnParamString row per slot, inside LL_Win_List. A read request queued by SendReqAllParam comes
 * back through m_SendToParse into ParsingAnswerServer, which checks the CRC and the length, stores
 * value, min and max for each slot, and redraws the rows through RefreshStateParam. An edit made
 * in a row arrives in BtnParamStringCallback.callingBack, which queues a write through
 * SendReqSaveParam and marks that slot as waiting until a later reply. A 100 ms Timer posts to a
 * Handler that shows the list only while the station link is up and the panel is enabled. The host
 * wires things up with setTCPClientService, SetInterfaceCB and setCB_from_Activity, and forwards
 * the m_on* lifecycle calls.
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

public class WinDominatorBandSet  extends RelativeLayout {
	/**
	 * Byte length of the full read reply, indices 0 to 66. Decoded fields end at index 64 and the
	 * CRC sits in bytes 65 and 66. The same number is passed as the expected reply length when the
	 * read is queued.
	 */
	private final static int  LEN_WAIT_READ = 	67;
//----------------------------------------------------
	private final static int k = -5;
	private final static int m = -8;
	public final String TAG="WinDominatorBandSet";
//----------------------------------------------------	
	private Context mContext;
	/**
	 * Stays null until setTCPClientService is called. Until then TimerTick leaves the list's
	 * visibility as it is, and no read request is queued.
	 */
	private TCPClientService mTCPClientService;
	/**
	 * Container taken from the inflated win_list layout. It holds the eight rows, and TimerTick
	 * switches it between VISIBLE and GONE.
	 */
	private LinearLayout LL_Win_List;
	/**
	 * Each row is built with its GlobalParam slot number as id (56 to 63). That id is what
	 * callingBack dispatches on.
	 */
	private BtnParamString btnParStrBandSet_pH_min; 
	private BtnParamString btnParStrBandSet_pH_max;
	private BtnParamString btnParStrBandSet_Cl_min;
	private BtnParamString btnParStrBandSet_Cl_max;
	private BtnParamString btnParStrBandSet_Rx_min;
	private BtnParamString btnParStrBandSet_Rx_max;
	private BtnParamString btnParStrBandSet_T_min;
	private BtnParamString btnParStrBandSet_T_max;
//----------------------------------------------------	
	BtnParamStringCallback ParamStringCB; 
	/**
	 * Set through SetInterfaceCB. callingBackGoto forwards window-change requests to it.
	 */
	InterfaceWin callBackInterf;
//----------------------------------------------------
	public boolean flIsEnabled;
	/**
	 * Created in initComponent with the no-argument constructor, so it runs on the constructing
	 * thread's Looper. The Timer thread therefore never touches views itself.
	 */
	private Handler handler_tim;
	private Timer timer;
	
	
	public  WinDominatorBandSet(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	/**
	 * Inflation comes first because findViewById only finds LL_Win_List and TV_Time after win_list
	 * is attached to this view. The rows must exist before the first RefreshStateParam call, and
	 * the list starts hidden until a tick sees a live, enabled connection.
	 */
	private void initComponent() {
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);
		flIsEnabled = false;
		// All eight rows use the same edit mode. They differ only in slot id and label.
		btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);			// помощ€ого класс + макс-мин
		btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);          // помощ€ого класс + макс-мин
		btnParStrBandSet_Cl_min = new BtnParamString(mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);           // помощ€ого класс + макс-мин
		btnParStrBandSet_Cl_max = new BtnParamString(mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);          // помощ€ого класс + макс-мин
		btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);           // помощ€ого класс + макс-мин
		btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);          // помощ€ого класс + макс-мин
		btnParStrBandSet_T_min  = new BtnParamString(mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1); 	        // помощ€ого класс + макс-мин
		btnParStrBandSet_T_max  = new BtnParamString(mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1); 	        // помощ€ого класс + макс-мин
//---------------------------------------------------------------		
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrBandSet_pH_min);
		LL_Win_List.addView(btnParStrBandSet_pH_max);
		LL_Win_List.addView(btnParStrBandSet_Cl_min);
		LL_Win_List.addView(btnParStrBandSet_Cl_max);
		LL_Win_List.addView(btnParStrBandSet_Rx_min);
		LL_Win_List.addView(btnParStrBandSet_Rx_max);
		LL_Win_List.addView(btnParStrBandSet_T_min);
		LL_Win_List.addView(btnParStrBandSet_T_max);
		// Hidden at start. The first timer tick, about 100 ms later or sooner, decides whether it
		// appears.
		LL_Win_List.setVisibility(View.GONE);
//---------------------------------------------------
		handler_tim = new Handler() {
	        	public void handleMessage(Message msg) 
	        	{
	        		TimerTick();
	        	}
	        };
	    timer=new Timer();	        
		// Ticks every 100 ms from the start until m_onDestroy cancels this timer; m_onStop stops
		// only the per-button timers.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		// First draw uses whatever states GlobalParam already holds for slots 56 to 63.
		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	}// end initComponent
	
	/**
	 * Hands ParamStringCB to BtnParamString through a class-level call rather than through the row
	 * instances. Edits reach callingBack through it only after this has run.
	 */
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit( ParamStringCB);
	}
	
	/**
	 * Cancels the timers owned by each row. The panel's own 100 ms timer keeps running until
	 * m_onDestroy.
	 */
	private void btnFinish()
	{
		btnParStrBandSet_pH_min.TimerCancel();
		btnParStrBandSet_pH_max.TimerCancel();
		btnParStrBandSet_Cl_min.TimerCancel();
		btnParStrBandSet_Cl_max.TimerCancel();
		btnParStrBandSet_Rx_min.TimerCancel();
		btnParStrBandSet_Rx_max.TimerCancel();
		btnParStrBandSet_T_min.TimerCancel();
		btnParStrBandSet_T_max.TimerCancel();
	}
	//--------------------------------------------------------------------------------------------------------------	
	private void BandSet_pH_min_disp()
	{
		// Three-way display by slot state. STATE_YES shows the value text. STATE_RCV hides the
		// text and shows the spinning wait image. Any other state shows a placeholder. The other
		// seven *_disp methods repeat this pattern with their own slot and placeholder.
		if(GlobalParam.param[56].GetState() == CodeState.STATE_YES)				//	//имеет значение	= 2
		{
			btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());
			btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
			// Removes the wait animation, so the spinner does not stay attached once a value or
			// placeholder is shown.
			btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[56].GetState() == CodeState.STATE_RCV)		//	//в ожидании ответа		= 1
		{
			// Repeat count is set to INFINITE on every redraw in this state. The spinner keeps
			// turning until another branch clears it.
			btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);
			btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else			//не определЄн
		{
			btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");
			btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
		}
	} // end BandSet_pH_min_disp()	
	
	private void BandSet_pH_max_disp()
	{
		// Same scheme as the pH minimum row, applied to slot 57.
		if(GlobalParam.param[57].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_pH_max.getTVParamVal().setText(GlobalParam.param[57].GetValStr());
			btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[57].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_pH_max.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_max.anim);
			btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrBandSet_pH_max.getTVParamVal().setText("-.-");
			btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
		}
	}// end BandSet_pH_max_disp()
	
	private void BandSet_Cl_min_disp()
	{
		if(GlobalParam.param[58].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_Cl_min.getTVParamVal().setText(GlobalParam.param[58].GetValStr());
			btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[58].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_Cl_min.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_Cl_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_min.anim);
			btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			// The chlorine and temperature placeholders show two digits after the dot. The pH
			// placeholders show one.
			btnParStrBandSet_Cl_min.getTVParamVal().setText("-.--");
			btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void BandSet_Cl_max_disp()
	{
		if(GlobalParam.param[59].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_Cl_max.getTVParamVal().setText(GlobalParam.param[59].GetValStr());
			btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[59].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_Cl_max.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_Cl_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_max.anim);
			btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrBandSet_Cl_max.getTVParamVal().setText("-.--");
			btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void BandSet_Rx_min_disp()
	{
		if(GlobalParam.param[60].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_Rx_min.getTVParamVal().setText(GlobalParam.param[60].GetValStr());
			btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[60].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_Rx_min.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_min.anim);
			btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			// The Rx placeholders have no decimal point.
			btnParStrBandSet_Rx_min.getTVParamVal().setText("---");
			btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void BandSet_Rx_max_disp()
	{
		if(GlobalParam.param[61].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_Rx_max.getTVParamVal().setText(GlobalParam.param[61].GetValStr());
			btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[61].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_Rx_max.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_max.anim);
			btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrBandSet_Rx_max.getTVParamVal().setText("---");
			btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void BandSet_T_min_disp()
	{
		// Same scheme for slot 62, with the two-decimal placeholder.
		if(GlobalParam.param[62].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_T_min.getTVParamVal().setText(GlobalParam.param[62].GetValStr());
			btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[62].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_T_min.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_min.anim);
			btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrBandSet_T_min.getTVParamVal().setText("-.--");
			btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
		}
	}
	
	private void BandSet_T_max_disp()
	{
		if(GlobalParam.param[63].GetState() == CodeState.STATE_YES)				
		{
			btnParStrBandSet_T_max.getTVParamVal().setText(GlobalParam.param[63].GetValStr());
			btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
		}
		else if(GlobalParam.param[63].GetState() == CodeState.STATE_RCV)	
		{
			btnParStrBandSet_T_max.anim.setRepeatCount(Animation.INFINITE);
			btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_max.anim);
			btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.GONE);
			btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
		}
		else
		{
			btnParStrBandSet_T_max.getTVParamVal().setText("-.--");
			btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Redraws all eight rows from GlobalParam. Each row is skipped if its field is still null, so
	 * a call made before the rows exist does nothing for them.
	 */
	private void RefreshStateParam()
	{
		if(btnParStrBandSet_pH_min != null) BandSet_pH_min_disp();
		if(btnParStrBandSet_pH_max != null) BandSet_pH_max_disp();
		if(btnParStrBandSet_Cl_min != null) BandSet_Cl_min_disp();
		if(btnParStrBandSet_Cl_max != null) BandSet_Cl_max_disp();
		if(btnParStrBandSet_Rx_min != null) BandSet_Rx_min_disp();
		if(btnParStrBandSet_Rx_max != null) BandSet_Rx_max_disp();
		if(btnParStrBandSet_T_min  != null) BandSet_T_min_disp();
		if(btnParStrBandSet_T_max  != null) BandSet_T_max_disp();
	}
	
	//--------------------------------------------------------------------------------------------------------------
	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Strings shorter than 8 characters are dropped before any conversion. 8 is also the reply
		// length a write request waits for.
		if(mess.length() < 8) return;
		
		// From here on, rx_mess.length is compared with the expected lengths, not the string
		// length.
		byte rx_mess[] =MyConvert.AsciiToByte(mess);		
		int mess_len = rx_mess.length;
	    // CRC-16 covers every byte except the last two. For a 67-byte reply that is bytes 0 to 64,
	    // with the CRC low byte at 65 and the high byte at 66.
	    int crc = MyCRC.Crc16( rx_mess, mess_len-2);	    
		// The frame must also be exactly len_wait bytes long. A 67-byte read reply passed with
		// len_wait 8 is discarded, and so is the reverse.
		if( (byte)((crc>>8)&0xFF) == rx_mess[mess_len-1] && (byte)(crc&0xFF) == rx_mess[mess_len-2]
				&& len_wait == rx_mess.length )
		{  	//и совпадает  -идЄт обработка  
	        // Any frame that passes the check marks the link as connected. TimerTick reads that
	        // flag to show the list.
	        if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();
	        
	        // Only the 67-byte read reply carries setpoints. An 8-byte write reply skips straight
	        // to the confirm step.
	        if(LEN_WAIT_READ == rx_mess.length)
	        {
	            byte p_h =(byte)(rx_mess[10]&0xFF);
	            byte p_l =(byte)(rx_mess[11]&0xFF);
	            byte ilist_add_h =(byte)(rx_mess[12]&0xFF);
	            byte ilist_add_l =(byte)(rx_mess[13]&0xFF);
	            byte ilist_num_h =(byte)(rx_mess[14]&0xFF);
	            byte ilist_num_l =(byte)(rx_mess[15]&0xFF);
	            
	            // The time label is built from bytes 5, 4 and 3, in that order, joined by colons.
	            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
	            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])  + ":"   +
	            				MyConvert.ConvByteToStr(rx_mess[4])  + ":"   +    
	            				MyConvert.ConvByteToStr(rx_mess[3]));
	            
	            // Each slot takes six bytes: value, min and max as byte pairs, starting at 17 +
	            // 6*(slot-56). Slot 63 starts at 17 + 42 = 59 and ends at 64, just before the CRC.
	            GlobalParam.param[56].SetVal(		MyConvert.ConvByteToInt(rx_mess[17],rx_mess[18])); //17-18 val
	            GlobalParam.param[56].SetValMin(	MyConvert.ConvByteToInt(rx_mess[19],rx_mess[20])); //19-20 min
	            GlobalParam.param[56].SetValMax(	MyConvert.ConvByteToInt(rx_mess[21],rx_mess[22])); //21-22 max
	            
	            GlobalParam.param[57].SetVal(		MyConvert.ConvByteToInt(rx_mess[23],rx_mess[24]));	
	            GlobalParam.param[57].SetValMin(	MyConvert.ConvByteToInt(rx_mess[25],rx_mess[26]));	
	            GlobalParam.param[57].SetValMax(	MyConvert.ConvByteToInt(rx_mess[27],rx_mess[28]));

	            GlobalParam.param[58].SetVal(		MyConvert.ConvByteToInt(rx_mess[29],rx_mess[30]));
	            GlobalParam.param[58].SetValMin(	MyConvert.ConvByteToInt(rx_mess[31],rx_mess[32])); 
	            GlobalParam.param[58].SetValMax(	MyConvert.ConvByteToInt(rx_mess[33],rx_mess[34])); 
	            
	            GlobalParam.param[59].SetVal(		MyConvert.ConvByteToInt(rx_mess[35],rx_mess[36]));	//35-36 val
	            GlobalParam.param[59].SetValMin(	MyConvert.ConvByteToInt(rx_mess[37],rx_mess[38])); //37-38 min
	            GlobalParam.param[59].SetValMax(	MyConvert.ConvByteToInt(rx_mess[39],rx_mess[40])); //39-40 max
	            
	            GlobalParam.param[60].SetVal(		MyConvert.ConvByteToInt(rx_mess[41],rx_mess[42]));	//41-42 val
	            GlobalParam.param[60].SetValMin(	MyConvert.ConvByteToInt(rx_mess[43],rx_mess[44])); //43-44 min
	            GlobalParam.param[60].SetValMax(	MyConvert.ConvByteToInt(rx_mess[45],rx_mess[46])); //45-46 max
	            
	            GlobalParam.param[61].SetVal(		MyConvert.ConvByteToInt(rx_mess[47],rx_mess[48]));	//47-48 val
	            GlobalParam.param[61].SetValMin(	MyConvert.ConvByteToInt(rx_mess[49],rx_mess[50])); //49-50 min
	            GlobalParam.param[61].SetValMax(	MyConvert.ConvByteToInt(rx_mess[51],rx_mess[52])); //51-52 max
	            
	            GlobalParam.param[62].SetVal(		MyConvert.ConvByteToInt(rx_mess[53],rx_mess[54]));	//53-54 val
	            GlobalParam.param[62].SetValMin(	MyConvert.ConvByteToInt(rx_mess[55],rx_mess[56])); //55-56 min
	            GlobalParam.param[62].SetValMax(	MyConvert.ConvByteToInt(rx_mess[57],rx_mess[58])); //57-58 max
	            
	            GlobalParam.param[63].SetVal(		MyConvert.ConvByteToInt(rx_mess[59],rx_mess[60]));	//59-60 val
	            GlobalParam.param[63].SetValMin(	MyConvert.ConvByteToInt(rx_mess[61],rx_mess[62])); //61-62 min
	            GlobalParam.param[63].SetValMax(	MyConvert.ConvByteToInt(rx_mess[63],rx_mess[64])); //63-64 max
	        }
	        // Confirms every valid frame, whether it was a read or a write reply.
	        mTCPClientService.setConfirm();
            // After a write, SendReqSaveParam sets this flag. The next valid reply of either kind
            // only clears it and leaves the slots in STATE_RCV. Example: an edit sets the flag,
            // the 8-byte write reply clears it, and the following 67-byte read reply then marks
            // the states YES and shows the new values.
            if(mTCPClientService.isFlDelayRefreshStatus() == false)
            {
            	// The states have to be set before the redraw. Otherwise RefreshStateParam would
            	// keep showing spinners or placeholders.
            	GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
            }
            else
            	mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}// end ParsingAnswerServer(String mess, int len_wait)
	//--------------------------------------------------------------------------------------------------------------	
	private void SendReqAllParam()
	{
		// Reads all parameters. The queued call waits for a LEN_WAIT_READ-byte reply, the length
		// ParsingAnswerServer decodes.
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);
	    // Without a connected service the request is dropped. Nothing here retries it.
	    if (mTCPClientService != null && mTCPClientService.isConnected())
	    	mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}// end SendReqAllParam()
	//--------------------------------------------------------------------------------------------------------------
	private void SendReqSaveParam(int addr_elem, int data)
	{
		// addr_elem and data come from callingBack.
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0,  addr_elem, data);
		
	    if (mTCPClientService != null )
	    {
	    	if(mTCPClientService.isConnected())
	    		mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
	    	
	    	// The flag is set even when nothing was queued. The next valid reply after
	    	// reconnecting then only clears it and does not mark the states YES.
	    	mTCPClientService.setFlDelayRefreshStatus(true);
	    }
	}// end SendReqSaveParam()
	//--------------------------------------------------------------------------------------------------------------
	public void m_onResume() 
    {
		// All states are set to RCV after resuming, so every row spins until the first valid reply
		// marks them YES.
		if (mTCPClientService != null) mTCPClientService.ResendResume();
		
	    GlobalParam.SetParamStateAllRCV();
	    RefreshStateParam();
	}

	public void m_onPause()
	{
		// Only forwards the pause to the service. The panel timer keeps ticking.
		if (mTCPClientService != null) mTCPClientService.ResendPause();
	}
	 
	/**
	 * Stops only the per-row timers, through btnFinish.
	 */
	public void m_onStop()
	{
		btnFinish();
	}
	
	/**
	 * Stops future ticks. removeMessages drops ticks already posted with code 0, so TimerTick does
	 * not run after this.
	 */
	public void m_onDestroy()
	{
		timer.cancel();
		handler_tim.removeMessages(0);
	}
	
	/**
	 * Runs on handler_tim's thread. The list is shown only when both the station link flag and
	 * flIsEnabled are true, and hidden otherwise.
	 */
	private void TimerTick()
	{
		if(mTCPClientService == null) return;
		
		if (mTCPClientService.GetClientIsConnectedToStation() == true && flIsEnabled == true)
		{
			LL_Win_List.setVisibility(View.VISIBLE);				
		}
		else
		{
			LL_Win_List.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the Timer's own thread. It only posts an empty message, so all view work happens in
	 * TimerTick.
	 */
	class UpdateTimeTask extends TimerTask 
	{
        /**
         * Each run posts one message with code 0, the code that m_onDestroy removes.
         */
        public void run() 
        {
        	handler_tim.sendEmptyMessage(0);
        }
	}
	
	 //--------------------------------------------------------------------------------------------------------------	
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
    	@Override
    	public void callingBackString(int id, String str_val) 	{}
    	@Override
    	public void callingBackCommand(int id, int command) {}

    	/**
    	 * id is the slot number a row was built with. The write address is 3000 + 10*(id-56), for
    	 * example 56 gives 3000 and 63 gives 3070. The value is queued, the slot is set to RCV and
    	 * the row is redrawn. Ids outside 56 to 63 do nothing.
    	 */
    	@Override
    	public void callingBack(int id, int val) 
    	{    		
    		if(id == 56) 
        	{
        		SendReqSaveParam(3000, val );
        		// The RCV state keeps the spinner on this row until a later reply sets the states
        		// to YES.
        		GlobalParam.param[56].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_pH_min_disp(); 
        	} 
        	else if(id == 57) 
        	{
        		SendReqSaveParam(3010, val );
        		GlobalParam.param[57].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_pH_max_disp(); 
        	}
        	else if(id == 58) 
        	{
        		SendReqSaveParam(3020, val );
        		GlobalParam.param[58].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_Cl_min_disp(); 
        	}
        	else if(id == 59) 
        	{
        		SendReqSaveParam(3030, val );
        		GlobalParam.param[59].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_Cl_max_disp(); 
        	}
        	else if(id == 60) 
        	{
        		SendReqSaveParam(3040, val );
        		GlobalParam.param[60].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_Rx_min_disp(); 
        	}
        	else if(id == 61) 
        	{
        		SendReqSaveParam(3050, val );
        		GlobalParam.param[61].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_Rx_max_disp(); 
        	}
        	else if(id == 62) 
        	{
        		SendReqSaveParam(3060, val );
        		GlobalParam.param[62].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_T_min_disp(); 
        	}
        	else if(id == 63) 
        	{
        		SendReqSaveParam(3070, val );
        		GlobalParam.param[63].SetState(CodeState.STATE_RCV);	// в режим ожидани€
        		RefreshStateParam();
        		BandSet_T_max_disp(); 
        	}
    	}
    	
    	/**
    	 * callBackInterf must already be set through SetInterfaceCB when a row requests a window
    	 * change.
    	 */
    	@Override
    	public void callingBackGoto(int id_win){
    		callBackInterf.cb_SetWin(id_win);
    	}
    }//	end BtnParamStringCallback
	//---------------------------------------------------------------------------
	public interface InterfaceWin
    {
        /**
         * Implemented by the host to switch to the window with the given id.
         */
        public void cb_SetWin(int id_win);
    }	
	
	//--------------- interface ------------------------------------
    public void m_SendToParse(String data, int len_wait)	{		ParsingAnswerServer(data, len_wait);	}

	/**
	 * Sets every state to no value, so later redraws show the placeholders.
	 */
	public void m_Finish()															{GlobalParam.SetParamStateAllNo();}
	public void m_IsConn()															{}
	/**
	 * Queues the full read whose reply ParsingAnswerServer decodes.
	 */
	public void m_SendMainFrame()													{SendReqAllParam();}
	/**
	 * TimerTick applies the change on its next tick, at most about 100 ms later.
	 */
	public void setEnable(boolean fl)												{flIsEnabled = fl;}
	/**
	 * A null argument makes TimerTick leave the list's visibility unchanged and stops requests
	 * from being queued.
	 */
	public void setTCPClientService(TCPClientService tTCPClientService)				{mTCPClientService = tTCPClientService;}
	public void SetInterfaceCB(InterfaceWin  iCB)									{callBackInterf = iCB;}
}
