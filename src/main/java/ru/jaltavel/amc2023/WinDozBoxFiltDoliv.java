/*
 * Shows and edits six device parameters (indices 35, 29, 28, 36, 37, 38 in the shared
 * GlobalParam.param table) over a TCP link, as rows of BtnParamString controls. An edit arrives in
 * BtnParamStringCallback, which queues a one-parameter write, marks that parameter as awaiting a
 * reply and redraws the rows. Server replies reach ParsingAnswerServer through m_SendToParse. A
 * CRC-checked 42-byte reply fills the parameter table and the clock text, and the rows are then
 * redrawn from each entry's state. A 100 ms timer shows the list only while the station link is up
 * and setEnable(true) has been given. The activity must supply the service and the callbacks, and
 * must forward its lifecycle calls.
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

// -----------------------------------------------------------------------------------------------------------------
public class WinDozBoxFiltDoliv extends RelativeLayout {

    /**
     * Activity context, passed to every BtnParamString row built in initComponent.
     */
    private Context mContext;  //Контекст активити

    /**
     * Container taken from the win_list layout; TimerTick switches its visibility.
     */
    private LinearLayout LL_Win_List;

    /**
     * Link used to queue requests and to track whether the station answers; it stays null until
     * setTCPClientService is called.
     */
    private TCPClientService mTCPClientService;

    /**
     * Exact byte length of a full read reply: data bytes up to index 39, then two CRC bytes at 40
     * and 41. Parameters are decoded only when a reply is exactly this long.
     */
    private static final int LEN_WAIT_READ = 42; //ожидаемое количество байт в ответе
    private static final int CONST_K = -5;
    private static final int CONST_M = -8;
    public final String TAG = "WinDozBoxFiltDoliv";
    /**
     * Second condition, besides a live station link, for TimerTick to show the list; it starts
     * false in initComponent.
     */
    public boolean flIsEnabled; //включен или отключен для сообщений

    //------------------------------------------------------------------------------------------------
//коллбэк из  WinDozBoxFiltDoliv в Activity
    public interface InterfaceWin {
        /**
         * Receives the window id that a row asks to go to, passed through from callingBackGoto.
         */
        public void cb_SetWin(int idwinnext);
    }

    InterfaceWin callBackInterf;

    //------------------------------------------------------------------------------------------------
//коллбэк из  BtnParamStringCallback в WinDozBoxFiltDoliv
    BtnParamStringCallback ParamStringCB;


    /**
     * Maps each row id to the address written on the server: 35→3575, 29→3570, 28→3560, 36→3576,
     * 37→3577, 38→3578. Any other id is ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack(int id, int val) {

            // Each branch sends first, then sets the state to RCV and redraws, so the row shows
            // its spinner until a later reply sets the state again.
            if (id == 35) {
                SendReqSaveParam(3575, val);
                GlobalParam.param[35].SetState(CodeState.STATE_RCV); //ждем ответа
                RefreshStateParam();

                // Draws this row once more after the full refresh; the result is the same, since
                // the state was just set to RCV.
                ProtectFiltPumpEn_disp(); //защита
            } else if (id == 29) {
                SendReqSaveParam(3570, val);
                GlobalParam.param[29].SetState(CodeState.STATE_RCV); //ждем ответа
                RefreshStateParam();

                DolivEn_disp();// Долив
            } else if (id == 28) {
                SendReqSaveParam(3560, val);
                GlobalParam.param[28].SetState(CodeState.STATE_RCV); //ждем ответа
                RefreshStateParam();

                DolivAverage_disp();// Долив уср. 28
            } else if (id == 36) {
                SendReqSaveParam(3576, val);
                GlobalParam.param[36].SetState(CodeState.STATE_RCV); //ждем ответа
                RefreshStateParam();

                DolivDur_disp();// Долив длит.36
            } else if (id == 37) {
                SendReqSaveParam(3577, val);
                GlobalParam.param[37].SetState(CodeState.STATE_RCV); //ждем ответа
                RefreshStateParam();

                DolivPause_disp();// Долив паузы 37
            } else if (id == 38) {
                SendReqSaveParam(3578, val);
                GlobalParam.param[38].SetState(CodeState.STATE_RCV); //ждем ответа
                RefreshStateParam();

                HeatPrior_disp();// Приор. нагрев 38
            }

        }

        public void callingBackString(int id, String str) {
        }

        public void callingBackGoto(int id) {
            // SetInterfaceCB must have been called first, otherwise callBackInterf is null and
            // this call throws.
            callBackInterf.cb_SetWin(id);
        }

        public void callingBackCommand(int id, int command) {

        }
    }

    //-------------------------------------------------------------------
//объекты окна бокс-фильтр
    private BtnParamString btnParStrProtectFiltPumpEn; //35 Защита
    private BtnParamString btnParStrDolivEn;  //29  Долив
    private BtnParamString btnParStrDolivAverage;        // 28	Долив уср.(сек)
    private BtnParamString btnParStrDolivDur;     //36	Долив длит.(мин):
    private BtnParamString btnParStrDolivPause;    //37	Долив пауза(час):
    private BtnParamString btnParStrHeatPrior; // 38	Приор.нагрев

    //-------------------------------------------------------------------
//конструктор
    public WinDozBoxFiltDoliv(Context context) {
        // All views, the timer and the callback object are built in initComponent, so the window
        // is fully wired once the constructor returns.
        super(context);
        mContext = context;
        initComponent();
    }

    //-------------------------------------------------------------------
//инициализация
    private Timer timer;

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as the root, so findViewById here finds LL_Win_List and, later,
        // TV_Time.
        inflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;



        // On/off rows take their choices from GlobalParam.OnOffStr. Rows 28, 36 and 37 use up/down
        // editing instead.
        btnParStrProtectFiltPumpEn = new BtnParamString(mContext, 35, "Защита:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrHeatPrior = new BtnParamString(mContext, 38, "Приор.нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // Only rows 35 and 38 are attached to the list. The other four are still created,
        // cancelled and redrawn by the methods below.
        LL_Win_List.addView(btnParStrProtectFiltPumpEn);
        LL_Win_List.addView(btnParStrHeatPrior);
        // The list starts hidden; only TimerTick makes it visible.
        LL_Win_List.setVisibility(View.GONE);

        //------------------ обработчик тика таймера в потоке UI ----------------------------
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        /* Периодическое обновление видимости списка */
        timer = new Timer();
        // java.util.Timer runs on its own thread: first run now, then every 100 ms, until
        // m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        //-----обновляем состояния параметров на экране согласно состояния их данных---------
        RefreshStateParam();

        //-----------------------------------------------------//
        ParamStringCB = new BtnParamStringCallback();//с btnParamString
    }

    //-------------------------------------------------------------------
    public void setCB_from_Activity() {
        // Row callbacks reach this window only through this static registration, which the
        // constructor does not make.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //-------------- действие при Finish ----------------------------
    private void btnFinish() {
        // Stops each row's own timer. It is called from m_onStop; the window's refresh timer keeps
        // running.
        btnParStrProtectFiltPumpEn.TimerCancel();
        btnParStrDolivEn.TimerCancel();
        btnParStrDolivAverage.TimerCancel();
        btnParStrDolivDur.TimerCancel();
        btnParStrDolivPause.TimerCancel();
        btnParStrHeatPrior.TimerCancel();
    }

    //-------------------------------------------------------------------
    //-----обновляем состояние элемента на экране согласно состояния данных в параметре---------
    private void ProtectFiltPumpEn_disp() {
        // Three-way draw. STATE_YES shows the value text and hides the spinner. STATE_RCV shows
        // the spinning wait image. Any other state shows "---". For example, a value of 1 shows
        // OnOffStr[1]; a value outside that array's bounds throws.
        if (GlobalParam.param[35].GetState() == CodeState.STATE_YES) {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[35].GetState() == CodeState.STATE_RCV) {
            // The animation repeats without end, and is stopped only by clearAnimation in the
            // other two branches.
            btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);

            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
            btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private void DolivEn_disp() {
        // Same three-way draw for row 29, also using OnOffStr and "---".
        if (GlobalParam.param[29].GetState() == CodeState.STATE_YES) {
            btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
            btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);

            btnParStrDolivEn.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivEn.getTVParamVal().setText("---");
            btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    private void DolivAverage_disp() {
        // Numeric row: the text comes from GetValStr, not from OnOffStr. An unknown state shows
        // "--".
        if (GlobalParam.param[28].GetState() == CodeState.STATE_YES) {
            btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[28].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);

            btnParStrDolivAverage.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivAverage.getTVParamVal().setText("--");
            btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private void DolivDur_disp() {
        // Same numeric draw for row 36.
        if (GlobalParam.param[36].GetState() == CodeState.STATE_YES) {
            btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
            btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[36].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);

            btnParStrDolivDur.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivDur.getTVParamVal().setText("--");
            btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private void DolivPause_disp() {
        // Same numeric draw for row 37.
        if (GlobalParam.param[37].GetState() == CodeState.STATE_YES) {
            btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
            btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[37].GetState() == CodeState.STATE_RCV) {
            btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
            btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);

            btnParStrDolivPause.getTVParamVal().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrDolivPause.getTVParamVal().setText("--");
            btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
        }

    }

    ////////////////////////////////////////////////////////////////////////////
    private void HeatPrior_disp() {
        // On/off draw for row 38, with "--" for an unknown state.
        if (GlobalParam.param[38].GetState() == CodeState.STATE_YES) {
            btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
            btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[38].GetState() == CodeState.STATE_RCV) {
            btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
            btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);

            btnParStrHeatPrior.getTVParamVal().setVisibility(View.GONE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrHeatPrior.getTVParamVal().setText("--");
            btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
        }

    }

    //-------------------------------------------------------------------
    //-----обновляем состояния параметров на экране согласно состояния их данных---------
    private void RefreshStateParam() {

        // Each row is drawn only if it has been built, so this can run before or after
        // initComponent creates the rows.
        if (btnParStrProtectFiltPumpEn != null) {
            ProtectFiltPumpEn_disp();
        }
        if (btnParStrDolivEn != null) {
            DolivEn_disp();
        }
        if (btnParStrDolivAverage != null) {
            DolivAverage_disp();
        }
        if (btnParStrDolivDur != null) {
            DolivDur_disp();
        }
        if (btnParStrDolivPause != null) {
            DolivPause_disp();
        }
        if (btnParStrHeatPrior != null) {
            HeatPrior_disp();
        }
    }

    //-------------------------------------------------------------------
//разбор принятого сообщения с сервера
    private void ParsingAnswerServer(String mess, int len_wait) {
        // This length check is on the ASCII string, before conversion to bytes.
        if (mess.length() < 8) return; // рваный пакет - выходим
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two. It expects its low byte at mess_len-2 and
        // its high byte at mess_len-1. For example, crc 0x1234 needs 0x34 then 0x12 at the end.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        byte CRC1 = (byte) ((crc >> 8) & 0xFF);
        byte CRC2 = (byte) (crc & 0xFF);

        boolean crcOk = (CRC1 == rx_mess[mess_len - 1]) && (CRC2 == rx_mess[mess_len - 2]);
        // Both checks must pass. A write reply is accepted with len_wait 8, and a read reply with
        // 42.
        if ((crcOk) && (len_wait == rx_mess.length)) {
            if (mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation();

            // Only a full read reply carries parameter data. Other valid replies skip straight to
            // the confirm and refresh steps.
            if (LEN_WAIT_READ == rx_mess.length) {
                byte h1 = rx_mess[10];
                byte h2 = rx_mess[11];
                byte m1 = rx_mess[12];
                byte m2 = rx_mess[13];
                byte s1 = rx_mess[14];
                byte s2 = rx_mess[15];
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // The clock text is built from bytes 5, 4 and 3, in that order, joined by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                // On/off parameters come from a single byte; zero is passed as the other byte.
                GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[19])); //Защита
                GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[20])); //Долив

                // Rows 28, 36 and 37 each take six bytes: value, min and max, two bytes each, in
                // byte order 21–26, 27–32 and 33–38.
                GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[21], rx_mess[22]));
                GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));

                GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));
                GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));
                GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));

                GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));
                GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));
                GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[37], rx_mess[38]));

                // Byte 39 is the last data byte; bytes 40 and 41 are the CRC checked above.
                GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[39]));//Приоритетный

            }
            // Confirms to the service for every reply that passed the CRC and length checks,
            // whatever its length.
            mTCPClientService.setConfirm();
            //-----обновляем состояния параметров на экране согласно состояния их данных---------
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                GlobalParam.SetParamStateAllYes();//все параметры получены
                RefreshStateParam();
            } else {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    //-------------------------------------------------------------------
//послать запрос параметров на сервер
    private void SendReqAllParam() {
        // The request asks for parameters starting at address 27 and expects the 42-byte reply
        // decoded above.
        int len_wait = LEN_WAIT_READ; //ожидаем количество байт в ответе
        int nCmd = 3; //запрос параметров
        int addrMB = 27; //адрес первого необходимого нам параметра
        //подготовим пакет
        String mess = "";
        mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, addrMB);
        if ((mTCPClientService != null) && (mTCPClientService.isConnected())) {
            // Queued only while connected; otherwise the request is dropped.
            mTCPClientService.ResendsetDataToQueue(mess, nCmd, 20, 5, len_wait);
        }
    }

    //-------------------------------------------------------------------
//послать команду записи одного параметра на сервер
    private void SendReqSaveParam(int addr_elem, int data) {
        // A write is answered by an 8-byte reply, which confirms but carries no parameter data.
        int len_wait = 8; //ожидаем количество байт в ответе
        int nCmd = 5; //запись параметра
        //	параметр, который мы хотим сохранить
        int addrMB = addr_elem;
        //подготовим пакет
        String mess = "";
        // Zero is passed as the second argument; data is the value chosen in the row.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addrMB, data); // data == val
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, nCmd, 20, 5, len_wait);
            // The delay flag is set even when not connected, so the next valid reply will not mark
            // the parameters YES.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //-------------------------------------------------------------------
//Управляющие функции
    public void m_onResume() {
        // Lets the service resume its resends. The redraw below then shows spinners until a reply
        // arrives.
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        // All parameters are reset to the requested state and redrawn whenever the window resumes.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause() {
        // Lets the service pause its resends while the window is paused.
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        // Cancels the rows' timers; the window's refresh timer keeps running until m_onDestroy.
        btnFinish();
    }

    public void m_onDestroy() {
        // After this, TimerTick no longer runs and the list keeps its last visibility.
        timer.cancel();
    }

    //-------------------------------------------------------------------
//таймер
/* Обработчик таймера */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            // Runs on the timer thread and only posts an empty message, so view changes happen in
            // TimerTick on the handler's thread.
            handler_tim.sendEmptyMessage(0);
        }
    }

    private Handler handler_tim;

    //-------------------------------------------------------------------
    private void TimerTick() {  //действие по тику таймера отрисовки
        // With no service set, the list keeps its current visibility, which is GONE from
        // initComponent.
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }

    }

    //-------------------------------------------------------------------
//call функции из  Activity
    public void m_SendToParse(String data, int len_wait) {//разбор принятого сообщения с сервера
        // The activity passes each reply string and the length it expected; ParsingAnswerServer
        // drops any reply that fails the checks.
        ParsingAnswerServer(data, len_wait);
    }

    public void m_Finish() {
        // Sets every parameter state to NO but does not redraw; the next redraw shows dashes.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {

    }

    /**
     * Sends the 42-byte parameter read, and only while the service reports a connection.
     */
    public void m_SendMainFrame() {
        //----------- подготовим послать главный запрос для получения параметров----------
        SendReqAllParam();
    }

    /**
     * Gates visibility together with the station link. The effect shows on the next timer tick,
     * within 100 ms.
     */
    public void setEnable(boolean fl) {
        // параметр для сообщений
        flIsEnabled = fl;
    }

    //-----
    public void setTCPClientService(TCPClientService tTCPClientService) {
        // Must be called before replies are parsed. Until then, sends, resumes, pauses and
        // visibility changes are skipped.
        mTCPClientService = tTCPClientService;
    }

    //-----
    public void SetInterfaceCB(InterfaceWin iCB) {
        // Target for callingBackGoto; it must be set before any row requests a window change.
        callBackInterf = iCB;
    }


}
