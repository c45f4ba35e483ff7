/*
 * Shows and edits four dosing parameters held in the shared GlobalParam.param array (slots 72, 73,
 * 74 and 158), plus three navigation entries, as one list window. The host activity passes server
 * replies to m_SendToParse. Replies that pass the CRC and length checks update the shared values
 * and states, and then every value row is redrawn. A value edited on a row comes back through
 * BtnParamStringCallback, which queues a write and shows a wait spinner until a later reply
 * confirms it. A 100 ms timer keeps the list visible only while the station link is up and the
 * window is enabled; requests are sent only after setTCPClientService has supplied a service.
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

public class WinJuniorProDosingMode extends RelativeLayout {
    public final String TAG = "WinJuniorProDosingMode";
    private Context mContext;
    private BtnParamString btnParStrDosingMode_pH, btnParStrDosingMode_Cl,
            btnParStrDosingMode_Rx, btnParStrModeAdapt, btnParStrDetAlSens_pH,
            btnParStrDetAlSens_Cl, btnParStrDetAlSens_Rx;
    private LinearLayout LL_Win_List;

    /**
     * Byte length of a complete read reply. It is passed to the queue as the expected length, and
     * the parser uses it to decide whether a reply carries values in bytes 17 to 20.
     */
    private final static int LEN_WAIT_READ = 23;
    private final static int NEG_FIVE = -5;
    private final static int NEG_EIGHT = -8;

    /**
     * Set through setEnable; TimerTick shows the list only when this flag and the connection flag
     * are both true.
     */
    public boolean flIsEnabled;

    private Timer timer;
    private Handler handler_tim;

    private TCPClientService mTCPClientService;

    /**
     * Created at the end of initComponent, but it reaches BtnParamString only when the host calls
     * setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    public interface InterfaceWin{
        void cb_SetWin(int mNumBtn);
    }
    InterfaceWin callBackInterf;

    /**
     * Maps each edited button number to its device write address; button numbers other than 72,
     * 73, 74 and 158 are ignored by callingBack.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        @Override
        public void callingBack(int mNumBtn, int new_value) {
            if(mNumBtn == 72){
                // Example: choosing index 2 on the pH row sends SetParam(DEV_CURRENT, 0, 3426, 2)
                // through SendReqSaveParam.
                SendReqSaveParam(3426, new_value);
                // The RCV state makes the display show the spinner instead of a possibly stale
                // value, until a reply sets every state back to YES.
                GlobalParam.param[72].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosingMode_pH_disp();
            }
            else if(mNumBtn == 73){
                SendReqSaveParam(3420, new_value);
                GlobalParam.param[73].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosingMode_Cl_disp();
            }
            else if(mNumBtn == 74){
                SendReqSaveParam(3423, new_value);
                GlobalParam.param[74].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                DosingMode_Rx_disp();
            }
            else if(mNumBtn == 158){
                SendReqSaveParam(3429, new_value);
                GlobalParam.param[158].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ModeAdapt_disp();
            }
        }
        @Override
        public void callingBackString(int mNumBtn, String new_value) {
        }
        @Override
        public void callingBackCommand(int mNumBtn, int new_com) {
        }
        @Override
        public void callingBackGoto(int mNumBtn) {
            // callBackInterf must already be set through SetInterfaceCB, because this forwards the
            // button number to the host without checking it.
            callBackInterf.cb_SetWin(mNumBtn);
        }
    }


    /**
     * Call this after construction, because ParamStringCB only exists once initComponent has run.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Requests the whole parameter block; the reply is expected to be LEN_WAIT_READ bytes long.
     */
    public void	m_SendMainFrame(){
        SendReqAllParam();
    }
    public void	m_SendToParse(String mess, int lenWait){
        ParsingAnswerServer(mess, lenWait);
    }
    public void m_IsConn(){
    }
    /**
     * With every state reset, the next redraw shows "---" on each row instead of the last known
     * values.
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }

    public WinJuniorProDosingMode(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view makes LL_Win_List and TV_Time reachable through this view's
        // findViewById.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The button number matches the param index, and callingBack uses the same number to
        // choose the write address.
        btnParStrDosingMode_pH = new BtnParamString(mContext, 72,
                "pH:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrDosingMode_Cl = new BtnParamString(mContext, 73,
                "Cl:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrDosingMode_Rx = new BtnParamString(mContext, 74,
                "Rx:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.DosMode);
        btnParStrModeAdapt = new BtnParamString(mContext, 158,
                "\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        // These three rows have no value list and no case in callingBack; they only carry their
        // GlobalParam menu numbers.
        btnParStrDetAlSens_pH = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_PH,
                "\u041e\u041f\u0420. \u041d\u0415\u0418\u0421\u041f\u0420. \u0414\u0410\u0422\u0427. PH", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrDetAlSens_Cl = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_CL,
                "\u041e\u041f\u0420. \u041d\u0415\u0418\u0421\u041f\u0420. \u0414\u0410\u0422\u0427. CL", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrDetAlSens_Rx = new BtnParamString(mContext, GlobalParam.MENU_DET_AL_SENS_RX,
                "\u041e\u041f\u0420. \u041d\u0415\u0418\u0421\u041f\u0420. \u0414\u0410\u0422\u0427. RX", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrDosingMode_pH);
        LL_Win_List.addView(btnParStrDosingMode_Cl);
        LL_Win_List.addView(btnParStrDosingMode_Rx);
        LL_Win_List.addView(btnParStrModeAdapt);
        LL_Win_List.addView(btnParStrDetAlSens_pH);
        LL_Win_List.addView(btnParStrDetAlSens_Cl);
        LL_Win_List.addView(btnParStrDetAlSens_Rx);

        // Hidden until TimerTick sees a live connection with the window enabled.
        LL_Win_List.setVisibility(GONE);

        GlobalParam.param[72].SetValMin(0);
        // Sets the allowed range for the pH mode from 0 up to the number of DosMode entries; Cl
        // and Rx get the same range, and slot 158 gets none here.
        GlobalParam.param[72].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[73].SetValMin(0);
        GlobalParam.param[73].SetValMax(GlobalParam.DosMode.length);
        GlobalParam.param[74].SetValMin(0);
        GlobalParam.param[74].SetValMax(GlobalParam.DosMode.length);

        //обрботчик таймера
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        //таймер для выполнения периодических операций
        //(типа проверка успешной связи со станцией
        timer = new Timer();
        // The first tick fires at once, then one follows every 100 ms until m_onDestroy cancels
        // the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Stops the per-button timers when the host stops the window.
     */
    private void btnFinish() {
        btnParStrDosingMode_pH.TimerCancel();
        btnParStrDosingMode_Cl.TimerCancel();
        btnParStrDosingMode_Rx.TimerCancel();
        btnParStrModeAdapt.TimerCancel();
        btnParStrDetAlSens_pH.TimerCancel();
    }

    /**
     * Picks one of three displays from the state: YES shows the DosMode name for the stored value,
     * RCV shows the spinning wait icon, and anything else shows "---". Example: state YES with
     * value 1 shows DosMode[1].
     */
    private void DosingMode_pH_disp(){
        if(GlobalParam.param[72].GetState() == CodeState.STATE_YES) {
            btnParStrDosingMode_pH.getTVParamVal().setText(
                    GlobalParam.DosMode[ GlobalParam.param[72].GetVal()]);
            btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[72].GetState() == CodeState.STATE_RCV) {
            // An infinite repeat keeps the spinner turning until a YES or other branch clears the
            // animation.
            btnParStrDosingMode_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosingMode_pH.getIVParamVal_wait().startAnimation(btnParStrDosingMode_pH.anim);
            btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosingMode_pH.getTVParamVal().setText("---");
            btnParStrDosingMode_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_pH.getIVParamVal_wait().clearAnimation();
        }
    }



    /**
     * Same three-way display as the pH row, for slot 73.
     */
    private void DosingMode_Cl_disp(){
        if(GlobalParam.param[73].GetState() == CodeState.STATE_YES) {
            btnParStrDosingMode_Cl.getTVParamVal().setText(
                    GlobalParam.DosMode[ GlobalParam.param[73].GetVal()]);
            btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[73].GetState() == CodeState.STATE_RCV) {
            btnParStrDosingMode_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Cl.anim);
            btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosingMode_Cl.getTVParamVal().setText("---");
            btnParStrDosingMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display as the pH row, for slot 74.
     */
    private void DosingMode_Rx_disp(){
        if(GlobalParam.param[74].GetState() == CodeState.STATE_YES) {
            btnParStrDosingMode_Rx.getTVParamVal().setText(
                    GlobalParam.DosMode[ GlobalParam.param[74].GetVal()]);
            btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[74].GetState() == CodeState.STATE_RCV) {
            btnParStrDosingMode_Rx.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().startAnimation(btnParStrDosingMode_Rx.anim);
            btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.GONE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrDosingMode_Rx.getTVParamVal().setText("---");
            btnParStrDosingMode_Rx.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDosingMode_Rx.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display, but for slot 158, whose value indexes OnOffStr instead of DosMode.
     */
    private void ModeAdapt_disp(){
        if(GlobalParam.param[158].GetState() == CodeState.STATE_YES) {
            btnParStrModeAdapt.getTVParamVal().setText(
                    GlobalParam.OnOffStr[ GlobalParam.param[158].GetVal()]);
            btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[158].GetState() == CodeState.STATE_RCV) {
            btnParStrModeAdapt.anim.setRepeatCount(Animation.INFINITE);
            btnParStrModeAdapt.getIVParamVal_wait().startAnimation(btnParStrModeAdapt.anim);
            btnParStrModeAdapt.getTVParamVal().setVisibility(View.GONE);
            btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrModeAdapt.getTVParamVal().setText("---");
            btnParStrModeAdapt.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrModeAdapt.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrModeAdapt.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The null checks skip rows that do not exist yet, so this is harmless if it is called before
     * initComponent has created the buttons.
     */
    private void RefreshStateParam(){
        if(btnParStrDosingMode_pH != null)
            DosingMode_pH_disp();
        if(btnParStrDosingMode_Cl != null)
            DosingMode_Cl_disp();
        if(btnParStrDosingMode_Rx != null)
            DosingMode_Rx_disp();
        if(btnParStrModeAdapt != null)
            ModeAdapt_disp();
    }

    /**
     * Handles a read or write reply. A reply is dropped unless its CRC matches and its byte length
     * equals len_wait; values are read only from a full LEN_WAIT_READ reply.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        byte [] rx_mess;
        int mess_len, crc;
        // Messages shorter than eight characters are dropped before any conversion.
        if(mess.length() < 8)
            return;
        //...перевести принятые данные из ascii в byte
        rx_mess = MyConvert.AsciiToByte(mess);
        mess_len = rx_mess.length;
        //...проверить crc принятых данных
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if((byte) ((crc >> 8) & 0xff) == rx_mess[mess_len - 1]) {
            if((byte) (crc & 0xff) == rx_mess[mess_len - 2]) {
                // The expected length comes from the request: LEN_WAIT_READ for a full read and 8
                // for a write acknowledgement.
                if(len_wait == rx_mess.length)//контр длины пришедшего
                {
                    if(mTCPClientService != null)
                        mTCPClientService.SetClientIsConnectedToStation();

                    if(LEN_WAIT_READ == rx_mess.length) {
                        byte data10 = rx_mess[10], data11 = rx_mess[11], data12 = rx_mess[12], data13 = rx_mess[13],
                                data14 = rx_mess[14], data15 = rx_mess[15];
                        TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
                        // The clock is shown from bytes 5, 4 and 3, in that order, joined with
                        // colons.
                        TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5]) + ":"
                                + MyConvert.ConvByteToStr(rx_mess[4]) + ":"
                                + MyConvert.ConvByteToStr(rx_mess[3]));

                        // Reply bytes 17 to 20 hold the values of slots 72, 73, 74 and 158 in that
                        // order.
                        GlobalParam.param[72].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                        GlobalParam.param[73].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
                        GlobalParam.param[74].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
                        GlobalParam.param[158].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));
                    }
                    mTCPClientService.setConfirm();
                    // After a save, SendReqSaveParam sets the delay flag. The first valid reply
                    // then only clears the flag, so the spinners stay until the following reply
                    // marks all states YES and triggers a redraw.
                    if(!mTCPClientService.isFlDelayRefreshStatus()) {
                        GlobalParam.SetParamStateAllYes();
                        RefreshStateParam();
                    }
                    else
                        mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }

    private void SendReqAllParam() {
        // Requests block 7 from the current device, and only while the service reports that it is
        // connected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 7);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Queues a write of one value to a device address; the acknowledgement is expected to be 8
     * bytes long.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            //задержка в обновлении статуса
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes the service's resending and puts every parameter into RCV, so each row shows a
     * spinner until fresh data arrives.
     */
    public void	m_onResume(){
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    public void	m_onPause(){
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }
    public void m_onStop(){
        btnFinish();
    }
    /**
     * Removing pending messages stops any already queued TimerTick from touching the views after
     * the timer is cancelled.
     */
    public void	m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Only posts an empty message; all view work happens in TimerTick on the handler's thread.
     */
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * When no service is set, the list keeps whatever visibility it already has.
     */
    private void TimerTick(){
        if(mTCPClientService != null){
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(View.VISIBLE);
            else
                LL_Win_List.setVisibility(View.GONE);
        }
    }
    /**
     * Takes effect on the next timer tick, within about 100 ms.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    /**
     * Until this is called, no requests are sent and TimerTick leaves the list's visibility
     * unchanged.
     */
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }
    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }
}
