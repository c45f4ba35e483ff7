/*
 * Shows six dosing-volume settings as editable rows, reads them from the station and sends edited
 * values back. The rows use ids 64 to 69, which are also their indices in the shared
 * GlobalParam.param array. The host sets the TCPClientService and calls m_SendMainFrame to queue a
 * read request. It passes each reply to m_SendToParse, which checks the CRC and length, stores
 * value, min and max into GlobalParam and redraws the rows. A row edit arrives through
 * BtnParamStringCallback.callingBack, which queues a write and shows a spinner on that row. A 100
 * ms Timer posts to a Handler that shows the list only while the window is enabled and the station
 * connection is up.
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

public class WinJuniorVolumeDosing extends RelativeLayout {

    /**
     * Created at the end of initComponent and handed over by setCB_from_Activity through a static
     * BtnParamString method, so the registration is made at class level rather than on each row.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Byte length of a full read reply after ASCII-to-byte conversion; only a frame of exactly
     * this length is decoded field by field, while shorter accepted replies only confirm the
     * exchange.
     */
    private final static int LEN_WAIT_READ = 55;

    private final static int VALUE_MINUS_FIVE = -5;
    private final static int VALUE_MINUS_EIGHT = -8;

    private LinearLayout LL_Win_List;
    /**
     * Written by setEnable and read on every timer tick; the list is visible only when this is
     * true and the station is connected.
     */
    public boolean flIsEnabled;
    /**
     * java.util.Timer runs its task on its own thread, so UpdateTimeTask only posts to
     * handler_tim, and the view work happens on the thread whose Looper the Handler was built
     * with.
     */
    private Timer timer;
    private Handler handler_tim;

    public final String TAG;

    private Context mContext;
    private TCPClientService mTCPClientService;

    private BtnParamString btnParStrVolumeDosing_pH;
    private BtnParamString btnParStrVolumeDosing_Cl;
    private BtnParamString btnParStrVolumeDosing_o2;
    private BtnParamString btnParStrVolumeDosing_Floc;
    private BtnParamString btnParStrVolumeDosing_Alg;
    private BtnParamString btnParStrVolumeDosing_Cl_Shock;

    /**
     * Set by SetInterfaceCB; callingBackGoto calls it without a null check, so it must be set
     * before any row asks to change windows.
     */
    InterfaceWin callBackInterf;

    /**
     * Implemented by the host to switch to the window whose id a row reports.
     */
    public interface InterfaceWin {
        void cb_SetWin(int winId);
    }

    /**
     * The 100 ms timer starts inside this constructor, so every instance needs m_onDestroy to stop
     * it.
     */
    public WinJuniorVolumeDosing(Context context) {
        super(context);
        TAG = "WinJuniorVolumeDosing";
        mContext = context;
        initComponent();
    }

    /**
     * Inflates win_list into this layout, builds the six rows, hides the list and starts the
     * timer; mTCPClientService is still null here, so ticks do nothing until the host sets it.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The second argument is the row id that comes back in callingBack; it matches the
        // GlobalParam index the display method reads.
        btnParStrVolumeDosing_pH = new BtnParamString(mContext, 64,
                "pH, л/10м3/сут:",
                BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cl = new BtnParamString(mContext, 65,
                "Cl, л/10м3/сут:",
                BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_o2 = new BtnParamString(mContext, 66,
                "o2, л/10м3/сут:",
                BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Floc = new BtnParamString(mContext, 67,
                "Floc, л/10м3/сут:",
                BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Alg = new BtnParamString(mContext, 68,
                "Alg, л/10м3/сут:",
                BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cl_Shock = new BtnParamString(mContext, 69,
                "Cl Shock, литров:",
                BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolumeDosing_pH);
        LL_Win_List.addView(btnParStrVolumeDosing_Cl);
        LL_Win_List.addView(btnParStrVolumeDosing_o2);
        LL_Win_List.addView(btnParStrVolumeDosing_Floc);
        LL_Win_List.addView(btnParStrVolumeDosing_Alg);
        LL_Win_List.addView(btnParStrVolumeDosing_Cl_Shock);
        // Stays hidden until a timer tick sees both an enabled window and a live station
        // connection.
        LL_Win_List.setVisibility(View.GONE);

        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // No initial delay and a 100 ms period, so the first tick is posted at once.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // All six rows exist at this point, so each row is drawn from whatever state GlobalParam
        // already holds.
        RefreshStateParam();

        // Created after the rows, so setCB_from_Activity only has something to register once the
        // constructor has returned.
        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each row's own timer; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrVolumeDosing_pH.TimerCancel();
        btnParStrVolumeDosing_Cl.TimerCancel();
        btnParStrVolumeDosing_o2.TimerCancel();
        btnParStrVolumeDosing_Floc.TimerCancel();
        btnParStrVolumeDosing_Alg.TimerCancel();
        btnParStrVolumeDosing_Cl_Shock.TimerCancel();
    }


    /**
     * Draws the row from param[64]'s state: STATE_YES shows the value text, STATE_RCV hides the
     * text and spins the wait image with an endlessly repeating animation, and any other state
     * shows "-.-". Both the STATE_YES and fallback branches clear the animation, because otherwise
     * a spinner started in STATE_RCV would keep running.
     */
    private void VolumeDosing_pH_disp() {
        if (GlobalParam.param[64].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[64].GetState() == CodeState.STATE_RCV) {
            btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display as the pH row, driven by param[65].
     */
    private void VolumeDosing_Cl_disp() {
        if (GlobalParam.param[65].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Cl.getTVParamVal().setText(GlobalParam.param[65].GetValStr());
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[65].GetState() == CodeState.STATE_RCV) {
            btnParStrVolumeDosing_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl.anim);
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolumeDosing_Cl.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display, driven by param[66].
     */
    private void VolumeDosing_o2_disp() {
        if (GlobalParam.param[66].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_o2.getTVParamVal().setText(GlobalParam.param[66].GetValStr());
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[66].GetState() == CodeState.STATE_RCV) {
            btnParStrVolumeDosing_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_o2.anim);
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolumeDosing_o2.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display, driven by param[67].
     */
    private void VolumeDosing_Floc_disp() {
        if (GlobalParam.param[67].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Floc.getTVParamVal().setText(GlobalParam.param[67].GetValStr());
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[67].GetState() == CodeState.STATE_RCV) {
            btnParStrVolumeDosing_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Floc.anim);
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolumeDosing_Floc.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display, driven by param[68].
     */
    private void VolumeDosing_Alg_disp() {
        if (GlobalParam.param[68].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Alg.getTVParamVal().setText(GlobalParam.param[68].GetValStr());
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[68].GetState() == CodeState.STATE_RCV) {
            btnParStrVolumeDosing_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Alg.anim);
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolumeDosing_Alg.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display, driven by param[69].
     */
    private void VolumeDosing_Cl_Shock_disp() {
        if (GlobalParam.param[69].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText(GlobalParam.param[69].GetValStr());
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[69].GetState() == CodeState.STATE_RCV) {
            btnParStrVolumeDosing_Cl_Shock.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl_Shock.anim);
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Redraws all six rows from GlobalParam; the null checks make a call harmless if it comes
     * before the rows are built.
     */
    private void RefreshStateParam() {
        if (btnParStrVolumeDosing_pH != null) {
            VolumeDosing_pH_disp();
        }
        if (btnParStrVolumeDosing_Cl != null) {
            VolumeDosing_Cl_disp();
        }
        if (btnParStrVolumeDosing_o2 != null) {
            VolumeDosing_o2_disp();
        }
        if (btnParStrVolumeDosing_Floc != null) {
            VolumeDosing_Floc_disp();
        }
        if (btnParStrVolumeDosing_Alg != null) {
            VolumeDosing_Alg_disp();
        }
        if (btnParStrVolumeDosing_Cl_Shock != null) {
            VolumeDosing_Cl_Shock_disp();
        }
    }

    /**
     * Accepts a reply only if the CRC is correct and its byte length equals len_wait. After that
     * it marks the station connected and decodes a 55-byte frame. Then it confirms the exchange
     * and either marks every parameter STATE_YES and redraws, or consumes a pending delay flag.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // The check is on the string's character count, before conversion to bytes.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. For a 55-byte frame it runs over bytes 0
        // to 52, with the low byte at 53 and the high byte at 54. A result of 0x1234 needs 0x34 at
        // index 53 and 0x12 at index 54.
        int crc = MyCRC.Crc16(rx_mess, (mess_len - 2));
        byte crc_hi = (byte) ((crc >> 8) & 0xFF);
        byte crc_lo = (byte) (crc & 0xFF);

        if ((crc_hi == rx_mess[mess_len - 1]) && (crc_lo == rx_mess[mess_len - 2])) {
            // A reply whose length differs from what the caller waited for is dropped whole, with
            // no confirm and no refresh.
            if (len_wait == rx_mess.length) {
                if (mTCPClientService != null)
                    mTCPClientService.SetClientIsConnectedToStation();

                if (LEN_WAIT_READ == rx_mess.length) {
                    byte H_if_pH_Correction, H_if_Cl_Correction;
                    byte H_if_o2_Correction, H_if_Coag_Correction;
                    byte H_if_Alg_Correction, H_if_Cl_shock;

                    H_if_pH_Correction = rx_mess[10];
                    H_if_Cl_Correction = rx_mess[11];
                    H_if_o2_Correction = rx_mess[12];
                    H_if_Coag_Correction = rx_mess[13];
                    H_if_Alg_Correction = rx_mess[14];
                    H_if_Cl_shock = rx_mess[15];


                    // TV_Time comes from the inflated win_list layout; the text is byte 5, byte 4
                    // and byte 3 joined by colons, so the frame holds these fields in reverse
                    // display order.
                    TextView TV_Time = findViewById(R.id.TV_Time);
                    String str_time;
                    str_time = MyConvert.ConvByteToStr(rx_mess[5]) + ":";
                    str_time += MyConvert.ConvByteToStr(rx_mess[4]) + ":";
                    str_time += MyConvert.ConvByteToStr(rx_mess[3]);
                    TV_Time.setText(str_time);

                    // each parameter: value, min, max as two-byte pairs
                    GlobalParam.param[64].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
                    GlobalParam.param[64].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
                    GlobalParam.param[64].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

                    // Each parameter takes six bytes, starting at 17 + 6 × (index − 64). For
                    // param[69] that gives 47: value at 47–48, min at 49–50 and max at 51–52,
                    // ending just before the CRC.
                    GlobalParam.param[65].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                    GlobalParam.param[65].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
                    GlobalParam.param[65].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

                    GlobalParam.param[66].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
                    GlobalParam.param[66].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
                    GlobalParam.param[66].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));

                    GlobalParam.param[67].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
                    GlobalParam.param[67].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
                    GlobalParam.param[67].SetValMax(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));

                    GlobalParam.param[68].SetVal(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));
                    GlobalParam.param[68].SetValMin(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
                    GlobalParam.param[68].SetValMax(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));

                    GlobalParam.param[69].SetVal(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
                    GlobalParam.param[69].SetValMin(MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50]));
                    GlobalParam.param[69].SetValMax(MyConvert.ConvByteToInt(rx_mess[51], rx_mess[52]));


                }

                // Reached for every accepted reply, both a 55-byte read and an 8-byte write
                // answer.
                mTCPClientService.setConfirm();

                // SendReqSaveParam raises this flag, so the first accepted reply after a write
                // only clears it. The edited row keeps its spinner until the next accepted reply
                // sets every parameter back to STATE_YES.
                if (!mTCPClientService.isFlDelayRefreshStatus()) {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                } else {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }

        }
    }

    /**
     * Builds the read request through GlobalParam.GetParam. It is queued only when a service
     * exists and is connected, and is otherwise dropped without notice. The last argument,
     * LEN_WAIT_READ, is the same length the parser needs before it decodes the fields.
     */
    private void SendReqAllParam() {
        //сделаем строку для передачи серверу
        String mess;
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 6);

        //передадим строку
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Builds a write frame for the given device address and value and queues it with 8 as the last
     * argument. The delay flag is raised whenever a service exists, even if the request was not
     * queued because the connection was down.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess;
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter STATE_RCV before redrawing, so each row shows a spinner until a fresh
     * reply sets it back to STATE_YES.
     */
    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses resending in the service; rows and the window timer keep their state.
     */
    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        // Stops each row's own timer; the window's 100 ms timer created in initComponent is
        // cancelled in m_onDestroy.
        btnFinish();
    }

    /**
     * Cancels the timer first so no new message can be posted, then removes any message already
     * queued, so TimerTick does not run after destruction.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing while no service is set, leaving the list in its current visibility. A lost
     * station connection hides the list whatever flIsEnabled holds.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation()) {
                if (flIsEnabled)
                    LL_Win_List.setVisibility(View.VISIBLE);
                else
                    LL_Win_List.setVisibility(View.GONE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the Timer's thread and touches no views; it only posts an empty message for
     * TimerTick.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {

            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Entry point for a station reply; len_wait must be the reply length the caller expects for
     * the request that was sent.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every parameter STATE_NO without redrawing; rows show "-.-" only on the next refresh.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {

    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Takes effect on the next timer tick, at most about 100 ms later.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }


    /**
     * Receives row events; only callingBack and callingBackGoto do anything.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        @Override
        public void callingBackString(int id, String text) {

        }

        /**
         * Maps a row id to a device address that grows by 10 per row, from 64→3430 up to 69→3480.
         * For example, id 67 with val 12 queues SendReqSaveParam(3460, 12), sets param[67] to
         * STATE_RCV and redraws, so that row spins while it waits. Ids outside 64–69 are ignored.
         */
        @Override
        public void callingBack(int id, int val) {
            if (id == 64) {
                SendReqSaveParam(3430, val);
                GlobalParam.param[64].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_pH_disp();
            } else if (id == 65) {
                SendReqSaveParam(3440, val);
                GlobalParam.param[65].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Cl_disp();
            } else if (id == 66) {
                SendReqSaveParam(3450, val);
                GlobalParam.param[66].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_o2_disp();
            } else if (id == 67) {
                SendReqSaveParam(3460, val);
                GlobalParam.param[67].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Floc_disp();
            } else if (id == 68) {
                SendReqSaveParam(3470, val);
                GlobalParam.param[68].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Alg_disp();
            } else if (id == 69) {
                SendReqSaveParam(3480, val);
                GlobalParam.param[69].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Cl_Shock_disp();
            }

        }

        @Override
        public void callingBackGoto(int id) {
            // Passes the row's id straight to the host's window switcher.
            callBackInterf.cb_SetWin(id);
        }
    }

}
