/*
 * A panel that shows and edits four text parameters held in GlobalParam.param[145] to [148]: a
 * device name and three e-mail addresses. It sends requests through the injected TCPClientService.
 * SendReqAllParam asks for all four values. A finished edit arrives in callingBackString, which
 * queues a save and shows that row as waiting. Replies enter through m_SendToParse. After CRC and
 * length checks, a full 219-byte reply updates the clock text and the four strings, and then all
 * rows are redrawn. A 100 ms Timer posts to a Handler, so TimerTick runs on the thread that built
 * the view and shows the list only while enabled and connected.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinNotification extends RelativeLayout {

    public final String TAG = "WinNotification";

    /**
     * Starts false and is changed only through setEnable. TimerTick shows the list only when this
     * is true and the service reports a station connection.
     */
    public boolean flIsEnabled;

    /**
     * Receives the empty messages posted by UpdateTimeTask and runs TimerTick. The Timer runs its
     * task on its own background thread, while view changes must happen on the thread that owns
     * the views.
     */
    private Handler handler_tim;
    private Timer timer;

    /**
     * The ids given to these rows (145 to 148) are also the indexes into GlobalParam.param that
     * callingBackString and the *_disp methods use.
     */
    private BtnParamString btnParStrDevName;
    private BtnParamString btnParStrEmail1;
    private BtnParamString btnParStrEmail2;
    private BtnParamString btnParStrEmail3;

    private LinearLayout LL_Win_List;

    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;
    /**
     * Byte length of a full read reply: a 17-byte head, four 50-byte strings and a 2-byte CRC, so
     * 17 + 200 + 2 = 219. It is passed as the expected length in SendReqAllParam and compared
     * again in ParsingAnswerServer.
     */
    private static final int LEN_WAIT_READ = 219;

    /**
     * Stays null until setTCPClientService is called. The end of ParsingAnswerServer uses it
     * without a null check, so it must be set before any reply is parsed.
     */
    private TCPClientService mTCPClientService;


    private Context mContext;
    /**
     * Set by SetInterfaceCB. It must be set before a row calls callingBackGoto, which uses it
     * without a check.
     */
    InterfaceWin callBackInterf;

    public WinNotification(Context context) {
        super(context);
        this.mContext = context;
        initComponent(); //комплексируются простые виджеты в сложный и вывод на экран
    }


    /**
     * The order matters: inflating comes before findViewById, and the rows are built before
     * RefreshStateParam draws them. ParamStringCB is created last and only reaches the rows when
     * setCB_from_Activity is called. The device-name row accepts letters, digits and "._-", up to
     * 50 characters.
     */
    private void initComponent () {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        ///////////////////////// Компоненты для EditText /////////////////////////////////////////////////
        btnParStrDevName = new BtnParamString(
                /*context*/ mContext,
                /*id*/ 145,
                /*name_btn*/ "Имя устройства:",
                /*type*/ BtnParamString.BTN_PARAM_EDIT_STR,
                /*key_listener*/ DigitsKeyListener.getInstance ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz._-"),
                /*type_text*/ 128,
                /*max_len*/ new InputFilter[]{ new InputFilter.LengthFilter(50) });

        // The e-mail rows use the same alphabet as the device name plus '@', with the same
        // 50-character limit.
        btnParStrEmail1 = new BtnParamString(
                /*context*/ mContext,
                /*id*/ 146,
                /*name_btn*/ "E-mail 1:",
                /*type*/ BtnParamString.BTN_PARAM_EDIT_STR,
                /*key_listener*/ DigitsKeyListener.getInstance ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz._-@"),
                /*type_text*/ 128,
                /*max_len*/ new InputFilter[]{ new InputFilter.LengthFilter(50) });

        btnParStrEmail2 = new BtnParamString(
                /*context*/ mContext,
                /*id*/ 147,
                /*name_btn*/ "E-mail 2:",
                /*type*/ BtnParamString.BTN_PARAM_EDIT_STR,
                /*key_listener*/ DigitsKeyListener.getInstance ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz._-@"),
                /*type_text*/ 128,
                /*max_len*/ new InputFilter[]{ new InputFilter.LengthFilter(50) });

        btnParStrEmail3 = new BtnParamString(
                /*context*/ mContext,
                /*id*/ 148,
                /*name_btn*/ "E-mail 3:",
                /*type*/ BtnParamString.BTN_PARAM_EDIT_STR,
                /*key_listener*/ DigitsKeyListener.getInstance ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz._-@"),
                /*type_text*/ 128,
                /*max_len*/ new InputFilter[]{ new InputFilter.LengthFilter(50) });
        ////////////////////// КОНЕЦ Компоненты для EditText //////////////////////////////////////////////

        /////////////////////// Вписываем элементы в разметку /////////////////////
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // The order of addView calls is the order of the rows on screen.
        LL_Win_List.addView(btnParStrDevName);
        LL_Win_List.addView(btnParStrEmail1);
        LL_Win_List.addView(btnParStrEmail2);
        LL_Win_List.addView(btnParStrEmail3);

        /* Локальная видимость всех элементов */
        LL_Win_List.setVisibility(LinearLayout.GONE); //полная невидимость

        // A Handler built without a Looper binds to the current thread's Looper, here the thread
        // running the constructor.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // With zero delay the first tick comes at once, and then one follows every 100 ms until
        // m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);


        RefreshStateParam(); //Прорисовка Активности для всех параметров

        ParamStringCB = new BtnParamStringCallback();
    }
    /********************* КОНЕЦ initComponent*****************************/


    BtnParamStringCallback ParamStringCB;
    /**
     * Only the goto and string callbacks act; the digit and command callbacks are empty.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int dig) {
        }
        /**
         * Passes the row id unchanged to the owner as the window number.
         */
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }
        public void callingBackCommand(int id, int val) {
        }
        /**
         * For id 146, the value goes as bytes to element 3757, param[146] becomes STATE_RCV, and
         * the row shows its spinner. SendReqSaveParamString sets the delay flag, so the next
         * parsed reply only clears that flag. The reply after that sets every state to STATE_YES
         * and shows the stored text. Any id other than 145 to 148 is ignored.
         */
        public void callingBackString(int id, String value) { //Сохранение строки, введённой в EditText
            if(id == 145){
                SendReqSaveParamString(3756, MyConvert.ConvStrToBytes(value));
                GlobalParam.param[145].SetState(CodeState.STATE_RCV);
                RefreshStateParam(); //Прорисовка Активности для всех параметров
                DevName_disp();
            }
            else if(id == 146){
                SendReqSaveParamString(3757, MyConvert.ConvStrToBytes(value));
                GlobalParam.param[146].SetState(CodeState.STATE_RCV);
                RefreshStateParam(); //Прорисовка Активности для всех параметров
                Email1_disp();
            }
            else if(id == 147){
                SendReqSaveParamString(3758, MyConvert.ConvStrToBytes(value));
                GlobalParam.param[147].SetState(CodeState.STATE_RCV);
                RefreshStateParam(); //Прорисовка Активности для всех параметров
                Email2_disp();
            }
            else if(id == 148){
                SendReqSaveParamString(3759, MyConvert.ConvStrToBytes(value));
                GlobalParam.param[148].SetState(CodeState.STATE_RCV);
                RefreshStateParam(); //Прорисовка Активности для всех параметров
                Email3_disp();
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts a message, leaving the view work to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Hands this window's callback object to BtnParamString through its static
     * BtnParamStringCBInit. This must be called after construction, because ParamStringCB is
     * created at the end of initComponent.
     */
    public void setCB_from_Activity () {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each row's own timer; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrDevName.TimerCancel();
        btnParStrEmail1.TimerCancel();
        btnParStrEmail2.TimerCancel();
        btnParStrEmail3.TimerCancel();
    }

    /**
     * Draws the row from param[145]'s state. STATE_YES shows the stored text and stops the
     * spinner. STATE_RCV hides the text and runs the wait animation endlessly. Any other state
     * shows "-----". The three methods that follow do the same for 146, 147 and 148.
     */
    private void DevName_disp () {
        if (GlobalParam.param[145].GetState() == CodeState.STATE_YES) //Получен и может быть отображен
        {
            btnParStrDevName.getTVParamVal().setText (GlobalParam.param[145].GetValString());
            btnParStrDevName.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrDevName.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrDevName.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[145].GetState() == CodeState.STATE_RCV) //Ожидание ответа
        {
            btnParStrDevName.anim.setRepeatCount (Animation.INFINITE);
            btnParStrDevName.getIVParamVal_wait().startAnimation(btnParStrDevName.anim);
            btnParStrDevName.getTVParamVal().setVisibility (TextView.GONE);
            btnParStrDevName.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else { //ничего не принято и не отправлено
            btnParStrDevName.getTVParamVal().setText ("-----");
            btnParStrDevName.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrDevName.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrDevName.getIVParamVal_wait().clearAnimation();
        }
    }

    private void Email1_disp () {
        if (GlobalParam.param[146].GetState() == CodeState.STATE_YES) //Получен и может быть отображен
        {
            btnParStrEmail1.getTVParamVal().setText (GlobalParam.param[146].GetValString());
            btnParStrEmail1.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrEmail1.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrEmail1.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[146].GetState() == CodeState.STATE_RCV) //Ожидание ответа
        {
            btnParStrEmail1.anim.setRepeatCount (Animation.INFINITE);
            btnParStrEmail1.getIVParamVal_wait().startAnimation(btnParStrEmail1.anim);
            btnParStrEmail1.getTVParamVal().setVisibility (TextView.GONE);
            btnParStrEmail1.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else { //ничего не принято и не отправлено
            btnParStrEmail1.getTVParamVal().setText ("-----");
            btnParStrEmail1.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrEmail1.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrEmail1.getIVParamVal_wait().clearAnimation();
        }
    }

    private void Email2_disp () {
        if (GlobalParam.param[147].GetState() == CodeState.STATE_YES) //Получен и может быть отображен
        {
            btnParStrEmail2.getTVParamVal().setText (GlobalParam.param[147].GetValString());
            btnParStrEmail2.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrEmail2.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrEmail2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[147].GetState() == CodeState.STATE_RCV) //Ожидание ответа
        {
            btnParStrEmail2.anim.setRepeatCount (Animation.INFINITE);
            btnParStrEmail2.getIVParamVal_wait().startAnimation(btnParStrEmail2.anim);
            btnParStrEmail2.getTVParamVal().setVisibility (TextView.GONE);
            btnParStrEmail2.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else { //ничего не принято и не отправлено
            btnParStrEmail2.getTVParamVal().setText ("-----");
            btnParStrEmail2.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrEmail2.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrEmail2.getIVParamVal_wait().clearAnimation();
        }
    }

    private void Email3_disp () {
        if (GlobalParam.param[148].GetState() == CodeState.STATE_YES) //Получен и может быть отображен
        {
            btnParStrEmail3.getTVParamVal().setText (GlobalParam.param[148].GetValString());
            btnParStrEmail3.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrEmail3.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrEmail3.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[148].GetState() == CodeState.STATE_RCV) //Ожидание ответа
        {
            btnParStrEmail3.anim.setRepeatCount (Animation.INFINITE);
            btnParStrEmail3.getIVParamVal_wait().startAnimation(btnParStrEmail3.anim);
            btnParStrEmail3.getTVParamVal().setVisibility (TextView.GONE);
            btnParStrEmail3.getIVParamVal_wait().setVisibility(ImageView.VISIBLE);
        }
        else { //ничего не принято и не отправлено
            btnParStrEmail3.getTVParamVal().setText ("-----");
            btnParStrEmail3.getTVParamVal().setVisibility (TextView.VISIBLE);
            btnParStrEmail3.getIVParamVal_wait().setVisibility(ImageView.GONE);
            btnParStrEmail3.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Each row is drawn only if its view object exists, so an early call cannot dereference a
     * missing row.
     */
    private void RefreshStateParam() {

        if (btnParStrDevName != null) {
            DevName_disp();
        }

        if (btnParStrEmail1 != null) {
            Email1_disp();
        }

        if (btnParStrEmail2 != null) {
            Email2_disp();
        }

        if (btnParStrEmail3 != null) {
            Email3_disp();
        }
    }
    /****************** КОНЕЦ RefreshStateParam*****************************/

    private void ParsingAnswerServer (String mess, int len_wait) {
        // Strings shorter than 8 characters are dropped before any conversion or CRC work.
        if (mess.length() < 8)
            return;

        byte[] rx_mess = MyConvert.AsciiToByte (mess);
        int mess_len = rx_mess.length;
        int crc;

        // The CRC covers every byte except the last two. The check expects the low byte before the
        // high byte: a CRC of 0x1234 must arrive as rx_mess[len-2] = 0x34 and rx_mess[len-1] =
        // 0x12.
        crc = MyCRC.Crc16 (rx_mess, mess_len - 2);

        if (((byte)((crc >> 8) & 0xFF) != rx_mess[mess_len - 1]) || ((byte)(crc & 0xFF) != rx_mess[mess_len - 2]))
        {
            return; //Не совпала CRC - не принимать значения
        }

        // The reply must be exactly the size the request said it would be. A save passes 8 and a
        // full read passes 219, so a frame that has the right CRC but a different length still
        // changes nothing.
        if (len_wait != rx_mess.length) { //Если столько ждали, а пришло другое колличество
            return;
        }

        // Any frame that passes both checks marks the station as connected, whatever its kind.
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
            // The clock text is built from bytes 5, 4 and 3, in that order, joined with colons.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Four 50-byte fields are copied from offsets 17, 67, 117 and 167 into one reused
            // buffer. Its 51st byte is never written, so every buffer converted to a string ends
            // with a zero byte.
            int ptr = 17;
            byte[] data = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
                            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}; //51 байт
            for (int i=0;i<50;i++) {
                data[i] = rx_mess[ptr + i];
            }
            GlobalParam.param [145].SetValString(MyConvert.ConvBytesToStr(data));
            ptr = 67;
            for (int i=0;i<50;i++) {
                data[i] = rx_mess[ptr + i];
            }
            GlobalParam.param [146].SetValString(MyConvert.ConvBytesToStr(data));
            ptr = 117;
            for (int i=0;i<50;i++) {
                data[i] = rx_mess[ptr + i];
            }
            GlobalParam.param [147].SetValString(MyConvert.ConvBytesToStr(data));
            ptr = 167;
            for (int i=0;i<50;i++) {
                data[i] = rx_mess[ptr + i];
            }
            GlobalParam.param [148].SetValString(MyConvert.ConvBytesToStr(data));
        }
        //------------------------КОНЕЦ---------------ОСНОВНАЯ ОБРАБОТКА-----------------------------

        mTCPClientService.setConfirm(); //Обнуляется флаг повторных посылок, если нужно

        //-------------------Действия после принятого ответа сервера-----------------------
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            // Reached only when no save is pending. Every parameter becomes STATE_YES, so the rows
            // drop their spinners and show the stored values.
            GlobalParam.SetParamStateAllYes();//Вначале прорисуем картинку и изображение активности

            RefreshStateParam(); //Прорисовка Активности для всех параметров
        } else {
            // A save was sent since the last reply, so this reply is used only to release the
            // flag. The waiting row stays in STATE_RCV until the following reply.
            mTCPClientService.setFlDelayRefreshStatus(false); ///Теперь отпустим отсрочку
        }
    }
    /****************** КОНЕЦ ParsingAnswerServer*****************************/

    private void SendReqAllParam () {
        // Asks for the notification-menu parameters. The request is queued only while connected,
        // with 219 as the expected reply length.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_NOTIFICATION);

        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue( //Регистрируем попытку отправки данных
                    mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * Queues a numeric save expecting an 8-byte answer. The delay flag is set even when not
     * connected, as long as a service exists.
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

    private void SendReqSaveParamString (int addr_elem, byte[] b) {
        // The same as SendReqSaveParam, but for a byte string, and the built message is logged
        // under TAG.
        String mess = GlobalParam.SetParamString(CodeDevice.DEV_CURRENT, 1, addr_elem, b);
        Log.v (TAG, "mess = " +mess+ " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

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
        // Every parameter goes to STATE_RCV, so all rows show the spinner until the next accepted
        // reply sets them to STATE_YES.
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
        // The timer is cancelled before the queue is cleared, so no new tick can be posted after
        // the pending ones are removed.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    private void TimerTick() { ///Интервал 100 мсек.
        // While no service has been set, the list keeps its current visibility, which is hidden
        // after initComponent.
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
        // The owner passes each received string here along with the length the request expected.
        ParsingAnswerServer (data, len_wait);
    }

    public void m_Finish(){
        // Sets every parameter to a state that the *_disp methods draw as "-----".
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
    public void  setTCPClientService (TCPClientService tcpcs) {
        mTCPClientService = tcpcs;
    }

    public interface  InterfaceWin {
        public void cb_SetWin (int win);
    }

    public void  SetInterfaceCB (InterfaceWin i) {
        callBackInterf = i;
    }

}
