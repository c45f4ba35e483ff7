/*
 * Shows a settings panel with two on/off parameters (global slots 174 and 175) plus two rows
 * without an editable value, and keeps them in step with a controller over TCPClientService. The
 * hosting activity supplies the service and callbacks, asks for a read via m_SendMainFrame and
 * hands replies to m_SendToParse, which checks the CRC, copies the values into GlobalParam and
 * redraws the rows. Edits made on a row come in through BtnParamStringCallback, are sent as writes
 * and show a spinner until a reply is confirmed. A 100 ms timer shows the list only while the
 * station link is up and setEnable(true) has been called.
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

public class WinSPBLSetPerifery extends RelativeLayout {
	
	public final String TAG = "WinSPBLSetPerifery"; 
	
	private Context mContext;
		
	private Handler handler_tim;
	private Timer timer; 
	
	private LinearLayout LL_Win_List;
		
	private BtnParamString btnParStrSetPefiferyIn;
	private BtnParamString btnParStrSetPefiferyOut;
	private BtnParamString btnParStrAutokranEn1;  
	private BtnParamString btnParStrAutokranEn2;
	
	/**
	 * Set through setEnable; TimerTick shows the list only while this is true and the service
	 * reports a connected station.
	 */
	public  				  boolean flIsEnabled;
	private TCPClientService  mTCPClientService;
	
	private static final int k = -5;
	/**
	 * Offset added to reply byte positions: m+N addresses byte N-8, so m+24 is byte 16 and m+29 is
	 * byte 21.
	 */
	private static final int m = -8;  	
	
	/**
	 * Length in bytes of the reply to the read request; SendReqAllParam passes it as the awaited
	 * length, and ParsingAnswerServer decodes fields only for replies of exactly this length.
	 */
	private static final int LEN_WAIT_READ = 25;
	
	public WinSPBLSetPerifery(Context context) { 
		super(context);
		mContext   = context; 
		initComponent();
	}
	
	private void initComponent() {  
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		// Each row is bound to a GlobalParam slot by its id; 174 and 175 take GlobalParam.OnOffStr
		// as their choices and are the only ids callingBack acts on.
		btnParStrSetPefiferyIn  = new BtnParamString(mContext, 30, "НАЗНАЧЕНИЕ ВХОДОВ"  , BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrSetPefiferyOut = new BtnParamString(mContext, 31, "НАЗНАЧЕНИЕ ВЫХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrAutokranEn1 	= new BtnParamString(mContext, 174, "Автокран 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		btnParStrAutokranEn2    = new BtnParamString(mContext, 175, "Автокран 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		
		LL_Win_List.addView(btnParStrSetPefiferyIn);
		LL_Win_List.addView(btnParStrSetPefiferyOut);		
		LL_Win_List.addView(btnParStrAutokranEn1);
		LL_Win_List.addView(btnParStrAutokranEn2);
		
		// Kept hidden until TimerTick sees a connected station and an enabled window.
		LL_Win_List.setVisibility(View.GONE);
						
		// A Handler built without a Looper binds to the constructing thread, so the view changes
		// in TimerTick run there (the UI thread when built from an activity) instead of on the
		// Timer thread.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
			
		timer = new Timer();
		// First tick at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100); 	
		
		// Draws the initial state of the two on/off rows from whatever GlobalParam already holds.
		RefreshStateParam(); 
				
		// Takes effect only once setCB_from_Activity hands it to BtnParamString.
		ParamStringCB = new BtnParamStringCallback();  
		
	} 	
	
	/**
	 * Registers this window's callback through the static BtnParamString.BtnParamStringCBInit, so
	 * presses on the rows reach callingBack and callingBackGoto below.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Stops each row's own timer; reached from m_onStop.
	 */
	private void btnFinish() {
		btnParStrSetPefiferyIn.TimerCancel();
		btnParStrSetPefiferyOut.TimerCancel();	
		btnParStrAutokranEn1.TimerCancel();  
		btnParStrAutokranEn2.TimerCancel();
	}
	
	/**
	 * Draws row 174 from its GlobalParam state: STATE_YES shows the OnOffStr label for the value,
	 * prefixed with "(OK)" while the last reply set the autokran-1 bit; STATE_RCV hides the text
	 * and spins the wait icon endlessly; any other state shows "---". For example, state YES,
	 * value 1 and the bit set give "(OK)" + OnOffStr[1].
	 */
	private void AutokranEn1_disp() {
		if(GlobalParam.param[174].GetState() == CodeState.STATE_YES) {  
			if(fl_is_connected_autokran1 == true) {
				btnParStrAutokranEn1.getTVParamVal().setText("(OK)" + GlobalParam.OnOffStr[GlobalParam.param[174].GetVal()]);
			} else {
				btnParStrAutokranEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[174].GetVal()]);
			}
			btnParStrAutokranEn1.getTVParamVal().setVisibility(View.VISIBLE);  
			btnParStrAutokranEn1.getIVParamVal_wait().setVisibility(View.GONE);
			
			// The RCV branch starts this animation with an infinite repeat count, so it has to be
			// cleared whenever a value is shown.
			btnParStrAutokranEn1.getIVParamVal_wait().clearAnimation();
		} else 
		if(GlobalParam.param[174].GetState() == CodeState.STATE_RCV) {
			btnParStrAutokranEn1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAutokranEn1.getIVParamVal_wait().startAnimation(btnParStrAutokranEn1.anim); 
			btnParStrAutokranEn1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAutokranEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAutokranEn1.getTVParamVal().setText("---");  
			btnParStrAutokranEn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAutokranEn1.getIVParamVal_wait().clearAnimation();
		} 	
	}
	
	/**
	 * Same drawing as AutokranEn1_disp, for row and slot 175 and fl_is_connected_autokran2.
	 */
	private void AutokranEn2_disp() {
		if(GlobalParam.param[175].GetState() == CodeState.STATE_YES) {  
			if(fl_is_connected_autokran2 == true) {
				btnParStrAutokranEn2.getTVParamVal().setText("(OK)"+GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()]);
			} else {
				btnParStrAutokranEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[175].GetVal()]);
			}
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.VISIBLE);  
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.GONE);
			
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		} else 
		if(GlobalParam.param[175].GetState() == CodeState.STATE_RCV) {
			btnParStrAutokranEn2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrAutokranEn2.getIVParamVal_wait().startAnimation(btnParStrAutokranEn2.anim); 
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAutokranEn2.getTVParamVal().setText("---");  
			btnParStrAutokranEn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAutokranEn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAutokranEn2.getIVParamVal_wait().clearAnimation();
		} 	
	}

	/**
	 * Redraws only the two on/off rows; the rows for ids 30 and 31 carry no value.
	 */
	private void RefreshStateParam() { 
		if(btnParStrAutokranEn1 != null) { AutokranEn1_disp(); }  
		if(btnParStrAutokranEn2 != null) { AutokranEn2_disp(); }  
	}
	
	/**
	 * Set from bits 0 and 1 of reply byte 16; their only effect is the "(OK)" prefix in the row
	 * text.
	 */
	private boolean fl_is_connected_autokran1 = false;
	private boolean fl_is_connected_autokran2 = false;

	/**
	 * A reply is accepted only if the CRC16 over all but its last two bytes matches those bytes
	 * and its decoded length equals len_wait; anything else is dropped without a trace.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {  	
		
		// Input shorter than 8 characters is ignored before decoding.
		if(mess.length() < (3*2+2)) return;  
		
		byte rx_mess[] = MyConvert.AsciiToByte(mess); 
		
		int mess_len = rx_mess.length;  
		
    	int crc_calc = MyCRC.Crc16(rx_mess, mess_len-2); 
    	
    	// The computed CRC is split into high and low bytes to compare with the received trailer,
    	// where the low byte sits at mess_len-2 and the high byte at mess_len-1.
    	byte hb_calc = (byte) (((byte)(crc_calc >> 8)) & 0xFF); 
    	byte lb_calc = (byte) (((byte)crc_calc       ) & 0xFF); 
    	byte hb_rx = rx_mess[mess_len-1];  
    	byte lb_rx = rx_mess[mess_len-2];  
    	
    	if((lb_calc == lb_rx) && (hb_calc == hb_rx)) { 
    		
    		// A valid frame of another length, such as a write acknowledgement while a read is
    		// awaited, is ignored entirely: the link is not marked up and nothing is confirmed.
    		if(len_wait != rx_mess.length) return; 

    		if(mTCPClientService!= null) mTCPClientService.SetClientIsConnectedToStation(); 
    		
    		// Only the 25-byte read reply carries field data; an 8-byte write acknowledgement goes
    		// straight to the confirmation below.
    		if(LEN_WAIT_READ == rx_mess.length) {  
    							
    	    	byte rxByte10 = rx_mess[m+18];     
    	    	byte rxByte11 = rx_mess[m+19];  
    	    	byte rxByte12 = rx_mess[m+20]; 
    	    	byte rxByte13 = rx_mess[m+21]; 
    	    	byte rxByte14 = rx_mess[m+22];
    	    	byte rxByte15 = rx_mess[m+23];
    	    	
    	    	// Byte 16: bit 0 flags autokran 1 as connected, bit 1 autokran 2.
    	    	byte en2_en1_autokran_rx  = rx_mess[m+24]; 
    	    	
    	    	byte rxByte17 = rx_mess[m+25]; 
    	    	byte rxByte18 = rx_mess[m+26];
    	    	byte rxByte19 = rx_mess[m+27];
    	    	// Bytes 21 and 22 hold the on/off values stored into slots 174 and 175.
    	    	byte en1_rx  = rx_mess[m+29]; 
    	    	byte en2_rx  = rx_mess[m+30];  
    		
    	    	TextView TV_Time = (TextView) findViewById(R.id.TV_Time); 
    	    	// Clock text is built from reply bytes 5, 4 and 3, in that order.
    	    	TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[m+13]) + ":" + MyConvert.ConvByteToStr(rx_mess[m+12])  + ":" + MyConvert.ConvByteToStr(rx_mess[m+11])); 

    	    	GlobalParam.param[174].SetVal(MyConvert.ConvByteToInt((byte)0, en1_rx));
    	    	GlobalParam.param[175].SetVal(MyConvert.ConvByteToInt((byte)0, en2_rx));
    	    	
    	    	if((en2_en1_autokran_rx & 1)   != 0) {
    	    		fl_is_connected_autokran1 = true;
    	    	} else {
    	    		fl_is_connected_autokran1 = false;
    	    	}
    	    		
    	    	if((en2_en1_autokran_rx & 2)   != 0) {
    	    		fl_is_connected_autokran2 = true;
    	    	} else {
    	    		fl_is_connected_autokran2 = false;
    	    	}
    	    	
    	    }   
    		
    		mTCPClientService.setConfirm();
    		
    		// SendReqSaveParam sets the delay flag after a write, so the first confirmed reply
    		// only clears it and leaves the rows in STATE_RCV; the next one marks all parameters
    		// STATE_YES and redraws.
    		if(mTCPClientService.isFlDelayRefreshStatus() == false) {
    			GlobalParam.SetParamStateAllYes();   
    			RefreshStateParam();
    		} else {
    			mTCPClientService.setFlDelayRefreshStatus(false); 
    		}
    	}
    	
	}
	
	/**
	 * Builds read request 29 for the current device and queues it only while connected, awaiting a
	 * LEN_WAIT_READ-byte reply; otherwise nothing is sent.
	 */
	private void SendReqAllParam() { // запрос всех параметров
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 29);
		if((mTCPClientService!= null) && (mTCPClientService.isConnected() == true)) { mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ); }  	
    }
	
	/**
	 * Queues a write of data to controller address addr_elem, awaiting an 8-byte acknowledgement.
	 * The delay flag is set even when not connected, so the next confirmed reply skips the
	 * refresh.
	 */
	private void SendReqSaveParam(int addr_elem, int data) {  // отправить данные контролеру
    	String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data); 
    	if(mTCPClientService!= null) {
    		if(mTCPClientService.isConnected() == true) { mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8); }  
    		mTCPClientService.setFlDelayRefreshStatus(true);
    	}
    }
	
	/**
	 * Marks every parameter STATE_RCV, so rows show the wait spinner until a confirmed reply sets
	 * STATE_YES.
	 */
	public void m_onResume() {
		if(mTCPClientService!= null) mTCPClientService.ResendResume();   
		GlobalParam.SetParamStateAllRCV(); 
		RefreshStateParam();
	}

	public void m_onPause() {
		if(mTCPClientService!= null) mTCPClientService.ResendPause();  
	} 

	public void m_onStop() { 
		btnFinish();
	}	
	
	/**
	 * Cancels the tick timer and drops messages already posted, so TimerTick cannot run after
	 * destruction.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	} 
	
	/**
	 * With no service set, visibility is left as it was, which is GONE after construction.
	 */
	private void TimerTick() {   
		
		if(mTCPClientService!= null) {
			if(mTCPClientService.GetClientIsConnectedToStation() == true   &&   flIsEnabled == true) {
				LL_Win_List.setVisibility(View.VISIBLE);
			} else {
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}
	
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	} 
	
	/**
	 * Marks every parameter STATE_NO, so the next redraw shows "---".
	 */
	public void m_Finish()  { 
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn()  {  }
	
	public void m_SendMainFrame()  {
		SendReqAllParam();
	}
	
	public void setEnable(boolean fl) {  
		flIsEnabled = fl;
	}
	
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	} 
	
	
	/**
	 * Runs on the Timer thread and only posts an empty message, leaving all view work to
	 * handler_tim.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
		    handler_tim.sendEmptyMessage(0);
		}
	}; 
	
	
	// ===========================================================
    // Implement interface 
    // ===========================================================
    
	BtnParamStringCallback ParamStringCB;  
    
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

    	public BtnParamStringCallback() {  
    	}

		@Override
		public void callingBack(int id, int val) { 
			// Slot 174 is written to controller address 350 and slot 175 to 351; the state goes to
			// STATE_RCV so the row spins until a confirmed reply arrives. Other ids are ignored
			// here.
			if(id == 174) { 
				SendReqSaveParam(350, val);
				GlobalParam.param[174].SetState(CodeState.STATE_RCV); 
				RefreshStateParam();   
				AutokranEn1_disp();
			} else 
			if(id == 175) { 
				SendReqSaveParam(351, val);
				GlobalParam.param[175].SetState(CodeState.STATE_RCV); 
				RefreshStateParam();  
				AutokranEn2_disp();
			} 
		}

		@Override
		public void callingBackString(int id, String val) {
			
		}

		@Override
		public void callingBackCommand(int id, int val) {
			
		}

		@Override
		public void callingBackGoto(int id) {  
			// Forwards the pressed row's id to the activity; SetInterfaceCB must have been called
			// first, since callBackInterf is used without a check.
			callBackInterf.cb_SetWin(id);   
		}
		
    } 
    
    //------------------------------------------------------------
    // для возврата адреса бутоны где сделано нажатие
    // устанавливать из активити  
    public interface InterfaceWin {
        void cb_SetWin(int val);       			 
    }
    
    InterfaceWin callBackInterf; 
    
    public void SetInterfaceCB(InterfaceWin iCB) {
    	// Set by the activity to receive the ids passed on by callingBackGoto.
    	callBackInterf = iCB;  
    }
    
}
