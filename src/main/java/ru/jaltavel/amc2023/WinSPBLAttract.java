/*
 * Shows and edits three device settings held in the shared GlobalParam slots 197, 198 and 199,
 * each as one BtnParamString row in an inflated list. A TCPClientService asks for a read request
 * through m_SendMainFrame and hands replies to m_SendToParse, which checks CRC and length, stores
 * the values and redraws each row from its slot state. An edit on a row arrives in
 * BtnParamStringCallback, which queues a save request and puts that slot into the waiting state
 * until the next answer. A 100 ms timer shows the list only while the station link is up and
 * setEnable(true) has been called.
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

public class WinSPBLAttract extends RelativeLayout {
    public final String TAG = "WinSPBLAttract";
    /**
     * Labels indexed directly by the value of slot 197, so only values 0 to 3 have a label.
     */
    public static final String[] ListAttractAmount = {"HET", "1", "2", "3"};
    /**
     * Labels indexed directly by the value of slot 198, in the same way as the list above.
     */
    public static final String[] ListAttractAutomaticOff = {"HET", "15МИН", "30МИН", "45МИН"};
    private LinearLayout LL_Win_List;
    /**
     * Each row is built with its GlobalParam slot number as its button id, and callingBack later
     * tells the rows apart by that id.
     */
    private BtnParamString btnParStrAttractAmount; //btnAttractAmount
    private BtnParamString btnParStrAttractAutomaticOff; //btnAttractAutomaticOff
    private BtnParamString btnParStrAttractProtect; //btnAttractProtect

    /**
     * The timer thread only posts messages; handler_tim runs the actual work on the thread that
     * built this view.
     */
    private Timer timer;
    private Handler handler_tim;

    BtnParamStringCallback ParamStringCB;

    private Context mContext;
    private TCPClientService mTCPClientService;
    private static final int OFFSET_A = -5;
    private static final int OFFSET_B = -8;
    /**
     * Expected byte length of a read reply; it also separates a read reply from the 8-byte answer
     * to a save request.
     */
    private static final int LEN_WAIT_READ = 28;

    public interface InterfaceWin {
        void cb_SetWin(int i);
    }

    /**
     * Target of callingBackGoto, set through SetInterfaceCB.
     */
    InterfaceWin callBackInterf;

    /**
     * Read on every timer tick; it starts false, so the list stays hidden until setEnable(true).
     */
    public boolean flIsEnabled; //false - disable,
    // 0 - не используется не показывается,
    // 1 - используется в работе

// ---------------------------------------------------------------
    public WinSPBLAttract(Context context) {
        super(context);

        mContext = context;

        initComponent();
    }

    private void initComponent() {
        // Внедрение списка из XML
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated before findViewById can find LL_Win_List below.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        btnParStrAttractAmount = new BtnParamString(mContext,197, "Колич.аттракц.:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListAttractAmount);
        btnParStrAttractAutomaticOff = new BtnParamString(mContext,198, "Авт.отключение:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListAttractAutomaticOff);
        btnParStrAttractProtect = new BtnParamString(mContext,199, "Защита по току:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAttractAmount);
        LL_Win_List.addView(btnParStrAttractAutomaticOff);
        LL_Win_List.addView(btnParStrAttractProtect);

        // Hidden at start; the first timer tick shows it once the link is up and the window is
        // enabled.
        LL_Win_List.setVisibility(View.GONE);

        // Bounds come from the label list lengths, giving 0 and 4 for both slot 197 and slot 198.
        GlobalParam.param[197].SetValMin(0);
        GlobalParam.param[197].SetValMax(ListAttractAmount.length);
        GlobalParam.param[198].SetValMin(0);
        GlobalParam.param[198].SetValMax(ListAttractAutomaticOff.length);
// ---------------------------------------------------------------
        // обработчик событий таймера
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick runs at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100); //Setting  timer == 100ms

        // Paints the rows from whatever states the shared slots already hold.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }// --------------------------------------------------------------

    /**
     * Registers this window's callback with BtnParamString through a static call, so row edits
     * reach callingBack below.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the timers owned by each row; m_onStop calls this.
     */
    private void btnFinish() {
        btnParStrAttractAmount.TimerCancel();
        btnParStrAttractAutomaticOff.TimerCancel();
        btnParStrAttractProtect.TimerCancel();
    }

    /**
     * Three cases by the state of slot 197. STATE_YES shows the label for the value, so a value of
     * 2 shows ListAttractAmount[2]. STATE_RCV hides the text and spins the wait icon. Any other
     * state shows a dash placeholder.
     */
    private void AttractAmount_disp() {
        if(GlobalParam.param[197].GetState() == CodeState.STATE_YES){
            btnParStrAttractAmount.getTVParamVal().setText(ListAttractAmount[GlobalParam.param[197].GetVal()]);
            btnParStrAttractAmount.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAttractAmount.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAttractAmount.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[197].GetState() == CodeState.STATE_RCV){
            // The repeat count is set before the start, so the icon keeps spinning until a later
            // redraw calls clearAnimation.
            btnParStrAttractAmount.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAttractAmount.getIVParamVal_wait().startAnimation(btnParStrAttractAmount.anim);        //Запуск анимации wait
            btnParStrAttractAmount.getTVParamVal().setVisibility(View.GONE);
            btnParStrAttractAmount.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
            btnParStrAttractAmount.getTVParamVal().setText("--");
            btnParStrAttractAmount.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAttractAmount.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAttractAmount.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing as AttractAmount_disp, for slot 198 and its own label list.
     */
    private void AttractAutomaticOff_disp() {
        if(GlobalParam.param[198].GetState() == CodeState.STATE_YES){
            btnParStrAttractAutomaticOff.getTVParamVal().setText(ListAttractAutomaticOff[GlobalParam.param[198].GetVal()]);
            btnParStrAttractAutomaticOff.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAttractAutomaticOff.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAttractAutomaticOff.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[198].GetState() == CodeState.STATE_RCV){
            btnParStrAttractAutomaticOff.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAttractAutomaticOff.getIVParamVal_wait().startAnimation(btnParStrAttractAutomaticOff.anim);        //Запуск анимации wait
            btnParStrAttractAutomaticOff.getTVParamVal().setVisibility(View.GONE);
            btnParStrAttractAutomaticOff.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
            btnParStrAttractAutomaticOff.getTVParamVal().setText("---");
            btnParStrAttractAutomaticOff.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAttractAutomaticOff.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAttractAutomaticOff.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing for slot 199, with labels taken from GlobalParam.OnOffStr by value.
     */
    private void AttractProtect_disp() {
        if(GlobalParam.param[199].GetState() == CodeState.STATE_YES){
            btnParStrAttractProtect.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[199].GetVal()]);
            btnParStrAttractProtect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAttractProtect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAttractProtect.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[199].GetState() == CodeState.STATE_RCV){
            btnParStrAttractProtect.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAttractProtect.getIVParamVal_wait().startAnimation(btnParStrAttractProtect.anim);        //Запуск анимации wait
            btnParStrAttractProtect.getTVParamVal().setVisibility(View.GONE);
            btnParStrAttractProtect.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else{
            btnParStrAttractProtect.getTVParamVal().setText("---");
            btnParStrAttractProtect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAttractProtect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAttractProtect.getIVParamVal_wait().clearAnimation();
        }
    }

//-----------------------------------------------------------------
    private void RefreshStateParam(){
        // The null checks matter only when drawing happens before the rows exist; initComponent
        // builds all three rows before its first call.
        if(btnParStrAttractAmount != null) AttractAmount_disp();
        if(btnParStrAttractAutomaticOff != null) AttractAutomaticOff_disp();
        if(btnParStrAttractProtect != null) AttractProtect_disp();
    }

//-----------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Strings shorter than eight characters are dropped before any decoding.
        if (mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int len = rx_mess.length;
        // проверка по CRC
        int crc = MyCRC.Crc16(rx_mess, len - 2);
        // The CRC covers every byte but the last two; its low byte must sit at len-2 and its high
        // byte at len-1. For an 8-byte frame, bytes 0 to 5 are summed, byte 6 holds the low byte
        // and byte 7 the high byte.
        if (((byte) ((crc >> 8) & 0xFF)) != rx_mess[len - 1]) return;
        if (((byte) (crc & 0xFF)) != rx_mess[len - 2]) return;
        // A frame whose length differs from the length queued with its request is ignored, even if
        // its CRC matches.
        if (len_wait != rx_mess.length) return;

        if (mTCPClientService != null) {
            // Marks the station link as up; TimerTick reads this to decide whether the list is
            // shown.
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
            // Bytes 5, 4 and 3 are shown in that order, joined by colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each value comes from a single byte (21, 24 and 25), with zero passed as the other
            // byte.
            GlobalParam.param[197].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));  //buff[0]
            GlobalParam.param[198].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[24]));  //buff[3]
            GlobalParam.param[199].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[25]));  //buff[4]
        }

        // установить флаг принятия
        mTCPClientService.setConfirm();

        // Проверка на обработку answer - queue
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            // установить состояние Принятие
            GlobalParam.SetParamStateAllYes();
            // This runs only when no save was pending. After a save, the next accepted answer
            // instead clears the delay flag and leaves states and rows as they are, so the slot
            // keeps its wait icon until a later answer.
            RefreshStateParam();
        } else mTCPClientService.setFlDelayRefreshStatus(false);
    } //-------------------------------------------------------------------

    // запрос на чтение параметров - в очередь
    private void SendReqAllParam() {
        // Builds the read request for the current device with code 50.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 50);

        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            // Queued only while connected, with the expected reply length of 28 bytes, which
            // ParsingAnswerServer later checks.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }// -----------------------------------------------------

    // запрос на передачу параметра на сохранение - в очередь
    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of one value to a device address for the current device.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // The expected reply length is 8, so ParsingAnswerServer accepts the answer
                // without reading any values from it.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // выставляем флаг ожидании иначе произойдет подмена данных
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    } //----------------------------------------------------------


    //----------------- method Activity onResume(), OnPaused(), onFinish() --------------------
    public void m_onResume() {
        // Resumes the service's resending, then marks every slot as waiting, so rows show the wait
        // icon until fresh data arrives.
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }// -----------------------------------------------------

    public void m_onPause() {
        if (mTCPClientService != null) {
            // Pauses the service's resending while the activity is paused.
            mTCPClientService.ResendPause();
        }
    }// -----------------------------------------------------

    public void m_onStop() {
        // Cancels the row timers when the activity stops.
        btnFinish();
    }// -----------------------------------------------------

    public void m_onDestroy() {
        // Stops the tick timer and removes queued tick messages, so no TimerTick runs after
        // destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }// -----------------------------------------------------

    //----------------------------------------------------------
    private void TimerTick()
    {
        if (mTCPClientService != null) {
            // When the service is not set, visibility is left as it was.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else LL_Win_List.setVisibility(View.GONE);
        }
    }// -------------------------------------------------

//==========================================================
 //--КАСТОЫЕ МЕТОДЫ.  Для TCPClientService ------------------------
    public void m_SendToParse(String data, int len_wait){
        // Entry point for the TCP service to hand over a received frame together with the length
        // it expected.
        ParsingAnswerServer(data, len_wait);
    }// -----------------------------------------------------

    public void m_Finish(){
    // Sets every slot's state to NO; rows show placeholders at their next redraw.
    GlobalParam.SetParamStateAllNo();
    }// -----------------------------------------------------

    public void m_IsConn(){
    }// -----------------------------------------------------

    public void m_SendMainFrame() {
        // Called by the TCP service to queue the periodic read request.
        SendReqAllParam();
    }// -----------------------------------------------------

    public void setEnable(boolean fl) {
        // Takes effect at the next timer tick, within about 100 ms.
        flIsEnabled = fl;
    }// -----------------------------------------------------

    //--КОНЕЦ КАСТОЫЕ МЕТОДЫ.  Для TCPClientService ------------------------

    //=== Install TCPClient Service ========================================
    public void setTCPClientService(TCPClientService tTCPClientService) {
        // Most network calls above check this for null, but the confirmation in
        // ParsingAnswerServer and the delay-flag check after it do not.
        mTCPClientService = tTCPClientService;
    }// -----------------------------------------------------

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }// -----------------------------------------------------


    //-----------------------------------------------
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts an empty message; no view work happens here.
            handler_tim.sendEmptyMessage(0);
        }
    }// ---------------------------------------------------------------

    //---------------------------------
    //Класс для реализации действий кнопки
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        /**
         * Maps each row id to its device address: 197 to 3805, 198 to 3806 and 199 to 3807. It
         * queues the save, marks the slot as waiting and redraws.
         */
        public void callingBack(int btnID, int val){
            if(btnID == 197) {
                SendReqSaveParam(3805, val);//param_3805  Колич.аттракц.:
                GlobalParam.param[197].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AttractAmount_disp();
            }
            else
            if(btnID == 198) {
                SendReqSaveParam(3806, val);//param_3806  Авт.отключение:
               GlobalParam.param[198].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AttractAutomaticOff_disp();
            }
            else
            if(btnID == 199) {
                SendReqSaveParam(3807, val);//param_3807  Защита по току:
                GlobalParam.param[199].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AttractProtect_disp();
            }
        }

        public void callingBackGoto(int btnID){
            // callBackInterf has no null check, so SetInterfaceCB must be called before any row
            // sends a goto.
            callBackInterf.cb_SetWin(btnID);
        }

        public void callingBackCommand(int btnID, int cmd){
        }

        public void callingBackString(int btnID, String ParStr){
        }
    }

}//======================================================================
