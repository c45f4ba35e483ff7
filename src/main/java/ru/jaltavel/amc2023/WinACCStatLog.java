/*
 * Shows a statistics menu: a list of ten parameter buttons (two 30-day dosing, four 30-day value
 * and four 24-hour value entries), and keeps the station clock text up to date. A Timer fires
 * every 100 ms and posts to a Handler, whose tick shows the list only while TCPClientService
 * reports a station link and the window is enabled. Station replies relayed through m_SendToParse
 * are checked by CRC and length, then mark the link as up, confirm to the service and refresh
 * parameter states unless a save was just requested. The owner injects the service and the
 * window-switch callback, calls setCB_from_Activity, forwards the lifecycle calls, and must call
 * m_onDestroy to stop the timer.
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

/**
 * Inflates win_list into itself, so R.id lookups such as LL_Win_List and TV_Time resolve inside
 * this layout.
 */
public class WinACCStatLog extends RelativeLayout
{
    /**
     * Expected byte length of the reply to the read-all request; a checked reply of exactly this
     * length is also the only one that updates the clock text.
     */
    private static final int LEN_WAIT_READ = 19;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;
    //------------------------------- from service ----------------------------------
    private TCPClientService mTCPClientService;

    //---------------------------- buttons ---------------------------------------------
    private LinearLayout LL_Win_List;

    /**
     * Created in initComponent but given to BtnParamString only when setCB_from_Activity is
     * called.
     */
    BtnParamStringCallback ParamStringCB;

    private BtnParamString btnParStrStatDosing_pH;
    private BtnParamString btnParStrStatDosing_Cl;
    private BtnParamString btnParStrStatParam_pH;
    private BtnParamString btnParStrStatParam_Cl;
    private BtnParamString btnParStrStatParam_Rx;
    private BtnParamString btnParStrStatParam_T;
    private BtnParamString btnParStrStat24Param_pH;
    private BtnParamString btnParStrStat24Param_Cl;
    private BtnParamString btnParStrStat24Param_Rx;
    private BtnParamString btnParStrStat24Param_T;
    //------------------- additional ----------------------------------------------------
    public final String TAG = "WinACCStatLog";
    private Context mContext;
    private Handler handler_tim;
    private Timer timer;
    /**
     * Starts false, so the list stays hidden even with a live link until setEnable(true) is
     * called.
     */
    public boolean flIsEnabled;
    InterfaceWin callBackInterf;
    /**
     * Lets the button list ask the owner to switch to another window by the pressed button's menu
     * id.
     */
    public interface InterfaceWin
    {
        void cb_SetWin(int id_act);
    }
    //---------------------------------------------------------------------------------
    public WinACCStatLog(Context context)
    {
        super(context);
        mContext = context;
        initComponent(); //как только вьюха создается - вызываем метод
    }
    //----------------------------- init components ---------------------------------
    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // подключаем нашу разметку
        inflater.inflate(R.layout.win_list, this);
        // Reset here, after inflation, so the first timer tick sees the window as disabled.
        flIsEnabled = false;
        //-----------------------------------------------------------------------
        btnParStrStatDosing_pH = new BtnParamString(mContext,GlobalParam.MENU_STAT_DOSING_PH,
                "pH ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatDosing_Cl = new BtnParamString(mContext,GlobalParam.MENU_STAT_DOSING_CL,
                "Cl ДОЗ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        //------------------------------------------------------------------------
        btnParStrStatParam_pH  = new BtnParamString(mContext,GlobalParam.MENU_STAT_PARAM_PH,
                "pH ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_Cl  = new BtnParamString(mContext,GlobalParam.MENU_STAT_PARAM_CL,
                "Cl ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_Rx  = new BtnParamString(mContext,GlobalParam.MENU_STAT_PARAM_RX,
                "Rx ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrStatParam_T   = new BtnParamString(mContext,GlobalParam.MENU_STAT_PARAM_T,
                "tC ЗНАЧ.ЗА ПОСЛ.30ДН.", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        //-------------------------------------------------------------------------
        btnParStrStat24Param_pH  = new BtnParamString(mContext,GlobalParam.MENU_STAT_24_PARAM_PH,
                "pH ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrStat24Param_Cl  = new BtnParamString(mContext,GlobalParam.MENU_STAT_24_PARAM_CL,
                "Cl ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrStat24Param_Rx  = new BtnParamString(mContext,GlobalParam.MENU_STAT_24_PARAM_RX,
                "Rx ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        btnParStrStat24Param_T   = new BtnParamString(mContext,GlobalParam.MENU_STAT_24_PARAM_T,
                "tC ЗНАЧ.ЗА ПОСЛ.24Ч", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        //-------------------------------------------------------------------------------
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        //-------------- add buttons to list -------------------------------------------
        LL_Win_List.addView(btnParStrStatDosing_pH);
        LL_Win_List.addView(btnParStrStatDosing_Cl);

        LL_Win_List.addView(btnParStrStatParam_pH);
        LL_Win_List.addView(btnParStrStatParam_Cl);
        LL_Win_List.addView(btnParStrStatParam_Rx);
        LL_Win_List.addView(btnParStrStatParam_T);

        LL_Win_List.addView(btnParStrStat24Param_pH);
        LL_Win_List.addView(btnParStrStat24Param_Cl);
        LL_Win_List.addView(btnParStrStat24Param_Rx);
        LL_Win_List.addView(btnParStrStat24Param_T);

        // Hidden at start; only TimerTick makes it visible, once both the link and the enable flag
        // allow it.
        LL_Win_List.setVisibility(LinearLayout.GONE);
        //-------------------------------- handler Start ---------------------------------
        handler_tim = new Handler()
        {
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };
        timer = new Timer();
        // First run with no delay, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        //--------------------------------------------------------------------------------
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }
    //-----------------------------------------------------------
    public void setCB_from_Activity()
    {
        // Registered through a static method of BtnParamString rather than on each button
        // instance.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    //----------------------- cancel button timers ---------------------------------
    private void btnFinish()
    {
        btnParStrStatDosing_pH.TimerCancel();
        btnParStrStatDosing_Cl.TimerCancel();

        btnParStrStatParam_pH.TimerCancel();
        btnParStrStatParam_Cl.TimerCancel();
        btnParStrStatParam_Rx.TimerCancel();
        btnParStrStatParam_T.TimerCancel();

        btnParStrStat24Param_pH.TimerCancel();
        btnParStrStat24Param_Cl.TimerCancel();
        btnParStrStat24Param_Rx.TimerCancel();
        btnParStrStat24Param_T.TimerCancel();
    }
    //---------------- global update State ---------------------------------
    private void RefreshStateParam()
    {

    }
    //----------------------------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Strings shorter than 8 characters are dropped before conversion and CRC work.
        if(mess.length() < 8) return;
        //------------------ check crc buffer ---------------------------
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // CRC covers every byte except the last two, which hold the checksum: low byte second to
        // last, high byte last; for a 19-byte reply, bytes 0 to 16 are checked against bytes 17
        // and 18.
        int crc = MyCRC.Crc16(rx_mess, (mess_len - 2));
        if (((byte) ((crc >> 8) & 0xff) != rx_mess[mess_len - 1]) || ((byte) (crc & 0xff) != rx_mess[mess_len - 2]))
            return;
        // A reply with a valid CRC but a length other than the caller's expected length is still
        // ignored, so nothing below runs for it.
        if (len_wait != rx_mess.length) return;
        // Marks the link as up; TimerTick reads this flag to decide whether the list is shown.
        if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();
        //-------------- read station time ---------------------------------

        if(LEN_WAIT_READ == rx_mess.length)
        {
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Fields are written in reverse byte order, byte 5 first, then 4, then 3, joined by
            // colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":"
                    + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
                    + MyConvert.ConvByteToStr(rx_mess[3]));
        }
        //----------------- confirm from station -------------------------------------------
        mTCPClientService.setConfirm();
        //----------------------------------------------------------------------------------
        if(!mTCPClientService.isFlDelayRefreshStatus())
        {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else mTCPClientService.setFlDelayRefreshStatus(false);
    }
    //---------------- auto send command from global parameter ---------------------------
    private void SendReqAllParam()
    {
        // Builds the request for the current device from GlobalParam; it is queued only when a
        // service is set and connected, and its reply is expected to be LEN_WAIT_READ bytes long.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,15);

        if(mTCPClientService!=null)
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
    }
    //------------------------ request save one param ------------------------------
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess;
        // Frame that writes one value at addr_elem; its reply is expected to be 8 bytes long.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);
        if(mTCPClientService!=null)
        {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
            // Set even when the service is not connected, so the next valid reply still skips one
            // refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //-------------------------------------------------------------------------------------------------------------
    public void m_onResume()
    {
        // Resumes the service's resending, then marks every parameter state as RCV and refreshes.
        if(mTCPClientService!=null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    //-------------------------------------------------------------------------------------------------------------
    public void m_onPause()
    {
        // Pauses the service's resending; the window timer keeps running.
        if(mTCPClientService!=null) mTCPClientService.ResendPause();
    }
    //------------------------------------------------------------------------------------------------------
    public void m_onStop()
    {
        // Stopping cancels the timers of the ten list buttons, but the window's own 100 ms timer
        // keeps running until m_onDestroy.
        btnFinish();
    }
    //------------------------------------------------------------------------------------------------------
    public void m_onDestroy()
    {
        // The timer is cancelled first so that no new message is posted after the queue is
        // cleared; removing pending messages stops a last TimerTick from running after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    //------------------------------------------------------------------------------------------------------
    //------------------------------ timer -----------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------
    private void TimerTick()
    {
        // With no service set, the list visibility is left unchanged on every tick.
        if(mTCPClientService!=null)
        {
            //--------------------- wi-fi station is connected ---------------------------------------------
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else LL_Win_List.setVisibility(View.GONE);
        }
    }
    //------------------------------------------------------------------------------------------------------
    //------------------------------ timer -----------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer thread, so it only posts to the handler and touches no views
            // itself.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //--------------------------------------------------------------------------------------------------------
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        @Override
        public void callingBack(int id, int val)
        {

        }

        @Override
        public void callingBackGoto(int id)
        {
            // Forwards the button's menu id to the owner; SetInterfaceCB must have been called
            // before any button uses this.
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
    //----------- работа через сервис - ретранслятора сообщений ---------------------
    public void m_SendToParse(String data, int len_wait) { ParsingAnswerServer(data,len_wait); }
    /**
     * Called through the relay to mark every parameter state as No.
     */
    public void m_Finish(){GlobalParam.SetParamStateAllNo();}
    public void m_IsConn(){ }
    /**
     * Called through the relay to send the read-all request built by SendReqAllParam.
     */
    public void m_SendMainFrame(){SendReqAllParam();}
    //-------------------------------------------------------------------------------
    public void setEnable(boolean fl)
    {
        // Read on each tick, so the list appears or hides within about 100 ms of a change.
        flIsEnabled = fl;
    }
    //------------------------------------------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        // Until this is set, the tick, the requests and the resume and pause calls skip the
        // service.
        mTCPClientService = tTCPClientService;
    }
    //-----------------------------------------------------------------------------------------
    public void SetInterfaceCB(InterfaceWin iCB)
    {
        // Target for callingBackGoto; replacing it redirects later window-switch requests.
        callBackInterf = iCB;
    }
    //------------------------------------------------------------------------------------------------------
}
