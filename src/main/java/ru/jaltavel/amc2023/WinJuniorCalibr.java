/*
 * Shows a calibration screen for a remote device and keeps its values in step with the shared
 * GlobalParam.param table. Replies from the device arrive as strings through m_SendToParse.
 * ParsingAnswerServer checks each reply's CRC and length, decodes the payload into GlobalParam,
 * updates the calibration flags and redraws the fields through RefreshStateParam. User edits come
 * back through BtnParamStringCallback, which sends save or command requests via TCPClientService
 * and marks the edited parameter as waiting. A 100 ms Timer shows or hides the list depending on
 * the connection and on flIsEnabled.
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
 * Custom RelativeLayout that the host activity drives through the m_* lifecycle methods.
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity must be called after construction,
 * because the constructor does not set the service or the callbacks.
 */
public class WinJuniorCalibr extends RelativeLayout {
	public final String TAG="WinJuniorCalibr";
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrCalibrpHLow;	// pH Low
	private BtnParamString btnParStrCalibrpHHi;		// pH Hi
	
	private BtnParamString btnParStrpHCorect;		// pH Корекция
	private BtnParamString btnParStrCalibrRxHi;		// Rx Hi
	private BtnParamString btnParStrTCorect;		// tC Корекция
	
	/**
	 * Calibration-status flags, rebuilt from one bit each of the init_reg byte of every full
	 * reply. Only the pH Low, pH Hi and Rx Hi flags affect the displayed text, as an "OK  "
	 * prefix.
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
	
	private Context mContext;
	
	private TCPClientService mTCPClientService;
	private Handler handler_tim; 
	private Timer timer;
	public boolean flIsEnabled;
	/**
	 * Decoded byte length of a full-parameter reply. Indexes 0..67 hold the header and payload,
	 * and 68..69 hold the CRC, so 70 bytes in all.
	 */
	private final static int LEN_WAIT_READ = 70; 
	private final static int NEG_FIVE = -5;
	private final static int NEG_EIGHT = -8;
	InterfaceWin callBackInterf;
	BtnParamStringCallback ParamStringCB;
	
	public WinJuniorCalibr(Context context) {
		super(context);
		this.mContext = context;
		initComponent();
	}
	
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates win_list into this layout itself, so the findViewById calls below search this
		// view's own children.
		inflater.inflate(R.layout.win_list, this);

		//Инициализация пока false
		flIsEnabled = false;

		// Кнопки параметров:
		btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);		
		// The second argument matches the GlobalParam.param index that the display methods read
		// and the indexParam that BtnParamStringCallback switches on, for example 47 for pH Hi.
		btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);			
		btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);		
		btnParStrCalibrRxHi = new BtnParamString(mContext, 50, "Rx Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);		
		btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);			

		// Only the two correction buttons are added to the list. The list starts hidden until
		// TimerTick finds the station connected and the window enabled.
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrpHCorect);		// pH Корекция
		LL_Win_List.addView(btnParStrTCorect);		// tC Корекция
		LL_Win_List.setVisibility(View.GONE);
		
		//инициализация обработчика таймера
		handler_tim = new Handler() {
			// Runs on the thread that created the Handler, so TimerTick may touch views even
			// though the Timer fires on its own background thread.
			public void handleMessage(Message msg) {
				TimerTick();
			}
		};
		timer = new Timer();
		// Fires immediately and then every 100 ms. Each tick only posts an empty message, and the
		// view work happens in TimerTick.
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// Draws the initial state before any reply arrives. ParamStringCB is created after this
		// call, so it is not yet registered with BtnParamString at this point.
		RefreshStateParam();
		
		//Установка ссылки на метод для обратной связи
		ParamStringCB = new BtnParamStringCallback();
	}
	
	//Регистрация обратной связи с кнопками параметров
	public void setCB_from_Activity(){
		// Registers this window's callback statically with BtnParamString, so calls from the
		// buttons reach this instance only after this runs.
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	//Метод для остановки таймеров кнопок параметров
	private void btnFinish() {
		// Stops the timers owned by all five buttons. It is called from m_onStop, while this
		// window's own Timer is cancelled only in m_onDestroy.
		btnParStrCalibrpHLow.TimerCancel();
		btnParStrCalibrpHHi.TimerCancel();
		btnParStrpHCorect.TimerCancel();
		btnParStrCalibrRxHi.TimerCancel();
		btnParStrTCorect.TimerCancel();
	}
	
	//Методы для отображения статуса и значения полей и кнопок
	//Состояние параметра: 2 - принят, 1 - отправлен
	//-----------------------------------------------------------------------------
	//рН Нижнее значение
	//-----------------------------------------------------------------------------
	private void CalibrpHLow_disp() {
		// All five *_disp methods share the same three-way pattern on the parameter state.
		// STATE_YES shows the value and stops the spinner, STATE_RCV hides the text and spins the
		// wait image endlessly, and any other state shows a placeholder.
		String str_ok = "";
		if (fl_calibr_pH_Low_is_ok) str_ok = "OK  ";
		String str;
		// A current pH reading of 1000 or more is treated as invalid and shown as "-.-". For
		// example, 1000 gives "(Тек: -.-)" while 999 shows the formatted value.
		if (GlobalParam.param[8].GetVal() >= 1000)
			str = "-.-";
		else str = GlobalParam.param[8].GetValStr();
		
		// For an accepted value the text reads: an optional "OK  ", then "(Тек: <current param 8>)
		// ", then the stored calibration point from param 46.
		if(GlobalParam.param[46].GetState() == CodeState.STATE_YES){
			btnParStrCalibrpHLow.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + 
					GlobalParam.param[46].GetValStr());
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
		} else {
			// Restarting the animation with an infinite repeat count keeps the wait image spinning
			// until a later refresh sees STATE_YES or another state and clears it.
			if(GlobalParam.param[46].GetState() == CodeState.STATE_RCV){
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
	}
	
	//-----------------------------------------------------------------------------
	//рН Верхнее значение
	//-----------------------------------------------------------------------------
	private void CalibrpHHi_disp() {
		// pH Hi shows only its own value with the optional OK prefix, without the live reading
		// that pH Low and Rx Hi include.
		String str_ok = "";
		if (fl_calibr_pH_Hi_is_ok) str_ok = "OK  ";
			
		if(GlobalParam.param[47].GetState() == CodeState.STATE_YES){
			btnParStrCalibrpHHi.getTVParamVal().setText(str_ok + GlobalParam.param[47].GetValStr());
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
		} else {
			if(GlobalParam.param[47].GetState() == CodeState.STATE_RCV){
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
	}
	
	//-----------------------------------------------------------------------------
	//Rx Hi
	//-----------------------------------------------------------------------------
	private void CalibrRxHi_disp() {
		String str_ok = "";
		if (fl_calibr_Rx_Hi_is_ok) str_ok = "OK  ";
		String str;
		// The same 1000 threshold is applied to the live Rx reading in param 6, but its
		// placeholder is "---" rather than "-.-".
		if (GlobalParam.param[6].GetVal() >= 1000)
			str = "---";
		else str = GlobalParam.param[6].GetValStr();
		
		if(GlobalParam.param[50].GetState() == CodeState.STATE_YES){
			btnParStrCalibrRxHi.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[50].GetValStr());
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
		} else {
			if(GlobalParam.param[50].GetState() == CodeState.STATE_RCV){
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
	}
	
	//-----------------------------------------------------------------------------
	//pH Корекция
	//-----------------------------------------------------------------------------
	private void CalibrpHCorect_disp() {
		// The correction fields carry no OK prefix or live reading; they just mirror the state and
		// value of params 51 and 52.
		if(GlobalParam.param[51].GetState() == CodeState.STATE_YES){
			btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr());
			btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
		} else {
			if(GlobalParam.param[51].GetState() == CodeState.STATE_RCV){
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
	}
	
	//-----------------------------------------------------------------------------
	//tC Корекция
	//-----------------------------------------------------------------------------
	private void CalibrTCorect_disp() {
		if(GlobalParam.param[52].GetState() == CodeState.STATE_YES){
			btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
			btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrTCorect.getIVParamVal_wait().clearAnimation();
		} else {
			if(GlobalParam.param[52].GetState() == CodeState.STATE_RCV){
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
	}
	
	//Обновление полей калибровок
	private void RefreshStateParam() {
		// The null checks let this run safely even if it were called before the buttons are built;
		// in the shown flow it is always called after.
		if (btnParStrCalibrpHLow != null) CalibrpHLow_disp();
		if (btnParStrCalibrpHHi != null) CalibrpHHi_disp();
		if (btnParStrpHCorect != null) CalibrpHCorect_disp();
		if (btnParStrCalibrRxHi != null) CalibrRxHi_disp();
		if (btnParStrTCorect != null) CalibrTCorect_disp();
	}

	private void ParsingAnswerServer(String mess, int len_wait) {
		// Replies shorter than 8 characters are dropped before decoding, so the CRC step never
		// indexes a near-empty array.
		if (mess.length() < 8) return;	// проверка на минимальную длину принятой строки

		//декодируем принятую строку в массив данных
		byte [] rx_mess = MyConvert.AsciiToByte(mess);
		//считаем CRC
		int mess_len = rx_mess.length;
		// The CRC covers every byte except the last two, which carry the CRC itself.
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		// The low CRC byte must be second to last and the high byte last; crc 0x1A2B needs
		// rx_mess[len-2] == 0x2B and rx_mess[len-1] == 0x1A. The decoded length must also equal
		// len_wait, so a reply is accepted only as the answer it was awaited for.
		if (((byte) ((crc >> 8) & 0xff) == rx_mess[mess_len-1]) && ((byte) (crc & 0xff) == rx_mess[mess_len-2])
				&& (len_wait == rx_mess.length)) {
			//Связь установлена
			if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
			
			// Only a 70-byte full reply is decoded field by field. An 8-byte save acknowledgement
			// passes the checks above but goes straight to the confirmation step.
			if (LEN_WAIT_READ == rx_mess.length) {
				byte yy = rx_mess[10];
				byte mm = rx_mess[11];
				byte dd = rx_mess[12];
				byte cnt = rx_mess[13];
				byte init_reg = rx_mess[14];		// флаги состояния калибровок
				byte fl_pool_request = rx_mess[15];		// запрос пулу

				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
				// Bytes 5, 4 and 3 are each turned into text and joined with colons, in that
				// order, into TV_Time.
				TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+
					MyConvert.ConvByteToStr(rx_mess[4])+":"+
					MyConvert.ConvByteToStr(rx_mess[3]));

				//pH Корекция
				int ind = 16; // полезные данные начинаются c 17 байта
				// Each parameter below takes a run of byte pairs, read as value, then minimum,
				// then maximum. The pH correction uses bytes 17–18, 19–20 and 21–22. The two
				// correction parameters are read as signed, and all the others as unsigned.
				int dataTmp = MyConvert.ConvByteToSignInt(rx_mess[ind+1], rx_mess[ind+2]);
				GlobalParam.param[51].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToSignInt(rx_mess[ind+3], rx_mess[ind+4]);
				GlobalParam.param[51].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToSignInt(rx_mess[ind+5], rx_mess[ind+6]);
				GlobalParam.param[51].SetValMax(dataTmp);

				//pH Low
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+7], rx_mess[ind+8]);
				// pH Low occupies bytes 23..28. Each following triple moves on by six bytes
				// through params 47, 48, 49 and 50, ending at byte 52.
				GlobalParam.param[46].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+9], rx_mess[ind+10]);
				GlobalParam.param[46].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+11], rx_mess[ind+12]);
				GlobalParam.param[46].SetValMax(dataTmp);

				//pH Hi
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+13], rx_mess[ind+14]);
				GlobalParam.param[47].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+15], rx_mess[ind+16]);
				GlobalParam.param[47].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+17], rx_mess[ind+18]);
				GlobalParam.param[47].SetValMax(dataTmp);

				//Параметр 48
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+19], rx_mess[ind+20]);
				GlobalParam.param[48].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+21], rx_mess[ind+22]);
				GlobalParam.param[48].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+23], rx_mess[ind+24]);
				GlobalParam.param[48].SetValMax(dataTmp);

				//Параметр 49
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+25], rx_mess[ind+26]);
				GlobalParam.param[49].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+27], rx_mess[ind+28]);
				GlobalParam.param[49].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+29], rx_mess[ind+30]);
				GlobalParam.param[49].SetValMax(dataTmp);

				//Rx Hi
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+31], rx_mess[ind+32]);
				GlobalParam.param[50].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+33], rx_mess[ind+34]);
				GlobalParam.param[50].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+35], rx_mess[ind+36]);
				GlobalParam.param[50].SetValMax(dataTmp);

				// pH
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+37], rx_mess[ind+38]);
				GlobalParam.param[8].SetVal(dataTmp);

				//Rx
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+39], rx_mess[ind+40]);
				GlobalParam.param[6].SetVal(dataTmp);

				//Параметр 2
				dataTmp = MyConvert.ConvByteToInt(rx_mess[ind+41], rx_mess[ind+42]);
				GlobalParam.param[2].SetVal(dataTmp);

				//tC Корекция
				dataTmp = MyConvert.ConvByteToSignInt(rx_mess[ind+43], rx_mess[ind+44]);
				GlobalParam.param[52].SetVal(dataTmp);
				dataTmp = MyConvert.ConvByteToSignInt(rx_mess[ind+45], rx_mess[ind+46]);
				GlobalParam.param[52].SetValMin(dataTmp);
				dataTmp = MyConvert.ConvByteToSignInt(rx_mess[ind+47], rx_mess[ind+48]);
				GlobalParam.param[52].SetValMax(dataTmp);

				//Параметр 159 (однобайтовый)
				dataTmp = MyConvert.ConvByteToInt((byte)(0x00), rx_mess[ind+51]);
				// Param 159 is one byte, at index 67, paired with a zero byte. Its range is fixed
				// here to 0..10 rather than read from the device.
				GlobalParam.param[159].SetVal(dataTmp);
				GlobalParam.param[159].SetValMin(0);
				GlobalParam.param[159].SetValMax(10);

				//Проверка состояния калибровки
				if ((init_reg & 0x01) != 0) fl_calibr_pH_Low_is_ok = true;
				else fl_calibr_pH_Low_is_ok = false;
				// Each flag follows one bit of init_reg. Bit 0x01 is pH Low and 0x02 is pH Hi; the
				// next bits are 0x04 and 0x08 for the Cl flags, 0x10 for Rx Hi and 0x20 for the
				// filter pump, so a value of 0x13 sets pH Low, pH Hi and Rx Hi.
				if ((init_reg & 0x02) != 0) fl_calibr_pH_Hi_is_ok = true;
				else fl_calibr_pH_Hi_is_ok = false;

				if ((init_reg & 0x04) != 0) fl_calibr_Cl_Low_is_ok = true;
				else fl_calibr_Cl_Low_is_ok = false;
				if ((init_reg & 0x08) != 0) fl_calibr_Cl_Hi_is_ok = true;
				else fl_calibr_Cl_Hi_is_ok = false;

				if ((init_reg & 0x10) != 0) fl_calibr_Rx_Hi_is_ok = true;
				else fl_calibr_Rx_Hi_is_ok = false;

				if ((init_reg & 0x20) != 0) fl_calibr_filt_pump_is_ok = true;
				else fl_calibr_filt_pump_is_ok = false;


				// A zero request byte resets the pending pool command on the three
				// calibration-point buttons. A non-zero byte leaves them as they are.
				if (fl_pool_request == 0) {
					btnParStrCalibrpHLow.setPoolCmd(0);
					btnParStrCalibrpHHi.setPoolCmd(0);
					btnParStrCalibrRxHi.setPoolCmd(0);
				}
			}
				
			// After a save request has set the delay flag, the next accepted reply only clears
			// that flag. The edited parameter therefore stays in STATE_RCV for one more reply
			// before all parameters are marked STATE_YES and redrawn.
			mTCPClientService.setConfirm();
			if (!mTCPClientService.isFlDelayRefreshStatus()) {
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			}
			else mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}
	
	//Запрос всех параметров
	private void SendReqAllParam() {
		String mess;
		// Builds a request for all parameters of the current device. It is queued only while the
		// service is connected, and LEN_WAIT_READ is passed so that the reply is matched by
		// ParsingAnswerServer's length check.
		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
		if(mTCPClientService != null)
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
	}
	
	//Запрос на сохранение параметра
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess;
		// Writes data to the given device address. The final argument 8 is the reply length that
		// ParsingAnswerServer will require for the acknowledgement.
		mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService != null) {
			if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
			//Задержка перед запросом
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	//Метод для возобновления работы onResume
	public void m_onResume() {
		// Marks every parameter as waiting before redrawing, so each field shows a spinner until
		// the next accepted reply sets it back to STATE_YES.
		if(mTCPClientService != null) mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	//Метод для остановки работы onPause
	public void m_onPause() {
		if(mTCPClientService != null) mTCPClientService.ResendPause();
	}
		
	//Метод для окончание работы при выходе
	public void m_onStop() {
		btnFinish();
	}
		
	public void m_onDestroy() {
		// Cancelling the Timer and then clearing queued messages ensures that no TimerTick runs
		// after destruction, even one already posted.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	//Таймер для обновления состояния
	private void TimerTick() {
		if(mTCPClientService != null){
			// The list becomes visible only when the station link is up and setEnable(true) has
			// been called. With no service set, the visibility is left unchanged.
			if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
				LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}
	}
	
	class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread, so it only posts a message and does no view work here.
			handler_tim.sendEmptyMessage(0);
		}
	}
	
	//Обработка данных от прибора ответ на зпрос
	public void m_SendToParse(String data, int len_wait) {
		ParsingAnswerServer(data, len_wait);
	}
	
	//Снятие запросов по отправленным параметрам в тайм-ауте
	public void m_Finish() {
		// Drops every parameter to the "no" state, so the display methods show placeholders
		// instead of spinners on their next refresh.
		GlobalParam.SetParamStateAllNo();
	}
	
	public void m_IsConn() {
		
	}
	
	//Формирует запрос всех параметров
	public void m_SendMainFrame(){
		SendReqAllParam();
	}
	
	//Разрешение отображения окна
	public void setEnable(boolean fl){
		// The change is only seen by the next TimerTick, within about 100 ms.
		flIsEnabled = fl;
	}

	//Сохраняем в буфере вызванный тцп сервис
	public void setTCPClientService(TCPClientService tcpClientService){
		mTCPClientService = tcpClientService;
	}

	public interface InterfaceWin {
		void cb_SetWin(int win);
	}
	
	public void SetInterfaceCB(InterfaceWin callback){
		callBackInterf = callback;
	}
	
	//Метод обратной связи с классом параметров
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

		@Override
		//Сохранение значений параметров
		public void callingBack(int indexParam, int val) {
			// Each branch sends the value to the device address listed next to it, marks the
			// parameter STATE_RCV and redraws, so its field shows a spinner until a later reply
			// confirms it. Any other index is ignored.
			if (indexParam == 46) {
				SendReqSaveParam(3230, val); // pH Low
				GlobalParam.param[46].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHLow_disp();
			} else if (indexParam == 47) {
				SendReqSaveParam(3240, val); // pH Hi
				GlobalParam.param[47].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHHi_disp();
			} else if (indexParam == 50) {
				SendReqSaveParam(3220, val); // Rx Hi
				GlobalParam.param[50].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrRxHi_disp();
			} else if (indexParam == 51) {
				SendReqSaveParam(3205, val); // pH корекция
				GlobalParam.param[51].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrpHCorect_disp();
			} else if (indexParam == 52) {
				SendReqSaveParam(3241, val); // tC корекция
				GlobalParam.param[52].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				CalibrTCorect_disp();
			}
		}

		@Override
		//Перейден на следующие окно
		public void callingBackGoto(int win) {
			// Forwards the window change to the host; SetInterfaceCB must have been called first.
			callBackInterf.cb_SetWin(win);
		}
		
		@Override
		//Команды калибровки: 1 - запуск, 0 - остановка
		public void callingBackCommand(int indexParam, int cmd) {
			if (indexParam == 46) {
				// For each calibration index, cmd 1 sends the start address and cmd 0 sends the
				// stop address, both with data 0. Indexes 48 and 49 are handled although no button
				// here uses them, and any other cmd value sends nothing.
				if (cmd == 1) SendReqSaveParam(201, 0);
				else if (cmd == 0) SendReqSaveParam(206, 0);
			} else if (indexParam == 47) {
				if (cmd == 1) SendReqSaveParam(202, 0);
				else if (cmd == 0) SendReqSaveParam(207, 0);
			} else if (indexParam == 48) {
				if (cmd == 1) SendReqSaveParam(203, 0);
				else if (cmd == 0) SendReqSaveParam(208, 0);
			} else if (indexParam == 49) {
				if (cmd == 1) SendReqSaveParam(204, 0);
				else if (cmd == 0) SendReqSaveParam(209, 0);
			} else if (indexParam == 50) {
				if (cmd == 1) SendReqSaveParam(205, 0);
				else if (cmd == 0) SendReqSaveParam(210, 0);
			}
		}
		
		@Override
		//Обратная связь для строки
		public void callingBackString(int indexParam, String str) {
			//Пока ничего не выполняем
		}
	}
	
}
