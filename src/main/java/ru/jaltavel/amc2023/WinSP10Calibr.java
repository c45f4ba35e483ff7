/*
 * Window on the SP10 screen that shows and edits the pH and temperature corrections, held as
 * GlobalParam.param entries 51 and 52. A 100 ms Timer posts to a Handler whose TimerTick shows the
 * list only while the service reports a station link and the window is enabled. The owner drives
 * it: m_SendMainFrame queues a read, and m_SendToParse hands in replies, which pass CRC and length
 * checks before their values are stored and the service is confirmed. Edits come back through
 * BtnParamStringCallback, which queues a one-register write and marks that parameter as requested.
 */
package ru.jaltavel.amc2023;

import android.annotation.SuppressLint;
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
 * SP10 probe calibration window (read code 4). As on SP3 and SP5, only the pH and temperature
 * corrections are on screen; the reply has the SP3 layout (SP10 has SP3's single filter pump).
 */
@SuppressLint("ViewConstructor")
public class WinSP10Calibr extends RelativeLayout {

    public final String TAG = WinSP10Calibr.class.getSimpleName();

    /**
     * The expected length of the read reply, in bytes; ParsingAnswerServer also uses it to tell a
     * read reply from the 8-byte write echo.
     */
    private final static int LEN_WAIT_READ = 47;

    private Context mContext;
    private TCPClientService mTCPClientService;
    /**
     * Set by setEnable; together with the station link it decides in TimerTick whether the list is
     * shown.
     */
    public boolean flIsEnabled;

    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrpHCorect;
    private BtnParamString btnParStrTCorect;

    private Handler handler_tim;
    private Timer timer;

    public WinSP10Calibr(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Список элементов
        btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        // The ids are param indexes; FormatOf gives both a tenths format, so a raw -5 shows as
        // -0.5.
        btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrpHCorect);
        LL_Win_List.addView(btnParStrTCorect);
        // Stays hidden until TimerTick sees a station link and the window enabled.
        LL_Win_List.setVisibility(View.GONE);

        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The first tick runs at once, then every 100 ms; the TimerTask runs on the Timer's own
        // thread, so it only posts to handler_tim, which runs TimerTick on the thread that created
        // the Handler.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this window's callback through a static BtnParamString method; it has to be called
     * after construction, because ParamStringCB is created at the end of initComponent.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    // State 2 shows the value, 1 the wait animation, anything else a placeholder.
    private void Param_disp(BtnParamString btn, int id) {
        if (GlobalParam.param[id].GetState() == CodeState.STATE_YES) {
            btn.getTVParamVal().setText(GlobalParam.param[id].GetValStr());
            btn.getTVParamVal().setVisibility(View.VISIBLE);
            btn.getIVParamVal_wait().setVisibility(View.GONE);
            btn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[id].GetState() == CodeState.STATE_RCV) {
            btn.anim.setRepeatCount(Animation.INFINITE);
            btn.getIVParamVal_wait().startAnimation(btn.anim);
            btn.getTVParamVal().setVisibility(View.GONE);
            btn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            // This placeholder is "-.-", not the format's own dashes that GetValStr would give.
            btn.getTVParamVal().setText("-.-");
            btn.getTVParamVal().setVisibility(View.VISIBLE);
            btn.getIVParamVal_wait().setVisibility(View.GONE);
            btn.getIVParamVal_wait().clearAnimation();
        }
    }

    private void RefreshStateParam() {
        Param_disp(btnParStrpHCorect, 51);
        Param_disp(btnParStrTCorect, 52);
    }

    private void ParsingAnswerServer(String mess, int len_wait) {
        // Eight hex characters make four bytes, the least that leaves data ahead of the two CRC
        // bytes.
        if (mess.length() < 8) return;

        byte rx_mess[] = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // CRC16 in the last two bytes, low byte first
        int crc_check = MyCRC.Crc16(rx_mess, mess_len - 2);
        // A mismatch returns before setConfirm, so the frame has no effect on state or display.
        if ((byte) (crc_check & 0xff) != rx_mess[mess_len - 2]) return;
        if ((byte) ((crc_check >> 8) & 0xff) != rx_mess[mess_len - 1]) return;

        //Проверка на длину ответа
        if (len_wait != rx_mess.length) return;

        // Only a frame that passes the CRC and length checks marks the station link as up, which
        // TimerTick then reads.
        if (mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        // Only the read reply carries data; the 8-byte write echo falls through to the confirm.
        if (LEN_WAIT_READ == rx_mess.length) {
            //Время
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Shown as byte 5, byte 4, byte 3, each with at least two digits; bytes 3..5 of 0, 5,
            // 9 give "09:05:00".
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each value is a signed big-endian pair, so 0xFF, 0xFB reads as -5.
            GlobalParam.param[51].SetVal(MyConvert.ConvByteToSignInt(rx_mess[17], rx_mess[18])); // Коррек pH
            GlobalParam.param[51].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[51].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[21], rx_mess[22]));

            GlobalParam.param[52].SetVal(MyConvert.ConvByteToSignInt(rx_mess[37], rx_mess[38])); // Коррек t C
            GlobalParam.param[52].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[39], rx_mess[40]));
            GlobalParam.param[52].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[41], rx_mess[42]));
        }

        // Reached by both read replies and write echoes of the expected length.
        mTCPClientService.setConfirm();

        // After a write the next valid frame only clears the delay flag, so the edited entry keeps
        // its spinner until a later read reply marks every parameter valid.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else
            mTCPClientService.setFlDelayRefreshStatus(false);
    }

    private void SendReqAllParam() {
        // Queued only while connected, with LEN_WAIT_READ passed on as the expected reply length.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
        if (mTCPClientService != null)
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    private void SendReqSaveParam(int addr_elem, int data) {
        // The expected reply is the 8-byte echo. The delay flag is set even when nothing was
        // queued, so the next valid frame will only clear it.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    public void m_onResume() {
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();
        // Every parameter shows the wait animation until a read reply marks them valid.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        // Stops the buttons' own timers; the window timer keeps running until m_onDestroy.
        btnParStrpHCorect.TimerCancel();
        btnParStrTCorect.TimerCancel();
    }

    public void m_onDestroy() {
        // Cancelling the timer and dropping posted messages stops TimerTick from touching the
        // views after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Leaves the shared table at no data, so the next window starts with placeholders.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // Only posts a message; the views are touched in TimerTick.
            handler_tim.sendEmptyMessage(0);
        }
    }

    private void TimerTick() {
        if (mTCPClientService != null) {
            // With no service set, the visibility is left as it was.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(View.VISIBLE);
            else LL_Win_List.setVisibility(View.GONE);
        }
    }

    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    InterfaceWin callBackInterf;

    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    BtnParamStringCallback ParamStringCB;

    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int val) {
            // Maps the param index to the register address it writes; any other id returns before
            // a state change.
            if (id == 51) SendReqSaveParam(3205, val);          // DISPATCH_CALIB_PH_CORRECT
            else if (id == 52) SendReqSaveParam(3241, val);     // DISPATCH_CALIB_T_CORRECT
            else return;
            // Marks just the edited value as requested, so its spinner runs until a read reply
            // after the echo.
            GlobalParam.param[id].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
        }

        @Override
        public void callingBackString(int id, String str) {
        }

        @Override
        public void callingBackGoto(int id) {
            // Passes the target window id to the owner, which must have called SetInterfaceCB
            // first.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
        }
    }
}
