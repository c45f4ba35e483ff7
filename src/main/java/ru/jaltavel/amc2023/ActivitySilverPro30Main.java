/*
 * Shows one pool controller's readings and setpoints fetched over TCP, and lets the user change
 * the temperature setpoint, the pH setpoint and the load level. The activity binds to
 * TCPClientService and registers a callback. Through it the service asks for the poll frame
 * (SendReqAllParam), hands over replies (ParsingAnswerServer) and reports link state for the
 * status icon. Every shown value comes from the shared GlobalParam.param array. The *_disp methods
 * render each entry's state as the value (STATE_YES), a spinning wait icon (STATE_RCV) or dashes.
 * onResume resets all states to STATE_RCV, and leaving by either back control stamps the pool's
 * last date and unbinds.
 */
package ru.jaltavel.amc2023;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no parameter values of its own: it reads and writes the static GlobalParam arrays, so any
 * other code using GlobalParam sees the edits made here.
 */
public class ActivitySilverPro30Main extends AppCompatActivity {

    public final String TAG = "ActivitySilverPro30Main";

    /**
     * Selector values 0 to 5 for disinf_mode; disinf_mode is static, so its value is shared by
     * every instance of this activity and outlives each one.
     */
    private final static int DISINF_MODE_CL_RX = 0;
    private final static int DISINF_MODE_RX_CL = 1;
    private final static int DISINF_MODE_CL = 2;
    private final static int DISINF_MODE_RX = 3;
    private final static int DISINF_MODE_O2 = 4;
    private final static int DISINF_MODE_O2_CL = 5;
    /**
     * Passed to the service as the wait length with the poll frame; ParsingAnswerServer drops any
     * reply whose decoded byte length differs from the len_wait it receives.
     */
    private static int MAIN_WAIT_LEN = 156;
    private static int disinf_mode=DISINF_MODE_CL_RX;
    /**
     * Holds the frame animation started when IconConnectStateDisp is given state 0.
     */
    AnimationDrawable mAnimation;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null until the bind
     * completes, so callers test it before use.
     */
    private TCPClientService mTCPClientService;
    /**
     * 0 shows pH values and allows the pH dialog; any other value shows the without_sensor text in
     * their place and blocks that dialog.
     */
    private int pH_sensor=0;
    private int Cl_sensor=0;
    private int Rx_sensor=0;
    /**
     * Load level chosen in the load dialog: seeded from param[21], changed by the checkbox
     * listeners and sent on confirm.
     */
    private int check_pos;
    /**
     * Checkboxes of the open load dialog in display order, so list index equals level number. Each
     * opening appends four new boxes and the code indexes from 0, which is why every close path
     * clears the list.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<CheckBox>();
    private Timer timer;
    /**
     * Both handlers are created in onCreate on the main thread, so their handleMessage runs there
     * whichever thread sends to them.
     */
    private Handler handler_tim, handler_message;
    /**
     * Initialised in onCreate and then used only by RequestSMS.
     */
    SMS_Control objSMSCtrl = new SMS_Control();
    /**
     * Rotation animations for the wait icons, reloaded on each RefreshStateParam. anim drives the
     * current-value and load spinners, and anim_small the setpoint, norm and today spinners.
     */
    Animation anim, anim_small;

    /**
     * Callback through which the service reaches the activity; it is registered in
     * onServiceConnected before the TCP client is opened.
     */
    private final TCPClientService.InterfaceTCPClientServ cbTCPClientServ =
            new TCPClientService.InterfaceTCPClientServ() {
                @Override
                public void cb_SendToParse(String mess, int len_wait) {
                        // Every reply string goes through the same parser, together with the byte
                        // length the service waited for.
                        ParsingAnswerServer(mess, len_wait);
                }

                @Override
                public void cb_Finish() {
                    // Only changes the states; the screen is not redrawn here, so the change shows
                    // at the next RefreshStateParam.
                    GlobalParam.SetParamStateAllNo();
                }

                @Override
                public void cb_IsConn() {
                }

                @Override
                public void cb_IconState(int state) {
                    // Routed through handler_message so IconConnectStateDisp runs on the main
                    // thread whichever thread the service calls from; the state number travels as
                    // msg.what.
                    handler_message.sendEmptyMessage(state);
                }

                @Override
                public void cb_SendMainFrame() {
                    // The service decides when to poll; the activity only builds and queues the
                    // frame.
                    SendReqAllParam();
                }
            };

    /**
     * mIsBound guards doUnbindService so unbindService runs once per bind. mIsBounding is true
     * from onServiceConnected until onPause or a disconnect, and while true onResume skips a new
     * bind.
     */
    boolean mIsBound = true;
    boolean mIsBounding = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to LocalBinder holds only for a binder handed out by the service within
            // this process.
            mTCPClientService = ((TCPClientService.LocalBinder) service).getService();
            // The callback is installed before OpenTCPClient, so it is already in place when the
            // connection starts.
            mTCPClientService.SetInterfaceCB(cbTCPClientServ);
            if (mTCPClientService != null) {
                mTCPClientService.OpenTCPClient();
            }
            mIsBounding = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // After an unexpected disconnect the reference is dropped, and the next onResume binds
            // again because mIsBounding is false.
            mTCPClientService = null;
            mIsBounding = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silver_pro30_main);

        objSMSCtrl.Init(getApplicationContext(), this);

        TextView TV_SilverPro30_TopNamePool = (TextView) this.findViewById(R.id.TV_SilverPro30_TopNamePool);
        TextView TV_SilverPro30_TopTypePool = (TextView) this.findViewById(R.id.TV_SilverPro30_TopTypePool);

        // pool_index_curr selects the pool whose name and type head the screen; the same entry
        // supplies the phone number, mode and last date used elsewhere in this activity.
        TV_SilverPro30_TopNamePool.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());
        TV_SilverPro30_TopTypePool.setText (GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetTypeStr());

        ImageButton IB_SilverPro30_Edit_T = (ImageButton) this.findViewById(R.id.IB_SilverPro30_Edit_T);
        ImageButton IB_SilverPro30_Edit_pH = (ImageButton) this.findViewById(R.id.IB_SilverPro30_Edit_pH);
        LinearLayout LL_SilverPro30_btn_T_main = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_btn_T_main);
        LinearLayout LL_SilverPro30_btn_pH_main = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_btn_pH_main);
        LinearLayout LL_SilverPro30_btn_Cu_main = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_btn_Cu_main);
        LinearLayout LL_SilverPro30_btn_Ag_main = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_btn_Ag_main);
        LinearLayout LL_SilverPro30_editPoolLoad = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_editPoolLoad);

        LinearLayout LL_SilverPro30_alarm_filter = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_alarm_filter);

        LinearLayout LL_SilverPro30_alarm_level_pH = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_alarm_level_pH);

        LinearLayout LL_SilverPro30_alarm_grease_Cu = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_alarm_grease_Cu);
        LinearLayout LL_SilverPro30_alarm_grease_Ag = (LinearLayout) this.findViewById(R.id.LL_SilverPro30_alarm_grease_Ag);

        // These panels start hidden, and nothing in this activity makes them visible again.
        LL_SilverPro30_btn_pH_main.setVisibility(View.GONE);
        LL_SilverPro30_btn_Cu_main.setVisibility(View.GONE);
        LL_SilverPro30_btn_Ag_main.setVisibility(View.GONE);
        LL_SilverPro30_alarm_filter.setVisibility(View.GONE);
        LL_SilverPro30_alarm_level_pH.setVisibility(View.GONE);
        LL_SilverPro30_alarm_grease_Cu.setVisibility(View.GONE);
        LL_SilverPro30_alarm_grease_Ag.setVisibility(View.GONE);

        // Messages posted by UpdateTimeTask arrive here and call TimerTick.
        handler_tim = new Handler() {
            public void handleMessage(android.os.Message msg) {
                TimerTick();
            }
        };

        // msg.what carries the connection state passed to cb_IconState.
        handler_message = new Handler() {
            public void handleMessage(android.os.Message msg) {
                IconConnectStateDisp(msg.what);
            }
        };

        Intent intent = getIntent();
        // getType() is null for a plain launch, so only an intent typed exactly ACT_INTENT resets
        // all states to STATE_RCV. When the pool's mode is 0 it also sends the SMS request; any
        // other or missing type skips both.
        if (intent.getType() != null) {
            String type_intent = intent.getType();

            if (type_intent.equals("ACT_INTENT")) {
                GlobalParam.SetParamStateAllRCV();
                if (GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetMode()==0) {
                    RequestSMS("1-12345-30");
                }
            }
        }

        // Draws every field from the current GlobalParam states before any reply arrives.
        RefreshStateParam();

        IB_SilverPro30_Edit_T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The temperature setpoint, param[1], can be edited only once the temperature
                    // reading, param[0], is in STATE_YES; otherwise the click does nothing.
                    if (GlobalParam.param[0].GetState() == CodeState.STATE_YES) {
                        final Dialog dialog = new Dialog(ActivitySilverPro30Main.this, R.style.DialogStyle);
                        try {
                            dialog.setContentView(R.layout.dialog_set_param);

                            ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                            ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                            Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText("Температура воды");

                            TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());

                            TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                            TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                            TV_dlg_set_val.setText(GlobalParam.param[1].GetValStr());

                            TV_dlg_min_val.setText(GlobalParam.param[1].GetValMinStr());
                            TV_dlg_max_val.setText(GlobalParam.param[1].GetValMaxStr());

                            dialog.show();

                            btn_minus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                        // SeekBar clamps setProgress to 0..max, so minus at 0 or
                                        // plus at max changes nothing. A real change fires
                                        // onProgressChanged, which updates param[1] and both
                                        // texts.
                                        seekBar.setProgress(seekBar.getProgress() - 1);
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            btn_plus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                        seekBar.setProgress(seekBar.getProgress() + 1);
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            button_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // param[1] is put in STATE_RCV around the send, so
                                        // RefreshStateParam and T_ust_disp show the wait spinner
                                        // until a later valid reply marks all states STATE_YES.
                                        GlobalParam.param[1].SetState(CodeState.STATE_RCV);
                                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                        // The value is written to element address 790 as min +
                                        // progress; for example, min 10 and progress 18 send 28.
                                        // The bar is read again here rather than taken from
                                        // param[1].
                                        SendReqSaveParam(790, seekBar.getProgress() + GlobalParam.param[1].GetValMin());
                                        GlobalParam.param[1].SetState(CodeState.STATE_RCV);
                                        RefreshStateParam();
                                        // T_ust_disp draws with the anim_small field whatever
                                        // animation is passed in.
                                        T_ust_disp(anim);
                                        dialog.cancel();
                                    } catch (Exception y) {
                                    }
                                }
                            });

                            // The bar's range is shifted to start at 0, with max = ValMax - ValMin
                            // and progress = Val - ValMin. With min 10, max 40 and value 28 it
                            // spans 0..30 and sits at 18. setMax runs first so the progress is not
                            // clamped to the bar's previous maximum.
                            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                            seekBar.setVisibility(View.VISIBLE);

                            int color = ContextCompat.getColor(ActivitySilverPro30Main.this, R.color.colorOrangeAcon100);
                            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                            seekBar.setMax(GlobalParam.param[1].GetValMax() - GlobalParam.param[1].GetValMin());

                            seekBar.setProgress(GlobalParam.param[1].GetVal() - GlobalParam.param[1].GetValMin());

                            // The listener is attached after the initial setProgress, so opening
                            // the dialog does not fire it.
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                    TextView TV_SilverPro30_T_ust = (TextView) findViewById(R.id.TV_SilverPro30_T_ust);

                                    // param[1] and the main screen's setpoint text follow the bar
                                    // live, before confirm; closing with Back does not restore the
                                    // earlier value.
                                    GlobalParam.param[1].SetVal(GlobalParam.param[1].GetValMin() + progress);
                                    TV_dlg_set_val.setText(GlobalParam.param[1].GetValStr());
                                    TV_SilverPro30_T_ust.setText(GlobalParam.param[1].GetValStr());
                                }


                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }

                            });
                            ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_box_list.clear();
                                        dialog.cancel();
                                    } catch (Exception u) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
            }
        });

        IB_SilverPro30_Edit_pH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The pH setpoint, param[9], is editable only when the pH reading, param[8],
                    // is in STATE_YES and pH_sensor is 0.
                    if (GlobalParam.param[8].GetState() == CodeState.STATE_YES && pH_sensor == 0) {
                        final Dialog dialog = new Dialog(ActivitySilverPro30Main.this, R.style.DialogStyle);
                        try {
                            dialog.setContentView(R.layout.dialog_set_param);

                            ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                            ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                            Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);

                            TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                            TV_dlg_name_param.setText("pH");

                            TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                            TV_dlg_pool_name.setText(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetNamePool());

                            TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                            TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                            TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                            TV_dlg_set_val.setText(GlobalParam.param[9].GetValStr());

                            TV_dlg_min_val.setText(GlobalParam.param[9].GetValMinStr());
                            TV_dlg_max_val.setText(GlobalParam.param[9].GetValMaxStr());

                            dialog.show();

                            btn_minus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                        seekBar.setProgress(seekBar.getProgress() - 1);
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            btn_plus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                        seekBar.setProgress(seekBar.getProgress() + 1);
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            button_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        GlobalParam.param[9].SetState(CodeState.STATE_RCV);
                                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                        // Written to element address 20 as min + progress, using
                                        // the same zero-based bar mapping as the temperature
                                        // dialog.
                                        SendReqSaveParam(20, seekBar.getProgress() + GlobalParam.param[9].GetValMin());
                                        GlobalParam.param[9].SetState(CodeState.STATE_RCV);
                                        RefreshStateParam();
                                        pH_ust_disp(anim);
                                        dialog.cancel();
                                    } catch (Exception y) {
                                    }
                                }
                            });

                            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                            seekBar.setVisibility(View.VISIBLE);

                            int color = ContextCompat.getColor(ActivitySilverPro30Main.this, R.color.colorOrangeAcon100);
                            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                            // Same mapping as the temperature bar: the range is 0..(ValMax -
                            // ValMin) and the start is Val - ValMin.
                            seekBar.setMax(GlobalParam.param[9].GetValMax() - GlobalParam.param[9].GetValMin());

                            seekBar.setProgress(GlobalParam.param[9].GetVal() - GlobalParam.param[9].GetValMin());

                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                    TextView TV_SilverPro30_pH_ust = (TextView) findViewById(R.id.TV_SilverPro30_pH_ust);

                                    // param[9] and the main pH setpoint text follow the bar before
                                    // confirm, just as param[1] does in the temperature dialog.
                                    GlobalParam.param[9].SetVal(GlobalParam.param[9].GetValMin() + progress);
                                    TV_dlg_set_val.setText(GlobalParam.param[9].GetValStr());
                                    TV_SilverPro30_pH_ust.setText(GlobalParam.param[9].GetValStr());
                                }


                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }

                            });
                            ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                            IB_Back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_box_list.clear();
                                        dialog.cancel();
                                    } catch (Exception u) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
            }

        });

        LL_SilverPro30_editPoolLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The load level can be chosen only when param[21] is in STATE_YES.
                    if (GlobalParam.param[21].GetState() == CodeState.STATE_YES) {
                        final Dialog dialog = new Dialog(ActivitySilverPro30Main.this, R.style.DialogStyle);
                        try {
                            dialog.setContentView(R.layout.dialog_sel_load);

                            // check_pos starts at the stored level and must be 0..3, because it
                            // indexes the four-box list filled below.
                            check_pos = GlobalParam.param[21].GetVal();


                            CheckBox checkBox0 = (CheckBox) dialog.findViewById(R.id.checkBox0);
                            CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.checkBox1);
                            CheckBox checkBox2 = (CheckBox) dialog.findViewById(R.id.checkBox2);
                            CheckBox checkBox3 = (CheckBox) dialog.findViewById(R.id.checkBox3);

                            // Appended in order so index matches level; this relies on the list
                            // being empty when the dialog opens.
                            check_box_list.add(checkBox0);
                            check_box_list.add(checkBox1);
                            check_box_list.add(checkBox2);
                            check_box_list.add(checkBox3);

                            // Only the first LoadPool.length boxes get a label, become visible and
                            // take id i. LoadPool must hold at most four entries, or get(i)
                            // throws, the outer catch takes over and the dialog is never shown.
                            for (int i = 0; i < GlobalParam.LoadPool.length; i++) {
                                check_box_list.get(i).setId(i);
                                check_box_list.get(i).setText("   " + GlobalParam.LoadPool[i]);
                                check_box_list.get(i).setVisibility(View.VISIBLE);
                            }
                            check_box_list.get(check_pos).setChecked(true);

                            dialog.show();

                            // Each box sets its own level and SelCheckBox unchecks the rest, so
                            // the four boxes behave as a single choice.
                            checkBox0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_pos = 0;
                                        SelCheckBox();
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            checkBox1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_pos = 1;
                                        SelCheckBox();
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            checkBox2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_pos = 2;
                                        SelCheckBox();
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            checkBox3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_pos = 3;
                                        SelCheckBox();
                                    } catch (Exception u) {
                                    }
                                }
                            });


                            Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);

                            button_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Sends the chosen index to element address 3250, then
                                        // shows the load spinner until a later valid reply.
                                        SendReqSaveParam(3250, check_pos);
                                        GlobalParam.param[21].SetState(CodeState.STATE_RCV);
                                        RefreshStateParam();
                                        check_box_list.clear();
                                        dialog.cancel();
                                    } catch (Exception y) {
                                    }
                                }
                            });

                            ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);

                            IB_Back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        check_box_list.clear();
                                        dialog.cancel();
                                    } catch (Exception u) {
                                    }
                                }
                            });

                            // The hardware back key is consumed here so the list is cleared before
                            // closing, as IB_Back does.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        check_box_list.clear();
                                        dialog.cancel();
                                        return true; // Consumed.
                                    }

                                    return false; // Not consumed.
                                }
                            });

                        } catch (Exception e) {
                        }
                    }

            }
        });

        ImageButton IB_SilverPro30__Back = (ImageButton) findViewById(R.id.IB_SilverPro30__Back);
        IB_SilverPro30__Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Date currentDate = new Date();

                    // Определяем требуемый формат
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

                    // Форматируем текущую дату в формате строки
                    String dateText = dateFormat.format(currentDate);
                    // The date goes onto the current pool entry before the service is unbound and
                    // ActivityMainWin is started.
                    GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
                    doUnbindService();
                    // This activity is not finished; ActivityMainWin is started on top of it.
                    Intent intent = new Intent(ActivitySilverPro30Main.this, ActivityMainWin.class);
                    startActivity(intent);
                }catch (Exception u){}
            }
        });
    }

    /**
     * Does not call super, so the system does not finish the activity; it repeats the on-screen
     * back button's steps instead.
     */
    @Override
    public void onBackPressed() {
        try{
            Date currentDate = new Date();

            // Определяем требуемый формат
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

            // Форматируем текущую дату в формате строки
            String dateText = dateFormat.format(currentDate);
            GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).SetLastDate(dateText);
            doUnbindService();
            Intent intent = new Intent(ActivitySilverPro30Main.this, ActivityMainWin.class);
            startActivity(intent);
        }catch (Exception u){}
    }                                                 //нажатие на кнопку возврат

    /**
     * Unchecks the first LoadPool.length boxes, then checks the one at check_pos; check_pos must
     * be below the list size.
     */
    void SelCheckBox(){
        for(int i = 0; i< GlobalParam.LoadPool.length; i++){
            check_box_list.get(i).setChecked(false);
        }

        check_box_list.get(check_pos).setChecked(true);
    }


    /**
     * Temperature reading, param[0]: the value on STATE_YES, the spinning wait icon on STATE_RCV
     * and --.- for any other state.
     */
    private void T_val_disp(Animation anim){
        TextView TV_SilverPro30_T_val = (TextView) findViewById(R.id.TV_SilverPro30_T_val);
        ImageView IV_SilverPro30_wait_T_val = (ImageView) findViewById(R.id.IV_SilverPro30_wait_T_val);
        if(GlobalParam.param[0].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_T_val.setText(GlobalParam.param[0].GetValStr());
            TV_SilverPro30_T_val.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_T_val.setVisibility(View.GONE);
            IV_SilverPro30_wait_T_val.clearAnimation();
        }else if(GlobalParam.param[0].GetState()==CodeState.STATE_RCV){
            // The repeat count is set to INFINITE on each call, so the spinner turns until a later
            // call takes another branch and clears it.
            anim.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_T_val.startAnimation(anim);
            TV_SilverPro30_T_val.setVisibility(View.GONE);
            IV_SilverPro30_wait_T_val.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_T_val.setText( "--.-");
            TV_SilverPro30_T_val.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_T_val.setVisibility(View.GONE);
            IV_SilverPro30_wait_T_val.clearAnimation();
        }
    }

    /**
     * Temperature setpoint, param[1]; the anim argument is ignored and the anim_small field is
     * used.
     */
    private void T_ust_disp(Animation anim){
        TextView TV_SilverPro30_T_ust = (TextView) findViewById(R.id.TV_SilverPro30_T_ust);
        ImageView IV_SilverPro30_wait_T_ust = (ImageView) findViewById(R.id.IV_SilverPro30_wait_T_ust);
        if(GlobalParam.param[1].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_T_ust.setText(GlobalParam.param[1].GetValStr());
            TV_SilverPro30_T_ust.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_T_ust.setVisibility(View.GONE);
            IV_SilverPro30_wait_T_ust.clearAnimation();
        }else if(GlobalParam.param[1].GetState()==CodeState.STATE_RCV){
            anim_small.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_T_ust.startAnimation(anim_small);
            TV_SilverPro30_T_ust.setVisibility(View.GONE);
            IV_SilverPro30_wait_T_ust.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_T_ust.setText( "--.-");
            TV_SilverPro30_T_ust.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_T_ust.setVisibility(View.GONE);
            IV_SilverPro30_wait_T_ust.clearAnimation();
        }
    }

    /**
     * pH reading, param[8]. A STATE_YES value of 100 or more matches neither of the first two
     * branches and shows -.-: 72 is displayed, 100 is not. A non-zero pH_sensor shows
     * without_sensor in place of a valid value.
     */
    private void pH_val_disp(Animation anim){
        TextView TV_SilverPro30_pH_val = (TextView) findViewById(R.id.TV_SilverPro30_pH_val);
        ImageView IV_SilverPro30_wait_pH_val = (ImageView) findViewById(R.id.IV_SilverPro30_wait_pH_val);
        if (GlobalParam.param[8].GetState() == CodeState.STATE_YES && (GlobalParam.param[8].GetVal() < 100)) {
            if (pH_sensor == 0) {
                TV_SilverPro30_pH_val.setText(GlobalParam.param[8].GetValStr());
            } else {
                TV_SilverPro30_pH_val.setText(R.string.without_sensor);
            }
            TV_SilverPro30_pH_val.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_val.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_val.clearAnimation();
        } else if (GlobalParam.param[8].GetState()==CodeState.STATE_RCV){
            anim.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_pH_val.startAnimation(anim);
            TV_SilverPro30_pH_val.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_val.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_pH_val.setText("-.-");
            TV_SilverPro30_pH_val.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_val.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_val.clearAnimation();
        }
    }

    /**
     * pH setpoint, param[9]; a non-zero pH_sensor shows without_sensor instead of the value, and
     * the spinner uses anim_small.
     */
    private void pH_ust_disp(Animation anim){
        TextView TV_SilverPro30_pH_ust = (TextView) findViewById(R.id.TV_SilverPro30_pH_ust);
        ImageView IV_SilverPro30_wait_pH_ust = (ImageView) findViewById(R.id.IV_SilverPro30_wait_pH_ust);
        if(GlobalParam.param[9].GetState()==CodeState.STATE_YES){
            if (pH_sensor == 0) {
                TV_SilverPro30_pH_ust.setText(GlobalParam.param[9].GetValStr());
            } else {
                TV_SilverPro30_pH_ust.setText(R.string.without_sensor);
            }

            TV_SilverPro30_pH_ust.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_ust.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_ust.clearAnimation();
        }else if(GlobalParam.param[9].GetState()==CodeState.STATE_RCV){
            anim_small.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_pH_ust.startAnimation(anim_small);
            TV_SilverPro30_pH_ust.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_ust.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_pH_ust.setText("-.-");
            TV_SilverPro30_pH_ust.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_ust.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_ust.clearAnimation();
        }
    }

    /**
     * param[10] with the anim_small spinner and ---.- as the placeholder for states other than
     * STATE_YES and STATE_RCV.
     */
    private void pH_norm_disp(Animation anim){
        TextView TV_SilverPro30_pH_norm = (TextView) findViewById(R.id.TV_SilverPro30_pH_norm);
        ImageView IV_SilverPro30_wait_pH_norm = (ImageView) findViewById(R.id.IV_SilverPro30_wait_pH_norm);
        if(GlobalParam.param[10].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_pH_norm.setText(GlobalParam.param[10].GetValStr());
            TV_SilverPro30_pH_norm.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_norm.clearAnimation();
        }else if(GlobalParam.param[10].GetState()==CodeState.STATE_RCV){
            anim_small.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_pH_norm.startAnimation(anim_small);
            TV_SilverPro30_pH_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_norm.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_pH_norm.setText( "---.-");
            TV_SilverPro30_pH_norm.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_norm.clearAnimation();
        }
    }

    /**
     * param[11], drawn the same way as param[10].
     */
    private void pH_today_disp(Animation anim){
        TextView TV_SilverPro30_pH_today = (TextView) findViewById(R.id.TV_SilverPro30_pH_today);
        ImageView IV_SilverPro30_wait_pH_today = (ImageView) findViewById(R.id.IV_SilverPro30_wait_pH_today);
        if(GlobalParam.param[11].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_pH_today.setText(GlobalParam.param[11].GetValStr());
            TV_SilverPro30_pH_today.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_today.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_today.clearAnimation();
        }else if(GlobalParam.param[11].GetState()==CodeState.STATE_RCV){
            anim_small.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_pH_today.startAnimation(anim_small);
            TV_SilverPro30_pH_today.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_today.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_pH_today.setText( "---.-");
            TV_SilverPro30_pH_today.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_pH_today.setVisibility(View.GONE);
            IV_SilverPro30_wait_pH_today.clearAnimation();
        }
    }

    /**
     * param[14], drawn with anim_small and ---.- like the pH norm field.
     */
    private void Cu_norm_disp(Animation anim){
        TextView TV_SilverPro30_Cu_norm = (TextView) findViewById(R.id.TV_SilverPro30_Cu_norm);
        ImageView IV_SilverPro30_wait_Cu_norm = (ImageView) findViewById(R.id.IV_SilverPro30_wait_Cu_norm);
        if(GlobalParam.param[14].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_Cu_norm.setText(GlobalParam.param[14].GetValStr());
            TV_SilverPro30_Cu_norm.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_Cu_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_Cu_norm.clearAnimation();
        }else if(GlobalParam.param[14].GetState()==CodeState.STATE_RCV){
            anim_small.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_Cu_norm.startAnimation(anim_small);
            TV_SilverPro30_Cu_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_Cu_norm.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_Cu_norm.setText( "---.-");
            TV_SilverPro30_Cu_norm.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_Cu_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_Cu_norm.clearAnimation();
        }
    }

    /**
     * param[16], drawn the same way as param[14].
     */
    private void Ag_norm_disp(Animation anim){
        TextView TV_SilverPro30_Ag_norm = (TextView) findViewById(R.id.TV_SilverPro30_Ag_norm);
        ImageView IV_SilverPro30_wait_Ag_norm = (ImageView) findViewById(R.id.IV_SilverPro30_wait_Ag_norm);
        if(GlobalParam.param[16].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_Ag_norm.setText(GlobalParam.param[16].GetValStr());
            TV_SilverPro30_Ag_norm.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_Ag_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_Ag_norm.clearAnimation();
        }else if(GlobalParam.param[16].GetState()==CodeState.STATE_RCV){
            anim_small.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_Ag_norm.startAnimation(anim_small);
            TV_SilverPro30_Ag_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_Ag_norm.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_Ag_norm.setText( "---.-");
            TV_SilverPro30_Ag_norm.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_Ag_norm.setVisibility(View.GONE);
            IV_SilverPro30_wait_Ag_norm.clearAnimation();
        }
    }

    /**
     * The load name is looked up as LoadPool[param[21] value], so the stored value must be a valid
     * index. The last branch only toggles visibility and keeps whatever text was shown before.
     */
    private void PoolLoad_disp(Animation anim){
        ImageView IV_SilverPro30_wait_PoolLoad = (ImageView) findViewById(R.id.IV_SilverPro30_wait_PoolLoad);
        TextView TV_SilverPro30_Load = (TextView) findViewById(R.id.TV_SilverPro30_Load);

        if(GlobalParam.param[21].GetState()==CodeState.STATE_YES){
            TV_SilverPro30_Load.setText (GlobalParam.LoadPool [GlobalParam.param[21].GetVal()]);
            TV_SilverPro30_Load.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_PoolLoad.setVisibility(View.GONE);
            IV_SilverPro30_wait_PoolLoad.clearAnimation();
        }else if(GlobalParam.param[21].GetState()==CodeState.STATE_RCV){
            anim.setRepeatCount(Animation.INFINITE);
            IV_SilverPro30_wait_PoolLoad.startAnimation(anim);
            TV_SilverPro30_Load.setVisibility(View.GONE);
            IV_SilverPro30_wait_PoolLoad.setVisibility(View.VISIBLE);
        }else{
            TV_SilverPro30_Load.setVisibility(View.VISIBLE);
            IV_SilverPro30_wait_PoolLoad.setVisibility(View.GONE);
            IV_SilverPro30_wait_PoolLoad.clearAnimation();
        }
    }

    /**
     * Reloads both animations, then redraws every field. The *_disp methods keep no state and read
     * GlobalParam directly, so callers run this after any state change.
     */
    private void RefreshStateParam(){

        anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        anim_small = AnimationUtils.loadAnimation(this, R.anim.rotate_small);

        T_val_disp(anim);
        T_ust_disp(anim);
        pH_val_disp(anim);
        pH_ust_disp(anim);
        pH_norm_disp(anim);
        pH_today_disp(anim);

        Cu_norm_disp(anim);
        Ag_norm_disp(anim);
        PoolLoad_disp(anim);

    }

    /**
     * State 0 sets the anim_connect background and starts it as a frame animation; 1 and 2 set the
     * connecting and is_connect images; other values leave the icon as it is. The cast to
     * AnimationDrawable holds only while anim_connect is one.
     */
    private synchronized void IconConnectStateDisp(int m) {
        if(m == 0) {
            ImageView IV_SilverPro30_StateConnect = (ImageView) findViewById(R.id.IV_SilverPro30_StateConnect);
            IV_SilverPro30_StateConnect.setBackgroundResource(R.drawable.anim_connect);
            mAnimation = (AnimationDrawable) IV_SilverPro30_StateConnect.getBackground();
            mAnimation.start();
        } else if (m == 1) {
            ImageView IV_SilverPro30_StateConnect = (ImageView) findViewById(R.id.IV_SilverPro30_StateConnect);
            IV_SilverPro30_StateConnect.setBackgroundResource(R.drawable.connecting);
        } else if (m == 2) {
            ImageView IV_SilverPro30_StateConnect = (ImageView) findViewById(R.id.IV_SilverPro30_StateConnect);
            IV_SilverPro30_StateConnect.setBackgroundResource(R.drawable.is_connect);
        }
    }

    /**
     * Shows state 0 on the status icon, then sends the text to the current pool's phone number
     * through SMS_Control.
     */
    private void RequestSMS(String str_t){
        IconConnectStateDisp(0);

        objSMSCtrl.SendSMS(str_t, GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetPhoneNum ());
    }

    /**
     * Joins two bytes big-endian into an unsigned 16-bit value: masking with 0xff removes sign
     * extension and the char cast keeps 16 bits. For example, h = 0x01 and l = (byte) 0xFF give
     * 0x01FF = 511, while h = (byte) 0x80 and l = 0 give 32768.
     */
    private int ConvByteToInt(byte h, byte l) {
        int low = l & 0xff;
        int high = h & 0xff;
        return (char) (high << 8 | low);
    }

    /**
     * Pads single digits to two characters: 7 gives 07, 42 gives 42.
     */
    private String ConvByteToStr(byte b) {
        String tmp_str;
        if (b < 10) {
            tmp_str = "0" + Integer.toString(b);
        } else {
            tmp_str = Integer.toString(b);
        }
        return tmp_str;
    }

    /**
     * Validates one reply and, if it passes, confirms the link and marks the data fresh; text
     * shorter than eight characters is ignored outright.
     */
    private void ParsingAnswerServer(String mess , int len_wait) {

        if(mess.length() < 8){
            return;
        }

        byte rx_mess[];
        rx_mess = MyConvert.AsciiToByte(mess);

        int rx_len = rx_mess.length;

        // The CRC covers every byte except the last two, which must hold it low byte first
        // (rx[len-2] is the low byte, rx[len-1] the high byte), the same order the send methods
        // append it in.
        int crc = MyCRC.Crc16(rx_mess, rx_len - 2);
        byte crc_h = (byte) ((crc >> 8) & 0xFF);
        byte crc_l = (byte) ((crc) & 0xFF);

        if (crc_h != rx_mess[rx_len - 1] || crc_l != rx_mess[rx_len - 2]) {
            return ;
        }

        // A frame with a good CRC but a length other than len_wait is also dropped, so a reply of
        // the wrong size never touches the states.
        if(len_wait != rx_mess.length){
            return;
        }

        if(mTCPClientService != null) {
            // Only a frame that passed both checks reports the station link as up and confirms the
            // pending request.
            mTCPClientService.SetClientIsConnectedToStation();
        }

        mTCPClientService.setConfirm();

        // After a save, the flag set in SendReqSaveParam makes the first valid reply only clear it
        // and leaves the spinners in place; the next valid reply marks every parameter STATE_YES
        // and redraws.
        if (!mTCPClientService.isFlDelayRefreshStatus()) {
            GlobalParam.SetParamStateAllYes();
            RefreshStateParam();
        } else {
            mTCPClientService.setFlDelayRefreshStatus(false);
        }
    }

    /**
     * Builds the eight-byte poll frame: six fixed bytes plus a CRC16 over them, low byte then
     * high, sent as *DATA_MB,<ascii>#.
     */
    private void SendReqAllParam() {

        byte mess_to_send[] = new byte[8];

        mess_to_send[0] = 0x23;
        mess_to_send[1] = 4;
        mess_to_send[2] = 0x15;
        mess_to_send[3] = 0x18;
        mess_to_send[4] = 0;
        mess_to_send[5] = 2;

        int crc = MyCRC.Crc16(mess_to_send, 6);
        byte crc_h = (byte) ((crc >> 8) & 0xFF);
        byte crc_l = (byte) ((crc) & 0xFF);
        mess_to_send[6] = crc_l;
        mess_to_send[7] = crc_h;

        String str_mess_to_send = "*DATA_MB," + MyConvert.ByteToAscii(mess_to_send, mess_to_send.length) + "#";

        // Queued only when a service is bound and connected; otherwise this poll is not sent.
        // MAIN_WAIT_LEN is the reply length the service is told to wait for.
        if (mTCPClientService != null) {
            if(mTCPClientService.isConnected()) {
                mTCPClientService.ResendsetDataToQueue(str_mess_to_send, 3, 20, 5,MAIN_WAIT_LEN);
            }
        }
    }

    /**
     * Builds an eleven-byte frame that writes one 16-bit value: 0x23, then 16, then the element
     * address big-endian in bytes 2-3, a count of 1, then 2, then the value big-endian in bytes
     * 7-8, then the CRC. For example, address 790 gives 0x03, 0x16 and data 28 gives 0x00, 0x1C.
     * Only the low 16 bits of each argument are kept.
     */
    private void SendReqSaveParam(int addr_elem, int data) {
        byte mess_to_send[] = new byte[11];

        mess_to_send[0] = 0x23;
        mess_to_send[1] = 16;

        mess_to_send[2] = (byte) (((addr_elem >> 8) & 0xff));
        mess_to_send[3] = (byte) (((addr_elem) & 0xff));

        mess_to_send[4] = 0x00;
        mess_to_send[5] = 0x01;

        mess_to_send[6] = 0x02;

        mess_to_send[7] = (byte) (((data >> 8) & 0xff));
        mess_to_send[8] = (byte) (((data) & 0xff));

        // Placeholders; the CRC is computed over bytes 0-8 only and then written into these two
        // slots, low byte first.
        mess_to_send[9] = 0x00;
        mess_to_send[10] = 0x00;

        int crc = MyCRC.Crc16(mess_to_send, 9);
        byte crc_h = (byte) ((crc >> 8) & 0xFF);
        byte crc_l = (byte) ((crc) & 0xFF);

        mess_to_send[9] = crc_l;
        mess_to_send[10] = crc_h;

        String str_mess_to_send = "*DATA_MB," + MyConvert.ByteToAscii(mess_to_send, mess_to_send.length) + "#";

        if (mTCPClientService != null) {
            if (mTCPClientService.isConnected()){
                // The expected reply is 3 + 5 = 8 bytes. The delay flag is set whenever a service
                // is bound, whether or not it is connected.
                mTCPClientService.ResendsetDataToQueue(str_mess_to_send, 5, 20, 5, 3 + 5);
            }
            mTCPClientService.setFlDelayRefreshStatus(true);
        }
    }

    /**
     * Binds unless already bound since the last onPause and resumes the service's resend queue. It
     * also marks every parameter STATE_RCV, so spinners show until a fresh valid reply arrives.
     */
    protected void onResume() {
        super.onResume();
        if (!mIsBounding) {
            doBindService();
        }

        if(mTCPClientService != null) {
            mTCPClientService.ResendResume();
        }

        GlobalParam.SetParamStateAllRCV();
        RefreshStateParam();
    }

    /**
     * Clearing mIsBounding makes the next onResume call doBindService again; the service's resend
     * queue is paused while the activity is paused.
     */
    protected void onPause() {
        super.onPause();
        mIsBounding=false;
        if(mTCPClientService != null) {
            mTCPClientService.ResendPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbinds, closing the TCP client first, unless the back controls already did so.
        super.onDestroy();
        doUnbindService();
    }

    private void TimerTick() {
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; mTCPClientService stays null until
     * onServiceConnected runs.
     */
    void doBindService() {
        bindService(new Intent(this, TCPClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Closes the TCP client before unbinding. Because mIsBound is cleared, a back press followed
     * by onDestroy unbinds only once.
     */
    void doUnbindService() {
        if (mIsBound) {
            if (mTCPClientService != null) {
                mTCPClientService.CloseTCPClient();
            }
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Posts message 0 to handler_tim so TimerTick runs on the main thread rather than on the
     * Timer's thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            handler_tim.sendEmptyMessage(0);
        }
    }

}
