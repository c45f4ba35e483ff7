/*
 * Shows and edits eight input assignment parameters, GlobalParam.param[127] to [134]. Each
 * parameter has a BtnParamString row that renders its value as a name from AssignInStr, an
 * inverted name, a waiting animation or "---". Reads go out through SendReqAllParam and come back
 * through m_SendToParse into ParsingAnswerServer, which checks the CRC and the length, copies
 * reply bytes into params 127 and 128, and repaints the rows. Edits arrive through
 * BtnParamStringCallback, which queues a write to address 300 to 307 and puts that row into its
 * waiting state. A 100 ms timer shows the list only while the station link is up and the window is
 * enabled, and the host drives the m_ lifecycle methods.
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
 * The host wires this view up after construction: setTCPClientService for traffic, SetInterfaceCB
 * for navigation and setCB_from_Activity for row edits.
 */
public class WinSP10SetPeriferyIn extends RelativeLayout
{
    public final String TAG = "WinSP10SetPeriferyIn";

    private LinearLayout LL_Win_List;

    private Context mContext;
    /**
     * Set false in initComponent and changed only by setEnable; TimerTick hides the list while it
     * is false, even when the link is up.
     */
    public boolean flIsEnabled;
    /**
     * Null until setTCPClientService is called; while it is null, TimerTick leaves the list's
     * visibility alone and both send methods queue nothing.
     */
    private TCPClientService mTCPClientService;

    private final static int NEG_FIVE  = -5;
    private final static int NEG_EIGHT = -8;
    /**
     * Byte length of a full read reply after AsciiToByte; only replies of this size carry the time
     * and params 127 and 128, while write replies are queued expecting 8 bytes.
     */
    private final static int LEN_WAIT_READ = 21;

    private Timer timer;
    private Handler handler_tim;
    /**
     * Runs on the Timer's background thread, so it only posts to handler_tim, and TimerTick then
     * touches views on the handler's thread instead of this one.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0); //вызов таймера через 0.1 сек
        }}


    /**
     * Index i names assignment code i, and a code of 100 + i is the same assignment shown with
     * "(INV)" appended; the length, 7, is also the max set on params 127 to 134.
     */
    public static final String[] AssignInStr = {
            "НЕ ИСП.", "УР.В КАН.Н1", "ВНЕШН. БЛ.", "ДАТЧ.ПОТОКА", "ДАТЧ.УРОВНЯ", "ВНЕШН.ПРОМЫВ", "ПРЕРЫВ.ФИЛЬТ"
    };

    /**
     * Rows for inputs 1 to 8, bound in order to param ids 127 to 134; that id is what callingBack
     * receives when a row is edited.
     */
    private BtnParamString btnParStrAggignIn1;
    private BtnParamString btnParStrAggignIn2;
    private BtnParamString btnParStrAggignIn3;
    private BtnParamString btnParStrAggignIn4;
    private BtnParamString btnParStrAggignIn5;
    private BtnParamString btnParStrAggignIn6;
    private BtnParamString btnParStrAggignIn7;
    private BtnParamString btnParStrAggignIn8;


    private void initComponent()
    {
        //обязательно:
        LayoutInflater  mInflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating into this view must come first so that findViewById can resolve LL_Win_List
        // here and TV_Time in ParsingAnswerServer.
        mInflater.inflate( R.layout.win_list, this );

        flIsEnabled = false;
        // mContext has to be set already; the constructor does that before calling initComponent.
        btnParStrAggignIn1 = new BtnParamString( mContext, 127, "Вход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn2 = new BtnParamString( mContext, 128, "Вход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn3 = new BtnParamString( mContext, 129, "Вход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn4 = new BtnParamString( mContext, 130, "Вход 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn5 = new BtnParamString( mContext, 131, "Вход 5:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn6 = new BtnParamString( mContext, 132, "Вход 6:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn7 = new BtnParamString( mContext, 133, "Вход 7:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );
        btnParStrAggignIn8 = new BtnParamString( mContext, 134, "Вход 8:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr );

        LL_Win_List = (LinearLayout)findViewById( R.id.LL_Win_List );

        // Only rows 1 and 2 are attached to the list; rows 3 to 8 are still built, repainted by
        // RefreshStateParam and timer-cancelled by btnFinish, but they belong to no view.
        LL_Win_List.addView( btnParStrAggignIn1 );
        LL_Win_List.addView( btnParStrAggignIn2 );

        // The list starts hidden and stays so until TimerTick sees both a live station link and
        // flIsEnabled.
        LL_Win_List.setVisibility( GONE );

        // Each of params 127 to 134 gets the range 0 to AssignInStr.length, that is 0 to 7.
        GlobalParam.param[127].SetValMin( 0 );
        GlobalParam.param[127].SetValMax( AssignInStr.length );
        GlobalParam.param[128].SetValMin( 0 );
        GlobalParam.param[128].SetValMax( AssignInStr.length );
        GlobalParam.param[129].SetValMin( 0 );
        GlobalParam.param[129].SetValMax( AssignInStr.length );
        GlobalParam.param[130].SetValMin( 0 );
        GlobalParam.param[130].SetValMax( AssignInStr.length );
        GlobalParam.param[131].SetValMin( 0 );
        GlobalParam.param[131].SetValMax( AssignInStr.length );
        GlobalParam.param[132].SetValMin( 0 );
        GlobalParam.param[132].SetValMax( AssignInStr.length );
        GlobalParam.param[133].SetValMin( 0 );
        GlobalParam.param[133].SetValMax( AssignInStr.length );
        GlobalParam.param[134].SetValMin( 0 );
        GlobalParam.param[134].SetValMax( AssignInStr.length );

        //таймер тактов:
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // This ticks every 100 ms from the start. The Timer is cancelled in m_onDestroy.
        timer.schedule(new UpdateTimeTask(), 0, 100 );//чере 100 мс работает

        //первый выход:
        RefreshStateParam();

        // Assigned last in initComponent, so it is null during the rest of construction;
        // setCB_from_Activity must be called only after the constructor returns.
        ParamStringCB = new BtnParamStringCallback();

     } //initComponent()

    /**
     * Hands this window's callback to BtnParamString through a static method, after which row
     * edits reach callingBack below.
     */
    public void setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the own timer of each of the eight rows, attached or not; reached through m_onStop.
     */
    private void btnFinish()
    {
        btnParStrAggignIn1.TimerCancel();
        btnParStrAggignIn2.TimerCancel();
        btnParStrAggignIn3.TimerCancel();
        btnParStrAggignIn4.TimerCancel();
        btnParStrAggignIn5.TimerCancel();
        btnParStrAggignIn6.TimerCancel();
        btnParStrAggignIn7.TimerCancel();
        btnParStrAggignIn8.TimerCancel();
    } //btnFinish

    /**
     * Renders param 127 into row 1 in one of three ways: the assignment name in STATE_YES, the
     * waiting animation in STATE_RCV, or "---". For example, value 102 in STATE_YES shows
     * AssignInStr[2] followed by "(INV)", and value 2 shows AssignInStr[2] alone.
     */
    private void AssignIn1_disp()
    {
        // The value must index AssignInStr (0..6), or 100..106 for the inverted form. Any other
        // value shows "---".
        if ( GlobalParam.param[127].GetState() == CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[127].GetVal() >= 100 )
                btnParStrAggignIn1.getTVParamVal().setText( AssignInStr[GlobalParam.param[127].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn1.getTVParamVal().setText( AssignInStr[GlobalParam.param[127].GetVal()] );
            btnParStrAggignIn1.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility( View.GONE );
            // Stops any animation started by the STATE_RCV branch; hiding the image alone would
            // not stop it.
            btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[127].GetState() == CodeState.STATE_RCV ) {
            // The animation repeats until a later repaint takes one of the other two branches and
            // clears it.
            btnParStrAggignIn1.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn1.getIVParamVal_wait().startAnimation( btnParStrAggignIn1.anim );
            btnParStrAggignIn1.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            // Reached for any state other than STATE_YES and STATE_RCV, and also for STATE_YES
            // with a code outside both ranges.
            btnParStrAggignIn1.getTVParamVal().setText( "---" );
            btnParStrAggignIn1.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn1.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn1_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 128 into row 2.
     */
    private void AssignIn2_disp()
    {
        if ( GlobalParam.param[128].GetState() == CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[128].GetVal() >= 100 )
                btnParStrAggignIn2.getTVParamVal().setText( AssignInStr[GlobalParam.param[128].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn2.getTVParamVal().setText( AssignInStr[GlobalParam.param[128].GetVal()] );
            btnParStrAggignIn2.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[128].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn2.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn2.getIVParamVal_wait().startAnimation( btnParStrAggignIn2.anim );
            btnParStrAggignIn2.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn2.getTVParamVal().setText( "---" );
            btnParStrAggignIn2.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn2.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn2_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 129 into row 3.
     */
    private void AssignIn3_disp()
    {
        if ( GlobalParam.param[129].GetState() == CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[129].GetVal() >= 100 )
                btnParStrAggignIn3.getTVParamVal().setText( AssignInStr[GlobalParam.param[129].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn3.getTVParamVal().setText( AssignInStr[GlobalParam.param[129].GetVal()] );
            btnParStrAggignIn3.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[129].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn3.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn3.getIVParamVal_wait().startAnimation( btnParStrAggignIn3.anim );
            btnParStrAggignIn3.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn3.getTVParamVal().setText( "---" );
            btnParStrAggignIn3.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn3.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn3_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 130 into row 4.
     */
    private void AssignIn4_disp()
    {
        if ( GlobalParam.param[130].GetState() == CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[130].GetVal() >= 100 )
                btnParStrAggignIn4.getTVParamVal().setText( AssignInStr[GlobalParam.param[130].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn4.getTVParamVal().setText( AssignInStr[GlobalParam.param[130].GetVal()] );
            btnParStrAggignIn4.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[130].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn4.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn4.getIVParamVal_wait().startAnimation( btnParStrAggignIn4.anim );
            btnParStrAggignIn4.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn4.getTVParamVal().setText( "---" );
            btnParStrAggignIn4.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn4.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn4_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 131 into row 5.
     */
    private void AssignIn5_disp()
    {
        if ( GlobalParam.param[131].GetState() == CodeState.STATE_YES && (GlobalParam.param[131].GetVal() < AssignInStr.length || (GlobalParam.param[131].GetVal() >= 100 && GlobalParam.param[131].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[131].GetVal() >= 100 )
                btnParStrAggignIn5.getTVParamVal().setText( AssignInStr[GlobalParam.param[131].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn5.getTVParamVal().setText( AssignInStr[GlobalParam.param[131].GetVal()] );
            btnParStrAggignIn5.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn5.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[131].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn5.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn5.getIVParamVal_wait().startAnimation( btnParStrAggignIn5.anim );
            btnParStrAggignIn5.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn5.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn5.getTVParamVal().setText( "---" );
            btnParStrAggignIn5.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn5.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn5_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 132 into row 6.
     */
    private void AssignIn6_disp()
    {
        if ( GlobalParam.param[132].GetState() == CodeState.STATE_YES && (GlobalParam.param[132].GetVal() < AssignInStr.length || (GlobalParam.param[132].GetVal() >= 100 && GlobalParam.param[132].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[132].GetVal() >= 100 )
                btnParStrAggignIn6.getTVParamVal().setText( AssignInStr[GlobalParam.param[132].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn6.getTVParamVal().setText( AssignInStr[GlobalParam.param[132].GetVal()] );
            btnParStrAggignIn6.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn6.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[132].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn6.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn6.getIVParamVal_wait().startAnimation( btnParStrAggignIn6.anim );
            btnParStrAggignIn6.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn6.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn6.getTVParamVal().setText( "---" );
            btnParStrAggignIn6.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn6.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn6_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 133 into row 7.
     */
    private void AssignIn7_disp()
    {
        if ( GlobalParam.param[133].GetState() == CodeState.STATE_YES && (GlobalParam.param[133].GetVal() < AssignInStr.length || (GlobalParam.param[133].GetVal() >= 100 && GlobalParam.param[133].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[133].GetVal() >= 100 )
                btnParStrAggignIn7.getTVParamVal().setText( AssignInStr[GlobalParam.param[133].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn7.getTVParamVal().setText( AssignInStr[GlobalParam.param[133].GetVal()] );
            btnParStrAggignIn7.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn7.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[133].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn7.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn7.getIVParamVal_wait().startAnimation( btnParStrAggignIn7.anim );
            btnParStrAggignIn7.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn7.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn7.getTVParamVal().setText( "---" );
            btnParStrAggignIn7.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn7.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn7_disp()

    /**
     * Same three-way rendering as AssignIn1_disp, for param 134 into row 8.
     */
    private void AssignIn8_disp()
    {
        if ( GlobalParam.param[134].GetState() == CodeState.STATE_YES && (GlobalParam.param[134].GetVal() < AssignInStr.length || (GlobalParam.param[134].GetVal() >= 100 && GlobalParam.param[134].GetVal() < 100 + AssignInStr.length)) )
        {
            if ( GlobalParam.param[134].GetVal() >= 100 )
                btnParStrAggignIn8.getTVParamVal().setText( AssignInStr[GlobalParam.param[134].GetVal() - 100] + "(INV)" );
            else
                btnParStrAggignIn8.getTVParamVal().setText( AssignInStr[GlobalParam.param[134].GetVal()] );
            btnParStrAggignIn8.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn8.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
        } else if ( GlobalParam.param[134].GetState() == CodeState.STATE_RCV ) {
            btnParStrAggignIn8.anim.setRepeatCount( Animation.INFINITE );
            btnParStrAggignIn8.getIVParamVal_wait().startAnimation( btnParStrAggignIn8.anim );
            btnParStrAggignIn8.getTVParamVal().setVisibility( View.GONE );
            btnParStrAggignIn8.getIVParamVal_wait().setVisibility( View.VISIBLE );
        } else {
            btnParStrAggignIn8.getTVParamVal().setText( "---" );
            btnParStrAggignIn8.getTVParamVal().setVisibility( View.VISIBLE );
            btnParStrAggignIn8.getIVParamVal_wait().setVisibility( View.GONE );
            btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
        }
    } //AssignIn8_disp()

    /**
     * Repaints all eight rows from GlobalParam, in order 1 to 8, skipping any row that has not
     * been created.
     */
    private void RefreshStateParam()
    {
        if ( btnParStrAggignIn1 != null ) AssignIn1_disp();
        if ( btnParStrAggignIn2 != null ) AssignIn2_disp();
        if ( btnParStrAggignIn3 != null ) AssignIn3_disp();
        if ( btnParStrAggignIn4 != null ) AssignIn4_disp();
        if ( btnParStrAggignIn5 != null ) AssignIn5_disp();
        if ( btnParStrAggignIn6 != null ) AssignIn6_disp();
        if ( btnParStrAggignIn7 != null ) AssignIn7_disp();
        if ( btnParStrAggignIn8 != null ) AssignIn8_disp();
    }

    /**
     * Validates a reply and applies it. mess is turned into bytes by MyConvert.AsciiToByte; the
     * last two bytes must equal the CRC16 of all bytes before them, low byte first, and the byte
     * count must then equal len_wait. Any failed check returns with no state changed.
     */
    private void ParsingAnswerServer( String mess, int len_wait )
    {
        if ( mess.length() < 8 )
            return;
        byte[] rx_mess = MyConvert.AsciiToByte( mess );
        int mess_len = rx_mess.length;

        // Example: for a 21-byte read reply the CRC covers bytes 0 to 18, byte 19 must equal its
        // low byte and byte 20 its high byte.
        int crc = MyCRC.Crc16( rx_mess, mess_len - 2 );

        if ((byte) ((crc >> 8) & 0xFF) != rx_mess[mess_len - 1]) return;
        if ((byte) (crc & 0xFF) != rx_mess[mess_len - 2]) return;

        // Checked after the CRC, so a valid frame of the other kind, such as an 8-byte write reply
        // while 21 bytes are awaited, is dropped before it can mark the link connected.
        if ( len_wait != rx_mess.length ) return;

        // Only a reply that passed both checks marks the client as connected, and TimerTick uses
        // that to show the list.
        if ( mTCPClientService != null )
            mTCPClientService.SetClientIsConnectedToStation();

        // Only full read replies carry data; an 8-byte write reply goes straight on to
        // confirmation.
        if ( LEN_WAIT_READ == rx_mess.length )
        {
            byte rx10 = rx_mess[10];
            byte rx11 = rx_mess[11];
            byte rx12 = rx_mess[12];
            byte rx13 = rx_mess[13];
            byte rx14 = rx_mess[14];
            byte rx15 = rx_mess[15];

            TextView TV_Time = (TextView)findViewById( R.id.TV_Time );
            // The clock is shown with byte 5 first and byte 3 last, each converted by
            // ConvByteToStr.
            TV_Time.setText( MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]) );

            // Byte 17 goes to param 127 and byte 18 to param 128, each widened with a zero high
            // byte by ConvByteToInt; params 129 to 134 get no value from this reply.
            GlobalParam.param[127].SetVal( MyConvert.ConvByteToInt( (byte) 0, rx_mess[17] ) );
            GlobalParam.param[128].SetVal( MyConvert.ConvByteToInt( (byte) 0, rx_mess[18] ) );
        }
        // Confirmation happens for every accepted reply, read or write.
        mTCPClientService.setConfirm();
        // After a write, SendReqSaveParam sets the delay flag, so the next accepted reply only
        // clears it and leaves the edited row in its waiting state; the reply after that marks all
        // params STATE_YES and repaints every row.
        if ( ! mTCPClientService.isFlDelayRefreshStatus() )
        {
            //зажигаем
            GlobalParam.SetParamStateAllYes();
            //рисуем все состояния параметров:
            RefreshStateParam();
        } else mTCPClientService.setFlDelayRefreshStatus(false);
    } //ParsingAnswerServer( String mess, int len_wait )

    /**
     * Builds the read request with GlobalParam.GetParam and queues it only while the service
     * reports a connection, awaiting a LEN_WAIT_READ-byte reply; the host triggers it through
     * m_SendMainFrame.
     */
    private void SendReqAllParam()
    {
        String mess = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 26 );

        if ( mTCPClientService != null)
            if ( mTCPClientService.isConnected() )
            {
                mTCPClientService.ResendsetDataToQueue( mess, 3, 20, 5, LEN_WAIT_READ );
            }
    } //SendReqAllParam()


    /**
     * Builds a write of data to addr_elem with GlobalParam.SetParam and queues it while connected,
     * awaiting an 8-byte reply.
     */
    private void SendReqSaveParam( int addr_elem, int data )
    {
        String mess = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0, addr_elem, data );
        if ( mTCPClientService != null)
        {
            if ( mTCPClientService.isConnected() )
            {
                mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, 8 );
            }
            // Set even when no request was queued, so the next accepted reply of either kind skips
            // its repaint once.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    } //SendReqSaveParam( int addr_elem, int data )

    /**
     * Every param is set to STATE_RCV before the repaint, so all rows show the waiting animation
     * until an accepted reply sets them to STATE_YES.
     */
    public void m_onResume() {
        if ( mTCPClientService != null)
            mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Pauses the service's resending; the window timer keeps ticking.
     */
    public void m_onPause() {
        if ( mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    /**
     * Stops only the row timers; the 100 ms window timer runs on until m_onDestroy.
     */
    public void m_onStop()
    {
        btnFinish();
    }
    /**
     * Removing queued messages as well as cancelling the Timer keeps a tick that was already
     * posted from reaching TimerTick after destroy.
     */
    public void m_onDestroy() {
        timer.cancel();
        handler_tim.removeCallbacksAndMessages( null );
    }

    //таймер
    private void TimerTick()
    {
        // Runs every 100 ms on the handler's thread; with no service set, it leaves the list as it
        // is, which after initComponent means hidden.
        if ( mTCPClientService != null)
        {
            if ( mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled )
                LL_Win_List.setVisibility( VISIBLE );
            else
                LL_Win_List.setVisibility( GONE );
        }
    }

    /**
     * Null until the end of initComponent; setCB_from_Activity passes it to BtnParamString.
     */
    BtnParamStringCallback ParamStringCB;

    /**
     * Receives row events from BtnParamString; value edits and navigation are handled, while
     * command and string events are ignored.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString
    {
        /**
         * Maps row id 127 to 134 onto write address 300 to 307, so id 129 writes address 302 with
         * val unchanged. That param is then put into STATE_RCV so its row animates until a later
         * accepted reply; any other id is ignored.
         */
        public void callingBack( int id, int val )
        {
            if      ( id == 127 ) {
                SendReqSaveParam(300, val);
                GlobalParam.param[127].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn1_disp();
            } else if ( id == 128 ) {
                SendReqSaveParam(301, val);
                GlobalParam.param[128].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn2_disp();
            } else if ( id == 129 ) {
                SendReqSaveParam(302, val);
                GlobalParam.param[129].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn3_disp();
            } else if ( id == 130 ) {
                SendReqSaveParam(303, val);
                GlobalParam.param[130].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn4_disp();
            } else if ( id == 131 ) {
                SendReqSaveParam(304, val);
                GlobalParam.param[131].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn5_disp();
            } else if ( id == 132 ) {
                SendReqSaveParam(305, val);
                GlobalParam.param[132].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn6_disp();
            } else if ( id == 133 ) {
                SendReqSaveParam(306, val);
                GlobalParam.param[133].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn7_disp();
            } else if ( id == 134 ) {
                SendReqSaveParam(307, val);
                GlobalParam.param[134].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                AssignIn8_disp();
            }
        } //callingBack

        /**
         * Forwards a navigation request to the host, so callBackInterf must have been set through
         * SetInterfaceCB first.
         */
        public void callingBackGoto( int i ) {
            callBackInterf.cb_SetWin( i );
        }
        public void callingBackCommand( int id, int command ) {}

        public void callingBackString( int id, String val ) {}

    } //class BtnParamStringCallback

    /**
     * Stores mContext before initComponent, because the rows are built from it.
     */
    public WinSP10SetPeriferyIn( Context context )
    {
        super( context );
        mContext = context;
        initComponent();
    } //WinSP10SetPeriferyIn

    /**
     * Marks all params STATE_NO without repainting; rows show "---" at their next repaint.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {
    }

    /**
     * Host entry point for polling; the request is sent only if the service is set and connected.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }

    /**
     * len_wait is the byte length this reply must have: 21 for reads and 8 for writes queued by
     * this window.
     */
    public void m_SendToParse( String data, int len_wait ) {
        ParsingAnswerServer(data, len_wait);
    }

    /**
     * Takes effect at the next timer tick, within about 100 ms.
     */
    public void setEnable( boolean fl ) {
        flIsEnabled = fl;
    } //setEnable

    public void setTCPClientService( TCPClientService tTCPClientService ) {
        mTCPClientService = tTCPClientService;
    }


    //COM
    InterfaceWin callBackInterf;
    //загрузка COM
    public void SetInterfaceCB( InterfaceWin iCB ) {
        callBackInterf = iCB;
    }
    //интерфейс ком
    public interface InterfaceWin {
        /**
         * Receives the index passed to callingBackGoto.
         */
        void cb_SetWin( int id );
    }


} //WinSP10SetPeriferyIn
