/*
 * Shows three on/off rows whose values live in GlobalParam.param[194], [195] and [196], each drawn
 * from its parameter state: value text for STATE_YES, an endless wait animation for STATE_RCV, and
 * "---" otherwise. Toggling a row queues a write to address 3800, 3801 or 3802, marks the
 * parameter STATE_RCV and redraws it. Replies arrive through m_SendToParse, and a valid 26-byte
 * frame updates the clock and the three values from bytes 21-23. Promotion to STATE_YES waits for
 * a reply that does not follow a recent write. A 100 ms Timer and Handler switch the list's
 * visibility with the station link and flIsEnabled.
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

public class WinSPBLESCAttract extends RelativeLayout{

    public final String TAG = "WinSPBLESCAttract";

    private static final int OFFSET_M = -8;
    private static final int OFFSET_K = -5;
    /**
     * Length of a full status reply here. Only a 26-byte frame updates the time and values; valid
     * frames of other lengths only affect the link flag, the confirmation and the states.
     */
    private static final int LEN_WAIT_READ = 26;

    private Context mContext;
    private LinearLayout LL_Win_List;
    private Timer                           timer;
    private Handler                         handler_tim;
    private BtnParamString  btnParStrESCAttract1On;
    private BtnParamString  btnParStrESCAttract2On;
    private BtnParamString  btnParStrESCAttract3On;
    private TCPClientService mTCPClientService;
    public boolean flIsEnabled;
    BtnParamStringCallback ParamStringCB = null;
    InterfaceWin callBackInterf;




    public WinSPBLESCAttract(Context context){

        super(context);

	    mContext = context;

        initComponent();
    }



    private void initComponent() {
        LayoutInflater mInflater;
        mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Ids 194-196 double as indexes into GlobalParam.param and as the ids callingBack switches
        // on. OnOffStr is passed to each row and is also indexed by the parameter value when
        // drawn.
        btnParStrESCAttract1On     = new BtnParamString(mContext, 194, "Аттракцион 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr );
        btnParStrESCAttract2On     = new BtnParamString(mContext, 195, "Аттракцион 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr );
        btnParStrESCAttract3On     = new BtnParamString(mContext, 196, "Аттракцион 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr );

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrESCAttract1On);
        LL_Win_List.addView(btnParStrESCAttract2On);
        LL_Win_List.addView(btnParStrESCAttract3On);


        // Hidden until a TimerTick with an attached service finds the link up and the window
        // enabled.
        LL_Win_List.setVisibility(View.GONE);

        // Handler() with no Looper binds to the constructing thread's Looper, so TimerTick changes
        // views there rather than on the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage (Message msg){
                TimerTick();
            }
        };
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // Created last, so ParamStringCB is non-null once the constructor returns and
        // setCB_from_Activity can register it.
        ParamStringCB = new BtnParamStringCallback();

    }


    /* Сделать последним методом!!! */
    public void setCB_from_Activity() {
        // Hands this window's callback to BtnParamString through its static registration method.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * Stops each row's own timer on m_onStop; the window timer runs on until m_onDestroy.
     */
    private void btnFinish(){
        btnParStrESCAttract1On           .TimerCancel();
        btnParStrESCAttract2On           .TimerCancel();
        btnParStrESCAttract3On           .TimerCancel();
    }


    /**
     * STATE_YES indexes OnOffStr by the value, so the value must lie within that array. STATE_RCV
     * sets infinite repeats, starts the row's animation and hides the text. Any other state prints
     * "---". Each branch sets the visibility of both views, so a change of state never leaves both
     * shown.
     */
    private void ESCAttract1On_disp(){
        if(GlobalParam.param[194].GetState() == CodeState.STATE_YES) {
            // показываем текст, прячем gif
            btnParStrESCAttract1On.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[194].GetVal()]);
            btnParStrESCAttract1On.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCAttract1On.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCAttract1On.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[194].GetState() == CodeState.STATE_RCV) {
            // прячем текст, покаываем gif
            btnParStrESCAttract1On.anim.setRepeatCount(Animation.INFINITE);
            btnParStrESCAttract1On.getIVParamVal_wait().startAnimation(btnParStrESCAttract1On.anim);
            btnParStrESCAttract1On.getTVParamVal().setVisibility(View.GONE);
            btnParStrESCAttract1On.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else {
            // состояние - нет связи.
            btnParStrESCAttract1On.getTVParamVal().setText("---");
            btnParStrESCAttract1On.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCAttract1On.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCAttract1On.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The same three-way display for param[195] and the second row.
     */
    private void ESCAttract2On_disp(){
        if(GlobalParam.param[195].GetState() == CodeState.STATE_YES) {
            // показываем текст, прячем gif
            btnParStrESCAttract2On.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[195].GetVal()]);
            btnParStrESCAttract2On.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCAttract2On.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCAttract2On.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[195].GetState() == CodeState.STATE_RCV) {
            // прячем текст, покаываем gif
            btnParStrESCAttract2On.anim.setRepeatCount(Animation.INFINITE);
            btnParStrESCAttract2On.getIVParamVal_wait().startAnimation(btnParStrESCAttract2On.anim);
            btnParStrESCAttract2On.getTVParamVal().setVisibility(View.GONE);
            btnParStrESCAttract2On.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else {
            // состояние - нет связи.
            btnParStrESCAttract2On.getTVParamVal().setText("---");
            btnParStrESCAttract2On.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCAttract2On.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCAttract2On.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The same three-way display for param[196] and the third row.
     */
    private void ESCAttract3On_disp(){
        if(GlobalParam.param[196].GetState() == CodeState.STATE_YES) {
            // показываем текст, прячем gif
            btnParStrESCAttract3On.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[196].GetVal()]);
            btnParStrESCAttract3On.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCAttract3On.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCAttract3On.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[196].GetState() == CodeState.STATE_RCV) {
            // прячем текст, покаываем gif
            btnParStrESCAttract3On.anim.setRepeatCount(Animation.INFINITE);
            btnParStrESCAttract3On.getIVParamVal_wait().startAnimation(btnParStrESCAttract3On.anim);
            btnParStrESCAttract3On.getTVParamVal().setVisibility(View.GONE);
            btnParStrESCAttract3On.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else {
            // состояние - нет связи.
            btnParStrESCAttract3On.getTVParamVal().setText("---");
            btnParStrESCAttract3On.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCAttract3On.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCAttract3On.getIVParamVal_wait().clearAnimation();
        }
    }





    /**
     * Null checks let this run before the rows exist. initComponent calls it only after creating
     * all three.
     */
    private void RefreshStateParam(){

        if(btnParStrESCAttract1On != null) ESCAttract1On_disp();
        if(btnParStrESCAttract2On != null) ESCAttract2On_disp();
        if(btnParStrESCAttract3On != null) ESCAttract3On_disp();
    }


    class UpdateTimeTask extends TimerTask{
        public void run(){
            handler_tim.sendEmptyMessage(0);
        }
    }


    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {
            // Each id maps to its own address: 194 to 3800, 195 to 3801, 196 to 3802. The state
            // goes to STATE_RCV before the redraw so the row shows the wait animation until
            // replies promote it.
            if(id == 194){
                SendReqSaveParam(3800, val);
                GlobalParam.param[194].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ESCAttract1On_disp();
            }else if(id == 195){
                SendReqSaveParam(3801, val);
                GlobalParam.param[195].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ESCAttract2On_disp();
            }else if(id == 196){
                SendReqSaveParam(3802, val);
                GlobalParam.param[196].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ESCAttract3On_disp();
            }
        }

        @Override
        public void callingBackGoto(int id) {
            // Forwards the row id as the target window index; SetInterfaceCB must have been called
            // first.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        @Override
        public void callingBackString(int id, String str) {

        }

    }









    private void ParsingAnswerServer(String mess, int len_wait){

        // Input shorter than 8 characters is dropped before conversion.
        if(mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte( mess );
        int mess_len = rx_mess.length;

        // CRC16 covers all but the last two bytes. In a 26-byte frame bytes 0-23 are checked, byte
        // 24 must equal crc & 0xFF and byte 25 must equal crc >> 8, and the length must equal
        // len_wait.
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if  ( ((byte)(0xFF&(crc>>8)) == rx_mess[mess_len-1] ) && ((byte)(crc&0xFF) == rx_mess[mess_len-2] )
                && (len_wait == rx_mess.length) ) {

            // Any frame that passes the check marks the station link up, which lets TimerTick show
            // the rows.
            if ( (mTCPClientService != null)) mTCPClientService.SetClientIsConnectedToStation();

            if(LEN_WAIT_READ == rx_mess.length ) {
                byte field1=rx_mess[10],field2=rx_mess[11],field3=rx_mess[12],field4=rx_mess[13],field5=rx_mess[14],field6=rx_mess[15],field7=rx_mess[16],field8=rx_mess[17],field9=rx_mess[18],field10=rx_mess[19];

                // Shows bytes 5, 4 and 3 in that order, joined by colons.
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                TV_Time.setText(
                        MyConvert.ConvByteToStr(rx_mess[5])+":"+
                                MyConvert.ConvByteToStr(rx_mess[4])+":"+
                                MyConvert.ConvByteToStr(rx_mess[3])
                );

                // Each value is built by ConvByteToInt from (byte) 0 and the received byte. Only
                // the value is stored; the state is left to the delay-flag step below, so a row in
                // STATE_RCV keeps animating after this.
                GlobalParam.param[194].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
                GlobalParam.param[195].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));
                GlobalParam.param[196].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));
            }

            // Lets the service send its next queued request.
            mTCPClientService.setConfirm();

            // Example: toggling row 1 to 1 queues a write of 1 to 3800 and sets the flag. The next
            // valid reply clears the flag and stores byte 21 but keeps STATE_RCV. The reply after
            // that sets STATE_YES, and the row then shows OnOffStr at the stored value.
            if(!mTCPClientService.isFlDelayRefreshStatus() ) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }




    private void SendReqAllParam() {
        String mess;
        // Builds the read request with argument 45 and queues it, with LEN_WAIT_READ as the last
        // argument, only while the service is connected.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 45);
        if(mTCPClientService != null && mTCPClientService.isConnected())
        mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }
    private void SendReqSaveParam(int addr_elem, int data){
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null ) {
			// The delay flag is set whenever a service exists, even when nothing was queued, so
			// one later reply skips the state update.
			if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
    }




    public void m_onResume(){
        // Marks every parameter STATE_RCV, so all three rows show the wait animation until a reply
        // promotes them.
        if (mTCPClientService != null)  mTCPClientService.ResendResume();

        // пройти по всем параметрам и сделать их принятыми.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

    }

    public void m_onPause(){
        if (mTCPClientService != null) mTCPClientService.ResendPause();

    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy(){
        // Cancelling the timer stops further ticks, and removing handler messages drops ticks
        // already posted.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }




    private void TimerTick()
    {
        // With no service attached the list keeps its current visibility; otherwise it is visible
        // only while the link flag and flIsEnabled both hold.
        if (mTCPClientService != null) {
            if ((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled)) {
                LL_Win_List.setVisibility(View.VISIBLE);

            } else {
                LL_Win_List.setVisibility(View.GONE);

            }
        }
    }


    //-----        new functions                 --------------
    public void m_SendToParse(String data, int len_wait){ParsingAnswerServer(data, len_wait);}
    public void m_Finish(){
        // Marks every shared parameter STATE_NO, so the next redraw prints "---" on each row.
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn() { }
    public void m_SendMainFrame() {
        SendReqAllParam();
    }



    //---------- set methods
    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }
    public void setTCPClientService(TCPClientService tTCPClientService) {
        this.mTCPClientService = tTCPClientService;
    }
    public void SetInterfaceCB(InterfaceWin iCB) { this.callBackInterf = iCB;}




    public interface InterfaceWin {
        public void cb_SetWin(int idx);
    }
}
