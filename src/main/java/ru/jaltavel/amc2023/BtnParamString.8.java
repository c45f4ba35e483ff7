/*
 * A RelativeLayout-based button that, when its click listener runs, either sends a goto or command
 * for one parameter straight away or opens an editing dialog for it. The kind of action depends on
 * mpool_param_type, and the parameter is the entry of GlobalParam.param at index mpool_param_id.
 * The dialogs offer a check-box list, a seek bar, minus/plus stepping with long-press flags, a
 * six-field date and time editor, calibration start, reset, keyboard entry of numbers or text, and
 * password entry. While a dialog is open, the edit is held in the temp_val fields or check_pos,
 * and confirming passes the result to the static loc_callback through callingBack,
 * callingBackString or callingBackCommand before cancelling the dialog. The listeners of every
 * dialog read and write the same instance fields, so opening a second dialog from the same button
 * would overwrite the first one's working values.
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
 * Keeps the parameter's id, name, type, labels and input settings, and owns one click listener
 * that builds a new Dialog on every click. No Dialog object is reused from one click to the next,
 * but the working fields, the handlers and check_box_list carry over between dialogs.
 */
public class BtnParamString extends RelativeLayout {

    /**
     * Static, so every BtnParamString shares this one receiver. Gotos, commands, numeric results
     * and string results from every dialog in this class all go through it, always with
     * mpool_param_id as the first argument.
     */
    private static InterfaceBtnParamString loc_callback;

    /**
     * Info line of the calibration dialog (type 12). It is kept as a field so that the Start
     * listener can reveal it and write its progress text after the setup code has returned.
     */
    private TextView TV_dlg_info;

    /**
     * Index of the ticked box in the list dialogs (types 32, 19 and 35) and in the language dialog
     * (type 10). Because it is a field, a stored value that falls outside the parameter's range
     * leaves the index from the previous dialog in place. At first that index is 0.
     */
    private int check_pos;

    /**
     * Holds the Dialog just built by types 2, 8, 12, 13, 17, 18, 20, 21 and 33. Types 1, 10, 19,
     * 32 and 35 do not assign it, so after one of those it still refers to an earlier dialog.
     */
    private Dialog dialog_tmp;

    /**
     * True while the extra INV box of type 35 is ticked. On confirm, a true value adds 100 to the
     * chosen index before it is sent.
     */
    private boolean fl_in_inv;

    /**
     * Created by the calibration dialog (type 12) each time it opens. If a message arrives while
     * fl_is_calibrating is set, the handler clears the flag and closes that dialog.
     */
    private Handler handler_send_cmd;
    /**
     * Rebuilt by types 2, 8, 12, 17 and 20, so only the dialog opened most recently receives its
     * messages. In types 2, 12 and 17 it stores temp_val through SetVal and redraws the value
     * text. In type 8 it redraws only the held field. In type 20 it ignores messages.
     */
    private Handler handler_view_val;

    /**
     * Loaded with 300 by the Start button of the calibration dialog, right after both callbacks
     * have been made.
     */
    private int cnt_timeout_delay_calibr = 0;

    /**
     * Long-press flags, one per minus/plus control. A long click sets its flag, and the click that
     * Android delivers on release finds the flag set, clears it and skips the single step. As a
     * result, a hold is not also counted as one extra tap.
     */
    private boolean fl_long_press_minus = false;
    private boolean fl_long_press_minus_min = false;
    private boolean fl_long_press_minus_hour = false;
    private boolean fl_long_press_minus_day = false;
    private boolean fl_long_press_minus_date = false;
    private boolean fl_long_press_minus_month = false;
    private boolean fl_long_press_minus_year = false;
    /**
     * The plain plus/minus pair is used by types 2, 12 and 17. The pairs ending in _min, _hour,
     * _day, _date, _month and _year belong to the date and time dialog (type 8), where they also
     * select which field handler_view_val redraws.
     */
    private boolean fl_long_press_plus = false;
    private boolean fl_long_press_plus_min = false;
    private boolean fl_long_press_plus_hour = false;
    private boolean fl_long_press_plus_day = false;
    private boolean fl_long_press_plus_date = false;
    private boolean fl_long_press_plus_month = false;
    private boolean fl_long_press_plus_year = false;

    /**
     * Both counters are reset to 0 by every long click, so counting starts again with each new
     * hold.
     */
    private int cnt_timer = 0;
    private int cnt_step = 0;

    /**
     * Working copies used while a dialog is open. Numeric types use temp_val with its bounds
     * temp_val_min and temp_val_max. The date and time dialog reuses temp_val_min as its minute
     * field and adds hour, day, date, month and year. Nothing here is written back until the
     * dialog's own code calls SetVal or a callback.
     */
    private int temp_val = 0;
    private int temp_val_min = 0;
    private int temp_val_max = 0;
    private int temp_val_hour = 0;
    private int temp_val_day = 0;
    private int temp_val_date = 0;
    private int temp_val_month = 0;
    private int temp_val_year = 0;

    public final String TAG = "BtnParamString";

    /**
     * Amount added or removed per minus/plus tap. It is loaded from the parameter's GetStep in
     * types 1, 2, 12, 17 and 21, and forced to 1 in type 18.
     */
    private int mpool_param_step = 1;
    private String mpool_param_val_str = "";

    /**
     * Check boxes of the open list or language dialog, in the order they were added, so the box at
     * index i also has id i. Confirm, the Back button and the hardware Back key empty the list, so
     * the next list dialog again starts filling from index 0.
     */
    private ArrayList<CheckBox> check_box_list = new ArrayList<CheckBox>();

    /**
     * Set by the calibration Start button. The Back button and the hardware Back key check it to
     * decide whether stop command 0 must be sent. handler_send_cmd checks it so that it closes the
     * dialog only while a calibration is running.
     */
    private boolean fl_is_calibrating = false;

    /**
     * Context used to build every Dialog, the generated check boxes and the Toast in type 21.
     */
    private Context mContext;

    /**
     * Chooses which branch of the click listener runs. It is read on every click, so changing it
     * later changes what the next click opens.
     */
    private int mpool_param_type;

    /**
     * Assigned this after initComponent returns, so it is still null while initComponent runs.
     */
    private View tmp_obj;

    /**
     * Index into GlobalParam.param, and the id passed as the first argument of every loc_callback
     * call. The date and time dialog (type 8) and the language dialog (type 10) also read fixed
     * indices beside it.
     */
    private int mpool_param_id;
    private String mpool_param_name;
    /**
     * Integer shown and sent by the four-digit keyboard dialog (type 18), which uses it instead of
     * the global parameter's value.
     */
    private int mpool_param_val;

    /**
     * Key listener, raw input type and filters applied to the EditText of the keyboard, text and
     * password dialogs (types 18, 20, 21 and 33). The last field set wins when these are applied.
     */
    private KeyListener mKeyListener;
    private int mInputType;
    private InputFilter[] mFilterArray;

    /**
     * Labels for the list types 32, 19 and 35. Its length sets how many check boxes are built,
     * plus one extra INV box in type 35.
     */
    private String[] mpool_param_str_list;

    /**
     * Stores the caller's name and type, then calls initComponent, so both fields are already set
     * if initComponent reads them. Only after that is tmp_obj pointed at this instance.
     */
    public BtnParamString(Context context, String pool_param_name, int type) {
        super(context);
        mContext = context;
        mpool_param_name = pool_param_name;
        mpool_param_type = type;
        initComponent();
        tmp_obj = this;
    }

    /**
     * Dispatches on mpool_param_type. Goto and command types call loc_callback at once, while the
     * other types build a new Dialog, fill it from GlobalParam.param[mpool_param_id], show it and
     * then attach listeners. Attaching listeners after show() still works, because they run only
     * on later user input within the same UI thread.
     */
    private final OnClickListener btnParamStringListener = new OnClickListener() {
        public void onClick(final View v) {
            Log.v(TAG, "onClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Type 0 is tested in its own if. No branch of the else-if chain below matches 0, so
            // for type 0 only the goto call runs. These three direct calls sit outside any try, so
            // an exception thrown by the callback propagates out of onClick.
            if(mpool_param_type == 0){
                loc_callback.callingBackGoto(mpool_param_id);
            }

            // Types 34 and 22 open no dialog. Type 34 requests a goto with this parameter's id,
            // and type 22 sends command value 0.
            if(mpool_param_type == 34){
                loc_callback.callingBackGoto(mpool_param_id);
            }else if(mpool_param_type == 22){
                loc_callback.callingBackCommand(mpool_param_id, 0);
            } else if(mpool_param_type == 32)
            {
                // Selection from a list of strings
                try {
                    // The inner try logs any failure during setup, such as a view id missing from
                    // the layout. The outer try silently drops anything thrown while the Dialog
                    // itself is being constructed.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);

                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);

                        // Reads the current value and its bounds from the global parameter; only
                        // the value decides which box starts ticked.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        // A value inside [min, max] becomes the ticked index. For example, with
                        // min 0, max 3 and value 2, the third box starts ticked. The value is used
                        // as the index directly, so this lines up only when min is 0; an
                        // out-of-range value leaves check_pos as it was.
                        if((temp_val>=temp_val_min)&&(temp_val<=temp_val_max)) check_pos = temp_val;

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // Builds one check box per label. setId(i) is what lets the shared click
                        // listener recover the index from v.getId().
                        for(int i=0;i<mpool_param_str_list.length;i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);

                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));

                            // setTextSize(22) uses the default scaled-pixel unit, while the
                            // margins set below are in raw pixels.
                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);

                            tmpCheckBox.setVisibility(VISIBLE);
                            // Each box is added to the shared list before the layout, so a box's
                            // list index and its id stay equal.
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }

                        // Throws IndexOutOfBoundsException if check_pos is not smaller than the
                        // number of labels, for example 5 labels with check_pos 5. The inner catch
                        // logs it, and because show() comes after this line, the dialog is then
                        // not shown.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        // A CheckBox toggles itself before its OnClickListener runs, so tapping
                        // the ticked box would untick it. The listener therefore unticks every box
                        // and reticks the tapped one, which makes the group behave as a single
                        // choice that cannot be left empty.
                        for(int i=0;i<mpool_param_str_list.length;i++)
                            check_box_list.get(i).setOnClickListener(new OnClickListener() {

                                public void onClick(final View v) {
                                    // The box id set in the build loop is its index, so this gives
                                    // the label position directly.
                                    check_pos =(int) v.getId();

                                    try {
                                        for(int i=0;i<mpool_param_str_list.length;i++)
                                        {
                                            check_box_list.get(i).setChecked(false);
                                        }

                                        check_box_list.get(check_pos).setChecked(true);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });

                        // Confirm marks the parameter with SetState(1), passes check_pos as the
                        // value, empties the shared list and closes the dialog. The list is
                        // emptied so the next list dialog builds from index 0.
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // SetState runs before the callback, so the state is marked
                                    // even if the callback throws; the catch then leaves the
                                    // dialog open.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // Back discards the choice with no callback. It still empties the list,
                        // because the next list dialog would otherwise append after these boxes
                        // and its indices would point at the old ones.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        // Key code 4 is KeyEvent.KEYCODE_BACK. It is handled like the Back button
                        // and consumed by returning true, while any other key returns false and
                        // gets the dialog's default handling.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                switch (keyCode) {
                                    case 4: {
                                        check_box_list.clear();
                                        dialogInterface.cancel();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        // Setup failures such as a missing view id end up here and are only
                        // logged. The dialog stays unshown if the failure happened before show().
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 1)
            {
                // Value set with a seek bar
                try {
                    // In the seek bar dialog, the bar's progress runs from 0 to max − min, and
                    // progress + min gives the parameter value.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);

                    try {
                        dialog.setContentView(R.layout.dialog_set_param_seek_bar);

                        // Minus and plus move the bar by one progress unit at a time and ignore
                        // mpool_param_step.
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

                        // These labels show the current value and the bounds as formatted strings
                        // from the global parameter, before the bar is set up.
                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        // The step is read here, but in this dialog the minus and plus buttons
                        // move the bar by exactly 1.
                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        // The dialog is shown before the bar is configured. The range and starting
                        // position are set further down in the same click, before any user input
                        // can arrive.
                        dialog.show();

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    // The bar is looked up again on every tap instead of being
                                    // captured, which gives the same view each time.
                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    // SeekBar.setProgress clamps to [0, max], so minus at 0 and
                                    // plus at max leave the bar unchanged. Any real change fires
                                    // onProgressChanged, which writes the new value to the
                                    // parameter.
                                    int progress = seekBar.getProgress() - 1;
                                    seekBar.setProgress(progress);

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {

                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    int progress = seekBar.getProgress() + 1;
                                    seekBar.setProgress(progress);

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // Sends progress + min. For example, min 10 with progress 15 sends 25. The
                        // state is marked with SetState(1) first.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                try
                                {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                                    loc_callback.callingBack(mpool_param_id,seekBar.getProgress() + GlobalParam.param[mpool_param_id].GetValMin());

                                    dialog.cancel();
                                }
                                catch (Exception e)
                                {
                                    //Do nothing
                                }
                            }
                        });

                        // Range and starting position are set before the change listener is
                        // attached, so this first setProgress does not call SetVal. Worked
                        // example: min 10, max 40 and value 25 give a bar maximum of 30 and a
                        // progress of 15.
                        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                        // внешний вид ползунка
                        int color = ContextCompat.getColor(mContext, R.color.colorOrangeAcon100);
                        // SRC_ATOP tints the track and thumb with the chosen colour while keeping
                        // their shapes.
                        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                        // диапазон значений
                        seekBar.setMax(GlobalParam.param[mpool_param_id].GetValMax() - GlobalParam.param[mpool_param_id].GetValMin());
                        // задаем начальное значение
                        seekBar.setProgress(GlobalParam.param[mpool_param_id].GetVal() - GlobalParam.param[mpool_param_id].GetValMin());

                        // Every change, whether it comes from a drag or from the minus/plus
                        // buttons, writes min + progress into the global parameter at once. The
                        // parameter therefore keeps the moved value even if the dialog is then
                        // closed with Back, which makes no callback.
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                // The value text is refreshed from GetValStr after SetVal, so it
                                // shows the parameter's own formatting of the new value.
                                GlobalParam.param[mpool_param_id].SetVal(GlobalParam.param[mpool_param_id].GetValMin()+progress);

                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });


                        // Back closes without calling loc_callback. No Back-key listener is set
                        // here, so the hardware Back key gets the dialog's default handling.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 2)
            {
                // Value set with minus/plus buttons
                try {
                    // In the minus/plus dialog, temp_val moves by mpool_param_step and is clamped
                    // to [min, max]. It is written to the global parameter on every tap and sent
                    // to the callback on confirm.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    // Recorded in dialog_tmp while the local reference is used by all the
                    // listeners below.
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

                        // The working value and bounds are copied here. The tap handlers change
                        // only these copies and the global value they write through SetVal.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // This handler belongs to this dialog. A message copies temp_val into the
                        // global parameter and redraws the value text, with no clamping of its
                        // own, so whatever temp_val holds is shown and stored.
                        handler_view_val = new Handler() {

                            public void handleMessage(Message msg) {

                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {

                                    // The step is skipped when this click is the release after a
                                    // long press, and the flag is then cleared. Example: step 5,
                                    // min 0 and value 3 give −2, which is clamped to 0.
                                    if(!fl_long_press_minus) {
                                        temp_val = temp_val - mpool_param_step;
                                        if(temp_val<temp_val_min) temp_val = temp_val_min;

                                        // The value is written to the global parameter on each
                                        // tap, not only on confirm, so closing with Back keeps the
                                        // last stepped value there.
                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        // All three labels are redrawn from the global parameter,
                                        // the min and max labels as well as the value.
                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    }else{
                                        fl_long_press_minus = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // Returning false lets Android still deliver the click on release, and
                        // that click is where the flag gets cleared. cnt_timer and cnt_step
                        // restart from 0 for this hold.
                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {

                                    // Mirror of minus. Example: step 5, max 100 and value 98 give
                                    // 103, which is clamped to 100.
                                    if(!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;
                                        if(temp_val>temp_val_max) temp_val = temp_val_max;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);
                                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());
                                    }else{
                                        fl_long_press_plus = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Confirm sends temp_val. Taps keep it within [min, max]; if there was no
                        // tap, it is the initial value unchanged.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id,temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // Back closes without a callback. The global parameter keeps any value
                        // already written by SetVal during the taps.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 10)
            {
                // Language selection
                try {
                    // In the language dialog, two fixed check boxes from the layout take their
                    // labels from GlobalParam.Language. The starting tick comes from
                    // GlobalParam.param[39], not from this button's own parameter.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);

                    Log.v(TAG, "BTN_PARAM_EDIT_LANGUAGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                        dialog.setContentView(R.layout.dialog_sel_language);

                        // check_pos must be 0 or 1 for the tick below to succeed, since only two
                        // boxes exist.
                        check_pos = GlobalParam.param[39].GetVal();

                        CheckBox checkBox0 = (CheckBox) dialog.findViewById(R.id.checkBox0);
                        CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.checkBox1);

                        // Boxes are appended rather than the list being reset, so the code relies
                        // on the list being empty on entry, as the clear calls of the list dialogs
                        // leave it.
                        check_box_list.add(checkBox0);
                        check_box_list.add(checkBox1);

                        // The loop indexes the two boxes just added, so a Language array longer
                        // than 2 makes get(2) throw before show(). The outer catch drops that
                        // exception and nothing appears. Setting ids 0 and 1 replaces the layout
                        // ids of the two boxes.
                        for(int i=0;i<GlobalParam.Language.length;i++) {
                            check_box_list.get(i).setId(i);
                            check_box_list.get(i).setText("   "+GlobalParam.Language[i]);
                            check_box_list.get(i).setVisibility(VISIBLE);
                        }

                        // Any stored value other than 0 or 1 throws here, before the dialog is
                        // shown.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        // Each box's listener sets its own fixed index, unticks both boxes and
                        // reticks itself, so the two act as a single choice.
                        checkBox0.setOnClickListener(new OnClickListener() {

                            public void onClick(final View v) {
                                try {
                                    check_pos = 0;

                                    for(int i=0;i<GlobalParam.Language.length;i++) {
                                        check_box_list.get(i).setChecked(false);
                                    }

                                    check_box_list.get(check_pos).setChecked(true);
                                } catch (Exception e) {
                                }
                            }
                        });

                        checkBox1.setOnClickListener(new OnClickListener() {

                            public void onClick(final View v) {
                                try {
                                    check_pos = 1;

                                    for(int i=0;i<GlobalParam.Language.length;i++) {
                                        check_box_list.get(i).setChecked(false);
                                    }

                                    check_box_list.get(check_pos).setChecked(true);
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Confirm sends the chosen index, 0 or 1, under this button's own id, even
                        // though the starting tick was read from parameter 39.
                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id,check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        // The hardware Back key empties the list and closes the dialog. Returning
                        // true stops the default Back handling from also running.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                switch (keyCode) {
                                    case 4: {
                                        check_box_list.clear();
                                        dialogInterface.cancel();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 8)
            {
                // Date and time setting
                try {
                    // The date and time dialog loads six fields from GlobalParam.param[40] to [45]
                    // and edits each in its own working variable, wrapping around at the ends. All
                    // six are written back together on confirm.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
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
                        // Field-to-parameter mapping: TV_dlg_set_val_min uses 40, _hour 41, _day
                        // 42, _date 43, _month 44 and _year 45. Each field is read once into its
                        // label and into its working copy.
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

                        // From here on, no global parameter is touched until confirm, so Back
                        // leaves all six fields as they were loaded.
                        dialog.show();

                        // On a message, only the first field in the order min, hour, day, date,
                        // month, year whose plus or minus flag is set gets redrawn from its
                        // working copy. No parameter is written here.
                        handler_view_val = new Handler() {

                            public void handleMessage(Message msg) {
                                TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);

                                // Refresh only the field whose button is being held
                                if((fl_long_press_plus_min)||(fl_long_press_minus_min)) {
                                    // Minute, hour, date, month and year are formatted with
                                    // StrFormatGetTime, while the day field uses StrFormatGetDay.
                                    TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                }else if((fl_long_press_plus_hour)||(fl_long_press_minus_hour)) {
                                    TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                }else if((fl_long_press_plus_day)||(fl_long_press_minus_day)) {
                                    TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                }else if((fl_long_press_plus_date)||(fl_long_press_minus_date)) {
                                    TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                }else if((fl_long_press_plus_month)||(fl_long_press_minus_month)) {
                                    TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                }else if((fl_long_press_plus_year)||(fl_long_press_minus_year)) {
                                    TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                }
                            }
                        };

                        // Minute wraps within 0..59: 0 minus 1 gives 59, and the plus handler
                        // turns 59 plus 1 into 0.
                        btn_minus_min.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_minus_min) {
                                        temp_val_min = temp_val_min - 1;

                                        if(temp_val_min<0) temp_val_min = 59;

                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    }else{
                                        fl_long_press_minus_min = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus_min.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    // Setting this flag makes the minute field the one redrawn by
                                    // handler_view_val, unless another field's flag is also set.
                                    fl_long_press_minus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus_min.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus_min) {
                                        temp_val_min = temp_val_min + 1;

                                        if(temp_val_min>59) temp_val_min = 0;

                                        TextView TV_dlg_set_val_min = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_min);
                                        TV_dlg_set_val_min.setText(GlobalParam.StrFormatGetTime(temp_val_min));
                                    }else{
                                        fl_long_press_plus_min = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus_min.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus_min = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Hour wraps within 0..23, so 0 minus 1 gives 23.
                        btn_minus_hour.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_minus_hour) {
                                        temp_val_hour = temp_val_hour - 1;

                                        if(temp_val_hour<0) temp_val_hour = 23;

                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    }else{
                                        fl_long_press_minus_hour = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // 23 plus 1 wraps to 0.
                        btn_plus_hour.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus_hour) {
                                        temp_val_hour = temp_val_hour + 1;

                                        if(temp_val_hour>23) temp_val_hour = 0;

                                        TextView TV_dlg_set_val_hour = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_hour);
                                        TV_dlg_set_val_hour.setText(GlobalParam.StrFormatGetTime(temp_val_hour));
                                    }else{
                                        fl_long_press_plus_hour = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus_hour.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus_hour = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Day wraps within 1..7 and is redrawn with StrFormatGetDay. 1 minus 1
                        // gives 7, and 7 plus 1 gives 1.
                        btn_minus_day.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_minus_day) {
                                        temp_val_day = temp_val_day - 1;

                                        if(temp_val_day<1) temp_val_day = 7;

                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    }else{
                                        fl_long_press_minus_day = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus_day.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus_day.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus_day) {
                                        temp_val_day = temp_val_day + 1;

                                        if(temp_val_day>7) temp_val_day = 1;

                                        TextView TV_dlg_set_val_day = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_day);
                                        TV_dlg_set_val_day.setText(GlobalParam.StrFormatGetDay(temp_val_day));
                                    }else{
                                        fl_long_press_plus_day = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus_day.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus_day = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Date wraps within 1..31 whatever the month, so 31 can be chosen for any
                        // month.
                        btn_minus_date.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_minus_date) {
                                        temp_val_date = temp_val_date - 1;

                                        if(temp_val_date<1) temp_val_date = 31;

                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    }else{
                                        fl_long_press_minus_date = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus_date.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus_date.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus_date) {
                                        temp_val_date = temp_val_date + 1;

                                        if(temp_val_date>31) temp_val_date = 1;

                                        TextView TV_dlg_set_val_date = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_date);
                                        TV_dlg_set_val_date.setText(GlobalParam.StrFormatGetTime(temp_val_date));
                                    }else{
                                        fl_long_press_plus_date = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus_date.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus_date = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Month wraps within 1..12: 1 minus 1 gives 12, and 12 plus 1 gives 1.
                        btn_minus_month.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_minus_month) {
                                        temp_val_month = temp_val_month - 1;

                                        if(temp_val_month<1) temp_val_month = 12;

                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    }else{
                                        fl_long_press_minus_month = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus_month.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus_month.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus_month) {
                                        temp_val_month = temp_val_month + 1;

                                        if(temp_val_month>12) temp_val_month = 1;

                                        TextView TV_dlg_set_val_month = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_month);
                                        TV_dlg_set_val_month.setText(GlobalParam.StrFormatGetTime(temp_val_month));
                                    }else{
                                        fl_long_press_plus_month = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus_month.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus_month = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Year wraps within 22..50: 22 minus 1 gives 50, and 50 plus 1 gives 22. A
                        // loaded value below 22 jumps to 50 on the first minus but counts up by 1
                        // on plus until it enters the range.
                        btn_minus_year.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_minus_year) {
                                        temp_val_year = temp_val_year - 1;

                                        if(temp_val_year<22) temp_val_year = 50;

                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    }else{
                                        fl_long_press_minus_year = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus_year.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus_year.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus_year) {
                                        temp_val_year = temp_val_year + 1;

                                        if(temp_val_year>50) temp_val_year = 22;

                                        TextView TV_dlg_set_val_year = (TextView) dialog.findViewById(R.id.TV_dlg_set_val_year);
                                        TV_dlg_set_val_year.setText(GlobalParam.StrFormatGetTime(temp_val_year));
                                    }else{
                                        fl_long_press_plus_year = false;
                                    }
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus_year.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus_year = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });


                        // Confirm writes all six working copies back to parameters 40 to 45, then
                        // calls callingBack with a fixed value 0 rather than any field. Unlike the
                        // other value types, no SetState(1) is made here.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[40].SetVal(temp_val_min);
                                    GlobalParam.param[41].SetVal(temp_val_hour);
                                    GlobalParam.param[42].SetVal(temp_val_day);
                                    GlobalParam.param[43].SetVal(temp_val_date);
                                    GlobalParam.param[44].SetVal(temp_val_month);
                                    GlobalParam.param[45].SetVal(temp_val_year);

                                    // Called only after all six SetVal calls, so the global
                                    // parameters already hold the new fields when the callback
                                    // runs.
                                    loc_callback.callingBack(mpool_param_id,0);

                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // Back drops all six edits, because nothing was written to the global
                        // parameters before confirm.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 12)
            {
                // Value setting with a calibration start
                try {
                    // The calibration dialog is a minus/plus value editor like type 2, plus a
                    // Start button. Start sends the value and a start command, then waits for
                    // handler_send_cmd to close the dialog.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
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

                        // The info line stays hidden until Start is pressed.
                        TV_dlg_info = (TextView) dialog.findViewById(R.id.TV_dlg_info);
                        TV_dlg_info.setVisibility(View.GONE);

                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                        TV_dlg_min_val.setText(GlobalParam.param[mpool_param_id].GetValMinStr());
                        TV_dlg_max_val.setText(GlobalParam.param[mpool_param_id].GetValMaxStr());

                        // For ids 53, 54 and 55, the minus, plus, confirm and value labels are
                        // hidden, so the dialog offers only Start and Back.
                        if((mpool_param_id == 53)||(mpool_param_id == 54)||(mpool_param_id == 55)) {
                            btn_minus.setVisibility(View.GONE);
                            btn_plus.setVisibility(View.GONE);
                            button_confirm.setVisibility(View.GONE);

                            TV_dlg_set_val.setVisibility(View.GONE);
                            TV_dlg_min_val.setVisibility(View.GONE);
                            TV_dlg_max_val.setVisibility(View.GONE);
                        }

                        // Loaded even when the editors are hidden, because Start sends temp_val in
                        // every case.
                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        // Same behaviour as the type 2 handler. It stores temp_val with SetVal and
                        // redraws the value text.
                        handler_view_val = new Handler() {

                            public void handleMessage(Message msg) {

                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };


                        // Closes the dialog and clears the flag when a message arrives during
                        // calibration. A message that arrives with the flag clear is ignored, for
                        // example one that comes after Back.
                        handler_send_cmd = new Handler() {

                            public void handleMessage(Message msg) {
                                // Close the dialog once calibration has finished
                                if(fl_is_calibrating){
                                    fl_is_calibrating = false;

                                    dialog.cancel();
                                }
                            }
                        };


                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {

                                    if(!fl_long_press_minus) {

                                        // Example: step 2, min 0 and value 1 give −1, which is
                                        // clamped to 0. Only the value label is redrawn in this
                                        // dialog.
                                        temp_val = temp_val - mpool_param_step;
                                        if(temp_val<temp_val_min) temp_val = temp_val_min;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }else{
                                        fl_long_press_minus = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {

                                    if(!fl_long_press_plus) {

                                        // Example: step 2, max 10 and value 9 give 11, which is
                                        // clamped to 10.
                                        temp_val = temp_val + mpool_param_step;
                                        if(temp_val>temp_val_max) temp_val = temp_val_max;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }else{
                                        fl_long_press_plus = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });


                        // Confirm stores the value without starting a calibration. It sends
                        // temp_val and closes, leaving fl_is_calibrating untouched.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id,temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // Start marks the state, hides the editors and value text, and shows
                        // TV_dlg_info with a progress message. It then sends the current value
                        // with callingBack and command 1 with callingBackCommand. The value is
                        // therefore delivered before the start command.
                        button_start.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // The flag is set before the callbacks, so a handler_send_cmd
                                    // message produced while they run already finds it set.
                                    fl_is_calibrating = true;

                                    button_confirm.setVisibility(View.GONE);
                                    button_start.setVisibility(View.GONE);
                                    btn_minus.setVisibility(View.GONE);
                                    btn_plus.setVisibility(View.GONE);

                                    TV_dlg_set_val.setVisibility(View.GONE);

                                    TV_dlg_info.setVisibility(View.VISIBLE);
                                    TV_dlg_info.setText("Калибровка...");

                                    loc_callback.callingBack(mpool_param_id, temp_val);
                                    loc_callback.callingBackCommand(mpool_param_id,1);

                                    cnt_timeout_delay_calibr = 300;
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        // If a calibration is running, command 0 is sent before the dialog closes.
                        // The flag is cleared so that handler_send_cmd will not act on this dialog
                        // again.
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if(fl_is_calibrating){
                                        fl_is_calibrating = false;
                                        loc_callback.callingBackCommand(mpool_param_id,0);
                                    }

                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        // The hardware Back key behaves like the Back button, including sending
                        // the stop command during calibration, and is consumed.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                switch (keyCode) {
                                    case 4: {
                                        if(fl_is_calibrating){
                                            fl_is_calibrating = false;
                                            loc_callback.callingBackCommand(mpool_param_id,0);
                                        }

                                        dialogInterface.cancel();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }
            }else if(mpool_param_type == 13)
            {
                // Value display with a reset command
                try {
                    // The reset dialog only displays the value. Reset marks the state and sends
                    // command 1; no value callback is made.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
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
                            public void onClick(View v) {
                                try {
                                    // The state is marked before the command, and the dialog
                                    // closes right after it without waiting for any reply.
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    loc_callback.callingBackCommand(mpool_param_id,1);
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        // The hardware Back key just closes the dialog and is consumed.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                switch (keyCode) {
                                    case 4: {
                                        dialogInterface.cancel();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }
            }else if(mpool_param_type == 17)
            {
                // Index value set with minus/plus buttons, no min/max shown
                try {
                    // Same stepping, clamping and SetVal-per-tap as type 2. Here, however, the min
                    // and max labels are blanked and only the value label is redrawn on each tap.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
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
                        // The bounds still clamp every tap even though they are not displayed.
                        TV_dlg_min_val.setText("");
                        TV_dlg_max_val.setText("");

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        mpool_param_step = GlobalParam.param[mpool_param_id].GetStep();

                        dialog.show();

                        handler_view_val = new Handler() {

                            public void handleMessage(Message msg) {

                                TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                            }
                        };

                        btn_minus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {

                                    if(!fl_long_press_minus) {
                                        // Example: step 1, min 0 and value 0 stay at 0, because −1
                                        // is clamped.
                                        temp_val = temp_val - mpool_param_step;
                                        if(temp_val<temp_val_min) temp_val = temp_val_min;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }else{
                                        fl_long_press_minus = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_minus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        btn_plus.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                try {
                                    if(!fl_long_press_plus) {
                                        temp_val = temp_val + mpool_param_step;
                                        if(temp_val>temp_val_max) temp_val = temp_val_max;

                                        GlobalParam.param[mpool_param_id].SetVal(temp_val);

                                        TextView TV_dlg_set_val = (TextView) dialog.findViewById(R.id.TV_dlg_set_val);

                                        TV_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValStr());
                                    }else{
                                        fl_long_press_plus = false;
                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(final View v) {
                                try {
                                    fl_long_press_plus = true;
                                    cnt_timer = 0;
                                    cnt_step = 0;
                                    Log.v(TAG, "OnLongClick !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } catch (Exception e) {
                                    //Do nothing
                                }
                                return false;
                            }
                        });

                        // Confirm sends temp_val as clamped by the taps, or the loaded value if
                        // there was no tap.
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id,temp_val);
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 18)
            {
                // Four-digit value entered with the keyboard
                try {
                    // In the four-digit keyboard dialog, the text starts from mpool_param_val
                    // formatted by GlobalParam.StrFormat with code 11. The labels show the fixed
                    // texts 0000 and 9999.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_param_keyboard);

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);

                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);

                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");

                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);

                        TextView TV_dlg_min_val = (TextView) dialog.findViewById(R.id.TV_dlg_min_val);
                        TextView TV_dlg_max_val = (TextView) dialog.findViewById(R.id.TV_dlg_max_val);

                        TV_dlg_min_val.setText("0000");
                        TV_dlg_max_val.setText("9999");

                        // The key listener and input type are set before the text and the filters
                        // after it, so the starting text is not run through the filters.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.StrFormat(mpool_param_val,11));

                        ET_dlg_set_val.setFilters(mFilterArray);

                        // Working fields are set to 0..9999 with step 1, and temp_val is
                        // overwritten on confirm by the parsed text.
                        temp_val = mpool_param_val;
                        temp_val_min = 0;
                        temp_val_max = 9999;

                        mpool_param_step = 1;

                        dialog.show();

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // parseInt throws on empty or non-numeric text such as "" or
                                    // "12a"; the catch keeps the dialog open, after SetState(1)
                                    // has already run. Leading zeros are accepted, so "0042" sends
                                    // 42. No range check is made before sending.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());

                                    loc_callback.callingBack(mpool_param_id,temp_val);

                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 19)
            {
                // Selection from a list of strings
                try {
                    // Same check-box list dialog as type 32. It builds one box per label and sends
                    // the ticked index on confirm.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);

                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        // As in type 32, the raw value becomes the index. With min 0, max 4 and
                        // value 3, the fourth box starts ticked; a value outside the bounds keeps
                        // the previous check_pos.
                        if((temp_val>=temp_val_min)&&(temp_val<=temp_val_max)) check_pos = temp_val;

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        for(int i=0;i<mpool_param_str_list.length;i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);

                            tmpCheckBox.setId(i);
                            tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));

                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);

                            tmpCheckBox.setVisibility(VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }

                        // Throws if check_pos is not a valid box index. The inner catch logs it,
                        // and the dialog stays unshown.
                        check_box_list.get(check_pos).setChecked(true);

                        dialog.show();

                        for(int i=0;i<mpool_param_str_list.length;i++)
                            check_box_list.get(i).setOnClickListener(new OnClickListener() {

                                public void onClick(final View v) {
                                    // The id equals the box's position, so this is the index that
                                    // confirm will send.
                                    check_pos =(int) v.getId();

                                    try {
                                        for(int i=0;i<mpool_param_str_list.length;i++)
                                        {
                                            check_box_list.get(i).setChecked(false);
                                        }

                                        check_box_list.get(check_pos).setChecked(true);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Same confirm as type 32: mark the state, send the index,
                                    // empty the list, close.
                                    GlobalParam.param[mpool_param_id].SetState(1);
                                    loc_callback.callingBack(mpool_param_id, check_pos);
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        // Key code 4 (KEYCODE_BACK) empties the list and closes the dialog. Other
                        // keys go to default handling.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                switch (keyCode) {
                                    case 4: {
                                        check_box_list.clear();
                                        dialogInterface.cancel();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 35)
            {
                // Selection from a list of strings with an extra "INV" flag (value offset by 100)
                try {
                    // Like type 32, but with one extra box labelled INV after the list. Ticking
                    // INV adds 100 to the index sent on confirm.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);

                    try {
                        dialog.setContentView(R.layout.dialog_sel_all);

                        TextView textView_editPoolTop = (TextView) dialog.findViewById(R.id.textView_editPoolTop);
                        textView_editPoolTop.setText(mpool_param_name);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();
                        temp_val_min = GlobalParam.param[mpool_param_id].GetValMin();
                        temp_val_max = GlobalParam.param[mpool_param_id].GetValMax();

                        fl_in_inv = false;

                        // Values in [min, max] tick their own box. Values in [min+100, max+100]
                        // tick box value−100 plus INV; for example, min 0, max 3 and value 102
                        // tick box 2 and INV. A value in neither range leaves INV clear and keeps
                        // check_pos from before.
                        if((temp_val>=temp_val_min)&&(temp_val<=temp_val_max)) {
                            check_pos = temp_val;
                            fl_in_inv = false;
                        }else if((temp_val>=(temp_val_min+100))&&(temp_val<=(temp_val_max+100))) {
                            check_pos = temp_val - 100;
                            fl_in_inv = true;
                        }

                        LinearLayout LL_sel_checkbox_list = (LinearLayout) dialog.findViewById(R.id.LL_sel_checkbox_list);

                        // Builds length + 1 boxes: indices 0 to length−1 carry the labels, and
                        // index length is INV.
                        for(int i=0;i<mpool_param_str_list.length+1;i++) {
                            CheckBox tmpCheckBox = new CheckBox(mContext);

                            tmpCheckBox.setId(i);
                            if(i<mpool_param_str_list.length)
                                tmpCheckBox.setText("   " + mpool_param_str_list[i]);
                            else tmpCheckBox.setText("   INV");

                            tmpCheckBox.setTextColor(getResources().getColor(R.color.colorTextPoolName));

                            tmpCheckBox.setTextSize(22);
                            tmpCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(20, 10, 20, 10);
                            tmpCheckBox.setLayoutParams(params);

                            tmpCheckBox.setVisibility(VISIBLE);
                            check_box_list.add(tmpCheckBox);
                            LL_sel_checkbox_list.addView(tmpCheckBox);
                        }

                        check_box_list.get(check_pos).setChecked(true);

                        // INV is ticked in addition to the chosen box, so two boxes can be ticked
                        // at once.
                        if(fl_in_inv) check_box_list.get(mpool_param_str_list.length).setChecked(true);

                        dialog.show();

                        // The choice listener clears only indices below length, so INV keeps its
                        // state. The INV listener is attached inside this loop, so it is set once
                        // per label, each call replacing the previous one with identical code.
                        // With an empty label list, INV gets no listener.
                        for(int i=0;i<mpool_param_str_list.length;i++) {
                            check_box_list.get(i).setOnClickListener(new OnClickListener() {

                                public void onClick(final View v) {
                                    check_pos = (int) v.getId();

                                    try {
                                        for (int i = 0; i < mpool_param_str_list.length; i++) {
                                            check_box_list.get(i).setChecked(false);
                                        }

                                        check_box_list.get(check_pos).setChecked(true);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });

                            check_box_list.get(mpool_param_str_list.length).setOnClickListener(new OnClickListener() {

                                public void onClick(final View v) {

                                    try {

                                        // The CheckBox has already toggled itself when this runs,
                                        // so isChecked reports the new state, which is copied into
                                        // fl_in_inv.
                                        if(!check_box_list.get(mpool_param_str_list.length).isChecked()){

                                            fl_in_inv = false;

                                        }else{

                                            fl_in_inv = true;

                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);
                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // Box 2 with INV sends 102, and box 2 without INV sends 2.
                                    if(fl_in_inv) loc_callback.callingBack(mpool_param_id,check_pos+100);
                                    else loc_callback.callingBack(mpool_param_id,check_pos);
                                    // The list is emptied after the callback, so the next list
                                    // dialog builds from index 0.
                                    check_box_list.clear();
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    check_box_list.clear();
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                switch (keyCode) {
                                    case 4: {
                                        check_box_list.clear();
                                        dialogInterface.cancel();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 20)
            {
                // Text value entry
                try {
                    // The text dialog edits the parameter's string from GetValString and sends the
                    // text unchanged through callingBackString after marking the state.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_set_str);

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm);

                        TextView TV_dlg_name_param = (TextView) dialog.findViewById(R.id.TV_dlg_name_param);
                        TV_dlg_name_param.setText(mpool_param_name);

                        TextView TV_dlg_pool_name = (TextView) dialog.findViewById(R.id.TV_dlg_pool_name);
                        TV_dlg_pool_name.setText("");

                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_set_val);

                        // The filters are applied after the starting text is set, so a longer
                        // stored string is shown in full until it is edited.
                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);
                        ET_dlg_set_val.setText(GlobalParam.param[mpool_param_id].GetValString());

                        ET_dlg_set_val.setFilters(mFilterArray);

                        dialog.show();

                        // Replaces handler_view_val with one that ignores messages, so a later
                        // message no longer writes into the global parameter of an earlier numeric
                        // dialog.
                        handler_view_val = new Handler() {

                            public void handleMessage(Message msg) {

                            }
                        };

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {

                                    GlobalParam.param[mpool_param_id].SetState(1);

                                    // The text is sent as typed; an empty field sends an empty
                                    // string.
                                    loc_callback.callingBackString(mpool_param_id,ET_dlg_set_val.getText().toString());

                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 21)
            {
                // Value entered with the keyboard, checked against min/max
                try {
                    // Keyboard entry of a number that is checked against the parameter's bounds
                    // before it is sent.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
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
                        // The starting text comes from GetValStr, so it is accepted on confirm
                        // only if that formatted form parses as a plain integer.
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

                                    // Example with min 5 and max 50: "30" is sent and closes the
                                    // dialog; "60" shows a Toast and keeps it open; "" throws in
                                    // parseInt, the exception is swallowed and the dialog also
                                    // stays open. SetState(1) has already run in all three cases.
                                    temp_val = Integer.parseInt(ET_dlg_set_val.getText().toString());

                                    if((temp_val>=temp_val_min)&&(temp_val<=temp_val_max)) {
                                        loc_callback.callingBack(mpool_param_id, temp_val);
                                        dialog.cancel();
                                    }else{
                                        // An out-of-range entry gets only a short Toast, and the
                                        // dialog stays open for another try.
                                        Toast.makeText(mContext, "недопустимое значение!!!", Toast.LENGTH_SHORT).show();

                                    }

                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }else if(mpool_param_type == 33)
            {
                // Password entry
                try {
                    // The password dialog shows no parameter name and makes no SetState call.
                    // Confirm passes the typed text to callingBackString and closes the dialog.
                    Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
                    dialog_tmp = dialog;
                    try {
                        dialog.setContentView(R.layout.dialog_in_password);

                        Button button_confirm = (Button) dialog.findViewById(R.id.button_confirm_input_password);

                        // No starting text is set, so the field opens empty, and temp_val below is
                        // loaded without being shown.
                        EditText ET_dlg_set_val = (EditText) dialog.findViewById(R.id.ET_dlg_input_password);

                        ET_dlg_set_val.setKeyListener(mKeyListener);
                        ET_dlg_set_val.setRawInputType(mInputType);

                        ET_dlg_set_val.setFilters(mFilterArray);

                        temp_val = GlobalParam.param[mpool_param_id].GetVal();

                        // This layout has its own back control, and IB_Back is wired as well; both
                        // only cancel the dialog.
                        ImageButton IB_Back_input_password = (ImageButton) dialog.findViewById(R.id.IB_Back_input_password);

                        dialog.show();

                        IB_Back_input_password.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                        button_confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The text is passed exactly as typed, including an empty
                                    // string, with no check before sending.
                                    loc_callback.callingBackString(mpool_param_id,ET_dlg_set_val.getText().toString());
                                    dialog.cancel();
                                } catch (Exception e) {
                                    //Do nothing
                                }
                            }
                        });

                        // A second back control, wired the same way as IB_Back_input_password,
                        // closes the dialog without a callback.
                        ImageButton IB_Back = (ImageButton) dialog.findViewById(R.id.IB_Back);
                        IB_Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                }catch (Exception e)
                                {}
                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, e.getLocalizedMessage() + "Exception e !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }

                } catch (Exception e) {
                    //Do nothing
                }

            }

        }
    };
}
