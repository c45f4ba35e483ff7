/*
 * Builds a settings window with two selectors that assign a function to each peripheral output,
 * kept in step with GlobalParam entries 135 and 136. The host asks for data through
 * m_SendMainFrame and passes each reply to m_SendToParse. A valid reply stores both values and
 * redraws them. A user choice arrives through BtnParamStringCallback, is written with
 * SendReqSaveParam, and puts that entry back into the waiting state. A 100 ms Timer posts to a
 * Handler, which shows the list only while the station link is up and setEnable(true) has been
 * called.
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

//Настройка выходов периферии
public class WinACCSetPeriferyOut extends RelativeLayout {

    public final String TAG = "WinACCSetPeriferyOut";

    //Таймер
    private Timer timer;
    /**
     * Created in initComponent without a Looper argument, so it binds to the constructing thread;
     * TimerTick therefore runs there rather than on the Timer thread that posts to it.
     */
    private Handler handler_tim;

    /**
     * Null until setTCPClientService is called; while it is null, TimerTick leaves the list's
     * visibility unchanged.
     */
    private TCPClientService mTCPClientService;

    private Context mContext;

    /**
     * Byte length of a full read reply. ParsingAnswerServer reads fields only from frames of
     * exactly this size, and SendReqAllParam queues its request with this value.
     */
    private static final int LEN_WAIT_READ = 22;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;


    /**
     * Set through setEnable; the list becomes visible only while this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;
    private LinearLayout LL_Win_List;


    /**
     * Set by SetInterfaceCB; callingBackGoto calls it directly, so it must be set before any goto
     * event arrives.
     */
    InterfaceWin callBackInterf;
    public interface InterfaceWin {
        void cb_SetWin(int windowId);
    }


    private BtnParamString btnParStrAggignOut1;
    private BtnParamString btnParStrAggignOut2;



    /**
     * Texts for each assignment, indexed by the parameter value: 0 shows "НЕ ИСПОЛЬЗУЕТСЯ" and 3
     * shows "ДОЗ. НАСОС pH".
     */
    public static final String[] AssignOutStr = new String[]{
            "НЕ ИСПОЛЬЗУЕТСЯ",
            "АВАРИЯ",
            "ЗАПУСК ПРОМЫВКИ",
            "ДОЗ. НАСОС pH",
            "ДОЗ. НАСОС Cl",
            "ДОЗ. НАСОС o2",
            "ДОЗ. НАСОС Floc",
            "ДОЗ. НАСОС Alg",
    };



    public WinACCSetPeriferyOut(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Adds both selectors to the shared list layout, fixes their value range, starts the
     * visibility timer and draws the initial state. The list starts hidden with flIsEnabled false,
     * so nothing shows until setEnable(true) and a live connection.
     */
    private void initComponent(){
        //Подключаем xml разметку
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;//Запрещаем вход в окно

        // The ids bind each selector to GlobalParam entries 135 and 136, and
        // BtnParamStringCallback routes edits by the same ids.
        btnParStrAggignOut1 = new BtnParamString(mContext, 135, "Выход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);
        btnParStrAggignOut2 = new BtnParamString(mContext, 136, "Выход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, AssignOutStr);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAggignOut1);
        LL_Win_List.addView(btnParStrAggignOut2);

        LL_Win_List.setVisibility(View.GONE);

        GlobalParam.param[135].SetValMin(0);
        // The maximum is set to the last valid index; AssignOut1_disp
        // indexes the array directly with the value.
        GlobalParam.param[135].SetValMax(AssignOutStr.length - 1);

        GlobalParam.param[136].SetValMin(0);
        GlobalParam.param[136].SetValMax(AssignOutStr.length - 1);



        //Таймер, по которому обновляем видимость окна
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            };
        };
        // Fires at once and then every 100 ms, until m_onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws whatever state the two entries hold at construction, before any reply has arrived.
        RefreshStateParam();

        //Коллбэк
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this window's callback through a class-level call on BtnParamString; edits reach
     * BtnParamStringCallback only after this call.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the selectors' own timers; m_onStop calls it.
     */
    private void btnFinish(){
        btnParStrAggignOut1.TimerCancel();
        btnParStrAggignOut2.TimerCancel();
    }

    // Состояние 2 - значение получено, 1 - ожидание ответа станции
    private void AssignOut1_disp(){
        // In state 2 the value indexes AssignOutStr directly; a value outside 0..7 from the
        // station shows "---" instead.
        if(GlobalParam.param[135].GetState() == CodeState.STATE_YES && GlobalParam.param[135].GetVal() < AssignOutStr.length){
            btnParStrAggignOut1.getTVParamVal().setText(AssignOutStr[GlobalParam.param[135].GetVal()]);
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);//вкл
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);//выкл
            //Снять анимацию
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        }
        else{
            // While a read or save is pending, the text is hidden and the wait icon repeats
            // endlessly until a later redraw finds another state.
            if(GlobalParam.param[135].GetState() == CodeState.STATE_RCV) {
                btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
                btnParStrAggignOut1.getTVParamVal().setVisibility(View.GONE);//выкл
                btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.VISIBLE);//вкл
            }
            else{
                // Any other state, for example after m_Finish marks every entry as absent, shows a
                // placeholder.
                btnParStrAggignOut1.getTVParamVal().setText("---");
                btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);//вкл
                btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);//выкл
                //Снять анимацию
                btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    /**
     * Same three-way display as AssignOut1_disp, applied to entry 136 and the second selector.
     */
    private void AssignOut2_disp(){
        if(GlobalParam.param[136].GetState() == CodeState.STATE_YES && GlobalParam.param[136].GetVal() < AssignOutStr.length){
            btnParStrAggignOut2.getTVParamVal().setText(AssignOutStr[GlobalParam.param[136].GetVal()]);
            btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);//вкл
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);//выкл
            //Снять анимацию
            btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
        }
        else{
            if(GlobalParam.param[136].GetState() == CodeState.STATE_RCV) {

                btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
                btnParStrAggignOut2.getTVParamVal().setVisibility(View.GONE);//выкл
                btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.VISIBLE);//вкл
            }
            else{
                btnParStrAggignOut2.getTVParamVal().setText("---");
                btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);//вкл
                btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);//выкл
                //Снять анимацию
                btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
            }
        }
    }


    /**
     * Redraws both selectors from GlobalParam; the null checks guard calls made before the buttons
     * exist.
     */
    private void RefreshStateParam(){
        if(btnParStrAggignOut1 != null)
            AssignOut1_disp();
        if(btnParStrAggignOut2 != null)
            AssignOut2_disp();
    }

    /**
     * Accepts a reply only if its string has at least 8 characters, its last two bytes match the
     * CRC16 of the bytes before them, and its byte length equals len_wait. For example, a CRC of
     * 0x1234 must end the frame as 0x34 then 0x12. A frame of LEN_WAIT_READ bytes also updates the
     * time line and both values. Any accepted frame confirms the request and, unless a save is
     * pending, marks every entry received and redraws.
     */
    private void ParsingAnswerServer(String mess, int len_wait){
        if(mess.length() < 8)   return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        //Проверка CRC
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if((byte)(crc >> 8 & 0xFF) != rx_mess[mess_len-1])    return;
        if((byte)(crc & 0xFF) != rx_mess[mess_len-2])   return;

        // len_wait comes from the caller for each reply, so a frame of any other size is dropped
        // before it touches state.
        if(len_wait != rx_mess.length)  return;

        // Only a frame that passed the CRC and length checks refreshes the connection flag that
        // TimerTick reads.
        if(mTCPClientService!= null) mTCPClientService.SetClientIsConnectedToStation();//Сбрасываем флаг разрыв соединения
        if(LEN_WAIT_READ == rx_mess.length) {
            byte rxByte10 = rx_mess[10];
            byte rxByte11 = rx_mess[11];
            byte rxByte12 = rx_mess[12];
            byte rxByte13 = rx_mess[13];
            byte rxByte14 = rx_mess[14];
            byte rxByte15 = rx_mess[15];
            // Bytes 5, 4 and 3 are shown in that order, joined by colons, in the TV_Time view of
            // the shared layout.
            TextView TV_Time = findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
            //Сохраняем значения
            GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte)(0), rx_mess[17]));
            GlobalParam.param[136].SetVal(MyConvert.ConvByteToInt((byte)(0), rx_mess[18]));
        }

        //Было ли не подтверждение
        mTCPClientService.setConfirm();

        //Если это задержка для ожидания сохранения значения в Станции после его изменения
        if(mTCPClientService.isFlDelayRefreshStatus() == false){
            GlobalParam.SetParamStateAllYes();
            //Обновить Парам
            RefreshStateParam();
        }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    //                          Отсылка сообщений на сервер
    //Запрос всех параметров
    private void SendReqAllParam(){
        // The request is queued only while connected; otherwise it is dropped, not kept for later.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 31);
        if(mTCPClientService!= null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Writes data to element address addr_elem, passing 8 where the read request passes
     * LEN_WAIT_READ. The delay flag is set even when the write was not queued.
     */
    private void SendReqSaveParam(int addr_elem, int data){
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService!= null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes the resend queue, then puts every entry into the waiting state and redraws, so wait
     * icons show until the first accepted reply.
     */
    public void m_onResume(){
        if(mTCPClientService!= null) mTCPClientService.ResendResume();
        //Парам обновить
        GlobalParam.SetParamStateAllRCV();
        //Обновить Парам
        RefreshStateParam();
    }

    public void m_onPause(){
        if(mTCPClientService!= null) mTCPClientService.ResendPause();
    }

    public void m_onStop(){
        btnFinish();
    }

    /**
     * No new timer is started afterwards, so list visibility stops updating once this runs.
     */
    public void m_onDestroy(){
        timer.cancel();
    }

    /**
     * Runs on the Handler's thread every 100 ms. Visibility follows the connection flag refreshed
     * in ParsingAnswerServer and flIsEnabled.
     */
    private void TimerTick(){
        if(mTCPClientService!= null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled == true) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * len_wait is the byte length the reply must have to be accepted.
     */
    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every entry as absent, so the next redraw shows "---".
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
    }

    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    //                          Обновление экрана через таймер
     class UpdateTimeTask extends TimerTask {
         /**
          * Runs on the Timer thread, so it only posts a message and leaves the view work to
          * handler_tim.
          */
         public void run() {
             handler_tim.sendEmptyMessage(0);
         }
     }

    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }

    BtnParamStringCallback ParamStringCB;
    /**
     * Ids 135 and 136 match the BtnParamString ids given in initComponent; events with other ids
     * are ignored by callingBack.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int val) {
            //Сохранить параметр на станцию
            if(id == 135) {
                // Writes the new value to element address 0x0140, then marks the entry as waiting,
                // so the wait icon shows until a reply arrives.
                SendReqSaveParam(0x0140, val);
                GlobalParam.param[135].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut1_disp();
            }
            else if(id == 136) {
                SendReqSaveParam(0x0141, val);
                GlobalParam.param[136].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut2_disp();
            }
        }
        public void callingBackString(int id, String s) {
        }
        public void callingBackCommand(int id, int cmd) {
        }
        /**
         * Passes the pressed button's id to the host through callBackInterf to switch windows.
         */
        public void callingBackGoto(int id) {
            //Перейти на форму
            callBackInterf.cb_SetWin(id);
        }
    }

}
