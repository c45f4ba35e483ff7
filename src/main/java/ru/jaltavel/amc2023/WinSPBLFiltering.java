/*
 * Shows and edits the filtration settings kept in GlobalParam.param at indices 32 to 35, 187 and
 * 188, as a list of BtnParamString rows inside an inflated layout. m_SendMainFrame queues a read
 * request, and the reply comes back through m_SendToParse to ParsingAnswerServer. That method
 * checks the CRC and the length, stores the values in GlobalParam and redraws the rows. When a row
 * is pressed, BtnParamStringCallback queues a write and marks that parameter as receiving, so its
 * row shows a wait animation. A 100 ms timer shows the list only while the station is connected
 * and the window is enabled. The owner must supply the service, the window callback and the
 * lifecycle calls.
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

/*
 *
 * Фильтрация
 *
 */
public class WinSPBLFiltering extends RelativeLayout {
    /**
     * Expected byte length of a full read reply. It is passed to the queue with each read request,
     * and it is the only length the parse switch decodes.
     */
    private static final int LEN_WAIT_READ = 34;

    private static final int m = -8;
    private static final int k = -5;

    public final String TAG = "WinSPBLFiltering";
    /**
     * Set through setEnable. TimerTick shows the list only when this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;
    private LinearLayout LL_Win_List;
    private Context mContext;
    /**
     * Null until setTCPClientService is called. Until then, requests are not queued and TimerTick
     * leaves the list as it is.
     */
    private TCPClientService mTCPClientService;

    private BtnParamString btnParStrFiltPumpEn1;        // НАСОС1:
    private BtnParamString btnParStrFiltPumpEn2;        // НАСОС2:
    private BtnParamString btnParStrFiltPumpChange;     // СМЕНА НАС.:
    private BtnParamString btnParStrProtectFiltPumpEn;  // ЗАЩИТА
    private BtnParamString btnParStrFiltPumpVoltage;    // НАПРЯЖЕНИЕ НАСОСА
    private BtnParamString btnParStrFiltCycleType;      // ТИП ЦИКЛОВ
    private BtnParamString btnParStrFilteringCycles;    // ЦИКЛЫ ФИЛЬТРАЦИИ

    /**
     * Created at the end of initComponent, but presses reach it only after the owner calls
     * setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;

    // таймер выборки через заданные интервалы времени
    private Timer timer;
    /**
     * Created on the thread that builds the view, so messages posted from the Timer thread run
     * TimerTick on that thread, where views may be touched.
     */
    private Handler handler_tim;

    /**
     * Receives menu ids from callingBackGoto to switch the owner's window. It is set through
     * SetInterfaceCB.
     */
    InterfaceWin callBackInterf;

    public interface InterfaceWin {
        public void cb_SetWin(int win);
    }

    /**
     * Indexed by the value of param 187, which must be 0 or 1 here: 0 gives "220V" and 1 gives
     * "380V".
     */
    public static final String[] ListFiltPumpVoltage = {"220V", "380V"};
    /**
     * Indexed by the value of param 188. Value 2 ("24Ч") is the one that hides the
     * filtering-cycles row in ParsingAnswerServer.
     */
    public static final String[] ListFiltCycleType = {"ДЕНЬ", "НЕДЕЛЯ", "24Ч"};

    public WinSPBLFiltering(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * The layout must be inflated before findViewById can locate LL_Win_List, and the rows must
     * exist before the first RefreshStateParam, which runs before any reply arrives.
     */
    private void initComponent() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // The second argument is both the GlobalParam.param index the row mirrors and the id that
        // callingBack receives for it.
        btnParStrFiltPumpEn1 = new BtnParamString(mContext, 32, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltPumpEn2 = new BtnParamString(mContext, 33, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrFiltPumpChange = new BtnParamString(mContext, 34, "Смена нас.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        btnParStrProtectFiltPumpEn = new BtnParamString(mContext, 35, "Защита:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        btnParStrFiltPumpVoltage = new BtnParamString(mContext, 187, "Напряж.насоса:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListFiltPumpVoltage);
        btnParStrFiltCycleType   = new BtnParamString(mContext, 188, "Тип цикл.фильт.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListFiltCycleType);

        // A navigation row with id 51: callingBackGoto handles it, and RefreshStateParam never
        // redraws it.
        btnParStrFilteringCycles = new BtnParamString(mContext, 51, "ЦИКЛЫ ФИЛЬТРАЦИИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);     // ЦИКЛЫ ФИЛЬТРАЦИИ

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrFiltPumpEn1);
        LL_Win_List.addView(btnParStrFiltPumpEn2);
        LL_Win_List.addView(btnParStrFiltPumpChange);

        LL_Win_List.addView(btnParStrProtectFiltPumpEn);

        LL_Win_List.addView(btnParStrFiltPumpVoltage);
        LL_Win_List.addView(btnParStrFiltCycleType);

        LL_Win_List.addView(btnParStrFilteringCycles);

        // Hidden at start. TimerTick shows the list once the station is connected and the window
        // is enabled.
        LL_Win_List.setVisibility(GONE);

        // таймер обновления видимости списка
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick immediately, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    // регистрирует обработчик нажатий кнопок этого окна
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the per-row timers of all seven rows. It is called only from m_onStop.
     */
    private void btnFinish() {
        btnParStrFiltPumpEn1.TimerCancel();
        btnParStrFiltPumpEn2.TimerCancel();
        btnParStrFiltPumpChange.TimerCancel();
        btnParStrProtectFiltPumpEn.TimerCancel();
        btnParStrFiltPumpVoltage.TimerCancel();
        btnParStrFiltCycleType.TimerCancel();
        btnParStrFilteringCycles.TimerCancel();
    }

    /**
     * Three display states. STATE_YES shows the OnOffStr entry for the stored value and stops the
     * wait icon. STATE_RCV hides the text and loops the row's animation. Any other state shows
     * "---". The other _disp methods follow the same pattern for their own index and row.
     */
    private void FiltPumpEn1_disp() {
        if (GlobalParam.param[32].GetState() == CodeState.STATE_YES) {
            btnParStrFiltPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[32].GetVal()]);
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[32].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn1.anim);
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpEn1.getTVParamVal().setText("---");
            btnParStrFiltPumpEn1.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    }

    private void FiltPumpEn2_disp() {
        if (GlobalParam.param[33].GetState() == CodeState.STATE_YES) {
            btnParStrFiltPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[33].GetVal()]);
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[33].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn2.anim);
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpEn2.getTVParamVal().setText("---");
            btnParStrFiltPumpEn2.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    }

    private void FiltPumpChange_disp() {
        if (GlobalParam.param[34].GetState() == CodeState.STATE_YES) {
            // Param 34 is numeric, with its range taken from the reply, so its text comes from
            // GetValStr rather than a lookup list.
            btnParStrFiltPumpChange.getTVParamVal().setText(GlobalParam.param[34].GetValStr());
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[34].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpChange.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpChange.getIVParamVal_wait().startAnimation(btnParStrFiltPumpChange.anim);
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpChange.getTVParamVal().setText("---");
            btnParStrFiltPumpChange.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
        }
    }

    private void ProtectFiltPumpEn_disp() {
        if (GlobalParam.param[35].GetState() == CodeState.STATE_YES) {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[35].GetState() == CodeState.STATE_RCV) {
            btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
    }

    private void FiltPumpVoltage_disp() {
        if (GlobalParam.param[187].GetState() == CodeState.STATE_YES) {
            // The stored value indexes the two-entry voltage list directly.
            btnParStrFiltPumpVoltage.getTVParamVal().setText(ListFiltPumpVoltage[GlobalParam.param[187].GetVal()]);
            btnParStrFiltPumpVoltage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpVoltage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpVoltage.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[187].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltPumpVoltage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltPumpVoltage.getIVParamVal_wait().startAnimation(btnParStrFiltPumpVoltage.anim);
            btnParStrFiltPumpVoltage.getTVParamVal().setVisibility(GONE);
            btnParStrFiltPumpVoltage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltPumpVoltage.getTVParamVal().setText("---");
            btnParStrFiltPumpVoltage.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltPumpVoltage.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltPumpVoltage.getIVParamVal_wait().clearAnimation();
        }
    }

    private void FiltCycleType_disp() {
        if (GlobalParam.param[188].GetState() == CodeState.STATE_YES) {
            // The stored value indexes the three-entry cycle-type list directly.
            btnParStrFiltCycleType.getTVParamVal().setText(ListFiltCycleType[GlobalParam.param[188].GetVal()]);
            btnParStrFiltCycleType.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltCycleType.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltCycleType.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[188].GetState() == CodeState.STATE_RCV) {
            btnParStrFiltCycleType.anim.setRepeatCount(Animation.INFINITE);
            btnParStrFiltCycleType.getIVParamVal_wait().startAnimation(btnParStrFiltCycleType.anim);
            btnParStrFiltCycleType.getTVParamVal().setVisibility(GONE);
            btnParStrFiltCycleType.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrFiltCycleType.getTVParamVal().setText("---");
            btnParStrFiltCycleType.getTVParamVal().setVisibility(VISIBLE);
            btnParStrFiltCycleType.getIVParamVal_wait().setVisibility(GONE);
            btnParStrFiltCycleType.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * The null checks let this run before every row has been built. The filtering-cycles row has
     * no value to draw and is skipped.
     */
    private void RefreshStateParam() {
        if (btnParStrFiltPumpEn1 != null) {
            FiltPumpEn1_disp();
        }
        if (btnParStrFiltPumpEn2 != null) {
            FiltPumpEn2_disp();
        }
        if (btnParStrFiltPumpChange != null) {
            FiltPumpChange_disp();
        }
        if (btnParStrProtectFiltPumpEn != null) {
            ProtectFiltPumpEn_disp();
        }
        if (btnParStrFiltPumpVoltage != null) {
            FiltPumpVoltage_disp();
        }
        if (btnParStrFiltCycleType != null) {
            FiltCycleType_disp();
        }
    }

    /**
     * A reply is accepted only if its CRC matches and its byte length equals len_wait. The length
     * test on mess applies to the text before it is converted to bytes.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        if (mess.length() < 8) {
            return;
        } // длина заголовка + CRC
        int mess_len;
        int crc;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        mess_len = rx_mess.length;

        // The CRC covers every byte but the last two. For a 34-byte reply it covers bytes 0 to 31
        // and is compared with byte 32 (low part) and byte 33 (high part).
        crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        if (((byte) ((crc >> 8) & 0xFF) == rx_mess[mess_len - 1]) && ((byte) (crc & 0xFF) == rx_mess[mess_len - 2])
                && (len_wait == rx_mess.length)) {
            // ответ получен - станция на связи
            if (mTCPClientService != null) {
                // Any valid reply marks the station as reachable, and TimerTick relies on that to
                // show the list.
                mTCPClientService.SetClientIsConnectedToStation();
            }

            // Only LEN_WAIT_READ has a case. An accepted save reply, which is expected at 8 bytes,
            // decodes nothing but still reaches the confirm and refresh steps below.
            switch (rx_mess.length) {
                //----------------------------------------------------------------------------------
                case LEN_WAIT_READ:
                    byte addr_h;
                    byte addr_l;
                    byte element_h;
                    byte element_l;
                    int val = 0;

                    addr_h = rx_mess[10];
                    addr_l = rx_mess[11];
                    element_h = rx_mess[12];
                    element_l = rx_mess[13];
                    addr_h = rx_mess[14];
                    addr_l = rx_mess[15];
                    element_h = rx_mess[16];
                    element_l = rx_mess[17];
                    addr_h = rx_mess[18];
                    addr_l = rx_mess[19];

                    // время контроллера
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // A new TextView is looked up on each read reply. Bytes 5, 4 and 3 are printed
                    // in that order, joined by colons.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                    // One-byte fields are converted with a zero first argument, while two-byte
                    // fields pass both bytes as a pair.
                    GlobalParam.param[32].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21]));
                    GlobalParam.param[33].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22]));

                    // Param 34 takes its value, minimum and maximum from the byte pairs 23–24,
                    // 25–26 and 27–28.
                    GlobalParam.param[34].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));

                    val = MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]);
                    GlobalParam.param[34].SetValMin(val);

                    val = MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]);
                    GlobalParam.param[34].SetValMax(val);

                    GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[29]));
                    GlobalParam.param[187].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[30]));
                    GlobalParam.param[188].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[31]));

                    // запоминаем тип фильтрации
                    GlobalParam.filt_cycle_type = GlobalParam.param[188].GetVal();
                    if (GlobalParam.filt_cycle_type != 2)
                        btnParStrFilteringCycles.setVisibility(VISIBLE);
                    else
                        btnParStrFilteringCycles.setVisibility(GONE);
                    break;
            }
            // Confirms the outstanding queued request for every accepted reply, whether it was a
            // read or a save.
            mTCPClientService.setConfirm();

            // после нажатия кнопки обновление состояния пропускается один раз
            if (!mTCPClientService.isFlDelayRefreshStatus())    // нет задержанного обновления
            {
                // Every parameter is marked received, so each row stops its wait animation and
                // shows its stored value.
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            } else {
                // After a save, the first accepted reply skips its redraw and clears the flag. The
                // pressed row keeps its wait icon until the next accepted reply redraws it.
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    // запрос всех параметров
    private void SendReqAllParam() {
        String mess;
        // Builds the read request for this window's block. Nothing is queued when the service is
        // missing or not connected.
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 46);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // The last argument is the reply length that ParsingAnswerServer later requires,
                // here LEN_WAIT_READ.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    // сохраняем параметры
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess;

        // формируем запрос
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // The expected reply length is 8, which the parse switch does not decode.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            // Set whenever a service exists, even if it is not connected, so the next accepted
            // reply skips one redraw.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes resending and marks every parameter as receiving, so all rows show the wait
     * animation until a fresh reply arrives.
     */
    public void m_onResume() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

    }

    /**
     * Pauses the service's resend queue while the window is not in the foreground.
     */
    public void m_onPause() {
        if (mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    /**
     * Stops the row timers. The window's own list timer keeps running until m_onDestroy.
     */
    public void m_onStop() {
        btnFinish();
    }

    /**
     * The timer is cancelled first so that no new ticks are posted, and then any message already
     * queued is removed so TimerTick does not run afterwards.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the handler's thread. If no service is set, the list keeps its current visibility.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else {
                LL_Win_List.setVisibility(GONE);
            }
        }
    }

    // таймер обновления видимости списка
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts an empty message. The view work happens in
         * TimerTick.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    // приём ответа для разбора
    public void m_SendToParse(String data, int len_wait) {
        // передаём данные в функцию анализа полученных данных
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every parameter as not received, so any later redraw shows "---" until a reply
     * arrives.
     */
    public void m_Finish() {
        // сброс состояния всех параметров
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    /**
     * Called by the owner to poll. Each call queues one full read if connected.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();   // запрос всех параметров
    }

    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    /**
     * Receives row presses once registered by setCB_from_Activity. It turns value presses into
     * save requests and navigation presses into window changes.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        public BtnParamStringCallback() {
        }

        // Вызывается при нажатии BtnParamString
        public void callingBack(int id, int val) {
            // Each id maps to its own param index and a save address. The param is marked
            // STATE_RCV so its row shows the wait animation while the write is pending. Ids not
            // listed here, such as 51, do nothing.
            if (id == 32) {
                SendReqSaveParam(3572, val);
                GlobalParam.param[32].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpEn1_disp();
            } else if (id == 33) {
                SendReqSaveParam(3573, val);
                GlobalParam.param[33].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpEn2_disp();
            } else if (id == 34) {
                SendReqSaveParam(3574, val);
                GlobalParam.param[34].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpChange_disp();
            } else if (id == 35) {
                SendReqSaveParam(3575, val);
                GlobalParam.param[35].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ProtectFiltPumpEn_disp();
            } else if (id == 187) {
                SendReqSaveParam(3566, val);
                GlobalParam.param[187].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltPumpVoltage_disp();
            } else if (id == 188) {
                SendReqSaveParam(3569, val);
                GlobalParam.param[188].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                FiltCycleType_disp();
            }
        }

        // для перехода по кнопке в другое меню
        public void callingBackGoto(int id) {
            // For row 51 the stored cycle type decides the target. Type 0 resets the day-of-week
            // selection to 0 and opens the cycle menu, type 1 opens the days menu, and type 2
            // opens nothing. Any other id is forwarded as the menu id itself.
            if (id == 51) {
                if (GlobalParam.filt_cycle_type == 0) {
                    GlobalParam.filt_cycle_day_of_week = 0;
                    callBackInterf.cb_SetWin(GlobalParam.MENU_ADJ_FILTERING_CYCLE);
                } else if (GlobalParam.filt_cycle_type == 1)
                    callBackInterf.cb_SetWin(GlobalParam.MENU_ADJ_FILTERING_DAYS);
            } else
                callBackInterf.cb_SetWin(id);
        }

        /**
         * String and command presses are not used by this window, so they have no effect.
         */
        @Override
        public void callingBackString(int id, String str) {
        }

        @Override
        public void callingBackCommand(int id, int cmd) {
        }
    }
}
