/*
 * Builds the general settings window: up/down editors for GlobalParam entries 22 and 23, a choice
 * list for entry 21 drawn from GlobalParam.LoadPool, and two navigation entries with no value. The
 * host requests data through m_SendMainFrame and passes replies to m_SendToParse. A checked
 * 28-byte frame sets each value, and the station-supplied limits for 22 and 23. An edit arriving
 * through BtnParamStringCallback is written with SendReqSaveParam and that entry waits for
 * confirmation. A 100 ms Timer posts to a Handler that shows the list only while the station is
 * connected and setEnable(true) has been called.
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

//Настройка

public class WinACCSetting extends RelativeLayout {

    public final String TAG = "WinACCSetting";

    //Таймер
    private Timer timer;
    /**
     * Bound to the constructing thread, so TimerTick runs there and not on the Timer thread.
     */
    private Handler handler_tim;

    private TCPClientService mTCPClientService;

    private Context mContext;

    /**
     * Byte length of a full read reply: 26 data bytes followed by the two CRC bytes at 26 and 27.
     */
    private static final int LEN_WAIT_READ = 28;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;


    /**
     * Set through setEnable; the list is visible only while this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;
    private LinearLayout LL_Win_List;


    /**
     * Set by SetInterfaceCB; callingBackGoto calls it directly, so it must be set before a goto
     * event.
     */
    InterfaceWin callBackInterf;
    public interface InterfaceWin {
        void cb_SetWin(int windowId);
    }


    private BtnParamString btnParStrGoFiltDoliv;
    private BtnParamString btnParStrGoDosingInfo;
    private BtnParamString btnParStrVolBass;
    private BtnParamString btnParStrLoadBass;
    private BtnParamString btnParStrBL_BR;

    public WinACCSetting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent(){
        //Подключаем xml разметку
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;//Запрещаем вход в окно

        // Ids 22, 21 and 23 index GlobalParam.param and are matched again in callingBack. The
        // volume and brightness use up/down editing, and the load offers LoadPool as its choices.
        btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.LoadPool);
        // These two entries show no value: RefreshStateParam never draws them, and callingBack
        // ignores their ids 27 and 15.
        btnParStrGoFiltDoliv = new BtnParamString(mContext, 27, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrBL_BR = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);

        LL_Win_List.setVisibility(View.GONE);

        GlobalParam.param[21].SetValMin(0);
        // The maximum is the last index of LoadPool; PoolLoad_disp indexes
        // LoadPool directly with the value.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);

        //Таймер, по которому обновляем видимость окна
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            };
        };
        // Fires at once and then every 100 ms, until m_onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the state held at construction, before any reply has arrived.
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
     * Stops the timers of all five list entries; m_onStop calls it.
     */
    private void btnFinish(){
        btnParStrVolBass.TimerCancel();
        btnParStrLoadBass.TimerCancel();
        btnParStrGoFiltDoliv.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    // Состояние 2 - значение получено, 1 - ожидание ответа станции
    private void PoolValBass_disp(){
        // A received volume is shown as the text from GetValStr; a pending one shows an endlessly
        // repeating wait icon; any other state shows "--.-".
        if(GlobalParam.param[22].GetState() == CodeState.STATE_YES){
            btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
            btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE);//вкл
            btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);//выкл
            //Снять анимацию
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
        else{
            if(GlobalParam.param[22].GetState() == CodeState.STATE_RCV) {
                btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
                btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
                btnParStrVolBass.getTVParamVal().setVisibility(View.GONE);//выкл
                btnParStrVolBass.getIVParamVal_wait().setVisibility(View.VISIBLE);//вкл
            }
            else{
                btnParStrVolBass.getTVParamVal().setText("--.-");
                btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE);//вкл
                btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);//выкл
                //Снять анимацию
                btnParStrVolBass.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    private void PoolLoad_disp(){
        // The load value indexes GlobalParam.LoadPool directly, so a received 2 shows LoadPool[2]
        // rather than the number.
        if(GlobalParam.param[21].GetState() == CodeState.STATE_YES){
            btnParStrLoadBass.getTVParamVal().setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE);//вкл
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);//выкл
            //Снять анимацию
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
        else{
            if(GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {

                btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
                btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
                btnParStrLoadBass.getTVParamVal().setVisibility(View.GONE);//выкл
                btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.VISIBLE);//вкл
            }
            else{
                btnParStrLoadBass.getTVParamVal().setText("--.-");
                btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE);//вкл
                btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);//выкл
                //Снять анимацию
                btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    private void PoolBL_BR_disp(){
        // Brightness follows the same three states as the volume, but its placeholder is a single
        // "-".
        if(GlobalParam.param[23].GetState() == CodeState.STATE_YES){
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);//вкл
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);//выкл
            //Снять анимацию
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
        else{
            if(GlobalParam.param[23].GetState() == CodeState.STATE_RCV) {
                btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
                btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
                btnParStrBL_BR.getTVParamVal().setVisibility(View.GONE);//выкл
                btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.VISIBLE);//вкл
            }
            else{
                btnParStrBL_BR.getTVParamVal().setText("-");
                btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);//вкл
                btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);//выкл
                //Снять анимацию
                btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Redraws the three value-bearing entries; the null checks guard calls made before the buttons
     * exist.
     */
    private void RefreshStateParam(){
        if(btnParStrVolBass != null)
            PoolValBass_disp();
        if(btnParStrLoadBass != null)
            PoolLoad_disp();
        if(btnParStrBL_BR != null)
            PoolBL_BR_disp();
    }

    /**
     * Accepts a reply only if its string has at least 8 characters, its last two bytes match the
     * CRC16 of the rest, and its byte length equals len_wait. For example, a CRC of 0x1234 must
     * end the frame as 0x34 then 0x12. A 28-byte frame also refreshes the time line, values and
     * limits. Any accepted frame confirms the request and, unless a save is pending, marks every
     * entry received and redraws.
     */
    private void ParsingAnswerServer(String mess, int len_wait){
        if(mess.length() < 8)   return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        //Проверка CRC
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if((byte)(crc >> 8 & 0xFF) != rx_mess[mess_len-1])    return;
        if((byte)(crc & 0xFF) != rx_mess[mess_len-2])   return;

        // Drops any frame whose size differs from the one the caller expected for this reply.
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
            // Bytes 5, 4 and 3 are shown in that order, joined by colons, in the TV_Time view.
            TextView TV_Time = findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
            //Сохраняем значения и минимумы/максимумы
            GlobalParam.param[22].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
            GlobalParam.param[22].SetValMin(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
            GlobalParam.param[22].SetValMax(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));

            // The load is a single byte at 22; its range stays the one fixed in initComponent.
            GlobalParam.param[21].SetVal(MyConvert.ConvByteToInt((byte)(0), rx_mess[22]));

            // Brightness value, minimum and maximum are single bytes at 23, 24 and 25, each paired
            // with a zero byte.
            GlobalParam.param[23].SetVal(MyConvert.ConvByteToInt((byte)(0), rx_mess[23]));
            GlobalParam.param[23].SetValMin(MyConvert.ConvByteToInt((byte)(0), rx_mess[24]));
            GlobalParam.param[23].SetValMax(MyConvert.ConvByteToInt((byte)(0), rx_mess[25]));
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
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
        if(mTCPClientService!= null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Writes data to element address addr_elem, passing 8 where the read passes LEN_WAIT_READ. The
     * delay flag is set even when the write was not queued.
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
     * Resumes the resend queue, puts every entry into the waiting state and redraws, so wait icons
     * show until the first accepted reply.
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
     * No new timer is started, so list visibility stops updating after this.
     */
    public void m_onDestroy(){
        timer.cancel();
    }

    /**
     * Runs every 100 ms on the Handler's thread. Visibility follows the connection flag and
     * flIsEnabled, and nothing changes while no service is set.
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
     * Marks every entry as absent, so the next redraw shows placeholders.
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
         * Runs on the Timer thread, so it only posts a message and leaves view work to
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
     * Routes selector events by the ids given in initComponent.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int val) {
            //Сохранить параметр на станцию
            if(id == 22) {
                // Each id has its own element address: 22 goes to 0x0C26, 21 to 0x0CB2 and 23 to
                // 0x00C8. After sending, the entry is marked waiting and redrawn.
                SendReqSaveParam(0x0C26, val);
                GlobalParam.param[22].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolValBass_disp();
            }
            else if(id == 21) {
                SendReqSaveParam(0x0CB2, val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            }
            else if(id == 23){
                SendReqSaveParam(0x00C8, val);
                GlobalParam.param[23].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolBL_BR_disp();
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
