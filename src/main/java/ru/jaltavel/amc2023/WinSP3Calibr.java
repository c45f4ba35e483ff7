/*
 * Implements a calibration screen as a RelativeLayout that shows pH, temperature and filter-pump
 * parameter rows from the shared GlobalParam table and sends the user's edits and commands to the
 * station through a TCPClientService. The host polls by calling m_SendMainFrame, which queues a
 * read-all request. It passes replies to m_SendToParse, which checks CRC and length, copies values
 * and limits into GlobalParam slots 8, 25, 46, 47, 51 and 52, updates the calibration flags and
 * redraws the rows. Each row shows its value, a spinning wait image while its slot is in
 * STATE_RCV, or a placeholder otherwise. A 100 ms timer shows the list only while the station is
 * connected and the screen is enabled. The service must be set before replies are parsed, and
 * m_onDestroy stops the timer.
 */
package ru.jaltavel.amc2023;

import android.annotation.SuppressLint;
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
 * ViewConstructor is suppressed because the only constructor takes a Context alone, so this view
 * is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class WinSP3Calibr extends RelativeLayout {

    public final String TAG = WinSP3Calibr.class.getSimpleName();

    /**
     * Byte length of a full reply to the read-all request. SendReqAllParam passes it as the
     * expected length, and ParsingAnswerServer decodes the data block only for replies of exactly
     * this length.
     */
    private final static int LEN_WAIT_READ = 47;

    private Context mContext;

    /**
     * Set from bits 0, 1 and 5 of byte 14 of each full reply; the display methods prefix "OK  " to
     * the row text while set.
     */
    private boolean fl_calibr_pH_Low_is_ok = false;
    private boolean fl_calibr_pH_Hi_is_ok = false;
    private boolean fl_calibr_filt_pump_is_ok = false;

    private int pH_sensor = 0;
    private int Cl_sensor = 0;
    private int Rx_sensor = 0;

    /**
     * Used to queue requests, confirm replies and track the station link; it stays null until
     * setTCPClientService is called.
     */
    private TCPClientService mTCPClientService;
    /**
     * Written by setEnable; TimerTick shows the list only while this is true and the station is
     * connected.
     */
    public boolean flIsEnabled;

    private LinearLayout LL_Win_List;

    private BtnParamString btnParStrCalibrpHLow;
    private BtnParamString btnParStrCalibrpHHi;
    private BtnParamString btnParStrpHCorect;
    private BtnParamString btnParStrTCorect;
    private BtnParamString btnParStrCalibrFiltPump;

    final private static int MINUS_FIVE = -5;
    final private static int MINUS_EIGHT = -8;

    public WinSP3Calibr(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * Inflates win_list into this view, builds the rows, starts the timer, draws once, and builds
     * the row callback last.
     */
    private void initComponent() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.win_list, this);

        // Starts disabled so the first timer ticks keep the list hidden.
        flIsEnabled = false;

        // Список элементов
        btnParStrCalibrpHLow = new BtnParamString(mContext, 46, "pH Low:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        // The second argument is the row id reported back in callbacks; it equals the GlobalParam
        // slot the row displays, except the filter pump row, whose id 53 is used only for commands
        // while its value comes from slot 25.
        btnParStrCalibrpHHi = new BtnParamString(mContext, 47, "pH Hi:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);
        btnParStrpHCorect = new BtnParamString(mContext, 51, "Коррекция pH:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrTCorect = new BtnParamString(mContext, 52, "Коррекция tC:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrCalibrFiltPump = new BtnParamString(mContext, 53, "Ф. НАСОС:", BtnParamString.BTN_PARAM_EDIT_SET_CALIBR);

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        // Only the pH and temperature correction rows are added here; the list starts GONE and
        // TimerTick reveals it.
        LL_Win_List.addView(btnParStrpHCorect);
        LL_Win_List.addView(btnParStrTCorect);
        LL_Win_List.setVisibility(View.GONE);

        // A Handler built with no Looper argument binds to the constructing thread, so TimerTick
        // runs there even though the Timer fires on its own background thread.
        handler_tim = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // First tick at once, then every 100 ms, until m_onDestroy cancels the timer.
        timer.schedule(new WinSP3Calibr.UpdateTimeTask(), 0, 100);
        // Draws the rows from the current GlobalParam states before any reply arrives.
        this.RefreshStateParam();
        
        // ParamStringCB stays null until this line, so setCB_from_Activity is only meaningful
        // after construction.
        ParamStringCB = new WinSP3Calibr.BtnParamStringCallback();

    }

    public void setCB_from_Activity (){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Cancels the timer of each of the five rows; run from m_onStop.
     */
    private void btnFinish (){
        btnParStrCalibrpHLow.TimerCancel();
        btnParStrCalibrpHHi.TimerCancel();
        btnParStrpHCorect.TimerCancel();
        btnParStrTCorect.TimerCancel();
        btnParStrCalibrFiltPump.TimerCancel();
    }

    /**
     * Picks one of three looks from the state of slot 46. In STATE_YES the text is the OK prefix,
     * the current slot 8 reading in brackets, then the slot 46 value. For example, with the flag
     * set it reads "OK  (Тек: r) v".
     */
    private void CalibrpHLow_disp(){

        String  str_ok = "";
        if(fl_calibr_pH_Low_is_ok) str_ok = "OK  ";

        String str;

        // Readings of 1000 or more are shown as "-.-" instead of a number.
        if (GlobalParam.param[8].GetVal() >= 1000){
            str = "-.-";
        }else{
            str = GlobalParam.param[8].GetValStr();
        }

        if(GlobalParam.param[46].GetState() == CodeState.STATE_YES){

            btnParStrCalibrpHLow.getTVParamVal().setText(str_ok + "(Тек: " + str + ") "  + GlobalParam.param[46].GetValStr());

            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[46].GetState() == CodeState.STATE_RCV) {

            // An infinite repeat keeps the spinner turning until a later redraw calls
            // clearAnimation.
            btnParStrCalibrpHLow.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrpHLow.getIVParamVal_wait().startAnimation(btnParStrCalibrpHLow.anim);
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrCalibrpHLow.getTVParamVal().setText("-.-");
            btnParStrCalibrpHLow.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHLow.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHLow.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Same three-way display as the pH Low row, but without the current sensor reading: in
     * STATE_YES it shows the OK prefix and the slot 47 value.
     */
    private void CalibrpHHi_disp(){

        String  str_ok = "";
        if(fl_calibr_pH_Hi_is_ok) str_ok = "OK  ";

        if(GlobalParam.param[47].GetState() == CodeState.STATE_YES){

            btnParStrCalibrpHHi.getTVParamVal().setText(str_ok + GlobalParam.param[47].GetValStr());
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[47].GetState() == CodeState.STATE_RCV) {

            btnParStrCalibrpHHi.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrpHHi.getIVParamVal_wait().startAnimation(btnParStrCalibrpHHi.anim);
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrCalibrpHHi.getTVParamVal().setText("-.-");
            btnParStrCalibrpHHi.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrpHHi.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrpHHi.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Plain three-way display of slot 51 with no OK prefix; the temperature method below does the
     * same for slot 52.
     */
    private void CalibrpHCorect_disp(){

        if(GlobalParam.param[51].GetState() == CodeState.STATE_YES){

            btnParStrpHCorect.getTVParamVal().setText(GlobalParam.param[51].GetValStr());
            btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[51].GetState() == CodeState.STATE_RCV) {

            btnParStrpHCorect.anim.setRepeatCount(Animation.INFINITE);
            btnParStrpHCorect.getIVParamVal_wait().startAnimation(btnParStrpHCorect.anim);
            btnParStrpHCorect.getTVParamVal().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrpHCorect.getTVParamVal().setText("-.-");
            btnParStrpHCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrpHCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrpHCorect.getIVParamVal_wait().clearAnimation();
        }
    }

    private void CalibrTCorect_disp(){
        if(GlobalParam.param[52].GetState() == CodeState.STATE_YES){

            btnParStrTCorect.getTVParamVal().setText(GlobalParam.param[52].GetValStr());
            btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[52].GetState() == CodeState.STATE_RCV) {

            btnParStrTCorect.anim.setRepeatCount(Animation.INFINITE);
            btnParStrTCorect.getIVParamVal_wait().startAnimation(btnParStrTCorect.anim);
            btnParStrTCorect.getTVParamVal().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrTCorect.getTVParamVal().setText("-.-");
            btnParStrTCorect.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrTCorect.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrTCorect.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Shows the slot 25 value only while the filter pump flag is set. With the flag clear, even in
     * STATE_YES, the text is " --.-" (empty prefix, a space, then the dash string); with it set,
     * it is "OK   " followed by the value.
     */
    private void CalibrFiltPamp1_disp(){

        String  str_ok = "";
        if(fl_calibr_filt_pump_is_ok) str_ok = "OK  ";

        String str;

        if (!fl_calibr_filt_pump_is_ok){
                str = "--.-";
        }else{
            str = GlobalParam.param[25].GetValStr();
        }

        if(GlobalParam.param[25].GetState() == CodeState.STATE_YES){
            btnParStrCalibrFiltPump.getTVParamVal().setText(str_ok + " " + str);

            btnParStrCalibrFiltPump.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().clearAnimation();

        }else if(GlobalParam.param[25].GetState() == CodeState.STATE_RCV) {

            btnParStrCalibrFiltPump.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().startAnimation(btnParStrCalibrFiltPump.anim);
            btnParStrCalibrFiltPump.getTVParamVal().setVisibility(View.GONE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().setVisibility(View.VISIBLE);

        }else{
            btnParStrCalibrFiltPump.getTVParamVal().setText("--.-");
            btnParStrCalibrFiltPump.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCalibrFiltPump.getIVParamVal_wait().clearAnimation();
        }
    }

    /**
     * Redraws every row; each call is guarded so a row that has not been built is skipped.
     */
    private void RefreshStateParam() {

        if(btnParStrCalibrpHLow != null) CalibrpHLow_disp();
        if(btnParStrCalibrpHHi != null) CalibrpHHi_disp();
        if(btnParStrpHCorect != null)  CalibrpHCorect_disp();
        if(btnParStrTCorect != null)  CalibrTCorect_disp();
        if(btnParStrCalibrFiltPump != null)  CalibrFiltPamp1_disp();
    }

    /**
     * Accepts a reply only if it has at least 8 characters, its CRC matches and its byte length
     * equals len_wait. Only 47-byte replies carry data to decode. Every accepted reply is
     * confirmed to the service and may trigger a full redraw.
     */
    private void ParsingAnswerServer(String mess, int len_wait) {

        // Shorter messages return before conversion, so they are neither confirmed nor decoded.
        if(mess.length() < 8) return;

        byte rx_mess[] = MyConvert.AsciiToByte(mess);

        byte byte_temp;

        int mess_len = rx_mess.length;
        // The CRC covers every byte except the last two, which carry the checksum.
        int crc_check = MyCRC.Crc16(rx_mess, mess_len - 2);


        // CRC Low
        byte_temp = (byte) ((crc_check >> 0) & 0xff);
        // The low byte of the CRC is checked against the second-to-last byte and the high byte
        // against the last; for a CRC of 0x1A2B that is 0x2B, then 0x1A.
        if (byte_temp != rx_mess[mess_len-2])
            return;
        byte_temp = (byte) ((crc_check >> 8) & 0xff);
        if (byte_temp != rx_mess[mess_len-1])
            return;

        //Проверка на длину ответа
        if (len_wait != rx_mess.length) return;

        // Reached only after CRC and length checks pass, so only valid replies mark the station as
        // connected.
        if(mTCPClientService != null)
            mTCPClientService.SetClientIsConnectedToStation();

        // Replies to save requests are expected at length 8, so they skip this block but are still
        // confirmed below.
        if(LEN_WAIT_READ == rx_mess.length) {


            int pos = 10;  // Начало данных

            int byte_0 = rx_mess[pos++];
            int byte_1 = rx_mess[pos++];
            int byte_2 = rx_mess[pos++];
            int byte_3 = rx_mess[pos++];
            int byte_4 = rx_mess[pos++];  //Статус калибровки
            int byte_5 = rx_mess[pos++];

            //Время
            TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
            // Bytes 5, 4 and 3, in that order, are converted and joined with colons for the time
            // label.
            TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4]) + ":" + MyConvert.ConvByteToStr(rx_mess[3]));

            // Each number is a two-byte pair. The correction slots 51 and 52 use signed conversion
            // and the rest use unsigned. Value, min and max sit in consecutive pairs: 17–22 for
            // slot 51, 23–28 for 46, 29–34 for 47, 35–36 for 8, 37–42 for 52 and 43–44 for 25,
            // which leaves 45–46 for the CRC of a 47-byte reply.
            GlobalParam.param[51].SetVal(MyConvert.ConvByteToSignInt(rx_mess[17], rx_mess[18])); // Коррек pH
            GlobalParam.param[51].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[19], rx_mess[20]));
            GlobalParam.param[51].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[21], rx_mess[22]));

            GlobalParam.param[46].SetVal(MyConvert.ConvByteToInt(rx_mess[23], rx_mess[24])); // pH Low
            GlobalParam.param[46].SetValMin(MyConvert.ConvByteToInt(rx_mess[25], rx_mess[26]));
            GlobalParam.param[46].SetValMax(MyConvert.ConvByteToInt(rx_mess[27], rx_mess[28]));

            GlobalParam.param[47].SetVal(MyConvert.ConvByteToInt(rx_mess[29], rx_mess[30]));  // pH Hi
            GlobalParam.param[47].SetValMin(MyConvert.ConvByteToInt(rx_mess[31], rx_mess[32]));
            GlobalParam.param[47].SetValMax(MyConvert.ConvByteToInt(rx_mess[33], rx_mess[34]));

            GlobalParam.param[8].SetVal(MyConvert.ConvByteToInt(rx_mess[35], rx_mess[36]));  // pH сенсор

            GlobalParam.param[25].SetVal(MyConvert.ConvByteToInt(rx_mess[43], rx_mess[44]));  // Ток фильтр.насос

            GlobalParam.param[52].SetVal(MyConvert.ConvByteToSignInt(rx_mess[37], rx_mess[38])); // Коррек t C
            GlobalParam.param[52].SetValMin(MyConvert.ConvByteToSignInt(rx_mess[39], rx_mess[40]));
            GlobalParam.param[52].SetValMax(MyConvert.ConvByteToSignInt(rx_mess[41], rx_mess[42]));

            // Each flag is rewritten on every full reply, so a cleared bit removes the OK prefix
            // on the next redraw.
            if((rx_mess[14] & 0b00000001) != 0) fl_calibr_pH_Low_is_ok = true;
            else fl_calibr_pH_Low_is_ok = false;

            if((rx_mess[14] & 0b00000010) != 0) fl_calibr_pH_Hi_is_ok = true;
            else fl_calibr_pH_Hi_is_ok = false;

            if((rx_mess[14] & 0b00100000) != 0) fl_calibr_filt_pump_is_ok = true;
            else fl_calibr_filt_pump_is_ok = false;

            // When byte 15 is zero, the three command rows (pH Low, pH Hi, filter pump) are reset
            // with setPoolCmd(0).
            if(rx_mess[15] == 0) {

                btnParStrCalibrpHLow.setPoolCmd(0);
                btnParStrCalibrpHHi.setPoolCmd(0);
                btnParStrCalibrFiltPump.setPoolCmd(0);
            }

        }

        mTCPClientService.setConfirm();

        // After a save, SendReqSaveParam sets the delay flag. The first accepted reply then only
        // clears it, so rows keep their wait state, and the next reply marks all slots YES and
        // redraws.
        if(mTCPClientService.isFlDelayRefreshStatus() == false) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        }else
            mTCPClientService.setFlDelayRefreshStatus(false);
    }

    private void SendReqAllParam() {
        // Queued only while connected; the last argument is the reply length that
        // ParsingAnswerServer later checks.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 4);
        if(mTCPClientService != null)
            if (mTCPClientService.isConnected())
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }

    /**
     * Builds a write of data to addr_elem and expects an 8-byte reply. The delay-refresh flag is
     * set whenever a service exists, even if the request was not queued because the link was down.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null) {
            if (mTCPClientService.isConnected()){
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Marks every slot STATE_RCV and redraws, so each row shows its wait animation until the next
     * accepted reply.
     */
    public void m_onResume(){

        if(mTCPClientService != null)
            mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        this.RefreshStateParam();
    }

    public void m_onPause(){

        if(mTCPClientService != null)
            mTCPClientService.ResendPause();
    }

    public void m_onStop(){

            btnFinish();
    }

    /**
     * Cancelling the timer and removing queued messages prevents any TimerTick after destruction.
     */
    public void m_onDestroy(){
        timer.cancel();
        handler_tim.removeCallbacksAndMessages(null);


    }

    public void m_SendToParse(String data, int len_wait){
        ParsingAnswerServer(data, len_wait);
    }
    public void m_Finish(){
        // With every slot in STATE_NO, any later redraw shows placeholders.
        GlobalParam.SetParamStateAllNo();
    }
    public void m_IsConn(){

    }
    public void m_SendMainFrame(){
        this.SendReqAllParam();
    }

    private Handler handler_tim;
    private Timer timer;

    /**
     * Takes effect on the next timer tick, within about 100 ms.
     */
    public void setEnable(boolean fl){
        this.flIsEnabled = fl;
    }

    public void setTCPClientService(TCPClientService tTCPClientService){
        this.mTCPClientService = tTCPClientService;
    }

    /**
     * Runs on the Timer's thread and only posts a message, leaving all view work to the handler.
     */
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }
    /**
     * Leaves the list visibility unchanged while no service is set.
     */
    private void TimerTick(){
        if(mTCPClientService != null) {
            if (mTCPClientService.GetClientIsConnectedToStation() && this.flIsEnabled)
                LL_Win_List.setVisibility(View.VISIBLE);
            else LL_Win_List.setVisibility(View.GONE);
        }
    }

    /**
     * Used by callingBackGoto; SetInterfaceCB must be called before a row asks to switch windows.
     */
    InterfaceWin callBackInterf;

    public interface InterfaceWin {
        void cb_SetWin(int id);
    }

    public void SetInterfaceCB(InterfaceWin iCB) {
        this.callBackInterf = iCB;
    }

    BtnParamStringCallback ParamStringCB;

    /**
     * Receives row events: value edits become parameter writes, goto requests go to the host, and
     * start, stop, on and off commands become writes with data 0.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString  {
        @Override
        public void callingBack(int id, int val) {

            // Button ids match GlobalParam indexes. Each edit is written to its device address (46
            // to 3230, 47 to 3240, 51 to 3205, 52 to 3241) and the parameter is set to state 1, so the wait
            // animation shows until a confirmed reply arrives.
            if(id == 46) {
                SendReqSaveParam(3230,val);
                // The state is set after the write is queued, so the redraw that follows shows the
                // spinner for this row.
                GlobalParam.param[46].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrpHLow_disp();

            }else if(id == 47) {
                SendReqSaveParam(3240,val);
                GlobalParam.param[47].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrpHHi_disp();

            }else if(id == 51) {
                SendReqSaveParam(3205,val);
                GlobalParam.param[51].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrpHCorect_disp();
            }else if(id == 52) {
                SendReqSaveParam(3241,val);
                GlobalParam.param[52].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CalibrTCorect_disp();
            }
        }

        @Override
        public void callingBackString(int id, String str) {

        }

        @Override
        public void callingBackGoto(int id) {
            // Forwards the row id to the host window callback unchanged.
            callBackInterf.cb_SetWin(id);
        }

        @Override
        public void callingBackCommand(int id, int cmd){

            // Only rows 46, 47 and 53 send commands, and only for cmd values 1 and 0; any other id
            // or value does nothing. Each command also sets the delay-refresh flag through
            // SendReqSaveParam.
            if(id == 46) {
                if(cmd == 1){       //Start
                    SendReqSaveParam(201,0);

                }else if(cmd == 0){ //Stop
                    SendReqSaveParam(206,0);
                }

            }else if(id == 47) {
                if(cmd == 1){       //Start
                    SendReqSaveParam(202,0);

                }else if(cmd == 0){ //Stop
                    SendReqSaveParam(207,0);
                }

            }else if(id == 53) {
                if(cmd == 1){       //ON
                    SendReqSaveParam(211,0);

                }else if(cmd == 0){ //OFF
                    SendReqSaveParam(212,0);
                }
            }
        }
    };



}
