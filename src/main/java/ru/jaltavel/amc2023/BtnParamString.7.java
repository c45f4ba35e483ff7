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
 * класс для обработки кнопок параметров с выводом в них значения
 */
public class BtnParamString extends RelativeLayout {
    private Context mContext;
    /**
     * Static, so one callback object is shared by every BtnParamString on screen; every branch of
     * the click listener calls it with no null check, so it has to be assigned before the first
     * tap, and replacing it redirects results from all tiles at once. For type 0 the call sits
     * outside any try block, so a missing callback there throws out of onClick instead of being
     * swallowed like in the dialog branches.
     */
    private static InterfaceBtnParamString loc_callback;

    private int mpool_param_id;                  // идентификатор параметра
    private String mpool_param_name;             // имя параметра
    private int mpool_param_type;                // тип параметра
    private int mpool_param_val;                 // значение параметра

    /**
     * In the plus/minus, calibration and keyboard dialogs this holds the working value that Ok
     * sends; in the list dialogs it is only the stored value read once to choose the initially
     * checked row.
     */
    private int temp_val;                        // временная переменная v
    /**
     * Lower clamp bound in the plus/minus dialogs; in the date-time dialog (type 8) the same field
     * instead carries the minute, loaded from GlobalParam.param[40] and wrapping over 0..59, so
     * its meaning depends on which dialog last opened.
     */
    private int temp_val_min;                    // временная переменная v min
    /**
     * Upper clamp bound; the type 18 keyboard dialog forces it to 9999, and the type 35 list
     * dialog also accepts stored values between temp_val_min + 100 and temp_val_max + 100 as
     * inverted selections.
     */
    private int temp_val_max;                    // временная переменная v max
    /**
     * Working copies for the date-time dialog: hour wraps over 0..23, day over 1..7, date over
     * 1..31, month over 1..12 and year over 22..50; they are loaded from GlobalParam.param[41] to
     * [45] when that dialog opens and written back only when Ok is pressed.
     */
    private int temp_val_hour;
    private int temp_val_day;
    private int temp_val_date;
    private int temp_val_month;
    private int temp_val_year;
    /**
     * Amount added or subtracted per short tap; it starts at 1 and is reloaded from GetStep() by
     * the slider, plus/minus, calibration and keyboard dialogs, while type 18 resets it to 1. A
     * step of 0 would leave the value unchanged on every tap.
     */
    private int mpool_param_step = 1;
    /**
     * Created anew by the plus/minus, date-time, calibration, unbounded plus/minus and string
     * dialogs, each time bound to the looper of the UI thread that runs onClick; the latest
     * assignment replaces the earlier one, so only the most recently opened dialog is redrawn when
     * a message arrives.
     */
    private Handler handler_view_val;
    /**
     * Only the calibration dialog assigns it; any message it receives closes that dialog if a
     * calibration is in progress, and does nothing otherwise, because the flag is cleared by Back
     * and by the handler itself.
     */
    private Handler handler_send_cmd;
    /**
     * Holds the most recently opened dialog for the types that assign it (2, 8, 12, 13, 17, 18,
     * 20, 21, 33); the list, slider and language dialogs leave it pointing at whatever was opened
     * before.
     */
    private Dialog dialog_tmp;
    /**
     * Index of the selected row in the list and language dialogs; the list branches only overwrite
     * it when the stored value falls inside the range, so an out-of-range value leaves whatever an
     * earlier dialog on this tile selected, which is 0 for a fresh tile.
     */
    private int check_pos;
    /**
     * Kept as a field because the calibration Start listener needs it after the dialog was built;
     * it is hidden until Start is pressed and then shows the in-progress text.
     */
    private TextView TV_dlg_info;
    /**
     * The input type, key listener and filters below are applied as they stand to the EditText of
     * the keyboard, string and password dialogs (types 18, 20, 21 and 33) through setRawInputType,
     * setKeyListener and setFilters.
     */
    private int mInputType;
    private KeyListener mKeyListener;
    private InputFilter[] mFilterArray;
    /**
     * Labels for the list dialogs, one checkbox per entry in order; the row index in this array is
     * both the checkbox id and the value sent on Ok, and type 35 adds one extra INV row after the
     * last entry.
     */
    private String[] mpool_param_str_list;
    private String mpool_param_val_str = "";
    /**
     * Shared by all list dialogs of this tile; it must be empty when a dialog opens, because rows
     * are appended and then looked up by index, so leftover boxes from an earlier dialog would
     * shift every position.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<>();
    /**
     * Set in the type 35 dialog when the stored value lies in the +100 band or when the INV row is
     * ticked; on Ok it adds 100 to the selected index.
     */
    private boolean fl_in_inv;
    /**
     * True from the moment calibration Start is pressed until Back, the Back key or
     * handler_send_cmd ends it; while true, Back sends command 0 before closing the dialog.
     */
    private boolean fl_is_calibrating = false;
    /**
     * Set to 300 when calibration starts; the value is only assigned here.
     */
    private int cnt_timeout_delay_calibr = 0;
    /**
     * Reference to the tile itself, assigned at the end of the constructor.
     */
    private View tmp_obj;
    /**
     * Each pair of flags follows the same rule: the long-click handler sets its flag and returns
     * false, so Android still delivers onClick when the finger lifts; that trailing onClick sees
     * the flag, clears it and skips its step, so a long press never adds one extra unit on
     * release.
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
     * Reset to 0 at the start of every long press in every dialog, so counting restarts for each
     * hold.
     */
    private int cnt_timer = 0;
    private int cnt_step = 0;

    public final String TAG = "BtnParamString";

    /*
    конструктор кнопки параметра
     */
    public BtnParamString(final Context ctx, final int pool_param_id, String pool_param_name, final int type, String[] str_list) {
        // The context is kept in mContext because every dialog, checkbox and toast built later in
        // the click listener is created from it.
        super(ctx);
        mContext = ctx;
        mpool_param_id = pool_param_id;
        mpool_param_name = pool_param_name;
        mpool_param_type = type;
        mpool_param_str_list = str_list;
        // All constructor arguments are stored before initComponent() runs, so anything it reads
        // from these fields is already set.
        initComponent();
        tmp_obj = this;
    }
    /**
     * Single click listener for the tile: it compares mpool_param_type against fixed codes and
     * either calls the callback at once (types 0, 34, 22) or builds a Dialog for the matching
     * editor; an unmatched type does nothing. Each dialog branch sits inside two try blocks, the
     * inner one logging and the outer one silently catching errors from creating the Dialog.
     */
    private final OnClickListener btnParamStringListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v(TAG, "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // This check is separate from the else-if chain below, so type 0 calls callingBackGoto
            // here and then runs through the chain without matching any other branch.
            if (mpool_param_type == 0) {
                loc_callback.callingBackGoto(mpool_param_id);
            }
            // Start of the else-if chain; types 0 and 34 both only request navigation to the
            // parameter id and open no dialog.
            if (mpool_param_type == 34) {
                loc_callback.callingBackGoto(mpool_param_id);
            }
            else if (mpool_param_type == 22) {
                // Command type: sends command code 0 for this parameter straight away, with no
                // dialog and without setting the parameter state.
                loc_callback.callingBackCommand(mpool_param_id, 0);   // команда
            }
            else if (mpool_param_type == 32) {
                // выбор одного пункта из списка
                try {
                    // Single-choice list dialog. Flow: read the stored value, pick the initial
                    // row, build one checkbox per label, show, then attach listeners that behave
                    // like radio buttons; Ok sends the chosen index.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        // The limits are read only to check that the stored value can serve as a
                        // row index; they do not limit how many rows are built, which follows the
                        // label array length.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // Example: min 0, max 3 and stored value 2 give check_pos 2; a stored
                        // value of 7 leaves check_pos unchanged from an earlier dialog.
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                            check_pos = temp_val;
                        }
                        final LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);
                        // The checkbox id is set to the row index so a click listener can recover
                        // the index with v.getId() without searching the list.
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // check_pos must be below the label count; otherwise get() throws, the
                        // exception is logged below and the dialog is never shown because show()
                        // has not yet run.
                        check_box_list.get(check_pos).setChecked(true);
                        dialog.show();
                        // Listeners are attached after show(); a CheckBox toggles itself on click,
                        // so each listener unchecks all rows and re-checks the clicked one, which
                        // also keeps a row ticked when the user taps the row that was already
                        // selected.
                        for (int j = 0; j < mpool_param_str_list.length; j++) {
                            check_box_list.get(j).setOnClickListener(new View.OnClickListener() {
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
                            });
                        }
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // The parameter state is set to 1 before the callback, and the
                                    // value sent is the row index, not a label.
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    // Emptying the list here is what lets the next opening of this
                                    // dialog start from index 0 again.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Back closes without calling the callback, but still empties the shared
                        // list for the same reason as Ok.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Returning true for KEYCODE_BACK consumes the key, so the list is cleared
                        // here instead of relying on the default cancel handling; other keys
                        // return false and go on to the dialog's default handling.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                // The check looks only at the key code, so both the down and the
                                // up event of a Back press run this block.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    check_box_list.clear();
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 1) {
                // изменение значения ползунком
                try {
                    // Slider dialog: the seek bar covers min..max as progress 0..(max-min), the
                    // value label follows the slider live, the plus/minus buttons move it by one
                    // unit and Ok sends progress plus min.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_seek_bar);
                        final ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        final ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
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
                        /**
                         * инициализация параметров
                         */
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();
                        /**
                         *  обработка кнопки "-"
                         */
                        btn_minus.setOnClickListener(new OnClickListener() {
                            // The seek bar is looked up on every tap instead of captured, and
                            // SeekBar clamps the progress to 0..max, so pressing minus at the
                            // lower end leaves the value unchanged.
                            public void onClick(View v) {
                                try {
                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    seekBar.setProgress(seekBar.getProgress() - 1);
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "+"
                         */
                        btn_plus.setOnClickListener(new OnClickListener() {
                            // Moves the slider by one progress unit, which is one value unit; the
                            // step loaded above is not applied in this dialog.
                            public void onClick(View v) {
                                try {
                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    seekBar.setProgress(seekBar.getProgress() + 1);
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    // Example: min 10 and max 40 give a seek bar maximum of 30; a
                                    // slider at progress 15 sends 15 + 10 = 25.
                                    loc_callback.callingBack(mpool_param_id, (seekBar.getProgress() + GlobalParam.param[mpool_param_id].GetValMin()));
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка сикбары
                         */
                        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                        // The same colour filter is applied to both the track and the thumb so
                        // they match.
                        int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        // The maximum is set before the progress, because setProgress clamps to
                        // the current maximum, which defaults to 100; with a range of, say,
                        // 0..250, setting progress 200 first would stick at 100.
                        seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax() - GlobalParam.param[mpool_param_id].GetValMin());
                        // The listener is attached only after this initial setProgress, so the
                        // starting position does not trigger a write to the parameter.
                        seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal() - GlobalParam.param[mpool_param_id].GetValMin());

                        // Registered last, so only later user moves and plus/minus taps reach
                        // onProgressChanged.
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                // Each change writes min + progress into the shared parameter at
                                // once and redraws the label from its formatted string, so the
                                // parameter already holds the slider value before Ok and stays so
                                // if the dialog is left with Back.
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(GlobalParam.param[mpool_param_id].GetValMin()
                                        + progress);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 2) {
                // изменение значения кнопками "-" / "+"
                try {
                    // Plus/minus dialog with visible limits: temp_val is the working value, each
                    // tap moves it by the step and clamps it to min..max, and it is written into
                    // the parameter and redrawn after every change; Ok sends it through the
                    // callback.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param);
                        final ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        final ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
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
                        /**
                         * инициализация параметров
                         */
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        // The working copies are taken before show(), so the listeners below
                        // always start from the stored value, limits and step of this parameter.
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();
                        /**
                         * создаем handler
                         */
                        handler_view_val = new Handler() {
                            // Any message that reaches this handler copies temp_val into the
                            // parameter and redraws the value label, so the displayed value and
                            // the parameter stay in step with the working copy.
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };
                        /**
                         *  обработка кнопки "-"
                         */
                        btn_minus.setOnClickListener(new OnClickListener() {
                            // A long press leaves fl_long_press_minus set, so the click that
                            // follows it only clears the flag instead of taking one more step.
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        // Example: value 7, step 5 and min 5 give 2, which is
                                        // clamped up to 5; the clamp keeps the working value from
                                        // going below the minimum.
                                        temp_val -= mpool_param_step;
                                        if (temp_val < temp_val_min) {
                                            temp_val = temp_val_min;
                                        }
                                        // The value is written into the parameter on every tap,
                                        // and all three labels are redrawn from the parameter's
                                        // own strings so formatting stays with the parameter.
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    } else {
                                        fl_long_press_minus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие
                         */
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            // Returning false lets Android still deliver onClick when the finger
                            // lifts; the flag set here is what makes that click skip its step.
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    // Both counters are reset here so each hold starts counting
                                    // from zero.
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });
                        /**
                         *  обработка кнопки "+"
                         */
                        btn_plus.setOnClickListener(new OnClickListener() {
                            // Mirror of the minus handler with the upper clamp.
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        // Example: value 98, step 5 and max 100 give 103, which is
                                        // clamped to 100.
                                        temp_val += mpool_param_step;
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
                                        fl_long_press_plus = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие
                         */
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            // Same long-press handling as for minus, using the separate plus flag
                            // so the two buttons do not clear each other's state.
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new OnClickListener() {
                            // Ok sends the working value, which after the clamps above lies within
                            // min..max provided the stored value did.
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // temp_val is sent rather than a fresh read from the
                                    // parameter, so any change a handler message made to temp_val
                                    // is included.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        // Back only closes the dialog; the value already written by the taps stays
                        // in the parameter.
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 10) {
                // выбор языка
                try {
                    // Language dialog with two checkboxes from the layout: the current choice
                    // comes from entry 39 of the parameter array rather than from this tile's own
                    // parameter, and Ok sends the chosen index for this tile's parameter id.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        Log.v(TAG, "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        dialog.setContentView(R.layout.dialog_sel_language);
                        // check_pos must be 0 or 1 here, since only two boxes exist; any other
                        // value throws in get() below, and the empty catch leaves the dialog
                        // unshown.
                        check_pos = GlobalParam.param[39].GetVal();
                        CheckBox checkBox0 = (CheckBox) dialog.findViewById(R.id.checkBox0);
                        CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.checkBox1);
                        // The loop below indexes check_box_list by the length of
                        // GlobalParam.Language while only these two boxes are added, so it relies
                        // on that array having at most two entries.
                        check_box_list.add(checkBox0);
                        check_box_list.add(checkBox1);
                        for (int i = 0; i < GlobalParam.Language.length; i++) {
                            // Ids 0 and 1 match the list positions; the click listeners below use
                            // fixed indices rather than these ids.
                            check_box_list.get(i).setId(i);
                            check_box_list.get(i).setText("   " + GlobalParam.Language[i]);
                            check_box_list.get(i).setVisibility(View.VISIBLE);
                        }
                        check_box_list.get(check_pos).setChecked(true);
                        dialog.show();
                        // Each box sets its own fixed index and re-checks itself after all boxes
                        // are cleared, so exactly one stays ticked even after tapping the one
                        // already selected.
                        checkBox0.setOnClickListener(new View.OnClickListener() {
                            @Override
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
                        checkBox1.setOnClickListener(new View.OnClickListener() {
                            @Override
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
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // The selected index goes out under this tile's parameter id,
                                    // after its state is set to 1.
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    // The two layout boxes are re-added on every opening, so
                                    // clearing here keeps them at positions 0 and 1 next time.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Consumes the Back key and clears the list, the same as the Back image
                        // button.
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

                } catch (Exception e) {
                }
            } else if (mpool_param_type == 8) {
                // установка даты и времени
                try {
                    // Date-time dialog: six fields (minute, hour, weekday, date, month, year) each
                    // have their own plus/minus pair that wraps at the field's limits; nothing is
                    // written to the parameters until Ok.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_date_time);
                        final ImageButton btn_minus_min = (ImageButton) dialog.findViewById(R.id.btn_minus_min);
                        final ImageButton btn_minus_hour = (ImageButton) dialog.findViewById(R.id.btn_minus_hour);
                        final ImageButton btn_minus_day = (ImageButton) dialog.findViewById(R.id.btn_minus_day);
                        final ImageButton btn_minus_date = (ImageButton) dialog.findViewById(R.id.btn_minus_date);
                        final ImageButton btn_minus_month = (ImageButton) dialog.findViewById(R.id.btn_minus_month);
                        final ImageButton btn_minus_year = (ImageButton) dialog.findViewById(R.id.btn_minus_year);
                        final ImageButton btn_plus_min = (ImageButton) dialog.findViewById(R.id.btn_plus_min);
                        final ImageButton btn_plus_hour = (ImageButton) dialog.findViewById(R.id.btn_plus_hour);
                        final ImageButton btn_plus_day = (ImageButton) dialog.findViewById(R.id.btn_plus_day);
                        final ImageButton btn_plus_date = (ImageButton) dialog.findViewById(R.id.btn_plus_date);
                        final ImageButton btn_plus_month = (ImageButton) dialog.findViewById(R.id.btn_plus_month);
                        final ImageButton btn_plus_year = (ImageButton) dialog.findViewById(R.id.btn_plus_year);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                        // Entries 40 to 45 of the parameter array feed the six fields in order,
                        // and Ok writes the working copies back to the same six entries.
                        TV_dlg_set_val_min.setText(GlobalParam.param[40].GetValStr());
                        // In this dialog temp_val_min holds the minute, which is why it wraps over
                        // 0..59 below instead of acting as a lower bound.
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

                        // Shown once the six values and their labels are loaded, so the buttons
                        // below start from the stored date and time.
                        dialog.show();
                        /**
                         * создаем handler
                         */
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Redraws only the first field whose long-press flag is set,
                                // checked in the order minute, hour, day, date, month, year; if
                                // none is set the message changes nothing. The day uses
                                // StrFormatGetDay while the other fields use StrFormatGetTime.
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
                        /**
                         *  обработка кнопки "-" min
                         */
                        btn_minus_min.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // As in the other dialogs, the click that follows a long press
                                    // only clears the flag.
                                    if (!fl_long_press_minus_min) {
                                        temp_val_min--;
                                        // Wraps instead of clamping: decrementing minute 0 gives
                                        // 59.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие min
                         */
                        btn_minus_min.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    fl_long_press_minus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        });
                        /**
                         *  обработка кнопки "+" min
                         */
                        btn_plus_min.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Example: minute 59 plus one gives 60, which wraps to 0.
                                    if (!fl_long_press_plus_min) {
                                        temp_val_min++;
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие min
                         */
                        btn_plus_min.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "-" hour
                         */
                        btn_minus_hour.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_hour) {
                                        temp_val_hour--;
                                        // Decrementing hour 0 gives 23.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие hour
                         */
                        btn_minus_hour.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });
                        /**
                         *  обработка кнопки "+" hour
                         */
                        btn_plus_hour.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_hour) {
                                        temp_val_hour++;
                                        // Hour 23 plus one wraps to 0.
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие hour
                         */
                        btn_plus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "-" day
                         */
                        btn_minus_day.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_day) {
                                        temp_val_day--;
                                        // Weekday runs 1..7, so day 1 minus one gives 7; the label
                                        // is formatted with the day formatter instead of the time
                                        // formatter.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие day
                         */
                        btn_minus_day.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });
                        /**
                         *  обработка кнопки "+" day
                         */
                        btn_plus_day.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_day) {
                                        temp_val_day++;
                                        // Day 7 plus one wraps to 1.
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие day
                         */
                        btn_plus_day.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "-" date
                         */
                        btn_minus_date.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_date) {
                                        temp_val_date--;
                                        // Date 1 minus one gives 31; the range is fixed at 1..31
                                        // and does not depend on the month chosen.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие date
                         */
                        btn_minus_date.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });

                        /**
                         *  обработка кнопки "+" date
                         */
                        btn_plus_date.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_date) {
                                        temp_val_date++;
                                        // Date 31 plus one wraps to 1.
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие date
                         */
                        btn_plus_date.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "-" month
                         */
                        btn_minus_month.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_month) {
                                        temp_val_month--;
                                        // Month 1 minus one gives 12.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие month
                         */
                        btn_minus_month.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });

                        /**
                         *  обработка кнопки "+" month
                         */
                        btn_plus_month.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_month) {
                                        temp_val_month++;
                                        // Month 12 plus one wraps to 1.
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие month
                         */
                        btn_plus_month.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "-" year
                         */
                        btn_minus_year.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus_year) {
                                        temp_val_year--;
                                        // The year runs from 22 to 50 inclusive: 22 minus one
                                        // gives 50.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие year
                         */
                        btn_minus_year.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });

                        /**
                         *  обработка кнопки "+" year
                         */
                        btn_plus_year.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus_year) {
                                        temp_val_year++;
                                        // Year 50 plus one wraps to 22.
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие year
                         */
                        btn_plus_year.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // All six fields are written back in one step, so leaving with
                                    // Back discards every change made in this dialog; this differs
                                    // from the plus/minus dialog, which writes the parameter on
                                    // each tap.
                                    GlobalParam.param[40].SetVal(temp_val_min);
                                    GlobalParam.param[41].SetVal(temp_val_hour);
                                    GlobalParam.param[42].SetVal(temp_val_day);
                                    GlobalParam.param[43].SetVal(temp_val_date);
                                    GlobalParam.param[44].SetVal(temp_val_month);
                                    GlobalParam.param[45].SetVal(temp_val_year);
                                    // The callback carries value 0; the chosen date and time reach
                                    // the listener only through the six parameter entries written
                                    // just above.
                                    loc_callback.callingBack(mpool_param_id, 0);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 12) {
                // калибровка
                try {
                    // Calibration dialog: it edits a value the same way as the plus/minus dialog
                    // and adds a Start button that sends the value and command 1, hides the
                    // editors and waits; Back or the handler ends the wait.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_calibr);
                        final ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        final ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        Button button_start = (Button) dialog.findViewById(R.id.button_start);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        // Stored in the field so the Start listener can show it later; it stays
                        // hidden until calibration begins.
                        TV_dlg_info = (TextView) dialog.findViewById(R.id.TV_dlg_info);
                        TV_dlg_info.setVisibility(GONE);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        // для параметров состояния калибровки значение не редактируется
                        if (mpool_param_id == 53 ||
                                mpool_param_id == 54 ||
                                mpool_param_id == 55) {
                            // For parameters 53, 54 and 55 the value editors and Ok are hidden but
                            // Start stays visible, so those dialogs can only start a calibration
                            // or go back.
                            btn_minus.setVisibility(GONE);
                            btn_plus.setVisibility(GONE);
                            button_confirm.setVisibility(GONE);
                            TV_dlg_set_val.setVisibility(GONE);
                            TV_dlg_min_val.setVisibility(GONE);
                            TV_dlg_max_val.setVisibility(GONE);
                        }
                        /**
                         * инициализация параметров
                         */
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        // Working copies for the step-and-clamp logic below, taken before show().
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();
                        /**
                         * создаем handler
                         */
                        handler_view_val = new Handler() {
                            // Same redraw as in the plus/minus dialog: copies temp_val into the
                            // parameter and updates the value label.
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };
                        /**
                         * создаем handler
                         */
                        handler_send_cmd = new Handler() {
                            // A message here closes the dialog only while a calibration runs, and
                            // clears the flag first so Back handling will not send a stop command
                            // afterwards.
                            @Override
                            public void handleMessage(Message msg) {
                                if (fl_is_calibrating) {
                                    fl_is_calibrating = false;
                                    dialog.cancel();
                                }
                            }
                        };
                        /**
                         *  обработка кнопки "-"
                         */
                        btn_minus.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Steps and clamps like the plus/minus dialog but redraws only
                                    // the value label, since the limit labels never change here.
                                    if (!fl_long_press_minus) {
                                        temp_val -= mpool_param_step;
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие
                         */
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });
                        /**
                         *  обработка кнопки "+"
                         */
                        btn_plus.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        // Example: value 9, step 2 and max 10 give 11, which is
                                        // clamped to 10.
                                        temp_val += mpool_param_step;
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие
                         */
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            /*
                            метод OnLongClick
                             */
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
                        });
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Ok stores the value without starting a calibration.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Start калибровки"
                         */
                        button_start.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Start marks the parameter, sets the calibrating flag, then
                                    // swaps the editors for the info text so nothing can be
                                    // changed while the calibration runs.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    fl_is_calibrating = true;
                                    button_confirm.setVisibility(GONE);
                                    button_start.setVisibility(GONE);
                                    btn_minus.setVisibility(GONE);
                                    btn_plus.setVisibility(GONE);
                                    TV_dlg_set_val.setVisibility(GONE);
                                    TV_dlg_info.setVisibility(VISIBLE);
                                    TV_dlg_info.setText("Калибровка...");
                                    // The current value is sent before command 1, so the receiver
                                    // has the value before the calibration command arrives.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    // The timeout is armed after the commands are sent.
                                    cnt_timeout_delay_calibr = 300;
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Leaving during a calibration sends command 0 for this
                                    // parameter first; the flag is cleared before the call so a
                                    // later handler message will not try to close the dialog
                                    // again.
                                    if (fl_is_calibrating) {
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id, 0);
                                    }
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        // The hardware Back key follows the same stop-then-close rule as the Back
                        // image button and consumes the key.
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
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 13) {
                // сброс значения командой
                try {
                    // Reset dialog: shows the current value and a single reset button that sends
                    // command 1 for this parameter and closes.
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
                        // The value is read when the dialog opens; the reset button below sends no
                        // value, only command 1.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        dialog.show();
                        /**
                         *  обработка кнопки "Сброс"
                         */
                        button_reset.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // State is set to 1 before the command, as in the value
                                    // dialogs.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBackCommand(mpool_param_id, 1);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Back key closes without sending anything.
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
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 17) {
                // изменение значения без вывода границ
                try {
                    // Same step-and-clamp editor as the plus/minus dialog with the same layout,
                    // except that the limit labels are blanked; the clamp below still uses the
                    // stored limits.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param);
                        final ImageButton btn_minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
                        final ImageButton btn_plus = (ImageButton) dialog.findViewById(R.id.btn_plus);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        // Only the labels are emptied; temp_val_min and temp_val_max are still
                        // loaded below and still bound every tap.
                        TV_dlg_min_val.setText("");
                        TV_dlg_max_val.setText("");
                        /**
                         * инициализация параметров
                         */
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        // Loaded after the labels are blanked but before show(), so the taps below
                        // clamp to the parameter's limits.
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();
                        /**
                         * создаем handler
                         */
                        handler_view_val = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                GlobalParam.param[mpool_param_id].SetVal(temp_val);
                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };
                        /**
                         *  обработка кнопки "-"
                         */
                        btn_minus.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_minus) {
                                        temp_val -= mpool_param_step;
                                        // Example: value 3, step 5 and min 0 give -2, which is
                                        // clamped to 0; only the value label is redrawn, since the
                                        // limit labels stay empty.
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
                        });
                        /**
                         *  обработка кнопки "-" долгое нажатие
                         */
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });
                        /**
                         *  обработка кнопки "+"
                         */
                        btn_plus.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (!fl_long_press_plus) {
                                        // Example: value 95, step 10 and max 100 give 105, which
                                        // is clamped to 100.
                                        temp_val += mpool_param_step;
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
                        });
                        /**
                         *  обработка кнопки "+" долгое нажатие
                         */
                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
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
                        });
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Ok sends the clamped working value, as in the plus/minus
                                    // dialog.
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 18) {
                // ввод значения 0..9999 с клавиатуры
                try {
                    // Keyboard dialog with fixed bounds 0..9999: the number is edited as text and
                    // parsed on Ok.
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
                        // These labels are fixed text and are not taken from the parameter's
                        // limits.
                        TV_dlg_min_val.setText("0000");
                        TV_dlg_max_val.setText("9999");
                        final EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        // Key listener, input type and filters come from the tile's fields, and
                        // the filters are applied after setText, so they govern typing from now on
                        // rather than the initial text.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // The initial text comes from the tile's own mpool_param_val field
                        // formatted by StrFormat, not from the parameter array as in the other
                        // dialogs.
                        ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val, 11));
                        ET_dlg_set_val.setFilters(mFilterArray);
                        /**
                         * инициализация параметров
                         */
                        temp_val = mpool_param_val;
                        // Bounds and step are set for this dialog, but the Ok handler below does
                        // not compare the typed number against them.
                        temp_val_min = 0;
                        temp_val_max = 9999;
                        mpool_param_step = 1;

                        dialog.show();
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // State is set to 1 before parsing, so empty or non-numeric
                                    // text makes parseInt throw after the state change; the
                                    // exception is swallowed, nothing is sent and the dialog stays
                                    // open.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Example: typing 0042 parses to 42, which is sent as is.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 19) {
                // выбор одного пункта из списка
                try {
                    // Second single-choice list dialog, built exactly like the type 32 one: rows
                    // from the label array, initial row from the stored value when it lies in
                    // range, radio-like clicks, Ok sends the index.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        // The stored value doubles as the row index, so it is accepted only when
                        // it lies within the parameter's limits.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        // Example: limits 1..4 and stored value 3 select row 3, the fourth label;
                        // a stored value of 0 keeps the previous check_pos.
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                            check_pos = temp_val;
                        }
                        final LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);
                        // Checkbox ids equal row positions so the click listener can read the
                        // index back with getId().
                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // An index at or beyond the label count throws here, before show(), so the
                        // dialog is not displayed and the error is logged.
                        check_box_list.get(check_pos).setChecked(true);
                        dialog.show();
                        // Each row's listener unchecks every row and re-checks the clicked one,
                        // keeping exactly one ticked.
                        for (int j = 0; j < mpool_param_str_list.length; j++) {
                            check_box_list.get(j).setOnClickListener(new View.OnClickListener() {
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
                            });
                        }
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // The selected row index is the value sent; the list is then
                                    // emptied so the next opening starts at index 0.
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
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
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 35) {
                // выбор пункта из списка с признаком инверсии (INV = значение + 100)
                try {
                    // List dialog with an extra INV row: stored values min..max select a row
                    // directly and values 100 higher select the same row with INV ticked; Ok sends
                    // the index, plus 100 when INV is ticked.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);
                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        fl_in_inv = false;
                        // Example: limits 0..3 and stored value 102 fail the first test and pass
                        // the second, giving check_pos 2 with INV on; a stored value of 50 passes
                        // neither, so check_pos keeps its previous value and INV stays off.
                        if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                            check_pos = temp_val;
                            fl_in_inv = false;
                        } else if (temp_val >= temp_val_min + 100 && temp_val <= temp_val_max + 100) {
                            // Subtracting 100 maps the inverted band back onto the same row
                            // indices as the normal band.
                            check_pos = temp_val - 100;
                            fl_in_inv = true;
                        }
                        final LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);
                        // One more box than there are labels; the extra one sits at index length
                        // and carries the INV text.
                        for (int i = 0; i < mpool_param_str_list.length + 1; i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);
                            tmpCheckBox.setId(i);
                            // Rows below the label count show the labels; the last row gets the
                            // fixed INV caption.
                            if (i < mpool_param_str_list.length) {
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            } else {
                                tmpCheckBox.setText("   " + "INV");
                            }
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);
                            tmpCheckBox.setVisibility(View.VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }
                        // The selected row and, when the stored value was in the +100 band, the
                        // INV row can both be ticked at once.
                        check_box_list.get(check_pos).setChecked(true);
                        if (fl_in_inv) {
                            // The INV box lives at index length, right after the last label row.
                            check_box_list.get(mpool_param_str_list.length).setChecked(true);
                        }
                        dialog.show();
                        // The row listeners clear only indices 0..length-1, so picking a row never
                        // unticks INV.
                        for (int j = 0; j < mpool_param_str_list.length; j++) {
                            check_box_list.get(j).setOnClickListener(new View.OnClickListener() {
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
                            });
                            // Set on each pass of the loop, so the INV box gets one listener,
                            // replaced on every pass; with an empty label array the loop body
                            // never runs and the box has no listener.
                            check_box_list.get(mpool_param_str_list.length).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Read after the CheckBox has already toggled itself, so
                                        // fl_in_inv follows the box's new ticked state.
                                        if (!check_box_list.get(mpool_param_str_list.length).isChecked()) {
                                            fl_in_inv = false;
                                        } else {
                                            fl_in_inv = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Example: row 1 with INV ticked sends 101; with INV off it
                                    // sends 1.
                                    if (fl_in_inv) {
                                        loc_callback.callingBack(mpool_param_id, check_pos + 100);
                                    } else {
                                        loc_callback.callingBack(mpool_param_id, check_pos);
                                    }
                                    // Cleared after the callback so the next opening rebuilds the
                                    // rows and the INV box from index 0.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Back key clears the list and closes without sending, the same as the
                        // Back image button.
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
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 20) {
                // ввод строки
                try {
                    // String dialog: edits the parameter's text value in an EditText and sends the
                    // text through callingBackString on Ok.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_str);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);
                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");
                        // Configured with the tile's key listener, input type and filters, like
                        // the keyboard dialogs.
                        final EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // The initial text comes from the parameter's string value rather than its
                        // formatted number.
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());
                        ET_dlg_set_val.setFilters(mFilterArray);

                        dialog.show();
                        /**
                         * создаем handler
                         */
                        handler_view_val = new Handler() {
                            // This handler ignores every message; it only replaces the previous
                            // dialog's handler in the shared field.
                            @Override
                            public void handleMessage(Message msg) {}
                        };
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // State is set to 1 before the text is sent.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // The raw text is passed through unchanged, and an empty
                                    // string is sent as is.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 21) {
                // ввод значения с клавиатуры с проверкой границ
                try {
                    // Keyboard dialog with range check: the typed number is parsed on Ok and
                    // accepted only if it lies within the parameter's limits, otherwise a toast is
                    // shown and the dialog stays open.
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
                        // The limits are shown from the parameter's own strings, unlike type 18,
                        // which shows fixed bounds.
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                        final EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);
                        // The filters are applied after the initial text is set, as in the other
                        // keyboard dialogs.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        ET_dlg_set_val.setFilters(mFilterArray);
                        /**
                         * инициализация параметров
                         */
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        // The limits read here are the ones the Ok handler checks against.
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // State is set to 1 before parsing and checking, so it changes
                                    // even when the typed value is rejected below.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    // Empty or non-numeric text makes parseInt throw; the empty
                                    // catch keeps the dialog open without a message.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());
                                    // Example: limits 0..50 and a typed 75 fail the check and show
                                    // the toast; 30 is sent and closes the dialog.
                                    if (temp_val >= temp_val_min && temp_val <= temp_val_max) {
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    } else {
                                        // The dialog stays open on a rejected value, so the user
                                        // can correct the number.
                                        Toast.makeText(mContext,
                                                "недопустимое значение!!!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            } else if (mpool_param_type == 33) {
                // ввод пароля
                try {
                    // Password dialog: text is typed into a dedicated field and sent with
                    // callingBackString on Ok; the parameter state is not touched.
                    final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_in_password);
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm_input_password);
                        // The password field uses the same key listener, input type and filters as
                        // the other text dialogs.
                        final EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_input_password);
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        // No initial text is set, so the field starts with whatever the layout
                        // defines.
                        ET_dlg_set_val.setFilters(mFilterArray);
                        /**
                         * инициализация параметров
                         */
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();

                        // This layout has its own back button, looked up here in addition to the
                        // generic IB_Back below.
                        ImageButton IB_Back_input_password  = (ImageButton) dialog.findViewById(R.id.IB_Back_input_password);

                        dialog.show();

                        // Attached after show(), like the other listeners.
                        IB_Back_input_password.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Ok"
                         */
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The typed text goes out under this tile's parameter id; an
                                    // empty field sends an empty string.
                                    loc_callback.callingBackString(mpool_param_id, ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                        /**
                         *  обработка кнопки "Back"
                         */
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        // The generic back button is wired last, so if this layout has no IB_Back
                        // view the resulting exception is caught and logged below only after the
                        // password-back and Ok listeners are already attached.
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                } catch (Exception e) {
                }
            }
        }
    };
}
