/*
 * Shows eight setpoints (parameters 56 to 63, a minimum and a maximum for each of pH, Cl, Rx and
 * tC) as editable rows in a list view, and keeps them in step with a station through a TCP client
 * service. Replies reach ParsingAnswerServer through m_SendToParse. It checks the CRC and the
 * expected length, writes value, min and max into the shared GlobalParam.param table, and redraws
 * each row from its state as a value, a waiting spinner or a placeholder. Edits come back through
 * BtnParamStringCallback, which queues a write and puts that parameter into the waiting state. A
 * 100 ms timer shows the list only while connected and enabled.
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

/**
 * A custom RelativeLayout that inflates its own list layout. It needs setTCPClientService before
 * any request is sent, reply is confirmed or list is shown, and setCB_from_Activity before row
 * edits reach it.
 */
public class WinACCBandSet extends RelativeLayout {
    public final String TAG = "WinACCBandSet";

    /**
     * Container for the eight rows, taken from the inflated win_list layout. TimerTick toggles its
     * visibility as a whole.
     */
    private LinearLayout LL_Win_List;

    /**
     * Byte length of a full read reply. Only replies of exactly this length are decoded field by
     * field: the last two bytes hold the CRC, and the setpoint data ends right before them.
     */
    private static final int LEN_WAIT_READ = 67;

    /**
     * Each row is built with its parameter number as id. That id is what
     * BtnParamStringCallback.callingBack receives when the row is edited.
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
     * Runs UpdateTimeTask on a background thread. The task only posts to handler_tim, so views are
     * touched on the handler's thread.
     */
    private Timer timer;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this view. That lets the timer's background thread hand TimerTick back to
     * that thread.
     */
    private Handler handler_tim;

    private static final int OFFSET_A = -5;
    private static final int OFFSET_B = -8;

    private Context mContext;
    /**
     * While false, TimerTick keeps the list hidden even when the station is connected. Starts
     * false and is changed only by setEnable.
     */
    public boolean flIsEnabled;
    /**
     * Injected by setTCPClientService. Several methods check it for null, so it is absent until
     * the host sets it.
     */
    private TCPClientService mTCPClientService;


    public WinACCBandSet(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        // The layout is inflated with this view as root, so findViewById below and in
        // ParsingAnswerServer searches that inflated tree.
        mInflater.inflate(R.layout.win_list,this);

        flIsEnabled = false;

        //=====================================================================
        // 56 Уставки: вода – pH, мин
        //=====================================================================
        btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);


        //=====================================================================
        // 57 Уставки: вода – pH, макс
        //=====================================================================
        btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        //=====================================================================
        // 58 Уставки: вода – Cl2, мин
        //=====================================================================
        btnParStrBandSet_Cl_min = new BtnParamString(mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);


        //=====================================================================
        // 59 Уставки: вода – Cl2, макс
        //=====================================================================
        btnParStrBandSet_Cl_max = new BtnParamString(mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);


        //=====================================================================
        // 60 Уставки: вода – Rx, мин
        //=====================================================================
        btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        //=====================================================================
        // 61 Уставки: вода – Rx, макс
        //=====================================================================
        btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        //=====================================================================
        // 62 Уставки: вода – tC, мин
        //=====================================================================
        btnParStrBandSet_T_min = new BtnParamString(mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);


        //=====================================================================
        // 63 Уставки: вода – tC, макс
        //=====================================================================
        btnParStrBandSet_T_max = new BtnParamString(mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        //======================================================================
        // Окно список
        //=====================================================================
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List) ;
        // Row order in the list follows these calls, not the parameter numbers.
        LL_Win_List.addView(btnParStrBandSet_pH_min);
        LL_Win_List.addView(btnParStrBandSet_pH_max);
        LL_Win_List.addView(btnParStrBandSet_Cl_min);
        LL_Win_List.addView(btnParStrBandSet_Cl_max);
        LL_Win_List.addView(btnParStrBandSet_Rx_min);
        LL_Win_List.addView(btnParStrBandSet_Rx_max);
        LL_Win_List.addView(btnParStrBandSet_T_min);
        LL_Win_List.addView(btnParStrBandSet_T_max);

        // Hidden until the first TimerTick sees a station connection and flIsEnabled set.
        LL_Win_List.setVisibility(GONE);


        handler_tim = new Handler() {
            @Override

            public void handleMessage(Message msg) {
                // Runs on the handler's thread for each empty message posted by UpdateTimeTask.
                // The message content is ignored.
                TimerTick();
            }
        };

        // The timer ticks every 100 ms from the moment of construction. Only m_onDestroy
        // cancels it, and btnFinish stops only the button timers.
        timer = new Timer();
        // Зададим периодическое выполнение
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Runs before any reply, so each row starts from whatever state GlobalParam.param already
        // holds for its parameter.
        RefreshStateParam();

        // Created last. Anything that registers it, such as setCB_from_Activity, must run after
        // construction, or a null callback is handed over.
        ParamStringCB = new BtnParamStringCallback();
    }


    /**
     * Hands this view's row callback to BtnParamString through a static registration call. The
     * host calls it when this window should receive row edits.
     */
    public void setCB_from_Activity(){
//Установка CB
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each row's own timer. The view's 100 ms timer keeps running until m_onDestroy.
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

    /**
     * Sets the row from the state of parameter 56. STATE_YES shows the value text and stops the
     * spinner. STATE_RCV hides the text and loops the spinner animation until the state changes.
     * Any other state shows a placeholder. The other seven *_disp methods follow the same pattern,
     * but with their own parameter and placeholder.
     */
    private void BandSet_pH_min_disp() {
        if(GlobalParam.param[56].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());

            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(GONE);
            // The animation must be cleared as well as hidden. Otherwise the infinite repeat set
            // in the STATE_RCV branch keeps running.
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[56].GetState() == CodeState.STATE_RCV) {
            // Forcing INFINITE here keeps the spinner turning for as long as the reply is
            // outstanding. One more reply or a state change then ends it in another branch.
            btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");

            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_pH_max_disp() {
        if(GlobalParam.param[57].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_pH_max.getTVParamVal().setText(GlobalParam.param[57].GetValStr());
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[57].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_pH_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_max.anim);
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_pH_max.getTVParamVal().setText("-.-");
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        }
    }


    private void BandSet_Cl_min_disp() {
        if(GlobalParam.param[58].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Cl_min.getTVParamVal().setText(GlobalParam.param[58].GetValStr());
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[58].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Cl_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_min.anim);
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            // The Cl rows use "-.--" as their placeholder, while pH uses "-.-". Rx uses "---" and
            // tC uses "-.--".
            btnParStrBandSet_Cl_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_Cl_max_disp() {
        if(GlobalParam.param[59].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Cl_max.getTVParamVal().setText(GlobalParam.param[59].GetValStr());
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[59].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Cl_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_max.anim);
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_Cl_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        }
    }


    private void BandSet_Rx_min_disp() {
        if(GlobalParam.param[60].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Rx_min.getTVParamVal().setText(GlobalParam.param[60].GetValStr());
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[60].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Rx_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_min.anim);
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_Rx_min.getTVParamVal().setText("---");
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_Rx_max_disp() {
        if(GlobalParam.param[61].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Rx_max.getTVParamVal().setText(GlobalParam.param[61].GetValStr());
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[61].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Rx_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_max.anim);
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_Rx_max.getTVParamVal().setText("---");
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        }
    }


    private void BandSet_T_min_disp() {
        if(GlobalParam.param[62].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_T_min.getTVParamVal().setText(GlobalParam.param[62].GetValStr());
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[62].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_T_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_min.anim);
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_T_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        }
    }

    private void BandSet_T_max_disp() {
        if(GlobalParam.param[63].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_T_max.getTVParamVal().setText(GlobalParam.param[63].GetValStr());
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[63].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_T_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_max.anim);
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBandSet_T_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        }
    }




    /**
     * Redraws all eight rows from GlobalParam.param. The null checks let it run before the rows
     * are built, and each call needs only that its own row exists.
     */
    private void RefreshStateParam()
    {
        if(btnParStrBandSet_pH_min != null) {
            BandSet_pH_min_disp();
        }
        if(btnParStrBandSet_pH_max != null) {
            BandSet_pH_max_disp();
        }
        if(btnParStrBandSet_Cl_min != null) {
            BandSet_Cl_min_disp();
        }
        if(btnParStrBandSet_Cl_max != null) {
            BandSet_Cl_max_disp();
        }
        if(btnParStrBandSet_Rx_min != null) {
            BandSet_Rx_min_disp();
        }
        if(btnParStrBandSet_Rx_max != null) {
            BandSet_Rx_max_disp();
        }
        if(btnParStrBandSet_T_min != null) {
            BandSet_T_min_disp();
        }
        if(btnParStrBandSet_T_max != null) {
            BandSet_T_max_disp();
        }
    }


    //	--------------------------------------------------------------------------------------------------
//
//	Разбор байтового пакета от сервера
//
//	--------------------------------------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before conversion. A long string that
        // fails the CRC or length checks is also dropped below.
        if (mess.length() < 8) return;      // плохой пакет, мусор

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;
        // The CRC16 covers every byte except the last two. The result is compared low byte first:
        // for crc 0x1234, rx_mess[len-2] must be 0x34 and rx_mess[len-1] must be 0x12.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if ((byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len - 1] ||
                (byte) (crc & 0xFF) != rx_mess[mess_len - 2]) {
            return;    // плохой пакет
        }
        // A valid frame is still ignored unless it has the length that the queued request said to
        // wait for: LEN_WAIT_READ for a full read, 8 for a save reply.
        if (len_wait != rx_mess.length) {
            return;    // неожиданный пакет
        }

        if (mTCPClientService != null) {
            // Only a reply that passes both checks marks the client as connected to the station.
            // TimerTick reads that mark to decide whether the list is shown.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only a full 67-byte read reply carries data. An 8-byte save reply skips this block, but
        // is still confirmed and counted below.
        if (LEN_WAIT_READ == rx_mess.length) {
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are converted and joined with colons in that order, into a TextView
            // looked up by id inside this view's layout.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) +
                            ":" + MyConvert.ConvByteToStr(rx_mess[4]) +
                            ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each parameter takes six bytes as three two-byte pairs: value, min and max.
            // Parameter 56+k starts at byte 17+6k. For parameter 63 (k=7) that is byte 59, so its
            // max ends at byte 64, just before the CRC bytes 65 and 66 of a 67-byte frame.
            GlobalParam.param[56].SetVal((MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18])));
            GlobalParam.param[56].SetValMin((MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20])));
            GlobalParam.param[56].SetValMax((MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22])));

            GlobalParam.param[57].SetVal((MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24])));
            GlobalParam.param[57].SetValMin((MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26])));
            GlobalParam.param[57].SetValMax((MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28])));

            GlobalParam.param[58].SetVal((MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30])));
            GlobalParam.param[58].SetValMin((MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32])));
            GlobalParam.param[58].SetValMax((MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34])));

            GlobalParam.param[59].SetVal((MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36])));
            GlobalParam.param[59].SetValMin((MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38])));
            GlobalParam.param[59].SetValMax((MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40])));

            GlobalParam.param[60].SetVal((MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42])));
            GlobalParam.param[60].SetValMin((MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44])));
            GlobalParam.param[60].SetValMax((MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46])));

            GlobalParam.param[61].SetVal((MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48])));
            GlobalParam.param[61].SetValMin((MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50])));
            GlobalParam.param[61].SetValMax((MyConvert.ConvByteToInt(rx_mess[51], rx_mess[52])));

            GlobalParam.param[62].SetVal((MyConvert.ConvByteToInt(rx_mess[53], rx_mess[54])));
            GlobalParam.param[62].SetValMin((MyConvert.ConvByteToInt(rx_mess[55], rx_mess[56])));
            GlobalParam.param[62].SetValMax((MyConvert.ConvByteToInt(rx_mess[57], rx_mess[58])));

            GlobalParam.param[63].SetVal((MyConvert.ConvByteToInt(rx_mess[59], rx_mess[60])));
            GlobalParam.param[63].SetValMin((MyConvert.ConvByteToInt(rx_mess[61], rx_mess[62])));
            GlobalParam.param[63].SetValMax((MyConvert.ConvByteToInt(rx_mess[63], rx_mess[64])));
        }
        // Tells the service the outstanding request was answered. This happens for both read and
        // save replies.
        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets this flag, so the next accepted reply only clears it
        // and leaves the edited row spinning. The reply after that sets every parameter to
        // STATE_YES and redraws the rows. A typical sequence: the save reply clears the flag, then
        // the next 67-byte read shows the new values.
        if(mTCPClientService.isFlDelayRefreshStatus() == false) {
            // Marks all parameters as received, not only 56 to 63. Any other window's parameters
            // in the shared table change state too.
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }


    /**
     * Builds the read-all request for the current device. When the service is missing or not
     * connected, nothing is queued, and the request is not kept for later.
     */
    private void SendReqAllParam()    // запрос всех данных
    {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);

        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            // The numeric arguments are passed through to the service's resend queue unchanged.
            // The last one is the reply length to wait for: LEN_WAIT_READ here, 0x08 on the save
            // path.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Writes one value to address addr_elem. The 8 as last argument is the save reply length that
     * ParsingAnswerServer will accept for it.
     */
    private void SendReqSaveParam(final int addr_elem, final int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 0x08);
            }
            // Set even when not connected, so the next accepted reply will skip the full state
            // refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);// для исключения запросов в статусе
        }
    }

    /**
     * Resumes the service's resend queue and puts every parameter into STATE_RCV, so all rows show
     * spinners until the first read reply arrives.
     */
    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

    }

    /**
     * Only pauses the service's resend queue. Rows and the view timer are left as they are.
     */
    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop() {
        btnFinish();
    }
    /**
     * Cancelling the timer stops new ticks. Removing queued messages keeps ticks that were already
     * posted from reaching TimerTick afterwards.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Runs every 100 ms on the handler's thread. With no service set, the list keeps its current
     * visibility, which starts as GONE.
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
     * Entry point for raw replies. len_wait must be the reply length the pending request expects,
     * or the frame is dropped.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Sets every parameter in the shared table to the "no" state, but does not redraw. The rows
     * show placeholders only at the next refresh.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    /**
     * Sends the full read request, which the service answers with a LEN_WAIT_READ-byte frame.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Only sets the flag. The list's visibility follows at the next TimerTick, up to 100 ms later.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        this.mTCPClientService = tTCPClientService;
    }

    /**
     * Runs on the Timer's own thread, so it only posts an empty message and never touches views
     * directly.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }



    /**
     * Created at the end of initComponent, and handed to BtnParamString by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        /**
         * Maps row id 56 to 63 onto write address 3000 + 10*(id-56). For example, id 59 sends to
         * 3030. It then marks that parameter as STATE_RCV so its row shows a spinner. Ids outside
         * 56 to 63 are ignored.
         */
        public void callingBack(final int id, final int val){

            if (id == 56) {
                // Queued before the state changes. If the service is unset, no request is sent,
                // but the row still switches to the spinner.
                SendReqSaveParam(3000, val);
                GlobalParam.param[56].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_pH_min_disp();
            }
            else
            if (id == 57) {
                SendReqSaveParam(3010, val);
                GlobalParam.param[57].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_pH_max_disp();
            }
            else
            if (id == 58) {
                SendReqSaveParam(3020, val);
                GlobalParam.param[58].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_min_disp();
            }
            else
            if (id == 59) {
                SendReqSaveParam(3030, val);
                GlobalParam.param[59].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Cl_max_disp();
            }
            else
            if (id == 60) {
                SendReqSaveParam(3040, val);
                GlobalParam.param[60].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_min_disp();
            }
            else
            if (id == 61) {
                SendReqSaveParam(3050, val);
                GlobalParam.param[61].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_Rx_max_disp();
            }
            else
            if (id == 62) {
                SendReqSaveParam(3060, val);
                GlobalParam.param[62].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_min_disp();
            }
            else
            if (id == 63) {
                SendReqSaveParam(3070, val);
                GlobalParam.param[63].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_max_disp();
            }
        }

        /**
         * String and command edits from rows are accepted here but produce no request.
         */
        public void callingBackString(final int id, final String val){
        }

        public void callingBackCommand(final int id, final int val){
        }

        /**
         * Forwards a navigation request from a row to whatever the host registered through
         * SetInterfaceCB.
         */
        public void callingBackGoto(final int id){
                callBackInterf.cb_SetWin(id);
        }
    }
    /**
     * Set by SetInterfaceCB, and used only by callingBackGoto.
     */
    InterfaceWin callBackInterf;

    //Callback интерфейс к Activity
    public interface InterfaceWin {
        /**
         * Called with the id that a row passed to callingBackGoto.
         */
        void cb_SetWin(int id);
    }

    /**
     * Registers the host's window-switch callback. It replaces any callback set before.
     */
    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }


}
