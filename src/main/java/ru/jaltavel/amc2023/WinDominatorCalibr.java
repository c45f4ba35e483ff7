/*
 * Builds a view that shows calibration and correction parameters held in GlobalParam, and sends
 * edits and commands for them through a TCPClientService. Replies reach ParsingAnswerServer
 * through m_SendToParse. A frame that passes the CRC and length checks is unpacked into
 * GlobalParam and into the calibration "ok" flags. The *_disp methods then redraw each row from
 * its parameter's state: the value for STATE_YES, a spinning wait icon for STATE_RCV, and a
 * placeholder for anything else. A Timer posts to a Handler every 100 ms so that TimerTick can
 * show or hide the list. After construction the host supplies the service, the window callback and
 * the row-callback registration through the setters, and forwards lifecycle events through the
 * m_on* methods.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Everything is built in the constructor. The list stays hidden until TimerTick sees the service
 * connected to the station and flIsEnabled true.
 */
public class WinDominatorCalibr extends RelativeLayout {

    public final String TAG = "WinDominatorCalibr";

	/**
	 * Created with no Looper argument, so it belongs to the thread that runs the constructor.
	 * TimerTick therefore runs on that thread and not on the Timer's thread.
	 */
	private Handler      	  handler_tim;
	BtnParamStringCallback 	ParamStringCB;
	InterfaceWin 		 				   	callBackInterf;
	private TCPClientService 			    mTCPClientService;
	private Context							mContext;
	private LinearLayout	LL_Win_List;
    /**
     * TimerTick reads this on every tick, and it must be true before the list can become visible.
     * initComponent resets it to false, and setEnable changes it.
     */
    public  boolean     flIsEnabled;
	private Timer							timer;

	/**
	 * The number after each row field is the id the row is created with, and it is also the
	 * GlobalParam index its display method reads.
	 */
	private BtnParamString	btnParStrCalibrpHLow;		//,46
	private BtnParamString	btnParStrCalibrpHHi;		//,47
	private BtnParamString	btnParStrCalibrClLow;		//,48
	private BtnParamString	btnParStrCalibrClHi;		//,49
	private BtnParamString	btnParStrCalibrRxHi;		//,50
	
	private BtnParamString	btnParStrpHCorect;			//,51
	private BtnParamString	btnParStrTCorect;           //,52

	private BtnParamString	btnParStrCalibrFiltPump1;	//,54
	private BtnParamString	btnParStrCalibrFiltPump2;	//,55
	
	private BtnParamString	btnParStrClearCellCl;		//,159

	/**
	 * Filled from the STATUS_SENSOR byte of each 72-byte frame, one bit per flag. A true flag adds
	 * an "OK  " prefix to its row. For the two filter pump rows, the flag also decides whether the
	 * value is shown at all.
	 */
	private boolean 	fl_calibr_pH_Low_is_ok = false;
	private boolean 	fl_calibr_pH_Hi_is_ok = false;
	private boolean 	fl_calibr_Cl_Low_is_ok = false;
	private boolean 	fl_calibr_Cl_Hi_is_ok = false;
	private boolean 	fl_calibr_Rx_Hi_is_ok = false;
	private boolean 	fl_calibr_filt_pump1_is_ok = false;
	private boolean 	fl_calibr_filt_pump2_is_ok = false;

    private int 		pH_sensor = 0;
    private int 		Cl_sensor = 0;
    private int 		Rx_sensor = 0;

    public interface InterfaceWin {
		void cb_SetWin(int id_Win);
	}

	/**
	 * Receives edit, command and navigation events from the rows. BtnParamString delivers them
	 * here only after setCB_from_Activity has registered an instance.
	 */
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

    	/**
    	 * Each listed id sends a save request to its own fixed address, then marks its parameter
    	 * STATE_RCV so the row shows the wait icon. Ids 54, 55 and any unlisted id do nothing
    	 * here. SendReqSaveParam also sets the delayed-refresh flag. As a result, the first
    	 * accepted frame afterwards clears that flag instead of setting every state back to
    	 * STATE_YES, and the wait icon stays up for at least one more frame.
    	 */
    	public void callingBack(int id, int val) {
    		if (		id == 46 ) {
    			SendReqSaveParam( 3230, val );
    			GlobalParam.param[46].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrpHLow_disp();
        	}
    		else if (   id == 47 ) {
    			SendReqSaveParam( 3240, val );
    			GlobalParam.param[47].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrpHHi_disp();
        	}    		
    		else if (   id == 48 ) {
    			SendReqSaveParam( 3200, val );
    			GlobalParam.param[48].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrClLow_disp();
        	}
    		else if (   id == 49 ) {
    			SendReqSaveParam( 3210, val );
    			GlobalParam.param[49].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrClHi_disp();
        	}    		
    		else if (   id == 50 ) {
    			SendReqSaveParam( 3220, val );
    			GlobalParam.param[50].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrRxHi_disp();
        	}    		    		
    		else if (   id == 51 ) {
    			SendReqSaveParam( 3205, val );
    			GlobalParam.param[51].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrpHCorect_disp();
        	}    		    		
    		else if (   id == 52 ) {
    			SendReqSaveParam( 3241, val );
    			GlobalParam.param[52].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			CalibrTCorect_disp();
        	}
    		else if (   id == 159 ) {
    			SendReqSaveParam( 3242, val );
    			GlobalParam.param[159].SetState(CodeState.STATE_RCV);
    			RefreshStateParam();
    			ClearCellCl_disp();
        	}
    	}

    	public void callingBackString(int id, String str) {}
    	/**
    	 * Passes the target window id straight to the host. SetInterfaceCB must have been called
    	 * before any row navigates.
    	 */
    	public void callingBackGoto(int id_Win) {callBackInterf.cb_SetWin(id_Win);}

    	/**
    	 * For each listed id, cmd 1 and cmd 0 map to two different request codes, and both are
    	 * sent with data 0. Any other cmd value, and ids 51, 52 and 159, send nothing. Example: id
    	 * 49 with cmd 0 queues code 209.
    	 */
    	public void callingBackCommand(int id, int cmd) {

    		if (   id == 46 ) {
    			if( cmd == 1 ) { SendReqSaveParam(201, 0);}
    			else if( cmd == 0 ) { SendReqSaveParam(206, 0);}
        	}
    		else if (   id == 47 ) {
        		if( cmd == 1 ) SendReqSaveParam(202, 0);
        		else if( cmd == 0 ) SendReqSaveParam(207, 0);
    		}
        	else if (   id == 48 ) {
        		if( cmd == 1 ) SendReqSaveParam(203, 0);
        		else if( cmd == 0 ) SendReqSaveParam(208, 0);
        	}
        	else if (   id == 49 ) {
        		if( cmd == 1 ) SendReqSaveParam(204, 0);
        		else if( cmd == 0 ) SendReqSaveParam(209, 0);
        	}
        	else if (   id == 50 ) {
        		if( cmd == 1 ) SendReqSaveParam(205, 0);
        		else if( cmd == 0 ) SendReqSaveParam(210, 0);
        	}
        	else if (   id == 54 ) {
        		if( cmd == 1 ) SendReqSaveParam(213, 0);
        		else if( cmd == 0 ) SendReqSaveParam(214, 0);
            }
        	else if (   id == 55 ) {
        		if( cmd == 1 ) SendReqSaveParam(215, 0);
        		else if( cmd == 0 ) SendReqSaveParam(216, 0);
            }
    	}

    }

    /**
     * The service, the window callback and the callback registration are not known here; the
     * setters and setCB_from_Activity provide them after construction.
     */
    public WinDominatorCalibr(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    private void initComponent() {

		LayoutInflater mInflater=(LayoutInflater)(getContext())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Passing this as the root attaches win_list's views to this layout. That is what lets
	    // findViewById locate LL_Win_List here and TV_Time later in ParsingAnswerServer.
	    mInflater.inflate(R.layout.win_list, this);
	    flIsEnabled = false;

		// Each row's id equals the GlobalParam index it represents, and callingBack and
		// callingBackCommand branch on that id.
		btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
	    btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
		btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1); 

	    btnParStrCalibrClLow = new BtnParamString(mContext, 48, "Cl Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
	    btnParStrCalibrClHi = new BtnParamString(mContext, 49, "Cl Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
	    
	    btnParStrCalibrRxHi = new BtnParamString(mContext, 50, "Rx Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
	    btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);     

		btnParStrCalibrFiltPump1 = new BtnParamString(mContext, 54, "Ф. НАСОС1:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
	    btnParStrCalibrFiltPump2 = new BtnParamString(mContext, 55, "Ф. НАСОС2:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
	    btnParStrClearCellCl = new BtnParamString(mContext, 159, "Очист. Cl яч. (сек):", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);

    	//-----------------------------
	    LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

	    // Of the rows built above, btnParStrpHCorect and btnParStrTCorect are the two added to
	    // LL_Win_List in this method.
	    LL_Win_List.addView(btnParStrpHCorect);
	    LL_Win_List.addView(btnParStrTCorect);
	    // Starts hidden; TimerTick decides visibility from then on.
	    LL_Win_List.setVisibility(GONE);

		//-----------------------------
		//Таймер обновления видимости списка
		handler_tim = new Handler() {
			@Override
			public void handleMessage(Message msg) {TimerTick();}
		};
   	    // The first tick fires immediately, then every 100 ms on the Timer's own thread. The task
   	    // only posts a message, so all view changes stay on the handler's thread.
   	    timer = new Timer();
   	    timer.schedule(new UpdateTimeTask(), 0, 100);

   	    // Draws every row once from whatever states GlobalParam holds at this moment.
   	    RefreshStateParam();
	
	    // Created here but not registered; setCB_from_Activity hands it to BtnParamString.
	    ParamStringCB = new BtnParamStringCallback();

    }

    
    public void setCB_from_Activity(){
    	// Until this is called, row edits and commands do not reach BtnParamStringCallback, so no
    	// save or command requests are sent.
    	BtnParamString.BtnParamStringCBInit( ParamStringCB );
    }

    
    /**
     * Called from m_onStop only.
     */
    private void btnFinish(){

		// Each button's own timer is stopped here; the window's update timer is not cancelled and
		// keeps running until m_onDestroy.
		btnParStrCalibrpHLow.TimerCancel();
		btnParStrCalibrpHHi.TimerCancel();
		btnParStrpHCorect.TimerCancel();

		btnParStrCalibrClLow.TimerCancel();
		btnParStrCalibrClHi.TimerCancel();

		btnParStrCalibrRxHi.TimerCancel();
		btnParStrTCorect.TimerCancel();

		btnParStrCalibrFiltPump1.TimerCancel();
		btnParStrCalibrFiltPump2.TimerCancel();
		btnParStrClearCellCl.TimerCancel();
	    
	}


	/**
	 * In STATE_YES the row shows the optional "OK  " prefix, the current reading from param 8 in
	 * brackets, and then the stored value of param 46. A reading of 1000 or more replaces the
	 * number with "-.-". For example, GetVal 1000 gives "(Тек: -.-) " ahead of the value.
	 */
	private void CalibrpHLow_disp() {
		String str0 = "";
		if (fl_calibr_pH_Low_is_ok) str0 = "OK  ";
		String str;
		if (GlobalParam.param[8].GetVal() >= 1000)
			str = "-.-";
		else
			str = GlobalParam.param[8].GetValStr();

		if (GlobalParam.param[46].GetState() == CodeState.STATE_YES) {
			btnParStrCalibrpHLow.getTVParamVal().setText(str0 + "(Тек: " + str + ") " +
					GlobalParam.param[46].GetValStr());
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[46].GetState() == CodeState.STATE_RCV) {
			// The animation is restarted on every refresh for as long as the state stays
			// STATE_RCV. The other two branches clear it, so it does not keep running behind the
			// text.
			btnParStrCalibrpHLow.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrpHLow.getIVParamVal_wait().startAnimation(btnParStrCalibrpHLow.anim);
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(VISIBLE);
		} else {
			btnParStrCalibrpHLow.getTVParamVal().setText("-.-");
			btnParStrCalibrpHLow.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
		}
	}
	
	/**
	 * Same three-way layout as the pH low row, but with no current reading: prefix and value only.
	 */
	private void CalibrpHHi_disp() {
		String str0 = "";
		if (fl_calibr_pH_Hi_is_ok) str0 = "OK  ";

		if (GlobalParam.param[47].GetState() == CodeState.STATE_YES){
			btnParStrCalibrpHHi.getTVParamVal().setText(str0 +
					GlobalParam.param[47].GetValStr() );
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[47].GetState() == CodeState.STATE_RCV){
			btnParStrCalibrpHHi.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrpHHi.getIVParamVal_wait().startAnimation(btnParStrCalibrpHHi.anim);
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrCalibrpHHi.getTVParamVal().setText("-.-");
			btnParStrCalibrpHHi.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();}
	}	

	/**
	 * Same layout as the pH high row, reading param 48 and using "-.--" as its placeholder.
	 */
	private void CalibrClLow_disp() {
		String str0 = "";
		if (fl_calibr_Cl_Low_is_ok) str0 = "OK  ";

		if (GlobalParam.param[48].GetState() == CodeState.STATE_YES){
			btnParStrCalibrClLow.getTVParamVal().setText(str0 + GlobalParam.param[48].GetValStr() );
			btnParStrCalibrClLow.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[48].GetState() == CodeState.STATE_RCV){
			btnParStrCalibrClLow.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrClLow.getIVParamVal_wait().startAnimation(btnParStrCalibrClLow.anim);
			btnParStrCalibrClLow.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrCalibrClLow.getTVParamVal().setText("-.--");
			btnParStrCalibrClLow.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrClLow.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrClLow.getIVParamVal_wait().clearAnimation();}
	}	
	
	/**
	 * Same layout as the pH low row, but the current reading comes from param 2. Both the reading
	 * and the row fall back to "-.--".
	 */
	private void CalibrClHi_disp() {
		String str0 = "";
		if (fl_calibr_Cl_Hi_is_ok) str0 = "OK  ";
		String str;
		if (GlobalParam.param[2].GetVal() >= 1000)
			str = "-.--";
		else
			str = GlobalParam.param[2].GetValStr();

		if (GlobalParam.param[49].GetState() == CodeState.STATE_YES){
			btnParStrCalibrClHi.getTVParamVal().setText(str0 + "(Тек: " + str + ") " +
					GlobalParam.param[49].GetValStr() );
			btnParStrCalibrClHi.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[49].GetState() == CodeState.STATE_RCV){
			btnParStrCalibrClHi.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrClHi.getIVParamVal_wait().startAnimation(btnParStrCalibrClHi.anim);
			btnParStrCalibrClHi.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrCalibrClHi.getTVParamVal().setText("-.--");
			btnParStrCalibrClHi.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrClHi.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrClHi.getIVParamVal_wait().clearAnimation();}
	}	
	
	/**
	 * Same layout as the pH low row, but the current reading comes from param 6. Both the reading
	 * and the row fall back to "---".
	 */
	private void CalibrRxHi_disp() {
		String str0 = "";
		if (fl_calibr_Rx_Hi_is_ok) str0 = "OK  ";
		String str;
		if (GlobalParam.param[6].GetVal() >= 1000)
			str = "---";
		else
			str = GlobalParam.param[6].GetValStr();

		if (GlobalParam.param[50].GetState() == CodeState.STATE_YES){
			btnParStrCalibrRxHi.getTVParamVal().setText(str0 + "(Тек: " + str + ") " +
					GlobalParam.param[50].GetValStr() );
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[50].GetState() == CodeState.STATE_RCV){
			btnParStrCalibrRxHi.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrRxHi.getIVParamVal_wait().startAnimation(btnParStrCalibrRxHi.anim);
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrCalibrRxHi.getTVParamVal().setText("---");
			btnParStrCalibrRxHi.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrRxHi.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrRxHi.getIVParamVal_wait().clearAnimation();}
	}	
	
	/**
	 * Shows the bare value of param 51, with no "OK" prefix and no current reading.
	 */
	private void CalibrpHCorect_disp() {
		if (GlobalParam.param[51].GetState() == CodeState.STATE_YES){
			btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr() );
			btnParStrpHCorect.getTVParamVal().setVisibility(VISIBLE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(GONE);
			btnParStrpHCorect.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[51].GetState() == CodeState.STATE_RCV){
			btnParStrpHCorect.anim.setRepeatCount(Animation.INFINITE);
			btnParStrpHCorect.getIVParamVal_wait().startAnimation(btnParStrpHCorect.anim);
			btnParStrpHCorect.getTVParamVal().setVisibility(GONE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrpHCorect.getTVParamVal().setText("-.-");
			btnParStrpHCorect.getTVParamVal().setVisibility(VISIBLE);
			btnParStrpHCorect.getIVParamVal_wait().setVisibility(GONE);
			btnParStrpHCorect.getIVParamVal_wait().clearAnimation();}
	}	
	
	/**
	 * Same as the pH correction row, but for param 52.
	 */
	private void CalibrTCorect_disp() {
		if (GlobalParam.param[52].GetState() == CodeState.STATE_YES){
			btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr() );
			btnParStrTCorect.getTVParamVal().setVisibility(VISIBLE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(GONE);
			btnParStrTCorect.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[52].GetState() == CodeState.STATE_RCV) {
			btnParStrTCorect.anim.setRepeatCount(Animation.INFINITE);
			btnParStrTCorect.getIVParamVal_wait().startAnimation(btnParStrTCorect.anim);
			btnParStrTCorect.getTVParamVal().setVisibility(GONE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrTCorect.getTVParamVal().setText("-.-");
			btnParStrTCorect.getTVParamVal().setVisibility(VISIBLE);
			btnParStrTCorect.getIVParamVal_wait().setVisibility(GONE);
			btnParStrTCorect.getIVParamVal_wait().clearAnimation();}
	}
	
	/**
	 * The row's state comes from param 26, but its value appears only while
	 * fl_calibr_filt_pump1_is_ok is true; otherwise the value is "--.-". Example: with the flag
	 * true and a value string of "5" the text is "OK   5", and with the flag false it is " --.-"
	 * with a leading space.
	 */
	private void CalibrFiltPamp1_disp() {
		String str0 = "";
		if (fl_calibr_filt_pump1_is_ok) str0 = "OK  ";
		String str;
		if (!fl_calibr_filt_pump1_is_ok)
			str = "--.-";
		else
			str = GlobalParam.param[26].GetValStr();

		if (GlobalParam.param[26].GetState() == CodeState.STATE_YES){
			btnParStrCalibrFiltPump1.getTVParamVal().setText(str0 + " " + str );
			btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[26].GetState() == CodeState.STATE_RCV){
			btnParStrCalibrFiltPump1.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrFiltPump1.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump1.anim);
			btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrCalibrFiltPump1.getTVParamVal().setText("--.-");
			btnParStrCalibrFiltPump1.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrFiltPump1.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrFiltPump1.getIVParamVal_wait().clearAnimation();}
	}	
	
	/**
	 * Same as the first pump row, but uses param 27 and fl_calibr_filt_pump2_is_ok.
	 */
	private void CalibrFiltPamp2_disp() {
		String str0 = "";
		if (fl_calibr_filt_pump2_is_ok) str0 = "OK  ";
		String str;
		if (!fl_calibr_filt_pump2_is_ok)
			str = "--.-";
		else
			str = GlobalParam.param[27].GetValStr();

		if (GlobalParam.param[27].GetState() == CodeState.STATE_YES){
			btnParStrCalibrFiltPump2.getTVParamVal().setText(str0 + " " + str);
			btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[27].GetState() == CodeState.STATE_RCV){
			btnParStrCalibrFiltPump2.anim.setRepeatCount(Animation.INFINITE);
			btnParStrCalibrFiltPump2.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump2.anim);
			btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(GONE);
			btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrCalibrFiltPump2.getTVParamVal().setText("--.-");
			btnParStrCalibrFiltPump2.getTVParamVal().setVisibility(VISIBLE);
			btnParStrCalibrFiltPump2.getIVParamVal_wait().setVisibility(GONE);
			btnParStrCalibrFiltPump2.getIVParamVal_wait().clearAnimation();}
	}	
	
	/**
	 * Shows the bare value of param 159; any state other than STATE_YES or STATE_RCV shows "--.-".
	 */
	private void ClearCellCl_disp() {	
		if (GlobalParam.param[159].GetState() == CodeState.STATE_YES){
			btnParStrClearCellCl.getTVParamVal().setText(GlobalParam.param[159].GetValStr() );
			btnParStrClearCellCl.getTVParamVal().setVisibility(VISIBLE);
			btnParStrClearCellCl.getIVParamVal_wait().setVisibility(GONE);
			btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();}
		else if(GlobalParam.param[159].GetState() == CodeState.STATE_RCV){
			btnParStrClearCellCl.anim.setRepeatCount(Animation.INFINITE);
			btnParStrClearCellCl.getIVParamVal_wait().startAnimation(btnParStrClearCellCl.anim);
			btnParStrClearCellCl.getTVParamVal().setVisibility(GONE);
			btnParStrClearCellCl.getIVParamVal_wait().setVisibility(VISIBLE);}
		else {
			btnParStrClearCellCl.getTVParamVal().setText("--.-");
			btnParStrClearCellCl.getTVParamVal().setVisibility(VISIBLE);
			btnParStrClearCellCl.getIVParamVal_wait().setVisibility(GONE);
			btnParStrClearCellCl.getIVParamVal_wait().clearAnimation();}
	}	    	


    //########################
	// Обновление состояния параметра
	//########################
    private void RefreshStateParam() {
    	// The null checks let this run before the rows exist. In initComponent every row is
    	// already built by the time it is first called.
    	if (btnParStrCalibrpHLow != null) {CalibrpHLow_disp();}    	
    	if (btnParStrCalibrpHHi != null) {CalibrpHHi_disp();}
    	if (btnParStrpHCorect != null) {CalibrpHCorect_disp();}
    	if (btnParStrCalibrClLow != null) {CalibrClLow_disp();}    	
    	if (btnParStrCalibrClHi != null) {CalibrClHi_disp();}    	
    	if (btnParStrCalibrRxHi != null) {CalibrRxHi_disp();}    	
        if (btnParStrTCorect != null) {CalibrTCorect_disp();}
        if (btnParStrCalibrFiltPump1 != null) {CalibrFiltPamp1_disp();}
        if (btnParStrCalibrFiltPump2 != null) {CalibrFiltPamp2_disp();}    	    	
    	if (btnParStrClearCellCl != null) {ClearCellCl_disp();}
    }
    
    
	//########################
	//Анализирует ответ от сервера
	//########################
	private void ParsingAnswerServer(String mess, int len_wait){
		// Text shorter than 8 characters is dropped here, before setConfirm, so the service gets
		// no confirmation for it.
		if (mess.length() < 8)
			return;
        byte[] rx_mess = MyConvert.AsciiToByte(mess);
		// The last two bytes must equal the CRC16 of all bytes before them, low byte first: a CRC
		// of 0x1234 must appear as 0x34 followed by 0x12. A frame that fails this, or whose byte
		// length differs from len_wait, is ignored completely.
		int mess_len = rx_mess.length;
		//------------------	
		int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
		///-------------------
	    if((((byte) ((crc >> 8) & 0x00FF)) == rx_mess[mess_len - 1]) &&
	       (((byte) ((crc)      & 0x00FF)) == rx_mess[mess_len - 2])
	      ){
	       //Длина сообщения корректная
	       if (len_wait == rx_mess.length){
	           // Only a frame that passes both checks marks the client as connected to the
	           // station, and TimerTick relies on that to show the list.
	           if (mTCPClientService != null) {
	        	   mTCPClientService.SetClientIsConnectedToStation();
	           }
	    	   //------------------
	    	   if(72 == rx_mess.length){
				       // Only a 72-byte frame carries parameter data. Other accepted lengths, such
				       // as an 8-byte frame, skip directly to the confirmation step below.
				       byte MODE = rx_mess[10];
				       byte INSTRUCTION = rx_mess[11];
	    	   		   byte NUM_TIME_0 = rx_mess[12];
	    	   		   byte NUM_TIME_1 = rx_mess[13];
					   // Byte 14 holds one bit per calibration flag. Byte 15 holds a command code
					   // that is checked after the flags.
					   byte STATUS_SENSOR = rx_mess[14];
					   byte COMMAND = rx_mess[15];

					   // Shows bytes 5, 4 and 3, in that order, joined by colons.
					   TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
					   TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) +
							   ":" + MyConvert.ConvByteToStr(rx_mess[4]) +
							   ":" + MyConvert.ConvByteToStr(rx_mess[3]));

					      // Each parameter takes three consecutive two-byte fields: value, minimum
					      // and maximum. The blocks for params 51 and 52 are decoded with
					      // ConvByteToSignInt; the others use ConvByteToInt.
					      GlobalParam.param[51].SetVal	   (MyConvert.ConvByteToSignInt (rx_mess[17],  rx_mess[18]));  //КОРРЕКЦИЯ pH
					      GlobalParam.param[51].SetValMin  (MyConvert.ConvByteToSignInt (rx_mess[19], rx_mess[20]));
					      GlobalParam.param[51].SetValMax  (MyConvert.ConvByteToSignInt (rx_mess[21], rx_mess[22]));
					      
					      GlobalParam.param[46].SetVal	   (MyConvert.ConvByteToInt (rx_mess[23],  rx_mess[24]));    	 //CALIB PH_LOW
					      GlobalParam.param[46].SetValMin  (MyConvert.ConvByteToInt (rx_mess[25], rx_mess[26]));
					      GlobalParam.param[46].SetValMax  (MyConvert.ConvByteToInt (rx_mess[27], rx_mess[28]));
					      
					      GlobalParam.param[47].SetVal	   (MyConvert.ConvByteToInt (rx_mess[29],  rx_mess[30]));       //CALIB pH_HI
					      GlobalParam.param[47].SetValMin  (MyConvert.ConvByteToInt (rx_mess[31], rx_mess[32]));
					      GlobalParam.param[47].SetValMax  (MyConvert.ConvByteToInt (rx_mess[33], rx_mess[34]));
					      
					      GlobalParam.param[48].SetVal	   (MyConvert.ConvByteToInt (rx_mess[35],  rx_mess[36]));       //CALIB Cl_LOW
					      GlobalParam.param[48].SetValMin  (MyConvert.ConvByteToInt (rx_mess[37], rx_mess[38]));
					      GlobalParam.param[48].SetValMax  (MyConvert.ConvByteToInt (rx_mess[39], rx_mess[40]));
					      
					      GlobalParam.param[49].SetVal	   (MyConvert.ConvByteToInt (rx_mess[41],  rx_mess[42]));       //CALIB Cl_HI
					      GlobalParam.param[49].SetValMin  (MyConvert.ConvByteToInt (rx_mess[43], rx_mess[44]));
					      GlobalParam.param[49].SetValMax  (MyConvert.ConvByteToInt (rx_mess[45], rx_mess[46]));
					      
					      GlobalParam.param[50].SetVal	   (MyConvert.ConvByteToInt (rx_mess[47],  rx_mess[48]));       //CALIB RX_HI
					      GlobalParam.param[50].SetValMin  (MyConvert.ConvByteToInt (rx_mess[49], rx_mess[50]));
					      GlobalParam.param[50].SetValMax  (MyConvert.ConvByteToInt (rx_mess[51], rx_mess[52]));

						   // These three fields set only values, not limits. The pH low, Cl high
						   // and Rx high rows compare them against 1000 before displaying them.
						   GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[53], rx_mess[54]));   // Текущий pH
						   GlobalParam.param[6].SetVal(MyConvert.ConvByteToInt(rx_mess[55], rx_mess[56]));   // Текущий Rx
						   GlobalParam.param[2].SetVal(MyConvert.ConvByteToInt(rx_mess[57], rx_mess[58]));   // Текущий Cl

						      GlobalParam.param[52].SetVal	   (MyConvert.ConvByteToSignInt (rx_mess[59],  rx_mess[60]));  //ПОПРАВКА TC
						      GlobalParam.param[52].SetValMin  (MyConvert.ConvByteToSignInt (rx_mess[61],  rx_mess[62]));
						      GlobalParam.param[52].SetValMax  (MyConvert.ConvByteToSignInt (rx_mess[63],  rx_mess[64]));	
						      
						      // Params 26 and 27 receive a value only; their limits are not taken
						      // from the frame.
						      GlobalParam.param[26].SetVal	   (MyConvert.ConvByteToInt (rx_mess[65],  rx_mess[66]));    	//тек Сост Фильтрационный насос №1
						      GlobalParam.param[27].SetVal	   (MyConvert.ConvByteToInt (rx_mess[67],  rx_mess[68]));       //тек Сост Фильтрационный насос №2

						      // Param 159 uses the single byte at 69, paired with a zero byte. Its
						      // limits are fixed at 0 to 60 here rather than read from the frame.
						      GlobalParam.param[159].SetVal	   (MyConvert.ConvByteToInt ((byte)0, rx_mess[69]));    //Очистка ячейки от хлора
						      GlobalParam.param[159].SetValMin (0);
						      GlobalParam.param[159].SetValMax (60);						      
						      //----- STATUS_SENSOR --------	        
					    if((STATUS_SENSOR & 0x01) != 0){fl_calibr_pH_Low_is_ok = true;} else{fl_calibr_pH_Low_is_ok = false;} //fl_calibr_pH_Low_is_ok
					    // Together with the 0x01 test above, these seven bit tests rewrite every
					    // flag on each frame, so a cleared bit removes its "OK  " prefix again.
					    // For example, a status byte of 0x05 sets the pH low and Cl low flags and
					    // clears the other five.
					    if((STATUS_SENSOR & 0x02) != 0){fl_calibr_pH_Hi_is_ok = true;} else{fl_calibr_pH_Hi_is_ok = false;} //fl_calibr_pH_Hi_is_ok
					    if((STATUS_SENSOR & 0x04) != 0){fl_calibr_Cl_Low_is_ok = true;} else{fl_calibr_Cl_Low_is_ok = false;} //fl_calibr_Cl_Low_is_ok
					    if((STATUS_SENSOR & 0x08) != 0){fl_calibr_Cl_Hi_is_ok = true;} else{fl_calibr_Cl_Hi_is_ok = false;}  //fl_calibr_Cl_Hi_is_ok
					    if((STATUS_SENSOR & 0x10) != 0){fl_calibr_Rx_Hi_is_ok = true;} else{fl_calibr_Rx_Hi_is_ok = false;}  //fl_calibr_Rx_Hi_is_ok
					    if((STATUS_SENSOR & 0x20) != 0){fl_calibr_filt_pump1_is_ok = true;} else{fl_calibr_filt_pump1_is_ok = false;}  //fl_calibr_filt_pump1_is_ok
					    if((STATUS_SENSOR & 0x40) != 0){fl_calibr_filt_pump2_is_ok = true;} else{fl_calibr_filt_pump2_is_ok = false;}             //fl_calibr_filt_pump2_is_ok					       	        
					         //--------------- COMMAND = 0x00   НЕТ КОМАНД --- 
					   if(COMMAND == 0x00){
						// A command byte of zero calls setPoolCmd(0) on the rows below; any other
						// value leaves them unchanged.
						btnParStrCalibrpHLow.setPoolCmd(0);
						btnParStrCalibrpHHi.setPoolCmd(0);
						btnParStrCalibrClHi.setPoolCmd(0);
						btnParStrCalibrRxHi.setPoolCmd(0);
						btnParStrCalibrFiltPump1.setPoolCmd(0);
						btnParStrCalibrFiltPump2.setPoolCmd(0);
						btnParStrClearCellCl.setPoolCmd(0);}

	    	   }//if(72 == rx_mess.length){

	    	   //---------------------------------------
	    	   mTCPClientService.setConfirm();//говорим что пакет получен, можно отправлять следующий!
	    	   
	           // Every accepted frame confirms receipt to the service before any state changes.
	           // With no save pending, all parameters become STATE_YES and every row redraws. With
	           // a save pending, this frame only clears the flag, so a row that callingBack set to
	           // STATE_RCV keeps its wait icon until the next accepted frame.
	           if(mTCPClientService.isFlDelayRefreshStatus() == false){
	        	   GlobalParam.SetParamStateAllYes();//Все команды выполнены. Можно вывести состояние на экран.
	        	   RefreshStateParam();	        	   
	           }
	           else{
	        	   mTCPClientService.setFlDelayRefreshStatus(false);	        	  
	           }

	       } //if (len_wait == rx_mess.length)
	    } //if((((byte) ((crc >> 8) & 0x00FF)) == rx_mess[mess_len - 1]) && (((byte) ((crc)      & 0x00FF)) == rx_mess[mess_len - 2]))
	}


	//########################
	//Отправка запроса ВСЕ ПАРАМЕТРЫ (72)
	//########################	
    private void SendReqAllParam(){
    	// Nothing is queued when the service is absent or not connected. The final argument, 72,
    	// matches the frame length that ParsingAnswerServer decodes.
    	String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x04);
    	if(mTCPClientService != null){
    		if(mTCPClientService.isConnected()){
    		   mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 
    				                                   5, 72);
    		}			
		}
    }	

	//########################
	//Отправка запроса SAVE
	//########################
    private void SendReqSaveParam(int addr_elem, int data){
    	// The request is queued only while the service is connected. The delayed-refresh flag,
    	// however, is set whenever a service exists, even if nothing was queued.
    	String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
    	if(mTCPClientService != null){
    		if(mTCPClientService.isConnected()){
    			mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 
    					                               5, 8);
    		}	
    		mTCPClientService.setFlDelayRefreshStatus(true);//включаем задержку обновления текущего состояния.
    	}   	
    }

    
    //###########################
	// Обрабатыват событие
	//###########################

	public void m_onResume(){
		// Resumes the service's resending, then sets every parameter to STATE_RCV so each row
		// shows its wait icon until the next accepted frame.
		if(mTCPClientService != null){	
			mTCPClientService.ResendResume();
		}
		GlobalParam.SetParamStateAllRCV();//параметры ждут получения данных от сервера	    	
    	RefreshStateParam();	        	   
	}
	
	/**
	 * Only the service is paused; the display timer keeps ticking.
	 */
	public void m_onPause(){
		if(mTCPClientService != null){
			mTCPClientService.ResendPause();
		}
	}
	
	public void m_onStop(){		
		btnFinish();				
	}
	
	public void m_onDestroy(){
		// Cancelling the Timer stops new ticks, and clearing the handler drops ticks that were
		// already posted, so TimerTick no longer runs after this.
		timer.cancel();
		handler_tim.removeCallbacksAndMessages(null);
	}
	
    //###########################
	// Обрабатыват событие
	//###########################

	class UpdateTimeTask extends TimerTask {
		/**
		 * Runs on the Timer's thread and only posts an empty message; handleMessage then calls
		 * TimerTick on the handler's thread.
		 */
		public void run() {handler_tim.sendEmptyMessage(0);}
	}

    private void TimerTick(){
    	// With no service set, the list keeps whatever visibility it already had.
    	if (mTCPClientService != null) {
     	   if (mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) {
     		   LL_Win_List.setVisibility(VISIBLE);
     	   } else {
     		   LL_Win_List.setVisibility(GONE);
     	   }
    	}
    }
    
    /**
     * The caller supplies the expected byte length, and a frame is used only if its decoded length
     * equals it.
     */
    public void m_SendToParse(String data, int len_wait){
    	//Ответ от сервера можно анализировать!
    	ParsingAnswerServer(data, len_wait);
    }

    /**
     * Sets every parameter to STATE_NO. Nothing is redrawn here, but the next refresh draws
     * placeholders for any row still in that state.
     */
    public void m_Finish(){
    	//Выполнение команды возможно, можно корректно отправлять команды
    	GlobalParam.SetParamStateAllNo();
    }

    public void m_IsConn(){
    	//Связь с сервером установлена    	
    }

    /**
     * Queues the full-parameter request, whose 72-byte reply refills every row.
     */
    public void m_SendMainFrame(){
    	//сигнал на отправку команды "ВСЕ ПАРАМЕТРЫ"
        SendReqAllParam();        
    }


    public void setEnable(boolean fl) {flIsEnabled = fl;}

    /**
     * Until this is set, no request can be sent, and TimerTick leaves the list as it is.
     */
    public void setTCPClientService(TCPClientService tTCPClientService) {mTCPClientService = tTCPClientService;}

    public void SetInterfaceCB(InterfaceWin iCB){callBackInterf = iCB;}

}
