/*
 * Builds a view of five forced-mode settings (pH, Cl, o2, Floc, Alg) bound to GlobalParam slots 79
 * to 83, and keeps them in step with a device through TCPClientService. A user edit reaches
 * BtnParamStringCallback, which queues a write with SendReqSaveParam and marks the slot as
 * waiting. Replies come back through m_SendToParse into ParsingAnswerServer, which checks CRC and
 * length, stores the received values in GlobalParam and redraws every row with RefreshStateParam.
 * A 100 ms timer hops to the handler's thread so TimerTick can show the list only while the
 * station is connected and the window is enabled. The owner must call setTCPClientService before
 * replies can be handled, and setCB_from_Activity before row edits arrive here.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Values and states live in the static GlobalParam arrays, so this view only mirrors them;
 * anything else that writes slots 79 to 83 changes what these rows show on the next refresh.
 */
public class WinJuniorProForseMode  extends RelativeLayout {
	public final String TAG = "WinJuniorProForseMode";
    
    /**
     * Byte length of a full read reply: SendReqAllParam waits for this length, and
     * ParsingAnswerServer decodes time and values only from frames of exactly this size.
     */
    private final static int LEN_WAIT_READ = 26;

    
    private static final int k = -5;
    private static final int m = -8;
    
    private Context mContext;
    
    private LinearLayout LL_Win_List;
    
    /**
     * The timer runs on its own thread; handler_tim is bound to the thread that ran the
     * constructor, so each tick is forwarded there before TimerTick touches any view.
     */
    private Timer timer;
    private Handler handler_tim;
    
    private BtnParamString btnParStrForseMode_pH;
    private BtnParamString btnParStrForseMode_Cl;
    private BtnParamString btnParStrForseMode_o2;
    private BtnParamString btnParStrForseMode_Floc;
    private BtnParamString btnParStrForseMode_Alg;
    
                     
    /**
     * Receives row edits, but only after setCB_from_Activity hands it to BtnParamString.
     */
    BtnParamStringCallback ParamStringCB;
    
    public WinJuniorProForseMode(Context context) {
        super(context);
        mContext=context;
        initComponent();
    }
    public interface InterfaceWin{
        void cb_SetWin(int n);
    }

    /**
     * Read on every timer tick; the list is visible only while this is true and the service
     * reports a station connection.
     */
    public boolean flIsEnabled;

    /**
     * Used by callingBackGoto, which calls it without a null check, so SetInterfaceCB must run
     * before any row asks to switch windows.
     */
    InterfaceWin callBackInterf;

    /**
     * Null until setTCPClientService; until then requests are not queued and TimerTick leaves the
     * list hidden.
     */
    private TCPClientService mTCPClientService;

    private void initComponent(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.win_list,this);
        flIsEnabled = false;

        // The number passed to each row is the GlobalParam slot it edits; pH takes its labels from
        // ForseMode_pH, while the other four share ForseMode.
        btnParStrForseMode_pH = new BtnParamString(mContext, 79,"pH:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode_pH);       
        btnParStrForseMode_Cl = new BtnParamString(mContext, 80,"Cl:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_o2 = new BtnParamString(mContext, 81,"o2:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Floc = new BtnParamString(mContext, 82,"Floc:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);
        btnParStrForseMode_Alg = new BtnParamString(mContext, 83,"Alg:",BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL, GlobalParam.ForseMode);


        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);
        LL_Win_List.addView(btnParStrForseMode_pH);
        LL_Win_List.addView(btnParStrForseMode_Cl);
        LL_Win_List.addView(btnParStrForseMode_o2);
        LL_Win_List.addView(btnParStrForseMode_Floc);
        LL_Win_List.addView(btnParStrForseMode_Alg);
        // Starts hidden; only TimerTick makes it visible.
        LL_Win_List.setVisibility(View.GONE);        
        
        // Each slot's range runs from 0 up to the length of its label array, the same array the
        // display methods index with the stored value.
        GlobalParam.param[79].SetValMin(0);
        GlobalParam.param[79].SetValMax(GlobalParam.ForseMode_pH.length);
        
        GlobalParam.param[80].SetValMin(0);
        GlobalParam.param[80].SetValMax(GlobalParam.ForseMode.length);
        
        GlobalParam.param[81].SetValMin(0);
        GlobalParam.param[81].SetValMax(GlobalParam.ForseMode.length);
        
        GlobalParam.param[82].SetValMin(0);
        GlobalParam.param[82].SetValMax(GlobalParam.ForseMode.length);
        
        GlobalParam.param[83].SetValMin(0);
        GlobalParam.param[83].SetValMax(GlobalParam.ForseMode.length);
                
        // Runs TimerTick for every empty message the timer task sends, on the thread that owns
        // this handler.
        handler_tim = new Handler () {
            public void handleMessage (Message msg) {
                TimerTick();
              }
            };
        timer=new Timer();
        // First tick fires at once, then every 100 ms until m_onDestroy cancels the timer.
        timer.schedule(new UpdateTimeTask(), 0, 100);
        // Draws the rows from whatever states GlobalParam already holds, before any reply has
        // arrived.
        RefreshStateParam();

        // The callback exists only after construction, so setCB_from_Activity is meaningful only
        // once the constructor has returned.
        ParamStringCB=new BtnParamStringCallback();  
    }
    /**
     * Registers through a static BtnParamString method, so the registration is not tied to this
     * instance's rows.
     */
    public void setCB_from_Activity(){
        BtnParamString.BtnParamStringCBInit(ParamStringCB);  
    }    
    /**
     * Stops each row's own timer; called from m_onStop.
     */
    private void btnFinish(){
        btnParStrForseMode_pH.TimerCancel();
        btnParStrForseMode_Cl.TimerCancel();
        btnParStrForseMode_o2.TimerCancel();
        btnParStrForseMode_Floc.TimerCancel();
        btnParStrForseMode_Alg.TimerCancel();
    }
            
    /**
     * Three cases by slot state: YES shows the label for the value, RCV swaps the text for an
     * endlessly repeating wait animation, and every other state shows a dash placeholder. The
     * other four display methods follow the same pattern for their own slot and label array.
     */
    private void ForseMode_pH_disp(){
        if(GlobalParam.param[79].GetState() == CodeState.STATE_YES){
            // The stored value is used directly as an array index, so it must lie within
            // ForseMode_pH or this line throws.
            btnParStrForseMode_pH.getTVParamVal().setText(GlobalParam.ForseMode_pH[(GlobalParam.param[79].GetVal())]);
            btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);            
            btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
            // Clearing the animation stops the infinite repeat started in the RCV case.
            btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
        }else{
            if(GlobalParam.param[79].GetState() == CodeState.STATE_RCV){
                btnParStrForseMode_pH.anim.setRepeatCount(TranslateAnimation.INFINITE);
                btnParStrForseMode_pH.getIVParamVal_wait().startAnimation(btnParStrForseMode_pH.anim);
                btnParStrForseMode_pH.getTVParamVal().setVisibility(View.GONE);           
                btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.VISIBLE);
            }else{
                btnParStrForseMode_pH.getTVParamVal().setText("---");
                btnParStrForseMode_pH.getTVParamVal().setVisibility(View.VISIBLE);            
                btnParStrForseMode_pH.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_pH.getIVParamVal_wait().clearAnimation();
            }
        }
    }   
    private void ForseMode_Cl_disp(){
        if(GlobalParam.param[80].GetState() == CodeState.STATE_YES){
            btnParStrForseMode_Cl.getTVParamVal().setText(GlobalParam.ForseMode[(GlobalParam.param[80].GetVal())]);
            btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);            
            btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
        }else{
            if(GlobalParam.param[80].GetState() == CodeState.STATE_RCV){
                btnParStrForseMode_Cl.anim.setRepeatCount(TranslateAnimation.INFINITE);
                btnParStrForseMode_Cl.getIVParamVal_wait().startAnimation(btnParStrForseMode_Cl.anim);
                btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.GONE);           
                btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.VISIBLE);
            }else{
                btnParStrForseMode_Cl.getTVParamVal().setText("---");
                btnParStrForseMode_Cl.getTVParamVal().setVisibility(View.VISIBLE);            
                btnParStrForseMode_Cl.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Cl.getIVParamVal_wait().clearAnimation();
            }
        }
    } 
    private void ForseMode_o2_disp(){
        if(GlobalParam.param[81].GetState() == CodeState.STATE_YES){
            btnParStrForseMode_o2.getTVParamVal().setText(GlobalParam.ForseMode[(GlobalParam.param[81].GetVal())]);
            btnParStrForseMode_o2.getTVParamVal().setVisibility(View.VISIBLE);            
            btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
        }else{
            if(GlobalParam.param[81].GetState() == CodeState.STATE_RCV){
                btnParStrForseMode_o2.anim.setRepeatCount(TranslateAnimation.INFINITE);
                btnParStrForseMode_o2.getIVParamVal_wait().startAnimation(btnParStrForseMode_o2.anim);
                btnParStrForseMode_o2.getTVParamVal().setVisibility(View.GONE);           
                btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.VISIBLE);
            }else{
                btnParStrForseMode_o2.getTVParamVal().setText("---");
                btnParStrForseMode_o2.getTVParamVal().setVisibility(View.VISIBLE);            
                btnParStrForseMode_o2.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_o2.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    private void ForseMode_Floc_disp(){
        if(GlobalParam.param[82].GetState() == CodeState.STATE_YES){
            btnParStrForseMode_Floc.getTVParamVal().setText(GlobalParam.ForseMode[(GlobalParam.param[82].GetVal())]);
            btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.VISIBLE);            
            btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
        }else{
            if(GlobalParam.param[82].GetState() == CodeState.STATE_RCV){
                btnParStrForseMode_Floc.anim.setRepeatCount(TranslateAnimation.INFINITE);
                btnParStrForseMode_Floc.getIVParamVal_wait().startAnimation(btnParStrForseMode_Floc.anim);
                btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.GONE);           
                btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.VISIBLE);
            }else{
                btnParStrForseMode_Floc.getTVParamVal().setText("---");
                btnParStrForseMode_Floc.getTVParamVal().setVisibility(View.VISIBLE);            
                btnParStrForseMode_Floc.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Floc.getIVParamVal_wait().clearAnimation();
            }
        }
    }
    private void ForseMode_Alg_disp(){
        if(GlobalParam.param[83].GetState() == CodeState.STATE_YES){
            btnParStrForseMode_Alg.getTVParamVal().setText(GlobalParam.ForseMode[(GlobalParam.param[83].GetVal())]);
            btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.VISIBLE);            
            btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
            btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
        }else{
            if(GlobalParam.param[83].GetState() == CodeState.STATE_RCV){
                btnParStrForseMode_Alg.anim.setRepeatCount(TranslateAnimation.INFINITE);
                btnParStrForseMode_Alg.getIVParamVal_wait().startAnimation(btnParStrForseMode_Alg.anim);
                btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.GONE);           
                btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.VISIBLE);
            }else{
                btnParStrForseMode_Alg.getTVParamVal().setText("---");
                btnParStrForseMode_Alg.getTVParamVal().setVisibility(View.VISIBLE);            
                btnParStrForseMode_Alg.getIVParamVal_wait().setVisibility(View.GONE);
                btnParStrForseMode_Alg.getIVParamVal_wait().clearAnimation();
            }
        }
    }

    /**
     * Guards let this run safely even before the rows are built.
     */
    private void RefreshStateParam(){
        if(btnParStrForseMode_pH != null) ForseMode_pH_disp();
        if(btnParStrForseMode_Cl != null) ForseMode_Cl_disp();
        if(btnParStrForseMode_o2 != null) ForseMode_o2_disp();
        if(btnParStrForseMode_Floc != null) ForseMode_Floc_disp();
        if(btnParStrForseMode_Alg != null) ForseMode_Alg_disp();

    }

    /**
     * Accepts a reply string, validates it, and on success updates the connection flag, the time,
     * and the five values, then decides whether to mark all slots as confirmed.
     */
    private void ParsingAnswerServer(String mess, int len_wait){
        // Replies shorter than 8 characters are dropped before any conversion or CRC work.
        if(mess.length() < 8) return;
        byte rx_mess[]=MyConvert.AsciiToByte(mess);
        int mess_len = rx_mess.length;
        // CRC16 is stored in the last two bytes, low byte first
        int crc = MyCRC.Crc16(rx_mess, mess_len - 2);
        // Worked case: crc 0x1A2B gives rxCRC_1 = 0x1A, compared with the last byte, and rxCRC_0 =
        // 0x2B, compared with the byte before it.
        byte rxCRC_1 = (byte)((crc >> 8) & (byte)0xFF);
        byte rxCRC_0 = (byte)(crc & (byte)0xFF);
        if((rxCRC_1 != rx_mess[mess_len - 1]) || (rxCRC_0 != rx_mess[mess_len - 2]))return;
        // The length must equal the one the request was queued with: 26 for a full read, 8 for a
        // save acknowledgment.
        if(len_wait != rx_mess.length) return;        
            // Only a frame that passes both CRC and length checks counts as proof that the station
            // is connected.
            if(mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
            // Only a full read reply carries data; a save acknowledgment skips straight to the
            // confirmation step.
            if(LEN_WAIT_READ == rx_mess.length){
                byte rxByte10 = rx_mess[10];
                byte rxByte11 = rx_mess[11];
                byte rxByte12 = rx_mess[12];
                byte rxByte13 = rx_mess[13];
                byte rxByte14 = rx_mess[14];
                byte rxByte15 = rx_mess[15];
                TextView TV_Time = (TextView) findViewById(R.id.TV_Time);
                // The time text is built from bytes 5, 4 and 3, in that order, joined by colons.
                TV_Time.setText(MyConvert.ConvByteToStr(rx_mess[5]) + ":" + MyConvert.ConvByteToStr(rx_mess[4])+ ":" + MyConvert.ConvByteToStr(rx_mess[3]));
                    
                

                // Bytes 17 to 21 feed slots 79 to 83 in the same order as the rows; the states are
                // not changed here.
                GlobalParam.param[79].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[17]));
                GlobalParam.param[80].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[18]));
                GlobalParam.param[81].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[19]));
                GlobalParam.param[82].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[20]));
                GlobalParam.param[83].SetVal(MyConvert.ConvByteToInt((byte)0, rx_mess[21]));
            }
            // Tells the service the pending request has been answered.
            mTCPClientService.setConfirm();
            // After a save, SendReqSaveParam sets the delay flag, so the next valid reply only
            // clears it and leaves the edited row in its wait state; the reply after that marks
            // every slot YES and redraws.
            if(!mTCPClientService.isFlDelayRefreshStatus()){            
                GlobalParam.SetParamStateAllYes();
                RefreshStateParam();
            }else{
                mTCPClientService.setFlDelayRefreshStatus(false);
            }
    }
    private void SendReqAllParam(){
        // Builds the read request; its reply is expected to be LEN_WAIT_READ bytes long.
        String mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 9);
        // Nothing is queued unless a service is set and connected.
        if(mTCPClientService != null && mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
    }
    private void SendReqSaveParam(int addr_elem, int data){
        // Builds a write of data to the device address addr_elem; the acknowledgment is expected
        // to be 8 bytes long.
        String mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
        if(mTCPClientService != null){
            if(mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
            // Set even when nothing was queued because the service was disconnected, so the next
            // valid reply is still treated as the delayed one.
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }
    
      
      /**
       * Puts every slot into the wait state, so rows show the animation until a fresh reply
       * arrives.
       */
      public void m_onResume() {
        if(mTCPClientService != null) mTCPClientService.ResendResume();
        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }
      /**
       * Pauses the service's resend loop; m_onResume resumes it.
       */
      public void m_onPause() {
        if(mTCPClientService != null) mTCPClientService.ResendPause();
    }
      /**
       * Stops only the row timers; the window's own 100 ms timer keeps running until m_onDestroy.
       */
      public void m_onStop() {
        btnFinish();        
    }

      /**
       * A cancelled java.util.Timer cannot accept new tasks, so this window's ticks stop for good
       * after this call.
       */
      public void m_onDestroy() {
        timer.cancel();
    }
    
      /**
       * Does nothing until a service is set; afterwards it recomputes visibility on every tick
       * from the connection flag and flIsEnabled.
       */
      private void TimerTick() {
        if(mTCPClientService != null){
            if(mTCPClientService.GetClientIsConnectedToStation() && flIsEnabled) LL_Win_List.setVisibility(View.VISIBLE);
            else LL_Win_List.setVisibility(View.GONE);
        }
    }
      /**
       * Entry point for replies; len_wait is the length the request was queued with.
       */
      public void m_SendToParse(String data, int len_wait) {
            ParsingAnswerServer(data, len_wait);
      }

      /**
       * Marks every slot as having no data, so the next refresh shows dash placeholders.
       */
      public void m_Finish() {
        GlobalParam.SetParamStateAllNo();
      }

      public void m_IsConn() {
      }

      /**
       * Asks the device for all parameters; the reply arrives later through m_SendToParse.
       */
      public void m_SendMainFrame() {
        SendReqAllParam();
        
      }    

    /**
     * Runs on the timer thread and only posts a message, leaving all view work to handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }
    
    public void setEnable(boolean fl){
        flIsEnabled = fl;
    }
    /**
     * Must be called before replies are parsed, since ParsingAnswerServer calls setConfirm on this
     * service without a null check.
     */
    public void setTCPClientService(TCPClientService tTCPClientService){
            mTCPClientService = tTCPClientService;

    }
    public void SetInterfaceCB(InterfaceWin iCB){
        callBackInterf = iCB;
    }
    
    /**
     * Dispatches row events by slot id; only value edits and window switches do any work.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {
        public void callingBack (int id, int val) {
            // Each slot is written to its own device address: 79 to 3360, 80 to 3350, 81 to 3380,
            // 82 to 3370, 83 to 3390. Ids outside 79 to 83 are ignored.
            if(id == 79){
                WinJuniorProForseMode.this.SendReqSaveParam(3360, val);
                // The wait state shows the animation until a confirming reply sets the slot back
                // to YES.
                GlobalParam.param[79].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_pH_disp();
            }else if(id == 80){
                WinJuniorProForseMode.this.SendReqSaveParam(3350, val);
                GlobalParam.param[80].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WinJuniorProForseMode.this.ForseMode_Cl_disp();
            } else if(id == 81){
                WinJuniorProForseMode.this.SendReqSaveParam(3380, val);
                GlobalParam.param[81].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                ForseMode_o2_disp();
            } else if(id == 82){
                WinJuniorProForseMode.this.SendReqSaveParam(3370, val);
                GlobalParam.param[82].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WinJuniorProForseMode.this.ForseMode_Floc_disp();
            } else if(id == 83){
                WinJuniorProForseMode.this.SendReqSaveParam(3390, val);
                GlobalParam.param[83].SetState(CodeState.STATE_RCV);
                RefreshStateParam();
                WinJuniorProForseMode.this.ForseMode_Alg_disp();
            }
        }      
        /**
         * Forwards the requested window number to whoever set callBackInterf.
         */
        public void callingBackGoto (int window) { 	
        	callBackInterf.cb_SetWin(window);
            }
        /**
         * Commands and string edits from rows are accepted but ignored.
         */
        public void callingBackCommand(int id, int cmd){
        	}
        public void callingBackString(int id, String value){
        	}
        public BtnParamStringCallback(){}

    }
}
