/*
 * Shows seven station parameters as rows of BtnParamString buttons: filter control, filter period,
 * flow-sensor inversion, and four top-up (долив) settings. It reads them from the station and
 * writes user edits back through TCPClientService. m_SendMainFrame queues a read request, and the
 * reply comes back through m_SendToParse, is CRC-checked, decoded into the shared
 * GlobalParam.param array, and then each *_disp method redraws its row from that parameter's
 * state. Edits arrive in BtnParamStringCallback.callingBack, which queues a write and marks the
 * parameter as awaiting a reply. A 100 ms Timer posts to a Handler so that list visibility changes
 * on the thread that built the view.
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

/**
 * Holds no parameter values itself: every value, limit and state lives in GlobalParam.param, so
 * other windows that use the same indices see the same data.
 */
public class WinJuniorProFiltDoliv extends RelativeLayout {
    public final String TAG = "WinJuniorProFiltDoliv";

    /**
     * Context passed to the constructor; each BtnParamString row is built with it.
     */
    private Context mContext;
    /**
     * Read by TimerTick on every tick; while false, the list stays hidden even when the station is
     * connected.
     */
    public boolean flIsEnabled;
    /**
     * Null until setTCPClientService is called; most send and lifecycle methods check for null,
     * and TimerTick leaves visibility untouched while it is null.
     */
    private TCPClientService mTCPClientService;

    private static final int m = -8;
    private static final int k = -5;
    /**
     * Byte length of the full read reply: parameter bytes run up to index 39, and the CRC occupies
     * the last two bytes, 40 and 41.
     */
    private static final int LEN_WAIT_READ = 42;

    /**
     * The numeric argument each button gets matches the GlobalParam.param index its *_disp method
     * shows and the program_id that callingBack switches on.
     */
    private BtnParamString btnParStrFiltControl;
    private BtnParamString btnParStrFiltTime;
    private BtnParamString btnParStrInPotokInv;
    private BtnParamString btnParStrDolivEn;
    private BtnParamString btnParStrDolivAverage;
    private BtnParamString btnParStrDolivDur;
    private BtnParamString btnParStrDolivPause;

    /**
     * Created at the end of initComponent; it handles button events only after setCB_from_Activity
     * registers it.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Container from R.layout.win_list; the rows are added to it, and TimerTick toggles its
     * visibility.
     */
    private LinearLayout LL_Win_List;

    // инициализация CallBAck взаимодействий
    public interface InterfaceWin {
        /**
         * Receives the id forwarded by callingBackGoto.
         */
        void cb_SetWin(int n_win);
    }
    InterfaceWin callBackInterf;//инициализируется в SetInterfaceCB()

    /**
     * Must be called before any button issues a goto event, since callingBackGoto calls
     * callBackInterf without a null check.
     */
    public void SetInterfaceCB(InterfaceWin iCB){
        this.callBackInterf = iCB;
    }


    /**
     * Only a Context constructor exists, so the view is built in code, not inflated from XML
     * attributes.
     */
    public WinJuniorProFiltDoliv(Context paramContext) {
        super(paramContext);
        mContext = paramContext;
        initComponent();
    }

    /**
     * Inflates the layout into this RelativeLayout, builds the rows, starts the tick timer and
     * does a first redraw; the order matters because RefreshStateParam needs the buttons to exist.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        btnParStrFiltControl = new BtnParamString(mContext, 160, "Фильтр.контроль:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltTime = new BtnParamString(mContext, 161, "Фильтр.сут.:(ч):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrInPotokInv = new BtnParamString(mContext, 167, "Инв.датч.потока:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        // подключение компонентов
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // Only the filter-control, filter-period and flow-inversion rows are attached; the four
        // top-up buttons are still built, redrawn and cancelled with them.
        LL_Win_List.addView(btnParStrFiltControl);
        LL_Win_List.addView(btnParStrFiltTime);
        LL_Win_List.addView(btnParStrInPotokInv);

        // Hidden at start; TimerTick shows it once the station link is up and the window is
        // enabled.
        LL_Win_List.setVisibility(View.GONE);
        // Built on the constructing thread, so TimerTick runs there; the Timer thread itself only
        // sends message 0 and never touches views.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // обновляем видимость списка
                TimerTick();
            };
        };
        timer = new Timer();
        // Ticks every 100 ms from construction until m_onDestroy cancels this timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws every row from the current GlobalParam states before any reply arrives.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this window's callback through a static BtnParamString method; the host calls it
     * when this window should receive button events.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each row's own timer; reached only through m_onStop.
     */
    private void btnFinish(){
        btnParStrFiltControl.TimerCancel();
        btnParStrFiltTime.TimerCancel();
        btnParStrInPotokInv.TimerCancel();
        btnParStrDolivEn.TimerCancel();
        btnParStrDolivAverage.TimerCancel();
        btnParStrDolivDur.TimerCancel();
        btnParStrDolivPause.TimerCancel();
    }

    /**
     * Each *_disp method picks one of three looks from the parameter state: STATE_YES shows the
     * value, STATE_RCV shows a spinning wait icon, and anything else shows dashes.
     */
    private void FiltControl_disp(){
        // параметр фильтр контроль (состояние 2 - значение получено, 1 - ожидание ответа)
        if(GlobalParam.param[160].GetState() == CodeState.STATE_YES){
            // The value indexes OnOffStr directly, e.g. value 1 shows OnOffStr[1]; the value must
            // lie within that array's bounds.
            btnParStrFiltControl.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[160].GetVal()]);
            btnParStrFiltControl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltControl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltControl.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[160].GetState() == CodeState.STATE_RCV){
            // Infinite repeat keeps the icon spinning until a later redraw in another state calls
            // clearAnimation.
            btnParStrFiltControl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltControl.getIVParamVal_wait().startAnimation(btnParStrFiltControl.anim);
            btnParStrFiltControl.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltControl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrFiltControl.getTVParamVal().setText("---");
            btnParStrFiltControl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltControl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltControl.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Numeric rows show GetValStr text and use "--" as the placeholder, while on/off rows use
     * "---".
     */
    private void FiltTime_disp(){
        // параметр фильтр сутки (ч)
        if(GlobalParam.param[161].GetState() == CodeState.STATE_YES){
            btnParStrFiltTime.getTVParamVal().setText(GlobalParam.param[161].GetValStr());
            btnParStrFiltTime.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltTime.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltTime.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[161].GetState() == CodeState.STATE_RCV){
            btnParStrFiltTime.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltTime.getIVParamVal_wait().startAnimation(btnParStrFiltTime.anim);
            btnParStrFiltTime.getTVParamVal().setVisibility(View.GONE);
            btnParStrFiltTime.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrFiltTime.getTVParamVal().setText("--");
            btnParStrFiltTime.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrFiltTime.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrFiltTime.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing as FiltControl_disp, for parameter 167.
     */
    private void InPotokInv_disp(){
        // параметр инверсия датчика потока
        if(GlobalParam.param[167].GetState() == CodeState.STATE_YES){
            btnParStrInPotokInv.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[167].GetVal()]);
            btnParStrInPotokInv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrInPotokInv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrInPotokInv.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[167].GetState() == CodeState.STATE_RCV){
            btnParStrInPotokInv.anim.setRepeatCount(Animation.INFINITE);
            btnParStrInPotokInv.getIVParamVal_wait().startAnimation(btnParStrInPotokInv.anim);
            btnParStrInPotokInv.getTVParamVal().setVisibility(View.GONE);
            btnParStrInPotokInv.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrInPotokInv.getTVParamVal().setText("---");
            btnParStrInPotokInv.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrInPotokInv.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrInPotokInv.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing, for the top-up on/off parameter 29.
     */
    private void DolivEn_disp(){
        // параметр долив вкл/выкл
        if(GlobalParam.param[29].GetState() == CodeState.STATE_YES){
            btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
            btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[29].GetState() == CodeState.STATE_RCV){
            btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
            btnParStrDolivEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrDolivEn.getTVParamVal().setText("---");
            btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same numeric drawing as FiltTime_disp, for parameter 28.
     */
    private void DolivAverage_disp(){
        // параметр долив усреднение (сек)
        if(GlobalParam.param[28].GetState() == CodeState.STATE_YES){
            btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[28].GetState() == CodeState.STATE_RCV){
            btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrDolivAverage.getTVParamVal().setText("--");
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same numeric drawing, for parameter 36.
     */
    private void DolivDur_disp(){
        // параметр долив длительность (мин)
        if(GlobalParam.param[36].GetState() == CodeState.STATE_YES){
            btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
            btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[36].GetState() == CodeState.STATE_RCV){
            btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
            btnParStrDolivDur.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrDolivDur.getTVParamVal().setText("--");
            btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same numeric drawing, for parameter 37.
     */
    private void DolivPause_disp(){
        // параметр долив пауза (час)
        if(GlobalParam.param[37].GetState() == CodeState.STATE_YES){
            btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
            btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }else if(GlobalParam.param[37].GetState() == CodeState.STATE_RCV){
            btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
            btnParStrDolivPause.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }else{
            btnParStrDolivPause.getTVParamVal().setText("--");
            btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws every row whose button exists; after initComponent all seven exist, so each call
     * redraws all seven.
     */
    private void RefreshStateParam(){
        if(btnParStrFiltControl!=null){
            FiltControl_disp();
        }
        if(btnParStrFiltTime!=null){
            FiltTime_disp();
        }
        if(btnParStrInPotokInv!=null){
            InPotokInv_disp();
        }
        if(btnParStrDolivEn!=null){
            DolivEn_disp();
        }
        if(btnParStrDolivAverage!=null){
            DolivAverage_disp();
        }
        if(btnParStrDolivDur!=null){
            DolivDur_disp();
        }
        if(btnParStrDolivPause!=null){
            DolivPause_disp();
        }
    }

    /**
     * len_wait is the byte length the caller expects; a frame of any other length, or one with a
     * bad CRC, is dropped with no state change.
     */
    private void ParsingAnswerServer(String mess, int len_wait){
        // Inputs under 8 characters are rejected before conversion, so the tail-byte indexing
        // below never runs on a very short frame.
        if(mess.length()< 8)return;

        byte rx_mess[];
        rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        //отработка ответа на загрузку параметров
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // The CRC is stored low byte first: for crc 0x1234, rx_mess[len-2] must be 0x34 and
        // rx_mess[len-1] must be 0x12.
        if (((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1])
                && ((byte) (crc & 0xFF) == rx_mess[mess_len - 2])
                && len_wait == rx_mess.length) {
            // Any valid frame, even a short acknowledgement, marks the station link as alive.
            if(mTCPClientService != null){mTCPClientService.SetClientIsConnectedToStation();}
            // Only a 42-byte frame carries parameters; the 8-byte reply that SendReqSaveParam
            // waits for skips straight to the confirmation steps.
            if (LEN_WAIT_READ == rx_mess.length){
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];

                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // The time text is built from bytes 5, 4 and 3, in that order, joined by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                        MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                        MyConvert.ConvByteToStr(rx_mess[3]));
                // фильтр контроль
                GlobalParam.param[160].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
                // фильтр сутки (ч)
                GlobalParam.param[161].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
                // The filter period gets fixed limits of 1 to 24 here, not limits read from the
                // frame.
                GlobalParam.param[161].SetValMin(1);
                GlobalParam.param[161].SetValMax(24);
                // долив вкл/выкл
                GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
                // долив усреднение (сек)
                GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
                // Top-up parameters take value, minimum and maximum from consecutive byte pairs;
                // single-byte fields pass (byte)0 as the first argument instead.
                GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
                // долив длительность (мин)
                GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
                GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
                GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
                // долив пауза (час)
                GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
                GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
                GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
                // инверсия датчика потока
                GlobalParam.param[167].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[39]));
            }
            // Runs after every valid frame, parameter frame or acknowledgement.
            mTCPClientService.setConfirm();//сбросить запрос на обновление переменных
            // After a write, SendReqSaveParam sets the delay flag, so the next valid frame only
            // clears it. Example: editing 161 sets it to STATE_RCV and the flag to true; the
            // 8-byte acknowledgement clears the flag, and the row keeps spinning; the following
            // 42-byte read sets all states to STATE_YES and redraws the new value.
            if(!mTCPClientService.isFlDelayRefreshStatus()){
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }
            else
                mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Requests the full parameter set with code 27 and waits for a LEN_WAIT_READ-byte reply;
     * nothing is queued when there is no service or it is disconnected.
     */
    private void SendReqAllParam(){
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 27);//Refresh всех параметров
        if(mTCPClientService != null && mTCPClientService.isConnected()){
            mTCPClientService.ResendsetDataToQueue(mess,
                    3,
                    20,
                    5,
                    LEN_WAIT_READ
            );
        }
    }

    /**
     * addr_elem is the station address that callingBack maps from program_id; an 8-byte
     * acknowledgement is expected.
     */
    private void SendReqSaveParam(int addr_elem, int data){
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService!=null){
            if(mTCPClientService.isConnected()){
                mTCPClientService.ResendsetDataToQueue(mess,
                        5,
                        20,
                        5,
                        8
                );
            }
            // Set even when disconnected, so the first valid frame after reconnecting is treated
            // as the write acknowledgement and skips the state refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter as awaiting a reply, so all rows spin until the next full read sets
     * STATE_YES.
     */
    public void m_onResume(){
        if(mTCPClientService != null){
            mTCPClientService.ResendResume(); //востановить опрос команд оперативного уравления
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause(){
        if(mTCPClientService != null){
            mTCPClientService.ResendPause(); //приостановить опрос команд оперативного уравления
        }
    }

    /**
     * Stops only the row timers; the tick timer keeps running until m_onDestroy.
     */
    public void m_onStop(){
        btnFinish();
    }
    /**
     * Cancels the Timer first so no new tick is posted, then removes any message 0 still queued,
     * so TimerTick does not run after destroy.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeMessages(0);
    }

    private Handler handler_tim;
    private Timer timer;

    /**
     * Runs on the Timer's background thread and only posts message 0 to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the list only when a service is attached, the station link is up and flIsEnabled is
     * true; with no service, visibility stays as it was, GONE after construction.
     */
    private void TimerTick() {
        if(mTCPClientService != null){
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled){
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else
                LL_Win_List.setVisibility(View.GONE);
        }
    }

    // передача ответа сервера на разбор
    public void m_SendToParse(String data, int len_wait){
        // Entry point for raw server replies; decoding and the CRC check happen in
        // ParsingAnswerServer.
        ParsingAnswerServer(data, len_wait);
    }
    public void m_Finish(){
        // Sets every parameter state to neither YES nor RCV, so rows show dashes the next time
        // they are drawn.
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){

    }
    /**
     * Starts a full read; the reply must then come back through m_SendToParse with LEN_WAIT_READ
     * as len_wait.
     */
    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    /**
     * Takes effect on the next tick, within about 100 ms, not immediately.
     */
    public void setEnable(boolean fl){
        this.flIsEnabled = fl;
    }

    /**
     * Until this is called, requests are not sent and the list stays hidden.
     */
    public void setTCPClientService(TCPClientService tTCPClientService){//привязал клиента

        mTCPClientService = tTCPClientService;
    }

    /**
     * Translates button events into station writes; only callingBack and callingBackGoto do
     * anything.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        //  изменение значения
        //  обработчик CallBack всех событий кнопок
        public void callingBack(int program_id,	int val){
            // Each program_id maps to a fixed write address (160 to 3562, 161 to 3563, 167 to
            // 3559, 29 to 3570, 28 to 3560, 36 to 3576, 37 to 3577); any other id is ignored. Each
            // branch queues the write, then marks its parameter STATE_RCV so its row spins until a
            // later full read.
            if(program_id == 160){
                SendReqSaveParam(3562, val);//запрос записи нового в память параметра
                GlobalParam.param[160].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                FiltControl_disp();

            }else if(program_id == 161){
                SendReqSaveParam(3563, val);//запрос записи нового в память параметра
                GlobalParam.param[161].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                FiltTime_disp();
            }else if(program_id == 167){
                SendReqSaveParam(3559, val);//запрос записи нового в память параметра
                GlobalParam.param[167].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                InPotokInv_disp();
            }else if(program_id == 29){
                SendReqSaveParam(3570, val);//запрос записи нового в память параметра
                GlobalParam.param[29].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                DolivEn_disp();
            }else if(program_id == 28){
                SendReqSaveParam(3560, val);//запрос записи нового в память параметра
                GlobalParam.param[28].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                DolivAverage_disp();
            }else if(program_id == 36){
                SendReqSaveParam(3576, val);//запрос записи нового в память параметра
                GlobalParam.param[36].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                DolivDur_disp();
            }else if(program_id == 37){
                SendReqSaveParam(3577, val);//запрос записи нового в память параметра
                GlobalParam.param[37].SetState(CodeState.STATE_RCV);//установить признака необходимости обновить результат
                RefreshStateParam();
                DolivPause_disp();
            }
        }
        public void callingBackString(int id, String val){
        }
        public void callingBackCommand(int id, int val){
        }
        /**
         * Forwards navigation requests to the host through the interface set by SetInterfaceCB.
         */
        public void callingBackGoto(int id){
            callBackInterf.cb_SetWin(id);
        }
    }
}
