/*
 * A window view that shows and edits three dosing settings, parameters 64, 70 and 71, stored in
 * the shared GlobalParam table and read from a station through a TCP client service. The host
 * calls m_SendMainFrame to queue a read request and passes each reply string to m_SendToParse. A
 * reply whose CRC checks and whose length matches updates the clock text and each parameter's
 * value, minimum and maximum, then redraws the three buttons. An edit on a button queues a write
 * to a device address chosen by parameter id and shows a waiting animation until a later reply is
 * accepted. A 100 ms timer shows the list only while the station is connected and the view is
 * enabled.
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

public class WinSP5VolumeDosing extends RelativeLayout
{

    public final String TAG = "WinSP5VolumeDosing";

    /**
     * Expected byte length of the read reply: nine two-byte fields in bytes 17 to 34 and a
     * two-byte CRC in bytes 35 and 36.
     */
    private final static int LEN_WAIT_READ=37;
    private static final int NEG_FIVE=-5;
    private static final int NEG_EIGHT=-8;

    private LinearLayout LL_Win_List;

    private Handler handler_tim;
    private Timer timer;

    private Context mContext;

    private BtnParamString btnParStrVolumeDosing_pH;
    private BtnParamString btnParStrVolumeDosing_Cu;
    private BtnParamString btnParStrVolumeDosing_Ag;

    private TCPClientService mTCPClientService;

    /**
     * Set through setEnable; TimerTick shows the list only while this is true and the service
     * reports a station connection.
     */
    public boolean flIsEnabled;



    /**
     * Set through SetInterfaceCB; callingBackGoto calls it directly, so it must be set before a
     * button can ask for another window.
     */
    InterfaceWin callBackInterf;
    public interface InterfaceWin {
        void cb_SetWin(int val_id);
    }

    public WinSP5VolumeDosing(Context context)
    {
        super(context);
        mContext=context;
        initComponent();
    }
    
    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled=false;

        // Each id given to a button is the GlobalParam index shown by that button and the case
        // label that callingBack switches on.
        btnParStrVolumeDosing_pH =new BtnParamString(mContext, 64,"pH, л/10м3/сут:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cu =new BtnParamString(mContext, 70,"Cu, гр/10м3/сут:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Ag =new BtnParamString(mContext, 71,"Ag, гр/10м3/сут:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);



        LL_Win_List=(LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrVolumeDosing_pH);
        LL_Win_List.addView(btnParStrVolumeDosing_Cu);
        LL_Win_List.addView(btnParStrVolumeDosing_Ag);


        // The list stays hidden until TimerTick sees both a connected station and the enable flag.
        LL_Win_List.setVisibility(GONE);

        // Timer runs UpdateTimeTask on its own thread, so each tick is posted here and TimerTick
        // runs on the thread that built the view, where views may be changed.
        handler_tim = new Handler()
        {
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };

        // The timer starts at once and is cancelled in m_onDestroy.
        timer = new Timer();
        // пускаем каждые 100 миллисекунд
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the three buttons from whatever state GlobalParam holds now. ParamStringCB is
        // assigned only after this call.
        RefreshStateParam();

        ParamStringCB=new  BtnParamStringCallback();

    }

    /**
     * Passes this window's callback to BtnParamString's static init method, so edits on the
     * buttons reach callingBack below.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            // посылаем сообщение хендлеру
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Cancels each button's own timer; m_onStop calls this.
     */
    private void btnFinish(){
        btnParStrVolumeDosing_pH.TimerCancel();
        btnParStrVolumeDosing_Cu.TimerCancel();
        btnParStrVolumeDosing_Ag.TimerCancel();
    }

    // state 2: value received, state 1: waiting for the answer
    private void VolumeDosing_pH_disp(){

        if (GlobalParam.param[64].GetState()==CodeState.STATE_YES){
            btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[64].GetState()==CodeState.STATE_RCV) {

            btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            // Any state other than YES and RCV, such as after m_Finish, shows "-.-" instead of a
            // value. The Cu and Ag methods below follow the same three cases for parameters 70 and
            // 71.
            btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_Cu_disp(){

        if (GlobalParam.param[70].GetState()==CodeState.STATE_YES){
            btnParStrVolumeDosing_Cu.getTVParamVal().setText(GlobalParam.param[70].GetValStr());
            btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[70].GetState()==CodeState.STATE_RCV) {

            btnParStrVolumeDosing_Cu.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cu.anim);
            btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrVolumeDosing_Cu.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cu.getIVParamVal_wait().clearAnimation();
        }
    }

    private void VolumeDosing_Ag_disp(){

        if (GlobalParam.param[71].GetState()==CodeState.STATE_YES){
            btnParStrVolumeDosing_Ag.getTVParamVal().setText(GlobalParam.param[71].GetValStr());
            btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[71].GetState()==CodeState.STATE_RCV) {

            btnParStrVolumeDosing_Ag.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Ag.anim);
            btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrVolumeDosing_Ag.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Ag.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Ag.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws all three buttons, each from the state of its own parameter.
     */
    private void RefreshStateParam(){

        if (btnParStrVolumeDosing_pH!=null){
            VolumeDosing_pH_disp();
        }
        if (btnParStrVolumeDosing_Cu!=null){
            VolumeDosing_Cu_disp();
        }
        if (btnParStrVolumeDosing_Ag!=null){
            VolumeDosing_Ag_disp();
        }


    }

    /**
     * Replies shorter than 8 characters are dropped. The last two bytes must equal the CRC16 of
     * all earlier bytes, low byte first: a CRC of 0x1234 needs 0x34 then 0x12. After that, the
     * reply is used only when its byte length equals len_wait.
     */
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        if(mess.length()<8)
            return;
        byte[] rx_mess;
        rx_mess=MyConvert.AsciiToByte(mess);
        int mess_len=rx_mess.length;

        int crc = MyCRC.Crc16(rx_mess, (mess_len - 2));

        if (( (byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len - 1])||( (byte) ( crc & 0xFF) != rx_mess[mess_len - 2]) )
            return;

        if (len_wait==rx_mess.length) {

            if (mTCPClientService != null) {
                mTCPClientService.SetClientIsConnectedToStation();
            }

            // Only the 37-byte read reply carries data. Bytes 5, 4 and 3 are joined by colons into
            // TV_Time.
            if (LEN_WAIT_READ == rx_mess.length){
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];

                TextView TV_Time=(TextView)findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

                // val, min, max for each parameter
                GlobalParam.param[64].SetVal(MyConvert.ConvByteToInt(rx_mess[17],rx_mess[18]));
                // Each field is a byte pair given to ConvByteToInt in reply order. Parameter 64
                // uses bytes 17 to 22, parameter 70 uses bytes 23 to 28, and parameter 71 uses
                // bytes 29 to 34.
                GlobalParam.param[64].SetValMin(MyConvert.ConvByteToInt(rx_mess[19],rx_mess[20]));
                GlobalParam.param[64].SetValMax(MyConvert.ConvByteToInt(rx_mess[21],rx_mess[22]));
                GlobalParam.param[70].SetVal(MyConvert.ConvByteToInt(rx_mess[23],rx_mess[24]));
                GlobalParam.param[70].SetValMin(MyConvert.ConvByteToInt(rx_mess[25],rx_mess[26]));
                GlobalParam.param[70].SetValMax(MyConvert.ConvByteToInt(rx_mess[27],rx_mess[28]));
                GlobalParam.param[71].SetVal(MyConvert.ConvByteToInt(rx_mess[29],rx_mess[30]));
                GlobalParam.param[71].SetValMin(MyConvert.ConvByteToInt(rx_mess[31],rx_mess[32]));
                GlobalParam.param[71].SetValMax(MyConvert.ConvByteToInt(rx_mess[33],rx_mess[34]));
            }


            mTCPClientService.setConfirm();

            // When a write was sent since the last reply, this reply only clears the flag. States
            // stay RCV until the next accepted reply marks all parameters YES and redraws.
            if (!mTCPClientService.isFlDelayRefreshStatus())
            {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }
//------------------------------------------------------------------------------------------------------------------
    private void SendReqAllParam()
    {
        // Queued only while the service is connected; the reply is expected to be LEN_WAIT_READ
        // bytes long.
        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT,6);
        if(mTCPClientService!=null){
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ );
        }
    }
    /**
     * Queues a write of data to device address addr_elem, expecting an 8-byte reply. It sets the
     * delay flag so the next accepted reply does not mark states YES early.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);


            // Set whenever a service exists, even if the write was not queued because the service
            // was disconnected.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume()
    {

       if(mTCPClientService!=null)mTCPClientService.ResendResume();

       // Every parameter goes to the waiting state, so all three buttons animate until a reply is
       // accepted.
       GlobalParam.SetParamStateAllRCV();
       RefreshStateParam();

    }
    public void m_onPause()
    {
       if(mTCPClientService!=null)mTCPClientService.ResendPause();
    }
    public void m_onStop()
    {
       btnFinish();
    }
    public void m_onDestroy()
    {
       // Stopping the timer and dropping queued messages keeps TimerTick from running after
       // destruction.
       timer.cancel();
       handler_tim.removeCallbacksAndMessages(null);
    }


    /**
     * Runs every 100 ms on the handler's thread. With no service set, the list keeps whatever
     * visibility it had.
     */
    private void TimerTick()
    {

        if(mTCPClientService!=null)
        {
            if((mTCPClientService.GetClientIsConnectedToStation()==true) && (flIsEnabled==true))
            {
                LL_Win_List.setVisibility(VISIBLE);
            }else
                LL_Win_List.setVisibility(GONE);
        }


    }

    public void m_SendToParse(String data, int len_wait ){
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish(){
        // Marks every parameter NO, so any later redraw shows "-.-".
        GlobalParam.SetParamStateAllNo();

    }

    public void m_IsConn(){

    }

    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    public void setEnable(boolean fl){
        flIsEnabled=fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService=tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB)
    {
        callBackInterf=iCB;
    }

    /**
     * Created at the end of initComponent and handed to BtnParamString by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {

        /**
         * Maps each parameter to its device address: 64 to 3430, 70 to 3481, 71 to 3482. It sends
         * the write and puts only that parameter into RCV so its button animates. Any other id is
         * ignored.
         */
        public void callingBack(int val_id, int new_val) {
            switch (val_id)
            {
                case 64:
                    SendReqSaveParam(3430,new_val);
                    GlobalParam.param[64].SetState(CodeState.STATE_RCV);
                    RefreshStateParam();
                    VolumeDosing_pH_disp();
                    break;
                case 70:
                    SendReqSaveParam(3481,new_val);
                    GlobalParam.param[70].SetState(CodeState.STATE_RCV);
                    RefreshStateParam();
                    VolumeDosing_Cu_disp();
                    break;
                case 71:
                    SendReqSaveParam(3482,new_val);
                    GlobalParam.param[71].SetState(CodeState.STATE_RCV);
                    RefreshStateParam();
                    VolumeDosing_Ag_disp();
                    break;
                default:
                    break;
            }
        }
        public void callingBackString(int val_id, String new_val)
        {

        }

        public void callingBackGoto(int val_id) {
            // Forwards a button's request for another window to the host through callBackInterf.
            callBackInterf.cb_SetWin(val_id);
        }

        public void callingBackCommand(int val_id, int val) {


        }

    }




}
