/*
 * A settings window with two rows, labelled for input and output assignment (ids 30 and 31),
 * placed in an inflated list that stays hidden until the device link is up and the window is
 * enabled. A Timer posts to a Handler every 100 ms, so TimerTick switches the list's visibility on
 * the thread that built the Handler. The host drives the window. It sets the service with
 * setTCPClientService and the window switcher with SetInterfaceCB, queues a read with
 * m_SendMainFrame, and hands each reply to m_SendToParse for a CRC and length check. The m_on*
 * methods pass lifecycle events on to the shared TCPClientService and GlobalParam state.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorSetPerifery extends RelativeLayout {
    public final String TAG = "WinJuniorSetPerifery";
    private Context mContext;
    BtnParamStringCallback ParamStringCB;
    private Handler handler_tim;
    private Timer timer;
    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrSetPefiferyIn;
    private BtnParamString btnParStrSetPefiferyOut;

    private static final int OFFSET_MINUS_FIVE = -5;
    private static final int OFFSET_MINUS_EIGHT = -8;
    /**
     * A read reply must be exactly 19 bytes long, CRC included, before it updates the time
     * display.
     */
    private static final int LEN_WAIT_READ = 19;


    private TCPClientService mTCPClientService;
    /**
     * Read on every timer tick; the list becomes visible only while this is true and the service
     * reports a station connection.
     */
    public boolean flIsEnabled; // разрешение индикации

    public WinJuniorSetPerifery(Context context) {
        super(context);

        mContext = context;
        initComponent();

    }


    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The win_list layout is inflated into this view itself, so LL_Win_List and TV_Time are
        // later found through this view's findViewById.
        inflater.inflate(R.layout.win_list, this);
        //---------------------------------------
        flIsEnabled=false;
        //------------- строка1 ----------------
        btnParStrSetPefiferyIn= new BtnParamString(mContext,30,"НАЗНАЧЕНИЕ ВХОДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        //------------- строка2 -----------------
        btnParStrSetPefiferyOut= new BtnParamString(mContext,31,"НАЗНАЧЕНИЕ ВЫХОДОВ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        //------------- добваление строки пар-ров на основном окне ---------------
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrSetPefiferyIn);
        LL_Win_List.addView(btnParStrSetPefiferyOut);
        //---------------------------------------------------------------
        LL_Win_List.setVisibility(GONE);
        //---------- для индикации ----------------
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // The first tick runs at once, then one every 100 ms, until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);


        RefreshStateParam();
        //================= описание обратных вызов внутри класса ===============
        ParamStringCB = new BtnParamStringCallback();


    }

    /**
     * Passes this window's callback object to BtnParamString's static registration, so button
     * events reach BtnParamStringCallback only after the host calls this.
     */
    public  void setCB_from_Activity(){
        /*сдесь обратным результирующий класс описаный внутри класса и связанно с событиями*/
        //================= описание обратных вызов внутри класса ===============
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //=============  окончание ===================================================
    private void btnFinish(){
        btnParStrSetPefiferyIn.TimerCancel();
        btnParStrSetPefiferyOut.TimerCancel();

    }



    //=============  обновление состояния параметров  ===================================================
    private void RefreshStateParam() {


    }

    /**
     * Strings shorter than 8 characters are dropped. The text is converted to bytes and a CRC-16
     * is computed over all but the last two bytes. A reply is accepted only when the CRC's high
     * byte equals the last byte, its low byte equals the second-to-last byte, and the byte count
     * equals len_wait. Example: for a 19-byte reply the CRC covers bytes 0..16 and is compared
     * with byte 17 (low) and byte 18 (high).
     */
    private void ParsingAnswerServer(String mess,int len_wait) {
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if (((byte) ((crc >> 8) & 0x00FF)) == rx_mess[mess_len - 1]) {
            if (((byte) (crc & 0x00FF)) == rx_mess[mess_len - 2]) {
                if(len_wait==rx_mess.length) {
                    // соединение с прибором присутствует
                    if(mTCPClientService!=null) mTCPClientService.SetClientIsConnectedToStation();

                    if (LEN_WAIT_READ == rx_mess.length) {
                        byte hour = rx_mess[10];
                        byte min = rx_mess[11];
                        byte sec = rx_mess[12];
                        byte day = rx_mess[13];
                        byte month = rx_mess[14];
                        byte year = rx_mess[15];

                        TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                        // Shows bytes 5, 4 and 3 of the reply, in that order, joined by colons.
                        TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
                    }

                    // setConfirm runs for every accepted reply. If a write has set the delay flag,
                    // this reply only clears the flag; otherwise every parameter is marked
                    // received and the rows are redrawn.
                    mTCPClientService.setConfirm();
                    if (!mTCPClientService.isFlDelayRefreshStatus()) {
                        GlobalParam.SetParamStateAllYes();
                        RefreshStateParam();
                    } else

                        mTCPClientService.setFlDelayRefreshStatus(false);

                }
            }

        }

    }

    //=============  Запрос всех параметров ===================================================
    private void SendReqAllParam() {
        // Group 29 is read; the expected reply length passed here is LEN_WAIT_READ, the length
        // the parser waits for before it updates the time display.
        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 29);
        if(mTCPClientService!=null)
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess,3, 20,5,LEN_WAIT_READ);
    }

    //=============  Запрос записи одного параметров ===================================================
    private void SendReqSaveParam(int addr_elem,int data) {
        // A write expects an 8-byte reply. The delay flag is set even when the service is not
        // connected, so the next accepted reply skips the state refresh.
        String mess=GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null)  {
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess,5, 20,5,8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    InterfaceWin callBackInterf; // интерфвейс переключения окон

    public interface InterfaceWin {
        public void cb_SetWin(int TypeWin);
    }
    ///////////////// class BtnParamString /////////////////
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int btn_id,int btn_code){

        };

        @Override
        public void callingBackGoto(int btn_id){
            // Passes the row id to the host as the window type; SetInterfaceCB must have been
            // called before any row is tapped.
            callBackInterf.cb_SetWin(btn_id);
        };

        @Override
        public void callingBackCommand(int btn_id,int btn_code){
        };

        @Override
        public void callingBackString(int btn_id,String btn_str){
        };

    };

    //==========================================================================================


    public void m_Finish(){
        // Marks every parameter in the shared GlobalParam table with the "no" state.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_onResume() {
        if(mTCPClientService!=null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if(mTCPClientService!=null) mTCPClientService.ResendPause();
    }
    public void m_onStop() {
        btnFinish();
    }
    public void m_onDestroy() {
        // Cancelling the timer stops new ticks, and removing queued messages drops a tick that was
        // already posted, so TimerTick does not run after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }
    //==========================================================================================
    //=============  обновление интерфейса по таймеру  =========================================
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick() {
        // With no service set, visibility is left unchanged, so the list keeps the GONE state set
        // in initComponent.
        if (mTCPClientService != null) {
            if ((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled)) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }


    public void m_SendToParse(String data,int len_wait) {
        ParsingAnswerServer(data,len_wait);
    };

    public void m_IsConn() {
    };

    public void m_SendMainFrame() {
        SendReqAllParam();
    };

    /**
     * Определяет включено/выключено состояния группы отслеживаемых параметров.
     *
     * @param fl состояние разрешено/запрещено.
     */
    public void setEnable(boolean fl) {
        this.flIsEnabled = fl;
    }

    /**
     * Установка сервиса клиента связи с прибором
     *
     * @param  tTCPClientService сервис.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        this.mTCPClientService = tTCPClientService;
    }

    //=============  метод установки interface переключения окон

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }


}
