/*
 * Shows a panel of device settings as rows of BtnParamString controls, each bound to one slot of
 * the shared GlobalParam.param table, and keeps those rows in step with a device reached through
 * TCPClientService. A read request queued by m_SendMainFrame awaits a 56-byte answer, which the
 * host passes to m_SendToParse; ParsingAnswerServer checks its CRC, copies fields into
 * GlobalParam.param and redraws every row from each slot's state. Edits made in a row come back
 * through BtnParamStringCallback, which queues a write, marks the slot as waiting and redraws. A
 * 100 ms Timer posts to a Handler that shows the list only while the service reports a station
 * connection and setEnable(true) has been called. The host must call setTCPClientService before
 * any request can be sent, and it drives the m_on* methods from its own lifecycle.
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
 * Owns twelve parameter rows and redraws and timer-cancels all of them, but only the five added to
 * LL_Win_List in initComponent are placed on screen.
 */
public class WinSP5FiltDoliv extends RelativeLayout {
    public final String TAG = "WinSP5FiltDoliv";
  /**
   * Container inflated from win_list; it starts hidden and TimerTick alone switches its visibility
   * afterwards.
   */
  private   LinearLayout LL_Win_List;

  private BtnParamString    btnParStrFiltPumpEn1;
  private BtnParamString    btnParStrFiltPumpEn2;
  private BtnParamString    btnParStrFiltPumpChange;
  private BtnParamString    btnParStrProtectFiltPumpEn;

  private BtnParamString    btnParStrDolivEn;
  private BtnParamString    btnParStrDolivAverage;
  private BtnParamString    btnParStrDolivModeInv;
  private BtnParamString    btnParStrDolivDur;
  private BtnParamString    btnParStrDolivPause;
  
  private BtnParamString    btnParStrHeatPrior;
  
  private BtnParamString    btnParStrPositionKran;
  private BtnParamString    btnParStrPositionKranDop;

   private Context  mContext;
   /**
    * Set through setEnable and starts false in initComponent; TimerTick shows the list only while
    * this is true and the station is connected.
    */
   public boolean flIsEnabled;
   /**
    * Receiver for callingBackGoto; it must have been set through SetInterfaceCB before a row asks
    * to change window.
    */
   InterfaceWin callBackInterf;
   /**
    * Keeps the context for the row constructors, then builds the whole panel, which also starts
    * the refresh timer.
    */
   public WinSP5FiltDoliv(Context context) {
     super(context);
     mContext=context;
     initComponent();
   }
	/**
	 * Implemented by the host so that a row can ask for another window by number through
	 * callingBackGoto.
	 */
	public interface InterfaceWin
	{
		void cb_SetWin(int num_win);
	}
    /**
     * Byte length of the answer to the read request sent by SendReqAllParam; ParsingAnswerServer
     * decodes a frame only when its length equals the awaited length, so a read answer spans
     * indices 0 to 55, the last two being the CRC.
     */
    private static final int LEN_WAIT_READ = 56;
    private static final int OFFSET_A = -5;
    private static final int OFFSET_B = -8;

    /**
     * Labels for the second position row; initComponent limits param[109] to 0 through this
     * array's length, and PositionKranDop_disp picks its text by using the value as an index.
     */
    public static final String[] KranPositionStr = {"АВТО", "ФИЛЬТРАЦИЯ", "ОБР.ПРОМ.", "УПЛОТНЕНИЕ", "ЗАКРЫТО"};

   /**
    * Created at the end of initComponent but handed to BtnParamString only when
    * setCB_from_Activity runs.
    */
   BtnParamStringCallback ParamStringCB;

   /**
    * Order matters: rows must exist before RefreshStateParam draws them and before they are added
    * to the list, and handler_tim must be assigned before the timer's first run at delay 0 posts
    * to it.
    */
   private void initComponent() {
    // Inflates win_list with this view as its root, so findViewById below finds LL_Win_List inside
    // it.
    LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.win_list, this);
    flIsEnabled=false;

    // Each row gets the GlobalParam.param index it edits, its label, an edit mode and, for choice
    // rows, the strings to show; callingBack later compares idVal against these same numbers.
    btnParStrFiltPumpEn1 = new BtnParamString(mContext, 32, "Насос 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
    btnParStrFiltPumpEn2 = new BtnParamString(mContext, 33, "Насос 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
     btnParStrFiltPumpChange = new BtnParamString(mContext, 34, "Смена нас.:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
     btnParStrProtectFiltPumpEn = new BtnParamString(mContext, 35, "Защита:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

     btnParStrDolivEn = new BtnParamString(mContext, 29, "Долив:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
     btnParStrDolivAverage = new BtnParamString(mContext, 28, "Долив уср.(сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
     btnParStrDolivModeInv = new BtnParamString(mContext, 31, "Долив INV:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);
     btnParStrDolivDur = new BtnParamString(mContext, 36, "Долив длит.(мин):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
     btnParStrDolivPause = new BtnParamString(mContext, 37, "Долив пауза(час):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

     btnParStrHeatPrior = new BtnParamString(mContext, 38, "Приор.нагрев:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.OnOffStr);

     btnParStrPositionKran  = new BtnParamString(mContext, 90, "Положение:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.StrPositionKran);
     btnParStrPositionKranDop = new BtnParamString(mContext, 109, "Положение доп.:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, KranPositionStr);

    // Only five rows are added here; the remaining rows are still drawn by RefreshStateParam and
    // stopped by btnFinish.
    LL_Win_List              =findViewById(R.id.LL_Win_List);
    LL_Win_List.addView(btnParStrFiltPumpEn1);
    LL_Win_List.addView(btnParStrFiltPumpEn2);
    LL_Win_List.addView(btnParStrFiltPumpChange);
    LL_Win_List.addView(btnParStrProtectFiltPumpEn);
    LL_Win_List.addView(btnParStrHeatPrior);
    // Hidden until TimerTick sees both a connected station and flIsEnabled.
    LL_Win_List.setVisibility(View.GONE);
     // Bounds for the two position parameters come from the label arrays; with the five
     // KranPositionStr entries, param[109] gets min 0 and max 5.
     GlobalParam.param[90].SetValMin(0);
     GlobalParam.param[90].SetValMax(GlobalParam.StrPositionKran.length);
     GlobalParam.param[109].SetValMin(0);
     GlobalParam.param[109].SetValMax(KranPositionStr.length);

     // A Handler built with no Looper argument binds to the constructing thread's Looper, so
     // TimerTick runs on that thread, where view changes are allowed, while the Timer thread only
     // posts an empty message.
     handler_tim 			= new Handler() {
         @Override
         public void handleMessage(Message msg) {
             TimerTick();
         }
     };
     // Fires UpdateTimeTask at once and then every 100 ms until m_onDestroy cancels the timer.
     timer = new Timer();
     timer.schedule(new UpdateTimeTask(), 0,100);

    // First draw; the slot states are whatever GlobalParam holds when the panel is constructed.
    RefreshStateParam();
     ParamStringCB = new BtnParamStringCallback();
   }
     /**
      * Passes ParamStringCB to BtnParamString's static initialiser, which is how row events reach
      * the callingBack methods below; the constructor does not do this, so the host decides when
      * this panel takes the events.
      */
     public void setCB_from_Activity(){
         BtnParamString.BtnParamStringCBInit(ParamStringCB);
     }

      /**
       * Stops the per-row timers of all twelve rows; reached only through m_onStop.
       */
      private void btnFinish(){
       btnParStrFiltPumpEn1.TimerCancel();
       btnParStrFiltPumpEn2.TimerCancel();
       btnParStrFiltPumpChange.TimerCancel();
       btnParStrProtectFiltPumpEn.TimerCancel();
       btnParStrDolivEn.TimerCancel();
       btnParStrDolivAverage.TimerCancel();
       btnParStrDolivModeInv.TimerCancel();
       btnParStrDolivDur.TimerCancel();    
       btnParStrDolivPause.TimerCancel();
       btnParStrHeatPrior.TimerCancel();
       btnParStrPositionKran.TimerCancel();
       btnParStrPositionKranDop.TimerCancel();
   }
   // state 2 - value received, state 1 - waiting for the device answer
   private void FiltPumpEn1_disp() {
     // Three-way display shared by every *_disp method: STATE_YES shows the value text and stops
     // the wait animation, STATE_RCV hides the text and spins the wait icon with an endless
     // repeat, and any other state shows dashes.
     if (GlobalParam.param[32].GetState() == CodeState.STATE_YES) {
       // For switch rows the raw value indexes GlobalParam.OnOffStr, so the text is looked up by
       // value rather than formatted.
       btnParStrFiltPumpEn1.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[32].GetVal()]);
       btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
       btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
       btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
     } else if (GlobalParam.param[32].GetState() == CodeState.STATE_RCV) {
       // startAnimation runs on every redraw while the slot is still waiting, which restarts the
       // spin from its beginning each time.
       btnParStrFiltPumpEn1.anim.setRepeatCount(Animation.INFINITE);
       btnParStrFiltPumpEn1.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn1.anim);
       btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.GONE);
       btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
     } else {
       // Shown for any state other than YES or RCV, for example after m_Finish sets every slot to
       // No and a redraw follows.
       btnParStrFiltPumpEn1.getTVParamVal().setText("---");
       btnParStrFiltPumpEn1.getTVParamVal().setVisibility(View.VISIBLE);
       btnParStrFiltPumpEn1.getIVParamVal_wait().setVisibility(View.GONE);
       btnParStrFiltPumpEn1.getIVParamVal_wait().clearAnimation();
     }
   }
     /**
      * Same three-way pattern as FiltPumpEn1_disp, bound to param[33].
      */
     private void FiltPumpEn2_disp() {
         if (GlobalParam.param[33].GetState() == CodeState.STATE_YES) {
             btnParStrFiltPumpEn2.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[33].GetVal()]);
             btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
         } else if (GlobalParam.param[33].GetState() == CodeState.STATE_RCV) {
             btnParStrFiltPumpEn2.anim.setRepeatCount(Animation.INFINITE);
             btnParStrFiltPumpEn2.getIVParamVal_wait().startAnimation(btnParStrFiltPumpEn2.anim);
             btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.GONE);
             btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
         } else {
             btnParStrFiltPumpEn2.getTVParamVal().setText("---");
             btnParStrFiltPumpEn2.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrFiltPumpEn2.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrFiltPumpEn2.getIVParamVal_wait().clearAnimation();
         }
     }
   /**
    * Numeric row: the text comes from GetValStr instead of an OnOffStr lookup.
    */
   private void FiltPumpChange_disp() {
     if (GlobalParam.param[34].GetState() == CodeState.STATE_YES) {
       btnParStrFiltPumpChange.getTVParamVal().setText(GlobalParam.param[34].GetValStr());
         btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.VISIBLE);
       btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.GONE);
       btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
     } else if (GlobalParam.param[34].GetState() == CodeState.STATE_RCV) {
       btnParStrFiltPumpChange.anim.setRepeatCount(Animation.INFINITE);
       btnParStrFiltPumpChange.getIVParamVal_wait().startAnimation(btnParStrFiltPumpChange.anim);
       btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.GONE);
       btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.VISIBLE);
     } else {
       btnParStrFiltPumpChange.getTVParamVal().setText("---");
       btnParStrFiltPumpChange.getTVParamVal().setVisibility(View.VISIBLE);
       btnParStrFiltPumpChange.getIVParamVal_wait().setVisibility(View.GONE);
       btnParStrFiltPumpChange.getIVParamVal_wait().clearAnimation();
     }
   }
     /**
      * Switch row bound to param[35], with the same three-way pattern.
      */
     private void ProtectFiltPumpEn_disp() {
         if (GlobalParam.param[35].GetState() == CodeState.STATE_YES) {
             btnParStrProtectFiltPumpEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[35].GetVal()]);
             btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
         } else if (GlobalParam.param[35].GetState() == CodeState.STATE_RCV) {
             btnParStrProtectFiltPumpEn.anim.setRepeatCount(Animation.INFINITE);
             btnParStrProtectFiltPumpEn.getIVParamVal_wait().startAnimation(btnParStrProtectFiltPumpEn.anim);
             btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.GONE);
             btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
         } else {
             btnParStrProtectFiltPumpEn.getTVParamVal().setText("---");
             btnParStrProtectFiltPumpEn.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrProtectFiltPumpEn.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrProtectFiltPumpEn.getIVParamVal_wait().clearAnimation();
         }
     }
     /**
      * Switch row bound to param[29], with the same three-way pattern.
      */
     private void DolivEn_disp() {
       if (GlobalParam.param[29].GetState() == CodeState.STATE_YES) {
           btnParStrDolivEn.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[29].GetVal()]);
           btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
       } else if (GlobalParam.param[29].GetState() == CodeState.STATE_RCV) {
           btnParStrDolivEn.anim.setRepeatCount(Animation.INFINITE);
           btnParStrDolivEn.getIVParamVal_wait().startAnimation(btnParStrDolivEn.anim);
           btnParStrDolivEn.getTVParamVal().setVisibility(View.GONE);
           btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.VISIBLE);
       } else {
           btnParStrDolivEn.getTVParamVal().setText("---");
           btnParStrDolivEn.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivEn.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivEn.getIVParamVal_wait().clearAnimation();
       }
     }
     /**
      * Numeric row whose fallback text is two dashes rather than three.
      */
     private void DolivAverage_disp() {
       if (GlobalParam.param[28].GetState() == CodeState.STATE_YES) {
           btnParStrDolivAverage.getTVParamVal().setText(GlobalParam.param[28].GetValStr());
           btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
       } else if (GlobalParam.param[28].GetState() == CodeState.STATE_RCV) {
           btnParStrDolivAverage.anim.setRepeatCount(Animation.INFINITE);
           btnParStrDolivAverage.getIVParamVal_wait().startAnimation(btnParStrDolivAverage.anim);
           btnParStrDolivAverage.getTVParamVal().setVisibility(View.GONE);
           btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.VISIBLE);
       } else {
           btnParStrDolivAverage.getTVParamVal().setText("--");
           btnParStrDolivAverage.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivAverage.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivAverage.getIVParamVal_wait().clearAnimation();
       }
     }
     /**
      * Switch row bound to param[31], with the same three-way pattern.
      */
     private void DolivModeInv_disp() {
       if (GlobalParam.param[31].GetState() == CodeState.STATE_YES) {
           btnParStrDolivModeInv.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[31].GetVal()]);
           btnParStrDolivModeInv.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
       } else if (GlobalParam.param[31].GetState() == CodeState.STATE_RCV) {
           btnParStrDolivModeInv.anim.setRepeatCount(Animation.INFINITE);
           btnParStrDolivModeInv.getIVParamVal_wait().startAnimation(btnParStrDolivModeInv.anim);
           btnParStrDolivModeInv.getTVParamVal().setVisibility(View.GONE);
           btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.VISIBLE);
       } else {
           btnParStrDolivModeInv.getTVParamVal().setText("---");
           btnParStrDolivModeInv.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivModeInv.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivModeInv.getIVParamVal_wait().clearAnimation();
       }
     }
     /**
      * Numeric row bound to param[36], with a two-dash fallback.
      */
     private void DolivDur_disp() {
       if (GlobalParam.param[36].GetState() == CodeState.STATE_YES) {
           btnParStrDolivDur.getTVParamVal().setText(GlobalParam.param[36].GetValStr());
           btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
       } else if (GlobalParam.param[36].GetState() == CodeState.STATE_RCV) {
           btnParStrDolivDur.anim.setRepeatCount(Animation.INFINITE);
           btnParStrDolivDur.getIVParamVal_wait().startAnimation(btnParStrDolivDur.anim);
           btnParStrDolivDur.getTVParamVal().setVisibility(View.GONE);
           btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.VISIBLE);
       } else {
           btnParStrDolivDur.getTVParamVal().setText("--");
           btnParStrDolivDur.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivDur.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivDur.getIVParamVal_wait().clearAnimation();
       }
     }
     /**
      * Numeric row bound to param[37], with a two-dash fallback.
      */
     private void DolivPause_disp() {
       if (GlobalParam.param[37].GetState() == CodeState.STATE_YES) {
           btnParStrDolivPause.getTVParamVal().setText(GlobalParam.param[37].GetValStr());
           btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
       } else if (GlobalParam.param[37].GetState() == CodeState.STATE_RCV) {
           btnParStrDolivPause.anim.setRepeatCount(Animation.INFINITE);
           btnParStrDolivPause.getIVParamVal_wait().startAnimation(btnParStrDolivPause.anim);
           btnParStrDolivPause.getTVParamVal().setVisibility(View.GONE);
           btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.VISIBLE);
       } else {
           btnParStrDolivPause.getTVParamVal().setText("--");
           btnParStrDolivPause.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrDolivPause.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrDolivPause.getIVParamVal_wait().clearAnimation();
       }
     }
     /**
      * Switch row whose fallback text is two dashes, unlike the other OnOffStr rows.
      */
     private void HeatPrior_disp() {
       if (GlobalParam.param[38].GetState() == CodeState.STATE_YES) {
           btnParStrHeatPrior.getTVParamVal().setText(GlobalParam.OnOffStr[GlobalParam.param[38].GetVal()]);
           btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
       } else if (GlobalParam.param[38].GetState() == CodeState.STATE_RCV) {
           btnParStrHeatPrior.anim.setRepeatCount(Animation.INFINITE);
           btnParStrHeatPrior.getIVParamVal_wait().startAnimation(btnParStrHeatPrior.anim);
           btnParStrHeatPrior.getTVParamVal().setVisibility(View.GONE);
           btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.VISIBLE);
       } else {
           btnParStrHeatPrior.getTVParamVal().setText("--");
           btnParStrHeatPrior.getTVParamVal().setVisibility(View.VISIBLE);
           btnParStrHeatPrior.getIVParamVal_wait().setVisibility(View.GONE);
           btnParStrHeatPrior.getIVParamVal_wait().clearAnimation();
       }
     }
     /**
      * Labels come from GlobalParam.StrPositionKran, the same array whose length set param[90]'s
      * maximum in initComponent.
      */
     private void PositionKran_disp() {
         if (GlobalParam.param[90].GetState() == CodeState.STATE_YES) {
             btnParStrPositionKran.getTVParamVal().setText(GlobalParam.StrPositionKran[GlobalParam.param[90].GetVal()]);
             btnParStrPositionKran.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrPositionKran.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrPositionKran.getIVParamVal_wait().clearAnimation();
         } else if (GlobalParam.param[90].GetState() == CodeState.STATE_RCV) {
             btnParStrPositionKran.anim.setRepeatCount(Animation.INFINITE);
             btnParStrPositionKran.getIVParamVal_wait().startAnimation(btnParStrPositionKran.anim);
             btnParStrPositionKran.getTVParamVal().setVisibility(View.GONE);
             btnParStrPositionKran.getIVParamVal_wait().setVisibility(View.VISIBLE);
         } else {
             btnParStrPositionKran.getTVParamVal().setText("--");
             btnParStrPositionKran.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrPositionKran.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrPositionKran.getIVParamVal_wait().clearAnimation();
         }
     }
     /**
      * Besides the slot state, this row depends on fl_is_connected_autokran2 from the last read
      * answer: with the flag clear it shows three dashes even in STATE_YES.
      */
     private void PositionKranDop_disp() {
         if (GlobalParam.param[109].GetState() == CodeState.STATE_YES) {
             if(fl_is_connected_autokran2)btnParStrPositionKranDop.getTVParamVal().setText(KranPositionStr[GlobalParam.param[109].GetVal()]);
             else btnParStrPositionKranDop.getTVParamVal().setText("---");
             btnParStrPositionKranDop.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrPositionKranDop.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrPositionKranDop.getIVParamVal_wait().clearAnimation();
         } else if (GlobalParam.param[109].GetState() == CodeState.STATE_RCV) {
             btnParStrPositionKranDop.anim.setRepeatCount(Animation.INFINITE);
             btnParStrPositionKranDop.getIVParamVal_wait().startAnimation(btnParStrPositionKranDop.anim);
             btnParStrPositionKranDop.getTVParamVal().setVisibility(View.GONE);
             btnParStrPositionKranDop.getIVParamVal_wait().setVisibility(View.VISIBLE);
         } else {
             btnParStrPositionKranDop.getTVParamVal().setText("---");
             btnParStrPositionKranDop.getTVParamVal().setVisibility(View.VISIBLE);
             btnParStrPositionKranDop.getIVParamVal_wait().setVisibility(View.GONE);
             btnParStrPositionKranDop.getIVParamVal_wait().clearAnimation();
         }
     }
   /**
    * Bridge from the Timer thread to the Handler's thread; see UpdateTimeTask.
    */
   private Handler handler_tim;
   private Timer   timer;
   /**
    * Runs on the Timer's background thread and only posts message 0, so no view is touched off the
    * Handler's thread.
    */
   class UpdateTimeTask extends TimerTask {
     public void run() {
       handler_tim.sendEmptyMessage(0);
     }
   }
    /**
     * Set from mask 0x0002 of byte 53 of each read answer; it starts false, so the second position
     * row shows dashes until such an answer arrives.
     */
    private boolean fl_is_connected_autokran2 = false;
   /**
    * Redraws every row from GlobalParam state; each null check guards against a call before the
    * matching row has been built.
    */
   private void RefreshStateParam() {
     if (btnParStrFiltPumpEn1 != null) FiltPumpEn1_disp();
     if (btnParStrFiltPumpEn2 != null) FiltPumpEn2_disp();
     if (btnParStrFiltPumpChange != null) FiltPumpChange_disp();
     if (btnParStrProtectFiltPumpEn != null) ProtectFiltPumpEn_disp();

     if (btnParStrDolivEn != null) DolivEn_disp();
     if (btnParStrDolivAverage != null) DolivAverage_disp();
     if (btnParStrDolivModeInv != null) DolivModeInv_disp();
     if (btnParStrDolivDur != null) DolivDur_disp();
     if (btnParStrDolivPause != null) DolivPause_disp();

     if (btnParStrHeatPrior != null) HeatPrior_disp();
      if (btnParStrPositionKran != null) PositionKran_disp();
       if (btnParStrPositionKranDop != null) PositionKranDop_disp();
   }

    /**
     * Steps: reject short strings, convert, verify the CRC, require the exact awaited length,
     * decode when that length is LEN_WAIT_READ, then confirm and decide whether to switch all slot
     * states to YES.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {
        // The check counts characters of the string, not decoded bytes, and keeps a message too
        // short to hold a CRC away from the index arithmetic below.
        if (mess.length() < 8) return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
        final int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two; for a 56-byte read answer that is bytes 0
        // to 53, compared with byte 54 as low half and byte 55 as high half, and a mismatch drops
        // the frame without any change.
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        final byte crc_hi = (byte) ((crc >> 8) & 0xFF);
        final byte crc_lo = (byte) (crc & 0xFF);
        if ((crc_hi != rx_mess[mess_len - 1]) || (crc_lo != rx_mess[mess_len - 2])) {
            return;
        }
        // A frame with a correct CRC but a length other than the awaited one is ignored, so an
        // 8-byte write reply is never read as a data frame.
        if (len_wait == rx_mess.length) {
            // Any valid frame of the awaited length marks the station as connected, which is what
            // TimerTick checks before showing the list.
            if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
       
            // Only the read answer has a decode branch; an 8-byte write reply passes the switch
            // untouched and goes straight to the confirm step.
            switch (len_wait) {
                case LEN_WAIT_READ:
                    byte rxByte10 = 0x00,rxByte11 = 0x00,rxByte12 = 0x00,rxByte13 = 0x00,rxByte14 = 0x00,rxByte15=0x00;
                    rxByte10 = rx_mess[10];
                    rxByte11 = rx_mess[11];
                    rxByte12 = rx_mess[12];
                    rxByte13 = rx_mess[13];
                    rxByte14 = rx_mess[14];
                    rxByte15 = rx_mess[ 15 ];

                    // Byte 53 carries status bits and is kept for the bit test at the end of this
                    // case.
                    final byte out_ua = rx_mess[53];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3, each converted to text, are joined with colons in that
                    // order.
                    TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[ 5 ])+":"+MyConvert.ConvByteToStr(rx_mess[ 4 ])+":"+MyConvert.ConvByteToStr(rx_mess[ 3 ]));
                    // One-byte fields are passed with 0x00 as the first argument; two-byte fields
                    // pass both bytes, the lower index first.
                    GlobalParam.param[32].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[21]));
                    GlobalParam.param[33].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[22]));

                    // param[34] takes value, minimum and maximum from the pairs 23-24, 25-26 and
                    // 27-28; the same triple layout repeats for param[28] at 32-37, param[36] at
                    // 38-43 and param[37] at 44-49.
                    GlobalParam.param[34].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24]));
                    GlobalParam.param[34].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
                    GlobalParam.param[34].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

                    GlobalParam.param[35].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[29]));

                    GlobalParam.param[29].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[30]));
                    GlobalParam.param[31].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[31]));

                    GlobalParam.param[28].SetVal(MyConvert.ConvByteToInt(rx_mess[32], rx_mess[33]));
                    GlobalParam.param[28].SetValMin(MyConvert.ConvByteToInt(rx_mess[34], rx_mess[35]));
                    GlobalParam.param[28].SetValMax(MyConvert.ConvByteToInt(rx_mess[36], rx_mess[37]));

                    GlobalParam.param[36].SetVal(MyConvert.ConvByteToInt(rx_mess[38], rx_mess[39]));
                    GlobalParam.param[36].SetValMin(MyConvert.ConvByteToInt(rx_mess[40], rx_mess[41]));
                    GlobalParam.param[36].SetValMax(MyConvert.ConvByteToInt(rx_mess[42], rx_mess[43]));

                    GlobalParam.param[37].SetVal(MyConvert.ConvByteToInt(rx_mess[44], rx_mess[45]));
                    GlobalParam.param[37].SetValMin(MyConvert.ConvByteToInt(rx_mess[46], rx_mess[47]));
                    GlobalParam.param[37].SetValMax(MyConvert.ConvByteToInt(rx_mess[48], rx_mess[49]));

                    GlobalParam.param[38].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[50]));

                    // Position values are stored as sent; PositionKran_disp and
                    // PositionKranDop_disp then use them as array indices.
                    GlobalParam.param[90].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[51]));
                    GlobalParam.param[109].SetVal(MyConvert.ConvByteToInt((byte) 0x00, rx_mess[52]));
                    // bit 1 tells whether the additional valve is connected
                    if((out_ua  & 0x0002)!=0){
                        fl_is_connected_autokran2 = true;    
                    }else 
                    fl_is_connected_autokran2 = false;    
                    
                    break;
            }
            // Called for every accepted frame, whether it is a read answer or a write reply.
            mTCPClientService.setConfirm();
            // A write sets the delay flag; the next accepted frame, of either kind, only clears it
            // and leaves states alone, so states move to YES on the frame after that. Example:
            // write queued, its 8-byte reply clears the flag, and the following 56-byte answer
            // sets all states to YES and redraws.
            if(!mTCPClientService.isFlDelayRefreshStatus()){
              GlobalParam.SetParamStateAllYes();
              RefreshStateParam();
            }else {
                mTCPClientService.setFlDelayRefreshStatus(false);

            }
        }
    }
    /**
     * Builds the read request for the current device and queues it only while connected, with
     * LEN_WAIT_READ as the awaited length that selects the decode case in ParsingAnswerServer.
     */
    private void SendReqAllParam() {
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 19);
        if (mTCPClientService!=null && mTCPClientService.isConnected())
            mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }
    /**
     * Builds a write of data to addr_elem; the send is skipped when disconnected, yet the delay
     * flag is still set whenever a service exists, so the next accepted frame will not switch
     * states to YES.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String str = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0x00, addr_elem, data);
        if (mTCPClientService!=null ) {
            if (mTCPClientService.isConnected()) {
                // Queued with 8 as the awaited length, which ParsingAnswerServer accepts and
                // confirms without decoding.
                mTCPClientService.ResendsetDataToQueue(str, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

   /**
    * Receives row events from BtnParamString once registered through setCB_from_Activity; value
    * edits arrive in callingBack and window changes in callingBackGoto.
    */
   public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

    // maps the parameter id to its register address on the device
    @Override
    public void callingBack(int idVal, int val) {
      // Each branch sends the value to its fixed device address, sets the slot to RCV so its row
      // shows the wait icon until an accepted answer changes the state, then redraws; an idVal
      // with no branch is ignored. Example: choosing 1 in the row built with id 32 sends 1 to
      // address 3572.
      if (idVal == 32) {
        SendReqSaveParam(3572, val);
        GlobalParam.param[32].SetState(CodeState.STATE_RCV);
        RefreshStateParam();
       FiltPumpEn1_disp() ;
      }else
          if (idVal == 33) {
            SendReqSaveParam(3573, val);
            GlobalParam.param[33].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
            FiltPumpEn2_disp() ;
          }else
          if (idVal == 34) {
        SendReqSaveParam(3574, val);
        GlobalParam.param[34].SetState(CodeState.STATE_RCV);
        RefreshStateParam();
        FiltPumpChange_disp() ;
      }else
          if (idVal == 35) {
            SendReqSaveParam(3575, val);
            GlobalParam.param[35].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
            ProtectFiltPumpEn_disp() ;
          }else
          if (idVal == 29) {
            SendReqSaveParam(3570, val);
            GlobalParam.param[29].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
             DolivEn_disp() ;
          }else
          if (idVal == 28) {
            SendReqSaveParam(3560, val);
            GlobalParam.param[28].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
             DolivAverage_disp() ;
          }else
          if (idVal == 31) {
            SendReqSaveParam(3579, val);
            GlobalParam.param[31].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
              DolivModeInv_disp() ;
          }else
          if (idVal == 36) {
            SendReqSaveParam(3576, val);
            GlobalParam.param[36].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
              DolivDur_disp() ;
          }else
          if (idVal == 37) {
            SendReqSaveParam(3577, val);
            GlobalParam.param[37].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
              DolivPause_disp() ;
          } else
          if (idVal == 38) {
            SendReqSaveParam(3578, val);
            GlobalParam.param[38].SetState(CodeState.STATE_RCV);
            RefreshStateParam();
              HeatPrior_disp() ;
          } else   if (idVal == 90) {
             SendReqSaveParam(3413, val);
             GlobalParam.param[90].SetState(CodeState.STATE_RCV);
             RefreshStateParam();
             PositionKran_disp() ;
         }else if (idVal == 109) {
              SendReqSaveParam(3534, val);
              GlobalParam.param[109].SetState(CodeState.STATE_RCV);
              RefreshStateParam();
              PositionKranDop_disp();
          }
    }

    @Override
    public void callingBackGoto(int num_win) {
    	// Forwards the window number to the host through the interface set by SetInterfaceCB.
    	callBackInterf.cb_SetWin(num_win);
    }

    /**
     * Command and string events from rows are accepted and ignored by this panel.
     */
    @Override
    public void callingBackCommand(int idVal, int num_cmd) {

    }

    @Override
    public void callingBackString(int idVal, String val) {

    }
   }
   /**
    * Resumes resending in the service, then marks all slots RCV so every row spins until an
    * accepted read answer sets them to YES.
    */
   public void m_onResume(){
    if(mTCPClientService != null) {
        mTCPClientService.ResendResume();
    }
    GlobalParam.SetParamStateAllRCV();
    RefreshStateParam();
  }
  /**
   * Only pauses resending in the service; the panel timer keeps running and the rows keep their
   * current display.
   */
  public void m_onPause(){
    if(mTCPClientService != null) {
        mTCPClientService.ResendPause();
    }

   }
  /**
   * Cancels the row timers only; the panel's own timer is left for m_onDestroy.
   */
  public void m_onStop(){
      btnFinish();
   }

  /**
   * Stops the 100 ms timer and removes any ticks already posted, so TimerTick cannot run after
   * this; nothing in the panel schedules the timer again.
   */
  public void m_onDestroy(){
      timer.cancel();
      handler_tim.removeCallbacksAndMessages(null);
  }

    /**
     * With no service set the list keeps its last visibility; otherwise it is visible only when
     * the station link and flIsEnabled both hold.
     */
    private void TimerTick() {
       if(mTCPClientService!=null){
          if(mTCPClientService.GetClientIsConnectedToStation()
                  && flIsEnabled){
              LL_Win_List.setVisibility(View.VISIBLE);
          }else{
              LL_Win_List.setVisibility(View.GONE);
          }
        }
    }
    /**
     * Set by setTCPClientService; read and write requests, the connection status and the
     * delay-refresh flag all go through it.
     */
    private TCPClientService mTCPClientService;

    /**
     * Entry point for received data; len_wait is the length the matching request was queued with.
     */
    public void m_SendToParse(String s, int len_wait) {
        ParsingAnswerServer( s,  len_wait);
    }

    /**
     * Puts every slot into the No state, which the draw methods show as dashes; it does not
     * redraw, so the rows change only at the next refresh.
     */
    public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn() {

    }

    /**
     * Queues one full read request for this panel's parameters.
     */
    public void m_SendMainFrame() {
        SendReqAllParam();
    }
    /**
     * Takes effect on the next timer tick, within about 100 ms.
     */
    public void setEnable(boolean fl){
        this.flIsEnabled=fl;
    }



    public void setTCPClientService(TCPClientService mTCPClientService) {
        this.mTCPClientService = mTCPClientService;
    }
     /**
      * Stores the host interface that callingBackGoto forwards window numbers to.
      */
     public void SetInterfaceCB(InterfaceWin cb){
    	   this.callBackInterf = cb;
       }
}
