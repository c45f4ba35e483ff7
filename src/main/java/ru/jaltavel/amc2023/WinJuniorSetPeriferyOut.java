/*
 * Shows and edits two output assignments, kept in GlobalParam.param slots 135 and 136, as choice
 * buttons in a list that talks to the station through TCPClientService. m_SendMainFrame queues a
 * read request, and replies come back through m_SendToParse. Each reply is checked by CRC and
 * length, then the two values are stored and, unless a save is pending, every parameter is marked
 * YES and redrawn. Changing a button sends a save request and puts that slot in RCV, so a spinner
 * shows until a later reply arrives. A 100 ms Timer, relayed by a Handler, shows the list only
 * while connected and enabled. setTCPClientService and SetInterfaceCB must be called before the
 * window can reach the station or switch windows.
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

//окно - ПЕРИФЕРИЯ - Настройки выходов
public class WinJuniorSetPeriferyOut extends RelativeLayout {

    public final String TAG = "WinJuniorSetPeriferyOut";
    private Context mContext;

    private static final int OFFSET_K = -5;
    private static final int OFFSET_M = -8;
    /**
     * Byte length of a full read reply. SendReqAllParam passes it with the request, and
     * ParsingAnswerServer takes the output values only from replies of exactly this length.
     */
    private static final int LEN_WAIT_READ = 21;

    private TCPClientService mTCPClientService;

    private BtnParamString btnParStrAggignOut1;
    private BtnParamString btnParStrAggignOut2;
    /**
     * Labels for the output choices, indexed by the stored parameter value; its length, 7, is also
     * set as the max of slots 135 and 136.
     */
    public static final String[] AssignOutStr = {"НЕ ИСПОЛЬЗУЕТСЯ","АВАРИЯ","ДОЗ. НАСОС pH","ДОЗ. НАСОС Cl","ДОЗ. НАСОС o2","ДОЗ. НАСОС Floc","ДОЗ. НАСОС Alg"};
    BtnParamStringCallback ParamStringCB;
    private LinearLayout LL_Win_List;
    InterfaceWin callBackInterf;


    /**
     * handler_tim is created on the constructing thread and receives the Timer's messages, so
     * TimerTick touches views on that thread instead of the Timer's background thread.
     */
    private Handler handler_tim;
    private Timer timer;

    /**
     * Set through setEnable; TimerTick shows the list only while this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;

    public WinJuniorSetPeriferyOut(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Each id, 135 or 136, is both the GlobalParam.param index the button edits and the id
        // that comes back in BtnParamStringCallback.callingBack.
        btnParStrAggignOut1 = new BtnParamString(mContext, 135,"Выход 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,AssignOutStr);
        btnParStrAggignOut2 = new BtnParamString(mContext, 136,"Выход 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,AssignOutStr);

        LL_Win_List = findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrAggignOut1);
        LL_Win_List.addView(btnParStrAggignOut2);
        // Stays hidden until a TimerTick finds a connection with flIsEnabled set.
        LL_Win_List.setVisibility(View.GONE);

        // Allowed range for the choice value, here 0 to 7.
        GlobalParam.param[135].SetValMin(0);
        GlobalParam.param[135].SetValMax(AssignOutStr.length);


        GlobalParam.param[136].SetValMin(0);
        GlobalParam.param[136].SetValMax(AssignOutStr.length);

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

        // Built after the first draw; it reaches BtnParamString only when setCB_from_Activity
        // runs.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Receives button events for both outputs; only callingBack and callingBackGoto act, and the
     * other two ignore their input.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {


        @Override
        public void callingBack(int id, int val) {
            // For output 1, sends val to element 320 and puts slot 135 in RCV, so the button spins
            // until a reply marks it YES; output 2 uses element 321 and slot 136. Other ids are
            // ignored.
            if(id == 135 ){
                SendReqSaveParam(320,val);
                GlobalParam.param[135].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut1_disp();
            }
            else if(id == 136 ){
                SendReqSaveParam(321,val);
                GlobalParam.param[136].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignOut2_disp();
            }
        }

        @Override
        public void callingBackString(int id, String str) {

        }

        @Override
        public void callingBackGoto(int id) {
            // Needs SetInterfaceCB to have been called first, since callBackInterf is null until
            // then.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {

        }
    }

    public void setCB_from_Activity() {
        // Hands this window's callback to BtnParamString through a static call, so button events
        // arrive in callingBack here.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the timers inside both buttons; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrAggignOut1.TimerCancel();
        btnParStrAggignOut2.TimerCancel();
    }

    /**
     * Draws output 1 from its state. YES shows the label for the value, RCV hides the text and
     * starts the repeating wait animation, and any other state shows "---" with the animation
     * cleared. Example: value 2 in state YES shows AssignOutStr[2], while 7 or -1 falls outside
     * 0..6 and shows "---".
     */
    private void AssignOut1_disp() {
        if (GlobalParam.param[135].GetState() == CodeState.STATE_YES) {
            int assign1 = GlobalParam.param[135].GetVal();
            btnParStrAggignOut1.getTVParamVal().setText((assign1 >= 0 && assign1 < AssignOutStr.length) ? AssignOutStr[assign1] : "---");
            btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[135].GetState() == CodeState.STATE_RCV) {
                btnParStrAggignOut1.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignOut1.getIVParamVal_wait().startAnimation(btnParStrAggignOut1.anim);
                btnParStrAggignOut1.getTVParamVal().setVisibility(View.GONE);
                btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrAggignOut1.getTVParamVal().setText("---");
                btnParStrAggignOut1.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrAggignOut1.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrAggignOut1.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Same three-way drawing as AssignOut1_disp, for output 2 from slot 136.
     */
    private void AssignOut2_disp() {
        if (GlobalParam.param[136].GetState() == CodeState.STATE_YES) {
            int assign2 = GlobalParam.param[136].GetVal();
            btnParStrAggignOut2.getTVParamVal().setText((assign2 >= 0 && assign2 < AssignOutStr.length) ? AssignOutStr[assign2] : "---");
            btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[136].GetState() == CodeState.STATE_RCV) {
                btnParStrAggignOut2.anim.setRepeatCount(Animation.INFINITE);
                btnParStrAggignOut2.getIVParamVal_wait().startAnimation(btnParStrAggignOut2.anim);
                btnParStrAggignOut2.getTVParamVal().setVisibility(View.GONE);
                btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrAggignOut2.getTVParamVal().setText("---");
                btnParStrAggignOut2.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrAggignOut2.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrAggignOut2.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * The null checks let this run before the buttons exist, although initComponent creates both
     * first.
     */
    private void RefreshStateParam() {
        if (btnParStrAggignOut1 != null) {
            AssignOut1_disp();
        }

        if (btnParStrAggignOut2 != null) {
            AssignOut2_disp();
        }
    }

    /**
     * Handles one reply passed through m_SendToParse; len_wait must equal the decoded byte count,
     * or nothing is applied.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        //---------ОБЩИЕ--- ДЛЯ ВСЕХ ОКОН -------------------------------------------------------------------------------------

        if(mess.length()<8) return;     //если принятая строка короче 8 символов, то выходим (не полный пакет)
        //РАСШИФРОВЫВАЕМ СООБЩЕНИЕ################################################################################
        byte[] rx_mess = MyConvert.AsciiToByte(mess);               //преобразовать строку в байты
        // The last two bytes are the CRC. For a 21-byte read reply, Crc16 covers bytes 0..18, its
        // low byte must match byte 19 and its high byte byte 20.
        int mess_len = rx_mess.length;                            //количество принятых байт
        int crc = MyCRC.Crc16(rx_mess,mess_len-2);                   //Расчитываем CRC
        byte crclo = (byte)(crc & 0x00ff);                          //преобразование
        byte crchi = (byte)((crc>>8) & 0x00ff);                     //преобразование
        //Проверяем CRC
        if((crchi == rx_mess[mess_len-1]) && (crclo == rx_mess[mess_len-2])) {
            //Если CRC совпадает и длина совпадает с расчитаной
            if(len_wait==rx_mess.length) {

                // Any valid reply marks the station connected, which TimerTick uses to show the
                // list.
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
                    // Joins bytes 5, 4 and 3, in that order, with colons, each turned to text by
                    // ConvByteToStr.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
                    // Each output choice is a single byte, 17 and 18, widened with a zero first
                    // byte.
                    GlobalParam.param[135].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess[17]));
                    GlobalParam.param[136].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess[18]));
                }

                // A save sets the delay flag, so the next valid reply only clears it and leaves
                // the states alone; the reply after that marks every parameter YES and redraws.
                // Without a pending save, every valid reply does the all-YES refresh.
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

        // Builds the read request with GlobalParam.GetParam for DEV_CURRENT and 31. It is queued
        // only while connected; otherwise nothing is sent this time.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 31);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess,3,20,5,LEN_WAIT_READ);
            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data){
        String mess;

        // Queued only while connected, with 8 where the read passes LEN_WAIT_READ. The delay flag
        // is set whenever a service exists, even if nothing was sent.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes resending and puts every parameter in RCV, so both buttons spin until a reply
     * arrives.
     */
    public void m_onResume(){
        if(mTCPClientService != null) mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    };
    public void m_onPause(){
        // Pauses the service's resending; nothing here stops the visibility Timer.
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    };
    public void m_onStop(){
        btnFinish();
    };
    public void m_onDestroy(){
        // Stops the Timer and drops queued messages, so TimerTick no longer runs; a cancelled
        // Timer cannot be rescheduled.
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
     * Marks every parameter NO, so the next redraw shows "---" in place of values or spinners.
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
        // Takes effect within 100 ms, at the next TimerTick.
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
