/*
 * Shows the station's alarm log as a list of text buttons, rebuilding the list only when the
 * reported entry count changes. The owning screen supplies a TCPClientService and enable flag,
 * queues a request with m_SendMainFrame and feeds replies to m_SendToParse, which checks CRC-16
 * and length before decoding. A 100 ms timer shows the list only while connected and enabled. A
 * callingBackGoto with the alarms-log id sends a write of zero to element 9 and resets the rebuild
 * state. The entry counts are static, so every instance shares them.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLLogAlarm extends RelativeLayout {
	public final String TAG = "WinSPBLLogAlarm";

	/**
	 * Full log reply length in bytes; it is both the expected length passed with the request and
	 * the only length that gets decoded.
	 */
	private static final int LEN_WAIT_READ = 206;
	
	private static final int NEG_FIVE = -5;
	private static final int NEG_EIGHT = -8;
	
	private Context mContext;
	private TCPClientService mTCPClientService;
	BtnParamStringCallback ParamStringCB;

	public boolean flIsEnabled;

	private LinearLayout LL_Win_List, LL_ClearLog;
	
	private boolean flHasGot;
	/**
	 * log_amount_str_old holds the count last drawn; a differing new count is what triggers a
	 * rebuild.
	 */
	private static int log_amount_str, log_amount_str_old;
	
	private BtnParamString btnParStrLogAlarmClear;
	
	/**
	 * Indexed by the entry-number byte of each log record; out-of-range numbers fall back to the
	 * first label.
	 */
	public static final String[] LogAlarmStr = {"Фильтрация1 с/х",
										"Фильтрация1 перегруз.",
										"Внешняя блокировка",
										"Фильтрация2 с/х",
										"Фильтрация2 перегруз.",
										"POWER ON",
										"Долив",
										"Нет потока",
										"Промывка"};
	public static ArrayList< BtnParamString > btnParStrLog = new ArrayList<BtnParamString>();

	InterfaceWin callBackInterf;

	private Handler handler_tim;
	private Timer timer;

	public interface InterfaceWin {
		void cb_SetWin(int win_id);
	}

	/**
	 * Runs on the Timer thread, so it only posts a message; the Handler built in initComponent
	 * then calls TimerTick on the thread that created this view.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}}

	public WinSPBLLogAlarm(Context context)
	{
		super(context);
		mContext = context;
		initComponent();
	}

	private void initComponent() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.win_list_stat, this);
		
		flIsEnabled = false;
		
		log_amount_str = 0; 
		log_amount_str_old = 0;
		flHasGot = false;
		
		btnParStrLogAlarmClear = new BtnParamString(mContext, GlobalParam.MENU_ALARMS_LOG, "ОЧИСТИТЬ СПИСОК", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		LL_ClearLog = (LinearLayout) findViewById(R.id.LL_ClearLog);
		LL_ClearLog.addView(btnParStrLogAlarmClear);
		LL_ClearLog.setVisibility(View.GONE);
		
		handler_tim = new Handler(){@Override
		public void handleMessage(Message msg) {TimerTick();}};
		 
		timer = new Timer();
		// First tick at once, then every 100 ms until m_onDestroy cancels the timer.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		RefreshStateParam();
		
		ParamStringCB = new BtnParamStringCallback();
	} 
	
	/**
	 * Must be called from the activity so that BtnParamString gets this panel's ParamStringCB.
	 */
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
	private void btnFinish()
	{
		btnParStrLogAlarmClear.TimerCancel();
	}
	
	private void RefreshStateParam() {

	}

	private void ParsingAnswerServer(String mess, int len_wait)
	{
		// Strings under 8 characters are dropped before any conversion or CRC indexing.
		if (mess.length() < 8) return;
		
		final byte[] rx_mess;
		int mess_len;
		byte rxByte10,rxByte11,rxByte12,rxByte13,rxByte14,rxByte15,rxByte16,rxByte17,rxByte18,rxByte19;

		rx_mess = MyConvert.AsciiToByte(mess);
		mess_len = rx_mess.length;
		
		//1. Get CRC message
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		//2. Compare CRC message
		byte crc_h = (byte)((crc >> 8) & 0xFF);
		byte crc_l = (byte)(crc & 0xFF);
		
		// The CRC covers all but the last two bytes and is stored low byte first; for a 206-byte
		// frame it is computed over bytes 0..203, with the low byte at 204 and the high byte at
		// 205.
		if( (crc_h == rx_mess[mess_len - 1]) &&
			(crc_l == rx_mess[mess_len - 2]) &&
			(len_wait == rx_mess.length))
		{
			if (mTCPClientService != null)
				mTCPClientService.SetClientIsConnectedToStation();

			if(LEN_WAIT_READ == rx_mess.length)
			{
				rxByte10 = rx_mess[10];
				rxByte11 = rx_mess[11];
				rxByte12 = rx_mess[12];
				rxByte13 = rx_mess[13];
				rxByte14 = rx_mess[14];
				rxByte15 = rx_mess[15];
				rxByte16 = rx_mess[16];
				rxByte17 = rx_mess[17];
				rxByte18 = rx_mess[18];
				rxByte19 = rx_mess[19];

				{
					TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
					// Shown as byte 5, byte 4, byte 3 joined by colons.
					TV_Time.setText((MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3])));
					// Byte 21 is the window id, byte 22 the entry count and byte 23 the ring
					// position used as the starting point.
					int win_id = MyConvert.ConvByteToInt((byte)0,rx_mess[21]);
					log_amount_str = MyConvert.ConvByteToInt((byte)0, rx_mess[22]); 
					int log_ptr = MyConvert.ConvByteToInt((byte)0, rx_mess[23]); 
					// The list is rebuilt only once per count change; flHasGot stays true until
					// a count change or the clear button resets it, so later frames with the same
					// count do not redraw the list.
					if (log_amount_str != log_amount_str_old) flHasGot = false;
					if ((win_id == GlobalParam.MENU_ALARMS_LOG) && (flHasGot == false)) {
						if (log_amount_str != log_amount_str_old) {
							flHasGot = true;
							log_amount_str_old = log_amount_str;

							LL_Win_List.removeAllViews(); 
							btnParStrLog.clear();
							if (log_amount_str != 0) LL_ClearLog.setVisibility(View.VISIBLE);
							for (int i = 0; i < log_amount_str; i++) {
								// Records are 6 bytes from offset 24, one per ring position; with
								// log_ptr 3 and i 0 the position is 3, giving index 36, so bytes
								// 36..41 are read.
								int index = 24 + ((AlarmLogCalkPtr(log_ptr, i)-1)*6);
								// Skips any record that would start before offset 24 or reach into
								// the CRC bytes; position 30 gives index 198, whose last byte 203
								// still fits.
								if ((index < 24) || (index + 6 > mess_len - 2)) continue;
								int num = MyConvert.ConvByteToInt((byte)0, rx_mess[index + 0]);
								int hour = MyConvert.ConvByteToInt((byte)0, rx_mess[index + 1]);
								int min = MyConvert.ConvByteToInt((byte)0, rx_mess[index + 2]);
								int date = MyConvert.ConvByteToInt((byte)0, rx_mess[index + 3]);
								int month = MyConvert.ConvByteToInt((byte)0, rx_mess[index + 4]);
								int year = MyConvert.ConvByteToInt((byte)0, rx_mess[index + 5]);
								
								if (num >= LogAlarmStr.length) num = 0;
								// The year byte is printed after a literal "20".
								String str = LogAlarmStr[num] + "-" + GlobalParam.StrFormat(hour,8) + ":" + GlobalParam.StrFormat(min,8);
								str += " " + GlobalParam.StrFormat(date,8) + "."
										  +  GlobalParam.StrFormat(month,8) + ".20"
										  +  GlobalParam.StrFormat(year,8);
								
								BtnParamString tmpBtnParam = new BtnParamString(mContext, 0, str, BtnParamString.BTN_PARAM_EDIT_EMPTY);
								btnParStrLog.add(tmpBtnParam);
								LL_Win_List.addView(tmpBtnParam);
							}
						}
					}
				}
			}

			// Every reply that passes the checks is confirmed; the full-state refresh is skipped
			// once after SendReqSaveParam has set the delay flag.
			mTCPClientService.setConfirm();
			if(mTCPClientService.isFlDelayRefreshStatus() == false)
			{
				GlobalParam.SetParamStateAllYes();
				RefreshStateParam();
			}
			else
				mTCPClientService.setFlDelayRefreshStatus(false);
		}
	}

	// Log is a ring buffer of 30 entries, positions 1..30
	int AlarmLogCalkPtr(int log_ptr, int c) {
		// Steps back c places from log_ptr, wrapping below 1; log_ptr 2 and c 5 give -3, which
		// becomes 27.
		int tmp_ptr = log_ptr-c;
		if (tmp_ptr < 1) tmp_ptr += 30;
		return tmp_ptr;
	}
	
	private void SendReqAllParam()
	{
		final String mess;

		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_ALARMS_LOG);

		if (mTCPClientService == null)
			return;
		if( mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		
	}

	private void SendReqSaveParam(int addr_elem, int data)
	{
		final String mess;
			mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

		if (mTCPClientService == null)
			return;
		if(mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

		mTCPClientService.setFlDelayRefreshStatus(true);
	}

	public void m_onResume()
	{
		if (mTCPClientService != null)
			mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	
	}

	public void m_onPause()
	{
		if (mTCPClientService != null)
			mTCPClientService.ResendPause();
	}

	public void m_onStop()
	{
		btnFinish();
	}

	public void m_onDestroy()
	{
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}

	private void TimerTick()
	{
		// The else pairs with the inner if, so with no service attached the list's visibility is
		// left as it was.
		if (mTCPClientService != null)
			if( mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
				LL_Win_List.setVisibility(View.VISIBLE);
			else
				LL_Win_List.setVisibility(View.GONE);
	}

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
		flIsEnabled = fl;
	}

	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		mTCPClientService = tTCPClientService;
	}

	public void SetInterfaceCB(InterfaceWin iCB)
	{
	    callBackInterf = iCB;
	}

	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
		public void callingBack(int id, int index_refresh){
		}
		public void callingBackCommand(int id, int command){
		}
		public void callingBackString(int id, String event){
		}
		public void callingBackGoto(int id){
			// Setting the old count to the current one stops frames with an unchanged count from
			// redrawing, while clearing flHasGot lets the next changed count, such as a cleared
			// log reporting zero, rebuild the list; with zero entries the clear button stays
			// hidden.
			if (id == GlobalParam.MENU_ALARMS_LOG) {
				SendReqSaveParam(9,0);
				log_amount_str_old = log_amount_str;
				LL_ClearLog.setVisibility(View.GONE);
				flHasGot = false;

			}
		}	
	}; 
}
