/*
 * Builds and drives a pool-controller dashboard view: it shows measured values, setpoints,
 * consumption and load from the shared GlobalParam table, and shows or hides alarm rows from
 * status bits. Replies arrive as strings through m_SendToParse. ParsingAnswerServer checks each
 * reply's CRC and length, and decodes a 71-byte main frame into GlobalParam and the row
 * visibilities. RefreshStateParam then redraws every row from each parameter's state. A 100 ms
 * Timer posts to a Handler so TimerTick can show the list only while the station is connected and
 * the view is enabled. The host must call setTCPClientService and setCB_from_Activity after
 * construction, and forward its lifecycle through the m_on* methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Container view that owns every parameter row and the status string. It reads and writes the
 * shared GlobalParam entries, so other screens that use the same table see the same values and
 * states.
 */
public class WinDominatorWork extends RelativeLayout {

    public final String TAG = "WinDominatorWork";

    /**
     * Set only through setEnable. TimerTick ANDs it with the station-connected flag, so the list
     * stays hidden while this is false even if replies keep arriving.
     */
    public boolean flIsEnabled;
    private Context mContext;

    /**
     * Created in initComponent with the no-argument Handler constructor, so it runs handleMessage
     * on the thread that built the view. The timer thread therefore never touches the views
     * directly.
     */
    private Handler handler_tim;//для таймера

    /**
     * Fires UpdateTimeTask on its own background thread. Only m_onDestroy cancels it.
     */
    private Timer timer;//для таймера

    private static final  int OFFSET_A = -5; //смещение A
    private static final  int OFFSET_B = -8; //смещение B

    /**
     * Only a checked reply of exactly this length is decoded field by field. Shorter replies, such
     * as the 8-byte answer to a save request, only confirm the link and trigger the state refresh.
     */
    private static final int LEN_WAIT_READ = 71; //длина ожидаемого ответа на запрос главного фрейма

    //признак отсутствия датчика pH, Cl, Rx
    private int pH_sensor = 0;
    /**
     * Each of the three flags is 0 or 1 and is rewritten from bits of status byte 10 on every main
     * frame. The pH, Cl and Rx value and setpoint display methods read them on the next
     * RefreshStateParam and show the without_sensor string instead of the number while a flag is
     * 1.
     */
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;

    /**
     * Holds raw byte 67 of the last main frame as a signed value. Only values 0 to 5 change which
     * measurement rows are visible, and StatusStringDominator also receives it.
     */
    private static int disinf_mode = 0;

    private int check_pos;

    private ArrayList<CheckBox> check_box_list = new ArrayList<>();

    /**
     * Placed in LL_Status rather than in LL_Win_List, so it stays outside the list that TimerTick
     * hides.
     */
    private StatusString mStatusString; //объект статуса
    //Кнопки
    private BtnParamString btnParStr_alarm_ext;
    private BtnParamString btnParStr_alarm_potok;
    private BtnParamString btnParStr_alarm_filter;
    private BtnParamString btnParStr_alarm_level_pH;
    private BtnParamString btnParStr_alarm_level_Cl;
    private BtnParamString btnParStr_alarm_level_o2;
    private BtnParamString btnParStr_alarm_level_Floc;
    private BtnParamString btnParStr_alarm_level_Alg;
    private BtnParamString btnParStr_al_sens_pH;
    private BtnParamString btnParStr_al_sens_Cl;
    private BtnParamString btnParStr_al_sens_Rx;
    private BtnParamString btnParStr_T_main;
    private BtnParamString btnParStr_pH_main;
    private BtnParamString btnParStr_Cl_main;
    private BtnParamString btnParStr_Rx_main;
    private BtnParamString btnParStr_o2_main;
    private BtnParamString btnParStr_Floc_main;
    private BtnParamString btnParStr_Alg_main;

    /**
     * The only row built with the GlobalParam.LoadPool list. PoolLoad_disp turns parameter 21's
     * index into one of that list's entries.
     */
    private BtnParamString btnParStr_load_main;
    /**
     * Parent of every parameter row. It starts GONE and only TimerTick makes it visible.
     */
    private LinearLayout LL_Win_List;

    /**
     * Null until setTCPClientService is called. Most callers check for null, but
     * ParsingAnswerServer's confirm step does not, so a valid reply must not reach it before the
     * service is set.
     */
    private TCPClientService mTCPClientService;

    /**
     * Keeps the context for creating child views and resource strings, then builds the whole view
     * tree and starts the refresh timer.
     */
    public WinDominatorWork(Context context) {
        super(context);
        this.mContext = context;
        initComponent();
    }

    /**
     * The order of steps matters. The layout must be inflated before findViewById can find
     * LL_Status and LL_Win_List. The rows must exist before RefreshStateParam draws them.
     * ParamStringCB is created last and is only registered later through setCB_from_Activity.
     */
    private void initComponent() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches win_list's content directly under this
        // RelativeLayout, which is what lets the later findViewById calls succeed.
        inflater.inflate(R.layout.win_list, this);

        // Starts disabled, so the first timer ticks keep the list hidden until the host calls
        // setEnable(true).
        flIsEnabled = false; //сейчас не активирован
        //статус строка

        mStatusString = new StatusString(mContext, 1);

        // The status string is not a member of the rows that btnFinish stops or that parsing shows
        // and hides. StatusStringDominator updates it separately.
        LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        // Eleven alarm rows share the BTN_PARAM_EDIT_INFO_ALARM type. Their visibility is driven
        // only by the error bit masks in ParsingAnswerServer.
        btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка",
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Cl = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Cl),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_o2 = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_o2),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Alg = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Alg),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Floc = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Floc),
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH",
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Cl = new BtnParamString(mContext, "Проверьте датчик Cl",
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Rx = new BtnParamString(mContext, "Проверьте датчик Rx",
                BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);

        // The number passed here is the id that the callback later returns. Here it is also the
        // GlobalParam index of the setpoint being edited: 1 for temperature, 9 for pH, 3 for Cl
        // and 7 for Rx.
        btnParStr_T_main = new BtnParamString(mContext, 1, "t",
                BtnParamString.BTN_PARAM_EDIT_WORK_T);
        btnParStr_pH_main = new BtnParamString(mContext, 9, "pH",
                BtnParamString.BTN_PARAM_EDIT_WORK_PH);
        btnParStr_Cl_main = new BtnParamString(mContext, 3, "Cl",
                BtnParamString.BTN_PARAM_EDIT_WORK_CL);
        btnParStr_Rx_main = new BtnParamString(mContext, 7, "Rx",
                BtnParamString.BTN_PARAM_EDIT_WORK_RX);
        // The oxygen, coagulant and algicide rows get no id, and callingBack has no branch for
        // them, so they only display values.
        btnParStr_o2_main = new BtnParamString(mContext,
                BtnParamString.BTN_PARAM_EDIT_WORK_O2);
        btnParStr_Floc_main = new BtnParamString(mContext,
                BtnParamString.BTN_PARAM_EDIT_WORK_FLOC);
        btnParStr_Alg_main = new BtnParamString(mContext,
                BtnParamString.BTN_PARAM_EDIT_WORK_ALG);
        // The id 21 matches the load parameter index, and the LoadPool list supplies the text that
        // PoolLoad_disp shows for a given index.
        btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка",
                BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPool);

        //сделали сигнализации невидимыми
        btnParStr_alarm_ext.setVisibility(GONE);
        // The alarm rows start hidden so the list does not flash every alarm before the first main
        // frame arrives. Each later frame sets every alarm row's visibility again.
        btnParStr_alarm_potok.setVisibility(GONE);
        btnParStr_alarm_filter.setVisibility(GONE);
        btnParStr_alarm_level_pH.setVisibility(GONE);
        btnParStr_alarm_level_Cl.setVisibility(GONE);
        btnParStr_alarm_level_o2.setVisibility(GONE);
        btnParStr_alarm_level_Alg.setVisibility(GONE);
        btnParStr_alarm_level_Floc.setVisibility(GONE);
        btnParStr_al_sens_pH.setVisibility(GONE);
        btnParStr_al_sens_Cl.setVisibility(GONE);
        btnParStr_al_sens_Rx.setVisibility(GONE);

        //включаем линейную разметку
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // Rows are added in display order. The alarm rows come first, so an active alarm appears
        // above the measurement rows.
        LL_Win_List.addView(btnParStr_alarm_ext);
        LL_Win_List.addView(btnParStr_alarm_potok);
        LL_Win_List.addView(btnParStr_alarm_filter);
        LL_Win_List.addView(btnParStr_alarm_level_pH);
        LL_Win_List.addView(btnParStr_alarm_level_Cl);
        LL_Win_List.addView(btnParStr_alarm_level_o2);
        LL_Win_List.addView(btnParStr_alarm_level_Alg);
        LL_Win_List.addView(btnParStr_alarm_level_Floc);
        LL_Win_List.addView(btnParStr_al_sens_pH);
        LL_Win_List.addView(btnParStr_al_sens_Cl);
        LL_Win_List.addView(btnParStr_al_sens_Rx);


        // The measurement rows start visible. Only a main frame hides any of them, through the
        // disinfection-mode switch and the coagulant and algicide bits.
        LL_Win_List.addView(btnParStr_T_main);
        LL_Win_List.addView(btnParStr_pH_main);
        LL_Win_List.addView(btnParStr_Cl_main);
        LL_Win_List.addView(btnParStr_Rx_main);
        LL_Win_List.addView(btnParStr_o2_main);
        LL_Win_List.addView(btnParStr_Floc_main);
        LL_Win_List.addView(btnParStr_Alg_main);
        LL_Win_List.addView(btnParStr_load_main);
        // The list itself is hidden until TimerTick sees both a connected station and the enabled
        // flag.
        LL_Win_List.setVisibility(GONE);

        // These limits are set once at construction. The main-frame parser sets limits for
        // setpoints 1, 3, 7 and 9 but not for 21, so these two calls are the only ones that bound
        // the load value.
        GlobalParam.param[21].SetValMin(0);
        // The load index range is 0..LoadPool.length - 1. The upper end is the last valid
        // index, and PoolLoad_disp still guards against values outside it.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length - 1);

        // Each empty message from the timer thread lands here on the view's own thread. TimerTick
        // ignores the message contents.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        //устанавливаем таймер
        //устанавливаем период обновления таймера
        timer = new Timer();
        // Fires immediately, then every 100 ms. The timer is cancelled in m_onDestroy; btnFinish stops
        // only the button timers.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws every row from whatever states GlobalParam already holds, so a view created while
        // values are still known shows them at once.
        RefreshStateParam();

        //обратная связь от кнопок параметров
        ParamStringCB = new BtnParamStringCallback();
    }

    //Вызов из активити
    public void setCB_from_Activity() {

        // Must be called after the constructor, because ParamStringCB is only assigned at the end
        // of initComponent. Until it is called, edits made on the rows do not reach
        // SendReqSaveParam.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //останавливаем таймеры кнопок
    private void btnFinish() {
        // Cancels the private timers of all nineteen rows. The view's own refresh timer keeps
        // running until m_onDestroy.
        btnParStr_alarm_ext.TimerCancel();
        btnParStr_alarm_potok.TimerCancel();
        btnParStr_alarm_filter.TimerCancel();
        btnParStr_alarm_level_pH.TimerCancel();
        btnParStr_alarm_level_Cl.TimerCancel();
        btnParStr_alarm_level_o2.TimerCancel();
        btnParStr_alarm_level_Alg.TimerCancel();
        btnParStr_alarm_level_Floc.TimerCancel();
        btnParStr_al_sens_pH.TimerCancel();
        btnParStr_al_sens_Cl.TimerCancel();
        btnParStr_al_sens_Rx.TimerCancel();

        btnParStr_T_main.TimerCancel();
        btnParStr_pH_main.TimerCancel();
        btnParStr_Cl_main.TimerCancel();
        btnParStr_Rx_main.TimerCancel();
        btnParStr_o2_main.TimerCancel();
        btnParStr_Floc_main.TimerCancel();
        btnParStr_Alg_main.TimerCancel();
        btnParStr_load_main.TimerCancel();
    }

    //кнопка по параметру
    BtnParamStringCallback ParamStringCB;

    //отображение температуры воды
    private void T_val_disp()
    {
        // Each display method follows the same three-state pattern. STATE_YES shows the text and
        // stops the wait icon. STATE_RCV hides the text and spins the wait icon forever. Any other
        // state shows a placeholder and stops the icon. The main value rows use anim and the
        // smaller fields use anim_small.
        if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {

            btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
            btnParStr_T_main.TV_T_val.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
        else if (GlobalParam.param[0].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);

            btnParStr_T_main.TV_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(VISIBLE);
        }
        else {
            // Covers every state other than YES and RCV, for example after m_Finish sets all
            // states to NO.
            btnParStr_T_main.TV_T_val.setText("--.-");
            btnParStr_T_main.TV_T_val.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
    }

    private void T_ust_disp()
    {
        // Same pattern for the setpoint of parameter 1, drawn in the smaller field with
        // anim_small.
        if (GlobalParam.param[1].GetState() == CodeState.STATE_YES) {

            btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
            btnParStr_T_main.TV_T_ust.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
        else if (GlobalParam.param[1].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);

            btnParStr_T_main.TV_T_ust.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(VISIBLE);
        }
        else {
            btnParStr_T_main.TV_T_ust.setText("--.-");
            btnParStr_T_main.TV_T_ust.setVisibility(VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
    }

    //отображение pH воды
    private void pH_val_disp() {
        // A value of 1000 or more fails this test and, unless the state is RCV, falls through to
        // the placeholder. For example, a raw 1000 with STATE_YES shows "-.-" rather than the
        // number.
        if (GlobalParam.param[8].GetState() == CodeState.STATE_YES&&GlobalParam.param[8].GetVal()<1000) {

            // When the pH sensor flag is set, the label still becomes visible, but it shows the
            // without_sensor text in place of the reading.
            if (pH_sensor==0)
                btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
            else {
                //если нет датчика
                btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
            }

            btnParStr_pH_main.TV_pH_val.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
        else if (GlobalParam.param[8].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);

            btnParStr_pH_main.TV_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(VISIBLE);
        }
        else {
            // The placeholder has the same digit layout as a normal pH reading, so the row keeps
            // its shape.
            btnParStr_pH_main.TV_pH_val.setText("-.-");
            btnParStr_pH_main.TV_pH_val.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
    }

    /**
     * pH setpoint, parameter 9. Unlike the measured value it has no upper cut-off, but it still
     * honours the sensor flag.
     */
    private void pH_ust_disp() {
        if (GlobalParam.param[9].GetState() == CodeState.STATE_YES) {

            if (pH_sensor==0)
                btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
            else {
                //если нет датчика
                btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
            }
            btnParStr_pH_main.TV_pH_ust.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
        else if (GlobalParam.param[9].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);

            btnParStr_pH_main.TV_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(VISIBLE);
        }
        else {
            btnParStr_pH_main.TV_pH_ust.setText("-.-");
            btnParStr_pH_main.TV_pH_ust.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
    }

    /**
     * pH consumption, parameter 10. It does not check the sensor flag, so a value is shown even
     * when the sensor is reported missing.
     */
    private void pH_norm_disp() {
        if (GlobalParam.param[10].GetState() == CodeState.STATE_YES) {

            btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
            btnParStr_pH_main.TV_pH_norm.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
        else if (GlobalParam.param[10].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);

            btnParStr_pH_main.TV_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(VISIBLE);
        }
        else {
            btnParStr_pH_main.TV_pH_norm.setText("---.-");
            btnParStr_pH_main.TV_pH_norm.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
    }

    private void pH_today_disp() {
        if (GlobalParam.param[11].GetState() == CodeState.STATE_YES) {

            btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
            btnParStr_pH_main.TV_pH_today.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
        else if (GlobalParam.param[11].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);

            btnParStr_pH_main.TV_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(VISIBLE);
        }
        else {
            btnParStr_pH_main.TV_pH_today.setText("---.-");
            btnParStr_pH_main.TV_pH_today.setVisibility(VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }
    }

    /**
     * Chlorine value, parameter 2. It applies the same limit of below 1000 and the same sensor
     * substitution as pH, driven by Cl_sensor.
     */
    private void Cl_val_disp() {
        if (GlobalParam.param[2].GetState() == CodeState.STATE_YES&&GlobalParam.param[2].GetVal()<1000) {

            if (Cl_sensor==0)
                btnParStr_Cl_main.TV_Cl_val.setText(GlobalParam.param[2].GetValStr());
            else {
                //если нет датчика
                btnParStr_Cl_main.TV_Cl_val.setText(R.string.without_sensor);
            }

            btnParStr_Cl_main.TV_Cl_val.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        } else if (GlobalParam.param[2].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Cl_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_val.startAnimation(btnParStr_Cl_main.anim);

            btnParStr_Cl_main.TV_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(VISIBLE);
        } else {
            // A two-decimal placeholder for chlorine, unlike pH's one-decimal "-.-".
            btnParStr_Cl_main.TV_Cl_val.setText("-.--");
            btnParStr_Cl_main.TV_Cl_val.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        }
    }

    private void Cl_ust_disp()
    {
        if (GlobalParam.param[3].GetState() == CodeState.STATE_YES) {

            if (Cl_sensor==0)
                btnParStr_Cl_main.TV_Cl_ust.setText(GlobalParam.param[3].GetValStr());
            else {
                //если нет датчика
                btnParStr_Cl_main.TV_Cl_ust.setText(R.string.without_sensor);
            }
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        }
        else if (GlobalParam.param[3].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_ust.startAnimation(btnParStr_Cl_main.anim_small);

            btnParStr_Cl_main.TV_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(VISIBLE);
        }
        else {
            btnParStr_Cl_main.TV_Cl_ust.setText("-.--");
            btnParStr_Cl_main.TV_Cl_ust.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        }
    }

    private void Cl_norm_disp()
    {
        if (GlobalParam.param[4].GetState() == CodeState.STATE_YES) {

            btnParStr_Cl_main.TV_Cl_norm.setText(GlobalParam.param[4].GetValStr());
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        }
        else if (GlobalParam.param[4].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_norm.startAnimation(btnParStr_Cl_main.anim_small);

            btnParStr_Cl_main.TV_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(VISIBLE);
        }
        else {
            btnParStr_Cl_main.TV_Cl_norm.setText("---.-");
            btnParStr_Cl_main.TV_Cl_norm.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        }
    }

    private void Cl_today_disp() {
        if (GlobalParam.param[5].GetState() == CodeState.STATE_YES) {

            btnParStr_Cl_main.TV_Cl_today.setText(GlobalParam.param[5].GetValStr());
            btnParStr_Cl_main.TV_Cl_today.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        }
        else if (GlobalParam.param[5].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cl_main.IV_wait_Cl_today.startAnimation(btnParStr_Cl_main.anim_small);

            btnParStr_Cl_main.TV_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(VISIBLE);
        }
        else {
            btnParStr_Cl_main.TV_Cl_today.setText("---.-");
            btnParStr_Cl_main.TV_Cl_today.setVisibility(VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        }
    }

    /**
     * Rx value, parameter 6. It applies the same limit of below 1000, and when Rx_sensor is set it
     * shows the without_sensor text. Its placeholder is three dashes with no decimal point.
     */
    private void Rx_val_disp() {
        if (GlobalParam.param[6].GetState() == CodeState.STATE_YES&&GlobalParam.param[6].GetVal()<1000) {

            if (Rx_sensor==0)
                btnParStr_Rx_main.TV_Rx_val.setText(GlobalParam.param[6].GetValStr());
            else {
                //если нет датчика
                btnParStr_Rx_main.TV_Rx_val.setText(R.string.without_sensor);
            }

            btnParStr_Rx_main.TV_Rx_val.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        } else if (GlobalParam.param[6].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Rx_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_val.startAnimation(btnParStr_Rx_main.anim);

            btnParStr_Rx_main.TV_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_val.setText("---");
            btnParStr_Rx_main.TV_Rx_val.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        }
    }

    private void Rx_ust_disp()
    {
        if (GlobalParam.param[7].GetState() == CodeState.STATE_YES) {

            if (Rx_sensor==0)
                btnParStr_Rx_main.TV_Rx_ust.setText(GlobalParam.param[7].GetValStr());
            else {
                //если нет датчика
                btnParStr_Rx_main.TV_Rx_ust.setText(R.string.without_sensor);
            }
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        }
        else if (GlobalParam.param[7].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_ust.startAnimation(btnParStr_Rx_main.anim_small);

            btnParStr_Rx_main.TV_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(VISIBLE);
        }
        else {
            btnParStr_Rx_main.TV_Rx_ust.setText("---");
            btnParStr_Rx_main.TV_Rx_ust.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        }
    }

    /**
     * Draws the Rx norm field from GlobalParam.param[4] and uses the same three-state pattern.
     */
    private void Rx_norm_disp()
    {
        if (GlobalParam.param[4].GetState() == CodeState.STATE_YES) {

            btnParStr_Rx_main.TV_Rx_norm.setText(GlobalParam.param[4].GetValStr());
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        }
        else if (GlobalParam.param[4].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_norm.startAnimation(btnParStr_Rx_main.anim_small);

            btnParStr_Rx_main.TV_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(VISIBLE);
        }
        else {
            btnParStr_Rx_main.TV_Rx_norm.setText("---.-");
            btnParStr_Rx_main.TV_Rx_norm.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        }
    }

    private void Rx_today_disp() {
        if (GlobalParam.param[5].GetState() == CodeState.STATE_YES) {

            btnParStr_Rx_main.TV_Rx_today.setText(GlobalParam.param[5].GetValStr());
            btnParStr_Rx_main.TV_Rx_today.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        }
        else if (GlobalParam.param[5].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Rx_main.IV_wait_Rx_today.startAnimation(btnParStr_Rx_main.anim_small);

            btnParStr_Rx_main.TV_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(VISIBLE);
        }
        else {
            btnParStr_Rx_main.TV_Rx_today.setText("---.-");
            btnParStr_Rx_main.TV_Rx_today.setVisibility(VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        }
    }

    /**
     * Oxygen, coagulant and algicide each have only a norm field, fed by parameters 18, 19 and 20.
     * None of them checks a sensor flag or the limit of below 1000.
     */
    private void o2_norm_disp() {
        if (GlobalParam.param[18].GetState() == CodeState.STATE_YES) {

            btnParStr_o2_main.TV_o2_norm.setText(GlobalParam.param[18].GetValStr());
            btnParStr_o2_main.TV_o2_norm.setVisibility(VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        } else if (GlobalParam.param[18].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_o2_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_o2_main.IV_wait_o2_norm.startAnimation(btnParStr_o2_main.anim_small);

            btnParStr_o2_main.TV_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_o2_main.TV_o2_norm.setText("---.-");
            btnParStr_o2_main.TV_o2_norm.setVisibility(VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        }
    }

    private void Floc_norm_disp() {
        if (GlobalParam.param[19].GetState() == CodeState.STATE_YES) {

            btnParStr_Floc_main.TV_Floc_norm.setText(GlobalParam.param[19].GetValStr());
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        } else if (GlobalParam.param[19].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Floc_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Floc_main.IV_wait_Floc_norm.startAnimation(btnParStr_Floc_main.anim_small);

            btnParStr_Floc_main.TV_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_Floc_main.TV_Floc_norm.setText("---.-");
            btnParStr_Floc_main.TV_Floc_norm.setVisibility(VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        }
    }

    private void Alg_norm_disp() {
        if (GlobalParam.param[20].GetState() == CodeState.STATE_YES) {

            btnParStr_Alg_main.TV_Alg_norm.setText(GlobalParam.param[20].GetValStr());
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        } else if (GlobalParam.param[20].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_Alg_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Alg_main.IV_wait_Alg_norm.startAnimation(btnParStr_Alg_main.anim_small);

            btnParStr_Alg_main.TV_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(VISIBLE);
        } else {
            btnParStr_Alg_main.TV_Alg_norm.setText("---.-");
            btnParStr_Alg_main.TV_Alg_norm.setVisibility(VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        }
    }

    /**
     * The load parameter holds an index into GlobalParam.LoadPool, not a number to print, so the
     * YES branch looks up the text instead of calling GetValStr.
     */
    private void PoolLoad_disp() {
        if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {

            int load_idx = GlobalParam.param[21].GetVal();
            // An index outside the list leaves the previous text on screen instead of throwing.
            // For example, with a four-entry list, index 4 or -1 changes nothing.
            if (load_idx >= 0 && load_idx < GlobalParam.LoadPool.length)
                btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPool[load_idx]);
            btnParStr_load_main.TV_Load.setVisibility(VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        } else if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
            //запускаем анимацию
            btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);

            btnParStr_load_main.TV_Load.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(VISIBLE);
        } else {
            // Unlike the other rows, no placeholder text is set, so the last load text stays
            // visible after the state leaves YES.
            btnParStr_load_main.TV_Load.setVisibility(VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
    }

    /**
     * Runs every display method in row order. It is called at construction, on resume, after each
     * edit and after each accepted reply whose refresh is not delayed.
     */
    private void RefreshStateParam() {


        // The null guards only matter if this runs before initComponent has created the rows. In
        // the constructor path the rows already exist.
        if (btnParStr_T_main != null)
            T_val_disp();

        if (btnParStr_T_main != null)
            T_ust_disp();

        if (btnParStr_pH_main != null)
            pH_val_disp();

        if (btnParStr_pH_main != null)
            pH_ust_disp();

        if (btnParStr_pH_main != null)
            pH_norm_disp();

        if (btnParStr_pH_main != null)
            pH_today_disp();

        if (btnParStr_Cl_main != null)
            Cl_val_disp();

        if (btnParStr_Cl_main != null)
            Cl_ust_disp();

        if (btnParStr_Cl_main != null)
            Cl_norm_disp();

        if (btnParStr_Cl_main != null)
            Cl_today_disp();

        if (btnParStr_Rx_main != null)
            Rx_val_disp();

        if (btnParStr_Rx_main != null)
            Rx_ust_disp();

        if (btnParStr_Rx_main != null)
            Rx_norm_disp();

        if (btnParStr_Rx_main != null)
            Rx_today_disp();

        if (btnParStr_o2_main != null)
            o2_norm_disp();

        if (btnParStr_Floc_main != null)
            Floc_norm_disp();

        if (btnParStr_Alg_main != null)
            Alg_norm_disp();


        if (btnParStr_load_main != null)
            PoolLoad_disp();

    }

    /**
     * The single entry point for replies. A reply counts only if it is at least 8 characters, its
     * CRC matches, and its byte length equals len_wait. Any other reply is dropped silently, and
     * then neither connection state nor parameter states change.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {

        // The string is tested before conversion, so very short input never reaches the CRC step,
        // which reads the two trailing bytes.
        if (mess.length() < 8) //если пришло меньше 8 символов
            return;

        // From here on, every index refers to the converted byte array, not to the original
        // string.
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two, which carry the checksum itself.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // The checksum is stored low byte first. For example, a CRC of 0x1234 requires byte n-2 to
        // be 0x34 and byte n-1 to be 0x12.
        byte bl = (byte) ((crc >> 8) & 0xFF); //старший
        byte bf = (byte) (crc & 0xFF); //младший
        // All three conditions must hold together. A frame with a correct CRC but a length other
        // than len_wait is rejected just like a corrupted one.
        if ((bl == rx_mess[mess_len - 1]) && (bf == rx_mess[mess_len - 2]) && len_wait == rx_mess.length) { // если контрольная сумма совпала и длина
            //мы соединены

            if (mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation();

            //ответ на запрос главного фрейма
            if (LEN_WAIT_READ == rx_mess.length) {

                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // Each clock field comes from bytes 5, 4 and 3, in that order, joined with colons.
                // The byte order in the frame is therefore the reverse of the display order.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3])); //часы

                // Bytes 10 to 15 and 68 are kept as raw bit sets. Several of them drive the row
                // visibility below, and all seven go to StatusStringDominator together with the
                // disinfection mode.
                byte field1 = rx_mess[10]; //состояние блока
                byte field2 = rx_mess[11]; //состояние блока автоматики
                byte field3 = rx_mess[12]; //битовые флаги ошибок
                byte field4 = rx_mess[13]; //битовые флаги ошибок
                byte field5 = rx_mess[14]; //битовые флаги ошибок автоматики
                byte field6 = rx_mess[15]; //битовые флаги ошибок автоматики
                byte field7 = rx_mess[68]; //битовые флаги ошибок датчиков

                // Each two-byte field goes into its GlobalParam entry. Setpoints 9, 7, 3 and 1
                // also get their min and max limits from the frame, so the edit limits follow the
                // controller on every main frame.
                GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41])); //pH
                GlobalParam.param[9].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17])); //pH Уст

                GlobalParam.param[9].SetValMin(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25])); //уставка pH min
                GlobalParam.param[9].SetValMax(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27])); //уставка pH max

                // Consumption fields go through ConvMyFloatToDWordAccuracy before storage. Plain
                // values and setpoints are stored straight from ConvByteToInt.
                GlobalParam.param[10].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49]))); //особый тип        расход pH
                GlobalParam.param[11].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[64], rx_mess[65]))); //особый тип      расход pH за день

                GlobalParam.param[6].SetVal(MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43])); //Rx
                GlobalParam.param[7].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19])); //Rx Уст
                GlobalParam.param[7].SetValMin(MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29])); //уставка Rx min
                GlobalParam.param[7].SetValMax(MyConvert.ConvByteToInt(rx_mess[30], rx_mess[31])); //уставка Rx max

                GlobalParam.param[2].SetVal(MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45])); //Cl
                GlobalParam.param[3].SetVal(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21])); //Cl Уст
                GlobalParam.param[3].SetValMin(MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33])); //уставка Cl min
                GlobalParam.param[3].SetValMax(MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35])); //уставка Cl max

                GlobalParam.param[4].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47]))); //особый тип    расход Cl
                GlobalParam.param[5].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[62], rx_mess[63]))); //особый тип   расход Cl за день

                GlobalParam.param[0].SetVal(MyConvert.ConvByteToInt(rx_mess[56], rx_mess[57])); //температура
                GlobalParam.param[1].SetVal(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23])); //уставка Температуры
                GlobalParam.param[1].SetValMin(MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37])); //уставка температуры min
                GlobalParam.param[1].SetValMax(MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39])); //уставка температуры max
                //Особые
                GlobalParam.param[18].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51]))); //особый тип      кислород
                GlobalParam.param[19].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53]))); //особый тип   Проценты коагулянта
                // Algicide, parameter 20, uses the same conversion as oxygen and coagulant. The
                // load on the next line is a single byte, byte 66, passed with a zero byte as the
                // other argument of ConvByteToInt.
                GlobalParam.param[20].SetVal(MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[54], rx_mess[55])));
                //Нагрузка
                GlobalParam.param[21].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[66])); //Нагрузка
                //байт режима дезинфекции
                disinf_mode = rx_mess[67];
                // These mode blocks are separate if statements, not an else-if chain. Modes 0 and
                // 1 give the same layout, as do modes 4 and 5. A mode outside 0 to 5 leaves all
                // four rows as they were, and every mode from 0 to 5 keeps pH visible.
                if (disinf_mode == 0) {
                    btnParStr_pH_main.setVisibility(VISIBLE);
                    btnParStr_Cl_main.setVisibility(VISIBLE);
                    btnParStr_Rx_main.setVisibility(VISIBLE);
                    btnParStr_o2_main.setVisibility(GONE);
                }
                // Mode 1 repeats mode 0: pH, Cl and Rx are shown and oxygen is hidden.
                if (disinf_mode == 1) {
                    btnParStr_pH_main.setVisibility(VISIBLE);
                    btnParStr_Cl_main.setVisibility(VISIBLE);
                    btnParStr_Rx_main.setVisibility(VISIBLE);
                    btnParStr_o2_main.setVisibility(GONE);
                }
                if (disinf_mode == 2) {
                    btnParStr_pH_main.setVisibility(VISIBLE);
                    btnParStr_Cl_main.setVisibility(VISIBLE);
                    btnParStr_Rx_main.setVisibility(GONE);
                    btnParStr_o2_main.setVisibility(GONE);
                }
                if (disinf_mode == 3) {
                    btnParStr_pH_main.setVisibility(VISIBLE);
                    btnParStr_Cl_main.setVisibility(GONE);
                    btnParStr_Rx_main.setVisibility(VISIBLE);
                    btnParStr_o2_main.setVisibility(GONE);
                }
                // In modes 4 and 5 oxygen replaces both Cl and Rx.
                if (disinf_mode == 4) {
                    btnParStr_pH_main.setVisibility(VISIBLE);
                    btnParStr_o2_main.setVisibility(VISIBLE);
                    btnParStr_Cl_main.setVisibility(GONE);
                    btnParStr_Rx_main.setVisibility(GONE);
                }
                if (disinf_mode == 5) {
                    btnParStr_pH_main.setVisibility(VISIBLE);
                    btnParStr_o2_main.setVisibility(VISIBLE);
                    btnParStr_Cl_main.setVisibility(GONE);
                    btnParStr_Rx_main.setVisibility(GONE);
                }

                //настройка видиимости основых параметров
                if ((field3 & 0x01) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_alarm_ext.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_ext.setVisibility(GONE);

                // Each alarm row is tested against its own bit and is shown or hidden on every
                // frame, so an alarm row disappears as soon as its bit clears.
                if ((field3 & 0x80) != 0) {
                    //если есть алармы
                    //выведем поле

                    btnParStr_alarm_potok.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_potok.setVisibility(GONE);


                if ((field3 & 0x10) != 0) {
                    //если есть алармы
                    //выведем поле

                    btnParStr_alarm_filter.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_filter.setVisibility(GONE);


                if ((field4 & 0x01) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_alarm_level_pH.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_level_pH.setVisibility(GONE);

                // The Cl level alarm is shown if either of two bits, 0x02 or 0x04 of byte 13, is
                // set.
                if (((field4 & 0x02) != 0)||((field4 & 0x04) != 0)) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_alarm_level_Cl.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_level_Cl.setVisibility(GONE);

                if ((field4 & 0x08) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_alarm_level_o2.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_level_o2.setVisibility(GONE);

                if ((field4 & 0x10) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_alarm_level_Floc.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_level_Floc.setVisibility(GONE);

                if ((field4 & 0x20) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_alarm_level_Alg.setVisibility(VISIBLE);

                } else
                    btnParStr_alarm_level_Alg.setVisibility(GONE);
                //датчики

                if ((field7 & 0x20) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_al_sens_pH.setVisibility(VISIBLE);

                } else
                    btnParStr_al_sens_pH.setVisibility(GONE);

                if ((field7 & 0x40) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_al_sens_Cl.setVisibility(VISIBLE);

                } else
                    btnParStr_al_sens_Cl.setVisibility(GONE);

                if ((field7 & 0x80) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_al_sens_Rx.setVisibility(VISIBLE);

                } else
                    btnParStr_al_sens_Rx.setVisibility(GONE);

                // Bits 0x40 and 0x80 of byte 13 control measurement rows, not alarm rows.
                // Coagulant and algicide are shown only while their bit is set, independently of
                // the disinfection mode.
                if ((field4 & 0x40) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_Floc_main.setVisibility(VISIBLE);

                } else
                    btnParStr_Floc_main.setVisibility(GONE);

                if ((field4 & 0x80) != 0) {
                    //если есть алармы
                    //выведем поле id

                    btnParStr_Alg_main.setVisibility(VISIBLE);

                } else
                    btnParStr_Alg_main.setVisibility(GONE);

                // Bits 0x01, 0x04 and 0x10 of byte 10 set the pH, Cl and Rx sensor flags. The rows
                // show these flags once RefreshStateParam runs at the end of this method.
                if ((field1 & 0x01) != 0) {
                    //нет датчика
                    pH_sensor = 1;
                }
                else
                    pH_sensor = 0;

                if ((field1 & 0x04) != 0) {
                    //нет датчика
                    Cl_sensor = 1;
                }
                else
                    Cl_sensor = 0;

                if ((field1 & 0x10) != 0) {
                    //нет датчика
                    Rx_sensor = 1;
                }
                else
                    Rx_sensor = 0;


                // Runs only for main frames, after every field has been decoded, so the status
                // string sees the same bytes as the rows.
                StatusString.StatusStringDominator(mStatusString, field1, field2, field3, field4, field5, field6,field7,disinf_mode);
            }

            // Runs for every accepted reply, main frame or short acknowledgement, because it is
            // inside the CRC and length check but outside the main-frame branch.
            mTCPClientService.setConfirm();

            // After a save request the flag is set, so the first accepted reply only clears it and
            // leaves the parameter states alone. The next accepted reply marks every parameter YES
            // and redraws, so the edited setpoint keeps its wait icon until then.
            if (!mTCPClientService.isFlDelayRefreshStatus()) {
                //все параметры перешли в статус пришло
                GlobalParam.SetParamStateAllYes();
                //обновляем состояние
                RefreshStateParam();
            }
            else // в обратном случае мы заново отправили но это не ошибка
                mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }


    //отправка запроса всех параметров
    private void SendReqAllParam() {

        // Builds a read request for device DEV_CURRENT starting at element 0. It is queued only
        // while connected, so a request made while disconnected is dropped, not buffered.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
        if (mTCPClientService != null && mTCPClientService.isConnected()) {
            // LEN_WAIT_READ is passed as the last argument and is also the length
            // ParsingAnswerServer treats as a main frame. The save path passes 8 in the same
            // position.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    //отправка запроса на сохранения
    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of data to element addr_elem. The address comes from the fixed
        // id-to-address table in callingBack.
        String mess= GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            // The delay flag is set even when the write was not queued because the link was down,
            // so the next accepted reply will still skip one refresh.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Resumes the service's resend queue, then marks every parameter as awaiting a reply so all
     * rows show wait icons until fresh data arrives. The status string is reset in the same step.
     */
    public void m_onResume() {

        if (mTCPClientService != null)
            mTCPClientService.ResendResume();

        // Must come before RefreshStateParam. Otherwise the redraw would show the old YES values
        // instead of the wait icons.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();

        if (mStatusString != null)
            mStatusString.resetState();

    }

    /**
     * Only pauses the service's resend queue. The refresh timer keeps ticking while paused.
     */
    public void m_onPause() {
        if (mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    /**
     * Stops only the rows' own timers. The view's refresh timer and the Handler stay alive until
     * m_onDestroy.
     */
    public void m_onStop() {
        btnFinish();
    }

    /**
     * Cancelling the timer stops new ticks, and removing messages drops any ticks already queued,
     * so TimerTick cannot run after this returns. Both are one-way, so the view cannot be
     * restarted afterwards.
     */
    public void m_onDestroy() {
        timer.cancel();
        // A null token removes every pending callback and message on this Handler, not only the
        // timer's empty messages.
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the Handler's thread every 100 ms. While the service is null the list keeps whatever
     * visibility it had, which is GONE after construction.
     */
    private void TimerTick() {

        if (mTCPClientService != null) {
            // Both conditions are checked on every tick, so losing the station connection hides
            // the list within one tick even while the view stays enabled.
            if ((mTCPClientService.GetClientIsConnectedToStation()) && flIsEnabled) {
                LL_Win_List.setVisibility(VISIBLE);
            } else
                LL_Win_List.setVisibility(GONE);
        }
    }

    /**
     * Forwards a raw reply together with the length the sender expects. A mismatch between the two
     * makes the parser drop the reply.
     */
    public void m_SendToParse(String data, int len_wait) {
         ParsingAnswerServer(data, len_wait);
    }

    /**
     * Marks every parameter as not available but does not redraw. The placeholders appear only on
     * the next RefreshStateParam.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    /**
     * Queues a read of the full main frame. Its reply is decoded by ParsingAnswerServer once
     * passed back through m_SendToParse.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Only stores the flag. TimerTick applies it on its next tick, up to 100 ms later.
     */
    public void setEnable(boolean fl) {
        flIsEnabled = fl;
    }

    /**
     * Runs on the Timer's background thread, so it only posts an empty message and leaves all view
     * work to the Handler.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {

            // The message's what value is 0, but handleMessage ignores it.
            handler_tim.sendEmptyMessage(0);

        }
    }

    /**
     * Without this call, SendReqAllParam and SendReqSaveParam queue nothing, TimerTick never shows
     * the list, and m_onResume and m_onPause skip the service.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {
        mTCPClientService = tTCPClientService;
    }


    //кому отвечаем
    InterfaceWin callBackInterf;

    //для отправки окну параметров
    public interface InterfaceWin { // Функция callback
        /**
         * Receives the id of the row that asked to open another window. It is called from
         * callingBackGoto with no null check, so SetInterfaceCB must be called before any row can
         * navigate.
         */
        public void cb_SetWin(int id);
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }


    // Обратный вызов для класса  BtnParamString
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {
            // The id equals both the row id given in initComponent and the GlobalParam index. Each
            // branch sends the new value to a fixed element address, marks that parameter RCV so
            // it shows a wait icon, and redraws. Ids without a branch, such as the display-only
            // rows, are ignored.
            if (id == 1) {
                SendReqSaveParam(790, val);
                GlobalParam.param[1].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                // RefreshStateParam has already redrawn every row, including this one, so this
                // extra call draws the same state again.
                T_val_disp();
            } else if (id == 9) {
                SendReqSaveParam(20, val);
                GlobalParam.param[9].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                pH_val_disp();
            } else if (id == 3) {
                SendReqSaveParam(40, val);
                GlobalParam.param[3].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Cl_val_disp();
            } else if (id == 7) {
                SendReqSaveParam(60, val);
                GlobalParam.param[7].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Rx_val_disp();
            } else if (id == 21) {
                SendReqSaveParam(3250, val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            }

        }

        /**
         * Command events from the rows are accepted and ignored.
         */
        @Override
        public void callingBackCommand(int id, int cmd) {

        }

        /**
         * Forwards a row's navigation request unchanged to the window set through SetInterfaceCB.
         */
        @Override
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        /**
         * String events from the rows are accepted and ignored.
         */
        @Override
        public void callingBackString(int id, String str) {

        }
    }



}
