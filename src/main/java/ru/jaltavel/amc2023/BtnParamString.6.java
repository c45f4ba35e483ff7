/*
 * Shows a row widget that opens an editing dialog when tapped and reports the user's choice
 * through a static callback. The numeric type code given to the constructor picks the dialog. The
 * click listener reads the current value, limits and step from GlobalParam.param and builds the
 * matching dialog. Working values live in instance fields that every dialog kind shares. Most
 * confirm buttons call SetState(1) on the parameter and then callingBack, callingBackString or
 * callingBackCommand, while Back just closes the dialog, except during calibration, when it also
 * sends a stop command. Handlers created inside a dialog refresh the shown value or close the
 * calibration dialog whenever a message reaches them.
 */
package ru.jaltavel.amc2023;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * A RelativeLayout whose only behaviour shown here is the click listener field. The constructor
 * stores the parameter settings that the listener later reads, so every value the dialogs need
 * must be in place before the first tap.
 */
public class BtnParamString extends RelativeLayout {
    /**
     * Status label of the calibration dialog (type 12). It is kept as a field so the start-button
     * listener can show it and change its text after the dialog has been built.
     */
    private TextView TV_dlg_info;
    private View tmp_obj;
    /**
     * Marks whether the extra INV option of a type-35 list is selected. While it is true, the
     * confirmed index is sent shifted by 100. It is set when the dialog opens and changed only by
     * the INV checkbox listener.
     */
    private boolean fl_in_inv;
    /**
     * handler_view_val is replaced each time a stepper, date-time or string dialog opens, and
     * handler_send_cmd each time a calibration dialog opens. Only the Handler belonging to the
     * most recently opened dialog stays reachable through these fields.
     */
    private Handler handler_view_val, handler_send_cmd;
    /**
     * Points to the last dialog opened by types 2, 8, 12, 13, 17, 18, 20, 21 and 33. The list,
     * seek-bar and language dialogs do not store themselves here.
     */
    private Dialog dialog_tmp;
    private Context mContext;
    private String mpool_param_name;
    private String mpool_param_val_str = "";
    /**
     * mpool_param_type is compared against fixed codes in the click listener to pick a dialog.
     * mInputType is handed to setRawInputType in every dialog that has an EditText.
     */
    private int mpool_param_id, mpool_param_val, mpool_param_type, mInputType;
    /**
     * Step used by the plus and minus buttons. It starts at 1 and is overwritten from GetStep()
     * whenever a stepper dialog opens. The keyboard dialog (type 18) forces it back to 1.
     */
    private int mpool_param_step = 1;
    /**
     * Labels for the list dialogs (types 32, 19, 35). Checkbox i shows entry i, and its position
     * is what gets sent on confirm.
     */
    private String[] mpool_param_str_list;
    /**
     * mKeyListener and mFilterArray come straight from the constructor. They are applied unchanged
     * to each EditText of the keyboard, string and password dialogs, so they decide which
     * characters and lengths those fields accept.
     */
    private KeyListener mKeyListener;
    private InputFilter[] mFilterArray;
    /**
     * Holds the checkboxes of the open list or language dialog, in the same order as their ids.
     * Every listener finds a box by position, so list index, view id and reported value must all
     * agree.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();
    /**
     * True from the moment calibration is started until handler_send_cmd, Back or the back key
     * clears it. While it is set, closing the dialog also sends command 0 for this parameter.
     */
    private boolean fl_is_calibrating = false;

    /**
     * Static, so every BtnParamString instance reports through the same receiver. It has to be set
     * before any row is tapped, because each branch calls it without checking.
     */
    private static InterfaceBtnParamString loc_callback;
    /**
     * Set to 300 when calibration starts. No other code shown here reads or decrements it.
     */
    private int cnt_timeout_delay_calibr = 0;
    /**
     * One flag per plus or minus button. A long press sets its flag, and the short click that
     * follows clears it without changing the value. The date-time handler also checks these flags
     * to decide which field to refresh.
     */
    private boolean fl_long_press_minus = false, fl_long_press_minus_min = false, fl_long_press_minus_hour = false, fl_long_press_minus_day = false,
            fl_long_press_minus_date = false, fl_long_press_minus_month = false, fl_long_press_minus_year = false,
            fl_long_press_plus = false, fl_long_press_plus_min = false, fl_long_press_plus_hour = false, fl_long_press_plus_day = false,
            fl_long_press_plus_date = false, fl_long_press_plus_month = false, fl_long_press_plus_year = false;
    /**
     * cnt_timer and cnt_step are reset to 0 on every long press. temp_val, temp_val_min and
     * temp_val_max hold the value being edited and its limits for the open dialog. check_pos is
     * the selected index in list and language dialogs.
     */
    private int cnt_timer = 0, cnt_step = 0, temp_val = 0, temp_val_min = 0, temp_val_max = 0, check_pos;
    /**
     * Working copies of the date-time fields, loaded from params 41 to 45 when a type-8 dialog
     * opens and written back only on confirm. The minute value shares temp_val_min with the
     * stepper dialogs.
     */
    private int temp_val_hour = 0, temp_val_day = 0, temp_val_date = 0, temp_val_month = 0, temp_val_year = 0;
    public final String TAG = "BtnParamString";

    /**
     * The single tap handler. It clears the checkbox list, then runs at most one branch of the
     * type chain. Each branch builds a Dialog, fills it from GlobalParam.param[mpool_param_id],
     * shows it and wires its buttons. An unknown type code does nothing.
     */
    private final View.OnClickListener btnParamStringListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Cleared before building, so a list dialog that was dismissed without Back or confirm
            // does not leave stale boxes. Otherwise index 0 of a new dialog would point into the
            // old one.
            check_box_list.clear();

            // выбор диалога по типу параметра
            if (mpool_param_type == 0) {
                // Type 0 only navigates. No later branch matches 0, so nothing else runs for it.
                loc_callback.callingBackGoto(mpool_param_id);
            }

            // Type 34 makes the same goto call as type 0. Type 22 sends command 0 directly, with
            // no dialog.
            if (mpool_param_type == 34) {
                loc_callback.callingBackGoto(mpool_param_id);
            } else if (mpool_param_type == 22) {
                loc_callback.callingBackCommand(mpool_param_id, 0);

            } else if (mpool_param_type == 32) {
                try {
                    // From here on, types 32 and 19 build identical list dialogs. Both read their
                    // labels from mpool_param_str_list and report the chosen position as the new
                    // value.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        // The current value is used as a checkbox index only if it lies within
                        // min..max. Example: with min 0, max 3 and value 2, box 2 starts checked.
                        // With value 7, check_pos keeps whatever an earlier dialog of this row
                        // left in it.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                            check_pos = temp_val;
                        }
                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);
                        // Creates one checkbox per label, each with its position as its view id.
                        // Styling and margins are set here because these boxes are built in code
                        // rather than loaded from the layout.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            // check_box_list is an instance field shared by every list dialog. It
                            // is emptied on each tap of the row, so the next dialog starts
                            // indexing at 0 again.
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // If check_pos is not below the number of labels, get throws. The inner
                        // catch then logs the error and show() is never reached, so no dialog
                        // appears.
                        check_box_list.get(check_pos).setChecked(true);

                        // The dialog is shown before the selection listeners are attached. A tap
                        // arriving in between would only toggle a box, without updating check_pos.
                        dialog.show();
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // The view id was set to the list position when the box was
                                    // created, so it equals the index into check_box_list and into
                                    // mpool_param_str_list.
                                    check_pos = v.getId();
                                    try {
                                        // A CheckBox toggles itself before its listener runs.
                                        // Clearing every box and then re-checking the tapped one
                                        // makes the group act like radio buttons, and keeps the
                                        // current choice checked even when it is tapped a second
                                        // time.
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }
                                        check_box_list.get(check_pos).setChecked(true);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }

                        final Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The state is set before the callback, so the receiver sees
                                    // it already updated. If callingBack throws, the catch skips
                                    // clear() and cancel() and the dialog stays open.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    // Emptying the shared list on confirm, on the Back button and
                                    // on the back key keeps the next dialog's indexing starting
                                    // from 0.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception ignored) {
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
                                } catch (Exception ignored) {
                                }

                            }
                        });
                        // Catches the hardware back key so the list is cleared the same way as
                        // with the Back button. Returning true stops the default handling.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });


                    } catch (Exception e) {
                        // Any failure while building the dialog ends up here. The dialog may not
                        // have been shown, and some listeners may not be attached.
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }
            } else if (mpool_param_type == 1) {
                // Type 1 edits through a SeekBar whose progress is the offset from the minimum.
                // The live value is written into the global parameter as the bar moves.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_seek_bar);
                        ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        // The value, minimum and maximum labels come preformatted from the
                        // parameter's own string getters.
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        // Stored for consistency with the other dialogs. The buttons below move
                        // the bar by exactly one progress unit whatever this step is.
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();
                        dialog.show();
                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The bar is looked up again on each tap rather than captured.
                                    // Setting progress past 0 or past max is clamped by SeekBar
                                    // itself, and the change listener then updates the value.
                                    SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                                    seekBar.setProgress(seekBar.getProgress() - 1);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                                    seekBar.setProgress(seekBar.getProgress() + 1);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                                    // Turns progress back into a value. Example: min 5, max 30,
                                    // current 12 gives max 25 and progress 7. Plus moves progress
                                    // to 8, and confirm sends 8 + 5 = 13.
                                    loc_callback.callingBack(mpool_param_id, seekBar.getProgress() + GlobalParam.param[mpool_param_id].GetValMin());
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                        // Tints both the track and the thumb with the same colour resource.
                        int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        // The range is max minus min, so progress 0 stands for the minimum value.
                        // setMax runs before setProgress so that the start position is not clamped
                        // by a smaller default maximum.
                        seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax() - GlobalParam.param[mpool_param_id].GetValMin());
                        seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal() - GlobalParam.param[mpool_param_id].GetValMin());
                        seekBar.setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        GlobalParam.param[mpool_param_id].SetVal(GlobalParam.param[mpool_param_id].GetValMin() + progress);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }
            } else if (mpool_param_type == 2) {
                // Type 2 is a plus/minus stepper. The value is clamped to the parameter's limits
                // and mirrored into GlobalParam on every step, and confirm reports temp_val.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param);
                        ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        // Loaded after the text fields are filled. Every following step works on
                        // these copies and the shared step field.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();
                        dialog.show();

                        // Handler() binds to the thread that runs this click, the UI thread.
                        // Whenever a message arrives, it pushes temp_val into the parameter and
                        // redraws the value label.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // обновить значение параметра на вью
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A short click right after a long press is swallowed here.
                                    // The flag was set by the long-click listener and is cleared
                                    // instead of taking a step.
                                    if (!fl_long_press_minus) {
                                        // Steps down and clamps at the minimum. Example: value 7,
                                        // step 5, min 0 gives 2, and the next tap gives -3, which
                                        // is clamped to 0.
                                        temp_val = temp_val - mpool_param_step;
                                        if (temp_val < temp_val_min) temp_val = temp_val_min;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        // The min and max labels are rewritten on every step,
                                        // though they are derived from the same limits each time.
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // Only sets the flag and resets the counters. The value itself is not
                        // changed by this listener.
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                                                             @Override
                                                             public boolean onLongClick(View v) {
                                                                 try {
                                                                     fl_long_press_minus = true;
                                                                     cnt_timer = 0;
                                                                     cnt_step = 0;
                                                                     Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                 } catch (Exception ignored) {
                                                                 }
                                                                 // Returning false leaves the long press unconsumed,
                                                                 // so Android still delivers the click when the
                                                                 // finger lifts. That click is the one the flag check
                                                                 // above swallows.
                                                                 return false;
                                                             }
                                                         }
                        );
                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;
                                        // Mirror of the minus step. Example: value 98, step 5, max
                                        // 100 gives 103, which is clamped to 100.
                                        if (temp_val > temp_val_max) temp_val = temp_val_max;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    } else {
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                                                            @Override
                                                            public boolean onLongClick(View v) {
                                                                try {
                                                                    fl_long_press_plus = true;
                                                                    cnt_timer = 0;
                                                                    cnt_step = 0;
                                                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                } catch (Exception ignored) {
                                                                }
                                                                return false;
                                                            }
                                                        }
                        );
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Reports the working copy, which has already been written
                                    // into the parameter by each step.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }


            } else if (mpool_param_type == 10) {
                // Type 10 chooses between two fixed checkboxes from the language layout. The loop
                // labels them from GlobalParam.Language, and the chosen index is reported.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    Log.v(TAG, "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    dialog.setContentView(R.layout.dialog_sel_language);
                    // The starting choice comes from parameter 39, not from this row's own
                    // parameter id.
                    check_pos = GlobalParam.param[39].GetVal();

                    CheckBox checkBox0 = (CheckBox) dialog.findViewById(R.id.checkBox0);
                    CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.checkBox1);
                    check_box_list.add(checkBox0);
                    check_box_list.add(checkBox1);
                    // The loop runs over GlobalParam.Language, while only two boxes were added. A
                    // longer array makes get(2) throw, which lands in the outer catch.
                    for (int i = 0; i < GlobalParam.Language.length; i++) {
                        check_box_list.get(i).setId(i);
                        check_box_list.get(i).setText("   " + GlobalParam.Language[i]);
                        check_box_list.get(i).setVisibility(View.VISIBLE);
                    }
                    // If param 39 holds anything other than 0 or 1, get throws here and the dialog
                    // is never shown.
                    check_box_list.get(check_pos).setChecked(true);

                    dialog.show();
                    // Each listener hard-codes its own index. Clearing every box and then setting
                    // the chosen one gives radio-button behaviour, as in the list dialogs.
                    checkBox0.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            try {
                                check_pos = 0;
                                for (int i = 0; i < GlobalParam.Language.length; i++) {
                                    check_box_list.get(i).setChecked(false);
                                }
                                check_box_list.get(check_pos).setChecked(true);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    checkBox1.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            try {
                                check_pos = 1;
                                for (int i = 0; i < GlobalParam.Language.length; i++) {
                                    check_box_list.get(i).setChecked(false);
                                }
                                check_box_list.get(check_pos).setChecked(true);
                            } catch (Exception ignored) {
                            }
                        }
                    });

                    Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                    button_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                GlobalParam.param[mpool_param_id].SetState(1);
                                // The index is sent under this row's parameter id, even though the
                                // starting value was read from parameter 39.
                                loc_callback.callingBack(mpool_param_id, check_pos);
                                check_box_list.clear();
                                dialog.cancel();
                            } catch (Exception ignored) {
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
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                check_box_list.clear();
                                dialog.cancel();
                                return true;
                            }
                            return false;
                        }
                    });
                } catch (Exception ignored) {
                }
            } else if (mpool_param_type == 8) {
                // Type 8 edits six clock fields stored in params 40 to 45. Each field steps with
                // wrap-around, and nothing is written back until confirm.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_date_time);
                        ImageButton btn_minus_min = (ImageButton) dialog.findViewById(R.id.btn_minus_min);
                        ImageButton btn_minus_hour = (ImageButton) dialog.findViewById(R.id.btn_minus_hour);
                        ImageButton btn_minus_day = (ImageButton) dialog.findViewById(R.id.btn_minus_day);
                        ImageButton btn_minus_date = (ImageButton) dialog.findViewById(R.id.btn_minus_date);
                        ImageButton btn_minus_month = (ImageButton) dialog.findViewById(R.id.btn_minus_month);
                        ImageButton btn_minus_year = (ImageButton) dialog.findViewById(R.id.btn_minus_year);

                        ImageButton btn_plus_min = (ImageButton) dialog.findViewById(R.id.btn_plus_min);
                        ImageButton btn_plus_hour = (ImageButton) dialog.findViewById(R.id.btn_plus_hour);
                        ImageButton btn_plus_day = (ImageButton) dialog.findViewById(R.id.btn_plus_day);
                        ImageButton btn_plus_date = (ImageButton) dialog.findViewById(R.id.btn_plus_date);
                        ImageButton btn_plus_month = (ImageButton) dialog.findViewById(R.id.btn_plus_month);
                        ImageButton btn_plus_year = (ImageButton) dialog.findViewById(R.id.btn_plus_year);

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);

                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");


                        // Each label is filled from the parameter's own formatter, but every later
                        // update goes through GlobalParam.StrFormatGetTime or StrFormatGetDay
                        // instead.
                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                        TV_dlg_set_val_min.setText(GlobalParam.param[40].GetValStr());
                        temp_val_min = GlobalParam.param[40].GetVal();

                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                        TV_dlg_set_val_hour.setText(GlobalParam.param[41].GetValStr());
                        temp_val_hour = GlobalParam.param[41].GetVal();

                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                        TV_dlg_set_val_day.setText(GlobalParam.param[42].GetValStr());
                        temp_val_day = GlobalParam.param[42].GetVal();

                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                        TV_dlg_set_val_date.setText(GlobalParam.param[43].GetValStr());
                        temp_val_date = GlobalParam.param[43].GetVal();

                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                        TV_dlg_set_val_month.setText(GlobalParam.param[44].GetValStr());
                        temp_val_month = GlobalParam.param[44].GetVal();

                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                        TV_dlg_set_val_year.setText(GlobalParam.param[45].GetValStr());
                        temp_val_year = GlobalParam.param[45].GetVal();

                        dialog.show();
                        // Refreshes only the first field, in the order minute, hour, day, date,
                        // month, year, whose plus or minus long-press flag is set. When no flag is
                        // set, a message changes nothing.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // обновить значение параметра на вью
                                if (fl_long_press_plus_min || fl_long_press_minus_min) {
                                    TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                    TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                } else if (fl_long_press_plus_hour || fl_long_press_minus_hour) {
                                    TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                    TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                } else if (fl_long_press_plus_day || fl_long_press_minus_day) {
                                    TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                    TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                } else if (fl_long_press_plus_date || fl_long_press_minus_date) {
                                    TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                    TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                } else if (fl_long_press_plus_month || fl_long_press_minus_month) {
                                    TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                    TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                } else if (fl_long_press_plus_year || fl_long_press_minus_year) {
                                    TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                    TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                }
                            }
                        };

                        // Minutes wrap, they are not clamped. Example: 0 minus one gives 59, and
                        // 59 plus one gives 0.
                        btn_minus_min.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // As in the stepper dialog, a short click that follows a long
                                    // press on this button only clears the flag.
                                    if (!fl_long_press_minus_min) {
                                        temp_val_min--;
                                        if (temp_val_min < 0) temp_val_min = 59;
                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    } else {
                                        fl_long_press_minus_min = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus_min.setOnLongClickListener(new View.OnLongClickListener() {
                                                                 @Override
                                                                 public boolean onLongClick(View v) {
                                                                     try {
                                                                         fl_long_press_minus_min = true;
                                                                         cnt_timer = 0;
                                                                         cnt_step = 0;
                                                                         Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                     } catch (Exception ignored) {
                                                                     }
                                                                     return false;
                                                                 }
                                                             }
                        );
                        btn_plus_min.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_min) {
                                        temp_val_min++;
                                        if (temp_val_min > 59) temp_val_min = 0;
                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    } else {
                                        fl_long_press_plus_min = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus_min.setOnLongClickListener(new View.OnLongClickListener() {
                                                                @Override
                                                                public boolean onLongClick(View v) {
                                                                    try {
                                                                        fl_long_press_plus_min = true;
                                                                        cnt_timer = 0;
                                                                        cnt_step = 0;
                                                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    return false;
                                                                }
                                                            }
                        );

                        // Hours wrap within 0..23. Example: 0 minus one gives 23.
                        btn_minus_hour.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_hour) {
                                        temp_val_hour--;
                                        if (temp_val_hour < 0) temp_val_hour = 23;
                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    } else {
                                        fl_long_press_minus_hour = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                                                                  @Override
                                                                  public boolean onLongClick(View v) {
                                                                      try {
                                                                          fl_long_press_minus_hour = true;
                                                                          cnt_timer = 0;
                                                                          cnt_step = 0;
                                                                          Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                      } catch (Exception ignored) {
                                                                      }
                                                                      return false;
                                                                  }
                                                              }
                        );
                        btn_plus_hour.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_hour) {
                                        temp_val_hour++;
                                        if (temp_val_hour > 23) temp_val_hour = 0;
                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    } else {
                                        fl_long_press_plus_hour = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                                                                 @Override
                                                                 public boolean onLongClick(View v) {
                                                                     try {
                                                                         fl_long_press_plus_hour = true;
                                                                         cnt_timer = 0;
                                                                         cnt_step = 0;
                                                                         Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                     } catch (Exception ignored) {
                                                                     }
                                                                     return false;
                                                                 }
                                                             }
                        );

                        // The day field wraps within 1..7 and is shown through StrFormatGetDay
                        // rather than as a number. Example: 1 minus one gives 7.
                        btn_minus_day.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_day) {
                                        temp_val_day--;
                                        if (temp_val_day < 1) temp_val_day = 7;
                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    } else {
                                        fl_long_press_minus_day = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus_day.setOnLongClickListener(new View.OnLongClickListener() {
                                                                 @Override
                                                                 public boolean onLongClick(View v) {
                                                                     try {
                                                                         fl_long_press_minus_day = true;
                                                                         cnt_timer = 0;
                                                                         cnt_step = 0;
                                                                         Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                     } catch (Exception ignored) {
                                                                     }
                                                                     return false;
                                                                 }
                                                             }
                        );
                        btn_plus_day.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_day) {
                                        temp_val_day++;
                                        if (temp_val_day > 7) temp_val_day = 1;
                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    } else {
                                        fl_long_press_plus_day = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus_day.setOnLongClickListener(new View.OnLongClickListener() {
                                                                @Override
                                                                public boolean onLongClick(View v) {
                                                                    try {
                                                                        fl_long_press_plus_day = true;
                                                                        cnt_timer = 0;
                                                                        cnt_step = 0;
                                                                        Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    return false;
                                                                }
                                                            }
                        );

                        // The date field wraps within 1..31 whatever the month. Example: 1 minus
                        // one gives 31, and 31 plus one gives 1.
                        btn_minus_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_date) {
                                        temp_val_date--;
                                        if (temp_val_date < 1) temp_val_date = 31;
                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    } else {
                                        fl_long_press_minus_date = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus_date.setOnLongClickListener(new View.OnLongClickListener() {
                                                                  @Override
                                                                  public boolean onLongClick(View v) {
                                                                      try {
                                                                          fl_long_press_minus_date = true;
                                                                          cnt_timer = 0;
                                                                          cnt_step = 0;
                                                                          Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                      } catch (Exception ignored) {
                                                                      }
                                                                      return false;
                                                                  }
                                                              }
                        );
                        btn_plus_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_date) {
                                        temp_val_date++;
                                        if (temp_val_date > 31) temp_val_date = 1;
                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    } else {
                                        fl_long_press_plus_date = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus_date.setOnLongClickListener(new View.OnLongClickListener() {
                                                                 @Override
                                                                 public boolean onLongClick(View v) {
                                                                     try {
                                                                         fl_long_press_plus_date = true;
                                                                         cnt_timer = 0;
                                                                         cnt_step = 0;
                                                                         Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                     } catch (Exception ignored) {
                                                                     }
                                                                     return false;
                                                                 }
                                                             }
                        );

                        // Months wrap within 1..12. Example: 12 plus one gives 1.
                        btn_minus_month.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_month) {
                                        temp_val_month--;
                                        if (temp_val_month < 1) temp_val_month = 12;
                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    } else {
                                        fl_long_press_minus_month = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus_month.setOnLongClickListener(new View.OnLongClickListener() {
                                                                   @Override
                                                                   public boolean onLongClick(View v) {
                                                                       try {
                                                                           fl_long_press_minus_month = true;
                                                                           cnt_timer = 0;
                                                                           cnt_step = 0;
                                                                           Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                       } catch (Exception ignored) {
                                                                       }
                                                                       return false;
                                                                   }
                                                               }
                        );
                        btn_plus_month.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_month) {
                                        temp_val_month++;
                                        if (temp_val_month > 12) temp_val_month = 1;
                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    } else {
                                        fl_long_press_plus_month = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus_month.setOnLongClickListener(new View.OnLongClickListener() {
                                                                  @Override
                                                                  public boolean onLongClick(View v) {
                                                                      try {
                                                                          fl_long_press_plus_month = true;
                                                                          cnt_timer = 0;
                                                                          cnt_step = 0;
                                                                          Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                      } catch (Exception ignored) {
                                                                      }
                                                                      return false;
                                                                  }
                                                              }
                        );

                        // The year field wraps within 22..50. Example: 22 minus one gives 50, and
                        // 50 plus one gives 22.
                        btn_minus_year.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_year) {
                                        temp_val_year--;
                                        if (temp_val_year < 22) temp_val_year = 50;
                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    } else {
                                        fl_long_press_minus_year = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus_year.setOnLongClickListener(new View.OnLongClickListener() {
                                                                  @Override
                                                                  public boolean onLongClick(View v) {
                                                                      try {
                                                                          fl_long_press_minus_year = true;
                                                                          cnt_timer = 0;
                                                                          cnt_step = 0;
                                                                          Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                      } catch (Exception ignored) {
                                                                      }
                                                                      return false;
                                                                  }
                                                              }
                        );
                        btn_plus_year.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_year) {
                                        temp_val_year++;
                                        if (temp_val_year > 50) temp_val_year = 22;
                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    } else {
                                        fl_long_press_plus_year = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus_year.setOnLongClickListener(new View.OnLongClickListener() {
                                                                 @Override
                                                                 public boolean onLongClick(View v) {
                                                                     try {
                                                                         fl_long_press_plus_year = true;
                                                                         cnt_timer = 0;
                                                                         cnt_step = 0;
                                                                         Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                     } catch (Exception ignored) {
                                                                     }
                                                                     return false;
                                                                 }
                                                             }
                        );


                        // All six fields are written back first, and then one callback with value
                        // 0 is sent under this row's id. SetState is not called in this branch.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[40].SetVal(temp_val_min);
                                    GlobalParam.param[41].SetVal(temp_val_hour);
                                    GlobalParam.param[42].SetVal(temp_val_day);
                                    GlobalParam.param[43].SetVal(temp_val_date);
                                    GlobalParam.param[44].SetVal(temp_val_month);
                                    GlobalParam.param[45].SetVal(temp_val_year);
                                    loc_callback.callingBack(mpool_param_id, 0);
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }
            } else if (mpool_param_type == 12) {
                // Type 12 is a stepper with an extra start button that begins calibration. Once
                // calibration starts, the dialog closes on a message to handler_send_cmd, on Back,
                // or on the back key.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_calibr);
                        ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        final Button button_start = (Button) dialog.findViewById(R.id.button_start);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        // Stored in the field, not in a local, so the start listener can reveal it
                        // later. It starts hidden.
                        TV_dlg_info = (TextView) dialog.findViewById(R.id.TV_dlg_info);
                        TV_dlg_info.setVisibility(View.GONE);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        // For parameter ids 53, 54 and 55, the dialog offers only the start and
                        // back buttons, with no value editing.
                        if (mpool_param_id == 53 ||
                                mpool_param_id == 54 ||
                                mpool_param_id == 55) {
                            btn_minus.setVisibility(View.GONE);
                            btn_plus.setVisibility(View.GONE);
                            button_confirm.setVisibility(View.GONE);
                            TV_dlg_set_val.setVisibility(View.GONE);
                            TV_dlg_min_val.setVisibility(View.GONE);
                            TV_dlg_max_val.setVisibility(View.GONE);
                        }
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();
                        dialog.show();

                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // обновить значение параметра на вью
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };
                        // If calibration is running when any message arrives, it clears the flag
                        // and closes the dialog. A message arriving when calibration is not
                        // running is ignored.
                        handler_send_cmd = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (fl_is_calibrating) {
                                    // калибровка завершена
                                    fl_is_calibrating = false;
                                    dialog.cancel();
                                }
                            }
                        };

                        // The same clamped stepping as in type 2, but only the value label is
                        // refreshed.
                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        temp_val = temp_val - mpool_param_step;
                                        if (temp_val < temp_val_min) temp_val = temp_val_min;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                                                             @Override
                                                             public boolean onLongClick(View v) {
                                                                 try {
                                                                     fl_long_press_minus = true;
                                                                     cnt_timer = 0;
                                                                     cnt_step = 0;
                                                                     Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                 } catch (Exception ignored) {
                                                                 }
                                                                 return false;
                                                             }
                                                         }
                        );
                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;
                                        if (temp_val > temp_val_max) temp_val = temp_val_max;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                                                            @Override
                                                            public boolean onLongClick(View v) {
                                                                try {
                                                                    fl_long_press_plus = true;
                                                                    cnt_timer = 0;
                                                                    cnt_step = 0;
                                                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                } catch (Exception ignored) {
                                                                }
                                                                return false;
                                                            }
                                                        }
                        );
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // Hides the editing controls and shows the status text, so nothing can be
                        // changed while calibration runs.
                        button_start.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    fl_is_calibrating = true;
                                    button_confirm.setVisibility(View.GONE);
                                    button_start.setVisibility(View.GONE);
                                    btn_minus.setVisibility(View.GONE);
                                    btn_plus.setVisibility(View.GONE);
                                    TV_dlg_set_val.setVisibility(View.GONE);
                                    TV_dlg_info.setVisibility(View.VISIBLE);
                                    TV_dlg_info.setText("Калибровка...");
                                    // старт калибровки
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    // Set to 300 when calibration starts. Nothing else shown here
                                    // counts it down.
                                    cnt_timeout_delay_calibr = 300;
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Leaving during calibration sends command 0 for this
                                    // parameter before closing. Leaving outside calibration just
                                    // closes.
                                    if (fl_is_calibrating) {
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id, 0);
                                    }
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // The hardware back key follows the same rule as the Back button,
                        // including the stop command.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (fl_is_calibrating) {
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id, 0);
                                    }
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }
            } else if (mpool_param_type == 13) {
                // Type 13 shows the current value read-only and offers a reset that sends command
                // 1.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_ion);
                        Button button_reset = (Button) dialog.findViewById(R.id.button_reset);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        dialog.show();

                        button_reset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // The reset sends only a command. No value is passed to
                                    // callingBack.
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }

            } else if (mpool_param_type == 17) {
                // Type 17 is the same clamped stepper as type 2, but its min and max labels are
                // left blank.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param);
                        ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText("");
                        TV_dlg_max_val.setText("");
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();
                        dialog.show();

                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // обновить значение параметра на вью
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        temp_val = temp_val - mpool_param_step;
                                        if (temp_val < temp_val_min) temp_val = temp_val_min;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                                                             @Override
                                                             public boolean onLongClick(View v) {
                                                                 try {
                                                                     fl_long_press_minus = true;
                                                                     cnt_timer = 0;
                                                                     cnt_step = 0;
                                                                     Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                 } catch (Exception ignored) {
                                                                 }
                                                                 return false;
                                                             }
                                                         }
                        );
                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;
                                        if (temp_val > temp_val_max) temp_val = temp_val_max;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                                                            @Override
                                                            public boolean onLongClick(View v) {
                                                                try {
                                                                    fl_long_press_plus = true;
                                                                    cnt_timer = 0;
                                                                    cnt_step = 0;
                                                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                                } catch (Exception ignored) {
                                                                }
                                                                return false;
                                                            }
                                                        }
                        );
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }

            } else if (mpool_param_type == 18) {
                // Type 18 takes a number typed on the keyboard. The limits shown and held are
                // fixed at 0 and 9999 rather than read from the parameter.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_keyboard);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_min_val.setText("0000");
                        TV_dlg_max_val.setText("9999");
                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // The starting text is formatted from the mpool_param_val field with mode
                        // 11 of GlobalParam.StrFormat, not from GlobalParam.param.
                        ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val, 11));
                        ET_dlg_set_val.setFilters(mFilterArray);
                        temp_val = mpool_param_val;
                        temp_val_min = 0;
                        temp_val_max = 9999;
                        mpool_param_step = 1;
                        dialog.show();
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Text that does not parse as an int throws here. The catch
                                    // then keeps the dialog open without a callback, though
                                    // SetState(1) has already run. No range check follows in this
                                    // branch.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }

            } else if (mpool_param_type == 19) {
                // Type 19 repeats the type-32 list dialog unchanged: position checked on open,
                // radio-style selection, and the index reported on confirm.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                            check_pos = temp_val;
                        }
                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }
                                        check_box_list.get(check_pos).setChecked(true);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }

                        final Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception ignored) {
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
                                } catch (Exception ignored) {
                                }

                            }
                        });
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }

            } else if (mpool_param_type == 21) {
                // Type 21 is keyboard entry with the parameter's own limits. An out-of-range
                // number keeps the dialog open and shows a short toast.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_keyboard);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        ET_dlg_set_val.setFilters(mFilterArray);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();
                        dialog.show();
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Example: with limits 0..50, typing 42 is reported and closes
                                    // the dialog, while 75 only shows the toast. Text that does
                                    // not parse throws before the check and is silently ignored.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    } else {
                                        Toast.makeText(mContext, "недопустимое значение!!!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }

            } else if (mpool_param_type == 35) {
                // Type 35 is a list dialog with one extra INV box after the labels. The INV box
                // works independently of the radio-style group and adds 100 to the reported index.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // Reset first, so a value that fits neither range opens the dialog with
                        // INV unchecked.
                        fl_in_inv = false;
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                            check_pos = temp_val;
                            fl_in_inv = false;
                        } else if (temp_val >= temp_val_min + 100 && temp_val <= temp_val_max + 100) {
                            check_pos = temp_val - 100;
                            fl_in_inv = true;
                        }

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);
                        // One more box than labels. The last index, equal to the number of labels,
                        // is the INV box.
                        for (int i = 0; i < mpool_param_str_list.length + 1; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            if (i < mpool_param_str_list.length) {
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            } else {
                                tmpCheckBox.setText("   INV");
                            }
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        check_box_list.get(check_pos).setChecked(true);
                        if (fl_in_inv) {
                            check_box_list.get(mpool_param_str_list.length).setChecked(true);
                        }

                        dialog.show();
                        // The clearing loop only covers the labelled boxes, so picking an entry
                        // never unticks INV.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }
                                        check_box_list.get(check_pos).setChecked(true);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            // This runs on every pass of the loop and attaches an equivalent
                            // listener each time, so only the last one stays. It reads the box's
                            // state after its own toggle, which makes fl_in_inv follow the tick.
                            check_box_list.get(mpool_param_str_list.length).setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        if (!check_box_list.get(mpool_param_str_list.length).isChecked()) {
                                            fl_in_inv = false;
                                        } else {
                                            fl_in_inv = true;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }

                        final Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Example: with entry 2 selected and INV ticked, confirm sends
                                    // 102. With INV unticked it sends 2.
                                    if (fl_in_inv) {
                                        loc_callback.callingBack(mpool_param_id, check_pos + 100);
                                    } else {
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                    }
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception ignored) {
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
                                } catch (Exception ignored) {
                                }

                            }
                        });
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }
            } else if (mpool_param_type == 20) {
                // Type 20 edits text. The string from the field is sent unparsed through
                // callingBackString.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_str);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());
                        ET_dlg_set_val.setFilters(mFilterArray);
                        dialog.show();

                        // The handler is replaced with one that does nothing, so any message sent
                        // to handler_view_val while this dialog is open has no effect.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                            }
                        };

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }

            } else if (mpool_param_type == 33) {
                // Type 33 collects a password and passes the raw text to callingBackString. It
                // reads no value and shows no limits.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_in_password);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm_input_password);
                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_input_password);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setFilters(mFilterArray);
                        // temp_val is loaded, but this dialog never uses it.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        ImageButton IB_Back_input_password = (ImageButton) dialog.findViewById(R.id.IB_Back_input_password);
                        dialog.show();
                        IB_Back_input_password.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ignored) {
                                }
                            }
                        });
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Unlike most branches, it does not call SetState before
                                    // reporting.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // The layout has a second Back button besides the password one. Both only
                        // close the dialog.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Stores every setting the click listener reads. KeyListener, inputType and FilterArray are
     * used only by the dialogs that contain an EditText, and type selects the dialog branch.
     */
    public BtnParamString(Context context, int pool_param_id, String pool_param_name, int type, KeyListener KeyListener, int inputType, final InputFilter[] FilterArray) {
        super(context);
        mContext = context;
        mpool_param_id = pool_param_id;
        mpool_param_name = pool_param_name;
        mpool_param_type = type;
        mKeyListener = KeyListener;
        mInputType = inputType;
        mFilterArray = FilterArray;
        // Called after all fields are assigned, so anything it reads from them is already set.
        initComponent();
        tmp_obj = this;
    }
}
