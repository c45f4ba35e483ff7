/*
 * Shows a pool-station controller's live readings and alarms as a scrolling list of BtnParamString
 * rows, and sends the user's setpoint edits back to the controller. The host injects a
 * TCPClientService, calls m_SendMainFrame to queue a read request, and passes each received reply
 * to m_SendToParse. That reply is checked by CRC and length, decoded into the shared
 * GlobalParam.param slots, used to show or hide rows by flag bits, and then drawn by the *_disp
 * methods through RefreshStateParam. Edits come back through BtnParamStringCallback, which queues
 * a write and puts the edited parameter into the waiting state. A 100 ms Timer posts to a Handler
 * so that TimerTick shows the list only while the window is enabled and the station is connected.
 * The host must forward its lifecycle calls to the m_on* methods and call setCB_from_Activity so
 * that row edits reach this window.
 */
package ru.jaltavel.amc2023;

import android.app.Activity;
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

public class WinACCWork extends RelativeLayout {
		
	public final String TAG = "WinACCWork";
		
	/**
	 * Stays null until setTCPClientService is called. The service queues outgoing requests, tracks
	 * whether the station answers, and holds the delayed-refresh flag that SendReqSaveParam sets
	 * and ParsingAnswerServer clears.
	 */
	private TCPClientService mTCPClientService;
	
	/**
	 * LEN_WAIT_READ is the byte length of a full read reply. SendReqAllParam passes it as the
	 * expected length, and ParsingAnswerServer decodes the value fields only when a frame has
	 * exactly this length.
	 */
	private static final int LEN_WAIT_READ = 71, MINUS_FIVE = -5, MINUS_EIGHT = -8;
		
	private StatusString mStatusString;
	/**
	 * These three sensor flags are rewritten from bits of flag byte F1 on every full reply. A
	 * nonzero value makes that quantity's value and setpoint cells show the without_sensor string
	 * instead of a number.
	 */
	private int pH_sensor = 0; 
	private int Cl_sensor = 0;
	private int Rx_sensor = 0;
	
	/**
	 * Holds every parameter row. TimerTick keeps it hidden until the station is connected and the
	 * window is enabled.
	 */
	private LinearLayout LL_Win_List;
	/**
	 * Static, so it is shared by every instance of this window. It is taken raw from byte 67 of a
	 * full reply, and ParsingAnswerServer uses it to choose which of the pH, Cl, Rx and o2 rows
	 * are visible.
	 */
	private static int disinf_mode = 0; // 0 - pH, Cl; 1 - pH, Rx; 2, 3 - pH, o2
	
	/**
	 * These are the main rows, one per measured quantity. Each *_disp method fills the text and
	 * wait-icon views of one of them.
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
	 * These are the alarm rows. They start hidden, and each is shown only while its own flag bit
	 * is set in the latest full reply.
	 */
	private BtnParamString btnParStr_alarm_ext; 
	private BtnParamString btnParStr_alarm_potok; 
	private BtnParamString btnParStr_alarm_filter; 
	private BtnParamString btnParStr_alarm_kran_blocked; 
	private BtnParamString btnParStr_alarm_level_pH; 
	private BtnParamString btnParStr_alarm_level_Cl; 
	private BtnParamString btnParStr_alarm_level_o2; 
	private BtnParamString btnParStr_alarm_level_Alg; 
	private BtnParamString btnParStr_alarm_level_Floc; 
	private BtnParamString btnParStr_al_sens_pH; 
	private BtnParamString btnParStr_al_sens_Cl;
	private BtnParamString btnParStr_al_sens_Rx;
	
	/**
	 * Created at the end of initComponent, but not handed to BtnParamString until
	 * setCB_from_Activity runs.
	 */
	BtnParamStringCallback ParamStringCB;

	private ArrayList <CheckBox> check_box_list = new ArrayList<>();
	private int check_pos;
	
	/**
	 * Created with the no-argument Handler constructor, so it delivers messages on the thread that
	 * built this view. That lets TimerTick touch views even though the Timer fires on its own
	 * thread.
	 */
	private Handler handler_tim;
	private Timer timer;
	
	/**
	 * Set through setEnable and read by TimerTick on every tick, so a change shows within about
	 * 100 ms.
	 */
	public boolean flIsEnabled;

	private Context mContext;
    
    /**
     * This is the only constructor, and it takes no AttributeSet, so the view is built in code
     * rather than from an XML layout.
     */
    public WinACCWork(Context context) {
		super(context);    
		mContext = context;
		initComponent();
	}
    
    /**
     * Builds the rows, adds them to the list, sets the load bounds, starts the timer and draws the
     * initial state. Row creation must come before RefreshStateParam, because every *_disp method
     * dereferences its row.
     */
    private void initComponent() {  
    	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;
		
		// статус станции:
		mStatusString = new StatusString(mContext, 6);
	    final LinearLayout LL_Status = (LinearLayout)findViewById(R.id.LL_Status);
	    LL_Status.addView(mStatusString);
	    
		// All alarm rows use the BTN_PARAM_EDIT_INFO_ALARM type. Some take their caption from a
		// string resource and some from a literal.
		btnParStr_alarm_ext = new BtnParamString(mContext, "Внешняя блокировка", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_potok = new BtnParamString(mContext, mContext.getString(R.string.AlarmPotok), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_filter = new BtnParamString(mContext, mContext.getString(R.string.AlarmFilt), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_kran_blocked = new BtnParamString(mContext, mContext.getString(R.string.AlarmKranIsBlocked), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_level_pH = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_pH), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_level_Cl = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Cl), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_level_o2 = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_o2), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_level_Alg = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Alg), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_alarm_level_Floc = new BtnParamString(mContext, mContext.getString(R.string.Alarm_level_Floc), BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_al_sens_pH = new BtnParamString(mContext, "Проверьте датчик pH", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_al_sens_Cl = new BtnParamString(mContext, "Проверьте датчик Cl", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		btnParStr_al_sens_Rx = new BtnParamString(mContext, "Проверьте датчик Rx", BtnParamString.BTN_PARAM_EDIT_INFO_ALARM);
		
	    // The numbers 1, 9, 3, 7 and 21 are the same values that callingBack tests as id_param and
	    // then uses as GlobalParam.param indices for the edited setpoint.
	    btnParStr_T_main = new BtnParamString(mContext, 1, "t", BtnParamString.BTN_PARAM_EDIT_WORK_T);  
	    btnParStr_pH_main = new BtnParamString(mContext, 9, "pH", BtnParamString.BTN_PARAM_EDIT_WORK_PH);  
	    btnParStr_Cl_main = new BtnParamString(mContext, 3, "Cl", BtnParamString.BTN_PARAM_EDIT_WORK_CL); 
	    btnParStr_Rx_main = new BtnParamString(mContext, 7, "Rx", BtnParamString.BTN_PARAM_EDIT_WORK_RX);
	    btnParStr_o2_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_O2);
	    btnParStr_Floc_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_FLOC);
	    btnParStr_Alg_main = new BtnParamString(mContext, BtnParamString.BTN_PARAM_EDIT_WORK_ALG);
	    // The load row receives GlobalParam.LoadPool, whose entries PoolLoad_disp shows as the
	    // text for the stored index.
	    btnParStr_load_main = new BtnParamString(mContext, 21, "Нагрузка", BtnParamString.BTN_PARAM_EDIT_WORK_LOAD, GlobalParam.LoadPool);
	    
	    // Every alarm row starts hidden so that none appears before the first full reply has been
	    // checked against its flag bit.
	    btnParStr_alarm_ext.setVisibility(View.GONE);
	    btnParStr_alarm_potok.setVisibility(View.GONE);
	    btnParStr_alarm_filter.setVisibility(View.GONE);
	    btnParStr_alarm_kran_blocked.setVisibility(View.GONE);
	    btnParStr_alarm_level_pH.setVisibility(View.GONE);
	    btnParStr_alarm_level_Cl.setVisibility(View.GONE);
	    btnParStr_alarm_level_o2.setVisibility(View.GONE);
	    btnParStr_alarm_level_Alg.setVisibility(View.GONE);
	    btnParStr_alarm_level_Floc.setVisibility(View.GONE);
	    btnParStr_al_sens_pH.setVisibility(View.GONE);
	    btnParStr_al_sens_Cl.setVisibility(View.GONE);
	    btnParStr_al_sens_Rx.setVisibility(View.GONE);
	    
	    LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
	    // добавляем строки с параметрами на экран:
	    LL_Win_List.addView(btnParStr_alarm_ext);
	    LL_Win_List.addView(btnParStr_alarm_potok);
	    LL_Win_List.addView(btnParStr_alarm_filter);
	    LL_Win_List.addView(btnParStr_alarm_kran_blocked);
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
	    
	    // The whole list starts hidden, and only TimerTick makes it visible.
	    LL_Win_List.setVisibility(View.GONE);
		
	    // границы параметра нагрузки станции по списку вариантов нагрузки
		GlobalParam.param[21].SetValMin(0);
		GlobalParam.param[21].SetValMax(GlobalParam.LoadPool.length);
		
		// Each message, whatever its content, triggers one TimerTick on the handler's thread.
		handler_tim = new Handler() {
		      public void handleMessage(Message msg) {
		    	    TimerTick();
		      }
		};
		
		// The first tick runs immediately and later ones every 100 ms. They continue until
		// m_onDestroy cancels the timer.
		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 100);
		
		// Draws whatever states GlobalParam already holds, so the rows are not blank before the
		// first reply arrives.
		RefreshStateParam();
		
		// колбэк для кнопок с параметрами
		ParamStringCB = new BtnParamStringCallback();						
	}
	
	/**
	 * Row edits reach callingBack only after this is called. BtnParamStringCBInit is called on the
	 * class, not on any single row.
	 */
	public void setCB_from_Activity(){
		// передаём кнопкам с параметрами колбэк этого окна
		BtnParamString.BtnParamStringCBInit(ParamStringCB);   			
	}
		
	/**
	 * Cancels the private timer of each of the twenty rows. The 100 ms timer of this window is not
	 * touched here.
	 */
	private void btnFinish(){
		btnParStr_alarm_ext.TimerCancel();
		btnParStr_alarm_potok.TimerCancel();
		btnParStr_alarm_filter.TimerCancel();
		btnParStr_alarm_kran_blocked.TimerCancel();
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
	
	/**
	 * This is the three-state pattern that every *_disp method repeats. In STATE_YES the value
	 * text is shown and the wait icon is stopped. In STATE_RCV the text is hidden and the wait
	 * icon spins with infinite repeat. Any other state shows placeholder dashes. clearAnimation is
	 * needed because hiding the icon alone would leave its animation running.
	 */
	private void T_val_disp() {
		if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
			btnParStr_T_main.TV_T_val.setText(GlobalParam.param[0].GetValStr());			
			btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
			btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
			btnParStr_T_main.IV_wait_T_val.clearAnimation();
		} else {
			if (GlobalParam.param[0].GetState() == CodeState.STATE_RCV){
    			btnParStr_T_main.anim.setRepeatCount(Animation.INFINITE);
    			btnParStr_T_main.IV_wait_T_val.startAnimation(btnParStr_T_main.anim);
    			btnParStr_T_main.TV_T_val.setVisibility(View.GONE);
    			btnParStr_T_main.IV_wait_T_val.setVisibility(View.VISIBLE);
    		} else {
    			btnParStr_T_main.TV_T_val.setText("--.-");
    			btnParStr_T_main.TV_T_val.setVisibility(View.VISIBLE);
    			btnParStr_T_main.IV_wait_T_val.setVisibility(View.GONE);
    			btnParStr_T_main.IV_wait_T_val.clearAnimation();
    		}
		}
	} 
	
	/**
	 * Setpoint, norm and today cells use the smaller anim_small spinner, while the current-value
	 * cells use anim.
	 */
	private void T_ust_disp() {
		if (GlobalParam.param[1].GetState() == CodeState.STATE_YES) {
			btnParStr_T_main.TV_T_ust.setText(GlobalParam.param[1].GetValStr());
			btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
			btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
			btnParStr_T_main.IV_wait_T_ust.clearAnimation();
		} else {
			if (GlobalParam.param[1].GetState() == CodeState.STATE_RCV){
    			btnParStr_T_main.anim_small.setRepeatCount(Animation.INFINITE);
    			btnParStr_T_main.IV_wait_T_ust.startAnimation(btnParStr_T_main.anim_small);
    			btnParStr_T_main.TV_T_ust.setVisibility(View.GONE);
    			btnParStr_T_main.IV_wait_T_ust.setVisibility(View.VISIBLE);
    		} else {
    			btnParStr_T_main.TV_T_ust.setText("--.-");
    			btnParStr_T_main.TV_T_ust.setVisibility(View.VISIBLE);
    			btnParStr_T_main.IV_wait_T_ust.setVisibility(View.GONE);
    			btnParStr_T_main.IV_wait_T_ust.clearAnimation();
    		}
		}
	}
	
	/**
	 * A value is shown only in STATE_YES with a reading below 1000. For example, in STATE_YES with
	 * a value of 1200, the state is not STATE_RCV, so the cell shows "-.-" instead of the number.
	 */
	private void pH_val_disp() {
		if ((GlobalParam.param[8].GetState() == CodeState.STATE_YES) && 
			(GlobalParam.param[8].GetVal() < 1000)) {
			// When the pH_sensor flag is set, the reading is replaced by the without_sensor text,
			// but the cell still becomes visible.
			if (pH_sensor == 0) btnParStr_pH_main.TV_pH_val.setText(GlobalParam.param[8].GetValStr());
			else btnParStr_pH_main.TV_pH_val.setText(R.string.without_sensor);
			btnParStr_pH_main.TV_pH_val.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_val.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_val.clearAnimation();
		} else {
			if (GlobalParam.param[8].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows the pH setpoint from param[9]. It has no 1000 limit, but it follows the same
	 * sensor-flag substitution as the reading.
	 */
	private void pH_ust_disp() {
		if (GlobalParam.param[9].GetState() == CodeState.STATE_YES) {
			if (pH_sensor == 0) btnParStr_pH_main.TV_pH_ust.setText(GlobalParam.param[9].GetValStr());
			else btnParStr_pH_main.TV_pH_ust.setText(R.string.without_sensor);
			btnParStr_pH_main.TV_pH_ust.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_ust.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_ust.clearAnimation();
		} else {
			if (GlobalParam.param[9].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[10], a value decoded through ConvMyFloatToDWordAccuracy, with no sensor-flag
	 * substitution.
	 */
	private void pH_norm_disp() {
		if (GlobalParam.param[10].GetState() == CodeState.STATE_YES) {
			btnParStr_pH_main.TV_pH_norm.setText(GlobalParam.param[10].GetValStr());
			btnParStr_pH_main.TV_pH_norm.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_norm.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_norm.clearAnimation();
		} else {
			if (GlobalParam.param[10].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[11], which is decoded the same way as param[10].
	 */
	private void pH_today_disp() {
		if (GlobalParam.param[11].GetState() == CodeState.STATE_YES) {
			btnParStr_pH_main.TV_pH_today.setText(GlobalParam.param[11].GetValStr());
			btnParStr_pH_main.TV_pH_today.setVisibility(View.VISIBLE);
			btnParStr_pH_main.IV_wait_pH_today.setVisibility(View.GONE);
			btnParStr_pH_main.IV_wait_pH_today.clearAnimation();
		} else {
			if (GlobalParam.param[11].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows the Cl reading from param[2], with the same below-1000 check and sensor substitution
	 * as pH_val_disp, and "-.--" as the placeholder.
	 */
	private void Cl_val_disp() {
		if ((GlobalParam.param[2].GetState() == CodeState.STATE_YES) && 
			(GlobalParam.param[2].GetVal() < 1000)) {
			if (Cl_sensor == 0) btnParStr_Cl_main.TV_Cl_val.setText(GlobalParam.param[2].GetValStr());
			else btnParStr_Cl_main.TV_Cl_val.setText(R.string.without_sensor);
			btnParStr_Cl_main.TV_Cl_val.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_val.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_val.clearAnimation();
		} else {
			if (GlobalParam.param[2].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows the Cl setpoint from param[3], replaced by without_sensor when the Cl_sensor flag is
	 * set.
	 */
	private void Cl_ust_disp() {
		if (GlobalParam.param[3].GetState() == CodeState.STATE_YES) {
			if (Cl_sensor == 0) btnParStr_Cl_main.TV_Cl_ust.setText(GlobalParam.param[3].GetValStr());
			else btnParStr_Cl_main.TV_Cl_ust.setText(R.string.without_sensor);
			btnParStr_Cl_main.TV_Cl_ust.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_ust.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_ust.clearAnimation();
		} else {
			if (GlobalParam.param[3].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[4] on the Cl row.
	 */
	private void Cl_norm_disp() {
		if (GlobalParam.param[4].GetState() == CodeState.STATE_YES) {
			btnParStr_Cl_main.TV_Cl_norm.setText(GlobalParam.param[4].GetValStr());			
			btnParStr_Cl_main.TV_Cl_norm.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_norm.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_norm.clearAnimation();
		} else {
			if (GlobalParam.param[4].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[5] on the Cl row.
	 */
	private void Cl_today_disp() {
		if (GlobalParam.param[5].GetState() == CodeState.STATE_YES) {
			btnParStr_Cl_main.TV_Cl_today.setText(GlobalParam.param[5].GetValStr());			
			btnParStr_Cl_main.TV_Cl_today.setVisibility(View.VISIBLE);
			btnParStr_Cl_main.IV_wait_Cl_today.setVisibility(View.GONE);
			btnParStr_Cl_main.IV_wait_Cl_today.clearAnimation();
		} else {
			if (GlobalParam.param[5].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows the Rx reading from param[6], with the below-1000 check, and "---" as the placeholder.
	 */
	private void Rx_val_disp() {
		if ((GlobalParam.param[6].GetState() == CodeState.STATE_YES) && 
			(GlobalParam.param[6].GetVal() < 1000)) {
			if (Rx_sensor == 0) btnParStr_Rx_main.TV_Rx_val.setText(GlobalParam.param[6].GetValStr());
			else btnParStr_Rx_main.TV_Rx_val.setText(R.string.without_sensor);
			btnParStr_Rx_main.TV_Rx_val.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_val.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_val.clearAnimation();
		} else {
			if (GlobalParam.param[6].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows the Rx setpoint from param[7], replaced by without_sensor when the Rx_sensor flag is
	 * set.
	 */
	private void Rx_ust_disp() {
		if (GlobalParam.param[7].GetState() == CodeState.STATE_YES) {
			if (Rx_sensor == 0) btnParStr_Rx_main.TV_Rx_ust.setText(GlobalParam.param[7].GetValStr());
			else btnParStr_Rx_main.TV_Rx_ust.setText(R.string.without_sensor);
			btnParStr_Rx_main.TV_Rx_ust.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_ust.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_ust.clearAnimation();
		} else {
			if (GlobalParam.param[7].GetState() == CodeState.STATE_RCV){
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
	}
	
	private void Rx_norm_disp() {
		if (GlobalParam.param[4].GetState() == CodeState.STATE_YES) {
			btnParStr_Rx_main.TV_Rx_norm.setText(GlobalParam.param[4].GetValStr());			
			btnParStr_Rx_main.TV_Rx_norm.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_norm.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_norm.clearAnimation();
		} else {
			if (GlobalParam.param[4].GetState() == CodeState.STATE_RCV){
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
	}
	
	private void Rx_today_disp() {
		if (GlobalParam.param[5].GetState() == CodeState.STATE_YES) {
			btnParStr_Rx_main.TV_Rx_today.setText(GlobalParam.param[5].GetValStr());			
			btnParStr_Rx_main.TV_Rx_today.setVisibility(View.VISIBLE);
			btnParStr_Rx_main.IV_wait_Rx_today.setVisibility(View.GONE);
			btnParStr_Rx_main.IV_wait_Rx_today.clearAnimation();
		} else {
			if (GlobalParam.param[5].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[18] on the o2 row.
	 */
	private void o2_norm_disp() {
		if (GlobalParam.param[18].GetState() == CodeState.STATE_YES) {
			btnParStr_o2_main.TV_o2_norm.setText(GlobalParam.param[18].GetValStr());			
			btnParStr_o2_main.TV_o2_norm.setVisibility(View.VISIBLE);
			btnParStr_o2_main.IV_wait_o2_norm.setVisibility(View.GONE);
			btnParStr_o2_main.IV_wait_o2_norm.clearAnimation();
		} else {
			if (GlobalParam.param[18].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[19] on the Floc row.
	 */
	private void Floc_norm_disp() {
		if (GlobalParam.param[19].GetState() == CodeState.STATE_YES) {
			btnParStr_Floc_main.TV_Floc_norm.setText(GlobalParam.param[19].GetValStr());			
			btnParStr_Floc_main.TV_Floc_norm.setVisibility(View.VISIBLE);
			btnParStr_Floc_main.IV_wait_Floc_norm.setVisibility(View.GONE);
			btnParStr_Floc_main.IV_wait_Floc_norm.clearAnimation();
		} else {
			if (GlobalParam.param[19].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * Shows param[20] on the Alg row.
	 */
	private void Alg_norm_disp() {
		if (GlobalParam.param[20].GetState() == CodeState.STATE_YES) {
			btnParStr_Alg_main.TV_Alg_norm.setText(GlobalParam.param[20].GetValStr());			
			btnParStr_Alg_main.TV_Alg_norm.setVisibility(View.VISIBLE);
			btnParStr_Alg_main.IV_wait_Alg_norm.setVisibility(View.GONE);
			btnParStr_Alg_main.IV_wait_Alg_norm.clearAnimation();
		} else {
			if (GlobalParam.param[20].GetState() == CodeState.STATE_RCV){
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
	}
	
	/**
	 * The stored value is used as an index into LoadPool. For example, a value of 2 shows
	 * LoadPool[2]. In the fallback branch no placeholder is written, so the last shown label
	 * stays.
	 */
	private void PoolLoad_disp() {
		if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
			btnParStr_load_main.TV_Load.setText(GlobalParam.LoadPool[GlobalParam.param[21].GetVal()]);			
			btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
			btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
			btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
		} else {
			if (GlobalParam.param[21].GetState() == CodeState.STATE_RCV){
    			btnParStr_load_main.anim.setRepeatCount(Animation.INFINITE);
    			btnParStr_load_main.IV_wait_PoolLoad.startAnimation(btnParStr_load_main.anim);
    			btnParStr_load_main.TV_Load.setVisibility(View.GONE);
    			btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.VISIBLE);
    		} else {
    			btnParStr_load_main.TV_Load.setVisibility(View.VISIBLE);
    			btnParStr_load_main.IV_wait_PoolLoad.setVisibility(View.GONE);
    			btnParStr_load_main.IV_wait_PoolLoad.clearAnimation();
    		}
		}
	}
		
	/**
	 * Redraws every cell from GlobalParam. It runs at construction, on resume, after each accepted
	 * reply that is not delayed, and after each edit.
	 */
	private void RefreshStateParam (){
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
	 * The frame's last two bytes hold a CRC16 over all the bytes before them, low byte first. For
	 * example, a CRC of 0x1234 must match 0x34 at mess_len-2 and 0x12 at mess_len-1. Frames that
	 * fail the check are ignored without marking the connection or confirming.
	 */
	private void ParsingAnswerServer(String mess, int len_wait){  
		// Strings shorter than 8 characters are dropped before conversion, which keeps the CRC and
		// index arithmetic below from working on too-short frames.
		if (mess.length() < 8) return; // мусор какой-то пришел
		byte[] rx_mess = MyConvert.AsciiToByte(mess);
		int mess_len = rx_mess.length;
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);		
		
		// A frame is rejected if either CRC byte differs or its decoded length is not the caller's
		// expected length.
		if (((byte)((crc >> 8) & 0xFF) != rx_mess[mess_len - 1]) ||
			((byte)(crc & 0xFF) != rx_mess[mess_len - 2]) ||
			(len_wait != rx_mess.length)) return; // неверные контрольные сумма или длина кадра ответа
		
		// Reached only by a frame that passed the CRC and length checks.
		if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		
		// Only a full read reply is decoded. Shorter frames, such as the 8-byte write replies that
		// SendReqSaveParam waits for, go straight to the confirmation step below.
		if (LEN_WAIT_READ == rx_mess.length) {
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// Bytes 5, 4 and 3, in that order, are converted to text and joined with colons.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));
			
			// The flag bytes sit at offsets 10 to 15 (F1 to F6) and 68 (F7). They drive alarm
			// visibility, sensor flags and the status line.
			byte F1 = rx_mess[10];
			byte F2 = rx_mess[11];
			byte F3 = rx_mess[12];
			byte F4 = rx_mess[13];
			byte F5 = rx_mess[14];
			byte F6 = rx_mess[15];
			byte F7 = rx_mess[68];
			
			// Each value is a byte pair joined by ConvByteToInt. The setpoints also carry minimum
			// and maximum pairs; for example, param[9] takes its value from bytes 16-17, its
			// minimum from 24-25 and its maximum from 26-27.
			GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
			GlobalParam.param[9].SetVal(MyConvert.ConvByteToInt(rx_mess[16], rx_mess[17]));
			GlobalParam.param[9].SetValMin(MyConvert.ConvByteToInt(rx_mess[24], rx_mess[25]));
			GlobalParam.param[9].SetValMax(MyConvert.ConvByteToInt(rx_mess[26], rx_mess[27]));
			// The norm and today fields, and params 18 to 20, pass through
			// ConvMyFloatToDWordAccuracy before they are stored.
			GlobalParam.param[10].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49]))));
			GlobalParam.param[11].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[64], rx_mess[65]))));
			
			GlobalParam.param[6].SetVal(MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]));
			GlobalParam.param[7].SetVal(MyConvert.ConvByteToInt(rx_mess[18], rx_mess[19]));
			GlobalParam.param[7].SetValMin(MyConvert.ConvByteToInt(rx_mess[28], rx_mess[29]));
			GlobalParam.param[7].SetValMax(MyConvert.ConvByteToInt(rx_mess[30], rx_mess[31]));
			
			GlobalParam.param[2].SetVal(MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45]));
			GlobalParam.param[3].SetVal(MyConvert.ConvByteToInt(rx_mess[20], rx_mess[21]));
			GlobalParam.param[3].SetValMin(MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33]));
			GlobalParam.param[3].SetValMax(MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]));
			GlobalParam.param[4].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47]))));
			GlobalParam.param[5].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[62], rx_mess[63]))));
			
			GlobalParam.param[0].SetVal(MyConvert.ConvByteToInt(rx_mess[56], rx_mess[57]));
			
			GlobalParam.param[1].SetVal(MyConvert.ConvByteToInt(rx_mess[22], rx_mess[23]));
			GlobalParam.param[1].SetValMin(MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]));
			GlobalParam.param[1].SetValMax(MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39]));
			
			GlobalParam.param[18].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[50], rx_mess[51]))));
			GlobalParam.param[19].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[52], rx_mess[53]))));
			GlobalParam.param[20].SetVal(MyConvert.ConvMyFloatToDWordAccuracy((MyConvert.ConvByteToInt(rx_mess[54], rx_mess[55]))));
						
			// Byte 66 is accepted as a load index only if it lies between 0 and LoadPool.length-1,
			// otherwise 0 is stored. The byte is signed, so values of 0x80 and above read as
			// negative and become 0; with four entries, a 5 also becomes 0.
			if ((rx_mess[66] <= GlobalParam.LoadPool.length - 1) && rx_mess[66] >= 0) GlobalParam.param[21].SetVal(rx_mess[66]);
			else GlobalParam.param[21].SetVal(0);
			
			// Mode 0 shows pH and Cl, mode 1 shows pH and Rx, and modes 2 and 3 both show pH and
			// o2. Any other byte value leaves the four rows as they were.
			disinf_mode = rx_mess[67];
			if (disinf_mode == 0) {
				btnParStr_pH_main.setVisibility(View.VISIBLE);
				btnParStr_Cl_main.setVisibility(View.VISIBLE);
				btnParStr_Rx_main.setVisibility(View.GONE);
				btnParStr_o2_main.setVisibility(View.GONE);
			} else {
				if (disinf_mode == 1) {
					btnParStr_pH_main.setVisibility(View.VISIBLE);
					btnParStr_Cl_main.setVisibility(View.GONE);
					btnParStr_Rx_main.setVisibility(View.VISIBLE);
					btnParStr_o2_main.setVisibility(View.GONE);
				} else {
					if (disinf_mode == 2) {
						btnParStr_pH_main.setVisibility(View.VISIBLE);
						btnParStr_o2_main.setVisibility(View.VISIBLE);
						btnParStr_Cl_main.setVisibility(View.GONE);
						btnParStr_Rx_main.setVisibility(View.GONE);
					} else {
						if (disinf_mode == 3) {
							btnParStr_pH_main.setVisibility(View.VISIBLE);
							btnParStr_o2_main.setVisibility(View.VISIBLE);
							btnParStr_Cl_main.setVisibility(View.GONE);
							btnParStr_Rx_main.setVisibility(View.GONE);							
						}
					}
				}
			}
			
			// Each alarm row follows exactly one flag bit, except the Cl level row, which is shown
			// if either bit 0x02 or bit 0x04 of F4 is set.
			if ((F3 & 0x01) != 0) btnParStr_alarm_ext.setVisibility(View.VISIBLE);
			else btnParStr_alarm_ext.setVisibility(View.GONE);
			if ((F3 & 0x80) != 0) btnParStr_alarm_potok.setVisibility(View.VISIBLE);		
			else btnParStr_alarm_potok.setVisibility(View.GONE);
			if ((F3 & 0x10) != 0) btnParStr_alarm_filter.setVisibility(View.VISIBLE);
			else btnParStr_alarm_filter.setVisibility(View.GONE);
			if ((F3 & 0x40) != 0) btnParStr_alarm_kran_blocked.setVisibility(View.VISIBLE);
			else btnParStr_alarm_kran_blocked.setVisibility(View.GONE);
			if ((F4 & 0x01) != 0) btnParStr_alarm_level_pH.setVisibility(View.VISIBLE);
			else btnParStr_alarm_level_pH.setVisibility(View.GONE);
			if (((F4 & 0x02) != 0) || ((F4 & 0x04) != 0)) btnParStr_alarm_level_Cl.setVisibility(View.VISIBLE);
			else btnParStr_alarm_level_Cl.setVisibility(View.GONE);
			if ((F4 & 0x08) != 0) btnParStr_alarm_level_o2.setVisibility(View.VISIBLE);
			else btnParStr_alarm_level_o2.setVisibility(View.GONE);
			if ((F4 & 0x10) != 0) btnParStr_alarm_level_Floc.setVisibility(View.VISIBLE);
			else btnParStr_alarm_level_Floc.setVisibility(View.GONE);
			if ((F4 & 0x20) != 0) btnParStr_alarm_level_Alg.setVisibility(View.VISIBLE);
			else btnParStr_alarm_level_Alg.setVisibility(View.GONE);
			if ((F7 & 0x20) != 0) btnParStr_al_sens_pH.setVisibility(View.VISIBLE);
			else btnParStr_al_sens_pH.setVisibility(View.GONE);
			if ((F7 & 0x40) != 0) btnParStr_al_sens_Cl.setVisibility(View.VISIBLE);
			else btnParStr_al_sens_Cl.setVisibility(View.GONE);
			if ((F7 & 0x80) != 0) btnParStr_al_sens_Rx.setVisibility(View.VISIBLE);
			else btnParStr_al_sens_Rx.setVisibility(View.GONE);
			
		    // The Floc and Alg main rows are also switched by flag bits, 0x40 and 0x80 of F4,
		    // rather than by the disinfection mode.
		    if ((F4 & 0x40) != 0) btnParStr_Floc_main.setVisibility(View.VISIBLE);
		    else btnParStr_Floc_main.setVisibility(View.GONE);
		    
		    if ((F4 & 0x80) != 0) btnParStr_Alg_main.setVisibility(View.VISIBLE);
		    else btnParStr_Alg_main.setVisibility(View.GONE);
			
			// The sensor flags are updated here, but they reach the screen only at the next
			// RefreshStateParam call.
			if ((F1 & 0x01) != 0) pH_sensor = 1;		
			else pH_sensor = 0;
			
			if ((F1 & 0x04) != 0) Cl_sensor = 1;		
			else Cl_sensor = 0;
			
			if ((F1 & 0x10) != 0) Rx_sensor = 1;		
			else Rx_sensor = 0;
			
			// обновляем строку статуса станции
			StatusString.StatusStringACC(mStatusString, F1, F2, F3, F4, F5, F6, F7, disinf_mode);				
		}
		
		// Reached by every frame that passed the CRC and length checks, whether it is a full read
		// reply or a short write reply.
		mTCPClientService.setConfirm();
		
		// After a write, SendReqSaveParam sets the delay flag. The next valid reply only clears
		// it, without marking any parameter as received, so an edited cell keeps its spinner. For
		// example: an edit sets the flag, reply 1 clears it with no redraw, and reply 2 sets every
		// parameter to STATE_YES and redraws.
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			// принят верный ответ контроллера, что получены данные
			// проставляем принято подтверждение на полученные данные для всех параметров
			GlobalParam.SetParamStateAllYes();		
			RefreshStateParam(); // обновляем цифры на экране
		}
		else mTCPClientService.setFlDelayRefreshStatus(false);
	}		
	
	/**
	 * Builds the read-all request for DEV_CURRENT and queues it only when a service exists and
	 * reports a connection. The reply is expected to be LEN_WAIT_READ bytes long, and the other
	 * three numbers are passed through unchanged.
	 */
	private void SendReqAllParam() {
		String mess;
		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0);
		if (mTCPClientService != null) if (mTCPClientService.isConnected())
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
	}
	
	/**
	 * Queues a write of data to controller element addr_elem and expects an 8-byte reply. The
	 * delay flag is set whenever a service exists, even if it is not connected at that moment.
	 */
	private void SendReqSaveParam(int addr_elem, int data) { // функция запраса записи данных в контроллер
		String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected())
				mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	  
	/**
	 * Puts every parameter into STATE_RCV, so each cell shows its spinner until the next accepted
	 * reply, and then resets the status line.
	 */
	public void m_onResume() {
		if (mTCPClientService != null)
			mTCPClientService.ResendResume();
		GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
        if (mStatusString != null) mStatusString.resetState();		
	}
	
	/**
	 * Forwards the pause to the service's resend logic. Timers and displays are left running.
	 */
	public void m_onPause() {
		if (mTCPClientService != null)
			mTCPClientService.ResendPause();	
	}
	
	/**
	 * Stops only the rows' own timers. The 100 ms tick keeps running until m_onDestroy.
	 */
	public void m_onStop() {
		btnFinish();
	}
	
	/**
	 * Must be the last call. It cancels the timer and drops any queued tick messages so that
	 * TimerTick cannot run on a destroyed view. A cancelled java.util.Timer cannot be scheduled
	 * again.
	 */
	public void m_onDestroy() {	
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Runs on the Timer's background thread, so it only posts a message and leaves all view work
	 * to handler_tim.
	 */
	class UpdateTimeTask extends TimerTask {
		public void run() {
			handler_tim.sendEmptyMessage(0);
		}
	}
	
	/**
	 * The list is visible only when a service is set, the station is connected and flIsEnabled is
	 * true. While the service is null, the list's visibility is not changed.
	 */
	private void TimerTick() {
		if (mTCPClientService != null) {
			if (mTCPClientService.GetClientIsConnectedToStation())
				if (flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);
				else LL_Win_List.setVisibility(View.GONE);
			else LL_Win_List.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This is the entry point for each received reply. Parsing updates views, so it has to be
	 * called on the UI thread.
	 */
	public void m_SendToParse(String data, int len_wait) {		
		ParsingAnswerServer(data, len_wait);		
	}
	  
	/**
	 * Puts every parameter into the "no" state, so cells show their placeholders at the next
	 * redraw.
	 */
	public void m_Finish() {
		GlobalParam.SetParamStateAllNo();
	}	

	public void m_IsConn() {
	}
	
	/**
	 * Sends one read-all request. Repeated polling is driven by the caller.
	 */
	public void m_SendMainFrame() {
		SendReqAllParam();
	}
	
	// класс колбэков=интерфейс для обработчиков нажатий на кнопки в нашей вертикальной строке с параметрами
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString{
		/**
		 * Each editable id is mapped to a controller address. The value is written, that parameter
		 * is set to STATE_RCV and the cells are redrawn. For example, id 9 with value v calls
		 * SendReqSaveParam(20, v) and shows the pH setpoint spinner. Ids other than 1, 9, 3, 7 and
		 * 21 are ignored.
		 */
		public void callingBack(int id_param, int par_val){  // интерфейс кнопок со строками-параметрами, где можно изменить параметр
			if (id_param == 1) {	SendReqSaveParam(790, par_val); GlobalParam.param[1].SetState(CodeState.STATE_RCV); RefreshStateParam(); T_val_disp(); } else				
			if (id_param == 9) {	SendReqSaveParam(20, par_val); GlobalParam.param[9].SetState(CodeState.STATE_RCV); RefreshStateParam(); pH_val_disp(); } else
			if (id_param == 3) {	SendReqSaveParam(40, par_val); GlobalParam.param[3].SetState(CodeState.STATE_RCV); RefreshStateParam(); Cl_val_disp(); } else
			if (id_param == 7) {	SendReqSaveParam(60, par_val); GlobalParam.param[7].SetState(CodeState.STATE_RCV); RefreshStateParam(); Rx_val_disp(); } else
				if (id_param == 21) {	SendReqSaveParam(3250, par_val); GlobalParam.param[21].SetState(CodeState.STATE_RCV); RefreshStateParam(); PoolLoad_disp(); };
		 }
		
		public void callingBackString(int id_param, String par_str){
		}
		public void callingBackCommand(int id_param_command, int par_commadn){
		}
		/**
		 * Forwards a navigation request to the host. SetInterfaceCB must have been called first,
		 * because callBackInterf is used without a null check.
		 */
		public void callingBackGoto(int id_param_cmd_go){  // интерфейс для кнопок со строками-среди_главных_параметров
			callBackInterf.cb_SetWin(id_param_cmd_go);  
		}
	}
	
	InterfaceWin callBackInterf; 
	/**
	 * Implemented by the host to switch to the window whose id a row passes through
	 * callingBackGoto.
	 */
	public interface InterfaceWin{  
		public void cb_SetWin(int id_win);
	}
	public void SetInterfaceCB(InterfaceWin iCB){ 
		callBackInterf  = iCB;
	}
	
	/**
	 * Takes effect on the next TimerTick, within about 100 ms.
	 */
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}
	
	/**
	 * Must be called before polling starts. Most methods skip their service calls while the field
	 * is null.
	 */
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}
	
}
