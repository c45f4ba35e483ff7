/*
 * A settings panel for an automatic washing cycle: it shows a list of parameter rows, reads their
 * values from a remote station and writes the user's edits back. Each row is a BtnParamString tied
 * to a slot in the shared GlobalParam.param table, and the _disp methods draw each row from that
 * slot's value and state. m_SendMainFrame queues a read request on TCPClientService, the service
 * hands the reply to m_SendToParse, and ParsingAnswerServer checks it, copies the fields into
 * GlobalParam and redraws the rows. Row edits arrive through BtnParamStringCallback, which queues
 * a write and shows a spinner on that row until a later reply marks the parameters as received.
 * setTCPClientService, SetInterfaceCB and setCB_from_Activity must be called before the network
 * and navigation paths can work.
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

public class WinSP5WashingAuto extends RelativeLayout {
    private final static int NEG_FIVE = -5;
    private final static int NEG_EIGHT = -8;
    /**
     * Expected length of a full read reply in bytes (6 + 48 = 54). SendReqAllParam queues its
     * request with this length, and ParsingAnswerServer only decodes parameter fields when the
     * reply is exactly this long.
     */
    private final static int LEN_WAIT_READ = 6+48;

    public final static String[]KranPositionStr = {"АВТО","ФИЛЬТРАЦИЯ","ОБР.ПРОМ.","УПЛОТНЕНИЕ","ЗАКРЫТО"};

    public final String TAG = "WinSP5WashingAuto";

    private LinearLayout LL_Win_List;
    private BtnParamString  btnParStrAutoWashStart,
                            btnParStrAutoWashFiltEn1,
                            btnParStrAutoWashFiltEn2,
                            btnParStrAutoBackwashDuration,
                            btnParStrAutoRinseDuration,
                            btnParStrAutoWasteDuration,
                            btnParStrAutoPauseDuration,
                            btnParStrAutoWashingPulse,
                            btnParStrGoSetCycleWashing,
                            btnParStrAutoWashDavlUst, btnParStrAutoWashPumpEn1, btnParStrAutoWashPumpEn2;
    /**
     * Set from bit 0x08 of the status byte in each 54-byte reply; AutoWashStart_disp shows "R"
     * while it is true.
     */
    private boolean fl_is_wash_starting;
    private boolean fl_is_connected_autokran1, fl_is_connected_autokran2;
    private Context mContext;

    /**
     * Stays null until setTCPClientService is called; most methods check for null, so before that
     * they send nothing and TimerTick leaves the list as it is.
     */
    private TCPClientService mTCPClientService;
    /**
     * Created at the end of initComponent, but the rows only report events once
     * setCB_from_Activity passes it to BtnParamString.
     */
    BtnParamStringCallback ParamStringCB;
    /**
     * Host navigation target, set by SetInterfaceCB; callingBackGoto dereferences it, so it must
     * be set before any row can request a window change.
     */
    InterfaceWin callBackInterf;

    //timer
    private Timer timer;
    /**
     * The Timer fires on its own background thread, so every tick is passed through this handler,
     * which runs TimerTick on the thread that built the panel and can therefore touch views.
     */
    private Handler handler_tim;

    /**
     * Together with the station connection flag, this decides whether TimerTick shows or hides the
     * parameter list.
     */
    public boolean flIsEnabled;

    public WinSP5WashingAuto(Context context) {
        super (context);
        fl_is_wash_starting = false;
        fl_is_connected_autokran1 = false;
        fl_is_connected_autokran2 = false;
        mContext = context;
        initComponent ();
    }

    /**
     * Builds the view tree, creates the rows in a fixed order, starts the 100 ms visibility timer
     * and draws the initial state. Each row's integer is the num_param later passed back to
     * BtnParamStringCallback.
     */
    private void initComponent(){
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout to it, which is why
        // findViewById on this panel later finds LL_Win_List and TV_Time.
        mInflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // Uses the command-status edit type, so a press arrives in callingBackCommand with
        // num_param 110, not in callingBack.
        btnParStrAutoWashStart = new BtnParamString(mContext, 110, "Запуск промывки", BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS);

        // Number 20 has no case in callingBack or callingBackCommand, so value edits from this row
        // are not sent anywhere by this class.
        btnParStrGoSetCycleWashing = new BtnParamString(mContext, 20, "ЦИКЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);

        // On/off rows get GlobalParam.OnOffStr as their choice list; the value picked is used as
        // an index into that same array when the row is drawn.
        btnParStrAutoWashFiltEn1 = new BtnParamString(mContext, 106, "Фильтр 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashFiltEn2 = new BtnParamString(mContext, 107, "Фильтр 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoBackwashDuration = new BtnParamString(mContext, 100, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoRinseDuration = new BtnParamString(mContext, 101, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWasteDuration = new BtnParamString(mContext, 102, "Опорожнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoPauseDuration = new BtnParamString(mContext, 105, "Пауза:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWashingPulse = new BtnParamString(mContext, 103, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashDavlUst = new BtnParamString(mContext, 104, "Давление пром.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWashPumpEn1 = new BtnParamString(mContext, 98, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashPumpEn2 = new BtnParamString(mContext, 99, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // The order of these addView calls is the order of the rows on screen.
        LL_Win_List.addView(btnParStrAutoWashStart);
        LL_Win_List.addView(btnParStrGoSetCycleWashing);
        LL_Win_List.addView(btnParStrAutoWashFiltEn1);
        LL_Win_List.addView(btnParStrAutoWashFiltEn2);
        LL_Win_List.addView(btnParStrAutoBackwashDuration);
        LL_Win_List.addView(btnParStrAutoRinseDuration);
        LL_Win_List.addView(btnParStrAutoWasteDuration);
        LL_Win_List.addView(btnParStrAutoPauseDuration);
        LL_Win_List.addView(btnParStrAutoWashingPulse);
        LL_Win_List.addView(btnParStrAutoWashDavlUst);
        LL_Win_List.addView(btnParStrAutoWashPumpEn1);
        LL_Win_List.addView(btnParStrAutoWashPumpEn2);

        // The list starts hidden; only a timer tick that finds the station connected and
        // flIsEnabled true makes it visible.
        LL_Win_List.setVisibility(View.GONE);

        // Slot 95 has no row in this panel; its bounds are still set to 0 .. OnOffStr.length here.
        GlobalParam.param[95].SetValMin(0);
        GlobalParam.param[95].SetValMax(GlobalParam.OnOffStr.length);


        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // The first tick runs at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Every row field is assigned above, so this first redraw reaches all rows, using whatever
        // state GlobalParam already holds.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers the callback through a static call on BtnParamString, not on each row object, so
     * it must be called after construction, when ParamStringCB exists.
     */
    public void setCB_from_Activity()
    {
        // задание функции обратного вызова для объектов окна
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the timer inside each of the twelve rows; reached only through m_onStop. The panel's
     * own 100 ms timer keeps running until m_onDestroy.
     */
    private void btnFinish(){
        btnParStrAutoWashStart.TimerCancel();
        btnParStrAutoWashFiltEn1.TimerCancel();
        btnParStrAutoWashFiltEn2.TimerCancel();
        btnParStrAutoBackwashDuration.TimerCancel();
        btnParStrAutoRinseDuration.TimerCancel();
        btnParStrAutoWasteDuration.TimerCancel();
        btnParStrAutoPauseDuration.TimerCancel();
        btnParStrAutoWashingPulse.TimerCancel();
        btnParStrGoSetCycleWashing.TimerCancel();
        btnParStrAutoWashDavlUst.TimerCancel();
        btnParStrAutoWashPumpEn1.TimerCancel();
        btnParStrAutoWashPumpEn2.TimerCancel();
    }

    /**
     * Unlike the other rows, this one never shows the wait spinner. It only switches between "R"
     * and a blank, depending on the flag set by the last 54-byte reply.
     */
    private void AutoWashStart_disp(){
        if (fl_is_wash_starting)
        {
            btnParStrAutoWashStart.getTVParamVal().setText("R");
        }
        else
        {
            btnParStrAutoWashStart.getTVParamVal().setText(" ");
        }
        btnParStrAutoWashStart.getTVParamVal().setVisibility(View.VISIBLE);
        btnParStrAutoWashStart.getIVParamVal_wait().setVisibility(View.GONE);
        btnParStrAutoWashStart.getIVParamVal_wait().clearAnimation();
    }

    /**
     * Three-state drawing used by every parameter row. In STATE_YES the value text is shown and
     * the spinner is stopped. In STATE_RCV the text is hidden and an endless spinner runs. Any
     * other state shows "---".
     */
    private void AutoWashFiltEn1_disp(){
        if (GlobalParam.param[106].GetState() == CodeState.STATE_YES)
        {
            // The received value indexes OnOffStr directly, so it has to lie between 0 and
            // OnOffStr.length - 1. For example, a value of 1 shows OnOffStr[1].
            btnParStrAutoWashFiltEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[106].GetVal()]);

            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[106].GetState() == CodeState.STATE_RCV)
        {
            // The repeat count is infinite, so the spinner runs until a later call takes the YES
            // or fallback branch and clears the animation.
            btnParStrAutoWashFiltEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().startAnimation(btnParStrAutoWashFiltEn1.anim);

            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWashFiltEn1.getTVParamVal().setText("---");

            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing as AutoWashFiltEn1_disp, for slot 107.
     */
    private void AutoWashFiltEn2_disp(){
        if (GlobalParam.param[107].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoWashFiltEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[107].GetVal()]);

            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[107].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoWashFiltEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().startAnimation(btnParStrAutoWashFiltEn2.anim);

            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWashFiltEn2.getTVParamVal().setText("---");

            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-state drawing, but numeric rows show GetValStr() of slot 100 instead of an
     * OnOffStr entry.
     */
    private void AutoBackwashDuration_disp(){
        if (GlobalParam.param[100].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoBackwashDuration.getTVParamVal().setText(GlobalParam.param[100].GetValStr());

            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[100].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoBackwashDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrAutoBackwashDuration.anim);

            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoBackwashDuration.getTVParamVal().setText("---");

            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Numeric three-state drawing for slot 101.
     */
    private void AutoRinseDuration_disp(){
        if (GlobalParam.param[101].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoRinseDuration.getTVParamVal().setText(GlobalParam.param[101].GetValStr());

            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[101].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoRinseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().startAnimation(btnParStrAutoRinseDuration.anim);

            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoRinseDuration.getTVParamVal().setText("---");

            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Numeric three-state drawing for slot 102.
     */
    private void AutoWasteDuration_disp(){
        if (GlobalParam.param[102].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoWasteDuration.getTVParamVal().setText(GlobalParam.param[102].GetValStr());

            btnParStrAutoWasteDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[102].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoWasteDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().startAnimation(btnParStrAutoWasteDuration.anim);

            btnParStrAutoWasteDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWasteDuration.getTVParamVal().setText("---");

            btnParStrAutoWasteDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Numeric three-state drawing for slot 105.
     */
    private void AutoPauseDuration_disp(){
        if (GlobalParam.param[105].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoPauseDuration.getTVParamVal().setText(GlobalParam.param[105].GetValStr());

            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[105].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoPauseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().startAnimation(btnParStrAutoPauseDuration.anim);

            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoPauseDuration.getTVParamVal().setText("---");

            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * On/off three-state drawing for slot 103, which indexes OnOffStr by its value.
     */
    private void AutoWashingPulse_disp(){
        if (GlobalParam.param[103].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[103].GetVal()]);

            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[103].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoWashingPulse.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().startAnimation(btnParStrAutoWashingPulse.anim);

            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWashingPulse.getTVParamVal().setText("---");

            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Numeric three-state drawing for slot 104.
     */
    private void AutoWashDavlUst_disp(){
        if (GlobalParam.param[104].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoWashDavlUst.getTVParamVal().setText(GlobalParam.param[104].GetValStr());

            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[104].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoWashDavlUst.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().startAnimation(btnParStrAutoWashDavlUst.anim);

            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWashDavlUst.getTVParamVal().setText("---");

            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * On/off three-state drawing for slot 98.
     */
    private void AutoWashPumpEn1_disp(){
        if (GlobalParam.param[98].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoWashPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[98].GetVal()]);

            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[98].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoWashPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().startAnimation(btnParStrAutoWashPumpEn1.anim);

            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWashPumpEn1.getTVParamVal().setText("---");

            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * On/off three-state drawing for slot 99.
     */
    private void AutoWashPumpEn2_disp(){
        if (GlobalParam.param[99].GetState() == CodeState.STATE_YES)
        {
            btnParStrAutoWashPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[99].GetVal()]);

            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
        else if (GlobalParam.param[99].GetState() == CodeState.STATE_RCV)
        {
            btnParStrAutoWashPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().startAnimation(btnParStrAutoWashPumpEn2.anim);

            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else
        {
            btnParStrAutoWashPumpEn2.getTVParamVal().setText("---");

            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws every row from the current contents of GlobalParam. The null checks let it run
     * safely even if it were called before initComponent had created the rows.
     */
    private void RefreshStateParam(){
        if (btnParStrAutoWashStart != null)
        {
            AutoWashStart_disp();
        }
        if (btnParStrAutoWashFiltEn1 != null)
        {
            AutoWashFiltEn1_disp();

        }
        if (btnParStrAutoWashFiltEn2 != null)
        {
            AutoWashFiltEn2_disp();
        }
        if (btnParStrAutoBackwashDuration != null)
        {
            AutoBackwashDuration_disp();
        }
        if (btnParStrAutoRinseDuration != null)
        {
            AutoRinseDuration_disp();
        }
        if (btnParStrAutoWasteDuration != null)
        {
            AutoWasteDuration_disp();
        }
        if (btnParStrAutoPauseDuration != null)
        {
            AutoPauseDuration_disp();
        }
        if (btnParStrAutoWashingPulse != null)
        {
            AutoWashingPulse_disp();
        }
        if (btnParStrAutoWashDavlUst != null)
        {
            AutoWashDavlUst_disp();
        }
        if (btnParStrAutoWashPumpEn1 != null)
        {
            AutoWashPumpEn1_disp();
        }
        if (btnParStrAutoWashPumpEn2 != null)
        {
            AutoWashPumpEn2_disp();
        }
    }

    /**
     * Checks a reply and then applies it. Replies under 8 characters are dropped, the CRC and the
     * expected length must match, and only a 54-byte read reply updates parameters. Every accepted
     * reply confirms the pending request and may trigger a redraw.
     */
    private void ParsingAnswerServer(String mess, int len_wait){
        byte[] rx_mess;

        if (mess.length()<8) return;

        // The CRC and length checks below work on the converted bytes, not on the character count
        // of mess.
        rx_mess = MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        int crc;
        // The CRC covers every byte except the last two. The CRC's low byte must sit at mess_len-2
        // and its high byte at mess_len-1; for example, CRC 0x1234 needs 0x34 then 0x12.
        crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if (((byte) (crc >> 8 & 0xff)) != rx_mess[mess_len-1]) return;
        if (((byte) (crc & 0xff)) != rx_mess[mess_len-2]) return;

        // len_wait is the length the request was queued with: 54 for a full read, 8 for a write
        // acknowledgement. A valid reply of any other length is ignored.
        if (len_wait != rx_mess.length)    return;

        // обработка принятого пакета данных
        if (null != mTCPClientService) mTCPClientService.SetClientIsConnectedToStation();

        // Only a full read reply carries data fields; an 8-byte write acknowledgement skips
        // straight to the confirmation below.
        if (LEN_WAIT_READ == rx_mess.length){
            // The data fields start after a 6-byte prefix, hence the 6+n offsets. Of these
            // status-block bytes, only Send_status is examined, further down.
            byte Send_first = rx_mess[6+4];
            byte Send_cmd = rx_mess[6+5];
            byte Send_status = rx_mess[6+6];
            byte Send_goal = rx_mess[6+7];
            byte Send_Pos = rx_mess[6+8];
            byte Send_err = rx_mess[6+9];

            byte send_is_kran_alarm = rx_mess[48];

            // Bytes 5, 4 and 3, in that order, are joined with colons into the time label.
            TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[4]) + ":" +
                    MyConvert.ConvByteToStr(rx_mess[3]));

            // Each numeric parameter takes three consecutive byte pairs: value, minimum and
            // maximum. For example, slot 100 reads bytes 17-18, 19-20 and 21-22 (6+11 through
            // 6+16).
            GlobalParam.param[ 100 ].SetVal(MyConvert.ConvByteToInt(rx_mess[6+11],rx_mess[6+12]));
            GlobalParam.param[ 100 ].SetValMin(MyConvert.ConvByteToInt(rx_mess[6+13],rx_mess[6+14]));
            GlobalParam.param[ 100 ].SetValMax(MyConvert.ConvByteToInt(rx_mess[6+15],rx_mess[6+16]));
            GlobalParam.param[ 101 ].SetVal(MyConvert.ConvByteToInt(rx_mess[6+17],rx_mess[6+18]));
            GlobalParam.param[ 101 ].SetValMin(MyConvert.ConvByteToInt(rx_mess[6+19],rx_mess[6+20]));
            GlobalParam.param[ 101 ].SetValMax(MyConvert.ConvByteToInt(rx_mess[6+21],rx_mess[6+22]));
            GlobalParam.param[ 102 ].SetVal(MyConvert.ConvByteToInt(rx_mess[6+23],rx_mess[6+24]));
            GlobalParam.param[ 102 ].SetValMin(MyConvert.ConvByteToInt(rx_mess[6+25],rx_mess[6+26]));
            GlobalParam.param[ 102 ].SetValMax(MyConvert.ConvByteToInt(rx_mess[6+27],rx_mess[6+28]));
            GlobalParam.param[ 105 ].SetVal(MyConvert.ConvByteToInt(rx_mess[6+29],rx_mess[6+30]));
            GlobalParam.param[ 105 ].SetValMin(MyConvert.ConvByteToInt(rx_mess[6+31],rx_mess[6+32]));
            GlobalParam.param[ 105 ].SetValMax(MyConvert.ConvByteToInt(rx_mess[6+33],rx_mess[6+34]));
            // On/off slots have a single byte, so zero is passed as the first byte to build the
            // int.
            GlobalParam.param[ 103 ].SetVal(MyConvert.ConvByteToInt((byte)0x00,rx_mess[6+35]));
            GlobalParam.param[ 104 ].SetVal(MyConvert.ConvByteToInt(rx_mess[6+36],rx_mess[6+37]));
            GlobalParam.param[ 104 ].SetValMin(MyConvert.ConvByteToInt(rx_mess[6+38],rx_mess[6+39]));
            GlobalParam.param[ 104 ].SetValMax(MyConvert.ConvByteToInt(rx_mess[6+40],rx_mess[6+41]));

            GlobalParam.param[ 98 ].SetVal(MyConvert.ConvByteToInt((byte)0x00,rx_mess[6+42]));
            GlobalParam.param[ 99 ].SetVal(MyConvert.ConvByteToInt((byte)0x00,rx_mess[6+43]));
            GlobalParam.param[ 106 ].SetVal(MyConvert.ConvByteToInt((byte)0x00,rx_mess[6+44]));
            GlobalParam.param[ 107 ].SetVal(MyConvert.ConvByteToInt((byte)0x00,rx_mess[6+45]));

            // Bit 3 of the status byte sets the wash-running flag; for example, status 0x0C sets
            // it and 0x04 clears it.
            if ((Send_status & 0x08) != 0x00) {
                fl_is_wash_starting = true;
            } else {
                fl_is_wash_starting = false;
            }

        }//if (54==rx_mess.length)

        // Reached for every reply that passed the length check, whether it was a read reply or a
        // write acknowledgement.
        mTCPClientService.setConfirm();

        // After a write, SendReqSaveParam sets the delay flag. The first reply after that only
        // clears the flag, so the edited row keeps its spinner; the next reply marks all
        // parameters YES and redraws every row.
        if(!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Asks for the whole parameter block and expects a 54-byte reply; nothing is queued while the
     * service is missing or disconnected.
     */
    private void SendReqAllParam(){
        String str;
        str = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 10);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(str, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Writes one value to addr_elem and expects an 8-byte acknowledgement. The delay-refresh flag
     * is set even when the service is disconnected and nothing was queued.
     */
    private void SendReqSaveParam(int addr_elem, int data){
        String str;
        str = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(str, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Puts every parameter into STATE_RCV, so all rows show spinners until a reply is parsed and
     * marks them YES again.
     */
    public void m_onResume()
    {
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public void m_onPause()
    {
        // Pauses the service's resend activity; no row state changes here.
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    }

    public void m_onStop()
    {
        // Cancels only the rows' own timers; the panel timer and handler are stopped in
        // m_onDestroy.
        btnFinish();
    }

    public void m_onDestroy() {
        // The timer is cancelled first so no new ticks are posted, then any ticks already queued
        // on the handler are removed.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }


    //нужно для выдавания инфы на таймере
    private void TimerTick(){
        // If the service has not been set yet, the list keeps its current visibility, which is
        // GONE from initComponent.
        if (mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the Timer's background thread and does nothing but post an empty message, so all
     * view work happens in the handler.
     */
    class UpdateTimeTask extends TimerTask {
        public void run()  {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * len_wait is the length the sender queued the request with, and it must match the decoded reply
     * length.
     */
    public void m_SendToParse(String data, int len_wait) {
        ParsingAnswerServer(data,len_wait);
    }

    public void m_Finish()
    {
        // Sets every parameter to STATE_NO, so the next redraw shows "---" on each parameter row.
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn()
    {
    }

    public  void m_SendMainFrame()
    {
        // Starts a read cycle; the reply comes back through m_SendToParse with len_wait 54.
        SendReqAllParam();
    }

    public void setEnable(boolean fl) {
        // Takes effect on the next timer tick, up to 100 ms later, not immediately.
        flIsEnabled = fl;
    }

    //====================== класс обработки событий объектов окна BtnParamStringCallback =======================================
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /**
         * Maps each row number to the element address used in its write request, queues the write,
         * then marks that slot STATE_RCV and redraws it to show the spinner. For example, a change
         * to 1 on row 106 sends address 3531 with data 1. Numbers with no case here are ignored.
         */
        public void callingBack(int num_param, int val)
        {
            if (num_param == 106)
            {
                SendReqSaveParam(  3531,    val);
                GlobalParam.param[106].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn1_disp();
            }
            else if (num_param == 107)
            {
                SendReqSaveParam(  3532,    val);
                GlobalParam.param[107].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn2_disp();
            }
            else if (num_param == 100)
            {
                SendReqSaveParam(  3525,    val);
                GlobalParam.param[100].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoBackwashDuration_disp();
            }
            else if (num_param == 101)
            {
                SendReqSaveParam(  3526,    val);
                GlobalParam.param[101].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoRinseDuration_disp();
            }
            else if (num_param == 102)
            {
                SendReqSaveParam(  3511,    val);
                GlobalParam.param[102].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWasteDuration_disp();
            }
            else if (num_param == 105)
            {
                SendReqSaveParam(  3529,    val);
                GlobalParam.param[105].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoPauseDuration_disp();
            }
            else if (num_param == 103)
            {
                SendReqSaveParam(  3527,    val);
                GlobalParam.param[103].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashingPulse_disp();
            }
            else if (num_param == 104)
            {
                SendReqSaveParam(  3528,    val);
                GlobalParam.param[104].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashDavlUst_disp();
            }
            else if (num_param == 98)
            {
                SendReqSaveParam(  3523,    val);
                GlobalParam.param[98].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn1_disp();
            }
            else if (num_param == 99)
            {
                SendReqSaveParam(  3524,    val);
                GlobalParam.param[99].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn2_disp();
            }
        }
        /**
         * Passes a row's navigation request to the host window; callBackInterf must already be set
         * through SetInterfaceCB.
         */
        public void callingBackGoto(int num_win)
        {
            callBackInterf.cb_SetWin(num_win);
        }
        /**
         * This panel has no text-edit rows, so string events are ignored.
         */
        public void callingBackString(int num_param, String str) { }
        /**
         * Only row 110 is handled, and it always sends 0 to address 3499 whatever val is.
         */
        public void callingBackCommand(int num_param, int val)
        {
            if (num_param == 110)
            {
                    SendReqSaveParam(  3499, 0);
            }
        }
    }

    /**
     * Implemented by the host, which receives window-change requests from callingBackGoto.
     */
    public interface InterfaceWin {
        void cb_SetWin(int num_win);
    }
    // Объявлен интерфейс обработки событий окна
    public void SetInterfaceCB(InterfaceWin callback) {
        // Stored for callingBackGoto; replacing it redirects every later navigation request.
        callBackInterf = callback;
    }

    public void setTCPClientService(TCPClientService _TCPClientService) {
        // Needed before any read, write, resume, pause or connection check can take effect;
        // ParsingAnswerServer also calls setConfirm and the refresh-flag methods on this object.
        mTCPClientService = _TCPClientService;
    }
}
