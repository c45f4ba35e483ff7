/*
 * Shows the entry list of the station menu: a status line and three rows, two of which ask for a
 * 4-digit password before switching windows. A caller provides the TCPClientService, requests a
 * frame with m_SendMainFrame and hands replies to m_SendToParse. That path checks the CRC and
 * length, updates the clock and status line, and stores the two passwords the station sent.
 * callingBackString compares a typed password with the stored one and, on a match, asks the host
 * through InterfaceWin to show window 2 or 3. A 100 ms timer shows the list only while the window
 * is enabled and the station is connected.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinSP3ESC extends RelativeLayout
{
    private static final int NEG_OFFSET_1 = -5;
    private static final int NEG_OFFSET_2 = -8;
    /**
     * A read reply is 26 bytes: clock in bytes 3 to 5, status in bytes 10 to 15, two 4-byte
     * passwords in bytes 16 to 23, and the CRC in bytes 24 and 25.
     */
    private static final int LEN_WAIT_READ = 26;
    public final String TAG = "WinSP3ESC";
    private StatusString mStatusString;
    /**
     * Static, so every instance shares it; it stays 0 here and is passed to the status line
     * unchanged.
     */
    private static int disinf_mode = 0;
    BtnParamStringCallback ParamStringCB;
    private LinearLayout LL_Win_List;
    private BtnParamString btnParStr_Work;
    private BtnParamString btnParStr_Setting;
    private BtnParamString btnParStr_Service;
    public boolean flIsEnabled; // признак что данное окно включено
    private Handler handler_tim; // хендлер таймера
    private Timer timer;
    /**
     * Passwords decoded from the latest 26-byte reply, compared against what the user types.
     */
    private String pass_adj = "";
    private String pass_service = "";
    private Context mContext;
    private TCPClientService mTCPClientService;
    InterfaceWin callBackInterf;

    public WinSP3ESC(Context context)
    {
        super(context);
        mContext = context;
        initComponent();
    }

    // ================== create
    private void initComponent()
    {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        mStatusString = new StatusString(mContext, 2);
        LinearLayout LL_Status = findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        btnParStr_Work = new BtnParamString(mContext, 0, "РАБОТА",
                BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
        // These entries accept digits only, with a numeric keyboard and at most 4 characters; ids
        // 125 and 126 select the check in callingBackString.
        btnParStr_Setting = new BtnParamString(mContext, 125, "НАСТРОЙКИ",
                BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER,
                new InputFilter[] {new InputFilter.LengthFilter(4) } );
        btnParStr_Service = new BtnParamString(mContext, 126, "СЕРВИС",
                BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"), InputType.TYPE_CLASS_NUMBER,
                new InputFilter[] {new InputFilter.LengthFilter(4) });

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStr_Work);
        LL_Win_List.addView(btnParStr_Setting);
        LL_Win_List.addView(btnParStr_Service);

        LL_Win_List.setVisibility(View.GONE);

        handler_tim = new Handler()
        {
            // хендлер от таймера 100 мс

            @Override
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };

        timer = new Timer();
        timer.schedule(new WinSP3ESC.UpdateTimeTask(), 0, 100);

        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    // ================= end create
    private void btnFinish()
    {
        btnParStr_Work.TimerCancel();
        btnParStr_Setting.TimerCancel();
        btnParStr_Service.TimerCancel();
    }

    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * This window has no parameter rows, so calls to this redraw nothing.
     */
    private void RefreshStateParam()
    {
    }

    private void ParsingAnswerServer(String mess, int len_wait) // разбор приема от сервера
    {
        Log.v(TAG, String.format("SP3ESCParsingAnswerServer mess_len = %d", mess.length()) + " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Replies whose text is shorter than 8 characters are dropped before decoding.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The last two bytes hold the received CRC, low byte then high byte, checked against the
        // CRC-16 of all bytes before them.
        if ((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1] && (byte) (crc & 0xFF) == rx_mess[mess_len - 2])
        {
            // A reply whose length differs from the awaited one is dropped without confirming the
            // queue entry.
            if (len_wait != rx_mess.length) return;

            if (mTCPClientService != null)
            {
                mTCPClientService.SetClientIsConnectedToStation(); // получили ответ от сервера
            }

            if (LEN_WAIT_READ == rx_mess.length)
            {
                byte field1 = rx_mess[10];
                byte field2 = rx_mess[11];
                byte field3 = rx_mess[12];
                byte field4 = rx_mess[13];
                byte field5 = rx_mess[14];
                byte field6 = rx_mess[15];

                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                // Bytes 16 to 19 form the settings password and bytes 20 to 23 the service
                // password, each turned into text by MyConvert.ConvInPassword.
                pass_adj = MyConvert.ConvInPassword(rx_mess[16 + 0], rx_mess[16 + 1], rx_mess[16 + 2], rx_mess[16 + 3]);
                pass_service = MyConvert.ConvInPassword(rx_mess[16 + 4], rx_mess[16 + 5], rx_mess[16 + 6], rx_mess[16 + 7]);

                // Status bytes 10 to 15 go to the status line, together with a zero extra byte and
                // disinf_mode.
                StatusString.StatusStringSP3(mStatusString, field1, field2, field3, field4, field5,
                        field6, (byte) 0, disinf_mode);
            }

            mTCPClientService.setConfirm(); // подтвердили ответ с сервера в очереди в службе

            // After a save, the first reply only clears the flag; the reply after that marks every
            // parameter STATE_YES.
            if (!mTCPClientService.isFlDelayRefreshStatus())
            {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }
            else
            {
                mTCPClientService.setFlDelayRefreshStatus(false); // сняли задержку обновления для следующей
            }
        }
    }
//====================================================================== получение всех параметров

    private void SendReqAllParam()
    {
        // Builds the read request for the current device, answered by a reply of LEN_WAIT_READ
        // bytes.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);
        if (mTCPClientService != null)
        {
            {
                if (mTCPClientService.isConnected())
                {
                    mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ); // положили в очередь передачи
                }
            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null)
        {
            if (mTCPClientService.isConnected())
            {
                // Save requests carry 8 in the argument slot where reads pass LEN_WAIT_READ.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8); // положили в очередь передачи
            }
            // отложили обновление состояния параметров до следующего ответа
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume()
    {
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();

        // Marks all parameters pending and then resets the status line, so nothing from before the
        // pause is shown as current.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

        if(mStatusString != null)
            mStatusString.resetState();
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
        // Cancels the timer first and then drops pending ticks, so TimerTick cannot run after this
        // returns.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() // таймер 100 мс
    {
        if (mTCPClientService != null)
        {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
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
     * Runs on the Timer's thread and only posts to handler_tim, which runs TimerTick on the thread
     * that built the view.
     */
    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            handler_tim.sendEmptyMessage(0);
        }
    }

    //********************************************************** CILLBACK
    // функции для общения с меню winList

    public void m_SendToParse(String data, int len_wait) // разбор приема от сервера
    {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {
        ;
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

    public interface InterfaceWin
    {
        void cb_SetWin(int win);
    }

    /**
     * Only password entries and goto rows act here; numeric and command edits are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        public void callingBack(int id, int val)
        {
        }

        public void callingBackCommand(int id, int cmd)
        {
        }

        public void callingBackString(int id, String val)
        {
            if (id == 125)
            {
                // Compared with the password from the most recent read reply, so a password
                // changed on the station takes effect after the next poll.
                if(val.equals(pass_adj))
                {
                    // The settings password opens window 2 and the service password opens window
                    // 3.
                    callBackInterf.cb_SetWin(2);
                }
                else
                {
                    Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == 126)
            {
                if(val.equals(pass_service))
                {
                    callBackInterf.cb_SetWin(3);
                }
                else
                {
                    Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        public void callingBackGoto(int id)
        {
            // Needs SetInterfaceCB to have been called first.
            callBackInterf.cb_SetWin(id);
        }
    }
}
