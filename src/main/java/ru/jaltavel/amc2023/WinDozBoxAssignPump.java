/*
 * Shows and edits four pump assignment settings held in GlobalParam.param entries 75 to 78, each
 * drawn by a BtnParamString row inside an inflated list. Server frames arrive through
 * m_SendToParse, are checked for CRC and length, and then write their values into those shared
 * parameters before the rows are redrawn. Edits come back through BtnParamStringCallback, which
 * queues a save request and puts the row into a waiting state. A 100 ms Timer posts to a Handler
 * so the list is shown only while the TCP service reports a station link and setEnable(true) has
 * been called. setTCPClientService is expected before frames are parsed, because parsing calls the
 * service directly once the frame checks pass.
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

public class WinDozBoxAssignPump extends RelativeLayout {

    public final String TAG = "WinDozBoxAssignPump";
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;
    /**
     * Length in bytes of a full read reply; it is queued with each read request and also chooses
     * the branch that decodes values.
     */
    private static final int LEN_WAIT_READ = 23;
    /**
     * The Timer ticks on its own thread; the Handler moves each tick onto the thread that created
     * it, so TimerTick can touch views.
     */
    private Timer timer;
    private Handler handler_tim;

    private BtnParamString btnParStrAggignPump1;
    private BtnParamString btnParStrAggignPump2;
    private BtnParamString btnParStrAggignPump3;
    private BtnParamString btnParStrAggignPump4;

    /**
     * Set through SetInterfaceCB; used only to forward navigation requests from the rows.
     */
    InterfaceWin callBackInterf;
    private TCPClientService mTCPClientService;
    /**
     * Decides list visibility on each tick, together with the station link state.
     */
    public boolean flIsEnabled;

    private LinearLayout LL_Win_List;

    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;
    private Context mContext;

    BtnParamStringCallback ParamStringCB;


    public WinDozBoxAssignPump(Context tContext) {
        super(tContext);
        mContext = tContext;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Each row gets its parameter id (75 to 78), a label, an edit mode and
        // GlobalParam.AssignPump as its list of option names.
        btnParStrAggignPump1 = new BtnParamString(mContext, 75, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump2 = new BtnParamString(mContext, 76, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump3 = new BtnParamString(mContext, 77, "Насос 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);
        btnParStrAggignPump4 = new BtnParamString(mContext, 78, "Насос 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.AssignPump);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrAggignPump1);
        LL_Win_List.addView(btnParStrAggignPump2);
        LL_Win_List.addView(btnParStrAggignPump3);
        LL_Win_List.addView(btnParStrAggignPump4);

        // Hidden until the first tick finds both a station link and the enabled flag.
        LL_Win_List.setVisibility(View.GONE);

        // Each of the four parameters gets the range 0 to the number of option names.
        GlobalParam.param[75].SetValMin(0);
        GlobalParam.param[75].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[76].SetValMin(0);
        GlobalParam.param[76].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[77].SetValMin(0);
        GlobalParam.param[77].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[78].SetValMin(0);
        GlobalParam.param[78].SetValMax(GlobalParam.AssignPump.length);

        // The no-argument Handler binds to the current thread's Looper, so TimerTick runs on the
        // thread that built this view.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The first tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100L);

        // Draws the rows from whatever states the shared parameters already hold.
        RefreshStateParam();

        // Created here, but it reaches BtnParamString only when setCB_from_Activity runs.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this panel's callback with BtnParamString, so row edits arrive at callingBack
     * below.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels the timer inside each row; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrAggignPump1.TimerCancel();
        btnParStrAggignPump2.TimerCancel();
        btnParStrAggignPump3.TimerCancel();
        btnParStrAggignPump4.TimerCancel();
    }

    // state 2 - value received, state 1 - waiting for answer, otherwise no value
    private void AssignPump1_disp() {
        // A value is shown only when the state is STATE_YES and the value indexes inside
        // AssignPump; for example, 2 shows AssignPump[2].
        if (GlobalParam.param[75].GetState() == CodeState.STATE_YES && GlobalParam.param[75].GetVal() < GlobalParam.AssignPump.length) {
            btnParStrAggignPump1.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[75].GetVal()]);
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[75].GetState() == CodeState.STATE_RCV) {
            btnParStrAggignPump1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump1.getIVParamVal_wait().startAnimation(btnParStrAggignPump1.anim);
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAggignPump1.getTVParamVal().setText("---");
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Same three-way display as pump 1, driven by param[76].
     */
    private void AssignPump2_disp() {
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


    /**
     * Same three-way display as pump 1, driven by param[77].
     */
    private void AssignPump3_disp() {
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

    /**
     * Same three-way display as pump 1, driven by param[78].
     */
    private void AssignPump4_disp() {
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


    /**
     * Redraws all four rows from the shared parameter states; each null check skips a row that
     * does not exist yet.
     */
    private void RefreshStateParam() {
        if (btnParStrAggignPump1 != null) AssignPump1_disp();
        if (btnParStrAggignPump2 != null) AssignPump2_disp();
        if (btnParStrAggignPump3 != null) AssignPump3_disp();
        if (btnParStrAggignPump4 != null) AssignPump4_disp();
    }


    //----разбираем принятые данные------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte crc_h, crc_l;

        // Strings under 8 characters are dropped before any conversion.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        crc_h = (byte) ((crc >> 8) & 0xff);
        crc_l = (byte) (crc & 0xff);
        // The frame ends with the CRC low byte and then the high byte; for CRC 0x1A2B, byte len-2
        // must be 0x2B and byte len-1 must be 0x1A. A mismatch drops the frame silently.
        if (crc_h != rx_mess[mess_len - 1] || crc_l != rx_mess[mess_len - 2]) return;
        // The length must equal the one queued with the request (23 for reads, 8 for saves), so a
        // reply of another kind is ignored.
        if (len_wait != rx_mess.length) return;

        // Any frame that passes the checks marks the station as linked, which TimerTick uses for
        // visibility.
        if (mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }
        // сообщение считано без ошибки
        if (LEN_WAIT_READ == rx_mess.length) {
            // Zero high byte, so each value below is a single frame byte widened to an int.
            byte st = 0;
            byte hrs, min, sec, day, month, year;
            year = rx_mess[10];
            month = rx_mess[11];
            day = rx_mess[12];
            hrs = rx_mess[13];
            min = rx_mess[14];
            sec = rx_mess[15];

            // The clock text joins bytes 5, 4 and 3, in that order, with colons.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(
                    MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                            MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                            MyConvert.ConvByteToStr(rx_mess[3])
            );
            // Bytes 17 to 20 carry the four pump assignments, one byte per pump.
            GlobalParam.param[75].SetVal(MyConvert.ConvByteToInt(st, rx_mess[17]));
            GlobalParam.param[76].SetVal(MyConvert.ConvByteToInt(st, rx_mess[18]));
            GlobalParam.param[77].SetVal(MyConvert.ConvByteToInt(st, rx_mess[19]));
            GlobalParam.param[78].SetVal(MyConvert.ConvByteToInt(st, rx_mess[20]));
        }
        // Tells the service that the queued request has been answered.
        mTCPClientService.setConfirm();
        //---перерисовка показаний параметров
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            // Marks every parameter as received, then redraws the rows.
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }


    /**
     * Queues the read request only when the service exists and is connected; LEN_WAIT_READ goes
     * with it as the expected reply length.
     */
    private void SendReqAllParam() {
        String mess;

        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 8);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }


    /**
     * Writes data to device element addr_elem and expects an 8-byte reply.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess;

        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // The flag is set even when the request was not queued, so the next valid frame still
            // skips one redraw.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes the service's resends and marks every parameter as waiting, so the rows spin until a
     * reply arrives.
     */
    public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        // Pauses the service's resends; nothing else changes here.
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        btnFinish();
    }

    /**
     * Stops the tick thread; after this, list visibility no longer follows the link state.
     */
    public void m_onDestroy() {
        timer.cancel();
    }

    /**
     * Leaves visibility unchanged while no service is set.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Entry point for received frames; len_wait is the reply length expected for the request that
     * produced this frame.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }


    //---Обработчик - Завершение---------------------------
    public void m_Finish() {
        // Marks every parameter as having no value, so the next redraw shows "---".
        GlobalParam.SetParamStateAllNo();
    }


    public void m_IsConn() {
    }

    //---Обработчик - Послать кадр для получение основных параметров---------------------------
    public void m_SendMainFrame() {
        // Requests fresh values for all four pumps.
        SendReqAllParam();
    }


    /**
     * Runs on the Timer thread and only posts an empty message, so all view work stays on the
     * Handler's thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    public void setEnable(boolean fl) {
        // Takes effect on the next tick, within about 100 ms.
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        // Must be set before frames are parsed; until then ticks leave visibility unchanged and
        // requests are not sent.
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    /**
     * Implemented by the owner to switch to the window with the given number.
     */
    public interface InterfaceWin {
        public void cb_SetWin(int nn);
    }


    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /*
         * =Определение=
         * Процедура обратного вызова.
         * =Описание=
         * Вызывается с кнопки
         * =Принятые параметры=
         *    id
         */
        public void callingBack(int id, int val) {
            // Ids 75 to 78 map to device elements 3300, 3310, 3320 and 3330; each one sends a save
            // request, sets the row to waiting and redraws it. Other ids are ignored.
            if (id == 75) {
                SendReqSaveParam(3300, val);
                GlobalParam.param[75].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump1_disp();
            } else if (id == 76) {
                SendReqSaveParam(3310, val);
                GlobalParam.param[76].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump2_disp();
            } else if (id == 77) {
                SendReqSaveParam(3320, val);
                GlobalParam.param[77].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump3_disp();
            } else if (id == 78) {
                SendReqSaveParam(3330, val);
                GlobalParam.param[78].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump4_disp();
            }
        }

        public void callingBackString(int id, String Val) {

        }

        public void callingBackCommand(int id, int com) {
        }

        public void callingBackGoto(int Win) {
            // Requires SetInterfaceCB to have been called first, because the field is used without
            // a check.
            callBackInterf.cb_SetWin(Win);
        }
    }

}
