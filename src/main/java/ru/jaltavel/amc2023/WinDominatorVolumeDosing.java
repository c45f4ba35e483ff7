/*
 * Shows and edits six device parameters held in GlobalParam.param[64] to [69], one BtnParamString
 * row each inside the inflated list. m_SendMainFrame queues a read request through the
 * TCPClientService, and the owner passes the reply text back through m_SendToParse. A reply that
 * passes the CRC and length check fills value, min and max for all six slots, then marks every
 * parameter received and redraws the rows. An edit on a row arrives in BtnParamStringCallback,
 * which queues a save request and shows that row as waiting. A 100 ms timer shows the list only
 * while the service reports a station link and setEnable(true) has been called.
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
 * Row state is not kept here: each row is redrawn from the matching GlobalParam slot, so other
 * windows that change those slots affect what this one shows.
 */
public class WinDominatorVolumeDosing extends RelativeLayout {
    public final String TAG = "WinDominatorVolumeDosing";

    /**
     * Set only through setEnable; TimerTick shows the list only while this is true and the service
     * reports the station link.
     */
    public boolean flIsEnabled;

    /**
     * The Timer thread never touches views; it only posts to handler_tim, whose handleMessage runs
     * TimerTick on the thread that built this view.
     */
    private Timer timer;
    private Handler handler_tim;

    private BtnParamString btnParStrVolumeDosing_pH;
    private BtnParamString btnParStrVolumeDosing_Cl;
    private BtnParamString btnParStrVolumeDosing_o2;
    private BtnParamString btnParStrVolumeDosing_Floc;
    private BtnParamString btnParStrVolumeDosing_Alg;
    private BtnParamString btnParStrVolumeDosing_Cl_Shock;
    private LinearLayout LL_Win_List;

    /**
     * Byte length of a full read reply: 17 header bytes, six parameters of six bytes each (17 + 36
     * = 53), and two CRC bytes, giving 55. It is passed as the expected length in SendReqAllParam
     * and selects the decoding branch in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ       = 55;
    private static final int OFFSET_NEG_8        = -8;
    private static final int OFFSET_NEG_5        = -5;

    private Context mContext;

    /**
     * Null until setTCPClientService is called; while null, sends are skipped and TimerTick leaves
     * the list hidden.
     */
    private TCPClientService mTCPClientService;

    public WinDominatorVolumeDosing(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates win_list into this layout, so findViewById below can find LL_Win_List and
        // TV_Time.
        layoutInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The ids 64 to 69 given to the rows are both the GlobalParam.param indices read by the
        // display methods and the ids tested in callingBack, so the three must stay in step.
        btnParStrVolumeDosing_pH = new BtnParamString(mContext, 64, "pH, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cl = new BtnParamString(mContext, 65, "Cl, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_o2 = new BtnParamString(mContext, 66, "o2, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Floc = new BtnParamString(mContext, 67, "Floc, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Alg = new BtnParamString(mContext, 68, "Alg, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cl_Shock = new BtnParamString(mContext, 69, "Cl Shock, литров:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrVolumeDosing_pH);
        LL_Win_List.addView(btnParStrVolumeDosing_Cl);
        LL_Win_List.addView(btnParStrVolumeDosing_o2);
        LL_Win_List.addView(btnParStrVolumeDosing_Floc);
        LL_Win_List.addView(btnParStrVolumeDosing_Alg);
        LL_Win_List.addView(btnParStrVolumeDosing_Cl_Shock);

        // The list starts hidden; only TimerTick makes it visible.
        LL_Win_List.setVisibility(GONE);

        // Handler() binds to the Looper of the constructing thread, so TimerTick runs there and
        // can change view visibility.
        handler_tim = new Handler(){
            public void handleMessage(android.os.Message msg) {
                TimerTick();
            }
        };
        // создаем объект таймера
        timer = new Timer();
        // устанавливаем таймер: задача, начальная задержка, период - 100 мс
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the rows from whatever state GlobalParam already holds, before any reply arrives.
        RefreshStateParam();

        // Assigned last, after the rows exist; setCB_from_Activity passes this object on, so
        // calling it before construction ends would pass null.
        ParamStringCB = new BtnParamStringCallback();

    }

    public void setCB_from_Activity() {
        // Registration goes through a static method on BtnParamString, not through the six rows.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish() {
        // Stops the timer each row owns; this window's own refresh timer is stopped only by
        // m_onDestroy.
        btnParStrVolumeDosing_pH.TimerCancel();
        btnParStrVolumeDosing_Cl.TimerCancel();
        btnParStrVolumeDosing_o2.TimerCancel();
        btnParStrVolumeDosing_Floc.TimerCancel();
        btnParStrVolumeDosing_Alg.TimerCancel();
        btnParStrVolumeDosing_Cl_Shock.TimerCancel();
    }

    // состояние 2 - значение получено, 1 - ожидание ответа, иначе - нет значения
    private void VolumeDosing_pH_disp() {
        // Three outcomes: STATE_YES shows the stored value text and hides the spinner; STATE_RCV
        // hides the text and loops the spinner; any other state shows "-.-". The five methods
        // below do the same for slots 65 to 69.
        if (GlobalParam.param[64].GetState() == CodeState.STATE_YES){
            btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(GONE);
            // Hiding the image alone does not end an animation started in the waiting branch, so
            // it is cleared as well.
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[64].GetState() == CodeState.STATE_RCV){
            // The repeat count is set before starting, so the spinner keeps turning until a later
            // redraw leaves the waiting state and clears it.
            btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same three-way display as for pH, reading param[65].
     */
    private void VolumeDosing_Cl_disp() {
        if (GlobalParam.param[65].GetState() == CodeState.STATE_YES){
            btnParStrVolumeDosing_Cl.getTVParamVal().setText(GlobalParam.param[65].GetValStr());
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[65].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl.anim);
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolumeDosing_Cl.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same display, reading param[66].
     */
    private void VolumeDosing_o2_disp() {
        if (GlobalParam.param[66].GetState() == CodeState.STATE_YES){
            btnParStrVolumeDosing_o2.getTVParamVal().setText(GlobalParam.param[66].GetValStr());
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[66].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_o2.anim);
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolumeDosing_o2.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same display, reading param[67].
     */
    private void VolumeDosing_Floc_disp() {
        if (GlobalParam.param[67].GetState() == CodeState.STATE_YES){
            btnParStrVolumeDosing_Floc.getTVParamVal().setText(GlobalParam.param[67].GetValStr());
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[67].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Floc.anim);
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolumeDosing_Floc.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same display, reading param[68].
     */
    private void VolumeDosing_Alg_disp() {
        if (GlobalParam.param[68].GetState() == CodeState.STATE_YES){
            btnParStrVolumeDosing_Alg.getTVParamVal().setText(GlobalParam.param[68].GetValStr());
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[68].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Alg.anim);
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolumeDosing_Alg.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same display, reading param[69].
     */
    private void VolumeDosing_Cl_Shock_disp() {
        if (GlobalParam.param[69].GetState() == CodeState.STATE_YES){
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText(GlobalParam.param[69].GetValStr());
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[69].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Cl_Shock.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl_Shock.anim);
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws all six rows from GlobalParam; a row whose button is null is skipped instead of
     * throwing.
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

    //*****************************************************************************************
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Input shorter than 8 characters is dropped before conversion; 8 is also the reply length
        // given to save requests.
        if (mess.length() < 8) {
            return;
        }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two, which carry it.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The CRC low byte must be second to last and the high byte last. For example, CRC 0x1234
        // needs rx_mess[len-2] == 0x34 and rx_mess[len-1] == 0x12. The frame must also be exactly
        // len_wait bytes long, so a read reply passed in with a save length is rejected.
        if ((byte) (((crc >> 8) & 0x00FF)) != rx_mess[mess_len - 1] ||
                (byte) ((crc & 0x00FF)) != rx_mess[mess_len - 2] ||
                len_wait != rx_mess.length) {
            //НЕ СОВПАЛИ ЧЕКСУММЫ CRC ИЛИ ДЛИНА
            return;
        }

        // The link is marked as up only after a frame passes both checks.
        if (mTCPClientService != null) {
            // связь с удалёнкой есть
            mTCPClientService.SetClientIsConnectedToStation();
        }


        //////////////////////////////
        if (LEN_WAIT_READ == rx_mess.length) {
            int b1 = (int) ((rx_mess[10]));
            int b2 = (int) ((rx_mess[11]));

            b1 = (int) ((rx_mess[12]));
            b2 = (int) ((rx_mess[13]));

            b1 = (int) ((rx_mess[14]));
            b2 = (int) ((rx_mess[15]));


            // TV_Time comes from the inflated layout; bytes 5, 4 and 3 are joined with colons in
            // that order.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each slot takes six bytes: value, min and max as byte pairs. Slot N starts at 17 + 6
            // × (N − 64). For example, slot 69 starts at 47 and ends at 52, leaving bytes 53 and
            // 54 for the CRC.
            GlobalParam.param[64].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
            GlobalParam.param[64].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[64].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));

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
        //////////////////////////////

        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets the delay flag. The next valid reply then clears it
        // instead of marking all parameters YES, so the edited row keeps its spinner until the
        // reply after that.
        if (mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    //***********************************************************************
    private void SendReqAllParam() {
        // Queued only while connected; the reply must be LEN_WAIT_READ bytes to be decoded.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 6 );

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()){
                mTCPClientService.ResendsetDataToQueue( mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }
    //*****************************************************************************************
    private void SendReqSaveParam(int addr_elem, int data){

        // Builds a write of data to device address addr_elem; its reply is expected to be 8 bytes.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()){
                mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, 8);
            }
            // The delay flag is set even when nothing was queued, so the next valid reply still
            // skips one refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //*****************************************************************************************
    public void m_onResume() {
        // Marks every parameter as waiting, so all rows spin until a reply passes through
        // ParsingAnswerServer.
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    //*****************************************************************************************
    public void m_onPause() {
        // Forwards the pause to the service's resend handling; local timers keep running.
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }
    //*****************************************************************************************
    public void m_onStop() {
        // This cancels only the per-button timers; the 100 ms refresh timer of this window keeps
        // running until m_onDestroy.
        btnFinish();
    }
    //*****************************************************************************************
    public void m_onDestroy() {
        // Stops the timer thread, then drops tick messages already queued, so TimerTick is not
        // called again after this.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    //*****************************************************************************************

    private void TimerTick() {

        // Runs every 100 ms. With no service set, visibility is left as it is, which after
        // construction means hidden.
        if (mTCPClientService != null){
            if (mTCPClientService.GetClientIsConnectedToStation() &&
                    flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    //*****************************************************************************************
    public void m_SendToParse(String data, int len_wait) {
        // Entry point for reply text; len_wait must be the length the request was queued with.
        ParsingAnswerServer(data, len_wait);
    }
    //*****************************************************************************************
    public void m_Finish() {
        // Marks all parameters as having no value, so the next redraw shows "-.-" on every row.
        GlobalParam.SetParamStateAllNo();
    }

    //*****************************************************************************************
    public void m_IsConn() {
    }
    //*****************************************************************************************

    public void m_SendMainFrame() {
        // Queues a read of all six parameters, if the service is set and connected.
        SendReqAllParam();
    }
    //*****************************************************************************************

    public void setEnable(boolean fl) {
        // Takes effect at the next timer tick, within about 100 ms.
        flIsEnabled = fl;
    }
    //*****************************************************************************************

    public void setTCPClientService(TCPClientService tTCPClientService){
        // Should be set before any reply is parsed, since ParsingAnswerServer calls the service
        // after its checks.
        mTCPClientService = tTCPClientService;
    }
    //*****************************************************************************************
    // ТАЙМЕР
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts an empty message, leaving view work to
            // handler_tim.
            handler_tim.sendEmptyMessage(0);
        }
    }

    //*****************************************************************************************
    BtnParamStringCallback ParamStringCB;

    //*********************************************
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {
            // Maps the row id to a device address: address = 3430 + 10 × (id − 64). For example,
            // id 67 writes to 3460. The slot is then set to waiting so its spinner shows until a
            // reply is accepted. Ids outside 64 to 69 are ignored.
            if       (id == 64)        {
                SendReqSaveParam(3430, val);
                GlobalParam.param[64].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                // RefreshStateParam has already redrawn this row; this call draws it once more
                // from the same state.
                VolumeDosing_pH_disp();
            }
            else if (id == 65)        {
                SendReqSaveParam(3440, val);
                GlobalParam.param[65].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Cl_disp();
            }
            else if (id == 66)        {
                SendReqSaveParam(3450, val);
                GlobalParam.param[66].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_o2_disp();
            }
            else if (id == 67)        {
                SendReqSaveParam(3460, val);
                GlobalParam.param[67].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Floc_disp();
            }
            else if (id == 68)        {
                SendReqSaveParam(3470, val);
                GlobalParam.param[68].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Alg_disp();
            }
            else if (id == 69)        {
                SendReqSaveParam(3480, val);
                GlobalParam.param[69].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Cl_Shock_disp();
            }
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
        }

        @Override
        public void callingBackString(int id, String str) {
        }
        @Override
        public void callingBackGoto(int id) {
            // Passes the target window id to the owner; SetInterfaceCB must have been called
            // first.
            callBackInterf.cb_SetWin(id);
        }
    }

    //************************************************************************************************************
    public interface InterfaceWin {
        /**
         * Implemented by the owner to switch to the window with the given id.
         */
        void cb_SetWin(int winId);
    }

    /**
     * Null until SetInterfaceCB is called; used only by callingBackGoto.
     */
    InterfaceWin callBackInterf;

    public void SetInterfaceCB(InterfaceWin iCB) {
        // Replaces any earlier owner callback.
        callBackInterf = iCB;
    }



}
