/*
 * Builds one station screen as a RelativeLayout of parameter rows and keeps it in step with the
 * device over the TCP service. Replies come in through m_SendToParse. ParsingAnswerServer checks
 * each reply's CRC and length, writes decoded values into the shared GlobalParam.param table and
 * shows or hides rows from status bits. RefreshStateParam then redraws every row from each
 * parameter's state. Setpoint edits come back through BtnParamStringCallback and go out as
 * single-parameter save requests. A 100 ms Timer posts to a Handler so TimerTick can show the list
 * only while the link is up and the window is enabled. The host must call setTCPClientService,
 * SetInterfaceCB and setCB_from_Activity, and forward its lifecycle calls to the m_on methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//=====================================================
public class WinJuniorWork extends RelativeLayout {
    public final String TAG = "WinJuniorWork";
    /**
     * Byte length of a full read reply. SendReqAllParam asks for this length, and only a reply of
     * exactly 70 bytes is decoded field by field, which keeps the fixed indices up to 67 inside
     * the array.
     */
    private static final int LEN_WAIT_READ   = 70;
    private static final int NEG_EIGHT = -8;
    private static final int NEG_FIVE = -5;

    /**
     * Written only by setEnable and starts false. TimerTick shows the list only when this is true
     * and the service reports a link to the station.
     */
    public boolean flIsEnabled;
    /**
     * Status line at the top of the window. The last full reply refreshes it through
     * StatusString.StatusStringJunior, and m_onResume resets it.
     */
    private StatusString mStatusString;
    /**
     * Alarm and sensor-check rows. They start hidden and ParsingAnswerServer shows each one only
     * while its bit is set in status3, status4 or status6 of the latest full reply.
     */
    private BtnParamString btnParStr_alarm_ext;
    private BtnParamString btnParStr_alarm_potok;
    private BtnParamString btnParStr_alarm_level_pH;
    private BtnParamString btnParStr_alarm_level_Cl;
    private BtnParamString btnParStr_alarm_level_o2;
    private BtnParamString btnParStr_alarm_level_Alg;
    private BtnParamString btnParStr_alarm_level_Floc;
    private BtnParamString btnParStr_al_sens_pH;
    private BtnParamString btnParStr_al_sens_Cl;
    private BtnParamString btnParStr_al_sens_Rx;
    /**
     * Measurement rows. The row objects expose the text views, wait icons and animations that the
     * *_disp methods drive directly.
     */
    private BtnParamString btnParStr_T_main;
    private BtnParamString btnParStr_pH_main;
    private BtnParamString btnParStr_Cl_main;
    private BtnParamString btnParStr_Rx_main;
    private BtnParamString btnParStr_o2_main;
    private BtnParamString btnParStr_Floc_main;
    private BtnParamString btnParStr_Alg_main;
    private BtnParamString btnParStr_load_main;
    /**
     * Container for every row, in the order they are added in initComponent. TimerTick switches
     * the whole list between visible and gone.
     */
    private LinearLayout LL_Win_List;

    /**
     * Set by setTCPClientService and null until then. SendReqAllParam, SendReqSaveParam,
     * m_onResume, m_onPause and TimerTick test it for null before use.
     */
    private TCPClientService mTCPClientService;

    /**
     * Static, so the value from the last parsed reply is shared by every instance of this window.
     * It comes from byte 67 and picks which of the pH, Cl, Rx and o2 rows are visible.
     */
    private static int disinf_mode = 0;	//Дезинфекция
    /**
     * Flags taken from bits of status1 in the last full reply. A value of 1 makes the matching
     * measured value and setpoint show the without_sensor text instead of the number; 0 shows the
     * number.
     */
    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;

    /**
     * Drives TimerTick every 100 ms from a background thread. It is cancelled only in m_onDestroy.
     */
    private Timer timer;
    /**
     * Created with no Looper argument, so it is bound to the thread that built this view.
     * TimerTick therefore changes views on that thread and not on the Timer thread.
     */
    private Handler handler_tim;

    private int check_pos;
    private ArrayList<CheckBox> check_box_list = new ArrayList< CheckBox >();
    private Context mContext;

    //==================================================
    public WinJuniorWork(Context context) {
        super(context);

        // Must be stored before initComponent runs, because every row and the status string are
        // built with mContext.
        mContext = context;
        // Инициализация внешнего вида
        initComponent();
    }

    //-----------------------------------------------------
    private void initComponent() {
        // Inflates win_list into this layout itself. The later findViewById calls for LL_Status,
        // LL_Win_List and TV_Time rely on that.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        // The window starts disabled, so the list stays hidden until setEnable(true) is called.
        flIsEnabled = false;

        //Строка состояния в верху окна
        mStatusString = new StatusString(mContext, 8);
        // The status string is placed into LL_Status from the inflated layout and not into the row
        // list, so it stays visible when TimerTick hides LL_Win_List.
        LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
        LL_Status.addView(mStatusString);

        // Each alarm row is built in the alarm display mode with a fixed caption, either a literal
        // or a string resource.
        btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Cl = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Cl), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_o2 = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_o2), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Alg = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Alg), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_alarm_level_Floc = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Floc), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Cl = new BtnParamString(mContext, "Проверьте датчик Cl", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        btnParStr_al_sens_Rx = new BtnParamString(mContext, "Проверьте датчик Rx", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
        // The numbers 9, 3, 7 and 21 given to the editable rows are the same ids that
        // BtnParamStringCallback.callingBack switches on and the GlobalParam.param indices it
        // updates.
        btnParStr_T_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_T_SHORT);
        btnParStr_pH_main = new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);
        btnParStr_Cl_main = new BtnParamString(mContext, 3, "Cl", BtnParamString.BTN_PARAM_EDIT_WORK_CL);
        btnParStr_Rx_main = new BtnParamString(mContext, 7, "Rx", BtnParamString.BTN_PARAM_EDIT_WORK_RX);
        btnParStr_o2_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_O2);
        btnParStr_Floc_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_FLOC);
        btnParStr_Alg_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_ALG);
        // The load row also gets the LoadPoolShort label array. PoolLoad_disp later picks from it
        // by the stored value.
        btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPoolShort);

        // Alarm rows are hidden before any reply arrives. ParsingAnswerServer shows them only when
        // their status bits are set.
        btnParStr_alarm_ext.setVisibility(View.GONE);
        btnParStr_alarm_potok.setVisibility(View.GONE);
        btnParStr_alarm_level_pH.setVisibility(View.GONE);
        btnParStr_alarm_level_Cl.setVisibility(View.GONE);
        btnParStr_alarm_level_o2.setVisibility(View.GONE);
        btnParStr_alarm_level_Alg.setVisibility(View.GONE);
        btnParStr_alarm_level_Floc.setVisibility(View.GONE);
        btnParStr_al_sens_pH.setVisibility(View.GONE);
        btnParStr_al_sens_Cl.setVisibility(View.GONE);
        btnParStr_al_sens_Rx.setVisibility(View.GONE);

        // The addView order sets the on-screen order: the alarm and sensor rows first, then
        // temperature, pH, Cl, Rx, o2, Floc, algae and load.
        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStr_alarm_ext);
        LL_Win_List.addView(btnParStr_alarm_potok);
        LL_Win_List.addView(btnParStr_alarm_level_pH);
        LL_Win_List.addView(btnParStr_alarm_level_Cl);
        LL_Win_List.addView(btnParStr_alarm_level_o2);
        LL_Win_List.addView(btnParStr_alarm_level_Alg);
        LL_Win_List.addView(btnParStr_alarm_level_Floc);
        LL_Win_List.addView(btnParStr_al_sens_pH);
        LL_Win_List.addView(btnParStr_al_sens_Cl);
        LL_Win_List.addView(btnParStr_al_sens_Rx);
        LL_Win_List.addView(btnParStr_T_main);
        LL_Win_List.addView(btnParStr_pH_main);
        LL_Win_List.addView(btnParStr_Cl_main);
        LL_Win_List.addView(btnParStr_Rx_main);
        LL_Win_List.addView(btnParStr_o2_main);
        LL_Win_List.addView(btnParStr_Floc_main);
        LL_Win_List.addView(btnParStr_Alg_main);
        LL_Win_List.addView(btnParStr_load_main);
		
		// The list stays hidden until the first TimerTick finds both a station link and
		// flIsEnabled set.
		LL_Win_List.setVisibility(View.GONE);

        // The editor range for param 21 runs from 0 to the index of the last load label. PoolLoad_disp
        // uses the stored value directly as an index into LoadPoolShort.
        GlobalParam.param[21].SetValMin(0);
        // For example, with four load labels the editor accepts 0 to 3, and each of those values
        // is a valid index.
        GlobalParam.param[21].SetValMax(GlobalParam.LoadPoolShort.length - 1);

        // Each empty message from UpdateTimeTask leads here, so TimerTick runs once per timer
        // period on the handler's thread.
        handler_tim = new Handler( ) {
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };

        //Таймер обновления
        timer = new Timer( );
        // The first run is immediate (delay 0) and then repeats every 100 ms. Each run only posts
        // a message, so no view is touched from the Timer thread.
        timer.schedule( new UpdateTimeTask(), 0, 100 );

        // Draws every row from the parameter states as they are before any reply. Any row whose
        // state is neither STATE_YES nor STATE_RCV gets its dash placeholder.
        RefreshStateParam();
        // The callback object exists from here on, but rows report edits to it only after
        // setCB_from_Activity registers it.
        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        // Registers this window's callback through a static method called on the BtnParamString
        // class rather than on any single row.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    //------------------------------------------------------------
    // возвратный вызов BtnParamString
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        /**
         * Each known id follows the same steps. It sends the new value to its device address,
         * marks that parameter STATE_RCV so its cell shows the wait animation, redraws all rows,
         * then redraws the edited value cell. For example, id 7 sends val with address 0x3C and
         * sets param[7] to STATE_RCV. An id other than 9, 3, 7 or 21 is ignored.
         */
        public void callingBack(int id, int val) {
            if(id == 9) { //pH
                // SendReqSaveParam also sets the service's delay flag. The next good reply
                // therefore does not reset all states to STATE_YES, and the edited cell keeps
                // spinning for one more exchange.
                SendReqSaveParam(0x14, val);
                GlobalParam.param[9].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                pH_val_disp();
            } else if(id == 3) { //Cl
                SendReqSaveParam(0x28, val);
                GlobalParam.param[3].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Cl_val_disp();
            } else if(id == 7) { //Rx
                SendReqSaveParam(0x3C, val);
                GlobalParam.param[7].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                Rx_val_disp();
            } else if(id == 21) { //Нагрузка
                // The load value sent here is the label index chosen in the editor, in the 0 to
                // LoadPoolShort.length - 1 range set in initComponent.
                SendReqSaveParam(0xcb2, val);
                GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
            }
        }//callingBack

        public void callingBackString(int id, String str) {
        }

        /**
         * Passes a navigation request from a row to the host activity. callBackInterf is null
         * until SetInterfaceCB has been called.
         */
        public void callingBackGoto(int id) {
            callBackInterf.cb_SetWin(id);
        }

        public  void callingBackCommand(int id, int cmd) {
        }
    }
    /**
     * Created at the end of initComponent and handed to BtnParamString by setCB_from_Activity.
     */
    BtnParamStringCallback ParamStringCB;
    //------------------------------------------------------------

    /**********************************************************/
    private void btnFinish() {
        // Stops the per-row timers of all eighteen rows. It is called from m_onStop.
        btnParStr_alarm_ext.TimerCancel();
        btnParStr_alarm_potok.TimerCancel();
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

    /**********************************************************/
    private void T_val_disp() {
        // Every *_disp method follows the same three states. STATE_YES shows the text and hides
        // the wait icon. STATE_RCV hides the text and shows a spinning wait icon. Any other state
        // shows a dash placeholder. Here param[0] fills the temperature row.
        if(GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
            btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
            btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
            // clearAnimation is needed because a wait icon left from STATE_RCV would otherwise
            // keep its infinite animation running while hidden.
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        } else if(GlobalParam.param[0].GetState() == CodeState.STATE_RCV) { 
			// The repeat count is set to infinite before each start, so the icon spins until a
			// later call in another state clears it.
			btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
			btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim); 
			btnParStr_T_main.TV_T_val.setVisibility(View.GONE);
			btnParStr_T_main.IV_wait_T_val.setVisibility(View.VISIBLE);
        } else {
            // The dash pattern only marks a missing value; each cell uses its own dash pattern.
            btnParStr_T_main.TV_T_val.setText("--.-");
			btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
			btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
    }

    /**********************************************************/
    private void pH_val_disp() {
        // The measured pH in param[8] counts as present only when its value is below 1000. For
        // example, a STATE_YES value of 1200 fails the first test, is not STATE_RCV, and so shows
        // "-.-".
        if(GlobalParam.param[8].GetState() == CodeState.STATE_YES && GlobalParam.param[8].GetVal() < 1000) {
            // When status1 reported the pH sensor flag, the cell shows the without_sensor text in
            // place of the number, though the value is still stored in param[8].
            if(pH_sensor == 0)
                btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
            else				
                btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
			btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        } else if(GlobalParam.param[8].GetState() == CodeState.STATE_RCV) {
			btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
			btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);
			btnParStr_pH_main.TV_pH_val.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_val.setText("-.-");
			btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
    }

    /**********************************************************/
    private void pH_ust_disp() {
        // Setpoint cell for param[9]. It uses the smaller anim_small animation and the same
        // pH_sensor switch as the measured value.
        if(GlobalParam.param[9].GetState() == CodeState.STATE_YES) {
            if(pH_sensor == 0)
                btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
            else
                btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
			btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        } else if(GlobalParam.param[9].GetState() == CodeState.STATE_RCV) {
			btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);
			btnParStr_pH_main.TV_pH_ust.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_ust.setText("-.-");
			btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }

    }

    /**********************************************************/
    private void pH_norm_disp() {
        // Shows param[10] as GetValStr formats it. Unlike the value and setpoint cells, it has no
        // sensor switch and no upper bound.
        if(GlobalParam.param[10].GetState() == CodeState.STATE_YES) {
            btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        } else if(GlobalParam.param[10].GetState() == CodeState.STATE_RCV) {
			btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_norm.setText("---.-");
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
        }
    }

    /**********************************************************/
    private void pH_today_disp() {
        // Fills the pH "today" cell from param[11], which ParsingAnswerServer decodes from bytes
        // 64 and 65.
        if(GlobalParam.param[11].GetState() == CodeState.STATE_YES) {
            btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
			btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        } else if(GlobalParam.param[11].GetState() == CodeState.STATE_RCV) {
			btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);
			btnParStr_pH_main.TV_pH_today.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.VISIBLE);
        } else {
            btnParStr_pH_main.TV_pH_today.setText("---.-");
			btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
        }

    }

    /**********************************************************/
    private void Cl_val_disp() {
        // Measured Cl in param[2], with the same below-1000 rule as pH. Cl_sensor set to 1 swaps
        // in the without_sensor text.
        if(GlobalParam.param[2].GetState() == CodeState.STATE_YES && GlobalParam.param[2].GetVal() < 1000) {
            if(Cl_sensor == 0)
                btnParStr_Cl_main.TV_Cl_val.setText(GlobalParam.param[2].GetValStr());
            else
                btnParStr_Cl_main.TV_Cl_val.setText(R.string.without_sensor);
			btnParStr_Cl_main.TV_Cl_val.setVisibility(View.VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        } else if(GlobalParam.param[2].GetState() == CodeState.STATE_RCV) {
			btnParStr_Cl_main.anim.setRepeatCount(Animation.INFINITE);
			btnParStr_Cl_main.IV_wait_Cl_val.startAnimation(btnParStr_Cl_main.anim);
			btnParStr_Cl_main.TV_Cl_val.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_val.setText("-.--");
			btnParStr_Cl_main.TV_Cl_val.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
        }
    }

    /**********************************************************/
    private void Cl_ust_disp() {
        // Cl setpoint in param[3]. Its editor limits also come from each full reply, in bytes 32
        // to 35.
        if(GlobalParam.param[3].GetState() == CodeState.STATE_YES) {
            if(Cl_sensor == 0)
                btnParStr_Cl_main.TV_Cl_ust.setText(GlobalParam.param[3].GetValStr());
            else
                btnParStr_Cl_main.TV_Cl_ust.setText(R.string.without_sensor);
			btnParStr_Cl_main.TV_Cl_ust.setVisibility(View.VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        } else if(GlobalParam.param[3].GetState() == CodeState.STATE_RCV) {
			btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Cl_main.IV_wait_Cl_ust.startAnimation(btnParStr_Cl_main.anim_small);
			btnParStr_Cl_main.TV_Cl_ust.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_ust.setText("-.--");
			btnParStr_Cl_main.TV_Cl_ust.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
        }
    }

    /**********************************************************/
    private void Cl_norm_disp() {
        // Fills the Cl norm cell from param[4], decoded from bytes 46 and 47 of a full reply.
        if(GlobalParam.param[4].GetState() == CodeState.STATE_YES) {
            btnParStr_Cl_main.TV_Cl_norm.setText(GlobalParam.param[4].GetValStr());
			btnParStr_Cl_main.TV_Cl_norm.setVisibility(View.VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        } else if(GlobalParam.param[4].GetState() == CodeState.STATE_RCV) {
			btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Cl_main.IV_wait_Cl_norm.startAnimation(btnParStr_Cl_main.anim_small);
			btnParStr_Cl_main.TV_Cl_norm.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_norm.setText("---.-");
			btnParStr_Cl_main.TV_Cl_norm.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
        }
    }

    /**********************************************************/
    private void Cl_today_disp() {
        // Fills the Cl "today" cell from param[5], decoded from bytes 62 and 63.
        if(GlobalParam.param[5].GetState() == CodeState.STATE_YES) {
            btnParStr_Cl_main.TV_Cl_today.setText(GlobalParam.param[5].GetValStr());
			btnParStr_Cl_main.TV_Cl_today.setVisibility(View.VISIBLE);
            btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        } else if(GlobalParam.param[5].GetState() == CodeState.STATE_RCV) {
			btnParStr_Cl_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Cl_main.IV_wait_Cl_today.startAnimation(btnParStr_Cl_main.anim_small);
			btnParStr_Cl_main.TV_Cl_today.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Cl_main.TV_Cl_today.setText("---.-");
			btnParStr_Cl_main.TV_Cl_today.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(View.GONE);
            btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
        }

    }

    /**********************************************************/
    private void Rx_val_disp() {
        // Measured Rx in param[6], with the same below-1000 rule. Rx_sensor set to 1 swaps in the
        // without_sensor text.
        if(GlobalParam.param[6].GetState() == CodeState.STATE_YES && GlobalParam.param[6].GetVal() < 1000) {
            if(Rx_sensor == 0)
                btnParStr_Rx_main.TV_Rx_val.setText(GlobalParam.param[6].GetValStr());
            else
                btnParStr_Rx_main.TV_Rx_val.setText(R.string.without_sensor);
			btnParStr_Rx_main.TV_Rx_val.setVisibility(View.VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        } else if(GlobalParam.param[6].GetState() == CodeState.STATE_RCV) {
			btnParStr_Rx_main.anim.setRepeatCount(Animation.INFINITE);
			btnParStr_Rx_main.IV_wait_Rx_val.startAnimation(btnParStr_Rx_main.anim);
			btnParStr_Rx_main.TV_Rx_val.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_val.setText("---");
			btnParStr_Rx_main.TV_Rx_val.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
        }
    }

    /**********************************************************/
    private void Rx_ust_disp() {
        // Rx setpoint in param[7]. The editor limits come from bytes 28 to 31 of a full reply.
        if(GlobalParam.param[7].GetState() == CodeState.STATE_YES) {
            if(Rx_sensor == 0)
                btnParStr_Rx_main.TV_Rx_ust.setText(GlobalParam.param[7].GetValStr());
            else
                btnParStr_Rx_main.TV_Rx_ust.setText(R.string.without_sensor);
			btnParStr_Rx_main.TV_Rx_ust.setVisibility(View.VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        } else if(GlobalParam.param[7].GetState() == CodeState.STATE_RCV) {
			btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Rx_main.IV_wait_Rx_ust.startAnimation(btnParStr_Rx_main.anim_small);
			btnParStr_Rx_main.TV_Rx_ust.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_ust.setText("---");
			btnParStr_Rx_main.TV_Rx_ust.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
        }

    }

    /**********************************************************/
    private void Rx_norm_disp() {
        // Fills the Rx row's norm cell using the three-state pattern with the small wait
        // animation, without any sensor switch.
        if(GlobalParam.param[4].GetState() == CodeState.STATE_YES) {
            btnParStr_Rx_main.TV_Rx_norm.setText(GlobalParam.param[4].GetValStr());
			btnParStr_Rx_main.TV_Rx_norm.setVisibility(View.VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        } else if(GlobalParam.param[4].GetState() == CodeState.STATE_RCV) {
			btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Rx_main.IV_wait_Rx_norm.startAnimation(btnParStr_Rx_main.anim_small);
			btnParStr_Rx_main.TV_Rx_norm.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_norm.setText("---.-");
			btnParStr_Rx_main.TV_Rx_norm.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
        }
    }

    /**********************************************************/
    private void Rx_today_disp() {
        // Fills the Rx row's "today" cell using the same three-state pattern with the small
        // animation.
        if(GlobalParam.param[5].GetState() == CodeState.STATE_YES) {
            btnParStr_Rx_main.TV_Rx_today.setText(GlobalParam.param[5].GetValStr());
			btnParStr_Rx_main.TV_Rx_today.setVisibility(View.VISIBLE);
            btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        } else if(GlobalParam.param[5].GetState() == CodeState.STATE_RCV) {
			btnParStr_Rx_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Rx_main.IV_wait_Rx_today.startAnimation(btnParStr_Rx_main.anim_small);
			btnParStr_Rx_main.TV_Rx_today.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Rx_main.TV_Rx_today.setText("---.-");
			btnParStr_Rx_main.TV_Rx_today.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(View.GONE);
            btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
        }

    }

    /**********************************************************/
    private void o2_norm_disp() {
        // Fills the o2 norm cell from param[18]. The whole o2 row is visible only in disinfection
        // modes 4 and 5.
        if(GlobalParam.param[18].GetState() == CodeState.STATE_YES) {
            btnParStr_o2_main.TV_o2_norm.setText(GlobalParam.param[18].GetValStr());
			btnParStr_o2_main.TV_o2_norm.setVisibility(View.VISIBLE);
            btnParStr_o2_main.IV_wait_o2_norm.setVisibility(View.GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        } else if(GlobalParam.param[18].GetState() == CodeState.STATE_RCV) {
			btnParStr_o2_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_o2_main.IV_wait_o2_norm.startAnimation(btnParStr_o2_main.anim_small);
			btnParStr_o2_main.TV_o2_norm.setVisibility(View.GONE);
			btnParStr_o2_main.IV_wait_o2_norm.setVisibility(View.VISIBLE);
        } else {
            btnParStr_o2_main.TV_o2_norm.setText("---.-");
			btnParStr_o2_main.TV_o2_norm.setVisibility(View.VISIBLE);
			btnParStr_o2_main.IV_wait_o2_norm.setVisibility(View.GONE);
            btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
        }
    }

    /**********************************************************/
    private void Floc_norm_disp() {
        // Fills the Floc norm cell from param[19]. The Floc row itself is visible only while bit
        // 0x40 of status4 is set.
        if(GlobalParam.param[19].GetState() == CodeState.STATE_YES) {
            btnParStr_Floc_main.TV_Floc_norm.setText(GlobalParam.param[19].GetValStr());
			btnParStr_Floc_main.TV_Floc_norm.setVisibility(View.VISIBLE);
            btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(View.GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        } else if(GlobalParam.param[19].GetState() == CodeState.STATE_RCV) {
			btnParStr_Floc_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Floc_main.IV_wait_Floc_norm.startAnimation(btnParStr_Floc_main.anim_small);
			btnParStr_Floc_main.TV_Floc_norm.setVisibility(View.GONE);
			btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Floc_main.TV_Floc_norm.setText("---.-");
			btnParStr_Floc_main.TV_Floc_norm.setVisibility(View.VISIBLE);
			btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(View.GONE);
            btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
        }
    }

    /**********************************************************/
    private void Alg_norm_disp() {
        // Fills the algae norm cell from param[20]. The row is visible only while bit 0x80 of
        // status4 is set.
        if(GlobalParam.param[20].GetState() == CodeState.STATE_YES) {
            btnParStr_Alg_main.TV_Alg_norm.setText(GlobalParam.param[20].GetValStr());
			btnParStr_Alg_main.TV_Alg_norm.setVisibility(View.VISIBLE);
            btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(View.GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        } else if(GlobalParam.param[20].GetState() == CodeState.STATE_RCV) {
			btnParStr_Alg_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_Alg_main.IV_wait_Alg_norm.startAnimation(btnParStr_Alg_main.anim_small);
			btnParStr_Alg_main.TV_Alg_norm.setVisibility(View.GONE);
			btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(View.VISIBLE);
        } else {
            btnParStr_Alg_main.TV_Alg_norm.setText("---.-");
			btnParStr_Alg_main.TV_Alg_norm.setVisibility(View.VISIBLE);
			btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(View.GONE);
            btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
        }
    }

    /**********************************************************/
    private void PoolLoad_disp() {
        // The stored load value is used directly as an index into LoadPoolShort.
        // ParsingAnswerServer replaces out-of-range bytes with 0, and the editor range stops at
        // the last label. For example, a value of 2 shows LoadPoolShort[2].
        if(GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
            btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPoolShort[ GlobalParam.param[21].GetVal() ]);
            btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        } else if(GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
			btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
			btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);
			btnParStr_load_main.TV_Load.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.VISIBLE);
        } else {
            // No placeholder text is set in this branch, so the label from the last STATE_YES draw
            // stays on screen.
            btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
    }

    /**********************************************************/
    private void RefreshStateParam() {
        // Redraws every measurement cell from GlobalParam state. The null guards let it run safely
        // whenever a row field has not been assigned yet. It does not change which rows are
        // visible.
        if(btnParStr_T_main != null) 	 T_val_disp();
        //pH
        if(btnParStr_pH_main != null) 	 pH_val_disp();
        if(btnParStr_pH_main != null) 	 pH_ust_disp();
        if(btnParStr_pH_main != null) 	 pH_norm_disp();
        if(btnParStr_pH_main != null) 	 pH_today_disp();
        //Cl
        if(btnParStr_Cl_main != null)    Cl_val_disp();
        if(btnParStr_Cl_main != null)    Cl_ust_disp();
        if(btnParStr_Cl_main != null)    Cl_norm_disp();
        if(btnParStr_Cl_main != null)    Cl_today_disp();
        //Rx
        if(btnParStr_Rx_main != null)    Rx_val_disp();
        if(btnParStr_Rx_main != null)    Rx_ust_disp();
        if(btnParStr_Rx_main != null)    Rx_norm_disp();
        if(btnParStr_Rx_main != null)    Rx_today_disp();
        //o2
        if(btnParStr_o2_main != null)    o2_norm_disp();

        if(btnParStr_Floc_main != null)  Floc_norm_disp();
        if(btnParStr_Alg_main != null)   Alg_norm_disp();

        if(btnParStr_load_main != null) 	 PoolLoad_disp();
    }
//==================================================
private void ParsingAnswerServer(String mess, int len_wait) {
    // Replies shorter than 8 characters are dropped before any conversion or CRC work.
    if(mess.length() < 8)
        return;

    byte rx_mess[] = MyConvert.AsciiToByte(mess); //Преобразовать строку HEX в массив байт

    int mess_len = rx_mess.length;

    // The CRC covers every byte except the last two. The reply must carry the low byte next to
    // last and the high byte last. For a 70-byte reply, the CRC is over bytes 0 to 67, with its
    // low byte in byte 68 and its high byte in byte 69.
    int crc = MyCRC.Crc16(rx_mess, mess_len - 2);

    if((byte)((crc>>8) & 0x0ff) == rx_mess[mess_len - 1] && (byte)(crc & 0x0ff) == rx_mess[mess_len - 2]) {
        // The decoded length must equal the length the request said to wait for. On a mismatch
        // nothing is stored, confirmed or redrawn.
        if(len_wait == rx_mess.length) {
            // Marks the link as up. TimerTick reads this each tick to decide whether the list is
            // shown.
            if(mTCPClientService != null)
                mTCPClientService.SetClientIsConnectedToStation(); //Есть связь со станцией

            // Only the 70-byte read reply is decoded field by field. A shorter reply that passed
            // the checks, such as the 8 bytes expected after a save, goes straight to setConfirm.
            if(LEN_WAIT_READ == rx_mess.length) {
                // Status bytes 10 to 15 drive the alarm rows, the sensor flags and the status
                // string. status7 is always zero here.
                byte status1 = rx_mess[10];
                byte status2 = rx_mess[11];
                byte status3 = rx_mess[12];
                byte status4 = rx_mess[13];
                byte status5 = rx_mess[14];
                byte status6 = rx_mess[15];
                byte status7 = 0x00;

                // The clock text is built from bytes 5, 4 and 3 in that order, joined by colons.
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+MyConvert.ConvByteToStr(rx_mess[3]));

                //pH
                GlobalParam.param[8].SetVal( MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]) );
                //pH Ust
                GlobalParam.param[9].SetVal( MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]) );
                // The setpoint's editor limits come from the reply, so each full reply can change
                // the allowed range. Params 7, 3 and 1 get their limits the same way below.
                GlobalParam.param[9].SetValMin( MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]) );
                GlobalParam.param[9].SetValMax( MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]) );
                //pH Norm
                GlobalParam.param[10].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49])) );
                // Fills the value shown by pH_today_disp. Like the other norm and today values, it
                // is passed through ConvMyFloatToDWordAccuracy before storing.
                GlobalParam.param[11].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[64], rx_mess[65])) );
                //Cl
                GlobalParam.param[2].SetVal( MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45]) );
                //Rx
                GlobalParam.param[6].SetVal( MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]) );
                //Rx Ust
                GlobalParam.param[7].SetVal( MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]) );
                // Rx setpoint limits come from bytes 28 to 31.
                GlobalParam.param[7].SetValMin( MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29]) );
                GlobalParam.param[7].SetValMax( MyConvert.ConvByteToInt(rx_mess[30], rx_mess[31]) );
                //Cl Ust
                GlobalParam.param[3].SetVal( MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]) );
                // Cl setpoint limits come from bytes 32 to 35.
                GlobalParam.param[3].SetValMin( MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33]) );
                GlobalParam.param[3].SetValMax( MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]) );
                //Cl Norm
                GlobalParam.param[4].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47])) );
                //Cl Today
                GlobalParam.param[5].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[62], rx_mess[63])) );
                //T
                GlobalParam.param[0].SetVal( MyConvert.ConvByteToInt(rx_mess[56], rx_mess[57]) );
                //o2 Ust
                GlobalParam.param[1].SetVal( MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]) );
                // Param 1 gets its value from bytes 22–23 and its limits from bytes 36 to 39.
                GlobalParam.param[1].SetValMin( MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]) );
                GlobalParam.param[1].SetValMax( MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39]) );
                //o2 Norm
                GlobalParam.param[18].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51])) );
                //Floc Norm
                GlobalParam.param[19].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53])) );
                //Alg Norm
                GlobalParam.param[20].SetVal( MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[54], rx_mess[55])) );
                // Нагрузка бассейна
                if(rx_mess[66] <= (GlobalParam.LoadPoolShort.length - 1) && rx_mess[66] >= 0)
                    GlobalParam.param[21].SetVal( rx_mess[66] );
                else
                    GlobalParam.param[21].SetVal( 0 );

                // Byte 67 is stored as a signed value. Modes 0 and 1 show the same rows, as do
                // modes 4 and 5. A value outside 0 to 5 matches no branch and leaves the rows as
                // the previous mode set them.
                disinf_mode = rx_mess[67];		//Дезинфекция
                if(disinf_mode == 0) {	//Cl, Rx, pH
                    btnParStr_pH_main.setVisibility(View.VISIBLE);
                    btnParStr_Cl_main.setVisibility(View.VISIBLE);
                    btnParStr_Rx_main.setVisibility(View.VISIBLE);
                    btnParStr_o2_main.setVisibility(View.GONE);
                } else if(disinf_mode == 1) {	//Cl, Rx, pH
                    btnParStr_pH_main.setVisibility(View.VISIBLE);
                    btnParStr_Cl_main.setVisibility(View.VISIBLE);
                    btnParStr_Rx_main.setVisibility(View.VISIBLE);
                    btnParStr_o2_main.setVisibility(View.GONE);
                } else if(disinf_mode == 2) {	//Cl, pH
                    btnParStr_pH_main.setVisibility(View.VISIBLE);
                    btnParStr_Cl_main.setVisibility(View.VISIBLE);
                    btnParStr_Rx_main.setVisibility(View.GONE);
                    btnParStr_o2_main.setVisibility(View.GONE);
                } else if(disinf_mode == 3) {	//Rx, pH
                    btnParStr_pH_main.setVisibility(View.VISIBLE);
                    btnParStr_Cl_main.setVisibility(View.GONE);
                    btnParStr_Rx_main.setVisibility(View.VISIBLE);
                    btnParStr_o2_main.setVisibility(View.GONE);
                } else if(disinf_mode == 4) {	//o2, pH
                    btnParStr_pH_main.setVisibility(View.VISIBLE);
                    btnParStr_o2_main.setVisibility(View.VISIBLE);
                    btnParStr_Cl_main.setVisibility(View.GONE);
                    btnParStr_Rx_main.setVisibility(View.GONE);
                } else if(disinf_mode == 5) {	//o2, pH
                    btnParStr_pH_main.setVisibility(View.VISIBLE);
                    btnParStr_o2_main.setVisibility(View.VISIBLE);
                    btnParStr_Cl_main.setVisibility(View.GONE);
                    btnParStr_Rx_main.setVisibility(View.GONE);
                }

                //Авария Внешняя блокировка
                if((status3 & 1) != 0x00) btnParStr_alarm_ext.setVisibility(View.VISIBLE);
                else btnParStr_alarm_ext.setVisibility(View.GONE);
                //Авария потока
                if((status3 & 0x40) != 0x00) btnParStr_alarm_potok.setVisibility(View.VISIBLE);
                else btnParStr_alarm_potok.setVisibility(View.GONE);

                //Авария уровня pH
                if((status4 & 1) != 0x00) btnParStr_alarm_level_pH.setVisibility(View.VISIBLE);
                else btnParStr_alarm_level_pH.setVisibility(View.GONE);
                //Авария уровня Cl
                if((((status4 & 2) != 0x00) || (status4 & 4) != 0x00 )) btnParStr_alarm_level_Cl.setVisibility(View.VISIBLE);
                else btnParStr_alarm_level_Cl.setVisibility(View.GONE);
                //Авария уровня o2
                if((status4 & 8)  != 0x00) btnParStr_alarm_level_o2.setVisibility(View.VISIBLE);
                else btnParStr_alarm_level_o2.setVisibility(View.GONE);
                //Авария уровня Floc
                if((status4 & 0x10) != 0x00) btnParStr_alarm_level_Floc.setVisibility(View.VISIBLE);
                else btnParStr_alarm_level_Floc.setVisibility(View.GONE);
                //Авария уровня Alg
                if((status4 & 0x20) != 0x00) btnParStr_alarm_level_Alg.setVisibility(View.VISIBLE);
                else btnParStr_alarm_level_Alg.setVisibility(View.GONE);

                //Проверьте датчик pH
                if((status6 & 0x20) != 0x00) btnParStr_al_sens_pH.setVisibility(View.VISIBLE);
                else btnParStr_al_sens_pH.setVisibility(View.GONE);
                //Проверьте датчик Cl
                if((status6 & 0x40) != 0x00) btnParStr_al_sens_Cl.setVisibility(View.VISIBLE);
                else btnParStr_al_sens_Cl.setVisibility(View.GONE);
                //Проверьте датчик Rx
                if((status6  & 0x80) != 0x00) btnParStr_al_sens_Rx.setVisibility(View.VISIBLE);
                else btnParStr_al_sens_Rx.setVisibility(View.GONE);

                //Floc
                if((status4 & 0x40) != 0x00) 	btnParStr_Floc_main.setVisibility(View.VISIBLE);
                else 							btnParStr_Floc_main.setVisibility(View.GONE);
                //Alg
                if((status4 & 0x80) != 0x00)	btnParStr_Alg_main.setVisibility(View.VISIBLE);
                else							btnParStr_Alg_main.setVisibility(View.GONE);

                // Sensor flags come from status1 bits 0x01 (pH), 0x04 (Cl) and 0x10 (Rx). For
                // example, status1 = 0x05 sets pH_sensor and Cl_sensor to 1 and Rx_sensor to 0.
                // They only change the display at the next RefreshStateParam.
                if((status1 & 0x01) != 0x00)    pH_sensor = 1;
                else                            pH_sensor = 0;
                if((status1 & 0x04) != 0x00)    Cl_sensor = 1;
                else                            Cl_sensor = 0;
                if((status1 & 0x10) != 0x00)    Rx_sensor = 1;
                else                            Rx_sensor = 0;

                //Строка состояния
                StatusString.StatusStringJunior(mStatusString, status1, status2, status3, status4, status5, status6, status7, disinf_mode);
            } //LEN_WAIT_READ == rx_mess.length

            // Confirms every reply that passed the CRC and length checks, whether it was a full
            // read or a short save reply.
            mTCPClientService.setConfirm();

            //Отложенное обновление статуса параметров
            if(mTCPClientService.isFlDelayRefreshStatus() == false) {
                // The normal path marks every parameter STATE_YES and redraws, replacing wait
                // icons with values. After a save, this reply only clears the flag. For example,
                // after a pH setpoint edit the first good reply clears the flag, and the following
                // one redraws with the new value.
                GlobalParam.SetParamStateAllYes();
                //Заново отобразить
                RefreshStateParam();
            } else {
                // Clearing the flag here means only one reply is skipped per save request.
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
        }//if(len_wait == rx_mess.length)
    }
}

    /*******************************************************************************************/
    // запросить ВСЕ параметры
    private void SendReqAllParam() {
        // Builds the read-all request and queues it only while the service reports a connection.
        // The request waits for a 70-byte reply, which is what triggers the full decode.
        String mess = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 0);
        if(mTCPClientService != null && mTCPClientService.isConnected()) {
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
        }
    }

    /*******************************************************************************************/
    //сохранить одиночный параметр
    private void SendReqSaveParam(int addr_elem, int data) {
        // Builds a write of data to addr_elem. It is queued only when connected, and the queue
        // waits for an 8-byte reply.
        String mess = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if(mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);

            // The delay flag is set whether or not the request was queued. The next good reply
            // therefore clears the flag instead of marking all parameters STATE_YES.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    //===========================================
    public void m_onResume(){
        // Resumes the service's resend queue, then marks every parameter STATE_RCV so all cells
        // show wait icons until the next good reply resets them.
        if(mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV();
        //Заново отобразить
        RefreshStateParam();

        //Строка состояния
        if(mStatusString != null) mStatusString.resetState();
    }

    //---------------------------------------------------------------------------
    public void m_onPause(){
        // Pauses the service's resend queue. The 100 ms timer keeps running during a pause.
        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    //---------------------------------------------------------------------------
    public void m_onStop() {
        // Stops the rows' own timers. The window timer is only cancelled in m_onDestroy.
        btnFinish();
    }

    public void m_onDestroy() {
        // Cancelling the Timer first stops new posts, then removing pending messages drops any
        // tick already queued, so TimerTick does not run after destroy.
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);
    }

    //=================================================================
    //Таймер
    private void TimerTick() {
        // With no service set, the list keeps whatever visibility it last had, which is gone from
        // initComponent until a service is attached.
        if(mTCPClientService != null) {
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled == true) {
                LL_Win_List.setVisibility(View.VISIBLE);
            } else {
                LL_Win_List.setVisibility(View.GONE);
            }
        }
    }

    //------------------------------------------------------------
    // Таймер обновления
    class UpdateTimeTask extends TimerTask {
        /**
         * Runs on the Timer thread and only posts message 0. All view work happens in TimerTick on
         * the handler's thread.
         */
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    //------------------------------------------------------------------------
    //=================================================================
    //Данные для разбора
    public void m_SendToParse(String data, int len_wait) {
        // Entry point for each raw reply from the service. len_wait is the reply length that the
        // matching request asked for.
        ParsingAnswerServer(data, len_wait);
    }

    //----------------------------------------------------------------------
    public void m_Finish() {
        // Marks every parameter STATE_NO without redrawing. Cells change only at the next
        // RefreshStateParam.
        GlobalParam.SetParamStateAllNo();
    }

    //----------------------------------------------------------------------
    public void m_IsConn() {
    }

    //----------------------------------------------------------------------
    //Послать запрос
    public void m_SendMainFrame() {
        // Sends the read-all request. Its 70-byte reply is what refreshes every row and alarm.
        SendReqAllParam();
    }
    //---------------------------------------------------------------------------
    public void setEnable(boolean fl) {
        // Only TimerTick reads this flag, so the list appears or disappears within one 100 ms
        // tick.
        flIsEnabled = fl;
    }

    //---------------------------------------------------------------------------
    public void setTCPClientService(TCPClientService tTCPClientService) {
        // May be called after construction. Until it is, replies cannot be confirmed and no
        // requests are sent.
        mTCPClientService = tTCPClientService;
    }

    //----------------------------------------------------------------------------
    //экземпляр интерфейса callBackInterf
    public interface InterfaceWin {
        /**
         * Receives the id passed to callingBackGoto by a row, so the host activity can switch
         * windows.
         */
        public void cb_SetWin(int sel);
    }

    /**
     * Null until SetInterfaceCB is called. callingBackGoto uses it without a check.
     */
    InterfaceWin callBackInterf;

    //----------------------------------------------------------------------------
    //Установим callBackInterf для вызовов из Активности
    public void SetInterfaceCB(InterfaceWin iCB) {
        // Stores the activity's handler for navigation requests from the rows.
        callBackInterf = iCB;
    }

}
//=====================================================
