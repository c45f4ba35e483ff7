/*
 * A calibration window view for pH low and high points, pH and temperature corrections and two
 * filter pumps, with every value held in the shared GlobalParam.param array. The host drives it:
 * m_SendMainFrame queues a read request through the TCPClientService, and replies return through
 * m_SendToParse. The parser checks the CRC, copies fields into GlobalParam and the calibration
 * flags, then repaints through RefreshStateParam. User edits reach BtnParamStringCallback, which
 * queues a write and marks the parameter as receiving so its row shows a wait animation until a
 * later reply sets states back to yes. A 100 ms Timer, routed onto the Handler's thread, shows the
 * list only while connected and enabled.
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

public class WinSP5Calibr extends RelativeLayout {
	
	public final String TAG = "WinSP5Calibr";
	
	private static final int DEV_STATION = -5;
	private static final int MEM_CODE1 = -8;
	
	/**
	 * Expected byte length of the full read reply. SendReqAllParam passes it as the wait length,
	 * and ParsingAnswerServer decodes fields only at exactly this length: data reaches index 46,
	 * and the CRC sits at 47 and 48.
	 */
	private static final int LEN_WAIT_READ = 49;
	
	
	private BtnParamString btnParStrCalibrpHLow;
	private BtnParamString btnParStrCalibrpHHi;
	private BtnParamString btnParStrpHCorect;
	private BtnParamString btnParStrTCorect;
	private BtnParamString btnParStrCalibrFiltPump1;
	private BtnParamString btnParStrCalibrFiltPump2;
	
	private LinearLayout LL_Win_List;
	
	/**
	 * Set through setEnable; TimerTick shows the list only when this is true and the service
	 * reports a station connection.
	 */
	public boolean flIsEnabled;
	
	private Handler handler_tim;
	private Timer timer;
	
	
	
	
	/**
	 * Copied from the state bits of the last full read reply; a set flag adds the "OK  " prefix in
	 * the matching display method.
	 */
	private boolean fl_calibr_pH_Low_is_ok = false;
	private boolean fl_calibr_pH_Hi_is_ok = false;
	private boolean fl_calibr_filt_pump1_is_ok = false;
	private boolean fl_calibr_filt_pump2_is_ok = false;
	private int pH_sensor = 0;
	private int Cl_sensor = 0;
	private int Rx_sensor = 0;
	
	
	private Context mContext;
	private TCPClientService mTCPClientService;
	
	public interface InterfaceWin{
        void cb_SetWin(int id);
	}
	/**
	 * Set through SetInterfaceCB; callingBackGoto calls it without a null check, so it must be set
	 * before any row can trigger a goto.
	 */
	InterfaceWin callBackInterf;
	public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
	}
	
	public WinSP5Calibr(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

	/**
	 * Inflates win_list into this layout and builds six parameter rows. Only the pH and
	 * temperature correction rows are added to LL_Win_List. It then starts the tick timer and
	 * paints the initial state.
	 */
	private void initComponent() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		// The numeric argument matches both the id values the callback branches on and the
		// GlobalParam.param index that the matching display method reads.
		btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrCalibrFiltPump1 = new BtnParamString(mContext, 54, "Ф. НАСОС1:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrCalibrFiltPump2 = new BtnParamString(mContext, 55, "Ф. НАСОС2:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		
		
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrpHCorect); 
		LL_Win_List.addView(btnParStrTCorect);
		
		// Stays hidden until TimerTick sees both a station connection and flIsEnabled.
		LL_Win_List.setVisibility(View.GONE); 
		
				
		// A Handler built with no Looper argument binds to the constructing thread, so TimerTick
		// runs there, not on the Timer's background thread.
		handler_tim = new Handler(){
			public void handleMessage(Message msg) {
				TimerTick();
				}
		};
		timer = new Timer();
		// Ticks every 100 ms starting immediately; the timer is cancelled in m_onDestroy.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		RefreshStateParam();
		// ParamStringCB is created only here, so setCB_from_Activity must not run before
		// construction has finished.
		ParamStringCB = new BtnParamStringCallback();
	}
	
	BtnParamStringCallback ParamStringCB;
	/**
	 * Receives row events and turns them into write requests addressed per parameter id; ids not
	 * listed in a branch are ignored.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
		
		/**
		 * For value edits on ids 46, 47, 51 and 52, it queues a write with that id's address, sets
		 * the parameter to STATE_RCV and repaints. The row then shows the wait animation until a
		 * later reply resets states.
		 */
		@Override
		public void callingBack(int id, int val){
			if (id == 46){
	        	SendReqSaveParam(3230, val);
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHLow_disp();
			}else if (id == 47){
	        	SendReqSaveParam(3240, val);
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHHi_disp();
			}else if (id == 51){
	        	SendReqSaveParam(3205, val);
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHCorect_disp();
			}else if (id == 52){
	        	SendReqSaveParam(3241, val);
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrTCorect_disp();
			}
		}
		
		@Override
		public void callingBackString(int id, String str){
			
		}
		
		/**
		 * Commands 1 and 0 map to two different write addresses, each with data 0, for ids 46, 47,
		 * 54 and 55. Other commands or ids send nothing, and unlike value edits no state is set to
		 * receiving.
		 */
		@Override
		public void callingBackCommand(int id, int cmd){
			
			if (id == 46){
				if (cmd == 1)
					SendReqSaveParam(201, 0);
				else if (cmd == 0)
					SendReqSaveParam(206, 0);
			}else if (id == 47){
				if (cmd == 1)
					SendReqSaveParam(202, 0);
				else if (cmd == 0)
					SendReqSaveParam(207, 0);
			}else if (id == 54){
				if (cmd == 1)
					SendReqSaveParam(213, 0);
				else if (cmd == 0)
					SendReqSaveParam(214, 0);
			}else if (id == 55){
				if (cmd == 1)
					SendReqSaveParam(215, 0);
				else if (cmd == 0)
					SendReqSaveParam(216, 0);
			}
		
		}
		
		@Override
        public void callingBackGoto(int id ){
        	callBackInterf.cb_SetWin(id);
        }
	}
	
	public void setCB_from_Activity(){
		// Registers this window's callback object through BtnParamString's static
		// BtnParamStringCBInit.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	/**
	 * Cancels each row's own timer; called from m_onStop.
	 */
	private void btnFinish(){
		btnParStrCalibrpHLow.TimerCancel();
		btnParStrCalibrpHHi.TimerCancel();
		btnParStrpHCorect.TimerCancel();
		btnParStrTCorect.TimerCancel();
		btnParStrCalibrFiltPump1.TimerCancel();
		btnParStrCalibrFiltPump2.TimerCancel();
	}
	
	
	
	
	/**
	 * Follows the same three-way pattern as the other display methods. STATE_YES shows the text
	 * and stops the spinner, STATE_RCV hides the text and loops the animation, and any other state
	 * shows "-.-". Here the text also carries the current reading from param[8], replaced by "-.-"
	 * when it is 1000 or more. For example, with the low flag set the text is "OK  (Тек: " plus
	 * the current value, then ") " plus the param[46] string.
	 */
	private void CalibrpHLow_disp(){
		String str_ok = "";
		if (fl_calibr_pH_Low_is_ok)
			str_ok = "OK  ";
		
		String str;
		if (GlobalParam.param[8].GetVal() >= 1000){
			str = "-.-";
		}else{	
			str = GlobalParam.param[8].GetValStr();
		}
		if (GlobalParam.param[46].GetState() == CodeState.STATE_YES){	    	  
    	  btnParStrCalibrpHLow.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[46].GetValStr());
    	  btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);  
    	  btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
    	  btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
      }
      else if (GlobalParam.param[46].GetState() == CodeState.STATE_RCV){
		  btnParStrCalibrpHLow.anim.setRepeatCount(Animation.INFINITE);
		  btnParStrCalibrpHLow.getIVParamVal_wait().startAnimation(btnParStrCalibrpHLow.anim);
	      btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.GONE);
	      btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
      }
      else{
    	  btnParStrCalibrpHLow.getTVParamVal().setText("-.-");
    	  btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
    	  btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
    	  btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
      }
	}
	
	
	/**
	 * Same pattern as the pH low row for param[47], without the current-reading part.
	 */
	private void CalibrpHHi_disp(){
		
		String str_ok = "";
		if (fl_calibr_pH_Hi_is_ok)
			str_ok = "OK  ";

		if (GlobalParam.param[47].GetState() == CodeState.STATE_YES){	    	  
  	    	  btnParStrCalibrpHHi.getTVParamVal().setText(str_ok + GlobalParam.param[47].GetValStr());
  	    	  btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);  
  	    	  btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
  	    	  btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[47].GetState() == CodeState.STATE_RCV){
			  btnParStrCalibrpHHi.anim.setRepeatCount(Animation.INFINITE);
			  btnParStrCalibrpHHi.getIVParamVal_wait().startAnimation(btnParStrCalibrpHHi.anim);
		      btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.GONE);
		      btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
      	  btnParStrCalibrpHHi.getTVParamVal().setText("-.-");
      	  btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
      	  btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
      	  btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
        }
	}
	
	/**
	 * Same pattern for param[51], with no OK prefix because no calibration flag applies.
	 */
	private void CalibrpHCorect_disp(){
		if (GlobalParam.param[51].GetState() == CodeState.STATE_YES){
			btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr());
			btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[51].GetState() == CodeState.STATE_RCV){
        	btnParStrpHCorect.anim.setRepeatCount(Animation.INFINITE);
			  btnParStrpHCorect.getIVParamVal_wait().startAnimation(btnParStrpHCorect.anim);
			  btnParStrpHCorect.getTVParamVal().setVisibility(View.GONE);
			  btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
        	btnParStrpHCorect.getTVParamVal().setText("-.-");
        	btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
        }
	}
	
	/**
	 * Same pattern for param[52], with no OK prefix.
	 */
	private void CalibrTCorect_disp(){
		if (GlobalParam.param[52].GetState() == CodeState.STATE_YES){
			btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
			btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrTCorect.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[52].GetState() == CodeState.STATE_RCV){
        	btnParStrTCorect.anim.setRepeatCount(Animation.INFINITE);
			  btnParStrTCorect.getIVParamVal_wait().startAnimation(btnParStrTCorect.anim);
			  btnParStrTCorect.getTVParamVal().setVisibility(View.GONE);
			  btnParStrTCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
        	btnParStrTCorect.getTVParamVal().setText("-.-");
        	btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
        	btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
        	btnParStrTCorect.getIVParamVal_wait().clearAnimation();
        }
	}
	
	

/**
 * The value of param[26] is shown only once pump 1's calibration flag is set. With the flag clear
 * and state YES, the text is " --.-" (empty prefix plus a space). With the flag set, it is "OK   "
 * followed by the value.
 */
private void CalibrFiltPamp1_disp(){
	String str_ok = "";
	if (fl_calibr_filt_pump1_is_ok)
		str_ok = "OK  ";
	
	String str;
	if (!fl_calibr_filt_pump1_is_ok){
		str = "--.-";
	}else{	
		str = GlobalParam.param[26].GetValStr();
	}
	if (GlobalParam.param[26].GetState() == CodeState.STATE_YES){	    	  
  	  btnParStrCalibrFiltPump1.getTVParamVal().setText(str_ok + " " + str);
  	  btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.VISIBLE);  
  	  btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
  	  btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();
    }
    else if (GlobalParam.param[26].GetState() == CodeState.STATE_RCV){
		  btnParStrCalibrFiltPump1.anim.setRepeatCount(Animation.INFINITE);
		  btnParStrCalibrFiltPump1.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump1.anim);
	      btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.GONE);
	      btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
    }
    else{
  	  btnParStrCalibrFiltPump1.getTVParamVal().setText("--.-");
  	  btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
  	  btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
  	  btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();
    }
}

/**
 * Mirrors pump 1, using param[27] and the pump 2 flag.
 */
private void CalibrFiltPamp2_disp(){
	String str_ok = "";
	if (fl_calibr_filt_pump2_is_ok)
		str_ok = "OK  ";

	String str;
	if (!fl_calibr_filt_pump2_is_ok){
		str = "--.-";
	}else{	
		str = GlobalParam.param[27].GetValStr();
	}
	if (GlobalParam.param[27].GetState() == CodeState.STATE_YES){	    	  
	  btnParStrCalibrFiltPump2.getTVParamVal().setText(str_ok + " " + str);
	  btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.VISIBLE);  
	  btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
	  btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();
  }
  else if (GlobalParam.param[27].GetState() == CodeState.STATE_RCV){
		  btnParStrCalibrFiltPump2.anim.setRepeatCount(Animation.INFINITE);
		  btnParStrCalibrFiltPump2.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump2.anim);
	      btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.GONE);
	      btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
  }
  else{
	  btnParStrCalibrFiltPump2.getTVParamVal().setText("--.-");
	  btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
	  btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
	  btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();
  }
}

	
	
	/**
	 * Repaints every row from current GlobalParam states; each branch is independent, so a row
	 * that is not yet built is skipped.
	 */
	private void RefreshStateParam(){
		if (btnParStrCalibrpHLow != null){
		    CalibrpHLow_disp();
		}
	    if (btnParStrCalibrpHHi != null){	
	    	CalibrpHHi_disp();
		}
	    if (btnParStrpHCorect != null){
	    	CalibrpHCorect_disp();
		}
	    if (btnParStrTCorect != null){
	    	CalibrTCorect_disp();
		}
	    if (btnParStrCalibrFiltPump1 != null){
	    	CalibrFiltPamp1_disp();
		}
	    if (btnParStrCalibrFiltPump2 != null){
	    	CalibrFiltPamp2_disp();
		}
	}
	
	/**
	 * Decodes one reply. It is accepted only if the CRC matches and its decoded length equals
	 * len_wait. Only a 49-byte reply carries field data; shorter matching replies still confirm
	 * the exchange and can trigger the refresh.
	 */
	private void ParsingAnswerServer(String mess, int len_wait){
		if (mess.length() < 8)
			return;
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		// The CRC covers every byte except the last two.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		
		// CRC16 is stored in the last two bytes, low byte first
		byte crc_l_in = (byte)(crc & 0xff);
		byte crc_h_in = (byte)((crc >> 8) & 0xff);
		// Worked example: if Crc16 returns 0x1234, the last byte must be 0x12 and the one before
		// it 0x34.
		if (crc_h_in == rx_mess[mess_len - 1] && crc_l_in == rx_mess[mess_len - 2]){
			// len_wait is the length the sender expected: 49 for a read, 8 for a write. A
			// CRC-valid reply of another length is dropped without confirming.
			if (len_wait == rx_mess.length){
		    	if (mTCPClientService != null)
		    		mTCPClientService.SetClientIsConnectedToStation();
		    	if (LEN_WAIT_READ  == rx_mess.length){	
		    		// Bytes 10 to 13 are read only to advance the index. State bits land at byte
		    		// 14 and the command byte at 15.
		    		int i = 10;
		    		byte Dbyte1 = rx_mess[i++];
		    		byte Dbyte2 = rx_mess[i++];
		    		byte Dbyte3 = rx_mess[i++];
		    		byte Dbyte4 = rx_mess[i++];
		    		byte state_bits = rx_mess[i++];
		    		byte pool_cmd = rx_mess[i++];
			    	
		    		TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
		    		// Bytes 5, 4 and 3 are shown in that order, separated by colons.
		    		TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])  + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
			    	
		    		// Field layout, with each value spread over two bytes. Bytes 17 to 22 hold
		    		// signed val, min and max for param 51. Bytes 23 to 28 and 29 to 34 hold
		    		// unsigned triples for 46 and 47. Bytes 35 and 36 hold param 8, 37 to 42 hold
		    		// signed 52, and 43 to 46 hold params 26 and 27.
		    		GlobalParam.param[51].SetVal(MyConvert.ConvByteToSignInt(rx_mess[17], rx_mess[18]));
		    		GlobalParam.param[51].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[19], rx_mess[20]));
		    	 	GlobalParam.param[51].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[21], rx_mess[22]));
		    	 	
		    	 	GlobalParam.param[46].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
		    	 	GlobalParam.param[46].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
		    	 	GlobalParam.param[46].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
		    	 	
		    	 	GlobalParam.param[47].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
		    	 	GlobalParam.param[47].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
		    	 	GlobalParam.param[47].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
		    	 	
		    	 	GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
		    	 	
		    	 	GlobalParam.param[26].SetVal(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
		    	 	GlobalParam.param[27].SetVal(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));
		    	 	
		    	 	GlobalParam.param[52].SetVal(MyConvert.ConvByteToSignInt(rx_mess[37], rx_mess[38]));
		    		GlobalParam.param[52].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[39], rx_mess[40]));
		    	 	GlobalParam.param[52].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[41], rx_mess[42]));
		    	 	
		    		// Bits 0x01, 0x02, 0x20 and 0x40 drive the four calibration flags; other bits
		    		// are not read here.
		    		if ((state_bits & 0x01) != 0)
		    			fl_calibr_pH_Low_is_ok = true;
		    		else
		    			fl_calibr_pH_Low_is_ok = false;
		    		if ((state_bits & 0x02) != 0)
		    			fl_calibr_pH_Hi_is_ok = true;
		    		else
		    			fl_calibr_pH_Hi_is_ok = false;
		    		if ((state_bits & 0x20) != 0)
		    			fl_calibr_filt_pump1_is_ok = true;
		    		else
		    			fl_calibr_filt_pump1_is_ok = false;
		    		if ((state_bits & 0x40) != 0)
		    			fl_calibr_filt_pump2_is_ok = true;
		    		else
		    			fl_calibr_filt_pump2_is_ok = false;
		    		
		    		// A zero command byte resets the command state of all four calibration rows; a
		    		// nonzero value leaves them unchanged.
		    		if (pool_cmd == 0){
		    			btnParStrCalibrpHLow.setPoolCmd(0);
		    			btnParStrCalibrpHHi.setPoolCmd(0);
		    			btnParStrCalibrFiltPump1.setPoolCmd(0);
		    			btnParStrCalibrFiltPump2.setPoolCmd(0);
		    		}
		    	}
		    	// After a write, SendReqSaveParam sets the delay flag. The next accepted reply
		    	// only clears it, and the one after sets all states to yes and repaints. This
		    	// keeps an edited row waiting for one extra reply.
		    	mTCPClientService.setConfirm();
		    	if (!mTCPClientService.isFlDelayRefreshStatus()){
		    		GlobalParam.SetParamStateAllYes();
			    	RefreshStateParam();
		    	}
		    	else{
		    		mTCPClientService.setFlDelayRefreshStatus(false);
				}
	    }
		}
	}
	
	
	/**
	 * Builds the read request and queues it only while connected, expecting a LEN_WAIT_READ reply.
	 * When disconnected, nothing is queued or retried from here.
	 */
	private void SendReqAllParam(){
		String mess;
		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
    	if (mTCPClientService != null){
    		if (mTCPClientService.isConnected()){
            	mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
    	}
    }
	
	/**
	 * Builds a write of data to addr_elem and expects an 8-byte reply. The delay flag is set
	 * whenever a service exists, even if the queueing was skipped because it was not connected.
	 */
	private void SendReqSaveParam(int addr_elem, int data){
    	String mess;
    	
    	mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
    	if (mTCPClientService != null){
    		if (mTCPClientService.isConnected()){
        		mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
    		mTCPClientService.setFlDelayRefreshStatus(true);
    	}
    }
	
	
	/**
	 * Marks every parameter as receiving, so all rows show the wait animation until the first
	 * accepted reply sets them to yes.
	 */
	public void m_onResume(){
	    if(mTCPClientService != null){
			mTCPClientService.ResendResume();
		}
		
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause(){
		if (mTCPClientService != null){
			mTCPClientService.ResendPause();
		}
	}
	
	public void m_onStop(){
		
		btnFinish();
	}
	
	/**
	 * Stops the Timer and drops any tick message already posted, so TimerTick no longer touches
	 * views after this.
	 */
	public void m_onDestroy(){
		timer.cancel();
		handler_tim.removeMessages(0);
	
	}

    /**
     * Runs every 100 ms on the Handler's thread. With no service set, the list's visibility is
     * left as it is.
     */
    private void TimerTick(){
    	if (mTCPClientService != null){
    		if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
    			LL_Win_List.setVisibility(View.VISIBLE); 
    		else
    			LL_Win_List.setVisibility(View.GONE); 
    	}
    }
    
    

    /**
     * Entry point for raw replies; len_wait must be the length expected for the request that
     * produced data.
     */
    public void m_SendToParse(String data, int len_wait){
    	ParsingAnswerServer(data, len_wait);
    }
    
    /**
     * Sets all states to no. Rows show placeholders on the next repaint, but nothing is repainted
     * here.
     */
    public void m_Finish(){
    	GlobalParam.SetParamStateAllNo();
    }
    
    public void m_IsConn(){
    	
    }
    
    /**
     * Queues the full read request whose reply fills every field this window shows.
     */
    public void m_SendMainFrame(){
    	SendReqAllParam();
    }
    
    /**
     * Runs on the Timer's own thread and only posts message 0; all view work happens in the
     * Handler.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
        	handler_tim.sendEmptyMessage(0);
        	return;
        }
    };

    public void setEnable(boolean fl){
    	flIsEnabled = fl;
    }
    /**
     * Until this is set, requests are not sent, TimerTick changes nothing and replies skip the
     * connection marking.
     */
    public void setTCPClientService(TCPClientService tTCPClientService){
    	mTCPClientService = tTCPClientService;
    }
}
