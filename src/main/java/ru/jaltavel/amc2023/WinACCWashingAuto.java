/*
 * Shows and edits the settings of an automatic washing cycle as a scrolling list of rows, each
 * tied to one entry of the shared GlobalParam.param table. Replies from the station come in
 * through m_SendToParse; ParsingAnswerServer checks their CRC and length, unpacks values and
 * bounds into GlobalParam, and then redraws every row through RefreshStateParam and the per-row
 * _disp methods. When the user edits a row, BtnParamStringCallback sends a write request, puts the
 * row into the receiving state (a spinner) and holds back one redraw so old data does not
 * overwrite it. A 100 ms Timer, passed through a Handler, shows the list only while the station
 * link is up and the panel is enabled. setTCPClientService and setCB_from_Activity must be called
 * before exchange and editing can work.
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
 * The view inflates R.layout.win_list into itself and fills its LL_Win_List container with
 * BtnParamString rows. It owns no data of its own: all values live in the static GlobalParam.param
 * array, which other screens can also read and change.
 */
public class WinACCWashingAuto extends RelativeLayout
{

    public final String TAG = "WinACCWashingAuto";

    /**
     * The byte length of a full status reply. It is the expected length given with
     * SendReqAllParam, and ParsingAnswerServer unpacks parameters only from replies of exactly
     * this length. An 8-byte write reply can pass the CRC check but only confirms the exchange.
     */
    private static final int LEN_WAIT_READ = 54;

    private static final int OFFSET_K = -5;
    private static final int OFFSET_M = -8;

    /**
     * This is the container for all rows. TimerTick toggles it between VISIBLE and GONE, so the
     * whole list appears or disappears at once.
     */
    private LinearLayout LL_Win_List;

    /**
     * The Timer fires on its own background thread, so it never touches views. Each tick is
     * forwarded through handler_tim, which was created on the thread that built this view.
     */
    private Timer timer;
    private Handler handler_tim;

    /**
     * This flag is copied from bit 3 of the flags byte in each 54-byte reply. It is shown only as
     * the "R" marker on the start row.
     */
    private boolean fl_is_wash_starting = false;
    private boolean fl_is_connected_autokran1 = false;
    private boolean fl_is_connected_autokran2 = false;

    /* список */

    private BtnParamString btnParStrAutoWashStart;
    /**
     * Every row below except btnParStrGoSetCycleWashing has a matching _disp method and a branch
     * in callingBack keyed on its id.
     */
    private BtnParamString btnParStrGoSetCycleWashing;
    private BtnParamString btnParStrAutoWashFiltEn1;
    private BtnParamString btnParStrAutoWashFiltEn2;

    private BtnParamString btnParStrAutoBackwashDuration;
    private BtnParamString btnParStrAutoRinseDuration;
    private BtnParamString btnParStrAutoWasteDuration;
    private BtnParamString btnParStrAutoPauseDuration;
    private BtnParamString btnParStrAutoWashingPulse;
    private BtnParamString btnParStrAutoWashDavlUst;
    private BtnParamString btnParStrAutoWashPumpEn1;
    private BtnParamString btnParStrAutoWashPumpEn2;


    /**
     * The context is kept so each BtnParamString row can be built with it.
     */
    private Context mContext;


    /**
     * All setup happens in the constructor, including starting the refresh timer. That timer keeps
     * running until m_onDestroy cancels it.
     */
    public WinACCWashingAuto(Context context)
    {
        super(context);
        mContext = context;
        initComponent();
    }


    /**
     * The steps run in a fixed order. Rows are built first, then added to the container, then the
     * timer starts, and last the initial redraw runs.
     */
    private void initComponent()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        // The flag starts false, so the list stays hidden, even with a live link, until
        // setEnable(true) is called.
        flIsEnabled = false;

        // The second argument is the row id that BtnParamString passes back in its callbacks. For
        // the value rows this id is also the index into GlobalParam.param. Id 110 is matched in
        // callingBackCommand.
        btnParStrAutoWashStart = new BtnParamString(mContext, 110, "Запуск промывки", BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS);
        btnParStrGoSetCycleWashing = new BtnParamString(mContext, 28, "ЦИКЛЫ ПРОМЫВКИ", BtnParamString.BTN_PARAM_EDIT_EMPTY);
        // On/off rows receive GlobalParam.OnOffStr as their label set. Their _disp methods use the
        // parameter's value as an index into that array.
        btnParStrAutoWashFiltEn1 = new BtnParamString(mContext, 106, "Фильтр 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashFiltEn2 = new BtnParamString(mContext, 107, "Фильтр 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        // Rows in UP_DOWN_1 mode show the parameter text from GetValStr instead of a label looked
        // up from an array.
        btnParStrAutoBackwashDuration = new BtnParamString(mContext, 100, "Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoRinseDuration = new BtnParamString(mContext, 101, "Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWasteDuration = new BtnParamString(mContext, 102, "Опорожнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoPauseDuration = new BtnParamString(mContext, 105, "Пауза:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWashingPulse = new BtnParamString(mContext, 103, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashDavlUst = new BtnParamString(mContext, 104, "Давление пром.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWashPumpEn1 = new BtnParamString(mContext, 98, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashPumpEn2 = new BtnParamString(mContext, 99, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        // найти страницу layout по id
        LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);

        // добавить вэдгэты
        LL_Win_List.addView(btnParStrAutoWashStart);
        // LinearLayout places children in the order they are added, so this order is the order
        // shown on screen, top to bottom.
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

        // The list starts hidden. The first TimerTick that sees a connected station and
        // flIsEnabled true makes it visible.
        LL_Win_List.setVisibility(View.GONE);


        // Parameter 95 gets bounds 0 to the number of OnOffStr labels. None of the rows built here
        // uses id 95.
        GlobalParam.param[95].SetValMin(0);
        GlobalParam.param[95].SetValMax(GlobalParam.OnOffStr.length);

        // The no-argument Handler binds to the looper of the calling thread. Any message, whatever
        // its content, triggers one TimerTick on that thread.
        handler_tim = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                TimerTick();
            }
        };
        // A delay of 0 and a period of 100 ms make TimerTick run about ten times a second,
        // starting at once.
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // This first redraw shows whatever states GlobalParam already holds, before any reply has
        // arrived.
        RefreshStateParam();

        // The callback object is created here, but it is handed to BtnParamString only when
        // setCB_from_Activity runs.
        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * This passes ParamStringCB to BtnParamString's static BtnParamStringCBInit. Row events reach
     * callingBack, callingBackGoto and callingBackCommand only after this call.
     */
    public void setCB_from_Activity()
    {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * This cancels the timer of every one of the twelve rows, including the start row and the
     * cycles row. It is called from m_onStop.
     */
    private void btnFinish()
    {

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
     * The start row has no GlobalParam entry and no receiving state. It shows "R" while
     * fl_is_wash_starting is set and a blank otherwise, and it always hides its spinner.
     */
    private void AutoWashStart_disp()
    {
        if (fl_is_wash_starting)
            btnParStrAutoWashStart.getTVParamVal().setText("R");
        else
            btnParStrAutoWashStart.getTVParamVal().setText(" ");

        btnParStrAutoWashStart.getTVParamVal().setVisibility(View.VISIBLE);
        btnParStrAutoWashStart.getIVParamVal_wait().setVisibility(View.GONE);
        btnParStrAutoWashStart.getIVParamVal_wait().clearAnimation();
    }

    /**
     * Each value row follows one three-way pattern. STATE_YES shows the value and stops the
     * spinner, STATE_RCV hides the text and spins the wait icon, and any other state shows "---".
     * Here the value of param[106] indexes OnOffStr, so it must lie within that array's bounds.
     */
    private void AutoWashFiltEn1_disp()
    {
        if(GlobalParam.param[106].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWashFiltEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[106].GetVal()]);
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[106].GetState()== CodeState.STATE_RCV)
        {
            // The repeat count is set to INFINITE before the animation starts. The icon keeps
            // spinning until a later call in another state reaches clearAnimation.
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
     * This follows the same pattern as filter 1, but for param[107]. Its value is also an index
     * into OnOffStr.
     */
    private void AutoWashFiltEn2_disp()
    {
        if(GlobalParam.param[107].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWashFiltEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[107].GetVal()]);
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[107].GetState()== CodeState.STATE_RCV)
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
     * This numeric row shows param[100] through GetValStr, so how the number is formatted depends
     * on that parameter object.
     */
    private void AutoBackwashDuration_disp()
    {
        if(GlobalParam.param[100].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoBackwashDuration.getTVParamVal().setText(GlobalParam.param[100].GetValStr());
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[100].GetState()== CodeState.STATE_RCV)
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
     * This follows the same three-state display as the rows above, for param[101].
     */
    private void AutoRinseDuration_disp()
    {
        if(GlobalParam.param[101].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoRinseDuration.getTVParamVal().setText(GlobalParam.param[101].GetValStr());
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[101].GetState()== CodeState.STATE_RCV)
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
     * This follows the same three-state display, for param[102].
     */
    private void AutoWasteDuration_disp()
    {
        if(GlobalParam.param[102].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWasteDuration.getTVParamVal().setText(GlobalParam.param[102].GetValStr());
            btnParStrAutoWasteDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWasteDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[102].GetState()== CodeState.STATE_RCV)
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
     * This follows the same three-state display, for param[105].
     */
    private void AutoPauseDuration_disp()
    {
        if(GlobalParam.param[105].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoPauseDuration.getTVParamVal().setText(GlobalParam.param[105].GetValStr());
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[105].GetState()== CodeState.STATE_RCV)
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
     * This is an on/off row. The value of param[103] indexes OnOffStr when the state is STATE_YES.
     */
    private void AutoWashingPulse_disp()
    {
        if(GlobalParam.param[103].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWashingPulse.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[103].GetVal()]);
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[103].GetState()== CodeState.STATE_RCV)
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
     * This is a numeric row, showing param[104] through GetValStr.
     */
    private void AutoWashDavlUst_disp()
    {
        if(GlobalParam.param[104].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWashDavlUst.getTVParamVal().setText(GlobalParam.param[104].GetValStr());
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[104].GetState()== CodeState.STATE_RCV)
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
     * This is an on/off row for param[98], using OnOffStr indexing.
     */
    private void AutoWashPumpEn1_disp()
    {
        if(GlobalParam.param[98].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWashPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[98].GetVal()]);
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[98].GetState()== CodeState.STATE_RCV)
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
     * This is an on/off row for param[99], using OnOffStr indexing.
     */
    private void AutoWashPumpEn2_disp()
    {
        if(GlobalParam.param[99].GetState()== CodeState.STATE_YES)
        {
            btnParStrAutoWashPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[99].GetVal()]);
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[99].GetState()== CodeState.STATE_RCV)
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
     * This redraws every displayed row from the current GlobalParam states. The null checks let it
     * run even if a row has not been created yet. The cycles row has no value and is not redrawn
     * here.
     */
    private void RefreshStateParam()
    {
        // значения

        if(btnParStrAutoWashStart != null) AutoWashStart_disp();
        if(btnParStrAutoWashFiltEn1 != null) AutoWashFiltEn1_disp();
        if(btnParStrAutoWashFiltEn2 != null) AutoWashFiltEn2_disp();
        if(btnParStrAutoBackwashDuration != null) AutoBackwashDuration_disp();
        if(btnParStrAutoRinseDuration != null) AutoRinseDuration_disp();
        if(btnParStrAutoWasteDuration != null) AutoWasteDuration_disp();
        if(btnParStrAutoPauseDuration != null) AutoPauseDuration_disp();
        if(btnParStrAutoWashingPulse != null) AutoWashingPulse_disp();
        if(btnParStrAutoWashDavlUst != null) AutoWashDavlUst_disp();
        if(btnParStrAutoWashPumpEn1 != null) AutoWashPumpEn1_disp();
        if(btnParStrAutoWashPumpEn2 != null) AutoWashPumpEn2_disp();

    }

    /*  данные от сервера  */

    private void ParsingAnswerServer(String mess, int len_wait)
    {

        // Messages shorter than 8 characters are dropped before conversion, so the CRC step below
        // always has bytes to index.
        if(mess.length() < 8) return;

        byte[] rx_mess = MyConvert.AsciiToByte(mess);

        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two, which hold it low byte first. For
        // example, a CRC of 0x1234 must arrive as 0x34 at mess_len-2 and 0x12 at mess_len-1.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

        // The reply is accepted only if both CRC bytes match and its length equals len_wait. A
        // reply with a valid CRC but of another length is ignored completely.
        if(((byte)((crc >> 8) & 0x00ff)) == rx_mess[mess_len - 1] && ((byte)(crc & 0x00ff)) == rx_mess[mess_len - 2] && len_wait == rx_mess.length)
        {

            // A valid reply of any length marks the link to the station as live, which lets
            // TimerTick show the list.
            if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();


            // распределить данные
            if(LEN_WAIT_READ == rx_mess.length)
            {
                // The fields at offsets 10 to 15 and 48 are read into locals by their fixed
                // offsets in the 54-byte frame.
                byte CurTime_m = rx_mess[10];
                byte CurTime_s = rx_mess[11];

                byte flags = rx_mess[12];

                byte fl_is_connected_kran1 = rx_mess[13];
                byte fl_is_connected_kran2 = rx_mess[14];

                byte LocalStation_numReg = rx_mess[15];

                byte LocalStation_Type = rx_mess[48];


                TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
                // The time is built from bytes 5, 4 and 3, in that order, so the byte with the
                // highest offset is printed first.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

                /*           параметры             */

                GlobalParam.param[100].SetVal(MyConvert.ConvByteToInt(rx_mess[17],rx_mess[18]));
                // Each numeric parameter takes six bytes as three two-byte pairs: value, min and
                // max. param[100] uses bytes 17 to 22, param[101] 23 to 28, param[102] 29 to 34,
                // param[105] 35 to 40 and param[104] 42 to 47.
                GlobalParam.param[100].SetValMin(MyConvert.ConvByteToInt(rx_mess[19],rx_mess[20]));
                GlobalParam.param[100].SetValMax(MyConvert.ConvByteToInt(rx_mess[21],rx_mess[22]));

                GlobalParam.param[101].SetVal(MyConvert.ConvByteToInt(rx_mess[23],rx_mess[24]));
                GlobalParam.param[101].SetValMin(MyConvert.ConvByteToInt(rx_mess[25],rx_mess[26]));
                GlobalParam.param[101].SetValMax(MyConvert.ConvByteToInt(rx_mess[27],rx_mess[28]));

                GlobalParam.param[102].SetVal(MyConvert.ConvByteToInt(rx_mess[29],rx_mess[30]));
                GlobalParam.param[102].SetValMin(MyConvert.ConvByteToInt(rx_mess[31],rx_mess[32]));
                GlobalParam.param[102].SetValMax(MyConvert.ConvByteToInt(rx_mess[33],rx_mess[34]));

                GlobalParam.param[105].SetVal(MyConvert.ConvByteToInt(rx_mess[35],rx_mess[36]));
                GlobalParam.param[105].SetValMin(MyConvert.ConvByteToInt(rx_mess[37],rx_mess[38]));
                GlobalParam.param[105].SetValMax(MyConvert.ConvByteToInt(rx_mess[39],rx_mess[40]));

                // On/off parameters take a single byte, passed with a zero first byte to
                // ConvByteToInt. Only their value is set here, never their bounds. param[103] is
                // at byte 41.
                GlobalParam.param[103].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[41]));

                GlobalParam.param[104].SetVal(MyConvert.ConvByteToInt(rx_mess[42],rx_mess[43]));
                GlobalParam.param[104].SetValMin(MyConvert.ConvByteToInt(rx_mess[44],rx_mess[45]));
                GlobalParam.param[104].SetValMax(MyConvert.ConvByteToInt(rx_mess[46],rx_mess[47]));

                // Bytes 48 to 51 carry param[98], param[99], param[106] and param[107], each as
                // one byte.
                GlobalParam.param[98].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[48]));
                GlobalParam.param[99].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[49]));
                GlobalParam.param[106].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[50]));
                GlobalParam.param[107].SetVal(MyConvert.ConvByteToInt((byte)0,rx_mess[51]));



                /*            флаги                */
                if((flags & (1 << 3)) != 0)  {  fl_is_wash_starting = true; }
                else  { fl_is_wash_starting = false; }


            }

            // Every accepted reply is confirmed, whether or not it carried the parameter block.
            mTCPClientService.setConfirm();

            // After a write, SendReqSaveParam sets the delay flag, so the next accepted reply only
            // clears it and skips the redraw, and the edited row keeps its spinner. For example,
            // after editing param[100], the first reply clears the flag and the second marks all
            // parameters YES and redraws.
            if(!mTCPClientService.isFlDelayRefreshStatus()) {
                // This marks every parameter as received, including ones this reply did not carry,
                // before the rows are redrawn.
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }
            else
            {
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }

    }

    /*  сервис, через который идет обмен  */

    private TCPClientService mTCPClientService;

    /* запрос общий */
    private void SendReqAllParam()
    {
        // This builds the read request for the current device. The expected length passed with it
        // is LEN_WAIT_READ, which is what ParsingAnswerServer compares with as len_wait.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 10);

        if(mTCPClientService!=null &&  mTCPClientService.isConnected()) {
            // The request is queued only when the service exists and reports a connection.
            // Otherwise this poll is dropped.
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /* запрос записи параметра */
    private void SendReqSaveParam(int addr_elem, int data)
    {
        // This builds a write of data to addr_elem. Its reply is expected to be 8 bytes long, so
        // ParsingAnswerServer confirms it without unpacking anything.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            //пауза опроса
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * On resume, every parameter is put into the receiving state, so all rows show spinners until
     * the next accepted reply marks them YES.
     */
    public void m_onResume()
    {
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }


    /**
     * This only pauses the service's resend. The visibility timer keeps ticking.
     */
    public void m_onPause()
    {
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    }


    /**
     * This stops the per-row timers through btnFinish. The panel's own timer keeps running until
     * m_onDestroy.
     */
    public void m_onStop()
    {
        btnFinish();
    }


    /**
     * A cancelled java.util.Timer cannot be scheduled again. After this call TimerTick no longer
     * runs for this panel.
     */
    public void m_onDestroy()
    {
        timer.cancel();
    }

    /*  обновление состояния  */
    private void TimerTick()
    {
        // With no service set, the list keeps its current visibility. Otherwise it is visible only
        // while the station link is up and flIsEnabled is true.
        if(mTCPClientService != null) {

            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }


        }
    }

    /**
     * This runs on the Timer's thread and only posts an empty message. As a result, TimerTick runs
     * on the handler's thread, where it may change views.
     */
    class UpdateTimeTask extends TimerTask
    {
        public void run()
        {
            handler_tim.sendEmptyMessage(0);
        }
    }

    /**
     * This is the entry point for received data. len_wait must equal the byte length the caller
     * expects, or the message is ignored.
     */
    public void m_SendToParse(String data, int len_wait)
    {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Every parameter is set to STATE_NO. The rows show "---" the next time they are redrawn,
     * since no redraw happens here.
     */
    public void m_Finish()
    {
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn()
    {
    }
    /**
     * This sends one full status request, if the service is connected.
     */
    public void m_SendMainFrame()
    {
        SendReqAllParam();
    }


    /**
     * This field is public and read by TimerTick on each tick. Changing it shows or hides the list
     * within about 100 ms.
     */
    public boolean flIsEnabled;

    public void setEnable(boolean fl)
    {
        flIsEnabled = fl;
    }

    /**
     * Without a service, the send methods do nothing, parsed replies are not confirmed through the
     * null-checked calls, and TimerTick never changes visibility.
     */
    public void setTCPClientService(TCPClientService service)
    {
        mTCPClientService = service;
    }

    /**
     * callingBackGoto calls this interface directly, so SetInterfaceCB must run before any goto
     * event arrives.
     */
    InterfaceWin callBackInterf;
    BtnParamStringCallback ParamStringCB;


    public void SetInterfaceCB(InterfaceWin iCB) {
        callBackInterf = iCB;
    }

    /**
     * The host receives the id of the row that asked to switch windows.
     */
    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

    /**
     * This maps each edited row id to a write address and sends the new value. It then marks the
     * row's parameter STATE_RCV and redraws. For example, id 100 with val 30 sends
     * SendReqSaveParam(3525, 30), and the row shows its spinner until a later reply is accepted.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        @Override
        public void callingBack(int id, int val) {

            // In each branch, RefreshStateParam already redraws the edited row along with all
            // others, so the _disp call after it draws that row again in the same state.
            if(id==106)
            {
                // Id 106 is written to address 3531.
                SendReqSaveParam(3531,val);

                GlobalParam.param[106].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn1_disp();
            }
            else
            if(id==107)
            {
                // Id 107 is written to address 3532.
                SendReqSaveParam(3532,val);

                GlobalParam.param[107].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn2_disp();
            }
            else
            if(id==100)
            {
                // Id 100 is written to address 3525.
                SendReqSaveParam(3525,val);

                GlobalParam.param[100].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoBackwashDuration_disp();
            }
            else
            if(id==101)
            {
                // Id 101 is written to address 3526.
                SendReqSaveParam(3526,val);

                GlobalParam.param[101].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoRinseDuration_disp();
            }
            else
            if(id==102)
            {
                // Id 102 is written to address 3511.
                SendReqSaveParam(3511,val);

                GlobalParam.param[102].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWasteDuration_disp();
            }
            else
            if(id==105)
            {
                // Id 105 is written to address 3529.
                SendReqSaveParam(3529,val);

                GlobalParam.param[105].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoPauseDuration_disp();
            }
            else
            if(id==103)
            {
                // Id 103 is written to address 3527.
                SendReqSaveParam(3527,val);

                GlobalParam.param[103].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashingPulse_disp();
            }
            else
            if(id==104)
            {
                // Id 104 is written to address 3528.
                SendReqSaveParam(3528,val);

                GlobalParam.param[104].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashDavlUst_disp();
            }
            else
            if(id==98)
            {
                // Id 98 is written to address 3523.
                SendReqSaveParam(3523,val);

                GlobalParam.param[98].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn1_disp();
            }
            else
            if(id==99)
            {
                // Id 99 is written to address 3524.
                SendReqSaveParam(3524,val);

                GlobalParam.param[99].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn2_disp();
            }
        }

        /**
         * No row here edits a string, so string edits are ignored.
         */
        @Override
        public void callingBackString(int id, String value) {
        }


        @Override
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        /**
         * Only id 110 is handled. It writes 0 to address 3499 without setting any parameter state.
         * The "R" marker changes only when a later 54-byte reply sets or clears bit 3 of its flags
         * byte.
         */
        @Override
        public void callingBackCommand(int id, int cmd) {
            if(id==110)
            {
                // запуск промывки
                SendReqSaveParam(3499,0);
            }
        }
    }


    /*  данные: таблица параметров  */

    final static public String KranPositionStr[] = {"АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО"};

}
