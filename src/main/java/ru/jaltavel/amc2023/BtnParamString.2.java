/*
 * Turns a tappable layout into an editor for one entry of the global GlobalParam.param table. The
 * edit dialog it opens depends on the numeric parameter type: list pickers (32, 19, 35 and the
 * language picker 10), a seek bar (1), plus/minus steppers (2, 17 and the calibration variant 12),
 * a six-field date/time stepper (8), a reset prompt (13), numeric keyboards (18, 21), a text
 * editor (20) and a password prompt (33); types 0, 34 and 22 only fire a callback. Each dialog
 * copies the current value and bounds into shared instance fields, edits that copy, and on confirm
 * reports the result through the static InterfaceBtnParamString callback. The working fields,
 * flags and checkbox list are shared by all dialogs of one instance, so whatever one dialog leaves
 * behind is where the next one opened from the same button starts.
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
import android.view.ViewGroup;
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
 * A RelativeLayout whose whole behaviour lives in one click listener. The constructor stores the
 * context and parameter type, and the listener branches on that type each time the view is tapped.
 * Edits are never applied to the device here. They go through loc_callback, while some dialogs
 * also write the intermediate value straight into GlobalParam.param as the user changes it.
 */
public class BtnParamString extends RelativeLayout {
    public final String TAG  = "BtnParamString";

    /**
     * Index into GlobalParam.param. The dialogs read value, bounds, step and display strings from
     * this slot, and every callback call in the listener passes it as its first argument,
     * including type 8, which edits slots 40 to 45.
     */
    private int mpool_param_id;
    /**
     * Chooses the branch taken in the click listener. A type matched by none of the branches makes
     * a tap do nothing, and type 0 is tested on its own before the if/else chain.
     */
    private int mpool_param_type;
    private String mpool_param_name;
    /**
     * Amount added or subtracted by one tap in the stepper dialogs. It starts at 1 and is
     * overwritten from GetStep when types 1, 2, 12, 17 or 21 open, and forced back to 1 by type
     * 18.
     */
    private int mpool_param_step = 1;
    /**
     * Initial number shown by the type 18 keyboard dialog. Unlike the other numeric types, that
     * dialog does not read its starting value from GlobalParam.param.
     */
    private int mpool_param_val;
    private String mpool_param_val_str = "";
    /**
     * Option labels for the list pickers 32, 19 and 35. Its length fixes how many checkboxes are
     * built, so it must be non-null and cover the parameter's value range before such a button is
     * tapped; otherwise indexing fails inside the caught block and no dialog is shown.
     */
    private String[] mpool_param_str_list;

    /**
     * Context used to build dialogs, checkboxes and the toast of type 21, stored by the
     * constructor before anything else.
     */
    private Context mContext;
    /**
     * Assigned this at the end of the constructor, after initComponent has run.
     */
    private View tmp_obj;

    /**
     * Most recent dialog opened by the stepper, date/time, calibration, reset, keyboard, text and
     * password branches. The list pickers and the seek bar keep their dialog only in a local
     * variable.
     */
    private Dialog dialog_tmp;
    /**
     * Status line of the calibration dialog. It is hidden when the dialog opens and shown only
     * once the start button has been pressed.
     */
    private TextView TV_dlg_info;
    /**
     * Loaded with 300 when calibration starts; nothing in the listener counts it down.
     */
    private int cnt_timeout_delay_calibr = 0;

    /**
     * Long-press flags, one per stepper button. onLongClick returns false, so Android still fires
     * a normal click when the finger lifts. Each click handler checks its flag, and if it is set,
     * clears it and skips the step, so a long press never also counts as one extra tap.
     */
    private boolean fl_long_press_minus = false;
    private boolean fl_long_press_minus_min = false;
    private boolean fl_long_press_minus_hour = false;
    private boolean fl_long_press_minus_day = false;
    private boolean fl_long_press_minus_date = false;
    private boolean fl_long_press_minus_month = false;
    private boolean fl_long_press_minus_year = false;
    private boolean fl_long_press_plus = false;
    private boolean fl_long_press_plus_min = false;
    private boolean fl_long_press_plus_hour = false;
    private boolean fl_long_press_plus_day = false;
    private boolean fl_long_press_plus_date = false;
    private boolean fl_long_press_plus_month = false;
    private boolean fl_long_press_plus_year = false;
    /**
     * Both counters are reset to zero at the start of every long press on any stepper button; the
     * listener itself never reads them.
     */
    private int cnt_timer = 0;
    private int cnt_step = 0;
    /**
     * Working copy of the value being edited. The steppers move it by mpool_param_step and clamp
     * it to temp_val_min..temp_val_max, and confirm sends it to the callback. In type 8,
     * temp_val_min instead holds the minutes field.
     */
    private int temp_val = 0;
    private int temp_val_min = 0;
    private int temp_val_max = 0;
    /**
     * Date/time working fields for type 8. Each starts from GlobalParam.param slots 41 to 45
     * (minutes come from 40 via temp_val_min) and is written back only when the user confirms.
     */
    private int temp_val_hour = 0;
    private int temp_val_day = 0;
    private int temp_val_date = 0;
    private int temp_val_month = 0;
    private int temp_val_year = 0;

    /**
     * Checkboxes of the list dialog that is open, in the order they were added, so position i
     * holds the box whose id is i. The confirm, Back button and Back key handlers clear it so the
     * next dialog starts from an empty list; the index lookups depend on that.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();
    /**
     * Selected option index. The list pickers set it from the current value only when that value
     * lies inside the bounds, so an out-of-range value leaves the index chosen in the previous
     * dialog of this instance.
     */
    private int check_pos;
    /**
     * True from the moment calibration starts until handler_send_cmd, the Back button or the Back
     * key clears it. It decides whether closing the dialog also sends command 0.
     */
    private boolean fl_is_calibrating = false;
    /**
     * State of the extra INV checkbox in type 35. On confirm it adds 100 to the reported index.
     */
    private boolean fl_in_inv;

    /**
     * Each dialog branch that creates a handler replaces the one left by an earlier dialog, so a
     * message always reaches the dialog opened most recently. handler_view_val redraws the working
     * value, and handler_send_cmd closes the calibration dialog.
     */
    private Handler handler_view_val;
    private Handler handler_send_cmd;
    /**
     * Static, so it is shared by every BtnParamString instance: whichever value was assigned last
     * receives the results from all buttons.
     */
    private static InterfaceBtnParamString loc_callback;
    /**
     * Key listener, raw input type and input filters are applied unchanged to the EditText of the
     * keyboard, text and password dialogs (types 18, 21, 20 and 33).
     */
    private KeyListener mKeyListener;
    private int mInputType;
    private InputFilter[] mFilterArray;

    /**
     * Single entry point for a tap. Each dialog branch sits in two try blocks: the inner one logs
     * failures while the layout is being wired, and the outer one silently swallows failures from
     * the Dialog constructor. A failure before dialog.show() therefore means no dialog appears at
     * all.
     */
    private final View.OnClickListener btnParamStringListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("BtnParamString", "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Checked in its own if, so type 0 triggers the goto callback and then falls into the
            // chain below, which it does not match.
            if (mpool_param_type == 0)
                loc_callback.callingBackGoto(mpool_param_id);

            // Types 34 and 22 need no dialog: 34 asks the callback to navigate to this parameter,
            // and 22 sends command 0 for it straight away.
            if (mpool_param_type == 34)
                loc_callback.callingBackGoto(mpool_param_id);
            else if (mpool_param_type == 22)
                loc_callback.callingBackCommand(mpool_param_id, 0);
            else if (mpool_param_type == 32) {
                try {
                    // List picker for type 32: one checkbox per label in mpool_param_str_list,
                    // behaving as a single-choice group, with the chosen index reported on
                    // confirm.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        // Value and bounds are read from the global slot so the current choice can
                        // be pre-checked. For example, with min 0, max 3 and value 2, check_pos
                        // becomes 2; with value 7 it keeps its earlier value.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) check_pos = temp_val;
                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // Checkboxes are created in code rather than taken from the layout, so any
                        // number of options fits in LL_sel_checkbox_list.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            // The id is set to the position in the list, which lets the shared
                            // click handler use v.getId() directly as the option index.
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20,10,20,10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }

                        // Relies on check_box_list having been empty before the loop, so index
                        // check_pos is the box with id check_pos. If check_pos exceeds the list,
                        // the exception is logged at the inner catch and show() below is never
                        // reached.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        // One listener per box gives radio-button behaviour. CheckBox toggles
                        // itself before the listener runs, so the handler unchecks every box and
                        // re-checks the tapped one; tapping the box that is already checked
                        // therefore leaves it checked instead of clearing the choice.
                        for (int j = 0; j < mpool_param_str_list.length; j++) {
                            check_box_list.get(j).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++)
                                            check_box_list.get(i).setChecked(false);
                                        check_box_list.get(check_pos).setChecked(true);

                                    }
                                    catch(Exception e)
                                    {
                                    }
                                }
                            });
                        }

                        // SetState(1) marks the slot before the callback reports the chosen index.
                        // The list is cleared before cancel so that a later dialog indexes its own
                        // boxes from zero.
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBack(mpool_param_id, check_pos);

                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        // Back discards the choice; clearing the list here keeps the empty-list
                        // precondition that the next dialog's indexing depends on.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // выход из диалога клавишей НАЗАД
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Only the Back key is consumed (returning true), after the same
                                // cleanup as the Back button; any other key returns false so the
                                // dialog handles it normally.
                                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();

                                    return true;
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        // Logs the message of any exception thrown while the dialog was being
                        // built; the user then sees either no dialog or a dialog with part of its
                        // wiring missing.
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }
            else if (mpool_param_type == 1) {
                try {
                    // Seek-bar editor for type 1. The bar's progress runs from 0 to max−min and is
                    // shifted by min to give the value.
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
                        // The labels show the formatted current value and bounds from the global
                        // slot; TV_dlg_set_val is redrawn on every progress change.
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        btn_minus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Each tap moves the bar by one progress unit. SeekBar clamps
                                    // progress to 0..max, so a tap at either end changes nothing,
                                    // and any real change fires onProgressChanged, which updates
                                    // the value.
                                    SeekBar seek = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    seek.setProgress(seek.getProgress() - 1);
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_plus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    SeekBar seek = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    seek.setProgress(seek.getProgress() + 1);
                                } catch (Exception e) {
                                }
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // State is marked 1 before reporting. The bar is looked up
                                    // again by id because seekBar_simple is declared only after
                                    // this listener is created.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    SeekBar seek = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    // The value is rebuilt from the progress. Example: min 10 and
                                    // progress 15 give 25.
                                    loc_callback.callingBack(mpool_param_id, GlobalParam.param[mpool_param_id].GetValMin() + seek.getProgress());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        SeekBar seekBar_simple = dialog.findViewById(R.id.seekBar);
                        int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                        seekBar_simple.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        seekBar_simple.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        // Maps the value range onto 0-based progress. Example: min 10, max 40 and
                        // value 25 give max 30 and progress 15.
                        seekBar_simple.setMax(GlobalParam.param[mpool_param_id].GetValMax()-GlobalParam.param[mpool_param_id].GetValMin());
                        // The change listener is attached only after this call, so setting the
                        // initial position does not call SetVal.
                        seekBar_simple.setProgress(GlobalParam.param[mpool_param_id].GetVal()-GlobalParam.param[mpool_param_id].GetValMin());
                        seekBar_simple.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress_value, boolean fromUser) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                // Writes min + progress into the global slot on every change,
                                // whether from dragging or the plus/minus buttons. The slot
                                // therefore already holds the new value before confirm, and Back
                                // does not restore the old one.
                                GlobalParam.param[mpool_param_id].SetVal(GlobalParam.param[mpool_param_id].GetValMin() + progress_value);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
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
                                    // Closes without calling the callback; any SetVal calls made
                                    // while the bar moved stay in effect.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }
            else if (mpool_param_type == 2) {
                try {
                    // Stepper editor for type 2: plus/minus move a working value between bounds by
                    // the parameter's step, and confirm reports it.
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

                        // Working copy and limits are taken once when the dialog opens; the tap
                        // handlers read only these fields, not the global slot.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Redraws the value from temp_val and writes it to the global slot. It is
                        // created with the no-argument Handler constructor, so it runs on the
                        // looper of the thread that opened the dialog.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // A click that follows a long press only clears the flag, so
                                    // lifting the finger does not add a step.
                                    if(fl_long_press_minus == false) {
                                        // Decrement with clamp. Example: value 5, step 2, min 4
                                        // gives 3, which is raised to 4; a further tap stays at 4.
                                        temp_val -= mpool_param_step;
                                        if (temp_val < temp_val_min) temp_val = temp_val_min;
                                        // The value is written to the global slot immediately, so
                                        // the displayed string comes from the slot's own
                                        // formatting; the min and max labels are refreshed as
                                        // well.
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    }
                                    else fl_long_press_minus = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                     // Marks the long press and resets the counters. Returning
                                     // false lets Android still deliver the trailing click, which
                                     // the click handler swallows by checking this flag.
                                     fl_long_press_minus = true;
                                     cnt_timer = 0;
                                     cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if(fl_long_press_plus == false) {
                                        // Increment with clamp. Example: value 98, step 5, max 100
                                        // gives 103, which is lowered to 100.
                                        temp_val += mpool_param_step;
                                        if (temp_val > temp_val_max) temp_val = temp_val_max;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    }
                                    else fl_long_press_plus = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reports temp_val, the same value already pushed into the
                                    // slot by the last tap, after marking state 1.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Closes without the callback, but the value written to the
                                    // slot by each tap stays.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

            else if (mpool_param_type == 10) {
                try {
                    // Language picker for type 10. It uses the two checkboxes from its layout,
                    // labelled from GlobalParam.Language.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    Log.v("BtnParamString", "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    dialog.setContentView(R.layout.dialog_sel_language);

                    // The selection comes from slot 39 rather than from mpool_param_id, while
                    // confirm still reports under mpool_param_id.
                    check_pos = GlobalParam.param[39].GetVal();
                    CheckBox tmpCheckBox0 = (CheckBox) dialog.findViewById(R.id.checkBox0);
                    CheckBox tmpCheckBox1 = (CheckBox) dialog.findViewById(R.id.checkBox1);

                    // The two boxes are appended to the shared list, and the loop indexes it up to
                    // Language.length. This needs an empty list beforehand and at most two
                    // languages; otherwise the outer catch silently drops the dialog.
                    check_box_list.add(tmpCheckBox0);
                    check_box_list.add(tmpCheckBox1);
                    for (int i = 0; i < GlobalParam.Language.length; i++) {
                        check_box_list.get(i).setId(i);
                        check_box_list.get(i).setText("   " + GlobalParam.Language[i]);
                        check_box_list.get(i).setVisibility(View.VISIBLE);
                    }

                    // A check_pos outside 0..1 throws here before show(), so the dialog never
                    // appears.
                    check_box_list.get(check_pos).setChecked(true);

                    dialog.show();
                    // Each box sets a fixed index rather than reading its id, then repeats the
                    // single-choice reset used by the list pickers.
                    tmpCheckBox0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                check_pos = 0;
                                for (int i = 0; i < GlobalParam.Language.length; i++)
                                    check_box_list.get(i).setChecked(false);
                                check_box_list.get(check_pos).setChecked(true);

                            } catch (Exception e) {
                            }
                        }
                    });

                    tmpCheckBox1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                check_pos = 1;
                                for (int i = 0; i < GlobalParam.Language.length; i++)
                                    check_box_list.get(i).setChecked(false);
                                check_box_list.get(check_pos).setChecked(true);
                            } catch (Exception e) {
                            }
                        }
                    });

                    Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                    // Marks state 1, reports the chosen language index, and clears the list so the
                    // next open starts empty.
                    button_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                GlobalParam.param[mpool_param_id].SetState(1);

                                loc_callback.callingBack(mpool_param_id, check_pos);
                                check_box_list.clear();

                                dialog.cancel();
                            } catch (Exception e) {
                            }
                        }
                    });

                    ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                    // Back discards the choice and clears the list like confirm does, but makes no
                    // callback.
                    IB_Back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                check_box_list.clear();
                                dialog.cancel();
                            } catch (Exception e) {
                            }
                        }
                    });

                    // выход из диалога клавишей НАЗАД
                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // The Back key gets the same cleanup as the Back button and is
                            // consumed; other keys go to the dialog's default handling.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                check_box_list.clear();
                                dialog.cancel();

                                return true;
                            }
                            return false;
                        }
                    });

                } catch (Exception e) {
                }
            }

            else if (mpool_param_type == 8) {
                try {
                    // Date/time editor for type 8: six independent fields with their own
                    // plus/minus pairs, each wrapping around its range, all committed together on
                    // confirm.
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

                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                        // Each field shows its slot's formatted string and copies the raw value
                        // into its working field: 40 minutes, 41 hours, 42 weekday, 43 day of
                        // month, 44 month, 45 year.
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

                        // Redraws just one field, chosen by the first long-press flag found set in
                        // the order minutes, hours, weekday, date, month, year. It only displays
                        // working values and never writes to a slot.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                if (fl_long_press_plus_min == true || fl_long_press_minus_min == true) {
                                    TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                    TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                }
                                else if (fl_long_press_plus_hour == true || fl_long_press_minus_hour == true) {
                                    TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                    TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                } else if (fl_long_press_plus_day == true || fl_long_press_minus_day == true) {
                                    TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                    TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                } else if (fl_long_press_plus_date == true || fl_long_press_minus_date == true) {
                                    TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                    TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                } else if (fl_long_press_plus_month == true || fl_long_press_minus_month == true) {
                                    TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                    TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                } else if (fl_long_press_plus_year == true || fl_long_press_minus_year == true) {
                                    TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                    TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                }
                            }
                        };

                        btn_minus_min.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_minus_min == false) {
                                        temp_val_min--;
                                        // Minutes wrap downward: 0 minus one gives −1, which
                                        // becomes 59.
                                        if (temp_val_min < 0) temp_val_min = 59;
                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        // The field is formatted with StrFormatGetTime rather than
                                        // the slot's own string, so it shows the working value,
                                        // which has not been committed yet.
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    } else
                                        fl_long_press_minus_min = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus_min.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    // Same long-press handling as the single-value stepper; each
                                    // of the twelve buttons has its own flag, so only its own next
                                    // click is swallowed.
                                    fl_long_press_minus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_min.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_plus_min == false) {
                                        temp_val_min++;
                                        // Minutes wrap upward: 59 plus one gives 60, which becomes
                                        // 0.
                                        if (temp_val_min > 59) temp_val_min = 0;
                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    } else
                                        fl_long_press_plus_min = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_plus_min.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_hour.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_minus_hour == false) {
                                        temp_val_hour--;
                                        // Hours wrap in 0..23: 0 minus one becomes 23.
                                        if (temp_val_hour < 0) temp_val_hour = 23;
                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    } else
                                        fl_long_press_minus_hour = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus_hour.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_hour.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_plus_hour == false) {
                                        temp_val_hour++;
                                        // 23 plus one becomes 0.
                                        if (temp_val_hour > 23) temp_val_hour = 0;
                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    } else
                                        fl_long_press_plus_hour = false;
                                } catch (Exception e) {
                                }

                            }
                        });

                        btn_plus_hour.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_day.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_minus_day == false) {
                                        temp_val_day--;
                                        // Weekday runs from 1 to 7 and wraps: 1 minus one becomes
                                        // 7. It is displayed with StrFormatGetDay rather than the
                                        // time formatter.
                                        if (temp_val_day < 1) temp_val_day = 7;

                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    } else
                                        fl_long_press_minus_day = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus_day.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_day.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_plus_day == false) {
                                        temp_val_day++;
                                        // 7 plus one becomes 1.
                                        if (temp_val_day > 7) temp_val_day = 1;

                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    } else
                                        fl_long_press_plus_day = false;
                                } catch (Exception e) {
                                }

                            }
                        });

                        btn_plus_day.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_date.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_minus_date == false) {
                                        temp_val_date--;
                                        // Day of month wraps in 1..31 regardless of month or year:
                                        // 1 minus one becomes 31.
                                        if (temp_val_date < 1) temp_val_date = 31;

                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    } else
                                        fl_long_press_minus_date = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus_date.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_date.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_plus_date == false) {
                                        temp_val_date++;
                                        // 31 plus one becomes 1.
                                        if (temp_val_date > 31) temp_val_date = 1;

                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    } else
                                        fl_long_press_plus_date = false;
                                } catch (Exception e) {
                                }

                            }
                        });

                        btn_plus_date.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_month.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_minus_month == false) {
                                        temp_val_month--;
                                        // Month wraps in 1..12: 1 minus one becomes 12.
                                        if (temp_val_month < 1) temp_val_month = 12;

                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    } else
                                        fl_long_press_minus_month = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus_month.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_month.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_plus_month == false) {
                                        temp_val_month++;
                                        // 12 plus one becomes 1.
                                        if (temp_val_month > 12) temp_val_month = 1;

                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    } else
                                        fl_long_press_plus_month = false;
                                } catch (Exception e) {
                                }

                            }
                        });

                        btn_plus_month.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_year.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_minus_year == false) {
                                        temp_val_year--;
                                        // Year runs from 22 to 50 and wraps: 22 minus one becomes
                                        // 50.
                                        if (temp_val_year < 22) temp_val_year = 50;

                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    } else
                                        fl_long_press_minus_year = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus_year.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_year.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (fl_long_press_plus_year == false) {
                                        temp_val_year++;
                                        // 50 plus one becomes 22.
                                        if (temp_val_year > 50) temp_val_year = 22;

                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    } else
                                        fl_long_press_plus_year = false;
                                } catch (Exception e) {
                                }

                            }
                        });

                        btn_plus_year.setOnLongClickListener(new Button.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // All six working fields are written back only here, so until
                                    // confirm the slots keep their old values.
                                    GlobalParam.param[40].SetVal(temp_val_min);
                                    GlobalParam.param[41].SetVal(temp_val_hour);
                                    GlobalParam.param[42].SetVal(temp_val_day);
                                    GlobalParam.param[43].SetVal(temp_val_date);
                                    GlobalParam.param[44].SetVal(temp_val_month);
                                    GlobalParam.param[45].SetVal(temp_val_year);

                                    // Reports 0 as the value; the date/time itself travels in
                                    // slots 40 to 45. Unlike most branches, state is not set to 1
                                    // here.
                                    loc_callback.callingBack(mpool_param_id, 0);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Back drops every working field; slots 40 to 45 stay
                                    // unchanged because nothing was written while editing.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }
            else if (mpool_param_type == 12) {
                try {
                    // Calibration dialog for type 12: a bounded stepper plus a start button that
                    // switches the dialog into a waiting mode until handler_send_cmd or the user
                    // closes it.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_calibr);
                        ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        Button button_start = (Button) dialog.findViewById(R.id.button_start);

                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);

                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");

                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                        TV_dlg_info = (TextView) dialog.findViewById(R.id.TV_dlg_info);
                        // Hidden until calibration starts, when it shows a status text in place of
                        // the value controls.
                        TV_dlg_info.setVisibility(View.GONE);

                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        // для этих параметров доступен только запуск калибровки
                        if(mpool_param_id == 53 || mpool_param_id == 54 || mpool_param_id == 55)
                        {
                            // The start button is not hidden here, so for these slots the dialog
                            // offers only the start and Back actions.
                            btn_minus.setVisibility(View.GONE);
                            btn_plus.setVisibility(View.GONE);
                            button_confirm.setVisibility(View.GONE);

                            TV_dlg_set_val.setVisibility(View.GONE);
                            TV_dlg_min_val.setVisibility(View.GONE);
                            TV_dlg_max_val.setVisibility(View.GONE);
                        }

                        // Working copy, bounds and step feed the plus/minus handlers exactly as in
                        // the type 2 stepper.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Refreshes the value from temp_val and writes it to the slot, replacing
                        // any handler left by an earlier dialog.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        // A message ends calibration and closes the dialog, but only while
                        // fl_is_calibrating is set. After the user has cancelled, the flag is
                        // already false and the message does nothing.
                        handler_send_cmd = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                if(fl_is_calibrating == true) {
                                    fl_is_calibrating = false;
                                    dialog.cancel();
                                }
                            }
                        };

                        btn_minus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Same swallow-then-step logic as type 2, except that only the
                                    // value label is refreshed; the min and max labels are not
                                    // redrawn.
                                    if(fl_long_press_minus == false) {
                                        temp_val -= mpool_param_step;
                                        // Example: value 3, step 1, min 3 gives 2, which is
                                        // clamped back to 3.
                                        if (temp_val < temp_val_min) temp_val = temp_val_min;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else fl_long_press_minus = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    // Marks the long press so that the click fired on release is
                                    // skipped.
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if(fl_long_press_plus == false) {
                                        temp_val += mpool_param_step;
                                        // Example: value 10, step 1, max 10 stays at 10.
                                        if (temp_val > temp_val_max) temp_val = temp_val_max;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else fl_long_press_plus = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    // Mirrors the minus long press for the plus button.
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Confirm without calibrating: state is marked 1, the edited
                                    // value is reported, and the dialog closes.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBack(mpool_param_id, temp_val);

                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        button_start.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // State is marked before anything else, so it is set even if a
                                    // later line throws.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    fl_is_calibrating = true;

                                    // Hides everything except Back and the status text, so the
                                    // value cannot be changed while calibration runs.
                                    button_confirm.setVisibility(View.GONE);
                                    button_start.setVisibility(View.GONE);
                                    btn_minus.setVisibility(View.GONE);
                                    btn_plus.setVisibility(View.GONE);
                                    TV_dlg_set_val.setVisibility(View.GONE);
                                    TV_dlg_info.setVisibility(View.VISIBLE);
                                    TV_dlg_info.setText("Калибровка...");

                                    // Order matters: the current working value goes through
                                    // callingBack before command 1 starts calibration, so the
                                    // receiver has the value before the command.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    // The countdown value is only stored here; this dialog closes
                                    // when handler_send_cmd receives a message.
                                    cnt_timeout_delay_calibr = 300;
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Leaving during calibration first sends command 0 for the
                                    // same slot; otherwise Back just closes.
                                    if(fl_is_calibrating == true) {
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id, 0);
                                    }
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // выход из диалога клавишей НАЗАД
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // The Back key repeats the Back button logic, sending command 0
                                // only if calibration is running, and consumes the key.
                                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                                    if(fl_is_calibrating == true) {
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
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }

            }

            else if (mpool_param_type == 13) {
                try {
                    // Reset prompt for type 13: shows the current value and offers one button that
                    // sends command 1.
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

                        // Read into the working copy, although the reset path reports only the
                        // command.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();

                        dialog.show();

                        button_reset.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // State is marked 1, then command 1 is sent for this slot; no
                                    // value is passed.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });


                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Back closes without sending anything.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // выход из диалога клавишей НАЗАД
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                                    // The Back key closes the dialog the same way and is consumed.
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }
            else if (mpool_param_type == 17) {
                try {
                    // Stepper for type 17, sharing the dialog_set_param layout with type 2 but
                    // with the bound labels left empty.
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
                        // The bounds are not displayed, though they still clamp the plus/minus
                        // steps below.
                        TV_dlg_min_val.setText("");
                        TV_dlg_max_val.setText("");

                        // The working value and limits come from the global slot, as in type 2.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Replaces any earlier handler_view_val with one that copies temp_val into
                        // the slot and redraws the label.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Clicks arriving right after a long press only clear the
                                    // flag.
                                    if(fl_long_press_minus == false) {
                                        temp_val -= mpool_param_step;
                                        // Example: value 0, step 10, min 0 gives −10, which is
                                        // clamped to 0.
                                        if (temp_val < temp_val_min) temp_val = temp_val_min;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else fl_long_press_minus = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    // Marks the long press so that the release click is ignored.
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if(fl_long_press_plus == false) {
                                        temp_val += mpool_param_step;
                                        // Example: value 95, step 10, max 100 gives 105, which is
                                        // clamped to 100.
                                        if (temp_val > temp_val_max) temp_val = temp_val_max;
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else fl_long_press_plus = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new Button.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    // Plus-button long press, mirroring the minus one.
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v("BtnParamString", "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // State is marked 1, then temp_val, which already matches the
                                    // slot after the last tap, is reported.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Closing via Back leaves the slot holding whatever the taps
                                    // wrote.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

            else if (mpool_param_type == 18) {
                try {
                    // Numeric keyboard entry for type 18. The starting number comes from
                    // mpool_param_val instead of the global slot, and the labels show a fixed
                    // 0000..9999 range.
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
                        // These labels are fixed text; confirm does not compare the entry with
                        // them, and the limits set below are not read by this branch.
                        TV_dlg_min_val.setText("0000");
                        TV_dlg_max_val.setText("9999");

                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // Starts from mpool_param_val formatted by GlobalParam.StrFormat with code
                        // 11; the input configuration fields control what can be typed.
                        ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val, 11));
                        ET_dlg_set_val.setFilters(mFilterArray);

                        temp_val = mpool_param_val;
                        temp_val_min = 0;
                        temp_val_max = 9999;

                        // Step forced to 1; this dialog has no stepper buttons.
                        mpool_param_step = 1;

                        dialog.show();

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // State is marked before parsing, so it is set even when the
                                    // text fails to parse.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // An empty or non-numeric entry makes parseInt throw. The
                                    // exception is caught, so nothing is reported and the dialog
                                    // stays open for correction.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());

                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Closes without parsing or reporting.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

            else if (mpool_param_type == 19) {
                try {
                    // List picker for type 19, built exactly like type 32: dynamic checkboxes,
                    // single choice, index reported on confirm.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // Pre-selects only an in-range value. Example: min 1, max 4, value 3 gives
                        // check_pos 3, so the fourth box, with id 3, is checked.
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) check_pos = temp_val;
                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // One box per label; ids follow list positions because the list is
                        // expected to be empty here.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20,10,20,10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }

                        // Throws before show() if check_pos falls beyond the last box, and the
                        // inner catch then only logs.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        for (int j = 0; j < mpool_param_str_list.length; j++) {
                            check_box_list.get(j).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped box's id is its index; the loop then keeps
                                    // exactly one box checked.
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++)
                                            check_box_list.get(i).setChecked(false);
                                        check_box_list.get(check_pos).setChecked(true);

                                    }
                                    catch(Exception e)
                                    {
                                    }
                                }
                            });
                        }

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // Reports the index, clears the list so the next open starts
                                    // clean, and closes.
                                    loc_callback.callingBack(mpool_param_id, check_pos);

                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Back drops the selection and clears the list.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // выход из диалога клавишей НАЗАД
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // The Back key does the same cleanup and is consumed.
                                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();

                                    return true;
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

            else if (mpool_param_type == 35) {
                try {
                    // List picker for type 35, with an extra INV checkbox after the options. A
                    // value offset by 100 means INV is on, and confirm adds 100 back when INV
                    // stays checked.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        // значение, смещённое на 100, означает включённую инверсию
                        fl_in_inv = false;
                        // Decodes the stored value. Example: min 0, max 3, value 102 is outside
                        // 0..3 but inside 100..103, so check_pos becomes 2 and INV is on. A value
                        // in neither range keeps the old check_pos with INV off.
                        if (temp_val >= temp_val_min && temp_val <=temp_val_max) {
							check_pos = temp_val;
							fl_in_inv = false;
						}else if (temp_val >= temp_val_min + 100 && temp_val <=temp_val_max + 100) {
							check_pos = temp_val - 100;
							fl_in_inv = true;
						}

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // Builds one box more than there are labels; the last one, at index
                        // length, is the INV toggle.
                        for (int i = 0; i < mpool_param_str_list.length + 1; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);

                            if (i < mpool_param_str_list.length) tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            else tmpCheckBox.setText("   " + "INV");

                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20,10,20,10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }

                        // Both the option and, when decoded, the INV box are checked; INV is
                        // independent of the single-choice group.
                        check_box_list.get(check_pos).setChecked(true);
                        if(fl_in_inv == true) {
							check_box_list.get(mpool_param_str_list.length).setChecked(true);
						}

                        dialog.show();

                        // Option boxes act as a single-choice group among themselves; the loop
                        // below touches only indices below length, so tapping an option never
                        // clears INV.
                        for (int j = 0; j < mpool_param_str_list.length; j++) {
                            check_box_list.get(j).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++)
                                            check_box_list.get(i).setChecked(false);
                                        check_box_list.get(check_pos).setChecked(true);

                                    }
                                    catch(Exception e)
                                    {
                                    }
                                }
                            });

                            // The INV listener is set on every pass of the loop, but it is the
                            // same box each time, so one listener ends up attached.
                            check_box_list.get(mpool_param_str_list.length).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
									try {
										// By the time this runs, CheckBox has already toggled
										// itself, so the flag simply mirrors the new checked
										// state.
										if(check_box_list.get(mpool_param_str_list.length).isChecked() == false) fl_in_inv = false;
										else fl_in_inv = true;
									}
                                    catch(Exception e)
                                    {
                                    }
                                }
                            });
                        }

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);

									// Re-applies the offset. Example: option 2 with INV checked
									// reports 102; unchecked, it reports 2.
									if(fl_in_inv == true) loc_callback.callingBack(mpool_param_id, check_pos + 100);
                                    else loc_callback.callingBack(mpool_param_id, check_pos);

                                    // The list is cleared as in the other pickers so that indices
                                    // start from zero next time.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Back discards both the option and the INV change.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // выход из диалога клавишей НАЗАД
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                                    // The Back key applies the same cleanup and is consumed.
                                    check_box_list.clear();
                                    dialog.cancel();

                                    return true;
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

            else if (mpool_param_type == 21) {
                try {
                    // Bounded keyboard entry for type 21: the bounds come from the slot and are
                    // checked on confirm before anything is reported.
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
                        // Unlike type 18, both the labels and the initial text come from the
                        // global slot.
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        ET_dlg_set_val.setFilters(mFilterArray);

                        // These limits are what the confirm check below compares against.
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
                                    // State is marked 1 before parsing; a parse failure is caught
                                    // and leaves the dialog open.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    // Inclusive range check. Example: min 0, max 100 accepts 0 and
                                    // 100 and rejects 150.
                                    if(temp_val >= temp_val_min && temp_val <=temp_val_max) {
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    }
									else {
										// An out-of-range entry shows a short toast and leaves the
										// dialog open so the user can correct the text.
										Toast.makeText(mContext, "недопустимое значение!!!", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Back closes without validating or reporting.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

            else if (mpool_param_type == 20) {
                try {
                    // Free-text editor for type 20: the slot's string value is edited and sent
                    // back as text.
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
                        // Starts from the slot's string value, read with GetValString rather than
                        // the numeric GetValStr.
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());
                        ET_dlg_set_val.setFilters(mFilterArray);

                        dialog.show();

                        // An empty handler that replaces any handler_view_val left by an earlier
                        // dialog, so later messages from it change nothing on screen.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                            }
                        };

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // State is marked 1, then the text is sent as typed through
                                    // the string callback.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Back closes without sending the text.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }


            else if (mpool_param_type == 33) {
                try {
                    // Password prompt for type 33: the typed text is passed to the string callback
                    // with no state change and no check in this class.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_in_password);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm_input_password);
                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_input_password);

                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setFilters(mFilterArray);

                        // Reads the slot value into the working copy; the confirm path sends only
                        // the typed text.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        ImageButton IB_Back_input_password = (ImageButton) dialog.findViewById(R.id.IB_Back_input_password);

                        dialog.show();

                        // This layout has two back controls, IB_Back_input_password and IB_Back;
                        // both just close the dialog.
                        IB_Back_input_password.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The raw text goes to callingBackString; checking it is left
                                    // to the callback, and state is not marked here.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();

                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Second back control, with the same effect as the first.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v("BtnParamString", e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                catch(Exception e)
                {
                }
            }

        }
    };

    /**
     * Builds a button for one parameter type. The context and type are stored before initComponent
     * runs so that it can use them, and tmp_obj is assigned afterwards. The slot index, labels and
     * callback are not set here.
     */
    public BtnParamString(Context context, int param_type) {
        super(context);
        mContext = context;
        mpool_param_type = param_type;
        initComponent();
        tmp_obj = this;
    }
}
