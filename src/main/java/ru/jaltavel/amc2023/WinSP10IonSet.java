/*
 * A RelativeLayout panel that shows and edits six device parameters, GlobalParam.param[151] to
 * [156], over a TCPClientService link. The owning screen forwards lifecycle calls, asks for a full
 * read through m_SendMainFrame and hands each server reply to m_SendToParse. ParsingAnswerServer
 * checks the CRC and length, copies the decoded values into the shared GlobalParam table and
 * redraws the rows through the *_disp methods. Button edits arrive through BtnParamStringCallback,
 * which queues a write request and marks that parameter as waiting for a reply. A 100 ms Timer,
 * relayed through a Handler, shows the list only while the service reports a station connection
 * and the panel is enabled.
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

import static ru.jaltavel.amc2023.MyConvert.ConvByteToInt;
import static ru.jaltavel.amc2023.MyConvert.ConvByteToSignInt;
import static ru.jaltavel.amc2023.MyConvert.ConvByteToStr;

public class WinSP10IonSet extends RelativeLayout{
    private Context mContext;

    private LinearLayout 	LL_Win_List;
    /**
     * The bracketed number is the GlobalParam.param index this row reads and displays; it is also
     * the id the row reports back through BtnParamStringCallback.
     */
    private BtnParamString 	btnParStrCurrCu 	;//[ 151]
    private BtnParamString 	btnParStrCurrAg 	;//[ 152]
    private BtnParamString 	btnParStrKRegCu  	;//[ 153]
    private BtnParamString 	btnParStrKRegAg 	;//[ 154]
    private BtnParamString 	btnParStrSpendCu 	;//[ 155]
    private BtnParamString 	btnParStrSpendAg 	;//[ 156]
    /**
     * Created in initComponent; it receives button events only after setCB_from_Activity registers
     * it with BtnParamString.
     */
    BtnParamStringCallback ParamStringCB;
    /**
     * Must be set through SetInterfaceCB before any row fires callingBackGoto, because that
     * callback calls it without a null check.
     */
    InterfaceWin callBackInterf;

    /**
     * Stays null until setTCPClientService is called; until then sending, the connection flag and
     * TimerTick visibility changes are all skipped.
     */
    private TCPClientService   mTCPClientService = null;
    /**
     * Expected byte length of a full read reply. The data fields end at index 48, and indices 49
     * and 50 hold the CRC, which gives 51.
     */
    private static final int LEN_WAIT_READ = 51;

    /** Название модуля */
    public final String TAG ="WinSP10IonSet";


    private Timer 		timer;

    /**
     * Set through setEnable; TimerTick makes the list visible only while this is true.
     */
    public  boolean 	flIsEnabled;
    private static final int NEG_FIVE = -5;
    private static final int NEG_EIGHT = -8;


    public  WinSP10IonSet(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    /**
     * The order matters: the layout must be inflated before findViewById, and handler_tim must be
     * assigned before the timer is scheduled with zero delay, otherwise the first
     * UpdateTimeTask.run would find a null handler.
     */
    private void initComponent() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list, this);

        flIsEnabled = false;

        // PARAM
        btnParStrCurrCu  = new BtnParamString(mContext,151, "Ток Cu,A:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrCurrAg  = new BtnParamString(mContext,152, "Ток Ag,A:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrKRegCu  = new BtnParamString(mContext,153, "К рег Cu:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrKRegAg  = new BtnParamString(mContext,154, "К рег Ag:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1);
        btnParStrSpendCu = new BtnParamString(mContext,155, "Расход Cu,кг:", BtnParamString.BTN_PARAM_EDIT_SET_ION);
        btnParStrSpendAg = new BtnParamString(mContext,156, "Расход Ag,кг:", BtnParamString.BTN_PARAM_EDIT_SET_ION);


        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);


        LL_Win_List.addView(btnParStrCurrCu);
        LL_Win_List.addView(btnParStrCurrAg);

        LL_Win_List.addView(btnParStrKRegCu );
        LL_Win_List.addView(btnParStrKRegAg );

        LL_Win_List.addView(btnParStrSpendCu);
        LL_Win_List.addView(btnParStrSpendAg);


        // The list starts hidden; TimerTick shows it once the station connection is confirmed and
        // the panel is enabled.
        LL_Win_List.setVisibility(View.GONE);

        // The Handler is built on the constructing thread, so TimerTick and its view changes run
        // on that thread's looper rather than on the Timer's background thread.
        handler_tim = new Handler(){
            public void handleMessage(Message msg) {
                TimerTick();
            }
        };
        timer = new Timer();
        // Fires right away and then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        RefreshStateParam();

        ParamStringCB = new BtnParamStringCallback();
    }

    /**
     * Registers this panel's callback through a static BtnParamString method, so the rows report
     * to whichever panel called this last; call it when this panel becomes the active one.
     */
    public void  setCB_from_Activity() {
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops the internal timers of all six rows; called from m_onStop.
     */
    private void btnFinish() {
        btnParStrCurrCu 	.TimerCancel();
        btnParStrCurrAg 	.TimerCancel();
        btnParStrKRegCu 	.TimerCancel();
        btnParStrKRegAg 	.TimerCancel();
        btnParStrSpendCu 	.TimerCancel();
        btnParStrSpendAg 	.TimerCancel();
    }

    // ОТОБРАЖЕНИЕ ПАРАМЕТРОВ

    private void CurrCu_disp(){
        if(GlobalParam.param[151].GetState() == CodeState.STATE_YES) {
            btnParStrCurrCu.getTVParamVal().setText( GlobalParam.param[151].GetValStr() );
            btnParStrCurrCu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCurrCu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCurrCu.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[151].GetState() == CodeState.STATE_RCV) {
            btnParStrCurrCu.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCurrCu.getIVParamVal_wait().startAnimation(btnParStrCurrCu.anim);
            btnParStrCurrCu.getTVParamVal().setVisibility(View.GONE);
            btnParStrCurrCu.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrCurrCu.getTVParamVal().setText("-.-" );
            btnParStrCurrCu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCurrCu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCurrCu.getIVParamVal_wait().clearAnimation();

        }
    }

    /**
     * Same three-state display for param[152], with the placeholder "-.--".
     */
    private void CurrAg_disp(){
        if(GlobalParam.param[152].GetState() == CodeState.STATE_YES) {
            btnParStrCurrAg.getTVParamVal().setText( GlobalParam.param[152].GetValStr() );
            btnParStrCurrAg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCurrAg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCurrAg.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[152].GetState() == CodeState.STATE_RCV) {
            btnParStrCurrAg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrCurrAg.getIVParamVal_wait().startAnimation(btnParStrCurrAg.anim);
            btnParStrCurrAg.getTVParamVal().setVisibility(View.GONE);
            btnParStrCurrAg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrCurrAg.getTVParamVal().setText("-.--" );
            btnParStrCurrAg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrCurrAg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrCurrAg.getIVParamVal_wait().clearAnimation();

        }
    }

    /**
     * Same three-state display for param[153], with the placeholder "--".
     */
    private void KRegCu_disp(){
        if(GlobalParam.param[153].GetState() == CodeState.STATE_YES) {
            btnParStrKRegCu.getTVParamVal().setText( GlobalParam.param[153].GetValStr() );
            btnParStrKRegCu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrKRegCu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrKRegCu.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[153].GetState() == CodeState.STATE_RCV) {
            btnParStrKRegCu.anim.setRepeatCount(Animation.INFINITE);
            btnParStrKRegCu.getIVParamVal_wait().startAnimation(btnParStrKRegCu.anim);
            btnParStrKRegCu.getTVParamVal().setVisibility(View.GONE);
            btnParStrKRegCu.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrKRegCu.getTVParamVal().setText("--" );
            btnParStrKRegCu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrKRegCu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrKRegCu.getIVParamVal_wait().clearAnimation();

        }
    }

    /**
     * Same three-state display for param[154], with the placeholder "--".
     */
    private void KRegAg_disp(){
        if(GlobalParam.param[154].GetState() == CodeState.STATE_YES) {
            btnParStrKRegAg.getTVParamVal().setText( GlobalParam.param[154].GetValStr() );
            btnParStrKRegAg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrKRegAg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrKRegAg.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[154].GetState() == CodeState.STATE_RCV) {
            btnParStrKRegAg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrKRegAg.getIVParamVal_wait().startAnimation(btnParStrKRegAg.anim);
            btnParStrKRegAg.getTVParamVal().setVisibility(View.GONE);
            btnParStrKRegAg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrKRegAg.getTVParamVal().setText("--" );
            btnParStrKRegAg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrKRegAg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrKRegAg.getIVParamVal_wait().clearAnimation();

        }
    }

    /**
     * Same three-state display for param[155], with the placeholder "-.---".
     */
    private void SpendCu_disp(){
        if(GlobalParam.param[155].GetState() == CodeState.STATE_YES) {
            btnParStrSpendCu.getTVParamVal().setText( GlobalParam.param[155].GetValStr() );
            btnParStrSpendCu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrSpendCu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrSpendCu.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[155].GetState() == CodeState.STATE_RCV) {
            btnParStrSpendCu.anim.setRepeatCount(Animation.INFINITE);
            btnParStrSpendCu.getIVParamVal_wait().startAnimation(btnParStrSpendCu.anim);
            btnParStrSpendCu.getTVParamVal().setVisibility(View.GONE);
            btnParStrSpendCu.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrSpendCu.getTVParamVal().setText("-.---" );
            btnParStrSpendCu.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrSpendCu.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrSpendCu.getIVParamVal_wait().clearAnimation();

        }
    }

    /**
     * Same three-state display for param[156], with the placeholder "-.---".
     */
    private void SpendAg_disp(){
        if(GlobalParam.param[156].GetState() == CodeState.STATE_YES) {
            btnParStrSpendAg.getTVParamVal().setText( GlobalParam.param[156].GetValStr() );
            btnParStrSpendAg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrSpendAg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrSpendAg.getIVParamVal_wait().clearAnimation();
        }
        else
        if(GlobalParam.param[156].GetState() == CodeState.STATE_RCV) {
            btnParStrSpendAg.anim.setRepeatCount(Animation.INFINITE);
            btnParStrSpendAg.getIVParamVal_wait().startAnimation(btnParStrSpendAg.anim);
            btnParStrSpendAg.getTVParamVal().setVisibility(View.GONE);
            btnParStrSpendAg.getIVParamVal_wait().setVisibility(View.VISIBLE);
        }
        else {
            btnParStrSpendAg.getTVParamVal().setText("-.---" );
            btnParStrSpendAg.getTVParamVal().setVisibility(View.VISIBLE);
            btnParStrSpendAg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrSpendAg.getIVParamVal_wait().clearAnimation();

        }
    }

    /**
     * Redraws every row from its GlobalParam state. The null checks cover calls made before the
     * matching row exists.
     */
    private void RefreshStateParam(){
        if(btnParStrCurrCu	!=null)	CurrCu_disp();
        if(btnParStrCurrAg	!=null) CurrAg_disp();
        if(btnParStrKRegCu	!=null) KRegCu_disp();
        if(btnParStrKRegAg	!=null) KRegAg_disp();
        if(btnParStrSpendCu	!=null) SpendCu_disp();
        if(btnParStrSpendAg	!=null) SpendAg_disp();
    }

    // ПАРСИНГ ОТВЕТА СЕРВЕРА
    private void ParsingAnswerServer(String mess, int len_wait){
        byte[] rx_mess;

        // Drops strings shorter than 8 characters before converting, so very short input never
        // reaches the CRC and index lookups below.
        if( mess.length()<8 ) return;

        rx_mess = MyConvert.AsciiToByte(mess);
        int rx_len = rx_mess.length;

        // The CRC covers every byte except the last two. The reply stores the low byte second to
        // last and the high byte last: a CRC of 0x1234 must end the frame with 0x34, 0x12.
        int crc = MyCRC.Crc16(rx_mess, rx_len -2);
        byte crc_h = (byte)((crc >> 8) & 0x00ff);
        byte crc_l = (byte)((crc ) & 0x00ff);

        if(crc_h==rx_mess[rx_len -1]) {
            if (crc_l == rx_mess[rx_len -2]) {

                // The reply length must equal the length expected for the request (len_wait). A
                // frame with a good CRC but the wrong length is dropped with no confirmation.
                if( len_wait != rx_mess.length ) return;

                if( mTCPClientService != null ){
                    mTCPClientService.SetClientIsConnectedToStation();
                }

                // ПАРСИНГ ДАННЫХ
                if(LEN_WAIT_READ == rx_mess.length) {

                    byte rxByte10 = rx_mess[10];
                    byte rxByte11 = rx_mess[11];
                    byte rxByte12= rx_mess[12];
                    byte rxByte13 = rx_mess[13];
                    byte rxByte14= rx_mess[14];
                    byte rxByte15 = rx_mess[15];

                    TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                    // Bytes 5, 4 and 3 are printed in that order, each through ConvByteToStr,
                    // separated by colons.
                    TV_Time.setText( ConvByteToStr(rx_mess[5]) + ":" + ConvByteToStr(rx_mess[4]) + ":" + ConvByteToStr(rx_mess[3]));

                    // ТОК 1  [ 17..18]	I
                    // ТОК 1  [ 19..20]	MIN
                    // ТОК 1  [ 21..22]	MAX
                    GlobalParam.param[151].SetVal( ConvByteToSignInt(rx_mess[17],rx_mess[18]) );
                    GlobalParam.param[151].SetValMin(  ConvByteToSignInt(rx_mess[19],rx_mess[20]) );
                    GlobalParam.param[151].SetValMax(  ConvByteToSignInt( rx_mess[21], rx_mess[22]) );


                    // ТОК 2  [ 23..24]	I
                    // ТОК 2  [ 25..26]	MIN
                    // ТОК 2  [ 27..28]	MAX
                    GlobalParam.param[152].SetVal( ConvByteToSignInt(rx_mess[23],rx_mess[24]) );
                    GlobalParam.param[152].SetValMin(  ConvByteToSignInt(rx_mess[25],rx_mess[26]) );
                    GlobalParam.param[152].SetValMax(  ConvByteToSignInt( rx_mess[27], rx_mess[28]) );

                    // К рег Cu [ 29..30]	I
                    // К рег Cu [ 31..32]	MIN
                    // К рег Cu [ 33..34]	MAX
                    GlobalParam.param[153].SetVal( ConvByteToInt(rx_mess[29],rx_mess[30]) );
                    GlobalParam.param[153].SetValMin(  ConvByteToInt(rx_mess[31],rx_mess[32]) );
                    GlobalParam.param[153].SetValMax(  ConvByteToInt( rx_mess[33], rx_mess[34]) );

                    // К рег Ag [ 35..36]	I
                    // К рег Ag [ 37..38]	MIN
                    // К рег Ag [ 39..40]	MAX
                    GlobalParam.param[154].SetVal( ConvByteToInt(rx_mess[35],rx_mess[36]) );
                    GlobalParam.param[154].SetValMin(  ConvByteToInt(rx_mess[37],rx_mess[38]) );
                    GlobalParam.param[154].SetValMax(  ConvByteToInt( rx_mess[39], rx_mess[40]) );

                    // Расход Cu    [ 41.. 42]  [ 43.. 44]

                    GlobalParam.param[155].SetVal( ConvByteToInt(rx_mess[41],rx_mess[42])*65536 + ConvByteToInt(rx_mess[43],rx_mess[44]) );

                    // Расход Ag    [ 45.. 46]  [ 47.. 48]
                    GlobalParam.param[156].SetVal( ConvByteToInt(rx_mess[45],rx_mess[46])*65536 + ConvByteToInt(rx_mess[47],rx_mess[48]) );

                }

                // Reached only by a reply that passed the CRC and length checks; it tells the
                // service the pending request was answered.
                mTCPClientService.setConfirm();

                // After a write, SendReqSaveParam sets the delay flag. The first valid reply then
                // only clears the flag, so the edited row keeps its waiting state. A later reply
                // marks every parameter STATE_YES and redraws.
                if( !mTCPClientService.isFlDelayRefreshStatus() ){
                    GlobalParam.SetParamStateAllYes();
                    RefreshStateParam();
                }
                else{
                    mTCPClientService.setFlDelayRefreshStatus(false);
                }

            }
        }
    }

    /**
     * Runs on the Timer thread and only posts an empty message; handler_tim then calls TimerTick
     * on its own looper thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

    private Handler handler_tim;

    // ПОСЫЛКА ЗАПРОСА ВСЕХ ПАРАМЕТРОВ
    private  void SendReqAllParam(  ) {


        String	mess="";

        // Builds the read request for CodeDevice.DEV_CURRENT. LEN_WAIT_READ is passed as the
        // expected reply length, which is the len_wait that later reaches ParsingAnswerServer.
        mess = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 8  );

        if( mTCPClientService != null ){
            if( mTCPClientService.isConnected() ) {
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    // ПОСЫЛКА ЗАПРОСА ЗАПИСИ ПАРАМЕТРА
    private  void SendReqSaveParam( int addr_elem, int data ) {


        String	mess="";

        mess = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0 , addr_elem, data );

        if( mTCPClientService != null ){
            if( mTCPClientService.isConnected() ) {
                mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            }
            mTCPClientService.setFlDelayRefreshStatus( true );
        }

    }

    // ************ ОБРАБОТЧИК НАЖАТИЙ КНОПОК ************************
    public 	class BtnParamStringCallback  implements BtnParamString.InterfaceBtnParamString {

        /**
         * Maps each editable row to its write address: 151 to 110, 152 to 150, 153 to 3490 and 154
         * to 3491. After queuing the write, it marks the row STATE_RCV so it shows the wait icon
         * until a reply refreshes it. Any other id is ignored.
         */
        public	void callingBack(int id_param, int data_int) {
            // ОБРАБОТКА СОБЫТИЙ

            if ( id_param == 151 ) {
                SendReqSaveParam( 110, data_int );
                GlobalParam.param[151].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                CurrCu_disp();
            }
            else
                if ( id_param == 152 ) {
                    SendReqSaveParam( 150, data_int );
                    GlobalParam.param[152].SetState(CodeState.STATE_RCV);
                    RefreshStateParam();
                    CurrAg_disp();
                }
                else
                    if ( id_param == 153 ) {
                        SendReqSaveParam( 3490, data_int );
                        GlobalParam.param[153].SetState(CodeState.STATE_RCV);
                        RefreshStateParam();
                        KRegCu_disp();
                    }
                    else
                        if ( id_param == 154 ) {
                            SendReqSaveParam( 3491, data_int );
                            GlobalParam.param[154].SetState(CodeState.STATE_RCV);
                            RefreshStateParam();
                            KRegAg_disp();
                        }
        }

        public	void callingBackString(int id_param, String dataStr) {
        }

        /**
         * Passes the requested window id to the owner through callBackInterf.
         */
        public	void callingBackGoto(int id_param) {
            // ОБРАБОТКА СОБЫТИЙ

            callBackInterf.cb_SetWin( id_param );
                                                }

        /**
         * Only command 1 is handled: row 155 writes 0 to element 220 and row 156 writes 0 to
         * element 221. Any other command or id does nothing, and the row state is not changed.
         */
        public	void callingBackCommand(int id_param, int comm) {
            // ОБРАБОТКА СОБЫТИЙ

            if( id_param==155 ){
                if ( comm == 1 )
                    SendReqSaveParam( 220, 0 );
            }
            else
                if(  id_param==156 ){
                    if ( comm == 1 )
                        SendReqSaveParam( 221, 0 );
            }

        }


    }

    // ************ КОНЕЦ ОБРАБОТКИ НАЖАТИЙ КНОПОК ************************

    private void TimerTick(){
        // With no service set, visibility is left as it is, which is GONE from initComponent.
        if( mTCPClientService != null){
            if( mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled ){
                LL_Win_List.setVisibility(View.VISIBLE);
            }
            else
                LL_Win_List.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes the service's resending and marks every parameter STATE_RCV, so all rows show wait
     * icons until the next valid reply sets them to STATE_YES.
     */
    public	void m_onResume(){
        if( mTCPClientService != null ){
            mTCPClientService.ResendResume();
        }
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    public	void m_onPause(){
        if( mTCPClientService != null ){
            mTCPClientService.ResendPause();
        }
    }

    /**
     * Stops only the row timers; the panel's own timer keeps running until m_onDestroy.
     */
    public	void m_onStop(){
        btnFinish();
    }

    /**
     * Once cancelled, the Timer cannot be rescheduled, so TimerTick stops for good for this
     * instance.
     */
    public	void m_onDestroy(){
        timer.cancel();
    };

    public	void m_IsConn(){};

    /**
     * Entry point the owner calls to request a full parameter read.
     */
    public	void m_SendMainFrame(){
        SendReqAllParam();
    }

    /**
     * data is the raw reply string and len_wait is the reply length expected for the request it
     * answers.
     */
    public	void m_SendToParse( String data, int len_wait ){
        ParsingAnswerServer( data, len_wait );
    }

    /**
     * Marks every parameter as having no value. No redraw happens here, so the placeholders appear
     * on the next RefreshStateParam.
     */
    public	void m_Finish(){
        GlobalParam.SetParamStateAllNo();
    }

    public	void setEnable( boolean fl ){
        flIsEnabled = fl;
    }

    /**
     * Implemented by the owner to switch to the window whose id a row requests through
     * callingBackGoto.
     */
    public	interface InterfaceWin {
        void	cb_SetWin( int id_new_win );
    }

    public	void		SetInterfaceCB	( InterfaceWin iCB)	{callBackInterf=iCB;}

    public	void setTCPClientService( TCPClientService tTCPClientService){
        mTCPClientService = tTCPClientService;
    }

}
