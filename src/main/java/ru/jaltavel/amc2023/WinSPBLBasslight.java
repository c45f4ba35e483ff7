/*
 * Shows and edits two bass-light settings, GlobalParam entries 192 and 193, each in its own
 * BtnParamString row inside a panel loaded from a layout. The host calls m_SendMainFrame to queue
 * a read request through the TCPClientService given by setTCPClientService, then passes each reply
 * to m_SendToParse. A reply that passes the CRC check stores both values and redraws each row from
 * its parameter's state. Editing a row reaches BtnParamStringCallback.callingBack, which queues a
 * save request and shows the row's wait animation. A 100 ms timer shows the list only while the
 * station is connected and setEnable(true) has been called.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLBasslight extends RelativeLayout
{
    private                            LinearLayout LL_Win_List;

                                       /**
                                        * Built at the end of initComponent, but edits only reach
                                        * this window after the host calls setCB_from_Activity,
                                        * which passes it to BtnParamString's static registration.
                                        */
                                       BtnParamStringCallback ParamStringCB;
    private                            BtnParamString btnParStrBasslightAutoOff;
    private                            BtnParamString btnParStrBasslightType;

    /**
     * A parameter's value indexes these arrays directly, so value 1 shows the second label; each
     * array's length, 3, is also given as the parameter's maximum.
     */
    public  static final String[]      ListBasslightAutoOff = {"НЕТ", "1 Ч", "2 Ч"};
    public  static final String[]      ListBasslightType = {"НЕТ", "ОДНОЦВ.", "DMX"};

    private Timer                      timer;
    private Handler                    handler_tim;

    /**
     * TimerTick reads this flag together with the service's connection state to decide whether the
     * list is visible.
     */
    public                             boolean flIsEnabled;

    private static final int           MINUS_EIGHT = -8;
    private static final int           MINUS_FIVE = -5;
    private static final int           LEN_WAIT_READ = 25;

    /**
     * Stays null until SetInterfaceCB is called, and callingBackGoto uses it without a check.
     */
    InterfaceWin callBackInterf;


    public interface InterfaceWin
    {
        void cb_SetWin(int numWin);
    }

    private TCPClientService mTCPClientService;

    private Context mContext;

    public final String TAG = "WinSPBLBasslight";

    /**
     * Конструктор - создает класс, передавая контекст активити
     */
    public WinSPBLBasslight(Context context)
    {
        super(context);
        mContext = context;

        initComponent();
    }

    /**
     * Инициализация элементов
     */
    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view lets findViewById find LL_Win_List here and TV_Time when a
        // reply is parsed.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // 192 and 193 are the GlobalParam indices; the button passes the same number back as the
        // id in callingBack.
        btnParStrBasslightAutoOff = new BtnParamString(mContext, 192, "Авт.отключение:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListBasslightAutoOff);
        btnParStrBasslightType = new BtnParamString(mContext, 193, "Вид подсветки:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListBasslightType);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrBasslightAutoOff);
        LL_Win_List.addView(btnParStrBasslightType);

        // Stays hidden until the first timer tick sees a connected station and an enabled window.
        LL_Win_List.setVisibility(GONE);

        GlobalParam.param[192].SetValMin(0);
        GlobalParam.param[192].SetValMax(ListBasslightAutoOff.length);
        GlobalParam.param[193].SetValMin(0);
        GlobalParam.param[193].SetValMax(ListBasslightType.length);

        // The handler is bound to the thread that builds the view, so timer ticks from the Timer
        // thread update views only on that thread.
        handler_tim = new Handler()
        {
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };

        timer = new Timer();
        // The timer ticks every 100 ms from the start. It keeps running after m_onStop until
        // m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // The first draw uses whatever state the two parameters already hold, before any reply
        // arrives.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Останавливает таймеры кнопок параметров.
     */
    private void btnFinish() {
        btnParStrBasslightAutoOff.TimerCancel();
        btnParStrBasslightType.TimerCancel();
    }

    private void BasslightAutoOff_disp()
    {
        // Three display cases: STATE_YES shows the label for the value, STATE_RCV hides the text
        // and spins the wait icon without end, and any other state shows "---".
        if (GlobalParam.param[192].GetState() == CodeState.STATE_YES)
        {
            // GetVal is used as an array index, so the stored value must stay within 0..2.
            btnParStrBasslightAutoOff.getTVParamVal().setText(ListBasslightAutoOff[GlobalParam.param[192].GetVal()]);
            btnParStrBasslightAutoOff.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBasslightAutoOff.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBasslightAutoOff.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[192].GetState() == CodeState.STATE_RCV)
        {
            btnParStrBasslightAutoOff.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBasslightAutoOff.getIVParamVal_wait().startAnimation(btnParStrBasslightAutoOff.anim);
            btnParStrBasslightAutoOff.getTVParamVal().setVisibility(GONE);
            btnParStrBasslightAutoOff.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrBasslightAutoOff.getTVParamVal().setText("---");
            btnParStrBasslightAutoOff.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBasslightAutoOff.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBasslightAutoOff.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BasslightType_disp()
    {
        if (GlobalParam.param[193].GetState() == CodeState.STATE_YES)
        {
            // Same three-case display as BasslightAutoOff_disp, applied to parameter 193 and its
            // type labels.
            btnParStrBasslightType.getTVParamVal().setText(ListBasslightType[GlobalParam.param[193].GetVal()]);
            btnParStrBasslightType.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBasslightType.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBasslightType.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[193].GetState() == CodeState.STATE_RCV)
        {
            btnParStrBasslightType.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBasslightType.getIVParamVal_wait().startAnimation(btnParStrBasslightType.anim);
            btnParStrBasslightType.getTVParamVal().setVisibility(GONE);
            btnParStrBasslightType.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else
        {
            btnParStrBasslightType.getTVParamVal().setText("---");
            btnParStrBasslightType.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBasslightType.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBasslightType.getIVParamVal_wait().clearAnimation();
        }
    }


    private void RefreshStateParam()
    {
        if (btnParStrBasslightAutoOff != null) {
            BasslightAutoOff_disp();
        }

        if (btnParStrBasslightType != null) {
            BasslightType_disp();
        }
    }


    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Inputs shorter than 8 characters are dropped before conversion.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two. The frame must end with the CRC's low
        // byte and then its high byte, and its length must equal len_wait.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        byte byte1 = (byte)((crc >> 8) & 0xFF);
        byte byte2 = (byte)(crc & 0xFF);

        if ((byte1 != rx_mess[mess_len - 1]) || (byte2 != rx_mess[mess_len - 2]) || (len_wait != rx_mess.length)) return;

        // Any frame that passes these checks counts as proof that the station is connected.
        if (mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        // Only the full read reply of 25 bytes carries values. A save request waits for
        // 8 bytes, so its reply passes the CRC check but only confirms the
        // request and refreshes the display.
        if (LEN_WAIT_READ == rx_mess.length)
        {
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];
            byte rxByte16 = rx_mess[16];
            byte rxByte17 = rx_mess[17];
            byte rxByte18 = rx_mess[18];
            byte rxByte19 = rx_mess[19];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // The time is shown as byte 5, byte 4 and byte 3, joined with colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // The auto-off value comes from byte 21 and the type from byte 22, each with a zero
            // first byte.
            GlobalParam.param[192].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
            GlobalParam.param[193].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[22]));
        }

        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets the delay flag. The next valid reply only clears it,
        // so the edited row keeps its wait icon until a later reply marks every state yes and
        // redraws.
        if (!mTCPClientService.isFlDelayRefreshStatus())
        {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else
            mTCPClientService.setFlDelayRefreshStatus(false);
    }


    private void SendReqAllParam()
    {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 49);
        if (mTCPClientService != null && mTCPClientService.isConnected())
        {
            // The last argument is the reply length the service waits for, 25, which
            // ParsingAnswerServer checks again.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }


    private void SendReqSaveParam(int addr_elem, int data)
    {
        // The save request targets the given address, and its reply is expected to be 8 bytes
        // long.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null)
        {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            // The delay flag is set even when the service is not connected and nothing was queued.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }


    public void m_onResume()
    {
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();
        // Every parameter goes into the receiving state, so both rows show the wait animation
        // until a read reply arrives.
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
        // Stops only the buttons' own timers.
        btnFinish();
    }


    public void m_onDestroy()
    {
        // A cancelled Timer cannot be scheduled again. Removing the handler's messages drops ticks
        // that were already posted.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /** Обработчик таймера*/
    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer thread, so it only posts a message and touches no views.
            handler_tim.sendEmptyMessage(0);
        }
    }


    /** Callback - обработчик таймера*/
    private void TimerTick()
    {
        if (mTCPClientService != null)
        {
            // When no service has been set, the list keeps its current visibility.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(VISIBLE);
            }
            else LL_Win_List.setVisibility(GONE);
        }
    }


    public void m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data, len_wait);
    }


    public void m_Finish()
    {
        // All states become "no", so rows show "---" the next time they are drawn.
        GlobalParam.SetParamStateAllNo();
    }


    public void m_IsConn()
    {
    }


    public void m_SendMainFrame() {
        SendReqAllParam();
    }


    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tcp_client_service) {
        mTCPClientService = tcp_client_service;
    }

    public void SetInterfaceCB(InterfaceWin callback) {
        callBackInterf = callback;
    }

    /** Обработчики событий кнопок параметров */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        public void callingBackGoto(int idGoto)
        {
            callBackInterf.cb_SetWin(idGoto);
        }

        public void callingBack(int id, int data)
        {
            if (id == 192)
            {
                // 0x0ED1 is the address written for parameter 192. The request is queued first,
                // then the state is set to receiving so the redraw shows the wait icon.
                SendReqSaveParam(0x0ED1, data);
                GlobalParam.param[192].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BasslightAutoOff_disp();
            }
            else if (id == 193)
            {
                // Parameter 193 is saved to address 0x0ED2, in the same order of steps as 192.
                SendReqSaveParam(0x0ED2, data);
                GlobalParam.param[193].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BasslightType_disp();
            }
        }

        public void callingBackCommand(int id, int cmd)
        {
        }

        public void callingBackString(int id, String str)
        {
        }
    };

}
