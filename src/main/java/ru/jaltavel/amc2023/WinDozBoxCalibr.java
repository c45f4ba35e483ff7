/*
 * Builds a sensor calibration screen of BtnParamString rows and keeps it in step with a device
 * over a TCP service. Frames arrive through m_SendToParse and are checked by CRC and length in
 * ParsingAnswerServer. A 70-byte read frame is unpacked into GlobalParam.param entries and six
 * calibration flags, and the *_disp methods then redraw each row. Row edits and commands come back
 * through BtnParamStringCallback, which queues write frames and marks the parameter as waiting. A
 * 100 ms Timer posts to a Handler that shows or hides the list. The host must set the service and
 * callbacks and drive the m_on* lifecycle calls.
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

/**
 * Экран калибровки датчиков
 */
public class WinDozBoxCalibr extends RelativeLayout {

    private static final int k = -5, m = -8;
    /**
     * Length in bytes of a full answer to the read-all request. Data fields are unpacked only from
     * a frame of exactly this size. The data block ends at byte 67 (17 + 50), which leaves bytes
     * 68 and 69 for the CRC.
     */
    private static final int LEN_WAIT_READ = 70;
    // интерфейс CallBack для перехода на другое окно
    InterfaceWin callBackInterf;
    public final String TAG = "WinDozBoxCalibr";
    /**
     * The number passed when each row is built is the GlobalParam.param index its *_disp method
     * reads, except the filter pump row (53), whose display reads parameter 25. These are also the
     * ids BtnParamStringCallback branches on.
     */
    private BtnParamString btnParStrCalibrpHLow;
    private BtnParamString btnParStrCalibrpHHi, btnParStrpHCorect;
    private BtnParamString btnParStrCalibrClLow;
    private BtnParamString btnParStrCalibrClHi;
    private BtnParamString btnParStrCalibrRxHi, btnParStrTCorect;
    private BtnParamString btnParStrCalibrFiltPump;
    /**
     * Cell-clean row for parameter 159, which sits outside the 46..53 block the other rows use.
     */
    private BtnParamString btnParStrClearCellCl;

    // таймер для обновления данных в окне
    private Timer timer;
    // обрботчик таймера обновления данных в окне
    private Handler handler_tim;
    //
    // слои из файла win_list с панелью задания BoxDoz
    private LinearLayout LL_Win_List;
    //
    private boolean fl_calibr_pH_Low_is_ok = false;
    /**
     * Calibration flags; each maps to one bit of the status byte at offset 14 of a read frame,
     * from 0x01 (pH Low) to 0x20 (filter pump). When its flag is set, a row's display puts "OK  "
     * before its value. ParsingAnswerServer rewrites all six flags on every full frame.
     */
    private boolean fl_calibr_pH_Hi_is_ok = false;
    private boolean fl_calibr_Cl_Low_is_ok = false;
    private boolean fl_calibr_Cl_Hi_is_ok = false;
    private boolean fl_calibr_Rx_Hi_is_ok = false;
    private boolean fl_calibr_filt_pump_is_ok = false;
    // признак, что экран отображается в данный момент
    public boolean flIsEnabled;
    //
    private int pH_sensor = 0, Cl_sensor = 0, Rx_sensor = 0;
    // Текущий (родительский) контекст
    private Context mContext;
    // задание экземпляра класса для функционирования CallBack функций
    BtnParamStringCallback ParamStringCB;
    // сервис TCP-подключения к прибору
    private TCPClientService mTCPClientService;

    //
    // Конструктор для данного конкретного меню
    public WinDozBoxCalibr(Context context) {
        super(context);
        // запоминаем у себя контекст (в данном случае активность)
        mContext = context;
        // initComponent needs mContext already stored, because every BtnParamString row is built
        // with it.
        initComponent();
    }

    //
    // функция инициализации окна
    //
    private void initComponent() {
        //
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // загрузка окна из файла XML
        inflater.inflate(R.layout.win_list, this);

        // The list starts hidden and is shown only after TimerTick sees both a station connection
        // and setEnable(true).
        flIsEnabled = false;

        // SET_CALIBR rows are used for the calibration points and the filter pump, and UP_DOWN_1
        // rows for the two corrections and the cell-clean time. Each row's value text and wait
        // image are later driven by its *_disp method.
        btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        btnParStrCalibrClLow = new BtnParamString(mContext, 48, "Cl Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        btnParStrCalibrClHi = new BtnParamString(mContext, 49, "Cl Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        btnParStrCalibrRxHi = new BtnParamString(mContext, 50, "Rx Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        btnParStrCalibrFiltPump = new BtnParamString(mContext, 53, "Ф. НАСОС:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        // Parameter 159 arrives as a single byte, and ParsingAnswerServer fixes its limits to
        // 0..10 instead of reading them from the frame.
        btnParStrClearCellCl = new BtnParamString(mContext, 159, "Очист. Cl яч. (сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);


        // задание пространства в окне (файл win_list.xml)
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // заполнение пространства
        LL_Win_List.addView(btnParStrpHCorect);
        // Only the two correction rows are added to LL_Win_List. The other seven rows are built,
        // refreshed and answer callbacks, but are not added to this list.
        LL_Win_List.addView(btnParStrTCorect);
        //
        LL_Win_List.setVisibility(View.GONE);
        //
        // инициализация обработчика таймера
        handler_tim = new Handler() {
            // A Handler built with no arguments runs on the thread that created it, so TimerTick
            // can change views even though UpdateTimeTask fires on the Timer thread. The timer
            // starts with no delay and repeats every 100 ms. TimerTick leaves visibility unchanged
            // while no service is set, so the list stays GONE until setTCPClientService is called.
            @Override
            public void handleMessage(Message msg) {
                //
                WinDozBoxCalibr.this.TimerTick();
            }
        };
        //
        timer = new Timer();
        // назначение задачи таймеру и его запуск
        timer.schedule(new UpdateTimeTask(), 0, 100);
        //
        RefreshStateParam();
        //
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers ParamStringCB through BtnParamString's static init, so row callbacks reach this
     * screen. ParamStringCB is created at the end of initComponent, so this call works at any
     * point after construction.
     */
    public void setCB_from_Activity() {
        // по умолчанию задаётся этот интерфейс как переданный из Activity
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }


    //
    // завершение работы таймера
    //
    private void btnFinish() {
        //
        // завершение обновления параметров

        btnParStrCalibrpHLow.TimerCancel();
        // Only the row timers are cancelled here. The window's own 100 ms timer keeps posting
        // ticks until m_onDestroy.
        btnParStrCalibrpHHi.TimerCancel();
        btnParStrpHCorect.TimerCancel();
        btnParStrCalibrClLow.TimerCancel();
        btnParStrCalibrClHi.TimerCancel();
        btnParStrCalibrRxHi.TimerCancel();
        btnParStrTCorect.TimerCancel();
        btnParStrCalibrFiltPump.TimerCancel();
        btnParStrClearCellCl.TimerCancel();
        //
    }

    private void CalibrpHLow_disp() {
        //
        String str_ok = "";
        // The prefix comes from bit 0x01 of the last status byte.
        if (fl_calibr_pH_Low_is_ok) str_ok = "OK  ";
        String str;
        // Parameter 8 is the live reading shown in brackets. A value of 1000 or more is shown as
        // "-.-", so 1000 gives "(Тек: -.-) " followed by parameter 46's value.
        if (GlobalParam.param[8].GetVal() >= 1000) str = "-.-";
        else str = GlobalParam.param[8].GetValStr();
        //
        if (GlobalParam.param[46].GetState() == CodeState.STATE_YES) {
            //
            btnParStrCalibrpHLow.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[46].GetValStr());
            // STATE_YES shows the text and hides the wait image. Its animation is cleared so it
            // does not keep running while hidden.
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[46].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrCalibrpHLow.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrCalibrpHLow.getIVParamVal_wait().startAnimation(btnParStrCalibrpHLow.anim);
            //
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.GONE);
            // STATE_RCV sets the wait animation to repeat without end and shows it in place of the
            // text. It keeps spinning until a refresh finds another state, normally after
            // ParsingAnswerServer sets every parameter to STATE_YES.
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrCalibrpHLow.getTVParamVal().setText("-.-");
            // Any other state, such as STATE_NO after m_Finish, shows a placeholder instead of a
            // value.
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrpHHi_disp() {
        //
        String str_ok = "";
        // Unlike pH Low, this row shows no live reading, only the flag prefix (bit 0x02) and
        // parameter 47.
        if (fl_calibr_pH_Hi_is_ok) str_ok = "OK  ";
        //
        if (GlobalParam.param[47].GetState() == CodeState.STATE_YES) {
            //
            btnParStrCalibrpHHi.getTVParamVal().setText(str_ok + GlobalParam.param[47].GetValStr());
            // The same three-way state handling as pH Low applies, with "-.-" as the placeholder.
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[47].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrCalibrpHHi.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrCalibrpHHi.getIVParamVal_wait().startAnimation(btnParStrCalibrpHHi.anim);
            //
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrCalibrpHHi.getTVParamVal().setText("-.-");
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrClLow_disp() {
        //
        String str_ok = "";
        // The Cl Low prefix comes from bit 0x04. Its placeholder has two decimals, "-.--",
        // matching the chlorine format.
        if (fl_calibr_Cl_Low_is_ok) str_ok = "OK  ";
        //
        if (GlobalParam.param[48].GetState() == CodeState.STATE_YES) {
            //
            btnParStrCalibrClLow.getTVParamVal().setText(str_ok + GlobalParam.param[48].GetValStr());
            btnParStrCalibrClLow.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[48].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrCalibrClLow.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrCalibrClLow.getIVParamVal_wait().startAnimation(btnParStrCalibrClLow.anim);
            //
            btnParStrCalibrClLow.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrCalibrClLow.getTVParamVal().setText("-.--");
            btnParStrCalibrClLow.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrClHi_disp() {
        //
        String str_ok = "";
        // The Cl Hi prefix comes from bit 0x08.
        if (fl_calibr_Cl_Hi_is_ok) str_ok = "OK  ";
        String str;
        // Parameter 2 is the live chlorine reading. A value of 1000 or more shows "-.--", so the
        // text becomes "(Тек: -.--) " plus parameter 49.
        if (GlobalParam.param[2].GetVal() >= 1000) str = "-.--";
        else str = GlobalParam.param[2].GetValStr();
        //
        if (GlobalParam.param[49].GetState() == CodeState.STATE_YES) {
            //
            btnParStrCalibrClHi.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[49].GetValStr());
            btnParStrCalibrClHi.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[49].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrCalibrClHi.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrCalibrClHi.getIVParamVal_wait().startAnimation(btnParStrCalibrClHi.anim);
            //
            btnParStrCalibrClHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrCalibrClHi.getTVParamVal().setText("-.--");
            btnParStrCalibrClHi.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrRxHi_disp() {
        //
        String str_ok = "";
        // The Rx Hi prefix comes from bit 0x10.
        if (fl_calibr_Rx_Hi_is_ok) str_ok = "OK  ";
        String str;
        // Parameter 6 is the live Rx reading. A value of 1000 or more shows "---", which is also
        // the placeholder for states other than YES and RCV.
        if (GlobalParam.param[6].GetVal() >= 1000) str = "---";
        else str = GlobalParam.param[6].GetValStr();
        //
        if (GlobalParam.param[50].GetState() == CodeState.STATE_YES) {
            //
            btnParStrCalibrRxHi.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[50].GetValStr());
            btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[50].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrCalibrRxHi.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrCalibrRxHi.getIVParamVal_wait().startAnimation(btnParStrCalibrRxHi.anim);
            //
            btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrCalibrRxHi.getTVParamVal().setText("---");
            btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrpHCorect_disp() {
        //
        if (GlobalParam.param[51].GetState() == CodeState.STATE_YES) {
            //
            btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr());
            // The correction rows show the raw value with no OK prefix, because no status bit
            // covers them.
            btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[51].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrpHCorect.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrpHCorect.getIVParamVal_wait().startAnimation(btnParStrpHCorect.anim);
            //
            btnParStrpHCorect.getTVParamVal().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrpHCorect.getTVParamVal().setText("-.-");
            btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrTCorect_disp() {
        //
        if (GlobalParam.param[52].GetState() == CodeState.STATE_YES) {
            //
            btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
            // Same handling as pH correction, for parameter 52 with a "-.-" placeholder.
            btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[52].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrTCorect.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrTCorect.getIVParamVal_wait().startAnimation(btnParStrTCorect.anim);
            //
            btnParStrTCorect.getTVParamVal().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrTCorect.getTVParamVal().setText("-.-");
            btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void CalibrFiltPamp_disp() {
        //
        String str_ok = "";
        String str;
        if (fl_calibr_filt_pump_is_ok) str_ok = "OK  ";
        // The pump value from parameter 25 appears only when bit 0x20 reports it calibrated;
        // otherwise "--.-" is shown even in STATE_YES. When calibrated, the text is "OK  " + " " +
        // value, so three spaces come before the number.
        if (!fl_calibr_filt_pump_is_ok) str = "--.-";
        else str = GlobalParam.param[25].GetValStr();
        //
        if (GlobalParam.param[25].GetState() == CodeState.STATE_YES) {
            //
            btnParStrCalibrFiltPump.getTVParamVal().setText(str_ok + " " + str);
            // Row visibility follows parameter 25's state, not parameter 53's, although the row
            // was built with 53.
            btnParStrCalibrFiltPump.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrFiltPump.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[25].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrCalibrFiltPump.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrCalibrFiltPump.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump.anim);
            //
            btnParStrCalibrFiltPump.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrCalibrFiltPump.getTVParamVal().setText("--.-");
            btnParStrCalibrFiltPump.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrCalibrFiltPump.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    private void ClearCellCl_disp() {
        //
        if (GlobalParam.param[159].GetState() == CodeState.STATE_YES) {
            //
            btnParStrClearCellCl.getTVParamVal().setText(GlobalParam.param[159].GetValStr());
            // Parameter 159 is shown as is; by the parse it holds a single unsigned byte, 0..255.
            btnParStrClearCellCl.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();
            //
        } else if (GlobalParam.param[159].GetState() == CodeState.STATE_RCV) {
            //
            btnParStrClearCellCl.anim.setRepeatCount(Animation.INFINITE);
            //
            btnParStrClearCellCl.getIVParamVal_wait().startAnimation(btnParStrClearCellCl.anim);
            //
            btnParStrClearCellCl.getTVParamVal().setVisibility(View.GONE);
            btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.VISIBLE);
            //
        } else {
            //
            btnParStrClearCellCl.getTVParamVal().setText("--.-");
            // The cell-clean placeholder is "--.-", the same as the filter pump row.
            btnParStrClearCellCl.getTVParamVal().setVisibility(View.VISIBLE);
            //
            btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();
            //
        }
        //
    }

    //
    // по типу state корректируются изображения в окне списка
    //
    private void RefreshStateParam() {
        //
        if (btnParStrCalibrpHLow != null) CalibrpHLow_disp();
        //
        if (btnParStrCalibrpHHi != null) CalibrpHHi_disp();
        //
        if (btnParStrpHCorect != null) CalibrpHCorect_disp();
        //
        if (btnParStrCalibrClLow != null) CalibrClLow_disp();
        //
        if (btnParStrCalibrClHi != null) CalibrClHi_disp();
        //
        if (btnParStrCalibrRxHi != null) CalibrRxHi_disp();
        //
        if (btnParStrTCorect != null) CalibrTCorect_disp();
        //
        if (btnParStrCalibrFiltPump != null) CalibrFiltPamp_disp();
        //
        if (btnParStrClearCellCl != null) ClearCellCl_disp();
        //
    }

    //
    // функция обновления данных с таймером, вызываемая через хендлер каждые 100 мс
    //
    private void TimerTick() {
        //
        if (mTCPClientService != null) {
            //
            // список отображается только при связи с прибором и активном окне
            if ((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled))
                LL_Win_List.setVisibility(View.VISIBLE);
            else LL_Win_List.setVisibility(View.GONE);
            //
        }
        //
    }

    //
    // разборка фрейма полученного из входящего сообщения
    //
    private void ParsingAnswerServer(String mess, int len_wait) {
        //
        if (mess.length() < 8) return;
        //
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        // выделение длинны полученного сообщения
        int mess_len = rx_mess.length;
        // проверка CRC
        // расчитываемое CRC
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // сравнение полученного CRC с рассчитанным
        if (((byte) ((crc >> 8) & 0x00FF)) != rx_mess[mess_len - 1]) return;
        // The CRC16 over all bytes but the last two must match them, with the low byte at
        // mess_len-2 and the high byte at mess_len-1. Strings under 8 characters, a CRC mismatch,
        // or a byte count other than len_wait all return early and change nothing.
        if (((byte) (crc & 0x00FF)) != rx_mess[mess_len - 2]) return;
        //
        // проверка длины фрейма
        if (len_wait != rx_mess.length) return;
        //
        // признак связи с прибором
        if (mTCPClientService != null) {
            // Only a frame that passed both checks marks the station as connected; TimerTick reads
            // this flag to show the list.
            mTCPClientService.SetClientIsConnectedToStation();
        }
        //---------------- конец анализа фрейма по шапке ----------------------------------------
        if (LEN_WAIT_READ == rx_mess.length) {
            //---------------- анализ служебной части  -----------------------------------------
            //
            int ii_sr = 14;
            // признаки калибровки
            byte init_reg = rx_mess[ii_sr];
            // признак выполнения команды
            byte param_cmd = rx_mess[ii_sr + 1];
            //
            ii_sr = 17;
            // вывод времени суток
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // Byte 14 holds the calibration bits and byte 15 the command-in-progress marker. The
            // clock text joins bytes 5, 4 and 3 in that order, each formatted by
            // MyConvert.ConvByteToStr. R.id.TV_Time is looked up in the inflated win_list layout.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
            //
            // по 2 байта на параметр
            GlobalParam.param[51].SetVal(MyConvert.ConvByteToSignInt(rx_mess[ii_sr], rx_mess[ii_sr + 1]));
            // Data starts at offset 17 with two bytes per value. Parameter 51 takes bytes 17..22
            // as a signed value, minimum and maximum.
            GlobalParam.param[51].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[ii_sr + 2], rx_mess[ii_sr + 3]));
            GlobalParam.param[51].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[ii_sr + 4], rx_mess[ii_sr + 5]));
            //
            GlobalParam.param[46].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 6], rx_mess[ii_sr + 7]));
            // Calibration points 46 to 50 follow as unsigned triples of six bytes each, so
            // parameter 46 covers bytes 23..28 and parameter 50 ends at byte 52.
            GlobalParam.param[46].SetValMin(MyConvert.ConvByteToInt(rx_mess[ii_sr + 8], rx_mess[ii_sr + 9]));
            GlobalParam.param[46].SetValMax(MyConvert.ConvByteToInt(rx_mess[ii_sr + 10], rx_mess[ii_sr + 11]));
            //
            GlobalParam.param[47].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 12], rx_mess[ii_sr + 13]));
            GlobalParam.param[47].SetValMin(MyConvert.ConvByteToInt(rx_mess[ii_sr + 14], rx_mess[ii_sr + 15]));
            GlobalParam.param[47].SetValMax(MyConvert.ConvByteToInt(rx_mess[ii_sr + 16], rx_mess[ii_sr + 17]));
            //
            GlobalParam.param[48].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 18], rx_mess[ii_sr + 19]));
            GlobalParam.param[48].SetValMin(MyConvert.ConvByteToInt(rx_mess[ii_sr + 20], rx_mess[ii_sr + 21]));
            GlobalParam.param[48].SetValMax(MyConvert.ConvByteToInt(rx_mess[ii_sr + 22], rx_mess[ii_sr + 23]));
            //
            GlobalParam.param[49].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 24], rx_mess[ii_sr + 25]));
            GlobalParam.param[49].SetValMin(MyConvert.ConvByteToInt(rx_mess[ii_sr + 26], rx_mess[ii_sr + 27]));
            GlobalParam.param[49].SetValMax(MyConvert.ConvByteToInt(rx_mess[ii_sr + 28], rx_mess[ii_sr + 29]));
            //
            GlobalParam.param[50].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 30], rx_mess[ii_sr + 31]));
            GlobalParam.param[50].SetValMin(MyConvert.ConvByteToInt(rx_mess[ii_sr + 32], rx_mess[ii_sr + 33]));
            GlobalParam.param[50].SetValMax(MyConvert.ConvByteToInt(rx_mess[ii_sr + 34], rx_mess[ii_sr + 35]));
            //
            GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 36], rx_mess[ii_sr + 37]));
            //
            GlobalParam.param[6].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 38], rx_mess[ii_sr + 39]));
            //
            GlobalParam.param[2].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 40], rx_mess[ii_sr + 41]));
            //
            GlobalParam.param[52].SetVal(MyConvert.ConvByteToSignInt(rx_mess[ii_sr + 42], rx_mess[ii_sr + 43]));
            // After the live readings for parameters 8, 6 and 2 (bytes 53..58), parameter 52 is a
            // signed triple at bytes 59..64. The pump value, parameter 25, follows at 65..66.
            GlobalParam.param[52].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[ii_sr + 44], rx_mess[ii_sr + 45]));
            GlobalParam.param[52].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[ii_sr + 46], rx_mess[ii_sr + 47]));
            //
            GlobalParam.param[25].SetVal(MyConvert.ConvByteToInt(rx_mess[ii_sr + 48], rx_mess[ii_sr + 49]));
            //
            GlobalParam.param[159].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[ii_sr + 50]));
            // Parameter 159 is built from byte 67 with a zero high byte, so it reads 0..255. Its
            // limits are set here to 0 and 10.
            GlobalParam.param[159].SetValMin(0);
            GlobalParam.param[159].SetValMax(10);
            //
            //---------------- конец анализа пакета ----------------------------------------
            //
            // признаки калибровки
            //
            if ((init_reg & 0x01) != 0)
                fl_calibr_pH_Low_is_ok = true;
            else fl_calibr_pH_Low_is_ok = false;
            // Each flag is both set and cleared from its own bit, so a dropped bit removes the OK
            // prefix at the next refresh. For example, init_reg 0x05 sets pH Low and Cl Low and
            // clears the other four.
            if ((init_reg & 0x02) != 0) fl_calibr_pH_Hi_is_ok = true;
            else fl_calibr_pH_Hi_is_ok = false;
            if ((init_reg & 0x04) != 0) fl_calibr_Cl_Low_is_ok = true;
            else fl_calibr_Cl_Low_is_ok = false;
            if ((init_reg & 0x08) != 0) fl_calibr_Cl_Hi_is_ok = true;
            else fl_calibr_Cl_Hi_is_ok = false;
            if ((init_reg & 0x10) != 0) fl_calibr_Rx_Hi_is_ok = true;
            else fl_calibr_Rx_Hi_is_ok = false;
            if ((init_reg & 0x20) != 0) fl_calibr_filt_pump_is_ok = true;
            else fl_calibr_filt_pump_is_ok = false;
            //
            // нет выполняемой команды - сброс команд кнопок
            if (param_cmd == 0) {
                // A zero command byte resets the pending command on six rows. The Cl Low row and
                // the two correction rows are not reset here.
                btnParStrCalibrpHLow.setPoolCmd(0);
                btnParStrCalibrpHHi.setPoolCmd(0);
                btnParStrCalibrClHi.setPoolCmd(0);
                btnParStrCalibrRxHi.setPoolCmd(0);
                btnParStrCalibrFiltPump.setPoolCmd(0);
                btnParStrClearCellCl.setPoolCmd(0);
            }
            //---------------- конец расшифровки состава протокола -----------------------------------
        }
        //
        //---------------- анализ ответа по признакам (после расшифровки) -------------------------------
        // подтверждение приёма ответа
        mTCPClientService.setConfirm();
        // если не было записи параметра, то всем параметрам ставится состояние "принято значение"
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            // This runs for every accepted frame, including short answers that skipped unpacking.
            // These calls need mTCPClientService to be set. With no pending write, every parameter
            // becomes STATE_YES and all rows are redrawn. After SendReqSaveParam set the delay
            // flag, this one refresh is skipped and the flag is cleared, so the edited row keeps
            // its spinner until the next answer.
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else
            // иначе обновление пропускается один раз и признак задержки сбрасывается
            mTCPClientService.setFlDelayRefreshStatus(false);
        //
        //---------------- конец анализа ответа по признакам --------------------------------------
    }

    //
    // функция отсылки фрейма запроса всех данных с сервера в очередь непрерывной отсылки фреймов запросов
    //
    private void SendReqAllParam() {
        //
        // формирование запроса чтения параметров
        // КОД устройства, КОД параметра
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
        // отсылка сообщения
        //
        if (mTCPClientService != null)
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    //
    // функция отсылки фрейма записи параметра в очередь отсылки фреймов
    //
    private void SendReqSaveParam(int addr_elem, int data) {
        //
        // формирование команды сохранения
        // указание параметров дозатора, указание номера параметра
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        // отсылка сообщения
        //
        if (mTCPClientService != null) {
            // The delay flag is set even when the service is not connected, so the next accepted
            // answer skips its refresh. Writes are queued with 8 as the last argument, while
            // SendReqAllParam queues its read request, only while connected, with LEN_WAIT_READ.
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            // задержка обновления состояния параметров до следующего ответа
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //
    // функции настройки запуска непрерывной отсылки запросов на получение данных с сервера
    //
    public void m_onResume() {
        //
        if (mTCPClientService != null)
            mTCPClientService.ResendResume();
        //
        GlobalParam.SetParamStateAllRCV();
        //
        RefreshStateParam();
    }

    //
    public void m_onPause() {
        //
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
        //
    }

    //
    public void m_onStop() {
        // m_onPause only pauses resending on the service; stopping also cancels each row's timer
        // through btnFinish.
        btnFinish();
    }

    //
    public void m_onDestroy() {
        //
        timer.cancel();
        // Cancelling the Timer stops further UpdateTimeTask runs, and removeMessages(0) drops
        // ticks already queued on the handler. A cancelled java.util.Timer cannot be scheduled
        // again, so this screen's tick cannot be restarted after this call.
        handler_tim.removeMessages(0);
    }

    //
    // функция, выполняющаяся с постоянным переодом (100 мсек.)
    //
    class UpdateTimeTask extends TimerTask {
        //
        public void run() {
            // отправка сообщения в очередь для вызова функции ТАЙМЕР
            handler_tim.sendEmptyMessage(0);
        }
    }

    //
    // передача полученного фрейма на разбор
    //
    public void m_SendToParse(String data, int len_wait) {
        // Frames from outside enter here. len_wait is the length the caller expects and is
        // compared with the decoded byte count, not with the string length.
        ParsingAnswerServer(data, len_wait);
    }

    //
    // функция сброса состояний всех параметров по
    // команде принудительной остановки связи из главного окна сосотояния 3 обмена
    public void m_Finish()
    {
        //
        // принудительное размещение состояния ошибки всем параметрам
        GlobalParam.SetParamStateAllNo();
        //
    }

    //
    // интерфейс вызова глобальных функций проверки подключения
    //
    public void m_IsConn()
    {
    }

    //
    // отсылка основного фрейма запроса
    //
    public void m_SendMainFrame()
    {
        //
        SendReqAllParam();
        //
    }

    //
    // отключение вывода информации об этом окне
    //
    public void setEnable(boolean fl) {
        //
        flIsEnabled = fl;
        //
    }

    public void setTCPClientService(TCPClientService mTCPClientService){
        // Until this is set, m_onResume, m_onPause, the send methods and TimerTick skip their
        // service calls, and the list stays hidden.
        this.mTCPClientService = mTCPClientService;
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        // callingBackGoto forwards window changes here, so this must be set before any row asks to
        // switch windows.
        callBackInterf = iCB;
    }

    //
    // класс CallBack функций для работы с основной функцией программы
    //
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        /**
         * String callbacks are ignored on this screen.
         */
        public void callingBackString(int id, String str) {
            //
        }

        /**
         * Each row id maps to one write address, and val is sent to that address. The parameter is
         * then marked STATE_RCV so its row shows the spinner. Ids with no branch, such as 53, send
         * nothing.
         */
        public void callingBack(int i, int val) {
            //
            if(i==46)
            {
                //
                SendReqSaveParam(3230, val);
                //
                GlobalParam.param[46].SetState(CodeState.STATE_RCV);
                // SetState must come before the redraw so the row switches to the spinner at once.
                // The delay flag set by SendReqSaveParam stops the next answer from turning it
                // back to STATE_YES too early.
                RefreshStateParam();
                //
                CalibrpHLow_disp();
                //
            }
            else
            //
            if(i==47)
            {
                //
                SendReqSaveParam(3240, val);
                //
                // указание состояния текущей регулировки
                //
                GlobalParam.param[47].SetState(CodeState.STATE_RCV);
                // pH Hi follows the same order: queue the write to 3240, mark parameter 47 as
                // waiting, then redraw.
                RefreshStateParam();
                //
                CalibrpHHi_disp();
                //
            }
            else
            //
            if(i==48)
            {
                //
                SendReqSaveParam(3200, val);
                //
                // указание состояния текущей регулировки
                //
                GlobalParam.param[48].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                //
                CalibrClLow_disp();
                //
            }
            else
            //
            if(i==49)
            {
                //
                SendReqSaveParam(3210, val);
                //
                // указание состояния текущей регулировки
                //
                GlobalParam.param[49].SetState(CodeState.STATE_RCV);
                // The spinner on Cl Hi lasts until an answer arrives after the skipped one, which
                // then sets every parameter to STATE_YES.
                RefreshStateParam();
                //
                CalibrClHi_disp();
                //
            }
            else
            //
            if(i==50)
            {
                //
                SendReqSaveParam(3220, val);
                //
                // указание состояния текущей регулировки
                //
                GlobalParam.param[50].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                //
                CalibrRxHi_disp();
                //
            }
            else
            //
            if(i==51)
            {
                //
                SendReqSaveParam(3205, val);
                //
                // указание состояния текущей регулировки
                //
                GlobalParam.param[51].SetState(CodeState.STATE_RCV);
                // The pH correction write goes to 3205 with the stepped value from the up/down
                // row.
                RefreshStateParam();
                //
                CalibrpHCorect_disp();
                //
            }
            else
                //
                if(i==52)
                {
                    //
                    SendReqSaveParam(3241, val);
                    //
                    // указание состояния текущей регулировки
                    //
                    GlobalParam.param[52].SetState(CodeState.STATE_RCV);
                    RefreshStateParam();
                    //
                    CalibrTCorect_disp();
                    //
                }
                else
                    //
                    if(i==159)
                    {
                        //
                        SendReqSaveParam(3242, val);
                        //
                        // указание состояния текущей регулировки
                        //
                        GlobalParam.param[159].SetState(CodeState.STATE_RCV);
                        // The cell-clean time is sent as given; limits of 0..10 are the ones
                        // ParsingAnswerServer set on parameter 159.
                        RefreshStateParam();
                        //
                        ClearCellCl_disp();
                        //
                    }
        }
        //
        // переход на окно с номером i
        public void callingBackGoto(int i)
        {
            // This throws a NullPointerException if SetInterfaceCB was never called.
            callBackInterf.cb_SetWin(i);
        }
        //
        public void callingBackCommand(int i, int cmd)
        {
            // cmd 1 starts a calibration and cmd 0 resets it, each sent as a write of 0 to a
            // per-row command address. Other cmd values, and rows 51, 52 and 159, send nothing.
            // Row 53 has a branch here even though callingBack has none. The row state is not
            // changed here, but SendReqSaveParam still sets the delay flag, so the next answer
            // skips its refresh.
            if(i==46)
            {
                //
                if(cmd==1)
                {
                    //
                    // калибровка pH Low
                    SendReqSaveParam(201,0);
                    //
                }
                else
                if(cmd==0)
                {
                    //
                    // сброс калибровки pH Low
                    SendReqSaveParam(206,0);
                    //
                }
                //
            }
            else
            if(i==47)
            {
                //
                if(cmd==1)
                {
                    //
                    // калибровка pH Hi
                    SendReqSaveParam(202,0);
                    //
                }
                else
                if(cmd==0)
                {
                    //
                    // сброс калибровки pH Hi
                    SendReqSaveParam(207,0);
                    //
                }
                //
            }
            else
                if(i==48)
                {
                    //
                    if(cmd==1)
                    {
                        //
                        // калибровка Cl Low
                        SendReqSaveParam(203,0);
                        //
                    }
                    else
                    if(cmd==0)
                    {
                        //
                        // сброс калибровки Cl Low
                        SendReqSaveParam(208,0);
                        //
                    }
                    //
                }
                else
                    if(i==49)
                    {
                        //
                        if(cmd==1)
                        {
                            //
                            // калибровка Cl Hi
                            SendReqSaveParam(204,0);
                            //
                        }
                        else
                        if(cmd==0)
                        {
                            //
                            // сброс калибровки Cl Hi
                            SendReqSaveParam(209,0);
                            //
                        }
                        //
                    }
                    else
                    if(i==50)
                    {
                        //
                        if(cmd==1)
                        {
                            //
                            // калибровка Rx Hi
                            SendReqSaveParam(205,0);
                            //
                        }
                        else
                        if(cmd==0)
                        {
                            //
                            // сброс калибровки Rx Hi
                            SendReqSaveParam(210,0);
                            //
                        }
                        //
                    }
                    else
                    if(i==53)
                    {
                        //
                        if(cmd==1)
                        {
                            //
                            // калибровка производительности НАСОСА Ф.
                            SendReqSaveParam(211,0);
                            //
                        }
                        else
                        if(cmd==0)
                        {
                            //
                            // сброс производительности НАСОСА Ф.
                            SendReqSaveParam(212,0);
                            //
                        }
                        //
                    }
            //
        }
        //
    }

    //
    // интерфейс взаимодействия с основной функцией
    //
    public interface InterfaceWin
    {
        //
        public void cb_SetWin(int i);
        //
    }


}
