/*
 * Shows a calibration screen as an Android RelativeLayout. It polls a device through
 * TCPClientService for a fixed-length status frame, decodes that frame into the shared
 * GlobalParam.param table and the calibration flags, and redraws ten BtnParamString rows from that
 * table. Edits and start/cancel commands from the rows come back through BtnParamStringCallback,
 * which sends write requests and puts the edited parameter into the waiting state until a later
 * accepted reply marks all parameters as received. Every 100 ms a Timer posts to a Handler, which
 * shows the row list only while the service reports the station connected and the window is
 * enabled. Replies arrive through m_SendToParse, and the host forwards its lifecycle calls to the
 * m_on* methods.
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

public class WinACCCalibr extends RelativeLayout {
    /**
     * Byte length of the full status reply. It has 17 leading bytes, then 53 bytes of values: 6
     * for the parameter 51 triple, 5×6 for the triples of parameters 46 to 50, 3×2 for the
     * readings, 6 for the parameter 52 triple, 2×2 for parameters 26 and 27, and 1 for parameter
     * 159. Two CRC bytes follow, so 17+53+2 = 72. ParsingAnswerServer decodes values only from a
     * reply of exactly this length, and SendReqAllParam passes it as the expected length.
     */
    private static final int LEN_WAIT_READ = 72;


    /**
     * Container for the rows. Only the two correction rows are added to it, and TimerTick toggles
     * its visibility.
     */
    private LinearLayout LL_Win_List;
    /**
     * Set by setEnable. TimerTick shows LL_Win_List only while this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;

    public final String TAG = "WinACCCalibr";

    private Context mContext;

    /**
     * Seven flags decoded from bits 0x01 to 0x40 of the flags byte in each 72-byte reply. When a
     * flag is set, the matching _disp method prefixes the value with "OK  ". For the filter pumps
     * the flag also decides whether the stored value or a placeholder is shown.
     */
    private boolean fl_calibr_pH_Low_is_ok = false;
    private boolean fl_calibr_pH_Hi_is_ok = false;
    private boolean fl_calibr_Cl_Low_is_ok = false;
    private boolean fl_calibr_Cl_Hi_is_ok = false;
    private boolean fl_calibr_Rx_Hi_is_ok = false;
    private boolean fl_calibr_filt_pump1_is_ok = false;
    private boolean fl_calibr_filt_pump2_is_ok = false;

    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;

    private static final int OFFSET_A = -5;
    private static final int OFFSET_B = -8;

    /**
     * Each row is created with an id that comes back in BtnParamStringCallback. For most rows the
     * id equals the GlobalParam index the row shows, while the rows with ids 54 and 55 show
     * parameters 26 and 27.
     */
    private BtnParamString btnParStrCalibrpHLow;
    private BtnParamString btnParStrCalibrpHHi;
    private BtnParamString btnParStrpHCorect;
    private BtnParamString btnParStrCalibrClLow;
    private BtnParamString btnParStrCalibrClHi;
    private BtnParamString btnParStrCalibrRxHi;
    private BtnParamString btnParStrTCorect;
    private BtnParamString btnParStrCalibrFiltPump1;
    private BtnParamString btnParStrCalibrFiltPump2;
    private BtnParamString btnParStrClearCellCl;


    /**
     * Null until setTCPClientService is called; most calls here check for null before using it.
     */
    private TCPClientService mTCPClientService;

    /**
     * The Timer runs on its own background thread and only posts to handler_tim, so TimerTick
     * touches views on the handler's thread. Both are stopped in m_onDestroy.
     */
    private Timer timer;
    private Handler handler_tim;
    InterfaceWin callBackInterf;
    BtnParamStringCallback ParamStringCB;

    /**
     * Builds the whole view tree and starts the 100 ms timer at once, so ticks run from
     * construction until m_onDestroy.
     */
    public WinACCCalibr(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Inflates win_list into this layout, creates the rows, hides the list, starts the timer and
     * draws the initial row state. ParamStringCB is created last, so setCB_from_Activity has a
     * callback to register only after this has finished.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrCalibrClLow = new BtnParamString(mContext, 48, "Cl Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrCalibrClHi = new BtnParamString(mContext, 49, "Cl Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrCalibrRxHi = new BtnParamString(mContext, 50, "Rx Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrCalibrFiltPump1 = new BtnParamString(mContext, 54, "Ф. НАСОС1:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrCalibrFiltPump2 = new BtnParamString(mContext, 55, "Ф. НАСОС2:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrClearCellCl = new BtnParamString(mContext, 159, "Очист. Cl яч. (сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        // Only the correction rows go into the list. The other rows are still created and redrawn,
        // because ParsingAnswerServer and the callbacks use them.
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrpHCorect);
        LL_Win_List.addView(btnParStrTCorect);
        // Stays hidden until the first TimerTick that sees a connected station with the window
        // enabled.
        LL_Win_List.setVisibility(GONE);

        // Таймер для обновления видимости списка
        handler_tim = new Handler() {
            // handleMessage runs on the Looper of the thread that built the Handler, which keeps
            // TimerTick's view changes off the Timer thread.
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // No initial delay, then one tick every 100 ms for the life of the view.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws the rows once from whatever states GlobalParam holds now.
        RefreshStateParam();

        // Must exist before setCB_from_Activity passes it to BtnParamString.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Hands ParamStringCB to the static BtnParamString.BtnParamStringCBInit, so that row edits and
     * commands are routed to BtnParamStringCallback.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels the timer held by each of the ten rows; m_onStop calls this.
     */
    private void btnFinish() {
        btnParStrCalibrpHLow.TimerCancel();
        btnParStrCalibrpHHi.TimerCancel();
        btnParStrpHCorect.TimerCancel();
        btnParStrCalibrClLow.TimerCancel();
        btnParStrCalibrClHi.TimerCancel();
        btnParStrCalibrRxHi.TimerCancel();
        btnParStrTCorect.TimerCancel();
        btnParStrCalibrFiltPump1.TimerCancel();
        btnParStrCalibrFiltPump2.TimerCancel();
        btnParStrClearCellCl.TimerCancel();
    }

    /**
     * Picks one of three looks from the state of parameter 46. STATE_YES shows the text and stops
     * the wait animation; STATE_RCV hides the text and loops the wait animation; any other state
     * shows "-.-". In STATE_YES with the flag set, param 8 string A and param 46 string B, the row
     * reads "OK  (Тек: A) B".
     */
    private void CalibrpHLow_disp() {
        String str_ok = "";
        if (fl_calibr_pH_Low_is_ok) str_ok = "OK  ";
        String str;
        // A raw reading of 1000 or more is shown as "-.-" instead of its value, while 999 is still
        // shown.
        if (GlobalParam.param[8].GetVal() >= 1000) str = "-.-";
        else str = GlobalParam.param[8].GetValStr();

        if (GlobalParam.param[46].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrpHLow.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[46].GetValStr());
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[46].GetState() == CodeState.STATE_RCV) {
            // The repeat count is set before each start, so the wait icon keeps looping until a
            // later redraw in another state clears the animation.
            btnParStrCalibrpHLow.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrpHLow.getIVParamVal_wait().startAnimation(btnParStrCalibrpHLow.anim);
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrCalibrpHLow.getTVParamVal().setText("-.-");
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Uses the same three-way display as CalibrpHLow_disp, for parameter 47 and without a current
     * reading.
     */
    private void CalibrpHHi_disp() {
        String str_ok = "";
        if (fl_calibr_pH_Hi_is_ok) str_ok = "OK  ";

        if (GlobalParam.param[47].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrpHHi.getTVParamVal().setText(str_ok + GlobalParam.param[47].GetValStr());
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[47].GetState() == CodeState.STATE_RCV) {
            btnParStrCalibrpHHi.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrpHHi.getIVParamVal_wait().startAnimation(btnParStrCalibrpHHi.anim);
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrCalibrpHHi.getTVParamVal().setText("-.-");
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Uses the same three-way display for parameter 48, with "-.--" as the placeholder.
     */
    private void CalibrClLow_disp() {
        String str_ok = "";
        if (fl_calibr_Cl_Low_is_ok) str_ok = "OK  ";

        if (GlobalParam.param[48].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrClLow.getTVParamVal().setText(str_ok + GlobalParam.param[48].GetValStr());
            btnParStrCalibrClLow.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[48].GetState() == CodeState.STATE_RCV) {
            btnParStrCalibrClLow.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrClLow.getIVParamVal_wait().startAnimation(btnParStrCalibrClLow.anim);
            btnParStrCalibrClLow.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrCalibrClLow.getTVParamVal().setText("-.--");
            btnParStrCalibrClLow.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Uses the same three-way display for parameter 49 and adds the current reading from parameter
     * 2. Both placeholders are "-.--", and a raw reading of 1000 or more shows as the placeholder.
     */
    private void CalibrClHi_disp() {
        String str_ok = "";
        if (fl_calibr_Cl_Hi_is_ok) str_ok = "OK  ";
        String str;
        if (GlobalParam.param[2].GetVal() >= 1000) str = "-.--";
        else str = GlobalParam.param[2].GetValStr();

        if (GlobalParam.param[49].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrClHi.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[49].GetValStr());
            btnParStrCalibrClHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[49].GetState() == CodeState.STATE_RCV) {
            btnParStrCalibrClHi.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrClHi.getIVParamVal_wait().startAnimation(btnParStrCalibrClHi.anim);
            btnParStrCalibrClHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrCalibrClHi.getTVParamVal().setText("-.--");
            btnParStrCalibrClHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Uses the same three-way display for parameter 50 and adds the reading from parameter 6, with
     * "---" as the placeholder for both.
     */
    private void CalibrRxHi_disp() {
        String str_ok = "";
        if (fl_calibr_Rx_Hi_is_ok) str_ok = "OK  ";
        String str;
        if (GlobalParam.param[6].GetVal() >= 1000) str = "---";
        else str = GlobalParam.param[6].GetValStr();

        if (GlobalParam.param[50].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrRxHi.getTVParamVal().setText(str_ok + "(Тек: " + str + ") " + GlobalParam.param[50].GetValStr());
            btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[50].GetState() == CodeState.STATE_RCV) {
            btnParStrCalibrRxHi.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrRxHi.getIVParamVal_wait().startAnimation(btnParStrCalibrRxHi.anim);
            btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrCalibrRxHi.getTVParamVal().setText("---");
            btnParStrCalibrRxHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();
        }
    }
    /**
     * Shows parameter 51 with no OK prefix, since no flag bit covers it.
     */
    private void CalibrpHCorect_disp() {
        if (GlobalParam.param[51].GetState() == CodeState.STATE_YES) {
            btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr());
            btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[51].GetState() == CodeState.STATE_RCV) {
            btnParStrpHCorect.anim.setRepeatCount(Animation.INFINITE);
            btnParStrpHCorect.getIVParamVal_wait().startAnimation(btnParStrpHCorect.anim);
            btnParStrpHCorect.getTVParamVal().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrpHCorect.getTVParamVal().setText("-.-");
            btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Shows parameter 52 with the same three-way logic and no OK prefix.
     */
    private void CalibrTCorect_disp() {
        if (GlobalParam.param[52].GetState() == CodeState.STATE_YES) {
            btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
            btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[52].GetState() == CodeState.STATE_RCV) {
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

    /**
     * Shows parameter 26 only after bit 0x20 has set fl_calibr_filt_pump1_is_ok; otherwise even a
     * received value is replaced by "--.-". The parts are joined with a space, so in STATE_YES the
     * row reads " --.-" without the flag and "OK   " followed by the value with it.
     */
    private void CalibrFiltPamp1_disp() {
        String str_ok = "";
        if (fl_calibr_filt_pump1_is_ok) str_ok = "OK  ";

        String str;
        if (!fl_calibr_filt_pump1_is_ok) str = "--.-";
        else str = GlobalParam.param[26].GetValStr();

        if (GlobalParam.param[26].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrFiltPump1.getTVParamVal().setText(str_ok + " " + str);
            btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[26].GetState() == CodeState.STATE_RCV) {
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

    /**
     * Uses the same logic as CalibrFiltPamp1_disp, for parameter 27 and bit 0x40.
     */
    private void CalibrFiltPamp2_disp() {
        String str_ok = "";
        if (fl_calibr_filt_pump2_is_ok) str_ok = "OK  ";

        String str;
        if (!fl_calibr_filt_pump2_is_ok) str = "--.-";
        else str = GlobalParam.param[27].GetValStr();

        if (GlobalParam.param[27].GetState() == CodeState.STATE_YES) {
            btnParStrCalibrFiltPump2.getTVParamVal().setText(str_ok + " " + str);
            btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[27].GetState() == CodeState.STATE_RCV) {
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

    /**
     * Shows parameter 159, the single-byte value limited to 0 to 60 by ParsingAnswerServer, with
     * no OK prefix.
     */
    private void ClearCellCl_disp() {
        if (GlobalParam.param[159].GetState() == CodeState.STATE_YES) {
            btnParStrClearCellCl.getTVParamVal().setText(GlobalParam.param[159].GetValStr());
            btnParStrClearCellCl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();
        } else if (GlobalParam.param[159].GetState() == CodeState.STATE_RCV) {
            btnParStrClearCellCl.anim.setRepeatCount(Animation.INFINITE);
            btnParStrClearCellCl.getIVParamVal_wait().startAnimation(btnParStrClearCellCl.anim);
            btnParStrClearCellCl.getTVParamVal().setVisibility(View.GONE);
            btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrClearCellCl.getTVParamVal().setText("--.-");
            btnParStrClearCellCl.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrClearCellCl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();
        }
    }


    /**
     * Redraws all ten rows from GlobalParam. It runs after an accepted reply unless a write asked
     * to skip one, and also on resume and after each edit.
     */
    private void RefreshStateParam() {
        // Калибровка pH нижняя точка
        if (btnParStrCalibrpHLow != null) CalibrpHLow_disp();

        // Калибровка pH верхняя точка
        if (btnParStrCalibrpHHi != null) CalibrpHHi_disp();

        // Корекция pH
        if (btnParStrpHCorect != null) CalibrpHCorect_disp();

        // Калибровка Cl нижняя точка
        if (btnParStrCalibrClLow != null) CalibrClLow_disp();

        // Калибровка Cl верхняя точка
        if (btnParStrCalibrClHi != null) CalibrClHi_disp();

        // Калибровка Rx верхняя точка
        if (btnParStrCalibrRxHi != null) CalibrRxHi_disp();

        if (btnParStrTCorect != null) CalibrTCorect_disp();

        if (btnParStrCalibrFiltPump1 != null) CalibrFiltPamp1_disp();

        if (btnParStrCalibrFiltPump2 != null) CalibrFiltPamp2_disp();

        if (btnParStrClearCellCl != null) ClearCellCl_disp();
    }

    /**
     * Checks one reply and, for a 72-byte status frame, copies its values into GlobalParam and the
     * calibration flags. len_wait is the length expected by the request that produced the reply:
     * 72 from SendReqAllParam, 8 from SendReqSaveParam. A reply of any other length is dropped
     * after the CRC check, before any state changes.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // Strings shorter than 8 characters are ignored without touching any state.
        if (mess.length() < 8) {
            return;
        }

        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        // The CRC16 covers every byte except the last two, which hold the CRC low byte and then
        // the high byte. For a 72-byte frame, bytes 0 to 69 are checked against bytes 70 and 71.
        int mess_len = rx_mess.length;

        // проверка по CRC
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // проверка по CRC
        if ((byte) ((crc >> 8) & 0xff) == rx_mess[mess_len - 1] &&
                (byte) (crc & 0xff) == rx_mess[mess_len - 2]) {

            // проверка длины сообщения
            if (len_wait == rx_mess.length) {
                // Если пришел ответ от сервера то значит, что соединение установлено
                if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();

                // Only the status frame carries values. Shorter accepted replies, such as the
                // 8-byte write acknowledgements, go straight to the confirmation below.
                if (LEN_WAIT_READ == rx_mess.length) {
                    // Byte 14 holds the calibration flags, and byte 15 holds the state tested
                    // further down.
                    int pos = 10;
                    byte rxByte10 = rx_mess[pos];
                    pos++;
                    byte rxByte11 = rx_mess[pos];
                    pos++;
                    byte rxByte12 = rx_mess[pos];
                    pos++;
                    byte rxByte13 = rx_mess[pos];
                    pos++;
                    byte flags = rx_mess[pos];
                    pos++;
                    byte state = rx_mess[pos];

                    // Поле приема времени
                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Shows bytes 5, 4 and 3, in that order and joined by colons, in TV_Time.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                    // Values start at byte 17, and each triple is value, minimum and maximum as
                    // three 2-byte fields. Parameters 51 and 52 are decoded as signed, the rest as
                    // unsigned. Offsets: 51 at 17, 46 at 23, 47 at 29, 48 at 35, 49 at 41, 50 at
                    // 47, readings 8, 6 and 2 at 53, 55 and 57, 52 at 59, 26 and 27 at 65 and 67,
                    // and 159 at 69.
                    pos = 17;
                    // Коррекция рН
                    GlobalParam.param[51].SetVal(MyConvert.ConvByteToSignInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[51].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[51].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;
                    // Калибровка pH нижняя точка
                    GlobalParam.param[46].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[46].SetValMin(MyConvert.ConvByteToInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[46].SetValMax(MyConvert.ConvByteToInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;
                    // Калибровка pH верхняя точка
                    GlobalParam.param[47].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[47].SetValMin(MyConvert.ConvByteToInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[47].SetValMax(MyConvert.ConvByteToInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;
                    // Калибровка Cl нижняя точка
                    GlobalParam.param[48].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[48].SetValMin(MyConvert.ConvByteToInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[48].SetValMax(MyConvert.ConvByteToInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;
                    // Калибровка Cl верхняя точка
                    GlobalParam.param[49].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[49].SetValMin(MyConvert.ConvByteToInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[49].SetValMax(MyConvert.ConvByteToInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;
                    // Калибровка Redox верхняя точка
                    GlobalParam.param[50].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[50].SetValMin(MyConvert.ConvByteToInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[50].SetValMax(MyConvert.ConvByteToInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;
                    //Текущее значение pH
                    GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    pos += 2;
                    //Текущее значение Redox
                    GlobalParam.param[6].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    pos += 2;
                    //Текущее значение Cl
                    GlobalParam.param[2].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    pos += 2;

                    // Коррекция tC
                    GlobalParam.param[52].SetVal(MyConvert.ConvByteToSignInt(rx_mess[pos], rx_mess[pos + 1]));
                    GlobalParam.param[52].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[pos + 2], rx_mess[pos + 3]));
                    GlobalParam.param[52].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[pos + 4], rx_mess[pos + 5]));
                    pos += 6;

                    // Калибровка фильтрационного насоса 1
                    GlobalParam.param[26].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    pos += 2;
                    // Калибровка фильтрационного насоса 2
                    GlobalParam.param[27].SetVal(MyConvert.ConvByteToInt(rx_mess[pos], rx_mess[pos + 1]));
                    pos += 2;
                    // Очистка ячейки хлорной (секунды)
                    GlobalParam.param[159].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[pos]));
                    // Parameter 159 comes from a single byte, widened by passing zero as the other
                    // byte. Its limits are fixed here at 0 to 60 instead of read from the frame.
                    GlobalParam.param[159].SetValMin(0);
                    GlobalParam.param[159].SetValMax(60);

                    // Each bit from 0x01 to 0x40 sets or clears one flag, so a flag lasts only
                    // until the next status frame, and bit 0x80 is not read. For example, flags
                    // 0x21 set fl_calibr_pH_Low_is_ok and fl_calibr_filt_pump1_is_ok and clear the
                    // other five.
                    if ((flags & 0x01) != 0) {
                        fl_calibr_pH_Low_is_ok = true;
                    } else {
                        fl_calibr_pH_Low_is_ok = false;
                    }
                    if ((flags & 0x02) != 0) {
                        fl_calibr_pH_Hi_is_ok = true;
                    } else {
                        fl_calibr_pH_Hi_is_ok = false;
                    }
                    if ((flags & 0x04) != 0) {
                        fl_calibr_Cl_Low_is_ok = true;
                    } else {
                        fl_calibr_Cl_Low_is_ok = false;
                    }
                    if ((flags & 0x08) != 0) {
                        fl_calibr_Cl_Hi_is_ok = true;
                    } else {
                        fl_calibr_Cl_Hi_is_ok = false;
                    }
                    if ((flags & 0x10) != 0) {
                        fl_calibr_Rx_Hi_is_ok = true;
                    } else {
                        fl_calibr_Rx_Hi_is_ok = false;
                    }
                    if ((flags & 0x20) != 0) {
                        fl_calibr_filt_pump1_is_ok = true;
                    } else {
                        fl_calibr_filt_pump1_is_ok = false;
                    }
                    if ((flags & 0x40) != 0) {
                        fl_calibr_filt_pump2_is_ok = true;
                    } else {
                        fl_calibr_filt_pump2_is_ok = false;
                    }

                    // при нулевом состоянии сбрасываем команды кнопок
                    if (state == 0) {
                        // When the state byte is zero, the pending command of these seven rows is
                        // reset to 0. Any other state value leaves the rows as they are.
                        btnParStrCalibrpHLow.setPoolCmd(0);
                        btnParStrCalibrpHHi.setPoolCmd(0);
                        btnParStrCalibrClHi.setPoolCmd(0);
                        btnParStrCalibrRxHi.setPoolCmd(0);
                        btnParStrCalibrFiltPump1.setPoolCmd(0);
                        btnParStrCalibrFiltPump2.setPoolCmd(0);
                        btnParStrClearCellCl.setPoolCmd(0);
                    }
                }

                // Confirms the reply to the service for every reply that passes the CRC and length
                // checks, whatever its length.
                mTCPClientService.setConfirm();

                // A write sets the delay flag, so the first accepted reply after it only clears
                // the flag and leaves every state as it is, including the STATE_RCV of the value
                // just written. The next accepted reply marks all parameters STATE_YES and
                // redraws.
                if (!mTCPClientService.isFlDelayRefreshStatus()) {
                    GlobalParam.SetParamStateAllYes();
                    // выводим статус
                    RefreshStateParam();
                } else mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }
    }

    /**
     * Requests the full status frame and tells the queue to expect LEN_WAIT_READ bytes, so the
     * reply is decoded by ParsingAnswerServer. Nothing is queued while disconnected.
     */
    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
        if (mTCPClientService != null && mTCPClientService.isConnected())
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    /**
     * Builds a write of data to address addr_elem with GlobalParam.SetParam.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            // Queues the write expecting an 8-byte reply, which ParsingAnswerServer accepts
            // without decoding values. The delay flag below is set even when nothing was queued
            // because the service was disconnected.
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            // пропустить следующее обновление статуса
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every parameter STATE_RCV before redrawing, so all rows show the wait animation until
     * an accepted reply sets them to STATE_YES.
     */
    public void m_onResume() {
        if (mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses the service's resending; m_onResume resumes it.
     */
    public void m_onPause() {
        if (mTCPClientService != null) mTCPClientService.ResendPause();
    }

    /**
     * Stops only the per-row timers. The window's own 100 ms timer keeps running until
     * m_onDestroy.
     */
    public void m_onStop() {
        btnFinish();
    }

    /**
     * Cancels the Timer and drops any tick messages already queued on the handler, so TimerTick
     * cannot run afterwards. A cancelled java.util.Timer cannot be scheduled again.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the handler's thread every 100 ms. It shows the list when the station is connected
     * and the window is enabled, and hides it otherwise; with no service set it leaves the
     * visibility unchanged.
     */
    private void TimerTick() {
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
                LL_Win_List.setVisibility(View.VISIBLE);
            else LL_Win_List.setVisibility(View.GONE);

        }
    }


    /**
     * Entry point for replies. len_wait must equal the length expected by the request being
     * answered, or ParsingAnswerServer ignores the reply.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every parameter STATE_NO, which the next redraw shows as placeholders.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    /**
     * Each call queues one status request, but only while the service is connected.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Takes effect on the next TimerTick, within 100 ms.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tcpClientService) {
        mTCPClientService = tcpClientService;
    }

    /**
     * Must be set before any row asks to change windows, because callingBackGoto calls it directly
     * and a null reference there would throw a NullPointerException.
     */
    public void SetInterfaceCB(InterfaceWin callback) {
        callBackInterf = callback;
    }

    // описание интерфейса
    public interface InterfaceWin {
        /**
         * Switches to the window whose id a row passes through callingBackGoto.
         */
        void cb_SetWin(int winId);
    }

    /**
     * Runs on the Timer's background thread and only sends an empty message, leaving all view work
     * to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * Receives edits and commands from the rows once registered through setCB_from_Activity, and
     * turns them into writes to the device.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /**
         * For an edited value, writes val to the address paired with the row id, puts that
         * parameter in STATE_RCV and redraws. Because of the delay flag, the row shows the wait
         * animation until the second accepted reply after the write. Ids without a branch here,
         * such as 54 and 55, are ignored.
         */
        @Override
        public void callingBack(int id, int val) {
            if (id == 46) {
                // Калибровка pH нижняя точка
                SendReqSaveParam(3230, val);
                GlobalParam.param[46].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrpHLow_disp();
            } else if (id == 47) {
                // Калибровка pH верхняя точка
                SendReqSaveParam(3240, val);
                GlobalParam.param[47].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrpHHi_disp();
            } else if (id == 48) {
                // Калибровка Cl нижняя точка
                SendReqSaveParam(3200, val);
                GlobalParam.param[48].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrClLow_disp();
            } else if (id == 49) {
                // Калибровка Cl верхняя точка
                SendReqSaveParam(3210, val);
                GlobalParam.param[49].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrClHi_disp();
            } else if (id == 50) {
                // Калибровка Rx верхняя точка
                SendReqSaveParam(3220, val);
                GlobalParam.param[50].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrRxHi_disp();
            } else if (id == 51) {
                // Коррекция pH
                SendReqSaveParam(3205, val);
                GlobalParam.param[51].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrpHCorect_disp();
            } else if (id == 52) {
                // Коррекция t C
                SendReqSaveParam(3241, val);
                GlobalParam.param[52].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrTCorect_disp();
            }
            else if (id == 159) {
                // Очистка ячейки хлорной
                SendReqSaveParam(3242, val);
                GlobalParam.param[159].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ClearCellCl_disp();
            }
        }

        /**
         * Forwards a row's request to change windows to the host through callBackInterf.
         */
        @Override
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackString(int id, String str) {
        }

        /**
         * For start and cancel commands, cmd 1 writes 0 to the row's start address and cmd 0
         * writes 0 to its cancel address; for example, id 46 uses 201 to start and 206 to cancel.
         * Other cmd values, and ids 51, 52 and 159, send nothing.
         */
        @Override
        public void callingBackCommand(int id, int cmd) {
            // Калибровка pH нижняя точка
            if (id == 46) {
                if (cmd == 1) {
                    // запуск калибровки
                    SendReqSaveParam(201, 0);
                }
                else if (cmd == 0) {
                    // отмена калибровки
                    SendReqSaveParam(206, 0);
                }
            }
            // Калибровка pH верхняя точка
            else if (id == 47) {
                if (cmd == 1) {
                    SendReqSaveParam(202, 0);
                }
                else if (cmd == 0) {
                    SendReqSaveParam(207, 0);
                }
            }
            // Калибровка Cl нижняя точка
            else if (id == 48) {
                if (cmd == 1) {
                    SendReqSaveParam(203, 0);
                }
                else if (cmd == 0) {
                    SendReqSaveParam(208, 0);
                }
            }
            // Калибровка Cl верхняя точка
            else if (id == 49) {
                if (cmd == 1) {
                    SendReqSaveParam(204, 0);
                }
                else if (cmd == 0) {
                    SendReqSaveParam(209, 0);
                }
            }
            // Калибровка Rx верхняя точка
            else if (id == 50) {
                if (cmd == 1) {
                    SendReqSaveParam(205, 0);
                }
                else if (cmd == 0) {
                    SendReqSaveParam(210, 0);
                }
            }
            // Калибровка фильтрационного насоса 1
            else if (id == 54) {
                if (cmd == 1) {
                    SendReqSaveParam(213, 0);
                }
                else if (cmd == 0) {
                    SendReqSaveParam(214, 0);
                }
            }
            // Калибровка фильтрационного насоса 2
            else if (id == 55) {
                if (cmd == 1) {
                    SendReqSaveParam(215, 0);
                }
                else if (cmd == 0) {
                    SendReqSaveParam(216, 0);
                }
            }
        }
    }

}
