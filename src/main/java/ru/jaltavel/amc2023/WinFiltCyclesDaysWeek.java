/*
 * Builds a window with seven day-of-week buttons for filtering cycles and keeps it in step with a
 * station over TCPClientService. A Timer fires every 100 ms into handler_tim, and TimerTick shows
 * the list only while the station link is up and setEnable(true) has been called. m_SendMainFrame
 * queues a read request. A reply string given to m_SendToParse is checked for CRC and expected
 * length, and the selected day's eight two-byte values are copied into
 * GlobalParam.param[202..209]. Tapping a day stores its index in
 * GlobalParam.filt_cycle_day_of_week and asks the host, through InterfaceWin, to open the
 * cycle-editing window.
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

import java.util.Timer;
import java.util.TimerTask;

public class WinFiltCyclesDaysWeek extends RelativeLayout {

	public final String TAG = "WinFiltCyclesDaysWeek";

	private static final int k = -5, m = -8;
	/**
	 * Decoded byte length of a full read reply, CRC included; ParsingAnswerServer decodes day data
	 * only from replies of exactly this size.
	 */
	private final static int LEN_WAIT_READ = 136;
	private LinearLayout LL_Win_List;
	private BtnParamString btnParStrFiltCyclesMonday;	
	private BtnParamString btnParStrFiltCyclesTuesday;	
	private BtnParamString btnParStrFiltCyclesWednsday;	
	private BtnParamString btnParStrFiltCyclesThurday;	
	private BtnParamString btnParStrFiltCyclesFriday;	
	private BtnParamString btnParStrFiltCyclesSaturday;	
	private BtnParamString btnParStrFiltCyclesSunday;
	
	private Context mContext;
	private TCPClientService mTCPClientService;
	private Handler handler_tim;
	private Timer timer;
	public boolean flIsEnabled;
	
	/**
	 * Number of start/stop slots per day; CycleDurDay reads it when it is constructed, so a later
	 * change doesn't resize days already built.
	 */
	private int CYCLES_OF_DAY = 4;
	
	BtnParamStringCallback ParamStringCB;
	
	private class CycleDur
	{
		int start;
		int stop;
	}
	
	/**
	 * Holds CYCLES_OF_DAY CycleDur slots for one day; every slot starts as null until assigned.
	 */
	private class CycleDurDay
	{
		CycleDur[] dur;
		
		CycleDurDay()
		{
			dur = new CycleDur[CYCLES_OF_DAY];
		}
	}

	/**
	 * One entry per weekday, indexes 0–6 matching the button ids; each entry starts null.
	 */
	private CycleDurDay[] filt_cycles_day = new CycleDurDay[7];
	
	public WinFiltCyclesDaysWeek(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

	private void initComponent() {
		
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this);
		
		
		flIsEnabled = false;

		// Ids 0–6 are the weekday indexes that callingBackGoto stores as the selected day.
		btnParStrFiltCyclesMonday    = new BtnParamString(mContext, 0, "ПН", BtnParamString.BTN_PARAM_EDIT_EMPTY);	
		btnParStrFiltCyclesTuesday   = new BtnParamString(mContext, 1, "ВТ", BtnParamString.BTN_PARAM_EDIT_EMPTY);	
		btnParStrFiltCyclesWednsday  = new BtnParamString(mContext, 2, "СР", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrFiltCyclesThurday   = new BtnParamString(mContext, 3, "ЧТ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrFiltCyclesFriday    = new BtnParamString(mContext, 4, "ПТ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrFiltCyclesSaturday  = new BtnParamString(mContext, 5, "СБ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
		btnParStrFiltCyclesSunday= new BtnParamString(mContext, 6, "ВС", BtnParamString.BTN_PARAM_EDIT_EMPTY);


		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

		LL_Win_List.addView(btnParStrFiltCyclesMonday);
		LL_Win_List.addView(btnParStrFiltCyclesTuesday);
		LL_Win_List.addView(btnParStrFiltCyclesWednsday);
		LL_Win_List.addView(btnParStrFiltCyclesThurday);
		LL_Win_List.addView(btnParStrFiltCyclesFriday);
		LL_Win_List.addView(btnParStrFiltCyclesSaturday);
		LL_Win_List.addView(btnParStrFiltCyclesSunday);
		// Hidden until TimerTick sees both a live station link and flIsEnabled.
		LL_Win_List.setVisibility(View.GONE);

		// The no-argument Handler binds to the constructing thread's Looper, so TimerTick runs
		// there and not on the Timer's background thread; the view changes it makes need that
		// thread to be the UI thread.
		handler_tim = new Handler()
		{ /* обработка сообщений от "бомбы" */
			public void handleMessage(Message msg)
		    {
			TimerTick();  /* по тику - обработка (каждые 100 мСек) */
		    }};
		     
		    timer = new Timer(); /* "бомба", тикает (дергает handler_tim) каждые 100 мСек */
		    // First tick at once, then every 100 ms; the timer runs until m_onDestroy cancels it.
		    timer.schedule(new UpdateTimeTask(), 0, 100);
		    
		RefreshStateParam();		
		
		ParamStringCB  = new BtnParamStringCallback();
	}

	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}    
	}
	
	/**
	 * Passes ParamStringCB to BtnParamString's static registration; button events reach
	 * BtnParamStringCallback only after this call.
	 */
	public void setCB_from_Activity()
	{
		BtnParamString.BtnParamStringCBInit(ParamStringCB);		
	}
	
	/**
	 * Stops each day button's own timer; m_onStop calls it.
	 */
	private void btnFinish()
	{
		btnParStrFiltCyclesMonday.TimerCancel();
		btnParStrFiltCyclesTuesday.TimerCancel();
		btnParStrFiltCyclesWednsday.TimerCancel();
		btnParStrFiltCyclesThurday.TimerCancel();
		btnParStrFiltCyclesFriday.TimerCancel();
		btnParStrFiltCyclesSaturday.TimerCancel();
		btnParStrFiltCyclesSunday.TimerCancel();
	}
	
	
	private void RefreshStateParam()
	{
	}
	
	
	/**
	 * Order of checks: strings under 8 chars are rejected before decoding, then the CRC is
	 * verified, then the decoded length must equal len_wait. Only a reply passing all three marks
	 * the station connected. A write acknowledgment (len_wait 8, as SendReqSaveParam sends) skips
	 * day decoding but is still confirmed.
	 */
	private void ParsingAnswerServer(String mess, int len_wait)
	{
        if(mess.length() < 8) return;
		
		byte[] rx_mess;
		int crc;
        
		rx_mess = MyConvert.AsciiToByte(mess);
		
		int mess_len = rx_mess.length;
		
		// The CRC covers every byte but the last two, which hold it low byte first: for crc 0x1234
		// the reply must end with 0x34 then 0x12.
		crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		if(((byte)(crc>>8 & 0x00ff) != rx_mess[mess_len - 1]) 
		|| ((byte)(crc & 0x00ff) != rx_mess[mess_len - 2])) return;
		
		if(len_wait != rx_mess.length) return;
		
		
		
		if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		

		if(LEN_WAIT_READ == rx_mess.length)
		{
			byte field1 = rx_mess[10];
			byte field2 = rx_mess[11];
			byte field3 = rx_mess[12];
			byte field4 = rx_mess[13];
			byte field5 = rx_mess[14];
			byte field6 = rx_mess[15];
			byte field7 = rx_mess[16];
			byte field8 = rx_mess[17];
			byte field9 = rx_mess[18];
			byte field10 = rx_mess[19];
			
			// Bytes 5, 4 and 3, in that order, form the colon-separated time text.
			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
			
			
			// 16 bytes per day of week, starting at offset 22
			int sh = GlobalParam.filt_cycle_day_of_week*16+22;
			// For day 2, sh is 54 and the values come from bytes 54–69; for day 6, sh is 118 and
			// the last byte read is 133, just before the CRC bytes 134–135.
			int param;
			
			param = MyConvert.ConvByteToInt(rx_mess[0+sh],rx_mess[1+sh]);
			GlobalParam.param[202].SetVal(param);

			param = MyConvert.ConvByteToInt(rx_mess[2+sh],rx_mess[3+sh]);
			GlobalParam.param[203].SetVal(param);

			param = MyConvert.ConvByteToInt(rx_mess[4+sh],rx_mess[5+sh]);
			GlobalParam.param[204].SetVal(param);
			
			param = MyConvert.ConvByteToInt(rx_mess[6+sh],rx_mess[7+sh]);
			GlobalParam.param[205].SetVal(param);

			param = MyConvert.ConvByteToInt(rx_mess[8+sh],rx_mess[9+sh]);
			GlobalParam.param[206].SetVal(param);

			param = MyConvert.ConvByteToInt(rx_mess[10+sh],rx_mess[11+sh]);
			GlobalParam.param[207].SetVal(param);

			param = MyConvert.ConvByteToInt(rx_mess[12+sh],rx_mess[13+sh]);
			GlobalParam.param[208].SetVal(param);

			param = MyConvert.ConvByteToInt(rx_mess[14+sh],rx_mess[15+sh]);
			GlobalParam.param[209].SetVal(param);
		}
				
		// Reached for every reply that passed the checks, whether or not it was a full read.
		mTCPClientService.setConfirm();

		// After a save, the first accepted reply only clears the delay flag; param states become
		// YES on the reply after that.
		if(!mTCPClientService.isFlDelayRefreshStatus())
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
	 * The request is dropped rather than queued while the service is missing or disconnected.
	 */
	private void SendReqAllParam()
	{
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x33);
		if(mTCPClientService != null && mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * The delay flag is set even when not connected, so the next accepted reply skips the all-YES
	 * refresh.
	 */
	private void SendReqSaveParam(int addr_elem, int data)
	{
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService != null)
		{
			if(mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}

	/**
	 * Marks every shared param as awaiting data before refreshing, so displays show a waiting
	 * state until a reply arrives.
	 */
	public void m_onResume()
	{
		if(mTCPClientService != null)
			mTCPClientService.ResendResume();

		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
	}
	
	public void m_onPause()
	{
		if(mTCPClientService != null)
			mTCPClientService.ResendPause();
	}
	
	public void m_onStop()
	{
		btnFinish();
	}
	
	/**
	 * Cancelling the timer stops further ticks; clearing the handler drops a tick already queued,
	 * so TimerTick can't run afterwards.
	 */
	public void m_onDestroy(){
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	/**
	 * With no service set, the list keeps whatever visibility it had.
	 */
	private void TimerTick()
	{
		if(mTCPClientService != null)
		{
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
					LL_Win_List.setVisibility(View.VISIBLE);
			else LL_Win_List.setVisibility(View.GONE);
		}
		
	}
    
	public void m_SendToParse(String data, int len_wait)
	{
		ParsingAnswerServer(data, len_wait);
	}
	
    /**
     * Marks every shared param as having no value.
     */
    public void  m_Finish()
    {
    	GlobalParam.SetParamStateAllNo();
	}
	
    public void  m_IsConn()
    {
	}
	
    public void  m_SendMainFrame()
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

	public interface InterfaceWin {		
		public void cb_SetWin(int id);		
	}
	
	InterfaceWin callBackInterf;
	
	public void SetInterfaceCB(InterfaceWin iCB)
	{
		callBackInterf = iCB;
	}
	
	public class BtnParamStringCallback implements  BtnParamString.InterfaceBtnParamString
	{
	
		@Override
		public void callingBack(int id, int val) {
		}


		@Override
		public void callingBackGoto(int id) {
			
			// Only ids 0–6 change the selected day; any other id keeps the previous day but still
			// opens the editing window. SetInterfaceCB must have been called first.
			if(id >= 0 && id <= 6)
			{
				GlobalParam.filt_cycle_day_of_week = id;
			}
			
			callBackInterf.cb_SetWin(GlobalParam.MENU_ADJ_FILTERING_CYCLE);
		}
		
		@Override
		public void callingBackString(int id, String str) {
			
		}
		@Override
		public void callingBackCommand(int id, int cmd) {
			
		}
		
	}
	
}
