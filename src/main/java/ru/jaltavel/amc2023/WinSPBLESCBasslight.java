/*
 * A panel view that shows and edits three shared device parameters, kept at indexes 189, 190 and
 * 191 of GlobalParam.param: an on/off state, a color index and a brightness. The host calls
 * m_SendMainFrame to queue a read request through TCPClientService. The reply comes back through
 * m_SendToParse, which checks its CRC and length, copies its bytes into the shared parameters and
 * redraws the rows. A user edit reaches BtnParamStringCallback, which queues a write and shows a
 * wait animation until fresh data arrives. A 100 ms timer shows the list only while the panel is
 * enabled and the station link is confirmed; m_onDestroy stops that timer.
 */
package ru.jaltavel.amc2023;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLESCBasslight extends RelativeLayout {

    public final String TAG = "WinSPBLESCBasslight";

    private Timer timer;
    private Handler handler_tim;

    private LinearLayout LL_Win_List;

    private static final int k=-5;
    private static final int m=-8;
    /**
     * Byte length of the full read reply. It is the expected length passed to the queue in
     * SendReqAllParam, and it is also how ParsingAnswerServer recognises that reply before reading
     * bytes 3..5 and 21..25.
     */
    private static final int LEN_WAIT_READ=28;

    /**
     * Created at the end of initComponent, but BtnParamString only uses it after
     * setCB_from_Activity registers it.
     */
    BtnParamStringCallback ParamStringCB;

    private BtnParamString btnParStrESCBasslightOn;
    private BtnParamString btnParStrESCBasslightColor;
    private BtnParamString btnParStrESCBasslightBright;

    /**
     * The array position is the color value stored in param 190. ESCBasslightColor_disp indexes
     * this array directly with that value, so it must fall within the ten entries (0..9).
     */
    public static final String[] ListBasslightColors={
            "БЕЛЫЙ",
            "ГОЛУБОЙ",
            "СИНИЙ",
            "ФИОЛЕТОВЫЙ",
            "РОЗОВЫЙ",
            "КРАСНЫЙ",
            "ОРАНЖЕВЫЙ",
            "ЖЕЛТЫЙ",
            "ЗЕЛЕНЫЙ",
            "ПЕРЕЛИВ"};

    /**
     * Set through setEnable; TimerTick shows the list only when this is true and the station link
     * is confirmed.
     */
    public boolean flIsEnabled;

    InterfaceWin callBackInterf;

    private Context mContext;
    /**
     * Null until setTCPClientService is called; most methods check for null before using it.
     */
    private TCPClientService mTCPClientService;

    public WinSPBLESCBasslight(Context context) {
        super(context);
        mContext=context;
        initComponent();
    }

//--------------------------------------------
    private void initComponent() {
        // Inflate XML layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so findViewById
        // finds LL_Win_List below and TV_Time during parsing.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled=false;

        // Each numeric id is also the GlobalParam.param index and the id that callingBack
        // receives, which ties a row to its parameter.
        btnParStrESCBasslightOn = new BtnParamString(mContext, 189, "Состояние:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrESCBasslightColor = new BtnParamString(mContext, 190, "Цвет:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListBasslightColors);
        btnParStrESCBasslightBright = new BtnParamString(mContext, 191, "Яркость:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List=(LinearLayout)findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrESCBasslightOn);
        LL_Win_List.addView(btnParStrESCBasslightColor);
        LL_Win_List.addView(btnParStrESCBasslightBright);

        // The list stays hidden until TimerTick sees both a confirmed connection and flIsEnabled.
        LL_Win_List.setVisibility(View.GONE);

        // Color bounds are set here because the read reply carries min and max bytes only for
        // brightness (param 191, bytes 24 and 25).
        GlobalParam.param[190].SetValMin(0);
        GlobalParam.param[190].SetValMax(ListBasslightColors.length);

        // This Handler binds to the looper of the thread that builds the view, so TimerTick's
        // visibility changes run there and not on the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        // The Timer runs UpdateTimeTask on its own background thread.
        timer = new Timer();
        // Starts at once and repeats every 100 ms until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // The first draw uses whatever state GlobalParam already holds; with an unknown state the
        // rows show dashes.
        RefreshStateParam();

        ParamStringCB=new BtnParamStringCallback();
    }

    /**
     * The host must call this to route BtnParamString events to this panel; registration goes
     * through a static method of BtnParamString.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Called from m_onStop to cancel the timer that each row owns.
     */
    private void btnFinish(){
        btnParStrESCBasslightOn.TimerCancel();
        btnParStrESCBasslightColor.TimerCancel();
        btnParStrESCBasslightBright.TimerCancel();
    }

    /**
     * There are three display cases. STATE_YES shows the value text, and the value indexes
     * OnOffStr directly. STATE_RCV hides the text and loops the wait animation. Any other state
     * shows dashes and stops the animation.
     */
    private void ESCBasslightOn_disp() {
        if (GlobalParam.param[189].GetState()==CodeState.STATE_YES)
        {
            btnParStrESCBasslightOn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[189].GetVal()]);
            btnParStrESCBasslightOn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCBasslightOn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCBasslightOn.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[189].GetState()==CodeState.STATE_RCV)
        {
            btnParStrESCBasslightOn.anim.setRepeatCount(ValueAnimator.INFINITE);
            btnParStrESCBasslightOn.getIVParamVal_wait().startAnimation(btnParStrESCBasslightOn.anim);
            btnParStrESCBasslightOn.getTVParamVal().setVisibility(View.GONE);
            btnParStrESCBasslightOn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrESCBasslightOn.getTVParamVal().setText("---");
            btnParStrESCBasslightOn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCBasslightOn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCBasslightOn.getIVParamVal_wait().clearAnimation();
        }

    }

    /**
     * Follows the same three cases, but the value indexes ListBasslightColors, so a value of 4
     * shows the fifth color name.
     */
    private void ESCBasslightColor_disp() {
        if (GlobalParam.param[190].GetState()==CodeState.STATE_YES)
        {
            btnParStrESCBasslightColor.getTVParamVal().setText(ListBasslightColors[GlobalParam.param[190].GetVal()]);
            btnParStrESCBasslightColor.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCBasslightColor.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCBasslightColor.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[190].GetState()==CodeState.STATE_RCV)
        {
            btnParStrESCBasslightColor.anim.setRepeatCount(ValueAnimator.INFINITE);
            btnParStrESCBasslightColor.getIVParamVal_wait().startAnimation(btnParStrESCBasslightColor.anim);
            btnParStrESCBasslightColor.getTVParamVal().setVisibility(View.GONE);
            btnParStrESCBasslightColor.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrESCBasslightColor.getTVParamVal().setText("---");
            btnParStrESCBasslightColor.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCBasslightColor.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCBasslightColor.getIVParamVal_wait().clearAnimation();
        }

    }

    /**
     * Brightness text comes from GetValStr instead of a lookup table, and the placeholder has two
     * dashes.
     */
    private void ESCBasslightBright_disp() {
        if (GlobalParam.param[191].GetState()==CodeState.STATE_YES)
        {
            btnParStrESCBasslightBright.getTVParamVal().setText(GlobalParam.param[191].GetValStr());
            btnParStrESCBasslightBright.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCBasslightBright.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCBasslightBright.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[191].GetState()==CodeState.STATE_RCV)
        {
            btnParStrESCBasslightBright.anim.setRepeatCount(ValueAnimator.INFINITE);
            btnParStrESCBasslightBright.getIVParamVal_wait().startAnimation(btnParStrESCBasslightBright.anim);
            btnParStrESCBasslightBright.getTVParamVal().setVisibility(View.GONE);
            btnParStrESCBasslightBright.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrESCBasslightBright.getTVParamVal().setText("--");
            btnParStrESCBasslightBright.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrESCBasslightBright.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrESCBasslightBright.getIVParamVal_wait().clearAnimation();
        }

    }


    /**
     * The null checks let this run safely even if it is called before the rows exist.
     */
    private void RefreshStateParam() {
        if(btnParStrESCBasslightOn!=null) ESCBasslightOn_disp();
        if(btnParStrESCBasslightColor!=null) ESCBasslightColor_disp();
        if(btnParStrESCBasslightBright!=null) ESCBasslightBright_disp();
    }

    /**
     * Checks run in this order: strings under 8 characters are ignored; the rest are decoded to
     * bytes; CRC16 is computed over all but the last two bytes and compared with them, low byte
     * first; then the length is compared with len_wait. Any failed check returns without touching
     * parameters or confirming. For a 28-byte reply, the CRC covers bytes 0..25, byte 26 must
     * equal the low half and byte 27 the high half.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        int crc;
        byte byte_crc_lo,byte_crc_hi;
        int mess_len;
        byte[] rx_mess;

        if (mess.length()<8) {
            return;
        }

        rx_mess=MyConvert.AsciiToByte(mess);
        mess_len=rx_mess.length;

        crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte_crc_hi = (byte) ((crc >> 8) & 0xff);
        byte_crc_lo = (byte) (crc & 0xff);

        if ((byte_crc_hi!=rx_mess[mess_len-1])||(byte_crc_lo!=rx_mess[mess_len-2])) {
            return;
        }
        if (len_wait!=rx_mess.length){
            return;
        }
        // Only a frame that passes validation marks the station as connected, which is the state
        // TimerTick uses to show the list.
        if(mTCPClientService!=null) {
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only the full read reply carries data; a shorter valid frame, such as the 8-byte write
        // reply, goes straight to confirmation.
        if (LEN_WAIT_READ==rx_mess.length){
            TextView TV_Time=(TextView)findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined with colons in that order.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

            int val;
            // Each value is read from one reply byte, with the high byte passed as zero.
            val=MyConvert.ConvByteToInt((byte)0x00,rx_mess[21]);
            GlobalParam.param[189].SetVal(val);
            val=MyConvert.ConvByteToInt((byte)0x00,rx_mess[22]);
            GlobalParam.param[190].SetVal(val);
            val=MyConvert.ConvByteToInt((byte)0x00,rx_mess[23]);
            GlobalParam.param[191].SetVal(val);
            val=MyConvert.ConvByteToInt((byte)0x00,rx_mess[24]);
            GlobalParam.param[191].SetValMin(val);
            val=MyConvert.ConvByteToInt((byte)0x00,rx_mess[25]);
            GlobalParam.param[191].SetValMax(val);

        }
        // Reached for both the read reply and the write reply.
        mTCPClientService.setConfirm();
        // если после записи тоже читаем, то данные обновляем
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else // иначе только флаг сбрасываем
        {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Uses read request 44 and registers LEN_WAIT_READ as the expected length. When the service is
     * missing or disconnected, nothing is queued.
     */
    private void SendReqAllParam(){

        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT,44);
        if ((mTCPClientService!=null)&&(mTCPClientService.isConnected())){
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * addr_elem is the device address of the edited value; the write reply is expected to be 8
     * bytes long.
     */
    private void SendReqSaveParam(int addr_elem, int data){
        String mess= GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);

        if (mTCPClientService!=null)
        {
            if (mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5,8);
            }
            // признак, что данные не обновляем пока
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //--------------------------------------------
    public void m_onResume(){
        // Every parameter goes to STATE_RCV, so each row shows the wait animation until a read
        // reply is parsed.
        if(mTCPClientService!=null) {
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    //--------------------------------------------
    public void m_onPause(){
        if(mTCPClientService!=null) {
            mTCPClientService.ResendPause();
        }
    }
    //--------------------------------------------
    public void m_onStop(){
        btnFinish();
    }
    //--------------------------------------------
    public void m_onDestroy(){
        // The timer is cancelled first, then messages it already posted are dropped, so TimerTick
        // cannot run after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

//================================
// таймер обновления видимости списка
    private void TimerTick() {
        // With no service attached, the list keeps its last visibility.
        if (mTCPClientService!=null) {

            if ((mTCPClientService.GetClientIsConnectedToStation())&&(flIsEnabled)) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    //--------------------------------------------
    public void m_SendToParse(String data, int len_wait){
        // len_wait is the expected length supplied by the caller and must match the length that
        // was queued with the request.
        ParsingAnswerServer(data, len_wait);
    }
    //--------------------------------------------
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    //--------------------------------------------
    public void m_IsConn(){
    }
    //--------------------------------------------
    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    //--------------------------------------------
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Only posts an empty message; all view work happens in TimerTick on the Handler's
            // thread.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //--------------------------------------------
    public void setEnable(boolean fl){
        flIsEnabled=fl;
    }
    //--------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService=tTCPClientService;
    }
    //--------------------------------------------
    public void SetInterfaceCB(InterfaceWin iCB){
        // callBackInterf is used by callingBackGoto, so it needs to be set before a row requests a
        // window change.
        callBackInterf=iCB;
    }
//==============================================================================
//======================= CALLBACK PART ========================================
//==============================================================================
    public interface InterfaceWin{
        public void cb_SetWin(int nWin);
    }

    /**
     * Maps each row id to a device address (189 to 3790, 190 to 3791, 191 to 3792), queues the
     * write, marks that parameter pending and redraws it.
     */
    public class BtnParamStringCallback implements  BtnParamString.InterfaceBtnParamString{

        /**
         * For example, picking the fifth color gives id 190 and val 4, which calls
         * SendReqSaveParam(3791, 4); param 190 then shows the wait animation until a read reply
         * updates it.
         */
        public void callingBack(int id, int val) {
            if (id==189){
                SendReqSaveParam(3790,val);
                GlobalParam.param[189].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ESCBasslightOn_disp();
            } else if (id==190){
                SendReqSaveParam(3791,val);
                GlobalParam.param[190].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ESCBasslightColor_disp();
            } else if (id==191){
                SendReqSaveParam(3792,val);
                GlobalParam.param[191].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ESCBasslightBright_disp();
            }
        }

        public void callingBackString(int id, String val) {
        }

        public void callingBackGoto(int win) {
            // Forwards the requested window number to the host interface.
            callBackInterf.cb_SetWin(win);
        }

        public void callingBackCommand(int id, int val) {
        }
    }

//==============================================================================
//========================= END OF PART ========================================
//==============================================================================
}
