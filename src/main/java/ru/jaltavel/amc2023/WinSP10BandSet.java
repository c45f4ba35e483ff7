/*
 * Shows and edits eight setpoint parameters (pH, Cl, Rx and tC, each with a minimum and a maximum)
 * kept in GlobalParam.param[56..63], exchanging frames with a server through TCPClientService. The
 * owner injects the service and callbacks, then drives the lifecycle through m_onResume,
 * m_onPause, m_onStop and m_onDestroy, and forwards server replies to m_SendToParse. A parsed
 * reply writes value, min and max into the shared GlobalParam entries, marks them received and
 * redraws each button from its parameter's state. A 100 ms Timer, relayed to the handler's thread,
 * shows the list only while the station is connected and the window is enabled. Edits from a
 * button become a write request and put that parameter back into the waiting state until the next
 * read.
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
 * Окно уставок "SP10"
 */

public class WinSP10BandSet extends RelativeLayout {
    public final String TAG = "WinSP10BandSet";

    private BtnParamString btnParStrBandSet_pH_min;
    private BtnParamString btnParStrBandSet_pH_max;

    private BtnParamString btnParStrBandSet_Cl_min;
    private BtnParamString btnParStrBandSet_Cl_max;

    private BtnParamString btnParStrBandSet_Rx_min;
    private BtnParamString btnParStrBandSet_Rx_max;

    private BtnParamString btnParStrBandSet_T_min;
    private BtnParamString btnParStrBandSet_T_max;

    private LinearLayout LL_Win_List;

    /**
     * Display permission from setEnable; TimerTick shows the list only when this is true and the
     * service reports a station connection.
     */
    public boolean flIsEnabled;
    private Context mContext;

    private final static int m = -8;
    private final static int k = -5;


    /******************
     *  Константы
     ******************/
    private final static int LEN_WAIT_READ  = 20 + 20 + 3 + 0 * 0 + 0 * 0;   // длина ожидаемой команды

    /**
     * Receives navigation ids from callingBackGoto; it must be set through SetInterfaceCB before
     * any button raises a goto event.
     */
    InterfaceWin callBackInterf;

    /**
     * Обмен
     **/
    private TCPClientService mTCPClientService;

    /**
     * Built at the end of initComponent, so setCB_from_Activity must run after construction or it
     * would register null.
     */
    BtnParamStringCallback ParamStringCB;

    // ----------------------------------
    public WinSP10BandSet( Context context ) {
        super( context );
        mContext = context;
        initComponent();
    }

    /**
     * Created before the Timer is scheduled because UpdateTimeTask dereferences it on the first
     * run, which starts immediately with zero delay.
     */
    private Handler handler_tim;

    private void initComponent( ) {


        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view must come before findViewById, which otherwise could not find
        // LL_Win_List.
        li.inflate( R.layout.win_list, this );


        // The list starts hidden and stays so until the owner calls setEnable(true) and a
        // connection is reported.
        flIsEnabled = false;

        // The integer passed to each button (56..63) is the same index used in GlobalParam.param
        // and is the id the button reports back to callingBack.
        btnParStrBandSet_pH_min = new BtnParamString( mContext, 56, "pH уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
        btnParStrBandSet_pH_max = new BtnParamString( mContext, 57, "pH уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );

        btnParStrBandSet_Cl_min = new BtnParamString( mContext, 58, "Cl уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
        btnParStrBandSet_Cl_max = new BtnParamString( mContext, 59, "Cl уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );

        btnParStrBandSet_Rx_min = new BtnParamString( mContext, 60, "Rx уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
        btnParStrBandSet_Rx_max = new BtnParamString( mContext, 61, "Rx уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );

        btnParStrBandSet_T_min = new BtnParamString( mContext, 62, "tC уст. мин:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );
        btnParStrBandSet_T_max = new BtnParamString( mContext, 63, "tC уст. макс:", BtnParamString.BTN_PARAM_EDIT_UP_DOWN_1 );

        LL_Win_List = (LinearLayout) findViewById(R.id.LL_Win_List);

        // Only the pH and tC rows are attached to the list; the Cl and Rx buttons are still
        // constructed and redrawn by RefreshStateParam but not placed here.
        LL_Win_List.addView( btnParStrBandSet_pH_min );
        LL_Win_List.addView( btnParStrBandSet_pH_max );

        LL_Win_List.addView( btnParStrBandSet_T_min );
        LL_Win_List.addView( btnParStrBandSet_T_max );

        // Hidden at start; from then on TimerTick decides visibility every tick once a service is
        // set.
        LL_Win_List.setVisibility( RelativeLayout.GONE );

        // Handler() with no Looper binds to the constructing thread, so TimerTick runs there
        // rather than on the Timer's own thread, which is what allows it to touch views.
        handler_tim = new Handler( ) {
            public void handleMessage( Message msg ) {
                TimerTick( );
            }
        };

        timer = new Timer( );
        // First tick at 0 ms, then every 100 ms, until m_onDestroy cancels the Timer.
        timer.schedule( new WinSP10BandSet.UpdateTimeTask( ), 0, 100 );

        // Draws the initial state of every button from whatever GlobalParam holds at construction
        // time.
        RefreshStateParam( );

        ParamStringCB = new BtnParamStringCallback();
    }

    public void setCB_from_Activity() {
        // Hands this window's callback object to BtnParamString through a static call, so button
        // events are delivered to BtnParamStringCallback below.
        BtnParamString.BtnParamStringCBInit(ParamStringCB);
    }

    /**
     * Stops each button's own timer; called from m_onStop so the buttons do not keep ticking after
     * the window is stopped.
     */
    private void btnFinish( ) {
        btnParStrBandSet_pH_min.TimerCancel();
        btnParStrBandSet_pH_max.TimerCancel();

        btnParStrBandSet_Cl_min.TimerCancel();
        btnParStrBandSet_Cl_max.TimerCancel();

        btnParStrBandSet_Rx_min.TimerCancel();
        btnParStrBandSet_Rx_max.TimerCancel();

        btnParStrBandSet_T_min.TimerCancel();
        btnParStrBandSet_T_max.TimerCancel();
    }

    /**
     * Three-way redraw shared by all the *_disp methods: STATE_YES shows the stored value text,
     * STATE_RCV hides the text and shows a looping wait animation, any other state shows a
     * placeholder.
     */
    private void BandSet_pH_min_disp() {
        if( GlobalParam.param[56].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_pH_min.getTVParamVal().setText( GlobalParam.param[56].GetValStr( ) );
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[56].GetState() == CodeState.STATE_RCV ) {
            // Repeat count is set to INFINITE before starting, so the wait icon keeps spinning
            // until a later redraw calls clearAnimation.
            btnParStrBandSet_pH_min.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_pH_min.getIVParamVal_wait().startAnimation( btnParStrBandSet_pH_min.anim );
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            // Placeholder for pH is "-.-"; Cl, T and Rx use "-.--", "-.--" and "---" in their own
            // methods.
            btnParStrBandSet_pH_min.getTVParamVal().setText( "-.-" );
            btnParStrBandSet_pH_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_pH_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_pH_min.getIVParamVal_wait().clearAnimation( );
        }
    }

    private void BandSet_pH_max_disp() {
        if( GlobalParam.param[57].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_pH_max.getTVParamVal().setText( GlobalParam.param[57].GetValStr( ) );
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[57].GetState() == CodeState.STATE_RCV ) {
            btnParStrBandSet_pH_max.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_pH_max.getIVParamVal_wait().startAnimation( btnParStrBandSet_pH_max.anim );
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            btnParStrBandSet_pH_max.getTVParamVal().setText( "-.-" );
            btnParStrBandSet_pH_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_pH_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_pH_max.getIVParamVal_wait().clearAnimation( );
        }
    }

    // -----------------------------------------------------------------------------------------------
    private void BandSet_Cl_min_disp() {
        if( GlobalParam.param[58].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_Cl_min.getTVParamVal().setText( GlobalParam.param[58].GetValStr( ) );
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[58].GetState() == CodeState.STATE_RCV ) {
            btnParStrBandSet_Cl_min.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_Cl_min.getIVParamVal_wait().startAnimation( btnParStrBandSet_Cl_min.anim );
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            // Same pattern as the pH methods, for parameter 58 with a two-decimal placeholder.
            btnParStrBandSet_Cl_min.getTVParamVal().setText( "-.--" );
            btnParStrBandSet_Cl_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Cl_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Cl_min.getIVParamVal_wait().clearAnimation( );
        }
    }

    private void BandSet_Cl_max_disp() {
        if( GlobalParam.param[59].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_Cl_max.getTVParamVal().setText( GlobalParam.param[59].GetValStr( ) );
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[59].GetState( ) == 1 ) {
            btnParStrBandSet_Cl_max.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_Cl_max.getIVParamVal_wait().startAnimation( btnParStrBandSet_Cl_max.anim );
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            btnParStrBandSet_Cl_max.getTVParamVal().setText( "-.--" );
            btnParStrBandSet_Cl_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Cl_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Cl_max.getIVParamVal_wait().clearAnimation( );
        }
    }

    // -----------------------------------------------------------------------------------------------
    private void BandSet_Rx_min_disp() {
        // Same three-way redraw for parameter 60; its placeholder has no decimal point.
        if( GlobalParam.param[60].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_Rx_min.getTVParamVal().setText( GlobalParam.param[60].GetValStr( ) );
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[60].GetState() == CodeState.STATE_RCV ) {
            btnParStrBandSet_Rx_min.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_Rx_min.getIVParamVal_wait().startAnimation( btnParStrBandSet_Rx_min.anim );
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            btnParStrBandSet_Rx_min.getTVParamVal().setText( "---" );
            btnParStrBandSet_Rx_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Rx_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Rx_min.getIVParamVal_wait().clearAnimation( );
        }
    }

    private void BandSet_Rx_max_disp() {
        if( GlobalParam.param[61].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_Rx_max.getTVParamVal().setText( GlobalParam.param[61].GetValStr( ) );
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[61].GetState() == CodeState.STATE_RCV ) {
            btnParStrBandSet_Rx_max.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_Rx_max.getIVParamVal_wait().startAnimation( btnParStrBandSet_Rx_max.anim );
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            btnParStrBandSet_Rx_max.getTVParamVal().setText( "---" );
            btnParStrBandSet_Rx_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_Rx_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_Rx_max.getIVParamVal_wait().clearAnimation( );
        }
    }

    // -----------------------------------------------------------------------------------------------
    private void BandSet_T_min_disp() {
        // Same three-way redraw for parameter 62, used for the temperature minimum.
        if( GlobalParam.param[62].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_T_min.getTVParamVal().setText( GlobalParam.param[62].GetValStr( ) );
            btnParStrBandSet_T_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[62].GetState() == CodeState.STATE_RCV ) {
            btnParStrBandSet_T_min.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_T_min.getIVParamVal_wait().startAnimation( btnParStrBandSet_T_min.anim );
            btnParStrBandSet_T_min.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            btnParStrBandSet_T_min.getTVParamVal().setText( "-.--" );
            btnParStrBandSet_T_min.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_T_min.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_T_min.getIVParamVal_wait().clearAnimation( );
        }
    }

    private void BandSet_T_max_disp() {
        if( GlobalParam.param[63].GetState() == CodeState.STATE_YES ) {
            btnParStrBandSet_T_max.getTVParamVal().setText( GlobalParam.param[63].GetValStr( ) );
            btnParStrBandSet_T_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation( );
        } else if( GlobalParam.param[63].GetState() == CodeState.STATE_RCV ) {
            btnParStrBandSet_T_max.anim.setRepeatCount( Animation.INFINITE );
            btnParStrBandSet_T_max.getIVParamVal_wait().startAnimation( btnParStrBandSet_T_max.anim );
            btnParStrBandSet_T_max.getTVParamVal().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility( RelativeLayout.VISIBLE );
        } else {
            btnParStrBandSet_T_max.getTVParamVal().setText( "-.--" );
            btnParStrBandSet_T_max.getTVParamVal().setVisibility( RelativeLayout.VISIBLE );
            btnParStrBandSet_T_max.getIVParamVal_wait().setVisibility( RelativeLayout.GONE );
            btnParStrBandSet_T_max.getIVParamVal_wait().clearAnimation( );
        }
    }

    // -----------------------------------------------------------------------------------------------


    /**
     * Отображаем состояние параметров
     **/
    private void RefreshStateParam( ) {

        // pH min *******************
        if( btnParStrBandSet_pH_min != null ) {
            // Each null check guards a button that could be absent; initComponent builds all eight
            // before the first call, so in practice every branch runs.
            BandSet_pH_min_disp( );
        }

        // pH max *******************
        if( btnParStrBandSet_pH_max != null ) {
            BandSet_pH_max_disp( );
        }

        // Cl min *******************
        if( btnParStrBandSet_Cl_min != null ) {
            BandSet_Cl_min_disp( );
        }

        // Cl max *******************
        if( btnParStrBandSet_Cl_max != null ) {
            BandSet_Cl_max_disp( );
        }

        // Rx min *******************
        if( btnParStrBandSet_Rx_min != null ) {
            BandSet_Rx_min_disp( );
        }

        // Rx max *******************
        if( btnParStrBandSet_Rx_max != null ) {
            BandSet_Rx_max_disp( );
        }

        // tC min *******************
        if( btnParStrBandSet_T_min != null ) {
            BandSet_T_min_disp( );
        }

        // tC max *******************
        if( btnParStrBandSet_T_max != null ) {
            BandSet_T_max_disp( );
        }

    }

    /**
     * Разбираем пришедшую команду от Сервера
     **/
    private void ParsingAnswerServer(String mess, int len_wait ) {
        int apar;

        // Frames shorter than 8 characters are dropped before any conversion or CRC work.
        if( mess.length( ) < 8 )
            return;

        // Преобразуем HEX строку в байты
        byte[] rx_mess = MyConvert.AsciiToByte( mess );
        int crc;
        // CRC16 is computed over every byte but the last two, which must hold the CRC low byte
        // then high byte; a mismatch in either drops the frame silently.
        crc = MyCRC.Crc16( rx_mess, rx_mess.length - 2 );

        // Проверим правильность CRC16 принятого ответа
        if( ( byte )( ( crc >> 8 ) & 0xFF ) != rx_mess[rx_mess.length - 1] || ( byte )( crc & 0xFF ) != rx_mess[rx_mess.length - 2] )
            return;

        // соответствие длины ожидаемого сообщения и длины принятого сообщения
        if( len_wait != rx_mess.length ) {
            // The caller supplies the expected length; a valid frame of another length is ignored,
            // so a write reply (8) is not mistaken for a read reply.
            return;
        }
        //  ------------------------------------------------------------------------------------------

        if( mTCPClientService != null ) {
            // Only frames passing CRC and length checks mark the station as connected, which is
            // what TimerTick tests to show the list.
            mTCPClientService.SetClientIsConnectedToStation( );
        }

        // код функции
        if( LEN_WAIT_READ == rx_mess.length ) {
            byte RxADD_x = rx_mess[10];             //     10: Адрес устройства
            byte RxF_COD = rx_mess[11];             //     11: код функции
            byte RxREG_addr_hi = rx_mess[12];       //     12: Адрес регистра (старший байт)
            byte RxREG_addr_lo = rx_mess[13];       //     13: Адрес регистра (младший байт)
            byte RxPAR_Counter_hi = rx_mess[14];    //     14: количество параметров (старший байт)
            byte RxPAR_Counter_lo = rx_mess[15];    //     15: количество параметров (младший байт)

            TextView TV_Time = ( TextView ) findViewById( R.id.TV_Time );

            // Time is shown as rx_mess[5]:rx_mess[4]:rx_mess[3], taking the bytes in reverse order
            // of their position.
            TV_Time.setText( MyConvert.ConvByteToStr( rx_mess[5] ) +
                    ":" + MyConvert.ConvByteToStr( rx_mess[4] ) +
                    ":" + MyConvert.ConvByteToStr( rx_mess[3] ) );

            // Data starts at index 17; each parameter uses six bytes as value, min and max, so pH
            // min reads 17..22, pH max 23..28, tC min 29..34 and tC max 35..40.
            apar = 17;

            // pH min *********************************************************************
            GlobalParam.param[56].SetVal( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ) );
            // Advances past the two bytes just read; every value, min and max occupies exactly one
            // two-byte pair.
            apar += 2;
            GlobalParam.param[56].SetValMin( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ) );
            apar += 2;
            GlobalParam.param[56].SetValMax( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ) );
            apar += 2;

            // pH max *********************************************************************
            GlobalParam.param[57].SetVal( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ) );
            apar += 2;
            GlobalParam.param[57].SetValMin( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ) );
            apar += 2;
            GlobalParam.param[57].SetValMax( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ) );
            apar += 2;

            // tC min *********************************************************************
            GlobalParam.param[62].SetVal( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ));
            // Block order in the frame is pH min, pH max, tC min, tC max; Cl and Rx entries are
            // not filled from this reply.
            apar += 2;
            GlobalParam.param[62].SetValMin( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ));
            apar += 2;
            GlobalParam.param[62].SetValMax( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ));
            apar += 2;

            // tC max *********************************************************************
            GlobalParam.param[63].SetVal( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ));
            apar += 2;
            GlobalParam.param[63].SetValMin( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ));
            apar += 2;
            GlobalParam.param[63].SetValMax( MyConvert.ConvByteToInt( rx_mess[apar], rx_mess[apar + 1] ));
            apar += 2;

        }

        // Reached for both read and write replies that passed the checks, so the service is
        // confirmed for either kind of frame.
        mTCPClientService.setConfirm( );

        // After a save, SendReqSaveParam sets the delay flag, so the first confirmed reply only
        // clears it and leaves the edited parameter spinning; the next reply marks all parameters
        // received and redraws.
        if( ! mTCPClientService.isFlDelayRefreshStatus( ) ) {
            GlobalParam.SetParamStateAllYes( );  // ок
            RefreshStateParam( );
        } else {
            mTCPClientService.setFlDelayRefreshStatus( false );
        }

    }

    /**
     * Формируем запрос чтения параметров, если устройство подключено
     **/
    private void SendReqAllParam( ) {
        String mess;

        // Builds the read request text for the current device with argument 5.
        mess = GlobalParam.GetParam( CodeDevice.DEV_CURRENT, 5 );

        if( mTCPClientService != null ) {
            if( mTCPClientService.isConnected( ) ) {
                // Queued only when the service exists and is connected; the last argument tells
                // the queue to expect a 43-byte answer, which ParsingAnswerServer later checks.
                mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
            }
        }
    }

    /**
     * Формируем запрос установки 1-го параметра
     **/
    private void SendReqSaveParam( int addr_elem, int data) {
        String mess;

        // Формируем запрос установки параметра
        // addr_elem = адреса регистра
        mess = GlobalParam.SetParam( CodeDevice.DEV_CURRENT, 0, addr_elem, data );

        // The request is built even without a service; with no service nothing is queued and the
        // delay flag is left untouched.
        if( mTCPClientService != null ) {

            // Write replies are expected to be 8 bytes, which ParsingAnswerServer accepts but does
            // not enter the 43-byte parsing branch for.
            if( mTCPClientService.isConnected( ) )
                mTCPClientService.ResendsetDataToQueue( mess, 5, 20, 5, 8 );  // Постановка при приёме

            // Set even when not connected, so the next confirmed reply will skip the global
            // refresh once.
            mTCPClientService.setFlDelayRefreshStatus( true );
        }
    }

    /**
     * Окно вышло на 1-й план
     **/
    public void m_onResume( ) {
        if( mTCPClientService != null ) {
            // Lets the service resume its resend queue when the window comes to the foreground.
            mTCPClientService.ResendResume( );
        }

        // Marks every parameter as waiting so all buttons show the wait animation until the next
        // valid read reply arrives.
        GlobalParam.SetParamStateAllRCV( );  // запросить
        RefreshStateParam( );
    }


    /**
     * Окно ушло со 1-го плана
     **/
    public void m_onPause( ) {
        if( mTCPClientService != null ) {
            // Pauses the service's resend queue while the window is in the background; parameter
            // states are left as they are.
            mTCPClientService.ResendPause( );
        }
    }

    /**
     * Завершение работы окна
     **/
    public void m_onStop( ) {
        // Only stops the button timers; the window's own Timer keeps running until m_onDestroy.
        btnFinish( );
    }

    public void m_onDestroy( ) {
        // A cancelled java.util.Timer cannot be rescheduled, so the window is not usable for
        // periodic updates after this call.
        timer.cancel( );
    }

    // --------------------
    //  Timer
    // --------------------
    private Timer timer;

    /**
     * Runs on the Timer's background thread and only posts an empty message, leaving view work to
     * handler_tim.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage( 0 );
        }
    }

    /**
     * With no service set, the list keeps whatever visibility it last had, which is GONE from
     * initComponent.
     */
    private void TimerTick() {
        if( mTCPClientService != null ) {

            if( mTCPClientService.GetClientIsConnectedToStation( ) && flIsEnabled ) {
                LL_Win_List.setVisibility( RelativeLayout.VISIBLE );
            } else {
                LL_Win_List.setVisibility( RelativeLayout.GONE );
            }

        }
    }

    public void m_SendToParse( String data, int len_wait ) {
        // Entry point for replies routed by the owner; len_wait must be the length expected for
        // the request that produced the reply.
        ParsingAnswerServer( data, len_wait );
    }

    public void m_Finish( ) {
        // Marks every parameter as not available, so a later redraw would show placeholders
        // instead of values or spinners.
        GlobalParam.SetParamStateAllNo( );  // запрета обмена
    }


    public void m_IsConn( ) {
    }

    /**
     * Запрос чтения всех параметров
     **/
    public void m_SendMainFrame( ) {
        // Requests a full read; nothing is sent unless a service is set and connected.
        SendReqAllParam( );
    }

    // -----------------------
    // Устанавливают флаг
    // разрешения отображения
    // Если работаем в меню
    // то запрещено всё перерисовывать.
    // -----------------------
    public void setEnable( boolean fl ) {
        // Also read by TimerTick on each tick, so the list hides within about 100 ms of being
        // disabled.
        flIsEnabled = fl;
    }

    // Сохранить указатель экземпляра класса работы с сервером
    public void setTCPClientService( TCPClientService tTCPClientService ){
        // All sending, pause, resume and connection checks depend on this; until it is set,
        // TimerTick and the send methods do nothing.
        mTCPClientService = tTCPClientService;
    }

    public void SetInterfaceCB( InterfaceWin iCB ) {
        callBackInterf = iCB;
    }

    //----------------------------------------------------------------------------------------------
    public interface InterfaceWin {
        /**
         * Receives the id passed to callingBackGoto by a button.
         */
        void cb_SetWin( int state );
    }

    /**
     * Inner class, so it can call this window's private send and redraw methods for the button
     * that raised the event.
     */
    public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

        /**
         * прием от    компонента   BtnParamString
         **/
        @Override
        public void callingBackGoto( int id ){
            // Forwards the button id unchanged to the owner's callback.
            callBackInterf.cb_SetWin( id );
        }

        @Override
        public void callingBackString( int id, String str ) {

        }

        @Override
        public void callingBackCommand( int id, int cmd ) {

        }

        @Override
        public void callingBack( int id, int val ){

            // Register address is 3000 + 10 × (id − 56); for example id 59 (Cl max) writes
            // register 3030 with the new value.
            if( id == 56) {
                // Sends the write, then sets the parameter to STATE_RCV so its button shows the
                // wait animation until a later reply marks it received.
                SendReqSaveParam(3000, val);  // Постановка при приёме
                GlobalParam.param[56].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_pH_min_disp();
            } else if( id == 57) {
                SendReqSaveParam(3010, val);  // Постановка при приёме
                GlobalParam.param[57].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_pH_max_disp();
            } else if( id == 58) {
                SendReqSaveParam(3020, val);  // Постановка при приёме
                GlobalParam.param[58].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_Cl_min_disp();
            } else if( id == 59) {
                SendReqSaveParam(3030, val);  // Постановка при приёме
                GlobalParam.param[59].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_Cl_max_disp();
            } else if( id == 60) {
                SendReqSaveParam(3040, val);  // Постановка при приёме
                GlobalParam.param[60].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_Rx_min_disp();
            } else if( id == 61) {
                SendReqSaveParam(3050, val);  // Постановка при приёме
                GlobalParam.param[61].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_Rx_max_disp();
            } else if( id == 62) {
                SendReqSaveParam(3060, val);  // Постановка при приёме
                GlobalParam.param[62].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_T_min_disp();
            } else if( id == 63) {
                SendReqSaveParam(3070, val);  // Постановка при приёме
                GlobalParam.param[63].SetState( CodeState.STATE_RCV );
                RefreshStateParam( );

                BandSet_T_max_disp();
            }

        }

    }


}
