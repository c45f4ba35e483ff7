/*
 * Shows and edits a remote device's automatic-wash settings as a list of BtnParamString rows, each
 * bound to one slot of the shared GlobalParam.param table. Replies passed to m_SendToParse are
 * checked by CRC and length. Full 51-byte status frames are decoded into those slots and into wash
 * and autokran flags, and then every row is redrawn from its slot's state. Row edits return
 * through BtnParamStringCallback, which queues a save request and marks the slot as waiting until
 * a later frame refreshes it. A 100 ms timer shows the list only while the station link is
 * confirmed and the panel is enabled.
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
 * Built from a Context alone; the TCP service, navigation callback and enable flag come later
 * through setters. Until the service is set, no request is sent and the list stays hidden.
 */
public class WinDominatorWashingAuto extends RelativeLayout {
    public final String TAG = "WinDominatorWashingAuto";

    /**
     * Serves twice: as the expected reply length passed with the full read request, and as the
     * length at which ParsingAnswerServer decodes the status fields.
     */
    private static final int LEN_WAIT_READ = 51; // длина пришедшего пакета

    /**
     * Indexed directly by the raw values of slots 108 and 109, so those values must stay within 0
     * to 4 to pick a label.
     */
    public static final String[] KranPositionStr = { "АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО" };


    private Context mContext;

    private static final int m = -8;
    private static final int k = -5;

    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrAutoWashFiltEn1, btnParStrAutoWashFiltEn2, btnParStrAutoWashPosition1, btnParStrAutoWashPosition2, btnParStrAutoWashStart;
    private BtnParamString btnParStrAutoBackwashDuration, btnParStrAutoRinseDuration, btnParStrAutoPauseDuration, btnParStrAutoWashingPulse;
    private BtnParamString btnParStrGoSetCycleWashing, btnParStrAutoWashDavlUst, btnParStrAutoWashPumpEn1, btnParStrAutoWashPumpEn2;


    // -------------------------------------------------------------------------------------------------------------------------------


    private boolean fl_is_wash_starting = false; // флаг идёт процесс промывки
    /**
     * Each autokran flag is rewritten from one bit of byte 48 of every full status frame. While a
     * flag is clear, its position row shows "---" even when the slot holds a value.
     */
    private boolean fl_is_connected_autokran1 = false; // автокран 1 подключён
    private boolean fl_is_connected_autokran2 = false; // автокран 2 подключён

    /**
     * Set from outside through setEnable and read only by TimerTick, where it must be true,
     * together with a confirmed station link, for the list to show.
     */
    public boolean flIsEnabled;

    /**
     * Runs UpdateTimeTask on its own background thread; m_onDestroy cancels it.
     */
    private Timer timer;

    private Handler handler_tim; // обработчик таймера
    /**
     * Null until setTCPClientService is called. Most paths check it first, and with it null they
     * do nothing.
     */
    private TCPClientService mTCPClientService;

    /**
     * Created at the end of initComponent and registered only when the host calls
     * setCB_from_Activity, so row events go unanswered until then.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Receives the id of a navigation row from callingBackGoto; set through SetInterfaceCB.
     */
    InterfaceWin callBackInterf;
    /**
     * Implemented by the host so this panel can ask it to switch to another window by id.
     */
    public interface InterfaceWin{
        void cb_SetWin(int val);
    }


    public WinDominatorWashingAuto(Context context) {
        super(context);

        mContext = context;

        initComponent();
    }

    private void initComponent()
    {

        // Inflates win_list straight into this layout, so findViewById below finds LL_Win_List and
        // TV_Time among this view's own children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        // The list starts disabled, so TimerTick keeps it hidden until the host calls
        // setEnable(true).
        flIsEnabled = false;

        int ramAddr;

        // Each ramAddr is both the GlobalParam.param index the row reads and the id the row
        // reports back to BtnParamStringCallback, which compares against the same numbers.
        ramAddr = 106; //3531; 0x0DCB
        btnParStrAutoWashFiltEn1 = new BtnParamString(mContext, ramAddr, "Фильтр 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        ramAddr = 107; //3532; 0x0DCC
        btnParStrAutoWashFiltEn2 = new BtnParamString(mContext, ramAddr, "Фильтр 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        ramAddr = 108; //3533; 0x0DCD
        btnParStrAutoWashPosition1 = new BtnParamString(mContext, ramAddr, "Положение 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, KranPositionStr);

        ramAddr = 109; //3534; 0x0DCE
        btnParStrAutoWashPosition2 = new BtnParamString(mContext, ramAddr, "Положение 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, KranPositionStr);

        ramAddr = 110; //3499; 0x0DAB
        // The start row is a command row: a tap arrives at callingBackCommand instead of
        // callingBack, and its text is driven by fl_is_wash_starting, not by a slot.
        btnParStrAutoWashStart = new BtnParamString(mContext, ramAddr, "ЗАПУСК ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS);


        ramAddr = 100; //3525; 0x0DC5
        btnParStrAutoBackwashDuration = new BtnParamString(mContext, ramAddr, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        ramAddr = 101; //3526; 0x0DC6
        btnParStrAutoRinseDuration = new BtnParamString(mContext, ramAddr, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        ramAddr = 105; //3529; 0x0DC9
        btnParStrAutoPauseDuration = new BtnParamString(mContext, ramAddr, "Пауза:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        ramAddr = 103; //3527; 0x0DC7
        btnParStrAutoWashingPulse = new BtnParamString(mContext, ramAddr, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);


        ramAddr = 28;
        // This row only navigates: callingBackGoto passes id 28 to the host. RefreshStateParam has
        // no display method for it.
        btnParStrGoSetCycleWashing = new BtnParamString(mContext, ramAddr, "ЦИКЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        ramAddr = 104; //3528; 0x0DC8
        btnParStrAutoWashDavlUst = new BtnParamString(mContext, ramAddr, "Давление пром.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

        ramAddr = 98; //3523; 0x0DC3
        btnParStrAutoWashPumpEn1 = new BtnParamString(mContext, ramAddr, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        ramAddr = 99; //3524; 0x0DC4
        btnParStrAutoWashPumpEn2 = new BtnParamString(mContext, ramAddr, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);


        // ---------------------------------------------------------------------------------------------------------------------------

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // ------------------------------------------------------ добавляем параметры

        LL_Win_List.addView(btnParStrAutoWashFiltEn1);
        // Rows appear in the order they are added here, which is not the order of their slot
        // numbers.
        LL_Win_List.addView(btnParStrAutoWashFiltEn2);
        LL_Win_List.addView(btnParStrAutoWashPosition1);
        LL_Win_List.addView(btnParStrAutoWashPosition2);
        LL_Win_List.addView(btnParStrAutoWashStart);


        LL_Win_List.addView(btnParStrAutoBackwashDuration);
        LL_Win_List.addView(btnParStrAutoRinseDuration);
        LL_Win_List.addView(btnParStrAutoPauseDuration);
        LL_Win_List.addView(btnParStrAutoWashingPulse);
        LL_Win_List.addView(btnParStrGoSetCycleWashing);
        LL_Win_List.addView(btnParStrAutoWashDavlUst);

        LL_Win_List.addView(btnParStrAutoWashPumpEn1);
        LL_Win_List.addView(btnParStrAutoWashPumpEn2);


        // Kept hidden until the first timer tick that sees both a confirmed link and flIsEnabled.
        LL_Win_List.setVisibility(View.GONE);


        ramAddr = 108; // 3533
        // The position slots are limited to 0 and the label count, here 0 to 5. Frames from the
        // device overwrite only their values, not these bounds.
        GlobalParam.param[ramAddr].SetValMin(0);
        GlobalParam.param[ramAddr].SetValMax(KranPositionStr.length);
        ramAddr = 109; // 3534
        GlobalParam.param[ramAddr].SetValMin(0);
        GlobalParam.param[ramAddr].SetValMax(KranPositionStr.length);

        ramAddr = 95;
        // Slot 95 gets the on/off range here, although no row in this panel is bound to it.
        GlobalParam.param[ramAddr].SetValMin(0);
        GlobalParam.param[ramAddr].SetValMax(GlobalParam.OnOffStr.length);





        // handler для периодического обновления видимости списка
        handler_tim = new Handler()
        {
            // Runs on the thread whose Looper the no-argument Handler bound to, which is the
            // thread that built this view. That lets TimerTick change view visibility safely from
            // timer ticks.
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        // таймер срабатывает сразу и далее каждые 100 мс
        timer = new Timer();
        // The first tick fires at once, then every 100 ms; handler_tim is assigned above so the
        // first run of UpdateTimeTask never sees it null.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws the first state of every row, which is "---" or the wait animation depending on
        // the states left in GlobalParam.
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }


    /**
     * The registration goes through a static BtnParamString method rather than through each row,
     * so the host calls it when this panel should receive row events.
     */
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels the private timer of each of the 13 rows; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrAutoWashFiltEn1.TimerCancel();
        btnParStrAutoWashFiltEn2.TimerCancel();
        btnParStrAutoWashPosition1.TimerCancel();
        btnParStrAutoWashPosition2.TimerCancel();
        btnParStrAutoWashStart.TimerCancel();

        btnParStrAutoBackwashDuration.TimerCancel();
        btnParStrAutoRinseDuration.TimerCancel();
        btnParStrAutoPauseDuration.TimerCancel();
        btnParStrAutoWashingPulse.TimerCancel();
        btnParStrGoSetCycleWashing.TimerCancel();
        btnParStrAutoWashDavlUst.TimerCancel();
        btnParStrAutoWashPumpEn1.TimerCancel();
        btnParStrAutoWashPumpEn2.TimerCancel();
    }

    //---------------------------------------------------------------------------------
    // Статус Фильтр 1
    private void AutoWashFiltEn1_disp() {
        // Each status method here has the same three cases. STATE_YES shows the value, STATE_RCV
        // hides the text and spins the wait icon, and any other state shows "---". Here the raw
        // value of slot 106 indexes OnOffStr, so it must be a valid index of that array.
        if( GlobalParam.param[106].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoWashFiltEn1.getTVParamVal().setText( GlobalParam.OnOffStr[ GlobalParam.param[106].GetVal() ] );
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            // The animation is cleared whenever the value is shown, or it would keep running under
            // the hidden icon.
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[106].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashFiltEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().startAnimation(btnParStrAutoWashFiltEn1.anim);
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashFiltEn1.getTVParamVal().setText("---");
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Фильтр 2
    private void AutoWashFiltEn2_disp() {
        // Same three cases for slot 107, also shown through OnOffStr.
        if( GlobalParam.param[107].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoWashFiltEn2.getTVParamVal().setText( GlobalParam.OnOffStr[ GlobalParam.param[107].GetVal() ] );
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[107].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashFiltEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().startAnimation(btnParStrAutoWashFiltEn2.anim);
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashFiltEn2.getTVParamVal().setText("---");
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Положение 1
    private void AutoWashPosition1_disp() {
        // Same three cases for slot 108. Even in STATE_YES the label is replaced with "---" when
        // fl_is_connected_autokran1 is clear, so a stale position is never shown for a crane the
        // last frame reported as disconnected.
        if( GlobalParam.param[108].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            if(fl_is_connected_autokran1) btnParStrAutoWashPosition1.getTVParamVal().setText( KranPositionStr[ GlobalParam.param[108].GetVal() ] );
            else btnParStrAutoWashPosition1.getTVParamVal().setText( "---" );
            btnParStrAutoWashPosition1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[108].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashPosition1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().startAnimation(btnParStrAutoWashPosition1.anim);
            btnParStrAutoWashPosition1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashPosition1.getTVParamVal().setText("---");
            btnParStrAutoWashPosition1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Положение 2
    private void AutoWashPosition2_disp() {
        // Mirrors the position 1 row for slot 109, gated by fl_is_connected_autokran2.
        if( GlobalParam.param[109].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            if(fl_is_connected_autokran2) btnParStrAutoWashPosition2.getTVParamVal().setText( KranPositionStr[ GlobalParam.param[109].GetVal() ] );
            else btnParStrAutoWashPosition2.getTVParamVal().setText( "---" );
            btnParStrAutoWashPosition2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[109].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashPosition2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().startAnimation(btnParStrAutoWashPosition2.anim);
            btnParStrAutoWashPosition2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashPosition2.getTVParamVal().setText("---");
            btnParStrAutoWashPosition2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Запуск промывки
    private void AutoWashStart_disp() {
        // Shows "R" while bit 0x80 of the last status byte was set and a blank otherwise. This row
        // has no waiting or missing state, so the wait icon is always hidden.
        if( fl_is_wash_starting ) {
            btnParStrAutoWashStart.getTVParamVal().setText("R");
        }
        else {
            btnParStrAutoWashStart.getTVParamVal().setText(" ");
        }
        btnParStrAutoWashStart.getTVParamVal().setVisibility(View.VISIBLE);
        btnParStrAutoWashStart.getIVParamVal_wait().setVisibility(View.GONE);
        btnParStrAutoWashStart.getIVParamVal_wait().clearAnimation();
    }


    // Статус Обратная промывка
    private void AutoBackwashDuration_disp() {
        // Same three cases for slot 100. The value text comes from GetValStr, so formatting is
        // left to the slot, not to OnOffStr.
        if( GlobalParam.param[100].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoBackwashDuration.getTVParamVal().setText( GlobalParam.param[100].GetValStr() );
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[100].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoBackwashDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrAutoBackwashDuration.anim);
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoBackwashDuration.getTVParamVal().setText("---");
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Уплотнение
    private void AutoRinseDuration_disp() {
        // Same three cases for slot 101, text from GetValStr.
        if( GlobalParam.param[101].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoRinseDuration.getTVParamVal().setText( GlobalParam.param[101].GetValStr() );
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[101].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoRinseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().startAnimation(btnParStrAutoRinseDuration.anim);
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoRinseDuration.getTVParamVal().setText("---");
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Пауза
    private void AutoPauseDuration_disp() {
        // Same three cases for slot 105, text from GetValStr.
        if( GlobalParam.param[105].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoPauseDuration.getTVParamVal().setText( GlobalParam.param[105].GetValStr() );
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[105].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoPauseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().startAnimation(btnParStrAutoPauseDuration.anim);
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoPauseDuration.getTVParamVal().setText("---");
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Имп. режим
    private void AutoWashingPulse_disp() {
        // Same three cases for slot 103; the single-byte value indexes OnOffStr.
        if( GlobalParam.param[103].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoWashingPulse.getTVParamVal().setText( GlobalParam.OnOffStr[ GlobalParam.param[103].GetVal() ] );
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[103].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashingPulse.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().startAnimation(btnParStrAutoWashingPulse.anim);
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashingPulse.getTVParamVal().setText("---");
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Давление пром.
    private void AutoWashDavlUst_disp() {
        // Same three cases for slot 104, text from GetValStr.
        if( GlobalParam.param[104].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoWashDavlUst.getTVParamVal().setText( GlobalParam.param[104].GetValStr() );
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[104].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashDavlUst.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().startAnimation(btnParStrAutoWashDavlUst.anim);
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashDavlUst.getTVParamVal().setText("---");
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Насос 1
    private void AutoWashPumpEn1_disp() {
        // Same three cases for slot 98, shown through OnOffStr.
        if( GlobalParam.param[98].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoWashPumpEn1.getTVParamVal().setText( GlobalParam.OnOffStr[ GlobalParam.param[98].GetVal() ] );
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[98].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().startAnimation(btnParStrAutoWashPumpEn1.anim);
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashPumpEn1.getTVParamVal().setText("---");
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    }


    // Статус Насос 2
    private void AutoWashPumpEn2_disp() {
        // Same three cases for slot 99, shown through OnOffStr.
        if( GlobalParam.param[99].GetState() == CodeState.STATE_YES) {
            // параметр получен - выводим значение
            btnParStrAutoWashPumpEn2.getTVParamVal().setText( GlobalParam.OnOffStr[ GlobalParam.param[99].GetVal() ] );
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
        else
        if( GlobalParam.param[99].GetState() == CodeState.STATE_RCV) {
            // параметр ожидается - анимация ожидания
            btnParStrAutoWashPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().startAnimation(btnParStrAutoWashPumpEn2.anim);
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            // параметр отсутствует - выводим заглушку
            btnParStrAutoWashPumpEn2.getTVParamVal().setText("---");
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    }



    // обновляем отображение всех параметров по их текущему состоянию
    private void RefreshStateParam() {

        // Each row is checked for null, so calling this before a row exists just skips that row.
        if(btnParStrAutoWashFiltEn1 != null) {
            AutoWashFiltEn1_disp();
        }

        if(btnParStrAutoWashFiltEn2 != null) {
            AutoWashFiltEn2_disp();
        }

        if(btnParStrAutoWashPosition1 != null) {
            AutoWashPosition1_disp();
        }

        if(btnParStrAutoWashPosition2 != null) {
            AutoWashPosition2_disp();
        }

        if(btnParStrAutoWashStart != null) {
            AutoWashStart_disp();
        }


        if(btnParStrAutoBackwashDuration != null) {
            AutoBackwashDuration_disp();
        }

        if(btnParStrAutoRinseDuration != null) {
            AutoRinseDuration_disp();
        }

        if(btnParStrAutoPauseDuration != null) {
            AutoPauseDuration_disp();
        }

        if(btnParStrAutoWashingPulse != null) {
            AutoWashingPulse_disp();
        }

        if(btnParStrAutoWashDavlUst != null) {
            AutoWashDavlUst_disp();
        }

        if(btnParStrAutoWashPumpEn1 != null) {
            AutoWashPumpEn1_disp();
        }

        if(btnParStrAutoWashPumpEn2 != null) {
            AutoWashPumpEn2_disp();
        }

    }


    /**
     * Validates a reply and, for a full status frame, copies its fields into GlobalParam and the
     * flags. len_wait is the length the request that caused this reply expected: 51 for a full
     * read, 8 for a save.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Strings shorter than 8 characters are dropped before conversion.
        if(mess.length() < 8) return;
        int i1; // index symbol
        byte rx_mess[] = MyConvert.AsciiToByte(mess);
        final int mess_len = rx_mess.length;
        byte crc_l, crc_h;
        // The CRC covers every byte except the last two, which carry it low byte first. For
        // example, a CRC of 0x1234 must be followed by 0x34, then 0x12, or the frame is ignored.
        int crc = MyCRC.Crc16(rx_mess,mess_len-2);
        crc_l = (byte)(crc & 0xff);
        crc_h = (byte)(crc >> 8 & 0xff);

        if( (crc_h != rx_mess[mess_len-1]) || (crc_l != rx_mess[mess_len-2]) ) return; // проверяем CRC
        // A frame with a valid CRC but not of the awaited length is also dropped, so an 8-byte
        // save reply cannot be taken as a status frame.
        if( len_wait != rx_mess.length ) return;    // проверяем ожидаемую длину

        // ответ с сервера о принятии - подтверждаем связь с сервером
        if(mTCPClientService != null) {
            // Only a reply that passes both checks counts as proof that the station is reachable;
            // TimerTick reads this to show the list.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        // Only a 51-byte frame is decoded. Shorter valid replies skip straight to the confirmation
        // and refresh steps below.
        if( LEN_WAIT_READ == rx_mess.length ) {
            //---------------------- разбираем статус и параметры

            byte time_h, time_m, time_s;

            // разбираем время
            i1 = 3;
            // The time arrives in reverse order: seconds at index 3, minutes at 4, hours at 5.
            time_s  = rx_mess[i1++];
            time_m  = rx_mess[i1++];
            time_h  = rx_mess[i1];

            // байт статуса, старший бит - идёт промывка
            byte data_status = rx_mess[14];


            // разбираем Автокраны
            byte value_autokranL = rx_mess[48];

            // ---------------------- разбираем

            // отображение текущего времени
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            // The time label is updated directly here, not through GlobalParam, so it changes only
            // when a full frame arrives.
            TV_Time.setText( MyConvert.ConvByteToStr(time_h) + ":" + MyConvert.ConvByteToStr(time_m) + ":" + MyConvert.ConvByteToStr(time_s));

            // Обратная промывка [3525 - 0xDC5]
            GlobalParam.param[100].SetVal( MyConvert.ConvByteToInt(rx_mess[17],rx_mess[18]) );
            // Each setting with limits takes six bytes: value, minimum, maximum. Each pair is
            // passed as first byte, then second, the same order the single-byte fields use with a
            // zero first byte, so the first byte is the high one.
            GlobalParam.param[100].SetValMin( MyConvert.ConvByteToInt(rx_mess[19],rx_mess[20]) );
            GlobalParam.param[100].SetValMax( MyConvert.ConvByteToInt(rx_mess[21],rx_mess[22]) );

            // Уплотнение [3526 - 0xDC6]
            GlobalParam.param[101].SetVal( MyConvert.ConvByteToInt(rx_mess[23],rx_mess[24]) );
            GlobalParam.param[101].SetValMin( MyConvert.ConvByteToInt(rx_mess[25],rx_mess[26]) );
            GlobalParam.param[101].SetValMax( MyConvert.ConvByteToInt(rx_mess[27],rx_mess[28]) );

            // Пауза между фильтрами [3529 - 0xDC9]
            GlobalParam.param[105].SetVal( MyConvert.ConvByteToInt(rx_mess[29],rx_mess[30]) );
            GlobalParam.param[105].SetValMin( MyConvert.ConvByteToInt(rx_mess[31],rx_mess[32]) );
            GlobalParam.param[105].SetValMax( MyConvert.ConvByteToInt(rx_mess[33],rx_mess[34]) );

            // Имп. режим [3527 - 0xDC7]
            GlobalParam.param[103].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[35]) );

            // Фильтр 1 [3531 - 0xDCB]
            GlobalParam.param[106].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[36]) );

            // Фильтр 2 [3532 - 0xDCC]
            GlobalParam.param[107].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[37]) );

            // Положение 1 [3533 - 0xDCD]
            GlobalParam.param[108].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[38]) );

            // Положение 2 [3534 - 0xDCE]
            GlobalParam.param[109].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[39]) );


            // Давление пром [3528 - 0xDC8]
            GlobalParam.param[104].SetVal( MyConvert.ConvByteToInt(rx_mess[40],rx_mess[41]) );
            // Slot 104 uses bytes 40 to 45 as value, minimum and maximum pairs, in the same layout
            // as the durations above.
            GlobalParam.param[104].SetValMin( MyConvert.ConvByteToInt(rx_mess[42],rx_mess[43]) );
            GlobalParam.param[104].SetValMax( MyConvert.ConvByteToInt(rx_mess[44],rx_mess[45]) );

            // Насос 1 [3523 - 0xDC3]
            GlobalParam.param[98].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[46]) );

            // Насос 2 [3524 - 0xDC4]
            GlobalParam.param[99].SetVal( MyConvert.ConvByteToInt((byte)0,rx_mess[47]) );




            // флаг идёт промывка
            if((data_status & 0x80) != 0) {
                // Only the top bit of status byte 14 is read; the other bits do not affect this
                // panel.
                fl_is_wash_starting = true;
            }
            else {
                fl_is_wash_starting = false;
            }


            // флаг автокран 1 подключён
            if((value_autokranL & 0x01) != 0) {
                // Bit 0x01 of byte 48 marks crane 1 as present and bit 0x02 marks crane 2, so a
                // byte of 3 enables both position rows.
                fl_is_connected_autokran1 = true;
            }
            else {
                fl_is_connected_autokran1 = false;
            }

            // флаг автокран 2 подключён
            if((value_autokranL & 0x02) != 0) {
                fl_is_connected_autokran2 = true;
            }
            else {
                fl_is_connected_autokran2 = false;
            }

        } // end if


        // пришло подтверждение об получении изменения параметра - выставляем флаг
        mTCPClientService.setConfirm();


        // A pending save delays the refresh by one reply. The save's 8-byte reply only clears the
        // flag, and the next reply marks every slot STATE_YES and redraws. Until then the edited
        // row keeps spinning, and the value shown after that comes from the device, not from the
        // local edit.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            // ставим признак, что обновление параметров произошло успешно и обновляем данные статусов
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }
        else {
            // после запроса на сохранение параметра сбрасываем флаг разрешения цикла выставления параметров
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }



    /**
     * Queues a read of all parameters through GlobalParam.GetParam with code 36, and tells the
     * queue to expect a LEN_WAIT_READ reply. Nothing is queued while the service is missing or
     * disconnected.
     */
    private void SendReqAllParam() {

        // Запрос всех параметров

        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT,36);

        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }


    /**
     * Builds a write of one value to a device address and queues it with an expected 8-byte reply.
     */
    private void SendReqSaveParam( int addr_elem, int data) {

        // Запрос на сохранение обобщённый

        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null)
        {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess,5,20,5,8);
            }
            // обновляем значение параметров только если пришло подтверждение от устройства об изменении
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }




    /**
     * Resumes the service's resend queue and puts every slot into STATE_RCV, so all rows spin
     * until a fresh frame marks them STATE_YES.
     */
    public void m_onResume() {
        if(mTCPClientService != null)
        {
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV(); // ставим как давно полученные, чтоб выставить там где не надо состояние "---"
        RefreshStateParam();
    }

    /**
     * Only pauses the service's resend queue; the timer keeps running.
     */
    public void m_onPause(){

        if(mTCPClientService != null)
        {
            mTCPClientService.ResendPause();
        }
    }

    /**
     * Stops the rows' own timers; the panel's timer is stopped only by m_onDestroy.
     */
    public void m_onStop() {
        btnFinish();
    }

    public void m_onDestroy(){
        // The timer is cancelled first, then pending messages are removed, so no TimerTick already
        // posted runs after destruction.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * The list is shown only when the last valid reply confirmed the station link and the panel is
     * enabled. With no service set, the visibility is left as it is.
     */
    private void TimerTick() {
        if(mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point through which the host hands raw replies to ParsingAnswerServer, along with the
     * length the matching request expected.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data,len_wait);
    }

    /**
     * Every slot goes to STATE_NO, so rows will show "---" on their next redraw instead of values
     * from before.
     */
    public void m_Finish() {
        // обнуляем состояние параметров, чтоб потом пришла свежая информация
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    /**
     * Asks the device for the full status frame; the reply reaches this panel again through
     * m_SendToParse.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * Runs on the Timer thread and only posts a message, so all view work happens in handler_tim.
     */
    class UpdateTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler_tim.sendEmptyMessage(0);
        }
    }


    /**
     * Maps row ids to device write addresses, for example row 106 to 3531 and row 98 to 3523. Each
     * branch sends the new value, marks the slot STATE_RCV and redraws, so the row spins until a
     * confirming status frame arrives. Ids not listed are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBack( int id, int val ) {

            if( id == 106 ){
                SendReqSaveParam( 3531, val );
                GlobalParam.param[106].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn1_disp();
            }
            else
            if( id == 107 ){
                SendReqSaveParam( 3532, val );
                GlobalParam.param[107].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn2_disp();
            }
            else
            if( id == 108 ){
                SendReqSaveParam( 3533, val );
                GlobalParam.param[108].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPosition1_disp();
            }
            else
            if( id == 109 ){
                SendReqSaveParam( 3534, val );
                GlobalParam.param[109].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPosition2_disp();
            }
            else
            if( id == 100 ){
                SendReqSaveParam( 3525, val );
                GlobalParam.param[100].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoBackwashDuration_disp();
            }
            else
            if( id == 101 ){
                SendReqSaveParam( 3526, val );
                GlobalParam.param[101].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoRinseDuration_disp();
            }
            else
            if( id == 105 ){
                SendReqSaveParam( 3529, val );
                GlobalParam.param[105].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoPauseDuration_disp();
            }
            else
            if( id == 103 ){
                SendReqSaveParam( 3527, val );
                GlobalParam.param[103].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashingPulse_disp();
            }
            else
            if( id == 104 ){
                SendReqSaveParam( 3528, val );
                GlobalParam.param[104].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashDavlUst_disp();
            }
            else
            if( id == 98 ){
                SendReqSaveParam( 3523, val );
                GlobalParam.param[98].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn1_disp();
            }
            else
            if( id == 99 ){
                SendReqSaveParam( 3524, val );
                GlobalParam.param[99].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn2_disp();
            }

            // --------------------------------------------------------
        }

        @Override
        public void callingBackGoto( int id ) {

            // callBackInterf must be set through SetInterfaceCB before a navigation row is used.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand( int id, int val ) {

            // запуск промывки
            if( id == 110 ) {
                // Only row 110 sends a command. It writes 0 to address 3499 whatever val holds,
                // and it changes no slot state, so the start row's "R" appears only after a status
                // frame reports the wash bit.
                SendReqSaveParam( 3499, 0 );
            }
        }

        @Override
        public void callingBackString( int id, String str ) {
        }
    }





    // ---------------------------------------------------------------------------------------------------------------------------

    public void setEnable(boolean fl) {
        // Takes effect on the next timer tick, within about 100 ms, not immediately.
        flIsEnabled = fl;
    }


    public void setTCPClientService (TCPClientService service) {
        // Must be set before replies are parsed, since ParsingAnswerServer calls the service after
        // its validity checks without a null check.
        mTCPClientService = service;
    }

    public void SetInterfaceCB (InterfaceWin iCB) {
        // Stores the host's navigation callback used by callingBackGoto.
        callBackInterf = iCB;
    }
}
