/*
 * Builds the top menu window by inflating win_list, adding a status line and five rows, and hiding
 * the row list until the TCP service reports a station link and the window is enabled. A 100 ms
 * Timer posts to a Handler, and its TimerTick switches that visibility on the Handler's thread.
 * Replies fed through m_SendToParse are checked by CRC and length. A full 32-byte status frame
 * updates the clock text, the status string and the two passwords that callingBackString compares
 * entered text against. Navigation leaves through the InterfaceWin set by SetInterfaceCB.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WinSPBLESC extends RelativeLayout{

    public final String TAG = "WinSPBLESC";

    private static final int OFFSET_M = -8;
    private static final int OFFSET_K = -5;
    /**
     * Byte length of a full status reply. Only frames of exactly this length are parsed for time,
     * status fields and passwords, and the same value is passed as the last argument when the read
     * request is queued.
     */
    private static final int LEN_WAIT_READ = 32;
    private static int disinf_mode = 0;
    /**
     * Filled from bytes 21-24 and 25-28 of the last full status frame, and kept at their initial
     * value until such a frame has been parsed.
     */
    private String pass_adj = "";
    private String pass_service = "";
    private Context mContext;
    private LinearLayout LL_Win_List;
    private Timer                           timer;
    private Handler                         handler_tim;
    private BtnParamString  btnParStr_Work;
    private BtnParamString  btnParStr_Basslight;
    private BtnParamString  btnParStr_Attract;
    private BtnParamString  btnParStr_Setting;
    private BtnParamString  btnParStr_Service;
    private TCPClientService mTCPClientService;
    /**
     * Set through setEnable; TimerTick shows the row list only while this is true and the service
     * reports a station link.
     */
    public boolean flIsEnabled;
    BtnParamStringCallback ParamStringCB = null;
    InterfaceWin callBackInterf;
    private StatusString        mStatusString;




    public WinSPBLESC(Context context){

        super(context);

	    mContext = context;

        initComponent();
    }



    private void initComponent() {
        LayoutInflater mInflater;
        mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        mStatusString     =  new StatusString(mContext, 9);
        LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        btnParStr_Work           = new BtnParamString(mContext,  0, "РАБОТА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
        btnParStr_Basslight      = new BtnParamString(mContext, 44, "ПОДСВЕТКА", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);
        btnParStr_Attract        = new BtnParamString(mContext, 45, "АТТРАКЦИОНЫ", BtnParamString.BTN_PARAM_EDIT_ADJ_BUTT);

        // Both password rows accept digits only, at most four, so the string handed to
        // callingBackString for ids 125 and 126 is at most four digits long.
        btnParStr_Setting   =
                new BtnParamString(mContext, 125, "НАСТРОЙКИ", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"),
                        InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(4)});
        btnParStr_Service   =
                new BtnParamString(mContext, 126, "СЕРВИС", BtnParamString.BTN_PARAM_EDIT_GO_PASSWORD, DigitsKeyListener.getInstance("0123456789"),
                        InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(4)});

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStr_Work);
        LL_Win_List.addView(btnParStr_Basslight);
        LL_Win_List.addView(btnParStr_Attract);
        LL_Win_List.addView(btnParStr_Setting);
        LL_Win_List.addView(btnParStr_Service);

        // Hidden at start. The first TimerTick, scheduled with zero delay, decides visibility only
        // once a TCP service is attached, so without one the list stays hidden.
        LL_Win_List.setVisibility(View.GONE);

        // Handler() with no Looper binds to the constructing thread's Looper, so TimerTick runs
        // there while the Timer's background thread only posts an empty message.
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
        // setCB_from_Activity can pass it on.
        ParamStringCB = new BtnParamStringCallback();

    }


    /* Сделать последним методом!!! */
    public void setCB_from_Activity() {
        // Registers this window's callback through a static method of BtnParamString rather than
        // on any one row.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * Stops each row's own timer on m_onStop; the window's 100 ms timer keeps running until
     * m_onDestroy.
     */
    private void btnFinish(){
        btnParStr_Work           .TimerCancel();
        btnParStr_Basslight      .TimerCancel();
        btnParStr_Attract        .TimerCancel();
        btnParStr_Setting        .TimerCancel();
        btnParStr_Service        .TimerCancel();
    }



    private void RefreshStateParam(){



    }


    class UpdateTimeTask extends TimerTask{
        public void run(){
            // Runs on the Timer thread every 100 ms and only posts message 0, whose content
            // handleMessage ignores.
            handler_tim.sendEmptyMessage(0);
        }
    }


    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {

        }

        @Override
        public void callingBackGoto(int id) {
            // Forwards the row id as the target window index; callBackInterf must be set through
            // SetInterfaceCB before any row is used.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        @Override
        public void callingBackString(int id, String str) {

            // Id 125 opens window 2 on a match with pass_adj, and id 126 opens window 3 on a match
            // with pass_service. Other ids are ignored, and a mismatch only shows a short toast.
            if (id == 125) {
                if (str.equals(pass_adj)) {
                    callBackInterf.cb_SetWin(2);
                } else {
                    Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
                }
            }else if (id == 126) {
                if (str.equals(pass_service)) {
                    callBackInterf.cb_SetWin(3);
                } else {
                    Toast.makeText(mContext, "неверный пароль!!!", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }






    private void ParsingAnswerServer(String mess, int len_wait){

        int crc, mess_len;

        // Input shorter than 8 characters is dropped before any conversion or CRC work.
        if(mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte( mess );
        mess_len = rx_mess.length;

        // CRC16 covers every byte except the last two, which hold the CRC low byte then high byte.
        // In a 32-byte frame bytes 0-29 are checked, byte 30 must equal crc & 0xFF and byte 31
        // must equal crc >> 8, and the frame must also be exactly len_wait bytes long.
        crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if  ( ((byte)(0xFF&(crc>>8)) == rx_mess[mess_len-1] ) && ((byte)(crc&0xFF) == rx_mess[mess_len-2] )
                && (len_wait == rx_mess.length) ) {

            // Any frame that passes the check marks the station link as up, and TimerTick uses
            // that flag to show the rows.
            if ( (mTCPClientService != null)) mTCPClientService.SetClientIsConnectedToStation();

            if(LEN_WAIT_READ == rx_mess.length ) {
                byte field1=rx_mess[10],field2=rx_mess[11],field3=rx_mess[12],field4=rx_mess[13],field5=rx_mess[14],field6=rx_mess[15],field7=rx_mess[16],field8=rx_mess[17],field9=rx_mess[18],field10=rx_mess[19];

                // Bytes 5, 4 and 3 are shown in that order, joined by colons; bytes 10-19 go to
                // the status string.
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                TV_Time.setText(
                        MyConvert.ConvByteToStr(rx_mess[5])+":"+
                                MyConvert.ConvByteToStr(rx_mess[4])+":"+
                                MyConvert.ConvByteToStr(rx_mess[3])
                );
                pass_adj = MyConvert.ConvInPassword(rx_mess[21], rx_mess[22], rx_mess[23], rx_mess[24]);
                pass_service = MyConvert.ConvInPassword(rx_mess[25], rx_mess[26], rx_mess[27], rx_mess[28]);
                StatusString.StatusStringSPBL(mStatusString, field1,field2,field3,field4,field5,field6,field7,field8,field9, field10);

            }
// разрешаем следующую посылку на сервер
            mTCPClientService.setConfirm();

            // SendReqSaveParam sets the delay flag, so the first valid reply after a write only
            // clears it and leaves parameter states as they are. The reply after that marks every
            // parameter STATE_YES.
            if(!mTCPClientService.isFlDelayRefreshStatus() ) {
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }




    // функция чтения регистров
    private void SendReqAllParam() {
        String mess;

        // Builds the read request with argument 1 for the current device; nothing is queued while
        // the service is missing or disconnected.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 1);

        if(mTCPClientService != null && mTCPClientService.isConnected())
        mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }


// функция записи конкретного регистра
    private void SendReqSaveParam(int addr_elem, int data){
        String mess;

        // The delay flag is set whenever a service exists, even if nothing was queued because it
        // was disconnected, so the next valid reply skips the state update once.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null ) {
			if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
    }




    public void m_onResume(){
        // Marks all parameters STATE_RCV so values count as awaited until a reply promotes them,
        // and resets the status line.
        if (mTCPClientService != null)  mTCPClientService.ResendResume();

        // пройти по всем параметрам и сделать их принятыми.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

	    if(mStatusString != null) mStatusString.resetState();
    }

    public void m_onPause(){
        if (mTCPClientService != null) mTCPClientService.ResendPause();

    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy(){
        // Cancelling the timer stops further scheduled ticks, and removing the handler's messages
        // drops ticks already posted.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }




    private void TimerTick()
    {
        // With no service attached the list keeps its current visibility. Otherwise it is shown
        // only while both the link flag and flIsEnabled hold, and hidden as soon as either drops.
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
        // GlobalParam is reached statically, so marking every parameter STATE_NO here is seen by
        // every window that reads it.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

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
