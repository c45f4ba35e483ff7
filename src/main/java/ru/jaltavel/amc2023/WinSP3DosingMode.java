/*
 * Shows and edits a station's dosing-mode settings as a list window. It builds parameter rows,
 * asks the station for a frame of values, checks each reply and redraws the rows from the shared
 * GlobalParam table. A caller supplies the TCPClientService, requests a frame through
 * m_SendMainFrame and passes each received reply to m_SendToParse. Each row shows its value, a
 * spinner while a request is pending, or "---" when the value is unknown, chosen by the state
 * stored with that parameter. Edits come back through BtnParamStringCallback, which queues a save
 * and marks the value as pending until a later reply.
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

public class WinSP3DosingMode extends RelativeLayout
{
    private static final int NEG_OFFSET_1 = -5;
    private static final int NEG_OFFSET_2 = -8;
    /**
     * Byte count of a valid reply to the read request. Reads pass it as the expected length when
     * queued, and only a reply of exactly this length has its fields parsed.
     */
    private static final int LEN_WAIT_READ = 21;
    public final String TAG = "WinSP3DosingMode";
    BtnParamStringCallback ParamStringCB;
    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrDosingMode_pH;
    private BtnParamString btnParStrDosingMode_Cl;
    private BtnParamString btnParStrDosingMode_Rx;
    private BtnParamString btnParStrModeAdapt;
    private BtnParamString btnParStrDetAlSens_pH;
    /**
     * Set from outside through setEnable; TimerTick shows the list only while this is true.
     */
    public boolean flIsEnabled; // признак что данное окно включено
    private Handler handler_tim; // хендлер таймера
    private Timer timer;
    private Context mContext;
    /**
     * Stays null until setTCPClientService is called; until then no requests are queued and the
     * timer never changes the list's visibility.
     */
    private TCPClientService mTCPClientService;
    InterfaceWin callBackInterf;

    public WinSP3DosingMode(Context context)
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
        // The numeric argument is the index into GlobalParam.param that the row edits, and
        // callingBack receives it as id. Rows 72, 73 and 74 take their labels from DosMode; row
        // 158 takes an on/off label from OnOffStr.
        btnParStrDosingMode_pH = new BtnParamString(mContext, 72,
                "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrDosingMode_Cl = new BtnParamString(mContext, 73,
                "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrDosingMode_Rx = new BtnParamString(mContext, 74,
                "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrModeAdapt = new BtnParamString(mContext, 158,
                "Адаптация:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDetAlSens_pH = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_PH,
                "ОПР. НЕИСПР. ДАТЧ. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrDosingMode_pH);
        LL_Win_List.addView(btnParStrModeAdapt);
        LL_Win_List.addView(btnParStrDetAlSens_pH);


        // Hidden until a timer tick finds the window enabled and the station connected.
        LL_Win_List.setVisibility(View.GONE);

        // The three dosing-mode values get a range of 0 to the number of DosMode labels, because
        // the displayed text is DosMode indexed by the value.
        GlobalParam.param[72].SetValMin(0);
        GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[73].SetValMin(0);
        GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[74].SetValMin(0);
        GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);

        // Handler() with no looper binds to the thread running this constructor, so TimerTick
        // touches the views on that thread rather than on the Timer's background thread.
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
        // Fires at once and then every 100 ms; each run only posts an empty message, and the work
        // happens in handleMessage.
        timer.schedule(new WinSP3DosingMode.UpdateTimeTask(), 0, 100);

        // All buttons exist by now, so each row is drawn from the current parameter states before
        // any reply has arrived.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    // ================= end create

    public void setCB_from_Activity()
    {
        // Hands this window's callback to BtnParamString's static registration; ParamStringCB is
        // created at the end of initComponent, so this can be called any time after construction.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the timer owned by each of the five rows; called from m_onStop.
     */
    private void btnFinish()
    {
        btnParStrDosingMode_pH.TimerCancel();
        btnParStrDosingMode_Cl.TimerCancel();
        btnParStrDosingMode_Rx.TimerCancel();
        btnParStrModeAdapt.TimerCancel();
        btnParStrDetAlSens_pH.TimerCancel();
    }

    // состояние 2 - значение получено, 1 - ожидание ответа, иначе значение неизвестно
    private void DosingMode_pH_disp()
    {
        // Example: STATE_YES with value 1 shows DosMode[1] and stops the spinner; STATE_RCV hides
        // the text and loops the spinner without end; any other state shows "---".
        if(GlobalParam.param[72].GetState() == CodeState.STATE_YES)
        {
            btnParStrDosingMode_pH.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[72].GetVal()]);
            btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[72].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
            btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosingMode_pH.getTVParamVal().setText("---");
            btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Uses the same three-way display as DosingMode_pH_disp, for parameter 73.
     */
    private void DosingMode_Cl_disp()
    {
        if(GlobalParam.param[73].GetState() == CodeState.STATE_YES)
        {
            btnParStrDosingMode_Cl.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[73].GetVal()]);
            btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[73].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDosingMode_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Cl.anim);
            btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosingMode_Cl.getTVParamVal().setText("---");
            btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Uses the same three-way display, for parameter 74.
     */
    private void DosingMode_Rx_disp()
    {
        if(GlobalParam.param[74].GetState() == CodeState.STATE_YES)
        {
            btnParStrDosingMode_Rx.getTVParamVal().setText(GlobalParam.DosMode[GlobalParam.param[74].GetVal()]);
            btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[74].GetState() == CodeState.STATE_RCV)
        {
            btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
            btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosingMode_Rx.getTVParamVal().setText("---");
            btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Uses the same three-way display for parameter 158, with labels from OnOffStr.
     */
    private void ModeAdapt_disp()
    {
        if(GlobalParam.param[158].GetState() == CodeState.STATE_YES)
        {
            btnParStrModeAdapt.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[158].GetVal()]);
            btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[158].GetState() == CodeState.STATE_RCV)
        {
            btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
            btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
            btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
            btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrModeAdapt.getTVParamVal().setText("---");
            btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Each guard skips a row whose button has not been built yet.
     */
    private void RefreshStateParam()
    {
        if(btnParStrDosingMode_pH != null)
            DosingMode_pH_disp();
        if(btnParStrDosingMode_Cl != null)
            DosingMode_Cl_disp();
        if(btnParStrDosingMode_Rx != null)
            DosingMode_Rx_disp();
        if(btnParStrModeAdapt != null)
            ModeAdapt_disp();

    }

//*********************************************************************  разбор приема от сервера

    private void ParsingAnswerServer(String mess, int len_wait) // разбор приема от сервера
    {
        // Replies whose text is shorter than 8 characters are dropped without decoding.
        if (mess.length() < 8) return;

        byte             [] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC-16 covers every byte except the last two, which hold the received CRC.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The CRC arrives low byte first: a computed 0x1234 must come as 0x34 in the
        // second-to-last byte and 0x12 in the last byte.
        if ((byte)((crc >> 8) & 0xFF) == rx_mess[mess_len - 1] && (byte)(crc & 0xFF) == rx_mess[mess_len - 2])
        {
            // A reply with a good CRC but a length other than the awaited one is ignored, so it
            // neither confirms the queue entry nor refreshes states.
            if (len_wait != rx_mess.length) return;

            if (mTCPClientService != null)
            {
                mTCPClientService.SetClientIsConnectedToStation(); // получили ответ от сервера
            }

            // Only read replies carry data here; any other accepted length goes straight to the
            // confirmation below. In the 21-byte frame, bytes 19 and 20 are the CRC.
            if (LEN_WAIT_READ == rx_mess.length)
            {
                byte field1 = rx_mess[10];
                byte field2 = rx_mess[11];
                byte field3 = rx_mess[12];
                byte field4 = rx_mess[13];
                byte field5 = rx_mess[14];
                byte field6 = rx_mess[15];

                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Bytes 5, 4 and 3 are converted to text in that order and joined by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                // The pH dosing mode is byte 17 and the adaptation flag is byte 18, each passed
                // with a zero first byte.
                GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
            }

            // Tells the service that the queued request has its answer.
            mTCPClientService.setConfirm(); // подтвердили ответ с сервера в очереди в службе

            // After a save this flag is set, so the first following reply only clears it and the
            // edited row keeps its spinner; the reply after that marks every parameter STATE_YES
            // and redraws.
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
        // Builds the read request for the current device; its reply is awaited as LEN_WAIT_READ
        // bytes.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);
        if (mTCPClientService != null)
        {
            {
                if (mTCPClientService.isConnected())
                {
                    // Nothing is queued while the service reports no connection.
                    mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ); // положили в очередь передачи
                }
            }
        }
    }

//====================================================================== сохранение параметра

    private void SendReqSaveParam(int addr_elem, int data)
    {
        // Builds a write of data to station address addr_elem on the current device.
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



    /**
     * Resumes the service's resend queue and marks every parameter as pending, so all rows show
     * spinners until the next accepted reply sets them to STATE_YES.
     */
    public void m_onResume()
    {
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses the service's resend queue and leaves parameter states as they are.
     */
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
        // Cancels the timer first and then drops any tick message already posted, so TimerTick
        // cannot run after this returns.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    //*********************************************************************** функции таймера


    private void TimerTick() // таймер 100 мс
    {
        // With no service set, the list keeps whatever visibility it last had.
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
     * Runs on the Timer's thread, so it only hands a message to handler_tim.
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
        // len_wait is the length the caller awaits for this reply; ParsingAnswerServer drops
        // replies of any other length.
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish()
    {
        // Marks every parameter as unknown, so rows drawn after this show "---".
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {
        ;
    }

    public void m_SendMainFrame()
    {
        // Called from outside to poll the station; the reply comes back through m_SendToParse.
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
        // Must be called before any row triggers callingBackGoto, which calls the stored interface
        // directly.
        callBackInterf = iCB;
    }

    public interface InterfaceWin
    {
        void cb_SetWin(int win);
    }

    /**
     * Receives edits from the rows; the id equals the parameter index each row was built with, and
     * each id maps to its own station address.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        // второй аргумент SendReqSaveParam - адрес параметра в станции
        public void callingBack(int id, int val)
        {
            if (id == 72)
            {
                // Queues the save, marks the value pending and redraws, so the row shows a spinner
                // until a reply that follows the delay confirms it.
                SendReqSaveParam(3426, val);
                GlobalParam.param[72].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosingMode_pH_disp();
            }
            else if (id == 73)
            {
                SendReqSaveParam(3420, val);
                GlobalParam.param[73].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosingMode_Cl_disp();
            }
            else if (id == 74)
            {
                SendReqSaveParam(3423, val);
                GlobalParam.param[74].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosingMode_Rx_disp();
            }
            else if (id == 158)
            {
                SendReqSaveParam(3429, val);
                GlobalParam.param[158].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ModeAdapt_disp();
            }
        }

        public void callingBackCommand(int id, int cmd)
        {
        }

        public void callingBackString(int id, String val)
        {
        }

        public void callingBackGoto(int id)
        {
            // Switches to the window whose number the row passed.
            callBackInterf.cb_SetWin(id);
        }
    }
}
