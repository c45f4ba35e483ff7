/*
 * A window view that shows and edits one on/off setting, parameter 157, held in the shared
 * GlobalParam table and read from a station through a TCP client service. The host calls
 * m_SendMainFrame to queue a read request and passes each reply string to m_SendToParse. A reply
 * whose CRC checks and whose length matches updates the clock text and the parameter, then redraws
 * it. Editing through the BtnParamString callback queues a write and shows a waiting animation
 * until a later reply is accepted. A 100 ms timer shows the list only while the station is
 * connected and the view is enabled.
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

public class WinSP5ViewParam extends RelativeLayout
{

    public final String TAG = "WinSP5ViewParam";

    /**
     * Expected byte length of the read reply: SendReqAllParam passes it as the wait length, and
     * ParsingAnswerServer decodes fields only from a reply of exactly this length.
     */
    private final static int LEN_WAIT_READ=20;
    private static final int NEG_FIVE=-5;
    private static final int NEG_EIGHT=-8;

    private LinearLayout LL_Win_List;

    private Handler handler_tim;
    private Timer timer;

    private Context mContext;

    private BtnParamString btnParStrViev_pH_En;

    private TCPClientService mTCPClientService;

    /**
     * Set through setEnable; TimerTick shows the list only while this is true and the service
     * reports a station connection.
     */
    public boolean flIsEnabled;

    /**
     * Assigned at the end of initComponent, so setCB_from_Activity has something to register only
     * after construction.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Set through SetInterfaceCB; callingBackGoto calls it directly, so it must be set before a
     * button can ask for another window.
     */
    InterfaceWin callBackInterf;
    public interface InterfaceWin {
        void cb_SetWin(int val_id);
    }


    public WinSP5ViewParam(Context context)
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

        // The id 157 is the GlobalParam index used everywhere below, and the on/off table given
        // here is the same one Viev_pH_En_disp indexes with the received value.
        btnParStrViev_pH_En =new BtnParamString(mContext, 157,"Отображ. pH:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        LL_Win_List=(LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrViev_pH_En);

        LL_Win_List.setVisibility(GONE);

        // Timer runs UpdateTimeTask on its own thread, so each tick is posted to this Handler and
        // TimerTick runs on the thread that built the view, where views may be changed.
        handler_tim = new Handler()
        {
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };

        timer = new Timer();
        // пускаем каждые 100 миллисекунд
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB=new  BtnParamStringCallback();

    }
    /**
     * Passes this window's callback to BtnParamString's static init method, so edits on the button
     * reach callingBack below.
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

    private void btnFinish(){
        btnParStrViev_pH_En.TimerCancel();
    }

    // state 2: value received, state 1: waiting for the answer
    private void Viev_pH_En_disp(){

        if (GlobalParam.param[157].GetState()==CodeState.STATE_YES){
            btnParStrViev_pH_En.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[157].GetVal()]);
            btnParStrViev_pH_En.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrViev_pH_En.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[157].GetState()==CodeState.STATE_RCV) {

            btnParStrViev_pH_En.anim.setRepeatCount(Animation.INFINITE);
            btnParStrViev_pH_En.getIVParamVal_wait().startAnimation(btnParStrViev_pH_En.anim);
            btnParStrViev_pH_En.getTVParamVal().setVisibility(View.GONE);
            btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            // Any state other than YES and RCV, such as after m_Finish, shows dashes instead of a
            // value.
            btnParStrViev_pH_En.getTVParamVal().setText("---");
            btnParStrViev_pH_En.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrViev_pH_En.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrViev_pH_En.getIVParamVal_wait().clearAnimation();
        }

    }


    private void RefreshStateParam(){

        if (btnParStrViev_pH_En!=null){
            Viev_pH_En_disp();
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

            // Only the 20-byte read reply carries data. Bytes 5, 4 and 3 are joined by colons into
            // TV_Time, and byte 17 becomes the value of parameter 157 with a zero high byte.
            if (LEN_WAIT_READ == rx_mess.length){
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];

                TextView TV_Time=(TextView)findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

                GlobalParam.param[157].SetVal(MyConvert.ConvByteToInt((byte) 0x00,rx_mess[17]));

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
        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT,24);
        if(mTCPClientService!=null){
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ );
        }
    }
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

       // Every parameter goes to the waiting state, so the button animates until a reply is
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
        // Marks every parameter NO, so any later redraw shows dashes.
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


    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {

        public void callingBack(int val_id, int new_val) {
            switch (val_id)
            {
                case 157:
                    // The new value is written to device address 3340 and the parameter goes to
                    // RCV, so the button animates until a reply is accepted.
                    SendReqSaveParam(3340,new_val);
                    GlobalParam.param[157].SetState(CodeState.STATE_RCV);
                    RefreshStateParam();
                    Viev_pH_En_disp();
                    break;
                default:
                    break;
            }
        }
        public void callingBackString(int val_id, String new_val)
        {

        }

        public void callingBackGoto(int val_id) {
            callBackInterf.cb_SetWin(val_id);
        }

        public void callingBackCommand(int val_id, int val) {


        }

    }




}
