/*
 * Builds one pool-parameter row on a RelativeLayout. initComponent reads the integer type code in
 * mpool_param_type and inflates the matching layout into this view. It then looks up the value,
 * wait-icon, edit-button and per-parameter views by id and wires their click handlers. The same
 * type code decides whether a java.util.Timer fires UpdateTimeTask every 10 ms, and the window
 * attach and detach callbacks stop and restart that timer. setPoolCmd combines the type code with
 * the calibration flag and delay counter to decide whether to post a message to handler_send_cmd.
 * initComponent reads mContext, the type, the name and btnParamStringListener, so all four must be
 * set before it runs.
 */
package ru.jaltavel.amc2023;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

public class BtnParamString extends RelativeLayout{

   private TextView textBtnParamName;
   /**
    * The value label and its wait icon are bound only for types 24, 26, 27, 28, 32, 33 and the
    * default layout. They stay null for 23, 25, 29 to 31, 34, 36 and 37.
    */
   private TextView textBtnParamVal;
   private ImageView IV_textBtnParamVal_wait;
   /**
    * Bound only for types 24, 26, 27 and 28, each to a different id in its own layout, and every
    * one of them routes its click to ClickEditImage.
    */
   public  ImageButton IB_Edit;
   /**
    * Row container bound for types 32, 33, 34 and the default layout. Taps anywhere on the row go
    * to btnParamStringListener.
    */
   private LinearLayout Loc_LL_All;
   /**
    * Loaded from R.anim.rotate and R.anim.rotate_small at the start of initComponent; nothing in
    * this class starts them.
    */
   public Animation anim;
   public Animation anim_small;
   
   /**
    * Filled by findViewById after whichever layout was inflated. findViewById returns null for an
    * id that layout does not declare, so for any one type most of these stay null, and callers
    * must check before use.
    */
   public TextView TV_Rx_val, TV_Rx_ust, TV_Rx_norm, TV_Rx_today, TV_Cl_val, TV_Cl_ust, TV_Cl_norm, TV_Cl_today;
   public TextView TV_T_val, TV_T_ust, TV_pH_val, TV_pH_ust, TV_pH_norm, TV_pH_today;
   public ImageView IV_wait_Rx_val, IV_wait_Rx_ust, IV_wait_Rx_norm, IV_wait_Rx_today, IV_wait_Cl_val, IV_wait_Cl_ust, IV_wait_Cl_norm, IV_wait_Cl_today;
   public ImageView IV_wait_T_val, IV_wait_T_ust, IV_wait_pH_val, IV_wait_pH_ust, IV_wait_pH_norm, IV_wait_pH_today;
   public ImageView IV_wait_o2_norm, IV_wait_Floc_norm, IV_wait_Alg_norm, IV_wait_Ag_norm, IV_wait_Cu_norm;
   public ImageView IV_wait_PoolLoad;
   public TextView TV_o2_norm, TV_Floc_norm, TV_Alg_norm, TV_Ag_norm, TV_Cu_norm, TV_Load;
   private Handler handler_send_cmd;
   /**
    * Gate for setPoolCmd: a message is sent only while this is zero.
    */
   private int cnt_timeout_delay_calibr = 0;
   /**
    * Repeating timer for types 2, 8, 12 and 17. It is null when not running, and
    * onAttachedToWindow relies on that to avoid starting a second one.
    */
   private Timer timer;
   
   private String mpool_param_name;
   /**
    * Type code that selects the layout, which child views exist, whether the value is hidden and
    * whether the timer runs.
    */
   private int mpool_param_type;
   private Context mContext;
   private boolean fl_is_calibrating;


   /**
    * Must be assigned before initComponent runs, because several branches pass it straight to
    * setOnClickListener.
    */
   private final OnClickListener btnParamStringListener;

    
    
    /**
     * Exactly one branch of the if-else chain runs. For example, type 26 inflates
     * btn_param_string_work_ph and binds IB_Edit to IB_Edit_pH. Type 8 matches no branch, so it
     * gets the generic btn_param_string layout, then has its value hidden and gets the 10 ms
     * timer.
     */
    private void initComponent () {
    	anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
    	anim_small = AnimationUtils.loadAnimation(mContext, R.anim.rotate_small);
    	
    	// layout depends on the parameter type
    	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Types 25, 29, 30, 31, 36 and 37 only inflate their layout; no name, value, edit or row
	    // field is bound for them.
	    if (mpool_param_type == 25) {
	    	inflater.inflate(R.layout.btn_param_string_work_t_short, this);
	    	
	    } else 
	    if (mpool_param_type == 24){
	      inflater.inflate(R.layout.btn_param_string_work_t, this);
	      textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	      IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	      IB_Edit =  (ImageButton) findViewById(R.id.IB_Edit_T);
	      IB_Edit.setOnClickListener(new OnClickListener() {
	          @Override
			  public void onClick(View v) {
	       	  ClickEditImage ();
	           }
	       });
	    } else 
	    if (mpool_param_type == 26) {
	       inflater.inflate(R.layout.btn_param_string_work_ph, this);
	       
	       textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	       IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	       IB_Edit =  (ImageButton) findViewById(R.id.IB_Edit_pH);
	       IB_Edit.setOnClickListener(new OnClickListener() {
	           @Override
			   public void onClick(View v) {
	        	  ClickEditImage ();
	            }
	        });
	    } else 
	    if (mpool_param_type == 27) {
	       inflater.inflate(R.layout.btn_param_string_work_cl, this);
	       
	       textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	       IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	       IB_Edit =  (ImageButton) findViewById(R.id.IB_Edit_Cl);
	       IB_Edit.setOnClickListener(new OnClickListener() {
	           @Override
			   public void onClick(View v) {
	        	  ClickEditImage ();
	            }
	        });
	    } else 
	    if (mpool_param_type == 28) {
	       inflater.inflate(R.layout.btn_param_string_work_rx, this);
	       
	       textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	       IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	       IB_Edit =  (ImageButton) findViewById(R.id.IB_Edit_Rx);
	       IB_Edit.setOnClickListener(new OnClickListener() {
	           @Override
			   public void onClick(View v) {
	        	  ClickEditImage ();
	            }
	        });
	    } else 
	        if (mpool_param_type == 29) {
	           inflater.inflate(R.layout.btn_param_string_work_o2, this);
	           
	        } else 
	        if (mpool_param_type == 30) {
	           inflater.inflate(R.layout.btn_param_string_work_floc, this);
	           
	           
	        } else 
		        if (mpool_param_type == 31) {
		           inflater.inflate(R.layout.btn_param_string_work_alg, this);
		           
		        } else 
			        if (mpool_param_type == 36) {
			           inflater.inflate(R.layout.btn_param_string_work_cu, this);
			           
			        } else 
				        if (mpool_param_type == 37) {
				           inflater.inflate(R.layout.btn_param_string_work_ag, this);
				           
				        } else
	    if (mpool_param_type == 32) {
	       // Type 32 has a value label but no name label, so setPoolParamName is not called here.
	       inflater.inflate(R.layout.btn_param_string_work_load, this);
	       
	       textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	       IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	       Loc_LL_All = (LinearLayout) findViewById(R.id.LLBtnParamString);
	       Loc_LL_All.setOnClickListener(btnParamStringListener);
	    } else 
	    if (mpool_param_type == 33) {
	       inflater.inflate(R.layout.btn_param_string_adj, this);
	       
	       textBtnParamName = (TextView) findViewById(R.id.textBtnParamName);
	       textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	       IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	       // textBtnParamName is bound just above because setPoolParamName writes straight into
	       // it.
	       setPoolParamName (mpool_param_name);
	       Loc_LL_All = (LinearLayout) findViewById(R.id.LLBtnParamString);
	       Loc_LL_All.setOnClickListener(btnParamStringListener);
	    }else
	  	    if (mpool_param_type == 23) {
	  	       // Type 23 binds only the name label, with no value label, wait icon or row click
	  	       // handler.
	  	       inflater.inflate(R.layout.btn_param_string_info_alarm, this);
	  	       
	  	       textBtnParamName = (TextView) findViewById(R.id.textBtnParamName);
	  	       setPoolParamName (mpool_param_name);
	  	    }else
		if (mpool_param_type == 34) {
		       // Reuses type 33's btn_param_string_adj layout but binds only the name label and
		       // row click, leaving the value label and its wait icon null.
		       inflater.inflate(R.layout.btn_param_string_adj, this);
		       
		       textBtnParamName = (TextView) findViewById(R.id.textBtnParamName);
		       setPoolParamName (mpool_param_name);
		       Loc_LL_All = (LinearLayout) findViewById(R.id.LLBtnParamString);
		       Loc_LL_All.setOnClickListener(btnParamStringListener);
		    } else {
	       // Every type not matched above, including 0, 2, 8, 12 and 17, lands here, with name,
	       // value, wait icon and row click all bound.
	       inflater.inflate(R.layout.btn_param_string, this);
	       
	       textBtnParamName = (TextView) findViewById(R.id.textBtnParamName);
	       textBtnParamVal = (TextView) findViewById(R.id.textBtnParamVal);
	       IV_textBtnParamVal_wait = (ImageView) findViewById(R.id.IV_textBtnParamVal_wait);
	       setPoolParamName (mpool_param_name);
	       Loc_LL_All = (LinearLayout) findViewById(R.id.LLBtnParamString);
	       Loc_LL_All.setOnClickListener(btnParamStringListener);
	    }
	    // These lookups run for every type, so each field holds a view only when the inflated
	    // layout declares that id.
	    TV_T_val = (TextView) findViewById(R.id.TV_T_val);
	    TV_T_ust = (TextView) findViewById(R.id.TV_T_ust);
	    IV_wait_T_val = (ImageView) findViewById(R.id.IV_wait_T_val);
	    IV_wait_T_ust = (ImageView) findViewById(R.id.IV_wait_T_ust);
	    
	    TV_pH_val = (TextView) findViewById(R.id.TV_pH_val);
	    TV_pH_ust = (TextView) findViewById(R.id.TV_pH_ust);
	    TV_pH_norm = (TextView) findViewById(R.id.TV_pH_norm);
	    TV_pH_today = (TextView) findViewById(R.id.TV_pH_today);
	    IV_wait_pH_val = (ImageView) findViewById(R.id.IV_wait_pH_val);
	    IV_wait_pH_ust = (ImageView) findViewById(R.id.IV_wait_pH_ust);
	    IV_wait_pH_norm = (ImageView) findViewById(R.id.IV_wait_pH_norm);
	    IV_wait_pH_today = (ImageView) findViewById(R.id.IV_wait_pH_today);
	    TV_Cl_val = (TextView) findViewById(R.id.TV_Cl_val);
	    TV_Cl_ust = (TextView) findViewById(R.id.TV_Cl_ust);
	    TV_Cl_norm = (TextView) findViewById(R.id.TV_Cl_norm);
	    TV_Cl_today = (TextView) findViewById(R.id.TV_Cl_today);
	    IV_wait_Cl_val = (ImageView) findViewById(R.id.IV_wait_Cl_val);
	    IV_wait_Cl_ust = (ImageView) findViewById(R.id.IV_wait_Cl_ust);
	    IV_wait_Cl_norm = (ImageView) findViewById(R.id.IV_wait_Cl_norm);
	    IV_wait_Cl_today = (ImageView) findViewById(R.id.IV_wait_Cl_today);
	    TV_Rx_val = (TextView) findViewById(R.id.TV_Rx_val);
	    TV_Rx_ust = (TextView) findViewById(R.id.TV_Rx_ust);
	    TV_Rx_norm = (TextView) findViewById(R.id.TV_Rx_norm);
	    TV_Rx_today = (TextView) findViewById(R.id.TV_Rx_today);
	    IV_wait_Rx_val = (ImageView) findViewById(R.id.IV_wait_Rx_val);
	    IV_wait_Rx_ust = (ImageView) findViewById(R.id.IV_wait_Rx_ust);
	    IV_wait_Rx_norm = (ImageView) findViewById(R.id.IV_wait_Rx_norm);
	    IV_wait_Rx_today = (ImageView) findViewById(R.id.IV_wait_Rx_today);
	    TV_o2_norm = (TextView) findViewById(R.id.TV_o2_norm);
	    IV_wait_o2_norm = (ImageView) findViewById(R.id.IV_wait_o2_norm);
	    TV_Floc_norm = (TextView) findViewById(R.id.TV_Floc_norm);
	    IV_wait_Floc_norm = (ImageView) findViewById(R.id.IV_wait_Floc_norm);
	    TV_Alg_norm = (TextView) findViewById(R.id.TV_Alg_norm);
	    IV_wait_Alg_norm = (ImageView) findViewById(R.id.IV_wait_Alg_norm);
	    TV_Load = (TextView) findViewById(R.id.TV_Load);
	    IV_wait_PoolLoad = (ImageView) findViewById(R.id.IV_wait_PoolLoad);
	    
	    TV_Cu_norm = (TextView) findViewById(R.id.TV_Cu_norm);
	    IV_wait_Cu_norm = (ImageView) findViewById(R.id.IV_wait_Cu_norm);
	    TV_Ag_norm = (TextView) findViewById(R.id.TV_Ag_norm);
	    IV_wait_Ag_norm = (ImageView) findViewById(R.id.IV_wait_Ag_norm);
	    
	    // Types 0 and 8 take the generic layout but set the value and its wait icon to GONE so
	    // they use no space; type 33 keeps both visible.
	    if (mpool_param_type == 0) {
            textBtnParamVal.setVisibility(View.GONE);
            IV_textBtnParamVal_wait.setVisibility(View.GONE);
            
         } else 
         if (mpool_param_type == 33) {
           
         } else 
	    if (mpool_param_type == 8) {
        textBtnParamVal.setVisibility(View.GONE);
        IV_textBtnParamVal_wait.setVisibility(View.GONE);
     }
    	// these types are refreshed periodically
    	if ((mpool_param_type == 2)||
    		(mpool_param_type == 8)||
    		(mpool_param_type == 12)||
    		(mpool_param_type == 17)) {
    		// Starts with no delay and repeats every 10 ms on the Timer's own background thread,
    		// not the UI thread, so TimerTick runs there.
    		timer = new Timer();
    		timer.schedule(new UpdateTimeTask(), 0L, 10L);
    	}
    }

    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
        	TimerTick();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the tick after a detach cancelled it. The null check prevents a second Timer
        // when initComponent already started one before attachment.
        if ((timer == null) &&
            ((mpool_param_type == 2)||
             (mpool_param_type == 8)||
             (mpool_param_type == 12)||
             (mpool_param_type == 17))) {
            timer = new Timer();
            timer.schedule(new UpdateTimeTask(), 0L, 10L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled Timer cannot be scheduled again. Clearing the field stops ticks while the
        // view is off-window and lets onAttachedToWindow build a fresh timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Each getter returns the bound view, or null for types whose branch did not bind it.
     */
    public TextView getTVParamName()  {
          return textBtnParamName;
    }
    public TextView getTVParamVal()  {
          return textBtnParamVal;
    }
    public ImageView getIVParamVal_wait()  {
          return IV_textBtnParamVal_wait;
    }

    /**
     * Requires textBtnParamName to be bound, which happens only for types 23, 33 and 34 and those
     * taking the default layout.
     */
    public  void setPoolParamName (String poolparamname) {
    	mpool_param_name =  poolparamname;
    	textBtnParamName.setText(mpool_param_name);
    }

	/**
	 * Posts an empty message with what set to 0 to handler_send_cmd only when the type is 12,
	 * fl_is_calibrating is true and cnt_timeout_delay_calibr is zero. Otherwise the call does
	 * nothing.
	 */
	public void setPoolCmd (int cmd) {
		if (mpool_param_type == 12) {
			if (fl_is_calibrating == true)
			{
			  if (cnt_timeout_delay_calibr == 0) {
				  handler_send_cmd.sendEmptyMessage(0);
			  }
			}
         }
    }
    
    }
