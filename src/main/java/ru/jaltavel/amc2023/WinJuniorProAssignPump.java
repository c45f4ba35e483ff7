/*
 * Edits which function each of three pumps is given, through rows tied to shared parameters 75–77.
 * m_SendMainFrame requests a 23-byte frame whose bytes 17–20 are stored into
 * GlobalParam.param[75..78], and the rows are then redrawn from those values and their states.
 * Choosing a value in a row sends a write to that pump's address and sets its state to RCV, so the
 * row shows a spinner until a later reply marks it YES. A 100 ms timer, posted through a Handler
 * to the UI thread, shows the list only while the station is connected and setEnable(true) has
 * been called. Goto events are passed to the host through InterfaceWin.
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

public class WinJuniorProAssignPump extends RelativeLayout {
    public final String TAG = "WinJuniorProAssignPump";

    public boolean flIsEnabled;

    /**
     * 23 bytes is header bytes 0–16, four value bytes 17–20, and the CRC in bytes 21–22.
     */
    private static final int LEN_WAIT_READ = 23;
    private static final int VALUE_NEG_5 = -5;
    private static final int VALUE_NEG_8 = -8;

    private Context mContext;

    private Handler handler_tim;
    private Timer timer;

    private LinearLayout LL_Win_List;

    private TCPClientService mTCPClientService;
    private BtnParamString btnParStrAggignPump1;
    private BtnParamString btnParStrAggignPump2;
    private BtnParamString btnParStrAggignPump3;

    private int pH_sensor=0;
    private int Cl_sensor=0;
    private int Rx_sensor=0;

    public WinJuniorProAssignPump(Context context) {
        super(context);

        mContext=context;

        initComponent();
    }

    private void initComponent()  {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled=false;

        // The ids 75–77 are both the GlobalParam.param slots these rows display and the ids
        // callingBack switches on. The choices come from GlobalParam.AssignPump.
        btnParStrAggignPump1 = new BtnParamString(mContext,75,"Насос 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.AssignPump);
        btnParStrAggignPump2 = new BtnParamString(mContext,76,"Насос 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.AssignPump);
        btnParStrAggignPump3 = new BtnParamString(mContext,77,"Насос 3:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL,GlobalParam.AssignPump);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrAggignPump1);
        LL_Win_List.addView(btnParStrAggignPump2);
        LL_Win_List.addView(btnParStrAggignPump3);


        // Stays hidden until TimerTick sees both a connection and the enable flag.
        LL_Win_List.setVisibility(View.GONE);

        // Bounds are set for four slots, 75–78, although only 75–77 have rows. The upper bound is
        // AssignPump.length, one past the last valid label index.
        GlobalParam.param[75].SetValMin(0);
        GlobalParam.param[75].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[76].SetValMin(0);
        GlobalParam.param[76].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[77].SetValMin(0);
        GlobalParam.param[77].SetValMax(GlobalParam.AssignPump.length);
        GlobalParam.param[78].SetValMin(0);
        GlobalParam.param[78].SetValMax(GlobalParam.AssignPump.length);


        // The Timer thread only posts here, so TimerTick changes views on the UI thread that built
        // this window.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);




        // Draws the first state before any reply arrives.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();

    }

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB); // <=== Подписка функции CallBack
    }

    private void btnFinish()
    {
        // Stops each row's own timer on m_onStop.
        btnParStrAggignPump1.TimerCancel();
        btnParStrAggignPump2.TimerCancel();
        btnParStrAggignPump3.TimerCancel();


    }


    private void AssignPump1_disp()
    {
        // A value is shown only when the state is YES and the value indexes AssignPump. A YES
        // value equal to AssignPump.length, which the bounds allow, falls to the "---" branch.
        if(GlobalParam.param[75].GetState()==CodeState.STATE_YES && GlobalParam.param[75].GetVal()<GlobalParam.AssignPump.length)
        {
            btnParStrAggignPump1.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[75].GetVal()]);

            btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[75].GetState()==CodeState.STATE_RCV)
        {
            // While waiting, the text is hidden and the wait image spins with no end until a later
            // redraw clears it.
            btnParStrAggignPump1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump1.getIVParamVal_wait().startAnimation(btnParStrAggignPump1.anim);
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }
        else
        {
            // Any other state, or a value out of range, shows "---".
            btnParStrAggignPump1.getTVParamVal().setText("---");
            btnParStrAggignPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump1.getIVParamVal_wait().clearAnimation();
        }
    }

    private void AssignPump2_disp()
    {
        // Same three-way display as pump 1, for slot 76.
        if(GlobalParam.param[76].GetState()==CodeState.STATE_YES && GlobalParam.param[76].GetVal()<GlobalParam.AssignPump.length)
        {
            btnParStrAggignPump2.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[76].GetVal()]);
            btnParStrAggignPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[76].GetState()==CodeState.STATE_RCV)
        {
            btnParStrAggignPump2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump2.getIVParamVal_wait().startAnimation(btnParStrAggignPump2.anim);
            btnParStrAggignPump2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAggignPump2.getTVParamVal().setText("---");
            btnParStrAggignPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump2.getIVParamVal_wait().clearAnimation();
        }
    }

    private void AssignPump3_disp()
    {
        // Same three-way display as pump 1, for slot 77.
        if(GlobalParam.param[77].GetState()==CodeState.STATE_YES && GlobalParam.param[77].GetVal()<GlobalParam.AssignPump.length)
        {
            btnParStrAggignPump3.getTVParamVal().setText(GlobalParam.AssignPump[GlobalParam.param[77].GetVal()]);
            btnParStrAggignPump3.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump3.getIVParamVal_wait().clearAnimation();
        }
        else if(GlobalParam.param[77].GetState()==CodeState.STATE_RCV)
        {
            btnParStrAggignPump3.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAggignPump3.getIVParamVal_wait().startAnimation(btnParStrAggignPump3.anim);
            btnParStrAggignPump3.getTVParamVal().setVisibility(View.GONE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAggignPump3.getTVParamVal().setText("---");
            btnParStrAggignPump3.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAggignPump3.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAggignPump3.getIVParamVal_wait().clearAnimation();
        }
    }

    private void RefreshStateParam()
    {
        // Each row is drawn only if its button exists.
        if(btnParStrAggignPump1!=null)  AssignPump1_disp();
        if(btnParStrAggignPump2!=null)  AssignPump2_disp();
        if(btnParStrAggignPump3!=null)  AssignPump3_disp();
    }

    private void ParsingAnswerServer(String mess, int len_wait)
    {
        // Strings shorter than 8 characters are ignored.
        if(mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;

        // The CRC over all but the last two bytes must match them, low byte first.
        int crc=MyCRC.Crc16(rx_mess,mess_len-2);

        byte crc_H = (byte) ((crc>>8)&0xFF);
        byte crc_L = (byte) (crc&0xFF);


        if(crc_H == rx_mess[mess_len-1] && crc_L == rx_mess[mess_len-2]) {

            // An exact length match is required. The 8-byte answer to a write gets through but
            // skips the value branch.
            if(len_wait == rx_mess.length) {

                if(mTCPClientService!=null) {
                    mTCPClientService.SetClientIsConnectedToStation();
                }

                if(LEN_WAIT_READ==rx_mess.length) {
                    byte rxByte10 = rx_mess[10];
                    byte rxByte11 = rx_mess[11];
                    byte rxByte12 = rx_mess[12];

                    byte rxByte13 = rx_mess[13];
                    byte rxByte14 = rx_mess[14];
                    byte rxByte15 = rx_mess[15];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // The clock text is built from bytes 5, 4 and 3, in that order.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));


                    // Bytes map one to one: 17→75, 18→76, 19→77, 20→78. Only 75–77 are drawn.
                    GlobalParam.param[75].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[17]));
                    GlobalParam.param[76].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[18]));
                    GlobalParam.param[77].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[19]));
                    GlobalParam.param[78].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[20]));

                }

                // After a write, the delay flag makes the next accepted reply skip the YES marking
                // once, so a row set to RCV keeps its spinner until a following read.
                mTCPClientService.setConfirm();

                if(mTCPClientService.isFlDelayRefreshStatus() != true)
                {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                }
                else mTCPClientService.setFlDelayRefreshStatus(false);

            }
        }
    }

    private void SendReqAllParam() {

        // The read request is built for menu 8, and its reply must be LEN_WAIT_READ bytes.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 8);

        if (mTCPClientService!=null) {
            if (mTCPClientService.isConnected()) {

                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);

            }
        }
    }

    private void SendReqSaveParam(int addr_elem, int data)
    {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0,addr_elem,data);

        if (mTCPClientService!=null) {

            if (mTCPClientService.isConnected()) {

                // Writes expect an 8-byte reply.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            }


            // регулировать частоту обновления состояния
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume(){
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        // Every row switches to the spinner until the next accepted reply without the delay flag
        // marks the states YES.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause(){
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    public void m_onStop(){
        btnFinish();
    }

    /**
     * The timer is cancelled first, then pending tick messages are dropped.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }



    private void TimerTick()
    {
        if(mTCPClientService != null) {

            // If no service has been set, visibility is left unchanged.
            if(mTCPClientService.GetClientIsConnectedToStation()==true && flIsEnabled==true)
                LL_Win_List.setVisibility(VISIBLE);
            else  LL_Win_List.setVisibility(GONE);
        }
    }

    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }}


    InterfaceWin callBackInterf=null;

    public interface InterfaceWin {
        public void cb_SetWin(int menu);
    }

    public void m_SendToParse(String data, int len) { ParsingAnswerServer(data,len); }

    public void m_Finish() {
        // Marks every shared parameter state NO.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {}

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl)
    {
        flIsEnabled=fl;
    }


    BtnParamStringCallback ParamStringCB ;

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBackGoto(int id) {
            // SetInterfaceCB must have been called before any goto event reaches here.
            callBackInterf.cb_SetWin(id);

        }

        @Override
        public void callingBackCommand(int id,int cmd)
        {
        }

        @Override
        public void callingBack(int id, int data) {

            // Write addresses per row: 75→3300, 76→3310, 77→3320. data is the chosen value, and
            // the row is then drawn as waiting.
            if(id==75){
                SendReqSaveParam(3300,data);
                GlobalParam.param[75].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump1_disp();

            }
            else if(id==76){
                SendReqSaveParam(3310,data);
                GlobalParam.param[76].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump2_disp();

            }
            else if(id==77){
                SendReqSaveParam(3320,data);
                GlobalParam.param[77].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignPump3_disp();
            }


        }

        @Override
        public void callingBackString(int id, String data) {

        }
    }

    /**
     * Must be set before requests go out: SendReqAllParam and TimerTick do nothing without it.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {mTCPClientService=tTCPClientService;}
    public void SetInterfaceCB(InterfaceWin iCB){this.callBackInterf = iCB;  }



}
