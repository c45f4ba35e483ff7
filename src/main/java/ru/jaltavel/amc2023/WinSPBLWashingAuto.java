/*
 * Shows and edits a station's automatic-washing settings as a hidden list of fifteen
 * BtnParamString rows, exchanging frames with the station through a TCPClientService. Values live
 * in the shared GlobalParam.param array, indexed by the same numbers used as row ids, and each row
 * is redrawn from that slot's value and state (received, waiting, or none). A read request queued
 * by m_SendMainFrame comes back through m_SendToParse, where ParsingAnswerServer checks CRC and
 * length, stores the decoded fields and flags, then marks every parameter received and redraws.
 * Edits arrive in BtnParamStringCallback, which queues a save request and puts that row into
 * waiting. A 100 ms Timer, bridged through a Handler, shows the list only while the station is
 * connected and setEnable(true) was called.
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

//-----------------------------------------------------------------------
public class WinSPBLWashingAuto extends RelativeLayout{

    /**
     * Tag string for identifying this screen; it is not read anywhere in this class.
     */
    public final String TAG = "WinSPBLWashingAuto";

    /**
     * Handler built in initComponent on the constructing thread; TimerTick runs here, so view
     * changes never happen on the Timer thread.
     */
    private Handler handler_tim;
    /**
     * Background timer that fires every 100 ms; m_onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Byte length of a full status frame; only frames of exactly this size have their fields
     * decoded, and read requests are queued with this length.
     */
    private static final int LEN_WAIT_READ = 56;

    private static final int m = -8;
    private static final int k = -5;

    /**
     * Rows of the list, added to LL_Win_List in the same order they are declared here.
     */
    private BtnParamString btnParStrGoSetCycleWashing;
    private BtnParamString btnParStrAutoWashType;
    private BtnParamString btnParStrAutoWashTypeHydro;
    private BtnParamString btnParStrAutoWashFiltEn1;
    private BtnParamString btnParStrAutoWashFiltEn2;
    private BtnParamString btnParStrAutoWashPosition1;
    private BtnParamString btnParStrAutoWashPosition2;
    private BtnParamString btnParStrAutoWashStart;

    private BtnParamString btnParStrAutoBackwashDuration;
    private BtnParamString btnParStrAutoRinseDuration;
    private BtnParamString btnParStrAutoPauseDuration;
    private BtnParamString btnParStrAutoWashingPulse;
    private BtnParamString btnParStrAutoWashDavlUst;
    private BtnParamString btnParStrAutoWashPumpEn1;
    private BtnParamString btnParStrAutoWashPumpEn2;


    /**
     * Container for all rows; it starts GONE and only TimerTick changes its visibility.
     */
    private LinearLayout LL_Win_List;

    /**
     * Choices for row 200; the stored value is used directly as an index, so it must stay within
     * 0..2.
     */
    public static final String[] ListAutoWashType = { "HET", "6ПОЗ.", "ГИДРОКЛ."};
    public static final String[] ListAutoWashTypeHydro  = {"5", "5+3", "5+3+3"};
    /**
     * Valve position labels for rows 108 and 109; a value of 0..4 picks one entry.
     */
    public static final String[] KranPositionStr = { "АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО"};
    /**
     * Set from bit 0x80 of byte 14 of a status frame; AutoWashStart_disp shows "R" while it is
     * true.
     */
    private boolean fl_is_wash_starting = false;
    /**
     * Bit 0x01 of byte 16 of a status frame; while false, the position 1 row shows "---" even when
     * its value was received.
     */
    private boolean fl_is_connected_autokran1 = false;
    /**
     * Bit 0x02 of byte 16 of a status frame; gates the position 2 row the same way.
     */
    private boolean fl_is_connected_autokran2 = false;

    /**
     * Connection used for all requests; it stays null until setTCPClientService is called, and
     * most methods check for that.
     */
    private TCPClientService mTCPClientService;

    /**
     * Callback object handed to BtnParamString by setCB_from_Activity; it routes row edits to save
     * requests.
     */
    BtnParamStringCallback ParamStringCB;
    /**
     * Receiver for navigation requests; callingBackGoto calls it without a null check, so
     * SetInterfaceCB must come first.
     */
    InterfaceWin callBackInterf;
    private Context mContext;
    /**
     * Read by TimerTick on each tick, so a change from setEnable shows or hides the list within
     * about 100 ms.
     */
    public boolean flIsEnabled;
    //-----------------------------------------------------------------------
    public WinSPBLWashingAuto(Context context) {
        // All setup happens in initComponent, so the timer is already running when the constructor
        // returns.
        super(context);
        mContext = context;
        initComponent();
    }
    //---------------------------------------------------
    private void initComponent(){
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.win_list, this);

        // The list stays hidden until setEnable(true) is called and the station is reported
        // connected.
        flIsEnabled = false;
        // Navigation row: its id is a menu constant rather than a parameter index, and
        // RefreshStateParam never redraws it.
        btnParStrGoSetCycleWashing = new BtnParamString(mContext, GlobalParam.MENU_WASH_CYCLE,"ЦИКЛЫ ПРОМЫВКИ",BtnParamString.BTN_PARAM_EDIT_EMPTY);

        // For every parameter row the numeric id is also its GlobalParam.param index; callingBack
        // relies on this to map an edit to the matching slot.
        btnParStrAutoWashType = new BtnParamString(mContext, 200,"Тип промывки:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListAutoWashType);
        btnParStrAutoWashTypeHydro = new BtnParamString(mContext, 201,"Тип гидрокл.:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, ListAutoWashTypeHydro);
        btnParStrAutoWashFiltEn1 = new BtnParamString(mContext, 106, "Фильтр 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashFiltEn2 = new BtnParamString(mContext, 107, "Фильтр 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashPosition1 = new BtnParamString(mContext, 108, "Положение 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, KranPositionStr);
        btnParStrAutoWashPosition2 = new BtnParamString(mContext, 109, "Положение 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, KranPositionStr);
        // Command row with id 110; pressing it reaches callingBackCommand, not callingBack, and
        // its text comes from fl_is_wash_starting rather than a parameter.
        btnParStrAutoWashStart = new BtnParamString(mContext, 110, "ЗАПУСК ПРОМЫВКИ",BtnParamString.BTN_PARAM_EDIT_COMMAND_STATUS);


        // Numeric rows 100, 101, 105 and 104 get their limits from each status frame, not from
        // initComponent.
        btnParStrAutoBackwashDuration = new BtnParamString(mContext, 100,"Обратная промывка:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoRinseDuration = new BtnParamString(mContext, 101,"Уплотнение:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoPauseDuration = new BtnParamString(mContext, 105,"Пауза:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWashingPulse = new BtnParamString(mContext, 103, "Имп. режим:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashDavlUst = new BtnParamString(mContext, 104,"Давление пром.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrAutoWashPumpEn1 = new BtnParamString(mContext, 98, "Насос 1:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
        btnParStrAutoWashPumpEn2 = new BtnParamString(mContext, 99, "Насос 2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

        // Looked up after inflate, because the container comes from the win_list layout.
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        LL_Win_List.addView(btnParStrGoSetCycleWashing);
        LL_Win_List.addView(btnParStrAutoWashType);
        LL_Win_List.addView(btnParStrAutoWashTypeHydro);
        LL_Win_List.addView(btnParStrAutoWashFiltEn1);
        LL_Win_List.addView(btnParStrAutoWashFiltEn2);
        LL_Win_List.addView(btnParStrAutoWashPosition1);
        LL_Win_List.addView(btnParStrAutoWashPosition2);
        LL_Win_List.addView(btnParStrAutoWashStart);

        LL_Win_List.addView(btnParStrAutoBackwashDuration);
        LL_Win_List.addView(btnParStrAutoRinseDuration);
        LL_Win_List.addView(btnParStrAutoPauseDuration);
        LL_Win_List.addView(btnParStrAutoWashingPulse);
        LL_Win_List.addView(btnParStrAutoWashDavlUst);
        LL_Win_List.addView(btnParStrAutoWashPumpEn1);
        LL_Win_List.addView(btnParStrAutoWashPumpEn2);

        // Hidden at start; TimerTick alone decides when the rows appear.
        LL_Win_List.setVisibility(View.GONE);

        GlobalParam.param[200].SetValMin(0);
        // List-backed parameters get 0 as the lower bound and the list length as the upper bound,
        // for example 0 and 3 for the three wash types.
        GlobalParam.param[200].SetValMax(ListAutoWashType.length);

        GlobalParam.param[201].SetValMin(0);
        GlobalParam.param[201].SetValMax(ListAutoWashTypeHydro.length);

        GlobalParam.param[108].SetValMin(0);
        GlobalParam.param[108].SetValMax(KranPositionStr.length);

        GlobalParam.param[109].SetValMin(0);
        GlobalParam.param[109].SetValMax(KranPositionStr.length);


        GlobalParam.param[95].SetValMin(0);
        GlobalParam.param[95].SetValMax(GlobalParam.OnOffStr.length);


        // A Handler made with no Looper argument binds to the current thread's looper, which is
        // what allows TimerTick to touch views.
        handler_tim = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        timer = new Timer();
        // Starts with no delay and repeats every 100 ms; each run only posts an empty message to
        // handler_tim.
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // Draws every row from whatever GlobalParam already holds, so a fresh screen may show
        // "---" or stale values until a frame arrives.
        RefreshStateParam();

        // Created last, and not registered anywhere until setCB_from_Activity is called.
        ParamStringCB = new BtnParamStringCallback();
    }

    //---------------------------------------------------
    public void setCB_from_Activity()
    {
        // Until this runs, row edits on this screen never reach ParamStringCB.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }
    //--------------------------------------------------
    private void btnFinish() {
        // Stops each row's own timer; m_onStop calls this, while the screen's timer is stopped
        // separately in m_onDestroy.
        btnParStrGoSetCycleWashing.TimerCancel();

        btnParStrAutoWashType.TimerCancel();
        btnParStrAutoWashTypeHydro.TimerCancel();
        btnParStrAutoWashFiltEn1.TimerCancel();
        btnParStrAutoWashFiltEn2.TimerCancel();
        btnParStrAutoWashPosition1.TimerCancel();
        btnParStrAutoWashPosition2.TimerCancel();
        btnParStrAutoWashStart.TimerCancel();

        btnParStrAutoBackwashDuration.TimerCancel();
        btnParStrAutoRinseDuration.TimerCancel();
        btnParStrAutoPauseDuration.TimerCancel();

        btnParStrAutoWashingPulse.TimerCancel();
        btnParStrAutoWashDavlUst.TimerCancel();
        btnParStrAutoWashPumpEn1.TimerCancel();
        btnParStrAutoWashPumpEn2.TimerCancel();
    }
    //-------------------------------------------------------------
    // Состояние параметра: 2 - значение получено, 1 - ожидание ответа, иначе - нет данных
    private void AutoWashType_disp() {

        // STATE_YES shows the list entry for the stored value, for example value 1 gives "6ПОЗ.",
        // and clears any running spinner animation.
        if(GlobalParam.param[200].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoWashType.getTVParamVal().setText( ListAutoWashType[GlobalParam.param[200].GetVal()] );
             btnParStrAutoWashType.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashType.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashType.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[200].GetState()== CodeState.STATE_RCV)  {
            // In the waiting state the text is hidden and the spinner loops until a later refresh
            // clears it.
            btnParStrAutoWashType.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashType.getIVParamVal_wait().startAnimation(btnParStrAutoWashType.anim);
            btnParStrAutoWashType.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashType.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            // Any other state shows the placeholder text "---".
            btnParStrAutoWashType.getTVParamVal().setText(  "---" );
            btnParStrAutoWashType.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashType.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashType.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashTypeHydro_disp() {

        if(GlobalParam.param[201].GetState()== CodeState.STATE_YES)   {
            // Same three-way display as the wash type row; a received value of 2 shows "5+3+3".
            btnParStrAutoWashTypeHydro.getTVParamVal().setText( ListAutoWashTypeHydro[GlobalParam.param[201].GetVal()] );
            btnParStrAutoWashTypeHydro.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashTypeHydro.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashTypeHydro.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[201].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashTypeHydro.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashTypeHydro.getIVParamVal_wait().startAnimation(btnParStrAutoWashTypeHydro.anim);
            btnParStrAutoWashTypeHydro.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashTypeHydro.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashTypeHydro.getTVParamVal().setText(  "---" );
            btnParStrAutoWashTypeHydro.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashTypeHydro.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashTypeHydro.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashFiltEn1_disp() {

        if(GlobalParam.param[106].GetState()== CodeState.STATE_YES)   {
            // On/off rows index GlobalParam.OnOffStr with the received value, so the value must
            // fall inside that array.
            btnParStrAutoWashFiltEn1.getTVParamVal().setText( GlobalParam.OnOffStr[GlobalParam.param[106].GetVal()] );
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[106].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashFiltEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().startAnimation(btnParStrAutoWashFiltEn1.anim);
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashFiltEn1.getTVParamVal().setText(  "---" );
            btnParStrAutoWashFiltEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn1.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashFiltEn2_disp() {

        if(GlobalParam.param[107].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoWashFiltEn2.getTVParamVal().setText( GlobalParam.OnOffStr[GlobalParam.param[107].GetVal()] );
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[107].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashFiltEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().startAnimation(btnParStrAutoWashFiltEn2.anim);
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashFiltEn2.getTVParamVal().setText(  "---" );
            btnParStrAutoWashFiltEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashFiltEn2.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashPosition1_disp() {

        if(GlobalParam.param[108].GetState()== CodeState.STATE_YES)   {
            if(fl_is_connected_autokran1 == true) {
                // Even with a received value, text appears only while the valve 1 flag from the
                // last status frame is set; otherwise "---" is shown.
                btnParStrAutoWashPosition1.getTVParamVal().setText(KranPositionStr[GlobalParam.param[108].GetVal()]);
            } else {
                btnParStrAutoWashPosition1.getTVParamVal().setText("---");
            }
            btnParStrAutoWashPosition1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[108].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashPosition1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().startAnimation(btnParStrAutoWashPosition1.anim);
            btnParStrAutoWashPosition1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashPosition1.getTVParamVal().setText(  "---" );
            btnParStrAutoWashPosition1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition1.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashPosition2_disp() {

        if(GlobalParam.param[109].GetState()== CodeState.STATE_YES)   {
            if(fl_is_connected_autokran2 == true) {
                // Gated by the valve 2 flag, bit 0x02 of byte 16 of the status frame.
                btnParStrAutoWashPosition2.getTVParamVal().setText(KranPositionStr[GlobalParam.param[109].GetVal()]);
            } else {
                btnParStrAutoWashPosition2.getTVParamVal().setText("---");
            }
            btnParStrAutoWashPosition2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[109].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashPosition2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().startAnimation(btnParStrAutoWashPosition2.anim);
            btnParStrAutoWashPosition2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashPosition2.getTVParamVal().setText(  "---" );
            btnParStrAutoWashPosition2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPosition2.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashStart_disp() {

        // Reflects only the flag decoded from the last status frame; this row never shows the
        // spinner.
        if(fl_is_wash_starting == true)   {
            btnParStrAutoWashStart.getTVParamVal().setText("R");
        } else {
            btnParStrAutoWashStart.getTVParamVal().setText(" ");
        }
        btnParStrAutoWashStart.getTVParamVal().setVisibility(View.VISIBLE);
        btnParStrAutoWashStart.getIVParamVal_wait().setVisibility(View.GONE);
        btnParStrAutoWashStart.getIVParamVal_wait().clearAnimation();
    }
    //-------------------------------------------------------------
    private void AutoBackwashDuration_disp() {

        if(GlobalParam.param[100].GetState()== CodeState.STATE_YES)   {
            // Numeric rows show GetValStr() instead of indexing a list, so they can't go out of
            // range the way list rows can.
            btnParStrAutoBackwashDuration.getTVParamVal().setText( GlobalParam.param[100].GetValStr() );
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[100].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoBackwashDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().startAnimation(btnParStrAutoBackwashDuration.anim);
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoBackwashDuration.getTVParamVal().setText(  "---" );
            btnParStrAutoBackwashDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoBackwashDuration.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoRinseDuration_disp() {

        if(GlobalParam.param[101].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoRinseDuration.getTVParamVal().setText( GlobalParam.param[101].GetValStr() );
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[101].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoRinseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().startAnimation(btnParStrAutoRinseDuration.anim);
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoRinseDuration.getTVParamVal().setText(  "---" );
            btnParStrAutoRinseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoRinseDuration.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoPauseDuration_disp() {

        if(GlobalParam.param[105].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoPauseDuration.getTVParamVal().setText( GlobalParam.param[105].GetValStr() );
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[105].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoPauseDuration.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().startAnimation(btnParStrAutoPauseDuration.anim);
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoPauseDuration.getTVParamVal().setText(  "---" );
            btnParStrAutoPauseDuration.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoPauseDuration.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashingPulse_disp() {

        if(GlobalParam.param[103].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoWashingPulse.getTVParamVal().setText( GlobalParam.OnOffStr[GlobalParam.param[103].GetVal()] );
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[103].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashingPulse.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().startAnimation(btnParStrAutoWashingPulse.anim);
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashingPulse.getTVParamVal().setText(  "---" );
            btnParStrAutoWashingPulse.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashingPulse.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashDavlUst_disp() {

        if(GlobalParam.param[104].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoWashDavlUst.getTVParamVal().setText( GlobalParam.param[104].GetValStr() );
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[104].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashDavlUst.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().startAnimation(btnParStrAutoWashDavlUst.anim);
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashDavlUst.getTVParamVal().setText(  "---" );
            btnParStrAutoWashDavlUst.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashDavlUst.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashPumpEn1_disp() {

        if(GlobalParam.param[98].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoWashPumpEn1.getTVParamVal().setText( GlobalParam.OnOffStr[GlobalParam.param[98].GetVal()] );
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[98].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashPumpEn1.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().startAnimation(btnParStrAutoWashPumpEn1.anim);
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashPumpEn1.getTVParamVal().setText(  "---" );
            btnParStrAutoWashPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn1.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void AutoWashPumpEn2_disp() {

        if(GlobalParam.param[99].GetState()== CodeState.STATE_YES)   {
            btnParStrAutoWashPumpEn2.getTVParamVal().setText( GlobalParam.OnOffStr[GlobalParam.param[99].GetVal()] );
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        } else if(GlobalParam.param[99].GetState()== CodeState.STATE_RCV)  {
            btnParStrAutoWashPumpEn2.anim.setRepeatCount(Animation.INFINITE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().startAnimation(btnParStrAutoWashPumpEn2.anim);
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
        } else {
            btnParStrAutoWashPumpEn2.getTVParamVal().setText(  "---" );
            btnParStrAutoWashPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrAutoWashPumpEn2.getIVParamVal_wait().clearAnimation();
        }
    }
    //-------------------------------------------------------------
    private void RefreshStateParam() {

        // Redraws the fourteen parameter-backed rows from GlobalParam; each null check skips a row
        // that has not been built yet.
        if(btnParStrAutoWashType != null)  AutoWashType_disp();
        if(btnParStrAutoWashTypeHydro != null)  AutoWashTypeHydro_disp();
        if(btnParStrAutoWashFiltEn1 != null)  AutoWashFiltEn1_disp();
        if(btnParStrAutoWashFiltEn2 != null)  AutoWashFiltEn2_disp();
        if(btnParStrAutoWashPosition1 != null)  AutoWashPosition1_disp();
        if(btnParStrAutoWashPosition2 != null)  AutoWashPosition2_disp();
        if(btnParStrAutoWashStart != null)  AutoWashStart_disp();

        if(btnParStrAutoBackwashDuration != null)  AutoBackwashDuration_disp();
        if(btnParStrAutoRinseDuration != null)  AutoRinseDuration_disp();
        if(btnParStrAutoPauseDuration != null)  AutoPauseDuration_disp();
        if(btnParStrAutoWashingPulse != null)  AutoWashingPulse_disp();
        if(btnParStrAutoWashDavlUst != null)  AutoWashDavlUst_disp();
        if(btnParStrAutoWashPumpEn1 != null)  AutoWashPumpEn1_disp();
        if(btnParStrAutoWashPumpEn2 != null)  AutoWashPumpEn2_disp();
    }
    //-------------------------------------------------------------
    private void ParsingAnswerServer(String mess, int len_wait){
        // Anything under 8 characters is dropped before conversion.
        if(mess.length()<8) return;
        byte crcHi, crcLo;
        // Every failed check does a break Lo, which leaves this block at once, so a rejected frame
        // marks nothing connected, confirms nothing and changes no values.
        Lo:{

            byte[] rx_mess = MyConvert.AsciiToByte(mess);

            int mess_len = rx_mess.length;
            // CRC covers every byte except the last two; for a 56-byte frame that is bytes 0..53,
            // and the CRC itself sits in bytes 54 and 55.
            int crc = MyCRC.Crc16(rx_mess, mess_len-2);

            // CRC16 в конце кадра: младший байт, затем старший
            crcHi = ((byte)((crc>>8) & 0x00FF));
            crcLo = ((byte)(crc & 0x00FF));
            if(crcHi != rx_mess[mess_len-1]) break Lo;	//выходим на Lo.
            if(crcLo != rx_mess[mess_len-2]) break Lo;	//выходим на Lo.
            // A frame whose CRC matches but whose length differs from what the caller expected is
            // still dropped, so an 8-byte save reply passes only when len_wait is 8.
            if(len_wait != rx_mess.length) break Lo;


            if(mTCPClientService!=null){
                // Any accepted frame marks the station connected; TimerTick reads this flag to
                // show the list.
                mTCPClientService.SetClientIsConnectedToStation();
            }

            // Only full status frames carry field data; shorter accepted frames skip straight to
            // the confirm step below.
            if(LEN_WAIT_READ == rx_mess.length){ // 56

                byte MSH_Data10 = rx_mess[10];
                byte MSH_Data11 = rx_mess[11];
                byte MSH_Data12 = rx_mess[12];
                byte MSH_Data13 = rx_mess[13];

                byte MSH_Data14 = rx_mess[14];
                byte MSH_Data15 = rx_mess[15];
                byte MSH_Data16 = rx_mess[16];
                byte MSH_Data17 = rx_mess[17];

                byte MSH_Data18 = rx_mess[18];
                byte MSH_Data19 = rx_mess[19];

                // rx_mess[5], [4], [3] - часы, минуты, секунды
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // The time view is looked up again on every status frame and filled as three
                // two-part fields joined by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

                //----------------------------------------------------------------------
                GlobalParam.param[200].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[21])); // Тип промывки
                // Single-byte fields are widened with a zero first byte, so byte 22 holding 1
                // stores 1 for filter 1.
                GlobalParam.param[106].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[22])); // Фильтр 1
                GlobalParam.param[107].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[23])); // Фильтр 2
                GlobalParam.param[108].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[24])); // Положение 1
                GlobalParam.param[109].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[25])); // Положение 2

                // Two-byte fields arrive as value, minimum and maximum triples of consecutive byte
                // pairs, replacing this parameter's limits on every frame.
                GlobalParam.param[100].SetVal(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27])); // Обратная промывка
                GlobalParam.param[100].SetValMin(MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29])); // Нижний предел Обратной промывки
                GlobalParam.param[100].SetValMax(MyConvert.ConvByteToInt(rx_mess[30], rx_mess[31])); // Верхний предел Обратной промывки

                GlobalParam.param[101].SetVal(MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33])); // Время уплотнения
                GlobalParam.param[101].SetValMin(MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]));
                GlobalParam.param[101].SetValMax(MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]));

                GlobalParam.param[105].SetVal(MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39])); // Пауза
                GlobalParam.param[105].SetValMin(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
                GlobalParam.param[105].SetValMax(MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]));

                // Pulse mode is a single byte at 44, so the next two-byte group starts at an odd
                // offset, 45.
                GlobalParam.param[103].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[44])); // Импульсный режим промывки

                GlobalParam.param[104].SetVal(MyConvert.ConvByteToInt(rx_mess[45], rx_mess[46])); // Давление промывочное
                GlobalParam.param[104].SetValMin(MyConvert.ConvByteToInt(rx_mess[47], rx_mess[48]));
                GlobalParam.param[104].SetValMax(MyConvert.ConvByteToInt(rx_mess[49], rx_mess[50]));

                GlobalParam.param[98].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[51])); 	// Насос 1
                GlobalParam.param[99].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[52]));	// Насос 2

                // Byte 53 is the last data byte, directly before the two CRC bytes at 54 and 55.
                GlobalParam.param[201].SetVal(MyConvert.ConvByteToInt((byte) 0, rx_mess[53]));	// Тип гидроклассификации (5, 5+3, 5+3+3)

                //----------------------------------------------------------------------

                if(GlobalParam.param[200].GetVal() == 2) {
                    // The hydro-type row is shown only when the wash type is 2, the third entry of
                    // ListAutoWashType; the check uses the value just stored above.
                    btnParStrAutoWashTypeHydro.setVisibility(View.VISIBLE);
                } else {
                    btnParStrAutoWashTypeHydro.setVisibility(View.GONE);
                }
                //----------------------------------------------------------------------
                if( (MSH_Data14 & 0x80) != 0)  fl_is_wash_starting = true; else fl_is_wash_starting = false;
                //----------------------------------------------------------------------
                if( (MSH_Data16 & 0x01) != 0)  fl_is_connected_autokran1 = true; else fl_is_connected_autokran1 = false;
                // Bits 0x01 and 0x02 of byte 16, together with bit 0x80 of byte 14, are read by
                // the display methods on the next refresh, not at this point.
                if( (MSH_Data16 & 0x02) != 0)  fl_is_connected_autokran2 = true; else fl_is_connected_autokran2 = false;
            }


            // Runs for every accepted frame, 56 bytes or not.
            mTCPClientService.setConfirm();

            // After a save, the delay flag makes the first accepted frame skip this step, so the
            // edited row keeps its spinner for one more frame. The values above are still stored
            // even then.
            if(!mTCPClientService.isFlDelayRefreshStatus()){
                // Every parameter is marked received at once, including rows this frame did not
                // carry, before all rows are redrawn.
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }
            else{
                // Clearing the flag here means only one frame is skipped per save request.
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }// Lo:{

    }
    //-----------------------------------------------------------------
    private void SendReqAllParam(){
        String mess=null;
        // Builds a read request with code 0x24 for the current device; the reply is expected to be
        // a LEN_WAIT_READ-byte status frame.
        mess=GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x24);

        if(mTCPClientService!=null) {
            // When there is no connection the request is dropped rather than queued, and the next
            // m_SendMainFrame tries again.
            if (mTCPClientService.isConnected()) { 
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }
    //-----------------------------------------------------------------
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess=null;

        // Builds a write of one value to a register address on the current device; the address
        // comes from callingBack, for example 0x0DB8 for the wash type.
        mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()) {
                // Queued with 8 as its final argument, the length of frame a save reply is checked
                // against when passed as len_wait.
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            }
            // Set whenever a service exists, even if the request was not queued because the
            // connection was down.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    //---------------------------------------------------
    public void m_onResume()
    {
        if(mTCPClientService!=null) {
            // Resumes the service's resend handling that m_onPause stopped.
            mTCPClientService.ResendResume();
        }

        // Every row shows the spinner until the next accepted frame marks all parameters received.
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
    //---------------------------------------------------
    public void m_onPause()
    {
        if(mTCPClientService!=null) {
            // Only the service is paused; the 100 ms screen timer keeps running.
            mTCPClientService.ResendPause();
        }
    }

    //---------------------------------------------------
    public void m_onStop()
    {
        // Only the row timers are cancelled; the screen timer keeps running until m_onDestroy.
        btnFinish();
    }
    //---------------------------------------------------
    public void m_onDestroy()
    {
        // The timer is cancelled first so that no new message can be posted after the queue below
        // is cleared.
        timer.cancel();
        // Passing null removes every pending message, so no TimerTick runs after destroy.
        handler_tim.removeCallbacksAndMessages(null);
    }
    //-----------------------------------------------------------------
    private void TimerTick(){
        // With no service attached, visibility is left as it is, which after initComponent means
        // hidden.
        if(mTCPClientService!=null) {
            // Both conditions are checked on each tick; losing either one hides the whole list on
            // the next tick.
            if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else{
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }
    //---------------------------------------------------
    public void m_SendToParse(String data, int len_wait)
    {
        // len_wait is the frame length the caller expects; the parser drops any frame whose byte
        // length differs from it.
        ParsingAnswerServer(data, len_wait);
    }
    //---------------------------------------------------
    public void m_Finish()
    {
        // Marks every parameter as having no data; rows show "---" only after the next
        // RefreshStateParam.
        GlobalParam.SetParamStateAllNo();
    }
    //---------------------------------------------------
    public void m_IsConn()
    {

    }
    //-------------------------------------------------------------
    public void m_SendMainFrame()
    {
        // Sends a request only when the service exists and reports a connection.
        SendReqAllParam();
    }
    //---------------------------------------------------
    public void setEnable(boolean fl)
    {
        // Takes effect on the next timer tick, not immediately.
        flIsEnabled = fl;
    }
    //---------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService)
    {
        // Must be called before any traffic; until then requests are skipped and TimerTick leaves
        // the list hidden.
        this.mTCPClientService=tTCPClientService;
    }
    //---------------------------------------------------
    public void SetInterfaceCB(InterfaceWin iCB)
    {
        // Required before a navigation row is pressed, since callingBackGoto does not check for
        // null.
        this.callBackInterf=iCB;
    }
    //-----------------------------------------------------------------------
    class UpdateTimeTask extends TimerTask
    {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message; the view work happens in
            // TimerTick on handler_tim's thread.
            handler_tim.sendEmptyMessage(0);
        }
    }
    //-----------------------------------------------------------------------------------
    public interface InterfaceWin{
        /**
         * Called with a row's id when a navigation row asks to open another screen.
         */
        public void cb_SetWin(int winId);
    }
    //-----------------------------------------------------------------------
    //-----------------------------------------------------------------------------------
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        @Override
        public void callingBackString(int id, String str){

        }
        //.................................................
        @Override
        public void callingBack(int id, int val) {

            // Each edit sends its value to a fixed register, marks the parameter as waiting and
            // redraws; the spinner stays until a later accepted frame, with the delay flag, sets
            // it back to received.
            if(id == 200) {
                // val is passed through unchanged as the data word, for example choosing a wash
                // type sends val to 0x0DB8.
                SendReqSaveParam(0x0DB8, val);
                GlobalParam.param[200].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashType_disp();
            } else
            if(id == 201) {
                SendReqSaveParam(0x0DB9, val);
                GlobalParam.param[201].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashTypeHydro_disp();
            } else
            if(id == 106) {
                SendReqSaveParam(0x0DCB, val);
                GlobalParam.param[106].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn1_disp();
            } else
            if(id == 107) {
                SendReqSaveParam(0x0DCC, val);
                GlobalParam.param[107].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashFiltEn2_disp();
            } else
            if(id == 108) {
                SendReqSaveParam(0x0DCD, val);
                GlobalParam.param[108].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPosition1_disp();
            } else
            if(id == 109) {
                SendReqSaveParam(0x0DCE, val);
                GlobalParam.param[109].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPosition2_disp();
            } else
            if(id == 100) {
                SendReqSaveParam(3525, val); 			//0x0DC5	//Обратная промывка
                GlobalParam.param[100].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoBackwashDuration_disp();
            } else
            if(id == 101) {
                SendReqSaveParam(3526, val); 			//0x0DC6    //Время уплотнения
                GlobalParam.param[101].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoRinseDuration_disp();
            } else
            if(id == 105) {
                SendReqSaveParam(3529, val); 			//0x0DC9	Пауза
                GlobalParam.param[105].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoPauseDuration_disp();
            } else
            if(id == 103) {
                SendReqSaveParam(3527, val); 		// 0x0DC7	Изменение импульсного режима
                GlobalParam.param[103].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashingPulse_disp();
            } else
            if(id == 104) {
                SendReqSaveParam(3528, val); 			//0x0DC8	//Давление промывочное
                GlobalParam.param[104].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashDavlUst_disp();
            } else
            if(id == 98) {
                // Pump 1 and pump 2 write to 3523 and 3524, the two addresses just below the
                // backwash duration at 3525.
                SendReqSaveParam(3523, val);
                GlobalParam.param[98].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn1_disp();
            } else
            if(id == 99) {
                SendReqSaveParam(3524, val);
                GlobalParam.param[99].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AutoWashPumpEn2_disp();
            }
        }
        //.................................................
        @Override
        public void callingBackCommand(int id, int cmd) {
            // cmd is ignored; pressing the start row always writes 0 to register 3499.
            if (id == 110) { // 110 - "ЗАПУСК ПРОМЫВКИ"
                // As with any save, this sets the delay flag, so the next accepted frame does not
                // refresh the row states.
                SendReqSaveParam(3499, 0); // Запуск промывки
            }
        }
        //.................................................
        @Override
        public void callingBackGoto(int id){
            // Passes the row id straight through, for example GlobalParam.MENU_WASH_CYCLE from the
            // wash-cycle row.
            callBackInterf.cb_SetWin (id);
        }
        //.................................................
    } // public class BtnParamStringCallback
    //-----------------------------------------------------------------------
} // public class WinSPBLWashingAuto extends RelativeLayout
//-----------------------------------------------------------------------
