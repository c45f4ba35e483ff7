/*
 * Builds a settings panel of eight setpoint rows (BtnParamString) tied to slots 56–63 of the
 * shared GlobalParam.param table, and redraws each row from that slot's state and value. A 100 ms
 * Timer posts to a Handler, which shows the row list only while the TCP client reports a station
 * link and the panel is enabled. The owner injects a TCPClientService and forwards lifecycle
 * calls. m_SendMainFrame queues a read request, and replies come back through m_SendToParse, where
 * ParsingAnswerServer checks length and CRC, stores the decoded values into the shared slots and
 * redraws. Edits made in a row return through BtnParamStringCallback, which queues a save request
 * and marks that slot as waiting until a later accepted reply marks all slots ready again.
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
 * Custom view: it inflates R.layout.win_list into itself, so every findViewById here looks inside
 * that inflated layout.
 */
public class WinSP3BandSet extends RelativeLayout {
    public final String TAG = "WinSP3BandSet";

    /**
     * Container for the setpoint rows; TimerTick switches its visibility between VISIBLE and GONE
     * on every tick.
     */
    private LinearLayout LL_Win_List;

    /**
     * Eight rows, one per setpoint. Each row's id equals its GlobalParam slot (56–63), and
     * callingBack switches on that id.
     */
    private BtnParamString btnParStrBandSet_pH_min;
    private BtnParamString btnParStrBandSet_pH_max;
    private BtnParamString btnParStrBandSet_Cl_min;
    private BtnParamString btnParStrBandSet_Cl_max;
    private BtnParamString btnParStrBandSet_Rx_min;
    private BtnParamString btnParStrBandSet_Rx_max;
    private BtnParamString btnParStrBandSet_T_min;
    private BtnParamString btnParStrBandSet_T_max;

    private Context mContext;
    private static final int k = -5;
    private static final int m = -8;
    /**
     * Exact byte length of a full read reply. Parsing reads data up to index 40 and the CRC takes
     * indices 41 and 42, so 41 + 2 = 43.
     */
    private final static int LEN_WAIT_READ = 43;
    /**
     * Receives the timer's empty messages and runs TimerTick on the thread that created the
     * Handler.
     */
    private Handler handler_tim;
    /**
     * Started in initComponent and cancelled only in m_onDestroy; until then it ticks every 100
     * ms.
     */
    private Timer timer;
    /**
     * Null until setTCPClientService is called; most methods test for null before using it.
     */
    private TCPClientService mTCPClientService;
    /**
     * Together with the station-connected flag, decides on each tick whether the row list is
     * shown.
     */
    public boolean flIsEnabled;

    //-----------------------------------------------------------------------------------------
    public WinSP3BandSet(Context context) {
        // All setup happens in initComponent, so the view is fully built and the timer is already
        // running when the constructor returns.
        super(context);
        mContext = context;
        initComponent();
    }

    //-----------------------------------------------------------------------------------------
    private void initComponent() {

        // получаем inflater
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the parent, which is why LL_Win_List and TV_Time can later be
        // found through this view's findViewById.
        inflater.inflate(R.layout.win_list, this);

        // Starts disabled, so the list stays hidden until setEnable(true) is called, even if the
        // station is connected.
        flIsEnabled = false;

        //= Button ParamString
        btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        // The second argument is the GlobalParam slot the row stands for, and it comes back as the
        // id in callingBack. Keep it equal to the slot the matching *_disp method reads.
        btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_min = new BtnParamString(mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_max = new BtnParamString(mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_min = new BtnParamString(mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_max = new BtnParamString(mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        //= LinearLayout
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBandSet_pH_min);
        LL_Win_List.addView(btnParStrBandSet_pH_max);
        LL_Win_List.addView(btnParStrBandSet_T_min);
        LL_Win_List.addView(btnParStrBandSet_T_max);
        // Hidden from the start; the first tick shows it only if the service reports a connection
        // and flIsEnabled is true.
        LL_Win_List.setVisibility(View.GONE);
        //-------------------------------------------------------------------------------------------------------------
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick fires at once, then every 100 ms, until timer.cancel() in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws every row from whatever state the shared slots hold at construction time, before
        // any reply has arrived.
        RefreshStateParam();

        // Created here but not registered; rows do not call back into this panel until
        // setCB_from_Activity passes it on.
        ParamStringCB = new BtnParamStringCallback();

    }
    BtnParamStringCallback ParamStringCB;
    /**
     * Registers the callback through BtnParamString's static BtnParamStringCBInit. Call it after
     * construction and before user edits are expected to reach callingBack.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    //=============================================================================================
    private void btnFinish() {
        // Stops each row's own timer via TimerCancel; m_onStop runs this when the screen stops.
        btnParStrBandSet_pH_min.TimerCancel();
        btnParStrBandSet_pH_max.TimerCancel();
        btnParStrBandSet_Cl_min.TimerCancel();
        btnParStrBandSet_Cl_max.TimerCancel();
        btnParStrBandSet_Rx_min.TimerCancel();
        btnParStrBandSet_Rx_max.TimerCancel();
        btnParStrBandSet_T_min.TimerCancel();
        btnParStrBandSet_T_max.TimerCancel();
    }
    //=============================================================================================

    //====Отображаем уставку минимальную pH==========================================
    private void BandSet_pH_min_disp() {
        // Three-way display from slot 56's state. STATE_YES shows the value text and stops the
        // spinner. STATE_RCV hides the text and spins the wait icon. Any other state shows a dash
        // placeholder. The seven methods below repeat this for their own slot.
        if (GlobalParam.param[56].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[56].GetState() == CodeState.STATE_RCV) {
                // Repeat count is set before startAnimation so the spinner keeps looping until a
                // later STATE_YES or placeholder branch clears the animation.
                btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);    //старт анимации
                btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                // Placeholder for an unknown or absent value. pH rows use "-.-", Cl and T rows use
                // "-.--" and Rx rows use "---".
                btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");
                btnParStrBandSet_pH_min.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку максимальную pH==========================================
    private void BandSet_pH_max_disp() {
        // Same three-state display as slot 56, driven by slot 57.
        if (GlobalParam.param[57].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_pH_max.getTVParamVal().setText(GlobalParam.param[57].GetValStr());
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[57].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_pH_max.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_max.anim);    //старт анимации
                btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_pH_max.getTVParamVal().setText("-.-");
                btnParStrBandSet_pH_max.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку минимальную Cl==========================================
    private void BandSet_Cl_min_disp() {
        // Same three-state display, driven by slot 58, with a "-.--" placeholder.
        if (GlobalParam.param[58].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Cl_min.getTVParamVal().setText(GlobalParam.param[58].GetValStr());
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[58].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_Cl_min.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_Cl_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_min.anim);    //старт анимации
                btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_Cl_min.getTVParamVal().setText("-.--");
                btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку максимальную Cl==========================================
    private void BandSet_Cl_max_disp() {
        if (GlobalParam.param[59].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Cl_max.getTVParamVal().setText(GlobalParam.param[59].GetValStr());
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[59].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_Cl_max.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_Cl_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_max.anim);    //старт анимации
                btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_Cl_max.getTVParamVal().setText("-.--");
                btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку минимальную Rx==========================================
    private void BandSet_Rx_min_disp() {
        // Same three-state display, driven by slot 60; the Rx placeholder is "---" with no decimal
        // point.
        if (GlobalParam.param[60].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Rx_min.getTVParamVal().setText(GlobalParam.param[60].GetValStr());
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[60].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_Rx_min.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_min.anim);    //старт анимации
                btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_Rx_min.getTVParamVal().setText("---");
                btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку максимальную Rx==========================================
    private void BandSet_Rx_max_disp() {
        if (GlobalParam.param[61].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Rx_max.getTVParamVal().setText(GlobalParam.param[61].GetValStr());
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[61].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_Rx_max.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_max.anim);    //старт анимации
                btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_Rx_max.getTVParamVal().setText("---");
                btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку минимальную T==========================================
    private void BandSet_T_min_disp() {
        // Same three-state display, driven by slot 62, with a "-.--" placeholder.
        if (GlobalParam.param[62].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_T_min.getTVParamVal().setText(GlobalParam.param[62].GetValStr());
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[62].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_T_min.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_min.anim);    //старт анимации
                btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_T_min.getTVParamVal().setText("-.--");
                btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //====Отображаем уставку максимальную T==========================================
    private void BandSet_T_max_disp() {
        if (GlobalParam.param[63].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_T_max.getTVParamVal().setText(GlobalParam.param[63].GetValStr());
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[63].GetState() == CodeState.STATE_RCV) {
                btnParStrBandSet_T_max.anim.setRepeatCount(Animation.INFINITE);       //зацикливание анимации неопределенно много раз
                btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_max.anim);    //старт анимации
                btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.GONE);
                btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBandSet_T_max.getTVParamVal().setText("-.--");
                btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    //=============================================================================================
    private void RefreshStateParam() {
        // Redraws all eight rows from their slots. Each row is touched only if its button exists,
        // so a call made before the buttons are built does nothing.
        if(btnParStrBandSet_pH_min != null) BandSet_pH_min_disp();
        if(btnParStrBandSet_pH_max != null) BandSet_pH_max_disp();
        if(btnParStrBandSet_Cl_min != null) BandSet_Cl_min_disp();
        if(btnParStrBandSet_Cl_max != null) BandSet_Cl_max_disp();
        if(btnParStrBandSet_Rx_min != null) BandSet_Rx_min_disp();
        if(btnParStrBandSet_Rx_max != null) BandSet_Rx_max_disp();
        if(btnParStrBandSet_T_min != null) BandSet_T_min_disp();
        if(btnParStrBandSet_T_max != null) BandSet_T_max_disp();

    }

    //=============================================================================================
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Checks the raw string length before conversion; shorter messages are dropped with no
        // state change.
        if (mess.length() < 8)
            return;

        byte rx_mess[] = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // CRC16 covers every byte except the last two, which carry the checksum.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // The checksum is stored low byte first: for a crc of 0x1A2B the frame must end with 0x2B
        // then 0x1A. A mismatch in either byte drops the frame.
        if ((byte) ((crc >> 8) & 0x00ff) != rx_mess[mess_len - 1])
            return;

        if ((byte) (crc & 0x00ff) != rx_mess[mess_len - 2])
            return;

        // The frame must be exactly the length the request expected: 43 for a read and 8 for a
        // save. A reply of any other length is ignored.
        if (len_wait != rx_mess.length)
            return;

        // A frame that passes all checks marks the station as connected, which lets the next
        // TimerTick show the list.
        if (mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        byte rxByte10, rxByte11;
        byte rxByte12;
        // Only a full read reply carries parameter data. A shorter save acknowledgement skips
        // straight to the confirm and refresh steps below.
        if (LEN_WAIT_READ == rx_mess.length) {
            rxByte10 = rx_mess[10];
            rxByte11 = rx_mess[11];
            rxByte12 = rx_mess[12];

            byte rxByte13, rxByte14, rxByte15;
            rxByte13 = rx_mess[13];
            rxByte14 = rx_mess[14];
            rxByte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Builds the clock text as bytes 5:4:3 of the frame, each converted by
            // MyConvert.ConvByteToStr.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each slot takes three consecutive 2-byte fields (value, min, max). Slot 56 uses
            // bytes 17–22, 57 uses 23–28, 62 uses 29–34 and 63 uses 35–40. Slots 58–61 are not
            // written from this frame.
            GlobalParam.param[56].SetVal((MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18])));
            GlobalParam.param[56].SetValMin((MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20])));
            GlobalParam.param[56].SetValMax((MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22])));
            GlobalParam.param[57].SetVal((MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24])));
            GlobalParam.param[57].SetValMin((MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26])));
            GlobalParam.param[57].SetValMax((MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28])));

            GlobalParam.param[62].SetVal((MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30])));
            GlobalParam.param[62].SetValMin((MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32])));
            GlobalParam.param[62].SetValMax((MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34])));
            GlobalParam.param[63].SetVal((MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36])));
            GlobalParam.param[63].SetValMin((MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38])));
            GlobalParam.param[63].SetValMax((MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40])));
        }

        // Tells the service this reply arrived.
        mTCPClientService.setConfirm();
        // After a save, the first accepted reply only clears the delay flag, so edited rows keep
        // their spinner. Example: an edit sets the flag, the 8-byte ack clears it, then the next
        // 43-byte read marks every slot STATE_YES and redraws with the new values.
        if (mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else
            mTCPClientService.setFlDelayRefreshStatus(false);
    }


    //======СЕРВИСНЫЕ ФУНКЦИИ=======================================================================
    //=============================================================================================
    private void SendReqAllParam() {

        // Read request for the current device. It is queued with LEN_WAIT_READ so that its reply
        // passes the length check in ParsingAnswerServer.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);

        if (mTCPClientService != null) {
            // Nothing is queued while the service reports no connection; the request is simply
            // dropped.
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    //======СЕРВИСНЫЕ ФУНКЦИИ=======================================================================
    //=============================================================================================
    private void SendReqSaveParam(int addr_elem, int data) {

        // Write request that puts data into element addr_elem of the current device. It is queued
        // with an expected reply length of 8, which matches the short acknowledgement.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }

            // Set whenever a service exists, even if nothing was queued because the link was down.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    //=============================================================================================
    //=============================================================================================
    public void m_onResume() {
        // On resume, every slot is set to STATE_RCV, so all rows show spinners until a parsed
        // reply marks them STATE_YES.
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    //----------------------------------------------------------------------------------------------------------
    public void m_onPause() {
        // Pauses the service's queue; the timer keeps ticking.
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    //----------------------------------------------------------------------------------------------------------
    public void m_onStop() {
        // Cancels the per-row timers; the panel's own timer keeps running until m_onDestroy.
        btnFinish();
    }

    //----------------------------------------------------------------------------------------------------------
    public void m_onDestroy() {
        // The timer is cancelled before pending messages are removed, so no new tick can be posted
        // after the queue is cleared and TimerTick no longer touches the views.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    //=============================================================================================
    private void TimerTick() {
        // With no service set, the list keeps its last visibility, which is GONE from
        // initComponent.
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }


    //=============================================================================================
    public void m_SendToParse(String data, int len_wait) {
        // Public entry point for reply strings. len_wait must be the length given when the
        // matching request was queued.
        ParsingAnswerServer(data, len_wait);
    }

    //=============================================================================================
    public void m_Finish() {
        // Marks every shared slot as having no value, so the next redraw shows dash placeholders
        // instead of stale numbers.
        GlobalParam.SetParamStateAllNo();
    }

    //=============================================================================================
    public void m_IsConn() {
    }

    //=============================================================================================
    public void m_SendMainFrame() {
        // Triggers a full read request; its reply is later handled through m_SendToParse.
        SendReqAllParam();
    }

    //=============================================================================================
    public void setEnable(boolean fl) {
        // Takes effect on the next tick, within 100 ms, and not immediately.
        flIsEnabled = fl;
    }

    //=============================================================================================
    //=============================================================================================
    public void setTCPClientService(TCPClientService tTCPClientService) {
        // Keeps a reference to the service. Parsing, requests, lifecycle forwarding and list
        // visibility all depend on this being set.
        this.mTCPClientService = tTCPClientService;
    }

    //=============================================================================================
    //=============================================================================================
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread and only posts a message, so all view work
            // stays in the Handler's thread.
            handler_tim.sendEmptyMessage(0);    //запуск хандлера
        }
    }

    //=============================================================================================
    //=============================================================================================
    public interface InterfaceWin {
        /**
         * Implemented by the owner to switch to another window by id.
         */
        void cb_SetWin(int id_win);
    }

    /**
     * Null until SetInterfaceCB; callingBackGoto calls it without a null check.
     */
    InterfaceWin callBackInterf;

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }


    //=============================================================================================
    // ======BtnParamStringCallback==================================================================
    // ================================================================================================
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBackGoto(int id_win) {
            // Passes a row's navigation request to the owner unchanged.
            callBackInterf.cb_SetWin(id_win);
        }

        @Override
        public void callingBackString(int id, String t) {
        }

        @Override
        public void callingBackCommand(int id, int command) {
        }

        @Override
        public void callingBack(int id, int val) {
            // Each id is a row's slot and maps to save element 3000 + 10 × (id − 56), so id 59
            // saves to 3030. The slot is then set to STATE_RCV so its spinner shows until a later
            // reply marks every slot ready; ids outside 56–63 are ignored.
            if (id == 56) {
                SendReqSaveParam(3000, val);
                GlobalParam.param[56].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_pH_min_disp();
            } else if (id == 57) {
                SendReqSaveParam(3010, val);
                GlobalParam.param[57].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_pH_max_disp();
            } else if (id == 58) {
                SendReqSaveParam(3020, val);
                GlobalParam.param[58].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_min_disp();
            } else if (id == 59) {
                SendReqSaveParam(3030, val);
                GlobalParam.param[59].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_max_disp();
            } else if (id == 60) {
                SendReqSaveParam(3040, val);
                GlobalParam.param[60].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_min_disp();
            } else if (id == 61) {
                SendReqSaveParam(3050, val);
                GlobalParam.param[61].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_max_disp();
            } else if (id == 62) {
                SendReqSaveParam(3060, val);
                GlobalParam.param[62].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_min_disp();
            } else if (id == 63) {
                SendReqSaveParam(3070, val);
                GlobalParam.param[63].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_max_disp();
            }
        }

    } //public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

}
