/*
 * Shows a settings list for the pool controller (pool volume, load, display brightness and two
 * navigation entries) and keeps it in step with the controller through a TCPClientService. The
 * host calls m_SendMainFrame to queue a read request and passes each reply to m_SendToParse. That
 * method checks the CRC and length, copies the values into the shared GlobalParam.param slots 21,
 * 22 and 23, and redraws them. Edits from the rows arrive through BtnParamStringCallback, which
 * queues a write and puts the slot in the waiting state until a later reply. A 100 ms timer shows
 * the list only while the controller is connected and the window is enabled.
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

public class WinSP3Setting extends RelativeLayout {

    public final String TAG = "WinSP3Setting";
    /**
     * Expected byte length of a full read reply: data up to index 25, plus the two CRC bytes at 26
     * and 27.
     */
    private static final int LEN_WAIT_READ = 28;

    private static final int k = -5;
    private static final int m = -8;

    private LinearLayout LL_Win_List;
    /**
     * Set by setEnable. TimerTick shows the list only when this is true and the controller is
     * connected, so a window that is built but not enabled stays hidden.
     */
    public boolean flIsEnabled;

    private Timer timer;
    private TCPClientService mTCPClientService;
    private Handler handler_tim;

    private Context mContext;

    private BtnParamString btnParStrVolBass;            // Состояние объема бассейна
    private BtnParamString btnParStrLoadBass;           // Состояние нагрузки бассейна
    private BtnParamString btnParStrGoFiltDoliv;        // Переход к фильтрации
    private BtnParamString btnParStrGoDosingInfo;       // Информация о дозации
    private BtnParamString btnParStrBL_BR;              // Яркость дисплея

    // Интерфейс callback для активити
    InterfaceWin callBackInterf;

    // Конструктор
    public WinSP3Setting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        li.inflate(R.layout.win_list, this);
        //
        flIsEnabled = false;
        //
        btnParStrVolBass = new BtnParamString(mContext, 22, "Объем бассейна:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrLoadBass = new BtnParamString(mContext, 21, "Нагрузка:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.LoadPool);
        btnParStrGoFiltDoliv = new BtnParamString(mContext, 19, "ФИЛЬТРАЦИЯ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15, "СТАТИСТИКА ДОЗАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrBL_BR  = new BtnParamString(mContext, 23, "Яркость дисплея:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        //
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);
        //
        LL_Win_List.setVisibility(GONE);
        //
        GlobalParam.param[21].SetValMin(0);
        // The upper bound is the last valid index of LoadPool, so the label lookup in
        // PoolLoad_disp stays within the array.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);
        //
        handler_tim = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        //
        timer = new Timer();
        // The first tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        //
        RefreshStateParam();
        //
        ParamStringCB = new BtnParamStringCallback();
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only posts an empty message; all view work happens in
            // handleMessage.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //
    // Callback для объекта  BtnParamString
    BtnParamStringCallback ParamStringCB;

    // Реализация методов интерфейса callback для объекта BtnParamString
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {

        /**
         * Each editable row maps to its own controller address: slot 22 is written to 3110, slot
         * 21 to 3250 and slot 23 to 200. The write is queued first, then the slot is forced to
         * STATE_RCV so the row shows the wait animation until a reply confirms it. Any other id is
         * ignored.
         */
        public void callingBack(int id, int val) {
            if(id == 22){
                SendReqSaveParam(3110, val);
                GlobalParam.param[22].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolValBass_disp();
            } else
            if(id == 21){
                SendReqSaveParam(3250, val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            } else
            if(id == 23){
                SendReqSaveParam(200, val);
                GlobalParam.param[23].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolBL_BR_disp();
            }

        }

        /**
         * Forwards the navigation row's id to the activity; SetInterfaceCB must have been called
         * before this.
         */
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
            // Не используется в данной реализации
        }

        // Не используется в данной реализации
        @Override
        public void callingBackString(int id, String param) {
        }
    }

    // Установка callback для объектов BtnParamString
    public void setCB_from_Activity(){
        // Passes BtnParamString the callback object, which is built at the end of initComponent.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //
    // Остановка таймеров кнопок
    private void btnFinish() {
        // Stops each row's own timer; called from m_onStop.
        btnParStrVolBass.TimerCancel();
        btnParStrLoadBass.TimerCancel();
        btnParStrGoFiltDoliv.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    // Объем бассейна
    private void PoolValBass_disp() {
        // Three display states. STATE_YES shows the stored value. STATE_RCV hides the text and
        // loops the wait animation. Any other state shows the "--.-" placeholder and stops the
        // animation.
        if (GlobalParam.param[22].GetState() == CodeState.STATE_YES) {
            btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
            btnParStrVolBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        } else
        if (GlobalParam.param[22].GetState() == CodeState.STATE_RCV) {
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrVolBass.getTVParamVal().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrVolBass.getTVParamVal().setText("--.-");
            btnParStrVolBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        }
    }

    // Нагрузка бассейна
    private void PoolLoad_disp() {
        if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
            // The stored load value indexes GlobalParam.LoadPool directly, so a value of 2 shows
            // the label LoadPool[2].
            btnParStrLoadBass.getTVParamVal().setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStrLoadBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        } else
        if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrLoadBass.getTVParamVal().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrLoadBass.getTVParamVal().setText("--.-");
            btnParStrLoadBass.getTVParamVal().setVisibility(VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        }
    }

    // ЯРKOCТЬ "BACKLIGHT" ДИСПЛЕЯ
    private void PoolBL_BR_disp(){
        // Same three states as the volume row, except that an unknown brightness is shown as a
        // single dash.
        if(GlobalParam.param[23].GetState() == CodeState.STATE_YES){
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        } else
        if(GlobalParam.param[23].GetState() == CodeState.STATE_RCV){
            btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
            btnParStrBL_BR.getTVParamVal().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBL_BR.getTVParamVal().setText("-");
            btnParStrBL_BR.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        }
    }


    // Обновить состояние всех параметров
    private void RefreshStateParam(){
        // Each row is redrawn only if its button exists, so a call made before the rows are built
        // does nothing for them.
        if(btnParStrVolBass != null)
            PoolValBass_disp();
        if(btnParStrLoadBass != null)
            PoolLoad_disp();
        if(btnParStrBL_BR != null)
            PoolBL_BR_disp();
    }

    //
    // Разбор ответа контроллера: проверка CRC16 (младший байт перед старшим в конце) и длины, затем чтение параметров
    private void ParsingAnswerServer(String mess, int len_wait) {
        // строка достаточной длины -------------------------------------------------
        if(mess.length() < 8) return;
        //
        int mess_len;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        // Рассчитываем контрольную сумму
        mess_len = rx_mess.length;
        // The CRC16 covers every byte except the last two, which carry the checksum itself.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        //
        // если контрольные суммы совпадают -------------------------------------------------
        if(((byte)((crc >> 8) & 0xFF)) == rx_mess[mess_len - 1]  && ((byte)(crc & 0xFF)) == rx_mess[mess_len - 2]) {
            // Проверка на длину пришедшей строки lenght_wait - длина для каждого типа пришедшей строки своя
            // в том числе при запросе отдельного параметра
            if (len_wait != rx_mess.length) return;
            //
            // Контроллер подключен -------------------------------------------------
            if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
            // длина принятой строки с данными равна LEN_WAIT_READ -------------------------------------------------
            if (WinSP3Setting.LEN_WAIT_READ == rx_mess.length){
                // Разбираем маcсив с данными для каждого отображаемого параметра
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];
                // Время
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // The time label joins bytes 5, 4 and 3, in that order, each formatted by
                // MyConvert.ConvByteToStr and separated by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
                // ОБЪЕМ БАССЕЙНА
                GlobalParam.param[22].SetVal( MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]) );
                // The volume value comes from bytes 16 and 17, and its limits come from the
                // two-byte pairs 18–19 (minimum) and 20–21 (maximum).
                GlobalParam.param[22].SetValMin( MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]) );
                GlobalParam.param[22].SetValMax( MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]) );
                // НАГРУЗКА БАССЕЙНА
                GlobalParam.param[21].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[22]) );
                // ЯРKOCТЬ "BACKLIGHT" ДИСПЛЕЯ
                GlobalParam.param[23].SetVal( MyConvert.ConvByteToInt((byte)0, rx_mess[23]) );
                // Like the load in byte 22 and the brightness value in byte 23, these limits are
                // single bytes passed with a zero high byte: byte 24 gives the minimum and byte 25
                // the maximum.
                GlobalParam.param[23].SetValMin( MyConvert.ConvByteToInt((byte)0, rx_mess[24]) );
                GlobalParam.param[23].SetValMax( MyConvert.ConvByteToInt((byte)0, rx_mess[25]) );
            }
            // -------------------------------------------------
            // Взводим признак подтверждения
            mTCPClientService.setConfirm();
            //
            // Обновляем состояние параметров -------------------------------------------------
            if (!mTCPClientService.isFlDelayRefreshStatus()){
                // With no write pending, every GlobalParam slot is marked STATE_YES and the rows
                // redraw with the values just parsed.
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                // After a write, the first reply that passes the CRC and length checks only clears
                // the flag. Edited rows keep the wait animation until the next such reply marks
                // them STATE_YES.
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    // Отправить запрос всех параметров
    private void SendReqAllParam() {
        // Builds this window's read request with GlobalParam.GetParam and argument 2. It is queued
        // only while connected, and a reply of LEN_WAIT_READ bytes is expected.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
        if(mTCPClientService != null && mTCPClientService.isConnected()){
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    // Отправить запрос на сохранение параметра
    private void SendReqSaveParam(int addr_elem, int data) {
        //
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null){
            if(mTCPClientService.isConnected()){
                // Write replies are expected to be 8 bytes long; ParsingAnswerServer compares this
                // with the actual length.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // The delay flag is set even when not connected, so the next valid reply skips the
            // state update once.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //
    public void m_onResume(){
        // Resumes resending, then marks every slot STATE_RCV so all rows show the wait animation
        // until a reply arrives.
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause(){
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop(){
        btnFinish();
    }

    public void m_onDestroy(){
        // The timer is cancelled before the handler queue is cleared, so no new tick is posted
        // after the pending ones are removed.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() {
        if(mTCPClientService != null){
            // When no service is set, visibility is left as it is, so the list stays hidden as it
            // was at construction.
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish(){
        // Marks every slot STATE_NO. The rows show placeholders only at their next redraw, since
        // nothing is redrawn here.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
    }

    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }
    //----------------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }
    //----------------------------------------------------------------------------
    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }
    //----------------------------------------------------------------------------
    // Класс-интерфейс наружу
    public interface InterfaceWin {
        void cb_SetWin(int num_win);
    }
}
