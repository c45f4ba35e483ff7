/*
 * A settings window for four inputs, rows 127 to 130, each showing a code chosen from AssignInStr;
 * a code of 100 or more is shown with an (INV) suffix. A 23-byte read reply fills
 * GlobalParam.param[127..130] from bytes 17 to 20. The AssignInN_disp methods then draw each row
 * from its shared parameter state as the chosen text, a spinning wait icon, or dashes. Choosing a
 * value in a row sends a write to one of addresses 300 to 303, sets that parameter to the receive
 * state and redraws. A 100 ms Timer posts to a Handler that shows the list only while connected
 * and enabled, and the host drives reads, parsing and lifecycle through the m_ methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinJuniorSetPeriferyIn extends RelativeLayout {
    public final String TAG = "WinJuniorSetPeriferyIn";
    private Context mContext;
    BtnParamStringCallback ParamStringCB;
    private Handler handler_tim;
    private Timer timer;
    private LinearLayout LL_Win_List;
    private BtnParamString btnParStrAggignIn1;
    private BtnParamString btnParStrAggignIn2;
    private BtnParamString btnParStrAggignIn3;
    private BtnParamString btnParStrAggignIn4;

    /**
     * The index is the input code. Codes 0..3 show the entry directly, and codes 100..103 show
     * entry code-100 with (INV). The array length also sets the minimum and maximum of params
     * 127..130 in initComponent.
     */
    public static final String[] AssignInStr = { "НЕ ИСП.",    //0
                                                 "УР.В КАН.Н1"  ,  //1
                                                 "УР.В КАН.Н2"  ,  //2
                                                 "ВНЕШН. БЛ."      //3
    };

    private static final int OFFSET_MINUS_FIVE = -5;
    private static final int OFFSET_MINUS_EIGHT = -8;
    /**
     * Only read replies of exactly 23 bytes are parsed for the time at bytes 3..5 and the four
     * input codes at bytes 17..20.
     */
    private static final int LEN_WAIT_READ = 23;


    private TCPClientService mTCPClientService;
    public boolean flIsEnabled; // разрешение индикации

    public WinJuniorSetPeriferyIn(Context context) {
        super(context);

        mContext = context;
        initComponent();

    }


    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so LL_Win_List and TV_Time are found through this
        // view's own findViewById.
        inflater.inflate(R.layout.win_list, this);
        //---------------------------------------
        flIsEnabled=false;
        //------------- строка1 ----------------
        btnParStrAggignIn1= new BtnParamString(mContext,127,"Вход 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
        //------------- строка2 -----------------
        btnParStrAggignIn2= new BtnParamString(mContext,128,"Вход 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
        //------------- строка3 -----------------
        btnParStrAggignIn3= new BtnParamString(mContext,129,"Вход 3:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
        //------------- строка4 -----------------
        btnParStrAggignIn4= new BtnParamString(mContext,130,"Вход 4:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN,AssignInStr);
        //------------- добваление строки пар-ров на основном окне ---------------
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // Rows are added in input order, so the list shows inputs 1 to 4 from top to bottom.
        LL_Win_List.addView(btnParStrAggignIn1);
        LL_Win_List.addView(btnParStrAggignIn2);
        LL_Win_List.addView(btnParStrAggignIn3);
        LL_Win_List.addView(btnParStrAggignIn4);
        //---------------------------------------------------------------
        LL_Win_List.setVisibility(GONE);

        //---------- для индикации ----------------
        GlobalParam.param[127].SetValMin(0);
        // Each input parameter gets a minimum of 0 and a maximum of AssignInStr.length, which is
        // 4. These limits are set on the shared GlobalParam entries, so they also apply wherever
        // else param[127..130] is read.
        GlobalParam.param[127].SetValMax(AssignInStr.length);

        GlobalParam.param[128].SetValMin(0);
        GlobalParam.param[128].SetValMax(AssignInStr.length);

        GlobalParam.param[129].SetValMin(0);
        GlobalParam.param[129].SetValMax(AssignInStr.length);

        GlobalParam.param[130].SetValMin(0);
        GlobalParam.param[130].SetValMax(AssignInStr.length);


        // The default constructor binds the Handler to the constructing thread's looper, so
        // TimerTick's view changes run there rather than on the Timer thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // The first tick runs at once, then one every 100 ms, until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);


        // Draws the four rows once from whatever state GlobalParam already holds, before any reply
        // has arrived.
        RefreshStateParam();
        //================= описание обратных вызов внутри класса ===============
        ParamStringCB = new BtnParamStringCallback();


    }

    /**
     * Passes this window's callback object to BtnParamString's static registration; row selections
     * reach callingBack only after the host calls this.
     */
    public  void setCB_from_Activity(){
        /*сдесь обратным результирующий класс описаный внутри класса и связанно с событиями*/
        //================= описание обратных вызов внутри класса ===============
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //=============  окончание ===================================================
    private void btnFinish(){
        // Stops the timer each row keeps for itself; called from m_onStop.
        btnParStrAggignIn1.TimerCancel();
        btnParStrAggignIn2.TimerCancel();
        btnParStrAggignIn3.TimerCancel();
        btnParStrAggignIn4.TimerCancel();
    }

    //=============  функции обновления данных  ================================================

    //=============  AssignIn1_disp ===================================================
    private void AssignIn1_disp(){
        // вдруг параметр еще не пришел
        if(GlobalParam.param[127].GetState() == CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length))){
            // A code of 100 or more is looked up after subtracting 100 and gets the (INV) suffix;
            // the guard above limits such codes to 100..103. Example: 102 shows entry 2 followed
            // by (INV), while 2 shows entry 2 alone.
            if(GlobalParam.param[127].GetVal() >=100) {
                btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()-100] + "(INV)");
            } else btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()]);
            btnParStrAggignIn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility(GONE);
            // Clearing the animation stops the endless spin started in the receive branch.
            btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[127].GetState() == CodeState.STATE_RCV){
            // In the receive state the wait icon spins without end in place of the value, until a
            // reply changes the state.
            btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim);
            btnParStrAggignIn1.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility(VISIBLE);

        }else{
            // прочерки
            btnParStrAggignIn1.getTVParamVal().setText("---");
            // Any other state, or a received code outside both accepted ranges, shows dashes.
            btnParStrAggignIn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
        }

    }

    //=============  AssignIn2_disp ===================================================
    private void AssignIn2_disp(){
        // вдруг параметр еще не пришел
        if(GlobalParam.param[128].GetState() == CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length))){
            // The same drawing rules as AssignIn1_disp, applied to param 128 and the second row.
            if(GlobalParam.param[128].GetVal() >=100) {
                btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()-100] + "(INV)");
            } else   btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()]);
            btnParStrAggignIn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[128].GetState() == CodeState.STATE_RCV){
            btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim);
            btnParStrAggignIn2.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility(VISIBLE);

        }else{
            // прочерки
            btnParStrAggignIn2.getTVParamVal().setText("---");
            btnParStrAggignIn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
        }

    }

    //=============  AssignIn3_disp ===================================================
    private void AssignIn3_disp(){
        // вдруг параметр еще не пришел
        if(GlobalParam.param[129].GetState() == CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length))){
            // The same drawing rules as AssignIn1_disp, applied to param 129 and the third row.
            if(GlobalParam.param[129].GetVal() >=100) {
                btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()-100] + "(INV)");
            } else   btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()]);
            btnParStrAggignIn3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[129].GetState() == CodeState.STATE_RCV){
            btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim);
            btnParStrAggignIn3.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility(VISIBLE);

        }else{
            // прочерки
            btnParStrAggignIn3.getTVParamVal().setText("---");
            btnParStrAggignIn3.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
        }

    }

    //=============  AssignIn4_disp ===================================================
    private void AssignIn4_disp(){
        // вдруг параметр еще не пришел
        if(GlobalParam.param[130].GetState() == CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length))){
            // The same drawing rules as AssignIn1_disp, applied to param 130 and the fourth row.
            if(GlobalParam.param[130].GetVal() >=100) {
                btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()-100] + "(INV)");
            } else   btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()]);
            btnParStrAggignIn4.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[130].GetState() == CodeState.STATE_RCV){
            btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim);
            btnParStrAggignIn4.getTVParamVal().setVisibility(GONE);
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility(VISIBLE);

        }else{
            // прочерки
            btnParStrAggignIn4.getTVParamVal().setText("---");
            btnParStrAggignIn4.getTVParamVal().setVisibility(VISIBLE);
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility(GONE);
            btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
        }

    }



    //=============  обновление состояния параметров  ===================================================
    private void RefreshStateParam() {
        // Redraws all four rows from GlobalParam; each null check skips a row that has not been
        // built yet.
        if(btnParStrAggignIn1!=null) AssignIn1_disp();
        if(btnParStrAggignIn2!=null) AssignIn2_disp();
        if(btnParStrAggignIn3!=null) AssignIn3_disp();
        if(btnParStrAggignIn4!=null) AssignIn4_disp();

    }

    //=============   Парсинг принятых данных  ===========================================================
    private void ParsingAnswerServer(String mess,int len_wait) {
        // A reply is accepted by the CRC rule: CRC-16 over all bytes but the last two, low byte at
        // length-2, high byte at length-1, plus an exact match with len_wait. For a 23-byte reply
        // the CRC covers bytes 0..20 and is compared with bytes 21 and 22, so the input codes at
        // 17..20 are covered by it.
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



                        // Each input code comes from one byte, 17 to 20, passed to ConvByteToInt
                        // with a zero first byte. The codes are stored even when the delay flag
                        // later skips the state change, so a row set to receive by a write keeps
                        // its wait icon until a later reply updates the states.
                        GlobalParam.param[127].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                        GlobalParam.param[128].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
                        GlobalParam.param[129].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
                        GlobalParam.param[130].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));


                    }

                    // An accepted reply that follows a write only clears the delay flag; only a
                    // reply without the flag marks all parameters received and redraws the rows.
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
        // The reply length passed here is LEN_WAIT_READ, the only length whose input values are
        // parsed.
        String mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 30);
        if(mTCPClientService!=null)
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess,3, 20,5,LEN_WAIT_READ);
    }

    //=============  Запрос записи одного параметров ===================================================
    private void SendReqSaveParam(int addr_elem,int data) {
        // A write expects an 8-byte reply, so its reply never reaches the branch that reads codes,
        // which needs 23 bytes. The delay flag is set even without a connection.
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


             // Row ids 127..130 map to write addresses 300..303, and btn_code is written as the
             // new code; any other id does nothing.
             if( btn_id== 127)
            { SendReqSaveParam(300,btn_code);
                // Putting the parameter in the receive state makes its row show the wait icon
                // until a reply updates the state.
                GlobalParam.param[127].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn1_disp();
            } else  if( btn_id== 128)
            { SendReqSaveParam(301,btn_code);
                GlobalParam.param[128].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn2_disp();
            } else if( btn_id== 129)
            { SendReqSaveParam(302,btn_code);
                GlobalParam.param[129].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn3_disp();
            } else  if( btn_id== 130)
            { SendReqSaveParam(303,btn_code);
                GlobalParam.param[130].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn4_disp();
            }


        };

        @Override
        public void callingBackGoto(int btn_id){
            // Passes the row id to the host as the window type; SetInterfaceCB must have been
            // called before this fires.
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
        // Setting every parameter to the receive state before redrawing makes all rows show the
        // wait icon until fresh data arrives.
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
        // Cancelling the timer stops new ticks, and removing queued messages drops a tick already
        // posted, so TimerTick does not run after destroy.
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
        // With no service set, visibility stays unchanged, so the list keeps the GONE state set in
        // initComponent.
        if (mTCPClientService != null) {
            if ((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled)) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }


    /**
     * The host passes each reply here, with len_wait as the length it expected; that length is
     * compared with the decoded byte count.
     */
    public void m_SendToParse(String data,int len_wait) {
        ParsingAnswerServer(data,len_wait);
    };

    public void m_IsConn() {
    };

    /**
     * A read requested by the host; nothing is queued unless a service is set and connected.
     */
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
