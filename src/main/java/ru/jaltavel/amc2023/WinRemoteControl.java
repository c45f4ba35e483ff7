/*
 * A panel with one row, "ОПОВЕЩЕНИЯ", whose id is GlobalParam.MENU_NOTIFICATION. Tapping the row
 * reaches callingBackGoto, which passes that id to the owner's cb_SetWin. Like the notification
 * panel, it queues a MENU_REMOTE_CONTROL read through the injected TCPClientService and checks
 * replies for CRC and length. Accepted replies update only the clock text and the parameter
 * states. A 100 ms Timer, relayed through a Handler, shows the row only while enabled and the
 * station is connected.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinRemoteControl extends RelativeLayout {

    public final String TAG = "WinRemoteControl";

    public boolean flIsEnabled;

    private Handler handler_tim;
    private Timer timer;

    /**
     * Built with BTN_PARAM_EDIT_EMPTY, so it is a navigation row with no edited value.
     */
    private BtnParamString btnParStrNotification;

    private LinearLayout LL_Win_List;

    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;
    /**
     * Byte length of the MENU_REMOTE_CONTROL read reply. A frame of any other length fails the
     * len_wait check, and only bytes 3 to 5 of it are shown.
     */
    private static final int LEN_WAIT_READ = 87;

    private TCPClientService mTCPClientService;


    private Context mContext;
    InterfaceWin callBackInterf;

    public WinRemoteControl(Context context) {
        super(context);
        this.mContext = context;
        initComponent(); //комплексируются простые виджеты в сложный и вывод на экран
    }


    /**
     * The layout is inflated before LL_Win_List is looked up. The list starts hidden, and the
     * callback object is created last, so setCB_from_Activity must run after construction.
     */
    private void initComponent () {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        ///////////////////////// Компоненты для EditText /////////////////////////////////////////////////
        btnParStrNotification = new BtnParamString(
                /*context*/ mContext,
                /*id*/ GlobalParam.MENU_NOTIFICATION,
                /*name_btn*/ "ОПОВЕЩЕНИЯ",
                /*type*/ BtnParamString.BTN_PARAM_EDIT_EMPTY);

        ////////////////////// КОНЕЦ Компоненты для EditText //////////////////////////////////////////////

        /////////////////////// Вписываем элементы в разметку /////////////////////
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrNotification);

        /* Локальная видимость всех элементов */
        LL_Win_List.setVisibility(LinearLayout.GONE); //полная невидимость

        // Binds to the constructing thread's Looper so TimerTick can change views; UpdateTimeTask
        // only posts to it.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // Ticks start at once and repeat every 100 ms until m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100);


        RefreshStateParam(); //Прорисовка Активности для всех параметров

        ParamStringCB = new BtnParamStringCallback();
    }
    /********************* КОНЕЦ initComponent*****************************/



    BtnParamStringCallback ParamStringCB;
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int dig) {
        }
        /**
         * Forwards the row id, here MENU_NOTIFICATION, to the owner. callBackInterf must be set
         * through SetInterfaceCB first.
         */
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }
        public void callingBackCommand(int id, int val) {
        }
        public void callingBackString(int id, String value) {
        }
    }



    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }


    public void setCB_from_Activity () {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    private void btnFinish() {
        btnParStrNotification.TimerCancel();
    }


    /**
     * Has no body, so its calls from initComponent, m_onResume and ParsingAnswerServer change
     * nothing on screen.
     */
    private void RefreshStateParam() {
    }
    /****************** КОНЕЦ RefreshStateParam*****************************/

    private void ParsingAnswerServer (String mess, int len_wait) {
        if (mess.length() < 8)
            return;

        byte[] rx_mess = MyConvert.AsciiToByte (mess);
        int mess_len = rx_mess.length;
        int crc;

        // The CRC covers all but the last two bytes, and those hold it low byte first.
        crc = MyCRC.Crc16 (rx_mess, mess_len - 2);

        if (((byte)((crc >> 8) & 0xFF) != rx_mess[mess_len - 1]) || ((byte)(crc & 0xFF) != rx_mess[mess_len - 2]))
        {
            return; //Не совпала CRC - не принимать значения
        }

        if (len_wait != rx_mess.length) { //Если столько ждали, а пришло другое колличество
            return;
        }

        if(mTCPClientService != null) {
            mTCPClientService.SetClientIsConnectedToStation(); //Клиент (прибор) подключен к Серверу (станции)
        }


        //-----------------------------------ОСНОВНАЯ ОБРАБОТКА---------------------------------------
        if (LEN_WAIT_READ == rx_mess.length) { //Пришел ответ All_Param
            byte byte10 = rx_mess[10];
            byte byte11 = rx_mess[11];
            byte byte12 = rx_mess[12];
            byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14];
            byte byte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are shown in that order, joined with colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
        }
        //------------------------КОНЕЦ---------------ОСНОВНАЯ ОБРАБОТКА-----------------------------


        mTCPClientService.setConfirm(); //Обнуляется флаг повторных посылок, если нужно

        //-------------------Действия после принятого ответа сервера-----------------------
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            // Runs only when no save is pending; otherwise the pending flag is released and the
            // states are left alone.
            GlobalParam.SetParamStateAllYes();//Вначале прорисуем картинку и изображение активности

            RefreshStateParam(); //Прорисовка Активности для всех параметров
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false); ///Теперь отпустим отсрочку
        }
    }
    /****************** КОНЕЦ ParsingAnswerServer*****************************/

    private void SendReqAllParam () {
        // Queued only while connected, expecting an 87-byte reply.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_REMOTE_CONTROL);

        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue( //Регистрируем попытку отправки данных
                    mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Numeric save expecting an 8-byte answer. It sets the delay flag so that the next reply does
     * not mark every parameter as received.
     */
    private void SendReqSaveParam (int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue( //Регистрируем попытку отправки данных
                        mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //    *********************  обработка методов активности Активности     ************************
    public void m_onResume() {
        if(mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        // Every parameter goes to STATE_RCV until the next accepted reply.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam(); //Прорисовка Активности для всех параметров
    }

    public void m_onPause() { //Пользователь покидает Активность, но это ещё не onStop()
        if(mTCPClientService != null) {
            mTCPClientService.ResendPause(); //Выход из активности до завершения перепосылок!!!!
        }
    }


    public void m_onStop() {
        btnFinish();
    }


    public void m_onDestroy() {
        // The timer is cancelled first, so clearing the Handler leaves no tick behind.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() { ///Интервал 100 мсек.
        // With no service set, the row keeps its current visibility, which is hidden after
        // initComponent.
        if(mTCPClientService != null) {  ///Не убирать проверку!
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
            {
                LL_Win_List.setVisibility(LinearLayout.VISIBLE);
            }
            else {
                LL_Win_List.setVisibility(LinearLayout.GONE);
            }

        }
    }
    /****************** КОНЕЦ TimerTick*****************************/


     //***                     Колбеки родительской активности  ***

    public void m_SendToParse (String data, int len_wait) { //ответы на запрос данных в виде строки и длина запроса
        ParsingAnswerServer (data, len_wait);
    }

    public void m_Finish(){
        // Resets every parameter state in GlobalParam, which is shared with the other panels.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn (){
    }

    public void m_SendMainFrame (){
        SendReqAllParam();
    }

    public  void  setEnable (boolean fl) {
        flIsEnabled = fl;
    }

    //    ---------Методы передачи данного в уже запущенный Сервис-------------------
    public void setTCPClientService(TCPClientService tcpcs) {
        mTCPClientService = tcpcs;
    }

    public interface  InterfaceWin {
        public void cb_SetWin (int win);
    }

    public void  SetInterfaceCB (InterfaceWin i) {
        callBackInterf = i;
    }

}
