/*
 * A settings panel that shows and edits five dosing-pump type parameters, GlobalParam slots 162 to
 * 166, as BtnParamString rows in an inflated list. A row edit reaches BtnParamStringCallback,
 * which sends a save request, marks that parameter as awaiting a reply and redraws. Server replies
 * come in through m_SendToParse and are CRC-checked; a full read reply updates the clock text and
 * the five values, after which the states turn to yes and the rows are redrawn. A 100 ms timer
 * shows the list only while the station link is up and the panel is enabled. The owner must call
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity, and must call m_onDestroy to stop
 * the timer.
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

public class WinDominatorPumpType extends RelativeLayout {

    /**
     * Byte length of a full read reply. SendReqAllParam uses it as the expected reply length, and
     * ParsingAnswerServer uses it to decide whether a frame carries values to decode.
     */
    private static final int LEN_WAIT_READ = 24;

    private static final int VAL_NEG_FIVE = -5;
    private static final int VAL_NEG_EIGHT = -8;

    public final String TAG = "WinDominatorPumpType";

    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrDosPumpType_pH;
    private BtnParamString btnParStrDosPumpType_Cl;
    private BtnParamString btnParStrDosPumpType_o2;
    private BtnParamString btnParStrDosPumpType_Floc;
    private BtnParamString btnParStrDosPumpType_Alg;

    private Context mContext;
    /**
     * Created at the end of initComponent, but rows only report to it after setCB_from_Activity
     * registers it.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Carries timer ticks from the Timer's background thread to the thread that built this view,
     * so TimerTick can change view visibility.
     */
    private Handler handler_tim;
    private Timer timer;
    /**
     * Stays null until setTCPClientService is called; until then the send, resume and pause paths
     * do nothing with the network.
     */
    private TCPClientService mTCPClientService;

    /**
     * Starts false, so the list stays hidden until setEnable(true) is called and the station is
     * connected.
     */
    public boolean flIsEnabled;

    public WinDominatorPumpType(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches win_list as a child, which is what lets findViewById
        // below find LL_Win_List.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Инициализация кнопок
        btnParStrDosPumpType_pH = new BtnParamString(mContext, 162,
                "pH (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        // Each row gets its GlobalParam index (162 to 166) as its id, the same id callingBack
        // dispatches on, and all five rows share the DosPumpType name list.
        btnParStrDosPumpType_Cl = new BtnParamString(mContext, 163,
                "Cl (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_o2 = new BtnParamString(mContext, 164,
                "o2 (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Floc = new BtnParamString(mContext, 165,
                "Floc (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);
        btnParStrDosPumpType_Alg = new BtnParamString(mContext, 166,
                "Alg (л/ч):", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosPumpType);

        LL_Win_List = findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrDosPumpType_pH);
        LL_Win_List.addView(btnParStrDosPumpType_Cl);
        LL_Win_List.addView(btnParStrDosPumpType_o2);
        LL_Win_List.addView(btnParStrDosPumpType_Floc);
        LL_Win_List.addView(btnParStrDosPumpType_Alg);

        // Hidden until the first timer tick confirms a connection and the enabled flag.
        LL_Win_List.setVisibility(GONE);

        // Инициализация параметров

        GlobalParam.param[162].SetValMin(0);
        // The max is the last valid index of the list; dosPumpTypeText shows "---" for any value
        // past it.
        GlobalParam.param[162].SetValMax(GlobalParam.DosPumpType.length - 1);

        // The other four parameters get the same range as 162.
        GlobalParam.param[163].SetValMin(0);
        GlobalParam.param[163].SetValMax(GlobalParam.DosPumpType.length - 1);

        GlobalParam.param[164].SetValMin(0);
        GlobalParam.param[164].SetValMax(GlobalParam.DosPumpType.length - 1);

        GlobalParam.param[165].SetValMin(0);
        GlobalParam.param[165].SetValMax(GlobalParam.DosPumpType.length - 1);

        GlobalParam.param[166].SetValMin(0);
        GlobalParam.param[166].SetValMax(GlobalParam.DosPumpType.length - 1);

        // Any message, whatever its content, triggers one TimerTick.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Ticks every 100 ms from the start; the timer is cancelled in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the rows from whatever state GlobalParam already holds, before any reply has
        // arrived.
        RefreshStateParam(); // Обновить дисплей

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Runs on the Timer thread, so it touches no views and only posts an empty message to
     * handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Must run after construction, because ParamStringCB is only created at the end of
     * initComponent.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB); // Регистрация обработчика кнопок
    }

    /**
     * Cancels each row's own timer; m_onStop calls it.
     */
    private void btnFinish(){
        btnParStrDosPumpType_pH.TimerCancel();
        btnParStrDosPumpType_Cl.TimerCancel();
        btnParStrDosPumpType_o2.TimerCancel();
        btnParStrDosPumpType_Floc.TimerCancel();
        btnParStrDosPumpType_Alg.TimerCancel();
    }

    /**
     * Lets a row ask the owner to switch windows by id. callingBackGoto calls it without a null
     * check, so SetInterfaceCB must be called before any row can navigate.
     */
    public interface InterfaceWin {void cb_SetWin(int set);}
    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin iCB) {callBackInterf = iCB;}

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int data) { // обработчик изменения значения
            // Maps each parameter to its device address: 162 to 3394, 163 to 3393, 164 to 3396,
            // 165 to 3395, 166 to 3397. The addresses are not in index order. Example: choosing
            // value 2 on the Cl row sends SetParam(..., 3393, 2) and marks 163 as RCV. The row
            // then shows the waiting animation until a later reply sets states back to yes.
            if (id == 162) {
                SendReqSaveParam(3394, data);
                GlobalParam.param[162].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_pH_disp();
            }
            else if (id == 163) {
                SendReqSaveParam(3393, data);
                GlobalParam.param[163].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Cl_disp();
            }
            else if (id == 164) {
                SendReqSaveParam(3396, data);
                GlobalParam.param[164].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_o2_disp();
            }
            else if (id == 165) {
                SendReqSaveParam(3395, data);
                GlobalParam.param[165].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Floc_disp();
            }
            else if (id == 166) {
                SendReqSaveParam(3397, data);
                GlobalParam.param[166].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosPumpType_Alg_disp();
            }
        }

        /**
         * String and command events from the rows are ignored on this panel.
         */
        public void callingBackString(int id, String mess) {
        }

        public void callingBackGoto(int win_id) {
            callBackInterf.cb_SetWin(win_id); // перейти к окну
        }

        public void callingBackCommand(int id, int data) {
        }
    }

    /**
     * Draws one row in one of three states. STATE_YES shows the type name for the value and stops
     * the wait icon. STATE_RCV hides the value and runs the wait icon. Any other state shows
     * "---". The other four display methods follow the same pattern for their own parameter.
     */
    private void DosPumpType_pH_disp() { // pH --------------------------------------------------------------------------------------------
        if (GlobalParam.param[162].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_pH.getTVParamVal().setText(dosPumpTypeText(GlobalParam.param[162].GetVal()));
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);

            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[162].GetState() == CodeState.STATE_RCV) {
            // The repeat count is set before starting, so the spinner loops until a later YES or
            // other state clears the animation.
            btnParStrDosPumpType_pH.anim.setRepeatCount(Animation.INFINITE); //Всегда повторять
            btnParStrDosPumpType_pH.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_pH.anim);

            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_pH.getTVParamVal().setText("---");
            btnParStrDosPumpType_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state rendering as the pH row, for parameter 163.
     */
    private void DosPumpType_Cl_disp() { // Cl --------------------------------------------------------------------------------------------
        if (GlobalParam.param[163].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Cl.getTVParamVal().setText(dosPumpTypeText(GlobalParam.param[163].GetVal()));
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);

            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[163].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_Cl.anim.setRepeatCount(Animation.INFINITE); //Всегда повторять
            btnParStrDosPumpType_Cl.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Cl.anim);

            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_Cl.getTVParamVal().setText("---");
            btnParStrDosPumpType_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state rendering, for parameter 164.
     */
    private void DosPumpType_o2_disp() { // o2 --------------------------------------------------------------------------------------------
        if (GlobalParam.param[164].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_o2.getTVParamVal().setText(dosPumpTypeText(GlobalParam.param[164].GetVal()));
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);

            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[164].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_o2.anim.setRepeatCount(Animation.INFINITE); //Всегда повторять
            btnParStrDosPumpType_o2.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_o2.anim);

            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_o2.getTVParamVal().setText("---");
            btnParStrDosPumpType_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state rendering, for parameter 165.
     */
    private void DosPumpType_Floc_disp() { // Floc----------------------------------------------------------------------------------------
        if (GlobalParam.param[165].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Floc.getTVParamVal().setText(dosPumpTypeText(GlobalParam.param[165].GetVal()));
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);

            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[165].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_Floc.anim.setRepeatCount(Animation.INFINITE); //Всегда повторять
            btnParStrDosPumpType_Floc.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Floc.anim);

            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_Floc.getTVParamVal().setText("---");
            btnParStrDosPumpType_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state rendering, for parameter 166.
     */
    private void DosPumpType_Alg_disp() { // Alg -------------------------------------------------------------------------------------------
        if (GlobalParam.param[166].GetState() == CodeState.STATE_YES) {
            btnParStrDosPumpType_Alg.getTVParamVal().setText(dosPumpTypeText(GlobalParam.param[166].GetVal()));
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);

            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[166].GetState() == CodeState.STATE_RCV) {
            btnParStrDosPumpType_Alg.anim.setRepeatCount(Animation.INFINITE); //Всегда повторять
            btnParStrDosPumpType_Alg.getIVParamVal_wait().startAnimation(btnParStrDosPumpType_Alg.anim);

            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosPumpType_Alg.getTVParamVal().setText("---");
            btnParStrDosPumpType_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosPumpType_Alg.getIVParamVal_wait().clearAnimation();
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    private CharSequence dosPumpTypeText(int idx) {
        // A value received from the device can fall outside the list. For example, with a
        // three-entry list, idx 3 or -1 yields "---" instead of throwing an index exception.
        if (idx >= 0 && idx < GlobalParam.DosPumpType.length) {
            return GlobalParam.DosPumpType[idx];
        }
        return "---";
    }

    /**
     * Redraws all five rows, skipping any row that has not been created yet.
     */
    private void RefreshStateParam() { // Обновить дисплей
            // pH
            if (btnParStrDosPumpType_pH != null) {
                DosPumpType_pH_disp();
            }
            // Cl
            if (btnParStrDosPumpType_Cl != null) {
                DosPumpType_Cl_disp();
            }
            // o2
            if (btnParStrDosPumpType_o2 != null) {
                DosPumpType_o2_disp();
            }
            // Floc
            if (btnParStrDosPumpType_Floc != null) {
                DosPumpType_Floc_disp();
            }
            // Alg
            if (btnParStrDosPumpType_Alg != null) {
               DosPumpType_Alg_disp();
            }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before any conversion or CRC indexing.
        if (mess.length() < 8)
            return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two. The frame stores it low byte first: for
        // crc 0x1234 the frame must end with 0x34 then 0x12.
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);

        byte crc1 = (byte)((crc>>8)&0xff);
        byte crc2 = (byte)((crc)&0xff);

        if ((crc1 == rx_mess[mess_len-1]) && (crc2 == rx_mess[mess_len-2])) {  // CRC Ok!
            // A frame with a valid CRC but the wrong length is dropped before the link is marked
            // as connected. An 8-byte save acknowledgement arriving while 24 bytes are expected
            // therefore changes nothing here.
            if(len_wait !=rx_mess.length) {
                return;
            }else {
                if (mTCPClientService != null) {
                    mTCPClientService.SetClientIsConnectedToStation();
                }
            }

             // Only a full read reply carries data. Bytes 5, 4 and 3 are shown as the time in that
             // order, and bytes 17 to 21 become the values of parameters 162 to 166, each
             // converted with a zero high byte.
             if (LEN_WAIT_READ == rx_mess.length) {
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];

                TextView TV_Time = findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                byte rxByte17 = rx_mess[17];
                byte rxByte18 = rx_mess[18];
                byte rxByte19 = rx_mess[19];
                byte rxByte20 = rx_mess[20];
                byte rxByte21 = rx_mess[21];

                GlobalParam.param[162].SetVal(MyConvert.ConvByteToInt((byte)0,rxByte17));
                GlobalParam.param[163].SetVal(MyConvert.ConvByteToInt((byte)0,rxByte18));
                GlobalParam.param[164].SetVal(MyConvert.ConvByteToInt((byte)0,rxByte19));
                GlobalParam.param[165].SetVal(MyConvert.ConvByteToInt((byte)0,rxByte20));
                GlobalParam.param[166].SetVal(MyConvert.ConvByteToInt((byte)0,rxByte21));
            }

            // Every accepted frame is confirmed to the service.
            mTCPClientService.setConfirm();

            // If a save set the delay flag, this reply only clears the flag and the rows stay in
            // the waiting state; the next accepted reply switches every state to yes and redraws.
            // This keeps a save acknowledgement from showing values that have not been read back
            // yet.
            if (mTCPClientService.isFlDelayRefreshStatus() == false) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }
            else  // Нельзя про обновить гуи по квитовому пакету
                mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Requests group 34 of the current device, expecting a 24-byte reply. Nothing is queued while
     * disconnected.
     */
    private void SendReqAllParam(){
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 34);
        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Queues a write of data to addr_elem and expects an 8-byte acknowledgement. The refresh-delay
     * flag is set even when the write could not be queued because the link is down.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * When the panel is shown, resends resume and every parameter is marked RCV, so all rows show
     * the waiting animation until a reply arrives.
     */
    public void m_onResume() { // форма показалась
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV(); // Устаналиваем все параметры как готовые
        RefreshStateParam();
    }

    /**
     * Pauses resending while the panel is hidden; m_onResume resumes it.
     */
    public void m_onPause() { // форма изчезла
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling first stops new ticks from being posted, and the next line drops ticks that
        // are already queued.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * When no service is set, the list keeps its current visibility; otherwise it is shown only
     * while the station link is up and the panel is enabled.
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

    //-------------------------------------------------
    public void m_SendToParse(String data, int len_wait) {
        // len_wait is the reply length the sender expects; ParsingAnswerServer drops frames of any
        // other length.
        ParsingAnswerServer(data,len_wait);
    }

    public void m_Finish() {
        // Marks every parameter as not available, so a later redraw shows "---" on each row.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame() { // Запросить все параметры
        // Sends the full read request that fills all five rows.
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        // Takes effect on the next timer tick, within about 100 ms.
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        // Many methods check this service for null, so call this before the panel is expected to
        // talk to the device.
        mTCPClientService = tTCPClientService;
    }
}
