/*
 * Shows six device settings as editable rows and keeps them in step with a station over a TCP
 * client service, using the shared GlobalParam.param entries 35, 29, 28, 36, 37 and 38. The host
 * sets the service, calls m_SendMainFrame to queue a read request, and passes each reply to
 * m_SendToParse. The parser checks the CRC and length, unpacks a full read reply into GlobalParam,
 * and redraws the rows. Edits come back through BtnParamStringCallback, which queues a write and
 * shows a spinner on that row until a later reply arrives. A 100 ms timer shows the list while the
 * station is connected and setEnable(true) has been called, and hides it otherwise.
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

public class WinSP10FiltDoliv extends RelativeLayout {
    public final String TAG = "WinSP10FiltDoliv";

    /**
     * Receives window-switch requests forwarded from callingBackGoto; it is set through
     * SetInterfaceCB and stays null until then.
     */
    InterfaceWin callBackInterf;
    public static final String[] KranPositionStr =
            {"АВТО","ФИЛЬТРАЦИЯ","ОБР.ПРОМ.","УПЛОТНЕНИЕ","ЗАКРЫТО"};

    /**
     * One row per setting; each row is built with the GlobalParam index it displays as its id, and
     * callingBack uses that id to pick the write address.
     */
    private BtnParamString btnParStrProtectFiltPumpEn;
    private BtnParamString btnParStrDolivEn;
    private BtnParamString btnParStrDolivAverage;
    private BtnParamString btnParStrDolivDur;
    private BtnParamString btnParStrDolivPause;
    private BtnParamString btnParStrHeatPrior;

    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE = -5;

    private LinearLayout LL_Win_List;

    private Handler handler_tim;
    private Timer timer;
    private Context mContext;
    private TCPClientService mTCPClientService;
    public boolean flIsEnabled;	// флаг блокировки от верхнего кода
    /**
     * Bytes 0 to 39 carry data and bytes 40 and 41 the CRC, so 39 is the last field the parser
     * reads.
     */
    private static final int LEN_WAIT_READ = 42; // длина принятого пакета

    /**
     * mContext is stored before initComponent runs, because every row is built with it.
     */
    public WinSP10FiltDoliv(Context context) {
        super(context);

        this.mContext = context;
        initComponent();
    }

    /**
     * Inflates the shared list layout into this view and adds the rows in display order. It starts
     * the refresh timer and draws the rows from whatever states GlobalParam holds now.
     * ParamStringCB is created last, so setCB_from_Activity only has something to register once
     * the constructor has returned.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The checkbox editor takes the GlobalParam.OnOffStr labels, so the value it sends is an
        // index into that array.
        btnParStrProtectFiltPumpEn = new BtnParamString( mContext, 35,"Защита:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        btnParStrDolivEn = new BtnParamString( mContext, 29,"Долив:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        // Numeric settings use the up/down editor and display GetValStr instead of an OnOffStr
        // label.
        btnParStrDolivAverage = new BtnParamString( mContext, 28,"Долив уср.(сек):",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivDur = new BtnParamString( mContext, 36,"Долив длит.(мин):",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivPause = new BtnParamString( mContext, 37,"Долив пауза(час):",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrHeatPrior = new BtnParamString( mContext, 38,"Приор.нагрев:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrProtectFiltPumpEn);

        LL_Win_List.addView(btnParStrDolivEn);
        LL_Win_List.addView(btnParStrDolivAverage);
        LL_Win_List.addView(btnParStrDolivDur);
        LL_Win_List.addView(btnParStrDolivPause);
        LL_Win_List.addView(btnParStrHeatPrior);
        // The list stays hidden until TimerTick sees a station connection and the enable flag.
        LL_Win_List.setVisibility(View.GONE);

        // A Handler built without a Looper binds to the creating thread's Looper, so TimerTick
        // runs on the UI thread and may touch views; the Timer thread only posts an empty message
        // here.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick at once, then one every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Runs on the Timer's own background thread, which is why it only signals handler_tim and does
     * no view work itself.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Hands ParamStringCB to BtnParamString through its static init method; edits reach this
     * window only after the host calls this.
     */
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels the row timers of settings 35 and 38; m_onStop is its only caller.
     */
    private void btnFinish()
    {
        btnParStrProtectFiltPumpEn.TimerCancel();
        btnParStrHeatPrior.TimerCancel();
    }

    /**
     * Each _disp method draws one row in one of three ways. STATE_YES shows the value and stops
     * the wait animation. STATE_RCV hides the value and loops the wait icon. Any other state shows
     * a dash placeholder. Here the value indexes OnOffStr, so a value of 1 shows OnOffStr[1], and
     * the value must be a valid index into that array.
     */
    private void ProtectFiltPumpEn_disp()
    {
        if( GlobalParam.param[35].GetState() == CodeState.STATE_YES)
        {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
        else if( GlobalParam.param[35].GetState() == CodeState.STATE_RCV)
        {
            btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivEn_disp()
    {
        if( GlobalParam.param[29].GetState() == CodeState.STATE_YES)
        {
            btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
            btnParStrDolivEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
        else if( GlobalParam.param[29].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
            btnParStrDolivEn.getTVParamVal().setVisibility(GONE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrDolivEn.getTVParamVal().setText("---");
            btnParStrDolivEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Numeric rows show GetValStr in STATE_YES and use a two-dash placeholder in place of three.
     */
    private void DolivAverage_disp()
    {
        if( GlobalParam.param[28].GetState() == CodeState.STATE_YES)
        {
            btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
            btnParStrDolivAverage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
        else if( GlobalParam.param[28].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
            btnParStrDolivAverage.getTVParamVal().setVisibility(GONE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrDolivAverage.getTVParamVal().setText("--");
            btnParStrDolivAverage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivDur_disp()
    {
        if( GlobalParam.param[36].GetState() == CodeState.STATE_YES)
        {
            btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
            btnParStrDolivDur.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
        else if( GlobalParam.param[36].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
            btnParStrDolivDur.getTVParamVal().setVisibility(GONE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrDolivDur.getTVParamVal().setText("--");
            btnParStrDolivDur.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivPause_disp()
    {
        if( GlobalParam.param[37].GetState() == CodeState.STATE_YES)
        {
            btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
            btnParStrDolivPause.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
        else if( GlobalParam.param[37].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
            btnParStrDolivPause.getTVParamVal().setVisibility(GONE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrDolivPause.getTVParamVal().setText("--");
            btnParStrDolivPause.getTVParamVal().setVisibility(VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
    }

    private void HeatPrior_disp()
    {
        if( GlobalParam.param[38].GetState() == CodeState.STATE_YES)
        {
            btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
            btnParStrHeatPrior.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
        else if( GlobalParam.param[38].GetState() == CodeState.STATE_RCV)
        {
            btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);
            btnParStrHeatPrior.getTVParamVal().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrHeatPrior.getTVParamVal().setText("--");
            btnParStrHeatPrior.getTVParamVal().setVisibility(VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Redraws all six rows from GlobalParam; the callback and the parser call it after every state
     * change.
     */
    private void RefreshStateParam()
    {
        if( btnParStrProtectFiltPumpEn != null) {ProtectFiltPumpEn_disp();}

        if( btnParStrDolivEn != null) {DolivEn_disp();}
        if( btnParStrDolivAverage != null) {DolivAverage_disp();}
        if( btnParStrDolivDur != null) {DolivDur_disp();}
        if( btnParStrDolivPause != null) {DolivPause_disp();}
        if( btnParStrHeatPrior != null) {HeatPrior_disp();}
    }

    /**
     * Checks a reply before trusting it. Text shorter than 8 characters is dropped, and the CRC is
     * computed over all bytes except the last two. It must then pass two checks. The first is the
     * CRC: a CRC of 0x1234 must arrive with 0x34 in the second-to-last byte and 0x12 in the last
     * byte. The second is that the byte count equals len_wait.
     */
    private void ParsingAnswerServer(String mess, int len_wait)
    {		
		if( mess.length()<8 ) return;
		 		
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);

        if ((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1]) {
            if ((byte) (crc & 0xFF) == rx_mess[mess_len - 2])
            {
				if(len_wait == rx_mess.length)
				{
                    // Any reply that passes the CRC and length checks counts as proof that the
                    // station is connected, whether it answers a read or a write.
                    if (mTCPClientService != null) {
                        mTCPClientService.SetClientIsConnectedToStation();
                    }
					
					// Only a full 42-byte read reply is unpacked. An 8-byte write acknowledgment,
					// the length SendReqSaveParam waits for, skips this block but is still
					// confirmed below.
					if(LEN_WAIT_READ == rx_mess.length)
					{
						byte rxByte10 = rx_mess[10];
						byte rxByte11 = rx_mess[11];
						byte rxByte12 = rx_mess[12];
						byte rxByte13 = rx_mess[13];
						byte rxByte14 = rx_mess[14];
						byte rxByte15 = rx_mess[15];

						TextView TV_Time = (TextView) findViewById (R.id.TV_Time);
						// Writes bytes 5, 4 and 3, in that order, into the time label, separated
						// by colons.
						TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

						// Field layout: byte 19 holds 35, byte 20 holds 29, bytes 21 to 26 hold
						// value, min and max of 28, bytes 27 to 32 the same for 36, and bytes 33
						// to 38 the same for 37. Byte 39 holds 38. Single-byte fields pass zero as
						// the first ConvByteToInt argument, and two-byte fields pass bytes n and
						// n+1.
						GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));

						GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));
						GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
						GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
						GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));

						GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
						GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
						GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));

						GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
						GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
						GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));

						GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[39]));

					}
					
					// This call has no null check, unlike the one above, so it relies on a service
					// having been set.
					mTCPClientService.setConfirm();

					// A pending write sets the delay flag. The next good reply then only clears
					// the flag and leaves states alone, so the edited row keeps spinning. For
					// example, after an edit of 36 the 8-byte acknowledgment clears the flag, and
					// the following 42-byte read marks every setting STATE_YES and shows the new
					// value.
					if( !mTCPClientService.isFlDelayRefreshStatus()) 
					{
                        GlobalParam.SetParamStateAllYes();
						RefreshStateParam();
					}
					else mTCPClientService.setFlDelayRefreshStatus(false);
					
				}
            }
        }
    }

    /**
     * Builds the read request for the current device and queues it only while the service reports
     * a connection; the reply length passed is LEN_WAIT_READ.
     */
    private void SendReqAllParam()
    {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,19);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Queues a write of data to addr_elem for the current device and waits for an 8-byte reply.
     * The delay flag is set even when nothing was queued for lack of a connection, so the first
     * good reply after that skips the state refresh.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if( mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    /**
     * Marks every setting STATE_RCV, so all rows show the wait icon until a reply refreshes them.
     */
    public void m_onResume()
    {
        if( mTCPClientService != null ) mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause()
    {
        if( mTCPClientService != null ) mTCPClientService.ResendPause();
    }

    /**
     * Stops the row timers through btnFinish; the refresh timer keeps running until m_onDestroy.
     */
    public void m_onStop() { btnFinish();    }

    /**
     * Cancels the Timer first so no new tick is scheduled, then drops any tick already queued, so
     * TimerTick does not run on a destroyed view.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * With no service set, the list keeps its current visibility; otherwise the list is shown when
     * both the connection and flIsEnabled hold, and hidden in every other case.
     */
    private void TimerTick()
    {
        if(mTCPClientService!=null)
        {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else
            {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for replies routed to this window; len_wait is the length the reply must have to
     * be accepted.
     */
    public void m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data,len_wait);
    }

    /**
     * Marks every setting as unknown, so the next redraw shows placeholders.
     */
    public void m_Finish() {GlobalParam.SetParamStateAllNo();}

    public void m_IsConn() {}

    public void m_SendMainFrame() {SendReqAllParam();}

    /**
     * Only TimerTick reads this flag, so it controls whether the list is shown, not whether
     * replies are parsed.
     */
    public void setEnable(boolean fl){ this.flIsEnabled = fl;}
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        this.mTCPClientService = tTCPClientService;
    }
    public interface InterfaceWin{
        void cb_SetWin(int num_win);
    }
    public void SetInterfaceCB(InterfaceWin iCB){
        this.callBackInterf = iCB;
    }
    BtnParamStringCallback ParamStringCB;
    /**
     * Maps each row id to its write address, queues the write and marks that setting STATE_RCV so
     * its row spins. For example, an edit of row 37 to 4 sends SendReqSaveParam(0xDF9, 4). Ids
     * with no branch are ignored. After the full redraw, each branch draws its own row a second
     * time.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int param_id, int val) {
            if( param_id == 35)
            {
                SendReqSaveParam(0xDF7,val);
                GlobalParam.param[35].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ProtectFiltPumpEn_disp();
            }
            else if( param_id == 29)
            {
                SendReqSaveParam(0xDF2,val);
                GlobalParam.param[29].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivEn_disp();
            }
            else if( param_id == 28)
            {
                SendReqSaveParam(0xDE8,val);
                GlobalParam.param[28].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivAverage_disp();
            }
            else if( param_id == 36)
            {
                SendReqSaveParam(0xDF8,val);
                GlobalParam.param[36].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivDur_disp();
            }
            else if( param_id == 37)
            {
                SendReqSaveParam(0xDF9,val);
                GlobalParam.param[37].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivPause_disp();
            }
            else if( param_id == 38)
            {
                SendReqSaveParam(0xDFA,val);
                GlobalParam.param[38].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatPrior_disp();
            }
        }

        @Override
        public void callingBackGoto(int win_id) {
            // Forwards a row's request to open another window to the host through callBackInterf.
            callBackInterf.cb_SetWin(win_id);
        }

        @Override
        public void callingBackCommand(int id_msg, int id_comm) {

        }

        @Override
        public void callingBackString(int id_msg, String str) {

        }


    }
}
