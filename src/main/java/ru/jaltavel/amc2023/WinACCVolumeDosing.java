/*
 * A panel that shows and edits six dosing parameters, stored in the shared GlobalParam.param
 * entries 64 to 69, as BtnParamString rows inside LL_Win_List. A Timer fires every 100 ms and
 * posts to handler_tim, so TimerTick shows the list only while the TCP service reports a station
 * connection and flIsEnabled is true. m_SendMainFrame queues a read request. Replies come back
 * through m_SendToParse, where ParsingAnswerServer checks CRC and length, decodes the values into
 * GlobalParam and redraws the rows. Edits made in a row reach BtnParamStringCallback, which queues
 * a write and puts that parameter into the waiting state. setTCPClientService must be called
 * before any valid reply is parsed, because the reply path calls setConfirm on the service without
 * a null check.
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
 * The host drives this view through the m_ methods: resume, pause, stop and destroy for the
 * lifecycle, m_SendMainFrame to poll, and m_SendToParse to deliver replies.
 */
public class WinACCVolumeDosing extends RelativeLayout {
    public final String TAG = "WinACCVolumeDosing";

    private Context mContext;

    private static final int OFFSET_1 = -5;

    /**
     * Byte length of a complete read reply. The parameters fill bytes 17 to 52, which is 6
     * parameters times 3 values times 2 bytes, 36 bytes in all. The CRC then sits in bytes 53 and
     * 54, which gives 55.
     */
    private static final int LEN_WAIT_READ = 55;
    private static final int OFFSET_2 = OFFSET_1 - 3;

    private BtnParamString btnParStrVolumeDosing_pH;
    private BtnParamString btnParStrVolumeDosing_Cl;
    private BtnParamString btnParStrVolumeDosing_o2;
    private BtnParamString btnParStrVolumeDosing_Floc;
    private BtnParamString btnParStrVolumeDosing_Alg;
    private BtnParamString btnParStrVolumeDosing_Cl_Shock;

    private LinearLayout LL_Win_List;
    private TCPClientService mTCPClientService;
    private Timer timer;
    private Handler handler_tim;

    /**
     * TimerTick reads this on every tick, so a change made by setEnable or a direct write shows or
     * hides the list within about 100 ms.
     */
    public boolean flIsEnabled;

    InterfaceWin callBackInterf;
    BtnParamStringCallback ParamStringCB;

    public WinACCVolumeDosing(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent(){
        LayoutInflater inflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

             /*
              * Инфлейт разметки нашего кастомного компонента
              */
        inflater.inflate(R.layout.win_list, this);

        // Starts false, so the list stays hidden until the host calls setEnable(true).
        flIsEnabled = false;

        // The integer passed to each row is the GlobalParam index that its disp method reads and
        // the id that callingBack receives, so the six values 64 to 69 must stay in step across
        // all three places.
        btnParStrVolumeDosing_pH = new BtnParamString(mContext, 64,"pH, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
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

        // Hidden at start; only TimerTick makes it visible, once a connection and the enable flag
        // are both present.
        LL_Win_List.setVisibility(GONE);

        // A Handler built with no Looper argument binds to the constructing thread's looper.
        // TimerTick, which changes view visibility, therefore runs on that thread and not on the
        // Timer's background thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        // The Timer thread only posts an empty message through UpdateTimeTask, and all view work
        // happens in the handler.
        timer = new Timer();
        //интервал обращения 0.1 секунды
        timer.schedule( new UpdateTimeTask(), 0, 100);
        // Draws the rows from whatever states GlobalParam already holds, so a newly built panel
        // does not show blank values.
        RefreshStateParam();

        // The callback is created here but only takes effect after setCB_from_Activity registers
        // it.
        ParamStringCB = new BtnParamStringCallback();

    }

    public void setCB_from_Activity(){
        // Uses a static method on BtnParamString, not one on each row; edits only reach
        // callingBack after this call.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish(){
        // Stops each row's own timer; m_onStop calls this.
        btnParStrVolumeDosing_pH.TimerCancel();
        btnParStrVolumeDosing_Cl.TimerCancel();
        btnParStrVolumeDosing_o2.TimerCancel();
        btnParStrVolumeDosing_Floc.TimerCancel();
        btnParStrVolumeDosing_Alg.TimerCancel();
        btnParStrVolumeDosing_Cl_Shock.TimerCancel();
    }

    /**
     * Picks one of three displays from the parameter's state. STATE_YES shows the value text,
     * STATE_RCV hides the text and spins the wait icon, and any other state shows "-.-". The five
     * methods below do the same for indices 65 to 69.
     */
    private void VolumeDosing_pH_disp(){
        if(GlobalParam.param[64].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            // Clears the spinner started in the STATE_RCV branch; hiding the icon alone would
            // leave the animation attached.
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[64].GetState() == CodeState.STATE_RCV){
            // The repeat count is infinite, so the icon keeps spinning until a later call through
            // the YES or other branch clears the animation.
            btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            // Placeholder text for a value that has not arrived or was dropped, for example after
            // m_Finish sets every state to NO.
            btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_Cl_disp(){
        if(GlobalParam.param[65].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Cl.getTVParamVal().setText(GlobalParam.param[65].GetValStr());
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[65].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl.anim);
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrVolumeDosing_Cl.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_o2_disp(){
        if(GlobalParam.param[66].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_o2.getTVParamVal().setText(GlobalParam.param[66].GetValStr());
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[66].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_o2.anim);
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrVolumeDosing_o2.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_Floc_disp(){
        if(GlobalParam.param[67].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Floc.getTVParamVal().setText(GlobalParam.param[67].GetValStr());
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[67].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Floc.anim);
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrVolumeDosing_Floc.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_Alg_disp(){
        if(GlobalParam.param[68].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Alg.getTVParamVal().setText(GlobalParam.param[68].GetValStr());
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[68].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Alg.anim);
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrVolumeDosing_Alg.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_Cl_Shock_disp(){
        if(GlobalParam.param[69].GetState() == CodeState.STATE_YES) {
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText(GlobalParam.param[69].GetValStr());
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[69].GetState() == CodeState.STATE_RCV){
            btnParStrVolumeDosing_Cl_Shock.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl_Shock.anim);
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        }
    }

    private void RefreshStateParam(){

            // Each row is null-checked before its disp method runs, since that method dereferences
            // the row's views directly.
            if(btnParStrVolumeDosing_pH != null) VolumeDosing_pH_disp();

            if(btnParStrVolumeDosing_Cl != null) VolumeDosing_Cl_disp();

            if(btnParStrVolumeDosing_o2 != null) VolumeDosing_o2_disp();

            if(btnParStrVolumeDosing_Floc != null) VolumeDosing_Floc_disp();

            if(btnParStrVolumeDosing_Alg != null) VolumeDosing_Alg_disp();
            if(btnParStrVolumeDosing_Cl_Shock != null) VolumeDosing_Cl_Shock_disp();

    }

    /**
     * Checks a reply and applies it. It rejects strings shorter than 8 characters, a CRC mismatch,
     * and a length other than len_wait. Any reply that passes marks the station as connected and
     * confirms it to the service. Only a 55-byte reply is decoded into parameters.
     */
    private void ParsingAnswerServer( String mess, int len_wait){
        //1. разбираем
        if(mess.length() < 8)return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two, which carry the CRC itself. For a 55-byte
        // reply that means bytes 0 to 52.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        //проверка crc (младший и старший байт)
        if ((byte) ((crc >> 8) & 0xff) != rx_mess[mess_len - 1]) {
            return;
        }

        if ((byte) (crc & 0xff) != rx_mess[mess_len - 2]) {
            return;
        }

        // A write acknowledgement is expected at 8 bytes and a read reply at 55. A reply of the
        // wrong size for the pending request is therefore dropped even when its CRC is valid.
        if(len_wait != rx_mess.length){
            return;
        }

        if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();

        // Shorter replies that pass the checks, such as the 8-byte write acknowledgement, skip
        // decoding but still go on to confirmation and the refresh logic below.
        if(LEN_WAIT_READ == rx_mess.length){
            byte byte10 = rx_mess[10]; byte byte11 = rx_mess[11]; byte byte12 = rx_mess[12]; byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14]; byte byte15 = rx_mess[15];
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
            // Builds the clock text from bytes 5, 4 and 3, in that reverse order, joined with
            // colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]) );

            //для каждого параметра: значение, минимум, максимум (по 2 байта)
            GlobalParam.param[64].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
            // Each parameter takes six bytes as three big pairs. For param 64, bytes 17-18 give
            // the value, 19-20 the minimum and 21-22 the maximum; each later index starts 6 bytes
            // further on.
            GlobalParam.param[64].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[64].SetValMax( MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
            GlobalParam.param[65].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
            GlobalParam.param[65].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[65].SetValMax( MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
            GlobalParam.param[66].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
            GlobalParam.param[66].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
            GlobalParam.param[66].SetValMax( MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
            GlobalParam.param[67].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
            GlobalParam.param[67].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
            GlobalParam.param[67].SetValMax( MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));
            GlobalParam.param[68].SetVal(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));
            GlobalParam.param[68].SetValMin(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
            GlobalParam.param[68].SetValMax( MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));
            GlobalParam.param[69].SetVal(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
            GlobalParam.param[69].SetValMin(MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50]));
            GlobalParam.param[69].SetValMax( MyConvert.ConvByteToInt(rx_mess[51], rx_mess[52]));
        }

            // This dereferences the service with no null check, unlike the calls above.
            mTCPClientService.setConfirm();

            // After a save, the first accepted reply only clears the delay flag. Rows stay in
            // STATE_RCV with spinners until a later reply marks every parameter YES and redraws
            // them.
            if(!mTCPClientService.isFlDelayRefreshStatus()) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }else{
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
    }

    private void SendReqAllParam(){
        // Builds a read request for window code 0x06; the expected answer length, LEN_WAIT_READ, is
        // what ParsingAnswerServer later uses to accept the reply and decode its fields.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x06);

        // Nothing is queued when the service is missing or disconnected. The next m_SendMainFrame
        // simply tries again.
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()){
                // The last argument is the reply length that ParsingAnswerServer receives later as
                // len_wait; the other three are passed as they stand.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }

    }

    /**
     * Queues a write of one value to element address addr_elem. The reply it waits for is 8 bytes
     * long.
     */
    private void SendReqSaveParam(int addr_elem, int data){
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0x00, addr_elem, data);

        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
                // The delay flag is set even when the service is not connected, as long as the
                // service exists. The next accepted reply then skips the global refresh.
                mTCPClientService.setFlDelayRefreshStatus(true);

        }
    }

/////////////////////Жизненный цикл окна /////////////////////////////////////
    public void m_onResume(){

        if(mTCPClientService != null) {
                // Restarts the service's resend handling before the rows are reset.
                mTCPClientService.ResendResume();
        }
        // Every parameter becomes STATE_RCV, so all rows show spinners until the first accepted
        // read reply marks them YES.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause(){
        if(mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop(){
        // Only the row timers stop here. The panel's own Timer keeps running until m_onDestroy.
        btnFinish();
    }

    public void m_onDestroy(){
        // Stops the 100 ms ticks. removeCallbacksAndMessages(null) then drops any message already
        // posted, so TimerTick cannot run after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }



    private void TimerTick(){

        // With no service set, the list keeps its current visibility; it is neither shown nor
        // hidden.
        if(mTCPClientService != null) {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
                LL_Win_List.setVisibility(View.VISIBLE);
            }else{
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the Timer's thread. It only posts message 0, because views must not be touched from
     * this thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);

        }
    }

    /**
     * The entry point for raw replies. len_wait should be the expected length that was queued with
     * the matching request: 55 for a read and 8 for a save.
     */
    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish(){
        // Setting every state to NO makes the next refresh show "-.-" in each row.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){

    }

    public void m_SendMainFrame(){
        // Polling happens only when the host calls this; the panel's timer does not send requests
        // on its own.
        SendReqAllParam();
    }

    public  void setEnable(boolean fl){
        flIsEnabled = fl;
    }

    /**
     * Must be set before any reply is parsed; TimerTick does nothing to visibility until it is
     * set.
     */
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }
////////////////////////////////////////////////////////////////
    public  class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        /**
         * Maps row id to element address in steps of 10, from 64 to 3430 up to 69 to 3480. For
         * example, id 66 with val 120 queues SendReqSaveParam(3450, 120) and puts param 66 into
         * STATE_RCV, so its row shows the spinner. Ids outside 64 to 69 are ignored.
         */
        @Override
        public void callingBack(int id, int val) {

            if(id == 64){
                 SendReqSaveParam(3430, val);
                 GlobalParam.param[64].SetState(CodeState.STATE_RCV);
                 RefreshStateParam();
                 VolumeDosing_pH_disp();
            }else if(id == 65){
                SendReqSaveParam(3440, val);
                GlobalParam.param[65].SetState(CodeState.STATE_RCV);
                 RefreshStateParam();
                VolumeDosing_Cl_disp();
            }else if(id == 66){
                SendReqSaveParam(3450, val);
                GlobalParam.param[66].SetState(CodeState.STATE_RCV);
                 RefreshStateParam();
                VolumeDosing_o2_disp();
            }else if(id == 67){
                SendReqSaveParam(3460, val);
                GlobalParam.param[67].SetState(CodeState.STATE_RCV);
                 RefreshStateParam();
                VolumeDosing_Floc_disp();
            }else if(id == 68){
                SendReqSaveParam(3470, val);
                GlobalParam.param[68].SetState(CodeState.STATE_RCV);
                 RefreshStateParam();
                VolumeDosing_Alg_disp();
            }else if(id == 69){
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
            // Forwards the row's id to the host; SetInterfaceCB must be called first, because
            // callBackInterf is used here without a null check.
            callBackInterf.cb_SetWin(id);
        }
    }

    /////////////////////////////Отправка сообщений на верхний уровень по текущему интерфейсу/////////////
    public  void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }

    /**
     * The host implements this to receive the id passed by a row's callingBackGoto.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

}
