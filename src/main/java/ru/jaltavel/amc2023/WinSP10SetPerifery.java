/*
 * Shows a list window with two BtnParamString rows and keeps it visible only while the station
 * link is confirmed and the window is enabled. This is checked on a 100 ms timer whose ticks are
 * posted to a Handler. The owner supplies the TCP client and the window-switch callback and drives
 * the lifecycle methods; m_SendMainFrame queues a read and m_SendToParse validates the reply. A
 * valid reply only updates the time label and the parameter states. The row callback handles
 * navigation only and ignores value edits.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSP10SetPerifery extends RelativeLayout
{
    public final String TAG = "WinSP10SetPerifery";

    private LinearLayout LL_Win_List;

    private Context mContext;

    public boolean flIsEnabled;

    InterfaceWin callBackInterf;



    private BtnParamString btnParStrSetPefiferyIn;
    private BtnParamString btnParStrSetPefiferyOut;


    private TCPClientService mTCPClientService;

    private static final int LEN_WAIT_READ = 19;

    private Timer timer;
    private Handler handler_tim;

    private static final int k = -5;
    private static final int m = -8;

    BtnParamStringCallback ParamStringCB;



    public WinSP10SetPerifery(Context context)
    {
        super(context);

        mContext = context;

        initComponent();
    }


    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must come before findViewById, which looks for LL_Win_List and TV_Time inside the
        // inflated layout.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        btnParStrSetPefiferyIn = new BtnParamString(mContext, 26, "НАЗНАЧЕНИЕ ВХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrSetPefiferyOut = new BtnParamString(mContext, 27, "НАЗНАЧЕНИЕ ВЫХОДОВ", BtnParamString.BTN_PARAM_EDIT_EMPTY);


        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrSetPefiferyIn);
        LL_Win_List.addView(btnParStrSetPefiferyOut);


        // Stays hidden until TimerTick sees a confirmed connection and flIsEnabled.
        LL_Win_List.setVisibility(GONE);



        // Built on the constructing thread, so TimerTick, which changes view visibility, runs
        // there rather than on the Timer thread.
        handler_tim = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    TimerTick();
            }
        };

        timer = new Timer();
        // Polls visibility every 100 ms from the start. The timer is cancelled in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }


    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    private void btnFinish()
    {
        btnParStrSetPefiferyIn.TimerCancel();
        btnParStrSetPefiferyOut.TimerCancel();

    }







    /**
     * Empty here, so the state refresh after a valid reply changes nothing on screen.
     */
    private void RefreshStateParam()
    {

    }


    private void ParsingAnswerServer(String mess, int len_wait)
    {
        byte [] rx_mess;
        int crc, mess_len;

        //Выходим при очень малой длине
        if(mess.length() < 8) return;

        // The text is converted to bytes; the last two hold a CRC16 of the rest, low byte first,
        // and the length must equal len_wait or the message is ignored.
        rx_mess = MyConvert.AsciiToByte(mess);
        mess_len = rx_mess.length;
        crc = MyCRC.Crc16(rx_mess, mess_len-2); //Определяем crc

        //Проверка crc и равенства длины полученных данных и ожидаемых
        if( ((byte)((crc >> 8) &0xFF) == rx_mess[mess_len-1])
                && ((byte)(crc &0xFF) == rx_mess[mess_len-2]) &&
                (len_wait == rx_mess.length) )
        {
            // A valid reply marks the station link as confirmed, which TimerTick needs before it
            // shows the list.
            if(mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation();   //Инфу о подключении в стоку подключения

            //Обрабатываем конкретно полученные данные
            switch (rx_mess.length) {


                case LEN_WAIT_READ: {
                    byte rxByte12, rxByte13, rxByte14;
                    byte rxByte18;
                    byte rxByte15;
                    byte rxByte10, rxByte11;

                    rxByte10 = rx_mess[10];
                    rxByte11 = rx_mess[11];
                    rxByte12 = rx_mess[12];
                    rxByte13 = rx_mess[13];
                    rxByte14 = rx_mess[14];
                    rxByte15 = rx_mess[15];

                    rxByte18 = rx_mess[18];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Of a 19-byte read reply only bytes 3..5 are displayed, in the order 5:4:3.
                    TV_Time.setText(
                                    MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                                    MyConvert.ConvByteToStr(rx_mess[3])
                                   );
                }
                break;

            }

            mTCPClientService.setConfirm();

            // With no save pending all parameters become YES; otherwise this reply only clears the
            // delay flag.
            if(!mTCPClientService.isFlDelayRefreshStatus() == true)
            {
                GlobalParam.SetParamStateAllYes(); //новый статус
                RefreshStateParam();
            }else{
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }


    private void SendReqAllParam()
    {
        String mess;

        // Read request with 23 as its second argument; the reply must be LEN_WAIT_READ bytes long.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 23);
        if((mTCPClientService != null) && (mTCPClientService.isConnected()))
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }


    private void SendReqSaveParam(final int addr_elem, final int data)
    {
        String mess;

        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            // Set even when disconnected, so the next valid reply skips the state refresh once.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }



    public void m_onResume()  //start
    {
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        // Marks all parameters RCV; nothing in this window displays them.
        GlobalParam.SetParamStateAllRCV();

        RefreshStateParam();
    }


    public void m_onPause()   //stop
    {
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }


    public void m_onStop()
    {
        btnFinish();
    }


    public void m_onDestroy()
    {
        timer.cancel();
        // Also removes a tick that was already posted, so TimerTick does not run after destroy.
        handler_tim.removeMessages(0);
    }


    // -----------------  Timers   --------------------

    private void TimerTick()
    {
        //Если есть подключение
        if(mTCPClientService != null) {
            // With no TCP client set, the list keeps its last visibility, which is GONE at start.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(VISIBLE);
            }
            else
            {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }





    // -----------------  Colback for Server  --------------------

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






    // -----------------  Colback for callback   --------------------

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

// ***************   Timer   ***************************

    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer thread and only posts message 0.
            handler_tim.sendEmptyMessage(0);
        }
    }



    public interface InterfaceWin
    {
        public void cb_SetWin(int num);
    }


    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        /**
         * Value edits from the rows are ignored here.
         */
        public void callingBack(int id, int val)
        {
        }


        public void callingBackGoto(int id)
        {
            // Requires SetInterfaceCB to have been called; otherwise this throws a
            // NullPointerException.
            callBackInterf.cb_SetWin(id);
        }

        public void callingBackCommand(int id, int cmd)
        {
        }

        public void callingBackString(int id, String str)
        {
        }
    }
}
