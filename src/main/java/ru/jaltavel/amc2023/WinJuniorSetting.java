/*
 * Shows and edits pool settings held in GlobalParam.param slots 22, 21 and 23, with two more
 * buttons, 27 and 15, that carry no value. Slot 22 uses an up/down editor, 21 a choice from
 * GlobalParam.LoadPoolShort, and 23 an up/down editor. m_SendMainFrame queues a read request
 * through TCPClientService. m_SendToParse checks each reply by CRC and length and stores the
 * values; for slots 22 and 23 it also stores limits sent by the station. A button change sends a
 * save request to one element and shows a spinner on that button until a later reply marks
 * parameters YES. A 100 ms Timer relayed through a Handler keeps the list visible only while
 * connected and enabled.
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

//окно - настройки
public class WinJuniorSetting extends RelativeLayout {

    public final String TAG = "WinJuniorSetting";
    private Context mContext;

    private static final int OFFSET_K = -5;
    private static final int OFFSET_M = -8;
    /**
     * Byte length of a full read reply: 26 data bytes plus a two-byte CRC. SendReqAllParam passes
     * it, and ParsingAnswerServer reads the fields only at this length.
     */
    private static final int LEN_WAIT_READ = 28;

    private TCPClientService mTCPClientService;
    /**
     * Created last in initComponent and registered only by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    private BtnParamString btnParStrVolBass;
    private BtnParamString btnParStrLoadBass;
    private BtnParamString btnParStrGoFiltDoliv;
    private BtnParamString btnParStrGoDosingInfo;
    private BtnParamString btnParStrBL_BR;

    private LinearLayout LL_Win_List;
    InterfaceWin callBackInterf;


    private Handler handler_tim;
    private Timer timer;

    /**
     * Set through setEnable; TimerTick shows the list only while this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;

    public WinJuniorSetting(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Each id is both the GlobalParam.param index and the id returned to callingBack or
        // callingBackGoto. Ids 27 and 15 are built with BTN_PARAM_EDIT_EMPTY, have no display
        // method or parse field here, and are skipped by RefreshStateParam.
        btnParStrVolBass = new BtnParamString(mContext, 22,"Объем бассейна:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrLoadBass = new BtnParamString(mContext, 21,"Нагрузка:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.LoadPoolShort);
        btnParStrGoFiltDoliv = new BtnParamString(mContext, 27,"ФИЛЬТРАЦИЯ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrGoDosingInfo = new BtnParamString(mContext, 15,"СТАТИСТИКА ДОЗАЦИИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);
        btnParStrBL_BR = new BtnParamString(mContext, 23,"Яркость дисплея:",BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolBass);
        LL_Win_List.addView(btnParStrLoadBass);
        LL_Win_List.addView(btnParStrGoFiltDoliv);
        LL_Win_List.addView(btnParStrGoDosingInfo);
        LL_Win_List.addView(btnParStrBL_BR);
        // Stays hidden until a TimerTick finds a connection with flIsEnabled set.
        LL_Win_List.setVisibility(View.GONE);

        // Only slot 21 gets a fixed range here, from 0 to the number of LoadPoolShort entries;
        // slots 22 and 23 get their limits from each read reply.
        GlobalParam.param[21].SetValMin(0);
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPoolShort.length);

        //------------ПЕРИОДИЧЕСКОЕ ОБНОВЛЕНИЕ ВИДИМОСТИ СПИСКА
        handler_tim = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer(); // Создаем таймер
        // Fires at once and then every 100 ms until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100); // Запуск без задержки, период 100 мс
        //------------ПЕРИОДИЧЕСКОЕ ОБНОВЛЕНИЕ ВИДИМОСТИ СПИСКА

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Receives button events for this window; callingBack saves values, callingBackGoto asks the
     * owner to switch windows, and the string and command events are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {


        @Override
        public void callingBack(int id, int val) {
            // Slot 22 is saved to element 3110, slot 21 to 3250 and slot 23 to 200. Each save puts
            // its slot in RCV so that button spins until a reply marks it YES; other ids,
            // including 27 and 15, are ignored.
            if(id == 22 ){
                SendReqSaveParam(3110,val);
                GlobalParam.param[22].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolValBass_disp();
            }
            else if(id == 21 ){
                SendReqSaveParam(3250,val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            }
            else if(id == 23 ){
                SendReqSaveParam(200,val);
                GlobalParam.param[23].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolBL_BR_disp();
            }
        }

        @Override
        public void callingBackString(int id, String str) {

        }

        @Override
        public void callingBackGoto(int id) {
            // Needs SetInterfaceCB first, since callBackInterf is null until then.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }

    }

    public void setCB_from_Activity() {
        // Registers this window's callback with BtnParamString through a static call.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the internal timers of all five buttons, including the two without values; called from
     * m_onStop.
     */
    private void btnFinish() {
        btnParStrVolBass.TimerCancel();
        btnParStrLoadBass.TimerCancel();
        btnParStrGoFiltDoliv.TimerCancel();
        btnParStrGoDosingInfo.TimerCancel();
        btnParStrBL_BR.TimerCancel();
    }

    /**
     * Three cases by state. YES shows GetValStr of slot 22, RCV hides the text behind the
     * repeating wait animation, and any other state shows "--.-" with the animation cleared.
     */
    private void PoolValBass_disp() {
        if (GlobalParam.param[22].GetState() == CodeState.STATE_YES) {
            btnParStrVolBass.getTVParamVal().setText(GlobalParam.param[22].GetValStr());
            btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolBass.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[22].GetState() == CodeState.STATE_RCV) {
                btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
                btnParStrVolBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
                btnParStrVolBass.getTVParamVal().setVisibility(View.GONE);
                btnParStrVolBass.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrVolBass.getTVParamVal().setText("--.-");
                btnParStrVolBass.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrVolBass.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrVolBass.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * In state YES the value indexes LoadPoolShort. Example: with four entries, 0..3 show a label,
     * while 4 or -1 shows "--.-". RCV and other states behave as in PoolValBass_disp.
     */
    private void PoolLoad_disp() {
        if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
            int load = GlobalParam.param[21].GetVal();
            btnParStrLoadBass.getTVParamVal().setText((load >= 0 && load < GlobalParam.LoadPoolShort.length) ? GlobalParam.LoadPoolShort[load] : "--.-");
            btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
                btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
                btnParStrLoadBass.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
                btnParStrLoadBass.getTVParamVal().setVisibility(View.GONE);
                btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrLoadBass.getTVParamVal().setText("--.-");
                btnParStrLoadBass.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrLoadBass.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrLoadBass.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Like PoolValBass_disp for slot 23, but the fallback text is a single "-".
     */
    private void PoolBL_BR_disp() {
        if (GlobalParam.param[23].GetState() == CodeState.STATE_YES) {
            btnParStrBL_BR.getTVParamVal().setText(GlobalParam.param[23].GetValStr());
            btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[23].GetState() == CodeState.STATE_RCV) {
                btnParStrVolBass.anim.setRepeatCount(Animation.INFINITE);
                btnParStrBL_BR.getIVParamVal_wait().startAnimation(btnParStrVolBass.anim);
                btnParStrBL_BR.getTVParamVal().setVisibility(View.GONE);
                btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrBL_BR.getTVParamVal().setText("-");
                btnParStrBL_BR.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrBL_BR.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrBL_BR.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * The null checks let this run before the buttons exist. Only the three buttons that carry a
     * value are redrawn.
     */
    private void RefreshStateParam() {
        if (btnParStrVolBass != null) {
            PoolValBass_disp();
        }

        if (btnParStrLoadBass != null) {
            PoolLoad_disp();
        }

        if (btnParStrBL_BR != null) {
            PoolBL_BR_disp();
        }
    }

    /**
     * Handles one reply passed through m_SendToParse; nothing is applied unless the CRC matches
     * and the decoded length equals len_wait.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        //---------ОБЩИЕ--- ДЛЯ ВСЕХ ОКОН -------------------------------------------------------------------------------------

        if(mess.length()<8) return;     //если принятая строка короче 8 символов, то выходим (не полный пакет)
        //РАСШИФРОВЫВАЕМ СООБЩЕНИЕ################################################################################
        byte[] rx_mess = MyConvert.AsciiToByte(mess);               //преобразовать строку в байты
        // For a 28-byte read reply, Crc16 covers bytes 0..25; its low byte must match byte 26 and
        // its high byte byte 27. A reply shorter than two bytes after decoding would index out of
        // range here.
        int mess_len = rx_mess.length;                            //количество принятых байт
        int crc = MyCRC.Crc16(rx_mess,mess_len-2);                   //Расчитываем CRC
        byte crclo = (byte)(crc & 0x00ff);                          //преобразование
        byte crchi = (byte)((crc>>8) & 0x00ff);                     //преобразование
        //Проверяем CRC
        if((crchi == rx_mess[mess_len-1]) && (crclo == rx_mess[mess_len-2])) {
            //Если CRC совпадает и длина совпадает с расчитаной
            if(len_wait==rx_mess.length) {

                // Any valid reply marks the station connected, so TimerTick can show the list.
                if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
                //взятие текущего параметра-------------------------------------------------------------
                if (LEN_WAIT_READ == rx_mess.length) {
                    byte val1 = rx_mess[10];
                    byte val2 = rx_mess[11];
                    byte val3 = rx_mess[12];
                    byte val4 = rx_mess[13];
                    byte val5 = rx_mess[14];
                    byte val6 = rx_mess[15];
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3, in that order, each converted by ConvByteToStr and joined
                    // with colons.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
                    // Slot 22 takes its value, min and max from byte pairs 16-17, 18-19 and 20-21,
                    // so the up/down editor follows the limits the station sends.
                    GlobalParam.param[22].SetVal( MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
                    GlobalParam.param[22].SetValMin( MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
                    GlobalParam.param[22].SetValMax( MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));

                    // The load choice is the single byte 22, widened with a zero first byte.
                    GlobalParam.param[21].SetVal( MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));

                    // Slot 23 takes its value, min and max from single bytes 23, 24 and 25, each
                    // widened with a zero first byte.
                    GlobalParam.param[23].SetVal( MyConvert.ConvByteToInt((byte) 0, rx_mess[23]));
                    GlobalParam.param[23].SetValMin( MyConvert.ConvByteToInt((byte) 0, rx_mess[24]));
                    GlobalParam.param[23].SetValMax( MyConvert.ConvByteToInt((byte) 0, rx_mess[25]));
                }

                // After a save, the delay flag is set, so the next valid reply only clears it and
                // keeps the spinner. The reply after that marks every parameter YES and redraws.
                // Without a pending save, each valid reply does the all-YES refresh.
                mTCPClientService.setConfirm();
                if(!mTCPClientService.isFlDelayRefreshStatus()){
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                }else{
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
            }
        }
    }

    //запрос всех НЕОБХОДИМЫХ параметров
    private void SendReqAllParam(){
        String mess;

        // Builds the read request with GlobalParam.GetParam for DEV_CURRENT and 2. It is queued
        // only while connected; otherwise this call sends nothing.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 2);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data){
        String mess;

        // The write request is queued only while connected, with 8 where the read passes
        // LEN_WAIT_READ. The delay flag is set whenever a service exists, even if nothing was
        // queued.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes resending and puts every parameter in RCV, so the three value buttons spin until the
     * next reply.
     */
    public void m_onResume(){
        if(mTCPClientService != null) mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    };
    public void m_onPause(){
        // Pauses the service's resending; the visibility Timer keeps running.
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    };
    public void m_onStop(){
        btnFinish();
    };
    public void m_onDestroy(){
        // Stops the Timer and removes queued messages so TimerTick stops; a cancelled Timer cannot
        // be scheduled again, so the window cannot restart it.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    };


    //список виден только при связи со станцией и включённом окне
    private void TimerTick() {
        // With no service set, the list keeps its last visibility, which is GONE at start.
        if(mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation()&& flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    //тик таймера передаётся в UI-поток через handler_tim
    class UpdateTimeTask extends TimerTask {
        public void run() {

            handler_tim.sendEmptyMessage(0);

        }
    }

    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every parameter NO, so the next redraw shows the fallback dashes.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
        //---------------------здесь при подключении к станции
    }

    /**
     * Called from outside to ask the station for this window's values.
     */
    public void m_SendMainFrame(){
        //--------------- СЮДА ВПИСЫВАЕМ ЗАПРОС ВСЕХ НЕОБХОДИМЫХ ПАРАМЕТРОВ -------------------------------------------------
        SendReqAllParam();
        //--------------- СЮДА ВПИСЫВАЕМ ЗАПРОС ВСЕХ НЕОБХОДИМЫХ ПАРАМЕТРОВ -------------------------------------------------
    }


    public void setEnable(boolean fl){
        // Read by the next TimerTick, within 100 ms.
        flIsEnabled = fl;
    }
    public void setTCPClientService(TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }

    public interface InterfaceWin {
        void cb_SetWin(int menu_window);
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

}
