/*
 * Shows eight editable min/max setpoint rows (pH, Cl, Rx, tC), tied to GlobalParam entries 56 to
 * 63, and keeps them in step with a remote station over TCPClientService. Edits arrive through
 * BtnParamStringCallback, which sends a write request, marks the entry as waiting and redraws it.
 * Station answers come in through m_SendToParse. ParsingAnswerServer checks each answer, copies a
 * full read into GlobalParam and redraws every row. A 100 ms Timer posts to a Handler, whose
 * TimerTick shows the list only while the station is connected and the window is enabled. The
 * owner must call setTCPClientService, SetInterfaceCB and setCB_from_Activity, then drive the
 * m_on* lifecycle methods.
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

public class WinDozBoxBandSet extends RelativeLayout {

    public final String TAG = "WinDozBoxBandSet";

    /**
     * Runs UpdateTimeTask on its own background thread every 100 ms from construction until
     * m_onDestroy.
     */
    private Timer timer;
    /**
     * Created in initComponent, so its messages are handled on the thread that built the view;
     * TimerTick therefore touches views on that thread, not the Timer thread.
     */
    private Handler handler_tim;
    /**
     * Stays null until setTCPClientService is called, and several uses check for null first.
     */
    private TCPClientService mTCPClientService;
    /**
     * Set through SetInterfaceCB; callingBackGoto forwards navigation requests to it.
     */
    InterfaceWin callBackInterf;
    /**
     * Each row's id, given in initComponent, equals its GlobalParam index (56 to 63), and
     * callingBack and the *_disp methods rely on that match.
     */
    private BtnParamString btnParStrBandSet_pH_min;
    private BtnParamString btnParStrBandSet_pH_max;
    private BtnParamString btnParStrBandSet_Cl_min;
    private BtnParamString btnParStrBandSet_Cl_max;
    private BtnParamString btnParStrBandSet_Rx_min;
    private BtnParamString btnParStrBandSet_Rx_max;
    private BtnParamString btnParStrBandSet_T_min;
    private BtnParamString btnParStrBandSet_T_max;
    /**
     * Container for the eight rows, hidden until TimerTick sees a connected station and
     * flIsEnabled.
     */
    private LinearLayout LL_Win_List;
    /**
     * Built as the last step of initComponent and handed to BtnParamString by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    private final static int m = -8;
    private final static int k = -5;
    /**
     * Byte length of a full read answer. The last setpoint ends at byte 64 and the CRC takes bytes
     * 65 and 66, so the frame is 67 bytes; SendReqAllParam also queues its request with this
     * length.
     */
    private final static int LEN_WAIT_READ = 67;
    private Context mContext;

    /**
     * Written by setEnable and read on every TimerTick to decide whether the list is shown.
     */
    public boolean flIsEnabled;

    /**
     * mContext is assigned before initComponent because every row is constructed with it.
     */
    public WinDozBoxBandSet(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Builds the window in a fixed order: inflate the layout, create the rows, add them in display
     * order, hide the list, start the timer, draw the initial states, then create the callback.
     */
    private void initComponent() {
        LayoutInflater lInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lInflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;
        // Arguments are the row id (equal to the GlobalParam index), the label text and the edit
        // style; labels read "pH setpoint min:", "pH setpoint max:" and so on in Russian.
        btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_min = new BtnParamString(mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_max = new BtnParamString(mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_min = new BtnParamString(mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_max = new BtnParamString(mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        // Works only after the inflate above has attached R.layout.win_list to this view.
        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBandSet_pH_min);
        LL_Win_List.addView(btnParStrBandSet_pH_max);
        LL_Win_List.addView(btnParStrBandSet_Cl_min);
        LL_Win_List.addView(btnParStrBandSet_Cl_max);
        LL_Win_List.addView(btnParStrBandSet_Rx_min);
        LL_Win_List.addView(btnParStrBandSet_Rx_max);
        LL_Win_List.addView(btnParStrBandSet_T_min);
        LL_Win_List.addView(btnParStrBandSet_T_max);
        LL_Win_List.setVisibility(GONE);

        // The timer task does no view work itself; it only posts an empty message so the
        // visibility change in TimerTick runs on the Handler's thread.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The timer fires every 100 ms from the start and is cancelled in m_onDestroy;
        // btnFinish cancels only the buttons' own timers.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Runs after all eight rows exist, so every null check in RefreshStateParam passes and
        // each row starts with the spinner, value or placeholder that matches its current state.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Passes this window's callback to BtnParamString's static BtnParamStringCBInit. ParamStringCB
     * is assigned only at the end of initComponent, so call this after construction.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(this.ParamStringCB);
    }

    /**
     * Wakes the Handler once per timer period; see handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /**
         * Maps a row id to its write address as 3000 + (id - 56) * 10, for example id 59 gives
         * 3030. It then marks the entry STATE_RCV so the row shows its spinner while the write is
         * pending. Ids outside 56 to 63 are ignored.
         */
        public void callingBack(int from_button_id, int val) {
            if (from_button_id == 56) {
                // SendReqSaveParam also raises the delayed-refresh flag, so the next parsed answer
                // will not switch the entries back to STATE_YES.
                SendReqSaveParam(3000, val);
                GlobalParam.param[56].SetState(CodeState.STATE_RCV);
                // RefreshStateParam already redraws every row, including this one, so the
                // row-specific call after it repeats the same drawing.
                RefreshStateParam();
                BandSet_pH_min_disp();
            } else if (from_button_id == 57) {
                SendReqSaveParam(3010, val);
                GlobalParam.param[57].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_pH_max_disp();
            } else if (from_button_id == 58) {
                SendReqSaveParam(3020, val);
                GlobalParam.param[58].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_min_disp();
            } else if (from_button_id == 59) {
                SendReqSaveParam(3030, val);
                GlobalParam.param[59].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_max_disp();
            } else if (from_button_id == 60) {
                SendReqSaveParam(3040, val);
                GlobalParam.param[60].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_min_disp();
            } else if (from_button_id == 61) {
                SendReqSaveParam(3050, val);
                GlobalParam.param[61].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_max_disp();
            } else if (from_button_id == 62) {
                SendReqSaveParam(3060, val);
                GlobalParam.param[62].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_min_disp();
            } else if (from_button_id == 63) {
                SendReqSaveParam(3070, val);
                GlobalParam.param[63].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_max_disp();
            }
        };

        /**
         * Passes the pressed button's id straight to the owner as the window type to switch to;
         * callBackInterf must already be set.
         */
        public void callingBackGoto(int from_button_id) {
            callBackInterf.cb_SetWin(from_button_id);
        }

        /**
         * String results from rows are ignored in this window.
         */
        @Override
        public void callingBackString(int from_button_id, String val_out_string) {
        }

        /**
         * Commands from rows are ignored in this window.
         */
        @Override
        public void callingBackCommand(int from_button_id, int command) {

        }
    }


    /**
     * Interface for communication with the owner of this window
     */
    public interface InterfaceWin {
        /**
         * Callback function for change type of window
         */
        void cb_SetWin(int win_type);
    }


    /**
     * Stops each row's own timer; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrBandSet_pH_min.TimerCancel();
        btnParStrBandSet_pH_max.TimerCancel();
        btnParStrBandSet_Cl_min.TimerCancel();
        btnParStrBandSet_Cl_max.TimerCancel();
        btnParStrBandSet_Rx_min.TimerCancel();
        btnParStrBandSet_Rx_max.TimerCancel();
        btnParStrBandSet_T_min.TimerCancel();
        btnParStrBandSet_T_max.TimerCancel();
    }

    // param state 2: value received, 1: waiting for answer, otherwise: no value
    private void BandSet_pH_min_disp() {
        // Draws one row from its GlobalParam state. STATE_YES shows the value text, hides the wait
        // icon and stops its animation. STATE_RCV hides the text and shows the looping wait icon.
        // Any other state shows the "-.-" placeholder. The other *_disp methods follow the same
        // pattern with their own index and placeholder.
        if (GlobalParam.param[56].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[56].GetState() == CodeState.STATE_RCV) {
            // An INFINITE repeat count makes the wait animation loop until clearAnimation is called
            // in another branch.
            btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);
            // startAnimation restarts the animation from the beginning, so repeated redraws in
            // STATE_RCV reset the spinner.
            btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_pH_max_disp() {
        if (GlobalParam.param[57].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_pH_max.getTVParamVal().setText(GlobalParam.param[57].GetValStr());
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[57].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_pH_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_max.anim);
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_pH_max.getTVParamVal().setText("-.-");
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing for entry 58; its placeholder "-.--" has two decimals where the pH
     * rows use one.
     */
    private void BandSet_Cl_min_disp() {
        if (GlobalParam.param[58].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_Cl_min.getTVParamVal().setText(GlobalParam.param[58].GetValStr());
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[58].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Cl_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_min.anim);
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_Cl_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_Cl_max_disp() {
        if (GlobalParam.param[59].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_Cl_max.getTVParamVal().setText(GlobalParam.param[59].GetValStr());
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[59].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Cl_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_max.anim);
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_Cl_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same drawing for entry 60; the Rx placeholder "---" has no decimal point.
     */
    private void BandSet_Rx_min_disp() {
        if (GlobalParam.param[60].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_Rx_min.getTVParamVal().setText(GlobalParam.param[60].GetValStr());
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[60].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Rx_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_min.anim);
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_Rx_min.getTVParamVal().setText("---");
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_Rx_max_disp() {
        if (GlobalParam.param[61].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_Rx_max.getTVParamVal().setText(GlobalParam.param[61].GetValStr());
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[61].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Rx_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_max.anim);
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_Rx_max.getTVParamVal().setText("---");
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same drawing for entry 62, with the two-decimal placeholder also used by the Cl rows.
     */
    private void BandSet_T_min_disp() {
        if (GlobalParam.param[62].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_T_min.getTVParamVal().setText(GlobalParam.param[62].GetValStr());
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[62].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_T_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_min.anim);
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_T_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_T_max_disp() {
        if (GlobalParam.param[63].GetState() == CodeState.STATE_YES) {
            //text filed for display val param
            btnParStrBandSet_T_max.getTVParamVal().setText(GlobalParam.param[63].GetValStr());
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[63].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_T_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_max.anim);
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrBandSet_T_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws all eight rows from the shared GlobalParam states; each row is skipped while its
     * button is still null.
     */
    private void RefreshStateParam() {
        if (btnParStrBandSet_pH_min != null) BandSet_pH_min_disp();
        if (btnParStrBandSet_pH_max != null) BandSet_pH_max_disp();
        if (btnParStrBandSet_Cl_min != null) BandSet_Cl_min_disp();
        if (btnParStrBandSet_Cl_max != null) BandSet_Cl_max_disp();
        if (btnParStrBandSet_Rx_min != null) BandSet_Rx_min_disp();
        if (btnParStrBandSet_Rx_max != null) BandSet_Rx_max_disp();
        if (btnParStrBandSet_T_min != null) BandSet_T_min_disp();
        if (btnParStrBandSet_T_max != null) BandSet_T_max_disp();
    }


    /**
     * Accepts an answer only if the string has at least 8 characters, its CRC-16 matches and its
     * byte length equals len_wait. After these checks it marks the station as connected, parses a
     * full read if the length is 67, confirms the request and decides whether to redraw.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte but the last two; the low byte must sit at mess_len-2 and the
        // high byte at mess_len-1. For a 67-byte frame the CRC covers bytes 0 to 64 and sits in
        // bytes 65 and 66.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if ((((byte) ((crc >> 8) & 0xFF)) != rx_mess[mess_len - 1]) ||
                (((byte) ((crc) & 0xFF)) != rx_mess[mess_len - 2])) return;

        // An intact frame of a different length from the one the request was queued with is
        // dropped here, so a late write reply of 8 bytes is never parsed as a full read.
        if (!(len_wait == rx_mess.length)) return;

        if (mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        byte b;
        // Only a full read carries the time and setpoint data; other accepted answers skip
        // straight to confirmation.
        if (LEN_WAIT_READ == rx_mess.length) {
            b = rx_mess[10];
            b = rx_mess[11];
            b = rx_mess[12];
            b = rx_mess[13];
            b = rx_mess[14];
            b = rx_mess[15];
            TextView TV_Time = findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are converted and shown in TV_Time in that order, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each entry takes six bytes starting at 17 + (index - 56) * 6: a value pair, then a
            // min pair, then a max pair. For example, entry 60 starts at 41, with value in bytes
            // 41 and 42, min in 43 and 44, and max in 45 and 46.
            GlobalParam.param[56].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
            GlobalParam.param[56].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[56].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

            GlobalParam.param[57].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
            GlobalParam.param[57].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[57].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

            GlobalParam.param[58].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
            GlobalParam.param[58].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
            GlobalParam.param[58].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));

            GlobalParam.param[59].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
            GlobalParam.param[59].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
            GlobalParam.param[59].SetValMax(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));

            GlobalParam.param[60].SetVal(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));
            GlobalParam.param[60].SetValMin(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
            GlobalParam.param[60].SetValMax(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));

            GlobalParam.param[61].SetVal(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
            GlobalParam.param[61].SetValMin(MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50]));
            GlobalParam.param[61].SetValMax(MyConvert.ConvByteToInt(rx_mess[51], rx_mess[52]));

            GlobalParam.param[62].SetVal(MyConvert.ConvByteToInt(rx_mess[53], rx_mess[54]));
            GlobalParam.param[62].SetValMin(MyConvert.ConvByteToInt(rx_mess[55], rx_mess[56]));
            GlobalParam.param[62].SetValMax(MyConvert.ConvByteToInt(rx_mess[57], rx_mess[58]));

            GlobalParam.param[63].SetVal(MyConvert.ConvByteToInt(rx_mess[59], rx_mess[60]));
            GlobalParam.param[63].SetValMin(MyConvert.ConvByteToInt(rx_mess[61], rx_mess[62]));
            GlobalParam.param[63].SetValMax(MyConvert.ConvByteToInt(rx_mess[63], rx_mess[64]));
        }
        // Confirms every accepted answer, including the short replies to write requests.
        mTCPClientService.setConfirm();

        // After a write the flag is still set, so this answer only clears it and the entries keep
        // their STATE_RCV spinners. The next accepted answer then marks all entries STATE_YES and
        // redraws them.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else mTCPClientService.setFlDelayRefreshStatus(false);
    }


    /**
     * Builds a read request for the current device and queues it only when the service exists and
     * is connected, expecting a 67-byte reply.
     */
    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);
        if ((mTCPClientService != null) && (mTCPClientService.isConnected())) {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20,
                    5, LEN_WAIT_READ);
        }
    }

    /**
     * Builds a write of data to addr_elem and queues it only when connected, expecting an 8-byte
     * reply. The delayed-refresh flag is still raised whenever the service exists, even if nothing
     * was queued.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20,
                        5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }


    /**
     * Resumes resending, then marks every entry as waiting and redraws, so all rows show spinners
     * until an answer sets them back to STATE_YES.
     */
    public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses resending in the service; rows and timers are left as they are.
     */
    public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    /**
     * Stops only the rows' timers; the window's own timer keeps running until m_onDestroy.
     */
    public void m_onStop() {
        btnFinish();
    }

    /**
     * Cancelling the Timer stops new ticks, and clearing the Handler drops any message already
     * posted, so TimerTick does not run after destruction.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the list only when the station is connected and the window is enabled, and hides it
     * otherwise. With no service set, the visibility is left unchanged.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Entry point for station answers; len_wait should be the length the matching request was
     * queued with (67 for a read, 8 for a write).
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }
    /**
     * Marks all entries as having no value. It does not redraw; the placeholders appear at the
     * next RefreshStateParam.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }
    /**
     * Does nothing in this window.
     */
    public void m_IsConn() {
    }

    /**
     * Asks the station for the full 67-byte setpoint frame.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Takes effect at the next TimerTick, within about 100 ms.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    /**
     * Must be set before the window can send requests or show its list.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    /**
     * Needed before any row triggers callingBackGoto.
     */
    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

}
