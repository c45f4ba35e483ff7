/*
 * Lets the user change a four-digit numeric password kept on the connected device. Two numeric
 * entry rows and a confirm row are placed in an inflated list, and values typed into the rows
 * arrive through BtnParamStringCallback, which keeps them in static fields. m_SendMainFrame asks
 * the device for its stored value, and ParsingAnswerServer checks each reply's CRC and length
 * before putting that value in GlobalParam.param[126]. Confirming compares the typed old value
 * with it and, on a match, queues a write of the new value. A 100 ms timer shows the list only
 * while the station link is up and setEnable(true) has been called.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/***
 * МЕНЮ - Изменить пароль сервисной страницы
 */
public class WinSetPassService extends RelativeLayout {
    public final String TAG = "WinSetPassService";

    private static final int m = -8;
    private static final int k = -5;
    /**
     * Exact byte length of the read reply that carries the stored value; only replies of this
     * length update the time label and param[126].
     */
    private static final int LEN_WAIT_READ = 21;
    private Timer timer;
    private Handler handler_tim;
    private static int log_amount_str;

    public static ArrayList<BtnParamString> btnParStrLog = new ArrayList<>();
    private boolean flHasGot = false; 
    private Context mContext;
    private LinearLayout LL_Win_List;
    private LinearLayout LL_ClearLog;
    private BtnParamString btnParStrPassServiceOld;
    private BtnParamString btnParStrPassServiceNew;

    private BtnParamString btnParStrGoPassServiceConfirm;

    /**
     * Set by setEnable; TimerTick shows the list only while this is true and the station link is
     * reported up.
     */
    public boolean flIsEnabled = false;

    public WinSetPassService(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }
    private TCPClientService mTCPClientService;

    private static final int ID_PASS_OLD = 0;
    private static final int ID_PASS_NEW = 1;

    private static int disinf_mode = 0;


    /**
     * Static, so the typed values are shared by every instance and survive a new instance being
     * built; both start at 0 until callingBack replaces them.
     */
    private static int entered_pass_old;
    private static int entered_pass_new;

    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout resource that will be displayed
        inflater.inflate(R.layout.win_list, this);

        log_amount_str = 0;

        flHasGot = false;
        flIsEnabled = false;



        // Id ID_PASS_OLD lets callingBack tell this row's input apart; the key listener, input
        // type and length filter limit the typed text to at most four decimal digits.
        btnParStrPassServiceOld = new BtnParamString(
                mContext,
                ID_PASS_OLD,
                "Старый пароль:",
                BtnParamString.BTN_PARAM_EDIT_SET_PASS,
                entered_pass_old,
                DigitsKeyListener.getInstance("0123456789"), // only numbers
                InputType.TYPE_CLASS_NUMBER, // only numbers keyboard
                new InputFilter[] { new InputFilter.LengthFilter(4) } // length of 4 chars
                );
        btnParStrPassServiceNew = new BtnParamString(
                mContext,
                ID_PASS_NEW,
                "Новый пароль:",
                BtnParamString.BTN_PARAM_EDIT_SET_PASS,
                entered_pass_new,
                DigitsKeyListener.getInstance("0123456789"), // only numbers
                InputType.TYPE_CLASS_NUMBER, // only numbers keyboard
                new InputFilter[] { new InputFilter.LengthFilter(4) } // length of 4 chars
        );

        // Id 126 is what callingBackGoto matches to run the password check; the same number is the
        // GlobalParam.param index that holds the value read from the device.
        btnParStrGoPassServiceConfirm = new BtnParamString(
                mContext,
                126,
                "ПРИНЯТЬ",
                BtnParamString.BTN_PARAM_EDIT_EMPTY
        );
        
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrPassServiceOld);
        LL_Win_List.addView(btnParStrPassServiceNew);

        LL_Win_List.addView(btnParStrGoPassServiceConfirm);

        // Stays hidden until TimerTick sees a live station link and the enabled flag.
        LL_Win_List.setVisibility(View.GONE);


        // A Handler built with no Looper argument is bound to the thread running initComponent, so
        // TimerTick touches views on that thread instead of on the Timer's background thread.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Fires at once and then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        // The callback object exists only after this line, so setCB_from_Activity must be called
        // after construction to hand it to BtnParamString.
        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBackString(int id, String state) {
        }

        @Override
        public void callingBack(int id, int val) {
            // Ids 0 and 1 come from the two entry rows and any other id is ignored; each new value
            // is redrawn at once through RefreshStateParam.
            if(id == ID_PASS_OLD)
            {
                entered_pass_old = val;
                RefreshStateParam();
            }
            else if(id == ID_PASS_NEW)
            {
                entered_pass_new = val;
                RefreshStateParam();
            }
        }

        @Override
        public void callingBackCommand(int id, int param_val) {

        }

        @Override
        public void callingBackGoto(int id) {
            // Example: with 1234 read into param[126], typed old 1234 and new 5678 pass all three
            // checks and queue a write of 5678, while typed old 1243 shows the error toast. The
            // success toast appears as soon as the request is handed to SendReqSaveParam, which
            // queues it only when connected.
            if (id == 126) {
                // старый пароль должен совпасть с прочитанным из устройства
                if ((entered_pass_old >= 0 && entered_pass_old <=9999) &&
                    (entered_pass_new >= 0 && entered_pass_new <=9999) &&
                    ( entered_pass_old == GlobalParam.param[126].GetVal()))
                {
                    SendReqSaveParam(3550, entered_pass_new);
                    Toast.makeText(mContext, "Пароль успешно изменен!!!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(mContext, "Ошибка!!!", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
    public interface InterfaceWin {
        public void cb_SetWin(int win_num);
    }
    BtnParamStringCallback ParamStringCB;
    InterfaceWin callBackInterf;
    private void btnFinish(){

    }

    /**
     * Shows the typed old value formatted by GlobalParam.StrFormat with code 11, and swaps the
     * waiting image for the text by hiding the image and stopping its animation.
     */
    private void SetPassOld_disp()
    {
        btnParStrPassServiceOld.getTVParamVal().setText(GlobalParam.StrFormat(entered_pass_old,11));
        btnParStrPassServiceOld.getTVParamVal().setVisibility( View.VISIBLE);
        btnParStrPassServiceOld.getIVParamVal_wait().setVisibility(View.GONE);
        btnParStrPassServiceOld.getIVParamVal_wait().clearAnimation();
    }

    /**
     * Same steps as SetPassOld_disp, for the new-value row.
     */
    private void SetPassNew_disp()
    {
        btnParStrPassServiceNew.getTVParamVal().setText(GlobalParam.StrFormat(entered_pass_new,11));
        btnParStrPassServiceNew.getTVParamVal().setVisibility( View.VISIBLE);
        btnParStrPassServiceNew.getIVParamVal_wait().setVisibility(View.GONE);
        btnParStrPassServiceNew.getIVParamVal_wait().clearAnimation();
    }

    /**
     * The null checks let this run before the rows exist; initComponent calls it after they are
     * built, so both rows start out showing the static values.
     */
    private void RefreshStateParam()
    {
        if(btnParStrPassServiceOld != null)
            SetPassOld_disp();

        if(btnParStrPassServiceNew != null)
            SetPassNew_disp();

    }

    /**
     * Accepts a reply only if it has at least 8 characters, its CRC matches and its byte length
     * equals len_wait. A good reply marks the station link as up, and a reply of LEN_WAIT_READ
     * bytes also updates the time label and param[126]. The pending request is then confirmed and,
     * unless a write has just set the delay flag, all parameter states are set to yes and the rows
     * are redrawn.
     */
    private void ParsingAnswerServer(String mess, int len_wait)
    {
        byte[] rx_mess;
        byte crc_lo = 0;
        byte crc_hi = 0;

        if(mess.length() < 8)
            return;

        rx_mess = MyConvert.AsciiToByte(mess);


        int mess_len = rx_mess.length;

        // The CRC covers every byte except the last two, and the reply stores its low byte second
        // to last and its high byte last; for a CRC of 0x1A2B the reply must end in 0x2B then
        // 0x1A.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        crc_hi = (byte) ((crc >> 8) & 0x00ff);
        crc_lo = (byte) (crc & 0x00ff);

        if( (crc_hi != rx_mess[mess_len-1])||
            (crc_lo != rx_mess[mess_len-2]))
            return;

        if(len_wait != rx_mess.length)
            return;

        if(mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        if( LEN_WAIT_READ == rx_mess.length)
        {

            byte byte10 = rx_mess[10];
            byte byte11 = rx_mess[11];
            byte byte12 = rx_mess[12];
            byte byte13 = rx_mess[13];
            byte byte14 = rx_mess[14];
            byte byte15 = rx_mess[15];

            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3 are joined with colons in that order.
            TV_Time.setText( ""+
                    MyConvert.ConvByteToStr(rx_mess[5])+":"+
                    MyConvert.ConvByteToStr(rx_mess[4])+":"+
                    MyConvert.ConvByteToStr(rx_mess[3]));

            // Bytes 17 and 18 form the stored value that callingBackGoto compares with the typed
            // old value.
            GlobalParam.param[126].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));

        }
        mTCPClientService.setConfirm(); // корректный ответ от злектроники 1 раз отображаем текущие значения параметров на экране
        // SendReqSaveParam sets the delay flag after a write, so the next accepted reply skips one
        // refresh and only clears the flag.
        if(mTCPClientService.isFlDelayRefreshStatus() == false)
        {
            GlobalParam.SetParamStateAllYes();

            RefreshStateParam();
        }
        else
            mTCPClientService.setFlDelayRefreshStatus(false);

    }

    /**
     * Queued only while connected; the last argument is LEN_WAIT_READ, the same length the parser
     * handles as a read reply.
     */
    private void SendReqAllParam()
    {
        // запросить пароль сервисной страницы для сравнения
        // именно он должен быть использован как пароль, для того чтобы начать изменять пароль на новый


        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, GlobalParam.MENU_SET_PASS_SERVICE);


        if(mTCPClientService != null && mTCPClientService.isConnected())
        {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /**
     * The write is queued only when connected, with 8 as its last argument, but the delay flag is
     * set whenever a service exists.
     */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected())
            {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }

    }

    /**
     * Resumes resending, marks all parameter states as RCV and redraws the rows.
     */
    public void m_onResume(){
        if(mTCPClientService != null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();

        RefreshStateParam();
    }

    public void m_onPause(){

        if(mTCPClientService != null)
            mTCPClientService.ResendPause();

    }

    public void m_onStop(){
        btnFinish();
    }

    /**
     * Cancelling the timer stops new ticks, and clearing the handler drops any tick already
     * posted, so TimerTick does not run after destroy.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Entry point for replies from the host; len_wait is the length a reply must have to be
     * accepted.
     */
    public void m_SendToParse(String mess, int len_wait)
    {
        ParsingAnswerServer(mess, len_wait);
    }

    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {


    }

    public void m_SendMainFrame()
    {
        SendReqAllParam();
    }

    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }

    /**
     * Runs on the Timer thread and only posts an empty message, leaving all view work to
     * handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * With no service set nothing changes and the list keeps its current visibility; otherwise it
     * is shown only if the link is up and the screen is enabled.
     */
    private void TimerTick()
    {
        if(mTCPClientService != null)
        {
            if(
                mTCPClientService.GetClientIsConnectedToStation() == true
                &&
                ( flIsEnabled == true)  )
            {
                LL_Win_List.setVisibility(View.VISIBLE);

            }
            else
            {
                LL_Win_List.setVisibility(View.GONE);
            }
        }

    }

}
