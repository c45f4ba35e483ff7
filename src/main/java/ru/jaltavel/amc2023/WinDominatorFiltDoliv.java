/*
 * Shows a settings panel for eleven device parameters held in the shared GlobalParam.param slots
 * 28 to 38, and keeps them in step with a station reached through TCPClientService. A read request
 * is queued, and each reply handed in through m_SendToParse is checked for CRC and expected
 * length. A 54-byte reply is unpacked into the shared slots, and each row is then redrawn from its
 * slot's state as a value, a waiting spinner or dashes. Edits from a row come back through
 * BtnParamStringCallback, which queues a write to the matching device address and puts that slot
 * into the waiting state until a later reply marks all slots ready. A 100 ms timer, passed through
 * a Handler, shows or hides the list from the link state and the enable flag, once a service has
 * been set.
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

public class WinDominatorFiltDoliv extends RelativeLayout {

    /**
     * Byte length of a full read reply after ASCII conversion, which is 52 data bytes plus 2 CRC
     * bytes. Only replies of exactly this length are unpacked into the parameter slots.
     */
    private final static int LEN_WAIT_READ = 54;
    private final static int k = -5;
    private final static int m = -8;
    /**
     * The list container from the inflated win_list layout. It starts hidden, and only TimerTick
     * changes its visibility after that.
     */
    private LinearLayout LL_Win_List;

    private Context mContext;

    private BtnParamString btnParStrFiltPumpEn1;
    private BtnParamString btnParStrFiltPumpEn2;
    private BtnParamString btnParStrFiltPumpChange;
    private BtnParamString btnParStrProtectFiltPumpEn;
    private BtnParamString btnParStrDolivEn;
    private BtnParamString btnParStrDolivAverage;

    private BtnParamString btnParStrDolivMode;
    private BtnParamString btnParStrDolivModeInv;
    private BtnParamString btnParStrDolivDur;
    private BtnParamString btnParStrDolivPause;
    private BtnParamString btnParStrHeatPrior;

    private Handler handler_tim;
    private Timer timer;
    /**
     * Set from outside through setTCPClientService. While it is null, TimerTick does nothing and
     * no requests are queued.
     */
    private TCPClientService mTCPClientService;

    public boolean flIsEnabled;//false

    public final String TAG = "WinDominatorFiltDoliv";

    /**
     * Listener that receives the ids from callingBackGoto. It is set through SetInterfaceCB.
     */
    InterfaceWin callBackInterf;

    public WinDominatorFiltDoliv(Context context) {
        super(context);

        mContext = context;

        initComponent();
    }

    /**
     * The layout must be inflated before findViewById can find LL_Win_List. The rows must exist
     * before RefreshStateParam runs, or every row's draw is skipped by its null guard.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Each row takes its GlobalParam.param index as its id, and callingBack later reports that
        // same id. For example, id 32 here matches the id == 32 branch and slot 32 in the reply
        // parsing.
        btnParStrFiltPumpEn1 = new BtnParamString(mContext , 32, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltPumpEn2 = new BtnParamString(mContext , 33, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltPumpChange = new BtnParamString(mContext , 34, "Смена нас.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrProtectFiltPumpEn = new BtnParamString(mContext , 35, "Защита:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivEn = new BtnParamString(mContext , 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivAverage = new BtnParamString(mContext , 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        btnParStrDolivMode = new BtnParamString(mContext , 30, "Долив реж.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ListDolivMode);
        btnParStrDolivModeInv = new BtnParamString(mContext , 31, "Долив INV:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivDur = new BtnParamString(mContext , 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivPause = new BtnParamString(mContext , 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrHeatPrior = new BtnParamString(mContext , 38, "Приор.нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);


        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // These five rows are the ones placed in the list. The other rows are still drawn by
        // RefreshStateParam and stopped by btnFinish.
        LL_Win_List.addView(btnParStrFiltPumpEn1);
        LL_Win_List.addView(btnParStrFiltPumpEn2);
        LL_Win_List.addView(btnParStrFiltPumpChange);
        LL_Win_List.addView(btnParStrProtectFiltPumpEn);
        LL_Win_List.addView(btnParStrHeatPrior);

        // Kept hidden until the first TimerTick sees a connected station and flIsEnabled set.
        LL_Win_List.setVisibility(View.GONE);

        // The no-argument Handler binds to the Looper of the thread that builds this view. So
        // TimerTick touches the views on that thread, not on the Timer thread.
        handler_tim = new Handler(){
            @Override
            public void handleMessage(Message msg){
                TimerTick();
            }
        };

        // Fires every 100 ms from the start and runs until m_onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the rows from whatever state the shared slots hold at construction, before any
        // reply has arrived.
        RefreshStateParam();

        // The callback is created here but registered with BtnParamString only when
        // setCB_from_Activity is called.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this panel's callback through BtnParamString's static init. Row edits reach
     * callingBack only after this call.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels each row's own timer, including the rows that are not in the list. It is called from
     * m_onStop.
     */
    private void btnFinish(){
        btnParStrFiltPumpEn1.TimerCancel();
        btnParStrFiltPumpEn2.TimerCancel();
        btnParStrFiltPumpChange.TimerCancel();
        btnParStrProtectFiltPumpEn.TimerCancel();
        btnParStrDolivEn.TimerCancel();
        btnParStrDolivAverage.TimerCancel();
        btnParStrDolivMode.TimerCancel();
        btnParStrDolivModeInv.TimerCancel();
        btnParStrDolivDur.TimerCancel();
        btnParStrDolivPause.TimerCancel();
        btnParStrHeatPrior.TimerCancel();
    }

    /**
     * Every *_disp method follows this pattern for its own slot. STATE_YES shows the value and
     * stops the spinner, and STATE_RCV shows a looping spinner in place of the text. Any other
     * state shows a dash placeholder.
     */
    private void FiltPumpEn1_disp() {
        if (GlobalParam.param[32].GetState() == CodeState.STATE_YES) {
            // Uses the slot value as an index into OnOffStr, so the value must lie within that
            // array's bounds.
            btnParStrFiltPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[32].GetVal()]);
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[32].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn1.anim);
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpEn1.getTVParamVal().setText("---");
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    }

    private void FiltPumpEn2_disp() {
        if (GlobalParam.param[33].GetState() == CodeState.STATE_YES) {
            btnParStrFiltPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[33].GetVal()]);
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[33].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn2.anim);
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpEn2.getTVParamVal().setText("---");
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    }

    private void FiltPumpChange_disp() {
        if (GlobalParam.param[34].GetState() == CodeState.STATE_YES) {
            // Numeric slots show their text form from GetValStr, not a label from a lookup array.
            btnParStrFiltPumpChange.getTVParamVal().setText(GlobalParam.param[34].GetValStr());
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[34].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpChange.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpChange.getIVParamVal_wait().startAnimation(btnParStrFiltPumpChange.anim);
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpChange.getTVParamVal().setText("---");
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
        }
    }

    private void ProtectFiltPumpEn_disp() {
        if (GlobalParam.param[35].GetState() == CodeState.STATE_YES) {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[35].GetState() == CodeState.STATE_RCV) {
            btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivEn_disp() {
        if (GlobalParam.param[29].GetState() == CodeState.STATE_YES) {
            btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
            btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
            btnParStrDolivEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivEn.getTVParamVal().setText("---");
            btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivAverage_disp() {
        if (GlobalParam.param[28].GetState() == CodeState.STATE_YES) {
            btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[28].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            // The numeric rows here use a two-dash placeholder, while the on/off rows use three
            // dashes.
            btnParStrDolivAverage.getTVParamVal().setText("--");
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivMode_disp() {
        if (GlobalParam.param[30].GetState() == CodeState.STATE_YES) {
            // Uses the mode value as an index into ListDolivMode, which is the same list given to
            // this row's editor.
            btnParStrDolivMode.getTVParamVal().setText(GlobalParam.ListDolivMode[GlobalParam.param[30].GetVal()]);
            btnParStrDolivMode.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivMode.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivMode.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[30].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivMode.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivMode.getIVParamVal_wait().startAnimation(btnParStrDolivMode.anim);
            btnParStrDolivMode.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivMode.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivMode.getTVParamVal().setText("---");
            btnParStrDolivMode.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivMode.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivMode.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivModeInv_disp() {
        if (GlobalParam.param[31].GetState() == CodeState.STATE_YES) {
            btnParStrDolivModeInv.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[31].GetVal()]);
            btnParStrDolivModeInv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[31].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivModeInv.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivModeInv.getIVParamVal_wait().startAnimation(btnParStrDolivModeInv.anim);
            btnParStrDolivModeInv.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivModeInv.getTVParamVal().setText("---");
            btnParStrDolivModeInv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivDur_disp() {
        if (GlobalParam.param[36].GetState() == CodeState.STATE_YES) {
            btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
            btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[36].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
            btnParStrDolivDur.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivDur.getTVParamVal().setText("--");
            btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
    }

    private void DolivPause_disp() {
        if (GlobalParam.param[37].GetState() == CodeState.STATE_YES) {
            btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
            btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[37].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
            btnParStrDolivPause.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivPause.getTVParamVal().setText("--");
            btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
    }

    private void HeatPrior_disp() {
        if (GlobalParam.param[38].GetState() == CodeState.STATE_YES) {
            btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
            btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[38].GetState() == CodeState.STATE_RCV) {
            btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);
            btnParStrHeatPrior.getTVParamVal().setVisibility(View.GONE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrHeatPrior.getTVParamVal().setText("--");
            btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws every row from its slot's current state. The null checks skip any row that has not
     * been built yet.
     */
    private void RefreshStateParam() {
        if (btnParStrFiltPumpEn1 != null)           FiltPumpEn1_disp();
        if (btnParStrFiltPumpEn2 != null)           FiltPumpEn2_disp();
        if (btnParStrFiltPumpChange != null)        FiltPumpChange_disp();
        if (btnParStrProtectFiltPumpEn != null)     ProtectFiltPumpEn_disp();
        if (btnParStrDolivEn != null)               DolivEn_disp();
        if (btnParStrDolivAverage != null)          DolivAverage_disp();

        if (btnParStrDolivMode != null)             DolivMode_disp();
        if (btnParStrDolivModeInv != null)          DolivModeInv_disp();
        if (btnParStrDolivDur != null)              DolivDur_disp();
        if (btnParStrDolivPause != null)            DolivPause_disp();
        if (btnParStrHeatPrior != null)             HeatPrior_disp();
    }


    /**
     * Runs only when the reply passes three checks: at least 8 characters, a matching CRC, and a
     * length equal to len_wait. A 54-byte reply also refreshes the clock and parameter slots.
     * Every accepted reply then confirms to the service and either marks all slots ready or clears
     * the delay flag.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Drops short input before conversion, so the CRC indexes below never go negative.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two, which hold the CRC itself.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The CRC is stored low byte first. For a 54-byte reply with a CRC of 0x1234, byte 52 must
        // be 0x34 and byte 53 must be 0x12, or the reply is dropped.
        if ((byte) ((crc >> 8) & 0x00FF) != rx_mess[mess_len - 1] || (byte) (crc & 0x00FF) != rx_mess[mess_len - 2])
            return;

        // An 8-byte write reply is accepted when 8 was expected but is not unpacked, because only
        // LEN_WAIT_READ replies are parsed below.
        if (len_wait != rx_mess.length) return;

        // Marks the station as reached on every reply that passes the checks, which TimerTick then
        // reads to show the list.
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();

        if (LEN_WAIT_READ == rx_mess.length) {

            byte byte10 = rx_mess[10];
            byte byte11 = rx_mess[11];
            byte byte12 = rx_mess[12];
            byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14];
            byte byte15 = rx_mess[15];

            // Bytes 3, 4 and 5 hold seconds, minutes and hours, and are shown as HOUR:MIN:SEC.
            byte SEC = rx_mess[3];
            byte MIN = rx_mess[4];
            byte HOUR = rx_mess[5];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(HOUR) + ":" + MyConvert.ConvByteToStr(MIN) + ":" + MyConvert.ConvByteToStr(SEC));


            // One-byte fields pass (byte) 0 as the first argument. Two-byte fields pass the byte
            // at the lower offset first.
            GlobalParam.param[32].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
            GlobalParam.param[33].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
            // Slots 34, 28, 36 and 37 each take six bytes: value, minimum and maximum. For slot 34
            // these are bytes 23–24, 25–26 and 27–28.
            GlobalParam.param[34].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
            GlobalParam.param[34].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[34].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

            GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[29]));

            // Slots are not filled in order of offset. Slot 29 reads byte 30, while slot 31 reads
            // byte 51, near the end of the data.
            GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[30]));
            GlobalParam.param[31].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[51]));

            GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
            GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
            GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));

            // Slot 30 takes its mode from byte 50. DolivMode_disp later uses that value as an
            // index into ListDolivMode.
            GlobalParam.param[30].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[50]));

            GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
            GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));
            GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));

            GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
            GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));
            GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));

            // Byte 49 is the last single-byte field before byte 50. Bytes 52 and 53 are the CRC.
            GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[49]));
        }

        // Called on every accepted reply, with no null check on the service.
        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets the delay flag. The next accepted reply, such as the
        // 8-byte write answer, only clears the flag and leaves the edited row spinning. The
        // following reply then sets every slot to STATE_YES and redraws.
        if (mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }


    /**
     * Asks for the full parameter block. It queues the request only when a service is set and
     * connected, and otherwise does nothing.
     */
    private void SendReqAllParam() {

        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 27);

        if (mTCPClientService != null)
            if (mTCPClientService.isConnected()) {
                // The request carries LEN_WAIT_READ, the same length that ParsingAnswerServer
                // requires before it unpacks the slots.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }

    }
    /**
     * Builds a write of one value to a device address and queues it when connected. The delay flag
     * is set whenever a service exists, even if nothing was queued.
     */
    private void SendReqSaveParam(int addr_elem, int data) {

        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {

            if (mTCPClientService.isConnected()) {
                // The 8 here matches the length of a write reply, which ParsingAnswerServer
                // accepts but does not unpack.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }

            // Makes the next accepted reply skip the all-ready refresh, so an edited row is not
            // shown as ready before fresh data arrives.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    /**
     * Resumes the service's resend queue, then puts every slot into STATE_RCV. All rows show
     * spinners until a reply arrives that is not held back by the delay flag.
     */
    public void m_onResume() {

        if (mTCPClientService != null)
            mTCPClientService.ResendResume();


        // Changes the state of every slot in the shared GlobalParam, not only the eleven used
        // here.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses the service's resend queue. The panel timer keeps running.
     */
    public void m_onPause() {
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    /**
     * Stops the row timers but leaves the panel timer running. Only m_onDestroy cancels that.
     */
    public void m_onStop() {
        btnFinish();
    }

    /**
     * After this, no more ticks reach TimerTick, and a cancelled Timer cannot be scheduled again.
     */
    public void m_onDestroy() {
        timer.cancel();
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so no view is changed from
     * that thread.
     */
    class UpdateTimeTask extends TimerTask{
        public void run(){
            handler_tim.sendEmptyMessage(0);
        }
    }
    /**
     * Shows the list only when the station has answered and setEnable(true) has been called.
     * Changes take effect on the next tick, within 100 ms.
     */
    private void TimerTick(){

        if (mTCPClientService != null) {
            // With no service set, the list keeps whatever visibility it had.
            if (mTCPClientService.GetClientIsConnectedToStation() == true &&
                    flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Entry point for raw reply strings. len_wait is the length the sender expected, and replies
     * of any other length are dropped.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Puts every shared slot into the no-data state, so the next redraw shows dashes. It does not
     * redraw by itself.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    /**
     * Does nothing.
     */
    public void m_IsConn() {

    }

    /**
     * Queues a full read, subject to the connection checks in SendReqAllParam.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }




    /**
     * Only sets the flag. TimerTick applies it to the list's visibility on its next run.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    /**
     * Until this is called, requests are not queued and the list stays hidden.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }



    /**
     * The host implements this to receive the window number passed from callingBackGoto.
     */
    public interface InterfaceWin{
        void cb_SetWin(int num);
    }
    //Регистрация интерфейса
    public void SetInterfaceCB(InterfaceWin iCB){

        callBackInterf = iCB;
    }


//<editor-fold desc="ParamStringCallback">
    BtnParamStringCallback ParamStringCB;

    /**
     * Receives edits and navigation from the rows once setCB_from_Activity has registered it.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        /**
         * Maps each row id to a device address and sends the new value. For example, id 32 with
         * val 1 queues a write of 1 to address 3572. It then marks slot 32 as STATE_RCV so that
         * row shows a spinner. Ids with no branch are ignored.
         */
        @Override
        public void callingBack(int id, int val) {

            if(id == 32){
                SendReqSaveParam(3572, val);
                GlobalParam.param[32].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                // Redraws the edited row, which now shows its spinner because its state was just
                // set to STATE_RCV.
                FiltPumpEn1_disp();

            }else if(id == 33){
                SendReqSaveParam(3573, val);
                GlobalParam.param[33].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpEn2_disp();

            }else if(id == 34){
                SendReqSaveParam(3574, val);
                GlobalParam.param[34].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpChange_disp();

            }else if(id == 35){
                SendReqSaveParam(3575, val);
                GlobalParam.param[35].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ProtectFiltPumpEn_disp();

            }else if(id == 29){
                SendReqSaveParam(3570, val);
                GlobalParam.param[29].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivEn_disp();

            }else if(id == 30){
                SendReqSaveParam(3571, val);
                GlobalParam.param[30].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivMode_disp();

            }else if(id == 28){
                // Addresses are not in order of id. Slot 28 writes to 3560, while the others use
                // 3570 to 3579.
                SendReqSaveParam(3560, val);
                GlobalParam.param[28].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivAverage_disp();

            }else if(id == 31){
                SendReqSaveParam(3579, val);
                GlobalParam.param[31].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivModeInv_disp();

            }else if(id == 36){
                SendReqSaveParam(3576, val);
                GlobalParam.param[36].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivDur_disp();
            }else if(id == 37){
                SendReqSaveParam(3577, val);
                GlobalParam.param[37].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DolivPause_disp();
            }else if(id == 38){
                SendReqSaveParam(3578, val);
                GlobalParam.param[38].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                HeatPrior_disp();
            }



        }

        /**
         * Does nothing with the id or command.
         */
        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        /**
         * Does nothing with the id or string.
         */
        @Override
        public void callingBackString(int id, String str) {

        }

        /**
         * Passes the row id on unchanged. SetInterfaceCB must have registered a listener before
         * any row calls this.
         */
        @Override
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }
    }

//</editor-fold>


}
