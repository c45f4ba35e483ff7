/*
 * Runs as a bound Android service that keeps a TCP client to a relay host alive and reports its
 * state through a registered callback. Two timers drive everything. A 100 ms tick advances the
 * client's login counter and the resend controller, and resets that controller while there is no
 * server connection. A 2 s tick reconnects after a stop, sends the authorization string while
 * connected, and drops a client that is not logged in for five ticks in a row. Outgoing frames are
 * encrypted and sent on short-lived threads, and incoming messages are posted to the service's
 * Handler before reaching the callback.
 */
package ru.jaltavel.amc2023;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

public class TCPClientService extends Service {
    private static final String TAG = TCPClientService.class.getSimpleName();

    private boolean fl_conn_is_conf = false;
    private SocketClient mTcpClient;
    private Handler handler_tim;

    private boolean flClientIsConnectToServer;
    private boolean flClientIsConnectToStation;
    /**
     * Set false when ClientStop begins and true once its thread has stopped and cleared the
     * client; TimerTick2 only reconnects when this is true, so it starts false and the first
     * connection comes from OpenTCPClient or ResendResume.
     */
    private boolean flClientIsStoped;
    private boolean flClientSendMessIsFree;
    private MyResendControl myResendControl;

    private int cnt_read_dur = 0;
    private int READ_DUR = 5;

    private int cnt_connect_dur = 0;
    private int TIMEOUT_CONNECT_DUR = 50;

    private UpdateTimeTask mUpdateTimeTask;
    private Timer timer;
    private UpdateTimeTask2 mUpdateTimeTask2;
    private Timer timer2;

    /**
     * Counts consecutive 2 s ticks without a connected, logged-in client; it is reset to 0
     * whenever such a client is seen.
     */
    int cnt_tmr = 0;

    private boolean flDelayRefreshStatus = false;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "MyService onCreate+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        // Built before the timers start, because the first 100 ms tick runs at once and calls into
        // it.
        myResendControl = new MyResendControl(cbMyResendControl);
        cnt_connect_dur = TIMEOUT_CONNECT_DUR;

        // A no-argument Handler binds to the looper of the thread running onCreate, so
        // runOnUiThread posts back to that thread.
        handlerThr = new Handler();
        timer = new Timer();
        mUpdateTimeTask = new UpdateTimeTask();
        // Timer tasks run on each timer's own background thread, so the flags below are read and
        // written from several threads.
        timer.schedule(mUpdateTimeTask, 0, 100);
        timer2 = new Timer();
        mUpdateTimeTask2 = new UpdateTimeTask2();
        timer2.schedule(mUpdateTimeTask2, 0, 2000);

        GlobalParam.MySetKey();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "MyService onDestroy+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        TCPClientService getService() {
            // Return this instance so clients can call public methods
            return TCPClientService.this;
        }
    }

    /**
     * The callback is used here without a null check, so SetInterfaceCB must be called first.
     */
    public void OpenTCPClient() {
        callBackInterf.cb_IconState(0);
        connectToServer();
        Log.v(TAG, "OpenTCPClient  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    public void CloseTCPClient() {
        callBackInterf.cb_IconState(0);

        // A cancelled Timer cannot be rescheduled and only onCreate creates them, so after this
        // the service neither ticks nor reconnects.
        mUpdateTimeTask.cancel();
        mUpdateTimeTask2.cancel();
        timer.cancel();
        timer2.cancel();
        ClientStop();

        Log.v(TAG, "CloseTCPClient !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

    }

    /**
     * The message is dropped if the client is absent or not both connected and running; otherwise
     * it is encrypted and sent on a new thread, holding the client's lock so it cannot overlap
     * ClientStop.
     */
    private void sendMessToServer(String mess) {
        if (mTcpClient != null) {
            flClientSendMessIsFree = false;
            if (mTcpClient.isConnected() && mTcpClient.isRunning()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTcpClient != null) {
                            synchronized (mTcpClient) {
                                // Checked again inside the lock because ClientStop's thread may
                                // have set the field to null meanwhile.
                                if(mTcpClient!= null){
                                    mTcpClient.sendMessage(GlobalParam.MyEncrypt(mess));
                                }
                            }
                        }
                        flClientSendMessIsFree = true;
                    }
                }).start();
            }
        }

    }

    /**
     * Stops the client on a background thread under its lock, so any send in progress finishes
     * first; nulling the field lets the next TimerTick2 reconnect.
     */
    private void ClientStop() {
        if (mTcpClient != null) {
            flClientIsStoped = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mTcpClient) {
                        mTcpClient.stopClient();
                        flClientIsStoped = true;
                        mTcpClient = null;
                    }
                }
            }).start();
        }
    }

    public boolean isFlDelayRefreshStatus() {
        return flDelayRefreshStatus;
    }

    public void setFlDelayRefreshStatus(boolean flDelayRefreshStatus) {
        this.flDelayRefreshStatus = flDelayRefreshStatus;
    }

    void TimerTick2() {
        if (mTcpClient == null) {
            if (flClientIsStoped) {
                flClientIsConnectToServer = false;
                connectToServer();
            }
        }

        // Example: with no logged-in client on five ticks in a row the count goes 1, 2, 3, 4, 5,
        // and the check below fires on the fifth, about 10 s in.
        cnt_tmr++;
        if (mTcpClient != null && mTcpClient.isConnected() && mTcpClient.isLogin())
            cnt_tmr = 0;

        if (mTcpClient != null) {
            if (mTcpClient.isConnected()) {
                if (mTcpClient.isLogin()) {
                    flClientIsConnectToServer = true;
                }
            }
        }

        if (mTcpClient != null) {
            // The authorization string is resent on every 2 s tick while the socket is open, not
            // only once.
            if (mTcpClient.isConnected() && !mTcpClient.isClosed()) {
                sendMessToServer(mTcpClient.getAuthorizationString());
            }
        }

        if (cnt_tmr > 4) {
            cnt_tmr = 0;
            if (mTcpClient != null) {
                ClientStop();

                flClientIsConnectToServer = false;
                flClientIsConnectToStation = false;
                // The server and station flags are cleared and GlobalParam.SetParamStateAllRCV is
                // called only when a client existed to stop.
                GlobalParam.SetParamStateAllRCV();
            }
        }

        // Icon state 0 means no server connection; 1 means server only; 2 covers every other case,
        // including a station flag set without a server connection.
        if(!flClientIsConnectToServer && !flClientIsConnectToStation) {
            if (callBackInterf != null)
                callBackInterf.cb_IconState(0);
        } else if(flClientIsConnectToServer && !flClientIsConnectToStation) {
            if (callBackInterf != null)
                callBackInterf.cb_IconState(1);
        } else {
            if (callBackInterf != null)
                callBackInterf.cb_IconState(2);
        }

    }

    void TimerTick() {

        // Called every 100 ms, so the client's login counter advances ten times per second.
        if (mTcpClient != null) {
            mTcpClient.mLoginCntInc();
        }
        // Without a server connection the station flag is cleared and the resend controller is
        // reset each tick, so it only advances while the server connection is up.
        if(!flClientIsConnectToServer) {
            flClientIsConnectToStation = false;
            myResendControl.setReset();
        } else  {
            myResendControl.Tick();
        }

    }

    public void ResendsetDataToQueue(String data, int amount_res, int dur_ta, int ta_d, int len_wait){
        // The second argument to the controller is always 0 here.
        myResendControl.setDataToQueue(data, 0,amount_res, dur_ta, ta_d, len_wait);
    }

    public void ResendPause() {
        myResendControl.setReqPause();
    }

    public void ResendResume() {
        // Marking the client stopped makes TimerTick2 call connectToServer on its next tick, as
        // long as no client object exists.
        flClientIsStoped = true;
        flClientSendMessIsFree = true;
        flClientIsConnectToServer = false;
        flClientIsConnectToStation = false;
        flDelayRefreshStatus = false;
        myResendControl.setReset();
        myResendControl.setReqResume();
    }

    public void ResetResendControl() {
        myResendControl.setReset();
    }

    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            TimerTick();
        }
    }

    class UpdateTimeTask2 extends TimerTask {
        @Override
        public void run() {
            TimerTick2();
        }
    }

    public void SetClientIsConnectedToStation() {
        flClientIsConnectToStation = true;
    }

    public boolean GetClientIsConnectedToStation() {
        return  flClientIsConnectToStation;
    }

    public void setConfirm() {
        myResendControl.setConfirmRX();
    }

    public ServerSocket server;
    /**
     * Sends frames from the resend controller only to a logged-in client, and drops them
     * otherwise.
     */
    private final MyResendControl.InterfaceMyResendControl cbMyResendControl = new MyResendControl.InterfaceMyResendControl() {
        @Override
        public void cb_SendFrame(String frame) {
            if (mTcpClient != null) {
                if(mTcpClient.isLogin()) {
                    sendMessToServer(frame);
                }
            }
        }

        @Override
        public void cb_SendMainFrame() {
            if(callBackInterf != null) {
                callBackInterf.cb_SendMainFrame();
            }
        }

        @Override
        public void cb_NotAnswer() {
            // A missing answer clears the station flag and calls cb_Finish without a null check on
            // the callback.
            flClientIsConnectToStation = false;
            callBackInterf.cb_Finish();
        }
    };

    private Handler handlerThr;

    private void connectToServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The host comes from the relay.host system property, with a fixed default. The
                // field is assigned before run() so other threads can reach the client, and run()
                // executes on this new thread rather than the caller's.
                mTcpClient = new SocketClient(System.getProperty("relay.host", "203.0.113.10"), new SocketClient.OnMessageReceived() {
                    @Override
                    public void onConnected() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void messageReceived(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each received message is passed on together with the resend
                                // controller's current wait length.
                                callBackInterf.cb_SendToParse(message, myResendControl.getLenWait());
                            }
                        });
                    }
                });
                mTcpClient.run();
            }
        }).start();
    }

    private void runOnUiThread(Runnable runnable) {
        handlerThr.post(runnable);
    }

    public boolean isConnected() {
        if (mTcpClient != null) {
            return mTcpClient.isConnected();
        }
        return false;
    }

    public interface InterfaceTCPClientServ {
        void cb_IsConn();

        void cb_Finish();

        void cb_SendMainFrame();

        void cb_IconState(int arg);

        void cb_SendToParse(String s, int len_wait);
    }

    /**
     * Some paths check this for null before use and others do not.
     */
    InterfaceTCPClientServ callBackInterf;

    public void SetInterfaceCB(InterfaceTCPClientServ iCB) {
        callBackInterf = iCB;
    }

}
