/*
 * Shows a calibration screen for a station reached over TCP and keeps its rows in step with the
 * shared GlobalParam.param table. The host calls m_SendMainFrame to queue a read request; the
 * reply comes back through m_SendToParse, and ParsingAnswerServer checks its CRC and length,
 * copies values, limits and status bits into GlobalParam, and then RefreshStateParam redraws every
 * row. Edits made on a row arrive through BtnParamStringCallback, which queues a write and marks
 * that parameter STATE_RCV so its row shows a spinner until a later reply. A Timer posts to a
 * Handler every 100 ms, and the Handler shows or hides the list on the UI thread.
 * setTCPClientService must be called before replies are parsed, and m_onDestroy stops the timer.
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

/**
 * Custom RelativeLayout that inflates R.layout.win_list and adds its parameter rows to the
 * LL_Win_List container inside it.
 */
public class WinJuniorProCalibr extends RelativeLayout {
	public final String TAG = "WinJuniorProCalibr";
	private Context mContext;
	private Timer timer;
	InterfaceWin callBackInterf;
	/**
	 * Set by the host through setEnable; TimerTick shows the list only when this is true and the
	 * station is connected.
	 */
	public boolean flIsEnabled;
	private TCPClientService mTCPClientService;

	/**
	 * These calibration-done flags are refreshed from bits of byte 14 of every 70-byte reply; the
	 * display methods put "OK  " before the value when a flag is set.
	 */
	private boolean fl_calibr_pH_Low_is_ok = false;
	private boolean fl_calibr_pH_Hi_is_ok = false;
	private boolean fl_calibr_Cl_Low_is_ok = false;
	private boolean fl_calibr_Cl_Hi_is_ok = false;
	private boolean fl_calibr_Rx_Hi_is_ok = false;
	private boolean fl_calibr_filt_pump_is_ok = false;

	private int pH_sensor = 0;
	private int Cl_sensor = 0;
	private int Rx_sensor = 0;

	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	/**
	 * Byte length of a full read reply; SendReqAllParam tells the service to expect this length,
	 * and ParsingAnswerServer decodes the reply only at this length.
	 */
	private static final int LEN_WAIT_READ = 70;

	private BtnParamString btnParStrCalibrpHLow;
	private BtnParamString btnParStrCalibrpHHi;
	private BtnParamString btnParStrCalibrClLow;
	private BtnParamString btnParStrCalibrClHi;
	private BtnParamString btnParStrCalibrRxHi;
	private BtnParamString btnParStrpHCorect;
	private BtnParamString btnParStrTCorect;
	private BtnParamString btnParStrClearCellCl;

	private LinearLayout LL_Win_List;


	private Handler handler_tim;


	BtnParamStringCallback ParamStringCB;

	/**
	 * Builds the whole window at once, so the polling timer is already running when the
	 * constructor returns.
	 */
	public WinJuniorProCalibr(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	private void initComponent() {
		LayoutInflater li = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this);
		flIsEnabled = false;
		// The number passed to each row is the GlobalParam.param index that the *_disp methods
		// read, and it is the id_param that the callbacks test.
		btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrCalibrClLow = new BtnParamString(mContext, 48, "Cl Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrCalibrClHi = new BtnParamString(mContext, 49, "Cl Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrCalibrRxHi = new BtnParamString(mContext, 50, "Rx Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
		btnParStrClearCellCl = new BtnParamString(mContext, 159, "Очист. Cl яч. (сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

		// Of the rows built above, only the pH and temperature correction rows are placed in the
		// list here.
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrpHCorect);
		LL_Win_List.addView(btnParStrTCorect);

		// The list starts hidden; TimerTick makes it visible once the station is connected and the
		// window is enabled.
		LL_Win_List.setVisibility(View.GONE);

		// The Handler is bound to the looper of the constructing thread, which is the UI thread
		// for a View, so TimerTick can touch views even though the Timer fires on its own thread.
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};

		timer = new Timer();
		// The first tick runs at once and the next ones follow every 100 ms, until m_onDestroy
		// cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		RefreshStateParam();
		// The callback object is only created here; edits do not reach this window until
		// setCB_from_Activity registers it.
		ParamStringCB =  new BtnParamStringCallback();
	}

	/**
	 * Hands this window's callback to BtnParamString, so row edits and commands come back to
	 * BtnParamStringCallback below; the host must call this when this window becomes active.
	 */
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit( ParamStringCB );
	}
	/**
	 * Cancels the timer of each of the eight rows; m_onStop calls this.
	 */
	private void btnFinish() {
		btnParStrCalibrpHLow.TimerCancel();
		btnParStrCalibrpHHi.TimerCancel();
		btnParStrpHCorect.TimerCancel();

		btnParStrCalibrClLow.TimerCancel();
		btnParStrCalibrClHi.TimerCancel();
		btnParStrCalibrRxHi.TimerCancel();
		btnParStrTCorect.TimerCancel();
		btnParStrClearCellCl.TimerCancel();
	}


	/**
	 * Picks one of three looks for the row from the state of param[46]. With STATE_YES it shows
	 * the optional "OK  " prefix, then "(Тек: ", the current reading from param[8] and the stored
	 * value. With STATE_RCV it hides the text and runs the wait icon's animation without end. In
	 * any other state it shows "-.-". A reading of 1000 or more is shown as "-.-"; 999 is still
	 * formatted by GetValStr.
	 */
	private void CalibrpHLow_disp() {
		String str_ok="";
		if( fl_calibr_pH_Low_is_ok == true )
			str_ok = "OK  ";
		String str;
		if (GlobalParam.param[8].GetVal() >= 1000)
			str="-.-";
		else
			str=GlobalParam.param[8].GetValStr();

		if (GlobalParam.param[46].GetState() == CodeState.STATE_YES ) {
			btnParStrCalibrpHLow.getTVParamVal().setText(str_ok+"(Тек: "+str+") "+GlobalParam.param[46].GetValStr());
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[46].GetState() == CodeState.STATE_RCV) {
			btnParStrCalibrpHLow.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrpHLow.getIVParamVal_wait().startAnimation(btnParStrCalibrpHLow.anim);
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrCalibrpHLow.getTVParamVal().setText("-.-");
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Same three states as the pH Low row but for param[47], and with no current reading in the
	 * text.
	 */
	private void CalibrpHHi_disp() {
		String str_ok="";
		if( fl_calibr_pH_Hi_is_ok == true )
			str_ok = "OK  ";
		if (GlobalParam.param[47].GetState() == CodeState.STATE_YES ) {
			btnParStrCalibrpHHi.getTVParamVal().setText(str_ok+GlobalParam.param[47].GetValStr());
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[47].GetState() == CodeState.STATE_RCV) {
			btnParStrCalibrpHHi.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrpHHi.getIVParamVal_wait().startAnimation(btnParStrCalibrpHHi.anim);
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrCalibrpHHi.getTVParamVal().setText("-.-");
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
		}
	}
	/**
	 * Cl Low row for param[48]; its placeholder "-.--" has two decimal places, where the pH rows
	 * have one.
	 */
	private void CalibrClLow_disp() {
		String str_ok="";
		if( fl_calibr_Cl_Low_is_ok == true )
			str_ok = "OK  ";
		if (GlobalParam.param[48].GetState() == CodeState.STATE_YES ) {
			btnParStrCalibrClLow.getTVParamVal().setText(str_ok+GlobalParam.param[48].GetValStr());
			btnParStrCalibrClLow.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[48].GetState() == CodeState.STATE_RCV) {
			btnParStrCalibrClLow.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrClLow.getIVParamVal_wait().startAnimation(btnParStrCalibrClLow.anim);
			btnParStrCalibrClLow.getTVParamVal().setVisibility(View.GONE);
			btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrCalibrClLow.getTVParamVal().setText("-.--");
			btnParStrCalibrClLow.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Cl Hi row for param[49]; the current reading comes from param[2], and "-.--" replaces it
	 * when it is 1000 or more.
	 */
	private void CalibrClHi_disp() {
		String str_ok="";
		if( fl_calibr_Cl_Hi_is_ok == true )
			str_ok = "OK  ";
		String str;

		if (GlobalParam.param[2].GetVal() >= 1000)
			str="-.--";
		else
			str=GlobalParam.param[2].GetValStr();

		if (GlobalParam.param[49].GetState() == CodeState.STATE_YES ) {
			btnParStrCalibrClHi.getTVParamVal().setText(str_ok+"(Тек: "+str+") "+GlobalParam.param[49].GetValStr());
			btnParStrCalibrClHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[49].GetState() == CodeState.STATE_RCV) {
			btnParStrCalibrClHi.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrClHi.getIVParamVal_wait().startAnimation(btnParStrCalibrClHi.anim);
			btnParStrCalibrClHi.getTVParamVal().setVisibility(View.GONE);
			btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrCalibrClHi.getTVParamVal().setText("-.--");
			btnParStrCalibrClHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Rx Hi row for param[50]; the current reading comes from param[6], and "---" is used both for
	 * an out-of-range reading and for a row that is not in the YES or RCV state.
	 */
	private void CalibrRxHi_disp() {
		String str_ok="";
		if( fl_calibr_Rx_Hi_is_ok == true )
			str_ok = "OK  ";
		String str;

		if (GlobalParam.param[6].GetVal() >= 1000)
			str="---";
		else
			str=GlobalParam.param[6].GetValStr();

		if (GlobalParam.param[50].GetState() == CodeState.STATE_YES ) {
			btnParStrCalibrRxHi.getTVParamVal().setText(str_ok+"(Тек: "+str+") "+GlobalParam.param[50].GetValStr());
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[50].GetState() == CodeState.STATE_RCV) {
			btnParStrCalibrRxHi.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrRxHi.getIVParamVal_wait().startAnimation(btnParStrCalibrRxHi.anim);
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrCalibrRxHi.getTVParamVal().setText("---");
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Correction rows such as this one for param[51] show the bare value, with no OK prefix and no
	 * current reading.
	 */
	private void CalibrpHCorect_disp() {
		if (GlobalParam.param[51].GetState() == CodeState.STATE_YES ) {
			btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr());
			btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[51].GetState() == CodeState.STATE_RCV) {
			btnParStrpHCorect.anim.setRepeatCount(Animation.INFINITE);
			btnParStrpHCorect.getIVParamVal_wait().startAnimation(btnParStrpHCorect.anim);
			btnParStrpHCorect.getTVParamVal().setVisibility(View.GONE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrpHCorect.getTVParamVal().setText("-.-");
			btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Temperature correction row, driven by param[52] in the same way.
	 */
	private void CalibrTCorect_disp() {
		if (GlobalParam.param[52].GetState() == CodeState.STATE_YES ) {
			btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
			btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrTCorect.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[52].GetState() == CodeState.STATE_RCV) {
			btnParStrTCorect.anim.setRepeatCount(Animation.INFINITE);
			btnParStrTCorect.getIVParamVal_wait().startAnimation(btnParStrTCorect.anim);
			btnParStrTCorect.getTVParamVal().setVisibility(View.GONE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrTCorect.getTVParamVal().setText("-.-");
			btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrTCorect.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Row for param[159], whose value ParsingAnswerServer takes from a single byte and limits to
	 * 0..10.
	 */
	private void ClearCellCl_disp() {
		if (GlobalParam.param[159].GetState() == CodeState.STATE_YES ) {
			btnParStrClearCellCl.getTVParamVal().setText(GlobalParam.param[159].GetValStr());
			btnParStrClearCellCl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[159].GetState() == CodeState.STATE_RCV) {
			btnParStrClearCellCl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrClearCellCl.getIVParamVal_wait().startAnimation(btnParStrClearCellCl.anim);
			btnParStrClearCellCl.getTVParamVal().setVisibility(View.GONE);
			btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrClearCellCl.getTVParamVal().setText("--.-");
			btnParStrClearCellCl.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();
		}
	}

	/**
	 * Redraws each row that has been created; every row reads only its own GlobalParam entries, so
	 * the order of these calls does not matter.
	 */
	private void RefreshStateParam() {
		if( btnParStrCalibrpHLow != null ) CalibrpHLow_disp();
		if( btnParStrCalibrpHHi != null ) CalibrpHHi_disp();
		if( btnParStrpHCorect != null ) CalibrpHCorect_disp();

		if( btnParStrCalibrClLow != null ) CalibrClLow_disp();
		if( btnParStrCalibrClHi != null ) CalibrClHi_disp();
		if( btnParStrCalibrRxHi != null ) CalibrRxHi_disp();
		if( btnParStrTCorect != null ) CalibrTCorect_disp();
		if( btnParStrClearCellCl != null ) ClearCellCl_disp();
	}

	/**
	 * Handles every reply routed here: full 70-byte read replies as well as the 8-byte replies
	 * that SendReqSaveParam waits for. A reply is dropped when it is too short, fails the CRC, or
	 * does not have the length the caller expected.
	 */
	private void ParsingAnswerServer(String mess, int len_wait) {

		// Text under 8 characters is dropped before conversion; this check is on the text length,
		// not the byte count.
		if (mess.length() < 8) {
			return;
		}
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;

		// The CRC16 covers every byte except the last two, which hold the CRC low byte first and
		// then the high byte. For example, a CRC of 0x1234 must end the message with 0x34, 0x12.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		if (((byte) ((crc >> 8) & 0x00FF) != rx_mess[mess_len - 1])
				|| ((byte) (crc & 0x00FF) != rx_mess[mess_len - 2]))
			return;
		// len_wait is the length the request was queued with, either LEN_WAIT_READ or 8; any other
		// length is rejected.
		if (len_wait != rx_mess.length)
			return;
		if(mTCPClientService!=null)
			mTCPClientService.SetClientIsConnectedToStation();

		// Only a full read reply is decoded; an 8-byte write reply skips ahead to setConfirm and
		// the refresh logic.
		if ( LEN_WAIT_READ == rx_mess.length) {
			byte rxByte10 = rx_mess[10];
			byte rxByte11 = rx_mess[11];
			byte rxByte12 = rx_mess[12];
			byte rxByte13 = rx_mess[13];
			byte statusFlags = rx_mess[14];
			byte poolFlag = rx_mess[15];
			TextView TV_Time= (TextView)findViewById(R.id.TV_Time);
			// The clock text is built from bytes 5, 4 and 3 in that order, joined by colons.
			TV_Time.setText(MyConvert.ConvByteToStr( rx_mess[5]) + ":"+
					MyConvert.ConvByteToStr(rx_mess[4])+ ":"+
					MyConvert.ConvByteToStr(rx_mess[3]) );
			// Each edited parameter fills three 2-byte fields in a row: value, minimum and
			// maximum. Parameters 51 and 52 are decoded as signed, the others as unsigned.
			GlobalParam.param[51].SetVal(MyConvert.ConvByteToSignInt(rx_mess[17], rx_mess[18]));
			GlobalParam.param[51].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[19], rx_mess[20]));
			GlobalParam.param[51].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[21], rx_mess[22]));

			GlobalParam.param[46].SetVal( MyConvert.ConvByteToInt( rx_mess[23], rx_mess[24]));
			GlobalParam.param[46].SetValMin( MyConvert.ConvByteToInt( rx_mess[25], rx_mess[26]  ));
			GlobalParam.param[46].SetValMax( MyConvert.ConvByteToInt( rx_mess[27], rx_mess[28]  ));
			GlobalParam.param[47].SetVal( MyConvert.ConvByteToInt( rx_mess[29], rx_mess[30]));
			GlobalParam.param[47].SetValMin( MyConvert.ConvByteToInt( rx_mess[31], rx_mess[32]  ));
			GlobalParam.param[47].SetValMax( MyConvert.ConvByteToInt( rx_mess[33], rx_mess[34]  ));
			GlobalParam.param[48].SetVal( MyConvert.ConvByteToInt( rx_mess[35], rx_mess[36]));
			GlobalParam.param[48].SetValMin( MyConvert.ConvByteToInt( rx_mess[37], rx_mess[38]  ));
			GlobalParam.param[48].SetValMax( MyConvert.ConvByteToInt( rx_mess[39], rx_mess[40]  ));
			GlobalParam.param[49].SetVal( MyConvert.ConvByteToInt( rx_mess[41], rx_mess[42]));
			GlobalParam.param[49].SetValMin( MyConvert.ConvByteToInt( rx_mess[43], rx_mess[44]  ));
			GlobalParam.param[49].SetValMax( MyConvert.ConvByteToInt( rx_mess[45], rx_mess[46]  ));

			GlobalParam.param[50].SetVal( MyConvert.ConvByteToInt( rx_mess[47], rx_mess[48]  ));
			GlobalParam.param[50].SetValMin( MyConvert.ConvByteToInt( rx_mess[49], rx_mess[50]  ));
			GlobalParam.param[50].SetValMax(MyConvert.ConvByteToInt( rx_mess[51], rx_mess[52]  ));

			// Bytes 53 to 58 hold only the current readings that the Low/Hi rows show after
			// "Тек:", so no limits are set for them.
			GlobalParam.param[8].SetVal( MyConvert.ConvByteToInt(rx_mess[53], rx_mess[54]));
			GlobalParam.param[6].SetVal( MyConvert.ConvByteToInt(rx_mess[55], rx_mess[56]));
			GlobalParam.param[2].SetVal( MyConvert.ConvByteToInt(rx_mess[57], rx_mess[58]));

			GlobalParam.param[52].SetVal( MyConvert.ConvByteToSignInt(rx_mess[59], rx_mess[60]));
			GlobalParam.param[52].SetValMin( MyConvert.ConvByteToSignInt(rx_mess[61], rx_mess[62]));
			GlobalParam.param[52].SetValMax( MyConvert.ConvByteToSignInt(rx_mess[63], rx_mess[64]));

			// Parameter 159 uses byte 67 alone, with a zero high byte, so it reads 0..255, while
			// its limits are fixed at 0..10 here instead of coming from the reply.
			GlobalParam.param[159].SetVal( MyConvert.ConvByteToInt((byte) 0, rx_mess[67]));
			GlobalParam.param[159].SetValMin( 0 );
			GlobalParam.param[159].SetValMax( 10 );


			// Bits 0x01 to 0x20 of byte 14 set the six calibration flags in order. For example,
			// 0x05 sets pH Low and Cl Low and clears the other four.
			if ((statusFlags & 0x01) != 0x00) {
				fl_calibr_pH_Low_is_ok = true;
			} else {
				fl_calibr_pH_Low_is_ok = false;
			}
			if ((statusFlags & 0x02) != 0x00) {
				fl_calibr_pH_Hi_is_ok = true;
			} else {
				fl_calibr_pH_Hi_is_ok = false;
			}
			if ((statusFlags & 0x04) != 0x00) {
				fl_calibr_Cl_Low_is_ok = true;
			} else {
				fl_calibr_Cl_Low_is_ok = false;
			}
			if ((statusFlags & 0x08) != 0x00) {
				fl_calibr_Cl_Hi_is_ok = true;
			} else {
				fl_calibr_Cl_Hi_is_ok = false;
			}
			if ((statusFlags & 0x10) != 0x00) {
				fl_calibr_Rx_Hi_is_ok = true;
			} else {
				fl_calibr_Rx_Hi_is_ok = false;
			}
			if ((statusFlags & 0x20) != 0x00) {
				fl_calibr_filt_pump_is_ok = true;
			} else {
				fl_calibr_filt_pump_is_ok = false;
			}
			// When byte 15 is zero, the pool command of the pH Low, pH Hi and Rx Hi rows is reset
			// to 0.
			if(poolFlag == 0x00){
				btnParStrCalibrpHLow.setPoolCmd(0);
				btnParStrCalibrpHHi.setPoolCmd(0);
				btnParStrCalibrRxHi.setPoolCmd(0);
			}
		}
		// This runs for both reply lengths and needs mTCPClientService to be set, because these
		// calls are not null-guarded.
		mTCPClientService.setConfirm();
		// After a write, SendReqSaveParam sets the delay flag, so the next valid reply only clears
		// it. That keeps the edited row in STATE_RCV with its spinner instead of marking all
		// parameters YES at once; the reply after that redraws everything.
		if( !mTCPClientService.isFlDelayRefreshStatus()) {
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		}
		else
			mTCPClientService.setFlDelayRefreshStatus( false );;
	}






	/**
	 * Queues the read request built by GlobalParam.GetParam and tells the service that the answer
	 * must be LEN_WAIT_READ bytes long; nothing is sent while the service is missing or
	 * disconnected.
	 */
	private void SendReqAllParam() {
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
		if(mTCPClientService!=null)
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue( mess, 3, 20, 5 ,LEN_WAIT_READ);
	}

	/**
	 * Queues a write of data to station address addr_elem and waits for an 8-byte reply. The
	 * delay-refresh flag is set even when the service is not connected, so the next parsed reply
	 * will skip one refresh.
	 */
	private void SendReqSaveParam( int addr_elem, int data ) {
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService!=null){
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, 8 );
			mTCPClientService.setFlDelayRefreshStatus( true );
		}
	}
	//каллбэк при вызове
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		@Override
		public void callingBackGoto(int id_param) {
			// Passes the parameter number to the host's InterfaceWin, which SetInterfaceCB must
			// have set first.
			callBackInterf.cb_SetWin(id_param);
		}

		@Override
		public void callingBackCommand(int id_param, int command) {
			// For ids 46 to 50, command 1 writes 0 to addresses 201 to 205 and command 0 writes 0
			// to addresses 206 to 210. For example, id 48 with command 0 sends
			// SendReqSaveParam(208, 0). Other ids and other command values do nothing.
			if( id_param == 46 ) {
				if( command == 1){
					SendReqSaveParam( 201, 0);
				}else if( command == 0 ){
					SendReqSaveParam( 206, 0);
				}
			}
			else if( id_param == 47 ) {
				if( command == 1){
					SendReqSaveParam( 202, 0);
				}else if( command == 0 ){
					SendReqSaveParam( 207, 0);
				}
			}
			else if( id_param == 48 ) {
				if( command == 1){
					SendReqSaveParam( 203, 0);
				}else if( command == 0 ){
					SendReqSaveParam( 208, 0);
				}
			}
			else if( id_param == 49 ) {
				if( command == 1){
					SendReqSaveParam( 204, 0);
				}else if( command == 0 ){
					SendReqSaveParam( 209, 0);
				}
			}
			else if( id_param == 50 ) {
				if( command == 1){
					SendReqSaveParam( 205, 0);
				}else if( command == 0 ){
					SendReqSaveParam( 210, 0);
				}
			}

		}
		@Override
		public void callingBackString(int id_param, String argStr) {
		}

		@Override
		public void callingBack(int id_param, int argInt) {
			// Sends the edited value to the station address mapped to the row id; for example, id
			// 46 with value 700 writes 700 to address 3230. The parameter is then marked STATE_RCV
			// so its row shows the spinner until a reply marks it YES. The second call to the
			// row's display method redraws the same row again.
			if( id_param == 46 ) {
				SendReqSaveParam( 3230,  argInt);
				GlobalParam.param[46].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHLow_disp();
			}
			else if( id_param == 47 ) {
				SendReqSaveParam( 3240,  argInt);
				GlobalParam.param[47].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHHi_disp();
			}
			else if( id_param == 48 ) {
				SendReqSaveParam( 3200,  argInt);
				GlobalParam.param[48].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrClLow_disp();
			}
			else if( id_param == 49 ) {
				SendReqSaveParam( 3210,  argInt);
				GlobalParam.param[49].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrClHi_disp();
			}
			else if( id_param == 50 ) {
				SendReqSaveParam( 3220,  argInt);
				GlobalParam.param[50].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrRxHi_disp();
			}
			else if( id_param == 51 ) {
				SendReqSaveParam( 3205,  argInt);
				GlobalParam.param[51].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHCorect_disp();
			}
			else if( id_param == 52 ) {
				SendReqSaveParam( 3241,  argInt);
				GlobalParam.param[52].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrTCorect_disp();
			}
			else if( id_param == 159 ) {
				SendReqSaveParam( 3242,  argInt);
				GlobalParam.param[159].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				ClearCellCl_disp();
			}
		}
	}

	//////////////////////////////////////
	/// Обязательные методы

	public void m_onResume() {
		// On resume, queued sends continue and every parameter is marked STATE_RCV, so all rows
		// show spinners until the next full reply.
		if(mTCPClientService!=null)
			mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}

	public void m_onPause() {
		if(mTCPClientService!=null)
			mTCPClientService.ResendPause();
	}
	public void m_onStop() {
		btnFinish();
	}
	/**
	 * Stops the timer and removes any tick already posted, so that TimerTick does not run after
	 * the window is destroyed.
	 */
	public void m_onDestroy() {
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	//////////////////////////////////////

	//////////////////////////////////////
	/// Дополнительные методы
	private void TimerTick() {
		if(mTCPClientService!=null)
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled ) {
				LL_Win_List.setVisibility(LinearLayout.VISIBLE);
			} else {
				LL_Win_List.setVisibility(LinearLayout.GONE);
			}
	}

	//вызвать метод из главной активити Service
	public void m_SendToParse( String data, int len_wait ) {
		ParsingAnswerServer( data,  len_wait );
	}
	/**
	 * Marks every parameter STATE_NO so that the rows show placeholders on their next redraw;
	 * nothing is redrawn here.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}
	public void m_IsConn() {
	}
	/**
	 * Starts a read cycle; the reply comes back through m_SendToParse.
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	public void setEnable(boolean fl) {
		flIsEnabled=fl;
	}
	public void setTCPClientService(TCPClientService service) {
		mTCPClientService=service;
	}
	public void SetInterfaceCB(InterfaceWin _callBackInterf) {
		this.callBackInterf=_callBackInterf;
	}
	//////////////////////////////////////
	public interface InterfaceWin {
		void cb_SetWin(int num_param);
	}

	/**
	 * Runs on the Timer's thread and only posts an empty message, leaving all view work to
	 * handler_tim on the UI thread.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
}
