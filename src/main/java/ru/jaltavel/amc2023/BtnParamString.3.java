/*
 * Builds a tappable parameter row. A tap either sends a navigation or command request through a
 * shared callback, or opens an editing dialog picked by the type code given to the constructor.
 * The dialogs read the current value, its limits and its step from GlobalParam.param at the
 * parameter's index. The user changes a working copy held in the temp_val fields, and confirm
 * hands the result to the static InterfaceBtnParamString callback, in most branches after
 * SetState(1). Several instance fields are shared across openings: check_pos and check_box_list
 * for option lists, the long-press flags and counters for the +/- buttons, and the two Handler
 * fields, which each opening replaces with handlers bound to its own dialog.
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
 * A RelativeLayout with no child views of its own in this code. All of its behaviour comes from
 * the click listener installed in initComponent. The only constructor takes the parameter index
 * and type code directly, so instances are created in code rather than inflated from XML.
 */
public class BtnParamString extends RelativeLayout {
    /**
     * Log tag for the verbose logging below. It is an instance field, not static, so each instance
     * holds its own copy of the simple class name.
     */
    public final String TAG = BtnParamString.class.getSimpleName();

    /**
     * Reused across dialogs and emptied by the confirm and back handlers and on every click of the
     * button. A leftover entry would shift the indices that check_pos relies on.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();

    //
    private InputFilter mFilterArray[];
    /**
     * Together with mFilterArray and mInputType, this holds the defaults captured from a plain
     * EditText in initComponent. The keyboard, string and password dialogs apply these three to
     * their EditText, so its input behaviour comes from these defaults rather than from what the
     * dialog layout declares.
     */
    private KeyListener mKeyListener;
    private int mInputType;

    // СЛУЖЕБНЫЕ ПЕРЕМЕННЫЕ
    private boolean fl_is_calibrating = false;
    /**
     * Index of the ticked option in the list dialogs and the language dialog. It survives between
     * openings. When the stored value lies outside min..max, a list dialog falls back to the index
     * picked last, or 0 on a fresh instance. The type 35 dialog keeps the inversion offset out of
     * this index.
     */
    private int check_pos;
    /**
     * Set when the type 35 selection carries the inversion mark. Confirm in that dialog adds 100
     * to check_pos while it is true.
     */
    private boolean fl_in_inv;
    /**
     * Replaced by the step dialogs and the date/time dialog with a Handler tied to the dialog just
     * opened. On any message it redraws the working value, and in the step dialogs it also writes
     * that value into GlobalParam.param. The string dialog installs one that ignores messages.
     */
    private Handler handler_view_val;
    /**
     * Assigned only when the calibration dialog opens. Any message it then receives while
     * fl_is_calibrating is set clears the flag and closes that dialog.
     */
    private Handler handler_send_cmd;
    /**
     * Context from the constructor. Every Dialog, CheckBox and Toast here is built from it. A
     * Dialog needs a context that can host a window, such as an Activity.
     */
    private Context mContext;
    /**
     * Dialog selector read on each tap. Codes 0 and 34 navigate, and 22 sends a command. Codes 1,
     * 2, 8, 10, 12, 13, 17, 18, 19, 20, 21, 32, 33 and 35 open dialogs. Any other code makes a tap
     * do nothing beyond clearing check_box_list.
     */
    private int mpool_param_type;
    /**
     * Index into GlobalParam.param for the edited value. It is also the id passed back through the
     * callback in each branch, including the date/time and language dialogs, which read other
     * parameter slots.
     */
    private int mpool_param_id;
    /**
     * Title text placed in the header view of each dialog.
     */
    private String mpool_param_name;
    /**
     * Starting number for the type 18 keyboard dialog. That dialog takes its start value from this
     * field instead of reading GlobalParam.param.
     */
    private int mpool_param_val;
    /**
     * Amount the +/- buttons add or subtract. Each step dialog reloads it from GetStep when it
     * opens, and the keyboard dialog sets it to 1.
     */
    private int mpool_param_step = 1;
    private String mpool_param_val_str = "";
    /**
     * Option labels for list dialogs 32, 19 and 35. Its length fixes how many CheckBoxes are
     * built, and label position i becomes the value i sent on confirm (type 35 adds 100 when
     * inversion is on).
     */
    private String[] mpool_param_str_list;
    /**
     * Static, so one callback is shared by every BtnParamString instance. Results, navigation
     * requests, string values and device commands all leave this class through it.
     */
    private static InterfaceBtnParamString loc_callback;
    private View tmp_obj;
    /**
     * Holds the most recent dialog opened by types 2, 8, 12, 13, 17, 18, 20, 21 and 33. The
     * slider, language and list dialogs do not record themselves here.
     */
    private Dialog dialog_tmp;
    /**
     * Status text of the calibration dialog. It is kept in a field so the start handler can reach
     * it. It starts hidden and shows the progress text once calibration begins.
     */
    private TextView TV_dlg_info;
    /**
     * Set to 300 by the calibration start handler, after the start request has gone out through
     * the callback.
     */
    private int cnt_timeout_delay_calibr = 0;

    // Флаги длительного нажатия кнопок +/-
    private boolean fl_long_press_minus = false;
    /**
     * One flag per +/- button and direction. A long press sets it. Because onLongClick returns
     * false, Android still delivers a click when the finger lifts; that click sees the flag,
     * clears it and skips its single step. The plain minus/plus pair serves dialogs 2, 12 and 17,
     * and the suffixed pairs serve the date/time fields.
     */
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
     * Reset to 0, together with cnt_step, at the start of each long press on any +/- button.
     */
    private int cnt_timer = 0;
    private int cnt_step = 0;

    // Временные значения, редактируемые в диалогах
    private int temp_val = 0;
    /**
     * Working copies edited inside a dialog. temp_val and its limits temp_val_min and temp_val_max
     * serve the single-value dialogs. The date/time dialog reuses temp_val_min for its minute
     * field alongside the hour, day, date, month and year fields. These copies reach
     * GlobalParam.param only through SetVal calls in the step handlers or on confirm.
     */
    private int temp_val_min = 0;
    private int temp_val_max = 0;
    private int temp_val_hour = 0;
    private int temp_val_day = 0;
    private int temp_val_date = 0;
    private int temp_val_month = 0;
    private int temp_val_year = 0;

    /**
     * Stores the parameter index and the type code that drive every later tap, then installs the
     * click listener through initComponent.
     */
    public BtnParamString(Context context, final int pool_param_id, final int type){
        super(context);
        mContext = context;
        mpool_param_id = pool_param_id;
        mpool_param_type = type;
        initComponent();
        tmp_obj = this;
    }

    /**
     * A throwaway EditText, never attached to a layout, supplies the platform's default key
     * listener, input type and filters. The dialogs copy them onto their own EditText, which
     * resets those fields to the behaviour of a plain EditText.
     */
    private void initComponent() {
        EditText defaults = new EditText(mContext);
        mKeyListener = defaults.getKeyListener();
        mInputType = defaults.getInputType();
        mFilterArray = defaults.getFilters();
        setOnClickListener(btnParamStringListener);
    }

    /**
     * Single entry point for every tap, choosing its behaviour from mpool_param_type. Type 0 is
     * tested on its own before the main if-else chain. That chain has no branch for 0, so a type 0
     * tap makes exactly one navigation call and opens no dialog.
     */
    private final View.OnClickListener btnParamStringListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v(TAG, "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Cleared before any branch runs. The language dialog depends on this, because it
            // appends its two boxes at indices 0 and 1 without checking the list's size first.
            check_box_list.clear();
            if (mpool_param_type == 0) {
                // Asks the callback to navigate for this parameter. No dialog is built and
                // SetState is not called.
                loc_callback.callingBackGoto(mpool_param_id);
            }
            if (mpool_param_type == 34) {
                loc_callback.callingBackGoto(mpool_param_id);
            } else if (mpool_param_type == 22) {
                // Sends command code 0 for this parameter straight away, with no dialog and no
                // SetState call.
                loc_callback.callingBackCommand(mpool_param_id, 0);
            } else if (mpool_param_type == 32) {
                // Option-list dialog. One CheckBox is built per label and kept in check_box_list,
                // so a box's position in the list, its view id and its label index are the same
                // number.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        // The value and its limits are read once, when the dialog opens. The
                        // limits are used only to decide whether the value can serve as a box
                        // index.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // The stored value becomes the box index only when it lies within
                        // min..max. For example, value 2 with limits 0..4 ticks the third box,
                        // while value 7 leaves check_pos at whatever index it held before.
                        if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                            check_pos = temp_val;
                        }

                        // checkbox
                        LinearLayout LL_sel_checkbox_list = dialog.findViewById(R.id.LL_sel_checkbox_list);
                        CheckBox tmpCheckBox;
                        // Boxes get ids 0..n-1 so the shared click listener further down can
                        // recover the index with v.getId().
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            // getResources() here is this row view's own resources. The colour and
                            // the checkbox drawable are looked up again for each box.
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            // setMargins takes pixels, so the 20 and 10 gaps are not scaled by
                            // screen density. When the box is added, the LinearLayout converts
                            // these MarginLayoutParams into its own kind, keeping the margins.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // Ticks the starting choice before the dialog appears. If check_pos is not
                        // below the number of labels, get throws; the inner catch logs it, and the
                        // dialog is never shown.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        // Listeners are attached after show. A tap first lets the CheckBox toggle
                        // itself. This handler then unticks every box and re-ticks the tapped one,
                        // so tapping an already ticked box leaves it ticked and the group behaves
                        // like radio buttons.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(new View.OnClickListener() {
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
                            });
                        }

                        // Confirm sends the index, not the label text: ticking the fourth box
                        // sends 3. SetState(1) runs first, then the callback, and the list is
                        // emptied before the dialog closes.
                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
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

                        // Back leaves the parameter and its state as they were. Only the shared
                        // list is emptied and the dialog closed.
                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // The hardware back key gets the same cleanup. It returns true so the
                        // dialog's default back handling does not also run; other keys fall
                        // through by returning false.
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
                        // Any exception while building the dialog ends up here. Steps that ran
                        // before the throw, such as a ticked box or an attached listener, are not
                        // undone.
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 1) {
                // Slider dialog for a bounded value. Unlike the step dialogs, it edits through a
                // SeekBar, and each change of the slider is written into GlobalParam.param at
                // once, before confirm.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_seek_bar);
                        ImageButton btn_minus = dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                        // The three labels show the parameter's own formatted strings. Only the
                        // value label is refreshed later, from the slider listener.
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Minus moves the slider back one position. SeekBar keeps progress within
                        // 0..max, and when the position changes, the change listener updates both
                        // the parameter and the value label.
                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                                    seekBar.setProgress(seekBar.getProgress() - 1);
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Plus moves the slider forward one position. At the maximum the SeekBar
                        // keeps progress where it is, so no change is reported.
                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                                    seekBar.setProgress(seekBar.getProgress() + 1);
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Turns the slider position back into a value. For example, progress 15
                        // with minimum 10 sends 25. The number is taken from the SeekBar, not from
                        // temp_val.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                                    loc_callback.callingBack(mpool_param_id, seekBar.getProgress() + GlobalParam.param[mpool_param_id].GetValMin());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Progress track and thumb are tinted with the same colour, drawn over the
                        // existing drawables using SRC_ATOP.
                        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
                        int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        // The range is set before the progress. The SeekBar works in offsets from
                        // the minimum because its range starts at 0. For example, min 10, max 300
                        // and value 250 give max 290, which must be in place before progress 240
                        // can be set without being cut to the default maximum of 100.
                        seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax()-GlobalParam.param[mpool_param_id].GetValMin());
                        seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal()-GlobalParam.param[mpool_param_id].GetValMin());
                        // The listener is attached after the initial setProgress, so opening the
                        // dialog does not write the value back. Later changes, whether dragged or
                        // made with the +/- buttons, call SetVal(min + progress) immediately.
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        // При изменении ползунка на экране обновляем переданное значение
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        GlobalParam.param[mpool_param_id].SetVal(GlobalParam.param[mpool_param_id].GetValMin() + progress);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }

                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                }
                        );

                        // Cancel does not restore the opening value. Any slider movement already
                        // written through SetVal stays in GlobalParam.param, though SetState and
                        // the callback are skipped.
                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 2) {
                // Step dialog. The +/- buttons move temp_val by the parameter's step within
                // min..max, write each step into GlobalParam.param, and refresh all three labels.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param);
                        ImageButton btn_minus = dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        // The working copy, bounds and step are captured once when the dialog
                        // opens. The +/- handlers below clamp against these copies, not against
                        // live reads of the parameter.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Handler для обновления значений на экране при длительном нажатии на кнопки +/-
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        // Clamped at the lower limit rather than wrapped. With
                                        // step 5 and min 0, a value of 3 goes to 0, not -2.
                                        temp_val = temp_val - mpool_param_step;
                                        if (temp_val < temp_val_min)
                                            temp_val = temp_val_min;

                                        // Each single step is written to GlobalParam.param right
                                        // away. The min and max labels are redrawn as well, from
                                        // the parameter's own strings.
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    }
                                    else {
                                        // This is the click Android delivers on release after a
                                        // long press. It only clears the flag, so releasing the
                                        // button adds no extra step.
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Returning false leaves the long press unconsumed, which is why the
                        // release click above still arrives. The shared counters restart from zero
                        // for the new press.
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        // Mirror of the minus step, clamped at the upper limit.
                                        // For example, max 100, step 5 and value 98 give 100.
                                        temp_val = temp_val + mpool_param_step;
                                        if (temp_val > temp_val_max)
                                            temp_val = temp_val_max;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    }
                                    else {
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Same long-press pattern as minus. This flag is the one the plus click
                        // handler checks and clears on release.
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        // Marks state 1, then reports temp_val, which is the same number the step
                        // handlers have already written with SetVal.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Back skips the callback and SetState, but steps already written into
                        // GlobalParam.param stay there.
                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 10) {
                // выбор языка
                try {
                    // Language dialog with two fixed CheckBoxes from the layout. The current
                    // choice comes from GlobalParam.param[39], not from mpool_param_id, though
                    // confirm reports under mpool_param_id. Any exception here goes to the outer
                    // catch, which logs nothing.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    Log.v(TAG, "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    dialog.setContentView(R.layout.dialog_sel_language);
                    // Parameter 39 must hold 0 or 1, because its value indexes the two-entry box
                    // list below.
                    check_pos = GlobalParam.param[39].GetVal();
                    CheckBox checkBox0 = dialog.findViewById(R.id.checkBox0);
                    CheckBox checkBox1 = dialog.findViewById(R.id.checkBox1);
                    // The list is empty at this point because the tap cleared it, so checkBox0
                    // lands at index 0 and checkBox1 at index 1.
                    check_box_list.add(checkBox0);
                    check_box_list.add(checkBox1);
                    // The loop indexes the two-entry list up to GlobalParam.Language.length, so
                    // that array may hold at most two names. A longer one throws here, and the
                    // dialog is dropped without being shown.
                    for (int i = 0; i < GlobalParam.Language.length; i++) {
                        check_box_list.get(i).setId(i);
                        check_box_list.get(i).setText("   " + GlobalParam.Language[i]);
                        check_box_list.get(i).setVisibility(View.VISIBLE);
                    }
                    check_box_list.get(check_pos).setChecked(true);

                    dialog.show();

                    // Each box hard-codes its own index instead of reading the view id. After
                    // unticking both, it re-ticks itself, so the pair acts as a radio group.
                    checkBox0.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                check_pos = 0;
                                for (int i = 0; i < GlobalParam.Language.length; i++) {
                                    check_box_list.get(i).setChecked(false);
                                }
                                check_box_list.get(check_pos).setChecked(true);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Same as the first box, with index 1.
                    checkBox1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                check_pos = 1;
                                for (int i = 0; i < GlobalParam.Language.length; i++) {
                                    check_box_list.get(i).setChecked(false);
                                }
                                check_box_list.get(check_pos).setChecked(true);
                            } catch (Exception e) {
                            }
                        }
                    });

                    Button button_confirm = dialog.findViewById(R.id.button_confirm);
                    // Sends the chosen index, 0 or 1, after SetState(1), then empties the shared
                    // list before closing.
                    button_confirm.setOnClickListener(new View.OnClickListener() {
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

                    // Back and the hardware back key below only empty the list and close.
                    // Parameter 39 is left untouched.
                    ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                    IB_Back.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                check_box_list.clear();
                                dialog.cancel();
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Consumes the back key so the dialog's default back handling does not run
                    // twice; other keys are passed on.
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
                }
            } else if (mpool_param_type == 8) {
                // Date/time dialog that edits six separate parameters through their own +/- pairs.
                // Unlike the single-value dialogs, nothing is written to GlobalParam.param until
                // confirm.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_date_time);

                        ImageButton btn_minus_min = dialog.findViewById(R.id.btn_minus_min);
                        ImageButton btn_minus_hour = dialog.findViewById(R.id.btn_minus_hour);
                        ImageButton btn_minus_day = dialog.findViewById(R.id.btn_minus_day);
                        ImageButton btn_minus_date = dialog.findViewById(R.id.btn_minus_date);
                        ImageButton btn_minus_month = dialog.findViewById(R.id.btn_minus_month);
                        ImageButton btn_minus_year = dialog.findViewById(R.id.btn_minus_year);

                        ImageButton btn_plus_min = dialog.findViewById(R.id.btn_plus_min);
                        ImageButton btn_plus_hour = dialog.findViewById(R.id.btn_plus_hour);
                        ImageButton btn_plus_day = dialog.findViewById(R.id.btn_plus_day);
                        ImageButton btn_plus_date = dialog.findViewById(R.id.btn_plus_date);
                        ImageButton btn_plus_month = dialog.findViewById(R.id.btn_plus_month);
                        ImageButton btn_plus_year = dialog.findViewById(R.id.btn_plus_year);

                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");

                        // Each field's label and working copy come from its own parameter, 40
                        // through 45. The wrap ranges used below (0..59, 0..23, 1..7, 1..31,
                        // 1..12, 22..50) match the minute, hour, day, date, month and year names
                        // of the temp_val fields.
                        TextView TV_dlg_set_val_min = dialog.findViewById(R.id.TV_dlg_set_val_min);
                        TV_dlg_set_val_min.setText(GlobalParam.param[40].GetValStr());
                        temp_val_min = GlobalParam.param[40].GetVal();
                        TextView TV_dlg_set_val_hour = dialog.findViewById(R.id.TV_dlg_set_val_hour);
                        TV_dlg_set_val_hour.setText(GlobalParam.param[41].GetValStr());
                        temp_val_hour = GlobalParam.param[41].GetVal();
                        TextView TV_dlg_set_val_day = dialog.findViewById(R.id.TV_dlg_set_val_day);
                        TV_dlg_set_val_day.setText(GlobalParam.param[42].GetValStr());
                        temp_val_day = GlobalParam.param[42].GetVal();
                        TextView TV_dlg_set_val_date = dialog.findViewById(R.id.TV_dlg_set_val_date);
                        TV_dlg_set_val_date.setText(GlobalParam.param[43].GetValStr());
                        temp_val_date = GlobalParam.param[43].GetVal();
                        TextView TV_dlg_set_val_month = dialog.findViewById(R.id.TV_dlg_set_val_month);
                        TV_dlg_set_val_month.setText(GlobalParam.param[44].GetValStr());
                        temp_val_month = GlobalParam.param[44].GetVal();
                        TextView TV_dlg_set_val_year = dialog.findViewById(R.id.TV_dlg_set_val_year);
                        TV_dlg_set_val_year.setText(GlobalParam.param[45].GetValStr());
                        temp_val_year = GlobalParam.param[45].GetVal();

                        dialog.show();

                        // Обновляем на экране поле, кнопка которого удерживается
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if ((fl_long_press_plus_min) || (fl_long_press_minus_min)){
                                    TextView TV_dlg_set_val_min = dialog.findViewById(R.id.TV_dlg_set_val_min);
                                    TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                } else if ((fl_long_press_plus_hour) || (fl_long_press_minus_hour)){
                                    TextView TV_dlg_set_val_hour = dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                    TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                } else if ((fl_long_press_plus_day) || (fl_long_press_minus_day)){
                                    TextView TV_dlg_set_val_day = dialog.findViewById(R.id.TV_dlg_set_val_day);
                                    TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                } else if ((fl_long_press_plus_date) || (fl_long_press_minus_date)){
                                    TextView TV_dlg_set_val_date = dialog.findViewById(R.id.TV_dlg_set_val_date);
                                    TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                } else if ((fl_long_press_plus_month) || (fl_long_press_minus_month)){
                                    TextView TV_dlg_set_val_month = dialog.findViewById(R.id.TV_dlg_set_val_month);
                                    TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                } else if ((fl_long_press_plus_year) || (fl_long_press_minus_year)){
                                    TextView TV_dlg_set_val_year = dialog.findViewById(R.id.TV_dlg_set_val_year);
                                    TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                }
                            }
                        };

                        btn_minus_min.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_min) {
                                        // Wraps instead of clamping: minute 0 minus one becomes
                                        // 59. Only the label changes here.
                                        temp_val_min = temp_val_min - 1;
                                        if (temp_val_min < 0)
                                            temp_val_min = 59;

                                        TextView TV_dlg_set_val_min = dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    }
                                    else {
                                        fl_long_press_minus_min = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // One flag per field and direction, so the handler above can tell which
                        // label a long press is driving.
                        btn_minus_min.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_min.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_min) {
                                        // Minute 59 plus one wraps to 0. The label is redrawn, but
                                        // the value stays in temp_val_min until confirm.
                                        temp_val_min = temp_val_min + 1;
                                        if (temp_val_min > 59)
                                            temp_val_min = 0;

                                        TextView TV_dlg_set_val_min = dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    }
                                    else {
                                        fl_long_press_plus_min = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on minute plus sets its own flag. The release click then
                        // clears that flag instead of stepping.
                        btn_plus_min.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_hour.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_hour) {
                                        // Hour 0 minus one wraps to 23.
                                        temp_val_hour = temp_val_hour - 1;
                                        if (temp_val_hour < 0)
                                            temp_val_hour = 23;

                                        TextView TV_dlg_set_val_hour = dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    }
                                    else {
                                        fl_long_press_minus_hour = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on hour minus. The handler checks the minute flags before the
                        // hour flags.
                        btn_minus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_hour.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_hour) {
                                        // Hour 23 plus one wraps to 0.
                                        temp_val_hour = temp_val_hour + 1;
                                        if (temp_val_hour > 23)
                                            temp_val_hour = 0;

                                        TextView TV_dlg_set_val_hour = dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    }
                                    else {
                                        fl_long_press_plus_hour = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on hour plus. It shares the cnt_timer and cnt_step reset with
                        // every other +/- button.
                        btn_plus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_day.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_day) {
                                        // The weekday runs from 1 to 7: 1 minus one wraps to 7.
                                        // The label uses the day formatter rather than the numeric
                                        // one.
                                        temp_val_day = temp_val_day - 1;
                                        if (temp_val_day < 1)
                                            temp_val_day = 7;

                                        TextView TV_dlg_set_val_day = dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    }
                                    else {
                                        fl_long_press_minus_day = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on day minus. This flag routes handler messages to the day
                        // label.
                        btn_minus_day.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_day.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_day) {
                                        // Day 7 plus one wraps to 1.
                                        temp_val_day = temp_val_day + 1;
                                        if (temp_val_day > 7)
                                            temp_val_day = 1;

                                        TextView TV_dlg_set_val_day = dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    }
                                    else {
                                        fl_long_press_plus_day = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on day plus.
                        btn_plus_day.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_date.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_date) {
                                        // The day of month runs over a fixed 1..31, whatever month
                                        // is chosen: 1 minus one becomes 31.
                                        temp_val_date = temp_val_date - 1;
                                        if (temp_val_date < 1)
                                            temp_val_date = 31;

                                        TextView TV_dlg_set_val_date = dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    }
                                    else {
                                        fl_long_press_minus_date = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on date minus.
                        btn_minus_date.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_date.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_date) {
                                        // 31 plus one wraps to 1.
                                        temp_val_date = temp_val_date + 1;
                                        if (temp_val_date > 31)
                                            temp_val_date = 1;

                                        TextView TV_dlg_set_val_date = dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    }
                                    else {
                                        fl_long_press_plus_date = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on date plus.
                        btn_plus_date.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_month.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_month) {
                                        // Month 1 minus one wraps to 12.
                                        temp_val_month = temp_val_month - 1;
                                        if (temp_val_month < 1)
                                            temp_val_month = 12;

                                        TextView TV_dlg_set_val_month = dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    }
                                    else {
                                        fl_long_press_minus_month = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on month minus.
                        btn_minus_month.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_month.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_month) {
                                        // Month 12 plus one wraps to 1.
                                        temp_val_month = temp_val_month + 1;
                                        if (temp_val_month > 12)
                                            temp_val_month = 1;

                                        TextView TV_dlg_set_val_month = dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    }
                                    else {
                                        fl_long_press_plus_month = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on month plus.
                        btn_plus_month.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_minus_year.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_year) {
                                        // The year wraps within 22..50: 22 minus one becomes 50.
                                        temp_val_year = temp_val_year - 1;
                                        if (temp_val_year < 22)
                                            temp_val_year = 50;

                                        TextView TV_dlg_set_val_year = dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    }
                                    else {
                                        fl_long_press_minus_year = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on year minus. Year comes last in the handler's flag order.
                        btn_minus_year.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus_year.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_year) {
                                        // 50 plus one wraps back to 22.
                                        temp_val_year = temp_val_year + 1;
                                        if (temp_val_year > 50)
                                            temp_val_year = 22;

                                        TextView TV_dlg_set_val_year = dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    }
                                    else {
                                        fl_long_press_plus_year = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Long press on year plus.
                        btn_plus_year.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        // Writes all six working values at once, then calls back with value 0; the
                        // actual fields live in parameters 40 to 45. This confirm does not call
                        // SetState(1), unlike the single-value dialogs.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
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
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Back discards every edit in this dialog, because nothing reaches
                        // GlobalParam.param before confirm.
                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 12) {
                // Calibration dialog. Like dialog 2, it can step and confirm a value. It adds a
                // start button that sends the value, requests calibration mode, and switches the
                // dialog to a waiting view.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_calibr);
                        // Declared final because the start handler hides these views from inside
                        // an anonymous class.
                        final ImageButton btn_minus = dialog.findViewById(R.id.btn_minus);
                        final ImageButton btn_plus = dialog.findViewById(R.id.btn_plus);
                        final Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        final Button button_start = dialog.findViewById(R.id.button_start);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        final TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_info = dialog.findViewById(R.id.TV_dlg_info);
                        // The info line stays hidden until calibration starts.
                        TV_dlg_info.setVisibility(View.GONE);

                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        // For parameters 53, 54 and 55 the value controls and confirm are hidden,
                        // leaving start and back as the visible actions.
                        if ((mpool_param_id == 53) || (mpool_param_id == 54) || (mpool_param_id == 55)){
                            btn_minus.setVisibility(View.GONE);
                            btn_plus.setVisibility(View.GONE);
                            button_confirm.setVisibility(View.GONE);
                            TV_dlg_set_val.setVisibility(View.GONE);
                            TV_dlg_min_val.setVisibility(View.GONE);
                            TV_dlg_max_val.setVisibility(View.GONE);
                        }
                        // The working copy, bounds and step are loaded as in dialog 2. Start sends
                        // this temp_val even when the value controls are hidden.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Handler для обновления значений на экране при длительном нажатии на кнопки +/-
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        // Закрываем диалог по окончании калибровки
                        handler_send_cmd = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (fl_is_calibrating) {
                                    fl_is_calibrating = false;
                                    dialog.cancel();
                                }
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        // Clamped at the minimum as in dialog 2. Only the value
                                        // label is redrawn here; the min and max labels keep the
                                        // text set at opening.
                                        temp_val = temp_val - mpool_param_step;
                                        if (temp_val < temp_val_min)
                                            temp_val = temp_val_min;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else {
                                        // The release click after a long press only clears the
                                        // flag.
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        // Upper clamp. For example, max 50, step 2 and value 49
                                        // give 50.
                                        temp_val = temp_val + mpool_param_step;
                                        if (temp_val > temp_val_max)
                                            temp_val = temp_val_max;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else {
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Long-press pattern shared with the other step dialogs.
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        // Plain confirm without calibration: marks state 1, sends temp_val and
                        // closes.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Start marks state 1, raises fl_is_calibrating, and swaps the controls
                        // for the info text. It then sends the current temp_val followed by
                        // command 1, so the callback receives the value before the start request,
                        // and finally loads the 300 count.
                        button_start.setOnClickListener(new View.OnClickListener() {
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

                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    loc_callback.callingBackCommand(mpool_param_id, 1); // Отсылаем запрос на запуск режима калибровки.
                                    cnt_timeout_delay_calibr = 300;
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        // Backing out during calibration sends command 0 for this parameter before
                        // closing. Outside calibration it just closes, keeping any steps already
                        // written with SetVal.
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (fl_is_calibrating) {
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id, 0); // Отсылаем запрос на отмену режима калибровки.
                                    }
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        // The hardware back key repeats the back button's logic, including the
                        // cancel command, and consumes the event.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (fl_is_calibrating) {
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id, 0); // Отсылаем запрос на отмену режима калибровки.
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
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 13) {
                // Reset dialog. It shows the current value and offers one action, which sends
                // command 1 and closes.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_ion);

                        Button button_reset = dialog.findViewById(R.id.button_reset);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);

                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        dialog.show();

                        // Marks state 1 and sends command 1. The displayed number and temp_val are
                        // not passed along.
                        button_reset.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBackCommand(mpool_param_id, 1); // Отсылаем запрос на запуск режима сброса.
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Back, by key or button, closes the dialog without sending anything.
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
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 17) {
                // Same step-and-confirm logic as dialog 2 on the same layout, except that the min
                // and max labels are blanked and only the value label refreshes after a step.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param);
                        ImageButton btn_minus = dialog.findViewById(R.id.btn_minus);
                        ImageButton btn_plus = dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText("");
                        TV_dlg_max_val.setText("");

                        // The limits are still loaded and enforced by the +/- buttons, even though
                        // they are not displayed.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Handler для обновления значений на экране при длительном нажатии на кнопки +/-
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        // Lower clamp. For example, step 10, min 0 and value 4
                                        // give 0.
                                        temp_val = temp_val - mpool_param_step;
                                        if (temp_val < temp_val_min)
                                            temp_val = temp_val_min;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else {
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        // Upper clamp. Each accepted step is written into
                                        // GlobalParam.param immediately.
                                        temp_val = temp_val + mpool_param_step;
                                        if (temp_val > temp_val_max)
                                            temp_val = temp_val_max;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = dialog.findViewById(R.id.TV_dlg_set_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }
                                    else {
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });

                        // Marks state 1, reports temp_val and closes. Back below leaves any steps
                        // already written in place.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 18) {
                // Numeric keyboard dialog. The start text is mpool_param_val formatted by
                // GlobalParam.StrFormat with argument 11, and the range labels are fixed to 0000
                // and 9999.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_keyboard);
                        Button button_confirm = dialog.findViewById(R.id.button_confirm);

                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_min_val.setText("0000");
                        TV_dlg_max_val.setText("9999");

                        final EditText ET_dlg_set_val = dialog.findViewById(R.id.ET_dlg_set_val);
                        // These calls overwrite the layout's input settings with the defaults
                        // captured in initComponent. Filters are applied after setText, so they
                        // act on later edits, not on the initial text.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val, 11));
                        ET_dlg_set_val.setFilters(mFilterArray);

                        // Limits of 0 and 9999 and a step of 1 are set in the shared fields; the
                        // confirm handler below parses the field text and does not read them.
                        temp_val = mpool_param_val;
                        temp_val_min = 0;
                        temp_val_max = 9999;
                        mpool_param_step = 1;

                        dialog.show();

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // parseInt reads the field as typed: "0042" sends 42. Empty or
                                    // non-numeric text throws. The catch swallows it, and the
                                    // dialog stays open with SetState(1) already applied.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 19) {
                // Option-list dialog that behaves like type 32: same layout, same box building,
                // and confirm sends the chosen index.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // Out-of-range values leave check_pos from the previous list or language
                        // dialog.
                        if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                            check_pos = temp_val;
                        }

                        // checkbox
                        LinearLayout LL_sel_checkbox_list = dialog.findViewById(R.id.LL_sel_checkbox_list);
                        CheckBox tmpCheckBox;
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // A check_pos at or beyond the label count throws here; the dialog is then
                        // logged and not shown.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        // Radio-style selection: the tapped box is re-ticked after all boxes are
                        // cleared.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            check_box_list.get(i).setOnClickListener(new View.OnClickListener() {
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
                            });
                        }

                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        // Sends the index after SetState(1), then empties the shared list so the
                        // next dialog's indices start from zero.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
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

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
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
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 35) {
                // Option list with an extra INV box after the labels. The stored value encodes the
                // chosen index, plus 100 when inversion is on.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // Значение со смещением на 100 означает инверсию
                        fl_in_inv = false;
                        // For example, limits 0..3 and value 102 fall in the second range, giving
                        // check_pos 2 and fl_in_inv true. A value in neither range keeps the last
                        // check_pos and inversion off.
                        if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                            check_pos = temp_val;
                            fl_in_inv = false;
                        } else if ((temp_val >= temp_val_min + 100) && (temp_val <= temp_val_max + 100)){
                            check_pos = temp_val-100;
                            fl_in_inv = true;
                        }

                        // checkbox
                        LinearLayout LL_sel_checkbox_list = dialog.findViewById(R.id.LL_sel_checkbox_list);
                        CheckBox tmpCheckBox;
                        // One box more than there are labels. The last box, at index length, is
                        // the INV toggle, and its id equals that index.
                        for (int i = 0; i < (mpool_param_str_list.length+1); i++) {
                            tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            if (i < mpool_param_str_list.length) {
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            } else {
                                tmpCheckBox.setText("   " + "INV");
                            }
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // For value 102 with four labels, box 2 and box 4 (INV) both start ticked.
                        check_box_list.get(check_pos).setChecked(true);

                        if (fl_in_inv) {
                            check_box_list.get(mpool_param_str_list.length).setChecked(true);
                        }

                        dialog.show();

                        // Option taps clear only indices below length, so choosing an option never
                        // unticks INV.
                        for (int i = 0; i < (mpool_param_str_list.length); i++) {
                            check_box_list.get(i).setOnClickListener(new View.OnClickListener() {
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
                            });
                            // Assigned again on each pass with the same behaviour, so the INV box
                            // keeps one listener. It reads isChecked after the box has toggled
                            // itself, so fl_in_inv follows the visible tick.
                            check_box_list.get(mpool_param_str_list.length).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        if(!check_box_list.get(mpool_param_str_list.length).isChecked()) {
                                            fl_in_inv = false;
                                        } else {
                                            fl_in_inv = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Inversion adds the 100 offset back: index 2 with INV ticked
                                    // sends 102, and with INV unticked sends 2.
                                    if (fl_in_inv) {
                                        loc_callback.callingBack(mpool_param_id, check_pos + 100);
                                    } else {
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                    }
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Back and the hardware back key empty the list and close without touching
                        // the parameter.
                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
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
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 20) {
                // Text dialog. It edits the parameter's string value and returns it through
                // callingBackString.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_str);

                        Button button_confirm = dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");

                        final EditText ET_dlg_set_val = dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // Starts from GetValString rather than the numeric display string used by
                        // the other dialogs.
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());
                        ET_dlg_set_val.setFilters(mFilterArray);

                        dialog.show();

                        // Replaces handler_view_val with a Handler that ignores messages, so any
                        // message sent to it while this dialog is current changes nothing.
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                            }
                        };

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Marks state 1 and sends the field text unchanged; its only
                                    // limits are the default filters applied above.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 21) {
                // Keyboard dialog with a range check: the typed number is accepted only within the
                // parameter's min..max.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_keyboard);
                        Button button_confirm = dialog.findViewById(R.id.button_confirm);

                        TextView TV_dlg_name_param = dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_min_val = dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        final EditText ET_dlg_set_val = dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // The initial text is the parameter's display string. Confirm parses
                        // whatever the field holds at that moment.
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        ET_dlg_set_val.setFilters(mFilterArray);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // SetState(1) has already run when parsing starts. For
                                    // example, with limits 5..50, typing 60 shows the toast and
                                    // keeps the dialog open, while typing 20 sends 20 and closes.
                                    // Empty text throws, the catch swallows it, and the dialog
                                    // stays open.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    if ((temp_val >= temp_val_min) && (temp_val <= temp_val_max)) {
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    } else {
                                        Toast.makeText(mContext, "недопустимое значение!!!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 33) {
                // Password entry dialog. It sends the typed text through callingBackString for
                // this parameter and closes. No SetState call is made.
                try {
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_in_password);

                        Button button_confirm = dialog.findViewById(R.id.button_confirm_input_password);
                        final EditText ET_dlg_set_val = dialog.findViewById(R.id.ET_dlg_input_password);
                        // Default key listener, input type and filters replace the layout's
                        // settings for the password field as well.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setFilters(mFilterArray);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();

                        ImageButton IB_Back_input_password = dialog.findViewById(R.id.IB_Back_input_password);
                        dialog.show();
                        // The password layout's own back button cancels without sending anything.
                        IB_Back_input_password.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The typed text is passed on unchanged, and the dialog closes
                                    // whatever the text is, including an empty field.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            }
        }
    };
}
