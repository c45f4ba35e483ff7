/*
 * Shows and edits four pump-assignment settings held in GlobalParam.param[75] to [78], each drawn
 * by a BtnParamString row whose value is an index into GlobalParam.AssignPump. A 100 ms Timer
 * posts to a Handler, so TimerTick runs on the thread that built the view; it shows the list only
 * while the TCP service reports a station connection and the window is enabled. The host injects a
 * TCPClientService, calls m_SendMainFrame to queue a read request and passes each reply to
 * m_SendToParse, which checks the CRC and length, updates the time and the four params, and
 * redraws. Edits arrive through BtnParamStringCallback, which queues a write, marks the param as
 * waiting and sets a one-cycle delay flag on the service, so the next accepted reply does not
 * reset the states.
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

public class WinDominatorAssignPump extends RelativeLayout {
    public  final String TAG = "WinDominatorAssignPump";
    private Context mContext;

    /**
     * Container inflated from R.layout.win_list; it stays GONE until TimerTick sees both a station
     * connection and flIsEnabled, so the rows are hidden whenever either condition fails.
     */
    private LinearLayout LL_Win_List;
    /**
     * Rows for params 75 to 78, in order; each BtnParamString is built with its param index as its
     * id, and that same id comes back in callingBack to choose the write address.
     */
    private BtnParamString btnParStrAggignPump1;
    private BtnParamString btnParStrAggignPump2;
    private BtnParamString btnParStrAggignPump3;
    private BtnParamString btnParStrAggignPump4;

	/**
	 * Null until setTCPClientService is called; most uses check for null first and then skip their
	 * network step.
	 */
	private TCPClientService mTCPClientService;

	/**
	 * Fires every 100 ms from construction until m_onDestroy cancels it; its task runs on the
	 * Timer's own thread, so it only posts to handler_tim.
	 */
	private Timer timer;
	/**
	 * Created with the no-argument constructor inside initComponent, so it is bound to the Looper
	 * of the thread constructing the view, where TimerTick can touch views.
	 */
	private Handler handler_tim;
	
	/**
	 * Set by setEnable or directly; read only by TimerTick when it decides whether the list is
	 * visible.
	 */
	public boolean flIsEnabled;
	
	//Interface
	public interface InterfaceWin{
		/**
		 * Receives, unchanged, the id passed to callingBackGoto.
		 */
		void cb_SetWin(int i);
	}
	InterfaceWin callBackInterf;
	
	////////////////////////////////////////////////////////////////////////
	private static final int m = -8;
    private static final int k = -5;
	/**
	 * Byte length of a full read reply; it is both the expected length when the read is queued and
	 * the test that selects the decoding branch in ParsingAnswerServer, so the two uses must stay
	 * equal.
	 */
	private static final int LEN_WAIT_READ = 23;
    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;

	public WinDominatorAssignPump(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	//Инициализация переменных
	private void initComponent() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to this RelativeLayout,
		// which is why findViewById can later find LL_Win_List and TV_Time.
		layoutInflater.inflate(R.layout.win_list, this);

		flIsEnabled = false;
		
		//Создание кнопок
        btnParStrAggignPump1 = new BtnParamString(mContext, 75, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump2 = new BtnParamString(mContext, 76, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump3 = new BtnParamString(mContext, 77, "Насос 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump4 = new BtnParamString(mContext, 78, "Насос 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);

		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		LL_Win_List.addView(btnParStrAggignPump1);
        LL_Win_List.addView(btnParStrAggignPump2);
        LL_Win_List.addView(btnParStrAggignPump3);
        LL_Win_List.addView(btnParStrAggignPump4);
		// Hidden at start; only TimerTick makes it visible.
		LL_Win_List.setVisibility(View.GONE);
				
		// Each of params 75 to 78 is limited to the range 0 to AssignPump.length - 1, the last
		// valid index into the names array when displayed.
		final int fMax = GlobalParam.AssignPump.length - 1;
        GlobalParam.param[75].SetValMin(0);
        GlobalParam.param[75].SetValMax(fMax);
        GlobalParam.param[76].SetValMin(0);
        GlobalParam.param[76].SetValMax(fMax);
        GlobalParam.param[77].SetValMin(0);
        GlobalParam.param[77].SetValMax(fMax);
        GlobalParam.param[78].SetValMin(0);
        GlobalParam.param[78].SetValMax(fMax);
		
		//handler for timer ticks on the UI thread
		handler_tim = new Handler() {
			public void handleMessage(Message msg) {
				TimerTick();
		  }
		};
		// Ticks start at once (delay 0) and repeat every 100 ms; each tick goes through
		// handler_tim, so TimerTick runs on the Looper thread, not on the Timer thread.
		timer = new Timer();		
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// Draws the first state of the four rows from whatever states GlobalParam holds, before
		// any reply arrives.
		RefreshStateParam();
		ParamStringCB = new BtnParamStringCallback();		
	}
	/**
	 * Registers ParamStringCB through a static call on BtnParamString rather than on the four
	 * rows; edits from the rows reach this window only after this call.
	 */
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	/**
	 * Stops each row's own timer; called from m_onStop.
	 */
	private void btnFinish(){
        btnParStrAggignPump1.TimerCancel();
        btnParStrAggignPump2.TimerCancel();
        btnParStrAggignPump3.TimerCancel();
        btnParStrAggignPump4.TimerCancel();
	}

    ////////////////////////////////////////////////////////////////////////////////////
    private void AssignPump1_disp()  {
        // Shows the name only when the value is confirmed and indexes inside AssignPump; for
        // example, with a 3-entry array a value of 3 fails the bound test, is not STATE_RCV, and
        // falls to the "---" branch.
        if(GlobalParam.param[75].GetState() == CodeState.STATE_YES && GlobalParam.param[75].GetVal() < GlobalParam.AssignPump.length)
        {
            btnParStrAggignPump1.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[75].GetVal()]);
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[75].GetState() == CodeState.STATE_RCV)
        {
            // While a value is pending, the text is hidden and the wait image spins with an
            // infinite repeat until a later call clears the animation.
            btnParStrAggignPump1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump1.getIVParamVal_wait().startAnimation(btnParStrAggignPump1.anim);
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            // Any other state, or a confirmed but out-of-range value, shows "---" and stops the
            // animation, so an earlier wait spinner does not keep running.
            btnParStrAggignPump1.getTVParamVal().setText("---");
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private void AssignPump2_disp() {
        // Same three-way display as AssignPump1_disp, for param 76 and row 2.
        if (GlobalParam.param[76].GetState() == CodeState.STATE_YES && GlobalParam.param[76].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump2.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[76].GetVal()]);
            btnParStrAggignPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[76].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump2.getIVParamVal_wait().startAnimation(btnParStrAggignPump2.anim);
            btnParStrAggignPump2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAggignPump2.getTVParamVal().setText("---");
            btnParStrAggignPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private void AssignPump3_disp() {
        // Same three-way display as AssignPump1_disp, for param 77 and row 3.
        if (GlobalParam.param[77].GetState() == CodeState.STATE_YES && GlobalParam.param[77].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump3.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[77].GetVal()]);
            btnParStrAggignPump3.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump3.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[77].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump3.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump3.getIVParamVal_wait().startAnimation(btnParStrAggignPump3.anim);
            btnParStrAggignPump3.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAggignPump3.getTVParamVal().setText("---");
            btnParStrAggignPump3.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump3.getIVParamVal_wait().clearAnimation();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private void AssignPump4_disp() {
        // Same three-way display as AssignPump1_disp, for param 78 and row 4.
        if (GlobalParam.param[78].GetState() == CodeState.STATE_YES && GlobalParam.param[78].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump4.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[78].GetVal()]);
            btnParStrAggignPump4.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump4.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump4.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[78].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump4.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump4.getIVParamVal_wait().startAnimation(btnParStrAggignPump4.anim);
            btnParStrAggignPump4.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump4.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAggignPump4.getTVParamVal().setText("---");
            btnParStrAggignPump4.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump4.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump4.getIVParamVal_wait().clearAnimation();
        }
    }

	/////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
	private void RefreshStateParam() {
        // Each display method reads its param's state and value afresh, so this can be called
        // after any state or value change.
        if (btnParStrAggignPump1 != null) AssignPump1_disp();
        if (btnParStrAggignPump2 != null) AssignPump2_disp();
        if (btnParStrAggignPump3 != null) AssignPump3_disp();
        if (btnParStrAggignPump4 != null) AssignPump4_disp();
    }

	////////////////////////////////////////////////////////////////////////////////////
	private void ParsingAnswerServer(String mess, int len_wait) {
		//расшифровываем ответ на чтение текущих параметров
		if (mess.length() < 8) return;
				
		// The remaining characters are converted to bytes; the last two bytes carry the CRC of
		// everything before them.
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;	
        // The CRC covers bytes 0 to mess_len-3; for a 23-byte read reply that is bytes 0 to 20,
        // with the CRC low byte expected at index 21 and the high byte at index 22.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		
		// A frame is accepted only if both CRC bytes match and its length equals the length the
		// request was queued with; any other frame is ignored without confirming or touching the
		// display.
		if( ( (byte)((crc>>8)&0xff)== rx_mess[mess_len-1] ) &&
			( (byte)(crc&0xff) == rx_mess[mess_len - 2]) && 
			(len_wait == rx_mess.length)					)
		{
			if(mTCPClientService != null){
				mTCPClientService.SetClientIsConnectedToStation();	//Соединение с сервером установлено
			}
			
			// Only a full read reply is decoded; an 8-byte write acknowledgment passes the checks
			// above but skips this block and goes straight to the confirm and refresh steps.
			if(LEN_WAIT_READ == rx_mess.length)
			{
				 //расшифровываем ответ
			    byte rxByte10 = rx_mess[10];
			    byte rxByte11 = rx_mess[11];
			    byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];

				byte rxByte14 = rx_mess[14];
				byte rxByte15 = rx_mess[15];

				//выводим время
				TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
				// The time is shown from bytes 5, 4 and 3 as hours:minutes:seconds.
				TV_Time.setText(
						MyConvert.ConvByteToStr(rx_mess[5]) +		 //час
						(":") +
						MyConvert.ConvByteToStr(rx_mess[4]) +		 //мин
						(":") +
						MyConvert.ConvByteToStr(rx_mess[3])          //сек
				);

                // Bytes 17 to 20 hold the four assignments in param order, just before the two CRC
                // bytes; each one is passed to ConvByteToInt with 0 as its first byte.
                GlobalParam.param[75].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                GlobalParam.param[76].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
                GlobalParam.param[77].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
                GlobalParam.param[78].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));

            }
			mTCPClientService.setConfirm();    				
			// With no pending write, all params become STATE_YES and the rows redraw with the new
			// values; right after a write the flag is cleared instead, so the written param stays
			// STATE_RCV and its spinner shows for one more reply.
			if(false == mTCPClientService.isFlDelayRefreshStatus()){
				GlobalParam.SetParamStateAllYes();   //всем параметрам устанавливаем "обновить из прибора"
				RefreshStateParam();				//Обновляем состояние параметров на экране
			}
			else{
				mTCPClientService.setFlDelayRefreshStatus(false);	//После отправки запроса на запись задержка на 1 цикл
			}
		}				
	}
		
	////////////////////////////////////////////////////////////////////////////////////
	private void SendReqAllParam(){
		//отправляем запрос серверу на чтение настроечных параметров
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 8);

		// The request string is built even when there is no service; with no service or no
		// connection, nothing is queued.
		if(mTCPClientService == null){
			return;
		}
		if(mTCPClientService.isConnected()){
			// Queued with LEN_WAIT_READ as the expected reply length, which lets the length test
			// in ParsingAnswerServer pass for the read reply.
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

    /////////////////////////////////////////////////////////////	
	private void SendReqSaveParam(int addr_elem, int data){
		//отправляем запрос серверу на запись параметра в прибор
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		
		if(mTCPClientService == null){
			return;
		}	 			    	
		if(mTCPClientService.isConnected()){
			// Write requests expect an 8-byte reply; addr_elem comes from callingBack and is one
			// of 3300, 3310, 3320 or 3330.
			mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
		}
		/// Задержка на 1 цикл, чтобы записанные параметры не обновились из прибора
		mTCPClientService.setFlDelayRefreshStatus(true);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	public void m_onResume()
	{
		if(mTCPClientService != null){
			mTCPClientService.ResendResume();
		}	 
		// Marks every param STATE_RCV, so all rows show spinners until an accepted reply, arriving
		// with no pending write, sets them to STATE_YES.
		GlobalParam.SetParamStateAllRCV();    //всем параметрам устанавливаем "выполнено"
		RefreshStateParam();				//Обновляем состояние параметров на экране
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	public void m_onPause()
	{
		if(mTCPClientService != null){
			mTCPClientService.ResendPause();
		}	 
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	public void m_onStop()
	{
		btnFinish();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	public void m_onDestroy()
	{
		// Timer.cancel stops further ticks, and no new Timer is created, so the list's visibility
		// is no longer updated after this.
		timer.cancel();
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	private void TimerTick() 
	{
		// With no service, visibility is left unchanged, which after init means the list stays
		// hidden.
		if(mTCPClientService != null)
		{
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
			{
				LL_Win_List.setVisibility(View.VISIBLE);				
			}
			else{
				LL_Win_List.setVisibility(View.GONE);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	public void m_SendToParse(String data, int len_wait)
	{
		// Entry point for replies; len_wait must be the length the request was queued with,
		// because ParsingAnswerServer rejects any other length.
		ParsingAnswerServer(data, len_wait);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	public void m_Finish()
	{
		// Sets every param to the "no" state; the rows are not redrawn here.
		GlobalParam.SetParamStateAllNo();
	}
	
	
	public void m_IsConn()
	{
	}
	
	///////////////////////////////////////////////////////////////////////
	public void m_SendMainFrame()
	{
		// Each call queues one read request; nothing in this class repeats it.
		SendReqAllParam();
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setEnable(boolean fl)
	{
		flIsEnabled = fl;
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setTCPClientService(TCPClientService tTCPClientService)
	{
		mTCPClientService = tTCPClientService;
	}
	
	///////////////////////////////////////////////////////////////////////
	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}
	
	//////////////////////////////////////////////////////////////
    class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread; only a message is sent, so view work stays on the
			// handler's thread.
			handler_tim.sendEmptyMessage(0);
		}
	}	
    
 	//////////////////////////////////////////////////////////////
 	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

		@Override
		public void callingBack(int id, int val) {
			// Each row id maps to a write address 10 apart, from 75 to 3300 through 78 to 3330;
			// for example, choosing 2 on row 3 (id 77) queues a write of 2 to 3320, sets param 77
			// to STATE_RCV and redraws so its spinner appears. Ids outside 75 to 78 are ignored.
			if(id == (75))
            {
			    SendReqSaveParam(3300, val);
				GlobalParam.param[75].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
                AssignPump1_disp();
			}
            else if(id == (76))
            {
                SendReqSaveParam(3310, val);
                GlobalParam.param[76].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump2_disp();
            }
            else if(id == (77))
            {
                SendReqSaveParam(3320, val);
                GlobalParam.param[77].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump3_disp();
            }
            else if(id == (78))
            {
                SendReqSaveParam(3330, val);
                GlobalParam.param[78].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump4_disp();
            }
		}

		/**
		 * String and command callbacks are ignored by this window.
		 */
		@Override
		public void callingBackString(int id, String str) {
		}

		@Override
		public void callingBackCommand(int id, int cmd) {
		}

		@Override
		public void callingBackGoto(int getidCur) {
			// SetInterfaceCB must have been called first; the id goes to cb_SetWin unchanged.
			callBackInterf.cb_SetWin(getidCur);
		}
 	}
 	/**
 	 * Assigned at the end of initComponent and handed to BtnParamString by setCB_from_Activity.
 	 */
 	BtnParamStringCallback ParamStringCB;
}
