/*
 * Shows five dosing-pump type settings, each tied to a GlobalParam entry (162 to 166) whose text
 * is picked from GlobalParam.DosPumpType. A Timer posts to a Handler every 100 ms, and TimerTick
 * shows the list only while the TCP service reports a station link and setEnable(true) is in
 * force. The host passes server replies in through m_SendToParse, and ParsingAnswerServer checks
 * CRC and length, stores what a full read carries and redraws the rows. Button edits come back
 * through BtnParamStringCallback, which queues a save and puts that parameter into the receiving
 * state until a later accepted reply.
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

public class WinSP5PumpType extends RelativeLayout
{
    public final String TAG = "WinSP5PumpType";

    private final static int k = - 5;
    private final static int m = - 8;

    /**
     * Byte length of a full read reply: SendReqAllParam queues it as the expected length, and
     * ParsingAnswerServer decodes time and data only when a frame has this length.
     */
    private final static int LEN_WAIT_READ = 20;

    /**
     * Stays null until setTCPClientService is called; until then no request is sent and TimerTick
     * leaves the list visibility alone.
     */
    private TCPClientService mTCPClientService;

    // заводим ссылку на Activity, она нам потом понадобиться
    private Context mContext;

    /**
     * Built at the end of initComponent and handed to BtnParamString only when setCB_from_Activity
     * is called.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * The container from R.layout.win_list that holds the parameter rows; TimerTick toggles its
     * visibility.
     */
    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrDosPumpType_pH;
    private BtnParamString btnParStrDosPumpType_Cl;
    private BtnParamString btnParStrDosPumpType_o2;
    private BtnParamString btnParStrDosPumpType_Floc;
    private BtnParamString btnParStrDosPumpType_Alg;

    /**
     * Public and also set through setEnable; together with the station link it decides whether
     * TimerTick shows the list.
     */
    public boolean flIsEnabled;

    // нужно уведомлять Активити о смене окна, поэтому заведем переменную CallBack
    InterfaceWin callBackInterf;
    /**
     * Implemented by the host, which is told to switch window when a button asks for it through
     * callingBackGoto.
     */
    public interface InterfaceWin
    {
        void cb_SetWin(int win);
    }

    /**
     * mContext is assigned before initComponent because the buttons are built with it.
     */
    public WinSP5PumpType(Context context)
    {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this view; the view updates in TimerTick therefore run there, not on the Timer
     * thread.
     */
    private Handler handler_tim;
    private Timer timer;

    private void initComponent()
    {
        // Inflates win_list straight into this layout, so findViewById on this view finds
        // LL_Win_List and TV_Time.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled=false;

        // Each button gets its parameter index, label, edit mode and the list of pump-type names
        // it chooses from.
        btnParStrDosPumpType_pH = new BtnParamString(mContext, 162, "pH (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Cl = new BtnParamString(mContext, 163, "Cl (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_o2 = new BtnParamString(mContext, 164, "o2 (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Floc = new BtnParamString(mContext, 165, "Floc (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Alg = new BtnParamString(mContext, 166, "Alg (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);


        LL_Win_List=(LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrDosPumpType_pH);
        // Hidden from the start; it becomes visible only through TimerTick.
        LL_Win_List.setVisibility(GONE);


        // Sets each of the five parameters to the range 0 to the number of pump-type names.
        GlobalParam.param[162].SetValMin(0);
        GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length);
        GlobalParam.param[163].SetValMin(0);
        GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length);
        GlobalParam.param[164].SetValMin(0);
        GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length);
        GlobalParam.param[165].SetValMin(0);
        GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length);
        GlobalParam.param[166].SetValMin(0);
        GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length);

        handler_tim = new Handler()
        {
            public void handleMessage(android.os.Message msg)
            {
                // обновляем видимость списка
                TimerTick();
            };
        };
        timer=new Timer();
        // Fires every 100 ms starting right away, until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0l, 100);

        // Draws the rows once, using whatever state GlobalParam holds at construction time.
        RefreshStateParam();
        ParamStringCB = new WinSP5PumpType.BtnParamStringCallback();
    }

    /**
     * Registers this window's callback object with BtnParamString, so button events are sent here.
     */
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the timer of each of the five buttons; m_onStop calls it.
     */
    private void btnFinish()
    {
        btnParStrDosPumpType_pH.TimerCancel();
        btnParStrDosPumpType_Cl.TimerCancel();
        btnParStrDosPumpType_o2.TimerCancel();
        btnParStrDosPumpType_Floc.TimerCancel();
        btnParStrDosPumpType_Alg.TimerCancel();
    }

   
   
    /**
     * Draws row 162 from its state: for STATE_YES the value indexes the name list (value 2 shows
     * DosPumpType[2]), for STATE_RCV a spinner replaces the text, and for any other state "---" is
     * shown.
     */
    private void DosPumpType_pH_disp()
    {
        if( GlobalParam.param[162].GetState() == CodeState.STATE_YES )
        {
            btnParStrDosPumpType_pH.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[162].GetVal()]);
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        }
        else if ( GlobalParam.param[162].GetState() == CodeState.STATE_RCV )
        {
            // The repeat count is set to infinite so the wait image keeps turning until a later
            // refresh clears the animation.
            btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            // Used for every state that is neither YES nor RCV, such as after m_Finish marks all
            // parameters NO.
            btnParStrDosPumpType_pH.getTVParamVal().setText("---");
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way drawing as the pH row, but for parameter 163.
     */
    private void DosPumpType_Cl_disp()
    {
        if( GlobalParam.param[163].GetState() == CodeState.STATE_YES )
        {
            btnParStrDosPumpType_Cl.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[163].GetVal()]);
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        }
        else if ( GlobalParam.param[163].GetState() == CodeState.STATE_RCV )
        {
            btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way drawing, for parameter 164.
     */
    private void DosPumpType_o2_disp()
    {
        if( GlobalParam.param[164].GetState() == CodeState.STATE_YES )
        {
            btnParStrDosPumpType_o2.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[164].GetVal()]);
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        }
        else if ( GlobalParam.param[164].GetState() == CodeState.STATE_RCV )
        {
            btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosPumpType_o2.getTVParamVal().setText("---");
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way drawing, for parameter 165.
     */
    private void DosPumpType_Floc_disp()
    {
        if( GlobalParam.param[165].GetState() == CodeState.STATE_YES )
        {
            btnParStrDosPumpType_Floc.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[165].GetVal()]);
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        }
        else if ( GlobalParam.param[165].GetState() == CodeState.STATE_RCV )
        {
            btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way drawing, for parameter 166.
     */
    private void DosPumpType_Alg_disp()
    {
        if( GlobalParam.param[166].GetState() == CodeState.STATE_YES )
        {
            btnParStrDosPumpType_Alg.getTVParamVal().setText(GlobalParam.DosPumpType[GlobalParam.param[166].GetVal()]);
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        }
        else if ( GlobalParam.param[166].GetState() == CodeState.STATE_RCV )
        {
            btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws all five rows, skipping any button that has not been built yet.
     */
    private void RefreshStateParam()
    {
        if (btnParStrDosPumpType_pH !=null)
            DosPumpType_pH_disp();

        if (btnParStrDosPumpType_Cl !=null)DosPumpType_Cl_disp();
        if (btnParStrDosPumpType_o2 !=null)DosPumpType_o2_disp();
        if (btnParStrDosPumpType_Floc !=null)DosPumpType_Floc_disp();
        if (btnParStrDosPumpType_Alg !=null)DosPumpType_Alg_disp();
    }

    /**
     * Drops frames under 8 characters, with a bad CRC, or whose byte length differs from len_wait;
     * an accepted frame marks the station as connected and confirms the request.
     */
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        if ((mess.length() < 8)) return;
        byte rx_mess[] = MyConvert.AsciiToByte(mess);
        // The last two bytes hold the CRC, so it covers everything before them; in a 20-byte frame
        // bytes 0 to 17 are checked, byte 18 must equal the low CRC byte and byte 19 the high one.
        int rx_mess_len = rx_mess.length - 2;

        int crc = MyCRC.Crc16(rx_mess, rx_mess_len);
        byte crc_MSB = (byte) ((crc >> 8) & 0xff);
        byte crc_LSB = (byte) ((crc) & 0xff);

        if ((crc_MSB != rx_mess[rx_mess_len + 1]) || (crc_LSB != rx_mess[rx_mess_len]))
            return;


        // The length is checked only after the CRC, so a frame that fails both simply returns.
        if (len_wait != rx_mess.length )
        {
            return;
        }
        else
        {
            // а раз посылка правильная, то, соответственно, мы подключены к станции
            if (mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();

                // вот это - основной приём данных, поэтому только его время и выдаём
                if (LEN_WAIT_READ == rx_mess.length)
                {
                    byte D0 = rx_mess[10];
                    byte D1 = rx_mess[11];
                    byte D2 = rx_mess[12];
                    byte D3 = rx_mess[13];
                    byte D4 = rx_mess[14];
                    byte D5 = rx_mess[15];

                    // Bytes 5, 4 and 3 are converted in that order and joined with colons into the
                    // TV_Time text.
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                    // Byte 17 becomes parameter 162's value, with 0 as the high byte.
                    GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                }
            // подтверждение
            mTCPClientService.setConfirm();

            // Right after a save, the first accepted reply only clears the delay flag and leaves
            // the states alone, so the edited row keeps its spinner; the next accepted reply sets
            // all states to YES and redraws.
            if (!mTCPClientService.isFlDelayRefreshStatus())
            {
                GlobalParam.SetParamStateAllYes();
               // вот здесь мы и обновляем экранные параметры
                RefreshStateParam();
            }
            else
            {
                // теперь можно обновлять
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }
   

    // посылаем на СТЕНД
    private void SendReqAllParam()
    {
        // Builds the read request for the current device with code 0x20; nothing is queued while
        // the service is absent or disconnected.
        String str_to_rx = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x20);
        if ((mTCPClientService!=null) && (mTCPClientService.isConnected()))
        {
            mTCPClientService.ResendsetDataToQueue(str_to_rx, 3, 20, 5, LEN_WAIT_READ);
        }
    }
    /**
     * Queues a write of data to addr_elem and expects an 8-byte reply, the shortest frame
     * ParsingAnswerServer accepts.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String str_to_rx = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, (byte) 0x0, addr_elem, data );
        if (mTCPClientService != null)
        {
            if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(str_to_rx, 5, 20, 5, 8);
            // The delay flag is set whenever the service exists, even when not connected and
            // nothing was queued.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes resending, then marks every parameter as receiving so all rows spin until a reply is
     * accepted.
     */
    public void m_onResume()
    {
        if (mTCPClientService!=null)
            mTCPClientService.ResendResume();

        // показываем состояние неизвестности на экране (крутятся стрелки на параметрах)
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    /**
     * Pauses resending on the service, if one has been set.
     */
    public void m_onPause()
    {
        if (mTCPClientService!=null)
            mTCPClientService.ResendPause();
    }
    /**
     * Only stops the button timers; the window's own Timer keeps running until m_onDestroy.
     */
    public void m_onStop()
    {

        btnFinish();

    }
    /**
     * Cancels the Timer first so no new tick is posted, then drops any tick already queued; a
     * cancelled java.util.Timer cannot schedule again, so this view cannot be reused afterwards.
     */
    public void m_onDestroy()
    {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
        
    /**
     * Runs on the handler's thread every 100 ms; when no service has been set yet, the visibility
     * stays as it was.
     */
    private void TimerTick()
    {
        if( mTCPClientService != null)
        {
            if ( (mTCPClientService.GetClientIsConnectedToStation() ) && (flIsEnabled))
            {
                LL_Win_List.setVisibility(VISIBLE);
            }
            else
                {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

   

    /**
     * Entry point for raw replies from the host; len_wait is the length the matching request
     * expected.
     */
    public void m_SendToParse( String data, int len_wait )
    {
        ParsingAnswerServer(data, len_wait);
    }
    /**
     * Marks every parameter NO but does not redraw; the rows show "---" on the next refresh.
     */
    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn()
    {
    }
    /**
     * Asks the station for the full parameter frame.
     */
    public void m_SendMainFrame()
    {
        SendReqAllParam();
    }
       
   
  /**
   * Stores the flag only; the list changes on the next timer tick.
   */
  public void setEnable(boolean fl)
    {
        flIsEnabled =fl;
    }
    

    /**
     * Runs on the Timer's own thread and only posts an empty message, so the views are touched on
     * the handler's thread.
     */
    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            handler_tim.sendEmptyMessage(0);
        }
    }
    

    // для передачи TCPClientService
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService = tTCPClientService;
    }

    /**
     * Must be set before any button asks for a window change, since callingBackGoto calls this
     * reference directly.
     */
    public void SetInterfaceCB(InterfaceWin iCB)
    {
        callBackInterf = iCB;
    }

    // сюда - CallBack для BtnParamString - приходят сигналы из кнопок
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        /**
         * Passes the requested window number straight to the host's interface.
         */
        public void callingBackGoto(int win)
        {
            WinSP5PumpType.this.callBackInterf.cb_SetWin(win);
        }

        public void callingBackString(int id, String str){};


        public void callingBackCommand(int id, int val){};

        /**
         * Each parameter id maps to a fixed device address (162 to 3394, 163 to 3393, 164 to 3396,
         * 165 to 3395, 166 to 3397); the chosen value is queued as a save and the row is set to
         * receiving so it spins until a reply is accepted.
         */
        public void callingBack(int id, int val)
        {
          if (id == 162)
            {
                WinSP5PumpType.this.SendReqSaveParam(3394, val );
                GlobalParam.param[162].SetState( CodeState.STATE_RCV );
                WinSP5PumpType.this.RefreshStateParam();
                WinSP5PumpType.this.DosPumpType_pH_disp();
            }
            else if (id == 163)
            {
                WinSP5PumpType.this.SendReqSaveParam(3393, val );
                GlobalParam.param[163].SetState( CodeState.STATE_RCV );
                WinSP5PumpType.this.RefreshStateParam();
                WinSP5PumpType.this.DosPumpType_Cl_disp();
            }
            else if (id == 164)
            {
                WinSP5PumpType.this.SendReqSaveParam(3396, val );
                GlobalParam.param[164].SetState( CodeState.STATE_RCV );
                WinSP5PumpType.this.RefreshStateParam();
                WinSP5PumpType.this.DosPumpType_o2_disp();
            }
            else if (id == 165)
            {
                WinSP5PumpType.this.SendReqSaveParam(3395, val );
                GlobalParam.param[165].SetState( CodeState.STATE_RCV );
                WinSP5PumpType.this.RefreshStateParam();
                WinSP5PumpType.this.DosPumpType_Floc_disp();
            }
            else if (id == 166)
            {
                WinSP5PumpType.this.SendReqSaveParam(3397, val );
                GlobalParam.param[166].SetState( CodeState.STATE_RCV );
                WinSP5PumpType.this.RefreshStateParam();
                WinSP5PumpType.this.DosPumpType_Alg_disp();
            }
        }
    }


}
