/*
 * Turns one settings entry into a control whose click either reports straight to the static
 * loc_callback (navigation or a command) or opens a Dialog that edits the GlobalParam.param entry
 * chosen by mpool_param_id; mpool_param_type picks the path. A dialog copies the entry's value,
 * limits and step into the shared temp fields, lets the user change them with buttons, a seek bar,
 * check boxes or a text field, and on confirm reports through callingBack, callingBackString or
 * callingBackCommand. Every dialog reuses the same instance fields: check_pos, check_box_list, the
 * long-press flags and the two Handlers.
 */
package ru.jaltavel.amc2023;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
 * One instance stands for one parameter. The constructor fixes its id, display name, type code,
 * starting value and text-input settings. btnParamStringListener reads those fields only when a
 * click arrives, and by then the constructor has set them. The many temp and flag fields are
 * scratch state for whichever dialog this instance opened last. They are not reset between
 * dialogs, so each branch loads the fields it relies on before it shows its dialog.
 */
public class BtnParamString extends RelativeLayout {
    /**
     * Every instance reports through this one static receiver. callingBackGoto handles the
     * navigation types and callingBack handles integer results. callingBackString carries typed
     * text, and callingBackCommand sends the command codes 0 and 1, which are the only codes used
     * here. Because the field is static, the last object stored in it receives the reports of all
     * buttons.
     */
    private static InterfaceBtnParamString loc_callback;
    /**
     * Status line of the calibration dialog (type 12). It is hidden when that dialog opens and
     * made visible with a progress text once the start button is pressed. It is kept in a field
     * rather than a local so the start handler, built later, can reach it.
     */
    private TextView TV_dlg_info;
    /**
     * Index of the selected check box in the list dialogs (types 10, 19, 32 and 35), and the
     * integer those dialogs report on confirm. It is a field, not a local, so it survives from one
     * dialog to the next. When a list dialog finds the stored value outside the entry's limits, it
     * does not reset check_pos, and the previous index is preselected and reported.
     */
    private int check_pos;
    /**
     * Holds the dialog most recently built by types 2, 8, 12, 13, 17, 18, 20, 21 or 33, since each
     * of those branches overwrites it when it creates its Dialog. The list dialogs, the slider
     * dialog and the language dialog do not set it.
     */
    private Dialog dialog_tmp;
    /**
     * Used by type 35 only. When true, the confirmed selection is reported as check_pos + 100
     * rather than check_pos. It is set from the stored value when the dialog opens and afterwards
     * follows the checked state of the extra INV box.
     */
    private boolean fl_in_inv;
    /**
     * Replaced each time a calibration dialog is built. The replacement closes that dialog on any
     * message, but only while fl_is_calibrating is true.
     */
    private Handler handler_send_cmd;
    /**
     * Replaced by each of the types 2, 8, 12, 17 and 20 with a handler tied to the dialog just
     * built. It redraws the edited value from the temp fields. Since it is a single field,
     * messages sent through it reach only the handler of the most recently opened of those
     * dialogs, and the type 20 handler ignores them.
     */
    private Handler handler_view_val;
    /**
     * Set to 300 each time a calibration run is started from the type 12 dialog.
     */
    private int cnt_timeout_delay_calibr = 0;
    /**
     * Long-press markers for the minus buttons. The plain flag serves the single-value steppers of
     * types 2, 12 and 17, and the suffixed ones serve the six fields of the date/time dialog. A
     * long click sets a flag. The click delivered on release then finds it set, clears it and
     * makes no single step, so a long press never ends with an extra step.
     */
    private boolean fl_long_press_minus = false;
    private boolean fl_long_press_minus_min = false;
    private boolean fl_long_press_minus_hour = false;
    private boolean fl_long_press_minus_day = false;
    private boolean fl_long_press_minus_date = false;
    private boolean fl_long_press_minus_month = false;
    private boolean fl_long_press_minus_year = false;
    /**
     * Plus-button counterparts of the minus flags, with the same cycle: set by a long click,
     * cleared by the click that follows on release, and tested by the date/time redraw handler to
     * choose which field to refresh.
     */
    private boolean fl_long_press_plus = false;
    private boolean fl_long_press_plus_min = false;
    private boolean fl_long_press_plus_hour = false;
    private boolean fl_long_press_plus_day = false;
    private boolean fl_long_press_plus_date = false;
    private boolean fl_long_press_plus_month = false;
    private boolean fl_long_press_plus_year = false;
    /**
     * Both counters are set back to 0 by every long click on any minus or plus button, so counting
     * for a new press always starts from zero whichever button was held before.
     */
    private int cnt_timer = 0;
    private int cnt_step = 0;
    /**
     * Working copy of the value being edited, with its limits, loaded from the parameter when a
     * dialog opens. The minus and plus steppers clamp temp_val to temp_val_min..temp_val_max, and
     * confirm sends temp_val. The list dialogs use the same three fields to test whether the
     * stored value is a valid index. In the date/time dialog temp_val_min holds the minute being
     * edited, not a lower limit.
     */
    private int temp_val = 0;
    private int temp_val_min = 0;
    private int temp_val_max = 0;
    /**
     * Hour, day, date, month and year being edited in the date/time dialog, each loaded from its
     * own parameter slot. Each wraps within its own range when stepped past an end, and none is
     * written back to a parameter before confirm.
     */
    private int temp_val_hour = 0;
    private int temp_val_day = 0;
    private int temp_val_date = 0;
    private int temp_val_month = 0;
    private int temp_val_year = 0;
    public final String TAG = "BtnParamString";
    /**
     * Amount one minus or plus tap adds or subtracts, read from the entry's GetStep when a stepper
     * dialog opens. The keyboard dialog of type 18 sets it to 1.
     */
    private int mpool_param_step = 1;
    private String mpool_param_val_str = "";
    /**
     * Check boxes of the list dialog that is open, where position i holds the box whose id is i.
     * Positions are used directly as selection values, so the list has to be empty when a list
     * dialog starts filling it. The confirm, back-button and Back-key handlers of every list
     * dialog clear it before closing.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();
    /**
     * True from the moment start is pressed in the calibration dialog until back, the Back key or
     * a handler_send_cmd message ends the run. The back paths send stop command 0 only while it is
     * true, so closing a dialog in which no run was started sends nothing.
     */
    private boolean fl_is_calibrating = false;

    /**
     * Click entry point. Types 0 and 34 navigate and type 22 sends a command. Types 1, 2, 8, 10,
     * 12, 13, 17, 18, 19, 20, 21, 32, 33 and 35 each build their own dialog, and any other type
     * does nothing. Most dialog branches nest two try blocks: the inner one logs the exception
     * message, and the outer one swallows anything else. A failure before show() leaves no dialog,
     * and a failure after show() leaves a dialog whose later listeners were never attached.
     */
    private final View.OnClickListener btnParamStringListener =
    new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.v(TAG, "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Type 0 is tested by its own if, outside the else-if chain below. After its
            // callingBackGoto call the chain is still evaluated, but no branch matches 0, so
            // nothing else happens.
            if (mpool_param_type == 0) {
                loc_callback.callingBackGoto(mpool_param_id);
            }
            // Type 34 navigates the same way as type 0, passing this button's parameter id as the
            // target.
            if (mpool_param_type == 34) {
                loc_callback.callingBackGoto(mpool_param_id);
            } else if (mpool_param_type == 22) {
                // Type 22 opens no dialog and sends command code 0 for this parameter at once.
                loc_callback.callingBackCommand(mpool_param_id, 0);
            } else if (mpool_param_type == 32) {
                // Type 32 offers a single choice from mpool_param_str_list. The check boxes are
                // created in code and added to the LL_sel_checkbox_list container of the
                // dialog_sel_all layout, with the parameter name as the title.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);

                        // The stored value doubles as the list index, with the entry's min and max
                        // as the valid range.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        // Only an in-range value replaces check_pos. For example, with min 0, max
                        // 3 and value 2, the third box is preselected. With value 7, check_pos
                        // keeps whatever the last list dialog left there.
                        if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                            check_pos = temp_val;
                        }

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // One box per string, each labelled with three leading spaces, text size
                        // 22, the app's selector drawable and 20/10 margins. setId(i) lets the
                        // shared tap handler recover the index from the view itself. That matches
                        // the box's position in check_box_list only because the list was emptied
                        // when the previous list dialog closed.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            lp.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(lp);

                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);

                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // Preselection. If check_pos is not a valid index, such as a leftover 5
                        // with only three strings, get throws IndexOutOfBoundsException, the inner
                        // catch logs it, and the dialog is never shown.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        // Gives the check boxes radio-button behaviour. A tap records the tapped
                        // box's id, unchecks every box, then checks the tapped one again. A tap on
                        // the box that is already checked leaves it checked rather than letting it
                        // toggle off, so exactly one box stays checked.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }

                                        check_box_list.get(check_pos).setChecked(true);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                            );
                        }

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Confirm marks the entry with state 1, reports the chosen
                                    // index, and empties the box list before closing so the next
                                    // list dialog again numbers its boxes from 0.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Back discards the choice without reporting. Only the box
                                    // list is reset, and check_pos keeps the last tapped index for
                                    // the next list dialog.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        dialog.setOnKeyListener(
                        new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                // Handles the hardware Back key like the back button, so the box
                                // list is emptied before the dialog closes. Returning true
                                // consumes the key so the dialog's own Back handling does not run.
                                // Other keys return false and reach default handling.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }
            } else if (mpool_param_type == 1) {

                // Type 1 is a slider dialog. The SeekBar counts from 0, so its position is the
                // value's offset above the entry's minimum. The minus and plus buttons move it one
                // position at a time.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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

                        // The three labels take their text from the entry's string getters, so
                        // their formatting is decided by GlobalParam, not here.
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        // Reads the entry's step into the shared field. The slider and its buttons
                        // below move in units of 1.
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        btn_minus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    // Moves the bar down one position. SeekBar.setProgress clamps
                                    // to 0..max, so a tap at either end changes nothing. Each real
                                    // move goes through onProgressChanged below, which updates the
                                    // entry and the label.
                                    seekBar.setProgress(seekBar.getProgress() - 1);

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    // Moves the bar up one position, clamped by SeekBar to its max
                                    // and routed through onProgressChanged like the minus button.
                                    seekBar.setProgress(seekBar.getProgress() + 1);

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);

                                    // The reported value adds the minimum back to the bar
                                    // position. For example, with min 10 and the bar at 15, it
                                    // sends 25. The bar is looked up again inside the handler
                                    // rather than captured from the local declared below.
                                    loc_callback.callingBack(mpool_param_id, seekBar.getProgress() + GlobalParam.param[mpool_param_id].GetValMin());
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);

                        // Tints the progress track and the thumb with the app's orange colour
                        // using SRC_ATOP, so the colour replaces the drawables' own colours while
                        // keeping their shapes.
                        Drawable progressDrawable = seekBar.getProgressDrawable();
                        final int orange = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                        progressDrawable.setColorFilter(orange, PorterDuff.Mode.SRC_ATOP);
                        Drawable thumb = seekBar.getThumb();
                        thumb.setColorFilter(orange, PorterDuff.Mode.SRC_ATOP);

                        // the seek bar works with offsets from the minimum value
                        seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax() - GlobalParam.param[mpool_param_id].GetValMin());
                        // For example, min 10, max 40 and value 25 give a bar max of 30 and a
                        // position of 15. Both calls run before the change listener is attached,
                        // so opening the dialog does not write to the parameter. A stored value
                        // below the minimum would give a negative position, which SeekBar clamps
                        // to 0.
                        seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal() - GlobalParam.param[mpool_param_id].GetValMin());


                        seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                // Every position change, including those made by the minus and
                                // plus buttons, writes min + progress into the entry at once and
                                // redraws the value text. The stored value has therefore already
                                // changed when back is pressed. Confirm adds only the state mark
                                // and the callback.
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
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Back only closes the dialog. Values written while the bar
                                    // was moved stay in the entry.
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }
            } else if (mpool_param_type == 2) {

                // Type 2 is a stepper showing the value with the entry's min and max. Short taps
                // step by mpool_param_step within the limits. While a long press is marked, the
                // release tap does not step, and handler_view_val, when messaged, writes temp_val
                // into the entry and redraws it.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    // Stores this dialog in dialog_tmp before the layout is set.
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

                        // Takes a copy of the value, limits and step here. The clamps in the
                        // button handlers use these copies rather than reading the entry again.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // A Handler created with no arguments is bound to the current thread's
                        // Looper, here the UI thread running onClick, so its handleMessage may
                        // touch the dialog's views. It copies temp_val into the entry and redraws
                        // the value text.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    // Because the long-click handler returns false, a release
                                    // after a long click also delivers this click. The flag tells
                                    // that case apart: a flagged release only clears the flag, and
                                    // an ordinary tap makes one step.
                                    if (!fl_long_press_minus) {
                                        // For example, value 5, step 2 and min 0 give 3. From 1
                                        // the result is -1, which is clamped to 0. The clamp pins
                                        // the value to the limit exactly rather than rejecting the
                                        // step.
                                        temp_val = temp_val - mpool_param_step;

                                        if (temp_val < temp_val_min) {
                                            temp_val = temp_val_min;
                                        }

                                        // The entry is written on every step, before confirm, and
                                        // back does not restore the earlier value.
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                                        // All three labels are rewritten from the entry's getters
                                        // after the step, so the min and max texts are refreshed
                                        // together with the value.
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        // Marks a held minus button. Resetting cnt_timer and cnt_step here ties
                        // any counting to this press only.
                        btn_minus.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                // Returning false leaves the long click unconsumed, which lets the
                                // view deliver the ordinary click on release. That click clears
                                // the flag set here.
                                return false;
                            }
                        }
                        );

                        btn_plus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus) {
                                        // For example, value 98, step 5 and max 100 give 103,
                                        // which is clamped to 100. At the maximum every further
                                        // tap stays at 100.
                                        temp_val = temp_val + mpool_param_step;

                                        if (temp_val > temp_val_max) {
                                            temp_val = temp_val_max;
                                        }

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    } else {
                                        // Clears the flag on the release that follows a long
                                        // press, so the next short tap steps normally.
                                        fl_long_press_plus = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    // Marks a held plus button and resets the counters, like the
                                    // minus long click, and returns false so the release click
                                    // clears the mark.
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Confirm marks state 1 and sends temp_val. After any tap,
                                    // temp_val equals what the steppers already stored in the
                                    // entry.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    // Back only closes. Steps already written into the entry
                                    // remain.
                                    dialog.cancel();


                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 10) {

                // Type 10 is a language choice. Its two check boxes come from the
                // dialog_sel_language layout rather than being built in code. It runs under a
                // single try whose catch is empty, so failures here are neither logged nor shown.
                try {

                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    Log.v(TAG, "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    dialog.setContentView(R.layout.dialog_sel_language);

                    // Preselection comes from parameter 39, not from this button's own entry, and
                    // is taken as is, without a limits check.
                    check_pos = GlobalParam.param[39].GetVal();

                    CheckBox checkBox0 = (CheckBox) dialog.findViewById(R.id.checkBox0);
                    CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.checkBox1);

                    // The two boxes must end up at positions 0 and 1 of check_box_list, which
                    // holds only if the list is empty here. The loop then gives ids and labels to
                    // as many positions as GlobalParam.Language has names. If there are more than
                    // two names, get throws, and the branch ends without a dialog.
                    check_box_list.add(checkBox0);
                    check_box_list.add(checkBox1);
                    for (int i = 0; i < GlobalParam.Language.length; i++) {
                        check_box_list.get(i).setId(i);

                        check_box_list.get(i).setText("   " + GlobalParam.Language[i]);

                        check_box_list.get(i).setVisibility(View.VISIBLE);
                    }
                    // A stored value that is not an index of the list, such as 2 with two boxes,
                    // throws here before show(), so no dialog appears.
                    check_box_list.get(check_pos).setChecked(true);

                    dialog.show();

                    checkBox0.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each language box sets its own fixed index instead of reading the
                            // view id, then unchecks every labelled box and re-checks itself so
                            // one stays selected.
                            check_pos = 0;
                            try {
                                for (int i = 0; i < GlobalParam.Language.length; i++) {
                                    check_box_list.get(i).setChecked(false);
                                }

                                check_box_list.get(check_pos).setChecked(true);

                            } catch (Exception e) {

                            }
                        }
                    }
                    );

                    checkBox1.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Second box, index 1, with the same uncheck-all-then-check step as
                            // the first.
                            check_pos = 1;
                            try {
                                for (int i = 0; i < GlobalParam.Language.length; i++) {
                                    check_box_list.get(i).setChecked(false);
                                }

                                check_box_list.get(check_pos).setChecked(true);

                            } catch (Exception e) {

                            }
                        }
                    }
                    );


                    Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                    button_confirm.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                GlobalParam.param[mpool_param_id].SetState(1);
                                // Confirm marks state 1 and reports the index under this button's
                                // own id, although the preselection was read from parameter 39. It
                                // clears the list before closing.
                                loc_callback.callingBack(mpool_param_id, check_pos);
                                check_box_list.clear();
                                dialog.cancel();

                            } catch (Exception e) {

                            }
                        }
                    }
                    );

                    ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                    IB_Back.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // Back and the Back key below both empty the box list before
                                // closing, so the next list dialog starts at index 0.
                                check_box_list.clear();
                                dialog.cancel();
                            } catch (Exception e) {

                            }
                        }
                    }
                    );

                    dialog.setOnKeyListener(
                    new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                check_box_list.clear();
                                dialog.cancel();
                                return true;
                            }
                            return false;
                        }
                    }
                    );
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 8) {
                // Type 8 edits date and time. Each of six fields has its own minus and plus
                // buttons, working copy and wrap range. Parameters 40 to 45 supply and receive
                // them in the order minute, hour, day, date, month and year. Nothing is written to
                // those parameters before confirm.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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
                        // The labels first show the stored strings from GetValStr, while the temp
                        // fields take the raw integers. From here on the labels are redrawn with
                        // the GlobalParam formatting helpers.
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

                        // The dialog is shown once all six fields are loaded. The handler and
                        // button listeners are attached after that.
                        dialog.show();


                        // Redraws one field per message, chosen by which long-press flag is set.
                        // The flags are checked in the order minute, hour, day, date, month, year,
                        // so if two are set only the first is redrawn, and if none is set the
                        // message does nothing. Unlike the single-value handlers, it writes no
                        // parameter.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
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

                        btn_minus_min.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    // The minute wraps downward: 0 minus 1 gives -1, which becomes
                                    // 59. Only the working copy and its label change.
                                    if (!fl_long_press_minus_min) {
                                        temp_val_min = temp_val_min - 1;

                                        if (temp_val_min < 0) {
                                            temp_val_min = 59;
                                        }

                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    } else {
                                        fl_long_press_minus_min = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus_min.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    // Each field button has its own flag so the redraw handler can
                                    // tell which field is being held. The shared counters are
                                    // reset, and returning false lets the release click clear the
                                    // flag.
                                    fl_long_press_minus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus_min.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus_min) {
                                        // The minute wraps upward: 59 plus 1 gives 60, which
                                        // becomes 0.
                                        temp_val_min = temp_val_min + 1;

                                        if (temp_val_min > 59) {
                                            temp_val_min = 0;
                                        }

                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    } else {
                                        fl_long_press_plus_min = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus_min.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_minus_hour.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_minus_hour) {
                                        // The hour runs from 0 to 23. Stepping down from 0 gives
                                        // 23.
                                        temp_val_hour = temp_val_hour - 1;

                                        if (temp_val_hour < 0) {
                                            temp_val_hour = 23;
                                        }

                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    } else {
                                        fl_long_press_minus_hour = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus_hour.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus_hour.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus_hour) {
                                        // Stepping the hour up from 23 gives 0.
                                        temp_val_hour = temp_val_hour + 1;

                                        if (temp_val_hour > 23) {
                                            temp_val_hour = 0;
                                        }

                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    } else {
                                        fl_long_press_plus_hour = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus_hour.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_minus_day.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_minus_day) {
                                        // The day runs from 1 to 7. Stepping down from 1 gives 7.
                                        // It is shown with StrFormatGetDay, the only field not
                                        // formatted by StrFormatGetTime.
                                        temp_val_day = temp_val_day - 1;

                                        if (temp_val_day < 1) {
                                            temp_val_day = 7;
                                        }

                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    } else {
                                        fl_long_press_minus_day = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus_day.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus_day.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus_day) {
                                        // Stepping the day up from 7 gives 1.
                                        temp_val_day = temp_val_day + 1;

                                        if (temp_val_day > 7) {
                                            temp_val_day = 1;
                                        }

                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    } else {
                                        fl_long_press_plus_day = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus_day.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );



                        btn_minus_date.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_minus_date) {
                                        // The date runs from 1 to 31 whatever the month. The month
                                        // field is not consulted, so 31 can be chosen together
                                        // with any month. Stepping down from 1 gives 31.
                                        temp_val_date = temp_val_date - 1;

                                        if (temp_val_date < 1) {
                                            temp_val_date = 31;
                                        }

                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    } else {
                                        fl_long_press_minus_date = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus_date.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus_date.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus_date) {
                                        // Stepping the date up from 31 gives 1.
                                        temp_val_date = temp_val_date + 1;

                                        if (temp_val_date > 31) {
                                            temp_val_date = 1;
                                        }

                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    } else {
                                        fl_long_press_plus_date = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus_date.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );



                        btn_minus_month.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_minus_month) {
                                        // The month runs from 1 to 12. Stepping down from 1 gives
                                        // 12.
                                        temp_val_month = temp_val_month - 1;

                                        if (temp_val_month < 1) {
                                            temp_val_month = 12;
                                        }

                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    } else {
                                        fl_long_press_minus_month = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus_month.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus_month.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus_month) {
                                        // Stepping the month up from 12 gives 1.
                                        temp_val_month = temp_val_month + 1;

                                        if (temp_val_month > 12) {
                                            temp_val_month = 1;
                                        }

                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    } else {
                                        fl_long_press_plus_month = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus_month.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_minus_year.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_minus_year) {
                                        // The year is kept between 22 and 50 and shown as a
                                        // two-part number by StrFormatGetTime. Stepping down from
                                        // 22 gives 50.
                                        temp_val_year = temp_val_year - 1;

                                        if (temp_val_year < 22) {
                                            temp_val_year = 50;
                                        }

                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    } else {
                                        fl_long_press_minus_year = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus_year.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus_year.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus_year) {
                                        // Stepping the year up from 50 gives 22. A stored year
                                        // outside 22..50 is accepted at load and is only pulled
                                        // into range once it is stepped past an end.
                                        temp_val_year = temp_val_year + 1;

                                        if (temp_val_year > 50) {
                                            temp_val_year = 22;
                                        }

                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    } else {
                                        fl_long_press_plus_year = false;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus_year.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Confirm writes all six working copies into parameters 40 to
                                    // 45 and then reports with value 0, so the receiver has to
                                    // read the fields from those parameters. This branch makes no
                                    // SetState(1) call.
                                    GlobalParam.param[40].SetVal(temp_val_min);
                                    GlobalParam.param[41].SetVal(temp_val_hour);
                                    GlobalParam.param[42].SetVal(temp_val_day);
                                    GlobalParam.param[43].SetVal(temp_val_date);
                                    GlobalParam.param[44].SetVal(temp_val_month);
                                    GlobalParam.param[45].SetVal(temp_val_year);
                                    loc_callback.callingBack(mpool_param_id, 0);
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    // Back drops all six working copies. The parameters keep the
                                    // values they had when the dialog opened.
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 12) {

                // Type 12 is a calibration dialog. Confirm stores a value the way the stepper
                // does, while start begins a run that hides the editing controls. A run ends with
                // back, the Back key or a handler_send_cmd message.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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
                        final TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                        // The status line starts hidden and is shown only once a run starts.
                        TV_dlg_info = (TextView) dialog.findViewById(R.id.TV_dlg_info);
                        TV_dlg_info.setVisibility(View.GONE);

                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());


                        // Parameters 53, 54 and 55 get a dialog with only start and back. No value
                        // can be changed or confirmed for them, though start still reports the
                        // loaded temp_val.
                        if ((mpool_param_id == 53)
                        || (mpool_param_id == 54)
                        || (mpool_param_id == 55)
                        ) {
                            btn_minus.setVisibility(View.GONE);
                            btn_plus.setVisibility(View.GONE);
                            button_confirm.setVisibility(View.GONE);
                            TV_dlg_set_val.setVisibility(View.GONE);
                            TV_dlg_min_val.setVisibility(View.GONE);
                            TV_dlg_max_val.setVisibility(View.GONE);
                        }


                        // The value, limits and step are copied for the steppers and for the value
                        // that start reports.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Same redraw handler as type 2: it writes temp_val into the entry and
                        // refreshes the value label when messaged.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        // Closes the dialog when a message arrives during a run. The flag is
                        // cleared first, so the next calibration dialog starts with it false. A
                        // message when no run is active is ignored.
                        handler_send_cmd = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                if (fl_is_calibrating == true) {
                                    fl_is_calibrating = false;

                                    dialog.cancel();
                                }
                            }
                        };

                        btn_minus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    // Same clamped stepping as type 2, but only the value label is
                                    // redrawn, since the min and max labels do not change.
                                    if (!fl_long_press_minus) {
                                        temp_val = temp_val - mpool_param_step;

                                        if (temp_val < temp_val_min) {
                                            temp_val = temp_val_min;
                                        }

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;

                                        if (temp_val > temp_val_max) {
                                            temp_val = temp_val_max;
                                        }

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_plus = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Confirm marks state 1, sends temp_val and closes. No
                                    // calibration command is sent on this path.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        button_start.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Start marks state 1 and sets the running flag before sending
                                    // anything. It then hides confirm, start, both steppers and
                                    // the value, so nothing can be edited during the run.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    fl_is_calibrating = true;


                                    button_confirm.setVisibility(View.GONE);
                                    button_start.setVisibility(View.GONE);
                                    btn_minus.setVisibility(View.GONE);
                                    btn_plus.setVisibility(View.GONE);
                                    TV_dlg_set_val.setVisibility(View.GONE);

                                    TV_dlg_info.setVisibility(View.VISIBLE);
                                    // The status text is fixed in code, not taken from a string
                                    // resource.
                                    TV_dlg_info.setText("Калибровка...");


                                    // The current temp_val is reported before command 1, so each
                                    // start carries the value shown even when confirm was never
                                    // pressed.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    cnt_timeout_delay_calibr = 300;

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Back during a run sends stop command 0 for the entry and
                                    // clears the flag before closing. Back outside a run only
                                    // closes.
                                    if (fl_is_calibrating == true) {
                                        fl_is_calibrating = false;

                                        loc_callback.callingBackCommand(mpool_param_id, 0);
                                    }
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        dialog.setOnKeyListener(
                        new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                // The hardware Back key follows the same rule: stop command 0 only
                                // during a run, then cancel, returning true so the default Back
                                // handling is skipped.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (fl_is_calibrating == true) {
                                        fl_is_calibrating = false;

                                        loc_callback.callingBackCommand(mpool_param_id, 0);
                                    }
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 13) {

                // Type 13 shows the current value with a reset button. Reset marks state 1, sends
                // command 1 and closes, and nothing is edited.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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


                        button_reset.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Command code 1 goes out without a value. The reset button's
                                    // handler does not use temp_val.
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        dialog.setOnKeyListener(
                        new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    // The Back key only closes this dialog and is consumed by
                                    // returning true.
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 17) {

                // Type 17 is the same stepper as type 2, using the same layout and long-press
                // flags. The limits are loaded and enforced but not displayed, and only the value
                // label is refreshed after a step.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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
                        // The min and max labels are blanked, so the clamp limits are not visible
                        // to the user.
                        TV_dlg_min_val.setText("");
                        TV_dlg_max_val.setText("");

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Same redraw handler as type 2, writing temp_val into the entry and
                        // refreshing the value label.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_minus) {
                                        temp_val = temp_val - mpool_param_step;

                                        if (temp_val < temp_val_min) {
                                            temp_val = temp_val_min;
                                        }

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_minus.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        btn_plus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    if (!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;

                                        if (temp_val > temp_val_max) {
                                            temp_val = temp_val_max;
                                        }

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    } else {
                                        fl_long_press_plus = false;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        btn_plus.setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {

                                }

                                return false;
                            }
                        }
                        );

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Confirm marks state 1 and sends temp_val, which the steppers
                                    // have already stored in the entry.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 18) {

                // Type 18 takes a number typed on a keyboard, shown with fixed 0000 and 9999
                // labels. The EditText uses the key listener, input type and filters passed to the
                // constructor.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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
                        // The starting text is the constructor's mpool_param_val, formatted by
                        // StrFormat with mode 11, not the parameter entry's current value.
                        ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val, 11));
                        ET_dlg_set_val.setFilters(mFilterArray);

                        // The temp fields are seeded from the constructor value with a fixed
                        // 0..9999 range and step 1. Confirm replaces temp_val with the parsed
                        // text.
                        temp_val = mpool_param_val;
                        temp_val_min = 0;
                        temp_val_max = 9999;
                        mpool_param_step = 1;

                        dialog.show();


                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // The parse runs after SetState(1). Empty or non-numeric text
                                    // throws NumberFormatException, the catch swallows it, and the
                                    // dialog stays open with the state already marked. No range
                                    // check follows, so the 0000..9999 labels do not limit what is
                                    // sent.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());

                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );


                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 19) {


                // Type 19 uses the same check-box list as type 32, built from
                // mpool_param_str_list, preselected from the stored value when it is within the
                // limits, and reporting the chosen index.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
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
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            lp.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(lp);

                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);

                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // As in type 32, an out-of-range check_pos throws here before show(), and
                        // the inner catch logs it.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped view's id is its list index, because ids were
                                    // assigned from the loop counter.
                                    check_pos = v.getId();
                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }

                                        check_box_list.get(check_pos).setChecked(true);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                            );
                        }

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Confirm marks state 1, reports the index and clears the list
                                    // before closing.
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        dialog.setOnKeyListener(
                        new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }
            } else if (mpool_param_type == 20) {
                // Type 20 is free text edited in dialog_set_str and reported unparsed as a string.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_str);

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);

                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");

                        final EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // The starting text comes from the entry's GetValString, not its numeric
                        // value.
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());
                        ET_dlg_set_val.setFilters(mFilterArray);
                        dialog.show();

                        // An empty handler replaces the previous one, so redraw messages sent
                        // while this is the latest dialog are ignored.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                            }
                        };

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // The text is reported exactly as typed, empty included, after
                                    // state 1 is set.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            } else if (mpool_param_type == 21) {

                // Type 21 is keyboard entry like type 18, but seeded from the parameter entry,
                // with its real limits shown and enforced on confirm.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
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


                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // State 1 is already set before the parse. Text that cannot be
                                    // parsed throws and leaves the dialog open with no message.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());

                                    // The limits are inclusive. For example, with limits 5..60,
                                    // text 75 fails the check, shows the toast and keeps the
                                    // dialog open for another try, while 60 is reported and closes
                                    // it.
                                    if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    } else {
                                        // A short toast says the value is not allowed. Nothing is
                                        // reported.
                                        Toast toast = Toast.makeText(mContext, "недопустимое значение!!!", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                        );


                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }
            } else if (mpool_param_type == 35) {


                // Type 35 is a check-box list with an extra INV box. Values from min+100 to
                // max+100 encode the same choices with INV set.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();


                        // values shifted by 100 select the inverted variant
                        fl_in_inv = false;
                        if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                            check_pos = temp_val;
                            fl_in_inv = false;
                        } else if ((temp_val >= (temp_val_min + 100))
                                && (temp_val <= (temp_val_max + 100))
                                )
                        {
                            // For example, with limits 0..3 and a stored value of 102, 102 is
                            // outside 0..3 but inside 100..103, so box 2 and INV start checked. A
                            // value in neither range leaves check_pos from before and INV cleared.
                            check_pos = temp_val - 100;
                            fl_in_inv = true;
                        }

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // The extra pass creates the INV box at index length, after all the list
                        // items, with the same styling.
                        for (int i = 0; i < mpool_param_str_list.length + 1; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            if (i < mpool_param_str_list.length) {
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            } else {
                                tmpCheckBox.setText("   " + "INV");
                            }
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            lp.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(lp);

                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);

                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // An item box and the INV box can be checked together. Item taps clear
                        // only indices below length, so INV keeps its own state.
                        check_box_list.get(check_pos).setChecked(true);
                        if (fl_in_inv == true) {
                            check_box_list.get(mpool_param_str_list.length).setChecked(true);
                        }

                        dialog.show();

                        // Item boxes get the same radio-style handler as the other lists: record
                        // the id, uncheck all items, re-check the tapped one.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    check_pos = v.getId();

                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }

                                        check_box_list.get(check_pos).setChecked(true);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                            );

                            // The item loop attaches the INV listener again on every pass. Each
                            // call replaces the previous listener, leaving a single identical
                            // handler.
                            check_box_list.get(mpool_param_str_list.length).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        // A CheckBox toggles itself before its click listener
                                        // runs, so the flag follows the box's new checked state.
                                        if (check_box_list.get(mpool_param_str_list.length).isChecked()
                                        == false) {
                                            fl_in_inv = false;
                                        } else {
                                            fl_in_inv = true;
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            );
                        }

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // With INV set, 100 is added back: box 2 with INV sends 102,
                                    // and without INV it sends 2.
                                    if (fl_in_inv == true) {
                                        loc_callback.callingBack(mpool_param_id, check_pos + 100);
                                    } else {
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                    }
                                    check_box_list.clear();
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        dialog.setOnKeyListener(
                        new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        }
                        );
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }
            } else if (mpool_param_type == 33) {
                // Type 33 is password entry. The typed text is reported as a string, with no state
                // mark and no length or content check here.
                try {
                    final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_in_password);

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm_input_password);

                        final EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_input_password);
                        // The input field uses the constructor's key listener, input type and
                        // filters, like the other keyboard dialogs, and starts empty.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setFilters(mFilterArray);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();

                        // This layout has its own back button. The generic IB_Back is wired as
                        // well, and both only close.
                        ImageButton IB_Back_input_password = (ImageButton) dialog.findViewById(R.id.IB_Back_input_password);

                        dialog.show();

                        IB_Back_input_password.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        button_confirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // The text goes out through callingBackString under this
                                    // button's id, and the dialog closes whatever the receiver
                                    // does with it.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();

                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    dialog.cancel();
                                } catch (Exception e) {

                                }
                            }
                        }
                        );

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    /**
     * Context for building dialogs, check boxes, toasts and colour lookups. It is the context
     * given to the constructor.
     */
    private Context mContext;
    /**
     * Code that btnParamStringListener dispatches on to choose navigation, a command or one of the
     * dialog kinds.
     */
    private int mpool_param_type;
    private View tmp_obj;
    /**
     * Index into GlobalParam.param for the entry being edited, and the id passed with every
     * callback.
     */
    private int mpool_param_id;
    /**
     * Title text shown at the top of every dialog.
     */
    private String mpool_param_name;
    /**
     * Integer given to the constructor. Only the type 18 dialog uses it, as its starting number.
     */
    private int mpool_param_val;
    /**
     * Input settings handed to the EditText of the keyboard, text and password dialogs (types 18,
     * 20, 21 and 33). They are applied as given, so the caller decides what may be typed.
     */
    private KeyListener mKeyListener;
    private int mInputType;
    private InputFilter[] mFilterArray;
    /**
     * Option labels for the list dialogs 19, 32 and 35. Their count fixes how many boxes are built
     * and which indices are valid.
     */
    private String[] mpool_param_str_list;

    /**
     * Copies every argument into fields, then calls initComponent, and assigns tmp_obj last. The
     * listener field was initialised before this body runs but reads these fields only at click
     * time.
     */
    public BtnParamString(Context context, int pool_param_id, String pool_param_name, int type, int val, KeyListener kl,
            int it, InputFilter[] mFa) {
        super(context);
        mContext = context;
        mpool_param_id = pool_param_id;
        mpool_param_name = pool_param_name;
        mpool_param_type = type;
        mpool_param_val = val;
        mKeyListener = kl;
        mInputType = it;
        mFilterArray = mFa;
        initComponent();
        tmp_obj = this;
    }

}
