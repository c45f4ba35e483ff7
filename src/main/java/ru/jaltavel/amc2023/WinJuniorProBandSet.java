/*
 * Builds a settings panel of eight BtnParamString rows bound to GlobalParam.param[56] through
 * [63], and keeps their display in step with a station reached through TCPClientService.
 * m_SendMainFrame queues a read request. The reply comes back through m_SendToParse, is checked by
 * CRC and length, and has its value, minimum and maximum fields copied into GlobalParam, after
 * which every row is redrawn from its parameter state. When a row reports a new value through
 * BtnParamStringCallback, a write request is queued and that parameter is put in the receiving
 * state so its row shows a spinner. A 100 ms timer, delivered to the constructing thread through a
 * Handler, shows the list only while the window is enabled and the station link is confirmed.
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

/**
 * A RelativeLayout that inflates R.layout.win_list into itself. The host must inject the service
 * with setTCPClientService, the navigation target with SetInterfaceCB, and the button callback
 * with setCB_from_Activity, then forward the m_on* lifecycle calls, ending with m_onDestroy.
 */
public class WinJuniorProBandSet extends RelativeLayout {
    /**
     * Log tag holding the class name.
     */
    public final String TAG = "WinJuniorProBandSet";
    /**
     * The context given to the constructor, kept so that the BtnParamString rows are built with
     * the same context as this view.
     */
    private Context mContext;
    /**
     * Posts a tick every 100 ms from its own background thread. It is stopped only by m_onDestroy.
     */
    private Timer timer;
    /**
     * Created in initComponent, so it delivers messages to the thread that constructed this view,
     * which is where UI changes are allowed.
     */
    private Handler handler_tim;

    /**
     * The container the rows are added to. Its visibility is switched by TimerTick.
     */
    private LinearLayout LL_Win_List;
    /**
     * One row per setpoint. Each row's numeric id, passed to its constructor, is also the
     * GlobalParam.param index it displays and the id reported back in callingBack.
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
     * Null until setTCPClientService is called. Most paths check it for null before use.
     */
    private TCPClientService mTCPClientService;
    /**
     * Set only through setEnable. While it is false, TimerTick keeps the list hidden.
     */
    public boolean flIsEnabled;

    final static private int NEG_FIVE = -5;
    final static private int NEG_EIGHT = -8;
    /**
     * Byte length of a valid reply to the read request. ParsingAnswerServer decodes the parameter
     * block only from a reply of exactly this length, and SendReqAllParam passes the same constant
     * when queueing the request.
     */
    final static private int LEN_WAIT_READ = 67;

    // -----------------------------------------------------
    public WinJuniorProBandSet(Context context) {
        // The superclass must be constructed before initComponent can inflate children into this
        // view.
        super(context);
        mContext = context;
        initComponent();
    }
    // -----------------------------------------------------
    private void initComponent() {
        // Inflating with this view as root attaches the layout's children directly, so
        // findViewById on this view can find LL_Win_List and TV_Time.
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        // The window starts disabled, so the list stays hidden until the host calls
        // setEnable(true).
        flIsEnabled = false;

        // Ids 56 to 63 double as indexes into GlobalParam.param. Every row is created with the
        // same BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 mode.
        btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_min = new BtnParamString(mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_max = new BtnParamString(mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_min = new BtnParamString(mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_max = new BtnParamString(mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        // Only the six pH, Cl and Rx rows are added below. The two tC rows are created and
        // refreshed, but they are not attached to this list.
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBandSet_pH_min);
        LL_Win_List.addView(btnParStrBandSet_pH_max);
        LL_Win_List.addView(btnParStrBandSet_Cl_min);
        LL_Win_List.addView(btnParStrBandSet_Cl_max);
        LL_Win_List.addView(btnParStrBandSet_Rx_min);
        LL_Win_List.addView(btnParStrBandSet_Rx_max);
        // The list starts hidden. TimerTick is the only place that makes it visible again.
        LL_Win_List.setVisibility(View.GONE);

        // Each empty message posted by UpdateTimeTask runs TimerTick on the Handler's thread
        // rather than on the Timer thread.
        handler_tim = new Handler() { public void handleMessage(Message msg) { TimerTick(); } };
        // A Timer runs its tasks on one background thread of its own. That is why the tick is
        // relayed through handler_tim and not applied to views directly.
        timer = new Timer();
        // Fires every 100 ms starting at once. The timer is cancelled in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws each row once from the current GlobalParam states, so the rows show either values
        // or placeholders before any reply arrives.
        RefreshStateParam();

// Создаем callback
        ParamStringCB = new BtnParamStringCallback();
    }
    // -----------------------------------------------------
    public void setCB_from_Activity(){
        // Registration is a class-level call on BtnParamString, not a per-row one. It hands over
        // ParamStringCB, which is created at the end of initComponent, so it must not be called
        // before the constructor has run.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    // -----------------------------------------------------
    private void btnFinish() {
        // Stops each row's own timer. m_onStop calls this and leaves this view's tick timer
        // running.
        btnParStrBandSet_pH_min.TimerCancel();
        btnParStrBandSet_pH_max.TimerCancel();
        btnParStrBandSet_Cl_min.TimerCancel();
        btnParStrBandSet_Cl_max.TimerCancel();
        btnParStrBandSet_Rx_min.TimerCancel();
        btnParStrBandSet_Rx_max.TimerCancel();
        btnParStrBandSet_T_min.TimerCancel();
        btnParStrBandSet_T_max.TimerCancel();
    }
    // -----------------------------------------------------
    private void BandSet_pH_min_disp() {
        // State STATE_YES shows the value text and hides the spinner. STATE_RCV hides the text and
        // shows the wait icon with an endlessly repeating animation. Any other state shows a
        // placeholder. The Cl_max, Rx and T methods below follow the same three-way pattern, each
        // for its own parameter index and placeholder.
        if (GlobalParam.param[56].GetState() == CodeState.STATE_YES) {
            // GetValStr supplies the already formatted text, so this method does no number
            // formatting of its own.
            btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[56].GetState() == CodeState.STATE_RCV) {
            // INFINITE is set on every call, so the same animation object keeps spinning however
            // it was configured before.
            btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            // The placeholder for pH has one decimal place. Cl and T use "-.--" and Rx uses "---".
            btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        }
    }
    // -----------------------------------------------------
    private void BandSet_pH_max_disp() {
        // Shows param[57] in the pH maximum row, using the same states and placeholder as the pH
        // minimum.
        if (GlobalParam.param[57].GetState() == CodeState.STATE_YES) {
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
    // -----------------------------------------------------
    private void BandSet_Cl_min_disp() {
        // Shows param[58] in the Cl minimum row. The placeholder has two decimal places, unlike
        // the one used for pH.
        if (GlobalParam.param[58].GetState() == CodeState.STATE_YES) {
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
            // Used for any state other than STATE_YES or STATE_RCV, for example after m_Finish has
            // set every parameter to the no-data state.
            btnParStrBandSet_Cl_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        }
    }
    // -----------------------------------------------------
    private void BandSet_Cl_max_disp() {
        // Shows param[59] in the Cl maximum row.
        if (GlobalParam.param[59].GetState() == CodeState.STATE_YES) {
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
    // -----------------------------------------------------
    private void BandSet_Rx_min_disp() {
        // Shows param[60] in the Rx minimum row. The placeholder for Rx has no decimal point.
        if (GlobalParam.param[60].GetState() == CodeState.STATE_YES) {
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
    // -----------------------------------------------------
    private void BandSet_Rx_max_disp() {
        // Shows param[61] in the Rx maximum row.
        if (GlobalParam.param[61].GetState() == CodeState.STATE_YES) {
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
    // -----------------------------------------------------
    private void BandSet_T_min_disp() {
        // Shows param[62] in the tC minimum row. This row is drawn even though it is not attached
        // to LL_Win_List.
        if (GlobalParam.param[62].GetState() == CodeState.STATE_YES) {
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
    // -----------------------------------------------------
    private void BandSet_T_max_disp() {
        // Shows param[63] in the tC maximum row.
        if (GlobalParam.param[63].GetState() == CodeState.STATE_YES) {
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
    // -----------------------------------------------------
    private void RefreshStateParam() {
        // Redraws every row from its parameter state. The null checks let it run safely before the
        // rows are built and whenever a row is missing.
        if (btnParStrBandSet_pH_min != null) {
            BandSet_pH_min_disp();
        }
        if (btnParStrBandSet_pH_max != null) {
            BandSet_pH_max_disp();
        }
        if (btnParStrBandSet_Cl_min != null) {
            BandSet_Cl_min_disp();
        }
        if (btnParStrBandSet_Cl_max != null) {
            BandSet_Cl_max_disp();
        }
        if (btnParStrBandSet_Rx_min != null) {
            BandSet_Rx_min_disp();
        }
        if (btnParStrBandSet_Rx_max != null) {
            BandSet_Rx_max_disp();
        }
        if (btnParStrBandSet_T_min != null) {
            BandSet_T_min_disp();
        }
        if (btnParStrBandSet_T_max != null) {
            BandSet_T_max_disp();
        }
    }
    // -----------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Anything shorter than 8 characters is dropped before conversion. That keeps rx_data_end
        // from going negative further down.
        if(mess.length() < 8) {
            return;
        }

        byte rx_crc_hi, rx_crc_lo;
        byte rxByte10, rxByte11, rxByte12, rxByte13, rxByte14, rxByte15;
        // From here on all offsets and lengths are in bytes of the converted message, not in
        // characters of the string.
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        // The last two bytes carry the CRC. For a 67-byte reply, the CRC covers bytes 0 to 64, and
        // the checksum sits in bytes 65 and 66.
        int rx_data_end = rx_mess.length - 2;
        // The checksum is computed over the first rx_data_end bytes and then compared with what
        // was received.
        int crc = MyCRC.Crc16(rx_mess, rx_data_end);
        rx_crc_hi = (byte)((crc>>8)&0xff);
        rx_crc_lo = (byte)(crc&0xff);
        // The low byte is stored first, at rx_data_end, and the high byte after it. A mismatch in
        // either byte drops the reply without changing any state.
        if(rx_crc_hi != rx_mess[rx_data_end+1]) {
            return;
        }
        if(rx_crc_lo != rx_mess[rx_data_end]) {
            return;
        }

        // The length is checked only after the CRC has passed. The expected length comes from the
        // caller through m_SendToParse.
        if(len_wait != rx_mess.length) {
            return; // неправильная длина
        }
        // A reply that passed both the CRC and the length check counts as proof that the station
        // link is up, which lets TimerTick show the list.
        if(mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }
        // Only a reply with the read length is decoded. A valid reply of any other expected
        // length, such as the 8 bytes expected for a write, skips this block but still reaches
        // setConfirm below.
        if(LEN_WAIT_READ == rx_mess.length) {
            rxByte10 = rx_mess[10];
            rxByte11 = rx_mess[11];
            rxByte12 = rx_mess[12];
            rxByte13 = rx_mess[13];
            rxByte14 = rx_mess[14];
            rxByte15 = rx_mess[15];

            // отобразить время обновления данных
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // The time is built from bytes 5, 4 and 3, joined with colons in that descending
            // order.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each parameter takes three consecutive 2-byte fields for its value, minimum and
            // maximum, starting at byte 17. For parameter 56+k the value is at 17+6k. For example,
            // param[58] (k=2) reads its value from bytes 29 and 30, its minimum from 31 and 32,
            // and its maximum from 33 and 34.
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
        }

        // Called for every reply that passed the CRC and length checks, whether or not it carried
        // the parameter block. mTCPClientService is used here without a null check.
        mTCPClientService.setConfirm();
        // если не установлен запрет на обновление после установки параметра
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            // Marks every parameter as having valid data, then redraws all rows, so any spinner
            // shown while waiting changes back to a value.
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            // A write was queued just before this reply, so the refresh is skipped once and the
            // edited row keeps its spinner. The flag is cleared so that the next reply refreshes
            // normally.
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }
    // -----------------------------------------------------
    private void SendReqAllParam() {
        // m_SendMainFrame calls this to ask for the full parameter block.
        String mess;
        // команда на чтение данных в единицах измерения
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // Nothing is queued while the service is disconnected. The last argument is the
                // same read length that ParsingAnswerServer expects for a full reply.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }
    // -----------------------------------------------------
    /*
     * Функция установки параметра/ов
     * addr_elem - адрес данных стартовый
     * data - данные для записи
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds and queues a single write, then holds back the next refresh.
        String mess;

        // GlobalParam encodes the device, the start address and the value into one request string.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // A write uses 5 where a read uses 3, and it expects an 8-byte reply where a read
                // expects LEN_WAIT_READ.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // This flag is set even when the service is disconnected and nothing was queued. The
            // next parsed reply will then skip its refresh once.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    // -----------------------------------------------------
    BtnParamStringCallback ParamStringCB;
    /**
     * Receives events from the BtnParamString rows once setCB_from_Activity has registered it.
     * Each row id from 56 to 63 is mapped to its own write address, stepping by 10 from 3000.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {
            // обработчик изменения нажатия на кнопку параметр
            if (id == 56) { // нажали на кнопку "pH уст. мин:"
                // The edited value is sent first. The row is then switched to its waiting state,
                // so it shows a spinner until a later reply refreshes it.
                SendReqSaveParam(3000, val);
                // Setting STATE_RCV before the redraw is what makes the disp method show the wait
                // icon instead of the old value.
                GlobalParam.param[56].SetState(CodeState.STATE_RCV);
                // Redraws all rows, then this row again. The second call repeats the same drawing
                // as part of the full refresh.
                RefreshStateParam();
                BandSet_pH_min_disp();
            } else if (id == 57) { // нажали на кнопку "pH уст. макс:"
                SendReqSaveParam(3010, val);
                GlobalParam.param[57].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_pH_max_disp();
            } else if (id == 58) { // нажали на кнопку "Cl уст. мин:"
                SendReqSaveParam(3020, val);
                GlobalParam.param[58].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_min_disp();
            } else if (id == 59) { // нажали на кнопку "Cl уст. макс:"
                SendReqSaveParam(3030, val);
                GlobalParam.param[59].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_max_disp();
            } else if (id == 60) { // нажали на кнопку "Rx уст. мин:"
                SendReqSaveParam(3040, val);
                GlobalParam.param[60].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_min_disp();
            } else if (id == 61) { // нажали на кнопку "Rx уст. макс:"
                SendReqSaveParam(3050, val);
                GlobalParam.param[61].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_max_disp();
            } else if (id == 62) { // нажали на кнопку "tC уст. мин:"
                SendReqSaveParam(3060, val);
                GlobalParam.param[62].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_min_disp();
            } else if (id == 63) { // нажали на кнопку "tC уст. макс:"
                SendReqSaveParam(3070, val);
                GlobalParam.param[63].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_max_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // Passes a navigation request up to the host. SetInterfaceCB must have been called
            // first, or callBackInterf is still null here.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
        }
        @Override
        public void callingBackString(int id, String str) {
        }
    }
    // =================================================
    // =================================================
    // ========================================
    // Pause потока чтения
    public void m_onPause() {
        // Pauses the service's resend queue. If no service has been set, this does nothing.
        if(mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }
    // ========================================
    public void m_onResume() {
        // Restarts the resend queue that m_onPause paused.
        if(mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        // Every parameter is set to the receiving state, so all rows show spinners until the next
        // valid reply marks them STATE_YES.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    // ========================================
    public void m_onDestroy() {
        // Stops the background tick. removeCallbacksAndMessages(null) then drops any tick already
        // posted, so TimerTick does not run after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    // ========================================
    public void m_onStop() {
        // Stops only the per-row timers. The tick timer keeps running until m_onDestroy.
        btnFinish();
    }
    // =================================================
    // Timer
    // =================================================
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts an empty message and leaves the view work to
         * handler_tim.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }
    // =================================================
    private void TimerTick() {
        // While no service is set, the list keeps whatever visibility it already has, which after
        // construction is GONE.
        if (mTCPClientService != null) {
            // если связь не установлена или окно не активно
            if (!mTCPClientService.GetClientIsConnectedToStation() || (flIsEnabled == false)) {
                // The list is hidden if the station has not answered validly since the last reset
                // of the connection flag, or if the window is disabled.
                LL_Win_List.setVisibility(View.GONE); // спрятать всё скроллируемое
                return;
            } else {
                LL_Win_List.setVisibility(View.VISIBLE); // показать всё скроллируемое
            }
        }
    }
    // =================================================
    public void m_SendToParse(String data, int len_wait) {
        // The host passes each raw reply string here together with the byte length it expects for
        // that reply.
        ParsingAnswerServer(data, len_wait);
    }
    // =================================================
    public void m_Finish() {
        // обнулить состояния параметров
        GlobalParam.SetParamStateAllNo();
    }
    // =================================================
    public void m_IsConn() {
    }
    // =================================================
    /*
     * Функция заполнения кадра (большого) для
     * отправки в сервис
     */
    public void m_SendMainFrame() {
        // Queues the full read request. It does nothing while no service is set or the service is
        // disconnected.
        SendReqAllParam();
    }
    // =================================================
    public void setEnable(boolean fl) {
        // Read on every tick, so a change here shows or hides the list within about 100 ms.
        flIsEnabled = fl;
    }
    // =================================================
    public void setTCPClientService(TCPClientService svc) {
        // Other methods skip their service calls while this is null, except the confirm step at
        // the end of ParsingAnswerServer.
        mTCPClientService = svc;
    }
    // =================================================
    // interface callBack
    InterfaceWin callBackInterf;
    // =================================================
    public void SetInterfaceCB(InterfaceWin Back){
        // Stores the receiver used by callingBackGoto. Until it is set, a navigation event from a
        // row finds callBackInterf null.
        this.callBackInterf = Back;
    }
    // =================================================
    public interface InterfaceWin {
        /**
         * Receives the id reported by callingBackGoto.
         */
        void cb_SetWin(int v);
    }
    // =================================================
}
