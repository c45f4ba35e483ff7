/*
 * Shows a station's main working values (temperature, pH, Cu, Ag, pool load) and a set of alarm
 * rows, filled from status replies the owner passes in through m_SendToParse. initComponent
 * inflates the layout, builds the BtnParamString rows with the alarms hidden, and starts a 100 ms
 * Timer whose task only posts to a Handler, so TimerTick runs on the thread that built the view
 * and shows the list only while the station is connected and flIsEnabled is set.
 * ParsingAnswerServer checks the CRC and length of each reply, writes the fields into the shared
 * GlobalParam.param array, toggles alarm rows from status bits and redraws through
 * RefreshStateParam. Edits made in the rows come back through BtnParamStringCallback, which queues
 * a save request and shows a wait animation. The owner must call setTCPClientService,
 * SetInterfaceCB and setCB_from_Activity and forward the lifecycle calls; m_onDestroy stops the
 * timer.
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

public class WinSP3Work extends RelativeLayout {
	public final String TAG = "WinSP3Work"; 

	private Context mContext;
	/**
	 * Stays null until setTCPClientService is called; the request senders, m_onResume, m_onPause
	 * and TimerTick check for null before using it.
	 */
	private TCPClientService mTCPClientService;
	private Timer timer;
    private Handler  handler_tim;
    /**
     * Set only through setEnable; TimerTick needs both this flag and a live station link before it
     * shows LL_Win_List.
     */
    public boolean flIsEnabled;
	/**
	 * Built at the end of initComponent but not registered with BtnParamString until
	 * setCB_from_Activity runs.
	 */
	BtnParamStringCallback ParamStringCB;
	/**
	 * Becomes 1 when bit 0x01 of field1 is set in the last status reply; while it is 1 the pH
	 * value and pH setpoint show the without_sensor string instead of numbers.
	 */
	private int pH_sensor = 0;
	private int Cl_sensor = 0;
	private int Rx_sensor = 0;
	private ArrayList<CheckBox> check_box_list = new ArrayList<CheckBox>();
	private int check_pos;

	/**
	 * Each alarm row starts hidden and is shown only while its status bit is set in the latest
	 * 63-byte reply.
	 */
	private BtnParamString btnParStr_alarm_ext;
	private BtnParamString btnParStr_alarm_potok; // "Аварии потока"
	private BtnParamString btnParStr_alarm_filter;
	private BtnParamString btnParStr_alarm_kran_blocked;
	private BtnParamString btnParStr_alarm_level_pH;
	private BtnParamString btnParStr_alarm_grease_Cu;
	private BtnParamString btnParStr_alarm_grease_Ag;
	private BtnParamString btnParStr_al_sens_pH;
	/**
	 * Value rows; their text views and wait icons are driven directly by the *_disp methods below.
	 */
	private BtnParamString btnParStr_T_main;
	private BtnParamString btnParStr_pH_main;
	private BtnParamString btnParStr_Cu_main;
	private BtnParamString btnParStr_Ag_main;
	private BtnParamString btnParStr_load_main;

    /**
     * Holds every row in insertion order, alarms first, and stays hidden until TimerTick sees the
     * station connected and the window enabled.
     */
    private LinearLayout LL_Win_List;
	private StatusString mStatusString;

	/**
	 * Byte length of a full status reply; SendReqAllParam passes it as the expected length, and
	 * ParsingAnswerServer uses it to tell a status reply from the 8-byte reply expected after a
	 * save.
	 */
	private static final int LEN_WAIT_READ = 63; 

	public WinSP3Work(Context context) {
		super(context);

        mContext = context;
        initComponent();
	}

	/**
	 * The rows must exist before RefreshStateParam draws them at the end, and the handler must
	 * exist before the timer starts, because the first tick is scheduled with no delay.
	 */
	private void initComponent(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.win_list, this);
        flIsEnabled = false;

        mStatusString = new StatusString(mContext, 2); 
		LinearLayout LL_Status = (LinearLayout) findViewById(R.id.LL_Status);
		LL_Status.addView(mStatusString);
		
// /-****************** Аварии  **********************-/
		btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_kran_blocked = new BtnParamString(mContext, mContext.getString(R.string.AlarmKranIsBlocked), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_grease_Cu = new BtnParamString(mContext, mContext.getString(R.string.AlarmCuGrease), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_grease_Ag = new BtnParamString(mContext, mContext.getString(R.string.AlarmAgGrease), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		
// /-************************* параметры  ******************-/
		// T 
		btnParStr_T_main = new BtnParamString(mContext, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T);
		// pH
		btnParStr_pH_main = new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);
		// Cu
		btnParStr_Cu_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_CU);
		// Ag
		btnParStr_Ag_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_AG);
		// Pool load
		btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPool);
		
// /--*****************************************************************--/

		btnParStr_alarm_ext.setVisibility(View.GONE);
		// All alarm rows begin hidden, so an alarm appears only after a reply sets its bit.
		btnParStr_alarm_potok.setVisibility(View.GONE);
		btnParStr_alarm_filter.setVisibility(View.GONE);
		btnParStr_alarm_kran_blocked.setVisibility(View.GONE);
		btnParStr_alarm_level_pH.setVisibility(View.GONE);
		btnParStr_alarm_grease_Cu.setVisibility(View.GONE);
		btnParStr_alarm_grease_Ag.setVisibility(View.GONE);
		btnParStr_al_sens_pH.setVisibility(View.GONE);
		LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
		// The order of these addView calls is the on-screen order: alarm rows above the value
		// rows.
		LL_Win_List.addView(btnParStr_alarm_ext);  // внешняя блокировка
		LL_Win_List.addView(btnParStr_alarm_potok);
		LL_Win_List.addView(btnParStr_alarm_filter);
		LL_Win_List.addView(btnParStr_alarm_kran_blocked);
		LL_Win_List.addView(btnParStr_alarm_level_pH);
		LL_Win_List.addView(btnParStr_alarm_grease_Cu);
		LL_Win_List.addView(btnParStr_alarm_grease_Ag);
		LL_Win_List.addView(btnParStr_al_sens_pH);       // проверьте датчик pH
		LL_Win_List.addView(btnParStr_T_main);
		LL_Win_List.addView(btnParStr_pH_main);
		LL_Win_List.addView(btnParStr_Cu_main);
		LL_Win_List.addView(btnParStr_Ag_main);
		LL_Win_List.addView(btnParStr_load_main);

		// The list is hidden at start; only TimerTick makes it visible.
		LL_Win_List.setVisibility(View.GONE);

		// The pool-load parameter holds an index into GlobalParam.LoadPool, the label array that
		// PoolLoad_disp shows.
		GlobalParam.param[21].SetValMin(0); 
		GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length);		

  		// The Timer thread must not touch views, so the timer task only sends an empty message and
  		// this handler, bound to the constructing thread's looper, runs TimerTick.
  		handler_tim = new Handler() {
              @Override
              public void handleMessage(Message msg) {
                  TimerTick();           
              }
          };
          
        timer = new Timer();
        // The timer ticks every 100 ms from the start until m_onDestroy cancels it.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws every row from the current GlobalParam states before any reply has arrived.
        RefreshStateParam();
        ParamStringCB = new BtnParamStringCallback();
       

	}


	/**
	 * Registration goes through a call on the BtnParamString class rather than on a row, and is
	 * kept out of the constructor so the owner chooses when this window starts receiving row
	 * edits.
	 */
	public void setCB_from_Activity(){
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}

	/**
	 * Cancels each row's own timer; m_onStop runs it.
	 */
	private void btnFinish(){
		btnParStr_alarm_ext.TimerCancel();
		btnParStr_alarm_potok.TimerCancel();
		btnParStr_alarm_filter.TimerCancel();
		btnParStr_alarm_kran_blocked.TimerCancel();
		btnParStr_alarm_level_pH.TimerCancel();
		btnParStr_alarm_grease_Cu.TimerCancel();
		btnParStr_alarm_grease_Ag.TimerCancel();
		btnParStr_al_sens_pH.TimerCancel();

		btnParStr_T_main.TimerCancel();
		btnParStr_pH_main.TimerCancel();
		btnParStr_Cu_main.TimerCancel();
		btnParStr_Ag_main.TimerCancel();
		btnParStr_load_main.TimerCancel();

	}

    /**
     * Lets the owner switch windows when a row asks to go somewhere; callingBackGoto passes the
     * row's id as num_win.
     */
    public interface InterfaceWin {
		void cb_SetWin(int num_win);
	}

    InterfaceWin callBackInterf;

	/**
	 * Only ids 1 (t setpoint), 9 (pH setpoint) and 21 (pool load) are handled; other ids do
	 * nothing. Each one queues a save to its device address (790, 20 or 3250), marks the parameter
	 * STATE_RCV and redraws, so its wait animation spins until a later reply sets the states back.
	 * For example, choosing 25 in the t row sends SendReqSaveParam(790, 25), param[1] becomes
	 * STATE_RCV, and T_ust_disp hides the setpoint text and starts anim_small.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
    
        @Override
    	public void callingBack(int id, int val){
            if (id == 1) {  // t Уст.(осн.экран)
				SendReqSaveParam(790, val);
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                T_val_disp();
            } else if (id == 9) { // pH Уст. (осн.экран)
				SendReqSaveParam(20, val);
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                pH_val_disp();
            } else if (id == 21) { // Нагрузка (осн.экран)
				SendReqSaveParam(3250, val); 
				GlobalParam.param[id].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                PoolLoad_disp();
			} 
    	}

        @Override
    	public void callingBackString(int id, String str){
    	}
        @Override
    	public void callingBackCommand(int id, int cmd){
    	}
        @Override
    	public void callingBackGoto(int id){
            // Forwards the row's id to the owner registered with SetInterfaceCB.
            callBackInterf.cb_SetWin(id);
    	}
	}

	/**
	 * Passed as the last argument to StatusStringSP3; nothing in this class changes it from 0.
	 */
	static private int disinf_mode = 0;

// /-***********************************************************************-/

	class UpdateTimeTask extends TimerTask {
        public void run() {
             handler_tim.sendEmptyMessage(0);
        } 
    };

    /**
     * Each *_disp method maps one parameter's state to three looks: STATE_YES shows the value and
     * stops the wait icon, STATE_RCV hides the text and spins the icon endlessly, and any other
     * state shows a dash placeholder. Here param[0], the measured temperature, uses the large
     * animation.
     */
    private void T_val_disp(){
        if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
            btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());
            btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        } 
        else if (GlobalParam.param[0].GetState() == CodeState.STATE_RCV) {
            btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);
            btnParStr_T_main.TV_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.VISIBLE);
        }
        else {
            btnParStr_T_main.TV_T_val.setText("--.-");
            btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_val.clearAnimation();
        }
	}

    /**
     * Same three-state display for the temperature setpoint param[1], with the small animation.
     */
    private void T_ust_disp(){
        if (GlobalParam.param[1].GetState() == CodeState.STATE_YES) {
            btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
            btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        } 
        else if (GlobalParam.param[1].GetState() == CodeState.STATE_RCV) {
            btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);
            btnParStr_T_main.TV_T_ust.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(View.VISIBLE);
        }
        else{
            btnParStr_T_main.TV_T_ust.setText("--.-");
            btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
            btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
            btnParStr_T_main.IV_wait_T_ust.clearAnimation();
        }
	}

    /**
     * A STATE_YES value is shown only if it is below 1000; a value of 1200 fails the first test,
     * is not STATE_RCV, and so displays "-.-". With pH_sensor set to 1, a valid value is replaced
     * by the without_sensor string.
     */
    private void pH_val_disp(){
        if (GlobalParam.param[8].GetState() == CodeState.STATE_YES && GlobalParam.param[8].GetVal() < 1000) {
			if (pH_sensor == 0) btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
			else btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
            btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
        else if (GlobalParam.param[8].GetState() == CodeState.STATE_RCV) {
            btnParStr_pH_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_val.startAnimation(btnParStr_pH_main.anim);
            btnParStr_pH_main.TV_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.VISIBLE);
        }
        else{
            btnParStr_pH_main.TV_pH_val.setText("-.-");
            btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
        }
	}

    /**
     * The pH setpoint param[9]; it also switches to the without_sensor string when pH_sensor is 1,
     * but it has no upper value limit.
     */
    private void pH_ust_disp(){
        if (GlobalParam.param[9].GetState() == CodeState.STATE_YES) {
			if (pH_sensor == 0) btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
			else btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
            btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        } 
        else if (GlobalParam.param[9].GetState() == CodeState.STATE_RCV) {
            btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_pH_main.IV_wait_pH_ust.startAnimation(btnParStr_pH_main.anim_small);
            btnParStr_pH_main.TV_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.VISIBLE);
        }
        else{
            btnParStr_pH_main.TV_pH_ust.setText("-.-");
            btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
            btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
            btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
        }
	}

	/**
	 * param[10] is filled by ParsingAnswerServer through ConvMyFloatToDWordAccuracy, unlike the
	 * plain two-byte values.
	 */
	private void pH_norm_disp() {
		if (GlobalParam.param[10].GetState() == CodeState.STATE_YES) {
			btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
		} 
		else if (GlobalParam.param[10].GetState() == CodeState.STATE_RCV) {
			btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_pH_main.IV_wait_pH_norm.startAnimation(btnParStr_pH_main.anim_small);
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.VISIBLE);
		}
		else{
			btnParStr_pH_main.TV_pH_norm.setText("---.-");
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
		}
	}

	/**
	 * param[11] is converted the same way as param[10], from bytes 58 and 59 of the reply.
	 */
	private void pH_today_disp() {
		if (GlobalParam.param[11].GetState() == CodeState.STATE_YES) {
			btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
			btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
		} 
		else if (GlobalParam.param[11].GetState() == CodeState.STATE_RCV) {
			btnParStr_pH_main.anim_small.setRepeatCount(Animation.INFINITE);
			btnParStr_pH_main.IV_wait_pH_today.startAnimation(btnParStr_pH_main.anim_small);
			btnParStr_pH_main.TV_pH_today.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.VISIBLE);
		}
		else{
			btnParStr_pH_main.TV_pH_today.setText("---.-");
			btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
		}
	}

    /**
     * Cu value from param[14], bytes 48 and 49 of the reply.
     */
    private void Cu_norm_disp(){
        if (GlobalParam.param[14].GetState() == CodeState.STATE_YES) {
            btnParStr_Cu_main.TV_Cu_norm.setText(GlobalParam.param[14].GetValStr());
            btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.VISIBLE);
            btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.GONE);
            btnParStr_Cu_main.IV_wait_Cu_norm.clearAnimation();
        } 
        else if (GlobalParam.param[14].GetState() == CodeState.STATE_RCV) {
            btnParStr_Cu_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Cu_main.IV_wait_Cu_norm.startAnimation(btnParStr_Cu_main.anim_small);
            btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.GONE);
            btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.VISIBLE);
        }
        else{
            btnParStr_Cu_main.TV_Cu_norm.setText("---.-");
            btnParStr_Cu_main.TV_Cu_norm.setVisibility(View.VISIBLE);
            btnParStr_Cu_main.IV_wait_Cu_norm.setVisibility(View.GONE);
            btnParStr_Cu_main.IV_wait_Cu_norm.clearAnimation();
        }
	}

    /**
     * Ag value from param[16], bytes 50 and 51 of the reply.
     */
    private void Ag_norm_disp(){
        if (GlobalParam.param[16].GetState() == CodeState.STATE_YES) {
            btnParStr_Ag_main.TV_Ag_norm.setText(GlobalParam.param[16].GetValStr());
            btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.VISIBLE);
            btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.GONE);
            btnParStr_Ag_main.IV_wait_Ag_norm.clearAnimation();
        } 
        else if (GlobalParam.param[16].GetState() == CodeState.STATE_RCV) {
            btnParStr_Ag_main.anim_small.setRepeatCount(Animation.INFINITE);
            btnParStr_Ag_main.IV_wait_Ag_norm.startAnimation(btnParStr_Ag_main.anim_small);
            btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.GONE);
            btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.VISIBLE);
        }
        else{
            btnParStr_Ag_main.TV_Ag_norm.setText("---.-");
            btnParStr_Ag_main.TV_Ag_norm.setVisibility(View.VISIBLE);
            btnParStr_Ag_main.IV_wait_Ag_norm.setVisibility(View.GONE);
            btnParStr_Ag_main.IV_wait_Ag_norm.clearAnimation();
        }
	}

    /**
     * With STATE_YES the parameter value is used as an index into GlobalParam.LoadPool, so it must
     * lie inside that array; ParsingAnswerServer forces out-of-range bytes to 0. In other states
     * the text view keeps the last label it was given rather than a placeholder.
     */
    private void PoolLoad_disp(){
        if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
			btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);
            btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        } 
        else if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV) {
            btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
            btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);
            btnParStr_load_main.TV_Load.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.VISIBLE);
        }
        else{
            btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
            btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
            btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
        }
	}

	/**
	 * Redraws every value field from GlobalParam; each draw runs only when its row exists. It is
	 * called at the end of initComponent, after a row edit, on resume, and after a reply when no
	 * refresh delay is pending.
	 */
	private void RefreshStateParam(){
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

    	if (btnParStr_Cu_main != null)
            Cu_norm_disp();

    	if (btnParStr_Ag_main != null)
            Ag_norm_disp();

    	if (btnParStr_load_main != null)
            PoolLoad_disp();

   	}

	/**
	 * Rejects a message shorter than 8 characters, then checks the CRC, then the length against
	 * len_wait, and only after both pass marks the link as connected.
	 */
	private void ParsingAnswerServer(String mess, int len_wait){
        if (mess.length() < 8)
            return;

        //проверить CRC и длину ответа
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
     	int mess_len = rx_mess.length;
     	int crc;

        // CRC16 is taken over all bytes except the last two, which hold it low byte first: a CRC
        // of 0x1234 must arrive as 0x34 at index len-2 and 0x12 at index len-1, or the reply is
        // dropped.
        crc = MyCRC.Crc16(rx_mess, mess_len-2);
        if(((byte)((crc >> 8) & 0xFF) != rx_mess[mess_len-1]) || ((byte)(crc & 0xFF) != rx_mess[mess_len-2]))
            return;

        if (len_wait != rx_mess.length)
        	return;
    	if(mTCPClientService!=null)
    		mTCPClientService.SetClientIsConnectedToStation();

        byte field1, field2, field3, field4, field5, field6, field7;
		// Only a full status reply is decoded; a shorter valid reply, such as the 8-byte reply to
		// a save, skips straight to the confirmation below.
		if (LEN_WAIT_READ == rx_mess.length){

			TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
			// Bytes 5, 4 and 3 are joined with colons in that order.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5])+":"+MyConvert.ConvByteToStr(rx_mess[4])+":"+
					MyConvert.ConvByteToStr(rx_mess[3]));					

			field1 = (rx_mess[10]);
			field2 = (rx_mess[11]);
			field3 = (rx_mess[12]);	// состояние станции
			field4 = (rx_mess[13]);	// состояние станции
			field5 = (rx_mess[14]);	// состояние станции
			field6 = (rx_mess[15]);	// состояние станции
			field7 = 0;

        	// Multi-byte fields are read as pairs through ConvByteToInt at fixed offsets; a shift
        	// in the reply layout would move every value listed here.
        	GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41])); 	// pH.val
			GlobalParam.param[9].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17])); 	// pH.ust
			GlobalParam.param[9].SetValMin(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21])); 	// pH.ust min
			GlobalParam.param[9].SetValMax(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23])); 	// pH.ust max
			GlobalParam.param[10].SetVal((MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47])))); 
			GlobalParam.param[11].SetVal((MyConvert.ConvMyFloatToDWordAccuracy(MyConvert.ConvByteToInt(rx_mess[58], rx_mess[59])))); 

			GlobalParam.param[0].SetVal(MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53]));     // t.val
			GlobalParam.param[1].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));     // t.ust
			GlobalParam.param[1].SetValMin(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));  // t.ust min
			GlobalParam.param[1].SetValMax(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27])); 	// t.ust max

			GlobalParam.param[14].SetVal(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49])); 	// Cu.val
			GlobalParam.param[16].SetVal(MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51])); 	// Ag.val

			// Java bytes are signed, so both ends are checked; if LoadPool held four labels, a
			// byte of 7 or of -1 would store 0.
			if ((rx_mess[60] <= GlobalParam.LoadPool.length-1) && (rx_mess[60] >= 0))
				GlobalParam.param[21].SetVal(rx_mess[60]);	// Нагрузка бассейна
			else
				GlobalParam.param[21].SetVal(0);

//-- состояние станции ------------------------------------
			if ((field3 & 0x01) != 0) {		//внешняя блокировка
				btnParStr_alarm_ext.setVisibility(View.VISIBLE);
			}
			else	btnParStr_alarm_ext.setVisibility(View.GONE);
			if ((field3 & 0x10) != 0) {		//давление фильтра
				btnParStr_alarm_filter.setVisibility(View.VISIBLE);
			}
			else	btnParStr_alarm_filter.setVisibility(View.GONE);

			if ((field3 & 0x40) != 0) {		//кран заблокирован
				btnParStr_alarm_kran_blocked.setVisibility(View.VISIBLE);
			}
			else	btnParStr_alarm_kran_blocked.setVisibility(View.GONE);

			if ((field4 & 0x01) != 0) {		//аварийный уровень pH
	  			btnParStr_alarm_level_pH.setVisibility(View.VISIBLE);
			}
			else	btnParStr_alarm_level_pH.setVisibility(View.GONE);
// -- датчики уровней (уровень медикатов)
			if ((field4 & 0x02) != 0) {		//недостаточно медь
				btnParStr_alarm_grease_Cu.setVisibility(View.VISIBLE);
			}
			else	btnParStr_alarm_grease_Cu.setVisibility(View.GONE);
			if ((field4 & 0x04) != 0) {		//недостаточно серебро
				btnParStr_alarm_grease_Ag.setVisibility(View.VISIBLE);
			}
			else	btnParStr_alarm_grease_Ag.setVisibility(View.GONE);

			if ((field6 & 0x40) != 0) {		//ошибка pH датчика
				btnParStr_al_sens_pH.setVisibility(View.VISIBLE);
			}
			else	btnParStr_al_sens_pH.setVisibility(View.GONE);


			// Set or cleared on every status reply, so the without_sensor text follows the latest
			// station state.
			if ((field1 & 0x01) != 0)		//работа без датчика pH
				pH_sensor = 1;
			else 	pH_sensor = 0;


			// Hands all status bytes and the disinfection mode to StatusString, which draws the
			// status line.
			StatusString.StatusStringSP3(mStatusString, field1, field2, field3, field4, field5, field6, field7, disinf_mode);

       	}
        
        // Each valid reply is confirmed. SendReqSaveParam sets the delay flag, so the next reply
        // skips one refresh and the saved parameter's wait animation stays up until the reply
        // after it; the flag is then cleared.
        mTCPClientService.setConfirm();
        if (!mTCPClientService.isFlDelayRefreshStatus()){
        	GlobalParam.SetParamStateAllYes();
       		RefreshStateParam();
       	}
        else{
        	mTCPClientService.setFlDelayRefreshStatus(false);
        }
	}

 
	

	/**
	 * Queues a full status read only while connected, expecting a LEN_WAIT_READ-byte reply.
	 */
	private void SendReqAllParam(){
		String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
		if(mTCPClientService!=null&&mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	

	/**
	 * The save is queued only while connected and expects an 8-byte reply, but the refresh-delay
	 * flag is set whenever a service exists, connected or not.
	 */
	private void SendReqSaveParam(int addr_elem, int data){
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if(mTCPClientService!=null){
			if(mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}

	}


    /**
     * All parameters are set to STATE_RCV, so every value row shows its wait animation until the
     * first reply after resuming.
     */
    public void m_onResume() {
		if(mTCPClientService!=null)
			mTCPClientService.ResendResume();

  		GlobalParam.SetParamStateAllRCV();
   		RefreshStateParam();
   		if(mStatusString!=null)
   			mStatusString.resetState();
    }

    public void m_onPause() {
		if(mTCPClientService!=null)
			mTCPClientService.ResendPause();
    }

    public void m_onStop(){
    	btnFinish();
    }
    
    /**
     * Cancels the timer first, then drops any tick already posted to the handler, so TimerTick
     * cannot run after this.
     */
    public void m_onDestroy(){
    	timer.cancel();
    	handler_tim.removeCallbacksAndMessages(null);
    }

    /**
     * Checked on every 100 ms tick; with no service set, the list keeps whatever visibility it
     * already has.
     */
    private void TimerTick() {
		if(mTCPClientService != null){
			if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled)
				LL_Win_List.setVisibility(View.VISIBLE);
			else
				LL_Win_List.setVisibility(View.GONE);
		}
    }

    /**
     * Entry point for replies; len_wait is the length the sender expected for this reply.
     */
    public void m_SendToParse(String data, int len_wait){
       	ParsingAnswerServer(data, len_wait);
    }
	
	/**
	 * Marks every parameter STATE_NO, so rows show placeholders the next time RefreshStateParam
	 * runs; nothing is redrawn here.
	 */
	public void m_Finish(){
		GlobalParam.SetParamStateAllNo();
	}

	public void m_IsConn(){
	}

	/**
	 * Asks the station for a full status frame.
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	/**
	 * Takes effect on the next timer tick, not immediately.
	 */
	public void setEnable(boolean fl){
		flIsEnabled = fl;
	}



	/**
	 * Must be set before replies arrive, because ParsingAnswerServer confirms through it after the
	 * checks pass.
	 */
	public void setTCPClientService(TCPClientService tTCPClientService){
		mTCPClientService = tTCPClientService;
	}

  	/**
  	 * Supplies the receiver for callingBackGoto; row navigation needs it to be set.
  	 */
  	public void SetInterfaceCB(InterfaceWin iCB){
		callBackInterf = iCB;
	}

}
