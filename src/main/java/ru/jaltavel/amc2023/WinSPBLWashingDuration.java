/*
 * Shows five washing settings of a station (backwash and rinse durations, pulse mode, two pump
 * enables) as editable rows, kept in GlobalParam.param[93..97]. A 100 ms Timer posts to a Handler,
 * whose TimerTick shows the list only while the station is connected and the window is enabled.
 * Replies reach ParsingAnswerServer through m_SendToParse; it checks CRC and length, stores the
 * values, confirms to TCPClientService and redraws each row from its state. Edits come back
 * through BtnParamStringCallback, which queues a save request and puts the row into the waiting
 * state. setTCPClientService must be called before replies are parsed.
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

public class WinSPBLWashingDuration extends RelativeLayout {
    /**
     * ЛОГ ТЭГ
     */
    public final String TAG = "WinSPBLWashingDuration";
    /**
     * ТАЙМЕРЫ
     */
    private Timer timer;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this view; messages posted from the Timer thread run TimerTick there, where views may
     * be touched.
     */
    private Handler handler_tim;

    /**
     * Holds all five parameter rows; hidden at start and shown or hidden by TimerTick.
     */
    private LinearLayout LL_Win_List;
    /**
     * ПЕРЕМЕННЫЕ ДЛЯ ВЫВОДА НА ЭКРАН ПАРАМЕТОВ СТАНЦИИ
     */
    private BtnParamString btnParStrBackwashDuration;
    private BtnParamString btnParStrRinseDuration;
    private BtnParamString btnParStrWashingPulse;
    private BtnParamString btnParStrWashPumpEn1;
    private BtnParamString btnParStrWashPumpEn2;
    /**
     * ОКНО РАЗРЕШЕНО К ПОКАЗУ
     */
    public boolean flIsEnabled;

    /**
     * КОНСТАНТЫ
     */
    private static final int LEN_WAIT_READ = 38;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;
    /**
     * Stays null until setTCPClientService; most uses check for null first.
     */
    private TCPClientService mTCPClientService;
    /**
     * Контекст, в котором создаются вьюхи параметров.
     */
    private Context mContext;
    /**
     * КОНСТРУКТОР
     *
     * @param context
     */
    public WinSPBLWashingDuration(Context context) {
        super(context);
        // Must be set before initComponent, which passes it to every BtnParamString.
        mContext = context;
        /**
         * Инициализируем компоненты окна.
         */
        initComponent();
    }

    private void initComponent() {
        /**
         * Загружаем наш лайаут в программу.
         */
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches win_list's views as children, so findViewById on
        // this window finds LL_Win_List and TV_Time.
        inflater.inflate(R.layout.win_list, this);
        /**
         * ЗАПРЕЩАЕМ КНОПКИ
         */
        flIsEnabled = false;
        // The second argument is the parameter's index in GlobalParam.param. The callback gets it
        // as the button id and the _disp methods read from the same index.
        btnParStrBackwashDuration = new BtnParamString(mContext, 93, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrRinseDuration = new BtnParamString(mContext, 94, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        // Checkbox rows get OnOffStr, the same array the _disp methods index with the parameter
        // value.
        btnParStrWashingPulse = new BtnParamString(mContext, 95, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrWashPumpEn1 = new BtnParamString(mContext, 96, "Насос1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrWashPumpEn2 = new BtnParamString(mContext, 97, "Насос2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        /**
         * Добавляем строки параметров в список окна.
         */
        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrBackwashDuration);
        LL_Win_List.addView(btnParStrRinseDuration);
        LL_Win_List.addView(btnParStrWashingPulse);
        LL_Win_List.addView(btnParStrWashPumpEn1);
        LL_Win_List.addView(btnParStrWashPumpEn2);
        // Starts hidden; only TimerTick makes it visible.
        LL_Win_List.setVisibility(GONE);
        /**
         * Создание таймера обновления видимости списка
         */
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        /**
         * Параметры обработчика таймера(TimerTick)
         */
        timer.schedule(new UpdateTimeTask(), 0, 100L);
        // Draws the rows from whatever states GlobalParam holds when the window is built.
        RefreshStateParam();
        // Built after the rows exist; it stays unregistered until setCB_from_Activity hands it on.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Passes ParamStringCB to BtnParamString's static init method; call it after construction,
     * since ParamStringCB is assigned only at the end of initComponent.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    /**
     * Cancels each row's own timer; used by m_onStop.
     */
    private void btnFinish() {
        btnParStrBackwashDuration.TimerCancel();
        btnParStrRinseDuration.TimerCancel();
        btnParStrWashingPulse.TimerCancel();
        btnParStrWashPumpEn1.TimerCancel();
        btnParStrWashPumpEn2.TimerCancel();
    }

    /**
     * Three display states: STATE_YES shows the stored value, STATE_RCV hides the text and loops
     * the wait animation, and any other state shows "---". The YES and fallback branches call
     * clearAnimation because the RCV branch starts the animation with an infinite repeat count.
     */
    private void BackwashDuration_disp() {
        if (GlobalParam.param[93].GetState() == CodeState.STATE_YES) {
            btnParStrBackwashDuration.getTVParamVal().setText(GlobalParam.param[93].GetValStr());
            btnParStrBackwashDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[93].GetState() == CodeState.STATE_RCV) {
            btnParStrBackwashDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrBackwashDuration.anim);
            btnParStrBackwashDuration.getTVParamVal().setVisibility(GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrBackwashDuration.getTVParamVal().setText("---");
            btnParStrBackwashDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrBackwashDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state display as BackwashDuration_disp, for parameter 94.
     */
    private void RinseDuration_disp() {
        if (GlobalParam.param[94].GetState() == CodeState.STATE_YES) {
            btnParStrRinseDuration.getTVParamVal().setText(GlobalParam.param[94].GetValStr());
            btnParStrRinseDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[94].GetState() == CodeState.STATE_RCV) {
            btnParStrRinseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrRinseDuration.getIVParamVal_wait().startAnimation(btnParStrRinseDuration.anim);
            btnParStrRinseDuration.getTVParamVal().setVisibility(GONE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrRinseDuration.getTVParamVal().setText("---");
            btnParStrRinseDuration.getTVParamVal().setVisibility(VISIBLE);
            btnParStrRinseDuration.getIVParamVal_wait().setVisibility(GONE);
            btnParStrRinseDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Unlike the duration rows, the value is used as an index into OnOffStr, so it must lie within
     * that array; a value of 1, for example, shows OnOffStr[1].
     */
    private void WashingPulse_disp() {
        if (GlobalParam.param[95].GetState() == CodeState.STATE_YES) {
            btnParStrWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[95].GetVal()]);
            btnParStrWashingPulse.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[95].GetState() == CodeState.STATE_RCV) {
            btnParStrWashingPulse.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashingPulse.getIVParamVal_wait().startAnimation(btnParStrWashingPulse.anim);
            btnParStrWashingPulse.getTVParamVal().setVisibility(GONE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrWashingPulse.getTVParamVal().setText("---");
            btnParStrWashingPulse.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashingPulse.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashingPulse.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same OnOffStr lookup as WashingPulse_disp, for parameter 96.
     */
    private void WashPumpEn1_disp() {
        if (GlobalParam.param[96].GetState() == CodeState.STATE_YES) {
            btnParStrWashPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[96].GetVal()]);
            btnParStrWashPumpEn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashPumpEn1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashPumpEn1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[96].GetState() == CodeState.STATE_RCV) {
            btnParStrWashPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashPumpEn1.getIVParamVal_wait().startAnimation(btnParStrWashPumpEn1.anim);
            btnParStrWashPumpEn1.getTVParamVal().setVisibility(GONE);
            btnParStrWashPumpEn1.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrWashPumpEn1.getTVParamVal().setText("---");
            btnParStrWashPumpEn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashPumpEn1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same OnOffStr lookup as WashingPulse_disp, for parameter 97.
     */
    private void WashPumpEn2_disp() {
        if (GlobalParam.param[97].GetState() == CodeState.STATE_YES) {
            btnParStrWashPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[97].GetVal()]);
            btnParStrWashPumpEn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashPumpEn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashPumpEn2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[97].GetState() == CodeState.STATE_RCV) {
            btnParStrWashPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrWashPumpEn2.getIVParamVal_wait().startAnimation(btnParStrWashPumpEn2.anim);
            btnParStrWashPumpEn2.getTVParamVal().setVisibility(GONE);
            btnParStrWashPumpEn2.getIVParamVal_wait().setVisibility(VISIBLE);
        } else {
            btnParStrWashPumpEn2.getTVParamVal().setText("---");
            btnParStrWashPumpEn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrWashPumpEn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws every row from its current state; each row is drawn only if its button exists.
     */
    private void RefreshStateParam() {
        if(btnParStrBackwashDuration != null) BackwashDuration_disp();
        if(btnParStrRinseDuration != null) RinseDuration_disp();
        if(btnParStrWashingPulse != null) WashingPulse_disp();
        if(btnParStrWashPumpEn1 != null) WashPumpEn1_disp();
        if(btnParStrWashPumpEn2 != null) WashPumpEn2_disp();
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before conversion.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc;
        // The CRC covers all bytes but the last two, and the trailer is low byte first: a CRC of
        // 0x1234 must arrive as 0x34 at mess_len-2 and 0x12 at mess_len-1, or the reply is
        // dropped.
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);//check crc
        byte hi = (byte) (((crc) >> 8) & 0xff);
        byte lo = (byte) ((crc) & 0xff);
        if (hi != rx_mess[mess_len - 1] || lo != rx_mess[mess_len - 2]) {
            return;//CRC does not match
        }
        // len_wait is the length the caller expects: 38 for a full read, 8 for a save
        // acknowledgement.
        if (len_wait != rx_mess.length) {
            return;
        }

        // The station counts as connected only after a reply passes both checks; TimerTick reads
        // this flag to show the list.
        if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();

        // Only a full read carries values; an 8-byte save reply skips straight to the
        // confirmation.
        if (LEN_WAIT_READ == rx_mess.length) {
            byte time_s = rx_mess[3];
            byte time_m = rx_mess[4];
            byte time_h = rx_mess[5];

            byte field1 = rx_mess[10];
            byte field2 = rx_mess[11];
            byte field3 = rx_mess[12];
            byte field4 = rx_mess[13];
            byte field5 = rx_mess[14];
            byte field6 = rx_mess[15];
            byte field7 = rx_mess[16];
            byte field8 = rx_mess[17];
            byte field9 = rx_mess[18];
            byte field10 = rx_mess[19];

            TextView TV_Time;
            // Bytes 3, 4 and 5 hold seconds, minutes and hours, shown as h:m:s.
            TV_Time = findViewById(R.id.TV_Time);
            /**
             * Установка Времени на экран
             */
            TV_Time.setText(MyConvert.ConvByteToStr(time_h) + ":" + MyConvert.ConvByteToStr(time_m) + ":" + MyConvert.ConvByteToStr(time_s));

            // Parameters 93 and 94 each take three two-byte pairs in a row: value, minimum,
            // maximum, at bytes 21 to 26 and 27 to 32.
            GlobalParam.param[93].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
            GlobalParam.param[93].SetValMin(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
            GlobalParam.param[93].SetValMax(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));

            GlobalParam.param[94].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
            GlobalParam.param[94].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
            GlobalParam.param[94].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));

            // The three on/off flags are one byte each, at bytes 33, 34 and 35, passed with 0x00
            // as the first byte.
            GlobalParam.param[95].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess[33]));
            GlobalParam.param[96].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess[34]));
            GlobalParam.param[97].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess[35]));

        }
        /**
         * Подтверждаем приём и обновляем статусы на экране.
         */
        mTCPClientService.setConfirm();
        // After a save, the first accepted reply only clears the delay flag and leaves the states
        // unchanged, so the edited row keeps its wait animation; the next accepted reply marks all
        // states YES and redraws the values just stored.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Queues the read only while connected; otherwise nothing is sent. The last argument equals
     * LEN_WAIT_READ, the length a full read reply must have.
     */
    private void SendReqAllParam(){
        // The read request for window 10 waits for a 38-byte reply.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 10);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5,
                        LEN_WAIT_READ);
            }
        }
    }
    /**
     * addr_elem is the station address of the setting (3500 to 3522 here), and the acknowledgement
     * is expected to be 8 bytes long. The delay flag is set whenever the service exists, even if
     * the request was not queued.
     */
    private void SendReqSaveParam(int addr_elem, int data){
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,
                0, addr_elem, data);
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5,
                        8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marking every state RCV makes each row show the wait animation until the next accepted
     * reply.
     */
    public void m_onResume(){
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    public void m_onPause(){
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }
    /**
     * Only the row timers stop here; the window's own Timer keeps running until m_onDestroy.
     */
    public void m_onStop(){
        btnFinish();
    }
    /**
     * Cancelling the Timer stops new ticks, and clearing the Handler drops ticks already queued,
     * so TimerTick does not run after destroy. A cancelled Timer cannot be rescheduled, so the
     * window must be rebuilt to poll again.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }
    /**
     * Marks all states NO so rows show "---", but redraws nothing here; the change shows on the
     * next refresh.
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){};
    /**
     * Sends the full read request for this window.
     */
    public void m_SendMainFrame(){
        SendReqAllParam();
    }

    /**
     *
     * Обработчик таймера.
     */
    private void TimerTick() {
        /**
         * Список показывается, только если есть связь со станцией и окно разрешено
         */
        if (mTCPClientService != null) {
            // If the service is still null, visibility is left as it is, which is GONE from
            // initComponent.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }
    /**
     * Runs on the Timer thread and touches no views; it only posts an empty message to
     * handler_tim.
     */
    class UpdateTimeTask extends TimerTask{
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }
    /**
     * Takes effect on the next timer tick, within about 100 ms.
     */
    public void setEnable (boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService (TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    /**
     * Обработчик нажатий кнопок параметров
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * The id passed in is the parameter index given to each BtnParamString, 93 to 97.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
        @Override
        public void callingBackCommand(int id, int val) {
        }
        @Override
        public void callingBackGoto(int goto_win) {
            // callBackInterf must have been set through SetInterfaceCB before a row asks to switch
            // windows.
            callBackInterf.cb_SetWin(goto_win);
        }
        @Override
        public void callingBackString(int id, String string) {

        }
        @Override
        public void callingBack(int id, int val) {
            // Maps each index to its save address: 93 to 3500, 94 to 3510, 95 to 3520, 96 to 3521,
            // 97 to 3522. It then sets the row to RCV so it shows the wait animation until a reply
            // marks it YES.
            if (id == 93) {
                SendReqSaveParam(3500,val);
                GlobalParam.param[93].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                BackwashDuration_disp();
            } else if(id == 94){
                SendReqSaveParam(3510,val);
                GlobalParam.param[94].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                RinseDuration_disp();
            } else if(id == 95){
                SendReqSaveParam(3520,val);
                GlobalParam.param[95].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WashingPulse_disp();
            } else if(id == 96){
                SendReqSaveParam(3521,val);
                GlobalParam.param[96].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WashPumpEn1_disp();
            } else if(id == 97){
                SendReqSaveParam(3522,val);
                GlobalParam.param[97].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WashPumpEn2_disp();
            }
        }
    }
    /**
     * Переход на другое окно
     */
    public interface InterfaceWin{
        /**
         * Receives the window number passed on by callingBackGoto.
         */
        void cb_SetWin(int gotoWin);
    }
    /**
     * Null until SetInterfaceCB is called.
     */
    InterfaceWin callBackInterf;
    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;            // Присваиваем колбэк - передаем ссылку на наш обьект.
    }

}
