/*
 * Shows six dosing-volume settings from a remote station and lets the user change them, one button
 * row each for station parameters 64 to 69. A 100 ms Timer posts to a Handler whose TimerTick
 * shows the list only while the station link is up and the window is enabled. Replies reach
 * ParsingAnswerServer through m_SendToParse, which checks CRC and length, fills GlobalParam from
 * full read replies, then redraws each row by its GlobalParam state. Edits come back through
 * BtnParamStringCallback, which queues a write and sets that row to waiting. The host activity
 * must supply the service and callbacks and forward its lifecycle calls.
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

public class WinDozBoxVolumeDosing extends RelativeLayout {
    public final String TAG = "WinDozBoxVolumeDosing";
    /**
     * Byte length of a full read reply; it is both the length SendReqAllParam asks for and the
     * length that makes ParsingAnswerServer decode values.
     */
    private static final int LEN_WAIT_READ = 55;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;

    private Context mContext;
    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrVolumeDosing_pH;
    private BtnParamString btnParStrVolumeDosing_Cl;
    private BtnParamString btnParStrVolumeDosing_o2;
    private BtnParamString btnParStrVolumeDosing_Floc;
    private BtnParamString btnParStrVolumeDosing_Alg;
    private BtnParamString btnParStrVolumeDosing_Cl_Shock;
    
    /* Для отправки и приёма  */
    private TCPClientService mTCPClientService;
    BtnParamStringCallback ParamStringCB;/* Call Back BtnParamString */

    /* Для регулярной отрисовки Handler_tim на экране и Timer timer*/
    private Handler handler_tim;
    private Timer timer;

    public boolean flIsEnabled;/* если включено и есть связь со станцией - показываем LL_Win_List */
    
    /* интерфейс обратной связи для переключения окон */
    InterfaceWin callBackInterf;
    /**
     * Lets the host switch to another window by number when a button row asks for it.
     */
    public interface InterfaceWin {
          void cb_SetWin(int numWin);
    } 

    /************************************************************************************************************/
    public WinDozBoxVolumeDosing(Context context) {
        // initComponent runs inside the constructor, so the buttons, the Handler and the running
        // Timer all exist once construction returns.
        super(context);
        mContext=context;
        initComponent();
    }
    /**
     * ParamStringCB is created at the end of initComponent, so after construction this never
     * passes null; the call goes to a static BtnParamString method, not to one of this window's
     * buttons.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    private void initComponent(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this with attachToRoot makes the layout's views children of this
        // RelativeLayout, which is why findViewById works on this view right after.
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled=false;/* если включено и есть связь со станцией - показываем LL_Win_List */

        // The second argument is the GlobalParam index the row shows, and it comes back as numData
        // in callingBack, so it must match both the disp method and the branch in
        // BtnParamStringCallback.
        btnParStrVolumeDosing_pH=new BtnParamString(mContext, 64, "pH, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);    
        btnParStrVolumeDosing_Cl=new BtnParamString(mContext, 65, "Cl, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_o2=new BtnParamString(mContext, 66, "o2, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Floc=new BtnParamString(mContext, 67, "Floc, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Alg=new BtnParamString(mContext, 68, "Alg, л/10м3/сут:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrVolumeDosing_Cl_Shock=new BtnParamString(mContext, 69, "Cl Shock, литров:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List=(LinearLayout)findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrVolumeDosing_pH);
        LL_Win_List.addView(btnParStrVolumeDosing_Cl);
        LL_Win_List.addView(btnParStrVolumeDosing_o2);
        LL_Win_List.addView(btnParStrVolumeDosing_Floc);
        LL_Win_List.addView(btnParStrVolumeDosing_Alg);
        LL_Win_List.addView(btnParStrVolumeDosing_Cl_Shock);
        // Hidden until TimerTick sees a station connection and flIsEnabled set.
        LL_Win_List.setVisibility(View.GONE);

        // A Handler built with no Looper binds to the current thread's Looper, so TimerTick runs
        // on the thread that built this view and may touch views, which the Timer thread may not
        // do.
        handler_tim = new Handler(){
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First run at once, then every 100 ms; each run only posts an empty message, and the real
        // work happens in TimerTick on the Handler's thread.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Runs before any reply arrives, so each row shows whatever state GlobalParam already
        // holds, "-.-" if it is neither YES nor RCV.
        RefreshStateParam();
        ParamStringCB=new BtnParamStringCallback();
    }

    /**
     * Stops each button's own timer; this window's 100 ms Timer keeps running until m_onDestroy.
     */
    private void btnFinish(){
        btnParStrVolumeDosing_pH.TimerCancel();
        btnParStrVolumeDosing_Cl.TimerCancel();
        btnParStrVolumeDosing_o2.TimerCancel();
        btnParStrVolumeDosing_Floc.TimerCancel();
        btnParStrVolumeDosing_Alg.TimerCancel();
        btnParStrVolumeDosing_Cl_Shock.TimerCancel();
    }

    /*************************************************************************************************************/
    private void VolumeDosing_pH_disp()
    {
        // Three display states: YES shows the value text, RCV hides the text and spins the wait
        // image, and anything else shows "-.-".
        if (GlobalParam.param[64].GetState()==CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_pH.getTVParamVal().setText(GlobalParam.param[64].GetValStr());
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            // Clearing the animation is needed because hiding the view with GONE does not stop the
            // infinite spin started in the RCV branch.
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[64].GetState()==CodeState.STATE_RCV)
        {
            // The repeat count is set to INFINITE before starting, so the spinner runs until a
            // later call in the YES or other branch clears it.
            btnParStrVolumeDosing_pH.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_pH.anim);
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {/*GlobalParam.NO*/
            btnParStrVolumeDosing_pH.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_pH.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_pH.getIVParamVal_wait().clearAnimation();
        }
    }
    private void VolumeDosing_Cl_disp()
    {
        // Same three-state mapping as the pH row, reading param 65.
        if (GlobalParam.param[65].GetState()==CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_Cl.getTVParamVal().setText(GlobalParam.param[65].GetValStr());
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[65].GetState()==CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_Cl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl.anim);
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {/*GlobalParam.NO*/
            btnParStrVolumeDosing_Cl.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl.getIVParamVal_wait().clearAnimation();
        }
    }
    private void VolumeDosing_o2_disp()
    {
        // Same three-state mapping, reading param 66.
        if (GlobalParam.param[66].GetState()==CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_o2.getTVParamVal().setText(GlobalParam.param[66].GetValStr());
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[66].GetState()==CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_o2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_o2.anim);
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {/*GlobalParam.NO*/
            btnParStrVolumeDosing_o2.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_o2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_o2.getIVParamVal_wait().clearAnimation();
        }
    }
    private void VolumeDosing_Floc_disp()
    {
        // Same three-state mapping, reading param 67.
        if (GlobalParam.param[67].GetState()==CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_Floc.getTVParamVal().setText(GlobalParam.param[67].GetValStr());
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[67].GetState()==CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_Floc.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Floc.anim);
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {/*GlobalParam.NO*/
            btnParStrVolumeDosing_Floc.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Floc.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Floc.getIVParamVal_wait().clearAnimation();
        }
    }
    private void VolumeDosing_Alg_disp()
    {
        // Same three-state mapping, reading param 68.
        if (GlobalParam.param[68].GetState()==CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_Alg.getTVParamVal().setText(GlobalParam.param[68].GetValStr());
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[68].GetState()==CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_Alg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Alg.anim);
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {/*GlobalParam.NO*/
            btnParStrVolumeDosing_Alg.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Alg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Alg.getIVParamVal_wait().clearAnimation();
        }
    }
    private void VolumeDosing_Cl_Shock_disp()
    {
        // Same three-state mapping, reading param 69.
        if (GlobalParam.param[69].GetState()==CodeState.STATE_YES)
        {
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText(GlobalParam.param[69].GetValStr());
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[69].GetState()==CodeState.STATE_RCV)
        {
            btnParStrVolumeDosing_Cl_Shock.anim.setRepeatCount(Animation.INFINITE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().startAnimation(btnParStrVolumeDosing_Cl_Shock.anim);
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {/*GlobalParam.NO*/
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setText("-.-");
            btnParStrVolumeDosing_Cl_Shock.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrVolumeDosing_Cl_Shock.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws all six rows from GlobalParam; each null check skips a button that has not been
     * created yet.
     */
    private void RefreshStateParam()
    {
        if (btnParStrVolumeDosing_pH!=null)
            VolumeDosing_pH_disp();

        if (btnParStrVolumeDosing_Cl!=null)
            VolumeDosing_Cl_disp();

        if (btnParStrVolumeDosing_o2!=null)
            VolumeDosing_o2_disp();

        if (btnParStrVolumeDosing_Floc!=null)
            VolumeDosing_Floc_disp();

        if (btnParStrVolumeDosing_Alg!=null)
            VolumeDosing_Alg_disp();

        if (btnParStrVolumeDosing_Cl_Shock!=null)
            VolumeDosing_Cl_Shock_disp();
    }

    /**
     * mess is the reply as text and len_wait the byte length the queued request expects; any
     * failed check returns at once, with no state change and no redraw.
     */
    private void ParsingAnswerServer(String mess, int len_wait){
        /* Вытаскиваем из принятого сообщения байтовый массив */
        if (mess.length()<8)
            return;
        // The last two bytes of the decoded array are the CRC, and the CRC is computed over
        // everything before them: for a 55-byte reply, bytes 0 to 52 are summed and compared with
        // byte 53 (low) and byte 54 (high).
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);   // считаем контрольную сумму
        /* проверка контрольной суммы и длины ответа */
        if ((byte) ((crc >> 8) & 0xff) != rx_mess[mess_len - 1])
            return;
        if ((byte) (crc & 0xff) != rx_mess[mess_len - 2])
            return;
        // A reply with a valid CRC but a length other than the request expects is dropped, so an
        // 8-byte write reply never goes through the read decoding below.
        if (len_wait!=rx_mess.length)
            return;
        else  {
            // connected to station
            if (mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation();

            /* Парсинг принятого сообщения от станции с целью заполнения GlobalParam */
            if (LEN_WAIT_READ==rx_mess.length) {
                /* Получаем пакет со временем станции и объёмами дозирования */
                byte flowInFact_c = rx_mess[10];
                byte flowInFact_b = rx_mess[11];
                byte flowInFact_a = rx_mess[12];
                byte flowTotalInFact_c = rx_mess[13];
                byte flowTotalInFact_b = rx_mess[14];
                byte flowTotalInFact_a = rx_mess[15];
                /* Выводим время */
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Time is built from bytes 5, 4 and 3 in that order, each turned to text by
                // ConvByteToStr and joined with colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
                // Each parameter takes six bytes from byte 17 as value, min and max, two bytes
                // each; parameter 64+k starts at 17+6k, so param 69 starts at 47 and ends at 52,
                // just before the CRC at 53.
                GlobalParam.param[64].SetVal(MyConvert.ConvByteToInt(rx_mess[17], rx_mess[18]));
                GlobalParam.param[64].SetValMin(MyConvert.ConvByteToInt(rx_mess[19], rx_mess[20]));
                GlobalParam.param[64].SetValMax(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
                GlobalParam.param[65].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                GlobalParam.param[65].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
                GlobalParam.param[65].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
                GlobalParam.param[66].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
                GlobalParam.param[66].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
                GlobalParam.param[66].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
                GlobalParam.param[67].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
                GlobalParam.param[67].SetValMin(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));
                GlobalParam.param[67].SetValMax(MyConvert.ConvByteToInt(rx_mess[39], rx_mess[40]));
                GlobalParam.param[68].SetVal(MyConvert.ConvByteToInt(rx_mess[41], rx_mess[42]));
                GlobalParam.param[68].SetValMin(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));
                GlobalParam.param[68].SetValMax(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46]));
                GlobalParam.param[69].SetVal(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
                GlobalParam.param[69].SetValMin(MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50]));
                GlobalParam.param[69].SetValMax(MyConvert.ConvByteToInt(rx_mess[51], rx_mess[52]));
            }

            // Reached for any checked reply, read or write, and calls the service without a null
            // check, so a service must be set before replies are passed in.
            mTCPClientService.setConfirm();

            // After a write, SendReqSaveParam sets the delay flag, so the next checked reply only
            // clears it and the rows stay in RCV; the reply after that sets all states to YES and
            // redraws.
            if (!mTCPClientService.isFlDelayRefreshStatus()){
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }


        }
    }

    private void SendReqAllParam(){
        // Builds the read request; it is queued only while connected, so with no link the call
        // does nothing.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 6);
        /* Если есть соединение - ставим запрос на чтение в очередь на отправку */
        if (mTCPClientService !=null && mTCPClientService.isConnected())
            mTCPClientService.ResendsetDataToQueue(mess, 3,20, 5, LEN_WAIT_READ);/*retrys, timeOut, delay, lenWaitRead*/
    }

    /* addr_elem - адрес записи  data - записываемое значение*/
    private void SendReqSaveParam(int addr_elem, int data ){
        // Builds a write of data to addr_elem; the 8 passed below is the expected reply length,
        // which keeps that reply out of the 55-byte decoding.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService !=null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5,20, 5, 8);/*retrys, timeOut, delay, lenWaitRead*/
            // Set even when the service is not connected, so the first checked reply after this
            // call does not mark all parameters YES.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Sets every parameter to RCV before redrawing, so all rows spin until a fresh reply marks
     * them YES.
     */
    public void m_onResume() {
        if(mTCPClientService !=null)
            mTCPClientService.ResendResume();

        GlobalParam.SetParamStateAllRCV();/* перерисовываем бублик в окнах параметров */
        RefreshStateParam();
    }
    /**
     * Only tells the service to pause; the redraw Timer keeps running.
     */
    public void m_onPause() {
        if(mTCPClientService !=null)
            mTCPClientService.ResendPause();
    }
    public void m_onStop() {
        btnFinish();
    }
    /**
     * The Timer is cancelled before queued messages are removed, so no new tick is posted after
     * the queue is cleared.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }


    /* Таймер отрисовки */
    private void TimerTick() {// постоянная регулярная операция по таймеру handler_tim.sendEmptyMessage(0);
        // With no service set the visibility is left as it is, which after initComponent is GONE.
        if (mTCPClientService != null) {
            /* Если клиент соединился */
            if (mTCPClientService.GetClientIsConnectedToStation()
                    && flIsEnabled
                ){
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for replies; the host passes the expected length with the text.
     */
    public void m_SendToParse(String data,int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }
    /**
     * Sets all states to NO but does not redraw; the rows show "-.-" the next time
     * RefreshStateParam runs.
     */
    public void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){}
    /**
     * Starts a full read; its 55-byte reply is what fills the six rows.
     */
    public void m_SendMainFrame(){ SendReqAllParam();}
    /**
     * Read by TimerTick, so the list appears or hides within one 100 ms tick.
     */
    public void setEnable(boolean fl) {
        flIsEnabled=fl;
    }
    public void setTCPClientService(TCPClientService mTCPClientService) {this.mTCPClientService=mTCPClientService;}
    public void SetInterfaceCB(InterfaceWin callback){callBackInterf=callback;}

    /**
     * Runs on the Timer thread, so it only posts message 0 to handler_tim instead of touching
     * views.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {  handler_tim.sendEmptyMessage(0);}
    }

    /**
     * Receives edits from the six button rows; numData is the GlobalParam index each row was built
     * with.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int numData, int val)
        {
            // Each row writes to its own address, 3430 to 3480 in steps of 10 for rows 64 to 69,
            // then is set to RCV so it spins until a read reply marks it YES; for example numData
            // 66 writes val to 3450 and spins the o2 row.
            if(numData==64) {
                SendReqSaveParam(3430, val);
                GlobalParam.param[64].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_pH_disp();
            }
            else if(numData==65) {
                SendReqSaveParam(3440, val);
                GlobalParam.param[65].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Cl_disp();
            }
            else if(numData==66) {
                SendReqSaveParam(3450, val);
                GlobalParam.param[66].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_o2_disp();
            }
            else if(numData==67) {
                SendReqSaveParam(3460, val);
                GlobalParam.param[67].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Floc_disp();
            }
            else if(numData==68) {
                SendReqSaveParam(3470, val);
                GlobalParam.param[68].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Alg_disp();
            }
            else if(numData==69) {
                SendReqSaveParam(3480, val);
                GlobalParam.param[69].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                VolumeDosing_Cl_Shock_disp();
            }
        }
        @Override
        public void callingBackString(int btnNum, String btnStr) {}
        @Override
        public void callingBackCommand(int tag, int command) {}

        @Override
        public void callingBackGoto(int winNum)
        {
            callBackInterf.cb_SetWin(winNum);
        }
    }
}
