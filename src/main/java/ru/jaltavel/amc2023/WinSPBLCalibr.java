/*
 * Shows a calibration screen as an Android view that reads device parameters over a TCP client
 * service, shows them, and sends edits back. A 100 ms timer relays ticks through a Handler so that
 * view changes run on the UI thread. TimerTick shows the list only while the service reports a
 * station link and the window is enabled. The host calls m_SendMainFrame to queue a full read and
 * passes each reply string to m_SendToParse. A good 33-byte reply updates GlobalParam entries 52,
 * 26 and 27 and the pump OK flags, then redraws. Button callbacks queue write requests and set a
 * delay flag that holds the wait icons for one more reply.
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

public class WinSPBLCalibr extends RelativeLayout {
    public final String TAG = "WinSPBLCalibr";

    private BtnParamString btnParStrCalibrFiltPump1;
    private BtnParamString btnParStrCalibrFiltPump2;
    private BtnParamString btnParStrTCorect;
    private LinearLayout LL_Win_List;

    private Handler handler_tim;
    private Timer timer;

    private TCPClientService mTCPClientService;
    private Context mContext;
    /**
     * Set by SetInterfaceCB. It must be set before a goto callback arrives, because
     * callingBackGoto calls it without a null check.
     */
    InterfaceWin callBackInterf;
    /**
     * Created at the end of initComponent and handed to BtnParamString only when the host calls
     * setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;
    /**
     * Written by setEnable and read on every timer tick. Both this flag and a live station link
     * are needed for the list to be visible.
     */
    public boolean flIsEnabled;
    /**
     * Both pump flags are rewritten from bits 0x20 and 0x40 of flags1 in each full read reply. A
     * pump's value is shown only while its flag is true.
     */
    private boolean fl_calibr_filt_pump1_is_ok =false;
    private boolean fl_calibr_filt_pump2_is_ok =false;
    private int pH_sensor =0;
    private int Cl_sensor =0;
    private int Rx_sensor =0;
    /**
     * Expected byte length of the full read reply. SendReqAllParam asks for it, and the parser
     * decodes fields only at this length. Other valid lengths, such as the 8-byte write reply,
     * only confirm the exchange.
     */
    private static final int LEN_WAIT_READ = 33;

    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;

    public interface InterfaceWin {
        void cb_SetWin(int numwin);
    }

    public WinSPBLCalibr(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Inflation must come before findViewById. The buttons must exist before RefreshStateParam,
     * which draws whatever states GlobalParam already holds.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled=false;

        btnParStrTCorect = new BtnParamString(mContext,52,
                "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrCalibrFiltPump1 = new BtnParamString(mContext,54,
                "Ф. НАСОС1:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrCalibrFiltPump2 = new BtnParamString(mContext,55,
                "Ф. НАСОС2:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrTCorect);

        // Stays hidden until TimerTick sees both the connection and the enable flag.
        LL_Win_List.setVisibility(View.GONE);

        // The no-argument Handler is bound to the constructing thread's Looper, so TimerTick runs
        // there and not on the Timer's background thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The timer ticks every 100 ms from the start. m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each button's own timer. Called from m_onStop.
     */
    private void btnFinish(){
        btnParStrTCorect.TimerCancel();
        btnParStrCalibrFiltPump1.TimerCancel();
        btnParStrCalibrFiltPump2.TimerCancel();
    }

    /**
     * Picks one of three displays from the state of parameter 52. STATE_YES shows the value,
     * STATE_RCV hides the text and spins the wait icon without end, and any other state shows
     * "-.-". clearAnimation in the other branches stops that endless spin.
     */
    private void CalibrTCorect_disp() {
        if (GlobalParam.param[52].GetState()==CodeState.STATE_YES) {
            btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
            btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[52].GetState()==CodeState.STATE_RCV) {
                btnParStrTCorect.anim.setRepeatCount(Animation.INFINITE);
                btnParStrTCorect.getIVParamVal_wait().startAnimation(btnParStrTCorect.anim);
                btnParStrTCorect.getTVParamVal().setVisibility(View.GONE);
                btnParStrTCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrTCorect.getTVParamVal().setText("-.-");
                btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrTCorect.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Text depends on both the parameter 26 state and the pump 1 flag. With STATE_YES and the flag
     * false, it reads a space then "--.-". With the flag true it reads "OK" plus three spaces
     * before GetValStr. The RCV and other-state branches work as in CalibrTCorect_disp.
     */
    private void CalibrFiltPamp1_disp() {
        String str_ok="";
        String str="";
        if (fl_calibr_filt_pump1_is_ok) {
            str_ok="OK  ";
        }
        if (fl_calibr_filt_pump1_is_ok==false) {
            str="--.-";
        } else {
            str=GlobalParam.param[26].GetValStr();
        }

        if (GlobalParam.param[26].GetState()==CodeState.STATE_YES) {
            btnParStrCalibrFiltPump1.getTVParamVal().setText(str_ok+" "+str);
            btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[26].GetState()==CodeState.STATE_RCV) {
                btnParStrCalibrFiltPump1.anim.setRepeatCount(Animation.INFINITE);
                btnParStrCalibrFiltPump1.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump1.anim);
                btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.GONE);
                btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrCalibrFiltPump1.getTVParamVal().setText("--.-");
                btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Same logic as CalibrFiltPamp1_disp, using parameter 27 and the pump 2 flag.
     */
    private void CalibrFiltPamp2_disp() {
        String str_ok="";
        String str="";
        if (fl_calibr_filt_pump2_is_ok) {
            str_ok="OK  ";
        }
        if (fl_calibr_filt_pump2_is_ok==false) {
            str="--.-";
        } else {
            str=GlobalParam.param[27].GetValStr();
        }

        if (GlobalParam.param[27].GetState()==CodeState.STATE_YES) {
            btnParStrCalibrFiltPump2.getTVParamVal().setText(str_ok+" "+str);
            btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();
        } else {
            if (GlobalParam.param[27].GetState()==CodeState.STATE_RCV) {
               btnParStrCalibrFiltPump2.anim.setRepeatCount(Animation.INFINITE);
                btnParStrCalibrFiltPump2.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump2.anim);
                btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.GONE);
                btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.VISIBLE);
            } else {
                btnParStrCalibrFiltPump2.getTVParamVal().setText("--.-");
                btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
                btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Each null check lets a redraw run even if a button has not been built yet.
     */
    private void RefreshStateParam() {
        if (btnParStrTCorect!= null) {
            CalibrTCorect_disp();
        }
        if (btnParStrCalibrFiltPump1!= null) {
            CalibrFiltPamp1_disp();
        }
        if (btnParStrCalibrFiltPump2 != null) {
            CalibrFiltPamp2_disp();
        }
    }

    /**
     * Drops strings under 8 characters. It checks a CRC16 over every byte but the last two; the
     * low byte is stored at len-2 and the high byte at len-1, so crc 0x1234 needs 0x34 then 0x12.
     * A bad CRC or a length other than len_wait is dropped without any effect.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length()<8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if ( ((byte) ((crc >> 8) & 0xff)==rx_mess[mess_len - 1]) &&
                ((byte) (crc & 0xff)==rx_mess[mess_len - 2]) ) {
            if (len_wait == rx_mess.length) {
                if (mTCPClientService != null) {
                    mTCPClientService.SetClientIsConnectedToStation();
                }
                // Reply layout: bytes 3 to 5 hold the time, shown in reverse as [5]:[4]:[3]. Bytes
                // 21 to 26 are signed pairs for the value, min and max of parameter 52. Bytes 27
                // to 30 are unsigned pairs for parameters 26 and 27.
                if (LEN_WAIT_READ == rx_mess.length) {
                    byte field1 = rx_mess[10];
                    byte field2 = rx_mess[11];
                    byte field3 = rx_mess[12];
                    byte field4 = rx_mess[13];

                    byte flags1 = rx_mess[14];//Флаги1 (каждый бит - 0 или 1):
                    byte flags2 = rx_mess[15];//Флаги2 (каждый бит - 0 или 1):
                    byte drv_out1 = rx_mess[16];//Выходы драйверов ОУ1
                    byte drv_out2 = rx_mess[17];//Выходы драйверов ОУ2
                    byte drv_out3 = rx_mess[18];//Выходы драйверов ОУ3
                    byte drv_out4 = rx_mess[19];//Выходы драйверов ОУ4

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    TV_Time.setText(
                            MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                                    MyConvert.ConvByteToStr(rx_mess[3])
                    );
                    GlobalParam.param[52].SetVal(MyConvert.ConvByteToSignInt(rx_mess[21], rx_mess[22]));
                    GlobalParam.param[52].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[23], rx_mess[24]));
                    GlobalParam.param[52].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[25], rx_mess[26]));

                    GlobalParam.param[26].SetVal(MyConvert.ConvByteToInt(rx_mess[27],rx_mess[28]));
                    GlobalParam.param[27].SetVal(MyConvert.ConvByteToInt(rx_mess[29],rx_mess[30]));

                    if ((flags1&0x20)!=0) {
                        fl_calibr_filt_pump1_is_ok=true;
                    } else {
                        fl_calibr_filt_pump1_is_ok=false;
                    }
                    if ((flags1&0x40)!=0) {
                        fl_calibr_filt_pump2_is_ok=true;
                    } else {
                        fl_calibr_filt_pump2_is_ok=false;
                    }
                    // Only when both bit 0x20 and bit 0x40 of flags2 are clear are both pump
                    // buttons' pool commands reset to 0.
                    if (((flags2&0x20)==0) && ((flags2&0x40)==0)) {
                        btnParStrCalibrFiltPump1.setPoolCmd(0);
                        btnParStrCalibrFiltPump2.setPoolCmd(0);
                    }
                }
                // Reached for every valid reply of the expected length, including write replies.
                mTCPClientService.setConfirm();

                // SendReqSaveParam sets the delay flag. The first valid reply after a write only
                // clears it, so the edited button keeps its wait icon. The next reply then marks
                // every parameter YES and redraws.
                if (mTCPClientService.isFlDelayRefreshStatus() == false) {
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                } else {
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }
                return;
            }
        }
    }

    /**
     * Queues a read for the current device, expecting a LEN_WAIT_READ-byte reply. Nothing is sent
     * without a service or while it is disconnected.
     */
    private void SendReqAllParam(){
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Builds a write of data to addr_elem, expecting an 8-byte reply. The delay flag is set
     * whenever a service exists, even if the send was skipped because the service was
     * disconnected.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT,0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter as awaiting data, so each button shows its wait icon until a fresh
     * reply arrives.
     */
    public void m_onResume() {
        if (mTCPClientService!=null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        if (mTCPClientService!=null) mTCPClientService.ResendPause();
    }
    public void m_onStop() {
        btnFinish();
    }

    /**
     * Removing queued messages keeps ticks already posted by the Timer from running TimerTick
     * after this call.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * With no service set, the list visibility is left as it is.
     */
    private void TimerTick() {//вызывается каждые 100мс
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    /**
     * Host entry for reply strings. len_wait must be the length asked for by the matching request,
     * such as LEN_WAIT_READ or 8.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks all parameters NO, so later redraws show dashes.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    /**
     * Until this is set, requests are skipped and TimerTick does not change visibility.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(WinSPBLCalibr.InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    /**
     * Runs on the Timer's thread and only posts an empty message, so no view is touched off the UI
     * thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Receives events from the parameter buttons once setCB_from_Activity has registered it.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack(int id, int data) {
            // Button id 52 is the temperature-correction button. Its new value is written to
            // address 3241, and the button then shows the wait icon until the reply arrives.
            if (id == 52) {
                SendReqSaveParam(3241, data);
                GlobalParam.param[52].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrTCorect_disp();
            }
        }
        @Override
        public void callingBackString(int id, String data) {
        }
        /**
         * Passes the window number to the host unchanged.
         */
        public void callingBackGoto(int newNumWin) {
            // переход на другой экран
            callBackInterf.cb_SetWin(newNumWin);
        }
        /**
         * Button ids 54 and 55 are pump 1 and pump 2. Command 1 sends address 213 or 215, and
         * command 0 sends 214 or 216, each with data 0. Other commands are ignored.
         */
        public void callingBackCommand(int id, int cmd) {
            if (id == 54) {
                if (cmd == 1) {
                    SendReqSaveParam(213, 0);
                } else if (cmd == 0) {
                    SendReqSaveParam(214, 0);
                }
            }
            else if (id == 55) {
                if (cmd == 1) {
                    SendReqSaveParam(215, 0);
                } else if (cmd == 0) {
                    SendReqSaveParam(216, 0);
                }
            }
        }
    }
}
