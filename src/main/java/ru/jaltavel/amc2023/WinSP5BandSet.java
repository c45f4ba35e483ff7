/*
 * Builds eight BtnParamString editors bound to GlobalParam.param indices 56 to 63, and places the
 * pH_min, pH_max, T_min and T_max editors in the list container. Incoming data arrives through
 * m_SendToParse, which checks a reply's CRC and expected length, copies values into GlobalParam
 * and redraws each editor from its parameter state as a value, a waiting animation or a
 * placeholder. Outgoing requests go through SendReqAllParam, started by m_SendMainFrame, and
 * through SendReqSaveParam, started when an editor reports a new value via BtnParamStringCallback.
 * A 100 ms timer shows the list only while the service reports a station link and setEnable(true)
 * has been called. The host activity supplies the service, the screen callback and the editor
 * callback, and forwards its lifecycle through the m_on* methods.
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

public class WinSP5BandSet extends RelativeLayout {

    public final String TAG = "WinSP5BandSet";

    private Context mContext;

    /**
     * Receives events from the editors; it is created at the end of initComponent and is handed to
     * BtnParamString only when setCB_from_Activity is called.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Container inflated from R.layout.win_list; it starts GONE and TimerTick shows or hides it
     * every 100 ms.
     */
    private LinearLayout LL_Win_List;

    /**
     * Byte length of a full read reply after decoding. It travels with each read request as the
     * expected length, and ParsingAnswerServer uses it to tell a 43-byte read reply from an 8-byte
     * write acknowledgement.
     */
    private static final int LEN_WAIT_READ = 43;

    /**
     * Supplied by the activity through setTCPClientService; until then no request is sent and
     * TimerTick leaves the list visibility as it is.
     */
    private TCPClientService mTCPClientService;

    /**
     * The timer runs on its own thread and only posts messages, while handler_tim runs TimerTick
     * on the thread that built this view, so the view changes stay on that thread.
     */
    private Timer timer;
    private Handler handler_tim;

    /**
     * Set through setEnable; the list is visible only while this is true and the station link is
     * up.
     */
    public boolean flIsEnabled;

    /**
     * Each editor's id (56 to 63) is also its index in GlobalParam.param, and it selects the write
     * address in BtnParamStringCallback.
     */
    private BtnParamString btnParStrBandSet_pH_min;
    private BtnParamString btnParStrBandSet_pH_max;
    private BtnParamString btnParStrBandSet_Cl_min;
    private BtnParamString btnParStrBandSet_Cl_max;
    private BtnParamString btnParStrBandSet_Rx_min;
    private BtnParamString btnParStrBandSet_Rx_max;
    private BtnParamString btnParStrBandSet_T_min;
    private BtnParamString btnParStrBandSet_T_max;

    private static final int VAL_MINUS_5 = -5;
    private static final int VAL_MINUS_8 = -8;

    InterfaceWin callBackInterf;
    /**
     * Lets the activity switch screens; it is set with SetInterfaceCB and called from
     * callingBackGoto with the requested window id.
     */
    public interface InterfaceWin {
        void cb_SetWin(int TypeWin);
    }

    //constructor
    public WinSP5BandSet(Context context)
    {
        super(context);
        mContext = context;

        initComponent();
    }

    private void initComponent()
    {
        LayoutInflater layoutInflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches win_list's views directly to this layout,
        // which lets findViewById below find LL_Win_List.
        layoutInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Создание btnParStr в коде
        btnParStrBandSet_pH_min = new BtnParamString(mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_pH_max = new BtnParamString(mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_min = new BtnParamString(mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Cl_max = new BtnParamString(mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_min = new BtnParamString(mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_Rx_max = new BtnParamString(mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_min = new BtnParamString(mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_max = new BtnParamString(mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        //получение ссылки на контейнер компонентов
        LL_Win_List = findViewById(R.id.LL_Win_List);
        // добавление во внутренний контейнер компонента из кода
        LL_Win_List.addView(btnParStrBandSet_pH_min);
        LL_Win_List.addView(btnParStrBandSet_pH_max);
        LL_Win_List.addView(btnParStrBandSet_T_min);
        LL_Win_List.addView(btnParStrBandSet_T_max);
        // Stays hidden until TimerTick sees both a station link and flIsEnabled.
        LL_Win_List.setVisibility(GONE);

        // Handler() binds to the looper of the calling thread, so TimerTick runs there and not on
        // the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }};
        // Создаем TimerTask и задаем ему периодичность запуска
        timer = new Timer();
        // The first tick comes at once, then one every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        //---------------------------------------------------------

        RefreshStateParam();

        // Created after the first refresh; nothing reaches it until setCB_from_Activity registers
        // it.
        ParamStringCB = new BtnParamStringCallback();
    }

    // TimerTask для немедленного запуска после событий таймера
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Only posts message 0; handleMessage ignores the message content and always calls
            // TimerTick.
            handler_tim.sendEmptyMessage(0);
        }
    }


    /**
     * Registers ParamStringCB with BtnParamString through a static call. It must be called after
     * construction, because the callback object is created in initComponent.
     */
    public void setCB_from_Activity()
    {
        // Установка CallBacks для BtnParamString
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the internal timer of each of the eight editors; m_onStop calls it, and the window's
     * own timer keeps running until m_onDestroy.
     */
    private void btnFinish()
    {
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
     * Redraws the pH_min editor from GlobalParam.param[56]. STATE_YES shows the value string and
     * stops the wait icon, STATE_RCV hides the text and loops the wait animation, and any other
     * state shows the placeholder "-.-". The seven methods below follow the same pattern with
     * their own index and placeholder.
     */
    private void BandSet_pH_min_disp()
    {
        if (GlobalParam.param[56].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_pH_min.getTVParamVal().setText(GlobalParam.param[56].GetValStr());
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[56].GetState() == CodeState.STATE_RCV) {
            // With INFINITE the wait animation loops until a later redraw in another state calls
            // clearAnimation.
            btnParStrBandSet_pH_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_min.anim);
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_pH_min.getTVParamVal().setText("-.-");
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way redraw for index 57, with the placeholder "-.-".
     */
    private void BandSet_pH_max_disp()
    {
        if (GlobalParam.param[57].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_pH_max.getTVParamVal().setText(GlobalParam.param[57].GetValStr());
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[57].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_pH_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_pH_max.anim);
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_pH_max.getTVParamVal().setText("-.-");
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Index 58; its placeholder has two decimal places, "-.--".
     */
    private void BandSet_Cl_min_disp()
    {
        if (GlobalParam.param[58].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Cl_min.getTVParamVal().setText(GlobalParam.param[58].GetValStr());
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[58].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Cl_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_min.anim);
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_Cl_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Index 59, with the placeholder "-.--".
     */
    private void BandSet_Cl_max_disp()
    {
        if (GlobalParam.param[59].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Cl_max.getTVParamVal().setText(GlobalParam.param[59].GetValStr());
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[59].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Cl_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Cl_max.anim);
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_Cl_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Index 60; its placeholder "---" has no decimal point.
     */
    private void BandSet_Rx_min_disp()
    {
        if (GlobalParam.param[60].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Rx_min.getTVParamVal().setText(GlobalParam.param[60].GetValStr());
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[60].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Rx_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_min.anim);
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_Rx_min.getTVParamVal().setText("---");
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Index 61, with the placeholder "---".
     */
    private void BandSet_Rx_max_disp()
    {
        if (GlobalParam.param[61].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_Rx_max.getTVParamVal().setText(GlobalParam.param[61].GetValStr());
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[61].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_Rx_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_Rx_max.anim);
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_Rx_max.getTVParamVal().setText("---");
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Index 62, with the placeholder "-.--".
     */
    private void BandSet_T_min_disp()
    {
        if (GlobalParam.param[62].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_T_min.getTVParamVal().setText(GlobalParam.param[62].GetValStr());
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[62].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_T_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_min.anim);
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_T_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Index 63, with the placeholder "-.--".
     */
    private void BandSet_T_max_disp()
    {
        if (GlobalParam.param[63].GetState() == CodeState.STATE_YES) {
            btnParStrBandSet_T_max.getTVParamVal().setText(GlobalParam.param[63].GetValStr());
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[63].GetState() == CodeState.STATE_RCV) {
            btnParStrBandSet_T_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_max.anim);
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(VISIBLE);
        }
        else {
            btnParStrBandSet_T_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Redraws all eight editors from the current GlobalParam states, skipping any editor field
     * that has not yet been assigned.
     */
    private void RefreshStateParam()
    {
        if(btnParStrBandSet_pH_min != null)
            BandSet_pH_min_disp();
        if(btnParStrBandSet_pH_max != null)
            BandSet_pH_max_disp();

        if(btnParStrBandSet_Cl_min != null)
            BandSet_Cl_min_disp();
        if(btnParStrBandSet_Cl_max != null)
            BandSet_Cl_max_disp();

        if(btnParStrBandSet_Rx_min != null)
            BandSet_Rx_min_disp();
        if(btnParStrBandSet_Rx_max != null)
            BandSet_Rx_max_disp();

        if(btnParStrBandSet_T_min != null)
            BandSet_T_min_disp();
        if(btnParStrBandSet_T_max != null)
            BandSet_T_max_disp();
    }

    /**
     * Validates one reply and applies it. Strings shorter than 8 characters are dropped. The rest
     * are decoded to bytes, and the CRC16 of all but the last two bytes must match those two
     * bytes, stored low byte first. The byte count must also equal len_wait. Only a 43-byte read
     * reply updates values, but every valid reply is confirmed and may trigger a full refresh.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8)
            return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // Example: a 43-byte reply computes the CRC over bytes 0 to 40, with the CRC low byte at
        // index 41 and the high byte at index 42.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if ((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1] &&
                (byte) (crc & 0xFF) == rx_mess[mess_len - 2])
        {
            // A reply of the wrong kind, such as an 8-byte acknowledgement arriving while 43 bytes
            // are expected, is ignored and not confirmed.
            if(len_wait != rx_mess.length) {
                return;
            }
            if(mTCPClientService != null) {
                // A valid reply shows the station is answering; TimerTick reads this back through
                // GetClientIsConnectedToStation.
                mTCPClientService.SetClientIsConnectedToStation();
            }
            // чтение пришло успешно
            if (LEN_WAIT_READ == rx_mess.length) {
                int adr1 = 10;

                byte rxByte10 = rx_mess[adr1++];
                byte rxByte11 = rx_mess[adr1++];
                byte rxByte12 = rx_mess[adr1++];

                byte rxByte13 = rx_mess[adr1++];
                byte rxByte14 = rx_mess[adr1++];
                byte rxByte15 = rx_mess[adr1++];


                // Bytes 5, 4 and 3 are shown in that order, separated by colons.
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
                        + MyConvert.ConvByteToStr(rx_mess[3]));

                // From byte 17 on, each parameter takes six bytes: value, minimum and maximum,
                // each built from a pair of bytes by ConvByteToInt. Index 56 uses bytes 17 to 22,
                // index 57 uses 23 to 28, index 62 uses 29 to 34 and index 63 uses 35 to 40, which
                // ends just before the CRC at byte 41.
                GlobalParam.param[56].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
                GlobalParam.param[56].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
                GlobalParam.param[56].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

                GlobalParam.param[57].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                GlobalParam.param[57].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
                GlobalParam.param[57].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

                GlobalParam.param[62].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
                GlobalParam.param[62].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
                GlobalParam.param[62].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));

                GlobalParam.param[63].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
                GlobalParam.param[63].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
                GlobalParam.param[63].SetValMax(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));

            }
            // отправка ответа подтвержения
            mTCPClientService.setConfirm();
            // обработка команды
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                // после чтения состояний всех параметров - надо отображать
                GlobalParam.SetParamStateAllYes();
                // Marking every parameter STATE_YES before redrawing replaces the wait animations
                // set by m_onResume or callingBack with the stored values.
                RefreshStateParam();
            } else {
                // Trace: after a write, SendReqSaveParam sets the flag. The next valid reply, such
                // as the 8-byte write acknowledgement, only clears it here. The valid reply after
                // that performs the full refresh, so the edited editor keeps its wait animation
                // until a fresh read arrives.
                mTCPClientService.setFlDelayRefreshStatus(false);
            }

        }
    }

    // отправка запроса всех параметров
    private void SendReqAllParam() {
        // The request is queued only while the service reports a connection. The expected length
        // LEN_WAIT_READ goes with it and comes back to m_SendToParse as len_wait.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20,
                        5, LEN_WAIT_READ);
            }
        }
    }

    // отправка запроса записи параметра
    private void SendReqSaveParam(int addr_elem, int data)
    {
        // addr_elem comes from callingBack (3000 to 3070), and data is the value the editor
        // reported.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                // The expected reply length is 8, so ParsingAnswerServer confirms this
                // acknowledgement but parses no values from it.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20,
                        5, 8);
            }
            // после записи - задержка обновления состояний
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }


    /////////////////////////////////////////////  ОСНОВНЫЕ МЕТОДЫ ЭКРАНА
    public void m_onResume() {

        if(mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }

        // все состояния после включения на бегущий свет
        GlobalParam.SetParamStateAllRCV();
        // Every parameter is set to STATE_RCV first, so all editors show the wait animation until
        // the next full read reply marks them STATE_YES.
        RefreshStateParam();
    }

    /**
     * Only pauses the service; the window's 100 ms timer keeps ticking until m_onDestroy.
     */
    public void m_onPause() {

        if(mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop () {
        btnFinish();
    }

    public void m_onDestroy () {
        // Cancelling first stops new posts, and removing callbacks and messages afterwards drops
        // any tick already queued, so TimerTick does not run after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }


    /* Вызывается по таймеру */
    private void TimerTick () {


        // With no service set, the list keeps its current visibility, which is GONE from
        // initComponent.
        if(mTCPClientService != null) {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }

    }

    // обработчик ответа от TCPClientService
    public void m_SendToParse(String data, int len_wait) {
        //len_wait - ожидаемая длина посылки
        ParsingAnswerServer(data, len_wait);
    }

    //TCPClientService потерял связь со станцией
    public void m_Finish()  {
        // сброс состояний всех параметров
        GlobalParam.SetParamStateAllNo();

    }

    //TCPClientService установил связь со станцией
    // Ничего не делаем
    //Загрузка основных данный - в m_SendMainFrame()
    public void m_IsConn() {
    }

    // обработчик ответа TCPClientService после опроса состояния станции (ESP)
    public void m_SendMainFrame()
    {
        // запрос основных параметров. если связь не установлена считать не будет
        SendReqAllParam();

    }
    ///////////////////////////////////////////// ПРОЧИЕ МЕТОДЫ

    public void setEnable(boolean fl) {
        // Takes effect at the next timer tick, within 100 ms.
        flIsEnabled = fl;
    }

    // mTCPClientService - получить из активити
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }



    ///////////////////////////////////////////////  Обработка сообщений из BtnParamString
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString  {

        /**
         * SetInterfaceCB must have been called first; idGoto is passed unchanged as the window
         * type.
         */
        @Override
        public void callingBackGoto(int idGoto){
            // При нажатии на кнопку идем на экран idGoto
            callBackInterf.cb_SetWin(idGoto);
        }
        /**
         * Text input from an editor triggers no action in this window.
         */
        @Override
        public void callingBackString(int idBtn, String strInput) {
        }
        /**
         * Commands from an editor trigger no action in this window.
         */
        @Override
        public void callingBackCommand(int idBtn, int Command)  {
        }
        // При нажатии на BtnParamStringCallback запускаем запроса =>Ответ в ParsingAnswerServer()
        @Override
        public void callingBack(int idBtn, int mValue) {

            // Each id maps to addr_elem 3000 + (id - 56) * 10; for example, id 58 gives 3020. The
            // state is set to STATE_RCV after the write is queued, so the editor shows the wait
            // animation until a later full read marks it STATE_YES. Ids outside 56 to 63 are
            // ignored.
            if(idBtn == 56){
                SendReqSaveParam(3000, mValue);
                GlobalParam.param[56].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_pH_min_disp();
            }
            else if(idBtn == 57){
                SendReqSaveParam(3010, mValue);
                GlobalParam.param[57].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_pH_max_disp();
            }
            else if(idBtn == 58){
                SendReqSaveParam(3020, mValue);
                GlobalParam.param[58].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_Cl_min_disp();
            }
            else if(idBtn == 59){
                SendReqSaveParam(3030, mValue);
                GlobalParam.param[59].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_Cl_max_disp();
            }
            else if(idBtn == 60){
                SendReqSaveParam(3040, mValue);
                GlobalParam.param[60].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_Rx_min_disp();
            }
            else if(idBtn == 61){
                SendReqSaveParam(3050, mValue);
                GlobalParam.param[61].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_Rx_max_disp();
            }
            else if(idBtn == 62){
                SendReqSaveParam(3060, mValue);
                GlobalParam.param[62].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_T_min_disp();
            }
            else if(idBtn == 63){
                SendReqSaveParam(3070, mValue);
                GlobalParam.param[63].SetState(CodeState.STATE_RCV);  // сост ожидание
                RefreshStateParam();
                BandSet_T_max_disp();
            }
        }
    }

}
