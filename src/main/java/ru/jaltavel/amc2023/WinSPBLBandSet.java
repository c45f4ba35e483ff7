/*
 * Shows and edits two device settings held in the shared GlobalParam slots 62 and 63, each as one
 * up/down BtnParamString row in an inflated list. A TCPClientService asks for a read request
 * through m_SendMainFrame and hands replies to m_SendToParse. A valid 35-byte reply sets each
 * slot's value and its minimum and maximum, and each row is then drawn as its value string, a wait
 * icon or a placeholder, by slot state. A row edit goes through BtnParamStringCallback to a queued
 * save request. A 100 ms timer shows the list only while the station link is up and the window is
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

public class WinSPBLBandSet extends RelativeLayout {
    public final String TAG = "WinSPBLBandSet";
    private LinearLayout LL_Win_List;
    /**
     * Rows are built with their slot numbers 62 and 63 as button ids, which callingBack matches.
     */
    private BtnParamString btnParStrBandSet_T_min; //btnBandSet_T_min
    private BtnParamString btnParStrBandSet_T_max; //btnBandSet_T_max

    /**
     * The timer thread only posts messages; handler_tim runs TimerTick on the view's own thread.
     */
    private Timer timer;
    private Handler handler_tim;

    BtnParamStringCallback ParamStringCB;

    private Context mContext;
    private TCPClientService mTCPClientService;
    private static final int OFFSET_A = -5;
    private static final int OFFSET_B = -8;
    /**
     * Expected length of a read reply: 33 data bytes plus the 2 CRC bytes.
     */
    private static final int LEN_WAIT_READ = 35;

    public interface InterfaceWin {
        void cb_SetWin(int i);
    }

    InterfaceWin callBackInterf;

    /**
     * Starts false, so the list stays hidden until setEnable(true) is called.
     */
    public boolean flIsEnabled; //false - disable,
    // 0 - не используется не показывается,
    // 1 - используется в работе

// ---------------------------------------------------------------
    public WinSPBLBandSet(Context context) {
        super(context);

        mContext = context;

        initComponent();
    }

    private void initComponent() {
        // Внедрение списка из XML
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before findViewById locates LL_Win_List.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        btnParStrBandSet_T_min = new BtnParamString(mContext,62, "tC уст. мин:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrBandSet_T_max = new BtnParamString(mContext,63, "tC уст. макс:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBandSet_T_min);
        LL_Win_List.addView(btnParStrBandSet_T_max);

        // Unlike the three-row window with label lists, bounds are not set here; they arrive in
        // every read reply.
        LL_Win_List.setVisibility(View.GONE);
// ---------------------------------------------------------------
        // обработчик событий таймера
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick at once, then every 100 ms until m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100); //Setting  timer == 100ms

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }// --------------------------------------------------------------

    /**
     * Registers this window's callback with BtnParamString, so row edits reach callingBack below.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    private void btnFinish() {
        btnParStrBandSet_T_min.TimerCancel();
        btnParStrBandSet_T_max.TimerCancel();
    }

    /**
     * STATE_YES shows the slot's own value string, STATE_RCV spins the wait icon with the text
     * hidden, and any other state shows a placeholder.
     */
    private void BandSet_T_min_disp() {
        if(GlobalParam.param[62].GetState() == CodeState.STATE_YES){
            btnParStrBandSet_T_min.getTVParamVal().setText(GlobalParam.param[62].GetValStr());
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[62].GetState() == CodeState.STATE_RCV){
            // An infinite repeat is set before starting, so the icon spins until a later redraw
            // clears it.
            btnParStrBandSet_T_min.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_min.anim);        //Запуск анимации wait
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
            btnParStrBandSet_T_min.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_min.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Same three-state drawing for slot 63.
     */
    private void BandSet_T_max_disp() {
        if(GlobalParam.param[63].GetState() == CodeState.STATE_YES){
            btnParStrBandSet_T_max.getTVParamVal().setText(GlobalParam.param[63].GetValStr());
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[63].GetState() == CodeState.STATE_RCV){
            btnParStrBandSet_T_max.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation(btnParStrBandSet_T_max.anim);        //Запуск анимации wait
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
            btnParStrBandSet_T_max.getTVParamVal().setText("-.--");
            btnParStrBandSet_T_max.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation();
        }
    }


//-----------------------------------------------------------------
    private void RefreshStateParam(){
        // Both rows exist from initComponent onward; the checks only matter for a redraw before
        // that.
        if(btnParStrBandSet_T_min != null) BandSet_T_min_disp();
        if(btnParStrBandSet_T_max != null) BandSet_T_max_disp();
    }


//-----------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Strings shorter than eight characters are dropped before decoding.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int len = rx_mess.length;
        // проверка по CRC
        int crc = MyCRC.Crc16(rx_mess, len - 2);
        // CRC over all but the last two bytes, low byte expected at len-2 and high byte at len-1;
        // for a 35-byte reply, bytes 0 to 32 are checked against bytes 33 and 34.
        if (((byte) ((crc >> 8) & 0xFF)) != rx_mess[len - 1]) return;
        if (((byte) (crc & 0xFF)) != rx_mess[len - 2]) return;
        // A frame whose length differs from the length queued with its request is discarded.
        if (len_wait != rx_mess.length) return;

        if (mTCPClientService != null) {
            // Marks the link as up, which TimerTick uses to show the list.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // ответ на запрос чтения
        if (LEN_WAIT_READ == rx_mess.length){
            byte field1 = rx_mess[15 + OFFSET_A];
            byte field2 = rx_mess[16 + OFFSET_A];
            byte field3 = rx_mess[17 + OFFSET_A];
            byte field4 = rx_mess[18 + OFFSET_A];
            byte field5 = rx_mess[19 + OFFSET_A];
            byte field6 = rx_mess[20 + OFFSET_A];
            byte field7 = rx_mess[21 + OFFSET_A];
            byte field8 = rx_mess[22 + OFFSET_A];
            byte field9 = rx_mess[23 + OFFSET_A];
            byte field10 = rx_mess[24 + OFFSET_A];

            TextView TV_Time = findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3, in that order, joined with colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Six two-byte values in a row: slot 62's value, minimum and maximum in bytes 21 to
            // 26, then slot 63's in bytes 27 to 32.
            GlobalParam.param[62].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));  //buff[0]  val
            GlobalParam.param[62].SetValMin(MyConvert.ConvByteToInt( rx_mess[23], rx_mess[24])); //val_MIN
            GlobalParam.param[62].SetValMax(MyConvert.ConvByteToInt( rx_mess[25], rx_mess[26])); //val_MAX
            GlobalParam.param[63].SetVal(MyConvert.ConvByteToInt( rx_mess[27], rx_mess[28]));  //val
            GlobalParam.param[63].SetValMin(MyConvert.ConvByteToInt( rx_mess[29], rx_mess[30])); //val_MIN
            GlobalParam.param[63].SetValMax(MyConvert.ConvByteToInt( rx_mess[31], rx_mess[32])); //val_MAX
        }
        // установить флаг принятия
        mTCPClientService.setConfirm();

        // Проверка на обработку answer - queue
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            // установить состояние Принятие
            GlobalParam.SetParamStateAllYes();
            // Runs only when no save was pending; after a save the next accepted answer clears the
            // delay flag instead, so rows keep the wait icon until a later answer.
            RefreshStateParam();
        } else mTCPClientService.setFlDelayRefreshStatus(false);
    } //-------------------------------------------------------------------

    // запрос на чтение параметров - в очередь
    private void SendReqAllParam() {
        // Read request for the current device with code 5.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 5);

        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            // Queued only while connected, expecting a 35-byte reply.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }// -----------------------------------------------------

    // запрос на передачу параметра на сохранение - в очередь
    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of one value to a device address.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // The expected reply length of 8 makes ParsingAnswerServer confirm without reading
                // values.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // выставляем флаг ожидании иначе произойдет подмена данных
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    } //----------------------------------------------------------


    //----------------- method Activity onResume(), OnPaused(), onFinish() --------------------
    public void m_onResume() {
        // Resumes resending, then marks every slot as waiting until new data arrives.
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }// -----------------------------------------------------

    public void m_onPause() {
        if (mTCPClientService != null) {
            // Pauses the service's resending.
            mTCPClientService.ResendPause();
        }
    }// -----------------------------------------------------

    public void m_onStop() {
        // Cancels the row timers on stop.
        btnFinish();
    }// -----------------------------------------------------

    public void m_onDestroy() {
        // Cancels ticks and drops queued messages, so no TimerTick runs after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }// -----------------------------------------------------

    //----------------------------------------------------------
    private void TimerTick()
    {
        if (mTCPClientService != null) {
            // Nothing changes when the service is not set.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else LL_Win_List.setVisibility(View.GONE);
        }
    }// -------------------------------------------------

//==========================================================
 //--КАСТОЫЕ МЕТОДЫ.  Для TCPClientService ------------------------
    public void m_SendToParse(String data, int len_wait){
        // Entry point for the TCP service to pass a frame together with its expected length.
        ParsingAnswerServer(data, len_wait);
    }// -----------------------------------------------------

    public void m_Finish(){
    // Sets every slot's state to NO; placeholders appear at the next redraw.
    GlobalParam.SetParamStateAllNo();
    }// -----------------------------------------------------

    public void m_IsConn(){
    }// -----------------------------------------------------

    public void m_SendMainFrame() {
        // Called by the TCP service to queue the read request.
        SendReqAllParam();
    }// -----------------------------------------------------

    public void setEnable(boolean fl) {
        // Applied at the next timer tick.
        flIsEnabled = fl;
    }// -----------------------------------------------------

    //--КОНЕЦ КАСТОЫЕ МЕТОДЫ.  Для TCPClientService ------------------------

    //=== Install TCPClient Service ========================================
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }// -----------------------------------------------------

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }// -----------------------------------------------------


    //-----------------------------------------------
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts an empty message.
            handler_tim.sendEmptyMessage(0);
        }
    }// ---------------------------------------------------------------

    //---------------------------------
    //Класс для реализации действий кнопки
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        /**
         * Row 62 saves to address 3060 and row 63 to 3070; each then marks its slot as waiting and
         * redraws.
         */
        public void callingBack(int btnID, int val){
            if(btnID == 62) {
                SendReqSaveParam(3060, val);// param_3060 - param_62  tC уст. мин:
                GlobalParam.param[62].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_min_disp();}

            else
            if(btnID == 63) {
                SendReqSaveParam(3070, val);//param_3070 - param_63  tC уст. макс:
                GlobalParam.param[63].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BandSet_T_max_disp();}
        }

        public void callingBackGoto(int btnID){
            // callBackInterf is used without a check, so SetInterfaceCB must be called before any
            // goto.
            callBackInterf.cb_SetWin(btnID);
        }


        public void callingBackCommand(int btnID, int cmd){
        }

        public void callingBackString(int btnID, String ParStr){
        }
    }

}//======================================================================
